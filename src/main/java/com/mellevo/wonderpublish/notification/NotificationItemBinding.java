/*
 * Holds the views of one notification row, among them a swipeLayout and an options image, together
 * with the NotificationModel they show, as the ViewDataBinding base for
 * NotificationItemBindingImpl and NotificationItemBindingSw600dpImpl. The constructor forwards the
 * binding arguments to ViewDataBinding and stores each view in a public final field.
 */
package com.mellevo.wonderpublish.notification;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

import com.android.wslibrary.models.NotificationModel;

public abstract class NotificationItemBinding extends ViewDataBinding {
  public final AppCompatImageView notificationImageView;

  public final ImageView optionsImageView;

  public final LinearLayout swipeLayout;

  public final TextView sentTimeText;

  public final TextView messageText;

  /**
   * Replaced on each setModel call in the subclasses; may be null.
   */
  protected NotificationModel mModel;

  protected NotificationItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView notificationImageView, ImageView optionsImageView,
      LinearLayout swipeLayout, TextView sentTimeText, TextView messageText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.notificationImageView = notificationImageView;
    this.optionsImageView = optionsImageView;
    this.swipeLayout = swipeLayout;
    this.sentTimeText = sentTimeText;
    this.messageText = messageText;
  }
}
