/*
 * Forwards every changed string from LiveData, null included, directly to request.
 */
package ru.braralio.fragments.devicemusic

import androidx.lifecycle.Observer

class InstanceObserve(private val iSearcher: ISenderSearchReq) : Observer<String> {
    override fun onChanged(t: String?) {
        iSearcher.request(t)
    }
}
