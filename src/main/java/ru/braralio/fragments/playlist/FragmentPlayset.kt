/*
 * Shows one playlist as a list: a header row with name, cover, back and delete buttons, then a
 * shuffle row and one row per track. setPlaylist must run before onCreateView, because the header
 * model it builds is dereferenced with !! there and in updateUI. onCreateView registers the three
 * renderers once, shows the header, then fills tracks either from the Broker cache or from the
 * playlist itself. Track menu choices come back through call, which queues a track or deletes it
 * and rebuilds the rows.
 */
package ru.braralio.fragments.playlist

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.github.vivchar.rendererrecyclerviewadapter.ViewModel
import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewBinder
import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewFinder

import kotlinx.coroutines.launch

import ru.braralio.R
import ru.braralio.adapter.data.ICallBackSData
import ru.braralio.adapter.data.SData
import ru.braralio.fragments.AbstractPage
import ru.braralio.fragments.IGetterListener
import ru.braralio.fragments.dialog.MenuDialogFragmentTrack
import ru.braralio.fragments.dialog.TTBBSimpleFragment
import ru.braralio.mediaplayer.Player
import ru.braralio.model.binder.BinderAudioTrack
import ru.braralio.model.binder.BinderShuffle
import ru.braralio.model.binder.IActionOnTrack
import ru.braralio.model.binder.action.ActionPlayTrack
import ru.braralio.model.binder.action.ActionShuffle
import ru.braralio.model.wrapper.WrapperModelPlaylist
import ru.braralio.model.wrapper.WrapperModelTrack
import ru.braralio.model.wrapper.WrapperRandomImage
import ru.braralio.provider.data.Broker
import ru.braralio.provider.playlist.Playlist
import ru.braralio.provider.playlist.PlaylistOper
import ru.braralio.provider.runner.DeviceProvider
import ru.quasatec.vkontakte.api.IAlbum
import ru.quasatec.vkontakte.api.IAudioTrack

//Страница плейлиста, в шапке которой есть Back button(вернуться в предыдущий фрагмент)
class FragmentPlayset: AbstractPage(), ICallBackSData<IAudioTrack>, IGetterListener {

    /**
     * Null until setPlaylist runs; the header binder reads covers from this field, not from its
     * model.
     */
    private var playlist: Playlist? = null
    private var head: WrapperModelPlaylist? = null

    /**
     * Replaces the header model as well, so rows built later show the new playlist's header.
     */
    fun setPlaylist(playlist: Playlist){
        this.playlist = playlist
        head = WrapperModelPlaylist(playlist)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.page_fragment_playlist, container, false)
        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView?.layoutManager = LinearLayoutManager(requireContext())
        recyclerView?.setHasFixedSize(true)
        try {
            // The flag comes from AbstractPage and keeps renderers from being registered twice on
            // the same adapter when the view is recreated.
            if (! flagOfRegisteredRender
            ){
                flagOfRegisteredRender = true
                adapter.registerRenderer (getRenderOnHead())
                // Each action binds into every track row; the play action and the menu button are
                // added in this order.
                val actionsOnTrack: MutableList<IActionOnTrack> = ArrayList()
                actionsOnTrack.add(ActionPlayTrack(vkApi?.audioTracks(), this, requireActivity().applicationContext,this))
                actionsOnTrack.add(object : IActionOnTrack{
                    override fun bind(finder: ViewFinder, track: IAudioTrack) {
                        val imageButton = finder.find<ImageButton>(R.id.button2)
                        imageButton.visibility = View.VISIBLE
                        imageButton.setImageResource(R.drawable.ic_more_vert_tracks)
                        imageButton.setOnClickListener {
                            // The menu offers only play-next and delete-from-playlist; the chosen
                            // item is sent back to this fragment's call.
                            MenuDialogFragmentTrack(
                                track,
                                mutableListOf(SData.SDataForTrack.PlayNextTrack(),SData.SDataForTrack.DeleteFromPlaylist()),
                                this@FragmentPlayset
                            ).show(childFragmentManager.beginTransaction(), "Menu")
                        }
                    }

                })
                adapter.registerRenderer(
                    WrapperModelTrack.registerBinder(
                        BinderAudioTrack(
                            requireContext(),
                            actionsOnTrack
                        )
                    )
                )
                adapter.registerRenderer(
                    WrapperRandomImage.registerBinder(
                        BinderShuffle(
                            mutableListOf(
                                ActionShuffle(
                                    this,
                                    vkApi?.audioTracks(),
                                    requireActivity().applicationContext,
                                    this
                                )
                            )
                        )
                    )
                )
            }
        }catch (e: Exception){ e.printStackTrace() }

