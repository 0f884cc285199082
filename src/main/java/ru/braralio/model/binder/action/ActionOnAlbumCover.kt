/*
 * Shows the add-cover button on an album cover row and, on click, passes the row's album to the
 * INewCoverAlbum callback given to the constructor.
 */
package ru.braralio.model.binder.action

import android.view.View
import android.widget.ImageButton
import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewFinder
import ru.braralio.R
import ru.braralio.model.binder.BinderAlbumCover
import ru.braralio.model.binder.IActionOnAlbumCover
import ru.braralio.model.wrapper.WrapperAlbumCover

class ActionOnAlbumCover(private val iNewCover : BinderAlbumCover.INewCoverAlbum): IActionOnAlbumCover {
    // определим изображение кнопки
    private val BUTTON_ON_COVER = R.drawable.ic_add_cover

    override fun bind(model: WrapperAlbumCover, finder: ViewFinder){

        val button = finder.find(R.id.button_on_cover) as ImageButton

        // Visibility and image are set on every bind, not taken from the layout.
        button.visibility = View.VISIBLE // отобразим кнопку
        button.setImageResource(BUTTON_ON_COVER)
        // зарегистрируем Listener для выбора изображения
        button.setOnClickListener {
            // Each bind replaces the listener, so a click reports the album of the latest bind.
            iNewCover.newCover(model.album)
        }

    }
}
