/*
 * Reads audio tracks from the device store and publishes them through postData as a loading,
 * success or error Result. With an album given, success carries that album's tracks twice and an
 * empty album list. Without one, it carries every track sorted by title, the unsorted full list
 * and all stored albums. Any exception posts error = 1.
 */
package ru.braralio.model.viewmodel

import ru.braralio.model.Result
import ru.braralio.model.ViewModel
import ru.braralio.model.success.SuccessGetTracksFromRunner
import ru.braralio.provider.bd.AppDatabase
import ru.braralio.provider.runner.DeviceProvider
import ru.braralio.provider.runner.Runner
import ru.quasatec.vkontakte.api.IAlbum
import ru.quasatec.vkontakte.api.IAudioTrack

class ViewModelGetTrackFromDevice(private val bd: AppDatabase, private val runner: Runner) :
    ViewModel<SuccessGetTracksFromRunner, Int, Int>() {

    suspend fun run(iAlbum: IAlbum? = null) {
        try {
            postData(Result(loading = 1))
            val provider = DeviceProvider
            val storedTracks = iAlbum?.let { provider.getEntity().getByAlbum(it) } ?: provider.getEntity().getTracks()
            // If the device has nothing stored for this album (or at all, without one), the runner
            // is refreshed before the tracks are read again below.
            if (storedTracks.isNullOrEmpty()) {
                runner.refresh()
            }
            val albums: List<IAlbum>
            val allTracks: List<IAudioTrack>?
            val tracks = if (iAlbum != null) {
                // Tracks are read again here instead of reusing storedTracks, so the result
                // reflects the store after any refresh above.
                val albumTracks = provider.getEntity().getByAlbum(iAlbum)
                albums = mutableListOf()
                allTracks = albumTracks
                albumTracks
            } else {
                val t = provider.getEntity().getTracks()
                allTracks = t
                albums = provider.getEntity().getAlbums()
                // Sorting builds a new list, so allTracks keeps the store's order: titles B, A
                // give tracks A, B and allTracks B, A.
                t.sortedBy { it.title }.toMutableList()
            }

            postData(Result(success = SuccessGetTracksFromRunner(tracks, allTracks, albums)))
        } catch (e: Exception) {
            e.printStackTrace()
            postData(Result(error = 1))
        }
    }
}
