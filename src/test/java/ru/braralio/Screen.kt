package ru.braralio

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.ContentValues
import android.content.Intent
import android.os.Looper
import android.provider.MediaStore.Audio
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import ru.braralio.app.App
import ru.braralio.fragments.devicemusic.DeviceMusicPageCreator
import ru.braralio.mediaplayer.Player
import stubs.host.Host
import java.time.Duration

const val ANNA = "anna@example.org"
const val ANNA_PASS = "anna-pass"
const val BORIS = "boris@example.org"
const val BORIS_PASS = "boris-pass"

/**
 * The base of the UI tests: ActivityMain as a person uses it, on the host's stand-ins; its pages and dialogs, taps on
 * what they show (each settling the app for at most [pause] ms), waits while background work runs. A start waits
 * until [home] shows. The activities a test starts end after it.
 */
@RunWith(RobolectricTestRunner::class)
abstract class Screen(private val pause: Long = 3000, private val home: String? = null) {
    companion object {
        @BeforeClass @JvmStatic
        fun host() = Host.prepare()

        val app get() = RuntimeEnvironment.getApplication() as App
        val resolver get() = app.contentResolver
    }

    private val controllers = mutableListOf<ActivityController<ActivityMain>>()
    lateinit var activity: ActivityMain
    val root: View get() = activity.window.decorView
    val mini: ViewGroup get() = activity.findViewById(R.id.mini_player_container)!!

    /** The app is left, as at the end of a session: playback pauses, the activities end (their fragments detach), the site is back. */
    @After
    fun end() {
        Player.player.pause()
        controllers.forEach { it.pause().stop().destroy() }
        Host.site.setReachable(true)
        Host.settle()
    }

    /** A new start of the program (a new process) after [prepare]; see [launch]. */
    fun restart(shows: String? = home, battery: Boolean = false, prepare: (App) -> Unit = {}) {
        Host.device()
        prepare(app)
        launch(null, shows, battery)
    }

    /** Starts ActivityMain (with [intent]) until it shows [shows]; the battery prompt is dismissed unless [battery]. */
    fun launch(intent: Intent? = null, shows: String? = home, battery: Boolean = false) {
        activity = Robolectric.buildActivity(ActivityMain::class.java, intent).setup().also { controllers += it }.get()
        if (shows == null) Host.settle() else check(until { shows in texts() }) { "no $shows in ${texts()}" }
        if (!battery) dialogs().lastOrNull { "Работа в фоне" in texts(it) }?.let { click("Отмена", it) }
    }

    /** A new start with [tracks] (title, artist, album) on the device, storage [granted]: the Device tab, without an account. */
    fun open(vararg tracks: Triple<String, String, String>, granted: Boolean = true): Screen {
        val storage = arrayOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        restart {
            shadowOf(it).denyPermissions(*storage) // the app's own scan at its start sees all tracks or none
            tracks.forEach { t -> Host.addDeviceTrack(t.first, t.second, t.third) }
            if (granted) shadowOf(it).grantPermissions(*storage)
        }
        click("Продолжить без входа")
        tap(R.id.frame_menu_three)
        return this
    }

    /** Runs the app until [done] (site requests and the like run in the background), at most [ms]. */
    fun until(ms: Long = 15000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + ms
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(40)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return done()
    }

    /** Waits until [actual] gives [expected], then asserts it. */
    fun <T> await(expected: T, actual: () -> T) {
        until { actual() == expected }
        assertEquals(expected, actual())
    }

    fun settle() = Host.settle(pause)

    /** The app goes to the background and comes back: the activity stops and starts again. */
    fun background() = controllers.last().pause().stop().start().resume().also { settle() }
    fun back() = activity.onBackPressed().also { settle() }

    fun dialogs() = ShadowDialog.getShownDialogs().filter { it.isShowing }.distinct().mapNotNull { it.window?.decorView }

    /** The topmost dialog. */
    val dialog: View get() = dialogs().last()

    private fun windows() = listOf(root) + dialogs()

    /** The texts shown under [view], else in the activity and its dialogs. */
    fun texts(view: View? = null) = if (view != null) Host.texts(view) else windows().flatMap { Host.texts(it) }
    fun shows(vararg text: String) = texts().containsAll(text.toList())
    fun shows(id: Int) = activity.findViewById<View>(id)?.isShown == true

    /** The [names] that [page] shows, in the order shown. */
    fun shown(page: View, vararg names: String) = texts(page).filter { it in names }

    /** The [n]th shown view [id] under [within], in layout order. */
    fun shown(id: Int, within: View = root, n: Int = 0) = views(within).filter { it.id == id && it.isShown }[n]

    fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    fun pages(fm: FragmentManager = activity.supportFragmentManager): List<Fragment> =
        fm.fragments.flatMap { listOf(it) + pages(it.childFragmentManager) }

    /** The view of the shown page of class [T] (the last, if several), waited for. */
    inline fun <reified T : Fragment> page(): View = pageOf(T::class.java)

    fun pageOf(type: Class<*>): View {
        val found = { pages().lastOrNull { type.isInstance(it) && it.view?.isShown == true }?.view }
        until { found() != null }
        return found() ?: throw AssertionError("no ${type.simpleName} among ${pages().map { it.javaClass.simpleName }}: ${texts()}")
    }

    /** The shown view with [text] under [root], waited for. */
    fun find(root: View, text: String): View {
        val found = { views(root).firstOrNull { it is TextView && it.isShown && it.text.toString() == text } }
        until { found() != null }
        return found() ?: throw AssertionError("no '$text' in ${texts(root)}")
    }

    /** Taps the view showing [text] in [within], else in the topmost window showing it, waited for. */
    fun click(text: String, within: View? = null, settle: Boolean = true) {
        until { text in texts(within) }
        tap(find(within ?: windows().lastOrNull { text in texts(it) } ?: root, text), settle)
    }

