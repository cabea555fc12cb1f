/*
 * Collects a new user's name, email, password, mobile number and state, validates them, then
 * registers, logs in and loads the profile through a chain of asynchronous calls before it closes
 * or routes to the home screen. init wires the views, fills the state spinner from a bundled JSON
 * asset and shapes the form around any mobile or email passed in the intent. A tap on the sign-up
 * button runs startSignUpProcess, which copies the checked values into instance fields.
 * registerUser, requestLogin and requestUserDetails then read those shared fields in that order,
 * and each one starts only from the previous step's success callback. The loader is shown just
 * before registration and hidden on the failure paths.
 */
package com.mellevo.wonderpublish.views.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;

import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.LoginUtils;
import com.android.wslibrary.chapter.RegistrationApi;
import com.android.wslibrary.chapter.RequestHelper;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.prefs.WonderPrefs;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.services.WSFirebaseMessagingService;
import com.mellevo.wonderpublish.utils.InternetConnectionChecker;
import com.mellevo.wonderpublish.utils.InputValidator;
import com.mellevo.wonderpublish.views.WonderComponentMessagingInterface;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.apache.commons.lang3.StringUtils;

/**
 * Acts as the click listener for its own sign-up button, login link and terms link, and onClick
 * dispatches them by view id.
 */
