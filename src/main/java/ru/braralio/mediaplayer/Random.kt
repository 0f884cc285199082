package ru.braralio.mediaplayer

/**
 * The two play orders: shuffled or in list order.
 */
internal enum class Random {
    RANDOM, NORMAL
}
