/*
 * Drives a four-tab bottom bar where each tab is an icon, a label and a clickable frame. Choosing
 * a tab greys out the previously lit tab, lights the new one and asks the PresenterOnMainFragment,
 * built in onAttach over the child fragment manager, to load that tab's page. onCreateView binds
 * the views, then switchByPoint picks the starting tab from the Broker's current point, and
 * onBackPressed runs the same mapping again. Tab one's page goes through throwFragment, which
 * checks for a logged-in user off the main thread and otherwise opens the login page.
 */
package ru.braralio.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import ru.braralio.R
import ru.braralio.app.App
import ru.braralio.mediaplayer.Player
import ru.braralio.model.presenter.PresenterOnMainFragment
import ru.braralio.provider.data.Broker
import ru.braralio.provider.data.TemporaryStorage
import ru.braralio.provider.playlist.Playlist
import ru.braralio.provider.runner.DeviceProvider
import ru.quasatec.vkontakte.api.IAlbum
import ru.quasatec.vkontakte.api.IVkontakteApi

class FragmentMain : ProtectedFragment() {


    private var temporaryStorage: TemporaryStorage? = null

    private val KEY = "FRAGMENT_MAIN"
    private val FRAGMENT_MAIN = R.layout.fragment_main
    private val MENU_ONE: Int = R.id.menu_one
    private val MENU_TWO: Int = R.id.menu_two
    private val MENU_THREE: Int = R.id.menu_three
    private val MENU_FOUR: Int = R.id.menu_four
    private val MENU_ONE_AREA: Int = R.id.frame_menu_one
    private val MENU_TWO_AREA: Int = R.id.frame_menu_two
    private val MENU_THREE_AREA: Int = R.id.frame_menu_three
    private val MENU_FOUR_AREA: Int = R.id.frame_menu_four

    /**
     * Label colours for the lit and greyed-out tab; each tab also pairs an ACTIVE and an INACTIVE
     * drawable below, swapped by selectTab and setImage.
     */
    private val COLOR_ACTIVE = R.color.textColor
    private val COLOR_INACTIVE = R.color.darkGrey
    private val MENU_ONE_TEXT: Int = R.id.menu_one_text
    private val MENU_TWO_TEXT: Int = R.id.menu_two_text
    private val MENU_THREE_TEXT: Int = R.id.menu_three_text
    private val MENU_FOUR_TEXT: Int = R.id.menu_four_text

    private val IMAGE_MENU_ONE_ACTIVE = R.drawable.ic_tabs_home_active
    private val IMAGE_MENU_ONE_INACTIVE = R.drawable.ic_tabs_home
    private val IMAGE_MENU_TWO_ACTIVE = R.drawable.ic_tabs_sets_on
    private val IMAGE_MENU_TWO_INACTIVE = R.drawable.ic_tabs_sets_off
    private val IMAGE_MENU_THREE_ACTIVE = R.drawable.ic_tabs_folder_on
    private val IMAGE_MENU_THREE_INACTIVE = R.drawable.ic_tabs_folder_off
    private val IMAGE_MENU_FOUR_ACTIVE = R.drawable.ic_tabs_settings_active
    private val IMAGE_MENU_FOUR_INACTIVE = R.drawable.ic_tabs_settings

    private var loading: ProgressBar? = null

    private var imageMenu1: ImageView? = null
    private var imageMenu2: ImageView? = null
    private var imageMenu3: ImageView? = null
    private var imageMenu4: ImageView? = null

    private var activeAreaMenuOne: LinearLayout? = null
    private var activeAreaMenuTwo: LinearLayout? = null
    private var activeAreaMenuThree: LinearLayout? = null
    private var activeAreaMenuFour: LinearLayout? = null

    private var textMenu1: TextView? = null
    private var textMenu2: TextView? = null
    private var textMenu3: TextView? = null
    private var textMenu4: TextView? = null

