/*
 * Shows the user's network music: a horizontal strip of albums, a title row with a list menu, a
 * shuffle row, then one row per track. onAttach builds the view models and subscribes to their
 * LiveData, and onCreateView registers renderers and per-row actions on the inherited adapter.
 * onStart either starts a fetch or rebuilds from the lists cached in Broker under FROM_NET, and
 * each fetch result is stored there before updateLists replaces every adapter item. Download
 * progress, add/delete results and notifications from a parent FragmentMyMusicCreator arrive
 * through observers. onAttach has to run before onCreateView, because the view models it creates
 * are dereferenced with !! there.
 */
package ru.braralio.fragments.mymusic

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.github.vivchar.rendererrecyclerviewadapter.ViewModel
import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewBinder
import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewFinder

import kotlinx.coroutines.launch

import ru.braralio.ActivityMain
import ru.braralio.R
import ru.braralio.adapter.data.CallBackSDataForTitleListVkMy
import ru.braralio.adapter.data.CallBackSDataForTrackVkMy
import ru.braralio.adapter.data.SData
import ru.braralio.fragments.AbstractPage
import ru.braralio.fragments.FragmentMain
import ru.braralio.fragments.IGetterListener
import ru.braralio.fragments.IShowAlbumListener
import ru.braralio.fragments.IUpdateParList
import ru.braralio.fragments.dialog.MenuDialogFragmentTrack
import ru.braralio.model.binder.BinderAlbum
import ru.braralio.model.binder.BinderAudioTrack
import ru.braralio.model.binder.BinderShuffle
import ru.braralio.model.binder.IActionOnAlbum
import ru.braralio.model.binder.IActionOnShuffle
import ru.braralio.model.binder.IActionOnTrack
import ru.braralio.model.binder.action.ActionDownloadTrack
import ru.braralio.model.binder.action.ActionPlayAlbum
import ru.braralio.model.binder.action.ActionPlayTrack
import ru.braralio.model.binder.action.ActionShowAlbum
import ru.braralio.model.binder.action.ActionShuffle
import ru.braralio.model.presenter.PresenterOnMainFragment
import ru.braralio.model.viewmodel.ViewModelADTrack
import ru.braralio.model.viewmodel.ViewModelDownload
import ru.braralio.model.viewmodel.ViewModelGetTracksAndAlbumsFromInternet
import ru.braralio.model.wrapper.WrapperCompositeAlbum
import ru.braralio.model.wrapper.WrapperCrutch
import ru.braralio.model.wrapper.WrapperCrutchHorizontal
import ru.braralio.model.wrapper.WrapperModelAlbum
import ru.braralio.model.wrapper.WrapperModelTrack
import ru.braralio.model.wrapper.WrapperRandomImage
import ru.braralio.model.wrapper.WrapperTitle
import ru.braralio.provider.data.Broker
import ru.braralio.provider.runner.DeviceProvider
import ru.quasatec.vkontakte.api.IAlbum
import ru.quasatec.vkontakte.api.IAudioTrack
import ru.quasatec.vkontakte.model.Album
import ru.quasatec.vkontakte.model.AudioTrack

/**
 * The action classes receive this fragment as their listener, reaching back through getList,
 * showAlbum and updateList.
 */
class FragmentMyMusicSubPage : AbstractPage(), IGetterListener, IShowAlbumListener, IUpdateParList {

    companion object {
        val TITLE = R.string.my_music
    }

    private val KEY = "MY_MUSIC_PAGE"
    /**
     * Broker is a singleton, so the FROM_NET lists it holds outlive this fragment, which lets
     * onStart skip the network when they are already filled.
     */
    private val broker = Broker.instance
    private var loadingList: ProgressBar? = null
    private var presenter: PresenterOnMainFragment? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    private var viewModelDownload: ViewModelDownload? = null
    private var viewModelGetTrackFromInternet: ViewModelGetTracksAndAlbumsFromInternet? = null
    private var viewModelADTrack : ViewModelADTrack? = null

    private val PAGE = R.layout.subpage_fragment_my_music

