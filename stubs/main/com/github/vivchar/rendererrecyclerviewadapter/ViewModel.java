// A small stand-in for the list-adapter library (RendererRecyclerViewAdapter), written for this project
// from how its code calls it.
package com.github.vivchar.rendererrecyclerviewadapter;

/** Marks a row model; the adapter picks a row's renderer by the model's class. */
public interface ViewModel {
}
