/*
 * Collects a mobile number or email address, checks with the server whether that account may open
 * another session, and then hands the value to OTPActivity. The Continue button calls
 * verifySessionCount, whose success callback either calls continueToOTP or shows a dialog about
 * the session limit. The jsonData object is parsed from the incoming intent in init. continueToOTP
 * adds the entered value to it and forwards it. onActivityResult passes OTPActivity's outcome back
 * to this screen's own caller and closes this screen.
 */
package com.mellevo.wonderpublish.views.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.RequestHelper;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.InputValidator;
import com.mellevo.wonderpublish.views.Utils;

import org.json.JSONException;
import org.json.JSONObject;
import org.apache.commons.lang3.StringUtils;

public class MobileConfirmationActivity extends BaseActivity {
    private final String TAG = getClass().getSimpleName();
    private EditText otpEditText;
    /**
     * Read in onCreate before init runs, because init uses it to decide whether to prefill the
     * input.
     */
    private boolean isSignupRequest;
    /**
     * Parsed from the "jsonData" extra, or left empty when there is none. continueToOTP writes the
     * entered value into it under "mobile" or "email", and the whole object is passed on as a
     * string.
     */
    private JSONObject jsonData;
    private TextView mobileVerificationHelpText, otpHelpText, mobileTxt;
    private GoogleSignInOptions gso;
    private GoogleSignInClient mGoogleSignInClient;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_mobile_confirmation;
    }

    /**
     * Runs only after the server session check allows it. It validates the trimmed input, stores
     * it in jsonData and starts OTPActivity for a result.
     */
    private void continueToOTP() {
        // The error text is computed on the trimmed input, and the value stored below is
        // trimmed the same way.
        if (!getErrorMessage(otpEditText.getText().toString().trim()).isEmpty()) {

            otpEditText.setError(getErrorMessage(otpEditText.getText().toString().trim()));


        } else {

            try {

                // The incoming extras are reused, so every extra this screen received is passed on
                // to OTPActivity. The keys set below overwrite any with the same name.
                Bundle extras = getIntent().getExtras();
                if (extras == null) {
                    extras = new Bundle();
                }

                if (StringUtils.isNumeric(otpEditText.getText().toString().trim())) {
                    jsonData.put("mobile", otpEditText.getText().toString().trim());

                } else {
                    jsonData.put("email", otpEditText.getText().toString().trim());
                }

                Intent intent = new Intent(MobileConfirmationActivity.this, OTPActivity.class);

                extras.putString("jsonData", jsonData.toString());
                extras.putBoolean("signup", isSignupRequest);
                extras.putString("title", getIntent().getStringExtra("title"));
                extras.putBoolean("migrationFlow", getIntent().getBooleanExtra("migrationFlow", false));
                extras.putBoolean("forgotPasswordOTP", getIntent().getBooleanExtra("forgotPasswordOTP", false));
                intent.putExtras(extras);
                // 777 is the request code that onActivityResult checks to pass the OTP outcome
                // back up.
                startActivityForResult(intent, 777);

            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }

        }
    }

    /**
     * An empty return value means the input is valid. For example, "" gives the empty-field
     * message, "12" gives the mobile message if InputValidator rejects it, and "abc" is checked as
     * an email.
     */
    private String getErrorMessage(String inputString) {
        String errorMessage = "";

        if (inputString == null || inputString.isEmpty()) {
            errorMessage = "This field cannot be empty.";
        } else {

            if (StringUtils.isNumeric(inputString)) {
                if (!InputValidator.isValidMobileNumber(inputString)) {
                    errorMessage = "Please Enter valid mobile number";
                }
            } else {
                if (!InputValidator.isValidEmail(inputString)) {
                    errorMessage = "Please Enter valid email id";
                }
            }

        }

        return errorMessage;
    }

    private void init() {
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        Toolbar toolbar = findViewById(R.id.otpToolbar);
        otpEditText = findViewById(R.id.otpEditText);
        Button continueToOTPButton = findViewById(R.id.continueBtn);
        mobileVerificationHelpText = findViewById(R.id.mobileVerificationHelpText);
        otpHelpText = findViewById(R.id.otpHelpText);
        mobileTxt = findViewById(R.id.mobileTxt);

        // The force_mobile_login resource keeps the mobile-only texts from the layout. Otherwise
        // the screen is switched to accept either a mobile number or an email.
        if (getResources().getBoolean(R.bool.force_mobile_login)) {
            mobileVerificationHelpText.setText(getResources().getString(R.string.mobile_no_signup));
            otpHelpText.setText(getResources().getString(R.string.otp_help_text));
            mobileTxt.setText(getResources().getString(R.string.enter_your_mobile_number));
        } else {
            mobileVerificationHelpText.setText("Please enter your mobile number/email");
            otpHelpText.setText("We will send 6 digit OTP");
            mobileTxt.setVisibility(View.GONE);
            otpEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            // setFilters replaces any filters declared in the layout, so a length limit meant for
            // phone numbers no longer cuts off email addresses.
            otpEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.MAX_VALUE)});

        }

        try {

            // If the extra is not valid JSON, the exception is logged and jsonData is not
            // assigned.
            if (getIntent().getStringExtra("jsonData") != null) {
                jsonData = new JSONObject(getIntent().getStringExtra("jsonData"));
            } else {
                jsonData = new JSONObject();
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }


        // For sign-in, the field is prefilled with any "mobile" value carried in; optString gives
        // "" when there is none.
        if (!isSignupRequest) {
            otpEditText.setText(jsonData.optString("mobile"));

        }

        // The toolbar is installed only when the theme has not already supplied an action bar. The
        // title and back arrow are set only in that case.
        if (getSupportActionBar() == null) {
            setSupportActionBar(toolbar);

            if (getSupportActionBar() == null) {
                return;
            }

            getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
        }

        // Tapping Continue first asks the server about session limits; continueToOTP runs only
        // from that request's success callback.
        continueToOTPButton.setOnClickListener(view -> {
            verifySessionCount();
        });

    }

    /**
     * allowedSession is the server's "noOfMobileUsers" text. For example, "", "null" or "0"
     * selects the web-login message, and "3" selects the general limit message.
     */
    private void showSessionExceedDialog(String allowedSession) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.login_limit_title);

        if (allowedSession.isEmpty() || allowedSession.equalsIgnoreCase("null") || allowedSession.equalsIgnoreCase("0")) {
            alertDialogBuilder.setMessage(R.string.login_limit_web_desc);
        } else {
            alertDialogBuilder.setMessage(R.string.login_limit_desc);
        }


        alertDialogBuilder.setPositiveButton("CONTACT US", null);
        alertDialogBuilder.setNegativeButton("CANCEL", null);

        AlertDialog alert = alertDialogBuilder.create();
        alert.show();

        // AlertDialog.getButton returns the buttons only after show(). That is why the listeners
        // are attached here instead of through setPositiveButton, whose listener is left null.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openContact();
                alert.dismiss();
            }
        });
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
            }
        });

    }

    private void verifySessionCount() {

        RequestHelper requestHelper = new RequestHelper();

        requestHelper.checkSessionCount(otpEditText.getText().toString(), new ResultListener() {
            @Override
            public void onWSResultFailed(String result, int responseCode) {
                Utils.showErrorToast(MobileConfirmationActivity.this, responseCode);
            }

            @Override
            public void onWSResultSuccess(JSONObject response, int responseCode) {
                try {

                    // A user that does not exist yet may continue; otherwise "not" means the session limit is reached
                    if (!response.optString("allowLogin").contains("not")) {
                        continueToOTP();
                    } else {
                        // For example, "user does not exist" contains "not exist" and continues,
                        // while any other value containing "not" shows the dialog.
                        if (response.optString("allowLogin").contains("not exist")) {
                            continueToOTP();
                        } else {
                            // optString returns "" when the key is missing, which the dialog
                            // treats the same as "0".
                            showSessionExceedDialog(response.optString("noOfMobileUsers"));
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 opens the flavor's landing screen. Request code 777 passes
        // OTPActivity's OK result to this screen's caller; in both cases this screen then closes.
        if (resultCode == RESULT_OK) {

            if (requestCode == 100) {
                startActivity(new Intent(this, flavorSettings.getLandingClass()));
                finish();
            } else if (requestCode == 777) {
                setResult(resultCode);
                finish();
            }
        } else {

            // A cancelled or failed OTP step is reported to the caller as RESULT_CANCELED.
            if (requestCode == 777) {
                setResult(RESULT_CANCELED);
                finish();

            }
        }

        // When a 777 result is not OK and either has no data or carries "newNumber" set to true,
        // the input is cleared.
        if (resultCode != RESULT_OK) {
            if (requestCode == 777) {

                if (data != null && data.getBooleanExtra("newNumber", false)) {
                    otpEditText.setText("");

                } else if (data == null) {
                    otpEditText.setText("");
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must be read before init, which reads it when deciding whether to prefill.
        isSignupRequest = getIntent().getBooleanExtra("signup", false);


        init();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow goes through onBackPressed, so the caller receives
            // RESULT_CANCELED just as it does for the system back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
