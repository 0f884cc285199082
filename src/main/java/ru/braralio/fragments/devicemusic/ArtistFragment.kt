/*
 * Shows one device artist's page: an album section and a track list built from DeviceProvider.
 * Call setArtist before the view is created, because onCreateView and updateList dereference
 * artist with !!. onAttach creates ViewModelDelete and observes its results; onCreateView
 * registers the row renderers, then loads tracks and albums and hands them to showRecycler. A
 * track's more-button opens MenuDialogFragmentTrack, which reports the chosen item back through
 * call(). That either queues the track next in Player or confirms and deletes it; a successful
 * delete comes back through the observer and triggers updateList.
 */
package ru.braralio.fragments.devicemusic

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.github.vivchar.rendererrecyclerviewadapter.ViewModel
import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewFinder
import kotlinx.coroutines.launch
import ru.braralio.R
import ru.braralio.adapter.data.ICallBackSData
import ru.braralio.adapter.data.SData
import ru.braralio.fragments.AbstractPage
import ru.braralio.fragments.FragmentMain
import ru.braralio.fragments.IGetterListener
import ru.braralio.fragments.IShowAlbumListener
import ru.braralio.fragments.IUpdateParList
import ru.braralio.fragments.dialog.MenuDialogFragmentTrack
import ru.braralio.fragments.dialog.TTBBSimpleFragment
import ru.braralio.mediaplayer.Player
import ru.braralio.model.binder.BinderAlbum
import ru.braralio.model.binder.BinderAudioTrack
import ru.braralio.model.binder.BinderShuffle
import ru.braralio.model.binder.IActionOnShuffle
import ru.braralio.model.binder.IActionOnTrack
import ru.braralio.model.binder.action.ActionPlayAlbum
import ru.braralio.model.binder.action.ActionPlayTrack
import ru.braralio.model.binder.action.ActionShowAlbum
import ru.braralio.model.binder.action.ActionShuffle
import ru.braralio.model.viewmodel.ViewModelDelete
import ru.braralio.model.wrapper.WrapperCompositeAlbum
import ru.braralio.model.wrapper.WrapperCrutch
import ru.braralio.model.wrapper.WrapperCrutchHorizontal
import ru.braralio.model.wrapper.WrapperModelAlbum
import ru.braralio.model.wrapper.WrapperModelTrack
import ru.braralio.model.wrapper.WrapperRandomImage
import ru.braralio.model.wrapper.WrapperTitle
import ru.braralio.provider.runner.DeviceProvider
import ru.braralio.provider.runner.DeviceProvider.DArtist
import ru.quasatec.vkontakte.api.IAlbum
import ru.quasatec.vkontakte.api.IAudioTrack

