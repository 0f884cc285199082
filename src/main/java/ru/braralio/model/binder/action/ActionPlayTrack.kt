/*
 * Makes a whole track row clickable so that a tap builds a play list that includes that track's
 * id. bind attaches the listener to the row's frame. Each tap launches a coroutine on the IO
 * dispatcher that runs playTrack, and any exception it throws is reported as the fail string via
 * iListenerErrorMessage.
 */
package ru.braralio.model.binder.action

import android.content.Context
import android.widget.FrameLayout
import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewFinder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.braralio.R
import ru.braralio.fragments.IGetterListener
import ru.braralio.fragments.IListenerErrorMessage
import ru.braralio.mediaplayer.Player
import ru.braralio.model.binder.IActionOnTrack
import ru.quasatec.vkontakte.api.IAudioTrack
import ru.quasatec.vkontakte.api.ITrackOperations

class ActionPlayTrack(private val iTrackOperations: ITrackOperations?,
                      private val iGetterListener: IGetterListener,
                      val context:Context,
                      val iListenerErrorMessage: IListenerErrorMessage) : IActionOnTrack {
    private val TRACK_AREA_ID = R.id.track_frame
    val coroutineIO = CoroutineScope(Dispatchers.IO)
    override fun bind(finder: ViewFinder, track: IAudioTrack) {
        finder.find<FrameLayout>(TRACK_AREA_ID).setOnClickListener {
            coroutineIO.launch {
                try {
                    playTrack(track)
                } catch (e: Exception) {
                    iListenerErrorMessage.showMessageFromCoroutine(context.resources.getString(R.string.fail))
                }
            }
        }
    }

    private suspend fun playTrack(track: IAudioTrack) {
        // Unlike the album and artist actions, this forwards the album, list and artist that
        // iGetterListener exposes when the tap runs, plus track.id as an extra trailing argument.
        Player.playerListOper.createPlayList(iTrackOperations, context, iGetterListener.getIAlbum(), iGetterListener.getList(), iGetterListener.getDArtist(), null, track.id)
    }
}
