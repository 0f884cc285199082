/*
 * Binds the header of an album screen: title and artist text, the IActionOnAlbumHead list together
 * with the payloads, a back button wired to the activity, and the album cover.
 */
package ru.braralio.model.binder

import android.app.Activity
import android.net.Uri
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewBinder
import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewFinder

import ru.braralio.R
import ru.braralio.model.wrapper.WrapperModelAlbum

class BinderAlbumHead(
    private val activity: Activity,
    private val listOfActions: List<IActionOnAlbumHead>
) : ViewBinder.Binder<WrapperModelAlbum>{

    private var VISIBLE = View.VISIBLE
    private val INVISIBLE = View.INVISIBLE

    override fun bindView(model: WrapperModelAlbum, finder: ViewFinder, payloads: MutableList<Any>) {
        // Text is set as stored, without the leading-space trimming the album row applies.
        finder.setText(R.id.title, model.album.title)
            .setText(R.id.artist, model.album.author)

        listOfActions.forEach {
            it.bind(model, finder, payloads)
        }

        val back = finder.find<ImageButton>(R.id.back)
        back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The header leaves the screen through the activity's own back handling.
                activity.onBackPressed()
            }
        })

        try {
            // With no cover url, coverUrls[0] throws before Glide starts and the catch shows the
            // basic cover on the rounded background; a load that fails later shows only the
            // rounded background drawable through error().
            Glide.with(activity)
                .load(Uri.parse(model.album.coverUrls[0]))
                .transform(RoundedCorners(16))
                .error(R.drawable.dialog_rounder_album)
                .into(finder.find<ImageView>(R.id.cover))
        }catch (e: Exception){
            try {
                finder.find<ImageView>(R.id.cover).setBackgroundResource(R.drawable.dialog_rounder_album)
                finder.find<ImageView>(R.id.cover).setImageResource(R.drawable.cover_basic_playlist)
            }catch (e: Exception){
                e.printStackTrace()
            }
        }
    }

}
