/*
 * Shows the full-screen player: it inflates the layout, wires the buttons to the shared
 * Player.player, and redraws titles, cover, seek bar, time labels and mode icons from each
 * PlayerState passed to notifyer. The seek bar works in screen-width pixels rather than
 * milliseconds, and the filterTime flag is shared between the seek bar listener and notifyer so
 * that position updates pause while the user drags. The download indicator gets updates from two
 * places: notifyer checks temporary storage and MediaStore for the current track, and subscribe
 * observes the download view model's live data. The view model must exist before subscribe runs,
 * so onCreateView sets it up first.
 */
package ru.braralio.fragments.player

import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

import kotlinx.coroutines.launch

import ru.braralio.R
import ru.braralio.mediaplayer.Player
import ru.braralio.mediaplayer.Random
import ru.braralio.mediaplayer.Repeat
import ru.braralio.mediaplayer.data.PlayerState
import ru.braralio.model.viewmodel.ViewModelDownload
import ru.quasatec.vkontakte.api.IAudioTrack

class FragmentPlayer : AbstractMiniPlayer() {
    /**
     * Used with INVISIBLE below for the download views.
     */
    private val VISIBLE = View.VISIBLE
    /**
     * Set in onCreateView to the screen width in pixels and used as the seek bar maximum, so
     * progress counts pixels. For example, with a width of 1080 the midpoint of a track is 540. It
     * stays 0 until the view is created.
     */
    var widthForGentlySeekBar = 0

    var random: ImageButton? = null
    var repeat: ImageButton? = null

    var seekBar: SeekBar? = null
    private var textViewTime: TextView? = null
    private var textViewDuration: TextView? = null


    private var downloadArea: FrameLayout? = null
    private var downloadImage: ImageView? = null
    private var downloadProgress: ProgressBar? = null

    private val DOWNLOAD_PROGRESS = R.id.download_progress

    private val DOWNLOAD_AREA = R.id.download_area
    private val DOWNLOAD_IMAGE = R.id.download_image

    private val SEEK_BAR = R.id.seekBar

    private val FRAGMENT_PLAYER = R.layout.fragment_player
    private val TITLE = R.id.title
    private val ARTIST = R.id.artist

    private val COVER = R.id.cover

    private val PLAY = R.id.play
    private val PREVIOUS = R.id.previous
    private val NEXT = R.id.next

    private val RANDOM_AREA = R.id.random
    private val REPEAT = R.id.repeat

    private val DURATION = R.id.duration
    private val TIME = R.id.time

    private val PAUSE_PLAYER = R.drawable.ic_player_pause
    private val PLAY_PLAYER = R.drawable.ic_player_play

    private val REPEAT_ALL = R.drawable.ic_player_repeat_active
    private val REPEAT_NULL = R.drawable.ic_player_repeat
    private val REPEAT_ONE = R.drawable.ic_player_repeat_active_one

    private val SHUFFLE_ON = R.drawable.ic_shuffle
    private val SHUFFLE_OFF = R.drawable.ic_player_shuffle

    private val CHECK_CIRCLE_DOWNLOAD = R.drawable.ic_check_circle
    private val ERROR_DOWNLOAD = R.drawable.ic_error
    private val STANDART_DOWNLOAD = R.drawable.ic_download

    /**
     * Hides the view but keeps its space.
     */
    private val INVISIBLE = View.INVISIBLE

    /**
     * Shown when a track has no usable cover URL or when choosing or loading a cover throws.
     */
    private val DEFAULT_COVER = R.drawable.cover_basic_player

    private var viewModelDownload: ViewModelDownload? = null

    var artist: TextView? = null
    var title: TextView? = null

    var imagePlay: ImageButton? = null
    var imagePrevious: ImageButton? = null
    var imageNext: ImageButton? = null
    var imageCover: ImageView? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(FRAGMENT_PLAYER, container, false)

        title = view.findViewById(TITLE)
        artist = view.findViewById(ARTIST)

        // The view model is created once per fragment instance and kept when the view is
        // recreated. It needs vkApi, database and temporaryStorage to be non-null, or the !!
        // operators throw here.
        if (viewModelDownload == null) {
            viewModelDownload = ViewModelDownload.getInstance(
                requireContext(),
                vkApi!!.audioTracks(),
                database!!,
                temporaryStorage!!
            )
        }

        imageCover = view.findViewById(COVER)
        imageCover?.setBackgroundResource(R.drawable.dialog_rounder_album)

