/*
 * Covers tag edits made from a device album's menu and sets, the media store's playlists. Sets are
 * made and filled on the sets page, from a track's row menu and from the Device tab's edit page,
 * and are played, trimmed and deleted from a set's own page. Each test opens the device with
 * tracks from DeviceMusicTest, may seed sets straight into the media store, acts through the
 * Screen helpers, and then reads the content resolver with rows() to check what was written there.
 */
package ru.braralio.device

import android.content.ContentValues
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore.Audio
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import ru.braralio.R
import ru.braralio.Screen
import ru.braralio.device.DeviceMusicTest.Companion.APPLE
import ru.braralio.device.DeviceMusicTest.Companion.MANGO
import ru.braralio.device.DeviceMusicTest.Companion.TITLES
import ru.braralio.device.DeviceMusicTest.Companion.ZEBRA
import ru.braralio.fragments.FragmentEditPage
import ru.braralio.fragments.FragmentRedactPage
import ru.braralio.fragments.FragmentSetsPage
import ru.braralio.fragments.devicemusic.DeviceMusicPageCreator
import ru.braralio.fragments.devicemusic.SubAlbumFragment
import ru.braralio.fragments.devicemusic.SubTrackFragment
import ru.braralio.fragments.player.FragmentMiniPlayer
import ru.braralio.fragments.playlist.FragmentPlayListFromDevice
import ru.braralio.fragments.playlist.FragmentPlayset
import ru.braralio.mediaplayer.Player
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** Tag editing from a device album, and sets (media-store playlists); the edit page from the Device tab. */
@Config(qualifiers = "h1600dp")
class TagsAndSetsTest : Screen() {
    /**
     * Reads one column of uri, filtered by where and args. Playlist members come in play_order and
     * everything else by _id, so lists follow set order or insert order.
     */
    private fun rows(uri: android.net.Uri, column: String, where: String? = null, vararg args: String) =
        resolver.query(uri, arrayOf(column), where, arrayOf(*args), if (uri.pathSegments.last() == "members") "play_order" else "_id")!!
            .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }

    /**
     * Every set's name, oldest first.
     */
    private fun sets() = rows(Audio.Playlists.EXTERNAL_CONTENT_URI, Audio.Playlists.NAME)

    /**
     * Finds the set's id by name, failing unless exactly one set has it, then lists its members'
     * titles in play order.
     */
    private fun songs(set: String) = rows(Audio.Playlists.Members.getContentUri("external",
        rows(Audio.Playlists.EXTERNAL_CONTENT_URI, "_id", "name=?", set).single().toLong()), Audio.Media.TITLE)

    /** A set on the device holding [titles]. */
    private fun set(name: String, vararg titles: String) =
        deviceSet(name, *titles.map { rows(Audio.Media.EXTERNAL_CONTENT_URI, "_id", "title=?", it).single().toLong() }.toLongArray())

    @Test
    fun `an album's tags are edited from its menu and saved to the media store`() {
        // Artists and albums in insert order: Zebra Alpha/First, Apple Beta/Second, Mango
        // Alpha/First.
        val s = open(ZEBRA, APPLE, MANGO)
        /** Opens [album]'s page and edits its tags from its menu, each field's old text to its new one. */
        fun retag(album: String, vararg change: Pair<String, String>) {
            s.click(s.page<DeviceMusicPageCreator>(), "Альбомы")
            s.click(s.page<SubAlbumFragment>(), album)
            s.click(s.page<FragmentPlayListFromDevice>(), R.id.menu)
            s.click(s.dialog, "Изменить теги")
            val edit = s.page<FragmentRedactPage>()
            assertTrue(s.texts(edit).containsAll(listOf("Исполнитель", "Название альбома") + change.map { it.first }))
            val fields = edit.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_view)
            // childCount counts only the rows the RecyclerView has laid out, so a field must be on
            // screen for its edit to apply. A field whose text is an old value in change gets the
            // new value.
            for (i in 0 until fields.childCount) fields.getChildAt(i).findViewById<android.widget.EditText>(R.id.field)?.run {
                mapOf(*change)[text.toString()]?.let { setText(it) }
            }
            s.click(edit, "Сохранить изменения")
        }
        // Renaming Alpha to Gamma and First to Third changes Zebra's and Mango's rows but leaves
        // Apple's Beta/Second as it was.
        retag("First", "Alpha" to "Gamma", "First" to "Third")

        assertEquals(listOf("Gamma", "Beta", "Gamma"), rows(Audio.Media.EXTERNAL_CONTENT_URI, Audio.Media.ARTIST))
        assertEquals(listOf("Third", "Second", "Third"), rows(Audio.Media.EXTERNAL_CONTENT_URI, Audio.Media.ALBUM))
        s.click(s.page<DeviceMusicPageCreator>(), "Альбомы")
        // After the first text, the album grid reads album then artist for each album: Third by
        // Gamma, then Second by Beta.
        assertEquals(listOf("Third", "Gamma", "Second", "Beta"), s.texts(s.page<SubAlbumFragment>()).drop(1))

        retag("Third", "Gamma" to "Delta") // the page opened before the save shows the new artist when reopened
        s.click(s.page<DeviceMusicPageCreator>(), "Альбомы")
        s.click(s.page<SubAlbumFragment>(), "Third")
        s.page<FragmentPlayListFromDevice>()
        // Both of the album's rows show the artist saved by the second edit.
        assertEquals(listOf("Delta", "Delta"), listOf("Zebra", "Mango").map { (s.inRow(it, R.id.artist) as TextView).text.toString() })
    }

    @Test
    fun `the sets page lists sets with covers and creates new ones`() {
        val s = open(ZEBRA)
        // An 8 by 8 PNG written to disk to serve as album art.
        val art = File(app.filesDir, "art.png").apply { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", this) }
        // Links the file to the only album's id as its album art in the media store.
        resolver.insert(Uri.parse("content://media/external/audio/albumart"), ContentValues().apply {
            put("album_id", rows(Audio.Media.EXTERNAL_CONTENT_URI, Audio.Media.ALBUM_ID).single()); put("_data", art.path) })
        set("Art", "Zebra")
        s.tap(R.id.frame_menu_two)
        for (name in listOf("Road", "Trip")) {
            s.click(s.page<FragmentSetsPage>(), R.id.button_one)
            s.type(s.dialog, R.id.field, name)
            s.click(s.dialog, "Сохранить")
        }
        // The page's heading comes first, then one row per set; the media store holds the same
        // names in creation order.
        assertEquals(listOf("Сборники", "Art", "Road", "Trip"), s.texts(s.page<FragmentSetsPage>()))
        assertEquals(listOf("Art", "Road", "Trip"), sets())
        val cover = s.inRow("Art", R.id.album_cover) as ImageView // the album's art, not the placeholder
        // createdFromResId is -1 for a drawable not loaded from a resource, so the cover is the
        // album art file rather than the placeholder.
        assertTrue(s.until { cover.drawable is BitmapDrawable && shadowOf(cover.drawable).createdFromResId == -1 })
    }

    @Test
    fun `an empty or a taken set name makes no set`() {
        val s = open(ZEBRA)
        set("Road")
        s.tap(R.id.frame_menu_two)
        s.click(s.page<FragmentSetsPage>(), R.id.button_one)
        // Saving an empty name shows a toast and leaves the new-set dialog open.
        s.click(s.dialog, "Сохранить")
        assertEquals("Введите название сборника", ShadowToast.getTextOfLatestToast())
        assertTrue(s.texts(s.dialog).contains("Новый сборник"))
        s.type(s.dialog, R.id.field, "Road")
        // Road is taken, so saving it adds nothing and the set list stays at one.
        s.click(s.dialog, "Сохранить")
        assertEquals(listOf("Road"), sets())
        assertEquals(listOf("Сборники", "Road"), s.texts(s.page<FragmentSetsPage>()))
    }

    @Test
    fun `a track goes into a set from its row menu, or into a set made there`() {
        val s = open(ZEBRA, APPLE, MANGO)
        set("Road")
        val tracks = s.page<SubTrackFragment>()
        s.click(tracks, R.id.button2, 0)
        s.click(s.dialog, "Добавить в сборник")
        s.click(s.dialog, "Road")
        // The toast names the set the track went into.
        assertEquals("Добавлено в сборник \"Road\"", ShadowToast.getTextOfLatestToast())
        s.click(tracks, R.id.button2, 1)
        s.click(s.dialog, "Добавить в сборник")
        s.click(s.dialog, "Создать сборник")
        s.type(s.dialog, R.id.field, "Trip")
        s.click(s.dialog, "Сохранить")
        // After the new set is made, the add-to-set dialog lists it after the existing sets, and
        // it can be chosen right away.
        assertEquals(listOf("Добавить в сборник", "Создать сборник", "Road", "Trip", "Отмена"), s.texts(s.dialog))
        s.click(s.dialog, "Trip")
        assertEquals("Добавлено в сборник \"Trip\"", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Zebra"), songs("Road"))
        // Each track went into only the set chosen for it.
        assertEquals(listOf("Apple"), songs("Trip"))
    }

    @Test
    fun `the Device tab's edit page adds chosen tracks to a set and deletes chosen ones, nothing chosen gives a message`() {
        val s = open(ZEBRA, APPLE, MANGO)
        set("Road")
        fun edit(entry: String) = s.click(s.page<SubTrackFragment>(), R.id.action).also { s.click(s.dialog, entry) }
        // Clicks each title's row button, finding its index among the titles the edit page shows.
        fun choose(vararg titles: String) = s.page<FragmentEditPage>().let { page ->
            titles.forEach { s.click(page, R.id.button2, s.shown(page, *TITLES).indexOf(it)) }
        }
        edit("Выберите треки для сборника")
        s.click(s.dialog, "Road")
        choose("Zebra", "Mango")
        s.click(s.page<FragmentEditPage>(), "Добавить в сборник")
        // Tracks go into the set in the order they were chosen.
        assertEquals(listOf("Zebra", "Mango"), songs("Road"))

        fun album() = s.click(s.page<DeviceMusicPageCreator>(), "Альбомы").also { s.click(s.page<SubAlbumFragment>(), "First") }
        album()
        // Adding to a set leaves the device's album untouched.
        assertEquals(listOf("Zebra", "Mango"), s.shown(s.page<FragmentPlayListFromDevice>(), *TITLES))
        s.back()
        s.click(s.page<DeviceMusicPageCreator>(), "Треки")
        edit("Выберите треки для удаления")
        s.click(s.page<FragmentEditPage>(), "Удалить выбранные")
        // Deleting with nothing chosen gives only a toast.
        assertEquals("Выберите хотя бы один трек", ShadowToast.getTextOfLatestToast())
        choose("Apple", "Mango")
        s.click(s.page<FragmentEditPage>(), "Удалить выбранные")
        // After the confirmation, Apple and Mango are gone from both the tracks page and the media
        // store, and album First keeps only Zebra.
        s.click(s.dialog, "Удалить")
        assertEquals(listOf("Zebra"), s.shown(s.page<SubTrackFragment>(), *TITLES))
        assertEquals(listOf("Zebra"), rows(Audio.Media.EXTERNAL_CONTENT_URI, Audio.Media.TITLE))
        album() // opened again, it lists only what the device still holds
        assertEquals(listOf("Zebra"), s.shown(s.page<FragmentPlayListFromDevice>(), *TITLES))
    }

    @Test
    fun `a set opens and plays, loses a track and is deleted`() {
        val s = open(ZEBRA, APPLE, MANGO)
        set("Road", "Zebra", "Mango")
        set("Trip", "Apple")
        s.tap(R.id.frame_menu_two)
        // Row 0 is Road; its play button starts Road's first track.
        s.click(s.page<FragmentSetsPage>(), R.id.album_play, 0)
        assertEquals("Zebra", Player.player.currentTrack?.title)
        assertTrue(Player.player.isPlaying)
        s.click(s.page<FragmentSetsPage>(), "Road")
        val page = s.page<FragmentPlayset>()
        assertEquals(listOf("Zebra", "Mango"), s.shown(page, *TITLES))
        s.click(page, "Mango")
        assertEquals("Mango", Player.player.currentTrack?.title)
        // A tapped track plays with the whole set as the list, not only that track.
        assertEquals(listOf("Zebra", "Mango"), Player.player.listState!!.list.map { it.title })
        assertTrue(s.texts(s.page<FragmentMiniPlayer>()).contains("Mango"))

        // Row 0 of the set page is Zebra. This delete removes it from the set only; the set then
        // holds Mango alone.
        s.click(page, R.id.button2, 0)
        s.click(s.dialog, "Удалить")
        assertEquals(listOf("Mango"), s.shown(page, *TITLES))
        assertEquals(listOf("Mango"), songs("Road"))

        // The set page's delete control asks before deleting the whole set; after it, only Trip
        // remains and the set page is no longer added.
        s.click(page, R.id.download_area)
        assertTrue(s.texts(s.dialog).contains("Удалить «Road»?"))
        s.click(s.dialog, "Удалить")
        assertEquals(listOf("Trip"), sets())
        assertEquals(listOf("Сборники", "Trip"), s.texts(s.page<FragmentSetsPage>()))
        assertFalse(s.pages().any { it is FragmentPlayset && it.isAdded })
    }
}
