/*
 * Chooses how the avatar view gets its image, stores that choice as a lambda in the passed
 * ObjectRef, then runs it on the creator's main coroutine scope.
 */
package ru.braralio.fragments.mymusic

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import de.hdodenhof.circleimageview.CircleImageView
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import ru.braralio.R
import ru.braralio.app.App

internal fun loadAvatar(
    circleImage: CircleImageView,
    func: Ref.ObjectRef<() -> Unit>,
    creator: FragmentMyMusicCreator,
    view: View,
) {
    try {
        val app = creator.requireActivity().application as App
        // The remote avatar URL is loaded only when both the app's user info and the API's
        // authorized user exist; otherwise the default user drawable is shown.
        if (app.userInfo != null && creator.vkApi?.authorizedUser != null) {
            func.element = {
                val url = creator.vkApi?.authorizedUser?.avatarUrl
                Glide.with(creator)
                    .load(url)
                    .into(view.findViewById<View>(R.id.circle_image) as ImageView)
            }
        } else {
            func.element = {
                val image = view.findViewById<View>(R.id.circle_image) as ImageView
                image.setImageDrawable(circleImage.resources.getDrawable(R.drawable.ic_def_user))
            }
        }
    } catch (e: Exception) {
        // A failed App cast or any other exception during the check falls back to the default
        // drawable.
        func.element = {
            val image = view.findViewById<View>(R.id.circle_image) as ImageView
            image.setImageDrawable(circleImage.resources.getDrawable(R.drawable.ic_def_user))
        }
    }
    creator.coroutineMain.launch {
        try {
            func.element()
        } catch (e: Exception) {
            // Failures of the view lookup, cast or Glide call are printed, not rethrown.
            e.printStackTrace()
        }
    }
}
