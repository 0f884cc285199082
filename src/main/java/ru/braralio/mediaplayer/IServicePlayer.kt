/*
 * Read side of the player's observable state. Observers are bound to a lifecycle owner, or for
 * player state may be added without one. Removal needs the same observer instance.
 */
package ru.braralio.mediaplayer

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import ru.braralio.mediaplayer.data.ListState
import ru.braralio.mediaplayer.data.PlayerState

interface IServicePlayer {
    fun registerListState(lifecycleOwner: LifecycleOwner, observe: Observer<ListState>)

    fun registerPlayerState(lifecycleOwner: LifecycleOwner, observe: Observer<PlayerState>)

    fun registerPlayerState(observe: Observer<PlayerState>)

    fun unregisterListState(observe: Observer<ListState>)

    fun unregisterPlayerState(observe: Observer<PlayerState>)
}
