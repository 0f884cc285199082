/*
 * Migration from schema 4 to 5 that adds a non-null coverUri to AlbumEntyty, setting it to an
 * empty string for existing albums.
 */
package ru.braralio.provider.bd

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class ImplMigrationFour : Migration(4, 5) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE AlbumEntyty ADD COLUMN coverUri TEXT DEFAULT \"\" NOT NULL")
    }
}
