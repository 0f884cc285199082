/*
 * Reads the playlists through PlaylistOper using the given ContentResolver. It posts loading
 * first, then either the list as a success or error = true.
 */
package ru.braralio.model.viewmodel

import android.content.ContentResolver
import ru.braralio.model.Result
import ru.braralio.model.ViewModel
import ru.braralio.model.success.SuccessGetPlaylist
import ru.braralio.provider.playlist.PlaylistOper

class ViewModelGetFromCursor(
        private val playlistOper: PlaylistOper
) : ViewModel<SuccessGetPlaylist, Boolean, Boolean>() {

    /**
     * Exceptions are not thrown to the caller. They become an error = true result after the
     * loading one.
     */
    suspend fun getFromCursor(contentResolver: ContentResolver) {
        try {
            postData(Result<SuccessGetPlaylist, Boolean, Boolean>(loading = true))

            val list = playlistOper.getPlayLists(contentResolver)

            // This line is reached only when getPlayLists returns normally; the list is wrapped in
            // SuccessGetPlaylist as it is.
            postData(Result<SuccessGetPlaylist, Boolean, Boolean>(success = SuccessGetPlaylist(list)))
        } catch (e: Exception) {
            e.printStackTrace()
            postData(Result<SuccessGetPlaylist, Boolean, Boolean>(error = true))
        }
    }

}
