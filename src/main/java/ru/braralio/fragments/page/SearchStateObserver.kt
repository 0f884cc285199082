package ru.braralio.fragments.page

import android.view.View
import androidx.lifecycle.Observer
import ru.braralio.model.Result
import ru.braralio.model.success.SuccessSearchState
import ru.braralio.provider.data.Broker

/**
 * Shows the search states: the spinner while loading; on success the two groups (kept in Broker
 * with the phrase, so the page can restore them); on error a frame whose retry repeats the request.
 */
class SearchStateObserver(private val fragment: FragmentSearchPage) : Observer<Result<SuccessSearchState, Int, Int>> {
    override fun onChanged(result: Result<SuccessSearchState, Int, Int>?) {
        if (result == null) return
        if (result.loading != null) fragment.loading?.visibility = View.VISIBLE
        result.success?.let { state ->
            fragment.loading?.visibility = View.INVISIBLE
            // An answer to an older request is dropped; the latest one follows.
            if (state.request != fragment.lastRequest) return
            val myTracks = state.tracks[Broker.Tracks.SEARCH_MY_MUSIC_VK] ?: listOf()
            val allTracks = state.tracks[Broker.Tracks.SEARCH_ALL_MUSIC_VK] ?: listOf()
            Broker.instance.setList(Broker.Tracks.SEARCH_MY_MUSIC_VK, myTracks)
            Broker.instance.setList(Broker.Tracks.SEARCH_ALL_MUSIC_VK, allTracks)
            Broker.instance.setPhrase(Broker.Tracks.SEARCH_ALL_MUSIC_VK, state.request)
            fragment.wasFind = true
            fragment.updateUI(myTracks, allTracks)
            fragment.updateSearchPane()
        }
        if (result.error != null) {
            fragment.loading?.visibility = View.INVISIBLE
            fragment.onErrorWithRetry { SearchConsumer(fragment).accept(fragment.lastRequest) }
        }
    }
}
