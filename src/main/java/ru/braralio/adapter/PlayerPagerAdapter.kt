/*
 * Supplies a two-page pager with the player on page 0 and the playlist player on page 1.
 */
package ru.braralio.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import ru.braralio.fragments.player.FragmentPlayer
import ru.braralio.fragments.player.FragmentPlaylistPlayer

class PlayerPagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager){
    /**
     * Must match the number of positions getItem handles.
     */
    private val COUNT_OF_FRAGMENTS = 2

    override fun getCount(): Int {
        return COUNT_OF_FRAGMENTS
    }

    override fun getItem(position: Int): Fragment {
        // Every position other than 0 yields the playlist page, and each call builds a new
        // fragment instance.
        return if (position == 0)
            FragmentPlayer()
        else
            FragmentPlaylistPlayer()
    }

}
