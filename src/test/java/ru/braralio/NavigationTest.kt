/*
 * One test walks back through the app: from the login page to the welcome page, then from four
 * pages opened over My music back to it, and finally from My music out of the activity.
 */
package ru.braralio

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.braralio.mediaplayer.Player

/** Back steps through the Broker points, else leaves. */
class NavigationTest : Screen() {
    @Test
    fun `back returns from the login page, a playlist, the search, the edit page and the player, then leaves`() {
        restart()
        click("Войти")
        assertTrue(shows(R.id.login))
        back()
        assertTrue(shows("Продолжить без входа", "Войти"))

        restart { it.saveUserInfo(ANNA, ANNA_PASS) }
        assertTrue(until { shows("Плейлисты", "Аудиозаписи") })
        val pages = listOf(
            { click("Morning") },
            { tap(R.id.button_search) },
            { listMenu(root, "Аудиозаписи", "Выберите треки для очереди") },
            {
                click("Northern Lights")
                assertTrue(until { Player.player.playingData.track != null })
                // The mini player's first child is tapped to open the full player.
                tap(mini.getChildAt(0))
                assertTrue(shows(R.id.current_play_list_image))
            })
        for (step in pages) {
            step()
            // Waits until the playlists header is gone, so back is tested from the new page rather
            // than before it opened.
            assertTrue(until { !shows("Плейлисты") })
            back()
            assertTrue(until { shows("Плейлисты") })
        }
        assertFalse(activity.isFinishing)
        back()
        assertTrue(activity.isFinishing)
    }
}
