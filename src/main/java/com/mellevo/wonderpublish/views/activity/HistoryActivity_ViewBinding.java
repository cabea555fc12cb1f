/*
 * Binds HistoryActivity's single rlViewMore layout from a source view and clears it again on
 * unbind; no click handling is attached.
 */
package com.mellevo.wonderpublish.views.activity;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellevo.wonderpublish.R;

public class HistoryActivity_ViewBinding implements Unbinder {
    private HistoryActivity target;

    /**
     * Uses the window decor view as the root, so the content view must already be set.
     */
    public HistoryActivity_ViewBinding(HistoryActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public HistoryActivity_ViewBinding(HistoryActivity target, View source) {
        this.target = target;

        target.rlViewMore = Utils.findRequiredViewAsType(source, R.id.rlViewMore, "field 'rlViewMore'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        HistoryActivity target = this.target;
        // Throws on a second call, because target is nulled on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rlViewMore = null;
    }
}
