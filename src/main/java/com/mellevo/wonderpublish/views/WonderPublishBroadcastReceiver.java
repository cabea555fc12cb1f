/*
 * Routes result broadcasts by action name to the callback object passed in. Generic actions first
 * report the status code through handleStatus and then pass the whole intent to
 * handleStatusIntent; the other listed actions only pass the intent. Actions not listed in the
 * switch are ignored.
 */
package com.mellevo.wonderpublish.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WonderPublishBroadcastReceiver extends BroadcastReceiver {
    /**
     * Callbacks the receiver's owner implements. handleStatus gets the action name and status
     * code, and handleStatusIntent gets the raw intent so its data extras can be read.
     */
    public interface updateActivityMethods {
        void handleStatus(String method, Integer status);
        void handleStatusIntent(Intent intent);
    }

    /**
     * Set once in the constructor; every routed broadcast is delivered to it.
     */
    private final updateActivityMethods activityMethods;

    public WonderPublishBroadcastReceiver(updateActivityMethods activityMethods) {
        this.activityMethods = activityMethods;
    }

    /**
     * A missing status extra defaults to RESULT_STATUS_SUCCESS (0), so a result without a status
     * is treated as successful.
     */
    private void processGenericResponse(String method, Intent intent){
        Integer status = intent.getIntExtra(WonderComponentMessagingInterface.BROADCAST_RESULT_STATUS,
                WonderComponentMessagingInterface.RESULT_STATUS_SUCCESS);
        activityMethods.handleStatus(method, status);
    }

    private void processResponseWithData(Intent intent){
        activityMethods.handleStatusIntent(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String method = intent.getAction();
        switch (method) {
            //Generic response
            case WonderComponentMessagingInterface.BROADCAST_ACTION_DOWNLOAD_FILE:
            case WonderComponentMessagingInterface.BROADCAST_ACTION_GET_BOOK_DETAILS:
            case WonderComponentMessagingInterface.BROADCAST_ACTION_SERVICE_REGISTRATION:
            case WonderComponentMessagingInterface.BROADCAST_ACTION_READ_DATABASE:
            case WonderComponentMessagingInterface.BROADCAST_ACTION_LIBRARY_SETUP:
            case WonderComponentMessagingInterface.BROADCAST_ACTION_GET_QUIZ:
            case WonderComponentMessagingInterface.BROADCAST_ACTION_SERVICE_USERNAME_EXISTS:
            case WonderComponentMessagingInterface.BROADCAST_ACTION_GET_BOOK:
            case WonderComponentMessagingInterface.BROADCAST_ACTION_GET_BOOK_LIST:
                // The status is reported before the data, so for these actions the callback sees
                // the outcome first.
                processGenericResponse(method,intent);
                processResponseWithData(intent);
                break;
            //Individual response methods
            case WonderComponentMessagingInterface.BROADCAST_ACTION_CREATE_QUIZ:
            case WonderComponentMessagingInterface.BROADCAST_ACTION_PAYMENT:
            case WonderComponentMessagingInterface.BROADCAST_ACTION_GET_CATAGORIES:
            case WonderComponentMessagingInterface.BROADCAST_ACTION_SERVICE_LOGIN:
            case WonderComponentMessagingInterface.BROADCAST_ACTION_SERVICE_USER_PROFILE_DETAILS:
            case WonderComponentMessagingInterface.BROADCAST_ACTION_SERVICE_CHANGE_PASSWORD:
            case WonderComponentMessagingInterface.BROADCAST_ACTION_SERVICE_UPDATE_USER_PROFILE:
            case WonderComponentMessagingInterface.BROADCAST_ACTION_PAYMENT_CHECK:
            case WonderComponentMessagingInterface.BROADCAST_ACTION_SERVICE_SEARCH_SUGGESTION:
            case WonderComponentMessagingInterface.BROADCAST_ACTION_USERNAME_CHECK:
            case WonderComponentMessagingInterface.BROADCAST_ACTION_GET_TEST_QUIZ_TYPES:
            case WonderComponentMessagingInterface.BROADCAST_ACTION_GET_TEST_NUM_QUES:
            case WonderComponentMessagingInterface.BROADCAST_ACTION_GET_TEST_CHAPTER_LIST:
            case WonderComponentMessagingInterface.BROADCAST_ACTION_GET_TEST_QUIZ_LEVEL:
            case WonderComponentMessagingInterface.BROADCAST_ACTION_GET_TEST_BOOK_LIST:
                // These actions get no separate status callback; the callback reads the status and
                // data from the intent itself.
                processResponseWithData(intent);
                break;
            // Routed the same way as the list above, but kept as a case of its own.
            case WonderComponentMessagingInterface.BROADCAST_ACTION_SERVICE_PROMO_CODE_CHECK:
                processResponseWithData(intent);
                break;
        }
    }
}
