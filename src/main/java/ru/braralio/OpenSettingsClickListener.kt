/*
 * Click listener that starts the BackgroundDialogContent's intent from its main activity, then
 * runs the dismiss callback.
 */
package ru.braralio

import android.view.View

class OpenSettingsClickListener(private val dialog: BackgroundDialogContent, private val dismissFunc: () -> Unit) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.main.startActivity(dialog.intent)
        dismissFunc()
    }
}
