/*
 * Immutable data class holding an Int named persent together with one value of generic type T.
 */
package ru.braralio.model.loading

data class LoadingDownload<T>(val persent: Int, val t: T)
