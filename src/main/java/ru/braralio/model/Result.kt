/*
 * Holds one outcome as success, error or loading; any field left unset defaults to null.
 */
package ru.braralio.model

data class Result<S : ISuccess, L, E>(
    val success: S? = null,
    val error: E? = null,
    val loading: L? = null
)
