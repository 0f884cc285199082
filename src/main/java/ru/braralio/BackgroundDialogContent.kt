/*
 * Fills a caller-supplied dialog of two texts and two buttons from string resources; the first
 * button only dismisses, and the second starts the held intent and then dismisses.
 */
package ru.braralio

import android.content.Intent
import android.widget.Button
import android.widget.TextView

class BackgroundDialogContent(val main: ActivityMain, val intent: Intent) : (TextView, TextView, Button, Button, () -> Unit) -> Unit {
    override fun invoke(textOne: TextView, textTwo: TextView, buttonOne: Button, buttonTwo: Button, dismissFunc: () -> Unit) {
        textOne.text = main.resources.getText(R.string.background_title)
        textTwo.text = main.resources.getText(R.string.background_text)
        buttonOne.text = main.resources.getText(R.string.cancel)
        buttonTwo.text = main.resources.getText(R.string.in_settind)

        buttonOne.setOnClickListener(DismissClickListener(dismissFunc))
        // The listener reads main and intent back from this object, which is why both are public.
        buttonTwo.setOnClickListener(OpenSettingsClickListener(this, dismissFunc))
    }
}
