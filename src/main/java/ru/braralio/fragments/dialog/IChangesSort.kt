/*
 * Lets a sort list ask its host for each point's state and name, and report taps.
 */
package ru.braralio.fragments.dialog

interface IChangesSort {
    enum class EPoint {TITLE, ARTIST, ID, ALBUM}


    fun isInList(sort: EPoint): Boolean
    fun onClick(sort: EPoint)
    fun getName(point: EPoint): Int
}
