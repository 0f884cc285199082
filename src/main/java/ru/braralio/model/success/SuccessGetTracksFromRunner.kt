/*
 * Groups three lists in one ISuccess result: playList tracks, confirmList tracks and IAlbum
 * albums, none with a default.
 */
package ru.braralio.model.success

import ru.braralio.model.ISuccess
import ru.quasatec.vkontakte.api.IAlbum
import ru.quasatec.vkontakte.api.IAudioTrack

data class SuccessGetTracksFromRunner(
    val playList: List<IAudioTrack>,
    val confirmList: List<IAudioTrack>,
    val albums: List<IAlbum>
) : ISuccess
