/*
 * Binds a NotificationModel to one row view. The constructor maps the inflated tree into a
 * six-slot array, passes the image, swipe container, sender and message views to the parent
 * binding, and keeps the root and time views here. setNotification and invalidateAll set bits in a
 * dirty mask under the object lock and request a rebind. executeBindings later takes and clears
 * that mask and copies the model's time, title and body into the three text views.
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

public class NotificationItemBinding extends AbstractNotificationBinding {

    private static final ViewDataBinding.IncludedLayouts includes = null;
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

    public NotificationItemBinding(DataBindingComponent bindingComponent, View root) {
        // Six slots: 0 to 3 are the views tagged for binding in the layout, and 4 and 5 are found
        // by id through viewIdMap.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, includes, viewIdMap));
    }
    private NotificationItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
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
        // Makes the first executeBindings fill every text view even if no notification is ever
        // set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit 0x2 marks full invalidation and 0x1 a new notification; executeBindings tests
            // both at once with the mask 0x3.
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
        // Id 3 is the notification variable; any other id leaves state unchanged and returns
        // false.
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
            // Reading and zeroing under one lock means a setNotification made during binding sets
            // its bit again and is handled by the next pass instead of being lost.
            this.dirtyFlags = 0;
        }
        NotificationModel notification = this.notification;

        String notificationTimeTime = null;
        String notificationSender = null;
        String notificationMessage = null;

        if ((dirtyFlags & 0x3L) != 0) {



                // With a null model all three strings stay null, so the views are cleared rather
                // than showing a previous row's text.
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