    private val UPDATE = R.id.update
    private val LOADING = R.id.loading
    private val NAME = R.id.name
    private val IMAGE = R.id.circle_image
    private val RECYCLER = R.id.recycler_view

    /**
     * The presenter is read only in onStart, so it has to be set before then for the playlist in
     * the Broker to load.
     */
    fun setParentPresenter(x: PresenterOnMainFragment?) {
        presenter = x
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(PAGE, container, false)
        // If any registration step throws, for example on a null temporaryStorage, the renderers
        // after it are not registered, but the view is still set up and returned.
        try {
            //Registration multi-album
            run {
                val list  = ArrayList<IActionOnAlbum>()
                list.add(ActionShowAlbum(this))

                list.add(ActionPlayAlbum(vkApi?.audioTracks(),requireActivity().applicationContext,this,this))

                val binder = WrapperCompositeAlbum.registerCompositiveBinder()
                binder.registerRenderer(WrapperModelAlbum.registerBinder(BinderAlbum(requireContext(),list)))
                binder.registerRenderer(WrapperCrutchHorizontal.registerBinder())
                this.adapter.registerRenderer(binder);
            }


            //Registration track
            val list: MutableList<IActionOnTrack> = ArrayList()


            // BinderAudioTrack applies these actions to each track row in the order they are added
            // to the list.
            list.add(ActionPlayTrack(vkApi?.audioTracks(),this,requireActivity().applicationContext,this))


            list.add(ActionDownloadTrack(viewModelDownload!!,requireContext(),temporaryStorage!!))

            // Wires the overflow button of each track row to a menu built when the button is
            // clicked, not when the row is bound.
            list.add(object:IActionOnTrack{
                override fun bind(finder: ViewFinder, track: IAudioTrack) {
                    val btn = finder.find<ImageButton>(R.id.button2)
                    finder.find<ImageView>(R.id.button2).apply {
                        this.setImageResource(R.drawable.ic_more_vert_tracks)
                        this.visibility = View.VISIBLE
                    }
                    val onMoreClick = object : View.OnClickListener{
                        override fun onClick(v: View?) {

                            // The first menu entry depends on the Broker edit record for this
                            // track id: DELETE, meaning it was removed earlier, offers AddTrack;
                            // ADD or no record offers RemoveTrack.
                            val list = mutableListOf<SData>(when (Broker.instance.getEdit(track.id)) {
                                null -> {
                                    SData.SDataForTrack.RemoveTrack()
                                }
                                Broker.Edit.ADD -> {
                                    SData.SDataForTrack.RemoveTrack()
                                }
                                Broker.Edit.DELETE -> {
                                    SData.SDataForTrack.AddTrack()
                                }

                            },
                                SData.SDataForTrack.PlayNextTrack(),
                                SData.SDataForTrack.Download())
                            // The callback records the chosen id in localDeleteList; the
                            // viewModelADTrack observer uses these ids to drop tracks from the
                            // cached list once a delete succeeds.
                            val callBack = CallBackSDataForTrackVkMy(requireContext(),childFragmentManager,viewModelADTrack!!,viewModelDownload!!){x->
                                localDeleteList.add(x)
                            }
                            MenuDialogFragmentTrack(track, list, callBack)
                                .show(childFragmentManager.beginTransaction(),"Menu");
                        }

                    }
                    btn.setOnClickListener(onMoreClick);
                }

            })


            // Each renderer matches one wrapper type that updateLists produces; an item without a
            // registered renderer could not be shown.
            this.adapter.registerRenderer(WrapperCrutch.registerBinder(requireContext()));
            this.adapter.registerRenderer(WrapperModelTrack.registerBinder(BinderAudioTrack(requireContext(), list)))
            this.adapter.registerRenderer(WrapperTitle.registerBinder(object : ViewBinder.Binder<WrapperTitle> {
                override fun bindView(model: WrapperTitle, finder: ViewFinder, payloads: MutableList<Any>) {
                    val actionButton = finder.find<ImageButton>(R.id.action)
                    actionButton.setVisibility(View.VISIBLE)
                    actionButton.setImageResource(R.drawable.ic_more_vert_list)
                    actionButton.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            executeOnAttached {
                                val list = mutableListOf<SData>(SData.SDataForList.ChooseAndDeleteFromMyMusic()
                                    ,
                                    SData.SDataForList.ChooseAndAddIntoPlaylist()
                                    ,
                                    SData.SDataForList.ChooseAndDownload())

                                // The list is passed as a lambda that reads tempList when it is
                                // called, so the callback gets the tracks from the latest
                                // updateLists rather than those present when the row was bound.
                                val callback = CallBackSDataForTitleListVkMy(requireActivity() as ActivityMain,this@FragmentMyMusicSubPage,childFragmentManager,{ tempList?: ArrayList() },viewModelDownload!!,viewModelADTrack!!,resources.getString(R.string.audios))

                                MenuDialogFragmentTrack("Добавить в очередь",list, callback)
                                    .show(childFragmentManager.beginTransaction(), "Menu")
                            }
                        }
                    })
                }
            }))


            // The shuffle row gets the same track API and this fragment as its listeners.
            val mlist = mutableListOf<IActionOnShuffle>(ActionShuffle(this, vkApi?.audioTracks(), requireActivity().applicationContext, this))
            this.adapter.registerRenderer(
                WrapperRandomImage.registerBinder(BinderShuffle(mlist))
            );
        }catch (e:Exception){
            e.printStackTrace()
        }

        // The list starts empty; rows only appear once updateLists runs.
        adapter.setItems(ArrayList())
        recyclerView = view?.findViewById(RECYCLER)
        recyclerView?.layoutManager = LinearLayoutManager(requireContext())
        recyclerView?.setHasFixedSize(true)
        recyclerView?.adapter = adapter

        swipeRefreshLayout = view?.findViewById(UPDATE)
        // After a 1000 ms delay the refresh clears the error and calls get on the IO scope, then
        // turns the spinner off on the main scope once get returns; the data itself arrives
        // through the LiveData observer.
        swipeRefreshLayout?.setOnRefreshListener {
            swipeRefreshLayout?.postDelayed( Runnable {
                coroutineIO.launch { deleteError();viewModelGetTrackFromInternet?.get();
                    coroutineMain.launch {
                        swipeRefreshLayout?.isRefreshing = false
                    }
                }
            },1000)
        }

        loadingList = view?.findViewById(LOADING)

        return view
    }


    /**
     * Replaced only when updateLists receives a non-empty track list, so an empty result leaves
     * getList returning the previous tracks.
     */
    private var tempList: List<IAudioTrack>? = ArrayList()

    /**
     * Holds ids picked for removal in the track menu until a delete succeeds.
     */
    private var localDeleteList : MutableList<Long> = ArrayList();

    /**
     * Never returns null; an absent list becomes an empty one.
     */
    override fun getList(): List<IAudioTrack> {
        return tempList?:ArrayList();
    }

    /**
     * Forwards to the FragmentMain found under the tag equal to its class name; the new
     * FragmentMain instance only supplies that name, and nothing happens if no such fragment is
     * found.
     */
    override fun showAlbum(album: IAlbum) {
        (requireActivity().supportFragmentManager.findFragmentByTag(FragmentMain().javaClass.name) as? FragmentMain)?.showAlbum(album)
    }
    /**
     * Redraws every row without rebuilding the items.
     */
    override fun updateList() {
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    /**
     * This page has no album or artist context, so both getters return null.
     */
    override fun getIAlbum(): IAlbum? = null
    override fun getDArtist(): DeviceProvider.DArtist? = null

    /**
     * A null or empty cache triggers a fetch whose result comes back through the observer;
     * otherwise the page is rebuilt straight from the cached tracks and albums.
     */
    override fun onStart() {
        if(broker.getTracks(Broker.Tracks.FROM_NET).isNullOrEmpty()) coroutineIO.launch {
            viewModelGetTrackFromInternet?.get()
        }else{
            updateLists(Broker.instance.getTracks(Broker.Tracks.FROM_NET)!!, Broker.instance.getAlbums(Broker.Tracks.FROM_NET));
        }

        // When the Broker points at a VK playlist, the parent presenter is asked to load the
        // stored album.
        if(Broker.instance.getPoint() == Broker.Point.PLAYLIST_VK) {
            Broker.instance.album?.run {
                presenter?.loadPlayList(this);
            }
        }

        super.onStart()
    }

    /**
     * Rebuilds the whole item list. For example, 2 albums and 3 tracks give Crutch, Title,
     * Composite[spacer, A1, A2, spacer], Crutch, Title, RandomImage, T1, T2, T3: nine top-level
     * items. No albums and no tracks give an empty list.
     */
    fun updateLists(tracks: List<IAudioTrack>, albums: List<IAlbum>?){
        val list = ArrayList<ViewModel>()

        if(!albums.isNullOrEmpty()) {

            val albumRows = ArrayList<ViewModel>();
            albumRows.add(WrapperCrutchHorizontal())
            for (x in albums) {
                albumRows.add(WrapperModelAlbum(x))
            }
            albumRows.add(WrapperCrutchHorizontal())

            list.add(WrapperCrutch())
            list.add(WrapperTitle(resources.getString(R.string.playlists),false))
            val composite = WrapperCompositeAlbum();
            composite.mutableList = albumRows;
            list.add(composite);
        }


        // The title row, shuffle row and track rows appear only when there is at least one track.
        if(tracks.size > 0){
            tempList = tracks;

            list.add(WrapperCrutch())

            list.add(WrapperTitle())
            list.add(WrapperRandomImage())
            for (x in tracks) {
                list.add(WrapperModelTrack(x))
            }

        }

        // Replaces all items at once, so scroll-related state tied to item positions is reset by
        // notifyDataSetChanged.
        adapter.setItems(list)
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    /**
     * A fresh fetch view model is created on every attach, while the download view model comes
     * from getInstance and is shared; vkApi, dataBase and temporaryStorage must be non-null by now
     * or the !! throws.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        viewModelGetTrackFromInternet = ViewModelGetTracksAndAlbumsFromInternet(vkApi!!)
        viewModelDownload = ViewModelDownload.getInstance(requireContext(),vkApi!!.audioTracks(),dataBase!!,temporaryStorage!!);

        viewModelADTrack = ViewModelADTrack(vkApi!!.audioTracks(),temporaryStorage!!)

        subscribe()
    }

    fun subscribe(){
        // The download view model is shared, so a retained page attached again drops its earlier
        // observer before adding this one.
        viewModelDownload?.liveData?.removeObservers(this)
        // success, error and loading are checked one after another rather than as alternatives, so
        // one emission carrying several of them applies each in that order.
        viewModelGetTrackFromInternet?.liveData?.observe(this, Observer {

            if (it == null)
                return@Observer

            if (it.success != null) {
                deleteError()
                loadingList!!.visibility = INVISIBLE
                // The lists are stored as mutable lists, because the delete path later removes
                // items from the list returned by getTracks.
                broker.setList(Broker.Tracks.FROM_NET,it.success!!.trackList as MutableList<IAudioTrack>)
                broker.setMyAlbumList(Broker.Tracks.FROM_NET,it.success!!.albumList as MutableList<IAlbum>)
                updateLists(it.success!!.trackList, broker.getAlbums(Broker.Tracks.FROM_NET))
            }


            if (it.error != null) {
                loadingList!!.visibility = INVISIBLE
                // The retry action shows the spinner again and repeats the fetch on the IO scope.
                onErrorWithRetry {
                    loadingList?.visibility = VISIBLE
                    coroutineIO.launch { viewModelGetTrackFromInternet?.get() }
                }
            }

            // Clears the rows while loading, so the spinner is shown over an empty list.
            if (it.loading != null) {
                loadingList!!.visibility = VISIBLE
                adapter?.setItems(ArrayList())
                recyclerView?.adapter?.notifyDataSetChanged()
            }

        })


        // Progress is routed by the item's concrete type, and items that are neither AudioTrack
        // nor Album are ignored. Success passes 100, loading passes persent, and error passes
        // errorCode through the same progress parameter.
        viewModelDownload?.liveData?.observe(this, Observer {
            if (it == null)
                return@Observer



            //SUCCESS
            if (it.success != null) {
                val sc = it.success!!
                if(sc.t is AudioTrack){
                    notifyProgressBarOfSingleElement(sc.t, null,100)
                }else if(sc.t is Album){
                    notifyProgressBarOfSingleElement(null, sc.t,100)
                }
            }

            //LOADING
            if (it.loading != null) {
                val sc = it.loading!!
                if(sc.t is AudioTrack){
                    notifyProgressBarOfSingleElement(sc.t, null,sc.persent)
                }else if(sc.t is Album){
                    notifyProgressBarOfSingleElement(null, sc.t,sc.persent)
                }
            }

            //ERROR
            if (it.error != null) {

                val sc = it.error!!

                val erc = sc.errorCode


                if(sc.t is AudioTrack){
                    notifyProgressBarOfSingleElement(sc.t, null,erc)
                }else if(sc.t is Album){
                    notifyProgressBarOfSingleElement(null, sc.t,erc)
                }
            }
        })


        // Only attached when the parent is a FragmentMyMusicCreator. Each non-null value rebuilds
        // the page from the Broker cache and writes the track list back, or an empty list when
        // none is cached.
        try {
            if (parentFragment is FragmentMyMusicCreator) {
                val creator = parentFragment as FragmentMyMusicCreator
                creator.observer(this, {
                    if (it != null) {
                        val broker = Broker.instance;

                        val albums = broker.getAlbums(Broker.Tracks.FROM_NET)
                        val tracks = broker.getTracks(Broker.Tracks.FROM_NET)

                        broker.setList(Broker.Tracks.FROM_NET,tracks?: ArrayList())

                        updateLists(tracks?: ArrayList(), albums);
                    }
                })
            }
        }catch (e:Exception){
            e.printStackTrace()
        }

        // Handles the result of adding or removing a track in the user's music.
        viewModelADTrack?.liveData?.observe(this, Observer {
            if(it == null) return@Observer;

            if(it.success != null){
                run {
                    when (it.success!!.isAdding) {
                        true -> {
                            // Marking the id as ADD makes the track menu offer RemoveTrack for it
                            // next time.
                            Broker.instance.editAdd(it.success!!.track.id);
                            Toast.makeText(requireContext(), "Добавлено", Toast.LENGTH_SHORT).show()
                        }
                        // Marks the id as DELETE and then removes matching tracks from the cache.
                        // For example, localDeleteList [7] with cached ids [3, 7, 9] collects the
                        // track with id 7 and leaves [3, 9]. Matches are collected first and
                        // removed afterwards, so the list is not changed while it is being
                        // iterated.
                        false -> {
                            Broker.instance.editDelete(it.success!!.track.id);
                            val tracks = Broker.instance.getTracks(Broker.Tracks.FROM_NET)
                            if(!tracks.isNullOrEmpty()) {
                                val tracksFiltered = ArrayList<IAudioTrack>()

                                for(x in localDeleteList) tracks.forEach {
                                    if(it.id == x)tracksFiltered.add(it)
                                }


                                tracksFiltered.forEach {
                                    tracks.remove(it)
                                }


                                // localDeleteList is cleared only when the cache is non-empty;
                                // otherwise the ids stay until a later delete.
                                localDeleteList.clear();

                                broker.setList(Broker.Tracks.FROM_NET,tracks)
                                updateLists(tracks, Broker.instance.getAlbums(Broker.Tracks.FROM_NET));

                                Toast.makeText(requireContext(), "Удалено", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }
            }

            // Any failure, whether adding or deleting, shows the same short toast.
            if(it.error != null){
                Toast.makeText(requireContext(),"Ошибка",Toast.LENGTH_SHORT).show()
            }
        })

    }
}
