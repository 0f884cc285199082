/*
 * Configures ASubVkFragment for the recommendations section. It returns the recommend_audio title,
 * ViewModelGetTop.From.RECOMMEND as the source and Broker.Tracks.RECOMMENDATION as the tracks.
 * TITLE is publicly readable but privately settable.
 */
package ru.braralio.fragments.mymusic

import ru.braralio.R
import ru.braralio.model.viewmodel.ViewModelGetTop
import ru.braralio.model.wrapper.WrapperTitle
import ru.braralio.provider.data.Broker

class RecommendMusicFragment : ASubVkFragment() {

    companion object{
        var TITLE = R.string.recommend
            private set
        private var TITLE_ELEM = R.string.recommend_audio
    }

    override fun getTitleElem(): Int {
        return TITLE_ELEM
    }

    override fun getFrom(): ViewModelGetTop.From {
        return ViewModelGetTop.From.RECOMMEND
    }

    /**
     * The title string is resolved through the fragment's resources, so this call is valid only
     * while the fragment is attached to a context.
     */
    override fun getTitleViewModel(): WrapperTitle {
        return WrapperTitle(resources.getString(TITLE_ELEM))
    }

    override fun getTracks(): Broker.Tracks {
        return Broker.Tracks.RECOMMENDATION
    }
}
