/*
 * Shows one chapter's resources as a single list inside a book-content host activity and routes
 * each tap to practice, test, revision, reading, web-link, video or audio screens. The host must
 * implement OnFragmentInteractionListener and pushes the chapter's JSON in through setJsonData.
 * That method parses, filters and sorts the rows into sections, and makeHistoryView hands them to
 * WSChapterAllElementsAdapter; spinner choices come back through filterElementList. A second path
 * fetches the chapter's highlights and swaps a notes list in place of the resource list. Video
 * download state lives in shared sets, filled by a background scan at attach time and updated by
 * local broadcasts from VideoDownloadService.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.SQLException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.callbacks.BooleanResultListener;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.AnnotationSync;
import com.android.wslibrary.chapter.RequestHelper;
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.models.ChapterElementsModel;
import com.android.wslibrary.models.KeyValue;
import com.android.wslibrary.models.PurchaseHistorySectionModel;
import com.android.wslibrary.models.ReadNotesModel;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderBookChapter;
import com.android.wslibrary.prefs.WonderPrefs;
import com.android.wslibrary.processing.NetworkChecker;
import com.android.wslibrary.processing.WSResponseParser;
import com.android.wslibrary.processing.WsUtils;
import com.android.wslibrary.util.ServerTimeHelper;
import com.bumptech.glide.signature.ObjectKey;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.exoplayer2.util.Util;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.services.AudioPlayerService;
import com.mellevo.wonderpublish.services.VideoDownloadService;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;
import com.mellevo.wonderpublish.utils.FlavorSettings;
import com.mellevo.wonderpublish.utils.SnackbarHelper;
import com.mellevo.wonderpublish.utils.TextTruncator;
import com.mellevo.wonderpublish.views.activity.CustomMediaPlayer;
import com.mellevo.wonderpublish.views.activity.CustomPlayerActivity;
import com.mellevo.wonderpublish.views.activity.PracticeActivity;
import com.mellevo.wonderpublish.views.activity.RankActivity;
import com.mellevo.wonderpublish.views.activity.RevisionActivity;
import com.mellevo.wonderpublish.views.activity.WSBookContentActivity;
import com.mellevo.wonderpublish.views.activity.WSWebViewActivity;
import com.mellevo.wonderpublish.views.activity.WebLinkResourceWebView;
import com.mellevo.wonderpublish.views.adapters.NotesRecyclerAdapter;
import com.mellevo.wonderpublish.views.adapters.ShoppingCartIcon;
import com.mellevo.wonderpublish.views.adapters.WSChapterAllElementsAdapter;
import com.mellevo.wonderpublish.webinterface.ChapterElementClickListener;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WSAllElementsFragment extends Fragment {

    private static final String TAG = "AllElementsFragment";
    /**
     * Bundle keys written by newInstance and read back in onCreate. ARG_PARAM1 carries the
     * comma-joined seen-resource string, ARG_PARAM2 the shop-view flag, and the last two keep
     * their own names, batchId and instituteId, which later go out as intent extras.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "batchId";
    private static final String ARG_PARAM4 = "instituteId";
    @BindView(R.id.ballonHeaderRootView)
    RelativeLayout ballonHeaderRootView;
    @BindView(R.id.pomodoroTimerLayout)
    RelativeLayout pomodoroTimerLayout;
    @BindView(R.id.btnBack)
    ImageView btnBack;
    @BindView(R.id.pageTitle)
    TextView pageTitle;
    @BindView(R.id.buttonViewNotes)
    TextView buttonViewNotes;
    @BindView(R.id.createTest)
    WSTextView createTest;
    @BindView(R.id.goToDoubts)
    WSTextView goToDoubts;

    @BindView(R.id.linerLayoutAddResourceOpt)
    LinearLayout linerLayoutAddResourceOpt;
    /**
     * Chapter index stored by setJsonData. Many launch intents pass it on, most as a string under
     * SelectedChapter; the download service gets it as chapter_index.
     */
    public int selectedChapter;
    @BindView(R.id.getVideo)
    WSTextView getVideo;
    @BindView(R.id.getNotes)
    WSTextView getNotes;
    private RecyclerView newsFeedRecyclerView;
    private LinearLayout filterOptionLayout;
    private LinearLayout bottomTabWithTg;
    private RecyclerView notesRecyclerView;

    private RelativeLayout singleResourceLayoutBg;
    private RelativeLayout addToLibBottomLayout;
    private OnFragmentInteractionListener mListener;
    private Context mContext;
    /**
     * Seen-resource ids joined by commas. resourceUsed looks for ",id,", so an id only matches
     * when commas sit on both sides of it. refreshUsedRes replaces the whole string with the copy
     * kept in prefs.
     */
    private String usedResStr;
    private boolean mShopView;
    /**
     * Stays false until a notes list has been built, or until the resource-notes toggle has run
     * once. While it is false, both notes buttons fetch highlights instead of switching between
     * the two lists.
     */
    private boolean notesLoaded = false;
    private List<ChapterElementsModel> chapterElementsModelList;
    private NotesRecyclerAdapter notesRecyclerAdapter;
    private FirebaseAnalytics mFirebaseAnalytics;
    private Button addToLibrary;
    private boolean isPaidBook = false;
    private final boolean isAllTabHasRecentData = false;
    @BindView(R.id.addMore)
    WSTextView addMore;
    private boolean showUserResources = false;
    private TextView textviewBookTypeValue, textviewBookType;

    private ArrayAdapter sectionAdapter;
    private ArrayAdapter sortAdapter;
    private AppCompatSpinner sectionSpinner;
    private AppCompatSpinner sortSpinner;
    /**
     * historySectionModelList is the full sectioned list that setJsonData builds.
     * historySectionFilteredList is what the spinners derive from it and what is actually shown.
     * After setJsonData or an "All" choice, both lists hold the same section objects, so an
     * in-place sort through one is visible through the other.
     */
    private List<PurchaseHistorySectionModel> historySectionModelList;
    private List<PurchaseHistorySectionModel> historySectionFilteredList;
    /**
     * Maps a spinner label to the resource type it selects, for example "Videos" to "Reference
     * Videos" or "Revision" to "KeyValues". onViewCreated seeds it with "All". setJsonData adds
     * labels only for types that occur in the response, so the spinner only offers sections that
     * have rows.
     */
    private Map<String, String> filterScetionMap;
    /**
     * Ids handed to the adapter. setJsonData fills it in list order and uses it to drop repeated
     * ids. filterElementList clears and rebuilds it whenever a specific section is chosen.
     */
    private List<String> resIds;
    private List<String> availableSectionList;
    private CardView filterSortCard;
    private String selectedFilter;
    private String selectedSorting;
    private AVLoadingIndicatorView chapterLoader;
    private WSChapterAllElementsAdapter adapter;
    private final boolean showOnlyAllTab = false;
    /**
     * Starts at -1 so that the first section-spinner callback is swallowed. That callback fires
     * for the initial selection once the listener is attached, and it only bumps the counter to 0;
     * every later selection runs filterElementList.
     */
    private int setupFilters = -1;
    public SnackbarHelper customSnackbar;

    /**
     * Glide signature used for the avatar. onViewCreated builds a time-based key when this is null
     * and nulls it again after loading, so each new view gets a new key and the cached image is
     * not reused.
     */
    private ObjectKey userImageGlideKey;

    // Product Cart
    private ImageView imageViewUserPointsAvatar;
    private ShoppingCartIcon shoppingCartIcon;
    /**
     * Registered on the context in onResume and dropped in onPause. onPause sets it back to null,
     * so a pause without a matching registration does not try to unregister it.
     */
    private BroadcastReceiver audioBroadcastReceiver;
    private String chapterId = "";
    private String batchId = "";
    private String instituteId = "";

    /**
     * Local-broadcast receivers built in onViewCreated. They are registered and removed only
     * through registerDownloadReceivers and unRegisterDownloadReceivers, which always act on both
     * together.
     */
    private BroadcastReceiver videoDownloadProgressReceiver;
    private BroadcastReceiver videoDownloadReceiver;
    /**
     * Maps a resource id to the file name of its finished download. detectVideoData fills it
     * through ReadVideoData, and handleVideoDownload adds entries. A non-empty entry lets a play
     * tap start offline playback. It stays null until the first scan completes.
     */
    private HashMap<String, String> downloadedVideoMap;
    /**
     * Ids of active or paused downloads, despite the Map in its name. It stays null until
     * ReadVideoData finishes or setDownloadStatus adds a first id. pauseDownload and
     * cancelDownload only act on ids found here.
     */
    private Set<String> downloadingVideoMap;
    /**
     * Keyed by object identity rather than equals. Each model instance therefore has its topic
     * name URL-decoded exactly once, even if another instance compares equal to it, and a name
     * that was already decoded is not decoded a second time.
     */
    private final Set<ChapterElementsModel> decodedModels = Collections.newSetFromMap(new IdentityHashMap<>());
    private ChapterElementsModel downloadingChapterElementsModel;
    /**
     * Filled on the background thread by ReadVideoData. ReadVideoData copies them into the live
     * fields only in onPostExecute on the main thread, so the adapter never sees a half-built set
     * or map.
     */
    private Set<String> scannedDownloadingVideoMap;
    private HashMap<String, String> scannedDownloadedVideoMap;

    public WSAllElementsFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the four launch values into the arguments bundle. Because arguments are restored along
     * with the fragment, onCreate reads them back each time the fragment is created.
     */
    public static WSAllElementsFragment newInstance(String usedResStr, boolean mShopView, String batchId, String instituteId) {
        WSAllElementsFragment fragment = new WSAllElementsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, usedResStr);
        args.putBoolean(ARG_PARAM2, mShopView);
        args.putString(ARG_PARAM3, batchId);
        args.putString(ARG_PARAM4, instituteId);
        fragment.setArguments(args);
        return fragment;
    }

    private void addMoreOptions(List<PurchaseHistorySectionModel> finalList) {
        if (mContext != null) {
            if (!mContext.getResources().getBoolean(R.bool.show_all_tab_add_resource))
                return;
            PurchaseHistorySectionModel sectionModel = new PurchaseHistorySectionModel();
            sectionModel.setPurchasedDate("MORE");
            List<ChapterElementsModel> resourceList = new ArrayList<>();
            resourceList.add(new ChapterElementsModel("Show Related Videos", "Related Videos"));
            if (!mContext.getResources().getBoolean(R.bool.show_all_tab_add_resource_only_video)) {
                resourceList.add(new ChapterElementsModel("Show Solutions", "Solutions"));
                resourceList.add(new ChapterElementsModel("Show Work Sheet", "Work Sheets"));
                resourceList.add(new ChapterElementsModel("Show previous year paper", "Previous year question papers"));
            }
            sectionModel.setChapterElementsModels(resourceList);
            finalList.add(sectionModel);
        }
    }

    /**
     * Turns a test start or end string, after "#" has been swapped for ":", into a Joda
     * LocalDateTime. Text containing "UTC" uses the long weekday layout: the zzz zone pattern is
     * tried first, then z if that throws IllegalArgumentException. Any other text must match the
     * ISO layout ending in a literal Z, and a mismatch throws out of this method. Null or empty
     * text returns the current local time instead of failing.
     */
    private LocalDateTime stringToDate(String aDate) {
        LocalDateTime parseDateTime = null;
        if (aDate != null && !aDate.isEmpty()) {
            if (aDate.contains("UTC")) {
                try {
                    parseDateTime = LocalDateTime.parse(aDate, DateTimeFormat.forPattern("EEE MMM dd HH:mm:ss zzz yyyy").withLocale(Locale.ENGLISH));
                } catch (IllegalArgumentException ie) {
                    parseDateTime = LocalDateTime.parse(aDate, DateTimeFormat.forPattern("EEE MMM dd HH:mm:ss z yyyy").withLocale(Locale.ENGLISH));
                }
            } else {
                parseDateTime = LocalDateTime.parse(aDate, DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'"));
            }
        } else {
            parseDateTime = LocalDateTime.now();
        }
        return parseDateTime;
    }

    private int currentTimeInUtc(String dateString) {
        Date currentDate = new Date();
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(dateString.contains(":") ? "EEE MMM dd hh:mm:ss z yyyy"
                    : "EEE MMM dd hh#mm#ss z yyyy", Locale.ENGLISH);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                Date utcNow = dateFormat.parse(dateFormat.format(currentDate));
                return dateFormat.parse(dateString).compareTo(utcNow);
            } catch (ParseException e) {
                e.printStackTrace();
                return 10000000;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 10000000;
    }

    /**
     * Reads the launch arguments and colours the system bars. With no arguments bundle, the fields
     * keep their initial values: batchId and instituteId stay empty and usedResStr stays null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            usedResStr = getArguments().getString(ARG_PARAM1);
            mShopView = getArguments().getBoolean(ARG_PARAM2);
            batchId = getArguments().getString(ARG_PARAM3);
            instituteId = getArguments().getString(ARG_PARAM4);
        }
        try {
            // Colours the navigation and status bars with the gradient end colour and clears the
            // light-status-bar flag, so the status icons are drawn light. Any failure is only
            // logged, for example an exception when getActivity() is null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getActivity().getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(ContextCompat.getColor(getContext(), R.color.gradientColorEnd));
                window.setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.gradientColorEnd));
                window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the layout and looks up the views that are not bound by ButterKnife.
     * requireActivity throws if the fragment has no activity, so the cart icon is only built while
     * attached.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifi_feed_new, container, false);
        ButterKnife.bind(this, view);
        newsFeedRecyclerView = view.findViewById(R.id.newsFeedRecyclerView);
        filterOptionLayout = view.findViewById(R.id.filterOptionLayout);
        bottomTabWithTg = view.findViewById(R.id.addResTab);
        addToLibBottomLayout = view.findViewById(R.id.addBookToLibTab);
        singleResourceLayoutBg = view.findViewById(R.id.single_resource_layout_bg);
        addToLibrary = view.findViewById(R.id.button_Add_to_lib);
        textviewBookTypeValue = view.findViewById(R.id.textview_book_type_value);
        textviewBookType = view.findViewById(R.id.textview_book_type);
        filterSortCard = view.findViewById(R.id.filterSortCard);
        chapterLoader = view.findViewById(R.id.chapterLoader);
        notesRecyclerView = (RecyclerView) view.findViewById(R.id.notesRecyclerView);
        imageViewUserPointsAvatar = view.findViewById(R.id.imageView_user_image);
        // Product Cart
        shoppingCartIcon = new ShoppingCartIcon(requireActivity(), view.findViewById(R.id.flCart));
        return view;
    }

    /**
     * Fetches the annotations for chapterId, which onViewCreated takes from the host, and shows
     * the loader while the request runs. In shop view a reply only prompts through the host's
     * two-button snackbar. Otherwise a non-zero total goes to showNotes, and a zero or missing
     * total shows the no-highlights notice and re-enables the four actions that the Highlights tap
     * disabled.
     */
    private void getChapterNotes() {
        try {
            chapterLoader.smoothToShow();
            new AnnotationSync().fetchAnnotations(chapterId, "", null, new ResultListener() {
                // Runs with the annotation response. "total" is compared as text, so a total sent
                // as "0" and one sent as the number 0 both count as empty.
                @Override
                public void onWSResultSuccess(JSONObject response, int statusCode) {
                    // An empty response object is reported with a toast, and the response is
                    // logged in every case.
                    if (response.length() > 0) {
                        try {
                            if (mShopView) {
                                chapterLoader.smoothToHide();
                                ((WSBookContentActivity) getActivity()).showTwoButtonSnackbar("Notes");
                            } else {
                                if (response.has("total") && !response.getString("total").equalsIgnoreCase("0")) {
                                    showNotes(response.toString());
                                } else {
                                    customSnackbar.showWithAction("No highlights available.", "OK", BaseTransientBottomBar.LENGTH_INDEFINITE, () -> {
                                        customSnackbar.dismiss();
                                    });
                                    chapterLoader.smoothToHide();
                                    createTest.setEnabled(true);
                                    goToDoubts.setEnabled(true);
                                    addMore.setEnabled(true);
                                    getVideo.setEnabled(true);
                                    createTest.setAlpha(1f);
                                    goToDoubts.setAlpha(1f);
                                    getVideo.setAlpha(1f);
                                    addMore.setAlpha(1f);
                                }
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, e.getMessage());
                        }
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), "Something went wrong, Please try again.", Toast.LENGTH_LONG).show();
                    }
                    Log.d(TAG, response.toString());
                }

                // Any failure first hides the loader and restores the four actions to enabled at
                // full alpha. The message then depends on the status: 401 asks the user to log in
                // again, 500 reports a server error, and any other code gives a generic retry
                // text. The code is appended to each message.
                @Override
                public void onWSResultFailed(String responseMessage, int statusCode) {
                    chapterLoader.smoothToHide();
                    createTest.setEnabled(true);
                    goToDoubts.setEnabled(true);
                    addMore.setEnabled(true);
                    getVideo.setEnabled(true);
                    createTest.setAlpha(1f);
                    goToDoubts.setAlpha(1f);
                    getVideo.setAlpha(1f);
                    addMore.setAlpha(1f);
                    if (statusCode == 401) {
                        Toast.makeText(getActivity().getApplicationContext(), "Authentication issue, Please login again. " + statusCode,
                                Toast.LENGTH_LONG).show();
                    } else if (statusCode == 500) {
                        Toast.makeText(getActivity().getApplicationContext(),
                                "Server Error\nPlease Try Again Later " + statusCode, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(),
                                "Something went wrong\nPlease try again later " + statusCode, Toast.LENGTH_LONG).show();
                    }
                    Log.e(TAG, responseMessage);
                }
            });
        } catch (Exception exception) {
            // Exceptions thrown while starting the request only hide the loader. The callbacks
            // above handle the outcome of a request that did start.
            chapterLoader.smoothToHide();
            exception.printStackTrace();
        }
    }

    /**
     * Wires the header, the notes toggles, both spinners and the download receivers, then sets the
     * bottom bar for shop or library view. setJsonData clears collections that are created here,
     * so the host must not call it before this method has run.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        filterScetionMap = new HashMap<>();
        availableSectionList = new ArrayList<>();
        resIds = new ArrayList<>();
        try {
            // When the key is null a new time-based signature is made, and after loading the key
            // is nulled again. Each view creation therefore misses Glide's cached avatar and loads
            // it fresh. An access token of "nil" means no logged-in user, and then no avatar is
            // requested.
            if (userImageGlideKey == null) {
                userImageGlideKey = new ObjectKey(System.currentTimeMillis());
            }

            if (!WonderPublishApplication.getInstance().getSessionManager().getAccessToken().equalsIgnoreCase("nil") && WonderPrefs.getInstance(getActivity()).getUserImage() != null) {
                com.bumptech.glide.Glide
                        .with(com.facebook.FacebookSdk.getApplicationContext())
                        .load(WonderPrefs.getInstance(getActivity()).getUserImage())
                        .placeholder(R.drawable.book_cover_placeholder)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                        .signature(userImageGlideKey)
                        .into(imageViewUserPointsAvatar);
                userImageGlideKey = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The header and the notes buttons are wired only while a host context exists. The toggles
        // below decide their direction by reading the current button label, so those label texts
        // must stay in step with makeRecyclerView.
        if (mContext != null) {
            btnBack.setOnClickListener(view12 -> ((Activity) mContext).onBackPressed());
            pageTitle.setText(mListener.getChapterName());
            ballonHeaderRootView.setBackgroundResource(0);
            buttonViewNotes.setVisibility(View.GONE);
            pomodoroTimerLayout.setVisibility(View.GONE);
            showUserResources = mContext.getResources().getBoolean(R.bool.show_user_resources_in_all_tab);
            // Always Hide filter Option
            filterOptionLayout.setVisibility(View.GONE);
            filterSortCard.setVisibility(View.GONE);
            // Requesting chapter ID for fetching notes API
            chapterId = mListener.getChapterId();
            // Before notes are loaded, a tap fetches them. Afterwards the label picks the
            // direction: "View Resource" returns to the resource list, and any other label shows
            // notes and resets the resource list's bottom margin to 140 pixels.
            buttonViewNotes.setOnClickListener(view1 -> {
                if (!notesLoaded) {
                    getChapterNotes();
                } else {
                    if (buttonViewNotes.getText().toString().contains("View Resource")) {
                        notesRecyclerView.setVisibility(View.GONE);
                        newsFeedRecyclerView.setVisibility(View.VISIBLE);
                        filterOptionLayout.setVisibility(View.GONE);
                        bottomTabWithTg.setVisibility(View.VISIBLE);
                        pageTitle.setText(mListener != null ? mListener.getChapterName() : "Chapter");
                        buttonViewNotes.setText("View Notes");
                    } else {
                        notesRecyclerView.setVisibility(View.VISIBLE);
                        newsFeedRecyclerView.setVisibility(View.GONE);
                        filterOptionLayout.setVisibility(View.GONE);
                        bottomTabWithTg.setVisibility(View.GONE);
                        pageTitle.setText("Notes & Highlights");
                        buttonViewNotes.setText("View Resource");

                        try {
                            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) newsFeedRecyclerView.getLayoutParams();
                            rl.setMargins(7, 7, 7, 140);
                            newsFeedRecyclerView.setLayoutParams(rl);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                    notesLoaded = true;
                }
            });

            // While notes are not loaded, a tap sets the other four actions to disabled at half
            // alpha and fetches highlights; the fetch callbacks restore the actions. Once loaded,
            // the label "Back" returns to resources and restores the icon and the actions. Any
            // other label shows notes and disables the actions again.
            getNotes.setOnClickListener(view1 -> {
                try {
                    if (!notesLoaded) {
                        createTest.setEnabled(false);
                        goToDoubts.setEnabled(false);
                        addMore.setEnabled(false);
                        getVideo.setEnabled(false);
                        createTest.setAlpha(0.5f);
                        goToDoubts.setAlpha(0.5f);
                        getVideo.setAlpha(0.5f);
                        addMore.setAlpha(0.5f);
                        getChapterNotes();
                    } else {
                        if (getNotes.getText().toString().contains("Back")) {
                            notesRecyclerView.setVisibility(View.GONE);
                            newsFeedRecyclerView.setVisibility(View.VISIBLE);
                            filterOptionLayout.setVisibility(View.GONE);
                            bottomTabWithTg.setVisibility(View.VISIBLE);
                            pageTitle.setText(mListener != null ? mListener.getChapterName() : "Chapter");
                            getNotes.setText("Highlights");
                            getNotes.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_notes_icon_new, 0, 0);
                            createTest.setEnabled(true);
                            goToDoubts.setEnabled(true);
                            addMore.setEnabled(true);
                            getVideo.setEnabled(true);
                            createTest.setAlpha(1f);
                            goToDoubts.setAlpha(1f);
                            addMore.setAlpha(1f);
                            getVideo.setAlpha(1f);
                        } else {
                            notesRecyclerView.setVisibility(View.VISIBLE);
                            newsFeedRecyclerView.setVisibility(View.GONE);
                            filterOptionLayout.setVisibility(View.GONE);
                            bottomTabWithTg.setVisibility(View.VISIBLE);
                            pageTitle.setText("Notes & Highlights");
                            getNotes.setText("Back");
                            getNotes.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_sort_black, 0, 0);
                            createTest.setEnabled(false);
                            goToDoubts.setEnabled(false);
                            addMore.setEnabled(false);
                            getVideo.setEnabled(false);
                            createTest.setAlpha(0.5f);
                            goToDoubts.setAlpha(0.5f);
                            addMore.setAlpha(0.5f);
                            getVideo.setAlpha(0.5f);
                        }
                        notesLoaded = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
        // Adding Resource type for ALL
        filterScetionMap.put("All", "All");
        // The defaults match position 0 of each spinner. filterElementList reads selectedSorting
        // whenever a section is chosen, so the last sort stays in effect across section changes.
        selectedFilter = "All";
        selectedSorting = "Date";
        sectionSpinner = view.findViewById(R.id.sectionSpinner);
        // The adapter wraps availableSectionList itself. setJsonData therefore refills that list
        // in place and calls notifyDataSetChanged instead of building a new adapter.
        sectionAdapter = new ArrayAdapter(mContext, android.R.layout.simple_spinner_dropdown_item, availableSectionList);
        sectionSpinner.setAdapter(sectionAdapter);
        // The listener is attached through post, so it is set after the adapter. The first
        // callback it receives is then skipped through setupFilters.
        sectionSpinner.post(() -> sectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (setupFilters < 0) {
                    setupFilters++;
                } else {
                    selectedFilter = availableSectionList.get(position);
                    filterElementList(selectedFilter, "");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        }));
        sortSpinner = view.findViewById(R.id.sortSpinner);
        // Position 0 sorts newest first and position 1 puts user-created rows first. This listener
        // has no skip counter, so its initial callback also runs a Date sort on whatever
        // historySectionFilteredList holds at that moment.
        sortSpinner.post(() -> sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        selectedSorting = "Date";
                        filterElementList("", "Date");
                        break;
                    case 1:
                        selectedSorting = "My Topics";
                        filterElementList("", "My Topics");
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        }));
        // The order of these two labels must match the position switch above: 0 is "Date" and 1 is
        // "My Topics".
        sortAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, Arrays.asList(new String[]{"Date", "My Topics"}));
        sortSpinner.setAdapter(sortAdapter);

        // Created here and only cleared or refilled later. setJsonData and filterElementList both
        // rely on this instance already existing.
        historySectionFilteredList = new ArrayList<>();

        //region VideoDownloadReceiver
        // single video download progress check start
        videoDownloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleVideoDownload(intent);
            }
        };

        // Handles progress broadcasts on the video_download_progress action, forwarding
        // resourceId, current_percentage and current_progress_text to the adapter row. If that
        // update throws, the row is reset to 0 percent with empty text.
        videoDownloadProgressReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getIntExtra("current_percentage", 0) > 0) {
                    ChapterElementsModel elementsModel = Mellevo.getInstance().getWonderPrefs().getDownloadVideoChapterObject();
                    if (Mellevo.getInstance().getWonderPrefs().isDownloadVideoFirstTime()) {
                        elementsModel.getDownloadingFromTab().equalsIgnoreCase("all_tab");
                    }
                }
                if (adapter != null) {
                    try {
                        adapter.updateDownloadingStatus(intent.getStringExtra("resourceId"),
                                intent.getIntExtra("current_percentage", 0),
                                intent.getStringExtra("current_progress_text"));
                    } catch (Exception ex) {
                        adapter.updateDownloadingStatus(intent.getStringExtra("resourceId"),
                                0, "");
                    }
                }
            }
        };
        //endregion

        try {
            // In shop view with a logged-in user, both bottom bars are hidden and the price label
            // comes from the host. A value containing "ADD" marks a free book: the button is
            // hidden and the add-to-library flow starts at once. Any other value is shown after a
            // rupee sign with a Buy Now button. Without a login, only the login notice is shown.
            if (mShopView) {
                if (!WonderPublishApplication.getInstance().getSessionManager().getAccessToken().equalsIgnoreCase("nil")) {
                    bottomTabWithTg.setVisibility(View.GONE);
                    addToLibBottomLayout.setVisibility(View.GONE);
                    try {
                        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) newsFeedRecyclerView.getLayoutParams();
                        rl.setMargins(7, 7, 7, 140);
                        newsFeedRecyclerView.setLayoutParams(rl);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }

                    String bookFreeOrPaid = ((WSBookContentActivity) getActivity()).getBookFreeOrPaid();

                    if (bookFreeOrPaid != null && bookFreeOrPaid.contains("ADD")) {
                        textviewBookTypeValue.setText("FREE");
                        addToLibrary.setText("Add To Library");
                        isPaidBook = false;
                        addToLibrary.setVisibility(View.INVISIBLE);
                        ((WSBookContentActivity) getActivity()).processBookAddToLibOrBuy();
                    } else {
                        textviewBookTypeValue.setText("\u20B9 " + bookFreeOrPaid);
                        addToLibrary.setText("Buy Now");
                        isPaidBook = true;
                    }
                } else {
                    customSnackbar.showWithAction(getString(R.string.please_login_to_avail_this_feature), "OK", BaseTransientBottomBar.LENGTH_INDEFINITE, () -> {
                        customSnackbar.dismiss();
                    });
                }
            } else {
                bottomTabWithTg.setVisibility(View.VISIBLE);
                addToLibBottomLayout.setVisibility(View.GONE);
            }
            // The button always routes to the host's add-or-buy flow. The label set above only
            // changes what the user sees.
            addToLibrary.setOnClickListener(v -> {
                ((WSBookContentActivity) getActivity()).processBookAddToLibOrBuy();
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The snackbar helper comes from the host rather than being built here. Many paths call it
     * without a null check, so the host must set it before the list is shown.
     */
    public void setCustomSnackbar(SnackbarHelper snackbarHelper) {
        customSnackbar = snackbarHelper;
    }

    /**
     * The context must implement OnFragmentInteractionListener. Otherwise the thrown
     * RuntimeException is caught and only logged, which leaves mListener and mContext null. On
     * success, attaching starts the background scan of downloads and refreshes the server time
     * that the test-window checks in onItemClicked compare against.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            if (context instanceof OnFragmentInteractionListener) {
                mListener = (OnFragmentInteractionListener) context;
                mContext = context;
                new ReadVideoData().execute();
                ServerTimeHelper.getInstance().refreshAndLogTime();
            } else {
                throw new RuntimeException(context.toString()
                        + " must implement OnFragmentInteractionListener");
            }
        } catch (RuntimeException runtimeException) {
            runtimeException.printStackTrace();
        }
    }

    /**
     * Clears the host references and then calls the receiver cleanup.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        mContext = null;
        unRegisterDownloadReceivers();
    }

    /**
     * Routes the adapter's per-type callbacks. Generic, video and quiz taps go to onItemClicked
     * with the row's action code, flash cards open a web view through the host for a result, and
     * to-do adds go through AddToDo.
     */
    private void attachClickListener(WSChapterAllElementsAdapter adapter) {
        adapter.setOnResourceClickListener(new ChapterElementClickListener() {

            // A generic tap passes -1, which onItemClicked treats as "no sub-action". For an MCQ
            // row that means nothing is opened.
            @Override
            public void onOthers(int position, ChapterElementsModel elementsModel) {
                onItemClicked(elementsModel, -1);
            }

            // The host starts the flash-card screen for a result with request code 101, so it must
            // handle that code on return. The full model travels as chapterDetail.
            @Override
            public void onFlashCard(int position, ChapterElementsModel elementsModel) {
                try {
                    Intent intent = new Intent(mContext, WSWebViewActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("WEB_VIEW_URL", "resources/displayFlashCards");
                    intent.putExtra("WEB_VIEW_SCREEN", "Flash Card");
                    intent.putExtra("resource_Id", elementsModel.getId());
                    intent.putExtra("name", elementsModel.getResName());
                    intent.putExtra("SelectedChapter", selectedChapter);
                    intent.putExtra("chapterDetail", elementsModel);
                    mListener.activityForResult(intent, 101);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onVideo(int position, ChapterElementsModel elementsModel, int videoAction) {
                onItemClicked(elementsModel, videoAction);
            }

            @Override
            public void onQuiz(int position, ChapterElementsModel elementsModel, int quizAction) {
                onItemClicked(elementsModel, quizAction);
            }

            // Adds the tapped resource to today's to-do list. batchId is sent only when it is
            // non-empty, so requests outside a batch carry just resId and taskDate.
            @Override
            public void onAddToDo(int position, ChapterElementsModel elementsModel1) {
                try {
                    // The task date is today's date, formatted as "yyyy-MM-dd" with Western digits.
                    String date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date(Calendar.getInstance().getTimeInMillis()));
                    KeyValue[] hashMap;
                    if (batchId != null && !batchId.isEmpty()) {
                        hashMap = new KeyValue[]{
                                new KeyValue("resId", elementsModel1.getId()),
                                new KeyValue("taskDate", date),
                                new KeyValue("batchId", batchId)
                        };
                    } else {
                        hashMap = new KeyValue[]{
                                new KeyValue("resId", elementsModel1.getId()),
                                new KeyValue("taskDate", date),
                        };
                    }

                    // Success marks the row ADDED and failure marks it NOT_ADDED.
                    // notifyItemChanged passes the model as a payload, so only that row rebinds.
                    addResToDo(hashMap, new BooleanResultListener() {
                        @Override
                        public void onWSResultSuccess(boolean success, int statusCode) {
                            if (customSnackbar != null) {
                                customSnackbar.show("Successfully added " + TextTruncator.truncateTitle(elementsModel1.getResName()) + " to your To-do", Snackbar.LENGTH_SHORT);
                            }
                            elementsModel1.setTodoStatus(success ? ChapterElementsModel.TodoStatus.ADDED : ChapterElementsModel.TodoStatus.NOT_ADDED);
                            adapter.notifyItemChanged(position, elementsModel1);
                        }

                        @Override
                        public void onWSResultFailed(String response, int statusCode) {
                            if (customSnackbar != null) {
                                customSnackbar.show("Failed while adding " + TextTruncator.truncateTitle(elementsModel1.getResName()) + " to your To-do", Snackbar.LENGTH_INDEFINITE);
                            }
                            elementsModel1.setTodoStatus(ChapterElementsModel.TodoStatus.NOT_ADDED);
                            adapter.notifyItemChanged(position, elementsModel1);
                        }
                    });
                } catch (Exception ex) {
                    Log.e(TAG, "onAddToDo: ", ex);
                }
            }
        });
    }

    /**
     * Opens resources that display as a page. A "QA" row logs a learn action and opens practice
     * with quiz mode 21. Every other row logs a weblinks action and, when online, opens its link
     * in the in-app web view; offline it shows the no-network notice.
     */
    private void handleWebClicked(ChapterElementsModel elementsModel) {
        if (elementsModel.getResType().equalsIgnoreCase("QA")) {
            HashMap<String, String> outMap = new HashMap<>();
            outMap.put("id", elementsModel.getId());
            outMap.put("resId", elementsModel.getId());
            outMap.put("fromTab", "all");
            outMap.put("actionName", "learn");
            outMap.put("viewFrom", "");
            new RequestHelper().postUserLog(outMap);

            Intent activityIntent = new Intent(mContext, PracticeActivity.class);
            activityIntent.putExtra("activityType", elementsModel.getResName());
            activityIntent.putExtra("bookId", elementsModel.getBookId());
            activityIntent.putExtra("chapterid", elementsModel.getTopicId());
            activityIntent.putExtra("quizId", elementsModel.getResLink());
            activityIntent.putExtra("shopview", mShopView);
            activityIntent.putExtra("quizType", "QA");
            activityIntent.putExtra("quizMode", 21);
            activityIntent.putExtra("resId", elementsModel.getId());
            activityIntent.putExtra("pageContext", "learn");
            activityIntent.putExtra("SHOW_NEW_HEADER", true);
            activityIntent.putExtra("SelectedChapter", String.valueOf(selectedChapter));
            activityIntent.putExtra("isStartDatePresent", "false");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(activityIntent);
            getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        } else {
            NetworkChecker networkChecker = new NetworkChecker();
            HashMap<String, String> outMap = new HashMap<>();
            outMap.put("id", elementsModel.getId());
            outMap.put("resId", elementsModel.getId());
            outMap.put("fromTab", "all");
            outMap.put("actionName", "weblinks");
            outMap.put("viewFrom", "");
            new RequestHelper().postUserLog(outMap);

            if (networkChecker.isNetworkAvailable(mContext)) {
                String url = elementsModel.getResLink();
                Log.d(TAG, "Weblink: " + url);
                String newUrl = url;
                if (url.contains("http") || url.contains("https")) {
                    //do nothing!!
                } else {
                    newUrl = "http://" + url;
                }
                if (newUrl.contains("http#")) {
                    newUrl = newUrl.replaceAll("http#", "http:");
                } else if (newUrl.contains("https#")) {
                    newUrl = newUrl.replaceAll("https#", "https:");
                }

                Intent intent1 = new Intent(mContext, WebLinkResourceWebView.class);
                intent1.putExtra("resourceUrl_View", newUrl);
                intent1.putExtra("shopView", mShopView);
                intent1.putExtra("intent", "webref");
                intent1.putExtra("chapterDetail", elementsModel);
                intent1.putExtra("SHOW_NEW_HEADER", true);
                intent1.putExtra("SelectedChapter", String.valueOf(selectedChapter));
                intent1.putExtra("instituteId", instituteId);
                intent1.putExtra("batchId", batchId);
                startActivity(intent1);
            } else {
                customSnackbar.showWithAction("No network available.", "OK", Snackbar.LENGTH_INDEFINITE, () -> {
                    customSnackbar.dismiss();
                });
            }
        }
    }

    /**
     * The literal text "null", in any case, counts as empty as well, so a start date serialised as
     * that string gives false.
     */
    private boolean isNotNullorEmpty(String testStartDate) {
        if (testStartDate != null && !testStartDate.isEmpty() && !testStartDate.equalsIgnoreCase("null")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rebuilds the list from a chapter response. It sorts the "results" rows by numeric id, drops
     * "DeletedKeyValues" rows and, unless the show_user_resources_in_all_tab flag is set, rows
     * with sharing "createdbyuser". It then removes repeated ids and groups the rest into sections
     * for makeHistoryView. It returns at once if the fragment is not attached.
     */
    public void setJsonData(JSONObject response, WonderBookChapter selectedChapterString,
                            boolean chapterHasAudio, int selectedChapter) {
        if (mContext == null || isDetached() || !isAdded()) {
            return;
        }
        this.selectedChapter = selectedChapter;
        // A missing "results" array returns after the id, section-label and filtered lists have
        // been cleared, without building a new adapter.
        JSONArray jsonArray = response.optJSONArray("results");
        List<ChapterElementsModel> resourceList = new ArrayList<>();
        chapterElementsModelList = new ArrayList<>();
        resIds.clear();

        availableSectionList.clear();
        historySectionFilteredList.clear();

        if (jsonArray == null) {
            return;
        }
        Map<String, List<ChapterElementsModel>> dateMap = new HashMap<>();

        Type type = new TypeToken<List<ChapterElementsModel>>() {
        }.getType();
        resourceList = WSResponseParser.fromJson(jsonArray.toString(), type);
        // Each id must parse as an int, or the comparator throws NumberFormatException out of the
        // sort. Example: ids "12", "3" and "40" come out in the order 3, 12, 40, so among repeated
        // ids the first one kept is the one met first in that order.
        Collections.sort(resourceList, new Comparator<ChapterElementsModel>() {
            @Override
            public int compare(ChapterElementsModel model1, ChapterElementsModel model2) {
                final int pgId = Integer.parseInt(model1.getId());
                final int cpgId = Integer.parseInt(model2.getId());
                return Integer.compare(pgId, cpgId);
            }
        });
        for (int index = 0; index < resourceList.size(); index++) {
            ChapterElementsModel elementsModel = resourceList.get(index);
            if (!elementsModel.getResType().equalsIgnoreCase("DeletedKeyValues")) {
                if (showUserResources) {
                    // Do nothing
                } else {
                    if (elementsModel.getSharing() != null && elementsModel.getSharing().equalsIgnoreCase("createdbyuser")) {
                        // Skipping user created resources
                        continue;
                    }
                }
                if (!resIds.contains(elementsModel.getId())) {
                    chapterElementsModelList.add(elementsModel);
                    resIds.add(elementsModel.getId());
                    String dateCreated = WsUtils.formatDate(elementsModel.getDateCreated());
                    if (!filterScetionMap.containsKey(elementsModel.getResType())) {
                        // The first row of each type adds its spinner label, mapped to its type.
                        // "QA" also adds a "Short QA" label pointing at "QA", and a "Multiple
                        // Choice Questions" row also makes the create-test button visible.
                        switch (elementsModel.getResType()) {
                            case "QA":
                                filterScetionMap.put("QA", elementsModel.getResType());
                                filterScetionMap.put("Short QA", elementsModel.getResType());
                                break;
                            case "Reference Videos":
                                filterScetionMap.put("Videos", elementsModel.getResType());
                                break;
                            case "Reference Web Links":
                                filterScetionMap.put("WebLink", elementsModel.getResType());
                                break;
                            case "Multiple Choice Questions":
                                filterScetionMap.put("Test Series", elementsModel.getResType());
                                if (createTest.getVisibility() != View.VISIBLE) {
                                    createTest.setVisibility(View.VISIBLE);
                                }
                                break;
                            case "KeyValues":
                                filterScetionMap.put("Revision", elementsModel.getResType());
                                break;
                            case "Notes":
                                filterScetionMap.put("Notes", elementsModel.getResType());
                                break;
                            case "Flash cards":
                                filterScetionMap.put("Flash Cards", elementsModel.getResType());
                                break;
                            case "Short QA":
                                filterScetionMap.put("Short QA", elementsModel.getResType());
                                break;
                        }
                    }
                    // The formatted creation date is split on spaces: the first word becomes the
                    // display date and the second the display time. This requires
                    // WsUtils.formatDate to return at least two space-separated words.
                    elementsModel.setDisplayTime(dateCreated.split(" ")[1]);
                    elementsModel.setDisplayDate(dateCreated.split(" ")[0]);
                    // Every kept row goes into the single "EARLIER" bucket, so the map ends with
                    // at most one key and the list shows a single section.
                    if (dateMap.containsKey("EARLIER")) {
                        List<ChapterElementsModel> chapterElementsModels = dateMap.get("EARLIER");
                        chapterElementsModels.add(elementsModel);
                        dateMap.put("EARLIER", chapterElementsModels);
                    } else {
                        List<ChapterElementsModel> chapterElementsModels = new ArrayList<>();
                        chapterElementsModels.add(elementsModel);
                        dateMap.put("EARLIER", chapterElementsModels);
                    }
                }
            }
        }
        // Labels are offered in plain string order. For example "Videos", "All" and "Notes" appear
        // as All, Notes, Videos.
        availableSectionList.addAll(filterScetionMap.keySet());
        Collections.sort(availableSectionList);
        sectionAdapter.notifyDataSetChanged();

        historySectionModelList = new LinkedList<>();
        for (String key : dateMap.keySet()) {
            PurchaseHistorySectionModel model = new PurchaseHistorySectionModel();
            model.setPurchasedDate(key);

            List<ChapterElementsModel> models = dateMap.get(key);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat formatter_old = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH);
            // Within the section, items are sorted newest first. Strings containing "UTC" use the
            // old long format, and everything else has "#", "T" and "Z" normalised to "yyyy-MM-dd
            // HH:mm:ss". An unparsable pair compares as equal instead of stopping the sort.
            Collections.sort(models, (o1, o2) -> {
                try {
                    // The "T" and "Z" replaces are skipped for the old long format, which is
                    // detected by "UTC", so its weekday and zone stay intact.
                    String date1 = o1.getDateCreated().replace("#", ":");
                    if (!date1.contains("UTC")) {
                        date1 = date1.replace("T", " ");
                        date1 = date1.replace("Z", "");
                    }

                    String date2 = o2.getDateCreated().replace("#", ":");
                    if (!date2.contains("UTC")) {
                        date2 = date2.replace("T", " ");
                        date2 = date2.replace("Z", "");
                    }

                    Date d1, d2;
                    if (date1.contains("UTC")) {

                        d1 = formatter_old.parse(date1);
                    } else {
                        d1 = formatter.parse(date1);
                    }
                    if (date2.contains("UTC")) {
                        d2 = formatter_old.parse(date2);
                    } else {
                        d2 = formatter.parse(date2);
                    }
                    return d2.compareTo(d1);
                } catch (ParseException e) {
                    Log.e(TAG, e.getMessage());
                    return 0;
                }
            });
            dateMap.put(key, models);
            model.setChapterElementsModels(dateMap.get(key));
            historySectionModelList.add(model);
        }
        // The filtered list starts out holding the very same section objects as the full list.
        historySectionFilteredList.addAll(historySectionModelList);
        makeHistoryView(resIds, historySectionFilteredList);
    }

    /**
     * Dispatches a tap by resource type, with videoAction carrying the row's sub-action. For MCQs,
     * 21 and 23 call checkType with "practice", 22 with "testSeries", 24 opens learn and 25 opens
     * ranks. For videos, 11 plays, 12 starts audio and 13 stops it. QA passes the value on as quiz
     * mode. Most branches log an analytics event, post a user log and call resourceUsed after
     * launching.
     */
    public void onItemClicked(ChapterElementsModel chapterElementsModel, int videoAction) {
        String date;
        switch (chapterElementsModel.getResType()) {
            case "Short QA":
            case "QA":
                //region QA
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "BookId: " + chapterElementsModel.getBookId());
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "ChapterId: " + chapterElementsModel.getTopicId());
                bundle.putString("QA_ID", "QuizId: " + chapterElementsModel.getId());
                if (mShopView) {
                    bundle.putString("FROM_SHOP", "From_Shop: true");
                } else {
                    bundle.putString("FROM_SHOP", "From_Shop: false");
                }
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "item_qa");
                FirebaseAnalytics.getInstance(mContext).logEvent("Book_Open_QA", bundle);

                HashMap<String, String> outMap = new HashMap<>();
                outMap.put("id", chapterElementsModel.getId());
                outMap.put("resId", chapterElementsModel.getId());
                outMap.put("fromTab", "all");
                outMap.put("actionName", "practice");
                outMap.put("viewFrom", "");
                new RequestHelper().postUserLog(outMap);

                // Practice is opened with quizType "QA" and this row's resLink as quizId. The
                // new-task flag is added only below Android N, where the launch happens from the
                // fragment.
                Intent activityIntent = new Intent(mContext, PracticeActivity.class);
                activityIntent.putExtra("activityType", chapterElementsModel.getResName());
                activityIntent.putExtra("bookId", chapterElementsModel.getBookId());
                activityIntent.putExtra("chapterid", chapterElementsModel.getTopicId());
                activityIntent.putExtra("quizId", chapterElementsModel.getResLink());
                activityIntent.putExtra("shopview", mShopView);
                activityIntent.putExtra("quizType", "QA");
                activityIntent.putExtra("quizMode", videoAction);
                activityIntent.putExtra("resId", chapterElementsModel.getId());
                activityIntent.putExtra("pageContext", "learn");
                activityIntent.putExtra("SelectedChapter", String.valueOf(selectedChapter));
                activityIntent.putExtra("SHOW_NEW_HEADER", true);
                activityIntent.putExtra("instituteId", instituteId);
                activityIntent.putExtra("batchId", batchId);
                activityIntent.putExtra("isStartDatePresent", "false");
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                startActivity(activityIntent);
                getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                resourceUsed(chapterElementsModel.getId(), chapterElementsModel.getResType());
                //endregion
                break;
            case "Multiple Choice Questions":
                //region MCQ
                if (videoAction != -1) {
                    switch (videoAction) {
                        case 21:
                        case 23:
                            Bundle bundle1 = new Bundle();
                            bundle1.putString(FirebaseAnalytics.Param.ITEM_NAME, "BookId: " + chapterElementsModel.getBookId());
                            bundle1.putString(FirebaseAnalytics.Param.ITEM_ID, "ChapterId: " + chapterElementsModel.getTopicId());
                            bundle1.putString("QUIZ_ID", "QuizId: " + chapterElementsModel.getId());
                            if (mShopView) {
                                bundle1.putString("FROM_SHOP", "From_Shop: true");
                            } else {
                                bundle1.putString("FROM_SHOP", "From_Shop: false");
                            }
                            bundle1.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "item_practice");
                            FirebaseAnalytics.getInstance(mContext).logEvent("Book_Open_Practice", bundle1);
                            // With a start date, the test opens only inside its window as measured
                            // by server time. Before the start it reports that the test cannot
                            // start yet, and after the end it reports the test as expired.
                            // Example: with a window from 10:00 to 11:00, a server time of 09:59
                            // stops at the first check and 11:01 at the second. Without a start
                            // date both checks are skipped.
                            if (chapterElementsModel.getTestStartDate() != null) {
                                date = chapterElementsModel.getTestStartDate().replace("#", ":");
                            } else {
                                date = "";
                            }

                            if (!date.isEmpty()) {
                                String dateEnd = chapterElementsModel.getTestEndDate().replace("#", ":");
                                LocalDateTime startDate = stringToDate(date);
                                LocalDateTime endDate = stringToDate(dateEnd);
                                if (ServerTimeHelper.getInstance().getServerTime().isBefore(startDate)) {
                                    customSnackbar.showWithAction("Cannot start test before time.", "OK", Snackbar.LENGTH_INDEFINITE, () -> {
                                        customSnackbar.dismiss();
                                    });
                                    return;
                                }
                                if (ServerTimeHelper.getInstance().getServerTime().isAfter(endDate)) {
                                    customSnackbar.showWithAction("This test has expired", "OK", Snackbar.LENGTH_INDEFINITE, () -> {
                                        customSnackbar.dismiss();
                                    });
                                    return;
                                }
                            }
                            ((WSBookContentActivity) mContext).checkType(chapterElementsModel.getResType(), chapterElementsModel.getResLink(), chapterElementsModel.getBookId(),
                                    Integer.parseInt(chapterElementsModel.getTopicId()), chapterElementsModel.getId(), mShopView,
                                    (isNotNullorEmpty(chapterElementsModel.getTestStartDate()) ? true : false), false, true, "practice");
                            break;
                        // Runs the same analytics and window checks as 21 and 23, but hands
                        // "testSeries" to the host's checkType.
                        case 22:
                            Bundle bundle2 = new Bundle();
                            bundle2.putString(FirebaseAnalytics.Param.ITEM_NAME, "BookId: " + chapterElementsModel.getBookId());
                            bundle2.putString(FirebaseAnalytics.Param.ITEM_ID, "ChapterId: " + chapterElementsModel.getTopicId());
                            bundle2.putString("QUIZ_ID", "QuizId: " + chapterElementsModel.getId());
                            if (mShopView) {
                                bundle2.putString("FROM_SHOP", "From_Shop: true");
                            } else {
                                bundle2.putString("FROM_SHOP", "From_Shop: false");
                            }
                            bundle2.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "item_practice");
                            FirebaseAnalytics.getInstance(mContext).logEvent("Book_Open_Practice", bundle2);
                            if (chapterElementsModel.getTestStartDate() != null) {
                                date = chapterElementsModel.getTestStartDate().replace("#", ":");
                            } else {
                                date = "";
                            }

                            if (!date.isEmpty()) {
                                String dateEnd = chapterElementsModel.getTestEndDate().replace("#", ":");
                                LocalDateTime startDate = stringToDate(date);
                                LocalDateTime endDate = stringToDate(dateEnd);
                                if (ServerTimeHelper.getInstance().getServerTime().isBefore(startDate)) {
                                    customSnackbar.showWithAction("Cannot start test before time.", "OK", Snackbar.LENGTH_INDEFINITE, () -> {
                                        customSnackbar.dismiss();
                                    });
                                    return;
                                }
                                if (ServerTimeHelper.getInstance().getServerTime().isAfter(endDate)) {
                                    customSnackbar.showWithAction("This test has expired", "OK", Snackbar.LENGTH_INDEFINITE, () -> {
                                        customSnackbar.dismiss();
                                    });
                                    return;
                                }
                            }
                            ((WSBookContentActivity) mContext).checkType(chapterElementsModel.getResType(), chapterElementsModel.getResLink(), chapterElementsModel.getBookId(),
                                    Integer.parseInt(chapterElementsModel.getTopicId()), chapterElementsModel.getId(), mShopView,
                                    (isNotNullorEmpty(chapterElementsModel.getTestStartDate()) ? true : false), false, true, "testSeries");
                            break;
                        // Opens the rank screen for a test-series book. Unlike the practice
                        // branches, it applies no time window.
                        case 25:
                            //region SHOW RANK
                            Bundle bundle3 = new Bundle();
                            bundle3.putString(FirebaseAnalytics.Param.ITEM_NAME, "BookId: " + chapterElementsModel.getBookId());
                            bundle3.putString(FirebaseAnalytics.Param.ITEM_ID, "ChapterId: " + chapterElementsModel.getTopicId());
                            bundle3.putString("QUIZ_ID", "QuizId: " + chapterElementsModel.getId());
                            if (mShopView) {
                                bundle3.putString("FROM_SHOP", "From_Shop: true");
                            } else {
                                bundle3.putString("FROM_SHOP", "From_Shop: false");
                            }
                            bundle3.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "item_show_rank");
                            FirebaseAnalytics.getInstance(mContext).logEvent("Book_Open_Show_Rank", bundle3);

                            HashMap<String, String> outMap1 = new HashMap<>();
                            outMap1.put("id", chapterElementsModel.getId());
                            outMap1.put("resId", chapterElementsModel.getId());
                            outMap1.put("fromTab", "all");
                            outMap1.put("actionName", "rank");
                            outMap1.put("viewFrom", "");
                            new RequestHelper().postUserLog(outMap1);

                            Intent intent = new Intent(mContext, RankActivity.class);
                            intent.putExtra("bookId", chapterElementsModel.getBookId());
                            intent.putExtra("testSeriesBook", true);
                            intent.putExtra("resId", chapterElementsModel.getId());
                            intent.putExtra("SHOW_NEW_HEADER", true);
                            mContext.startActivity(intent);
                            resourceUsed(chapterElementsModel.getId(), chapterElementsModel.getResType());
                            //endregion
                            break;
                        // Runs the same window check as the other quiz actions, then has the host
                        // open the learn view for this model.
                        case 24:
                            Bundle bundle4 = new Bundle();
                            bundle4.putString(FirebaseAnalytics.Param.ITEM_NAME, "BookId: " + chapterElementsModel.getBookId());
                            bundle4.putString(FirebaseAnalytics.Param.ITEM_ID, "ChapterId: " + chapterElementsModel.getTopicId());
                            bundle4.putString("QUIZ_ID", "QuizId: " + chapterElementsModel.getId());
                            if (mShopView) {
                                bundle4.putString("FROM_SHOP", "From_Shop: true");
                            } else {
                                bundle4.putString("FROM_SHOP", "From_Shop: false");
                            }
                            bundle4.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "item_learn");
                            FirebaseAnalytics.getInstance(mContext).logEvent("Book_Open_Learn", bundle4);
                            if (chapterElementsModel.getTestStartDate() != null) {
                                date = chapterElementsModel.getTestStartDate().replace("#", ":");
                            } else {
                                date = "";
                            }

                            if (!date.isEmpty()) {
                                String dateEnd = chapterElementsModel.getTestEndDate().replace("#", ":");
                                LocalDateTime startDate = stringToDate(date);
                                LocalDateTime endDate = stringToDate(dateEnd);
                                if (ServerTimeHelper.getInstance().getServerTime().isBefore(startDate)) {
                                    customSnackbar.showWithAction("Cannot start test before time.", "OK", Snackbar.LENGTH_INDEFINITE, () -> {
                                        customSnackbar.dismiss();
                                    });
                                    return;
                                }
                                if (ServerTimeHelper.getInstance().getServerTime().isAfter(endDate)) {
                                    customSnackbar.showWithAction("This test has expired", "OK", Snackbar.LENGTH_INDEFINITE, () -> {
                                        customSnackbar.dismiss();
                                    });
                                    return;
                                }
                            }
                            ((WSBookContentActivity) mContext).openLearn(chapterElementsModel, true, "practice");
                            resourceUsed(chapterElementsModel.getId(), chapterElementsModel.getResType());
                            break;
                    }
                }
                //endregion
                break;
            // Revision opens with the row id passed as both quizId and resId, plus its syllabus
            // and chapter details.
            case "KeyValues":
                //region REVISION
                Bundle bundle5 = new Bundle();
                bundle5.putString(FirebaseAnalytics.Param.ITEM_NAME, "BookId: " + chapterElementsModel.getBookId());
                bundle5.putString(FirebaseAnalytics.Param.ITEM_ID, "ChapterId: " + chapterElementsModel.getTopicId());
                bundle5.putString("REVISION_ID", "RevisionId: " + chapterElementsModel.getId());
                if (mShopView) {
                    bundle5.putString("FROM_SHOP", "From_Shop: true");
                } else {
                    bundle5.putString("FROM_SHOP", "From_Shop: false");
                }
                bundle5.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "item_revision");
                FirebaseAnalytics.getInstance(mContext).logEvent("Book_Open_Revision", bundle5);

                HashMap<String, String> outMap2 = new HashMap<>();
                outMap2.put("id", chapterElementsModel.getId());
                outMap2.put("resId", chapterElementsModel.getId());
                outMap2.put("fromTab", "all");
                outMap2.put("actionName", "revision");
                outMap2.put("viewFrom", "");
                new RequestHelper().postUserLog(outMap2);

                Intent intent = new Intent(mContext, RevisionActivity.class);
                intent.putExtra("quizId", chapterElementsModel.getId());
                intent.putExtra("type", chapterElementsModel.getResType());
                intent.putExtra("title", chapterElementsModel.getResName());
                intent.putExtra("chapterName", chapterElementsModel.getTopicName());
                intent.putExtra("resId", chapterElementsModel.getId());
                intent.putExtra("syllabus", chapterElementsModel.getSyllabus());
                intent.putExtra("chapterId", chapterElementsModel.getTopicId());
                intent.putExtra("SelectedChapter", String.valueOf(selectedChapter));
                intent.putExtra("SHOW_NEW_HEADER", true);
                intent.putExtra("chapterDetail", chapterElementsModel);
                intent.putExtra("instituteId", instituteId);
                intent.putExtra("batchId", batchId);
                startActivity(intent);
                resourceUsed(chapterElementsModel.getId(), chapterElementsModel.getResType());
                //endregion
                break;
            // Notes open in the host's reader. This branch does not call resourceUsed, so it
            // leaves usedResStr unchanged.
            case "Notes":
                Bundle bundle6 = new Bundle();
                bundle6.putString(FirebaseAnalytics.Param.ITEM_NAME, "BookId: " + chapterElementsModel.getBookId());
                bundle6.putString(FirebaseAnalytics.Param.ITEM_ID, "ChapterId: " + chapterElementsModel.getTopicId());
                bundle6.putString("RES_ID", "ResId: " + chapterElementsModel.getId());
                if (mShopView) {
                    bundle6.putString("FROM_SHOP", "From_Shop: true");
                } else {
                    bundle6.putString("FROM_SHOP", "From_Shop: false");
                }
                bundle6.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "item_read");
                FirebaseAnalytics.getInstance(mContext).logEvent("Book_Open_Read_All_Tab", bundle6);
                mListener.startReading(chapterElementsModel);
                break;
            case "Reference Videos":
                NetworkChecker networkChecker = new NetworkChecker();
                String filePath = null;
                // filePath stays null until the download scan has finished. An id with no
                // downloaded file gives an empty string. In either case the tap falls through to
                // the online handling.
                if (downloadedVideoMap != null) {
                    filePath = downloadedVideoMap.containsKey(chapterElementsModel.getId()) ? downloadedVideoMap.get(chapterElementsModel.getId()) : "";
                }
                // Offline playback is used only for action 11 on a video that has a downloaded
                // file, and any audio is stopped first. Other actions on a downloaded video still
                // need the network.
                if (filePath != null && !filePath.isEmpty() && videoAction == 11) {
                    try {
                        stopAudio();
                        Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack("");
                        Intent intent2 = new Intent(mContext, CustomPlayerActivity.class);
                        intent2.putExtra("videoUrl", "");
                        intent2.putExtra("shopView", false);
                        intent2.putExtra("intent", "videos");
                        intent2.putExtra("resLink", "");
                        intent2.putExtra("playOffline", true);
                        intent2.putExtra("videoPath", filePath);
                        intent2.putExtra("chapterDetail", chapterElementsModel);
                        intent2.putExtra("SelectedChapter", String.valueOf(selectedChapter));
                        intent2.putExtra("SHOW_NEW_HEADER", true);
                        startActivity(intent2);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                } else {
                    if (networkChecker.isNetworkAvailable(mContext)) {
                        try {
                            Bundle bundle7 = new Bundle();
                            bundle7.putString(FirebaseAnalytics.Param.ITEM_NAME, "BookId: " + chapterElementsModel.getBookId());
                            bundle7.putString(FirebaseAnalytics.Param.ITEM_ID, "ChapterId: " + chapterElementsModel.getTopicId());
                            bundle7.putString("RES_ID", "ResId: " + chapterElementsModel.getId());
                            if (mShopView) {
                                bundle7.putString("FROM_SHOP", "From_Shop: true");
                            } else {
                                bundle7.putString("FROM_SHOP", "From_Shop: false");
                            }
                            bundle7.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "item_video");
                            FirebaseAnalytics.getInstance(mContext).logEvent("Book_Open_Video", bundle7);

                            switch (videoAction) {
                                // Audio is offered only for custom-player videos; for any other
                                // player, action 12 does nothing.
                                case 12: {
                                    if (chapterElementsModel.getVideoPlayer() != null && (chapterElementsModel.getVideoPlayer().equalsIgnoreCase("custom"))) {
                                        LibraryDataSource libraryDataSource;
                                        WonderBook mBookMainObj = null;
                                        boolean isPaidBook = false;

                                        // The book is looked up in the user's library first and in
                                        // the general book table otherwise. A paid book has an
                                        // offer price that is set and is not "null" or exactly
                                        // "0.0", so "49.0" is paid and "0.0" is free. The result
                                        // is sent as resPaid in the deep link.
                                        libraryDataSource = new LibraryDataSource(Mellevo.getInstance().getContext(), "WonderLibraryUserDB");
                                        libraryDataSource.openDatabase();
                                        mBookMainObj = libraryDataSource.getUserBook(chapterElementsModel.getBookId());
                                        if (mBookMainObj != null) {
                                            if (mBookMainObj.getOfferPrice() != null && !mBookMainObj.getOfferPrice().isEmpty() && !mBookMainObj.getOfferPrice().equalsIgnoreCase("null") && !mBookMainObj.getOfferPrice().equalsIgnoreCase("0.0")) {
                                                isPaidBook = true;
                                            } else {
                                                isPaidBook = false;
                                            }
                                        } else {
                                            mBookMainObj = libraryDataSource.getBook(chapterElementsModel.getBookId());

                                            if (mBookMainObj.getOfferPrice() != null && !mBookMainObj.getOfferPrice().isEmpty() && !mBookMainObj.getOfferPrice().equalsIgnoreCase("null") && !mBookMainObj.getOfferPrice().equalsIgnoreCase("0.0")) {
                                                isPaidBook = true;
                                            } else {
                                                isPaidBook = false;
                                            }
                                        }
                                        libraryDataSource.close();
                                        String dateStart = "";
                                        if (chapterElementsModel.getTestStartDate() != null && !chapterElementsModel.getTestStartDate().isEmpty() && !chapterElementsModel.getTestStartDate().equalsIgnoreCase("null")) {
                                            dateStart = chapterElementsModel.getTestStartDate().replace("#", ":");
                                        }
                                        // Audio starts only once the start time has passed on
                                        // server time, that is, when start minus server time is
                                        // below zero. Example: a start five minutes ago gives
                                        // about -300000 ms and plays, while a start in the future
                                        // shows the not-started notice.
                                        if (dateStart != null && !dateStart.isEmpty()) {
                                            LocalDateTime startDate = stringToDate(dateStart);
                                            if (startDate.toDateTime().getMillis() - ServerTimeHelper.getInstance().getServerTime().toDateTime().getMillis() < 0) {

                                                final String[] dynamicLinkString = new String[1];
                                                // The deep-link query carries the book, chapter and
                                                // resource ids, the AUDIOLINK type, the paid flag
                                                // and the chapter index. Firebase Dynamic Links
                                                // shortens it before playback.
                                                String dynamicLink = String.format(ApiEndpoints.wsLibraryBaseUrl + mContext.getResources().getString(R.string.resource_deep_link) + "bookId=%s&chapterId=%s&resId=%s&resType=%s&resPaid=%s&boughtBook=false&chapterIndex=%s&fromAudio=true&fromScreen=%s&chapterName=%s&id=%s",
                                                        chapterElementsModel.getBookId(), chapterElementsModel.getTopicId(), chapterElementsModel.getId(),
                                                        "AUDIOLINK", isPaidBook, selectedChapter, "allTab", chapterElementsModel.getTopicName(), chapterElementsModel.getId());
                                                customSnackbar.showWithAction("Preparing Audio Channel", "OK", BaseTransientBottomBar.LENGTH_INDEFINITE, () -> {
                                                    customSnackbar.dismiss();
                                                });
                                                com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance()
                                                        .createDynamicLink()
                                                        .setLink(Uri.parse(dynamicLink))
                                                        .setDomainUriPrefix("https://links.example")
                                                        .setAndroidParameters(new com.google.firebase.dynamiclinks.DynamicLink.AndroidParameters.Builder("com.mellevo.wonderpublish").build())
                                                        .setIosParameters(new com.google.firebase.dynamiclinks.DynamicLink.IosParameters.Builder(getString(R.string.ios_package_name)).setAppStoreId(getString(R.string.ios_app_store_id)).build())
                                                        .buildShortDynamicLink()
                                                        .addOnCompleteListener(task -> {
                                                            // Only a successful shortening starts playback: it
                                                            // marks the track as current, starts the foreground
                                                            // audio service with the short link as shareAudio,
                                                            // marks the row seen and tells the host. On failure
                                                            // no service is started.
                                                            if (task.isSuccessful()) {
                                                                Uri shortDynamicLink = task.getResult().getShortLink();
                                                                dynamicLinkString[0] = shortDynamicLink.toString();
                                                                Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack(chapterElementsModel.getResLink());
                                                                Intent intent3 = new Intent(mContext, AudioPlayerService.class);
                                                                intent3.putExtra("videoUrl", "http://www.youtube.com/watch?v=" + chapterElementsModel.getResLink());
                                                                intent3.putExtra("shopView", mShopView);
                                                                intent3.putExtra("intent", "videos");
                                                                intent3.putExtra("resLink", chapterElementsModel.getResLink());
                                                                intent3.putExtra("audioTitle", chapterElementsModel.getResName());
                                                                intent3.putExtra("chapterDetail", chapterElementsModel);
                                                                intent3.putExtra("SelectedChapter", String.valueOf(selectedChapter));
                                                                intent3.setAction("Start_Service");
                                                                intent3.putExtra("shareAudio", task.getResult().getShortLink().toString());
                                                                intent3.putExtra("SHOW_NEW_HEADER", true);
                                                                resourceUsed(chapterElementsModel.getId(), chapterElementsModel.getResType());
                                                                Util.startForegroundService(mContext, intent3);
                                                                ((WSBookContentActivity) mContext).onAudioStatusChanged();
                                                            } else {
                                                                dynamicLinkString[0] = dynamicLink;
                                                            }
                                                        });
                                            } else {
                                                customSnackbar.showWithAction("Video has not started", "OK", Snackbar.LENGTH_INDEFINITE, () -> {
                                                    customSnackbar.dismiss();
                                                });
                                            }
                                        } else {
                                            // With no start date, audio is prepared the same way
                                            // with no time gate.
                                            final String[] dynamicLinkString = new String[1];
                                            String dynamicLink = String.format(ApiEndpoints.wsLibraryBaseUrl + mContext.getResources().getString(R.string.resource_deep_link) + "bookId=%s&chapterId=%s&resId=%s&resType=%s&resPaid=%s&boughtBook=false&chapterIndex=%s&fromAudio=true&fromScreen=%s&chapterName=%s&id=%s",
                                                    chapterElementsModel.getBookId(), chapterElementsModel.getTopicId(), chapterElementsModel.getId(),
                                                    "AUDIOLINK", isPaidBook, selectedChapter, "allTab", chapterElementsModel.getTopicName(), chapterElementsModel.getId());
                                            customSnackbar.showWithAction("Preparing Audio Channel", "OK", BaseTransientBottomBar.LENGTH_INDEFINITE, () -> {
                                                customSnackbar.dismiss();
                                            });
                                            com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance()
                                                    .createDynamicLink()
                                                    .setLink(Uri.parse(dynamicLink))
                                                    .setDomainUriPrefix("https://links.example")
                                                    .setAndroidParameters(new com.google.firebase.dynamiclinks.DynamicLink.AndroidParameters.Builder("com.mellevo.wonderpublish").build())
                                                    .setIosParameters(new com.google.firebase.dynamiclinks.DynamicLink.IosParameters.Builder(getString(R.string.ios_package_name)).setAppStoreId(getString(R.string.ios_app_store_id)).build())
                                                    .buildShortDynamicLink()
                                                    .addOnCompleteListener(task -> {
                                                        if (task.isSuccessful()) {
                                                            Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack(chapterElementsModel.getResLink());
                                                            Uri shortDynamicLink = task.getResult().getShortLink();
                                                            dynamicLinkString[0] = shortDynamicLink.toString();
                                                            Intent intent3 = new Intent(mContext, AudioPlayerService.class);
                                                            intent3.putExtra("videoUrl", "http://www.youtube.com/watch?v=" + chapterElementsModel.getResLink());
                                                            intent3.putExtra("shopView", mShopView);
                                                            intent3.putExtra("intent", "videos");
                                                            intent3.putExtra("resLink", chapterElementsModel.getResLink());
                                                            intent3.putExtra("audioTitle", chapterElementsModel.getResName());
                                                            intent3.putExtra("chapterDetail", chapterElementsModel);
                                                            intent3.putExtra("SelectedChapter", String.valueOf(selectedChapter));
                                                            intent3.setAction("Start_Service");
                                                            intent3.putExtra("shareAudio", task.getResult().getShortLink().toString());
                                                            intent3.putExtra("SHOW_NEW_HEADER", true);
                                                            Util.startForegroundService(mContext, intent3);
                                                            resourceUsed(chapterElementsModel.getId(), chapterElementsModel.getResType());
                                                            ((WSBookContentActivity) mContext).onAudioStatusChanged();
                                                        } else {
                                                            dynamicLinkString[0] = dynamicLink;
                                                        }
                                                    });
                                        }
                                    }
                                    break;
                                }
                                // Clears the current track first, then stops the service if it is
                                // running.
                                case 13: {
                                    Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack("");
                                    stopAudio();
                                    break;
                                }
                                // Custom-player videos open CustomMediaPlayer; when a start date
                                // is present, they are gated on it the same way as audio. Any
                                // other player goes to an external ACTION_VIEW on the YouTube
                                // watch URL, falling back to the in-app web view when no app
                                // handles it. Audio is stopped before any of these opens.
                                case 11: {
                                    Intent intent2 = null;
                                    if (chapterElementsModel.getVideoPlayer() != null && (chapterElementsModel.getVideoPlayer().equalsIgnoreCase("custom"))) {
                                        String startDate = chapterElementsModel.getTestStartDate().replace("#", ":");
                                        if (startDate != null && !startDate.isEmpty()) {
                                            LocalDateTime startTimeDate = stringToDate(startDate);
                                            if (startTimeDate.toDateTime().getMillis() - ServerTimeHelper.getInstance().getServerTime().toDateTime().getMillis() < 0) {
                                                Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack("");
                                                stopAudio();
                                                if (chapterElementsModel.getResLink().contains("vimeo")) {
                                                    intent2 = new Intent(mContext, CustomMediaPlayer.class);
                                                    intent2.putExtra("videoUrl", "http://www.youtube.com/watch?v=" + chapterElementsModel.getResLink());
                                                    intent2.putExtra("shopView", mShopView);
                                                    intent2.putExtra("intent", "videos");
                                                    // Vimeo page or API links are changed to the player
                                                    // form by keeping only the text after the last
                                                    // slash; a link ending in /12345 becomes the player
                                                    // URL for 12345. The model is changed in place, and
                                                    // the new link contains neither pattern, so later
                                                    // taps do not rewrite it again.
                                                    if (chapterElementsModel.getResLink().contains("https://vimeo") || chapterElementsModel.getResLink().contains("https://api.vimeo.com")) {
                                                        String link = chapterElementsModel.getResLink();
                                                        int start = link.lastIndexOf("/") + 1;
                                                        link = (link.substring(start, link.length()));
                                                        chapterElementsModel.setResLink("https://player.vimeo.com/video/" + link);
                                                    }
                                                    intent2.putExtra("resLink", chapterElementsModel.getResLink());
                                                    intent2.putExtra("chapterDetail", chapterElementsModel);
                                                    intent2.putExtra("SHOW_NEW_HEADER", true);
                                                } else {
                                                    intent2 = new Intent(mContext, CustomMediaPlayer.class);
                                                    intent2.putExtra("videoUrl", "http://www.youtube.com/watch?v=" + chapterElementsModel.getResLink());
                                                    intent2.putExtra("shopView", mShopView);
                                                    intent2.putExtra("intent", "videos");
                                                    intent2.putExtra("resLink", chapterElementsModel.getResLink());
                                                    intent2.putExtra("chapterDetail", chapterElementsModel);
                                                    intent2.putExtra("SelectedChapter", String.valueOf(selectedChapter));
                                                    intent2.putExtra("SHOW_NEW_HEADER", true);
                                                }
                                                intent2.putExtra("instituteId", instituteId);
                                                intent2.putExtra("batchId", batchId);
                                                startActivity(intent2);
                                                resourceUsed(chapterElementsModel.getId(), chapterElementsModel.getResType());
                                            } else {
                                                customSnackbar.showWithAction("Video has not started", "OK", Snackbar.LENGTH_INDEFINITE, () -> {
                                                    customSnackbar.dismiss();
                                                });
                                            }
                                        } else {
                                            Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack("");
                                            stopAudio();
                                            if (chapterElementsModel.getResLink().contains("vimeo")) {
                                                intent2 = new Intent(mContext, CustomMediaPlayer.class);
                                                intent2.putExtra("videoUrl", "http://www.youtube.com/watch?v=" + chapterElementsModel.getResLink());
                                                intent2.putExtra("shopView", mShopView);
                                                intent2.putExtra("intent", "videos");
                                                if (chapterElementsModel.getResLink().contains("https://vimeo") || chapterElementsModel.getResLink().contains("https://api.vimeo.com")) {
                                                    String link = chapterElementsModel.getResLink();
                                                    int start = link.lastIndexOf("/") + 1;
                                                    link = link.substring(start, link.length());
                                                    chapterElementsModel.setResLink("https://player.vimeo.com/video/" + link);
                                                }
                                                intent2.putExtra("resLink", chapterElementsModel.getResLink());
                                                intent2.putExtra("chapterDetail", chapterElementsModel);
                                                intent2.putExtra("SHOW_NEW_HEADER", true);
                                            } else {
                                                intent2 = new Intent(mContext, CustomMediaPlayer.class);
                                                intent2.putExtra("videoUrl", "http://www.youtube.com/watch?v=" + chapterElementsModel.getResLink());
                                                intent2.putExtra("shopView", mShopView);
                                                intent2.putExtra("intent", "videos");
                                                intent2.putExtra("resLink", chapterElementsModel.getResLink());
                                                intent2.putExtra("chapterDetail", chapterElementsModel);
                                                intent2.putExtra("SelectedChapter", String.valueOf(selectedChapter));
                                                intent2.putExtra("SHOW_NEW_HEADER", true);
                                            }
                                            intent2.putExtra("instituteId", instituteId);
                                            intent2.putExtra("batchId", batchId);
                                            startActivity(intent2);
                                            resourceUsed(chapterElementsModel.getId(), chapterElementsModel.getResType());
                                        }
                                    } else {
                                        Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack("");
                                        stopAudio();
                                        intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + chapterElementsModel.getResLink()));
                                        try {
                                            startActivity(intent2);
                                            resourceUsed(chapterElementsModel.getId(), chapterElementsModel.getResType());
                                        } catch (ActivityNotFoundException ex) {
                                            intent2 = new Intent(mContext, WebLinkResourceWebView.class);
                                            intent2.putExtra("resourceUrl_View", "http://www.youtube.com/watch?v=" + chapterElementsModel.getResLink());
                                            intent2.putExtra("shopView", mShopView);
                                            intent2.putExtra("intent", "videos");
                                            intent2.putExtra("SHOW_NEW_HEADER", true);
                                            intent2.putExtra("chapterDetail", chapterElementsModel);
                                            intent2.putExtra("SelectedChapter", String.valueOf(selectedChapter));
                                            intent2.putExtra("instituteId", instituteId);
                                            intent2.putExtra("batchId", batchId);
                                            startActivity(intent2);
                                            resourceUsed(chapterElementsModel.getId(), chapterElementsModel.getResType());
                                        }
                                    }
                                    break;
                                }
                            }
                        } catch (SQLException exception) {
                            exception.printStackTrace();
                        } catch (Resources.NotFoundException exception) {
                            exception.printStackTrace();
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    } else {
                        // Without a network no video action runs, not even stopping audio with 13.
                        customSnackbar.showWithAction("No network available.", "OK", Snackbar.LENGTH_INDEFINITE, () -> {
                            customSnackbar.dismiss();
                        });
                    }
                }
                break;
            // Web links log their own analytics event, then go through handleWebClicked, which
            // also covers the QA route.
            case "Reference Web Links":
                Bundle bundle7 = new Bundle();
                bundle7.putString(FirebaseAnalytics.Param.ITEM_NAME, "BookId: " + chapterElementsModel.getBookId());
                bundle7.putString(FirebaseAnalytics.Param.ITEM_ID, "ChapterId: " + chapterElementsModel.getTopicId());
                bundle7.putString("RES_ID", "ResId: " + chapterElementsModel.getId());
                if (mShopView) {
                    bundle7.putString("FROM_SHOP", "From_Shop: true");
                } else {
                    bundle7.putString("FROM_SHOP", "From_Shop: false");
                }
                bundle7.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "item_solution");
                FirebaseAnalytics.getInstance(mContext).logEvent("Book_Open_Solution", bundle7);

                handleWebClicked(chapterElementsModel);
                resourceUsed(chapterElementsModel.getId(), chapterElementsModel.getResType());
                break;
            case "Show Related Videos":
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing unless the audio service reports an active player. In that case it sends
     * Stop_Service, clears the current track, rebinds the list and notifies the host.
     */
    public void stopAudio() {
        if (AudioPlayerService.isPlayerActive) {
            Intent intent = new Intent(mContext, AudioPlayerService.class);
            intent.setAction("Stop_Service");
            Util.startForegroundService(mContext, intent);
            Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack("");
            if (newsFeedRecyclerView.getAdapter() != null) {
                newsFeedRecyclerView.getAdapter().notifyDataSetChanged();
            }
            ((WSBookContentActivity) mContext).onAudioStatusChanged();
        }
    }

    /**
     * Marks a resource as seen once. Example: with usedResStr ",5,9," and id 7, the check for
     * ",7," fails, so the string becomes ",5,9,7," and the id goes to prefs. A second call with 7
     * then finds ",7," and does nothing. The adapter must already exist.
     */
    private void resourceUsed(String resId, String resType) {
        if (!usedResStr.contains("," + resId + ",")) {
            usedResStr = usedResStr + resId + ",";
            Mellevo.getInstance().getWonderPrefs().addSeenResource(resId);
            adapter.notifyDataSetChanged();
            try {
                mListener.onResourceClicked(resType, true);
            } catch (Exception ex) {
                Log.e(TAG, "Failed updating resource seen status in UI: ", ex);
            }
        }
    }

    /**
     * Starts one AddToDo task per call. The listener is called back on the main thread from
     * onPostExecute.
     */
    public static void addResToDo(KeyValue[] map, BooleanResultListener listener) {
        AddToDo addToDo = new AddToDo(listener);
        addToDo.execute(map);
    }

    /**
     * Registers the audio-error receiver on every resume; onPause must unregister it each time.
     * The cart count and the list are refreshed so rows rebind with the current state.
     */
    @Override
    public void onResume() {
        super.onResume();

        IntentFilter intentFilterAudioError = new IntentFilter();
        intentFilterAudioError.addAction("AUDIO_ERROR");
        audioBroadcastReceiver = new AudioPlayerBroadcastReceiver();
        mContext.registerReceiver(audioBroadcastReceiver, intentFilterAudioError);

        // Product cart
        if (shoppingCartIcon != null) {
            shoppingCartIcon.updateCountUI();
        }

        try {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

        } catch (Exception ex) {
            Log.e("AllElementFragment", "Exception", ex);
        }
    }

    /**
     * Unregisters only what onResume registered, then nulls the field.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (audioBroadcastReceiver != null) {
            mContext.unregisterReceiver(audioBroadcastReceiver);
            audioBroadcastReceiver = null;
        }
    }

    /**
     * On AUDIO_ERROR it rebinds every row of the current list adapter.
     */
    private class AudioPlayerBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equalsIgnoreCase("AUDIO_ERROR") && newsFeedRecyclerView.getAdapter() != null) {
                newsFeedRecyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    public void printDifference(Date startDate) {
        //milliseconds
        Date endDate = new Date();
        long different = endDate.getTime() - startDate.getTime();

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;

        long elapsedSeconds = different / secondsInMilli;

    }

    /**
     * Adding a new id registers both download receivers and tells the host; adding an id that is
     * already known only updates the adapter row. Clearing an id removes it and unregisters both
     * receivers, even if other ids remain. The adapter is updated in every case, so it must exist
     * before this is called.
     */
    public void setDownloadStatus(String id, boolean downloading) {
        if (downloading) {
            // Add to list if not present
            if (downloadingVideoMap == null) {
                downloadingVideoMap = new HashSet<>();
            }
            if (!downloadingVideoMap.contains(id)) {
                downloadingVideoMap.add(id);
                registerDownloadReceivers();
                if (mContext instanceof WSBookContentActivity) {
                    ((WSBookContentActivity) mContext).setDownloadStatus(id, true);
                }
            } // else Do Nothing
        } else {
            // remove from list if present
            downloadingVideoMap.remove(id);
            unRegisterDownloadReceivers();
        }
        adapter.setDownloadingStatus(id, downloading);
    }

    /**
     * Rebinds all rows of whichever adapter the list currently holds, if any.
     */
    public void refreshList() {
        if (newsFeedRecyclerView.getAdapter() != null) {
            newsFeedRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    public LinearLayout getAddView() {
        return linerLayoutAddResourceOpt;
    }

    /**
     * The index points into the de-duplicated, id-ordered list from setJsonData, not into the
     * sectioned view, and an index outside it throws.
     */
    public ChapterElementsModel getChapterElementModel(int index) {
        return chapterElementsModelList.get(index);
    }

    /**
     * Pulls the seen-resource string from prefs and passes it to the adapter only when it differs,
     * ignoring case. Any failure is logged.
     */
    public void refreshUsedRes() {
        try {
            WonderPrefs prefs = Mellevo.getInstance().getWonderPrefs();
            if (!usedResStr.equalsIgnoreCase(prefs.getSeenResources())) {
                usedResStr = prefs.getSeenResources();
                if (newsFeedRecyclerView.getAdapter() != null && newsFeedRecyclerView.getAdapter() instanceof WSChapterAllElementsAdapter) {
                    ((WSChapterAllElementsAdapter) newsFeedRecyclerView.getAdapter()).updateUsedResStr(usedResStr);
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "refreshUsedRes: ", ex);
        }
    }

    /**
     * A missing list counts as busy. Otherwise the result is true only when a layout pass is
     * running and the scroll state is not idle; either condition alone gives false.
     */
    public boolean isRecyclerComputingOrScrolling() {
        if (newsFeedRecyclerView == null) {
            return true;
        }
        if (!newsFeedRecyclerView.isComputingLayout() || newsFeedRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Acts only for an id in the downloading set and only when online. It sends "pause" to the
     * download service, as a foreground start on Android O and later, and marks the row as not
     * downloading while the id stays in the set.
     */
    public void pauseDownload(ChapterElementsModel chapterElementsModel) {
        if (downloadingVideoMap.contains(chapterElementsModel.getId())) {
            NetworkChecker networkChecker = new NetworkChecker();
            if (networkChecker.isNetworkAvailable(mContext)) {
                Intent intent = new Intent(mContext, VideoDownloadService.class);
                intent.putExtra("download_service_id", chapterElementsModel.getId());
                intent.setAction("pause");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mContext.startForegroundService(intent);
                } else {
                    mContext.startService(intent);
                }
                adapter.setDownloadingStatus(chapterElementsModel.getId(), false);
                customSnackbar.show("Video download has been paused...", Snackbar.LENGTH_LONG);
            }
        } // else do nothing
    }

    /**
     * Only ids in the downloading set get the confirmation dialog; any other id is ignored.
     */
    public void cancelDownload(ChapterElementsModel chapterElementsModel) {
        if (downloadingVideoMap.contains(chapterElementsModel.getId())) {
            showCancelDownloadConfirmationAlert(chapterElementsModel);
        } // else do nothing
    }

    /**
     * Checks the network before asking. The dialog checks again on confirm, because the network
     * may drop while it is open.
     */
    public void downloadVideo(String videoLink, ChapterElementsModel chapterElementsModel) {
        NetworkChecker networkChecker = new NetworkChecker();
        if (networkChecker.isNetworkAvailable(mContext)) {
            this.downloadingChapterElementsModel = chapterElementsModel;
            showDownloadConfirmationAlert(videoLink, chapterElementsModel);
        } else {
            customSnackbar.showWithAction("No network available.", "OK", Snackbar.LENGTH_SHORT, () -> {
                customSnackbar.dismiss();
            });
        }
    }

    /**
     * Handles the result broadcast from the download service. Result 1 stores the finished file
     * under the id taken from its name, so "12_34_567.mp4" gives the key "567", and hands the map
     * to the adapter. Result 2 rebinds all rows. Result 3 clears the named resource or, when the
     * id is empty, just rebinds. Result 0 and unknown codes do nothing in the switch.
     */
    private void handleVideoDownload(Intent intent) {
        int status = intent.getIntExtra("result", 0);
        String filePath = intent.getStringExtra("filepath");
        switch (status) {
            case 0:

                break;
            case 1:
                File file = new File(filePath);
                downloadedVideoMap.put(file.getName().split("_")[2].replace(".mp4", ""), file.getName());
                adapter.setupDownloadList(downloadedVideoMap);
                break;
            case 2:
                adapter.notifyDataSetChanged();
                break;
            case 3:
                if (!intent.getStringExtra("resourceId").isEmpty()) {
                    setDownloadStatus(intent.getStringExtra("resourceId"), false);
                } else {
                    adapter.notifyDataSetChanged();
                }
                break;
        }

        // Clear the downloading status of the file's resource
        if (filePath != null && !filePath.isEmpty()) {
            // Uses the same third-field rule as result 1, so every file path in a broadcast must
            // name a file with at least three underscore-separated parts.
            setDownloadStatus((new File(filePath).getName().split("_")[2]).replace(".mp4", ""), false);
        }


    }

    /**
     * Works only for books in the library; shop view gets a notice instead. The buttons get null
     * listeners and are overridden after show(), so a tap does not auto-dismiss the dialog and
     * each path dismisses it itself.
     */
    private void showDownloadConfirmationAlert(String urlpath, ChapterElementsModel chapterElementsModel) {
        if (!mShopView) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("Download Video?");
            String topicTitle = null;
            try {
                // Names may come URL-encoded. The topic is decoded once per model and written back
                // (getResName already decodes the name on the model), so the dialog, the saved
                // download record and the service all see the readable text.
                if (decodedModels.add(chapterElementsModel)) {
                    topicTitle = URLDecoder.decode(chapterElementsModel.getTopicName(), "UTF-8");
                    chapterElementsModel.setTopicName(topicTitle);
                }
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                Log.e(TAG, "showDownloadConfirmationAlert: ", e);
            }

            builder.setMessage(chapterElementsModel.getResName() + ".\nThis video will be downloaded in your local storage.\n\n Downloaded data will be lost on logout");

            builder.setPositiveButton("DOWNLOAD", null);
            builder.setNegativeButton("CANCEL", null);
            final AlertDialog mDialog = builder.create();
            mDialog.show();

            Button btnPositive = mDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            btnPositive.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
            btnPositive.setOnClickListener(view -> {
                NetworkChecker networkChecker = new NetworkChecker();
                boolean isNetworkAvailable = networkChecker.isNetworkAvailable(mContext);
                if (isNetworkAvailable) {
                    Intent intent = new Intent(mContext, VideoDownloadService.class);
                    intent.putExtra("urlpath", urlpath);
                    chapterElementsModel.setActiveDownloadLink(urlpath);
                    // The service receives the file name bookId_topicId_id, for example 12_34_567.
                    // detectVideoData and handleVideoDownload read the id back from the third
                    // field.
                    String title1 = chapterElementsModel.getBookId() + "_" + chapterElementsModel.getTopicId() + "_" + chapterElementsModel.getId();
                    intent.putExtra("download_service_id", chapterElementsModel.getId());
                    intent.putExtra("filename", title1);
                    intent.putExtra("chapter_index", "" + selectedChapter);
                    intent.putExtra("chapter_element", chapterElementsModel);
                    intent.putExtra("fromTab", "allTab");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mContext.startForegroundService(intent);
                    } else {
                        mContext.startService(intent);
                    }
                    customSnackbar.show("Starting video download. Please Wait...", Snackbar.LENGTH_LONG);
                    // The model is stored in prefs and, with a thumbnail built from its resLink,
                    // as the videoDownloadActive record in the library database. Any paused record
                    // is deleted, so a later scan finds only this active download.
                    chapterElementsModel.setDownloadingFromTab("all_tab");
                    Mellevo.getInstance().getWonderPrefs().setDownloadVideoFirstTime(true);
                    Mellevo.getInstance().getWonderPrefs().setDownloadVideoChapterObject(chapterElementsModel);

                    LibraryDataSource libraryDataSource = new LibraryDataSource(getActivity(), "WonderLibraryUserDB");
                    Gson gson = new Gson();
                    libraryDataSource.openDatabase();
                    chapterElementsModel.setVideoThumbnail("https://i.ytimg.com/vi/" + chapterElementsModel.getResLink() + "/hq720.jpg?sqp=-oaymwEZCOgCEMoBSFXyq4qpAwsIARUAAIhCGAFwAQ==&rs=AOn4CLBilBbDRvGZxa9XbFa4MHTPTUc-uA");
                    libraryDataSource.saveGeneralData("videoDownloadActive", gson.toJson(chapterElementsModel));
                    libraryDataSource.deleteGeneralData("videoDownloadPaused");
                    libraryDataSource.close();

                    showDownloadStartedDialog(chapterElementsModel);

                    // Marking the id as downloading also registers the progress and result
                    // receivers that drive the row.
                    setDownloadStatus(chapterElementsModel.getId(), true);
                    Bundle bundle1 = new Bundle();
                    bundle1.putString(FirebaseAnalytics.Param.ITEM_NAME, "FileName: " + title1);
                    bundle1.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "video_download");
                    if (mFirebaseAnalytics != null) {
                        mFirebaseAnalytics.logEvent("Video_Download_All", bundle1);
                    }
                } else {
                    customSnackbar.showWithAction("No network available.", "OK", Snackbar.LENGTH_SHORT, () -> {
                        customSnackbar.dismiss();
                    });
                }
                mDialog.dismiss();
            });

            Button btnNegative = mDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            btnNegative.setOnClickListener(view -> mDialog.dismiss());
        } else {
            customSnackbar.showWithAction(getString(R.string.feature_only_for_books_in_library), "OK", Snackbar.LENGTH_INDEFINITE, () -> {
                customSnackbar.dismiss();
            });
        }
    }

    /**
     * Shows a dialog from a custom layout that back presses and outside taps cannot dismiss. The
     * Downloads button opens the flavour's landing activity with context "navigate_to_downloads".
     * The other button turns off the first-time flag that was set when the download began.
     */
    private void showDownloadStartedDialog(ChapterElementsModel chapterElementsModel) {
        if (!mShopView) {
            AlertDialog mDialog = new AlertDialog.Builder(mContext).create();
            final View view = getLayoutInflater().inflate(R.layout.download_started_layout, null, false);
            mDialog.setView(view);
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();
            ((TextView) view.findViewById(R.id.body)).setText(String.format("Downloading %s.\n\nClick 'Downloads' option to check the progress.", chapterElementsModel.getResName()));
            Button btnPositive = (Button) view.findViewById(R.id.positiveBtn);
            Button btnNegative = (Button) view.findViewById(R.id.negativeBtn);

            btnPositive.setOnClickListener(view1 -> {
                FlavorSettings flavorSettings = new FlavorSettings(mContext);
                Intent intent = new Intent(getActivity(), flavorSettings.getLandingClass());
                intent.putExtra("context", "navigate_to_downloads");
                startActivity(intent);
                mDialog.dismiss();
            });
            btnNegative.setOnClickListener(view12 -> {
                Mellevo.getInstance().getWonderPrefs().setDownloadVideoFirstTime(false);
                mDialog.dismiss();

            });
        } else {
            customSnackbar.showWithAction(getString(R.string.feature_only_for_books_in_library), "OK", Snackbar.LENGTH_INDEFINITE, () -> {
                customSnackbar.dismiss();
            });
        }
    }

    /**
     * YES sends "cancel" with a plain startService, clears the row and the receivers through
     * setDownloadStatus, and deletes the videoDownloadActive record. A paused record is left in
     * place.
     */
    private void showCancelDownloadConfirmationAlert(ChapterElementsModel chapterElementsModel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Cancel Download?");

        builder.setMessage(chapterElementsModel.getResName() + ".\nVideo download will be cancelled.\n");

        builder.setPositiveButton("YES", null);
        builder.setNegativeButton("NO", null);
        final AlertDialog mDialog = builder.create();
        mDialog.show();

        Button btnPositive = mDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btnPositive.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
        btnPositive.setOnClickListener(view -> {
            final Intent intent = new Intent(mContext, VideoDownloadService.class);
            intent.putExtra("download_service_id", chapterElementsModel.getId());
            intent.setAction("cancel");
            mContext.startService(intent);
            setDownloadStatus(chapterElementsModel.getId(), false);
            LibraryDataSource libraryDataSource = new LibraryDataSource(mContext, "WonderLibraryUserDB");
            libraryDataSource.openDatabase();
            libraryDataSource.deleteGeneralData("videoDownloadActive");
            libraryDataSource.close();

            mDialog.dismiss();
        });

        Button btnNegative = mDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btnNegative.setOnClickListener(view -> mDialog.dismiss());
    }

    /**
     * Both receivers listen on the in-process local broadcast manager for the service's two
     * actions.
     */
    private void registerDownloadReceivers() {
        LocalBroadcastManager.getInstance(mContext).registerReceiver(videoDownloadReceiver, new IntentFilter("video_download_service_receiver"));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(videoDownloadProgressReceiver, new IntentFilter("video_download_progress"));
    }

    /**
     * Removes both receivers together. An IllegalArgumentException from either call is caught and
     * logged.
     */
    private void unRegisterDownloadReceivers() {
        try {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(videoDownloadProgressReceiver);
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(videoDownloadReceiver);
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, "onPostExecute: Receivers are not registered", ex);
        }
    }

    /**
     * The layout manager is set before parsing, so the adapter that makeRecyclerView attaches can
     * lay out at once.
     */
    private void showNotes(String notesResultString) {
        try {
            notesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            parseNotesJsonResult(notesResultString);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Takes the annotation response as text. A non-zero total with a non-empty "rows" array builds
     * the list. A zero or missing total, or empty rows, shows the no-highlights notice and
     * re-enables the four actions. Bad JSON is only logged.
     */
    private void parseNotesJsonResult(String result) {
        try {
            JSONObject notesJsonObject = new JSONObject(result);

            if (notesJsonObject.has("total") && !notesJsonObject.getString("total").equalsIgnoreCase("0")) {
                JSONArray notesJsonArray = notesJsonObject.getJSONArray("rows");
                if (notesJsonArray.length() < 1) {
                    customSnackbar.showWithAction("No highlights available.", "OK", Snackbar.LENGTH_INDEFINITE, () -> {
                        customSnackbar.dismiss();
                    });
                    createTest.setEnabled(true);
                    goToDoubts.setEnabled(true);
                    addMore.setEnabled(true);
                    getVideo.setEnabled(true);
                    createTest.setAlpha(1f);
                    goToDoubts.setAlpha(1f);
                    getVideo.setAlpha(1f);
                    addMore.setAlpha(1f);
                } else {
                    prepareNotesList(notesJsonArray);
                }
            } else {
                customSnackbar.showWithAction("No highlights available.", "OK", Snackbar.LENGTH_INDEFINITE, () -> {
                    customSnackbar.dismiss();
                });
                createTest.setEnabled(true);
                goToDoubts.setEnabled(true);
                addMore.setEnabled(true);
                getVideo.setEnabled(true);
                createTest.setAlpha(1f);
                goToDoubts.setAlpha(1f);
                getVideo.setAlpha(1f);
                addMore.setAlpha(1f);
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Every row needs "quote", "ranges" and "text". A row missing any of them throws
     * JSONException, is logged and skipped, and the other rows are kept. Range objects are copied
     * key by key as strings, and the optional "permissions" object maps each key to its list of
     * strings.
     */
    private void prepareNotesList(JSONArray notesArray) {
        try {
            List<ReadNotesModel> readNotesModelList = new ArrayList<>();
            for (int index = 0; index < notesArray.length(); index++) {
                ReadNotesModel readNotesModel = new ReadNotesModel();
                try {
                    JSONObject jsonObject = notesArray.getJSONObject(index);
                    readNotesModel.setQuote(jsonObject.getString("quote"));
                    JSONArray rangesJsonArray = jsonObject.getJSONArray("ranges");
                    List<Map<String, String>> rangesMap = new ArrayList<>();

                    for (int rangeIndex = 0; rangeIndex < rangesJsonArray.length(); rangeIndex++) {
                        JSONObject rangesJsonObject = rangesJsonArray.getJSONObject(rangeIndex);
                        Map<String, String> rangesMapNested = new HashMap<>();
                        Iterator<?> iterator = rangesJsonObject.keys();
                        while (iterator.hasNext()) {
                            String key = (String) iterator.next();
                            String value = rangesJsonObject.getString(key);
                            rangesMapNested.put(key, value);
                        }
                        rangesMap.add(rangesMapNested);
                    }
                    readNotesModel.setRanges(rangesMap);
                    readNotesModel.setText(jsonObject.getString("text"));
                    List<String> tagList = new ArrayList<>();
                    // A "tags" value equal to the text "null" counts as absent, and single tags
                    // equal to "null" are skipped, so the tag list can be empty but never holds
                    // that text.
                    if (jsonObject.has("tags") && jsonObject.getString("tags") != null && !jsonObject.getString("tags").equalsIgnoreCase("null")) {
                        JSONArray tagJsonArray = jsonObject.getJSONArray("tags");
                        for (int tagIndex = 0; tagIndex < tagJsonArray.length(); tagIndex++) {
                            if (tagJsonArray.getString(tagIndex) != null && !tagJsonArray.getString(tagIndex).equalsIgnoreCase("null")) {
                                tagList.add(tagJsonArray.getString(tagIndex));
                            }
                        }
                    }
                    readNotesModel.setTags(tagList);
                    if (jsonObject.has("permissions")) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("permissions");
                        Iterator<?> iterator = jsonObject1.keys();
                        Map<String, List<String>> mainKv = new HashMap<>();

                        while (iterator.hasNext()) {
                            String mainKey = (String) iterator.next();
                            JSONArray rangesJsonArray1 = jsonObject1.getJSONArray(mainKey);
                            List<String> rangesList = new ArrayList<>();
                            for (int rangeIndex = 0; rangeIndex < rangesJsonArray1.length(); rangeIndex++) {
                                rangesList.add(rangesJsonArray1.getString(rangeIndex));
                            }
                            mainKv.put(mainKey, rangesList);
                        }
                        readNotesModel.setPermissions(mainKv);
                    }
                    readNotesModelList.add(readNotesModel);
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
            makeRecyclerView(readNotesModelList);
        } catch (Exception exception) {
            chapterLoader.smoothToHide();
            exception.printStackTrace();
        }
    }

    /**
     * Builds a new notes adapter on every call and shows it in place of the resources. It also
     * sets the labels the toggles read: getNotes shows "Back", so its next tap returns to
     * resources.
     */
    private void makeRecyclerView(List<ReadNotesModel> readNotesModelList) {
        try {
            chapterLoader.smoothToHide();
            notesRecyclerAdapter = new NotesRecyclerAdapter(getContext(), readNotesModelList);
            notesRecyclerView.setAdapter(notesRecyclerAdapter);
            notesRecyclerView.setVisibility(View.VISIBLE);
            newsFeedRecyclerView.setVisibility(View.GONE);
            filterOptionLayout.setVisibility(View.GONE);
            bottomTabWithTg.setVisibility(View.VISIBLE);
            pageTitle.setText("Notes & Highlights");
            buttonViewNotes.setText("Resource");
            getNotes.setText("Back");
            getNotes.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_sort_black, 0, 0);
            notesLoaded = true;
        } catch (Exception exception) {
            chapterLoader.smoothToHide();
            exception.printStackTrace();
        }
    }

    /**
     * Recomputes historySectionFilteredList either from a section label or from a sort action;
     * callers leave the other argument empty. "All" restores every section, redraws and returns at
     * once. Any other label keeps only rows of the mapped type, then applies the current sort.
     * Custom-player videos are then removed from the first section and the list is redrawn, with a
     * notice if that section ends up empty.
     */
    private void filterElementList(String scetion, String action) {
        try {
            if (!scetion.isEmpty()) {
                historySectionFilteredList.clear();
                if (scetion.equalsIgnoreCase("All")) {
                    historySectionFilteredList.addAll(historySectionModelList);
                    makeHistoryView(resIds, historySectionFilteredList);
                    return;
                } else {
                    // resIds is rebuilt from every row of every section, not only the kept ones,
                    // so the adapter still gets the full id list. Repeated ids are skipped before
                    // the type test.
                    resIds.clear();
                }
                for (PurchaseHistorySectionModel sectionModel : historySectionModelList) {
                    List<ChapterElementsModel> filteredModels = new ArrayList<>();
                    String date = sectionModel.getPurchasedDate();
                    for (ChapterElementsModel elementsModel : sectionModel.getChapterElementsModels()) {
                        if (resIds.contains(elementsModel.getId())) {
                            continue;
                        } else {
                            resIds.add(elementsModel.getId());
                        }
                        // Example: the label "Videos" maps to "Reference Videos", so only those
                        // rows stay; a label missing from the map keeps none.
                        if (filterScetionMap.containsKey(scetion) && filterScetionMap.get(scetion).equalsIgnoreCase(elementsModel.getResType())) {
                            filteredModels.add(elementsModel);
                        }
                    }
                    PurchaseHistorySectionModel nestedModel = new PurchaseHistorySectionModel();
                    nestedModel.setPurchasedDate(date);
                    nestedModel.setChapterElementsModels(filteredModels);
                    historySectionFilteredList.add(nestedModel);
                }
                List<PurchaseHistorySectionModel> newFilteredSectionModels = new ArrayList<>();
                for (PurchaseHistorySectionModel model : historySectionFilteredList) {
                    List<ChapterElementsModel> filteredModels = model.getChapterElementsModels();
                    switch (selectedSorting) {
                        case "My Topics":
                            // User-created rows sort before all others. Collections.sort is
                            // stable, so rows that compare equal keep their current order.
                            Collections.sort(filteredModels, (o1, o2) -> {
                                int cmp = 0;
                                if ("createdbyuser".equalsIgnoreCase(o1.getSharing()) && "createdbyuser".equalsIgnoreCase(o2.getSharing())) {
                                    cmp = 0;
                                } else if ("createdbyuser".equals(o1.getSharing())) {
                                    cmp = -1;
                                } else if ("createdbyuser".equals(o2.getSharing())) {
                                    cmp = 1;
                                }
                                return cmp;
                            });
                            break;
                        case "Date":
                            // Sorts newest first by creation time after replacing "#", "T" and
                            // "Z". A pair that fails to parse compares equal, so one bad date does
                            // not abort the sort.
                            Collections.sort(filteredModels, (o1, o2) -> {
                                try {
                                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    SimpleDateFormat formatter_old = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH);
                                    String date1 = o1.getDateCreated().replace("#", ":");
                                    date1 = date1.replace("T", " ");
                                    date1 = date1.replace("Z", "");

                                    String date2 = o2.getDateCreated().replace("#", ":");
                                    date2 = date2.replace("T", " ");
                                    date2 = date2.replace("Z", "");

                                    Date d1, d2;
                                    if (date1.contains("U C")) {

                                        d1 = formatter_old.parse(o1.getDateCreated().replace("#", ":"));
                                    } else {
                                        d1 = formatter.parse(date1);
                                    }
                                    if (date2.contains("U C")) {
                                        d2 = formatter_old.parse(o2.getDateCreated().replace("#", ":"));
                                    } else {
                                        d2 = formatter.parse(date2);
                                    }
                                    return d2.compareTo(d1);
                                } catch (ParseException e) {
                                    Log.e(TAG, e.getMessage());
                                    return 0;
                                }
                            });
                            break;
                    }
                    model.setChapterElementsModels(filteredModels);
                    newFilteredSectionModels.add(model);
                }

                historySectionFilteredList.clear();
                historySectionFilteredList.addAll(newFilteredSectionModels);
            } else if (!action.isEmpty()) {
                List<PurchaseHistorySectionModel> newFilteredSectionModels = new ArrayList<>();
                for (PurchaseHistorySectionModel model : historySectionFilteredList) {
                    List<ChapterElementsModel> filteredModels = model.getChapterElementsModels();
                    switch (action) {
                        case "My Topics":
                            Collections.sort(filteredModels, (o1, o2) -> {
                                int cmp = 0;
                                if ("createdbyuser".equalsIgnoreCase(o1.getSharing()) && "createdbyuser".equalsIgnoreCase(o2.getSharing())) {
                                    cmp = 0;
                                } else if ("createdbyuser".equals(o1.getSharing())) {
                                    cmp = -1;
                                } else if ("createdbyuser".equals(o2.getSharing())) {
                                    cmp = 1;
                                }
                                return cmp;
                            });
                            break;
                        case "Date":
                            Collections.sort(filteredModels, (o1, o2) -> {
                                try {
                                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    SimpleDateFormat formatter_old = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH);
                                    String date1 = o1.getDateCreated().replace("#", ":");
                                    date1 = date1.replace("T", " ");
                                    date1 = date1.replace("Z", "");

                                    String date2 = o2.getDateCreated().replace("#", ":");
                                    date2 = date2.replace("T", " ");
                                    date2 = date2.replace("Z", "");

                                    Date d1, d2;
                                    if (date1.contains("U C")) {

                                        d1 = formatter_old.parse(o1.getDateCreated().replace("#", ":"));
                                    } else {
                                        d1 = formatter.parse(date1);
                                    }
                                    if (date2.contains("U C")) {
                                        d2 = formatter_old.parse(o2.getDateCreated().replace("#", ":"));
                                    } else {
                                        d2 = formatter.parse(date2);
                                    }
                                    return d2.compareTo(d1);
                                } catch (ParseException e) {
                                    Log.e(TAG, e.getMessage());
                                    return 0;
                                }
                            });
                            break;
                    }
                    model.setChapterElementsModels(filteredModels);
                    newFilteredSectionModels.add(model);
                }

                historySectionFilteredList.clear();
                historySectionFilteredList.addAll(newFilteredSectionModels);
            }

            // The loop walks backwards so that removing index i does not shift rows still to be
            // checked. When the first section is shared with historySectionModelList, the removal
            // also changes the full list.
            if (historySectionFilteredList.size() != 0) {
                List<ChapterElementsModel> models = historySectionFilteredList.get(0).getChapterElementsModels();
                if (models != null && models.size() > 0) {
                    // Hiding custom player videos from the first section
                    for (int i = models.size() - 1; i >= 0; i--) {
                        if ("custom".equalsIgnoreCase(models.get(i).getVideoPlayer())) {
                            historySectionFilteredList.get(0).getChapterElementsModels().remove(i);
                        }
                    }
                }
            }
            makeHistoryView(resIds, historySectionFilteredList);

            // The notice appears whenever the first section is left with no rows, whatever the
            // chosen filter.
            if (historySectionFilteredList != null && !historySectionFilteredList.isEmpty() && historySectionFilteredList.get(0) != null
                    && historySectionFilteredList.get(0).getChapterElementsModels().size() == 0) {
                customSnackbar.show("No Related Videos found in this chapter.", Snackbar.LENGTH_LONG);
            }
        } catch (Exception exception) {
            // A failure part way through still redraws whatever the filtered list holds, so the
            // screen is not left showing stale rows.
            makeHistoryView(resIds, historySectionFilteredList);

            if (historySectionFilteredList != null && !historySectionFilteredList.isEmpty() && historySectionFilteredList.get(0) != null
                    && historySectionFilteredList.get(0).getChapterElementsModels().size() == 0) {
                customSnackbar.show("No Related Videos found in this chapter.", Snackbar.LENGTH_LONG);
            }
            exception.printStackTrace();
        }
    }

    /**
     * Shows the sections, with one shortcut: if the first section holds exactly one Notes row and
     * the user's role is not publisher, that note opens in the host's reader and the activity
     * finishes. Otherwise a new adapter is built over a copy of the section list, with resIds and
     * the seen string; download state and receivers are synced and click handling attached. An
     * empty list clears the adapter.
     */
    private void makeHistoryView(List<String> resIds, List<PurchaseHistorySectionModel> historySectionModelList) {
        if (!historySectionModelList.isEmpty()) {
            List<PurchaseHistorySectionModel> sectionModelList = new ArrayList<>();
            sectionModelList.addAll(historySectionModelList);

            if (sectionModelList.get(0) != null && sectionModelList.get(0).getChapterElementsModels() != null
                    && sectionModelList.get(0).getChapterElementsModels().size() == 1 && sectionModelList.get(0).getChapterElementsModels().get(0).getResType() != null
                    && sectionModelList.get(0).getChapterElementsModels().get(0).getResType().equalsIgnoreCase("Notes")
                    && (!WonderPrefs.getInstance(getActivity()).getUserRole().equalsIgnoreCase("publisher"))) {
                // Open Notes in read view
                singleResourceLayoutBg.setVisibility(View.VISIBLE);
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "BookId: " + sectionModelList.get(0).getChapterElementsModels().get(0).getBookId());
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "ChapterId: " + sectionModelList.get(0).getChapterElementsModels().get(0).getTopicId());
                bundle.putString("RES_ID", "ResId: " + sectionModelList.get(0).getChapterElementsModels().get(0).getId());
                if (mShopView) {
                    bundle.putString("FROM_SHOP", "From_Shop: true");
                } else {
                    bundle.putString("FROM_SHOP", "From_Shop: false");
                }
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "item_read");
                FirebaseAnalytics.getInstance(mContext).logEvent("Book_Open_Read_All_Tab", bundle);
                mListener.startReading(sectionModelList.get(0).getChapterElementsModels().get(0));
                getActivity().finish();
            } else {
                singleResourceLayoutBg.setVisibility(View.GONE);
                adapter = new WSChapterAllElementsAdapter(mContext, resIds, usedResStr, this);
                adapter.setEntries(sectionModelList);

                // Receivers are kept only while some download is known. The adapter also gets both
                // maps, which may still be null if the attach-time scan has not finished.
                if (downloadingVideoMap != null && !downloadingVideoMap.isEmpty()) {
                    registerDownloadReceivers();
                } else {
                    unRegisterDownloadReceivers();
                }
                adapter.setupDownloadList(downloadingVideoMap, downloadedVideoMap);
                attachClickListener(adapter);
                newsFeedRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                newsFeedRecyclerView.setAdapter(adapter);
            }
        } else {
            singleResourceLayoutBg.setVisibility(View.GONE);
            newsFeedRecyclerView.setAdapter(null);
        }

        // After 1300 ms the create-test button follows the host's quiz flag. "true" shows it;
        // "false" leaves it visible only if setJsonData already showed it for an MCQ row; any
        // other value, or no flag, hides it. Exceptions are logged, for example when the fragment
        // has left its activity.
        new Handler().postDelayed(() -> {
            try {
                if (((WSBookContentActivity) getActivity()).isBookHasQuiz() != null
                        && !((WSBookContentActivity) getActivity()).isBookHasQuiz().isEmpty()) {
                    String isBookHasQuizString = ((WSBookContentActivity) getActivity()).isBookHasQuiz();
                    if (isBookHasQuizString.equalsIgnoreCase("true")) {
                        createTest.setVisibility(View.VISIBLE);
                    } else if (isBookHasQuizString.equalsIgnoreCase("false") && (createTest.getVisibility() == View.VISIBLE)) {
                        createTest.setVisibility(View.VISIBLE);
                    } else {
                        createTest.setVisibility(View.GONE);
                    }
                } else {
                    createTest.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 1300L);
    }

    /**
     * Callbacks the host activity must provide; onAttach casts the context to this type. This
     * class calls activityForResult, getChapterId, getChapterName, onResourceClicked and
     * startReading.
     */
    public interface OnFragmentInteractionListener {
        void activityForResult(Intent intent, int requestCode);

        String getChapterId();

        String getChapterName();

        void onAllElementFabClicked(int action);

        void onAllElementFabMenuClicked(FloatingActionMenu menu);

        void onFragmentInteraction(Uri uri);

        void onMoreResourceClicked(ChapterElementsModel model);

        void onRequestChapterData(String chapterId, boolean refresh);

        void onResourceClicked(String resourceType, boolean seen);

        void startReading(ChapterElementsModel model);
    }

    /**
     * Posts the to-do fields as a multipart form to the addToDoTask endpoint, with the saved
     * access token in X-Auth-Token. Its Boolean result becomes the listener's success or failure
     * call on the main thread.
     */
    private static class AddToDo extends AsyncTask<KeyValue, Void, Boolean> {

        private final BooleanResultListener callback;

        AddToDo(BooleanResultListener listener) {
            callback = listener;
        }

        /**
         * Returns true for a 200 or 302 response and false otherwise, with one exception: a
         * ProtocolException below Android Lollipop also returns true. Every KeyValue becomes a
         * plain-text form part.
         */
        @Override
        protected Boolean doInBackground(KeyValue... args) {
            Boolean badRequest = false;
            HttpURLConnection con = null;
            BufferedReader br = null;
            try {
                String token = Mellevo.getInstance().getWonderPrefs().getAccessToken();
                final StringBuilder response = new StringBuilder();
                URL url = new URL(ApiEndpoints.securityBaseUrl + "api/addToDoTask");
                con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("POST");
                con.setRequestProperty("Connection", "Keep-Alive");
                con.setRequestProperty("ENCTYPE", "multipart/form-data");
                // The fixed boundary in this header is replaced by the Content-Type of the built
                // entity, which carries the boundary the body was written with.
                con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + "*****");
                con.setRequestProperty("X-Auth-Token", token);
                con.setRequestProperty("Accept", "application/json");
                con.setRequestProperty("Accept-Charset", "UTF-8");
                // Reads wait up to 30 s and connecting up to 16 s. A timeout lands in the catch
                // and returns false.
                con.setReadTimeout(30000);
                con.setConnectTimeout(16000);

                MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
                entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

                for (KeyValue param : args) {
                    entityBuilder.addPart(param.key, new StringBody(param.value, ContentType.TEXT_PLAIN));
                    Log.v("AddTodo", "key " + param.key + " : value " + param.value);
                }
                final HttpEntity entity = entityBuilder.build();
                // The Content-length header is taken from the built entity, so it matches the
                // bytes that writeTo sends.
                con.addRequestProperty("Content-length", "" + entity.getContentLength());
                con.setRequestProperty(entity.getContentType().getName(), entity.getContentType().getValue());
                OutputStream os = con.getOutputStream();
                entity.writeTo(con.getOutputStream());
                os.close();
                con.connect();
                // The status is read before the body. A 4xx or 5xx status makes getInputStream
                // throw; that exception is caught and logged, and the false already stored is
                // returned.
                badRequest = con.getResponseCode() == HttpURLConnection.HTTP_OK || con.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP;
                BufferedInputStream in = new BufferedInputStream(con.getInputStream());
                br = new BufferedReader(new InputStreamReader(in));

                String inputLine;
                while ((inputLine = br.readLine()) != null) {
                    response.append(inputLine);
                }
                Log.d("output ", "-----------------------   CODE =   " + con.getResponseCode() + "   OUTPUT =  " + response.toString());
            } catch (Exception ex) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && ex instanceof ProtocolException) {
                    badRequest = true;
                }
                Log.e("AddToDo", ex.getMessage());
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        Log.e("AddToDo", "close: ", e);
                    }
                }
                if (con != null) {
                    con.disconnect();
                }
            }
            return badRequest;
        }

        /**
         * A null result is treated as a failure. Failures always report status -1 with a fixed
         * message; success reports status 0.
         */
        @Override
        protected void onPostExecute(Boolean success) {
            if (success != null && success) {
                if (callback != null) {
                    callback.onWSResultSuccess(true, 0);
                }
            } else {
                if (callback != null) {
                    callback.onWSResultFailed("Could'nt add to do! Please try after some time.", -1);
                }
            }
        }
    }

    /**
     * Scans the saved download records and the video folder off the main thread. It runs once per
     * attach, from onAttach.
     */
    private class ReadVideoData extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            detectDownloadingVideoData();
            detectVideoData();
            return null;
        }

        /**
         * Copies the scan results into the live fields on the main thread. If no adapter exists
         * yet, makeHistoryView picks up the maps when it builds one.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            downloadingVideoMap = scannedDownloadingVideoMap;
            downloadedVideoMap = scannedDownloadedVideoMap;
            if (adapter != null) {
                if (!downloadingVideoMap.isEmpty()) {
                    registerDownloadReceivers();
                } else {
                    unRegisterDownloadReceivers();
                }
                adapter.setupDownloadList(downloadingVideoMap, downloadedVideoMap);
            }
        }
    }

    /**
     * Both the active and the paused record count as downloading, so the set holds at most two
     * ids. A record that fails to parse adds nothing.
     */
    private void detectDownloadingVideoData() {
        scannedDownloadingVideoMap = new HashSet<>();
        // Set downloading list
        LibraryDataSource source = new LibraryDataSource(mContext, "WonderLibraryUserDB");
        ChapterElementsModel resourceDownloadObject = null;
        ChapterElementsModel pausedDownloadObject = null;
        source.openDatabase();
        String downloadActiveObjJson = source.getGeneralData("videoDownloadActive");
        String downloadPausedObjJson = source.getGeneralData("videoDownloadPaused");
        source.close();

        if (downloadActiveObjJson != null && !downloadActiveObjJson.isEmpty()) {
            resourceDownloadObject = WSResponseParser.fromJson(downloadActiveObjJson, ChapterElementsModel.class);
            if (resourceDownloadObject != null) {
                Log.e(TAG, "detectDownloadingVideoData: " + resourceDownloadObject.getId());
                scannedDownloadingVideoMap.add(resourceDownloadObject.getId());
            }
        }
        if (downloadPausedObjJson != null && !downloadPausedObjJson.isEmpty()) {
            pausedDownloadObject = WSResponseParser.fromJson(downloadPausedObjJson, ChapterElementsModel.class);
            if (pausedDownloadObject != null) {
                scannedDownloadingVideoMap.add(pausedDownloadObject.getId());
            }
        }
    }

    /**
     * Maps each non-empty file in the app's external ".Videos" folder to its id, which is the
     * third underscore-separated field without ".mp4". It falls back to getContext() when mContext
     * is unset, and leaves the map empty if neither is available or the folder is missing.
     */
    private void detectVideoData() {
        scannedDownloadedVideoMap = new HashMap<>();
        if (mContext == null) {
            mContext = getContext();
            if (mContext == null) {
                Log.e(TAG, "detectVideoData: mContext is null");
                return;
            }
        }
        File collegeProfBookDir = new File(mContext.getExternalFilesDir(null) + "/.Videos/");
        if (collegeProfBookDir.exists()) {
            if (collegeProfBookDir.listFiles() != null && collegeProfBookDir.listFiles().length != 0) {

                for (File eachVideo : collegeProfBookDir.listFiles()) {
                    if (eachVideo != null) {
                        // Each file name must have at least three underscore-separated parts,
                        // because the third part is read as the resource id.
                        String[] fileNameArray = eachVideo.getName().split("_");

                        if (eachVideo.exists() && eachVideo.length() > 0) {
                            scannedDownloadedVideoMap.put(fileNameArray[2].replace(".mp4", ""), eachVideo.getName());
                        }
                    }
                }
            }
        }
    }

}
