/*
 * Stand-in for the Drift chat SDK's entry point (drift.com.drift.Drift), which no registry this
 * build reaches serves. Drift is a hosted chat service and is not rebuilt: setting it up,
 * registering a user and logging out have no service to reach, and a request for the conversation
 * screen tells the user that chat is not available.
 */
package drift.com.drift;

import android.content.Context;
import android.widget.Toast;

public final class Drift {

    private Drift() {
    }

    public static void setupDrift(Context context, String embedId) {
    }

    public static void registerUser(String userId, String email, String userJwt) {
    }

    public static void logout() {
    }

    public static void showConversationActivity(Context context) {
        Toast.makeText(context, "Chat is not available", Toast.LENGTH_SHORT).show();
    }
}
