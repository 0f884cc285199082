/*
 * A single lazily created instance holds the queue state and drives one MediaPlayer.
 * createPlayList fills list and order, then hands playAt the start position. Every other command
 * (next, previous, play, random, repeat) moves position or rebuilds order and calls playAt or
 * publish again. Queue edits run under a lock on the instance. The ticker on the main looper
 * republishes the state until playback stops.
 */
package ru.braralio.mediaplayer

import android.content.ContentUris
import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.braralio.mediaplayer.data.ListState
import ru.braralio.mediaplayer.data.PlayerState
import ru.braralio.mediaplayer.data.PlayingData
import ru.braralio.provider.playlist.Playlist
import ru.braralio.provider.runner.DeviceProvider
import ru.quasatec.vkontakte.api.IAlbum
import ru.quasatec.vkontakte.api.IAudioTrack
import ru.quasatec.vkontakte.api.ITrackOperations

/**
 * The app's one player over android.media.MediaPlayer. The queue is [list] in the order it was
 * given; [order] is the play order (the same list, or shuffled) and [position] points into it.
 * Device tracks play from the media store, site tracks from their decrypted contentUrl. Every
 * change, and every second while playing, is posted to ServicePlayer.setterData.
 */
class Player private constructor() : IPlayer, IPlayListOper {

    private val mediaPlayer = MediaPlayer()
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Posts the state, then schedules itself one second later only while playing, so a pause or
     * stop ends the chain after one last publish.
     */
    private val ticker = object : Runnable {
        override fun run() {
            publish()
            if (isPlaying) handler.postDelayed(this, 1000)
        }
    }

    private var context: Context? = null
    private var operations: ITrackOperations? = null
    private var list = mutableListOf<IAudioTrack>()
    private var order = mutableListOf<IAudioTrack>()
    /**
     * An index into order, not into list; -1 means nothing is current.
     */
    private var position = -1
    private var album: IAlbum? = null
    private var artist: DeviceProvider.DArtist? = null
    private var playset: Playlist? = null
    private var randomMode = Random.NORMAL
    private var repeatMode = Repeat.NOT_REPEAT
    /**
     * False between reset and a finished prepare, so publish and isPlaying never read the
     * position, duration or play state of a player with no prepared source.
     */
    private var prepared = false

    init {
        mediaPlayer.setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
        // A finished track moves on by the repeat rules, off the main thread.
        mediaPlayer.setOnCompletionListener {
            // next calls playAt, which prepares the next source and blocks until it is ready, so
            // this work runs on the IO dispatcher rather than the callback's thread.
            CoroutineScope(Dispatchers.IO).launch { try { next(true) } catch (e: Exception) { e.printStackTrace() } }
        }
        mediaPlayer.setOnSeekCompleteListener { publish() }
    }

    override suspend fun createPlayList(
        operations: ITrackOperations?, context: Context, album: IAlbum?, list: List<IAudioTrack?>?,
        artist: DeviceProvider.DArtist?, playset: Playlist?, id: Long?
    ) {
        // The list wins; else the tracks of the album, of the artist or of the set.
        val tracks = list?.filterNotNull()?.takeIf { it.isNotEmpty() }
            ?: album?.let { tracksOf(it, operations) }
            ?: artist?.let { DeviceProvider.entity.getTracksByArtist(it) }
            ?: playset?.songs?.toList() ?: emptyList()
        // The track to start with, or null when id is null or matches nothing; with no match, play
        // starts at order[0].
        val first = tracks.firstOrNull { it.id == id }
        synchronized(this) {
            this.context = context.applicationContext
            this.operations = operations
            this.list = tracks.toMutableList()
            this.album = album
            this.artist = artist
            this.playset = playset
            // With shuffle on, first is put at the head of the new order, so position becomes 0.
            // For example, list A,B,C with id of B gives order B followed by A and C in random
            // order; with shuffle off the order stays A,B,C and position is 1.
            order = playOrder(first)
            position = if (first != null) order.indexOf(first) else if (order.isEmpty()) -1 else 0
        }
        playAt(position)
    }

    private fun tracksOf(album: IAlbum, operations: ITrackOperations?): List<IAudioTrack> =
        if (album is Album) DeviceProvider.entity.getByAlbum(album)
        else operations?.get(album as ru.quasatec.vkontakte.model.Album) ?: emptyList()

    /** The play order: the list as it is, or [first] and then the rest shuffled. */
    private fun playOrder(first: IAudioTrack?): MutableList<IAudioTrack> =
        if (randomMode == Random.RANDOM) (listOfNotNull(first) + (list - listOfNotNull(first)).shuffled()).toMutableList()
        else list.toMutableList()

    override fun playNext(track: IAudioTrack) {
        synchronized(this) {
            // The track goes right after the current one in the given list, or at its head when
            // nothing is current.
            list.add(currentTrack?.let { list.indexOf(it) + 1 } ?: 0, track)
            // In play order the track is placed just after position; from order A,B,C at position
            // 1, it lands at index 2 and plays after B.
            order.add(position + 1, track)
        }
        publish()
    }

