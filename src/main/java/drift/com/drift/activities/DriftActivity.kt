package drift.com.drift.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import drift.com.drift.helpers.ConnectivityReceiver
import drift.com.drift.helpers.NetworkActions

open class DriftActivity : AppCompatActivity() {

    /** Instantiate ConnectivityReceiver to observe changes to network connectivity */
    private val connectivityReceiver = ConnectivityReceiver()
    private var localReceiver: BroadcastReceiver? = null

    /** Check network connection status onResume */
    override fun onResume() {
        super.onResume()
        // Checks again on every resume, since connectivity may have changed while the activity was
        // not started.
        connectivityReceiver.checkConnectivity(this)
    }

    /** Register receivers when Activity starts */
    override fun onStart() {
        super.onStart()
        /** Register connectivity receiver to receive connectivity broadcasts */
        registerReceiver(connectivityReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        /** Register local receiver to observe connectivity events */
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(localReceiver!!, IntentFilter(NetworkActions.ActionNames.connectivityAction))
    }

    /** Unregister receivers when Activity stops */
    override fun onStop() {
        super.onStop()
        /** Unregister connectivity receiver since our receiver no longer requires broadcasts */
        unregisterReceiver(connectivityReceiver)
        /** Unregister local receiver since our receiver no longer requires events */
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver!!)
    }

    /**
     * Empty by default; subclasses override to react when the network is available.
     */
    open fun onConnected() {

    }

    open fun onDisconnected() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        /** Create a receiver for local broadcasts to observe connectivity events */
        localReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Decides from the current connection state, not from the broadcast contents, so
                // repeated events give the same callback.
                updateConnectionState()
            }
        }
    }

    private fun updateConnectionState() {
        if (ConnectivityReceiver.ConnectivityChecker.isConnected(this)) {
            onConnected()
        } else {
            onDisconnected()
        }
    }
}
