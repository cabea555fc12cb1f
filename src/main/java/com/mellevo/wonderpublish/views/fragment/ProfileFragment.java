/*
 * Shows the account screen in one of two states, chosen from the stored access token. One is a
 * login panel with email or mobile plus password, social login and sign-up entry points; the other
 * is a profile panel with the saved name, email and mobile and links to other screens. A password
 * login runs startLoginProcess, which validates the fields, optionally checks the device session
 * limit through verifySessionCount, then calls startLogin. A successful login triggers
 * requestUserDetails, which saves the profile into the session manager and redraws through
 * setupProfileFields. init must run on each new view before any of this, because it binds every
 * view field these methods touch, and the host activity must implement
 * OnFragmentInteractionListener, which drives the loader and the Google, Facebook and post-login
 * hand-offs.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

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
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.razorpay.Checkout;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.services.WSFirebaseMessagingService;
import com.mellevo.wonderpublish.utils.FlavorSettings;
import com.mellevo.wonderpublish.utils.InternetConnectionChecker;
import com.mellevo.wonderpublish.utils.InputValidator;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.activity.EditUserProfileActivity;
import com.mellevo.wonderpublish.views.activity.LoginActivity;
import com.mellevo.wonderpublish.views.activity.MainActivity;
import com.mellevo.wonderpublish.views.activity.ManageLanguageActivity;
import com.mellevo.wonderpublish.views.activity.ManageStorageActivity;
import com.mellevo.wonderpublish.views.activity.MobileConfirmationActivity;
import com.mellevo.wonderpublish.views.activity.PurchaseHistoryActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import drift.com.drift.Drift;

/**
 * Fragment that is its own click and focus listener; init registers it on the profile menu rows
 * and login controls, and onClick and onFocusChange switch on the view id.
 */
public class ProfileFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener {

    public static final String FB_LOGIN = "facebookLogin";
    public static final String GOOGLE_LOGIN = "googleLogin";
    /**
     * Argument keys under which newInstance stores its two strings and onCreate reads them back
     * into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "ProfileFrag";
    /**
     * These views and the callback manager belong to this fragment instance and are set by
     * init; they point at the most recently inflated layout.
     */
    private RelativeLayout mProfileLoginLayout;
    private NestedScrollView mProfileDataLayout;
    private LoginButton fbAuthLoginBtn;
    private CallbackManager fbCallbackManager;
    /**
     * Static, so it is shared by every instance of this fragment; onCreateView and
     * setupProfileFields set it to whether the session's access token differs from "nil" ignoring
     * case, and init reads it to pick which panel to show.
     */
    private static boolean mUserLoggedIn = false;
    /**
     * Set to true when the edit-profile screen is opened from the profile panel; it is public and
     * static so it outlives this instance, and nothing in this class sets it back to false.
     */
    public static boolean isProfileClicked = false;
    /**
     * Read permissions handed to the Facebook login button; init appends "email" so the Graph
     * request can ask for the user's email.
     */
    List<String> readPermissions = new ArrayList<>();
    /**
     * Request code checked in onActivityResult, where a canceled result with this code hides the
     * loader; the forgot-password (101) and signup or login verification (777) codes are written
     * as literals instead.
     */
    public static final int MOBILE_CONFIRMATION_REQUEST = 22;
    private ImageView mProfileBottomImage;
    private TextView mFbLogin, mGLogin, mProfileLoginTextView, mProfileSignUpTextView, loginContactUsTxt, mForgotPasswordText;
    private TextView mProfileUserNameText, mProfileUserEmailText, mProfileUserMobileText, mProfileInviteFriends;
    private RelativeLayout inviteFriendsLayout;
    private FrameLayout infoTxtLayout, historyTxtLayout, inviteTxtLayout, contactUsLayout, blogTxtLayout, manageStorageLayout;
    private FrameLayout mLanguageLayout;
    /**
     * Root of the inflated layout; setupProfileFields does nothing while it is null, and
     * requestUserDetails uses its window token to hide the keyboard.
     */
    private View mRootView;
    /**
     * Host activity captured in init; toasts, dialogs and activity launches go through it, so it
     * is null until the first init.
     */
    private Context sContext;
    /**
     * Set from the Facebook Graph response, like id and email below; verifySessionCount also
     * copies name into the payload sent to mobile verification.
     */
    private String name;
    private String id;
    private String email;
    private String mParam1;
    private String mParam2;
    /**
     * Host activity as set in onAttach and cleared in onDetach; most calls check it for null
     * because web-service and SDK callbacks may run after onDetach has cleared it.
     */
    private OnFragmentInteractionListener mListener;
    private CardView googleCardView;
    private TextInputEditText mLoginEmailEditText, mLoginPasswordEditText;
    private TextInputLayout mLoginEmailLayout, mLoginPasswordLayout;
    /**
     * Trimmed credentials captured by startLoginProcess; startLogin, verifySessionCount,
     * checkGoogleLoginAvailable and the password hash step read them later from inside callbacks.
     */
    private String mLoginEmailText, mLoginPassText;
    private Button mLoginButton;
    /**
     * Both prefs fields hold WonderPrefs.getInstance results; setUpProfileData reads the user
     * name, email and mobile from wonderPubSharedPrefs.
     */
    private WonderPrefs wonderPubSharedPrefs;
    private WonderPrefs sharedPrefs;
    /**
     * Created in onCreateView before init; the two invite share intents take their subject from
     * its app name.
     */
    private FlavorSettings flavorsSettingHelper;
    /**
     * Analytics instance obtained in init; onClick logs login, sign_up and share events through
     * it.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    private void checkGoogleLoginAvailable(String googleEmail) {
        RegistrationApi.checkUserNameExists("Google" + googleEmail, new ResultListener() {
            @Override
            public void onWSResultSuccess(JSONObject object, int status) {
                JSONObject response = object;
                if (response.optString("status").equalsIgnoreCase("1") && response.optString("username").contains("Google")) {
                    Toast.makeText(sContext, "Please use Google login for this email Id", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(sContext, "Wrong User name or Password", Toast.LENGTH_LONG).show();
                }
                if (mListener != null) {
                    mListener.loaderControlProfile(false);
                }
            }

            @Override
            public void onWSResultFailed(String s, int status) {
                if (mListener != null) {
                    mListener.loaderControlProfile(false);
                }
            }
        });
    }

    /**
     * Opens mobile confirmation in forgot-password mode under request code 101; onActivityResult
     * restarts the app at the landing screen when it comes back with RESULT_OK.
     */
    private void forgotPasswordOTP() {
        Intent mobileConfirmationActivity = new Intent(sContext, MobileConfirmationActivity.class);
        mobileConfirmationActivity.putExtra("forgotPasswordOTP", true);
        mobileConfirmationActivity.putExtra("title", "Forgot Password");
        startActivityForResult(mobileConfirmationActivity, 101);
    }

