/*
 * Keeps download bookkeeping in memory: percent progress per track and album id, failed ids,
 * queues of finished and removed track entities that a reader drains, and Cortez pairs linking an
 * added id to a deleted one. Writers use the set and add methods, readers query by id, and the
 * delete methods drop entries. Only the two entity queues are guarded by synchronized(this).
 */
package ru.braralio.provider.data

import ru.braralio.provider.bd.AudioTrackEntity

class TemporaryStorage {

    /**
     * A missing key means the track is not loading.
     */
    val loadingPercentByTrackId = mutableMapOf<Long, Int>()

    private val errorListAudioTrack = mutableListOf<Long>()

    private val loadingPercentByAlbumId = mutableMapOf<Long, Int>()

    private val errorListAlbum = mutableListOf<Long>()

    private val downloadedListTracks = mutableListOf<AudioTrackEntity>()

    private val deletedListTracks = mutableListOf<AudioTrackEntity>()

    private val cortezList = mutableListOf<Cortez>()

    fun getLoadingTrackById(id: Long): Int?{
        return loadingPercentByTrackId[id]
    }

    /**
     * Returns id itself when it is recorded as failed, otherwise null, acting as a presence test.
     */
    fun getErrorTrackById(id: Long): Long?{
        return errorListAudioTrack.find { id == it}
    }

    fun getLoadingAlbumById(id: Long): Int?{
        return loadingPercentByAlbumId[id]
    }

    fun getErrorAlbumById(id: Long): Long?{
        return errorListAlbum.find { id == it }
    }

    fun setLoadingAudioTrack(id: Long, persent: Int){
        loadingPercentByTrackId[id] = persent
    }

    fun isAdded(id: Long): Boolean{
        cortezList.find {
            it.add == id
        }?.let {
            return true
        }
        return false
    }

    fun deleteAdded(id: Long){
        cortezList.find {
            it.add == id
        }?.let {
            cortezList.remove(it)
        }
    }

    /**
     * A pair with the same add id is replaced, so each add id has at most one Cortez.
     */
    fun addCortez(add: Long, delete: Long){
        cortezList.find {
            it.add == add
        }?.let {
            cortezList.remove(it)
        }
        cortezList.add(Cortez(add, delete))
    }

    fun getCortezByAddId(id: Long): Cortez?{
        cortezList.find{
            it.add == id
        }?.let {
            return it
        }
        return null
    }

    fun deleteLoadingAudioTrack(id: Long){
        loadingPercentByTrackId.keys.find {
            it == id
        }?.let {
            loadingPercentByTrackId.remove(it)
        }
    }

    fun addDownloadedTrack(track: AudioTrackEntity){
        synchronized(this){
            downloadedListTracks.add(track)
        }
    }

    /**
     * Takes a snapshot and empties the queue under one lock, so each entity is returned once;
     * after three adds, the first call returns three and the next returns an empty list.
     */
    fun getDownloaddedTracks(): List<AudioTrackEntity>{
        synchronized(this){
            val list = downloadedListTracks.toMutableList()
            downloadedListTracks.removeAll(downloadedListTracks)
            return list
        }
    }

    fun addDeletedTrack(track: AudioTrackEntity){
        synchronized(this){
            deletedListTracks.add(track)
        }
    }

    fun getDeletedTracks(): List<AudioTrackEntity>{
        synchronized(this){
            val list = deletedListTracks.toMutableList()
            deletedListTracks.removeAll(deletedListTracks)
            return list
        }
    }

    fun setLoadingAlbum(id: Long, persent: Int){
        loadingPercentByAlbumId[id] = persent
    }

    fun deleteLoadingAlbum(id: Long){
        loadingPercentByAlbumId.keys.find {
            it == id
        }?.let {
            loadingPercentByAlbumId.remove(it)
        }
    }

    /**
     * Appends without a duplicate check, and deleteErrorAudioTrack removes one occurrence per
     * call.
     */
    fun setErrorAudioTrack(id: Long){
        errorListAudioTrack.add(id)
    }

    fun deleteErrorAudioTrack(id: Long){
        errorListAudioTrack.find {
            it == id
        }?.let {
            errorListAudioTrack.remove(it)
        }
    }

    fun setErrorAlbum(id: Long){
        errorListAlbum.add(id)
    }

    fun deleteErrorAlbum(id: Long){
        errorListAlbum.find {
            it == id
        }?.let {
            errorListAlbum.remove(it)
        }
    }

    data class Cortez(val add: Long, val delete: Long)

}
