/*
 * Shows a menu dialog of actions for one item of type T and passes the chosen action, together
 * with that item, to the caller's callback. onCreateView fills a RecyclerView with a MenuAdapter
 * that gets this fragment as its callback, so a click reaches call, which closes the dialog before
 * forwarding. When the item is an IAudioTrack and the list holds a Download entry, the adapter is
 * set only after checkInCursor has run on an IO coroutine. The Download entry may first be dropped
 * from the list.
 */
package ru.braralio.fragments.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.database.Cursor
import android.os.Bundle
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.braralio.R
import ru.braralio.adapter.MenuAdapter
import ru.braralio.adapter.data.ICallBackSData
import ru.braralio.adapter.data.SData
import ru.quasatec.vkontakte.api.IAudioTrack

class MenuDialogFragmentTrack<T>(
    val t: T,
    val listOfAction: MutableList<SData>, private val iCallBackSData: ICallBackSData<T>
) : DialogFragment(), ICallBackSData<T> {

    var recyclerView: RecyclerView? = null
    private val coroutineIO = CoroutineScope(Dispatchers.IO)
    /**
     * Adapter changes after the background check are posted here because views may only be touched
     * on the main thread.
     */
    val coroutineMain = CoroutineScope(Dispatchers.Main)
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_fragment_menu, container, false)
        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView?.setHasFixedSize(true)
        recyclerView?.layoutManager = LinearLayoutManager(requireContext())
        // Only the first Download entry is found; null means there is nothing to check.
        val findDownload = listOfAction.find {
            it is SData.SDataForTrack.Download
        }
        // With no Download entry or a non-track item, the adapter is set at once and no coroutine
        // starts.
        if (findDownload == null || t !is IAudioTrack) {
            recyclerView?.adapter = MenuAdapter(requireContext(), listOfAction, this, t)
            recyclerView?.adapter?.notifyDataSetChanged()
        } else {
            // The download action is hidden when the track is already in the device's media store
            coroutineIO.launch {
                if (checkInCursor(t.id)) {
                    // This removes the entry from the constructor's own MutableList, so anyone
                    // holding that list also sees it gone.
                    listOfAction.remove(findDownload)
                    coroutineMain.launch {
                        recyclerView?.adapter =
                            MenuAdapter(view.context, listOfAction, this@MenuDialogFragmentTrack, t)
                        recyclerView?.adapter?.notifyDataSetChanged()
                    }
                } else {
                    coroutineMain.launch {
                        recyclerView?.adapter =
                            MenuAdapter(view.context, listOfAction, this@MenuDialogFragmentTrack, t)
                        recyclerView?.adapter?.notifyDataSetChanged()
                    }
                }
            }
        }
        return view
    }

    /**
     * Asks the external audio media store for a row whose _ID equals id. It returns true only when
     * at least one row comes back. Any exception, including requireActivity failing on a detached
     * fragment, gives false, and the cursor is closed on every path.
     */
    suspend fun checkInCursor(id: Long): Boolean {
        var cursor: Cursor? = null
        return try {
            val projection = arrayOf(MediaStore.Audio.Media._ID)
            cursor = requireActivity().contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection,
                "${MediaStore.Audio.Media._ID}=\"$id\"",
                null,
                "${MediaStore.Audio.Media._ID}"
            )
            // moveToFirst returns false on an empty result, so a missing track reads as not
            // present.
            cursor != null && cursor.moveToFirst()
        } catch (e: Exception) {
            false
        } finally {
            cursor?.close()
        }
    }

    /**
     * The dialog gets a rounded background and full screen width, and its y offset is half the
     * screen height. For example, on a 1080 by 1920 px screen the width is 1080 and y is 960.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val d = AlertDialog.Builder(requireContext()).show()
        d.window?.setBackgroundDrawable(
            ContextCompat.getDrawable(
                requireActivity(),
                R.drawable.dialog_rounder_3
            )
        )
        val lp = d.window?.attributes
        val displaymetrics = DisplayMetrics()
        val windowManager: WindowManager = requireActivity().windowManager
        windowManager.defaultDisplay.getMetrics(displaymetrics)
        lp?.y = displaymetrics.heightPixels / 2
        lp?.width = displaymetrics.widthPixels
        d.window?.attributes = lp
        return d
    }

    /**
     * Dismissing first closes the menu before the callback runs, whatever the callback then does.
     */
    override fun call(data: SData, t: T) {
        dismiss()
        iCallBackSData.call(data, t)
    }
}
