/*
 * Connects the activity's annotated fields and its onClick handler to views in its window, in the
 * form ButterKnife generates. The constructor looks up each id, casts the view and assigns it to
 * the matching field. The four clickable views also get a debouncing listener that forwards to the
 * activity's onClick. unbind reverses all of this by clearing every field and listener, and it may
 * run only once.
 */
package com.mellevo.wonderpublish.views.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;

public class GroupMembersActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, and this null value is what detects a second unbind.
     */
    private GroupMembersActivity target;

    /**
     * The clickable views are kept separately so unbind can detach their listeners after the
     * target's fields have been cleared.
     */
    private View btnBackView;

    private View textviewAdminsOptView;

    private View textviewHeaderBackView;

    private View textviewMembersOptView;

    @UiThread
    public GroupMembersActivity_ViewBinding(GroupMembersActivity target) {
        // Uses the window's decor view as the search root, so ids anywhere in the activity's
        // content can be found.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public GroupMembersActivity_ViewBinding(final GroupMembersActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is missing; the description string names the field and
        // method for that error message.
        view = Utils.findRequiredView(source, R.id.btnBack, "field 'btnBack' and method 'onClick'");
        target.btnBack = Utils.castView(view, R.id.btnBack, "field 'btnBack'", ImageView.class);
        btnBackView = view;
        // The debouncing listener drops a second click that arrives before the first one has been
        // handled, so a quick double tap runs onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.textview_header_back, "field 'textviewHeaderBack' and method 'onClick'");
        target.textviewHeaderBack = Utils.castView(view, R.id.textview_header_back, "field 'textviewHeaderBack'", TextView.class);
        textviewHeaderBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Views without a click handler are looked up and cast in a single call.
        target.imagePageIcon = Utils.findRequiredViewAsType(source, R.id.image_page_icon, "field 'imagePageIcon'", ImageView.class);
        target.textviewHeaderAdminSettings = Utils.findRequiredViewAsType(source, R.id.textview_header_admin_settings, "field 'textviewHeaderAdminSettings'", TextView.class);
        target.loadingIndicatorView = Utils.findRequiredViewAsType(source, R.id.groupLoader, "field 'loadingIndicatorView'", AVLoadingIndicatorView.class);
        target.emptyStateLayout = Utils.findRequiredViewAsType(source, R.id.empty_layout, "field 'emptyStateLayout'", LinearLayout.class);
        target.recyclerViewMembers = Utils.findRequiredViewAsType(source, R.id.recyclerView_members, "field 'recyclerViewMembers'", RecyclerView.class);
        target.recyclerViewAdmins = Utils.findRequiredViewAsType(source, R.id.recyclerView_admins, "field 'recyclerViewAdmins'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.textview_Admins_opt, "field 'textviewAdminsOpt' and method 'onClick'");
        target.textviewAdminsOpt = Utils.castView(view, R.id.textview_Admins_opt, "field 'textviewAdminsOpt'", TextView.class);
        textviewAdminsOptView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.textview_members_opt, "field 'textviewMembersOpt' and method 'onClick'");
        target.textviewMembersOpt = Utils.castView(view, R.id.textview_members_opt, "field 'textviewMembersOpt'", TextView.class);
        textviewMembersOptView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.layoutOptions = Utils.findRequiredViewAsType(source, R.id.layout_options, "field 'layoutOptions'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        GroupMembersActivity target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnBack = null;
        target.textviewHeaderBack = null;
        target.imagePageIcon = null;
        target.textviewHeaderAdminSettings = null;
        target.loadingIndicatorView = null;
        target.emptyStateLayout = null;
        target.recyclerViewMembers = null;
        target.recyclerViewAdmins = null;
        target.textviewAdminsOpt = null;
        target.textviewMembersOpt = null;
        target.layoutOptions = null;

        // The anonymous listeners capture the activity, so removing them stops the views from
        // keeping it reachable after unbind.
        btnBackView.setOnClickListener(null);
        btnBackView = null;
        textviewHeaderBackView.setOnClickListener(null);
        textviewHeaderBackView = null;
        textviewAdminsOptView.setOnClickListener(null);
        textviewAdminsOptView = null;
        textviewMembersOptView.setOnClickListener(null);
        textviewMembersOptView = null;
    }
}
