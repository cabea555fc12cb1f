/*
 * Stand-in for ConnectivityReceiver of the Drift chat SDK (drift.com.drift), which no registry this
 * build reaches serves. Receives the system's connectivity broadcasts and passes each on as a local
 * NetworkActions.ActionNames.connectivityAction broadcast; ConnectivityChecker reads the current
 * state.
 */
package drift.com.drift.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        checkConnectivity(context);
    }

    public void checkConnectivity(Context context) {
        Intent changed = new Intent(NetworkActions.ActionNames.connectivityAction);
        changed.putExtra("connected", ConnectivityChecker.isConnected(context));
        LocalBroadcastManager.getInstance(context).sendBroadcast(changed);
    }

    public static final class ConnectivityChecker {
        private ConnectivityChecker() {
        }

        public static boolean isConnected(Context context) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
            return network != null && network.isConnected();
        }
    }
}
