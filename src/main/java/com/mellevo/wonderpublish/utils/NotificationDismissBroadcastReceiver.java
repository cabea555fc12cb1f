package com.mellevo.wonderpublish.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mellevo.wonderpublish.views.WonderComponentMessagingInterface;

/**
 * Told when the user swipes a notification away; passes the dismissal on as the
 * "notificationDismiss" broadcast, with the notification's id, that the open screens listen for.
 */
public class NotificationDismissBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent dismissed = new Intent(WonderComponentMessagingInterface.BROADCAST_ACTION_NOTIFICATION_DISMISS);
        dismissed.putExtra("notificationId", intent.getStringExtra("notificationId"));
        context.sendBroadcast(dismissed);
    }
}
