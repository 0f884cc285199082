/*
 * Checks the settings screen and the update check at start, using the Host stubs. The toggle icons
 * are read through switches(), row visibility through findViewById, and launched intents through
 * started() and the shadow application. Host.device with launch simulates a new process, so stored
 * toggle values must survive a restart. Host.prepare sets what the update server returns, and the
 * update test goes through the offer dialog, the write permission request, the progress bar on the
 * main looper and the install intent.
 */
package ru.braralio.jobs

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.media.audiofx.AudioEffect
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.braralio.R
import ru.braralio.ScreenTest
import ru.braralio.mediaplayer.Player
import stubs.host.Host

/** The settings page (toggles, equalizer, writing to the developers) and the update check. */
class SettingsJobsTest : ScreenTest() {

    /**
     * The two icons come in a fixed order, switch one first and switch five second, matching the
     * expected lists below.
     */
    private fun switches() = listOf(icon(R.id.switch_image_one), icon(R.id.switch_image_five))

    @Test
    fun `the service and headphones toggles keep their values across restarts, the economy row is hidden`() {
        start()
        click("Настройки")
        assertEquals(listOf("ic_switch_on", "ic_switch_on"), switches())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.button_six)!!.visibility)
        tap(R.id.button_one)
        tap(R.id.button_five)
        await(listOf("ic_switch_off", "ic_switch_off")) { switches() }

        // Each restart must show the values left by the previous round; tapping switch one in
        // between flips only it, so the second restart sees one on and five off.
        for (expected in listOf(listOf("ic_switch_off", "ic_switch_off"), listOf("ic_switch_on", "ic_switch_off"))) {
            Host.device() // a new process
            launch()
            click("Настройки")
            await(expected) { switches() }
            tap(R.id.button_one)
        }
    }

    @Test
    fun `the equalizer row shows only when an effects panel exists and opens it with the player's session`() {
        start()
        click("Настройки")
        assertEquals(View.GONE, activity.findViewById<View>(R.id.button_seven)!!.visibility) // no effects panel

        // A fake package that registers the standard effects-panel intent filter is what lets the
        // equalizer row appear.
        val panel = ComponentName("fx.panel", "fx.panel.Effects")
        shadowOf(app.packageManager).addActivityIfNotPresent(panel)
        shadowOf(app.packageManager).addIntentFilterForActivity(panel,
            IntentFilter(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        // Settings is left and opened again so that the row's visibility is worked out after the
        // panel is registered.
        click("Сборники")
        click("Настройки")
        click("Эквалайзер")
        val opened = started(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL)
        // The default of -1 makes a missing session extra fail the match with the player's session
        // id.
        assertEquals(Player.player.audioSessionID(), opened.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, -1))
    }

    @Test
    fun `writing to the developers offers the mail apps, with none a message says so`() {
        start()
        click("Настройки")
        click("Написать разработчикам")
        // The mail intent is wrapped in a chooser as its EXTRA_INTENT, so it is unwrapped before
        // its action and scheme are checked.
        val mail = started(Intent.ACTION_CHOOSER).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto", mail.data!!.scheme)

        shadowOf(app).checkActivities(true) // nothing on the device takes it
        click("Написать разработчикам")
        assertEquals("Приложения для отправки сообщений не установленны...", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Returns the dialog that contains the update button text, or null while no offer is shown.
     */
    private fun offer() = dialogs().firstOrNull { "Обновить" in texts(it) }

    @Test
    fun `a newer version is offered, cancel closes it, update asks for write access, then downloads with the bar and installs`() {
        // The server is set to offer version 0.5.0, and the app starts without write access.
        Host.prepare("0.5.0", 256 * 1024)
        start(write = false)
        assertTrue(until { offer() != null })
        assertEquals(listOf("Доступно обновление", "Доступна версия 0.5.0", "Отмена", "Обновить"), texts(offer()!!))
        click("Отмена", offer()!!)
        assertNull(offer())
        // Cancelling must not request any permission.
        assertNull(shadowOf(activity).lastRequestedPermission)

        launch() // the next start offers it again
        assertTrue(until { offer() != null })
        click("Обновить", offer()!!)
        assertTrue(until { shadowOf(activity).lastRequestedPermission != null }) // write access is missing
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The permission result is delivered by hand with request code 1 after the grant, so that
        // the download continues.
        activity.onRequestPermissionsResult(1, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            intArrayOf(PackageManager.PERMISSION_GRANTED))

        // The download reports to the main thread: follow the bar step by step once it has ended.
        val end = System.currentTimeMillis() + 8000
        // Any other started activity is popped so the loop reaches the VIEW intent, or stops after
        // eight seconds.
        while (shadowOf(app).peekNextStartedActivity()?.action != Intent.ACTION_VIEW && System.currentTimeMillis() < end) {
            if (shadowOf(app).peekNextStartedActivity() != null) shadowOf(app).nextStartedActivity else Thread.sleep(20)
        }
        val bar = activity.findViewById<ProgressBar>(R.id.download_progress)!!
        val shown = mutableListOf<Int>()
        val looper = shadowOf(Looper.getMainLooper())
        // Running the queued main-thread tasks one at a time records each progress value while the
        // bar is visible.
        while (!looper.isIdle) {
            looper.runOneTask()
            if (bar.visibility == View.VISIBLE) shown += bar.progress
        }
        // An intermediate value with non-decreasing order proves stepwise progress; if the check
        // fails, the message prints the recorded values.
        assertTrue(shown.toString(), shown.any { it in 1..99 } && shown == shown.sorted())
        // Once the download has ended, the bar is hidden again.
        assertEquals(View.INVISIBLE, bar.visibility)
        assertEquals("application/vnd.android.package-archive", started(Intent.ACTION_VIEW).type)
    }

    @Test
    fun `the same version on the update server offers nothing`() {
        Host.prepare()
        start()
        // Waiting for a hit on the server, then settling, lets the response be handled before the
        // test checks that no offer appeared.
        assertTrue(until { Host.update!!.hits.get() > 0 })
        settle()
        assertNull(offer())
    }
}
