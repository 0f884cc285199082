/*
 * Callback that receives an SData action kind and the item of type T it applies to.
 */
package ru.braralio.adapter.data

interface ICallBackSData<T> {
    fun call(data: SData, t: T)
}
