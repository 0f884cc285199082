/*
 * Routes one track's action to the view models or the player, based on which SData subtype is
 * passed to call. Each view model call gets the single IAudioTrack wrapped in a one-element list.
 * Add, remove and download run in coroutines on the IO dispatcher, so call returns before they
 * finish, while play-next runs immediately on the calling thread.
 */
package ru.braralio.adapter.data

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.braralio.mediaplayer.Player
import ru.braralio.model.viewmodel.ViewModelADTrack
import ru.braralio.model.viewmodel.ViewModelDownload
import ru.quasatec.vkontakte.api.IAudioTrack

class CallBackSDataForTrackVkUnk(private val viewModelAddTrack: ViewModelADTrack, private val viewModelDownload: ViewModelDownload): ICallBackSData<IAudioTrack> {

    private val coroutineIO: CoroutineScope = CoroutineScope(Dispatchers.IO)

    override fun call(data: SData, iAudioTrack: IAudioTrack) {
        // Only the four SDataForTrack subtypes are matched and there is no else branch, so any
        // other SData value passes through without effect.
        when(data){
            is SData.SDataForTrack.RemoveTrack -> {
                coroutineIO.launch {
                    // Removal reuses attemptAdd with false as the second argument, where AddTrack
                    // below passes true.
                    viewModelAddTrack.attemptAdd(mutableListOf(iAudioTrack), false)
                }
            }
            is SData.SDataForTrack.PlayNextTrack -> {
                Player.playerListOper.playNext(iAudioTrack)
            }
            is SData.SDataForTrack.AddTrack -> {
                Log.d("aSubPageVk", iAudioTrack.title.toString())
                coroutineIO.launch {
                    viewModelAddTrack.attemptAdd(mutableListOf(iAudioTrack), true)
                }
            }
            is SData.SDataForTrack.Download -> {
                coroutineIO.launch {
                    viewModelDownload.download(mutableListOf(iAudioTrack))
                }
            }
        }
    }
}
