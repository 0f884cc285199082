/*
 * Routes menu actions for an on-device album to the matching dialog or edit screen. call looks at
 * the SData action and either opens a picker dialog through fragmentManager or asks activityMain
 * to show an edit or redact fragment. The list actions pass the screen the constructor's album,
 * titleList and a new mutable copy of listOfTemplate(). They also pass a callback that runs on
 * Dispatchers.IO over the chosen tracks. Inside runBlocking, that callback blocks its caller until
 * every track has been handled.
 */
package ru.braralio.adapter.data

import androidx.fragment.app.FragmentManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import ru.braralio.ActivityMain
import ru.braralio.fragments.IOnChooseSet
import ru.braralio.fragments.IUpdateParList
import ru.braralio.fragments.dialog.DialogSort
import ru.braralio.fragments.dialog.MenuSets
import ru.braralio.model.viewmodel.ViewModelDelete
import ru.braralio.provider.bd.AppDatabase
import ru.braralio.provider.data.TemporaryStorage
import ru.braralio.provider.playlist.Playlist
import ru.braralio.provider.playlist.PlaylistOper
import ru.quasatec.vkontakte.api.IAlbum
import ru.quasatec.vkontakte.api.IAudioTrack

/**
 * listOfTemplate is a function, so each action reads the track list as it is when that action
 * runs, not when this object was built.
 */
class CallBackSDataForAlbumDevice(
    private val activityMain: ActivityMain,
    private val listOfTemplate: () -> List<IAudioTrack>,
    private val iUpdateParList: IUpdateParList,
    private val fragmentManager: FragmentManager,
    private val temporaryStorage: TemporaryStorage,
    private val database: AppDatabase,
    private val album: IAlbum? = null,
    private val titleList: String?
) :
    ICallBackSData<IAlbum> {

    override fun call(data: SData, t: IAlbum) {
        // This when is a statement with no else branch, so any SData value not listed here does
        // nothing.
        when (data) {
            is SData.SDataForList.ChooseAndAddIntoSet -> {
                // The edit screen opens only after the user picks a playlist in MenuSets, which is
                // shown under the tag "dialog".
                MenuSets(object : IOnChooseSet {
                    override fun onChoose(playlist: Playlist) {
                        // The resolver is read once per chosen playlist and reused for every track
                        // added below.
                        val contentResolver = activityMain.contentResolver
                        this@CallBackSDataForAlbumDevice.activityMain.showEditFragment(
                            Data.getDataWithAddIntoSetResources(
                                album = album,
                                titleForListAsAString = this@CallBackSDataForAlbumDevice.titleList,
                                list = listOfTemplate().toMutableList(),
                                func = { tracks ->
                                    runBlocking {
                                        // runBlocking makes the callback return only after the
                                        // whole loop on the IO dispatcher has finished.
                                        withContext(Dispatchers.IO) {
                                            // Tracks are added one call at a time in list order,
                                            // so three chosen tracks mean three addTrackInPlaylist
                                            // calls on the same playlist.
                                            for (audioTrack in tracks) PlaylistOper.getInstance()
                                                .addTrackInPlaylist(contentResolver, audioTrack, playlist)
                                        }
                                    }
                                },
                                iUpdateParList = iUpdateParList
                            )
                        )
                    }
                }, iUpdateParList).show(fragmentManager.beginTransaction(), "dialog")
            }
            is SData.SDataForList.ChooseAndAddIntoPlaylist -> {
                // Unlike the set action, no dialog comes first; the edit screen opens straight
                // away.
                activityMain.showEditFragment(
                    Data.getDataWithAddIntoPlaylistResources(
                        album = album, titleForListAsAString = titleList, list = listOfTemplate().toMutableList(),
                        func = { tracks ->
                            runBlocking {
                                withContext(Dispatchers.IO) {
                                    for (audioTrack in tracks)
                                        // playNext is called once per track in list order: for
                                        // tracks A then B, playNext(A) runs before playNext(B).
                                        ru.braralio.mediaplayer.Player.playerListOper.playNext(audioTrack)
                                }
                            }
                        }, iUpdateParList = iUpdateParList
                    )
                )
            }
            is SData.SDataForList.ChooseAndDeleteFromDevice ->
                activityMain.showEditFragment(
                    Data.getDataWithDelete(
                        album = album, titleForListAsAString = titleList,
                        list = listOfTemplate().toMutableList(), func = { tracks ->
                            runBlocking {
                                withContext(Dispatchers.IO) {
                                    // A new ViewModelDelete is built on each callback run and
                                    // given the whole selection at once.
                                    ViewModelDelete(database, temporaryStorage, activityMain).delete(tracks)
                                }
                            }
                        }, iUpdateParList = iUpdateParList
                    )
                )
            is SData.SDataForAlbum.Edit ->
                activityMain.showRedactFragment(
                    album = album, iAudioTrack = null
                 )
            is SData.SDataForList.Sort ->
                DialogSort(iUpdateParList).show(fragmentManager.beginTransaction(), "sort")

        }
    }
}
