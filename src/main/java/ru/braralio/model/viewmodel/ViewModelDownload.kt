package ru.braralio.model.viewmodel

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import ru.braralio.model.Result
import ru.braralio.model.ViewModel
import ru.braralio.model.error.ErrorDownload
import ru.braralio.model.loading.LoadingDownload
import ru.braralio.model.success.SuccessDownloadState
import ru.braralio.provider.bd.AlbumEntyty
import ru.braralio.provider.bd.AppDatabase
import ru.braralio.provider.bd.AudioTrackEntity
import ru.braralio.provider.data.TemporaryStorage
import ru.quasatec.vkontakte.api.IAudioTrack
import ru.quasatec.vkontakte.api.ITrackOperations
import ru.quasatec.vkontakte.model.Album
import ru.quasatec.vkontakte.model.AudioTrack

/**
 * Downloads site tracks to the device: the file, its MediaStore row (whose _ID is the track id, as
 * the screens check) and its AudioTrackEntity row; a whole album also gets its AlbumEntyty row.
 * Every screen observes the one shared instance. Progress goes to TemporaryStorage and is posted as
 * LoadingDownload (0..99); the end is posted as SuccessDownloadState or ErrorDownload (code -1).
 */
class ViewModelDownload private constructor(
    private val context: Context,
    private var trackOperations: ITrackOperations,
    private val bd: AppDatabase,
    private val temporaryStorage: TemporaryStorage
) : ViewModel<SuccessDownloadState<*>, LoadingDownload<*>, ErrorDownload<*>>() {

    companion object {
        private var instance: ViewModelDownload? = null

        /**
         * The first call creates the instance; later calls only hand it the current track
         * operations, since a new sign-in replaces the site client.
         */
        fun getInstance(context: Context, trackOperations: ITrackOperations, bd: AppDatabase,
                        temporaryStorage: TemporaryStorage): ViewModelDownload {
            val current = instance ?: ViewModelDownload(context.applicationContext, trackOperations, bd, temporaryStorage)
            current.trackOperations = trackOperations
            instance = current
            return current
        }
    }

    /**
     * Downloads the tracks of list, or every track of album. Only site tracks can be fetched; other
     * tracks are skipped, and so are tracks already stored or already loading.
     */
    suspend fun download(list: MutableList<IAudioTrack>? = null, album: Album? = null) {
        if (album != null) downloadAlbum(album)
        list?.filterIsInstance<AudioTrack>()?.forEach { downloadTrack(it, null, storedIds()) }
    }

    private fun storedIds() = bd.audioTrackDao().getAll().map { it.id }.toSet()

    private fun downloadAlbum(album: Album) {
        val id = album.id
        if (temporaryStorage.getLoadingAlbumById(id) != null) return
        temporaryStorage.deleteErrorAlbum(id)
        setAlbumProgress(album, 0)
        try {
            val tracks = trackOperations.get(album)
            bd.albumDao().insert(AlbumEntyty(id, album.title, album.author,
                album.coverUrls?.firstOrNull() ?: "", musicDirectory().absolutePath))
            val stored = storedIds()
            var failed = 0
            tracks.forEachIndexed { index, track ->
                if (!downloadTrack(track, album, stored)) failed++
                setAlbumProgress(album, (index + 1) * 100 / tracks.size)
            }
            if (failed > 0) throw IllegalStateException("$failed of ${tracks.size} tracks failed")
            temporaryStorage.deleteLoadingAlbum(id)
            postData(Result(success = SuccessDownloadState(album)))
        } catch (e: Exception) {
            e.printStackTrace()
            temporaryStorage.deleteLoadingAlbum(id)
            temporaryStorage.setErrorAlbum(id)
            postData(Result(error = ErrorDownload(album)))
        }
    }

    /** 100 would read as "done" on the screens, so a running download shows at most 99. */
    private fun setAlbumProgress(album: Album, percent: Int) {
        val shown = percent.coerceAtMost(99)
        temporaryStorage.setLoadingAlbum(album.id, shown)
        postData(Result(loading = LoadingDownload(shown, album)))
    }

    private fun setTrackProgress(track: AudioTrack, percent: Int) {
        temporaryStorage.setLoadingAudioTrack(track.id, percent)
        postData(Result(loading = LoadingDownload(percent, track)))
    }

    /**
     * True when the track is on the device afterwards. A failure leaves no file behind and marks
     * the track as failed.
     */
    private fun downloadTrack(track: AudioTrack, album: Album?, stored: Set<Long>): Boolean {
        val id = track.id
        if (id in stored) {
            postData(Result(success = SuccessDownloadState(track)))
            return true
        }
        if (temporaryStorage.getLoadingTrackById(id) != null) return true
        temporaryStorage.deleteErrorAudioTrack(id)
        setTrackProgress(track, 0)
        val name = "${track.artist} - ${track.title}".replace(Regex("[\\\\/:*?\"<>|]"), "_")
        val file = File(musicDirectory(), "$name.mp3")
        return try {
            val contentUrl = trackOperations.decrypt(mutableListOf(track)).first().contentUrl
            fetch(contentUrl, file) { setTrackProgress(track, it) }
            val albumId = album?.id ?: track.albumId ?: 0L
            val cover = fetchCover(track)
            insertIntoMediaStore(track, file, album?.title ?: track.title, albumId, cover)
            val entity = AudioTrackEntity(id, track.title, track.artist, file.absolutePath, "VK", contentUrl,
                albumId, cover, track.duration)
            bd.audioTrackDao().insert(entity)
            temporaryStorage.addDownloadedTrack(entity)
            temporaryStorage.deleteLoadingAudioTrack(id)
            postData(Result(success = SuccessDownloadState(track)))
            true
        } catch (e: Exception) {
            e.printStackTrace()
            file.delete()
            temporaryStorage.deleteLoadingAudioTrack(id)
            temporaryStorage.setErrorAudioTrack(id)
            postData(Result(error = ErrorDownload(track)))
            false
        }
    }

    private fun musicDirectory(): File =
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)

    /** Copies url into file, reporting each new whole percent (0..99) when the size is known. */
    private fun fetch(url: String, file: File, onPercent: (Int) -> Unit = {}) {
        val connection = URL(url).openConnection()
        val length = connection.contentLengthLong
        file.parentFile?.mkdirs()
        connection.getInputStream().use { input ->
            FileOutputStream(file).use { output ->
                val buffer = ByteArray(8192)
                var total = 0L
                var last = 0
                while (true) {
                    val read = input.read(buffer)
                    if (read == -1) break
                    output.write(buffer, 0, read)
                    total += read
                    val percent = if (length > 0) (total * 100 / length).toInt().coerceAtMost(99) else last
                    if (percent != last) {
                        last = percent
                        onPercent(percent)
                    }
                }
            }
        }
    }

    /** The cover file's path, or "" when the track has no cover or it can't be fetched. */
    private fun fetchCover(track: AudioTrack): String {
        val url = track.coverUrls?.firstOrNull { !it.isNullOrEmpty() } ?: return ""
        val file = File(context.getExternalFilesDir(null) ?: context.filesDir, "covers/${track.id}.jpg")
        return try {
            fetch(url, file)
            file.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
            file.delete()
            ""
        }
    }

    /** The same row the database migration writes for stored tracks, plus the album art. */
    private fun insertIntoMediaStore(track: AudioTrack, file: File, albumTitle: String?, albumId: Long, cover: String) {
        val values = ContentValues().apply {
            put(MediaStore.Audio.AudioColumns._ID, track.id)
            put(MediaStore.Audio.AudioColumns.TITLE, track.title)
            put(MediaStore.Audio.AudioColumns.ARTIST, track.artist)
            put(MediaStore.Audio.AudioColumns.ALBUM_ID, albumId)
            put(MediaStore.Audio.AudioColumns.ALBUM, albumTitle)
            put(MediaStore.Audio.AudioColumns.DISPLAY_NAME, "${track.artist} - ${track.title}")
            put(MediaStore.Audio.AudioColumns.DURATION, track.duration.toString())
            put(MediaStore.Audio.AudioColumns.IS_MUSIC, true)
            put(MediaStore.Audio.AudioColumns.MIME_TYPE, "audio/mp3")
            put(MediaStore.Audio.AudioColumns.DATA, file.absolutePath)
            put(MediaStore.Audio.AudioColumns.SIZE, file.length())
        }
        context.contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values)
            ?: throw IllegalStateException("no media store row for ${track.id}")
        if (cover.isNotEmpty()) {
            val art = ContentValues().apply {
                put(MediaStore.Audio.AlbumColumns.ALBUM_ID, albumId)
                put(MediaStore.MediaColumns.DATA, cover)
            }
            context.contentResolver.insert(Uri.parse("content://media/external/audio/albumart"), art)
        }
    }
}
