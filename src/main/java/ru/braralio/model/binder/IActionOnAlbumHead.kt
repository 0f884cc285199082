/*
 * Hook called with the album header model, its finder and the adapter's payload list.
 */
package ru.braralio.model.binder

import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewFinder

import ru.braralio.model.wrapper.WrapperModelAlbum

interface IActionOnAlbumHead {
    /**
     * Album header hook.
     */
    fun bind(model: WrapperModelAlbum, finder: ViewFinder, payloads: List<Any>)
}
