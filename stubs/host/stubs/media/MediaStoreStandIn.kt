package stubs.media

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.UriMatcher
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.database.sqlite.SQLiteQueryBuilder
import android.net.Uri
import android.os.ParcelFileDescriptor
import org.robolectric.Robolectric
import java.io.File
import java.io.FileNotFoundException

/**
 * Stand-in for the device's media store, which Robolectric lacks: a plain ContentProvider for the
 * authority "media" over an in-memory SQLite database. It answers the URIs the app uses:
 * audio media (+ /id, opened as its file), albums, artists, playlists (+ /id) with their members, album art
 * (+ /id, opened as a file) and image thumbnails (a query finds none, as for album art on a device). As on a
 * device, albums and artists come from the names in the audio rows (album_id and artist_id follow the name; a
 * name not seen before keeps the album_id it comes with), a member insert without a numeric play_order goes last, and deleting audio or a
 * playlist drops its members.
 * The host registers it: MediaStoreStandIn.register().
 */
class MediaStoreStandIn : ContentProvider() {

    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = object : SQLiteOpenHelper(context, null, null, 1) {
            override fun onCreate(db: SQLiteDatabase) = SCHEMA.forEach { db.execSQL(it) }
            override fun onUpgrade(db: SQLiteDatabase, old: Int, new: Int) = Unit
        }.writableDatabase
        return true
    }

    /** As on a device, the media is read only with the storage permission. */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
        if (context!!.checkCallingOrSelfPermission(READ_EXTERNAL_STORAGE) != PERMISSION_GRANTED)
            throw SecurityException("Permission Denial: reading $uri requires $READ_EXTERNAL_STORAGE")
        else SQLiteQueryBuilder().apply {
            tables = table(uri)
            where(uri)?.let { appendWhere(it) }
        }.query(db, projection, selection, args, null, null, sort)

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val row = ContentValues(values ?: ContentValues())
        when (MATCHER.match(uri)) {
            AUDIO -> keys(row)
            MEMBERS -> {
                row.put("playlist_id", uri.pathSegments[3].toLong())
                if (row.getAsInteger("play_order") == null)
                    row.put("play_order", long("SELECT IFNULL(MAX(play_order), 0) + 1 FROM members WHERE playlist_id = ?", uri.pathSegments[3]))
            }
            ART -> {
                db.insertWithOnConflict("albumart", null, row, SQLiteDatabase.CONFLICT_REPLACE)
                return ContentUris.withAppendedId(uri, row.getAsLong("album_id"))
            }
        }
        val id = db.insert(base(uri), null, row)
        return if (id < 0) null else ContentUris.withAppendedId(uri, id)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?): Int {
        val row = ContentValues(values ?: return 0)
        if (MATCHER.match(uri) == AUDIO || MATCHER.match(uri) == AUDIO_ID) keys(row)
        return db.update(base(uri), row, and(where(uri), selection), args)
    }

    override fun delete(uri: Uri, selection: String?, args: Array<String>?): Int {
        val count = db.delete(base(uri), and(where(uri), selection), args)
        db.execSQL("DELETE FROM members WHERE audio_id NOT IN (SELECT _id FROM audio) OR playlist_id NOT IN (SELECT _id FROM playlists)")
        return count
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val path = when (MATCHER.match(uri)) {
            ART_ID -> string("SELECT _data FROM albumart WHERE album_id = ?", uri.lastPathSegment!!)
            AUDIO_ID -> string("SELECT _data FROM audio WHERE _id = ?", uri.lastPathSegment!!)
            else -> null
        }
        val file = path?.let { File(it) }?.takeIf { it.exists() } ?: throw FileNotFoundException(uri.toString())
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    }

    override fun getType(uri: Uri): String? = null

    /** album_id and artist_id follow the album and artist names. */
    private fun keys(row: ContentValues) {
        row.getAsString("album")?.let { row.put("album_id", key("album_keys", "album", it, row.getAsLong("album_id"))) }
        row.getAsString("artist")?.let { row.put("artist_id", key("artist_keys", "artist", it, null)) }
    }

    /** The id of [name]; a new name takes [wanted] when that id is free. */
    private fun key(table: String, column: String, name: String, wanted: Long?): Long {
        for (id in listOf(wanted, null)) db.execSQL("INSERT OR IGNORE INTO $table (_id, $column) VALUES (?, ?)", arrayOf(id, name))
        return long("SELECT _id FROM $table WHERE $column = ?", name)
    }

    private fun long(sql: String, arg: String) = DatabaseUtils.longForQuery(db, sql, arrayOf(arg))

    private fun string(sql: String, arg: String): String? =
        db.rawQuery(sql, arrayOf(arg)).use { if (it.moveToFirst()) it.getString(0) else null }

    private fun and(a: String?, b: String?) = listOfNotNull(a, b?.takeIf { it.isNotBlank() }).joinToString(" AND ") { "($it)" }.ifEmpty { null }

    private fun table(uri: Uri) = when (MATCHER.match(uri)) {
        ALBUMS -> "albums"
        THUMBS -> "thumbnails"
        ARTISTS -> "artists"
        MEMBERS -> "playlist_members"
        else -> base(uri)
    }

    /** The table written to. */
    private fun base(uri: Uri) = when (MATCHER.match(uri)) {
        AUDIO, AUDIO_ID -> "audio"
        PLAYLISTS, PLAYLIST_ID -> "playlists"
        MEMBERS -> "members"
        ART, ART_ID -> "albumart"
        ALBUMS, ARTISTS -> throw UnsupportedOperationException("read-only: $uri")
        else -> throw IllegalArgumentException("Unknown URI $uri")
    }

    private fun where(uri: Uri) = when (MATCHER.match(uri)) {
        AUDIO_ID, PLAYLIST_ID -> "_id = ${uri.lastPathSegment!!.toLong()}"
        MEMBERS -> "playlist_id = ${uri.pathSegments[3].toLong()}"
        ART_ID -> "album_id = ${uri.lastPathSegment!!.toLong()}"
        else -> null
    }

    companion object {
        private const val AUDIO = 1
        private const val AUDIO_ID = 2
        private const val ALBUMS = 3
        private const val ARTISTS = 4
        private const val PLAYLISTS = 5
        private const val PLAYLIST_ID = 6
        private const val MEMBERS = 7
        private const val ART = 8
        private const val ART_ID = 9
        private const val THUMBS = 10

        private val MATCHER = UriMatcher(UriMatcher.NO_MATCH).apply {
            addURI("media", "*/audio/media", AUDIO)
            addURI("media", "*/audio/media/#", AUDIO_ID)
            addURI("media", "*/audio/albums", ALBUMS)
            addURI("media", "*/audio/artists", ARTISTS)
            addURI("media", "*/audio/playlists", PLAYLISTS)
            addURI("media", "*/audio/playlists/#", PLAYLIST_ID)
            addURI("media", "*/audio/playlists/#/members", MEMBERS)
            addURI("media", "*/audio/albumart", ART)
            addURI("media", "*/audio/albumart/#", ART_ID)
            addURI("media", "*/images/thumbnails", THUMBS)
        }

        private val SCHEMA = listOf(
            "CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT, artist TEXT," +
                " album TEXT, album_id INTEGER, artist_id INTEGER, duration INTEGER, year INTEGER, mime_type TEXT," +
                " _size INTEGER, is_music INTEGER, is_ringtone INTEGER, is_notification INTEGER, is_alarm INTEGER)",
            "CREATE TABLE album_keys (_id INTEGER PRIMARY KEY, album TEXT UNIQUE)",
            "CREATE TABLE artist_keys (_id INTEGER PRIMARY KEY, artist TEXT UNIQUE)",
            "CREATE TABLE albumart (album_id INTEGER PRIMARY KEY, _data TEXT)",
            "CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY, _data TEXT, image_id INTEGER, kind INTEGER)",
            "CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT, _data TEXT, date_added INTEGER)",
            "CREATE TABLE members (_id INTEGER PRIMARY KEY, playlist_id INTEGER, audio_id INTEGER, play_order INTEGER)",
            "CREATE VIEW albums AS SELECT album_id AS _id, album_id, album, artist, artist_id, COUNT(*) AS numsongs," +
                " (SELECT _data FROM albumart WHERE albumart.album_id = audio.album_id) AS album_art" +
                " FROM audio WHERE album IS NOT NULL GROUP BY album_id",
            "CREATE VIEW artists AS SELECT artist_id AS _id, artist, COUNT(*) AS number_of_tracks" +
                " FROM audio WHERE artist IS NOT NULL GROUP BY artist_id",
            "CREATE VIEW playlist_members AS SELECT m._id AS _id, m.playlist_id AS playlist_id, m.audio_id AS audio_id," +
                " m.play_order AS play_order, a.title AS title, a.artist AS artist, a.album AS album," +
                " a.album_id AS album_id, a.duration AS duration, a._data AS _data FROM members m JOIN audio a ON a._id = m.audio_id"
        )

        /** Registers the stand-in for "media" in the running Robolectric application. */
        fun register(): MediaStoreStandIn = Robolectric.setupContentProvider(MediaStoreStandIn::class.java, "media")
    }
}
