/*
 * Runs the sign-in flow by stacking login, OTP and sign-up fragments in one container and sending
 * credentials to the server. The fragments call back through their listener interfaces.
 * setCurrentScreen raises boolean flags for each screen reached, and fragmentBackNavigation reads
 * those flags to decide how much to pop and how to reset the toolbar and the login fields.
 * Credentials from login or sign-up go through startLogin, which saves session data and then calls
 * requestUserDetails. A finished password change enters at requestUserDetails directly. After user
 * details arrive, the activity opens the splash screen for deep links, or the welcome or landing
 * screen otherwise, and finishes.
 */
package com.mellevo.wonderpublish.views.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.LoginUtils;
import com.android.wslibrary.chapter.RequestHelper;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.prefs.WonderPrefs;
import com.google.android.material.snackbar.Snackbar;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.services.WSFirebaseMessagingService;
import com.mellevo.wonderpublish.views.PrefManager;
import com.mellevo.wonderpublish.views.fragment.LoginFragment;
import com.mellevo.wonderpublish.views.fragment.OTPFragment;
import com.mellevo.wonderpublish.views.fragment.SignUpFragment;

import org.json.JSONException;
import org.json.JSONObject;
import org.apache.commons.lang3.StringUtils;

public class NewLoginActivity extends BaseActivity implements LoginFragment.OnFragmentInteractionListener,
        OTPFragment.OnFragmentInteractionListener, SignUpFragment.OnFragmentInteractionListener {
    private final String TAG = "NewLoginActivity";
    /**
     * Screen ids passed by the fragments to setCurrentScreen. Each one raises the matching flag
     * below.
     */
    public static final int SCREEN_PHONE = 0;
    public static final int SCREEN_PASSWORD = 1;
    public static final int SCREEN_OTP = 2;
    public static final int SCREEN_NEW_PASS = 3;
    public static final int SCREEN_SIGN_UP = 4;
    /**
     * Only setCurrentScreen sets these flags, and only back navigation clears them, so several can
     * be true at once. For example, password then OTP leaves both passwordScreen and otpScreen
     * set. fragmentBackNavigation checks them in the order sign-up, new password, OTP, password.
     */
    private boolean phoneScreen = false,
            passwordScreen = false,
            otpScreen = false,
            newPassScreen = false,
            signUpScreen = false;

    private WonderPrefs sharedPrefs;
    /**
     * Read from the extras only when the key "showNewPassScreen" is present. It makes init open an
     * OTPFragment in forced password-change mode instead of the LoginFragment.
     */
    private Boolean forceNewPassScreen = false;
    private Boolean isForceLogout = false;
    private Boolean isFromDeepLink = false;
    private String deepLinkString;
    private Bundle bundle;

    private Toolbar mLoginToolbar;
    /**
     * Kept after the login call so the success callback can hash the password and record the login
     * id.
     */
    private String mLoginUserIdText,
            mLoginPassText;
    private LoginFragment loginFragment;
    private FragmentManager fragmentManager;
    public AVLoadingIndicatorView loginLoader;


    @Override
    protected int getLayoutResource() {
        return R.layout.activity_new_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extras are read before init() because init uses isForceLogout and forceNewPassScreen
        // to pick the snackbar and the first fragment.
        if(getIntent().getExtras() != null){
            isForceLogout = getIntent().getBooleanExtra("isForceLogout", false);
            isFromDeepLink = getIntent().getBooleanExtra("deepLink", false);
            deepLinkString = getIntent().getStringExtra("deepLinkUri");
            bundle = getIntent().getExtras();
            if(!bundle.isEmpty() && bundle.containsKey("showNewPassScreen")){
                forceNewPassScreen = getIntent().getBooleanExtra("showNewPassScreen", false);
            }
        }
        init();

        // The login toolbar is installed only when no action bar exists yet. Its navigation click
        // runs the same back logic as the hardware back key.
        if(getSupportActionBar() == null){
            setSupportActionBar(mLoginToolbar);
            if (getSupportActionBar() != null){
                getSupportActionBar().setTitle(getString(R.string.application_name));
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
                mLoginToolbar.setNavigationOnClickListener(v -> fragmentBackNavigation());
            }
        }
    }

    @Override
    public void onBackPressed() {
        fragmentBackNavigation();
    }

    private void init(){
        mLoginToolbar = findViewById(R.id.loginActionBar);
        loginLoader = findViewById(R.id.loginLoader);

        if(isForceLogout){
            customSnackBar.showWithAction("You are logged out because you have logged in from another device.",
                    "OK", Snackbar.LENGTH_INDEFINITE, () -> customSnackBar.dismiss());
        }

        if(forceNewPassScreen){
            OTPFragment otpFragment = new OTPFragment();
            otpFragment.showForcePasswordChange(true);
            loadFragment(otpFragment);
        }else {
            loginFragment = new LoginFragment();
            loadFragment(loginFragment);
        }
    }

    /**
     * Fragments are added, not replaced, so earlier ones stay underneath. LoginFragment is never
     * put on the back stack, so it stays as the base that popBackStack cannot remove. If commit
     * throws IllegalStateException, the fragment is not shown and the error is only logged. This
     * method also sets fragmentManager, which back navigation depends on.
     */
    private void loadFragment(Fragment fragment){
        try {
            fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.containerLayout, fragment);
            if(!(fragment instanceof LoginFragment)){
                ft.addToBackStack(fragment.getTag());
            }
            ft.commit();
        }catch (IllegalStateException e){
            Log.e(TAG, "loadFragment: ", e);
        }
    }

    @Override
    public void displayTopSnackBar(String message) {
        showTopSnackBar(message);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void startLoginProcess(String userId, String pass) {
        mLoginUserIdText = userId;
        mLoginPassText = pass;
        startLogin();
    }

    @Override
    public void startOtpFragment(String phone, boolean forgotPass) {
        OTPFragment otpFragment = OTPFragment.newInstance(phone, forgotPass);
        loadFragment(otpFragment);
    }

    @Override
    public void startSignUpProcess(String phone) {
        SignUpFragment signUpFragment = SignUpFragment.newInstance(phone);
        if(getSupportActionBar() != null){
            getSupportActionBar().setTitle("Sign up");
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        loadFragment(signUpFragment);
    }

    @Override
    public void setCurrentScreen(int screen) {
        switch(screen){
            case SCREEN_PHONE:
                phoneScreen = true;
                break;
            case SCREEN_PASSWORD:
                passwordScreen = true;
                if(getSupportActionBar() != null){
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }
                break;
            case SCREEN_OTP:
                otpScreen = true;
                // The OTP fragment sits on top of the LoginFragment, so the forgot-password button
                // and phone field beneath are hidden while it shows.
                loginFragment.toggleForgotPassBtn(false);
                loginFragment.togglePhoneField(false);
                if(getSupportActionBar() != null){
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }
                break;
            case SCREEN_NEW_PASS:
                newPassScreen = true;
                if(getSupportActionBar() != null){
                    getSupportActionBar().setTitle("Set Password");
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                }
                break;
            case SCREEN_SIGN_UP:
                signUpScreen = true;
                break;
        }
    }

    @Override
    public void passwordChangeSuccess() {
        requestUserDetails();
    }

    @Override
    public void signUpCompleted(String userId, String pass) {
        mLoginUserIdText = userId;
        mLoginPassText = pass;
        startLogin();
    }

    /**
     * In the sign-up case, two back-stack entries are popped: the sign-up fragment and the entry
     * below it. If the password screen had been reached, the up arrow stays. Otherwise the login
     * screen returns to phone entry. Both the sign-up and OTP flags are cleared.
     */
    private void fragmentBackNavigation(){
        if(signUpScreen){
            fragmentManager.popBackStack();
            fragmentManager.popBackStack();
            if(passwordScreen){
                if(getSupportActionBar() != null){
                    getSupportActionBar().setTitle(getString(R.string.application_name));
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }
            }else{
                if(getSupportActionBar() != null){
                    getSupportActionBar().setTitle(getString(R.string.application_name));
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                }
                loginFragment.togglePhoneField(true);
            }
            signUpScreen = false;
            otpScreen = false;
        }else if(newPassScreen){
            customSnackBar.showWithAction("Please set the password.",
                    "OK", Snackbar.LENGTH_INDEFINITE, () -> customSnackBar.dismiss());

        }else if(otpScreen){
            otpScreen = false;
            if(passwordScreen){
                loginFragment.toggleForgotPassBtn(true);
            }else{
                loginFragment.togglePhoneField(true);
                if(getSupportActionBar() != null){
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                }
            }
            fragmentManager.popBackStack();
        }else if(passwordScreen){
            loginFragment.togglePhoneField(true);
            loginFragment.togglePasswordField(false);
            loginFragment.toggleForgotPassBtn(false);
            if(getSupportActionBar() != null){
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }
            passwordScreen = false;
        }else{
            // No flag is set, so the default back action runs. Because LoginFragment is not on the
            // back stack, this leaves the activity.
            super.onBackPressed();
        }
    }

    private void startLogin(){

        loginLoader.smoothToShow();
        // If put throws, the error is only logged and the request still goes out with whatever
        // fields were set.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", mLoginUserIdText);
            jsonObject.put("password", mLoginPassText);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage() );
        }
        LoginUtils.loginAndSaveSession(jsonObject, new ResultListener() {
            @Override
            public void onWSResultFailed(String errorMsg, int statusCode) {

                // Status codes map to messages: 401 means wrong credentials, 500 means a server
                // error, and anything else gets a generic message.
                if(statusCode == 401 ) {
                    showTopSnackBar("Wrong Mobile or Password");
                } else if( statusCode == 500) {
                    showTopSnackBar("Server Error\nPlease Try Again Later");
                } else {
                    showTopSnackBar("Something went wrong\nPlease try again later");
                }
                loginLoader.smoothToHide();
                Log.e(TAG, errorMsg);
            }

            @Override
            public void onWSResultSuccess(JSONObject jsonResponse, int serviceId) {
                // An empty JSON body counts as a failure. The loader is hidden and a generic error
                // is shown.
                if(jsonResponse.length() > 0){
                    WonderPublishApplication.getInstance().getSessionManager()
                            .saveHashedValue(mLoginPassText, getString(R.string.salt));
                    WonderPublishApplication.getInstance().getSessionManager().setAccessToken(jsonResponse.optString("access_token"));
                    WonderPublishApplication.getInstance().getSessionManager()
                            .setLoginType(StringUtils.isNumeric(mLoginUserIdText)+"");
                    WonderPublishApplication.getInstance().getSessionManager().setLoginWith(mLoginUserIdText);


                    // Subscribes to the all-users topic only when the preference says it is not
                    // yet subscribed. Device registration below is attempted on every successful
                    // login.
                    if(!WonderPrefs.getInstance(NewLoginActivity.this).isTopicSubscription()) {
                        WSFirebaseMessagingService wsFirebaseMessagingService = new WSFirebaseMessagingService(NewLoginActivity.this);
                        wsFirebaseMessagingService.subscribeToAllUsers();
                    }

                    WSFirebaseMessagingService wsFirebaseMessagingService = new WSFirebaseMessagingService(NewLoginActivity.this);
                    wsFirebaseMessagingService.registerDeviceIfNeeded();

                    // The loader stays visible here. The callbacks of requestUserDetails hide it.
                    requestUserDetails();
                } else {
                    loginLoader.smoothToHide();
                    showTopSnackBar("Something went wrong\nPlease try again later");
                }
                // the response carries the access token, so only its size is logged
                Log.d(TAG, "Login response fields: " + jsonResponse.length());
            }
        });

    }

    /**
     * Fetches the profile, stores it in the session manager, then navigates on. Both the success
     * and failure paths hide the loader.
     */
    private void requestUserDetails(){
        RequestHelper rh = new RequestHelper();
        rh.fetchUserDetails(new ResultListener() {
            @Override
            public void onWSResultFailed(String errorMsg, int statusCode) {
                loginLoader.smoothToHide();
                customSnackBar.showError(statusCode);
            }

            @Override
            public void onWSResultSuccess(JSONObject jsonResponse, int serviceID) {
                if(jsonResponse.length() > 0){
                    try{

                        // getString throws if "name", "mobile" or "id" is missing. The rest of the
                        // block is then skipped and only logged. "email" uses optString, so a
                        // missing email does not stop the block.
                        WonderPublishApplication.getInstance().getSessionManager().setUserName(jsonResponse.getString("name"));
                        WonderPublishApplication.getInstance().getSessionManager().setUserMobile(jsonResponse.getString("mobile"));
                        WonderPublishApplication.getInstance().getSessionManager().setUserEmail(jsonResponse.optString("email"));
                        WonderPublishApplication.getInstance().getSessionManager().setUserId(jsonResponse.getString("id"));

                        // State and district are stored only when the key exists and its text is
                        // not the word "null". A JSON null read with getString comes back as
                        // "null".
                        if(jsonResponse.has("state") && jsonResponse.getString("state") != null && !jsonResponse.getString("state").equalsIgnoreCase("null")){
                            WonderPublishApplication.getInstance().getSessionManager().setUserState(jsonResponse.optString("state"));
                        }
                        if(jsonResponse.has("district") && jsonResponse.getString("district") != null && !jsonResponse.getString("district").equalsIgnoreCase("null")){
                            WonderPublishApplication.getInstance().getSessionManager().setUserDistrict(jsonResponse.optString("district"));
                        }



                        final String WS_MEDIA_URL = ApiEndpoints.securityBaseUrl +"funlearn/showProfileImage?id=";
                        // With id 42 and profilePic "p.jpg", this builds securityBaseUrl +
                        // "funlearn/showProfileImage?id=42&fileName=p.jpg&type=user&imgType=passport".
                        // A missing "profilePic" throws, so the image and the migration flag are
                        // then not saved.
                        String photoUrl = WS_MEDIA_URL+jsonResponse.getString("id")+"&fileName="+jsonResponse.getString("profilePic")+"&type=user&imgType=passport";



                        WonderPublishApplication.getInstance().getSessionManager().setUserImage(photoUrl);

                        // The migration flag is set only when the launching intent carried
                        // "newLoginFlow" = true.
                        if(getIntent().getBooleanExtra("newLoginFlow",false))
                            WonderPublishApplication.getInstance().getSessionManager().setUserMigration(true);

                    }catch (JSONException ex){
                        Log.e(TAG, ex.getMessage());
                    }
                }

                // Navigation happens even after an empty response or a parse error.
                if(isFromDeepLink){
                    advancetoSplashScreen();
                }else{
                    advancetoMainActivity();
                }

                loginLoader.smoothToHide();
            }
        });
    }

    /**
     * On first launch the user goes to the onboarding welcome screen. Otherwise they go to the
     * landing class chosen by the flavor settings. The activity then finishes.
     */
    private void advancetoMainActivity(){
        Intent intent;
        PrefManager prefManager = new PrefManager(this);

        if (prefManager.isFirstTimeLaunch()) {
            intent = new Intent(this, NewWelcomeActivity.class);
        } else {
            intent = new Intent(this, flavorSettings.getLandingClass());
        }

        startActivity(intent);
        finish();
    }

    private void advancetoSplashScreen(){
        Intent intent;
        intent = new Intent(this, NewSplashScreen.class);
        // Passes the deep-link URI string received in the "deepLinkUri" extra on under the key
        // "notifDeepLink".
        intent.putExtra("notifDeepLink", deepLinkString);
        startActivity(intent);
        finish();
    }

}
