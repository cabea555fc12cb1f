/*
 * Runs the dashboard screen: a reading-history list with "view more" paging, a to-do list, and
 * tiles that open other screens, and it reopens a history item when it is tapped. History arrives
 * from ChapterApi.getUsageHistory, is paged into historyLoad by historyPaging and shown through a
 * HistoryAdapter, which calls onItemClicked back on this fragment. onItemClicked checks book
 * access by public IP, then branches on the item's resource type. Some types open a screen at
 * once; Notes and multiple-choice items first load book and chapter data (getBookContent or
 * getInstituteBookContent, then getChapterContent), fill the shared section and quiz lists, and
 * only then reach NavigateResource. The host must implement OnFragmentInteractionListener and must
 * supply the loader and snackbar through setAVLoader and setCustomSnackbar before any click,
 * because most paths use them directly.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.SQLException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.chapter.ChapterApi;
import com.android.wslibrary.chapter.LibraryRepository;
import com.android.wslibrary.chapter.OpenUtils;
import com.android.wslibrary.callbacks.BookResultListener;
import com.android.wslibrary.callbacks.HistoryResultListener;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.prefs.WonderPrefs;
import com.android.wslibrary.processing.NetworkChecker;
import com.android.wslibrary.processing.WSResponseParser;
import com.android.wslibrary.models.ChapterElementsModel;
import com.android.wslibrary.models.QuestionSet;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderBookChapter;
import com.android.wslibrary.models.WonderBookDetails;
import com.android.wslibrary.models.WonderLinkBase;
import com.android.wslibrary.models.WonderNotes;
import com.android.wslibrary.models.WonderQuizFinder;
import com.facebook.FacebookSdk;
import com.google.android.exoplayer2.util.Util;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.gson.reflect.TypeToken;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.services.AudioPlayerService;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;
import com.mellevo.wonderpublish.utils.InternetConnectionChecker;
import com.mellevo.wonderpublish.utils.SnackbarHelper;
import com.mellevo.wonderpublish.utils.WonderPublishApp;
import com.mellevo.wonderpublish.views.ServerResponseProcessingEngine;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.activity.BookContentActivity;
import com.mellevo.wonderpublish.views.activity.CustomMediaPlayer;
import com.mellevo.wonderpublish.views.activity.LibraryActivity;
import com.mellevo.wonderpublish.views.activity.LiveVideosActivity;
import com.mellevo.wonderpublish.views.activity.PracticeActivity;
import com.mellevo.wonderpublish.views.activity.ReadChapterActivity;
import com.mellevo.wonderpublish.views.activity.TestInstructionActivity;
import com.mellevo.wonderpublish.views.activity.WSCurrentAffairsActivity;
import com.mellevo.wonderpublish.views.activity.WSEbooNativeActivity;
import com.mellevo.wonderpublish.views.activity.WSFlashCardActivity;
import com.mellevo.wonderpublish.views.activity.WSLandingActivity;
import com.mellevo.wonderpublish.views.activity.WSToDoActivity;
import com.mellevo.wonderpublish.views.activity.WSWebViewActivity;
import com.mellevo.wonderpublish.views.activity.WebLinkResourceWebView;
import com.mellevo.wonderpublish.views.adapters.DashboardToDoAdapter;
import com.mellevo.wonderpublish.views.adapters.HistoryAdapter;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DashboardToDoAdapter.OpenToDo so that a tap on a to-do row reaches openResources,
 * which passes it on to the host activity.
 */
public class WSDashboardFragment extends Fragment implements DashboardToDoAdapter.OpenToDo {
    ImageButton BtnMyLibrary;

    private static final String TAG = "HistoryActivity";

    @BindView(R.id.TxtMyTracker)
    WSTextView TxtMyTracker;

    @BindView((R.id.TxtTodo))
    WSTextView TxtTodo;

    @BindView(R.id.layout_sp)
    LinearLayout layoutSp;

    @BindView(R.id.layout_ebook)
    LinearLayout layoutEbook;

    @BindView(R.id.layout_flashCard)
    LinearLayout layoutFlashCard;

    @BindView(R.id.layout_liveClass)
    LinearLayout layoutLiveClass;

    @BindView(R.id.layout_current_affairs)
    LinearLayout layoutCurrentAffairs;

    @BindView(R.id.layout_toppersSecret)
    LinearLayout layoutToppersSecret;

    @BindView(R.id.layout_career)
    LinearLayout layoutCareer;

    @BindView(R.id.layout_my_library)
    ImageButton layoutMyLibrary;

    @BindView(R.id.llToDoParentLayout)
    LinearLayout layoutToDo;

    @BindView(R.id.emptytextAddToDo)
    WSTextView textAddToDo;

    @BindView(R.id.recyclerToDo)
    RecyclerView recyclerToDo;

    @BindView(R.id.textViewMore)
    TextView textViewMore;

    @BindView(R.id.linearNoToDo)
    LinearLayout linearNoToDo;

    @BindView(R.id.ll_MylibraryLayout)
    LinearLayout layoutMyLibraryNew;

    @BindView(R.id.ebookView)
    LinearLayout ebookView;

    @BindView(R.id.fcView)
    LinearLayout fcView;

    @BindView(R.id.lcView)
    LinearLayout lcView;

    @BindView(R.id.caView)
    LinearLayout caView;

    @BindView(R.id.spView)
    LinearLayout spView;

    @BindView(R.id.tsView)
    LinearLayout tsView;

    @BindView(R.id.ccView)
    LinearLayout ccView;

    /**
     * Not bound from the layout. The host hands it in through setAVLoader. It is shown when
     * network work starts and hidden in each success or failure callback.
     */
    AVLoadingIndicatorView mainLoader;
    /**
     * Handed in by the host through setCustomSnackbar. It shows the access, network, audio and
     * error messages in onItemClicked, checkType and getChapterContent.
     */
    public SnackbarHelper customSnackBar;
    private WonderPublishApplication application;
    /**
     * Full history from the last fetch that returned at least one item. An empty result does not
     * replace it, so the previous list stays in memory.
     */
    private List<WonderBookDetails> historyListAll;
    /**
     * The list the history adapter shows. historyPaging appends each new page to this same list,
     * so it grows until displayHistoryList or onResume replaces it with a new empty list.
     */
    private List<WonderBookDetails> historyLoad;
    /**
     * Index of the last history item on the current page, so the starting value of 9 shows ten
     * items. Each "view more" adds 10. onResume and displayHistoryList set it back to 9.
     */
    private int historyLoadCount = 9;
    /**
     * Copy of the comma-separated seen-resources string from preferences, taken after each chapter
     * load in getChapterContent.
     */
    private String usedResStr = "";
    /**
     * Starts true so the first onResume fetches the to-do list. onViewClicked sets it to true
     * before it opens any screen, and a successful fetch sets it to false. As a result, returning
     * from a screen opened by a tile reloads the to-do list, but a plain resume after a successful
     * load does not.
     */
    private boolean isToDoClicked = true;
    /**
     * Emptied at each successful institute book fetch in getInstituteBookContent.
     */
    private final List<WonderBook> instituteBookListForHistory = new ArrayList<>();
    /**
     * Institute book whose id matched the requested book in the last getInstituteBookContent
     * response. It is kept between calls and passed to getChapterContent as the book to load
     * chapters for.
     */
    private WonderBook mBook = null;
    Context mContext;
    /**
     * Bound by ButterKnife and looked up again from rootView on every getHistoryContent call.
     */
    @BindView(R.id.rlViewMore)
    RelativeLayout rlViewMore;
    /**
     * Looked up from rootView in getHistoryContent, not bound, so it is null until the first
     * history fetch has started.
     */
    RecyclerView HistoryRecyclerView;
    private HistoryAdapter historyAdapter;
    /**
     * Multiple-choice entries of the chapter loaded last, built by prepareActivityFragment.
     * checkType searches it by quiz id, so it must be filled before checkType runs.
     */
    private List<ChapterElementsModel> chapterElementsList;
    /**
     * Set from the Status and Code of an institute history item, meaning one whose Status is
     * non-empty. Nothing clears them, so later non-institute launches and getToDoList read
     * whatever the last institute item left.
     */
    private String batchId = "";
    private String instituteId = "";
    LinearLayout mEmptyView;
    private View rootView;

    /**
     * Static, so every instance of this fragment shares them. prepareNotesFragment and
     * prepareSectionsFragment fill them, and startContentReader and getNotesIndex read them by
     * position.
     */
    private static List<WonderNotes> mBookNotesList;
    private static List<WonderNotes> mBookSectionList;
    private Toolbar mSettingsToolbar;
    AVLoadingIndicatorView mHistLoader;
    private RecyclerView.Adapter mAdapter;
    private DashboardToDoAdapter toDoAdapter;
    private OnFragmentInteractionListener mListener;

    public WSDashboardFragment() {
        // Required empty public constructor
    }

