/*
 * Room entity for one audio track, keyed by id and linked to an album through albumId.
 */
package ru.braralio.provider.bd

import androidx.room.Entity
import androidx.room.Index

/**
 * The unique index rejects a second non-null identical title, though SQLite still allows several
 * null titles.
 */
@Entity(primaryKeys = ["id"], indices = [Index(value = ["title"], unique = true)])
data class AudioTrackEntity(
    var id: Long,
    var title: String?,
    var artist: String?,
    var src: String,
    var storage: String,
    var contentUrl: String,
    var albumId: Long,
    var coverUrl: String,
    var duration: Int,
)
