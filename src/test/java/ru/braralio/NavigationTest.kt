package ru.braralio

import android.view.View
import android.view.ViewGroup
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.braralio.mediaplayer.Player
import stubs.host.Host

/** J2: Back steps through the Broker points, else leaves. */
@RunWith(RobolectricTestRunner::class)
class NavigationTest {
    companion object {
        @BeforeClass @JvmStatic
        fun host() = Host.prepare()
    }

    @After
    fun idle() = Player.player.pause().also { Screen.finish() }

    @Test
    fun `J2 back returns from the login page, a playlist, the search, the edit page and the player, then leaves`() {
        val welcome = Screen.start()
        welcome.click("Войти")
        assertTrue(welcome.shown(R.id.login))
        welcome.back()
        assertTrue(welcome.shows("Продолжить без входа", "Войти"))

        val s = Screen.start { it.saveUserInfo(ANNA, ANNA_PASS) }
        assertTrue(s.until { s.shows("Плейлисты", "Аудиозаписи") })
        val pages = listOf(
            { s.click("Morning") },
            { s.click(R.id.button_search) },
            {
                // the list's menu, on its title row
                (s.view("Аудиозаписи").parent as View).findViewById<View>(R.id.action).performClick()
                Host.settle()
                s.click("Выберите треки для очереди")
            },
            {
                s.click("Northern Lights")
                assertTrue(s.until { Player.player.playingData.track != null })
                s.activity.findViewById<ViewGroup>(R.id.mini_player_container).getChildAt(0).performClick()
                Host.settle()
                assertTrue(s.shown(R.id.current_play_list_image))
            })
        for (open in pages) {
            open()
            assertTrue(s.until { !s.shows("Плейлисты") })
            s.back()
            assertTrue(s.until { s.shows("Плейлисты") })
        }
        assertFalse(s.activity.isFinishing)
        s.back()
        assertTrue(s.activity.isFinishing)
    }
}
