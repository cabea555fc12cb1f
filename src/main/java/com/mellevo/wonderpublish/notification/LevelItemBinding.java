/*
 * Holds the image and text views of one level row and the level string shown in it, as the
 * ViewDataBinding base for LevelItemBindingImpl and LevelItemBindingSw600dpImpl.
 */
package com.mellevo.wonderpublish.notification;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

public abstract class LevelItemBinding extends ViewDataBinding {
  public final AppCompatImageView levelImageView;

  public final TextView levelTextView;

  protected String mLevel;

  protected LevelItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView levelImageView, TextView levelTextView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.levelImageView = levelImageView;
    this.levelTextView = levelTextView;
  }
}