public class SignUpActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "SignUpActivity";
    private Toolbar mSignUpToolbar;
    private TextInputEditText mSignUpEmailEditText, mSignUpNameEditText, mSignUpPasswordEditText, mSignUpMobileEditText;
    private Button mSignUpButton;
    private TextView mLogInText, mTermsConditionsText;
    /**
     * Filled only by startSignUpProcess after each field passes its check, and read later by
     * registerUser and requestLogin, so they must be set before registration starts.
     */
    private String mSignUpNameText, mSignUpPassText, mSignUpEmailText, mSignUpMobileText;
    private AVLoadingIndicatorView signupLoader;
    WonderPrefs sharedPrefs;
    MainActivity mainActivity;
    Bundle bundle;
    /**
     * Set only for the four context names in init's switch; any other value leaves it null.
     */
    private String mCallingContext;
    /**
     * Login username taken from the intent's "mobile" or "email" extra in init. It stays null when
     * neither is given, and registerUser then falls back to the typed mobile number.
     */
    private String mSignupUserNameText;
    private TextView stateTxt;
    /**
     * Built by loadJSONFromAsset with the placeholder at index 0. selectedState starts as that
     * placeholder, and startSignUpProcess refuses to continue while it still equals it.
     */
    private List<String> stateList;
    private String selectedState;
    private AppCompatSpinner stateSpinner;

    @Override
    protected int getLayoutResource() {
        return R.layout.signup_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        // The extras are read here only to record the calling context; requestUserDetails reads
        // the same bundle again when routing after sign-up.
        if (getIntent().getExtras() != null ) {
            // Get bundle object from intent
            bundle = getIntent().getExtras();

            if (!bundle.isEmpty()) {
                // Check if "extras" contains "callingContext" key
                if (bundle.get("callingContext") != null) {
                    String callingContextType = bundle.get("callingContext").toString();
                    // Accepts only "Library", "Profile", "Shop" and "assignment"; any other string
                    // leaves mCallingContext unchanged.
                    switch (callingContextType) {
                        case "Library":
                            mCallingContext = bundle.get("callingContext").toString();
                            break;
                        case "Profile":
                            mCallingContext = bundle.get("callingContext").toString();
                            break;
                        case "Shop":
                            mCallingContext = bundle.get("callingContext").toString();
                            break;
                        case "assignment":
                            mCallingContext = bundle.get("callingContext").toString();
                            break;

                    }
                }
            }
        }
        // startSignUpProcess calls init again on its error paths. Each call finds the views again,
        // rebuilds the spinner adapter and reattaches the listeners, and loadJSONFromAsset resets
        // selectedState to the placeholder.
        signupLoader = (AVLoadingIndicatorView) findViewById(R.id.signupLoader);
        //creating instance for dummy activity
        mainActivity = new MainActivity();
        sharedPrefs = WonderPrefs.getInstance(this);
        mSignUpToolbar = (Toolbar) findViewById(R.id.signupactionbar);
        mSignUpEmailEditText = (TextInputEditText) findViewById(R.id.signupemailedittext);
        mSignUpNameEditText = (TextInputEditText) findViewById(R.id.signupnameedittext);
        mSignUpPasswordEditText = (TextInputEditText) findViewById(R.id.signuppassedittext);
        mSignUpMobileEditText = (TextInputEditText) findViewById(R.id.signupmobileedittext);
        mSignUpButton = (Button) findViewById(R.id.signupbtn);
        mLogInText = (TextView) findViewById(R.id.newlogintextview);

        mTermsConditionsText = findViewById(R.id.termsofservicetextview);
        stateTxt = findViewById(R.id.stateTxt);
        stateSpinner = findViewById(R.id.stateSpinner);
        // loadJSONFromAsset also assigns stateList and selectedState as a side effect, so the
        // listener below indexes the same list the spinner shows.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,loadJSONFromAsset());
        stateSpinner.setAdapter(adapter);
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Compares case-insensitively with the current choice, so picking the same entry
                // again does nothing. For example, a selection at index 0 equals the placeholder
                // held in selectedState and is skipped, while picking index 3 stores
                // stateList.get(3), hides the prompt label and closes the keyboard.
                if (!stateList.get(i).equalsIgnoreCase(selectedState)) {
                    selectedState = stateList.get(i);
                    stateTxt.setVisibility(View.GONE);
                    // Hide the soft keyboard once a state is picked
                    View contentView = SignUpActivity.this.findViewById(android.R.id.content);
                    if (contentView != null) {
                        ((InputMethodManager) SignUpActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(contentView.getWindowToken(), 0);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // The toolbar is installed only when no action bar exists yet. If one is still missing
        // afterwards, init returns here and skips the intent-based form setup and the click
        // listeners below.
        if (getSupportActionBar() == null) {
            setSupportActionBar(mSignUpToolbar);
            if (getSupportActionBar() == null) {
                return;
            }
            getSupportActionBar().setTitle("Signup");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            //noinspection ResourceType
            getSupportActionBar().setHomeAsUpIndicator(
                    R.drawable.abc_ic_ab_back_material);
        }
        // Three branches. A "mobile" extra, when mobile login is not forced, hides the mobile
        // field and makes email optional. An "email" extra does the reverse. Otherwise, which
        // covers a "mobile" extra under forced mobile login, the mobile field is still hidden and
        // used as the username, but email stays required.
        if (getIntent().getStringExtra("mobile") != null && !getResources().getBoolean(R.bool.force_mobile_login)) {
            findViewById(R.id.signinMessageLayout).setVisibility(View.GONE);
            mSignUpMobileEditText.setVisibility(View.GONE);
            mSignupUserNameText = getIntent().getStringExtra("mobile");
            // The hidden field keeps the number, but startSignUpProcess takes the mobile value
            // straight from the intent whenever the extra is present.
            mSignUpMobileEditText.setText(getIntent().getStringExtra("mobile"));
            TextInputLayout emailLayout = findViewById(R.id.signupemaillayout);
            emailLayout.setHint("Your Email Address(Optional)");
            mSignUpButton.setText(getString(R.string.continue_text));
        } else if (getIntent().getStringExtra("email") != null && !getResources().getBoolean(R.bool.force_mobile_login)) {
            findViewById(R.id.signinMessageLayout).setVisibility(View.GONE);
            mSignUpEmailEditText.setVisibility(View.GONE);
            TextInputLayout mobileLayout = findViewById(R.id.signupmobilelayout);
            mobileLayout.setHint("Your mobile number(optional)");
            mSignupUserNameText = getIntent().getStringExtra("email");
            // The email field is hidden yet filled, so startSignUpProcess still reads and checks
            // the address from the field.
            mSignUpEmailEditText.setText(getIntent().getStringExtra("email"));
            mSignUpButton.setText(getString(R.string.continue_text));
        } else {if (getIntent().getStringExtra("mobile") != null) {
            mSignUpMobileEditText.setVisibility(View.GONE);
            mSignupUserNameText = getIntent().getStringExtra("mobile");
            mSignUpMobileEditText.setText(getIntent().getStringExtra("mobile"));

        }}

        // Reached only when the action bar step above did not return early, so without an action
        // bar the buttons have no listeners.
        mSignUpButton.setOnClickListener(this);
        mLogInText.setOnClickListener(this);
        mTermsConditionsText.setOnClickListener(this);
    }

    /**
     * Reads the "list_states" asset as UTF-8 JSON, an object whose "states" array holds objects
     * with a "name". It returns the names with the placeholder first. For example, states
     * [{"name":"A"},{"name":"B"}] gives [placeholder, A, B]. On an IO or JSON error it only logs
     * and returns whatever stateList held before.
     */
    private List<String> loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getAssets().open("list_states");
            // The whole asset is read, up to the end of the stream.
            byte[] buffer = IOUtils.toByteArray(is);
            is.close();
            json = new String(buffer, StandardCharsets.UTF_8);

            JSONObject list = new JSONObject(json);
            stateList = new ArrayList<>();
            JSONArray states = list.optJSONArray("states");
            for (int i = 0; i < states.length(); i++) {
                JSONObject curState = states.optJSONObject(i);
                // optString gives an empty string when "name" is missing, so such an entry shows
                // as a blank row.
                String state = curState.optString("name");
                stateList.add(state);
            }
            // The placeholder is inserted after parsing, at index 0, and is also stored as
            // selectedState, so the spinner starts on it and validation can tell that no state was
            // chosen.
            selectedState = getString(R.string.select_state);
            stateList.add(0, selectedState);
        } catch (IOException ex) {
            Log.e(TAG, ex.getMessage());
        } catch (JSONException ex) {
            Log.e(TAG, ex.getMessage());
        }
        return stateList;
    }

    /**
     * Builds the registration payload from the fields startSignUpProcess filled. "otp_finished" is
     * always sent as true.
     */
    private void registerUser() {
        JSONObject userData = new JSONObject();
        try {
            userData.put("name", mSignUpNameText);
            userData.put("username", mSignupUserNameText);
            // Falls back to the mobile number as username when the intent gave none. For example,
            // with no extras and a typed mobile number, "username" becomes that number.
            if (mSignupUserNameText == null || mSignupUserNameText.isEmpty()) {
                userData.put("username", mSignUpMobileText);
            }
            userData.put("password", mSignUpPassText);
            userData.put("mobile", mSignUpMobileText);
            userData.put("email", mSignUpEmailText);
            userData.put("state", selectedState);
            userData.put("otp_finished", true);
        } catch (JSONException ex) {
            Log.e(TAG, ex.getMessage());
        }

        // Even a success callback can carry RESULT_STATUS_FAILED, which is reported as a failed
        // registration. Otherwise the network is checked again before login is attempted.
        RegistrationApi.submitRegistration(userData, new ResultListener() {
            @Override
            public void onWSResultSuccess(JSONObject wsResult, int resultCode) {
                if (resultCode == WonderComponentMessagingInterface.RESULT_STATUS_FAILED) {
                    signupLoader.smoothToHide();
                    Toast.makeText(getApplicationContext(), "Registration failed \n Please try after sometime.",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Check for internet connectivity
                    InternetConnectionChecker checkInternetConnected = new InternetConnectionChecker();
                    if (checkInternetConnected.isNetworkConnected(getBaseContext())) {
                        Toast.makeText(getApplication(), "Please Wait...", Toast.LENGTH_SHORT).show();
                        requestLogin();

                    } else {
                        signupLoader.smoothToHide();
                        Toast.makeText(getApplicationContext(), "Please Connect To Internet", Toast.LENGTH_LONG).show();

                    }
                }
            }

            @Override
            public void onWSResultFailed(String methodName, int resultCode) {
                signupLoader.smoothToHide();
                Toast.makeText(getApplicationContext(), "Registration failed \n Please try after sometime.",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Logs in with mSignupUserNameText as it stands and the stored password. It runs only after a
     * successful registration.
     */
    private void requestLogin() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", mSignupUserNameText);
            if (mSignupUserNameText == null || mSignupUserNameText.isEmpty()) {
                jsonObject.put("username", mSignUpMobileText);
            }
            jsonObject.put("password", mSignUpPassText);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        LoginUtils.loginAndSaveSession(jsonObject, new ResultListener() {
            @Override
            public void onWSResultSuccess(JSONObject wsResult, int resultCode) {
                // Only a non-empty result stores the session and moves on to requestUserDetails;
                // an empty result is only logged.
                if (wsResult.length() > 0) {
                    //Saving hashed password
                    WonderPublishApplication.getInstance().getSessionManager().saveHashedValue(mSignUpPassText, getString(R.string.salt));
                    WonderPublishApplication.getInstance().getSessionManager().setAccessToken(wsResult.optString("access_token"));
                    WonderPublishApplication.getInstance().getSessionManager().setLoginType(StringUtils.isNumeric(mSignupUserNameText) + "");
                    requestUserDetails();
                } else {
                    signupLoader.smoothToHide();
                    Toast.makeText(getApplicationContext(), "Something went wrong\nPlease try again later", Toast.LENGTH_LONG).show();
                }
                Log.d(TAG, wsResult.toString());
            }

            @Override
            public void onWSResultFailed(String error, int resultCode) {
                signupLoader.smoothToHide();
                // Maps 401 to a credentials message, 500 to a server message and any other code to
                // a general one. In every case a caller that passed forResult=true gets
                // RESULT_CANCELED and the screen closes.
                if (resultCode == 401) {
                    Toast.makeText(getApplicationContext(), "Wrong Mobile or Password", Toast.LENGTH_LONG).show();
                    if (getIntent().getBooleanExtra("forResult", false)) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }

                } else if (resultCode == 500) {
                    Toast.makeText(getApplicationContext(), "Server Error\nPlease Try Again Later", Toast.LENGTH_LONG).show();
                    if (getIntent().getBooleanExtra("forResult", false)) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "Something went wrong\nPlease try again later", Toast.LENGTH_LONG).show();
                    if (getIntent().getBooleanExtra("forResult", false)) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }

                }
            }
        });
    }

    /**
     * Loads the signed-in user's details into the session manager. The getString calls throw
     * JSONException if "name", "mobile", "id" or "profilePic" is missing, which skips the
     * remaining storage and all the exit handling below and leaves the screen open. Email uses
     * optString and cannot throw.
     */
    private void requestUserDetails() {
        final RequestHelper requestHelper = new RequestHelper();
        requestHelper.fetchUserDetails(new ResultListener() {
            @Override
            public void onWSResultSuccess(JSONObject wsResult, int resultCode) {
                try {
                    if (wsResult != null) {
                        if (wsResult.length() > 0) {
                            WonderPublishApplication.getInstance().getSessionManager().setUserName(wsResult.getString("name"));
                            WonderPublishApplication.getInstance().getSessionManager().setUserMobile(wsResult.getString("mobile"));
                            WonderPublishApplication.getInstance().getSessionManager().setUserEmail(wsResult.optString("email"));
                            WonderPublishApplication.getInstance().getSessionManager().setUserId(wsResult.getString("id"));
                            // The image URL joins the security base URL with the user's id and
                            // profilePic file name.
                            String profileimageURL = ApiEndpoints.securityBaseUrl + "funlearn/showProfileImage?id=" + wsResult.getString("id") + "&fileName=" + wsResult.getString("profilePic") + "&type=user&imgType=passport";

                            // Save the profile image URL to the session manager
                            WonderPublishApplication.getInstance().getSessionManager().setUserImage(profileimageURL);
                            // Device registration runs only after the user id has been stored, and
                            // only for a non-empty result.
                            new WSFirebaseMessagingService(SignUpActivity.this).registerDeviceIfNeeded();

                        }
                    }
                    // Exits are tried in order: forResult callers first, then the two sign-up page
                    // contexts, then routing by calling context, and finally a plain finish.
                    if (getIntent().getBooleanExtra("forResult", false)) {
                        setResult(RESULT_OK);
                        finish();
                        return;
                    }
                    String pageContext = getIntent().getStringExtra("pageContext");
                    if (!TextUtils.isEmpty(pageContext) && (pageContext.equals("shopbooksignup") || pageContext.equals("bookcontentsignup"))) {
                        setResult(RESULT_OK);
                        finish();
                        return;
                    }
                    ///*************GotoLibrary after Signup**********
                    if (bundle != null && !bundle.isEmpty()) {
                        // Check if "extras" contains "callingContext" key
                        if (bundle.get("callingContext") != null && TextUtils.isEmpty(pageContext)) {
                            String callingContextType = bundle.get("callingContext").toString();
                            switch (callingContextType) {
                                case "Library":
                                    mainActivity.finish();
                                    Intent libraryIntent = new Intent(SignUpActivity.this, flavorSettings.getLandingClass());
                                    libraryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    libraryIntent.putExtra("context", "library_login");
                                    startActivity(libraryIntent);
                                    break;
                                case "Profile":
                                    mainActivity.finish();
                                    Intent profileIntent = new Intent(SignUpActivity.this, flavorSettings.getLandingClass());
                                    profileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    profileIntent.putExtra("context", "profile_login");
                                    startActivity(profileIntent);
                                    break;

                                case "Shop":
                                    Intent shopintent = new Intent(SignUpActivity.this, flavorSettings.getLandingClass());
                                    shopintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(shopintent);
                                    break;
                                case "assignment":
                                    mainActivity.finish();
                                    Intent Intent = new Intent(SignUpActivity.this, flavorSettings.getLandingClass());
                                    Intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    Intent.putExtra("context", "assignment");
                                    startActivity(Intent);
                                    break;

                            }
                        }
                    }

                    // Reached for any context not handled above, so the screen always closes after
                    // a successful detail load.
                    finish();
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                }
            }

            @Override
            public void onWSResultFailed(String methodName, int statusCode) {
                // Failure only hides the loader and logs the status; the user is already logged in
                // and the screen stays open.
                signupLoader.smoothToHide();
                Log.e(TAG, "Cannot retrieve user details error code " + statusCode);
            }
        });
    }

    /**
     * Checks name, email, password, mobile and state in that order and stops at the first failure.
     * Each accepted value is copied into its field. When a view reference is null, init runs again
     * to look the views up and the user is asked to retry.
     */
    private void startSignUpProcess() {
        /////*****SignUp Validation*****//////
        if (mSignUpNameEditText != null) {
            // The emptiness check trims, but the stored name keeps its original spacing.
            if (mSignUpNameEditText.getText().toString().trim().equalsIgnoreCase("")) {
                mSignUpNameEditText.setError("Please enter name");
                return;
            } else {
                mSignUpNameText = mSignUpNameEditText.getText().toString();
            }
        } else {
            init();
            Toast.makeText(SignUpActivity.this, "There Was Some Error\nPlease Try Signing Up Again", Toast.LENGTH_SHORT).show();
            return;
        }

        if (mSignUpEmailEditText != null) {
            // An email is rejected only when it fails the pattern and either mobile login is
            // forced or the field is non-empty. With login not forced, an empty field passes and
            // "" is stored, while "abc" is rejected. With login forced, an empty field is
            // rejected. Accepted text is trimmed and lower-cased.
            if ((mSignUpEmailEditText.getText() != null
                    && !android.util.Patterns.EMAIL_ADDRESS.matcher(mSignUpEmailEditText.getText().toString().
                    trim()).matches() && (getResources().getBoolean(R.bool.force_mobile_login)
                    || !mSignUpEmailEditText.getText().toString().isEmpty()))) {
                mSignUpEmailEditText.setError("Please enter valid email");
                Toast.makeText(SignUpActivity.this, "Please enter valid email", Toast.LENGTH_SHORT).show();
                return;
            } else {
                mSignUpEmailText = mSignUpEmailEditText.getText().toString().trim().toLowerCase();
            }
        } else {
            init();
            Toast.makeText(SignUpActivity.this, "There Was Some Error\nPlease Try Signing Up Again", Toast.LENGTH_SHORT).show();
            return;
        }

        if (mSignUpPasswordEditText != null) {
            // The rule lives in InputValidator.isValidPassword. The password is checked and stored
            // trimmed.
            if (!InputValidator.isValidPassword(mSignUpPasswordEditText.getText().toString().trim())) {
                mSignUpPasswordEditText.setError("Password should be minimum 6 to max 20 characters");
                return;
            } else {
                mSignUpPassText = mSignUpPasswordEditText.getText().toString().trim();
            }

        } else {

            init();
            Toast.makeText(SignUpActivity.this, "There Was Some Error\nPlease Try Signing Up Again", Toast.LENGTH_SHORT).show();
            return;
        }

        // Without a "mobile" extra the number is checked only when non-empty, and the trimmed
        // text, possibly "", is stored; it is optional only when an "email" extra gave the
        // username. With the extra, the intent value is used as is and no check runs.
        if (getIntent().getStringExtra("mobile") == null) {
            if ((mSignUpMobileEditText.getText() != null && !mSignUpMobileEditText.getText().toString().isEmpty() &&
                    !InputValidator.isValidMobileNumber(mSignUpMobileEditText.getText().toString().trim()))) {
                mSignUpMobileEditText.setError("Please enter valid mobile number");
                return;
            }
            if (mSignUpMobileEditText.getText() != null) {
                mSignUpMobileText = mSignUpMobileEditText.getText().toString().trim();
            } else {
                init();
                Toast.makeText(this, "There Was Some Error\nPlease Try Signing Up Again", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            mSignUpMobileText = getIntent().getStringExtra("mobile");
        }
        // Blocks sign-up while the placeholder is still selected. The init call also rebuilds the
        // spinner and resets selectedState.
        if (selectedState.equalsIgnoreCase(getString(R.string.select_state))) {
            init();
            Toast.makeText(SignUpActivity.this, R.string.select_state_msg, Toast.LENGTH_SHORT).show();
            return;
        }


        // Name and password were checked above and the email may be empty. The mobile number may
        // be empty only when the intent gave the username, as registerUser otherwise sends it as
        // the username.
        if (mSignUpNameText != "" && mSignUpEmailText != "" && mSignUpPassText != ""
                && (mSignupUserNameText != null && !mSignupUserNameText.isEmpty() || !mSignUpMobileText.isEmpty())) {
            // Check for internet connectivity
            InternetConnectionChecker checkInternetConnected = new InternetConnectionChecker();
            if (checkInternetConnected.isNetworkConnected(getBaseContext())) {
                // The loader is shown only here, right before registration starts.
                signupLoader.smoothToShow();
                Toast.makeText(getApplication(), "Please Wait...", Toast.LENGTH_SHORT).show();
                // The entered values go into the session before the server call, so they are in
                // place even if registration later fails.
                WonderPublishApplication.getInstance().getSessionManager().setUserEmail(mSignUpEmailText);
                WonderPublishApplication.getInstance().getSessionManager().setUserName(mSignUpNameText);
                WonderPublishApplication.getInstance().getSessionManager().setUserMobile(mSignUpMobileText);
                registerUser();
            } else {
                Toast.makeText(getApplicationContext(), "Please Connect To Internet", Toast.LENGTH_LONG).show();
                signupLoader.smoothToHide();
            }
        } else {
            Toast.makeText(SignUpActivity.this, "There Was Some Error\nPlease Try Signing Up Again", Toast.LENGTH_SHORT).show();
            signupLoader.smoothToHide();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a child result with request code 777 and RESULT_OK is passed up as RESULT_OK, and
        // then this screen closes.
        if (resultCode == RESULT_OK) {
            if (requestCode == 777) {
                setResult(RESULT_OK);
                finish();

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.signupbtn:
                startSignUpProcess();
                break;
            case R.id.newlogintextview:
                // Opens the login screen and closes this one, so going back does not return to
                // sign-up.
                Intent logInIntent = new Intent(this, LoginActivity.class);
                startActivity(logInIntent);
                finish();
                break;
            case R.id.termsofservicetextview:
                // The terms address comes from a string resource and opens in whatever app handles
                // ACTION_VIEW.
                String url = getResources().getString(R.string.terms_url);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // finish is called after the default back handling.
        super.onBackPressed();
        finish();
    }
}
