/*
 * Shows the instruction screen for a quiz before it starts: question count, time, marks, an
 * expandable exam-details text, a list of sections and, when the quiz has two languages, a
 * language picker. The quiz JSON comes from WonderPrefs when the launching intent sets the
 * jsonData flag, or else from ChapterApi.getLanguageResource keyed by the quizId extra. Both paths
 * end in setupTestData, which fills the views and reveals the main layout. The start button saves
 * that JSON back to WonderPrefs and opens PracticeActivity with the quiz extras and a flag that
 * tells it to read the JSON from there. onCreate assigns the toolbar and picks the header style
 * before init, because init reads the toolbar.
 */
package com.mellevo.wonderpublish.views.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.ChapterApi;
import com.android.wslibrary.prefs.WonderPrefs;
import com.google.android.material.snackbar.Snackbar;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.adapters.TestInfoAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TestInstructionActivity extends BaseActivity {

  private static final String TAG = "TestInstructionActivity";

  private TestInfoAdapter adapter;
  private FrameLayout startTestBtnLayout;
  private AVLoadingIndicatorView testLoader;
  private TextView currentLanguageTxt, noOfQuestionTxt, timeTxt, marksTxt, disclaimerTxt;
  private Spinner languageSpinner;
  private RecyclerView patternRecyclerView;
  /**
   * True only while the second language of a two-language quiz is selected in the spinner; sent to
   * PracticeActivity as the language extra, so a single-language quiz always sends false.
   */
  private boolean isLanguageChange;
  private LinearLayout languageLayout;
  private ScrollView mainLayout;
  private View expandTransparentView;
  private ImageView expandArrowImgView;
  private RelativeLayout disclaimerLayout;
  private LinearLayout.LayoutParams textExpandParams;
  /**
   * Quiz JSON now on screen, from prefs or the network; it is written back to prefs when the test
   * starts.
   */
  private JSONObject jsonData;
  private boolean isFromDeepLink;

  private void getTestData() {
      // Fetches the quiz for the quizId extra, with an empty second argument as given.
      new ChapterApi().getLanguageResource(getIntent().getStringExtra("quizId"),"",new ResultListener() {
          @Override
          public void onWSResultSuccess(JSONObject data, int status) {
              // A null result is stored but never shown, so the loader keeps spinning and the main
              // layout stays hidden.
              jsonData = data;
              if(data != null) {
                  setupTestData(jsonData);
              }
          }

          @Override
          public void onWSResultFailed(String errorMessage, int status) {
              // On failure the loader is hidden, but the main layout stays GONE, so only the error
              // toast explains the empty screen.
              testLoader.hide();
              Utils.showErrorToast(TestInstructionActivity.this,status);
          }
      });
  }

  private void init() {
      // The toolbar becomes the action bar only when none is installed yet.
      if (getSupportActionBar() == null) {
          setSupportActionBar(toolbar);
          // If there is still no action bar, init returns here, and none of the views, listeners
          // or data loading below are set up.
          if (getSupportActionBar() == null) return;
          getSupportActionBar().setTitle("Test Details");
          getSupportActionBar().setDisplayHomeAsUpEnabled(true);
          getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
      }
      isFromDeepLink = getIntent().getBooleanExtra("isFromDeepLink", false);
      mainLayout = findViewById(R.id.mainLayout);
      // Hidden until setupTestData has filled it in.
      mainLayout.setVisibility(View.GONE);
      startTestBtnLayout = findViewById(R.id.startTestBtnLayout);
      startTestBtnLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              // A label still reading Select (any case) means no language was chosen, so starting
              // is refused with a snackbar.
              if(currentLanguageTxt.getText().toString().equalsIgnoreCase("Select")) {
                  customSnackBar.show("Please select a language", Snackbar.LENGTH_SHORT);
              } else {
                  Intent intent = new Intent(TestInstructionActivity.this, PracticeActivity.class);
                  intent.putExtra("activityType", "");
                  intent.putExtra("bookId", getIntent().getStringExtra("bookId"));
                  intent.putExtra("chapterId", 0);
                  intent.putExtra("quizId", getIntent().getStringExtra("quizId"));
                  intent.putExtra("pageContext", "testSeries");
                  intent.putExtra("isReAttempt", getIntent().getBooleanExtra("isReAttempt", false));
                  intent.putExtra("language", isLanguageChange);
                  intent.putExtra("shopview",getIntent().getBooleanExtra("shopView",false));
                  // Passed as the string "true", not as a boolean.
                  intent.putExtra("isStartDatePresent","true");
                  if(getIntent().hasExtra("SelectedChapter")){
                    intent.putExtra("SelectedChapter",getIntent().getStringExtra("SelectedChapter"));
                  }
                  intent.putExtra("isPreviewBook",getIntent().getBooleanExtra("shopView",false));
                  // The full JSON goes through WonderPrefs, and the intent carries only the
                  // jsonData flag telling the receiver to read it back from there.
                  WonderPrefs.getInstance(TestInstructionActivity.this).setQuizInstructionJson(jsonData);
                  intent.putExtra("jsonData", true);
                  if(getIntent().getStringExtra("testResultDate") != null &&
                          !getIntent().getStringExtra("testResultDate").isEmpty()){
                      intent.putExtra("testResultDate",getIntent().getStringExtra("testResultDate"));
                  }
                  // From a deep link the practice screen replaces this one and no result comes
                  // back; otherwise it is started with request code 321, and onActivityResult then
                  // closes this screen too.
                  if (isFromDeepLink) {
                      intent.putExtra("isFromDeepLink", isFromDeepLink);
                      startActivity(intent);
                      finish();
                  } else {
                      startActivityForResult(intent, 321);
                  }
              }
          }
      });
      languageSpinner = findViewById(R.id.languageSpinner);
      testLoader = findViewById(R.id.testLoader);
      currentLanguageTxt = findViewById(R.id.currentLanguageTxt);
      noOfQuestionTxt = findViewById(R.id.noOfQuestionTxt);
      expandTransparentView = findViewById(R.id.expandTransparentView);
      expandArrowImgView = findViewById(R.id.expandArrowImgView);
      timeTxt = findViewById(R.id.timeTxt);
      marksTxt = findViewById(R.id.marksTxt);
      disclaimerTxt = findViewById(R.id.disclaimerTxt);
      // The cast requires the disclaimer's parent to be a LinearLayout; this same params object is
      // edited and reapplied on every expand or collapse.
      textExpandParams = (LinearLayout.LayoutParams) disclaimerTxt.getLayoutParams();
      disclaimerTxt.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
              // Removing itself first makes this a one-time check at the first layout pass;
              // getLayout is null until the text has been laid out.
              disclaimerTxt.getViewTreeObserver().removeOnGlobalLayoutListener(this);
              if (disclaimerTxt.getLayout() == null) return;
              // Text under 5 lines fits the collapsed height of 4 lines, so the fade and the arrow
              // are hidden and no click handler is attached.
              if (disclaimerTxt.getLayout().getLineCount() < 5) {
                  expandTransparentView.setVisibility(View.GONE);
                  expandArrowImgView.setVisibility(View.GONE);
              } else {
                  // disclaimerLayout is read only inside this callback, which runs after a layout
                  // pass, by which time the findViewById below has assigned it.
                  disclaimerLayout.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                          // A maxLines value of 4 marks the collapsed state. Expanding adds 15 px
                          // of bottom margin and collapsing removes 15, so they balance; for
                          // example, a margin of 10 becomes 25, then 10 again.
                          if (disclaimerTxt.getMaxLines() == 4) {
                              textExpandParams.setMargins(0, 0, 0, textExpandParams.bottomMargin + 15);
                              expandArrowImgView.setRotation(90);
                              disclaimerTxt.setLayoutParams(textExpandParams);
                              expandTransparentView.setVisibility(View.GONE);
                              disclaimerTxt.setMaxLines(Integer.MAX_VALUE);
                          } else {
                              textExpandParams.setMargins(0, 0, 0, textExpandParams.bottomMargin - 15);
                              expandArrowImgView.setRotation(-90);
                              disclaimerTxt.setLayoutParams(textExpandParams);
                              expandTransparentView.setVisibility(View.VISIBLE);
                              disclaimerTxt.setMaxLines(4);
                          }
                      }
                  });
              }
          }
      });
      disclaimerLayout = findViewById(R.id.disclaimerLayout);
      languageLayout = findViewById(R.id.languageLayout);
      patternRecyclerView = findViewById(R.id.patternRecyclerView);
      patternRecyclerView.setLayoutManager(new LinearLayoutManager(this));
      // When the flag is set, the cached JSON is used instead of the network; if prefs return
      // null, the fetch still runs as a fallback.
      if(getIntent().getBooleanExtra("jsonData", false)) {
          jsonData = WonderPrefs.getInstance(this).getQuizInstructionJson();
      }
      if(jsonData != null) {
          setupTestData(jsonData);
      } else {
          getTestData();
      }
  }

  /**
   * The string checks compare against "null" because org.json's optString turns a JSON null into
   * the text "null" and a missing key into an empty string.
   */
  private void setupTestData(JSONObject testJson) {
      if (testJson.has("examMst") && testJson.optString("examMst") != null &&
              !testJson.optString("examMst").equalsIgnoreCase("null")) {
          JSONObject data = testJson.optJSONObject("examMst");
          // The colon and three tabs line each value up after its label.
          noOfQuestionTxt.setText(String.format(":\t\t\t%s", data.optString("noOfQuestions")));
          if(!data.optString("totalTime").equalsIgnoreCase("null") &&
                  !data.optString("totalTime").isEmpty()) {
              timeTxt.setText(String.format(":\t\t\t%s", data.optString("totalTime")));
          } else {
              // The time row is hidden when totalTime is missing, empty or null.
              timeTxt.setVisibility(View.GONE);
          }
          marksTxt.setText(String.format(":\t\t\t%s", data.optString("totalMarks")));
          if (data.has("examDetails") && data.optString("examDetails") != null &&
                  !data.optString("examDetails").isEmpty() &&
                  !data.optString("examDetails").equalsIgnoreCase("null")) {
              // The disclaimer is shown only for non-blank examDetails; otherwise it keeps its
              // layout-defined visibility.
              disclaimerLayout.setVisibility(View.VISIBLE);
              disclaimerTxt.setText(data.optString("examDetails"));
          }
      } else {
          // Without examMst, both the disclaimer and the exam-pattern block are hidden.
          disclaimerLayout.setVisibility(View.GONE);
          findViewById(R.id.examPatternLayout).setVisibility(View.GONE);
      }

      // With one language, the label simply shows it, so the start check passes. With no
      // language1, the label keeps its existing text, and if that reads Select, starting is
      // refused.
      if(testJson.has("language1") && !testJson.optString("language1").isEmpty() &&
              !testJson.optString("language1").equalsIgnoreCase("null")) {
          currentLanguageTxt.setText(testJson.optString("language1"));

          if(testJson.has("language2") && testJson.optString("language2") != null &&
                  !testJson.optString("language2").isEmpty() &&
                  !testJson.optString("language2").equalsIgnoreCase("null")) {
                    // With two languages the spinner replaces the label, but the hidden label
                    // still holds the choice read by the start button.
                    languageLayout.setVisibility(View.VISIBLE);
                    currentLanguageTxt.setVisibility(View.GONE);
              List<String> languageList = new ArrayList<>();
              languageList.add(testJson.optString("language1"));
              languageList.add(testJson.optString("language2"));
              ArrayAdapter<String> adapter = new ArrayAdapter<>(TestInstructionActivity.this,
                      android.R.layout.simple_dropdown_item_1line,
                      languageList);
              languageSpinner.setAdapter(adapter);
              languageLayout.setVisibility(View.VISIBLE);
              languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                  @Override
                  public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                      // The spinner reports position 0 on setup, which matches the label, so
                      // nothing changes. Picking language2, for example Hindi after English, sets
                      // the label to Hindi; indexOf then gives 1, so isLanguageChange becomes
                      // true.
                      if (!languageList.get(pos).equalsIgnoreCase(currentLanguageTxt.getText().toString())) {
                          currentLanguageTxt.setText(languageList.get(pos));
                          isLanguageChange = languageList.indexOf(currentLanguageTxt.getText().toString()) == 1;
                      }
                  }

                  @Override
                  public void onNothingSelected(AdapterView<?> adapterView) {}
              });
          }
      }
      // Both branches reveal the main layout, show the start button and hide the loader; the
      // section list appears only when examDtl is present and not null.
      if(testJson.has("examDtl") && testJson.optString("examDtl") != null &&
              !testJson.optString("examDtl").equalsIgnoreCase("null")) {
          adapter = new TestInfoAdapter(testJson.optJSONArray("examDtl"), this);
          patternRecyclerView.setAdapter(adapter);
          mainLayout.setVisibility(View.VISIBLE);
          startTestBtnLayout.setVisibility(View.VISIBLE);
          testLoader.hide();
      } else {
          mainLayout.setVisibility(View.VISIBLE);
          findViewById(R.id.sectionPatternLayout).setVisibility(View.GONE);
          startTestBtnLayout.setVisibility(View.VISIBLE);
          testLoader.hide();
      }
  }

  private void getTestDetails() {
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    setResult(resultCode);
    finish();
  }

  @Override
  public void onBackPressed() {
      // A deep-linked quiz has no screen behind it, so without the new header, back opens the book
      // details for the bookId extra.
      if(isFromDeepLink) {
          if(showNewHeader){
              finish();
              overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
          }else {
              Intent intent = new Intent(TestInstructionActivity.this, WSBookDetailsActivity.class);
              intent.putExtra("bookId", getIntent().getStringExtra("bookId"));
              intent.putExtra("deepLinked", true);
              startActivity(intent);
              finish();
          }
      }
      // The deep-link branch has no return, so this check also runs after it.
      if(showNewHeader){
          finish();
          overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
      }else {
          super.onBackPressed();
      }
  }

  @Override
  protected int getLayoutResource() {
    return R.layout.activity_test_instruction;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    toolbar = findViewById(R.id.toolbar);
    // The header style comes from the launching intent and decides between the custom header and
    // the toolbar.
    showNewHeader=getIntent().getBooleanExtra("SHOW_NEW_HEADER",false);
    newWsHeader=findViewById(R.id.ws_new_header);
    if(showNewHeader){
      newWsHeader.setVisibility(View.VISIBLE);
      toolbar.setVisibility(View.GONE);
      setUpToolBar();
    }else {
      newWsHeader.setVisibility(View.GONE);
      toolbar.setVisibility(View.VISIBLE);
    }
    // init comes last because it reads the toolbar and header fields assigned above.
    init();
  }

  private RelativeLayout newWsHeader;
  private boolean showNewHeader=false;
  Toolbar toolbar;
  private WSTextView pageTitle;
  private ImageView btnBack;
    /**
     * Sets the title, the bar colors and the back button of the custom header. An exception is
     * printed, and any setup after the failing step is skipped.
     */
    private void setUpToolBar() {

        try{
            btnBack = findViewById(R.id.btnBack);
            pageTitle = findViewById(R.id.pageTitle);
            pageTitle.setText("Test Details");
            // Navigation and status bar colors can only be set from API 21.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                Window window=this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(ContextCompat.getColor(this,R.color.gradientColorEnd));
                getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.gradientColorEnd));
            }
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Goes through onBackPressed, so deep-link handling applies, then finishes.
                    onBackPressed();
                    finish();
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }


    }
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The toolbar's up arrow is routed through onBackPressed, so it behaves the same as the back
      // key.
      case android.R.id.home:
        onBackPressed();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }
}
