/*
 * Runs the question-count step of a test-generation bottom sheet, with the host activity acting as
 * the listener that answers requests and supplies the available-question count.
 * onTestGenertorResponse stores the chosen chapters, getMCQLevel asks the host for levels, and the
 * host's reply comes back through onTestGenQuizTypeResponse, which either records a single test
 * type or hands the list to loadMCQLevel. loadMCQLevel fills the level spinner and prefills the
 * count, and a text watcher checks the typed count against the available questions and a cap of
 * 200. Next stores the count in WonderSession and tells the host to move on. The listener, loader,
 * chapters and type are static, so they are shared through the class rather than held per
 * instance.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.android.wslibrary.models.WonderLabels;
import com.android.wslibrary.models.WonderSession;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.CustomViews.ErrorMessage;
import com.mellevo.wonderpublish.utils.CustomViews.WSButton;
import com.mellevo.wonderpublish.utils.CustomViews.WSEditText;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;
import com.mellevo.wonderpublish.views.adapters.TestGenMCQTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

public class WSTestGenMCQTypeNumberFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "TestGenMCQTypeFragment";
    public static final String SCREEN_TEST_GEN_MCQ_TYPES_NOS = "testGenQuesTypesNos";
    /**
     * Upper bound on a test's size: setAvailableQuestions clamps its prefill to it and the watcher
     * rejects any larger count.
     */
    private static final int QUESTIONS_LIMIT = 200;
    private static List<WonderLabels> mcqTypeList;
    /**
     * Set in onAttach and cleared in onDetach; being static, it lets getMCQLevel reach the host
     * without an instance.
     */
    private static OnFragmentInteractionListener mListener;
    /**
     * Static so getMCQLevel can show it; assigned in init and cleared in onDestroyView while it
     * still refers to this view's loader.
     */
    private static AVLoadingIndicatorView testGenTypeLoader;
    public static String numQuesTest;
    public static String selectedType;
    /**
     * Chapters received through onTestGenertorResponse and handed back to the host in getMCQLevel.
     */
    public static List selectedChaps;
    private Context mContext;
    @BindView(R.id.tvQuestionsCount)
    WSTextView tvQuestionsCount;
    @BindView(R.id.spinMcqType)
    Spinner spinMcqType;
    @BindView(R.id.etAttemptQues)
    WSEditText etAttemptQues;
    @BindView(R.id.lnMcqLevel)
    LinearLayout lnMcqLevel;
    @BindView(R.id.lnMcqNum)
    LinearLayout lnMcqNum;
    @BindView(R.id.btnNext)
    WSButton btnNext;
    @BindView(R.id.lnQuesCount)
    LinearLayout lnQuesCount;
    @BindView(R.id.errorMsg)
    ErrorMessage errorMsg;
    private RecyclerView mcqRecyclerView;
    private StickyHeaderLayoutManager mLayoutManager;
    private ImageView testgenMCQback;
    private String mParam1;
    private String mParam2;
    TestGenMCQTypeAdapter chapterAdapter;

    public WSTestGenMCQTypeNumberFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments go into the fragment's Bundle so they survive re-creation; onCreate reads them
     * back into mParam1 and mParam2.
     */
    public static WSTestGenMCQTypeNumberFragment newInstance(String param1, String param2) {

        WSTestGenMCQTypeNumberFragment fragment = new WSTestGenMCQTypeNumberFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs onAttach and init to have run, since it uses the static listener and loader. The
     * host's answer is expected in onTestGenQuizTypeResponse, whose level branch hides the loader
     * again.
     */
    public static void getMCQLevel(String typeId) {
        testGenTypeLoader.smoothToShow();
        selectedType = typeId;
        mListener.onTestGenQuesLevelRequest(selectedChaps,typeId);
    }

    /**
     * Called from onCreateView after ButterKnife.bind, so etAttemptQues, btnNext and errorMsg are
     * already set when the watcher is attached.
     */
    private void init(View view) {

        mcqRecyclerView = view.findViewById(R.id.testgenMCQlist);
        testgenMCQback=view.findViewById(R.id.testgenMCQback);
        testGenTypeLoader = view.findViewById(R.id.testgenMCQloader);
        // Stays visible until loadMCQType or loadMCQLevel hides it.
        testGenTypeLoader.show();

        // All three callbacks disable Next first and re-enable it only when the count fits both
        // the available questions and QUESTIONS_LIMIT. Example: with 150 available, "180" shows
        // the available-questions error; with 300 available, "250" shows the 200 error; "120"
        // enables Next.
        etAttemptQues.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                try {
                    btnNext.setEnabled(false);
                    // This callback sees the text before the edit, so empty text is skipped rather
                    // than parsed.
                    if (etAttemptQues.getText().toString() != null && !etAttemptQues.getText().toString().isEmpty()) {
                        int selectedQuestionsNum=Integer.parseInt(String.valueOf(etAttemptQues.getText()));
                        errorMsg.hide();
                        if(selectedQuestionsNum>mListener.getAvailableQuestions()){
                            errorMsg.showError("Cannot be more than available questions.");
                        }else if(selectedQuestionsNum>QUESTIONS_LIMIT){
                            errorMsg.showError("Cannot be more than "+QUESTIONS_LIMIT+" questions.");
                        } else if (!TextUtils.isEmpty(String.valueOf(etAttemptQues.getText()))) {
                            btnNext.setEnabled(true);
                        }
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "beforeTextChanged: ", ex);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    btnNext.setEnabled(false);
                    // Empty or non-numeric text throws NumberFormatException, which the catch only
                    // logs, leaving Next disabled.
                    int selectedQuestionsNum=Integer.parseInt(String.valueOf(etAttemptQues.getText()));
                    errorMsg.hide();
                    if(selectedQuestionsNum>mListener.getAvailableQuestions()){
                        errorMsg.showError("Cannot be more than available questions.");
                    }else if(selectedQuestionsNum>QUESTIONS_LIMIT){
                        errorMsg.showError("Cannot be more than "+QUESTIONS_LIMIT+" questions.");
                    } else if (!TextUtils.isEmpty(String.valueOf(etAttemptQues.getText()))) {
                        btnNext.setEnabled(true);
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "Exception while changing text", ex);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    btnNext.setEnabled(false);
                    int selectedQuestionsNum=Integer.parseInt(String.valueOf(etAttemptQues.getText()));
                    errorMsg.hide();
                    if(selectedQuestionsNum>mListener.getAvailableQuestions()){
                        errorMsg.showError("Cannot be more than available questions.");
                    }else if(selectedQuestionsNum>QUESTIONS_LIMIT){
                        errorMsg.showError("Cannot be more than "+QUESTIONS_LIMIT+" questions.");
                    } else if (!TextUtils.isEmpty(String.valueOf(etAttemptQues.getText())) && selectedQuestionsNum > 0) {
                        btnNext.setEnabled(true);
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "Exception after text change", ex);
                }
            }
        });
        testgenMCQback.setOnClickListener(this);

    }

    /**
     * Relies on chapterAdapter already being set; the list is given to it under the "type" key
     * before it is attached and the loader hidden.
     */
    private void loadMCQType(List<WonderLabels> mcqTypeList) {

        this.mcqTypeList = new ArrayList<>();

        this.mcqTypeList = mcqTypeList;

        chapterAdapter.setData(mcqTypeList, "type");
        mcqRecyclerView.setAdapter(chapterAdapter);
        testGenTypeLoader.smoothToHide();
    }

    /**
     * Shows the total and prefills the box with it, capped at QUESTIONS_LIMIT: 350 shows "350
     * Questions" and prefills 200, while 120 prefills 120. Setting the text fires the watcher, so
     * Next reflects the prefilled value.
     */
    private void setAvailableQuestions(int allQuestions) {
        String qCount=allQuestions+" Questions";
        tvQuestionsCount.setText(qCount);
        if(allQuestions>QUESTIONS_LIMIT){
            etAttemptQues.setText(String.valueOf(QUESTIONS_LIMIT));
        } else etAttemptQues.setText(String.valueOf(allQuestions));
        if(etAttemptQues.getText()!=null){
            // Puts the cursor after the prefilled digits so editing continues from the end.
            etAttemptQues.setSelection(etAttemptQues.getText().length());
        }
    }

    /**
     * Flattens every label's values into one level list. Two or more levels show the spinner and
     * store the first; exactly one is stored with the spinner hidden; none leaves the stored level
     * unchanged. In each case the count section is shown and the loader hidden.
     */
    public void loadMCQLevel(List<WonderLabels> quesLevelList) {
        List list = new ArrayList();
        for (WonderLabels wl : quesLevelList) {
            list.addAll(wl.getValues());
        }
        lnQuesCount.setVisibility(View.VISIBLE);
        if (!list.isEmpty() && list.size() != 1) {
            lnMcqLevel.setVisibility(View.VISIBLE);
            ArrayAdapter adapter = new ArrayAdapter(mContext,
                    android.R.layout.simple_spinner_dropdown_item, list);
            spinMcqType.setAdapter(adapter);
            // The listener is attached in a posted runnable, after the first level below has
            // already been stored directly.
            spinMcqType.post(
                    () -> {
                        spinMcqType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // The chosen level is stored through setDifficultyLevel, and the
                                // count is refreshed for it.
                                WonderSession.setDifficultyLevel((String) list.get(position));
                                // The count is read after the new level is stored, so the prefill
                                // follows the chosen level.
                                setAvailableQuestions(mListener.getAvailableQuestions());
                            }
                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    }
            );
            // Stores a default level so a count is shown before the user touches the spinner.
            WonderSession.setDifficultyLevel((String) list.get(0));
            setAvailableQuestions(mListener.getAvailableQuestions());
        } else {
            lnMcqLevel.setVisibility(View.GONE);
            if(list.size() == 1) {
                WonderSession.setDifficultyLevel((String) list.get(0));
                setAvailableQuestions(mListener.getAvailableQuestions());
            }
        }
        lnMcqNum.setVisibility(View.VISIBLE);

        testGenTypeLoader.smoothToHide();
    }

    public static void hideMCQLevel() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, otherwise attaching fails at once.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        mContext = context;
    }

    @Override
    @Optional
    @OnClick({R.id.testgenCancel, R.id.testgenMCQnext, R.id.btnNext})
    public void onClick(View v) {
        // Receives the ButterKnife-bound clicks as well as the back icon registered in init.
        switch (v.getId()) {
            case R.id.testgenCancel:    /*Cancel the operation*/
                mListener.onBottomSheetClose();
                break;
            // Reached through the setOnClickListener(this) call in init.
            case R.id.testgenMCQback:
                mListener.onBottomSheetBack();
                break;
            case R.id.testgenMCQnext:
            case R.id.btnNext:
                // The typed count is stored through setQuestionCount before moving on. Next is only
                // enabled once the watcher has accepted this text.
                WonderSession.setQuestionCount(String.valueOf(etAttemptQues.getText()));
                // No chapters are passed here; the screen name tells the host which step finished.
                mListener.onBottomSheetNext(null, SCREEN_TEST_GEN_MCQ_TYPES_NOS);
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
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.test_gen_mcq_type_no_fragment, container, false);
        // Binding must come before init, which uses the bound views.
        ButterKnife.bind(this, v);
        init(v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the static loader only if it still points at this view's loader, leaving one set
        // by another view in place.
        if (testGenTypeLoader == getView().findViewById(R.id.testgenMCQloader)) {
            testGenTypeLoader = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the static reference to the host once the fragment is detached.
        mListener = null;
    }

    public void onTestGenQuizTypeResponse(List<WonderLabels> quizTypeList, String from) {
        try {
            // For "type", exactly one label with exactly one value is stored through setTestType.
            // Any other answer is only logged. All other sources are treated as the level list.
            if (from.equalsIgnoreCase("type")) {
                if (quizTypeList.size() == 1 && quizTypeList.get(0).values.size() == 1) {
                    WonderSession.setTestType(quizTypeList.get(0).values.get(0));
                } else {
                    Log.e(TAG, "onTestGenQuizTypeResponse: More than one type found " + quizTypeList);
                }
            } else {
                loadMCQLevel(quizTypeList);
            }
        } catch (Exception ex) {
            // Any exception, such as one from a null from or list, is printed and dropped.
            ex.printStackTrace();
        }
    }

    /**
     * Keeps the chapters in the static field for later getMCQLevel calls and shows the loader
     * until a list response hides it.
     */
    public void onTestGenertorResponse(List selectedChaps) {
        testGenTypeLoader.show();
        this.selectedChaps=selectedChaps;
    }

    /**
     * Implemented by the host activity, as onAttach requires; getAvailableQuestions is read by the
     * watcher and by setAvailableQuestions.
     */
    public interface OnFragmentInteractionListener {
        void onTestGenFragmentInteraction(Uri uri);

        void onTestGenQuesLevelRequest(List selectedChapters, String typeId);

        void onTestGenQuesTypeRequest(List selectedChapters);

        void onBottomSheetBack();

        void onBottomSheetNext(List selectedChapters, String screen);

        void onBottomSheetClose();
        int getAvailableQuestions();
    }
}
