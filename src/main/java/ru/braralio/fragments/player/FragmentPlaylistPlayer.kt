/*
 * Shows the player's listening queue as a list with one title row followed by one row per track,
 * and keeps that list in step with the player. The fragment observes ListState through
 * ServicePlayer from attach to detach. When the track ids change, it rebuilds the adapter items on
 * the main thread and scrolls to the playing track; otherwise it only redraws the rows. It also
 * updates the download-progress indicator of a single track or album row in place, through the
 * view holder currently bound to it. onAttach must fill vkApi from App before onCreateView builds
 * the row actions from it.
 */
package ru.braralio.fragments.player

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.vivchar.rendererrecyclerviewadapter.ViewHolder
import com.github.vivchar.rendererrecyclerviewadapter.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.braralio.R
import ru.braralio.app.App
import ru.braralio.fragments.AbstractPage
import ru.braralio.fragments.IGetterListener
import ru.braralio.fragments.IListenerErrorMessage
import ru.braralio.fragments.ProtectedFragment
import ru.braralio.mediaplayer.Player
import ru.braralio.mediaplayer.ServicePlayer
import ru.braralio.mediaplayer.data.ListState
import ru.braralio.model.binder.BinderAudioTrack
import ru.braralio.model.binder.action.ActionPlayTrack
import ru.braralio.model.wrapper.WrapperModelAlbum
import ru.braralio.model.wrapper.WrapperModelTrack
import ru.braralio.model.wrapper.WrapperTitle
import ru.braralio.provider.bd.AppDatabase
import ru.braralio.provider.data.TemporaryStorage
import ru.braralio.provider.runner.DeviceProvider
import ru.braralio.provider.runner.Runner
import ru.quasatec.vkontakte.api.IAlbum
import ru.quasatec.vkontakte.api.IAudioTrack
import ru.quasatec.vkontakte.api.IVkontakteApi
import ru.quasatec.vkontakte.model.Album
import ru.quasatec.vkontakte.model.AudioTrack

