/*
 * Shows a logout dialog with a round profile image, two texts and two buttons, all filled in by
 * func. onCreateDialog builds the dark window and limits its width. onCreateView inflates the
 * layout and passes its views to func, together with a callback that dismisses the dialog. A
 * fragment built with no func dismisses itself at once.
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
import de.hdodenhof.circleimageview.CircleImageView
import ru.braralio.R

class LogoutFragment(private val func: ((CircleImageView, TextView, TextView, Button, Button, () -> Unit) -> Unit)? = null) : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.dialog_logout_simple_with_image, container, false)

        val photo = v.findViewById<CircleImageView>(R.id.profile_image)
        val text1 = v.findViewById<TextView>(R.id.text_one)
        val text2 = v.findViewById<TextView>(R.id.text_two)
        val btn1 = v.findViewById<Button>(R.id.button1)
        val btn2 = v.findViewById<Button>(R.id.button2)
        // invoke returns Unit when func is set, so dismiss() here runs only for a null func.
        func?.invoke(photo, text1, text2, btn1, btn2) { this.dismiss() } ?: dismiss()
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
        // This replaces the rounded drawable set above, leaving a plain dark grey background.
        dialog.window?.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.darkGrey)));

        val win_width: Int = requireActivity().resources.displayMetrics.widthPixels
        val pad = 48 * requireActivity().resources.displayMetrics.density

        dialog.window?.run {
            // Narrows the window by 48 dp in total while keeping its current height.
            setLayout(win_width - pad.toInt(), this.attributes.height)
        }
        return dialog
    }
}
