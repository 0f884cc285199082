/*
 * Room data-access interface for the AlbumEntyty table. Room generates its implementation, which
 * AppDatabase.albumDao() returns.
 */
package ru.braralio.provider.bd

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface AlbumDao {
    /**
     * With IGNORE, inserting an album whose id already exists leaves the stored row unchanged, so
     * use update to change it.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(albumEntyty: AlbumEntyty)

    @Update
    fun update(albumEntyty: AlbumEntyty)

    @Delete
    fun delete(albumEntyty: AlbumEntyty)

    /**
     * Returns null when no album has that id.
     */
    @Query("SELECT * FROM AlbumEntyty where id=:id")
    fun getById(id: Long): AlbumEntyty?

    @Query("SELECT * FROM AlbumEntyty")
    fun getAll(): List<AlbumEntyty>

}
