/*
 * Gives ASubVkFragment its settings for the new-audio section. These are the title resource,
 * ViewModelGetTop.From.NEW as the source and Broker.Tracks.NEW as the track set. TITLE can be read
 * outside but set only here.
 */
package ru.braralio.fragments.mymusic

import ru.braralio.R
import ru.braralio.model.viewmodel.ViewModelGetTop
import ru.braralio.model.wrapper.WrapperTitle
import ru.braralio.provider.data.Broker

class NewMusicFragment : ASubVkFragment() {

    companion object{
        var TITLE = R.string.news
            private set
        private var TITLE_ELEM = R.string.new_audio
    }

    override fun getTitleElem(): Int {
        return TITLE_ELEM
    }

    override fun getFrom(): ViewModelGetTop.From {
        return ViewModelGetTop.From.NEW
    }

    /**
     * This reads resources, so it needs the fragment attached; otherwise Fragment.getResources
     * throws.
     */
    override fun getTitleViewModel(): WrapperTitle {
        return WrapperTitle(resources.getString(TITLE_ELEM))
    }

    override fun getTracks(): Broker.Tracks {
        return Broker.Tracks.NEW
    }
}