        // The header goes in first and on its own, so the page shows something before the tracks
        // are known.
        val list = ArrayList<ViewModel>()
        list.add(head!!)
        adapter.setItems(list)
        recyclerView!!.adapter = adapter
        recyclerView?.adapter?.notifyDataSetChanged()
        subscribe()
        //Если с выбранного playlist уже загружены композиции, то нужно отобразить их
        val broker  = Broker.instance
        var tracks = broker.getTracks(Broker.Tracks.PLAYLIST)
        val selectedList = broker.playlist
        // Cached tracks are reused only when the Broker's selected playlist equals this one;
        // otherwise the playlist's own songs are shown (empty if it has none).
        if (tracks.isNullOrEmpty() || selectedList != playlist){
            tracks = playlist?.songs  ?: ArrayList()
            updateUI(tracks)
        }else{
            // Runs synchronously, appending to the same list that already holds the header, so the
            // items are set again straight after.
            updateList(tracks, list)
            adapter.setItems(list)
            recyclerView?.adapter?.notifyDataSetChanged()
        }
        return view
    }

    override fun call(data: SData, iAudioTrack: IAudioTrack) {
        // Play-next only queues the track in the player; the rows here are not changed.
        if (data is SData.SDataForTrack.PlayNextTrack){
            Player.playerListOper.playNext(iAudioTrack)
        }
        else if (data is SData.SDataForTrack.DeleteFromPlaylist){
            coroutineIO.launch {
                // The coroutine ends without deleting if there is no playlist. The rows are
                // rebuilt from playlist.songs after the delete call returns.
                PlaylistOper.getInstance().deleteTrackFromPlayList(requireActivity().contentResolver, iAudioTrack, playlist ?: return@launch)
                updateUI(playlist?.songs ?: ArrayList())
            }
        }
    }

    override fun onStart() {
        super.onStart()
        try {
            recyclerView?.adapter?.notifyDataSetChanged()
        }catch (e: Exception){}
    }


    /**
     * Can be called from any thread, since the work is posted to coroutineMain. Rows are always
     * the header first; the shuffle row and the track rows come only when the list is non-empty.
     * For example, three tracks give five items and zero tracks give one.
     */
    fun updateUI(list: List<IAudioTrack>){
        coroutineMain.launch{
            val thisList = ArrayList<ViewModel>()
            thisList.add(head!!)
            if (list.isNotEmpty()) {
                thisList.add(WrapperRandomImage())
                list.forEach { thisList.add(WrapperModelTrack(it)) }
            }
            adapter.setItems(thisList)
            recyclerView?.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Builds the same rows as updateUI after the header, but in place and on the caller's thread;
     * exceptions are swallowed, leaving whatever was added.
     */
    private fun updateList(list: List<IAudioTrack>, mutList: MutableList<ViewModel>){
        try {
            if (list.isNotEmpty()) {
                mutList.add(WrapperRandomImage())
                list.forEach { mutList.add(WrapperModelTrack(it)) }
            }
        }catch (e: Exception){
            /*ignore*/
        }
    }

    /**
     * Binds the playlist header row; as an inner class it uses the fragment's playlist, coroutines
     * and fragment manager.
     */
    inner class BinderHeadAsAlbumInPlaylist : ViewBinder.Binder<WrapperModelPlaylist>{
        /**
         * The progress bar stays hidden but keeps its space in the layout.
         */
        private val INVISIBLE      = View.INVISIBLE
        private val COVER          = R.id.cover
        private val STANDART_COVER = R.drawable.cover_basic_playlist
        /**
         * Picks the icon in changeImage: true gives the delete icon, false the add icon.
         */
        private var cancel = true


        fun changeImage(image: ImageView){
            if (cancel){ image.setImageResource(R.drawable.ic_downloads_delete) }
            else      { image.setImageResource(R.drawable.add_gray) }
        }
        /**
         * Leaves the page through the activity's back handling.
         */
        fun onBack(){
            requireActivity().onBackPressed()
        }

        override fun bindView(
            model: WrapperModelPlaylist,
            finder: ViewFinder,
            payloads: MutableList<Any>
        ) {
            finder.setText(R.id.title, model.playlist.name)
            finder.find<TextView>(R.id.artist).visibility = View.GONE
            val load_bar = finder.find<ProgressBar>(R.id.load)
            val download_img = finder.find<ImageView>(R.id.download)
            download_img.setImageResource(R.drawable.ic_downloads_delete)
            // Tapping the download area asks for confirmation before the playlist is deleted.
            finder.find<FrameLayout>(R.id.download_area).setOnClickListener {
                deletePlaylist(model.playlist)
            }
            load_bar.visibility = INVISIBLE
            finder.find<ImageButton>(R.id.back).setOnClickListener {
                onBack()
            }
            val cover = finder.find<ImageView>(COVER)
            // Each cover branch, and any exception thrown while loading it, ends in either a
            // loaded image or the standard cover with its rounded background.
            try{
                //no cover -> standard image
                if (playlist!!.covers.isNullOrEmpty() || playlist!!.covers[0].isNullOrEmpty()){
                    cover.setBackgroundResource(R.drawable.dialog_rounder_album)
                    cover.setImageResource(STANDART_COVER)
                }else{
                    //if the cover url string -> else -> path in storage
                    if (playlist!!.covers[0].indexOf("https") != -1) {
                        Glide
                            .with(this@FragmentPlayset)
                            .load(Uri.parse(playlist!!.covers[0]))
                            .transform(RoundedCorners(8))
                            .into(cover)
                    }
                    else{
                        //load bitmap from storage
                        Glide
                            .with(this@FragmentPlayset)
                            .load(playlist!!.covers[0])
                            .transform(RoundedCorners(8))
                            .into(cover)
                        cover.setBackgroundResource(R.drawable.dialog_rounder_album)
                    }
                }
            }catch (e: Exception){
                cover.setBackgroundResource(R.drawable.dialog_rounder_album)
                cover.setImageResource(STANDART_COVER)
            }
        }

        /**
         * Opens a two-button confirmation dialog built in the lambda; cancel just closes it.
         */
        fun deletePlaylist(playlist: Playlist){
                TTBBSimpleFragment{ textOne, textTwo, buttonOne, buttonTwo, closeFun ->
                    textOne.setText(R.string.delete_playlist)
                    textTwo.text = String.format(getString(R.string.delete_playlist_title), playlist.name)
                    buttonOne.setText(R.string.cancel)
                    buttonOne.setOnClickListener { closeFun() }
                    buttonTwo.setText(R.string.delete)
                    buttonTwo.setOnClickListener {
                        // The delete runs on the IO coroutine. Only on success does it switch to
                        // main to close the dialog and go back. On failure it only logs, so the
                        // dialog stays open.
                        coroutineIO.launch {
                            val result = PlaylistOper.getInstance().deletePlayList(requireActivity().contentResolver, playlist)
                            if (result) {
                                coroutineMain.launch {
                                    closeFun()
                                    onBack()
                                }
                            } else {
                                Log.d("PLAYLIST", "false delete")
                            }
                        }
                    }
                }.show(childFragmentManager.beginTransaction(), "dialog")
        }
    }

    fun subscribe(){}
    /**
     * Returns an empty list, not null, when no playlist is set.
     */
    override fun getList(): List<IAudioTrack> = playlist?.songs ?: ArrayList()
    override fun getIAlbum(): IAlbum? = null
    override fun getDArtist(): DeviceProvider.DArtist? = null
    /**
     * Each call makes a new header binder tied to the item_head_playlist layout; it is called
     * once, from the guarded registration block.
     */
    fun getRenderOnHead(): ViewBinder<WrapperModelPlaylist> {
        return ViewBinder(R.layout.item_head_playlist, WrapperModelPlaylist::class.java, BinderHeadAsAlbumInPlaylist())
    }
}
