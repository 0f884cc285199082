// A small stand-in for the list-adapter library (RendererRecyclerViewAdapter), written for this project
// from how its code calls it.
package com.github.vivchar.rendererrecyclerviewadapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A RecyclerView adapter with one view type per registered model class: each row is made and bound, on
 * every bind, by the renderer registered for its model's class.
 */
public class RendererRecyclerViewAdapter extends RecyclerView.Adapter<ViewHolder> {
    protected ArrayList<ViewModel> mItems = new ArrayList<>();
    /** The view type of a renderer is its index here. */
    private final ArrayList<ViewRenderer> renderers = new ArrayList<>();
    private final Set<ViewHolder> boundViewHolders = new LinkedHashSet<>();

    /** Registering a model class again replaces its renderer (the view type stays). */
    public void registerRenderer(ViewRenderer<?, ?> renderer) {
        for (int i = 0; i < renderers.size(); i++) {
            if (renderers.get(i).getType() == renderer.getType()) {
                renderers.set(i, renderer);
                return;
            }
        }
        renderers.add(renderer);
    }

    /** Keeps a copy of the items; the caller redraws with notifyDataSetChanged. */
    public void setItems(List<? extends ViewModel> items) {
        mItems = new ArrayList<>(items);
    }

    /** The holders now showing a row. */
    public List<ViewHolder> getBoundViewHolders() {
        return new ArrayList<>(boundViewHolders);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        Class<?> type = mItems.get(position).getClass();
        for (int i = 0; i < renderers.size(); i++) {
            if (renderers.get(i).getType() == type) return i;
        }
        throw new IllegalStateException("No renderer registered for " + type.getName() + " (row " + position + ")");
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return (ViewHolder) renderers.get(viewType).createViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        renderers.get(getItemViewType(position)).bindView(mItems.get(position), holder, payloads);
        boundViewHolders.add(holder);
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        boundViewHolders.remove(holder);
    }
}
