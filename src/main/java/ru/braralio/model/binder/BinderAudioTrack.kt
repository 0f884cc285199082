/*
 * Fills one track row of a list from a WrapperModelTrack. It sets the title and artist text, loads
 * a cover image with Glide (falling back to a default drawable), and shows an equalizer overlay
 * only for the track the player reports as playing. After that, each IActionOnTrack from the
 * constructor receives the same finder and track, in list order. changeGifCover sits in the
 * companion and takes everything it uses as parameters, so it can be called without a binder
 * instance.
 */
package ru.braralio.model.binder

import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewBinder
import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewFinder
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

import pl.droidsonroids.gif.GifImageView

import ru.braralio.R
import ru.braralio.mediaplayer.Player
import ru.braralio.mediaplayer.data.PlayingData
import ru.braralio.model.wrapper.WrapperModelTrack

class BinderAudioTrack(private val context: Context, private val listActions: List<IActionOnTrack>) : ViewBinder.Binder<WrapperModelTrack> {
    private val BUTTON_2_ID: Int = R.id.button2
    private val BUTTON_1_ID: Int = R.id.button1
    private var trackArea: FrameLayout? = null
    private val TITLE: Int = R.id.title
    private val ARTIST: Int = R.id.artist
    private val COVER: Int = R.id.cover
    private val COVER_AREA: Int = R.id.cover_area
    private val LOAD: Int = R.id.load
    private val STANDART_COVER: Int = R.drawable.cover_basic_track
    private val CORNER: Int = R.drawable.dialog_rounder_tracks
    private val TRACK_AREA: Int = R.id.track_frame

    /**
     * The steps run in a fixed order: text, cover, overlay, then hooks. An exception that escapes
     * a step is printed, and the steps after it are skipped.
     */
    override fun bindView(model: WrapperModelTrack, finder: ViewFinder, payloads: MutableList<Any>) {
        try {
            val track = model.audioTrack
            trackArea = finder.find(TRACK_AREA)

            // Leading space is stripped from title and artist; any failure leaves the field empty
            try {
                // Only one leading space is removed: " Song" becomes "Song", but "  Song" becomes
                // " Song". An empty title makes title[0] throw, which lands in the catch.
                var title = track.title
                if (title[0] == ' ') title = title.substring(1)
                finder.setText(TITLE, title)
            } catch (e: Exception) {
                // Setting the text explicitly means a recycled row does not keep showing an
                // earlier track's title.
                finder.find<TextView>(TITLE).text = ""
            }
            try {
                var artist = track.artist
                if (artist[0] == ' ') artist = artist.substring(1)
                finder.setText(ARTIST, artist)
            } catch (e: Exception) {
                finder.find<TextView>(ARTIST).text = ""
            }

            val cover = finder.find<ImageView>(COVER)
            cover.setBackgroundResource(R.drawable.dialog_rounder_tracks)

            try {
                // Only the first cover URL is used. A null list, an empty list, or a null or empty
                // first entry all give the default drawable.
                if (track.coverUrls != null && track.coverUrls.isNotEmpty() && !track.coverUrls[0].isNullOrEmpty()) {
                    // A URL containing "https" anywhere, not only as a prefix, is parsed into a
                    // Uri; any other string goes to Glide as is. A failed load shows
                    // STANDART_COVER through error().
                    if (track.coverUrls[0].indexOf("https") != -1) {
                        Glide.with(context)
                            .load(Uri.parse(track.coverUrls[0]))
                            .transform(RoundedCorners(8))
                            .error(STANDART_COVER)
                            .into(cover)
                    } else {
                        Glide.with(context)
                            .load(track.coverUrls[0])
                            .transform(RoundedCorners(8))
                            .error(STANDART_COVER)
                            .into(cover)
                    }
                } else {
                    cover.setImageResource(STANDART_COVER)
                }
            } catch (e: Exception) {
                cover.setImageResource(STANDART_COVER)
            }

            // The playing state is read once, when the row is bound.
            changeGifCover(model, finder, Player.player.playingData, context)

            // The hooks run after the built-in fields, so they can override those views. They are
            // not guarded one by one, so a throwing hook stops the rest.
            for (item in listActions) {
                item.bind(finder, model.audioTrack)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        private var GIF: Int = R.id.gif_cover
        private var GIF_BACKGROUND = R.drawable.bg
        var INVISIBLE: Int = View.INVISIBLE
            private set
        val VISIBLE: Int = View.VISIBLE

        private var GIF_EQUALIZER = R.drawable.equalizer

        // Shows the equalizer animation over the cover of the track that is currently playing
        fun changeGifCover(model: WrapperModelTrack, finder: ViewFinder, data: PlayingData?, context: Context) {
            // Any exception, such as a layout without gif_cover or gif_back, is swallowed and
            // leaves visibility as it was.
            try {
                val gif = finder.find<GifImageView>(GIF)
                val background = finder.find<ImageView>(R.id.gif_back)
                if (data == null) {
                    gif.visibility = INVISIBLE
                    background.visibility = INVISIBLE
                    return
                }
                // A paused match hides the overlay, as does a different or missing track.
                if (data.isPlaying && (data.track != null) && data.track.id == model.audioTrack.id) {
                    Glide.with(context)
                        .load(GIF_BACKGROUND)
                        .transform(RoundedCorners(8))
                        .into(background)

                    gif.setImageResource(GIF_EQUALIZER)
                    gif.visibility = VISIBLE
                    background.visibility = VISIBLE
                } else {
                    gif.visibility = INVISIBLE
                    background.visibility = INVISIBLE
                }
            } catch (e: Exception) {
            }
        }
    }
}
