/*
 * Shows a test's leaderboard and, for a signed-in user, their own rank, score and an
 * answer-analysis page in a WebView. onCreate picks the header style, and init wires the views,
 * sets up the WebView and its two JavaScript bridges, and starts one of two rank requests
 * depending on the stored access token. Both requests end in setupUI, which fills the list and
 * stores resId and quizRecorderId. For a user, setupUI then calls getUserResult(false), which
 * prebuilds the analysis page. getResult needs the ids that setupUI stores, and isResultPrepared
 * lets later taps on the analysis button only reveal the page. Back navigation closes the analysis
 * page before leaving the screen.
 */
package com.mellevo.wonderpublish.views.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.ChapterApi;
import com.android.wslibrary.chapter.LibraryRepository;
import com.android.wslibrary.chapter.WonderStoreApi;
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.prefs.WonderPrefs;
import com.android.wslibrary.processing.HtmlTemplates;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.tabs.TabLayout;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.webinterface.QuizBridge;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;
import com.mellevo.wonderpublish.utils.DividerItemDecoration;
import com.mellevo.wonderpublish.utils.InternetConnectionChecker;
import com.mellevo.wonderpublish.views.adapters.BottomNavigation;
import com.mellevo.wonderpublish.views.adapters.RankAdapter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankActivity extends BaseActivity {

  /**
   * Registered on the WebView under the name "ResultInterface". Page JavaScript calls backPressed
   * on a WebView thread, not the UI thread.
   */
  interface ResultInterface {
    @JavascriptInterface
    void backPressed();
  }

  private final String TAG = getClass().getSimpleName();
  Toolbar toolbar;
  private RecyclerView rankRecyclerView;
  private boolean isResultAvailable;
  /**
   * Set only after prepareResultData has loaded the analysis HTML. While it is false, a tap on the
   * analysis button starts a new fetch.
   */
  private boolean isResultPrepared;
  private boolean istestSeriesBook;
  private AVLoadingIndicatorView rankLoader;
  private ImageView btnBack;
  private WSTextView pageTitle;
  private CircleImageView userImageView;
  private Context mContext;
  private String resId;
  /**
   * Stays empty for a signed-out user. An empty value makes setupUI skip the user section and
   * makes getUserResult skip the fetch.
   */
  private String userId = "";
  /**
   * Filled, together with resId, by setupUI from the rank response. getResult sends both, so it is
   * only useful once setupUI has run.
   */
  private String quizRecorderId;
  private RelativeLayout newWsHeader, labelTxtLayout, userRankLayout;
  private boolean showNewHeader = false;
  private TextView scoreTxt, noRankAvailableTxt, attemptedTxt, rankTxt, rankLabel;
  private FrameLayout shoppingCartFrame, showAnalysisFrameBtn;
  private ImageView medalImg;
  private RankAdapter adapter;
  private WebView scoreWebView;
  /**
   * Built from the template in init, then rewritten in place by prepareResultData before it is
   * loaded.
   */
  private String scoreHtmlStr;
  private ResultInterface resultInterface;
  private QuizBridge jsInterface;

  @Override
  protected int getLayoutResource() {
    return R.layout.activity_rank;
  }

  @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mContext = this;

    toolbar = findViewById(R.id.rankToolbar);
    // Chooses between the custom header and the toolbar. onBackPressed also reads this flag to
    // decide how to close the screen.
    showNewHeader = getIntent().getBooleanExtra("SHOW_NEW_HEADER", false);
    newWsHeader = findViewById(R.id.ws_new_header);
    if (showNewHeader) {
      newWsHeader.setVisibility(View.VISIBLE);
      toolbar.setVisibility(View.GONE);
      setUpToolBar();
    } else {
      newWsHeader.setVisibility(View.GONE);
      toolbar.setVisibility(View.VISIBLE);
    }

    shoppingCartFrame = findViewById(R.id.flCart);
    shoppingCartFrame.setVisibility(View.GONE);
    // Runs after the header is chosen, because init sets the toolbar as the action bar only when
    // none is set yet.
    init();
    // The instance is not stored; only its construction happens here.
    BottomNavigation bottomNavigation =
        new BottomNavigation(
            mContext, RankActivity.this, (TabLayout) findViewById(R.id.bottom_navigation_tabLayout));
  }

  @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled", "ClickableViewAccessibility"})
  private void init() {
    // All the remaining setup sits inside the non-null check below. If there is still no action
    // bar after this, no view is wired and no request starts.
    if (getSupportActionBar() == null) {
      setSupportActionBar(toolbar);
    }
    if (getSupportActionBar() != null) {
      getSupportActionBar().setTitle("Rank");
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);

      AppCompatImageView cancelBtn = findViewById(R.id.cancelBtnImg);
      userRankLayout = findViewById(R.id.userRankLayout);
      labelTxtLayout = findViewById(R.id.labelTxtLayout);
      rankLoader = findViewById(R.id.rankLoader);
      userImageView = findViewById(R.id.userImageView);
      scoreTxt = findViewById(R.id.scoreTxt);
      attemptedTxt = findViewById(R.id.attemptedTxt);
      rankTxt = findViewById(R.id.rankTxt);
      noRankAvailableTxt = findViewById(R.id.noRankAvailableTxt);

      rankRecyclerView = findViewById(R.id.rankRecyclerView);

      rankRecyclerView.setLayoutManager(new LinearLayoutManager(this));

      cancelBtn.setOnClickListener(view -> onBackPressed());

      AppCompatImageView shareBtn = findViewById(R.id.shareBtnImg);
      shareBtn.setVisibility(View.GONE);

      showAnalysisFrameBtn = findViewById(R.id.showAnalysisFrameBtn);
      rankLabel = findViewById(R.id.rankLabel);
      medalImg = findViewById(R.id.medalImg);

      scoreWebView = findViewById(R.id.scoreWebView);
      // Registered below as "JSInterface", alongside ResultInterface.
      jsInterface = new QuizBridge(scoreWebView, this, "RankActivity");
      resultInterface =
          new ResultInterface() {
            @JavascriptInterface
            @Override
            public void backPressed() {
              // View changes must run on the UI thread, so the hide is posted there.
              runOnUiThread(
                  () -> {
                    Log.d(TAG, "back pressed");
                    scoreWebView.setVisibility(View.GONE);
                  });
            }
          };
      LibraryDataSource libraryDataSource =
          new LibraryDataSource(Mellevo.getInstance().getContext(), "WonderLibraryUserDB");
      libraryDataSource.openDatabase();

      libraryDataSource.close();

      scoreWebView.getSettings().setDomStorageEnabled(true);
      scoreWebView.getSettings().setAppCacheEnabled(true);
      scoreWebView.getSettings().setAllowFileAccess(true);
      scoreWebView.addJavascriptInterface(jsInterface, "JSInterface");
      File cacheDirectory = getCacheDir();
      // Makes sure the cache directory exists before it is used as the app cache path.
      if (!cacheDirectory.exists()) {
        cacheDirectory.mkdir();
      }
      scoreWebView.getSettings().setAppCachePath(cacheDirectory.getPath());
      InternetConnectionChecker internetConnectionChecker = new InternetConnectionChecker();
      // When online, normal cache rules apply. When offline, cached resources are used even if
      // they are stale.
      if (internetConnectionChecker.isNetworkConnected(getBaseContext())) {

        scoreWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
      } else {

        scoreWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
      }
      // Both bridges are in place before any page is loaded; the only load happens in
      // prepareResultData.
      scoreWebView.getSettings().setJavaScriptEnabled(true);
      scoreWebView.addJavascriptInterface(resultInterface, "ResultInterface");
      // Consuming the long press stops the WebView's default long-press handling, such as text
      // selection.
      scoreWebView.setOnLongClickListener(v -> true);
      HtmlTemplates resultHtmlProvider = new HtmlTemplates();
      scoreHtmlStr = resultHtmlProvider.getHtml();
      // Puts the CSS before "</head>" so that wide tables scroll sideways instead of overflowing.
      // replaceAll takes its first argument as a regex, but "</head>" has no special characters,
      // so every literal occurrence is replaced.
      scoreHtmlStr =
          scoreHtmlStr.replaceAll(
              "</head>",
              "<style>table {\n"
                  + "      display: block !important;\n"
                  + "      width: 100% !important;\n"
                  + "      max-width: 100% !important;\n"
                  + "      overflow-x: auto !important;\n"
                  + "      height: auto !important;\n"
                  + "      padding-bottom: 20px !important;\n"
                  + "    }  </style></head>");

      // In this regex the escaped quotes match plain double quotes, and in the replacement the
      // backslashes drop out. So `<span class="math-tex"><span class="math/tex">` collapses to
      // `<span class="math-tex">`.
      scoreHtmlStr =
          scoreHtmlStr.replaceAll(
              "<span class=\\\"math-tex\\\"><span class=\\\"math/tex\\\">",
              "<span class=\\\"math-tex\\\">");

      // The first tap fetches the result and shows it. Once the page is prepared, a tap only makes
      // it visible.
      showAnalysisFrameBtn.setOnClickListener(
          view -> {
            if (!isResultPrepared) getUserResult(true);
            else scoreWebView.setVisibility(View.VISIBLE);
          });

      // Must be read before the rank requests below, because both add testSeriesBook and resId to
      // their parameters when it is true.
      istestSeriesBook = getIntent().getBooleanExtra("testSeriesBook", false);

      shareBtn.setOnClickListener(view -> {});

      // A stored token of "nil" counts as signed out. Then the user section and the analysis
      // button are hidden, and only the public ranks are fetched.
      if (!WonderPrefs.getInstance(this).getAccessToken().equalsIgnoreCase("nil")) {
        userId = WonderPrefs.getInstance(this).getUserId();
        getUserTestRank();
      } else {
        userRankLayout.setVisibility(View.GONE);
        showAnalysisFrameBtn.setVisibility(View.GONE);
        shareBtn.setVisibility(View.GONE);
        getTestRank();
      }
    }
  }

  @SuppressLint("AddJavascriptInterface")
  private void getUserResult(boolean showResultWebview) {
    rankLoader.smoothToShow();
    try {
      if (!userId.isEmpty()) {
        getResult(showResultWebview);
      }
    } catch (NullPointerException e) {
      Log.e(TAG, "NullPointerException", e);
      rankLoader.smoothToHide();
    } catch (SQLiteException e) {
      Log.e(TAG, "SQLiteException", e);
      rankLoader.smoothToHide();
    }
  }

  /**
   * On failure, the error for the response code is shown and the loader is hidden. On success, the
   * JSON is handed to prepareResultData with the same show flag.
   */
  private void getResult(boolean showResultWebview) {
    ChapterApi chapterApi = new ChapterApi();
    chapterApi.getTestResult(
        quizRecorderId,
        resId,
        new ResultListener() {
          @Override
          public void onWSResultFailed(String msg, int code) {
            customSnackBar.showError(code);
            rankLoader.smoothToHide();
          }

          @Override
          public void onWSResultSuccess(JSONObject result, int code) {
            prepareResultData(result, showResultWebview);
          }
        });
  }

  @SuppressLint("SetJavaScriptEnabled")
  private void prepareResultData(JSONObject resultData, boolean showResultWebview) {
    try {
      JSONObject quizRecorder = new JSONObject(resultData.optString("quizRecorder"));
      JSONArray userAnswer = new JSONArray(quizRecorder.optString("userAnswers"));

      // Becomes "true" only when both language1 and language2 are present and neither is empty nor
      // "null". For example, language1 "a" with language2 "" stays "false". It is spliced into the
      // script as a bare boolean.
      String isDiffLanguage = "false";
      boolean isPassage = resultData.optBoolean("isPassage");

      if (resultData.has("language1")
          && resultData.getString("language1") != null
          && !resultData.getString("language1").equalsIgnoreCase("null")
          && !resultData.getString("language1").equalsIgnoreCase("")) {
        if (resultData.has("language2")
            && resultData.getString("language2") != null
            && !resultData.getString("language2").equalsIgnoreCase("null")
            && !resultData.getString("language2").equalsIgnoreCase("")) {
          isDiffLanguage = "true";
        }
      }

      // A literal, non-regex replace of the template's createMCQ call with setResultsMode(...) and
      // scoreAndShowAnswersMCQ(...). The JSON values are concatenated through toString, so they
      // become JavaScript literals, and a missing examMst or examDtl becomes the text null. If the
      // template lacks this exact call text, nothing changes.
      scoreHtmlStr =
          scoreHtmlStr.replace(
              "createMCQ(jsonstring, isPassage, passage, cList, name,tempExamMst,tempExamDtl,tempTestSeries,useDiffLanguage,'app', activityType)",
              "setResultsMode("
                  + userAnswer
                  + ",[]"
                  + ","
                  + resultData.optJSONObject("examMst")
                  + ","
                  + resultData.optJSONArray("examDtl")
                  + ","
                  + true
                  + ");\n"
                  + "scoreAndShowAnswersMCQ("
                  + false
                  + ","
                  + resultData.optJSONArray("results")
                  + ","
                  + isPassage
                  + ","
                  + isPassage
                  + ","
                  + "'app'"
                  + ","
                  + isDiffLanguage
                  + ");");

      // JSONObject.toString writes "/" as "\/". This regex turns each "\/" back into "/", except
      // right after "<", so no literal "</" appears inside the inline script.
      scoreHtmlStr = scoreHtmlStr.replaceAll("(?<!<)\\\\/", "/");

      // Relative image paths in the answers are rewritten to absolute URLs on the API base, so
      // they resolve even though the page is loaded from a string.
      String currentApiCall = "/funlearn/downloadEpubImage";

      String newApiCall = ApiEndpoints.wonderpublishBaseUrl + "funlearn/downloadEpubImage";

      // replaceAll takes a regex here too. The path has no special characters, so it matches
      // literally.
      scoreHtmlStr = scoreHtmlStr.replaceAll(currentApiCall, newApiCall);

      InternetConnectionChecker internetConnectionChecker = new InternetConnectionChecker();
      if (internetConnectionChecker.isNetworkConnected(getBaseContext())) {
        scoreWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
      } else {
        scoreWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
      }

      scoreWebView.setWebChromeClient(
          new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
              // The first 10 characters of the source id are dropped only when it is longer than
              // 10 characters; otherwise only the message and line are logged. Returning true
              // marks the message as handled.
              if (consoleMessage != null && consoleMessage.sourceId().length() > 10) {
                Log.e(
                    TAG,
                    consoleMessage.message()
                        + " -- From line "
                        + consoleMessage.lineNumber()
                        + " of "
                        + consoleMessage.sourceId().substring(10));
              } else if (consoleMessage != null) {
                Log.e(
                    TAG,
                    consoleMessage.message()
                        + " -- From line "
                        + consoleMessage.lineNumber());
              }
              return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
              super.onProgressChanged(view, newProgress);
              // At full progress, the loader is hidden. If language2 is set, the page's
              // showSecondLanguage() function is called.
              if (newProgress == 100) {
                rankLoader.smoothToHide();

                try {
                  if (resultData != null
                          && resultData.has("language2")
                          && resultData.getString("language2") != null
                          && !resultData.getString("language2").equalsIgnoreCase("null")
                          && !resultData.getString("language2").equalsIgnoreCase("")
                      ) {
                    // evaluateJavascript exists only from API 19. Older versions run the call
                    // through a javascript: URL.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                      scoreWebView.evaluateJavascript("showSecondLanguage();", null);
                    } else {
                      scoreWebView.loadUrl("javascript:showSecondLanguage();");
                    }
                  }
                } catch (JSONException e) {
                  Log.e(TAG, "JSONException" + e);
                }
              }
            }
          });

      scoreWebView.loadDataWithBaseURL("null", scoreHtmlStr, "text/html", "UTF-8", "about:blank");

      // Only the button path passes true. The prefetch from setupUI loads the page while keeping
      // it hidden.
      if (showResultWebview) {
        scoreWebView.setVisibility(View.VISIBLE);
      }
      rankLoader.smoothToHide();
      isResultPrepared = true;
    } catch (NullPointerException e) {
      Log.e(TAG, "NullPointerException", e);
      rankLoader.smoothToHide();
    } catch (SQLiteException e) {
      Log.e(TAG, "SQLiteException", e);
      rankLoader.smoothToHide();
    } catch (JSONException e) {
      Log.e(TAG, "JSONException", e);
      rankLoader.smoothToHide();
    }
  }

  /**
   * Fetches the public leaderboard for signed-out users, using bookId, plus testSeriesBook and
   * resId for a test series. A status other than "ok" is shown as text in place of the list.
   */
  private void getTestRank() {

    rankLoader.smoothToShow();
    WonderStoreApi wonderStoreApi1 = new WonderStoreApi();

    HashMap<String, String> hashMap = new HashMap<>();

    hashMap.put("bookId", getIntent().getStringExtra("bookId"));
    if (istestSeriesBook) {
      hashMap.put("testSeriesBook", "true");
      hashMap.put("resId", getIntent().getStringExtra("resId"));
    }

    wonderStoreApi1.getTestSeries(
        hashMap,
        new ResultListener() {
          @Override
          public void onWSResultFailed(String msg, int code) {
            customSnackBar.showError(code);
            rankLoader.smoothToHide();
          }

          @Override
          public void onWSResultSuccess(JSONObject result, int code) {
            if (result.optString("status").equalsIgnoreCase("ok")) {
              setupUI(result);
            } else {
              noRankAvailableTxt.setVisibility(View.VISIBLE);
              noRankAvailableTxt.setText(result.optString("status"));
              rankLoader.hide();
            }
          }
        });
  }

  /**
   * The signed-in counterpart of getTestRank. It sends the same parameters through the repository,
   * and both outcomes are handled the same way.
   */
  private void getUserTestRank() {

    LibraryRepository libraryRepository = new LibraryRepository();
    HashMap<String, String> hashMap = new HashMap<>();
    hashMap.put("bookId", getIntent().getStringExtra("bookId"));
    if (istestSeriesBook) {
      hashMap.put("testSeriesBook", "true");
      hashMap.put("resId", getIntent().getStringExtra("resId"));
    }

    libraryRepository.fetchRankDetails(
        hashMap,
        new ResultListener() {
          @Override
          public void onWSResultFailed(String msg, int code) {
            customSnackBar.showError(code);
            rankLoader.smoothToHide();
          }

          @Override
          public void onWSResultSuccess(JSONObject result, int code) {
            if (result.optString("status").equalsIgnoreCase("ok")) {
              setupUI(result);
            } else {
              noRankAvailableTxt.setVisibility(View.VISIBLE);
              noRankAvailableTxt.setText(result.optString("status"));
              rankLoader.hide();
            }
          }
        });
  }

  /**
   * Fills the screen from a rank response. With no userId, only the leaderboard is shown.
   * Otherwise, resId and quizRecorderId are stored for getResult, the user's rank and score are
   * shown, and the analysis is prefetched.
   */
  private void setupUI(JSONObject testResult) {
    if (userId.isEmpty() || userId.isEmpty()) {
      userRankLayout.setVisibility(View.GONE);
      showAnalysisFrameBtn.setVisibility(View.GONE);
    } else {
      resId = testResult.optString("resId");
      quizRecorderId = testResult.optString("quizRecorderId");
      userRankLayout.setVisibility(View.VISIBLE);
      showAnalysisFrameBtn.setVisibility(View.VISIBLE);
      try {
        // userRank must parse as a JSON array. A non-empty array keeps the user views. An empty or
        // missing one shows a snackbar that stays until OK is tapped, which closes the screen. A
        // plain value such as "5" throws JSONException, which is logged, and the views stay
        // visible from the lines above.
        if (testResult.has("userRank")
            && testResult.opt("userRank") != null
            && !testResult.optString("userRank").isEmpty()
            && !testResult.optString("userRank").equalsIgnoreCase("null")) {
          JSONArray rankArray = new JSONArray(testResult.optString("userRank"));
          if (rankArray.length() > 0) {
            userRankLayout.setVisibility(View.VISIBLE);
            showAnalysisFrameBtn.setVisibility(View.VISIBLE);
          } else {
            userRankLayout.setVisibility(View.GONE);
            showAnalysisFrameBtn.setVisibility(View.GONE);
            customSnackBar.showWithAction(
                "You did not attempt this test.",
                "OK",
                BaseTransientBottomBar.LENGTH_INDEFINITE,
                () -> {
                  customSnackBar.dismiss();
                  finish();
                });
          }
        } else {
          userRankLayout.setVisibility(View.GONE);
          showAnalysisFrameBtn.setVisibility(View.GONE);
          customSnackBar.showWithAction(
              "You did not attempt this test.",
              "OK",
              BaseTransientBottomBar.LENGTH_INDEFINITE,
              () -> {
                customSnackBar.dismiss();
                finish();
              });
        }
      } catch (JSONException e) {
        Log.e(TAG, "JSONException", e);
      }

      // Shows the raw userRank text, or "--" when it is empty or "null".
      if (testResult.optString("userRank") != null
          && !testResult.optString("userRank").isEmpty()
          && !testResult.optString("userRank").equalsIgnoreCase("null")) rankTxt.setText(testResult.optString("userRank"));
      else rankTxt.setText("--");
      // Cuts the score to at most three decimals, without rounding. "12.34567" gives "12" and
      // ".345", so "12.345". "7" stays "7". "8." gives "8" and ".", so "8.". ".5" keeps its empty
      // integer part, giving ".5".
      String score = testResult.optString("userScore");
      String afterD = "", beforeD = "";
      if (score.contains(".")) {
        afterD = String.format("%s", testResult.optString("userScore").split("\\.", -1)[1]);
        afterD = "." + afterD.substring(0, Math.min(afterD.length(), 3));
        beforeD = String.format("%s", testResult.optString("userScore").split("\\.")[0]);
      } else beforeD = String.format("%s", testResult.optString("userScore"));

      score = String.format("%s%s", beforeD, afterD);
      scoreTxt.setText(score);
      WonderPrefs prefs = WonderPrefs.getInstance(this);

      // The participant line appears only when the key is present. Otherwise it keeps its space
      // but is hidden.
      if (testResult.has("totalParticipants")) {
        attemptedTxt.setText(
            "ATTEMPTED BY " + testResult.optString("totalParticipants") + " STUDENTS");
        attemptedTxt.setVisibility(View.VISIBLE);
      } else {
        attemptedTxt.setVisibility(View.INVISIBLE);
      }

      // Loads the stored user image, with a placeholder while it loads. The application context
      // ties the request to the app rather than to this activity.
      com.bumptech.glide.Glide.with(getApplicationContext())
          .load(prefs.getUserImage())
          .placeholder(R.drawable.book_cover_placeholder)
          .into(userImageView);

      // Prefetches the analysis while keeping it hidden. If the button is tapped before this
      // completes, isResultPrepared is still false, so the tap starts its own fetch.
      getUserResult(false);
    }
    // A missing testRanks is treated as an empty list.
    JSONArray results = testResult.optJSONArray("testRanks");
    if (results == null) results = new JSONArray();

    // An empty list with no participant count shows the "no participants" message. An empty list
    // that has a count shows the view's existing text.
    if (results.length() < 1
        && (testResult.optString("totalParticipants") == null
            || testResult.optString("totalParticipants").isEmpty()
            || testResult.optString("totalParticipants").equalsIgnoreCase("null"))) {
      noRankAvailableTxt.setText("No participants for this test\nResults won't be declared");
      noRankAvailableTxt.setVisibility(View.VISIBLE);

    } else if (results.length() < 1) {
      noRankAvailableTxt.setVisibility(View.VISIBLE);
    } else {
      // The adapter gets the same testRanks array, plus userId.
      adapter = new RankAdapter(this, testResult.optJSONArray("testRanks"), userId);
      rankRecyclerView.setAdapter(adapter);
      rankRecyclerView.addItemDecoration(new DividerItemDecoration(this));
    }
    rankLoader.smoothToHide();
  }

  @Override
  public void onBackPressed() {
    if (scoreWebView.getVisibility() == View.VISIBLE) {
      scoreWebView.setVisibility(View.GONE);
    } else {
      if (showNewHeader) {
        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
      } else {
        super.onBackPressed();
      }
    }
  }

  /**
   * Wires the custom header's back button and title. It is only called when the new header is
   * shown.
   */
  private void setUpToolBar() {
    try {
      btnBack = findViewById(R.id.btnBack);
      pageTitle = findViewById(R.id.pageTitle);
      pageTitle.setText("Rank");
      btnBack.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // Visibility is read before onBackPressed runs, because that call hides the page.
              // When the page was open, the tap only closes it.
              boolean analysisShown = scoreWebView.getVisibility() == View.VISIBLE;
              onBackPressed();
              if (!analysisShown) finish();
            }
          });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        break;
    }
    return super.onOptionsItemSelected(item);
  }
}
