/*
 * Click listener that only runs the given dismiss callback and ignores the clicked view.
 */
package ru.braralio

import android.view.View

class DismissClickListener(private val dismissFunc: () -> Unit) : View.OnClickListener {
    override fun onClick(v: View?) = dismissFunc()
}
