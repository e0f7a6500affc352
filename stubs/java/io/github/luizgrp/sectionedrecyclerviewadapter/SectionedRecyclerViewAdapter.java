// Stand-in for the unserved library SectionedRecyclerViewAdapter (package io.github.luizgrp.sectionedrecyclerviewadapter): only the members this app calls.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Shows its sections one after another, in the order they were added. Each section gets its own
 * pair of view types (header, item), so holders are only reused within the same section.
 */
public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    /**
     * Two view types per section, header and item; the library reserves more per section, also for
     * footer and state rows.
     */
    private static final int TYPES_PER_SECTION = 2;

    private final Map<String, Section> sections = new LinkedHashMap<>();
    /** The first view type of each section; types are never reused, even after removeAllSections. */
    private final Map<Section, Integer> sectionViewTypes = new HashMap<>();
    private final Map<Integer, Section> sectionsByViewType = new HashMap<>();
    private int nextViewType = 0;

    public SectionedRecyclerViewAdapter() {
    }

    /** Adds the section at the end and returns the key it was stored under. */
    public String addSection(Section section) {
        String key = UUID.randomUUID().toString();
        sections.put(key, section);
        sectionViewTypes.put(section, nextViewType);
        sectionsByViewType.put(nextViewType, section);
        nextViewType += TYPES_PER_SECTION;
        return key;
    }

    public void removeAllSections() {
        sections.clear();
        sectionViewTypes.clear();
        sectionsByViewType.clear();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : sections.values()) {
            count += section.getSectionItemsTotal();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int start = 0;
        for (Section section : sections.values()) {
            int total = section.getSectionItemsTotal();
            if (position < start + total) {
                int base = sectionViewTypes.get(section);
                return section.hasHeader() && position == start ? base + TYPE_HEADER : base + TYPE_ITEM;
            }
            start += total;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int offset = viewType % TYPES_PER_SECTION;
        Section section = sectionsByViewType.get(viewType - offset);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (offset == TYPE_HEADER) {
            View view = inflater.inflate(section.getHeaderResourceId(), parent, false);
            return section.getHeaderViewHolder(view);
        }
        View view = inflater.inflate(section.getItemResourceId(), parent, false);
        return section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int start = 0;
        for (Section section : sections.values()) {
            int total = section.getSectionItemsTotal();
            if (position < start + total) {
                int inSection = position - start;
                if (section.hasHeader()) {
                    if (inSection == 0) {
                        section.onBindHeaderViewHolder(holder);
                        return;
                    }
                    inSection--;
                }
                section.onBindItemViewHolder(holder, inSection);
                return;
            }
            start += total;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }
}
