// A small stand-in for the list-adapter library (RendererRecyclerViewAdapter), written for this project
// from how its code calls it.
package com.github.vivchar.rendererrecyclerviewadapter.binder;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.vivchar.rendererrecyclerviewadapter.CompositeViewModel;
import com.github.vivchar.rendererrecyclerviewadapter.RendererRecyclerViewAdapter;
import com.github.vivchar.rendererrecyclerviewadapter.ViewHolder;
import com.github.vivchar.rendererrecyclerviewadapter.ViewRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * A row holding a nested RecyclerView (recyclerViewId in layoutId) that shows the model's getItems() with
 * the renderers registered here. The binder, if given, runs first; with no layout manager set by it or
 * the layout, the nested list gets a vertical LinearLayoutManager.
 */
public class CompositeViewBinder<M extends CompositeViewModel> extends ViewBinder<M> {
    private final int recyclerViewId;
    private final List<ViewRenderer<?, ?>> renderers = new ArrayList<>();

    public CompositeViewBinder(int layoutId, int recyclerViewId, Class<M> type) {
        this(layoutId, recyclerViewId, type, (model, finder, payloads) -> { });
    }

    public CompositeViewBinder(int layoutId, int recyclerViewId, Class<M> type, Binder<M> binder) {
        super(layoutId, type, binder);
        this.recyclerViewId = recyclerViewId;
    }

    public CompositeViewBinder<M> registerRenderer(ViewRenderer<?, ?> renderer) {
        renderers.add(renderer);
        return this;
    }

    @Override
    protected void bindView(M model, ViewHolder holder, List<Object> payloads) {
        super.bindView(model, holder, payloads);
        RecyclerView list = holder.getViewFinder().find(recyclerViewId);
        if (list.getLayoutManager() == null) list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        RendererRecyclerViewAdapter adapter;
        if (list.getAdapter() instanceof RendererRecyclerViewAdapter) {
            adapter = (RendererRecyclerViewAdapter) list.getAdapter();
        } else {
            adapter = new RendererRecyclerViewAdapter();
            list.setAdapter(adapter);
        }
        for (ViewRenderer<?, ?> renderer : renderers) adapter.registerRenderer(renderer);
        adapter.setItems(model.getItems());
        adapter.notifyDataSetChanged();
    }
}
