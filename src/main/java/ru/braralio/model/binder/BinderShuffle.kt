/*
 * Binds a shuffle row by looking up its shuffle layout, then handing the finder and
 * WrapperRandomImage to each IActionOnShuffle in list order.
 */
package ru.braralio.model.binder

import android.widget.LinearLayout

import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewBinder
import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewFinder

import ru.braralio.R
import ru.braralio.model.wrapper.WrapperRandomImage

class BinderShuffle(private val mutableList: MutableList<IActionOnShuffle>) : ViewBinder.Binder<WrapperRandomImage> {
    protected val SHUFFLE_ID: Int = R.id.shuffle
    protected var shuffle : LinearLayout?= null
    override fun bindView(model: WrapperRandomImage, finder: ViewFinder, playloads: MutableList<Any>) {
        try {
            this.shuffle = finder.find(SHUFFLE_ID)
            // An exception from any hook is dropped silently, and the hooks after it do not run.
            for (action in mutableList)
                action.bind(finder, model)
        } catch (e: Exception) {
        }
    }
}
