package ru.braralio.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class ViewModel<S : ISuccess, L, E> : androidx.lifecycle.ViewModel() {
    private var mutData: MutableLiveData<Result<S, L, E>> = MutableLiveData()
    val liveData: LiveData<Result<S, L, E>> = mutData
    private val coroutine = CoroutineScope(Dispatchers.Main)
    protected fun postData(result: Result<S, L, E>) {
        // Works from any thread; observers get each value later on the main thread, in order.
        coroutine.launch { mutData.value = result }
    }
}
