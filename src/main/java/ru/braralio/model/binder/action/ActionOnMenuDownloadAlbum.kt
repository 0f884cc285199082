/*
 * Sets up the album header's download control. While a download is running, a progress bar
 * replaces the button; otherwise the button shows a done, error or plain download icon. The done
 * check counts the album's tracks saved on the device on the IO dispatcher, then picks the icon on
 * the main dispatcher. Tapping the button starts viewModelDownload.download for the album on IO.
 */
package ru.braralio.model.binder.action

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar

import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewFinder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import ru.braralio.R
import ru.braralio.model.binder.IActionOnAlbumHead
import ru.braralio.model.viewmodel.ViewModelDownload
import ru.braralio.model.wrapper.WrapperModelAlbum
import ru.braralio.provider.data.TemporaryStorage
import ru.braralio.provider.runner.DeviceProvider

class ActionOnMenuDownloadAlbum(
    val viewModelDownload: ViewModelDownload,
    val temporaryStorage: TemporaryStorage,
    val getSize: () -> Int
) : IActionOnAlbumHead {

    private val INVISIBLE = View.INVISIBLE
    private var VISIBLE = View.VISIBLE
    val coroutineIO = CoroutineScope(Dispatchers.IO)
    val coroutineMain = CoroutineScope(Dispatchers.Main)
    val CHECK_CIRCLE = R.drawable.ic_check_circle
    val ERROR = R.drawable.ic_error
    val STANDART_IMAGE_DOWNLOAD = R.drawable.ic_download

    override fun bind(
        model: WrapperModelAlbum,
        finder: ViewFinder,
        payloads: List<Any>
    ) {

        val buttonDownload = finder.find<ImageView>(R.id.download)
        val progressBar = finder.find<ProgressBar>(R.id.load)

        // A non-null value from temporaryStorage marks the album as loading and is used directly
        // as the progress bar's value.
        val progress = temporaryStorage.getLoadingAlbumById(model.album.id)
        if (progress != null) {
            progressBar.visibility = VISIBLE
            buttonDownload.visibility = INVISIBLE
            progressBar.progress = progress

        } else {
            progressBar.visibility = INVISIBLE
            buttonDownload.visibility = VISIBLE
            // Read the saved tracks off the main thread, then update the icon on it
            coroutineIO.launch {
                val list = DeviceProvider.getEntity().getByAlbum(model.album)
                coroutineMain.launch {
                    // The album counts as complete when at least getSize() tracks are saved: for
                    // example, 12 saved of 12 shows the check circle. With 11 saved, a stored
                    // error for the album shows the error icon; otherwise the plain download icon
                    // is shown.
                    if (list.size >= getSize()) {
                        buttonDownload.setImageResource(CHECK_CIRCLE)
                    } else {
                        if (temporaryStorage.getErrorAlbumById(model.album.id) != null) {
                            buttonDownload.setImageResource(ERROR)
                        } else {
                            buttonDownload.setImageResource(STANDART_IMAGE_DOWNLOAD)

                        }
                    }

                }

            }
        }

        buttonDownload.setOnClickListener {
            // Downloads start only for albums of this concrete Album class; a tap on any other
            // kind of album does nothing.
            if (model.album is ru.quasatec.vkontakte.model.Album)
                coroutineIO.launch {
                    viewModelDownload.download(album = model.album)
                }
        }

    }

}
