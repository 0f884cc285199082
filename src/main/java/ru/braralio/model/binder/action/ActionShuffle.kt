/*
 * Binds the shuffle button of a row: a click launches an IO coroutine that calls random(true) on
 * the shared player, then builds a playlist from the getter's album, list and artist, and reports
 * any failure through the error listener.
 */
package ru.braralio.model.binder.action

import android.content.Context
import android.widget.LinearLayout
import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewFinder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.braralio.R
import ru.braralio.fragments.IGetterListener
import ru.braralio.fragments.IListenerErrorMessage
import ru.braralio.mediaplayer.Player
import ru.braralio.model.binder.IActionOnShuffle
import ru.braralio.model.wrapper.WrapperRandomImage
import ru.quasatec.vkontakte.api.ITrackOperations

class ActionShuffle(private val getter: IGetterListener, private val iTrackOperations: ITrackOperations?,
    private val context: Context, private val iListenerErrorMessage: IListenerErrorMessage
) : IActionOnShuffle {

    /**
     * A dedicated IO-dispatcher scope keeps playlist building off the main thread; each click
     * starts a new job in it.
     */
    private val coroutineIO = CoroutineScope(Dispatchers.IO)

    override fun bind(finder: ViewFinder, shuffle: WrapperRandomImage) {
        finder.find<LinearLayout>(R.id.shuffle).setOnClickListener {
            coroutineIO.launch {
                try {
                    Player.player.random(true)
                    Player.playerListOper.createPlayList(iTrackOperations, context,
                        getter.getIAlbum(), getter.getList(), getter.getDArtist(), null)
                } catch (e: Exception) {
                    // An exception from either call shows the fail string instead of escaping the
                    // coroutine.
                    iListenerErrorMessage.showMessageFromCoroutine(context.resources.getString(R.string.fail))
                }
            }
        }
    }
}
