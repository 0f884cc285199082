/*
 * Turns track-menu actions for a track stored on the device into work: playing it next, deleting
 * it after confirmation, or adding it to a chosen playlist. `call` matches the `SData` variant.
 * Delete and playlist-add first show a dialog on `childFragmentManager`, and the chosen action
 * then runs in `coroutineIO`. Playlist-add results go back through `iListenerErrorMessage`.
 */
package ru.braralio.adapter.data

import android.content.Context

import androidx.fragment.app.FragmentManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import ru.braralio.R
import ru.braralio.fragments.IListenerErrorMessage
import ru.braralio.fragments.IOnChooseSet
import ru.braralio.fragments.IUpdateParList
import ru.braralio.fragments.dialog.MenuSets
import ru.braralio.fragments.dialog.TTBBSimpleFragment
import ru.braralio.mediaplayer.Player
import ru.braralio.model.viewmodel.ViewModelDelete
import ru.braralio.provider.playlist.Playlist
import ru.braralio.provider.playlist.PlaylistOper
import ru.quasatec.vkontakte.api.IAudioTrack

class CallBackSDataForTrackDevice(
        context: Context, private val childFragmentManager: FragmentManager,
        private val viewModelDelete: ViewModelDelete, private val iListenerErrorMessage: IListenerErrorMessage) : ICallBackSData<IAudioTrack>  {

    /**
     * Jobs started here are never cancelled by this class, so they keep running after the dialog
     * that started them is dismissed.
     */
    private val coroutineIO = CoroutineScope(Dispatchers.IO)
    private val resources = context.resources
    
    /**
     * Kept so the playlist coroutine can reach `contentResolver`.
     */
    private val context = context
    
    override fun call(data: SData, iAudioTrack: IAudioTrack) {
        // Used as a statement, so `SData` variants without a branch do nothing.
        when (data) {
            is SData.SDataForTrack.PlayNextTrack -> Player.playerListOper.playNext(iAudioTrack)
            is SData.SDataForTrack.Delete -> {
	            // The lambda gets the dialog's two text views, two buttons and a dismiss function,
	            // and fills them in.
	            TTBBSimpleFragment { textOne, textTwo, buttonOne, buttonTwo, dismissFunc ->
                    textOne.text = resources.getString(R.string.delete_audio_from_device)
                    textTwo.text = resources.getString(R.string.you_can_not_recover_deleted_music)

                    buttonOne.text = resources.getString(R.string.cancel)
                    buttonTwo.text = resources.getString(R.string.delete)

                    buttonOne.setOnClickListener {
                        dismissFunc()
                    }
                    buttonTwo.setOnClickListener {
                        // The track is wrapped in a one-item mutable list. The dialog closes right
                        // away without waiting for the delete to finish.
                        coroutineIO.launch { viewModelDelete.delete(listOf(iAudioTrack).toMutableList()) }
                        dismissFunc()
                    }
                }.show(childFragmentManager.beginTransaction(), "ACTION_DELETE_TRACK")
            }
            is SData.SDataForTrack.AddIntoPlaylist -> MenuSets(object : IOnChooseSet {
                override fun onChoose(playlist: Playlist) {
                    // The `PlaylistOper` instance is fetched on the calling thread before the
                    // insert moves to the IO dispatcher.
                    val instance = PlaylistOper.getInstance()
                    coroutineIO.launch {
                        val added = instance.addTrackInPlaylist(context.contentResolver, iAudioTrack, playlist)
                         // The message is sent from an IO thread, and its text depends on whether
                         // `addTrackInPlaylist` returned true.
                         iListenerErrorMessage.showMessageFromCoroutine(if(added) {"Добавлено в сборник \"${playlist.name}\""} else {"Ошибка"})
                    }
                }
            }, object : IUpdateParList {
                override fun updateList() {

                }
            }).show(childFragmentManager.beginTransaction(), "dialog")
        }
    }
}
