/*
 * Holds typed references to the views of one download list row and the VideoDownload model they
 * show, on top of AndroidX ViewDataBinding. The constructor passes the binding component, root and
 * local field count up to ViewDataBinding, then stores each given view in a public final field so
 * other code can reach it without lookups. DownloadItemBindingImpl supplies the views from its
 * mapped binding array and writes model data into six of them when bindings run. The remaining
 * views are only exposed here for other code to use.
 */
package com.mellevo.wonderpublish.notification;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

import com.android.wslibrary.models.VideoDownload;

public abstract class DownloadItemBinding extends ViewDataBinding {
  public final RelativeLayout bookDetails;

  public final TextView bookTitle;

  public final View bottomLine;

  public final LinearLayout cancelHolder;

  public final RelativeLayout cancelProgressLayout;

  public final LinearLayout chapterTitleLayout;

  public final TextView chapterLabel;

  /**
   * Receives the model's url during binding in DownloadItemBindingImpl.
   */
  public final TextView chapterTitleText;

  public final LinearLayout courseTitleLayout;

  public final TextView courseTitle;

  public final AppCompatCheckBox deleteCheckbox;

  public final CardView downloadCardView;

  public final TextView downloadTextView;

  /**
   * Receives the model's file name without extension during binding.
   */
  public final TextView progressText;

  /**
   * Set from the model's integer progress; a null model sets it to 0.
   */
  public final ProgressBar downloadProgressBar;

  public final AppCompatImageView optionCancelImageView;

  public final AppCompatImageView optionPauseImageView;

  public final AppCompatImageView optionStartImageView;

  public final RelativeLayout optionsLayout;

  public final RelativeLayout pauseLayout;

  public final TextView pauseTextView;

  /**
   * Receives the model's progress percent string during binding.
   */
  public final TextView subtitleText;

  public final RelativeLayout startDownloadLayout;

  /**
   * Root of the row, filled from slot 0 of the mapped bindings.
   */
  public final RelativeLayout rootLayout;

  public final LinearLayout videoLayout;

  public final ImageView videoLinkThumbnail;

  /**
   * Receives the model's status string during binding.
   */
  public final TextView statusText;

  public final RelativeLayout videoThumbnailLayout;

  /**
   * Last model given to setModel in the subclass; executeBindings reads it there and treats null
   * by writing null texts and zero progress.
   */
  protected VideoDownload mModel;

  /**
   * Each parameter is stored only by its name, and several share a type, so a subclass that passes
   * views in the wrong order binds the wrong view without any error.
   */
  protected DownloadItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout bookDetails, TextView bookTitle, View bottomLine, LinearLayout cancelHolder,
      RelativeLayout cancelProgressLayout, LinearLayout chapterTitleLayout, TextView chapterLabel,
      TextView chapterTitleText, LinearLayout courseTitleLayout, TextView courseTitle,
      AppCompatCheckBox deleteCheckbox, CardView downloadCardView, TextView downloadTextView,
      TextView progressText, ProgressBar downloadProgressBar,
      AppCompatImageView optionCancelImageView, AppCompatImageView optionPauseImageView,
      AppCompatImageView optionStartImageView, RelativeLayout optionsLayout,
      RelativeLayout pauseLayout, TextView pauseTextView, TextView subtitleText,
      RelativeLayout startDownloadLayout, RelativeLayout rootLayout, LinearLayout videoLayout,
      ImageView videoLinkThumbnail, TextView statusText, RelativeLayout videoThumbnailLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bookDetails = bookDetails;
    this.bookTitle = bookTitle;
    this.bottomLine = bottomLine;
    this.cancelHolder = cancelHolder;
    this.cancelProgressLayout = cancelProgressLayout;
    this.chapterTitleLayout = chapterTitleLayout;
    this.chapterLabel = chapterLabel;
    this.chapterTitleText = chapterTitleText;
    this.courseTitleLayout = courseTitleLayout;
    this.courseTitle = courseTitle;
    this.deleteCheckbox = deleteCheckbox;
    this.downloadCardView = downloadCardView;
    this.downloadTextView = downloadTextView;
    this.progressText = progressText;
    this.downloadProgressBar = downloadProgressBar;
    this.optionCancelImageView = optionCancelImageView;
    this.optionPauseImageView = optionPauseImageView;
    this.optionStartImageView = optionStartImageView;
    this.optionsLayout = optionsLayout;
    this.pauseLayout = pauseLayout;
    this.pauseTextView = pauseTextView;
    this.subtitleText = subtitleText;
    this.startDownloadLayout = startDownloadLayout;
    this.rootLayout = rootLayout;
    this.videoLayout = videoLayout;
    this.videoLinkThumbnail = videoLinkThumbnail;
    this.statusText = statusText;
    this.videoThumbnailLayout = videoThumbnailLayout;
  }
}
