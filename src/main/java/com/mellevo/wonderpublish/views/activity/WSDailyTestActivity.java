/*
 * Drives a two-step picker for daily tests and shows them as a swipeable strip of date cards. The
 * exam-group list is loaded first and fills the first spinner. Picking an exam fetches all daily
 * tests, keeps those whose group matches, and fills the second spinner. Picking a test fetches its
 * date range and fills a ViewPager2 with one card per day. The learn, practice and test handlers
 * then fetch that day's questions and open QuizActivity. Each spinner's backing list keeps a
 * placeholder at index 0, so spinner positions and list indices always line up.
 */
package com.mellevo.wonderpublish.views.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.RequestHelper;
import com.android.wslibrary.models.DailyTestTypeListModel;
import com.android.wslibrary.models.DailyTestTypesModel;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.snackbar.Snackbar;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;
import com.mellevo.wonderpublish.utils.FlavorSettings;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.adapters.HomeSwipingAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uses getLayoutResource, isNetworkAvailable and customSnackBar from BaseActivity. The selection
 * fields below are written by the spinner listeners and read later by the network callbacks.
 */
public class WSDailyTestActivity extends BaseActivity {
    /**
     * Shown as row 0 of the exam spinner. The exam listener also compares against it so the
     * placeholder never triggers a fetch.
     */
    private final String selectTestDefault = "Select an Exam";
    /**
     * Test name given to the placeholder model at index 0 of the test spinner list.
     */
    private final String selectTestListDefault = "Select Test";
    private static final String TAG = "WSDailyTestActivity";
    private Context mContext;
    private AVLoadingIndicatorView loadingIndicatorView;
    private RelativeLayout layoutShare,layoutEmptyCard;
    private TextView textViewTitleExam,textViewTitleType;
    private WSTextView pageTitle;
    private ImageView btnBack;
    /**
     * Backs the exam spinner. After a successful load, index 0 is the placeholder and each later
     * index matches the spinner position the user picks.
     */
    private List<DailyTestTypesModel> dailyTestTypesList = new ArrayList<>();
    private Spinner spinnerDailyTestTypes,dailyTestTypeListSpinner;
    /**
     * Raw ArrayAdapter types. Each is rebuilt over the matching list whenever that list is
     * reloaded.
     */
    private ArrayAdapter dailyTestAdappter, dailyTestListAdappter;
    private ViewPager2 viewPagerDatesCard;
    HomeSwipingAdapter homeSwipingAdapter;
    private boolean isQuizActivity;
    /**
     * Backs the test spinner. Holds the placeholder plus only the tests whose examGroup matches
     * selectedExam.
     */
    private List<DailyTestTypeListModel> dailyTestTypeListModelList = new ArrayList<>();
    /**
     * Set by the exam listener before getDailyTestTypeList runs. The filter reads it when the
     * response arrives, so the latest selection wins.
     */
    private String selectedExam = "";
    private String selectedTestName = "";
    /**
     * Chosen test's id. It is sent both for the date range and for each day's questions, so it
     * must be set before either request.
     */
    private String selectedDailyTestId = "";
    private ShimmerFrameLayout shimmerFrameLayout;

    @Override
    protected int getLayoutResource() {
        // The layout whose views findViewById resolves in setUpToolBar and init.
        return R.layout.activity_ws_daily_test;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super runs first so the layout views exist before the toolbar and init look them up.
        // init also starts the first network request.
        super.onCreate(savedInstanceState);
        mContext = WSDailyTestActivity.this;
        setUpToolBar();
        init();
    }

