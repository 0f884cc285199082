/*
 * Bundles a track list with the current playback state and, optionally, the album, playlist or
 * artist that the list belongs to.
 */
package ru.braralio.mediaplayer.data

import ru.braralio.provider.playlist.Playlist
import ru.braralio.provider.runner.DeviceProvider
import ru.quasatec.vkontakte.api.IAlbum
import ru.quasatec.vkontakte.api.IAudioTrack

data class ListState(
    val list: List<IAudioTrack>,
    val playingData: PlayingData,
    val album: IAlbum? = null,
    val playSet: Playlist? = null,
    val artist: DeviceProvider.DArtist? = null
)
