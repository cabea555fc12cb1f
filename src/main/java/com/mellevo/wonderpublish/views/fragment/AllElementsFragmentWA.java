/*
 * Shows a chapter's resources in a sticky-header list split into RECENT and EARLIER sections, with
 * section and sort spinners, and turns each tap into an activity launch, a service intent or a
 * call to the host listener. Data enters through setJsonData, which parses the JSON "results",
 * groups and sorts them into historySectionModelList and passes them to makeHistoryView; that
 * method builds a new adapter on every call. filterElementList rebuilds historySectionFilteredList
 * from the full list. Video download state is kept in downloadingVideoMap (ids downloading or
 * paused) and downloadedVideoMap (id to file name on disk). ReadVideoData fills both on attach,
 * and local broadcasts from VideoDownloadService update them. The host must implement
 * OnFragmentInteractionListener and call setCustomSnackbar before any snackbar path runs, and
 * setJsonData needs the collections that onViewCreated creates.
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
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.processing.NetworkChecker;
import com.android.wslibrary.processing.WSResponseParser;
import com.android.wslibrary.processing.WsUtils;
import com.android.wslibrary.chapter.RequestHelper;
import com.android.wslibrary.util.ServerTimeHelper;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.prefs.WonderPrefs;
import com.android.wslibrary.models.ChapterElementsModel;
import com.android.wslibrary.models.PurchaseHistorySectionModel;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderBookChapter;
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
import com.mellevo.wonderpublish.views.adapters.ChapterAllElementsAdapterWA;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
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

/**
 * Several click and audio paths cast mContext to BookContentActivity, so a host that only
 * implements the listener interface fails with ClassCastException in those paths.
 */
public class AllElementsFragmentWA extends Fragment {

    /**
     * Argument keys: param1 carries the comma-separated seen-resource string that becomes
     * usedResStr, and param2 carries the shop-view flag that becomes mShopView, both read back in
     * onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Static, so it is shared by every instance. setJsonData overwrites it with each parsed
     * model's book id, so it holds the last model's id, and SHOW RANK uses it when a model has no
     * book id.
     */
    private static String bookId;
    private final String TAG = "AllElementsFragmentWA";
    public SnackbarHelper customSnackbar;
    /**
     * Chapter index passed to setJsonData. It is sent as "chapter_index" with a new download and
     * as chapterIndex in the audio deep link.
     */
    public int selectedChapter;
    /**
     * Maps a spinner label to a resType, for example "Videos" to "Reference Videos"; "All" maps to
     * itself. setJsonData only adds entries, so labels from earlier chapters stay until
     * onViewCreated recreates the map.
     */
    private Map<String, String> filterScetionMap;
    /**
     * Comma-separated ids of seen resources. resourceUsed searches for the id wrapped in commas
     * and appends "id,", so the string stays comma-terminated; for example ",12," becomes
     * ",12,34," after resource 34 is opened.
     */
    private String usedResStr;
    /**
     * Ids already placed in the list. setJsonData uses it to drop duplicate models,
     * filterElementList rebuilds it, and it is handed to each new adapter.
     */
    private List<String> resIds;
    /**
     * Flat list of accepted models in parse order, unaffected by sectioning, filtering or sorting;
     * getChapterElementModel indexes into it.
     */
    private List<ChapterElementsModel> chapterElementsModelList;
    private ChapterAllElementsAdapterWA adapter;
    private Context mContext;
    private OnFragmentInteractionListener mListener;
    private boolean mShopView;
    private BroadcastReceiver audioBroadcastReceiver;
    private RecyclerView newsFeedRecyclerView;
    private boolean isAllTabHasRecentData = false;
    private FirebaseAnalytics mFirebaseAnalytics;
    private AppCompatSpinner sectionSpinner, sortSpinner;
    private LinearLayout filterOptionLayout;
    private List<String> availableSectionList;
    private ArrayAdapter sectionAdapter, sortAdapter;
    private String selectedFilter, selectedSorting;
    /**
     * historySectionModelList holds every RECENT/EARLIER section from the last setJsonData;
     * historySectionFilteredList is what gets displayed and is rebuilt from it whenever the
     * section filter changes.
     */
    private List<PurchaseHistorySectionModel> historySectionModelList;
    private List<PurchaseHistorySectionModel> historySectionFilteredList;
    /**
     * Read from a boolean resource in onViewCreated. When false, setJsonData skips resources whose
     * sharing is "createdbyuser", and the filter/sort card is hidden.
     */
    private boolean showUserResources = false;
    private final boolean showOnlyAllTab = false;
    /**
     * Starts at -1 so that the section spinner listener ignores the first selection event it
     * receives; afterwards it stays at 0 and every event filters.
     */
    private int setupFilters = -1;
    private FloatingActionMenu allResourceAddMenu;
    /**
     * Both fields are volatile because ReadVideoData replaces them on a background thread while
     * the UI thread reads them; volatile makes the new reference visible to the reading thread.
     * They are replaced whole, not edited, during detection.
     */
    private volatile HashMap<String, String> downloadedVideoMap = new HashMap<>();
    /**
     * A set of resource ids despite the name; it holds the active download, or the paused one when
     * no download service is running.
     */
    private volatile Set<String> downloadingVideoMap = new HashSet<>();
    private BroadcastReceiver videoDownloadReceiver, videoDownloadProgressReceiver;
    private ChapterElementsModel downloadingChapterElementsModel;
    private CardView filterSortCard;
    public boolean isVideoPaused = false;
    /**
     * Identity-based set of models whose topic name has already been URL-decoded, so a model shown
     * the download prompt twice is decoded only once. Decoding twice would alter text: "100%2525"
     * decodes to "100%25" and then to "100%". Two equal but distinct model objects are each
     * tracked separately.
     */
    private final Set<ChapterElementsModel> decodedModels = Collections.newSetFromMap(new IdentityHashMap<>());

