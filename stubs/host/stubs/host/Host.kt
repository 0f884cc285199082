package stubs.host

import android.content.ContentValues
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore.Audio
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import ru.braralio.BuildConfig
import ru.braralio.mediaplayer.Player
import ru.braralio.mediaplayer.Random
import ru.braralio.mediaplayer.Repeat
import ru.braralio.model.viewmodel.ViewModelDownload
import ru.braralio.provider.AnnihilatorAgent
import ru.braralio.provider.MigrationAgent
import ru.braralio.provider.data.Broker
import ru.braralio.provider.playlist.PlaylistOper
import ru.braralio.provider.runner.DeviceProvider
import stubs.media.MediaStoreStandIn
import stubs.site.SiteServer
import stubs.update.UpdateServer
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.InputStream
import java.net.URL
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.file.Paths

/**
 * The host's part of a run of the app under Robolectric (a stand-in for the device and the outside world, not part
 * of the app): the stand-in site and update server on this machine with the app's settings pointed at them, the
 * media-store stand-in with music on the "device", and the media info (duration) that Robolectric's MediaPlayer
 * needs for each file or address the app plays, read from the WAV data itself.
 */
object Host {
    /** The stand-in site, started once per JVM; `braralio.site` points the app's client at it. */
    val site: SiteServer by lazy {
        SiteServer.start(0, Paths.get("stubs/data/site.json")).also { System.setProperty("braralio.site", it.address()) }
    }

    /** The update stand-in the last [prepare] started. */
    var update: UpdateServer? = null
        private set

    /** Before the application is created: the site and an update server offering [latestVersion] as an apk of [apkSize] bytes. */
    fun prepare(latestVersion: String = BuildConfig.VERSION_NAME, apkSize: Int = 2048) {
        site
        update?.close()
        update = UpdateServer(latestVersion, ByteArray(apkSize) { it.toByte() })
    }

    /**
     * After the application is created: the app's process-wide objects as a new process has them (Robolectric keeps
     * one class loader for a test class), the media store, and the media player's media info.
     */
    fun device() {
        for ((type, field) in listOf(Broker::class.java to "broker", PlaylistOper::class.java to "playlistOper",
                DeviceProvider::class.java to "instance", MigrationAgent::class.java to "instance",
                AnnihilatorAgent::class.java to "instance", ViewModelDownload::class.java to "instance")) {
            type.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
        Player.player.refresh()
        for ((field, mode) in listOf("randomMode" to Random.NORMAL, "repeatMode" to Repeat.NOT_REPEAT)) { // off in a new process
            Player::class.java.getDeclaredField(field).apply { isAccessible = true }.set(Player.player, mode)
        }
        MediaStoreStandIn.register()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(durationOf(it), 0) }
    }

    /** A WAV file of [seconds] in the device's music folder, listed in the media store; returns its id. */
    fun addDeviceTrack(title: String, artist: String, album: String, seconds: Int = 3): Long {
        val context = RuntimeEnvironment.getApplication()
        val file = File(context.getExternalFilesDir(null), "Music/$artist - $title.wav").apply { parentFile!!.mkdirs() }
        file.writeBytes(wav(seconds))
        val row = ContentValues().apply {
            put(Audio.Media.DATA, file.path); put(Audio.Media.DISPLAY_NAME, file.name)
            put(Audio.Media.TITLE, title); put(Audio.Media.ARTIST, artist); put(Audio.Media.ALBUM, album)
            put(Audio.Media.DURATION, seconds * 1000L); put(Audio.Media.MIME_TYPE, "audio/wav")
            put(Audio.Media.SIZE, file.length()); put(Audio.Media.IS_MUSIC, 1)
        }
        return context.contentResolver.insert(Audio.Media.EXTERNAL_CONTENT_URI, row)!!.lastPathSegment!!.toLong()
    }

    /** Runs the main looper until the app's background work has settled for a while, at most [ms]. */
    fun settle(ms: Long = 3000) {
        val end = System.currentTimeMillis() + ms
        var quiet = 0
        while (System.currentTimeMillis() < end && quiet < 10) {
            val looper = shadowOf(Looper.getMainLooper())
            quiet = if (looper.isIdle) quiet + 1 else 0
            looper.idle()
            Thread.sleep(40)
        }
    }

    /** The texts a person sees under [view]: shown TextViews (buttons included), in layout order. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    private fun durationOf(source: DataSource): Int {
        val name = DataSource::class.java.getDeclaredField("dataSource").apply { isAccessible = true }.get(source) as String
        val context = RuntimeEnvironment.getApplication()
        return try {
            when {
                name.startsWith("http") -> URL(name).openStream()
                name.startsWith("content:") -> context.contentResolver.openInputStream(Uri.parse(name))!!
                else -> File(name.removePrefix("file://")).inputStream()
            }.use { wavMillis(it) }
        } catch (e: Exception) {
            -1 // unreadable: the player reports an error, as a device would
        }
    }

    /** Length of a PCM WAV stream: data bytes / byte rate. */
    private fun wavMillis(input: InputStream): Int {
        val bytes = input.readBytes()
        val header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        require(String(bytes, 8, 4) == "WAVE") { "not a WAV file" }
        return ((bytes.size - 44) * 1000L / header.getInt(28)).toInt()
    }

    /** A silent 8 kHz 8-bit mono WAV of [seconds]. */
    fun wav(seconds: Int): ByteArray {
        val data = 8000 * seconds
        val out = ByteArrayOutputStream()
        val le = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + data).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(1).putShort(1).putInt(8000).putInt(8000).putShort(1).putShort(8)
            .put("data".toByteArray()).putInt(data)
        DataOutputStream(out).run { write(le.array()); write(ByteArray(data) { 128.toByte() }) }
        return out.toByteArray()
    }
}
