/*
 * Holds a list of IAlbum values as an ISuccess result.
 */
package ru.braralio.model.success

import ru.braralio.model.ISuccess
import ru.quasatec.vkontakte.api.IAlbum

data class SuccessGetAlbums(
    val list: List<IAlbum>
) : ISuccess
