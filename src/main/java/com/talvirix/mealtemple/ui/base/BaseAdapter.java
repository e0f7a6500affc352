/*
 * Rows are bound in two steps: each bind makes the bound row current, then the subclass's getView
 * looks up that row's views through findId, and onBindViewHold fills them for the item at that
 * position. The adapter counts rows from the list it was given and never changes that list itself.
 */
package com.talvirix.mealtemple.ui.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A list adapter of one row layout: before each bind, getView(row) looks up the row's views, which
 * findId finds in the current row; then onBindViewHold fills them.
 */
public abstract class BaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int layoutRes;
    private final List<?> items;
    /**
     * This is the row being bound. It is set at the start of each onBindViewHolder, so findId
     * answers only during getView and onBindViewHold, and it is null before the first bind.
     */
    private View currentRow;

    public BaseAdapter(Context context, int layoutRes, List<?> items) {
        this(context, layoutRes, items, 0);
    }

    public BaseAdapter(Context context, int layoutRes, List<?> items, int viewType) {
        this.layoutRes = layoutRes;
        this.items = items;
    }

    protected abstract View getView(View itemView);

    protected abstract void onBindViewHold(int position, Object holder);

    protected View findId(int id) {
        return currentRow.findViewById(id);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the inflated
        // row.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // This must come before getView, or findId would search the row bound before this one.
        currentRow = holder.itemView;
        getView(holder.itemView);
        onBindViewHold(position, holder);
    }

    @Override
    public int getItemCount() {
        // The list is kept as passed, not copied, so changes the caller makes show up here.
        return items.size();
    }
}
