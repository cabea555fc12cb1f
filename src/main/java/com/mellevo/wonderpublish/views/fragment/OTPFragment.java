/*
 * Runs the one-time-code step of login and sign-up, and then a new-password form that shares the
 * same inflated view. onCreateView calls init, which either opens the password fields straight
 * away (when forced) or the OTP fields. On the OTP path, a code is requested unless this is
 * sign-up, a 60-second resend countdown runs, and the SMS Retriever can fill in and submit the
 * code from an incoming SMS. When a login verification returns a usable token, the token and
 * migration flags are saved and the view switches to the password fields; a valid matching
 * password is then posted and the host is notified. The host must implement
 * OnFragmentInteractionListener and be a NewLoginActivity.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.chapter.RequestHelper;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.prefs.WonderPrefs;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.InputValidator;
import com.mellevo.wonderpublish.utils.OTPEditText;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.activity.NewLoginActivity;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class OTPFragment extends Fragment {
    private static final String TAG = "OTPFragment";
    /**
     * Chosen in onCreate by whether userId is all digits, and shown as a toast once a code has
     * been sent. It stays empty if the fragment had no arguments.
     */
    private String finalOtpMessage = "";
    /**
     * Set on every validateInputFields call, even when validation fails; changePassword sends this
     * value only after both fields have matched.
     */
    private String confirmPass;

    /**
     * Bundle keys shared by newInstance and onCreate: the first holds the user id (a mobile number
     * or an email), the second holds the sign-up flag.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String userId;
    /**
     * Boxed and set only in onCreate when arguments exist, but initOtpFields and authenticateOtp
     * read it unboxed, so the fragment is expected to come from newInstance.
     */
    private Boolean isForSignUp;
    private Activity activity;
    private OTPEditText otpEditText;
    private OnFragmentInteractionListener mListener;
    private String newPass;
    private LinearLayout otpFieldholder;
    private TextView mobileTxt;
    private Button continueBtn;
    private Button saveBtn;
    private TextView resendMsgTxt, resendTxt;
    private CountDownTimer otpTimer;
    private View view;
    private TextInputLayout passTextLayout, confirmPassTextLayout;
    private TextInputEditText passText, confirmPassText;
    private InputMethodManager imm;
    /**
     * True only while smsReceiver is registered with the activity. It gates every
     * unregisterReceiver call and is set asynchronously once the retriever task succeeds.
     */
    private boolean isRegisteredReceiver;
    private RelativeLayout newPassHolder;
    /**
     * Read only by init, so it takes effect only if set before onCreateView runs.
     */
    private boolean forcePasswordScreen = false;
    private AVLoadingIndicatorView loginLoader;

    public OTPFragment() {
        // Required empty public constructor
    }

    /**
     * Verifies otpInput for userId. If the request fails, the fields are re-enabled and an error
     * toast appears. On a reply, a failed status rejects the code, a login with an allowed session
     * moves on to the password form, a blocked session shows the limit dialog, and sign-up hands
     * userId to the host.
     */
    private void authenticateOtp(String otpInput) {
        loginLoader.show();
        RequestHelper requestHelper = new RequestHelper();
        requestHelper.verifyOtp("", userId, otpInput, new ResultListener() {
            @Override
            public void onWSResultFailed(String errorResult, int statusCode) {
                enableDisableFields(true);
                Utils.showErrorToast(activity, statusCode);
                loginLoader.smoothToHide();
            }

            @Override
            public void onWSResultSuccess(JSONObject jsonResult, int statusCode) {
                loginLoader.smoothToHide();
                enableDisableFields(true);
                // The status match is case-sensitive. On rejection, both the snackbar and the
                // field error are shown, and the fields were already re-enabled above so the user
                // can retry.
                if(jsonResult.optString("status").contains("Fail") ||
                        jsonResult.optString("status").equalsIgnoreCase("MFailE")) {
                    mListener.displayTopSnackBar(getString(R.string.otp_error_msg));
                    otpEditText.setError(getString(R.string.otp_error_msg));
                    return;
                }
                if (!isForSignUp) {
                    // optString returns an empty string for a missing key and "null" for a JSON
                    // null. Together with the checks below, only a real token string gets through.
                    if (jsonResult.optBoolean("userExists") && jsonResult.optString("token") != null &&
                            !jsonResult.optString("token").equalsIgnoreCase("null") &&
                            !jsonResult.optString("token").isEmpty() &&
                            jsonResult.optBoolean("allowLogin")) {
                        WonderPrefs.getInstance(activity).setAccessToken(
                                jsonResult.optString("token")
                        );
                        // Marks the account as migrating with no password yet; changePassword sets
                        // the password flag to true after it succeeds.
                        WonderPrefs.getInstance(activity).setUserMigration(true);
                        WonderPrefs.getInstance(activity).setMigrationPasswordSet(false);
                        initPasswordFields();
                        return;
                    } else if (!jsonResult.optBoolean("allowLogin")) {
                        // "1" is not empty, "null" or "0", so the dialog shows login_limit_desc
                        // rather than the web description.
                        showSessionExceedDialog("1");
                        mListener.displayTopSnackBar("Session exceed");
                    }
                } else {
                    mListener.startSignUpProcess(userId);
                }
            }
        });
    }

    private void changePassword() {
        RequestHelper requestHelper = new RequestHelper();
        loginLoader.smoothToShow();
        // Sends confirmPass, which validateInputFields has already checked against newPass; the
        // first argument is passed as null.
        requestHelper.changePassword(null, confirmPass, new ResultListener() {
            @Override
            public void onWSResultFailed(String errorResult, int errorCode) {
                Utils.showErrorToast(activity, errorCode);
                loginLoader.hide();
            }

            @Override
            public void onWSResultSuccess(JSONObject jsonResult, int statusCode) {
                Toast.makeText(activity, "Password changed successfully", Toast.LENGTH_SHORT).show();
                Mellevo.getInstance().getWonderPrefs().setMigrationPasswordSet(true);
                mListener.passwordChangeSuccess();
            }
        });
    }

    /**
     * Always hides the loader, whatever the flag. This is why the Continue handler calls it before
     * authenticateOtp, which then shows the loader again.
     */
    private void enableDisableFields(boolean enabled) {
        resendTxt.setEnabled(enabled);
        continueBtn.setEnabled(enabled);
        otpEditText.setEnabled(enabled);
        loginLoader.hide();
    }

    /**
     * Needs view to be inflated first. The resend listener refers to continueBtn before that field
     * is assigned below, which works because the lambda runs only on a later click.
     */
    private void init() {
        otpFieldholder = view.findViewById(R.id.otpFieldHolder);
        newPassHolder = view.findViewById(R.id.newPassHolder);
        resendMsgTxt = view.findViewById(R.id.resendMsgTxt);
        resendTxt = view.findViewById(R.id.resendTxt);
        loginLoader = view.findViewById(R.id.loginLoader);
        // Disables both actions so no second request starts; sendOtp's callbacks re-enable them.
        // false asks for an SMS code rather than a call.
        resendTxt.setOnClickListener((view)-> {
            resendTxt.setEnabled(false);
            continueBtn.setEnabled(false);
            sendOtp(false);
        });

        continueBtn = view.findViewById(R.id.continueBtn);
        continueBtn.setOnClickListener((v) -> {
            enableDisableFields(false);
            // Exactly six characters are required. For example, "12345" shows empty_otp_msg and
            // refocuses the field, while "123456" is sent to authenticateOtp.
            if (!otpEditText.getText().toString().isEmpty() && otpEditText.getText().length() == 6) {
                authenticateOtp(otpEditText.getText().toString());
            } else {
                enableDisableFields(true);
                otpEditText.requestFocus();
                otpEditText.setError(getString(R.string.empty_otp_msg));
            }
        });

        if (activity != null) {
            imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        }

        if (forcePasswordScreen) {
            initPasswordFields();
        } else {
            initOtpFields();
        }
    }

    private void initOtpFields() {
        // Starts the SMS Retriever before any code is sent, so an SMS that arrives quickly can
        // still be caught.
        requestReadSms();
        otpEditText = view.findViewById(R.id.otpEditText);
        mobileTxt = view.findViewById(R.id.mobileTxt);
        mListener.setCurrentScreen(2);
        // append keeps the layout's existing text and adds the id, for example " 9876543210.".
        mobileTxt.append(" " + userId + ".");
        otpEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                otpEditText.setError(null);
                if (imm != null) {
                    imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });

        // Enter or D-pad centre on key-down goes through the same check as tapping Continue;
        // returning true consumes the key so it is not handled twice.
        otpEditText.setOnKeyListener((view, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                continueBtn.performClick();
                return true;
            }
            return false;
        });

        // For sign-up the code is treated as already sent, so only the toast and countdown start;
        // for login, sendOtp requests the code here.
        if(isForSignUp) {
            Toast.makeText(activity, finalOtpMessage, Toast.LENGTH_SHORT).show();
            startOTPTimer();
        } else {
            sendOtp(false);
        }
    }

    /**
     * Reached from init when forced, or from authenticateOtp after a token is saved. It reuses the
     * same view, hiding the OTP controls and showing newPassHolder.
     */
    private void initPasswordFields() {
        mListener.setCurrentScreen(3);
        passText = view.findViewById(R.id.newpassedittext);
        confirmPassText = view.findViewById(R.id.confirmpassedittext);
        passTextLayout = view.findViewById(R.id.newpasslayout);
        confirmPassTextLayout = view.findViewById(R.id.confirmpasslayout);
        saveBtn = view.findViewById(R.id.saveNewPassBtn);
        // otpTimer is null on the forced path. Cancelling it stops onFinish from showing resendTxt
        // again over the password form.
        if (otpTimer != null) {
            otpTimer.cancel();
        }
        saveBtn.setOnClickListener((v -> validateInputFields()));

        confirmPassText.setOnKeyListener((view, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                saveBtn.performClick();
                return true;
            }
            return false;
        });
        resendMsgTxt.setVisibility(View.GONE);
        resendTxt.setVisibility(View.GONE);
        otpFieldholder.setVisibility(View.GONE);
        continueBtn.setVisibility(View.GONE);
        newPassHolder.setVisibility(View.VISIBLE);
    }

    /**
     * param1 is the user id, where a digits-only value is treated as a mobile number; param2 is
     * true for the sign-up flow.
     */
    public static OTPFragment newInstance(String param1, Boolean param2) {
        OTPFragment fragment = new OTPFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putBoolean(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Starts the Play services SMS Retriever. Only after it starts does smsReceiver get registered
     * for SMS_RETRIEVED_ACTION, limited to broadcasters holding the given permission. If it fails,
     * only a log entry is written and the code can still be typed.
     */
    private void requestReadSms() {
        Task<Void> task = SmsRetriever.getClient(activity).startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Successfully started retriever, expect broadcast intent
                activity.registerReceiver(smsReceiver, new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION),
                        "com.google.android.gms.auth.api.phone.permission.SEND", null);
                isRegisteredReceiver = true;
            }
        });

        task.addOnFailureListener(e -> Log.e(TAG, e.getMessage()));
    }

    private void sendOtp(boolean send_otp_as_call) {
        loginLoader.smoothToShow();
        RequestHelper requestHelper = new RequestHelper();
        resendMsgTxt.setVisibility(View.GONE);
        resendTxt.setVisibility(View.GONE);
        String email = "", mobile = "";
        if (StringUtils.isNumeric(userId)) {
            mobile = userId;
        } else {
            email = userId;
        }

        // Drops an existing registration before requestReadSms registers again, so the same
        // receiver is never registered twice.
        if(isRegisteredReceiver) {
            activity.unregisterReceiver(smsReceiver);
        }
        isRegisteredReceiver = false;
        requestReadSms();
        requestHelper.sendOtp(email, mobile, "", send_otp_as_call, "GVxHolP/AFd", new ResultListener() {
            @Override
            public void onWSResultFailed(String errorResult, int errorCode) {
                // Brings back the resend controls at once, because no countdown will run after a
                // failed send.
                loginLoader.hide();
                otpEditText.setEnabled(true);
                resendMsgTxt.setVisibility(View.VISIBLE);
                resendTxt.setVisibility(View.VISIBLE);
                enableDisableFields(true);
                Utils.showErrorToast(activity, errorCode);
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; the try keeps such a failure from escaping the callback.
                try {
                    if (isRegisteredReceiver)
                        activity.unregisterReceiver(smsReceiver);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                isRegisteredReceiver = false;
            }

            @Override
            public void onWSResultSuccess(JSONObject jsonResult, int statusCode) {
                loginLoader.hide();
                enableDisableFields(true);
                // The countdown starts only after the server accepts the request, so the 60
                // seconds count from a confirmed send.
                startOTPTimer();
                Toast.makeText(activity, finalOtpMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * limitType values "", "null" (any case) or "0" select login_limit_web_desc; any other value
     * selects login_limit_desc.
     */
    private void showSessionExceedDialog(String limitType) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(R.string.login_limit_title);
        if (limitType.isEmpty() || limitType.equalsIgnoreCase("null") ||
                limitType.equalsIgnoreCase("0")) {
            alertDialog.setMessage(R.string.login_limit_web_desc);
        } else {
            alertDialog.setMessage(R.string.login_limit_desc);
        }
        alertDialog.setPositiveButton("CONTACT US", null);
        alertDialog.setNegativeButton("CANCEL", null);
        AlertDialog dialog = alertDialog.create();
        dialog.show();
        // The button listeners are replaced after show(), because getButton returns the buttons
        // only once the dialog exists. Each handler dismisses the dialog itself.
        Button posBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        posBtn.setOnClickListener((view) -> {
            openContact();
            dialog.dismiss();
        });
        Button cancelBtn = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        cancelBtn.setOnClickListener((view -> {
            dialog.dismiss();
        }));
    }

    /**
     * Needs otpEditText to be bound, so it is called only on the OTP path. The countdown lasts 60
     * seconds and ticks every second, and resendTxt stays hidden until onFinish.
     */
    private void startOTPTimer() {
        resendMsgTxt.setVisibility(View.VISIBLE);
        otpEditText.requestFocus();
        resendTxt.setVisibility(View.GONE);
        otpTimer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                long timer = millisUntilFinished / 1000;
                // Example: millisUntilFinished 42500 gives timer 42 and the text "Resend code in
                // 00:42"; the first tick shows at most 00:59.
                String text = "Resend code in " + String.format("%02d:%02d", (timer / 60) % 60, timer % 60);
                resendMsgTxt.setText(text);
            }

            public void onFinish() {
                resendMsgTxt.setText(getString(R.string.resend_otp_msg));
                resendTxt.setVisibility(View.VISIBLE);
                resendTxt.setEnabled(true);
            }
        }.start();
    }

    /**
     * Checks the new password's length, then spaces, then the same two checks on the confirmation,
     * then that the two match. The first failing check sets its error and stops; only when all
     * pass is changePassword called.
     */
    private void validateInputFields() {
        passTextLayout.setError("");
        confirmPassTextLayout.setError("");
        String NewPassword = passText.getText().toString();
        String ConfirmPassword = confirmPassText.getText().toString();
        newPass = NewPassword;
        confirmPass = ConfirmPassword;
        if (!InputValidator.isValidPassword(NewPassword)) {
            passTextLayout.setError("Password should be minimum 6 to max 20 characters");
        } else if (InputValidator.containsSpace(NewPassword)) {
            passTextLayout.setError("Password should not contain space");
        } else if (!InputValidator.isValidPassword(ConfirmPassword)) {
            confirmPassTextLayout.setError("Password should be minimum 6 to max 20 characters");
        } else if (InputValidator.containsSpace(ConfirmPassword)) {
            confirmPassTextLayout.setError("Password should not contain space");
        } else if (!NewPassword.equals(ConfirmPassword)) {
            confirmPassTextLayout.setError(getResources().getString(R.string.change_pass_no_match));
        } else {
            changePassword();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails here with a RuntimeException. A host
        // that does but is not a NewLoginActivity fails on the cast below.
        if (context instanceof OTPFragment.OnFragmentInteractionListener) {
            mListener = (OTPFragment.OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        activity = (NewLoginActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userId = getArguments().getString(ARG_PARAM1);
            // Commons Lang isNumeric is false for null and for "", so both of those get the email
            // message.
            if(StringUtils.isNumeric(userId)) {
                finalOtpMessage = "The OTP has been sent to given mobile number.";
            } else {
                finalOtpMessage = "The OTP has been sent to given email.";
            }
            isForSignUp = getArguments().getBoolean(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_otp, container, false);
        init();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        if (otpTimer != null) {
            otpTimer.cancel();
        }
        if (isRegisteredReceiver) {
            activity.unregisterReceiver(smsReceiver);
        }
    }

    /**
     * With send_mail_intent false, the dialer opens on R.string.contact, with "tel:" added if it
     * is missing; otherwise a mailto chooser opens addressed to the same string.
     */
    protected void openContact() {
        if(!getResources().getBoolean(R.bool.send_mail_intent)) {
            Intent intent;
            if (!getResources().getString(R.string.contact).contains("tel:"))
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getResources().getString(R.string.contact)));
            else
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse(getResources().getString(R.string.contact)));
            startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", getResources().getString(R.string.contact),null));
            startActivity(Intent.createChooser(intent, "Send email..."));
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        /**
         * Called with userId after a sign-up verification, so the value may be an email.
         */
        void startSignUpProcess(String mobileNumber);

        void displayTopSnackBar(String msg);

        void passwordChangeSuccess();

        /**
         * The fragment passes 2 when the OTP fields are shown and 3 when the password form is
         * shown.
         */
        void setCurrentScreen(int screen);
    }

    /**
     * Handles the retriever's result broadcast. It unregisters itself after any retrieved-action
     * broadcast, whether the result was success or timeout, and a later sendOtp starts it again.
     */
    BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

                switch (status.getStatusCode()) {
                    case CommonStatusCodes.SUCCESS:
                        // Get SMS message contents
                        String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                        // Takes the text between "Use " and " as", so "Use 123456 as your code"
                        // gives "123456". The result is null when either marker is missing.
                        message = StringUtils.substringBetween(message, "Use ", " as");
                        otpEditText.setText(message);
                        // A retrieved code is submitted at once, without waiting for the user to
                        // tap Continue.
                        authenticateOtp(message);
                        break;
                    case CommonStatusCodes.TIMEOUT:
                        // Waiting for SMS timed out
                        Log.e(TAG, "Timeout");
                        break;
                }
                activity.unregisterReceiver(smsReceiver);
                isRegisteredReceiver = false;
            }
        }
    };

    /**
     * Must be called before the view is created, because only init reads the flag.
     */
    public void showForcePasswordChange(boolean showPassword) {
        this.forcePasswordScreen = showPassword;
    }
}
