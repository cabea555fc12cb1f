/*
 * Drives the sign-in screen: it checks a mobile number or email and a password, may ask the server
 * whether this login is allowed, logs in, stores the session and profile in preferences, and then
 * routes to a landing screen or returns a result to the caller. Control passes from onClick to
 * startLoginProcess, then to verifySessionCount or startLogin, then to requestUserDetails. Each
 * step continues inside an asynchronous ResultListener callback and reads the shared login fields
 * captured when the button is pressed. The launch extras callingContext, deepLink, newLoginFlow
 * and pageContext decide the hints, which checks run and where the user goes afterwards.
 * Verification, signup and password recovery run in MobileConfirmationActivity and return through
 * onActivityResult under request codes 777 and 101; codes it does not match go to the Facebook
 * callback manager.
 */
package com.mellevo.wonderpublish.views.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.LoginUtils;
import com.android.wslibrary.chapter.RegistrationApi;
import com.android.wslibrary.chapter.RequestHelper;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.prefs.WonderPrefs;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.services.WSFirebaseMessagingService;
import com.mellevo.wonderpublish.utils.InternetConnectionChecker;
import com.mellevo.wonderpublish.utils.InputValidator;
import com.mellevo.wonderpublish.views.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.apache.commons.lang3.StringUtils;

/**
 * Registers itself as click listener for the login button and three text links and as focus
 * listener for both inputs, so onClick and onFocusChange dispatch by view id.
 */
