/*
 * Fills a cover cell from a WrapperAudioTrackCover. The first cover URL of its track is loaded
 * with Glide and rounded by 16 pixels; a playlist default drawable covers missing, empty or failed
 * URLs. Each IActionOnAudioTrackCover in the constructor list then binds the same model and
 * finder. Every hook runs in its own try, so a failing one is printed and the others still run.
 */
package ru.braralio.model.binder

import android.content.Context
import android.net.Uri
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewBinder
import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewFinder
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

import ru.braralio.R
import ru.braralio.model.wrapper.WrapperAudioTrackCover
import ru.quasatec.vkontakte.api.IAudioTrack

class BinderAudioTrackCover(private val context: Context, private val list: MutableList<IActionOnAudioTrackCover>) : ViewBinder.Binder<WrapperAudioTrackCover> {
    private val STANDART_COVER = R.drawable.cover_basic_playlist

    interface INewCoverTrack {
        fun newCover(audioTrack: IAudioTrack)
    }

    override fun bindView(model: WrapperAudioTrackCover, finder: ViewFinder, payloads: MutableList<Any>) {
        val cover = finder.find<ImageView>(R.id.cover)
        cover.setBackgroundResource(R.drawable.dialog_rounder_album)

        val track = model.audioTrack
        try {
            if (track.coverUrls != null && track.coverUrls.isNotEmpty() && track.coverUrls[0].length != 0) {
                // A URL with "https" anywhere is parsed to a Uri; others are passed as strings.
                // Both paths fall back to STANDART_COVER on error.
                if (track.coverUrls[0].indexOf("https") != -1) {
                    Glide.with(context)
                        .load(Uri.parse(track.coverUrls[0]))
                        .transform(RoundedCorners(16))
                        .error(STANDART_COVER)
                        .into(cover)
                } else Glide.with(context)
                    .load(track.coverUrls[0])
                    .transform(RoundedCorners(16))
                    .error(STANDART_COVER)
                    .into(cover)
            } else
                cover.setImageResource(STANDART_COVER)
        } catch (e: Exception) {
                // An exception while reading the URLs also shows the default, rather than leaving
                // an earlier image in the cell.
                cover.setImageResource(STANDART_COVER)
        }
        for (item in list) {
            try {
                item.bind(model, finder)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
