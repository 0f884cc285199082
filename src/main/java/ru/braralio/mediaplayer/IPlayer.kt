/*
 * Player controls and current-state reads for callers. Play by position or id, previous, next and
 * playFromZero are suspend functions, so they must be called from a coroutine. Seeking, pausing,
 * random and repeat, and the reads of track, album, artist, playlist and state are plain calls.
 */
package ru.braralio.mediaplayer

import ru.braralio.mediaplayer.data.ListState
import ru.braralio.mediaplayer.data.PlayingData
import ru.braralio.provider.playlist.Playlist
import ru.braralio.provider.runner.DeviceProvider
import ru.quasatec.vkontakte.api.IAlbum
import ru.quasatec.vkontakte.api.IAudioTrack

interface IPlayer {
    suspend fun play(position: Int)

    suspend fun play(id: Long)

    val playingData: PlayingData

    val listState: ListState?

    fun start()

    /**
     * Takes a position on a seek bar that is [width] pixels wide.
     */
    fun seekTo(barPosition: Int, width: Int)

    fun audioSessionID(): Int

    val currentTrack: IAudioTrack?

    fun getCurrentAlbum(): IAlbum?

    fun getCurrentArtst(): DeviceProvider.DArtist?

    val currentPlaylist: Playlist?

    fun refresh()

    val isPlaying: Boolean

    fun hasNext(): Boolean

    fun hasPrevious(): Boolean

    suspend fun previous()

    /**
     * isPlayed defaults to null, so callers may leave it out.
     */
    suspend fun next(isPlayed: Boolean? = null)

    fun pause()

    suspend fun playFromZero()

    fun random(isRandom: Boolean)

    fun random()

    fun repeat()
}
