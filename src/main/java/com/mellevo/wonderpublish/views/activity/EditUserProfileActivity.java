/*
 * Lets a signed-in user view and edit their profile and profile picture. init fills the form from
 * WonderPrefs, builds cascading state and district spinners from IndiaStatesData, and wires the
 * save controls; saving runs validateInputFields, then validateSpinnersFields, then
 * startUpdateService, which writes the sent values back to prefs only after the server accepts
 * them. The picture flow has three steps: a chooser intent, then onActivityResult resolves the
 * file path and starts a square crop into an app-private file, then the UploadProfilePic task
 * posts that file as multipart JPEG and reloads the image view. The selected and captured string
 * fields are shared state set by listeners and validation and read by the update call, so
 * validation must run first. An intent flag picks between two header styles and the matching back
 * animations.
 */
package com.mellevo.wonderpublish.views.activity;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.RequestHelper;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.prefs.WonderPrefs;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.soundcloud.android.crop.Crop;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;
import com.mellevo.wonderpublish.utils.IndiaStatesData;
import com.mellevo.wonderpublish.utils.InputValidator;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.adapters.BottomNavigation;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen layout comes from getLayoutResource, and every view lookup and listener is set up once in
 * init during onCreate.
 */
public class EditUserProfileActivity extends BaseActivity {

    /**
     * Log tag used by the error logging in requestUserDetails and UploadProfilePic.
     */
    private static final String TAG = "EditUserProfileActivity";
    /**
     * Request code that lets onActivityResult tell the image chooser's result apart from the crop
     * screen's result (Crop.REQUEST_CROP).
     */
    public static final int PIC_REQUEST_CODE = 111;
    Context mContext;
    private Toolbar profileToolbar;

    private TextInputLayout profileEmailLayout, profilePhoneLayout, signupnamelayout, profilePasswordLayout, mPhoneInputLayout;
    private TextInputEditText userNameInputTxt, userMobileInputTxt, emailInputTxt, userPasswordInputTxt;
    private TextView changePasswordTxt, textMobileNumber;
    /**
     * Snapshot of the name, email and mobile text taken by validateInputFields; startUpdateService
     * sends these and its success callback stores them, so they stay null until validation has run
     * once.
     */
    private String emailStr, userNameStr, mobileStr;
    private final String password = "";
    private FrameLayout saveTxtLayout;
    private AVLoadingIndicatorView mainLoader;
    private CircleImageView userImageView;
    private FrameLayout userImageLayout;
    private WonderPrefs sharedPrefs;
    private AppCompatSpinner stateSpinner, districtSpinner;
    private ImageView imageViewEdit;
    /**
     * Current spinner text, which may be a placeholder; validateSpinnersFields rejects the values
     * equal to the select_state or select_district resource strings.
     */
    private String selectedState, selectedDistrict;
    private View view1;
    private View view2;
    /**
     * Source of the state names and per-state district lists behind both location spinners.
     */
    IndiaStatesData statesData;
    /**
     * Destination of the crop step, a fixed file in an app-private directory; UploadProfilePic
     * reads the image bytes from here.
     */
    private File outputFile;
    /**
     * File path read from the picked image's DATA column, passed as the upload task's parameter.
     */
    private String picturePath;
    private ImageView btnBack;
    private WSTextView pageTitle;
    private WSTextView textViewUserFirstName;
    private WSTextView textViewUserLastName;
    private LinearLayout linearLayoutPointsDesc;
    private RelativeLayout newWsHeader;
    private Button buttonSubmit;
    private AppCompatSpinner whoIamSpinner;
    /**
     * Text of the chosen designation entry, set by the whoIamSpinner listener.
     */
    private String selectedWhoIam = "";

