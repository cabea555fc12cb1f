/*
 * A login screen that checks a username (mobile number or email) and a password on the device,
 * then hands the actual sign-in to its host activity through OnFragmentInteractionListener.
 * onAttach must run before onCreateView, because it stores the host both as listener and as
 * WSLoginActivity. init then uses the host to get the input method service and to register a
 * RequestListener, through which the host's login progress drives the loading button. Button
 * clicks and Enter key presses all pass through onClick. Separately, isNewUser posts the username
 * to LoginUtils.login and, on a "userExists" status, asks the host to show screen 1.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.LoginUtils;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.listeners.RequestListener;
import com.mellevo.wonderpublish.utils.CustomViews.ErrorMessage;
import com.mellevo.wonderpublish.utils.CustomViews.LoadingButtonController;
import com.mellevo.wonderpublish.utils.CustomViews.WSButton;
import com.mellevo.wonderpublish.utils.CustomViews.WSEditText;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;
import com.mellevo.wonderpublish.utils.InternetConnectionChecker;
import com.mellevo.wonderpublish.utils.InputValidator;
import com.mellevo.wonderpublish.views.activity.WSLoginActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.apache.commons.lang3.StringUtils;

/**
 * One instance serves as click listener for all four clickable views and as key listener for both
 * text fields.
 */
