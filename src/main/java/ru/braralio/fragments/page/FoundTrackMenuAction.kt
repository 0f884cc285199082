package ru.braralio.fragments.page

import android.view.View
import android.widget.ImageButton
import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewFinder
import ru.braralio.R
import ru.braralio.adapter.data.SData
import ru.braralio.fragments.dialog.MenuDialogFragmentTrack
import ru.braralio.model.binder.IActionOnTrack
import ru.braralio.provider.data.Broker
import ru.quasatec.vkontakte.api.IAudioTrack

/**
 * The "more" button of a found track: a menu to add it to My music (or remove it when it is
 * already there) and to play it next. The page itself handles the chosen entry.
 */
class FoundTrackMenuAction(private val fragment: FragmentSearchPage) : IActionOnTrack {
    override fun bind(finder: ViewFinder, track: IAudioTrack) {
        val button = finder.find<ImageButton>(R.id.button2)
        button.setImageResource(R.drawable.ic_more_vert_tracks)
        button.visibility = View.VISIBLE
        button.setOnClickListener {
            // A change made in this session wins; otherwise the track is mine when My music holds it.
            val mine = Broker.instance.getTracks(Broker.Tracks.FROM_NET)?.any { it.id == track.id } == true
            val first: SData = when (Broker.instance.getEdit(track.id)) {
                Broker.Edit.ADD -> SData.SDataForTrack.RemoveTrack()
                Broker.Edit.DELETE -> SData.SDataForTrack.AddTrack()
                null -> if (mine) SData.SDataForTrack.RemoveTrack() else SData.SDataForTrack.AddTrack()
            }
            MenuDialogFragmentTrack(track, mutableListOf(first, SData.SDataForTrack.PlayNextTrack()), fragment)
                .show(fragment.childFragmentManager.beginTransaction(), "Menu")
        }
    }
}
