/*
 * Marks each chosen track for deletion on the AnnihilatorAgent instance, posting a success per
 * track, then runs the agent once for the whole batch. A loading result comes first. Any
 * exception, whether from marking or from run, posts error = true and stops the batch.
 */
package ru.braralio.model.viewmodel

import android.content.Context
import ru.braralio.model.Result
import ru.braralio.model.ViewModel
import ru.braralio.model.success.SuccessDeleteTrack
import ru.braralio.provider.AnnihilatorAgent
import ru.braralio.provider.bd.AppDatabase
import ru.braralio.provider.data.TemporaryStorage
import ru.quasatec.vkontakte.api.IAudioTrack

class ViewModelDelete(
        private val bd: AppDatabase,
        private val temporaryStorage: TemporaryStorage,
        private val context: Context
) : ViewModel<SuccessDeleteTrack, Boolean, Boolean>() {

    suspend fun delete(checkList: List<IAudioTrack>) {
        try {
            postData(Result<SuccessDeleteTrack, Boolean, Boolean>(loading = true))

            val instance = AnnihilatorAgent.getInstance(bd, temporaryStorage, context)
            for (track in checkList) {
                instance.markOfTrackForDelete(track)

                // Success is posted as soon as the track is marked, before run executes, so an
                // error result can follow earlier successes.
                postData(Result<SuccessDeleteTrack, Boolean, Boolean>(success = SuccessDeleteTrack(track)))

            }
            // Run is called only after every track in the list has been marked.
            instance.run()
        } catch (e: Exception) {
            postData(Result<SuccessDeleteTrack, Boolean, Boolean>(error = true))
        }
    }

}
