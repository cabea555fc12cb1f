/*
 * Stand-in for CheckableChildViewHolder of thoughtbot's expandablecheckrecyclerview, which no
 * registry this build reaches serves. The row of a child; a click on it toggles its Checkable.
 */
package com.thoughtbot.expandablecheckrecyclerview.viewholders;

import android.view.View;
import android.widget.Checkable;

import androidx.recyclerview.widget.RecyclerView;

public abstract class CheckableChildViewHolder extends RecyclerView.ViewHolder {

    public CheckableChildViewHolder(View itemView) {
        super(itemView);
    }

    public abstract Checkable getCheckable();
}
