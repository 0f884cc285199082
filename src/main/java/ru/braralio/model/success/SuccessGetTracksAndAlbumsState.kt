/*
 * Holds tracks and concrete Album values together; each list left out defaults to a new empty
 * ArrayList.
 */
package ru.braralio.model.success

import ru.braralio.model.ISuccess
import ru.quasatec.vkontakte.api.IAudioTrack
import ru.quasatec.vkontakte.model.Album

data class SuccessGetTracksAndAlbumsState(
    val trackList: List<IAudioTrack> = arrayListOf(),
    val albumList: List<Album> = arrayListOf()
) : ISuccess
