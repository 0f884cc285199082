/*
 * Room entity for one album row, keyed by id, where title and author may be null.
 */
package ru.braralio.provider.bd

import androidx.room.Entity

@Entity(primaryKeys = ["id"])
data class AlbumEntyty(var id: Long, var title: String?, var author: String?, var coverUri:String, var src:String)
