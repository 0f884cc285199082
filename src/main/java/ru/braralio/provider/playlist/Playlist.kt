/*
 * Holds one playlist's id, name, tracks and a flat list of cover urls that mirrors the tracks, so
 * adding or removing a song also adds or removes that song's covers.
 */
package ru.braralio.provider.playlist

import ru.quasatec.vkontakte.api.IAudioTrack

class Playlist(val id:Long,val name:String,val covers:MutableList<String>, val songs:MutableList<IAudioTrack>) {

    fun addSong(iAudioTrack: IAudioTrack){
        covers.addAll(iAudioTrack.coverUrls)
        songs.add(iAudioTrack)
    }
    fun deleteSong(iAudioTrack: IAudioTrack){
        val isContains = songs.find { it.id == iAudioTrack.id } != null
        if (isContains) {
            songs.remove(iAudioTrack)
            // One occurrence of each url goes; other songs' copies of it stay.
            iAudioTrack.coverUrls.forEach { covers.remove(it) }
        }
    }

}
