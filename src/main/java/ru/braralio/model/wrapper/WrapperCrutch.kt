/*
 * Adds a plain spacer item at the top of a list whose background color comes from the model. The
 * binder needs a Context so it can turn the color resource into a color value.
 */
package ru.braralio.model.wrapper

import android.content.Context
import android.view.View

import com.github.vivchar.rendererrecyclerviewadapter.ViewModel
import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewBinder

import ru.braralio.R

/**
 * color holds a color resource ID, not an ARGB value, and defaults to the white resource.
 */
class WrapperCrutch(val color: Int = R.color.white) : ViewModel {

    companion object {
        fun registerBinder(context: Context): ViewBinder<WrapperCrutch> {
            return ViewBinder(
                R.layout.item_crutch_for_top,
                WrapperCrutch::class.java,
                ViewBinder.Binder<WrapperCrutch> { model, viewFinder, payloads ->
                    viewFinder.find<View>(R.id.root).setBackgroundColor(
                        context.resources.getColor(model.color)
                    )
                }
            )
        }
    }
}
