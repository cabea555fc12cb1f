/*
 * Lists a chapter's resources in a sticky-header list grouped into RECENT and EARLIER sections,
 * and turns taps on them into readers, players, tests, rank screens, web views and video
 * downloads. The host activity feeds chapter JSON through setJsonData, which dedupes, filters and
 * groups the entries; makeHistoryView then builds a fresh ChapterAllElementsAdapter, and the two
 * spinners re-run filterElementList over the same sections. Download state lives in two shared
 * collections: ReadVideoData fills them at attach time from the user database and the hidden
 * .Videos folder, and setDownloadStatus and handleVideoDownload keep them current from the
 * download service's local broadcasts. The host must implement OnFragmentInteractionListener and
 * be a BookContentActivity, and it must call setCustomSnackbar before any tap that shows a
 * message. setJsonData needs onViewCreated to have run first, because that is where resIds, the
 * section list and the spinner adapters are created.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.chapter.RequestHelper;
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.models.ChapterElementsModel;
import com.android.wslibrary.models.PurchaseHistorySectionModel;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderBookChapter;
import com.android.wslibrary.prefs.WonderPrefs;
import com.android.wslibrary.processing.NetworkChecker;
import com.android.wslibrary.processing.WSResponseParser;
import com.android.wslibrary.processing.WsUtils;
import com.android.wslibrary.util.ServerTimeHelper;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.exoplayer2.util.Util;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.services.AudioPlayerService;
import com.mellevo.wonderpublish.services.VideoDownloadService;
import com.mellevo.wonderpublish.utils.FlavorSettings;
import com.mellevo.wonderpublish.utils.SnackbarHelper;
import com.google.android.material.snackbar.Snackbar;
import com.mellevo.wonderpublish.views.activity.BookContentActivity;
import com.mellevo.wonderpublish.views.activity.CustomMediaPlayer;
import com.mellevo.wonderpublish.views.activity.CustomPlayerActivity;
import com.mellevo.wonderpublish.views.activity.PracticeActivity;
import com.mellevo.wonderpublish.views.activity.RankActivity;
import com.mellevo.wonderpublish.views.activity.RevisionActivity;
import com.mellevo.wonderpublish.views.activity.WebLinkResourceWebView;
import com.mellevo.wonderpublish.views.adapters.ChapterAllElementsAdapter;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Locale;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONArray;
import org.json.JSONObject;
import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

public class AllElementsFragment extends Fragment {
    private final String TAG = "AllElementsFragment";
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Chapter index given to setJsonData; it is reused as chapterIndex in the audio deep links and
     * as the chapter_index extra sent to the download service.
     */
    public int selectedChapter;
    private ChapterAllElementsAdapter adapter;
    /**
     * Ids of videos shown as downloading or paused. The field is volatile because ReadVideoData
     * swaps in a whole new set from a background thread. detectDownloadingVideoData leaves at most
     * one id here, while setDownloadStatus can add more, and pauseDownload leaves the id in place.
     */
    private volatile Set<String> downloadingVideoMap = new HashSet<>();
    /**
     * Maps a resource id to the file name of its finished video in the .Videos folder. The key is
     * the third underscore-separated part of the name with ".mp4" removed, so "12_34_567.mp4" is
     * stored under "567".
     */
    private volatile HashMap<String,String> downloadedVideoMap = new HashMap<>();
    private Context mContext;
    private BroadcastReceiver videoDownloadReceiver;
    private BroadcastReceiver videoDownloadProgressReceiver;
    private ChapterElementsModel downloadingChapterElementsModel;
    private boolean isAllTabHasRecentData = false;
    /**
     * Comma-separated ids of seen resources, read from the arguments. resourceUsed tests for
     * ",id," and then appends "id,", so ",12,34," matches 34, and marking 56 turns it into
     * ",12,34,56,".
     */
    private String usedResStr;
    /**
     * Set from a resource flag in onViewCreated; while it is false, setJsonData drops every entry
     * whose sharing is "createdbyuser".
     */
    private boolean showUserResources = false;
    private final boolean showOnlyAllTab = false;

    private boolean isVideoPaused = false;
    /**
     * Holds the models whose topic name has already been URL-decoded, so a second download dialog
     * for the same object does not decode it again. For example, "A%2520" becomes "A%20" once and
     * would become "A " on a second pass. Identity comparison keeps two equal but separate models
     * apart.
     */
    private final Set<ChapterElementsModel> decodedModels = Collections.newSetFromMap(new IdentityHashMap<>());
    private FloatingActionMenu allResourceAddMenu;
    private LinearLayout filterOptionLayout;
    private CardView filterSortCard;
    private BroadcastReceiver audioBroadcastReceiver;

    private OnFragmentInteractionListener mListener;
    private RecyclerView newsFeedRecyclerView;
    private AppCompatSpinner sectionSpinner;
    private AppCompatSpinner sortSpinner;

    private ArrayAdapter sectionAdapter;
    /**
     * Labels shown in the section spinner; setJsonData refills it from the keys of
     * filterScetionMap, sorted, and then notifies sectionAdapter.
     */
    private List<String> availableSectionList;

    private ArrayAdapter sortAdapter;
    /**
     * Maps a spinner label to the resType it selects, for example "Videos" to "Reference Videos"
     * and "Test Series" to "Multiple Choice Questions". "All" maps to itself and is put in first.
     * The map is only created in onViewCreated, so labels collected by earlier setJsonData calls
     * stay in it.
     */
    private Map<String, String> filterScetionMap;
    public SnackbarHelper customSnackbar;
    private String selectedFilter;
    /**
     * Current sort choice, "Date" or "My Topics". filterElementList reads this field while
     * applying a section filter, so changing the section keeps the chosen order.
     */
    private String selectedSorting;
    /**
     * Ids already placed in the list, used to drop duplicates and handed to the adapter.
     * filterElementList refills it with every id it walks, not only the ids that match.
     */
    private List<String> resIds;
    /**
     * Flat list of the kept entries in response order, after deduplication; getChapterElementModel
     * indexes straight into it.
     */
    private List<ChapterElementsModel> chapterElementsModelList;
    private List<PurchaseHistorySectionModel> historySectionModelList;
    /**
     * Sections currently on screen. historySectionModelList keeps the full grouping, and the
     * filter builds this list from it.
     */
    private List<PurchaseHistorySectionModel> historySectionFilteredList;
    /**
     * Shop-view flag from the arguments. It is sent to analytics as FROM_SHOP, passed on to the
     * launched screens, and replaces the download dialogs with a library-only message.
     */
    private boolean mShopView;
    /**
     * Starts at -1 so the section spinner's first onItemSelected call only increments it to 0 and
     * does not filter; every later selection filters the list.
     */
    private int setupFilters = -1;

    public AllElementsFragment() {
        // Required empty public constructor
    }

    /**
     * Puts the seen-resources string and the shop flag into the arguments bundle, where onCreate
     * reads them back, so both values survive the fragment being recreated.
     */
    public static AllElementsFragment newInstance(String usedRes, boolean shopView) {
        AllElementsFragment fragment = new AllElementsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, usedRes);
        args.putBoolean(ARG_PARAM2, shopView);
        fragment.setArguments(args);
        return fragment;
    }

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Appends a "MORE" section when the show_all_tab_add_resource flag is set. Its entries carry
     * resTypes such as "Show Related Videos", which onItemClicked hands to the host's
     * onMoreResourceClicked. When the video-only flag is set, the related-videos entry is the only
     * one added. A null context adds nothing.
     */
    private void addMoreOptions(List<PurchaseHistorySectionModel> historySectionModels) {
        if (mContext != null && mContext.getResources().getBoolean(R.bool.show_all_tab_add_resource)) {
            PurchaseHistorySectionModel purchaseHistorySectionModel = new PurchaseHistorySectionModel();
            purchaseHistorySectionModel.setPurchasedDate("MORE");

            List<ChapterElementsModel> chapterElementsModelList = new ArrayList<>();
            chapterElementsModelList.add(new ChapterElementsModel("Show Related Videos",
                    "Related Videos"));
            if (!mContext.getResources().getBoolean(R.bool.show_all_tab_add_resource_only_video)) {
                chapterElementsModelList.add(new ChapterElementsModel("Show Solutions",
                        "Solutions"));
                chapterElementsModelList.add(new ChapterElementsModel("Show Work Sheet",
                        "Work Sheets"));
                chapterElementsModelList.add(new ChapterElementsModel("Show previous year paper",
                        "Previous year question papers"));
            }
            purchaseHistorySectionModel.setChapterElementsModels(chapterElementsModelList);
            historySectionModels.add(purchaseHistorySectionModel);
        }
    }

    /**
     * Shows the cancel confirmation only for an id that is currently downloading or paused; any
     * other id is ignored.
     */
    public void cancelDownload(ChapterElementsModel chapterElementsModel) {
        if (downloadingVideoMap.contains(chapterElementsModel.getId())) {
            // Show confirmation dialog
            showCancelDownloadConfirmationAlert(chapterElementsModel);
        }
    }

    /**
     * Runs on ReadVideoData's background thread. It reads the stored active and paused download
     * records and rebuilds downloadingVideoMap from them. An active record counts only while
     * VideoDownloadService is running, and in that case the method returns with just that id.
     * Otherwise the paused record's id, if any, is used and isVideoPaused is set.
     */
    private void detectDownloadingVideoData() {
        Set<String> downloading = new HashSet<>();

        LibraryDataSource libraryDataSource = new LibraryDataSource(mContext, "WonderLibraryUserDB");
        //Get a database instance
        libraryDataSource.openDatabase();
        String activeJsonString = libraryDataSource.getGeneralData("videoDownloadActive");
        String pausedJsonString = libraryDataSource.getGeneralData("videoDownloadPaused");
        // The database is closed straight after the two reads, so all the JSON parsing below runs
        // without holding it open.
        libraryDataSource.close();

        if (activeJsonString != null && !activeJsonString.isEmpty()) {
            ChapterElementsModel chapterElementsModel = (ChapterElementsModel) WSResponseParser.fromJson(activeJsonString, ChapterElementsModel.class);
            // An active record left behind after the service has stopped is skipped, so control
            // falls through to the paused record.
            if (chapterElementsModel != null && WsUtils.isServiceRunning(mContext, VideoDownloadService.class)) {
                isVideoPaused = false;
                downloading.add(chapterElementsModel.getId());
                Log.e(TAG, "detectDownloadingVideoData: " + chapterElementsModel.getId());
                // The whole set is replaced in one assignment, so the main thread sees either the
                // old set or the new one, never a partly built set.
                downloadingVideoMap = downloading;
                return;
            }
        }
        if (pausedJsonString != null && !pausedJsonString.isEmpty()) {
            ChapterElementsModel chapterElementsModel = (ChapterElementsModel) WSResponseParser.fromJson(pausedJsonString, ChapterElementsModel.class);
            if (chapterElementsModel != null) {
                isVideoPaused = true;
                downloading.add(chapterElementsModel.getId());
            }
        }
        downloadingVideoMap = downloading;
    }

    /**
     * Rebuilds downloadedVideoMap by scanning the app's external files directory for non-empty
     * files under .Videos. It also runs on the background thread, which can finish after onDetach
     * has cleared mContext, so it falls back to getContext and stops quietly when both are null.
     */
    private void detectVideoData() {
        HashMap<String, String> downloaded = new HashMap<>();
        Context context = mContext;
        if (context == null) {
            context = getContext();
            if (context == null) {
                Log.e(TAG, "detectVideoData: mContext is null");
                return;
            }
        }
        File directory = new File(context.getExternalFilesDir(null) + "/.Videos/");
        // listFiles returns null when the path is not a readable directory, so the null and length
        // checks come before the loop.
        if (directory.exists() && directory.listFiles() != null && directory.listFiles().length != 0) {
            for (File videoFile : directory.listFiles()) {
                if (videoFile == null) {
                    continue;
                }
                // The name is expected to follow the bookId_topicId_resourceId pattern that
                // showDownloadConfirmationAlert builds, so the third part is the resource id.
                // Zero-length files, such as partial downloads, are not counted.
                String[] splitFileName = videoFile.getName().split("_");
                if (videoFile.exists() && videoFile.length() > 0) {
                    downloaded.put(splitFileName[2].replace(".mp4", ""), videoFile.getName());
                }
            }
        }
        downloadedVideoMap = downloaded;
    }

    /**
     * Fails fast with a RuntimeException unless the host implements the listener. It then keeps
     * the context, starts the background read of download state, and refreshes the server time
     * that the live-video and test-window checks later compare against.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        this.mContext = context;
        // The task can finish before any adapter exists; in that case its onPostExecute does
        // nothing, and makeHistoryView picks up the collected maps when it builds the adapter.
        new ReadVideoData().execute();
        ServerTimeHelper.getInstance().refreshAndLogTime();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, usedResStr stays null, and refreshUsedRes and resourceUsed then fail
        // on their string calls, so the fragment must be created through newInstance.
        if (getArguments() != null) {
            usedResStr = getArguments().getString(ARG_PARAM1);
            mShopView = getArguments().getBoolean(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_notifi_feed, container, false);
        // Only the list and the two filter containers are looked up here; onViewCreated wires the
        // spinners, the floating menu and the receivers.
        newsFeedRecyclerView = view.findViewById(R.id.newsFeedRecyclerView);
        filterOptionLayout = view.findViewById(R.id.filterOptionLayout);
        filterSortCard = view.findViewById(R.id.filterSortCard);
        return view;
    }

    @Override
    public void onDetach() {
        // Drops the host references. From here on, setJsonData and refreshUsedRes see a null
        // mContext and return without doing anything.
        super.onDetach();
        mListener = null;
        mContext = null;
        unRegisterDownloadReceivers();
    }

    /**
     * Chooses what to do from the resource type and then from the action label the adapter passes.
     * Most branches log an analytics event with the book id, the topic id, the resource id and a
     * FROM_SHOP flag, open a screen, and then call resourceUsed to mark the item as seen. A type
     * that matches no case does nothing.
     */
    public void onItemClicked(ChapterElementsModel chapterElementsModel,String action, int position, int adapterPosition) {
        Bundle params;
        switch (chapterElementsModel.getResType()) {
            // These four types only come from the MORE section built by addMoreOptions.
            case "Show Solutions":
            case "Show Related Videos":
            case "Show Work Sheet":
            case "Show previous year paper":
                mListener.onMoreResourceClicked(chapterElementsModel);
                break;
            case "Notes":
                params = new Bundle();
                params.putString("item_name", "BookId: " + chapterElementsModel.getBookId());
                params.putString("item_id", "ChapterId: " + chapterElementsModel.getTopicId());
                params.putString("RES_ID", "ResId: " + chapterElementsModel.getId());
                if (mShopView)
                    params.putString("FROM_SHOP", "From_Shop: true");
                else
                    params.putString("FROM_SHOP", "From_Shop: false");
                params.putString("content_type", "item_read");

                FirebaseAnalytics.getInstance(mContext).logEvent("Book_Open_Read_All_Tab", params);

                // The host opens the reader; this branch does not call resourceUsed itself.
                mListener.startReading(chapterElementsModel);
                break;
            case "Reference Web Links":
                params = new Bundle();
                params.putString("item_name", "BookId: " + chapterElementsModel.getBookId());
                params.putString("item_id", "ChapterId: " + chapterElementsModel.getTopicId());
                params.putString("RES_ID", "ResId: " + chapterElementsModel.getId());
                if (mShopView)
                    params.putString("FROM_SHOP", "From_Shop: true");
                else
                    params.putString("FROM_SHOP", "From_Shop: false");
                params.putString("content_type", "item_solution");

                FirebaseAnalytics.getInstance(mContext).logEvent("Book_Open_Solution", params);

                // resourceUsed runs right after handleWebClicked, so the link is marked seen even
                // when handleWebClicked only showed the no-network message.
                handleWebClicked(chapterElementsModel);
                resourceUsed(chapterElementsModel.getId(), chapterElementsModel.getResType(), position, adapterPosition);
                break;
            case "Reference Videos":
                NetworkChecker networkChecker = new NetworkChecker();
                String path = "";
                // Only the bare file name from the map is sent as videoPath; an empty path means
                // the video is not stored on the device.
                if(downloadedVideoMap.containsKey(chapterElementsModel.getId())){
                    path = downloadedVideoMap.get(chapterElementsModel.getId());
                }
                // A stored video with the WATCH NOW action plays offline, with no network check
                // and no analytics event. Every other video action needs a connection.
                if (path != null && !path.isEmpty() && action.equalsIgnoreCase("WATCH NOW")) {
                    // Stopping the audio service and clearing the saved track first keeps audio
                    // from playing on while the offline player is open.
                    stopAudio();
                    Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack("");
                    Intent customvideoPlayerIntent = new Intent(mContext, CustomPlayerActivity.class);
                    customvideoPlayerIntent.putExtra("videoUrl", "");
                    customvideoPlayerIntent.putExtra("shopView", false);
                    customvideoPlayerIntent.putExtra("intent", "videos");
                    customvideoPlayerIntent.putExtra("resLink", "");
                    customvideoPlayerIntent.putExtra("playOffline", true);
                    customvideoPlayerIntent.putExtra("videoPath", path);
                    customvideoPlayerIntent.putExtra("chapterDetail", chapterElementsModel);
                    startActivity(customvideoPlayerIntent);

                } else {
                    if (networkChecker.isNetworkAvailable(mContext)) {
                        params = new Bundle();
                        params.putString("item_name", "BookId: " + chapterElementsModel.getBookId());
                        params.putString("item_id", "ChapterId: " + chapterElementsModel.getTopicId());
                        params.putString("RES_ID", "ResId: " + chapterElementsModel.getId());
                        if (mShopView)
                            params.putString("FROM_SHOP", "From_Shop: true");
                        else
                            params.putString("FROM_SHOP", "From_Shop: false");
                        params.putString("content_type", "item_video");
                        FirebaseAnalytics.getInstance(mContext).logEvent("Book_Open_Video", params);
                        // An empty action only records the analytics event.
                        if (action.isEmpty()) {
                            // Not taking any action
                        } else if (action.equalsIgnoreCase("LISTEN NOW")) {
                            // Open video in audio mode
                            if (chapterElementsModel.getVideoPlayer() != null && chapterElementsModel.getVideoPlayer().equalsIgnoreCase("custom")) {
                                LibraryDataSource libraryDataSource = new LibraryDataSource(Mellevo.getInstance().getContext(), "WonderLibraryUserDB");
                                libraryDataSource.openDatabase();
                                WonderBook wonderBook = libraryDataSource.getBook(chapterElementsModel.getBookId());
                                boolean boughtBook = false;
                                if (wonderBook != null) {
                                    // An offer price counts as bought only if it is non-empty and
                                    // is neither "null" nor "0.0". The check is on the text, so
                                    // "199.0" gives true, "0.0" gives false, and "0" gives true.
                                    if (wonderBook.getOfferPrice() != null && !wonderBook.getOfferPrice().isEmpty() && !wonderBook.getOfferPrice().equalsIgnoreCase("null") && !wonderBook.getOfferPrice().equalsIgnoreCase("0.0")) {
                                        boughtBook = true;
                                    }
                                } else {
                                    // When the book is not in the library table, the user-book
                                    // table is used. A null result leaves boughtBook false.
                                    wonderBook = libraryDataSource.getUserBook(chapterElementsModel.getBookId());
                                    if (wonderBook != null && wonderBook.getOfferPrice() != null && !wonderBook.getOfferPrice().isEmpty() && !wonderBook.getOfferPrice().equalsIgnoreCase("null") && !wonderBook.getOfferPrice().equalsIgnoreCase("0.0")) {
                                        boughtBook = true;
                                    }
                                }
                                libraryDataSource.close();
                                String finalAudioLink;
                                String isLive = null;
                                // Start times are stored with '#' instead of ':', so "10#30#00"
                                // becomes "10:30:00" before parsing. A missing value, an empty
                                // value or "null" skips the live check.
                                if (chapterElementsModel.getTestStartDate() != null && !chapterElementsModel.getTestStartDate().isEmpty() && !chapterElementsModel.getTestStartDate().equalsIgnoreCase("null")) {
                                    isLive = chapterElementsModel.getTestStartDate().replace("#", ":");
                                }
                                if (isLive != null && !isLive.isEmpty()) {
                                    LocalDateTime dateTime = stringToDate(isLive);
                                    // liveIn is the scheduled start minus the server clock in
                                    // milliseconds. With a start of 10:30:00 and a server time of
                                    // 10:31:00 it is -60000, which is below zero, so the stream
                                    // has started. Zero or more shows "Video has not started", and
                                    // the break leaves the switch.
                                    long liveIn = dateTime.toDateTime().getMillis() - ServerTimeHelper.getInstance().getServerTime().toDateTime().getMillis();
                                    if (liveIn < 0) {
                                        // The computed boughtBook goes into resPaid, the chapter
                                        // name is URI-encoded, and the resource id appears both as
                                        // resId and as id.
                                        finalAudioLink = String.format(ApiEndpoints.wsLibraryBaseUrl + mContext.getResources().getString(R.string.resource_deep_link) + "bookId=%s&chapterId=%s&resId=%s&resType=%s&resPaid=%s&boughtBook=false&chapterIndex=%s&fromAudio=true&fromScreen=%s&chapterName=%s&id=%s",
                                                chapterElementsModel.getBookId(),
                                                chapterElementsModel.getTopicId(),
                                                chapterElementsModel.getId(),
                                                "AUDIOLINK",
                                                boughtBook,
                                                selectedChapter,
                                                "allTab",
                                                Uri.encode(chapterElementsModel.getTopicName()),
                                                chapterElementsModel.getId()
                                        );
                                        // The indefinite snackbar stays up while the short link is
                                        // requested; it goes away only when the user taps OK.
                                        customSnackbar.showWithAction("Preparing Audio Channel", "OK", Snackbar.LENGTH_INDEFINITE, () -> {
                                            customSnackbar.dismiss();
                                        });
                                        final String[] shareAudio = new String[1];
                                        // The short dynamic link is built asynchronously. Only on
                                        // success is the item marked seen, AudioPlayerService
                                        // started with the short link as its share link, and the
                                        // host told that audio changed. On failure no service
                                        // starts.
                                        FirebaseDynamicLinks.getInstance().createDynamicLink().setLink(Uri.parse(finalAudioLink))
                                                .setDomainUriPrefix("https://app-links.example")
                                                // Open links with this app on Android
                                                .setAndroidParameters(
                                                        new DynamicLink.AndroidParameters.Builder("com.mellevo.wonderpublish").build())
                                                // Open links with the iOS app on iOS
                                                .setIosParameters(new DynamicLink.IosParameters.Builder(getString(R.string.ios_package_name)).setAppStoreId(getString(R.string.ios_app_store_id)).build())
                                                .buildShortDynamicLink()
                                                .addOnCompleteListener( task -> {
                                                    if (task.isSuccessful()) {
                                                        Uri shortLink = task.getResult().getShortLink();
                                                        shareAudio[0] = shortLink.toString();

                                                        resourceUsed(chapterElementsModel.getId(), chapterElementsModel.getResType(), position, adapterPosition);
                                                        Intent audioIntent = new Intent(mContext, AudioPlayerService.class);
                                                        audioIntent.putExtra("videoUrl", "http://www.youtube.com/watch?v=" + chapterElementsModel.getResLink());
                                                        audioIntent.putExtra("shopView", mShopView);
                                                        audioIntent.putExtra("intent", "videos");
                                                        audioIntent.putExtra("resLink", chapterElementsModel.getResLink());
                                                        audioIntent.putExtra("audioTitle", chapterElementsModel.getResName());
                                                        audioIntent.putExtra("chapterDetail", chapterElementsModel);
                                                        audioIntent.setAction("Start_Service");
                                                        audioIntent.putExtra("shareAudio", shortLink.toString());
                                                        // ExoPlayer's Util.startForegroundService calls
                                                        // startForegroundService on Android O and later and
                                                        // startService before that.
                                                        Util.startForegroundService(mContext, audioIntent);
                                                        ((BookContentActivity) mContext).onAudioStatusChanged();
                                                    } else {
                                                        shareAudio[0] = finalAudioLink;
                                                    }

                                                });
                                    } else {
                                        customSnackbar.showWithAction("Video has not started", "OK", Snackbar.LENGTH_INDEFINITE, () -> {
                                            customSnackbar.dismiss();
                                        });
                                        break;
                                    }
                                } else {
                                    // With no start date the same link is built and audio starts
                                    // without any time check.
                                    finalAudioLink = String.format(ApiEndpoints.wsLibraryBaseUrl + mContext.getResources().getString(R.string.resource_deep_link) + "bookId=%s&chapterId=%s&resId=%s&resType=%s&resPaid=%s&boughtBook=false&chapterIndex=%s&fromAudio=true&fromScreen=%s&chapterName=%s&id=%s",
                                            chapterElementsModel.getBookId(),
                                            chapterElementsModel.getTopicId(),
                                            chapterElementsModel.getId(),
                                            "AUDIOLINK",
                                            boughtBook,
                                            selectedChapter,
                                            "allTab",
                                            Uri.encode(chapterElementsModel.getTopicName()),
                                            chapterElementsModel.getId()
                                    );
                                    customSnackbar.showWithAction("Preparing Audio Channel", "OK", Snackbar.LENGTH_INDEFINITE, () -> {
                                        customSnackbar.dismiss();
                                    });
                                    final String[] shareAudio = new String[1];
                                    FirebaseDynamicLinks.getInstance().createDynamicLink().setLink(Uri.parse(finalAudioLink))
                                            .setDomainUriPrefix("https://app-links.example")
                                            // Open links with this app on Android
                                            .setAndroidParameters(
                                                    new DynamicLink.AndroidParameters.Builder("com.mellevo.wonderpublish").build())
                                            // Open links with the iOS app on iOS
                                            .setIosParameters(new DynamicLink.IosParameters.Builder(getString(R.string.ios_package_name)).setAppStoreId(getString(R.string.ios_app_store_id)).build())
                                            .buildShortDynamicLink()
                                            .addOnCompleteListener( task -> {
                                                if (task.isSuccessful()) {
                                                    Uri shortLink = task.getResult().getShortLink();
                                                    shareAudio[0] = shortLink.toString();

                                                    Intent audioIntent = new Intent(mContext, AudioPlayerService.class);
                                                    audioIntent.putExtra("videoUrl", "http://www.youtube.com/watch?v=" + chapterElementsModel.getResLink());
                                                    audioIntent.putExtra("shopView", mShopView);
                                                    audioIntent.putExtra("intent", "videos");
                                                    audioIntent.putExtra("resLink", chapterElementsModel.getResLink());
                                                    audioIntent.putExtra("audioTitle", chapterElementsModel.getResName());
                                                    audioIntent.putExtra("chapterDetail", chapterElementsModel);
                                                    audioIntent.setAction("Start_Service");
                                                    audioIntent.putExtra("shareAudio", shortLink.toString());
                                                    Util.startForegroundService(mContext, audioIntent);
                                                    // In this branch resourceUsed runs after the service
                                                    // has started, while the live branch runs it first;
                                                    // both mark the item seen only once the link request
                                                    // succeeds.
                                                    resourceUsed(chapterElementsModel.getId(), chapterElementsModel.getResType(), position, adapterPosition);
                                                    ((BookContentActivity) mContext).onAudioStatusChanged();
                                                } else {
                                                    shareAudio[0] = finalAudioLink;
                                                }
                                            });
                                }
                            }
                        } else if (action.equalsIgnoreCase("Stop Audio")) {
                            // Stop watching video
                            Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack("");
                            stopAudio();
                        } else if (action.equalsIgnoreCase("WATCH NOW")) {
                            // The custom player path uses the same live-time check as LISTEN NOW
                            // and opens CustomMediaPlayer with a YouTube watch URL built from
                            // resLink.
                            if (chapterElementsModel.getVideoPlayer() != null && chapterElementsModel.getVideoPlayer().equalsIgnoreCase("custom")) {
                                // Like the LISTEN NOW path, a missing or "null" start date plays
                                // at once.
                                String isLive = isNotNullorEmpty(chapterElementsModel.getTestStartDate()) ? chapterElementsModel.getTestStartDate().replace("#", ":") : null;
                                if (isLive != null && !isLive.isEmpty()) {
                                    LocalDateTime dateTime = stringToDate(isLive);
                                    long liveIn = dateTime.toDateTime().getMillis() - ServerTimeHelper.getInstance().getServerTime().toDateTime().getMillis();
                                    // Only a start time already past the server clock opens the
                                    // player; otherwise the snackbar is shown and the break skips
                                    // resourceUsed.
                                    if (liveIn < 0) {
                                        Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack("");
                                        stopAudio();
                                        Intent customvideoPlayerIntent = new Intent(mContext, CustomMediaPlayer.class);
                                        customvideoPlayerIntent.putExtra("videoUrl", "http://www.youtube.com/watch?v=" + chapterElementsModel.getResLink());
                                        customvideoPlayerIntent.putExtra("shopView", mShopView);
                                        customvideoPlayerIntent.putExtra("intent", "videos");
                                        customvideoPlayerIntent.putExtra("resLink", chapterElementsModel.getResLink());
                                        customvideoPlayerIntent.putExtra("chapterDetail", chapterElementsModel);
                                        startActivity(customvideoPlayerIntent);
                                        resourceUsed(chapterElementsModel.getId(), chapterElementsModel.getResType(), position, adapterPosition);
                                    } else {
                                        customSnackbar.showWithAction("Video has not started", "OK", Snackbar.LENGTH_INDEFINITE, () -> {
                                            customSnackbar.dismiss();
                                        });
                                        break;
                                    }
                                } else {
                                    Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack("");
                                    stopAudio();
                                    Intent customvideoPlayerIntent = new Intent(mContext, CustomMediaPlayer.class);
                                    customvideoPlayerIntent.putExtra("videoUrl", "http://www.youtube.com/watch?v=" + chapterElementsModel.getResLink());
                                    customvideoPlayerIntent.putExtra("shopView", mShopView);
                                    customvideoPlayerIntent.putExtra("intent", "videos");
                                    customvideoPlayerIntent.putExtra("resLink", chapterElementsModel.getResLink());
                                    customvideoPlayerIntent.putExtra("chapterDetail", chapterElementsModel);
                                    startActivity(customvideoPlayerIntent);
                                    resourceUsed(chapterElementsModel.getId(), chapterElementsModel.getResType(), position, adapterPosition);
                                }
                            } else {
                                // Any other player hands the watch URL to an ACTION_VIEW intent.
                                // If no activity can take it, startActivity throws
                                // ActivityNotFoundException, and the same URL opens in the in-app
                                // web view instead. In both cases the item is marked seen.
                                Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack("");
                                stopAudio();
                                Intent youtubeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + chapterElementsModel.getResLink()));
                                try {
                                    startActivity(youtubeIntent);
                                    resourceUsed(chapterElementsModel.getId(), chapterElementsModel.getResType(), position, adapterPosition);
                                } catch (ActivityNotFoundException e) {
                                    Intent intent = new Intent(mContext, WebLinkResourceWebView.class);
                                    intent.putExtra("resourceUrl_View", "http://www.youtube.com/watch?v=" + chapterElementsModel.getResLink());
                                    intent.putExtra("shopView", mShopView);
                                    intent.putExtra("intent", "videos");
                                    startActivity(intent);
                                    resourceUsed(chapterElementsModel.getId(), chapterElementsModel.getResType(), position, adapterPosition);
                                }
                            }
                        }
                    } else {
                        // With no connection nothing is opened and nothing is marked seen.
                        customSnackbar.showWithAction("No network available.", "OK", Snackbar.LENGTH_INDEFINITE, () -> {
                            customSnackbar.dismiss();
                        });
                    }
                }
                break;
            case "Multiple Choice Questions":
                // For quizzes the action label decides the screen; an empty label or one matching
                // no case does nothing.
                if (!action.isEmpty()) {
                    switch (action) {
                        case "LEARN":
                            params = new Bundle();
                            params.putString("item_name", "BookId: " + chapterElementsModel.getBookId());
                            params.putString("item_id", "ChapterId: " + chapterElementsModel.getTopicId());
                            params.putString("QUIZ_ID", "QuizId: " + chapterElementsModel.getId());
                            if (mShopView)
                                params.putString("FROM_SHOP", "From_Shop: true");
                            else
                                params.putString("FROM_SHOP", "From_Shop: false");
                            params.putString("content_type", "item_learn");
                            FirebaseAnalytics.getInstance(mContext).logEvent("Book_Open_Learn", params);
                            ((BookContentActivity) mContext).openLearn(chapterElementsModel, true);
                            resourceUsed(chapterElementsModel.getId(), chapterElementsModel.getResType(), position, adapterPosition);
                            break;
                        case "PRACTICE NOW":
                        case "TAKE TEST":
                        case "RE-ATTEMPT":
                            params = new Bundle();
                            params.putString("item_name", "BookId: " + chapterElementsModel.getBookId());
                            params.putString("item_id", "ChapterId: " + chapterElementsModel.getTopicId());
                            params.putString("QUIZ_ID", "QuizId: " + chapterElementsModel.getId());
                            if (mShopView)
                                params.putString("FROM_SHOP", "From_Shop: true");
                            else
                                params.putString("FROM_SHOP", "From_Shop: false");
                            params.putString("content_type", "item_practice");
                            FirebaseAnalytics.getInstance(mContext).logEvent("Book_Open_Practice", params);
                            // The test window is checked only when a start time is present; a null
                            // start leaves isLive empty and skips the check. A start time is
                            // expected to come with an end time in the same '#'-separated form.
                            String isLive = "";
                            if(chapterElementsModel.getTestStartDate() != null){
                                isLive = chapterElementsModel.getTestStartDate().replace("#", ":");
                            }
                            // Before the start the user sees "Cannot start test before time." and
                            // the method returns; after the end the test is reported as expired.
                            // Otherwise the host's checkType receives the topic id through
                            // Integer.parseInt, so the topic id must be numeric or a
                            // NumberFormatException follows, and the live flag is true whenever a
                            // real start date exists.
                            if (isLive != null && !isLive.isEmpty()) {
                                String endDateStr = chapterElementsModel.getTestEndDate().replace("#", ":");
                                LocalDateTime startingDate = stringToDate(isLive);
                                LocalDateTime endDate = stringToDate(endDateStr);
                                if (ServerTimeHelper.getInstance().getServerTime().isBefore(startingDate)) {
                                    customSnackbar.showWithAction("Cannot start test before time.", "OK", Snackbar.LENGTH_INDEFINITE, () -> {
                                        customSnackbar.dismiss();
                                    });
                                    return;
                                } else if (ServerTimeHelper.getInstance().getServerTime().isAfter(endDate)) {
                                    customSnackbar.showWithAction("This test has expired", "OK", Snackbar.LENGTH_INDEFINITE, () -> {
                                        customSnackbar.dismiss();
                                    });
                                    return;
                                }
                            }

                            ((BookContentActivity) mContext).checkType(
                                    chapterElementsModel.getResType(),
                                    chapterElementsModel.getResLink(),
                                    chapterElementsModel.getBookId(),
                                    Integer.parseInt(chapterElementsModel.getTopicId()),
                                    chapterElementsModel.getId(),
                                    mShopView, isNotNullorEmpty(chapterElementsModel.getTestStartDate()), false, true);
                            break;
                        case "SHOW RANK":
                            params = new Bundle();
                            params.putString("item_name", "BookId: " + chapterElementsModel.getBookId());
                            params.putString("item_id", "ChapterId: " + chapterElementsModel.getTopicId());
                            params.putString("QUIZ_ID", "QuizId: " + chapterElementsModel.getId());
                            if (mShopView)
                                params.putString("FROM_SHOP", "From_Shop: true");
                            else
                                params.putString("FROM_SHOP", "From_Shop: false");
                            params.putString("content_type", "item_show_rank");
                            FirebaseAnalytics.getInstance(mContext).logEvent("Book_Open_Show_Rank", params);
                            // The rank view is also sent to the server log, with id and resId both
                            // set to the resource id and fromTab set to "all".
                            HashMap<String, String> logPrams = new HashMap<>();
                            logPrams.put("id", chapterElementsModel.getId());
                            logPrams.put("resId", chapterElementsModel.getId());
                            logPrams.put("fromTab", "all");
                            logPrams.put("actionName", "rank");
                            logPrams.put("viewFrom", "");
                            new RequestHelper().postUserLog(logPrams);
                            Intent i = new Intent(mContext, RankActivity.class);
                            i.putExtra("bookId", chapterElementsModel.getBookId());
                            i.putExtra("testSeriesBook", true);
                            i.putExtra("resId", chapterElementsModel.getId());
                            // This branch starts RankActivity through the host context rather than
                            // the fragment.
                            mContext.startActivity(i);
                            resourceUsed(chapterElementsModel.getId(), chapterElementsModel.getResType(), position, adapterPosition);
                            break;
                    }
                }
                break;
            case "QA":
                params = new Bundle();
                params.putString("item_name", "BookId: " + chapterElementsModel.getBookId());
                params.putString("item_id", "ChapterId: " + chapterElementsModel.getTopicId());
                params.putString("QA_ID", "QuizId: " + chapterElementsModel.getId());
                if (mShopView)
                    params.putString("FROM_SHOP", "From_Shop: true");
                else
                    params.putString("FROM_SHOP", "From_Shop: false");
                params.putString("content_type", "item_qa");
                FirebaseAnalytics.getInstance(mContext).logEvent("Book_Open_QA", params);
                // Logged as a "practice" action before PracticeActivity opens. The quiz id sent is
                // resLink, while resId carries the model id.
                HashMap<String, String> logPrams = new HashMap<>();
                logPrams.put("id", chapterElementsModel.getId());
                logPrams.put("resId", chapterElementsModel.getId());
                logPrams.put("fromTab", "all");
                logPrams.put("actionName", "practice");
                logPrams.put("viewFrom", "");
                new RequestHelper().postUserLog(logPrams);
                Intent i = new Intent(mContext, PracticeActivity.class);
                i.putExtra("activityType", chapterElementsModel.getResName());
                i.putExtra("bookId", chapterElementsModel.getBookId());
                i.putExtra("chapterid", chapterElementsModel.getTopicId());
                i.putExtra("quizId", chapterElementsModel.getResLink());
                i.putExtra("shopview", mShopView);
                i.putExtra("quizType", "QA");
                i.putExtra("resId", chapterElementsModel.getId());
                i.putExtra("pageContext", "learn");
                // FLAG_ACTIVITY_NEW_TASK is added only below Android N.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                startActivity(i);
                resourceUsed(chapterElementsModel.getId(), chapterElementsModel.getResType(), position, adapterPosition);
                break;
            case "KeyValues":
                params = new Bundle();
                params.putString("item_name", "BookId: " + chapterElementsModel.getBookId());
                params.putString("item_id", "ChapterId: " + chapterElementsModel.getTopicId());
                params.putString("REVISION_ID", "RevisionId: " + chapterElementsModel.getId());
                if (mShopView)
                    params.putString("FROM_SHOP", "From_Shop: true");
                else
                    params.putString("FROM_SHOP", "From_Shop: false");
                params.putString("content_type", "item_revision");
                FirebaseAnalytics.getInstance(mContext).logEvent("Book_Open_Revision", params);
                // logPrams and i were declared in the QA case. All case labels of a switch share
                // one scope, so they are only reassigned here; moving or removing the QA
                // declarations would stop this case from compiling.
                logPrams = new HashMap<>();
                logPrams.put("id", chapterElementsModel.getId());
                logPrams.put("resId", chapterElementsModel.getId());
                logPrams.put("fromTab", "all");
                logPrams.put("actionName", "revision");
                logPrams.put("viewFrom", "");
                new RequestHelper().postUserLog(logPrams);
                // RevisionActivity gets the model id as both quizId and resId, unlike QA, which
                // sends resLink as its quiz id.
                i = new Intent(mContext, RevisionActivity.class);
                i.putExtra("quizId", chapterElementsModel.getId());
                i.putExtra("type", chapterElementsModel.getResType());
                i.putExtra("title", chapterElementsModel.getResName());
                i.putExtra("chapterName", chapterElementsModel.getTopicName());
                i.putExtra("resId", chapterElementsModel.getId());
                i.putExtra("syllabus", chapterElementsModel.getSyllabus());
                i.putExtra("chapterId", chapterElementsModel.getTopicId());
                startActivity(i);
                resourceUsed(chapterElementsModel.getId(), chapterElementsModel.getResType(), position, adapterPosition);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The receiver is registered in every onResume and set to null here, so each pause removes
        // exactly the instance its resume added.
        if (audioBroadcastReceiver != null) {
            mContext.unregisterReceiver(audioBroadcastReceiver);
            audioBroadcastReceiver = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //Register to AudioPlayerService to receive error updates
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("AUDIO_ERROR");
        audioBroadcastReceiver = new AudioPlayerBroadcastReceiver();
        // This is registered on every resume through mContext and unregistered again in
        // onPause.
        mContext.registerReceiver(audioBroadcastReceiver, intentFilter);
        // Rebinding every row on resume shows changes made in other screens. Any exception from
        // the adapter is logged so that resuming continues.
        try{
        if( adapter != null) {
            adapter.notifyDataSetChanged();
        }
    } catch (Exception e){
            Log.e("AllElementFragment", "Exception", e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Creates the collections that setJsonData relies on; a setJsonData call before this point
        // would hit a null resIds.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        allResourceAddMenu = view.findViewById(R.id.allResourceAddMenu);
        filterScetionMap = new HashMap<>();
        availableSectionList = new ArrayList<>();
        resIds = new ArrayList<>();

        if( mContext != null){
            // Resource flags switch the filter row, the sort card and the add-resource menu on or
            // off; the sort card follows showUserResources, which also decides whether
            // user-created entries are kept.
            showUserResources = mContext.getResources().getBoolean(R.bool.show_user_resources_in_all_tab);
            filterOptionLayout.setVisibility(mContext.getResources().getBoolean(R.bool.show_only_all_tab) ? View.VISIBLE : View.GONE );
            filterSortCard.setVisibility(showUserResources ? View.VISIBLE : View.GONE);
            allResourceAddMenu.setVisibility(mContext.getResources().getBoolean(R.bool.allow_adding_resources) ? View.VISIBLE : View.GONE);
        }

        // "All" is seeded first so it is always one of the section labels, and the defaults match
        // the first entry of each spinner.
        filterScetionMap.put("All", "All");
        selectedFilter = "All";
        selectedSorting = "Date";

        // Listener for All Resource Add Menu
        FloatingActionButton addNewVideoBtn = (FloatingActionButton) view.findViewById(R.id.addNewVideoBtn);
        FloatingActionButton addRelatedVideoBtn = (FloatingActionButton) view.findViewById(R.id.addRelatedVideoBtn);
        FloatingActionButton addRelatedReferenceBtn = (FloatingActionButton) view.findViewById(R.id.addRelatedReferenceBtn);
        FloatingActionButton addRevisionBtn = (FloatingActionButton) view.findViewById(R.id.addRevisionBtn);

        sectionSpinner = view.findViewById(R.id.sectionSpinner);
        // The section spinner adapter wraps availableSectionList directly, so setJsonData's
        // in-place refill followed by notifyDataSetChanged updates the choices.
        sectionAdapter = new ArrayAdapter(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, availableSectionList);
        sectionSpinner.setAdapter(sectionAdapter);
        // The listener is attached in a post to the view's queue, after the spinner has its
        // adapter; together with setupFilters, the first selection event is ignored.
        sectionSpinner.post(() -> {
            sectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if( setupFilters < 0){
                        setupFilters++;
                    }else {
                        // Filtering is done by position in the sorted label list, and an empty
                        // sort string tells filterElementList to keep the sort already chosen.
                        selectedFilter = availableSectionList.get(position);
                        filterElementList(selectedFilter, "");
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        });
        sortSpinner = view.findViewById(R.id.sortSpinner);
        // Position 0 is "Date" and position 1 is "My Topics", matching the list given to
        // sortAdapter. An empty filter string makes filterElementList re-sort only the sections
        // already on screen.
        sortSpinner.post(() -> {
            sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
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
            });
        });
        sortAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, Arrays.asList("Date", "My Topics"));
        sortSpinner.setAdapter(sortAdapter);

        historySectionFilteredList = new ArrayList<>();
        // A tap on the menu button goes to the host, which gets the menu itself to open or close.
        allResourceAddMenu.setOnMenuButtonClickListener(v -> mListener.onAllElementFabMenuClicked(allResourceAddMenu));
        allResourceAddMenu.setClosedOnTouchOutside(true);

        // A single listener serves all four buttons: it passes the tapped view id to the host and
        // closes the menu with animation.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onAllElementFabClicked(view.getId());
                allResourceAddMenu.close(true);
            }
        };

        addNewVideoBtn.setOnClickListener(onClickListener);
        addRelatedVideoBtn.setOnClickListener(onClickListener);
        addRelatedReferenceBtn.setOnClickListener(onClickListener);
        addRevisionBtn.setOnClickListener(onClickListener);

        // Handles result broadcasts from the download service; it is registered with the local
        // broadcast manager only while some download is tracked.
        videoDownloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleVideoDownload(intent);
            }
        };
        // Passes each progress broadcast's resource id, percentage and text to the adapter. If the
        // adapter throws, that row is reset to 0 and empty text instead.
        videoDownloadProgressReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int progress = intent.getIntExtra("current_percentage", 0);
                if (progress > 0) {
                    ChapterElementsModel model = Mellevo.getInstance().getWonderPrefs().getDownloadVideoChapterObject();
                    if (Mellevo.getInstance().getWonderPrefs().isDownloadVideoFirstTime()) {
                        model.getDownloadingFromTab().equalsIgnoreCase("all_tab");
                    }
                }
                if(adapter != null ) {
                    try {
                        adapter.updateDownloadingStatus(intent.getStringExtra("resourceId"), intent.getIntExtra("current_percentage", 0), intent.getStringExtra("current_progress_text"));
                    } catch (Exception e){
                        adapter.updateDownloadingStatus(intent.getStringExtra("resourceId"), 0, "");
                    }
                }
            }
        };
    }

    /**
     * Works only for a tracked download and only with a connection; otherwise nothing happens. It
     * sends a "pause" action to VideoDownloadService, as a foreground start on Android O and
     * later, and flips the row to not downloading, while the id stays in downloadingVideoMap.
     */
    public void pauseDownload(ChapterElementsModel chapterElementsModel) {
        if (downloadingVideoMap.contains(chapterElementsModel.getId())) {
            NetworkChecker networkChecker = new NetworkChecker();
            if (networkChecker.isNetworkAvailable(mContext)) {
                Intent i = new Intent(mContext, VideoDownloadService.class);
                i.putExtra("download_service_id", chapterElementsModel.getId());
                i.setAction("pause");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mContext.startForegroundService(i);
                } else {
                    mContext.startService(i);
                }
                adapter.setDownloadingStatus(chapterElementsModel.getId(), false);
                customSnackbar.show("Video download has been paused...",Snackbar.LENGTH_LONG);
            }
        }
    }

    public void printDifference(Date startDate) {
        Date endDate = new Date();

        //milliseconds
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
     * Rebinds every row of whatever adapter is attached, if there is one.
     */
    public void refreshList() {
        if (newsFeedRecyclerView.getAdapter() != null) {
            newsFeedRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    public void refreshUsedRes() {
        // Does nothing once the fragment is detached. Otherwise it compares the seen-resources
        // string in prefs with the local copy and pushes it to the adapter only when the two
        // differ.
        if (isAdded() && !isDetached() && mContext != null) {
            WonderPrefs dbHelper = Mellevo.getInstance().getWonderPrefs();
            if (!usedResStr.equalsIgnoreCase(dbHelper.getSeenResources())) {
                usedResStr = dbHelper.getSeenResources();
                if (newsFeedRecyclerView.getAdapter() != null && newsFeedRecyclerView.getAdapter() instanceof ChapterAllElementsAdapter) {
                    ((ChapterAllElementsAdapter) newsFeedRecyclerView.getAdapter()).updateUsedResStr(usedResStr);
                }
            }
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        void onResourceClicked(String typeOfResource, boolean fromNotification);

        void onRequestChapterData(String chapterId, boolean forceRefresh);

        void startReading(ChapterElementsModel model);

        void onMoreResourceClicked(ChapterElementsModel chapterElementsModel);

        /**
         * Receives the view id of whichever add-resource button was tapped.
         */
        void onAllElementFabClicked(int id);

        void onAllElementFabMenuClicked(FloatingActionMenu allResourceAddMenu);
    }

    /**
     * Must be called by the host before any tap or download event, since every user message in
     * this class goes through this helper.
     */
    public void setCustomSnackbar(SnackbarHelper customSnackbar) {
        this.customSnackbar = customSnackbar;
    }

    /**
     * The typeOfResource argument carries a resource id. Starting adds the id once, registers the
     * download receivers and tells a BookContentActivity host; a repeated start of the same id
     * skips all three. Stopping removes the id and unregisters both receivers even if other ids
     * remain. Either way the adapter row is updated, so an adapter must already exist.
     */
    public void setDownloadStatus(String typeOfResource, boolean isStarting) {
        if (isStarting) {
            if (downloadingVideoMap == null) {
                downloadingVideoMap = new HashSet<>();
            }
            if (!downloadingVideoMap.contains(typeOfResource)) {
                downloadingVideoMap.add(typeOfResource);
                registerDownloadReceivers();
                if (mContext instanceof BookContentActivity) {
                    BookContentActivity bookContentActivity = (BookContentActivity) mContext;
                    bookContentActivity.setDownloadStatus(typeOfResource, true);
                }
            }
        } else {
            downloadingVideoMap.remove(typeOfResource);
            unRegisterDownloadReceivers();
        }
        adapter.setDownloadingStatus(typeOfResource, isStarting);
    }

    /**
     * Main entry point for a chapter's data; it does nothing while the fragment is detached or has
     * no context. The flat list, the ids, the section labels and the displayed sections are
     * cleared before the null check, so a response without "results" returns with those lists
     * empty and the old adapter left in place.
     */
    public void setJsonData(JSONObject chapterResponse, WonderBookChapter wonderBookChapter, boolean showNew, int selectedChapter) {
        if (mContext == null || isDetached() || !isAdded()) {
            return;
        }
        this.selectedChapter = selectedChapter;
        JSONArray resultArray = chapterResponse.optJSONArray("results");

        List<ChapterElementsModel> chapterElementsModels = new ArrayList<>();

        chapterElementsModelList = new ArrayList<>();
        resIds.clear();
        availableSectionList.clear();
        historySectionFilteredList.clear();

        if (resultArray == null) {
            return;
        }

        Map<String, List<ChapterElementsModel>> compFetched = new HashMap<>();

        Type type = new TypeToken<List<ChapterElementsModel>>() {
        }.getType();
        // Gson needs the TypeToken to keep the generic List<ChapterElementsModel> type, so that
        // each element is parsed as a model and not as a map.
        chapterElementsModels = (List<ChapterElementsModel>) WSResponseParser.fromJson(resultArray.toString(), type);
        for (int i = 0; i < chapterElementsModels.size(); i++) {
            try {
                ChapterElementsModel chapterElementsModel = chapterElementsModels.get(i);
                // Deleted revision entries are skipped before any other check.
                if (chapterElementsModel.getResType().equalsIgnoreCase("DeletedKeyValues")) {
                    continue;
                }
                // User-created entries pass only when showUserResources is set, and an id already
                // in resIds is skipped, so the first copy in response order wins.
                if (showUserResources || chapterElementsModel.getSharing() == null || !chapterElementsModel.getSharing().equalsIgnoreCase("createdbyuser")) {
                    if (resIds.contains(chapterElementsModel.getId())) {
                        continue;
                    }
                    chapterElementsModelList.add(chapterElementsModel);
                    resIds.add(chapterElementsModel.getId());
                    // formatDate is expected to return a date part, a space and a time part; the
                    // date part is parsed below, and the time part becomes the display time.
                    String dating = WsUtils.formatDate(chapterElementsModel.getDateCreated());
                    // A label is added only for types known here; other types still appear under
                    // "All" but get no filter label of their own.
                    if (!filterScetionMap.containsKey(chapterElementsModel.getResType())) {
                        switch (chapterElementsModel.getResType()) {
                            case "Notes":
                                filterScetionMap.put("Notes", chapterElementsModel.getResType());
                                break;
                            case "Reference Videos":
                                filterScetionMap.put("Videos", chapterElementsModel.getResType());
                                break;
                            case "Reference Web Links":
                                filterScetionMap.put("WebLink", chapterElementsModel.getResType());
                                break;
                            case "Multiple Choice Questions":
                                filterScetionMap.put("Test Series", chapterElementsModel.getResType());
                                break;
                            case "Flash cards":
                                filterScetionMap.put("Flash Cards", chapterElementsModel.getResType());
                                break;
                            case "QA":
                                filterScetionMap.put("QA", chapterElementsModel.getResType());
                                break;
                            case "KeyValues":
                                filterScetionMap.put("Revision", chapterElementsModel.getResType());
                                break;
                        }
                    }
                    String sectionkey = "EARLIER";
                    // The date part is parsed with the device's default locale, so month
                    // abbreviations must match that locale or a ParseException skips the entry.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
                    Date oldDate = sdf.parse(dating.split(" ")[0]);
                    LocalDate currDate = LocalDate.now();
                    // Both sides are midnight dates, so only an entry created on the current local
                    // day compares equal and goes into RECENT; everything else goes into EARLIER.
                    if (oldDate.compareTo(currDate.toDate()) == 0) {
                        isAllTabHasRecentData = true;
                        sectionkey = "RECENT";
                    }
                    chapterElementsModel.setDisplayTime(dating.split(" ")[1]);
                    chapterElementsModel.setDisplayDate(dating.split(" ")[0]);
                    
                    // Entries are grouped under their section key in response order; the sort
                    // below reorders each group.
                    if (compFetched.containsKey(sectionkey)) {
                        List<ChapterElementsModel> changedRead = compFetched.get(sectionkey);

                        changedRead.add(chapterElementsModel);
                        compFetched.put(sectionkey, changedRead);
                    } else {
                        List<ChapterElementsModel> changedRead = new ArrayList<>();
                        changedRead.add(chapterElementsModel);
                        compFetched.put(sectionkey, changedRead);
                    }
                }
            } catch (ParseException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        // Labels are sorted alphabetically, for example "All", "Notes", "Videos".
        availableSectionList.addAll(filterScetionMap.keySet());
        java.util.Collections.sort(availableSectionList);
        sectionAdapter.notifyDataSetChanged();
        // Sections are created in HashMap key order and then reversed, so the RECENT and EARLIER
        // order comes from that iteration and not from the dates.
        historySectionModelList = new LinkedList<>();
        Set<String> strings = compFetched.keySet();
        for (String str : strings) {
            PurchaseHistorySectionModel section = new PurchaseHistorySectionModel();
            section.setPurchasedDate(str);
            List<ChapterElementsModel> elementsModelList = compFetched.get(str);
            String pattern = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            String pattern1 = "EEE MMM dd HH:mm:ss zzz yyyy";
            SimpleDateFormat format1 = new SimpleDateFormat(pattern1, Locale.ENGLISH);
            // Each section is sorted newest first. Dates containing "UTC" use the long
            // Date.toString layout and are parsed before "T" and "Z" are stripped. Unparseable
            // pairs compare as equal.
            java.util.Collections.sort(elementsModelList, (o1, o2) -> {
                try {
                    String string1 = o1.getDateCreated().replace("#", ":");
                    String string2 = o2.getDateCreated().replace("#", ":");
                    Date date1 = (string1.contains("UTC") ? format1.parse(string1) : format.parse(string1.replace("T", " ").replace("Z", "")));
                    Date date2 = (string2.contains("UTC") ? format1.parse(string2) : format.parse(string2.replace("T", " ").replace("Z", "")));
                    return date2.compareTo(date1);
                } catch (ParseException e) {
                    Log.e(TAG, e.getMessage());
                }
                return 0;
            });
            compFetched.put(str, elementsModelList);
            section.setChapterElementsModels(compFetched.get(str));
            historySectionModelList.add(section);
        }
        // historySectionModelList keeps the full grouping for the filter to start from, while a
        // copy of its sections goes into the displayed list.
        Collections.reverse(historySectionModelList);
        historySectionFilteredList.addAll(historySectionModelList);
        makeHistoryView(resIds, historySectionFilteredList);
    }

    /**
     * Turns a stored time, already with ':' restored, into a LocalDateTime. Null or empty gives
     * the current local time. Text containing "UTC" is read with the long English Date.toString
     * layout, first with a zzz zone and then with a single z. Anything else must match the ISO
     * form with literal T and Z, and a mismatch throws IllegalArgumentException to the caller.
     */
    private LocalDateTime stringToDate(String d) {
        if(d == null || d.isEmpty()){
            return LocalDateTime.now();
        }
        String pattern = "yyyy-MM-dd'T'HH:mm:ss'Z'";
        if(d.contains("UTC")) {
            pattern = "EEE MMM dd HH:mm:ss zzz yyyy";
            try {
                return LocalDateTime.parse(d, DateTimeFormat.forPattern(pattern).withLocale(Locale.ENGLISH));
            } catch (IllegalArgumentException e){
                pattern = "EEE MMM dd HH:mm:ss z yyyy";
                return LocalDateTime.parse(d, DateTimeFormat.forPattern(pattern).withLocale(Locale.ENGLISH));
            }
        } else {
            return LocalDateTime.parse(d, DateTimeFormat.forPattern(pattern));
        }
    }

    /**
     * Acts only while AudioPlayerService reports an active player. It sends Stop_Service, clears
     * the saved track, rebinds the rows so play indicators reset, and tells the host, which must
     * be a BookContentActivity.
     */
    public void stopAudio(){
        if (AudioPlayerService.isPlayerActive) {
            Intent i = new Intent(mContext, AudioPlayerService.class);
            i.setAction("Stop_Service");
            Util.startForegroundService(mContext, i);
            Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack("");
            if (newsFeedRecyclerView.getAdapter() != null) {
                newsFeedRecyclerView.getAdapter().notifyDataSetChanged();
            }
            ((BookContentActivity)mContext).onAudioStatusChanged();
        }
    }

    private void showCancelDownloadConfirmationAlert(ChapterElementsModel chapterElementsModel){
        // The buttons are given null listeners and read back after show(), because getButton
        // returns null until the dialog has been shown; the listeners set afterwards control when
        // the dialog is dismissed.
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        alert.setTitle("Cancel Download?");
        alert.setMessage(chapterElementsModel.getResName() + ".\nVideo download will be cancelled.\n");

        alert.setPositiveButton("YES", null);
        alert.setNegativeButton("NO", null);

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));

        // On YES the service is told to cancel, the id stops being tracked, which also unregisters
        // the receivers, and both stored download records are deleted.
        positiveButton.setOnClickListener((v) -> {

            // Ask the download service to cancel
            Intent i = new Intent(mContext, VideoDownloadService.class);
            i.putExtra("download_service_id", chapterElementsModel.getId());
            i.setAction("cancel");
            // Cancelling clears the stored active and paused records.
            mContext.startService(i);
            setDownloadStatus(chapterElementsModel.getId(), false);

            LibraryDataSource libraryDataSource = new LibraryDataSource(mContext, "WonderLibraryUserDB");
            //Get a database instance
            libraryDataSource.openDatabase();
            libraryDataSource.deleteGeneralData("videoDownloadActive");
            libraryDataSource.deleteGeneralData("videoDownloadPaused");
            libraryDataSource.close();
            alertDialog.dismiss();
        });
        Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setOnClickListener((view) -> {
            alertDialog.dismiss();
        });
    }

    /**
     * Called by the adapter's quality menu with the chosen download link.
     */
    public void downloadVideo(String downloadUrl, ChapterElementsModel chapterElementsModel) {
        showDownloadConfirmationAlert(downloadUrl, chapterElementsModel);
    }

    private void showDownloadConfirmationAlert(final String downloadUrl, ChapterElementsModel chapterElementsModel) {
        // Downloads are refused in shop view with a message that the feature is for library books
        // only.
        if (!mShopView) {
            AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
            alert.setTitle("Download Video?");

            try {
                // getResName already decodes the name on the model, so only the topic is decoded,
                // once per model.
                if (decodedModels.add(chapterElementsModel)) {
                    chapterElementsModel.setTopicName(URLDecoder.decode(chapterElementsModel.getTopicName(), "UTF-8"));
                }
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                Log.e(TAG, "showDownloadConfirmationAlert: ", e);
            }

            alert.setMessage(chapterElementsModel.getResName() + ".\nThis video will be downloaded in your local storage.\n\n Downloaded data will be lost on logout");

            alert.setPositiveButton("DOWNLOAD", null);
            alert.setNegativeButton("CANCEL", null);

            AlertDialog alertDialog = alert.create();
            alertDialog.show();
            Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
            // With no connection the dialog just closes after the snackbar; with one, the service
            // starts, prefs and the database record are written, the started dialog opens and the
            // row is marked as downloading.
            positiveButton.setOnClickListener((v) -> {
                NetworkChecker networkChecker = new NetworkChecker();
                if (networkChecker.isNetworkAvailable(mContext)) {
                    // Starting Download Service
                    Intent i = new Intent(mContext, VideoDownloadService.class);
                    i.putExtra("urlpath", downloadUrl);
                    chapterElementsModel.setActiveDownloadLink(downloadUrl);
                    // The file name is bookId_topicId_resourceId, which is the pattern
                    // detectVideoData and handleVideoDownload split on to get the resource id
                    // back.
                    String fileName = chapterElementsModel.getBookId() + "_" + chapterElementsModel.getTopicId() + "_" + chapterElementsModel.getId();
                    i.putExtra("download_service_id", chapterElementsModel.getId());
                    i.putExtra("filename", fileName);
                    i.putExtra("chapter_index", selectedChapter + "");
                    i.putExtra("chapter_element", chapterElementsModel);
                    i.putExtra("fromTab", "allTab");
                    // Android O and later need startForegroundService for a service started in the
                    // background; older versions use startService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mContext.startForegroundService(i);
                    } else {
                        mContext.startService(i);
                    }
                    customSnackbar.show("Starting video download. Please Wait...",Snackbar.LENGTH_LONG);
                    chapterElementsModel.setDownloadingFromTab("all_tab");
                    Mellevo.getInstance().getWonderPrefs().setDownloadVideoFirstTime(true);
                    // The model is saved to prefs after its tab and active link are set, so the
                    // stored copy carries both.
                    Mellevo.getInstance().getWonderPrefs().setDownloadVideoChapterObject(chapterElementsModel);
                    LibraryDataSource libraryDataSource = new LibraryDataSource(getActivity(), "WonderLibraryUserDB");
                    Gson gson = new Gson();
                    //Get a database instance
                    libraryDataSource.openDatabase();
                    // The thumbnail URL is built around resLink and set on the model before it is
                    // serialized, so the stored active record carries it.
                    String thumbNailUrl = "https://i.ytimg.com/vi/"+chapterElementsModel.getResLink()+"/hq720.jpg?sqp=-oaymwEZCOgCEMoBSFXyq4qpAwsIARUAAIhCGAFwAQ==&rs=AOn4CLBilBbDRvGZxa9XbFa4MHTPTUc-uA";
                    chapterElementsModel.setVideoThumbnail(thumbNailUrl);
                    // Saving the active record and removing any paused one means
                    // detectDownloadingVideoData later finds this download as the active one.
                    libraryDataSource.saveGeneralData("videoDownloadActive", gson.toJson(chapterElementsModel));
                    libraryDataSource.deleteGeneralData("videoDownloadPaused");
                    libraryDataSource.close();

                    showDownloadStartedDialog(chapterElementsModel);
                    setDownloadStatus(chapterElementsModel.getId(), true);
                    // Google analytics event
                    Bundle params = new Bundle();
                    params.putString("item_name", "FileName: " + fileName);
                    params.putString("content_type", "video_download");
                    if (mFirebaseAnalytics != null) {
                        mFirebaseAnalytics.logEvent("Video_Download_All", params);
                    }
                } else {
                    customSnackbar.showWithAction("No network available.", "OK", Snackbar.LENGTH_SHORT, () -> {
                        customSnackbar.dismiss();
                    });
                }
                alertDialog.dismiss();
            });
            Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            negativeButton.setOnClickListener((view) -> {
                alertDialog.dismiss();
            });
        } else {
            customSnackbar.showWithAction(getString(R.string.feature_only_for_books_in_library), "OK", Snackbar.LENGTH_INDEFINITE, () -> {
                customSnackbar.dismiss();
            });
        }
    }

    /**
     * Opens a non-cancelable dialog that confirms the download. Downloads sends the user to the
     * flavour's landing screen with a "navigate_to_downloads" context, and the other button clears
     * the first-time-download flag before closing.
     */
    private void showDownloadStartedDialog(ChapterElementsModel model) {
        if (!mShopView) {
            AlertDialog alert = new AlertDialog.Builder(mContext).create();
            View dialogLayout = getLayoutInflater().inflate(R.layout.download_started_layout, null, false);
            alert.setView(dialogLayout);
            alert.setCancelable(false);
            alert.setCanceledOnTouchOutside(false);
            alert.show();

            TextView body = dialogLayout.findViewById(R.id.body);
            body.setText(String.format("Downloading %s.\n\nClick 'Downloads' option to check the progress.", model.getResName()));

            Button positiveBtn = (Button) dialogLayout.findViewById(R.id.positiveBtn);
            Button negativeBtn = (Button) dialogLayout.findViewById(R.id.negativeBtn);
            positiveBtn.setOnClickListener((view -> {
                FlavorSettings flavorSettings = new FlavorSettings(mContext);
                Intent i = new Intent(getActivity(), flavorSettings.getLandingClass());
                i.putExtra("context", "navigate_to_downloads");
                startActivity(i);
                alert.dismiss();
            }));
            negativeBtn.setOnClickListener((view -> {
                Mellevo.getInstance().getWonderPrefs().setDownloadVideoFirstTime(false);
                alert.dismiss();
            }));
        } else {
            customSnackbar.showWithAction(getString(R.string.feature_only_for_books_in_library), "OK", Snackbar.LENGTH_INDEFINITE, () -> {
                customSnackbar.dismiss();
            });
        }
    }

    /**
     * A non-empty selectedFilter rebuilds the displayed sections from the full grouping, while an
     * empty one only re-sorts what is shown by the given selectedSorting. Both paths end by
     * building a new adapter.
     */
    private void filterElementList(String selectedFilter, String selectedSorting) {

        if (!selectedFilter.isEmpty()) {
            historySectionFilteredList.clear();
            // "All" restores every section as it was grouped and returns without applying the sort
            // choice.
            if (selectedFilter.equalsIgnoreCase("All")) {
                historySectionFilteredList.addAll(historySectionModelList);
                makeHistoryView(resIds,historySectionFilteredList);
                return;
            } else {
                // Each section is rebuilt with only entries of the mapped resType, so a section
                // can end up empty but is still kept. resIds is rebuilt with every id walked,
                // whether or not it matched.
                resIds.clear();
                for (PurchaseHistorySectionModel model : historySectionModelList) {
                    List<ChapterElementsModel> chapterElementsModelList = new ArrayList<>();
                    String dating = model.getPurchasedDate();
                    List<ChapterElementsModel> fetchedList = model.getChapterElementsModels();
                    for (int i = 0; i < fetchedList.size(); i++) {

                        ChapterElementsModel chElm = fetchedList.get(i);
                        if (resIds.contains(chElm.getId())) {
                            continue;
                        }
                        resIds.add(chElm.getId());
                        // The label is looked up in filterScetionMap, so "Videos" keeps only
                        // entries whose resType is "Reference Videos", ignoring case.
                        if (filterScetionMap.containsKey(selectedFilter) && filterScetionMap.get(selectedFilter).equalsIgnoreCase(chElm.getResType()))
                            chapterElementsModelList.add(chElm);
                    }
                    PurchaseHistorySectionModel section = new PurchaseHistorySectionModel();
                    section.setPurchasedDate(dating);
                    section.setChapterElementsModels(chapterElementsModelList);
                    historySectionFilteredList.add(section);
                }
                List<PurchaseHistorySectionModel> filteredSortList = new ArrayList<>();
                for (PurchaseHistorySectionModel purchaseHistorySectionModel : historySectionFilteredList) {
                    List<ChapterElementsModel> list = purchaseHistorySectionModel.getChapterElementsModels();
                    // Keep the sorting currently selected in the sort spinner
                    switch (this.selectedSorting) {
                        case "My Topics":
                            // Entries whose sharing is exactly "createdbyuser" move ahead of the
                            // others. Two such entries compare equal, and Collections.sort is
                            // stable, so the existing order is kept inside each group.
                            java.util.Collections.sort(list, (o1, o2) -> {
                                int result = 0;
                                if (!"createdbyuser".equalsIgnoreCase(o1.getSharing()) || !"createdbyuser".equalsIgnoreCase(o2.getSharing())) {
                                    if ("createdbyuser".equals(o1.getSharing())) {
                                        result = -1;
                                    } else if ("createdbyuser".equals(o2.getSharing())) {
                                        result = 1;
                                    }
                                }
                                return result;
                            });
                            break;
                        case "Date":
                            // Newest first. A pair that fails to parse compares as equal and keeps
                            // its relative order.
                            java.util.Collections.sort(list, (o1, o2) -> {
                                try {
                                    String pattern = "yyyy-MM-dd HH:mm:ss";
                                    SimpleDateFormat format = new SimpleDateFormat(pattern);
                                    String pattern1 = "EEE MMM dd HH:mm:ss zzz yyyy";
                                    SimpleDateFormat format1 = new SimpleDateFormat(pattern1, Locale.ENGLISH);
                                    String string1 = o1.getDateCreated().replace("#", ":").replace("T", " ").replace("Z", "");
                                    String string2 = o2.getDateCreated().replace("#", ":").replace("T", " ").replace("Z", "");
                                    Date date1 = (string1.contains("U C") ? format1.parse(o1.getDateCreated().replace("#", ":")) : format.parse(string1));
                                    Date date2 = (string2.contains("U C") ? format1.parse(o2.getDateCreated().replace("#", ":")) : format.parse(string2));

                                    return date2.compareTo(date1);
                                } catch (ParseException e) {
                                    Log.e(TAG, e.getMessage());
                                }
                                return 0;
                            });
                            break;
                    }
                    purchaseHistorySectionModel.setChapterElementsModels(list);
                    filteredSortList.add(purchaseHistorySectionModel);
                }
                historySectionFilteredList.clear();
                historySectionFilteredList.addAll(filteredSortList);
            }
        } else {
            // An empty sort string as well leaves the sections unchanged and only rebuilds the
            // adapter.
            if (!selectedSorting.isEmpty()) {
                List<PurchaseHistorySectionModel> filteredSortList = new ArrayList<>();
                for (PurchaseHistorySectionModel purchaseHistorySectionModel : historySectionFilteredList) {
                    List<ChapterElementsModel> list = purchaseHistorySectionModel.getChapterElementsModels();
                    switch (selectedSorting) {
                        case "My Topics":
                            java.util.Collections.sort(list, (o1, o2) -> {
                                int result = 0;
                                if (!"createdbyuser".equalsIgnoreCase(o1.getSharing()) || !"createdbyuser".equalsIgnoreCase(o2.getSharing())) {
                                    if ("createdbyuser".equals(o1.getSharing())) {
                                        result = -1;
                                    } else if ("createdbyuser".equals(o2.getSharing())) {
                                        result = 1;
                                    }
                                }
                                return result;
                            });
                            break;
                        case "Date":
                            java.util.Collections.sort(list, (o1, o2) -> {
                                try {
                                    String pattern = "yyyy-MM-dd HH:mm:ss";
                                    SimpleDateFormat format = new SimpleDateFormat(pattern);
                                    String pattern1 = "EEE MMM dd HH:mm:ss zzz yyyy";
                                    SimpleDateFormat format1 = new SimpleDateFormat(pattern1, Locale.ENGLISH);
                                    String string1 = o1.getDateCreated().replace("#", ":").replace("T", " ").replace("Z", "");
                                    String string2 = o2.getDateCreated().replace("#", ":").replace("T", " ").replace("Z", "");
                                    Date date1 = (string1.contains("U C") ? format1.parse(o1.getDateCreated().replace("#", ":")) : format.parse(string1));
                                    Date date2 = (string2.contains("U C") ? format1.parse(o2.getDateCreated().replace("#", ":")) : format.parse(string2));

                                    return date2.compareTo(date1);
                                } catch (ParseException e) {
                                    Log.e(TAG, e.getMessage());
                                }
                                return 0;
                            });
                            break;
                    }
                    purchaseHistorySectionModel.setChapterElementsModels(list);
                    filteredSortList.add(purchaseHistorySectionModel);
                }
                historySectionFilteredList.clear();
                historySectionFilteredList.addAll(filteredSortList);
            }
        }
        makeHistoryView(resIds, historySectionFilteredList);
    }

    /**
     * Treats null, empty and the text "null", in any case, all as missing.
     */
    private boolean isNotNullorEmpty(String s) {
        return s != null && !s.isEmpty() && !s.equalsIgnoreCase("null");
    }

    /**
     * The sections are copied before the MORE section is added, so the caller's list never gains
     * it. Every call builds a new adapter with the current seen ids and download maps, and the
     * receivers are registered or unregistered to match. An empty list detaches the adapter and
     * shows no MORE section.
     */
    private void makeHistoryView(List<String> resIds, List<PurchaseHistorySectionModel> historySectionModelList) {
        if (!historySectionModelList.isEmpty()) {
            List<PurchaseHistorySectionModel> purchaseHistorySectionModels = new ArrayList<>();
            purchaseHistorySectionModels.addAll(historySectionModelList);
            addMoreOptions(purchaseHistorySectionModels);
            adapter = new ChapterAllElementsAdapter(mContext, resIds, usedResStr, this);
            adapter.setEntries(purchaseHistorySectionModels);
            if (downloadingVideoMap != null && !downloadingVideoMap.isEmpty()) {
                registerDownloadReceivers();
            } else {
                unRegisterDownloadReceivers();
            }
            adapter.setupDownloadList(downloadingVideoMap, downloadedVideoMap);

            // StickyHeaderLayoutManager keeps each section's header pinned while its entries
            // scroll.
            newsFeedRecyclerView.setLayoutManager(new StickyHeaderLayoutManager());
            newsFeedRecyclerView.setAdapter(adapter);
        } else {
            newsFeedRecyclerView.setAdapter(null);
        }
    }

    /**
     * Returns true when there is no list view, or when the list is laying out or scrolling, so a
     * caller can tell an adapter update would land mid-layout.
     */
    public boolean isRecyclerComputingOrScrolling() {
        return newsFeedRecyclerView == null || newsFeedRecyclerView.isComputingLayout() || newsFeedRecyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE;
    }

    /**
     * Indexes the flat response-order list; before setJsonData it is null, and an index out of
     * range throws.
     */
    public ChapterElementsModel getChapterElementModel(int chapterIndex) {
        return chapterElementsModelList.get(chapterIndex);
    }

    private void handleWebClicked(ChapterElementsModel element) {

        if (element.getResType().equalsIgnoreCase("QA")) {

            HashMap<String, String> logPrams = new HashMap<>();
            logPrams.put("id", element.getId());
            logPrams.put("resId", element.getId());
            logPrams.put("fromTab", "all");
            logPrams.put("actionName", "learn");
            logPrams.put("viewFrom", "");
            new RequestHelper().postUserLog(logPrams);

            Intent i = new Intent(mContext, PracticeActivity.class);
            i.putExtra("activityType", element.getResName());
            i.putExtra("bookId", element.getBookId());
            i.putExtra("chapterid", element.getTopicId());
            i.putExtra("quizId", element.getResLink());
            i.putExtra("shopview", mShopView);
            i.putExtra("quizType", "QA");
            i.putExtra("resId", element.getId());
            i.putExtra("pageContext", "learn");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(i);

        } else {
            NetworkChecker nc = new NetworkChecker();
            HashMap<String, String> logPrams = new HashMap<>();
            logPrams.put("id", element.getId());
            logPrams.put("resId", element.getId());
            logPrams.put("fromTab", "all");
            logPrams.put("actionName", "weblinks");
            logPrams.put("viewFrom", "");
            new RequestHelper().postUserLog(logPrams);
            if (nc.isNetworkAvailable(mContext)) {
                String resUrl = element.getResLink();

                Log.d(TAG, "Weblink: " + resUrl);
                if (!resUrl.contains("http") && !resUrl.contains("https")) {
                    resUrl = "http://" + resUrl;
                }
                // Stored links use '#' in place of ':' after the scheme
                if(resUrl.contains("http#")){
                    resUrl = resUrl.replaceAll("http#","http:");
                } else if(resUrl.contains("https#")){
                    resUrl = resUrl.replaceAll("https#","https:");
                }
                Intent i = new Intent(mContext, WebLinkResourceWebView.class);
                i.putExtra("resourceUrl_View", resUrl);
                i.putExtra("shopView", mShopView);
                i.putExtra("intent", "webref");
                startActivity(i);
            } else {
                customSnackbar.showWithAction("No network available.", "OK", Snackbar.LENGTH_INDEFINITE, () -> {
                    customSnackbar.dismiss();
                });
            }
        }
    }

    private void registerDownloadReceivers() {
        // Both receivers go through the local broadcast manager, so they receive only broadcasts
        // sent within this app.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(videoDownloadReceiver, new IntentFilter("video_download_service_receiver"));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(videoDownloadProgressReceiver, new IntentFilter("video_download_progress"));
    }

    private void unRegisterDownloadReceivers() {
        // Unregistering receivers that were never registered is caught and logged, so callers can
        // call this whatever state the receivers are in.
        try {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(videoDownloadProgressReceiver);
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(videoDownloadReceiver);
        } catch (IllegalArgumentException i) {
            Log.e(TAG, "onPostExecute: Receivers are not registered", i);
        }
    }

    /**
     * Refreshes the list when the AudioPlayerService reports an error.
     */
    private class AudioPlayerBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast with another action is ignored.
            if (intent.getAction() != null && intent.getAction().equalsIgnoreCase("AUDIO_ERROR")) {
                if (newsFeedRecyclerView.getAdapter() != null) {
                    newsFeedRecyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Handles the service's result broadcast. Code 1 records the finished file in
     * downloadedVideoMap and passes the map to the adapter, code 2 rebinds the rows, code 3 clears
     * the given resource id or rebinds when it is empty, and code 4 returns at once. For every
     * code except 4, a filepath extra then clears the downloading status of the id taken from the
     * file name.
     */
    private void handleVideoDownload(Intent value) {
        int resultCode = value.getIntExtra("result", 0);
        String filePath;
        File file;
        switch (resultCode) {
            case 1:
                // Download Success
                String[] splitFileName;
                filePath = value.getStringExtra("filepath");
                file = new File(filePath);
                // The finished file's name has the bookId_topicId_resourceId.mp4 form, so the
                // third part without ".mp4" is the resource id.
                splitFileName = file.getName().split("_");
                downloadedVideoMap.put(splitFileName[2].replace(".mp4", ""), file.getName());
                adapter.setupDownloadList(downloadedVideoMap);
                break;
            case 2:
                adapter.notifyDataSetChanged();

                break;
            case 3:
                if (!value.getStringExtra("resourceId").isEmpty()) {
                    setDownloadStatus(value.getStringExtra("resourceId"), false);
                } else {
                    adapter.notifyDataSetChanged();
                }
                break;
            case 4:
                return;
        }
        filePath = value.getStringExtra("filepath");
        // A success broadcast reaches this point too, so its id leaves downloadingVideoMap and the
        // receivers are unregistered after the file is recorded.
        if (filePath != null && !filePath.isEmpty()) {
            file = new File(filePath);
            String downloadingResourceId = file.getName().split("_")[2].replace(".mp4", "");
            setDownloadStatus(downloadingResourceId, false);
        }
    }

    /**
     * Marks a resource seen only once. The id is appended to the local string and stored in prefs,
     * every section is rebound, and the host is told through onResourceClicked, with any exception
     * from the host logged. The attached adapter must be a ChapterAllElementsAdapter.
     */
    private void resourceUsed(final String resId, String typeOfResource, int groupPosition, int childPosition) {
        if (!usedResStr.contains("," + resId + ",")) {

            usedResStr += resId + ",";

            Mellevo.getInstance().getWonderPrefs().addSeenResource(resId);

            ((ChapterAllElementsAdapter) (newsFeedRecyclerView.getAdapter())).notifyAllSectionsDataSetChanged();
            try {
                mListener.onResourceClicked(typeOfResource, true);
            } catch (Exception e) {
                Log.e(TAG, "Failed updating resource seen status in UI: ", e);
            }
        }
    }

    /**
     * Reads the download state off the main thread, because it opens the database and lists files,
     * and then applies it on the main thread.
     */
    private class ReadVideoData extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            detectDownloadingVideoData();
            detectVideoData();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // With no adapter yet, the maps are left for makeHistoryView to apply; otherwise the
            // receivers follow whether any download is tracked, and the adapter gets both maps.
            if(adapter != null) {
                if (!downloadingVideoMap.isEmpty()) {
                    registerDownloadReceivers();
                } else {
                    unRegisterDownloadReceivers();
                }
                adapter.setupDownloadList(downloadingVideoMap, downloadedVideoMap);
            }
        }
    }

}
