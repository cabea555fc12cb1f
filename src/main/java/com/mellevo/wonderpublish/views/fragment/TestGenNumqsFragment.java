/*
 * Collects how many questions a generated test should have. The entry is checked against the
 * available count shown on screen and against a cap of 200. As the user types, the finish button
 * is recoloured to show whether the entry is acceptable. On Done or a finish tap, a valid count is
 * logged to analytics, stored through WonderSession and handed to the host activity. The host must
 * implement OnFragmentInteractionListener before the fragment attaches. The widgets and the
 * started flag are static, so the static setupQuestionValue can only reach them after onCreateView
 * has run init.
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
import android.view.inputmethod.EditorInfo;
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

public class TestGenNumqsFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "TestGenNumqsFragment";
    /**
     * Static so the static setupQuestionValue can reach them without an instance. They hold the
     * widgets of the most recently created view, and onDestroyView sets them to null.
     */
    private static TextView finishTxt, availableQuestionsTxt;
    private static EditText inputNumberEditTxt;
    /**
     * Never written in the code shown here. The count that is passed on goes through
     * WonderSession.setQuestionCount in startTestProcess instead.
     */
    public static String numQues;
    /**
     * Set to true when a valid count is submitted, and reset to false only in onCreateView. While
     * it is true, the Done key, the finish button and the back button all do nothing, so a second
     * submission cannot start.
     */
    private static boolean testStarted;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private AVLoadingIndicatorView loadingIndicatorView;
    private ImageView testgenNumqsback;
    private FirebaseAnalytics mFireBaseAnalytics;

    public TestGenNumqsFragment() {
        // Required empty public constructor
    }

    /**
     * Binds the views, hides the loader and wires both buttons to onClick. It then adds the
     * Done-key listener and the text watcher to the input field.
     */
    private void init(View view) {
        mFireBaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        availableQuestionsTxt = view.findViewById(R.id.totalQuestionsTxt);
        inputNumberEditTxt = view.findViewById(R.id.quNumEditText);
        finishTxt = view.findViewById(R.id.testgenNumqsnext);
        testgenNumqsback = view.findViewById(R.id.testgenNumqsback);
        loadingIndicatorView = view.findViewById(R.id.testgenNumqsloader);

        loadingIndicatorView.smoothToHide();

        finishTxt.setOnClickListener(this);
        testgenNumqsback.setOnClickListener(this);

        // The Done key goes through the same startTestProcess path as a tap on finish. Returning
        // true consumes only the Done action; any other action returns false and keeps its default
        // handling.
        inputNumberEditTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (!testStarted) {
                        startTestProcess ();
                    }

                    handled = true;

                }
                return handled;
            }
        });

        // All three callbacks re-read the field and set the finish colour. The "text" colour marks
        // an empty or too-large entry, and the action bar colour marks an acceptable one. By the
        // TextWatcher contract, beforeTextChanged still sees the old text.
        inputNumberEditTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                try {
                    // The checks run in order: the available count first, then the cap of 200. For
                    // example, with 350 available and 250 typed, the first check passes and the
                    // second sets the 200 message. Text in either field that does not parse throws
                    // NumberFormatException, which the catch only logs, so the colour stays as it
                    // was.
                    if (TextUtils.isEmpty(inputNumberEditTxt.getText().toString())) {
                        finishTxt.setTextColor(getResources().getColor(R.color.text));
                    } else if (Integer.parseInt(inputNumberEditTxt.getText().toString()) > Integer.parseInt(availableQuestionsTxt.getText().toString())) {
                        finishTxt.setTextColor(getResources().getColor(R.color.text));
                        inputNumberEditTxt.setError("Cannot be more than available questions.");
                    } else if (Integer.parseInt(inputNumberEditTxt.getText().toString()) > 200) {
                        finishTxt.setTextColor(getResources().getColor(R.color.text));
                        inputNumberEditTxt.setError("Cannot be more than 200 questions.");
                    } else {
                        finishTxt.setTextColor(getResources().getColor(R.color.colorActionBarText));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Exception before text change", e);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (TextUtils.isEmpty(inputNumberEditTxt.getText().toString())) {
                        finishTxt.setTextColor(getResources().getColor(R.color.text));
                    } else if (Integer.parseInt(inputNumberEditTxt.getText().toString()) > Integer.parseInt(availableQuestionsTxt.getText().toString())) {
                        finishTxt.setTextColor(getResources().getColor(R.color.text));
                        inputNumberEditTxt.setError("Cannot be more than available questions.");
                    } else if (Integer.parseInt(inputNumberEditTxt.getText().toString()) > 200) {
                        finishTxt.setTextColor(getResources().getColor(R.color.text));
                        inputNumberEditTxt.setError("Cannot be more than 200 questions.");
                    } else {
                        finishTxt.setTextColor(getResources().getColor(R.color.colorActionBarText));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Exception while changing text", e);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    if (TextUtils.isEmpty(inputNumberEditTxt.getText().toString())) {
                        finishTxt.setTextColor(getResources().getColor(R.color.text));
                    } else if (Integer.parseInt(inputNumberEditTxt.getText().toString()) <= 0) {
                        finishTxt.setTextColor(getResources().getColor(R.color.text));
                    } else if (Integer.parseInt(inputNumberEditTxt.getText().toString()) > Integer.parseInt(availableQuestionsTxt.getText().toString())) {
                        finishTxt.setTextColor(getResources().getColor(R.color.text));
                        inputNumberEditTxt.setError("Cannot be more than available questions.");
                    } else if (Integer.parseInt(inputNumberEditTxt.getText().toString()) > 200) {
                        finishTxt.setTextColor(getResources().getColor(R.color.text));
                        inputNumberEditTxt.setError("Cannot be more than 200 questions.");
                    } else {
                        finishTxt.setTextColor(getResources().getColor(R.color.colorActionBarText));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Exception after text change", e);
                }
            }
        });
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment TestGeneratorFragment.
     */
    public static TestGeneratorFragment newInstance(String param1, String param2) {
        TestGeneratorFragment fragment = new TestGeneratorFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Clears the entry and sets the available-count view to the given string. That string then
     * becomes the upper bound that every later check parses as an int. If it isn't numeric, each
     * non-empty entry fails to parse. Called before init or after onDestroyView, the static views
     * are null, and the exception is only printed.
     */
    public static void setupQuestionValue(String categoryId) {
        try {
            inputNumberEditTxt.setText("");
            availableQuestionsTxt.setText(categoryId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the keyboard, then checks the entry in order: empty, zero or below, above the
     * available count, above 200. The first failing check puts its message on the field and
     * nothing starts. Example: with 30 entered and 50 available, all checks pass, and the
     * analytics item name becomes "Number of questions: 30".
     */
    private void startTestProcess() {
        //Hiding keyboard
        View v = getActivity().getCurrentFocus();
        // getCurrentFocus returns null when no view has focus; the keyboard is then left as it is.
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

        try {
            if (TextUtils.isEmpty(inputNumberEditTxt.getText().toString())) {
                inputNumberEditTxt.setError("Please enter a number.");
            } else if (Integer.parseInt(inputNumberEditTxt.getText().toString()) <= 0) {
                inputNumberEditTxt.setError("Cannot be 0 questions.");
            } else if (Integer.parseInt(inputNumberEditTxt.getText().toString()) > Integer.parseInt(availableQuestionsTxt.getText().toString())) {
                inputNumberEditTxt.setError("Cannot be more than available questions.");
            } else if (Integer.parseInt(inputNumberEditTxt.getText().toString()) > 200) {
                inputNumberEditTxt.setError("Cannot be more than 200 questions.");
            } else {
                // Set before the host is called, so further Done presses or taps are ignored while
                // the host moves on. The loader shown next is not hidden anywhere in this class.
                testStarted = true;
                loadingIndicatorView.smoothToShow();
                String item_name = "Number of questions: " + inputNumberEditTxt.getText().toString();
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, item_name);
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "test_gen_button");
                mFireBaseAnalytics.logEvent("Number_Questions", params);
                // The chosen question count is stored through setQuestionCount, and the host learns
                // of it only by the "testgenqnums" component tag.
                WonderSession.setQuestionCount(inputNumberEditTxt.getText().toString());
                mListener.onBottomSheetNext(null, "testgenqnums");
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception while starting test process", e);
            if (e.getClass().getSimpleName().equalsIgnoreCase("NumberFormatException")) {
                inputNumberEditTxt.setError("Invalid number.");
            }
        }
    }

    /**
     * Only takes focus away from the input. The null check covers calls made after onDestroyView
     * has cleared the static field.
     */
    public void clearErrorMsg() {
        if(inputNumberEditTxt != null) {
            inputNumberEditTxt.clearFocus();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host contract is checked at attach time. A host that doesn't implement the listener
        // makes the attach throw.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons are ignored once testStarted is true. Back hides the keyboard before
        // calling onBottomSheetBack, so the keyboard does not stay open over the host.
        switch (v.getId()) {
            case R.id.testgenNumqsnext:
                if (!testStarted) {
                    startTestProcess();
                }
                break;

            case R.id.testgenNumqsback:
                if(!testStarted) {
                    //Hiding keyboard
                    View currentFocus = getActivity().getCurrentFocus();
                    if (currentFocus != null) {
                        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                    }
                    mListener.onBottomSheetBack();
                }
                break;
        }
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
        View view = inflater.inflate(R.layout.test_gen_numqs_fragment, container, false);
        // Reset for every new view, before init wires the listeners, so a recreated view accepts a
        // new submission.
        testStarted = false;
        init(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        View view = getView();
        // The statics are cleared only while they still point at this fragment's own finish view.
        // If another instance has since created its view, the fields belong to that instance and
        // are kept.
        if (view != null && finishTxt == view.findViewById(R.id.testgenNumqsnext)) {
            finishTxt = null;
            availableQuestionsTxt = null;
            inputNumberEditTxt = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach, so the fragment keeps no reference to the host activity.
        mListener = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page becomes visible, it focuses the input and asks the input method to show
        // the soft keyboard on it. This uses the static field that init set.
        if (isVisibleToUser) {
            inputNumberEditTxt.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(inputNumberEditTxt, 0);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onTestGenNumqsRequest();

        void onTestGenNumqsFragInteraction(Boolean aBoolean);

        /**
         * Called with a null list and the component tag "testgenqnums" once a valid count has been
         * stored. Of the four methods, this fragment calls only this one and onBottomSheetBack.
         */
        void onBottomSheetNext(List<String> categoryId, String component);

        void onBottomSheetBack();
    }
}
