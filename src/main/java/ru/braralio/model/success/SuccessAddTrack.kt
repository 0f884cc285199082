/*
 * Carries one IAudioTrack plus an isAdding flag as an ISuccess result.
 */
package ru.braralio.model.success

import ru.braralio.model.ISuccess
import ru.quasatec.vkontakte.api.IAudioTrack

data class SuccessAddTrack(
    val track: IAudioTrack,
    val isAdding: Boolean
) : ISuccess
