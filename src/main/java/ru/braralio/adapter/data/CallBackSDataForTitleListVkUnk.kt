/*
 * Turns a ChooseAndAddIntoMyMusic request into an edit screen listing the tracks that Broker has
 * not marked ADD; choosing a track runs viewModelADTrack.attemptAdd with true. The structure
 * mirrors CallBackSDataForTitleListVkMy. Only the SData variant, the Data builder, the excluded
 * edit state and the flag differ.
 */
package ru.braralio.adapter.data

import androidx.fragment.app.FragmentManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import ru.braralio.ActivityMain
import ru.braralio.fragments.IUpdateParList
import ru.braralio.model.viewmodel.ViewModelADTrack
import ru.braralio.model.viewmodel.ViewModelDownload
import ru.braralio.provider.data.Broker
import ru.quasatec.vkontakte.api.IAudioTrack

class CallBackSDataForTitleListVkUnk(
    activityMain: ActivityMain,
    iUpdateParList: IUpdateParList,
    fragmentManager: FragmentManager,
    listOfTemplate: () -> List<IAudioTrack>,
    viewModelDownload: ViewModelDownload,
    private val viewModelADTrack: ViewModelADTrack,
    titleList: String?
): ACallBackSDataForTitleListVk(activityMain, iUpdateParList, fragmentManager, listOfTemplate, viewModelDownload, titleList) {

    override fun callH(data: SData, t: String) {
        // Other SData variants are ignored here.
        when(data) {
            is SData.SDataForList.ChooseAndAddIntoMyMusic -> {
                activityMain.showEditFragment(Data.getDataWithAddIntoMyMusic(
                    titleForListAsAString = titleList,
                    // tracks already marked for adding are not offered again
                    list = filter {
                        // Any edit state other than ADD, including DELETE, keeps the track in the
                        // list.
                        val edit = Broker.instance.getEdit(it.id)
                        edit != Broker.Edit.ADD
                    },
                    func = {
                        runBlocking {
                            // The caller blocks in runBlocking until the IO-dispatched attemptAdd
                            // completes or throws.
                            withContext(Dispatchers.IO) {
                                try {
                                    viewModelADTrack.attemptAdd(it, true)
                                } catch (e: Exception) {
                                    // Exceptions are printed, not rethrown, so a failed add leaves
                                    // the caller running.
                                    e.printStackTrace()
                                }
                            }
                        }
                    },
                    iUpdateParList = iUpdateParList
                ))
            }
        }
    }
}
