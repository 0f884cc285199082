/*
 * Shows the tracks of one device album in a list: a header row for the album, then a shuffle row
 * and one row per track when there are any. On view creation it registers the row renderers once
 * and shows the header. It then either reuses the tracks cached in Broker, when they belong to the
 * same album, or asks ViewModelGetTrackFromDevice to load them on the IO coroutine. The observers
 * set up in subscribe receive loaded tracks and deletion results, sort them by the app-wide sort
 * setting, store them in Broker and rebuild the rows through updateUI. setAlbum must be called
 * before onCreateView, because head is dereferenced with !! there.
 */
package ru.braralio.fragments.playlist

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.github.vivchar.rendererrecyclerviewadapter.ViewModel
import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewFinder

import kotlinx.coroutines.launch

import ru.braralio.ActivityMain
import ru.braralio.R
import ru.braralio.adapter.data.CallBackSDataForAlbumDevice
import ru.braralio.adapter.data.CallBackSDataForTrackDevice
import ru.braralio.adapter.data.SData
import ru.braralio.app.App
import ru.braralio.fragments.AbstractPage
import ru.braralio.fragments.IGetterListener
import ru.braralio.fragments.IUpdateParList
import ru.braralio.fragments.dialog.IChangesSort
import ru.braralio.fragments.dialog.MenuDialogFragmentTrack
import ru.braralio.mediaplayer.Album
import ru.braralio.model.Result
import ru.braralio.model.binder.BinderAlbumHead
import ru.braralio.model.binder.BinderAudioTrack
import ru.braralio.model.binder.BinderShuffle
import ru.braralio.model.binder.IActionOnAlbumHead
import ru.braralio.model.binder.IActionOnShuffle
import ru.braralio.model.binder.IActionOnTrack
import ru.braralio.model.binder.action.ActionOnMenuAlbum
import ru.braralio.model.binder.action.ActionPlayTrack
import ru.braralio.model.binder.action.ActionShuffle
import ru.braralio.model.presenter.PresenterOnMainFragment
import ru.braralio.model.success.SuccessDeleteTrack
import ru.braralio.model.success.SuccessGetTracksFromRunner
import ru.braralio.model.viewmodel.ViewModelDelete
import ru.braralio.model.viewmodel.ViewModelGetTrackFromDevice
import ru.braralio.model.wrapper.WrapperModelAlbum
import ru.braralio.model.wrapper.WrapperModelTrack
import ru.braralio.model.wrapper.WrapperRandomImage
import ru.braralio.provider.data.Broker
import ru.braralio.provider.runner.DeviceProvider
import ru.quasatec.vkontakte.api.IAlbum
import ru.quasatec.vkontakte.api.IAudioTrack

/**
 * Through getList, getIAlbum and updateList, the action and callback objects created below can
 * read the current tracks and album and ask for a reload.
 */
class FragmentPlayListFromDevice : AbstractPage(), IGetterListener, IUpdateParList {

    /**
     * Header row built from album in setAlbum; onCreateView and updateUI use it with !!, so it
     * must be set first.
     */
    private var head: WrapperModelAlbum? = null
    /**
     * Sorted tracks last loaded or taken from the cache; getList returns it, and the album menu
     * callback reads it through the { getList() } lambda.
     */
    private var listOfAudioTrack: MutableList<IAudioTrack> = mutableListOf()
    private var album: Album? = null
    internal var viewModelGetFromDevice: ViewModelGetTrackFromDevice? = null
    // data for LiveData
    internal var viewModelDelete: ViewModelDelete? = null
    private var presenter: PresenterOnMainFragment? = null
    /**
     * Ids of tracks whose deletion succeeded; the delete observer prunes them from the cached list
     * and then clears the set.
     */
    internal var localListDeletedTrack: MutableSet<Long> = mutableSetOf()

    fun setParentPresenter(vp: PresenterOnMainFragment) {
        presenter = vp
    }