public class LoginActivity extends BaseActivity implements
        View.OnClickListener, View.OnFocusChangeListener {

    
    private static final  String TAG = "LoginActivity";
    /**
     * Receives the Facebook login result; onActivityResult forwards request codes it does not
     * match to this manager, which is what fires the callback registered in init.
     */
    private CallbackManager fbCallbackManager;
    private LoginButton fbLoginBtn;

    private TextInputLayout mLoginEmailLayout;
    private TextInputLayout mLoginPasswordLayout;

    private TextInputEditText mLoginEmailEditText;
    private TextInputEditText mLoginPasswordEditText;

    private Button mLoginButton;

    private TextView mForgotPasswordText;
    private TextView mCreateAccountText;
    private TextView mTermsConditionsText;

    private Toolbar mLoginToolbar;

    /**
     * Trimmed login id and password captured by startLoginProcess when the button is pressed.
     * startLogin, verifySessionCount and checkGoogleLoginAvailable read these fields rather than
     * the edit texts, so they keep the press-time values.
     */
    private String mLoginEmailText;
    private String mLoginPassText;

    /**
     * Shown by startLogin and verifySessionCount and hidden by their response handlers; startLogin
     * shows it again even when verifySessionCount already has.
     */
    private AVLoadingIndicatorView loginLoader;

    /**
     * Set in init only when the launch extras carry no callingContext and deepLinkResource is
     * true.
     */
    private Uri deepLinkUri;

    List<String> readPermissions = new ArrayList<>();
    WonderPrefs sharedPrefs;

    /**
     * Filled by the Facebook Graph callback in init; name is later copied into the OTP payload in
     * verifySessionCount and is null until that callback has set it.
     */
    private String email, id, name;
    private String mCallingContext;
    MainActivity mainActivity;
    /**
     * Launch extras kept by init; requestUserDetails and onActivityResult read callingContext from
     * it to choose the screen after login, and it stays null when the activity was started without
     * extras.
     */
    Bundle bundle;

    @Override
    protected int getLayoutResource() {
        return R.layout.login_layout;
    }

    private void checkGoogleLoginAvailable(final String loginId) {

        RegistrationApi.checkUserNameExists("Google"+loginId, new ResultListener() {
            @Override
            public void onWSResultSuccess(JSONObject responseObj, int responseCode) {

                // Status "1" with a username containing "Google" means the id belongs to a Google
                // sign-in account. Any other reply is reported as a wrong mobile or password,
                // including one with no status, because optString returns an empty string for a
                // missing key.
                if (responseObj.optString("status").equalsIgnoreCase("1") &&
                        responseObj.optString("username").contains("Google")) {
                    // The top snackbar is used only from API 21; older devices get a toast with
                    // the same text.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        showTopSnackBar("Please use Google login for this email Id");
                    } else {
                        Toast.makeText(LoginActivity.this, "Please use Google login for this email Id", Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        showTopSnackBar("Wrong Mobile or Password");
                    } else {
                        Toast.makeText(getApplicationContext(), "Wrong Mobile or Password", Toast.LENGTH_LONG)
                                .show();
                    }
                }

                loginLoader.smoothToHide();

            }

            @Override
            public void onWSResultFailed(String message, int responseCode) {

                loginLoader.smoothToHide();

            }
        });

    }

    /**
     * Opens the OTP screen in forgot-password mode. Request code 101 is matched in
     * onActivityResult, where OK goes to the landing screen and a cancel closes this screen too.
     */
    private void forgotPasswordOTP() {
        Intent otpIntent = new Intent(this, MobileConfirmationActivity.class);
        otpIntent.putExtra("forgotPasswordOTP", true);
        otpIntent.putExtra("title", "Forgot Password");
        startActivityForResult(otpIntent, 101);
    }

    /**
     * Returns an empty string when the login id is acceptable and an error text otherwise, so
     * callers test isEmpty. An all-digit id is checked as a mobile number and anything else as an
     * email: 9876543210 goes to isValidMobileNumber, while +919876543210 contains a non-digit and
     * is validated as an email.
     */
    private String getErrorMessage(String loginText) {

        String emailMessage = "";

        if (loginText == null || loginText.isEmpty()) {
            emailMessage = "This field cannot be empty.";
        } else {
            if (StringUtils.isNumeric(loginText)){
                if (!InputValidator.isValidMobileNumber(loginText)) {
                    emailMessage = "Please Enter valid mobile number";
                }
            } else {
                if(!InputValidator.isValidEmail(loginText)){
                    emailMessage = "Please Enter valid email id";
                }
            }

        }

        return emailMessage;

    }

    /**
     * Reads launch extras, binds views, wires Facebook login and the toolbar, sets the login
     * field's hint and input type, and registers listeners. It runs from onCreate and runs again
     * from startLoginProcess when an edit text reference is null, which rebinds every view.
     */
    private void init() {
        if (getIntent().getExtras() != null) {
            bundle = getIntent().getExtras();
            // callingContext takes priority; a deep link is read only when callingContext is
            // absent.
            if (!bundle.isEmpty() && bundle.get("callingContext") != null) {
                mCallingContext = bundle.get("callingContext").toString();
            } else {
                if (bundle.getBoolean("deepLinkResource", false)) {
                    deepLinkUri = (Uri) bundle.get("deepLink");
                }
            }
        }

        // Kept so the routing in requestUserDetails and onActivityResult can call finish on it
        // before starting the landing screen.
        mainActivity = new MainActivity();

        mLoginToolbar = (Toolbar) findViewById(R.id.loginactionbar);

        mLoginEmailEditText = (TextInputEditText) findViewById(R.id.loginemailedittext);
        mLoginPasswordEditText = (TextInputEditText) findViewById(R.id.loginpassedittext);

        mLoginEmailLayout = (TextInputLayout) findViewById(R.id.loginemaillayout);
        mLoginPasswordLayout = (TextInputLayout) findViewById(R.id.loginpasslayout);

        mLoginButton = (Button) findViewById(R.id.loginbtn);

        mForgotPasswordText = (TextView) findViewById(R.id.forgotpasstextview);
        mCreateAccountText = (TextView) findViewById(R.id.newlogintextview);
        mTermsConditionsText = (TextView) findViewById(R.id.termsofservicetextview);

        loginLoader = (AVLoadingIndicatorView) findViewById(R.id.loginLoader);

        sharedPrefs = WonderPrefs.getInstance(this);

        // facebook login

        fbLoginBtn = (LoginButton) findViewById(R.id.fbLoginBtn);
        fbCallbackManager = CallbackManager.Factory.create();
        // The email permission is requested so the Graph call below can read the user's address.
        readPermissions.add("email");

        fbLoginBtn.setReadPermissions(readPermissions);

        // Callback registration
        fbLoginBtn.registerCallback(fbCallbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {

                // After Facebook login succeeds, a Graph "me" request is built with the current
                // access token, and its response fills the email, name and id fields.
                GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {

                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {

                        try {
                            // Email is read first, so a response without an email key throws here
                            // and name and id keep their earlier values; the exception is only
                            // logged.
                            email = object.getString("email");
                            name = object.getString("name");
                            id = AccessToken.getCurrentAccessToken().getUserId();
                        } catch (JSONException e) {
                            Log.d(TAG, e.getMessage());
                        }

                    }

                });

                // Limits the Graph response to the two fields read above. executeAsync returns at
                // once, and onCompleted runs when the response arrives.
                Bundle parameters = new Bundle();
                parameters.putString("fields","name,email");
                request.setParameters(parameters);
                request.executeAsync();

            }

            @Override
            public void onCancel() {
                Toast.makeText(LoginActivity.this,"Login Canceled", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(LoginActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        // The toolbar becomes the action bar only if none exists yet. If one still cannot be
        // obtained, init returns here, which also skips the hint setup and listener registration
        // below.
        if (getSupportActionBar() == null) {
            setSupportActionBar(mLoginToolbar);
            if (getSupportActionBar() == null) {
                return;
            }
            getSupportActionBar().setTitle(R.string.login_toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The home indicator is a clear icon, and a press on it is handled in
            // onOptionsItemSelected as a back press.
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_clear_material);
        }

        // edittext display setup for login as mobile or email

        if(getIntent().getBooleanExtra("newLoginFlow",false)) {

            // There are four combinations of newLoginFlow and force_mobile_login. The new flow
            // with forced mobile gets a phone keypad. Without forced mobile, both flows accept
            // mobile or email text. The old flow with forced mobile asks for an email.
            if (getResources().getBoolean(R.bool.force_mobile_login)) {
                mLoginEmailLayout.setHint("Your registered Mobile number.");
                mLoginEmailEditText.setInputType(InputType.TYPE_CLASS_PHONE);
            } else {
                mLoginEmailLayout.setHint("Your registered Mobile number/E-mail.");
                mLoginEmailEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
            }

        } else {

            if (getResources().getBoolean(R.bool.force_mobile_login)) {
                mLoginEmailLayout.setHint("Your registered E-mail.");
                mLoginEmailEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            } else {
                mLoginEmailLayout.setHint("Your registered Mobile number/E-mail.");
                mLoginEmailEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);

            }
        }

        // listeners setup

        mLoginButton.setOnClickListener(this);
        mForgotPasswordText.setOnClickListener(this);
        mCreateAccountText.setOnClickListener(this);
        mTermsConditionsText.setOnClickListener(this);
        mLoginEmailEditText.setOnFocusChangeListener(this);
        mLoginPasswordEditText.setOnFocusChangeListener(this);
    }

    /**
     * Runs after a successful login. It fetches the profile and stores it in prefs, then either
     * sends a migrating user to phone verification or routes by callingContext and pageContext and
     * finishes. A fetch failure hides the loader and shows an error toast for the response code,
     * and the screen stays open.
     */
    private void requestUserDetails() {

        RequestHelper requestHelper = new RequestHelper();

        requestHelper.fetchUserDetails(new ResultListener() {
            @Override
            public void onWSResultSuccess(JSONObject responseObj, int responseCode) {

                if (responseObj.length() > 0) {
                    try {
                        // name, mobile and id use getString, so a missing key throws and skips the
                        // remaining saves and the profile image. email uses optString and is
                        // stored as an empty string when absent.
                        Mellevo.getInstance().getWonderPrefs().setUserName(responseObj.getString("name"));
                        Mellevo.getInstance().getWonderPrefs().setUserMobile(responseObj.getString("mobile"));
                        Mellevo.getInstance().getWonderPrefs().setUserEmail(responseObj.optString("email"));
                        Mellevo.getInstance().getWonderPrefs().setUserId(responseObj.getString("id"));

                        // For example, id 42 and profilePic p.jpg give securityBaseUrl followed by
                        // funlearn/showProfileImage?id=42&fileName=p.jpg&type=user&imgType=passport.
                        String profileUrl = ApiEndpoints.securityBaseUrl
                                + "funlearn/showProfileImage?id="
                                + responseObj.getString("id")
                                + "&fileName="
                                + responseObj.getString("profilePic")
                                + "&type=user&imgType=" + "passport";

                        Mellevo.getInstance().getWonderPrefs().setUserImage(profileUrl);

                        if (getIntent().getBooleanExtra("newLoginFlow",false)) {

                            // Only the new login flow marks the user as migrated.
                            Mellevo.getInstance().getWonderPrefs().setUserMigration(true);

                        }

                    } catch (JSONException e) {
                        Log.e("LoginActivity", e.getMessage());
                    }
                }

                // hasExtra separates three cases. newLoginFlow present and false means an old
                // account being migrated, which goes to phone verification. Present and true, or
                // absent, goes to the normal routing below.
                if (getIntent().hasExtra("newLoginFlow") && !getIntent().getBooleanExtra("newLoginFlow",false)) {

                    //do mobile otp flow if old user migration
                    Intent otpIntent = new Intent(LoginActivity.this, MobileConfirmationActivity.class);

                    JSONObject object = new JSONObject();

                    try {
                        // Mobile and email are read from sharedPrefs, the WonderPrefs instance
                        // taken in init, after the saves above.
                        object.put("mobile", sharedPrefs.getUserMobile());
                        object.put("email", sharedPrefs.getUserEmail());
                    } catch (JSONException e) {
                        Log.e("LoginActivity", e.getMessage());
                    }

                    otpIntent.putExtra("title", "Verify number");
                    otpIntent.putExtra("jsonData", object.toString());
                    otpIntent.putExtra("migrationFlow", true);

                    // Request code 777 brings the verification result back to onActivityResult,
                    // which repeats the routing below on success. The return skips finish, so this
                    // screen stays under the OTP screen.
                    startActivityForResult(otpIntent, 777);
                    loginLoader.smoothToHide();
                    return;

                } else {
                  /*
                    Check if we were called from any other activity
                     */
                    if (bundle != null && !bundle.isEmpty() && bundle.get("callingContext") != null) {
                        // Each case starts the landing class. Shop adds no extra, while
                        // assignment, Profile and Library first call finish on mainActivity and
                        // pass a context extra telling the landing screen why it was opened. An
                        // unmatched value starts nothing, and the code below still finishes this
                        // screen.
                        String callingContext = bundle.get("callingContext").toString();

                        switch (callingContext) {
                            case "Shop":
                                Class shopActivityClass = flavorSettings.getLandingClass();
                                Intent intent = new Intent(LoginActivity.this,
                                        shopActivityClass);
                                // NEW_TASK with CLEAR_TASK removes the existing back stack, so
                                // back from the landing screen does not return to login.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                startActivity(intent);
                                break;
                            case "assignment":
                                mainActivity.finish();
                                Class bookActivityClass = flavorSettings.getLandingClass();
                                intent = new Intent(LoginActivity.this,
                                        bookActivityClass);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("context", "assignment");

                                startActivity(intent);
                                break;

                            case "Profile":
                                mainActivity.finish();
                                bookActivityClass = flavorSettings.getLandingClass();
                                intent = new Intent(LoginActivity.this,
                                        bookActivityClass);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("context", "profile_login");

                                startActivity(intent);
                                break;

                            case "Library":
                                mainActivity.finish();
                                bookActivityClass = flavorSettings.getLandingClass();
                                intent = new Intent(LoginActivity.this,
                                        bookActivityClass);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("context", "library_login");

                                startActivity(intent);
                                break;
                        }
                    }
                }
/*
                    Setting activity result when login is required
                 */

                String pageContext = getIntent().getStringExtra("pageContext");

                // Both known page contexts report RESULT_OK to the caller. Any other or missing
                // pageContext leaves the result unset, which the caller receives as
                // RESULT_CANCELED.
                if (!TextUtils.isEmpty(pageContext)) {
                    switch (pageContext) {
                        case "shopbooklogin":
                            setResult(RESULT_OK);
                            break;
                        case "bookcontentlogin":
                            setResult(RESULT_OK);
                            break;
                    }
                }

                // The activity finishes after every successful details response, except when
                // it starts the OTP screen.
                loginLoader.smoothToHide();
                finish();
            }

            @Override
            public void onWSResultFailed(String message, int responseCode) {
                loginLoader.smoothToHide();
                Utils.showErrorToast(LoginActivity.this, responseCode);
            }
        });

    }

    /**
     * Tells the user the account has reached its login limit. An empty, "null" or "0" count picks
     * the web-session text, and any other count picks the general text; for example, "2" shows
     * login_limit_desc.
     */
    private void showSessionExceedDialog(String sessionsCount) {
        AlertDialog.Builder popUpBuilder = new AlertDialog.Builder(LoginActivity.this);
        popUpBuilder.setTitle(R.string.login_limit_title);
        if (sessionsCount.isEmpty() || sessionsCount.equalsIgnoreCase("null") || sessionsCount.equalsIgnoreCase("0")) {
            popUpBuilder.setMessage(R.string.login_limit_web_desc);
        } else {
            popUpBuilder.setMessage(R.string.login_limit_desc);
        }
        // Listeners are passed as null and attached after show, because getButton only returns the
        // buttons once the dialog is shown. The positive handler opens the contact screen before
        // dismissing.
        popUpBuilder.setPositiveButton("CONTACT US", null);
        popUpBuilder.setNegativeButton("CANCEL", null);
        final AlertDialog alert = popUpBuilder.create();
        alert.show();

        Button positiveButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openContact();
                alert.dismiss();
            }
        });

        Button negativeButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                alert.dismiss();
            }
        });
    }

    /**
     * Sends the username and password to LoginUtils.loginAndSaveSession. A non-empty reply stores
     * the session, sets up push messaging and chains into requestUserDetails, which finishes the
     * screen. An empty reply is only logged and leaves the loader showing.
     */
    private void startLogin() {

        loginLoader.smoothToShow();

        JSONObject object = new JSONObject();

        try {
            object.put("username", mLoginEmailText);
            object.put("password", mLoginPassText);
        } catch (JSONException e) {
            Log.e("LoginActivity", e.getMessage());
        }

        LoginUtils.loginAndSaveSession(object, new ResultListener() {
            @Override
            public void onWSResultSuccess(JSONObject responseObj, int responseCode) {
                if (responseObj.length() > 0) {
                    // The password is saved hashed with the salt resource. The access token is
                    // read with optString, so a missing token is stored as an empty string.
                    Mellevo.getInstance().getWonderPrefs().saveHashedValue(
                            mLoginPassText, getString(R.string.salt));
                    Mellevo.getInstance().getWonderPrefs().setAccessToken(responseObj.optString("access_token"));
                    // Login type is the text "true" for an all-digit id and "false" otherwise; for
                    // example, 9876543210 gives "true".
                    Mellevo.getInstance().getWonderPrefs().setLoginType(
                            StringUtils.isNumeric(mLoginEmailText) + ""
                    );

                    // The all-users topic subscription runs only while the prefs flag says it is
                    // not done yet; device registration is attempted on every login.
                    if (!WonderPrefs.getInstance(LoginActivity.this).isTopicSubscription()) {
                        WSFirebaseMessagingService wsFirebaseMessagingService =
                                new WSFirebaseMessagingService(LoginActivity.this);
                        wsFirebaseMessagingService.subscribeToAllUsers();
                    }

                    WSFirebaseMessagingService wsFirebaseMessagingService =
                            new WSFirebaseMessagingService(LoginActivity.this);
                    wsFirebaseMessagingService.registerDeviceIfNeeded();

                    requestUserDetails();
                }
                Log.d(TAG, "Login response received");
            }

            @Override
            public void onWSResultFailed(String message, int responseCode) {

                // A 401 means the credentials were rejected. checkGoogleLoginAvailable picks the
                // message and hides the loader itself, so this path returns early.
                if (responseCode == 401) {
                    checkGoogleLoginAvailable(mLoginEmailText);
                    return;
                }

                // A 500 gets a server-error toast; every other failure code gets a generic toast.
                if(responseCode == 500){
                    Toast.makeText(getApplicationContext(),
                                "Server Error\nPlease Try Again Later",
                                Toast.LENGTH_LONG)
                                .show();
                }else {
                    Toast.makeText(getApplicationContext(),
                            "Something went wrong\nPlease try again later",
                                Toast.LENGTH_LONG)
                                .show();
                }
                loginLoader.smoothToHide();

                Log.e("LoginActivity", message);
            }
        });
    }

    /**
     * Checks both fields and, when online, starts either the session-count check or the login
     * itself. Validation errors appear on the fields. A null field reference re-runs init and asks
     * the user to try again.
     */
    private void startLoginProcess() {

        if (mLoginEmailEditText != null) {
            // The id is trimmed before validation, so leading or trailing spaces never cause an
            // error.
            if (!getErrorMessage(mLoginEmailEditText.getText().toString().trim()).isEmpty()) {
                mLoginEmailEditText.setError(getErrorMessage(mLoginEmailEditText.getText().toString().trim()));
            } else {
                if (mLoginPasswordEditText != null) {
                    // The password is trimmed for the emptiness check and again when stored, so
                    // leading or trailing spaces are not sent.
                    if (mLoginPasswordEditText.getText().toString().trim().equalsIgnoreCase("")) {
                        mLoginPasswordEditText.setError("Please enter valid password");
                    } else {
                        mLoginEmailText = mLoginEmailEditText.getText().toString().trim();
                        mLoginPassText = mLoginPasswordEditText.getText().toString().trim();
                        if (mLoginEmailText.isEmpty() || mLoginPassText.isEmpty()) {
                            Toast.makeText(LoginActivity.this, "There Was Some Error\nPlease Try Logging In Again", Toast.LENGTH_SHORT)
                                        .show();
                        } else {
                            // Network availability is checked before any request; when offline,
                            // only a toast appears and nothing is sent.
                            if(new InternetConnectionChecker().isNetworkConnected(this.getBaseContext())) {
                                Toast.makeText(this.getApplication(), "Please Wait...",
                                        Toast.LENGTH_SHORT).show();

                                // restrict_user_login_count decides whether the server is first
                                // asked if this id may log in.
                                if (getResources().getBoolean(R.bool.restrict_user_login_count)) {
                                    verifySessionCount();
                                } else {
                                    startLogin();
                                }
                            }
                            else {
                                Toast.makeText(getApplicationContext(),
                                        "Please Connect To Internet",
                                        Toast.LENGTH_LONG)
                                        .show();
                            }
                        }

                    }
                } else {
                    init();
                    Toast.makeText(LoginActivity.this, "There Was Some Error\nPlease Try Logging In Again", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        } else {
            init();
            Toast.makeText(LoginActivity.this, "There Was Some Error\nPlease Try Logging In Again", Toast.LENGTH_SHORT)
                    .show();
        }

    }

    /**
     * Asks the server whether the entered id may log in before the real login is sent, and
     * branches on allowLogin, email, otpDone and noOfMobileUsers. Depending on these, it logs in,
     * shows a limit dialog or message, opens phone verification, or closes the screen. Any
     * allowLogin value containing the substring "not" counts as refused.
     */
    private void verifySessionCount() {

        loginLoader.smoothToShow();

        RequestHelper requestHelper = new RequestHelper();

        requestHelper.checkSessionCount(mLoginEmailText, new ResultListener() {
            @Override
            public void onWSResultSuccess(JSONObject responseObj, int responseCode) {

                try {
                    String allowLogin;

                    // getString throws if allowLogin or email is absent. The exception is caught
                    // at the end and only logged, and the loader stays visible.
                    if(responseObj.getString("allowLogin").contains("does not exist")){

                        Toast.makeText(LoginActivity.this, "This user does not exist. Please create an account.",
                                Toast.LENGTH_SHORT).show();

                        loginLoader.smoothToHide();

                        return;

                    }

                    // Accounts with no email (empty text or "null") get this separate branch only
                    // when force_mobile_login is set; all others fall to the else branch.
                    if((responseObj.getString("email") == null ||
                            responseObj.getString("email").equalsIgnoreCase("null")
                            || responseObj.getString("email").isEmpty()) &&
                            getResources().getBoolean(R.bool.force_mobile_login)) {

                        if (responseObj.optString("allowLogin").contains("not")) {

                            // A real device count (not empty, "null" or "0") means the limit was
                            // hit, so the limit dialog shows. Otherwise the refusal is reported as
                            // a message, which in the old flow points to Google login. A missing
                            // count reads as an empty string and takes the message path.
                            if (responseObj.optString("noOfMobileUsers") != null &&
                                    !responseObj.optString("noOfMobileUsers").equalsIgnoreCase("null") &&
                                    !responseObj.optString("noOfMobileUsers").isEmpty() &&
                                    !responseObj.optString("noOfMobileUsers").equalsIgnoreCase("0")) {
                                showSessionExceedDialog(responseObj.optString("noOfMobileUsers"));
                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    showTopSnackBar(!getIntent().getBooleanExtra("newLoginFlow", false)
                                            ? "Please use Google login for this email." :
                                            "Wrong mobile number/password");
                                } else {
                                    Toast.makeText(LoginActivity.this, !getIntent()
                                                    .getBooleanExtra("newLoginFlow", false) ? "Please use Google login for this email."
                                                    : "Wrong mobile number/password",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            startLogin();
                            return;
                        }

                        // The loader is hidden whether or not a message was shown. An allowed
                        // login in this branch calls startLogin and returns before this point.
                        loginLoader.smoothToHide();

                    } else {

                        // allowLogin is known to be present here, because getString above would
                        // otherwise have thrown.
                        allowLogin = responseObj.optString("allowLogin");

                        if (!allowLogin.contains("not")) {

                            // Without required_mobile_verification, an allowed login goes straight
                            // to startLogin.
                            if(!getResources().getBoolean(R.bool.required_mobile_verification)) {

                                startLogin();

                            } else {

                                // Verification is skipped when otpDone is anything other than
                                // empty, "null" or "false", or when the screen is not in the new
                                // login flow. For example, the new flow with otpDone "false" goes
                                // to the OTP branch below, while the old flow with otpDone "false"
                                // logs in directly.
                                if ((responseObj.optString("otpDone") != null &&
                                        !responseObj.optString("otpDone").equalsIgnoreCase("null") &&
                                        !responseObj.optString("otpDone").equalsIgnoreCase("false")) ||
                                        !getIntent().getBooleanExtra("newLoginFlow", false)) {

                                    // In the old flow with forced mobile login, an account whose
                                    // mobile is already verified (otpDone "true") is told to use
                                    // mobile sign-in, and the screen closes.
                                    if (getResources().getBoolean(R.bool.force_mobile_login) &&
                                            "true".equalsIgnoreCase(responseObj.optString("otpDone")) &&
                                            !getIntent().getBooleanExtra("newLoginFlow", false)) {

                                        Toast.makeText(LoginActivity.this, "This user already has a verified mobile number. Please use mobile number Sign in.",
                                                Toast.LENGTH_SHORT).show();

                                        finish();

                                    } else {

                                        startLogin();

                                    }

                                } else {

                                    // The server reply is reused as the OTP payload, with the
                                    // login id, process, password and Facebook name added, and the
                                    // email key set to the entered id. name is null unless the
                                    // Facebook callback set it, and JSONObject.put with a null
                                    // value removes the key.
                                    responseObj.put("loginId", mLoginEmailText);
                                    responseObj.put("process", "login");
                                    responseObj.put("name", name);
                                    responseObj.put("email", mLoginEmailText);
                                    responseObj.put("password", mLoginPassText);

                                    Intent intent = new Intent(
                                            LoginActivity.this, MobileConfirmationActivity.class);
                                    intent.putExtra("jsonData", responseObj.toString());
                                    // The result returns through onActivityResult under 777; the
                                    // loader is not hidden before leaving.
                                    startActivityForResult(intent, 777);

                                }

                            }

                        } else {

                            // A refused login either closes the screen with the same
                            // verified-mobile message or hides the loader and shows the limit
                            // dialog with the server's count.
                            if (getResources().getBoolean(R.bool.force_mobile_login) &&
                                    "true".equalsIgnoreCase(responseObj.optString("otpDone")) &&
                                    !getIntent().getBooleanExtra("newLoginFlow",false)) {

                                Toast.makeText(LoginActivity.this, "This user already has a verified mobile number. Please use mobile number Sign in.",
                                        Toast.LENGTH_SHORT).show();

                                finish();

                            } else {

                                loginLoader.smoothToHide();
                                showSessionExceedDialog(responseObj.optString("noOfMobileUsers"));

                            }
                        }
                    }

                } catch (JSONException e) {
                    Log.e("LoginActivity", e.getMessage());
                }

            }

            @Override
            public void onWSResultFailed(String message, int responseCode) {

                loginLoader.smoothToHide();
                Utils.showErrorToast(LoginActivity.this, responseCode);

            }
        });

    }

    /**
     * Request code 777 covers phone verification, migration and signup from
     * MobileConfirmationActivity, 101 covers the forgot-password OTP, and 555 passes a result
     * straight up. Anything not matched goes to the Facebook callback manager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 555 with OK forwards the result to this activity's caller and closes; any other result
        // keeps the screen open with a prompt.
        if (requestCode == 555) {

            if (resultCode == RESULT_OK) {

                setResult(resultCode);
                finish();

            } else {
                Toast.makeText(this, "Please login", Toast.LENGTH_SHORT).show();
            }

        } else if (requestCode == 777) {
            // On success the routing mirrors requestUserDetails: callingContext picks the landing
            // screen, and pageContext sets RESULT_OK before finishing.
            if (resultCode == RESULT_OK) {
                    /*
                    Check if we were called from any other activity
                     */

                if (bundle != null && !bundle.isEmpty() && bundle.get("callingContext") != null) {
                    String callingContext = bundle.get("callingContext").toString();

                    switch (callingContext) {
                        case "Shop":
                            Class shopActivityClass = flavorSettings.getLandingClass();
                            Intent intent = new Intent(LoginActivity.this,
                                    shopActivityClass);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                            startActivity(intent);
                            break;
                        case "assignment":
                            mainActivity.finish();
                            Class bookActivityClass = flavorSettings.getLandingClass();
                            intent = new Intent(LoginActivity.this,
                                    bookActivityClass);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("context", "assignment");

                            startActivity(intent);
                            break;

                        case "Profile":
                            mainActivity.finish();
                            bookActivityClass = flavorSettings.getLandingClass();
                            intent = new Intent(LoginActivity.this,
                                    bookActivityClass);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("context", "profile_login");
                            startActivity(intent);
                            break;

                        case "Library":
                            mainActivity.finish();
                            bookActivityClass = flavorSettings.getLandingClass();
                            intent = new Intent(LoginActivity.this,
                                    bookActivityClass);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("context", "library_login");
                            startActivity(intent);
                            break;
                    }
                }
                    /*
                    Setting activity result when login is required
                     */

                String pageContext = getIntent().getStringExtra("pageContext");

                if (!TextUtils.isEmpty(pageContext)) {
                    switch (pageContext) {
                        case "shopbooklogin":
                            setResult(RESULT_OK);
                            break;
                        case "bookcontentlogin":
                            setResult(RESULT_OK);
                            break;
                    }
                }

                finish();

            } else {
                // A cancelled verification sets RESULT_CANCELED but keeps the screen open, and the
                // return also skips super.onActivityResult.
                setResult(RESULT_CANCELED);
                return;
            }
        } else if (requestCode == 101 && resultCode == RESULT_OK) {

            // A confirmed password reset starts the landing screen in library_login context in a
            // fresh task and reports OK.
            mainActivity.finish();
            Class bookActivityClass = flavorSettings.getLandingClass();
            Intent intent = new Intent(LoginActivity.this,
                    bookActivityClass);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("context", "library_login");

            startActivity(intent);
            setResult(RESULT_OK);
            finish();

        } else if (requestCode == 101 && resultCode == RESULT_CANCELED) {

            // A cancelled reset hides the loader and closes this screen with RESULT_CANCELED as
            // well.
            loginLoader.smoothToHide();
            setResult(RESULT_CANCELED);
            finish();

        } else {
            // This covers the Facebook login flow and any 101 result that is neither OK nor
            // CANCELED.
            fbCallbackManager.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super, so a caller that started this screen for a result
        // receives RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.loginbtn:
                startLoginProcess();
                break;
            case R.id.forgotpasstextview:
                // The OTP-based reset is used in the new flow or when mobile login is not forced.
                // Only the old flow with forced mobile login opens ForgotPasswordActivity, which
                // is started without expecting a result.
                if (getIntent().getBooleanExtra("newLoginFlow",false) ||
                        !getResources().getBoolean(R.bool.force_mobile_login)) {
                    forgotPasswordOTP();
                } else {
                    Intent intent = new Intent(this, ForgotPasswordActivity.class);
                    intent.putExtra("newLoginFlow", getIntent().getBooleanExtra("newLoginFlow",false));
                    startActivity(intent);
                }
                break;
            case R.id.newlogintextview:

                // Signup reuses the confirmation screen with process registration and request code
                // 777. The callingContext in this intent is meant for that screen; when it returns
                // OK, onActivityResult routes by this activity's own launch bundle.
                Intent registerIntent = new Intent(this,
                        MobileConfirmationActivity.class);

                Bundle bundleExtra = new Bundle();
                bundleExtra.putString("callingContext", "Library");
                registerIntent.putExtra("pageContext", "bookcontentsignup");
                registerIntent.putExtras(bundleExtra);

                JSONObject jsonObject = new JSONObject();

                try {

                    jsonObject.put("process","registration");

                } catch (JSONException e) {
                    Log.e("LoginActivity", e.getMessage());
                }

                registerIntent.putExtra("title", "Signup");
                registerIntent.putExtra("signup",true);
                registerIntent.putExtra("jsonData",jsonObject.toString());

                startActivityForResult(registerIntent, 777);

                break;
            case R.id.termsofservicetextview:

                // The terms page URL is the library base URL plus the terms_url string, opened by
                // whichever app handles ACTION_VIEW.
                String termsAndConditionsUrl = ApiEndpoints.wsLibraryBaseUrl + getResources().getString(R.string.terms_url);

                Intent tos = new Intent(Intent.ACTION_VIEW);

                tos.setData(Uri.parse(termsAndConditionsUrl));
                startActivity(tos);

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();
    }

    /**
     * Checks a field when it loses focus with the same rules as the login button, so errors appear
     * before the button is pressed.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (view.getId()) {
            case R.id.loginemailedittext:

                if (!hasFocus) {
                    if (!getErrorMessage(mLoginEmailEditText.getText().toString().trim()).isEmpty()) {
                        mLoginEmailEditText.setError(getErrorMessage(mLoginEmailEditText.getText().toString().trim()));
                    }
                }

                break;
            case R.id.loginpassedittext:

                if (!hasFocus) {
                    if (mLoginPasswordEditText.getText().toString().trim().equalsIgnoreCase("")) {
                        mLoginPasswordEditText.setError("Please enter valid password");
                    } else {
                        // On API 21 and above, a filled password field gets its background tinted
                        // with edittextfocuschange; SRC_ATOP paints the color over the drawable.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            Log.e("LoginActivity", "changing tint");
                            DrawableCompat.setTintMode(
                                    mLoginPasswordEditText.getBackground(),
                                    PorterDuff.Mode.SRC_ATOP);

                            DrawableCompat.setTint(mLoginPasswordEditText.getBackground(),
                                    getResources().getColor(R.color.edittextfocuschange));
                        }
                    }
                }


                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The toolbar's home button acts as back, so the caller receives RESULT_CANCELED.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {

        // Sets RESULT_CANCELED and finishes directly, then returns false.
        setResult(RESULT_CANCELED);
        finish();

        return false;
    }
}
