/*
 * Contract that pairs a factory producing T with lifecycle-bound observers of T.
 */
package ru.braralio.fragments.mymusic

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

interface IChangerMyMusicPage <T>{
    fun observe(modelFactory:() -> T)
    fun observer(owner: LifecycleOwner, observer: Observer<T>)
}
