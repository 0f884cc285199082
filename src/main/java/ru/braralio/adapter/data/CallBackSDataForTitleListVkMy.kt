/*
 * Turns a ChooseAndDeleteFromMyMusic request into an edit screen. callH builds the screen's data
 * from the list title, the tracks that Broker has not marked DELETE, and a per-track action, then
 * passes it to activityMain.showEditFragment. The action calls viewModelADTrack.attemptAdd with
 * false, while CallBackSDataForTitleListVkUnk passes true.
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

class CallBackSDataForTitleListVkMy(
    activityMain: ActivityMain,
    iUpdateParList: IUpdateParList,
    fragmentManager: FragmentManager,
    listOfTemplate: () -> List<IAudioTrack>,
    viewModelDownload: ViewModelDownload,
    private val viewModelADTrack: ViewModelADTrack,
    titleList: String?
): ACallBackSDataForTitleListVk(activityMain, iUpdateParList, fragmentManager, listOfTemplate, viewModelDownload, titleList) {

    override fun callH(data: SData, t: String) {
        // Any other SData variant falls through this when with no effect.
        when(data) {
            is SData.SDataForList.ChooseAndDeleteFromMyMusic -> {
                activityMain.showEditFragment(Data.getDataWithDeleteFromMyMusic(
                    titleForListAsAString = titleList,
                    // tracks already marked for deletion are not offered again
                    list = filter {
                        val edit = Broker.instance.getEdit(it.id)
                        edit != Broker.Edit.DELETE
                    },
                    func = {
                        runBlocking {
                            // runBlocking makes the action return only after attemptAdd finishes,
                            // while withContext runs that work on the IO pool and the calling
                            // thread waits.
                            withContext(Dispatchers.IO) {
                                try {
                                    viewModelADTrack.attemptAdd(it, false)
                                } catch (e: Exception) {
                                    // Failures are printed and swallowed, so the action itself
                                    // does not throw.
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
