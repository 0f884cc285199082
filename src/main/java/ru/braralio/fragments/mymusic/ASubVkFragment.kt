/*
 * Shows one VK track list in a RecyclerView, with swipe-to-refresh, a menu on each track row and a
 * menu for the whole list; subclasses choose which list is fetched and which Broker key caches it.
 * onAttach creates the add, download and fetch view models and subscribes to their live data, and
 * onCreateView registers one renderer per row type on the page adapter. onStart either draws the
 * list cached in Broker or asks ViewModelGetTop to load it. Fetch results are cached and drawn by
 * updateList, which also keeps the list for getList; add and download results come back through
 * the same observers.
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
import ru.braralio.adapter.data.CallBackSDataForTitleListVkUnk
import ru.braralio.adapter.data.CallBackSDataForTrackVkUnk
import ru.braralio.adapter.data.SData
import ru.braralio.fragments.AbstractPage
import ru.braralio.fragments.FragmentMain
import ru.braralio.fragments.IGetterListener
import ru.braralio.fragments.IShowAlbumListener
import ru.braralio.fragments.IUpdateParList
import ru.braralio.fragments.dialog.MenuDialogFragmentTrack
import ru.braralio.model.Result
import ru.braralio.model.binder.BinderAudioTrack
import ru.braralio.model.binder.BinderShuffle
import ru.braralio.model.binder.IActionOnShuffle
import ru.braralio.model.binder.IActionOnTrack
import ru.braralio.model.binder.action.ActionDownloadTrack
import ru.braralio.model.binder.action.ActionPlayTrack
import ru.braralio.model.binder.action.ActionShuffle
import ru.braralio.model.error.ErrorDownload
import ru.braralio.model.loading.LoadingDownload
import ru.braralio.model.success.SuccessAddTrack
import ru.braralio.model.success.SuccessDownloadState
import ru.braralio.model.success.SuccessGetSingleListIAudioTrack
import ru.braralio.model.viewmodel.ViewModelADTrack
import ru.braralio.model.viewmodel.ViewModelDownload
import ru.braralio.model.viewmodel.ViewModelGetTop
import ru.braralio.model.wrapper.WrapperCrutch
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
 * Subclasses supply the source, cache key, title string and header row through the four abstract
 * hooks below.
 */
abstract class ASubVkFragment : AbstractPage(), IGetterListener, IShowAlbumListener, IUpdateParList {

    /**
     * Created in onAttach and null before it, which is why most call sites use safe calls.
     */
    var viewModelGetTop: ViewModelGetTop? = null
    var viewModelAddTrack: ViewModelADTrack? = null
    var viewModelDownload: ViewModelDownload? = null

    /**
     * Both views are bound in onCreateView; the observers check loading for null because results
     * can arrive before the view exists.
     */
    var swipeRefreshLayout: SwipeRefreshLayout? = null
    var loading: ProgressBar? = null

    /**
     * Selects which list ViewModelGetTop fetches, on first start, on pull-to-refresh and on retry.
     */
    protected abstract fun getFrom(): ViewModelGetTop.From
    /**
     * Broker key used both to read the cached list in onStart and to store fetched lists in the
     * success observer, so the two must match.
     */
    protected abstract fun getTracks(): Broker.Tracks
    /**
     * String resource id whose text is handed to the list menu callback as the list's name.
     */
    protected abstract fun getTitleElem(): Int
    protected abstract fun getTitleViewModel(): WrapperTitle


