/*
 * Runs a sign-up form that checks name, contact and password, sends a one-time code through the
 * host activity, verifies it, then registers the account. The register button works in two phases.
 * While the code frame is hidden it validates and calls sendOTP; once the frame is shown it
 * verifies the typed code. sendOTP saves the details to prefs and gives the host a StatusListener,
 * whose callbacks drive the loader, the sixty-second resend timer and verification of a detected
 * code. A check that finds no existing user, with login allowed, leads to registerUser, whose
 * success asks the host to finish sign-up. onAttach enforces that the host implements
 * OnFragmentInteractionListener.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.chapter.RegistrationApi;
import com.android.wslibrary.chapter.RequestHelper;
import com.android.wslibrary.callbacks.ResultListener;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.listeners.StatusListener;
import com.mellevo.wonderpublish.utils.CustomViews.ErrorMessage;
import com.mellevo.wonderpublish.utils.CustomViews.LoadingButtonController;
import com.mellevo.wonderpublish.utils.CustomViews.WSButton;
import com.mellevo.wonderpublish.utils.CustomViews.WSEditText;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;
import com.mellevo.wonderpublish.utils.InputValidator;
import com.mellevo.wonderpublish.utils.InternetConnectionChecker;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.WonderComponentMessagingInterface;
import com.mellevo.wonderpublish.views.activity.WSLoginActivity;
import com.mellevo.wonderpublish.views.activity.WSWebViewActivity;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.apache.commons.lang3.StringUtils;

public class WSSignUpFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "SignUpFragment";

    private static final String ARG_PARAM1 = "param1";
    private OnFragmentInteractionListener mListener;
    private Context mContext;
    private Activity activity;


    private WSEditText etName;
    private WSEditText etContact;
    private WSEditText etPass;
    private WSEditText etOtp;
    private FrameLayout flOtp;

    private WSTextView tvTermsConditions;
    private WSTextView pageTitle;
    private WSTextView pageDesc;
    private LoadingButtonController loaderButton;
    private String nameTxt;
    private String contactTxt;
    private String passTxt;
    private WSButton btnRegister;
    /**
     * Set in validateFields by whether the contact is all digits. It later decides whether mobile
     * or email receives the contact, both in prefs and in the registration body.
     */
    private boolean contactTypeIsPhone = false;
    /**
     * Self-reference cleared in onDetach. The timer's onFinish checks it so that a cancelled or
     * late timer does not update views of a detached fragment.
     */
    private Fragment fragment;
    private ErrorMessage errMsg;
    private List<String> stateList;
    private WSButton btnResendOtp;
    private WSTextView tvConfirming;
    private CountDownTimer otpTimer;
    /**
     * Holds the typed code while the field is blanked during verification, so that
     * toggleConfirmingVisibility(false) can put it back.
     */
    private String enteredOtp = "";
    private View view;
    /**
     * Filled by the ButterKnife binding during ButterKnife.bind, so it is null until onCreateView
     * runs.
     */
    @BindView(R.id.ivShowPass)
    ImageView ivShowPass;
    public WSSignUpFragment() {
        // Required empty public constructor
    }

    /**
     * Stores param under ARG_PARAM1 in the fragment's arguments bundle, which the framework keeps
     * when it recreates the fragment.
     */
    public static WSSignUpFragment newInstance(String param) {
        WSSignUpFragment fragment = new WSSignUpFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.ws_fragment_sign_up, container, false);
        // Binding must run before init, because init calls methods on ivShowPass.
        ButterKnife.bind(this,view);
        fragment = this;

        init();

        return view;
    }

    private void init() {
        // Depends on onAttach having set mListener; the value 4 is passed to the host as the
        // current screen.
        mListener.setCurrentScreen(4);

        initHeader(view);
        btnRegister = view.findViewById(R.id.btnRegister);
        etContact = view.findViewById(R.id.etContact);
        etPass = view.findViewById(R.id.etPass);
        etName = view.findViewById(R.id.etName);
        flOtp = view.findViewById(R.id.flOtp);
        etOtp = view.findViewById(R.id.etOtp);
        btnResendOtp = view.findViewById(R.id.btnResendOtp);
        tvConfirming = view.findViewById(R.id.tvConfirming);
        tvTermsConditions = view.findViewById(R.id.tvTermsConditions);
        errMsg = view.findViewById(R.id.errMsg);

        loaderButton = new LoadingButtonController(btnRegister, view.findViewById(R.id.pbContent));

        // Selected means the password is masked; onClick flips this state together with the
        // transformation method.
        ivShowPass.setSelected(true);
        // The eye icon is visible only while the password field has focus.
        etPass.setOnFocusChangeListener((view, b) -> {
            if(b)
                ivShowPass.setVisibility(View.VISIBLE);
            else {
                ivShowPass.setVisibility(View.GONE);
            }
        });

        setupCLicks();
    }

    private void initHeader(View view){
        pageTitle = view.findViewById(R.id.pageTitle);
        pageDesc = view.findViewById(R.id.pageDesc);

        pageTitle.setText(R.string.sign_up);
        pageDesc.setText(R.string.login_desc);
    }

    private void setupCLicks(){
        btnRegister.setOnClickListener(view -> {
                // A GONE frame means no code has been requested yet, so the tap validates the form
                // and requests one. Once the frame is visible, the same button verifies the code
                // typed in etOtp.
                if (flOtp.getVisibility() == View.GONE) {
                    validateFields();
            } else {
                String otpEntered = etOtp.getText() == null ? "" : etOtp.getText().toString().trim();
                authenticateOtp(otpEntered);
            }
        });
        btnResendOtp.setOnClickListener(this);
        tvTermsConditions.setOnClickListener(this);
        ivShowPass.setOnClickListener(this);
    }

    private void validateFields() {

        errMsg.hide();
        // Checks stop at the first failure: each shows one message and returns without requesting
        // a code. A name of only spaces counts as empty, yet the stored name keeps its untrimmed
        // text.
        if (etName.getText() == null || etName.getText().toString().trim().equalsIgnoreCase("")) {
            errMsg.showError("Please enter name");
            etName.requestFocus();
            return;
        }
        nameTxt = etName.getText().toString();

        if (etContact.getText() == null || etContact.getText().toString().trim().equalsIgnoreCase("")) {
            errMsg.showError("Please enter Mobile No./Email");
            etContact.requestFocus();
            return;
        }
        String contactValue = etContact.getText().toString();
        boolean isTypePhone = StringUtils.isNumeric(contactValue);
        if (isTypePhone) {
            contactTypeIsPhone = true;
            if (!InputValidator.isValidMobileNumber(contactValue)) {
                errMsg.showError("Please Enter valid mobile number");
                return;
            }
        } else {
            contactTypeIsPhone = false;
            if (!InputValidator.isValidEmail(contactValue)) {
                errMsg.showError("Please Enter valid email id");
                return;
            }
        }
        // Lowercasing changes only emails; digit strings stay as they are.
        contactTxt = contactValue.toLowerCase();

        // A password of spaces alone fails this blank check before the format and space checks
        // run.
        if (etPass.getText() == null || etPass.getText().toString().trim().equalsIgnoreCase("")) {
            errMsg.showError("Please enter a password");
            return;
        }
        String passTxtVal = etPass.getText().toString();

        if (!InputValidator.isValidPassword(passTxtVal)) {
            errMsg.showError("Password should be minimum 6 to max 20 characters");
            return;
        }
        if (InputValidator.containsSpace(passTxtVal)) {
            errMsg.showError("Password should not contain space");
            return;
        }
        passTxt = passTxtVal;

        sendOTP();
    }

    private void sendOTP() {
        // Without a connection the code frame stays hidden and only the error is shown.
        if (new InternetConnectionChecker().isNetworkConnected(activity)) {
            try {
                // Hiding the keyboard is best effort; any exception is ignored so the request
                // still goes ahead.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(btnRegister.getWindowToken(), 0);
            } catch (Exception e) {
            }
            Toast.makeText(activity, "Please Wait...", Toast.LENGTH_SHORT).show();


            // Store user details for future use
            Mellevo.getInstance().getWonderPrefs().setUserName(nameTxt);
            // One of mobile and email gets the contact and the other is set empty. This way prefs
            // do not keep a contact of the other kind from an earlier attempt.
            if (contactTypeIsPhone) {
                Mellevo.getInstance().getWonderPrefs().setUserMobile(contactTxt);
                Mellevo.getInstance().getWonderPrefs().setUserEmail("");
            } else {
                Mellevo.getInstance().getWonderPrefs().setUserEmail(contactTxt);
                Mellevo.getInstance().getWonderPrefs().setUserMobile("");
            }

            if (mListener != null) {
                // The frame is shown before the host sends anything, so the next register tap
                // verifies a code even while sending is still running. failed() hides the frame
                // again.
                flOtp.setVisibility(View.VISIBLE);
                // Setup OTP Listener callbacks
                mListener.addOTPListener(new StatusListener() {
                    @Override
                    public void sent() {
                        loaderButton.stopLoading();
                        btnResendOtp.setVisibility(View.VISIBLE);
                        Toast.makeText(activity,
                                StringUtils.isNumeric(contactTxt) ?
                                        "The OTP has been sent to given mobile number.":
                                        "The OTP has been sent to given email.",
                                Toast.LENGTH_SHORT).show();
                    }


                    @Override
                    public void started() {
                        // Name, contact and password are locked while a code is pending. This
                        // keeps the values already saved in prefs the same as those sent later in
                        // registerUser.
                        toggleEnabled(false, new View[]{etName, etContact, etPass});
                        loaderButton.startLoading();
                        btnResendOtp.setVisibility(View.GONE);
                        startOTPTimer();
                    }

                    @Override
                    public void detected(String otp) {
                        etOtp.setText(otp);
                        // A code detected by the host is verified at once, with no tap on the
                        // register button.
                        authenticateOtp(otp);
                    }

                    @Override
                    public void failed(String msg) {
                        toggleEnabled(true, new View[]{etName, etContact, etPass});
                        loaderButton.stopLoading();
                        flOtp.setVisibility(View.GONE);
                        btnResendOtp.setVisibility(View.GONE);
                        errMsg.showError(msg);
                        // Finishing the timer also runs its onFinish, which restores the resend
                        // label for the next attempt.
                        finishCountDownTimer();
                    }

                });

                // false marks a first send; the resend button passes true.
                mListener.sendOTP(contactTxt, false);
            } else {
                errMsg.showError("Please connect to internet");
                loaderButton.stopLoading();
            }
        } else {
            errMsg.showError("Please connect to internet");
            loaderButton.stopLoading();
        }
    }

    /**
     * cancel alone does not call onFinish, so it is invoked by hand to reset the resend button.
     * Nulling the field makes a second call do nothing.
     */
    private void finishCountDownTimer() {
        if (otpTimer != null) {
            otpTimer.cancel();
            otpTimer.onFinish();
            otpTimer = null;
        }
    }

    private void startOTPTimer() {
        btnResendOtp.setEnabled(false);
        etOtp.requestFocus();
        // Counts down 60 seconds in 1-second ticks. During the count the resend button is disabled
        // and shows the time left; at the end it is re-enabled with an underlined label.
        otpTimer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                // For 59500 ms left, seconds is 59 and minutes is 0, giving "00:59"; at 60000 ms
                // the label reads "01:00".
                long seconds = millisUntilFinished / 1000;
                long minutes = seconds / 60;

                String timerText = String.format(Locale.getDefault(), "%02d:%02d", (minutes % 60), (seconds % 60));
                btnResendOtp.setText(timerText);
            }

            public void onFinish() {
                // Skipped once onDetach has cleared fragment, or while mContext is unset, so the
                // timer never reads resources of a detached fragment.
                if (fragment != null && !fragment.isDetached() && mContext != null) {

                    SpannableString spanString = new SpannableString(mContext.getResources().getString(R.string.resend));
                    spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);

                    btnResendOtp.setText(spanString);
                    btnResendOtp.setEnabled(true);

                }
            }
        }.start();
    }

    private void authenticateOtp(final String otp) {
        // An empty code shows an error and sends no request.
        if (otp.isEmpty()) {
            errMsg.showError("OTP can't be empty.");
        } else {
            etOtp.setEnabled(false);
            btnResendOtp.setVisibility(View.GONE);
            // The typed code is saved in enteredOtp and the field blanked while the request runs.
            // Both result paths restore it by calling this method with false.
            toggleConfirmingVisibility(true);
            RequestHelper requestHelper = new RequestHelper();
            // The first argument is passed as an empty string; contactTxt is the address the code
            // was sent to.
            requestHelper.verifyOtp("", contactTxt, otp,
                    new ResultListener() {
                        @Override
                        public void onWSResultFailed(String errorMsg, int result) {

                            etOtp.setEnabled(true);
                            btnResendOtp.setVisibility(View.VISIBLE);
                            toggleConfirmingVisibility(false);
                            errMsg.showError(Utils.getErrorMessage(result));
                        }

                        @Override
                        public void onWSResultSuccess(JSONObject jsonObject, int result) {
                            toggleConfirmingVisibility(false);

                            // Any status containing "Fail" counts as a wrong code. The field is
                            // re-enabled with the cursor at its end and resend is offered, while
                            // the timer and the locked fields stay as they are.
                            if (jsonObject.optString("status").contains("Fail") || jsonObject.optString("status").equalsIgnoreCase("MFailE")) {
                                if (mContext != null) {
                                    errMsg.showError(mContext.getResources().getString(R.string.otp_error_msg));
                                }
                                btnResendOtp.setVisibility(View.VISIBLE);
                                etOtp.setEnabled(true);
                                etOtp.requestFocus();
                                if (etOtp.getText() != null)
                                    etOtp.setSelection(etOtp.getText().length());
                            } else {

                                // With no existing user and login allowed, the flow goes on to
                                // registration. An existing user resets the form to its first
                                // phase. No user with login not allowed shows the session limit
                                // dialog.
                                if (!jsonObject.optBoolean("userExists") && jsonObject.optBoolean("allowLogin")) {
                                    registerUser();
                                } else {
                                    if (jsonObject.optBoolean("userExists")) {
                                        // Returns the form to its first phase: the timer ends, all
                                        // four fields are re-enabled and the code frame is hidden,
                                        // so the next register tap validates again.
                                        errMsg.showError("An account exists with given " + (contactTypeIsPhone ? "phone number" : "email address"));
                                        finishCountDownTimer();
                                        toggleEnabled(true, new View[]{etName, etContact, etPass, etOtp});
                                        flOtp.setVisibility(View.GONE);
                                    } else{
                                        if (!jsonObject.optBoolean("allowLogin"))
                                        {
                                            // "1" is neither empty, "null" nor "0", so the dialog
                                            // shows login_limit_desc rather than
                                            // login_limit_web_desc.
                                            showSessionExceedDialog("1");
                                            errMsg.showError("Session exceed");
                                        }
                                        else {
                                            btnResendOtp.setVisibility(View.VISIBLE);
                                            etOtp.setEnabled(true);
                                            if (mContext != null) {
                                                errMsg.showError(mContext.getResources().getString(R.string.something_wrong_text));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    });
        }
    }
    private int findStringLength(EditText et) {
        // Returns the text length, or 0 when the view is null; onClick uses it to place the cursor
        // at the end of the password.
        return (et != null && et.getText().length() > 0) ? et.getText().length() : 0;
    }

    // Enables or disables the given views
    private void toggleEnabled(boolean enabled, View[] views) {
        for (View view : views) {
            // Null entries in the array are skipped.
            if (view != null)
                view.setEnabled(enabled);
        }
    }

    // Shows or hides the confirming state while the OTP is being verified
    private void toggleConfirmingVisibility(boolean isAuthenticating) {
        if (isAuthenticating) {
            if (etOtp.getText() != null) {
                enteredOtp = etOtp.getText().toString();
            }
            etOtp.setText("");
            etOtp.setHint("");
            loaderButton.startLoading();
            tvConfirming.setVisibility(View.VISIBLE);
        } else {
            tvConfirming.setVisibility(View.GONE);
            etOtp.setHint(R.string.otp);
            etOtp.setText(enteredOtp);
            loaderButton.stopLoading();
        }
    }

    private void registerUser() {
        // username carries the contact, and one of mobile and email holds it while the other is
        // empty. otp_finished is sent as true because this method runs only after a successful
        // code check.
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", nameTxt);
            jsonObject.put("username", contactTxt);
            jsonObject.put("password", passTxt);

            if (contactTypeIsPhone) {
                jsonObject.put("mobile", contactTxt);
                jsonObject.put("email", "");
            } else {
                jsonObject.put("email", contactTxt);
                jsonObject.put("mobile", "");
            }
            jsonObject.put("otp_finished", true);

        } catch (JSONException e) {
            // A failed put is only logged; the request is still submitted with whatever fields
            // were added.
            Log.e(TAG, e.getMessage());
        }


        // toggleConfirmingVisibility(false) stopped the loader just before this call, so it is
        // restarted for the registration request.
        loaderButton.startLoading();
        RegistrationApi.submitRegistration(jsonObject, new ResultListener() {
            @Override
            public void onWSResultFailed(String error, int result) {
                loaderButton.stopLoading();
                errMsg.showError("Registration failed \n Please try after sometime.");
            }

            @Override
            public void onWSResultSuccess(JSONObject response, int result) {
                // The success callback can still carry the failed status code, which is handled
                // the same way as onWSResultFailed.
                if (result == WonderComponentMessagingInterface.RESULT_STATUS_FAILED.intValue()) {
                    loaderButton.stopLoading();
                    errMsg.showError("Registration failed \n Please try after sometime.");
                } else {
                    if (activity != null) {
                        // On this path the loader is left running while signUpCompleted passes the
                        // contact and password to the host. Without a connection only the error is
                        // shown.
                        if (new InternetConnectionChecker().isNetworkConnected(activity)) {
                            Toast.makeText(activity, "Please Wait...", Toast.LENGTH_SHORT).show();

                            if (mListener != null) {
                                mListener.signUpCompleted(contactTxt, passTxt);
                            }
                        } else {
                            errMsg.showError("Please connect to internet");
                        }
                    }
                }
            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener or attaching throws a RuntimeException. The same
        // object serves as the listener and the activity, and mContext is the host activity.
        if (context instanceof OnFragmentInteractionListener) {
            mContext = getActivity();
            mListener = (OnFragmentInteractionListener) context;
            activity = (WSLoginActivity)context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // fragment is nulled before the timer is finished, so the forced onFinish skips its view
        // updates.
        fragment = null;
        mListener = null;
        finishCountDownTimer();
    }

    @Override
    public void onClick(View v) {
        // Every click first clears the previous error.
        errMsg.hide();
        switch (v.getId()) {
            case R.id.signupbtn:
                sendOTP();
                break;
            case R.id.btnResendOtp:
                if (mListener != null) {
                    // Resends to the stored contactTxt; the listener registered in sendOTP is not
                    // added again here.
                    mListener.sendOTP(contactTxt, true);
                } else {
                    Toast.makeText(activity, getString(R.string.something_wrong_text), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tvTermsConditions:
                // The terms URL is the domain string followed by the terms path. An external
                // viewer is tried first; if no app can handle it, the in-app web view opens the
                // same URL.
                String tncUrl = getResources().getString(R.string.web_home_url_domin)
                        + getResources().getString(R.string.terms_url);
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(tncUrl));
                    activity.startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Intent termsWebIntent = new Intent(getActivity(), WSWebViewActivity.class);
                    termsWebIntent.putExtra("WEB_VIEW_URL", tncUrl);
                    termsWebIntent.putExtra("WEB_VIEW_SCREEN", "Terms&cConditions");
                    startActivity(termsWebIntent);
                }
                break;
            case R.id.ivShowPass:
                // Selected means masked: one tap shows plain text and clears the selection, the
                // next tap masks it again.
                if (ivShowPass.isSelected()) {
                    ivShowPass.setSelected(false);
                    etPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    ivShowPass.setSelected(true);
                    etPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Moves the cursor back to the end of the text after the transformation method
                // changes.
                etPass.setSelection(findStringLength(etPass));
                break;
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        /**
         * userId is the lowercased mobile number or email; isResend is true only when the resend
         * button is tapped.
         */
        void sendOTP(String userId, boolean isResend);

        /**
         * Receives the StatusListener built in sendOTP. Its callbacks report when sending starts,
         * when the code is sent or detected, and when sending fails.
         */
        void addOTPListener(StatusListener statusListener);

        void clearOTPListener();

        /**
         * Called after a successful registration with the contact and the password as typed.
         */
        void signUpCompleted(String contactTxt, String passTxt);

        void setCurrentScreen(int screen);

        void displayTopSnackBar(String message);
    }

    // Opens the dialer or a mail chooser for the contact address
    protected void openContact() {
        // With send_mail_intent false, the contact string opens the dialer and gets a "tel:"
        // prefix if it has none. Otherwise a chooser opens for a mailto message to that address.
        if (!getResources().getBoolean(R.bool.send_mail_intent)) {
            Intent intent;
            if (getResources().getString(R.string.contact).contains("tel:"))
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse(getResources().getString(R.string.contact)));
            else
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getResources().getString(R.string.contact)));
            startActivity(intent);

        } else {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getResources().getString(R.string.contact), null));
            startActivity(Intent.createChooser(intent, "Send email..."));
        }
    }

    /**
     * limitExceedFlag picks the message: empty, "null" or "0" selects the web text, and any other
     * value selects the general one.
     */
    private void showSessionExceedDialog(String limitExceedFlag) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.login_limit_title);
        if (limitExceedFlag.isEmpty() || limitExceedFlag.equalsIgnoreCase("null") || limitExceedFlag.equalsIgnoreCase("0"))
            builder.setMessage(R.string.login_limit_web_desc);
        else
            builder.setMessage(R.string.login_limit_desc);
        builder.setPositiveButton("CONTACT US", null);
        builder.setNegativeButton("CANCEL", null);
        final AlertDialog dialog = builder.create();
        dialog.show(); // Show the dialog before fetching its buttons
        // Overriding the onclick so the dialog won't dismiss on button click
        Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btnPositive.setOnClickListener(v -> {
            openContact();
            dialog.dismiss();
        });

        // For Negative
        Button btnNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        btnNegative.setOnClickListener(v -> dialog.dismiss());
    }

}
