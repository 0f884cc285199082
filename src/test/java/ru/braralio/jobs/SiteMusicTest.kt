/*
 * Checks the site-backed pages against the Host stubs: My music with its playlists strip, the Top,
 * Recommended and New sections, a site playlist page, adding and removing from a row menu, and
 * search. Each test starts the app, waits with until for the lists to fill, and compares the
 * visible titles from tracks() or Host.texts. They are compared with what the site API reports
 * through app.vkApi, so the screen and the site must agree. Host.site.setReachable switches the
 * site off and on to show the error view and test its retry.
 */
package ru.braralio.jobs

import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import ru.braralio.R
import ru.braralio.SiteScreens
import ru.braralio.fragments.mymusic.FragmentMyMusicSubPage
import ru.braralio.fragments.mymusic.NewMusicFragment
import ru.braralio.fragments.mymusic.RecommendMusicFragment
import ru.braralio.fragments.mymusic.TopMusicFragment
import ru.braralio.fragments.page.FragmentSearchPage
import ru.braralio.fragments.playlist.FragmentPlayListVk
import stubs.host.Host

/** My music, Top / Recommended / New, a site playlist, add and remove, search. */
class SiteMusicTest : SiteScreens() {
    /**
     * These are the own tracks in the order My music lists them at start.
     */
    private val own = listOf("Northern Lights", "Rain's Song", "Low Tide", "Polar Night")

    private fun siteTracks() = app.vkApi.audioTracks().get().map { it.title }

    @Test
    fun `My music shows the playlists strip and the own tracks, and pull to refresh reloads them`() {
        start()
        val my = page<FragmentMyMusicSubPage>()
        // The strip comes first: its header, then two playlists each shown with title and author,
        // then the tracks header.
        assertEquals(listOf("Плейлисты", "Morning", "Anna Petrova", "Evening", "Anna Petrova", "Аудиозаписи"), Host.texts(my).take(6))
        assertEquals(own, tracks(my))

        // The site changes elsewhere; a pull reloads the list (after the page's one-second delay).
        app.vkApi.audioTracks().run { add(getPopular().first { it.title == "Paper Sky" }) }
        pull(my)
        until { "Paper Sky" in tracks(my) }
        // The track added on the site shows at the top, ahead of the four own tracks.
        assertEquals(listOf("Paper Sky") + own, tracks(my))
    }

    @Test
    fun `with the site unreachable My music shows the error view, and retry loads the list`() {
        Host.site.setReachable(false)
        // Here start waits for the retry text, because the site is unreachable.
        start(ready = "Повторить")
        val my = page<FragmentMyMusicSubPage>()
        assertEquals(listOf("Не удалось загрузить данные", "Повторить"), Host.texts(my))
        Host.site.setReachable(true)
        tap(find(my, "Повторить"))
        until { tracks(my).isNotEmpty() }
        assertEquals(own, tracks(my))
    }

    @Test
    fun `Top, Recommended and New list the site's sections`() {
        start()
        // Each triple gives the tab, the page class to look up and the exact expected order; the
        // tab name labels a failing assertion.
        for ((tab, type, list) in listOf(
            Triple("Топ", TopMusicFragment::class.java, listOf("Northern Lights", "Low Tide", "High Noon", "Polar Night", "Rain's Song", "Paper Sky", "Withdrawn")),
            Triple("Рекомендации", RecommendMusicFragment::class.java, listOf("High Noon", "Paper Sky", "Withdrawn")),
            Triple("Новое", NewMusicFragment::class.java, listOf("Withdrawn", "Polar Night", "Paper Sky", "High Noon", "Low Tide", "Rain's Song", "Northern Lights")))) {
            click(tab)
            val page = pageOf(type)
            until { tracks(page).isNotEmpty() }
            assertEquals(tab, list, tracks(page))
        }
    }

    @Test
    fun `with the site unreachable at start Top shows the error view, and retry loads it`() {
        Host.site.setReachable(false)
        start(ready = "Повторить")
        click("Топ")
        val top = pageOf(TopMusicFragment::class.java)
        Host.site.setReachable(true)
        tap(find(top, "Повторить"))
        until { tracks(top).isNotEmpty() }
        assertEquals(listOf("Northern Lights", "Low Tide", "High Noon", "Polar Night", "Rain's Song", "Paper Sky", "Withdrawn"), tracks(top))
    }

    @Test
    fun `a site playlist opens with its head and tracks`() {
        start()
        click("Evening")
        val page = page<FragmentPlayListVk>()
        until { tracks(page).isNotEmpty() }
        // After the head's title and author, each track shows as a title followed by its artist.
        assertEquals(listOf("Evening", "Anna Petrova", "Rain's Song", "Tom & Mary", "Polar Night", "Aurora Bay", "Low Tide", "Glass Harbor"), Host.texts(page))
    }

    @Test
    fun `tracks added from Top reach My music and the site, removed ones leave both, with one message each`() {
        start()
        click("Топ")
        val top = page<TopMusicFragment>()
        until { tracks(top).isNotEmpty() }
        for (title in listOf("High Noon", "Paper Sky")) {
            tap(row(top, title).findViewById(R.id.button2))
            click("Добавить в Мою музыку")
            until { title in siteTracks() && title in tracks(page<FragmentMyMusicSubPage>()) }
        }
        // Host.settle lets every toast show before counting: one per add, with the
        // added-to-My-music text.
        Host.settle()
        assertEquals(2, ShadowToast.shownToastCount())
        assertTrue(ShadowToast.showedToast("Добавлено в Моя Музыка"))

        click("Моя музыка")
        val my = page<FragmentMyMusicSubPage>()
        for (title in listOf("Rain's Song", "Low Tide")) {
            tap(row(my, title).findViewById(R.id.button2))
            click("Удалить из Моей музыки")
            until { title !in tracks(my) && title !in siteTracks() }
        }
        Host.settle()
        // Four toasts in all, two adds and two removes, and the last one is the removal message.
        assertEquals(4, ShadowToast.shownToastCount())
        assertEquals("Удалено", ShadowToast.getTextOfLatestToast())
        assertEquals(setOf("Paper Sky", "High Noon", "Northern Lights", "Polar Night"), tracks(my).toSet())
        // The screen and the site must hold the same set of tracks.
        assertEquals(tracks(my).toSet(), siteTracks().toSet())
    }

    @Test
    fun `search from My music finds my tracks and all tracks, clear empties it, back returns`() {
        start()
        tap(activity.findViewById(R.id.button_search))
        val search = page<FragmentSearchPage>()
        val field = search.findViewById<EditText>(R.id.search_edit)
        field.setText("aurora")
        until { "Все треки" in Host.texts(search) }
        // The results hold the query, then the own-tracks section, then the all-tracks section,
        // each listing title and artist pairs.
        assertEquals(listOf("aurora", "Мои треки", "Northern Lights", "Aurora Bay", "Polar Night", "Aurora Bay",
            "Все треки", "Northern Lights", "Aurora Bay", "Polar Night", "Aurora Bay"), Host.texts(search))
        background()
        // After background() the field must still hold the typed query.
        assertEquals("aurora", field.text.toString())

        // This button empties both the field and the result list.
        tap(search.findViewById(R.id.search))
        assertEquals("", field.text.toString())
        assertEquals(emptyList<String>(), tracks(search))

        // Back returns to My music, whose own list is unchanged.
        activity.onBackPressed()
        until { tracks(page<FragmentMyMusicSubPage>()).isNotEmpty() }
        assertEquals(own, tracks(page<FragmentMyMusicSubPage>()))
    }
}
