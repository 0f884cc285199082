package ru.braralio.adapter.data

import ru.quasatec.vkontakte.api.IAudioTrack

/**
 * This holds the checked-track state. notify accepts null.
 */
interface ICallbackNotifyRecycler{
    fun setOnCheckTrack(track: IAudioTrack)
    fun checkIsTrack(track: IAudioTrack): Boolean
    fun notify(numberPos: Int? = null)
    fun getCheckList(): List<IAudioTrack>
    fun clearList()
    fun setAllTrack(allTrack: MutableList<IAudioTrack>)
}
