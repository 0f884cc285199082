/*
 * Holds a login and password, plus a mutable isNotExit flag.
 */
package ru.braralio.model

data class UserInfo(
    val login: String,
    val password: String,
    var isNotExit: Boolean
)
