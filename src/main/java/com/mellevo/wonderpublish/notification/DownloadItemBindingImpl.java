/*
 * Binds a VideoDownload to one download row. The constructor maps 28 view slots from the inflated
 * root, hands them to DownloadItemBinding, clears the tags of the data-bound views and calls
 * invalidateAll. setModel, reached directly or through setVariable, stores the model and sets
 * dirty bit 1, while invalidateAll sets bit 2; each then asks for a rebind. executeBindings takes
 * and clears the flags under the object's lock and, if either bit is set, copies six model values
 * into the views. dirtyFlags is the state shared between the setters and the binding pass, so each
 * access to it is synchronized.
 */
package com.mellevo.wonderpublish.notification;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.android.wslibrary.models.VideoDownload;
import com.mellevo.wonderpublish.R;

public class DownloadItemBindingImpl extends DownloadItemBinding {

  /**
   * No included layouts, so mapBindings is given null for them.
   */
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  private static final SparseIntArray sViewsWithIds;

  static  {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Views found by resource id take slots 7 to 27; slots 0 to 6 hold the root and the data-bound
    // views, which are the ones whose tags the constructor clears.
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
   * Starts at -1 with every bit set, so hasPendingBindings already reports true before the
   * constructor's invalidateAll narrows the value to 2.
   */
  private long dirtyFlags = -1L;

  public DownloadItemBindingImpl(DataBindingComponent bindingComponent,
      View root) {
    // 28 is the slot count, one past 27, the highest index used in the id table and the cast list.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 28, sIncludes, sViewsWithIds));
  }

  private DownloadItemBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Each cast picks a slot by index and its position must match DownloadItemBinding's parameter
    // list; for example bindings[3] becomes chapterTitleText and bindings[2] becomes courseTitle.
    super(bindingComponent, root, 0, (RelativeLayout) bindings[12], (TextView) bindings[14],
        (View) bindings[11], (LinearLayout) bindings[19],
        (RelativeLayout) bindings[20], (LinearLayout) bindings[15],
        (TextView) bindings[16], (TextView) bindings[3],
        (LinearLayout) bindings[13], (TextView) bindings[2],
        (AppCompatCheckBox) bindings[18], (CardView) bindings[7], (TextView) bindings[27],
        (TextView) bindings[4], (ProgressBar) bindings[5],
        (AppCompatImageView) bindings[21], (AppCompatImageView) bindings[23],
        (AppCompatImageView) bindings[26], (RelativeLayout) bindings[17],
        (RelativeLayout) bindings[22], (TextView) bindings[24], (TextView) bindings[6],
        (RelativeLayout) bindings[25], (RelativeLayout) bindings[0], (LinearLayout) bindings[8],
        (ImageView) bindings[10], (TextView) bindings[1], (RelativeLayout) bindings[9]);
    // The views from slots 0 to 6 have their tags cleared once mapping is done; the views in the
    // id table are left as they are.
    this.chapterTitleText.setTag(null);
    this.courseTitle.setTag(null);
    this.progressText.setTag(null);
    this.downloadProgressBar.setTag(null);
    this.subtitleText.setTag(null);
    this.rootLayout.setTag(null);
    this.statusText.setTag(null);
    // Registers this binding on the root view so it can be found from that view later.
    setRootTag(root);
    // Sets the flags to 2 and requests a rebind, so the first pass writes to the views even before
    // any model is set, leaving null texts and progress 0.
    invalidateAll();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // The local field count is 0, so no observable fields are tracked and a field change never
    // triggers a rebind.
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
    // Only variable id 2 is applied; any other id returns false so the caller knows the value was
    // not taken. A value of another type fails at the cast with ClassCastException.
    if(2 == variableId) {
      setModel((VideoDownload) variable);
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
   * The field is written before the flag, so the next executeBindings, which reads mModel after
   * clearing the flags, sees this model; null is accepted and later blanks the views.
   */
  public void setModel(VideoDownload Model) {
    this.mModel = Model;
    synchronized(this) {
      dirtyFlags |= 1L;

    }
    notifyPropertyChanged(2);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    // Copying and zeroing the flags in one locked step means a setModel arriving during the pass
    // sets a fresh bit and gets its own rebind instead of being lost.
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    java.lang.String downloadTitle = null;
    java.lang.String downloadPercentage = null;
    java.lang.String downloadStatus = null;
    java.lang.String modelUrl = null;
    com.android.wslibrary.models.VideoDownload model = mModel;
    java.lang.String modelFileNameWithoutExtension = null;
    int downloadProgress = 0;

        // Mask 3 covers both bits: after construction the flags are 2, giving 2 & 3 = 2; after
        // only setModel they are 1. With 0 nothing is read or written.
        if ((dirtyFlags & 3) != 0) {
      // With a null model every string stays null and progress stays 0, so the views are blanked
      // rather than left showing an earlier model.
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

      // Values go by field name: url to chapterTitleText, title to courseTitle, file name to
      // progressText, percent to subtitleText, status to statusText.
      TextViewBindingAdapter.setText(this.chapterTitleText, modelUrl);
      TextViewBindingAdapter.setText(this.courseTitle, downloadTitle);
      TextViewBindingAdapter.setText(this.progressText, modelFileNameWithoutExtension);
      this.downloadProgressBar.setProgress(downloadProgress);
      TextViewBindingAdapter.setText(this.subtitleText, downloadPercentage);
      TextViewBindingAdapter.setText(this.statusText, downloadStatus);
    }
  }
}
