package ru.braralio.fragments.page

import android.view.View
import ru.braralio.provider.data.Broker

/**
 * The button next to the search field: with results shown (close icon) it clears them and the
 * field; otherwise (search icon) it searches the text in the field at once.
 */
class ArrowBackClickListener(private val fragment: FragmentSearchPage) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (fragment.wasFind) {
            fragment.wasFind = false
            fragment.lastRequest = ""
            Broker.instance.setList(Broker.Tracks.SEARCH_MY_MUSIC_VK, listOf())
            Broker.instance.setList(Broker.Tracks.SEARCH_ALL_MUSIC_VK, listOf())
            fragment.updateSearchPane()
        } else {
            val text = fragment.editTextSearch?.text?.toString() ?: ""
            if (text.isNotEmpty()) SearchConsumer(fragment).accept(text)
        }
    }
}
