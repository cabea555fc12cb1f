/*
 * Collects a user's missing email or phone and their state, then either passes the data on to a
 * confirmation screen or saves it as a profile update. When the intent carries a "jsonData"
 * string, init parses it and hides the skip button and helper text. A submit then adds the state
 * and mobile to that JSON and starts MobileConfirmationActivity with request 777, and
 * onActivityResult finishes with RESULT_OK. Without it, init prefills from the session manager,
 * and a submit writes mobile and state to the session before startUpdateService reads them back
 * for the request. A field whose value is already known is hidden, so validation and saving only
 * touch visible fields.
 */
package com.mellevo.wonderpublish.views.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.RequestHelper;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.utils.InputValidator;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.WonderComponentMessagingInterface;
import com.mellevo.wonderpublish.views.WonderPublishBroadcastReceiver;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener, WonderPublishBroadcastReceiver.updateActivityMethods {
    private static final String TAG = "UserInfoActivity";
    private EditText userEmailEditText;
    private EditText userPhoneEditText;

    /**
     * Known contact values from the intent JSON or the session; a non-empty value hides the
     * matching input in init. On the JSON path only the email is taken, so the phone field stays
     * shown.
     */
    private String userEmail, userMobile;

    private BroadcastReceiver mReceiver;

    /**
     * Non-null only when the intent carried a parseable "jsonData" string. Its presence sets the
     * Sign Up or Sign In title, hides the skip controls and routes submit to the confirmation
     * screen instead of the direct update.
     */
    private JSONObject jsonData;

    private List<String> stateList;
    private Spinner stateSpinner;
    private TextView stateTxt;

    /**
     * Starts as the select_state prompt, which onClick treats as no choice; the spinner listener
     * replaces it with the picked list entry.
     */
    private String selectedState;
    private Toolbar toolbar;
    private LinearLayout skipUserDetailsBtn;
    private Button userInfoUpdateBtn;

    private TextView userdetailstext2;
    private TextView userdetailstext;

    @Override
    protected int getLayoutResource() {
        return R.layout.user_pay_details_layout;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the confirmation screen launched with code 777 closes this one. Any other result,
        // or a cancel from that screen, leaves the form open for another try.
        if (resultCode == RESULT_OK && requestCode == 777) {
            setResult(resultCode);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back only shows the reminder toast and does not call super, so the activity stays open;
        // the up arrow routes here and does the same. Leaving without data goes through the skip
        // button.
        Toast.makeText(this, R.string.user_info_txt, Toast.LENGTH_SHORT).show();
        boolean allowBackPress = getResources().getBoolean(R.bool.allow_back_press);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.adduserdetailsbtn:
                // Only the first visible field is checked. An invalid email or phone sets an
                // error and stops the submit.
                if (userEmailEditText.getVisibility() == View.VISIBLE) {
                    if (TextUtils.isEmpty(userEmailEditText.getText())){
                        userEmailEditText.setError("Cannot be blank");
                        return;
                    } else if (!Patterns.EMAIL_ADDRESS.matcher(userEmailEditText.getText()).matches()) {
                        userEmailEditText.setError("Enter valid email");
                        return;
                    }
                } else if (userPhoneEditText.getVisibility() == View.VISIBLE) {
                    if (TextUtils.isEmpty(userPhoneEditText.getText())) {
                        userPhoneEditText.setError("Cannot be blank");
                        return;
                    } else if (!InputValidator.isValidMobileNumber(userPhoneEditText.getText().toString())) {
                        userPhoneEditText.setError("Enter valid phone number");
                        return;
                    }
                }
                // Runs after the field checks. Comparing case-insensitively against the prompt
                // string catches an untouched spinner, whose index 0 holds that prompt.
                if (selectedState.equalsIgnoreCase(getString(R.string.select_state))) {
                    showTopSnackBar(getString(R.string.select_state_msg));
                    return;
                }
                // The mobile is read from the field only when the field is shown. Otherwise the
                // stored value is kept.
                if (userPhoneEditText.getVisibility() == View.VISIBLE) {
                    WonderPublishApplication.getInstance().getSessionManager().setUserMobile(userPhoneEditText.getText().toString().trim());
                }
                // Saved before either branch so that startUpdateService, which reads mobile and
                // state from the session manager, sends the values just entered; reordering would
                // send the old values.
                WonderPublishApplication.getInstance().getSessionManager().setUserState(selectedState);
                if (jsonData != null) {
                    try {
                        Intent intent = new Intent(this, MobileConfirmationActivity.class);
                        // State and the phone field's text are added to the caller's JSON; the
                        // phone text is read whether or not the field is visible.
                        jsonData.put("state", selectedState);
                        jsonData.put("mobile",userPhoneEditText.getText().toString());
                        intent.putExtra("jsonData", jsonData.toString());
                        intent.putExtra("title", getSupportActionBar().getTitle());
                        // The outcome comes back in onActivityResult under code 777.
                        startActivityForResult(intent, 777);
                    } catch (JSONException ex) {
                        Log.e(TAG, ex.getMessage());
                    }
                }
                else {
                    startUpdateService();
                }
                break;
            case R.id.userdetailsskip:
                // Skipping returns RESULT_CANCELED so the caller can tell it apart from a
                // completed update or confirmation.
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void handleStatus(String result, Integer status) {

    }

    private void init() {
        skipUserDetailsBtn = findViewById(R.id.userdetailsskip);
        userdetailstext2 = findViewById(R.id.userdetailstext2);
        userdetailstext = findViewById(R.id.userdetailstext);
        // A "jsonData" extra that fails to parse is only logged. jsonData stays null, so the
        // screen acts as the plain form but with userEmail and userMobile left null, which leaves
        // both fields visible.
        if (this.getIntent().getStringExtra("jsonData") != null) {
            try {
                jsonData = new JSONObject(this.getIntent().getStringExtra("jsonData"));
                this.userEmail = jsonData.optString("email");
                skipUserDetailsBtn.setVisibility(View.GONE);
                userdetailstext2.setVisibility(View.GONE);
                userdetailstext.setVisibility(View.GONE);
            } catch (JSONException ex) {
                Log.e(TAG, ex.getMessage());
            }
        } else {
            this.userEmail = WonderPublishApplication.getInstance().getSessionManager().getUserEmail();
            this.userMobile = WonderPublishApplication.getInstance().getSessionManager().getUserMobile();
        }
        toolbar = findViewById(R.id.toolbar);
        // The toolbar is only installed when no action bar exists yet. If installing it still
        // leaves none, init returns here, before the form views are looked up and the click
        // listeners attached.
        if (getSupportActionBar() == null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() == null) {
                return;
            } else if (jsonData != null) {
                // The check runs on the whole serialized JSON, so "registration" in any key or
                // value gives "Sign Up"; anything else gives "Sign In".
                if(jsonData.toString().contains("registration")) {
                    getSupportActionBar().setTitle("Sign Up");
                } else {
                    getSupportActionBar().setTitle("Sign In");
                }
            }
            else {
                getSupportActionBar().setTitle("User Information");
            }

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
        }
        userEmailEditText = findViewById(R.id.payuseremail);
        userPhoneEditText = findViewById(R.id.payusercontact);
        userInfoUpdateBtn = findViewById(R.id.adduserdetailsbtn);
        stateTxt = findViewById(R.id.stateTxt);
        userdetailstext2 = findViewById(R.id.userdetailstext2);
        userdetailstext = findViewById(R.id.userdetailstext);
        stateSpinner = findViewById(R.id.stateSpinner);
        stateList = new ArrayList();
        selectedState = getString(R.string.select_state);
        // loadJSONFromAsset reassigns stateList and the adapter receives that same list, so the
        // listener's stateList.get(position) reads the entry shown at that position.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(UserInfoActivity.this, android.R.layout.simple_spinner_dropdown_item, loadJSONFromAsset());
        stateSpinner.setAdapter(adapter);
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // The spinner also reports its initial selection. Index 0 is the prompt, equal to
                // selectedState, so nothing changes. A real pick stores the name, hides the state
                // hint and closes the soft keyboard.
                if (!selectedState.equalsIgnoreCase(stateList.get(position))) {
                    selectedState = stateList.get(position);
                    stateTxt.setVisibility(View.GONE);
                    View root = findViewById(android.R.id.content);
                    if (null != root) {
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(root.getWindowToken(), 0);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        mReceiver = new WonderPublishBroadcastReceiver(this);
        userInfoUpdateBtn.setOnClickListener(this);
        skipUserDetailsBtn.setOnClickListener(this);
        // Example: a stored mobile of 9876543210 hides the phone field, so onClick skips the phone
        // checks and keeps the session mobile instead of reading the field.
        if(userEmail != null && !userEmail.equalsIgnoreCase("")){
            userEmailEditText.setVisibility(View.GONE);
        }
        if(userMobile != null && !userMobile.equalsIgnoreCase(""))
            userPhoneEditText.setVisibility(View.GONE);
    }

    /**
     * Reads the "list_states" asset, which holds a "states" array of objects with a "name" field,
     * and puts the prompt at index 0. On an IO or parse error, the list built so far is returned.
     * That list may be empty and may lack the prompt.
     */
    private List<String> loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getAssets().open("list_states");
            byte[] buffer = IOUtils.toByteArray(is);
            is.close();
            json = new String(buffer, StandardCharsets.UTF_8);
            JSONObject jsonObject = new JSONObject(json);
            stateList = new ArrayList();
            JSONArray jsonArray = jsonObject.optJSONArray("states");
            // Names are added in asset order; an entry without "name" becomes an empty string
            // through optString.
            for (int index = 0; index < jsonArray.length(); index++) {
                JSONObject obj = jsonArray.optJSONObject(index);
                stateList.add(obj.optString("name"));
            }
            // Inserted after the loop so the prompt sits at index 0 and every state moves down one
            // place, which is what the prompt checks in onClick and the listener rely on.
            stateList.add(0, getString(R.string.select_state));
        } catch (IOException ioException) {
            Log.e(TAG, ioException.getMessage());
        } catch (JSONException jsonException) {
            Log.e(TAG, jsonException.getMessage());
        }
        return stateList;
    }

    private void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter("serviceUpdateUserProfile");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Sends the profile entirely from session values, so callers must store mobile and state
     * first; the three trailing nulls are passed as they are. Success shows a toast, returns
     * RESULT_OK and finishes. Failure shows an error toast for the code and leaves the form open.
     */
    private void startUpdateService() {
        RequestHelper requestHelper = new RequestHelper();
        requestHelper.updateUserProfile(WonderPublishApplication.getInstance()
                .getSessionManager()
                .getUserName(), WonderPublishApplication.getInstance()
                .getSessionManager()
                .getUserMobile(),
                WonderPublishApplication.getInstance()
                        .getSessionManager()
                        .getUserEmail(),
                WonderPublishApplication.getInstance()
                        .getSessionManager()
                        .getUserState(),
                WonderPublishApplication.getInstance()
                        .getSessionManager()
                        .getUserDistrict(),
                null, null, null,
                new ResultListener() {
                    @Override
                    public void onWSResultFailed(String message, int errorCode) {
                        Utils.showErrorToast(UserInfoActivity.this, errorCode);
                    }

                    @Override
                    public void onWSResultSuccess(JSONObject response, int responseCode) {
                        Toast.makeText(UserInfoActivity.this, "Updated Successfully.", Toast.LENGTH_SHORT).show();
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
    }

    private void unRegisterBroadcastReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    /**
     * For a "serviceUpdateUserProfile" broadcast this mirrors the direct callback: on success a
     * toast, RESULT_OK and finish, otherwise an error toast built from the intent's "status"
     * extra.
     */
    @Override
    public void handleStatusIntent(Intent intent) {
        if (intent.getAction().equals("serviceUpdateUserProfile")) {
            if (Utils.checkResultSuccess(intent)) {
                Toast.makeText(this, "Updated Successfully.", Toast.LENGTH_SHORT).show();
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                Utils.showErrorToast(this, intent.getIntExtra("status", WonderComponentMessagingInterface.RESULT_STATUS_SUCCESS));
            }
        }
    }
}
