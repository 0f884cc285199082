package ru.braralio

import android.os.PowerManager
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.braralio.mediaplayer.Player
import stubs.host.Host

/** The battery prompt, the welcome page, logging in (plain and two-step) and out. */
class AccountTest : Screen() {
    private fun logins() = Host.site.requests().count { it.startsWith("POST login.vk.com") }

    private fun login(login: String, password: String) {
        type(root, R.id.login, login); type(root, R.id.password, password); tap(R.id.button_login)
    }

    /**
     * Waits for the code dialog, types into the topmost dialog's field and sends it. With BORIS
     * this comes after the login form, or at start when he is stored.
     */
    private fun codeDialog(code: String) {
        assertTrue(until { shows("Подтверждение входа") })
        type(dialog, R.id.field, code)
        click("Отправить")
    }

    @Test
    fun `the battery prompt at start opens the system setting, and is not shown once the app is exempt`() {
        restart(battery = true)
        opensSetting("Работа в фоне", Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)

        // The second start marks the app exempt from battery optimization before launch, so no
        // dialog shows and the welcome page comes first.
        restart(battery = true) {
            shadowOf(it.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(it.packageName, true)
        }
        assertTrue(dialogs().isEmpty())
        assertTrue(shows("Продолжить без входа"))
    }

    @Test
    fun `continuing without an account opens the main screen, whose My music shows the login form`() {
        restart()
        click("Продолжить без входа")
        assertTrue(shows("Моя музыка", "Сборники", "Устройство", "Настройки"))
        assertTrue(shows(R.id.login))
        click("Настройки")
        assertTrue(shows("Аккаунт: вход и выход"))
        click("Моя музыка")
        assertTrue(shows(R.id.login))
        assertNull(app.userInfo)
    }

    @Test
    fun `logging in from the login page or the My music tab saves the user and opens My music`() {
        for (way in listOf("Войти", "Продолжить без входа")) {
            // Each pass starts with nobody stored, so the first pass's login cannot carry into the
            // second.
            restart { it.deleteUserInfo(); it.refreshClient() }
            click(way)
            login(ANNA, ANNA_PASS)
            assertTrue(way, until { shows("Anna Petrova", "Плейлисты", "Morning", "Настройки") })
            assertEquals(ANNA, app.userInfo?.login)
        }
    }

    @Test
    fun `a wrong password shows the error dialog and saves nobody`() {
        restart()
        click("Войти")
        login(ANNA, "anna-wrong")
        assertTrue(until { shows("Войти не удалось", "Неправильный логин или пароль") })
        click("ОК")
        assertTrue(dialogs().isEmpty())
        assertTrue(shows(R.id.login))
        assertNull(app.userInfo)
    }

    @Test
    fun `an empty field sends no request`() {
        restart()
        click("Войти")
        val before = logins()
        // An empty password, an empty login, and blanks only: each one leaves the login button
        // disabled.
        for ((login, password) in listOf(ANNA to "", "" to ANNA_PASS, " " to " ")) {
            login(login, password)
            assertFalse(activity.findViewById<android.view.View>(R.id.button_login).isEnabled)
        }
        // Settles first, so a request sent in the background would be counted before the compare.
        Host.settle()
        assertEquals(before, logins())
        assertTrue(dialogs().isEmpty())
        assertNull(app.userInfo)
    }

    @Test
    fun `a two-step login asks for the code, on the login page and when the stored user signs in at start`() {
        restart()
        click("Войти")
        login(BORIS, BORIS_PASS)
        codeDialog("31337")
        assertTrue(until { shows("Boris Orlov", "Drive") })
        assertEquals(BORIS, app.userInfo?.login)

        // Boris stays stored from the login above, so this start signs in again and asks for the
        // code.
        restart()
        codeDialog("31337")
        assertTrue(until { shows("Boris Orlov", "Drive") })
        assertFalse(shows("Не удалось загрузить данные"))
    }

    @Test
    fun `a wrong code shows the failure message, on the login page and at start`() {
        restart()
        click("Войти")
        login(BORIS, BORIS_PASS)
        codeDialog("11111")
        assertTrue(until { ShadowToast.getTextOfLatestToast() == "Не удалось" })
        assertTrue(shows(R.id.login))
        assertNull(app.userInfo)

        restart { it.saveUserInfo(BORIS, BORIS_PASS) }
        codeDialog("11111")
        // The failure text at start differs from the login page's, and the main screen still
        // opens, without his playlist.
        assertTrue(until { ShadowToast.getTextOfLatestToast() == "Войти не удалось!" })
        assertTrue(until { shows("Моя музыка", "Настройки") })
        assertFalse(shows("Drive"))
    }

    @Test
    fun `logging out from Settings or the My music header deletes the user, stops playback and shows the login page`() {
        for (fromHeader in listOf(false, true)) {
            restart { it.saveUserInfo(ANNA, ANNA_PASS) }
            assertTrue(until { shows("Плейлисты") })
            // Playback is started so that the logout's stopping of it, and the cleared track, can
            // be checked.
            click("Northern Lights")
            assertTrue(until { Player.player.playingData.isPlaying })
            if (fromHeader) tap(R.id.button_logout) else { click("Настройки"); click("Аккаунт: вход и выход") }
            assertTrue(until { shows("Anna Petrova", "Вы хотите выйти из аккаунта?") })
            click("Выйти")
            assertTrue(until { shows("Продолжить без входа", "Войти") })
            assertNull(app.userInfo)
            assertFalse(Player.player.playingData.isPlaying)
            assertNull(Player.player.playingData.track)
        }
    }
}
