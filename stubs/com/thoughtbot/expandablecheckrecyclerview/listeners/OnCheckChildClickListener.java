/*
 * Stand-in for OnCheckChildClickListener of thoughtbot's expandablecheckrecyclerview, which no
 * registry this build reaches serves. Hears that a child was clicked and checked or unchecked.
 */
package com.thoughtbot.expandablecheckrecyclerview.listeners;

import android.view.View;

import com.thoughtbot.expandablecheckrecyclerview.models.CheckedExpandableGroup;

public interface OnCheckChildClickListener {
    void onCheckChildClick(View view, boolean checked, CheckedExpandableGroup group, int childIndex);
}
