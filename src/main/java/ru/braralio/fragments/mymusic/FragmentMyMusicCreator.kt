package ru.braralio.fragments.mymusic

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import de.hdodenhof.circleimageview.CircleImageView

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import ru.braralio.R
import ru.braralio.adapter.AdapterOnMyMusicPage
import ru.braralio.app.App
import ru.braralio.fragments.FragmentMain
import ru.braralio.fragments.ProtectedFragment
import ru.braralio.fragments.page.FragmentSearchPage
import ru.braralio.model.presenter.PresenterOnMainFragment
import ru.braralio.provider.data.Broker
import ru.quasatec.vkontakte.api.IAudioTrack
import ru.quasatec.vkontakte.api.IVkontakteApi

/**
 * The My music tab: a header with the user's avatar and name, log out and search buttons, and the
 * pages My music / Top / Recommended / New. Pages tell it about a track added to My music
 * (observe), and the My music page redraws on that (observer).
 */
class FragmentMyMusicCreator : ProtectedFragment(), IChangerMyMusicPage<IAudioTrack> {

    val coroutineMain = CoroutineScope(Dispatchers.Main)
    val coroutineIO = CoroutineScope(Dispatchers.IO)

    var vkApi: IVkontakteApi? = null
        private set

    private var presenter: PresenterOnMainFragment? = null
    private val addedTrack = MutableLiveData<IAudioTrack>()

    /** The tab points in page order, as MyMusicTabListener records them. */
    private val TAB_POINTS = listOf(Broker.Point.MY_MUSIC_VK, Broker.Point.TOP_VK, Broker.Point.RECOMMEND_VK, Broker.Point.NEW_VK)

    fun setParentPresenter(presenter: PresenterOnMainFragment) {
        this.presenter = presenter
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        vkApi = (requireActivity().application as App).vkApi
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_my_music_creator, container, false)

        val circleImage = view.findViewById<CircleImageView>(R.id.circle_image)
        val name = view.findViewById<TextView>(R.id.name)
        // The user is fetched from the site, so off the main thread; loadAvatar posts back itself.
        coroutineIO.launch {
            loadAvatar(circleImage, Ref.ObjectRef<() -> Unit>().apply { element = NoOpAction }, this@FragmentMyMusicCreator, view)
            val user = try { vkApi?.authorizedUser } catch (e: Exception) { null }
            coroutineMain.launch {
                name.text = if (user == null) "" else listOfNotNull(user.firstName, user.lastName).joinToString(" ")
            }
        }

        val buttonLogout = view.findViewById<ImageButton>(R.id.button_logout)
        buttonLogout.setOnClickListener(LogoutClickListener(buttonLogout, this))
        view.findViewById<ImageButton>(R.id.button_search).setOnClickListener { showSearch() }

        val viewPager = view.findViewById<ViewPager>(R.id.view_pager)
        viewPager.adapter = AdapterOnMyMusicPage(childFragmentManager, requireContext(), presenter)
        val tabLayout = view.findViewById<TabLayout>(R.id.tab_layout)
        tabLayout.setupWithViewPager(viewPager)
        // The page of the recorded point is shown again; otherwise the current page's point is
        // recorded, so that stepping back from the search page returns to this tab.
        val point = Broker.instance.getPoint()
        if (point in TAB_POINTS) viewPager.currentItem = TAB_POINTS.indexOf(point)
        else if (point != Broker.Point.SEARCH_VK) Broker.instance.putPoint(TAB_POINTS[viewPager.currentItem])
        tabLayout.addOnTabSelectedListener(MyMusicTabListener())
        return view
    }

    override fun onStart() {
        super.onStart()
        onBackPressed()
    }

    /**
     * Asked to show My music while already shown: the screen follows the recorded point, so an
     * open search is brought back.
     */
    fun onBackPressed() {
        if (Broker.instance.getPoint() == Broker.Point.SEARCH_VK) showSearch()
    }

    /** The search page takes this tab's place; Back (point SEARCH_VK) brings the tab back. */
    private fun showSearch() {
        Broker.instance.putPoint(Broker.Point.SEARCH_VK)
        (presenter ?: (parentFragment as? FragmentMain)?.presenter)?.execute(FragmentSearchPage())
    }

    override fun observe(modelFactory: () -> IAudioTrack) {
        addedTrack.postValue(modelFactory())
    }

    override fun observer(owner: LifecycleOwner, observer: Observer<IAudioTrack>) {
        addedTrack.observe(owner, observer)
    }
}
