/*
 * Lets the user pick one sort order from a list and save it to the App. DialogSort keeps a map
 * from each EPoint to whether it is picked. The adapter reads that map through isInList and
 * getName, and reports taps through onClick, which leaves exactly one entry true. The adapter is
 * built in onAttach, before onCreateView fills the map and attaches it. Save stores the picked
 * point as App.sort and asks iUpdateParList to reload.
 */
package ru.braralio.fragments.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.braralio.R
import ru.braralio.adapter.AdapterOnSortDialog
import ru.braralio.app.App
import ru.braralio.fragments.IUpdateParList
import ru.braralio.fragments.dialog.IChangesSort.EPoint

class DialogSort(private val iUpdateParList: IUpdateParList? = null) : DialogFragment(), IChangesSort {
    private var adapter: AdapterOnSortDialog? = null
    private var recyclerView: RecyclerView? = null
    private val map = HashMap<EPoint, Boolean>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The lambda receives the adapter's two buttons. The first closes without saving; the
        // second saves and then closes.
        adapter = AdapterOnSortDialog(requireContext(), this) { buttonOne, buttonTwo ->
            buttonOne.setText(R.string.cancel)
            buttonTwo.setText(R.string.save)

            buttonOne.setOnClickListener { dismiss() }
            buttonTwo.setOnClickListener {
                (requireActivity().application as App).sort = this.getTruePoint()
                iUpdateParList?.updateList()
                dismiss()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.dialog_fragment_menu, container, false)
        recyclerView = v.findViewById(R.id.recycler_view)
        with(recyclerView) {
            this?.layoutManager = LinearLayoutManager(requireContext())
            this?.setHasFixedSize(true)
        }
        // Every key is reset to false before the saved sort is marked, so reopening the dialog
        // starts from App.sort.
        points()
        val sort = (requireActivity().application as App).sort
        map[sort] = true
        // The adapter's rows are the map's keys in HashMap order. They include the saved sort even
        // when points() did not add it.
        adapter?.setPoint(map.keys.toMutableList())
        recyclerView?.adapter = adapter
        updateList()
        return v
    }

    /**
     * Returns the key whose value is true. onClick keeps exactly one such key; if none is true,
     * the !! throws.
     */
    fun getTruePoint(): EPoint {
        var point: EPoint? = null
        map.keys.forEach {
            if (map[it]!!) {
                point = it
            }
        }
        return point!!
    }

    private fun points() {
        map[EPoint.TITLE] = false
        map[EPoint.ARTIST] = false
        map[EPoint.ID] = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = AlertDialog.Builder(requireContext()).show()
        dialog.window?.setBackgroundDrawable(ContextCompat.getDrawable(requireActivity(),
                R.drawable.dialog_rounder_2))
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.window?.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        val win_width: Int = requireActivity().resources.displayMetrics.widthPixels
        val pad = 48 * requireActivity().resources.displayMetrics.density

        dialog.window?.run {
            setLayout(win_width - pad.toInt(), this.attributes.height)
        }
        return dialog
    }

    private fun updateList() {
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    override fun isInList(sort: EPoint): Boolean = map[sort] ?: false
    override fun onClick(sort: EPoint) {
        // Clearing first keeps the single-choice rule, so after a tap only that point is true.
        clear()
        map[sort] = true
        updateList()
    }

    private val TEXTS = mutableListOf(R.string.by_name, R.string.by_artist, R.string.by_number_audio)
    /**
     * Maps a point to its string resource through TEXTS. ALBUM has no entry here and reaches the
     * branch that throws.
     */
    override fun getName(point: EPoint): Int {
        return when(point) {
            EPoint.TITLE -> TEXTS[0]
            EPoint.ARTIST -> TEXTS[1]
            EPoint.ID -> TEXTS[2]
            else -> throw Exception("i don't know this point")
        }
    }


    private fun clear() { map.keys.forEach { map[it] = false } }
}