    /**
     * Stores the seen-resource string and the shop-view flag in the arguments Bundle so that
     * onCreate can read them, including after the fragment is recreated.
     */
    public static AllElementsFragmentWA newInstance(String param1, boolean param2) {
        AllElementsFragmentWA fragment = new AllElementsFragmentWA();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putBoolean(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Appends a "MORE" section to modelList when the show_all_tab_add_resource flag is set and
     * mContext is present; otherwise the list is left unchanged. Its first strings match the
     * onItemClicked cases that forward to onMoreResourceClicked. The only-video flag keeps just
     * the related-videos entry. makeHistoryView calls this on a copy, so the filter never sees
     * this section.
     */
    private void addMoreOptions(List<PurchaseHistorySectionModel> modelList) {
        PurchaseHistorySectionModel model = null;
        List<ChapterElementsModel> elementsModels = null;
        if (mContext != null && mContext.getResources().getBoolean(R.bool.show_all_tab_add_resource)) {
            model = new PurchaseHistorySectionModel();
            model.setPurchasedDate("MORE");
            elementsModels = new ArrayList<>();
            elementsModels.add(new ChapterElementsModel("Show Related Videos", "Related Videos"));

            if (!mContext.getResources().getBoolean(R.bool.show_all_tab_add_resource_only_video)) {
                elementsModels.add(new ChapterElementsModel("Show Solutions", "Solutions"));
                elementsModels.add(new ChapterElementsModel("Show Work Sheet", "Work Sheets"));
                elementsModels.add(new ChapterElementsModel("Show previous year paper", "Previous year question papers"));
            }

            model.setChapterElementsModels(elementsModels);
            modelList.add(model);

        }

    }

    /**
     * Restores download state from two general-data records in the user database:
     * "videoDownloadActive" and "videoDownloadPaused". The resulting set has at most one id.
     * isVideoPaused records which record was used. When neither record yields a model the set
     * becomes empty. It runs on the ReadVideoData background thread.
     */
    private void detectDownloadingVideoData() {
        Set<String> downloading = new HashSet<>();
        LibraryDataSource libraryDataSource = new LibraryDataSource(mContext, "WonderLibraryUserDB");
        libraryDataSource.openDatabase();
        String videoData = libraryDataSource.getGeneralData("videoDownloadActive");
        String pausedVideoData = libraryDataSource.getGeneralData("videoDownloadPaused");
        // The database is closed before any JSON is parsed, so parse work does not keep it open.
        libraryDataSource.close();
        if (videoData != null && !videoData.isEmpty()) {
            ChapterElementsModel model = (ChapterElementsModel) WSResponseParser.fromJson(videoData, ChapterElementsModel.class);
            // An active record counts only while VideoDownloadService is running; a record left
            // behind by a service that is no longer running falls through to the paused check
            // below.
            if (model != null && WsUtils.isServiceRunning(mContext, VideoDownloadService.class)) {
                isVideoPaused = false;
                downloading.add(model.getId());
                Log.e(TAG, "detectDownloadingVideoData: " + model.getId());
                // Returning here keeps the paused record from being added as well, so an active
                // download takes priority.
                downloadingVideoMap = downloading;
                return;
            }
        }
        // Falls back to the paused download when no active download is running
        if (pausedVideoData != null && !pausedVideoData.isEmpty()) {
            ChapterElementsModel model = (ChapterElementsModel) WSResponseParser.fromJson(pausedVideoData, ChapterElementsModel.class);
            if (model != null) {
                isVideoPaused = true;
                downloading.add(model.getId());
            }
        }
        downloadingVideoMap = downloading;
    }

    /**
     * Scans the ".Videos" folder under the app's external files directory and maps each non-empty
     * file to its resource id. Names are split on underscores and the third part, minus ".mp4", is
     * the id. This matches the bookId_topicId_resId name given to the download service; for
     * example "12_34_567.mp4" gives key "567". A missing folder yields an empty map.
     */
    private void detectVideoData() {
        HashMap<String, String> downloaded = new HashMap<>();
        Context context = mContext;
        // mContext is cleared in onDetach, so the fragment's current context is tried before
        // giving up; in that case the map is left as it was.
        if (context == null) {
            context = getContext();
            if (context == null) {
                Log.e(TAG, "detectVideoData: mContext is null");
                return;
            }
        }
        File directory = new File(context.getExternalFilesDir(null) + "/.Videos/");
        if (directory.exists()) {
            if (directory.listFiles() != null && directory.listFiles().length != 0) {
                for (File f : directory.listFiles()) {
                    if (f != null) {
                        String[] videoMetaData = f.getName().split("_");
                        // Zero-length files are skipped, so an empty file does not count as
                        // downloaded.
                        if (f.exists() && f.length() > 0) {
                            downloaded.put(videoMetaData[2].replace(".mp4", ""), f.getName());
                        }
                    }
                }
            }
        }
        downloadedVideoMap = downloaded;
    }

    /**
     * Called with either a section label (type) or a sort name (sort), the other empty. With a
     * type, it rebuilds the filtered sections from the full list and then applies selectedSorting.
     * With only a sort, it re-sorts the sections already shown. Both paths end in makeHistoryView,
     * which builds a new adapter. If both strings are empty, only makeHistoryView runs.
     */
    private void filterElementList(String type, String sort) {
        if (!type.isEmpty()) {
            historySectionFilteredList.clear();
            // "All" copies the full section list back and returns before the sorting step, so the
            // lists keep whatever order they currently have.
            if (type.equalsIgnoreCase("All")) {
                historySectionFilteredList.addAll(historySectionModelList);
                makeHistoryView(resIds, historySectionFilteredList);
                return;
            }
            // resIds is rebuilt from every model in every section, not only matching ones, so it
            // still holds all ids after filtering.
            resIds.clear();
            for (PurchaseHistorySectionModel model : historySectionModelList) {
                List<ChapterElementsModel> filteredModelList = new ArrayList<>();
                String purchaseDate = model.getPurchasedDate();
                for (ChapterElementsModel chapterElementsModel : model.getChapterElementsModels()) {
                    // A resource id seen in an earlier section is skipped in later ones, so a
                    // duplicate is considered only once.
                    if (!resIds.contains(chapterElementsModel.getId())) {
                        resIds.add(chapterElementsModel.getId());
                        // A model is kept only when the label is known and its value equals the
                        // model's resType, ignoring case; an unknown label keeps nothing.
                        if (filterScetionMap.containsKey(type) && filterScetionMap.get(type).equalsIgnoreCase(chapterElementsModel.getResType()))
                            filteredModelList.add(chapterElementsModel);
                    }
                }
                PurchaseHistorySectionModel tempModel = new PurchaseHistorySectionModel();
                tempModel.setPurchasedDate(purchaseDate);
                tempModel.setChapterElementsModels(filteredModelList);
                // Sections are added even when filteredModelList is empty, so RECENT and EARLIER
                // both stay in the filtered list.
                historySectionFilteredList.add(tempModel);
            }

            List<PurchaseHistorySectionModel> tempList = new ArrayList<>();

            for (PurchaseHistorySectionModel model : historySectionFilteredList) {
                List<ChapterElementsModel> tempChapElements = model.getChapterElementsModels();
                // Uses the selectedSorting field, not the sort argument (which is empty on this
                // path), so a new filter keeps the sort the user last chose.
                switch (selectedSorting) {
                    case "My Topics":
                        // Moves "createdbyuser" items ahead of the rest. Collections.sort is
                        // stable, so other items keep their relative order; for example [a,
                        // b(user), c] becomes [b, a, c].
                        Collections.sort(tempChapElements, new Comparator<ChapterElementsModel>() {
                            @Override
                            public int compare(ChapterElementsModel o1, ChapterElementsModel o2) {
                                if ("createdbyuser".equalsIgnoreCase(o1.getSharing()) && "createdbyuser".equalsIgnoreCase(o2.getSharing()))
                                    return 0;
                                if ("createdbyuser".equals(o1.getSharing()))
                                    return -1;
                                if ("createdbyuser".equals(o2.getSharing()))
                                    return 1;
                                return 0;
                            }
                        });
                        break;
                    case "Date":
                        // Newest first: the result is date2 compared to date1. '#' becomes ':',
                        // 'T' a space and 'Z' is dropped, so "yyyy-MM-ddTHH#mm#ssZ" becomes
                        // "yyyy-MM-dd HH:mm:ss". A UTC-style value is recognised by "U C" because
                        // the 'T' replacement has already turned "UTC" into "U C". If either date
                        // fails to parse, the pair compares as equal.
                        Collections.sort(tempChapElements, new Comparator<ChapterElementsModel>() {
                            @Override
                            public int compare(ChapterElementsModel o1, ChapterElementsModel o2) {
                                try {
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH);
                                    String obj1Date = o1.getDateCreated().replace("#", ":").replace("T", " ").replace("Z", "");
                                    String obj2Date = o2.getDateCreated().replace("#", ":").replace("T", " ").replace("Z", "");
                                    Date date1, date2;
                                    if (obj1Date.contains("U C")) {
                                        date1 = dateFormat.parse(o1.getDateCreated().replace("#", ":"));
                                    } else {
                                        date1 = simpleDateFormat.parse(obj1Date);
                                    }
                                    if (obj2Date.contains("U C")) {
                                        date2 = dateFormat.parse(o2.getDateCreated().replace("#", ":"));
                                    } else {
                                        date2 = simpleDateFormat.parse(obj2Date);
                                    }
                                    return date2.compareTo(date1);
                                } catch (ParseException e) {
                                    Log.e(TAG, e.getMessage());
                                }
                                return 0;
                            }
                        });
                }
                model.setChapterElementsModels(tempChapElements);
                tempList.add(model);
            }
            historySectionFilteredList.clear();
            historySectionFilteredList.addAll(tempList);
        } else if (!sort.isEmpty()) {
            List<PurchaseHistorySectionModel> tempList = new ArrayList<>();
            for (PurchaseHistorySectionModel model : historySectionFilteredList) {
                List<ChapterElementsModel> tempChapElements = model.getChapterElementsModels();
                switch (sort) {
                    case "My Topics":
                        Collections.sort(tempChapElements, new Comparator<ChapterElementsModel>() {
                            @Override
                            public int compare(ChapterElementsModel o1, ChapterElementsModel o2) {
                                if ("createdbyuser".equalsIgnoreCase(o1.getSharing()) && "createdbyuser".equalsIgnoreCase(o2.getSharing()))
                                    return 0;
                                if ("createdbyuser".equals(o1.getSharing()))
                                    return -1;
                                if ("createdbyuser".equals(o2.getSharing()))
                                    return 1;
                                return 0;
                            }
                        });
                        break;
                    case "Date":
                        Collections.sort(tempChapElements, new Comparator<ChapterElementsModel>() {
                            @Override
                            public int compare(ChapterElementsModel o1, ChapterElementsModel o2) {
                                try {
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH);
                                    String obj1Date = o1.getDateCreated().replace("#", ":").replace("T", " ").replace("Z", "");
                                    String obj2Date = o2.getDateCreated().replace("#", ":").replace("T", " ").replace("Z", "");
                                    Date date1, date2;
                                    if (obj1Date.contains("U C")) {
                                        date1 = dateFormat.parse(o1.getDateCreated().replace("#", ":"));
                                    } else {
                                        date1 = simpleDateFormat.parse(obj1Date);
                                    }
                                    if (obj2Date.contains("U C")) {
                                        date2 = dateFormat.parse(o2.getDateCreated().replace("#", ":"));
                                    } else {
                                        date2 = simpleDateFormat.parse(obj2Date);
                                    }
                                    return date2.compareTo(date1);
                                } catch (ParseException e) {
                                    Log.e(TAG, e.getMessage());
                                }
                                return 0;
                            }
                        });
                }
                model.setChapterElementsModels(tempChapElements);
                tempList.add(model);
            }
            historySectionFilteredList.clear();
            historySectionFilteredList.addAll(tempList);
        }
        // Rebuilds the adapter from the filtered sections even when nothing was changed above.
        makeHistoryView(resIds, historySectionFilteredList);
    }

    /**
     * Handles a "video_download_service_receiver" broadcast by its integer "result": 1 records the
     * file named by "filepath" in downloadedVideoMap and updates the adapter, 2 redraws, 3 ends
     * the status of the "resourceId" extra or redraws when it is empty, and 4 returns before the
     * cleanup below. Other values go straight to the cleanup.
     */
    private void handleVideoDownload(Intent intent) {
        int downloadStatus = intent.getIntExtra("result", 0);
        String file_path = intent.getStringExtra("filepath");
        switch (downloadStatus) {
            case 1:
                File file = new File(file_path);
                String[] videoMetaData = file.getName().split("_");
                // Same name split as detectVideoData: the third underscore part minus ".mp4" is
                // the resource id.
                downloadedVideoMap.put(videoMetaData[2].replace(".mp4", ""), file.getName());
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
            case 4:
                return;
        }
        // Any non-empty "filepath" also ends the downloading state for the id taken from the file
        // name; for example ".../12_34_567.mp4" clears "567". setDownloadStatus(false) also
        // unregisters both download receivers.
        if (file_path != null && !file_path.isEmpty()) {
            File file = new File(file_path);
            String[] fileName = file.getName().split("_");
            setDownloadStatus(fileName[2].replace(".mp4", ""), false);
        }
    }

