package ru.braralio.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Inflates the builder's layout and runs each added function on the new view, in the order they
 * were added. One the system recreates has no builder and shows nothing.
 */
class FragmentTemp(builder: Builder? = null) : ProtectedFragment() {

    private val layout: Int? = builder?.layout
    /**
     * This is the builder's own list, so functions added to the builder after build also run.
     */
    private val mutableList: List<(View) -> Unit> = builder?.listFun ?: listOf()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(layout ?: return null, container, false)
        mutableList.forEach {
            it(view)
        }
        return view
    }

    class Builder(val layout: Int) {

        val listFun = mutableListOf<(View) -> Unit>()

        fun addFun(func : (View) -> Unit) = apply {
            listFun.add(func)
        }

        fun build() = FragmentTemp(this)
    }
}
