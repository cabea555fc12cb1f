/*
 * Stand-in for StickyHeaderLayoutManager of the stickyheaders library (org.zakariya.stickyheaders),
 * which no registry this build reaches serves. It lays the rows of a SectioningAdapter out in one
 * vertical list; section headers scroll with their items instead of staying pinned.
 */
package org.zakariya.stickyheaders;

import androidx.recyclerview.widget.LinearLayoutManager;

public class StickyHeaderLayoutManager extends LinearLayoutManager {

    public StickyHeaderLayoutManager() {
        // LinearLayoutManager keeps no reference to the context it is given
        super(null);
    }
}
