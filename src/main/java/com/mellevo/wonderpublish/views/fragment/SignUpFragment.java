/*
 * Collects a new user's name, password, mobile or email, state and district, checks them and sends
 * a registration request, reporting progress through the host activity. The host attaches as the
 * OnFragmentInteractionListener and is also cast to NewLoginActivity, whose loader is shown and
 * hidden around the request. newInstance hands in a user id that onCreate reads; onCreateView then
 * runs init, which fills the state and district spinners from a JSON asset and prefills whichever
 * contact field that id belongs to. Tapping sign up runs startSignUpProcess, which marks failing
 * fields, saves the values in the session manager and calls registerUser, whose success callback
 * ends with signUpCompleted.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.RegistrationApi;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.utils.InputValidator;
import com.mellevo.wonderpublish.utils.InternetConnectionChecker;
import com.mellevo.wonderpublish.views.WonderComponentMessagingInterface;
import com.mellevo.wonderpublish.views.activity.NewLoginActivity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As the click listener, onClick receives taps from the sign-up button and the terms text, both
 * registered at the end of init.
 */
public class SignUpFragment extends Fragment implements View.OnClickListener {
    /**
     * Key under which newInstance stores the user id and onCreate reads it back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String TAG = "SignUpFragment";
    /**
     * Numeric means it is put in the mobile field, anything else in the email field; it stays null
     * when the fragment has no arguments.
     */
    private String userId;


    /**
     * Root inflated in onCreateView; init finds every widget through it, so init must run after
     * this is assigned.
     */
    private View view;
    private OnFragmentInteractionListener mListener;
    private TextInputEditText mSignUpEmailEditText;
    private TextInputEditText mSignUpNameEditText;
    private TextInputEditText mSignUpPasswordEditText;
    private TextInputEditText mSignUpMobileEditText;
    /**
     * Filled by startSignUpProcess and read by registerUser; contact values are trimmed and
     * lowercased, the name is kept as typed.
     */
    private String mSignUpEmailText;
    private String mSignupUserNameText;
    private String mSignUpPassText;
    private String mSignUpNameText;
    private String mSignUpMobileText;
    private Button mSignUpButton;
    private TextInputLayout mNameInputLayout, mPassInputlayout, mPhoneInputLayout, mEmailInputLayout;
    private TextView mTermsConditionsText;
    private Activity activity;
    private AppCompatSpinner stateSpinner, districtSpinner;
    /**
     * Maps each state name from the asset to its districts, with "Select District" as the first
     * entry; stays null if the asset cannot be read or parsed.
     */
    private HashMap<String, ArrayList<String>> districtMap;
    private String selectedDistrict;
    /**
     * Starts null; the first state callback, normally for position 0, sets it to "Select State"
     * because equalsIgnoreCase(null) is false.
     */
    private String selectedState;
    private TextView stateTxt, districtTxt;
    private List<String> stateList;

    public SignUpFragment() {
    }


