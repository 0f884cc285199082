/*
 * Adds or deletes each given track through the track operations and posts one result per track,
 * after a single loading result for the whole batch. An added track goes to the front of the
 * broker's FROM_NET list. A deleted track is removed from that list and passed to editDelete. If
 * one track fails, error 0L is posted for it and the loop goes on with the next track.
 */
package ru.braralio.model.viewmodel

import android.util.Log
import ru.braralio.model.Result
import ru.braralio.model.ViewModel
import ru.braralio.model.success.SuccessAddTrack
import ru.braralio.provider.data.Broker
import ru.braralio.provider.data.TemporaryStorage
import ru.quasatec.vkontakte.api.IAudioTrack
import ru.quasatec.vkontakte.api.ITrackOperations
import ru.quasatec.vkontakte.model.AudioTrack

/**
 * add/delete tracks
 */

class ViewModelADTrack(
        private val trackOperations: ITrackOperations,
        val temporaryStorage: TemporaryStorage
) : ViewModel<SuccessAddTrack, String, Long>() {


    fun attemptAdd(mutableList: MutableList<IAudioTrack>, isAdding: Boolean) {
        // Loading is posted once for the whole list, not for each track.
        postData(Result<SuccessAddTrack, String, Long>(loading = "Loading"))

        for (audioTrack in mutableList) {
            try {
                if (isAdding) {
                    if (audioTrack is AudioTrack) {
                        // The track returned by add is the one stored and logged, not the input
                        // object.
                        val track = trackOperations.add(audioTrack)
                        Log.d("ViewModelAdTrack", "added ${track.title}")

                        val trackFromNet = Broker.instance.getTracks(Broker.Tracks.FROM_NET)
                        // Builds a new list with the added track first, then the earlier FROM_NET
                        // tracks. For example, adding A to [B, C] gives [A, B, C].
                        val list = mutableListOf<IAudioTrack>(track)
                        if (!trackFromNet.isNullOrEmpty()) list.addAll(trackFromNet!!)
                        Broker.instance.setList(Broker.Tracks.FROM_NET, list)
                    } else throw ClassCastException("only a site track can be added") // posted as error 0L

                } else if (!isAdding) {
                    // A track that is not an AudioTrack throws ClassCastException here, which is
                    // caught and posted as error 0L.
                    audioTrack as AudioTrack
                    trackOperations.delete(audioTrack)

                    val trackFromNet = Broker.instance.getTracks(Broker.Tracks.FROM_NET)
                    val track = trackFromNet?.firstOrNull { it.id == audioTrack.id }
                    // The track is removed from the list the broker returned; no setList call
                    // follows in this branch.
                    if (track != null) trackFromNet?.remove(track)

                    Broker.instance.editDelete(audioTrack.id)
                }
                postData(Result<SuccessAddTrack, String, Long>(success = SuccessAddTrack(audioTrack, isAdding)))
            } catch (e: Exception) {
                e.printStackTrace()
                // The error covers only this track; the remaining tracks are still processed.
                postData(Result<SuccessAddTrack, String, Long>(error = 0L))
            }
        }
    }

}
