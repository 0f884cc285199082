package ru.braralio.mediaplayer

import ru.braralio.provider.bd.AlbumEntyty
import ru.quasatec.vkontakte.api.IAlbum

/**
 * Equality and hashing use only the id, so two albums with the same id but different fields count
 * as equal.
 */
internal class Album(
    _author: String,
    _title: String,
    _coverUri: MutableList<String>,
    _src: String,
    _id: Long,
) : IAlbum {
    override val author = _author

    override val title = _title

    override val coverUrls: List<String> = _coverUri

    private val src: String = _src

    override val id: Long = _id

    /**
     * The entity holds a single cover URI, so the list always starts with exactly one element.
     */
    constructor(ent: AlbumEntyty) : this(
        ent.author,
        ent.title,
        mutableListOf(ent.coverUri),
        ent.src,
        ent.id
    )

    override fun hashCode() = id.toInt()

    /**
     * Decided by hash alone: this id cut to Int is compared with the other object's hashCode(),
     * whatever its type.
     */
    override fun equals(other: Any?) = id.toInt() == other.hashCode()
}
