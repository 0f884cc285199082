/*
 * Shows a message given a resource id or a plain string. The suspend defaults switch to the main
 * dispatcher, so coroutines running elsewhere can call them.
 */
package ru.braralio.fragments

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

interface IListenerErrorMessage {

    fun showMessage(resource: Int)

    fun showMessage(message: String)

    suspend fun showMessageFromCoroutine(resource: Int) = withContext(Dispatchers.Main) {
        showMessage(resource)
    }

    suspend fun showMessageFromCoroutine(message: String) = withContext(Dispatchers.Main) {
        showMessage(message)
    }
}
