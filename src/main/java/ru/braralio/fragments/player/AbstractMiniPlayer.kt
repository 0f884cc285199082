/*
 * Base for mini-player fragments that receive player state. On attach it registers itself with
 * ServicePlayer for PlayerState updates and copies the database, temporary storage and VK API
 * handles from the App object. On detach it unregisters. onChanged drops null states and hands
 * every other state to notifyer, which subclasses implement.
 */
package ru.braralio.fragments.player

import android.content.Context
import androidx.lifecycle.Observer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import ru.braralio.app.App
import ru.braralio.fragments.ProtectedFragment
import ru.braralio.mediaplayer.ServicePlayer
import ru.braralio.mediaplayer.data.PlayerState
import ru.braralio.provider.bd.AppDatabase
import ru.braralio.provider.data.TemporaryStorage
import ru.quasatec.vkontakte.api.IVkontakteApi

abstract class AbstractMiniPlayer : ProtectedFragment(), Observer<PlayerState> {

    protected var vkApi: IVkontakteApi? = null

    protected var temporaryStorage: TemporaryStorage? = null
    protected var database: AppDatabase? = null

    protected val ioCoroutine = CoroutineScope(Dispatchers.IO)
    protected val mainCoroutine = CoroutineScope(Dispatchers.Main)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ServicePlayer.servicePlayer.registerPlayerState(this, this)
        // All three handles stay null until onAttach has run, so reading them in a constructor or
        // field initializer gives null.
        database = (requireActivity().application as App).database
        temporaryStorage = (requireActivity().application as App).temporaryStorage
        vkApi = (requireActivity().application as App).vkApi
    }

    override fun onDetach() {
        ServicePlayer.servicePlayer.unregisterPlayerState(this)
        super.onDetach()
    }

    override fun onChanged(t: PlayerState?) {
        t?.apply { notifyer(this) }
    }

    protected abstract fun notifyer(playerState: PlayerState)
}
