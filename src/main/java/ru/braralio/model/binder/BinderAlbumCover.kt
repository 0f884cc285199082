/*
 * Binds a cover tile: the first cover url is loaded into R.id.cover with rounded corners, or the
 * basic playlist cover is shown when there is no usable url. Afterwards each IActionOnAlbumCover
 * receives the wrapper and the finder. Unlike the album row, each action runs in its own try, so a
 * failing action is logged and the remaining ones still bind.
 */
package ru.braralio.model.binder

import android.content.Context
import android.net.Uri
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewBinder
import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewFinder

import ru.braralio.R
import ru.braralio.model.wrapper.WrapperAlbumCover
import ru.quasatec.vkontakte.api.IAlbum

class BinderAlbumCover(
    private val context: Context,
    private val list: MutableList<IActionOnAlbumCover>
) : ViewBinder.Binder<WrapperAlbumCover> {

    private val STANDART_COVER = R.drawable.cover_basic_playlist

    override fun bindView(model: WrapperAlbumCover, finder: ViewFinder, payloads: MutableList<Any>) {
        val cover = finder.find<ImageView>(R.id.cover)
        // The rounded background is set before any load, so it sits behind both the Glide image
        // and the fallback cover.
        cover.setBackgroundResource(R.drawable.dialog_rounder_album)

        val album = model.album
        try {
            if (!album.coverUrls.isNullOrEmpty())
                if (!album.coverUrls[0].isNullOrEmpty()){
                    if (album.coverUrls[0].contains("https"))
                        Glide.with(context)
                            .load(Uri.parse(album.coverUrls[0]))
                            .transform(RoundedCorners(16))
                            .error(STANDART_COVER)
                            .into(cover)
                    else
                        Glide.with(context)
                            .load(album.coverUrls[0])
                            .transform(RoundedCorners(16))
                            .error(STANDART_COVER)
                            .into(cover)
                }else cover.setImageResource(STANDART_COVER)
            else
                cover.setImageResource(STANDART_COVER)
        }catch (e: Exception){
            cover.setImageResource(STANDART_COVER)
        }
        list.forEach {
            try {
               it.bind(model, finder)
            }catch (e: Exception){
                e.printStackTrace()
            }
        }
    }


    /**
     * Callback that receives the IAlbum whose cover is meant to change.
     */
    interface INewCoverAlbum {
        fun newCover(album: IAlbum)
    }
}
