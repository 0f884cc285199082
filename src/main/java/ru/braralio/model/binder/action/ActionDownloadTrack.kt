package ru.braralio.model.binder.action

import android.content.Context
import android.database.Cursor
import android.provider.MediaStore
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewFinder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.braralio.R
import ru.braralio.model.binder.IActionOnTrack
import ru.braralio.model.viewmodel.ViewModelDownload
import ru.braralio.provider.data.TemporaryStorage
import ru.quasatec.vkontakte.api.IAudioTrack

/**
 * Binds a track row's download button. A click starts a download, and the icon or progress bar
 * shows the track's state.
 */
class ActionDownloadTrack(internal val viewModelDownload: ViewModelDownload, private val context: Context,
                          internal val temporaryStorage: TemporaryStorage) : IActionOnTrack{

    // определим константы для проверки скачивания трека

    // значение пустое
    internal var CODE_NOTHING = 0
    // идет загрузка
    internal val CODE_DOWNLOAD = -2
    // трек загружен
    internal val CODE_DOWNLOADED = 1
    // ошибка
    internal val CODE_ERROR = -1

    // будем передавать код для области нажатий и ее изображения
    private val BUTTON_IMG_ID = R.id.button1
    private val BUTTON_ID = R.id.button1_area

    // тоже принимаем id для ProgressBar
    internal val PROGRESS_BAR_ID = R.id.load

    // определим константы для картинок скачивания

    // трек скачан
    internal val CHECK_CIRCLE_DOWNLOAD = R.drawable.ic_check_circle
    // скачать
    internal val STANDART_DOWNLOAD = R.drawable.ic_download
    // ошибка при скачивании
    internal val ERROR_DOWNLOAD = R.drawable.ic_error

    internal val coroutineIO = CoroutineScope(Dispatchers.IO)
    internal val coroutineMain = CoroutineScope(Dispatchers.Main)

    override fun bind(finder:ViewFinder, track: IAudioTrack) {

        // зарегистрируем Listener, чтобы было возможно скачать трек
        (finder.find(BUTTON_ID) as FrameLayout).setOnClickListener {
            // The download runs on the IO scope, so the click handler returns at once.
            coroutineIO.launch {
                viewModelDownload.download(mutableListOf(track))
            }
        }

        val imgView = finder.find(BUTTON_IMG_ID) as ImageView
        // The row's track, so a late state check for a track the row showed before is dropped.
        imgView.tag = track.id
        // Hidden until the check finds the track loading; a reused row may still show it.
        (finder.find(PROGRESS_BAR_ID) as ProgressBar).visibility = View.INVISIBLE

        try {
            // берем состояние загрузки трека
            coroutineIO.launch {
                // The state is computed on IO because it queries MediaStore. Views are changed
                // only through the main scope.
                when (checkTrack(track)) {
                    // изменим картинку для Downloaded
                    CODE_DOWNLOADED -> updateImg(imgView, CHECK_CIRCLE_DOWNLOAD, track.id)
                    // изменим картинку для Nothing
                    CODE_NOTHING -> updateImg(imgView, STANDART_DOWNLOAD, track.id)
                    // изменим картинку для ERROR
                    CODE_ERROR -> updateImg(imgView, ERROR_DOWNLOAD, track.id)
                    // можно обновить ProgressBar (если он существует)
                    CODE_DOWNLOAD -> coroutineMain.launch {
                        if (imgView.tag != track.id) return@launch
                        try {
                            // The icon stays hidden while the progress bar shows. updateImg makes
                            // it visible again.
                            imgView.visibility = View.INVISIBLE
                            // The loading entry is read again here. If it is gone by now, the
                            // catch skips the progress update.
                            val progress = temporaryStorage.getLoadingTrackById(track.id)!!
                            val progressBar = finder.find(PROGRESS_BAR_ID) as ProgressBar
                            progressBar.progress = progress.toInt()
                            progressBar.visibility = View.VISIBLE
                        } catch (e: Exception) {

                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // функция выбора типа загрузки
    internal suspend fun checkTrack(track: IAudioTrack): Int {
        // Order matters. A track found in MediaStore counts as downloaded even if it has an error
        // or loading entry, and an error entry wins over loading.
        return when {
            // если трек загружен
            checkInCursor(track.id) -> this.CODE_DOWNLOADED

            // трек не скачался
            temporaryStorage.getErrorTrackById(track.id) != null -> this.CODE_ERROR

            // трек скачивается
            temporaryStorage.getLoadingTrackById(track.id) != null -> this.CODE_DOWNLOAD

            // иначе
            else -> this.CODE_NOTHING
        }
    }

    // метод для проверки: загружен ли трек с определенным id
    internal suspend fun checkInCursor(id: Long): Boolean {

        var cursor: Cursor? = null
        return try {
            // Any row whose _ID equals the track id means the track is on the device. Only _ID is
            // fetched.
            cursor = context.contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Audio.Media._ID),
                    MediaStore.Audio.Media._ID + "=\"" + id + "\"", null, MediaStore.Audio.Media._ID)
            if ((cursor != null) and cursor?.moveToFirst()!!) {
                // трек загружен
                true
            } else false
            // он не загрузился
        } catch (e: Exception) {
            // A failed query counts as not downloaded, so the error and loading checks still run.
            false
            // произошла ошибка при проверке
        } finally {
            cursor?.close()
        }
    }

    // метод для не блокирующей смены иконки кнопки скачивания
    internal suspend fun updateImg(image: ImageView, resource: Int, id: Long) {
        // This is posted to the main scope because checkTrack calls it from an IO coroutine. The
        // icon is set only while the row still shows the track with this id.
        coroutineMain.launch {
            if (image.tag != id) return@launch
            image.visibility = View.VISIBLE
            image.setImageResource(resource)
        }
    }
}
