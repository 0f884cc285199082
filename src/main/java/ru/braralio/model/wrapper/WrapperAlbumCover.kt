/*
 * Wraps an album so it can appear as a list item, and ties it to the item_head_cover layout
 * through a binder that the caller supplies.
 */
package ru.braralio.model.wrapper

import com.github.vivchar.rendererrecyclerviewadapter.ViewModel
import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewBinder

import ru.braralio.R
import ru.quasatec.vkontakte.api.IAlbum

class WrapperAlbumCover(val album: IAlbum) : ViewModel {

    companion object {
        /**
         * Only the binder passed in fills the views; this method adds no binding of its own.
         */
        fun registerBinder(viewBinder: ViewBinder.Binder<WrapperAlbumCover>): ViewBinder<WrapperAlbumCover> {
            return ViewBinder(
                R.layout.item_head_cover,
                WrapperAlbumCover::class.java,
                viewBinder
            )
        }
    }
}
