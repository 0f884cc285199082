/*
 * Plain data holder pairing an artist's numeric id with its name.
 */
package ru.braralio.provider.runner

data class Artist(
    val id:Long,
    val name:String,
)
