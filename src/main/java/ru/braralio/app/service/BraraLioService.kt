/*
 * Ties a foreground notification to the player's state. onCreate creates the channel (Android O
 * and later), goes foreground with the current playing data, and then subscribes an observer and a
 * headphone receiver. onDestroy removes them both. notification() records in shown what it draws,
 * so the observer posts again only when the playing data changes. The companion's startService
 * starts the service only while the service setting is on.
 */
package ru.braralio.app.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import ru.braralio.ActivityMain
import ru.braralio.app.App
import ru.braralio.mediaplayer.Player
import ru.braralio.mediaplayer.ServicePlayer
import ru.braralio.mediaplayer.data.PlayerState
import ru.braralio.mediaplayer.data.PlayingData

/**
 * Foreground service that keeps playback alive: its notification shows the track and opens the
 * player; headphones unplugged pause playback when that setting is on.
 */
class BraraLioService : Service() {

    /**
     * The playing data last drawn. notification() sets it, so both startForeground and notify keep
     * it current.
     */
    private var shown: PlayingData? = null

    /**
     * The != compares with equals: a new state that carries the same playing data posts nothing.
     */
    private val observer = Observer<PlayerState> { if (it.playingData != shown) notify(it.playingData) }

    private val noisy = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The setting is read on each broadcast, so turning it on or off takes effect without
            // restarting the service.
            if (intent.action == AudioManager.ACTION_AUDIO_BECOMING_NOISY && (application as App).getOffHeadphonesValue())
                Player.player.pause()
        }
    }

    override fun onCreate() {
        super.onCreate()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            getSystemService(NotificationManager::class.java)
                .createNotificationChannel(NotificationChannel(CHANNEL, "Player", NotificationManager.IMPORTANCE_LOW))
        // A service started through startForegroundService must call startForeground soon after it
        // starts. The same NOTIFICATION_ID is used in notify(), so each later post replaces this
        // notification.
        startForeground(NOTIFICATION_ID, notification(Player.player.playingData))
        ServicePlayer.servicePlayer.registerPlayerState(observer)
        registerReceiver(noisy, IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
    }

    /**
     * START_STICKY lets the system recreate the service after killing it. onCreate then runs again
     * and registers the observer and receiver anew.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int) = START_STICKY

    override fun onDestroy() {
        ServicePlayer.servicePlayer.unregisterPlayerState(observer)
        unregisterReceiver(noisy)
        // true removes the notification as well.
        stopForeground(true)
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    private fun notify(data: PlayingData) =
        getSystemService(NotificationManager::class.java).notify(NOTIFICATION_ID, notification(data))

    private fun notification(data: PlayingData): Notification {
        shown = data
        // When there is no track, the title falls back to the app's label and the text is left
        // empty.
        return NotificationCompat.Builder(this, CHANNEL)
            .setSmallIcon(if (data.isPlaying) android.R.drawable.ic_media_play else android.R.drawable.ic_media_pause)
            .setContentTitle(data.track?.title ?: applicationInfo.loadLabel(packageManager))
            .setContentText(data.track?.artist)
            .setContentIntent(PendingIntent.getActivity(this, 0,
                Intent(this, ActivityMain::class.java).setAction(ACTION_MAIN), PendingIntent.FLAG_UPDATE_CURRENT))
            .setOnlyAlertOnce(true)
            .setOngoing(true)
            .build()
    }

    companion object {
        const val ACTION_MAIN = "foregroundservice.action.main"
        private const val CHANNEL = "player"
        private const val NOTIFICATION_ID = 1

        /** Does nothing while the service setting is off. */
        fun startService(context: Context) {
            // The setting is read from the application, so any Context will do.
            if ((context.applicationContext as App).getOffServiceValue())
                ContextCompat.startForegroundService(context, Intent(context, BraraLioService::class.java))
        }
    }
}
