/*
 * Supplies ASubVkFragment with top-chart settings: the top_audio title resource,
 * ViewModelGetTop.From.TOP as the source and Broker.Tracks.TOP. TITLE has a public getter and a
 * private setter.
 */
package ru.braralio.fragments.mymusic

import ru.braralio.R
import ru.braralio.model.viewmodel.ViewModelGetTop
import ru.braralio.model.wrapper.WrapperTitle
import ru.braralio.provider.data.Broker

class TopMusicFragment : ASubVkFragment() {

    companion object{
        var TITLE = R.string.top
            private set
        private var TITLE_ELEM = R.string.top_audio
    }

    override fun getTitleElem(): Int {
        return TITLE_ELEM
    }

    override fun getFrom(): ViewModelGetTop.From {
        return ViewModelGetTop.From.TOP
    }

    /**
     * Resolving TITLE_ELEM through resources throws unless the fragment is attached, so callers
     * must wait until after onAttach.
     */
    override fun getTitleViewModel(): WrapperTitle {
        return WrapperTitle(resources.getString(TITLE_ELEM))
    }

    override fun getTracks(): Broker.Tracks {
        return Broker.Tracks.TOP
    }
}
