/*
 * Enumerates load states a device-music page reports through its single byOperation callback.
 */
package ru.braralio.fragments.devicemusic

interface ICallBackOperation {
    enum class Operation { LOADING, EMPTY, EMPTY_SEARCH, PERMISSION_DENIED, SUCCESS }
    fun byOperation(operation: Operation)
}
