/*
 * Handles a tap on the logout button of the music screen. The check runs in the fragment's
 * coroutineIO scope. When the App holds userInfo and vkApi has an authorized user, a
 * LogoutFragment dialog is filled in and shown from coroutineMain. Otherwise playback pauses and
 * ActivityMain.login() is called. Any exception in the check also clears the stored user info
 * before going to login.
 */
package ru.braralio.fragments.mymusic

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import com.bumptech.glide.Glide

import de.hdodenhof.circleimageview.CircleImageView

import kotlinx.coroutines.launch

import ru.braralio.ActivityMain
import ru.braralio.DismissClickListener
import ru.braralio.R
import ru.braralio.app.App
import ru.braralio.fragments.dialog.LogoutFragment
import ru.braralio.mediaplayer.Player

internal class LogoutClickListener(
    private val button: ImageButton,
    private val fragment: FragmentMyMusicCreator
) :
    View.OnClickListener {
    override fun onClick(view: View?) {

        fragment.apply {

            // Only the check runs in coroutineIO; all view and dialog work is relaunched in
            // coroutineMain.
            coroutineIO.launch {

                try {
                    // The logout dialog is shown only for a fully authorized user, otherwise log in again
                    if ((requireActivity().application as App).userInfo != null &&
                        vkApi?.authorizedUser != null
                    ) {

                        coroutineMain.launch {

                            // The lambda is handed the dialog's views and a dismiss callback, and
                            // binds the signed-in user's data to them.
                            LogoutFragment { circleImage: CircleImageView, textOne: TextView,
                                             textTwo: TextView, buttonOne: Button,
                                             buttonTwo: Button, dismiss: () -> Unit ->

                                try {
                                    Glide.with(this@LogoutClickListener.fragment)
                                        .load(vkApi!!.authorizedUser.avatarUrl).into(circleImage)
                                    circleImage.visibility = View.VISIBLE
                                } catch (e: Exception) {
                                    // If the avatar cannot be loaded, the default image is set but
                                    // the view is hidden, so no avatar shows.
                                    circleImage.setImageResource(R.drawable.ic_def_user)
                                    circleImage.visibility = View.GONE
                                }

                                textOne.text =
                                    vkApi!!.authorizedUser.firstName + " " + vkApi!!.authorizedUser.lastName
                                textTwo.text = button.resources.getText(R.string.exit_text)

                                buttonOne.text = button.resources.getText(R.string.cancel)
                                // Cancel only invokes dismiss.
                                buttonOne.setOnClickListener(DismissClickListener(dismiss))

                                buttonTwo.text = button.resources.getText(R.string.exit)
                                // ExitClickListener is given both the fragment and dismiss.
                                buttonTwo.setOnClickListener(ExitClickListener(this@LogoutClickListener.fragment, dismiss))

                            }.show(childFragmentManager.beginTransaction(), "Logout")

                        }
                    } else {

                        coroutineMain.launch {

                            // Playback is paused before the login flow starts.
                            Player.player.pause()
                            (requireActivity() as ActivityMain).login()
                        }
                    }

                } catch (e: Exception) {

                    // On any failure in the check, playback pauses and the saved user info is
                    // deleted, so login starts with no stored user.
                    Player.player.pause()

                    (button.context.applicationContext as App).apply {
                        this.deleteUserInfo()
                    }

                    coroutineMain.launch {

                        // requireActivity() throws if the fragment is no longer attached, so that
                        // error is caught and only printed.
                        try {
                            (requireActivity() as ActivityMain).login()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                }
            }
        }
    }
}
