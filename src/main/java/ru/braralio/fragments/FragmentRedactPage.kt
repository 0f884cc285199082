/*
 * Edits the artist and title of one album or one track and writes them to the device media store.
 * The caller sets an album or a track before the view is created. onCreateView then seeds mapOfKay
 * from it and shows a list: a cover header followed by one edit row per key. The edit binder sends
 * changes back through setTextByKey. The save button writes the values for whichever item is set
 * and then leaves the page.
 */
package ru.braralio.fragments

import android.content.ContentValues
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.recyclerview.widget.LinearLayoutManager

import com.github.vivchar.rendererrecyclerviewadapter.ViewModel

import kotlinx.coroutines.runBlocking

import ru.braralio.R
import ru.braralio.model.binder.BinderAlbumCover
import ru.braralio.model.binder.BinderAudioTrackCover
import ru.braralio.model.binder.BinderEdit
import ru.braralio.model.wrapper.WrapperAlbumCover
import ru.braralio.model.wrapper.WrapperAudioTrackCover
import ru.braralio.model.wrapper.WrapperEdit
import ru.braralio.provider.data.Broker
import ru.quasatec.vkontakte.api.IAlbum
import ru.quasatec.vkontakte.api.IAudioTrack

class FragmentRedactPage : AbstractPage(), BinderAlbumCover.INewCoverAlbum, BinderEdit.ISetterItem,
    BinderAudioTrackCover.INewCoverTrack {

    /**
     * Maps a string resource id to its current edited text. Only keys seeded by createPointsOfEdit
     * are ever updated.
     */
    private val mapOfKay: HashMap<Int, String> = HashMap()

    private var album: IAlbum? = null
    private var audioTrack: IAudioTrack? = null
    private var buttonAction: Button? = null

    /**
     * Resource ids used as keys in mapOfKay. Each one is passed to WrapperEdit together with its
     * text.
     */
    private val AUTHOR = R.string.artist
    private val TITLE_AUDIO = R.string.name_of_audio
    private val TITLE_ALBUM = R.string.name_of_album
    private val ALBUM = R.string.album
    private val JANRE = R.string.janre
    private val NUMBER_OF_SONG = R.string.number_of_song
    private val YEAR = R.string.year

    /**
     * Must be called before the view is created, because onCreateView seeds the edit keys from
     * whatever is set then.
     */
    fun setAlbum(album: IAlbum?) {
        this.album = album
    }

    fun setIAudioTrack(audioTrack: IAudioTrack?) {
        this.audioTrack = audioTrack
    }

    /**
     * If both are set, the album wins over the track. If neither is set, this throws, and
     * updateList catches that and closes the page.
     */
    private fun getHead() : ViewModel {
        if (album != null) return WrapperAlbumCover(album!!)
        if (audioTrack != null) return WrapperAudioTrackCover(audioTrack!!)
        throw Exception("the head is null")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_redact_album, container, false)
        recyclerView = view.findViewById(R.id.recycler_view)
        val rv = recyclerView
        rv?.layoutManager = LinearLayoutManager(requireContext())
        rv?.apply {
            // Captured under a qualified name because inside apply the bare name adapter would
            // resolve to the RecyclerView's own property.
            val adapter = this@FragmentRedactPage.adapter
            adapter.registerRenderer(WrapperEdit.registerBinder(BinderEdit(this@FragmentRedactPage)))
            adapter.registerRenderer(WrapperAlbumCover.registerBinder(BinderAlbumCover(requireContext(), mutableListOf())))
            adapter.registerRenderer(WrapperAudioTrackCover.registerBinder(BinderAudioTrackCover(requireContext(), mutableListOf())))
            this.adapter = adapter
        }

        buttonAction = view.findViewById(R.id.button)
        buttonAction?.setText(R.string.save_edits)
        // Uses the same album-over-track order as getHead. The page closes even when neither is
        // set and nothing is saved.
        buttonAction?.setOnClickListener{
            if (album != null) editsSaveForAlbum()
            else if (audioTrack != null) editsSaveForAudioTrack()
            requireActivity().onBackPressed()
        }
        // Keys must be seeded before updateList, or only the header row would be shown.
        createPointsOfEdit()
        updateList()

        return view
    }

    private fun updateList() {
        val list = mutableListOf<ViewModel>()
        try {
            list.add(getHead())
            // Rows follow the HashMap's iteration order, not the order in which keys were added.
            mapOfKay.keys.forEach {
                list.add(WrapperEdit(it, mapOfKay[it] ?: ""))
            }
            adapter.setItems(list)
            recyclerView?.adapter?.notifyDataSetChanged()
        } catch (e : Exception) {
            e.printStackTrace()
            requireActivity().onBackPressed()
        }
    }

    /**
     * Keys that were never seeded are ignored, so an edit row cannot add a new column to the saved
     * values.
     */
    override fun setTextByKey(key: Int, text: String) {
        mapOfKay.keys.find { it == key }?.also {
            mapOfKay[it] = text
        }
    }

    /**
     * Seeds only the album fields or only the track fields, never both, so save writes exactly one
     * title column.
     */
    private fun createPointsOfEdit() {
        if (album != null) {
            mapOfKay[AUTHOR] = album?.getAuthor() ?: ""
            mapOfKay[TITLE_ALBUM] = album?.getTitle() ?: ""
        } else if (audioTrack != null) {
            mapOfKay[AUTHOR] = audioTrack?.getArtist() ?: ""
            mapOfKay[TITLE_AUDIO] = audioTrack?.getTitle() ?: ""
        }
    }

    /** Writes the album's artist and title to each of its tracks in the media store. */
    private fun editsSaveForAlbum() = save(MediaStore.Audio.Media.ALBUM_ID, album!!.id,
        MediaStore.Audio.Media.ALBUM to mapOfKay[TITLE_ALBUM])

    /**
     * Targets the single media row whose id matches the track and writes the track title.
     */
    private fun editsSaveForAudioTrack() = save(MediaStore.Audio.Media._ID, audioTrack!!.id,
        MediaStore.Audio.Media.TITLE to mapOfKay[TITLE_AUDIO])

    /**
     * Updates the rows whose [column] is [id], then rescans and lets go of the album page's cached tracks, so the
     * device lists show the new tags.
     */
    private fun save(column: String, id: Long, title: Pair<String, String?>) {
        // If a key is missing, the map lookup yields null and that null is stored in the column.
        val values = ContentValues().apply { put(MediaStore.Audio.Media.ARTIST, mapOfKay[AUTHOR]); put(title.first, title.second) }
        requireActivity().contentResolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, "$column=?", arrayOf(id.toString()))
        // Blocks the calling main thread until refresh finishes. Nothing happens if runner is
        // null.
        runBlocking { runner?.refresh() }
        Broker.instance.albumOfCachedTracks = null
    }

    override fun newCover(album: IAlbum) {

    }

    override fun newCover(audioTrack: IAudioTrack) {

    }
}
