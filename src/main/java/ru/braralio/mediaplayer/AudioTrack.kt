/*
 * Holds one track's fields behind IAudioTrack getters, built either directly or from an
 * AudioTrackEntity.
 */
package ru.braralio.mediaplayer

import ru.braralio.provider.bd.AudioTrackEntity
import ru.quasatec.vkontakte.api.IAudioTrack

class AudioTrack(
    private val _id: Long,
    private val _artist: String?,
    private val _title: String?,
    private val _contentUrl: String,
    private val _coverUrls: List<String>,
    private val _duration: Int,
    private val _albumId: Long,
) : IAudioTrack {

    override fun getId(): Long = _id

    override fun getArtist(): String? = _artist

    override fun getTitle(): String? = _title

    override fun getContentUrl(): String = _contentUrl

    override fun getCoverUrls(): List<String> = _coverUrls

    override fun getDuration(): Int = _duration

    override fun getAlbumId(): Long = _albumId

    /**
     * The entity's src becomes the content URL, and its single coverUrl is wrapped in a
     * one-element list.
     */
    constructor(ent: AudioTrackEntity) : this(
        ent.id,
        ent.artist,
        ent.title,
        ent.src,
        mutableListOf(ent.coverUrl),
        ent.duration,
        ent.albumId
    )
}
