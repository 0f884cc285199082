/*
 * Drives the select-all checkbox in an album header. It is drawn checked when the callback's check
 * list has as many entries as data.list. A tap on the surrounding area hands the whole list to
 * setAllTrack, redraws the icon from the new count and then calls notify on the callback.
 */
package ru.braralio.model.binder.action

import android.widget.FrameLayout
import android.widget.ImageView

import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewFinder

import ru.braralio.R
import ru.braralio.adapter.data.Data
import ru.braralio.adapter.data.ICallbackNotifyRecycler
import ru.braralio.model.binder.IActionOnAlbumHead
import ru.braralio.model.wrapper.WrapperModelAlbum

class ActionOnCheckAlbum(
    private val data : Data,
    private val iCallbackNotifyRecycler: ICallbackNotifyRecycler
) : IActionOnAlbumHead {

    override fun bind(
        model: WrapperModelAlbum,
        finder: ViewFinder,
        payloads: List<Any>
    ) {

        val checkBox = finder.find<ImageView>(R.id.download)
        val checkBoxArea = finder.find<FrameLayout>(R.id.download_area)

        // Only sizes are compared, so any check list of equal length counts as all selected; an
        // empty data.list with an empty check list shows checked.
        if (iCallbackNotifyRecycler.getCheckList().size == data.list.size) checkBox.setImageResource(R.drawable.ic_checkbox_enabled)
        else checkBox.setImageResource(R.drawable.ic_checkbox_deselected)

        checkBoxArea.setOnClickListener {

            iCallbackNotifyRecycler.setAllTrack(data.list)
            if (iCallbackNotifyRecycler.getCheckList().size == data.list.size) checkBox.setImageResource(R.drawable.ic_checkbox_enabled)
            else checkBox.setImageResource(R.drawable.ic_checkbox_deselected)

            iCallbackNotifyRecycler.notify()
        }

    }

}
