/*
 * Shows one album's tracks as a scrolling page: a header with cover and album-wide download state,
 * a shuffle tile, then one row per track. The album is handed in through setAlbum; onAttach then
 * builds the download and add/remove view models and subscribes to them. onCreateView registers
 * the row renderers once, attaches the adapter and subscribes again. onStart runs updateUI on the
 * IO scope to fetch tracks and post rows on the main scope. Download progress and add/remove
 * results come back through LiveData and are routed to per-row progress updates and toasts.
 */
package ru.braralio.fragments.playlist

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.github.vivchar.rendererrecyclerviewadapter.ViewModel
import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewBinder
import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewFinder
import kotlinx.coroutines.launch
import ru.braralio.ActivityMain
import ru.braralio.R
import ru.braralio.adapter.data.CallBackSDataForAlbumVk
import ru.braralio.adapter.data.CallBackSDataForTrackVkUnk
import ru.braralio.adapter.data.SData
import ru.braralio.fragments.AbstractPage
import ru.braralio.fragments.IGetterListener
import ru.braralio.fragments.IUpdateParList
import ru.braralio.fragments.dialog.MenuDialogFragmentTrack
import ru.braralio.fragments.mymusic.FragmentMyMusicCreator
import ru.braralio.model.Result
import ru.braralio.model.binder.BinderAlbumHead
import ru.braralio.model.binder.BinderAudioTrack
import ru.braralio.model.binder.BinderShuffle
import ru.braralio.model.binder.IActionOnTrack
import ru.braralio.model.binder.action.ActionDownloadTrack
import ru.braralio.model.binder.action.ActionOnMenuAlbum
import ru.braralio.model.binder.action.ActionOnMenuDownloadAlbum
import ru.braralio.model.binder.action.ActionPlayTrack
import ru.braralio.model.binder.action.ActionShuffle
import ru.braralio.model.error.ErrorDownload
import ru.braralio.model.loading.LoadingDownload
import ru.braralio.model.presenter.PresenterOnMainFragment
import ru.braralio.model.success.SuccessDownloadState
import ru.braralio.model.viewmodel.ViewModelADTrack
import ru.braralio.model.viewmodel.ViewModelDownload
import ru.braralio.model.wrapper.WrapperModelAlbum
import ru.braralio.model.wrapper.WrapperModelTrack
import ru.braralio.model.wrapper.WrapperRandomImage
import ru.braralio.provider.bd.AudioTrackEntity
import ru.braralio.provider.runner.DeviceProvider
import ru.quasatec.vkontakte.api.IAlbum
import ru.quasatec.vkontakte.api.IAudioTrack
import ru.quasatec.vkontakte.model.Album
import ru.quasatec.vkontakte.model.AudioTrack

class FragmentPlayListVk : AbstractPage(), IGetterListener, IUpdateParList {
    private var presenter: PresenterOnMainFragment? = null
    fun setParentPresenter(presenter: PresenterOnMainFragment) {
        this.presenter = presenter
    }

    /**
     * Returns the live field rather than a copy, so callers see the list that updateUI later
     * replaces.
     */
    override fun getList(): MutableList<IAudioTrack>{
        return listOfAudioTrack
    }
    override fun getIAlbum(): IAlbum? {
        return album
    }

