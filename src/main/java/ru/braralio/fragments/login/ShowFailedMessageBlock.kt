/*
 * Shows text as a short toast inside executeOnAttached, since requireContext throws when detached.
 */
package ru.braralio.fragments.login

import android.widget.Toast

internal fun FragmentLogin.showFailedMessageBlock(text: String) {
    executeOnAttached {
        Toast.makeText(requireContext(), text, Toast.LENGTH_SHORT)
            .show()
    }
}
