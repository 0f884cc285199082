/*
 * Hook given a ViewFinder and an IAlbum to fill or wire views for one album.
 */
package ru.braralio.model.binder

import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewFinder

import ru.quasatec.vkontakte.api.IAlbum

interface IActionOnAlbum {
    /**
     * Per-album binding hook.
     */
    fun bind(finder: ViewFinder, album: IAlbum)
}
