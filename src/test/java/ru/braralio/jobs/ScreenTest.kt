package ru.braralio.jobs

import android.Manifest
import android.content.ContentValues
import android.content.Intent
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import ru.braralio.ActivityMain
import ru.braralio.R
import ru.braralio.app.App
import ru.braralio.mediaplayer.Player
import stubs.host.Host

/**
 * The app as its user meets it: ActivityMain on a tall screen, anna signed in on the stand-in site, three tracks on
 * the device (Song A, Song B by Band on Album 1; Song C by Other on Album 2), and a person's taps on what is shown.
 */
@Config(qualifiers = "w400dp-h1600dp")
abstract class ScreenTest {
    companion object {
        @BeforeClass @JvmStatic
        fun host() = Host.prepare()
    }

    lateinit var activity: ActivityMain
    var ids = listOf<Long>()
    val app get() = RuntimeEnvironment.getApplication() as App
    val root: View get() = activity.window.decorView
    val mini: View get() = activity.findViewById(R.id.mini_player_container)!!

    @After
    fun stop() {
        Player.player.pause()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun start(write: Boolean = true) {
        Host.device()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        if (write) shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ids = listOf(Host.addDeviceTrack("Song A", "Band", "Album 1", 3), Host.addDeviceTrack("Song B", "Band", "Album 1", 4),
            Host.addDeviceTrack("Song C", "Other", "Album 2", 5))
        runBlocking { app.runner.runForFiles() } // the scan at the app's start ran before the files were there
        app.saveUserInfo("anna@example.org", "anna-pass")
        launch()
    }

    /** Starts ActivityMain (with [intent]) until it shows [shows]; the battery prompt (J3) is dismissed. */
    fun launch(intent: Intent? = null, shows: String = "Low Tide") {
        activity = (if (intent == null) Robolectric.buildActivity(ActivityMain::class.java)
            else Robolectric.buildActivity(ActivityMain::class.java, intent)).setup().get()
        check(until { shows in texts() }) { "no $shows in ${texts()}" }
        ShadowDialog.getShownDialogs().filter { it.isShowing && "Работа в фоне" in texts(it.window!!.decorView) }.forEach { it.dismiss() }
    }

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

    fun settle() = Host.settle(1000)
    fun texts(view: View = root) = Host.texts(view)
    fun dialogs() = ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView }
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /** Taps what shows [text]: its nearest clickable holder (a row, a tab, a button). */
    fun click(text: String, within: View = root, settle: Boolean = true) {
        var v: View? = views(within).firstOrNull { it is TextView && it.isShown && it.text.toString() == text }
            ?: error("no $text in ${texts(within)}")
        while (v != null && !v.hasOnClickListeners() && v.javaClass.simpleName != "TabView") v = v.parent as? View
        v!!.performClick()
        if (settle) settle() else shadowOf(Looper.getMainLooper()).idle()
    }

    /** The view [id] in the row that shows [text]. */
    fun inRow(text: String, id: Int): View = views(root).filter { it is TextView && it.isShown && it.text.toString() == text }
        .map { t -> generateSequence(t) { it.parent as? View }.first { it.findViewById<View>(id) != null } }
        .minByOrNull { views(it).size }!!.findViewById(id)

    /** The first shown view [id], in layout order. */
    fun shown(id: Int, within: View = root) = views(within).first { it.id == id && it.isShown }

    fun tap(id: Int) {
        shown(id).performClick()
        settle()
    }

    fun label(id: Int) = (shown(id) as TextView).text.toString()

    /** The name of the drawable the image [id] shows. */
    fun icon(id: Int, within: View = root): String =
        activity.resources.getResourceEntryName(shadowOf((shown(id, within) as ImageView).drawable).createdFromResId)

    /** The last activity the app started with [action]. */
    fun started(action: String) = generateSequence { shadowOf(app).nextStartedActivity }.last { it.action == action }

    fun playing() = Player.player.currentTrack?.title.takeIf { Player.player.isPlaying }
    fun queue() = Player.player.listState?.list?.map { it.title }

    fun openPlayer() {
        var v: View? = mini.findViewById(R.id.track_frame)
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
        until { "Очередь прослушивания" in texts() }
    }

    /** A set (device playlist) named [name] holding [ids], as the device's media store has it. */
    fun deviceSet(name: String, vararg ids: Long) {
        val set = app.contentResolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
            ContentValues().apply { put(MediaStore.Audio.Playlists.NAME, name) })!!.lastPathSegment!!.toLong()
        for (id in ids) app.contentResolver.insert(MediaStore.Audio.Playlists.Members.getContentUri("external", set),
            ContentValues().apply { put(MediaStore.Audio.Playlists.Members.AUDIO_ID, id) })
    }
}
