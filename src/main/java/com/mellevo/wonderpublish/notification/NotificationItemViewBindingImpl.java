/*
 * Binds one notification row. The constructor maps the inflated views into slots and forces a
 * first pass. setNotificationModel or setVariable stores the model and marks it dirty.
 * executeBindings, run later by the binding framework, copies the model's title, body and time
 * into three text views. dirtyFlags is shared between the setters and the pass and is only touched
 * under synchronized(this).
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

public class NotificationItemViewBindingImpl extends NotificationItemViewBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    // Views found by id go to slots 4 and 5; slots 0 to 3 hold the root and the three text views,
    // as the constructor's casts show.
    sViewsWithIds.put(R.id.swipeLayout, 4);
    sViewsWithIds.put(R.id.notificationImageView, 5);
  }

  private final FrameLayout rootLayout;

  private final TextView timeView;

  /**
   * Bit 0x1 marks a new model and bit 0x2 a full invalidation; the starting -1 is replaced when
   * the constructor calls invalidateAll.
   */
  private long dirtyFlags = -1;

  public NotificationItemViewBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private NotificationItemViewBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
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
    // Sets the flags to 2 so the first pass fills the text views even before any model is set;
    // with no model they get null text.
    invalidateAll();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Copies and clears the flags under the lock, so a model set during this pass raises a bit
    // again and triggers another pass instead of being lost.
    synchronized(this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    String notificationModelTime = null;
    String notificationModelTitle = null;
    String notificationModelBody = null;
    com.android.wslibrary.models.NotificationModel notificationModel = this.notificationModel;

    // Mask 3 covers both bits: after the constructor the flags are 2, and 2 & 3 = 2, so the texts
    // are written; after setNotificationModel the flags include 1.
    if ((dirtyFlags & 3L) != 0) {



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
    return false;
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      return dirtyFlags != 0;
    }
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      dirtyFlags = 2L;
    }
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    boolean variableSet = true;
    if (3 == variableId) {
      setNotificationModel((com.android.wslibrary.models.NotificationModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setNotificationModel(com.android.wslibrary.models.NotificationModel notificationModel) {
    this.notificationModel = notificationModel;
    synchronized(this) {
      dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(3);
    super.requestRebind();
  }
}