    /**
     * A cached list that is null or empty triggers a fetch on the IO coroutine; the fetch result
     * is not returned here but arrives in the observer set up by subscribe. A non-empty cached
     * list is drawn straight away, with no request.
     */
    override fun onStart() {
        val liveData = Broker.instance.getTracks(getTracks())
        if (liveData == null || liveData.isEmpty()) {
            coroutineIO.launch {
                viewModelGetTop?.get(getFrom())
            }
        } else {
            updateList(liveData)
        }
        super.onStart()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The !! calls require vkApi, temporaryStorage and dataBase to be set by the time the
        // fragment attaches.
        viewModelAddTrack = ViewModelADTrack(vkApi!!.audioTracks(), temporaryStorage!!)
        viewModelDownload = ViewModelDownload
            .getInstance(requireContext(), vkApi!!.audioTracks(), dataBase!!, temporaryStorage!!)
        viewModelGetTop = ViewModelGetTop(vkApi!!.audioTracks())
        // Must run after the three view models exist, since subscribe uses safe calls and would
        // silently observe nothing for any that is still null.
        subscribe()
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.subpage_fragment_my_music, container, false)

        swipeRefreshLayout = view.findViewById(R.id.update)
        // Waits 1000 ms, then starts a new fetch on IO and, separately on the main coroutine,
        // hides the refresh spinner without waiting for the fetch; the ProgressBar then tracks the
        // fetch through the loading and success states.
        swipeRefreshLayout!!.setOnRefreshListener {
            swipeRefreshLayout!!.postDelayed({
                coroutineIO.launch {
                    // Clears any error view left by a failed load before fetching again.
                    deleteError()
                    viewModelGetTop?.get(getFrom())
                }

                coroutineMain.launch {
                    swipeRefreshLayout?.isRefreshing = false
                }

            }, 1000)
        }

        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView?.layoutManager = LinearLayoutManager(requireContext())
        recyclerView?.setHasFixedSize(true)

        loading = view.findViewById(R.id.loading)


