/*
 * Starts App by hand several times over one set of database and settings files, checking what
 * survives a restart. Each start builds App, attaches the test application as its base context and
 * calls onCreate, so every start reads what the one before it wrote. The database is closed
 * between starts so the next one opens the file afresh. Media-store results appear asynchronously,
 * so they are polled with waitFor, and the static MigrationAgent instance is cleared wherever a
 * start must act like a new process.
 */
package ru.braralio.app

import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.database.sqlite.SQLiteDatabase
import android.provider.MediaStore.Audio
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import ru.braralio.model.UserInfo
import ru.braralio.provider.MigrationAgent
import ru.braralio.provider.bd.AlbumEntyty
import ru.braralio.provider.bd.AudioTrackEntity
import java.io.File
import stubs.media.MediaStoreStandIn

/** Each start() is a start of the program over the same files; the test application is a plain one. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * attachBaseContext is protected, hence the reflection; attaching before onCreate gives
     * onCreate a working Context whose database and preference files are shared by every start.
     */
    private fun start(): App = App().also {
        ContextWrapper::class.java.getDeclaredMethod("attachBaseContext", Context::class.java)
            .apply { isAccessible = true }.invoke(it, context)
        it.onCreate()
    }

    /**
     * Polls every 20 ms for up to 5 s and returns the first non-null value. The non-local return
     * inside let leaves the loop, so the elvis branch, the sleep, runs only on null.
     */
    private fun <T> waitFor(get: () -> T?): T {
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) get()?.let { return it } ?: Thread.sleep(20)
        throw AssertionError("timed out")
    }

    /** The agent is one per process: a new process makes it anew. */
    private fun forgetAgent() = MigrationAgent::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)

    @Test
    fun `an old version 1 database opens at 6 and its downloads move to the media store once`() {
        MediaStoreStandIn.register()
        org.robolectric.Shadows.shadowOf(context).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE) // the stand-in asks for it
        // getDatabasePath only builds the path, so the directory is made before SQLite creates the
        // file there.
        val file = context.getDatabasePath(App.DATABASE).apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use {
            // Three tables in their version 1 shape, with one downloaded track, id 7, which the
            // migration must carry over.
            it.execSQL("CREATE TABLE `AudioTrackEntity` (`id` INTEGER NOT NULL, `title` TEXT, `artist` TEXT, `src` TEXT NOT NULL, PRIMARY KEY(`id`))")
            it.execSQL("CREATE TABLE `AlbumEntyty` (`id` INTEGER NOT NULL, `title` TEXT, `author` TEXT, `src` TEXT NOT NULL, PRIMARY KEY(`id`))")
            it.execSQL("CREATE TABLE `CookieEntity` (`id` INTEGER NOT NULL, `url` TEXT NOT NULL, `list` TEXT NOT NULL, PRIMARY KEY(`id`))")
            it.execSQL("INSERT INTO AudioTrackEntity VALUES (7, 'Song', 'Band', '/music/song.mp3')")
            // Sets SQLite's user_version, which Room reads as the schema version; the start below
            // must take it from 1 up to 6.
            it.version = 1
        }
        forgetAgent() // other tests' starts may have made it already

        val app = start()
        assertEquals(6, app.database.openHelper.readableDatabase.version)
        // The moved track keeps its id as the media store's _id, along with its title, artist and
        // file path.
        val moved = waitFor {
            context.contentResolver.query(Audio.Media.EXTERNAL_CONTENT_URI, arrayOf("title", "artist", "_data"), "_id = 7", null, null)!!
                .use { c -> if (c.moveToFirst()) listOf(c.getString(0), c.getString(1), c.getString(2)) else null }
        }
        assertEquals(listOf("Song", "Band", "/music/song.mp3"), moved)
        // Waits until the app's own track table has been emptied by the move.
        waitFor { app.database.audioTrackDao().getAll().takeIf { it.isEmpty() } }
        Thread.sleep(500)

        app.database.audioTrackDao().insert(AudioTrackEntity(8, "Other", "Band", "/music/other.mp3", "VK", "", 0, "", 0))
        app.database.close()
        // No forgetAgent here, so the MigrationAgent from the first start carries over. Track 8
        // must stay in the table, which is what "once" in the test name means.
        val again = start()
        Thread.sleep(500)
        assertEquals(listOf(8L), again.database.audioTrackDao().getAll().map { it.id })

        // The next process moves a download of a site playlist too, and its album, new in the media store, gets the cover.
        val cover = File(context.filesDir, "cover.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        again.database.albumDao().insert(AlbumEntyty(3, "Harbor", "Band", "", ""))
        // Track 9 refers to album 3, the Harbor album inserted above, and carries the cover's
        // path.
        again.database.audioTrackDao().insert(AudioTrackEntity(9, "Third", "Band", "/music/third.mp3", "VK", "", 3, cover.path, 0))
        again.database.close()
        // Clearing the agent makes the next start act like a new process, so the move runs again
        // for track 9.
        forgetAgent()
        start()
        val art = waitFor {
            context.contentResolver.query(Audio.Albums.EXTERNAL_CONTENT_URI, arrayOf(Audio.Albums.ALBUM_ART), "album = 'Harbor'", null, null)!!
                .use { c -> if (c.moveToFirst()) c.getString(0) else null }
        }
        // The album art column holds a file path, and that file must hold the cover's bytes.
        assertEquals(listOf<Byte>(1, 2, 3), File(art).readBytes().toList())
    }

    /**
     * The defaults are true, true and false. Each is flipped, and a second start must read back
     * the flipped values from storage.
     */
    @Test
    fun `settings keep their values across a restart`() {
        val app = start()
        assertTrue(app.getOffServiceValue())
        assertTrue(app.getOffHeadphonesValue())
        assertFalse(app.getOffEconomyModeValue())
        app.setOffServiceValue(false)
        app.setOffHeadphonesValue(false)
        app.setOffEconomyModeValue(true)
        app.database.close()

        val again = start()
        assertFalse(again.getOffServiceValue())
        assertFalse(again.getOffHeadphonesValue())
        assertTrue(again.getOffEconomyModeValue())
    }

    /**
     * There is no user at first. A saved user comes back after a restart with its third field
     * true; saving again replaces it, and deleteUserInfo leaves null.
     */
    @Test
    fun `the stored user is kept across a restart, replaced and deleted`() {
        val app = start()
        assertNull(app.userInfo)
        app.saveUserInfo("ivan", "secret")
        app.database.close()

        val again = start()
        assertEquals(UserInfo("ivan", "secret", true), again.userInfo)
        again.saveUserInfo("petr", "other")
        assertEquals(UserInfo("petr", "other", true), again.userInfo)
        again.deleteUserInfo()
        assertNull(again.userInfo)
    }
}
