/*
 * Repeat setting: REPEAT_ONE, REPEAT_ALL or NOT_REPEAT.
 */
package ru.braralio.mediaplayer

enum class Repeat {
    REPEAT_ONE, REPEAT_ALL, NOT_REPEAT
}
