/*
 * Shows the tracks held by DeviceProvider as a RecyclerView list: three fixed header rows, then
 * one row per track, filtered by a search string and sorted by the mode stored in App. onAttach
 * builds the getter and delete view models and subscribes to them. onCreateView registers a
 * renderer for each row type, then either shows the provider's tracks at once or starts a load.
 * filter rebuilds listOfTemplate, the list that the menus, getList and the row adapter read. A
 * successful delete removes the track from the provider and runs filter again.
 */
package ru.braralio.fragments.devicemusic

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.github.vivchar.rendererrecyclerviewadapter.ViewModel
import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewBinder
import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewFinder
import kotlinx.coroutines.launch
import ru.braralio.R
import ru.braralio.app.App
import ru.braralio.ActivityMain
import ru.braralio.fragments.IUpdateParList
import ru.braralio.fragments.dialog.IChangesSort
import ru.braralio.fragments.dialog.MenuDialogFragmentTrack
import ru.braralio.adapter.data.CallBackSDataForTitleListDevice
import ru.braralio.adapter.data.CallBackSDataForTrackDevice
import ru.braralio.adapter.data.SData
import ru.braralio.model.Result
import ru.braralio.model.binder.BinderAudioTrack
import ru.braralio.model.binder.BinderShuffle
import ru.braralio.model.binder.IActionOnTrack
import ru.braralio.model.binder.action.ActionPlayTrack
import ru.braralio.model.binder.action.ActionShuffle
import ru.braralio.model.success.SuccessDeleteTrack
import ru.braralio.model.viewmodel.ViewModelDelete
import ru.braralio.model.viewmodel.ViewModelGetFromDevice
import ru.braralio.model.wrapper.WrapperCrutch
import ru.braralio.model.wrapper.WrapperModelTrack
import ru.braralio.model.wrapper.WrapperRandomImage
import ru.braralio.model.wrapper.WrapperTitle
import ru.braralio.provider.data.Broker
import ru.braralio.provider.runner.DeviceProvider
import ru.quasatec.vkontakte.api.IAudioTrack
import java.util.Locale

/**
 * The fragment passes itself to the play, shuffle and menu callbacks as their IUpdateParList, so
 * they can ask it to refresh the list.
 */
class SubTrackFragment : ASubDeviceFragment<IAudioTrack>(), IUpdateParList {

