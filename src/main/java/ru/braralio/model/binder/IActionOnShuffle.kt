/*
 * BinderShuffle calls this with the shuffle row's finder and WrapperRandomImage.
 */
package ru.braralio.model.binder

import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewFinder

import ru.braralio.model.wrapper.WrapperRandomImage

interface IActionOnShuffle {
    fun bind(finder: ViewFinder, shuffle: WrapperRandomImage)
}