    fun click(page: View, text: String) = click(text, page)

    /** Taps the [n]th shown view [id] in [page]. */
    fun click(page: View, id: Int, n: Int = 0) = tap(shown(id, page, n))

    fun tap(id: Int) = tap(shown(id))

    /** Taps [view], or the nearest of its parents that takes taps (a row, a tab, a button). */
    fun tap(view: View, settle: Boolean = true) {
        generateSequence(view) { it.parent as? View }
            .first { it.hasOnClickListeners() || it.isClickable && it.javaClass.simpleName == "TabView" }.performClick()
        if (settle) settle() else shadowOf(Looper.getMainLooper()).idle()
    }

    fun type(page: View, id: Int, text: String) = page.findViewById<EditText>(id).setText(text).also { settle() }
    fun search(text: String) = type(page<DeviceMusicPageCreator>(), R.id.search_edit, text)

    /** A pull on [page]'s list: its refresh starts a second later. */
    fun pull(page: View) {
        val layout = views(page).first { it is SwipeRefreshLayout }
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        settle()
    }

    /** The track rows' titles under [root], in order. */
    fun tracks(root: View) = views(root).filter { it.id == R.id.track_frame && it.isShown }.map { it.findViewById<TextView>(R.id.title).text.toString() }

    fun row(root: View, title: String): View {
        var v = find(root, title)
        while (v.id != R.id.track_frame) v = v.parent as View
        return v
    }

    /** The view [id] in the row that shows [text]. */
    fun inRow(text: String, id: Int): View = views(root).filter { it is TextView && it.isShown && it.text.toString() == text }
        .map { t -> generateSequence(t) { it.parent as? View }.first { it.findViewById<View>(id) != null } }
        .minByOrNull { views(it).size }!!.findViewById(id)

    /** A list's menu (the title row's button) and one of its entries. */
    fun listMenu(root: View, title: String, entry: String) {
        var v = find(root, title)
        while (v.findViewById<View>(R.id.action) == null) v = v.parent as View
        tap(v.findViewById(R.id.action))
        click(entry)
    }

    /** The icon an image shows, by its drawable's name, or "progress" while hidden (a download's state). */
    fun state(image: ImageView): String = if (image.visibility != View.VISIBLE) "progress"
        else app.resources.getResourceEntryName(shadowOf(image.drawable).createdFromResId)

    fun state(row: View) = state(row.findViewById<ImageView>(R.id.button1))
    fun icon(id: Int, within: View = root) = state(shown(id, within) as ImageView)
    fun label(id: Int) = (shown(id) as TextView).text.toString()

    /** The one dialog shown is [title]; its "В настройки" opens the system [setting] for this app and closes it. */
    fun opensSetting(title: String, setting: String) {
        assertEquals(1, dialogs().size)
        assertTrue(shows(title))
        click("В настройки")
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(setting, started.action)
        assertEquals("package:" + activity.packageName, started.dataString)
        assertTrue(dialogs().isEmpty())
    }

    /** The last activity the app started with [action]. */
    fun started(action: String) = generateSequence { shadowOf(app).nextStartedActivity }.last { it.action == action }

    fun playing() = Player.player.currentTrack?.title.takeIf { Player.player.isPlaying }
    fun queue() = Player.player.listState?.list?.map { it.title }

    fun openPlayer() {
        tap(mini.findViewById(R.id.track_frame))
        until { "Очередь прослушивания" in texts() }
    }

    /** A set (device playlist) named [name] holding [ids], as the device's media store has it. */
    fun deviceSet(name: String, vararg ids: Long) {
        val set = resolver.insert(Audio.Playlists.EXTERNAL_CONTENT_URI, ContentValues().apply { put(Audio.Playlists.NAME, name) })!!
        for (id in ids) resolver.insert(Audio.Playlists.Members.getContentUri("external", set.lastPathSegment!!.toLong()),
            ContentValues().apply { put(Audio.Playlists.Members.AUDIO_ID, id) })
    }
}

/**
 * The site-music jobs: the app from its start with anna stored, signed in to the site stand-in (reset to its data
 * file for each test). The screen is tall enough for every row of a list to be laid out.
 */
@Config(qualifiers = "w400dp-h2000dp")
abstract class SiteScreens : Screen() {
    /** Starts the app signed in as anna and waits for My music to show [ready]. */
    fun start(ready: String = "Аудиозаписи") = restart(ready) {
        Host.site.reset()
        shadowOf(it).grantPermissions(READ_EXTERNAL_STORAGE)
        it.saveUserInfo(ANNA, ANNA_PASS)
    }
}

/**
 * The app as its user meets it: ActivityMain on a tall screen, anna signed in on the stand-in site, three tracks on
 * the device (Song A, Song B by Band on Album 1; Song C by Other on Album 2); a start waits for her Low Tide, a tap
 * settles for a second.
 */
@Config(qualifiers = "w400dp-h1600dp")
abstract class ScreenTest : Screen(1000, "Low Tide") {
    var ids = listOf<Long>()

    fun start(write: Boolean = true) = restart {
        shadowOf(it).grantPermissions(READ_EXTERNAL_STORAGE)
        if (write) shadowOf(it).grantPermissions(WRITE_EXTERNAL_STORAGE)
        ids = listOf(Host.addDeviceTrack("Song A", "Band", "Album 1", 3), Host.addDeviceTrack("Song B", "Band", "Album 1", 4),
            Host.addDeviceTrack("Song C", "Other", "Album 2", 5))
        runBlocking { it.runner.runForFiles() } // the scan at the app's start ran before the files were there
        it.saveUserInfo(ANNA, ANNA_PASS)
    }
}
