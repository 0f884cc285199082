package ru.braralio.provider.update

/**
 * What the update presenter asks of its screen.
 */
interface UpdateView {
    fun showUpdateInfo(updateInfo: UpdateInfo)

    /** 0..100; 100 means the download is done. */
    fun showDownloadProgress(percent: Int)

    fun askWriteExternalStoragePermissionForUpdate()
}