    /**
     * Returns an empty string when the login id is acceptable, otherwise the message to show.
     * All-digit input is validated as a mobile number and anything else as an email, so
     * "9876543210" goes to the mobile check while "+919876543210" contains a non-digit and is
     * checked as an email. Null or empty input gets the empty-field message.
     */
    private String getErrorMessage(String usernameEmailMobile) {
        String errorMsg = "";
        if (usernameEmailMobile == null || usernameEmailMobile.isEmpty()) {
            errorMsg = "This field cannot be empty.";
        } else {
            if (StringUtils.isNumeric(usernameEmailMobile)) {
                if (!InputValidator.isValidMobileNumber(usernameEmailMobile)) {
                    errorMsg = "Please Enter valid mobile number";
                }
            } else if (!InputValidator.isValidEmail(usernameEmailMobile)) {
                errorMsg = "Please Enter valid email id";
            }
        }
        return errorMsg;
    }

    /**
     * Factory that puts both strings in the argument bundle so they survive fragment re-creation;
     * onCreate copies them back.
     */
    public static ProfileFragment newInstance(String param1, String param2) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * This method will get the logged in users details from server and save in local.
     */
    private void requestUserDetails() {
        // On success it writes name, mobile, email, id and a profile image URL into the session
        // manager and marks migration. It then registers the device for messaging, tells the host
        // "profile", redraws through setupProfileFields, and clears and hides the login form.
        RequestHelper requestHelper = new RequestHelper();
        requestHelper.fetchUserDetails(new ResultListener() {
            @Override
            public void onWSResultSuccess(JSONObject object, int status) {
                // An empty object is ignored. name, mobile, id and profilePic are read with
                // getString, so a missing one jumps to the catch and the remaining steps, the
                // loader hide included, do not run; email is read with optString and may be
                // absent.
                if (object.length() > 0) {
                    try {
                        WonderPublishApplication.getInstance().getSessionManager().setUserName(object.getString("name"));
                        WonderPublishApplication.getInstance().getSessionManager().setUserMobile(object.getString("mobile"));
                        WonderPublishApplication.getInstance().getSessionManager().setUserEmail(object.optString("email"));
                        WonderPublishApplication.getInstance().getSessionManager().setUserId(object.getString("id"));
                        // Image URL built from the security base URL plus the user id and stored
                        // file name; the session keeps the URL, not the image.
                        String userImage = ApiEndpoints.SECURITY_URL + "funlearn/showProfileImage?id=" + object.getString("id") + "&fileName=" + object.getString("profilePic") + "&type=user&imgType=passport";
                        WonderPublishApplication.getInstance().getSessionManager().setUserImage(userImage);
                        WonderPublishApplication.getInstance().getSessionManager().setUserMigration(true);
                        WSFirebaseMessagingService firebaseMessagingService = new WSFirebaseMessagingService(sContext);
                        firebaseMessagingService.registerDeviceIfNeeded();
                        if (mListener != null) {
                            mListener.loaderControlProfile(false);
                            mListener.onFragmentInteraction("profile");
                        }
                        // Re-reads the token that startLogin just stored, so the screen switches
                        // from the login panel to the profile panel.
                        setupProfileFields();
                        mLoginEmailEditText.setText("");
                        mLoginPasswordEditText.setText("");
                        // Hides the keyboard left open from typing the password; the root view
                        // supplies the window token.
                        InputMethodManager inputMethodManager = (InputMethodManager) sContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(mRootView.getWindowToken(), 0);
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            }

            @Override
            public void onWSResultFailed(String message, int status) {
                if (mListener != null) {
                    mListener.loaderControlProfile(false);
                }
                // Utils picks the error toast from the HTTP status.
                Utils.showErrorToast(sContext, status);
            }
        });
    }

    private void setUpProfileData() {
        mProfileLoginLayout.setVisibility(View.GONE);
        mProfileBottomImage.setVisibility(View.GONE);
        mProfileDataLayout.setVisibility(View.VISIBLE);


        if (wonderPubSharedPrefs != null) {
            String mUserNameStr = wonderPubSharedPrefs.getUserName();
            String mUserEmail = wonderPubSharedPrefs.getUserEmail();
            String mUserMobile = wonderPubSharedPrefs.getUserMobile();

            if (mUserNameStr == null || mUserNameStr.isEmpty() || mUserNameStr.equalsIgnoreCase("null")) {
                mProfileUserNameText.setText("");
            } else {
                mProfileUserNameText.setText(mUserNameStr);
            }
            if (mUserMobile == null || mUserMobile.isEmpty() || mUserMobile.equalsIgnoreCase("null")) {
                mProfileUserMobileText.setText("");
            } else {
                mProfileUserMobileText.setText(mUserMobile);
            }
            if (mUserEmail == null || mUserEmail.isEmpty() || mUserEmail.equalsIgnoreCase("null")) {
                mProfileUserEmailText.setText("");
            } else {
                if (mUserEmail.startsWith("Google") || mUserEmail.startsWith("google")) {
                    mUserEmail = mUserEmail.substring(6);
                }
                mProfileUserEmailText.setText(mUserEmail);
            }
        } else {
            wonderPubSharedPrefs = WonderPrefs.getInstance(getContext());
            setUpProfileData();
        }
    }

    /**
     * Asks for confirmation before logging out. YES marks the session logged out with "nil", logs
     * out of the Facebook SDK, hides the loader, tells the host Google login is off, shows the
     * login panel and clears the Checkout library's stored user data; NO only dismisses.
     */
    private void showLogoutDialog() {

        DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    WonderPublishApplication.getInstance().updateSession(Boolean.FALSE, "nil");
                    LoginManager.getInstance().logOut();
                    if (mListener != null) {
                        mListener.loaderControlProfile(false);
                        mListener.onGoogleLogin(false);
                    }
                    mProfileLoginLayout.setVisibility(View.VISIBLE);
                    mProfileDataLayout.setVisibility(View.GONE);
                    Checkout.clearUserData(getContext());
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(sContext.getString(R.string.logout_msg));
        builder.setMessage("Are you sure you want to logout?").setPositiveButton("YES", dialogClickListener).setNegativeButton("NO", dialogClickListener).show();
    }

    /**
     * Tells the user the login limit was reached. A count of "", "null" or "0" selects
     * login_limit_web_desc, and any other count selects login_limit_desc.
     */
    private void showSessionExceedDialog(String deviceCount) {

        AlertDialog.Builder builder = new AlertDialog.Builder(sContext);
        builder.setTitle(R.string.login_limit_title);
        if (deviceCount.isEmpty() || deviceCount.equalsIgnoreCase("null") || deviceCount.equalsIgnoreCase("0")) {
            builder.setMessage(R.string.login_limit_web_desc);
        } else {
            builder.setMessage(R.string.login_limit_desc);
        }
        builder.setPositiveButton("CONTACT US", null);
        builder.setNegativeButton("CANCEL", null);
        final AlertDialog alert = builder.create();
        alert.show();

        // The buttons were created with null listeners and get real ones only now, because
        // getButton returns them only once the dialog is shown. Listeners set this way replace the
        // default auto-dismiss, so each one calls dismiss itself.
        Button positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The send_mail_intent flag picks between dialing the contact string and an email
                // chooser addressed to that same string.
                if (!getResources().getBoolean(R.bool.send_mail_intent)) {

                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(getResources().getString(R.string.contact)));
                    sContext.startActivity(intent);
                } else {
                    Intent intent = Intent.createChooser(new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto", getResources().getString(R.string.contact), null)), "Send email...");
                    sContext.startActivity(intent);
                }
                alert.dismiss();
            }
        });

