/*
 * Shows a dialog that asks for a two-step login code and passes the typed code to an
 * IAuthCheckListener. The DialogEditTTBB lambda sets the texts and wires up the keyboard Done
 * action and both buttons. Either submit path runs the listener call on coroutuneIO and closes the
 * dialog at once, without waiting for the result. A failure is only printed and shown as a toast
 * on coroutineMain.
 */
package ru.braralio.fragments.login

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.Toast
import kotlinx.coroutines.launch
import ru.braralio.R
import ru.braralio.fragments.dialog.DialogEditTTBB
import ru.quasatec.vkontakte.api.IAuthCheckListener

fun FragmentLogin.showTwoStepsLogin(listener: IAuthCheckListener?) {
    val ttbb = DialogEditTTBB { editText, textOne, textTwo, buttonOne, buttonTwo, dismissFunc ->
        textOne.text = resources.getText(R.string.dialog_verif_two_step_login_title)
        textTwo.text = resources.getText(R.string.dialog_verif_two_step_login_text)
        buttonOne.text = resources.getText(R.string.cancel)
        buttonTwo.text = resources.getText(R.string.sending)
        editText.afterTextChanged {
            editText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        try {
                            coroutuneIO.launch {
                                try {
                                    // The text is sent as typed, even when empty; with a null
                                    // listener nothing is sent but the dialog still closes.
                                    listener?.codeReceived(editText.text.toString())
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    coroutineMain.launch {
                                        executeOnAttached { Toast.makeText(requireContext(), "Не удалось", Toast.LENGTH_SHORT).show() }
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // This runs right after launch, before codeReceived finishes.
                        dismissFunc()
                    }
                    // Returning false leaves the Done action to the default editor handling.
                    return false
                }
            })
        }
        // Cancel closes the dialog without calling the listener.
        buttonOne.setOnClickListener { dismissFunc() }
        buttonTwo.setOnClickListener {
            coroutuneIO.launch {
                try {
                    listener?.codeReceived(editText.text.toString())
                } catch (e: Exception) {
                    e.printStackTrace()
                    coroutineMain.launch {
                        executeOnAttached { Toast.makeText(requireContext(), "Не удалось", Toast.LENGTH_SHORT).show() }
                    }
                }
            }
            dismissFunc()
        }
    }
    // The dialog goes on the activity's fragment manager with the tag "TwoStepsLogin".
    ttbb.show(requireActivity().supportFragmentManager.beginTransaction(), "TwoStepsLogin")
}
