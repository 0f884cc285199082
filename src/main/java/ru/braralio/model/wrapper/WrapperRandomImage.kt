/*
 * Item model for a list row showing a drawable, by default ic_shuffle; registerBinder pairs the
 * item_mix layout with this class and the caller's binder.
 */
package ru.braralio.model.wrapper

import com.github.vivchar.rendererrecyclerviewadapter.ViewModel
import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewBinder

import ru.braralio.R

data class WrapperRandomImage(private val idResourse: Int = R.drawable.ic_shuffle) : ViewModel {
	companion object {
		fun registerBinder(binder: ViewBinder.Binder<WrapperRandomImage>): ViewBinder<WrapperRandomImage> {
			return ViewBinder(R.layout.item_mix, WrapperRandomImage::class.java, binder)
		}
	}
}
