/*
 * Base class for list pages. It takes its database, storage, VK API and runner from the App on
 * attach, and listens to ServicePlayer list states while attached. Each state change may show the
 * mini player and redraws the list. Error and empty states are child fragments that replace
 * R.id.container_ and clear the adapter. A retry removes the error, may start a re-authorization
 * job and waits for it. Download progress reaches one row by finding the bound holder whose model
 * has the same track or album id.
 */
package ru.braralio.fragments

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.github.vivchar.rendererrecyclerviewadapter.RendererRecyclerViewAdapter
import com.github.vivchar.rendererrecyclerviewadapter.ViewHolder
import com.github.vivchar.rendererrecyclerviewadapter.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import ru.braralio.ActivityMain
import ru.braralio.R
import ru.braralio.app.App
import ru.braralio.fragments.player.FragmentMiniPlayer
import ru.braralio.mediaplayer.ServicePlayer
import ru.braralio.mediaplayer.data.ListState
import ru.braralio.model.wrapper.WrapperModelAlbum
import ru.braralio.model.wrapper.WrapperModelTrack
import ru.braralio.provider.bd.AppDatabase
import ru.braralio.provider.data.TemporaryStorage
import ru.braralio.provider.runner.Runner
import ru.quasatec.vkontakte.api.IAlbum
import ru.quasatec.vkontakte.api.IAudioTrack
import ru.quasatec.vkontakte.api.IVkontakteApi
import ru.quasatec.vkontakte.model.Album
import ru.quasatec.vkontakte.model.AudioTrack

/**
 * Also the Observer for player list states and the error-message sink, so a subclass only supplies
 * its recyclerView and adapter items.
 */
abstract class AbstractPage : ProtectedFragment(), Observer<ListState>, IListenerErrorMessage {
    /**
     * Error fragment currently in the container, or null when none is shown. It is read and
     * written under the page lock so deleteError removes exactly the fragment onErrorWithRetry
     * added.
     */
    private var erF: Fragment?=null
    /** The re-authorization deleteError started; a retry waits for it. */
    private var reauth: Job? = null
    /**
     * Empty-result fragment added by onEmptyList, kept so onDeleteEmptySearchList can remove it.
     */
    private var emptyS: Fragment?=null
    /**
     * Re-authorization runs on the IO scope; retries and toasts are launched on the Main scope.
     */
    val coroutineIO = CoroutineScope(Dispatchers.IO)
    val coroutineMain = CoroutineScope(Dispatchers.Main)

    /**
     * The dependency fields are filled only here, so they stay null until the page is attached.
     * register passes this page as the lifecycle owner of the subscription.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        dataBase = (requireActivity().application as App).database
        temporaryStorage = (requireActivity().application as App).temporaryStorage
        vkApi = (requireActivity().application as App).vkApi
        runner = (requireActivity().application as App).runner
        register()
    }
    /**
     * Unsubscribing here means a detached page gets no more list states.
     */
    override fun onDetach() {
        super.onDetach()
        unregister()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The instance survives configuration changes, so fields such as erF, reauth and the
        // dependencies are kept. onDestroyView still swaps in a fresh adapter.
        this.retainInstance = true
    }

    protected var flagOfRegisteredRender = false
    var dataBase : AppDatabase? = null
        protected set
    var temporaryStorage : TemporaryStorage? = null
        protected set
    var vkApi : IVkontakteApi?=null
        protected set
    var recyclerView: RecyclerView? = null
        protected set
    /**
     * Replaced with a new empty adapter in onDestroyView, so rows from a destroyed view are not
     * carried into the next one.
     */
    var adapter =
        ExtendRendererRecyclerViewAdapter()
        protected set
    protected var runner: Runner?=null

