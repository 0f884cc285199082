/*
 * Builds a playlist in a suspend call from whichever source is given: operations, album, track
 * list, artist or stored playlist. It also exposes playNext, which takes one track.
 */
package ru.braralio.mediaplayer

import android.content.Context
import ru.braralio.provider.playlist.Playlist
import ru.braralio.provider.runner.DeviceProvider
import ru.quasatec.vkontakte.api.IAlbum
import ru.quasatec.vkontakte.api.IAudioTrack
import ru.quasatec.vkontakte.api.ITrackOperations

interface IPlayListOper {

    /**
     * The id defaults to null, so callers may leave it out.
     */
    suspend fun createPlayList(
        operations: ITrackOperations?,
        context: Context,
        album: IAlbum?,
        list: List<IAudioTrack?>?,
        artist: DeviceProvider.DArtist?,
        playset: Playlist?,
        id: Long? = null
    )

    fun playNext(track: IAudioTrack)
}
