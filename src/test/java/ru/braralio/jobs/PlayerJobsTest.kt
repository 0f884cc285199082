/*
 * Drives the app's player through its screens and checks the result after each step. Each test
 * starts the app with the shared ScreenTest helpers, taps list rows and player controls, then
 * waits with until or await before asserting. The checks cover the playing title, the mini
 * player's texts, the queue and the control icons. The full player, its queue page in a ViewPager,
 * and the background service with its notification are read through Robolectric shadows.
 * Player.player is read directly, so the assertions depend on the player's real state and not only
 * on screen text.
 */
package ru.braralio.jobs

import android.app.NotificationManager
import android.content.Intent
import android.media.AudioManager
import android.widget.EditText
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import ru.braralio.R
import ru.braralio.ScreenTest
import ru.braralio.app.service.BraraLioService
import ru.braralio.mediaplayer.Player

/** The player, from the lists to the full player, its queue page and the background service. */
class PlayerJobsTest : ScreenTest() {

    @Test
    fun `a tap on a device track, album, artist or set plays that list from there, shown in the mini player`() {
        start()
        click("Устройство")
        // Lists load asynchronously, so the test waits for the last device track to appear before
        // tapping a row that may not exist yet.
        until { "Song C" in texts() }
        click("Song B")
        // await compares the whole pair at once, so the playing title and the mini player's title
        // and artist must all match together, here Song B by Band.
        await(listOf("Song B", listOf("Song B", "Band"))) { listOf(playing(), texts(mini)) }
        // The queue is the whole device list in library order, not a list starting at the tapped
        // track: tapping Song B keeps Song A ahead of it.
        assertEquals(listOf("Song A", "Song B", "Song C"), queue())

        // The album row's play button plays only that album, so the queue shrinks to its single
        // track.
        inRow("Album 2", R.id.album_play).performClick()
        await(listOf("Song C", listOf("Song C", "Other"))) { listOf(playing(), texts(mini)) }
        assertEquals(listOf("Song C"), queue())

        click("Исполнители")
        inRow("Band", R.id.artist_play).performClick()
        await("Song A") { playing() }
        assertEquals(listOf("Song A", "Song B"), queue())

        // The set's order, not the library order, becomes the queue, as the later assertion of
        // Song C then Song A shows.
        deviceSet("Road", ids[2], ids[0])
        click("Сборники")
        until { "Road" in texts() }
        click("Road")
        until { "Song C" in texts() }
        click("Song C")
        await(listOf("Song C", listOf("Song C", "Other"))) { listOf(playing(), texts(mini)) }
        assertEquals(listOf("Song C", "Song A"), queue())
    }

    @Test
    fun `a tap on a site track, playlist or found track plays that list from there, shown in the mini player`() {
        start()
        click("Low Tide")
        await(listOf("Low Tide", listOf("Low Tide", "Glass Harbor"))) { listOf(playing(), texts(mini)) }
        // A tap on a site track queues all four own tracks, with Low Tide playing from the third
        // place.
        assertEquals(listOf("Northern Lights", "Rain's Song", "Low Tide", "Polar Night"), queue())

        inRow("Morning", R.id.album_play).performClick()
        await(listOf("Northern Lights", listOf("Northern Lights", "Aurora Bay"))) { listOf(playing(), texts(mini)) }
        assertEquals(listOf("Northern Lights", "Low Tide"), queue())

        click("Evening")
        // Polar Night is also in My music, so the test first waits for the playlists strip header
        // to vanish, which proves the playlist page is the one shown.
        until { "Плейлисты" !in texts() && "Polar Night" in texts() }
        click("Polar Night")
        await("Polar Night") { playing() }
        assertEquals(listOf("Rain's Song", "Polar Night", "Low Tide"), queue())

        activity.onBackPressed()
        settle()
        tap(R.id.button_search)
        (shown(R.id.search_edit) as EditText).setText("aurora")
        until { "Все треки" in texts() }
        click("Northern Lights")
        await("Northern Lights") { playing() }
        // Both result sections of the search hold the same two matches, so each title appears
        // twice in the queue.
        assertEquals(listOf("Northern Lights", "Polar Night", "Northern Lights", "Polar Night"), queue()) // mine, then all
    }

