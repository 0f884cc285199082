/*
 * Supplies the rows of the sort dialog's RecyclerView: a title row, then one radio row per EPoint,
 * then a row holding two buttons. The points come from setPoint. Whether a point is selected, its
 * label and its click handling are all delegated to IChangesSort. The two buttons are passed to
 * the constructor's callback so the caller can set them up.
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
import ru.braralio.fragments.dialog.IChangesSort
import ru.braralio.fragments.dialog.IChangesSort.EPoint

/**
 * this class is Adapter for [RecyclerView] of the sort dialog
 */

class AdapterOnSortDialog(
    private val context: Context,
    private val iChangesSort: IChangesSort,
    private val buttons: (Button, Button) -> Unit
) :
    RecyclerView.Adapter<AdapterOnSortDialog.ItemHolder>() {

    private var list = listOf<EPoint>()
    private val layoutInflater = LayoutInflater.from(context)

    /**
     * The list is never null, so both branches give size + 2: one title row and one buttons row
     * around the points. For example, 3 points give 5 rows.
     */
    override fun getItemCount(): Int {

        return when {
            list.isNullOrEmpty() -> 2
            else -> list.size + 2
        }
    }

    /**
     * The point for a row sits one index back, because the title occupies position 0.
     */
    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        var point: EPoint? = null
        // For position 0 (index -1) and the last position (index size) the lookup throws, the
        // exception is swallowed and point stays null. Title and buttons rows ignore the point.
        try {
            point = list[position - 1]
        } catch (e: Exception) {
        }

        holder.bind(holder, point)
    }

    /**
     * With 3 points: position 0 is the title (0), positions 1 to 3 are points (1), and position 4
     * is the buttons row (2).
     */
    override fun getItemViewType(position: Int): Int = when {
        position == 0 -> 0

        position == list.size + 1 -> 2

        else -> 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        return when (viewType) {

            0 -> {
                val view = layoutInflater.inflate(R.layout.item_title_without_elev, parent, false)
                ItemHolder.Title(view)
            }

            1 -> {
                val view = layoutInflater.inflate(R.layout.item_with_radio, parent, false)
                ItemHolder.Point(view, iChangesSort)
            }

            2 -> {
                val view = layoutInflater.inflate(R.layout.dialog_buttons, parent, false)
                ItemHolder.Buttons(view, buttons)
            }

            else -> {
                // Only types 0 to 2 come from getItemViewType.
                throw Exception("adapter exception")
            }
        }
    }

    /**
     * Replaces the points. The item count and the row types are both derived from this list.
     */
    fun setPoint(list: List<EPoint>) {
        this.list = list
    }


    abstract class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Sends the bind to the matching subclass. A point row that gets no EPoint throws, so
         * point positions must stay within the list.
         */
        fun bind(holder: ItemHolder, point: EPoint?) {
            when (holder) {

                is Title -> holder.bind()

                is Point -> {
                    if (point != null) holder.bind(point)
                    else throw NullPointerException()
                }

                is Buttons -> holder.bind()
            }
        }

        class Title(private val view: View) : ItemHolder(view) {

            fun bind() = this.view.findViewById<TextView>(R.id.title_audio_track).setText(R.string.sort)
        }

        class Point (view: View, private val iChangesSort: IChangesSort)  : ItemHolder(view) {

            private val view = view
            private val IMAGE_RADIO_ON = R.drawable.ic_radio_selected
            private val IMAGE_RADIO_OFF = R.drawable.ic_radio_deselected

            fun bind(point: EPoint) {
                /**
                 *  check click and set image view
                 */
                val image = view.findViewById<ImageView>(R.id.radio_image)

                // The radio image shows the current state only when the row is bound. A click goes
                // to iChangesSort, and the row redraws only when it is bound again.
                if (iChangesSort.isInList(point)) {
                    image.setImageResource(IMAGE_RADIO_ON)
                } else {
                    image.setImageResource(IMAGE_RADIO_OFF)
                }

                view.findViewById<TextView>(R.id.text).setText(iChangesSort.getName(point))

                /**
                 * click to the root item
                 */
                view.setOnClickListener { iChangesSort.onClick(point) }
            }

        }

        class Buttons(view: View, private val buttons: (Button, Button) -> Unit) : ItemHolder(view) {

            private val view = view

            fun bind() {
                /**
                 *  transfer buttons to function
                 */

                val view = this.view.findViewById<View>(R.id.view)

                // The padding is 8 dp converted to pixels; at a density of 2.0 that gives 16 px on
                // the right and bottom.
                val context = this.view.context
                val resources = context.resources
                val displayMetrics = resources.displayMetrics
                val margin =
                    (8 * displayMetrics.density).toInt()

                view.setPadding(0, 0, margin, margin)

                // Gives the row's two buttons to the dialog's callback, which sets their text and
                // actions.
                buttons(
                    this.view.findViewById(R.id.button1),
                    this.view.findViewById(R.id.button2)
                )
            }
        }
    }
}
