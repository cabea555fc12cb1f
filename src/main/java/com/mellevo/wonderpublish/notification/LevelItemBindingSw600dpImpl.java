/*
 * Puts a level string into the text view of one level row. Construction maps three slots (root at
 * 0, text at 1, image at 2), hands the image and text views to LevelItemBinding, keeps the root
 * LinearLayout and calls invalidateAll to force a first bind. setLevel, also reached through
 * setVariable, records the string, sets dirty bit 1 and requests a rebind; executeBindings then
 * snapshots and clears the flags under the lock before writing the text.
 */
package com.mellevo.wonderpublish.notification;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.mellevo.wonderpublish.R;

public class LevelItemBindingSw600dpImpl extends com.mellevo.wonderpublish.notification.LevelItemBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes;

  private static final SparseIntArray sViewsWithIds;

  static  {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slot 2 is looked up by id; the root and text view in slots 0 and 1 are the two whose tags
    // get cleared below.
    sViewsWithIds.put(R.id.levelImageView, 2);
  }

  private final LinearLayout rootLayout;

  /**
   * Set to 2 in invalidateAll during construction.
   */
  private long dirtyFlags = -1L;

  public LevelItemBindingSw600dpImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private LevelItemBindingSw600dpImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (androidx.appcompat.widget.AppCompatImageView) bindings[2],
        (android.widget.TextView) bindings[1]);
    this.levelTextView.setTag(null);
    this.rootLayout = (android.widget.LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    // Leaves the flags at 2, so the first pass sets levelTextView to the still-null level.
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
    // Any id other than 1 is refused with false.
    if(1 == variableId) {
      setLevel((java.lang.String) variable);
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
   * The string is stored before the flag is raised, so a pass that starts afterwards reads the new
   * value.
   */
  public void setLevel(java.lang.String Level) {
    this.mLevel = Level;
    synchronized(this) {
      dirtyFlags |= 1L;

    }
    notifyPropertyChanged(1);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    // The local copy is what the mask tests; the field is zeroed in the same locked block so later
    // setters raise fresh bits.
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    java.lang.String level = mLevel;

        // 3 masks both bits, so a change from setLevel (1) or invalidateAll (2) rewrites the text;
        // 0 skips it.
        if ((dirtyFlags & 3) != 0) {

      TextViewBindingAdapter.setText(this.levelTextView, level);
    }
  }
}
