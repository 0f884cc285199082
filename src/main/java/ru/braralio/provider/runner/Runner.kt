/*
 * Scans the device's external audio MediaStore, turns each row into a SongModel, and publishes the
 * whole list to DeviceProvider.entity.songModels as a new ConcurrentLinkedQueue. For each row, the
 * album and the artist are fetched with their own MediaStore queries through the companion
 * helpers. A row is tagged "VK" when its id matches an entity already in the database, and
 * "DEVICE" otherwise. Creating a Runner starts the first scan at once on an IO coroutine.
 * refresh() runs the scan again and compares the published queue by identity to see whether the
 * scan published anything.
 */
package ru.braralio.provider.runner

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.util.Log

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import ru.braralio.ActivityMain
import ru.braralio.mediaplayer.Album
import ru.braralio.mediaplayer.AudioTrack
import ru.braralio.provider.bd.AppDatabase
import ru.braralio.provider.bd.AudioTrackEntity
import ru.quasatec.vkontakte.api.IAudioTrack
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Keeps the database and context that runForFiles needs, and starts a scan from init, so every
 * construction triggers MediaStore and database work.
 */
class Runner(bd: AppDatabase, context: Context) {
    private var bd: AppDatabase
    private var context: Context

    init {
        this.bd = bd
        this.context = context
        // The scope is created on the spot and belongs to no lifecycle. Per-row exceptions are
        // caught inside the loop, so only failures outside the loop, such as the database read or
        // the query, lead to the permission request.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                runForFiles()
            } catch (exc:Exception) {
                if (context is ActivityMain) {
                    context.askWriteExternalStoragePermission()
                }
            }
        }
    }

    data class SongModel(
        val id: Long,
        val title: String,
        val artist: Artist?,
        val album: Album?,
        val src: String,
        val duration: Int,
        val storage: String
    ) {
        fun iAudioTrack(): IAudioTrack {
            return AudioTrack(audioTrackEntity())
        }

        /**
         * Arguments are positional: a missing artist becomes "", a missing album id becomes 0, and
         * src is passed twice. The cover is the first URL, or "" when the album or its cover list
         * is missing or empty; for example, covers [".../albumart/7"] gives ".../albumart/7".
         */
        fun audioTrackEntity(): AudioTrackEntity {
            return AudioTrackEntity(
                id,
                title,
                this.artist?.name ?: "",
                src,
                storage,
                src,
                this.album?.id ?: 0,
                this.album?.coverUrls?.let { if (it.isNotEmpty()) it[0] else "" } ?: "",
                duration
            )
        }
    }

    /**
     * Loads every stored entity first, then walks the MediaStore rows ordered by _ID. A row whose
     * reading throws is printed and skipped, and the loop goes on. The queue is replaced only
     * after the loop ends, so the early returns leave the previous list in place.
     */
    suspend fun runForFiles() {
        var cursor: Cursor? = null
        val storedTracks = bd.audioTrackDao().getAll()
        val list = mutableListOf<SongModel>()
        try {
            val selection = StringBuilder()
            val uri: Uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            cursor = context.contentResolver?.query(
                uri,
                arrayOf(
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.MediaColumns.DISPLAY_NAME,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.YEAR,
                    MediaStore.Audio.Media._ID
                ),
                selection.toString(),
                null,
                MediaStore.Audio.Media._ID,
            )

            if (cursor == null) {
                Log.d("Runner", "error in handle cursor")
                return
            }
            // moveToFirst returns false only when there are zero rows; returning here also skips
            // the publish below.
            if (!cursor.moveToFirst()) {
                Log.d("Runner", "device do not have a audio tracks")
                return
            }
            // getColumnIndex gives -1 for a column missing from the projection, and all six of
            // these are in it.
            val titleColumn: Int = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)
            val artistColumn: Int = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)
            val durationColumn: Int = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)
            val fileColumn: Int = cursor.getColumnIndex(MediaStore.Audio.Media.DATA)
            val idColumn: Int = cursor.getColumnIndex(MediaStore.Audio.Media._ID)
            val albumIdColumn: Int = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)
            do {
                try {
                    val artistString = cursor.getString(artistColumn)
                    val id = cursor.getLong(idColumn)
                    // The album is found by the row's album id, so same-named albums stay apart.
                    val album = getAlbum(context.contentResolver, cursor.getLong(albumIdColumn))
                    // Each row makes its own album query, artist query and cover-file open, so N
                    // rows cost about 3N extra provider calls.
                    val artist = getArtist(context.contentResolver, artistString)
                    val titleString = cursor.getString(titleColumn)
                    val fileString = cursor.getString(fileColumn)
                    val duration = cursor.getInt(durationColumn)
                    var track:AudioTrackEntity? = null
                    // A linear search per row, so the cost grows with rows × stored entities; the
                    // first entity whose id matches wins.
                    for (stored in storedTracks) {
                        if (stored.id == id) {
                            track = stored
                            break
                        }
                    }
                    // For example, MediaStore id 42 with a stored entity of id 42 gives "VK"; with
                    // no such entity it gives "DEVICE".
                    var storage:String = if (track != null) {
                        "VK"
                    } else {
                        "DEVICE"
                    }
                    list.add(
                        SongModel(
                            id,
                            title = titleString,
                            artist = artist,
                            album = album,
                            src = fileString,
                            duration = duration,
                            storage = storage
                        )
                    )
                } catch (exc: Exception) {
                    exc.printStackTrace()
                }
            } while (cursor.moveToNext())
            // A fresh queue instance is published each time; refresh depends on this new identity
            // to detect that a scan finished.
            DeviceProvider.entity.songModels = ConcurrentLinkedQueue(list)
        } finally {
            // Runs on every exit, including both early returns and any exception.
            cursor?.close()
        }
    }

    /**
     * The device is rescanned on the caller's dispatcher; the provider entity keeps its list until the
     * scan replaces it (pages scanning at once never read it emptied), and is reset if the scan finds no music.
     */
    suspend fun refresh() {
        // Compared by reference after the scan. The queue stays the same object when runForFiles
        // returned early, whether because the cursor was null or there were no rows. An exception
        // from runForFiles reaches the caller, so the reset is skipped in that case.
        val last = DeviceProvider.entity.songModels
        runForFiles()
        if (DeviceProvider.entity.songModels === last) DeviceProvider.entity.refresh()
    }

    companion object {
        fun getCoverUrl(resolver: ContentResolver, albumId: Long): String {
            val artworkUri = Uri.parse("content://media/external/audio/albumart")
            val albumArtUri = ContentUris.withAppendedId(artworkUri, albumId)
            var cover = ""
            try {
                val pfd: ParcelFileDescriptor? = resolver?.openFileDescriptor(albumArtUri, "r")
                if (pfd != null) {
                    pfd.close()
                    cover = albumArtUri.toString()
                }
            } catch (exc: Exception) {
                return cover
            }

            return cover
        }

        /**
         * Finds one album row by numeric id concatenated into the selection. It returns null when
         * nothing matches or on any exception, and closes the cursor in finally. The ALBUM_ART
         * column is only logged, never used.
         */
        fun getAlbum(resolver: ContentResolver, albumId: Long): Album? {
            var cursor: Cursor? = null
            try {
                cursor = resolver.query(
                    MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                    arrayOf(
                        MediaStore.Audio.Albums.ARTIST,
                        MediaStore.Audio.Albums._ID,
                        MediaStore.Audio.Albums.ALBUM,
                        MediaStore.Audio.Albums.ALBUM_ART
                    ),
                    MediaStore.Audio.Albums._ID + "=" + albumId,
                    null,
                    null
                )
                if (cursor != null && cursor.moveToFirst()) {
                    val artistColumn: Int = cursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST)
                    val idColumn: Int = cursor.getColumnIndex(MediaStore.Audio.Albums._ID)
                    val albumColumn: Int = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM)
                    val coverColumn: Int = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART)
                    try {
                        Log.d("RUNNER", "cover " + cursor?.getString(coverColumn))
                    } catch (exc: Exception) {
                        exc.printStackTrace()
                    }
                    // Taken from the row rather than from the argument; it is the id passed to
                    // getCoverUrl and stored in the Album.
                    val foundAlbumId = cursor.getLong(idColumn)
                    val artistStr = cursor.getString(artistColumn) ?: ""
                    val albumStr = cursor.getString(albumColumn) ?: ""
                    // The list always holds exactly one entry, which may be "" when there is no
                    // artwork.
                    val covers = mutableListOf<String>(getCoverUrl(resolver, foundAlbumId))

                    return Album(artistStr, albumStr, covers, "", foundAlbumId)
                }
                return null
            } catch (exc: Exception) {
                exc.printStackTrace()
                return null
            } finally {
                cursor?.close()
            }
        }

        /**
         * Matches the exact album title through a bound argument. The sort order is null, so when
         * titles repeat, the returned album is whichever row comes first.
         */
        fun getAlbum(resolver: ContentResolver, album: String): Album? {
            var cursor: Cursor? = null
            try {
                cursor = resolver.query(
                    MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                    arrayOf(
                        MediaStore.Audio.Albums.ARTIST,
                        MediaStore.Audio.Albums._ID,
                        MediaStore.Audio.Albums.ALBUM,
                        MediaStore.Audio.Albums.ALBUM_ART
                    ),
                    MediaStore.Audio.Albums.ALBUM + "=?",
                    arrayOf(album),
                    null
                )
                if (cursor != null && cursor.moveToFirst()) {
                    val artistColumn: Int = cursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST)
                    val idColumn: Int = cursor.getColumnIndex(MediaStore.Audio.Albums._ID)
                    val albumColumn: Int = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM)
                    val coverColumn: Int = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART)
                    try {
                        Log.d("RUNNER", "cover " + cursor?.getString(coverColumn))
                    } catch (exc: Exception) {
                        exc.printStackTrace()
                    }
                    val albumId = cursor.getLong(idColumn)
                    val artistStr = cursor.getString(artistColumn) ?: ""
                    val albumStr = cursor.getString(albumColumn) ?: ""
                    val covers = mutableListOf<String>(getCoverUrl(resolver, albumId))

                    return Album(artistStr, albumStr, covers, "", albumId)
                }
                return null
            } catch (exc: Exception) {
                exc.printStackTrace()
                return null
            } finally {
                cursor?.close()
            }
        }

        /**
         * Matches the exact artist name through a bound argument and returns null when the query
         * gives no cursor. The query sits outside the try, so its exceptions reach the caller; in
         * runForFiles they only skip that row.
         */
        fun getArtist(resolver: ContentResolver, artist: String): Artist? {
            val cursor: Cursor = resolver.query(
                MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST),
                MediaStore.Audio.Artists.ARTIST + "=?",
                arrayOf(artist),
                null
            ) ?: return null
            try {
                // Only the first matching row is read; an empty result falls through to null.
                if (cursor.moveToFirst()) {
                    return Artist(
                        cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Artists._ID)),
                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST))
                    )
                }
            } catch (exc: Exception) {
                exc.printStackTrace()
            } finally {
                cursor.close()
            }
            return null
        }
    }
}
