/*
 * Shows a list of category strings as a single-choice strip and reports each tap to a
 * CategoryItemClick callback. A tap stores the tapped position in both mSelectedPos and stat, then
 * rebinds every row so that only the matching row gets the bordered background. No row is
 * highlighted until the first tap, so the stat value given to the constructor alone marks nothing.
 * The list passed in is held as given, and clear() empties that same list.
 */
package com.talvirix.mealtemple.ui.delivery_package.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvirix.mealtemple.R;

import java.util.ArrayList;
import java.util.List;

public class SelectItemsCategoryAdapter extends RecyclerView.Adapter<SelectItemsCategoryAdapter.CatViewHolder> {

    private List<String> cate = new ArrayList<>();
    private final SelectItemsCategoryAdapter.CategoryItemClick itemClick;
    private int mSelectedPos = -1;
    private int stat = -1;
    /**
     * Gates all highlighting: while false, onBindViewHolder leaves row backgrounds untouched.
     */
    private boolean isClick = false;

    public SelectItemsCategoryAdapter(List<String> cate, SelectItemsCategoryAdapter.CategoryItemClick itemClick, int stat) {
        this.cate = cate;
        this.itemClick = itemClick;
        this.stat = stat;
    }

    @Override
    public CatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cateogry, parent, false);
        return new CatViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final CatViewHolder holder, final int position) {
        final String category = cate.get(position);
        holder.textView.setText(category);
        // The lambda captures the position from this bind, which becomes both the selected index
        // and the two index arguments of the callback.
        holder.itemView.setOnClickListener(v -> {
            isClick = true;
            mSelectedPos = position;
            stat = position;
            itemClick.onCategoryClick(category, position, position);
            // A full rebind is needed so that the previously highlighted row loses its border, not
            // only the tapped one.
            notifyDataSetChanged();
        });
        if (isClick) {
            // After a tap both fields hold the same value, so exactly one row matches; for
            // example, tapping row 2 borders row 2 and clears the background of every other row.
            if (position == mSelectedPos || position == stat) {
                holder.linearLayout.setBackgroundResource(R.drawable.card_view_boder);
            } else {
                holder.linearLayout.setBackground(null);
            }
        }
    }

    @Override
    public int getItemCount() {
        return cate.size();
    }

    /**
     * Removes from the front one entry at a time, then sends a single range notification covering
     * all removed rows.
     */
    public void clear() {
        final int size = cate.size();
        if (size > 0) {
            for (int i = 0; i < size; i++)
                cate.remove(0);
            notifyItemRangeRemoved(0, size);
        }
    }

    class CatViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        LinearLayout linearLayout;

        CatViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tex);
            linearLayout = itemView.findViewById(R.id.lin);
        }
    }


    public interface CategoryItemClick {
        void onCategoryClick(String c, int s, int t);
    }

}