    /**
     * QA resources log a "learn" visit and open PracticeActivity with the resLink as quizId. Other
     * types log a "weblinks" visit and open the link in WebLinkResourceWebView. The visit log is
     * posted before the network check, so it is sent even when the link then fails to open
     * offline.
     */
    private void handleWebClicked(ChapterElementsModel chapterElementsModel) {
        if (chapterElementsModel.getResType().equalsIgnoreCase("QA")) {
            HashMap<String, String> resourceVisited = new HashMap<>();
            resourceVisited.put("id", chapterElementsModel.getId());
            resourceVisited.put("resId", chapterElementsModel.getId());
            resourceVisited.put("fromTab", "all");
            resourceVisited.put("actionName", "learn");
            resourceVisited.put("viewFrom", "");
            RequestHelper helper = new RequestHelper();
            helper.postUserLog(resourceVisited);
            Intent openQA = new Intent(mContext, PracticeActivity.class);
            openQA.putExtra("activityType", chapterElementsModel.getResName());
            openQA.putExtra("bookId", chapterElementsModel.getBookId());
            openQA.putExtra("chapterid", chapterElementsModel.getTopicId());
            openQA.putExtra("quizId", chapterElementsModel.getResLink());
            openQA.putExtra("shopview", mShopView);
            openQA.putExtra("quizType", "QA");
            openQA.putExtra("resId", chapterElementsModel.getId());
            openQA.putExtra("pageContext", "learn");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                openQA.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(openQA);

        } else {
            NetworkChecker checker = new NetworkChecker();
            HashMap<String, String> resourceVisited = new HashMap<>();
            resourceVisited.put("id", chapterElementsModel.getId());
            resourceVisited.put("resId", chapterElementsModel.getId());
            resourceVisited.put("fromTab", "all");
            resourceVisited.put("actionName", "weblinks");
            resourceVisited.put("viewFrom", "");
            RequestHelper helper = new RequestHelper();
            helper.postUserLog(resourceVisited);
            if (checker.isNetworkAvailable(mContext)) {
                String link = chapterElementsModel.getResLink();
                Log.d(TAG, "Weblink: " + link);
                if (!link.contains("http") && !link.contains("https")) {
                    link = "http://" + link;
                }
                if (link.contains("http#")) {
                    link = link.replaceAll("http#", "http:");
                } else if (link.contains("https#")) {
                    link = link.replaceAll("https#", "https:");
                }
                Intent webView = new Intent(mContext, WebLinkResourceWebView.class);
                webView.putExtra("resourceUrl_View", link);
                webView.putExtra("shopView", mShopView);
                webView.putExtra("intent", "webref");
                startActivity(webView);
            } else {
                customSnackbar.showWithAction("No network available.", "OK", Snackbar.LENGTH_INDEFINITE, () -> customSnackbar.dismiss());
            }
        }
    }

    /**
     * Returns false for null, for "" and for the text "null" in any case, otherwise true. It tells
     * checkType whether the test has a start date.
     */
    private boolean isNotNullorEmpty(String input) {
        if (input == null)
            return false;
        if (input.isEmpty())
            return false;
        if (input.equalsIgnoreCase("null"))
            return false;
        return true;
    }

    /**
     * Returns the current local clock time, not server time, for null or empty input. Text
     * containing "UTC" is parsed with the long zone-name pattern, or the short one if that throws.
     * Anything else must match "yyyy-MM-dd'T'HH:mm:ss'Z'", where the Z is matched as a literal, so
     * no zone conversion happens. Text matching neither form throws IllegalArgumentException to
     * the caller. Callers have already replaced '#' with ':'.
     */
    private LocalDateTime stringToDate(String input) {
        if (input == null || input.isEmpty())
            return LocalDateTime.now();
        if (input.contains("UTC")) {
            try {
                return LocalDateTime.parse(input, DateTimeFormat.forPattern("EEE MMM dd HH:mm:ss zzz yyyy").withLocale(Locale.ENGLISH));
            } catch (IllegalArgumentException e) {
                return LocalDateTime.parse(input, DateTimeFormat.forPattern("EEE MMM dd HH:mm:ss z yyyy").withLocale(Locale.ENGLISH));
            }
        }
        return LocalDateTime.parse(input, DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'"));
    }

    /**
     * Subscribes the download result and progress receivers to their local broadcast actions;
     * unRegisterDownloadReceivers removes them. It is called when a download starts and when the
     * adapter is rebuilt or refreshed with a download present.
     */
    private void registerDownloadReceivers() {
        LocalBroadcastManager.getInstance(mContext).registerReceiver(videoDownloadReceiver, new IntentFilter("video_download_service_receiver"));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(videoDownloadProgressReceiver, new IntentFilter("video_download_progress"));
    }

    /**
     * Marks a resource as seen once per fragment: it appends the id to usedResStr, stores it in
     * preferences, redraws all sections and tells the listener, passing resType as the first
     * argument. An id already in the string does nothing. A listener exception is only logged, so
     * the seen state is kept.
     */
    private void resourceUsed(final String resourceId, String resType, final int itemPosition, final int sectionPosition) {
        if (!usedResStr.contains("," + resourceId + ",")) {
            usedResStr = usedResStr + resourceId + ",";
            Mellevo.getInstance().getWonderPrefs().addSeenResource(resourceId);
            ((ChapterAllElementsAdapterWA) newsFeedRecyclerView.getAdapter()).notifyAllSectionsDataSetChanged();
            try {
                mListener.onResourceClicked(resType, true);
            } catch (Exception e) {
                Log.e(TAG, "Failed updating resource seen status in UI: ", e);
            }
        }
    }
    /**
     * The buttons are created with null listeners and wired after show(), because getButton
     * returns the buttons only once the dialog is shown. With handlers set this way the dialog
     * stays open until dismiss() is called.
     */
    private void showCancelDownloadConfirmationAlert(ChapterElementsModel chapterElementsModel) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle("Cancel Download?");
        alertDialog
                .setMessage(
                        chapterElementsModel.getResName() + ".\nVideo download will be cancelled.\n"
                );
        alertDialog.setPositiveButton("YES", null);
        alertDialog.setNegativeButton("NO", null);
        final AlertDialog dialog = alertDialog.create();
        dialog.show();
        Button confirmBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        int colorInt = ContextCompat.getColor(mContext, R.color.colorAccent);
        confirmBtn.setTextColor(colorInt);
        // Confirming sends "cancel" to the service, clears the local downloading state, and
        // removes the persisted active and paused records so that detectDownloadingVideoData no
        // longer restores them.
        confirmBtn.setOnClickListener(view -> {
            // Sends the "cancel" action for this resource id to VideoDownloadService.
            Intent downloadIntent = new Intent(mContext, VideoDownloadService.class);
            downloadIntent.putExtra("download_service_id", chapterElementsModel.getId());
            downloadIntent.setAction("cancel");
            mContext.startService(downloadIntent);
            setDownloadStatus(chapterElementsModel.getId(), false);
            LibraryDataSource source = new LibraryDataSource(mContext, "WonderLibraryUserDB");
            source.openDatabase();
            source.deleteGeneralData("videoDownloadActive");
            source.deleteGeneralData("videoDownloadPaused");
            source.close();
            dialog.dismiss();
        });
        Button cancelBtn =
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        cancelBtn.setOnClickListener(view -> {
            dialog.dismiss();
        });
    }

    /**
     * In shop view only a snackbar is shown. Otherwise, on confirm, it checks the network again,
     * starts VideoDownloadService with the URL, the file name bookId_topicId_resId, the chapter
     * index and the model, saves the model in preferences and as the active database record, shows
     * the started dialog and marks the id as downloading. The model is changed in place along the
     * way.
     */
    private void showDownloadConfirmationAlert(String videoFullurl, ChapterElementsModel chapterElementsModel) {
        if (!mShopView) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
            alertDialog.setTitle("Download Video?");
            try {
                // The names are URL-decoded on the model itself, so the decoded values are stored
                // with the download record. getResName already decodes the name on the model, so
                // only the topic is decoded, once per model.
                if (decodedModels.add(chapterElementsModel)) {
                    chapterElementsModel.setTopicName(URLDecoder.decode(chapterElementsModel.getTopicName(), "UTF-8"));
                }
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                Log.e(TAG, "showDownloadConfirmationAlert: ", e);
            }
            alertDialog
                    .setMessage(
                            chapterElementsModel.getResName() + ".\nThis video will be downloaded in your local storage.\n\n Downloaded data will be lost on logout"
                    );
            alertDialog.setPositiveButton("DOWNLOAD", null);
            alertDialog.setNegativeButton("CANCEL", null);
            final AlertDialog dialog = alertDialog.create();
            dialog.show();
            Button confirmBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            int colorInt = ContextCompat.getColor(mContext, R.color.colorAccent);
            confirmBtn.setTextColor(colorInt);
            confirmBtn.setOnClickListener(view -> {
                NetworkChecker networkChecker = new NetworkChecker();
                if (networkChecker.isNetworkAvailable(mContext)) {
                    Intent downloadIntent = new Intent(mContext, VideoDownloadService.class);
                    downloadIntent.putExtra("urlpath", videoFullurl);
                    // Stored on the model before it is serialised, so the saved active record
                    // carries the URL.
                    chapterElementsModel.setActiveDownloadLink(videoFullurl);
                    String videoFileName = chapterElementsModel.getBookId() + "_" + chapterElementsModel.getTopicId() + "_" + chapterElementsModel.getId();
                    downloadIntent.putExtra("download_service_id", chapterElementsModel.getId());
                    downloadIntent.putExtra("filename", videoFileName);
                    downloadIntent.putExtra("chapter_index", selectedChapter + "");
                    downloadIntent.putExtra("chapter_element", chapterElementsModel);
                    downloadIntent.putExtra("fromTab", "allTab");
                    // On Android O and later startForegroundService is used, which requires the
                    // service to call startForeground shortly after it starts.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mContext.startForegroundService(downloadIntent);
                    } else {
                        mContext.startService(downloadIntent);
                    }
                    customSnackbar.show("Starting video download. Please Wait...", Snackbar.LENGTH_LONG);
                    chapterElementsModel.setDownloadingFromTab("all_tab");

                    Mellevo.getInstance().getWonderPrefs().setDownloadVideoFirstTime(true);

                    Mellevo.getInstance().getWonderPrefs().setDownloadVideoChapterObject(chapterElementsModel);

                    LibraryDataSource libraryDataSource = new LibraryDataSource(getActivity(), "WonderLibraryUserDB");
                    Gson gson = new Gson();
                    libraryDataSource.openDatabase();
                    // The thumbnail is set before toJson, so the stored record includes it.
                    chapterElementsModel.setVideoThumbnail("https://i.ytimg.com/vi/" + chapterElementsModel.getResLink() + "/hq720.jpg?sqp=-oaymwEZCOgCEMoBSFXyq4qpAwsIARUAAIhCGAFwAQ==&rs=AOn4CLBilBbDRvGZxa9XbFa4MHTPTUc-uA");
                    // Saving the active record and deleting the paused one leaves one record
                    // describing this download, which detectDownloadingVideoData reads back on the
                    // next attach.
                    libraryDataSource.saveGeneralData("videoDownloadActive", gson.toJson(chapterElementsModel));
                    libraryDataSource.deleteGeneralData("videoDownloadPaused");
                    libraryDataSource.close();

                    showDownloadStartedDialog(chapterElementsModel);

                    // Adds the id, registers the download receivers and tells BookContentActivity
                    // before analytics is logged.
                    setDownloadStatus(chapterElementsModel.getId(), true);

                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "FileName: " + videoFileName);
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "video_download");
                    // mFirebaseAnalytics is assigned in onViewCreated, so it can still be null
                    // here.
                    if (mFirebaseAnalytics != null) {
                        mFirebaseAnalytics.logEvent("Video_Download_All", bundle);
                    }
                } else {
                    customSnackbar.showWithAction("No network available.", "OK", Snackbar.LENGTH_SHORT, () -> customSnackbar.dismiss());
                }

