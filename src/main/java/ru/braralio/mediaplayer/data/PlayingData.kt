/*
 * Pairs a playing flag with the current track, which may be null.
 */
package ru.braralio.mediaplayer.data

import ru.quasatec.vkontakte.api.IAudioTrack

data class PlayingData(
    val isPlaying: Boolean,
    val track: IAudioTrack?
)
