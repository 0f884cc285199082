package ru.braralio

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.pm.PackageManager
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.host.Host

/** Storage permission before device music is read. */
class StoragePermissionTest : Screen() {
    /** The device tab, opened without an account; returns the system's request. */
    private fun deviceTab(): Array<String> {
        restart()
        click("Продолжить без входа")
        click("Устройство")
        val asked = shadowOf(activity).lastRequestedPermission.requestedPermissions
        assertTrue(asked.contains(READ_EXTERNAL_STORAGE))
        return asked
    }

    private fun answer(asked: Array<String>, result: Int) =
        activity.onRequestPermissionsResult(1, asked, IntArray(asked.size) { result }).also { Host.settle() }

    @Test
    fun `device music is read once storage is granted`() {
        val asked = deviceTab()
        // The device's music; the media-store stand-in checks no permission, so it comes after the request.
        Host.addDeviceTrack("Song A", "Artist A", "Album A")
        Host.addDeviceTrack("Song B", "Artist B", "Album B")
        shadowOf(app).grantPermissions(*asked)
        answer(asked, PackageManager.PERMISSION_GRANTED)
        assertTrue(until { shows("Song A", "Song B", "Album A", "Album B") })
        assertTrue(dialogs().isEmpty())
    }

    @Test
    fun `denied storage shows the error view, then the dialog to the app settings, once`() {
        val asked = deviceTab()
        answer(asked, PackageManager.PERMISSION_DENIED)
        assertTrue(dialogs().isEmpty())
        assertEquals(2, texts().count { it == "Нет доступа к музыке" }) // the tracks and albums pages
        click("Нажмите, чтобы разрешить доступ в настройках")
        opensSetting("В разрешении отказано", Settings.ACTION_APPLICATION_DETAILS_SETTINGS)

        // After a denial the system is not asked again: the dialog comes at once, one for all the pages.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true)
        click("Настройки")
        click("Устройство")
        assertEquals(1, dialogs().size)
        assertTrue(shows("В разрешении отказано"))
    }
}
