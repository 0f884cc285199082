/*
 * Binds the play button of an album row so that a tap builds a play list for that album without
 * blocking the main thread. bind sets a click listener on the row's play image. Each tap launches
 * a coroutine on the IO dispatcher that runs playAlbum, and any exception it throws is reported
 * through iListenerErrorMessage as the fail string.
 */
package ru.braralio.model.binder.action

import android.content.Context
import android.widget.ImageView
import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewFinder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.braralio.R
import ru.braralio.fragments.IGetterListener
import ru.braralio.fragments.IListenerErrorMessage
import ru.braralio.mediaplayer.Player
import ru.braralio.model.binder.IActionOnAlbum
import ru.quasatec.vkontakte.api.IAlbum
import ru.quasatec.vkontakte.api.ITrackOperations

class ActionPlayAlbum(private val iTrackOperations: ITrackOperations?,
                      val context: Context,
                      val iListenerErrorMessage: IListenerErrorMessage,
                      private val iGetterListener: IGetterListener
) : IActionOnAlbum {
    private val PLAY_BUTTON_ID:Int = R.id.album_play
    val coroutineIO = CoroutineScope(Dispatchers.IO)
    override fun bind(finder: ViewFinder, album: IAlbum) {
        finder.find<ImageView>(PLAY_BUTTON_ID).setOnClickListener{
            coroutineIO.launch {
                try {
                    playAlbum(album)
                } catch (e: Exception) {
                    iListenerErrorMessage.showMessageFromCoroutine(context.resources.getString(R.string.fail))
                }
            }
        }
    }

    private suspend fun playAlbum(album: IAlbum) {
        // Passes an empty list and the artist held by iGetterListener, which is read when the tap
        // runs rather than at bind time.
        Player.playerListOper.createPlayList(iTrackOperations,context, album, ArrayList(),iGetterListener.getDArtist(),null)
    }
}
