/*
 * Hook that binds views for one DeviceProvider.DArtist through the given ViewFinder.
 */
package ru.braralio.model.binder

import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewFinder

import ru.braralio.provider.runner.DeviceProvider

interface IActionOnArtist {
    /**
     * Per-artist binding hook.
     */
    fun bind(finder: ViewFinder, artist: DeviceProvider.DArtist)
}
