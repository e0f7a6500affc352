/*
 * Draws a string list as plain text rows and marks the row at checkPos with a trailing check icon.
 * getView builds a new TextView for every row, so it uses neither the convertView nor the layout
 * resource passed to the constructor.
 */
package com.talvirix.mealtemple.ui.profile.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.helper.Util;

import java.util.List;

public class ListAdapter extends ArrayAdapter<String> {

    private final List<String> langs;
    private final int padding;
    private final int checkPos;

    public ListAdapter(@NonNull Context context, int resource, List<String> langs, int checkPos) {
        super(context, resource, langs);
        this.langs = langs;
        // Converted once here so that each row reuses the same pixel value for 16dp.
        padding = Util.dpToPx(context , 16);
        this.checkPos = checkPos;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        TextView txt = new TextView(parent.getContext());
        txt.setTextSize(16);
        txt.setGravity(Gravity.CENTER_VERTICAL);
        // The side padding is one and a half times the vertical padding. If 16dp converts to 48px,
        // the sides get 72px and the top and bottom get 48px.
        txt.setPadding(3 * padding / 2, padding, 3 * padding/2, padding);
        // A checkPos outside the list's index range, such as -1, marks no row.
        if (checkPos == position){
            txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_baseline_check_18, 0);
        }
        txt.setText(langs.get(position));
        return txt;
    }
}
