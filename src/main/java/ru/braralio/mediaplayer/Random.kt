/*
 * Playback order setting with two values, RANDOM or NORMAL.
 */
package ru.braralio.mediaplayer

enum class Random {
    RANDOM, NORMAL
}
