/*
 * Shows an update offer when the server reports a version newer than the built one, then downloads
 * the apk and starts the installer on request. onResume attaches a view and runs the check on a
 * background coroutine. The check stores updateInfo, which onUpdate needs for the apk address, so
 * onUpdate does nothing before a newer version has been found. onPause detaches the view, so later
 * progress and offers are not shown, and onCancelUpdate stops a running download.
 */
package ru.braralio.provider.update

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.braralio.BuildConfig
import java.io.File
import java.net.URL

/**
 * Checks the update server on each resume and, when asked, downloads the new apk and hands it to
 * the package installer.
 */
class UpdatePresenterImpl(private val context: Context, private val dataManager: DataManager) : UpdatePresenter {

    private var view: UpdateView? = null
    private var updateInfo: UpdateInfo? = null
    private var download: Job? = null

    override fun onResume(view: UpdateView?) {
        this.view = view
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val info = dataManager.getUpdateInfo().blockingFirst()
                // A missing latestVersion ends the check quietly; nothing is offered.
                if (isNewer(info.latestVersion ?: return@launch, BuildConfig.VERSION_NAME)) {
                    updateInfo = info
                    // Reads the view field at that moment, so a check finishing after onPause
                    // shows nothing.
                    withContext(Dispatchers.Main) { this@UpdatePresenterImpl.view?.showUpdateInfo(info) }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onPause() {
        view = null
    }

    override fun onUpdate() {
        // Without write permission the view is asked to request it, and nothing is downloaded
        // until onUpdate is called again.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            view?.askWriteExternalStoragePermissionForUpdate()
            return
        }
        val url = updateInfo?.apkUrl ?: return
        // The job is kept so that onCancelUpdate can cancel it.
        download = CoroutineScope(Dispatchers.IO).launch {
            try {
                fetch(url)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /** Downloads [url] reporting the percent, then opens the package installer on it. */
    private fun CoroutineScope.fetch(url: String) {
        val dir = File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS).apply { mkdirs() }
        val file = File(dir, "braralio-update.apk")
        val connection = URL(url).openConnection()
        val length = connection.contentLengthLong
        var done = 0L
        var shown = -1
        connection.getInputStream().use { input ->
            file.outputStream().use { output ->
                val buffer = ByteArray(8192)
                // isActive belongs to this job, so a cancel stops the copy before the next buffer
                // is read.
                while (isActive) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    output.write(buffer, 0, read)
                    done += read
                    // With a known length, 1000000 of 2000000 bytes gives 50; with an unknown
                    // length the value stays 0 until the end.
                    val percent = if (length > 0) (done * 100 / length).toInt() else 0
                    // 100 is held back until the whole file is written, and each percent is shown
                    // only once.
                    if (percent != shown && percent < 100) {
                        shown = percent
                        view?.showDownloadProgress(percent)
                    }
                }
            }
        }
        // A cancelled download leaves no partial apk and never reaches the installer.
        if (!isActive) { file.delete(); return }
        view?.showDownloadProgress(100)
        // The file is shared through a FileProvider with a read grant, and FLAG_ACTIVITY_NEW_TASK
        // is needed because context need not be an Activity.
        context.startActivity(Intent(Intent.ACTION_VIEW)
            .setDataAndType(FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file),
                "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION))
    }

    override fun onCancelUpdate() {
        download?.cancel()
    }

    /** Compares dotted numbers part by part: 0.4.10 is newer than 0.4.3. */
    private fun isNewer(latest: String, current: String): Boolean {
        // Parts that are not numbers count as 0, and missing parts count as 0 too, so 1.2 and
        // 1.2.0 are equal and not newer.
        val a = latest.split('.').map { it.trim().toIntOrNull() ?: 0 }
        val b = current.split('.').map { it.trim().toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(a.size, b.size)) {
            val d = a.getOrElse(i) { 0 } - b.getOrElse(i) { 0 }
            if (d != 0) return d > 0
        }
        return false
    }
}
