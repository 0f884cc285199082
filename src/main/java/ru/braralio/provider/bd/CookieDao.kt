/*
 * Room DAO interface that declares no queries or write methods.
 */
package ru.braralio.provider.bd

import androidx.room.Dao

@Dao
interface CookieDao {
}
