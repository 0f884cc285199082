/*
 * Room-annotated data class with an Int id and two String columns, url and list.
 */
package ru.braralio.provider.bd

import androidx.room.Entity

@Entity
data class CookieEntity(var id:Int,var url:String,var list: String)
