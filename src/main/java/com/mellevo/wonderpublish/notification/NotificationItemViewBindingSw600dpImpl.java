/*
 * Fills one notification row from a NotificationModel. The constructor captures six mapped views
 * and schedules a first pass, the setters store the model and raise a dirty bit, and
 * executeBindings later writes title, body and time into the text views. The flags are read and
 * written only inside synchronized(this).
 */
package com.mellevo.wonderpublish.notification;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.mellevo.wonderpublish.R;

/**
 * Same mapping and rebind rules as NotificationItemViewBindingImpl; changes to one should be matched
 * in the other.
 */
public class NotificationItemViewBindingSw600dpImpl extends NotificationItemViewBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;

    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;

        sViewsWithIds = new SparseIntArray();
        // Id-mapped views take slots 4 and 5, and slots 0 to 3 hold the root frame and the three
        // text views.
        sViewsWithIds.put(R.id.swipeLayout, 4);
        sViewsWithIds.put(R.id.notificationImageView, 5);
    }

    private final FrameLayout rootLayout;

    private final TextView timeView;

    /**
     * Holds 0x1 for a new model and 0x2 for full invalidation; the initial -1 is overwritten by
     * invalidateAll in the constructor.
     */
    private long dirtyFlags = -1;

    public NotificationItemViewBindingSw600dpImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private NotificationItemViewBindingSw600dpImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (androidx.appcompat.widget.AppCompatImageView) bindings[5]
                , (android.widget.LinearLayout) bindings[4]
                , (android.widget.TextView) bindings[1]
                , (android.widget.TextView) bindings[2]
        );
        this.rootLayout = (android.widget.FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.timeView = (android.widget.TextView) bindings[3];
        this.timeView.setTag(null);
        this.titleView.setTag(null);
        this.bodyView.setTag(null);
        setRootTag(root);
        // Sets the flags to 2, and 2 & 3 is nonzero, so the first pass writes all three texts even
        // with no model.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and reset under the lock: a setter running during the pass raises a bit again,
        // so its change gets another pass.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        String notificationModelTime = null;
        String notificationModelTitle = null;
        String notificationModelBody = null;
        com.android.wslibrary.models.NotificationModel notificationModel = this.notificationModel;

        if ((dirtyFlags & 3L) != 0) {


            // A null model leaves all three strings null, so the views get null text rather than
            // keeping what they showed before.
            if (notificationModel != null) {
                // read notificationModel.title
                notificationModelTitle = notificationModel.getTitle();
                // read notificationModel.body
                notificationModelBody = notificationModel.getBody();
                // read notificationModel.time
                notificationModelTime = notificationModel.getTime();
            }
        }
        if ((dirtyFlags & 3L) != 0) {

            TextViewBindingAdapter.setText(this.timeView, notificationModelTime);
            TextViewBindingAdapter.setText(this.titleView, notificationModelTitle);
            TextViewBindingAdapter.setText(this.bodyView, notificationModelBody);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (local field count 0), so no field change ever asks
        // for a rebind.
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only id 3 is handled, and its value is cast to NotificationModel, so another type throws
        // ClassCastException; any other id returns false.
        if (3 == variableId) {
            setNotificationModel((com.android.wslibrary.models.NotificationModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setNotificationModel(com.android.wslibrary.models.NotificationModel notificationModel) {
        this.notificationModel = notificationModel;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
}
