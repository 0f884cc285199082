/*
 * Callback asking its implementer to open the page for one device artist.
 */
package ru.braralio.fragments.devicemusic

import ru.braralio.provider.runner.DeviceProvider

interface IShowArtistListener {
    fun showArtist(artist: DeviceProvider.DArtist)
}