class FragmentPlaylistPlayer : ProtectedFragment(), IGetterListener, IListenerErrorMessage,
    Observer<ListState> {
    private val coroutineIO = CoroutineScope(Dispatchers.IO)
    private val coroutineMain = CoroutineScope(Dispatchers.Main)//Сопроцеса работы с UI
    private var dataBase: AppDatabase? = null//База данных проекта
    private var vkApi: IVkontakteApi? = null//Интерфейс к API "Вконтакта"
    private var runner: Runner? = null
    private var temporaryStorage: TemporaryStorage? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: AbstractPage.ExtendRendererRecyclerViewAdapter =
        AbstractPage.ExtendRendererRecyclerViewAdapter()
    /**
     * Last track list received from the player, kept so that the next ListState can be compared
     * with it id by id.
     */
    private var list: List<IAudioTrack>? = ArrayList()
    private val VISIBLE = View.VISIBLE
    private val INVISIBLE = View.INVISIBLE

    override fun showMessage(string: String) {
        executeOnAttached {
            Toast.makeText(requireContext(), string, Toast.LENGTH_SHORT).show()
        }
    }

    override fun showMessage(id: Int) {
        this.showMessage(resources.getString(id))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(
            R.layout.fragment_playlist_player,
            container, false
        )
        // If any setup step throws, the exception is only printed and the inflated view is still
        // returned, possibly without an adapter attached.
        try {
            //Список действий для каждого трека
            val actions = ArrayList<ActionPlayTrack>()
            // Each track row gets this one action; the fragment is passed both as the getter
            // listener and as the error-message listener.
            actions.add(ActionPlayTrack(vkApi?.audioTracks(), this, requireActivity().applicationContext, this))
            adapter.registerRenderer(WrapperModelTrack.registerBinder(BinderAudioTrack(requireContext(), actions)))
            adapter.registerRenderer(WrapperTitle.registerBinder())
            recyclerView = v.findViewById(R.id.recycler_view)
            recyclerView?.layoutManager = LinearLayoutManager(requireContext())
            recyclerView?.setHasFixedSize(true)
            recyclerView?.adapter = adapter
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return v
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Paired with unregisterListState in onDetach, so the observer registration follows the
        // fragment's attachment.
        ServicePlayer.servicePlayer.registerListState(this, this)
        dataBase = (requireActivity().application as App).database
        temporaryStorage = (requireActivity().application as App).temporaryStorage
        vkApi = (requireActivity().application as App).vkApi
        runner = (requireActivity().application as App).runner
    }

    override fun onDetach() {
        ServicePlayer.servicePlayer.unregisterListState(this)
        super.onDetach()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the fields, including the adapter and the last list, when the activity is
        // recreated.
        retainInstance =
            true//Метод класса Fragment, который позволяет сохранять его состояние во время перерисовки
    }

    fun scrollToCurrentTrackInList() {
        val listState: ListState? = Player.player.listState
        if (listState != null) {
            // The +1 skips the title row at adapter index 0, so a playing track at list index 2
            // scrolls to position 3; a track missing from the list gives indexOf -1, which becomes
            // 0, the title.
            val position: Int = (listState.list.indexOf(listState.playingData.track) + 1)
            recyclerView?.layoutManager?.scrollToPosition(position)
            Log.d("SCROLL", "$position")
        }
    }

    private fun updateList(listState: ListState) {
        val tracks = listState.list
        // Runs on the main dispatcher because it replaces adapter items and scrolls the view.
        coroutineMain.launch {
            //Отключаем автоматическое обновление дескриптора плеера
            ServicePlayer.servicePlayer.unregisterListState(this@FragmentPlaylistPlayer)
            val list: ArrayList<ViewModel> = ArrayList()
            list.add(WrapperTitle(resources.getString(R.string.listening_queue)))
            for (t in tracks)
                list.add(WrapperModelTrack(t))
            adapter.setItems(list)
            recyclerView?.adapter?.notifyDataSetChanged()
            // Same offset as in scrollToCurrentTrackInList, because the title row is inserted
            // first.
            val position: Int = (listState.list.indexOf(listState.playingData.track) + 1)
            recyclerView?.layoutManager?.scrollToPosition(position)
            //Включаем автоматическое обновление дескриптора плеера
            ServicePlayer.servicePlayer.registerListState(this@FragmentPlaylistPlayer, this@FragmentPlaylistPlayer)
        }
    }

    override fun getList(): List<IAudioTrack> {
        // Never returns null; a null list becomes a new empty list.
        return list ?: ArrayList()
    }

    private fun hasSameTrackIds(list: List<IAudioTrack>): Boolean {
        // A null stored list or a different size counts as changed, so the per-index loop only
        // runs on lists of equal length.
        if (this.list == null || this.list?.size != list.size)
            return false
        var isEqually = true
        // Compares ids position by position and stops at the first mismatch, so the same tracks in
        // a new order also count as changed.
        for (i in list.indices) {
            isEqually = list[i].id == this.list?.get(i)?.id
            if (!isEqually)
                break
        }
        return isEqually
    }

    override fun onChanged(t: ListState?) {
        if (t != null)
        {
            // An empty stored list always triggers a rebuild; for example, a queue of the same
            // three track ids in the same order only redraws the existing rows.
            if (list.isNullOrEmpty() || !hasSameTrackIds(t.list)) {
                list = t.list
                updateList(t)
            } else
                recyclerView?.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Only a WrapperModelTrack can match, by track id; the title row and other wrappers give
     * false.
     */
    private fun isViewModelAudioTrack(audioTrack: IAudioTrack, viewModel: ViewModel): Boolean {
        var result = false
        if (viewModel is WrapperModelTrack) {
            result = audioTrack.id == viewModel.audioTrack.id
        }
        return result
    }

    /**
     * Only a WrapperModelAlbum can match, by album id.
     */
    private fun isViewModelAlbum(album: Album, viewModel: ViewModel): Boolean {
        var result = false
        if (viewModel is WrapperModelAlbum) {
            result = viewModel.album.id == album.id
        }
        return result
    }


    /**
     * Progress -1 shows the error icon, 100 shows the check icon, and any other value, such as 40,
     * hides the icon and shows the progress bar at that value; idOfView selects which icon view is
     * toggled.
     */
    private fun bindHolder(holder: ViewHolder, progress: Int, idOfView: Int) {
        try {
            val imageView =
                holder.getViewFinder().find<ImageView>(idOfView)
            val progressBar =
                holder.getViewFinder().find<ProgressBar>(R.id.load)
            if (progress != -1) {
                if (progress != 100) {
                    imageView.visibility = INVISIBLE
                    progressBar.visibility = VISIBLE
                    progressBar.progress = progress
                } else {
                    imageView.visibility = VISIBLE
                    progressBar.visibility = INVISIBLE
                    imageView.setImageResource(R.drawable.ic_check_circle)
                }
            } else {
                imageView.visibility = VISIBLE
                progressBar.visibility = INVISIBLE
                imageView.setImageResource(R.drawable.ic_error)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun notifySingleElement(
        checkFunc: (ViewModel) -> Boolean,
        notifyFunc: (ViewModel?) -> Unit
    ) {
        // Hands notifyFunc the first adapter item accepted by checkFunc, or null when none is.
        notifyFunc(adapter.getItems().firstOrNull { checkFunc(it) })
    }

    /**
     * A given audioTrack takes precedence over album; with both null, album!! throws, and the
     * catch below only prints it.
     */
    fun notifyProgressBarOfSingleElement(
        audioTrack: AudioTrack? = null,
         album: Album? = null,
        progress: Int
    ) {
        try {
            val checkFunc: (ViewModel) -> Boolean
            if (audioTrack != null) {
                checkFunc = { viewModel -> isViewModelAudioTrack(audioTrack, viewModel) }
            } else {
                checkFunc = { viewModel -> isViewModelAlbum(album!!, viewModel) }
            }
            // The item list and the bound holders are read once here and reused inside notifyFunc.
            val currentList: List<ViewModel> = adapter.getItems()
            val boundVh: List<ViewHolder> = adapter.boundViewHolders
            val notifyFunc = { viewModel: ViewModel? ->
                if (viewModel != null) {
                    val position: Int = currentList.indexOf(viewModel)
                    // Only holders currently bound are searched, so an item scrolled off screen
                    // has no holder and nothing is updated.
                    val vh: ViewHolder? = boundVh.firstOrNull { it.adapterPosition == position }
                    if (vh != null) {
                        if (audioTrack != null) {
                            // Track rows show progress on button1, album rows on download.
                            bindHolder(vh, progress, R.id.button1)
                        } else {
                            bindHolder(vh, progress, R.id.download)
                        }
                    }
                }
            }
            this.notifySingleElement(checkFunc, notifyFunc)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * This screen gives no artist or album, so both getters return null.
     */
    override fun getDArtist(): DeviceProvider.DArtist? {
        return null
    }

    override fun getIAlbum(): IAlbum? {
        return null
    }
}