    @Test
    fun `after a long session of page changes a tap still plays`() {
        start()
        // Twenty rounds of tab switches without settling pile up page changes; the later tap must
        // still start playback.
        repeat(20) {
            for (tab in listOf("Устройство", "Сборники")) {
                click(tab, settle = false)
            }
        }
        click("Устройство")
        until { "Song C" in texts() }
        click("Song B")
        await("Song B") { playing() }
    }

    @Test
    fun `play next puts tracks right after the current one, the shuffle row plays the whole list shuffled`() {
        start()
        click("Устройство")
        until { "Song C" in texts() }
        click("Song A")
        until { playing() == "Song A" }
        for (track in listOf("Song C", "Song B")) {
            // button2 opens the row's menu as a dialog; the queue entry is clicked in the newest
            // dialog.
            inRow(track, R.id.button2).performClick()
            settle()
            click("Добавить в очередь", dialogs().last())
        }
        // Each insert goes right after the current track, so adding C gives A, C, B, C, and then
        // adding B gives A, B, C, B, C.
        assertEquals(listOf("Song A", "Song B", "Song C", "Song B", "Song C"), queue())
        openPlayer()
        tap(R.id.next)
        await("Song B") { playing() }
        tap(R.id.next)
        await("Song C") { playing() }

        activity.onBackPressed()
        // The wait proves that the full player has closed and the device list is back before the
        // shuffle row is tapped.
        until { "Очередь прослушивания" !in texts() && "Song A" in texts() }
        shown(R.id.shuffle).performClick()
        // The shuffle row replaces the five-entry queue with the three device tracks.
        await(listOf("Song A", "Song B", "Song C")) { queue() }
        openPlayer()
        assertEquals("ic_shuffle", icon(R.id.random))
        // Two next taps must reach two other tracks, so three distinct titles show that the
        // shuffled order covers the whole list.
        val played = mutableSetOf(playing())
        repeat(2) {
            tap(R.id.next)
            until { playing() !in played }
            played += playing()
        }
        assertEquals(setOf("Song A", "Song B", "Song C"), played)
    }

    @Test
    fun `the full player shows the track and its times, its controls act, next is greyed at the end`() {
        start()
        click("Low Tide")
        until { playing() == "Low Tide" }
        openPlayer()
        // Right after start the time reads 00:00 and the track lasts four seconds.
        assertEquals(listOf("Low Tide", "Glass Harbor", "00:00", "00:04"),
            listOf(label(R.id.title), label(R.id.artist), label(R.id.time), label(R.id.duration)))

        tap(R.id.play)
        await(listOf(false, "ic_player_play")) { listOf(Player.player.isPlaying, icon(R.id.play)) }
        tap(R.id.play)
        await(listOf(true, "ic_player_pause")) { listOf(Player.player.isPlaying, icon(R.id.play)) }
        val seekBar = shown(R.id.seekBar) as android.widget.SeekBar
        // The shadow exposes the seek listener, so a drag is replayed as start, progress change,
        // stop; half of max moves the time to 00:02.
        shadowOf(seekBar).onSeekBarChangeListener.run {
            onStartTrackingTouch(seekBar)
            seekBar.progress = seekBar.max / 2
            onStopTrackingTouch(seekBar)
        }
        await(listOf("00:02", "00:04")) { listOf(label(R.id.time), label(R.id.duration)) }

        tap(R.id.next)
        // Polar Night is last in the four-track queue, so the next icon turns to its deactivated
        // form.
        await(listOf("Polar Night", "ic_player_skip_next_deactivated")) { listOf(playing(), icon(R.id.next)) }
        tap(R.id.next) // no next track: stays
        assertEquals("Polar Night", playing())
        // Three previous taps from the fourth track reach the first one, where the previous icon
        // turns grey.
        repeat(3) { tap(R.id.previous) }
        await(listOf("Northern Lights", "previous_gray")) { listOf(playing(), icon(R.id.previous)) }

        // Repeat cycles through three icons and returns to the plain one on the third tap; shuffle
        // toggles between two icons.
        val repeats = (1..3).map { tap(R.id.repeat); icon(R.id.repeat) }
        assertEquals(listOf("ic_player_repeat_active", "ic_player_repeat_active_one", "ic_player_repeat"), repeats)
        val shuffles = (1..2).map { tap(R.id.random); icon(R.id.random) }
        assertEquals(listOf("ic_shuffle", "ic_player_shuffle"), shuffles)

        assertEquals("ic_download", icon(R.id.download_image))
        tap(R.id.download_area)
        await("ic_check_circle") { icon(R.id.download_image) }
    }

