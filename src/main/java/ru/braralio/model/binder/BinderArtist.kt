/*
 * Binds an artist row: the name, up to two cover images chosen by how many non-empty urls the
 * artist has, the IActionOnArtist list, and finally the play or pause icon from the global player
 * state. The name and the covers have their own fallbacks, while the actions run outside any try,
 * and the icon is set after every action has run.
 */
package ru.braralio.model.binder

import android.content.Context
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewBinder
import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewFinder

import ru.braralio.R
import ru.braralio.mediaplayer.Player
import ru.braralio.model.wrapper.WrapperModelArtist

/**
 * As a data class, its equals and hashCode are built from the context and the action list.
 */
data class BinderArtist (
    private val context: Context,
    private val listOfActions: MutableList<IActionOnArtist>
) : ViewBinder.Binder<WrapperModelArtist> {

    private val PLAY_IMAGE = R.id.artist_play

    private val PAUSE_CIRCLE_FILLED = R.drawable.ic_playlist_pause
    private val PLAY_CIRCLE_FILLED = R.drawable.ic_playlist_play
    override fun bindView(model: WrapperModelArtist, finder: ViewFinder, payloads: MutableList<Any>) {
        try {
            finder.find<TextView>(R.id.name)
                .text = model.artist.name
        }catch (e:Exception){
            finder.find<TextView>(R.id.name)
                .text = ""
            e.printStackTrace()
        }
        try {
            // Null and empty urls are removed from a copy of coverUrls.
            val list = model.artist.coverUrls.toMutableList().deleteFromUrlsEmptyEndNullable()
            // A recycled row drops the covers (and their loads) of the artist it showed before.
            listOf(R.id.cover, R.id.cover1, R.id.cover2).forEach { Glide.with(context).clear(finder.find<ImageView>(it)) }
            // The url count picks the layout: ["a", "", "b", "c"] filters to three urls, so "a"
            // goes to cover1, "b" to cover2 and "c" is not shown; a single url fills the cover
            // sized 156 by 64 instead.
            if (list.isNotEmpty())
                try {
                    if (list.size == 1){
                        val cover = finder.find<ImageView>(R.id.cover)
                        Glide.with(context)
                            .load(list[0])
                            .override(156, 64)
                            .centerCrop()
                            .into(cover)
                    }else{
                        val cover1 = finder.find<ImageView>(R.id.cover1)
                        val cover2 = finder.find<ImageView>(R.id.cover2)
                        Glide.with(context)
                            .load(list[0])
                            .centerCrop()
                            .into(cover1)
                        Glide.with(context)
                            .load(list[1])
                            .centerCrop()
                            .into(cover2)
                    }

                }catch (e:Exception){
                    e.printStackTrace()
            }
        }catch (e:Exception){
            e.printStackTrace()
        }


        listOfActions.forEach {
            it.bind(finder, model.artist)
        }

        changePlayImage(model, finder)
    }

    /**
     * Removes entries in place and returns the same list, so the caller passes a copy whenever the
     * source list must stay intact.
     */
    private fun MutableList<String>.deleteFromUrlsEmptyEndNullable(): List<String> {
        this.removeAll { it.isNullOrEmpty() }
        return this
    }

    /**
     * Same rule as for albums, keyed on the player's current artist id: pause only for that artist
     * while the player is playing.
     */
    fun changePlayImage(model: WrapperModelArtist, finder: ViewFinder){
        val image = finder.find<ImageButton>(PLAY_IMAGE)
        val player = Player.player
        if (player.getCurrentArtst()?.id == model.artist.id){
            if (player.isPlaying) image.setImageResource(PAUSE_CIRCLE_FILLED)
            else image.setImageResource(PLAY_CIRCLE_FILLED)
        }else{
            image.setImageResource(PLAY_CIRCLE_FILLED)
        }
    }
}
