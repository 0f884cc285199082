/*
 * Shows a dialog list for picking a playlist. Row 0 is a title, row 1 a create-set row, then one
 * row per playlist, and the last row holds two dialog buttons. getItemViewType maps each position
 * to a companion constant, and onCreateViewHolder inflates the matching ItemHolder subclass.
 * onBindViewHolder shifts the position by two to fetch the playlist and passes null for the fixed
 * rows. Clicks go out through IOnChooseSet and IShowCreateSetDialog, and the buttons lambda
 * receives both Button views to set up.
 */
package ru.braralio.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.braralio.R
import ru.braralio.fragments.IOnChooseSet
import ru.braralio.fragments.IShowCreateSetDialog
import ru.braralio.provider.playlist.Playlist

class AdapterSetsIntoDialog(
    private val context: Context,
    private val iOnChooseSet: IOnChooseSet,
    private val iShowCreateSetDialog: IShowCreateSetDialog,
    private val buttons: (Button, Button) -> Unit,
) : RecyclerView.Adapter<AdapterSetsIntoDialog.ItemHolder>() {

    /**
     * Only swaps the list reference and calls no notify method, so rows change only after the
     * caller refreshes the adapter.
     */
    fun setList(list: List<Playlist>) {
        this.list = list
    }

    /**
     * Starts empty, so before setList the adapter shows just the three fixed rows.
     */
    private var list: List<Playlist> = mutableListOf()

    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    // title, "create" button, the sets, then the dialog buttons
    override fun getItemCount(): Int {
        // With two playlists there are five rows: 0 title, 1 create, 2 and 3 sets, 4 buttons.
        return list.size + 3
    }


    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        // Row 2 maps to list[0]; rows 0 and 1 and the last row give indexes -2, -1 and list.size,
        // whose exception becomes null.
        val item = try {
            list[position - 1 - 1]
        } catch (ignore: Exception) {
            null
        }
        holder.bind(holder, item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder =
        when (viewType) {
            ZERO -> ItemHolder.Title(layoutInflater.inflate(R.layout.item_title_without_elev, parent, false))
            FIRST -> ItemHolder.AddButton(layoutInflater.inflate(R.layout.item_button_image_text, parent, false), iShowCreateSetDialog)
            LAST -> ItemHolder.Buttons(layoutInflater.inflate(R.layout.dialog_buttons, parent, false), buttons)
            else -> ItemHolder.ItemSet(layoutInflater.inflate(R.layout.item_set_into_dialog, parent, false), iOnChooseSet)
        }

    /**
     * Rows 0 and 1 are checked first; with an empty list itemCount is 3, so position 2 becomes
     * LAST.
     */
    override fun getItemViewType(position: Int): Int = when (position) {
        0 -> ZERO
        1 -> FIRST
        (itemCount - 1) -> LAST
        else -> SET
    }

    sealed class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Only ItemSet uses item and asserts it non-null, which holds because SET rows are
         * positions 2 to list.size + 1.
         */
        fun bind(holder: ItemHolder, item: Playlist?) {
            when(holder){
                is ItemSet -> holder.bind(item!!)
                is AddButton -> holder.bind()
                is Buttons -> holder.bind()
                is Title -> holder.bind()
            }
        }

        class ItemSet(private val view: View, private val iOnChooseSet: IOnChooseSet) : ItemHolder(view) {
            fun bind(item: Playlist) {
                view.findViewById<TextView>(R.id.text).text = item.name
                // The listener captures the playlist bound now, and each rebind replaces it.
                view.setOnClickListener { v -> iOnChooseSet.onChoose(item) }
            }
        }
        class AddButton(private val view: View, private val iShowCreateSetDialog: IShowCreateSetDialog) : ItemHolder(view){
            fun bind() {
                view.findViewById<ImageView>(R.id.image).setImageResource(R.drawable.plus_app_color)
                view.findViewById<TextView>(R.id.text).setText(R.string.create_new_set)
                view.setOnClickListener { v -> iShowCreateSetDialog.showDialogCreateSets() }
            }
        }
        class Title(private val view: View) : ItemHolder(view){
           fun bind(){
               view.findViewById<TextView>(R.id.title_audio_track).setText(R.string.add_into_set)
           }
        }
        class Buttons(private val view: View, private val buttons: (Button, Button) -> Unit) : ItemHolder(view){
            fun bind(){
                // Converts 8dp to pixels, e.g. density 2.0 gives 16 px right and bottom padding.
                view.findViewById<View>(R.id.view).setPadding(0, 0, (8*view.context.resources.displayMetrics.density).toInt(), (8*view.context.resources.displayMetrics.density).toInt())
                // Runs on every bind, so the caller sets the text and click handling of both
                // buttons each time.
                buttons(view.findViewById<Button>(R.id.button1), view.findViewById<Button>(R.id.button2))
            }
        }
    }
    companion object {
        /**
         * View type ids, not positions: LAST is 2 whatever the list size, and SET covers every
         * playlist row.
         */
        const val ZERO = 0
        const val FIRST = 1
        const val LAST = 2
        const val SET = 3
    }
}
