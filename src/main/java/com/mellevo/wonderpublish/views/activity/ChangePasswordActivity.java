/*
 * Lets the user change their password: validateInputFields checks three text fields, and only if
 * every check passes does updatePassword send the old and new password through
 * RequestHelper.changePassword. On a successful reply the new password is stored through the
 * session manager and the screen closes. The SHOW_NEW_HEADER intent extra switches to a variant
 * with a custom header and no old-password field, and the old password is then read from the
 * session manager. validateInputFields fills oldPasswordStr and newPasswordStr, which
 * updatePassword and its callback then read. A local broadcast receiver for
 * "serviceChangePassword" is registered in onResume and unregistered in onPause.
 */
package com.mellevo.wonderpublish.views.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.RequestHelper;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;
import com.mellevo.wonderpublish.utils.InputValidator;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.adapters.BottomNavigation;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity {

    private static final String TAG = "ChangePasswordActivity";
    Context mContext;
    private Toolbar toolbar;
    private TextInputEditText oldPasswordInputTxt;
    private TextInputEditText newPasswordInputTxt;
    private TextInputEditText repeatPasswordInputTxt;
    private Button submitBtn;
    /**
     * Overwritten on every submit by validateInputFields; in new-header mode updatePassword
     * replaces oldPasswordStr with the value held by the session manager.
     */
    private String oldPasswordStr, newPasswordStr, repeatPasswordStr;
    private TextInputLayout newPasswordLayout, repeatPasswordLayout, oldPasswordLayout;
    private BroadcastReceiver mReceiver;
    private AVLoadingIndicatorView mainLoader;
    /**
     * Read once in init from the SHOW_NEW_HEADER extra. It decides which header shows, whether the
     * old password is asked for, which failure message appears and whether back uses the slide
     * animation.
     */
    private boolean showNewHeader = false;
    private RelativeLayout newWsHeader;
    private ImageView btnBack;
    private WSTextView pageTitle;
    private Button buttonSubmit;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_change_password;
    }

    /**
     * Must run after the layout is inflated, which onCreate ensures by calling it after
     * super.onCreate.
     */
    private void init() {
        toolbar = findViewById(R.id.passwordToolBar);
        oldPasswordInputTxt = findViewById(R.id.oldPasswordInputTxt);
        newPasswordInputTxt = findViewById(R.id.newPasswordInputTxt);
        repeatPasswordInputTxt = findViewById(R.id.repeatPasswordInputTxt);
        newPasswordLayout = findViewById(R.id.newPasswordLayout);
        repeatPasswordLayout = findViewById(R.id.repeatPasswordLayout);
        oldPasswordLayout = findViewById(R.id.oldPasswordLayout);
        mainLoader = findViewById(R.id.mainLoader);
        submitBtn = findViewById(R.id.submitBtn);


        // The toolbar becomes the action bar only when the theme supplies none. If there is still
        // none, init returns here, which also skips the header switch and the submit listener
        // below.
        if (getSupportActionBar() == null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() == null) {
                return;
            }

            getSupportActionBar().setTitle(R.string.change_password_activity);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
        }

        showNewHeader = getIntent().getBooleanExtra("SHOW_NEW_HEADER", false);
        newWsHeader = findViewById(R.id.ws_new_header);
        if(showNewHeader){
            newWsHeader.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.GONE);
            // Hiding the old-password layout also turns off the empty check and the same-password
            // check in validateInputFields, because both test this layout's visibility.
            oldPasswordLayout.setVisibility(View.GONE);
            setUpToolBar();

        } else {
            newWsHeader.setVisibility(View.GONE);
            toolbar.setVisibility(View.VISIBLE);
            oldPasswordLayout.setVisibility(View.VISIBLE);
        }

        // Submitting only runs validation; validateInputFields decides whether updatePassword is
        // called.
        submitBtn.setOnClickListener(v -> {
            validateInputFields();
        });

    }

    /**
     * Uses LocalBroadcastManager, so only broadcasts sent inside this app with the action
     * "serviceChangePassword" reach mReceiver.
     */
    private void registerBroadcastReceiver() {
        final IntentFilter theFilter = new IntentFilter("serviceChangePassword");
        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(mReceiver, theFilter);
    }

    /**
     * Styles the custom header used in new-header mode. Any exception is printed and swallowed, so
     * a failure leaves the default bars and no back handler on btnBack.
     */
    private void setUpToolBar() {
        try {
            // setStatusBarColor and setNavigationBarColor exist only from Lollipop, and they take
            // effect only once FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(ContextCompat.getColor(ChangePasswordActivity.this, R.color.gradientColorEnd));
                getWindow().setStatusBarColor(ContextCompat.getColor(ChangePasswordActivity.this, R.color.gradientColorEnd));
                View decorView = getWindow().getDecorView();
                // Clear the SYSTEM_UI_FLAG_LIGHT_STATUS_BAR flag so status bar icons are drawn light
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            btnBack = findViewById(R.id.btnBack);
            pageTitle = findViewById(R.id.pageTitle);
            pageTitle.setText("Change Password");
            pageTitle.setVisibility(View.VISIBLE);
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChangePasswordActivity.this.onBackPressed();
                    ChangePasswordActivity.this.finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unRegisterBroadcastReceiver() {
        LocalBroadcastManager
                .getInstance(this)
                .unregisterReceiver(mReceiver);
    }

    private void updatePassword() {
        try {
            // The loader is hidden again only in the failure paths, because a successful change
            // finishes the activity.
            mainLoader.show();
            //if from new pass reset to change pass
            if (showNewHeader) {
                // In new-header mode the old-password field is hidden, so the stored value is
                // decrypted with the salt string resource and used instead.
                oldPasswordStr = WonderPublishApplication.getInstance().getSessionManager().getDecryptedHash(getString(R.string.salt));
            }
            new RequestHelper().changePassword(oldPasswordStr, newPasswordStr, new ResultListener() {
                @Override
                public void onWSResultFailed(String responseErrorCode, int statusCode) {
                    // A transport or server failure shows a toast built from the status code and
                    // then leaves the screen through onBackPressed.
                    Utils.showErrorToast(ChangePasswordActivity.this, statusCode);
                    mainLoader.hide();
                    onBackPressed();
                }

                @Override
                public void onWSResultSuccess(JSONObject result, int statusCode) {
                    try {
                        // Success needs a non-null "status" that is not "failed" in any letter
                        // case. For example {"status":"ok"} succeeds, while {"status":"FAILED"} or
                        // a reply with no status goes to the else branch.
                        if (!result.isNull("status") && !result.getString("status").equalsIgnoreCase("failed")) {
                            // Saved with the same salt resource that updatePassword reads from in
                            // new-header mode.
                            WonderPublishApplication.getInstance().getSessionManager().saveHashedValue(newPasswordStr, getString(R.string.salt));
                            Toast.makeText(ChangePasswordActivity.this, "Password updated successfully", Toast.LENGTH_SHORT).show();
                            finish();
                        }

                        else {
                            mainLoader.hide();
                            if (showNewHeader) {
                                showTopSnackBar("Password Update Failed.\nPlease try again later.");
                            } else {
                                showTopSnackBar("Old Password Incorrect.\nPlease enter correct old password");
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed reply is only logged, and the loader stays visible.
                        Log.e(TAG, e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Errors are cleared first so messages from an earlier attempt do not remain. The checks run
     * in order and stop at the first failure, so one field shows an error, or two when old and new
     * match. For example, new "secret1" with repeat "secret2" passes the length and space checks
     * and fails only the match check.
     */
    private void validateInputFields() {

        oldPasswordLayout.setError("");
        newPasswordLayout.setError("");
        repeatPasswordLayout.setError("");

        oldPasswordStr = oldPasswordInputTxt.getText().toString();
        newPasswordStr = newPasswordInputTxt.getText().toString();
        repeatPasswordStr = repeatPasswordInputTxt.getText().toString();

        if ((oldPasswordLayout.getVisibility() == View.VISIBLE)&&TextUtils.isEmpty(oldPasswordStr)) {
            oldPasswordLayout.setError("cannot be empty");
        } else if (!InputValidator.isValidPassword(newPasswordStr)) {
            newPasswordLayout.setError("Password should be minimum 6 to max 20 characters");
        } else if (!InputValidator.isValidPassword(repeatPasswordStr)) {
            repeatPasswordLayout.setError("Password should be minimum 6 to max 20 characters");
        } else if (newPasswordStr.contains(" ")) {
            newPasswordLayout.setError("password should not contain space");
        } else if (repeatPasswordStr.contains(" ")) {
            repeatPasswordLayout.setError("password should not contain space");
        } else if (!newPasswordStr.equals(repeatPasswordStr)) {
            repeatPasswordLayout.setError(getString(R.string.change_pass_no_match));
        } else if((oldPasswordLayout.getVisibility() == View.VISIBLE)&&oldPasswordStr.equals(newPasswordStr)){
            oldPasswordLayout.setError("Same password for Old and New");
            newPasswordLayout.setError("Same password for Old and New");
        }
        else {
            //call update password
            updatePassword();
        }

    }

    @Override
    public void onBackPressed() {
        // In new-header mode the screen also slides out to the right; otherwise it simply
        // finishes.
        super.onBackPressed();
        if (showNewHeader) {
            finish();
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        } else
            finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is set before init and BottomNavigation, which receives it.
        mContext = this;
        init();
        //bottom navigation initiate
        new BottomNavigation(mContext,this,(TabLayout) findViewById(R.id.bottom_navigation_tabLayout));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow goes through onBackPressed so that it gets the same exit
        // animation as the system back key.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }

    @Override
    protected void onPause() {
        // Paired with onResume so the receiver is registered only while the activity is in the
        // foreground.
        unRegisterBroadcastReceiver();
        super.onPause();
    }

    @Override
    protected void onResume() {
        registerBroadcastReceiver();
        super.onResume();
    }

}
