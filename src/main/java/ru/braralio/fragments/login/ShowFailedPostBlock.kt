/*
 * Reports a wrong login or password: on the progress bar's UI thread it hides the bar and shows a
 * dialog with a title, a message and one OK button that dismisses it.
 */
package ru.braralio.fragments.login

import android.util.Log
import android.view.View
import ru.braralio.R
import ru.braralio.fragments.dialog.TTBBSimpleFragment

internal fun FragmentLogin.showFailedPostBlock() {
    // post queues the block on the view's UI thread, where view changes and fragment transactions
    // must run.
    progressBarLoading!!.post {
        try {
            progressBarLoading!!.visibility = INVISIBLE
            TTBBSimpleFragment(
                func = { one, two, btnOne, btnTwo, dismissHandler ->
                    one.text = resources.getText(R.string.dialog_login_error_title)
                    two.text = resources.getText(R.string.dialog_login_error_text)
                    btnOne.visibility = View.GONE
                    btnTwo.text = resources.getText(R.string.ok)
                    btnTwo.setOnClickListener {
                        dismissHandler()
                    }
                }
            ).show(requireActivity().supportFragmentManager.beginTransaction(), "NOTHING")
            Log.d("LOGIN_TEXT", "Неправильный логин или пароль")
        } catch (e: Exception) {
            // Errors such as requireActivity on a detached fragment are only printed.
            e.printStackTrace()
        }
    }
}
