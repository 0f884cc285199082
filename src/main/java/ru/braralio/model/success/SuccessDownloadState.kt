/*
 * Wraps one value of any type T as an ISuccess result.
 */
package ru.braralio.model.success

import ru.braralio.model.ISuccess

data class SuccessDownloadState<T>(
    val t: T
) : ISuccess
