/*
 * Binds a GroupSettingsActivity's header and settings-row views to its fields and sends taps on
 * six of them to the activity's single onClick method. The constructor looks up each id in a
 * source view and stores the view on the target. For clickable views it also keeps a private
 * reference, so that unbind can detach the listener later. unbind may run only once: it clears the
 * activity's fields and these listener references, so neither the binding nor the views keep the
 * activity reachable.
 */
package com.mellevo.wonderpublish.views.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mellevo.wonderpublish.R;

public class GroupSettingsActivity_ViewBinding implements Unbinder {
    /**
     * The bound activity. It becomes null after unbind, which is how a second unbind call is
     * detected.
     */
    private GroupSettingsActivity target;

    /**
     * Kept only so unbind can remove the click listener set on this view; each clickable view has
     * one such field.
     */
    private View btnBackView;
    private View textviewHeaderBackView;
    private View layoutReportedView;
    private View layoutMembersRequestView;
    private View layoutMembersView;
    private View layoutEditGroupView;

    /**
     * Binds an activity using its window's decor view as the search root, so the content view must
     * already be set when this runs.
     */
    public GroupSettingsActivity_ViewBinding(GroupSettingsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * source is the root searched for every id; the description string passed with each lookup
     * names the field and method the view is wanted for.
     */
    public GroupSettingsActivity_ViewBinding(final GroupSettingsActivity target, View source) {
        this.target = target;

        View view;
        // Each clickable view goes through the same steps: look it up, assign it to the target
        // field, keep a reference, and attach a listener that forwards the tapped view to
        // target.onClick. onClick must therefore tell these views apart by their ids.
        view = Utils.findRequiredView(source, R.id.btnBack, "field 'btnBack' and method 'onClick'");
        target.btnBack = Utils.castView(view, R.id.btnBack, "field 'btnBack'", ImageView.class);
        btnBackView = view;
        // Butter Knife's DebouncingOnClickListener collapses rapid repeat taps, so onClick is not
        // run twice for a quick double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.textview_header_back, "field 'textviewHeaderBack' and method 'onClick'");
        target.textviewHeaderBack = Utils.castView(view, R.id.textview_header_back, "field 'textviewHeaderBack'", TextView.class);
        textviewHeaderBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // These two views get no click listener, so they have no private reference field and
        // unbind only nulls their target fields.
        target.imageViewSettings = Utils.findRequiredViewAsType(source, R.id.imageView_settings, "field 'imageViewSettings'", ImageView.class);
        target.textviewHeaderAdminSettings = Utils.findRequiredViewAsType(source, R.id.textview_header_admin_settings, "field 'textviewHeaderAdminSettings'", TextView.class);
        view = Utils.findRequiredView(source, R.id.layout_reported, "field 'layoutReported' and method 'onClick'");
        target.layoutReported = Utils.castView(view, R.id.layout_reported, "field 'layoutReported'", LinearLayout.class);
        layoutReportedView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_members_request, "field 'layoutMembersRequest' and method 'onClick'");
        target.layoutMembersRequest = Utils.castView(view, R.id.layout_members_request, "field 'layoutMembersRequest'", LinearLayout.class);
        layoutMembersRequestView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_members, "field 'layoutMembers' and method 'onClick'");
        target.layoutMembers = Utils.castView(view, R.id.layout_members, "field 'layoutMembers'", LinearLayout.class);
        layoutMembersView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_edit_group, "field 'layoutEditGroup' and method 'onClick'");
        target.layoutEditGroup = Utils.castView(view, R.id.layout_edit_group, "field 'layoutEditGroup'", LinearLayout.class);
        layoutEditGroupView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        GroupSettingsActivity target = this.target;
        // A second unbind throws instead of passing silently, because the first call set target to
        // null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnBack = null;
        target.textviewHeaderBack = null;
        target.imageViewSettings = null;
        target.textviewHeaderAdminSettings = null;
        target.layoutReported = null;
        target.layoutMembersRequest = null;
        target.layoutMembers = null;
        target.layoutEditGroup = null;

        // Each anonymous listener captures the activity through target, so removing the listeners
        // drops the views' hold on the activity.
        btnBackView.setOnClickListener(null);
        btnBackView = null;
        textviewHeaderBackView.setOnClickListener(null);
        textviewHeaderBackView = null;
        layoutReportedView.setOnClickListener(null);
        layoutReportedView = null;
        layoutMembersRequestView.setOnClickListener(null);
        layoutMembersRequestView = null;
        layoutMembersView.setOnClickListener(null);
        layoutMembersView = null;
        layoutEditGroupView.setOnClickListener(null);
        layoutEditGroupView = null;
    }
}
