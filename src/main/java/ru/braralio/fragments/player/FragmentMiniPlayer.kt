/*
 * Shows the compact player row, built from item_track. On view creation it wires the play/pause
 * button to Player and a row click to opening the full player through ActivityMain, and it sizes
 * the progress bar to the screen width. Every PlayerState that reaches notifyer refreshes the
 * progress and the play/pause icon. Title, artist and cover are rebuilt only when the track id
 * differs from shownTrackId. Attaching also starts BraraLioService, after the base class has
 * registered for state updates.
 */
package ru.braralio.fragments.player

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import ru.braralio.ActivityMain
import ru.braralio.R
import ru.braralio.app.service.BraraLioService
import ru.braralio.fragments.FragmentMain
import ru.braralio.mediaplayer.Player
import ru.braralio.mediaplayer.data.PlayerState

class FragmentMiniPlayer : AbstractMiniPlayer() {

    private val MINI_PLAYER = R.layout.item_track
    private val COVER = R.id.cover
    private val TITLE = R.id.title
    private val ARTIST = R.id.artist
    private val LOADING = R.id.progressBar
    private val BUTTON_TWO = R.id.button2
    private val PLAY = R.drawable.ic_miniplayer_play
    private val PAUSE = R.drawable.ic_miniplayer_pause
    private val DEFAULT_COVER = R.drawable.cover_basic_track

    private var imageCover: ImageView? = null
    private var title: TextView? = null
    private var artist: TextView? = null
    private var imagePlay: ImageView? = null
    private var progressBar: ProgressBar? = null

    /**
     * Id of the track whose text and cover are on screen. It is 0 before any track and is also set
     * to 0 when the state carries no track.
     */
    var shownTrackId = 0L

    /**
     * Screen width in pixels, used as the progress bar's max so the bar gets one step per pixel of
     * width.
     */
    private var widthForGentlyProgressBas = 0

    override fun onAttach(context: Context) {
        super.onAttach(context)
        BraraLioService.startService(requireContext())
    }

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * Both casts throw if the parent is not a FragmentMain or the activity is not an ActivityMain.
     * The row click listener catches that.
     */
    fun showPlayer() {
        (parentFragment as FragmentMain).requireActivity().apply {
            ActivityMain::class.java.cast(this)?.run { player() }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(MINI_PLAYER, container, false)
        imageCover = view.findViewById(COVER)
        imagePlay = view.findViewById(BUTTON_TWO)
        title = view.findViewById(TITLE)
        artist = view.findViewById(ARTIST)
        view.background = resources.getDrawable(R.color.light_grey)
        progressBar = view.findViewById(LOADING)
        imagePlay?.setOnClickListener {
            // The choice comes from the player's live state, not the last PlayerState. The icon is
            // changed only in notifyer.
            if (Player.player.isPlaying) {
                Player.player.pause()
            } else {
                Player.player.start()
            }
        }
        view.setOnClickListener {
            try {
                showPlayer()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        val widthPixels = requireActivity().resources.displayMetrics.widthPixels
        widthForGentlyProgressBas = widthPixels
        progressBar?.max = widthPixels

        return view
    }

    override fun notifyer(playerState: PlayerState) {
        playerState ?: return
        val current = playerState.playingData.track

        progressBar?.max = widthForGentlyProgressBas

        // With no current track, current?.id is null and never equals the Long shownTrackId. So a
        // missing track redraws the text and the default cover on every state, storing 0 each
        // time.
        if (shownTrackId != current?.id) {
            shownTrackId = current?.id ?: 0L
            progressBar!!.visibility = View.VISIBLE

            try {
                var str = current?.title
                // Only one leading space is removed.
                if (str != null && str.startsWith(' ')) str = str.substring(1)
                title?.text = str
            } catch (ex: Exception) {
            }

            try {
                var str = current?.artist
                // Same single-space trim as the title. For example, " Artist" becomes "Artist",
                // while "  Artist" keeps one leading space.
                if (str != null && str.startsWith(' ')) str = str.substring(1)
                artist?.text = str
            } catch (ex: Exception) {
            }

            imageCover?.setBackgroundResource(R.drawable.dialog_rounder_tracks)
            try {
                // Uses the first cover URL only when the list is non-empty and that entry is
                // neither null nor empty. Otherwise the value is null, which selects DEFAULT_COVER
                // below.
                with(
                    current?.coverUrls?.takeIf { urlList ->
                        urlList.isNotEmpty() && !urlList[0].isNullOrEmpty()
                    }?.run { this[0] }
                ) {
                    if (this.isNullOrEmpty()) {
                        Glide.with(this@FragmentMiniPlayer)
                            .load(DEFAULT_COVER)
                            .transform(RoundedCorners(8))
                            .into(imageCover!!)
                        return@with
                    }

                    // Strings containing "https" are loaded as a Uri, and any other string goes to
                    // Glide as-is. Both requests fall back to DEFAULT_COVER if the load fails.
                    if (this.contains("https")) {
                        Glide.with(this@FragmentMiniPlayer)
                            .load(Uri.parse(this))
                            .transform(RoundedCorners(8))
                            .error(DEFAULT_COVER)
                            .into(imageCover!!)
                        return@with
                    }

                    Glide.with(this@FragmentMiniPlayer)
                        .load(this)
                        .transform(RoundedCorners(8))
                        .error(DEFAULT_COVER)
                        .into(imageCover!!)
                }
            } catch (ex: Exception) {
                // Reached when building a request throws, for example when imageCover is null. The
                // default cover is tried once, and a second failure is ignored.
                try {
                    Glide.with(this@FragmentMiniPlayer)
                        .load(DEFAULT_COVER)
                        .transform(RoundedCorners(8))
                        .into(imageCover!!)
                } catch (ex: Exception) {
                }
            }
        }

        val currentTime = playerState.currentTime  // сколько уже отыграло трена
        val duration = playerState.duration        // полное время трека
        // Example: 30000 played of 120000 gives 0.25, so on a 1080-pixel screen the progress
        // becomes 270. With a duration of 0 the bar keeps its previous value.
        if (duration != 0) { // вот прям обходим ZeroException при работе со временем
            val percentag = currentTime.toFloat() / duration
            progressBar!!.progress = (percentag * widthForGentlyProgressBas).toInt()
        }

        // The icon shows the available action: PAUSE while playing, PLAY otherwise.
        if (playerState.playingData.isPlaying) {
            imagePlay?.setImageResource(PAUSE)
        } else {
            imagePlay?.setImageResource(PLAY)
        }
    }
}
