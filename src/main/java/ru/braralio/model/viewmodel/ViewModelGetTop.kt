/*
 * Fetches a track list from one of three sources chosen by From and posts it as a success after
 * loading code 10; any exception posts error code 40. The enum maps TOP, NEW and RECOMMEND to
 * getPopular, getNew and getRecommended, and copies each result into a mutable list.
 */
package ru.braralio.model.viewmodel

import ru.braralio.model.Result
import ru.braralio.model.ViewModel
import ru.braralio.model.success.SuccessGetSingleListIAudioTrack
import ru.quasatec.vkontakte.api.IAudioTrack
import ru.quasatec.vkontakte.api.ITrackOperations
import ru.quasatec.vkontakte.http.HttpClientException
import ru.quasatec.vkontakte.http.VkontakteAuthorizationException

class ViewModelGetTop(
        private val trackOperations: ITrackOperations
) : ViewModel<SuccessGetSingleListIAudioTrack, Int, Int>() {

    enum class From {
        TOP, NEW, RECOMMEND;

        @Throws(HttpClientException::class, VkontakteAuthorizationException::class)
        fun get(trackOperations: ITrackOperations): MutableList<IAudioTrack> {
            // The when covers every constant and has no else branch, so a new constant must get
            // its own branch here.
            return when (this) {
                TOP -> trackOperations.getPopular().toMutableList()
                NEW -> trackOperations.getNew().toMutableList()
                RECOMMEND -> trackOperations.getRecommended().toMutableList()
            }
        }
    }

    suspend fun get(from: From) {
        // loading is posted before the try block, so the code 10 is sent even if fetching fails
        // at once.
        postData(Result<SuccessGetSingleListIAudioTrack, Int, Int>(loading = 10))

        try {
            val list = from.get(trackOperations)

            postData(Result<SuccessGetSingleListIAudioTrack, Int, Int>(success = SuccessGetSingleListIAudioTrack(list)))
        } catch (e: Exception) {
            // The exception is neither logged nor passed on; only code 40 reaches observers.
            postData(Result<SuccessGetSingleListIAudioTrack, Int, Int>(error = 40))
        }
    }

}