    /**
     * Which page is showing: 0 to 3 for tabs one to four, 5 before any tab is chosen and after
     * showAlbum, and -1 once throwFragment has opened the login page instead of tab one.
     */
    internal var activeFrameIf: Int = 0
    /**
     * Set to 1 by tab one and 2 by tab two; tabs three and four leave it unchanged, so after tab
     * one then tab three it is still 1 and onSuccessAuth will load the music page.
     */
    private var ifAuthInd: Int = 0
    /**
     * View id of the lit tab's image, or 0, which setImage treats as nothing lit; it is an id
     * rather than a tab number, so setImage matches it against each image's id.
     */
    private var activeImage = 0
    private var vkApi: IVkontakteApi? = null
    /**
     * Created in onAttach, which runs before onCreateView, so the selectTab calls made from
     * switchByPoint already have a presenter; each new attach replaces it.
     */
    internal var presenter: PresenterOnMainFragment? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
    {

        val view = inflater.inflate(FRAGMENT_MAIN, container, false)

        loading = view.findViewById(R.id.loading)
        imageMenu1 = view.findViewById(MENU_ONE)
        imageMenu2 = view.findViewById(MENU_TWO)
        imageMenu3 = view.findViewById(MENU_THREE)
        imageMenu4 = view.findViewById(MENU_FOUR)

        textMenu1 = view.findViewById(MENU_ONE_TEXT)
        textMenu2 = view.findViewById(MENU_TWO_TEXT)
        textMenu3 = view.findViewById(MENU_THREE_TEXT)
        textMenu4 = view.findViewById(MENU_FOUR_TEXT)

        activeAreaMenuOne = view.findViewById(MENU_ONE_AREA)
        activeAreaMenuTwo = view.findViewById(MENU_TWO_AREA)
        activeAreaMenuThree = view.findViewById(MENU_THREE_AREA)
        activeAreaMenuFour = view.findViewById(MENU_FOUR_AREA)


        // Tab one is lit and stored in activeImage before switchByPoint, so the selectTab call
        // there has a lit tab to grey out. For PLAYLIST_VK no tab call is made, and tab one stays
        // lit.
        imageMenu1?.setImageResource(IMAGE_MENU_ONE_ACTIVE)
        textMenu1?.setTextColor(resources.getColor(COLOR_ACTIVE))

        // Each listener is only set when its frame was found, which is what the !! inside relies
        // on.
        activeAreaMenuOne?.setOnClickListener{
            selectTab(activeAreaMenuOne!!)
        }

        activeAreaMenuTwo?.setOnClickListener{
            selectTab(activeAreaMenuTwo!!)
        }

        activeAreaMenuThree?.setOnClickListener{
            selectTab(activeAreaMenuThree!!)
        }

        activeAreaMenuFour?.setOnClickListener{
            selectTab(activeAreaMenuFour!!)
        }

        activeImage = imageMenu1!!.id
        // 5 stands until switchByPoint selects a tab; for PLAYLIST_VK it stays 5, the same value
        // showAlbum sets.
        activeFrameIf = 5

       switchByPoint()

        return view
    }

