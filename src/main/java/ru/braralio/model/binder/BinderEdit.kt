package ru.braralio.model.binder

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView

import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewBinder
import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewFinder

import ru.braralio.R
import ru.braralio.model.wrapper.WrapperEdit

/**
 * Binds one labelled text field of the tag editor. The label is the string resource
 * model.labelRes, which is also the key every edit is handed back under.
 */
class BinderEdit(private val iSetterItem: ISetterItem) : ViewBinder.Binder<WrapperEdit> {
    private val TITLE: Int = R.id.title
    private val FIELD: Int = R.id.field

    override fun bindView(model: WrapperEdit, finder: ViewFinder, payloads: MutableList<Any>) {
        finder.find<TextView>(TITLE).setText(model.labelRes)
        val field = finder.find<EditText>(FIELD)
        // A recycled row still carries the watcher of the field it showed before; it is removed
        // first so edits never go to another key.
        (field.tag as? TextWatcher)?.let { field.removeTextChangedListener(it) }
        field.setText(model.string ?: "")
        val watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                iSetterItem.setTextByKey(model.labelRes, s?.toString() ?: "")
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }
        field.addTextChangedListener(watcher)
        field.tag = watcher
    }

    interface ISetterItem {
        fun setTextByKey(key: Int, text: String)
    }
}
