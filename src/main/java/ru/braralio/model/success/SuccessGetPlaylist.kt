/*
 * Holds a list of Playlist values as an ISuccess result.
 */
package ru.braralio.model.success

import ru.braralio.model.ISuccess
import ru.braralio.provider.playlist.Playlist

data class SuccessGetPlaylist(
    val list: List<Playlist>
) : ISuccess
