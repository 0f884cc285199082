/*
 * Walks PlaylistOper through the whole life of one set against the media store registered by
 * MediaStoreStandIn. A track is first inserted through the content resolver. A set named Road is
 * then created, filled, emptied and deleted, and each write returns true only when it changed
 * something. The stored state is read back through getPlayListsAboveRefresh after each write.
 */
package ru.braralio.provider

import android.app.Application
import android.content.ContentValues
import android.provider.MediaStore.Audio
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import ru.braralio.mediaplayer.AudioTrack
import ru.braralio.provider.playlist.PlaylistOper
import stubs.media.MediaStoreStandIn

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlaylistOperTest {

    @Test
    fun `a set is created once, takes a track once, gives it back and is deleted`() = runBlocking {
        MediaStoreStandIn.register()
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE) // the stand-in asks for it
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        val id = resolver.insert(Audio.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(Audio.Media.TITLE, "Rain"); put(Audio.Media.ARTIST, "Band"); put(Audio.Media.DATA, "/music/rain.mp3")
        })!!.lastPathSegment!!.toLong()
        val track = AudioTrack(id, "Band", "Rain", "/music/rain.mp3", listOf(), 1000, 0)
        val oper = PlaylistOper.getInstance()

        assertTrue(oper.createPlayList(resolver, "Road"))
        // A second create with the same name returns false.
        assertFalse(oper.createPlayList(resolver, "Road"))
        val road = oper.getPlayListsAboveRefresh(resolver).single { it.name == "Road" }
        assertTrue(oper.addTrackInPlaylist(resolver, track, road))
        // Adding the same track again returns false, and the set read back still lists it only
        // once.
        assertFalse(oper.addTrackInPlaylist(resolver, track, road))
        val stored = oper.getPlayListsAboveRefresh(resolver).single()
        assertEquals(listOf(id to "Rain"), stored.songs.map { it.id to it.title })

        assertTrue(oper.deleteTrackFromPlayList(resolver, track, stored))
        assertTrue(oper.getPlayListsAboveRefresh(resolver).single().songs.isEmpty())
        assertTrue(oper.deletePlayList(resolver, stored))
        assertTrue(oper.getPlayLists(resolver).isEmpty())
        // Deleting a set that is already gone returns false.
        assertFalse(oper.deletePlayList(resolver, stored))
    }
}
