/*
 * Callback that asks its implementer to refresh its list.
 */
package ru.braralio.fragments

interface IUpdateParList{
    fun updateList()
}
