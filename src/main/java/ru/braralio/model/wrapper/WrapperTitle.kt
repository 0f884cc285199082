/*
 * Header item for a recycler list. Its binder always writes the title into title_audio_track, and
 * hands the row to the optional extra binder only when showMenu is set.
 */
package ru.braralio.model.wrapper

import com.github.vivchar.rendererrecyclerviewadapter.ViewModel
import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewBinder
import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewFinder

import ru.braralio.R

data class WrapperTitle(private val title: String = "Аудиозаписи", private val showMenu: Boolean = true) : ViewModel {
	companion object {
		fun registerBinder(viewBinder: ViewBinder.Binder<WrapperTitle>? = null, layout: Int = R.layout.item_title): ViewBinder<WrapperTitle> {
			return ViewBinder(layout, WrapperTitle::class.java, object : ViewBinder.Binder<WrapperTitle> {
				override fun bindView(model: WrapperTitle, finder: ViewFinder, payloads: MutableList<Any>) {
					finder.setText(R.id.title_audio_track, model.title)
					if (model.showMenu) {
						// With no extra binder the row shows only the title, even when showMenu is
						// true.
						viewBinder?.bindView(model, finder, payloads)
					}
				}
			})
		}
	}
}
