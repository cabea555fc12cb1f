/*
 * Lets the user request a password reset by email. init binds the views, installs the toolbar when
 * no action bar exists, and registers this activity as the reset button's click handler. A click
 * runs resetPassword, which validates the address and calls RequestHelper.forgotPassword. Its
 * success callback shows exactly one of three text views, chosen by the response "status".
 * onWSResultFailed has an empty body, so a failed request leaves the screen unchanged.
 */
package com.mellevo.wonderpublish.views.activity;

import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.RequestHelper;
import com.google.android.material.textfield.TextInputEditText;
import com.mellevo.wonderpublish.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG="ForgotPasswordActivity";
    /**
     * Static, so the last validated address is shared by every instance of this activity; it is
     * assigned only after both checks pass.
     */
    private static String mForgotPassEmailText = null;
    private TextInputEditText mForgotPassEmailEditText = null;
    private TextView mForgotPassLoginText=null,mForgotPassLoginTextGoogle = null,mForgotPassLoginErrorText = null;
    private Toolbar mForgotPassToolbar=null;
    private Button mPassResetBtn = null;

    /**
     * Supplies the layout resource id to BaseActivity instead of calling setContentView here.
     */
    @Override
    protected int getLayoutResource() {
        return R.layout.forgotpass_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        mForgotPassToolbar = findViewById(R.id.forgotpassactionbar);
        mForgotPassEmailEditText  = findViewById(R.id.forgotpassemailedittext);
        mForgotPassLoginText = findViewById(R.id.forgotpasslogintext);
        mForgotPassLoginTextGoogle = findViewById(R.id.forgotpasslogintextgoogle);
        mForgotPassLoginErrorText = findViewById(R.id.forgotpassloginerrortext);
        mPassResetBtn = findViewById(R.id.passresetbtn);

        // If the action bar is still null after setSupportActionBar, init returns early, and the
        // reset button never gets its click listener.
        if(getSupportActionBar()==null) {
            setSupportActionBar(mForgotPassToolbar);
            if(getSupportActionBar()==null)
                return;
            getSupportActionBar().setTitle("Password Reset");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Uses the AppCompat back-arrow drawable as the up indicator.
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
        }

        mPassResetBtn.setOnClickListener(this);
    }

    private void resetPassword() {
        // A null field means the view lookup found nothing; the else branch re-runs init and shows
        // an error toast.
        if(mForgotPassEmailEditText!=null){
            //validating email
            if(mForgotPassEmailEditText.getText().toString().trim().equalsIgnoreCase("")){
                mForgotPassEmailEditText.setError("Please enter valid email");
                return;
            }
            if(!Patterns.EMAIL_ADDRESS.matcher(mForgotPassEmailEditText.getText().toString().trim())
                    .matches()){
                mForgotPassEmailEditText.setError("Please enter valid email");
                return;
            }
            mForgotPassEmailText = mForgotPassEmailEditText.getText().toString().trim();
            if( mForgotPassEmailText!=null && !mForgotPassEmailText.isEmpty()) {

                RequestHelper requestHelper=new RequestHelper();
                // The outcome arrives through the ResultListener callbacks rather than as a return
                // value.
                requestHelper.forgotPassword(mForgotPassEmailText, new ResultListener() {
                    @Override
                    public void onWSResultSuccess(JSONObject result, int StatusCode) {
                        if(result!=null){
                            try {
                                // getString throws when "status" is missing; the exception is
                                // logged and all three messages keep their current visibility.
                                String status=result.getString("status");
                                // The comparison ignores case: "ok" shows the confirmation,
                                // "google" shows the Google-account notice, and any other value
                                // shows the error text. Each branch hides the other two views.
                                if (status.equalsIgnoreCase("OK")){
                                    //Success
                                    mForgotPassLoginText.setVisibility(View.VISIBLE);
                                    mForgotPassLoginTextGoogle.setVisibility(View.GONE);
                                    mForgotPassLoginErrorText.setVisibility(View.GONE);
                                }
                                else if (status.equalsIgnoreCase("google")) {
                                    mForgotPassLoginText.setVisibility(View.GONE);
                                    mForgotPassLoginTextGoogle.setVisibility(View.VISIBLE);
                                    mForgotPassLoginErrorText.setVisibility(View.GONE);
                                }
                                else {
                                    mForgotPassLoginText.setVisibility(View.GONE);
                                    mForgotPassLoginTextGoogle.setVisibility(View.GONE);
                                    mForgotPassLoginErrorText.setVisibility(View.VISIBLE);
                                }

                            } catch (JSONException e) {
                                Log.e(TAG, "JSONException", e);
                            }
                        }
                    }

                    // Left empty, so network or server failures show no message.
                    @Override
                    public void onWSResultFailed(String logResponse, int statusCode) {

                    }
                });

            }
            else {
                Toast.makeText(this, "There Was Some Error\nPlease Try Again", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        else {
            init();
            Toast.makeText(this, "There Was Some Error\nPlease Try Again", Toast.LENGTH_SHORT).show();
            return;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId=item.getItemId();
        // The toolbar home arrow goes through onBackPressed, so it closes the screen the same way
        // as the back button.
        if(itemId==android.R.id.home)
        {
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
        int viewId=view.getId();
        // Only the reset button is registered with this listener, so other ids are ignored.
        if(viewId==R.id.passresetbtn){
            resetPassword();
        }
    }
}