        recyclerView?.apply {
            // the page's renderer adapter, not the RecyclerView's current one
            val adapter = this@ASubVkFragment.adapter
            // The WrapperCrutch renderer is needed because updateList always puts a WrapperCrutch
            // item first, even for an empty list.
            adapter!!.registerRenderer(WrapperCrutch.registerBinder(requireContext()))

            // Each action in this list is bound by BinderAudioTrack for every track row: play,
            // download, then the overflow menu.
            val onActions: MutableList<IActionOnTrack> = ArrayList()
            onActions.add(
                ActionPlayTrack(
                    vkApi?.audioTracks(),
                    this@ASubVkFragment,
                    requireActivity().applicationContext,
                    this@ASubVkFragment
                )
            )
            onActions.add(
                ActionDownloadTrack(
                    viewModelDownload!!,
                    requireContext(),
                    temporaryStorage!!
                )
            )
            // Overflow menu action; the same button2 view is looked up once as an ImageButton for
            // the click and once as an ImageView for the icon.
            onActions.add(object : IActionOnTrack {
                override fun bind(finder: ViewFinder, track: IAudioTrack) {
                    val moreOfTheAction: ImageButton = finder.find(R.id.button2)
                    val imageView: ImageView = finder.find(R.id.button2)
                    imageView.setImageResource(R.drawable.ic_more_vert_tracks)
                    imageView.visibility = View.VISIBLE

                    moreOfTheAction.setOnClickListener {
                        // The first menu entry depends on the track's Broker edit state: no record
                        // or DELETE offers Add, ADD offers Remove. For example, a track added
                        // earlier and not removed since shows Remove.
                        val edit = Broker.instance.getEdit(track.id)
                        val s: SData = when (edit) {
                            null -> SData.SDataForTrack.AddTrack()
                            Broker.Edit.DELETE -> SData.SDataForTrack.AddTrack()
                            Broker.Edit.ADD -> SData.SDataForTrack.RemoveTrack()
                        }

                        // The callback passes the chosen entry to viewModelAddTrack or
                        // viewModelDownload, whose results come back through the observers in
                        // subscribe.
                        val md = MenuDialogFragmentTrack(
                            track, mutableListOf(
                                s,
                                SData.SDataForTrack.PlayNextTrack(),
                                SData.SDataForTrack.Download()
                            ), CallBackSDataForTrackVkUnk(viewModelAddTrack!!, viewModelDownload!!)
                        )
                        md.show(childFragmentManager.beginTransaction(), "Menu")
                    }
                }
            })
            adapter!!.registerRenderer(
                WrapperModelTrack.registerBinder(
                    BinderAudioTrack(
                        requireContext(),
                        onActions
                    )
                )
            )
            // Header row binder: its button opens a menu that acts on the whole list.
            adapter!!.registerRenderer(
                WrapperTitle.registerBinder(object :
                    ViewBinder.Binder<WrapperTitle> {
                    override fun bindView(
                        model: WrapperTitle,
                        finder: ViewFinder,
                        payloads: MutableList<Any>
                    ) {
                        val imageView: ImageButton = finder.find(R.id.action)
                        imageView.visibility = View.VISIBLE
                        imageView.setImageResource(R.drawable.ic_more_vert_list)
                        imageView.setOnClickListener {

                            // requireActivity and childFragmentManager throw when the fragment is
                            // detached, so the menu is built inside executeOnAttached.
                            executeOnAttached {
                                val md = MenuDialogFragmentTrack(
                                    "Добавить в очередь",
                                    mutableListOf(
                                        SData.SDataForList.ChooseAndAddIntoMyMusic(),
                                        SData.SDataForList.ChooseAndAddIntoPlaylist(),
                                        SData.SDataForList.ChooseAndDownload()
                                    ),
                                    CallBackSDataForTitleListVkUnk(
                                        requireActivity() as ActivityMain,
                                        this@ASubVkFragment,
                                        childFragmentManager,
                                        { getList() },
                                        viewModelDownload!!,
                                        viewModelAddTrack!!,
                                        this@ASubVkFragment.resources.getString(getTitleElem())
                                    )
                                )
                                md.show(childFragmentManager.beginTransaction(), "Menu")
                            }
                        }
                    }
                })
            )

            // The shuffle row gets a single action, which is given this page as well as the audio
            // API.
            val listOfActions: MutableList<IActionOnShuffle> = ArrayList()
            listOfActions.add(
                ActionShuffle(
                    this@ASubVkFragment,
                    vkApi?.audioTracks(),
                    requireActivity().applicationContext,
                    this@ASubVkFragment
                )
            )
            adapter!!.registerRenderer(WrapperRandomImage.registerBinder(BinderShuffle(listOfActions)))
            // Hands the renderer adapter to the RecyclerView only after all renderers are
            // registered.
            setAdapter(adapter)
        }
        return view
    }

    fun subscribe() {
        // Fetch observer: success hides the spinner, clears the error view, caches the list and
        // draws it; loading shows the spinner and empties the rows; error hides the spinner and
        // shows a retry that restarts the same fetch.
        viewModelGetTop?.liveData?.observe(
            this, object : Observer<Result<SuccessGetSingleListIAudioTrack,
                    Int, Int>> {
                override fun onChanged(result: Result<SuccessGetSingleListIAudioTrack, Int, Int>?) {
                    if (result == null) return
                    if (result.success != null) {
                        if (loading != null) loading!!.visibility = INVISIBLE
                        deleteError()
                        // Caching before drawing means a later onStart reuses this list instead of
                        // fetching again.
                        Broker.instance.setList(getTracks(), result.success!!.list)
                        updateList(result.success!!.list)
                    }
                    if (result.loading != null) {
                        if (loading != null) loading!!.visibility = VISIBLE

                        // Clears the rows so stale tracks are not shown while the new list loads.
                        adapter!!.setItems(ArrayList())
                        recyclerView?.adapter?.notifyDataSetChanged()
                    }
                    if (result.error != null) {
                        if (loading != null) loading!!.visibility = INVISIBLE
                        onErrorWithRetry {
                            if (loading != null) loading!!.visibility = VISIBLE
                            coroutineIO.launch {
                                viewModelGetTop?.get(getFrom())
                            }

                        }
                    }
                }
            })

        // Add/remove observer: when isAdding is true, the track is passed to a parent
        // FragmentMyMusicCreator, if that is the parent, and an added toast is shown; otherwise a
        // removed toast is shown.
        viewModelAddTrack?.liveData?.observe(
            this, object : Observer<Result<SuccessAddTrack,
                    String, Long>> {
                override fun onChanged(result: Result<SuccessAddTrack, String, Long>?) {
                    if (result == null) return
                    if (result.success != null) {
                        if (result.success.isAdding) {

                            try {
                                val parent = parentFragment
                                if (parent is FragmentMyMusicCreator) {
                                    parent.observe {
                                        result.success.track
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            executeOnAttached {
                                Toast.makeText(requireContext(), "Добавлено в Моя Музыка", Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            executeOnAttached {
                                Toast.makeText(requireContext(), "Удалено", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }
            })


        // Download observer: every state is routed to one row, by track or by album. Success
        // passes 100, loading passes persent, and error passes errorCode in the same argument.
        // Objects that are neither AudioTrack nor Album are ignored.
        viewModelDownload?.liveData?.observe(this, object : Observer<Result<SuccessDownloadState<*>, LoadingDownload<*>, ErrorDownload<*>>> {
            override fun onChanged(result: Result<SuccessDownloadState<*>, LoadingDownload<*>, ErrorDownload<*>>?) {
                if (result == null) return
                if (result.success != null) {
                    val t = result.success!!.t
                    when (t) {
                        is AudioTrack ->  notifyProgressBarOfSingleElement(t, null, 100)
                        is Album ->  notifyProgressBarOfSingleElement(null, t, 100)
                    }
                }
                if (result.loading != null) {
                    val t = result.loading!!.t
                    when (t) {
                        is AudioTrack -> notifyProgressBarOfSingleElement(
                            t,
                            null,
                            result.loading!!.persent
                        )
                        is Album -> notifyProgressBarOfSingleElement(
                            null,
                            t,
                            result.loading!!.persent
                        )
                    }
                }
                if (result.error != null) {
                    val t = result.error!!.t
                    when (t) {
                        is AudioTrack -> notifyProgressBarOfSingleElement(
                            t,
                            null,
                            result.error!!.errorCode
                        )
                        is Album -> notifyProgressBarOfSingleElement(
                            null,
                            t,
                            result.error!!.errorCode
                        )
                    }
                }
            }
        })

    }

    /**
     * Rebuilds every row. A WrapperCrutch always comes first; a non-empty list adds the title, the
     * shuffle row and one row per track, so 3 tracks give 6 items and an empty list gives 1 item.
     */
    fun updateList(
        list: List<IAudioTrack>,
    ) {
        // Stored before the rows are built so getList, used by the list menu and the actions,
        // returns exactly what is drawn.
        this.listOfAudioTrack = list
        val listOfModels: MutableList<ViewModel> = ArrayList()
        listOfModels.add(WrapperCrutch())
        if (list.isNotEmpty()) {
            listOfModels.add(getTitleViewModel())
            listOfModels.add(WrapperRandomImage())
            for (iAudioTrack in list) {
                listOfModels.add(WrapperModelTrack(iAudioTrack, true))
            }
        }
        adapter!!.setItems(listOfModels)
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    /**
     * Starts empty, so getList returns an empty list until the first updateList.
     */
    private var listOfAudioTrack: List<IAudioTrack> = ArrayList()
    override fun getList(): List<IAudioTrack> {
        return listOfAudioTrack
    }

    /**
     * Finds FragmentMain by a tag equal to its class name, taken from a new FragmentMain instance,
     * and does nothing if no such fragment is found.
     */
    override fun showAlbum(album: IAlbum) {
        val fragment =
            requireActivity().supportFragmentManager.findFragmentByTag(FragmentMain().javaClass.name)
        if (fragment is FragmentMain) {
            fragment.showAlbum(album)
        }
    }

    /**
     * Redraws the existing rows without rebuilding them or touching listOfAudioTrack.
     */
    override fun updateList() {
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    /**
     * This page is not tied to a single artist or album, so both lookups return null.
     */
    override fun getDArtist(): DeviceProvider.DArtist? = null

    override fun getIAlbum(): IAlbum? = null

}
