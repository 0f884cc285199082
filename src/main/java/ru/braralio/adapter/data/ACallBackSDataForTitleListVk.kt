/*
 * Handles list-level actions for a titled track list by dispatching on the SData type. The
 * add-into-playlist and download choices each open an edit fragment, and every other action goes
 * to the subclass through callH. The track list is read from listOfTemplate each time, so the
 * fragment gets the list's contents at that moment. Both selection callbacks block the calling
 * thread until their IO work finishes.
 */
package ru.braralio.adapter.data

import androidx.fragment.app.FragmentManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import ru.braralio.ActivityMain
import ru.braralio.fragments.IUpdateParList
import ru.braralio.mediaplayer.Player
import ru.braralio.model.viewmodel.ViewModelDownload
import ru.quasatec.vkontakte.api.IAudioTrack

@Suppress("PropertyName")
abstract class ACallBackSDataForTitleListVk(
    protected val activityMain: ActivityMain,
    protected val iUpdateParList: IUpdateParList,
    protected val fragmentManager: FragmentManager,
    protected val listOfTemplate: () -> List<IAudioTrack>,
    protected val viewModelDownload: ViewModelDownload,
    protected val titleList: String?
) :
    ICallBackSData<String> {
    /**
     * Builds a new list of template tracks that satisfy condition; a track whose check throws is
     * skipped after its stack trace is printed, so one failing track does not stop the rest.
     */
    protected fun filter(condition: (IAudioTrack) -> Boolean): MutableList<IAudioTrack> {
        val newList = ArrayList<IAudioTrack>()
        listOfTemplate.invoke().forEach {
            try {
                if (condition.invoke(it)) newList.add(it)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return newList
    }

    override fun call(data: SData, t: String) {
        if (data is SData.SDataForList.ChooseAndAddIntoPlaylist) {
            activityMain.showEditFragment(
                Data.getDataWithAddIntoPlaylistResources(
                    list = listOfTemplate.invoke().toMutableList(),
                    titleForListAsAString = titleList,
                    iUpdateParList = iUpdateParList,
                    func = {
                        runBlocking {
                            // The IO dispatcher runs the playNext calls off the caller's thread,
                            // but runBlocking still makes the callback wait until every selected
                            // track is queued.
                            withContext(Dispatchers.IO) {
                                it.forEach {
                                    Player.playerListOper.playNext(it)
                                }
                            }
                        }
                    }
                )
            )
        } else if (data is SData.SDataForList.ChooseAndDownload) {
            // filter { true } returns a new mutable copy of every template track.
            activityMain.showEditFragment(
                Data.getDataWithDownload(
                    list = filter { true },
                    func = { listOfTrack ->
                        runBlocking {
                            withContext(Dispatchers.IO) {
                                viewModelDownload.download(
                                    listOfTrack
                                )
                            }

                        }
                    },
                    iUpdateParList = iUpdateParList
                )
            )
        } else {
            // Any SData other than the two choices above is handled here, including other
            // SDataForList cases.
            callH(data, t)
        }
    }


    abstract fun callH(data: SData, t: String)


}
