/*
 * Update button: launches main.update() on the coroutineIO scope and dismisses immediately,
 * without waiting for the update.
 */
package ru.braralio

import android.view.View
import kotlinx.coroutines.launch

class UpdateClickListener(private val dialog: UpdateInfoDialogContent, private val dismissFunc: () -> Unit) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.main.coroutineIO.launch { dialog.main.update() }
        dismissFunc()
    }
}
