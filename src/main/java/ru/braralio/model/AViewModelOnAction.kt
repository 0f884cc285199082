/*
 * Runs the given function on a track list and posts the outcome: an empty success, or error = true
 * if it throws an Exception.
 */
package ru.braralio.model

import ru.braralio.model.success.SuccessEmpty
import ru.quasatec.vkontakte.api.IAudioTrack

class AViewModelOnAction(
    private val func: (MutableList<IAudioTrack>) -> Unit
) : ViewModel<SuccessEmpty, Boolean, Boolean>() {

    fun onAction(list: MutableList<IAudioTrack>) {
        try {
            func(list)
            postData(Result(success = SuccessEmpty()))
        } catch (e: Exception) {
            e.printStackTrace()
            postData(Result(error = true))
        }
    }
}
