package ru.braralio.fragments.mymusic

import android.view.View

import kotlinx.coroutines.launch

import ru.braralio.ActivityMain
import ru.braralio.app.App
import ru.braralio.mediaplayer.Player
import ru.braralio.provider.data.Broker

/**
 * "Log out" in the logout dialog: playback stops, the stored user is deleted and the site client
 * renewed, then the login screen opens. The dialog closes at once.
 */
internal class ExitClickListener(
    private val fragment: FragmentMyMusicCreator,
    private val dismiss: () -> Unit
) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.apply {
            // Taken now: the fragment is gone once the login screen replaces the main one.
            val activity = requireActivity() as ActivityMain
            val app = activity.application as App
            coroutineIO.launch {
                try {
                    Player.player.pause()
                } catch (e: Exception) {
                }
                // Same order as the settings page's logout: player, stored user, client, login.
                try {
                    Player.player.refresh()
                    app.deleteUserInfo()
                    app.refreshClient()
                    coroutineMain.launch {
                        try {
                            activity.login()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        Broker.instance.refresh()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        dismiss()
    }
}
