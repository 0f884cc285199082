/*
 * Attaches a lifecycle-bound Observer of T for an owner and removes it again.
 */
package ru.braralio.fragments.devicemusic

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

interface ISearchUpdater<T> {
    fun observer(owner: LifecycleOwner, observer: Observer<T>)
    fun removeObserver(owner: LifecycleOwner)
}