    /**
     * Maps the Broker's point to the tab owning it: the VK music points and any unlisted point go
     * to tab one, SETTINGS to tab four, the device points to tab three and SETS to tab two.
     * Selecting a tab that is already lit still greys it, relights it and reloads its page.
     * PLAYLIST_VK selects no tab and reloads the Broker's album instead, so the highlight stays
     * where it was.
     */
    private fun switchByPoint()
    {
        when (Broker.instance.getPoint())
        {
            Broker.Point.MY_MUSIC_VK ->
            {
                selectTab(activeAreaMenuOne)
            }
            Broker.Point.NEW_VK ->
            {
                selectTab(activeAreaMenuOne)
            }

            Broker.Point.RECOMMEND_VK ->
            {
                selectTab(activeAreaMenuOne)
            }
            Broker.Point.TOP_VK ->
            {
                selectTab(activeAreaMenuOne)
            }

            Broker.Point.SEARCH_VK ->
            {
                selectTab(activeAreaMenuOne)
            }

            Broker.Point.SETTINGS ->selectTab(activeAreaMenuFour)

            Broker.Point.ARTIST_DEVICE ->selectTab(activeAreaMenuThree)

            Broker.Point.SEARCH_ON_DEVICE ->selectTab(activeAreaMenuThree)

            Broker.Point.DEVICE_SUB_TRACKS ->selectTab(activeAreaMenuThree)

            Broker.Point.DEVICE_SUB_ALBUMS ->selectTab(activeAreaMenuThree)

            Broker.Point.DEVICE_SUB_ARTIST ->selectTab(activeAreaMenuThree)

            Broker.Point.PLAYLIST_DEVICE ->selectTab(activeAreaMenuThree)

            Broker.Point.SETS ->
            {
                selectTab(activeAreaMenuTwo)
            }
            Broker.Point.PLAYLIST_VK ->
            {
                // With no album set nothing is loaded and the screen does not change.
                Broker.instance.album?.let {
                    presenter?.loadPlayList(it)
                }
            }

            else ->
            {
                selectTab(activeAreaMenuOne)
            }

        }


    }

    /**
     * Runs before onCreate and onCreateView; the cast requires the application to be App, from
     * which temporaryStorage and vkApi are taken.
     */
    override fun onAttach(context: Context)
    {
        super.onAttach(context)
        temporaryStorage  = (requireActivity().application as App).temporaryStorage
        vkApi = (requireActivity().application as App).vkApi

        presenter = PresenterOnMainFragment(childFragmentManager)

    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        // Keeps this instance, with its coroutine scopes and fields, across configuration changes;
        // onAttach and onCreateView still run again, rebuilding the presenter and views and
        // re-choosing the tab from the Broker point.
        retainInstance = true
    }

    fun showLoading()
    {
        loading?.visibility = View.VISIBLE
    }

    fun hideLoading()
    {
        // INVISIBLE rather than GONE keeps the bar's space in the layout, so hiding it does not
        // shift other views.
        loading?.visibility = View.INVISIBLE
    }

    fun showAbout(){
        presenter?.showAbout()
    }

    /**
     * A branch runs only when frame is the same object as one of the four stored frames; a frame
     * matching none changes nothing. Each branch first greys out the tab in activeImage, then
     * lights its own and records its image id, so the previous tab is greyed before the new one is
     * lit. Tab one waits on the user check in throwFragment; the other tabs call the presenter
     * directly.
     */
    private fun selectTab(frame: LinearLayout?)
    {
        if (frame == activeAreaMenuOne)
        {
            setImage(activeImage)
            imageMenu1?.setImageResource(IMAGE_MENU_ONE_ACTIVE)
            activeImage= imageMenu1!!.id
            ifAuthInd = 1
            activeFrameIf = 0
            textMenu1?.setTextColor(resources.getColor(COLOR_ACTIVE))

            // The highlight changes at once, while the page load runs later on the main-thread
            // coroutine and may end on the login page instead.
            throwFragment {
                presenter?.loadingMyMusicPage()
            }

        }

        if (frame == activeAreaMenuTwo)
        {
           setImage(activeImage)
            imageMenu2?.setImageResource(IMAGE_MENU_TWO_ACTIVE)
            activeImage = imageMenu2!!.id
            textMenu2?.setTextColor(resources.getColor(COLOR_ACTIVE))
            ifAuthInd = 2
            activeFrameIf = 1
            presenter?.setsPage()
        }

        if (frame == activeAreaMenuThree)
        {
            setImage(activeImage)
            imageMenu3?.setImageResource(IMAGE_MENU_THREE_ACTIVE)
            activeImage = imageMenu3!!.id
            textMenu3?.setTextColor(resources.getColor(COLOR_ACTIVE))
            activeFrameIf = 2
            presenter?.loadingDownloadPage()

        }

        if (frame == activeAreaMenuFour)
        {
            setImage(activeImage)
            imageMenu4?.setImageResource(IMAGE_MENU_FOUR_ACTIVE)
            activeImage = imageMenu4!!.id
            activeFrameIf = 3
            textMenu4?.setTextColor(resources.getColor(COLOR_ACTIVE))
            presenter?.loadingSettingPage()
        }

    }

