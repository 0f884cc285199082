/*
 * Notified when the current track changes. NULL is a no-op listener for places where no listener
 * is set.
 */
package ru.braralio.fragments

import ru.quasatec.vkontakte.api.IAudioTrack

interface IPlayerListener {

    fun hasChangedTrack(audioTrack: IAudioTrack? = null)

    companion object {
        val NULL = object : IPlayerListener {
            override fun hasChangedTrack(audioTrack: IAudioTrack?) {}
        }
    }
}
