/*
 * Wraps an album for list display and gives three ways to register it, with the regular, grid and
 * playlist-head layouts. Each one pairs the same model class with a binder that the caller passes
 * in.
 */
package ru.braralio.model.wrapper

import com.github.vivchar.rendererrecyclerviewadapter.ViewModel
import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewBinder

import ru.braralio.R
import ru.quasatec.vkontakte.api.IAlbum

/**
 * As a data class, two wrappers are equal when their album references are equal.
 */
data class WrapperModelAlbum(val album: IAlbum) : ViewModel {


    companion object {
        fun registerBinder(binder: ViewBinder.Binder<WrapperModelAlbum>): ViewBinder<WrapperModelAlbum> {
            return ViewBinder(
                R.layout.item_album,
                WrapperModelAlbum::class.java,
                binder
            )
        }

        /**
         * item_album_two is also used by WrapperModelPlaylist for its grid cells.
         */
        fun registerBinderForGrid(binder: ViewBinder.Binder<WrapperModelAlbum>): ViewBinder<WrapperModelAlbum> {
            return ViewBinder(
                R.layout.item_album_two,
                WrapperModelAlbum::class.java,
                binder
            )
        }

        /**
         * This is the playlist header layout, built from the same album model.
         */
        fun registerBinderHeadAlbum(binder: ViewBinder.Binder<WrapperModelAlbum>): ViewBinder<WrapperModelAlbum> {
            return ViewBinder(
                R.layout.item_head_playlist,
                WrapperModelAlbum::class.java,
                binder
            )
        }

    }
}
