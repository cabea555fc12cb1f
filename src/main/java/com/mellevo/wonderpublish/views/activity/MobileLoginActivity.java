/*
 * Runs a login screen that offers Google sign-in, a bottom sheet of OTP and password options, a
 * link to sign-up, and routes each outcome through activity results. A Google account from
 * handleSignInResult fills the shared name, email, userId and loginType fields, then
 * startSocialLogin derives wonderLoginId and asks the server whether that login id exists. Known
 * ids go to requestLogin, or first to verifySessionCount when the login-count flag is set; unknown
 * ids go to MobileConfirmationActivity. A successful login saves the token and profile into
 * WonderPrefs via requestUserDetails, and onActivityResult sends OK results on to the flavour's
 * landing screen.
 */
package com.mellevo.wonderpublish.views.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.LoginUtils;
import com.android.wslibrary.chapter.RegistrationApi;
import com.android.wslibrary.chapter.RequestHelper;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.prefs.WonderPrefs;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.utils.FlavorSettings;
import com.mellevo.wonderpublish.utils.InputValidator;
import com.mellevo.wonderpublish.utils.InternetConnectionChecker;
import com.mellevo.wonderpublish.utils.SignOutHelper;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.WonderComponentMessagingInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileLoginActivity extends BaseActivity {
    private final String TAG = getClass().getSimpleName();
    private CardView loginBtnCardView;
    private RelativeLayout otpLoginBottomSheet;
    private BottomSheetBehavior loginBottomSheetBehavior;
    private AVLoadingIndicatorView chapterLoader;
    /**
     * Request code for the Google sign-in intent; onActivityResult hands that result to
     * handleSignInResult.
     */
    private final int SOCIAL_LOGIN_REQUEST = 111;
    /**
     * Request code used when sign-up or OTP confirmation is opened; a RESULT_OK return opens the
     * landing screen and closes this one.
     */
    public static final int OTP_LOGIN_REQUEST = 777;
    private FlavorSettings flavorsSettingHelper;
    private GoogleSignInClient mGoogleSignInClient;
    private GoogleSignInOptions gso;
    private CardView googleCardView;
    /**
     * Filled from the Google account in handleSignInResult and from the derived login id in
     * startSocialLogin, then read by the login, registration and session-count requests, so those
     * fields must be set before any of those requests run.
     */
    private String name, email, userId, wonderLoginId, loginType;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_mobile_login;
    }


    /**
     * Reads the Google account from the finished sign-in task, stores its id, email and display
     * name, and starts the social login; an ApiException undoes the UI state set when the Google
     * card was tapped.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            userId = account.getId();
            email = account.getEmail();
            name = account.getDisplayName();
            loginType = "googleLogin";
            startSocialLogin();
        } catch (ApiException e) {
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
            Toast.makeText(this, "Unable to sign in", Toast.LENGTH_SHORT).show();
            // Undoes the state set by the Google card click: the sheet is collapsed and the loader
            // shown there is hidden.
            loginBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            chapterLoader.smoothToHide();
        }
    }

    private void init() {
        // Asking for the email scope is what lets account.getEmail() return an address that
        // startSocialLogin builds the login id from.
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        loginBtnCardView = findViewById(R.id.loginBtnCardView);
        googleCardView = findViewById(R.id.googleCardView);
        final TextView loginTxt = findViewById(R.id.shoplogin);
        chapterLoader = findViewById(R.id.chapterLoader);
        final TextView signupTxt = findViewById(R.id.shopsignup);
        final TextView signupMessageTxt = findViewById(R.id.signupMessageTxt);
        TextView userOtpLoginTxt = findViewById(R.id.userOtpLoginTxt);
        final FrameLayout mainFrameLayout = findViewById(R.id.mainFrameLayout);
        mainFrameLayout.setForeground(getResources().getDrawable(R.drawable.dimm_window_foreground));
        // The dim overlay starts fully transparent and only darkens as the sheet is dragged up in
        // onSlide.
        mainFrameLayout.getForeground().setAlpha(0);
        otpLoginBottomSheet = findViewById(R.id.shopbookdetailsbottomsheet);
        View dividerVertical = findViewById(R.id.dividerVertical);
        loginBottomSheetBehavior = BottomSheetBehavior.from(otpLoginBottomSheet);
        // The instance is built only for its constructor's effect and never kept; the same call
        // repeats on every failed or cancelled login path below.
        new SignOutHelper(MobileLoginActivity.this, flavorsSettingHelper, chapterLoader, "mobileFlow");
        loginBottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // Dim the window behind the sheet as it slides up
                mainFrameLayout.getForeground().setAlpha(Math.round(slideOffset * 150));
            }
        });
        // The sheet is collapsed and the loader shown before the Google intent launches; the
        // loader is hidden again in onActivityResult or the failure paths.
        googleCardView.setOnClickListener(v -> {
            loginBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            chapterLoader.show();
            signIn();
        });

        dividerVertical.setVisibility(View.GONE);
        signupTxt.setVisibility(View.GONE);
        signupMessageTxt.setOnClickListener(view -> {
            // Sign-up opens MobileConfirmationActivity with process "registration" in its JSON
            // extra, and uses OTP_LOGIN_REQUEST so a successful return goes straight to the
            // landing screen.
            Intent signUpIntent = new Intent().setClass(MobileLoginActivity.this, MobileConfirmationActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("callingContext", "Library");
            signUpIntent.putExtra("pageContext", "bookcontentsignup");
            signUpIntent.putExtras(bundle);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("process", "registration");
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
            signUpIntent.putExtra("title", "Signup");
            signUpIntent.putExtra("signup", true);
            signUpIntent.putExtra("jsonData", jsonObject.toString());
            startActivityForResult(signUpIntent, OTP_LOGIN_REQUEST);
        });
        userOtpLoginTxt.setOnClickListener(view -> {
            loginBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        });
        // Both login entries open LoginActivity with request code 100; this one passes
        // newLoginFlow false and a Library calling context, the card below passes newLoginFlow
        // true and no calling context.
        loginTxt.setOnClickListener(view -> {
            loginBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            Intent intent = new Intent(MobileLoginActivity.this, LoginActivity.class);
            intent.putExtra("pageContext", "bookcontentlogin");
            intent.putExtra("callingContext", "Library");
            intent.putExtra("newLoginFlow", false);
            startActivityForResult(intent, 100);
        });
        loginBtnCardView.setOnClickListener(view -> {
            Intent intent = new Intent(MobileLoginActivity.this, LoginActivity.class);
            intent.putExtra("pageContext", "bookcontentlogin");
            intent.putExtra("newLoginFlow", true);
            startActivityForResult(intent, 100);
        });
    }

    /**
     * Launches the Google account picker; its result comes back through onActivityResult under
     * SOCIAL_LOGIN_REQUEST.
     */
    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, SOCIAL_LOGIN_REQUEST);
    }

    /**
     * Registers the social account using wonderLoginId as username and the Google account id as
     * password, which are the same pair requestLogin later sends; email is added only when it is
     * non-empty.
     */
    private void registerUser() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", name);
            jsonObject.put("username", wonderLoginId);
            jsonObject.put("password", userId);
            jsonObject.put("mobile", "mobile");
            if (!TextUtils.isEmpty(email)) {
                jsonObject.put("email", email);
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        RegistrationApi.submitRegistration(jsonObject, new ResultListener() {
            @Override
            public void onWSResultSuccess(JSONObject data, int statusCode) {
                // A failed status body is treated as a failed registration; otherwise the app logs
                // in right away with the same credentials, provided a network connection is
                // present.
                if (statusCode == WonderComponentMessagingInterface.RESULT_STATUS_FAILED) {
                    Toast.makeText(getApplicationContext(), "Registration failed \n Please try after sometime.", Toast.LENGTH_SHORT).show();
                    chapterLoader.smoothToHide();

                } else {
                    if (new InternetConnectionChecker().isNetworkConnected(getBaseContext())) {
                        Toast.makeText(getApplication(), "Please Wait...", Toast.LENGTH_SHORT).show();
                        requestLogin();
                    } else {
                        Toast.makeText(getApplicationContext(), "Please Connect To Internet", Toast.LENGTH_LONG).show();
                        chapterLoader.smoothToHide();
                    }
                }
            }

            @Override
            public void onWSResultFailed(String data, int statusCode) {
                Toast.makeText(getApplicationContext(), "Registration failed \n Please try after sometime.", Toast.LENGTH_SHORT).show();
                chapterLoader.smoothToHide();
            }
        });
    }

    /**
     * Logs in with wonderLoginId and the account id as password, then on a non-empty response
     * stores the token and profile fields and fetches the full user details.
     */
    private void requestLogin() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", wonderLoginId);
            jsonObject.put("password", userId);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        LoginUtils.loginAndSaveSession(jsonObject, new ResultListener() {
            @Override
            public void onWSResultSuccess(JSONObject data, int statusCode) {
                // Only a non-empty response saves anything; the account id is passed with the salt
                // string resource, the access token is taken from the access_token key, and email
                // and name come from the Google account fields.
                if (data.length() > 0) {
                    Mellevo.getInstance().getWonderPrefs().saveHashedValue(userId, getString(R.string.salt));
                    Mellevo.getInstance().getWonderPrefs().setAccessToken(data.optString("access_token"));
                    Mellevo.getInstance().getWonderPrefs().setUserEmail(email);
                    Mellevo.getInstance().getWonderPrefs().setUserName(name);
                    requestUserDetails();
                }
                Log.d(TAG, data.toString());
            }

            @Override
            public void onWSResultFailed(String message, int statusCode) {
                new SignOutHelper(MobileLoginActivity.this, flavorsSettingHelper, chapterLoader, "mobileFlow");
                // 401 is split by login type, so a Google user is told the email belongs to a
                // normal account; 500 and other codes use the generic server and error strings.
                if (statusCode == 401) {
                    if (loginType.equalsIgnoreCase("googleLogin")) {
                        Toast.makeText(MobileLoginActivity.this, "Please use normal login for this email Id", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Wrong Mobile or Password", Toast.LENGTH_LONG).show();
                    }
                } else if (statusCode == 500) {
                    Toast.makeText(getApplicationContext(), R.string.server_error_text, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.something_wrong_text, Toast.LENGTH_LONG).show();
                }
                Log.e(TAG, message);
            }
        });
    }

    /**
     * Fetches the logged-in user's profile, stores name, mobile, id and a profile image URL in
     * WonderPrefs, registers the user with Drift, then opens mobile verification.
     */
    private void requestUserDetails() {
        RequestHelper requestHelper = new RequestHelper();
        requestHelper.fetchUserDetails(new ResultListener() {
            @Override
            public void onWSResultSuccess(JSONObject data, int statusCode) {
                try {
                    // Any missing key among name, mobile, id or profilePic makes getString throw,
                    // which skips the rest and lands in the catch that hides the loader.
                    if (data != null && data.length() > 0) {
                        Mellevo.getInstance().getWonderPrefs().setUserName(data.getString("name"));
                        Mellevo.getInstance().getWonderPrefs().setUserMobile(data.getString("mobile"));
                        Mellevo.getInstance().getWonderPrefs().setUserId(data.getString("id"));
                        // For example id 42 and profilePic p.jpg the stored URL is securityBaseUrl
                        // followed by
                        // funlearn/showProfileImage?id=42&fileName=p.jpg&type=user&imgType=passport.
                        String fetchProfileUrl = ApiEndpoints.securityBaseUrl +
                                "funlearn/showProfileImage?id=" + data.getString("id") +
                                "&fileName=" + data.getString("profilePic") +
                                "&type=user&imgType=passport";
                        Mellevo.getInstance().getWonderPrefs().setUserImage(fetchProfileUrl);
                        Mellevo.getInstance().getWonderPrefs().setLoginType("true");
                        String loggedInEmail;
                        if (!Mellevo.getInstance().getWonderPrefs().getAccessToken().equalsIgnoreCase("nil")) {
                            String loggedInEmailId = Mellevo.getInstance().getWonderPrefs().getUserEmail();
                            String loggedInUserId = Mellevo.getInstance().getWonderPrefs().getUserId();
                            if (InputValidator.isNullOrEmpty(loggedInEmailId)) {
                                loggedInEmailId = "guest_" + loggedInUserId + "@mail.example";
                            }
                            loggedInEmail = loggedInEmailId;
                            drift.com.drift.Drift.registerUser(loggedInUserId, loggedInEmail, null);
                        } else {
                            drift.com.drift.Drift.registerUser("Guest", "", null);

                        }
                        // Verification is opened with migrationFlow true and plain startActivity,
                        // so no result comes back here; the stored mobile and email are passed in
                        // the JSON extra.
                        Intent signUpIntent = new Intent().setClass(MobileLoginActivity.this, MobileConfirmationActivity.class);
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("mobile", WonderPrefs.getInstance(MobileLoginActivity.this).getUserMobile());
                            jsonObject.put("email", WonderPrefs.getInstance(MobileLoginActivity.this).getUserEmail());
                        } catch (JSONException e) {
                            Log.e(TAG, e.getMessage());
                        }
                        signUpIntent.putExtra("title", "Verify number");
                        signUpIntent.putExtra("jsonData", jsonObject.toString());
                        signUpIntent.putExtra("migrationFlow", true);
                        startActivity(signUpIntent);
                        chapterLoader.smoothToHide();
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                    chapterLoader.smoothToHide();
                }
            }

            @Override
            public void onWSResultFailed(String message, int statusCode) {
                Utils.showErrorToast(MobileLoginActivity.this, statusCode);
                chapterLoader.smoothToHide();
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Collapse the expanded bottom sheet when the user touches outside it
        if (loginBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            Rect outRect = new Rect();
            otpLoginBottomSheet.getGlobalVisibleRect(outRect);

            // Raw screen coordinates are compared with the sheet's global visible rectangle;
            // returning false after collapsing keeps that touch from reaching the views under the
            // dim overlay.
            if (ev.getAction() == MotionEvent.ACTION_DOWN && !outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                loginBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                return false;
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Shows the login-limit dialog; a count such as "3" picks login_limit_desc, while an empty
     * string, "null" or "0" picks login_limit_web_desc.
     */
    private void showSessionExceedDialog(String userCount) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.login_limit_title);
        if (!userCount.isEmpty() && !userCount.equalsIgnoreCase("null") && !userCount.equalsIgnoreCase("0"))
            builder.setMessage(R.string.login_limit_desc);
        else
            builder.setMessage(R.string.login_limit_web_desc);
        // The buttons get null listeners here and real ones after show(), because getButton only
        // returns the buttons once the dialog has been built by show().
        builder.setPositiveButton("CONTACT US", null);
        builder.setNegativeButton("CANCEL", null);
        AlertDialog alertDialog = builder.create();

        alertDialog.show();
        Button contactButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        contactButton.setOnClickListener(view -> {
            openContact();
            alertDialog.dismiss();
        });
        Button cancelButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        cancelButton.setOnClickListener(view -> alertDialog.dismiss());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Routes results by request code: Google sign-in, OTP or sign-up confirmation, and code
        // 100 from LoginActivity or from the sign-up confirmation opened in startSocialLogin.
        if (requestCode == SOCIAL_LOGIN_REQUEST) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        } else if (requestCode == OTP_LOGIN_REQUEST && resultCode == RESULT_OK) {
            // Uses the inherited flavorSettings, not the flavorsSettingHelper field, to pick the
            // landing screen; finish() removes this screen from the back stack.
            Intent intent = new Intent(this, flavorSettings.getLandingClass());
            startActivity(intent);
            finish();
        } else if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                Intent i = new Intent(this, flavorSettings.getLandingClass());
                startActivity(i);
                finish();
            } else
                new SignOutHelper(MobileLoginActivity.this, flavorsSettingHelper, chapterLoader, "mobileFlow");
        }
    // The loader is hidden after every result, whichever branch ran.
    chapterLoader.smoothToHide();
}

@Override
protected void onCreate(Bundle savedInstanceState) {
        // The helper is created before init(), which hands it to SignOutHelper and later
        // callbacks.
        flavorsSettingHelper= new FlavorSettings();
        super.onCreate(savedInstanceState);
        init();

    }

private void startSocialLogin() {
        if(!chapterLoader.isShown()){chapterLoader.show();}
        if (loginType.equalsIgnoreCase("googleLogin")) {
        wonderLoginId ="Google" + email;
        } else {
        wonderLoginId = "Facebook" + userId;
        }
        RegistrationApi.checkUserNameExists(wonderLoginId, new ResultListener() {
@Override
public void onWSResultSuccess(JSONObject data, int statusCode) {
        // A failed status from the name check is the path that continues to login, so it stands
        // for an existing account, while any other status leads to registration.
        if(statusCode== WonderComponentMessagingInterface.RESULT_STATUS_FAILED){
        if (!new InternetConnectionChecker().isNetworkConnected(getBaseContext())){
        Toast.makeText(MobileLoginActivity.this, "No internet Connection", Toast.LENGTH_SHORT).show();
        chapterLoader.smoothToHide();
        }else{
        Toast.makeText(getApplication(), "Please Wait...", Toast.LENGTH_SHORT).show();
        // With the restrict_user_login_count flag the server-side session count is checked first,
        // passing the username the check returned; without it login starts at once.
        if (getResources().getBoolean(R.bool.restrict_user_login_count))
        verifySessionCount(data.optString("username"));
        else{
        requestLogin();
        }
        }
        }else{
        // A new user is sent to mobile confirmation only when the required_mobile_verification
        // flag is set, with the Google details added to the check's response and request code 100
        // so an OK result opens the landing screen.
        if(getResources().getBoolean(R.bool.required_mobile_verification)) {
        try {
        data.put("loginId", wonderLoginId);
        data.put("process", "registration");
        data.put("name", name);
        data.put("email", email);
        data.put("id", userId);
        Intent signUpIntent = new Intent().setClass(MobileLoginActivity.this, MobileConfirmationActivity.class);
        signUpIntent.putExtra("title", "Signup");
        signUpIntent.putExtra("jsonData", data.toString());
        startActivityForResult(signUpIntent, 100);
        } catch (JSONException e) {
        Log.e(TAG, e.getMessage());
        }
        }else {
        Toast.makeText(MobileLoginActivity.this, "This user does not Exist" , Toast.LENGTH_SHORT).show();
        }

        }
        }

@Override
public void onWSResultFailed(String data, int statusCode) {
        Utils.showErrorToast(MobileLoginActivity.this, statusCode);
        chapterLoader.smoothToHide();
        }
        });
        }


/**
 * Asks the server about sessions for wonderLoginId and decides between the limit dialog, OTP
 * confirmation, direct login or sign-out; username is the server's stored name, used only to word
 * the message.
 */
private void verifySessionCount(String oldUsername) {
final String username = oldUsername;
        RequestHelper requestHelper = new RequestHelper();
        requestHelper.checkSessionCount(wonderLoginId, new ResultListener() {
@Override
public void onWSResultSuccess(JSONObject data, int statusCode) {
        try {
        // A missing email key throws from getString into the catch, which signs out; an email of
        // null, "null" or empty with force_mobile_login set always ends in sign-out, after a
        // message when allowLogin contains "not".
        if ((data.getString("email")==null || data.getString("email").equalsIgnoreCase("null") || data.getString("email").isEmpty()) && getResources().getBoolean(R.bool.force_mobile_login)  ){
        if (data.optString("allowLogin").contains("not")) {
        // A real mobile-user count such as "2" shows the limit dialog; otherwise the message says
        // which login to use, choosing Google when the stored username contains "Google".
        if (data.optString("noOfMobileUsers") != null && !data.optString("noOfMobileUsers").equalsIgnoreCase("null") && !data.optString("noOfMobileUsers").isEmpty() && !data.optString("noOfMobileUsers").equalsIgnoreCase("0")) {
        showSessionExceedDialog(data.optString("noOfMobileUsers"));
        } else {
        if (username.contains("Google"))
        Toast.makeText(MobileLoginActivity.this, "Please use Google login for this email.", Toast.LENGTH_SHORT).show();
        else
        Toast.makeText(MobileLoginActivity.this, "Please use normal login for this email.", Toast.LENGTH_SHORT).show();
        }
        }
        new SignOutHelper(MobileLoginActivity.this, flavorsSettingHelper, chapterLoader, "mobileFlow");
        }
        else{
        if (!data.optString("allowLogin").contains("not")) {
        // optString returns an empty string for a missing key, so a missing otpDone goes to
        // requestLogin; only "null" or "false" opens OTP confirmation as a login with the account
        // id as password.
        if (data.optString("otpDone") == null || data.optString("otpDone").equalsIgnoreCase("null") || data.optString("otpDone").equalsIgnoreCase("false")) {
        if("true".equalsIgnoreCase(data.optString("otpDone"))){
        Toast.makeText(MobileLoginActivity.this, "This user already has a verified mobile number. Please use mobile number Sign in.", Toast.LENGTH_SHORT).show();
        }else {
        data.put("loginId", wonderLoginId);
        data.put("process", "login");
        data.put("name", name);
        data.put("mobile", "");
        data.put("email", email);
        data.put("password", userId);
        Intent signUpIntent = new Intent(MobileLoginActivity.this, MobileConfirmationActivity.class);
        signUpIntent.putExtra("jsonData", data.toString());
        signUpIntent.putExtra("migrationFlow", true);
        signUpIntent.putExtra("title", "Login");
        startActivityForResult(signUpIntent, OTP_LOGIN_REQUEST);
        }
        } else
            requestLogin();
        } else {
        // A refused login is told apart by text: "not exist" reports an unknown user, and any
        // other "not" message shows the limit dialog with the returned count.
        if (data.optString("allowLogin").contains("not exist")) {
        Toast.makeText(MobileLoginActivity.this, "This user does not exist", Toast.LENGTH_SHORT).show();
        chapterLoader.smoothToHide();
        new SignOutHelper(MobileLoginActivity.this, flavorsSettingHelper, chapterLoader, "mobileFlow");
        } else {
        new SignOutHelper(MobileLoginActivity.this, flavorsSettingHelper, chapterLoader, "mobileFlow");
        showSessionExceedDialog(data.optString("noOfMobileUsers"));
        chapterLoader.smoothToHide();
        }
        }
        }
        } catch (JSONException e) {
        new SignOutHelper(MobileLoginActivity.this, flavorsSettingHelper, chapterLoader, "mobileFlow");
        Log.e(TAG, e.getMessage());
        }
        }

@Override
public void onWSResultFailed(String errorResponse, int statusCode) {
        // A failed session check signs out before showing the error toast chosen by status code.
        new SignOutHelper(MobileLoginActivity.this, flavorsSettingHelper, chapterLoader, "mobileFlow");
        Utils.showErrorToast(MobileLoginActivity.this, statusCode);
        }
        });
        }

        }