    /**
     * Sets the album and its header row together, so getIAlbum and the header always refer to the
     * same album.
     */
    fun setAlbum(album: Album) {
        this.album = album
        head = WrapperModelAlbum(album)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layoutView = inflater.inflate(R.layout.page_fragment_playlist, container, false)

        recyclerView = layoutView.findViewById(R.id.recycler_view)
        recyclerView?.layoutManager = LinearLayoutManager(requireContext())
        recyclerView?.setHasFixedSize(true)

        try {
            // The flag is set before registering, so renderers are added once even if the view is
            // created again; if a registration throws, the later ones are not attempted again.
            if (!flagOfRegisteredRender) {
                flagOfRegisteredRender = true
                // регистрация рендера диспетчера списка
                adapter.registerRenderer(WrapperModelAlbum.registerBinderHeadAlbum(BinderAlbumHead(requireActivity(),
                        mutableListOf<IActionOnAlbumHead>(ActionOnMenuAlbum(mutableListOf<SData>(SData.SDataForList.ChooseAndDeleteFromDevice(),
                                SData.SDataForList.ChooseAndAddIntoPlaylist(),
                                SData.SDataForList.ChooseAndAddIntoSet(),
                                SData.SDataForList.Sort(), SData.SDataForAlbum.Edit()), CallBackSDataForAlbumDevice(requireActivity() as ActivityMain, { getList() }, this, childFragmentManager, temporaryStorage!!, dataBase!!, album, album?.title),
                                childFragmentManager)))))
                // регистрация рендера аудио треков
                adapter.registerRenderer(WrapperModelTrack.registerBinder(BinderAudioTrack(requireContext(),
                        mutableListOf<IActionOnTrack>(
                        ActionPlayTrack(vkApi?.audioTracks(), this, this.requireActivity().applicationContext, this),
                        object : IActionOnTrack {
                            // The menu button is looked up twice under the same id, once for its
                            // icon and once for its click listener. Its menu offers delete, play
                            // next, add to playlist and download, and viewModelDelete is read when
                            // the click happens, by which point onCreateView has set it.
                            override fun bind(finder: ViewFinder, track: IAudioTrack) {
                                val button = finder.find<ImageButton>(R.id.button2)
                                val imageView = finder.find<ImageView>(R.id.button2)
                                imageView.setImageResource(R.drawable.ic_more_vert_tracks)
                                imageView.visibility = View.VISIBLE
                                button.setOnClickListener {
                                    executeOnAttached {
                                        val menuDSlist = mutableListOf<SData>(SData.SDataForTrack.Delete(), SData.SDataForTrack.PlayNextTrack(), SData.SDataForTrack.AddIntoPlaylist(), SData.SDataForTrack.Download())
                                        MenuDialogFragmentTrack(track, menuDSlist, CallBackSDataForTrackDevice(requireContext(), childFragmentManager, viewModelDelete!!, this@FragmentPlayListFromDevice)).show(childFragmentManager.beginTransaction(), "Menu")
                                    }
                                }
                            }
                        }))))
                // регистрация рендера перемешивания
                adapter.registerRenderer(WrapperRandomImage.registerBinder(BinderShuffle(
                        mutableListOf<IActionOnShuffle>(ActionShuffle(this, vkApi?.audioTracks(), this.requireActivity().applicationContext, this)))))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // обновить список из кеша
        val list = mutableListOf<ViewModel>()
        // The list starts with only the header, so the page shows the album at once while its
        // tracks are cached or loaded.
        list.add(head!!)
        adapter.setItems(list)
        recyclerView!!.adapter = adapter
        recyclerView?.adapter?.notifyDataSetChanged()
        // A new ViewModelDelete is made on each onCreateView, so subscribe runs again to observe
        // the new instance's LiveData.
        viewModelDelete = ViewModelDelete(dataBase!!, temporaryStorage!!, requireContext().applicationContext)
        subscribe()
        val brocker = Broker.instance
        val cachedAlbum = brocker.albumOfCachedTracks
        val cachedTracks = brocker.getTracks(Broker.Tracks.ALBUM)
        // The cache is used only when it holds tracks and was stored for an album equal to this
        // one; otherwise the tracks are loaded and reach the UI through the observer in subscribe.
        if (!cachedTracks.isNullOrEmpty() && cachedAlbum == album) {
            // sort() reorders cachedTracks in place and returns it, so updateList below receives the
            // already sorted cachedTracks.
            listOfAudioTrack = sort(cachedTracks)
            updateList(cachedTracks, list)
            adapter.setItems(list)
            recyclerView?.adapter?.notifyDataSetChanged()
        } else {
            coroutineIO.launch {
                viewModelGetFromDevice?.run(album)
            }
        }
        return layoutView
    }

    /**
     * Sorts the given list in place by the sort point stored on App and returns the same list;
     * other sort points leave the order as it is. Example: titles ["b", "a"] with TITLE become
     * ["a", "b"].
     */
    private fun sort(tracks:MutableList<IAudioTrack>):MutableList<IAudioTrack>{
        when ((requireActivity().application as App).sort) {
            IChangesSort.EPoint.TITLE -> {
                if (tracks.size > 1) {
                    tracks.sortBy { it.title}
                }
            }
            IChangesSort.EPoint.ARTIST -> {
                if (tracks.size > 1) {
                    tracks.sortBy { it.artist }
                }
            }
            IChangesSort.EPoint.ID -> {
                if (tracks.size > 1) {
                    tracks.sortBy { it.id }
                }
            }
            else -> {}
        }
        return tracks
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Created here, before onCreateView, so the load started there has a view model to run; on
        // a first attach viewModelDelete is still null, so subscribe observes only this one.
        viewModelGetFromDevice = ViewModelGetTrackFromDevice(dataBase!!, runner!!)
        subscribe()
    }

    override fun onStart() {
        super.onStart()
        try {
            recyclerView?.adapter?.notifyDataSetChanged()
        } catch (e: Exception) {

        }
    }


    // метод инициализации наблюдателей
    fun subscribe() {
        // Called from onAttach and again from each onCreateView: the earlier observers go first.
        viewModelGetFromDevice?.liveData?.removeObservers(this)
        viewModelDelete?.liveData?.removeObservers(this)
        //################################### отслеживание получения треков ########################
        viewModelGetFromDevice?.liveData?.observe(this, Observer { result: Result<SuccessGetTracksFromRunner, Int, Int>? ->
            if (result?.success != null) {
                // The playlist is copied with toMutableList before sorting, and the result is
                // cached together with the album, so the next onCreateView for the same album
                // skips the load.
                listOfAudioTrack = sort(result.success!!.playList.toMutableList())
                Broker.instance.setList(Broker.Tracks.ALBUM, listOfAudioTrack)
                Broker.instance.albumOfCachedTracks = album
                updateUI(listOfAudioTrack)
            }
            if (result?.error != null) {
                Log.d("braralio", "error")
                // A failed load leaves the page by going back.
                requireActivity().onBackPressed()
            }
            result?.loading?.let {
            }
        })

        //################################### Результат удаления аудиотреков ########################
        viewModelDelete?.liveData?.observe(this, Observer { result: Result<SuccessDeleteTrack, Boolean, Boolean>? ->
            result?.let {
                if (it.success != null) {
                    // The deleted id is recorded first so the loop below removes that track from
                    // the cached list.
                    localListDeletedTrack.add(it.success.track.id)
                    showMessage(R.string.the_music_has_deleted_from_device)
                    val brocker = Broker.instance
                    val cachedTracks = brocker.getTracks(Broker.Tracks.ALBUM)
                    if (cachedTracks != null) {
                        // Example: cached ids [5, 7, 9] with 7 deleted gives index 1, which is
                        // removed from both lists and leaves tracks [5, 9].
                        val cachedIds = cachedTracks.map { item -> item.id }.toMutableList()
                        // The id list and the track list are parallel. Removing the same index
                        // from both keeps them aligned. An id that is not found is skipped.
                        for (item in localListDeletedTrack) {
                            val i = cachedIds.indexOf(item)
                            if (i == -1) {
                                continue
                            }
                            cachedIds.removeAt(i)
                            cachedTracks.removeAt(i)
                        }
                        brocker.setList(Broker.Tracks.ALBUM, cachedTracks)
                        updateUI(cachedTracks)
                    } else {
                        // Without a cached list, the tracks are loaded again and shown through the
                        // track observer.
                        coroutineIO.launch {
                            viewModelGetFromDevice?.run()
                        }
                    }
                    localListDeletedTrack.clear()
                }
                if (it.error != null) {
                    showMessage(resources.getString(R.string.fail))
                }
                it.loading?.let {
                }
            }
        })
        //##########################################################################################
    }

    /**
     * Replaces all rows: the header always comes first, and the shuffle row and track rows follow
     * only for a non-empty list. Example: three tracks give five rows.
     */
    fun updateUI(list: List<IAudioTrack>) {
        val tmpList = mutableListOf<ViewModel>()
        tmpList.add(head!!)
        if (list.isNotEmpty()) {
            tmpList.add(WrapperRandomImage())
            list.forEach { item -> tmpList.add(WrapperModelTrack(item)) }
        }
        adapter.setItems(tmpList)
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    /**
     * Appends to the caller's list rather than replacing the adapter items; a null or empty list
     * adds nothing, leaving the header alone.
     */
    private fun updateList(list: List<IAudioTrack>?, mutList: MutableList<ViewModel>) {
        try {
            if (!list.isNullOrEmpty()) {
                mutList.add(WrapperRandomImage())
                list.forEach { item -> mutList.add(WrapperModelTrack(item)) }
            }
        } catch (e: Exception) {
        }
    }

    override fun getList(): List<IAudioTrack> {
        return listOfAudioTrack;
    }

    /**
     * Always returns null, because this page describes an album rather than an artist.
     */
    override fun getDArtist(): DeviceProvider.DArtist? {
        return null
    }

    override fun getIAlbum(): IAlbum? {
        return album
    }


    /**
     * Reloads the album's tracks; as in onCreateView, the result arrives through the observer,
     * which sorts, caches and shows it.
     */
    override fun updateList() {
        coroutineIO.launch {
            viewModelGetFromDevice?.run(album)
        }
    }

}
