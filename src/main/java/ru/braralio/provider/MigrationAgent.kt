/*
 * Moves the audio tracks stored in the app database (bd) into the device MediaStore and then
 * clears those database rows. The first getInstance call builds the object, and its init block
 * launches one IO coroutine that runs migrationFromSeven and then run, which calls
 * migrationFromSix and then deleteExcessFiles. Tracks are matched to MediaStore rows by a title of
 * the form "artist - title". Matching rows are deleted, reinserted or rewritten. Album art is set
 * by copying the track's cover file into albumthumbs on external storage and inserting an albumart
 * row that points at the copy. Nearly every step catches and logs its own exceptions, so one
 * failing track does not stop the rest.
 */
package ru.braralio.provider

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.braralio.provider.bd.AppDatabase
import ru.braralio.provider.bd.AudioTrackEntity

/**
 * The constructor is private, so instances come only from getInstance. The object reads track and
 * album rows through bd and reaches MediaStore through the context's content resolver.
 */
class MigrationAgent private constructor(private val bd: AppDatabase, private val context: Context): IAgent {
    private val TAG = this::class.java.name

    /**
     * The rename pass runs before the cleanup pass, because deleteExcessFiles removes every
     * database row it reads. In the other order, migrationFromSix would have no tracks left to
     * match.
     */
    override suspend fun run() {
        migrationFromSix()
        deleteExcessFiles()
    }

