/*
 * Room migration from schema 5 to 6 that creates the AppSettingEntity table.
 */
package ru.braralio.provider.bd

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class ImplMigrationFive : Migration(5, 6) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // The column names and types must match AppSettingEntity, or Room's schema check fails
        // when the database opens.
        database.execSQL("create table if not exists `AppSettingEntity` (`id` integer not null, `onHeadphones` integer not null, `onService` integer not null, `onEconomyMode` integer not null, PRIMARY KEY (ID))")
    }
}
