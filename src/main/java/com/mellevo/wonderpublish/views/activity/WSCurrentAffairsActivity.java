/*
 * Hosts a web page from the login service with the user's access token and bridges its JavaScript
 * calls back into native screens, and keeps a paged list of current-affairs resources in a
 * RecyclerView. When the page asks to open an item, the bridge stores the book and chapter ids and
 * starts a chain of calls. getBookDetails fetches the book, getChaptersList fetches its chapters,
 * prepareChapterList finds the chapter's index, and openBook launches WSBookContentActivity in
 * shop or library mode. These steps share state through the mBook*, mChapter*, position and
 * isShowShop fields, so each step relies on the one before having filled them. A connectivity
 * receiver, registered in onResume and removed in onPause, reloads the page when the network is
 * reported available.
 */
package com.mellevo.wonderpublish.views.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.chapter.ChapterApi;
import com.android.wslibrary.chapter.WonderStoreApi;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.models.ChapterModel;
import com.android.wslibrary.models.IndependentResModel;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.prefs.WonderPrefs;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;
import com.mellevo.wonderpublish.utils.EndlessScrollListener;
import com.mellevo.wonderpublish.utils.InternetConnectionChecker;
import com.mellevo.wonderpublish.utils.IndependentResHelper;
import com.mellevo.wonderpublish.views.adapters.BottomNavigation;
import com.mellevo.wonderpublish.views.adapters.IndependentResAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseActivity, which supplies the layout hook, customSnackBar and
 * showSessionTimeOutDialog used below; these are inherited, not declared here.
 */
public class WSCurrentAffairsActivity extends BaseActivity {


    private final String TAG = WSCurrentAffairsActivity.class.getName();
    private FirebaseAnalytics mFirebaseAnalytics;

    private WonderBook mBook;

    /**
     * Set first by the page through the JS bridge, then overwritten from the book-details
     * response; getChaptersList is only started when it is non-empty.
     */
    private String mBookId = "";
    private String mBookName = "";
    private String mBookListPrice = "";
    private String mBookPrice = "";
    private String mBookValur = "";
    private String mAuthorName = "";
    private String mCoverImage = "";

    private final String mPaymentId = "";
    private final String bookExpiryDate = "";
    private String mBookDesc = "";
    private static final String PAGE_TYPE = "currentaffairs";
    /**
     * Requested chapter id from the page; prepareChapterList compares it case-insensitively with
     * each chapter's "chapterId" to pick the position and name passed to the reader.
     */
    private String mChapterId = "";
    private String chapterPrice = "";
    private String mChapterName = "";
    /**
     * True when the price text is "null", "0.0" or "0"; for example a price of "0.0" gives true
     * and "199" gives false.
     */
    private boolean isFreeBook = false;
    /**
     * Passed to getAllChapters and used by openBook to choose between the shop intent and the
     * library intent; openBook recomputes it from isShopView before use.
     */
    private boolean isShowShop = true;
    private final boolean isBuyBook = false;
    /**
     * Starts from the global WonderPublishApplication.isActive in onCreate, and for logged-in
     * users openBook overrides it by checking the user's own book database.
     */
    private boolean isShopView = false;

    Context mContext;
    /**
     * A user counts as logged in when the stored access token is anything other than "nil"; a null
     * token is treated as "nil".
     */
    private boolean isLoggedIn;

    /**
     * Static, so every instance shares it; init sets it to the login URL, and isServiceUrl
     * compares link hosts against it.
     */
    public static String service;
    /**
     * Page address loaded into the WebView; the token query is only appended, and the page only
     * loaded, when a token is present.
     */
    private String webLink = "";


    private RecyclerView recyclerView;
    private IndependentResAdapter independentResAdapter;
    private EndlessScrollListener scrollListener;
    private List<IndependentResModel> resourcesList;
    private AVLoadingIndicatorView resourceLoader;
    private RelativeLayout resourceUpdateView;
    private TextView comingSoonTxt;

    private IndependentResHelper indHelper;
    /**
     * Index of the matched chapter in the last chapter list; it keeps its previous value when no
     * chapter matches, starting at 0.
     */
    private int position = 0;

