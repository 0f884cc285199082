package ru.braralio.jobs

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import org.junit.After
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import ru.braralio.ActivityMain
import ru.braralio.R
import ru.braralio.app.App
import stubs.host.Host

/**
 * The site-music jobs as a person runs them: the app from its start with anna stored, signed in to the site
 * stand-in (reset to its data file for each test), driven by taps on what the screens show. The screen is tall
 * enough for every row of a list to be laid out.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
abstract class SiteScreens {
    companion object {
        @BeforeClass @JvmStatic
        fun host() = Host.prepare()
    }

    private lateinit var controller: ActivityController<ActivityMain>
    val activity: ActivityMain get() = controller.get()
    val app get() = RuntimeEnvironment.getApplication() as App

    /** The app closes, as at the end of a session, and the site is back. */
    @After
    fun end() {
        Host.site.setReachable(true)
        controller.pause().stop().destroy()
        Host.settle()
    }

    /** Starts the app signed in as anna and waits for My music to show [ready]; the battery prompt is dismissed. */
    fun start(ready: String = "Аудиозаписи") {
        Host.site.reset()
        Host.device()
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        app.saveUserInfo("anna@example.org", "anna-pass")
        controller = Robolectric.buildActivity(ActivityMain::class.java).setup()
        until { ready in texts() }
        fragments().filterIsInstance<DialogFragment>().forEach { it.dismiss() }
        Host.settle()
    }

    /** Runs the main looper until [done] holds (background work runs meanwhile), at most [ms]. */
    fun until(ms: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!done() && System.currentTimeMillis() < end) Host.settle(100)
    }

    private fun windows() = listOf(activity.window.decorView) +
        ShadowDialog.getShownDialogs().filter { it.isShowing }.mapNotNull { it.window?.decorView }

    fun texts() = windows().flatMap { Host.texts(it) }

    private fun fragments(fm: FragmentManager = activity.supportFragmentManager): List<Fragment> =
        fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    /** The view of the shown page of that class. */
    inline fun <reified T : Fragment> page(): View = pageOf(T::class.java)

    fun pageOf(type: Class<*>): View {
        until { fragments().any { type.isInstance(it) && it.view != null } }
        return fragments().firstOrNull { type.isInstance(it) && it.view != null }?.view
            ?: throw AssertionError("no ${type.simpleName} among ${fragments().map { it.javaClass.simpleName }}: ${texts()}")
    }

    private fun views(v: View): List<View> = if (v is ViewGroup) listOf(v) + (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else listOf(v)

    /** The shown text under [root], waited for. */
    fun find(root: View, text: String): View {
        val found = { views(root).firstOrNull { it is TextView && it.isShown && it.text.toString() == text } }
        until { found() != null }
        return found() ?: throw AssertionError("'$text' not among ${Host.texts(root)}")
    }

    /** Taps [view], or the nearest of its parents that takes taps. */
    fun tap(view: View) {
        var v: View? = view
        while (v != null && !v.hasOnClickListeners() && !(v.isClickable && v.javaClass.name.contains("TabView"))) v = v.parent as? View
        v!!.performClick()
        Host.settle()
    }

    /** Taps the shown text, looking in the dialogs first. */
    fun click(text: String) {
        until { text in texts() }
        tap(find(windows().reversed().firstOrNull { text in Host.texts(it) } ?: throw AssertionError("'$text' not among ${texts()}"), text))
    }

    /** The track rows' titles under [root], in order. */
    fun tracks(root: View) = views(root).filter { it.id == R.id.track_frame && it.isShown }.map { it.findViewById<TextView>(R.id.title).text.toString() }

    fun row(root: View, title: String): View {
        var v = find(root, title)
        while (v.id != R.id.track_frame) v = v.parent as View
        return v
    }

    /** A list's menu (the title row's button) and one of its entries. */
    fun listMenu(root: View, title: String, entry: String) {
        var v = find(root, title)
        while (v.findViewById<View>(R.id.action) == null) v = v.parent as View
        tap(v.findViewById(R.id.action))
        click(entry)
    }

    /** The download state a row or head shows: its icon, or "progress". */
    fun state(image: ImageView): String = if (image.visibility != View.VISIBLE) "progress"
        else app.resources.getResourceEntryName(shadowOf(image.drawable).createdFromResId)

    fun state(row: View) = state(row.findViewById<ImageView>(R.id.button1))
}
