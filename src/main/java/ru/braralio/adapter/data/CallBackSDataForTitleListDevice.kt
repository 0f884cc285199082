/*
 * Routes list-menu actions for a list of device tracks. Each recognised SData variant either opens
 * a set chooser, opens an edit fragment for queueing or deleting, or shows a sort dialog. The
 * tracks are read through listOfTemplate only when an action runs. They are passed with titleList
 * and iUpdateParList to a Data factory, whose func receives the chosen tracks and does the work on
 * the IO dispatcher.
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
import ru.braralio.mediaplayer.Player
import ru.braralio.model.viewmodel.ViewModelDelete
import ru.braralio.provider.bd.AppDatabase
import ru.braralio.provider.data.TemporaryStorage
import ru.braralio.provider.playlist.Playlist
import ru.braralio.provider.playlist.PlaylistOper
import ru.quasatec.vkontakte.api.IAudioTrack

/**
 * titleList may be null and is handed to every edit fragment unchanged as its title.
 */
class CallBackSDataForTitleListDevice(private val activityMain:ActivityMain, private val listOfTemplate: () -> List<IAudioTrack>, private val iUpdateParList: IUpdateParList, private val fragmentManager: FragmentManager,
                                      private val temporaryStorage: TemporaryStorage,
                                      private val database:AppDatabase, protected val titleList: String?): ICallBackSData<String>{

    /**
     * The else-if chain has no final branch, so any data other than the four SDataForList variants
     * below does nothing.
     */
    override fun call(data: SData, t: String) {
        if (data is SData.SDataForList.ChooseAndAddIntoSet){
            // The edit fragment is created only inside onChoose, so the track list is not read
            // until a playlist has been picked in the dialog.
            MenuSets(object :IOnChooseSet{
                override fun onChoose(playlist: Playlist) {
                    // The resolver is taken before func runs, and func then uses it from the IO
                    // dispatcher.
                    val contentResolver = activityMain.contentResolver
                    // toMutableList gives the fragment its own list built from the current result
                    // of listOfTemplate, so edits there do not touch the source list.
                    activityMain.showEditFragment(Data.getDataWithAddIntoSetResources(
                        titleForListAsAString = titleList,
                        list = listOfTemplate.invoke().toMutableList(),
                        func = {
                            runBlocking {
                                // runBlocking holds the calling thread until every track is
                                // written on the IO dispatcher, so func returns only after
                                // the whole selection is in the playlist.
                                withContext(Dispatchers.IO) {
                                    it.forEach {
                                        // Each chosen track is added on its own call, in list
                                        // order, to the playlist picked in the dialog.
                                        PlaylistOper.getInstance().addTrackInPlaylist(contentResolver,it,playlist)
                                    }
                                }
                            }
                        },
                        iUpdateParList = iUpdateParList
                    ))
                }

            },iUpdateParList).show(fragmentManager.beginTransaction(), "dialog")
        }else if (data is SData.SDataForList.ChooseAndAddIntoPlaylist){
            // This branch follows the same flow as adding into a set, but no chooser comes first
            // and the fragment opens at once.
            activityMain.showEditFragment(Data.getDataWithAddIntoPlaylistResources(
                titleForListAsAString = titleList,
                list = listOfTemplate.invoke().toMutableList(),
                func = {
                    runBlocking {
                        withContext(Dispatchers.IO) {
                            it.forEach {
                                // Each chosen track goes to playNext separately, in list order.
                                Player.playerListOper.playNext(it)
                            }
                        }
                    }
                },
                iUpdateParList = iUpdateParList

            ))

        }else if (data is SData.SDataForList.ChooseAndDeleteFromDevice){
            activityMain.showEditFragment(
                Data.getDataWithDelete(
                    titleForListAsAString = titleList,
                    list = listOfTemplate.invoke().toMutableList(),
                    func = {
                        runBlocking {
                            // Blocks until the delete finishes on the IO dispatcher, so code that
                            // runs after func sees the tracks already removed.
                            withContext(Dispatchers.IO) {
                                // A new ViewModelDelete is built for each run, and the whole
                                // selection goes to delete in one call rather than track by track.
                                ViewModelDelete(
                                    database,
                                    temporaryStorage,
                                    activityMain
                                ).delete(it)
                            }
                        }
                    },
                    iUpdateParList = iUpdateParList
                )
            )
        }else if (data is SData.SDataForList.Sort){
            // Sort skips the edit fragment and gives iUpdateParList straight to the dialog.
            DialogSort(iUpdateParList).show(fragmentManager.beginTransaction(), "sort")
        }
    }


}
