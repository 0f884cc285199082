/*
 * Manages device playlists in the Android MediaStore through a ContentResolver and keeps an
 * in-memory cache of Playlist objects built from it. Reads go through getPlayLists, which returns
 * the cache when it has entries and otherwise rebuilds it by querying every playlist, its member
 * tracks and each track's album cover. Create, delete, add-track and delete-track calls first
 * write to MediaStore, then update the cache or the given Playlist once the resolver call returns.
 * Failures are caught and printed, and callers see them as false or an empty list rather than as
 * exceptions. One shared instance is reached through getInstance.
 */
package ru.braralio.provider.playlist

import android.content.ContentResolver
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import ru.braralio.mediaplayer.AudioTrack
import ru.braralio.provider.runner.Runner
import ru.quasatec.vkontakte.api.IAudioTrack

/**
 * Private constructor, so instances come only from the companion.
 */
class PlaylistOper private constructor() {

    /**
     * Replaced wholesale by getPlayListsAboveRefresh and patched by addIntoList and
     * deleteFromList; an empty cache makes getPlayLists query MediaStore again.
     */
    private var currentListPlayLists = mutableListOf<Playlist>()

    companion object {
        // Created eagerly when the companion initializes, so getInstance normally returns this
        // object.
        private var playlistOper: PlaylistOper? = PlaylistOper()
        fun getInstance(): PlaylistOper {
            if (playlistOper == null) {
                playlistOper = PlaylistOper()
            }
            return playlistOper!!
        }
    }


