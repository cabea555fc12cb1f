/*
 * Fills a notification list row from a NotificationModel. Construction maps six views out of the
 * inflated layout, gives four of them to the parent binding, and keeps the root and time views.
 * Setting the model or invalidating ORs bits into a dirty mask under the object lock and asks for
 * a rebind. executeBindings then snapshots and clears the mask and writes the model's time, title
 * and body into the text views.
 */
package com.mellevo.wonderpublish.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.android.wslibrary.models.NotificationModel;
import com.mellevo.wonderpublish.R;

public class NotificationListItemBinding extends AbstractNotificationBinding {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Slots 4 and 5 are located by id, and slots 0 to 3 come from the layout's binding tags,
     * giving the six entries that mapBindings is asked for.
     */
    private static final SparseIntArray viewIdMap = new SparseIntArray();
    static {
        viewIdMap.put(R.id.swipeLayout, 4);
        viewIdMap.put(R.id.notificationImageView, 5);
    }
    // views
    private final FrameLayout rootView;
    private final TextView timeView;

    // control dirty flags
    private long dirtyFlags = -1L;

    public NotificationListItemBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, includes, viewIdMap));
    }
    private NotificationListItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (AppCompatImageView) bindings[5]
            , (LinearLayout) bindings[4]
            , (TextView) bindings[1]
            , (TextView) bindings[2]
            );
        this.rootView = (FrameLayout) bindings[0];
        this.rootView.setTag(null);
        this.timeView = (TextView) bindings[3];
        this.timeView.setTag(null);
        this.senderTextView.setTag(null);
        this.messageTextView.setTag(null);
        setRootTag(root);
        // invalidateAll replaces the starting mask with bit 0x2, which still falls inside the 0x3
        // test, so the first pass writes all three texts even before a model is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Only variable id 3 is accepted and routed to setNotification; other ids return false so
        // the caller knows nothing was set.
        if (3 == variableId) {
            setNotification((NotificationModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setNotification(NotificationModel Notification) {
        this.notification = Notification;
        synchronized(this) {
            // OR keeps an invalidation bit 0x2 that is still pending, so both reasons survive
            // until the next executeBindings.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            // The swap happens under the lock, so a model set while this pass runs raises its bit
            // again and is picked up by a later pass.
            this.dirtyFlags = 0;
        }
        NotificationModel notification = this.notification;

        String notificationTimeTime = null;
        String notificationSender = null;
        String notificationMessage = null;

        if ((dirtyFlags & 0x3L) != 0) {



                // A null model leaves time, sender and message null, which empties the three
                // views.
                if (notification != null) {
                    // read NotificationModel.time
                    notificationTimeTime = notification.getTime();
                    // read NotificationModel.title
                    notificationSender = notification.getTitle();
                    // read NotificationModel.body
                    notificationMessage = notification.getBody();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.timeView, notificationTimeTime);
            TextViewBindingAdapter.setText(this.senderTextView, notificationSender);
            TextViewBindingAdapter.setText(this.messageTextView, notificationMessage);
        }
    }
}