    @Test
    fun `the queue page lists the queue and plays the track tapped there`() {
        start()
        click("Low Tide")
        until { playing() == "Low Tide" }
        openPlayer()
        // This image switches the pager between page 0, the player, and page 1, the queue.
        tap(R.id.current_play_list_image)
        val pager = shown(R.id.view_pager) as ViewPager
        assertEquals(1, pager.currentItem)
        // The queue page is found by its header text rather than by child index, because the child
        // order of the views may differ from the item order.
        val page = pager.getChildAt(1).takeIf { "Очередь прослушивания" in texts(it) } ?: pager.getChildAt(0)
        // After the header, each queue entry shows as a title followed by its artist.
        assertEquals(listOf("Очередь прослушивания", "Northern Lights", "Aurora Bay", "Rain's Song", "Tom & Mary",
            "Low Tide", "Glass Harbor", "Polar Night", "Aurora Bay"), texts(page))
        for (track in listOf("Polar Night", "Rain's Song")) {
            click(track, page)
            await(track) { playing() }
        }
        // Tapping tracks on the queue page plays them without changing the queue.
        assertEquals(listOf("Northern Lights", "Rain's Song", "Low Tide", "Polar Night"), queue())
        tap(R.id.current_play_list_image)
        assertEquals(0, pager.currentItem)

        back() // opened from the Device list, the player goes back there after a visit to the queue page
        click("Устройство")
        until { "Song C" in texts() }
        openPlayer()
        repeat(2) { tap(R.id.current_play_list_image) }
        back()
        assertTrue(shows("Song A", "Song C"))
        assertFalse("Low Tide" in texts())
    }

    @Test
    fun `the service starts with playback, its notification follows the track and opens the player`() {
        start()
        click("Устройство")
        until { "Song C" in texts() }
        click("Song A")
        until { playing() == "Song A" }
        // The first play must have started the service; nextStartedService pops the recorded start
        // intent.
        assertEquals(BraraLioService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        // A separately built service instance is kept so that its foreground notification can be
        // read later.
        val service = Robolectric.buildService(BraraLioService::class.java).create().get()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The lambda reads notification 1 afresh on each call, so the checked title follows track
        // changes.
        val title = { shadowOf(notifications.getNotification(1)).contentTitle }
        await("Song A") { title() }

        click("Настройки")
        // Headphone toggle off means unplugging leaves playback running; toggled on, the noisy
        // broadcast pauses it, so isPlaying is true and then false.
        for (on in listOf(false, true)) {
            tap(R.id.button_five)
            until { icon(R.id.switch_image_five) == if (on) "ic_switch_on" else "ic_switch_off" }
            app.sendBroadcast(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) // headphones unplugged
            settle()
            assertEquals(!on, Player.player.isPlaying)
        }
        tap(R.id.button_one)
        // Turning off the first toggle must stop the service.
        assertEquals(BraraLioService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)

        // Relaunching from the notification's content intent must open the player on its queue
        // page, still on Song A.
        launch(shadowOf(shadowOf(service).lastForegroundNotification.contentIntent).savedIntent, "Очередь прослушивания")
        assertEquals("Song A", label(R.id.title))
        tap(R.id.next)
        await(listOf("Song B", "Song B")) { listOf(playing(), title()) }
    }
}
