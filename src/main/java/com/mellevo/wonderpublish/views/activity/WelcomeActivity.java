/*
 * Runs the onboarding slides or skips them. onCreate decides from the nexttime extra and the
 * first-launch flag whether to show the tutorial or go straight to the home screen. It then adds
 * slides chosen by keywords in a string resource and by API level. onFinish logs tutorial
 * completion and either launches the home screen, which picks the login or landing activity from
 * resources, or runs getSiteMstJson, whose success callback recomputes callSiteMst.
 */
package com.mellevo.wonderpublish.views.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import agency.tango.materialintroscreen.MaterialIntroActivity;

import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.OpenUtils;
import com.android.wslibrary.prefs.WonderPrefs;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.FlavorSettings;
import com.mellevo.wonderpublish.views.PrefManager;
import com.mellevo.wonderpublish.views.fragment.CustomOnBoardSlide2;
import com.mellevo.wonderpublish.views.fragment.CustomOnBoardSlide3;
import com.mellevo.wonderpublish.views.fragment.CustomOnBoardSlide4;
import com.mellevo.wonderpublish.views.fragment.CustomOnBoardSlide5;
import com.mellevo.wonderpublish.views.fragment.CustomOnBoardSlide6;

import org.json.JSONObject;

public class WelcomeActivity extends MaterialIntroActivity {
    private static final String TAG = "WelcomeActivity";
    private PrefManager prefManager;
    private FirebaseAnalytics mFirebaseAnalytics;
    private FlavorSettings flavorsSettingHelper;
    /**
     * Starts false in onCreate. Only a successful profile fetch in getSiteMstJson can set it to
     * true, and while it is true onFinish fetches again instead of leaving.
     */
    private boolean callSiteMst;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        flavorsSettingHelper = new FlavorSettings();

        super.onCreate(savedInstanceState);
        callSiteMst = false;

        // FIREBASE ANALYTICS
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        prefManager = new PrefManager(this);

        // With the nexttime extra on a repeat launch, the tutorial is shown again and a begin
        // event is logged. On any other repeat launch the home screen opens immediately. A first
        // launch falls through, and the slides below are shown.
        if (getIntent().getBooleanExtra("nexttime", false)
                && !prefManager.isFirstTimeLaunch()) {

            // FIREBASE ANALYTICS FOR TUTORIAL BEGIN
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Tutorial_Begin");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "screen");
            mFirebaseAnalytics.logEvent("tutorial_begin", bundle);

        } else if (!prefManager.isFirstTimeLaunch() && !callSiteMst) {
            launchHomeScreen();
            finish();
        } else {
            if (callSiteMst) {
                getSiteMstJson();
            }
        }


        enableLastSlideAlphaExitTransition(false);

        setSkipButtonVisible();

        // Keywords are matched as substrings. For example, titles "store,tests" add slides 2 and
        // 5, since "tests" contains "test", plus slide 6 on API 23 and above.
        String onBoardingScreenTitles = getResources().getString(R.string.on_boarding_screen_titles);

        /** Fragment 2 - Explore Store */
        if (onBoardingScreenTitles.contains("store")) {
            CustomOnBoardSlide2 fragment2 = new CustomOnBoardSlide2();
            addSlide(fragment2);
        }

        /** Fragment 3 - Activities */
        if (onBoardingScreenTitles.contains("activities")) {
            CustomOnBoardSlide3 fragment3 = new CustomOnBoardSlide3();
            addSlide(fragment3);
        }

        /** Fragment 4 - Notes */
        if (onBoardingScreenTitles.contains("notes")) {
            CustomOnBoardSlide4 fragment4 = new CustomOnBoardSlide4();
            addSlide(fragment4);
        }

        /** Fragment 5 - Tests */
        if (onBoardingScreenTitles.contains("test") ||
                onBoardingScreenTitles.contains("assignment")) {
            CustomOnBoardSlide5 fragment5 = new CustomOnBoardSlide5();
            addSlide(fragment5);
        }

        /** Fragment 6 - only on Android M and above */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            CustomOnBoardSlide6 fragment6 = new CustomOnBoardSlide6();
            addSlide(fragment6);
        }

    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        return super.onKeyDown(i, keyEvent);
    }

    @Override
    public void onFinish() {
        /** FIREBASE ANALYTICS FOR TUTORIAL END */
        super.onFinish();

        // The completion event is logged after super.onFinish and before leaving the screen.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Tutorial_End");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "screen");
        mFirebaseAnalytics.logEvent("tutorial_complete", bundle);

        if (!callSiteMst) {
            launchHomeScreen();
        } else {
            getSiteMstJson();
        }
    }

    /**
     * A public pass-through that lets other code feed key events into this activity.
     */
    public void keyDown(int keyCode, KeyEvent event) {
        onKeyDown(keyCode, event);
    }

    private void launchHomeScreen() {
        // Clearing the first-launch flag makes later starts skip the tutorial unless the nexttime
        // extra is set.
        prefManager.setFirstTimeLaunch(false);
        // Both login flags lead to the same NewLoginActivity; force_login is checked first.
        if (getResources().getBoolean(R.bool.force_login)) {
            startActivity(new Intent(WelcomeActivity.this, NewLoginActivity.class));
        } else if (getResources().getBoolean(R.bool.force_mobile_login)) {
            startActivity(new Intent(WelcomeActivity.this, NewLoginActivity.class));
        } else {
            Class mainActivityClass = MainActivity.class;
            try {
                // The landing screen is named by a fully qualified class name in resources. If
                // that class cannot be found, the error is logged and MainActivity is used.
                mainActivityClass = Class.forName(getResources().getString(R.string.landing_screen_name));
            } catch (ClassNotFoundException e) {
                Log.e(TAG, "startMainActivity: ", e);
            }
            startActivity(new Intent(WelcomeActivity.this, mainActivityClass));
        }
        finish();
    }

    private void getSiteMstJson() {
        if (isNetworkAvailable()) {
            new OpenUtils().fetchUserProfile(new ResultListener() {
                @Override
                public void onWSResultSuccess(JSONObject obj, int responseCode) {
                    // Becomes true only when the stored site data is empty and the
                    // site_mst_required resource is set. The response object is not read, and a
                    // failed fetch leaves the flag unchanged.
                    callSiteMst = WonderPrefs.getInstance(WelcomeActivity.this).getSiteMst().isEmpty() &&
                            getResources().getBoolean(R.bool.site_mst_required);
                }

                @Override
                public void onWSResultFailed(String message, int responseCode) {

                }
            });
        } else {
            // While offline only this toast is shown; tapping Done again runs onFinish and this
            // check a second time.
            Toast.makeText(WelcomeActivity.this, "Please turn on your Internet connection and click Done", Toast.LENGTH_LONG).show();
        }

    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline here.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
