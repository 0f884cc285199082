/*
 * Wraps a device artist record as a list item and ties it to item_artist through a binder that the
 * caller passes in.
 */
package ru.braralio.model.wrapper

import com.github.vivchar.rendererrecyclerviewadapter.ViewModel
import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewBinder

import ru.braralio.R
import ru.braralio.provider.runner.DeviceProvider

class WrapperModelArtist(val artist: DeviceProvider.DArtist) : ViewModel {

    companion object {

        fun registerBinder(binder: ViewBinder.Binder<WrapperModelArtist>): ViewBinder<WrapperModelArtist> {
            return ViewBinder(
                R.layout.item_artist,
                WrapperModelArtist::class.java,
                binder
            )
        }

    }
}
