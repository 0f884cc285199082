/*
 * Wraps an audio track as a list item that uses the head-cover layout, and the caller supplies the
 * binding.
 */
package ru.braralio.model.wrapper

import com.github.vivchar.rendererrecyclerviewadapter.ViewModel
import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewBinder

import ru.braralio.R
import ru.quasatec.vkontakte.api.IAudioTrack

class WrapperAudioTrackCover(val audioTrack: IAudioTrack) : ViewModel {

    companion object {
        /**
         * WrapperAlbumCover also uses item_head_cover, so the two head items differ only in their
         * model class and binder.
         */
        fun registerBinder(
            viewBinder: ViewBinder.Binder<WrapperAudioTrackCover>
        ): ViewBinder<WrapperAudioTrackCover> {
            return ViewBinder(
                R.layout.item_head_cover,
                WrapperAudioTrackCover::class.java,
                viewBinder
            )
        }
    }
}
