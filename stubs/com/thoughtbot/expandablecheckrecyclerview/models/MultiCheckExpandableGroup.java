/*
 * Stand-in for MultiCheckExpandableGroup of thoughtbot's expandablecheckrecyclerview, which no
 * registry this build reaches serves. A group in which any number of children can be checked.
 */
package com.thoughtbot.expandablecheckrecyclerview.models;

import java.util.List;

public class MultiCheckExpandableGroup extends CheckedExpandableGroup {

    public MultiCheckExpandableGroup(String title, List items) {
        super(title, items);
    }

    @Override
    public void onChildClicked(int childIndex, boolean checked) {
        selectedChildren[childIndex] = checked;
    }
}
