// A small stand-in for the list-adapter library (RendererRecyclerViewAdapter), written for this project
// from how its code calls it.
package com.github.vivchar.rendererrecyclerviewadapter;

import android.view.ViewGroup;

import java.util.List;

/**
 * Makes and binds the rows of one model class (M) with holders of type VH. The type parameters have no
 * bounds because the project's code casts renderers to several forms of this type.
 */
public abstract class ViewRenderer<M, VH> {
    private final Class<M> type;

    protected ViewRenderer(Class<M> type) {
        this.type = type;
    }

    protected Class<M> getType() {
        return type;
    }

    protected abstract VH createViewHolder(ViewGroup parent);

    protected abstract void bindView(M model, VH holder, List<Object> payloads);
}
