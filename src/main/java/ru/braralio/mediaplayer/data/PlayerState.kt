/*
 * Snapshot of the player: whether next or previous tracks exist, the random and repeat modes, the
 * current time and duration, and the playing track.
 */
package ru.braralio.mediaplayer.data

import ru.braralio.mediaplayer.Random
import ru.braralio.mediaplayer.Repeat

data class PlayerState(
    val hasNextTrack: Boolean,
    val hasPreviousTrack: Boolean,
    val random: Random,
    val repeat: Repeat,
    val currentTime: Int,
    val duration: Int,
    val playingData: PlayingData
)
