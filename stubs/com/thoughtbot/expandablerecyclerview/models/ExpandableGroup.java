/*
 * Stand-in for ExpandableGroup of thoughtbot's expandablerecyclerview. The served 1.0 build is
 * compiled against the pre-AndroidX support RecyclerView, which this app does not have. A titled
 * group of child items that a list can expand and collapse.
 */
package com.thoughtbot.expandablerecyclerview.models;

import java.util.List;

public class ExpandableGroup<T> {
    private final String title;
    private final List<T> items;

    public ExpandableGroup(String title, List<T> items) {
        this.title = title;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public List<T> getItems() {
        return items;
    }

    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
