/*
 * Adds an empty spacer item to horizontal lists using the item_crutch_for_horizontal layout. The
 * model carries no data, and its binder changes nothing, so the item shows exactly what the layout
 * defines.
 */
package ru.braralio.model.wrapper

import com.github.vivchar.rendererrecyclerviewadapter.ViewModel
import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewBinder
import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewFinder

import ru.braralio.R

/**
 * With no fields, every instance looks the same, and only its position in the list matters.
 */
class WrapperCrutchHorizontal : ViewModel {

    companion object {
        fun registerBinder(): ViewBinder<WrapperCrutchHorizontal> {
            return ViewBinder(
                R.layout.item_crutch_for_horizontal,
                WrapperCrutchHorizontal::class.java,
                object : ViewBinder.Binder<WrapperCrutchHorizontal> {
                    override fun bindView(
                        model: WrapperCrutchHorizontal,
                        viewFinder: ViewFinder,
                        payloads: MutableList<Any>
                    ) {
                        // Nothing to bind.
                    }
                }
            )
        }
    }
}
