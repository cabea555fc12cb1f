/*
 * Lets the user enter how many questions a generated test should have, checks that number against
 * an available-question count and a cap of 200, and then hands control to the hosting activity.
 * The available count arrives through the static setupQuestionValue, which writes into views that
 * init stores in static fields, so it has an effect only after onCreateView has run. While the
 * user types, text-watcher callbacks recolor the finish button to show whether the entry is
 * acceptable. Pressing finish or the keyboard's done action runs startTestProcess, which checks
 * the number again, logs an analytics event, stores the count in WonderSession and calls the
 * listener. A static testStarted flag is cleared on each onCreateView and, once a start succeeds,
 * blocks repeat starts and back navigation.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.wslibrary.models.WonderSession;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;

import java.util.List;

/**
 * Registers itself as the click listener for its own finish and back views, and onClick tells them
 * apart by id.
 */
public class WSTestGenNumqsFragment extends Fragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private static final String TAG = "TestGenNumqsFragment";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public static String numQues;

    /**
     * These views are static so that the static setupQuestionValue can reach them; they refer to
     * whichever instance last ran init.
     */
    private static EditText inputNumberEditTxt;
    private static TextView availableQuestionsTxt;
    private ImageView testgenNumqsback;
    private static TextView finishTxt;

    private FirebaseAnalytics mFireBaseAnalytics;

    private AVLoadingIndicatorView loadingIndicatorView;

    /**
     * Set once a start passes validation. Because it is static it is shared across instances, and
     * only onCreateView resets it.
     */
    private static boolean testStarted;

    public WSTestGenNumqsFragment() {
        // Required empty public constructor
    }

    public static TestGeneratorFragment newInstance(String param1, String param2) {
        TestGeneratorFragment fragment = new TestGeneratorFragment();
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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.test_gen_numqs_fragment, container, false);
        // Reset here so a newly inflated view accepts a new start even if an earlier instance set
        // the flag.
        testStarted = false;
        init(view);
        return view;
    }

    /**
     * Only drops focus from the number field, and does nothing before init has run.
     */
    public void clearErrorMsg() {
        if (inputNumberEditTxt != null) {
            inputNumberEditTxt.clearFocus();
        }
    }

    private void init(View view) {
        mFireBaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        availableQuestionsTxt = (TextView)view.findViewById(R.id.totalQuestionsTxt);
        inputNumberEditTxt = (EditText) view.findViewById(R.id.quNumEditText);
        finishTxt = (TextView) view.findViewById(R.id.testgenNumqsnext);
        testgenNumqsback = (ImageView) view.findViewById(R.id.testgenNumqsback);
        loadingIndicatorView = (AVLoadingIndicatorView) view.findViewById(R.id.testgenNumqsloader);

        // The loader starts hidden and is shown only once startTestProcess accepts a number.
        loadingIndicatorView.smoothToHide();

        finishTxt.setOnClickListener(this);
        testgenNumqsback.setOnClickListener(this);

        inputNumberEditTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean result = false;
                // 6 is the value of EditorInfo.IME_ACTION_DONE. Returning true consumes that
                // action, and any other action returns false for default handling.
                if(i == 6) {
                    if (!testStarted) {
                        startTestProcess();
                    }
                    result = true;
                }

                return result;
            }
        });

        inputNumberEditTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Runs before the edit is applied, so it checks the old text. The order of checks
                // matters: with 300 available and 250 entered, the available check passes and the
                // 200 cap sets the error; with 50 available and 60 entered, the first error wins.
                // Unparseable text, such as a value past int range, is logged and leaves the
                // button color unchanged.
                try {
                    if (TextUtils.isEmpty(inputNumberEditTxt.getText().toString())) {
                        finishTxt.setTextColor(getResources().getColor(R.color.text_format_line_border_color));
                    } else if (Integer.parseInt(inputNumberEditTxt.getText().toString()) > Integer.parseInt(availableQuestionsTxt.getText().toString())) {
                        finishTxt.setTextColor(getResources().getColor(R.color.text_format_line_border_color));
                        inputNumberEditTxt.setError("Cannot be more than available questions.");
                    } else if (Integer.parseInt(inputNumberEditTxt.getText().toString()) > 200) {
                        finishTxt.setTextColor(getResources().getColor(R.color.text_format_line_border_color));
                        inputNumberEditTxt.setError("Cannot be more than 200 questions.");
                    } else {
                        finishTxt.setTextColor(getResources().getColor(R.color.gradientColorStart));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Exception before text change",e );
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Runs the same checks as beforeTextChanged, this time against the new text.
                try {
                    if (TextUtils.isEmpty(inputNumberEditTxt.getText().toString())) {
                        finishTxt.setTextColor(getResources().getColor(R.color.text_format_line_border_color));
                    } else if (Integer.parseInt(inputNumberEditTxt.getText().toString()) > Integer.parseInt(availableQuestionsTxt.getText().toString())) {
                        finishTxt.setTextColor(getResources().getColor(R.color.text_format_line_border_color));
                        inputNumberEditTxt.setError("Cannot be more than available questions.");
                    } else if (Integer.parseInt(inputNumberEditTxt.getText().toString()) > 200) {
                        finishTxt.setTextColor(getResources().getColor(R.color.text_format_line_border_color));
                        inputNumberEditTxt.setError("Cannot be more than 200 questions.");
                    } else {
                        finishTxt.setTextColor(getResources().getColor(R.color.gradientColorStart));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Exception while changing text",e );
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

                try {
                    if (TextUtils.isEmpty(inputNumberEditTxt.getText().toString())) {
                        finishTxt.setTextColor(getResources().getColor(R.color.text_format_line_border_color));
                    } else if (Integer.parseInt(inputNumberEditTxt.getText().toString()) <= 0) {
                        finishTxt.setTextColor(getResources().getColor(R.color.text_format_line_border_color));
                    } else if (Integer.parseInt(inputNumberEditTxt.getText().toString()) > Integer.parseInt(availableQuestionsTxt.getText().toString())) {
                        finishTxt.setTextColor(getResources().getColor(R.color.text_format_line_border_color));
                        inputNumberEditTxt.setError("Cannot be more than available questions.");
                    } else if (Integer.parseInt(inputNumberEditTxt.getText().toString()) > 200) {
                        finishTxt.setTextColor(getResources().getColor(R.color.text_format_line_border_color));
                        inputNumberEditTxt.setError("Cannot be more than 200 questions.");
                    } else {
                        finishTxt.setTextColor(getResources().getColor(R.color.gradientColorStart));
                    }
                }catch(Exception e){
                    Log.e(TAG, "Exception after text change",e );
                }

            }
        });
    }

    /**
     * Clears any typed count and shows the new available total, which later checks parse as an
     * int. A call before init, while the static views are still null, is caught and printed rather
     * than thrown.
     */
    public static void setupQuestionValue(String quesLength){
        try {
            inputNumberEditTxt.setText("");
            availableQuestionsTxt.setText(quesLength);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void startTestProcess(){

        // Hides the soft keyboard from whichever view has focus before validating.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        try {
            // The checks run in this order, and the first failure sets the field's error and
            // starts nothing. Only an entry from 1 up to both the available count and 200 reaches
            // the else branch: with 80 available, "80" starts and "81" fails.
            if (TextUtils.isEmpty(inputNumberEditTxt.getText().toString())) {
                inputNumberEditTxt.setError("Please enter a number.");
            } else if (Integer.parseInt(inputNumberEditTxt.getText().toString()) <= 0) {
                inputNumberEditTxt.setError("Cannot be 0 questions.");
            } else if (Integer.parseInt(inputNumberEditTxt.getText().toString()) > Integer.parseInt(availableQuestionsTxt.getText().toString())) {
                inputNumberEditTxt.setError("Cannot be more than available questions.");
            } else if (Integer.parseInt(inputNumberEditTxt.getText().toString()) > 200) {
                inputNumberEditTxt.setError("Cannot be more than 200 questions.");
            } else {
                //request generate questions for entered number
                testStarted = true;
                // testStarted is now true, so from here on further done or finish presses and back
                // taps are ignored.
                loadingIndicatorView.smoothToShow();
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Number of questions: "+inputNumberEditTxt.getText().toString());
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "test_gen_button");
                mFireBaseAnalytics.logEvent("Number_Questions", bundle);
                // The entered question count is stored through
                // WonderSession.setQuestionCount before the listener is notified; whatever reads
                // that session value next receives the count.
                WonderSession.setQuestionCount(inputNumberEditTxt.getText().toString());
                // A null list with the action tag testgenqnums tells the host to move on. This
                // relies on mListener, which onAttach sets while the fragment is attached.
                mListener.onBottomSheetNext(null, "testgenqnums");
            }
        }catch(Exception e){
            Log.e(TAG, "Exception while starting test process",e );
            // The exception is matched by class name, so only parse failures show this message and
            // other exceptions are only logged. A non-numeric available count also lands here and
            // marks the input field.
            if(e.getClass().getSimpleName().equalsIgnoreCase("NumberFormatException")){
                inputNumberEditTxt.setError("Invalid number.");
            }
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; attaching to any other context fails with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment keeps no reference to the host.
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        // Both buttons do nothing once a start is under way, because testStarted stays true.
        switch (v.getId()){
            case R.id.testgenNumqsback:
                if (!testStarted) {
                    View view = getActivity().getCurrentFocus();
                    if (view != null) {
                        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    // The keyboard is hidden before control goes back to the host.
                    mListener.onBottomSheetBack();
                }
                break;
            case R.id.testgenNumqsnext:
                if (!testStarted) {
                    startTestProcess();
                }
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getView() != null && inputNumberEditTxt != null && getActivity() != null) {
            // A page made visible before onCreateView has run is skipped, since its views do not
            // exist yet.
            inputNumberEditTxt.requestFocus();
            // Requesting focus and then calling showSoftInput opens the keyboard on the number
            // field each time the page becomes visible.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(inputNumberEditTxt, 0);
        }
    }

    /**
     * This fragment calls only onBottomSheetNext and onBottomSheetBack.
     */
    public interface OnFragmentInteractionListener {
        void onTestGenNumqsFragInteraction(Boolean goToFullScreen);
        void onTestGenNumqsRequest();
        void onBottomSheetNext(List list, String action);
        void onBottomSheetBack();
    }
}
