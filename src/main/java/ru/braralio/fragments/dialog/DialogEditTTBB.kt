/*
 * Shows a dialog with one edit field, two texts and two buttons, all filled in by the func passed
 * to the constructor. onCreateDialog builds, shows and sizes the window. The fragment's
 * onCreateView then inflates the layout and hands its views to func, together with a callback that
 * dismisses the dialog.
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
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import ru.braralio.R

/**
 * The caller fills in the field, both texts and both buttons through func. The last argument
 * dismisses this dialog. One the system recreates has no func and closes.
 */
class DialogEditTTBB(private val func: ((EditText, TextView, TextView, Button, Button, () -> Unit) -> Unit)? = null) : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.dialog_two_step_login_edit_with_simple, container, false)
        val field = v.findViewById<EditText>(R.id.field)
        val text1 = v.findViewById<TextView>(R.id.text_one)
        val text2 = v.findViewById<TextView>(R.id.text_two)
        val btn1 = v.findViewById<Button>(R.id.button1)
        val btn2 = v.findViewById<Button>(R.id.button2)
        // When func is set, invoke returns Unit, so the elvis branch is skipped. Only a null func
        // reaches dismiss().
        func?.invoke(field, text1, text2, btn1, btn2) { this.dismiss() } ?: dismiss()
        return v
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = AlertDialog.Builder(requireContext()).show()
        dialog.window?.setBackgroundDrawable(ContextCompat.getDrawable(requireActivity(),
                R.drawable.dialog_rounder_2))
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.window?.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // This colour replaces the rounded drawable set above, so the window ends up plain dark
        // grey.
        dialog.window?.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.darkGrey)));

        val win_width: Int = requireActivity().resources.displayMetrics.widthPixels
        // This is 48 dp in pixels. On a 1080 px screen at density 2.75 the pad is 132, which
        // leaves a window width of 948.
        val pad = 48 * requireActivity().resources.displayMetrics.density

        dialog.window?.run {
            setLayout(win_width - pad.toInt(), this.attributes.height)
        }
        return dialog
    }
}
