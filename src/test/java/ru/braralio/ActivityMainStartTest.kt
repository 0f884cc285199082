/*
 * Start tests that build ActivityMain directly rather than through Screen. Each test prepares the
 * device, builds and sets up the activity, settles for up to 8000 ms, then checks the texts under
 * its window.
 */
package ru.braralio

import android.content.Intent
import android.view.View
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.braralio.app.App
import ru.braralio.app.service.BraraLioService
import stubs.host.Host

/** The program's start, as the README's start runs it. */
@RunWith(RobolectricTestRunner::class)
class ActivityMainStartTest {
    companion object {
        @BeforeClass @JvmStatic
        fun host() = Host.prepare()
    }

    /**
     * Returns every text under the window after the start has settled.
     */
    private fun start(): List<String> {
        Host.device()
        val activity = Robolectric.buildActivity(ActivityMain::class.java).setup().get()
        Host.settle(8000)
        return Host.texts(activity.window.decorView)
    }

    @Test
    fun `with no stored user it opens the welcome page`() {
        val texts = start()
        assertTrue(texts.toString(), texts.containsAll(listOf("Продолжить без входа", "Войти")))
        assertFalse(texts.contains("Настройки"))
    }

    @Test
    fun `with a stored user it signs in again and opens the main screen with the site's tracks`() {
        (RuntimeEnvironment.getApplication() as App).saveUserInfo(ANNA, ANNA_PASS)
        // Anna was saved before the start, so the app signs in and loads both her name and her
        // site tracks.
        val texts = start()
        assertTrue(texts.toString(), texts.containsAll(listOf("Anna Petrova", "Моя музыка", "Сборники", "Устройство", "Настройки")))
        assertTrue(texts.toString(), texts.containsAll(listOf("Northern Lights", "Low Tide")))
        assertFalse(texts.contains("Продолжить без входа"))
    }

    @Test
    fun `launched with the player's action it opens the player`() {
        Host.device()
        // The player's action opens the player page and skips the welcome page, even though nobody
        // is stored.
        val activity = Robolectric.buildActivity(ActivityMain::class.java, Intent(BraraLioService.ACTION_MAIN)).setup().get()
        Host.settle(8000)
        assertTrue(activity.findViewById<View>(R.id.current_play_list_image).isShown)
        assertFalse(Host.texts(activity.window.decorView).contains("Продолжить без входа"))
    }
}