    /**
     * Leaves the tab highlight untouched; the playlist is shown over whatever tab is lit.
     */
    fun showAlbum(album: IAlbum)
    {
       activeFrameIf=5
        presenter?.loadPlayList(album)
    }

    /**
     * Returns to the tab owning the current Broker point and reloads its page, or reloads the VK
     * album for PLAYLIST_VK.
     */
    fun onBackPressed()
    {
        switchByPoint()
    }

    /**
     * Reloads only when, of tabs one and two, tab one was selected last; with ifAuthInd 0 or 2
     * nothing happens. The !! requires onAttach to have created the presenter.
     */
    fun onSuccessAuth()
    {
        if (ifAuthInd == 1)
        {
            presenter!!.loadingMyMusicPage()
        }
    }

    /**
     * Dispatchers.IO runs the user read off the main thread, and Dispatchers.Main brings the
     * result back to the Android main thread, where views and fragment transactions may be
     * touched.
     */
    private val ioThread: CoroutineScope = CoroutineScope(Dispatchers.IO)
    internal val mainThread: CoroutineScope = CoroutineScope(Dispatchers.Main)

    // Reads the user info in the background, then on the main thread runs fr if a user is logged in, otherwise opens the login page
    fun throwFragment(fr: () -> Unit )
    {
        // The try covers only the read and the launch of the main-thread block; if the read
        // throws, for example because requireActivity finds no activity, the exception is dropped
        // and neither fr nor the login page runs.
        ioThread.launch {
            try
            {
                val userInfo = (requireActivity().application as App).userInfo

                mainThread.launch {
                    if (userInfo != null)
                    {
                        fr()
                    } else
                    {
                        // ifAuthInd keeps its value here, so onSuccessAuth can still load tab one
                        // after the login.
                        activeFrameIf = -1
                       presenter?.loginPage()

                    }
                }
            }
            catch (e: Exception)
            {
            }
        }
    }

    /**
     * Each return to the foreground shows the mini player when a track is set; any exception is
     * printed and otherwise ignored.
     */
    override fun onResume() {
        super.onResume()
        try {
            if (Player.player.playingData.track != null) {
                showMiniPlayer()
            }
        } catch (e: Exception){ e.printStackTrace()}
    }

    /**
     * Greys out the tab whose image view id equals id; 0 skips all checks. Ids are compared one by
     * one, so with distinct view ids at most one branch matches.
     */
    private fun setImage(id: Int) {
        if (id != 0) {
            if (id == imageMenu1!!.id)
            {
                imageMenu1?.setImageResource(IMAGE_MENU_ONE_INACTIVE)
                textMenu1?.setTextColor(resources.getColor(COLOR_INACTIVE))

            }
            if (id == imageMenu2!!.id)
            {
                imageMenu2?.setImageResource(IMAGE_MENU_TWO_INACTIVE)
                textMenu2?.setTextColor(resources.getColor(COLOR_INACTIVE))
            }
            if (id == imageMenu3!!.id)
            {
                imageMenu3?.setImageResource(IMAGE_MENU_THREE_INACTIVE)
                textMenu3?.setTextColor(resources.getColor(COLOR_INACTIVE))
            }
            if (id == imageMenu4!!.id)
            {
                imageMenu4?.setImageResource(IMAGE_MENU_FOUR_INACTIVE)
                textMenu4?.setTextColor(resources.getColor(COLOR_INACTIVE))
            }
        }
    }

    fun showArtist(artist: DeviceProvider.DArtist) {
        presenter?.showArtist(artist)
    }

    /**
     * Adds nothing to the bundle beyond the superclass state.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
       }

    fun showMiniPlayer()
    {
        presenter?.showMiniPlayer()
    }

    fun showPlaylist(playlist: Playlist)
    {
        presenter?.loadPlayset(playlist)
    }






}
