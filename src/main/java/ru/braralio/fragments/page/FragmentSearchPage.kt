/*
 * Runs a track search page: each text change or Done press goes into a subject that waits one
 * second of quiet, drops empty strings and passes the text to SearchConsumer. Results arrive
 * through the search view model observer and reach updateUI, which builds a sectioned adapter
 * list. onStart reloads the last results and phrase from Broker so the page reopens as it was
 * left. onCreate must run before onCreateView, because building the row actions dereferences
 * viewModelDownload and temporaryStorage with !!. Row menu choices come back through call, and
 * download progress from ViewModelDownload is forwarded to the matching row.
 */
package ru.braralio.fragments.page

import android.os.Bundle
import android.text.InputType
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.github.vivchar.rendererrecyclerviewadapter.ViewModel
import io.reactivex.subjects.PublishSubject
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.braralio.R
import ru.braralio.adapter.data.ICallBackSData
import ru.braralio.adapter.data.SData
import ru.braralio.fragments.AbstractPage
import ru.braralio.fragments.IGetterListener
import ru.braralio.mediaplayer.Player
import ru.braralio.model.Result
import ru.braralio.model.binder.BinderAudioTrack
import ru.braralio.model.binder.IActionOnTrack
import ru.braralio.model.binder.action.ActionDownloadTrack
import ru.braralio.model.binder.action.ActionPlayTrack
import ru.braralio.model.error.ErrorDownload
import ru.braralio.model.loading.LoadingDownload
import ru.braralio.model.presenter.PresenterOnMainFragment
import ru.braralio.model.success.SuccessDownloadState
import ru.braralio.model.viewmodel.ViewModelADTrack
import ru.braralio.model.viewmodel.ViewModelDownload
import ru.braralio.model.viewmodel.ViewModelOnSearch
import ru.braralio.model.wrapper.WrapperCrutch
import ru.braralio.model.wrapper.WrapperModelTrack
import ru.braralio.model.wrapper.WrapperTitle
import ru.braralio.provider.data.Broker
import ru.braralio.provider.runner.DeviceProvider
import ru.quasatec.vkontakte.api.IAlbum
import ru.quasatec.vkontakte.api.IAudioTrack
import ru.quasatec.vkontakte.model.Album
import ru.quasatec.vkontakte.model.AudioTrack

/**
 * Serves as its own ICallBackSData target for row menu actions and as the IGetterListener that
 * hands out the flat track list.
 */
