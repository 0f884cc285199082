/*
 * Exercises the Device tab's track, album and artist pages. It covers listing and refreshing, an
 * empty device and denied storage, sort and search, playing and queueing, and deleting tracks from
 * the media store. Each test fills the device with the title/artist/album triples below through
 * open, then acts on the pages through the Screen helpers. Results are checked both on screen and
 * in the content resolver and the app's Music folder, so a delete must remove the media row and
 * the file together. TITLES is used to pick track titles out of a page's texts in their shown
 * order.
 */
package ru.braralio.device

import android.content.ContentValues
import android.content.pm.PackageManager
import android.provider.MediaStore.Audio
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.braralio.R
import ru.braralio.Screen
import ru.braralio.fragments.FragmentSetsPage
import ru.braralio.fragments.devicemusic.ArtistFragment
import ru.braralio.fragments.devicemusic.DeviceMusicPageCreator
import ru.braralio.fragments.devicemusic.SubAlbumFragment
import ru.braralio.fragments.devicemusic.SubArtistFragment
import ru.braralio.fragments.devicemusic.SubTrackFragment
import ru.braralio.fragments.playlist.FragmentPlayListFromDevice
import ru.braralio.mediaplayer.Player
import ru.braralio.provider.bd.AudioTrackEntity
import stubs.host.Host
import java.io.File

/** Device tracks, albums and artists, sort, search and delete, from the Device tab. */
@Config(qualifiers = "h1600dp")
class DeviceMusicTest : Screen() {
    /**
     * Each triple is title, artist, album. Zebra, Mango and Kiwi share artist Alpha; Zebra and
     * Mango share album First.
     */
    companion object {
        val ZEBRA = Triple("Zebra", "Alpha", "First")
        val APPLE = Triple("Apple", "Beta", "Second")
        val MANGO = Triple("Mango", "Alpha", "First")
        val KIWI = Triple("Kiwi", "Alpha", "Other")
        /**
         * Late is added by one test after opening; listing it here lets every filter find it.
         */
        val TITLES = arrayOf("Zebra", "Apple", "Mango", "Kiwi", "Late")
    }

    /**
     * The process-wide player that the pages' play and queue actions drive.
     */
    private val player = Player.player

    /** Deletes the [n]th track of [page] through its row menu, confirming. */
    private fun Screen.delete(page: android.view.View, n: Int) {
        // The row's menu button opens a dialog. The first Удалить chooses delete from the menu,
        // and the second confirms in the dialog whose question is checked between them.
        click(page, R.id.button2, n)
        click(dialog, "Удалить")
        assertTrue(texts(dialog).contains("Удалить трек с устройства?"))
        click(dialog, "Удалить")
    }