    /** Plays order[pos] from its start; -1 (nothing queued) stops. */
    private fun playAt(pos: Int) {
        synchronized(this) {
            // reset drops the previous source first, and prepared is cleared to match before any
            // new source is set.
            mediaPlayer.reset()
            prepared = false
            if (pos >= 0) {
                position = pos
                val track = order[pos]
                if (track is AudioTrack) mediaPlayer.setDataSource(context!!,
                    ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, track.id))
                else mediaPlayer.setDataSource(siteUrl(track))
                // If setDataSource or prepare throws, prepared stays false and the exception
                // leaves this method.
                mediaPlayer.prepare()
                prepared = true
                mediaPlayer.start()
            }
        }
        // Also runs when pos is -1, so the stopped state gets published once.
        tick()
    }

    /**
     * Site tracks get their playable address from operations.decrypt; when operations is null or
     * decrypt yields nothing, the track's own contentUrl is used.
     */
    private fun siteUrl(track: IAudioTrack): String =
        (track as? ru.quasatec.vkontakte.model.AudioTrack)
            ?.let { operations?.decrypt(listOf(it))?.firstOrNull()?.contentUrl } ?: track.contentUrl

    private fun tick() {
        // Removing pending posts first keeps a single ticker chain running, however often tick is
        // called.
        handler.removeCallbacks(ticker)
        handler.post(ticker)
    }

    private fun publish() {
        // With an empty list no list state is sent, but the player state is always sent.
        listState?.let { ServicePlayer.setterData.setListState(it) }
        ServicePlayer.setterData.setPlayerState(PlayerState(hasNext(), hasPrevious(), randomMode, repeatMode,
            if (prepared) mediaPlayer.currentPosition else 0, if (prepared) mediaPlayer.duration else 0, playingData))
    }

    /**
     * The index comes from the given list and is mapped to that track's place in order; a track
     * missing from order gives -1, which stops playback.
     */
    override suspend fun play(position: Int) = playAt(order.indexOf(list[position]))

    override suspend fun play(id: Long) = playAt(order.indexOfFirst { it.id == id })

    override suspend fun playFromZero() = playAt(position)

    override val playingData get() = PlayingData(isPlaying, currentTrack)

    override val listState get() = if (list.isEmpty()) null else ListState(list.toList(), playingData, album, playset, artist)

    override val currentTrack get() = order.getOrNull(position)

    override fun getCurrentAlbum() = album

    override fun getCurrentArtst() = artist

    override val currentPlaylist get() = playset

    override val isPlaying get() = prepared && mediaPlayer.isPlaying

    override fun start() {
        if (prepared) mediaPlayer.start()
        tick()
    }

    override fun pause() {
        if (isPlaying) mediaPlayer.pause()
        publish()
    }

    /** [barPosition] is a point on a seek bar [width] pixels wide, taken as the same share of the track. */
    override fun seekTo(barPosition: Int, width: Int) {
        // The product is computed as a Long so it cannot overflow: a bar 1000 pixels wide, touched
        // at 250, on a 240000 ms track seeks to 60000 ms.
        if (prepared && width > 0) mediaPlayer.seekTo((barPosition.toLong() * mediaPlayer.duration / width).toInt())
    }

    override fun audioSessionID() = mediaPlayer.audioSessionId

    /**
     * Clears the queue and the source but keeps the shuffle and repeat modes.
     */
    override fun refresh() {
        synchronized(this) {
            mediaPlayer.reset()
            prepared = false
            list = mutableListOf()
            order = mutableListOf()
            position = -1
            album = null
            artist = null
            playset = null
        }
        publish()
    }

    override fun hasNext() = position + 1 < order.size || (repeatMode == Repeat.REPEAT_ALL && order.isNotEmpty())

    override fun hasPrevious() = position > 0 || (repeatMode == Repeat.REPEAT_ALL && order.isNotEmpty())

    /** [isPlayed] is true when the track has played to its end: repeat one plays it again. */
    override suspend fun next(isPlayed: Boolean?) = when {
        isPlayed == true && repeatMode == Repeat.REPEAT_ONE -> playAt(position)
        position + 1 < order.size -> playAt(position + 1)
        // Only reached with repeat all: from the last of three tracks this wraps to index 0;
        // without repeat all the else branch only republishes.
        hasNext() -> playAt(0)
        else -> publish()
    }

    /**
     * With repeat all, previous from index 0 wraps to the last track; otherwise it stops at the
     * first.
     */
    override suspend fun previous() = when {
        position > 0 -> playAt(position - 1)
        hasPrevious() -> playAt(order.size - 1)
        else -> publish()
    }

    override fun random(isRandom: Boolean) {
        synchronized(this) {
            randomMode = if (isRandom) Random.RANDOM else Random.NORMAL
            val current = currentTrack
            // The current track stays current, and its new index is looked up. Turning shuffle off
            // restores the given order, so position becomes the track's index in list.
            order = playOrder(current)
            position = order.indexOf(current)
        }
        publish()
    }

    override fun random() = random(randomMode != Random.RANDOM)

    /** No repeat, then the whole list, then one track. */
    override fun repeat() {
        repeatMode = when (repeatMode) {
            Repeat.NOT_REPEAT -> Repeat.REPEAT_ALL
            Repeat.REPEAT_ALL -> Repeat.REPEAT_ONE
            Repeat.REPEAT_ONE -> Repeat.NOT_REPEAT
        }
        publish()
    }

    companion object {
        /**
         * Both getters return this same object, so the playback side and the queue side share one
         * state.
         */
        private val instance by lazy { Player() }
        val player: IPlayer get() = instance
        val playerListOper: IPlayListOper get() = instance
    }
}
