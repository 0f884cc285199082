/*
 * Shows a dialog that lists playlists (sets) read through the activity's content resolver and lets
 * the user pick one or create a new one. onAttach builds the adapter and view model and subscribes
 * to the view model's liveData. onCreateView sets up the list and starts a load on the IO
 * dispatcher, and each result the observer receives fills the adapter. Picking a row forwards the
 * playlist to the optional iOnChooseSet and closes the dialog. Creating a set opens a child
 * DialogEditTTBB, which saves the playlist on IO, reloads the list and then closes itself on the
 * main thread.
 */
package ru.braralio.fragments.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.braralio.R
import ru.braralio.adapter.AdapterSetsIntoDialog
import ru.braralio.fragments.IOnChooseSet
import ru.braralio.fragments.IShowCreateSetDialog
import ru.braralio.fragments.IUpdateParList
import ru.braralio.model.viewmodel.ViewModelGetFromCursor
import ru.braralio.provider.playlist.Playlist
import ru.braralio.provider.playlist.PlaylistOper

class MenuSets(private val iOnChooseSet: IOnChooseSet? = null, private val iUpdateParList : IUpdateParList? = null) : DialogFragment(),
    IShowCreateSetDialog, IOnChooseSet {

    private var adapter : AdapterSetsIntoDialog? = null
    private var recyclerView : RecyclerView? = null
    var viewModelGetPlaylist : ViewModelGetFromCursor? = null
    var playlistOper = PlaylistOper.getInstance()
    /**
     * Background work such as loading and creating playlists runs here, and UI calls that follow
     * it are posted to coroutineMain.
     */
    private val coroutineIO = CoroutineScope(Dispatchers.IO)
    private val coroutineMain = CoroutineScope(Dispatchers.Main)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This fragment is passed for both callback interfaces it implements. In the lambda the
        // first button becomes a cancel that closes this dialog, and the second button is hidden.
        adapter = AdapterSetsIntoDialog(requireContext(), this, this, {b1, b2->
            b1.setText(R.string.cancel)
            b1.setOnClickListener {
                dismiss()
            }
            b2.visibility = View.GONE
        })
        // The view model reads from the shared PlaylistOper instance, so playlists created in
        // showDialogCreateSets appear on its next load.
        viewModelGetPlaylist = ViewModelGetFromCursor(playlistOper)
        subscribe()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.dialog_fragment_menu, container, false)
        recyclerView = v.findViewById(R.id.recycler_view)
        recyclerView?.layoutManager = LinearLayoutManager(requireContext())
        recyclerView?.setHasFixedSize(true)
        subscribe()
        // The adapter is bound to an empty list before any data arrives, and the observer swaps in
        // real rows later.
        updateRecyclerView(arrayListOf())
        // The load result is not used here; it reaches the list only through the liveData observer
        // set up in subscribe.
        coroutineIO.launch {
            viewModelGetPlaylist?.getFromCursor(requireActivity().contentResolver)
        }
        return v
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The width is the screen width less 48dp; for example, 1080px at density 3 gives 1080 -
        // 144 = 936px. The current height is kept.
        val dialog = AlertDialog.Builder(requireContext()).show()
        dialog.window?.setBackgroundDrawable(ContextCompat.getDrawable(requireActivity(),R.drawable.dialog_rounder_2))
        // These flags are cleared and the input mode set so the soft keyboard can show over this
        // dialog.
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        val displayMetrics = requireActivity().resources.displayMetrics
        val width = displayMetrics.widthPixels
        val density = requireActivity().resources.displayMetrics.density
        dialog.window?.setLayout(width - (48 * density).toInt(), dialog.window?.attributes!!.height)
        return dialog
    }

    private fun subscribe(){
        viewModelGetPlaylist
            ?.liveData
            ?.observe(this, Observer {
                result->
                result?.let {
                    // Success takes priority, a loading state changes nothing, and an error closes
                    // the dialog.
                    if(result.success!=null){
                        updateRecyclerView(result.success.list)
                    }else if (result.loading!=null){

                    }else if (result.error!=null){
                        dismiss()
                    }
                }
            })
    }

    private fun updateRecyclerView(list : List<Playlist>){
        // The rounded background is set again on every update, as well as when the dialog is
        // created.
        dialog?.window?.setBackgroundDrawable(ContextCompat.getDrawable(requireActivity(),R.drawable.dialog_rounder_2))
        adapter?.setList(list)
        recyclerView?.adapter = adapter
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    override fun showDialogCreateSets() {
        DialogEditTTBB(){
                editText: EditText, textViewOne: TextView, textViewTwo: TextView, buttonOne: Button, buttoneTwo: Button, dismiss: () -> Unit ->
            editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            textViewOne.setText(R.string.new_set)
            textViewTwo.setText(R.string.think_up_title)

            buttonOne.setText(R.string.cancel)
            buttonOne.visibility = View.VISIBLE
            buttonOne.setOnClickListener {
                dismiss()
            }

            buttoneTwo.setText(R.string.save)
            buttoneTwo.setOnClickListener {
                val text = editText.text
                // A blank name shows a toast and saves nothing.
                if(text.isNotEmpty()){
                    // The playlist is created before the reload in the same coroutine, so the
                    // reload includes the new playlist. The dismiss here closes only the child
                    // dialog, and it is posted to the main thread.
                    coroutineIO.launch {
                        playlistOper.createPlayList(requireActivity().contentResolver, text.toString())
                        viewModelGetPlaylist?.getFromCursor(requireActivity()
                            .contentResolver)
                        coroutineMain.launch {
                            dismiss()
                        }
                    }

                }else{
                    showMessage("Введите название сборника")
                }
            }
        }.show(childFragmentManager.beginTransaction(), "DIALOG_CREATE_SET")
    }

    fun showMessage(text : String){
        Toast.makeText(requireContext(),text, Toast.LENGTH_SHORT).show()
    }

    /**
     * The choice goes to the outer listener if one is set, and this dialog closes either way.
     */
    override fun onChoose(playlist: Playlist) {
        iOnChooseSet?.onChoose(playlist)
        dismiss()
    }
}
