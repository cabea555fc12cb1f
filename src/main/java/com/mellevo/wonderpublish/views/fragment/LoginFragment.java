/*
 * Runs a two-step sign-in screen: the user first enters a mobile number or email, which is checked
 * locally and then sent to the login web service to learn whether the account exists. Existing
 * users are moved to a password field, and any other answer hands the id to the OTP flow through
 * the listener. Two static flags mirror which input layout is visible, and onClick reads them to
 * decide whether Next checks the id or submits the password. onAttach must set both mListener and
 * activity before onCreateView calls init, because init, the key handling and the network
 * callbacks use them. Enter or D-pad center on either field runs the same Next path.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.LoginUtils;
import com.google.android.material.textfield.TextInputEditText;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.InputValidator;
import com.mellevo.wonderpublish.utils.InternetConnectionChecker;
import com.mellevo.wonderpublish.views.activity.NewLoginActivity;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that create an instance of this fragment must implement
 * the {@link LoginFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link LoginFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LoginFragment extends Fragment implements View.OnClickListener, View.OnKeyListener {

    private static final String TAG = "LoginFragment";
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Static, so every instance of this fragment shares them; onCreate resets them to id-visible
     * and password-hidden, and the toggle methods keep them in step with layout visibility.
     */
    private static boolean isPhoneFieldVisible;
    private static boolean isPasswordFieldVisible;
    private String mParam1;
    private String mParam2;
    /**
     * Set in init only when activity is already attached; the focus listeners check it for null
     * and otherwise do nothing.
     */
    private InputMethodManager imm;
    private OnFragmentInteractionListener mListener;
    private TextInputEditText mLoginUserIdEditText;
    private TextInputEditText mLoginPasswordEditText;
    private LinearLayout mLoginPhoneLayout;
    private LinearLayout mLoginPasswordLayout;
    private Button mNextButton;
    /**
     * The same host object as mListener, cast to the concrete activity so isNewUser can drive its
     * loginLoader.
     */
    private NewLoginActivity activity;
    /**
     * Assigned the trimmed id only after it passes getErrorMessage, then reused by the login, OTP
     * and forgot-password calls.
     */
    private String userId;
    private String userPass;
    private LinearLayout mNextBtnHolder;
    private AlphaAnimation alphaAnimationIn;
    private TextView mForgotPassBtn;
    private TextView mOtpHelpText;


    public LoginFragment() {
        // Required empty public constructor
    }

    //Validating User Id
    private String getErrorMessage(String uid) {
        // An empty return means the id is acceptable; onClick treats any non-empty result as the
        // error text to show on the field.
        if (null == uid || uid.isEmpty()) {
            return "This field cannot be empty.";
        } else if (StringUtils.isNumeric(uid)) {
            // When the id is all digits the id is checked as a mobile number, otherwise as an email,
            // so each input gets exactly one format check.
            if (!InputValidator.isValidMobileNumber(uid)) {
                return "Please Enter valid mobile number";
            }
        } else if (!InputValidator.isValidEmail(uid)) {
            return "Please Enter valid email id";
        }
        return "";
    }

    /**
     * Initializing Input Elements
     **/
    private void init(View view) {

        mNextBtnHolder = view.findViewById(R.id.nextBtnHolder);
        mNextButton = view.findViewById(R.id.nextBtn);
        mOtpHelpText = view.findViewById(R.id.otpHelpText);
        mForgotPassBtn = view.findViewById(R.id.forgotPassBtn);
        mLoginUserIdEditText = view.findViewById(R.id.loginPhoneEditText);
        mLoginPasswordEditText = view.findViewById(R.id.loginPassEditText);
        mLoginPhoneLayout = view.findViewById(R.id.loginPhoneLayout);
        mLoginPasswordLayout = view.findViewById(R.id.loginPassLayout);
        // Fades from 20% to full opacity over 300 ms; the one instance is shared by the Next
        // holder and both field layouts.
        alphaAnimationIn = new AlphaAnimation(0.2f,1.0f);
        alphaAnimationIn.setDuration(300);



        // When this resource flag is set, the prompt and keyboard ask for a mobile number; the
        // checks in getErrorMessage stay the same.
        if(getResources().getBoolean(R.bool.force_mobile_login)){
            TextView credentialLabelTxt = view.findViewById(R.id.credentialLabelTxt);
            credentialLabelTxt.setText(getResources().getString(R.string.enter_mobile_number));
            mLoginUserIdEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        }

        // onAttach runs before onCreateView, so activity is normally set here; if it is not, imm
        // stays null.
        if (activity != null)
            imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // The id field toggles the soft keyboard on focus, while the password field asks
        // showSoftInput for itself.
        mLoginUserIdEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (null != imm && hasFocus) {
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }
        });

        mLoginPasswordEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (null != imm && hasFocus) {
                imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        // Starting state: password step hidden with its text cleared, id step and Next shown, and
        // the host told screen 0.
        togglePasswordField(false);
        togglePhoneField(true);
        toggleNextBtnholder(true);
        mLoginUserIdEditText.requestFocus();
        mListener.setCurrentScreen(0);

        // Both fields send Enter through onKey, which clicks Next.
        mLoginUserIdEditText.setOnKeyListener(this);
        mLoginPasswordEditText.setOnKeyListener(this);

        mNextButton.setOnClickListener(this);
        mForgotPassBtn.setOnClickListener(this);
    }

    // User Login
    private void startLoginProcess() {
        // The password must be non-blank after trimming; the network is checked next, and each
        // failed check shows its own snackbar instead of calling the host.
        if (!mLoginPasswordEditText.getText().toString().trim().isEmpty()) {

            if (new InternetConnectionChecker().isNetworkConnected(activity)) {
                mListener.displayTopSnackBar("Please Wait...");
                userPass = mLoginPasswordEditText.getText().toString().trim();
                mListener.startLoginProcess(userId, userPass);
            } else {
                mListener.displayTopSnackBar("Please Connect To Internet");
            }
        } else {
            mListener.displayTopSnackBar("Please enter your password.");
        }
    }

    // Toggle Next button Holder
    private void toggleNextBtnholder(Boolean value){
        // Only the show path runs the fade; hiding uses GONE so the holder takes no space.
        if (value) {
            mNextBtnHolder.setVisibility(View.VISIBLE);
            mNextBtnHolder.startAnimation(alphaAnimationIn);
        } else {
            mNextBtnHolder.setVisibility(View.GONE);
        }
    }

    /** Api call to determine if user id exists **/
    public void isNewUser() {

        // The id field is disabled while the request runs; both callbacks hide the loader and
        // enable the field again.
        activity.loginLoader.smoothToShow();
        mLoginUserIdEditText.setEnabled(false);
        // A JSONException is only logged, so the request is still sent with whatever keys were
        // already put.
        JSONObject obj = new JSONObject();
        try {
            obj.put("username",userId);
            obj.put("appCode", "YOUR_APP_CODE");
            obj.put("siteId", "1");
        } catch (JSONException e) {
            Log.e(TAG,e.getMessage());
        }

        LoginUtils.login(obj, new ResultListener() {
            @Override
            public void onWSResultSuccess(JSONObject response, int requestId) {

                activity.loginLoader.smoothToHide();
                mLoginUserIdEditText.setEnabled(true);
                // Case is ignored, so "USEREXISTS" also leads to the password step; any other
                // status, including a missing one (optString gives ""), goes to the OTP flow with
                // true.
                if(response.optString("status").equalsIgnoreCase("userExists")){
                    togglePhoneField(false);
                    togglePasswordField(true);
                    toggleForgotPassBtn(true);
                    // The listener call is skipped only when both checks hold; otherwise the null
                    // check covers a listener cleared by onDetach.
                    if(isRemoving() && isDetached()){
                        //Fragment is detached or is being removed from Activity
                    } else {
                        if(mListener != null){
                            // isFragment is still active
                            mListener.setCurrentScreen(1);
                        }
                    }


                } else {
                    if(isRemoving() && isDetached()){
                        //Fragment is detached or is being removed from Activity
                    } else {
                        if(mListener != null){
                            // isFragment is still active
                            mListener.startOtpFragment(userId,true);
                        }
                    }
                }

            }

            @Override
            public void onWSResultFailed(String message, int requestId) {
                // On failure the screen stays on the id step and the user can press Next again.
                activity.loginLoader.smoothToHide();
                if(isRemoving() && isDetached()){
                    //Fragment is detached or is being removed from Activity

                } else {
                    if(mListener != null){
                        // isFragment is still active
                        mListener.displayTopSnackBar("Something went wrong. Please try again !!!");
                    }
                }
                mLoginUserIdEditText.setEnabled(true);

            }
        });
    }


    /**
     * Parameters go into the arguments bundle so onCreate can read them back after the fragment is
     * recreated.
     */
    public static LoginFragment newInstance(String param1, String param2) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // The static flags are reset on each creation so a new instance starts on the id step,
        // whatever an earlier instance left.
        isPhoneFieldVisible = true;
        isPasswordFieldVisible = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // ADJUST_RESIZE resizes the window content when the soft keyboard opens.
        if(activity!=null)
            activity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            );

        View view = inflater.inflate(R.layout.fragment_login, container, false);
        init(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener and also be a NewLoginActivity; any other
        // implementer fails with a ClassCastException at the second cast.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
            activity = (NewLoginActivity) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once this is null, the pending network callbacks skip their listener calls.
        mListener = null;
    }

    /**
     * The static flag is updated together with visibility because onClick decides the step from
     * the flag, not from the view.
     */
    public void togglePhoneField(Boolean value){
        if(value){
            mLoginPhoneLayout.setVisibility(View.VISIBLE);
            mLoginPhoneLayout.startAnimation(alphaAnimationIn);
            isPhoneFieldVisible = true;

        } else {
            mLoginPhoneLayout.setVisibility(View.GONE);
            isPhoneFieldVisible = false;
        }
    }

    /**
     * Showing moves focus to the password field; hiding clears the typed password so it does not
     * stay after a return to the id step.
     */
    public void togglePasswordField(Boolean value){
        if(value){
            mLoginPasswordLayout.setVisibility(View.VISIBLE);
            mLoginPasswordEditText.requestFocus();
            mLoginPasswordLayout.startAnimation(alphaAnimationIn);
            isPasswordFieldVisible = true;

        } else {
            mLoginPasswordEditText.setText("");
            mLoginPasswordLayout.setVisibility(View.GONE);
            isPasswordFieldVisible = false;
        }
    }

    public void toggleForgotPassBtn(Boolean value) {
        // Guarded because it is called from the network callback, which can arrive after the
        // fragment has left its activity.
        if((activity!=null) && isAdded() && !isDetached()) {
            if (value) {
                mOtpHelpText.setVisibility(View.GONE);
                mForgotPassBtn.setVisibility(View.VISIBLE);
            } else {
                mOtpHelpText.setVisibility(View.VISIBLE);
                mForgotPassBtn.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only ACTION_DOWN is handled, so one press does not click Next twice on down and up;
        // returning true consumes the key.
        if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)){ // keyevent.KEYCODE_ENTER = 66, keyevent.KEYCODE_DPAD_CENTER = 23
            mNextButton.performClick();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nextBtn:

                // The id step is checked first, so if both flags were true, Next would validate
                // the id.
                if(isPhoneFieldVisible){

                    // getErrorMessage runs twice on the same trimmed text, once to test and once
                    // to get the message shown as the field error.
                    if (!getErrorMessage(mLoginUserIdEditText.getText().toString().trim()).isEmpty()) {
                        mLoginUserIdEditText.setError(getErrorMessage(mLoginUserIdEditText.getText().toString().trim()));
                    } else {
                        userId = mLoginUserIdEditText.getText().toString().trim();
                        isNewUser();
                    }

                } else if(isPasswordFieldVisible){
                    startLoginProcess();
                }

                break;

            // Forgot-password reuses the OTP flow with false, passing the id kept from the first
            // step.
            case R.id.forgotPassBtn:
                mLoginPasswordEditText.setEnabled(false);
                mLoginPasswordEditText.setEnabled(true);
                mListener.startOtpFragment(userId,false);

                break;
        }
    }

    /**
     * Implemented by the host activity; setCurrentScreen is sent 0 for the id step and 1 for the
     * password step.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void startOtpFragment(String userId, boolean withReferral);
        void startLoginProcess(String userId, String password);
        void displayTopSnackBar(String displayMsg);
        void setCurrentScreen(int resourceId);

    }
}
