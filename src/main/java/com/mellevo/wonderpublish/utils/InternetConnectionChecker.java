package com.mellevo.wonderpublish.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network. Screens also subclass it as the receiver of
 * connectivity broadcasts and override onReceive; used only as a checker, it ignores broadcasts.
 */
public class InternetConnectionChecker extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
