/*
 * Shows a RecyclerView list whose row 0 is a header built from the value t and whose remaining
 * rows are menu entries taken from list. getItemViewType marks row 0 as type 0 and every other row
 * as type 1. onCreateViewHolder picks a header holder from the runtime type of t, or a HolderData
 * for menu rows. onBindViewHolder dispatches on the holder class and shifts the index by one for
 * menu rows. Tapping a menu row hands its SData and t to the callback, and refresh swaps in a new
 * list and redraws every row.
 */
package ru.braralio.adapter

import android.content.Context
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

import ru.braralio.R
import ru.braralio.adapter.data.ICallBackSData
import ru.braralio.adapter.data.SData
import ru.braralio.provider.playlist.Playlist
import ru.quasatec.vkontakte.api.IAlbum
import ru.quasatec.vkontakte.api.IAudioTrack

class MenuAdapter<T>(
    private val context: Context,
    private var list: List<SData>,
    private val iCallBackOnDataItem: ICallBackSData<T>,
    private val t: T
) : RecyclerView.Adapter<MenuAdapter.ItemHolder>() {

    /**
     * Created once from context and reused for every row that onCreateViewHolder inflates.
     */
    private val layoutInflater = LayoutInflater.from(context)

    // One extra row for the header built from t
    override fun getItemCount(): Int {
        // With an empty list the count is 1, so only the header is shown; with three menu items it
        // is 4.
        return list.size + 1
    }

    /**
     * Position 0 always gets a header holder, so menu rows reach the last branch with position of
     * at least 1 and bind list[position - 1]; for example, position 3 binds list[2].
     */
    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        // The checks use MenuAdapter<*> because T is not known at runtime. Each cast of t matches
        // the holder because onCreateViewHolder chose that holder class from the same t.
        if (holder is MenuAdapter<*>.HolderHeadAsTrack)
            holder.bind(t as IAudioTrack)
        else if (holder is MenuAdapter<*>.HolderHeadAsTitle)
            holder.bind(t as String)
        else if (holder is MenuAdapter<*>.HolderHeadAsAlbum)
            holder.bind(t as IAlbum)
        else if (holder is MenuAdapter<*>.HolderHeadIsSet)
            holder.bind(t as Playlist)
        else
            (holder as MenuAdapter<*>.HolderData).bind(list[position - 1])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        // viewType is 0 only for position 0, so the header holder is chosen by the type of t. A t
        // of any other type, null included, makes creation throw.
        return if (viewType == 0) {
            when (t) {
                is IAudioTrack -> {
                    // Track, album and playlist headers share item_track; their bind methods hide
                    // its buttons and fill or restyle its texts.
                    val view = layoutInflater.inflate(R.layout.item_track, parent, false)
                    return HolderHeadAsTrack(view)
                }
                is String -> {
                    val view = layoutInflater.inflate(R.layout.item_title, parent, false)
                    return HolderHeadAsTitle(view)
                }
                is IAlbum -> {
                    val view = layoutInflater.inflate(R.layout.item_track, parent, false)
                    return HolderHeadAsAlbum(view)
                }
                is Playlist -> {
                    val view = layoutInflater.inflate(R.layout.item_track, parent, false)
                    return HolderHeadIsSet(view)
                }
                else -> {
                    throw Exception("not know is type null")
                }
            }
        } else {
            // Menu rows use a separate layout with a text and an icon.
            val view = layoutInflater.inflate(R.layout.item_menu_item, parent, false)
            return HolderData(view)
        }
    }

    fun refresh(list: List<SData>) {
        // Stores the given list reference; notifyDataSetChanged then rebinds all rows, the header
        // included, with no per-item diffing.
        this.list = list
        notifyDataSetChanged()
    }

    /**
     * A shared base lets the adapter declare one holder type for both header and menu rows.
     */
    abstract class ItemHolder(view: View) : RecyclerView.ViewHolder(view)

    inner class HolderData(view: View) : ItemHolder(view) {
        fun bind(sData: SData) {
            // sData.title and sData.image are used as resource ids, for a string and a drawable.
            itemView.findViewById<TextView>(R.id.menu_text).text =
                context.resources.getText(sData.title)
            itemView.findViewById<ImageView>(R.id.menu_item_image).setImageResource(sData.image)
            // setOnClickListener replaces any listener left from an earlier binding when the
            // holder is recycled, so a tap reports only the current SData.
            itemView.setOnClickListener {
                iCallBackOnDataItem.call(sData, t)
            }
        }
    }

    inner class HolderHeadAsTitle(view: View) : ItemHolder(view) {
        fun bind(string: String) {
            // item_title uses a different id for its text than item_track.
            val title = itemView.findViewById<TextView>(R.id.title_audio_track)
            title.text = string
        }

    }

    inner class HolderHeadAsTrack(view: View) : ItemHolder(view) {
        fun bind(iAudioTrack: IAudioTrack) {
            val title = itemView.findViewById<TextView>(R.id.title)
            val artist = itemView.findViewById<TextView>(R.id.artist)
            val cover = itemView.findViewById<ImageView>(R.id.cover)
            val start_button = itemView.findViewById<FrameLayout>(R.id.button1_area)
            val center_button = itemView.findViewById<ImageButton>(R.id.button2)

            // INVISIBLE rather than GONE keeps the buttons' space, so the shared layout keeps its
            // shape while they are hidden.
            start_button.visibility = View.INVISIBLE
            center_button.visibility = View.INVISIBLE

            title.text = iAudioTrack.title
            artist.text = iAudioTrack.artist
            try {
                // A null or empty cover list or an empty first URL shows the placeholder. A null
                // first entry makes the !! throw, which lands in the catch and also shows the
                // placeholder.
                if (iAudioTrack.coverUrls.isNullOrEmpty() ||
                    iAudioTrack.coverUrls!![0]?.isEmpty()!!
                ) {
                    // For the placeholder, Glide loads the rounded drawable into the same view.
                    // That replaces the image set just before once the load completes, with
                    // corners rounded by 8 pixels.
                    cover.setBackgroundResource(R.drawable.dialog_rounder_tracks)
                    cover.setImageResource(R.drawable.cover_basic_track)
                    Glide
                        .with(context)
                        .load(R.drawable.dialog_rounder_tracks)
                        .transform(com.bumptech.glide.load.resource.bitmap.RoundedCorners(8))
                        .into(cover)
                } else if (iAudioTrack.coverUrls!![0].contains("https")) {

                    // A first URL containing "https" is parsed into a Uri before loading; any
                    // other non-empty string is handed to Glide as is.
                    Glide
                        .with(context)
                        .load(Uri.parse(iAudioTrack.coverUrls!![0]))
                        .transform(com.bumptech.glide.load.resource.bitmap.RoundedCorners(8))
                        .into(cover)
                } else {

                    Glide
                        .with(context)
                        .load(iAudioTrack.coverUrls!![0])
                        .transform(com.bumptech.glide.load.resource.bitmap.RoundedCorners(8))
                        .into(cover)
                    // In this branch the rounded background is set after the load request rather
                    // than before.
                    cover.setBackgroundResource(R.drawable.dialog_rounder_tracks)
                }
            } catch (e: Exception) {
                // Any exception during cover selection ends in the same placeholder as having no
                // cover at all.
                cover.setBackgroundResource(R.drawable.dialog_rounder_tracks)
                cover.setImageResource(R.drawable.cover_basic_track)
                Glide
                    .with(context)
                    .load(R.drawable.dialog_rounder_tracks)
                    .transform(com.bumptech.glide.load.resource.bitmap.RoundedCorners(8))
                    .into(cover)
            }

        }

    }

    inner class HolderHeadAsAlbum(view: View) : ItemHolder(view) {
        fun bind(iAlbum: IAlbum) {
            val title = itemView.findViewById<TextView>(R.id.title)
            val artist = itemView.findViewById<TextView>(R.id.artist)
            val cover = itemView.findViewById<ImageView>(R.id.cover)
            val start_button = itemView.findViewById<FrameLayout>(R.id.button1_area)
            val center_button = itemView.findViewById<ImageButton>(R.id.button2)

            start_button.visibility = View.INVISIBLE
            center_button.visibility = View.INVISIBLE

            title.text = iAlbum.title
            // The resource-only setTextAppearance exists from API 23 (M); older devices need the
            // overload that takes a Context.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The album header restyles title and author with the two title styles; the track
                // header keeps the layout's default text look.
                title.setTextAppearance(R.style.TextStyleForTitleOne)
                artist.setTextAppearance(R.style.TextStyleForTitleTwo)
            } else {
                title.setTextAppearance(context, R.style.TextStyleForTitleOne)
                artist.setTextAppearance(context, R.style.TextStyleForTitleTwo)
            }
            artist.text = iAlbum.author
            try {
                if (iAlbum.coverUrls.isNullOrEmpty() ||
                    iAlbum.coverUrls!![0]?.isEmpty()!!
                ) {
                    cover.setBackgroundResource(R.drawable.dialog_rounder_tracks)
                    cover.setImageResource(R.drawable.cover_basic_track)
                    Glide
                        .with(context)
                        .load(R.drawable.dialog_rounder_tracks)
                        .transform(com.bumptech.glide.load.resource.bitmap.RoundedCorners(8))
                        .into(cover)
                } else if (iAlbum.coverUrls!![0].contains("https")) {

                    Glide
                        .with(context)
                        .load(Uri.parse(iAlbum.coverUrls!![0]))
                        .transform(com.bumptech.glide.load.resource.bitmap.RoundedCorners(8))
                        .into(cover)
                } else {

                    Glide
                        .with(context)
                        .load(iAlbum.coverUrls!![0])
                        .transform(com.bumptech.glide.load.resource.bitmap.RoundedCorners(8))
                        .into(cover)
                    cover.setBackgroundResource(R.drawable.dialog_rounder_tracks)

                }
            } catch (e: Exception) {
                cover.setBackgroundResource(R.drawable.dialog_rounder_tracks)
                cover.setImageResource(R.drawable.cover_basic_track)
                Glide
                    .with(context)
                    .load(R.drawable.dialog_rounder_tracks)
                    .transform(com.bumptech.glide.load.resource.bitmap.RoundedCorners(8))
                    .into(cover)
            }

        }

    }

    inner class HolderHeadIsSet(view: View) : ItemHolder(view) {
        fun bind(playlist: Playlist) {
            val title = itemView.findViewById<TextView>(R.id.title)
            val artist = itemView.findViewById<TextView>(R.id.artist)
            val cover = itemView.findViewById<ImageView>(R.id.cover)
            val start_button = itemView.findViewById<FrameLayout>(R.id.button1_area)
            val center_button = itemView.findViewById<ImageButton>(R.id.button2)

            start_button.visibility = View.INVISIBLE
            center_button.visibility = View.INVISIBLE

            title.text = playlist.name
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                title.setTextAppearance(R.style.TextStyleForTitleOne)
                artist.setTextAppearance(R.style.TextStyleForTitleTwo)
            } else {
                title.setTextAppearance(context, R.style.TextStyleForTitleOne)
                artist.setTextAppearance(context, R.style.TextStyleForTitleTwo)
            }
            // The playlist header shows only the name; INVISIBLE keeps the empty artist line's
            // height, so the row matches the other headers.
            artist.visibility = View.INVISIBLE
            try {
                // Cover choice follows the same three cases and placeholder fallback as the track
                // and album headers, using playlist.covers.
                if (playlist.covers.isNullOrEmpty() ||
                    playlist.covers!![0]?.isEmpty()!!
                ) {
                    cover.setBackgroundResource(R.drawable.dialog_rounder_tracks)
                    cover.setImageResource(R.drawable.cover_basic_track)
                    Glide
                        .with(context)
                        .load(R.drawable.dialog_rounder_tracks)
                        .transform(com.bumptech.glide.load.resource.bitmap.RoundedCorners(8))
                        .into(cover)
                } else if (playlist.covers!![0].contains("https")) {
                    Glide
                        .with(context)
                        .load(Uri.parse(playlist.covers!![0]))
                        .transform(com.bumptech.glide.load.resource.bitmap.RoundedCorners(8))
                        .into(cover)
                } else {
                    Glide
                        .with(context)
                        .load(playlist.covers!![0])
                        .transform(com.bumptech.glide.load.resource.bitmap.RoundedCorners(8))
                        .into(cover)
                    cover.setBackgroundResource(R.drawable.dialog_rounder_tracks)
                }
            } catch (e: Exception) {
                cover.setBackgroundResource(R.drawable.dialog_rounder_tracks)
                cover.setImageResource(R.drawable.cover_basic_track)
                Glide
                    .with(context)
                    .load(R.drawable.dialog_rounder_tracks)
                    .transform(com.bumptech.glide.load.resource.bitmap.RoundedCorners(8))
                    .into(cover)
            }

        }

    }

    // Type 0 is the header row, type 1 a menu item
    override fun getItemViewType(position: Int): Int {
        // Distinct types stop RecyclerView from reusing a header holder for a menu row or the
        // reverse, which the casts in onBindViewHolder depend on.
        if (position == 0)
            return 0
        else
            return 1
    }
}
