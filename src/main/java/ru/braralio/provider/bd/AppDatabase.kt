/*
 * Room database over four entity tables, with one generated DAO accessor per table.
 */
package ru.braralio.provider.bd

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * ImplMigration through ImplMigrationFive chain schema versions 1 to 6, so raising this version
 * after a schema change needs another Migration.
 */
@Database(entities = [AlbumEntyty::class, AudioTrackEntity::class,UserInfoEntity::class,AppSettingEntity::class], version = 6)
abstract class AppDatabase : RoomDatabase() {
    abstract fun albumDao(): AlbumDao
    abstract fun audioTrackDao(): AudioTrackDao
    abstract fun userDao(): UserInfoDao
    abstract fun appSettingDao():AppSettingDao
}
