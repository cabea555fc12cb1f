/*
 * Assigns WSNotificationActivity's three @BindView fields from a view tree and clears them in
 * unbind. The one-argument constructor searches the activity window's decor view. Each lookup
 * throws if its id is missing or has another view type, and the quoted field name goes into that
 * message. unbind can run only once.
 */
package com.mellevo.wonderpublish.views.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;

public class WSNotificationActivity_ViewBinding implements Unbinder {
    private WSNotificationActivity target;

    public WSNotificationActivity_ViewBinding(WSNotificationActivity target) {
        // The decor view is the root of the whole window, so every bound id is searched across the
        // full activity layout.
        this(target, target.getWindow().getDecorView());
    }

    public WSNotificationActivity_ViewBinding(WSNotificationActivity target, View source) {
        this.target = target;

        target.pageTitle = Utils.findRequiredViewAsType(source, R.id.pageTitle, "field 'pageTitle'", WSTextView.class);
        target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageView.class);
        target.refreshNotification = Utils.findRequiredViewAsType(source, R.id.notificationRefresh, "field 'refreshNotification'", TextView.class);
    }

    @Override
    public void unbind() {
        WSNotificationActivity target = this.target;
        // target becomes null on the first unbind, so a repeated call throws instead of clearing
        // the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.pageTitle = null;
        target.btnBack = null;
        target.refreshNotification = null;
    }
}
