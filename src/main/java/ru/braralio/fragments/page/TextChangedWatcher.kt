package ru.braralio.fragments.page

import android.text.Editable
import android.text.TextWatcher

/**
 * Hands the whole text to afterTextChanged after every change; the other two callbacks do nothing.
 */
class TextChangedWatcher(private val afterTextChanged: (String) -> Unit) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        afterTextChanged.invoke(s?.toString() ?: "")
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
