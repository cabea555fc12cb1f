/*
 * Binds a level string into one level row. The constructor maps three view slots, passes the image
 * and text views to LevelItemBinding, keeps the root LinearLayout itself and calls invalidateAll.
 * setLevel or setVariable stores the string and sets dirty bit 1, invalidateAll sets bit 2, and
 * executeBindings clears the flags under the lock and writes the string to levelTextView when
 * either bit is set.
 */
package com.mellevo.wonderpublish.notification;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.mellevo.wonderpublish.R;

public class LevelItemBindingImpl extends LevelItemBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes;

  private static final SparseIntArray sViewsWithIds;

  static  {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Only the image view is found by id, at slot 2; slot 0 is the root and slot 1 the text view,
    // whose tags are cleared in the constructor.
    sViewsWithIds.put(R.id.levelImageView, 2);
  }

  private final LinearLayout rootLayout;

  /**
   * Replaced by 2 in invalidateAll during construction.
   */
  private long dirtyFlags = -1L;

  public LevelItemBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private LevelItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (AppCompatImageView) bindings[2],
        (TextView) bindings[1]);
    this.levelTextView.setTag(null);
    this.rootLayout = (LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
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
    // Only variable id 1 is applied; other ids return false and leave mLevel unchanged.
    if(1 == variableId) {
      setLevel((String) variable);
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
   * A null level is stored and later written as null text.
   */
  public void setLevel(String Level) {
    this.mLevel = Level;
    synchronized(this) {
      dirtyFlags |= 1L;

    }
    notifyPropertyChanged(1);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    // Taking and zeroing the flags together under the lock lets a setLevel during the pass
    // schedule its own rebind.
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    java.lang.String level = mLevel;

        // Either bit triggers the write: 2 after construction, 1 after setLevel, 3 when both are
        // pending.
        if ((dirtyFlags & 3) != 0) {

      TextViewBindingAdapter.setText(this.levelTextView, level);
    }
  }
}
