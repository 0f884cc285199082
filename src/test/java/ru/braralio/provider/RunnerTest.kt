/*
 * Runs one Runner.refresh and then checks what DeviceProvider.entity exposes. The refresh scans
 * three tracks inserted into the media store, an album art row for one album, and an in-memory
 * Room database. Each track's storage is taken from its database row when one exists and is DEVICE
 * otherwise. Album art becomes a content uri keyed by album id, and tracks are grouped by album
 * and by artist.
 */
package ru.braralio.provider

import android.app.Application
import android.content.ContentValues
import android.provider.MediaStore.Audio
import androidx.room.Room
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import ru.braralio.provider.bd.AppDatabase
import ru.braralio.provider.bd.AudioTrackEntity
import ru.braralio.provider.runner.DeviceProvider
import ru.braralio.provider.runner.Runner
import stubs.media.MediaStoreStandIn
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RunnerTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun `the scan reads tracks, albums with art and artists from the media store`() {
        MediaStoreStandIn.register()
        org.robolectric.Shadows.shadowOf(context).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE) // the stand-in asks for it
        val resolver = context.contentResolver
        // Inserts a row and returns its new id from the uri; each file path is built from the
        // title.
        fun add(title: String, artist: String, album: String) = resolver.insert(Audio.Media.EXTERNAL_CONTENT_URI,
            ContentValues().apply {
                put(Audio.Media.TITLE, title); put(Audio.Media.ARTIST, artist); put(Audio.Media.ALBUM, album)
                put(Audio.Media.DATA, "/music/$title.mp3"); put(Audio.Media.DURATION, 1000)
            })!!.lastPathSegment!!.toLong()
        val rain = add("Rain", "Band", "Weather")
        add("Snow", "Band", "Weather")
        val sun = add("Sun", "Solo", "Sun")
        // The media store assigns the album id on insert, so it is looked up by title before the
        // art row can refer to it.
        val weatherId = Runner.getAlbum(resolver, "Weather")!!.id
        val art = File(context.filesDir, "weather.jpg").apply { writeBytes(byteArrayOf(1, 2)) }
        resolver.insert(android.net.Uri.parse("content://media/external/audio/albumart"),
            ContentValues().apply { put("album_id", weatherId); put("_data", art.path) })
        // allowMainThreadQueries lets the test write rows and the scan read them without switching
        // threads.
        val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()
        // A database row for Sun with a different storage value; the scan must take it over the
        // DEVICE default.
        db.audioTrackDao().insert(AudioTrackEntity(sun, "Sun", "Solo", "/music/Sun.mp3", "VK", "", 0, "", 1000))

        runBlocking { Runner(db, context).refresh() }

        val device = DeviceProvider.entity
        assertEquals(listOf("Rain", "Snow", "Sun"), device.getTracks().map { it.title })
        assertEquals("VK", device.songModels.first { it.id == sun }.storage)
        assertEquals("DEVICE", device.songModels.first { it.id == rain }.storage)
        // Sun is its album's own title track, so only Weather is listed.
        val weather = device.getAlbums().single()
        assertEquals("Weather", weather.title)
        // The cover is the albumart uri with the album id appended, not the path of the art file.
        assertEquals(listOf("content://media/external/audio/albumart/$weatherId"), weather.coverUrls)
        assertEquals(listOf("Rain", "Snow"), device.getByAlbum(weather).map { it.title })
        assertEquals(setOf("Band", "Solo"), device.getArtists().map { it.name }.toSet())
        val band = device.getArtists().first { it.name == "Band" }
        // Tracks by artist come back in the same order as the album listing.
        assertEquals(listOf("Rain", "Snow"), device.getTracksByArtist(band).map { it.title })
    }
}
