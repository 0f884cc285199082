/*
 * Runs UpdatePresenterImpl against a local UpdateServer that serves a version string and an APK
 * body, and records what it does in a View. onResume starts the version check, and the result
 * reaches the view through main-looper posts. onUpdate first asks the view for write permission.
 * Once that permission is granted, it downloads the file, reports percentages and starts the
 * installer activity.
 */
package ru.braralio.provider.update

import android.Manifest
import android.os.Environment
import android.os.Looper
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.braralio.app.App
import stubs.update.UpdateServer
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class UpdatePresenterTest {
    private val app = RuntimeEnvironment.getApplication() as App

    private class View : UpdateView {
        val shown = mutableListOf<String?>()
        /**
         * Progress can be added by background work while the test reads it, hence a copy-on-write
         * list.
         */
        val progress = CopyOnWriteArrayList<Int>()
        var asked = 0
        override fun showUpdateInfo(updateInfo: UpdateInfo) { shown += updateInfo.latestVersion }
        override fun showDownloadProgress(percent: Int) { progress += percent }
        override fun askWriteExternalStoragePermissionForUpdate() { asked++ }
    }

    /**
     * Polls for up to 5 s, idling the main looper each round so posts from background work are
     * delivered, then fails if the condition never held.
     */
    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(done())
    }

    @Test
    fun `only a newer version on the server is offered`() {
        // Only 0.4.10 is offered while 0.4.3 is not, which proves a part-by-part numeric
        // comparison: compared as text, 0.4.10 sorts below 0.4.3.
        for ((version, offered) in listOf("0.4.10" to true, "0.4.3" to false, "0.3.9" to false)) {
            UpdateServer(version, ByteArray(1)).use { server ->
                val view = View()
                UpdatePresenterImpl(app, DataManagerImpl(app)).onResume(view)
                until { server.hits.get() > 0 }
                // When nothing is offered there is no event to wait for, so a fixed 500 ms sleep
                // gives a late answer a chance to show up.
                if (offered) until { view.shown.isNotEmpty() } else Thread.sleep(500)
                shadowOf(Looper.getMainLooper()).idle()
                assertEquals(version, if (offered) listOf(version) else listOf(), view.shown)
            }
        }
    }

    @Test
    fun `the update asks for write permission, then downloads with progress to 100 and opens the installer`() {
        // 64 KiB of bytes cycling through 0 to 255, so a truncated or reordered download fails the
        // byte comparison.
        val apk = ByteArray(64 * 1024) { it.toByte() }
        UpdateServer("9.0", apk).use {
            val view = View()
            val presenter = UpdatePresenterImpl(app, DataManagerImpl(app))
            presenter.onResume(view)
            until { view.shown.isNotEmpty() }
            presenter.onUpdate()
            // Without the permission, the first onUpdate only asks the view for it and downloads
            // nothing.
            assertEquals(1, view.asked)

            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            presenter.onUpdate()
            until { shadowOf(app).peekNextStartedActivity() != null }
            assertEquals(100, view.progress.last())
            assertTrue(view.progress.size > 2)
            // More than two reports that are already sorted mean progress came in steps that never
            // went backwards, ending at 100.
            assertEquals(view.progress.sorted(), view.progress)
            val installer = shadowOf(app).nextStartedActivity
            assertEquals("application/vnd.android.package-archive", installer.type)
            assertEquals("ru.braralio.fileprovider", installer.data!!.authority)
            // The download is written to Download/braralio-update.apk under external storage and
            // handed to the installer through the fileprovider authority.
            val file = File(Environment.getExternalStorageDirectory(), "Download/braralio-update.apk")
            assertArrayEquals(apk, file.readBytes())
        }
    }
}
