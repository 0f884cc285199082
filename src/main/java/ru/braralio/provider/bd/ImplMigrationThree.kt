/*
 * Migration from schema 3 to 4 that adds the non-null column i to UserInfoEntity, where rows
 * present before the upgrade get 1.
 */
package ru.braralio.provider.bd

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class ImplMigrationThree : Migration(3, 4) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE UserInfoEntity ADD COLUMN i INTEGER DEFAULT 1 NOT NULL")
    }
}
