/*
 * Room data-access interface for AppSettingEntity rows, offering insert, update, delete and lookup
 * by id only.
 */
package ru.braralio.provider.bd

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface AppSettingDao {
    /**
     * IGNORE keeps an existing row with the same id untouched, so saving changed settings goes
     * through update.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(setting: AppSettingEntity)

    @Update
    fun update(setting: AppSettingEntity)

    @Delete
    fun delete(setting: AppSettingEntity)

    /**
     * Returns null when no settings row has that id.
     */
    @Query("SELECT * FROM AppSettingEntity where id=:id")
    fun getById(id: Long): AppSettingEntity?
}
