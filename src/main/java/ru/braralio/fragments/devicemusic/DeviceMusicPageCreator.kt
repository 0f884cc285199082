/*
 * Builds the Device tab's ViewPager and tabs and keeps the selected page in step with Broker's
 * recorded point in both directions. It also exposes the search field's text as LiveData through
 * ISearchUpdater, so child pages can subscribe by owner and drop their observers again.
 */
package ru.braralio.fragments.devicemusic

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import ru.braralio.R
import ru.braralio.adapter.DeviceMusicAdapter
import ru.braralio.fragments.ProtectedFragment
import ru.braralio.fragments.page.TextChangedWatcher
import ru.braralio.provider.data.Broker

/**
 * The Device tab: a search field over the pages tracks / albums / artists. Each page subscribes
 * to the field's text and filters its list by it.
 */
class DeviceMusicPageCreator : ProtectedFragment(), ISearchUpdater<String> {

    /**
     * It starts with no value, so observers receive nothing until the first edit of the field.
     */
    private val searchText = MutableLiveData<String>()

    /** The points of the pages in order, so Back and a new start return to the same page. */
    private val PAGE_POINTS = listOf(Broker.Point.DEVICE_SUB_TRACKS, Broker.Point.DEVICE_SUB_ALBUMS, Broker.Point.DEVICE_SUB_ARTIST)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_device_music, container, false)

        val viewPager = view.findViewById<ViewPager>(R.id.view_pager)
        viewPager.adapter = DeviceMusicAdapter(childFragmentManager, requireContext())
        view.findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(viewPager)

        // For example, a recorded DEVICE_SUB_ALBUMS selects page 1. Any other point leaves page 0,
        // and the next line records DEVICE_SUB_TRACKS. The adapter must not have more pages than
        // PAGE_POINTS, or the indexing throws.
        val point = Broker.instance.getPoint()
        if (point in PAGE_POINTS) viewPager.currentItem = PAGE_POINTS.indexOf(point)
        Broker.instance.putPoint(PAGE_POINTS[viewPager.currentItem])
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                Broker.instance.putPoint(PAGE_POINTS[position])
            }
        })

        view.findViewById<EditText>(R.id.search_edit)
            .addTextChangedListener(TextChangedWatcher { searchText.value = it })
        return view
    }

    override fun observer(owner: LifecycleOwner, observer: Observer<String>) {
        searchText.observe(owner, observer)
    }

    /**
     * This drops every observer registered under that owner, not one in particular.
     */
    override fun removeObserver(owner: LifecycleOwner) {
        searchText.removeObservers(owner)
    }
}
