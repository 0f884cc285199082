/*
 * Deletes tracks in batches: callers mark tracks and may unmark them by id, and run then tries to
 * erase each marked track and clears the marks. A track with a saved database row loses that row,
 * its src file, its media store row and its cover file, and is recorded in temporary storage. A
 * track without one loses its media store row and its contentUrl file. Both cases drop the
 * device-provider song model. One shared instance lives in the companion object.
 */
package ru.braralio.provider

import android.content.Context
import android.provider.MediaStore
import android.util.Log

import java.io.File

import ru.braralio.provider.bd.AppDatabase
import ru.braralio.provider.data.Broker
import ru.braralio.provider.data.TemporaryStorage
import ru.braralio.provider.runner.DeviceProvider
import ru.quasatec.vkontakte.api.IAudioTrack

class AnnihilatorAgent private constructor(
    private val bd: AppDatabase,
    private val temporaryStorage: TemporaryStorage,
    private val context: Context
) : IAgent {

    companion object {
        private var instance: AnnihilatorAgent? = null
        fun getInstance(
            bd: AppDatabase,
            temporaryStorage: TemporaryStorage,
            context: Context
        ): AnnihilatorAgent
        {
            // Later calls return the first instance and ignore the arguments they pass.
            if (instance == null) {
                instance = AnnihilatorAgent(bd, temporaryStorage, context)
            }
            return instance!!
        }
    }

    private val listTrackOnDelete: MutableList<IAudioTrack> = mutableListOf()

    // on delete track( mark track for destroy in future )
    fun markOfTrackForDelete(track: IAudioTrack) {
        listTrackOnDelete.add(track)
    }

    // unmark for future destroy....
    fun deleteMarkForTrackDelete(id: Long) {
        // Only the first track with a matching id is unmarked, so duplicate marks of the same id
        // stay.
        listTrackOnDelete
            .firstOrNull { it.id == id }
            ?.let { listTrackOnDelete.remove(it) }
    }

    fun isTrackMarkOnDelete(id: Long) =
        listTrackOnDelete.any { it.id == id }

    override suspend fun run() {
        // If a step throws, the rest of that track's steps are skipped without notice and the loop
        // goes on with the next track.
        listTrackOnDelete.forEach { itemTrack ->
            try {
                // The saved row of this very track, by its id, whatever its title.
                bd.audioTrackDao().getById(itemTrack.id)?.let { audio ->
                    bd.audioTrackDao().delete(audio)
                    deleteFile(audio.src)
                    deleteTrackFromCursor(audio.id)
                    temporaryStorage.addDeletedTrack(audio)
                    DeviceProvider.entity.deleteSongModel(itemTrack)
                    try {
                        deleteFile(audio.coverUrl)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Skips the fallback steps below so a saved track is not handled twice.
                    return@forEach
                }
                // Tracks not found by id lose only their media row and contentUrl file.
                DeviceProvider.entity.deleteSongModel(itemTrack)
                // trash track
                deleteTrackFromCursor(itemTrack.id)
                deleteFile(itemTrack.contentUrl)
            } catch (e: Exception) {
            }
        }
        Broker.instance.albumOfCachedTracks = null // an album page's cached tracks may hold a deleted one
        listTrackOnDelete.clear()
    }

    fun deleteFile(src: String): Boolean =
        File(src).run {
            // Returns whether the file still exists after delete, so true means the deletion
            // failed.
            delete()
            exists()
        }

    private fun deleteTrackFromCursor(id: Long): Boolean {
        try {
            Log.d(
                "ANNIHILATOR",
                "row pos ${context.contentResolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id=$id", null)}"
            )
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }
}
