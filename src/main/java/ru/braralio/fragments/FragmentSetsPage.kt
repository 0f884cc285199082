/*
 * Shows the user's playlists ("sets") as a list, with a button to create a new one. onAttach
 * creates a ViewModelGetFromCursor over the shared PlaylistOper and subscribes to its liveData.
 * onCreateView inflates the layout, registers the row renderers and starts the first load on an IO
 * coroutine. Each emission is routed by subscribe to the spinner, the empty-state view or the
 * private updateList, which rebuilds the adapter items. Creating a set through the dialog and the
 * public updateList both reload through the same view model, so every list change arrives through
 * that observer.
 */
package ru.braralio.fragments

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.github.vivchar.rendererrecyclerviewadapter.ViewModel
import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewBinder
import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewFinder
import kotlinx.coroutines.launch
import ru.braralio.R
import ru.braralio.fragments.dialog.DialogEditTTBB
import ru.braralio.mediaplayer.Player
import ru.braralio.model.Result
import ru.braralio.model.presenter.PresenterOnMainFragment
import ru.braralio.model.success.SuccessGetPlaylist
import ru.braralio.model.viewmodel.ViewModelGetFromCursor
import ru.braralio.model.wrapper.WrapperCompositiveViewModel
import ru.braralio.model.wrapper.WrapperCrutch
import ru.braralio.model.wrapper.WrapperModelPlaylist
import ru.braralio.provider.playlist.Playlist
import ru.braralio.provider.playlist.PlaylistOper

class FragmentSetsPage() : AbstractPage(), IUpdateParList {

    private var title: TextView? = null
    private var addPlaylist: ImageButton? = null
    private var startFr: View? = null
    private var presenterOnMainFragment: PresenterOnMainFragment? = null
    private var viewModelGetFromCursor: ViewModelGetFromCursor? = null
    private var loading: ProgressBar? = null
    /**
     * The single shared PlaylistOper instance; the view model reads through it and the create
     * dialog writes through it.
     */
    val playListOper: PlaylistOper = PlaylistOper.getInstance()

    fun setParentPresenter(_presenterOnMainFragment: PresenterOnMainFragment) {
        presenterOnMainFragment = _presenterOnMainFragment
    }

