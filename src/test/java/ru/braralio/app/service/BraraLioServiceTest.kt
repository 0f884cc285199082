/*
 * Drives BraraLioService under Robolectric. The tests check that its foreground notification opens
 * ActivityMain and shows the playing track's title, that a becoming-noisy broadcast pauses
 * playback only while the headphones setting is on, and that startService starts nothing while the
 * service setting is off. Playback goes through the process-wide Player object, so tests read
 * Player.player rather than the service.
 */
package ru.braralio.app.service

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Looper
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import ru.braralio.ActivityMain
import ru.braralio.app.App
import ru.braralio.mediaplayer.AudioTrack
import ru.braralio.mediaplayer.Player

@RunWith(RobolectricTestRunner::class)
class BraraLioServiceTest {
    /**
     * The test application is the app's own App, so its settings and system services are the ones
     * the service uses.
     */
    private val app = RuntimeEnvironment.getApplication() as App

    /**
     * Runs work still posted to the main looper so none of it spills into the next test.
     */
    @After
    fun tearDown() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The system sends this broadcast when audio output is about to move to the speaker, for
     * example when headphones are unplugged. Idling delivers it to the receiver before the caller
     * checks the player.
     */
    private fun unplug() {
        app.sendBroadcast(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun `its notification shows the track and opens the player`() {
        // ShadowMediaPlayer needs media info for a data source. This gives every source 240 000 ms
        // of duration and no preparation delay, so playback can start at once.
        ShadowMediaPlayer.setMediaInfoProvider { MediaInfo(240_000, 0) }
        val service = Robolectric.buildService(BraraLioService::class.java).create().get()
        // Unwraps the notification's PendingIntent to the Intent it would fire.
        val intent = shadowOf(shadowOf(service).lastForegroundNotification.contentIntent).savedIntent
        assertEquals(BraraLioService.ACTION_MAIN, intent.action)
        assertEquals(ActivityMain::class.java.name, intent.component!!.className)

        val track = AudioTrack(1, "Band", "Song", "", listOf(), 240_000, 0)
        runBlocking { Player.playerListOper.createPlayList(null, app, null, listOf(track), null, null) }
        shadowOf(Looper.getMainLooper()).idle()
        // Notification id 1 is the one the track's title is expected on.
        val shown = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotification(1)
        assertEquals("Song", shadowOf(shown).contentTitle)

        // With the setting off, an unplug leaves playback running; with it on, the same broadcast
        // pauses the player.
        app.setOffHeadphonesValue(false)
        unplug()
        assertTrue(Player.player.isPlaying)
        app.setOffHeadphonesValue(true)
        unplug()
        assertFalse(Player.player.isPlaying)
    }

    @Test
    fun `the service setting switches it off`() {
        app.setOffServiceValue(false)
        BraraLioService.startService(app)
        // Off means no service intent is queued at all; on queues exactly the service's component.
        assertNull(shadowOf(app).nextStartedService)
        app.setOffServiceValue(true)
        BraraLioService.startService(app)
        assertEquals(BraraLioService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }
}
