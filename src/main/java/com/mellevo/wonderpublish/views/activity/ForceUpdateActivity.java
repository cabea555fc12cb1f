/*
 * Shows an update prompt whose text comes from a JSON string read through
 * WonderPrefs.getAppVersion(). The prompt's store button opens the app's store listing. onCreate
 * parses that JSON, renders its "details" field as HTML, and uses its "forceUpdate" field to
 * decide whether the not-now button stays visible. currentDate is captured at the end of onCreate.
 * onRestart compares it with the modification time of the installed APK, so coming back after the
 * APK was rewritten closes the screen. Because the onBackPressed override is empty, every exit
 * calls super.onBackPressed() directly.
 */
package com.mellevo.wonderpublish.views.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.wslibrary.prefs.WonderPrefs;
import com.mellevo.wonderpublish.R;

import java.io.File;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Update prompt built from the JSON stored in WonderPrefs; back is blocked, so it leaves only by
 * version match, the not-now button or a newer install.
 */
public class ForceUpdateActivity extends AppCompatActivity {

    /**
     * Taken from the runtime class, so a subclass would log under its own simple name.
     */
    private final String TAG = getClass().getSimpleName();
    private TextView emojiTxt, htmlTxt;
    private FrameLayout updateNowBtnFrameLayout, notNowBtnFrameLayout;
    private WonderPrefs sharedPrefs;
    private JSONObject updateObject;
    private DateTime currentDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_force_update);

        emojiTxt = findViewById(R.id.emojiTxt);
        htmlTxt = findViewById(R.id.htmlTxt);
        updateNowBtnFrameLayout = findViewById(R.id.updateNowBtnFrameLayout);
        notNowBtnFrameLayout = findViewById(R.id.notNowBtnFrameLayout);

        // On API 22 and below the emoji line is hidden; on newer releases it is filled from a
        // string resource.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            emojiTxt.setVisibility(View.GONE);

        } else {
            emojiTxt.setText(getResources().getString(R.string.updateAppEmoticon));

        }

        // Starts as an empty object, so when the stored string fails to parse, every optString
        // below returns "" instead of throwing.
        updateObject = new JSONObject();
        sharedPrefs = WonderPrefs.getInstance(this);
        try {
            updateObject = new JSONObject(sharedPrefs.getAppVersion());
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }

        // When the stored appVersion equals the literal "8.1" (case-insensitive), the stored JSON
        // is cleared and the superclass back handling closes the screen, skipping the empty
        // override below.
        if ("8.1".equalsIgnoreCase(updateObject.optString("appVersion"))) {
            sharedPrefs.setAppVersion("");
            super.onBackPressed();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // API 24 and above use the flags overload of Html.fromHtml; a missing "details" key
            // yields "" and an empty text view.
            htmlTxt.setText(Html.fromHtml(updateObject.optString("details"), Html.FROM_HTML_MODE_COMPACT));
        } else {
            htmlTxt.setText(Html.fromHtml(updateObject.optString("details")));
        }

        updateNowBtnFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String appPackageName = getPackageName();
                try {
                    // The market: URI is tried first; if no installed app handles it, the
                    // ActivityNotFoundException falls back to the https store page.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });

        // forceUpdate counts as set when its string is neither empty nor the text "null"; for
        // example "true" hides the not-now button, while an absent key clears the stored prompt
        // JSON and leaves the button shown.
        if (updateObject.optString("forceUpdate") != null && !updateObject.optString("forceUpdate").equalsIgnoreCase("null") && !updateObject.optString("forceUpdate").isEmpty()) {
            notNowBtnFrameLayout.setVisibility(View.GONE);
        } else {
            sharedPrefs.setAppVersion("");
        }

        notNowBtnFrameLayout.setOnClickListener(view -> {
            // Saves the declined appVersion as the Play Store version and clears any pending deep
            // link before closing.
            sharedPrefs.setPlayStoreVersion(updateObject.optString("appVersion"));
            WonderPrefs.getInstance(this).setDeepLink(null);
            super.onBackPressed();
        });

        // Reference time for onRestart; an APK modified after this moment is taken as a completed
        // update.
        currentDate = DateTime.now();
    }

    /**
     * Left empty, so the system back action does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        try {
            if("8.1".equalsIgnoreCase(updateObject.optString("appVersion"))){
                sharedPrefs.setAppVersion("");
                super.onBackPressed();
            } else {
                // Reads the APK path of the fixed package name and its file modification time;
                // e.g. with onCreate at 10:00 and the APK rewritten at 10:05, isAfter is true and
                // the prompt closes. If the name is not installed, NameNotFoundException is logged
                // and the screen stays.
                ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo("com.mellevo.wonderpublish", 0);
                final String filePath = applicationInfo.sourceDir;
                final long lastModifiedTime = new File(filePath).lastModified();
                DateTime lastModifiedDate = new DateTime(lastModifiedTime);
                if (lastModifiedDate.isAfter(currentDate)) {
                    sharedPrefs.setAppVersion("");
                    super.onBackPressed();
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
    }
}