    /**
     * The view model and its subscription are set up before any view exists. The view fields are
     * nullable, so an emission that arrives before onCreateView skips those view calls.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        viewModelGetFromCursor = ViewModelGetFromCursor(playListOper)
        subscribe()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(R.layout.page_fragment_sets, container, false)
        // Cast to a nullable type, so a layout without this id leaves recyclerView null and the
        // adapter setup below is skipped.
        recyclerView = view.findViewById(R.id.recycler_view) as RecyclerView?
        recyclerView?.setLayoutManager(LinearLayoutManager(requireContext()))
        recyclerView?.setHasFixedSize(true)
        recyclerView?.setBackgroundResource(R.color.white)
        loading = view.findViewById(R.id.loading)
        startFr = view.findViewById(R.id.start_fr)
        // The empty-state view stays hidden until a load returns an empty list.
        startFr?.setVisibility(View.GONE)
        // Pixels per dp, used to turn the row paddings into pixels. For example, a density of 2.0
        // gives 32 px top and 16 px bottom.
        val scale = this.resources.displayMetrics.density

        if (recyclerView != null) {
            // Registers the spacer renderer and a composite renderer with a nested playlist
            // renderer. These must match the item types that updateList builds.
            adapter.apply {
                registerRenderer(WrapperCrutch.registerBinder(requireContext()))
                registerRenderer( WrapperCompositiveViewModel.registerCompositiveBinder(
                    context = requireContext()).registerRenderer(
                    WrapperModelPlaylist.registerBinder(object : ViewBinder.Binder<WrapperModelPlaylist>{
                        // Runs each time a playlist row is bound. It sets the title, the click
                        // handlers, the play/pause icon, the padding and the cover.
                        override fun bindView(
                            model: WrapperModelPlaylist,
                            finder: ViewFinder,
                            payloads: MutableList<Any>
                        ) {
                            val cover = finder.find<ImageView>(R.id.album_cover)
                            val image = finder.find<ImageButton>(R.id.album_play)
                            val text = finder.find<TextView>(R.id.album_title)
                            text.text = model.playlist.name
                            image.setOnClickListener(object : View.OnClickListener{
                                override fun onClick(v: View?) {
                                    // Play starts this playlist in the player on an IO coroutine,
                                    // passing the playlist, an empty list and nulls for the other
                                    // arguments.
                                    coroutineIO.launch {
                                        Player.playerListOper.apply {
                                                createPlayList(
                                                    null,
                                                    requireContext(), null, arrayListOf(), null,
                                                    model.playlist,
                                                    null
                                                )
                                            }

                                    }
                                }
                            })
                            // The icon is chosen only at bind time. Pause shows only when the
                            // player is playing and its current playlist has this playlist's id,
                            // so the icon changes only when rows are rebound.
                            val player = Player.player
                            val currentPlaylist = player.currentPlaylist
                            if(player.isPlaying && currentPlaylist != null && currentPlaylist.id == model.playlist.id){
                                image.setImageResource(R.drawable.ic_playlist_pause)
                            }else{
                                image.setImageResource(R.drawable.ic_playlist_play)
                            }
                            val paddCover = finder.find<View>(R.id.album_frame)
                            paddCover?.setPadding(0, (16 * scale).toInt(), 0, (8 * scale).toInt())
                            // Tapping the cover area finds FragmentMain by its class-name tag. If
                            // it is found, it is asked to show this playlist; if it is not,
                            // nothing happens.
                            paddCover.setOnClickListener(object : View.OnClickListener {

                                override fun onClick(v: View?) {
                                    val mainFragment =
                                        requireActivity().supportFragmentManager.findFragmentByTag(
                                            FragmentMain().javaClass.name
                                        )
                                    model.playlist?.let {
                                        if (mainFragment is FragmentMain) {
                                            mainFragment.showPlaylist(it)
                                        }
                                    }
                                }
                            })
                            // The first cover entry decides the artwork: an empty string gives the
                            // default cover, and anything else is loaded by Glide with 16 px
                            // rounded corners. An empty covers list throws on index 0, and the
                            // catch falls back to the default cover.
                            try {
                                if(model.playlist.covers[0].isEmpty()){
                                    cover.setBackgroundResource(R.drawable.dialog_rounder_album)
                                    cover?.setImageResource(R.drawable.cover_basic_playlist)
                                }else{
                                    Glide.with(this@FragmentSetsPage)
                                        .load(model.playlist.covers[0])
                                        .transform(RoundedCorners(16))
                                        .into(cover)
                                }
                            } catch (e: Exception) {
                                cover.setBackgroundResource(R.drawable.dialog_rounder_album)
                                cover?.setImageResource(R.drawable.cover_basic_playlist)
                                e.printStackTrace()
                            }
                        }
                    })))

            }
            recyclerView?.setAdapter(adapter)
        }

        title = view.findViewById(R.id.title)
        title?.setText(R.string.sets)
        addPlaylist = view.findViewById(R.id.button_one)
        addPlaylist?.setImageResource(R.drawable.plus_white)
        addPlaylist?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showDialogCreateSets()
            }

        })
        // The initial load runs off the main thread, and its results reach the UI only through the
        // liveData observer.
        coroutineIO.launch {
            viewModelGetFromCursor?.getFromCursor(requireActivity().contentResolver)
        }
        return view
    }

    private fun subscribe() {
        // Each Result is checked in the order success, then loading, then error, and only the
        // first non-null field acts.
        viewModelGetFromCursor?.liveData?.observe(this, object :
            Observer<Result<SuccessGetPlaylist, Boolean, Boolean>> {
            override fun onChanged(t: Result<SuccessGetPlaylist, Boolean, Boolean>?) {
                t?.let {
                    it.success?.let {
                        // On success the spinner hides and the list is rebuilt, or the empty state
                        // is shown for zero playlists.
                        loading?.setVisibility(INVISIBLE)
                        updateList(it.list)
                    } ?: kotlin.run {
                        it.loading?.let {
                            loading?.setVisibility(VISIBLE)
                            // While loading, the empty-state view is cleared first, and then the
                            // list is hidden behind the spinner.
                            removeOnEmptyFragment()
                            recyclerView?.setVisibility(INVISIBLE)
                        } ?: kotlin.run {
                            it.error?.let {
                                loading?.setVisibility(INVISIBLE)
                                // On error the spinner and the empty state are hidden, and the
                                // list shows again with whatever items it already held.
                                removeOnEmptyFragment()
                            }
                        }
                    }
                }

            }

        })

    }

    /**
     * showOnEmptyFragment and removeOnEmptyFragment are exact opposites, switching between the
     * list and the empty-state view.
     */
    private fun showOnEmptyFragment() {
        recyclerView?.setVisibility(View.GONE)
        startFr?.setVisibility(View.VISIBLE)

    }

