/*
 * Shows a NotificationModel's sender, sent time and message in one notification row. Construction
 * maps seven slots, gives the icon, options image, swipe layout, sent-time and message views to
 * NotificationItemBinding, and keeps the root FrameLayout and sender text as private fields before
 * forcing a first bind through invalidateAll. setModel, or setVariable with id 3, records the
 * model, raises dirty bit 1 and requests a rebind. executeBindings clears the flags under the lock
 * and writes the three strings when any bit was set.
 */
package com.mellevo.wonderpublish.notification;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.android.wslibrary.models.NotificationModel;
import com.mellevo.wonderpublish.R;

public class NotificationItemBindingSw600dpImpl extends com.mellevo.wonderpublish.notification.NotificationItemBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes;

  private static final SparseIntArray sViewsWithIds;

  static  {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Only these three views are located by id; the root and three text views in slots 0 to 3 are
    // the ones whose tags get cleared.
    sViewsWithIds.put(R.id.swipeLayout, 4);
    sViewsWithIds.put(R.id.notificationImageView, 5);
    sViewsWithIds.put(R.id.optionsImageView, 6);
  }

  private final FrameLayout rootLayout;

  private final TextView senderText;

  /**
   * Replaced by 2 in invalidateAll during construction.
   */
  private long dirtyFlags = -1L;

  public NotificationItemBindingSw600dpImpl(DataBindingComponent bindingComponent,
      View root) {
    // 7 is the slot count, one more than 6, the highest index in the table.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }

  private NotificationItemBindingSw600dpImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slot order matters: bindings[2] becomes sentTimeText and bindings[3] messageText, matching
    // the base parameter list.
    super(bindingComponent, root, 0, (androidx.appcompat.widget.AppCompatImageView) bindings[5],
        (android.widget.ImageView) bindings[6], (android.widget.LinearLayout) bindings[4], (android.widget.TextView) bindings[2],
        (android.widget.TextView) bindings[3]);
    this.rootLayout = (android.widget.FrameLayout) bindings[0];
    this.rootLayout.setTag(null);
    // The sender text is held here rather than in NotificationItemBinding, so only this class
    // writes to it.
    this.senderText = (android.widget.TextView) bindings[1];
    this.senderText.setTag(null);
    this.sentTimeText.setTag(null);
    this.messageText.setTag(null);
    setRootTag(root);
    // Narrows the flags from -1 to 2 and schedules the first pass.
    invalidateAll();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if(dirtyFlags != 0) {
        return true;
      }
      return false;
    }
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    boolean variableSet = true;
    // Ids other than 3 are refused with false and nothing is stored.
    if(3 == variableId) {
      setModel((NotificationModel) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      dirtyFlags = 2L;
    }
    requestRebind();
  }

  /**
   * Storing the model before setting bit 1 guarantees that a pass started after the flag change
   * reads this model.
   */
  public void setModel(NotificationModel Model) {
    this.mModel = Model;
    synchronized(this) {
      dirtyFlags |= 1L;

    }
    notifyPropertyChanged(3);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    // The flags are read and zeroed in one locked step, so a concurrent setModel raises a fresh
    // bit and triggers another pass.
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    java.lang.String modelMessage = null;
    java.lang.String modelSentTime = null;
    java.lang.String modelSender = null;
    com.android.wslibrary.models.NotificationModel model = mModel;

        // Mask 3 picks up bit 1 from setModel or bit 2 from invalidateAll; a null model leaves all
        // three strings null.
        if ((dirtyFlags & 3) != 0) {
      if (model != null) {
        // read model.sender
        modelSender = model.getSender();
        // read model.message
        modelMessage = model.getMessage();
        // read model.sentTime
        modelSentTime = model.getSentTime();
      }
    }
    // The three texts are written together, so a partial update of the row cannot occur within one
    // pass.
    if ((dirtyFlags & 3) != 0) {

      TextViewBindingAdapter.setText(this.senderText, modelSender);
      TextViewBindingAdapter.setText(this.sentTimeText, modelSentTime);
      TextViewBindingAdapter.setText(this.messageText, modelMessage);
    }
  }
}