    /**
     * Titles of every media-store audio row, in the order the resolver returns them.
     */
    private fun deviceTitles() = resolver.query(Audio.Media.EXTERNAL_CONTENT_URI, arrayOf(Audio.Media.TITLE), null, null, null)!!
        .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }

    /**
     * Counts the entries in the app's external Music folder. The !! fails if the folder does not
     * exist.
     */
    private fun musicFiles() = File(app.getExternalFilesDir(null), "Music").list()!!.size

    @Test
    fun `device tracks are listed and shuffle-played, a pull reads a new one`() {
        val s = open(ZEBRA, APPLE, MANGO)
        val tracks = s.page<SubTrackFragment>()
        assertEquals(listOf("Zebra", "Apple", "Mango"), s.shown(tracks, *TITLES))
        s.click(tracks, R.id.shuffle)
        assertTrue(player.isPlaying)
        // Compared as a set because shuffle makes the queue's order vary.
        assertEquals(setOf("Zebra", "Apple", "Mango"), queue()!!.toSet())

        Host.addDeviceTrack("Late", "Gamma", "Third")
        // A pull re-reads the media store, so a track added after opening shows up, listed last
        // here.
        s.pull(tracks)
        assertEquals(listOf("Zebra", "Apple", "Mango", "Late"), s.shown(tracks, *TITLES))
    }

    @Test
    fun `an empty device shows that there is no music`() {
        // With no tracks at all, both the tracks page and the albums page show the empty-device
        // text.
        val s = open()
        assertTrue(s.texts(s.page<SubTrackFragment>()).contains("На устройстве нет музыки"))
        assertTrue(s.texts(s.page<SubAlbumFragment>()).contains("На устройстве нет музыки"))
    }

    @Test
    fun `denied storage reads no music and says so`() {
        val s = open(ZEBRA, APPLE, granted = false)
        val asked = shadowOf(s.activity).lastRequestedPermission.requestedPermissions
        // Request code 1, with every permission in the request denied; settle lets the pages react
        // before they are read.
        s.activity.onRequestPermissionsResult(1, asked, IntArray(asked.size) { PackageManager.PERMISSION_DENIED })
        Host.settle()
        val tracks = s.page<SubTrackFragment>()
        assertTrue(s.texts(tracks).contains("Нет доступа к музыке"))
        assertTrue(s.shown(tracks, *TITLES).isEmpty())
    }

    @Test
    fun `the chosen sort orders the device lists for the session`() {
        // By artist, Alpha's Zebra and Mango come before Beta's Apple, and Zebra stays ahead of
        // Mango. By title the order becomes Apple, Mango, Zebra.
        val s = open(ZEBRA, APPLE, MANGO)
        fun sort(by: String) {
            s.click(s.page<SubTrackFragment>(), R.id.action)
            s.click(s.dialog, "Сортировка")
            s.click(s.dialog, by)
            s.click(s.dialog, "Сохранить")
        }
        sort("По исполнителю")
        assertEquals(listOf("Zebra", "Mango", "Apple"), s.shown(s.page<SubTrackFragment>(), *TITLES))
        sort("По названию")
        assertEquals(listOf("Apple", "Mango", "Zebra"), s.shown(s.page<SubTrackFragment>(), *TITLES))

        // Leaving for the sets tab and coming back keeps the title sort. Album First then lists
        // Mango before Zebra, where unsorted it lists Zebra first.
        s.tap(R.id.frame_menu_two)
        s.page<FragmentSetsPage>()
        s.tap(R.id.frame_menu_three)
        assertEquals(listOf("Apple", "Mango", "Zebra"), s.shown(s.page<SubTrackFragment>(), *TITLES))
        s.click(s.page<DeviceMusicPageCreator>(), "Альбомы")
        s.click(s.page<SubAlbumFragment>(), "First")
        assertEquals(listOf("Mango", "Zebra"), s.shown(s.page<FragmentPlayListFromDevice>(), *TITLES))
    }

    @Test
    fun `the albums grid opens an album page with its tracks`() {
        val s = open(ZEBRA, APPLE, MANGO)
        s.click(s.page<DeviceMusicPageCreator>(), "Альбомы")
        assertEquals(listOf("First", "Second"), s.shown(s.page<SubAlbumFragment>(), "First", "Second"))
        s.click(s.page<SubAlbumFragment>(), "First")
        val album = s.page<FragmentPlayListFromDevice>()
        // The album page shows its title, then its tracks in device order.
        assertEquals(listOf("First", "Zebra", "Mango"), s.shown(album, "First", *TITLES))
        s.back()
        assertTrue(s.texts(s.page<SubAlbumFragment>()).contains("Second"))
    }

    @Test
    fun `an artist page shows albums and tracks, an artist plays, a track plays next or is deleted`() {
        val s = open(ZEBRA, APPLE, MANGO, KIWI)
        s.click(s.page<DeviceMusicPageCreator>(), "Исполнители")
        val artists = s.page<SubArtistFragment>()
        // Only the artist names are texts on this page: Alpha with three tracks, Beta with one.
        assertEquals(listOf("Alpha", "Beta"), s.texts(artists))
        // Row 0 is Alpha; its play button queues Alpha's tracks in list order and starts playback.
        s.click(artists, R.id.artist_play, 0)
        assertEquals(listOf("Zebra", "Mango", "Kiwi"), queue())
        assertTrue(player.isPlaying)
        s.click(artists, "Alpha")
        val texts = s.texts(s.page<ArtistFragment>())
        // The artist page lists Alpha's albums First and Other and its three tracks, but not
        // Beta's album Second.
        assertTrue(texts.toString(), texts.containsAll(listOf("Альбомы исполнителя", "First", "Other", "Треки исполнителя")))
        assertEquals(listOf("Zebra", "Mango", "Kiwi"), texts.filter { it in TITLES })
        assertFalse(texts.contains("Second"))

        // The track rows' menu: play next, and delete from the device.
        s.click(s.page<ArtistFragment>(), "First")
        assertEquals(listOf("Zebra", "Mango"), s.shown(s.page<FragmentPlayListFromDevice>(), *TITLES))
        s.back() // to the Device tab
        s.click(s.page<DeviceMusicPageCreator>(), "Исполнители")
        s.click(s.page<SubArtistFragment>(), "Alpha")
        // Row 2 is Kiwi. Play next puts it right after the first entry: Zebra, Mango, Kiwi becomes
        // Zebra, Kiwi, Mango, Kiwi, with the old Kiwi kept.
        s.click(s.page<ArtistFragment>(), R.id.button2, 2)
        s.click(s.dialog, "Добавить в очередь")
        assertEquals(listOf("Zebra", "Kiwi", "Mango", "Kiwi"), queue())
        val files = musicFiles()
        // Deleting Zebra from the artist page takes it off that page and out of the media store,
        // removes one file, and leaves album First with Mango only.
        s.delete(s.page<ArtistFragment>(), 0)
        assertEquals(listOf("Mango", "Kiwi"), s.shown(s.page<ArtistFragment>(), *TITLES))
        assertEquals(listOf("Apple", "Mango", "Kiwi"), deviceTitles())
        assertEquals(files - 1, musicFiles())
        s.click(s.page<ArtistFragment>(), "First")
        assertEquals(listOf("Mango"), s.shown(s.page<FragmentPlayListFromDevice>(), *TITLES))
    }

    @Test
    fun `a search filters tracks, albums and artists`() {
        val s = open(ZEBRA, APPLE, MANGO)
        // Beta matches an artist, so the tracks page keeps Apple and the albums page keeps Second.
        s.search("Beta")
        assertEquals(listOf("Apple"), s.shown(s.page<SubTrackFragment>(), *TITLES))
        assertEquals(listOf("Second"), s.shown(s.page<SubAlbumFragment>(), "First", "Second"))
        // Lower-case sec still finds Second, so the match ignores case and may be part of a name.
        s.search("sec")
        assertEquals(listOf("Second"), s.shown(s.page<SubAlbumFragment>(), "First", "Second"))
        // Written straight to the resolver, so the pages only see it after the search is cleared
        // and the list is pulled.
        resolver.insert(Audio.Media.EXTERNAL_CONTENT_URI, ContentValues().apply { // a track without an album
            put(Audio.Media.TITLE, "Solo"); put(Audio.Media.ARTIST, "Gamma"); put(Audio.Media.DATA, "/music/solo.wav"); put(Audio.Media.IS_MUSIC, 1)
        })
        s.search("")
        s.pull(s.page<SubTrackFragment>())
        s.search("Beta")
        s.click(s.page<DeviceMusicPageCreator>(), "Исполнители")
        // With Beta searched, the artists page keeps only Beta. alp finds Alpha, zzz gives the
        // nothing-found text, and an empty search lists all three artists, Gamma included.
        assertEquals(listOf("Beta"), s.texts(s.page<SubArtistFragment>()))
        s.search("alp")
        assertEquals(listOf("Alpha"), s.texts(s.page<SubArtistFragment>()))
        s.search("zzz")
        assertEquals(listOf("Ничего не найдено"), s.texts(s.page<SubArtistFragment>()))
        s.search("")
        assertEquals(listOf("Alpha", "Beta", "Gamma"), s.texts(s.page<SubArtistFragment>()))
    }

    @Test
    fun `a track is deleted from the device after confirming, from the list and from an album`() {
        val s = open(ZEBRA, APPLE, MANGO)
        val files = musicFiles()
        // An app-database track also titled Zebra, with its own file. Deleting the device's Zebra
        // must leave both this row and this file.
        val saved = File(app.getExternalFilesDir(null), "saved.wav").apply { writeBytes(byteArrayOf(1)) } // another track named Zebra
        app.database.audioTrackDao().insert(AudioTrackEntity(999, "Zebra", "Other", saved.path, "VK", saved.path, 0, "", 0))
        s.click(s.page<DeviceMusicPageCreator>(), "Альбомы")
        s.click(s.page<SubAlbumFragment>(), "First")
        assertEquals(listOf("Zebra", "Mango"), s.shown(s.page<FragmentPlayListFromDevice>(), *TITLES))
        s.back()
        s.click(s.page<DeviceMusicPageCreator>(), "Треки")
        // Row 0 of the tracks page is the device's Zebra.
        s.delete(s.page<SubTrackFragment>(), 0)
        assertEquals(listOf("Apple", "Mango"), s.shown(s.page<SubTrackFragment>(), *TITLES))
        assertEquals(listOf("Apple", "Mango"), deviceTitles())
        assertTrue(saved.exists() && app.database.audioTrackDao().getAll().any { it.id == 999L })
        s.click(s.page<DeviceMusicPageCreator>(), "Альбомы")
        // Reopened, album First lists only Mango, and deleting it there leaves the album page
        // empty.
        s.click(s.page<SubAlbumFragment>(), "First") // opened again, it lists the album as the device now holds it
        assertEquals(listOf("Mango"), s.shown(s.page<FragmentPlayListFromDevice>(), *TITLES))
        s.delete(s.page<FragmentPlayListFromDevice>(), 0)
        assertEquals(listOf<String>(), s.shown(s.page<FragmentPlayListFromDevice>(), *TITLES))

        assertEquals(listOf("Apple"), deviceTitles())
        // Two deletes, two fewer files in the Music folder, and only Apple left in the media
        // store.
        assertEquals(files - 2, musicFiles())
    }
}
