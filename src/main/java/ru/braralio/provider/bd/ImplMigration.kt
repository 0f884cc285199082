/*
 * Room migration from schema 1 to 2 that adds five non-null columns to AudioTrackEntity.
 */
package ru.braralio.provider.bd

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class ImplMigration : Migration(1, 2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // SQLite needs a default to add a NOT NULL column to a table with rows, so existing tracks
        // get storage external.
        database.execSQL("ALTER TABLE AudioTrackEntity ADD COLUMN storage TEXT DEFAULT \"external\" NOT NULL")
        database.execSQL("ALTER TABLE AudioTrackEntity ADD COLUMN contentUrl TEXT DEFAULT \"\" NOT NULL")
        // Existing tracks end up with albumId 0 and duration 0.
        database.execSQL("ALTER TABLE AudioTrackEntity ADD COLUMN albumId INTEGER DEFAULT 0 NOT NULL")
        database.execSQL("ALTER TABLE AudioTrackEntity ADD COLUMN coverUrl TEXT DEFAULT \"\" NOT NULL")
        database.execSQL("ALTER TABLE AudioTrackEntity ADD COLUMN duration INTEGER DEFAULT 0 NOT NULL")
    }
}