    /**
     * Rebinds every row without changing the item list, so header and track icons pick up new
     * download state.
     */
    override fun updateList() {
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    /**
     * This page is built from an album, not an artist, so it never has one to report.
     */
    override fun getDArtist(): DeviceProvider.DArtist? {
        return null
    }

    /**
     * Created in onAttach; every `!!` use below assumes onAttach has already run.
     */
    private var viewModelDownload: ViewModelDownload? = null
        get() = field
    /**
     * Filled from the database in updateUI, only on the first load of tracks.
     */
    private var listOfDownloadedTracks = mutableListOf<AudioTrackEntity>()
    private var viewModelADTrack: ViewModelADTrack? = null
        get() = field

    /**
     * Header binder that shows title, author and cover, and picks the download icon from
     * in-progress, finished, failed or not-started state.
     */
    private inner class BinderHeadAsAlbumInPlaylist
        : ViewBinder.Binder<WrapperModelAlbum>
    {
        private var VISIBLE = View.VISIBLE
        private val INVISIBLE = View.INVISIBLE

        private val CHECK_CIRCLE = R.drawable.ic_check_circle
        private val ERROR = R.drawable.ic_error
        private val STANDART_IMAGE_DOWNLOAD = R.drawable.ic_download

        private fun allTracksDownloaded() : Boolean {
            return listOfAudioTrack
                .map {
                    listOfDownloadedTracks.firstOrNull { entity ->
                        (it.id == entity.id)
                    } != null
                }
                .all { it }
        }

        // Finds the views afresh on each bind and sets new click listeners, so a recycled header
        // never keeps the previous album's handlers.
        override fun bindView(model: WrapperModelAlbum, finder: ViewFinder, payloads: MutableList<Any>) {
            finder
                .setText(R.id.title, model.album.title)
                .setText(R.id.artist, model.album.author)

            // Tapping the download area queues the whole album, with no single track, on the IO
            // scope.
            finder.find<FrameLayout>(R.id.download_area).setOnClickListener {
                coroutineIO.launch {
                    viewModelDownload!!.download(null, model.album as Album)
                }
            }

            val loadBar = finder.find<ProgressBar>(R.id.load)
            val image = finder.find<ImageView>(R.id.download)

            // A non-null value means this album is downloading now, and the value is used directly
            // as the bar's progress.
            val loadingProgress = this@FragmentPlayListVk.temporaryStorage?.getLoadingAlbumById(model.album.id)
            if (loadingProgress != null) {
                loadBar.visibility = VISIBLE
                image.visibility = INVISIBLE

                loadBar.progress = loadingProgress
            }
            else {
                loadBar.visibility = INVISIBLE
                image.visibility = VISIBLE
                // Nothing is in progress, so the device database is read off the main thread and
                // the icon is set back on the main scope.
                coroutineIO.launch {
                    val byAlbum = DeviceProvider.getEntity().getByAlbum(album!!)

                    coroutineMain.launch {
                        // Counts stored entities against loaded tracks: an album of 12 tracks with
                        // 12 entities shows the check mark, with 11 it falls through to the error
                        // or plain download icon.
                        if (byAlbum.size == listOfAudioTrack.size) {
                            image.setImageResource(CHECK_CIRCLE)
                        }
                        else {
                            // An error recorded for this album id in temporaryStorage takes
                            // priority over the plain download icon.
                            if (this@FragmentPlayListVk.temporaryStorage!!.getErrorAlbumById(model.album.id) != null) {
                                image.setImageResource(ERROR)
                            }
                            else {
                                // Если всех нет на устройстве
                                image.setImageResource(STANDART_IMAGE_DOWNLOAD)
                            }
                        }
                    }
                }
            }
            val imageButton = finder.find<ImageButton>(R.id.back)

            imageButton.setOnClickListener {
                requireActivity().onBackPressed()
            }

            // Indexing the first cover URL throws on an empty list, and Uri parsing or starting
            // the load can also throw; either way the catch below shows the bundled cover instead.
            try {
                Glide
                    .with(this@FragmentPlayListVk)
                    .load(
                        Uri.parse(
                            model.album.coverUrls[0]
                        )
                    )
                    .transform(RoundedCorners(16))
                    .into(finder.find<ImageView>(R.id.cover))
            }
            catch (e: Exception) {
                try {
                    finder.find<ImageView>(R.id.cover).setBackgroundResource(R.drawable.dialog_rounder_album)
                    finder.find<ImageView>(R.id.cover).setImageResource(R.drawable.cover_basic_playlist)
                }
                catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    }

    /**
     * album and head are set together by setAlbum and must be set before updateUI, which unwraps
     * head with `!!`.
     */
    private var album: Album? = null
    private var head: WrapperModelAlbum? = null
    /**
     * Stays empty until updateUI fetches tracks; once filled, later updateUI calls reuse it
     * instead of fetching again.
     */
    private var listOfAudioTrack: MutableList<IAudioTrack> = mutableListOf()

    /**
     * Must be called before the fragment starts, since updateUI and the header binder both unwrap
     * album-derived state.
     */
    fun setAlbum(album: Album) {
        this.album = album
        this.head = WrapperModelAlbum(album)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.page_fragment_playlist, container, false)
        recyclerView = rootView.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView?.layoutManager = LinearLayoutManager(requireContext())
        // Tells the RecyclerView that item changes do not change its own size.
        recyclerView?.setHasFixedSize(true)
        try {
                // Renderers are registered on the adapter at most once; the flag is raised before
                // registering, so recreated views reuse the existing renderers.
                if (!flagOfRegisteredRender) {
                    flagOfRegisteredRender = true
                    // Album header renderer: a menu offering add to My Music, download and add to
                    // playlist, plus an album download action that reads the track count at call
                    // time.
                    adapter
                        .registerRenderer(
                            WrapperModelAlbum.registerBinderHeadAlbum(
                                BinderAlbumHead(
                                    requireActivity(),
                                    mutableListOf(
                                        ActionOnMenuAlbum(
                                            mutableListOf(
                                                SData.SDataForList.ChooseAndAddIntoMyMusic(),
                                                SData.SDataForList.ChooseAndDownload(),
                                                SData.SDataForList.ChooseAndAddIntoPlaylist()
                                            ),
                                            CallBackSDataForAlbumVk(requireActivity() as ActivityMain, this@FragmentPlayListVk, {
                                                // A lambda rather than the list itself, so the
                                                // callback sees the list that updateUI assigns later
                                                // instead of the empty one present now.
                                                listOfAudioTrack
                                            }, viewModelDownload!!, viewModelADTrack!!, album?.title),
                                            childFragmentManager
                                        ),
                                        ActionOnMenuDownloadAlbum(
                                            viewModelDownload!!,
                                            temporaryStorage!!,
                                            {listOfAudioTrack.size}
                                        )
                                    )
                                )
                            )
                        )

                    // Track row renderer with play, per-track download, and a menu button added by
                    // the inline action below.
                    adapter
                        .registerRenderer(
                            WrapperModelTrack.registerBinder(
                                BinderAudioTrack(
                                    requireContext(),
                                    mutableListOf(
                                        ActionPlayTrack(
                                            vkApi?.audioTracks(),
                                            this,
                                            requireActivity().applicationContext
                                            , this
                                        ),
                                        ActionDownloadTrack(
                                            viewModelDownload!!,
                                            requireContext(),
                                            temporaryStorage!!
                                        ),
                                        object : IActionOnTrack {
                                            // Shows the overflow icon on button2 and opens a track
                                            // menu with add to playlist, play next and download.
                                            override fun bind(finder: ViewFinder, track: IAudioTrack) {

                                                val imageButton2 = finder.find<ImageButton>(R.id.button2)
                                                finder.find<ImageView>(R.id.button2).apply {
                                                    setImageResource(R.drawable.ic_more_vert_tracks)
                                                    visibility = View.VISIBLE
                                                }

                                                imageButton2.setOnClickListener {
                                                    val menuTrack = MenuDialogFragmentTrack(
                                                        track,
                                                        mutableListOf(
                                                            SData.SDataForTrack.AddIntoPlaylist(),
                                                            SData.SDataForTrack.PlayNextTrack(),
                                                            SData.SDataForTrack.Download()
                                                        ),
                                                        CallBackSDataForTrackVkUnk(
                                                            viewModelADTrack!!,
                                                            viewModelDownload!!
                                                        )
                                                    )

                                                    // Shown through the child fragment manager under the
                                                    // tag "Menu".
                                                    menuTrack.show(
                                                        childFragmentManager.beginTransaction(),
                                                        "Menu"
                                                    )
                                                }
                                            }
                                        }),
                                )
                            )
                        )

                    // Shuffle tile renderer; its action gets the track API and this fragment as
                    // the source of tracks.
                    adapter
                        .registerRenderer(
                            WrapperRandomImage.registerBinder(
                                BinderShuffle(
                                    mutableListOf(
                                        ActionShuffle(
                                            this,
                                            vkApi?.audioTracks(),
                                            requireActivity().applicationContext
                                            , this
                                        ),
                                    )
                                )
                            )
                        )
                }
        }
        catch (e: Exception) {
            e.printStackTrace()
        }

        // Set outside the try, so the adapter is attached even if renderer registration threw.
        recyclerView!!.adapter = adapter

        // Replaces the observers added in onAttach with ones tied to this view's lifetime of the
        // fragment.
        subscribe()
        return rootView
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Shared download view model obtained through getInstance, while the add/remove view model
        // below is created new for each attach.
        viewModelDownload = ViewModelDownload.getInstance(
            requireContext(),
            vkApi!!.audioTracks(),
            dataBase!!,
            temporaryStorage!!
        )
        // Uses the same audio-track API and temporary storage as the download view model.
        viewModelADTrack = ViewModelADTrack(
            vkApi?.audioTracks()!!,
            temporaryStorage!!
        )
        // Subscribed here, as soon as the view models exist. onCreateView subscribes again, in place
        // of these observers.
        subscribe()
    }

    /**
     * Loading runs on the IO scope; the notify below only rebinds whatever items the adapter
     * already holds.
     */
    override fun onStart() {
        super.onStart()
        try {
            coroutineIO.launch {
                updateUI()
            }
            recyclerView?.adapter?.notifyDataSetChanged()
        }
        catch (e: Exception) { }
    }

    /**
     * Builds the item list in the order header, shuffle tile, tracks, and posts it twice: first
     * the header alone so it appears at once, then the full list.
     */
    fun updateUI() {
        val mList = mutableListOf<ViewModel>()
        mList.add(head!!)
        // Posting mList itself would let the main scope read a list that this thread is still
        // appending to.
        val headOnly = mList.toMutableList() // mList grows below on this thread
        coroutineMain.launch {
            adapter.setItems(headOnly)
            recyclerView?.adapter?.notifyDataSetChanged()
        }
        try {
            // Tracks and downloaded entities are fetched only on the first load; a failing fetch
            // is printed and only the header gets posted.
            if (listOfAudioTrack.isEmpty()) {
                val tracks = vkApi!!.audioTracks().get(album)
                listOfDownloadedTracks = dataBase?.audioTrackDao()?.getByAlbumId(album!!.id)!!.toMutableList()
                listOfAudioTrack = tracks as MutableList<IAudioTrack>
            }

            // For 3 tracks this gives [head, shuffle, t1, t2, t3]; with no tracks it stays [head].
            updateList(listOfAudioTrack, mList)
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
        coroutineMain.launch {
            adapter.setItems(mList)
            recyclerView?.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Appends nothing for an empty list, so the shuffle tile never appears without tracks.
     */
    private fun updateList(list: List<IAudioTrack>, mutList: MutableList<ViewModel>) {
        try {
            if (list.isNotEmpty()) {
                mutList.add(WrapperRandomImage())
                list.forEach { track ->
                    mutList.add(WrapperModelTrack(track))
                }
            }
        }
        catch (e: Exception) { }
    }


    /**
     * Routes download results to row progress updates and add/remove results to toasts, with this
     * fragment as the lifecycle owner.
     */
    fun subscribe() {
        // Called from onAttach and again from each onCreateView: the earlier observers go first.
        viewModelDownload?.liveData?.removeObservers(this)
        viewModelADTrack?.liveData?.removeObservers(this)
        // Подписка на уведомление о загрузке трека
        viewModelDownload?.liveData?.observe(this, object
            : Observer<Result<SuccessDownloadState<*>, LoadingDownload<*>, ErrorDownload<*>>> {
            // One result may carry success, loading and error parts, and they are handled in that
            // order, so the last one present sets the final progress shown.
            override fun onChanged(result: Result<SuccessDownloadState<*>, LoadingDownload<*>, ErrorDownload<*>>?) {
                if (result != null) {
                    val success: SuccessDownloadState<*>? = result.success
                    // Success (shown as 100), loading and error updates are routed by payload
                    // type, a single track or a whole album. Other payload types are ignored.
                    when (success?.t) {
                        is AudioTrack -> notifyProgressBarOfSingleElement(success.t as AudioTrack, null, 100)
                        is Album -> notifyProgressBarOfSingleElement(null, success.t as Album, 100)
                    }
                    // Loading updates pass the reported percent through unchanged.
                    if (result.loading != null) {
                        when(result.loading.t) {
                            is AudioTrack -> {
                                notifyProgressBarOfSingleElement(result.loading.t, null, result.loading.persent)
                            }
                            is Album -> {
                                notifyProgressBarOfSingleElement(null, result.loading.t, result.loading.persent)
                            }
                        }
                    }
                    // For errors the error code is passed in the progress slot, not a percent.
                    if (result.error != null) {
                        when(result.error.t) {
                            is AudioTrack -> {
                                notifyProgressBarOfSingleElement(result.error.t, null, result.error.errorCode)
                            }
                            is Album -> {
                                notifyProgressBarOfSingleElement(null, result.error.t, result.error.errorCode)
                            }
                        }
                    }
                }
            }
        })

        // Reports whether a track was added to or removed from My Music.
        viewModelADTrack?.liveData?.observe(this) { result ->
            if (result != null) {
                val success = result.success
                if (success != null) {
                    if (success.isAdding) {
                        try {
                            (parentFragment as? FragmentMyMusicCreator)?.observe {
                                success.track
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        // requireContext throws when the fragment is detached, so the toast is
                        // passed to executeOnAttached rather than shown directly.
                        executeOnAttached {
                            Toast.makeText(
                                requireContext(),
                                "Добавлено в Моя Музыка",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } else {

                        executeOnAttached {
                            Toast.makeText(requireContext(), "Удалено", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        }

    }

    /**
     * Pairs the item_head_playlist layout with WrapperModelAlbum items and a new header binder on
     * each call.
     */
    fun getRenderOnHead(): ViewBinder<WrapperModelAlbum> {
        val binder = BinderHeadAsAlbumInPlaylist()
        return ViewBinder(
            R.layout.item_head_playlist,
            WrapperModelAlbum::class.java,
            binder
        )
    }

}