    @Override
    public void onBackPressed() {
        // Finishes the screen and replaces the default exit with the right-side slide animations.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    private void setUpToolBar() {
        try {
            // Window bar colours and these window flags are only applied on API 21 and later.
            // Older devices keep the theme's bars.
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(ContextCompat.getColor(this, R.color.gradientColorEnd));
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.gradientColorEnd));
                View decor = getWindow().getDecorView();
                // AND-ing with the complement clears only the light-status-bar flag and leaves the
                // other UI flags set. The status-bar icons then draw light on the coloured bar.
                decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            // The back icon and the header text both route to onBackPressed, so both get the same
            // animation.
            btnBack = findViewById(R.id.btnBack);
            pageTitle = findViewById(R.id.pageTitle);
            pageTitle.setText("Daily Test");
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            TextView headerBack = findViewById(R.id.textview_header_back);
            headerBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the views, starts the exam-group request, and wires both spinner listeners and the
     * share button. The listeners only do work once the requests have filled the adapters.
     */
    private void init() {
        try {
            loadingIndicatorView = findViewById(R.id.testLoader);
            spinnerDailyTestTypes = findViewById(R.id.dailyTestTypesSpinner);
            dailyTestTypeListSpinner = findViewById(R.id.dailyTestTypeListSpinner);
            viewPagerDatesCard = findViewById(R.id.viewPager1);
            textViewTitleExam = findViewById(R.id.textView_title_exam);
            textViewTitleType = findViewById(R.id.textView_title_type);
            // The test spinner and its title stay invisible until getDailyTestTypeList has tests
            // to show for the chosen exam.
            dailyTestTypeListSpinner.setVisibility(View.INVISIBLE);
            textViewTitleType.setVisibility(View.INVISIBLE);
            layoutEmptyCard = findViewById(R.id.layout_empty_card);
            layoutShare = findViewById(R.id.btn_share);
            // The request is asynchronous, so the listeners below are registered before its
            // response can fill the spinner.
            getDailyTestTypes();
            // Registration is posted to the view's message queue, so it happens after the current
            // pass over the view hierarchy rather than inside init.
            spinnerDailyTestTypes.post(() -> spinnerDailyTestTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (position == 0) {
                        // Child 0 of a Spinner is its displayed selected-item view. With
                        // android.R.layout.simple_spinner_dropdown_item that is a TextView, which
                        // is why the cast works.
                        if (parent != null && parent.getChildAt(0) != null) {
                            ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
                            ((TextView) parent.getChildAt(0)).setTextSize(12);
                        }
                        // The placeholder row gets the unselected look. The test spinner, date
                        // pager and empty card are hidden so no stale test stays on screen.
                        spinnerDailyTestTypes.setBackgroundResource(R.drawable.custom_spinner_un_selected_daily_test);
                        dailyTestTypeListSpinner.setVisibility(View.INVISIBLE);
                        textViewTitleType.setVisibility(View.INVISIBLE);
                        viewPagerDatesCard.setVisibility(View.GONE);
                        layoutEmptyCard.setVisibility(View.GONE);
                        textViewTitleExam.setAlpha(0.2f);
                    } else {
                        if (parent != null && parent.getChildAt(0) != null) {
                            ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
                            ((TextView) parent.getChildAt(0)).setTextSize(16);
                        }
                        spinnerDailyTestTypes.setBackgroundResource(R.drawable.custom_spinner_selected_daily_test);
                        textViewTitleExam.setAlpha(1.0f);
                    }
                    // Position 0 is the placeholder, so only real exam rows set selectedExam and
                    // reload the test list.
                    if (WSDailyTestActivity.this.dailyTestTypesList != null &&
                            WSDailyTestActivity.this.dailyTestTypesList.size() > 0 &&
                            position != 0) {
                        // Second guard: an exam row whose group text equals the placeholder text
                        // is also skipped.
                        if (!dailyTestTypesList.get(position).getExamGroup().equalsIgnoreCase(selectTestDefault)) {
                            selectedExam = dailyTestTypesList.get(position).getExamGroup();
                            getDailyTestTypeList();
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            }));

            dailyTestTypeListSpinner.post(() -> dailyTestTypeListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Same styling rule as the exam spinner. The placeholder dims the title and
                    // hides the date pager but leaves the empty card as it is.
                    if (position == 0) {
                        if (parent != null && parent.getChildAt(0) != null) {
                            ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
                            ((TextView) parent.getChildAt(0)).setTextSize(12);
                        }
                        dailyTestTypeListSpinner.setBackgroundResource(R.drawable.custom_spinner_un_selected_daily_test);
                        textViewTitleType.setAlpha(0.2f);
                        viewPagerDatesCard.setVisibility(View.GONE);
                    } else {
                        if (parent != null && parent.getChildAt(0) != null) {
                            ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
                            ((TextView) parent.getChildAt(0)).setTextSize(16);
                        }
                        dailyTestTypeListSpinner.setBackgroundResource(R.drawable.custom_spinner_selected_daily_test);
                        textViewTitleType.setAlpha(1f);
                    }
                    if (position != 0) {
                        // Positions index dailyTestTypeListModelList directly because the adapter
                        // was built from that list. Position 0 is the placeholder, so it is
                        // skipped.
                        selectedTestName = dailyTestTypeListModelList.get(position).getTestName();
                        selectedDailyTestId = dailyTestTypeListModelList.get(position).getDailyTestId();
                        getDailyTestStartAndEndDate();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            }));

            // Opens the system chooser with the app name as subject and the invite string resource
            // as body.
            layoutShare.setOnClickListener(view -> {
                try {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_SUBJECT, new FlavorSettings(mContext).getAppName());
                    share.putExtra(Intent.EXTRA_TEXT,getResources().getString(R.string.invitestring));
                    startActivity(Intent.createChooser(share, "Share via"));
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new adapter over the current test list and opens the dropdown right away, so the
     * user is prompted to pick a test as soon as the list arrives.
     */
    private void setupDailyTestListSpinerData(){
        try {
            dailyTestListAdappter = new ArrayAdapter<DailyTestTypeListModel>(mContext,
                    android.R.layout.simple_spinner_dropdown_item, dailyTestTypeListModelList);
            dailyTestTypeListSpinner.setAdapter(dailyTestListAdappter);
            dailyTestTypeListSpinner.performClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupDailyTestSpinerData(){
        try {
            dailyTestAdappter = new ArrayAdapter<DailyTestTypesModel>(mContext,
                    android.R.layout.simple_spinner_dropdown_item, dailyTestTypesList);
            spinnerDailyTestTypes.setAdapter(dailyTestAdappter);
            // Opens the exam dropdown automatically once the exam groups have loaded.
            spinnerDailyTestTypes.performClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expands an inclusive range of yyyy-MM-dd strings into dd-MMM-yyyy labels, one per calendar
     * day. For example, a start three days before the end yields four labels, both ends included,
     * in ascending order.
     */
    private static List<String> getDates(String dateString1, String dateString2) {
        ArrayList<String> dates = new ArrayList<>();
        // Input is year-month-day with numeric months. Output labels use an abbreviated month
        // name, formatted in the default locale.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date date1 = null;
        Date date2 = null;

        try {
            date1 = df.parse(dateString1);
            date2 = df.parse(dateString2);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);

        // The loop stops once cal1 passes cal2. Equal dates give a single label, and a start after
        // the end gives an empty list.
        while (!cal1.after(cal2)) {
            dates.add(new SimpleDateFormat("dd-MMM-yyyy").format(cal1.getTime()).toString());
            cal1.add(Calendar.DATE, 1);
        }
        return dates;
    }

    /**
     * Rotates pages about their outer edge for a cube-like swipe. Pages right of centre pivot on
     * their right edge and pages left of it on their left edge.
     */
    public class CubeOutTransformerRTL implements ViewPager2.PageTransformer {
        @Override
        public void transformPage(View view, float position) {
            // Worked values: at position 0.5 the pivot is the right edge and rotationY is -45
            // degrees. At -1 the pivot is x = 0 and rotationY is 90. The centred page at 0 is not
            // rotated.
            if (position > 0) {
                view.setPivotX(view.getWidth());
            } else {
                view.setPivotX(0);
            }
            view.setRotationY(-90f * position);
        }
    }

    /**
     * Fetches the selected test's available date range and rebuilds the date pager from it. It
     * needs selectedDailyTestId to have been set by the test spinner.
     */
    public void getDailyTestStartAndEndDate() {
        if (isNetworkAvailable()) {

            loadingIndicatorView.smoothToShow();
            RequestHelper requestHelper = new RequestHelper();
            requestHelper.getDailyTestDates(selectedDailyTestId, new ResultListener() {
                @Override
                public void onWSResultFailed(String resultTxt, int errorCode) {
                    loadingIndicatorView.smoothToHide();
                    Utils.showErrorToast(mContext, errorCode);
                }

                @Override
                public void onWSResultSuccess(JSONObject wsResponse, int statusCode) {
                    loadingIndicatorView.smoothToHide();
                    try {
                        if (wsResponse != null) {
                            if (wsResponse.has("startingDate")) {
                                try {
                                    // latestDate is the end of the range and startingDate the
                                    // start. Only startingDate is checked; optString returns an
                                    // empty string if latestDate is absent.
                                    String endDate = wsResponse.optString("latestDate");
                                    String startDate = wsResponse.optString("startingDate");
                                    List<String> DateBetweenStartAndEndDate = getDates(startDate, endDate);
                                    // The last label, the latest date, is passed to the adapter as
                                    // its second argument. An empty date range makes get(size - 1)
                                    // throw, which the catch below swallows, so the pager is left
                                    // unchanged.
                                    homeSwipingAdapter = new HomeSwipingAdapter(DateBetweenStartAndEndDate, DateBetweenStartAndEndDate.get(DateBetweenStartAndEndDate.size() - 1), WSDailyTestActivity.this);
                                    homeSwipingAdapter.setMode("Tests");
                                    viewPagerDatesCard.setAdapter(homeSwipingAdapter);
                                    // Combines the cube rotation with a 40-pixel
                                    // MarginPageTransformer gap between pages.
                                    CompositePageTransformer compositePageTransformer = new CompositePageTransformer();
                                    compositePageTransformer.addTransformer(new CubeOutTransformerRTL());
                                    compositePageTransformer.addTransformer(new MarginPageTransformer(40));
                                    viewPagerDatesCard.setPageTransformer(compositePageTransformer);
                                    // Turning off clipping and keeping three pages off-screen on
                                    // each side lets neighbouring cards stay drawn while they
                                    // rotate past the pager's bounds.
                                    viewPagerDatesCard.setClipToPadding(false);
                                    viewPagerDatesCard.setClipChildren(false);
                                    viewPagerDatesCard.setOffscreenPageLimit(3);
                                    // Child 0 of a ViewPager2 is its internal RecyclerView.
                                    // Setting its overscroll mode removes the edge glow at both
                                    // ends.
                                    viewPagerDatesCard.getChildAt(0).setOverScrollMode(View.OVER_SCROLL_NEVER);
                                    // ViewPager2 clamps an index past the end to the last page, so
                                    // the pager opens on the latest date.
                                    viewPagerDatesCard.setCurrentItem(homeSwipingAdapter.getItemCount());
                                    layoutEmptyCard.setVisibility(View.GONE);
                                    viewPagerDatesCard.setVisibility(View.VISIBLE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // Offline case. No request is made, and the snackbar stays until OK dismisses it.
            customSnackBar.showWithAction("No internet available.", "OK", Snackbar.LENGTH_INDEFINITE, () -> customSnackBar.dismiss());
        }
    }

    /**
     * Fetches every daily test and keeps only those in selectedExam. The results replace the test
     * spinner's list, and the spinner and its title are revealed.
     */
    public void getDailyTestTypeList() {
        if (isNetworkAvailable()) {
            loadingIndicatorView.smoothToShow();
            RequestHelper requestHelper = new RequestHelper();
            requestHelper.getDailyTests(new ResultListener() {
                @Override
                public void onWSResultFailed(String resultTxt, int errorCode) {
                    loadingIndicatorView.smoothToHide();
                    Utils.showErrorToast(mContext, errorCode);
                }

                @Override
                public void onWSResultSuccess(JSONObject wsResponse, int statusCode) {
                    loadingIndicatorView.smoothToHide();
                    try {
                        // The dailyTests value is checked in its string form. A missing key, an
                        // empty string or "[]" all lead to the toast in the else branch.
                        if (wsResponse != null && wsResponse.has("dailyTests") && !wsResponse.optString("dailyTests").isEmpty() && !wsResponse.optString("dailyTests").equals("[]")) {
                            JSONArray dailyTestType = new JSONArray(wsResponse.optString("dailyTests"));
                            if (dailyTestType.length() > 0 && !dailyTestType.equals("[]")) {
                                // Cleared before rebuilding so tests from an earlier exam choice
                                // do not remain.
                                dailyTestTypeListModelList.clear();
                                // Index -1 adds the placeholder entry shown first in the spinner
                                for (int i = -1; i < dailyTestType.length(); i++) {
                                    DailyTestTypeListModel dailyTestTypeListModel = new DailyTestTypeListModel();
                                    if (i == -1) {
                                        dailyTestTypeListModel.setDailyTestId("");
                                        dailyTestTypeListModel.setTestName(selectTestListDefault);
                                        dailyTestTypeListModel.setSubject("");
                                        dailyTestTypeListModel.setLanguage("");
                                        dailyTestTypeListModel.setExamGroup("");
                                        dailyTestTypeListModelList.add(dailyTestTypeListModel);
                                    } else {
                                        JSONObject jsonObject = dailyTestType.getJSONObject(i);
                                        // Case-insensitive match on examGroup. For example, five
                                        // returned tests with two in the chosen group leave a list
                                        // of three: the placeholder plus those two.
                                        if (selectedExam.equalsIgnoreCase(jsonObject.optString("examGroup"))) {
                                            dailyTestTypeListModel.setDailyTestId(jsonObject.optString("dailyTestId"));
                                            dailyTestTypeListModel.setTestName(jsonObject.optString("testName"));
                                            dailyTestTypeListModel.setSubject(jsonObject.optString("subject"));
                                            dailyTestTypeListModel.setLanguage(jsonObject.optString("language"));
                                            dailyTestTypeListModel.setExamGroup(jsonObject.optString("examGroup"));
                                            dailyTestTypeListModelList.add(dailyTestTypeListModel);
                                        }
                                    }
                                }
                                if (dailyTestTypeListModelList.size() > 0 && dailyTestTypeListModelList != null) {
                                    // The second spinner and its title become visible before the
                                    // adapter is set and the dropdown opens.
                                    dailyTestTypeListSpinner.setVisibility(View.VISIBLE);
                                    textViewTitleType.setVisibility(View.VISIBLE);
                                    setupDailyTestListSpinerData();
                                } else {
                                    loadingIndicatorView.smoothToHide();
                                }
                            }
                        } else {
                            // Shown when the response has no usable dailyTests value. The test
                            // spinner stays as it was.
                            Toast.makeText(mContext, "Not daily test data avaliable.", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            customSnackBar.showWithAction("No internet available.", "OK", Snackbar.LENGTH_INDEFINITE, () -> customSnackBar.dismiss());
        }
    }

    /**
     * Loads the exam groups for the first spinner. A placeholder is placed at index 0 ahead of
     * each group returned by the server, in server order.
     */
    public void getDailyTestTypes() {
        if (isNetworkAvailable()) {
            loadingIndicatorView.smoothToShow();
            RequestHelper requestHelper = new RequestHelper();
            requestHelper.getDailyTestTypes(new ResultListener() {
                @Override
                public void onWSResultFailed(String resultTxt, int errorCode) {
                    loadingIndicatorView.smoothToHide();
                    Utils.showErrorToast(mContext, errorCode);
                }

                @Override
                public void onWSResultSuccess(JSONObject wsResponse, int statusCode) {
                    loadingIndicatorView.smoothToHide();
                    try {
                        if (wsResponse != null && wsResponse.has("dailyTestTypes") && !wsResponse.optString("dailyTestTypes").isEmpty() && !wsResponse.optString("dailyTestTypes").equals("[]")) {
                            JSONArray dailyTestType = new JSONArray(wsResponse.optString("dailyTestTypes"));
                            if (dailyTestType.length() > 0 && !dailyTestType.equals("[]")) {
                                // Rebuilt from scratch on each successful response.
                                dailyTestTypesList.clear();
                                // Index -1 adds the placeholder entry shown first in the spinner
                                for (int i = -1; i < dailyTestType.length(); i++) {
                                    DailyTestTypesModel dailyTestTypesModel = new DailyTestTypesModel();
                                    if (i == -1) {
                                        dailyTestTypesModel.setExamGroup(selectTestDefault);
                                        dailyTestTypesList.add(dailyTestTypesModel);
                                    } else {
                                        JSONObject jsonObject = dailyTestType.getJSONObject(i);
                                        // One model per array entry, holding only examGroup.
                                        // Repeated groups in the response produce repeated spinner
                                        // rows.
                                        dailyTestTypesModel.setExamGroup(jsonObject.optString("examGroup"));
                                        dailyTestTypesList.add(dailyTestTypesModel);
                                    }
                                }
                                if (dailyTestTypesList.size() > 0 && dailyTestTypesList != null) {
                                    setupDailyTestSpinerData();
                                } else {
                                    loadingIndicatorView.smoothToHide();
                                }
                            }
                        } else {
                            Toast.makeText(mContext, "Not daily test data avaliable.", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            customSnackBar.showWithAction("No internet available.", "OK", Snackbar.LENGTH_INDEFINITE, () -> customSnackBar.dismiss());
        }
    }

    /**
     * Turns a card's dd-MMM-yyyy label into dd-MM-yyyy, fetches that day's questions for the
     * selected test, and opens QuizActivity in learn mode. A label that fails to parse throws, the
     * outer catch swallows it, and no request is sent.
     */
    public void onLearnOptionClicked(String selectedOption, String testMode, HomeSwipingAdapter.HomeSwipingHolder homeSwipingHolder) {
        try {

            if (isNetworkAvailable()) {
                loadingIndicatorView.smoothToShow();
                // Only the month changes form: the day and year stay the same, and the month name
                // becomes its two-digit number, the format the question request is sent with.
                SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");
                Date date = formatter.parse(selectedOption);
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                SimpleDateFormat fmt = new SimpleDateFormat("dd-MM-yyyy");
                String strDate = fmt.format(cal.getTime());
                RequestHelper requestHelper = new RequestHelper();
                requestHelper.getDailyTestQuestions(selectedDailyTestId, strDate, new ResultListener() {
                    @Override
                    public void onWSResultSuccess(JSONObject wsResponse, int statusCode) {
                        loadingIndicatorView.smoothToHide();
                        if (wsResponse != null) {
                            try {
                                // QuizActivity is only launched when status is OK and results is a
                                // non-empty, non-"[]" string. Otherwise the loader is hidden and
                                // nothing else is shown.
                                if (wsResponse.optString("status").equalsIgnoreCase("OK")) {
                                    if (wsResponse.has("results") && wsResponse.optString("results") != null && !wsResponse.optString("results").isEmpty() && !wsResponse.optString("results").equalsIgnoreCase("[]")) {
                                        Intent intent = new Intent(WSDailyTestActivity.this, QuizActivity.class);
                                        // The questions are passed on as the raw results string,
                                        // along with the response's challenger and language
                                        // fields.
                                        intent.putExtra("quizData", wsResponse.optString("results"));
                                        intent.putExtra("selectedDate", strDate);
                                        intent.putExtra("challengerName", wsResponse.optString("challengerName"));
                                        intent.putExtra("challengerPlace", wsResponse.optString("challengerPlace"));
                                        intent.putExtra("realDailyTestDtlId", wsResponse.optString("realDailyTestDtlId"));
                                        intent.putExtra("language1", wsResponse.optString("language1"));
                                        intent.putExtra("language2", wsResponse.optString("language2"));
                                        intent.putExtra("testMode", testMode);
                                        intent.putExtra("testId", selectedDailyTestId);
                                        // true marks learn mode. The practice and test handlers
                                        // send false.
                                        intent.putExtra("learn", true);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                                        // After the launch, the card's three option views are made
                                        // clickable again. This only happens on a successful
                                        // launch.
                                        homeSwipingHolder.option1.setClickable(true);
                                        homeSwipingHolder.option2.setClickable(true);
                                        homeSwipingHolder.option3.setClickable(true);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onWSResultFailed(String resultTxt, int errorCode) {
                        loadingIndicatorView.smoothToHide();
                        // Status 500 is reported as no test for the chosen date. Other codes go to
                        // the shared error toast.
                        if (errorCode == 500) {
                            Toast.makeText(mContext, "Sorry, Test not avaliable, Please try some other dates.", Toast.LENGTH_SHORT).show();
                        } else {
                            Utils.showErrorToast(mContext, errorCode);
                        }
                    }
                });
            } else {
                customSnackBar.showWithAction("No internet available.", "OK", Snackbar.LENGTH_INDEFINITE, () -> customSnackBar.dismiss());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as onLearnOptionClicked: parse the label, reformat the date, fetch the questions,
     * launch QuizActivity. It differs only in sending learn as false.
     */
    public void onPracticeOptionClicked(String selectedOption, String testMode, HomeSwipingAdapter.HomeSwipingHolder homeSwipingHolder) {
        try {
            if (isNetworkAvailable()) {
                loadingIndicatorView.smoothToShow();
                SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");
                Date date = formatter.parse(selectedOption);
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                SimpleDateFormat fmt = new SimpleDateFormat("dd-MM-yyyy");
                String strDate = fmt.format(cal.getTime());
                RequestHelper requestHelper = new RequestHelper();
                requestHelper.getDailyTestQuestions(selectedDailyTestId, strDate, new ResultListener() {
                    @Override
                    public void onWSResultSuccess(JSONObject wsResponse, int statusCode) {
                        loadingIndicatorView.smoothToHide();
                        if (wsResponse != null) {
                            try {
                                if (wsResponse.optString("status").equalsIgnoreCase("OK")) {
                                    if (wsResponse.has("results") && wsResponse.optString("results") != null && !wsResponse.optString("results").isEmpty() && !wsResponse.optString("results").equalsIgnoreCase("[]")) {
                                        Intent intent = new Intent(WSDailyTestActivity.this, QuizActivity.class);
                                        intent.putExtra("quizData", wsResponse.optString("results"));
                                        intent.putExtra("selectedDate", strDate);
                                        intent.putExtra("challengerName", wsResponse.optString("challengerName"));
                                        intent.putExtra("challengerPlace", wsResponse.optString("challengerPlace"));
                                        intent.putExtra("realDailyTestDtlId", wsResponse.optString("realDailyTestDtlId"));
                                        intent.putExtra("language1", wsResponse.optString("language1"));
                                        intent.putExtra("language2", wsResponse.optString("language2"));
                                        intent.putExtra("testMode", testMode);
                                        intent.putExtra("testId", selectedDailyTestId);
                                        // Practice mode sends learn as false. testMode from the
                                        // caller is what sets this apart from a test launch.
                                        intent.putExtra("learn", false);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                                        homeSwipingHolder.option1.setClickable(true);
                                        homeSwipingHolder.option2.setClickable(true);
                                        homeSwipingHolder.option3.setClickable(true);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onWSResultFailed(String resultTxt, int errorCode) {
                        loadingIndicatorView.smoothToHide();
                        if (errorCode == 500) {
                            Toast.makeText(mContext, "Sorry, Test not avaliable, Please try some other dates.", Toast.LENGTH_SHORT).show();
                        } else {
                            Utils.showErrorToast(mContext, errorCode);
                        }
                    }
                });
            } else {
                customSnackBar.showWithAction("No internet available.", "OK", Snackbar.LENGTH_INDEFINITE, () -> customSnackBar.dismiss());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same request and the same extras as onPracticeOptionClicked, including learn
     * false. The testMode argument is the only value that can set the two launches apart.
     */
    public void onTestOptionClicked(String selectedOption, String testMode, HomeSwipingAdapter.HomeSwipingHolder homeSwipingHolder) {
        try {
            if (isNetworkAvailable()) {
                loadingIndicatorView.smoothToShow();
                SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");
                Date date = formatter.parse(selectedOption);
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                SimpleDateFormat fmt = new SimpleDateFormat("dd-MM-yyyy");
                String strDate = fmt.format(cal.getTime());
                RequestHelper requestHelper = new RequestHelper();
                requestHelper.getDailyTestQuestions(selectedDailyTestId, strDate, new ResultListener() {
                    @Override
                    public void onWSResultSuccess(JSONObject wsResponse, int statusCode) {
                        loadingIndicatorView.smoothToHide();
                        if (wsResponse != null) {
                            try {
                                if (wsResponse.optString("status").equalsIgnoreCase("OK")) {
                                    if (wsResponse.has("results") && wsResponse.optString("results") != null && !wsResponse.optString("results").isEmpty() && !wsResponse.optString("results").equalsIgnoreCase("[]")) {
                                        Intent intent = new Intent(WSDailyTestActivity.this, QuizActivity.class);
                                        intent.putExtra("quizData", wsResponse.optString("results"));
                                        intent.putExtra("selectedDate", strDate);
                                        intent.putExtra("challengerName", wsResponse.optString("challengerName"));
                                        intent.putExtra("challengerPlace", wsResponse.optString("challengerPlace"));
                                        intent.putExtra("realDailyTestDtlId", wsResponse.optString("realDailyTestDtlId"));
                                        intent.putExtra("language1", wsResponse.optString("language1"));
                                        intent.putExtra("language2", wsResponse.optString("language2"));
                                        intent.putExtra("testMode", testMode);
                                        intent.putExtra("testId", selectedDailyTestId);
                                        // learn is false here too, so QuizActivity can only tell
                                        // this launch from practice by its testMode extra.
                                        intent.putExtra("learn", false);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                                        homeSwipingHolder.option1.setClickable(true);
                                        homeSwipingHolder.option2.setClickable(true);
                                        homeSwipingHolder.option3.setClickable(true);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onWSResultFailed(String resultTxt, int errorCode) {
                        loadingIndicatorView.smoothToHide();
                        // The error handling matches the other two handlers: 500 gets the
                        // date-specific message, and any other code gets the shared error toast.
                        if (errorCode == 500) {
                            Toast.makeText(mContext, "Sorry, Test not avaliable, Please try some other dates.", Toast.LENGTH_SHORT).show();
                        } else {
                            Utils.showErrorToast(mContext, errorCode);
                        }
                    }
                });
            } else {
                customSnackBar.showWithAction("No internet available.", "OK", Snackbar.LENGTH_INDEFINITE, () -> customSnackBar.dismiss());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
