/*
 * Groups track-related view models into one composite list item whose nested RecyclerView is in
 * item_track_list. Callers fill mutableList directly and getItems passes it on. When no binder is
 * given, a default one lays out the nested list as a two-column grid.
 */
package ru.braralio.model.wrapper

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.vivchar.rendererrecyclerviewadapter.CompositeViewModel
import com.github.vivchar.rendererrecyclerviewadapter.ViewModel
import com.github.vivchar.rendererrecyclerviewadapter.binder.CompositeViewBinder
import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewBinder
import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewFinder

import ru.braralio.R

class WrapperCompositiveViewModel : CompositeViewModel {

    /**
     * This list is mutable and returned as is, so items added later appear the next time the
     * composite is bound.
     */
    var mutableList: MutableList<ViewModel> = ArrayList()

    override fun getItems(): List<ViewModel> {
        return mutableList
    }

    companion object {

        /**
         * context is read only by the default binder, to build its GridLayoutManager.
         */
        fun registerCompositiveBinder(
            viewBinder: ViewBinder.Binder<WrapperCompositiveViewModel>? = null,
            context: Context
        ): CompositeViewBinder<WrapperCompositiveViewModel> {

            return if (viewBinder != null) {
                CompositeViewBinder(
                    R.layout.item_track_list,
                    R.id.recycler_view,
                    WrapperCompositiveViewModel::class.java,
                    viewBinder
                )
            } else {
                CompositeViewBinder(
                    R.layout.item_track_list,
                    R.id.recycler_view,
                    WrapperCompositiveViewModel::class.java,
                    object : ViewBinder.Binder<WrapperCompositiveViewModel> {
                        override fun bindView(
                            model: WrapperCompositiveViewModel,
                            viewFinder: ViewFinder,
                            payloads: MutableList<Any>
                        ) {
                            // The cast throws ClassCastException if recycler_view in
                            // item_track_list is not a RecyclerView.
                            val recycler = viewFinder.find<View>(R.id.recycler_view) as RecyclerView
                            // Each bind sets a new two-span GridLayoutManager and replaces the one
                            // set before.
                            recycler.layoutManager = GridLayoutManager(context, 2)

                        }

                    }
                )
            }
        }
    }
}
