/*
 * Holds a row of albums as one composite list item. The caller feeds albums through refresh, which
 * turns each one into a WrapperModelAlbum, and getItems hands those to the nested list inside
 * item_album_list.
 */
package ru.braralio.model.wrapper

import com.github.vivchar.rendererrecyclerviewadapter.CompositeViewModel
import com.github.vivchar.rendererrecyclerviewadapter.ViewModel
import com.github.vivchar.rendererrecyclerviewadapter.binder.CompositeViewBinder
import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewBinder

import ru.braralio.R
import ru.quasatec.vkontakte.model.Album

/**
 * actionName and action are stored, but no code in this class reads them.
 */
class WrapperCompositeAlbum(
    private val actionName: String? = null,
    private val action: IActionForTitle? = null
) : CompositeViewModel {

    /**
     * refresh replaces this list as a whole, and getItems returns the same reference it holds.
     */
    var mutableList: List<ViewModel> = ArrayList()

    fun refresh(mutData: List<Album>) {
        // Each Album becomes one WrapperModelAlbum in the same order, so an empty input leaves the
        // composite with no nested items.
        mutableList = mutData.map(::WrapperModelAlbum)
    }

    override fun getItems(): List<ViewModel> {
        return mutableList
    }

    companion object {
        fun registerCompositiveBinder(
            viewBinder: ViewBinder.Binder<WrapperCompositeAlbum>? = null
        ): CompositeViewBinder<WrapperCompositeAlbum> {
            // Both branches inflate item_album_list and place the nested items in my_albums; they
            // differ only in whether the caller's binder is attached.
            return if (viewBinder != null) {
                CompositeViewBinder(
                    R.layout.item_album_list,
                    R.id.my_albums,
                    WrapperCompositeAlbum::class.java,
                    viewBinder
                )
            } else {
                CompositeViewBinder(
                    R.layout.item_album_list,
                    R.id.my_albums,
                    WrapperCompositeAlbum::class.java
                )
            }
        }
    }
}
