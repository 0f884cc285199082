// A small stand-in for the list-adapter library (RendererRecyclerViewAdapter), written for this project
// from how its code calls it.
package com.github.vivchar.rendererrecyclerviewadapter.binder;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.github.vivchar.rendererrecyclerviewadapter.ViewHolder;
import com.github.vivchar.rendererrecyclerviewadapter.ViewModel;
import com.github.vivchar.rendererrecyclerviewadapter.ViewRenderer;

import java.util.List;

/** Rows of model class M: inflated from layoutId and filled by the binder on every bind. */
public class ViewBinder<M extends ViewModel> extends ViewRenderer<M, ViewHolder> {
    private final int layoutId;
    private final Binder<M> binder;

    public ViewBinder(int layoutId, Class<M> type, Binder<M> binder) {
        super(type);
        this.layoutId = layoutId;
        this.binder = binder;
    }

    @Override
    protected ViewHolder createViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    @Override
    protected void bindView(M model, ViewHolder holder, List<Object> payloads) {
        binder.bindView(model, holder.getViewFinder(), payloads);
    }

    /** Fills one row; payloads are the adapter's (empty on a full bind). */
    public interface Binder<M> {
        void bindView(M model, ViewFinder finder, List<Object> payloads);
    }
}
