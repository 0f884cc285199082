package ru.braralio

import android.os.PowerManager
import android.provider.Settings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.braralio.mediaplayer.Player
import stubs.host.Host

/** J3-J7: the battery prompt, the welcome page, logging in (plain and two-step) and out. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    companion object {
        @BeforeClass @JvmStatic
        fun host() = Host.prepare()
    }

    @After
    fun idle() = Player.player.pause().also { Screen.finish() }

    private fun logins() = Host.site.requests().count { it.startsWith("POST login.vk.com") }

    private fun codeDialog(s: Screen, code: String) {
        assertTrue(s.until { s.shows("Подтверждение входа") })
        s.type(R.id.field, code)
        s.click("Отправить")
    }

    @Test
    fun `J3 the battery prompt at start opens the system setting, and is not shown once the app is exempt`() {
        val s = Screen.start(battery = true)
        assertEquals(1, s.dialogs.size)
        assertTrue(s.shows("Работа в фоне"))
        s.click("В настройки")
        val setting = shadowOf(s.activity).nextStartedActivity
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, setting.action)
        assertEquals("package:" + s.activity.packageName, setting.dataString)
        assertTrue(s.dialogs.isEmpty())

        val exempt = Screen.start(battery = true) {
            shadowOf(it.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(it.packageName, true)
        }
        assertTrue(exempt.dialogs.isEmpty())
        assertTrue(exempt.shows("Продолжить без входа"))
    }

    @Test
    fun `J4 continuing without an account opens the main screen, whose My music shows the login form`() {
        val s = Screen.start()
        s.click("Продолжить без входа")
        assertTrue(s.shows("Моя музыка", "Сборники", "Устройство", "Настройки"))
        assertTrue(s.shown(R.id.login))
        s.click("Настройки")
        assertTrue(s.shows("Аккаунт: вход и выход"))
        s.click("Моя музыка")
        assertTrue(s.shown(R.id.login))
        assertNull(theApp.userInfo)
    }

    @Test
    fun `J5 logging in from the login page or the My music tab saves the user and opens My music`() {
        for (way in listOf("Войти", "Продолжить без входа")) {
            val s = Screen.start { it.deleteUserInfo(); it.refreshClient() }
            s.click(way)
            s.login(ANNA, ANNA_PASS)
            assertTrue(way, s.until { s.shows("Anna Petrova", "Плейлисты", "Morning", "Настройки") })
            assertEquals(ANNA, theApp.userInfo?.login)
        }
    }

    @Test
    fun `a wrong password shows the error dialog and saves nobody`() {
        val s = Screen.start()
        s.click("Войти")
        s.login(ANNA, "anna-wrong")
        assertTrue(s.until { s.shows("Войти не удалось", "Неправильный логин или пароль") })
        s.click("ОК")
        assertTrue(s.dialogs.isEmpty())
        assertTrue(s.shown(R.id.login))
        assertNull(theApp.userInfo)
    }

    @Test
    fun `an empty field sends no request`() {
        val s = Screen.start()
        s.click("Войти")
        val before = logins()
        for ((login, password) in listOf(ANNA to "", "" to ANNA_PASS, " " to " ")) {
            s.login(login, password)
            assertFalse(s.activity.findViewById<android.view.View>(R.id.button_login).isEnabled)
        }
        Host.settle()
        assertEquals(before, logins())
        assertTrue(s.dialogs.isEmpty())
        assertNull(theApp.userInfo)
    }

    @Test
    fun `J6 a two-step login asks for the code, on the login page and when the stored user signs in at start`() {
        val s = Screen.start()
        s.click("Войти")
        s.login(BORIS, BORIS_PASS)
        codeDialog(s, "31337")
        assertTrue(s.until { s.shows("Boris Orlov", "Drive") })
        assertEquals(BORIS, theApp.userInfo?.login)

        val again = Screen.start()
        codeDialog(again, "31337")
        assertTrue(again.until { again.shows("Boris Orlov", "Drive") })
        assertFalse(again.shows("Не удалось загрузить данные"))
    }

    @Test
    fun `a wrong code shows the failure message, on the login page and at start`() {
        val s = Screen.start()
        s.click("Войти")
        s.login(BORIS, BORIS_PASS)
        codeDialog(s, "11111")
        assertTrue(s.until { ShadowToast.getTextOfLatestToast() == "Не удалось" })
        assertTrue(s.shown(R.id.login))
        assertNull(theApp.userInfo)

        val stored = Screen.start { it.saveUserInfo(BORIS, BORIS_PASS) }
        codeDialog(stored, "11111")
        assertTrue(stored.until { ShadowToast.getTextOfLatestToast() == "Войти не удалось!" })
        assertTrue(stored.until { stored.shows("Моя музыка", "Настройки") })
        assertFalse(stored.shows("Drive"))
    }

    @Test
    fun `J7 logging out from Settings or the My music header deletes the user, stops playback and shows the login page`() {
        for (fromHeader in listOf(false, true)) {
            val s = Screen.start { it.saveUserInfo(ANNA, ANNA_PASS) }
            assertTrue(s.until { s.shows("Плейлисты") })
            s.click("Northern Lights")
            assertTrue(s.until { Player.player.playingData.isPlaying })
            if (fromHeader) s.click(R.id.button_logout) else { s.click("Настройки"); s.click("Аккаунт: вход и выход") }
            assertTrue(s.until { s.shows("Anna Petrova", "Вы хотите выйти из аккаунта?") })
            s.click("Выйти")
            assertTrue(s.until { s.shows("Продолжить без входа", "Войти") })
            assertNull(theApp.userInfo)
            assertFalse(Player.player.playingData.isPlaying)
            assertNull(Player.player.playingData.track)
        }
    }
}
