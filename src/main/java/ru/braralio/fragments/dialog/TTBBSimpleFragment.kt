/*
 * Shows a reusable dialog with two texts and two buttons. onCreateView inflates the layout and
 * hands its views to func, and onCreateDialog sets up the window they appear in. The window is
 * focusable, asks for the keyboard, and is narrower than the screen by a fixed margin.
 */
package ru.braralio.fragments.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import ru.braralio.R

/**
 * func gets the title, description, both buttons and a callback that dismisses this dialog, so the
 * caller sets the texts and wires the clicks. One the system recreates has no func and closes.
 */
class TTBBSimpleFragment(private val func: ((TextView, TextView, Button, Button, () -> Unit) -> Unit)? = null) :
    androidx.fragment.app.DialogFragment() {


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_ttbb_simple, container, false)
        val title = view.findViewById<TextView>(R.id.text_one)
        val des = view.findViewById<TextView>(R.id.text_two)
        val btn1 = view.findViewById<Button>(R.id.button1)
        val btn2 = view.findViewById<Button>(R.id.button2)
        // The elvis branch runs only when func is null, since invoking func yields Unit, which is
        // non-null.
        func?.invoke(title, des, btn1, btn2, { dismiss() }) ?: dismiss()
        return view
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = AlertDialog.Builder(requireContext()).show()
        dialog.window?.setBackgroundDrawable(
            ContextCompat.getDrawable(
                requireActivity(),
                R.drawable.dialog_rounder_2
            )
        )
        // Clearing both flags lets the window take focus and receive keyboard input, and the next
        // line asks for the keyboard to be shown.
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.darkGrey)))
        val displayWidth: Int = requireActivity().resources.displayMetrics.widthPixels
        // The margin is 48 dp in pixels. At density 2.0 this is 96 px, so a 1080 px wide screen
        // gives a 984 px wide dialog.
        val padding =
            (48 * requireActivity().resources.displayMetrics.density).toInt()
        // Only the width changes here, because the height is passed back unchanged from the
        // window's current attributes.
        dialog.window?.setLayout(displayWidth - padding, dialog.window?.attributes!!.height)
        return dialog
    }
}
