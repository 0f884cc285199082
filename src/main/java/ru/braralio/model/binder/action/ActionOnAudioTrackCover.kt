/*
 * Shows the add-cover button on an audio track cover row and, on click, passes the row's track to
 * the INewCoverTrack callback given to the constructor, so choosing the image happens outside this
 * class.
 */
package ru.braralio.model.binder.action

import android.view.View
import android.widget.ImageButton
import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewFinder
import ru.braralio.R
import ru.braralio.model.binder.BinderAudioTrackCover
import ru.braralio.model.binder.IActionOnAudioTrackCover
import ru.braralio.model.wrapper.WrapperAudioTrackCover

class ActionOnAudioTrackCover(private val iNewCoverTrack: BinderAudioTrackCover.INewCoverTrack): IActionOnAudioTrackCover {
    // определим изображение кнопки
    private val BUTTON_ON_COVER = R.drawable.ic_add_cover

    override fun bind(model: WrapperAudioTrackCover, finder: ViewFinder){

        val button = finder.find(R.id.button_on_cover) as ImageButton

        // Visibility and image are set on every bind, not taken from the layout.
        button.visibility = View.VISIBLE // отобразим кнопку
        button.setImageResource(BUTTON_ON_COVER)
        // зарегистрируем Listener для выбора изображения
        button.setOnClickListener {
            // Each bind replaces the listener, so a click reports the track of the latest bind.
            iNewCoverTrack.newCover(model.audioTrack)
        }

    }
}
