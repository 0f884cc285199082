package ru.braralio

import android.view.inputmethod.EditorInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.braralio.fragments.dialog.DialogEditTTBB
import ru.quasatec.vkontakte.api.IAuthCheckListener

/**
 * The code dialog of a two-step sign-in started by the activity itself (a stored user). The dialog
 * is shown on the main thread; the entered code goes to codeReceived on the IO scope, and a wrong
 * or failed code is reported with a message. Cancel or a failed code open the main screen as a
 * failed sign-in does.
 */
suspend fun IAuthCheckListener.onAuthCheckCoroutine(main: ActivityMain) {
    val listener = this
    val dialog = DialogEditTTBB { editText, textOne, textTwo, buttonOne, buttonTwo, dismissFunc ->
        textOne.text = main.resources.getText(R.string.dialog_verif_two_step_login_title)
        textTwo.text = main.resources.getText(R.string.dialog_verif_two_step_login_text)
        buttonOne.text = main.resources.getText(R.string.cancel)
        buttonTwo.text = main.resources.getText(R.string.sending)
        val send = {
            val code = editText.text.toString()
            main.coroutineIO.launch {
                try {
                    listener.codeReceived(code)
                } catch (e: Exception) {
                    e.printStackTrace()
                    main.showFailedMessage("Войти не удалось!")
                    main.onError()
                }
            }
            dismissFunc()
        }
        buttonOne.setOnClickListener(DismissClickListener { dismissFunc(); main.onError() })
        buttonTwo.setOnClickListener { send() }
        editText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) send()
            false
        }
    }
    withContext(Dispatchers.Main) { dialog.show(main.supportFragmentManager.beginTransaction(), "TwoStepsLogin") }
}
