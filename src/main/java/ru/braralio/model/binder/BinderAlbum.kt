/*
 * Fills one album row: it trims the title and author, loads the first cover url with rounded
 * corners or falls back to the basic playlist cover, and sets the play or pause icon from the
 * global player state. It then hands the row to each IActionOnAlbum in order. bindView drives this
 * whole path and calls changePlayImage, which can also be called alone to refresh just the icon.
 */
package ru.braralio.model.binder

import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewBinder
import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewFinder

import ru.braralio.R
import ru.braralio.mediaplayer.Player
import ru.braralio.model.wrapper.WrapperModelAlbum

class BinderAlbum(
    private val context: Context,
    private val listActions: List<IActionOnAlbum>
) : ViewBinder.Binder<WrapperModelAlbum> {

    private val TITLE = R.id.album_title
    private val AUTHOR = R.id.album_artist
    private val COVER = R.id.album_cover
    private val PLAY_IMAGE = R.id.album_play

    private val STANDART_COVER = R.drawable.cover_basic_playlist

    private val PAUSE_CIRCLE_FILLED = R.drawable.ic_playlist_pause
    private val PLAY_CIRCLE_FILLED = R.drawable.ic_playlist_play


    /**
     * Shows pause only when this row's album id equals the player's current album id and the
     * player is playing; e.g. with album 7 current and playing, row 7 shows pause and every other
     * row shows play.
     */
    fun changePlayImage(model: WrapperModelAlbum, finder: ViewFinder){
        val image = finder.find<ImageButton>(PLAY_IMAGE)
        val player = Player.player
        if (player.getCurrentAlbum()?.id == model.album.id){
            if (player.isPlaying) image.setImageResource(PAUSE_CIRCLE_FILLED)
            else image.setImageResource(PLAY_CIRCLE_FILLED)
        }else{
            image.setImageResource(PLAY_CIRCLE_FILLED)
        }
    }

    override fun bindView(model: WrapperModelAlbum, finder: ViewFinder, payloads: List<Any>) {
        val album = model.album
        try {
            // Only one leading space is dropped, so " Mix" becomes "Mix" and "  Mix" becomes "
            // Mix"; an empty title makes title[0] throw and lands in the blank-text fallback.
            var title = model.album.title
            if (title[0] == ' ')
                title = title.substring(1)
            finder.setText(TITLE,  title)
        }catch (e: Exception){
            try {
                finder.setText(TITLE,  "")
            }catch (e:Exception){
                // If even the blank title can't be set, the author, cover, icon and actions are
                // all skipped for this row.
                return
            }
        }
        try {
            try {
                var author = model.album.author
                if (!author.isNullOrEmpty()) if (author[0] == ' ')
                    author = author.substring(1)
                finder.setText(AUTHOR, author)
            }catch (e: Exception){
                finder.setText(AUTHOR, "")
            }
            finder.find<TextView>(AUTHOR).visibility = View.VISIBLE

            val cover = finder.find<ImageView>(COVER)
            cover.setBackgroundResource(R.drawable.dialog_rounder_album)
            try {
                if (!album.coverUrls.isNullOrEmpty())
                    if (!album.coverUrls[0].isNullOrEmpty()){
                        // Urls containing "https" go to Glide as a parsed Uri and anything else as
                        // the raw string; a load that fails shows the basic cover through error().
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

            changePlayImage(model, finder)

            // Actions are bound after the icon and inside the outer try, so an exception in one
            // action skips every action after it.
            listActions.forEach {
                it.bind(finder, model.album)
            }

        }catch (e: Exception){

        }
    }
}
