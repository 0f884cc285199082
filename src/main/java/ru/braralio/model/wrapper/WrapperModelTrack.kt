/*
 * Wraps an audio track as a track-style list item that is bound to item_track by a binder the
 * caller passes in.
 */
package ru.braralio.model.wrapper

import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewBinder

import ru.braralio.R
import ru.quasatec.vkontakte.api.IAudioTrack

/**
 * Equality includes showButtonOne, so the same track with a different flag counts as a different
 * item.
 */
data class WrapperModelTrack(val audioTrack: IAudioTrack, val showButtonOne: Boolean = false) : WrapperTrack {


    companion object {

        fun registerBinder(binder: ViewBinder.Binder<WrapperModelTrack>): ViewBinder<WrapperModelTrack> {
            return ViewBinder(
                R.layout.item_track,
                WrapperModelTrack::class.java,
                binder
            )
        }

    }
}
