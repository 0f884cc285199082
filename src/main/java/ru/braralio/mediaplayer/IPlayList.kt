/*
 * Contract for a track list: lookup by id, size, stepping to next or previous, random pick, a
 * repeat toggle, and comparison with another list.
 */
package ru.braralio.mediaplayer

import ru.braralio.provider.runner.DeviceProvider
import ru.quasatec.vkontakte.api.IAlbum
import ru.quasatec.vkontakte.api.IAudioTrack

internal interface IPlayList{

    fun getById(id: Long): IAudioTrack?

    val size: Int

    fun repeatList(repeat: Boolean)

    val list: List<IAudioTrack>

    val previous: IAudioTrack?

    fun next(): IAudioTrack?

    fun equals(playList: IPlayList): Boolean

    /**
     * These equals overloads take other parameter types, so they are new methods and do not
     * override Any.equals.
     */
    fun equals(trackList: List<IAudioTrack>): Boolean

    val artist: DeviceProvider.DArtist?

    fun playRandom():  IAudioTrack?

    val audio: IAudioTrack?

    val album: IAlbum?

}
