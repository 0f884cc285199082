/*
 * Turns menu actions on a track from the user's own VK audio list into calls on the view models:
 * remove, add, download, or play next. Apart from play-next, each action wraps the single track in
 * a mutable list and runs on `coroutineIO` without waiting for the result.
 */
package ru.braralio.adapter.data

import android.content.Context

import androidx.fragment.app.FragmentManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import ru.braralio.mediaplayer.Player
import ru.braralio.model.viewmodel.ViewModelADTrack
import ru.braralio.model.viewmodel.ViewModelDownload
import ru.quasatec.vkontakte.api.IAudioTrack

class CallBackSDataForTrackVkMy(private val context: Context,
                                private val childFragmentManager: FragmentManager,
                                private val viewModelADTrack: ViewModelADTrack,
                                private val viewModelDownload: ViewModelDownload,
                                private val localDeleteList: (aId: Long) -> Unit) : ICallBackSData<IAudioTrack>  {

    /**
     * The scope is never cancelled here, so the jobs are not tied to any UI lifecycle.
     */
    private val coroutineIO = CoroutineScope(Dispatchers.IO)
    private val resources = context.resources

    override fun call(data: SData, iAudioTrack: IAudioTrack) {
        // Variants without a branch are ignored.
        when (data) {
            is SData.SDataForTrack.RemoveTrack -> {
                // attemptAdd with false removes the track
                coroutineIO.launch {viewModelADTrack.attemptAdd(listOf(iAudioTrack).toMutableList(), false) }
            }
            is SData.SDataForTrack.PlayNextTrack -> Player.playerListOper.playNext(iAudioTrack)
            is SData.SDataForTrack.AddTrack ->{
                // Passing true as the flag makes `attemptAdd` add the track, the counterpart of
                // the false call above.
                coroutineIO.launch {viewModelADTrack.attemptAdd(listOf(iAudioTrack).toMutableList(), true) }
            }
            is SData.SDataForTrack.Download -> {
                // Download is started asynchronously, and nothing reports its outcome back here.
                coroutineIO.launch {viewModelDownload.download(listOf(iAudioTrack).toMutableList())}
            }
        }
    }
}
