/*
 * Write side of the state that IServicePlayer exposes for reading.
 */
package ru.braralio.mediaplayer

import ru.braralio.mediaplayer.data.ListState
import ru.braralio.mediaplayer.data.PlayerState

interface ISetterData {
    fun setListState(listState: ListState)

    fun setPlayerState(playerState: PlayerState)
}
