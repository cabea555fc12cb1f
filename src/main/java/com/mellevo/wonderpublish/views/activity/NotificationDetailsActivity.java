/*
 * Shows one notification in full: its title, the time it was sent and its body. Opened from the
 * notification list and from a notification tap on the landing screen, with the NotificationModel
 * in the "notification" extra.
 */
package com.mellevo.wonderpublish.views.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.android.wslibrary.models.NotificationModel;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;

public class NotificationDetailsActivity extends BaseActivity {

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_notification_details;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((WSTextView) findViewById(R.id.pageTitle)).setText("Notification");
        findViewById(R.id.btnBack).setOnClickListener(v -> onBackPressed());
        NotificationModel notification = (NotificationModel) getIntent().getExtras().get("notification");
        ((TextView) findViewById(R.id.notificationTitle)).setText(notification.getTitle());
        ((TextView) findViewById(R.id.notificationTime)).setText(notification.getTime());
        ((TextView) findViewById(R.id.notificationBody)).setText(notification.getBody());
    }
}
