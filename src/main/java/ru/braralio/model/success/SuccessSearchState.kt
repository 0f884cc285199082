/*
 * Holds track lists keyed by Broker.Tracks, alongside the request string, as an ISuccess result.
 */
package ru.braralio.model.success

import ru.braralio.model.ISuccess
import ru.braralio.provider.data.Broker
import ru.quasatec.vkontakte.api.IAudioTrack

data class SuccessSearchState(
    val tracks: Map<Broker.Tracks, List<IAudioTrack>>,
    val request: String
) : ISuccess
