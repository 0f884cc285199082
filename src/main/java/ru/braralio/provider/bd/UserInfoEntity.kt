/*
 * Room entity storing a raw byte array and an Int i per Int id.
 */
package ru.braralio.provider.bd

import androidx.room.Entity

@Entity(primaryKeys = ["id"])
data class UserInfoEntity(val id:Int, val bytes:ByteArray, val i:Int)
