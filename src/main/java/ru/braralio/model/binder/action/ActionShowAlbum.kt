/*
 * Makes the album row's frame clickable. A tap hands the bound album straight to
 * iShowAlbumListener.showAlbum on the main thread, with no coroutine or error handling.
 */
package ru.braralio.model.binder.action

import android.view.View
import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewFinder
import ru.braralio.R
import ru.braralio.fragments.IShowAlbumListener
import ru.braralio.model.binder.IActionOnAlbum
import ru.quasatec.vkontakte.api.IAlbum

class ActionShowAlbum(private val iShowAlbumListener: IShowAlbumListener) : IActionOnAlbum {
    private val ALBUM_AREA = R.id.album_frame
    override fun bind(finder: ViewFinder, album: IAlbum) {
        finder.find<View>(ALBUM_AREA).setOnClickListener {
            iShowAlbumListener.showAlbum(album)
         }
    }

}
