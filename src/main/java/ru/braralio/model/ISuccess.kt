/*
 * Marker interface that bounds the success type a Result can carry.
 */
package ru.braralio.model

interface ISuccess
