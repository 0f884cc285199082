/*
 * Fills the update dialog with a title and a line showing updateInfo's latest version. Its cancel
 * and update buttons pass this object to listeners, which read main from it, launch work on main's
 * coroutines and dismiss.
 */
package ru.braralio

import android.widget.Button
import android.widget.TextView
import ru.braralio.provider.update.UpdateInfo

class UpdateInfoDialogContent(val main: ActivityMain, val updateInfo: UpdateInfo) : (TextView, TextView, Button, Button, () -> Unit) -> Unit {
    override fun invoke(textOne: TextView, textTwo: TextView, buttonOne: Button, buttonTwo: Button, dismissFunc: () -> Unit) {
        textOne.text = main.resources.getText(R.string.updating)
        // The last_version resource is a format pattern that takes latestVersion as its argument.
        textTwo.text = String.format(main.resources.getText(R.string.last_version).toString(), updateInfo.latestVersion)
        buttonOne.setText(R.string.cancel)
        buttonTwo.setText(R.string.update)

        buttonOne.setOnClickListener(CancelUpdateClickListener(this, dismissFunc))
        buttonTwo.setOnClickListener(UpdateClickListener(this, dismissFunc))
    }
}