    private void init() {
        // Relies on onAttach having set mListener, which holds because onCreateView runs after
        // attachment.
        mListener.setCurrentScreen(4);
        mNameInputLayout = (TextInputLayout) view.findViewById(com.mellevo.wonderpublish.R.id.signupnamelayout);
        mPassInputlayout = (TextInputLayout) view.findViewById(com.mellevo.wonderpublish.R.id.signuppasslayout);
        mPhoneInputLayout = (TextInputLayout) view.findViewById(com.mellevo.wonderpublish.R.id.signupmobilelayout);
        mEmailInputLayout = (TextInputLayout) view.findViewById(com.mellevo.wonderpublish.R.id.signupemaillayout);
        mSignUpEmailEditText = (TextInputEditText) view.findViewById(com.mellevo.wonderpublish.R.id.signupemailedittext);
        mSignUpNameEditText = (TextInputEditText) view.findViewById(com.mellevo.wonderpublish.R.id.signupnameedittext);
        mSignUpPasswordEditText = (TextInputEditText) view.findViewById(com.mellevo.wonderpublish.R.id.signuppassedittext);
        mSignUpMobileEditText = (TextInputEditText) view.findViewById(com.mellevo.wonderpublish.R.id.signupmobileedittext);
        mSignUpButton = (Button) view.findViewById(R.id.signupbtn);
        mTermsConditionsText = (TextView) view.findViewById(R.id.termsofservicetextview);
        stateTxt = (TextView) view.findViewById(R.id.stateTxt);
        stateSpinner = (AppCompatSpinner) view.findViewById(R.id.stateSpinner);
        districtTxt = (TextView) view.findViewById(R.id.districtTxt);
        districtSpinner = (AppCompatSpinner) view.findViewById(R.id.districtSpinner);

        // districtMap must be filled before the state list is built from its keys.
        loadJSONDistrictFromAsset();
        List<String> states = new ArrayList<>(districtMap.keySet());
        // Sorting happens before the placeholder is inserted so it stays first; keys "Kerala" and
        // "assam" give Select State, assam, Kerala.
        Collections.sort(states, String::compareToIgnoreCase);
        states.add(0, "Select State");
        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, states);
        stateSpinner.setAdapter(adapter);
        // ArrayAdapter built from a List keeps that list, so later clears and additions to
        // districtList change what the spinner shows once notifyDataSetChanged runs.
        List<String> districtList = new ArrayList<>();
        districtList.add("Select State First");
        ArrayAdapter<String> districtAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, districtList);
        districtSpinner.setAdapter(districtAdapter);
        // The district spinner stays disabled until a real state is chosen.
        districtSpinner.setEnabled(false);
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Repeated callbacks for an unchanged state are ignored, so an already chosen
                // district is not reset.
                if (!states.get(i).equalsIgnoreCase(selectedState)) {
                    selectedState = states.get(i);
                    stateTxt.setVisibility(View.GONE);
                    // Choosing the placeholder again puts the district list back to its single
                    // "Select State First" entry.
                    if (String.valueOf(stateSpinner.getSelectedItem()).equalsIgnoreCase("Select State")) {
                        districtList.clear();
                        districtList.add(0, "Select State First");
                        // Setting the placeholder value makes the district check in
                        // startSignUpProcess reject the form until a district is picked.
                        selectedDistrict = "Select District";
                        districtAdapter.notifyDataSetChanged();
                        districtSpinner.setEnabled(false);
                    } else if (districtMap.containsKey(selectedState)) {
                        districtSpinner.setEnabled(true);
                        // Clearing through the adapter also empties districtList, because it is
                        // the adapter's backing list.
                        districtAdapter.clear();
                        // The stored list already holds the placeholder, so it is sorted, removed
                        // and re-added at index 0: districts Zeta, Alpha become Select District,
                        // Alpha, Zeta.
                        districtList.addAll(districtMap.get(selectedState));
                        Collections.sort(districtList, String::compareToIgnoreCase);
                        districtList.remove("Select District");
                        districtList.add(0, "Select District");
                        districtAdapter.notifyDataSetChanged();
                        selectedDistrict = districtList.get(0);
                        // Selection is moved to the placeholder so the shown item matches
                        // selectedDistrict.
                        districtSpinner.setSelection(0);
                    }
                    // The view parameter here is the selected item, not the fragment's root; the
                    // keyboard is hidden only when that view contains a view with
                    // android.R.id.content.
                    View vi = view.findViewById(android.R.id.content);
                    if (vi != null) {
                        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(vi.getWindowToken(), 0);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Indexes beyond the current list leave selectedDistrict unchanged.
                if (i < districtList.size())
                    selectedDistrict = districtList.get(i);
                View vi = view.findViewById(android.R.id.content);
                if (vi != null) {
                    InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(vi.getWindowToken(), 0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // A numeric user id is the mobile number, so only the email field is asked for
        if (StringUtils.isNumeric(userId)) {
            mPhoneInputLayout.setVisibility(View.GONE);
            mSignUpMobileEditText.setText(userId);
        } else {
            mEmailInputLayout.setVisibility(View.GONE);
            mSignUpEmailEditText.setText(userId);
        }
        // Clicks from both views are handled by onClick on this fragment.
        mSignUpButton.setOnClickListener(this);
        mTermsConditionsText.setOnClickListener(this);
    }

    /**
     * Reads the list_districts asset as UTF-8 JSON with a "states" array whose entries hold a
     * "state" name and a "districts" string array, and builds districtMap from them.
     */
    private void loadJSONDistrictFromAsset() {
        String json;
        try {
            InputStream is = activity.getAssets().open("list_districts");
            // The whole asset is read, up to the end of the stream.
            byte[] buffer = IOUtils.toByteArray(is);
            is.close();
            json = new String(buffer, StandardCharsets.UTF_8);
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArr = jsonObject.optJSONArray("states");
            // The map is created only after the text parses as a JSON object.
            districtMap = new HashMap<>();
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject jsonObj = jsonArr.getJSONObject(i);
                String stateName = jsonObj.getString("state");
                Gson gson = new Gson();
                ArrayList<String> districtList = new ArrayList<>();
                districtList.add(0, "Select District");
                // Gson turns the districts array into a String array, appended after the
                // placeholder in asset order.
                districtList.addAll(Arrays.asList(gson.fromJson(jsonObj.optJSONArray("districts").toString(), String[].class)));
                // A state name appearing twice keeps only its last district list.
                districtMap.put(stateName, districtList);
            }
        } catch (IOException | JSONException ex) {
            // On a read or parse error only the message is logged and districtMap keeps its
            // previous value.
            Log.e(TAG, ex.getMessage());
        }
    }

    /**
     * The given id is stored in the arguments Bundle, which onCreate reads into userId.
     */
    public static SignUpFragment newInstance(String param1) {
        SignUpFragment fragment = new SignUpFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the registration JSON from the fields startSignUpProcess stored and sends it with
     * RegistrationApi.submitRegistration; both callbacks hide the host's loader before anything
     * else.
     */
    private void registerUser() {

        JSONObject userJSONObject = new JSONObject();
        try {
            userJSONObject.put("name", mSignUpNameText);
            userJSONObject.put("username", mSignupUserNameText);
            // Putting "username" again replaces the first value, so an empty or null username
            // falls back to the mobile number.
            if (mSignupUserNameText == null || mSignupUserNameText.isEmpty()) {
                userJSONObject.put("username", mSignUpMobileText);
            }
            userJSONObject.put("password", mSignUpPassText);
            userJSONObject.put("mobile", mSignUpMobileText);
            userJSONObject.put("email", mSignUpEmailText);
            userJSONObject.put("state", selectedState);
            userJSONObject.put("district", selectedDistrict);
            // Every request built here carries otp_finished as true.
            userJSONObject.put("otp_finished", true);
        } catch (JSONException ex) {
            Log.e(TAG, ex.getMessage());
        }
        RegistrationApi.submitRegistration(userJSONObject, new ResultListener() {
            @Override
            public void onWSResultFailed(String result, int callType) {
                ((NewLoginActivity) activity).loginLoader.smoothToHide();

                // mListener is null after onDetach, so a late reply only hides the loader.
                if (mListener != null)
                    mListener.displayTopSnackBar("Registration failed \n Please try after sometime.");
            }

            @Override
            public void onWSResultSuccess(JSONObject result, int callType) {
                ((NewLoginActivity) activity).loginLoader.smoothToHide();
                if (mListener == null) return;
                // A success callback can still report failure through callType, which is checked
                // first.
                if (callType == WonderComponentMessagingInterface.RESULT_STATUS_FAILED) {
                    mListener.displayTopSnackBar("Registration failed \n Please try after sometime.");
                } else {
                    final InternetConnectionChecker cd = new InternetConnectionChecker();
                    // Connectivity is checked again before handing off; without it the user only
                    // sees a Toast.
                    if (cd.isNetworkConnected(activity)) {
                        mListener.displayTopSnackBar("Please Wait...");
                        // Passes the username and the trimmed password to the host.
                        mListener.signUpCompleted(mSignupUserNameText, mSignUpPassText);
                    } else
                        Toast.makeText(activity, "Please Connect To Internet", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Checks fields in order name, contact, password, state, district, then stores them and starts
     * registration when online.
     */
    private void startSignUpProcess() {

        // A name that is empty after trimming is rejected and focused; an accepted name is kept
        // untrimmed.
        if (mSignUpNameEditText.getText() != null && (mSignUpNameEditText.getText().toString().trim().equalsIgnoreCase(""))) {
            mSignUpNameEditText.requestFocus();
            mNameInputLayout.setError("Please enter name");
            return;
        } else {
            if (mSignUpNameEditText.getText() != null) {
                mSignUpNameText = mSignUpNameEditText.getText().toString();
                mNameInputLayout.setError(null);
            } else {
                mNameInputLayout.setError("Please enter name");
                mSignUpNameEditText.requestFocus();
            }
        }

        // The field that is hidden holds the user id, which becomes the username
        if (mPhoneInputLayout.getVisibility() == View.VISIBLE) {

            // This rejects an empty mobile number, one failing StringUtils.isNumeric, or one failing
            // InputValidator.isValidMobileNumber.
            if (mSignUpMobileEditText.getText() != null && (mSignUpMobileEditText.getText().toString().isEmpty() || !StringUtils.isNumeric(mSignUpMobileEditText.getText()) || !InputValidator.isValidMobileNumber(mSignUpMobileEditText.getText().toString()))) {
                mSignUpMobileEditText.requestFocus();
                mPhoneInputLayout.setError("Please Enter valid mobile number");
                return;
            } else {

                // The email field was prefilled with the user id in init; a null text is replaced
                // by userId before it is read.
                if (mSignUpEmailEditText.getText() == null) {
                    mSignUpEmailEditText.setText(userId);
                }

                // In this branch the hidden email field holds the user id, so it becomes the
                // lowercased username.
                mSignupUserNameText = mSignUpEmailEditText.getText().toString().trim().toLowerCase();
                mPhoneInputLayout.setError(null);

            }
        } else {
            // A text failing Patterns.EMAIL_ADDRESS is rejected when force_login is true or the
            // field is non-empty; with force_login false an empty email passes, while "abc" fails
            // either way.
            if (mSignUpEmailEditText.getText() != null && (!Patterns.EMAIL_ADDRESS.matcher(mSignUpEmailEditText.getText().toString().trim()).matches() && (getResources().getBoolean(R.bool.force_login) || !mSignUpEmailEditText.getText().toString().isEmpty()))) {
                mSignUpEmailEditText.requestFocus();
                mEmailInputLayout.setError("Please enter valid email");
                return;
            } else {

                if (mSignUpMobileEditText.getText() == null) {
                    mSignUpMobileEditText.setText(userId);
                }

                // In this branch the hidden mobile field holds the numeric user id, which becomes
                // the username.
                mSignupUserNameText = mSignUpMobileEditText.getText().toString().trim().toLowerCase();
                mEmailInputLayout.setError(null);
            }
        }


        // Spaces are checked before length, so "ab cdefg" gets the space message rather than the
        // length one.
        if (mSignUpPasswordEditText.getText() != null && mSignUpPasswordEditText.getText().toString().contains(" ")) {
            mPassInputlayout.setError("Password should not contain space");
            mSignUpPasswordEditText.requestFocus();
            return;
        } else {
            // InputValidator.isValidPassword receives the trimmed text; the same trimmed text is
            // what is stored and sent.
            if (mSignUpPasswordEditText.getText() != null && !InputValidator.isValidPassword(mSignUpPasswordEditText.getText().toString().trim())) {
                mPassInputlayout.setError("Password should be minimum 6 to max 20 characters");
                mSignUpPasswordEditText.requestFocus();
                return;
            } else {
                if (mSignUpPasswordEditText.getText() != null) {
                    mSignUpPassText = mSignUpPasswordEditText.getText().toString().trim();
                    mPassInputlayout.setError(null);
                } else {
                    mSignUpPasswordEditText.setText("");
                    mPassInputlayout.setError("Password should be minimum 6 to max 20 characters");
                    mSignUpPasswordEditText.requestFocus();
                }
            }
        }

        // The state placeholder is compared against a string resource, the district placeholder
        // against a literal.
        if (selectedState.equalsIgnoreCase(getString(R.string.select_state))) {
            mListener.displayTopSnackBar(getString(R.string.select_state_msg));
            return;
        }
        // Still true when a state was chosen but its district spinner is left on the placeholder.
        if (selectedDistrict.equalsIgnoreCase("Select District")) {
            mListener.displayTopSnackBar("Please select District");
            return;
        }

        // Read only after all checks, so the values sent match the validated fields.
        mSignUpMobileText = mSignUpMobileEditText.getText().toString().trim().toLowerCase();
        mSignUpEmailText = mSignUpEmailEditText.getText().toString().trim().toLowerCase();

        // Every field must be non-empty before anything is sent. Email may be empty only when
        // force_login is false.
        if (!mSignUpNameText.equals("") &&
                (!mSignUpEmailText.equals("") || !getResources().getBoolean(R.bool.force_login)) &&
                !mSignUpPassText.equals("") &&
                !mSignUpMobileText.equals("") &&
                !selectedDistrict.equals("")
        ) {

            // Without a connection the form stays as entered and only a Toast and hidden loader
            // result.
            final InternetConnectionChecker cd = new InternetConnectionChecker();
            if (cd.isNetworkConnected(activity)) {
                ((NewLoginActivity) activity).loginLoader.smoothToShow();
                // Hiding the keyboard is best effort; any exception is swallowed so registration
                // still goes ahead.
                try {
                    InputMethodManager inputManager = (InputMethodManager)
                            activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(mSignUpButton.getWindowToken(), 0);
                } catch (Exception ex) {
                }
                mListener.displayTopSnackBar("Please Wait...");
                // The session values are saved before the server answers, so they remain even if
                // registration then fails.
                WonderPublishApplication.getInstance().getSessionManager().setUserEmail(mSignUpEmailText);
                WonderPublishApplication.getInstance().getSessionManager().setUserName(mSignUpNameText);
                WonderPublishApplication.getInstance().getSessionManager().setUserMobile(mSignUpMobileText);
                WonderPublishApplication.getInstance().getSessionManager().setUserState(selectedState);
                WonderPublishApplication.getInstance().getSessionManager().setUserDistrict(selectedDistrict);
                registerUser();
            } else {
                Toast.makeText(activity, "Please Connect To Internet", Toast.LENGTH_LONG).show();
                ((NewLoginActivity) activity).loginLoader.smoothToHide();
            }
        } else {
            // Reached when any of the required values checked just above is empty.
            mListener.displayTopSnackBar("There Was Some Error\nPlease Try Signing Up Again");
            ((NewLoginActivity) activity).loginLoader.smoothToHide();
        }


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
            // A host that implements the interface but is not a NewLoginActivity fails this cast
            // with ClassCastException.
            activity = (NewLoginActivity) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.signupbtn:
                startSignUpProcess();

                break;
            case R.id.termsofservicetextview:
                // The terms page address is the two string resources joined, opened by whatever
                // app handles ACTION_VIEW.
                String url = getResources().getString(R.string.web_home_url) + getResources().getString(R.string.terms_url);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                activity.startActivity(i);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments userId stays null; StringUtils.isNumeric(null) is false, so init then
        // hides the email layout.
        if (getArguments() != null) {
            userId = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_sign_up, container, false);
        // init needs the view field assigned above, as it looks up all widgets from it.
        init();
        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, mListener is null; the registration callbacks check it before use.
        mListener = null;
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        /**
         * Used for validation errors and progress messages on this screen.
         */
        void displayTopSnackBar(String message);

        /**
         * Called with the username and password after a successful registration.
         */
        void signUpCompleted(String userId, String authKey);

        /**
         * init reports screen 4 through this as soon as the view is built.
         */
        void setCurrentScreen(int screen);

    }

}