    /**
     * ButterKnife sends clicks on all listed ids here. Each id starts one screen or action. Ids
     * with no case fall into the default branch and do nothing.
     */
    @OnClick({R.id.TxtTodo, R.id.emptytextAddToDo, R.id.layout_sp, R.id.layout_ebook,
            R.id.layout_flashCard, R.id.layout_liveClass, R.id.layout_current_affairs,
            R.id.layout_toppersSecret, R.id.layout_career, R.id.ll_MylibraryLayout,
            R.id.TxtMyTracker, R.id.textViewMore, R.id.rlViewMore, R.id.layout_my_library,
            R.id.layout_test_generator, R.id.llToDoParentLayout})
    public void onViewClicked(View view) {
        // Set before the switch so that whichever screen opens, the to-do list is fetched again by
        // onResume when the user comes back.
        isToDoClicked = true;
        switch (view.getId()) {
            case R.id.TxtTodo:
                callToDoActivity(false);
                break;
            case R.id.emptytextAddToDo:
                callToDoActivity(true);
                break;
            case R.id.layout_sp:
                openWebViewActivity("books/studentproblems", "Student Problems");
                break;
            case R.id.layout_ebook:
                Intent intent = new Intent(getActivity(), WSEbooNativeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;

            case R.id.layout_flashCard:
                Intent intent1 = new Intent(getActivity(), WSFlashCardActivity.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Request code 100 is matched in onActivityResult, which passes the returned
                // NAVIGATE_SCREEN value to the host activity.
                startActivityForResult(intent1, 100);
                getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;
            case R.id.layout_current_affairs:
                Intent intent2 = new Intent(getActivity(), WSCurrentAffairsActivity.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Request code 102 is handled in onActivityResult the same way as 100.
                startActivityForResult(intent2, 102);
                getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;
            case R.id.layout_career:
                openWebViewActivity("books/careercounselling", "Career");
                break;
            case R.id.layout_toppersSecret:
                openWebViewActivity("books/toppers", "Toppers Secret");
                break;
            case R.id.layout_liveClass:
                Intent intent3 = new Intent(getActivity(), LiveVideosActivity.class);
                intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent3.putExtra("SHOW_NEW_HEADER", true);
                startActivity(intent3);
                getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;
            // The library layout and the library image button both start LibraryActivity with the
            // same flags and the "new_ui" Type extra, so either tap leads to the same screen.
            case R.id.ll_MylibraryLayout:
                Intent intent4 = new Intent(mContext, LibraryActivity.class);
                intent4.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent4.putExtra("Type", "new_ui");
                startActivity(intent4);
                getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;
            case R.id.layout_my_library:
                Intent intentLibrary = new Intent(mContext, LibraryActivity.class);
                intentLibrary.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intentLibrary.putExtra("Type", "new_ui");
                startActivity(intentLibrary);
                getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;
            case R.id.llToDoParentLayout:
                Intent intentToDo = new Intent(getActivity(), WSToDoActivity.class);
                intentToDo.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intentToDo);
                getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;
            case R.id.layout_test_generator:
                // Test generation is left to the host activity. The toast only appears if no
                // listener was stored, which onAttach would normally have rejected earlier.
                if (mListener != null) {
                    mListener.onGenerateNewTest();
                } else {
                    Toast.makeText(mContext, getString(R.string.something_wrong_text), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.TxtMyTracker:
                Toast.makeText(getActivity(), "In Progress..", Toast.LENGTH_SHORT).show();
                break;

            // "View more" widens the page window by ten. With count 9, ten items are shown; after
            // one click the count is 19 and items 10 to 19 are appended to the same list.
            case R.id.rlViewMore:
                historyLoadCount = historyLoadCount + 10;
                updateHistoryList();
                break;
            case R.id.textViewMore:
                callToDoActivity(false);
                break;
            default:
                //do nothing
                break;
        }
    }

    /**
     * Opens the to-do screen. val goes into the isAddToDo extra: the empty-state "add" text passes
     * true, while the to-do title and "more" link pass false.
     */
    private void callToDoActivity(boolean val) {
        Intent intent5 = new Intent(getActivity(), WSToDoActivity.class);
        intent5.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent5.putExtra("isAddToDo", val);
        startActivity(intent5);
        getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    /**
     * url is a path with no scheme or host, exactly as the callers pass it, sent as WEB_VIEW_URL.
     * screen is the title extra. Request code 103 brings any NAVIGATE_SCREEN result back through
     * onActivityResult. A failure to start is printed and nothing else happens.
     */
    private void openWebViewActivity(String url, String screen) {
        try {
            Intent intent = new Intent(getActivity(), WSWebViewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("WEB_VIEW_URL", url);
            intent.putExtra("WEB_VIEW_SCREEN", screen);
            startActivityForResult(intent, 103);
            getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the tile backgrounds by API level: Android M and lower get one set of drawables and
     * later versions another. It then starts the history fetch. An exception in either step is
     * printed, and whatever follows it is skipped.
     */
    private void init() {
        try {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                ebookView.setBackground(ContextCompat.getDrawable(getActivity()
                        , R.drawable.ic_ebook_circle));
                lcView.setBackground(ContextCompat.getDrawable(getActivity()
                        , R.drawable.ic_live_classes));
                caView.setBackground(ContextCompat.getDrawable(getActivity()
                        , R.drawable.ic_current_affairs));
                fcView.setBackground(ContextCompat.getDrawable(getActivity()
                        , R.drawable.ic_circle_flash_card));
                tsView.setBackground(ContextCompat.getDrawable(getActivity()
                        , R.drawable.ic_topper_secret));
                ccView.setBackground(ContextCompat.getDrawable(getActivity()
                        , R.drawable.ic_career_new));
                spView.setBackground(ContextCompat.getDrawable(getActivity()
                        , R.drawable.ic_student_problmes));
            } else {
                ebookView.setBackground(ContextCompat.getDrawable(getActivity()
                        , R.drawable.ic_e_book_circle));
                lcView.setBackground(ContextCompat.getDrawable(getActivity()
                        , R.drawable.ic_cc_circle));
                caView.setBackground(ContextCompat.getDrawable(getActivity()
                        , R.drawable.ic_sp_circle));
                fcView.setBackground(ContextCompat.getDrawable(getActivity()
                        , R.drawable.ic_fc_circle));
                tsView.setBackground(ContextCompat.getDrawable(getActivity()
                        , R.drawable.ic_ts_circle));
                ccView.setBackground(ContextCompat.getDrawable(getActivity()
                        , R.drawable.ic_cc_circle));
                spView.setBackground(ContextCompat.getDrawable(getActivity()
                        , R.drawable.ic_sp_circle));
            }
            // Runs after the backgrounds are set, because it needs rootView and mContext, both of
            // which onCreateView assigns before calling init.
            getHistoryContent();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The order matters: inflate, bind the views, take the context, then init. init uses both the
     * bound views and mContext.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ws_dashboaed, container, false);
        ButterKnife.bind(this, rootView);
        // The context comes from the parent container and is used throughout for intents, toasts,
        // preferences and database access.
        mContext = container.getContext();
        init();
        return rootView;
    }

    /**
     * Fails fast when the host activity does not implement OnFragmentInteractionListener, so later
     * calls through mListener can assume the host handles test generation and to-do resources.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Asks the server for usage history and shows either the list or the empty-state layout. It is
     * called from init and again from onResume, so a newly created fragment starts two fetches.
     * The views are looked up from rootView on every call.
     */
    private void getHistoryContent() {
        try {
            HistoryRecyclerView = rootView.findViewById(R.id.HistoryRecyclerView);
            rlViewMore = rootView.findViewById(R.id.rlViewMore);
            mEmptyView = rootView.findViewById(R.id.nohistorylayout);
            WonderPrefs wonderPrefs = WonderPrefs.getInstance(mContext);

            ChapterApi chapterApi = new ChapterApi();
            chapterApi.getUsageHistory(false, new HistoryResultListener() {
                @Override
                public void onWSHistoryResultSuccess(List<WonderBookDetails> bookHistoryModel, int statusCode) {
                    // A non-empty result replaces historyListAll, builds the first page, hides the
                    // empty view and records in preferences that the user has books.
                    if (bookHistoryModel.size() > 0) {
                        historyListAll = bookHistoryModel;
                        displayHistoryList(historyListAll);
                        mEmptyView.setVisibility(View.GONE);
                        wonderPrefs.setUserHasBooks(true);
                    } else {
                        mEmptyView.setVisibility(View.VISIBLE);
                        // An empty result writes the flag back with its own current value, so the
                        // stored "user has books" state is left unchanged while the empty view is
                        // shown.
                        wonderPrefs.setUserHasBooks(wonderPrefs.isUserHasBooks());
                    }
                }

                // Failure only shows a toast chosen by the error code. The list and the empty view
                // keep their current state.
                public void onWSHistoryResultFailed(String value, int errorCode) {
                    Utils.showErrorToast(mContext, errorCode);
                }
            });

        } catch (Exception e) {
            // If the setup itself throws, the empty view is shown instead of the list.
            mEmptyView.setVisibility(View.VISIBLE);
            Log.d(TAG, "getHistoryContent " + e);
        }
    }

    /**
     * Builds a new adapter over the first page. historyLoad is emptied first so historyPaging
     * starts from nothing. The page is built with the historyLoadCount that is current at call
     * time, and only after that is the count reset to 9 and the "view more" row updated.
     */
    private void displayHistoryList(List<WonderBookDetails> bookHistoryModel) {
        try {
            historyLoad = new ArrayList<>();
            historyAdapter = new HistoryAdapter(mContext, historyPaging(), this);
            HistoryRecyclerView.setAdapter(historyAdapter);
            HistoryRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            historyAdapter.notifyDataSetChanged();
            // The only caller passes a non-empty list, so the count reset and visibility update
            // run on every successful display.
            if (bookHistoryModel.size() > 0) {
                historyLoadCount = 9;
                viewMoreVisibility();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "displayHistoryList " + e);
        }
    }

    /**
     * Appends the next page to historyLoad and returns that same list, which grows on each call.
     * The loop starts at historyLoadCount - 9 and stops after adding index historyLoadCount. With
     * count 9 it adds items 0 to 9. After one "view more" (count 19) it adds 10 to 19. historyLoad
     * must be emptied (as displayHistoryList does) before the first page is loaded again.
     */
    private List<WonderBookDetails> historyPaging() {
        if (historyLoad == null) {
            historyLoad = new ArrayList<>();
        }
        if (historyListAll != null) {
            for (int i = historyLoadCount - 9; i < historyListAll.size(); i++) {
                if (historyLoadCount == i) {
                    historyLoad.add(historyListAll.get(i));
                    break;
                }
                historyLoad.add(historyListAll.get(i));
            }
        }
        return historyLoad;
    }

    /**
     * Appends the next page window to the shared list, hands it to the existing adapter and
     * recalculates "view more". It needs displayHistoryList to have created historyAdapter first;
     * otherwise the exception is printed and nothing changes.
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

    /**
     * Hides "view more" when there is no history or when every item already fits the window.
     * Example: count 9 and 10 items gives 10 <= 10, so it is hidden; 11 items gives 11 > 10, so it
     * is shown; after one click the count is 19 and 11 <= 20, so it is hidden again.
     */
    private void viewMoreVisibility() {
        try {
            if (historyListAll == null) {
                rlViewMore.setVisibility(View.GONE);
            } else if (historyListAll.size() <= historyLoadCount + 1) {
                rlViewMore.setVisibility(View.GONE);
            } else {
                rlViewMore.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by HistoryAdapter for a tapped row. It stops any playing audio, checks the network,
     * looks up the public IP, asks the server whether the user may open the book, and then opens
     * the resource according to its type.
     */
    public void onItemClicked(WonderBookDetails historyModel) {
        try {
            // Audio is stopped only when a snackbar exists, since the snackbar is what shows the
            // "Stop" action for playing audio.
            if (customSnackBar != null) {
                stopAudio();
                customSnackBar.dismiss();
            }
            NetworkChecker networkConnectionChecker = new NetworkChecker();
            // Created before the access check and filled only after access is confirmed. The
            // callbacks capture it and pass it on to each launched screen as chapter detail.
            ChapterElementsModel chapterContent = new ChapterElementsModel();

            if (networkConnectionChecker.isNetworkAvailable(getActivity())) {
                OpenUtils openUtils = new OpenUtils();
                mainLoader.smoothToShow();
                // The IP is read by waiting on GetPublicIP. If that throws, a second lookup is
                // started in the background to refresh the stored value later, and the value
                // already saved in the session manager is used now.
                String ip = "";
                try {
                    ip = new Utils.GetPublicIP().execute().get();
                } catch (Exception e) {
                    e.printStackTrace();
                    new GetPublicIP().execute();
                    ip = WonderPublishApplication.getInstance().getSessionManager().getPublicIpAddress();
                }

                // Asks the server whether this book, identified by the item's subject value, is
                // available to the user from this IP. The decision comes back as
                // hasUserBookAccess.
                openUtils.getBookByIp(historyModel.getSubject(), ip, new ResultListener() {
                    @Override
                    public void onWSResultSuccess(JSONObject jsonObject1, int responseCode) {
                        try {
                            // Access is granted when the value reads "true" in any letter case or
                            // parses as boolean true. Any other value falls through to the "not
                            // available" snackbar.
                            if (jsonObject1.optString("hasUserBookAccess").equalsIgnoreCase("true") || jsonObject1.optBoolean("hasUserBookAccess")) {
                                // The history item carries resource data in these fields: subject
                                // is the book id, publishedYear the resource id, level the topic
                                // name, grade the chapter id, edition the resource name, syllabus
                                // the resource type and sortOrder the resource link.
                                chapterContent.setBookId(historyModel.getSubject());
                                chapterContent.setId(historyModel.getPublishedYear());
                                chapterContent.setTopicName(historyModel.getLevel());
                                chapterContent.setTopicId(historyModel.getGrade());
                                chapterContent.setResName(historyModel.getEdition());
                                chapterContent.setResType(historyModel.getSyllabus());
                                // The link is copied only when present, so resLink stays unset for
                                // items without a sort order.
                                if (historyModel.getSortOrder() != null) {
                                    chapterContent.setResLink(historyModel.getSortOrder());
                                }
                                // Each case below opens one kind of resource. A type with no case
                                // opens nothing.
                                switch (historyModel.getSyllabus()) {
                                    // Key-value resources open in the web view titled "Flash
                                    // Card", using the item's sort order as the address.
                                    case "KeyValues":
                                        mainLoader.smoothToHide();
                                        Intent intent = new Intent(mContext, WSWebViewActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        intent.putExtra("WEB_VIEW_URL", historyModel.getSortOrder());
                                        intent.putExtra("WEB_VIEW_SCREEN", "Flash Card");
                                        intent.putExtra("resource_Id", historyModel.getPublishedYear());
                                        intent.putExtra("name", historyModel.getEdition());
                                        intent.putExtra("chapterDetail", chapterContent);
                                        intent.putExtra("SelectedChapter", historyModel.getChapterIndex());
                                        startActivity(intent);
                                        break;
                                    // Web links open in WebLinkResourceWebView. Institute items
                                    // (non-empty Status) also record and pass batch and institute
                                    // ids. Both branches normalise the link the same way before
                                    // starting the screen.
                                    case "Reference Web Links":
                                        mainLoader.smoothToHide();
                                        String link;
                                        if (historyModel.getStatus() != null && !historyModel.getStatus().isEmpty()) {
                                            batchId = historyModel.getStatus();
                                            instituteId = historyModel.getCode();
                                            link = historyModel.getSortOrder();
                                            if (!link.contains("http") && !link.contains("https")) {
                                                link = "http://" + link;
                                            }
                                            if (link.contains("http#")) {
                                                link = link.replaceAll("http#", "http:");
                                            } else {
                                                if (link.contains("https#")) {
                                                    link = link.replaceAll("https#", "https:");
                                                }
                                            }
                                            Intent intentWeb = new Intent(mContext, WebLinkResourceWebView.class);
                                            intentWeb.putExtra("resourceUrl_View", link);
                                            intentWeb.putExtra("shopView", false);
                                            intentWeb.putExtra("intent", "webref");
                                            intentWeb.putExtra("SHOW_NEW_HEADER", true);
                                            intentWeb.putExtra("chapterDetail", chapterContent);
                                            intentWeb.putExtra("SelectedChapter", historyModel.getChapterIndex());
                                            intentWeb.putExtra("instituteId", instituteId);
                                            intentWeb.putExtra("batchId", batchId);
                                            startActivity(intentWeb);
                                        } else {
                                            link = historyModel.getSortOrder();
                                            if (!link.contains("http") && !link.contains("https")) {
                                                link = "http://" + link;
                                            }
                                            if (link.contains("http#")) {
                                                link = link.replaceAll("http#", "http:");
                                            } else {
                                                if (link.contains("https#")) {
                                                    link = link.replaceAll("https#", "https:");
                                                }
                                            }
                                            Intent intentWeb = new Intent(mContext, WebLinkResourceWebView.class);
                                            intentWeb.putExtra("resourceUrl_View", link);
                                            intentWeb.putExtra("shopView", false);
                                            intentWeb.putExtra("intent", "webref");
                                            intentWeb.putExtra("SHOW_NEW_HEADER", true);
                                            intentWeb.putExtra("chapterDetail", chapterContent);
                                            intentWeb.putExtra("SelectedChapter", historyModel.getChapterIndex());
                                            startActivity(intentWeb);
                                        }
                                        break;
                                    // Question-and-answer items go straight to PracticeActivity in
                                    // "learn" context. The batch and institute extras come from
                                    // the fields, which may still hold values from an earlier
                                    // institute item.
                                    case "QA":
                                        mainLoader.smoothToHide();
                                        Intent activity = new Intent(mContext, PracticeActivity.class);
                                        activity.putExtra("activityType", historyModel.getEdition());
                                        activity.putExtra("bookId", historyModel.getSubject());
                                        activity.putExtra("chapterid", historyModel.getGrade());
                                        activity.putExtra("quizId", historyModel.getPublishedYear());
                                        activity.putExtra("shopview", false);
                                        activity.putExtra("quizType", "QA");
                                        activity.putExtra("resId", historyModel.getPublishedYear());
                                        activity.putExtra("SelectedChapter", historyModel.getChapterIndex());
                                        activity.putExtra("SHOW_NEW_HEADER", true);
                                        activity.putExtra("pageContext", "learn");
                                        activity.putExtra("instituteId", instituteId);
                                        activity.putExtra("batchId", batchId);
                                        // Below Android N, NEW_TASK is added to the intent before
                                        // it starts.
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                            activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        }
                                        startActivity(activity);
                                        break;
                                    // Notes need chapter data first, so the loader stays shown
                                    // while a book and chapter load runs. The seen test wraps the
                                    // resource id in commas, so id 12 matches ",12," but not
                                    // ",112,".
                                    case "Notes":
                                        mainLoader.smoothToShow();
                                        WonderPrefs wonderPrefs = WonderPrefs.getInstance(mContext);
                                        // Institute items load through the institute book list for
                                        // their batch; other items reload the whole library first.
                                        if (historyModel.getStatus() != null && !historyModel.getStatus().isEmpty()) {
                                            batchId = historyModel.getStatus();
                                            instituteId = historyModel.getCode();
                                            getInstituteBookContent(String.valueOf(historyModel.getChapterIndex()),
                                                    historyModel.getSubject(), historyModel.getGrade(), historyModel,
                                                    wonderPrefs.getSeenResources().contains("," + historyModel.getPublishedYear() + ","),
                                                    chapterContent, historyModel.getStatus());
                                        } else {
                                            getBookContent(String.valueOf(historyModel.getChapterIndex()),
                                                    historyModel.getSubject(), historyModel.getGrade(), historyModel,
                                                    wonderPrefs.getSeenResources().contains("," + historyModel.getPublishedYear() + ","),
                                                    chapterContent);
                                        }
                                        break;
                                    // Videos play in CustomMediaPlayer. Institute items pass their
                                    // ids; other items first look up the matching chapter in the
                                    // local database so it can be passed as chapter detail.
                                    case "Reference Videos":
                                        try {
                                            stopAudio();
                                            mainLoader.smoothToHide();

                                            if (historyModel.getStatus() != null && !historyModel.getStatus().isEmpty()) {
                                                WonderPrefs.getInstance(mContext);
                                                batchId = historyModel.getStatus();
                                                instituteId = historyModel.getCode();
                                                Intent intentVideo = new Intent(mContext, CustomMediaPlayer.class);
                                                intentVideo.putExtra("videoUrl", "http://www.youtube.com/watch?v=" + historyModel.getSortOrder());
                                                intentVideo.putExtra("shopView", false);
                                                intentVideo.putExtra("intent", "videos");
                                                intentVideo.putExtra("resLink", historyModel.getSortOrder());
                                                intentVideo.putExtra("HistoryModel", chapterContent);
                                                intentVideo.putExtra("chapterDetail", chapterContent);
                                                intentVideo.putExtra("SelectedChapter", historyModel.getChapterIndex());
                                                intentVideo.putExtra("videoResName", chapterContent.getResName());
                                                intentVideo.putExtra("SHOW_NEW_HEADER", true);
                                                intentVideo.putExtra("instituteId", instituteId);
                                                intentVideo.putExtra("batchId", batchId);
                                                startActivity(intentVideo);
                                            } else {
                                                // The database is opened here and closed in the
                                                // finally block after the chapter search, whether or
                                                // not the search throws.
                                                LibraryDataSource dataSource = new LibraryDataSource(mContext, "WonderLibraryUserDB");
                                                List<WonderBookChapter> chapters;
                                                WonderBook book;
                                                dataSource.openDatabase();

                                                for (WonderLinkBase currentLink : dataSource.getLinks(historyModel.getGrade(), historyModel.getGrade())) {
                                                    if (currentLink.getID().equalsIgnoreCase(historyModel.getGrade())) {
                                                        //do nothing
                                                    }
                                                }

                                                // A user-owned copy of the book comes before the
                                                // catalogue book. getBook may return null here,
                                                // and then no chapter is matched.
                                                if (dataSource.getUserBook(historyModel.getSubject()) != null)
                                                    book = dataSource.getUserBook(historyModel.getSubject());
                                                else book = dataSource.getBook(historyModel.getSubject());

                                                // Keeps the last chapter whose id equals the item's
                                                // resource id. If the book or the chapter is
                                                // missing, chapter stays null and the chapterDetail
                                                // extra is null.
                                                WonderBookChapter chapter = null;
                                                try {
                                                    chapters = book != null ? book.getChapters() : new ArrayList<WonderBookChapter>();

                                                    for (WonderBookChapter currentChapter : chapters) {
                                                        if (currentChapter.getID().equalsIgnoreCase(historyModel.getPublishedYear())) {
                                                            chapter = currentChapter;
                                                        }
                                                    }
                                                } finally {
                                                    dataSource.close();
                                                }
                                                // The vimeo test runs on the link after "#" has been
                                                // turned into ":". In that branch the current audio
                                                // track is cleared and the converted link is passed
                                                // as resLink.
                                                if (historyModel.getSortOrder().replace("#", ":").contains("vimeo")) {
                                                    Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack("");
                                                    Intent intentVimeo = new Intent(mContext, CustomMediaPlayer.class);
                                                    intentVimeo.putExtra("videoUrl", "http://www.youtube.com/watch?v=" + historyModel.getSortOrder());
                                                    intentVimeo.putExtra("shopView", false);
                                                    intentVimeo.putExtra("intent", "videos");
                                                    intentVimeo.putExtra("resLink", historyModel.getSortOrder().replace("#", ":"));
                                                    intentVimeo.putExtra("HistoryModel", chapterContent);
                                                    intentVimeo.putExtra("chapterDetail", chapter);
                                                    intentVimeo.putExtra("SelectedChapter", historyModel.getChapterIndex());
                                                    intentVimeo.putExtra("videoResName", chapterContent.getResName());
                                                    intentVimeo.putExtra("SHOW_NEW_HEADER", true);
                                                    startActivity(intentVimeo);
                                                } else {
                                                    Intent intentVideo = new Intent(mContext, CustomMediaPlayer.class);
                                                    intentVideo.putExtra("videoUrl", "http://www.youtube.com/watch?v=" + historyModel.getSortOrder());
                                                    intentVideo.putExtra("shopView", false);
                                                    intentVideo.putExtra("intent", "videos");
                                                    intentVideo.putExtra("resLink", historyModel.getSortOrder());
                                                    intentVideo.putExtra("HistoryModel", chapterContent);
                                                    intentVideo.putExtra("chapterDetail", chapter);
                                                    intentVideo.putExtra("SelectedChapter", historyModel.getChapterIndex());
                                                    intentVideo.putExtra("videoResName", chapterContent.getResName());
                                                    intentVideo.putExtra("SHOW_NEW_HEADER", true);
                                                    startActivity(intentVideo);
                                                }
                                            }
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    // Opens a YouTube search for the item's sort-order text inside
                                    // WebLinkResourceWebView. Uri.encode turns spaces into %20, so
                                    // "cell division" is searched as cell%20division.
                                    case "Show Related Videos": {
                                        stopAudio();
                                        if (historyModel.getStatus() != null && !historyModel.getStatus().isEmpty()) {
                                            batchId = historyModel.getStatus();
                                            instituteId = historyModel.getCode();
                                            String searchText = historyModel.getSortOrder();
                                            // Nothing opens when the search text is null, empty or
                                            // the literal string "null".
                                            if (searchText != null && !searchText.isEmpty() && !searchText.equalsIgnoreCase("null")) {
                                                String searchUrl = "https://www.youtube.com/results?search_query=" + Uri.encode(searchText);
                                                Intent intentSearch = new Intent(mContext, WebLinkResourceWebView.class);
                                                intentSearch.putExtra("search_query", searchUrl);
                                                intentSearch.putExtra("chapterId", historyModel.getGrade());
                                                intentSearch.putExtra("chapterName", historyModel.getLevel());
                                                intentSearch.putExtra("resourceContext", "video");
                                                intentSearch.putExtra("shopView", false);
                                                intentSearch.putExtra("intent", "videos");
                                                intentSearch.putExtra("bookId", historyModel.getSubject());
                                                intentSearch.putExtra("chapDesc", searchText);
                                                intentSearch.putExtra("level", "");
                                                intentSearch.putExtra("grade", "");
                                                intentSearch.putExtra("subject", "");
                                                intentSearch.putExtra("syllabus", "");
                                                intentSearch.putExtra("SHOW_NEW_HEADER", true);
                                                intentSearch.putExtra("SelectedChapter", historyModel.getChapterIndex());
                                                intentSearch.putExtra("instituteId", instituteId);
                                                intentSearch.putExtra("batchId", batchId);
                                                startActivity(intentSearch);
                                            }
                                        } else {
                                            // The local database is opened and closed in the
                                            // finally block around the chapter walk.
                                            LibraryDataSource relatedDataSource = new LibraryDataSource(mContext, "WonderLibraryUserDB");
                                            relatedDataSource.openDatabase();
                                            try {
                                                for (WonderBookChapter currentChapter : relatedDataSource.getBook(historyModel.getSubject()).getChapters()) {
                                                    currentChapter.getID().equalsIgnoreCase(historyModel.getGrade());
                                                }
                                            } finally {
                                                relatedDataSource.close();
                                            }
                                            String searchText = historyModel.getSortOrder();
                                            if (searchText != null && !searchText.isEmpty() && !searchText.equalsIgnoreCase("null")) {
                                                String searchUrl = "https://www.youtube.com/results?search_query=" + Uri.encode(searchText);
                                                Intent intentSearch = new Intent(mContext, WebLinkResourceWebView.class);
                                                intentSearch.putExtra("search_query", searchUrl);
                                                intentSearch.putExtra("chapterId", historyModel.getGrade());
                                                intentSearch.putExtra("chapterName", historyModel.getLevel());
                                                intentSearch.putExtra("resourceContext", "video");
                                                intentSearch.putExtra("shopView", false);
                                                intentSearch.putExtra("intent", "videos");
                                                intentSearch.putExtra("bookId", historyModel.getSubject());
                                                intentSearch.putExtra("chapDesc", searchText);
                                                intentSearch.putExtra("level", "");
                                                intentSearch.putExtra("grade", "");
                                                intentSearch.putExtra("subject", "");
                                                intentSearch.putExtra("syllabus", "");
                                                intentSearch.putExtra("SHOW_NEW_HEADER", true);
                                                intentSearch.putExtra("SelectedChapter", historyModel.getChapterIndex());
                                                startActivity(intentSearch);
                                            }
                                        }
                                        break;
                                    }
                                    // Audio is played by AudioPlayerService after a short share
                                    // link is made. The chapter index and the paid flag are worked
                                    // out first so they can go into the deep link.
                                    case "Reference Audio":
                                        stopAudio();
                                        // Finds the position of the item's chapter in the book
                                        // held in slot one. The last match wins, and 0 is used
                                        // when the finder, the book or a match is missing.
                                        WonderQuizFinder finder = WonderPublishApplication.getInstance().getSlotData(WonderPublishApplication.SLOT_ONE);
                                        int currentSelectedChapter = 0;
                                        if (finder != null) {
                                            WonderBook book = finder.getBookById(historyModel.getSubject());
                                            List<WonderBookChapter> chapters = book != null ? book.getChapters() : new ArrayList<WonderBookChapter>();
                                            for (int index = 0; index < chapters.size(); index++) {
                                                if (chapters.get(index).getID().equalsIgnoreCase(historyModel.getGrade())) {
                                                    currentSelectedChapter = index;
                                                }
                                            }
                                        }

                                        // Looks up the book in the catalogue table first and falls
                                        // back to the user's own copy.
                                        LibraryDataSource dataSourceObject = new LibraryDataSource(Mellevo.getInstance().getContext(), "WonderLibraryUserDB");
                                        dataSourceObject.openDatabase();
                                        boolean isPaid = false;

                                        try {
                                            WonderBook wonderBook = dataSourceObject.getBook(chapterContent.getBookId());

                                            if (wonderBook == null) {
                                                wonderBook = dataSourceObject.getUserBook(chapterContent.getBookId());
                                                // A book counts as free when its offer price is
                                                // null, empty, "null" or exactly "0.0"; any other
                                                // text, such as "49.0", marks it paid.
                                                if (wonderBook.getOfferPrice() == null || wonderBook.getOfferPrice().isEmpty() || wonderBook.getOfferPrice().equalsIgnoreCase("null")
                                                        || wonderBook.getOfferPrice().equalsIgnoreCase("0.0")) {
                                                    isPaid = false;
                                                } else isPaid = true;
                                            } else {
                                                if (wonderBook.getOfferPrice() == null || wonderBook.getOfferPrice().isEmpty() || wonderBook.getOfferPrice().equalsIgnoreCase("null")
                                                        || wonderBook.getOfferPrice().equalsIgnoreCase("0.0")) {
                                                    isPaid = false;
                                                } else isPaid = true;

                                            }
                                        } finally {
                                            dataSourceObject.close();
                                        }

                                        // A one-element array lets the completion lambda store the
                                        // link. It holds the short link on success and the long
                                        // link otherwise.
                                        final String[] link1 = new String[1];
                                        // Builds the long deep link. isPaid prints as "true" or
                                        // "false", the topic name is Uri-encoded, the resource id
                                        // fills both resId and id, boughtBook is fixed to false
                                        // and fromScreen to "allTab".
                                        String link2 = String.format(ApiEndpoints.wsLibraryBaseUrl +
                                                        mContext.getResources().getString(R.string.resource_deep_link) +
                                                        "bookId=%s&chapterId=%s&resId=%s&resType=%s&resPaid=%s&boughtBook=" + "false&" +
                                                        "chapterIndex=%s&fromAudio=true&fromScreen=%s&chapterName=%s&id=%s",
                                                chapterContent.getBookId(),
                                                chapterContent.getTopicId(), chapterContent.getId(), "AUDIOLINK", isPaid, currentSelectedChapter, "allTab", Uri.encode(chapterContent.getTopicName()), chapterContent.getId());
                                        Toast.makeText(getActivity(), "Preparing Audio Channel", Toast.LENGTH_SHORT).show();

                                        // The short link is created asynchronously, so the switch
                                        // breaks before the service starts. Playback begins only
                                        // in the completion listener.
                                        FirebaseDynamicLinks.getInstance().createDynamicLink()
                                                .setLink(Uri.parse(link2))
                                                .setDomainUriPrefix("https://app-links.example")
                                                .setAndroidParameters(
                                                        new DynamicLink.AndroidParameters.Builder("com.mellevo.wonderpublish")
                                                                .build())
                                                .setIosParameters(
                                                        new DynamicLink.IosParameters.Builder(getString(R.string.ios_package_name))
                                                                .setAppStoreId(getString(R.string.ios_app_store_id))
                                                                .build())
                                                .buildShortDynamicLink()
                                                .addOnCompleteListener(task -> {
                                                    // On success the audio service starts with the short
                                                    // link as its share link, and an indefinite snackbar
                                                    // offers "Stop", which stops the service and
                                                    // dismisses the snackbar.
                                                    if (task.isSuccessful()) {
                                                        link1[0] = task.getResult().getShortLink().toString();
                                                        final Intent serviceIntent = new Intent(mContext, AudioPlayerService.class);
                                                        serviceIntent.putExtra("videoUrl", "http://www.youtube.com/watch?v=" + chapterContent.getResLink());
                                                        serviceIntent.putExtra("shopView", false);
                                                        serviceIntent.putExtra("intent", "videos");
                                                        serviceIntent.putExtra("resLink", chapterContent.getResLink());
                                                        serviceIntent.putExtra("audioTitle", chapterContent.getResName());
                                                        serviceIntent.putExtra("chapterDetail", chapterContent);
                                                        serviceIntent.setAction("Start_Service");
                                                        serviceIntent.putExtra("shareAudio", task.getResult().getShortLink().toString());
                                                        serviceIntent.putExtra("SHOW_NEW_HEADER", true);
                                                        serviceIntent.putExtra("HistoryModel", chapterContent);
                                                        serviceIntent.putExtra("SelectedChapter", historyModel.getChapterIndex());
                                                        // ExoPlayer's Util.startForegroundService starts a
                                                        // foreground service on Android O and later, and a
                                                        // plain service before that.
                                                        Util.startForegroundService(mContext, serviceIntent);

                                                        customSnackBar.showWithAction("Playing Audio", "Stop", Snackbar.LENGTH_INDEFINITE,
                                                                () -> {
                                                                    stopAudio();
                                                                    customSnackBar.dismiss();
                                                                });
                                                    } else {
                                                        // When creating the short link fails, only the long
                                                        // link is stored; no service starts and no snackbar
                                                        // is shown.
                                                        link1[0] = link2;
                                                    }
                                                });

                                        break;
                                    // For quizzes the sort order holds the action label. An empty
                                    // label opens nothing, and so does any label not listed below.
                                    case "Multiple Choice Questions":
                                        if (!historyModel.getSortOrder().isEmpty()) {
                                            switch (historyModel.getSortOrder()) {
                                                case "RE-ATTEMPT":
                                                case "PRACTICE NOW":
                                                case "TAKE TEST":
                                                case "Practice":
                                                    // Attempt labels load chapter data first so
                                                    // checkType can find the quiz in chapterElementsList
                                                    // and decide between test instructions and practice.
                                                    mainLoader.smoothToShow();
                                                    WonderPrefs wonderPrefs1 = WonderPrefs.getInstance(mContext);
                                                    if (historyModel.getStatus() != null && !historyModel.getStatus().isEmpty()) {
                                                        batchId = historyModel.getStatus();
                                                        instituteId = historyModel.getCode();
                                                        getInstituteBookContent(String.valueOf(historyModel.getChapterIndex()),
                                                                historyModel.getSubject(), historyModel.getGrade(), historyModel,
                                                                wonderPrefs1.getSeenResources().contains("," + historyModel.getPublishedYear() + ","),
                                                                chapterContent, historyModel.getStatus());
                                                    } else {
                                                        // Non-institute quizzes go straight to the chapter
                                                        // load with no book object, unlike Notes, which
                                                        // reload the whole library first.
                                                        getChapterContent(String.valueOf(historyModel.getChapterIndex()),
                                                                historyModel.getSubject(), historyModel.getGrade(), historyModel,
                                                                wonderPrefs1.getSeenResources().contains("," + historyModel.getPublishedYear() + ","),
                                                                chapterContent, null);
                                                    }

                                                    break;
                                                // LEARN opens practice directly. quizJsonData is
                                                // cleared so that a payload left by startPractice is
                                                // not reused.
                                                case "LEARN":
                                                    Intent practicenow = new Intent(FacebookSdk.getApplicationContext(), PracticeActivity.class);
                                                    practicenow.putExtra("activityType", historyModel.getEdition());
                                                    practicenow.putExtra("shopview", false);
                                                    practicenow.putExtra("quizId", historyModel.getPublishedYear());
                                                    practicenow.putExtra("bookId", historyModel.getSubject());
                                                    practicenow.putExtra("chapterid", historyModel.getGrade());
                                                    BookContentActivity.quizJsonData = null;
                                                    practicenow.putExtra("pageContext", "learn");
                                                    practicenow.putExtra("SelectedChapter", historyModel.getChapterIndex());
                                                    practicenow.putExtra("SHOW_NEW_HEADER", true);
                                                    practicenow.putExtra("instituteId", instituteId);
                                                    practicenow.putExtra("batchId", batchId);
                                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                                        practicenow.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    }
                                                    startActivity(practicenow);
                                                    break;
                                            }
                                        }
                                        break;
                                }
                            } else {
                                // Without access the loader is hidden and the user is told to
                                // contact their institute.
                                mainLoader.smoothToHide();
                                customSnackBar.show("Sorry, This book is not available in your library. Please contact your Institute.", Snackbar.LENGTH_LONG);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // An access-check failure is only logged, and the loader is hidden.
                    @Override
                    public void onWSResultFailed(String value, int errorCode) {
                        Log.v(TAG, "Response: " + value + " res code:" + errorCode);
                        mainLoader.smoothToHide();
                    }

                });
            } else {
                // Offline taps show an indefinite snackbar whose "OK" dismisses it.
                customSnackBar.showWithAction("Please check your network connection.", "OK", Snackbar.LENGTH_INDEFINITE,
                        () -> customSnackBar.dismiss());
            }

        } catch (Exception e) {
            Log.d(TAG, "onItemClicked " + e);
        }
    }

    /**
     * Reads the device's public IP from a public echo service. The "\A" delimiter makes the whole
     * response a single token. An IOException leaves the result as "". onPostExecute stores the
     * value in the session manager, including when a caller waits on get().
     */
    public static class GetPublicIP extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            String result = "";
            try {
                URL url = new URL("https://api.ipify.org");

                try (Scanner s = new Scanner(url.openStream(), "UTF-8").useDelimiter("\\A")) {
                    result = s.next();
                }
                System.out.println("My current IP address is " + result);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String value) {
            super.onPostExecute(value);
            try {
                WonderPublishApplication.getInstance().getSessionManager().setPublicIpAddress(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the index of the first section whose id matches case-insensitively, or 0 when there
     * is no list or no match, so an unknown id opens the first section.
     */
    private int getNotesIndex(String ID) {
        if (mBookSectionList != null)
            for (int i = 0; i < mBookSectionList.size(); i++) {
                if (mBookSectionList.get(i).getID().equalsIgnoreCase(ID))
                    return i;
            }
        return 0;
    }

    /**
     * Opens ReadChapterActivity for one note or section. A context of "shareable" reads from
     * mBookNotesList; anything else, including empty, null or "null", reads from mBookSectionList.
     * position indexes the chosen list, and the book comes from slot zero and is null when absent.
     */
    public void startContentReader(int position, String context, WonderBookDetails historyModel,
                                   int index, ChapterElementsModel historyModelElements) {
        Intent intent;
        application = WonderPublishApplication.getInstance();
        WonderQuizFinder finder = application.getSlotData(WonderPublishApplication.SLOT_ZERO);
        WonderBook book = null;
        if (finder != null)
            book = finder.getBookById(historyModel.getSubject());
        intent = new Intent(mContext, ReadChapterActivity.class);
        intent.putExtra("SHOW_NEW_HEADER", true);
        Date currentDate = new Date();
        // NavigateResource passes an empty context, so its calls always take the section branch.
        if (context != null && !context.equalsIgnoreCase("null") && !context.isEmpty()) {
            if (context.equalsIgnoreCase("shareable")) {
                if (mBookNotesList.get(position).getFileType() != null || !mBookNotesList.get(position).getFileType().equalsIgnoreCase("null") ||
                        !mBookNotesList.get(position).getFileType().isEmpty()) {
                    intent.putExtra("fileType", "pdf");
                }
                intent.putExtra(WonderPublishApp.keyId, mBookNotesList.get(position).getID());
                intent.putExtra(WonderPublishApp.keyResLink, mBookNotesList.get(position).getReference());
                intent.putExtra(WonderPublishApp.keyResName, mBookNotesList.get(position).getRescName());
                intent.putExtra("book", book);
                intent.putExtra("selectedChapter", index);
                intent.putExtra("selectedReadSection", position);
                intent.putExtra("shopView", false);
                intent.putExtra("notesAvailable", mBookNotesList.size());
                intent.putExtra("videoPlayer", mBookSectionList.get(position).getVideoPlayer());
            } else {
                if ("pdf".equalsIgnoreCase(mBookSectionList.get(position).getFileType())) {
                    intent.putExtra("fileType", "pdf");
                }
                intent.putExtra(WonderPublishApp.keyId, mBookSectionList.get(position).getID());
                intent.putExtra(WonderPublishApp.keyResLink, mBookSectionList.get(position).getReference());
                intent.putExtra(WonderPublishApp.keyResName, mBookSectionList.get(position).getRescName());
                intent.putExtra("book", book);
                intent.putExtra("selectedChapter", index);
                intent.putExtra("selectedReadSection", position);
                intent.putExtra("shopView", false);
                intent.putExtra("notesAvailable", mBookSectionList.size());
                intent.putExtra("videoPlayer", mBookSectionList.get(position).getVideoPlayer());
            }
        } else {
            if ("pdf".equalsIgnoreCase(mBookSectionList.get(position).getFileType())) {
                intent.putExtra("fileType", "pdf");
            }
            intent.putExtra(WonderPublishApp.keyId, mBookSectionList.get(position).getID());
            intent.putExtra(WonderPublishApp.keyResLink, mBookSectionList.get(position).getReference());
            intent.putExtra(WonderPublishApp.keyResName, mBookSectionList.get(position).getRescName());
            intent.putExtra("book", book);
            intent.putExtra("selectedChapter", index);
            intent.putExtra("selectedReadSection", position);
            intent.putExtra("shopView", false);
            intent.putExtra("notesAvailable", mBookSectionList.size());
            intent.putExtra("videoPlayer", mBookSectionList.get(position).getVideoPlayer());
        }
        // Extras shared by every branch: chapter detail and the batch and institute ids last
        // stored on the fragment.
        intent.putExtra("SHOW_NEW_HEADER", true);
        intent.putExtra("chapterDetail", historyModelElements);
        intent.putExtra("instituteId", instituteId);
        intent.putExtra("batchId", batchId);
        startActivity(intent);
    }

    /**
     * Called after getChapterContent has refreshed the shared lists. Notes open the matching
     * section, and quizzes go through checkType. Any exception, such as a non-numeric grade, is
     * printed and nothing opens.
     */
    public void NavigateResource(WonderBookDetails historyModel, boolean isReAttempt,
                                 int selectedChapter, ChapterElementsModel chapterDetail) {
        try {
            switch (historyModel.getSyllabus()) {
                case "Notes":
                    int position = getNotesIndex(historyModel.getPublishedYear());
                    startContentReader(position, "", historyModel, selectedChapter, chapterDetail);
                    break;
                case "Multiple Choice Questions":
                    // The grade text is parsed as the master quiz id. A non-numeric value throws
                    // NumberFormatException, which the catch below handles.
                    checkType(historyModel.getSyllabus(), historyModel.getSubject(), Integer.valueOf(historyModel.getGrade()),
                            historyModel.getPublishedYear(), false, isReAttempt, historyModel);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a multipart filter to the to-do endpoint. The arguments are the filter type and its
     * value: "date" or "status" adds both parts, while any other type sends no parts. The second
     * element is still read, so two arguments are always needed.
     */
    private class getToDo extends AsyncTask<String, Void, Boolean> {

        String toDoListOutput;
        String defVal;

        @Override
        protected void onPreExecute() {
            // Makes the loader visible before show() in case it was hidden by visibility rather
            // than by hide().
            if (!mainLoader.isShown()) {
                mainLoader.setVisibility(View.VISIBLE);
            }
            mainLoader.show();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            StringBuilder sb;
            Boolean flag = false;
            try {
                sb = new StringBuilder();
                URL url = new URL(ApiEndpoints.securityBaseUrl + "api/getToDoList");
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                //set request headers
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("ENCTYPE", "multipart/form-data");
                // This boundary is declared in the header, while the entity built below sets its
                // own content type, which replaces this header.
                String boundary = "*****";
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary="
                        + boundary);
                // The access token from preferences authenticates the request.
                connection.setRequestProperty("X-Auth-Token",
                        Mellevo.getInstance().getWonderPrefs().getAccessToken());
                connection.setRequestProperty("Accept", "application/json");
                connection.setRequestProperty("Accept-Charset", "UTF-8");
                // The read timeout is 30 seconds and the connect timeout 16 seconds.
                connection.setReadTimeout(30000);
                connection.setConnectTimeout(16000);
                MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
                // Browser-compatible mode writes the parts without extra per-part headers.
                multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                if (strings[0].equalsIgnoreCase("date")) {
                    multipartEntityBuilder.addPart("filterType",
                            new StringBody("date", ContentType.TEXT_PLAIN));
                    Log.v(TAG, "currentDateVal" + strings[0]);
                    multipartEntityBuilder.addPart("filterValue",
                            new StringBody(strings[1], ContentType.TEXT_PLAIN));
                } else if (strings[0].equalsIgnoreCase("status")) {
                    multipartEntityBuilder.addPart("filterType",
                            new StringBody("status", ContentType.TEXT_PLAIN));
                    Log.v(TAG, "currentDateVal" + strings[0]);
                    multipartEntityBuilder.addPart("filterValue",
                            new StringBody(strings[1], ContentType.TEXT_PLAIN));
                }

                Log.v(TAG, "get_to_do_params:" + strings[0] + " " + strings[1]);

                // Keeps the filter type for the rest of the task.
                defVal = strings[0];
                HttpEntity httpEntity = multipartEntityBuilder.build();
                // The length and content type of the built entity are sent as headers, so the
                // declared type matches the boundary the entity actually writes.
                connection.addRequestProperty("Content-length", httpEntity.getContentLength() + "");
                connection.setRequestProperty(httpEntity.getContentType().getName(), httpEntity.getContentType().getValue());
                OutputStream os = connection.getOutputStream();
                httpEntity.writeTo(connection.getOutputStream());
                os.close();
                connection.connect();
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK ||
                        connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
                    flag = true;
                }

                BufferedInputStream bufferedInputStream = new BufferedInputStream(connection.getInputStream());
                BufferedReader br = new BufferedReader(new InputStreamReader(bufferedInputStream));
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                Log.d("output ", "----------2-------------" + "   CODE =   " + connection.getResponseCode() + "   OUTPUT =  " + sb.toString());
                toDoListOutput = sb.toString();

            } catch (Exception e) {
                // Below Lollipop a ProtocolException is treated as success, although no output was
                // stored.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && e instanceof ProtocolException) {
                    flag = true;
                }
                Log.e(TAG, e.getMessage());
            }
            return flag;
        }

        @Override
        protected void onPostExecute(Boolean commitStatus) {
            try {
                mainLoader.hide();
                if (toDoListOutput != null) {
                    loadToDoAdapter(toDoListOutput);
                    if (commitStatus != null && commitStatus) {
                        isToDoClicked = false;
                    } else {
                        Toast.makeText(mContext, "Could'nt get To-Do! Please try after some time.", Toast.LENGTH_SHORT).show();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void loadToDoAdapter(String toDoResponse) {
        QuestionSet set = new QuestionSet();
        Log.v(TAG, "ToDo Response: ");
        try {
            JSONObject jsonObject = new JSONObject(toDoResponse);
            JSONArray jsonArray = jsonObject.getJSONArray("toDoTask");
            QuestionSet.Question[] questions = new QuestionSet.Question[jsonArray.length()];

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonobject = jsonArray.getJSONObject(i);
                // Question is an inner class, so each row is created through the set that will
                // hold it.
                QuestionSet.Question question = set.new Question();
                // To-do fields are stored in question slots: id in optionThree, fromTime in
                // optionOne, priority in optionFour, status in type, resId in solution, taskName
                // in optionTwo, toTime in imageUrl, taskDate in answerKey, date in id, date1 in
                // hint, resType in questionText and resLink in explanation.
                question.setOptionThree(jsonobject.getString("id"));
                question.setOptionOne(jsonobject.getString("fromTime"));
                question.setOptionFour(jsonobject.getString("priority"));
                question.setType(jsonobject.getString("status"));
                question.setSolution(jsonobject.getString("resId"));
                question.setOptionTwo(jsonobject.getString("taskName"));
                question.setImageUrl(jsonobject.getString("toTime"));
                question.setAnswerKey(jsonobject.getString("taskDate"));
                question.setId(jsonobject.getString("date"));
                question.setHint(jsonobject.getString("date1"));
                question.setQuestionText(jsonobject.getString("resType"));
                question.setExplanation(jsonobject.getString("resLink"));
                // batchId is the only optional key. When it is missing the slot gets "", and
                // feedback is always "".
                if (jsonobject.has("batchId") && jsonobject.getString("batchId") != null) {
                    question.setUserAnswer(jsonobject.getString("batchId"));
                } else question.setUserAnswer("");
                question.setFeedback("");
                questions[i] = question;
            }
            // Zero tasks shows the "no to-do" layout. One or two tasks hide both that layout and
            // "more". Three or more show "more", which opens the full to-do screen.
            if (jsonArray.length() == 0) {
                linearNoToDo.setVisibility(View.VISIBLE);
                textViewMore.setVisibility(View.GONE);
            } else {
                if (jsonArray.length()<=2){
                    textViewMore.setVisibility(View.GONE);
                    linearNoToDo.setVisibility(View.GONE);
                }else {
                    textViewMore.setVisibility(View.VISIBLE);
                    linearNoToDo.setVisibility(View.GONE);
                }
            }
            set.setQuestions(questions);
            // A new adapter replaces the old one on every load, so the list always reflects the
            // latest response.
            toDoAdapter = new DashboardToDoAdapter(set, this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            recyclerToDo.setLayoutManager(layoutManager);
            recyclerToDo.setAdapter(toDoAdapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by DashboardToDoAdapter when a to-do row is opened. The resource id and type go to
     * the host activity.
     */
    @Override
    public void openResources(String resId, String resType) {
        if (mListener != null) {
            mListener.openResourceFromToDo(resId, resType);
        }
    }

    /**
     * Codes 100, 102 and 103 come from the flash card, current affairs and web view launches. A
     * RESULT_OK with data sends its NAVIGATE_SCREEN string to the host's
     * doNavigationFromFlashcard. Other codes and a null intent are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String value;
        if (requestCode == 100 && data != null) {
            try {
                if (resultCode == Activity.RESULT_OK) {
                    value = data.getStringExtra("NAVIGATE_SCREEN");
                    // The host is cast to WSLandingActivity. Under any other host the
                    // ClassCastException is caught and printed.
                    WSLandingActivity parentActivity = (WSLandingActivity) getActivity();
                    parentActivity.doNavigationFromFlashcard(value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 102 && data != null) {
            try {
                if (resultCode == Activity.RESULT_OK) {
                    value = data.getStringExtra("NAVIGATE_SCREEN");
                    WSLandingActivity parentActivity = (WSLandingActivity) getActivity();
                    parentActivity.doNavigationFromFlashcard(value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 103 && data != null) {
            try {
                if (resultCode == Activity.RESULT_OK) {
                    value = data.getStringExtra("NAVIGATE_SCREEN");
                    WSLandingActivity parentActivity = (WSLandingActivity) getActivity();
                    parentActivity.doNavigationFromFlashcard(value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns today's date in the device's default locale as a four-digit year, two-digit month
     * and two-digit day joined by hyphens, which is the date filter for the to-do request.
     */
    private String convertDateFormat() {
        Calendar c2 = Calendar.getInstance();
        long currTime = c2.getTimeInMillis();
        Date date = new Date(currTime);
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd", Locale.getDefault());
        return dateFormat.format(date);
    }

    /**
     * Fetches today's to-do list through LibraryRepository for the batchId currently on the
     * fragment, which may be empty or the batch of the last institute item opened.
     */
    private void getToDoList() {
        try {
            mainLoader.smoothToShow();
            String currentDate = convertDateFormat();

            LibraryRepository libraryRepository = new LibraryRepository();
            libraryRepository.fetchToDoList(batchId, currentDate, new ResultListener() {
                @Override
                public void onWSResultSuccess(JSONObject jsonObject, int resultCode) {
                    mainLoader.smoothToHide();
                    try {
                        // Only 200 is accepted. Success clears isToDoClicked and loads the JSON
                        // text into the list; any other code shows a toast.
                        if (resultCode == 200) {
                            isToDoClicked = false;
                            String String_response = jsonObject.toString();
                            if (String_response != null) {
                                loadToDoAdapter(String_response);
                            }
                        } else {
                            Toast.makeText(mContext, "Could'nt get To-Do! Please try after some time.", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // A ProtocolException below Lollipop clears the flag without a toast; any
                        // other exception shows the toast. Both are logged.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && e instanceof ProtocolException) {
                            isToDoClicked = false;

                        } else {
                            Toast.makeText(mContext, "Could'nt get To-Do! Please try after some time.", Toast.LENGTH_SHORT).show();
                        }
                        Log.e(TAG, e.getMessage());

                    }
                }

                @Override
                public void onWSResultFailed(String value, int errorCode) {
                    mainLoader.smoothToHide();
                    Utils.showErrorToast(mContext, errorCode);
                }
            });

        } catch (Exception e) {
            mainLoader.smoothToHide();
            Log.e(TAG, "getBookContent", e);
        }
    }

    /**
     * Reloads the to-do list when the flag asks for it, then resets paging and fetches history
     * again, so returning to the dashboard always starts from the first page.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();

            // The flag is true on first resume and after any tile click, and false after a
            // successful load.
            if (isToDoClicked) {
                //To-do list - Server call
                getToDoList();
            }

            // The count and page list are reset before the fetch so displayHistoryList builds
            // items 0 to 9 from an empty list.
            historyLoadCount = 9;
            historyLoad = new ArrayList<>();
            if (mAdapter != null) {
                getHistoryContent();
            } else {
                getHistoryContent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Starts PracticeActivity for a quiz. The quiz JSON is passed through the static
     * BookContentActivity.quizJsonData, not as an extra, so it is set just before the start.
     */
    private void startPractice(String quizType, String content, String bookName, int chapterSel, String quizId, boolean isShopView,
                               boolean isReAttempt, WonderBookDetails model) {
        try {
            Intent intent = null;
            intent = new Intent(mContext, PracticeActivity.class);
            intent.putExtra("activityType", quizType);
            intent.putExtra("bookId", bookName);
            intent.putExtra("chapterid", chapterSel);
            intent.putExtra("quizId", quizId);
            intent.putExtra("shopview", isShopView);
            intent.putExtra("isReAttempt", isReAttempt);
            intent.putExtra("SelectedChapter", model.getChapterIndex());
            intent.putExtra("SHOW_NEW_HEADER", true);
            intent.putExtra("instituteId", instituteId);
            intent.putExtra("batchId", batchId);
            BookContentActivity.quizJsonData = content;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "startPractice: ", e);
        }
    }

    /**
     * Opens a quiz after fetching it. Offline, the quiz is requested and goes straight to
     * practice. Online, it needs the quiz in chapterElementsList: a quiz with no start date is
     * requested, then either its test instructions or practice open, while a quiz with a start
     * date only shows a syncing message.
     */
    public void checkType(String quizType, String bookId, int masterQuizId, String quizId,
                          boolean ShopView, boolean isReAttempt, WonderBookDetails model) {
        try {
            mainLoader.smoothToShow();

            InternetConnectionChecker mIC = new InternetConnectionChecker();
            // This branch runs when the checker reports no connection. The quiz source is slot one
            // for shop view and slot zero otherwise.
            if (!mIC.isNetworkConnected(mContext)) {//Checking Internet

                com.android.wslibrary.chapter.ChapterApi chapterApi = new ChapterApi();
                WonderPublishApplication application = WonderPublishApplication.getInstance();

                chapterApi.requestQuiz(ShopView ? application.getSlotData(WonderPublishApplication.SLOT_ONE) :
                                application.getSlotData(WonderPublishApplication.SLOT_ZERO), quizId, true, ShopView,
                        new ResultListener() {
                            @Override
                            public void onWSResultSuccess(JSONObject obj, int responseCode) {
                                mainLoader.smoothToHide();
                                startPractice(quizType, obj.toString(), bookId, masterQuizId, quizId, ShopView, isReAttempt, model);
                            }

                            @Override
                            public void onWSResultFailed(String value, int errorCode) {
                                mainLoader.smoothToHide();
                                customSnackBar.showError(errorCode);
                            }
                        });

            } else {
                // The network is checked again. The else branch below runs only if the connection
                // drops between the two checks.
                if (mIC.isNetworkConnected(mContext)) {
                    // Only the first entry whose id matches the quiz id is used; the loop stops
                    // after it.
                    for (int i = 0; i < chapterElementsList.size(); i++) {
                        if (chapterElementsList.get(i).getId().equalsIgnoreCase(quizId)) {
                            // A start date that is null, empty or "null" means the quiz can be
                            // requested now; any other value blocks it with the syncing message.
                            if (chapterElementsList.get(i).getTestStartDate() == null || chapterElementsList.get(i).getTestStartDate().isEmpty() || chapterElementsList.get(i).getTestStartDate().equalsIgnoreCase("null")) {
                                ChapterElementsModel content = chapterElementsList.get(i);

                                com.android.wslibrary.chapter.ChapterApi chapterApi = new ChapterApi();
                                WonderPublishApplication application = WonderPublishApplication.getInstance();

                                chapterApi.requestQuiz(ShopView ? application.getSlotData(WonderPublishApplication.SLOT_ONE) :
                                                application.getSlotData(WonderPublishApplication.SLOT_ZERO), quizId, true, ShopView,
                                        new ResultListener() {
                                            @Override
                                            public void onWSResultSuccess(JSONObject obj, int responseCode) {
                                                mainLoader.smoothToHide();

                                                // An "examMst" value marks a timed test. Its JSON is
                                                // stored in preferences, and TestInstructionActivity
                                                // is told through the jsonData flag to read it from
                                                // there.
                                                if (obj.has("examMst") && obj.optString("examMst") != null && !obj.optString("examMst").equalsIgnoreCase("null")) {
                                                    Intent intent = new Intent(mContext, TestInstructionActivity.class);
                                                    WonderPrefs.getInstance(mContext).setQuizInstructionJson(obj);
                                                    intent.putExtra("jsonData", true);
                                                    intent.putExtra("bookId", bookId);
                                                    intent.putExtra("chapterId", masterQuizId);
                                                    intent.putExtra("shopView", ShopView);
                                                    intent.putExtra("chapterId", masterQuizId);
                                                    intent.putExtra("chapterName", model.getLevel());
                                                    intent.putExtra("quizId", quizId);
                                                    intent.putExtra("isReAttempt", isReAttempt);
                                                    intent.putExtra("SHOW_NEW_HEADER", true);
                                                    intent.putExtra("SelectedChapter", model.getChapterIndex());
                                                    // The result date is stored with '#' in place of
                                                    // ':'. Both that and "UTC" are removed before the
                                                    // date is passed on; a null date is not passed on.
                                                    if (content.getTestResultDate() != null) {
                                                        intent.putExtra("testResultDate", content.getTestResultDate().replace("#",":").replace("UTC",""));
                                                    }
                                                    try {
                                                        startActivityForResult(intent, 321);
                                                    } catch (Exception e) {
                                                        Log.e(TAG, "Exception while opening Test Instruction: ", e);
                                                    }
                                                } else {
                                                    // Without "examMst" the quiz opens directly in
                                                    // practice with the response as its payload.
                                                    startPractice(quizType, obj.toString(), bookId, masterQuizId, quizId, ShopView, isReAttempt, model);
                                                }
                                            }

                                            @Override
                                            public void onWSResultFailed(String value, int errorCode) {
                                                mainLoader.smoothToHide();
                                                customSnackBar.showError(errorCode);
                                            }
                                        });
                            } else {
                                customSnackBar.show("Syncing test timing. please try again.", Snackbar.LENGTH_LONG);
                            }
                            break;
                        }
                    }
                } else {
                    mainLoader.smoothToHide();
                    Toast.makeText(mContext, "Please connect to internet to attempt test.", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the institute's books for a batch, keeps the one whose id matches bookId as mBook,
     * then loads the chapter with that book. The batchId parameter here shadows the field of the
     * same name.
     */
    private void getInstituteBookContent(String masterChapterId, String bookId, String chapterId,
                                         WonderBookDetails history, boolean isReAttempt, ChapterElementsModel content, String batchId) {
        try {
            mainLoader.smoothToShow();

            LibraryRepository libraryRepository = new LibraryRepository();

            libraryRepository.fetchInstituteBooks(batchId, "1", new ResultListener() {
                @Override
                public void onWSResultSuccess(JSONObject jsonObject, int resultCode) {
                    mainLoader.smoothToHide();
                    try {
                        // The status only has to contain "OK".
                        if (jsonObject.optString("status").contains("OK")) {
                            JSONArray booksArray = ServerResponseProcessingEngine.getJsonArray(jsonObject, "books");
                            // The last-read field must be valid JSON array text. Otherwise a
                            // JSONException skips the chapter load after the loader has already
                            // been hidden.
                            String courseIdsForInstitute = jsonObject.optString("lastReadBooksForInstitute");
                            JSONArray courseIds = new JSONArray(courseIdsForInstitute);
                            instituteBookListForHistory.clear();

                            for (int i = 0; i < booksArray.length(); i++) {
                                JSONObject responseObj = booksArray.getJSONObject(i);
                                // Ids are compared ignoring case, and a later match overwrites an
                                // earlier one.
                                if (bookId.equalsIgnoreCase(responseObj.optString("id"))) {
                                    mBook = new WonderBook(responseObj.optString("id"), responseObj.optString("title"),
                                            responseObj.optString("publisher"));
                                    mBook.setDisplayImage(responseObj.optString("coverImage"));
                                    mBook.setBatchId(responseObj.optString("batchId"));
                                    mBook.setInstituteId(responseObj.optString("instituteId"));
                                    mBook.setPrice(responseObj.optString("price"));
                                }
                            }
                        }
                        // Runs even when the status lacks "OK", in which case mBook is whatever
                        // the previous call left, or null.
                        getChapterContent(String.valueOf(masterChapterId),
                                bookId, chapterId, history, isReAttempt, content, mBook);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onWSResultFailed(String value, int errorCode) {
                    mainLoader.smoothToHide();
                    Utils.showErrorToast(mContext, errorCode);
                }
            });

        } catch (Exception e) {
            mainLoader.smoothToHide();
            Log.e(TAG, "getBookContent", e);
        }
    }

    /**
     * Reloads the whole library into slot zero so chapter lookups can find the book, then loads
     * the chapter with no book object.
     */
    private void getBookContent(String masterChapterId, String bookId, String chapterId,
                                WonderBookDetails history, boolean isReAttempt, ChapterElementsModel content) {
        try {
            mainLoader.smoothToShow();

            LibraryRepository libraryRepository = new LibraryRepository();
            libraryRepository.loadLibraryContent(
                    false, new BookResultListener() {
                        @Override
                        public void onWSBookResultSuccess(List<WonderBook> results, int errorCode) {
                            mainLoader.smoothToHide();
                            WonderPublishApplication.getInstance().setSlotData(new com.android.wslibrary.models.WonderQuizFinder(results
                                    ), WonderPublishApplication.SLOT_ZERO);
                            getChapterContent(String.valueOf(masterChapterId),
                                    bookId, chapterId, history, isReAttempt, content, null);
                        }

                        @Override
                        public void onWSBookResultFailed(String value, int errorCode) {
                            mainLoader.smoothToHide();
                            Utils.showErrorToast(mContext, errorCode);
                        }

                    });

        } catch (Exception e) {
            mainLoader.smoothToHide();
            Log.e(TAG, "getBookContent", e);
        }
    }

    /**
     * Requests one chapter's details, where masterChapterId is the chapter position as text. On
     * success it records any new seen resource, rebuilds the shared section and quiz lists for the
     * resource types present, and only then calls NavigateResource, which depends on those lists.
     */
    private void getChapterContent(String masterChapterId, String bookId, String chapterId,
                                   WonderBookDetails history, boolean isReAttempt, ChapterElementsModel content, WonderBook wonderBook) {
        long timeStamp = System.currentTimeMillis();
        Log.e(TAG, "get chapter details process started: " + timeStamp);

        InternetConnectionChecker mIC = new InternetConnectionChecker();
        mIC.isNetworkConnected(mContext);

        ChapterApi chapterApi = new ChapterApi();

        chapterApi.requestChapterDetails(bookId, Integer.valueOf(masterChapterId), chapterId, false, wonderBook,
                false, new ChapterApi.ChapterCallback() {
            @Override
            public void onWSChapterCallBack(JSONObject finalJSON, WonderQuizFinder questionFinder, int responseCode) {
                mainLoader.smoothToHide();
                try {
                    List<String> resTypeList;
                    WonderPrefs wonderPrefs = WonderPrefs.getInstance(mContext);
                    // Slot zero is replaced with the chapter's finder. The prepare methods below
                    // read the book from it.
                    WonderPublishApplication.getInstance().setSlotData(questionFinder, WonderPublishApplication.SLOT_ZERO);
                    // The server key is spelled "seenResouces". A value is added only when it is
                    // non-empty, not "null", not a lone comma, and not already present between
                    // commas in the stored string.
                    if (finalJSON.has("seenResouces") && finalJSON.optString
                            ("seenResouces") != null && !finalJSON.optString("seenResouces").isEmpty()
                            && !finalJSON.optString("seenResouces").equalsIgnoreCase("null") &&
                            !finalJSON.optString("seenResouces").equalsIgnoreCase(",") &&
                            !wonderPrefs.getSeenResources().contains("," + finalJSON.optString
                                    ("seenResouces") + ",")) {
                        wonderPrefs.addSeenResource(finalJSON.optString("seenResouces"));
                    }
                    usedResStr = WonderPrefs.getInstance(mContext).getSeenResources();
                    resTypeList = checkDataAvailability(finalJSON);
                    if (resTypeList != null) {
                        // The lists are rebuilt before navigation because startContentReader and
                        // checkType read them by index and by id.
                        if (resTypeList.contains("Notes")) {
                            prepareSectionsFragment(Integer.valueOf(masterChapterId), bookId);
                        }
                        if (resTypeList.contains("ShareNotes")) {
                            prepareNotesFragment(Integer.valueOf(masterChapterId), bookId);
                        }
                        if (resTypeList.contains("Practice")) {
                            prepareActivityFragment(Integer.valueOf(masterChapterId), finalJSON, bookId);
                        }
                    }
                    NavigateResource(history, isReAttempt, Integer.valueOf(masterChapterId), content);
                } catch (NullPointerException e) {
                    Log.e(TAG, "NullPointerException", e);
                }
            }

            @Override
            public void onWSChapterFailedCallBack(String value, int errorCode) {
                mainLoader.smoothToHide();
                // Failure shows the error snackbar and logs the end time.
                customSnackBar.showError(errorCode);
                long timeStamp = System.currentTimeMillis();
                Log.e(TAG, "get chapter details process ends: " + timeStamp);
            }
        });

    }

    /**
     * Counts the chapter's results by resource type and returns one label per type present, in a
     * fixed order. Example: two Notes and one QA give ["Notes", "QA"]. Returns null when there is
     * no results array, and an empty list when the array has no known types.
     */
    private List<String> checkDataAvailability(JSONObject jsonObject) {
        int notesCount = 0;
        int qaCount = 0;
        int videoCount = 0;
        int practiceCount = 0;
        int flashCardCount = 0;
        int revisionCount = 0;
        int webRefCount = 0;
        List<String> resTypeList = null;
        JSONArray results = WSResponseParser.getOptionalArray(jsonObject, "results");
        if (results != null) {
            resTypeList = new ArrayList<>();
            for (int i = 0; i < results.length(); i++) {
                try {
                    JSONObject jsonObj = results.getJSONObject(i);
                    String resType = jsonObj.optString("resType");
                    if (jsonObj.has("testStartDate") && !jsonObj.optString("testStartDate").isEmpty()) {
                        jsonObj.optString("testStartDate").equalsIgnoreCase("null");
                    }
                    // Types outside these seven are not counted.
                    switch (resType) {
                        case "Notes":
                            notesCount++;
                            break;
                        case "Multiple Choice Questions":
                            practiceCount++;
                            break;
                        case "KeyValues":
                            revisionCount++;
                            break;
                        case "QA":
                            qaCount++;
                            break;
                        case "Reference Videos":
                            videoCount++;
                            break;
                        case "Reference Web Links":
                            webRefCount++;
                            break;
                        case "Flash cards":
                            flashCardCount++;
                            break;
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "JSONException", e);
                }
            }
            if (notesCount > 0) {
                resTypeList.add("Notes");
            }
            if (practiceCount > 0) {
                resTypeList.add("Practice");
            }
            if (qaCount > 0) {
                resTypeList.add("QA");
            }
            // The labels differ from the server type names: flash cards map to "FlashCards", web
            // links to "WebLink", KeyValues to "Revision", videos to "VideoLink" and multiple
            // choice to "Practice".
            if (flashCardCount > 0) {
                resTypeList.add("FlashCards");
            }
            if (webRefCount > 0) {
                resTypeList.add("WebLink");
            }
            if (revisionCount > 0) {
                resTypeList.add("Revision");
            }
            if (videoCount > 0) {
                resTypeList.add("VideoLink");
            }
        }
        return resTypeList;
    }

    /**
     * Replaces the static notes list with the shareable notes of one chapter from the book in slot
     * zero. masterChapterId is the position in the chapter list. The list stays empty when the
     * book or the notes are missing, and any exception, such as a position out of range, is
     * printed.
     */
    private void prepareNotesFragment(int masterChapterId, String bookId) {
        try {
            mBookNotesList = new ArrayList<>();
            application = WonderPublishApplication.getInstance();
            final WonderQuizFinder questionFinder = application.getSlotData(WonderPublishApplication.SLOT_ZERO);
            if (questionFinder != null) {
                WonderBook wonderBook = questionFinder.getBookById(bookId);
                if (wonderBook == null) {
                    return;
                }
                WonderBookChapter bookChapter = wonderBook.getChapters().get(masterChapterId);
                if (bookChapter.getShareableNotes().get(0) == null || bookChapter.getShareableNotes().size() <= 0) {
                    return;
                }
                mBookNotesList = bookChapter.getShareableNotes();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the static section list with one chapter's notes from the book in slot zero. It is
     * emptied first so sections from a previous chapter never remain. This method has no catch, so
     * an out-of-range position throws to its caller.
     */
    private void prepareSectionsFragment(int masterChapterId, String bookId) {
        mBookSectionList = new ArrayList<>();
        application = WonderPublishApplication.getInstance();
        final WonderQuizFinder questionFinder = application.getSlotData(WonderPublishApplication.SLOT_ZERO);
        if (questionFinder != null) {
            final WonderBook wonderBook = questionFinder.getBookById(bookId);
            if (wonderBook == null) {
                return;
            }
            WonderBookChapter bookChapter = wonderBook.getChapters().get(masterChapterId);
            if (bookChapter.getNotes() == null || bookChapter.getNotes().size() <= 0) {
                return;
            }
            mBookSectionList = bookChapter.getNotes();
        }
    }


    /**
     * Builds chapterElementsList from the chapter's multiple-choice results so checkType can look
     * up a quiz by id. A missing book or finder shows a toast and leaves the previous list.
     */
    private void prepareActivityFragment(int masterChapterId, JSONObject jsonObject,
                                         String bookId) {
        try {
            List<String> chapDesc = new ArrayList<>();
            List<String> chapName = new ArrayList<>();
            List<String> resLink = new ArrayList<>();
            List<String> resId = new ArrayList<>();
            List<ChapterElementsModel> elementsList = new ArrayList<>();
            application = WonderPublishApplication.getInstance();

            final WonderQuizFinder questionFinder = application.getSlotData(WonderPublishApplication.SLOT_ZERO);
            if (questionFinder != null) {
                final WonderBook wonderBook = questionFinder.getBookById(bookId);
                if (wonderBook == null) {
                    Toast.makeText(mContext, R.string.could_not_retrieve_data_for_chapter,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                String masterChapterName = wonderBook.getChapters().get(masterChapterId).getTitle();
                String chapterName = (masterChapterId + 1) + ". " + masterChapterName;
                final JSONArray jsonResourceArray = WSResponseParser.getOptionalArray(jsonObject, "results");
                // The Gson type token lets WSResponseParser turn each result object into a
                // ChapterElementsModel.
                Type type = new TypeToken<ChapterElementsModel>() {
                }.getType();
                if (jsonResourceArray != null) {
                    for (int i = 0; i < jsonResourceArray.length(); i++) {
                        try {
                            final JSONObject json = jsonResourceArray.getJSONObject(i);
                            String resType = json.optString("resType");
                            // "~" is turned into ","; both values are then replaced by
                            // URL-decoding the raw fields. If decoding throws, the "~"-replaced
                            // values remain.
                            String resName = json.optString("resName").replaceAll("~", ",");
                            String resDesc = json.optString("chapterDesc").replaceAll("~", ",");
                            try {
                                resName = URLDecoder.decode(json.optString("resName"), "UTF-8");
                                resDesc = URLDecoder.decode(json.optString("chapterDesc"), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                Log.e(TAG, "UnsupportedEncodingException", e);
                            } catch (IllegalArgumentException e) {
                                Log.e(TAG, "IllegalArgumentException", e);
                            }
                            // Only multiple-choice rows are kept; every other type is skipped.
                            switch (resType) {
                                case "Multiple Choice Questions":
                                    ChapterElementsModel students = WSResponseParser.fromJson(json.toString(), type);
                                    elementsList.add(students);
                                    resLink.add(json.optString("resLink"));
                                    resId.add(json.optString("id"));
                                    chapDesc.add(resName);
                                    chapName.add(json.optString("topicName"));
                                    break;
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "JSONException", e);
                        }
                    }
                }
                // With no multiple-choice rows the method returns before assigning, so
                // chapterElementsList keeps the previous chapter's entries.
                if (chapDesc.size() <= 0) {
                    return;
                }
                chapterElementsList = elementsList;
            } else {
                Toast.makeText(mContext, R.string.could_not_retrieve_data_for_chapter,
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless the audio service reports an active player. Otherwise it sends the stop
     * action through a foreground-service start and clears the stored current track. Errors are
     * only logged.
     */
    public void stopAudio() {
        try {
            if (AudioPlayerService.isPlayerActive) {
                Intent serviceIntent = new Intent(mContext, AudioPlayerService.class);
                serviceIntent.setAction("Stop_Service");
                Util.startForegroundService(mContext, serviceIntent);
                Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack("");
            }
        } catch (Exception e) {
            Log.d(TAG, "stopAudio " + e);
        }
    }

    /**
     * The host must call this before history items are clicked, since the access, audio and error
     * paths show messages through it.
     */
    public void setCustomSnackbar(SnackbarHelper customSnackBar) {
        this.customSnackBar = customSnackBar;
    }

    /**
     * The host must call this before any network path runs, since those paths show and hide the
     * loader without checking it.
     */
    public void setAVLoader(AVLoadingIndicatorView mainLoader) {
        this.mainLoader = mainLoader;
    }

    /**
     * Contract the host activity must meet, enforced in onAttach: it handles test generation,
     * child-fragment URIs and to-do resource opening.
     */
    public interface OnFragmentInteractionListener {
        void onGenerateNewTest();

        void onChildFragmentInteraction(Uri uri);

        void openResourceFromToDo(String resId, String resType);
    }

    /**
     * Shows a cancellable, untitled dialog with the add-book-by-id layout. Touching outside
     * dismisses it.
     */
    public void showDialog() {

        Dialog dialogBox = new Dialog(mContext);
        dialogBox.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogBox.setCancelable(true);
        dialogBox.setCanceledOnTouchOutside(true);
        dialogBox.setContentView(R.layout.dialog_add_book_by_id);
        dialogBox.show();
    }
}
