/*
 * Binds a NotificationModel into one notification row. The constructor maps seven view slots,
 * passes five views to NotificationItemBinding, keeps the root FrameLayout and the sender text
 * itself, clears the tags of the four bound views and calls invalidateAll. setModel, directly or
 * through setVariable, stores the model and marks a change, invalidateAll marks a full bind, and
 * each requests a rebind. executeBindings takes and clears the flags under the lock, then writes
 * the sender, sent time and message into their text views.
 */
package com.mellevo.wonderpublish.notification;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.android.wslibrary.models.NotificationModel;
import com.mellevo.wonderpublish.R;

public class NotificationItemBindingImpl extends NotificationItemBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes;

  private static final SparseIntArray sViewsWithIds;

  static  {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slots 4 to 6 come from this id table; slots 0 to 3 are the root, sender, sent-time and
    // message views, whose tags are cleared in the constructor.
    sViewsWithIds.put(R.id.swipeLayout, 4);
    sViewsWithIds.put(R.id.notificationImageView, 5);
    sViewsWithIds.put(R.id.optionsImageView, 6);
  }

  private final FrameLayout rootLayout;

  /**
   * Kept only in this class, so code holding a NotificationItemBinding cannot reach it.
   */
  private final TextView senderText;

  /**
   * Bit 1 marks a changed model and bit 2 a full first bind; the constructor replaces the starting
   * -1 through invalidateAll.
   */
  private long dirtyFlags = -1L;

  public NotificationItemBindingImpl(DataBindingComponent bindingComponent,
      View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }

  private NotificationItemBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Positions must follow NotificationItemBinding's parameters: slot 4 goes to swipeLayout, slot
    // 2 to sentTimeText and slot 3 to messageText.
    super(bindingComponent, root, 0, (AppCompatImageView) bindings[5],
        (ImageView) bindings[6], (LinearLayout) bindings[4], (TextView) bindings[2],
        (TextView) bindings[3]);
    this.rootLayout = (FrameLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.senderText = (TextView) bindings[1];
    this.senderText.setTag(null);
    this.sentTimeText.setTag(null);
    this.messageText.setTag(null);
    setRootTag(root);
    // Leaves the flags at 2 and requests the first bind, which writes null texts until a model is
    // set.
    invalidateAll();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // The local field count is 0, so no model field is observed and changes inside the model do
    // not rebind by themselves.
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
    // Only id 3 is applied; other ids return false and a model of another type fails at the cast.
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
   * mModel is written before the flag, so the next pass reads this model; null is accepted and
   * blanks the three texts.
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
    // The flags are snapshotted and cleared in one synchronized block so a setModel during the
    // pass is not lost.
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    String modelMessage = null;
    String modelSentTime = null;
    java.lang.String modelSender = null;
    com.android.wslibrary.models.NotificationModel model = mModel;

        // After construction the flags are 2 and 2 & 3 is nonzero, so with no model yet all three
        // texts are set to null.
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
    if ((dirtyFlags & 3) != 0) {

      TextViewBindingAdapter.setText(this.senderText, modelSender);
      TextViewBindingAdapter.setText(this.sentTimeText, modelSentTime);
      TextViewBindingAdapter.setText(this.messageText, modelMessage);
    }
  }
}
