/*
 * Room data-access interface for UserInfoEntity rows, keyed by an Int id.
 */
package ru.braralio.provider.bd

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface UserInfoDao {
    /**
     * IGNORE leaves an existing row with the same id unchanged, so use update to replace its
     * bytes.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(u:UserInfoEntity)

    @Update
    fun update(u:UserInfoEntity)

    @Delete
    fun delete(u:UserInfoEntity)

    /**
     * Takes an Int to match UserInfoEntity.id and returns null when no row has that id.
     */
    @Query("SELECT * FROM UserInfoEntity where id=:id")
    fun getById(id: Int):UserInfoEntity?


    @Query("SELECT * FROM UserInfoEntity")
    fun getAll(): List<UserInfoEntity>
}
