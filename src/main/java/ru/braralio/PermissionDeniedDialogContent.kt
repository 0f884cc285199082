/*
 * Fills the dialog shown when a permission is refused, with a fixed title and body and button
 * labels from resources. The first button dismisses; the second starts the held intent, then
 * dismisses.
 */
package ru.braralio

import android.content.Intent
import android.widget.Button
import android.widget.TextView

class PermissionDeniedDialogContent(private val main: ActivityMain, private val intent: Intent) : (TextView, TextView, Button, Button, () -> Unit) -> Unit {
    override fun invoke(textOne: TextView, textTwo: TextView, buttonOne: Button, buttonTwo: Button, dismissFunc: () -> Unit) {
        // These two texts are literals rather than resources, so they do not change with the
        // device language.
        textOne.text = "В разрешении отказано"
        textTwo.text = "Без разрешения скачать музыку будет невозможно. Перейдите в настройки приложения, в подраздел «Разрешения». Разрешите чтение и запись с устройства."
        buttonOne.text = main.resources.getText(R.string.cancel)
        buttonTwo.text = main.resources.getText(R.string.in_settind)

        buttonOne.setOnClickListener(DismissClickListener(dismissFunc))
        // An inline listener is used here because main and intent are private, so
        // OpenSettingsClickListener cannot read them.
        buttonTwo.setOnClickListener {
            main.startActivity(intent)
            dismissFunc()
        }
    }
}