    private fun removeOnEmptyFragment() {
        recyclerView?.setVisibility(View.VISIBLE)
        startFr?.setVisibility(View.GONE)
    }

    /**
     * Required by IUpdateParList, it triggers the same reload as onCreateView. The new data
     * arrives through the observer, not as a return value.
     */
    override fun updateList() {
        coroutineIO.launch {
            viewModelGetFromCursor?.getFromCursor(requireActivity().contentResolver)
        }
    }

    private fun updateList(list: List<Playlist>) {
        // An empty result leaves the adapter's old items in place and only swaps to the
        // empty-state view.
        if(list.isEmpty()){
            showOnEmptyFragment()
        }else{
            removeOnEmptyFragment()
            recyclerView?.setVisibility(VISIBLE)
            // The items are a spacer followed by one composite that holds every playlist. For
            // example, three playlists give two adapter items, the second containing three
            // WrapperModelPlaylist entries.
            val updatedList = arrayListOf<ViewModel>()
            updatedList.add(
                WrapperCrutch(
                    (R.color.light_grey)
                ))
            val playlistAdapterModel = WrapperCompositiveViewModel()
            list.forEach { playlist ->
                playlistAdapterModel.mutableList.add(WrapperModelPlaylist(playlist))
            }
            updatedList.add(playlistAdapterModel)
            adapter.setItems(updatedList)
            // A full data-set change rebinds every row, which also refreshes each play/pause icon.
            recyclerView?.getAdapter()?.notifyDataSetChanged()
        }
    }
    private fun showDialogCreateSets() {
        // The dialog gives its edit field, two texts, two buttons and a dismiss function to this
        // callback to fill in.
        val dialog = DialogEditTTBB(
            { editText, textOne, textTwo, buttonOne, buttonTwo, dismissFunc ->
                editText.setInputType(InputType.TYPE_CLASS_TEXT)
                textOne.setText(R.string.new_set)
                textTwo.setText(R.string.think_up_title)
                buttonOne.apply {
                    setText(R.string.cancel)
                    setVisibility(this@FragmentSetsPage.VISIBLE)
                    setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            dismissFunc()
                        }
                    })

                }
                buttonTwo.apply {
                    setText(R.string.save)
                    setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            val name = editText.text
                            // Any non-empty text is accepted, including text made only of spaces.
                            // An empty field shows a message and keeps the dialog open.
                            if (name.length > 0) {
                                // The set is created, then the list is reloaded, both on an IO
                                // coroutine. The dismiss is sent to the main coroutine because it
                                // changes the UI.
                                coroutineIO.launch {
                                    playListOper.createPlayList(requireActivity().contentResolver, name.toString())
                                    updateList()
                                    coroutineMain.launch {
                                        dismissFunc()
                                    }
                                }
                            } else {
                                showMessage("Введите название сборника")
                            }
                        }
                    })
                }
            })
        // The dialog is shown through the child fragment manager under a fixed tag.
        dialog.show(childFragmentManager.beginTransaction(), "DIALOG_CREATE_SET")
    }
}
