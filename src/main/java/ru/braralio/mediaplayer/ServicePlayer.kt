/*
 * Single shared holder of the latest list state and player state, each kept in LiveData. Producers
 * write through ISetterData, and observers subscribe through IServicePlayer. Both are views of one
 * companion instance, so a write reaches every registered observer.
 */
package ru.braralio.mediaplayer

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import ru.braralio.mediaplayer.data.ListState
import ru.braralio.mediaplayer.data.PlayerState

internal class ServicePlayer : IServicePlayer, ISetterData {

    private val mutLiveListState = MutableLiveData<ListState>()

    private val mutLivePlayerState = MutableLiveData<PlayerState>()

    /**
     * Read-only views, so the register methods can observe but not set values.
     */
    private val liveListState: LiveData<ListState> = mutLiveListState

    private val livePlayerState: LiveData<PlayerState> = mutLivePlayerState

    /**
     * Once the owner is active, the observer receives the latest value if one has been set. It is
     * removed automatically when the owner is destroyed.
     */
    override fun registerListState(lifecycleOwner: LifecycleOwner, observe: Observer<ListState>) {
        liveListState.observe(lifecycleOwner, observe)
    }

    override fun registerPlayerState(
        lifecycleOwner: LifecycleOwner,
        observe: Observer<PlayerState>
    ) {
        livePlayerState.observe(lifecycleOwner, observe)
    }

    override fun registerPlayerState(observe: Observer<PlayerState>) {
        // Without a lifecycle, this observer stays attached until unregisterPlayerState removes
        // it.
        livePlayerState.observeForever(observe)
    }

    override fun unregisterListState(observe: Observer<ListState>) {
        liveListState.removeObserver(observe)
    }

    override fun unregisterPlayerState(observe: Observer<PlayerState>) {
        livePlayerState.removeObserver(observe)
    }

    override fun setListState(listState: ListState) {
        // postValue may be called from any thread and delivers on the main thread. Several posts
        // made before delivery collapse to the last one.
        mutLiveListState.postValue(listState)
    }

    override fun setPlayerState(playerState: PlayerState) {
        mutLivePlayerState.postValue(playerState)
    }

    companion object {

        /**
         * Created eagerly when the companion initializes, so both accessors share it.
         */
        private val instance = ServicePlayer()

        val servicePlayer
            get() = instance as IServicePlayer

        val setterData
            get() = instance as ISetterData

    }

}
