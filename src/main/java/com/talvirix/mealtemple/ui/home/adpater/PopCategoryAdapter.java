/*
 * Binds each Category to an inflated row, loads its logo with Glide over a placeholder, and sends
 * taps to the listener given at construction. The adapter keeps the caller's list itself rather
 * than a copy, so clear empties that list too and reports the removal.
 */
package com.talvirix.mealtemple.ui.home.adpater;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.model.Category;

import java.util.List;

/**
 * The home screen's categories: logo and name; a tap hands the category to the listener.
 */
public class PopCategoryAdapter extends RecyclerView.Adapter<PopCategoryAdapter.ViewHolder> {

    public interface CategoryClickListener {
        void onCategoryClick(Category category);
    }

    private final List<Category> categories;
    private final CategoryClickListener listener;

    public PopCategoryAdapter(List<Category> categories, CategoryClickListener listener) {
        this.categories = categories;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_pop_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Category category = categories.get(position);
        holder.name.setText(category.getName());
        // The placeholder shows until Glide has the logo.
        Glide.with(holder.logo.getContext()).load(category.getLogo()).placeholder(R.drawable.ic_category).into(holder.logo);
        // The click captures the Category, not the position, so it reports the item bound here.
        holder.itemView.setOnClickListener(v -> listener.onCategoryClick(category));
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public void clear() {
        // The size is read before clearing; afterwards it would be 0 and no removal would be
        // reported.
        int size = categories.size();
        categories.clear();
        notifyItemRangeRemoved(0, size);
    }

    /**
     * Looks up the two views once per row, so binding only sets them.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView logo;
        final TextView name;

        ViewHolder(View view) {
            super(view);
            logo = view.findViewById(R.id.categoryLogo);
            name = view.findViewById(R.id.categoryName);
        }
    }
}
