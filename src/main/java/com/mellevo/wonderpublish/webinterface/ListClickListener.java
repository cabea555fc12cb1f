/*
 * Click callbacks for a grouped list: a group by its position, or an item by its index within a
 * group.
 */
package com.mellevo.wonderpublish.webinterface;

import android.view.View;

public interface ListClickListener {
    void onGroupClick(View view, int position);
    void onItemClick(View view, int index, int groupPosition);
}
