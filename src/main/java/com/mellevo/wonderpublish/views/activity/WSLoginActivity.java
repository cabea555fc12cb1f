/*
 * Runs the sign-in flow: it hosts the login, sign-up and forgot-password fragments and handles
 * their requests for navigation, login and OTP. A login stores the credentials, posts them, saves
 * the token and role, registers for push messages, then fetches the profile and moves on to the
 * splash or landing screen. An OTP request notifies the registered listeners, starts the SMS
 * Retriever, and passes any code the receiver reads from the SMS back to the same listeners.
 * Fragments report the screens they reach through setCurrentScreen, and those flags decide what
 * the back button does.
 */
package com.mellevo.wonderpublish.views.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import androidx.transition.Slide;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.LoginUtils;
import com.android.wslibrary.chapter.RequestHelper;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.prefs.WonderPrefs;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.listeners.RequestListener;
import com.mellevo.wonderpublish.listeners.StatusListener;
import com.mellevo.wonderpublish.services.WSFirebaseMessagingService;
import com.mellevo.wonderpublish.views.PrefManager;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.fragment.WSForgotPassFragment;
import com.mellevo.wonderpublish.views.fragment.WSLoginFragment;
import com.mellevo.wonderpublish.views.fragment.WSSignUpFragment;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements all three fragment interaction interfaces, so every fragment reaches navigation,
 * login and OTP work through this one object.
 */
public class WSLoginActivity extends BaseActivity implements WSLoginFragment.OnFragmentInteractionListener, WSForgotPassFragment.OnFragmentInteractionListener, WSSignUpFragment.OnFragmentInteractionListener {

    private FragmentManager fragmentManager;
    private WonderPrefs sharedPrefs;
    private final String TAG = "NewLoginActivity";
    /**
     * Screen codes that fragments pass to setCurrentScreen.
     */
    public static final int SCREEN_PHONE = 0;
    public static final int SCREEN_PASSWORD = 1;
    public static final int SCREEN_OTP = 2;
    public static final int SCREEN_NEW_PASS = 3;
    public static final int SCREEN_SIGN_UP = 4;

    /**
     * Event codes that sendOTPCallback turns into calls on each StatusListener.
     */
    public static final int OTP_STARTED = 11;
    public static final int OTP_SUCCESS = 12;
    public static final int OTP_FAILED = 13;
    public static final int OTP_DETECT = 14;


    private Toolbar mLoginToolbar;
    private WSLoginFragment loginFragment;
    private String userId, userPass, deepLinkString;
    /**
     * Must be set through setLoginProgressCallback before startLoginProcess or signUpCompleted,
     * because startLogin calls started() on it with no null check.
     */
    private RequestListener loginProgress;
    public AVLoadingIndicatorView loginLoader;
    /**
     * The first three are read from intent extras in onCreate. isFromForgotPassword is set by
     * passwordChangeSuccess and read by advancetoMainActivity.
     */
    private Boolean forceNewPassScreen = false, isForceLogout = false, isFromDeepLink = false, isFromForgotPassword = false, isAffilictionDeepLinked = false;
    /**
     * Fragments add to this list and it is emptied only by clearOTPListener. The same listener can
     * be added twice, and then it is notified twice.
     */
    private final List<StatusListener> otpRequestCallbacks = new ArrayList<>();

    private Bundle bundle;

    /**
     * Only setCurrentScreen sets these to true and only fragmentBackNavigation clears them. More
     * than one can be true at once, so back handling checks them in a fixed order.
     */
    private boolean phoneScreen = false, passwordScreen = false, otpScreen = false, newPassScreen = false, signUpScreen = false;


    @Override
    protected int getLayoutResource() {
        return R.layout.activity_ws_login;
    }

    @Override
    public void onBackPressed() {
        fragmentBackNavigation();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void displayTopSnackBar(String message) {
        showTopSnackBar(message);
    }

    @Override
    public void setCurrentScreen(int currentScreen) {
        // Sets only the matching flag and toolbar state and never clears the others. Reaching OTP
        // from the password screen leaves both passwordScreen and otpScreen true. Codes outside
        // 0–4 are ignored.
        switch (currentScreen) {

            case SCREEN_PHONE:
                phoneScreen = true;
                break;

            case SCREEN_PASSWORD:
                passwordScreen = true;
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }
                break;

            case SCREEN_OTP:
                otpScreen = true;
                // Uses loginFragment, which init creates, so this case depends on onCreate having
                // run.
                loginFragment.toggleForgotPassBtn(false);
                loginFragment.togglePhoneField(false);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }
                break;

            case SCREEN_NEW_PASS:
                newPassScreen = true;
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle("Set Password");
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                }
                break;

