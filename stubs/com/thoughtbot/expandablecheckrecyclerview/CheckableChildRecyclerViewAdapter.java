/*
 * Stand-in for CheckableChildRecyclerViewAdapter of thoughtbot's expandablecheckrecyclerview, which
 * no registry this build reaches serves. A RecyclerView adapter over groups: each group is one row,
 * followed by a row per child while the group is expanded. A click on a group row expands or
 * collapses it; a click on a child row toggles the child's check and tells the listener.
 */
package com.thoughtbot.expandablecheckrecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.thoughtbot.expandablecheckrecyclerview.listeners.OnCheckChildClickListener;
import com.thoughtbot.expandablecheckrecyclerview.models.CheckedExpandableGroup;
import com.thoughtbot.expandablecheckrecyclerview.viewholders.CheckableChildViewHolder;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;

/**
 * Turns the groups into a flat list of rows by walking them in order: each group gives one row,
 * plus a row per child while expanded. locate maps a row position to its group and child index,
 * and getItemCount sums the same counts, so expansion must change only through toggleGroup, which
 * reports the rows it inserts or removes. A child click flips the holder's Checkable, then passes
 * the new state to the group and the listener. Unlike the library's adapter, this stub has no
 * onSaveInstanceState or onRestoreInstanceState.
 */
public abstract class CheckableChildRecyclerViewAdapter<GVH extends GroupViewHolder, CCVH extends CheckableChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int GROUP = 1;
    private static final int CHILD = 2;
    private final List<? extends CheckedExpandableGroup> groups;
    private final boolean[] expanded;
    private OnCheckChildClickListener childClickListener;

    public CheckableChildRecyclerViewAdapter(List<? extends CheckedExpandableGroup> groups) {
        this.groups = groups;
        this.expanded = new boolean[groups.size()];
    }

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CCVH onCreateCheckChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ExpandableGroup group);

    public abstract void onBindCheckChildViewHolder(CCVH holder, int flatPosition, CheckedExpandableGroup group, int childIndex);

    public void setChildClickListener(OnCheckChildClickListener listener) {
        this.childClickListener = listener;
    }

    /** Expands the group whose row is at flatPosition, or collapses it if it is expanded. */
    public void toggleGroup(int flatPosition) {
        int group = locate(flatPosition)[0];
        int children = groups.get(group).getItemCount();
        expanded[group] = !expanded[group];
        if (expanded[group]) {
            notifyItemRangeInserted(flatPosition + 1, children);
        } else {
            notifyItemRangeRemoved(flatPosition + 1, children);
        }
        notifyItemChanged(flatPosition);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int g = 0; g < groups.size(); g++) {
            count += rowsIn(g);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? GROUP : CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == GROUP) {
            GVH holder = onCreateGroupViewHolder(parent, viewType);
            holder.itemView.setOnClickListener(v -> toggleGroup(holder.getBindingAdapterPosition()));
            return holder;
        }
        CCVH holder = onCreateCheckChildViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(v -> onChildClick(holder, v));
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        CheckedExpandableGroup group = groups.get(at[0]);
        if (at[1] < 0) {
            GVH groupHolder = (GVH) holder;
            onBindGroupViewHolder(groupHolder, position, group);
            if (expanded[at[0]]) {
                groupHolder.expand();
            } else {
                groupHolder.collapse();
            }
        } else {
            CCVH childHolder = (CCVH) holder;
            childHolder.getCheckable().setChecked(group.isChildChecked(at[1]));
            onBindCheckChildViewHolder(childHolder, position, group, at[1]);
        }
    }

    private void onChildClick(CheckableChildViewHolder holder, android.view.View view) {
        int position = holder.getBindingAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int[] at = locate(position);
        CheckedExpandableGroup group = groups.get(at[0]);
        holder.getCheckable().toggle();
        boolean checked = holder.getCheckable().isChecked();
        group.onChildClicked(at[1], checked);
        if (childClickListener != null) {
            childClickListener.onCheckChildClick(view, checked, group, at[1]);
        }
        notifyItemChanged(position);
    }

    private int rowsIn(int group) {
        return 1 + (expanded[group] ? groups.get(group).getItemCount() : 0);
    }

    /** {group, child index} of a flat position; the child index is -1 for the group's own row. */
    private int[] locate(int position) {
        int remaining = position;
        for (int g = 0; g < groups.size(); g++) {
            int rows = rowsIn(g);
            if (remaining < rows) {
                return new int[]{g, remaining - 1};
            }
            remaining -= rows;
        }
        throw new IndexOutOfBoundsException("No row at flat position " + position);
    }
}
