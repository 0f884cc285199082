// A small stand-in for the list-adapter library (RendererRecyclerViewAdapter), written for this project
// from how its code calls it.
package com.github.vivchar.rendererrecyclerviewadapter;

import java.util.List;

/** A row that holds its own rows, shown in a nested list by a CompositeViewBinder. */
public interface CompositeViewModel extends ViewModel {
    List<? extends ViewModel> getItems();
}
