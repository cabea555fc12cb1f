/*
 * Connects GroupMemberRequestActivity's annotated fields and click handler to the views in a given
 * root. The constructor looks up each required view by id, casts it to the field's type and
 * assigns it to the activity. The four clickable views get a DebouncingOnClickListener that
 * forwards to the activity's onClick. unbind reverses this by clearing the fields and listeners,
 * and may be called only once.
 */
package com.mellevo.wonderpublish.views.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;

public class GroupMemberRequestActivity_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and cleared on unbind; null here marks the binding as already
     * cleared.
     */
    private GroupMemberRequestActivity target;

    /**
     * The four clickable views are kept here only so unbind can remove their listeners.
     */
    private View btnBackView;

    private View headerBackView;

    private View rejectAllView;

    private View approveAllView;

    public GroupMemberRequestActivity_ViewBinding(GroupMemberRequestActivity target) {
        // Uses the activity's window decor view as the root, so every id is searched in the whole
        // window.
        this(target, target.getWindow().getDecorView());
    }

    public void unbind() {
        GroupMemberRequestActivity groupMemberRequestActivity = target;
        if (groupMemberRequestActivity != null) {
            target = null;
            groupMemberRequestActivity.btnBack = null;
            groupMemberRequestActivity.textviewHeaderBack = null;
            groupMemberRequestActivity.imagePageIcon = null;
            groupMemberRequestActivity.textviewHeaderAdminSettings = null;
            groupMemberRequestActivity.loadingIndicatorView = null;
            groupMemberRequestActivity.emptyStateLayout = null;
            groupMemberRequestActivity.textviewRejectAll = null;
            groupMemberRequestActivity.textviewApproveAll = null;
            groupMemberRequestActivity.layoutOptions = null;
            groupMemberRequestActivity.recyclerViewMembersRequest = null;
            // Listeners are removed after the fields are nulled; the saved view references keep
            // this possible.
            btnBackView.setOnClickListener(null);
            btnBackView = null;
            headerBackView.setOnClickListener(null);
            headerBackView = null;
            rejectAllView.setOnClickListener(null);
            rejectAllView = null;
            approveAllView.setOnClickListener(null);
            approveAllView = null;
            return;
        }
        // Reached on a second unbind, because target was set to null by the first.
        throw new IllegalStateException("Bindings already cleared.");
    }

    public GroupMemberRequestActivity_ViewBinding(final GroupMemberRequestActivity target, View source) {
        this.target = target;

        // findRequiredView throws when the id is missing from the layout, and the description text
        // names the field and method in the error. Binding fails at the first missing view.
        View view = Utils.findRequiredView(source, R.id.btnBack, "field 'btnBack' and method 'onClick'");
        target.btnBack = Utils.castView(view, R.id.btnBack, "field 'btnBack'", ImageView.class);
        btnBackView = view;
        // The debouncing listener drops quick repeat taps, so one tap starts one request.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.textview_header_back, "field 'textviewHeaderBack' and method 'onClick'");
        target.textviewHeaderBack = Utils.castView(view, R.id.textview_header_back, "field 'textviewHeaderBack'", TextView.class);
        headerBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Views without a click handler are found and cast in one call.
        target.imagePageIcon = Utils.findRequiredViewAsType(source, R.id.image_page_icon, "field 'imagePageIcon'", ImageView.class);
        target.textviewHeaderAdminSettings = Utils.findRequiredViewAsType(source, R.id.textview_header_admin_settings, "field 'textviewHeaderAdminSettings'", TextView.class);
        target.loadingIndicatorView = Utils.findRequiredViewAsType(source, R.id.groupLoader, "field 'loadingIndicatorView'", AVLoadingIndicatorView.class);
        target.emptyStateLayout = Utils.findRequiredViewAsType(source, R.id.empty_layout, "field 'emptyStateLayout'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.textview_reject_all, "field 'textviewRejectAll' and method 'onClick'");
        target.textviewRejectAll = Utils.castView(view, R.id.textview_reject_all, "field 'textviewRejectAll'", TextView.class);
        rejectAllView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.textview_approve_all, "field 'textviewApproveAll' and method 'onClick'");
        target.textviewApproveAll = Utils.castView(view, R.id.textview_approve_all, "field 'textviewApproveAll'", TextView.class);
        approveAllView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.layoutOptions = Utils.findRequiredViewAsType(source, R.id.layout_options, "field 'layoutOptions'", LinearLayout.class);
        target.recyclerViewMembersRequest = Utils.findRequiredViewAsType(source, R.id.recyclerView_members_request, "field 'recyclerViewMembersRequest'", RecyclerView.class);
    }
}
