/*
 * Hosts the full player as a two-page ViewPager tied to a TabLayout, and keeps Broker's navigation
 * points in step with the visible page. Page 0 records the PLAYER point. Page 1 records
 * PLAYLIST_PLAYER and scrolls the playlist fragment to the current track. At creation the starting
 * page is chosen from Broker's current point. Tab selection, the playlist button and the back
 * button all update those points.
 */
package ru.braralio.fragments.player

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import ru.braralio.R
import ru.braralio.adapter.PlayerPagerAdapter
import ru.braralio.fragments.ProtectedFragment
import ru.braralio.provider.data.Broker

class FragmentPlayerCreator : ProtectedFragment() {

    private var viewPager: ViewPager? = null
    private var adapter: PlayerPagerAdapter? = null
    private var back: ImageButton? = null
    private var playListButton: ImageButton? = null
    private var imageM: ImageView? = null

    private val ACTIVE = R.drawable.queue_music_active
    private val INACTIVE = R.drawable.queue_music_inactive

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_player_main, container, false)
        viewPager = view.findViewById(R.id.view_pager)
        adapter = PlayerPagerAdapter(childFragmentManager)
        viewPager?.adapter = adapter
        // Runs before the tab listener is added, so setting the initial page here does not trigger
        // the listener's Broker updates or icon change.
        switchByPoint()

        val tabLayout = view.findViewById<TabLayout>(R.id.tab_layout)
        tabLayout.setupWithViewPager(viewPager)
        back = view.findViewById(R.id.back)
        playListButton = view.findViewById(R.id.current_play_list_image)
        playListButton?.setImageResource(INACTIVE)
        imageM = view.findViewById(R.id.cliding)
        // Flips between the two pages. Because of setupWithViewPager, the page change selects the
        // matching tab, and the listener below then updates the icon and Broker.
        playListButton?.setOnClickListener {
            val i = viewPager?.currentItem
            if (i == 0) {
                viewPager?.currentItem = 1
            } else if (i == 1) {
                viewPager?.currentItem = 0
            }
        }

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                val i = tab?.position
                if (i == 0) {
                    // Leaving the queue page drops its point, so Back goes where the player was opened from.
                    Broker.instance.deletePoint(Broker.Point.PLAYLIST_PLAYER)
                    Broker.instance.putPoint(Broker.Point.PLAYER)
                    playListButton?.setImageResource(INACTIVE)
                } else if (i == 1) {
                    Broker.instance.putPoint(Broker.Point.PLAYLIST_PLAYER)
                    playListButton?.setImageResource(ACTIVE)
                    // Only a FragmentPlaylistPlayer already among the child fragments is scrolled;
                    // if the adapter has not created it yet, nothing happens.
                    childFragmentManager.fragments.forEach {
                        if (it is FragmentPlaylistPlayer) {
                            it.scrollToCurrentTrackInList()
                        }
                    }
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {}

            override fun onTabUnselected(tab: TabLayout.Tab?) {}
        })

        // Removes the queue point before going back so it does not stay as Broker's current point.
        // Any other point is left for the activity's back handling.
        back?.setOnClickListener {
            val point = Broker.instance.getPoint()
            if (point == Broker.Point.PLAYLIST_PLAYER) {
                Broker.instance.deletePoint(point)
            }
            requireActivity().onBackPressed()
        }

        return view
    }

    private fun switchByPoint() {
        // The return inside apply exits switchByPoint, so the PLAYER fallback below runs only when
        // there is no point or a point other than PLAYLIST_PLAYER.
        Broker.instance.getPoint()?.apply {
            when (this) {
                Broker.Point.PLAYLIST_PLAYER -> {
                    viewPager?.currentItem = 1
                    return
                }
                else -> {
                }
            }
        }
        Broker.instance.putPoint(Broker.Point.PLAYER)
        viewPager?.currentItem = 0
    }
}
