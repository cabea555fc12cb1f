/*
 * Shows a trophy screen: a bar chart of minutes spent per day and counts of forests, gardens and
 * trees, all derived from one server time log. onCreate calls init, which styles the toolbar, sets
 * zero texts, configures the chart and then starts the request. The request's callback hands the
 * JSON to processUsageContent, which fills the timeSpendValueList field and the count labels, then
 * calls setDataInToBarchart to draw that list. A static flag is true between onResume and onPause
 * or onStop.
 */
package com.mellevo.wonderpublish.views.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.ChapterApi;
import com.android.wslibrary.models.LabelHolder;
import com.android.wslibrary.prefs.WonderPrefs;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.material.tabs.TabLayout;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;
import com.mellevo.wonderpublish.views.Custom.CustomMarkerView;
import com.mellevo.wonderpublish.views.Custom.DateModel;
import com.mellevo.wonderpublish.views.Custom.DayAxisValueFormatter;
import com.mellevo.wonderpublish.views.Custom.LargeValueFormatter;
import com.mellevo.wonderpublish.views.Custom.MyAxisValueFormatter;
import com.mellevo.wonderpublish.views.Custom.RoundBarChartRenderer;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.adapters.BottomNavigation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrophyRoomActivity extends BaseActivity implements OnChartValueSelectedListener {

    private static final String TAG = TrophyRoomActivity.class.getSimpleName();
    /**
     * Assigned in onCreate before init runs, because the request callbacks use it for toasts.
     */
    Context mContext;
    private BarChart barChart;
    /**
     * Bar entries built by processUsageContent and read by setDataInToBarchart; nothing clears it,
     * so each call to processUsageContent appends to what is already there.
     */
    private final ArrayList<BarEntry> timeSpendValueList = new ArrayList<>();
    private final ArrayList<String> dateListXAxis = new ArrayList<>();
    private final ArrayList<String> xAxisDateLabels = new ArrayList<>();
    /**
     * Gets one DateModel per server row, holding the two-character day and the raw duration.
     */
    private final ArrayList<DateModel> datesList = new ArrayList<>();
    private WSTextView noForesttxt;
    private WSTextView nogardaenstxt;
    private WSTextView noTressTxt;
    private WSTextView pageTitle;
    private ImageView btnBack;
    /**
     * Made visible only in the first results branch of processUsageContent, where the chart is
     * hidden instead.
     */
    private LinearLayout layoutNoData;
    /**
     * Static, so other code can read it without an instance; it is set true in onResume and false
     * in onPause and onStop.
     */
    public static boolean isTrophyRoomActive=false;

    /**
     * Selecting a bar does nothing here.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {
    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Asks ChapterApi for the user's time log and routes every outcome to processUsageContent: the
     * JSON on success, null on failure or on an exception while starting the call.
     */
    private void getServerTrophyContent() {
        try {
            WonderPrefs.getInstance(mContext);
            ChapterApi api = new ChapterApi();
            api.getUserTimeLog(new ResultListener() {
                @Override
                public void onWSResultFailed(String result, int responseCode) {
                    // The counts are handled before the error toast is shown.
                    processUsageContent(null);
                    Utils.showErrorToast(mContext, responseCode);
                }

                @Override
                public void onWSResultSuccess(JSONObject result, int responseCode) {
                    // A null success result is ignored, so the zero texts from init stay on
                    // screen.
                    if (result != null) {
                        try {
                            processUsageContent(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            processUsageContent(null);
            e.printStackTrace();
        }
    }

    /**
     * Order matters: the views must be found and the chart configured before the request starts,
     * because its callback writes into these views and the chart.
     */
    private void init() {
        setUpToolBar();
        barChart = (BarChart) findViewById(R.id.barchart);
        WSTextView trophyForest = (WSTextView) findViewById(R.id.TrophyForestTitle);
        trophyForest.setText("My forest");
        noForesttxt = findViewById(R.id.noForesttxt);
        // These zero texts remain if processUsageContent never reaches its label updates.
        noForesttxt.setText("0 forest");
        nogardaenstxt = findViewById(R.id.nogardaenstxt);
        nogardaenstxt.setText("0 Gardens");
        noTressTxt = findViewById(R.id.noTressTxt);
        noTressTxt.setText("0 Trees");

        layoutNoData = findViewById(R.id.no_chart_date_layout);

        WSTextView chartTitle = (WSTextView) findViewById(R.id.ChartTitle);
        chartTitle.setText("Time spent report (in minutes)");
        // Configures axes, renderer and marker only; the data is attached later by
        // setDataInToBarchart.
        setupChartNew(barChart);

        getServerTrophyContent();


    }

    /**
     * Turns the time log into bars and trophy counts, with x values chosen so that days stay in
     * calendar order across a month boundary. Any exception, such as a non-numeric label summary
     * or a loggedDate shorter than two characters, ends in the catch block and leaves the chart
     * and labels unchanged.
     */
    private void processUsageContent(JSONObject result) {
        try {
            ChapterApi chapterApi = new ChapterApi();
            // Label summaries are summed into appUsageTime; each must parse as an int.
            List<LabelHolder> labelList = chapterApi.getAppUsageList();
            int noOfTrees = 0, noFoGardens = 0, noOfForest = 0, appUsageTime = 0;

            // A result with no keys skips the log and the chart bars, and only sums the label
            // summaries.
            if (result.length() != 0) {
                // optInt returns 0 when the key is missing, so the counts then stay at zero.
                noOfTrees = result.optInt("noOfTrees");
                JSONArray results = result.optJSONArray("results");

                if (results != null && results.length() > 0 ) {
                    ArrayList<String> dateList = new ArrayList<String>();
                    ArrayList<Integer> timeSpendList = new ArrayList<Integer>();
                    ArrayList<String> xAxisDateList = new ArrayList<String>();
                    ArrayList<Integer> xAxisTimeSpendList = new ArrayList<Integer>();
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject object = results.getJSONObject(i);
                        String loggedDate = object.optString("loggedDate");
                        // Takes the first two characters as the day, so loggedDate must start with
                        // a two-digit day such as "05"; the string is compared as is with the
                        // placeholder days below.
                        String days = loggedDate.substring(0, 2);
                        Integer duration = object.optInt("duration");
                        DateModel dateModel = new DateModel();
                        dateModel.setDate(days);
                        dateModel.setDuration(duration);
                        datesList.add(dateModel);
                        dateList.add(days);
                        timeSpendList.add(duration);
                    }
                    String date = "";
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
                    // Seven zero-time placeholders for today and the six days before it, as
                    // two-digit day strings from the same dd pattern.
                    for (int i = 0; i < 7; i++) {
                        Calendar calendar = new GregorianCalendar();
                        calendar.add(Calendar.DATE, -i);
                        date = simpleDateFormat.format(calendar.getTime());
                        xAxisDateList.add(date.substring(0, 2));
                        xAxisTimeSpendList.add(0);
                    }
                    // Placeholders come first, then the server rows, so index i lines up in both
                    // lists.
                    xAxisDateList.addAll(dateList);
                    xAxisTimeSpendList.addAll(timeSpendList);

                    for (int i = 0; i < xAxisDateList.size(); i++) {
                        // A zero entry whose day the server also reported is skipped, so that day
                        // gets only the server's bar; a server row with duration 0 is skipped by
                        // the same test.
                        if (dateList.contains(xAxisDateList.get(i)) && xAxisTimeSpendList.get(i) == 0) {
                            continue;
                        }
                        // the bar's x value is the day of month plus the last day of the current month;
                        // a day after today's date is last month's, whose length it also takes off, so
                        // it comes before this month's first day
                        if (Integer.parseInt(xAxisDateList.get(i)) <= Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
                            Date c = new Date();
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(c);
                            cal.add(Calendar.MONTH, 1);
                            cal.set(Calendar.DATE, 1);
                            cal.add(Calendar.DATE, -1);
                            Date lastDayOfMonth = cal.getTime();
                            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                            String nextMonthLastDay = sdf.format(lastDayOfMonth).substring(0, 2);
                            // Example: on 3 March in a 31-day month, day "03" gives 3 + 31 = 34.
                            int sum = (Integer.parseInt(xAxisDateList.get(i)) + Integer.parseInt(nextMonthLastDay));
                            // Integer division by 60 drops the remainder, so a duration of 150
                            // gives a bar of height 2.
                            timeSpendValueList.add(new BarEntry(Float.parseFloat(String.valueOf(sum)), xAxisTimeSpendList.get(i) / 60, "Min"));
                        } else {
                            Date c = new Date();
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(c);
                            cal.add(Calendar.MONTH, 1);
                            cal.set(Calendar.DATE, 1);
                            cal.add(Calendar.DATE, -1);
                            Date lastDayOfMonth = cal.getTime();
                            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                            String nextMonthLastDay = sdf.format(lastDayOfMonth).substring(0, 2);
                            // Moving to the first of this month and back one day leaves cal on the
                            // last day of the previous month.
                            cal.set(Calendar.DATE, 1);
                            cal.add(Calendar.DATE, -1);
                            // Example: on 3 March of a non-leap year, day "28" gives 28 + 31 − 28
                            // = 31, just below 1 March's 32, so February's days line up before
                            // March's.
                            int sum = (Integer.parseInt(xAxisDateList.get(i)) + Integer.parseInt(nextMonthLastDay) - cal.get(Calendar.DAY_OF_MONTH));
                            timeSpendValueList.add(new BarEntry(Float.parseFloat(String.valueOf(sum)), xAxisTimeSpendList.get(i) / 60, "Min"));
                        }
                    }
                    if (labelList != null) {
                        for (LabelHolder labelHolder : labelList) {
                            // Summed only when results is non-empty; the else branch below sums
                            // the same list when the result has no keys.
                            appUsageTime += Integer.parseInt(labelHolder.getSummary());
                        }
                    }
                }
            } else {
                if (labelList != null) {
                    for (LabelHolder labelHolder : labelList) {
                        appUsageTime += Integer.parseInt(labelHolder.getSummary());
                    }
                }

            }


            // 20 trees make a forest, 5 trees make a garden
            if (appUsageTime > 0) {

                // Example: 13 trees become 2 gardens and 3 trees. 45 trees become 2 forests and 1
                // garden.
                // 20 trees become 1 forest and 0 trees.
                if (noOfTrees < 20) {

                    if (noOfTrees >= 5) {
                        noFoGardens = noOfTrees / 5;
                        noOfTrees = noOfTrees % 5;
                    }
                } else {
                    // Example: 47 trees give 47 / 20 = 2 forests, leaving 7, which gives 1 garden
                    // and 2 trees.
                    noOfForest = noOfTrees / 20;
                    noOfTrees = noOfTrees % 20;

                    if (noOfTrees >= 5) {
                        noFoGardens = noOfTrees / 5;
                        noOfTrees = noOfTrees % 5;
                    }
                }
            } else {
                // This branch splits the trees the same way as the one above, so appUsageTime only
                // chooses between two paths with equal output; zero trees leave all counts at
                // zero.
                if (noOfTrees == 0) {

                } else if (noOfTrees < 20) {

                    if (noOfTrees >= 5) {
                        noFoGardens = noOfTrees / 5;
                        noOfTrees = noOfTrees % 5;
                    }
                } else {
                    noOfForest = noOfTrees / 20;
                    noOfTrees = noOfTrees % 20;

                    if (noOfTrees >= 5) {
                        noFoGardens = noOfTrees / 5;
                        noOfTrees = noOfTrees % 5;
                    }
                }

            }
            // optString returns a string rather than null, so visibility is decided by the next
            // two tests.
            if (result.has("results") && result.optString("results") == null) {
                layoutNoData.setVisibility(View.VISIBLE);
                barChart.setVisibility(View.INVISIBLE);
            } else if (result.has("results") && result.optString("results").equalsIgnoreCase("[]")) {
                layoutNoData.setVisibility(View.GONE);
                barChart.setVisibility(View.VISIBLE);
                String date = "";
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
                // Uses the same x mapping as the server rows, so these bars sit where real data
                // for those days would.
                for (int i = 0; i < 7; i++) {
                    Calendar calendar = new GregorianCalendar();
                    calendar.add(Calendar.DATE, -i);
                    date = simpleDateFormat.format(calendar.getTime());
                    String dateStr = date.substring(0, 2);
                    if (Integer.parseInt(dateStr) <= Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
                        calendar.setTime(new Date());
                        calendar.add(Calendar.MONTH, 1);
                        calendar.set(Calendar.DATE, 1);
                        calendar.add(Calendar.DATE, -1);
                        Date lastDayOfMonth = calendar.getTime();
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                        String nextMonthLastDay = sdf.format(lastDayOfMonth).substring(0, 2);
                        int sum = (Integer.parseInt(dateStr) + Integer.parseInt(nextMonthLastDay));
                        timeSpendValueList.add(new BarEntry(Float.parseFloat(String.valueOf(sum)), 0, "Min"));
                    } else {
                        calendar.setTime(new Date());
                        calendar.add(Calendar.MONTH, 1);
                        calendar.set(Calendar.DATE, 1);
                        calendar.add(Calendar.DATE, -1);
                        Date lastDayOfMonth = calendar.getTime();
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                        String nextMonthLastDay = sdf.format(lastDayOfMonth).substring(0, 2);
                        calendar.set(Calendar.DATE, 1);
                        calendar.add(Calendar.DATE, -1);
                        // a day of last month comes before this month's first day
                        int sum = (Integer.parseInt(dateStr) + Integer.parseInt(nextMonthLastDay) - calendar.get(Calendar.DAY_OF_MONTH));
                        timeSpendValueList.add(new BarEntry(Float.parseFloat(String.valueOf(sum)), 0, "Min"));
                    }

                }
            } else {
                // Reached when results is missing or non-empty; the bars built above are shown.
                layoutNoData.setVisibility(View.GONE);
                barChart.setVisibility(View.VISIBLE);
            }

            // Exactly 1 takes the singular word; 0 and every larger count take the plural.
            if (noOfForest == 1) {
                noForesttxt.setText(noOfForest + " Forest");
            } else {
                noForesttxt.setText(noOfForest + " Forests");
            }
            if (noFoGardens == 1) {
                nogardaenstxt.setText(noFoGardens + " Garden");
            } else {
                nogardaenstxt.setText(noFoGardens + " Gardens");
            }
            if (noOfTrees == 1) {
                noTressTxt.setText(noOfTrees + " Tree");
            } else {
                noTressTxt.setText(noOfTrees + " Trees");
            }
            // Runs even when no bars were added, which draws an empty data set.
            setDataInToBarchart();
        } catch (Exception ex) {
            // Errors are only printed, leaving whatever texts were set before the failure.
            ex.printStackTrace();
        }
    }

    /**
     * Wraps timeSpendValueList in a styled data set and attaches it to the chart, then redraws it
     * with an 800 ms rise animation.
     */
    private void setDataInToBarchart() {

        try {
            BarDataSet barDataSet = new BarDataSet(timeSpendValueList, "Time Spend");
            barDataSet.setDrawValues(true);
            barDataSet.setColor(getResources().getColor(R.color.options_layout_color));
            barDataSet.setBarShadowColor(ContextCompat.getColor(this, R.color.onboard_page4_back));
            barDataSet.setDrawIcons(false);
            barDataSet.setValueTextColor(ContextCompat.getColor(this, R.color.black));

            com.github.mikephil.charting.data.BarData data = new com.github.mikephil.charting.data.BarData(barDataSet);
            data.setValueFormatter(new LargeValueFormatter());
            // Width is in x units; since days are one unit apart, each bar fills a fifth of its
            // day's slot.
            data.setBarWidth(0.2f);
            data.setValueTextSize(8.f);
            data.setValueTextColor(ContextCompat.getColor(this, R.color.blue));

            //set data
            barChart.setData(data);
            barChart.getLegend().setEnabled(false);
            barChart.setExtraBottomOffset(5f);
            barChart.animateY(800);
            // The chart is told the data changed and redrawn, so bars added after the first draw
            // appear.
            barChart.notifyDataSetChanged();
            barChart.invalidate();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Colors the system bars on Lollipop and newer, sets the title, and wires the back arrow and
     * header text to leave the screen.
     */
    private void setUpToolBar() {
        try{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(ContextCompat.getColor(this, R.color.gradientColorEnd));
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.gradientColorEnd));
                View decor = getWindow().getDecorView();
                // Clearing the light-status-bar flag makes the status bar draw light icons over
                // the colored background.
                decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            btnBack = (ImageView) findViewById(R.id.btnBack);
            pageTitle = (WSTextView) findViewById(R.id.pageTitle);
            pageTitle.setText("Trophy Room");
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // onBackPressed already finishes the activity; the extra finish has no further
                    // effect on leaving.
                    onBackPressed();
                    finish();
                }
            });

             TextView taskTitle = (TextView) findViewById(R.id.textview_header_back);
                    taskTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                   public void onClick(View v) {
                       onBackPressed();
                            }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * init's findViewById calls expect the ids in this layout.
     */
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_trophy_room;
    }

    /**
     * Finishes the activity and plays the right-slide transition; overridePendingTransition goes
     * after finish so that it applies to this exit.
     */
    @Override
    public void onBackPressed() {
      super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.trans_right_in,R.anim.trans_right_out);
    }

    /**
     * The superclass setup runs first, then mContext is set and init builds the screen and starts
     * the request.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must be set before init, whose request callbacks use it.
        mContext=this;

        init();
        // Built after init, against this layout's bottom tab layout.
        new BottomNavigation(mContext, this, (TabLayout) findViewById(R.id.bottom_navigation_tabLayout));


    }


    /**
     * Cleared as soon as the screen loses the foreground.
     */
    @Override
    protected void onPause() {
        isTrophyRoomActive=false;
        super.onPause();
    }

    /**
     * Set before the superclass call, so the flag is true throughout resuming.
     */
    @Override
    protected void onResume() {
        isTrophyRoomActive=true;
        super.onResume();
    }

    /**
     * Cleared again on stop, so it is false whether onPause or onStop ran last.
     */
    @Override
    protected void onStop() {
        isTrophyRoomActive=false;
        super.onStop();
    }

    /**
     * Works on the barChart field, so init must assign it before calling this; sets the
     * rounded-bar renderer, a marker and the axis formatting.
     */
    public void setupChartNew(View chartView) {
        try {
            barChart.setRenderer(new RoundBarChartRenderer(barChart, barChart.getAnimator(), barChart.getViewPortHandler()));
            barChart.setMinimumHeight(120);
            com.github.mikephil.charting.components.MarkerView marker = new CustomMarkerView(this, R.layout.chart_marker);
            marker.setChartView(barChart);
            barChart.setMarker(marker);

            com.github.mikephil.charting.components.Description description = new com.github.mikephil.charting.components.Description();
            description.setEnabled(true);
            description.setText("Date");
            barChart.setDescription(description);

            DayAxisValueFormatter xAxisFormatter = new DayAxisValueFormatter(barChart);
            XAxis xAxis = barChart.getXAxis();
            xAxis.setEnabled(true);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawLabels(true);
            xAxis.setDrawAxisLine(false);
            xAxis.setDrawGridLines(false);
            xAxis.setTextSize(10f);
            xAxis.setTextColor(ContextCompat.getColor(this, R.color.options_layout_text_color));
            xAxis.setGranularity(1f);
            // Seven labels match the seven-day window, and granularity 1 keeps labels on whole x
            // values, one per day.
            xAxis.setLabelCount(7);
            xAxis.setValueFormatter(xAxisFormatter);

            MyAxisValueFormatter yAxisFormatter = new MyAxisValueFormatter();
            YAxis yAxis = barChart.getAxisLeft();
            yAxis.setSpaceTop(5f);
            yAxis.setEnabled(true);
            // Bars start from zero, so a zero-minute day shows no height.
            yAxis.setAxisMinimum(0f);
            yAxis.setDrawGridLines(true);
            yAxis.setDrawLabels(true);
            yAxis.setGridColor(ContextCompat.getColor(this, R.color.light_grey));
            yAxis.setTextSize(10f);
            yAxis.setTextColor(ContextCompat.getColor(this, R.color.options_layout_text_color));
            yAxis.setDrawAxisLine(false);
            yAxis.setAxisLineWidth(1.3f);
            yAxis.setValueFormatter(yAxisFormatter);
            yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);

            barChart.setDrawValueAboveBar(true);
            // Touch is switched on again below, so the final state allows touches while scaling
            // stays off.
            barChart.setTouchEnabled(false);
            barChart.setPinchZoom(true);
            barChart.getAxisRight().setEnabled(false);
            barChart.getAxisLeft().setEnabled(true);
            barChart.setScaleEnabled(false);
            barChart.setDrawBarShadow(true);
            barChart.setTouchEnabled(true);


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
