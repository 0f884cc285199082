/*
 * Declares one suspending callback that a title item can run.
 */
package ru.braralio.model.wrapper

interface IActionForTitle {
    suspend fun action()
}
