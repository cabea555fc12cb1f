/*
 * Stand-in for GroupViewHolder of thoughtbot's expandablerecyclerview. The served 1.0 build is
 * compiled against the pre-AndroidX support RecyclerView, which this app does not have. The row of
 * a group; its adapter calls expand() or collapse() to show the group's state.
 */
package com.thoughtbot.expandablerecyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GroupViewHolder extends RecyclerView.ViewHolder {

    public GroupViewHolder(View itemView) {
        super(itemView);
    }

    public void expand() {
    }

    public void collapse() {
    }
}
