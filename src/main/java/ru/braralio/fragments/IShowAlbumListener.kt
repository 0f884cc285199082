/*
 * Callback that asks its implementer to display the given album.
 */
package ru.braralio.fragments

import ru.quasatec.vkontakte.api.IAlbum

interface IShowAlbumListener {
    fun showAlbum(album: IAlbum)
}
