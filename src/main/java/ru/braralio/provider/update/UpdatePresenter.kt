/*
 * Declares presenter callbacks for resume, pause, starting and cancelling an update.
 */
package ru.braralio.provider.update

interface UpdatePresenter {
    fun onResume(view: UpdateView? = null)
    fun onPause()

    fun onUpdate()
    fun onCancelUpdate()
}