            case SCREEN_SIGN_UP:
                signUpScreen = true;
                break;
        }
    }


    //<editor-fold desc="Private Methods">
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When there are no extras, the flags keep their false defaults and deepLinkString stays
        // null, which is later forwarded to the splash screen.
        if (getIntent().getExtras() != null) {
            isForceLogout = getIntent().getBooleanExtra("isForceLogout", false);
            isFromDeepLink = getIntent().getBooleanExtra("deepLink", false);
            isAffilictionDeepLinked = getIntent().getBooleanExtra("isAffiliactionLink", false);
            deepLinkString = getIntent().getStringExtra("deepLinkUri");


            bundle = getIntent().getExtras();
            // showNewPassScreen is read only when that key is present.
            if (!bundle.isEmpty() && bundle.containsKey("showNewPassScreen")) {
                forceNewPassScreen = getIntent().getBooleanExtra("showNewPassScreen", false);
            }
        }
        // Runs after the extras are parsed so that isForceLogout is already known when init
        // decides whether to show the logged-out snackbar.
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered.
        // The receiver is registered only while an SMS is awaited, so the exception is swallowed
        // here.
        try {
            unregisterReceiver(smsReceiver);
        } catch (Exception e) {
        }
    }

    private void init() {
        // Any setup exception is only printed and the activity stays open.
        try {

            mLoginToolbar = findViewById(R.id.loginActionBar);
            loginLoader = findViewById(R.id.loginLoader);
            if (isForceLogout) {
                customSnackBar.showWithAction("You are logged out because you have logged in from another device.", "OK", Snackbar.LENGTH_INDEFINITE, () -> customSnackBar.dismiss());
            }

            // Kept in a field because setCurrentScreen and fragmentBackNavigation later toggle its
            // fields.
            loginFragment = new WSLoginFragment();
            loadFragment(loginFragment);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fragments are added, not replaced, so earlier ones stay underneath. Every fragment except
     * the login root goes on the back stack, so popBackStack removes only the overlays. The
     * manager is fetched on first use.
     */
    private void loadFragment(Fragment f) {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.add(R.id.containerLayout, f);
        if (!(f instanceof WSLoginFragment)) {
            fragmentTransaction.addToBackStack(f.getTag());
        }
        f.setEnterTransition(new Slide(Gravity.END));
        f.setExitTransition(new Slide(Gravity.START));
        fragmentTransaction.commit();
    }

    /**
     * On first launch this goes to NewWelcomeActivity. Otherwise it goes to the flavor's landing
     * class, where SHOW_DASHBOARD is true when the user has books and otherwise equals
     * isFromForgotPassword. A returning user with no books who just reset the password gets true.
     * finish() takes this screen off the stack.
     */
    private void advancetoMainActivity() {

        Intent newWelcomeActivity;
        if(new PrefManager(this).isFirstTimeLaunch()) {
            newWelcomeActivity = new Intent(this, NewWelcomeActivity.class);
            newWelcomeActivity.putExtra("SHOW_NEW_HEADER",true);
        }
        else {
            newWelcomeActivity = new Intent(this, flavorSettings.getLandingClass());
            if (WonderPrefs.getInstance(this) != null && WonderPrefs.getInstance(this).isUserHasBooks()) {
                newWelcomeActivity.putExtra("SHOW_DASHBOARD", true);
            } else {
                newWelcomeActivity.putExtra("SHOW_DASHBOARD", isFromForgotPassword);
            }
        }
        startActivity(newWelcomeActivity);
        finish();
    }

    private void advancetoSplashScreen() {
        Intent splashScreen = new Intent(this, NewSplashScreen.class);
        // deepLinkString may be null when the launch intent had no deepLinkUri extra.
        splashScreen.putExtra("notifDeepLink", deepLinkString);
        startActivity(splashScreen);
        finish();
    }

//</editor-fold>

    //<editor-fold desc="OTP Callbacks">
    @Override
    public void addOTPListener(StatusListener listener) {
        otpRequestCallbacks.add(listener);
    }

    /**
     * STARTED and SUCCESS ignore the text, so an empty string is passed.
     */
    private void sendOTPCallback(int type) {
        sendOTPCallback(type, "");
    }

    /**
     * Sends the same event to every listener in the order they were added, and unknown codes do
     * nothing. For OTP_FAILED the otp parameter carries the error message, not a code.
     */
    private void sendOTPCallback(int type, String otp) {
        for (StatusListener listener : otpRequestCallbacks) {
            switch (type) {
                case OTP_STARTED:
                    listener.started();
                    break;

                case OTP_SUCCESS:
                    listener.sent();
                    break;

                case OTP_FAILED:
                    listener.failed(otp);
                    break;

                case OTP_DETECT:
                    listener.detected(otp);
                    break;
            }
        }
    }

    @Override
    public void clearOTPListener() {
        otpRequestCallbacks.clear();
    }
    //</editor-fold>

    //<editor-fold desc="Network Calls">
    private void startLogin() {
        // Notified before the request so the fragment can show progress right away.
        loginProgress.started();

        JSONObject loginJSONObject = new JSONObject();
        // A JSONException here is only logged, and the request is still sent with whatever fields
        // were set.
        try {
            loginJSONObject.put("username", userId);
            loginJSONObject.put("password", userPass);
        } catch (JSONException error) {
            Log.e(TAG, error.getMessage());
        }

        LoginUtils.loginAndSaveSession(loginJSONObject, new ResultListener() {
            @Override
            public void onWSResultFailed(String errorMsg, int HTTPeCode) {
                String message;
                if (HTTPeCode == 401) {
                    message = "Wrong " + (StringUtils.isNumeric(userId) ? "Mobile" : "Email") + " or Password";
                } else if (HTTPeCode == 500) {
                    message = "Server Error\nPlease Try Again Later";
                } else {
                    message = "Something went wrong\nPlease try again later";
                }
                loginProgress.failed(message);
                Log.e(TAG, errorMsg);
            }

            @Override
            public void onWSResultSuccess(JSONObject response, int resultCode) {
                // An empty JSON object counts as a failure.
                if (response.length() > 0) {
                    Mellevo.getInstance().getWonderPrefs().saveHashedValue(userPass, getString(R.string.salt));
                    Mellevo.getInstance().getWonderPrefs().setAccessToken(response.optString("access_token"));

                    // Stored as the text "true" or "false" from the digits-only check on the id.
                    Mellevo.getInstance().getWonderPrefs().setLoginIdType("" + StringUtils.isNumeric(userId));
                    Mellevo.getInstance().getWonderPrefs().setLoginId(userId);
                    try {
                        // roles is read as text and parsed again. "[]" leaves any earlier role in
                        // place. The role becomes publisher when the array text contains
                        // ROLE_BOOK_CREATOR anywhere, and normal otherwise.
                        if (response.has("roles")) {
                            if (!response.optString("roles").equals("[]")) {
                                JSONArray role_json = new JSONArray(response.optString("roles"));
                                if (role_json.length() > 0) {
                                    if (role_json.toString().contains("ROLE_BOOK_CREATOR"))
                                        Mellevo.getInstance().getWonderPrefs().setUserRole("publisher");
                                    else
                                        Mellevo.getInstance().getWonderPrefs().setUserRole("normal");
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The device is registered only once, but the all-users subscription runs on
                    // every successful login.
                    if (!WonderPrefs.getInstance(WSLoginActivity.this).isDeviceRegistration()) {
                        new WSFirebaseMessagingService(WSLoginActivity.this).registerDeviceIfNeeded();
                    }

                    new WSFirebaseMessagingService(WSLoginActivity.this).subscribeToAllUsers();
                    // Success is not reported to loginProgress yet. That happens only after
                    // requestUserDetails succeeds.
                    requestUserDetails();
                } else {
                    loginProgress.failed("Something went wrong\nPlease try again later");
                }
            }
        });
    }

    private void requestUserDetails() {
        RequestHelper requestHelper = new RequestHelper();
        requestHelper.fetchUserDetails(new ResultListener() {
            @Override
            public void onWSResultFailed(String errorMsg, int HTTPeCode) {
                // The failure is shown through the loader and the snackbar, and loginProgress is
                // not called in this branch.
                loginLoader.smoothToHide();
                customSnackBar.showError(HTTPeCode);
            }

            @Override
            public void onWSResultSuccess(JSONObject response, int resultCode) {
                // An empty response skips saving but still navigates below. name, mobile and id
                // use getString, which throws when the key is missing, so that jumps to the catch
                // and skips every later field, including the image URL.
                if (response.length() > 0) {
                    try {
                        Mellevo.getInstance().getWonderPrefs().setUserName(response.getString("name"));
                        Mellevo.getInstance().getWonderPrefs().setUserMobile(response.getString("mobile"));
                        Mellevo.getInstance().getWonderPrefs().setUserEmail(response.optString("email"));
                        Mellevo.getInstance().getWonderPrefs().setUserId(response.getString("id"));
                        // On Android's org.json, getString returns the text "null" for a JSON
                        // null, so this check stores optional fields only when they are present
                        // and hold a real value.
                        if (response.has("state") && response.getString("state") != null && !response.getString("state").equalsIgnoreCase("null"))
                        {
                            Mellevo.getInstance().getWonderPrefs().setUserState(response.optString("state"));
                        }
                        if (response.has("district") && response.getString("district") != null  && !response.getString("district").equalsIgnoreCase("null"))
                        {
                            Mellevo.getInstance().getWonderPrefs().setUserDistrict(response.optString("district"));
                        }
                        if (response.has("who") && response.getString("who") != null  && !response.getString("who").equalsIgnoreCase("null"))
                        {
                            Mellevo.getInstance().getWonderPrefs().setUserWho(response.optString("who"));
                        }
                        if (response.has("pincode") && response.getString("pincode") != null  && !response.getString("pincode").equalsIgnoreCase("null"))
                        {
                            Mellevo.getInstance().getWonderPrefs().setUserPincode(response.optString("pincode"));
                        }
                        if (response.has("country") && response.getString("country") != null  && !response.getString("country").equalsIgnoreCase("null"))
                        {
                            Mellevo.getInstance().getWonderPrefs().setUserCountry(response.optString("country"));
                        }
                        if (response.has("schoolOrCollege") && response.getString("schoolOrCollege") != null  && !response.getString("schoolOrCollege").equalsIgnoreCase("null"))
                        {
                            Mellevo.getInstance().getWonderPrefs().setUserSchool(response.optString("schoolOrCollege"));
                        }

                        // getString throws if profilePic is absent, and then no image URL is
                        // stored.
                        String imgUrl = ApiEndpoints.securityBaseUrl + "funlearn/showProfileImage?id=" + response.getString("id") + "&fileName=" + response.getString("profilePic") + "&type=user&imgType=passport";
                        Mellevo.getInstance().getWonderPrefs().setUserImage(imgUrl);
                        // Read from the intent that launched this activity.
                        if (getIntent().getBooleanExtra("newLoginFlow", false)){
                            Mellevo.getInstance().getWonderPrefs().setNewLoginFlow(true);
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage());
                    }

                }
                // Navigation runs even when parsing failed above. loginProgress.success() is
                // called after startActivity and finish have been issued.
                if (isFromDeepLink) {
                    advancetoSplashScreen();
                } else {
                    advancetoMainActivity();
                }
                loginProgress.success();
            }
        });
    }

    @Override
    public void startSignUpScreen() {
        loadFragment(WSSignUpFragment.newInstance(""));
    }

    @Override
    public void startForgotPassFragment(String phoneNumber) {
        loadFragment(WSForgotPassFragment.newInstance(phoneNumber));
    }

    @Override
    public void setLoginProgressCallback(RequestListener listener) {
        loginProgress = listener;
    }

    @Override
    public void startSignUpProcess(String phone) {
        // The entered phone is handed to the sign-up fragment, and the toolbar is retitled before
        // the fragment is added.
        WSSignUpFragment signUpFragment = WSSignUpFragment.newInstance(phone);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Sign up");
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        loadFragment(signUpFragment);
    }

    @Override
    public void startLoginProcess(String enteredUID, String enteredPass) {
        // Kept in fields because startLogin and its async callback read them later.
        userId = enteredUID;
        userPass = enteredPass;
        startLogin();
    }

    @Override
    public void sendOTP(String phone, boolean isSignUp) {
        // Listeners hear STARTED before any network work begins.
        sendOTPCallback(OTP_STARTED);//Started

        RequestHelper requestHelper = new RequestHelper();
        String mobile = "";
        String email = "";
        if (StringUtils.isNumeric(phone))
            email = phone;
        else
            mobile = phone;

        // Drops any receiver left from an earlier request before requestReadSms may register it
        // again.
        try {
            unregisterReceiver(smsReceiver);
        } catch (Exception ignored) {
        }

        // The retriever is started before the OTP request so the incoming SMS can be caught.
        requestReadSms();

        requestHelper.sendOtp(mobile, email, "", isSignUp, "GVxHolP/AFd", new ResultListener() {

            @Override
            public void onWSResultFailed(String errorMsg, int HTTPeCode) {
                // The HTTP code is mapped to a message. No SMS is expected after a failure, so the
                // receiver is dropped.
                sendOTPCallback(OTP_FAILED, Utils.getErrorMessage(HTTPeCode));
                try {
                    unregisterReceiver(smsReceiver);
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onWSResultSuccess(JSONObject response, int resultCode) {
                sendOTPCallback(OTP_SUCCESS);
            }
        });
    }

    @Override
    public void passwordChangeSuccess() {
        try {
            // Set before requestUserDetails so advancetoMainActivity sees it. Only the profile is
            // fetched here, and startLogin is not called.
            isFromForgotPassword = true;
            requestUserDetails();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void signUpCompleted(String userId, String usrPass) {
        // The new account's credentials go into the same fields as a normal login, then startLogin
        // runs.
        this.userId = userId;
        userPass = usrPass;
        startLogin();
    }
    //</editor-fold>


    //<editor-fold desc="Others">
    BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if ("com.google.android.gms.auth.api.phone.SMS_RETRIEVED".equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    Status status = (Status) bundle.get("com.google.android.gms.auth.api.phone.EXTRA_STATUS");
                    if (status != null) {
                        switch (status.getStatusCode()) {
                            case CommonStatusCodes.SUCCESS:
                                String otp = StringUtils.substringBetween((String) bundle.get("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE"), "Use ", " as");
                                sendOTPCallback(OTP_DETECT, otp);
                                break;

                            case CommonStatusCodes.TIMEOUT:
                                Log.e(TAG, "Timeout");
                                break;
                        }
                    }
                }

                // The receiver unregisters itself after any SMS_RETRIEVED broadcast, so each OTP
                // request catches at most one message.
                try {
                    unregisterReceiver(smsReceiver);
                } catch (Exception ignored) {
                }
            }
        }
    };

    /**
     * The receiver is registered only after startSmsRetriever succeeds. On failure nothing is
     * registered and the code must be typed by hand.
     */
    private void requestReadSms() {
        SmsRetrieverClient client = SmsRetriever.getClient(this);
        Task<Void> task = client.startSmsRetriever();

        task.addOnSuccessListener(aVoid -> {
            IntentFilter intentFilter = new IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
            registerReceiver(smsReceiver, intentFilter);
        });
        task.addOnFailureListener(e -> Log.e(TAG, e.getMessage()));
    }

    /**
     * Checks the flags in priority order: sign-up, then new password, then OTP, then password, and
     * otherwise default back handling.
     */
    private void fragmentBackNavigation() {

        // Pops two back-stack entries, the sign-up fragment and whatever overlay lies under it.
        // Then it restores the toolbar to match whether the password state is still active.
        if (signUpScreen) {
            fragmentManager.popBackStack();
            fragmentManager.popBackStack();

            if (passwordScreen) {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(getString(R.string.application_name));
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }
            } else {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(getString(R.string.application_name));
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                }
                loginFragment.togglePhoneField(true);
            }

            signUpScreen = false;
            otpScreen = false;
        } else if (newPassScreen) {
            // Back is blocked on the new-password screen, and newPassScreen is not cleared here.
            customSnackBar.showWithAction("Please set the password.", "OK", Snackbar.LENGTH_INDEFINITE, () -> customSnackBar.dismiss());
        } else if (otpScreen) {
            otpScreen = false;

            // From the password state, only the forgot-password button returns. From the phone
            // step, the phone field comes back and the up arrow is hidden.
            if (passwordScreen)
                loginFragment.toggleForgotPassBtn(true);

            else {
                loginFragment.togglePhoneField(true);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                }
            }

            // Only one entry is popped, the OTP overlay.
            fragmentManager.popBackStack();
        } else if (passwordScreen) {

            // The password step lives inside the login fragment, so nothing is popped and only its
            // fields are switched back to the phone step.
            loginFragment.togglePhoneField(true);
            loginFragment.togglePasswordField(false);
            loginFragment.toggleForgotPassBtn(false);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }
            passwordScreen = false;
        } else {
            // With no flags set, the default back behaviour runs.
            super.onBackPressed();
        }
    }
    //</editor-fold>
}