    /**
     * A null state is ignored. Otherwise, if no mini player fragment is found by its class-name
     * tag and playback is running, FragmentMain is asked to show it. Then the whole list is
     * redrawn. Failures such as requireActivity on a detached page are printed, not thrown.
     */
    override fun onChanged(t: ListState?) {
        if (t != null) {
            try {
                try {
                    if ( requireActivity()
                            .supportFragmentManager
                            .findFragmentByTag(
                                FragmentMiniPlayer().javaClass
                                    .name
                            ) == null) {
                        if (t!!.playingData.isPlaying) {
                            val fragment = requireActivity()
                                .supportFragmentManager
                                .findFragmentByTag(
                                    FragmentMain().javaClass
                                        .name
                                )
                            if (fragment is FragmentMain) {
                                fragment.showMiniPlayer()
                            }
                        }
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                // Every row is redrawn, because a new play state can change any of them.
                if (recyclerView?.adapter != null)
                    recyclerView?.adapter?.notifyDataSetChanged()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    /**
     * The toast is built inside executeOnAttached, so requireContext is only reached through that
     * wrapper.
     */
    override fun showMessage(text: String) {
        executeOnAttached {
            Toast.makeText(requireContext(), text, Toast.LENGTH_SHORT).show()
        }
    }

    override fun showMessage(resource: Int) {
        executeOnAttached {
            Toast.makeText(requireContext(), resource, Toast.LENGTH_SHORT).show()
        }
    }

    private fun register() {
        ServicePlayer.servicePlayer.registerListState(this, this)
    }

    /**
     * Runs func with the list-state subscription removed, so no onChanged call reaches the page
     * while func works.
     */
    protected fun reregister(func : () -> Unit) {
        unregister() // unregister
        func()
        register()
    }

    private fun unregister() {
        ServicePlayer.servicePlayer.unregisterListState(this)
    }

    /**
     * Matches by id rather than object equality, so a different wrapper around the same track
     * still counts as a match.
     */
    private fun isViewModelAudioTrack(audioTrack: IAudioTrack,viewModel: ViewModel) : Boolean {
        return (viewModel is WrapperModelTrack && audioTrack.id == viewModel.audioTrack.id)
    }

    private fun isViewModelAlbum(album: Album,viewModel: ViewModel) : Boolean {
        return (viewModel is WrapperModelAlbum && viewModel.album.id == album.id)
    }

    /**
     * Redraws on start so rows reflect player state that changed while the page was stopped.
     */
    override fun onStart() {
        super.onStart()
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

    }

    /**
     * @param progress -1 - error
     *                  100 - downloaded
     *                  otherwise - current progress
     */
    private fun bindHolder(holder: ViewHolder,progress : Int,idOfView: Int) {
        // The button view differs by row type, while the progress bar is always R.id.load. A
        // missing view or wrong cast is caught and printed.
        try {
            val button =
                holder
                    .getViewFinder()
                    .find<View>(idOfView) as ImageView
            val progressBar =
                holder
                    .getViewFinder()
                    .find<View>(R.id.load) as ProgressBar
            // For example, progress 42 hides the button and shows the bar at 42. Progress 100
            // hides the bar and shows a check icon, and -1 shows an error icon.
            when(progress) {
                100 -> {
                    button.visibility = VISIBLE
                    progressBar.visibility = INVISIBLE
                    button.setImageResource(R.drawable.ic_check_circle)
                }
                -1 -> {
                    button.visibility = VISIBLE
                    progressBar.visibility = INVISIBLE
                    button.setImageResource(R.drawable.ic_error)
                }
                else -> {
                    button.visibility = INVISIBLE
                    progressBar.visibility = VISIBLE
                    progressBar.progress = progress
                }
            }
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The old adapter still references the destroyed view's holders, so a fresh one is used for
     * the next view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        adapter = ExtendRendererRecyclerViewAdapter()
    }
    val VISIBLE = View.VISIBLE
    val INVISIBLE = View.INVISIBLE

    private var album : IAlbum?=null

    /**
     * Shows a retry screen: error text plus a visible retry button that calls onClickInErrorFrame
     * with retryFun. It replaces the container and empties the list. This runs under the page lock
     * that deleteError and the retry also take. Any exception is swallowed.
     */
    fun onErrorWithRetry(retryFun : (()-> Unit)?=null) {
        try {
            val fragmentTransaction = childFragmentManager.beginTransaction()
            synchronized(this@AbstractPage) {
                val fragment = FragmentTemp.Builder(R.layout.item_error_as_fragment)
                    .addFun { fragmentView: View ->
                        (fragmentView.findViewById<View>(
                            R.id.text1
                        ) as TextView).setText(
                            R.string.error_load_data_text
                        )
                    }
                    .addFun { fragmentView: View ->
                        val retryBtn =
                            fragmentView.findViewById<View>(R.id.button) as Button
                        retryBtn.visibility = VISIBLE
                        retryBtn.setText(
                            R.string.retry_text
                        )
                        retryBtn.setOnClickListener {
                            onClickInErrorFrame(retryFun)
                        }
                    }
                    .build()
                // Stored so that a later deleteError removes this exact fragment.
                erF = fragment
                fragmentTransaction.replace(
                    R.id.container_,
                    fragment
                ).commit()
                // Cleared so no stale rows remain behind the error screen.
                adapter.setItems(ArrayList<ViewModel>())
                if (recyclerView?.adapter != null) {
                    recyclerView?.adapter?.notifyDataSetChanged()
                }
            }
        } catch (e: Exception) {

        }

    }
    /**
     * A null retryFun does nothing, and the error screen stays. Otherwise the error is removed
     * first, so reauth is set before the coroutine reads it.
     */
    internal fun onClickInErrorFrame(retryFun : (() -> Unit)?=null) {
        if (retryFun != null) {
            try {
                deleteError()
                // The retry runs once the re-authorization deleteError may have started is done.
                coroutineMain.launch {
                    // With reauth null, or already finished from an earlier click, join returns at
                    // once and the retry runs right away.
                    reauth?.join()
                    try {
                        // Taking the page lock keeps the retry from interleaving with
                        // onErrorWithRetry or deleteError on the same page.
                        synchronized(this@AbstractPage) { retryFun() }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun deleteError() {
        try {
            synchronized(this@AbstractPage) {
                // Only an existing error fragment is removed, and erF is cleared afterwards, so a
                // second call skips this part.
                if (erF != null) {
                    val fragmentTransaction = childFragmentManager.beginTransaction()
                    fragmentTransaction.remove(erF!!).commit()
                    erF = null
                }
            }
            // Re-authorize when there is no authorized user, or the check itself throws: the client
            // is refreshed and auth runs again on the IO scope, outside the page lock, so the main
            // thread never waits on it; a retry waits for this job instead.
            fun reauthorize() = coroutineIO.launch {
                try {
                    (requireActivity().application as App).refreshClient()
                    (requireActivity() as ActivityMain).auth((requireActivity().application as App).userInfo)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            try {
                if (vkApi?.getAuthorizedUser() == null) {
                    // Each new job overwrites reauth, so a retry waits only on the most recent
                    // re-authorization.
                    reauth = reauthorize()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                reauth = reauthorize()
            }

        } catch (
            e: Exception
        ) {
            // The outer catch covers fragment transaction failures. The message is posted through
            // the Main scope so the toast is shown on the main thread.
            coroutineMain.launch {
                Toast.makeText(requireActivity(), R.string.not_now, Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    /**
     * Same container swap as the error screen but without a retry button: the second text is
     * hidden and the list is emptied. This path takes no lock, and exceptions are swallowed.
     */
    fun onEmptyList() {
        try {
            val fragmentTransaction = childFragmentManager.beginTransaction()
            val fragment = FragmentTemp.Builder(R.layout.item_error_as_fragment)
                .addFun { fragmentView: View ->
                    (fragmentView.findViewById<View>(
                        R.id.text1
                    ) as TextView).setText(R.string.empty_search_text)
                }
                .addFun { fragmentView: View ->
                    val secondText =
                        fragmentView.findViewById<View>(R.id.text2) as TextView
                    secondText.visibility = INVISIBLE
                }
                .build()
            emptyS = fragment
            fragmentTransaction.replace(
                R.id.container_,
                fragment
            ).commit()
            adapter.setItems(ArrayList<ViewModel>())
            if (recyclerView?.adapter != null) {
                recyclerView?.adapter?.notifyDataSetChanged()
            }
        } catch (
            e: Exception
        ) {
        }
    }

    /**
     * Removes the empty-result fragment only if one was shown, then forgets it.
     */
    fun onDeleteEmptySearchList() {
        try {
            if (emptyS != null) {
                val fragmentTransaction = childFragmentManager.beginTransaction()
                fragmentTransaction.remove(emptyS!!).commit()
                emptyS = null
            }
        } catch (e: Exception) {

        }
    }

    /**
     * getItems returns the adapter's own mItems list, so lookups such as notifySingleElement see
     * exactly the rows the adapter holds.
     */
    class ExtendRendererRecyclerViewAdapter : RendererRecyclerViewAdapter() {
        fun getItems(): ArrayList<ViewModel> {
            return mItems
        }
    }

    /**
     * @param notifyFunc nullable value of array, if null => element not found
     */
    fun notifySingleElement(checkFunc : (ViewModel) -> Boolean,notifyFunc : (ViewModel?) -> Unit) {
        // Only the first matching model is passed on, so later duplicates are ignored. An empty
        // list, or no match, passes null.
        val models =
            adapter.getItems()

        notifyFunc(models.firstOrNull { items -> checkFunc(items) })
    }

    /**
     * If audioTrack is given, the track check is used and album is ignored. With both null, the
     * album check throws on the first item, and that exception is printed. An empty list never
     * calls the check.
     */
    fun notifyProgressBarOfSingleElement(audioTrack: AudioTrack?=null,album: Album?=null,progress : Int) {
        try {

            val funcForAudioTrack : (ViewModel) ->   Boolean = {model: ViewModel ->
                isViewModelAudioTrack(audioTrack!!,model)
            }
            val funcForAlbum : (ViewModel) ->   Boolean = {model: ViewModel ->
                isViewModelAlbum(album!!,model)
            }

            val checkingFunction : (ViewModel) -> Boolean =
                if (audioTrack != null)
                    funcForAudioTrack
                else
                    funcForAlbum
            val items = adapter.getItems()
            val boundViewHolders = adapter.getBoundViewHolders()
            notifySingleElement(
                checkFunc = checkingFunction,
                notifyFunc = object  : (ViewModel?) -> Unit {
                    override fun invoke(model: ViewModel?) {
                        if (model != null) {
                            // The model's index in the item list is compared with holder adapter
                            // positions to find its row.
                            val indexOfModel = items.indexOf(model)

                            // Only currently bound holders are searched. If the row is not bound,
                            // no holder is found and nothing is drawn.
                            val holder = boundViewHolders.firstOrNull { boundHolder -> boundHolder.getAdapterPosition() == indexOfModel }

                            if (holder != null) {
                                // Track rows show progress on R.id.button1 and album rows on
                                // R.id.download.
                                val resId = if (audioTrack != null) R.id.button1 else R.id.download
                                bindHolder(holder,progress,resId)
                            }
                        }

                    }
                })


        }catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
