/*
 * Turns a tab selection into a Broker point, mapping positions 0 to 3 in order to the VK music,
 * top, recommended and new points; unselect and reselect do nothing.
 */
package ru.braralio.fragments.mymusic

import com.google.android.material.tabs.TabLayout
import ru.braralio.provider.data.Broker

class MyMusicTabListener : TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {
    override fun onTabSelected(tab: TabLayout.Tab?) {
        // A null tab or a position outside 0 to 3 posts nothing.
        when (tab?.position) {
            0 -> {
                Broker.instance.putPoint(Broker.Point.MY_MUSIC_VK)
            }
            1 -> {
                Broker.instance.putPoint(Broker.Point.TOP_VK)
            }
            2 -> {
                Broker.instance.putPoint(Broker.Point.RECOMMEND_VK)
            }
            3 -> {
                Broker.instance.putPoint(Broker.Point.NEW_VK)
            }
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        // Empty
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
        // Empty
    }
}
