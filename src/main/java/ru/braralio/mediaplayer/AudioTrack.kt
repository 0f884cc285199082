package ru.braralio.mediaplayer

import ru.braralio.provider.bd.AudioTrackEntity
import ru.quasatec.vkontakte.api.IAudioTrack

/**
 * No equals or hashCode override, so two tracks are equal only if they are the same instance.
 */
internal class AudioTrack(
    _id: Long,
    _artist: String,
    _title: String,
    _contentUrl: String,
    _coverUrls: List<String>,
    _duration: Int,
    _albumId: Long,
) : IAudioTrack {

    override val id: Long = _id

    override val artist: String = _artist

    override val title: String = _title

    override val contentUrl: String = _contentUrl

    override val coverUrls: List<String> = _coverUrls

    override val duration: Int = _duration

    override val albumId: Long = _albumId

    /**
     * The entity's src becomes contentUrl, and its single cover URL is wrapped in a one-element
     * list.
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
