package ru.braralio.fragments.page

import io.reactivex.functions.Consumer
import kotlinx.coroutines.launch
import ru.braralio.model.IFSearch
import ru.braralio.model.ifsearch.ImplFSearchByMyTracks
import ru.braralio.model.ifsearch.ImplSearchFromNetTracks

/**
 * Searches the user's own tracks and the whole site for the text. The text becomes the page's
 * lastRequest, so SearchStateObserver shows only the answer to the latest request.
 */
class SearchConsumer(private val fragment: FragmentSearchPage) : Consumer<String> {
    override fun accept(text: String) {
        fragment.lastRequest = text
        val trackOperations = fragment.vkApi?.audioTracks() ?: return
        fragment.coroutine.launch {
            // As on the My music pages' refresh: an error frame left by the last request goes first.
            fragment.deleteError()
            fragment.viewModel?.search(text, arrayOf<IFSearch>(ImplFSearchByMyTracks(), ImplSearchFromNetTracks(trackOperations)))
        }
    }
}
