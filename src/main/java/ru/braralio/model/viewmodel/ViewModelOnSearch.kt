/*
 * Runs one query against each given search source in array order and posts the query with a map of
 * results as success; an empty array yields an empty map, and any thrown exception posts error =
 * 1.
 */
package ru.braralio.model.viewmodel

import ru.braralio.model.IFSearch
import ru.braralio.model.Result
import ru.braralio.model.ViewModel
import ru.braralio.model.success.SuccessSearchState
import ru.braralio.provider.data.Broker
import ru.quasatec.vkontakte.api.IAudioTrack

class ViewModelOnSearch : ViewModel<SuccessSearchState, Int, Int>() {
    suspend fun search(request: String, ifSearch: Array<IFSearch>) {
        try {
            postData(Result(loading = 1))
            val map = mutableMapOf<Broker.Tracks, List<IAudioTrack>>()
            for (source in ifSearch) {
                // Sources with an equal tracks key overwrite each other, so the last such source
                // in the array wins.
                map[source.tracks] = source.getList(request)
            }
            postData(Result(success = SuccessSearchState(map, request)))
        } catch (e: Exception) {
            postData(Result(error = 1))
        }
    }
}