        Button negativeButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
            }
        });
    }

    /**
     * Sends username and password to LoginUtils.loginAndSaveSession. On a non-empty response it
     * stores the password hashed with the salt resource, the access token and the login type, then
     * fetches user details. mListener is used here without a null check, so this must only run
     * while the fragment is attached.
     */
    private void startLogin() {
        mListener.loaderControlProfile(true);
        JSONObject loginj = new JSONObject();
        try {
            loginj.put("username", mLoginEmailText);
            loginj.put("password", mLoginPassText);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        LoginUtils.loginAndSaveSession(loginj, new ResultListener() {
            @Override
            public void onWSResultSuccess(JSONObject object, int status) {
                if (object.length() > 0) {
                    WonderPublishApplication.getInstance().getSessionManager().saveHashedValue(mLoginPassText, sContext.getString(R.string.salt));
                    WonderPublishApplication.getInstance().getSessionManager().setAccessToken(object.optString("access_token"));
                    String loginType = "" + StringUtils.isNumeric(mLoginEmailText);
                    WonderPublishApplication.getInstance().getSessionManager().setLoginType(loginType);
                    requestUserDetails();
                }
                // The response carries the access token, so it is not logged
                Log.d(TAG, "login response received");
            }

            @Override
            public void onWSResultFailed(String message, int status) {
                // A 401 goes to checkGoogleLoginAvailable, which shows its own message and hides
                // the loader, hence the early return; 500 and every other status show a generic
                // toast here.
                if (status == 401) {
                    checkGoogleLoginAvailable(mLoginEmailText);
                    return;
                } else if (status == 500) {

                    Toast.makeText(FacebookSdk.getApplicationContext(), "Server Error\nPlease Try Again Later", Toast.LENGTH_LONG).show();
                } else {

                    Toast.makeText(FacebookSdk.getApplicationContext(), "Something went wrong\nPlease try again later", Toast.LENGTH_LONG).show();
                }
                if (mListener != null) {
                    mListener.loaderControlProfile(false);
                }
                Log.e(TAG, message);
            }
        });
    }

    /**
     * Validates the form before any network call. A bad login id sets the field error from
     * getErrorMessage, a blank password sets its own error, and a missing connection shows a
     * toast. With valid input it checks the session count first when restrict_user_login_count is
     * set, otherwise it logs in directly.
     */
    private void startLoginProcess() {

        if (mLoginEmailEditText != null) {

            if (!(getErrorMessage(mLoginEmailEditText.getText().toString().trim()).isEmpty())) {
                mLoginEmailEditText.setError(getErrorMessage(mLoginEmailEditText.getText().toString().trim()));
            } else if (mLoginPasswordEditText != null) {
                if (mLoginPasswordEditText.getText().toString().trim().equalsIgnoreCase("")) {
                    mLoginPasswordEditText.setError("Please enter valid password");
                } else {
                    mLoginPassText = mLoginPasswordEditText.getText().toString().trim();
                    mLoginEmailText = mLoginEmailEditText.getText().toString().trim();
                    mLoginPassText = mLoginPasswordEditText.getText().toString().trim();
                    if (!mLoginEmailText.isEmpty() && !mLoginPassText.isEmpty()) {
                        if (new InternetConnectionChecker().isNetworkConnected(sContext)) {

                            Toast.makeText(sContext, "Please Wait...", Toast.LENGTH_SHORT).show();
                            if (getResources().getBoolean(R.bool.restrict_user_login_count)) {
                                verifySessionCount();
                            } else {
                                startLogin();
                            }
                        } else {

                            Toast.makeText(FacebookSdk.getApplicationContext(), "Please Connect To Internet", Toast.LENGTH_LONG).show();
                        }
                    } else {

                        Toast.makeText(sContext, "There Was Some Error\nPlease Try Logging In Again", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {

                Toast.makeText(sContext, "There Was Some Error\nPlease Try Logging In Again", Toast.LENGTH_SHORT).show();
            }
        } else {

            Toast.makeText(sContext, "There Was Some Error\nPlease Try Logging In Again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the server whether this login id may sign in on another device before logging in. An
     * allowLogin value containing "does not exist" stops with a not-registered toast; this test
     * must come first because that text also contains "not". Otherwise a value without "not"
     * allows the login, and any value containing "not" opens the session-limit dialog with
     * noOfMobileUsers.
     */
    private void verifySessionCount() {

        if (null != mListener)
            mListener.loaderControlProfile(true);

        RequestHelper requestHelper = new RequestHelper();
        requestHelper.checkSessionCount(mLoginEmailText, new ResultListener() {
            @Override
            public void onWSResultSuccess(JSONObject object, int status) {
                try {

                    if (object.getString("allowLogin").contains("does not exist")) {

                        Toast.makeText(sContext, "This user does not exist. Please create an account.", Toast.LENGTH_SHORT).show();
                        if (null != mListener)
                            mListener.loaderControlProfile(false);
                        return;
                    }
                    if (!(object.optString("allowLogin").contains("not"))) {

                        // Without required_mobile_verification an allowed user logs in at once.
                        // With it, an otpDone of "null" or "false" (ignoring case) sends the user
                        // to mobile confirmation under request code 777, and any other value logs
                        // in.
                        if (!getResources().getBoolean(R.bool.required_mobile_verification)) {
                            startLogin();
                            return;
                        }
                        if (!(object.optString("otpDone") == null || object.optString("otpDone").equalsIgnoreCase("null") || object.optString("otpDone").equalsIgnoreCase("false"))) {
                            startLogin();

                        } else {
                            // The server reply is reused as the verification payload and extended
                            // with the login id, process "login", the name and the credentials.
                            // org.json's put with a null value removes the key, so name is left
                            // out when no Facebook login filled it.
                            object.put("loginId", mLoginEmailText);
                            object.put("process", "login");
                            object.put("name", name);
                            object.put("email", mLoginEmailText);
                            object.put("password", mLoginPassText);
                            Intent loginVerificationIntent = new Intent(sContext, MobileConfirmationActivity.class);
                            loginVerificationIntent.putExtra("jsonData", object.toString());
                            startActivityForResult(loginVerificationIntent, 777);
                        }
                    } else {

                        if (null != mListener)
                            mListener.loaderControlProfile(false);
                        showSessionExceedDialog(object.optString("noOfMobileUsers"));
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                }
            }

            @Override
            public void onWSResultFailed(String message, int status) {
                if (null != mListener)
                    mListener.loaderControlProfile(false);
                Utils.showErrorToast(sContext, status);
            }
        });
    }

    /**
     * Binds every view field, registers this fragment as click listener and sets up the Facebook
     * login button, then shows the panel that matches mUserLoggedIn. onCreateView sets
     * mUserLoggedIn just before calling this, so the choice reflects the current token.
     */
    public void init(View v) {

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        // Initializing Layout variables
        sContext = getActivity();
        wonderPubSharedPrefs = WonderPrefs.getInstance(getContext());
        mFbLogin = v.findViewById(R.id.fbsociallogin);
        mGLogin = v.findViewById(R.id.gsociallogin);
        googleCardView = v.findViewById(R.id.googleCardView);
        mProfileLoginTextView = v.findViewById(R.id.profilelogin);
        mProfileSignUpTextView = v.findViewById(R.id.profilesignup);
        mProfileLoginLayout = v.findViewById(R.id.profile_login_layout);
        mProfileDataLayout = v.findViewById(R.id.userdatalayoutscroll);
        mProfileBottomImage = v.findViewById(R.id.profilebottompic);
        mProfileUserNameText = v.findViewById(R.id.usernametext);
        mProfileUserEmailText = v.findViewById(R.id.useremailtext);
        mProfileUserMobileText = v.findViewById(R.id.userphonetext);
        mProfileInviteFriends = v.findViewById(R.id.invitefriendstext);
        infoTxtLayout = v.findViewById(R.id.infoTxtLayout);
        inviteFriendsLayout = v.findViewById(R.id.invitefriendslayout);
        historyTxtLayout = v.findViewById(R.id.historyTxtLayout);
        inviteTxtLayout = v.findViewById(R.id.inviteTxtLayout);
        contactUsLayout = v.findViewById(R.id.contactUsLayout);
        blogTxtLayout = v.findViewById(R.id.blogLayout);
        // The blog row is shown only when the show_blog_ui flag is true.
        blogTxtLayout.setVisibility(getResources().getBoolean(R.bool.show_blog_ui) ? View.VISIBLE : View.GONE);
        manageStorageLayout = v.findViewById(R.id.manageStorageLayout);

        mLanguageLayout = v.findViewById(R.id.manageLanguageLayout);
        // The language row is hidden here, though it still gets a click handler below.
        mLanguageLayout.setVisibility(View.GONE);

        mLoginEmailEditText = v.findViewById(R.id.loginemailedittext);
        mLoginPasswordEditText = v.findViewById(R.id.loginpassedittext);

        mLoginEmailLayout = v.findViewById(R.id.loginemaillayout);
        mLoginPasswordLayout = v.findViewById(R.id.loginpasslayout);

        mLoginButton = v.findViewById(R.id.loginbtn);

        loginContactUsTxt = v.findViewById(R.id.loginContactUsTxt);
        mForgotPasswordText = v.findViewById(R.id.forgotpasstextview);

        // Setting onClickListeners to Views
        manageStorageLayout.setOnClickListener(this);
        mForgotPasswordText.setOnClickListener(this);
        infoTxtLayout.setOnClickListener(this);
        mProfileLoginTextView.setOnClickListener(this);
        mProfileSignUpTextView.setOnClickListener(this);

        mLoginButton.setOnClickListener(this);
        loginContactUsTxt.setOnClickListener(this);


        historyTxtLayout.setOnClickListener(this);
        inviteTxtLayout.setOnClickListener(this);
        contactUsLayout.setOnClickListener(this);
        blogTxtLayout.setOnClickListener(this);
        mLanguageLayout.setOnClickListener(this);

        sharedPrefs = WonderPrefs.getInstance(getActivity());
        // handling the login from facebook
        fbAuthLoginBtn = (LoginButton) v.findViewById(R.id.fbAuthLoginBtn);
        // The callback manager receives the SDK's login result; the callback registered below then
        // runs for success, cancel or error.
        fbCallbackManager = CallbackManager.Factory.create();
        readPermissions.add("email");
        fbAuthLoginBtn.setReadPermissions(readPermissions);
        // Callback registration
        fbAuthLoginBtn.registerCallback(fbCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // After login, the Graph "me" request asks for name and email. onCompleted copies
                // them and the Facebook user id into fields and hands them to the host; a
                // JSONException, such as when no email comes back, is only logged.
                GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {
                            email = object.getString("email");
                            name = object.getString("name");
                            id = AccessToken.getCurrentAccessToken().getUserId();
                            mListener.onFBLogin(id, email, name);
                        } catch (JSONException e) {
                            Log.d(TAG, e.getMessage());
                        }
                    }
                });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "name,email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                // Facebook Login Cancelled
                if (mListener != null) {
                    mListener.loaderControlProfile(false);
                }
                Toast.makeText(getActivity(), "Login Canceled", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException error) {
                // Facebook Login Error
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        // Picks the panel; setUpProfileData repeats these visibility changes and then fills the
        // text rows.
        if (mUserLoggedIn) {
            mProfileLoginLayout.setVisibility(View.GONE);
            mProfileBottomImage.setVisibility(View.GONE);
            mProfileDataLayout.setVisibility(View.VISIBLE);

            setUpProfileData();
        } else {
            mProfileLoginLayout.setVisibility(View.VISIBLE);
            mProfileDataLayout.setVisibility(View.GONE);

        }

        if (mListener != null) {
            mListener.loaderControlProfile(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Forgot password finished. The landing class named in landing_screen_name is loaded by
        // reflection, with MainActivity kept if the class is not found, and started in a new,
        // cleared task so the old back stack is dropped.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {

            Intent resetPassIntent = null;
            Class resetPassComponentLoader = MainActivity.class;
            try {
                resetPassComponentLoader = Class.forName(getResources().getString(R.string.landing_screen_name));
            } catch (final ClassNotFoundException e) {
                Log.e(TAG, "startMainActivity: ", e);
            }
            resetPassIntent = new Intent(sContext, resetPassComponentLoader);
            resetPassIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            resetPassIntent.putExtra("context", "library_login");
            this.startActivity(resetPassIntent);
        } else if (requestCode == MOBILE_CONFIRMATION_REQUEST && resultCode == Activity.RESULT_CANCELED) {
            mListener.loaderControlProfile(false);
        } else if (requestCode == 777 && resultCode != Activity.RESULT_OK) {
            mListener.loaderControlProfile(false);

        }
    }

    /**
     * Fails fast when the host does not implement OnFragmentInteractionListener, so the rest of
     * the class can rely on the listener while attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.blogLayout:
                // The blog row opens the blog address in a browser through ACTION_VIEW.
                Intent blogIntent = new Intent(Intent.ACTION_VIEW);
                blogIntent.setData(Uri.parse("http://blog.publisher.example"));
                sContext.startActivity(blogIntent);
                break;
            case R.id.contactUsLayout:
                // The contact sheet is shown only while the fragment has an activity, whose
                // fragment manager hosts it.
                ContactBottomSheetFragment contactSheet = new ContactBottomSheetFragment();
                if (getActivity() != null) {
                    contactSheet.show(getActivity().getSupportFragmentManager(), contactSheet.getTag());
                }
                break;
            case R.id.fbsociallogin:
                // Logs a login analytics event, shows the loader and clicks the SDK login button,
                // whose result reaches the callback registered in init.
                Bundle fbBundle = new Bundle();
                fbBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Login_Screen");
                fbBundle.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, "FB");
                fbBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "screen");
                mFirebaseAnalytics.logEvent("login", fbBundle);
                if (mListener != null) {
                    mListener.loaderControlProfile(true);
                }
                fbAuthLoginBtn.performClick();
                break;
            case R.id.googleCardView:

                // Google sign-in itself is run by the host through onGoogleLogin(true); this
                // fragment only logs the event and shows the loader.
                Bundle bundle1 = new Bundle();
                bundle1.putString(FirebaseAnalytics.Param.ITEM_NAME, "Login_Screen");
                bundle1.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, "Google");
                bundle1.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "screen");
                mFirebaseAnalytics.logEvent("login", bundle1);
                if (mListener != null) {
                    mListener.loaderControlProfile(true);
                    mListener.onGoogleLogin(true);
                }
                break;
            case R.id.historyTxtLayout:
                Intent historyIntent = new Intent(getActivity(), PurchaseHistoryActivity.class);
                sContext.startActivity(historyIntent);
                break;
            case R.id.infoTxtLayout:
                Intent editProfileIntent = new Intent(getActivity(), EditUserProfileActivity.class);
                sContext.startActivity(editProfileIntent);
                isProfileClicked = true;
                break;
            case R.id.inviteTxtLayout:
                // Both invite rows share the app name and invite text through a chooser; only the
                // invitefriendslayout case also logs a share event.
                Intent inviteIntent = new Intent(Intent.ACTION_SEND);
                inviteIntent.setType("text/plain");
                inviteIntent.putExtra(Intent.EXTRA_SUBJECT, flavorsSettingHelper.getAppName());
                inviteIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.invitestring));
                sContext.startActivity(Intent.createChooser(inviteIntent, "Select"));
                break;
            case R.id.invitefriendslayout:
                Bundle shareBundle = new Bundle();
                shareBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Profile_Screen");
                shareBundle.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, "SignUp");
                shareBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "screen");
                mFirebaseAnalytics.logEvent("share", shareBundle);
                Intent inviteFriendsIntent = new Intent(Intent.ACTION_SEND);
                inviteFriendsIntent.setType("text/plain");
                inviteFriendsIntent.putExtra(Intent.EXTRA_SUBJECT, flavorsSettingHelper.getAppName());
                inviteFriendsIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.invitestring));
                sContext.startActivity(Intent.createChooser(inviteFriendsIntent, "Select"));
                break;
            case R.id.loginbtn:
                startLoginProcess();
                break;
            case R.id.loginContactUsTxt:

                // KitKat and newer open the Drift conversation screen; older versions fall back to
                // an email chooser addressed to support_email.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Drift.showConversationActivity(FacebookSdk.getApplicationContext());
                } else {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto", getResources().getString(R.string.support_email), null));
                    sContext.startActivity(Intent.createChooser(intent, "Send email..."));
                }
                break;
            case R.id.profilelogin:

                Bundle bundle2 = new Bundle();
                bundle2.putString(FirebaseAnalytics.Param.ITEM_NAME, "Login_Screen");
                bundle2.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, "Email");
                bundle2.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "screen");
                mFirebaseAnalytics.logEvent("login", bundle2);

                Bundle b3 = new Bundle();
                // Email login hands off to LoginActivity, tagged with callingContext "Profile".
                Intent i3 = new Intent(getActivity(), LoginActivity.class);
                b3.putString("callingContext", "Profile");
                i3.putExtras(b3);
                sContext.startActivity(i3);
                break;
            case R.id.profilesignup:

                Bundle bundle3 = new Bundle();
                bundle3.putString(FirebaseAnalytics.Param.ITEM_NAME, "Login_Screen");
                bundle3.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, "SignUp");
                bundle3.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "screen");
                mFirebaseAnalytics.logEvent("sign_up", bundle3);

                // Sign-up starts mobile confirmation with a jsonData payload whose process is
                // "registration". It uses request code 777, shared with login verification, so
                // onActivityResult treats both results the same way.
                Intent signUpIntent = new Intent(sContext, MobileConfirmationActivity.class);
                Bundle b4 = new Bundle();
                b4.putString("callingContext", "Library");
                signUpIntent.putExtra("pageContext", "bookcontentsignup");
                signUpIntent.putExtras(b4);
                JSONObject signUpObject = new JSONObject();
                try {
                    signUpObject.put("process", "registration");
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                }
                signUpIntent.putExtra("title", "Signup");
                signUpIntent.putExtra("signup", true);
                signUpIntent.putExtra("jsonData", signUpObject.toString());
                startActivityForResult(signUpIntent, 777);
                break;
            case R.id.manageLanguageLayout:
                Intent manageLanguageIntent = new Intent(sContext, ManageLanguageActivity.class);
                sContext.startActivity(manageLanguageIntent);
                break;
            case R.id.manageStorageLayout:
                Intent manageStorageIntent = new Intent(sContext, ManageStorageActivity.class);
                sContext.startActivity(manageStorageIntent);
                break;
            case R.id.forgotpasstextview:
                forgotPasswordOTP();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copies the factory arguments when present; a fragment made without newInstance leaves
        // both fields null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates the layout, computes the shared login flag from the access token and creates
        // FlavorSettings before init, since init reads the flag and onClick uses the settings.
        mRootView = inflater.inflate(R.layout.user_profile_content_layout, container, false);
        mUserLoggedIn = !(WonderPublishApplication.getInstance().getSessionManager().getAccessToken().equalsIgnoreCase("nil"));
        flavorsSettingHelper = new FlavorSettings();
        init(mRootView);
        return mRootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference; callbacks that check mListener for null then skip their host
        // calls.
        mListener = null;
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        switch (view.getId()) {
            case R.id.loginemailedittext:
                mLoginEmailEditText.setError(null);
                break;
            case R.id.loginpassedittext:
                if (!b) {
                    if (mLoginPasswordEditText.getText().toString().trim().equalsIgnoreCase("")) {
                        mLoginPasswordEditText.setError("Please enter valid password");
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            Log.e(TAG, "changing tint");
                            DrawableCompat.setTintMode(mLoginPasswordEditText.getBackground(), PorterDuff.Mode.SRC_ATOP);
                            DrawableCompat.setTint(mLoginPasswordEditText.getBackground(), getResources().getColor(R.color.edittextfocuschange));
                        }
                    }
                }
                break;
        }
    }

    /**
     * Public refresh that recomputes the login flag from the token and redraws the matching panel;
     * before the view exists it only updates the flag. requestUserDetails calls it after a
     * password login.
     */
    public void setupProfileFields() {
        mUserLoggedIn = !(WonderPublishApplication.getInstance().getSessionManager().getAccessToken().equalsIgnoreCase("nil"));
        if (mRootView != null) {
            if (mUserLoggedIn) {
                mProfileLoginLayout.setVisibility(View.GONE);
                mProfileBottomImage.setVisibility(View.GONE);
                mProfileDataLayout.setVisibility(View.VISIBLE);
                setUpProfileData();
            } else {
                mProfileLoginLayout.setVisibility(View.VISIBLE);
                mProfileDataLayout.setVisibility(View.GONE);
            }
            if (mListener != null) {
                mListener.loaderControlProfile(false);
            }
        }
    }

    /**
     * Callbacks the host activity must provide; onAttach enforces this.
     */
    public interface OnFragmentInteractionListener {

        /**
         * Receives "profile" after a password login's user details are saved.
         */
        void onFragmentInteraction(String link);

        /**
         * Called with true from the Google row to start Google sign-in, and with false after
         * logout.
         */
        void onGoogleLogin(boolean showGoogle);

        /**
         * Receives the Facebook user id, email and name after the Graph request succeeds.
         */
        void onFBLogin(String id, String email, String name);

        /**
         * Shows or hides the host's loading indicator: true when a login or sign-in starts, false
         * when it finishes, fails or is canceled.
         */
        void loaderControlProfile(boolean showLoader);

    }
}
