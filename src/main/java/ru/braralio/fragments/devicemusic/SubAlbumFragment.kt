/*
 * Shows the albums stored on the device in a fragment: a titled list whose album cards sit inside
 * one composite grid item. onAttach builds a getter template that reads albums through the device
 * runner, then calls subscribe. onCreateView binds the views and registers the renderers. It then
 * either calls runWithAskPermInCorr, when DeviceProvider holds no albums, or calls filter on the
 * cached list. filter narrows the albums by searchParam before showRecycler, and getItems turns an
 * album list into the view models the registered renderers draw.
 */
package ru.braralio.fragments.devicemusic

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.github.vivchar.rendererrecyclerviewadapter.ViewModel
import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewFinder

import ru.braralio.R
import ru.braralio.fragments.FragmentMain
import ru.braralio.fragments.IShowAlbumListener
import ru.braralio.model.binder.BinderAlbum
import ru.braralio.model.binder.IActionOnAlbum
import ru.braralio.model.binder.action.ActionPlayAlbum
import ru.braralio.model.binder.action.ActionShowAlbum
import ru.braralio.model.viewmodel.ViewModelGetFromDevice
import ru.braralio.model.wrapper.WrapperCompositiveViewModel
import ru.braralio.model.wrapper.WrapperCrutch
import ru.braralio.model.wrapper.WrapperModelAlbum
import ru.braralio.model.wrapper.WrapperTitle
import ru.braralio.provider.data.Broker
import ru.braralio.provider.runner.DeviceProvider
import ru.quasatec.vkontakte.api.IAlbum

class SubAlbumFragment : ASubDeviceFragment<IAlbum>(), IShowAlbumListener {

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The lambda asks the runner from getRuner() for its albums; the template is assigned
        // before subscribe() is called.
        viewModelGetterTemplate = ViewModelGetFromDevice(getRuner()) { it.getAlbums() }
        subscribe()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.sub_device_fragment, container, false)

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout)
        // onSwipe runs only after swipeRefreshLayout has been assigned from the inflated view.
        onSwipe()

        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView?.apply {
            val adapter = this@SubAlbumFragment.adapter
            // If any registration throws, the stack trace is printed and the adapter is still set,
            // without the renderers that follow the failure.
            try {
                // album grid is rendered inside the composite binder
                adapter.registerRenderer(WrapperCompositiveViewModel.registerCompositiveBinder(context = requireContext()).registerRenderer(WrapperModelAlbum.registerBinderForGrid(BinderAlbum(requireContext(), mutableListOf<IActionOnAlbum>().apply {
                    add(ActionShowAlbum(this@SubAlbumFragment))
                    add(ActionPlayAlbum(vkApi?.audioTracks(), requireActivity().applicationContext, this@SubAlbumFragment, this@SubAlbumFragment))
                    // This extra action adds top padding of 16 dp converted to pixels; at density
                    // 2.0 that is 32 px.
                    add(object : IActionOnAlbum {
                        override fun bind(finder: ViewFinder, album: IAlbum) {
                            val frame = finder.find<View>(R.id.album_frame)
                            frame.setPadding(0, (16 * frame.context.resources.displayMetrics.density).toInt(), 0, 0) //padding on top of album item
                        }

                    })
                }))))
                adapter.registerRenderer(WrapperCrutch.registerBinder(requireContext()))
                adapter.registerRenderer(WrapperTitle.registerBinder(layout = R.layout.item_title_without_elev))
            } catch (e: Exception) {
                e.printStackTrace()
            }

            setAdapter(adapter)
        }

        recyclerView?.background = this.resources.getDrawable(R.color.white)
        recyclerView?.layoutManager = LinearLayoutManager(requireContext())
        recyclerView?.setHasFixedSize(true)

        loading = view.findViewById(R.id.loading)
        error = view.findViewById(R.id.error)
        error?.apply {
            visibility = INVISIBLE
        }

        errorText = view.findViewById(R.id.error_text)
        errorTitle = view.findViewById(R.id.error_title)

        empty = view.findViewById(R.id.on_empty_res)

        // A null or empty cached album list leads to runWithAskPermInCorr; otherwise the cached
        // list is filtered and shown.
        DeviceProvider.getEntity().getAlbums().apply {
            if (this == null || this.isEmpty() == true) {
                runWithAskPermInCorr()
            } else {
                filter(this)
            }
        }

        return view
    }


    /**
     * The fragment is found by the tag equal to FragmentMain's class name; if it is missing or of
     * another type, the as? cast gives null and nothing is shown.
     */
    override fun showAlbum(album: IAlbum) {
        (requireActivity().supportFragmentManager
                .findFragmentByTag(FragmentMain().javaClass.name) as? FragmentMain)?.showAlbum(album)
    }

    /**
     * Each branch reads the albums from DeviceProvider again rather than from the list argument.
     */
    override fun filter(list: List<IAlbum>?) {
        searchParam?.apply {
            if (this.isNotEmpty() == true) {
                // The search point is sent to Broker only when the search text is non-empty.
                Broker.instance.putPoint(Broker.Point.SEARCH_ON_DEVICE)
                // An album is kept when its title or author contains the search text, ignoring case.
                listOfTemplate = DeviceProvider.getEntity().getAlbums().filter { it.title.contains(this, true) ||
                        it.author.contains(this, true) }.toMutableList()
                // With search text "rock", an album titled "Rock Hits" is kept; if none match, the
                // empty-search view replaces the list.
                if (listOfTemplate.isEmpty()) showOnEmptySearch() else showRecycler(listOfTemplate)
            } else {
                showRecycler(DeviceProvider.getEntity().getAlbums())
            }
        } ?: let {
            showRecycler(DeviceProvider.getEntity().getAlbums())
        }
    }


    override fun wrapperModel(t: IAlbum): ViewModel = WrapperModelAlbum(t)
    /**
     * Builds spacer, title, spacer, then one composite holding every album, so 5 albums give 4
     * items and an empty list still gives 4.
     */
    override fun getItems(mutableList: List<IAlbum>): List<ViewModel> = mutableListOf<ViewModel>().apply {
        add(WrapperCrutch())
        add(WrapperTitle(resources.getString(R.string.albums)))
        add(WrapperCrutch())
        add(WrapperCompositiveViewModel().apply {
            mutableList.forEach {
                this.mutableList.add(WrapperModelAlbum(it))
            }
        })
    }
}
