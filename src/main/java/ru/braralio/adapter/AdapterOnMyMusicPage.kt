/*
 * Supplies the four pages of the "my music" pager and their tab titles. Only the first page
 * receives the presenter given to the adapter; the other pages are created without arguments. Each
 * title is read from the string resource that the page's fragment class exposes as TITLE.
 */
package ru.braralio.adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import ru.braralio.fragments.mymusic.FragmentMyMusicSubPage
import ru.braralio.fragments.mymusic.NewMusicFragment
import ru.braralio.fragments.mymusic.RecommendMusicFragment
import ru.braralio.fragments.mymusic.TopMusicFragment
import ru.braralio.model.presenter.PresenterOnMainFragment

class AdapterOnMyMusicPage(
    fm: FragmentManager,
    private val context: Context,
    private val presenter: PresenterOnMainFragment?
) :
    FragmentPagerAdapter(fm) {

    /**
     * Fixed page count. getItem and getPageTitle send every position from 3 upward to the
     * new-music page, so raising this value would repeat that page.
     */
    private val DEFAULT_SIZE_ADAPTER = 4

    override fun getCount() = DEFAULT_SIZE_ADAPTER

    override fun getItem(position: Int): Fragment {

        return when (position) {

            // The sub-page is given the parent presenter, which may be null, before it is
            // returned.
            0 -> {
                val fr = FragmentMyMusicSubPage()
                fr.setParentPresenter(presenter)
                fr
            }

            1 -> TopMusicFragment()

            2 -> RecommendMusicFragment()

            else -> NewMusicFragment()
        }

    }

    /**
     * Positions here must match getItem so that each tab title sits over its own page.
     */
    override fun getPageTitle(position: Int): CharSequence {

       return when (position) {

            0 -> context.resources.getString(FragmentMyMusicSubPage.TITLE)

            1 -> context.resources.getString(TopMusicFragment.TITLE)

            2 -> context.resources.getString(RecommendMusicFragment.TITLE)

            else -> context.resources.getString(NewMusicFragment.TITLE)
        }

    }

}
