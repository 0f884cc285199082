/*
 * Pairs a value with an error code, which defaults to -1.
 */
package ru.braralio.model.error

data class ErrorDownload<T>(val t: T, val errorCode : Int = -1)