    private EditText editTextCountry, editTextPincode, editTextSchool;
    /**
     * Read from the SHOW_NEW_HEADER extra; it chooses the header and submit button, the back
     * animation, and whether the flag is forwarded to ChangePasswordActivity.
     */
    private boolean showNewHeader = false;
    private String selectedCountry = "";
    private String selectedPincode = "";
    private String selectedSchool = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The context is stored before init runs, because init and BottomNavigation both use
        // mContext.
        super.onCreate(savedInstanceState);
        mContext = this;
        init();
        new BottomNavigation(mContext, EditUserProfileActivity.this, (TabLayout) findViewById(R.id.bottom_navigation_tabLayout));
    }
    /**
     * Scales a dp value by density bucket: 120–200 gives ×1, 201–280 ×1.5, 281–400 ×2, 401–540 ×3,
     * and 541 or more ×4, while anything below 120 returns dp unchanged. For example, 10 at
     * densityDpi 320 gives 20, and 5 at 240 gives (int) 7.5 = 7.
     */
    private  int calculateDPI(int dp)
    {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int dens=displayMetrics.densityDpi;
        int density = dens;
        if (density>=120&&density<=200)
        {
            return dp;
        }
        if (density<=280&&density>=201)
        {
            return (int) (dp*1.5);
        }
        if (density<=400&&density>=281)
        {
            return dp*2;
        }
        if (density<=540&&density>=401)
        {
            return dp*3;
        }

        return density>=541? dp*4 : dp;

    }
    /**
     * Reads the DATA column of the first row of a managedQuery cursor, whose lifecycle the
     * activity manages, to turn a content URI into a file path.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String[] proj = {android.provider.MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Uses the focused view's window token, or a new unattached View when nothing has focus, so
     * hideSoftInputFromWindow always gets a non-null view.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's up arrow goes through onBackPressed, so it gets the same finish and
        // animation handling as the hardware back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void init() {
        profilePasswordLayout = findViewById(R.id.profilePasswordLayout);
        userNameInputTxt = findViewById(R.id.userNameInputTxt);
        userMobileInputTxt = findViewById(R.id.userMobileInputTxt);
        emailInputTxt = findViewById(R.id.emailInputTxt);
        changePasswordTxt = findViewById(R.id.changePasswordTxt);
        profileToolbar = findViewById(R.id.profileToolbar);
        saveTxtLayout = findViewById(R.id.saveTxtLayout);
        profileEmailLayout = findViewById(R.id.profileEmailLayout);
        mainLoader = findViewById(R.id.mainLoader);
        userImageView = findViewById(R.id.userImageView);
        profilePhoneLayout = findViewById(R.id.profilePhoneLayout);
        RelativeLayout userImageContainerLayout = findViewById(R.id.userImageContainerLayout);
        userImageLayout = findViewById(R.id.userImageLayout);
        sharedPrefs = WonderPrefs.getInstance(this);
        stateSpinner = findViewById(R.id.stateSpinner);
        districtSpinner = findViewById(R.id.districtSpinner);
        imageViewEdit = findViewById(R.id.imageView_edit);
        signupnamelayout = findViewById(R.id.signupnamelayout);
        userPasswordInputTxt = findViewById(R.id.passwordInput);
        textViewUserFirstName = findViewById(R.id.textViewFirstName);
        textViewUserLastName = findViewById(R.id.textViewLastName);
        textMobileNumber = findViewById(R.id.textMobileNumber);
        linearLayoutPointsDesc = findViewById(R.id.linearPointsDesc);
        showNewHeader = getIntent().getBooleanExtra("SHOW_NEW_HEADER", false);
        newWsHeader = findViewById(R.id.ws_new_header);
        buttonSubmit = findViewById(R.id.button_submit);
        whoIamSpinner = findViewById(R.id.whatIamSpinner);
        editTextPincode = findViewById(R.id.pincodeEditText);
        editTextCountry = findViewById(R.id.countryEditText);
        editTextSchool = findViewById(R.id.schoolCollegeEditText);

        // The password field is display-only; password changes go through changePasswordTxt and
        // ChangePasswordActivity.
        profilePasswordLayout.setEnabled(false);
        userPasswordInputTxt.setEnabled(false);

        // setUpToolBar is called only in this branch, because it styles and wires views that
        // belong to the new header.
        if (showNewHeader) {
            newWsHeader.setVisibility(View.VISIBLE);
            buttonSubmit.setVisibility(View.VISIBLE);
            profileToolbar.setVisibility(View.GONE);
            setUpToolBar();
        } else {
            newWsHeader.setVisibility(View.GONE);
            buttonSubmit.setVisibility(View.GONE);
            profileToolbar.setVisibility(View.VISIBLE);
        }


        statesData = new IndiaStatesData(this);
        List<String> states = new ArrayList<>();
        states.addAll(statesData.getStateNames());
        // States are sorted case-insensitively before the placeholder is inserted, so "Select
        // State" always stays at index 0.
        Collections.sort(states, String::compareToIgnoreCase);
        states.add(0, "Select State");
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, states);
        stateSpinner.setAdapter(arrayAdapter);

        // arrayAdapter2 is built over districtList itself, so arrayAdapter2.clear() empties this
        // same list, and the listeners then refill it and call notifyDataSetChanged.
        List<String> districtList = new ArrayList<>();
        districtList.add(0, "Select District");
        ArrayAdapter<String> arrayAdapter2 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, districtList);
        districtSpinner.setAdapter(arrayAdapter2);
        districtSpinner.setEnabled(false);

        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Skips the event when the same state is selected again. When init restores a
                // saved state, selectedState is set before setSelection, so the listener's later
                // call for that state is skipped and does not replace the restored district with
                // the first one.
                if (!states.get(position).equalsIgnoreCase(selectedState)) {
                    selectedState = states.get(position);
                    // Choosing the placeholder shrinks the district list back to its own
                    // placeholder and disables it, so validateSpinnersFields will block saving.
                    if (String.valueOf(stateSpinner.getSelectedItem()).equalsIgnoreCase("Select State")) {
                        districtList.clear();
                        districtList.add(0, "Select District");
                        selectedDistrict = "Select District";
                        arrayAdapter2.notifyDataSetChanged();
                        districtSpinner.setEnabled(false);
                    } else {
                        districtSpinner.setEnabled(true);
                        arrayAdapter2.clear();
                        districtList.addAll(statesData.getDistricts(selectedState));
                        arrayAdapter2.notifyDataSetChanged();
                        // After the clear, index 0 is a real district rather than a placeholder,
                        // so picking a state immediately gives a valid selectedDistrict.
                        selectedDistrict = districtList.get(0);
                        districtSpinner.setSelection(0);
                    }
                    hideKeyboard(EditUserProfileActivity.this);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Bounds check because districtList is replaced whenever the state changes, and a
                // position from an older event could exceed the new size.
                if (position < districtList.size()) {
                    selectedDistrict = districtList.get(position);
                }
                hideKeyboard(EditUserProfileActivity.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        whoIamSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Stores the entry's text; any exception from the lookup is only printed and
                    // leaves selectedWhoIam unchanged.
                    selectedWhoIam = parent.getItemAtPosition(position).toString();
                    hideKeyboard(EditUserProfileActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Both layouts stay visible in either branch, so only the stored login type decides which
        // field is editable. When it is not "true", phone is editable and email is locked;
        // otherwise the reverse. validateInputFields uses the same test to pick the mobile or the
        // email check.
        if (!"true".equalsIgnoreCase(sharedPrefs.getLoginType())) {
            profilePhoneLayout.setVisibility(View.VISIBLE);
            profileEmailLayout.setVisibility(View.VISIBLE);
            profilePhoneLayout.setEnabled(true);
            profileEmailLayout.setEnabled(false);
            emailInputTxt.setTextColor(ContextCompat.getColor(this, R.color.text));
        } else {
            profilePhoneLayout.setVisibility(View.VISIBLE);
            profileEmailLayout.setVisibility(View.VISIBLE);
            profilePhoneLayout.setEnabled(false);
            profileEmailLayout.setEnabled(true);
            userMobileInputTxt.setTextColor(ContextCompat.getColor(this, R.color.text));
        }
        // A signature of the current time gives each load a new cache key, so an image re-uploaded
        // under the same URL is fetched again instead of served from cache.
        Glide.with(this).load(sharedPrefs.getUserImage())
                .placeholder(R.drawable.book_cover_placeholder)
                .signature(new ObjectKey(System.currentTimeMillis()))
                .into(userImageView);
        // profileToolbar is installed only when no action bar exists yet. If there is still none
        // after that, init returns here and skips the prefill, the state restore and all click
        // listeners below.
        if (getSupportActionBar() == null) {
            setSupportActionBar(profileToolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
            } else {
                return;
            }
        }

        userNameInputTxt.setText(sharedPrefs.getUserName());
        userMobileInputTxt.setText(sharedPrefs.getUserMobile());
        try {
            // Splits the stored name on runs of whitespace. "A B C" shows first name "A" and last
            // name "B"; a single word keeps the full name in the first-name view and hides the
            // last-name view.
            String[] userName = sharedPrefs.getUserName().split("\\s+");
            textViewUserFirstName.setText(sharedPrefs.getUserName());
            if (userName.length > 1) {
                textViewUserFirstName.setText(userName[0]);
                textViewUserLastName.setVisibility(View.VISIBLE);
                textViewUserLastName.setText(userName[1]);
            } else {
                textViewUserLastName.setVisibility(View.GONE);
            }

            // The mobile line is shown, prefixed with "+91 ", only when the stored value is
            // non-empty and not the literal text "null".
            if (!sharedPrefs.getUserMobile().isEmpty() &&
                    sharedPrefs.getUserMobile() != null &&
                    !sharedPrefs.getUserMobile().equalsIgnoreCase("null")) {
                textMobileNumber.setVisibility(View.VISIBLE);
                textMobileNumber.setText("+91 " + sharedPrefs.getUserMobile());
            } else
                textMobileNumber.setVisibility(View.GONE);

            editTextSchool.setText(sharedPrefs.getUserSchool());
            editTextPincode.setText(sharedPrefs.getUserPincode());
            editTextCountry.setText(sharedPrefs.getUserCountry());

            String[] whoIamArray = getResources().getStringArray(R.array.what_i_am_array);
            if (sharedPrefs.getUserDesignation() == null || sharedPrefs.getUserDesignation().isEmpty()) {
                whoIamSpinner.setSelection(0);
            } else {
                // Every entry is tested with contains and later matches overwrite earlier ones, so
                // the last array entry contained in the stored designation is the one selected.
                for (int i = 0; i < whoIamArray.length; i++) {
                    if (sharedPrefs.getUserDesignation().contains(whoIamArray[i])) {
                        whoIamSpinner.setSelection(i);

                    }
                }
            }

            // Opens the points description screen limited to its profile section through the
            // SHOW_ONLY extra.
            linearLayoutPointsDesc.setOnClickListener(v -> {
                Intent intent = new Intent(this, EarnPointsDescriptionActivity.class);
                intent.putExtra("SHOW_ONLY", "profile");
                startActivity(intent);
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        emailInputTxt.setText(sharedPrefs.getUserEmail());

        // Placeholders are the default, so an untouched location fails validateSpinnersFields. The
        // saved state is restored only when it is non-empty and appears in the sorted list.
        selectedState = getString(R.string.select_state);
        selectedDistrict = getString(R.string.select_district);
        if (!sharedPrefs.getUserState().isEmpty() && states.contains(sharedPrefs.getUserState())) {
            selectedState = sharedPrefs.getUserState();
            stateSpinner.setSelection(states.indexOf(selectedState));
            // setSelection updates the selected item at once, so this branch is taken only when
            // the stored state is the placeholder text itself.
            if (String.valueOf(stateSpinner.getSelectedItem()).equalsIgnoreCase("Select State")) {
                districtList.clear();
                districtList.add(0, "Select District");
                selectedDistrict = "Select District";
                arrayAdapter2.notifyDataSetChanged();
                districtSpinner.setEnabled(false);
            } else {
                // With a saved district, the list is filled for the state and the saved district
                // is selected by its index. Without one, the first district is chosen, but only
                // when IndiaStatesData knows the state.
                if (!sharedPrefs.getUserDistrict().isEmpty()) {
                    selectedDistrict = sharedPrefs.getUserDistrict();
                    arrayAdapter2.clear();
                    districtList.addAll(statesData.getDistricts(selectedState));
                    arrayAdapter2.notifyDataSetChanged();
                    districtSpinner.setSelection(districtList.indexOf(selectedDistrict));
                } else if (statesData.getStateNames().contains(selectedState)) {
                    districtSpinner.setEnabled(true);
                    arrayAdapter2.clear();
                    districtList.addAll(statesData.getDistricts(selectedState));
                    arrayAdapter2.notifyDataSetChanged();
                    selectedDistrict = districtList.get(0);
                    districtSpinner.setSelection(0);
                }
                districtSpinner.setEnabled(true);
            }
        }


        // The header flag is forwarded so the password screen uses the same header style, and the
        // slide animation is applied only in that style.
        changePasswordTxt.setOnClickListener(v -> {
            Intent intent = new Intent(EditUserProfileActivity.this, ChangePasswordActivity.class);
            if (showNewHeader)
                intent.putExtra("SHOW_NEW_HEADER", true);
            startActivity(intent);
            if (showNewHeader)
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        });


        // The chooser offers GET_CONTENT as the main option and a gallery ACTION_PICK as an extra
        // initial intent. Either result comes back under PIC_REQUEST_CODE.
        userImageLayout.setOnClickListener(v -> {
            Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
            getIntent.setType("image/*");
            Intent pickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickIntent.setType("image/*");
            Intent chooserIntent = Intent.createChooser(getIntent, "Select Image");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});
            startActivityForResult(chooserIntent, PIC_REQUEST_CODE);
        });

        // The checks short-circuit in order: validateInputFields also captures the text fields
        // that startUpdateService sends, and the spinner check and update run only if it passes.
        saveTxtLayout.setOnClickListener(v -> {
            if (validateInputFields()) {
                if (validateSpinnersFields()) {
                    startUpdateService();
                }
            }
        });

        // The new-header submit button runs the same validate-then-update chain as saveTxtLayout.
        buttonSubmit.setOnClickListener(v -> {
            if (validateInputFields()) {
                if (validateSpinnersFields()) {
                    startUpdateService();
                }
            }
        });
    }

    /**
     * Fetches the user record and copies it into the session manager. name, mobile and id are read
     * with getString, so a missing one throws JSONException and the remaining fields are skipped
     * after earlier ones are already written. Optional fields are copied only when present and not
     * the literal "null", and an empty object changes nothing.
     */
    private void requestUserDetails() {
        RequestHelper requestHelper = new RequestHelper();
        requestHelper.fetchUserDetails(new ResultListener() {
            @Override
            public void onWSResultFailed(String errorMsg, int errorCode) {
                customSnackBar.showError(errorCode);
            }

            @Override
            public void onWSResultSuccess(JSONObject jsonObject, int respCode) {
                if (jsonObject.length() > 0) {
                    try {
                        WonderPublishApplication.getInstance().getSessionManager().setUserName(jsonObject.getString("name"));
                        WonderPublishApplication.getInstance().getSessionManager().setUserMobile(jsonObject.getString("mobile"));
                        WonderPublishApplication.getInstance().getSessionManager().setUserEmail(jsonObject.optString("email"));
                        WonderPublishApplication.getInstance().getSessionManager().setUserId(jsonObject.getString("id"));
                        if (jsonObject.has("state") && jsonObject.getString("state") != null && !jsonObject.getString("state").equalsIgnoreCase("null"))
                            WonderPublishApplication.getInstance().getSessionManager().setUserState(jsonObject.optString("state"));

                        if (jsonObject.has("district") && jsonObject.getString("district") != null && !jsonObject.getString("district").equalsIgnoreCase("null"))
                            WonderPublishApplication.getInstance().getSessionManager().setUserDistrict(jsonObject.optString("district"));

                        if (jsonObject.has("who") && jsonObject.getString("who") != null && !jsonObject.getString("who").equalsIgnoreCase("null"))
                            WonderPublishApplication.getInstance().getSessionManager().setUserDesignation(jsonObject.optString("who"));

                        if (jsonObject.has("pincode") && jsonObject.getString("pincode") != null && !jsonObject.getString("pincode").equalsIgnoreCase("null"))
                            WonderPublishApplication.getInstance().getSessionManager().setUserPincode(jsonObject.optString("pincode"));

                        if (jsonObject.has("country") && jsonObject.getString("country") != null && !jsonObject.getString("country").equalsIgnoreCase("null"))
                            WonderPublishApplication.getInstance().getSessionManager().setUserCountry(jsonObject.optString("country"));

                        if (jsonObject.has("schoolOrCollege") && jsonObject.getString("schoolOrCollege") != null && !jsonObject.getString("schoolOrCollege").equalsIgnoreCase("null"))
                            WonderPublishApplication.getInstance().getSessionManager().setUserSchool(jsonObject.optString("schoolOrCollege"));

                        // The image URL is built from the record's id and profilePic, and the
                        // newLoginFlow extra additionally sets the migration flag.
                        String imagePath = ApiEndpoints.securityBaseUrl + "funlearn/showProfileImage?id=" + jsonObject.getString("id") + "&fileName=" + jsonObject.getString("profilePic") + "&type=user&imgType=passport";
                        WonderPublishApplication.getInstance().getSessionManager().setUserImage(imagePath);
                        if (getIntent().getBooleanExtra("newLoginFlow", false)) {
                            WonderPublishApplication.getInstance().getSessionManager().setUserMigration(true);
                        }
                    } catch (JSONException err) {
                        Log.e(TAG, err.getMessage());
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Continues only for a successful chooser result that carries a data URI; a cancelled pick
        // falls through with no action.
        if (requestCode == PIC_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Uri _uri = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(_uri, filePathColumn, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                // Some providers return no DATA column. In that case the cursor is closed, no
                // crop starts and the pick is silently ignored.
                if (columnIndex > -1) {
                    // The path is read before the cursor is closed. The crop always writes to
                    // profileImages/cropped.png, overwriting the previous crop, and its result
                    // comes back under Crop.REQUEST_CROP.
                    picturePath = cursor.getString(columnIndex);
                    cursor.close();
                    ContextWrapper cw = new ContextWrapper(getApplicationContext());
                    File directory = cw.getDir("profileImages", Context.MODE_PRIVATE);
                    outputFile = new File(directory, "cropped.png");
                    Crop.of(_uri, Uri.fromFile(outputFile)).asSquare().start(this);
                } else {
                    cursor.close();
                }
            }
        } else if (requestCode == Crop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            // result of the crop screen
            BitmapFactory.decodeFile(String.valueOf(outputFile));
            // The upload task is given picturePath, but doInBackground reads the image bytes from
            // outputFile, the cropped file.
            new UploadProfilePic().execute(picturePath);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The header style picks the exit animation, so back from the up arrow, the header buttons
        // and the back key all look the same.
        if (showNewHeader) {
            finish();
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        } else {
            finish();
        }

    }

    /**
     * Styles the new header: it sets the title, colours the system bars on Lollipop and later,
     * restyles inputs and spinners, and points both back controls at onBackPressed. Any exception,
     * such as a missing view, is printed and leaves the rest of the styling undone.
     */
    private void setUpToolBar() {
        try {
            btnBack = findViewById(R.id.btnBack);
            pageTitle = findViewById(R.id.pageTitle);
            view1 = findViewById(R.id.bottomBoundary);
            view2 = findViewById(R.id.districtBottomBoundary);

            pageTitle.setText("Profile");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();

                // let the window draw the system bar backgrounds:
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                // finally change the color
                window.setNavigationBarColor(ContextCompat.getColor(this, R.color.gradientColorEnd));
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.gradientColorEnd));
                View decor = getWindow().getDecorView();
                // Clearing the light-status-bar flag keeps the status bar icons light against the
                // coloured bar.
                decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            pageTitle.setVisibility(View.VISIBLE);
            userImageLayout.setBackgroundResource(R.drawable.avatar_bg_circle);
            imageViewEdit.setColorFilter(ContextCompat.getColor(this, R.color.white));
            userNameInputTxt.setTextColor(ContextCompat.getColor(this, R.color.gradientColorStart));
            stateSpinner.setBackgroundResource(R.drawable.spinner_background);
            districtSpinner.setBackgroundResource(R.drawable.spinner_background);
            whoIamSpinner.setBackgroundResource(R.drawable.spinner_background);
            view1.setVisibility(View.INVISIBLE);
            view2.setVisibility(View.INVISIBLE);
            userPasswordInputTxt.setTextColor(ContextCompat.getColor(this, R.color.gradientColorStart));
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                    finish();
                }
            });
            TextView textViewHeaderBack = findViewById(R.id.textview_header_back);
            textViewHeaderBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Name, mobile, email, state, district, country, pincode and school are sent and saved.
     * Designation is collected but not submitted.
     */
    private void startUpdateService() {
        // The loader is shown before the request starts so the user sees progress until a callback
        // arrives.
        mainLoader.show();
        RequestHelper requestHelper = new RequestHelper();
        // The loader is hidden on failure. On success the activity finishes.
        requestHelper.updateUserProfile(userNameStr, mobileStr, emailStr, selectedState, selectedDistrict,
                selectedCountry, selectedPincode, selectedSchool, new ResultListener() {
            @Override
            public void onWSResultFailed(String errorMsg, int errorCode) {
                mainLoader.hide();
                Utils.showErrorToast(EditUserProfileActivity.this, errorCode);
            }

            @Override
            public void onWSResultSuccess(JSONObject jsonObject, int respCode) {
                // Prefs get exactly the values that were sent, and only after success, so a failed
                // request leaves the stored profile unchanged.
                sharedPrefs.setUserMobile(mobileStr);
                sharedPrefs.setUserEmail(emailStr);
                sharedPrefs.setUserName(userNameStr);
                sharedPrefs.setUserState(selectedState);
                sharedPrefs.setUserDistrict(selectedDistrict);
                sharedPrefs.setUserCountry(selectedCountry);
                sharedPrefs.setUserPincode(selectedPincode);
                sharedPrefs.setUserSchool(selectedSchool);
                Toast.makeText(EditUserProfileActivity.this, "Updated Successfully.", Toast.LENGTH_SHORT).show();
                hideKeyboard(EditUserProfileActivity.this);
                finish();
            }
        });
    }

    /**
     * Captures all fields before any check, so they are updated even when it returns false. The
     * name is required; the mobile is checked only when non-empty and the login type is not
     * "true"; the email is checked only when non-empty and the login type is "true". After
     * trimming, a country of "india" in any case becomes "IN", while "Indian" stays as typed.
     */
    private boolean validateInputFields() {
        emailStr = emailInputTxt.getText().toString();
        userNameStr = userNameInputTxt.getText().toString();
        mobileStr = userMobileInputTxt.getText().toString();
        selectedCountry = editTextCountry.getText().toString().trim();
        selectedPincode = editTextPincode.getText().toString().trim();
        selectedSchool = editTextSchool.getText().toString().trim();
        if (TextUtils.isEmpty(userNameStr)) {
            userNameInputTxt.setError("Cannot be empty");
            return false;
        }

        if (profilePhoneLayout.getVisibility() == View.VISIBLE
                && !"true".equalsIgnoreCase(sharedPrefs.getLoginType())) {
            if (mobileStr != null
                    && !mobileStr.isEmpty()
                    && !InputValidator.isValidMobileNumber(mobileStr)) {
                userMobileInputTxt.setError("Please enter valid mobile number");
                return false;
            }
        }

        if (profileEmailLayout.getVisibility() == View.VISIBLE
                && "true".equalsIgnoreCase(sharedPrefs.getLoginType())) {
            if (emailStr != null
                    && !emailStr.isEmpty()
                    && !InputValidator.isValidEmail(emailStr)) {
                emailInputTxt.setError("Invalid email");
                return false;
            }
        }

        if (selectedCountry.equalsIgnoreCase("INDIA"))
            selectedCountry = "IN";
        return true;
    }

    /**
     * State is checked before district and only the first failure is reported, each with its own
     * top snackbar message.
     */
    private boolean validateSpinnersFields() {
        if (selectedState.equalsIgnoreCase(getString(R.string.select_state))) {
            showTopSnackBar(getString(R.string.select_state_msg));
            return false;
        }
        if (selectedDistrict.equalsIgnoreCase(getString(R.string.select_district))) {
            showTopSnackBar(getString(R.string.select_district_msg));
            return false;
        }
        return true;
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread around doInBackground, so the loader is
     * shown before the network post and hidden afterwards whatever the outcome.
     */
    private class UploadProfilePic extends AsyncTask<String, Void, Boolean> {

        /**
         * Joins every line without line separators; on an IOException it returns whatever was read
         * so far and still closes the reader.
         */
        private String readStream(InputStream is) {
            StringBuilder sb = new StringBuilder();
            BufferedReader r = null;
            try {
                r = new BufferedReader(new InputStreamReader(is));
                for (String line = r.readLine(); line != null; line = r.readLine()) {
                    sb.append(line);
                }
            } catch (IOException ex) {
                Log.e(TAG, ex.getMessage());
            } finally {
                if (r != null) {
                    try {
                        r.close();
                    } catch (IOException ex) {
                        Log.e(TAG, ex.getMessage());
                    }
                }
            }
            return sb.toString();
        }

        @Override
        protected void onPreExecute() {
            if (!mainLoader.isShown())
                mainLoader.show();
        }


        @Override
        protected Boolean doInBackground(String... params) {
            String charset = "UTF-8";
            // Stays false unless the response check or the exception branch below sets it, so any
            // other failure reports an unsuccessful upload.
            Boolean message = false;
            int response = 0;
            HttpURLConnection conn = null;
            try {
                URL url = new URL(ApiEndpoints.securityBaseUrl + "api/uploadProfileImage");
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("ENCTYPE", "multipart/form-data");
                // A fixed boundary is declared here and the Content-Type header is replaced
                // later from the entity.
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + "*****");
                conn.setRequestProperty("X-Auth-Token", sharedPrefs.getAccessToken());
                conn.setRequestProperty("Accept", "application/json");
                conn.setRequestProperty("Accept-Charset", charset);
                // The read timeout is 30 seconds and the connect timeout 16 seconds; exceeding
                // either throws into the catch below.
                conn.setReadTimeout(30000);
                conn.setConnectTimeout(16000);

                MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
                entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Decodes the cropped file and re-encodes it as JPEG at quality 70 in memory. It
                // is sent as the "file" part named profileImage.jpg, next to a plain-text "type"
                // part set to "user".
                BitmapFactory.decodeFile(outputFile.getPath()).compress(Bitmap.CompressFormat.JPEG, 70, baos);
                byte[] byteArray = baos.toByteArray();
                entityBuilder.addPart("file", new ByteArrayBody(byteArray, "profileImage.jpg"));
                entityBuilder.addPart("type", new StringBody("user", ContentType.TEXT_PLAIN));

                HttpEntity entity = entityBuilder.build();
                // Content length and content type come from the built entity, so the multipart
                // boundary the entity writes is the one the server sees. The earlier fixed
                // boundary header is only a default that this replaces.
                conn.addRequestProperty("Content-length", entity.getContentLength() + "");
                conn.setRequestProperty(entity.getContentType().getName(),
                        entity.getContentType().getValue());

                // The entity is written in full and the stream closed before connect and
                // getResponseCode, which wait for the server's reply.
                OutputStream os = conn.getOutputStream();
                entity.writeTo(conn.getOutputStream());

                os.close();
                conn.connect();
                response = conn.getResponseCode();
                // Either 200 or 302 counts as success. The stored image URL uses the fixed file
                // name profileImage.jpg and the stored user id, matching the name given to the
                // upload part.
                if (response == HttpURLConnection.HTTP_OK || response == HttpURLConnection.HTTP_MOVED_TEMP) {
                    String imagePath = ApiEndpoints.securityBaseUrl + "funlearn/showProfileImage?id=" + sharedPrefs.getUserId() + "&fileName=profileImage.jpg&type=user&imgType=passport";
                    sharedPrefs.setUserImage(imagePath);
                    message = true;
                }
            } catch (Exception e) {
                // Below Lollipop a ProtocolException is treated as success, although in that case
                // the stored image URL is not rewritten.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    if (e instanceof ProtocolException) {
                        message = true;
                    }
                }
                Log.e(TAG, e.getMessage());
            } finally {
                // The connection is released on every path, including after exceptions.
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return message;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            mainLoader.hide();
            // On success the image view is reloaded with a fresh time signature so the new picture
            // replaces the cached one; every other result shows the retry message.
            if (result != null && result) {
                Glide.with(EditUserProfileActivity.this)
                        .load(sharedPrefs.getUserImage())
                        .placeholder(R.drawable.book_cover_placeholder)
                        .signature(new ObjectKey(System.currentTimeMillis()))
                        .into(userImageView);

                Toast.makeText(EditUserProfileActivity.this, "Updated Profile pic successfully.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(EditUserProfileActivity.this, "Could not upload profile image! Please try after some time.", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Supplies the layout that init's findViewById calls depend on.
     */
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_edit_user_profile;
    }
}
