/*
 * Binds one download row of a layout variant to a VideoDownload model and keeps it current. The
 * static table gives slot numbers to the id-bearing views, mapBindings fills all 28 slots, and the
 * private constructor hands them to the base class, clears tags and schedules the first pass.
 * setModel raises bit 1 and requests a rebind. executeBindings takes and clears the dirty bits
 * under the lock, reads six values from the model and writes them into five text views and the
 * progress bar. The dirty bits are the only state shared by these methods, and hasPendingBindings
 * reads them.
 */
package com.mellevo.wonderpublish.notification;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.android.wslibrary.models.VideoDownload;
import com.mellevo.wonderpublish.R;

/**
 * Same binding as DownloadItemBindingImpl for another layout variant; slot numbers and variable id
 * 2 must stay in step with it.
 */
public class DownloadItemBindingSw600dpImpl extends com.mellevo.wonderpublish.notification.DownloadItemBinding {

  /**
   * Null because this layout includes no other layouts.
   */
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  private static final SparseIntArray sViewsWithIds;

  static  {
    sIncludes = null;
    // Slots 0 to 6 are not listed here; mapBindings finds those views by their binding tags.
    sViewsWithIds = new SparseIntArray();
    // Slots 7 to 27 must match the ids in this variant of the layout.
    sViewsWithIds.put(R.id.downloadCardView, 7);
    sViewsWithIds.put(R.id.videolayout, 8);
    sViewsWithIds.put(R.id.videothumbnaillayout, 9);
    sViewsWithIds.put(R.id.videolinkthumbnail, 10);
    sViewsWithIds.put(R.id.bottomLine, 11);
    sViewsWithIds.put(R.id.bookDetails, 12);
    sViewsWithIds.put(R.id.courseTitleLayout, 13);
    sViewsWithIds.put(R.id.booktitle, 14);
    sViewsWithIds.put(R.id.chapterTitleLayout, 15);
    sViewsWithIds.put(R.id.chapterlabel, 16);
    sViewsWithIds.put(R.id.optionslayout, 17);
    sViewsWithIds.put(R.id.deleteCheckbox, 18);
    sViewsWithIds.put(R.id.cancelHolder, 19);
    sViewsWithIds.put(R.id.cancel_progress_layout, 20);
    sViewsWithIds.put(R.id.optionCancelImgView, 21);
    sViewsWithIds.put(R.id.pauseLayout, 22);
    sViewsWithIds.put(R.id.optionPauseImgView, 23);
    sViewsWithIds.put(R.id.pauseTextView, 24);
    sViewsWithIds.put(R.id.startDownloadLayout, 25);
    sViewsWithIds.put(R.id.optionStartImgView, 26);
    sViewsWithIds.put(R.id.downloadTextView, 27);
  }

  /**
   * Set to 2 in invalidateAll during construction.
   */
  private long dirtyFlags = -1L;

  public DownloadItemBindingSw600dpImpl(DataBindingComponent bindingComponent,
      View root) {
    // 28 slots, one per view from 0 to 27.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 28, sIncludes, sViewsWithIds));
  }

