/*
 * Loads items of type T from the device through a ViewModelGetFromDevice and switches the page
 * among list, loading, error and empty views from the results on its liveData. Subclasses supply
 * filter, getItems and wrapperModel, and every refresh of the shown list goes through filter: a
 * search query arriving in request, onStart, and onResume once data exists. Loading is started by
 * runWithAskPermInCorr, which first asks for storage permission through ActivityMain when needed,
 * or by the pull-to-refresh listener set in onSwipe. onAttach registers this page with the parent
 * DeviceMusicPageCreator and onDetach removes it, so the two calls come in pairs.
 */
package ru.braralio.fragments.devicemusic

import android.content.Context
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.github.vivchar.rendererrecyclerviewadapter.ViewModel
import kotlinx.coroutines.launch
import ru.braralio.ActivityMain
import ru.braralio.R
import ru.braralio.app.App
import ru.braralio.fragments.AbstractPage
import ru.braralio.fragments.IGetterListener
import ru.braralio.model.viewmodel.ViewModelGetFromDevice
import ru.braralio.provider.runner.DeviceProvider
import ru.braralio.provider.runner.Runner
import ru.quasatec.vkontakte.api.IAlbum
import ru.quasatec.vkontakte.api.IAudioTrack

abstract class ASubDeviceFragment<T> : AbstractPage(), IGetterListener,
    ISenderSearchReq {

    /**
     * Each value selects one visibility combination in oper; ERROR and DENIED both show the error
     * view but with different texts set by updateErrorFr.
     */
    enum class EOper {
        SUCCESS,
        ERROR,
        LOADING,
        DENIED, EMPTY
    }

    /**
     * Last query given to request; null until request is first called.
     */
    protected var searchParam: String? = null
    protected var viewModelGetterTemplate: ViewModelGetFromDevice<T>? = null
    /**
     * On a successful result subscribe passes this list to filter and checks only the result's own
     * list for emptiness; onResume also skips filtering while this list is empty.
     */
    protected var listOfTemplate: MutableList<T> = ArrayList()
    protected var loading: ProgressBar? = null
    protected var error: View? = null
    protected var empty: View? = null
    protected var errorTitle: TextView? = null
    protected var errorText: TextView? = null
    protected var swipeRefreshLayout: SwipeRefreshLayout? = null
    private val instanceObserve = InstanceObserve(this)

    /**
     * Works only after swipeRefreshLayout has been assigned. A pull waits 1000 ms, runs
     * findOnDevice on the IO coroutine, and only after it returns hides the spinner.
     */
    protected fun onSwipe() {
        swipeRefreshLayout?.setOnRefreshListener {
            swipeRefreshLayout?.postDelayed({
                coroutineIO.launch {
                    viewModelGetterTemplate?.findOnDevice()
                    // Switched to the main coroutine because isRefreshing changes view state.
                    coroutineMain.launch {
                        swipeRefreshLayout?.isRefreshing = false
                    }
                }
            }, 1000)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (parentFragment as? DeviceMusicPageCreator)?.observer(this, instanceObserve)
    }

    override fun onDetach() {
        (parentFragment as? DeviceMusicPageCreator)?.removeObserver(this)
        super.onDetach()
    }

    // Loads the device music, asking for the storage permission first when needed.
    protected fun runWithAskPermInCorr() {
        val activity = requireActivity()
        // Shared by the branch that runs right away and the permission-granted callback, so both
        // start the same IO load.
        fun findOnDevice() {
            coroutineIO.launch {
                viewModelGetterTemplate?.findOnDevice()
            }
        }
        // Nothing is loaded when the host activity is not ActivityMain.
        if(activity is ActivityMain) {
            if(activity.shouldAskPermissionWriteExternalStorage()) {
                // Both callbacks are registered before the request is made so that whichever
                // answer comes back reaches this page.
                activity.registerObservablePermissionGranted(object: ActivityMain.IPermissionGranted{
                    override fun func() {
                        findOnDevice()
                    }
                })
                activity.registerObservablePermissionDenied(object: ActivityMain.IPermissionDenied{
                    override fun func() {
                        permissionDenied()
                    }
                })
                activity.askWriteExternalStoragePermission()
            } else {
                findOnDevice()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        filter()
    }

    protected fun getRuner(): Runner {
        // requireActivity throws when the fragment is detached, and the cast fails if the
        // application is not App.
        return (requireActivity().application as App).runner
    }

    private fun permissionDenied() {
        oper(EOper.DENIED)
    }

    /**
     * Computes all four visibilities first, then applies them, skipping any view still null. For
     * example, LOADING leaves only the progress bar VISIBLE and the list, error and empty views
     * INVISIBLE.
     */
    protected fun oper(eOper: EOper) {
        val recyclerViewState: Int
        val errorState: Int
        val loadingState: Int
        val emptyState: Int
        when (eOper) {
            EOper.SUCCESS -> {
                recyclerViewState = VISIBLE
                errorState = INVISIBLE
                loadingState = INVISIBLE
                emptyState = INVISIBLE
            }
            EOper.ERROR -> {
                recyclerViewState = INVISIBLE
                errorState = VISIBLE
                loadingState = INVISIBLE
                emptyState = INVISIBLE
                updateErrorFr(eOper)
            }
            EOper.LOADING -> {
                recyclerViewState = INVISIBLE
                errorState = INVISIBLE
                loadingState = VISIBLE
                emptyState = INVISIBLE
            }
            EOper.EMPTY -> {
                recyclerViewState = INVISIBLE
                errorState = INVISIBLE
                loadingState = INVISIBLE
                emptyState = VISIBLE
            }
            EOper.DENIED -> {
                recyclerViewState = INVISIBLE
                errorState = VISIBLE
                loadingState = INVISIBLE
                emptyState = INVISIBLE
                updateErrorFr(eOper)
            }
        }
        recyclerView?.apply {
            visibility = recyclerViewState
        }
        error?.apply {
            visibility = errorState
        }
        empty?.apply {
            visibility = emptyState
        }
        loading?.apply {
            visibility = loadingState
        }
    }

    /**
     * For DENIED the text is shown and tapping it calls onCanNotShouldAskPermission. For ERROR the
     * text is hidden and its click listener replaced with an empty one, so a handler left from
     * DENIED no longer fires. Other states change nothing here.
     */
    private fun updateErrorFr(eOper: EOper) {
        when (eOper) {
            EOper.DENIED -> {
                errorText?.visibility = View.VISIBLE
                errorText?.setText(R.string.text_permission_denied_into_device_music)
                errorText?.setOnClickListener {
                    val activity = requireActivity()
                    if (activity is ActivityMain) {
                        activity.onCanNotShouldAskPermission()
                    }
                }
                errorTitle?.setText(R.string.permission_denied_into_device_music)
            }
            EOper.ERROR -> {
                errorText?.visibility = View.INVISIBLE
                errorText?.setOnClickListener {}
                errorTitle?.setText(R.string.music_has_not_into_device)
            }
            else -> {
            }
        }
    }

    /**
     * Final, so every query passes through filter with searchParam already updated.
     */
    final override fun request(query: String?) {
        searchParam = query
        filter()
    }

    /**
     * The default null lets onStart, onResume and request refilter without passing a list.
     */
    protected abstract fun filter(list: List<T>? = null)

    protected open fun subscribe() {
        viewModelGetterTemplate?.liveData?.observe(
            this@ASubDeviceFragment,
            Observer { result ->
                if (result != null) {
                    // SUCCESS is applied first, then overridden: an empty device list shows the
                    // error view with the no-music title, not the empty view. An error result is
                    // shown as DENIED.
                    if (result.success != null) {
                        oper(EOper.SUCCESS)
                        if (result.success.list.isEmpty()) {
                            oper(EOper.ERROR)
                        } else {
                            filter(listOfTemplate)
                        }
                    } else if (result.loading != null) {
                        oper(EOper.LOADING)
                    } else if (result.error != null) {
                        oper(EOper.DENIED)
                    }
                }
            }
        )
    }

    protected fun showOnEmptySearch() {
        oper(EOper.EMPTY)
    }

    /**
     * An empty list, such as a search with no matches, shows the empty view. Otherwise the adapter
     * gets the rows built by getItems and is told that all of its data changed.
     */
    protected fun showRecycler(mutableList: List<T>) {
        if (mutableList.isEmpty()) {
            oper(EOper.EMPTY)
        } else {
            oper(EOper.SUCCESS)
            adapter.setItems(
                getItems(mutableList)
            )
            recyclerView?.adapter?.notifyDataSetChanged()
        }
    }

    protected abstract fun getItems(mutableList: List<T>): List<ViewModel>

    override fun onResume() {
        super.onResume()
        // Refiltering on return makes the list reflect the current searchParam without loading
        // from the device again.
        if (listOfTemplate.isNotEmpty()){
            filter()
        }
    }

    protected abstract fun wrapperModel(t: T): ViewModel

    override fun getList(): List<IAudioTrack> {
        // Returns a new empty list on each call.
        return ArrayList()
    }

    /**
     * Final, so device subpages never report an album or artist.
     */
    final override fun getIAlbum(): IAlbum? {
        return null
    }

    final override fun getDArtist(): DeviceProvider.DArtist? {
        return null
    }

}
