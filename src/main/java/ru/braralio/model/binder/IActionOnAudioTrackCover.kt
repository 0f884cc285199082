/*
 * BinderAudioTrackCover calls this for each cover cell, after loading the image.
 */
package ru.braralio.model.binder

import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewFinder

import ru.braralio.model.wrapper.WrapperAudioTrackCover

interface IActionOnAudioTrackCover {
    fun bind(model: WrapperAudioTrackCover, finder: ViewFinder)
}
