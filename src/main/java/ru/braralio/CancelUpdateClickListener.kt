/*
 * Cancel button of the update dialog: launches main.cancel() on the coroutineIO scope and
 * dismisses at once, without waiting for it to finish.
 */
package ru.braralio

import android.view.View
import kotlinx.coroutines.launch

class CancelUpdateClickListener(private val dialog: UpdateInfoDialogContent, private val dismissFunc: () -> Unit) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.main.coroutineIO.launch { dialog.main.cancel() }
        dismissFunc()
    }
}