                // The dialog is dismissed whether the download started or the network check
                // failed.
                dialog.dismiss();
            });
            Button cancelBtn =
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            cancelBtn.setOnClickListener(view -> {
                dialog.dismiss();
            });
        } else {
            customSnackbar.showWithAction(getString(R.string.feature_only_for_books_in_library), "OK", Snackbar.LENGTH_INDEFINITE, () -> customSnackbar.dismiss());
        }
    }

    /**
     * Shows a dialog that cannot be cancelled by back or outside touch. Its positive button opens
     * the flavour's landing activity with "navigate_to_downloads", and its negative button clears
     * the download-first-time preference. In shop view only a snackbar appears.
     */
    private void showDownloadStartedDialog(ChapterElementsModel chapterElementsModel) {
        if (!mShopView) {
            AlertDialog dialog = new AlertDialog.Builder(mContext).create();
            LayoutInflater inflater = getLayoutInflater();
            View dialogLayout = inflater.inflate(R.layout.download_started_layout, null, false);
            dialog.setView(dialogLayout);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            TextView bodyTextView = dialogLayout.findViewById(R.id.body);
            bodyTextView.setText(String.format("Downloading %s.\n\nClick 'Downloads' option to check the progress.", chapterElementsModel.getResName()));

            Button positiveBtn = dialogLayout.findViewById(R.id.positiveBtn);
            Button cancelBtn = dialogLayout.findViewById(R.id.negativeBtn);

            positiveBtn.setOnClickListener(v -> {
                FlavorSettings settings = new FlavorSettings(mContext);
                Intent intent = new Intent(getActivity(), settings.getLandingClass());
                intent.putExtra("context", "navigate_to_downloads");
                startActivity(intent);
                dialog.dismiss();
            });

            cancelBtn.setOnClickListener(v -> {
                Mellevo.getInstance().getWonderPrefs().setDownloadVideoFirstTime(false);
                dialog.dismiss();
            });
        } else {
            customSnackbar.showWithAction(getString(R.string.feature_only_for_books_in_library), "OK", Snackbar.LENGTH_INDEFINITE, () -> customSnackbar.dismiss());
        }
    }

    /**
     * Asks for confirmation only when the id is in downloadingVideoMap; any other id is ignored
     * without feedback.
     */
    public void cancelDownload(ChapterElementsModel chapterElementsModel) {
        if (downloadingVideoMap.contains(chapterElementsModel.getId())) {
            showCancelDownloadConfirmationAlert(chapterElementsModel);
        }
    }

    /**
     * Checks the network here and again when the user confirms, since the connection can drop
     * while the dialog is open.
     */
    public void downloadVideo(String videoFullurl, ChapterElementsModel chapterElementsModel) {
        NetworkChecker checker = new NetworkChecker();
        if (checker.isNetworkAvailable(mContext)) {
            downloadingChapterElementsModel = chapterElementsModel;
            showDownloadConfirmationAlert(videoFullurl, chapterElementsModel);
        } else {
            customSnackbar.showWithAction("No network available.", "OK", Snackbar.LENGTH_SHORT, () -> customSnackbar.dismiss());
        }
    }

    /**
     * Indexes the flat parse-order list, not the sectioned display; it throws for an index out of
     * range, and the list is null until setJsonData has run.
     */
    public ChapterElementsModel getChapterElementModel(int position) {
        return chapterElementsModelList.get(position);
    }

    /**
     * A missing RecyclerView is reported as busy, so callers skip updates. Otherwise it is busy
     * while it is computing a layout or not idle.
     */
    public boolean isRecyclerComputingOrScrolling() {
        return null == newsFeedRecyclerView || newsFeedRecyclerView.isComputingLayout() || newsFeedRecyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE;
    }

    /**
     * mContext is set only when the context implements the listener; otherwise attaching throws.
     * ReadVideoData starts scanning download state at attach, and onPostExecute applies it if an
     * adapter exists by then. Server time is refreshed because test and live-video time windows
     * are compared against it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
            mContext = context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        new ReadVideoData().execute();
        // refresh and get the server time.
        ServerTimeHelper.getInstance().refreshAndLogTime();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments usedResStr stays null and mShopView stays false.
        if (getArguments() != null) {
            usedResStr = getArguments().getString(ARG_PARAM1);
            mShopView = getArguments().getBoolean(ARG_PARAM2);
        }
    }

    /**
     * Only inflates the layout and finds views; listeners and collections are set up in
     * onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifi_feed, container, false);
        newsFeedRecyclerView = (RecyclerView) view.findViewById(R.id.newsFeedRecyclerView);
        filterOptionLayout = view.findViewById(R.id.filterOptionLayout);
        filterSortCard = view.findViewById(R.id.filterSortCard);


        return view;
    }

    /**
     * After mContext is cleared, setJsonData returns early and detectVideoData falls back to
     * getContext.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        mContext = null;
        unRegisterDownloadReceivers();
    }

    /**
     * Dispatches a tapped item by resType, with action carrying the tapped button's label. Most
     * branches log a Firebase event with a FROM_SHOP flag, post a visit log and call resourceUsed.
     * Notes go to the listener's startReading, and the "Show ..." items from addMoreOptions go to
     * onMoreResourceClicked. An unknown resType does nothing, as does a Multiple Choice item with
     * an empty or unknown action.
     */
    public void onItemClicked(final ChapterElementsModel chapterElementsModel, final String action, int itemPosition, int sectionPosition) {

        switch (chapterElementsModel.getResType()) {
            case "Notes": {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "BookId: "
                        + chapterElementsModel.getBookId());
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "ChapterId: "
                        + chapterElementsModel.getTopicId());
                bundle.putString("RES_ID", "ResId: "
                        + chapterElementsModel.getId());
                if (mShopView)
                    bundle.putString("FROM_SHOP", "From_Shop: true");
                else
                    bundle.putString("FROM_SHOP", "From_Shop: false");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "item_read");
                FirebaseAnalytics.getInstance(mContext).logEvent("Book_Open_Read_All_Tab", bundle);
                mListener.startReading(chapterElementsModel);
                break;
            }
            case "KeyValues": {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "BookId: "
                        + chapterElementsModel.getBookId());
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "ChapterId: "
                        + chapterElementsModel.getTopicId());
                bundle.putString("REVISION_ID", "RevisionId: "
                        + chapterElementsModel.getId());
                if (mShopView)
                    bundle.putString("FROM_SHOP", "From_Shop: true");
                else
                    bundle.putString("FROM_SHOP", "From_Shop: false");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "item_revision");
                FirebaseAnalytics.getInstance(mContext).logEvent("Book_Open_Revision", bundle);
                String resId = chapterElementsModel.getId();
                HashMap<String, String> resourceVisited = new HashMap<>();
                resourceVisited.put("id", chapterElementsModel.getId());
                resourceVisited.put("resId", chapterElementsModel.getId());
                resourceVisited.put("fromTab", "all");
                resourceVisited.put("actionName", "revision");
                resourceVisited.put("viewFrom", "");
                RequestHelper helper = new RequestHelper();
                helper.postUserLog(resourceVisited);
                Intent intent = new Intent(mContext, RevisionActivity.class);
                intent.putExtra("quizId", resId);
                intent.putExtra("type", chapterElementsModel.getResType());
                intent.putExtra("title", chapterElementsModel.getResName());
                intent.putExtra("chapterName", chapterElementsModel.getTopicName());
                intent.putExtra("resId", chapterElementsModel.getId());
                intent.putExtra("syllabus", chapterElementsModel.getSyllabus());
                intent.putExtra("chapterId", chapterElementsModel.getTopicId());
                startActivity(intent);
                resourceUsed(chapterElementsModel.getId(), chapterElementsModel.getResType(), itemPosition, sectionPosition);
                break;
            }
            case "Multiple Choice Questions": {
                if (!action.isEmpty()) {
                    switch (action) {
                        case "PRACTICE NOW":
                        case "TAKE TEST":
                        case "RE-ATTEMPT":
                            Bundle bundle = new Bundle();
                            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "BookId: "
                                    + chapterElementsModel.getBookId());
                            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "ChapterId: "
                                    + chapterElementsModel.getTopicId());
                            bundle.putString("QUIZ_ID", "QuizId: "
                                    + chapterElementsModel.getId());
                            if (mShopView)
                                bundle.putString("FROM_SHOP", "From_Shop: true");
                            else
                                bundle.putString("FROM_SHOP", "From_Shop: false");
                            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "item_practice");
                            FirebaseAnalytics.getInstance(mContext).logEvent("Book_Open_Practice", bundle);
                            String testStartDate = "";
                            // Only a test with a start date is time-gated; the end date is read
                            // only in that case.
                            if (chapterElementsModel.getTestStartDate() != null)
                                testStartDate = chapterElementsModel.getTestStartDate().replace("#", ":");
                            if (!testStartDate.isEmpty()) {
                                String testEndDate = chapterElementsModel.getTestEndDate().replace("#", ":");
                                LocalDateTime startTime = stringToDate(testStartDate);
                                LocalDateTime endTime = stringToDate(testEndDate);
                                // Server time before the start or after the end shows a snackbar.
                                // break then leaves the inner action switch, so checkType is not
                                // reached.
                                if (ServerTimeHelper.getInstance().getServerTime().isBefore(startTime)) {
                                    customSnackbar.showWithAction("Cannot start test before time.", "OK", Snackbar.LENGTH_INDEFINITE, () -> customSnackbar.dismiss());
                                    break;

                                } else if (ServerTimeHelper.getInstance().getServerTime().isAfter(endTime)) {
                                    customSnackbar.showWithAction("This test has expired", "OK", Snackbar.LENGTH_INDEFINITE, () -> customSnackbar.dismiss());
                                    break;
                                }
                            }
                            ((BookContentActivity) mContext).checkType(chapterElementsModel.getResType(),
                                    chapterElementsModel.getResLink(), chapterElementsModel.getBookId(),
                                    Integer.parseInt(chapterElementsModel.getTopicId()),
                                    chapterElementsModel.getId(), mShopView,
                                    isNotNullorEmpty(chapterElementsModel.getTestStartDate()), false, true);
                            break;
                        case "LEARN": {
                            Bundle bundle1 = new Bundle();
                            bundle1.putString(FirebaseAnalytics.Param.ITEM_NAME, "BookId: "
                                    + chapterElementsModel.getBookId());
                            bundle1.putString(FirebaseAnalytics.Param.ITEM_ID, "ChapterId: "
                                    + chapterElementsModel.getTopicId());
                            bundle1.putString("QUIZ_ID", "QuizId: "
                                    + chapterElementsModel.getId());
                            if (mShopView)
                                bundle1.putString("FROM_SHOP", "From_Shop: true");
                            else
                                bundle1.putString("FROM_SHOP", "From_Shop: false");
                            bundle1.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "item_learn");
                            FirebaseAnalytics.getInstance(mContext).logEvent("Book_Open_Learn", bundle1);
                            ((BookContentActivity) mContext).openLearn(chapterElementsModel, true);
                            resourceUsed(chapterElementsModel.getId(), chapterElementsModel.getResType(), itemPosition, sectionPosition);
                            break;
                        }
                        case "SHOW RANK": {
                            Bundle bundle1 = new Bundle();
                            bundle1.putString(FirebaseAnalytics.Param.ITEM_NAME, "BookId: "
                                    + chapterElementsModel.getBookId());
                            bundle1.putString(FirebaseAnalytics.Param.ITEM_ID, "ChapterId: "
                                    + chapterElementsModel.getTopicId());
                            bundle1.putString("QUIZ_ID", "QuizId: "
                                    + chapterElementsModel.getId());
                            if (mShopView)
                                bundle1.putString("FROM_SHOP", "From_Shop: true");
                            else
                                bundle1.putString("FROM_SHOP", "From_Shop: false");
                            bundle1.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "item_show_rank");
                            FirebaseAnalytics.getInstance(mContext).logEvent("Book_Open_Show_Rank", bundle1);
                            HashMap<String, String> resourceVisited = new HashMap<>();
                            resourceVisited.put("id", chapterElementsModel.getId());
                            resourceVisited.put("resId", chapterElementsModel.getId());
                            resourceVisited.put("fromTab", "all");
                            resourceVisited.put("actionName", "rank");
                            resourceVisited.put("viewFrom", "");
                            RequestHelper helper = new RequestHelper();
                            helper.postUserLog(resourceVisited);
                            Intent showRank = new Intent(mContext, RankActivity.class);
                            // A model without a book id falls back to the static bookId, which
                            // holds the last model parsed by setJsonData.
                            if (chapterElementsModel.getBookId() != null && !chapterElementsModel.getBookId().isEmpty())
                                showRank.putExtra("bookId", chapterElementsModel.getBookId());
                            else
                                showRank.putExtra("bookId", bookId);
                            showRank.putExtra("testSeriesBook", true);
                            showRank.putExtra("resId", chapterElementsModel.getId());
                            mContext.startActivity(showRank);
                            resourceUsed(chapterElementsModel.getId(), chapterElementsModel.getResType(), itemPosition, sectionPosition);
                            break;
                        }
                    }
                }
                break;
            }
            case "Reference Web Links": {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "BookId: "
                        + chapterElementsModel.getBookId());
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "ChapterId: "
                        + chapterElementsModel.getTopicId());
                bundle.putString("RES_ID", "ResId: "
                        + chapterElementsModel.getId());
                if (mShopView)
                    bundle.putString("FROM_SHOP", "From_Shop: true");
                else
                    bundle.putString("FROM_SHOP", "From_Shop: false");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "item_solution");
                FirebaseAnalytics.getInstance(mContext).logEvent("Book_Open_Solution", bundle);
                handleWebClicked(chapterElementsModel);
                resourceUsed(chapterElementsModel.getId(), chapterElementsModel.getResType(), itemPosition, sectionPosition);
                break;
            }

            // A downloaded video tapped with WATCH NOW plays from its local file before the
            // network check, so it works offline; this path logs no analytics and does not call
            // resourceUsed. videoPath is "" for ids that are not downloaded.
            case "Reference Videos": {
                NetworkChecker networkChecker = new NetworkChecker();
                String videoPath = null;
                if (downloadedVideoMap != null) {
                    if (downloadedVideoMap.containsKey(chapterElementsModel.getId())) {
                        videoPath = downloadedVideoMap.get(chapterElementsModel.getId());
                    } else
                        videoPath = "";
                }
                if (videoPath != null && !videoPath.isEmpty() && action.equalsIgnoreCase("WATCH NOW")) {
                    stopAudio();
                    Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack("");
                    Intent watchVideo = new Intent(mContext, CustomPlayerActivity.class);
                    watchVideo.putExtra("videoUrl", "");
                    watchVideo.putExtra("shopView", false);
                    watchVideo.putExtra("intent", "videos");
                    watchVideo.putExtra("resLink", "");
                    watchVideo.putExtra("playOffline", true);
                    watchVideo.putExtra("videoPath", videoPath);
                    watchVideo.putExtra("chapterDetail", chapterElementsModel);
                    startActivity(watchVideo);
                    break;
                }
                // All other video actions need a network; offline they show a snackbar.
                if (networkChecker.isNetworkAvailable(mContext)) {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "BookId: "
                            + chapterElementsModel.getBookId());
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "ChapterId: "
                            + chapterElementsModel.getTopicId());
                    bundle.putString("RES_ID", "ResId: "
                            + chapterElementsModel.getId());
                    if (mShopView)
                        bundle.putString("FROM_SHOP", "From_Shop: true");
                    else
                        bundle.putString("FROM_SHOP", "From_Shop: false");
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "item_video");
                    FirebaseAnalytics.getInstance(mContext).logEvent("Book_Open_Video", bundle);
                    if (!action.isEmpty()) {
                        // LISTEN NOW applies only to resources whose video player is "custom"; for
                        // other resources it does nothing.
                        if (action.equalsIgnoreCase("LISTEN NOW")) {
                            if (chapterElementsModel.getVideoPlayer() != null && chapterElementsModel.getVideoPlayer().equalsIgnoreCase("custom")) {
                                boolean boughtBook = false;
                                LibraryDataSource libraryDataSource = new LibraryDataSource(Mellevo.getInstance().getContext(), "WonderLibraryUserDB");
                                libraryDataSource.openDatabase();
                                WonderBook wonderBook = libraryDataSource.getBook(chapterElementsModel.getBookId());
                                // boughtBook is read from the library table first and falls back
                                // to getUserBook when the book is not there.
                                if (wonderBook != null) {
                                    // An offer price that is missing, "null" or "0.0" counts as
                                    // not bought. When the book is not in the library table,
                                    // getUserBook is used; a null result counts as not bought.
                                    if (wonderBook.getOfferPrice() == null || wonderBook.getOfferPrice().isEmpty() || wonderBook.getOfferPrice().equalsIgnoreCase("null") || wonderBook.getOfferPrice().equalsIgnoreCase("0.0"))
                                        boughtBook = false;
                                    else
                                        boughtBook = true;
                                } else {
                                    WonderBook userWonderBook = libraryDataSource.getUserBook(chapterElementsModel.getBookId());
                                    if (userWonderBook == null || userWonderBook.getOfferPrice() == null || userWonderBook.getOfferPrice().isEmpty() || userWonderBook.getOfferPrice().equalsIgnoreCase("null") || userWonderBook.getOfferPrice().equalsIgnoreCase("0.0"))
                                        boughtBook = false;
                                    else
                                        boughtBook = true;
                                }
                                libraryDataSource.close();
                                String sTimeText1 = "";
                                if (chapterElementsModel.getTestStartDate() != null && !chapterElementsModel.getTestStartDate().isEmpty() && !chapterElementsModel.getTestStartDate().equalsIgnoreCase("null"))
                                    sTimeText1 = chapterElementsModel.getTestStartDate().replace("#", ":");
                                // With a start date, audio starts only when the start time minus
                                // server time is below zero. Equal times give 0 and count as not
                                // started; for example a start 5000 ms after server time gives
                                // 5000 and shows "Video has not started".
                                if (sTimeText1 != null && !sTimeText1.isEmpty()) {
                                    if ((stringToDate(sTimeText1).toDateTime().getMillis() - ServerTimeHelper.getInstance().getServerTime().toDateTime().getMillis()) < 0) {
                                        final String[] shareAudio = new String[1];
                                        // The deep link fills its placeholders in order: book id,
                                        // topic id, resource id, "AUDIOLINK", boughtBook as
                                        // resPaid, selectedChapter, "allTab", the URL-encoded
                                        // topic name and the resource id again. The base comes
                                        // from ApiEndpoints plus a string resource.
                                        final String shareAudioLink1 = String.format(ApiEndpoints.wsLibraryBaseUrl + mContext.getResources().getString(R.string.resource_deep_link) + "bookId=%s&chapterId=%s&resId=%s&resType=%s&resPaid=%s&boughtBook=false&chapterIndex=%s&fromAudio=true&fromScreen=%s&chapterName=%s&id=%s",
                                                chapterElementsModel.getBookId(), chapterElementsModel.getTopicId(), chapterElementsModel.getId(), "AUDIOLINK", boughtBook, selectedChapter, "allTab", Uri.encode(chapterElementsModel.getTopicName()), chapterElementsModel.getId());
                                        customSnackbar.showWithAction("Preparing Audio Channel", "OK", Snackbar.LENGTH_INDEFINITE, () -> customSnackbar.dismiss());
                                        // The audio service starts only inside the completion
                                        // callback, and only when the short link is built, passing
                                        // the short link as "shareAudio"; if the link cannot be
                                        // built, no audio starts. ExoPlayer's
                                        // Util.startForegroundService picks the start call to suit
                                        // the API level.
                                        FirebaseDynamicLinks.getInstance().createDynamicLink().setLink(Uri.parse(shareAudioLink1)).setDomainUriPrefix("https://links.example")
                                                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.mellevo.wonderpublish").build())
                                                .setIosParameters(new DynamicLink.IosParameters.Builder(getString(R.string.ios_package_name))
                                                        .setAppStoreId(getString(R.string.ios_app_store_id)).build()).buildShortDynamicLink().addOnCompleteListener(task -> {
                                            if (task.isSuccessful()) {
                                                shareAudio[0] = task.getResult().getShortLink().toString();

                                                Intent audioIntent = new Intent(mContext, AudioPlayerService.class);
                                                audioIntent.putExtra("videoUrl", "http://www.youtube.com/watch?v=" + chapterElementsModel.getResLink());
                                                audioIntent.putExtra("shopView", mShopView);
                                                audioIntent.putExtra("intent", "videos");
                                                audioIntent.putExtra("resLink", chapterElementsModel.getResLink());
                                                audioIntent.putExtra("audioTitle", chapterElementsModel.getResName());
                                                audioIntent.putExtra("chapterDetail", chapterElementsModel);
                                                audioIntent.setAction("Start_Service");
                                                audioIntent.putExtra("shareAudio", task.getResult().getShortLink().toString());
                                                resourceUsed(chapterElementsModel.getId(), chapterElementsModel.getResType(), itemPosition, sectionPosition);
                                                Util.startForegroundService(mContext, audioIntent);
                                                ((BookContentActivity) mContext).onAudioStatusChanged();
                                            } else {
                                                shareAudio[0] = shareAudioLink1;
                                            }
                                        });
                                    } else {
                                        customSnackbar.showWithAction("Video has not started", "OK", Snackbar.LENGTH_INDEFINITE, () -> customSnackbar.dismiss());
                                        break;
                                    }
                                } else {
                                    // Without a start date the same short-link and audio-service
                                    // flow runs with no time check.
                                    final String[] shareAudio = new String[1];
                                    final String shareAudioLink1 = String.format(ApiEndpoints.wsLibraryBaseUrl + mContext.getResources().getString(R.string.resource_deep_link) + "bookId=%s&chapterId=%s&resId=%s&resType=%s&resPaid=%s&boughtBook=false&chapterIndex=%s&fromAudio=true&fromScreen=%s&chapterName=%s&id=%s",
                                            chapterElementsModel.getBookId(), chapterElementsModel.getTopicId(), chapterElementsModel.getId(), "AUDIOLINK", boughtBook, selectedChapter, "allTab", Uri.encode(chapterElementsModel.getTopicName()), chapterElementsModel.getId());
                                    customSnackbar.showWithAction("Preparing Audio Channel", "OK", Snackbar.LENGTH_INDEFINITE, () -> customSnackbar.dismiss());
                                    FirebaseDynamicLinks.getInstance().createDynamicLink().setLink(Uri.parse(shareAudioLink1))
                                            .setDomainUriPrefix("https://links.example")
                                            .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.mellevo.wonderpublish").build())
                                            .setIosParameters(new DynamicLink.IosParameters.Builder(getString(R.string.ios_package_name))
                                                    .setAppStoreId(getString(R.string.ios_app_store_id)).build())
                                            .buildShortDynamicLink()
                                            .addOnCompleteListener(task -> {
                                                if (task.isSuccessful()) {
                                                    shareAudio[0] = task.getResult().getShortLink().toString();
                                                    Intent audioIntent = new Intent(mContext, AudioPlayerService.class);
                                                    audioIntent.putExtra("videoUrl", "http://www.youtube.com/watch?v=" + chapterElementsModel.getResLink());
                                                    audioIntent.putExtra("shopView", mShopView);
                                                    audioIntent.putExtra("intent", "videos");
                                                    audioIntent.putExtra("resLink", chapterElementsModel.getResLink());
                                                    audioIntent.putExtra("audioTitle", chapterElementsModel.getResName());
                                                    audioIntent.putExtra("chapterDetail", chapterElementsModel);
                                                    audioIntent.setAction("Start_Service");
                                                    audioIntent.putExtra("shareAudio", task.getResult().getShortLink().toString());
                                                    Util.startForegroundService(mContext, audioIntent);
                                                    resourceUsed(chapterElementsModel.getId(), chapterElementsModel.getResType(), itemPosition, sectionPosition);
                                                    ((BookContentActivity) mContext).onAudioStatusChanged();
                                                } else {
                                                    shareAudio[0] = shareAudioLink1;
                                                }
                                            });
                                }
                            }
                        } else if (action.equalsIgnoreCase("Stop Audio")) {
                            // Clears the current audio track and stops the audio service if it is
                            // playing.
                            Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack("");
                            stopAudio();
                        } else if (action.equalsIgnoreCase("WATCH NOW")) {
                            // Custom-player videos open CustomMediaPlayer, gated by the start date
                            // in the same way as audio; audio is stopped first so the two do not
                            // play together. Other videos open the YouTube URL with ACTION_VIEW.
                            if (chapterElementsModel.getVideoPlayer() != null && chapterElementsModel.getVideoPlayer().equalsIgnoreCase("custom")) {
                                String sTimeText = chapterElementsModel.getTestStartDate() != null ? chapterElementsModel.getTestStartDate().replace("#", ":") : null;
                                if (sTimeText != null && !sTimeText.isEmpty()) {
                                    if ((stringToDate(sTimeText).toDateTime().getMillis() - ServerTimeHelper.getInstance().getServerTime().toDateTime().getMillis()) < 0) {
                                        Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack("");
                                        stopAudio();
                                        Intent videoIntent = new Intent(mContext, CustomMediaPlayer.class);
                                        videoIntent.putExtra("videoUrl", "http://www.youtube.com/watch?v=" + chapterElementsModel.getResLink());
                                        videoIntent.putExtra("shopView", mShopView);
                                        videoIntent.putExtra("intent", "videos");
                                        videoIntent.putExtra("resLink", chapterElementsModel.getResLink());
                                        videoIntent.putExtra("chapterDetail", chapterElementsModel);
                                        startActivity(videoIntent);
                                        resourceUsed(chapterElementsModel.getId(), chapterElementsModel.getResType(), itemPosition, sectionPosition);
                                    } else {
                                        customSnackbar.showWithAction("Video has not started", "OK", Snackbar.LENGTH_INDEFINITE, () -> customSnackbar.dismiss());
                                    }
                                } else {
                                    Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack("");
                                    stopAudio();
                                    Intent videoIntent = new Intent(mContext, CustomMediaPlayer.class);
                                    videoIntent.putExtra("videoUrl", "http://www.youtube.com/watch?v=" + chapterElementsModel.getResLink());
                                    videoIntent.putExtra("shopView", mShopView);
                                    videoIntent.putExtra("intent", "videos");
                                    videoIntent.putExtra("resLink", chapterElementsModel.getResLink());
                                    videoIntent.putExtra("chapterDetail", chapterElementsModel);
                                    startActivity(videoIntent);
                                    resourceUsed(chapterElementsModel.getId(), chapterElementsModel.getResType(), itemPosition, sectionPosition);
                                }
                            } else {
                                Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack("");
                                stopAudio();

                                Intent watchVideo = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://www.youtube.com/watch?v=" + chapterElementsModel.getResLink()));
                                try {
                                    startActivity(watchVideo);
                                    resourceUsed(chapterElementsModel.getId(), chapterElementsModel.getResType(), itemPosition, sectionPosition);
                                } catch (ActivityNotFoundException ex) {
                                    Intent intent = new Intent(mContext, WebLinkResourceWebView.class);
                                    intent.putExtra("resourceUrl_View", "http://www.youtube.com/watch?v=" + chapterElementsModel.getResLink());
                                    intent.putExtra("shopView", mShopView);
                                    intent.putExtra("intent", "videos");
                                    startActivity(intent);
                                    resourceUsed(chapterElementsModel.getId(), chapterElementsModel.getResType(), itemPosition, sectionPosition);

                                }
                            }
                        }
                    }
                } else {
                    customSnackbar.showWithAction("No network available.", "OK", Snackbar.LENGTH_INDEFINITE, () -> customSnackbar.dismiss());
                }
                break;
            }
            // Mirrors the QA path in handleWebClicked, but logs a "practice" visit, starts through
            // the fragment rather than mContext, and then marks the resource as seen.
            case "QA": {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "BookId: "
                        + chapterElementsModel.getBookId());
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "ChapterId: "
                        + chapterElementsModel.getTopicId());
                bundle.putString("QA_ID", "QuizId: "
                        + chapterElementsModel.getId());
                if (mShopView)
                    bundle.putString("FROM_SHOP", "From_Shop: true");
                else
                    bundle.putString("FROM_SHOP", "From_Shop: false");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "item_qa");
                FirebaseAnalytics.getInstance(mContext).logEvent("Book_Open_QA", bundle);
                HashMap<String, String> resourceVisited = new HashMap<>();
                resourceVisited.put("id", chapterElementsModel.getId());
                resourceVisited.put("resId", chapterElementsModel.getId());
                resourceVisited.put("fromTab", "all");
                resourceVisited.put("actionName", "practice");
                resourceVisited.put("viewFrom", "");
                RequestHelper helper = new RequestHelper();
                helper.postUserLog(resourceVisited);
                Intent openQA = new Intent(mContext, PracticeActivity.class);
                openQA.putExtra("activityType", chapterElementsModel.getResName());
                openQA.putExtra("bookId", chapterElementsModel.getBookId());
                openQA.putExtra("chapterid", chapterElementsModel.getTopicId());
                openQA.putExtra("quizId", chapterElementsModel.getResLink());
                openQA.putExtra("shopview", mShopView);
                openQA.putExtra("quizType", "QA");
                openQA.putExtra("resId", chapterElementsModel.getId());
                openQA.putExtra("pageContext", "learn");
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                    openQA.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(openQA);
                resourceUsed(chapterElementsModel.getId(), chapterElementsModel.getResType(), itemPosition, sectionPosition);
                break;
            }
            case "Show Related Videos":
            case "Show Solutions":
            case "Show Work Sheet":
            case "Show previous year paper": {
                mListener.onMoreResourceClicked(chapterElementsModel);
                break;
            }


        }
    }

    /**
     * Unregisters and nulls the audio receiver so that the next onResume registers a new one; the
     * null check skips this when nothing was registered.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (audioBroadcastReceiver != null) {
            mContext.unregisterReceiver(audioBroadcastReceiver);
            audioBroadcastReceiver = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // AUDIO_ERROR is received through the context, not LocalBroadcastManager, and only between
        // onResume and onPause.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("AUDIO_ERROR");
        audioBroadcastReceiver = new AudioPlayerBroadcastReceiver();
        // This receiver is registered on every resume with a new instance and unregistered in
        // onPause.
        mContext.registerReceiver(audioBroadcastReceiver, intentFilter);
        // Redraws on resume so that seen and download state changed elsewhere are shown; failures
        // are only logged.
        try {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Log.e("AllElementFragment", "Exception", e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Creates the collections that setJsonData and filterElementList clear and fill, so
        // neither may run before this method.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        allResourceAddMenu = view.findViewById(R.id.allResourceAddMenu);
        filterScetionMap = new HashMap<>();
        availableSectionList = new ArrayList<>();
        resIds = new ArrayList<>();
        if (mContext != null) {
            showUserResources = mContext.getResources().getBoolean(R.bool.show_user_resources_in_all_tab);
            // The section filter row follows show_only_all_tab, the filter/sort card follows
            // showUserResources, and the add menu follows allow_adding_resources.
            filterOptionLayout.setVisibility(mContext.getResources().getBoolean(R.bool.show_only_all_tab) ? View.VISIBLE : View.GONE);
            filterSortCard.setVisibility(showUserResources ? View.VISIBLE : View.GONE);
            allResourceAddMenu.setVisibility(mContext.getResources().getBoolean(R.bool.allow_adding_resources) ? View.VISIBLE : View.GONE);
        }
        // "All" is always a spinner label. The starting filter and sort match sort spinner
        // position 0.
        filterScetionMap.put("All", "All");
        selectedFilter = "All";
        selectedSorting = "Date";
        FloatingActionButton fab1 = (FloatingActionButton) view.findViewById(R.id.addNewVideoBtn);

        FloatingActionButton fab2 = view.findViewById(R.id.addRelatedVideoBtn);
        FloatingActionButton fab3 = view.findViewById(R.id.addRelatedReferenceBtn);
        FloatingActionButton fab4 = view.findViewById(R.id.addRevisionBtn);
        sectionSpinner = view.findViewById(R.id.sectionSpinner);

        // The adapter wraps availableSectionList itself, so setJsonData can refill the list and
        // call notifyDataSetChanged without making a new adapter.
        sectionAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, availableSectionList);
        sectionSpinner.setAdapter(sectionAdapter);

        // The listener is attached in a posted runnable, and setupFilters drops the first
        // selection event it delivers, so filtering happens only on later selections.
        sectionSpinner.post(() -> {
            sectionSpinner.setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener() {
                        // Capture the event when an item is selected
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View v, int position,
                                                   long id) {
                            // The first event moves setupFilters from -1 to 0 and does nothing; a
                            // later pick such as "Videos" runs filterElementList("Videos", "").
                            if (setupFilters < 0)
                                setupFilters++;
                            else {
                                // position indexes availableSectionList, which setJsonData keeps
                                // sorted in the same order the adapter shows.
                                selectedFilter = availableSectionList.get(position);
                                filterElementList(selectedFilter, "");
                            }

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                            // Do nothing, just another required interface callback
                        }
                    }
            );
        });

        sortSpinner = view.findViewById(R.id.sortSpinner);
        // Positions 0 and 1 match the "Date", "My Topics" order of sortAdapter. selectedSorting is
        // updated too, so a later section filter reuses this choice. This listener has no
        // first-event guard.
        sortSpinner.post(() -> {
            sortSpinner.setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener() {
                        // Capture the event when an item is selected
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View v, int position,
                                                   long id) {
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
                            // Do nothing, just another required interface callback
                        }
                    }
            );
        });

        sortAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, Arrays.asList("Date", "My Topics"));
        sortSpinner.setAdapter(sortAdapter);

        // Created before the posted spinner listeners can run, since they read it through
        // filterElementList.
        historySectionFilteredList = new ArrayList<>();

        // The menu button only notifies the host, which decides what happens to the menu.
        allResourceAddMenu.setOnMenuButtonClickListener(view12 -> {
            mListener.onAllElementFabMenuClicked(allResourceAddMenu);
        });

        // A touch outside the menu closes it.
        allResourceAddMenu.setClosedOnTouchOutside(true);

        // Each action button passes its view id to the host, then the menu closes with animation.
        View.OnClickListener onClickListener = view1 -> {
            mListener.onAllElementFabClicked(view1.getId());
            allResourceAddMenu.close(true);
        };

        fab1.setOnClickListener(onClickListener);
        // addNewVideoBtn is wired but hidden.
        fab1.setVisibility(View.GONE);
        fab2.setOnClickListener(onClickListener);
        fab3.setOnClickListener(onClickListener);
        fab4.setOnClickListener(onClickListener);


        // Both download receivers are created here but registered only while a download is
        // tracked, through registerDownloadReceivers.
        videoDownloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleVideoDownload(intent);
            }
        };

        videoDownloadProgressReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int currentValue = intent.getIntExtra("current_percentage", 0);
                if (currentValue > 0) {
                    ChapterElementsModel downloadProgressChapter = Mellevo.getInstance().getWonderPrefs().getDownloadVideoChapterObject();
                    if (Mellevo.getInstance().getWonderPrefs().isDownloadVideoFirstTime()) {
                        downloadProgressChapter.getDownloadingFromTab().equalsIgnoreCase("all_tab");
                    }
                }
                // Progress is routed to the adapter by the broadcast's resource id; if the update
                // throws, it is retried with 0 percent and empty text. Progress that arrives
                // before any list is built is dropped.
                if (adapter != null) {
                    try {
                        adapter.updateDownloadingStatus(intent.getStringExtra("resourceId"), intent.getIntExtra("current_percentage", 0),
                                intent.getStringExtra("current_progress_text"));
                    } catch (Exception e) {
                        adapter.updateDownloadingStatus(intent.getStringExtra("resourceId"), 0, "");
                    }
                }
            }
        };
    }

    /**
     * Runs only for an id in downloadingVideoMap and only with a network; otherwise it does
     * nothing. It sends the "pause" action and marks the row as not downloading in the adapter,
     * but keeps the id in downloadingVideoMap, so cancelDownload still accepts it.
     */
    public void pauseDownload(ChapterElementsModel chapterElementsModel) {
        if (downloadingVideoMap.contains(chapterElementsModel.getId())) {
            NetworkChecker networkChecker = new NetworkChecker();
            if (networkChecker.isNetworkAvailable(mContext)) {
                Intent pauseIntent = new Intent(mContext, VideoDownloadService.class);
                pauseIntent.putExtra("download_service_id", chapterElementsModel.getId());
                pauseIntent.setAction("pause");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mContext.startForegroundService(pauseIntent);
                } else {
                    mContext.startService(pauseIntent);
                }
                adapter.setDownloadingStatus(chapterElementsModel.getId(), false);
                customSnackbar.show("Video download has been paused...", Snackbar.LENGTH_LONG);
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
     * Does nothing until an adapter has been set.
     */
    public void refreshList() {
        if (newsFeedRecyclerView.getAdapter() != null) {
            newsFeedRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Takes the seen-resource string from preferences when it differs, ignoring case, from the
     * local copy, for example after another screen marked a resource as seen, and passes it to the
     * current adapter.
     */
    public void refreshUsedRes() {
        WonderPrefs prefs = Mellevo.getInstance().getWonderPrefs();
        if (!usedResStr.equalsIgnoreCase(prefs.getSeenResources())) {
            usedResStr = prefs.getSeenResources();
            if (newsFeedRecyclerView.getAdapter() != null) {
                if (newsFeedRecyclerView.getAdapter() instanceof ChapterAllElementsAdapterWA) {
                    ((ChapterAllElementsAdapterWA) newsFeedRecyclerView.getAdapter()).updateUsedResStr(usedResStr);
                }
            }
        }
    }


    /**
     * Restarts a paused download with the URL stored for this id in the paused-link preference
     * map; an id missing from the map sends a null "urlpath". chapter_index and fromTab are empty,
     * unlike a fresh download. The record updates, dialog and status change match the confirm path
     * in showDownloadConfirmationAlert. There is no network check here.
     */
    public void resumeVideoDownload(ChapterElementsModel chapterElementsModel) {

        Intent downloadIntent = new Intent(mContext, VideoDownloadService.class);
        downloadIntent.putExtra("urlpath", Mellevo.getInstance().getWonderPrefs().getVideoDownloadPausedLinkMap().get(chapterElementsModel.getId()));
        String videoFileName = chapterElementsModel.getBookId() + "_" + chapterElementsModel.getTopicId() + "_" + chapterElementsModel.getId();
        downloadIntent.putExtra("download_service_id", chapterElementsModel.getId());
        downloadIntent.putExtra("filename", videoFileName);
        downloadIntent.putExtra("chapter_index", "");
        downloadIntent.putExtra("chapter_element", chapterElementsModel);
        downloadIntent.putExtra("fromTab", "");
        downloadIntent.putExtra("resume_status", true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mContext.startForegroundService(downloadIntent);
        } else {
            mContext.startService(downloadIntent);
        }
        isVideoPaused = false;
        customSnackbar.show("Resuming video download. Please Wait...", Snackbar.LENGTH_LONG);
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

        setDownloadStatus(chapterElementsModel.getId(), true);
    }

    /**
     * Every snackbar in this class goes through this helper, so the host sets it before the user
     * can trigger one.
     */
    public void setCustomSnackbar(SnackbarHelper customSnackbar) {
        this.customSnackbar = customSnackbar;
    }

    /**
     * Marking an id as downloading adds it once; only a newly added id registers the receivers and
     * informs BookContentActivity. Clearing an id removes it and unregisters both receivers even
     * if other ids remain. The adapter row is updated in both cases, so an adapter must already
     * exist.
     */
    public void setDownloadStatus(String resourceId, boolean downloading) {
        if (downloading) {
            if (downloadingVideoMap == null)
                downloadingVideoMap = new HashSet<>();
            if (!downloadingVideoMap.contains(resourceId)) {
                downloadingVideoMap.add(resourceId);
                registerDownloadReceivers();
                if (mContext instanceof BookContentActivity) {
                    ((BookContentActivity) mContext).setDownloadStatus(resourceId, true);
                }
            }
        } else {
            downloadingVideoMap.remove(resourceId);
            unRegisterDownloadReceivers();
        }
        adapter.setDownloadingStatus(resourceId, downloading);
    }

    /**
     * Returns without changes when the fragment is detached or has no context. Otherwise it resets
     * the lists and, if "results" is missing, returns before makeHistoryView, so the previous
     * adapter stays. Each kept model is deduplicated by id, mapped to a filter label, and put into
     * RECENT when its created date is today or EARLIER otherwise. The sections are then sorted
     * newest first and displayed.
     */
    public void setJsonData(JSONObject chapter, WonderBookChapter selectedChapter, boolean refresh, int chapterIndex) {

        if (mContext == null || isDetached() || !isAdded()) {
            return;
        }
        this.selectedChapter = chapterIndex;
        JSONArray historyArray = chapter.optJSONArray("results");
        List<ChapterElementsModel> models = new ArrayList<>();
        chapterElementsModelList = new ArrayList<>();
        resIds.clear();
        availableSectionList.clear();
        historySectionFilteredList.clear();
        if (historyArray == null) {
            return;
        }
        Map<String, List<ChapterElementsModel>> tempElementList = new HashMap<>();
        Type historyListType = new TypeToken<List<ChapterElementsModel>>() {
        }.getType();
        models = (List<ChapterElementsModel>) WSResponseParser.fromJson(historyArray.toString(), historyListType);
        for (int i = 0; i < models.size(); i++) {
            try {
                ChapterElementsModel model = models.get(i);
                bookId = model.getBookId();
                // DeletedKeyValues entries are dropped before dedup, so they are not added to
                // resIds.
                if (!model.getResType().equalsIgnoreCase("DeletedKeyValues")) {
                    // Resources created by the user are only listed when enabled
                    if (!showUserResources) {
                        if (model.getSharing() != null && model.getSharing().equalsIgnoreCase("createdbyuser"))
                            continue;
                    }
                    // Only the first model with a given id is kept.
                    if (!resIds.contains(model.getId())) {
                        chapterElementsModelList.add(model);
                        resIds.add(model.getId());
                        String sectionKey;
                        // The formatted date is split on spaces: part 0 is parsed as dd-MMM-yyyy
                        // and shown as the display date, part 1 is shown as the display time. If
                        // part 0 fails to parse, the model is already in chapterElementsModelList
                        // and resIds but lands in no section.
                        String date = WsUtils.formatDate(model.getDateCreated());
                        if (!filterScetionMap.containsKey(model.getResType())) {
                            switch (model.getResType()) {
                                case "Notes":
                                    filterScetionMap.put("Notes", model.getResType());
                                    break;
                                case "Reference Web Links":
                                    filterScetionMap.put("WebLink", model.getResType());
                                    break;
                                case "Reference Videos":
                                    filterScetionMap.put("Videos", model.getResType());
                                    break;
                                case "Multiple Choice Questions":
                                    filterScetionMap.put("Test Series", model.getResType());
                                    break;
                                case "Flash cards":
                                    filterScetionMap.put("Flash Cards", model.getResType());
                                    break;
                                case "KeyValues":
                                    filterScetionMap.put("Revision", model.getResType());
                                    break;
                                case "QA":
                                    filterScetionMap.put("QA", model.getResType());
                                    break;
                            }
                        }
                        // Both dates are at midnight in the default time zone, so compareTo
                        // returns 0 only on the same calendar day.
                        Date resourceDate = new SimpleDateFormat("dd-MMM-yyyy").parse(date.split(" ")[0]);
                        Date now = LocalDate.now().toDate();
                        if (resourceDate.compareTo(now) == 0) {
                            sectionKey = "RECENT";
                            isAllTabHasRecentData = true;
                        } else {
                            sectionKey = "EARLIER";
                        }
                        model.setDisplayTime(date.split(" ")[1]);
                        model.setDisplayDate(date.split(" ")[0]);

                        if (tempElementList.containsKey(sectionKey)) {
                            List<ChapterElementsModel> temp = tempElementList.get(sectionKey);
                            temp.add(model);
                            tempElementList.put(sectionKey, temp);
                        } else {
                            List<ChapterElementsModel> temp = new ArrayList<>();
                            temp.add(model);
                            tempElementList.put(sectionKey, temp);
                        }
                    }
                }
            } catch (ParseException e) {
                Log.e(TAG, e.getMessage());
            }

        }
        // The spinner labels are every key seen so far, including "All", sorted alphabetically.
        availableSectionList.addAll(filterScetionMap.keySet());
        Collections.sort(availableSectionList);
        sectionAdapter.notifyDataSetChanged();

        // The order of RECENT and EARLIER comes from HashMap iteration followed by the reversal
        // below.
        historySectionModelList = new LinkedList<>();
        for (String sectionKey : tempElementList.keySet()) {
            PurchaseHistorySectionModel model = new PurchaseHistorySectionModel();
            model.setPurchasedDate(sectionKey);
            List<ChapterElementsModel> section1 = tempElementList.get(sectionKey);
            // The formats are created once per section and reused by every comparison in that
            // sort; the comparator matches the one in filterElementList, newest first.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH);
            Collections.sort(section1, new Comparator<ChapterElementsModel>() {
                @Override
                public int compare(ChapterElementsModel obj1, ChapterElementsModel obj2) {
                    try {
                        String obj1Date = obj1.getDateCreated().replace("#", ":").replace("T", " ").replace("Z", "");
                        String obj2Date = obj2.getDateCreated().replace("#", ":").replace("T", " ").replace("Z", "");
                        Date date1, date2;
                        if (obj1Date.contains("U C")) {
                            date1 = dateFormat.parse(obj1.getDateCreated().replace("#", ":"));
                        } else {
                            date1 = simpleDateFormat.parse(obj1Date);
                        }
                        if (obj2Date.contains("U C")) {
                            date2 = dateFormat.parse(obj2.getDateCreated().replace("#", ":"));
                        } else {
                            date2 = simpleDateFormat.parse(obj2Date);
                        }
                        return date2.compareTo(date1);
                    } catch (ParseException e) {
                        Log.e(TAG, e.getMessage());
                    }
                    return 0;
                }
            });
            tempElementList.put(sectionKey, section1);
            model.setChapterElementsModels(tempElementList.get(sectionKey));
            historySectionModelList.add(model);
        }
        Collections.reverse(historySectionModelList);
        // The filtered list starts as a copy of the full list holding the same section objects.
        historySectionFilteredList.addAll(historySectionModelList);


        makeHistoryView(resIds, historySectionFilteredList);
    }

    /**
     * An empty section list removes the adapter from the RecyclerView but leaves the adapter field
     * set. Otherwise the MORE section is appended to a copy, so the stored lists never contain it.
     * A new adapter gets resIds and usedResStr, the receivers follow whether a download is
     * tracked, and a new StickyHeaderLayoutManager is set with it.
     */
    private void makeHistoryView(List<String> existingResIds, List<PurchaseHistorySectionModel> chapterBookListModelList) {
        if(!chapterBookListModelList.isEmpty()) {
            List<PurchaseHistorySectionModel> chapterBookListModelDummy = new ArrayList<>();
            chapterBookListModelDummy.addAll(chapterBookListModelList);
            addMoreOptions(chapterBookListModelDummy);
            adapter = new ChapterAllElementsAdapterWA(mContext, existingResIds, usedResStr, this);
            adapter.setEntries(chapterBookListModelDummy);
            if (downloadingVideoMap != null && !downloadingVideoMap.isEmpty()) {
                registerDownloadReceivers();
            } else
                unRegisterDownloadReceivers();
            adapter.setupDownloadList(downloadingVideoMap, downloadedVideoMap);
            newsFeedRecyclerView.setLayoutManager(new StickyHeaderLayoutManager());
            newsFeedRecyclerView.setAdapter(adapter);
        }
        else
           newsFeedRecyclerView.setAdapter(null);
    }

    /**
     * Acts only while AudioPlayerService reports an active player: it sends "Stop_Service", clears
     * the current track, redraws the list and tells BookContentActivity. Otherwise it does
     * nothing.
     */
    public void stopAudio() {
        if (AudioPlayerService.isPlayerActive) {
            Intent intent = new Intent(mContext, AudioPlayerService.class);
            intent.setAction("Stop_Service");
            Util.startForegroundService(mContext, intent);
            Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack("");
            if (newsFeedRecyclerView.getAdapter() != null)
                newsFeedRecyclerView.getAdapter().notifyDataSetChanged();

            ((BookContentActivity) mContext).onAudioStatusChanged();
        }

    }

    /**
     * Removes both download receivers; an IllegalArgumentException is logged instead of thrown.
     */
    private void unRegisterDownloadReceivers() {
        try {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(videoDownloadProgressReceiver);
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(videoDownloadReceiver);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "onPostExecute: Receivers are not registered", e);
        }
    }

    /**
     * Callbacks the host activity must implement; onAttach throws if it does not.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        /**
         * resourceUsed calls this with the resource type as the first argument and true.
         */
        void onResourceClicked(String resourceId, boolean isResourceUsed);

        void onRequestChapterData(String chapterId, boolean forceRefresh);

        void startReading(ChapterElementsModel chapterElementModel);

        void onAllElementFabClicked(int id);

        void onAllElementFabMenuClicked(FloatingActionMenu floatingActionMenu);

        void onMoreResourceClicked(ChapterElementsModel moreOptionElement);

    }

    /**
     * On an AUDIO_ERROR broadcast it redraws the list so that audio buttons show the current
     * player state.
     */
    private class AudioPlayerBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equalsIgnoreCase("AUDIO_ERROR")) {
                if (newsFeedRecyclerView.getAdapter() != null)
                    newsFeedRecyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Reads download state off the UI thread, since it opens the database and lists files.
     * onPostExecute applies the result only if an adapter exists; otherwise makeHistoryView reads
     * the fields when it builds one.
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
            // Registers the receivers while a download or paused download is tracked, otherwise
            // unregisters them, then passes both maps to the adapter.
            if (adapter != null) {
                if (!downloadingVideoMap.isEmpty())
                    registerDownloadReceivers();
                else
                    unRegisterDownloadReceivers();
                adapter.setupDownloadList(downloadingVideoMap, downloadedVideoMap);
            }
        }
    }

}
