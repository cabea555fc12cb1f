/*
 * Shows the signed-in user's learning history as a list and reopens the resource behind a tapped
 * row. getHistoryContent fetches the history, and displayHistoryList, historyPaging and the
 * view-more button show it ten rows at a time. onItemClicked first asks the server whether the
 * user can still open the book, then branches on the resource type. Web links, videos, flash
 * cards, QA and audio open directly. Quizzes and notes first load chapter data into the
 * application's SLOT_ZERO store, through getInstituteBookContent or getBookContent and then
 * getChapterContent, and NavigateResource then opens the test, practice or reader screen. Shared
 * fields such as isResourceOpening, batchId, instituteId, chapterElementsList and the static
 * section lists carry state between these asynchronous steps.
 */
package com.mellevo.wonderpublish.views.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.SQLException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.callbacks.BookResultListener;
import com.android.wslibrary.callbacks.HistoryResultListener;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.ChapterApi;
import com.android.wslibrary.chapter.LibraryRepository;
import com.android.wslibrary.chapter.OpenUtils;
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.models.ChapterElementsModel;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderBookChapter;
import com.android.wslibrary.models.WonderBookDetails;
import com.android.wslibrary.models.WonderLinkBase;
import com.android.wslibrary.models.WonderNotes;
import com.android.wslibrary.models.WonderQuizFinder;
import com.android.wslibrary.prefs.WonderPrefs;
import com.android.wslibrary.processing.NetworkChecker;
import com.android.wslibrary.processing.WSResponseParser;
import com.google.android.exoplayer2.util.Util;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.reflect.TypeToken;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.services.AudioPlayerService;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;
import com.mellevo.wonderpublish.utils.InternetConnectionChecker;
import com.mellevo.wonderpublish.utils.WonderPublishApp;
import com.mellevo.wonderpublish.views.ServerResponseProcessingEngine;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.adapters.BottomNavigation;
import com.mellevo.wonderpublish.views.adapters.LearningHistoryAdopter;
import com.mellevo.wonderpublish.views.fragment.WSDashboardFragment;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also listens for clicks itself, but its onClick only reacts to the view-more row.
 */
