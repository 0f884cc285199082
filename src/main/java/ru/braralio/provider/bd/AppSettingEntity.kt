/*
 * Room entity holding three Boolean switches per id, which SQLite stores as non-null integers.
 */
package ru.braralio.provider.bd

import androidx.room.Entity

@Entity(primaryKeys = ["id"])
data class AppSettingEntity(val id:Long,
                            val onHeadphones:Boolean,
                            val onService:Boolean,
                            val onEconomyMode:Boolean)
