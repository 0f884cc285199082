package ru.braralio

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import ru.braralio.app.App
import stubs.host.Host

const val ANNA = "anna@example.org"
const val ANNA_PASS = "anna-pass"
const val BORIS = "boris@example.org"
const val BORIS_PASS = "boris-pass"

val theApp get() = RuntimeEnvironment.getApplication() as App

/** The app as a person uses it in the tests of J1-J8: ActivityMain and its shown dialogs, clicked in the topmost. */
class Screen(val activity: ActivityMain) {
    val dialogs get() = ShadowDialog.getShownDialogs().filter { it.isShowing }.distinct()
    private val top get() = dialogs.lastOrNull()?.window?.decorView ?: activity.window.decorView

    fun texts() = (listOf(activity.window.decorView) + dialogs.map { it.window!!.decorView }).flatMap { Host.texts(it) }
    fun shows(vararg text: String) = texts().containsAll(text.toList())
    fun shown(id: Int) = activity.findViewById<View>(id)?.isShown == true

    /** Runs the app until [done] (site requests and the like run in the background), at most [ms]. */
    fun until(ms: Long = 15000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + ms
        while (!done()) if (System.currentTimeMillis() > end) return false else Host.settle(300)
        return true
    }

    fun view(text: String, root: View = top) = find(root, text) ?: throw AssertionError("no '$text' in ${Host.texts(root)}")

    /** Clicks the view showing [text] in [root] (or its nearest parent that takes clicks). */
    fun click(text: String, root: View = top) {
        generateSequence(view(text, root)) { it.parent as? View }.first { it.isClickable }.performClick()
        Host.settle()
    }

    fun click(id: Int) = top.findViewById<View>(id).performClick().also { Host.settle() }
    fun type(id: Int, text: String) = top.findViewById<EditText>(id).setText(text)
    fun back() = activity.onBackPressed().also { Host.settle() }

    fun login(login: String, password: String) {
        type(R.id.login, login); type(R.id.password, password); click(R.id.button_login)
    }

    private fun find(view: View, text: String): View? = when {
        !view.isShown -> null
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    companion object {
        private val started = mutableListOf<ActivityController<ActivityMain>>()

        /** A new start of the program after [prepare]; the battery prompt is dismissed unless [battery]. */
        fun start(intent: Intent? = null, battery: Boolean = false, prepare: (App) -> Unit = {}): Screen {
            Host.device()
            prepare(theApp)
            val screen = Screen(Robolectric.buildActivity(ActivityMain::class.java, intent).setup().also { started += it }.get())
            Host.settle()
            if (!battery) screen.dialogs.map { it.window!!.decorView }.firstOrNull { "Работа в фоне" in Host.texts(it) }
                ?.let { screen.click("Отмена", it) }
            return screen
        }

        /** Ends the test's activities, as the system does when the app is left (their fragments detach). */
        fun finish() {
            started.forEach { it.pause().stop().destroy() }
            started.clear()
            Host.settle()
        }
    }
}