public class WSLoginFragment extends Fragment implements View.OnClickListener, View.OnKeyListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "LoginFragment";
    /**
     * Filled by ButterKnife.bind in onCreateView, which must happen before init reads it; it stays
     * non-private so the binding class can assign it.
     */
    @BindView(R.id.ivShowPass)
    ImageView ivShowPass;

    private String mParam1;
    private String mParam2;
    /**
     * Static, so shared by every instance; onCreate resets them to phone field visible and
     * password field hidden.
     */
    private static boolean isPhoneFieldVisible;
    private static boolean isPasswordFieldVisible;
    private WSTextView btnSignUp;
    private ErrorMessage errorMessage;
    private WSTextView pageTitle;
    private WSTextView pageDesc;
    private WSButton btnLogin;
    private WSButton btnForgotPass;
    private WSEditText etUsername;
    private WSEditText etPass;
    private RelativeLayout logincontent;

    /**
     * Trimmed username from the last login or forgot-password attempt; isNewUser sends this value,
     * so it is "" until one of those has run.
     */
    private String userId = "";

    private InputMethodManager imm;

    private String userPass = "";
    private LoadingButtonController loaderButton;
    private OnFragmentInteractionListener mListener;
    private WSLoginActivity activity;

    public WSLoginFragment() {
        // Required empty public constructor
    }

    /**
     * Returns 0 for a null view, otherwise the text length; onClick uses it to put the cursor
     * after the last password character.
     */
    private int findStringLength(EditText view) {
        if (view != null) {
            return view.getText().length() > 0 ? view.getText().length() : 0;
        }
        return 0;
    }

    /**
     * Applies the username rules, so numeric input is checked as a mobile number and other input
     * as an email.
     */
    private String getErrorMessage(String input) {
        return getErrorMessage(input, true);
    }

    /**
     * Must run after ButterKnife binding and after onAttach, since it touches ivShowPass, activity
     * and mListener.
     */
    private void init(View view) {
        initHeader(view);
        btnSignUp = (WSTextView) view.findViewById(R.id.btnSignUp);
        errorMessage = (ErrorMessage) view.findViewById(R.id.errorMsg);
        btnLogin = (WSButton) view.findViewById(R.id.btnLogin);
        btnForgotPass = (WSButton) view.findViewById(R.id.btnForgotPass);
        etUsername = (WSEditText) view.findViewById(R.id.etUsername);
        etPass = (WSEditText) view.findViewById(R.id.etPass);
        // Pairs the login button with the progress view so the progress callback below can swap
        // between them.
        loaderButton = new LoadingButtonController(btnLogin, view.findViewById(R.id.pbContent));

        // Selected means the password is masked; onClick relies on this starting state.
        ivShowPass.setSelected(true);

        logincontent = (RelativeLayout) view.findViewById(R.id.logincontentholder);
        // API levels above N (24) get one background drawable, older levels the resource named
        // with the png suffix.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.N) {
            logincontent.setBackgroundResource(R.drawable.ic_splach_bg_new);
        } else {
            logincontent.setBackgroundResource(R.drawable.ic_splach_bg_new_png);
        }

        // imm stays null when no host is attached, which is why the focus listener checks it
        // before use.
        if (activity != null) {
            imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        }

        etUsername.setOnFocusChangeListener((v, hasFocus) -> {
            if (imm != null && hasFocus) {
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }
        });

        // The show-password icon is visible only while the password field has focus.
        etPass.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                ivShowPass.setVisibility(View.VISIBLE);
            } else {
                ivShowPass.setVisibility(View.GONE);
            }
        });

        etUsername.setOnKeyListener(this);
        etPass.setOnKeyListener(this);
        ivShowPass.setOnClickListener(this);
        btnForgotPass.setOnClickListener(this);
        btnSignUp.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        // The host reports progress here: started shows the spinner, success and failed hide it,
        // and failed shows its text only when it is not empty.
        if (mListener != null) {
            mListener.setLoginProgressCallback(new RequestListener() {
                @Override
                public void success() {
                    loaderButton.stopLoading();
                }

                @Override
                public void failed(String error) {
                    if (!error.isEmpty()) {
                        errorMessage.showError(error);
                    }
                    loaderButton.stopLoading();
                }

                @Override
                public void started() {
                    loaderButton.startLoading();
                }
            });
        }
    }

    private void initHeader(View view) {
        pageTitle = (WSTextView) view.findViewById(R.id.pageTitle);
        pageDesc = (WSTextView) view.findViewById(R.id.pageDesc);

        pageTitle.setText(R.string.login);
        pageDesc.setText(R.string.login_desc);

    }

    /**
     * The two strings travel in the arguments bundle and are read back in onCreate under the same
     * keys.
     */
    public static WSLoginFragment newInstance(String param1, String param2) {
        WSLoginFragment fragment = new WSLoginFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_PARAM1, param1);
        bundle.putString(ARG_PARAM2, param2);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The username is checked first and stops at its first error, so the password is checked only
     * when the username passes. Example: "98765" is numeric, so it is judged by the mobile number
     * rule.
     */
    private void startLoginProcess() {
        if (etUsername.getText() != null && etPass.getText() != null) {
            userId = etUsername.getText().toString().trim();
            String usernameError = getErrorMessage(userId);
            if (!usernameError.isEmpty()) {
                errorMessage.showError(usernameError);
                return;
            }
            userPass = etPass.getText().toString().trim();
            // The password rule only rejects empty input; any non-empty password passes.
            String passwordError = getErrorMessage(userPass, false);
            if (!passwordError.isEmpty()) {
                errorMessage.showError(passwordError);
            } else if (new InternetConnectionChecker().isNetworkConnected(activity) && mListener != null) {
                etUsername.setEnabled(false);
                etUsername.setEnabled(true);
                etPass.setEnabled(false);
                etPass.setEnabled(true);
                mListener.startLoginProcess(userId, userPass);
            } else {
                errorMessage.showError("Please connect to internet");
            }
        } else {
            errorMessage.showError(getString(R.string.something_wrong_text));
        }
    }

    /**
     * Shows the host's loader and disables the username field for the whole request; both
     * callbacks re-enable the field.
     */
    public void isNewUser() {
        activity.loginLoader.smoothToShow();
        etUsername.setEnabled(false);
        JSONObject loginPayload = new JSONObject();
        try {
            loginPayload.put("username", userId);
            loginPayload.put("appCode", "GVxHolP/AFd");
            loginPayload.put("siteId", "1");
        } catch (JSONException exception) {
            Log.e(TAG, exception.getMessage());
        }
        LoginUtils.login(loginPayload, new ResultListener() {
            public void onWSResultFailed(String response, int statusCode) {
                activity.loginLoader.smoothToHide();
                if ((!isRemoving() || !isDetached()) && mListener != null) {
                    mListener.displayTopSnackBar("Something went wrong. Please try again !!!");
                }
                etUsername.setEnabled(true);
            }

            // Only the "userExists" status (compared ignoring case) changes the screen; any other
            // status just hides the loader and re-enables input.
            public void onWSResultSuccess(JSONObject ob, int i) {
                activity.loginLoader.smoothToHide();
                etUsername.setEnabled(true);
                if (ob.optString("status").equalsIgnoreCase("userExists")) {
                    togglePhoneField(false);
                    togglePasswordField(true);
                    toggleForgotPassBtn(true);
                    if ((!isRemoving() || !isDetached()) && mListener != null) {

                        mListener.setCurrentScreen(1);
                    }
                }
            }
        });
    }

    /**
     * The host must implement the interface and also be a WSLoginActivity, otherwise the cast
     * throws ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
            activity = (WSLoginActivity) context;
            return;
        }
        throw new RuntimeException(context.toString()
                + " must implement OnFragmentInteractionListener");
    }

    @Override
    public void onClick(View v) {
        // Clears any earlier error so each click starts with nothing shown.
        errorMessage.hide();
        switch (v.getId()) {
            case R.id.btnForgotPass:
                etUsername.setEnabled(false);
                etUsername.setEnabled(true);
                etPass.setEnabled(false);
                etPass.setEnabled(true);
                // Only a username that passes validation is stored in userId and handed to the
                // host's forgot-password screen.
                if (etUsername.getText() != null) {
                    String usernameError = getErrorMessage(etUsername.getText().toString().trim());
                    if (usernameError.isEmpty()) {
                        userId = etUsername.getText().toString().trim();
                        mListener.startForgotPassFragment(userId);
                        return;
                    } else {
                        errorMessage.showError(usernameError);
                        return;
                    }
                } else {
                    errorMessage.showError(getString(R.string.something_wrong_text));
                    return;
                }
            case R.id.btnLogin:
                startLoginProcess();
                return;
            case R.id.btnSignUp:
                mListener.startSignUpScreen();
                return;
            case R.id.ivShowPass:
                // Selected (masked) switches to plain text; unselected switches back to masked.
                // Afterwards the cursor is moved to the end of the password.
                if (ivShowPass.isSelected()) {
                    ivShowPass.setSelected(false);
                    etPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    ivShowPass.setSelected(true);
                    etPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                etPass.setSelection(findStringLength(etPass));
                return;
            default:
                return;
        }
    }

    /**
     * Reads the optional arguments and resets the static visibility flags each time an instance is
     * created.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        isPhoneFieldVisible = true;
        isPasswordFieldVisible = false;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        if (activity != null) {
            // Resize mode makes the window shrink when the keyboard opens, instead of the keyboard
            // covering the form.
            activity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            );
        }

        View inflate = layoutInflater.inflate(R.layout.ws_fragment_login, viewGroup, false);
        // Binding has to come before init, because init calls ivShowPass.setSelected.
        ButterKnife.bind(this, inflate);
        init(inflate);
        return inflate;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host here is why the callbacks check mListener for null before calling it.
        mListener = null;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
        // Only key-down is handled, so each press acts once.
        if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        // DPAD_CENTER or Enter in the username field is consumed without action, while in the
        // password field it submits.
        if (!((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER))) {
            return false;
        }
        // Only the password field submits, by firing the login button's click, so validation runs
        // exactly as it does for a tap.
        if (v == etPass) {
            btnLogin.performClick();
        }

        return true;
    }

    private void toggleNextBtnholder(Boolean shouldShow) {

    }

    public void toggleForgotPassBtn(Boolean shouldShow) {

    }

    public void togglePhoneField(Boolean shouldShow) {

    }

    public void togglePasswordField(Boolean shouldShow) {

    }

    /**
     * isUsername selects username rules (true) or password rules (false). Returns "" when valid.
     * Null or empty input gets a field-specific prompt.
     */
    private String getErrorMessage(String input, boolean isUsername) {
        String message = "Please Enter valid mobile number";
        String invalidEmailMessage = "Please Enter valid email id";
        String emptyUsernameMessage = "Please enter Mobile No./Email to continue";
        // Example: with username rules, "abc" is not numeric, fails the email check and returns
        // the invalid-email message; null or "" returns the empty-username prompt.
        if (input != null && !input.isEmpty()) {
            if (isUsername) {
                // numeric input is validated as a mobile number, anything else as an email
                if (StringUtils.isNumeric(input)) {
                    if (!InputValidator.isValidMobileNumber(input)) {
                        return message;
                    }
                } else if (!InputValidator.isValidEmail(input)) {
                    return invalidEmailMessage;
                }
            }
            return "";
        }
        if (isUsername) {
            message = emptyUsernameMessage;
        } else {
            message = "Please enter your password";
        }
        return message;
    }

    /**
     * Callbacks the host activity provides: progress reporting, navigation to the forgot-password,
     * sign-up and numbered screens, the login request itself and snackbar messages.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        void setLoginProgressCallback(RequestListener callback);

        void startForgotPassFragment(String userId);

        void startLoginProcess(String userId, String userPass);

        void startSignUpScreen();

        void setCurrentScreen(int currentScreen);

        void displayTopSnackBar(String displayTopSnackBar);
    }
}
