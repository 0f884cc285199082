package ru.braralio.model.wrapper

import com.github.vivchar.rendererrecyclerviewadapter.ViewModel
import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewBinder

import ru.braralio.R

/**
 * labelRes is a resource ID for the field's label; string may be null, and it is up to the
 * supplied binder how it handles null.
 */
class WrapperEdit(val labelRes: Int, val string: String?) : ViewModel {

    companion object {
        fun registerBinder(viewBinder: ViewBinder.Binder<WrapperEdit>): ViewBinder<WrapperEdit> {
            return ViewBinder(R.layout.item_edit_text, WrapperEdit::class.java, viewBinder)
        }
    }
}
