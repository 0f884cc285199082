// A small stand-in for the list-adapter library (RendererRecyclerViewAdapter), written for this project
// from how its code calls it.
package com.github.vivchar.rendererrecyclerviewadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewFinder;

/** A row's views, looked up through its ViewFinder. */
public class ViewHolder extends RecyclerView.ViewHolder {
    private final ViewFinder viewFinder;

    public ViewHolder(View itemView) {
        super(itemView);
        viewFinder = new ViewFinder(itemView);
    }

    public ViewFinder getViewFinder() {
        return viewFinder;
    }
}
