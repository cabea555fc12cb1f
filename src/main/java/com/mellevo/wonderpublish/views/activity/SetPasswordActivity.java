/*
 * Lets the user enter a new password twice, checks both entries, and sends the password to the
 * server. init binds the views and wires the continue button, and it also sets the session's
 * migration-password flag to false. A valid pair goes to changePassword. On success that method
 * marks the password as set through Mellevo's prefs and calls getUserDetails, which stores the
 * user's profile in the session and finishes with RESULT_OK. When the screen opens in
 * forgot-password mode, the back key cannot leave it. updatePassword is a second route that
 * changes the password against the stored hash and restarts the landing screen.
 */
package com.mellevo.wonderpublish.views.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.chapter.RequestHelper;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.prefs.WonderPrefs;
import com.google.android.material.textfield.TextInputEditText;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.utils.InputValidator;
import com.mellevo.wonderpublish.views.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPasswordActivity extends BaseActivity {

    private static final String TAG = "SetPasswordActivity";

    private TextInputEditText passText;
    private TextInputEditText confirmPassText;
    private AVLoadingIndicatorView newPassLoader;
    private Button continueButton;
    /**
     * Read from the forgotPasswordOTP extra; while true, onBackPressed refuses to leave the
     * screen.
     */
    private boolean isForgotPassword;
    private String newPass;
    /**
     * Both fields are captured on each validation; they are equal by the time changePassword sends
     * confirmPass.
     */
    private String confirmPass;

    @Override
    protected int getLayoutResource() {
        return R.layout.set_new_password_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isForgotPassword = getIntent().getBooleanExtra("forgotPasswordOTP", false);
        init();
    }


    @Override
    public void onBackPressed() {
        if (!isForgotPassword) {
            // The cancel result is set before leaving, so the caller can tell the password was not
            // set.
            setResult(Activity.RESULT_CANCELED);
            super.onBackPressed();
            finish();
        } else {
            // In forgot-password mode the back key only shows this message, so the user must
            // finish setting a password.
            showTopSnackBar("Please set the password.");
        }
    }

    /**
     * Initialise views and validate text fields
     */
    private void init() {

        passText = findViewById(R.id.newpassedittext);
        confirmPassText = findViewById(R.id.confirmpassedittext);
        newPassLoader = findViewById(R.id.newpassLoader);
        continueButton = findViewById(R.id.continuebtn);
        Toolbar newpassTb = findViewById(R.id.newpassactionbar);
        if (getSupportActionBar() == null) {
            setSupportActionBar(newpassTb);
            // If no action bar can be installed, this return also skips wiring the continue button
            // and resetting the migration flag.
            if (getSupportActionBar() == null) return;
            getSupportActionBar().setTitle("Set Password");
        }

        continueButton.setOnClickListener(v -> validateInputFields());

        // The flag is reset every time the screen opens and is set back to true only after the
        // server accepts the new password.
        WonderPublishApplication.getInstance().getSessionManager().setMigrationPasswordSet(false);

    }

    /**
     * Validate the passwords and update if successfull
     */
    private void validateInputFields() {
        newPass = passText.getText().toString();
        confirmPass = confirmPassText.getText().toString();
        // Only the first failing check shows an error, in this order: first field, second field,
        // then equality. For example, two entries that each pass the validator but differ get the
        // mismatch error on the confirm field.
        if (!InputValidator.isValidPassword(newPass)) {
            passText.setError("Password should be minimum 6 to max 20 characters");
        } else if (!InputValidator.isValidPassword(confirmPass)) {
            confirmPassText.setError("Password should be minimum 6 to max 20 characters");
        } else if (!newPass.equals(confirmPass)) {
            confirmPassText.setError(getResources().getString(R.string.change_pass_no_match));
        } else
            changePassword();
    }

    private void changePassword() {
        RequestHelper requestHelper = new RequestHelper();
        // The loader is not hidden on success here; the screen instead closes from getUserDetails.
        newPassLoader.smoothToShow();
        requestHelper.setNewPassword(
                confirmPass,
                new ResultListener() {
                    @Override
                    public void onWSResultSuccess(JSONObject response, int flag) {
                        showTopSnackBar("Password changed successfully");
                        // The migration password is marked as set through Mellevo's prefs before
                        // the user details are fetched.
                        Mellevo.getInstance().getWonderPrefs().setMigrationPasswordSet(true);
                        getUserDetails();
                    }

                    @Override
                    public void onWSResultFailed(String errorJson, int flag) {
                        Utils.showErrorToast(SetPasswordActivity.this, flag);
                        newPassLoader.hide();
                    }
                });
    }

    /**
     * Updates the new password entered
     */
    private void updatePassword() {
        // Sends the current password, recovered from the session using the salt string resource,
        // together with the new one. On success it saves the new hash and reopens the landing
        // screen.
        newPassLoader.show();

        WonderPrefs sessionManager = WonderPublishApplication.getInstance().getSessionManager();
        RequestHelper requestHelper = new RequestHelper();
        requestHelper.changePassword(
                sessionManager.getDecryptedHash(getString(R.string.salt)),
                confirmPass, new ResultListener() {
                    @Override
                    public void onWSResultSuccess(JSONObject response, int flag) {

                        try {
                            // isNull is true when the key is missing or holds JSON null, and
                            // "failed" is matched in any letter case; any other status counts as
                            // success.
                            if (response.isNull("status") || response.getString("status").equalsIgnoreCase("failed")) {
                                newPassLoader.hide();
                                showTopSnackBar("Could'nt change password \n Please try after sometime.");
                            } else {
                                newPassLoader.hide();
                                WonderPublishApplication.getInstance().getSessionManager().saveHashedValue(confirmPass, getString(R.string.salt));
                                showTopSnackBar("Password updated successfully");
                                Intent i = new Intent(SetPasswordActivity.this, flavorSettings.getLandingClass());
                                // NEW_TASK together with CLEAR_TASK empties the back stack, so the
                                // landing screen becomes the only screen in the task.
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                i.putExtra("context", "profile_login");
                                startActivity(i);

                                setResult(Activity.RESULT_OK);
                                finish();
                                WonderPublishApplication.getInstance().getSessionManager().setMigrationPasswordSet(true);
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, e.getMessage());
                        }
                    }

                    @Override
                    public void onWSResultFailed(String errorJson, int flag) {
                        Utils.showErrorToast(SetPasswordActivity.this, flag);
                        newPassLoader.hide();
                        // In forgot-password mode this back call only shows the snackbar, so the
                        // screen stays open after the error toast.
                        onBackPressed();
                    }
                });
    }

    private void getUserDetails() {
        RequestHelper commentsRequestHelper = new RequestHelper();
        commentsRequestHelper.fetchUserDetails(new ResultListener() {
            @Override
            public void onWSResultSuccess(JSONObject response, int flag) {
                try {
                    // An empty JSON object leaves the screen open with the loader still showing
                    // and no result set.
                    if (response.length() > 0) {
                        WonderPublishApplication wonderPublishApplication = WonderPublishApplication.getInstance();
                        WonderPrefs sessionManager = wonderPublishApplication.getSessionManager();
                        // A missing key makes getString throw; the exception is only logged, and
                        // the screen stays open with the fields read so far already stored.
                        sessionManager.setUserName(response.getString("name"));
                        sessionManager.setUserMobile(response.getString("mobile"));
                        sessionManager.setUserId(response.getString("id"));
                        sessionManager.setUserEmail(response.getString("email"));
                        /*Profile Picture*/
                        String profileUrl = (ApiEndpoints.securityBaseUrl + "funlearn/showProfileImage?id=" + response.getString("id") +
                                "&fileName=" + response.getString("profilePic") + "&type=user&imgType=passport");
                        // Example: id 42 and profilePic a.jpg give the security base URL followed
                        // by
                        // funlearn/showProfileImage?id=42&fileName=a.jpg&type=user&imgType=passport.
                        sessionManager.setUserImage(profileUrl);

                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                }
            }

            @Override
            public void onWSResultFailed(String errorJson, int flag) {
                Utils.showErrorToast(SetPasswordActivity.this, flag);
                newPassLoader.hide();
                // RESULT_OK is returned even when the details fetch fails, because the password
                // change has already succeeded by this point.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

}
