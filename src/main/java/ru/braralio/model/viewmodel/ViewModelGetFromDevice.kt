/*
 * Gets a refreshed DeviceProvider for the optional runner and lets the supplied fetcher pull items
 * of type T from it. The items are posted as a success after a loading result; any exception is
 * printed and posts error = 1.
 */
package ru.braralio.model.viewmodel

import ru.braralio.model.Result
import ru.braralio.model.ViewModel
import ru.braralio.model.success.SuccessFromDeviceItems
import ru.braralio.provider.runner.DeviceProvider
import ru.braralio.provider.runner.Runner

class ViewModelGetFromDevice<T>(
        private val runner: Runner?,
        private val dataFetcher: (DeviceProvider) -> List<T>
) : ViewModel<SuccessFromDeviceItems<T>, Boolean, Int>() {

    suspend fun findOnDevice() {
        try {
            postData(Result<SuccessFromDeviceItems<T>, Boolean, Int>(loading = true))

            val list = arrayListOf<T>()
            // The fetcher's items are copied into a new ArrayList, so the posted list is a
            // separate ArrayList holding the same items.
            list.addAll(dataFetcher(DeviceProvider.getAfterRefresh(runner)))

            // The payload is passed as the first positional argument of Result, with no named
            // parameter.
            postData(Result<SuccessFromDeviceItems<T>, Boolean, Int>(SuccessFromDeviceItems(list)))
        } catch (e: Exception) {
            e.printStackTrace()
            postData(Result<SuccessFromDeviceItems<T>, Boolean, Int>(error = 1))
        }
    }

}
