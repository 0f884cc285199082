/*
 * Drives the shared Player singleton under Robolectric. Each test builds a queue with
 * playerListOper.createPlayList, steps through it with next and previous inside runBlocking, and
 * then checks two things: the player's own fields and the PlayerState that ServicePlayer delivers
 * to a registered observer. The player outlives each test, so setUp turns shuffle off and brings
 * repeat back to NOT_REPEAT, and tearDown drains the main looper. ShadowMediaPlayer reports every
 * source as 240 000 ms long, and the seek and auto-advance tests rely on that length.
 */
package ru.braralio.mediaplayer

import android.os.Looper
import androidx.lifecycle.Observer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import ru.braralio.mediaplayer.data.PlayerState
import ru.braralio.provider.playlist.Playlist
import ru.braralio.provider.runner.Artist
import ru.braralio.provider.runner.DeviceProvider
import ru.braralio.provider.runner.Runner
import ru.quasatec.vkontakte.api.IAudioTrack

@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * One instance is shared by all tests, so whatever one test leaves behind is seen by the next.
     */
    private val player = Player.player
    /**
     * Five tracks with ids 1 to 5, each 240 000 ms long to match the reported media duration; list
     * assertions compare against slices of this list.
     */
    private val tracks = (1L..5L).map { AudioTrack(it, "Band $it", "Song $it", "/music/$it.mp3", listOf(), 240_000, it) }
    /**
     * Holds the last state the observer received; it stays null until ServicePlayer first posts
     * one.
     */
    private var state: PlayerState? = null
    private val observer = Observer<PlayerState> { state = it }

    @Before
    fun setUp() {
        // Every data source reports a 240 000 ms duration with no preparation delay, so seeking
        // and completion work on a known length.
        ShadowMediaPlayer.setMediaInfoProvider { MediaInfo(240_000, 0) }
        ServicePlayer.servicePlayer.registerPlayerState(observer)
        player.random(false)
        // The mode is read again before each call, so the loop stops as soon as NOT_REPEAT is
        // reached; two calls are enough to cycle through the remaining modes.
        repeat(2) { if (state().repeat != Repeat.NOT_REPEAT) player.repeat() }
    }

    /** Delivers what is still posted: a post dropped at a test's end would hold back later ones. */
    @After
    fun tearDown() {
        shadowOf(Looper.getMainLooper()).idle()
        ServicePlayer.servicePlayer.unregisterPlayerState(observer)
    }

    private fun state(): PlayerState {
        // State arrives through posts to the main looper, so idling first makes the value reflect
        // every call made so far; the !! fails if nothing was ever delivered.
        shadowOf(Looper.getMainLooper()).idle()
        return state!!
    }

    /**
     * Album, artist and set stay null, so the queue is exactly the given list; id picks the track
     * to start from.
     */
    private fun queue(list: List<IAudioTrack>, id: Long? = null) =
        runBlocking { Player.playerListOper.createPlayList(null, context, null, list, null, null, id) }

    private fun current() = player.currentTrack?.id

    @Test
    fun `a list plays from the given track and stops at its ends`() {
        // Starting at id 2 of [1, 2, 3], next reaches 3, and a further next stays on 3; with
        // repeat off, three previous calls stop at 1 instead of wrapping.
        queue(tracks.take(3), 2L)
        assertEquals(2L, current())
        assertTrue(player.isPlaying)
        assertEquals(2L, state().playingData.track?.id)
        runBlocking { player.next() }
        assertEquals(3L, current())
        assertFalse(state().hasNextTrack)
        runBlocking { player.next() }
        assertEquals(3L, current())
        runBlocking { player.previous(); player.previous(); player.previous() }
        assertEquals(1L, current())
        assertFalse(player.hasPrevious())
        // Moving around the queue leaves its order and contents unchanged.
        assertEquals(tracks.take(3), player.listState!!.list)
    }

    @Test
    fun `repeat all wraps round, repeat one replays a finished track`() {
        queue(tracks.take(3), 3L)
        // With repeat all, next from the last track 3 wraps to 1, and previous from 1 wraps back
        // to 3.
        player.repeat()
        assertEquals(Repeat.REPEAT_ALL, state().repeat)
        runBlocking { player.next() }
        assertEquals(1L, current())
        runBlocking { player.previous() }
        assertEquals(3L, current())
        player.repeat()
        assertEquals(Repeat.REPEAT_ONE, state().repeat)
        // With REPEAT_ONE, next(true) stays on 3 and hasNext is false at the end of the list, yet
        // previous still steps back to 2.
        runBlocking { player.next(true) }
        assertEquals(3L, current())
        assertFalse(player.hasNext())
        runBlocking { player.previous() }
        assertEquals(2L, current())
    }

    @Test
    fun `a finished track moves on to the next`() {
        queue(tracks.take(2))
        // Moves the looper clock one millisecond past the 240 000 ms duration so the shadow player
        // completes; the switch to track 2 is then polled for up to 5 s rather than checked at
        // once.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(240_001))
        val end = System.currentTimeMillis() + 5000
        while (current() != 2L && System.currentTimeMillis() < end) Thread.sleep(10)
        assertEquals(2L, current())
    }

    @Test
    fun `shuffle plays every track once from the chosen one`() {
        player.random(true)
        queue(tracks, 4L)
        val played = mutableListOf(current())
        // Records each new current id until hasNext is false; five entries holding five distinct
        // ids mean no track repeated and none was skipped.
        while (player.hasNext()) runBlocking { player.next() }.also { played += current() }
        assertEquals(4L, played.first())
        assertEquals(tracks.map { it.id }.toSet(), played.toSet())
        assertEquals(5, played.size)
        assertEquals(Random.RANDOM, state().random)
    }

    @Test
    fun `seeking takes the share of the bar as the share of the track`() {
        queue(tracks.take(1))
        // Pausing first shows that a seek does not restart playback.
        player.pause()
        // 270 of a 1080-wide bar is a quarter, and a quarter of 240 000 ms is 60 000 ms.
        player.seekTo(270, 1080)
        assertEquals(60_000, state().currentTime)
        assertEquals(240_000, state().duration)
        assertFalse(state().playingData.isPlaying)
    }

    @Test
    fun `play next goes right after the current track`() {
        queue(tracks.take(3), 1L)
        // Track 5 is inserted after the current track 1, making the order 1, 5, 2, 3.
        Player.playerListOper.playNext(tracks[4])
        runBlocking { player.next() }
        assertEquals(5L, current())
        runBlocking { player.next() }
        assertEquals(2L, current())
    }

    @Test
    fun `with no list the queue comes from the album, the artist or the set`() {
        DeviceProvider.entity.refresh()
        val album = Album("Band 1", "First", mutableListOf(), "", 10)
        DeviceProvider.entity.setSongModels(tracks.take(3).map {
            // Artist ids come from id % 2, so tracks 1 and 3 share artist 1; only ids below 3 get
            // the album, so the album holds tracks 1 and 2.
            Runner.SongModel(it.id, it.title!!, Artist(it.id % 2, it.artist!!), album.takeIf { _ -> it.id < 3 }, "", 1, "DEVICE")
        })
        // An empty track list with an album builds the queue from that album's device tracks.
        runBlocking { Player.playerListOper.createPlayList(null, context, album, listOf(), null, null) }
        assertEquals(listOf(1L, 2L), player.listState!!.list.map { it.id })
        assertEquals(album, player.getCurrentAlbum())
        val artist = DeviceProvider.DArtist(1, "Band 1", listOf())
        // A null list with an artist builds the queue from that artist's tracks, 1 and 3.
        runBlocking { Player.playerListOper.createPlayList(null, context, null, null, artist, null) }
        assertEquals(listOf(1L, 3L), player.listState!!.list.map { it.id })
        val set = Playlist(7, "Road", mutableListOf(), tracks.drop(3).toMutableList())
        // With a set, its tracks 4 and 5 form the queue, playback starts at id 5, and the set
        // becomes currentPlaylist.
        runBlocking { Player.playerListOper.createPlayList(null, context, null, arrayListOf(), null, set, 5L) }
        assertEquals(5L, current())
        assertEquals(set, player.currentPlaylist)
    }
}
