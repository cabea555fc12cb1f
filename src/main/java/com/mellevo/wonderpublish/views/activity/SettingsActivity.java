/*
 * Settings screen with links to the privacy policy, the terms, the open-source licences, a credits
 * page and the store review page, plus a cache-clear button, an analytics opt-out switch and
 * logout. onCreate creates the FlavorSettings helper, runs init and attaches the bottom
 * navigation. init binds the views and chooses between the custom header and the standard toolbar
 * from the SHOW_NEW_HEADER extra. It also restores the switch state from this activity's
 * preferences, logs a screen event, and routes text-view clicks to onClick. Web links go through
 * openWebBrowser, which falls back to the in-app GeneralPurposeWebView when no app can open the
 * URL. Logout runs only after a confirmation dialog.
 */
package com.mellevo.wonderpublish.views.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;
import com.mellevo.wonderpublish.utils.SignOutHelper;
import com.mellevo.wonderpublish.utils.FlavorSettings;
import com.mellevo.wonderpublish.views.adapters.BottomNavigation;

import java.io.File;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    private FirebaseAnalytics mFirebaseAnalytics;
    private TextView mPrivacyPolicy;
    private TextView mOpenSourceLicenses;
    private TextView mTeamPage;
    private TextView mTermsConditionsText;
    private TextView mWriteRview;
    private TextView mLogout;
    private Toolbar mSettingsToolbar;
    private SwitchCompat makeBetterSwitch;
    private AVLoadingIndicatorView logoutLoader;
    private Button clearCacheButton;
    /**
     * Set from the intent in init; it is also forwarded to the licences screen and chooses the
     * exit animation in onBackPressed.
     */
    private boolean showNewHeader = false;
    private ImageView btnBack;
    private WSTextView pageTitle;
    private RelativeLayout newWsHeader;
    private FlavorSettings flavorsSettingHelper;
    Context mContext;

    @Override
    protected int getLayoutResource() {
        return R.layout.settings_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        flavorsSettingHelper = new FlavorSettings();
        init();
        new BottomNavigation(mContext, this, (TabLayout) findViewById(R.id.bottom_navigation_tabLayout));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return false;
    }

    /**
     * Inits all necessary variables and listeners
     */
    private void init() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mPrivacyPolicy = findViewById(R.id.privacypolicytext);
        mOpenSourceLicenses = findViewById(R.id.opensourcelicensetext);
        mTermsConditionsText = findViewById(R.id.termsofservicetext);
        mSettingsToolbar = findViewById(R.id.settingsactionbar);
        mWriteRview = findViewById(R.id.enterreviewtext);
        logoutLoader = findViewById(R.id.logoutLoader);
        clearCacheButton = findViewById(R.id.clearcachebtn);
        clearCacheButton.setOnClickListener(v -> deleteCache());
        // The loader stays hidden until the user confirms logout.
        logoutLoader.hide();
        mLogout = findViewById(R.id.logouttext);
        mTeamPage = findViewById(R.id.builtbytext);
        showNewHeader = getIntent().getBooleanExtra("SHOW_NEW_HEADER", false);
        newWsHeader = findViewById(R.id.ws_new_header);
        if (showNewHeader) {
            newWsHeader.setVisibility(View.VISIBLE);
            mSettingsToolbar.setVisibility(View.GONE);
            // setUpToolBar looks up the custom header's views, so it runs only in new-header mode.
            setUpToolBar();
        } else {
            newWsHeader.setVisibility(View.GONE);
            mSettingsToolbar.setVisibility(View.VISIBLE);
        }
        mTeamPage.setVisibility(View.VISIBLE);
        makeBetterSwitch = findViewById(R.id.makebettertoggle);
        // The switch starts as the user last set it (checked until then), and collection changes
        // only when the user toggles it.
        makeBetterSwitch.setChecked(getPreferences(MODE_PRIVATE).getBoolean("analyticsEnabled", true));
        // Logs a select_content event with item name Settings_screen and type screen each time
        // init runs.
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Settings_screen");
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "screen");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
        // This runs in both header modes; in new-header mode the toolbar is hidden, so the title
        // set here is not seen.
        if (getSupportActionBar() == null) {
            setSupportActionBar(mSettingsToolbar);

            // If no action bar results, this return skips every listener registration below,
            // leaving the text views and the switch without handlers.
            if (getSupportActionBar() == null) return;

            getSupportActionBar().setTitle(R.string.settings_activity);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);

        }
        mPrivacyPolicy.setOnClickListener(this);
        mOpenSourceLicenses.setOnClickListener(this);
        mTermsConditionsText.setOnClickListener(this);
        mWriteRview.setOnClickListener(this);
        mLogout.setOnClickListener(this);
        mTeamPage.setOnClickListener(this);
        // The listener is added after setChecked, so restoring the saved state does not trigger a
        // write or a Firebase call.
        makeBetterSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(isChecked);
            // getPreferences is private to this activity and holds the same key that init reads to
            // restore the switch.
            getPreferences(MODE_PRIVATE).edit().putBoolean("analyticsEnabled", isChecked).apply();
        });
    }

    /**
     * Open default web browser
     */
    private void openWebBrowser(String url) {

        Uri webpage = Uri.parse(url);

        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        // Check if an activity is present to handle this action and if not use the in built web view
        if (intent.resolveActivity(getPackageManager()) != null) {
            try {
                startActivity(intent);
            } catch (android.content.ActivityNotFoundException e) {
                customSnackBar.showWithAction("Unable to find any web browser.", "OK", Snackbar.LENGTH_INDEFINITE, () -> {
                    customSnackBar.dismiss();
                });
            }
        } else {
            // When no app can open the link, the URL is passed as the webUrl extra to the in-app
            // web view.
            Intent internalWebViewIntent = new Intent(SettingsActivity.this, GeneralPurposeWebView.class);
            internalWebViewIntent.putExtra("webUrl", webpage.toString());
            startActivity(internalWebViewIntent);
        }
    }

    private void deleteCache() {
        try {
            // Deletion runs synchronously on the calling thread right after the snackbar is
            // queued.
            customSnackBar.show("Removing application cache", Snackbar.LENGTH_SHORT);
            File dir = getCacheDir();
            // Removes the cache directory's contents and then the directory itself; the boolean
            // result is ignored.
            deleteDir(dir);
        } catch (Exception e) {
            Log.e("Settings", "********** ERROR AT " + new FlavorSettings().getAppName().toUpperCase() + " CACHE DELETE ***********", e);
        }
    }

    /**
     * Deletes all temporary directories and files
     */
    @SuppressWarnings({"BooleanMethodIsAlwaysInverted", "UnusedReturnValue"})
    private boolean deleteDir(File dir) {
        // Deletes depth-first, removing a directory only after all its children. For example,
        // cache/a.txt and cache/img/b.png are removed as a.txt, then b.png, img, and cache. The
        // first failure returns false at once and leaves the remaining siblings in place.
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            // A null path, or one that is neither a file nor a directory, returns false.
            return false;
        }
    }


    /**
     * Asks for confirmation and signs out
     */
    private void showLogoutDialog() {

        // The positive button shows the loader and builds a SignOutHelper with it and an empty
        // string; no method is called on the helper afterwards.
        DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    logoutLoader.smoothToShow();
                    new SignOutHelper(SettingsActivity.this, flavorsSettingHelper, logoutLoader, "");
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
        // An app name such as Reader gives the title "Logout Reader?".
        builder.setTitle(String.format("Logout %s?", flavorsSettingHelper.getAppName()));
        builder.setMessage("All downloaded data will be cleared from this device" +
                "\nAre you sure you want to logout?")
                .setPositiveButton("YES", dialogClickListener)
                .setNegativeButton("NO", dialogClickListener).show();

    }

    @Override
    public void onClick(View v) {
        // Handle clicks of various text views
        switch (v.getId()) {
            case R.id.privacypolicytext:
                // The URL is the domain string resource followed by the privacy path resource.
                openWebBrowser(getResources().getString(R.string.web_home_url_domin) + getResources().getString(R.string.privacy_url));
                break;

            case R.id.opensourcelicensetext:
                Intent intent = new Intent(SettingsActivity.this, LibrariesUsedActivity.class);
                if (showNewHeader) {
                    // The header mode is forwarded so LibrariesUsedActivity receives the same
                    // extra.
                    intent.putExtra("SHOW_NEW_HEADER", true);
                }
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;

            case R.id.termsofservicetext:
                openWebBrowser(getResources().getString(R.string.web_home_url_domin) + getResources().getString(R.string.terms_url));
                break;

            case R.id.builtbytext:
                openWebBrowser(getResources().getString(R.string.built_by_name));
                break;

            case R.id.enterreviewtext:
                // The market scheme opens the store app. If no app handles it, the https store
                // page is opened instead, and that second start is not guarded.
                Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName())));
                }
                break;

            case R.id.logouttext:
                showLogoutDialog();
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // In new-header mode the screen closes with a right-slide transition; otherwise it only
        // finishes.
        if (showNewHeader) {
            finish();
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        } else {
            finish();
        }
    }
    private void setUpToolBar() {
        try {
            /* Set notification bar */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(
                        ContextCompat.getColor(this, R.color.gradientColorEnd));
                getWindow().setStatusBarColor(
                        ContextCompat.getColor(this, R.color.gradientColorEnd));
                View decorView = getWindow().getDecorView();
                // Clearing the light-status-bar flag makes the status bar icons draw light over
                // the gradient colour.
                decorView.setSystemUiVisibility(
                        decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            /* Back button Click Listener */
            btnBack = findViewById(R.id.btnBack);
            pageTitle = findViewById(R.id.pageTitle);


            pageTitle.setText("Settings");

            // The back button calls onBackPressed and then finish.
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                    finish();
                }
            });

            // The header's back text view is a second back target and only calls onBackPressed.
            TextView backView = findViewById(R.id.textview_header_back);
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } catch (Exception e) {
            // Any exception, such as a missing header view, is printed and the rest of the header
            // setup is skipped.
            e.printStackTrace();
        }
    }
}
