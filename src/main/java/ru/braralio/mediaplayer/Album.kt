/*
 * Wraps album data as an IAlbum, built either from explicit values or from an AlbumEntyty.
 * Identity rests only on the id, which both equals and hashCode use.
 */
package ru.braralio.mediaplayer

import ru.braralio.provider.bd.AlbumEntyty
import ru.quasatec.vkontakte.api.IAlbum

class Album(
    private val _author: String?,
    private val _title: String?,
    private val _coverUri: MutableList<String>,
    _src: String,
    private val _id: Long,
) : IAlbum {
    override fun getAuthor() = _author

    override fun getTitle() = _title

    override fun getCoverUrls(): List<String> = _coverUri

    private val src: String = _src

    override fun getId(): Long = _id

    constructor(ent: AlbumEntyty) : this(
        ent.author,
        ent.title,
        mutableListOf(ent.coverUri),
        ent.src,
        ent.id
    )

    /**
     * The Long id is cut to Int, so ids differing only in high bits share a hash code.
     */
    override fun hashCode() = id.toInt()

    /**
     * Another Album with the same id.
     */
    override fun equals(other: Any?) = other is Album && id == other.id
}
