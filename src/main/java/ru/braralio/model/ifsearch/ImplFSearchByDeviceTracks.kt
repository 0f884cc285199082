/*
 * Searches locally stored tracks with album id 0 for a text request and returns matches wrapped as
 * AudioTrack, sorted by title.
 */
package ru.braralio.model.ifsearch

import java.util.Locale
import ru.braralio.mediaplayer.AudioTrack
import ru.braralio.model.IFSearch
import ru.braralio.provider.bd.AudioTrackDao
import ru.braralio.provider.data.Broker
import ru.quasatec.vkontakte.api.IAudioTrack

class ImplFSearchByDeviceTracks(private val audioTrackDao: AudioTrackDao) : IFSearch {
    override val tracks = Broker.Tracks.SEARCH_DEVICE_MUSIC

    override suspend fun getList(request: String): MutableList<IAudioTrack> {
        // A track matches when the lowercased request occurs in "title artist" or "artist title",
        // so "queen bohemian" finds artist Queen, title Bohemian Rhapsody; an empty request
        // matches every track.
        return audioTrackDao.getByAlbumId(0).toMutableList()
            .filter {
                (it.title + " " +
                        it.artist).lowercase(Locale.getDefault()).indexOf(
                    request.lowercase(Locale.getDefault())
                ) != -1 || (it.artist + " " +
                        it.title).lowercase(Locale.getDefault()).indexOf(
                    request.lowercase(Locale.getDefault())
                ) != -1
            }.toMutableList().map { AudioTrack(it) }.sortedBy { it.title }.toMutableList()
    }
}
