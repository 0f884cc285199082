/*
 * Binds a track row's check button: the button is made visible and drawn checked or unchecked from
 * the callback's current state. A tap toggles the track through the callback and redraws the icon
 * from the state it reads back.
 */
package ru.braralio.model.binder.action

import android.view.View
import android.widget.ImageButton

import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewFinder

import ru.braralio.R
import ru.braralio.adapter.data.ICallbackNotifyRecycler
import ru.braralio.model.binder.IActionOnTrack
import ru.quasatec.vkontakte.api.IAudioTrack

class ActionOnCheck(
    private val iCallBackNotifyRecycler: ICallbackNotifyRecycler
) : IActionOnTrack {

    override fun bind(finder: ViewFinder, track: IAudioTrack) {

        val checkBox = finder.find<ImageButton>(R.id.button2)
        checkBox.visibility = View.VISIBLE
        if (iCallBackNotifyRecycler.checkIsTrack(track)) checkBox.setImageResource(R.drawable.ic_checkbox_enabled)
        else checkBox.setImageResource(R.drawable.ic_checkbox_deselected)

        // The icon is re-read from checkIsTrack after setOnCheckTrack rather than flipped locally,
        // so it matches whatever state the callback now holds.
        checkBox.setOnClickListener {
            iCallBackNotifyRecycler.setOnCheckTrack(track)
            if (iCallBackNotifyRecycler.checkIsTrack(track)) checkBox.setImageResource(R.drawable.ic_checkbox_enabled)
            else checkBox.setImageResource(R.drawable.ic_checkbox_deselected)
        }

    }
}