public class HistoryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in onCreate before any request starts, because every listener and intent below uses it
     * as its Context.
     */
    Context mContext;
    private static final String TAG = "HistoryActivity";

    private ImageView btnBack;
    private WSTextView pageTitle;
    private WonderPublishApplication application;
    /**
     * Static, so the lists outlive one instance of this screen and keep their last contents until
     * a later prepareNotesFragment or prepareSectionsFragment call replaces them.
     * startContentReader and getNotesIndex read them.
     */
    private static List<WonderNotes> mBookNotesList;
    private static List<WonderNotes> mBookSectionList;
    /**
     * Holds the quiz entries of the last loaded chapter. prepareActivityFragment replaces it only
     * when the chapter has at least one quiz, and checkType searches it by resource id when the
     * device is online.
     */
    private List<ChapterElementsModel> chapterElementsList;
    LinearLayout mEmptyView;
    RecyclerView HistoryRecyclerView;
    private LearningHistoryAdopter historyAdapter;
    /**
     * historyListAll is the full list from the server. historyLoad is the growing prefix of it
     * that the adapter shows.
     */
    private List<WonderBookDetails> historyListAll, historyLoad;
    /**
     * Index in historyListAll of the last row on the current page. 9 gives a first page of rows 0
     * to 9, and each view-more tap adds 10.
     */
    private int historyLoadCount = 9;
    /**
     * getHistoryContent also assigns this with findViewById, so it is set before this class reads
     * it.
     */
    @BindView(R.id.rlViewMore)
    RelativeLayout rlViewMore;
    /**
     * Copied from the tapped row's status and code when that row belongs to a batch. The values
     * are kept until another batch row replaces them, and the LEARN, QA, reader and practice
     * intents pass whatever they hold at that moment.
     */
    private String batchId="";
    private String instituteId = "";
    /**
     * Progress spinner shown while a row is being opened and hidden by the branches and callbacks
     * that finish.
     */
    AVLoadingIndicatorView mainLoader;
    private String usedResStr = "";
    private final List<WonderBook> instituteBookListForHistory = new ArrayList<>();
    /**
     * Set by getInstituteBookContent only when the batch page holds the requested book. Otherwise
     * it is null.
     */
    private WonderBook mBook = null;
    /**
     * Blocks a second tap while a row is still being opened. Every path that ends an open, by
     * success, failure or exception, sets it back to false.
     */
    private boolean isResourceOpening = false;

    /**
     * Supplies the layout id that the base class inflates for this screen.
     */
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_usage_history;
    }


    /**
     * super class calling and declaring the reference of views
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onCreate calls init and onResume calls getHistoryContent again, so the history request
        // runs twice on first launch. Because displayHistoryList clears the paged list first, the
        // second result replaces the first one instead of being added to it.
        super.onCreate(savedInstanceState);
        // Must come before init, because init starts the history request whose callbacks use
        // mContext.
        mContext = this;
        init();
        // Hooks the bottom tab bar in this layout to navigation for this screen.
        new BottomNavigation(mContext, HistoryActivity.this, (TabLayout) findViewById(R.id.bottom_navigation_tabLayout));
    }

    /**
     * The toolbar is set up first so the views it touches exist before the history request can
     * return.
     */
    private void init() {
        setUpToolBar();
        getHistoryContent();
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // Puts the page back at the first ten rows before the history is requested again.
            historyLoadCount = 9;
            historyLoad = new ArrayList<>();
            if (historyAdapter != null) {
                getHistoryContent();
            } else {
                getHistoryContent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Colours the status and navigation bars on API 21 and later, sets the page title, and makes
     * both back controls leave the screen.
     */
    private void setUpToolBar(){
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = HistoryActivity.this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(androidx.core.content.ContextCompat.getColor(HistoryActivity.this, R.color.gradientColorEnd));
                window.setStatusBarColor(androidx.core.content.ContextCompat.getColor(HistoryActivity.this, R.color.gradientColorEnd));
                View decor = getWindow().getDecorView(); //clear the light status bar flag
                // Clearing this flag makes the system draw light status-bar icons, which show
                // against the gradient colour set just above.
                decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            btnBack = findViewById(R.id.btnBack);
            pageTitle = findViewById(R.id.pageTitle);
            pageTitle.setText("My Learning History");
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // onBackPressed in this class already calls finish and plays the slide-out
                    // animation.
                    onBackPressed();
                    finish();
                }
            });

            TextView textview_header_back = findViewById(R.id.textview_header_back);
            textview_header_back.setOnClickListener(new View.OnClickListener() {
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
     * method to get history from server
     */
    private void getHistoryContent() {
        try {
            HistoryRecyclerView = findViewById(R.id.HistoryRecyclerView);
            rlViewMore = findViewById(R.id.rlViewMore);
            rlViewMore.setOnClickListener(this);
            mEmptyView = findViewById(R.id.nohistorylayout);
            mainLoader = findViewById(R.id.libraryLoader);
            WonderPrefs pref = WonderPrefs.getInstance(mContext);
            ChapterApi chapterApi = new ChapterApi();
            // On failure only an error toast is shown. The list and the empty view keep their
            // current state.
            chapterApi.getUsageHistory(false, new HistoryResultListener() {
                public void onWSHistoryResultFailed(String response, int resCode) {
                    Utils.showErrorToast(mContext, resCode);
                }

                @Override
                public void onWSHistoryResultSuccess(final List<WonderBookDetails> HistoryList, int resCode) {
                    // A non-empty result replaces historyListAll and redraws from the first page.
                    // An empty one only shows the empty view, so historyListAll and the adapter
                    // keep any rows from an earlier call.
                    if (HistoryList.size() > 0) {
                        historyListAll = HistoryList;
                        displayHistoryList(HistoryList);
                        mEmptyView.setVisibility(View.GONE);
                        pref.setUserHasBooks(true);
                    } else {
                        mEmptyView.setVisibility(View.VISIBLE);
                        // Writes back the stored value, so an empty history leaves the flag as it
                        // was.
                        pref.setUserHasBooks(pref.isUserHasBooks());
                    }
                }
            });
        } catch (Exception e) {
            // Any exception while setting up the request shows the empty view in place of the
            // list.
            mEmptyView.setVisibility(View.VISIBLE);
            Log.d(TAG, "getHistoryContent " + e);
        }
    }

    /**
     * Entry point for a tapped history row. It stops any playing audio, checks the network, asks
     * the server by public IP whether the user can open the row's book, and only then branches on
     * the resource type. Each branch either starts a screen or service, or hands off to the
     * chapter-loading chain, and releases isResourceOpening when it is done.
     */
    public void onItemClicked(WonderBookDetails historyModel) {
        try {
            // A tap that arrives while an earlier one is still opening is ignored.
            if (!isResourceOpening) {
                isResourceOpening = true;

                // A snackbar being present means audio may be playing from an earlier audio row,
                // so playback is stopped before something else opens.
                if (customSnackBar != null) {
                    stopAudio();
                    customSnackBar.dismiss();
                }
                if(new NetworkChecker().isNetworkAvailable(mContext)) {
                    OpenUtils openUtils = new OpenUtils();
                    mainLoader.smoothToShow();
                    String ipAddress;

                    try {
                        // Waits for the public IP lookup task to finish before the access request
                        // is sent.
                        ipAddress = new Utils.GetPublicIP().execute().get();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If the lookup fails, another lookup is started in the background and the
                        // IP saved in the session manager is used for this request, which may be a
                        // value kept from an earlier lookup.
                        new WSDashboardFragment.GetPublicIP().execute();
                        ipAddress = WonderPublishApplication.getInstance().getSessionManager().getPublicIpAddress();
                    }
                    // The row's subject field holds the book id used for the access check.
                    openUtils.getBookByIp(historyModel.getSubject(), ipAddress, new ResultListener() {
                        @Override
                        public void onWSResultFailed(String response, int resCode) {
                            Log.v(TAG, "Response: " + response + " res code:" + resCode);
                            isResourceOpening = false;
                            mainLoader.smoothToHide();
                        }

                        @Override
                        public void onWSResultSuccess(JSONObject jsonResponse, int resCode) {
                            try {
                                // Access is accepted whether the server sends the flag as a
                                // boolean or as the text "true" in any case.
                                if (jsonResponse.optString("hasUserBookAccess").equalsIgnoreCase("true") || jsonResponse.optBoolean("hasUserBookAccess")) {
                                    // Rebuilds a chapter element from the history row. The fields
                                    // map as follows: subject is the book id, publishedYear is the
                                    // resource id, level is the topic name, grade is the topic id,
                                    // edition is the resource name, syllabus is the resource type,
                                    // and sortOrder is the resource link. The branches below rely
                                    // on this same mapping.
                                    ChapterElementsModel historyModel2 = new ChapterElementsModel();
                                    historyModel2.setBookId(historyModel.getSubject());
                                    historyModel2.setId(historyModel.getPublishedYear());
                                    historyModel2.setTopicName(historyModel.getLevel());
                                    historyModel2.setTopicId(historyModel.getGrade());
                                    historyModel2.setResName(historyModel.getEdition());
                                    historyModel2.setResType(historyModel.getSyllabus());
                                    // The link is copied only when present, so a row without one
                                    // leaves the element's link at its default value.
                                    if (historyModel.getSortOrder() != null) {
                                        historyModel2.setResLink(historyModel.getSortOrder());
                                    }
                                    // Each case must match the resource type text exactly,
                                    // including case. A type with no case here opens nothing and
                                    // only releases isResourceOpening.
                                    switch (historyModel.getSyllabus()) {
                                        case "Multiple Choice Questions":
                                            // For quiz rows the link field holds the action label
                                            // shown on the row, and that label picks between the
                                            // test flow and the learn flow.
                                            if (!historyModel.getSortOrder().isEmpty()) {
                                                switch (historyModel.getSortOrder()) {
                                                    case "PRACTICE NOW":
                                                    case "RE-ATTEMPT":
                                                    case "Practice":
                                                    case "TAKE TEST":
                                                        mainLoader.smoothToShow();
                                                        WonderPrefs prefs = WonderPrefs.getInstance(mContext);
                                                        // A non-empty status marks a row from an institute
                                                        // batch. Status then holds the batch id and code
                                                        // holds the institute id, and the book is looked up
                                                        // in that batch's book list rather than in the
                                                        // library.
                                                        if (historyModel.getStatus() != null && !historyModel.getStatus().isEmpty()) {
                                                            batchId = historyModel.getStatus();
                                                            instituteId = historyModel.getCode();
                                                            // Seen resource ids are kept as one comma-separated
                                                            // string, so the id is wrapped in commas to match
                                                            // whole ids only. For example, ",12,34," contains
                                                            // ",12," but not ",1,".
                                                            getInstituteBookContent(String.valueOf(historyModel.getTitle()), historyModel.getSubject(), historyModel.getGrade(), historyModel, prefs.getSeenResources().contains("," + historyModel.getPublishedYear() + ","), historyModel2, historyModel.getStatus());
                                                        } else {
                                                            // Without a batch, the chapter is requested directly
                                                            // with no book object, so getChapterContent works
                                                            // from whatever store it gets back.
                                                            getChapterContent(String.valueOf(historyModel.getTitle()), historyModel.getSubject(), historyModel.getGrade(), historyModel, prefs.getSeenResources().contains("," + historyModel.getPublishedYear() + ","), historyModel2, null);
                                                        }
                                                        // Released as soon as the chapter request is issued,
                                                        // before the chapter data arrives.
                                                        isResourceOpening = false;
                                                        break;
                                                    // LEARN opens practice directly, with no quiz
                                                    // request and no instruction screen.
                                                    case "LEARN":
                                                        Intent intent1 = new Intent(getApplicationContext(), PracticeActivity.class);
                                                        intent1.putExtra("activityType", historyModel.getEdition());
                                                        intent1.putExtra("bookId", historyModel.getSubject());
                                                        intent1.putExtra("chapterid", historyModel.getGrade());
                                                        intent1.putExtra("quizId", historyModel.getPublishedYear());
                                                        intent1.putExtra("shopview", false);
                                                        // Empties the shared static that startPractice
                                                        // fills, so no quiz JSON from an earlier launch is
                                                        // left in it for this screen.
                                                        BookContentActivity.quizJsonData = null;
                                                        intent1.putExtra("pageContext", "learn");
                                                        intent1.putExtra("SelectedChapter", historyModel.getTitle());
                                                        intent1.putExtra("SHOW_NEW_HEADER", true);
                                                        intent1.putExtra("instituteId", instituteId);
                                                        intent1.putExtra("batchId", batchId);
                                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                                            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        }
                                                        startActivity(intent1);
                                                        isResourceOpening = false;
                                                        break;
                                                }
                                            }
                                            break;
                                        // Flash-card rows open their link in the web view screen,
                                        // along with the rebuilt element and the chapter title.
                                        case "KeyValues":
                                            mainLoader.smoothToHide();
                                            Intent intent = new Intent(mContext, WSWebViewActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            intent.putExtra("WEB_VIEW_URL", historyModel.getSortOrder());
                                            intent.putExtra("WEB_VIEW_SCREEN", "Flash Card");
                                            intent.putExtra("resource_Id", historyModel.getPublishedYear());
                                            intent.putExtra("name", historyModel.getEdition());
                                            intent.putExtra("chapterDetail", historyModel2);
                                            intent.putExtra("SelectedChapter", historyModel.getTitle());
                                            startActivity(intent);
                                            isResourceOpening = false;
                                            break;
                                        // QA rows open the practice screen with quizType "QA". The
                                        // resource id is passed under both quizId and resId.
                                        case "QA":
                                            mainLoader.smoothToHide();
                                            Intent qaQuizIntent = new Intent(mContext, PracticeActivity.class);
                                            qaQuizIntent.putExtra("activityType", historyModel.getEdition());
                                            qaQuizIntent.putExtra("bookId", historyModel.getSubject());
                                            qaQuizIntent.putExtra("chapterid", historyModel.getGrade());
                                            qaQuizIntent.putExtra("quizId", historyModel.getPublishedYear());
                                            qaQuizIntent.putExtra("shopview", false);
                                            qaQuizIntent.putExtra("quizType", "QA");
                                            qaQuizIntent.putExtra("resId", historyModel.getPublishedYear());
                                            qaQuizIntent.putExtra("SelectedChapter", historyModel.getTitle());
                                            qaQuizIntent.putExtra("SHOW_NEW_HEADER", true);
                                            qaQuizIntent.putExtra("pageContext", "learn");
                                            qaQuizIntent.putExtra("instituteId", instituteId);
                                            qaQuizIntent.putExtra("batchId", batchId);
                                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                                qaQuizIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            }
                                            startActivity(qaQuizIntent);
                                            isResourceOpening = false;
                                            break;
                                        case "Reference Web Links":
                                            mainLoader.smoothToHide();
                                            if (historyModel.getStatus() != null && !historyModel.getStatus().isEmpty()) {
                                                batchId = historyModel.getStatus();
                                                instituteId = historyModel.getCode();
                                                String resourceUrl = historyModel.getSortOrder();
                                                if (!resourceUrl.contains("http") && !resourceUrl.contains("https")) {
                                                    resourceUrl = "http://" + resourceUrl;
                                                }

                                                if (resourceUrl.contains("http#")) {
                                                    resourceUrl = resourceUrl.replaceAll("http#", "http:");
                                                } else if (resourceUrl.contains("https#")) {
                                                    resourceUrl = resourceUrl.replaceAll("https#", "https:");
                                                }

                                                Intent intent2 = new Intent(mContext, WebLinkResourceWebView.class);
                                                intent2.putExtra("resourceUrl_View", resourceUrl);
                                                intent2.putExtra("shopView", false);
                                                intent2.putExtra("intent", "webref");
                                                intent2.putExtra("SHOW_NEW_HEADER", true);
                                                intent2.putExtra("chapterDetail", historyModel2);
                                                intent2.putExtra("SelectedChapter", historyModel.getTitle());
                                                intent2.putExtra("instituteId", instituteId);
                                                intent2.putExtra("batchId", batchId);
                                                startActivity(intent2);
                                                isResourceOpening = false;
                                            } else {
                                                String resourceUrl = historyModel.getSortOrder();
                                                if (!resourceUrl.contains("http") && !resourceUrl.contains("https")) {
                                                    resourceUrl = "http://" + resourceUrl;
                                                }

                                                if (resourceUrl.contains("http#")) {
                                                    resourceUrl = resourceUrl.replaceAll("http#", "http:");
                                                } else if (resourceUrl.contains("https#")) {
                                                    resourceUrl = resourceUrl.replaceAll("https#", "https:");
                                                }

                                                Intent intent2 = new Intent(mContext, WebLinkResourceWebView.class);
                                                intent2.putExtra("resourceUrl_View", resourceUrl);
                                                intent2.putExtra("shopView", false);
                                                intent2.putExtra("intent", "webref");
                                                intent2.putExtra("SHOW_NEW_HEADER", true);
                                                intent2.putExtra("chapterDetail", historyModel2);
                                                intent2.putExtra("SelectedChapter", historyModel.getTitle());
                                                startActivity(intent2);
                                                isResourceOpening = false;
                                            }
                                            break;
                                        // Batch rows open the player at once with the link used as
                                        // a YouTube video id. Other rows first read the local user
                                        // database to find the book and the chapter to pass along.
                                        case "Reference Videos":
                                            try {
                                                stopAudio();
                                                mainLoader.smoothToHide();
                                                if (historyModel.getStatus() != null && !historyModel.getStatus().isEmpty()) {
                                                    WonderPrefs.getInstance(mContext);
                                                    batchId = historyModel.getStatus();
                                                    instituteId = historyModel.getCode();
                                                    Intent intent2 = new Intent(mContext, CustomMediaPlayer.class);
                                                    intent2.putExtra("videoUrl", "http://www.youtube.com/watch?v=" + historyModel.getSortOrder());
                                                    intent2.putExtra("shopView", false);
                                                    intent2.putExtra("intent", "videos");
                                                    intent2.putExtra("resLink", historyModel.getSortOrder());
                                                    intent2.putExtra("HistoryModel", historyModel2);
                                                    intent2.putExtra("chapterDetail", historyModel2);
                                                    intent2.putExtra("SelectedChapter", historyModel.getTitle());
                                                    intent2.putExtra("videoResName", historyModel2.getResName());
                                                    intent2.putExtra("SHOW_NEW_HEADER", true);
                                                    intent2.putExtra("instituteId", instituteId);
                                                    intent2.putExtra("batchId", batchId);
                                                    startActivity(intent2);
                                                    isResourceOpening = false;
                                                } else {
                                                    LibraryDataSource libraryDataSource = new LibraryDataSource(mContext, "WonderLibraryUserDB");
                                                    libraryDataSource.openDatabase();
                                                    List<WonderLinkBase> links = libraryDataSource.getLinks(historyModel.getGrade(), historyModel.getGrade());
                                                    for (WonderLinkBase referenceLinks : links) {
                                                        if (referenceLinks.getID().equalsIgnoreCase(historyModel.getGrade())) {
                                                        }
                                                    }
                                                    // Prefers the user's own copy of the book and falls
                                                    // back to the catalogue entry. If both are null,
                                                    // no chapter is matched.
                                                    WonderBook book = libraryDataSource.getUserBook(historyModel.getSubject()) != null ? libraryDataSource.getUserBook(historyModel.getSubject()) : libraryDataSource.getBook(historyModel.getSubject());
                                                    WonderBookChapter chapter = null;
                                                    try {
                                                        // Keeps the last chapter whose id equals the row's
                                                        // resource id. If the book is null or no chapter
                                                        // matches, chapter stays null and the player gets a
                                                        // null chapterDetail.
                                                        for (WonderBookChapter bookChapter : book != null ? book.getChapters() : new ArrayList<WonderBookChapter>()) {
                                                            if (bookChapter.getID().equalsIgnoreCase(historyModel.getPublishedYear())) {
                                                                chapter = bookChapter;
                                                            }
                                                        }
                                                    } finally {
                                                        // The database is closed even if reading the
                                                        // chapters throws.
                                                        libraryDataSource.close();
                                                    }
                                                    // The link is tested after "#" is replaced with ":",
                                                    // which is how a stored link can hold a scheme
                                                    // separator. For a link that contains "vimeo", the
                                                    // current audio track is cleared and the player
                                                    // receives the converted link as resLink. The
                                                    // YouTube-style videoUrl is still built from the raw
                                                    // value.
                                                    if (historyModel.getSortOrder().replace("#", ":").contains("vimeo")) {
                                                        Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack("");
                                                        Intent intent2 = new Intent(mContext, CustomMediaPlayer.class);
                                                        intent2.putExtra("videoUrl", "http://www.youtube.com/watch?v=" + historyModel.getSortOrder());
                                                        intent2.putExtra("shopView", false);
                                                        intent2.putExtra("intent", "videos");
                                                        intent2.putExtra("resLink", historyModel.getSortOrder().replace("#", ":"));
                                                        intent2.putExtra("HistoryModel", historyModel2);
                                                        intent2.putExtra("chapterDetail", chapter);
                                                        intent2.putExtra("SelectedChapter", historyModel.getTitle());
                                                        intent2.putExtra("videoResName", historyModel2.getResName());
                                                        intent2.putExtra("SHOW_NEW_HEADER", true);
                                                        startActivity(intent2);
                                                        isResourceOpening = false;
                                                    } else {

                                                        Intent intent2 = new Intent(mContext, CustomMediaPlayer.class);
                                                        intent2.putExtra("videoUrl", "http://www.youtube.com/watch?v=" + historyModel.getSortOrder());
                                                        intent2.putExtra("shopView", false);
                                                        intent2.putExtra("intent", "videos");
                                                        intent2.putExtra("resLink", historyModel.getSortOrder());
                                                        intent2.putExtra("HistoryModel", historyModel2);
                                                        intent2.putExtra("chapterDetail", chapter);
                                                        intent2.putExtra("SelectedChapter", historyModel.getTitle());
                                                        intent2.putExtra("videoResName", historyModel2.getResName());
                                                        intent2.putExtra("SHOW_NEW_HEADER", true);
                                                        startActivity(intent2);
                                                        isResourceOpening = false;
                                                    }
                                                }
                                            } catch (SQLException e) {
                                                isResourceOpening = false;
                                                e.printStackTrace();
                                            }
                                            break;
                                        // Related-video rows treat the link field as a search text
                                        // and open the search results in a web view. Batch rows
                                        // also pass instituteId and batchId.
                                        case "Show Related Videos":
                                            stopAudio();
                                            if (historyModel.getStatus() != null && !historyModel.getStatus().isEmpty()) {
                                                batchId = historyModel.getStatus();
                                                instituteId = historyModel.getCode();
                                                String searchQuery = historyModel.getSortOrder();
                                                if (searchQuery != null && !searchQuery.isEmpty() && !searchQuery.equalsIgnoreCase("null")) {
                                                    // The query is URL-encoded, so spaces and symbols
                                                    // stay part of the search text.
                                                    String searchUrl = "https://www.youtube.com/results?search_query=" + URLEncoder.encode(searchQuery, "UTF-8");
                                                    Intent intent2 = new Intent(mContext, WebLinkResourceWebView.class);
                                                    intent2.putExtra("search_query", searchUrl);
                                                    intent2.putExtra("chapterId", historyModel.getGrade());
                                                    intent2.putExtra("chapterName", historyModel.getLevel());
                                                    intent2.putExtra("resourceContext", "video");
                                                    intent2.putExtra("shopView", false);
                                                    intent2.putExtra("intent", "videos");
                                                    intent2.putExtra("bookId", historyModel.getSubject());
                                                    intent2.putExtra("chapDesc", searchQuery);
                                                    intent2.putExtra("level", "");
                                                    intent2.putExtra("grade", "");
                                                    intent2.putExtra("subject", "");
                                                    intent2.putExtra("syllabus", "");
                                                    intent2.putExtra("SHOW_NEW_HEADER", true);
                                                    intent2.putExtra("SelectedChapter", historyModel.getTitle());
                                                    intent2.putExtra("instituteId", instituteId);
                                                    intent2.putExtra("batchId", batchId);
                                                    startActivity(intent2);
                                                    isResourceOpening = false;
                                                }
                                            } else {
                                                // Rows without a batch read the book from the local
                                                // database before the search opens. The database is
                                                // closed in the finally block even when the read
                                                // fails.
                                                LibraryDataSource libraryDataSource = new LibraryDataSource(mContext, "WonderLibraryUserDB");
                                                libraryDataSource.openDatabase();
                                                try {
                                                    WonderBook book = libraryDataSource.getBook(historyModel.getSubject());
                                                    List<WonderBookChapter> chapters = book.getChapters();
                                                    for (WonderBookChapter bookChapter : chapters) {
                                                        if (bookChapter.getID().equalsIgnoreCase(historyModel.getGrade())) {
                                                        }
                                                    }
                                                } finally {
                                                    libraryDataSource.close();
                                                }
                                                String searchQuery = historyModel.getSortOrder();
                                                if (searchQuery != null && !searchQuery.isEmpty() && !searchQuery.equalsIgnoreCase("null")) {
                                                    String searchUrl = "https://www.youtube.com/results?search_query=" + URLEncoder.encode(searchQuery, "UTF-8");
                                                    Intent intent2 = new Intent(mContext, WebLinkResourceWebView.class);
                                                    intent2.putExtra("search_query", searchUrl);
                                                    intent2.putExtra("chapterId", historyModel.getGrade());
                                                    intent2.putExtra("chapterName", historyModel.getLevel());
                                                    intent2.putExtra("resourceContext", "video");
                                                    intent2.putExtra("shopView", false);
                                                    intent2.putExtra("intent", "videos");
                                                    intent2.putExtra("bookId", historyModel.getSubject());
                                                    intent2.putExtra("chapDesc", searchQuery);
                                                    intent2.putExtra("level", "");
                                                    intent2.putExtra("grade", "");
                                                    intent2.putExtra("subject", "");
                                                    intent2.putExtra("syllabus", "");
                                                    intent2.putExtra("SHOW_NEW_HEADER", true);
                                                    intent2.putExtra("SelectedChapter", historyModel.getTitle());
                                                    startActivity(intent2);
                                                    isResourceOpening = false;
                                                }
                                            }
                                            break;
                                        // Notes rows load the chapter first, from the batch list
                                        // for batch rows or from the whole library otherwise.
                                        // NavigateResource then opens the reader at the matching
                                        // section.
                                        case "Notes":
                                            mainLoader.smoothToShow();
                                            WonderPrefs prefs = WonderPrefs.getInstance(mContext);
                                            if (historyModel.getStatus() != null && !historyModel.getStatus().isEmpty()) {
                                                batchId = historyModel.getStatus();
                                                instituteId = historyModel.getCode();
                                                getInstituteBookContent(String.valueOf(historyModel.getTitle()), historyModel.getSubject(), historyModel.getGrade(), historyModel, prefs.getSeenResources().contains("," + historyModel.getPublishedYear() + ","), historyModel2, historyModel.getStatus());
                                            } else {
                                                getBookContent(String.valueOf(historyModel.getTitle()), historyModel.getSubject(), historyModel.getGrade(), historyModel, prefs.getSeenResources().contains("," + historyModel.getPublishedYear() + ","), historyModel2);
                                            }
                                            isResourceOpening = false;
                                            break;
                                        case "Reference Audio":
                                            stopAudio();
                                            // Looks up the chapter index in the store at SLOT_ONE.
                                            // If the store or the book in it is missing, or has no
                                            // matching chapter, the index stays 0.
                                            WonderQuizFinder store = WonderPublishApplication.getInstance().getSlotData(WonderPublishApplication.SLOT_ONE);
                                            int chapterCounter = 0;
                                            if (store != null && store.getBookById(historyModel.getSubject()) != null) {
                                                List<WonderBookChapter> bookChapters = store.getBookById(historyModel.getSubject()).getChapters();
                                                for (int i = 0; i < bookChapters.size(); i++) {
                                                    if (bookChapters.get(i).getID().equalsIgnoreCase(historyModel.getGrade())) {
                                                        chapterCounter = i;
                                                    }
                                                }
                                            }
                                            // The book's offer price decides the resPaid flag in
                                            // the deep link. A price such as "49.0" counts as
                                            // paid, while an empty value, "null" or "0.0" counts
                                            // as free. The catalogue entry is checked first and
                                            // the user's copy is used only when there is none.
                                            LibraryDataSource db = new LibraryDataSource(Mellevo.getInstance().getContext(), "WonderLibraryUserDB");
                                            db.openDatabase();
                                            WonderBook book = db.getBook(historyModel2.getBookId());
                                            boolean isBookPaid = false;
                                            try {
                                                if (book != null) {
                                                    if (book.getOfferPrice() != null && !book.getOfferPrice().isEmpty() && !book.getOfferPrice().equalsIgnoreCase("null") && !book.getOfferPrice().equalsIgnoreCase("0.0")) {
                                                        isBookPaid = true;
                                                    } else {
                                                    }
                                                } else {
                                                    book = db.getUserBook(historyModel2.getBookId());
                                                    if (book.getOfferPrice() != null && !book.getOfferPrice().isEmpty() && !book.getOfferPrice().equalsIgnoreCase("null") && !book.getOfferPrice().equalsIgnoreCase("0.0")) {
                                                        isBookPaid = true;
                                                    }
                                                }
                                            } finally {
                                                db.close();
                                            }
                                            // Builds the deep link that identifies this audio
                                            // resource, with the topic name URI-encoded. It is
                                            // held in a one-element array because the lambda below
                                            // must assign it, and Java lets lambdas capture only
                                            // effectively final locals.
                                            final String[] shortUrl = {String.format(ApiEndpoints.wsLibraryBaseUrl + mContext.getResources().getString(R.string.resource_deep_link) + "bookId=%s&chapterId=%s&resId=%s&resType=%s&resPaid=%s&boughtBook=false&chapterIndex=%s&fromAudio=true&fromScreen=%s&chapterName=%s&id=%s", historyModel2.getBookId(), historyModel2.getTopicId(), historyModel2.getId(), "AUDIOLINK", isBookPaid, chapterCounter, "allTab", Uri.encode(historyModel2.getTopicName()), historyModel2.getId())};

                                            Toast.makeText(mContext, "Preparing Audio Channel", Toast.LENGTH_SHORT).show();

                                            // Asks Firebase Dynamic Links for a short form of the
                                            // deep link. The call is asynchronous, so the audio
                                            // service starts only in the completion listener, with
                                            // the short link passed as the share value.
                                            com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance().createDynamicLink()
                                                    .setLink(Uri.parse(shortUrl[0]))
                                                    .setDomainUriPrefix("https://links.example")
                                                    .setAndroidParameters(new com.google.firebase.dynamiclinks.DynamicLink.AndroidParameters.Builder("com.mellevo.wonderpublish").build())
                                                    .setIosParameters(new com.google.firebase.dynamiclinks.DynamicLink.IosParameters.Builder(getString(R.string.ios_package_name)).setAppStoreId(getString(R.string.ios_app_store_id)).build())

                                                    .buildShortDynamicLink()
                                                    .addOnCompleteListener(task -> {
                                                        if (task.isSuccessful()) {
                                                            shortUrl[0] = ((com.google.firebase.dynamiclinks.ShortDynamicLink) task.getResult())
                                                                    .getShortLink().toString();

                                                            Intent audioIntent = new Intent(mContext, AudioPlayerService.class);
                                                            audioIntent.putExtra("videoUrl", "http://www.youtube.com/watch?v=" + historyModel2.getResLink());
                                                            audioIntent.putExtra("shopView", false);
                                                            audioIntent.putExtra("intent", "videos");
                                                            audioIntent.putExtra("resLink", historyModel2.getResLink());
                                                            audioIntent.putExtra("audioTitle", historyModel2.getResName());
                                                            audioIntent.putExtra("chapterDetail", historyModel2);
                                                            audioIntent.setAction("Start_Service");
                                                            audioIntent.putExtra("shareAudio", ((com.google.firebase.dynamiclinks.ShortDynamicLink) task.getResult())
                                                                    .getShortLink().toString());
                                                            audioIntent.putExtra("SHOW_NEW_HEADER", true);
                                                            audioIntent.putExtra("HistoryModel", historyModel2);
                                                            audioIntent.putExtra("SelectedChapter", historyModel.getTitle());
                                                            // The audio service is started as a foreground
                                                            // service with the Start_Service action. The
                                                            // indefinite snackbar then gives a Stop action that
                                                            // calls stopAudio.
                                                            Util.startForegroundService(mContext, audioIntent);
                                                            isResourceOpening = false;
                                                            customSnackBar.showWithAction("Playing Audio", "Stop", Snackbar.LENGTH_INDEFINITE, () -> {
                                                                stopAudio();
                                                                customSnackBar.dismiss();
                                                            });
                                                        } else {
                                                            shortUrl[0] = shortUrl[0];
                                                            isResourceOpening = false;
                                                            mainLoader.smoothToHide();
                                                            Toast.makeText(mContext, "Unable to prepare audio. Please try again.", Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                            break;
                                        // Any other resource type opens nothing. It only hides the
                                        // loader and releases the guard.
                                        default:
                                            isResourceOpening = false;
                                            mainLoader.smoothToHide();
                                            break;
                                    }
                                } else {
                                    isResourceOpening = false;
                                    mainLoader.smoothToHide();
                                    customSnackBar.show("Sorry, This book is not available in your library. Please contact your Institute.", Snackbar.LENGTH_LONG);
                                }
                            } catch (Exception e) {
                                isResourceOpening = false;
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    isResourceOpening = false;
                    customSnackBar.showWithAction("Please check your network connection.", "OK", Snackbar.LENGTH_INDEFINITE, () -> {
                        customSnackBar.dismiss();
                    });
                }
            }
        } catch (Exception e) {
            isResourceOpening = false;
            Log.d(TAG, "onItemClicked " + e);
        }
    }

    /**
     * Called by getChapterContent once the chapter data is in SLOT_ZERO. chapterId here is the
     * chapter number from the row's title. Quiz rows go through checkType with the topic id parsed
     * as an int, and notes rows open the reader. Other types do nothing, and a non-numeric topic
     * id throws a NumberFormatException that is caught below.
     */
    public void NavigateResource(WonderBookDetails historyModel, boolean isAttempted, int chapterId, ChapterElementsModel chapHistoryModel1) {
        try {
            switch (historyModel.getSyllabus()) {
                case "Multiple Choice Questions":
                    checkType(historyModel.getSyllabus(), historyModel.getSubject(), Integer.valueOf(historyModel.getGrade()), historyModel.getPublishedYear(), false, isAttempted, historyModel);
                    break;
                case "Notes":
                    // Opens the notes section whose id matches the resource id, or the first
                    // section when there is no match.
                    startContentReader(getNotesIndex(historyModel.getPublishedYear()), "", historyModel, chapterId, chapHistoryModel1);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * display history list in recylerview
     *
     * @param HistoryList
     */
    private void displayHistoryList(List<WonderBookDetails> HistoryList) {
        try {
            // historyPaging adds to historyLoad, so the list and the page end are cleared first and
            // each response shows the first page only once.
            historyLoadCount = 9;
            historyLoad = new ArrayList<>();
            historyAdapter = new LearningHistoryAdopter(mContext, historyPaging(), this);
            HistoryRecyclerView.setAdapter(historyAdapter);
            HistoryRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            historyAdapter.notifyDataSetChanged();
            if(HistoryList.size()>0) {
                historyLoadCount = 9;
                viewMoreVisibility();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "displayHistoryList " + e);
        }
    }

    /**
     * Loads the user's whole library, wraps it in a finder and stores it in SLOT_ZERO, then
     * requests the chapter with no book object. getChapterContent replaces SLOT_ZERO again with
     * the chapter's own store when it answers.
     */
    private void getBookContent(final String chapterNo, final String bookId, final String chapterId, final WonderBookDetails historyModel, final boolean isAttempted, ChapterElementsModel chapHistoryModel1) {
        try {
            mainLoader.smoothToShow();
            new LibraryRepository().loadLibraryContent(false, new BookResultListener() {
                @Override
                public void onWSBookResultFailed(String message, int errorCode) {
                    mainLoader.smoothToHide();
                    Utils.showErrorToast(mContext, errorCode);
                }

                @Override
                public void onWSBookResultSuccess(List<WonderBook> bookList, int errorCode) {
                    mainLoader.smoothToHide();
                    WonderQuizFinder mainStore = new WonderQuizFinder(bookList);
                    WonderPublishApplication.getInstance().setSlotData(mainStore, WonderPublishApplication.SLOT_ZERO);
                    getChapterContent(String.valueOf(chapterNo), bookId, chapterId, historyModel, isAttempted, chapHistoryModel1, null);

                }
            });
        } catch (Exception e) {
            mainLoader.smoothToHide();
            Log.e(TAG, "getBookContent", e);
        }
    }

    /**
     * Finds the requested book on page "1" of the batch, then requests the chapter with that book.
     * Books that only appear on later pages are not found, and mBook is null.
     */
    private void getInstituteBookContent(final String chapterNo, final String bookId, final String chapterId, final WonderBookDetails historyModel, final boolean isAttempted, ChapterElementsModel chapHistoryModel1, String batchId) {
        try {
            mainLoader.smoothToShow();
            LibraryRepository library= new LibraryRepository();
            library.fetchInstituteBooks(batchId, "1", new ResultListener() {
                @Override
                public void onWSResultFailed(String response, int statusCode) {
                    mainLoader.smoothToHide();
                    Utils.showErrorToast(mContext, statusCode);
                }

                @Override
                public void onWSResultSuccess(JSONObject response, int statusCode) {
                    mainLoader.smoothToHide();
                    // Cleared on each response so a book from an earlier tap is never reused.
                    mBook = null;
                    try {
                        JSONArray bookListJson;
                        if (response.optString("status").contains("OK")) {
                            bookListJson = ServerResponseProcessingEngine.getJsonArray(response, "books");
                            String lastReadBooksJsonStr = response.optString("lastReadBooksForInstitute");
                            // The result is only parsed, not kept. If the field is not a valid
                            // JSON array, the JSONException skips the chapter request below.
                            new JSONArray(lastReadBooksJsonStr);
                            instituteBookListForHistory.clear();
                            for (int i = 0; i < bookListJson.length(); i++) {
                                JSONObject bookJson = bookListJson.getJSONObject(i);
                                // The id is matched without regard to case. If several entries
                                // match, the last one wins.
                                if (bookId.equalsIgnoreCase(bookJson.optString("id"))) {
                                    mBook = new WonderBook(bookJson.optString("id"), bookJson.optString("title"), bookJson.optString("publisher"));
                                    mBook.setDisplayImage(bookJson.optString("coverImage"));
                                    mBook.setBatchId(bookJson.optString("batchId"));
                                    mBook.setInstituteId(bookJson.optString("instituteId"));
                                    mBook.setPrice(bookJson.optString("price"));
                                }
                            }
                        }
                        // Runs even when the status is not OK. In that case mBook is null.
                        getChapterContent(String.valueOf(chapterNo), bookId, chapterId, historyModel, isAttempted, chapHistoryModel1, mBook);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            mainLoader.smoothToHide();
            Log.e(TAG, "getBookContent", e);
        }
    }

    /**
     * Requests the chapter and, when it arrives, records the seen resource, stores the returned
     * finder in SLOT_ZERO and fills the section and quiz lists. Only then does it call
     * NavigateResource, which depends on those lists. chapterNo must parse as an int, because it
     * is both the request's chapter number and the index into the book's chapter list.
     */
    private void getChapterContent(String chapterNo, String bookId, final String chapterId, final WonderBookDetails historyModel, final boolean isAttempted, final ChapterElementsModel chapHistoryModel1, WonderBook book) {
        Log.e(TAG, "get chapter details process started: " + System.currentTimeMillis());
        InternetConnectionChecker internet = new InternetConnectionChecker();
        internet.isNetworkConnected(mContext);
        ChapterApi chapterApi = new ChapterApi();
        chapterApi.requestChapterDetails(bookId, Integer.valueOf(chapterNo), chapterId, false, book, false, new ChapterApi.ChapterCallback() {
            @Override
            public void onWSChapterCallBack(final JSONObject chapterDetailsJson, WonderQuizFinder tempStore, int respCode) {

                mainLoader.smoothToHide();

                try {
                    WonderPrefs pref = WonderPrefs.getInstance(mContext);
                    // Replaces the slot before the prepare methods run, because each of them reads
                    // the chapter back from SLOT_ZERO.
                    WonderPublishApplication.getInstance().setSlotData(tempStore, WonderPublishApplication.SLOT_ZERO);
                    // The key is spelled as the server sends it. A value that is empty, "null" or
                    // a lone comma is not recorded, and an id already in the comma-wrapped string
                    // is not added twice.
                    if(chapterDetailsJson.has("seenResouces")) {
                        if(chapterDetailsJson.optString("seenResouces") != null && !chapterDetailsJson.optString("seenResouces").isEmpty()
                                && !chapterDetailsJson.optString("seenResouces").equalsIgnoreCase("null") && !chapterDetailsJson.optString("seenResouces").equalsIgnoreCase(",")) {
                            if (!pref.getSeenResources().contains("," + chapterDetailsJson.optString("seenResouces") + ",")) {
                                pref.addSeenResource(chapterDetailsJson.optString("seenResouces"));
                            }
                        }
                    }
                    usedResStr = WonderPrefs.getInstance(mContext).getSeenResources();
                    // Returns null when the response has no results array, and then no list is
                    // rebuilt before navigation.
                    List<String> dataAvailable = checkDataAvailability(chapterDetailsJson);
                    if(dataAvailable != null) {
                        if (dataAvailable.contains("Notes")) {
                            prepareSectionsFragment(Integer.valueOf(chapterNo), bookId);
                        }
                        if (dataAvailable.contains("ShareNotes")) {
                            prepareNotesFragment(Integer.valueOf(chapterNo), bookId);
                        }
                        if (dataAvailable.contains("Practice")) {
                            prepareActivityFragment(Integer.valueOf(chapterNo), chapterDetailsJson, bookId);
                        }
                    }
                    NavigateResource(historyModel, isAttempted, Integer.valueOf(chapterNo), chapHistoryModel1);
                } catch (RuntimeException e) {
                    Log.e(TAG, "onWSChapterCallBack", e);
                }

            }


            @Override
            public void onWSChapterFailedCallBack(String response, int respCode) {
                mainLoader.smoothToHide();
                customSnackBar.showError(respCode);
                Log.e(TAG, "get chapter details process ends: " + System.currentTimeMillis());
            }
        });
    }

    /**
     * Counts the results by resource type and returns one label for each type that appears, in a
     * fixed order. The labels differ from the types: quizzes become "Practice", KeyValues becomes
     * "Revision", web links "WebLink" and videos "VideoLink". For example, two Notes and one quiz
     * give ["Notes", "Practice"]. It returns null when there is no results array, and an empty
     * list when no entry has a known type.
     */
    private List<String> checkDataAvailability(JSONObject jsonObject) {
        List<String> listofResources = new ArrayList<>();
        JSONArray jsonarray = WSResponseParser.getOptionalArray(jsonObject, "results");
        if (jsonarray == null) {
            return null;
        }
        int tempCounter = 0;
        int noteCounter = 0;
        int qaCounter = 0;
        int flashcardCounter = 0;
        int webrefCounter = 0;
        int videosCounter = 0;
        int activityCounter = 0;
        for (int i = 0; i < jsonarray.length(); i++) {
            try {
                JSONObject JOTemp = jsonarray.getJSONObject(i);
                String type = JOTemp.optString("resType");
                String testStartDateStr = "";
                if (JOTemp.has("testStartDate")) {
                    if (JOTemp.optString("testStartDate") != null && !JOTemp.optString("testStartDate").isEmpty()) {
                        testStartDateStr = JOTemp.optString("testStartDate");
                        if (testStartDateStr.equalsIgnoreCase("null")) {
                            testStartDateStr = "";
                        }
                    }
                }
                switch (type) {
                    case "Notes":
                        noteCounter++;
                        break;

                    case "Reference Web Links":
                        webrefCounter++;
                        break;

                    case "Reference Videos":
                        videosCounter++;
                        break;
                    case "Multiple Choice Questions":
                        tempCounter++;
                        break;
                    case "Flash cards":
                        flashcardCounter++;
                        break;

                    case "KeyValues":
                        activityCounter++;
                        break;
                    case "QA":
                        qaCounter++;
                        break;
                    default:

                        break;
                }
            } catch (JSONException e) {
                Log.e(TAG, "JSONException", e);
            }
        }
        if (noteCounter > 0) {
            listofResources.add("Notes");
        }
        if (tempCounter > 0) {
            listofResources.add("Practice");
        }
        if (qaCounter > 0) {
            listofResources.add("QA");
        }
        if (flashcardCounter > 0) {
            listofResources.add("FlashCards");
        }
        if (webrefCounter > 0) {
            listofResources.add("WebLink");
        }
        if (activityCounter > 0) {
            listofResources.add("Revision");
        }
        if (videosCounter > 0) {
            listofResources.add("VideoLink");
        }
        return listofResources;
    }

    /**
     * Closes the screen after the default back handling and plays a slide-to-the-right transition.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.trans_right_in,
                R.anim.trans_right_out);
    }


    /**
     * Reads the shareable notes of the chapter at index chapId in the SLOT_ZERO book into
     * mBookNotesList. Any exception, including an index out of range, is printed and leaves the
     * list empty.
     */
    private void prepareNotesFragment(final int chapId, String bookId) {
        try {
            mBookNotesList = new ArrayList<>();
            application = WonderPublishApplication.getInstance();
            WonderQuizFinder store = application.getSlotData(WonderPublishApplication.SLOT_ZERO);
            if (store != null) {
                WonderBook currBook = store.getBookById(bookId);
                if (currBook == null) {
                    return;
                }
                WonderBookChapter currChap = currBook.getChapters().get(chapId);
                if (!(currChap.getShareableNotes().get(0) == null || currChap.getShareableNotes().size() <= 0)) {
                    mBookNotesList = currChap.getShareableNotes();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets mBookSectionList to the chapter's note sections, or to an empty list when there are
     * none. It has no catch, so a chapId outside the chapter list throws into getChapterContent's
     * handler.
     */
    private void prepareSectionsFragment(final int chapId, String bookId) {
        mBookSectionList = new ArrayList<>();
        application = WonderPublishApplication.getInstance();
        WonderQuizFinder store = application.getSlotData(WonderPublishApplication.SLOT_ZERO);
        if (store != null) {
            WonderBook currBook = store.getBookById(bookId);
            if (currBook == null) {
                return;
            }
            WonderBookChapter currChap = currBook.getChapters().get(chapId);
            if (!(currChap.getNotes() == null)) {
                if (currChap.getNotes().size() > 0) {
                    mBookSectionList = currChap.getNotes();
                }
            }

        }
    }

    /**
     * Turns each quiz entry in the chapter results into a ChapterElementsModel through Gson, and
     * keeps the set in chapterElementsList only when there is at least one. checkType later looks
     * quizzes up there by id. A missing store or book shows a toast and leaves the earlier list in
     * place.
     */
    private void prepareActivityFragment(final int chapId, JSONObject jsonData, String bookId) {
        try {
            List<String> listOfAllActivities = new ArrayList<>();
            List<String> listOfAllChapters = new ArrayList<>();
            List<String> listOfALlResLinks = new ArrayList<>();
            List<String> listOfAllResIds = new ArrayList<>();
            List<ChapterElementsModel> conPractList = new ArrayList<>();

            application = WonderPublishApplication.getInstance();
            WonderQuizFinder store = application.getSlotData(WonderPublishApplication.SLOT_ZERO);
            if (store != null) {
                WonderBook currBook = store.getBookById(bookId);
                if (currBook == null) {
                    Toast.makeText(mContext, R.string.could_not_retrieve_data_for_chapter, Toast.LENGTH_SHORT).show();
                    return;
                }
                WonderBookChapter currentChapter = currBook.getChapters().get(chapId);
                String chapterName = (chapId + 1) + ". " + currentChapter.getTitle();
                JSONObject resultJson;
                int i;
                JSONArray mResultsData = WSResponseParser.getOptionalArray(jsonData, "results");
                Type chapterElementsModelType = new TypeToken<ChapterElementsModel>() {}.getType();
                if (mResultsData != null) {
                    for (i = 0; i < mResultsData.length(); i++) {
                        try {
                            resultJson = mResultsData.getJSONObject(i);
                            String resType = resultJson.optString("resType");
                            String resName = resultJson.optString("resName");
                            resName = resName.replaceAll("~", ",");
                            String chapDesc = resultJson.optString("chapterDesc");
                            chapDesc = chapDesc.replaceAll("~", ",");

                            try {
                                // Names and descriptions arrive URL-encoded. If decoding fails,
                                // the error is logged and the values read above are kept.
                                resName = URLDecoder.decode(resultJson.optString("resName"), "UTF-8");
                                chapDesc = URLDecoder.decode(resultJson.optString("chapterDesc"), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                Log.e(TAG, "UnsupportedEncodingException", e);
                            } catch (IllegalArgumentException e) {
                                Log.e(TAG, "IllegalArgumentException", e);
                            }

                            switch (resType) {
                                case "Multiple Choice Questions":
                                    conPractList.add(WSResponseParser.fromJson(resultJson.toString(), chapterElementsModelType));
                                    listOfALlResLinks.add(resultJson.optString("resLink"));
                                    listOfAllResIds.add(resultJson.optString("id"));
                                    listOfAllActivities.add(resName);
                                    listOfAllChapters.add(resultJson.optString("topicName"));
                                    break;
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "JSONException", e);
                        }
                    }
                }

                if (listOfAllActivities.size() > 0) {
                    chapterElementsList = conPractList;
                }
            } else {
                Toast.makeText(mContext, R.string.could_not_retrieve_data_for_chapter, Toast.LENGTH_SHORT).show();
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the index of the first section whose id matches resId, ignoring case, or 0 when
     * there is no match or no list. For example, ids [a, b, c] and resId "B" give 1.
     */
    private int getNotesIndex(String resId) {
        int notePos = 0;
        if (mBookSectionList != null) {
            for (int i = 0; i < mBookSectionList.size(); i++) {
                if (mBookSectionList.get(i).getID().equalsIgnoreCase(resId)) {
                    notePos = i;
                    break;
                }
            }
        }
        return notePos;
    }

    /**
     * Builds the reader intent from the section at position, together with the book from SLOT_ZERO
     * and the chapter number. NavigateResource passes an empty type, so the section list branch is
     * used. If the list is empty, get(position) throws and NavigateResource's catch swallows it.
     */
    public void startContentReader(int position, String type, WonderBookDetails historyModel, int chapterId, ChapterElementsModel chapterElementsModel) {

        WonderQuizFinder mStore = null;
        application = WonderPublishApplication.getInstance();
        mStore = application.getSlotData(WonderPublishApplication.SLOT_ZERO);
        WonderBook book = null;

        if (mStore != null) {
            book = mStore.getBookById(historyModel.getSubject());
        }
        Intent readerIntent = new Intent(mContext, ReadChapterActivity.class);
        readerIntent.putExtra("SHOW_NEW_HEADER", true);
        new Date();
        if (type != null && !type.equalsIgnoreCase("null") && !type.isEmpty()) {
            if (type.equalsIgnoreCase("shareable")) {
                if (mBookNotesList.get(position).getFileType() != null || !mBookNotesList.get(position).getFileType().equalsIgnoreCase("null") || !mBookNotesList.get(position).getFileType().isEmpty()) {
                    readerIntent.putExtra("fileType", "pdf");
                }
                readerIntent.putExtra(WonderPublishApp.keyId, mBookNotesList.get(position).getID());
                readerIntent.putExtra(WonderPublishApp.keyResLink, mBookNotesList.get(position).getReference());
                readerIntent.putExtra(WonderPublishApp.keyResName, mBookNotesList.get(position).getRescName());
                readerIntent.putExtra("book", book);
                readerIntent.putExtra("selectedChapter", chapterId);
                readerIntent.putExtra("selectedReadSection", position);
                readerIntent.putExtra("shopView", false);
                readerIntent.putExtra("notesAvailable", mBookNotesList.size());
                readerIntent.putExtra("videoPlayer", mBookSectionList.get(position).getVideoPlayer());
            } else {
                if ("pdf".equalsIgnoreCase(mBookSectionList.get(position).getFileType())) {
                    readerIntent.putExtra("fileType", "pdf");
                }
                readerIntent.putExtra(WonderPublishApp.keyId, mBookSectionList.get(position).getID());
                readerIntent.putExtra(WonderPublishApp.keyResLink, mBookSectionList.get(position).getReference());
                readerIntent.putExtra(WonderPublishApp.keyResName, mBookSectionList.get(position).getRescName());
                readerIntent.putExtra("book", book);
                readerIntent.putExtra("selectedChapter", chapterId);
                readerIntent.putExtra("selectedReadSection", position);
                readerIntent.putExtra("shopView", false);
                readerIntent.putExtra("notesAvailable", mBookSectionList.size());
                readerIntent.putExtra("videoPlayer", mBookSectionList.get(position).getVideoPlayer());
            }
        } else {
            if ("pdf".equalsIgnoreCase(mBookSectionList.get(position).getFileType())) {
                readerIntent.putExtra("fileType", "pdf");
            }
            readerIntent.putExtra(WonderPublishApp.keyId, mBookSectionList.get(position).getID());
            readerIntent.putExtra(WonderPublishApp.keyResLink, mBookSectionList.get(position).getReference());
            readerIntent.putExtra(WonderPublishApp.keyResName, mBookSectionList.get(position).getRescName());
            readerIntent.putExtra("book", book);
            readerIntent.putExtra("selectedChapter", chapterId);
            readerIntent.putExtra("selectedReadSection", position);
            readerIntent.putExtra("shopView", false);
            readerIntent.putExtra("notesAvailable", mBookSectionList.size());
            readerIntent.putExtra("videoPlayer", mBookSectionList.get(position).getVideoPlayer());
        }

        readerIntent.putExtra("SHOW_NEW_HEADER", true);
        readerIntent.putExtra("chapterDetail", chapterElementsModel);
        readerIntent.putExtra("instituteId", instituteId);
        readerIntent.putExtra("batchId", batchId);
        startActivity(readerIntent);
    }

    /**
     * To check which type of resource opens on clicking play button
     *
     * @param type
     * @param subject
     * @param chapterId
     * @param mResourceId
     * @param ShopView
     * @param isAttempted
     * @param historyModel
     */
    public void checkType(final String type, final String subject, final int chapterId, final String mResourceId, final boolean ShopView, final boolean isAttempted, final WonderBookDetails historyModel) {
        try {
            mainLoader.smoothToShow();
            InternetConnectionChecker internetConnectionChecker = new InternetConnectionChecker();
            if (!internetConnectionChecker.isNetworkConnected(mContext)) {
                ChapterApi chapterApi = new ChapterApi();
                WonderPublishApplication application = WonderPublishApplication.getInstance();
                WonderQuizFinder finalStore;
                // ShopView picks the store slot. NavigateResource always passes false, so
                // SLOT_ZERO is used, which getChapterContent has just filled.
                if (ShopView) {
                    finalStore = application.getSlotData(WonderPublishApplication.SLOT_ONE);
                } else {
                    finalStore = application.getSlotData(WonderPublishApplication.SLOT_ZERO);
                }
                chapterApi.requestQuiz(finalStore, mResourceId, true, ShopView, new ResultListener() {
                    @Override
                    public void onWSResultFailed(String jsonHelper, int resCode) {
                        mainLoader.smoothToHide();
                        customSnackBar.showError(resCode);
                    }

                    @Override
                    public void onWSResultSuccess(JSONObject jsonObject, int resCode) {
                        mainLoader.smoothToHide();
                        startPractice(type, jsonObject.toString(), subject, chapterId, mResourceId, ShopView, isAttempted, historyModel);
                    }
                });

            } else if (internetConnectionChecker.isNetworkConnected(mContext)) {
                // The loop stops at the first entry whose id matches, after either the syncing
                // message or the request.
                for (int i = 0; i < chapterElementsList.size(); i++) {
                    if (chapterElementsList.get(i).getId().equalsIgnoreCase(mResourceId)) {
                        if (chapterElementsList.get(i).getTestStartDate() != null && !chapterElementsList.get(i).getTestStartDate().isEmpty() && !chapterElementsList.get(i).getTestStartDate().equalsIgnoreCase("null")) {
                            customSnackBar.show("Syncing test timing. please try again.", Snackbar.LENGTH_LONG);
                            break;
                        } else {
                            ChapterElementsModel chapterElementsModel = chapterElementsList.get(i);
                            ChapterApi chapterApi = new ChapterApi();
                            WonderPublishApplication application = WonderPublishApplication.getInstance();
                            WonderQuizFinder finalStore;
                            if (ShopView) {
                                finalStore = application.getSlotData(WonderPublishApplication.SLOT_ONE);
                            } else {
                                finalStore = application.getSlotData(WonderPublishApplication.SLOT_ZERO);
                            }

                            chapterApi.requestQuiz(finalStore, mResourceId, true, ShopView, new ResultListener() {
                                @Override
                                public void onWSResultFailed(String jsonHelper, int resCode) {
                                    mainLoader.smoothToHide();
                                    customSnackBar.showError(resCode);
                                }

                                @Override
                                public void onWSResultSuccess(final JSONObject jsonObject, int resCode) {
                                    mainLoader.smoothToHide();
                                    // An examMst value that is present and not "null" marks a
                                    // timed test. Its JSON goes into prefs for the instruction
                                    // screen and is not put in the intent.
                                    if (jsonObject.has("examMst") && jsonObject.optString("examMst") != null && !jsonObject.optString("examMst").equalsIgnoreCase("null")) {
                                        Intent instructionIntent = new Intent(mContext, TestInstructionActivity.class);
                                        WonderPrefs.getInstance(mContext).setQuizInstructionJson(jsonObject);
                                        instructionIntent.putExtra("jsonData", true);
                                        instructionIntent.putExtra("bookId", subject);
                                        instructionIntent.putExtra("chapterId", chapterId);
                                        instructionIntent.putExtra("shopView", ShopView);
                                        instructionIntent.putExtra("chapterId", chapterId);
                                        instructionIntent.putExtra("chapterName", historyModel.getLevel());
                                        instructionIntent.putExtra("quizId", mResourceId);
                                        instructionIntent.putExtra("isReAttempt", isAttempted);
                                        instructionIntent.putExtra("SHOW_NEW_HEADER", true);
                                        instructionIntent.putExtra("SelectedChapter", historyModel.getTitle());
                                        // Dates arrive with '#' in place of ':' and end in "UTC".
                                        // Example: "2020-01-01 10#30 UTC" becomes "2020-01-01
                                        // 10:30 ". A null result date is not passed on.
                                        if (chapterElementsModel.getTestResultDate() != null) {
                                            instructionIntent.putExtra("testResultDate", chapterElementsModel.getTestResultDate().replace("#", ":").replace("UTC", ""));
                                        }

                                        try {
                                            startActivityForResult(instructionIntent, 321);
                                        } catch (Exception e) {
                                            Log.e(TAG, "Exception while opening Test Instruction: ", e);
                                        }
                                    } else {
                                        startPractice(type, jsonObject.toString(), subject, chapterId, mResourceId, ShopView, isAttempted, historyModel);
                                    }
                                }
                            });
                            break;
                        }
                    }
                }
            } else {
                mainLoader.smoothToHide();
                Toast.makeText(mContext, "Please connect to internet to attempt test.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Launches practice for a loaded quiz. The quiz JSON is handed over through the static
     * BookContentActivity.quizJsonData and is not carried in the intent, so it must be set before
     * startActivity.
     */
    private void startPractice(final String type, String jsonData, String mSubject, int mChapId, String mQuizId, boolean ShopView, boolean isAttempted, WonderBookDetails historyModel) {
        try {
            Intent intent = new Intent(mContext, PracticeActivity.class);
            intent.putExtra("activityType", type);
            intent.putExtra("bookId", mSubject);
            intent.putExtra("chapterid", mChapId);
            intent.putExtra("quizId", mQuizId);
            intent.putExtra("shopview", ShopView);
            intent.putExtra("isReAttempt", isAttempted);
            intent.putExtra("SelectedChapter", historyModel.getTitle());
            intent.putExtra("SHOW_NEW_HEADER", true);
            intent.putExtra("instituteId", instituteId);
            intent.putExtra("batchId", batchId);
            BookContentActivity.quizJsonData = jsonData;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "startPractice: ", e);
        }
    }

    /**
     * Appends the next page to the list the adapter already holds, then refreshes the view-more
     * state. It relies on historyLoadCount having been raised first.
     */
    private void updateHistoryList() {
        try {
            historyAdapter.updateList(historyPaging());
            historyAdapter.notifyDataSetChanged();
            viewMoreVisibility();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlViewMore:
                // Moves the page end ten rows further. For example, 9 becomes 19, and
                // historyPaging then appends rows 10 to 19.
                historyLoadCount = historyLoadCount + 10;
                updateHistoryList();
                break;
        }
    }

    /**
     * Hides the button once the page end reaches the last row. With 10 rows and a page end of 9,
     * 10 <= 10 hides it. With 11 rows it stays visible until one tap raises the end to 19.
     */
    private void viewMoreVisibility() {
        try {
            if (historyListAll == null) {
                rlViewMore.setVisibility(View.GONE);
            } else if (historyListAll.size() <= (historyLoadCount + 1)) {
                rlViewMore.setVisibility(View.GONE);
            } else {
                rlViewMore.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends rows from historyLoadCount - 9 up to and including historyLoadCount, or to the end
     * of the list if that comes first. For example, a count of 9 adds rows 0 to 9, and a count of
     * 19 adds rows 10 to 19. Rows already in historyLoad are never added again, because each call
     * starts past the previous page.
     */
    private List<WonderBookDetails> historyPaging() {
        if (historyLoad == null)
            historyLoad = new ArrayList<>();
        if (historyListAll != null) {
            for (int i = historyLoadCount - 9; i < historyListAll.size(); i++) {
                if (historyLoadCount == i) {
                    historyLoad.add(historyListAll.get(i));
                    break;
                } else {
                    historyLoad.add(historyListAll.get(i));
                }
            }
        }
        return historyLoad;
    }

    /**
     * Sends a Stop_Service action to the audio service only while its player is active, and clears
     * the stored current track. Errors are only logged.
     */
    public void stopAudio() {
        try {
            if (AudioPlayerService.isPlayerActive) {
                Intent intent = new Intent(mContext, AudioPlayerService.class);
                intent.setAction("Stop_Service");
                Util.startForegroundService(mContext, intent);
                Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack("");
            }
        } catch (Exception e) {
            Log.d(TAG, "stopAudio " + e);
        }
    }

}
