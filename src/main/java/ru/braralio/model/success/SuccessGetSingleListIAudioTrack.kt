/*
 * Holds one flat list of IAudioTrack values as an ISuccess result.
 */
package ru.braralio.model.success

import ru.braralio.model.ISuccess
import ru.quasatec.vkontakte.api.IAudioTrack

data class SuccessGetSingleListIAudioTrack(
    val list: List<IAudioTrack>
) : ISuccess
