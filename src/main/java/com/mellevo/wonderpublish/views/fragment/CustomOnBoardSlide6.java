/*
 * Shows an onboarding slide with one visible switch that asks for storage and network permissions,
 * and keeps the intro from moving on until they are granted. onCreateView inflates the layout, and
 * init wires the three switches to onCheckedChanged before setting the storage switch from the
 * live permission state. Turning the switch on records consent in WonderPrefs, then either
 * advances at once or requests five permissions under code 2. onRequestPermissionsResult then
 * shows a toast, logs a Firebase event and, on a grant, advances after two seconds. The static
 * flags are shared by every instance of this class, and permStatus is what canMoveFurther reports.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import agency.tango.materialintroscreen.SlideFragment;

import com.android.wslibrary.prefs.WonderPrefs;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.views.activity.WelcomeActivity;

/**
 * Implements the switch listener itself, so every switch reports through onCheckedChanged, which
 * tells them apart by view ID.
 */
public class CustomOnBoardSlide6 extends SlideFragment implements
        CompoundButton.OnCheckedChangeListener {
    /**
     * These flags are static, so they outlive a single fragment instance and are shared by all of
     * them for the life of the process; a value set on one visit is still there when the slide is
     * built again.
     */
    private static boolean storagePermStatus = false;
    private static boolean smsPermStatus = false;
    private static boolean audioRecordPermStatus = false;
    private static final String TAG = "OnBoardSlide5";
    /**
     * Only storagePermSwitch stays visible; the other two are hidden in init but still have
     * listeners and result branches.
     */
    private SwitchCompat storagePermSwitch, smsPermSwitch, audioRecordPermSwitch;
    /**
     * The host activity is captured in onCreateView; the cast there requires the fragment to sit
     * in a WelcomeActivity, otherwise it throws ClassCastException.
     */
    private WelcomeActivity mContext;
    private FirebaseAnalytics mFirebaseAnalytics;
    private RelativeLayout appreciationLayout;
    /**
     * Gate for canMoveFurther. It is set true just before each simulated right-arrow key, so the
     * slide already reports that it may move on when the activity handles that key. It is reset to
     * false when a request is issued or when storage or SMS is denied.
     */
    private static boolean permStatus = false;
    private WonderPrefs sharedPrefs;

    /**
     * Returns true only when all five permissions report
     * PackageManager.PERMISSION_GRANTED. It has no side effects and is used to set the switch's
     * starting state.
     */
    private boolean checkStoragePerm() {
        // getActivity() must be non-null, so this may only run while the fragment is attached.
        return (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), "android.permission.INTERNET") == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), "android.permission.ACCESS_WIFI_STATE") == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), "android.permission.ACCESS_NETWORK_STATE") == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Same five checks as checkStoragePerm(). When all are granted, it advances the slide.
     * Otherwise it asks for them under request code 2, which
     * onRequestPermissionsResult handles in case 2.
     */
    private void checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), "android.permission.INTERNET") == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), "android.permission.ACCESS_WIFI_STATE") == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), "android.permission.ACCESS_NETWORK_STATE") == PackageManager.PERMISSION_GRANTED) {
            storagePermStatus = true;
            if (storagePermStatus) {
                {
                    permStatus = true;
                    // Sends a synthetic right-arrow key down to the host; permStatus was set first
                    // so canMoveFurther is already true when the move is attempted.
                    mContext.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
                }
            }
        }
        else {
            // The request is asynchronous and its result arrives later in
            // onRequestPermissionsResult with code 2; array order matters there because only the
            // first result, READ_EXTERNAL_STORAGE, is inspected.
            requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE", "android.permission.ACCESS_WIFI_STATE"}, 2);
            // Cleared so the slide stays blocked while the system dialog is open;
            // storagePermStatus is also false by the time the result comes back.
            permStatus = false;
            storagePermStatus = false;
        }
    }
    private void init(View view) {

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        storagePermSwitch = view.findViewById(R.id.storagepermswitch);
        smsPermSwitch = view.findViewById(R.id.smspermswitch);
        audioRecordPermSwitch = view.findViewById(R.id.locationpermswitch);
        appreciationLayout = view.findViewById(R.id.appreciationlayout);
        // The hidden switches keep their listeners below, so a setChecked call on them still
        // routes through onCheckedChanged.
        smsPermSwitch.setVisibility(View.GONE);
        audioRecordPermSwitch.setVisibility(View.GONE);
        appreciationLayout.setVisibility(View.GONE);

        storagePermSwitch.setOnCheckedChangeListener(this);
        smsPermSwitch.setOnCheckedChangeListener(this);
        audioRecordPermSwitch.setOnCheckedChangeListener(this);

        // This runs after the listeners are attached. If the switch starts unchecked and all five
        // permissions are already granted, the change fires onCheckedChanged, which stores consent
        // and advances straight away. With any permission missing, the switch stays unchecked and
        // nothing is requested.
        storagePermSwitch.setChecked(checkStoragePerm());

    }

    @Override
    public boolean canMoveFurther() {
        // The intro library reads this to decide whether the user may leave this slide; since the
        // flag is static, once true it stays true for later instances until a request or a denial
        // clears it.
        return permStatus;
    }

    @Override
    public int backgroundColor() {
        // Returns a color resource ID, not a color value.
        return R.color.on_board_page1_back;
    }

    @Override
    public int buttonsColor() {
        return R.color.onboard_page_indicator;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // An event from any view other than the three listed falls through with no effect.
        switch (compoundButton.getId()) {
            case R.id.storagepermswitch:
                // Turning the switch on stores the user's consent in WonderPrefs before the
                // permission check or request.
                if (isChecked){
                    WonderPrefs.getInstance(WonderPublishApplication.getInstance()).setUserPermStatus(true);
                    checkStoragePermission();

            }else if (storagePermStatus) {
                    // a granted permission cannot be switched off here
                    storagePermSwitch.setChecked(true);
                }
                break;
            case R.id.smspermswitch:
                // Same pin-on rule for the hidden SMS switch; no request is made from here.
                if (!isChecked && smsPermStatus) {
                    smsPermSwitch.setChecked(true);
                }
                break;
            case R.id.locationpermswitch:
                if (!isChecked && audioRecordPermStatus) {
                    audioRecordPermSwitch.setChecked(true);
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater
                .inflate(R.layout.fragment_onboard_slide6, container, false);

        // This must run before init, because the listener path started by setChecked in init can
        // reach mContext.onKeyDown.
        mContext = (WelcomeActivity) getActivity();
        init(rootView);
        return rootView;

    }

    /**
     * A broader check than checkStoragePerm: the same five permissions plus WRITE_SETTINGS and
     * RECEIVE_SMS, all seven needing PERMISSION_GRANTED; it returns a boxed Boolean that is never
     * null.
     */
    public Boolean checkPermissionsStatus() {
        if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), "android.permission.INTERNET") == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), "android.permission.ACCESS_WIFI_STATE") == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), "android.permission.ACCESS_NETWORK_STATE") == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // An empty grantResults array, as when the request is interrupted, takes the
                // denied branch. Only index 0 is read; for the code-2 request that is
                // READ_EXTERNAL_STORAGE, so results of {GRANTED, DENIED, DENIED, DENIED, DENIED}
                // still count as granted.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The switch is usually already checked from the user's tap; if the state does
                    // change here, onCheckedChanged fires and runs checkStoragePermission again.
                    storagePermSwitch.setChecked(true);
                    Toast.makeText(getActivity().getApplicationContext(), "Permission granted ", Toast.LENGTH_SHORT).show();
                    storagePermStatus = true;
                    Bundle permissionParams = new Bundle();
                    permissionParams.putString(FirebaseAnalytics.Param.ITEM_NAME, "Permission_Screen");
                    permissionParams.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "permission_event");
                    mFirebaseAnalytics.logEvent("Permission_Access", permissionParams);
                    if (storagePermStatus) {
                        appreciationLayout.setVisibility(View.VISIBLE);
                        // Handler() binds to the looper of the calling thread, the main thread for
                        // this callback. The 2000 ms delay leaves the appreciation layout on
                        // screen for two seconds before permStatus is set and the right-arrow key
                        // is sent.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                permStatus = true;
                                mContext.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));

                            }
                        }, 2000);
                    }
                } else {
                    // Unchecking fires onCheckedChanged with isChecked false; storagePermStatus
                    // was already cleared when the request was made, so the listener does not
                    // force the switch back on.
                    storagePermSwitch.setChecked(false);
                    Toast.makeText(getActivity().getApplicationContext(), "Permission denied ", Toast.LENGTH_SHORT).show();
                    Bundle permissionParams = new Bundle();
                    permissionParams.putString(FirebaseAnalytics.Param.ITEM_NAME, "Permission_Screen");
                    permissionParams.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "permission_event");
                    mFirebaseAnalytics.logEvent("Permission_Deny", permissionParams);
                    storagePermStatus = false;
                    permStatus = false;
                }
                break;
            case 3:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    smsPermSwitch.setChecked(true);
                    Toast.makeText(getActivity().getApplicationContext(), "Permission granted ", Toast.LENGTH_SHORT).show();
                    smsPermStatus = true;
                    Bundle permissionParams = new Bundle();
                    permissionParams.putString(FirebaseAnalytics.Param.ITEM_NAME, "Permission_Screen");
                    permissionParams.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "permission_event");
                    mFirebaseAnalytics.logEvent("Permission_Access", permissionParams);
                    // Both flags must be true; a granted SMS result alone neither shows the
                    // appreciation layout nor moves on.
                    if (storagePermStatus && smsPermStatus) {
                        appreciationLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                permStatus = true;
                                mContext.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));

                            }
                        }, 2000);
                    }
                } else {
                    smsPermSwitch.setChecked(false);
                    Toast.makeText(getActivity().getApplicationContext(), "Permission denied ", Toast.LENGTH_SHORT).show();
                    Bundle permissionParams = new Bundle();
                    permissionParams.putString(FirebaseAnalytics.Param.ITEM_NAME, "Permission_Screen");
                    permissionParams.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "permission_event");
                    mFirebaseAnalytics.logEvent("Permission_Deny", permissionParams);
                    smsPermStatus = false;
                    permStatus = false;
                }
                break;
            case 4:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    audioRecordPermSwitch.setChecked(true);
                    Toast.makeText(mContext, "Permission granted ", Toast.LENGTH_SHORT).show();
                    audioRecordPermStatus = true;
                    Bundle permissionParams = new Bundle();
                    permissionParams.putString(FirebaseAnalytics.Param.ITEM_NAME, "Permission_Screen");
                    permissionParams.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "permission_event");
                    mFirebaseAnalytics.logEvent("Permission_Access", permissionParams);
                    // This needs the audio and SMS flags, not the storage flag.
                    if (audioRecordPermStatus && smsPermStatus) {
                        appreciationLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                permStatus = true;
                                mContext.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));

                            }
                        }, 2000);
                    }
                } else {
                    audioRecordPermSwitch.setChecked(false);
                    Toast.makeText(getActivity().getApplicationContext(), "Permission denied ", Toast.LENGTH_SHORT).show();
                    Bundle permissionParams = new Bundle();
                    permissionParams.putString(FirebaseAnalytics.Param.ITEM_NAME, "Permission_Screen");
                    permissionParams.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "permission_event");
                    mFirebaseAnalytics.logEvent("Permission_Deny", permissionParams);
                    // Unlike codes 2 and 3, a denial here leaves permStatus as it was.
                    audioRecordPermStatus = false;
                }
                break;

            // Any other request code is ignored.
            default:
                break;
        }
    }


}
