/*
 * Makes the artist row's frame clickable so that a tap calls iShowArtistListener.showArtist
 * directly on the main thread.
 */
package ru.braralio.model.binder.action

import android.view.View
import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewFinder
import ru.braralio.R
import ru.braralio.fragments.devicemusic.IShowArtistListener
import ru.braralio.model.binder.IActionOnArtist
import ru.braralio.provider.runner.DeviceProvider.DArtist

class ActionShowArtist(private val iShowArtistListener: IShowArtistListener) : IActionOnArtist {
    private val ARTIST_FRAME = R.id.artist_frame
    override fun bind(finder: ViewFinder, artist: DArtist) {
        // setOnClickListener replaces any earlier listener, so a recycled row always opens the
        // artist from its most recent bind.
        finder.find<View>(ARTIST_FRAME).setOnClickListener{iShowArtistListener.showArtist(artist)}
    }
}