class FragmentSearchPage : AbstractPage(),
    IGetterListener,
    ICallBackSData<IAudioTrack> {

    internal var editTextSearch: EditText? = null
    private var arrowBackAndSearch: ImageButton? = null
    private var backIcon: ImageButton? = null
    private var viewModelAddTrack: ViewModelADTrack? = null
    internal var viewModel: ViewModelOnSearch? = null
    private var viewModelDownload: ViewModelDownload? = null
    private var fr: Fragment? = null
    private var startFr: View? = null
    private var presenter: PresenterOnMainFragment? = null
    companion object {
        val SEARCH = "music.vk.search"
    }

    /**
     * Decides in updateSearchPane whether results or the start placeholder are shown; onStart only
     * ever sets it to true, and only when Broker has cached tracks.
     */
    internal var wasFind = false
    internal var loading: ProgressBar? = null
    internal val coroutine = CoroutineScope(Dispatchers.IO)
    internal var lastRequest = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.page_fragment_search, container, false)

        recyclerView = view.findViewById(R.id.recycler_view)

        recyclerView?.layoutManager = LinearLayoutManager(requireContext())
        recyclerView?.setHasFixedSize(true)

        startFr = view.findViewById(R.id.on_empty_res)

        try{
            // Renderers go onto the shared adapter only once, guarded by flagOfRegisteredRender,
            // so a recreated view does not register them again. Any exception here, including a
            // null hit by !!, is only printed and leaves the adapter without these renderers.
            if (!flagOfRegisteredRender){
                flagOfRegisteredRender = true

                // BinderAudioTrack attaches these actions to every track row; this fragment is
                // passed as the callback, so menu choices return through call.
                val listSAction = mutableListOf<IActionOnTrack>()
                listSAction.add(ActionPlayTrack(vkApi?.audioTracks(), this, requireActivity().applicationContext, this))
                listSAction.add(ActionDownloadTrack(viewModelDownload!!, requireContext(), temporaryStorage!!))
                listSAction.add(FoundTrackMenuAction(this))

                adapter.registerRenderer(WrapperCrutch.registerBinder(requireContext()))
                adapter.registerRenderer(WrapperModelTrack.registerBinder(BinderAudioTrack(requireContext(), listSAction)))
                adapter.registerRenderer(WrapperTitle.registerBinder())
            }
        } catch (e: Exception){
            e.printStackTrace()
        }

        // Set outside the try so the list gets its adapter even when registration was skipped or
        // failed.
        recyclerView!!.adapter = adapter

        loading = view.findViewById(R.id.page_fragment_loading)
        editTextSearch = view.findViewById(R.id.search_edit)
        // The flags combine plain text with the email-address variation of the soft keyboard.
        editTextSearch?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS

        arrowBackAndSearch = view.findViewById(R.id.search)
        backIcon = view.findViewById(R.id.close)

        // Needs the views found above and the view models built in onCreate; observers bound to
        // viewLifecycleOwner stop when the view is destroyed.
        subscribe()
        return view
    }

    /**
     * The list is made INVISIBLE and keeps its layout space, while deleteStartFr hides the
     * placeholder with GONE.
     */
    private fun showStartFr(){
        try{

            synchronized(this) {
                startFr?.visibility = View.VISIBLE
                recyclerView?.visibility = View.INVISIBLE
            }
        } catch (e: Exception){
            e.printStackTrace()
        }

    }
    private fun deleteStartFr(){
        try{
            startFr?.visibility = View.GONE
            recyclerView?.visibility = View.VISIBLE
        } catch (e: Exception){
            e.printStackTrace()
        }

    }

    override fun onStart() {
        // Broker keeps results between visits under two keys. Example: 0 own tracks and 4 shared
        // tracks still count as found, and only the shared section is drawn.
        val myTracks = Broker.instance.getTracks(Broker.Tracks.SEARCH_MY_MUSIC_VK)
        val allTracks = Broker.instance.getTracks((Broker.Tracks.SEARCH_ALL_MUSIC_VK))

        if (!myTracks.isNullOrEmpty() || !allTracks.isNullOrEmpty()){
            wasFind = true
            updateUI(myTracks, allTracks)
            // The phrase is read from the SEARCH_ALL_MUSIC_VK key, the same key updateSearchPane
            // clears.
            editTextSearch?.setText(Broker.instance.getPhrase(Broker.Tracks.SEARCH_ALL_MUSIC_VK) ?: "")
        }
        updateSearchPane()

        super.onStart()
    }

    /**
     * RemoveTrack and AddTrack both call attemptAdd and differ only in the false/true flag; both
     * run on coroutineIO, off the main thread. PlayNextTrack queues the track directly on the
     * calling thread. Any other SData kind does nothing.
     */
    override fun call(data: SData, iAudioTrack: IAudioTrack) {
        when(data){
            is SData.SDataForTrack.RemoveTrack -> coroutineIO.launch {
                viewModelAddTrack?.attemptAdd(mutableListOf(iAudioTrack), false)
            }
            is SData.SDataForTrack.PlayNextTrack -> Player.playerListOper.playNext(iAudioTrack)
            is SData.SDataForTrack.AddTrack -> coroutineIO.launch {
                viewModelAddTrack?.attemptAdd(mutableListOf(iAudioTrack), true)
            }
        }
    }

    private fun subscribe(){
        viewModelAddTrack?.liveData?.observe(viewLifecycleOwner,  ViewModelAddTrackObserver(this))

        arrowBackAndSearch?.setImageResource(R.drawable.ic_search_arrow_back)
        arrowBackAndSearch?.setOnClickListener(ArrowBackClickListener(this))

        // Every keystroke emits here; the debounce in init turns a burst of typing into one
        // search.
        editTextSearch?.afterTextChanged{
            searchAfterTimes.onNext(it) //отпраляем в тему
        }

        editTextSearch?.setOnEditorActionListener(object :  TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Done pushes the current text into the same subject, so it still waits out the
                // debounce. Returning false lets the editor also run its default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE){
                    searchAfterTimes.onNext(editTextSearch?.text.toString())
                }
                return false
            }
        })

        viewModel?.liveData?.observe(viewLifecycleOwner,  SearchStateObserver(this))

        backIcon?.visibility = View.VISIBLE
        backIcon?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                requireActivity().onBackPressed()
            }
        })


        // All three download states go through the same helper, and its third argument carries the
        // shown progress.
        viewModelDownload?.liveData?.observe(viewLifecycleOwner, object : Observer<Result<SuccessDownloadState<*>, LoadingDownload<*>, ErrorDownload<*>>>{
            override fun onChanged(result: Result<SuccessDownloadState<*>, LoadingDownload<*>, ErrorDownload<*>>?) {
                    result?.let{
                        // The three checks are independent, so if a result holds more than one
                        // state the helper runs for each, in the order success, loading, error.
                        // Payloads other than AudioTrack or Album are ignored.
                        if(it.success != null){
                            val temp = it.success.t
                            if (temp is AudioTrack){
                                notifyProgressBarOfSingleElement(temp, null, 100)
                            } else if(temp is Album){
                                notifyProgressBarOfSingleElement(null, temp, 100)
                            }
                        }
                        if (it.loading != null){
                            val temp = it.loading.t
                            if (temp is AudioTrack){
                                notifyProgressBarOfSingleElement(temp, null, it.loading.persent)
                            } else if(temp is Album){
                                notifyProgressBarOfSingleElement(null, temp, it.loading.persent)
                            }
                        }
                        if (it.error != null){
                            val temp = it.error.t
                            if (temp is AudioTrack){
                                // The error code is passed in the same slot as the percent.
                                notifyProgressBarOfSingleElement(temp, null, it.error.errorCode)
                            } else if(temp is Album){
                                notifyProgressBarOfSingleElement(null, temp, it.error.errorCode)
                            }
                        }
                    }
            }
        })
    }

    /**
     * Each non-empty group gets a WrapperCrutch, then a title, then its tracks. Example: 2 own and
     * 3 shared tracks give 9 adapter items (crutch, title, 2 tracks, crutch, title, 3 tracks) but
     * 5 entries in audioTrackList. Adapter positions therefore do not match audioTrackList indexes.
     */
    internal fun updateUI(myTracks: List<IAudioTrack>?, allTracks: List<IAudioTrack>?) {
        val  list = mutableListOf<ViewModel>()
        // A new list replaces the old one, so a list returned earlier by getList keeps the old
        // tracks.
        audioTrackList = ArrayList()

        if (!myTracks.isNullOrEmpty()) {

            list.add(WrapperCrutch()) //нижняя граница
            val title = WrapperTitle(resources.getString(R.string.my_tracks))
            list.add(title)

            for (song in myTracks) {
                list.add(WrapperModelTrack(song,  true))
            }
            audioTrackList.addAll(myTracks)
        }

        if (!allTracks.isNullOrEmpty()) {

            list.add(WrapperCrutch()) //нижняя граница
            val title = WrapperTitle(resources.getString(R.string.all_tracks))
            list.add(title)

            for (song in allTracks) {
                list.add(WrapperModelTrack(song,  true))
            }
            audioTrackList.addAll(allTracks)
        }

        // The list is empty only when both inputs are null or empty.
        if (list.isEmpty()){
            onEmptyList()
        } else{
            onDeleteEmptySearchList()
        }

        adapter.setItems(list)
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    /**
     * Shows results with a close icon when something was found; otherwise it resets the page to
     * its start state.
     */
    fun updateSearchPane() {
        if (wasFind) {
            deleteStartFr()
            arrowBackAndSearch?.setImageResource(R.drawable.ic_close)
        } else {
            showStartFr()

            adapter.setItems(mutableListOf())
            recyclerView?.adapter?.notifyDataSetChanged()
            onDeleteEmptySearchList()
            // Clearing the Broker phrase means a later onStart restores no text.
            Broker.instance.setPhrase(Broker.Tracks.SEARCH_ALL_MUSIC_VK, null)
            arrowBackAndSearch?.setImageResource(R.drawable.ic_search)
            // Setting empty text fires the watcher with "", which the filter in init drops, so no
            // search starts.
            editTextSearch?.setText(R.string.empty_string)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The null checks keep existing view models if onCreate runs again on the same instance.
        // vkApi, temporaryStorage and dataBase must already be set, or !! throws.
        if (viewModel == null)
            viewModel = ViewModelOnSearch()
        if (viewModelAddTrack == null)
            viewModelAddTrack = ViewModelADTrack(vkApi!!.audioTracks(), temporaryStorage!!)
        if (viewModelDownload == null){
            viewModelDownload = ViewModelDownload.getInstance(requireContext(), vkApi!!.audioTracks(), dataBase!!, temporaryStorage!!)
        }
    }

    /**
     * Created when the fragment object is constructed, so it lives as long as the fragment, not
     * its view.
     */
    private val searchAfterTimes  = PublishSubject.create<String>()
    private val TIME_WAIT = 1000L
    init{
        // Example: typing "a", "ab", "abc" within a second emits only "abc", 1000 ms after the
        // last key. RxJava's debounce delivers on its computation scheduler, not the main thread.
        searchAfterTimes
            .debounce(TIME_WAIT, TimeUnit.MILLISECONDS) // делаем задержку в TIME_WAIT; когда прошло TIME_WAIT с последнего вызова, тогда propogate
            .filter{
                it.isNotEmpty()
            }
            .subscribe(SearchConsumer(this))
    }

    /**
     * Wraps the lambda in a TextChangedWatcher that is added as a text-change listener.
     */
    fun EditText.afterTextChanged(afterTextChanged: (String) -> Unit) {
        this.addTextChangedListener(TextChangedWatcher(afterTextChanged))
    }

    /**
     * Holds the tracks in display order, own tracks first and then shared tracks, with no header
     * items.
     */
    private var audioTrackList = mutableListOf<IAudioTrack>()
    override fun getList(): MutableList<IAudioTrack> {
        return audioTrackList
    }
    /**
     * Always returns null, as does getIAlbum below.
     */
    override fun getDArtist(): DeviceProvider.DArtist? {
        return null
    }
    override fun getIAlbum(): IAlbum? {
        return null
    }


}
