/*
 * Holds one shared, in-memory copy of app state: track and album lists per Tracks source, search
 * phrases, a back-button stack of Points, ids marked for adding or deleting, and the selected
 * album, playlist and artist. Callers reach it through instance, store lists after loading and
 * read them back later.
 */
package ru.braralio.provider.data

import android.util.Log
import ru.braralio.provider.playlist.Playlist
import ru.braralio.provider.runner.DeviceProvider
import ru.quasatec.vkontakte.api.IAlbum
import ru.quasatec.vkontakte.api.IAudioTrack
import java.util.concurrent.ConcurrentHashMap

/**
 * помещаем сюда инстансы и тп.
 */
class Broker private constructor(){

    private val mapOfPhraseOfSearch = mutableMapOf<Tracks, String>()

    fun getPhrase(tracks: Tracks): String?= mapOfPhraseOfSearch[tracks]

    /**
     * Removes any old phrase first, so a null phrase leaves no entry and getPhrase then returns
     * null.
     */
    fun setPhrase(tracks: Tracks, phrase: String?){
        if(mapOfPhraseOfSearch[tracks] != null){
            mapOfPhraseOfSearch.remove(tracks)
        }
        phrase?.let {
            mapOfPhraseOfSearch[tracks] = it
        }
    }

    /**
     * Back-button stack whose last element is the newest screen.
     */
    private val pointsForPreviousButton = ArrayList<Point>()

    /**
     * A Point already present is moved to the end, not duplicated; for example, [LOGIN, PLAYER]
     * plus LOGIN becomes [PLAYER, LOGIN].
     */
    fun putPoint(point: Point){
        pointsForPreviousButton.find {
            it == point
        }?.let {
            pointsForPreviousButton.remove(it)
        }
        pointsForPreviousButton.add(point)
    }

    fun deleteLastPoint(){
        try {
            val lastPoint = pointsForPreviousButton.last()
            pointsForPreviousButton.remove(lastPoint)
        }catch (e: NoSuchElementException){
        }
    }

    fun deletePoint(point: Point?){
        try {
            pointsForPreviousButton.remove(point)
        }catch (e: NoSuchElementException){
        }
    }

    fun getPoint(): Point?{
        return try {
            pointsForPreviousButton.last()
        }catch (e: NoSuchElementException){
            null
        }
    }

    /**
     * Returns and removes the newest Point, or null when empty; because putPoint keeps entries
     * unique, remove drops exactly that last element.
     */
    fun popPoint(): Point?{
        return try {
            val lastPoint = pointsForPreviousButton.last()
            pointsForPreviousButton.remove(lastPoint)
            lastPoint
        }catch (e: NoSuchElementException){
            null
        }
    }

    private var editMap = mutableMapOf<Edit, MutableList<Long>>()

    /**
     * Appends id to ADD, but if any DELETE id exists, the first occurrence of id is removed again,
     * so ADD only grows while DELETE is empty; editDelete mirrors this with the lists swapped.
     */
    fun editAdd(id: Long){
        val list = edit(Edit.ADD)
        list.add(id)
        val deleteList = edit(Edit.DELETE)
        if(deleteList.isNotEmpty()){
            list.remove(id)
        }
        editMap[Edit.ADD] = list
    }

    /**
     * Returns the stored list, which callers mutate in place, or a new empty list that is only
     * kept if the caller stores it.
     */
    private fun edit(edit: Edit): MutableList<Long>{
        return editMap[edit] ?: mutableListOf()
    }

    fun editDelete(id: Long){
        val list = edit(Edit.DELETE)
        list.add(id)
        val addList = edit(Edit.ADD)
        if(addList.isNotEmpty()){
            list.remove(id)
        }
        editMap[Edit.DELETE] = list
    }

    /**
     * Returns the key of the first list, in map order, that contains id, or null; Long.MIN_VALUE
     * marks not found.
     */
    fun getEdit(id: Long): Edit?{
        var value: Long? = Long.MIN_VALUE
        editMap.entries.forEach {
            val edit = editMap[it.key]
            edit?.forEach { editedId ->
                if(editedId == id) value = id
            }
            if(value != Long.MIN_VALUE){
                return it.key
            }
        }
        return null
    }

    private var albumListsByTracks = mutableMapOf<Tracks, List<IAlbum>>()

    fun setMyAlbumList(tracks: Tracks, list: List<IAlbum>){
        albumListsByTracks[tracks] = list
    }

    fun getAlbums(tracks: Tracks): List<IAlbum>?{
        return albumListsByTracks[tracks]
    }

    enum class Tracks{FROM_NET, TOP, NEW, RECOMMENDATION, ALBUM, DEVICE_MUSIC, SEARCH_MY_MUSIC_VK, SEARCH_ALL_MUSIC_VK, SEARCH_DEVICE_MUSIC, PLAYLIST}

    private val mapOfTracks = ConcurrentHashMap<Tracks, MutableList<IAudioTrack>>()

    /**
     * Stores a fresh copy, so later changes to the caller's list do not reach the broker.
     */
    fun setList(from: Tracks, list: List<IAudioTrack>){
        Log.d("Broker", "fun setList : ${list.size} && ${from.name}")
        val trackList = mapOfTracks[from]
        val tracks = mutableListOf<IAudioTrack>()
        tracks.addAll(list)
        if(trackList != null && trackList.isNotEmpty()){
            mapOfTracks.remove(from)
        }
        mapOfTracks[from] = tracks
    }

    /**
     * Returns the stored list itself, so caller edits change broker state.
     */
    fun getTracks(from: Tracks): MutableList<IAudioTrack>?{
        val tracks = mapOfTracks[from]
        Log.d("Broker", "fun getTracks : ${tracks?.size} && ${from.name}")
        return tracks
    }

    var albumOfCachedTracks: IAlbum? = null

    var album: IAlbum? = null

    var playlist: Playlist? = null
    var artist: DeviceProvider.DArtist? = null

    companion object {
        private var broker: Broker? = null

        /**
         * Created on first access and reused afterwards.
         */
        val instance: Broker get() {
            if(broker == null) broker = Broker()
            return broker!!
        }
    }

    /**
     * Clears all collections and both albums; playlist and artist are kept.
     */
    fun refresh(){
     mapOfTracks.clear()
        albumListsByTracks.clear()
        mapOfPhraseOfSearch.clear()
        pointsForPreviousButton.clear()
        editMap.clear()
        albumOfCachedTracks = null
        album = null
    }



    enum class Point {LOGIN, WELCOME, PLAYER, PLAYLIST_PLAYER, MY_MUSIC_VK, TOP_VK, NEW_VK, RECOMMEND_VK, SEARCH_VK, PLAYLIST_VK, SETTINGS, ARTIST_DEVICE, SEARCH_ON_DEVICE, DEVICE_SUB_TRACKS, DEVICE_SUB_ALBUMS, DEVICE_SUB_ARTIST, PLAYLIST_DEVICE, ABOUT, SETS, SET_PLAYLIST, EDIT}

    enum class Edit{DELETE, ADD}
}
