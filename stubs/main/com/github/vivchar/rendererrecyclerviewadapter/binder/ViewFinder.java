// A small stand-in for the list-adapter library (RendererRecyclerViewAdapter), written for this project
// from how its code calls it.
package com.github.vivchar.rendererrecyclerviewadapter.binder;

import android.view.View;
import android.widget.TextView;

/** Looks up views inside one row. */
public class ViewFinder {
    private final View root;

    public ViewFinder(View root) {
        this.root = root;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V find(int id) {
        return (V) root.findViewById(id);
    }

    public ViewFinder setText(int id, CharSequence text) {
        ((TextView) find(id)).setText(text);
        return this;
    }
}
