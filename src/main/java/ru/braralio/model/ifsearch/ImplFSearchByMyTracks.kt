/*
 * Filters the network track list already held by Broker against a search request, keeping the
 * list's original order.
 */
package ru.braralio.model.ifsearch

import java.util.Locale
import ru.braralio.model.IFSearch
import ru.braralio.provider.data.Broker
import ru.quasatec.vkontakte.api.IAudioTrack

class ImplFSearchByMyTracks() : IFSearch {
    override val tracks = Broker.Tracks.SEARCH_MY_MUSIC_VK

    override suspend fun getList(request: String): MutableList<IAudioTrack> {
        val tr = Broker.instance.getTracks(Broker.Tracks.FROM_NET)
        // A null or empty list yields a new empty list rather than null.
        if (tr.isNullOrEmpty()) return mutableListOf()

        // Uses the same case-insensitive match as the device search, accepting either word order
        // of title and artist.
        return tr.filter {
            (it.title + " " + it.artist).lowercase(Locale.getDefault()).indexOf(
                request.lowercase(Locale.getDefault())
            ) != -1 || (it.artist + " " +
                        it.title).lowercase(Locale.getDefault()).indexOf(
                    request.lowercase(Locale.getDefault())
                ) != -1
        }.toMutableList()
    }
}