    /**
     * Stays null until onAttach. Every track menu's delete callback shares this one instance, so
     * all deletions report through the single observer set up in subscribe.
     */
    private var viewModelDelete: ViewModelDelete? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The getter's lambda asks the provider for its tracks, so updateList reads whatever the
        // provider holds at the time it runs.
        viewModelGetterTemplate = ViewModelGetFromDevice(
            getRuner(),
            { d: DeviceProvider -> d.getTracks() })
        // The !! operators throw a NullPointerException if dataBase or temporaryStorage is still
        // null when the fragment attaches.
        viewModelDelete = ViewModelDelete(dataBase!!,temporaryStorage!!,requireContext())
        // This call must come after viewModelDelete is assigned. Otherwise the safe call in
        // subscribe finds null and delete results are never observed.
        subscribe()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = inflater.inflate(R.layout.sub_device_fragment, container, false)

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout)
        onSwipe()

        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView?.apply {
            adapter = this@SubTrackFragment.adapter.apply {
                // If any registration throws, the stack trace is printed and every renderer after
                // the failing one is left unregistered, so its rows cannot be drawn.
                try {
                    this.registerRenderer(
                        WrapperModelTrack.registerBinder(
                            BinderAudioTrack(requireContext(), mutableListOf(
                                ActionPlayTrack(vkApi?.audioTracks(), this@SubTrackFragment, requireActivity().applicationContext, this@SubTrackFragment),
                                object : IActionOnTrack{
                                    // Runs for each bound track row. The same view id is looked up
                                    // once as ImageButton for the click and once as ImageView for
                                    // the icon, and the button is made visible because the shared
                                    // layout may hide it.
                                    override fun bind(finder: ViewFinder, iAudioTrack: IAudioTrack) {
                                        val more = finder.find<ImageButton>(R.id.button2)
                                        finder.find<ImageView>(R.id.button2).apply {
                                            setImageResource(R.drawable.ic_more_vert_tracks)
                                            visibility = View.VISIBLE
                                        }
                                        more.setOnClickListener {
                                            executeOnAttached {
                                                // The menu gets this row's track and three track
                                                // actions. The click result is routed through
                                                // CallBackSDataForTrackDevice, which holds
                                                // viewModelDelete, so a chosen Delete is reported to
                                                // the observer in subscribe.
                                                MenuDialogFragmentTrack(
                                                    iAudioTrack,
                                                    listOfAction = mutableListOf(
                                                        SData.SDataForTrack.Delete(),
                                                        SData.SDataForTrack.PlayNextTrack(),
                                                        SData.SDataForTrack.AddIntoPlaylist()
                                                    ),
                                                    CallBackSDataForTrackDevice(
                                                        requireContext(), childFragmentManager,viewModelDelete!!,this@SubTrackFragment
                                                    )
                                                ).show(childFragmentManager.beginTransaction(), "Menu")
                                            }
                                        }
                                    }
                                }
                            ))
                        )
                    )
                    // The three renderers that follow match the header rows that getItems puts in
                    // front of the tracks.
                    this.registerRenderer(
                        WrapperCrutch.registerBinder(requireContext())
                    )
                    this.registerRenderer(WrapperRandomImage.registerBinder(
                        BinderShuffle(
                            mutableListOf(
                                ActionShuffle(this@SubTrackFragment,
                                    vkApi?.audioTracks(), requireActivity().applicationContext,this@SubTrackFragment)
                            )
                        )
                    ))
                    this.registerRenderer(
                        WrapperTitle.registerBinder(object : ViewBinder.Binder<WrapperTitle> {
                            override fun bindView(wrapperTitle: WrapperTitle, finder: ViewFinder, payload: MutableList<Any>) {
                                val more = finder.find<ImageButton>(R.id.action)
                                more.apply {
                                    visibility = View.VISIBLE
                                    setImageResource(R.drawable.ic_more_vert_list)
                                }
                                more.setOnClickListener {
                                    executeOnAttached {
                                        // The callback gets the list through a lambda, so it reads
                                        // listOfTemplate at click time rather than at bind time.
                                        // The list it sees is therefore the filtered and sorted
                                        // one currently on screen.
                                        MenuDialogFragmentTrack(
                                            "Добавить в очередь",
                                            listOfAction = mutableListOf(
                                                SData.SDataForList.ChooseAndAddIntoSet(),
                                                SData.SDataForList.ChooseAndAddIntoPlaylist(),
                                                SData.SDataForList.ChooseAndDeleteFromDevice(),
                                                SData.SDataForList.Sort()
                                            ),
                                            CallBackSDataForTitleListDevice(requireActivity() as ActivityMain,
                                                { getListofTemplate() },
                                                this@SubTrackFragment,
                                                childFragmentManager, temporaryStorage!!, dataBase!!,this@SubTrackFragment.resources.getString(R.string.device_audious)))
                                            .show(childFragmentManager.beginTransaction(), "Menu")
                                    }
                                }
                            }
                        })
                    )

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        recyclerView?.layoutManager = LinearLayoutManager(requireContext())
        // Fixed size is set because the list's content changes are not expected to change the
        // RecyclerView's own dimensions.
        recyclerView?.setHasFixedSize(true)

        loading = view.findViewById(R.id.loading)
        error = view.findViewById(R.id.error)
        // The error panel starts hidden and is shown only when loading fails.
        error?.visibility = INVISIBLE
        errorText = view.findViewById(R.id.error_text)
        errorTitle = view.findViewById(R.id.error_title)
        empty = view.findViewById(R.id.on_empty_res)


        // If the provider already holds tracks, they are shown at once. Only a null or empty list
        // triggers runWithAskPermInCorr to load them.
        val audios = DeviceProvider.getEntity().getTracks()
        if (audios.isNullOrEmpty())
            runWithAskPermInCorr()
        else
            filter(audios)

        return view
    }
    /**
     * Lets the list-menu callback read the rows currently shown without touching the field
     * directly.
     */
    internal fun getListofTemplate(): MutableList<IAudioTrack> {
        return listOfTemplate
    }

    override fun subscribe() {
        super.subscribe()
        // Observes with the fragment as lifecycle owner, so updates stop once the fragment is
        // destroyed.
        viewModelDelete?.liveData?.observe(this) { delete: Result<SuccessDeleteTrack, Boolean, Boolean>? ->
            delete?.let { result: Result<SuccessDeleteTrack, Boolean, Boolean> ->
                result.success?.let { successD: SuccessDeleteTrack ->
                    DeviceProvider.getEntity().deleteSongModel(successD.track)
                    // Runs after the provider has dropped the track, so the rebuilt list no longer
                    // contains it and the search and sort in effect are kept.
                    filter()
                }

                result.error?.let {
                    showMessage("Не удалось")
                }

                result.loading
            }
        }
    }

    override fun getList(): MutableList<IAudioTrack> {
        // The base result is discarded. This method always answers with listOfTemplate, the
        // filtered and sorted list.
        super.getList()
        return listOfTemplate
    }

    /**
     * Sorts in place and returns the same list object. A mode other than TITLE, ARTIST or ID
     * leaves the order unchanged, and lists of zero or one item are skipped.
     */
    private fun sort(list: MutableList<IAudioTrack>): MutableList<IAudioTrack> {
        (requireActivity().application as App).apply {
            // The sort mode lives on the App object, so every screen that reads it uses the same
            // choice.
            when (this.sort) {
                IChangesSort.EPoint.TITLE ->
                    if (list.size > 1) {
                        // Uses natural String order, which is case-sensitive: titles "b" and "A"
                        // end up as "A", "b", because uppercase letters sort before lowercase
                        // ones.
                        list.sortWith(compareBy { it.title })
                    }

                IChangesSort.EPoint.ARTIST ->
                    if (list.size > 1) {
                        list.sortWith(compareBy { it.artist })
                    }

                IChangesSort.EPoint.ID ->
                    if (list.size > 1) {
                        list.sortWith(compareBy { it.id  })
                    }
                else -> {}
            }
        }

        return list
    }

    /**
     * The list argument is never read. Each branch takes a fresh list from DeviceProvider instead.
     */
    override fun filter(list: List<IAudioTrack>?) {
        if (searchParam != null){
            if (searchParam!!.isNotEmpty()){
                // Marks the broker point as a device search before the filtered list is built.
                Broker.instance.putPoint(Broker.Point.SEARCH_ON_DEVICE)
                // the query matches the title or the artist, in either direction
                val listF = DeviceProvider.getEntity().getTracks()
                    .filter {
                        // All four checks lowercase both sides with the default locale. For
                        // example, the query "love song live" matches a track titled "Love Song",
                        // because the query contains the title.
                        it.title.lowercase(Locale.getDefault()).contains(searchParam!!.lowercase(Locale.getDefault())) ||
                                it.artist.lowercase(Locale.getDefault()).contains(searchParam!!.lowercase(Locale.getDefault())) ||
                                (searchParam!!.lowercase(Locale.getDefault()).contains(it.title.lowercase(Locale.getDefault())) ||
                                searchParam!!.lowercase(Locale.getDefault()).contains(it.artist.lowercase(Locale.getDefault())))
                    }.toMutableList()
                listOfTemplate = sort(listF)
                // An empty search result shows the empty-search view instead of a blank list.
                if (listOfTemplate.isEmpty()) showOnEmptySearch() else showRecycler(listOfTemplate)
            }else{
                // With an empty search every provider track is shown, in the provider's own order.
                listOfTemplate = DeviceProvider.getEntity().getTracks().toMutableList()
                showRecycler(listOfTemplate)
            }
        }else{
            // With no search a copy of the provider's track list is sorted.
            listOfTemplate = sort(DeviceProvider.getEntity().getTracks().toMutableList())
            showRecycler(listOfTemplate)
        }
    }

    override fun wrapperModel(t: IAudioTrack): ViewModel {
        return WrapperModelTrack(
            t
        )
    }


    /**
     * Two tracks give five items: WrapperCrutch, WrapperTitle, WrapperRandomImage, then the two
     * tracks. A track at list index i therefore sits at adapter position i + 3.
     */
    override fun getItems(mutableList: List<IAudioTrack>): MutableList<ViewModel> {
        val items = mutableListOf<ViewModel>()
        items.add(WrapperCrutch())
        items.add(WrapperTitle())
        items.add(WrapperRandomImage())
        for (track in mutableList){
            items.add(wrapperModel(track))
        }

        return items
    }

    override fun updateList() {
        // Runs the device lookup on coroutineIO, off the main thread. The call returns before the
        // lookup finishes.
        coroutineIO.launch{
            viewModelGetterTemplate?.findOnDevice()
        }

    }

}
