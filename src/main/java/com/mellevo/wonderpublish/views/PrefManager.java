/*
 * Keeps two settings, a device ID and a first-launch flag, in the private "welcome-screen"
 * preferences file, using one editor made in the constructor for every write.
 */
package com.mellevo.wonderpublish.views;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
    // Shared Preferences

    SharedPreferences pref;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Shared pref mode
    private final int PRIVATE_MODE = 0;

    // Shared preferences file name
    private static final String PREF_NAME = "welcome-screen";

    private static  final String SHARED_PREFS_DEVICE_ID = "deviceID";

    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";

    public PrefManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // All setters reuse this editor, and commit writes each value before the setter returns.
        editor = pref.edit();
    }

    public String getDeviceID() {
        return pref.getString(SHARED_PREFS_DEVICE_ID, "");
    }

    public boolean isFirstTimeLaunch() {
        // Returns true until setFirstTimeLaunch stores a value, so a fresh install counts as a
        // first launch.
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }

    public void setDeviceID(String deviceID) {
        editor.putString(SHARED_PREFS_DEVICE_ID, deviceID).commit();
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        editor.commit();
    }
}
