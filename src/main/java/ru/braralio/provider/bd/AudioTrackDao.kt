/*
 * Room data-access interface for AudioTrackEntity rows. getByTitle matches with LIKE, so % and _
 * in the argument act as wildcards, and it returns a single row even when several titles match.
 */
package ru.braralio.provider.bd

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface AudioTrackDao {
    /**
     * IGNORE also skips a track whose title collides with the unique title index, not just one
     * with a duplicate id.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(audioTrackEntity: AudioTrackEntity)

    @Update
    fun update(audioTrackEntity: AudioTrackEntity)

    @Delete
    fun delete(audioTrackEntity: AudioTrackEntity)

    /**
     * Returns null when no track has that id.
     */
    @Query("SELECT * FROM AudioTrackEntity where id=:id")
    fun getById(id: Long):AudioTrackEntity?

    @Query("SELECT * FROM AudioTrackEntity where title like :title")
    fun getByTitle(title: String):AudioTrackEntity?


    @Query("SELECT * FROM AudioTrackEntity")
    fun getAll(): List<AudioTrackEntity>


    /**
     * Returns an empty list when no track has that albumId. Rows carried over from schema 1 got
     * albumId 0 from ImplMigration.
     */
    @Query("SELECT * FROM AudioTrackEntity where albumId == :id")
    fun getByAlbumId(id:Long): List<AudioTrackEntity>

}