    /**
     * Returns false without writing when a playlist with this name already exists. Otherwise it
     * inserts a row, queries every row with that name and appends each one, with its tracks and
     * covers, to the cache. The result is whether the insert returned a Uri. If the insert itself
     * throws, the whole cache is rebuilt from MediaStore and false is returned.
     */
    suspend fun createPlayList(resolver: ContentResolver, name: String): Boolean {
        if (isExistPlaylist(resolver, name)) {
            return false
        }
        try {
            val extUri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI
            val values = ContentValues()
            values.put(MediaStore.Audio.Playlists.NAME, name)
            val uri: Uri? = resolver.insert(extUri, values)
            var cursor: Cursor? = null
            // Query failures are caught here and never reach the outer handler, so the insert
            // result alone still decides the return value.
            try {
                cursor = resolver.query(
                    MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                    arrayOf(
                        MediaStore.Audio.Playlists._ID,
                        MediaStore.Audio.Playlists.NAME
                    ),
                    MediaStore.Audio.Playlists.NAME + "=?",
                    arrayOf(name),
                    null
                )
                // When moveToFirst is false no row matched the name, and nothing is added to the
                // cache.
                if (cursor != null && cursor.moveToFirst()) {
                    val idCol = cursor.getColumnIndex(MediaStore.Audio.Playlists._ID)
                    val nameCol = cursor.getColumnIndex(MediaStore.Audio.Playlists.NAME)
                    do {
                        val playlistId = cursor.getLong(idCol)
                        val playlistName = cursor.getString(nameCol)
                        val tracks = getTrackList(resolver, playlistId)
                        val covers = getCovers(tracks)
                        this.addIntoList(Playlist(playlistId, playlistName, covers, tracks))

                    } while (cursor.moveToNext())

                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                cursor?.close()
            }
            return uri != null
        } catch (e: Exception){
            e.printStackTrace()
            getPlayListsAboveRefresh(resolver)
        }
        return false
    }

    /**
     * Deletes by _ID only when that id is still present in MediaStore, then drops it from the
     * cache. It returns true whenever the delete call does not throw, and false if the id is
     * absent or the delete throws.
     */
    suspend fun deletePlayList(resolver: ContentResolver, playlist: Playlist): Boolean {
        if (isExistPlaylist(resolver, playlist)) {
            try {
                resolver.delete(
                    MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                    MediaStore.Audio.Playlists._ID + "=" + playlist.id,
                    null
                )
                deleteFromList(playlist.id)
                return true
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return false
    }

    /**
     * Two overloads: this one matches on _ID, the next on NAME with a bound argument. Both return
     * true only when the query yields at least one row; a null cursor or an exception gives false,
     * and the cursor is closed in every path.
     */
    private fun isExistPlaylist(contentResolver: ContentResolver, playlist: Playlist): Boolean {
        var cursor: Cursor? = null
        try {
            cursor = contentResolver.query(
                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, arrayOf(
                    MediaStore.Audio.Playlists._ID
                ), MediaStore.Audio.Playlists._ID + "=" + playlist.id, null, null
            )
            return cursor?.moveToFirst() ?: return false
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        return false
    }

    private fun isExistPlaylist(contentResolver: ContentResolver, name: String): Boolean {
        var cursor: Cursor? = null
        try {
            cursor = contentResolver.query(
                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, arrayOf(
                    MediaStore.Audio.Playlists._ID
                ), MediaStore.Audio.Playlists.NAME + "=?", arrayOf(name), null
            )
            return cursor?.moveToFirst() ?: return false
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        return false
    }

    suspend fun addTrackInPlaylist(
        resolver: ContentResolver, iAudioTrack: IAudioTrack, playlist: Playlist
    ): Boolean {
        try {
            // The duplicate check looks at the in-memory songs by id, not at MediaStore; a match
            // returns false without writing.
            val isExistTrack = null != playlist.songs.find { it.id == iAudioTrack.id }
            if (isExistTrack) return false
            val playlistUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlist.id)
            val valuesTarget = ContentValues()
            valuesTarget.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, iAudioTrack.id)
            valuesTarget.put(MediaStore.Audio.Playlists.Members.PLAYLIST_ID, playlist.id)
            // Places the track after the current songs, so a playlist holding 3 songs gets
            // PLAY_ORDER 4.
            valuesTarget.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, playlist.songs.size + 1)
            val uri = resolver.insert(playlistUri, valuesTarget)
            // The Playlist object is changed only when the insert returned a Uri, keeping it in
            // step with MediaStore.
            if (null != uri){
                playlist.addSong(iAudioTrack)
            }
            return null != uri
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Deletes every member row of this playlist with the track's AUDIO_ID, then removes the track
     * from the Playlist. The delete count is ignored, so the result is true whenever the call does
     * not throw, even if no row matched.
     */
    suspend fun deleteTrackFromPlayList(
        resolver: ContentResolver, iAudioTrack: IAudioTrack, playlist: Playlist
    ): Boolean {
        try {
            val playlistUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlist.id)
            resolver.delete(playlistUri, MediaStore.Audio.Playlists.Members.AUDIO_ID + "=" + iAudioTrack.id, null)
            playlist.deleteSong(iAudioTrack)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

   /**
    * Rebuilds the cache from scratch: one query lists all playlists, then each playlist gets a
    * member query and cover lookups. If a step throws partway through, the playlists read so far
    * still replace the cache; a null or empty cursor leaves the cache empty.
    */
   internal suspend fun getPlayListsAboveRefresh(resolver: ContentResolver): List<Playlist> {
        val list: MutableList<Playlist> = mutableListOf()
        var cursor: Cursor? = null
        try {
            cursor = resolver.query(
                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                arrayOf(
                    MediaStore.Audio.Playlists._ID,
                    MediaStore.Audio.Playlists.NAME
                ),
                null,
                null,
                null
            )
            if (cursor != null && cursor.moveToFirst()) {
                val idCol = cursor.getColumnIndex(MediaStore.Audio.Playlists._ID)
                val nameCol = cursor.getColumnIndex(MediaStore.Audio.Playlists.NAME)
                do {
                    val playlistId = cursor.getLong(idCol)
                    val playlistName = cursor.getString(nameCol)
                    val tracks = getTrackList(resolver, playlistId)
                    val covers = getCovers(tracks)
                    list.add(Playlist(playlistId, playlistName, covers, tracks))
                } while (cursor.moveToNext())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        currentListPlayLists = list
        return currentListPlayLists
    }

    /**
     * Flattens each track's coverUrls in track order and keeps duplicates, the same layout that
     * Playlist.addSong and deleteSong maintain.
     */
    private fun getCovers(songs: List<IAudioTrack>): MutableList<String> {
        val list: MutableList<String> = mutableListOf()
        for (song in songs) {
            list.addAll(song.coverUrls)
        }
        return list
    }


    /**
     * Reads a playlist's members in PLAY_ORDER and turns each row into an AudioTrack whose id is
     * the member's AUDIO_ID and whose url is the DATA column. An exception stops the reading and
     * returns the tracks gathered so far.
     */
    private fun getTrackList(resolver: ContentResolver, playlistId: Long): MutableList<IAudioTrack> {
        val list: MutableList<IAudioTrack> = mutableListOf()
        var cursor: Cursor? = null
        try {
            cursor = resolver.query(
                MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                arrayOf(
                    MediaStore.Audio.Playlists.Members._ID,
                    MediaStore.Audio.Playlists.Members.AUDIO_ID,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.DATA
                ),
                null,
                null,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER
            )
            // A fresh cursor sits before the first row, so this first moveToNext lands on row one,
            // just as moveToFirst would.
            if (null != cursor && cursor.moveToNext()) {
                val idMembersCol = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID)
                val titleCol = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)
                val artistCol = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)
                val albumIdCol = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)
                val durCol = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)
                val dataCol = cursor.getColumnIndex(MediaStore.Audio.Media.DATA)
                do{
                    val title = cursor.getString(titleCol)
                    val artist = cursor.getString(artistCol)
                    val albumId = cursor.getLong(albumIdCol)
                    val duration = cursor.getInt(durCol)
                    val cover = getCover(resolver, albumId)
                    val url = cursor.getString(dataCol)
                    val id = cursor.getLong(idMembersCol)
                    // An empty string from getCover becomes an empty cover list, not a list that
                    // holds an empty string.
                    val covers = if (cover.isNotEmpty()) mutableListOf(cover) else mutableListOf()
                    list.add(AudioTrack(id, artist, title, url, covers, duration, albumId))

                } while (cursor.moveToNext())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        return list
    }

    /**
     * Takes the first cover url of the album returned by Runner.getAlbum; a null album, an empty
     * url list or an exception all give an empty string.
     */
    private fun getCover(resolver: ContentResolver, albumID: Long): String {
        try {
            val album = Runner.getAlbum(resolver, albumID)
            val covers = album?.coverUrls
            return if (covers.isNullOrEmpty()) "" else covers[0]
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Removes the first cached playlist with this id; an unknown id leaves the cache unchanged.
     */
    fun deleteFromList(id: Long){
        currentListPlayLists.find { it.id == id }?.let {
            currentListPlayLists.remove(it)
        }
    }
    /**
     * Appends without checking whether an entry with the same id is already cached.
     */
    fun addIntoList(playlist: Playlist){
        currentListPlayLists.add(playlist)
    }
    /**
     * An empty cache, including one that is empty because MediaStore has no playlists, triggers a
     * full query on every call.
     */
    suspend fun getPlayLists(resolver: ContentResolver): List<Playlist> {
        if (currentListPlayLists.isNotEmpty()) {
            return currentListPlayLists
        }
        return getPlayListsAboveRefresh(resolver)
    }

}