    /**
     * Walks every MediaStore audio row and splits its title on " - ". When that gives at least two
     * parts, it finds the database track whose title equals the second part and passes it to
     * updateTrack. Example: a row titled "A - B" matches a track titled "B", and "A - B - C" also
     * matches "B".
     */
    private fun migrationFromSix() {
        val context = context.applicationContext
        val resolver = context.contentResolver
        var cursor: Cursor? = null
        val projection: Array<String> = arrayOf(
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.AudioColumns.TITLE,
            MediaStore.Audio.AudioColumns.ALBUM,
            MediaStore.Audio.AudioColumns.DURATION,
            MediaStore.Audio.AudioColumns.ARTIST
        )

        // The track list is read once, before the query, so every cursor row is compared against
        // the same list. This read sits outside the try, so if it throws, the exception leaves the
        // method.
        val all = bd.audioTrackDao().getAll()

        try {
            cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, null)
            cursor?.apply {
                // An empty result ends the method here, and the finally block still closes the
                // cursor.
                if (!moveToFirst()) return
                do {
                    // Rows with a null title are skipped instead of failing at the split.
                    val title = getString(getColumnIndex(MediaStore.Audio.Media.TITLE)) ?: continue
                    val parts = title.split(" - ")
                    if (parts.size >= 2) {
                        // Only the first track with an equal title is used, so two tracks that
                        // share a title both map to the first one.
                        val track = all.firstOrNull { it.title == parts[1] } ?: continue
                        updateTrack(resolver, track)
                    }
                } while (moveToNext())
            }
        } catch (e: Exception) {

        } finally {
            cursor?.close()
        }


    }

    /**
     * Rewrites every MediaStore audio row titled exactly "artist - title" so that its title,
     * artist, album, duration and music flag come from the entity, then sets album art for it.
     * Example: artist "A" and title "B" select rows titled "A - B" and change their title to "B".
     */
    private fun updateTrack(resolver: ContentResolver, audioTrackEntity: AudioTrackEntity) {
        val selection = "title=?"
        val selectionArgs = arrayOf("${audioTrackEntity.artist} - ${audioTrackEntity.title}")

        // The album name is resolved once and used for both the update and the cover lookup, so
        // both refer to the same album.
        val albumTitle = getAlbum(audioTrackEntity)
        val values = ContentValues()
            .apply {
                put(MediaStore.Audio.AudioColumns._ID, audioTrackEntity.id)
                put(MediaStore.Audio.AudioColumns.TITLE, audioTrackEntity.title)
                put(MediaStore.Audio.AudioColumns.ARTIST, audioTrackEntity.artist)
                put(MediaStore.Audio.AudioColumns.ALBUM, albumTitle)
                put(MediaStore.Audio.AudioColumns.DURATION, audioTrackEntity.duration)
                put(MediaStore.Audio.AudioColumns.IS_MUSIC, true)
            }

        try {

            resolver.update(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                values,
                selection,
                selectionArgs
            )

            // Runs only if the update did not throw, and it reads coverUrl as a local file path.
            updateCoverTrack(resolver, File(audioTrackEntity.coverUrl), albumTitle)

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Returns the album's title when the album row exists and has one, otherwise the track title,
     * which can itself be null. A null result makes updateCoverTrack skip the art step.
     */
    private fun getAlbum(audioTrackEntity: AudioTrackEntity): String? {
        val album = bd.albumDao().getById(audioTrackEntity.albumId)
        return if (album == null || album.title == null)
            audioTrackEntity.title
        else
            album.title
    }

    /**
     * Looks up the first MediaStore album with this name and sets art only when its ALBUM_ART
     * value reads as null, so art that is already set is left in place.
     */
    private fun updateCoverTrack(resolver: ContentResolver, albumCover: File, albumTitle: String?) {
        if (albumTitle == null) {
            return
        }
        var cursor: Cursor? = null
        val projection = arrayOf(
            MediaStore.Audio.Albums._ID,
            MediaStore.Audio.AlbumColumns.ALBUM_ART
        )
        val selection = "album=?"
        val selectionArgs = arrayOf(albumTitle)
        try {

            cursor = resolver.query(
                MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                null
            )

            cursor?.apply {
                if (!moveToFirst()) {
                    return
                }
                var artUri: String? = null
                // A failed column read leaves artUri null, which is handled the same as missing
                // art and leads to setAlbumArt.
                try {
                    artUri =
                        getString(getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM_ART))
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                if (artUri == null) {
                    setAlbumArt(
                        resolver,
                        getLong(getColumnIndex(MediaStore.Audio.Albums._ID)),
                        albumCover
                    )
                }

            }

        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }

    }

    /**
     * Replaces the art for one album id. It deletes the existing albumart row and copies the cover
     * file into albumthumbs under a name taken from the current time in milliseconds. It then
     * inserts an albumart row pointing at the copy and deletes the source file.
     */
    private fun setAlbumArt(resolver: ContentResolver, idAlbum: Long, file: File) {
        val sArtworkUri = Uri.parse("content://media/external/audio/albumart")
        val albumArtUri = ContentUris.withAppendedId(sArtworkUri, idAlbum)
        // The logged count is zero when the album had no art row yet.
        Log.d("DELETED", resolver.delete(albumArtUri, null, null).toString())
        val storage = Environment.getExternalStorageDirectory()
        // Example: a time of 5000 ms gives the path "<external storage>/albumthumbs/5000", so two
        // calls within the same millisecond produce the same path.
        val filename = Calendar.getInstance().timeInMillis
        val pathName = storage.path + "/albumthumbs/"
        val path = StringBuilder()
            .append(pathName)
            .append(filename.toString())
            .toString()
        val folder = File(pathName)
        // If the folder still cannot be created, the FileOutputStream below throws out of this
        // method.
        if (!folder.exists()) {
            folder.mkdirs()
        }
        val outputFile = File(path)
        val out = FileOutputStream(outputFile)
        outputFile.createNewFile()
        val input = FileInputStream(file)
        try {
            // A failed copy is only logged; the albumart row is still inserted with this path.
            input.copyTo(out)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            input.close()
            out.close()
        }
        val values = ContentValues()
        values.put("album_id", idAlbum)
        values.put("_data", path)
        val insertUrl = resolver.insert(
            sArtworkUri,
            values
        )
        Log.d("MIGRATION", insertUrl.toString())
        // The art row points at the copy, so the old cover file is the one removed.
        val fileKept = deleteFile(file)
        Log.d("MIGRATION", "delete file $fileKept")
    }

    /**
     * Returns true when the file still exists after the delete attempt. A result of false means
     * the file is gone or never existed.
     */
    fun deleteFile(file: File) : Boolean {
        file.delete()
        return file.exists()
    }

    /**
     * Sends every track in the database to deleteTrack. A failure to read the list is logged and
     * ends the pass, while failures for single tracks are caught inside deleteTrack.
     */
    private fun deleteExcessFiles() {
        try {
            bd.audioTrackDao().getAll().forEach { track ->
                deleteTrack(track)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Handles the track's files only when its audio file exists and is under 100 bytes. Example: a
     * 0-byte file is deleted, its MediaStore row titled "artist - title" is removed by id, and its
     * cover is deleted. A 5000-byte file keeps its file, its row and its cover.
     */
    private fun deleteTrack(audioTrackEntity: AudioTrackEntity) {
        try {
            // The database row is deleted first and for every track, so it is gone even when the
            // file checks below throw.
            bd.audioTrackDao().delete(audioTrackEntity)
            val track = File(audioTrackEntity.src)
            val cover = File(audioTrackEntity.coverUrl)
            if (track.exists() && track.length() < 100) {
                deleteFile(track)
                var cursor: Cursor? = null
                val projection = arrayOf(MediaStore.Audio.Media._ID)
                val selection = "title=?"
                val selectionArgs = arrayOf("${audioTrackEntity.artist} - ${audioTrackEntity.title}")
                try {
                    cursor = context.applicationContext.contentResolver.query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        selection,
                        selectionArgs,
                        null
                    )
                    // Only the first matching row is deleted, by its _ID.
                    if (cursor?.moveToFirst() == true) {
                        val idTrack =
                            cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID))
                        context.applicationContext.contentResolver.delete(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        StringBuilder()
                            .append(MediaStore.Audio.Media._ID)
                            .append("=")
                            .append(idTrack)
                            .toString(),
                        null
                    )

                        Log.d("MIGRATION", "delete file from cursor by 0 length")

                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    cursor?.close()
                }

                Log.d("MIGRATION", "delete track 0 kb success")
                if (cover.exists()) {
                    deleteFile(cover)
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("MIGRATION", "fail of delete track 0kb")
        }
    }

    /**
     * For each database track, this removes a matching MediaStore row, inserts a fresh row built
     * from the entity, sets album art from the cover file, and then deletes the database row.
     */
    private fun migrationFromSeven() {
        // If the track list cannot be read, nothing is migrated and the method returns.
        val tracks = try {
            bd.audioTrackDao().getAll()
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }

        try {
            for (item in tracks) {
                try {

                    // Before the new row is inserted, this deletes the lowest-id MediaStore row
                    // that already carries this track's title.
                    checkIntoCursor(item)

                    val file = File(item.src)

                    val values = ContentValues().apply {
                        put(MediaStore.Audio.AudioColumns._ID, item.id)
                        put(MediaStore.Audio.AudioColumns.TITLE, item.title)
                        put(MediaStore.Audio.AudioColumns.ARTIST, item.artist)
                        put(MediaStore.Audio.AudioColumns.ALBUM_ID, item.albumId)
                        // The display name is the same "artist - title" string that
                        // checkIntoCursor and deleteTrack search for as a title.
                        put(MediaStore.Audio.AudioColumns.DISPLAY_NAME,"${item.artist} - ${item.title}")
                        put(MediaStore.Audio.AudioColumns.DURATION,item.duration.toString())
                        put(MediaStore.Audio.AudioColumns.ALBUM, albumTitle(item))
                        put(MediaStore.Audio.AudioColumns.IS_RINGTONE,false)
                        put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION,false)
                        put(MediaStore.Audio.AudioColumns.IS_ALARM,false)
                        put(MediaStore.Audio.AudioColumns.IS_MUSIC,true)
                        put(MediaStore.Audio.AudioColumns.MIME_TYPE, "audio/mp3")
                        put(MediaStore.Audio.AudioColumns.DATA, file.absolutePath.toString())
                        // File.length returns 0 for a missing file, so such a track is inserted
                        // with size 0.
                        put(MediaStore.Audio.AudioColumns.SIZE, file.length())
                    }

                    val uri = context.contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values)


                    // A null uri means the insert returned no row, yet the track still goes on to
                    // the cover step and the row deletion.
                    if (uri == null) {
                        Log.d("MIGRATION", "fail migration track")
                    } else {
                        Log.d("MIGRATION", "success migration track")
                    }

                    album(item)

                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // This has its own try, so the database row is deleted even when the MediaStore
                // steps above threw.
                try {
                    bd.audioTrackDao().delete(item)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Chooses the album name the same way albumTitle does and hands it to downloadCover only when
     * coverUrl is non-empty. A null name returns without changing anything.
     */
    private fun album(audioTrackEntity: AudioTrackEntity) {
        try {
            val album = bd.albumDao().getById(audioTrackEntity.albumId)
            val url = audioTrackEntity.coverUrl
            if (album != null) {
                if (!url.isNullOrEmpty()) {
                    downloadCover(url, album.title ?: return)
                }
            } else {
                if (!url.isNullOrEmpty()) {
                    downloadCover(url, audioTrackEntity.title ?: return)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }
    
    /**
     * Gives the album name for the inserted row: the album's title (or "") when the album exists,
     * otherwise the track title (or ""). The result is "" whenever coverUrl is null or empty.
     * Example: an album titled "X" with an empty coverUrl yields "", not "X".
     */
    private fun albumTitle(audioTrackEntity: AudioTrackEntity): String {
        try {
            val album = bd.albumDao().getById(audioTrackEntity.albumId)
            val url = audioTrackEntity.coverUrl
            if (album != null) {
                if (!url.isNullOrEmpty()) {
                    return  album.title ?: ""
                }
            } else {
                if (!url.isNullOrEmpty()) {
                    return audioTrackEntity.title ?: ""
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ""
    }
    /**
     * Finds the first MediaStore album named album, sets its art from the file at url through
     * setAlbumCover, and returns the new art path. It returns null when no album matches or when
     * any step throws.
     */
    private fun downloadCover(url: String, album: String): String? {
        try {
            val resolver = context.applicationContext.contentResolver
            val cursor = resolver.query(
                MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                arrayOf(
                    MediaStore.Audio.Albums._ID,
                    MediaStore.Audio.Albums.ALBUM_ART
                ),
                "album=?",
                arrayOf(album),
                null
            )


            if (cursor != null && cursor.moveToFirst()) {
                // The finally closes the cursor before returning, so the close after this block
                // runs only when the cursor was null or had no rows.
                return try {
                    val coverPath =
                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART))
                    val idAlbum =
                        cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Albums._ID))
                    Log.d("DOWNLOAD", coverPath ?: "no album art yet")
                    setAlbumCover(resolver, idAlbum, url)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                } finally {
                    cursor.close()
                }
            }
            cursor?.close()


        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

        return null
    }

    /**
     * Performs the same art replacement as setAlbumArt but keeps the source file and returns the
     * path of the copy. An exception from opening either stream leaves this method and is logged
     * by downloadCover, which then returns null.
     */
    fun setAlbumCover(resolver: ContentResolver, album: Long, url: String): String {
        val sArtworkUri = Uri.parse("content://media/external/audio/albumart")
        val albumArtUri =
            ContentUris.withAppendedId(sArtworkUri, album)
        val deleted = resolver.delete(albumArtUri, null, null)
        Log.d("DELETED", deleted.toString())

        val storage = Environment.getExternalStorageDirectory()
        val filename = Calendar.getInstance().timeInMillis
        val pathName = storage.path + "/albumthumbs/"
        val path = StringBuilder()
            .append(pathName)
            .append(filename.toString())
            .toString()


        val folder = File(pathName)
        if (!folder.exists()) {
            folder.mkdirs()
        }

        val outputFile = File(path)
        // The source is opened first, so a missing one leaves no empty copy and no open stream.
        val inputFile = File(url)
        val input = FileInputStream(inputFile)

        val out = FileOutputStream(outputFile)
        outputFile.createNewFile()
        try {
            input.copyTo(out)

        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            input.close()
            out.close()
        }


        val value = ContentValues().apply {
            // ALBUM_ID and DATA are the constant names for the album_id and _data columns that
            // setAlbumArt writes directly.
            put(MediaStore.Audio.AlbumColumns.ALBUM_ID, album)
            put(MediaStore.MediaColumns.DATA, path)
        }
        val insertedURL = resolver.insert(sArtworkUri, value)
        Log.d("VMD", insertedURL.toString())
        return path

    }

    /**
     * Deletes the MediaStore audio row with the lowest _ID whose title is either "artist - title"
     * or the bare title, and leaves other matches in place. Example: if rows "A - B" (id 7) and
     * "B" (id 3) exist, only id 3 is removed.
     */
    private fun checkIntoCursor(audioTrackEntity: AudioTrackEntity) {
        var cursor: Cursor? = null
        try {
            cursor = context.contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                arrayOf(
                    MediaStore.Audio.AudioColumns._ID,
                    MediaStore.Audio.AudioColumns.TITLE,
                    MediaStore.Audio.AudioColumns.ARTIST
                ),
                "title = ? or title = ?",
                arrayOf("${audioTrackEntity.artist} - ${audioTrackEntity.title}", "${audioTrackEntity.title}"),
                MediaStore.Audio.AudioColumns._ID
            )
            if (cursor != null && cursor.moveToFirst()) {

                    context.contentResolver.delete(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        StringBuilder()
                            .append(MediaStore.Audio.AudioColumns._ID)
                            .append("=")
                            .append(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID)))
                            .toString(),
                        null
                    )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }



    }

    /**
     * Holds one lazily created instance. Later calls return that instance and ignore their
     * arguments, so the migration coroutine starts only once.
     */
    companion object {
        private var instance: MigrationAgent? = null
        fun getInstance(bd: AppDatabase, context: Context) : MigrationAgent {
            if (instance == null) {
                instance = MigrationAgent(bd, context)
            }
            return instance ?: throw NullPointerException()
        }
    }

    /**
     * The work begins as soon as the object is built, in a coroutine whose scope is not kept, so
     * the caller does not wait for it. Because migrationFromSeven deletes each row it handles, run
     * sees only rows whose deletion failed.
     */
    init {
        CoroutineScope(Dispatchers.IO).launch {
            migrationFromSeven()
            run()
        }
    }
}
