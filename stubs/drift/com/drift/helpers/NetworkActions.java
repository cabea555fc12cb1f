/*
 * Stand-in for NetworkActions of the Drift chat SDK (drift.com.drift), which no registry this build
 * reaches serves. The local-broadcast action that announces a change of connectivity.
 */
package drift.com.drift.helpers;

public final class NetworkActions {
    private NetworkActions() {
    }

    public static final class ActionNames {
        public static final String connectivityAction = "drift.com.drift.CONNECTIVITY_CHANGED";

        private ActionNames() {
        }
    }
}
