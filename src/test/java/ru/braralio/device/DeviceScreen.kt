package ru.braralio.device

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.braralio.ActivityMain
import ru.braralio.R
import ru.braralio.fragments.devicemusic.DeviceMusicPageCreator
import ru.braralio.fragments.login.FragmentWelcome
import stubs.host.Host
import java.time.Duration

/** ActivityMain as a person uses it in the device-music tests, with its pages and dialogs. */
class DeviceScreen(val activity: ActivityMain) {

    fun pages(fm: FragmentManager = activity.supportFragmentManager): List<Fragment> =
        fm.fragments.flatMap { listOf(it) + pages(it.childFragmentManager) }

    /** The shown page of class [T]. */
    inline fun <reified T : Fragment> page(): T = pages().filterIsInstance<T>().last { it.view?.isShown == true }

    /** The topmost shown dialog. */
    val dialog: DialogFragment get() = pages().filterIsInstance<DialogFragment>().last { it.dialog?.isShowing == true }

    fun root(f: Fragment): View = (f as? DialogFragment)?.dialog?.window?.decorView ?: f.view!!

    fun texts(f: Fragment) = Host.texts(root(f))

    /** The [names] that [f] shows, in the order shown. */
    fun shown(f: Fragment, vararg names: String) = texts(f).filter { it in names }

    /** Clicks the view showing [text] in [f] (its nearest parent that takes clicks). */
    fun click(f: Fragment, text: String) {
        val view = find(root(f)) { it is TextView && it.text.toString() == text }.firstOrNull()
            ?: throw AssertionError("no '$text' in ${texts(f)}")
        generateSequence(view) { it.parent as? View }.first { it.isClickable }.performClick()
        Host.settle()
    }

    /** Clicks the [n]th shown view [id] in [f]. */
    fun click(f: Fragment, id: Int, n: Int = 0) {
        find(root(f)) { it.id == id }[n].performClick()
        Host.settle()
    }

    fun tab(id: Int) = activity.findViewById<View>(id).performClick().also { Host.settle() }

    fun type(f: Fragment, id: Int, text: String) = root(f).findViewById<EditText>(id).setText(text).also { Host.settle() }

    fun search(text: String) = type(page<DeviceMusicPageCreator>(), R.id.search_edit, text)

    /** A pull on [f]'s list: its refresh starts a second later. */
    fun pull(f: Fragment) {
        val layout = root(f).findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        Host.settle()
    }

    private fun find(view: View, test: (View) -> Boolean): List<View> = when {
        !view.isShown -> emptyList()
        test(view) -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { find(view.getChildAt(it), test) }
        else -> emptyList()
    }

    companion object {
        val app get() = RuntimeEnvironment.getApplication()
        val resolver get() = app.contentResolver

        /** A new start with [tracks] (title, artist, album) on the device, storage [granted]; the Device tab. */
        fun open(vararg tracks: Triple<String, String, String>, granted: Boolean = true): DeviceScreen {
            Host.device()
            val storage = arrayOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
            shadowOf(app).denyPermissions(*storage) // the app's own scan at its start sees all tracks or none
            tracks.forEach { Host.addDeviceTrack(it.first, it.second, it.third) }
            if (granted) shadowOf(app).grantPermissions(*storage)
            val screen = DeviceScreen(Robolectric.buildActivity(ActivityMain::class.java).setup().get())
            Host.settle()
            screen.pages().filterIsInstance<DialogFragment>().forEach { it.dismiss() } // the battery prompt
            screen.click(screen.page<FragmentWelcome>(), "Продолжить без входа")
            screen.tab(R.id.frame_menu_three)
            return screen
        }
    }
}
