/*
 * Checks downloads from the site stubs and the edit page's bulk actions. Whether a track is
 * downloaded by a row button, the row menu, the full player or a playlist head, it must end with a
 * database row, a file and a media-store row. stored() reads the track table, mediaStore() maps
 * media-store ids to file paths, and assertOnDevice ties the three together. Row icons read
 * through state() show each track's download state.
 */
package ru.braralio.jobs

import android.provider.MediaStore.Audio
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.braralio.R
import ru.braralio.SiteScreens
import ru.braralio.fragments.FragmentEditPage
import ru.braralio.fragments.mymusic.FragmentMyMusicSubPage
import ru.braralio.fragments.mymusic.TopMusicFragment
import ru.braralio.fragments.playlist.FragmentPlayListVk
import ru.braralio.mediaplayer.Player
import ru.braralio.provider.bd.AlbumEntyty
import java.io.File

/** Downloading a track and a whole site playlist, and the edit page's bulk actions. */
class SiteDownloadTest : SiteScreens() {
    private fun stored() = app.database.audioTrackDao().getAll()

    /** The media store's rows: id -> file. */
    private fun mediaStore() = app.contentResolver.query(Audio.Media.EXTERNAL_CONTENT_URI, arrayOf(Audio.Media._ID, Audio.Media.DATA), null, null, null)!!
        .use { c -> generateSequence { if (c.moveToNext()) c.getLong(0) to c.getString(1) else null }.toMap() }

    /** Each stored track has its file (the site's WAV data) and its media-store row. */
    private fun assertOnDevice(ids: Set<Long>) {
        // The stored ids must equal the expected set exactly, so an extra or a missing download
        // fails.
        assertEquals(ids, stored().map { it.id }.toSet())
        // A length above 44 bytes means the file holds audio data beyond a WAV header, and the
        // media-store row must point to the same path.
        stored().forEach { assertTrue(File(it.src).length() > 44); assertEquals(it.src, mediaStore()[it.id]) }
    }

    @Test
    fun `tracks download by the row button, the row menu and the player, each then showing done`() {
        start()
        val my = page<FragmentMyMusicSubPage>()
        // The first row downloads straight from button1_area; the second opens its menu through
        // button2, where the download entry is clicked.
        tap(row(my, "Northern Lights").findViewById(R.id.button1_area))
        tap(row(my, "Low Tide").findViewById(R.id.button2))
        click("Скачать")
        until { stored().size == 2 && listOf("Northern Lights", "Low Tide").all { state(row(my, it)) == "ic_check_circle" } }
        assertOnDevice(setOf(101L, 201L))
        // Only the two downloaded rows show done; the other two keep the download icon.
        assertEquals(listOf("ic_check_circle", "ic_download", "ic_check_circle", "ic_download"), tracks(my).map { state(row(my, it)) })

        // Tapping the row plays it, the mini player opens the full player, and the full player's
        // download area fetches the playing track.
        tap(row(my, "Polar Night"))
        tap(find(activity.findViewById(R.id.mini_player_container), "Polar Night"))
        tap(activity.findViewById(R.id.download_area))
        until { stored().size == 3 }
        assertOnDevice(setOf(101L, 201L, 301L))
        until { state(activity.findViewById<ImageView>(R.id.download_image)) == "ic_check_circle" }
        assertEquals("ic_check_circle", state(activity.findViewById<ImageView>(R.id.download_image)))
        Player.player.pause()
    }

    @Test
    fun `a track the site won't serve shows the error icon and leaves nothing stored`() {
        start()
        click("Топ")
        val top = page<TopMusicFragment>()
        until { tracks(top).isNotEmpty() }
        // The site refuses this track, so the row must switch to the error icon.
        tap(row(top, "Withdrawn").findViewById(R.id.button1_area))
        until { state(row(top, "Withdrawn")) == "ic_error" }
        assertEquals("ic_error", state(row(top, "Withdrawn")))
        assertOnDevice(emptySet())
        // The failed download must leave no media-store row either.
        assertEquals(emptyMap<Long, String>(), mediaStore())
    }

    @Test
    fun `a whole site playlist downloads from its head, which then shows done with its rows`() {
        start()
        click("Evening")
        val page = page<FragmentPlayListVk>()
        until { tracks(page).isNotEmpty() }
        val head = page.findViewById<ImageView>(R.id.download)
        app.database.albumDao().insert(AlbumEntyty(12, "Evening", "Anna Petrova", "", "")) // as left by an earlier try
        tap(head)
        until { state(head) == "ic_check_circle" && tracks(page).all { state(row(page, it)) == "ic_check_circle" } }
        // The head and all three track rows show done.
        assertEquals(listOf("ic_check_circle", "ic_check_circle", "ic_check_circle", "ic_check_circle"), (listOf(state(head)) + tracks(page).map { state(row(page, it)) }))
        assertOnDevice(setOf(102L, 301L, 201L))
        app.database.audioTrackDao().insert(stored().first()) // a stored track is skipped, as the DAO declares
        // Every stored track carries the playlist's album id 12, and the album row inserted
        // earlier keeps its title.
        assertEquals(setOf(12L), stored().map { it.albumId }.toSet())
        assertEquals("Evening", app.database.albumDao().getById(12)!!.title)
    }

    @Test
    fun `the edit page adds chosen Top tracks to My music, removes, queues and downloads chosen ones`() {
        start()
        click("Топ")
        val top = page<TopMusicFragment>()
        until { tracks(top).isNotEmpty() }
        listMenu(top, "Популярные треки", "Выберите треки для Моей музыки")
        // Each bulk action marks the chosen rows through button2, applies the action, then waits
        // for My music to list tracks again.
        fun choose(vararg titles: String, action: String) {
            val edit = page<FragmentEditPage>()
            titles.forEach { tap(row(edit, it).findViewById(R.id.button2)) }
            click(action)
            until { tracks(page<FragmentMyMusicSubPage>()).isNotEmpty() }
        }
        choose("High Noon", "Paper Sky", action = "Добавить в Мою музыку")
        var my = page<FragmentMyMusicSubPage>()
        assertEquals(setOf("High Noon", "Paper Sky", "Northern Lights", "Rain's Song", "Low Tide", "Polar Night"), tracks(my).toSet())

        listMenu(my, "Аудиозаписи", "Выберите треки для удаления из Моей музыки")
        choose("Rain's Song", "Low Tide", action = "Удалить из Моей музыки")
        my = page<FragmentMyMusicSubPage>()
        assertEquals(setOf("High Noon", "Paper Sky", "Northern Lights", "Polar Night"), tracks(my).toSet())
        // The removal must also reach the site's own list.
        assertEquals(tracks(my).toSet(), app.vkApi.audioTracks().get().map { it.title }.toSet())

        listMenu(my, "Аудиозаписи", "Выберите треки для очереди")
        choose("Northern Lights", "Polar Night", action = "Добавить в очередь")
        // The queue holds exactly the two chosen tracks.
        assertEquals(setOf("Northern Lights", "Polar Night"), Player.player.listState!!.list.map { it.title }.toSet())

        listMenu(page<FragmentMyMusicSubPage>(), "Аудиозаписи", "Выберите треки для скачивания")
        choose("Northern Lights", "Polar Night", action = "Скачать")
        // Only the two chosen tracks are downloaded.
        until { stored().size == 2 }
        assertOnDevice(setOf(101L, 301L))
    }

}
