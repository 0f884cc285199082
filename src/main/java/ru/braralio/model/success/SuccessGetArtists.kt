/*
 * Holds a list of Artist values as an ISuccess result.
 */
package ru.braralio.model.success

import ru.braralio.model.ISuccess
import ru.braralio.provider.runner.Artist

data class SuccessGetArtists(
    val list: List<Artist>
) : ISuccess