    /**
     * Page size sent to getIndependentResources for each request of resources.
     */
    private static final int LOAD_RESOURCES_COUNT = 10;
    /**
     * Menu id for the refresh action added in onCreateOptionsMenu and handled in
     * onOptionsItemSelected.
     */
    private static final int REFRESH_ITEM_ID = 101;
    /**
     * A startAfter of 0 marks the first page, whose result replaces the list instead of being
     * appended.
     */
    private static final int INITIAL_INDEX = 0;
    private IntentFilter intentFilter;
    /**
     * Anonymous subclass created in init that forwards connectivity changes to netViewController.
     */
    private InternetConnectionChecker broadcastReceiver;

    @BindView(R.id.btnBack)
    ImageView btnBack;

    @BindView(R.id.nohistorylayout)
    LinearLayout webPageErrorLayout;

    @BindView(R.id.relative_layout_webView)
    RelativeLayout relativeLayoutWebView;

    @BindView(R.id.webView)
    WebView webView;

    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    @BindView(R.id.pageTitle)
    WSTextView pageTitle;


    @Override
    public void applyOverrideConfiguration(android.content.res.Configuration overrideConfiguration) {
        // On API 21 up to, but not including, N_MR1, both night-mode bits are cleared in the
        // passed configuration object itself, since uiMode is the same reference, before it
        // reaches the superclass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1)
        {
            android.content.res.Configuration uiMode = overrideConfiguration;
            uiMode.uiMode &= ~Configuration.UI_MODE_NIGHT_YES;
            uiMode.uiMode &= ~Configuration.UI_MODE_NIGHT_NO;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }


    @Override
    protected int getLayoutResource() {
        // Supplies the layout that BaseActivity inflates; the views bound below must exist in it.
        return R.layout.activity_ws_currend_affairs;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must happen before init, because setUpToolBar and loadWibView use pageTitle,
        // btnBack, webPageErrorLayout and webView.
        ButterKnife.bind(this);

        this.mContext = this;
        try {
            // Any failure while reading the preferences is printed, and isLoggedIn then keeps its
            // default of false.
            isShopView = WonderPublishApplication.isActive;
            String token = WonderPrefs.getInstance(this).getAccessToken();
            token = token == null ? "nil" : token;
            isLoggedIn = !token.equalsIgnoreCase("nil");
        } catch (Exception e){
            e.printStackTrace();
        }
        // init builds the lists, toolbar, web page and receiver; the bottom navigation is attached
        // afterwards to the same activity.
        init();
        new BottomNavigation(mContext, this, findViewById(R.id.bottom_navigation_tabLayout));
    }

    /**
     * Replaces the shown resources: an empty or null input shows the coming-soon text, and
     * otherwise a new adapter is built over resourcesList with the helper's user id and JSON
     * state.
     */
    private void displayNotesList(List<IndependentResModel> independentResModels) {
        if(independentResModels==null || independentResModels.isEmpty()){
            recyclerView.setVisibility(View.GONE);
            comingSoonTxt.setVisibility(View.VISIBLE);
        }else{
            if(resourcesList==null){
                resourcesList = new ArrayList<>();
            }
            // The same resourcesList instance is reused, so later updateList calls append to the
            // list the new adapter holds.
            resourcesList.clear();
            resourcesList.addAll(independentResModels);

            recyclerView.setVisibility(View.VISIBLE);
            comingSoonTxt.setVisibility(View.GONE);

            independentResAdapter = new IndependentResAdapter(this, resourcesList, indHelper.getUserId(), indHelper.toJson());
            recyclerView.setAdapter(independentResAdapter);
            // A threshold of 1 makes the scroll listener react when only one item remains below
            // the visible area.
            scrollListener.setVisibleThreshold(1);
            // A page shorter than LOAD_RESOURCES_COUNT was the last one.
            scrollListener.setLoadItemsFrequency(LOAD_RESOURCES_COUNT);
            recyclerView.clearOnScrollListeners();
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    /**
     * Reached from the JS bridge, and WebView calls those methods off the main thread, which is
     * why every progress bar change is posted with runOnUiThread.
     */
    private void getBookDetails() {

        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                }
            });

            InternetConnectionChecker connectionChecker = new InternetConnectionChecker();

            WonderStoreApi bookApi = new WonderStoreApi();
            Log.e(TAG, "get book details process started: " + System.currentTimeMillis());

            // The current connectivity is passed in so the API call can decide how to load without
            // the network; the result arrives in the listener below.
            bookApi.loadBookDetails(mBookId, false, connectionChecker.isNetworkConnected(this), new ResultListener() {
                @Override
                public void onWSResultFailed(String error, int responseCode) {
                    Log.e(TAG, "get book details process stopped: " + System.currentTimeMillis());

                    customSnackBar.showError(responseCode);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }

                @Override
                public void onWSResultSuccess(JSONObject successObject, int responseCode) {
                    Log.e(TAG, "get book details process stopped: " + System.currentTimeMillis());

                    try {
                        // A book with a status other than "published" shows an indefinite warning
                        // unless its id appears in the stored EPUB content list, and then its
                        // fields are read as in the other branch.
                        if (successObject.has("status") && !successObject.optString("status").equalsIgnoreCase("published")) {
                            String versionTitle = getResources().getString(R.string.version_title);

                            if (!Mellevo.getInstance().getWonderPrefs().getBatchBookIds().contains(successObject.optString("bookId"))) {
                                customSnackBar.showWithAction(String.format("This Book is only available for %s batch students", versionTitle), "OK", Snackbar.LENGTH_INDEFINITE,
                                        () -> customSnackBar.dismiss());
                            }


                            mBookId = String.valueOf(successObject.get("bookId"));
                            mBookName = String.valueOf(successObject.get("title"));
                            mBookListPrice = String.valueOf(successObject.get("listPrice"));
                            mAuthorName = String.valueOf(successObject.get("authors"));
                            mBookPrice = String.valueOf(successObject.get("price"));
                            mBookValur = String.valueOf(successObject.getInt("listPrice"));
                            mCoverImage = String.valueOf(successObject.get("coverImage"));
                            mBookDesc = String.valueOf(successObject.get("bookDesc"));
                            // Recomputed from the fresh price text, using the same "null", "0.0"
                            // or "0" test that openBook repeats.
                            isFreeBook = mBookPrice.equalsIgnoreCase("null") || mBookPrice.equalsIgnoreCase("0.0") || mBookPrice.equalsIgnoreCase("0");
                        } else {
                            mBookId = String.valueOf(successObject.get("bookId"));
                            mBookName = String.valueOf(successObject.get("title"));
                            mBookListPrice = String.valueOf(successObject.get("listPrice"));
                            mAuthorName = String.valueOf(successObject.get("authors"));
                            mBookPrice = String.valueOf(successObject.get("price"));
                            mBookValur = String.valueOf(successObject.getInt("listPrice"));
                            mCoverImage = String.valueOf(successObject.get("coverImage"));
                            mBookDesc = String.valueOf(successObject.get("bookDesc"));
                            isFreeBook = mBookPrice.equalsIgnoreCase("null") || mBookPrice.equalsIgnoreCase("0.0") || mBookPrice.equalsIgnoreCase("0");
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                        // Only a book id parsed from the response moves the chain on; any
                        // JSONException above is logged and the chain stops before this point.
                        if (mBookId != null && !mBookId.isEmpty()) {
                            getChaptersList();
                        }

                    } catch (JSONException e) {
                        Log.e(TAG, "JSONException", e);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Second step of the chain: it loads every chapter of mBookId, passing isShowShop and mBook,
     * and hands a non-empty list to prepareChapterList.
     */
    private void getChaptersList() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                }
            });

            ChapterApi chapterApi = new ChapterApi();
            chapterApi.getAllChapters(mBookId, isShowShop, mBook, false ,new ResultListener() {
                @Override
                public void onWSResultFailed(String error, int responseCode) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                    // A 401 shows the session timeout dialog, whose action leaves the screen only
                    // if the activity is still alive; other failures show a toast and leave at
                    // once.
                    if (responseCode == 401) {

                        showSessionTimeOutDialog(() -> {
                            if (!isDestroyed()) {
                                onBackPressed();
                            }
                        });
                    }
                    else {
                        Toast.makeText(WSCurrentAffairsActivity.this, "Problem while getting chapter list", Toast.LENGTH_SHORT).show();
                        if(!isDestroyed()) {
                            onBackPressed();
                        }
                    }
                }

                @Override
                public void onWSResultSuccess(JSONObject successObject, int responseCode) {
                    JSONArray chaptersList;
                    try {
                        // getJSONArray throws when "chapters" is missing, so that case goes to the
                        // catch, while an empty array ends the activity with result code 2.
                        if (successObject == null || successObject.getJSONArray("chapters") == null || successObject.getJSONArray("chapters").length() < 1) {
                            setResult(2);
                            finish();
                        } else {
                            chaptersList = successObject.getJSONArray("chapters");
                            prepareChapterList(chaptersList);
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                            }
                        });

                    } catch (JSONException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                        Log.e(TAG, e.getMessage());
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Loads the first page, so the result replaces whatever list is shown.
     */
    private void getCurrAffairsList() {
        getCurrAffairsList(INITIAL_INDEX);
    }

    /**
     * Finds the resource views, restores the helper's state, builds the page address, loads it
     * when a token exists, and prepares the connectivity receiver; any exception is printed and
     * the remaining steps are skipped.
     */
    private void init(){

        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

            // Code for current affairs
            recyclerView = findViewById(R.id.currentAffairsRecyclerView);
            // the next page is asked for after the items already listed
            scrollListener = new EndlessScrollListener((LinearLayoutManager) recyclerView.getLayoutManager()) {
                @Override
                public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                    getCurrAffairsList(totalItemsCount);
                }
            };
            comingSoonTxt = findViewById(R.id.comingSoonTxt);
            resourceLoader = findViewById(R.id.resourceLoader);
            resourceUpdateView = findViewById(R.id.resourceUpdateView);
            resourcesList = new ArrayList<>();
            // Helper state is kept under a key formed from the page type, here
            // "dataUpdated_IndependentRes_currentaffairs".
            indHelper = new IndependentResHelper(this, "dataUpdated_IndependentRes_" + PAGE_TYPE);

            setUpToolBar();
            indHelper.load();

            service = Mellevo.wonderpublishBaseUrl;
            // With a token the address becomes service +
            // "nextexam?tokenId=<token>&appType=android"; without one webLink stays service +
            // "nextexam" and loadWibView is not called.
            webLink = service + "nextexam";
            if(!WonderPublishApplication.getInstance().getSessionManager().getAccessToken().equalsIgnoreCase("nil")) {
                String token = WonderPublishApplication.getInstance().getSessionManager().getAccessToken();
                webLink = webLink + "?tokenId="+token+"&appType=android";
                loadWibView();
            }

            intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            broadcastReceiver = new InternetConnectionChecker() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Each connectivity broadcast passes the current availability to
                    // netViewController, except that the sticky broadcast given at each
                    // registration in onResume loads only a page that was not loaded yet (without
                    // a token it is the first load) or failed to load.
                    if (!isInitialStickyBroadcast() || webView.getUrl() == null || webPageErrorLayout.getVisibility() == View.VISIBLE)
                        netViewController(isNetworkAvailable());
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only an available network has an effect: it shows the progress bar, hides the error layout
     * and reloads webLink, while a lost connection changes nothing.
     */
    private void netViewController(boolean internet) {
        if(internet) {
            try {
                this.progressBar.setVisibility(View.VISIBLE);
                this.webPageErrorLayout.setVisibility(View.GONE);
                this.webView.loadUrl(webLink);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the resource through the helper's intent and then refreshes the adapter with the
     * helper's current user id and JSON state.
     */
    public void onReadClicked(IndependentResModel resource) {
        Intent readIntent = indHelper.createReadIntent(resource, PAGE_TYPE);
        startActivity(readIntent);

        if(independentResAdapter!=null) {
            independentResAdapter.refresh(indHelper.getUserId(), indHelper.toJson());
        }
    }

    private void openAskAndAnswerQuestionWindow(boolean isAnswer, String timeStamp, String mMachineId, String mProcessId, String mCounter) {
        try {
            Intent queAnsIntent = new Intent(this, WSAskDoubtsActivity.class);
            // setFlags replaces all existing flags with CLEAR_TASK alone, and the answer-specific
            // extras are added only when isAnswer is true.
            queAnsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            queAnsIntent.putExtra("IS_ANSWER", isAnswer);
            if(isAnswer) {
                queAnsIntent.putExtra("TIMESTAMP", timeStamp);
                queAnsIntent.putExtra("MACHINE_ID", mMachineId);
                queAnsIntent.putExtra("PROCESS_ID", mProcessId);
                queAnsIntent.putExtra("COUNTER", mCounter);
            }
            startActivity(queAnsIntent);

            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Final step of the chain: it logs an analytics event, decides between shop and library mode,
     * reads the chapter sell price from the local database and starts WSBookContentActivity with
     * the matching extras.
     */
    private void openBook() {

        try {
            final Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "BookId: " + mBookId);
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "item_shop");
            mFirebaseAnalytics.logEvent("Button_Free_Preview_Click", bundle);

            // For a logged-in user, a book with the same id in the user's own books means library
            // mode, and any other result means shop mode.
            if (isLoggedIn) {
                LibraryDataSource db = new LibraryDataSource(this, "WonderLibraryUserDB");
                db.openDatabase();
                WonderBook dataBook = db.getUserBook(mBookId);
                if (dataBook != null && dataBook.getID().equalsIgnoreCase(mBookId)) {
                    WonderPublishApplication.isActive = false;
                    isShopView = false;
                } else {
                    isShopView = true;
                }
                db.close();
            }


            // Copies the decision into the global isActive flag and into isShowShop, which selects
            // the intent below.
            if (isShopView) {
                WonderPublishApplication.isActive = true;
                isShowShop = true;
            } else {
                WonderPublishApplication.isActive = false;
                isShowShop = false;
            }

            LibraryDataSource bookDataSource = new LibraryDataSource(WSCurrentAffairsActivity.this,
                    "WonderLibraryUserDB");
            bookDataSource.openDatabase();
            try {
                if (mBook == null) {
                    mBook = bookDataSource.getBook(mBookId);
                }

                // Looks in getBook first and falls back to getUserBook, taking "sellPrice" from
                // the first entry of the chapters-price JSON array.
                WonderBook bookChaptersNew = bookDataSource.getBook(mBookId);
                if (bookChaptersNew != null) {
                    JSONArray bookChapters = new JSONArray(bookDataSource.getBook(mBookId).getChaptersPrice());
                    JSONObject chapterObject = bookChapters.getJSONObject(0);
                    String priceSell = chapterObject.getString("sellPrice");
                    chapterPrice = priceSell;
                } else {
                    WonderBook bookChapters = bookDataSource.getUserBook(mBookId);
                    if (bookChapters != null) {
                        JSONArray bookChapters1 = new JSONArray(bookDataSource.getUserBook(mBookId).getChaptersPrice());
                        JSONObject chapterObject = bookChapters1.getJSONObject(0);
                        String priceSell = chapterObject.getString("sellPrice");
                        chapterPrice = priceSell;
                    }

                }

            } catch (JSONException e1) {
                // When that JSON can't be parsed, the price comes from getChapterSellPrice of the
                // same book source, using the same fallback order.
                Log.e(TAG, "JSONException", e1);
                WonderBook bookChaptersNew = bookDataSource.getBook(mBookId);
                if (bookChaptersNew != null) {
                    chapterPrice = bookDataSource.getBook(mBookId).getChapterSellPrice();
                } else {
                    WonderBook bookChaptersOld = bookDataSource.getUserBook(mBookId);
                    if (bookChaptersOld != null) {
                        chapterPrice = bookDataSource.getUserBook(mBookId).getChapterSellPrice();
                    }

                }
            } finally {
                // The database is closed on every path, including after a JSONException.
                bookDataSource.close();
            }

            // Shop mode sends the book fields one by one and adds "bookValue" as "free" or "paid",
            // using the same price test as isFreeBook.
            if (isShowShop) {
                Intent in = new Intent(this, BookContentActivity.class);
                in.putExtra("shop view", true);
                in.putExtra("book id", mBookId);
                in.putExtra("selectedChapter", position);
                in.putExtra("chapterName", mChapterName);
                in.putExtra("chapterId", mChapterId);
                in.putExtra("bookName", mBookName);
                in.putExtra("bookPrice", mBookPrice);
                in.putExtra("bookAuthor", mAuthorName);
                in.putExtra("bookCoverImage", mCoverImage);
                in.putExtra("chapterPrice", chapterPrice);

                if (mBookPrice.equalsIgnoreCase("null") || mBookPrice.equalsIgnoreCase("0.0") || mBookPrice.equalsIgnoreCase("0")) {
                    in.putExtra("bookValue", "free");
                    isFreeBook = true;
                } else {
                    in.putExtra("bookValue", "paid");
                    isFreeBook = false;
                }

                startActivity(in);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            } else {

                // Library mode sends the WonderBook object itself, which is null if neither this
                // screen nor getBook supplied one.
                Intent i = new Intent(WSCurrentAffairsActivity.this, BookContentActivity.class);
                i.putExtra("library book", mBook);
                i.putExtra("selectedChapter", position);
                i.putExtra("chapterName", mChapterName);
                i.putExtra("chapterId", mChapterId);
                i.putExtra("chapterUpdated", false);
                i.putExtra("shop view", false);
                startActivity(i);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Requests LOAD_RESOURCES_COUNT resources after startAfter and shows the update view until the
     * response arrives.
     */
    private void getCurrAffairsList(int startAfter) {
        resourceUpdateView.setVisibility(View.VISIBLE);

        new WonderStoreApi().getIndependentResources(PAGE_TYPE, startAfter, LOAD_RESOURCES_COUNT, new ResultListener() {
            @Override
            public void onWSResultFailed(String error, int responseCode) {
                customSnackBar.showError(responseCode);

                // A 401 shows the session dialog, and its action shows an indefinite logging-out
                // snackbar.
                if (responseCode == 401) {
                    showSessionTimeOutDialog(() -> {
                        customSnackBar.show("Logging out. Please wait...", Snackbar.LENGTH_INDEFINITE);
                    });
                }

                // After a failure, the coming-soon text shows only if nothing was loaded before.
                if(resourcesList.isEmpty()) {
                    comingSoonTxt.setVisibility(View.VISIBLE);
                }
                else {
                    comingSoonTxt.setVisibility(View.GONE);
                }
                resourceUpdateView.setVisibility(View.GONE);
                resourceLoader.smoothToHide();

                // Telling the scroll listener that the request failed happens only while the
                // network is up.
                if(scrollListener!=null && isNetworkAvailable()) {
                    scrollListener.lastRequestFailed();
                }
            }

            @Override
            public void onWSResultSuccess(JSONObject response, int responseCode) {

                // The "data" field holds a JSON array as text; when it is missing, optString gives
                // an empty string, new JSONArray then throws, and the catch handles it.
                String resourceResponse = response.optString("data");
                JSONArray resourcesArray;
                try {
                    resourcesArray = new JSONArray(resourceResponse);
                    // Page 0 clears the previous list, and any later page is appended by
                    // PrepareCurrAffairsList.
                    if(startAfter==INITIAL_INDEX) {
                        prepareCurrAffairs(resourcesArray, true);
                    }
                    else {
                        prepareCurrAffairs(resourcesArray);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "onWSResultSuccess: ", e);
                    if(resourcesList.isEmpty()) {
                        comingSoonTxt.setVisibility(View.VISIBLE);
                    }
                }

                // When responseCode equals 1 the update view and loader stay visible; any other
                // code hides them.
                if(responseCode!=1) {
                    resourceUpdateView.setVisibility(View.GONE);
                    resourceLoader.smoothToHide();
                }
            }
        });
    }

    /**
     * Scans every chapter and keeps the last one whose id matches mChapterId, then always calls
     * openBook, even when nothing matched and position keeps its old value.
     */
    private void prepareChapterList(JSONArray chaptersList) {
        try {
            for (int i = 0; i < chaptersList.length(); i++) {
                ChapterModel chapterModel = new ChapterModel();
                JSONObject obj;
                try {
                    obj = chaptersList.getJSONObject(i);
                    if (mChapterId.equalsIgnoreCase(obj.getString("chapterId"))) {
                        position = i;
                        mChapterId = obj.getString("chapterId");
                        mChapterName = obj.getString("name");
                    }
                } catch (JSONException e) {
                    // A chapter entry without "chapterId" or "name" is logged and skipped, and the
                    // scan goes on.
                    Log.d(TAG, e.getMessage());
                }
            }
            openBook();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the parsed page to the current list when one is already shown.
     */
    private void prepareCurrAffairs(JSONArray array) {
        new PrepareCurrAffairsList(array).execute();
    }

    /**
     * Passing true makes the parsed page replace the current list.
     */
    private void prepareCurrAffairs(JSONArray array, boolean clearLastList) {
        new PrepareCurrAffairsList(array, clearLastList).execute();
    }

    /**
     * Registered on the WebView under the name "JSInterface"; only the methods marked with
     * JavascriptInterface can be called from the page's script.
     */
    private class JSInterface {

        Context mContext;

        JSInterface(Context context) {
            mContext = context;
        }

        @JavascriptInterface
        public void openCurrentAffairs(String bookId , String chapterIdd) {
            try {
                mBookId = bookId;
                mChapterId = chapterIdd;
                getBookDetails();
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void backToHome() {
            try {
                Intent refreshIntent = new Intent();
                refreshIntent.putExtra("NAVIGATE_SCREEN", "Home");
                setResult(RESULT_OK, refreshIntent);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void backToFlashcard() {
            try {
                Intent refreshIntent = new Intent();
                refreshIntent.putExtra("NAVIGATE_SCREEN", "Flashcard");
                setResult(RESULT_OK, refreshIntent);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void backToDashboard() {
            try {
                Intent refreshIntent = new Intent();
                refreshIntent.putExtra("NAVIGATE_SCREEN", "Dashboard");
                setResult(RESULT_OK, refreshIntent);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void openQuestionEvent() {
            try {
                openAskAndAnswerQuestionWindow(false, "", "", "", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Configures the WebView (JavaScript on, zoom off, no long-press menu), attaches the bridge
     * and clients, clears the cache and loads webLink.
     */
    public void loadWibView() {

        try {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.setVerticalScrollBarEnabled(true);
            webView.setHorizontalScrollBarEnabled(true);
            webView.getSettings().setDisplayZoomControls(false);
            // Returning true consumes every long click, so the WebView's default long-press action
            // never runs.
            webView.setOnLongClickListener(v -> true);
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

            // Remote debugging of web contents is enabled only when the app is built as
            // debuggable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }

            // Passing true also clears the disk cache, so every load fetches the page again.
            webView.clearCache(true);

            webView.addJavascriptInterface(new JSInterface(this), "JSInterface");

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Links on the same host as service stay in the WebView; any other link is
                    // sent to an external ACTION_VIEW intent, and a launch failure is only
                    // printed.
                    if (isServiceUrl(url)) {
                        return false;
                    }
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description,
                                            String failingUrl) {
                    try {
                        // On a load error the page is replaced with a blank one and the error
                        // layout is shown, until netViewController reloads webLink.
                        webView.loadUrl("about:blank");
                        webPageErrorLayout.setVisibility(View.VISIBLE);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage msg) {
                    // Logs the page's console output with its line number and the source id after
                    // its first ten characters; returning true marks the message as handled.
                    if (msg != null && msg.sourceId().length() > 10) {
                        Log.e(TAG, msg.message() + " -- From line "
                                + msg.lineNumber() + " of "
                                + msg.sourceId().substring(10));
                    } else if (msg != null) {
                        Log.e(TAG, msg.message() + " -- From line "
                                + msg.lineNumber());
                    }
                    return true;
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    // The progress bar is hidden only when loading reaches 100.
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });

            webPageErrorLayout.setVisibility(View.GONE);
            webView.loadUrl(webLink);

        } catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Compares only hosts, ignoring case: a null url, a null service or a url with no host gives
     * false.
     */
    private boolean isServiceUrl(String url) {
        if (url == null || service == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        String serviceHost = Uri.parse(service).getHost();
        return host != null && host.equalsIgnoreCase(serviceHost);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The exit animation is applied after the superclass has handled the back press.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    protected void onPause() {
        // Matches the registration in onResume, so the receiver is only active while the screen is
        // in the foreground.
        unregisterReceiver(broadcastReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        try {
            // Login state is refreshed on every return to the screen, before openBook might use
            // it.
            isLoggedIn = !WonderPublishApplication.getInstance().getSessionManager().getAccessToken().equalsIgnoreCase("nil");
            registerReceiver(broadcastReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    /**
     * Colors the status and navigation bars, clears the light-status-bar flag so the status icons
     * draw light, sets the title and wires both back controls.
     */
    private void setUpToolBar() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(ContextCompat.getColor(this,R.color.gradientColorEnd));
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.gradientColorEnd));
                getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }

            pageTitle.setText("Current Affairs");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(ContextCompat.getColor(this,R.color.gradientColorEnd));
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.gradientColorEnd));
            }
            // The header back button calls onBackPressed and then finish, and the text back
            // control calls only onBackPressed.
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                    finish();
                }
            });
            findViewById(R.id.textview_header_back).setOnClickListener(new View.OnClickListener() {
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
     * Turns one page of JSON into resource models on a background thread and applies them to the
     * list on the main thread.
     */
    private class PrepareCurrAffairsList extends AsyncTask<Void, Void, Void> {

        private JSONArray array;
        private final List<IndependentResModel> resModelList = new ArrayList<>();
        private boolean clearLastList = false;
        /**
         * With this constructor the array stays null, so doInBackground adds nothing.
         */
        private PrepareCurrAffairsList() {

        }

        private PrepareCurrAffairsList(JSONArray array) {
            this.array = array;
        }

        private PrepareCurrAffairsList(JSONArray array, boolean clearLastList) {
            this.array = array;
            this.clearLastList = clearLastList;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if(array!=null && array.length()>0) {
                for(int i = 0; i< array.length(); i++) {
                    try {
                        JSONObject resObj = array.getJSONObject(i);
                        // "id" and "resourceName" are required, and an entry missing either is
                        // logged and skipped; "reslink" and "dateCreated" fall back to empty
                        // strings, and every model is typed "indNotes".
                        IndependentResModel indResModels = new IndependentResModel(resObj.getString("id"),
                                resObj.getString("resourceName"),
                                resObj.optString("reslink"),
                                resObj.optString("dateCreated"), "indNotes");
                        resModelList.add(indResModels);
                    } catch (JSONException e) {
                        Log.e(TAG, "doInBackground: Error while parsing json", e);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if(resModelList.size()>0) {
                // A first page, an empty or null current list, or a clear request rebuilds the
                // adapter; otherwise the new items are appended.
                if(resourcesList == null || resourcesList.isEmpty() || clearLastList) {
                    displayNotesList(resModelList);
                }
                else {
                    updateList(resModelList);
                }
                comingSoonTxt.setVisibility(View.GONE);
            }
            else if(resourcesList.isEmpty()) {
                comingSoonTxt.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Appends to resourcesList and notifies only the inserted range: with 10 items shown and 10
     * arriving, it calls notifyItemRangeInserted(10, 10), and if that throws it falls back to
     * notifyDataSetChanged.
     */
    private void updateList(List<IndependentResModel> resModelList) {
        if(resModelList !=null && !resModelList.isEmpty()) {
            int lastIndexBefore = resourcesList.size();
            resourcesList.addAll(resModelList);
            try {
                independentResAdapter.notifyItemRangeInserted(lastIndexBefore, resModelList.size());
            } catch (Exception e) {
                independentResAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first means the refresh item is added only once, however often the menu is
        // rebuilt.
        menu.clear();
        MenuItem refreshItem = menu.add(0, REFRESH_ITEM_ID, 0, "");
        refreshItem.setIcon(R.drawable.ic_web_resource_refresh);
        refreshItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case REFRESH_ITEM_ID:
                // Refresh reloads the helper's state and then requests the first page, which
                // replaces the list.
                indHelper.load();
                getCurrAffairsList();
                String message = "Refreshing current affairs...";
                customSnackBar.show(message, Snackbar.LENGTH_SHORT);
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
