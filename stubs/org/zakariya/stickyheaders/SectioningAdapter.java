/*
 * Stand-in for SectioningAdapter of the stickyheaders library (org.zakariya.stickyheaders), which
 * no registry this build reaches serves. A RecyclerView adapter over sections: each section is an
 * optional header row followed by its items. Subclasses say how many sections and items there are
 * and create and bind the rows; this class maps each adapter position to its section, its item
 * and its row kind. No caller has section footers, so none are laid out.
 */
package org.zakariya.stickyheaders;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class SectioningAdapter extends RecyclerView.Adapter<SectioningAdapter.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    /** No caller gives its items or headers types of its own, so theirs is always 0. */
    private static final int USER_TYPE = 0;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ItemViewHolder extends ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class HeaderViewHolder extends ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /** Placeholder row that a sticky layout shows under a pinned header. */
    public static class GhostHeaderViewHolder extends ViewHolder {
        public GhostHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public int getNumberOfSections() {
        return 0;
    }

    public int getNumberOfItemsInSection(int sectionIndex) {
        return 0;
    }

    public boolean doesSectionHaveHeader(int sectionIndex) {
        return false;
    }

    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemUserType) {
        return null;
    }

    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerUserType) {
        return null;
    }

    public GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
        return new GhostHeaderViewHolder(new View(parent.getContext()));
    }

    public void onBindItemViewHolder(ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemUserType) {
    }

    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int sectionIndex, int headerUserType) {
    }

    /** Call after the sections or their items changed: every row is laid out again. */
    public void notifyAllSectionsDataSetChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int s = 0, n = getNumberOfSections(); s < n; s++) {
            count += rowsIn(s);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return onCreateHeaderViewHolder(parent, USER_TYPE);
        }
        return onCreateItemViewHolder(parent, USER_TYPE);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int[] at = locate(position);
        if (at[1] < 0) {
            onBindHeaderViewHolder((HeaderViewHolder) holder, at[0], USER_TYPE);
        } else {
            onBindItemViewHolder((ItemViewHolder) holder, at[0], at[1], USER_TYPE);
        }
    }

    private int rowsIn(int section) {
        return (doesSectionHaveHeader(section) ? 1 : 0) + getNumberOfItemsInSection(section);
    }

    /** {section, item index} of an adapter position; the item index is -1 for a header row. */
    private int[] locate(int position) {
        int remaining = position;
        for (int s = 0, n = getNumberOfSections(); s < n; s++) {
            int rows = rowsIn(s);
            if (remaining < rows) {
                boolean header = doesSectionHaveHeader(s);
                return new int[]{s, header ? remaining - 1 : remaining};
            }
            remaining -= rows;
        }
        throw new IndexOutOfBoundsException("No row at adapter position " + position);
    }
}
