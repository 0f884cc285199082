/*
 * Binds the play button of an artist row so that a tap builds a play list for that artist without
 * blocking the main thread. Each tap launches a coroutine on the IO dispatcher that runs
 * playArtist. Any exception it throws is shown as the fail string through iListenerErrorMessage.
 */
package ru.braralio.model.binder.action

import android.content.Context
import android.widget.ImageView
import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewFinder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.braralio.R
import ru.braralio.fragments.IListenerErrorMessage
import ru.braralio.mediaplayer.Player
import ru.braralio.model.binder.IActionOnArtist
import ru.braralio.provider.runner.DeviceProvider.DArtist
import ru.quasatec.vkontakte.api.ITrackOperations

class ActionPlayArtist(private val iTrackOperations: ITrackOperations?, val context: Context, val iListenerErrorMessage: IListenerErrorMessage) : IActionOnArtist {
    val coroutineIO = CoroutineScope(Dispatchers.IO)
    private val PLAY_BUTTON_ID = R.id.artist_play
    override fun bind(finder: ViewFinder, artist: DArtist) {
        finder.find<ImageView>(PLAY_BUTTON_ID).setOnClickListener{
            coroutineIO.launch {
                try {
                    playArtist(artist)
                } catch (e: Exception) {
                    iListenerErrorMessage.showMessageFromCoroutine(context.resources.getString(R.string.fail))
                }
            }
        }
    }

    private suspend fun playArtist(artitst: DArtist) {
        // The album argument is null here, so createPlayList receives only this artist and an
        // empty list.
        Player.playerListOper.createPlayList(iTrackOperations,context, null, ArrayList(), artitst, null)
    }
}
