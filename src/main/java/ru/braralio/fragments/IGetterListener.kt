/*
 * Supplies an album, a device artist and a track list, each of which may be null.
 */
package ru.braralio.fragments

import ru.braralio.provider.runner.DeviceProvider
import ru.quasatec.vkontakte.api.IAlbum
import ru.quasatec.vkontakte.api.IAudioTrack

interface IGetterListener {
    fun getIAlbum(): IAlbum?
    fun getDArtist(): DeviceProvider.DArtist?
    fun getList(): List<IAudioTrack?>?
}
