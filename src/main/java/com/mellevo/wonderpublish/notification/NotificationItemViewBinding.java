/*
 * Holds the four row views and the notification model that the layout bindings fill from it. The
 * subclasses pull these views out of the inflated layout and copy the model's title, body and time
 * into the text views. The views are fixed once built, while the model can be replaced at any
 * time.
 */
package com.mellevo.wonderpublish.notification;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

import com.android.wslibrary.models.NotificationModel;

public abstract class NotificationItemViewBinding extends ViewDataBinding {
  public final AppCompatImageView notificationImageView;

  public final LinearLayout swipeLayout;

  public final TextView bodyView;

  public final TextView titleView;

  protected NotificationModel notificationModel;

  protected NotificationItemViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView notificationImageView, LinearLayout swipeLayout, TextView titleView,
      TextView bodyView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.notificationImageView = notificationImageView;
    this.swipeLayout = swipeLayout;
    this.titleView = titleView;
    this.bodyView = bodyView;
  }
}
