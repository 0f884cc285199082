/*
 * Turns a list action chosen for an album into an edit screen on the activity. Each handled SData
 * case builds screen data from the album, the list title, a fresh mutable copy of the supplied
 * tracks, a callback and the list updater. Each callback blocks its calling thread while the real
 * work runs on the IO dispatcher.
 */
package ru.braralio.adapter.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import ru.braralio.ActivityMain
import ru.braralio.fragments.IUpdateParList
import ru.braralio.mediaplayer.Player
import ru.braralio.model.viewmodel.ViewModelADTrack
import ru.braralio.model.viewmodel.ViewModelDownload
import ru.braralio.provider.data.Broker
import ru.quasatec.vkontakte.api.IAlbum
import ru.quasatec.vkontakte.api.IAudioTrack

class CallBackSDataForAlbumVk(private val activityMain: ActivityMain,
                              private val iUpdateParList: IUpdateParList,
                              private val listOfTemplate: () -> List<IAudioTrack>,
                              val viewModelDownload: ViewModelDownload,
                              val viewModelADTrack: ViewModelADTrack,
                              protected val titleList: String?) : ICallBackSData<IAlbum> {
    /**
     * Only the three SDataForList cases shown are handled; any other SData falls through without
     * effect.
     */
    override fun call(data: SData, t: IAlbum) {
        if (data is SData.SDataForList.ChooseAndAddIntoPlaylist) {
            activityMain.showEditFragment(
                Data.getDataWithAddIntoPlaylistResources(
                    album = t,
                    titleForListAsAString = titleList,
                    list = listOfTemplate.invoke().toMutableList(),
                    func = {
                        runBlocking {
                            withContext(Dispatchers.IO) {
                                // Each track the callback receives is queued with playNext in
                                // iteration order.
                                it.forEach{Player.playerListOper.playNext(it)}
                            }
                        }
                    },
                    iUpdateParList = iUpdateParList
                )
            )
        } else if (data is SData.SDataForList.ChooseAndDownload) {
            activityMain.showEditFragment(
                Data.getDataWithDownload(
                    album = t,
                    titleForListAsAString = titleList,
                    list = listOfTemplate.invoke().toMutableList(),
                    func = {
                        runBlocking {
                            withContext(Dispatchers.IO) {
                                // The callback's argument goes straight to the download view
                                // model, and runBlocking holds the caller until that call returns.
                                viewModelDownload.download(it)
                            }
                        }
                    },
                    iUpdateParList = iUpdateParList
                )
            )
        } else if (data is SData.SDataForList.ChooseAndAddIntoMyMusic) {
            activityMain.showEditFragment(Data.getDataWithAddIntoMyMusic(
                album = t,
                titleForListAsAString = titleList,
                list = filter {
                    Broker.instance.getEdit(it.id)
                        ?.let {
                            when (it) {
                                Broker.Edit.ADD -> false
                                Broker.Edit.DELETE -> true
                            }
                        }
                        ?: true
                },
                func = {
                    runBlocking {
                        withContext(Dispatchers.IO) {
                            // A failure in attemptAdd is printed and swallowed, so the screen's
                            // callback returns normally.
                            try {
                                viewModelADTrack.attemptAdd(it, true)
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }
                        }
                    }
                },
                iUpdateParList = iUpdateParList
            ))
        }
    }

    /**
     * Applies the condition to the result of a fresh listOfTemplate call; a track whose check
     * throws is logged and dropped rather than aborting the whole filter.
     */
    private fun filter(condition: (IAudioTrack) -> Boolean) =
        listOfTemplate.invoke().filter {
            try {
                condition.invoke(it)
            } catch (ex: Exception) {
                ex.printStackTrace()
                false
            }
        }.toMutableList()
}
