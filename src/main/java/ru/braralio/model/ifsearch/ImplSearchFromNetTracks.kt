/*
 * Runs a remote search by passing the request unchanged to the track operations and copying the
 * result into a mutable list.
 */
package ru.braralio.model.ifsearch

import ru.braralio.model.IFSearch
import ru.braralio.provider.data.Broker
import ru.quasatec.vkontakte.api.IAudioTrack
import ru.quasatec.vkontakte.api.ITrackOperations
import ru.quasatec.vkontakte.http.HttpClientException
import ru.quasatec.vkontakte.http.VkontakteAuthorizationException

class ImplSearchFromNetTracks(private val iTrackOperations: ITrackOperations) : IFSearch {
    override val tracks = Broker.Tracks.SEARCH_ALL_MUSIC_VK

    /**
     * HTTP and authorization failures are not caught here and reach the caller.
     */
    @Throws(HttpClientException::class, VkontakteAuthorizationException::class)
    override suspend fun getList(request: String): MutableList<IAudioTrack> {
        return iTrackOperations.search(request).toMutableList()
    }

}
