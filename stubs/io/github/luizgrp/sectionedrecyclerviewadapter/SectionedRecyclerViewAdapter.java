/*
 * Stand-in for SectionedRecyclerViewAdapter (io.github.luizgrp.sectionedrecyclerviewadapter),
 * which no registry this build reaches serves. A RecyclerView adapter that shows its sections one
 * after another, in the order they were added; each section inflates and binds its own rows.
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Each added section takes exactly two view types, header and item, and every section is always
 * counted. The real SectionedRecyclerViewAdapter also lays out footers and loading, failed and
 * empty state rows, and it skips sections marked invisible; this stub does neither.
 */
public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** A view type is the section's index times two, plus one for an item row. */
    private static final int TYPES_PER_SECTION = 2;
    private final List<Section> sections = new ArrayList<>();

    public void addSection(Section section) {
        sections.add(section);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : sections) {
            count += section.getSectionItemsTotal();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int remaining = position;
        for (int i = 0; i < sections.size(); i++) {
            Section section = sections.get(i);
            int rows = section.getSectionItemsTotal();
            if (remaining < rows) {
                boolean header = section.hasHeader() && remaining == 0;
                return i * TYPES_PER_SECTION + (header ? 0 : 1);
            }
            remaining -= rows;
        }
        throw new IndexOutOfBoundsException("No row at adapter position " + position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Section section = sections.get(viewType / TYPES_PER_SECTION);
        boolean header = viewType % TYPES_PER_SECTION == 0;
        int layout = header ? section.parameters.headerResourceId : section.parameters.itemResourceId;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return header ? section.getHeaderViewHolder(view) : section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int remaining = position;
        for (Section section : sections) {
            int rows = section.getSectionItemsTotal();
            if (remaining < rows) {
                if (section.hasHeader()) {
                    if (remaining == 0) {
                        section.onBindHeaderViewHolder(holder);
                        return;
                    }
                    remaining--;
                }
                section.onBindItemViewHolder(holder, remaining);
                return;
            }
            remaining -= rows;
        }
        throw new IndexOutOfBoundsException("No row at adapter position " + position);
    }
}
