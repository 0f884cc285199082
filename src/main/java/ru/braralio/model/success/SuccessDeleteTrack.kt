/*
 * Carries the single deleted IAudioTrack as an ISuccess result value.
 */
package ru.braralio.model.success

import ru.braralio.model.ISuccess
import ru.quasatec.vkontakte.api.IAudioTrack

data class SuccessDeleteTrack(
    val track: IAudioTrack
) : ISuccess