  private DownloadItemBindingSw600dpImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Cast order must follow the base constructor's parameters; slot 5 is the progress bar and
    // slot 1 the status text.
    super(bindingComponent, root, 0, (android.widget.RelativeLayout) bindings[12], (android.widget.TextView) bindings[14],
        (android.view.View) bindings[11], (android.widget.LinearLayout) bindings[19],
        (android.widget.RelativeLayout) bindings[20], (android.widget.LinearLayout) bindings[15],
        (android.widget.TextView) bindings[16], (android.widget.TextView) bindings[3],
        (android.widget.LinearLayout) bindings[13], (android.widget.TextView) bindings[2],
        (androidx.appcompat.widget.AppCompatCheckBox) bindings[18], (androidx.cardview.widget.CardView) bindings[7], (android.widget.TextView) bindings[27],
        (android.widget.TextView) bindings[4], (android.widget.ProgressBar) bindings[5],
        (androidx.appcompat.widget.AppCompatImageView) bindings[21], (androidx.appcompat.widget.AppCompatImageView) bindings[23],
        (androidx.appcompat.widget.AppCompatImageView) bindings[26], (android.widget.RelativeLayout) bindings[17],
        (android.widget.RelativeLayout) bindings[22], (android.widget.TextView) bindings[24], (android.widget.TextView) bindings[6],
        (android.widget.RelativeLayout) bindings[25], (android.widget.RelativeLayout) bindings[0], (android.widget.LinearLayout) bindings[8],
        (android.widget.ImageView) bindings[10], (android.widget.TextView) bindings[1], (android.widget.RelativeLayout) bindings[9]);
    // The binding tags are cleared once mapBindings has used them; each of these views must exist
    // in this layout, or setTag is called on null and throws.
    this.chapterTitleText.setTag(null);
    this.courseTitle.setTag(null);
    this.progressText.setTag(null);
    this.downloadProgressBar.setTag(null);
    this.subtitleText.setTag(null);
    this.rootLayout.setTag(null);
    this.statusText.setTag(null);
    // Links the root view back to this binding object.
    setRootTag(root);
    // The field starts at -1, and this call replaces that with 2 and requests the first pass.
    invalidateAll();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are bound, so a field change never triggers a rebind.
    return false;
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Any set bit counts as pending, including the 2 left by the constructor until the first
      // pass has run.
      if(dirtyFlags != 0) {
        return true;
      }
      return false;
    }
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    boolean variableSet = true;
    // Variable id 2 is the model; other ids return false.
    if(2 == variableId) {
      // A value of another type throws ClassCastException; a null model is accepted and clears the
      // row on the next pass.
      setModel((VideoDownload) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Plain assignment drops a pending bit 1, but 2 & 3 is nonzero, so the next pass still
      // rebinds every view.
      dirtyFlags = 2L;
    }
    requestRebind();
  }

  public void setModel(VideoDownload Model) {
    this.mModel = Model;
    synchronized(this) {
      // ORed so the first-bind bit is not cleared.
      dirtyFlags |= 1L;

    }
    // Listeners for property 2 are told before the rebind is requested.
    notifyPropertyChanged(2);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    // The local copy shadows the field, so every check below uses the snapshot rather than the
    // live value.
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = this.dirtyFlags;
      // Read and reset under the lock so later changes still trigger a rebind.
      this.dirtyFlags = 0;
    }
    // All strings start null, so they stay null when there is no model.
    java.lang.String downloadTitle = null;
    java.lang.String downloadPercentage = null;
    java.lang.String downloadStatus = null;
    java.lang.String modelUrl = null;
    com.android.wslibrary.models.VideoDownload model = mModel;
    java.lang.String modelFileNameWithoutExtension = null;
    // Stays 0 for a null model, which resets the bar.
    int downloadProgress = 0;

        // Bit 1 (model set) and bit 2 (invalidateAll) both pass this mask; with flags 2 and no
        // model, every text is set to null and the bar to 0.
        if ((dirtyFlags & 3) != 0) {
      if (model != null) {
        // read model.title
        downloadTitle = model.getTitle();
        // read model.progressPercent
        downloadPercentage = model.getProgressPercent();
        // read model.status
        downloadStatus = model.getStatus();
        // read model.url
        modelUrl = model.getUrl();
        // read model.fileNameWithoutExtension
        modelFileNameWithoutExtension = model.getFileNameWithoutExtension();
        // read model.progress
        downloadProgress = model.getProgress();
      }
    }
    if ((dirtyFlags & 3) != 0) {

      // The url goes to chapterTitleText and the file name to progressText.
      TextViewBindingAdapter.setText(this.chapterTitleText, modelUrl);
      TextViewBindingAdapter.setText(this.courseTitle, downloadTitle);
      TextViewBindingAdapter.setText(this.progressText, modelFileNameWithoutExtension);
      // The int from getProgress is passed on unscaled, so a progress of 40 sets the bar to 40.
      this.downloadProgressBar.setProgress(downloadProgress);
      TextViewBindingAdapter.setText(this.subtitleText, downloadPercentage);
      // The status text takes getStatus as returned; no mapping is done here.
      TextViewBindingAdapter.setText(this.statusText, downloadStatus);
    }
  }
}
