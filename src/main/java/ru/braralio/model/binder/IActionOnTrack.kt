/*
 * BinderAudioTrack calls this last in bindView, after the text, cover and overlay.
 */
package ru.braralio.model.binder

import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewFinder

import ru.quasatec.vkontakte.api.IAudioTrack

interface IActionOnTrack {
    fun bind(finder: ViewFinder, track: IAudioTrack)
}
