/*
 * Search contract: a suspending lookup that turns a request string into audio tracks and is
 * declared to throw HTTP or authorization exceptions, plus a Broker.Tracks property.
 */
package ru.braralio.model

import ru.braralio.provider.data.Broker
import ru.quasatec.vkontakte.api.IAudioTrack
import ru.quasatec.vkontakte.http.HttpClientException
import ru.quasatec.vkontakte.http.VkontakteAuthorizationException

interface IFSearch {
    @Throws(HttpClientException::class, VkontakteAuthorizationException::class)
    suspend fun getList(request: String): List<IAudioTrack>
    val tracks: Broker.Tracks
}
