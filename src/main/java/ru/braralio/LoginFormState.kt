/*
 * Validation state of a login form: an optional error id for each field and an overall validity
 * flag.
 */
package ru.braralio

data class LoginFormState(val loginError: Int? = null, val passwordError: Int? = null, val dataIsValide: Boolean = false)
