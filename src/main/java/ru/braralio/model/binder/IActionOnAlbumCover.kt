/*
 * Hook that receives a WrapperAlbumCover model together with its ViewFinder.
 */
package ru.braralio.model.binder

import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewFinder

import ru.braralio.model.wrapper.WrapperAlbumCover

interface IActionOnAlbumCover {
    /**
     * Album cover binding hook.
     */
    fun bind(model: WrapperAlbumCover, finder: ViewFinder)
}