class ArtistFragment : AbstractPage(), IShowAlbumListener,
        ICallBackSData<IAudioTrack>, IGetterListener, IUpdateParList {

    /**
     * Required before onCreateView; if it is still null there, artist!! throws a
     * NullPointerException.
     */
    private var artist: DArtist? = null
    private var back: ImageButton? = null
    private var title: TextView? = null

    private var viewModelDelete: ViewModelDelete? = null

    /**
     * Replaced as a whole on every reload; getList returns whichever list was loaded last.
     */
    private var tracks: List<IAudioTrack> = mutableListOf()

    fun setArtist(artist: DArtist) {
        this.artist = artist
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // If dataBase or temporaryStorage is null, the exception is printed and
            // viewModelDelete stays null, so later delete calls are skipped through ?.
            viewModelDelete = ViewModelDelete(dataBase!!, temporaryStorage!!, context)
            // As on the Tracks page: a deleted track leaves DeviceProvider and the page is reread.
            viewModelDelete?.liveData?.observe(this) { result ->
                result?.success?.let {
                    DeviceProvider.getEntity().deleteSongModel(it.track)
                    updateList()
                }
                result?.error?.let { showMessage("Не удалось") }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.sub_device_single_artist_fragment, container, false)
        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView?.let { recycler ->
            adapter.run {
                // The composite row has its own inner renderers for WrapperModelAlbum and
                // WrapperCrutchHorizontal, matching the nested items showRecycler puts into its
                // album list.
                registerRenderer(
                    WrapperCompositeAlbum.registerCompositiveBinder().apply {
                        registerRenderer(
                            WrapperModelAlbum.registerBinder(
                                BinderAlbum(
                                    requireContext(),
                                    arrayListOf(
                                        ActionShowAlbum(this@ArtistFragment),
                                        ActionPlayAlbum(
                                            vkApi?.audioTracks(),
                                            requireActivity().applicationContext,
                                            this@ArtistFragment,
                                            this@ArtistFragment
                                        )
                                    )
                                )
                            )
                        )
                        registerRenderer(WrapperCrutchHorizontal.registerBinder())
                    }
                )

                // Renders the WrapperCrutch items that showRecycler places before each section
                // title.
                registerRenderer(WrapperCrutch.registerBinder(requireContext()))

                // Each track row gets two actions: playback through ActionPlayTrack, and the
                // more-button bound below.
                registerRenderer(
                    WrapperModelTrack.registerBinder(
                        BinderAudioTrack(
                            requireContext(),
                            arrayListOf(
                                ActionPlayTrack(
                                    vkApi?.audioTracks(),
                                    this@ArtistFragment,
                                    requireActivity().applicationContext,
                                    this@ArtistFragment
                                ),
                                object : IActionOnTrack {
                                    override fun bind(finder: ViewFinder, iAudioTrack: IAudioTrack) {
                                        // button2 gets the more icon and is forced visible, so
                                        // this row always shows the menu entry.
                                        finder.find<ImageButton>(R.id.button2).apply {
                                            setImageResource(R.drawable.ic_more_vert_tracks)
                                            visibility = View.VISIBLE
                                            setOnClickListener {
                                                executeOnAttached {
                                                    // The menu offers only Delete and PlayNextTrack; the
                                                    // choice comes back to this fragment's call().
                                                    MenuDialogFragmentTrack(
                                                        iAudioTrack,
                                                        mutableListOf(SData.SDataForTrack.Delete(), SData.SDataForTrack.PlayNextTrack()),
                                                        this@ArtistFragment
                                                    ).show(childFragmentManager.beginTransaction(), "Menu")
                                                }
                                            }
                                        }
                                    }
                                }
                            )
                        )
                    )
                )
                registerRenderer(WrapperTitle.registerBinder())

                // The shuffle row is a WrapperRandomImage that showRecycler puts directly above
                // the tracks.
                registerRenderer(
                    WrapperRandomImage.registerBinder(
                        BinderShuffle(
                            mutableListOf<IActionOnShuffle>(
                                ActionShuffle(
                                    this@ArtistFragment,
                                    vkApi?.audioTracks(),
                                    requireActivity().applicationContext,
                                    this@ArtistFragment
                                )
                            )
                        )
                    )
                )
                // The adapter is attached only when recycler_view was found in the inflated
                // layout.
                recycler.adapter = this
            }
        }
        recyclerView?.apply { layoutManager = LinearLayoutManager(requireContext()) }
        recyclerView?.setHasFixedSize(true)

        title = view.findViewById(R.id.title)
        title?.text = artist!!.name
        back = view.findViewById(R.id.back)
        back?.setOnClickListener { requireActivity().onBackPressed() }

        // The first load matches updateList, so the page shows the same content after a reload.
        tracks = DeviceProvider.getEntity().getTracksByArtist(artist!!)
        showRecycler(DeviceProvider.getEntity().getAlbumsByArtist(artist!!), tracks)

        return view
    }

    /**
     * Builds one flat item list. For example, 2 albums and 3 tracks give Crutch, albums Title,
     * Composite[CrutchH, A1, A2, CrutchH], Crutch, tracks Title, RandomImage, T1, T2, T3, which is
     * 9 items.
     */
    private fun showRecycler(albums: List<IAlbum>?, tracks: List<IAudioTrack>) {
        val lst = ArrayList<ViewModel>()
        // With null or no albums, the whole album section, including its title, is left out.
        if (!albums.isNullOrEmpty()) {
            val arr = ArrayList<ViewModel>()
            // Horizontal items sit at both ends of the album row, around the album cards.
            arr.add(WrapperCrutchHorizontal())
            for (album in albums)
                arr.add(WrapperModelAlbum(album))
            arr.add(WrapperCrutchHorizontal())

            lst.add(WrapperCrutch())
            lst.add(WrapperTitle(resources.getString(R.string.albums_of_author)))
            lst.add(WrapperCompositeAlbum().apply {
                mutableList = arr
            })
        }
        // The header and shuffle row appear only when there are tracks, so an artist with neither
        // albums nor tracks gets an empty list.
        if (tracks.size > 0) {
            lst.add(WrapperCrutch())
            lst.add(WrapperTitle(resources.getString(R.string.audioTracks_of_author)))
            lst.add(WrapperRandomImage())
        }
        for (track in tracks)
            lst.add(WrapperModelTrack(track))

        // The items are replaced completely, and notifyDataSetChanged redraws every row instead of
        // diffing.
        adapter.setItems(lst)
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    override fun call(data: SData, iAudioTrack: IAudioTrack) {
        when (data) {
            is SData.SDataForTrack.AddTrack,
            is SData.SDataForTrack.RemoveTrack -> {
            }
            is SData.SDataForTrack.PlayNextTrack -> {
                // Queues the track to play after the current one, without starting it.
                Player.playerListOper.playNext(iAudioTrack)
            }
            is SData.SDataForTrack.Delete -> {
                // Asks for confirmation first; the strings warn that deleted music cannot be
                // recovered.
                TTBBSimpleFragment { textOne, textTwo, buttonOne, buttonTwo, dismissFunc ->
                    textOne.text = resources.getString(R.string.delete_audio_from_device)
                    textTwo.text = resources.getString(R.string.you_can_not_recover_deleted_music)
                    buttonOne.text = resources.getString(R.string.cancel)
                    buttonTwo.text = resources.getString(R.string.delete)
                    buttonOne.setOnClickListener { dismissFunc() }

                    buttonTwo.setOnClickListener {
                        // The delete runs on coroutineIO and the dialog closes right away. The
                        // result arrives later through the observer set up in onAttach, which
                        // removes the track from DeviceProvider and calls updateList.
                        coroutineIO.launch {
                            viewModelDelete?.delete(mutableListOf(iAudioTrack))
                        }
                        dismissFunc()
                    }
                }.show(childFragmentManager.beginTransaction(), "ACTION_DELETE_TRACK")
            }
        }
    }

    override fun getList(): List<IAudioTrack> = tracks
    /**
     * This page has no album context, so it reports none.
     */
    override fun getIAlbum(): IAlbum? = null

    /**
     * Rereads both albums and tracks, because a deleted track can also change the album list.
     */
    override fun updateList() {
        tracks = DeviceProvider.getEntity().getTracksByArtist(artist!!)
        showRecycler(DeviceProvider.getEntity().getAlbumsByArtist(artist!!), tracks)
    }

    override fun getDArtist(): DArtist? = null

    /**
     * Looks up FragmentMain by the tag equal to its class name; the new instance exists only to
     * obtain that name. If nothing is found, the call does nothing.
     */
    override fun showAlbum(album: IAlbum) {
        (requireActivity().supportFragmentManager
            .findFragmentByTag(
                FragmentMain().javaClass
                    .name
            ) as? FragmentMain)?.showAlbum(album)
    }
}
