/*
 * Wraps a saved playlist as a track-style list item and shows it with the album grid layout
 * item_album_two.
 */
package ru.braralio.model.wrapper

import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewBinder

import ru.braralio.R
import ru.braralio.provider.playlist.Playlist

class WrapperModelPlaylist(val playlist: Playlist) : WrapperTrack {

    companion object {

        /**
         * Because this layout is shared with album grid items, the binder passed in decides which
         * views show playlist data.
         */
        fun registerBinder(binder: ViewBinder.Binder<WrapperModelPlaylist>): ViewBinder<WrapperModelPlaylist> {
            return ViewBinder(
                R.layout.item_album_two,
                WrapperModelPlaylist::class.java,
                binder
            )
        }

    }
}
