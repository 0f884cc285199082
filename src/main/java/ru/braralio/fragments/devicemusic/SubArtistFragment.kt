/*
 * Shows the artists stored on the device as a list and lets the user play or open one. onAttach
 * installs a getter that reads artists from the device runner, then subscribes. onCreateView binds
 * the views and registers renderers; if the provider has no artists cached it starts a load,
 * otherwise it filters the cached list. filter narrows the artists by the search text before
 * showRecycler displays them, and getItems turns them into rows. Opening an artist is forwarded to
 * the FragmentMain found in the activity.
 */
package ru.braralio.fragments.devicemusic

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.github.vivchar.rendererrecyclerviewadapter.ViewModel

import ru.braralio.R
import ru.braralio.fragments.FragmentMain
import ru.braralio.model.binder.BinderArtist
import ru.braralio.model.binder.IActionOnArtist
import ru.braralio.model.binder.action.ActionPlayArtist
import ru.braralio.model.binder.action.ActionShowArtist
import ru.braralio.model.viewmodel.ViewModelGetFromDevice
import ru.braralio.model.wrapper.WrapperCompositiveViewModel
import ru.braralio.model.wrapper.WrapperCrutch
import ru.braralio.model.wrapper.WrapperModelArtist
import ru.braralio.provider.data.Broker
import ru.braralio.provider.runner.DeviceProvider
import ru.braralio.provider.runner.DeviceProvider.DArtist

class SubArtistFragment : ASubDeviceFragment<DArtist>(), IShowArtistListener {

    override fun onAttach(context: Context) {
        super.onAttach(context)
        viewModelGetterTemplate = ViewModelGetFromDevice(getRuner()) { it.getArtists() }
        subscribe()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val thisView = inflater.inflate(R.layout.sub_device_fragment, container, false)

        swipeRefreshLayout = thisView.findViewById(R.id.swipe_refresh_layout)
        onSwipe()

        // When the broker's current point is ARTIST_DEVICE and it holds an artist, that artist is
        // reopened before the list is built.
        when(Broker.instance.getPoint()) {
            Broker.Point.ARTIST_DEVICE -> {
                val artist = Broker.instance.artist
                if(artist != null)  showArtist(artist)
            }
            else -> {}
        }
        recyclerView = thisView.findViewById(R.id.recycler_view)

        recyclerView?.let { recyclerView ->
            recyclerView.background = resources.getDrawable(R.color.white)
            recyclerView.setHasFixedSize(true)
            with(adapter) {
                val actions = mutableListOf<IActionOnArtist>()
                // Each artist row gets both actions; the show action receives this fragment, whose
                // showArtist forwards to FragmentMain.
                actions.add(ActionPlayArtist((vkApi?.audioTracks()), requireContext(), this@SubArtistFragment))
                actions.add(ActionShowArtist(this@SubArtistFragment))
                // Artists are drawn by BinderArtist inside the composite row's binder, not as
                // top-level rows.
                registerRenderer( WrapperCompositiveViewModel.registerCompositiveBinder(context = requireContext())
                    .registerRenderer((WrapperModelArtist.registerBinder(BinderArtist(requireContext(), actions))))
                )
                // WrapperCrutch needs its own renderer because getItems puts two of them ahead of
                // the composite row.
                registerRenderer(
                    WrapperCrutch.registerBinder(requireContext())
                )
            }
            recyclerView.adapter = adapter
        }

        recyclerView?.layoutManager = LinearLayoutManager(requireContext())

        loading = thisView.findViewById(R.id.loading)
        error = thisView.findViewById(R.id.error)
        error?.visibility = INVISIBLE
        errorText = thisView.findViewById(R.id.error_text)
        errorTitle = thisView.findViewById(R.id.error_title)
        empty = thisView.findViewById(R.id.on_empty_res)

        val list = DeviceProvider.getEntity().getArtists()

        // A null or empty cached list starts a load through runWithAskPermInCorr.
        if(list.isNullOrEmpty()) {
            runWithAskPermInCorr()
        } else {
            filter(list!!)
        }

        return thisView
    }

    override fun filter(list: List<DArtist>?) {

        if(searchParam != null) {
            if (searchParam!!.length > 0) {
                // Marks the broker as being in on-device search while a non-empty query is
                // applied.
                Broker.instance.putPoint(Broker.Point.SEARCH_ON_DEVICE)

                // an artist matches when either name contains the other, ignoring case
                listOfTemplate  = DeviceProvider.getEntity().getArtists().filter {
                    // Example: query "beatles" matches "The Beatles", and so does "the beatles
                    // live"; a null name would throw here.
                    it.name!!.toLowerCase().indexOf(searchParam!!.toLowerCase()) != -1
                            || searchParam!!.toLowerCase().indexOf(it.name!!.toLowerCase()) != -1
                }.toMutableList()

                // A query with no matches shows the empty-search state instead of an empty list.
                if(listOfTemplate.isEmpty()) showOnEmptySearch()
                else showRecycler(listOfTemplate)

            } else {
                // An empty or null query shows every artist from the provider.
                showRecycler(DeviceProvider.getEntity().getArtists())
            }
        } else {
            showRecycler(DeviceProvider.getEntity().getArtists())
        }
    }

    override fun showArtist(artist: DArtist) {
        // A throwaway FragmentMain is created only to get its class name, which is the tag looked
        // up; nothing happens if no such fragment is found.
        with(requireActivity().supportFragmentManager.findFragmentByTag(FragmentMain().javaClass.name)) {
            if(this is FragmentMain) {
                // Inside the smart cast this calls FragmentMain's showArtist, not this method
                // again.
                showArtist(artist)
            }
        }
    }

    /*
    * OVERRIDE METHODS
    * */

    override fun wrapperModel(t: DArtist): ViewModel {
        return WrapperModelArtist(t)
    }

    /**
     * Example: three artists give three rows, two WrapperCrutch rows followed by one composite
     * holding all three artists in order.
     */
    override fun getItems(mutableList: List<DArtist>): MutableList<ViewModel> {
        val listOfModel = mutableListOf<ViewModel>()
        listOfModel.add(WrapperCrutch())
        listOfModel.add(WrapperCrutch())

        val composite = WrapperCompositiveViewModel()
        mutableList.forEach { composite.mutableList.add(WrapperModelArtist(it)) }

        listOfModel.add(composite)
        return listOfModel
    }
}
