/*
 * Opens the resource of a to-do item shown on the dashboard. The To-Do screen holds the logic that
 * fetches a resource by id and opens the screen for its type, so the launcher hands it the item's
 * resource id and batch id.
 */
package com.mellevo.wonderpublish.resourcelaunch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.SnackbarHelper;
import com.mellevo.wonderpublish.views.activity.WSToDoActivity;
import com.wang.avi.AVLoadingIndicatorView;

public class ChapterResourceLauncher {

    public ChapterResourceLauncher(Context context, Activity activity, SnackbarHelper snackbar, String tag,
                                   AVLoadingIndicatorView loader, String resId, String batchId) {
        Intent intent = new Intent(activity, WSToDoActivity.class);
        intent.putExtra("openResourceId", resId);
        intent.putExtra("openResourceBatchId", batchId);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }
}
