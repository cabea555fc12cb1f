/*
 * Runs a forgot-password screen that signs the user in through a one-time password (OTP) sent to
 * the userId taken from the arguments. onAttach stores the host as the listener, and onCreateView
 * binds the views and calls init. init registers a StatusListener with the host and then asks the
 * host to send the OTP. The host reports progress through that listener, which drives the loading
 * button and a 60-second resend countdown; an auto-detected OTP is verified at once. A verified
 * OTP with a usable token is saved in WonderPrefs and reported through passwordChangeSuccess, and
 * onDetach drops the listener and stops the countdown.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.wslibrary.chapter.RequestHelper;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.prefs.WonderPrefs;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.listeners.StatusListener;
import com.mellevo.wonderpublish.utils.CustomViews.ErrorMessage;
import com.mellevo.wonderpublish.utils.CustomViews.LoadingButtonController;
import com.mellevo.wonderpublish.utils.CustomViews.WSButton;
import com.mellevo.wonderpublish.utils.CustomViews.WSEditText;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;
import com.mellevo.wonderpublish.utils.InputValidator;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.activity.WSLoginActivity;

import java.util.Locale;

import org.json.JSONObject;
import org.apache.commons.lang3.StringUtils;

public class WSForgotPassFragment extends Fragment {

    /**
     * Argument keys: the first holds the userId the OTP goes to, and the second a boolean read
     * into isForSignUp.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "OTPFragment";
    private InputMethodManager imm;
    private WSButton btnConfirm, btnResendOtp;
    private ErrorMessage errMsg;
    private Activity activity;
    private Context mContext;
    private OnFragmentInteractionListener mListener;
    /**
     * Points to this fragment from onCreateView until onDetach. The countdown's onFinish checks it
     * so it does not touch views once the fragment is detached.
     */
    private Fragment fragment;
    private View view;
    private WSEditText etOtp, etNewPass, etCnfNewPass;
    private FrameLayout flOtp;
    private boolean forcePasswordScreen = false;
    private LinearLayout lnPassChange;
    private WSTextView pageTitle, pageDesc, tvConfirming;

    private String userId;
    private Boolean isForSignUp;

    /**
     * Holds the typed OTP while toggleConfirmingVisibility blanks the field during verification,
     * so it can be put back if verification fails.
     */
    private String enteredOtp = "";
    private boolean isRegisteredReceiver;
    private CountDownTimer otpTimer;
    private String newPass, confirmPass;

    /**
     * Both eye icons are filled in by ButterKnife.bind in onCreateView, which runs before init
     * reads them.
     */
    @BindView(R.id.ivShowPass)
    ImageView ivShowPass;

    @BindView(R.id.ivShowCnfPass)
    ImageView ivShowCnfPass;

    /**
     * Toast text for a sent OTP, chosen in onCreate from the form of userId.
     */
    private String finalOtpMessage = "";
    private LoadingButtonController loaderButton;

    public WSForgotPassFragment() {
        // Required empty public constructor
    }

    /**
     * No boolean argument is stored, so onCreate's getBoolean default gives isForSignUp false.
     */
    public static WSForgotPassFragment newInstance(String param1) {
        WSForgotPassFragment fragment = new WSForgotPassFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    public static WSForgotPassFragment newInstance(String param1, Boolean param2) {
        WSForgotPassFragment fragment = new WSForgotPassFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putBoolean(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs view and the bound icons, so it runs only from onCreateView after inflation and
     * binding.
     */
    private void init() {
        initHeader();
        btnConfirm = view.findViewById(R.id.btnConfirm);
        btnResendOtp = view.findViewById(R.id.btnResendOtp);
        etOtp = view.findViewById(R.id.etOtp);
        flOtp = view.findViewById(R.id.flOtp);
        lnPassChange = view.findViewById(R.id.lnPassChange);
        tvConfirming = view.findViewById(R.id.tvConfirming);
        errMsg = view.findViewById(R.id.errMsg);
        etNewPass = view.findViewById(R.id.etNewPass);
        etCnfNewPass = view.findViewById(R.id.etCnfNewPass);
        loaderButton = new LoadingButtonController(btnConfirm, view.findViewById(R.id.pbContent));

        // Selected means the password is masked; the click handlers in initClicks flip this state
        // together with the transformation method.
        ivShowPass.setSelected(true);
        ivShowCnfPass.setSelected(true);

        if (activity != null) {
            imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        etOtp.setOnFocusChangeListener((v, hasFocus) -> {
            if (imm != null && hasFocus) {
                imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        // Each eye icon shows only while its own password field has focus.
        etNewPass.setOnFocusChangeListener((v, hasFocus) -> ivShowPass.setVisibility(hasFocus ? View.VISIBLE : View.GONE));

        etCnfNewPass.setOnFocusChangeListener((v, hasFocus) -> ivShowCnfPass.setVisibility(hasFocus ? View.VISIBLE : View.GONE));

        if (activity != null) {
            imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        }

        // Registers the host's StatusListener before the first OTP request below, so the listener
        // already exists when sendOTP reports started, sent or failed.
        initClicks();
        if (mListener != null) {
            mListener.sendOTP(userId, false);
        } else if (activity != null && mContext != null) {
            Toast.makeText(activity, mContext.getResources().getString(R.string.something_wrong_text), Toast.LENGTH_SHORT).show();
        }
    }

    private void enableDisableFields(boolean isEnabled) {
    }

    /**
     * Verifies the OTP with the server. While the request runs, the field is locked, the resend
     * button is hidden and the confirming state is shown. Each outcome except the session-limit
     * case restores these, so the user can retry.
     */
    private void authenticateOtp(String otp) {
        if (otp.isEmpty()) {
            errMsg.showError("OTP can't be empty.");
        } else {
            etOtp.setEnabled(false);
            btnResendOtp.setVisibility(View.GONE);
            toggleConfirmingVisibility(true);
            // The listener callbacks here touch views and the fragment's fields, so they rely on
            // the fragment still having its view.
            new RequestHelper().verifyOtp("", userId, otp, new ResultListener() {
                @Override
                public void onWSResultFailed(String errorMessage, int status) {
                    etOtp.setEnabled(true);
                    btnResendOtp.setVisibility(View.VISIBLE);
                    toggleConfirmingVisibility(false);
                    errMsg.showError(Utils.getErrorMessage(status));
                }

                @Override
                public void onWSResultSuccess(JSONObject response, int status) {
                    // A status containing "Fail" means a wrong OTP and goes to the last branch,
                    // which shows the OTP error and puts the cursor at the end of the restored
                    // text.
                    if (!response.optString("status").contains("Fail") && !response.optString("status").equalsIgnoreCase("MFailE")) {
                        // Login goes ahead only when the user exists, login is allowed, and the
                        // token is neither empty nor the text "null". optString gives "" for a
                        // missing key and "null" for a JSON null, so these checks cover both.
                        if (response.optBoolean("userExists") && response.optString("token") != null && !response.optString("token").equalsIgnoreCase("null") && !response.optString("token").isEmpty() && response.optBoolean("allowLogin")) {
                            if (activity != null) {
                                WonderPrefs.getInstance(activity).setAccessToken(response.optString("token"));
                                WonderPrefs.getInstance(activity).setUserMigration(true);
                            }
                            if (mListener != null) {
                                mListener.passwordChangeSuccess();
                            }
                        } else {
                            // A missing user gets its own message, and execution then falls
                            // through to the restore steps.
                            if (!response.optBoolean("userExists")) {
                                errMsg.showError("Cannot find user associated with " + userId);
                            } else if (!response.optBoolean("allowLogin")) {
                                // Passing "1" makes the dialog use the login_limit_desc text. The
                                // return skips the restore steps, so the field stays locked behind
                                // the dialog.
                                showSessionExceedDialog("1");
                                errMsg.showError("Session exceed");
                                return;
                            }
                            toggleConfirmingVisibility(false);
                            btnResendOtp.setVisibility(View.VISIBLE);
                            etOtp.setEnabled(true);
                            // The generic error is limited to existing users because a missing
                            // user already got the not-found message above.
                            if (mContext != null && response.optBoolean("userExists")) {
                                errMsg.showError(mContext.getResources().getString(R.string.something_wrong_text));
                            }
                        }
                    } else {
                        toggleConfirmingVisibility(false);
                        if (mContext != null) {
                            errMsg.showError(mContext.getResources().getString(R.string.otp_error_msg));
                        }
                        btnResendOtp.setVisibility(View.VISIBLE);
                        etOtp.setEnabled(true);
                        etOtp.requestFocus();
                        if (etOtp.getText() != null)
                            etOtp.setSelection(etOtp.getText().length());
                    }
                }
            });
        }
    }

    /**
     * Confirm does two jobs. When the password panel is visible it validates and changes the
     * password; otherwise it verifies the trimmed OTP text.
     */
    private void initClicks() {
        btnConfirm.setOnClickListener(v -> {
            errMsg.hide();
            if (lnPassChange.getVisibility() == View.VISIBLE) {
                validateInputFields();
            } else if (etOtp != null && etOtp.getText() != null) {
                authenticateOtp(etOtp.getText().toString().trim());
            }
        });

        // Resend passes true as the second argument, while the request from init passes false.
        btnResendOtp.setOnClickListener(v -> {
            errMsg.hide();
            if (mListener != null) {
                mListener.sendOTP(userId, true);
            } else if (activity != null && mContext != null) {
                Toast.makeText(activity, mContext.getResources().getString(R.string.something_wrong_text), Toast.LENGTH_SHORT).show();
            }
        });

        // Clicking a selected (masked) icon reveals the text, and clicking again masks it.
        ivShowPass.setOnClickListener(view -> {
            if (view.isSelected()) {
                view.setSelected(false);
                etNewPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

            } else {
                view.setSelected(true);
                etNewPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            // Puts the cursor back at the end of the text after the display mode changes.
            etNewPass.setSelection(findStringLength(etNewPass));
        });

        ivShowCnfPass.setOnClickListener(view -> {
            if (view.isSelected()) {
                view.setSelected(false);
                etCnfNewPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

            } else {
                view.setSelected(true);
                etCnfNewPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            etCnfNewPass.setSelection(findStringLength(etCnfNewPass));
        });

        // Only registered when a host is attached. started shows the loader and starts the
        // countdown; sent stops the loader and shows the toast; failed shows the message and ends
        // the countdown; detected fills the field and verifies it straight away.
        if (mListener != null) {
            mListener.addOTPListener(new StatusListener() {

                @Override
                public void started() {
                    loaderButton.startLoading();
                    btnResendOtp.setVisibility(View.GONE);
                    startOTPTimer();
                }

                @Override
                public void sent() {
                    loaderButton.stopLoading();
                    btnResendOtp.setVisibility(View.VISIBLE);
                    if (activity != null) {
                        Toast.makeText(activity, finalOtpMessage, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void failed(String message) {
                    loaderButton.stopLoading();
                    btnResendOtp.setVisibility(View.VISIBLE);
                    errMsg.showError(message);
                    finishCountDownTimer();
                }

                @Override
                public void detected(String otpVal) {
                    etOtp.setText(otpVal);
                    authenticateOtp(otpVal);
                }

            });
        }
    }

    /**
     * Returns 0 for a null field as well as for empty text, which makes it a safe argument for
     * setSelection.
     */
    private int findStringLength(EditText editText) {
        if (editText != null && editText.getText().length() > 0) {
            return editText.getText().length();
        }
        return 0;
    }

    /**
     * cancel stops the ticks, and onFinish is called by hand so the resend button gets its
     * underlined label back and is enabled. Clearing the reference lets the next started callback
     * create a fresh timer.
     */
    private void finishCountDownTimer() {
        if (otpTimer != null) {
            otpTimer.cancel();
            otpTimer.onFinish();
            otpTimer = null;
        }
    }

    private void initHeader() {
        pageTitle = view.findViewById(R.id.pageTitle);
        pageDesc = view.findViewById(R.id.pageDesc);
        pageTitle.setText(R.string.forgot_password);
        pageDesc.setText(R.string.forgot_password_desc);
    }

    /**
     * Shows the new-password panel and labels confirm as login, which moves confirm clicks to
     * validateInputFields; any running countdown is ended.
     */
    private void initPasswordFields() {
        lnPassChange.setVisibility(View.VISIBLE);
        btnConfirm.setVisibility(View.VISIBLE);
        btnConfirm.setText(R.string.login);
        finishCountDownTimer();
    }

    /**
     * Blank, "null" or "0" selects the web text; any other value selects login_limit_desc.
     */
    private void showSessionExceedDialog(String isMDEnabled) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle(R.string.login_limit_title);
        if (isMDEnabled.isEmpty() || isMDEnabled.equalsIgnoreCase("null") || isMDEnabled.equalsIgnoreCase("0")) {
            dialogBuilder.setMessage(R.string.login_limit_web_desc);
        } else {
            dialogBuilder.setMessage(R.string.login_limit_desc);
        }
        dialogBuilder.setPositiveButton("CONTACT US", null);
        dialogBuilder.setNegativeButton("CANCEL", null);
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
        // Button listeners are set after show(), because AlertDialog creates its buttons only
        // then. Setting them here lets the contact button open the contact intent before it
        // dismisses the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
            openContact();
            dialog.dismiss();
        });
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(v -> dialog.dismiss());
    }

    private void startOTPTimer() {
        try {
            btnResendOtp.setEnabled(false);
            etOtp.requestFocus();
            // Counts down 60 seconds in one-second ticks while resend is disabled.
            otpTimer = new CountDownTimer(60000, 1000) {

                public void onTick(long millisUntilFinished) {
                    // For example, 45000 ms left gives seconds 45 and minutes 0, which shows
                    // "00:45"; 60000 would show "01:00".
                    long seconds = millisUntilFinished / 1000;
                    long minutes = seconds / 60;
                    String timeText = String.format(Locale.getDefault(), "%02d:%02d", minutes % 60, seconds % 60);
                    btnResendOtp.setText(timeText);
                }

                // Skipped once onDetach has cleared fragment, so a finished or cancelled timer
                // does not update a detached view.
                public void onFinish() {
                    if (fragment != null && !fragment.isDetached() && mContext != null) {
                        String message = mContext.getResources().getString(R.string.resend);
                        SpannableString content = new SpannableString(message);
                        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                        btnResendOtp.setText(content);
                        btnResendOtp.setEnabled(true);
                    }
                }

            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Showing the confirming state saves the typed OTP and blanks the field and hint. Hiding it
     * restores the OTP hint and the saved text, so the two calls must be paired.
     */
    private void toggleConfirmingVisibility(boolean isVisible) {
        if (isVisible) {
            if (etOtp.getText() != null)
                enteredOtp = etOtp.getText().toString();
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

    /**
     * Checks run in order: length rule, then spaces, then match. The first failure shows its
     * message, and the password is sent only when all three pass.
     */
    private void validateInputFields() {

        newPass = String.valueOf(etNewPass.getText());
        confirmPass = String.valueOf(etCnfNewPass.getText());

        if (!InputValidator.isValidPassword(newPass)) {
            errMsg.showError("Password should be minimum 6 to max 20 characters");
        } else if (InputValidator.containsSpace(newPass)) {
            errMsg.showError("Password should not contain space");
        } else if (!newPass.equals(confirmPass)) {
            errMsg.showError(getResources().getString(R.string.change_pass_no_match));
        } else {
            changePassword();
        }
    }

    /**
     * Sends confirmPass, which equals newPass once validation has passed. A failure shows a
     * status-based toast and stops the loader, and success notifies the host.
     */
    private void changePassword() {
        RequestHelper requestHelper = new RequestHelper();
        loaderButton.startLoading();
        requestHelper.changePassword(null, confirmPass,
                new ResultListener() {
                    @Override
                    public void onWSResultFailed(String errorMessage, int errorStatus) {
                        if (activity != null) {
                            Utils.showErrorToast(activity, errorStatus);
                        }
                        loaderButton.stopLoading();
                    }

                    @Override
                    public void onWSResultSuccess(JSONObject jsonObject, int status) {
                        if (activity != null)
                            Toast.makeText(activity, "Password changed successfully", Toast.LENGTH_SHORT).show();
                        if (mListener != null) {
                            mListener.passwordChangeSuccess();
                        }
                    }
                });
    }

    /**
     * Rejects hosts that do not implement the listener interface. The host must also be a
     * WSLoginActivity because of the cast, and this runs before onCreateView, so mListener is set
     * when init uses it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mContext = getActivity();
            mListener = (OnFragmentInteractionListener) context;
            activity = (WSLoginActivity) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Commons Lang isNumeric is false for null or empty, so those fall to the email text;
     * "9876543210" would pick the mobile text.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userId = getArguments().getString(ARG_PARAM1);
            // Picks which toast text sent() shows: an all-digit userId is a mobile number, anything
            // else an email.
            finalOtpMessage = StringUtils.isNumeric(userId) ? "The OTP has been sent to given mobile number." : "The OTP has been sent to given email.";
            isForSignUp = getArguments().getBoolean(ARG_PARAM2, false);
        }
    }

    /**
     * Binding must come before init, because init reads the ButterKnife-bound eye icons.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.ws_fragment_forgot_pass, container, false);
        ButterKnife.bind(WSForgotPassFragment.this, view);
        fragment = this;
        init();
        return view;
    }

    /**
     * fragment is cleared before finishCountDownTimer, so the forced onFinish call leaves the
     * views alone. Clearing mListener makes later clicks show the error toast instead of calling
     * the host.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        fragment = null;
        finishCountDownTimer();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        void startSignUpProcess(String enteredEmail);

        /**
         * isResendOTP is false for the request made from init and true for the resend button.
         */
        void sendOTP(String userId, boolean isResendOTP);

        /**
         * init hands over one StatusListener through this method; the host reports OTP sending
         * progress and auto-detected codes to it.
         */
        void addOTPListener(StatusListener listener);

        void clearOTPListener();

        void displayTopSnackBar(String errMsg);

        void passwordChangeSuccess();

        void setCurrentScreen(int i);
    }

    /**
     * The contact string becomes a mailto chooser when the send_mail_intent flag is set; otherwise
     * it becomes a dial intent. "tel:" is added only when the string lacks it, so "12345" becomes
     * "tel:12345".
     */
    protected void openContact() {
        Intent sendIntent;
        String job = getResources().getString(R.string.contact);
        if (getResources().getBoolean(R.bool.send_mail_intent)) {
            sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getResources().getString(R.string.contact), null));
            startActivity(Intent.createChooser(sendIntent, "Send email..."));
        } else {
            if (!job.contains("tel:")) {
                sendIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getResources().getString(R.string.contact)));
            } else {
                sendIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(getResources().getString(R.string.contact)));
            }
            startActivity(sendIntent);
        }
    }

    /**
     * Only stores the flag; the code here does not read it afterwards.
     */
    public void showForcePasswordChange(boolean forcePasswordScreen) {
        this.forcePasswordScreen = forcePasswordScreen;
    }

}
