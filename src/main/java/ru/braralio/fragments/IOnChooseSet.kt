/*
 * Callback that receives a chosen Playlist; the implementer decides what choosing it does.
 */
package ru.braralio.fragments

import ru.braralio.provider.playlist.Playlist

interface IOnChooseSet {

    fun onChoose(playlist: Playlist)

}