        imagePlay = view.findViewById(PLAY)
        // Toggles on the player's current isPlaying state. The icon is not changed here; notifyer
        // swaps it when the next state arrives. Any failure is only logged.
        imagePlay?.setOnClickListener {
            try {
                when (Player.player.isPlaying) {
                    true -> Player.player.pause()
                    false -> Player.player.start()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        imagePrevious = view.findViewById(PREVIOUS)
        // This listener and the next one are replaced inside notifyer on every state, depending on
        // whether a neighbouring track exists.
        imagePrevious?.setOnClickListener {
            ioCoroutine.launch {
                try {
                    Player.player.previous()
                } catch (e: Exception) {
                    showFailMessage(resources.getString(R.string.fail))
                }
            }
        }
        imageNext = view.findViewById(NEXT)
        imageNext?.setOnClickListener {
            ioCoroutine.launch {
                try {
                    Player.player.next()
                } catch (e: Exception) {
                    showFailMessage(resources.getString(R.string.fail))
                }
            }
        }


        random = view.findViewById(RANDOM_AREA)
        // The random and repeat buttons only switch the mode. Their icons follow the mode reported
        // in the next PlayerState. Repeat failures are swallowed without a log.
        random?.setOnClickListener {
            Player.player.random()
        }
        repeat = view.findViewById(REPEAT)
        repeat?.setOnClickListener {
            try {
                Player.player.repeat()
            } catch (e: Exception) {

            }
        }

        //SEEK BAR
        seekBar = view.findViewById(SEEK_BAR)
        seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            }

            // Clearing filterTime stops notifyer from moving the thumb or rewriting the time
            // labels while the finger is on the bar.
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                filterTime = false
            }

            // Tracking is re-enabled before seeking. The progress is sent together with the width,
            // because both use the same pixel scale.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                filterTime = true
                Player.player.seekTo(seekBar!!.progress, widthForGentlySeekBar)
            }
        })
        seekBar?.thumb?.setColorFilter(
            resources.getColor(R.color.appColor),
            PorterDuff.Mode.SRC_ATOP
        )

        // A custom progress drawable is applied only on versions before Lollipop.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) seekBar!!.progressDrawable =
            resources.getDrawable(R.drawable.progress_corner)

        textViewDuration = view.findViewById(DURATION)
        textViewTime = view.findViewById(TIME)

        downloadArea = view.findViewById(DOWNLOAD_AREA)
        // Starts a download of a one-element list holding the current track. If no track is
        // current, the coroutine returns before download is called.
        downloadArea!!.setOnClickListener {
            ioCoroutine.launch {
                try {
                    viewModelDownload!!.download(Player.player.currentTrack?.let { track ->
                        mutableListOf(
                            track
                        )
                    } ?: return@launch)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        downloadImage = view.findViewById(DOWNLOAD_IMAGE)
        downloadProgress = view.findViewById(DOWNLOAD_PROGRESS)

        // The maximum must equal the width that notifyer uses to scale progress, or the thumb
        // would not line up with the played fraction.
        widthForGentlySeekBar = requireActivity().resources.displayMetrics.widthPixels
        seekBar!!.max = widthForGentlySeekBar

        // Must follow the view model setup above and the creation of the view, because subscribe
        // uses both viewModelDownload and viewLifecycleOwner.
        subscribe()

        return view
    }


    /**
     * All UI work runs inside mainCoroutine. The track block, the progress and icon block, and
     * each cover step have their own catch, so one failure does not stop the others.
     */
    override fun notifyer(playerState: PlayerState) {
        playerState?.let { state ->
            mainCoroutine.launch {
                try {
                    val track = state.playingData.track
                    Log.d("FRAGMENT_PLAYER", track?.title.toString())
                    track?.let {
                        var trackTitle = track.title
                        var trackArtist = track.artist
                        // drop a leading space that some tracks carry
                        if (trackTitle.startsWith(' ')) trackTitle = trackTitle.substring(1)
                        if (trackArtist.startsWith(' ')) trackArtist = trackArtist.substring(1)
                        title?.text = trackTitle
                        artist?.text = trackArtist
                        imageCover?.setBackgroundResource(R.drawable.dialog_rounder_album)
                        try {
                            val urls = track.coverUrls
                            if (urls == null || urls.isEmpty()) {
                                imageCover?.setBackgroundResource(R.drawable.dialog_rounder_album)
                                imageCover?.setImageResource(DEFAULT_COVER)
                            } else {
                                if (urls.size >= 2 && urls[1].indexOf("https") != -1) {
                                    imageCover?.setBackgroundResource(R.drawable.dialog_rounder_album)

                                    Glide.with(this@FragmentPlayer)
                                        .load(Uri.parse(urls[1]))
                                        .transform(RoundedCorners(16))
                                        .into(imageCover!!)
                                } else {
                                    if (urls[0].isNotEmpty()) {
                                        Glide.with(this@FragmentPlayer)
                                            .load(urls[0])
                                            .transform(RoundedCorners(16))
                                            .into(imageCover!!)
                                    } else {
                                        imageCover?.setBackgroundResource(R.drawable.dialog_rounder_album)
                                        imageCover?.setImageResource(DEFAULT_COVER)
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            imageCover?.setBackgroundResource(R.drawable.dialog_rounder_album)
                            imageCover?.setImageResource(DEFAULT_COVER)
                        }


                        // A track that temporary storage lists as loading shows the spinner; any
                        // other track shows the status icon.
                        if (temporaryStorage!!.getLoadingTrackById(track.id) != null) {
                            downloadProgress!!.visibility = VISIBLE
                            downloadImage!!.visibility = INVISIBLE
                        } else {
                            downloadProgress!!.visibility = INVISIBLE
                            downloadImage!!.visibility = VISIBLE
                        }

                        // The MediaStore lookup runs off the main thread, and each icon change is
                        // posted back to mainCoroutine. The icon is the check mark if the id is
                        // found in MediaStore, otherwise the error icon if temporary storage holds
                        // an error record, and otherwise the plain download icon.
                        ioCoroutine.launch {
                            if (checkInCursor(track.id)) {
                                mainCoroutine.launch {
                                    downloadImage!!.setImageResource(CHECK_CIRCLE_DOWNLOAD)
                                }
                            } else {
                                if (temporaryStorage!!.getErrorTrackById(track.id) != null) {
                                    mainCoroutine.launch {
                                        downloadImage!!.setImageResource(ERROR_DOWNLOAD)
                                    }
                                } else {
                                    mainCoroutine.launch {
                                        downloadImage!!.setImageResource(STANDART_DOWNLOAD)
                                    }
                                }
                            }

                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    // For example, at 30000 ms into a 120000 ms track on a 1080 px screen, the
                    // fraction is 0.25 and progress is 270. With a duration of 0 the float
                    // division does not throw: it gives NaN, which Kotlin converts to 0, or
                    // infinity, which converts to Int.MAX_VALUE.
                    val playedFraction = state.currentTime.toFloat() / state.duration
                    val progress = (playedFraction * widthForGentlySeekBar).toInt()


                    // On every state, the next and previous listeners are set again. When there is
                    // no neighbouring track, the grey icon comes with an empty listener, so the
                    // button does nothing.
                    if (state.hasNextTrack) {
                        imageNext?.setImageResource(R.drawable.ic_player_skip_next)
                        imageNext?.setOnClickListener {
                            ioCoroutine.launch {
                                try {
                                    Player.player.next()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    showFailMessage(resources.getString(R.string.fail))
                                }
                            }
                        }
                    } else {
                        imageNext?.setImageResource(R.drawable.ic_player_skip_next_deactivated)
                        imageNext?.setOnClickListener { }
                    }
                    if (state.hasPreviousTrack) {
                        imagePrevious?.setImageResource(R.drawable.ic_player_skip_previous)
                        imagePrevious?.setOnClickListener {
                            ioCoroutine.launch {
                                try {
                                    Player.player.previous()
                                } catch (e: Exception) {
                                    showFailMessage(resources.getString(R.string.fail))
                                }
                            }
                        }
                    } else {
                        imagePrevious?.setImageResource(R.drawable.previous_gray)
                        imagePrevious?.setOnClickListener { }
                    }

                    // Skipped while the user drags the thumb. A negative progress is not applied,
                    // but the labels are still updated.
                    if (filterTime) {
                        if (progress >= 0) seekBar!!.progress = progress
                        upTime(state.currentTime, state.duration)
                    }

                    try {
                        when (state.playingData.isPlaying) {
                            // The button is looked up again through view rather than through
                            // imagePlay. If view is null, the !! throws, and only this inner catch
                            // handles it.
                            true -> view!!.findViewById<ImageButton>(R.id.play)
                                .setImageResource(PAUSE_PLAYER)
                            false -> view!!.findViewById<ImageButton>(R.id.play)
                                .setImageResource(PLAY_PLAYER)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    when(state.repeat){
                        Repeat.REPEAT_ALL -> repeat?.setImageResource(REPEAT_ALL)
                        Repeat.NOT_REPEAT -> repeat?.setImageResource(REPEAT_NULL)
                        Repeat.REPEAT_ONE -> repeat?.setImageResource(REPEAT_ONE)
                    }
                    when(state.random){
                        Random.RANDOM -> random?.setImageResource(SHUFFLE_ON)
                        Random.NORMAL -> random?.setImageResource(SHUFFLE_OFF)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Starts as true, so position updates are applied until the first drag begins.
     */
    var filterTime = true

    /**
     * Returns true only if the external audio MediaStore has a row whose _ID equals the given id,
     * which requires a non-null cursor with a first row. The cursor is closed whether or not a row
     * was found.
     */
    private suspend fun checkInCursor(id: Long): Boolean {
        val contentResolver = this.requireContext().contentResolver
        val cursor = contentResolver.query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.Audio.Media._ID),
            MediaStore.Audio.Media._ID + "=\"" + id + "\"",
            null,
            MediaStore.Audio.Media._ID
        )
        val found = cursor != null && cursor.moveToFirst()
        cursor?.close()
        return found
    }

    /**
     * The position and the length, shown in the time and duration labels. Both values are
     * in milliseconds and are shown in whole seconds. An out-of-range value makes
     * time() throw, which the catch here absorbs, leaving the labels unchanged.
     */
    private fun upTime(currentTime: Int, duration: Int) {
        mainCoroutine.launch {
            try {
                // The millisecond values are turned into whole seconds by integer division. For
                // example, 125999 ms becomes 125 s, shown as "02:05".
                textViewTime!!.let { it.text = time(currentTime / 1000) }
                textViewDuration!!.let { it.text = time(duration / 1000) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Passes the back press to the hosting activity. Any failure is logged.
     */
    fun back() {
        try {
            requireActivity().onBackPressed()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun subscribe() {
        // Observed for the life of this view, so a recreated view does not add a second observer.
        // Events for tracks other than the current one are ignored.
        viewModelDownload!!.liveData.observe(viewLifecycleOwner) {
            // The success, loading and error parts of each event are checked separately. Each one
            // updates the indicator only when its track id matches the id of the current track.
            if (it != null) {
                if (it.success?.t is IAudioTrack) {
                    if (Player.player.currentTrack?.id == ((it.success?.t as IAudioTrack).id)) {
                        updateProgress(100)
                    }
                }
                if (it.loading?.t is IAudioTrack) {
                    if (Player.player.currentTrack?.id == ((it.loading?.t as IAudioTrack).id)) {
                        updateProgress(it.loading!!.persent)
                    }
                }
                if (it.error?.t is IAudioTrack) {
                    if (Player.player.currentTrack?.id == ((it.error?.t as IAudioTrack).id)) {
                        // The error code goes through the same mapping as a percentage, so only a
                        // code of -1 shows the error icon.
                        updateProgress(it.error!!.errorCode)
                    }
                }
            }
        }
    }

    /**
     * Maps a value to the indicator: 100 shows the check mark, -1 shows the error icon, and any
     * other value shows the spinner with that value as its progress. Any failure is swallowed.
     */
    fun updateProgress(progress: Int) {
        try {

            when (progress) {
                100 -> {
                    downloadImage?.setVisibility(View.VISIBLE)
                    downloadProgress?.setVisibility(View.INVISIBLE)

                    downloadImage?.setImageResource(CHECK_CIRCLE_DOWNLOAD)
                }
                -1 -> {
                    downloadImage?.setVisibility(View.VISIBLE)
                    downloadProgress?.setVisibility(View.INVISIBLE)

                    downloadImage?.setImageResource(ERROR_DOWNLOAD)
                }
                else -> {
                    downloadImage?.setVisibility(INVISIBLE)
                    downloadProgress?.setVisibility(View.VISIBLE)

                    downloadProgress?.progress = progress
                }
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Accepts 0 to 36000 seconds and throws outside that range. Minutes are not wrapped into
     * hours, so 3725 s gives "62:05" and 36000 s gives "600:00".
     */
    private fun time(seconds: Int): String {
        var seconds = seconds
        var text = "mm:ss"
        if (seconds < 0 || 36000 < seconds) {
            throw Exception()
        } else {
            val minute: Int = seconds / 60
            seconds %= 60
            if (minute < 10) {
                text = text.replace("mm", "0$minute")
            } else {
                text = text.replace("mm", "$minute")
            }
            if (seconds < 10) {
                text = text.replace("ss", "0$seconds")
            } else {
                text = text.replace("ss", "$seconds")
            }
            return text
        }
    }
    fun showFailMessage(message: String) {
    }
}
