/*
 * Assigns WSMyToDoActivity's two @BindView fields from a view tree and clears them again in
 * unbind. The one-argument constructor searches the activity window's decor view. unbind may be
 * called only once.
 */
package com.mellevo.wonderpublish.views.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;

public class WSMyToDoActivity_ViewBinding implements Unbinder {
    private WSMyToDoActivity target;

    public WSMyToDoActivity_ViewBinding(WSMyToDoActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public WSMyToDoActivity_ViewBinding(WSMyToDoActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has another type. The
        // quoted field name is used in that error message.
        target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageView.class);
        target.pageTitle = Utils.findRequiredViewAsType(source, R.id.pageTitle, "field 'pageTitle'", WSTextView.class);
    }

    @Override
    public void unbind() {
        WSMyToDoActivity target = this.target;
        // A second unbind call throws, because target has already been set to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnBack = null;
        target.pageTitle = null;
    }
}
