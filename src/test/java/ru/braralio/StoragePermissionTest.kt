package ru.braralio

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.pm.PackageManager
import android.provider.Settings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.host.Host

/** J8: storage permission before device music is read. */
@RunWith(RobolectricTestRunner::class)
class StoragePermissionTest {
    companion object {
        @BeforeClass @JvmStatic
        fun host() = Host.prepare()
    }

    @After
    fun finish() = Screen.finish()

    /** The device tab, opened without an account; returns the system's request. */
    private fun deviceTab(): Pair<Screen, Array<String>> {
        val s = Screen.start()
        s.click("Продолжить без входа")
        s.click("Устройство")
        val asked = shadowOf(s.activity).lastRequestedPermission.requestedPermissions
        assertTrue(asked.contains(READ_EXTERNAL_STORAGE))
        return s to asked
    }

    private fun answer(s: Screen, asked: Array<String>, result: Int) =
        s.activity.onRequestPermissionsResult(1, asked, IntArray(asked.size) { result }).also { Host.settle() }

    @Test
    fun `J8 device music is read once storage is granted`() {
        val (s, asked) = deviceTab()
        // The device's music; the media-store stand-in checks no permission, so it comes after the request.
        Host.addDeviceTrack("Song A", "Artist A", "Album A")
        Host.addDeviceTrack("Song B", "Artist B", "Album B")
        shadowOf(theApp).grantPermissions(*asked)
        answer(s, asked, PackageManager.PERMISSION_GRANTED)
        assertTrue(s.until { s.shows("Song A", "Song B", "Album A", "Album B") })
        assertTrue(s.dialogs.isEmpty())
    }

    @Test
    fun `denied storage shows the error view, then the dialog to the app settings, once`() {
        val (s, asked) = deviceTab()
        answer(s, asked, PackageManager.PERMISSION_DENIED)
        assertTrue(s.dialogs.isEmpty())
        assertEquals(2, s.texts().count { it == "Нет доступа к музыке" }) // the tracks and albums pages
        s.click("Нажмите, чтобы разрешить доступ в настройках")
        assertEquals(1, s.dialogs.size)
        assertTrue(s.shows("В разрешении отказано"))
        s.click("В настройки")
        val settings = shadowOf(s.activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:" + s.activity.packageName, settings.dataString)
        assertTrue(s.dialogs.isEmpty())

        // After a denial the system is not asked again: the dialog comes at once, one for all the pages.
        shadowOf(s.activity.packageManager).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true)
        s.click("Настройки")
        s.click("Устройство")
        assertEquals(1, s.dialogs.size)
        assertTrue(s.shows("В разрешении отказано"))
    }
}
