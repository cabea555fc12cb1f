/*
 * Walks the user through three stages of preference picking: one level, then one or more syllabi,
 * then one or more grades. Each stage is a two-column grid in its own RecyclerView, and each pick
 * is written straight into WonderPrefs. On create it reads the SHOW_FROM and MODE extras, fetches
 * the first page of books with empty filters, and keeps the response's bookTags array as the
 * source from which levels, boards and grades are parsed. The stage on screen is tracked by the
 * title view's tag and the Next button's text, which onClick reads to decide where to go.
 * Finishing with Done, or backing out of a first-time run, returns a PRE_STATUS extra with
 * RESULT_OK.
 */
package com.mellevo.wonderpublish.views.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.WonderStoreApi;
import com.android.wslibrary.prefs.WonderPrefs;
import com.android.wslibrary.processing.WSResponseParser;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.InternetConnectionChecker;
import com.mellevo.wonderpublish.utils.LabelState;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.adapters.UserPrefSelectGradeAdapter;
import com.mellevo.wonderpublish.views.adapters.UserPrefSelectLevelAdapter;
import com.mellevo.wonderpublish.views.adapters.UserPrefSelectSyllabusAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserPreferanceSelectionActivity extends BaseActivity {

    @BindView(R.id.button_back)
    Button buttonBack;
    @BindView(R.id.button_clear)
    Button buttonClear;
    @BindView(R.id.recycler_view_level)
    RecyclerView recyclerViewLevel;
    @BindView(R.id.recycler_view_syllabus)
    RecyclerView recyclerViewSyllabus;
    @BindView(R.id.recycler_view_grade)
    RecyclerView recyclerViewGrade;
    @BindView(R.id.button_next_level)
    Button buttonNextLevel;
    @BindView(R.id.text_view_title_level)
    TextView textViewTitleLevel;
    @BindView(R.id.text_view_title_level_stage)
    TextView textViewTitleLevelStage;
    @BindView(R.id.lottie_view)
    LottieAnimationView lottieView;
    @BindView(R.id.text_view_server_message)
    TextView textViewServerMessage;

    private UserPrefSelectLevelAdapter userPrefSelectLevelAdapter;
    private UserPrefSelectSyllabusAdapter userPrefSelectSyllabusAdapter;
    private UserPrefSelectGradeAdapter userPrefSelectGradeAdapter;
    private Context mContext;
    private WonderPrefs wonderPubSharedPrefs;

    /**
     * Holds the bookTags array from the server and stays null until a successful response whose
     * books value is not "[]". Only setLevelDataToGrid checks it for null; the other grid builders
     * hand it to the parser as it is.
     */
    private JSONArray arrayAllFilterData = null;
    /**
     * These five ids are passed unchanged as the filter arguments of getBooksByPage, and nothing
     * in this class assigns them, so the one request made here carries empty strings for each.
     */
    private String levelId = "";
    private String syllabusId = "";
    private String gradeId = "";
    private String subjectId = "";
    private String publisherId = "";
    /**
     * selectedLevelFinal is the level used to parse grades and the level handed to the level
     * adapter. It is copied from prefs before most stage changes so the grid builders see the
     * saved value. The syllabus and grade fields keep the first saved entry of each list.
     */
    private String selectedLevelFinal = "";
    private String selectedSyllabusFinal = "";
    private String selectedGradeFinal = "";

    @BindView(R.id.loader_main)
    AVLoadingIndicatorView loaderMain;
    @BindView(R.id.layout_issue)
    RelativeLayout layoutIssue;

    /**
     * The labels currently shown in each grid, in display order, rebuilt from arrayAllFilterData
     * every time a stage is drawn.
     */
    private ArrayList<String> alLevelName;
    private ArrayList<String> alSyllabusName;
    private ArrayList<String> alGradeName;

    /**
     * Defaults that onCreate replaces with the SHOW_FROM and MODE extras. showFrom picks the first
     * stage drawn after loading. A MODE of "change" means editing saved preferences; any other
     * value is handled as a first-time run.
     */
    private String showFrom = "level";
    private String comingFor = "set";

    /**
     * Labels the user has picked, written back into prefs after every change. Some paths replace
     * these references with the list returned by the prefs getter.
     */
    private List<String> syllabusList = new ArrayList<>();
    private List<String> gradeList = new ArrayList<>();

    /**
     * One LabelState per displayed label, at the same index as in the grid, recording whether that
     * label is picked. The tap handlers index into them by position, so they must be rebuilt
     * whenever the matching label list is rebuilt.
     */
    private List<LabelState> syllabusListComplete = new ArrayList<>();
    private List<LabelState> gradeListComplete = new ArrayList<>();
    private FirebaseAnalytics mFirebaseAnalytics;


    @Override
    protected int getLayoutResource() {

        // The base class is handed this layout id rather than the activity calling setContentView
        // itself.
        return R.layout.activity_user_preferance_selection;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding runs after super.onCreate and before setUpView and the button calls below, so
        // every @BindView field is filled before it is used.
        ButterKnife.bind(this);
        mContext = this;
        wonderPubSharedPrefs = WonderPrefs.getInstance(UserPreferanceSelectionActivity.this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "User_Preference_Selection");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "screen");
        // Logs one screen-open event each time the activity is created.
        mFirebaseAnalytics.logEvent("SET_PREFERENCE", bundle);

        // setStatusBarColor and setNavigationBarColor exist from API 21. Both bars are painted
        // black, and the light-status-bar flag is cleared so the status icons are drawn light on
        // the dark bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = UserPreferanceSelectionActivity.this.getWindow();
            window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.black));

            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black));
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

            // ADJUST_NOTHING keeps the window from resizing or panning when a keyboard opens.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }

        // getStringExtra returns null for an absent key, so a caller is expected to supply both
        // extras.
        if (getIntent() != null) {
            showFrom = getIntent().getStringExtra("SHOW_FROM");
            comingFor = getIntent().getStringExtra("MODE");
        }

        // Next starts disabled. Throughout this class the white drawable marks Next as disabled
        // and the black drawable marks it as enabled.
        buttonNextLevel.setEnabled(false);
        buttonNextLevel.setBackgroundResource(R.drawable.bg_white_rounded);

        // Layout managers are attached before loading starts, so any adapter set from the response
        // callback lands on a RecyclerView that can lay it out.
        setUpView();
        getAllFilterData();

    }

    /**
     * Without a network it only shows the issue layout. Otherwise it shows the loader, requests
     * page 1 with the empty filter ids, and on success stores bookTags and draws the starting
     * stage chosen from showFrom and comingFor. Every grid drawn afterwards is parsed from the
     * array stored here.
     */
    private void getAllFilterData() {
        try {

            InternetConnectionChecker internetConnectionChecker = new InternetConnectionChecker();
            boolean isNetworkAvailable = internetConnectionChecker.isNetworkConnected(UserPreferanceSelectionActivity.this);

            if (isNetworkAvailable) {

                loaderMain.smoothToShow();
                WonderStoreApi wonderStoreApi = new WonderStoreApi();
                wonderStoreApi.getBooksByPage(levelId, syllabusId, gradeId, subjectId, publisherId, String.valueOf(1), new ResultListener() {
                    @Override
                    public void onWSResultFailed(String s, int i) {

                        // On failure the loader is hidden, the issue layout shows a fixed message,
                        // and Utils turns the returned code into a toast.
                        loaderMain.smoothToHide();
                        layoutIssue.setVisibility(View.VISIBLE);
                        textViewServerMessage.setText("couldn't connect to server, Please try after some time.");
                        Utils.showErrorToast(mContext, i);
                    }

                    @Override
                    public void onWSResultSuccess(JSONObject jsonObject, int i) {
                        try {


                            loaderMain.smoothToHide();
                            layoutIssue.setVisibility(View.GONE);

                            // optString returns an empty string rather than null for a missing
                            // key. So the grid is skipped only when books is literally "[]",
                            // ignoring case.
                            if (jsonObject.optString("books") != null) {

                                if (!jsonObject.optString("books").equalsIgnoreCase("[]")) {
                                    // getString returns the text of the bookTags value whether it
                                    // is stored as a nested array or as a string, and new
                                    // JSONArray parses that text. A missing bookTags key throws
                                    // here, the catch below prints it, and no grid is drawn.
                                    arrayAllFilterData = new JSONArray(jsonObject.getString("bookTags"));

                                    //show filter data
                                    if(showFrom.equalsIgnoreCase("level")) {

                                        // When editing, the level grid is rebuilt with the saved
                                        // level already marked, and the saved syllabi and grades
                                        // are left as they are.
                                        if(comingFor.equalsIgnoreCase("change")){

                                                onLevelSelectedChange(wonderPubSharedPrefs.getUserLevelPref());

                                        }else {

                                            setLevelDataToGrid();

                                        }

                                    }else if(showFrom.equalsIgnoreCase("syllabus")){


                                        // Starting at the syllabus stage, the level is taken from
                                        // prefs so the board list matches the saved level.
                                        selectedLevelFinal = wonderPubSharedPrefs.getUserLevelPref();
                                        setSyllabusDataToGrid();

                                    }else if(showFrom.equalsIgnoreCase("grade") &&
                                            wonderPubSharedPrefs.getUserSyllabusPref().size() > 0){

                                        // The grade stage is chosen only when at least one
                                        // syllabus is saved; with none, control falls to the level
                                        // grid below.
                                        selectedLevelFinal = wonderPubSharedPrefs.getUserLevelPref();

                                        if (wonderPubSharedPrefs.getUserSyllabusPref().size() > 0){
                                            selectedSyllabusFinal = wonderPubSharedPrefs.getUserSyllabusPref().get(0);
                                        }
                                        setGradeDataToGrid();

                                    }else{

                                        // Any other showFrom value starts at the level stage.
                                        setLevelDataToGrid();

                                    }


                                }

                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            } else {

                layoutIssue.setVisibility(View.VISIBLE);
                textViewServerMessage.setText("Please check your internet connection.");

            }

        } catch (Exception e) {
            // Hides the loader in case the failure came after smoothToShow.
            loaderMain.smoothToHide();
            e.printStackTrace();
        }
    }

    /**
     * Switches the screen to the grade stage and builds the grade labels for selectedLevelFinal
     * under every saved syllabus. The labels are merged, sorted and de-duplicated, each is paired
     * with a LabelState from gradeList, and the result goes to a fresh adapter.
     */
    private void setGradeDataToGrid() {
        try {

            recyclerViewLevel.setVisibility(View.GONE);
            recyclerViewSyllabus.setVisibility(View.GONE);
            recyclerViewGrade.setVisibility(View.VISIBLE);
            buttonClear.setVisibility(View.VISIBLE);
            buttonBack.setVisibility(View.VISIBLE);
            buttonBack.setText("Back");
            textViewTitleLevel.setText("Level 3");
            // onClick reads this tag with contains() to know which stage Back and Next act on, so
            // the tag and title must change together.
            textViewTitleLevelStage.setTag("Grade");
            buttonNextLevel.setText("Done");

            alGradeName = new ArrayList<>();
            ArrayList<String> editedList = new ArrayList<>();
            // The first test is implied by the second, so this branch runs for exactly one saved
            // syllabus. Zero or several saved syllabi take the loop below.
            if(wonderPubSharedPrefs.getUserSyllabusPref().size() != 0 && wonderPubSharedPrefs.getUserSyllabusPref().size() == 1) {

                alGradeName = WSResponseParser.getGrades(arrayAllFilterData, selectedLevelFinal, wonderPubSharedPrefs.getUserSyllabusPref().get(0));
                // Drops the first entry the parser returns for each syllabus before the lists are
                // merged.
                alGradeName.remove(0);
                // String order, not numeric: grades "9" and "10" sort as "10", "9".
                Collections.sort(alGradeName);

            }else {

                // Example: syllabi A and B whose grade lists, after the first entries are dropped,
                // are [2, 1] and [3, 2]. These merge to [2, 1, 3, 2] and sort to [1, 2, 2, 3], and
                // the set below reduces that to [1, 2, 3]. With no saved syllabus the loop does
                // not run and the grid is empty.
                for (int i=0;i<wonderPubSharedPrefs.getUserSyllabusPref().size();i++) {

                    alGradeName = WSResponseParser.getGrades(arrayAllFilterData, selectedLevelFinal, wonderPubSharedPrefs.getUserSyllabusPref().get(i));
                    alGradeName.remove(0);
                    editedList.addAll(alGradeName);
                    // Clearing empties the list the parser returned, after its items have been
                    // copied into editedList.
                    alGradeName.clear();

                }
                alGradeName.addAll(editedList);
                Collections.sort(alGradeName);
            }


            // A new adapter is made on every draw, so any state in the previous adapter is
            // discarded.
            userPrefSelectGradeAdapter = new UserPrefSelectGradeAdapter(mContext, UserPreferanceSelectionActivity.this);

            // Passing the labels through a LinkedHashSet removes duplicates from the merged
            // multi-syllabus list while keeping the sorted order produced above.
            final Set<String> mySet = new LinkedHashSet<String>();
            mySet.addAll(alGradeName);
            alGradeName.clear();
            alGradeName.addAll(mySet);

            // Each grade is flagged when it is already in gradeList, matching what the adapter
            // shows.
            gradeListComplete.clear();
            for (int i = 0; i < alGradeName.size(); i++) {
                LabelState labelState = new LabelState();
                labelState.setLabel(alGradeName.get(i));
                labelState.setEnabled(isSelected(gradeList, alGradeName.get(i)));
                gradeListComplete.add(labelState);
            }

            // The adapter receives gradeList so it can mark the same labels that gradeListComplete
            // flags.
            userPrefSelectGradeAdapter.setGradeDala(alGradeName, gradeList);
            recyclerViewGrade.setAdapter(userPrefSelectGradeAdapter);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Builds the level grid from the stored array, dropping the parser's first entry, and passes
     * selectedLevelFinal as the chosen level. It does nothing until the response has been stored.
     */
    private void setLevelDataToGrid() {
        try {

            if (arrayAllFilterData != null) {
                alLevelName = new ArrayList<>();
                alLevelName = WSResponseParser.getLevels(arrayAllFilterData);
                userPrefSelectLevelAdapter = new UserPrefSelectLevelAdapter(mContext, UserPreferanceSelectionActivity.this);
                alLevelName.remove(0);
                userPrefSelectLevelAdapter.setLevelDala(alLevelName, selectedLevelFinal);
                recyclerViewLevel.setAdapter(userPrefSelectLevelAdapter);
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Switches to the syllabus stage and lists the boards for the level saved in prefs. The first
     * parser entry is dropped and the rest sorted before the LabelState list is built, so indexes
     * match the adapter's order.
     */
    private void setSyllabusDataToGrid(){
        try{

            recyclerViewLevel.setVisibility(View.GONE);
            recyclerViewSyllabus.setVisibility(View.VISIBLE);
            buttonClear.setVisibility(View.VISIBLE);
            buttonBack.setVisibility(View.VISIBLE);
            buttonBack.setText("Back");
            textViewTitleLevel.setText("Level 2");
            textViewTitleLevelStage.setTag("Syllabus");
            buttonNextLevel.setText("Next");

            alSyllabusName = new ArrayList<>();
            // Reads the level from prefs rather than selectedLevelFinal, so it shows boards for
            // whatever level was last saved.
            alSyllabusName = WSResponseParser.getBoards(arrayAllFilterData, wonderPubSharedPrefs.getUserLevelPref());
            userPrefSelectSyllabusAdapter = new UserPrefSelectSyllabusAdapter(mContext, UserPreferanceSelectionActivity.this);
            alSyllabusName.remove(0);
            Collections.sort(alSyllabusName);

            // Each syllabus is flagged when it is already in syllabusList, matching what the
            // adapter shows.
            syllabusListComplete.clear();
            for (int i = 0; i < alSyllabusName.size(); i++) {
                LabelState stateHolder = new LabelState();
                stateHolder.setLabel(alSyllabusName.get(i));
                stateHolder.setEnabled(isSelected(syllabusList, alSyllabusName.get(i)));
                syllabusListComplete.add(stateHolder);
            }

            userPrefSelectSyllabusAdapter.setSyllabusDala(alSyllabusName,syllabusList);
            recyclerViewSyllabus.setAdapter(userPrefSelectSyllabusAdapter);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Gives all three grids a two-column GridLayoutManager. Nested scrolling is turned off so each
     * grid scrolls with its parent instead of on its own.
     */
    private void setUpView() {
        try {

            //showing level selection
            recyclerViewLevel.setLayoutManager(new GridLayoutManager(mContext, 2));
            recyclerViewLevel.setNestedScrollingEnabled(false);

            recyclerViewSyllabus.setLayoutManager(new GridLayoutManager(mContext, 2));
            recyclerViewSyllabus.setNestedScrollingEnabled(false);

            recyclerViewGrade.setLayoutManager(new GridLayoutManager(mContext, 2));
            recyclerViewGrade.setNestedScrollingEnabled(false);

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * Case-insensitive linear search: "cbse" matches "CBSE". An empty list returns false.
     */
    private boolean isSelected(List<String> selected, String label) {
        for (String s : selected) {
            if (s.equalsIgnoreCase(label)) {
                return true;
            }
        }
        return false;
    }

    /**
     * When editing, the screen can only be left once both syllabi and grades are saved; otherwise
     * it stays, disables Next and asks for a choice. On a first run it always leaves, returning
     * PRE_STATUS "notDone" with RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        try {

            //change stage happened else it's first time

            if(comingFor.equalsIgnoreCase("change")) {

                if(wonderPubSharedPrefs.getUserSyllabusPref().size() > 0 &&
                        wonderPubSharedPrefs.getUserGradePref().size() > 0) {
                    finish();
                    super.onBackPressed();
                }else{

                    buttonNextLevel.setEnabled(false);
                    buttonNextLevel.setBackgroundResource(R.drawable.bg_white_rounded);
                    Toast.makeText(UserPreferanceSelectionActivity.this,"Please select your preference.",Toast.LENGTH_SHORT).show();
                }
            }else{

                Intent intent = new Intent();
                intent.putExtra("PRE_STATUS","notDone");
                setResult(RESULT_OK, intent);
                finish();
                super.onBackPressed();

            }
        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    /**
     * Handles the three buttons. The stage comes from the title tag, and Back and Next also check
     * their own text.
     */
    @OnClick({R.id.button_back, R.id.button_clear, R.id.button_next_level})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_back:

                try {

                    // Back steps from Syllabus to Level and from Grade to Syllabus. At the Level
                    // stage Back is invisible and neither branch matches.
                    if (buttonBack.getText().toString().equalsIgnoreCase("Back") &&
                            textViewTitleLevelStage.getTag().toString().contains("Syllabus")) {

                        // Next is re-enabled unless the saved level is an empty string; a null
                        // level also enables it.
                        if (wonderPubSharedPrefs.getUserLevelPref() == null ||
                                !(wonderPubSharedPrefs.getUserLevelPref().isEmpty())) {

                            buttonNextLevel.setEnabled(true);
                            buttonNextLevel.setBackgroundResource(R.drawable.bg_black_rounded);

                        }else{

                            buttonNextLevel.setEnabled(false);
                            buttonNextLevel.setBackgroundResource(R.drawable.bg_white_rounded);

                        }

                        recyclerViewLevel.setVisibility(View.VISIBLE);
                        recyclerViewSyllabus.setVisibility(View.GONE);
                        buttonBack.setVisibility(View.INVISIBLE);
                        buttonClear.setVisibility(View.INVISIBLE);
                        textViewTitleLevel.setText("Select Level 1");
                        textViewTitleLevelStage.setTag("Level");
                        buttonNextLevel.setText("Next");
                        // selectedLevelFinal is restored from prefs so the level grid marks the
                        // saved level.
                        selectedLevelFinal = wonderPubSharedPrefs.getUserLevelPref();
                        setLevelDataToGrid();
                    }else if (buttonBack.getText().toString().equalsIgnoreCase("Back") &&
                            textViewTitleLevelStage.getTag().toString().contains("Grade")) {

                        // Next is disabled only when the saved syllabus list exists and is empty.
                        if(wonderPubSharedPrefs.getUserSyllabusPref() != null &&
                                wonderPubSharedPrefs.getUserSyllabusPref().size() == 0){

                            buttonNextLevel.setEnabled(false);
                            buttonNextLevel.setBackgroundResource(R.drawable.bg_white_rounded);

                        }else{

                            buttonNextLevel.setEnabled(true);
                            buttonNextLevel.setBackgroundResource(R.drawable.bg_black_rounded);
                        }

                        recyclerViewLevel.setVisibility(View.GONE);
                        recyclerViewSyllabus.setVisibility(View.VISIBLE);
                        recyclerViewGrade.setVisibility(View.GONE);
                        textViewTitleLevel.setText("Level 2");
                        textViewTitleLevelStage.setTag("Syllabus");
                        buttonNextLevel.setText("Next");

                        // syllabusList now refers to the list returned by prefs, so the grid marks
                        // the saved syllabi and later toggles act on that list.
                        syllabusList = wonderPubSharedPrefs.getUserSyllabusPref();
                        setSyllabusDataToGrid();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


                break;
            case R.id.button_clear:

                // Next is disabled first, whichever branch runs below.
                try{

                    buttonNextLevel.setEnabled(false);
                    buttonNextLevel.setBackgroundResource(R.drawable.bg_white_rounded);

                    // Clear empties only the visible stage, and only when that stage has saved
                    // picks; otherwise a toast says nothing is selected. Clearing syllabi leaves
                    // saved grades untouched.
                    if(recyclerViewSyllabus.getVisibility() == View.VISIBLE &&
                            wonderPubSharedPrefs.getUserSyllabusPref() != null && wonderPubSharedPrefs.getUserSyllabusPref().size() > 0){


                        syllabusList.clear();
                        syllabusListComplete.clear();

                        wonderPubSharedPrefs.setUserSyllabusPref(syllabusList);

                        setSyllabusDataToGrid();

                    }else if(recyclerViewGrade.getVisibility() == View.VISIBLE &&
                            wonderPubSharedPrefs.getUserGradePref() != null && wonderPubSharedPrefs.getUserGradePref().size() > 0
                            && wonderPubSharedPrefs.getUserSyllabusPref().size() > 0){

                        // Grades are cleared only when at least one syllabus is also saved, since
                        // setGradeDataToGrid rebuilds the grid from saved syllabi.
                        gradeList.clear();
                        gradeListComplete.clear();

                        wonderPubSharedPrefs.setUserGradePref(gradeList);
                        setGradeDataToGrid();

                    }else{

                        Toast.makeText(UserPreferanceSelectionActivity.this,"Nothing selected.",Toast.LENGTH_SHORT).show();

                    }

                }catch (Exception e){

                    e.printStackTrace();

                }
                break;
            case R.id.button_next_level:

                try {

                    // Each step forward needs a saved pick at the current stage: a non-empty level
                    // to reach Syllabus, one or more syllabi to reach Grade, and one or more
                    // grades to finish. Anything else falls to the toast at the end.
                    if (buttonNextLevel.getText().toString().equalsIgnoreCase("next") &&
                            textViewTitleLevelStage.getTag().toString().contains("Level") &&
                            !(wonderPubSharedPrefs.getUserLevelPref().isEmpty())) {

                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "User_Preference_Selection");
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Settings");
                        mFirebaseAnalytics.logEvent("SET_PREFERENCE_LEVEL_SET", bundle);

                        // Next's state on the syllabus stage follows whether syllabi are already
                        // saved, so returning to a filled stage keeps it usable.
                        if(wonderPubSharedPrefs.getUserSyllabusPref() != null &&
                                wonderPubSharedPrefs.getUserSyllabusPref().size() == 0){

                            //if syllabus not selected then disable
                            buttonNextLevel.setEnabled(false);
                            buttonNextLevel.setBackgroundResource(R.drawable.bg_white_rounded);

                        }else{

                            buttonNextLevel.setEnabled(true);
                            buttonNextLevel.setBackgroundResource(R.drawable.bg_black_rounded);
                        }

                        // When editing, the saved syllabi are reloaded and marked in the grid; on
                        // a first run the grid is drawn from syllabusList, which onLevelSelected
                        // empties.
                        if(comingFor.equalsIgnoreCase("change")) {

                            syllabusList = wonderPubSharedPrefs.getUserSyllabusPref();
                            onSyllabusSelectedChange(syllabusList);

                        }else {

                            selectedLevelFinal = wonderPubSharedPrefs.getUserLevelPref();
                            setSyllabusDataToGrid();

                        }
                    }
                    else if(buttonNextLevel.getText().toString().equalsIgnoreCase("next") &&
                            textViewTitleLevelStage.getTag().toString().contains("Syllabus") &&
                            wonderPubSharedPrefs.getUserSyllabusPref().size() > 0){

                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "User_Preference_Selection");
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Settings");
                        mFirebaseAnalytics.logEvent("SET_PREFERENCE_SYLLABUS_SET", bundle);

                        // On the grade stage Next, now labelled Done, is enabled only if grades
                        // are already saved.
                        if(wonderPubSharedPrefs.getUserGradePref() != null &&
                                wonderPubSharedPrefs.getUserGradePref().size() == 0){

                            //if grade not selected then disable
                            buttonNextLevel.setEnabled(false);
                            buttonNextLevel.setBackgroundResource(R.drawable.bg_white_rounded);

                        }else{

                            buttonNextLevel.setEnabled(true);
                            buttonNextLevel.setBackgroundResource(R.drawable.bg_black_rounded);
                        }

                        if(comingFor.equalsIgnoreCase("change")) {

                            // gradeList is loaded from prefs before being passed, so the field and
                            // the argument of onGradeSelectedChange hold the same list.
                            gradeList = wonderPubSharedPrefs.getUserGradePref();
                            selectedLevelFinal = wonderPubSharedPrefs.getUserLevelPref();
                            if (wonderPubSharedPrefs.getUserSyllabusPref().size() > 0){
                                selectedSyllabusFinal = wonderPubSharedPrefs.getUserSyllabusPref().get(0);
                            }
                            onGradeSelectedChange(gradeList);

                        }else {

                            selectedLevelFinal = wonderPubSharedPrefs.getUserLevelPref();
                            if (wonderPubSharedPrefs.getUserSyllabusPref().size() > 0){
                                selectedSyllabusFinal = wonderPubSharedPrefs.getUserSyllabusPref().get(0);
                            }
                            setGradeDataToGrid();

                        }

                    }
                    else if(buttonNextLevel.getText().toString().equalsIgnoreCase("Done") &&
                            wonderPubSharedPrefs.getUserGradePref().size() > 0){

                        buttonNextLevel.setEnabled(true);
                        buttonNextLevel.setBackgroundResource(R.drawable.bg_black_rounded);
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "User_Preference_Selection");
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Settings");
                        mFirebaseAnalytics.logEvent("SET_PREFERENCE_DONE", bundle);

                        // Both modes return the same result: RESULT_OK with PRE_STATUS "done".
                        if(comingFor.equalsIgnoreCase("change")){

                            Intent intent = new Intent();
                            intent.putExtra("PRE_STATUS","done");
                            setResult(RESULT_OK, intent);
                            finish();

                        }else{

                            Intent intent = new Intent();
                            intent.putExtra("PRE_STATUS","done");
                            setResult(RESULT_OK, intent);
                            finish();

                        }

                    }
                    else{

                        Toast.makeText(UserPreferanceSelectionActivity.this,"Please select your preference.",Toast.LENGTH_SHORT).show();

                    }

                } catch (Exception e) {

                    e.printStackTrace();

                }
                break;
        }
    }

    /**
     * Saves the tapped level, also as the last level search, and empties the syllabus and grade
     * picks in memory and in prefs. This ensures lower stages never keep choices made under
     * another level. The existing adapter then gets the new level to mark.
     */
    public void onLevelSelected(String level){

        try {

            buttonNextLevel.setEnabled(true);
            buttonNextLevel.setBackgroundResource(R.drawable.bg_black_rounded);

            wonderPubSharedPrefs.setUserLevelPref(level);
            wonderPubSharedPrefs.setLastLevelSearch(level);

            selectedLevelFinal = level;

            //reset the pref
            syllabusList.clear();
            syllabusListComplete.clear();
            wonderPubSharedPrefs.setUserSyllabusPref(syllabusList);
            gradeList.clear();
            gradeListComplete.clear();
            wonderPubSharedPrefs.setUserGradePref(gradeList);

            userPrefSelectLevelAdapter.setLevelDala(alLevelName, level);

        }catch (Exception e){

            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the level grid from the stored array with the given level marked, without clearing
     * any saved syllabus or grade.
     */
    public void onLevelSelectedChange(String level){

        try {

            buttonNextLevel.setEnabled(true);
            buttonNextLevel.setBackgroundResource(R.drawable.bg_black_rounded);

            alLevelName = new ArrayList<>();
            alLevelName = WSResponseParser.getLevels(arrayAllFilterData);
            userPrefSelectLevelAdapter =
                    new UserPrefSelectLevelAdapter(mContext, UserPreferanceSelectionActivity.this);
            alLevelName.remove(0);
            userPrefSelectLevelAdapter.setLevelDala(alLevelName, level);
            recyclerViewLevel.setAdapter(userPrefSelectLevelAdapter);

        }catch (Exception e){

            e.printStackTrace();
        }
    }

    /**
     * Toggles the syllabus at the given adapter position. Example: with ["CBSE"] picked, tapping
     * CBSE again flips its state off, removes it, saves [] and disables Next. Any syllabus change
     * also clears saved grades, since the grade list depends on the syllabi.
     */
    public void onSyllabusSelected(String syllabus, int position){
        try {

            buttonNextLevel.setEnabled(true);
            buttonNextLevel.setBackgroundResource(R.drawable.bg_black_rounded);

            // The position must index syllabusListComplete, which is built in the same order as
            // alSyllabusName.
            if (syllabusListComplete.get(position).isEnabled()) {
                syllabusListComplete.get(position).setEnabled(false);

                // Removes the matching entry ignoring case.
                for(int i=0;i<syllabusList.size();i++){
                    if(syllabusList.get(i).equalsIgnoreCase(syllabus)){
                        syllabusList.remove(i);
                    }
                }

            } else {
                syllabusListComplete.get(position).setEnabled(true);
                syllabusList.add(syllabus);

            }

            // Saved after every toggle, so prefs always match the grid.
            wonderPubSharedPrefs.setUserSyllabusPref(syllabusList);

            if(wonderPubSharedPrefs.getUserSyllabusPref().size() > 0){
                // The first saved syllabus becomes the last syllabus search.
                wonderPubSharedPrefs.setLastSyllabusSearch(wonderPubSharedPrefs.getUserSyllabusPref().get(0));
                buttonNextLevel.setEnabled(true);
                buttonNextLevel.setBackgroundResource(R.drawable.bg_black_rounded);

            }else{

                buttonNextLevel.setEnabled(false);
                buttonNextLevel.setBackgroundResource(R.drawable.bg_white_rounded);

            }

            //reset grade selection
            gradeList.clear();
            gradeListComplete.clear();
            wonderPubSharedPrefs.setUserGradePref(gradeList);

            if (wonderPubSharedPrefs.getUserSyllabusPref().size() > 0){
                selectedSyllabusFinal = wonderPubSharedPrefs.getUserSyllabusPref().get(0);
            }

            userPrefSelectSyllabusAdapter.setSyllabusDala(alSyllabusName, syllabusList);
            // notifyDataSetChanged makes the grid redraw with the new marks after the adapter
            // receives the updated list.
            userPrefSelectSyllabusAdapter.notifyDataSetChanged();
        }catch (Exception e){

            e.printStackTrace();
        }
    }

    /**
     * Draws the syllabus stage for the level in prefs and marks the labels found in
     * syllabusListData. The adapter is given that same list, so the marks and the adapter agree.
     */
    public void onSyllabusSelectedChange(List<String> syllabusListData){

        try {

            buttonNextLevel.setEnabled(true);
            buttonNextLevel.setBackgroundResource(R.drawable.bg_black_rounded);

            recyclerViewLevel.setVisibility(View.GONE);
            recyclerViewSyllabus.setVisibility(View.VISIBLE);
            buttonClear.setVisibility(View.VISIBLE);
            buttonBack.setVisibility(View.VISIBLE);
            buttonBack.setText("Back");
            textViewTitleLevel.setText("Level 2");
            textViewTitleLevelStage.setTag("Syllabus");
            buttonNextLevel.setText("Next");

            alSyllabusName = new ArrayList<>();
            alSyllabusName = WSResponseParser.getBoards(arrayAllFilterData,wonderPubSharedPrefs.getUserLevelPref());
            userPrefSelectSyllabusAdapter = new UserPrefSelectSyllabusAdapter(mContext, UserPreferanceSelectionActivity.this);
            alSyllabusName.remove(0);
            Collections.sort(alSyllabusName);

            syllabusListComplete.clear();
            for (int i = 0; i < alSyllabusName.size(); i++) {
                LabelState stateHolder = new LabelState();
                stateHolder.setLabel(alSyllabusName.get(i));
                // A label is flagged when any entry of syllabusListData matches it, since the
                // inner loop stops at the first match; with an empty list every label keeps the
                // default of its holder.
                for(int k=0;k<syllabusListData.size();k++){

                    if(syllabusListData.get(k).equalsIgnoreCase(alSyllabusName.get(i))){
                        stateHolder.setEnabled(true);
                        break;
                    }else{
                        stateHolder.setEnabled(false);
                    }
                }

                syllabusListComplete.add(stateHolder);
            }

            userPrefSelectSyllabusAdapter.setSyllabusDala(alSyllabusName, syllabusListData);
            recyclerViewSyllabus.setAdapter(userPrefSelectSyllabusAdapter);

        }catch (Exception e){

            e.printStackTrace();
        }
    }

    /**
     * Toggles the grade at the given adapter position and saves the list. Example: with ["5"]
     * picked, tapping 6 adds it to give ["5", "6"], and selectedGradeFinal stays "5" as the first
     * saved grade. Emptying the list disables Done.
     */
    public void onGradeSelected(String grade, int position){
        try {

            buttonNextLevel.setEnabled(true);
            buttonNextLevel.setBackgroundResource(R.drawable.bg_black_rounded);


            // The position indexes gradeListComplete, which is built from the merged grade list
            // in the same order as the list handed to the adapter.
            if (gradeListComplete.get(position).isEnabled()) {
                gradeListComplete.get(position).setEnabled(false);

                // Removes the matching grade ignoring case.
                for(int i=0;i<gradeList.size();i++){
                    if(gradeList.get(i).equalsIgnoreCase(grade)){
                        gradeList.remove(i);
                    }
                }

            } else {
                gradeListComplete.get(position).setEnabled(true);
                gradeList.add(grade);

            }

            wonderPubSharedPrefs.setUserGradePref(gradeList);

            if(wonderPubSharedPrefs.getUserGradePref().size() > 0){
                selectedGradeFinal = wonderPubSharedPrefs.getUserGradePref().get(0);
                buttonNextLevel.setEnabled(true);
                buttonNextLevel.setBackgroundResource(R.drawable.bg_black_rounded);

            }else{

                buttonNextLevel.setEnabled(false);
                buttonNextLevel.setBackgroundResource(R.drawable.bg_white_rounded);

            }

            // alGradeName is already unique after setGradeDataToGrid, so this pass leaves its
            // content and order unchanged.
            final Set<String> mySet = new LinkedHashSet<String>();
            mySet.addAll(alGradeName);
            alGradeName.clear();
            alGradeName.addAll(mySet);

            // The adapter gets the updated gradeList to redraw its marks.
            userPrefSelectGradeAdapter.setGradeDala(alGradeName, gradeList);

        }catch (Exception e){

            e.printStackTrace();
        }
    }

    /**
     * Draws the grade stage from saved syllabi and marks labels found in the gradeList argument.
     * The argument shadows the field, so the field is not assigned here; the Next handler sets it
     * first.
     */
    public void onGradeSelectedChange(List<String> gradeList){
        try {

            buttonNextLevel.setEnabled(true);
            buttonNextLevel.setBackgroundResource(R.drawable.bg_black_rounded);


            recyclerViewLevel.setVisibility(View.GONE);
            recyclerViewSyllabus.setVisibility(View.GONE);
            recyclerViewGrade.setVisibility(View.VISIBLE);
            buttonClear.setVisibility(View.VISIBLE);
            buttonBack.setVisibility(View.VISIBLE);
            buttonBack.setText("Back");
            textViewTitleLevel.setText("Level 3");
            textViewTitleLevelStage.setTag("Grade");
            buttonNextLevel.setText("Done");

            // Grades are gathered the same way as in setGradeDataToGrid: one syllabus parsed
            // directly, several merged, all sorted as strings.
            alGradeName = new ArrayList<>();
            ArrayList<String> editedList = new ArrayList<>();
            if(wonderPubSharedPrefs.getUserSyllabusPref().size() != 0 && wonderPubSharedPrefs.getUserSyllabusPref().size() == 1) {

                alGradeName = WSResponseParser.getGrades(arrayAllFilterData, selectedLevelFinal, wonderPubSharedPrefs.getUserSyllabusPref().get(0));
                alGradeName.remove(0);
                Collections.sort(alGradeName);

            }else {

                for (int i=0;i<wonderPubSharedPrefs.getUserSyllabusPref().size();i++) {

                    alGradeName = WSResponseParser.getGrades(arrayAllFilterData, selectedLevelFinal, wonderPubSharedPrefs.getUserSyllabusPref().get(i));
                    alGradeName.remove(0);
                    editedList.addAll(alGradeName);
                    alGradeName.clear();

                }
                alGradeName.addAll(editedList);
                Collections.sort(alGradeName);
            }


            // A fresh adapter replaces any earlier grade adapter.
            userPrefSelectGradeAdapter = new UserPrefSelectGradeAdapter(mContext, UserPreferanceSelectionActivity.this);

            // Removes grades repeated across syllabi while keeping the sorted order.
            final Set<String> mySet = new LinkedHashSet<String>();
            mySet.addAll(alGradeName);
            alGradeName.clear();
            alGradeName.addAll(mySet);

            gradeListComplete.clear();
            for (int i = 0; i < alGradeName.size(); i++) {
                LabelState labelState = new LabelState();
                labelState.setLabel(alGradeName.get(i));
                // As with syllabi, a label is flagged when any entry of gradeList matches it; an
                // empty gradeList leaves every label at its default.
                for (int k=0;k<gradeList.size();k++){

                    if(gradeList.get(k).equalsIgnoreCase(alGradeName.get(i))){
                        labelState.setEnabled(true);
                        break;
                    }else{
                        labelState.setEnabled(false);
                    }
                }

                gradeListComplete.add(labelState);
            }

            // The adapter receives the same list used for the marks above.
            userPrefSelectGradeAdapter.setGradeDala(alGradeName, gradeList);
            recyclerViewGrade.setAdapter(userPrefSelectGradeAdapter);

        }catch (Exception e){

            e.printStackTrace();
        }
    }

}
