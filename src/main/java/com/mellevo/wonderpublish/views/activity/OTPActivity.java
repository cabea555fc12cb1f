/*
 * Verifies a one-time code sent to the mobile number or email carried in the "jsonData" intent
 * extra, then routes the user onward based on the server's reply. On create it reads the flow
 * flags, wires the views and asks for a code right away, through either the migration send or the
 * regular send. The platform SMS retriever registers smsReceiver, which can fill in and submit the
 * code without typing; the continue button reaches the same verify methods by hand. Outcomes
 * return to the caller through setResult, and request code 111 ties SetPasswordActivity's result
 * to finishing this screen.
 */
package com.mellevo.wonderpublish.views.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.LoginUtils;
import com.android.wslibrary.chapter.RegistrationApi;
import com.android.wslibrary.chapter.RequestHelper;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.prefs.WonderPrefs;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.services.WSFirebaseMessagingService;
import com.mellevo.wonderpublish.utils.InternetConnectionChecker;
import com.mellevo.wonderpublish.utils.OTPEditText;
import com.mellevo.wonderpublish.utils.SignOutHelper;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.WonderComponentMessagingInterface;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class OTPActivity extends BaseActivity {

    private static final String TAG = "OTPActivity";
    private OTPEditText otpEditText;
    private AppCompatButton continueBtn;
    private AVLoadingIndicatorView loginLoader;
    private TextView mobileTxt, resendMsgTxt, resendTxt, otpPageTitle;
    private JSONObject jsonData;
    private boolean isForgotPassword;
    /**
     * isRegisteredReceiver mirrors whether smsReceiver is currently registered, so each unregister
     * is guarded; unregistering a receiver that is not registered throws on Android.
     */
    private boolean isRegisteredReceiver, isMigrationFlow, isSignupRequest;
    /**
     * loginType is filled only in requestLogin, as the text "true" or "false", and is saved to the
     * session in getUserDetails; oldPhoneNumber is whichever contact was shown on screen and is
     * reused by the use-another-number dialog.
     */
    private String loginType, oldPhoneNumber;

    private GoogleSignInOptions gso;
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Reacts only to the retriever's broadcast; the retriever delivers at most one matching
     * message per start, so the receiver removes itself after handling it.
     */
    BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                Status smsRetrieverStatus = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

                switch (smsRetrieverStatus.getStatusCode()) {
                    case CommonStatusCodes.SUCCESS:
                        // Get SMS message contents
                        String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                        // Takes the text between "Use " and " as", so "Use 123456 as your code"
                        // yields "123456"; substringBetween returns null when either marker is
                        // missing.
                        String otp = StringUtils.substringBetween(message, "Use ", " as");
                        otpEditText.setText(otp);
                        // Same routing rule as the continue button and resend link: migration
                        // verification only when the migration flag is set and this is not a
                        // forgot-password flow.
                        if (isMigrationFlow && !isForgotPassword) {
                            authenticateMigrationOTP(otp);
                        } else {
                            authenticateOtp(otp);
                        }
                        break;
                    case CommonStatusCodes.TIMEOUT:
                        // Waiting for SMS timed out
                        Log.e(TAG, "Timeout");
                        break;
                }
                // Runs for success, timeout and any other status code alike, and clears the flag
                // so a later send does not try to unregister again.
                unregisterReceiver(this);
                isRegisteredReceiver = false;
            }
        }
    };

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_otp;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The three flags are read before init because init uses them to pick the page title and
        // which send and verify paths to use.
        isSignupRequest = getIntent().getBooleanExtra("signup", false);
        isMigrationFlow = getIntent().getBooleanExtra("migrationFlow", false);
        isForgotPassword = getIntent().getBooleanExtra("forgotPasswordOTP", false);
        init();
    }

    private void init() {
        requestReadSms();
        otpEditText = findViewById(R.id.otpEditText);
        continueBtn = findViewById(R.id.continueBtn);
        loginLoader = findViewById(R.id.loginLoader);
        mobileTxt = findViewById(R.id.mobileTxt);
        resendMsgTxt = findViewById(R.id.resendMsgTxt);
        otpPageTitle = findViewById(R.id.otpPageTitle);
        if(isForgotPassword) {
            otpPageTitle.setText(getResources().getString(R.string.forgot_pass_otp));
        }
        Toolbar toolbar = findViewById(R.id.otpToolbar);
        // The toolbar is installed only when the theme supplies no action bar; if one is still
        // missing afterwards, init returns here and none of the listeners, the contact text or the
        // first code request below are set up.
        if (getSupportActionBar() == null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() == null)
                return;
            getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
        }

        otpEditText.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                otpEditText.setError(null);
            }
        });
        resendTxt = findViewById(R.id.resendTxt);
        // Both controls stay disabled until the send callback re-enables them, which stops a
        // second request while one is pending.
        resendTxt.setOnClickListener(view -> {
            resendTxt.setEnabled(false);
            continueBtn.setEnabled(false);
            if (isMigrationFlow && !isForgotPassword) {
                sendMigrationOTP();
            } else {
                sendOtp(true);
            }
        });

        continueBtn.setOnClickListener(view -> {
            enableDisableFields(false);
            // Accepts exactly six characters; "12345" or "" shows the error and re-enables the
            // fields, because the earlier disable call would otherwise leave them locked.
            if (otpEditText.getText().toString().isEmpty() || otpEditText.getText().length() != 6) {
                otpEditText.setError(getString(R.string.empty_otp_msg));
                enableDisableFields(true);
            }
            else {
                enableDisableFields(false);
                if (isMigrationFlow && !isForgotPassword) {
                    authenticateMigrationOTP(otpEditText.getText().toString());
                } else {
                    authenticateOtp(otpEditText.getText().toString());
                }
            }
        });

        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        try {
            jsonData = new JSONObject(getIntent().getStringExtra("jsonData"));
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        // When both keys exist the mobile number wins; the same value is kept in oldPhoneNumber
        // for the use-another-number dialog.
        if (jsonData.has("mobile")) {
            mobileTxt.setText(jsonData.optString("mobile"));
            oldPhoneNumber = jsonData.optString("mobile");
        } else {
            mobileTxt.setText(jsonData.optString("email"));
            oldPhoneNumber = jsonData.optString("email");
        }
        // The first request is not marked as a resend; the resend link passes true instead.
        if (isMigrationFlow && !isForgotPassword) {
            sendMigrationOTP();
        } else {
            sendOtp(false);
        }
    }

    /**
     * Shows the loader and hides the resend controls while the request runs; success starts the 60
     * second countdown, and failure restores the resend link immediately so the user can retry
     * without waiting.
     */
    private void sendOtp(boolean isResend) {
        loginLoader.smoothToShow();
        RequestHelper requestHelper = new RequestHelper();
        resendMsgTxt.setVisibility(View.GONE);
        resendTxt.setVisibility(View.GONE);
        final String mobile = jsonData.optString("mobile");
        String email = jsonData.optString("email");

        // Drops any receiver left over from an earlier request before a new code is asked for.
        if (isRegisteredReceiver) {
            unregisterReceiver(smsReceiver);
        }
        isRegisteredReceiver = false;
        requestHelper.sendOtp(email, mobile, "", isResend, "GVxHolP/AFd", new ResultListener() {
            @Override
            public void onWSResultFailed(String message, int errorCode) {
                loginLoader.hide();
                otpEditText.setEnabled(true);
                resendMsgTxt.setVisibility(View.VISIBLE);
                resendTxt.setVisibility(View.VISIBLE);
                enableDisableFields(true);
                Utils.showErrorToast(OTPActivity.this, errorCode);
                if (isRegisteredReceiver) {
                    unregisterReceiver(smsReceiver);
                }
                isRegisteredReceiver = false;
            }

            @Override
            public void onWSResultSuccess(JSONObject result, int statusCode) {
                loginLoader.hide();
                otpEditText.setEnabled(true);
                enableDisableFields(true);
                startOTPTimer();
                // optString gives "" for a missing key, so an email-only request falls through to
                // the email toast.
                if (mobile != null && !mobile.isEmpty()) {
                    Toast.makeText(OTPActivity.this, "The OTP has been sent to given mobile number.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(OTPActivity.this, "The OTP has been sent to given email.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Any status containing "Fail" (this includes "MFailE") counts as a wrong code and ends in the
     * final else, which flags the field and re-enables input.
     */
    private void authenticateOtp(String otp) {
        loginLoader.show();
        RequestHelper requestHelper = new RequestHelper();
        requestHelper.verifyOtp(jsonData.optString("email"), jsonData.optString("mobile"), otp,
                new ResultListener() {
            @Override
            public void onWSResultFailed(String message, int errorCode) {
                enableDisableFields(true);
                Utils.showErrorToast(OTPActivity.this, errorCode);
            }

            @Override
            public void onWSResultSuccess(JSONObject object, int statusCode) {
                if(!object.optString("status").contains("Fail") &&
                        !object.optString("status").equalsIgnoreCase("MFailE")) {
                    // In the forgot-password flow a usable token with userExists and allowLogin
                    // set is stored, migration is marked, and SetPasswordActivity opens under
                    // request code 111; onActivityResult then finishes this screen with RESULT_OK.
                    if (isForgotPassword) {
                        if (object.optBoolean("userExists") && object.optString("token") != null
                                && !object.optString("token").equalsIgnoreCase("null")
                                && !object.optString("token").isEmpty()
                                && object.optBoolean("allowLogin")) {
                            WonderPrefs.getInstance(OTPActivity.this).setAccessToken(object.optString("token"));
                            WonderPrefs.getInstance(OTPActivity.this).setUserMigration(true);
                            setResult(RESULT_OK);
                            Intent intent = new Intent(OTPActivity.this, SetPasswordActivity.class);
                            intent.putExtra("forgotPasswordOTP", true);
                            startActivityForResult(intent, 111);
                        } else if (!object.optBoolean("allowLogin")) {
                            // The count "1" makes showSessionExceedDialog choose the general
                            // login-limit message rather than the web one.
                            showSessionExceedDialog("1");
                        } else if (!object.optBoolean("userExists") && object.optString("token") == null
                                || object.optString("token").equalsIgnoreCase("null")
                                || object.optString("token").isEmpty()
                                && object.optBoolean("allowLogin")) {
                            // Shows a configuration-dependent toast followed by a second
                            // forgot-password toast, then returns RESULT_CANCELED to the caller.
                            if (getResources().getBoolean(R.bool.force_mobile_login) && isMigrationFlow) {
                                Toast.makeText(OTPActivity.this, R.string.mobile_not_username_error_msg, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(OTPActivity.this, "This user does not Exist. " +
                                        "Please use your registered Mobile number/E-mail.", Toast.LENGTH_LONG).show();
                            }
                            Toast.makeText(OTPActivity.this, R.string.mobile_not_username_forgotpass_msg, Toast.LENGTH_LONG).show();
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    } else {
                        // Outside forgot-password, a full token with login allowed stores it and
                        // fetches the profile; an existing user without that full combination gets
                        // the dialog asking for another number.
                        if (object.optBoolean("userExists") && object.optString("token") != null
                                && !object.optString("token").equalsIgnoreCase("null")
                                && !object.optString("token").isEmpty()
                                && object.optBoolean("allowLogin")) {
                            WonderPrefs.getInstance(OTPActivity.this).setAccessToken(object.optString("token"));
                            WonderPrefs.getInstance(OTPActivity.this).setUserMigration(true);
                            getUserDetails();
                        } else if (object.optBoolean("userExists") && object.optString("token") != null
                                && !object.optString("token").equalsIgnoreCase("null")
                                && !object.optString("token").isEmpty()) {
                            showUseAnotherNumberDialog();
                        } else if (object.optBoolean("userExists")) {
                            showUseAnotherNumberDialog();
                        } else {
                            // No such user: migration is marked before branching on the "process"
                            // key, which decides between sign-up and a session-limited login; any
                            // other value leaves the screen as it is.
                            Mellevo.getInstance().getWonderPrefs().setUserMigration(true);
                            switch (jsonData.optString("process")) {
                                case "registration":
                                    Intent i = new Intent(OTPActivity.this, SignUpActivity.class);
                                    if (jsonData.has("mobile")) {
                                        i.putExtra("mobile", jsonData.optString("mobile"));
                                    } else {
                                        i.putExtra("email", jsonData.optString("email"));
                                    }
                                    i.putExtra("callingContext", "Library");
                                    // putExtras copies every extra this screen received and
                                    // overwrites same-named keys set above, which is why
                                    // pageContext is set only after this call.
                                    i.putExtras(getIntent().getExtras());
                                    i.putExtra("pageContext", "");
                                    startActivity(i);
                                    break;
                                case "login":
                                    // Login goes through the server's session-count check first;
                                    // requestLogin runs only when that check allows it.
                                    verifySessionCount(jsonData.optString("email"));
                                    break;
                                default:
                                    //Do Nothing
                            }
                        }
                    }
                } else {
                    Toast.makeText(OTPActivity.this, R.string.otp_error_msg, Toast.LENGTH_SHORT).show();
                    otpEditText.setError(getString(R.string.otp_error_msg));
                    enableDisableFields(true);
                }
            }
        });
    }

    /**
     * A status of "OK" marks migration, opens SetPasswordActivity without waiting for its result
     * and finishes with RESULT_OK; other replies are told apart by the "condition" field.
     */
    private void authenticateMigrationOTP(String otp) {
        loginLoader.show();
        RequestHelper requestHelper = new RequestHelper();
        requestHelper.verifyMigrationOtp(jsonData.optString("email"), jsonData.optString("mobile"), otp,
                new ResultListener() {
                    @Override
                    public void onWSResultFailed(String message, int errorCode) {
                        enableDisableFields(true);
                        Utils.showErrorToast(OTPActivity.this, errorCode);
                    }

                    @Override
                    public void onWSResultSuccess(JSONObject result, int statusCode) {
                        if (!result.optString("status").equalsIgnoreCase("OK")) {
                            // "User Migrated" only shows the message; a missing condition means a
                            // wrong code; "User already migrated" also closes the screen.
                            if (result.has("condition") && result.optString("condition").equalsIgnoreCase("User Migrated")) {
                                Toast.makeText(OTPActivity.this, result.optString("condition"), Toast.LENGTH_SHORT).show();
                            } else if (!result.has("condition")) {
                                Toast.makeText(OTPActivity.this, R.string.otp_error_msg, Toast.LENGTH_SHORT).show();
                                otpEditText.setError(getString(R.string.otp_error_msg));
                                enableDisableFields(true);

                            } else if (result.has("condition") && result.optString("condition").equalsIgnoreCase("User already migrated")) {
                                Toast.makeText(OTPActivity.this, result.optString("condition"), Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        } else {
                            WonderPublishApplication.getInstance().getSessionManager().setUserMigration(true);
                            Intent intent = new Intent(OTPActivity.this, SetPasswordActivity.class);
                            startActivity(intent);
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                });
    }

    /**
     * Unlike sendOtp, this restarts the SMS retriever itself, so each migration resend listens for
     * a fresh message.
     */
    private void sendMigrationOTP() {
        RequestHelper requestHelper = new RequestHelper();
        if (isRegisteredReceiver) {
            unregisterReceiver(smsReceiver);
        }
        isRegisteredReceiver = false;
        requestReadSms();
        requestHelper.sendMigrationOtp(jsonData.optString("email"), jsonData.optString("mobile"), "GVxHolP/AFd",
                new ResultListener() {
                    @Override
                    public void onWSResultFailed(String message, int errorCode) {
                        loginLoader.hide();
                        otpEditText.setEnabled(true);
                        resendMsgTxt.setVisibility(View.VISIBLE);
                        resendTxt.setVisibility(View.VISIBLE);
                        enableDisableFields(true);
                        Utils.showErrorToast(OTPActivity.this, errorCode);
                        if (isRegisteredReceiver) {
                            unregisterReceiver(smsReceiver);
                        }
                        isRegisteredReceiver = false;
                    }

                    @Override
                    public void onWSResultSuccess(JSONObject result, int statusCode) {

                        // A reply whose status contains "Fail" means the number cannot be used
                        // here, so the user is asked for another one instead of starting the
                        // timer.
                        if(result.optString("status").contains("Fail")) {
                            showUseAnotherNumberDialog();
                        } else {
                            loginLoader.hide();
                            otpEditText.setEnabled(true);
                            enableDisableFields(true);
                            startOTPTimer();
                            Toast.makeText(OTPActivity.this, "The OTP has been sent to given mobile number.", Toast.LENGTH_LONG).show();
                        }

                    }
                });
    }

    /**
     * Registration happens asynchronously in the success listener, so the flag becomes true only
     * once the retriever has actually started; if starting fails, only a log line is written and
     * codes must be typed.
     */
    private void requestReadSms() {
        // Get an instance of SmsRetrieverClient, used to start listening for a matching
        // SMS message.
        SmsRetrieverClient client = SmsRetriever.getClient(this);

        // Starts SmsRetriever, which waits for ONE matching SMS message until timeout.
        // The matching SMS message will be sent via a Broadcast Intent with
        // action SmsRetriever#SMS_RETRIEVED_ACTION.
        Task<Void> task = client.startSmsRetriever();

        // Listen for success/failure of the start Task.
        task.addOnSuccessListener((OnSuccessListener<? super Void>) result -> {
                    // Successfully started retriever, expect broadcast intent
                    registerReceiver(smsReceiver, new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION));
                    isRegisteredReceiver = true;
                });

        task.addOnFailureListener(e -> {
            // Failed to start retriever, inspect Exception for more details
            Log.e(TAG, e.getMessage());
        });
    }

    /**
     * Counts down 60 seconds in one-second ticks, showing the time in place of the resend link,
     * which reappears and is enabled when the count ends.
     */
    private void startOTPTimer() {

        resendMsgTxt.setVisibility(View.VISIBLE);
        resendTxt.setVisibility(View.GONE);
        new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                // For example, 59000 ms left gives 59 seconds and "00:59", and 60000 gives
                // "01:00".
                long seconds = millisUntilFinished / 1000;
                String countDown = String.format("%02d:%02d", (seconds / 60) % 60, seconds % 60);
                resendMsgTxt.setText(countDown);
            }
            public void onFinish() {
                resendMsgTxt.setText(getString(R.string.resend_otp_msg));
                resendTxt.setVisibility(View.VISIBLE);
                resendTxt.setEnabled(true);
            }
        }.start();
    }

    @Override
    public void onBackPressed() {
        // The result is set before super so the caller receives RESULT_CANCELED when this screen
        // closes.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar up arrow follows the same path as the back button, so it also returns
            // RESULT_CANCELED.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Hides the loader in both cases, so the verify methods call show() again after the continue
     * button has disabled the fields.
     */
    private void enableDisableFields(boolean enableDisable) {
        resendTxt.setEnabled(enableDisable);
        continueBtn.setEnabled(enableDisable);
        otpEditText.setEnabled(enableDisable);
        loginLoader.hide();
    }

    /**
     * Looks up the mobile number, falling back to the email, and reads "allowLogin" as text: any
     * value containing "not" blocks login, with "not exist" handled separately from the
     * session-limit case.
     */
    private void verifySessionCount(String email) {
        RequestHelper requestHelper = new RequestHelper();
        String mobileOrEmail = jsonData.has("mobile") ? jsonData.optString("mobile") : jsonData.optString("email");
        requestHelper.checkSessionCount(mobileOrEmail, new ResultListener() {
            @Override
            public void onWSResultFailed(String message, int errorCode) {
                Utils.showErrorToast(OTPActivity.this, errorCode);
            }

            @Override
            public void onWSResultSuccess(JSONObject result, int statusCode) {
                try {
                    if (!result.optString("allowLogin").contains("not")) {
                        // A sign-up request whose code step the server has not recorded as done
                        // asks for another number; every other allowed case logs in.
                        if (!"true".equalsIgnoreCase(result.optString("otpDone")) && isSignupRequest) {
                            showUseAnotherNumberDialog();
                        } else {
                            requestLogin();
                        }
                    } else {
                        if (result.optString("allowLogin").contains("not exist")) {
                            Toast.makeText(OTPActivity.this, "This user does not exist", Toast.LENGTH_SHORT).show();
                            // Blocked logins go through SignOutHelper with the loader and the
                            // "mobileFlow" tag, and the same happens when handling the reply
                            // throws.
                            new SignOutHelper(OTPActivity.this, null, loginLoader, "mobileFlow");
                            loginLoader.smoothToHide();
                        } else {
                            new SignOutHelper(OTPActivity.this, null, loginLoader, "mobileFlow");
                            showSessionExceedDialog(result.optString("noOfMobileUsers"));
                        }
                    }
                } catch (Exception e) {
                    new SignOutHelper(OTPActivity.this, null, loginLoader, "mobileFlow");
                    Log.e(TAG, e.getMessage());
                }
            }
        });

    }

    /**
     * An empty, "null" or "0" count selects the web-limit message; any other count, such as "1",
     * selects the general limit message.
     */
    private void showSessionExceedDialog(String userCount) {
        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(R.string.login_limit_title);
        if (userCount.isEmpty() || userCount.equalsIgnoreCase("null") || userCount.equalsIgnoreCase("0")) {
            alertBuilder.setMessage(R.string.login_limit_web_desc);
        } else {
            alertBuilder.setMessage(R.string.login_limit_desc);
        }
        alertBuilder.setPositiveButton("CONTACT US", null);
        alertBuilder.setNegativeButton("CANCEL", null);

        final AlertDialog alert = alertBuilder.create();
        alert.show();
        // Buttons are fetched only after show(), because AlertDialog creates them when it is first
        // shown; the custom listeners let "CONTACT US" call openContact before dismissing.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openContact();
                alert.dismiss();
            }
        });
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
            }
        });
    }

    /**
     * An empty reply does nothing; getString throws for any missing key, and the fields saved
     * before that point stay saved while the error is only logged.
     */
    private void getUserDetails() {
        RequestHelper requestHelper = new RequestHelper();
        requestHelper.fetchUserDetails(new ResultListener() {
            @Override
            public void onWSResultFailed(String message, int errorCode) {
                Utils.showErrorToast(OTPActivity.this, errorCode);
            }

            @Override
            public void onWSResultSuccess(JSONObject result, int statusCode) {
                try {
                    if (result.length() > 0) {
                        WonderPrefs sessionManager = WonderPublishApplication.getInstance().getSessionManager();
                        sessionManager.setUserName(result.getString("name"));
                        sessionManager.setUserMobile(result.getString("mobile"));
                        sessionManager.setUserId(result.getString("id"));
                        sessionManager.setUserEmail(result.getString("email"));
                        // The profile image address is built from the base URL plus the user id
                        // and profilePic file name, with fixed user and passport type parameters.
                        sessionManager.setUserImage(ApiEndpoints.securityBaseUrl + "funlearn/showProfileImage?id="
                                + result.getString("id") + "&fileName=" + result.getString("profilePic") + "&type=user&imgType=passport");
                        sessionManager.setLoginType(loginType);
                        // Migrated users go on to set a password under request code 111; everyone
                        // else finishes here with RESULT_OK.
                        if (isMigrationFlow) {
                            Intent intent = new Intent(OTPActivity.this, SetPasswordActivity.class);
                            startActivityForResult(intent, 111);
                        } else {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * Builds the sign-up request from jsonData, marking the code step as finished, and logs in
     * after a successful submission if the network is up.
     */
    private void registerUser() {
        JSONObject jsonReq = new JSONObject();
        try {
            jsonReq.put("name", jsonData.optString("name"));
            jsonReq.put("username", jsonData.optString("username"));
            jsonReq.put("password", jsonData.optString("password"));
            jsonReq.put("mobile", jsonData.optString("mobile"));
            jsonReq.put("email", jsonData.optString("email"));
            jsonReq.put("state", jsonData.optString("state"));
            jsonReq.put("otp_finished", true);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }

        loginLoader.smoothToShow();
        RegistrationApi.submitRegistration(jsonReq, new ResultListener() {
            @Override
            public void onWSResultFailed(String message, int errorCode) {
                Toast.makeText(getApplicationContext(), "Registration failed \n" +
                        " Please try after sometime.", Toast.LENGTH_LONG).show();
                enableDisableFields(true);
                loginLoader.hide();
            }

            @Override
            public void onWSResultSuccess(JSONObject result, int statusCode) {

                // The callback can arrive as a success while the status code still reports
                // failure, so that code is checked before treating it as registered.
                if (statusCode == WonderComponentMessagingInterface.RESULT_STATUS_FAILED) {
                    Toast.makeText(getApplicationContext(), "Registration failed \n" +
                            " Please try after sometime.", Toast.LENGTH_SHORT).show();
                    enableDisableFields(true);
                    loginLoader.hide();
                } else {
                    InternetConnectionChecker ck = new InternetConnectionChecker();
                    if (ck.isNetworkConnected(getBaseContext())) {
                        Toast.makeText(getApplication(), "Please Wait...", Toast.LENGTH_SHORT).show();
                        requestLogin();
                    } else {
                        Toast.makeText(getApplicationContext(), "Please Connect To Internet", Toast.LENGTH_LONG).show();
                        loginLoader.hide();
                        enableDisableFields(true);
                    }

                }
            }
        });
    }

    /**
     * The username is the mobile number when present, else the email; loginType records whether it
     * is all digits, so "9876543210" gives "true" and an email gives "false".
     */
    private void requestLogin() {
        loginLoader.smoothToShow();
        JSONObject jsonObject = new JSONObject();
        try {
            String username = jsonData.has("mobile") ? jsonData.optString("mobile") : jsonData.optString("email");
            loginType = StringUtils.isNumeric(username) + "";
            jsonObject.put("username", username);
            jsonObject.put("password", jsonData.optString("password"));
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }

        LoginUtils.loginAndSaveSession(jsonObject, new ResultListener() {
            @Override
            public void onWSResultFailed(String message, int errorCode) {
                Utils.showErrorToast(OTPActivity.this, errorCode);
                loginLoader.hide();
                enableDisableFields(true);
            }

            @Override
            public void onWSResultSuccess(JSONObject result, int statusCode) {
                // An empty reply skips saving the session, but the fields are re-enabled and the
                // loader hidden either way.
                if (result.length() > 0) {
                    // Stores a salted hash of the password, the access token and the migration
                    // flag, then handles topic subscription and device registration before loading
                    // the profile.
                    WonderPublishApplication.getInstance().getSessionManager().saveHashedValue(jsonData.optString("password"), getString(R.string.salt));
                    WonderPublishApplication.getInstance().getSessionManager().setAccessToken(result.optString("access_token"));
                    WonderPublishApplication.getInstance().getSessionManager().setUserMigration(true);

                    if (!WonderPrefs.getInstance(OTPActivity.this).isTopicSubscription()){
                        new WSFirebaseMessagingService(OTPActivity.this).subscribeToAllUsers();
                    }
                    new WSFirebaseMessagingService(OTPActivity.this).registerDeviceIfNeeded();
                    getUserDetails();
                }
                enableDisableFields(true);
                loginLoader.hide();
            }
        });
    }

    /**
     * The dialog cannot be cancelled, so the change-number button is its only exit; it returns
     * RESULT_CANCELED with "newNumber" set to true so the caller can tell it apart from a plain
     * back press.
     */
    private void showUseAnotherNumberDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.phone_exists_dialog, null);
        builder.setView(view);
        builder.setCancelable(false);
        TextView phoneText = view.findViewById(R.id.phonenotext);
        Button changeNumBtn = view.findViewById(R.id.changephonenumberbtn);
        phoneText.setText(oldPhoneNumber);
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        changeNumBtn.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.putExtra("newNumber", true);
            setResult(RESULT_CANCELED, intent);
            finish();
        });

        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Request code 111 belongs to the SetPasswordActivity launches; only a RESULT_OK result
        // closes this screen, and any other result leaves it open with the loader hidden.
        if (resultCode == RESULT_OK && requestCode == 111) {
            setResult(RESULT_OK);
            finish();
        }
        loginLoader.smoothToHide();
        super.onActivityResult(requestCode, resultCode, data);
    }

}
