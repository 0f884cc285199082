/*
 * Holds a list of items of any type T as an ISuccess result.
 */
package ru.braralio.model.success

import ru.braralio.model.ISuccess

data class SuccessFromDeviceItems<T>(
    val list: List<T>
) : ISuccess
