/*
 * Shows the album header's menu button. Each tap opens a MenuDialogFragmentTrack for the bound
 * album, using the shared action list and callback, through a new transaction of the given
 * FragmentManager.
 */
package ru.braralio.model.binder.action

import android.view.View
import android.widget.ImageButton

import androidx.fragment.app.FragmentManager

import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewFinder

import ru.braralio.R
import ru.braralio.adapter.data.ICallBackSData
import ru.braralio.adapter.data.SData
import ru.braralio.fragments.dialog.MenuDialogFragmentTrack
import ru.braralio.model.binder.IActionOnAlbumHead
import ru.braralio.model.wrapper.WrapperModelAlbum
import ru.quasatec.vkontakte.api.IAlbum

class ActionOnMenuAlbum(
    private val listOfActions: MutableList<SData>,
    private val iCallBackSData : ICallBackSData<IAlbum>,
    private val fragmentManager: FragmentManager
) : IActionOnAlbumHead {

    override fun bind(
        model: WrapperModelAlbum,
        finder: ViewFinder,
        payloads: List<Any>
    ) {

        val button = finder.find<ImageButton>(R.id.menu)
        button.visibility = View.VISIBLE

        button.setOnClickListener {
            // A fresh dialog is built on every tap under the tag "menu", and listOfActions is
            // passed as the same list instance.
            MenuDialogFragmentTrack(model.album, listOfActions, iCallBackSData).show(fragmentManager.beginTransaction(), "menu")
        }

    }
}
