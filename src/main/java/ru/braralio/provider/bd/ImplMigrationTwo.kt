/*
 * Migration from schema 2 to 3 that creates UserInfoEntity with an integer key and a non-null
 * BLOB.
 */
package ru.braralio.provider.bd

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class ImplMigrationTwo : Migration(2, 3) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Column i is absent here because ImplMigrationThree adds it in the next step.
        database.execSQL("create table if not exists `UserInfoEntity` (`id` integer not null, `bytes` BLOB not null, PRIMARY KEY (ID))")
    }
}
