/*
 * Shows a chapter's reference videos in a list and handles everything a user can do with them.
 * Tapping an item plays a downloaded file offline. Online, it opens a custom player, an external
 * viewer or an in-app web view. An audio-only request starts a foreground audio service with a
 * short share link. Downloads are handed to a background service, and their state is kept in an id
 * set, in database records and in two local broadcast receivers that are registered while a
 * download is tracked. Users can also add a video link, which is posted to the server and, when
 * the chapter is stored locally, appended to that copy. Chapter metadata lives in static fields
 * set by onVideoLinkRequest, which the host must call before any item action. onAttach starts a
 * background scan of downloads that may finish before or after the adapter exists.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.processing.NetworkChecker;
import com.android.wslibrary.processing.WSResponseParser;
import com.android.wslibrary.chapter.RequestHelper;
import com.android.wslibrary.util.ServerTimeHelper;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.models.ChapterElementsModel;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.prefs.WonderPrefs;
import com.android.wslibrary.endpoints.WpHttpClient;
import com.android.wslibrary.processing.WsUtils;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.gson.Gson;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.services.AudioPlayerService;
import com.mellevo.wonderpublish.services.VideoDownloadService;
import com.mellevo.wonderpublish.utils.FlavorSettings;
import com.mellevo.wonderpublish.utils.WonderPublishApp;
import com.mellevo.wonderpublish.utils.SnackbarHelper;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.activity.BookContentActivity;
import com.mellevo.wonderpublish.views.activity.CustomMediaPlayer;
import com.mellevo.wonderpublish.views.activity.CustomPlayerActivity;
import com.mellevo.wonderpublish.views.activity.WebLinkResourceWebView;
import com.mellevo.wonderpublish.views.adapters.ChapterVideoLinksAdapter;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must implement OnFragmentInteractionListener or onAttach throws, and several
 * paths also cast it to BookContentActivity. The click interface serves the two empty-state
 * buttons bound in init and the menu ids routed through onClick.
 */
public class VideoLinksFragment extends Fragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "VideoLinksFrag";
    /**
     * Chapter metadata is static, so every instance shares it and the chapter passed to the latest
     * onVideoLinkRequest wins. Search, add-link and deep-link code all read these values.
     */
    private static String mGrade, mSyllabus, mSubject, mLevel, chapterName, mChapterId, mChapterNo,mBookId,bookName;
    /**
     * The view references are static too, so each init() overwrites them with the newest inflated
     * view.
     */
    private static TextView mSelectedChapterName;
    private static RecyclerView mVideoLinkRecyclerView;
    private static RecyclerView.LayoutManager mLayoutManager;
    private static Context mContext;
    private static Button addVideoBtn, searchVideoBtn;
    private static RelativeLayout videoAddSearchLayout;
    private static TextView videoAddHelpText;
    private static String youtubeServiceUrl;
    /**
     * Video ids are indexed by adapter position, in step with videoTitles, videoPlayerlist and
     * chapterElementsModelList. onVideoLinkRequest rebuilds the array each time.
     */
    private static String[] videoIds;
    /**
     * videoLinkLocal records whether the last added link was also written into the chapter held in
     * preferences, and it is passed on to onRequestChapterData. When videoLinksRefresh is set, the
     * next onResume asks the host to reload the chapter and then clears it.
     */
    public static boolean videoLinkLocal, videoLinksRefresh;
    /**
     * When true, downloading and adding videos are refused with a snackbar instead of a dialog.
     */
    static boolean mShopView;
    /**
     * Holds the ids of resources whose download is active or paused. setDownloadStatus registers
     * the download receivers when an id is newly added and unregisters them when one is removed.
     * cancelDownload and pauseDownload act only on ids found here.
     */
    private Set<String> downloadingVideoMap;
    /**
     * Maps a resource id to the file name of its downloaded video. The key is the third
     * underscore-separated part of the name with ".mp4" removed.
     */
    private HashMap<String,String> downloadedVideoMap;
    private String mParam2;
    /**
     * Seen-resources string taken from ARG_PARAM1. refreshList compares it with the preferences
     * value to decide whether the adapter needs the new string or only a redraw.
     */
    private String usedResStr;
    private List<String> videoTitles, videoPlayerlist, mVideoResIds;
    private List<Boolean> sharableList;
    private ChapterVideoLinksAdapter mAdapter;
    private OnFragmentInteractionListener mListener;
    private FirebaseAnalytics mFirebaseAnalytics;
    public SnackbarHelper customSnackBar;

    private List<ChapterElementsModel> chapterElementsModelList;
    /**
     * An identity set, so the topic name of each model object is decoded at most once, even when
     * two distinct models compare equal. Decoding twice would turn an encoded percent sign into a
     * decoded character a second time.
     */
    private final Set<ChapterElementsModel> decodedModels = Collections.newSetFromMap(new IdentityHashMap<>());

    String chapterDesc;
    /**
     * Position of the item whose audio service was last started successfully.
     */
    private int currentAudioTrackPosition;
    private BroadcastReceiver audioBroadcastReceiver;

    private BroadcastReceiver videoDownloadReceiver,videoDownloadProgressReceiver;

    /**
     * The last model passed to downloadVideo, kept before the confirmation dialog opens.
     */
    ChapterElementsModel downloadingChapterElementsModel;

    /**
     * Written by RetrieveVideoTitleTask on its background thread with the server's add-link
     * response.
     */
    JSONObject respJson;
    String respJsonStatus;

    /**
     * param1 becomes usedResStr and param2 is kept in mParam2, both read back in onCreate.
     */
    public static VideoLinksFragment newInstance(String param1, String param2) {
        VideoLinksFragment fragment = new VideoLinksFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * There are three outcomes. In shop view the user gets a snackbar, which says library-only
     * when logged in and asks to log in otherwise. Outside shop view a logged-in user gets
     * AddVideoDialog, and anyone else the login snackbar.
     */
    private void addRelatedVideos() {
        if (mShopView) {
            // A user id equal to "nil", in any letter case, is treated as not logged in.
            if (!WonderPublishApplication.getInstance().getSessionManager().getUserId().equalsIgnoreCase("nil")) {
                customSnackBar.showWithAction("This feature is only available for books in your library.", "OK", Snackbar.LENGTH_INDEFINITE, new SnackbarHelper.ActionCallback() {
                    @Override
                    public void onActionClicked() {
                        customSnackBar.dismiss();
                    }
                });
            } else {
                customSnackBar.showWithAction("Please login to avail this feature.", "OK", Snackbar.LENGTH_INDEFINITE, new SnackbarHelper.ActionCallback() {
                    @Override
                    public void onActionClicked() {
                        customSnackBar.dismiss();
                    }
                });
            }
        } else {
            if (!WonderPublishApplication.getInstance().getSessionManager().getUserId().equalsIgnoreCase("nil")) {
                AddVideoDialog addVideoDialog = new AddVideoDialog();
                addVideoDialog.showDialog(getActivity());
            } else {
                customSnackBar.showWithAction("Please login to avail this feature.", "OK", Snackbar.LENGTH_INDEFINITE, new SnackbarHelper.ActionCallback() {
                    @Override
                    public void onActionClicked() {
                        customSnackBar.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Runs on the ReadVideoData background thread and rebuilds the downloading set from the two
     * stored records. The active record counts only while VideoDownloadService is running, and
     * then the paused record is not checked. If the service has stopped, the paused record, if
     * any, is used instead.
     */
    private void detectDownloadingVideoData(){
        ChapterElementsModel chapterElementsModel;
        downloadingVideoMap = new HashSet<>();
        LibraryDataSource libraryDataSource = new LibraryDataSource(mContext, "WonderLibraryUserDB");
        libraryDataSource.openDatabase();
        String activeJson = libraryDataSource.getGeneralData("videoDownloadActive");
        String pausedJson = libraryDataSource.getGeneralData("videoDownloadPaused");
        libraryDataSource.close();
        if(activeJson!=null && !activeJson.isEmpty()){
            chapterElementsModel = WSResponseParser.fromJson(activeJson,ChapterElementsModel.class);
            // Returning here keeps the set to the single active id. The database holds only one
            // active and one paused record, so at most one id is ever added.
            if(chapterElementsModel != null && WsUtils.isServiceRunning(mContext,VideoDownloadService.class)) {
                downloadingVideoMap.add(chapterElementsModel.getId());
                return;
            }
        }
        if(pausedJson != null && !pausedJson.isEmpty()){
            chapterElementsModel = WSResponseParser.fromJson(pausedJson,ChapterElementsModel.class);
            if(chapterElementsModel != null)
                downloadingVideoMap.add(chapterElementsModel.getId());
        }
    }

    /**
     * Rebuilds the downloaded map by scanning the .Videos folder under the app's external files
     * directory. A file named "12_34_56.mp4" splits into "12", "34" and "56.mp4" and is stored
     * under key "56". This matches the bookId_topicId_id name built in
     * showDownloadConfirmationAlert. Zero-length files are skipped, so a download that left an
     * empty file does not show as downloaded.
     */
    private void detectVideoData(){
        downloadedVideoMap = new HashMap<>();
        // This can run before onAttach has stored mContext, so the fragment's own context is
        // tried. Without one the map stays empty.
        if(mContext == null) {
            mContext = getContext();
            if(mContext == null) {
                Log.e(TAG, "detectVideoData: mContext is null");
                return;
            }
        }
        File fileLoc = new File(mContext.getExternalFilesDir(null) + "/.Videos/");
        if (fileLoc.exists() && fileLoc.listFiles() != null && fileLoc.listFiles().length != 0) {
            for (File file : fileLoc.listFiles()) {
                if (file != null) {
                    String[] v = file.getName().split("_");
                    if (file.exists() && file.length() > 0)
                        downloadedVideoMap.put(v[2].replace(".mp4", ""), file.getName());
                }
            }
        }
    }

    /**
     * Reacts to a final result sent by the download service. Negative codes show an error, an
     * already-downloaded or a storage dialog. RESULT_FIRST_USER (1) means success, 2 means paused,
     * 3 is a cancel that names a resource id and 4 is ignored. Every case that breaks out of the
     * switch then clears the downloading flag for the id parsed from "filepath".
     */
    private void handleVideoDownload(Intent intent){
        String filepath = intent.getStringExtra("filepath");
        int result = intent.getIntExtra("result", 0);
        switch (result) {
            // Each message dialog appears only while the fragment is attached and visible. The
            // state changes below happen either way.
            case -101:
                videoDownloadDialog("Already Downloaded!", "This video is already downloaded.");
                break;
            case -110:
                videoDownloadDialog("Download ERROR!!!", "Error occurred when downloading.");
                break;
            case -111:
                videoDownloadDialog("Not available!!!", "This video is no more available to download.");
                break;
            // Code -198 carries the needed space in the "size" extra, which
            // memorySpaceWarningDialog shows.
            case -198:
                memorySpaceWarningDialog(intent.getStringExtra("size"));
                break;
            // The new file is added under its parsed id and the whole map is pushed to the adapter
            // so the item shows as downloaded. The downloading flag is cleared after the switch.
            case Activity.RESULT_FIRST_USER:
                videoDownloadDialog("Success", "Download completed successfully.");
                File file = new File(filepath);
                String[] v = file.getName().split("_");
                downloadedVideoMap.put(v[2].replace(".mp4", ""), file.getName());
                mAdapter.setupDownloadList(downloadedVideoMap);
                break;
            // Returning early keeps the id in downloadingVideoMap and the receivers registered, so
            // a resumed download still reports progress and cancelDownload still works.
            case Activity.RESULT_FIRST_USER+1:
                videoDownloadDialog("Download paused","Downloading is paused by user");
                mAdapter.notifyDataSetChanged();
                return;
            // Result 4 returns with no dialog and no state change.
            case 4:
                return;
            // When a resource id is given, only that id's flag is cleared, which also unregisters
            // the receivers. Otherwise the list is just redrawn.
            case 3:
                if (!intent.getStringExtra("resourceId").isEmpty())
                    setDownloadStatus(intent.getStringExtra("resourceId"), false);
                else
                    mAdapter.notifyDataSetChanged();
                // falls through: any other result is reported as canceled too
            default:
                videoDownloadDialog("Download canceled", "Downloading is canceled.");
                break;
        }

        // The id comes from the file name in the same way as in detectVideoData. Clearing it
        // unregisters both download receivers.
        if (filepath != null && !filepath.isEmpty()) {
            File filename = new File(filepath);
            String[] v = filename.getName().split("_");
            setDownloadStatus(v[2].replace(".mp4", ""), false);
        }
    }

    /**
     * Binds the views and creates both download receivers without registering them. Registration
     * happens later through setDownloadStatus or ReadVideoData. The server time is refreshed here
     * because the start-time checks in onVideoClicked and onAudioClicked compare against it.
     */
    private void init(View view) {
        ServerTimeHelper.getInstance().refreshAndLogTime();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        mSelectedChapterName = (TextView) view.findViewById(R.id.videolinkschaptername);
        mSelectedChapterName.setVisibility(View.GONE);
        mVideoLinkRecyclerView = (RecyclerView) view.findViewById(R.id.chaptervideolinkslist);
        // The layout manager is attached to the RecyclerView only in onVideoLinkRequest, once
        // there are items to show.
        mLayoutManager = new LinearLayoutManager(mContext);
        mVideoLinkRecyclerView.setHasFixedSize(true);
        videoAddSearchLayout = (RelativeLayout) view.findViewById(R.id.videoaddsearchlayout);
        videoAddHelpText = (TextView) view.findViewById(R.id.videoaddhelptext);
        addVideoBtn = (Button) view.findViewById(R.id.addvideosemptybtn);
        searchVideoBtn = (Button) view.findViewById(R.id.searchvideosemptybtn);

        // Gets final download results broadcast locally under "video_download_service_receiver"
        // and passes them to handleVideoDownload.
        videoDownloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleVideoDownload(intent);
            }
        };

        // Gets progress updates broadcast locally under "video_download_progress" and forwards the
        // resource id, percentage and progress text to the adapter.
        videoDownloadProgressReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.getIntExtra("current_percentage",0)>0) {

                    ChapterElementsModel chapterElementsModel = Mellevo.getInstance().getWonderPrefs().getDownloadVideoChapterObject();

                    boolean downloadVideoFirstTime = Mellevo.getInstance().getWonderPrefs().isDownloadVideoFirstTime();
                    if(downloadVideoFirstTime) {
                        chapterElementsModel.getDownloadingFromTab().equalsIgnoreCase("video_tab");
                    }

                }



                // No adapter exists until onVideoLinkRequest has run with items, and progress that
                // arrives before then is dropped.
                if(mAdapter != null) {
                    try {
                        // If reading the extras or updating the row throws, the row is updated
                        // again with 0 percent and an empty text.
                        mAdapter.updateDownloadingStatus(intent.getStringExtra("resourceId"), intent.getIntExtra("current_percentage", 0), intent.getStringExtra("current_progress_text"));
                    }catch (Exception e){
                        mAdapter.updateDownloadingStatus(intent.getStringExtra("resourceId"), 0, "");
                    }
                }

            }
        };


        addVideoBtn.setOnClickListener(this);
        searchVideoBtn.setOnClickListener(this);
    }

    /**
     * Shows the storage warning only while the fragment is attached and visible. The dialog cannot
     * be cancelled until the user presses OK.
     */
    private void memorySpaceWarningDialog(String size) {
        if (isDetached() || !isVisible())
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder
                .setTitle("Download canceled. Not enough storage space!")
                .setMessage("Require"+size+" free.")
                .setPositiveButton("OK", null)
                .setCancelable(false);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The OK listener is set after show() because AlertDialog creates its buttons only when
        // shown, and getButton returns null before that.
        alertDialog
                .getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.setCancelable(true);
                        alertDialog.dismiss();
                    }
                });
    }

    /**
     * Both receivers go to LocalBroadcastManager, so they hear only broadcasts sent inside the
     * app.
     */
    private void registerDownloadReceivers(){
        LocalBroadcastManager.getInstance(mContext).registerReceiver(videoDownloadReceiver,new IntentFilter("video_download_service_receiver"));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(videoDownloadProgressReceiver,new IntentFilter("video_download_progress"));
    }

    /**
     * Opens the in-app web view on a YouTube search for this chapter. With a usable chapter
     * description, the query is that description, Uri-encoded, on the desktop site. Otherwise the
     * query is put together from the metadata on the mobile site. Values that are null, empty or
     * the text "null" are left out.
     */
    private void searchRelatedVideos() {
        if (chapterDesc != null && !chapterDesc.isEmpty() && !chapterDesc.equalsIgnoreCase("null")) {
            youtubeServiceUrl = "https://www.youtube.com/results?search_query="+Uri.encode(chapterDesc);
            Intent favoriteIntent = new Intent(getActivity(), WebLinkResourceWebView.class);
            favoriteIntent.putExtra("search_query", youtubeServiceUrl);
            favoriteIntent.putExtra("chapterId", mChapterId);
            favoriteIntent.putExtra("chapterName", chapterName);
            favoriteIntent.putExtra("resourceContext", "video");
            favoriteIntent.putExtra("shopView", mShopView);
            favoriteIntent.putExtra("intent", "videos");
            favoriteIntent.putExtra("bookId",mBookId);
            favoriteIntent.putExtra("chapDesc",chapterDesc);
            favoriteIntent.putExtra("level",mLevel);
            favoriteIntent.putExtra("grade",mGrade);
            favoriteIntent.putExtra("subject",mSubject);
            favoriteIntent.putExtra("syllabus",mSyllabus);
            startActivity(favoriteIntent);
        } else {
            // For level "school", grade "8", subject "Science", chapter "Light" and no syllabus,
            // the query becomes "Class 8 Science Light solutions", and "&app=mobile" is added
            // below.
            youtubeServiceUrl = "https://m.youtube.com/results?search_query=";
            if (mLevel != null && !mLevel.isEmpty() && !mLevel.equalsIgnoreCase("null")) {
                // School level puts "Class" before the grade, places the syllabus last and always
                // ends with "solutions".
                if (mLevel.equalsIgnoreCase("school")) {
                    if (mGrade != null && !mGrade.isEmpty() && !mGrade.equalsIgnoreCase("null")) {
                        youtubeServiceUrl = youtubeServiceUrl + "Class "+mGrade+" ";
                    }
                    if (mSubject != null && !mSubject.isEmpty() && !mSubject.equalsIgnoreCase("null")) {
                        youtubeServiceUrl = youtubeServiceUrl + mSubject + " ";
                    }
                    if (chapterName != null && !chapterName.isEmpty() && !chapterName.equalsIgnoreCase("null")) {
                        youtubeServiceUrl = youtubeServiceUrl + chapterName + " ";
                    }
                    if (mSyllabus != null && !mSyllabus.isEmpty() && !mSyllabus.equalsIgnoreCase("null")) {
                        youtubeServiceUrl = youtubeServiceUrl + mSyllabus + " ";
                    }
                    youtubeServiceUrl = youtubeServiceUrl + "solutions";
                } else {
                    if (mSyllabus != null && !mSyllabus.isEmpty() && !mSyllabus.equalsIgnoreCase("null")) {
                        youtubeServiceUrl = youtubeServiceUrl + mSyllabus + " ";
                    }
                    if (mGrade != null && !mGrade.isEmpty() && !mGrade.equalsIgnoreCase("null")) {
                        youtubeServiceUrl = youtubeServiceUrl+mGrade+" ";
                    }
                    if (mSubject != null && !mSubject.isEmpty() && !mSubject.equalsIgnoreCase("null")) {
                        youtubeServiceUrl = youtubeServiceUrl + mSubject + " ";
                    }
                    if (chapterName != null && !chapterName.isEmpty() && !chapterName.equalsIgnoreCase("null")) {
                        youtubeServiceUrl = youtubeServiceUrl + chapterName;
                    }
                }
            } else {
                if (mSyllabus != null && !mSyllabus.isEmpty() && !mSyllabus.equalsIgnoreCase("null")) {
                    youtubeServiceUrl = youtubeServiceUrl + mSyllabus + " ";
                }
                if (mGrade != null && !mGrade.isEmpty() && !mGrade.equalsIgnoreCase("null")) {
                    youtubeServiceUrl = youtubeServiceUrl + mGrade + " ";
                }
                if (mSubject != null && !mSubject.isEmpty() && !mSubject.equalsIgnoreCase("null")) {
                    youtubeServiceUrl = youtubeServiceUrl + mSubject + " ";
                }
                if (chapterName != null && !chapterName.isEmpty() && !chapterName.equalsIgnoreCase("null")) {
                    youtubeServiceUrl = youtubeServiceUrl + chapterName;
                }
            }
            // Only the metadata-based URL gets this parameter. The description branch above
            // launches without it.
            youtubeServiceUrl = youtubeServiceUrl+"&app=mobile";
            Log.d(TAG, "youtube search query length: "+youtubeServiceUrl.length());
            Log.d(TAG, "youtube search query: "+youtubeServiceUrl);
            Intent favoriteIntent = new Intent(getActivity(), WebLinkResourceWebView.class);
            favoriteIntent.putExtra("search_query", youtubeServiceUrl);
            favoriteIntent.putExtra("chapterId", mChapterId);
            favoriteIntent.putExtra("chapterName", chapterName);
            favoriteIntent.putExtra("resourceContext", "video");
            favoriteIntent.putExtra("shopView", mShopView);
            favoriteIntent.putExtra("intent", "videos");
            favoriteIntent.putExtra("bookId",mBookId);
            favoriteIntent.putExtra("chapDesc",chapterDesc);
            favoriteIntent.putExtra("level",mLevel);
            favoriteIntent.putExtra("grade",mGrade);
            favoriteIntent.putExtra("subject",mSubject);
            favoriteIntent.putExtra("syllabus",mSyllabus);
            startActivity(favoriteIntent);
        }
    }

    /**
     * Asks before cancelling. YES sends a "cancel" action with the resource id to
     * VideoDownloadService.
     */
    private void showCancelDownloadConfirmationAlert(ChapterElementsModel chapterObject) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Cancel Download?")
                .setMessage(chapterObject.getResName() + ".\n" + "Video download will be cancelled.\n")
                .setPositiveButton("YES", null)
                .setNegativeButton("NO", null);

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // The buttons are fetched after show() because they do not exist before it. Their
        // listeners replace the builder's null ones.
        Button buttonYes = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        buttonYes.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, VideoDownloadService.class);
                intent.putExtra("download_service_id", chapterObject.getId());
                intent.setAction("cancel");
                // From Android O on, a service started while the app may be in the background has
                // to be started as a foreground service.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mContext.startForegroundService(intent);
                } else {
                    mContext.startService(intent);
                }
                // The downloading flag and the stored active and paused records are cleared right
                // after the cancel intent is sent, without waiting for the service to confirm.
                setDownloadStatus(chapterObject.getId(), false);
                LibraryDataSource libDataSource = new LibraryDataSource(mContext, "WonderLibraryUserDB");
                libDataSource.openDatabase();
                libDataSource.deleteGeneralData("videoDownloadActive");
                libDataSource.deleteGeneralData("videoDownloadPaused");
                libDataSource.close();
                alertDialog.dismiss();
            }
        });

        Button buttonNo = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Confirms and starts a download, or in shop view shows the library-only snackbar. The network
     * is checked again on DOWNLOAD because it may have dropped while the dialog was open. A
     * started download saves the model as the single active record, marks the id as downloading
     * and logs an analytics event.
     */
    private void showDownloadConfirmationAlert(String videoUrl, ChapterElementsModel chapterObject) {
        if (!mShopView) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("Download Video?");
            try {
                // Names may arrive URL-encoded and are decoded in place on the model before
                // display and before being saved. A name that is not encoded, such as one with a
                // bare percent sign, fails to decode and is kept as it is.
                // getResName already decodes the name on the model, so only the topic is decoded,
                // once per model.
                if (decodedModels.add(chapterObject)) {
                    chapterObject.setTopicName(URLDecoder.decode(chapterObject.getTopicName(), "UTF-8"));
                }
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                Log.e(TAG, "showDownloadConfirmationAlert: ", e);
            }
            builder.setMessage(String.format("%s.\n\nThis video will be downloaded in your local storage. Downloaded video will be deleted when you logout.\n\n Downloaded data will be lost on logout", chapterObject.getResName()))
                    .setPositiveButton("DOWNLOAD", null)
                    .setNegativeButton("CANCEL", null);

            final AlertDialog alertDialog = builder.create();
            alertDialog.show();

            // Listeners are set after show() so that each button can run its own code and then
            // close the dialog itself.
            Button buttonYes = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            buttonYes.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
            buttonYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (new NetworkChecker().isNetworkAvailable(mContext)) {
                        Intent intent = new Intent(mContext, VideoDownloadService.class);
                        intent.putExtra("urlpath", videoUrl);
                        chapterObject.setBookId(mBookId);
                        // For bookId "12", topicId "34" and id "56" the name is "12_34_56". Saved
                        // as "12_34_56.mp4", detectVideoData keys it back to "56", so the three
                        // parts must not contain extra underscores.
                        String filename = mBookId + "_" + chapterObject.getTopicId() + "_" + chapterObject.getId();
                        intent.putExtra("download_service_id", chapterObject.getId());
                        intent.putExtra("filename", filename);
                        intent.putExtra("chapter_index", mChapterNo);
                        intent.putExtra("chapter_element", chapterObject);
                        intent.putExtra("fromTab","videoTab");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            mContext.startForegroundService(intent);
                        } else {
                            mContext.startService(intent);
                        }
                        customSnackBar.show("Starting video download. Please wait...", Snackbar.LENGTH_LONG);

                        // The stored record lets detectDownloadingVideoData find this download
                        // again after the fragment is recreated.
                        LibraryDataSource libraryDataSource = new LibraryDataSource(getActivity(), "WonderLibraryUserDB");
                        Gson gson = new Gson();
                        libraryDataSource.openDatabase();
                        // The thumbnail address is built from resLink, which holds the YouTube
                        // video id, and is saved in the record.
                        chapterObject.setVideoThumbnail("https://i.ytimg.com/vi/" + chapterObject.getResLink() + "/hq720.jpg?sqp=-oaymwEZCOgCEMoBSFXyq4qpAwsIARUAAIhCGAFwAQ==&rs=AOn4CLBilBbDRvGZxa9XbFa4MHTPTUc-uA");
                        // Saving the active record and deleting the paused one keeps a single
                        // tracked download. A previous download's records are replaced.
                        libraryDataSource.saveGeneralData("videoDownloadActive", gson.toJson(chapterObject));
                        libraryDataSource.deleteGeneralData("videoDownloadPaused");
                        libraryDataSource.close();

                        showDownloadStartedDialog(chapterObject);
                        // This is set after the database record was serialized, so only the copy
                        // stored in preferences below carries the tab.
                        chapterObject.setDownloadingFromTab("video_tab");

                        // The first-time flag stays on until the user closes the started dialog
                        // with its negative button.
                        Mellevo.getInstance().getWonderPrefs().setDownloadVideoFirstTime(true);
                        Mellevo.getInstance().getWonderPrefs().setDownloadVideoChapterObject(chapterObject);

                        // Marking the id as downloading registers the receivers, so progress from
                        // the service shows on the row.
                        setDownloadStatus(chapterObject.getId(), true);
                        Bundle selectContentBundle = new Bundle();
                        selectContentBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "FileName: " + filename);
                        selectContentBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "video_download");
                        mFirebaseAnalytics.logEvent("Video_Download_Videos", selectContentBundle);
                    } else {
                        showNoNetDialog("download");
                    }
                    alertDialog.dismiss();
                }
            });

            Button buttonNo = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            buttonNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        } else {
            customSnackBar.showWithAction(getString(R.string.feature_only_for_books_in_library), "OK", Snackbar.LENGTH_INDEFINITE, new SnackbarHelper.ActionCallback() {
                @Override
                public void onActionClicked() {
                    customSnackBar.dismiss();
                }
            });
        }
    }

    /**
     * Non-cancelable dialog that confirms the download has started. Its positive button opens the
     * flavor's landing activity with context "navigate_to_downloads". The negative button closes
     * it and clears the first-time flag. In shop view the library-only snackbar is shown instead.
     */
    private void showDownloadStartedDialog(ChapterElementsModel chapterObject) {
        if (!mShopView) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

            final AlertDialog alertDialog = builder.create();
            LayoutInflater layouInflater = getLayoutInflater();
            View view = layouInflater.inflate(R.layout.download_started_layout, null, false);

            alertDialog.setView(view);
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();

            TextView body = view.findViewById(R.id.body);

            if (chapterObject != null) {

                body.setText(String.format("Downloading %s.\n\nClick 'Downloads' option to check the progress.", chapterObject.getResName()));
            }

            Button positiveBtn = view.findViewById(R.id.positiveBtn);
            Button negativeBtn = view.findViewById(R.id.negativeBtn);

            positiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlavorSettings flavorSettings = new FlavorSettings(mContext);
                    Intent intent = new Intent(getActivity(), flavorSettings.getLandingClass());
                    intent.putExtra("context", "navigate_to_downloads");
                    startActivity(intent);
                    alertDialog.dismiss();
                }
            });

            negativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    Mellevo.getInstance().getWonderPrefs().setDownloadVideoFirstTime(false);
                }
            });
        } else {
            customSnackBar.showWithAction(getString(R.string.feature_only_for_books_in_library), "OK", Snackbar.LENGTH_INDEFINITE, new SnackbarHelper.ActionCallback() {
                @Override
                public void onActionClicked() {
                    customSnackBar.dismiss();
                }
            });
        }
    }

    /**
     * Parses a start time into a Joda LocalDateTime. It first tries the Date.toString style "EEE
     * MMM dd HH:mm:ss zzz yyyy" in English, then the ISO form "yyyy-MM-dd'T'HH:mm:ss'Z'". Null or
     * empty input gives the current local time.
     */
    private LocalDateTime stringToDate(String dtStart) {
        String format = "EEE MMM dd HH:mm:ss zzz yyyy";
        if (dtStart == null || dtStart.isEmpty()) {
            return LocalDateTime.now();
        }
        try {
            return LocalDateTime.parse(dtStart, DateTimeFormat.forPattern(format).withLocale(Locale.ENGLISH));
        } catch (IllegalArgumentException e) {
            // A string that matches neither pattern makes this parse throw
            // IllegalArgumentException, which goes back to the caller.
            format = "yyyy-MM-dd'T'HH:mm:ss'Z'";
            return LocalDateTime.parse(dtStart, DateTimeFormat.forPattern(format));
        }
    }

    /**
     * Unregisters both download receivers. It is called from onDestroy, when a downloading id is
     * removed, and from ReadVideoData when no download is tracked. An IllegalArgumentException is
     * logged and otherwise ignored.
     */
    private void unRegisterDownloadReceivers(){
        try{
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(videoDownloadProgressReceiver);
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(videoDownloadReceiver);
        }catch (IllegalArgumentException e){
            Log.e(TAG, "onPostExecute: Receivers are not registered",e );
        }
    }

    /**
     * Result dialog shown only while the fragment is attached and visible, so a result that
     * arrives while another tab is showing produces no dialog.
     */
    private void videoDownloadDialog(String title, String message) {
        if (isDetached() || !isVisible())
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", null);
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        // This overrides the builder's setCancelable(false), so Back also closes the dialog.
        alertDialog.setCancelable(true);
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Marks the item's resource as seen in preferences. The listener is told only the first time
     * an id is added. The finally block adds the id if the try threw before it got that far, so a
     * failing listener call does not lose the seen mark.
     */
    private void videoSeenValidator(int position) {
        WonderPrefs wonderPrefs = Mellevo.getInstance().getWonderPrefs();
        try {
            if (!wonderPrefs.getSeenResources().contains(chapterElementsModelList.get(position).getId())) {
                wonderPrefs.addSeenResource(chapterElementsModelList.get(position).getId());
                mListener.onResourceClicked("Reference Videos", false);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed updating used resources", e);
        } finally {
            if (!wonderPrefs.getSeenResources().contains(chapterElementsModelList.get(position).getId())) {
                wonderPrefs.addSeenResource(chapterElementsModelList.get(position).getId());
            }
        }
    }

    /**
     * Only an id in downloadingVideoMap, whether active or paused, leads to the cancel prompt.
     */
    public void cancelDownload(ChapterElementsModel model){
        if(downloadingVideoMap.contains(model.getId()))
            showCancelDownloadConfirmationAlert(model);
    }

    /**
     * Entry point from the adapter's download action. It needs a network connection and remembers
     * the model before asking for confirmation.
     */
    public void downloadVideo(String videoLink, ChapterElementsModel chapterObject) {

        if (new NetworkChecker().isNetworkAvailable(mContext)) {

            Mellevo.getInstance().getWonderPrefs().getAllUserChaptersDetails().keySet();

            downloadingChapterElementsModel = chapterObject;
            showDownloadConfirmationAlert(videoLink, chapterObject);
        } else {
            showNoNetDialog("download");
        }
    }

    public SnackbarHelper getCustomSnackBar() {
        return customSnackBar;
    }

    /**
     * Stores the listener and context, then starts ReadVideoData before any view exists. The
     * download maps it builds are picked up either by the adapter constructor in
     * onVideoLinkRequest or in onPostExecute, whichever runs later.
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
        mContext = context;
        ReadVideoData readVideoData = new ReadVideoData();
        readVideoData.execute();
    }

    /**
     * Plays an item's audio through AudioPlayerService. The resource is first marked seen and a
     * user-log request is posted, whether or not the device is online. Only items whose player is
     * "custom" go further. An item with no start date gets a deep link with resPaid false. An item
     * whose start time has passed gets resPaid from the book's price. An item whose start is still
     * ahead gets a "not started" snackbar.
     */
    public void onAudioClicked(int position) {
        WonderPrefs wonderPrefs = Mellevo.getInstance().getWonderPrefs();
        try {
            if (!wonderPrefs.getSeenResources().contains(chapterElementsModelList.get(position).getId())) {
                wonderPrefs.addSeenResource(chapterElementsModelList.get(position).getId());
                mListener.onResourceClicked("Reference Videos", false);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed updating used resources", e);
        } finally {
            if (!wonderPrefs.getSeenResources().contains(chapterElementsModelList.get(position).getId())) {
                wonderPrefs.addSeenResource(chapterElementsModelList.get(position).getId());
            }
        }


        //initialize the network checker
        NetworkChecker networkChecker = new NetworkChecker();
        // The log request sends the resource id both as "id" and as "resId".
        HashMap<String, String> values = new HashMap<String, String>();
        values.put("id", chapterElementsModelList.get(position).getId());
        values.put("resId", chapterElementsModelList.get(position).getId());
        values.put("actionName", "videos");
        values.put("fromTab", "videos");
        values.put("viewFrom", "");

        RequestHelper requestHelper = new RequestHelper();
        requestHelper.postUserLog(values);

        if (networkChecker.isNetworkAvailable(mContext)) {
            if (videoIds != null && videoIds.length > 0) {
                // Items whose player is not "custom" get no audio action.
                if (videoPlayerlist != null && videoPlayerlist.get(position) != null && videoPlayerlist.get(position).equalsIgnoreCase("custom")) {

                    // Stored start times use "#" where the colons belong, so "#" is swapped back
                    // to ":" before parsing.
                    String ssModDt = chapterElementsModelList.get(position).getTestStartDate() == null ? null : chapterElementsModelList.get(position).getTestStartDate().replace("#", ":");
                    if (ssModDt == null || ssModDt.isEmpty()) {
                        String[] shareFinalHolder = new String[1];
                        // The format arguments fill bookId, chapterId (the topic id), resId (the
                        // video id), resType "AUDIOLINK", resPaid, the chapter index, fromScreen
                        // "videoTab", the Uri-encoded topic name and the item id, in that order.
                        String audioDeepLink = String.format(ApiEndpoints.wsLibraryBaseUrl + mContext.getResources().getString(R.string.resource_deep_link) + "bookId=%s&chapterId=%s&resId=%s&resType=%s&resPaid=%s&boughtBook=false&chapterIndex=%s&fromAudio=true&fromScreen=%s&chapterName=%s&id=%s",
                                chapterElementsModelList.get(position).getBookId(),
                                chapterElementsModelList.get(position).getTopicId(),
                                videoIds[position], "AUDIOLINK",
                                false,
                                mChapterNo,
                                "videoTab", Uri.encode(chapterElementsModelList.get(position).getTopicName()), chapterElementsModelList.get(position).getId());
                        customSnackBar.show("Preparing Audio Channel", Snackbar.LENGTH_SHORT);
                        // The deep link is shortened through Firebase Dynamic Links. The audio
                        // service starts only when shortening succeeds, and it passes the short
                        // link as "shareAudio".
                        FirebaseDynamicLinks.getInstance().createDynamicLink()
                                .setLink(Uri.parse(audioDeepLink))
                                .setDomainUriPrefix("https://mellevo.page.link")
                                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.mellevo.wonderpublish").build())
                                .buildShortDynamicLink()
                                .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                                    @Override
                                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                                        if (task.isSuccessful()) {
                                            Intent intent = new Intent(getActivity(), AudioPlayerService.class);
                                            intent.putExtra("videoUrl", "http://www.youtube.com/watch?v=" + videoIds[position]);
                                            intent.putExtra("shopView", mShopView);
                                            intent.putExtra("intent", "videos");
                                            intent.putExtra("resLink", videoIds[position]);
                                            intent.putExtra("chapterDetail", chapterElementsModelList.get(position));
                                            intent.putExtra("audioTitle", videoTitles.get(position));
                                            intent.putExtra("audioOnly", true);
                                            intent.setAction("Start_Service");
                                            intent.putExtra("shareAudio", task.getResult().getShortLink().toString());
                                            Util.startForegroundService(getActivity(), intent);
                                            currentAudioTrackPosition = position;
                                            ((BookContentActivity) mContext).onAudioStatusChanged();
                                        } else {
                                            // If shortening fails, the full deep link is only kept
                                            // in the holder and no audio starts.
                                            shareFinalHolder[0] = audioDeepLink;
                                        }
                                    }
                                });
                    } else {
                        LocalDateTime strtDt = stringToDate(ssModDt);
                        LocalDateTime currtDt = ServerTimeHelper.getInstance().getServerTime();
                        // This is the start time minus server time in milliseconds. A start at
                        // 10:00 with server time 10:05 gives -300000, so the item plays. Any value
                        // of zero or more shows the "Video has not started" snackbar.
                        Long diff = strtDt.toDateTime().getMillis() - currtDt.toDateTime().getMillis();
                        if (diff < 0) {
                            String[] shareFinalHolder = new String[1];

                            LibraryDataSource libraryDataSource = new LibraryDataSource(Mellevo.getInstance().getContext(), "WonderLibraryUserDB");
                            libraryDataSource.openDatabase();
                            // A book counts as paid unless its offer price is missing, empty,
                            // "null" or "0.0". A price of "199.0" stays paid and "0.0" becomes
                            // free.
                            boolean isPaid = true;

                            // The library book is looked up first. When it is not found, the
                            // user's own copy of the book supplies the price.
                            WonderBook book = libraryDataSource.getBook(chapterElementsModelList.get(position).getBookId());

                            if (book != null) {
                                if (book.getOfferPrice() == null || book.getOfferPrice().isEmpty() || book.getOfferPrice().equalsIgnoreCase("null") || book.getOfferPrice().equalsIgnoreCase("0.0")) {
                                    isPaid = false;
                                }
                            } else {
                                WonderBook wonderBook = libraryDataSource.getUserBook(chapterElementsModelList.get(position).getBookId());
                                if (wonderBook.getOfferPrice() == null || wonderBook.getOfferPrice().isEmpty() || wonderBook.getOfferPrice().equalsIgnoreCase("null") || wonderBook.getOfferPrice().equalsIgnoreCase("0.0")) {
                                    isPaid = false;
                                }
                            }
                            libraryDataSource.close();

                            String audioDeepLink = String.format(ApiEndpoints.wsLibraryBaseUrl + mContext.getResources().getString(R.string.resource_deep_link) + "bookId=%s&chapterId=%s&resId=%s&resType=%s&resPaid=%s&boughtBook=false&chapterIndex=%s&fromAudio=true&fromScreen=%s&chapterName=%s&id=%s",
                                    chapterElementsModelList.get(position).getBookId(),
                                    chapterElementsModelList.get(position).getTopicId(),
                                    videoIds[position], "AUDIOLINK",
                                    isPaid,
                                    mChapterNo,
                                    "videoTab",
                                    Uri.encode(chapterElementsModelList.get(position).getTopicName()),
                                    chapterElementsModelList.get(position).getId());
                            customSnackBar.show("Preparing Audio Channel", Snackbar.LENGTH_SHORT);
                            FirebaseDynamicLinks.getInstance().createDynamicLink()
                                    .setLink(Uri.parse(audioDeepLink))
                                    .setDomainUriPrefix("https://mellevo.page.link")
                                    .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.mellevo.wonderpublish").build())
                                    .buildShortDynamicLink()
                                    .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                                        @Override
                                        public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                                            // In this branch a failed shortening does nothing, and
                                            // only success starts the audio service.
                                            if (task.isSuccessful()) {
                                                shareFinalHolder[0] = task.getResult().getShortLink().toString();
                                                Intent intent = new Intent(getActivity(), AudioPlayerService.class);
                                                intent.putExtra("videoUrl", "http://www.youtube.com/watch?v=" + videoIds[position]);
                                                intent.putExtra("shopView", mShopView);
                                                intent.putExtra("intent", "videos");
                                                intent.putExtra("resLink", videoIds[position]);
                                                intent.putExtra("chapterDetail", chapterElementsModelList.get(position));
                                                intent.putExtra("audioTitle", videoTitles.get(position));
                                                intent.putExtra("audioOnly", true);
                                                intent.setAction("Start_Service");
                                                intent.putExtra("shareAudio", task.getResult().getShortLink().toString());
                                                Util.startForegroundService(getActivity(), intent);
                                                currentAudioTrackPosition = position;
                                                ((BookContentActivity) mContext).onAudioStatusChanged();
                                            }
                                        }
                                    });
                        } else {
                            customSnackBar.showWithAction("Video has not started", "OK", Snackbar.LENGTH_INDEFINITE, new SnackbarHelper.ActionCallback() {
                                @Override
                                public void onActionClicked() {
                                    customSnackBar.dismiss();
                                }
                            });
                        }
                    }
                }

            }
        } else {
            showNoNetDialog("view");
        }
    }

    /**
     * Both the empty-state buttons and the menu items share this handler. Offline, every click
     * gets the "add" no-internet dialog. The add button defers to the host through
     * addVideoResource.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (new NetworkChecker().isNetworkAvailable(mContext)) {
            switch (id) {
                case R.id.addvideosemptybtn:
                case R.id.menu_add_video:
                    mListener.addVideoResource();
                    break;
                case R.id.searchvideosemptybtn:
                case R.id.menu_search_video:
                    searchRelatedVideos();
                    break;
                default:
                    break;
            }
        } else {
            showNoNetDialog("add");
        }
    }

    /**
     * Reads the two arguments written by newInstance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam2 = getArguments().getString(ARG_PARAM2);
            usedResStr = getArguments().getString(ARG_PARAM1);
        }
    }

    /**
     * init runs here. ReadVideoData may already have finished by now, but the receivers it might
     * register do not exist until this point.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_video_links, container, false);
        init(v);
        return v;
    }

    /**
     * mVideoResIds comes from setupResIds, which the host must have called for the current
     * chapter.
     */
    public void onDeleteItemClicked(int position) {
        mListener.deleteResource(mVideoResIds.get(position), videoTitles.get(position));
    }

    /**
     * Only the download receivers are removed here. The audio receiver follows the pause and
     * resume calls instead.
     */
    @Override
    public void onDestroy() {
        unRegisterDownloadReceivers();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Unregisters the receiver that onResume registered, so each registration is matched by one
     * removal.
     */
    @Override
    public void onPause() {
        super.onPause();
        mContext.unregisterReceiver(audioBroadcastReceiver);
    }

    /**
     * A new audio error receiver is registered on every resume. A pending refresh request is sent
     * to the host once and then cleared.
     */
    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("AUDIO_ERROR");
        audioBroadcastReceiver = new AudioPlayerBroadcastReceiver();
        mContext.registerReceiver(audioBroadcastReceiver, intentFilter);
        if (videoLinksRefresh) {
            mListener.onRequestChapterData(mChapterNo, videoLinkLocal);
            videoLinksRefresh = false;
        }
    }

    /**
     * The topic title is sent empty. The type is always "Reference Videos" and the last value is
     * the item's player type.
     */
    public void onShareItemClicked(int position) {
        mListener.shareResource(mBookId, mChapterId, "", mVideoResIds.get(position), videoIds[position], "Reference Videos", videoPlayerlist.get(position));
    }

    /**
     * Plays the item at the given position. A non-empty videoPath plays the downloaded file in
     * CustomPlayerActivity even when offline. Otherwise it needs a network connection and applies
     * the same start-time check as onAudioClicked. Any audio playing is stopped first and the
     * current audio track is cleared. Each successful launch marks the item as used in the adapter
     * and as seen in preferences.
     */
    public void onVideoClicked(int position, String videoPath) {
        NetworkChecker networkChecker = new NetworkChecker();
        HashMap<String, String> values = new HashMap<String, String>();
        values.put("id", chapterElementsModelList.get(position).getId());
        values.put("resId", chapterElementsModelList.get(position).getId());
        values.put("actionName", "videos");
        values.put("fromTab", "videos");
        values.put("viewFrom", "");

        RequestHelper requestHelper = new RequestHelper();
        requestHelper.postUserLog(values);

        // An empty path means the item has no downloaded file.
        if(!videoPath.isEmpty()) {
            stopAudio();
            Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack("");
            Intent videoPlayIntent = new Intent(getActivity(), CustomPlayerActivity.class);

            videoPlayIntent.putExtra("videoUrl", "");
            videoPlayIntent.putExtra("shopView", false);
            videoPlayIntent.putExtra("intent", "videos");
            videoPlayIntent.putExtra("resLink", "");
            // Offline playback passes no YouTube link. The player gets the file path and the
            // chapter model.
            videoPlayIntent.putExtra("playOffline", true);
            videoPlayIntent.putExtra("videoPath", videoPath);
            videoPlayIntent.putExtra("chapterDetail", chapterElementsModelList.get(position));
            mAdapter.setUsedResStr(position);
            startActivity(videoPlayIntent);
        }else if (networkChecker.isNetworkAvailable(mContext)) {
            if (videoIds != null && videoIds.length > 0) {

                // A start date that is null, empty or "null" counts as none, and the item plays at
                // once.
                String ssModDt = "";
                if (chapterElementsModelList.get(position).getTestStartDate() != null && !chapterElementsModelList.get(position).getTestStartDate().isEmpty()
                        && !chapterElementsModelList.get(position).getTestStartDate().equalsIgnoreCase("null")) {
                    ssModDt = chapterElementsModelList.get(position).getTestStartDate().replace("#", ":");
                }
                if (ssModDt == null || ssModDt.isEmpty()) {
                    stopAudio();
                    // A "custom" item opens CustomMediaPlayer, and in this branch it also gets the
                    // full id array. Any other item is opened through ACTION_VIEW so the system
                    // picks a YouTube handler.
                    if (videoPlayerlist != null && videoPlayerlist.get(position) != null && videoPlayerlist.get(position).equalsIgnoreCase("custom")) {
                        Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack("");
                        Intent customMediaPlayerIntent = new Intent(getActivity(), CustomMediaPlayer.class);
                        customMediaPlayerIntent.putExtra("videoUrl", "http://www.youtube.com/watch?v=" + videoIds[position]);
                        customMediaPlayerIntent.putExtra("shopView", mShopView);
                        customMediaPlayerIntent.putExtra("intent", "videos");
                        customMediaPlayerIntent.putExtra("resLink", videoIds[position]);
                        customMediaPlayerIntent.putExtra("videoUrls", videoIds);
                        customMediaPlayerIntent.putExtra("chapterDetail", chapterElementsModelList.get(position));
                        mAdapter.setUsedResStr(position);
                        startActivity(customMediaPlayerIntent);
                        videoSeenValidator(position);
                    } else {
                        Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack("");
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + videoIds[position]));
                        try {
                            mAdapter.setUsedResStr(position);
                            startActivity(intent);
                            videoSeenValidator(position);
                        } catch (ActivityNotFoundException ex) {
                            // When no app can handle the YouTube link, the same address opens in
                            // the in-app web view.
                            stopAudio();
                            Intent intent1 = new Intent(getActivity(), WebLinkResourceWebView.class);
                            intent1.putExtra("resourceUrl_View", "http://www.youtube.com/watch?v=" + videoIds[position]);
                            intent1.putExtra("shopView", mShopView);
                            intent1.putExtra("intent", "videos");
                            mAdapter.setUsedResStr(position);
                            startActivity(intent1);
                            videoSeenValidator(position);
                        }
                    }
                } else {
                    LocalDateTime strtDt = stringToDate(ssModDt);
                    LocalDateTime currtDt = ServerTimeHelper.getInstance().getServerTime();
                    Long diff = strtDt.toDateTime().getMillis() - currtDt.toDateTime().getMillis();
                    // The start time has already passed, so the same player choice applies as for
                    // items with no date, except that the id array is not passed.
                    if (diff < 0) {
                        stopAudio();
                        if (videoPlayerlist != null && videoPlayerlist.get(position) != null && videoPlayerlist.get(position).equalsIgnoreCase("custom")) {
                            Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack("");
                            Intent customMediaPlayerIntent = new Intent(getActivity(), CustomMediaPlayer.class);
                            customMediaPlayerIntent.putExtra("videoUrl", "http://www.youtube.com/watch?v=" + videoIds[position]);
                            customMediaPlayerIntent.putExtra("shopView", mShopView);
                            customMediaPlayerIntent.putExtra("intent", "videos");
                            customMediaPlayerIntent.putExtra("resLink", videoIds[position]);
                            customMediaPlayerIntent.putExtra("chapterDetail", chapterElementsModelList.get(position));
                            mAdapter.setUsedResStr(position);
                            startActivity(customMediaPlayerIntent);
                            videoSeenValidator(position);
                        } else {
                            Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack("");
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + videoIds[position]));
                            try {
                                mAdapter.setUsedResStr(position);
                                startActivity(intent);
                                videoSeenValidator(position);
                            } catch (ActivityNotFoundException ex) {
                                stopAudio();
                                Intent intent1 = new Intent(getActivity(), WebLinkResourceWebView.class);
                                intent1.putExtra("resourceUrl_View", "http://www.youtube.com/watch?v=" + videoIds[position]);
                                intent1.putExtra("shopView", mShopView);
                                intent1.putExtra("intent", "videos");
                                mAdapter.setUsedResStr(position);
                                startActivity(intent1);
                                videoSeenValidator(position);
                            }
                        }
                    } else {
                        customSnackBar.showWithAction("Video has not started", "OK", Snackbar.LENGTH_INDEFINITE, new SnackbarHelper.ActionCallback() {
                            @Override
                            public void onActionClicked() {
                                customSnackBar.dismiss();
                            }
                        });
                    }
                }
            }
        } else {
            showNoNetDialog("view");
        }
    }

    /**
     * Called by the host with a chapter's data. It is ignored when the fragment is not added. With
     * non-empty titles and ids it stores the metadata, copies the ids into the static array and
     * builds a new adapter with the current download map. Otherwise it shows the add and search
     * layout and still stores the metadata, so search and add keep working.
     */
    public void onVideoLinkRequest(List<String> videoTitles, List<String> videoIds,
                                   List<String> videoPlayerlist, String syllabus, String grade, String subject1, String level, String chapters, String chapterId, String chapterNo, String m_chapDesc, boolean shopView, String bookId, List<ChapterElementsModel> chapterElementsModelList) {
        if (!isAdded()) {
            return;
        }
        // Both lists must exist and be non-empty for the list to be shown.
        if ((videoTitles != null && videoIds != null) && (videoTitles.size() != 0 && videoIds.size() != 0)) {
            mVideoLinkRecyclerView.setVisibility(View.VISIBLE);
            videoAddSearchLayout.setVisibility(View.GONE);
            videoAddHelpText.setVisibility(View.VISIBLE);
            chapterName = chapters;
            mSyllabus = syllabus;
            mGrade = grade;
            this.chapterElementsModelList = chapterElementsModelList;
            chapterDesc = m_chapDesc;
            mSubject = subject1;
            mLevel = level;
            this.videoTitles = videoTitles;
            this.videoPlayerlist = videoPlayerlist;
            mChapterId = chapterId;
            mBookId = bookId;
            mChapterNo = chapterNo;
            mShopView = shopView;

            mSelectedChapterName.setText(chapters);
            mVideoLinkRecyclerView.setLayoutManager(mLayoutManager);
            // The ids are copied into an array so that each position lines up with the other
            // lists.
            VideoLinksFragment.videoIds = new String[videoIds.size()];
            for (int i = 0; i < videoIds.size(); i++) {
                VideoLinksFragment.videoIds[i] = videoIds.get(i);
            }
            // The adapter gets the res ids and sharable flags set earlier through setupResIds and
            // setIsSharable, plus the seen string.
            mAdapter = new ChapterVideoLinksAdapter(mContext, videoTitles, videoIds, mVideoResIds, sharableList, this, usedResStr,this.chapterElementsModelList, downloadedVideoMap);
            mVideoLinkRecyclerView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        } else {
            mVideoLinkRecyclerView.setVisibility(View.GONE);
            videoAddHelpText.setVisibility(View.GONE);
            videoAddSearchLayout.setVisibility(View.VISIBLE);
            // This branch leaves the previous item lists, the book id and the adapter unchanged.
            chapterName = chapters;
            mSyllabus = syllabus;
            mGrade = grade;
            mSubject = subject1;
            mLevel = level;
            chapterDesc = m_chapDesc;
            mChapterId = chapterId;
            mChapterNo = chapterNo;
            mShopView = shopView;
            mSelectedChapterName.setText(chapters);
        }
    }

    /**
     * Sends a "pause" action for a tracked id when the device is online. The id stays in
     * downloadingVideoMap, so the receivers stay registered and the download can still be
     * cancelled. Only the adapter row stops showing it as downloading.
     */
    public void pauseDownload(ChapterElementsModel chapterElementsModel){
        if(downloadingVideoMap.contains(chapterElementsModel.getId())) {
            if (new NetworkChecker().isNetworkAvailable(mContext)) {
                Intent intent = new Intent(mContext, VideoDownloadService.class);
                intent.putExtra("download_service_id", chapterElementsModel.getId());
                intent.setAction("pause");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mContext.startForegroundService(intent);
                } else {
                    mContext.startService(intent);
                }
                mAdapter.setDownloadingStatus(chapterElementsModel.getId(), false);
                customSnackBar.show("Video download has been paused...", Snackbar.LENGTH_LONG);
            } else {
                showNoNetDialog("download");
            }
        }
    }

    /**
     * usedResStr must be non-null, which means ARG_PARAM1 was supplied. A changed seen string is
     * pushed to the adapter, and otherwise the list is only redrawn.
     */
    public void refreshList() {
        WonderPrefs wonderPrefs = Mellevo.getInstance().getWonderPrefs();
        if (!usedResStr.equalsIgnoreCase(wonderPrefs.getSeenResources())) {
            usedResStr = wonderPrefs.getSeenResources();
            if (mAdapter != null)
                mAdapter.updateUsedResStr(usedResStr);
        } else if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    public void setBookName(String bookName) {
        VideoLinksFragment.bookName = bookName;
    }

    public void setCustomSnackBar(SnackbarHelper customSnackBar) {
        this.customSnackBar = customSnackBar;
    }

    /**
     * With status true, a new id is added, the receivers are registered and the host activity is
     * told. A repeated true skips all three, so the receivers are not registered twice. With
     * status false, the id is removed and both receivers are unregistered. The adapter must
     * already exist.
     */
    public void setDownloadStatus(String videoLinkId, boolean status){
        if(status){
            if(!downloadingVideoMap.contains(videoLinkId)) {
                downloadingVideoMap.add(videoLinkId);
                registerDownloadReceivers();
                if (mContext instanceof BookContentActivity) {
                    ((BookContentActivity) mContext).setDownloadStatus(videoLinkId,false);
                }
            }
        }
        else {
            downloadingVideoMap.remove(videoLinkId);
            unRegisterDownloadReceivers();
        }
        // The adapter row is updated in every case, including a repeated true.
        mAdapter.setDownloadingStatus(videoLinkId,status);
    }

    public void setIsSharable(List<Boolean> sharable) {
        sharableList = sharable;
    }

    public void setupResIds(List<String> resIds) {
        mVideoResIds = resIds;
    }

    /**
     * Picks the message by context: "add", "view" or "download". Any other value, including null,
     * shows no dialog.
     */
    public void showNoNetDialog(String viewFrom) {
        AlertDialog.Builder builder;
        // From Android 5.1 on, the dialog uses the device's default light alert theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            builder = new AlertDialog.Builder(mContext, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(mContext);
        }
        if (viewFrom != null && viewFrom.equalsIgnoreCase("add"))
            builder.setTitle("No Internet").setMessage("Adding videos will work only when you are online.").setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setCancelable(false).show();
        else if (viewFrom != null && viewFrom.equalsIgnoreCase("view"))
            builder.setTitle("No Internet").setMessage("Videos will not be downloaded with the book.\nVideos will work only when you are online.").setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setCancelable(false).show();
        else if (viewFrom != null && viewFrom.equalsIgnoreCase("download")) {
            builder.setTitle("No Internet").setMessage("Downloading videos will work only when you are online.").setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setCancelable(false).show();
        }
    }

    /**
     * Acts only while AudioPlayerService reports an active player. It then sends "Stop_Service",
     * clears the stored track and refreshes the list and the host's audio status. The host must be
     * a BookContentActivity.
     */
    public void stopAudio() {
        if (AudioPlayerService.isPlayerActive) {
            Intent intent = new Intent(getActivity(), AudioPlayerService.class);
            intent.setAction("Stop_Service");
            Util.startForegroundService(mContext, intent);
            Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack("");
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
            ((BookContentActivity) mContext).onAudioStatusChanged();
        }
    }

    /**
     * Listens for the system-wide "AUDIO_ERROR" broadcast while the fragment is resumed. It stops
     * the audio and shows a snackbar, but only once a list adapter exists.
     */
    private class AudioPlayerBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equalsIgnoreCase("AUDIO_ERROR") && mAdapter != null) {
                stopAudio();
                customSnackBar.showWithAction("Audio Channel Is Not Available.", "OK", Snackbar.LENGTH_INDEFINITE, new SnackbarHelper.ActionCallback() {
                    @Override
                    public void onActionClicked() {
                        customSnackBar.dismiss();
                    }
                });
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Touch listener that turns single taps on list rows into item clicks with the adapter
     * position.
     */
    public static class VideolinkRecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

        private final VideolinkRecyclerItemClickListener.OnItemClickListener mListener;
        GestureDetector mGestureDetector;

        VideolinkRecyclerItemClickListener(Context context, VideolinkRecyclerItemClickListener.OnItemClickListener listener) {
            mListener = listener;
            // The detector reports true only on a single tap up, so scrolls and long presses are
            // not treated as clicks.
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            // Returning false leaves the touch stream with the RecyclerView, so scrolling and the
            // children's own click handlers keep working.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {
        }

        public interface OnItemClickListener {
            void onItemClick(View view, int position);
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        void addVideoResource();

        void deleteResource(String videoResId, String videoResName);

        void onRequestChapterData(String chapterNo, boolean isAddtoLocal);

        void shareResource(String bookId, String chapterId, String topicTitle, String resId, String resLink, String resType, String hasPlayer);

        void onResourceClicked(String resourceName, boolean isLocked);
    }

    /**
     * Builds both download maps off the main thread, then registers or unregisters the receivers
     * on the main thread and pushes both maps to the adapter when one exists.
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
            // Without an adapter nothing is pushed. onVideoLinkRequest later passes the downloaded
            // map to a new adapter's constructor.
            if(mAdapter!=null){
                if(!downloadingVideoMap.isEmpty())
                    registerDownloadReceivers();
                else
                    unRegisterDownloadReceivers();
                mAdapter.setupDownloadList(downloadedVideoMap,downloadingVideoMap);
            }
        }
    }

    /**
     * Dialog that adds a YouTube link to the current chapter. When the chapter is not stored in
     * preferences, the link only goes to the server through RetrieveVideoTitleTask. When it is
     * stored, a new video entry is first appended to the stored copy's "results" array, and the
     * task later fills in the fetched title.
     */
    public class AddVideoDialog {

        String videoUrl, videoTitle;
        EditText videoUrlEditText, videoTitleEditText;
        TextView addVideoBtn, cancelVideoBtn;

        public void showDialog(Activity activity) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(R.layout.add_video_dialog);

            videoUrlEditText = (EditText) dialog.findViewById(R.id.videourledittext);
            videoTitleEditText = (EditText) dialog.findViewById(R.id.videotitleedittext);
            // The title field is hidden because the title is taken from the oEmbed response.
            videoTitleEditText.setVisibility(View.GONE);
            addVideoBtn = (TextView) dialog.findViewById(R.id.addvideobtn);
            cancelVideoBtn = (TextView) dialog.findViewById(R.id.cancelvideobtn);
            addVideoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WonderPrefs wonderPrefs = WonderPrefs.getInstance(Mellevo.getInstance().getContext());
                    // An empty field or text that is not a web URL keeps the dialog open with an
                    // error on the field.
                    if (videoUrlEditText.getText().toString().isEmpty()) {
                        videoUrlEditText.setError("Cannot be empty");
                    } else {
                        videoUrl = videoUrlEditText.getText().toString();
                        if (Patterns.WEB_URL.matcher(videoUrl).matches()) {
                            // A stored chapter means the video is saved locally as well
                            String chapterObjString = wonderPrefs.getUserChaptersDetails(mChapterId);
                            if (chapterObjString == null || chapterObjString.isEmpty()) {
                                videoLinkLocal = false;
                                RetrieveVideoTitleTask retrieveVideoTitleTask = new RetrieveVideoTitleTask();
                                retrieveVideoTitleTask.execute(videoUrl);
                                dialog.dismiss();
                            } else {
                                //Create the video object
                                Matcher matcher;
                                try {
                                    // The lookbehind matches after known YouTube path forms, such
                                    // as "watch?v=", "youtu.be/" or "/embed/", and the id runs
                                    // until the next '#', '&', '?' or newline. For a watch address
                                    // followed by "&list=…", only the part between "v=" and "&" is
                                    // kept.
                                    Pattern compiledPattern = Pattern.compile("(?<=watch\\?v=|/videos/|embed\\/|youtu.be\\/|\\/v\\/|\\/e\\/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%\u200c\u200b2F|youtu.be%2F|%2Fv%2F)[^#\\&\\?\\n]*");
                                    matcher = compiledPattern.matcher(videoUrl);
                                    // With no match the id stays empty and the entry is stored
                                    // with an empty resLink.
                                    String youtubeVideoId = "";
                                    if (matcher.find()) {
                                        youtubeVideoId = matcher.group();
                                    }
                                    JSONObject chapterObjectSaved = new JSONObject(chapterObjString);
                                    // Without a "results" array the click returns here and the
                                    // dialog stays open with nothing saved.
                                    if (chapterObjectSaved.has("results")) {
                                        JSONArray jsonArray = chapterObjectSaved.getJSONArray("results");
                                        JSONObject videoObject = new JSONObject();
                                        // The id is left empty because no server id has been
                                        // assigned yet.
                                        videoObject.put("id", "");
                                        videoObject.put("topicId", mChapterId);
                                        videoObject.put("resType", "Reference Videos");
                                        videoObject.put("resLink", youtubeVideoId);
                                        // The chapter name stands until RetrieveVideoTitleTask has fetched
                                        // the oEmbed title off the UI thread; it stays if that fetch fails.
                                        videoObject.put("resName", chapterName);
                                        // Date.toString gives the "EEE MMM dd HH:mm:ss zzz yyyy"
                                        // layout, which is the first format stringToDate tries.
                                        videoObject.put("dateCreated", (new Date()).toString());
                                        videoObject.put("topicName", chapterName);
                                        videoObject.put("syllabus", mSyllabus);
                                        videoObject.put("grade", mGrade);
                                        videoObject.put("subject", mSubject);
                                        videoObject.put("sharing", "createdbyuser");
                                        videoObject.put("chapterDesc", chapterDesc);
                                        videoObject.put("bookId", mBookId);
                                        videoObject.put("fileType", "");
                                        videoObject.put("level", mLevel);
                                        videoObject.put("eBook", "");
                                        jsonArray.put(videoObject);
                                    } else {
                                        return;
                                    }
                                    // The stored chapter is saved before the network call, so the
                                    // new entry is there even if the server request fails.
                                    wonderPrefs.setUserChaptersDetails(mChapterId, chapterObjectSaved.toString());// Set the details to prefs
                                    customSnackBar.show("Resource added to chapter", Snackbar.LENGTH_SHORT);
                                    // Passing true tells the host, on reload, that the link was
                                    // also added to the locally stored chapter.
                                    videoLinkLocal = true;
                                    RetrieveVideoTitleTask retrieveVideoTitleTask = new RetrieveVideoTitleTask();
                                    retrieveVideoTitleTask.localChapter = chapterObjectSaved;
                                    retrieveVideoTitleTask.execute(videoUrl);
                                    dialog.dismiss();
                                } catch (JSONException e) {
                                    Log.e(TAG, "JSON Exception while adding video", e);
                                }
                            }
                        } else {
                            videoUrlEditText.setError("Enter valid link");
                        }
                    }

                }
            });
            cancelVideoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Gets a video's title from YouTube's oEmbed endpoint off the main thread, updates the local
     * chapter copy, posts the link to the server and returns the response. It returns null when no
     * video id can be found or when any step throws, and onPostExecute reports that as "Invalid
     * URL".
     */
    private class RetrieveVideoTitleTask extends AsyncTask<String, Void, JSONObject> {

        private Exception exception;
        // The chapter copy stored by the dialog; its last video, the one added, takes the fetched title
        private JSONObject localChapter;

        @Override
        protected JSONObject doInBackground(String... urls) {
            try {
                Matcher matcher;
                // The address is used as typed, both in the oEmbed request and for pulling out the
                // id.
                String videoLink = urls[0];
                Log.d(TAG, "video link: "+videoLink);
                URL url = new URL("https://www.youtube.com/oembed?url="+urls[0]+"&format=json");
                Pattern compiledPattern = Pattern.compile("(?<=watch\\?v=|/videos/|embed\\/|youtu.be\\/|\\/v\\/|\\/e\\/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%\u200c\u200b2F|youtu.be%2F|%2Fv%2F)[^#\\&\\?\\n]*");
                matcher = compiledPattern.matcher(videoLink);
                String youtubeVideoId = "";
                if (matcher.find()) {
                    youtubeVideoId = matcher.group();
                }
                // Without an id nothing is fetched or posted.
                if(youtubeVideoId == null || youtubeVideoId.isEmpty())
                    return null;

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("link", youtubeVideoId);
                params.put("resourceType", "Reference Videos");
                params.put("chapterId",mChapterId);
                // The oEmbed response must contain "title". A missing key makes getString throw,
                // and the task then returns null.
                JSONObject jsonObject = new JSONObject(IOUtils.toString(url, StandardCharsets.UTF_8));
                params.put("resourceName", jsonObject.getString("title"));
                if (localChapter != null) {
                    JSONArray results = localChapter.getJSONArray("results");
                    // The dialog appended the new video last, so the last element of "results" is
                    // the entry that gets the title. The copy is then saved to preferences again.
                    results.getJSONObject(results.length() - 1).put("resName", jsonObject.getString("title"));
                    WonderPrefs.getInstance(Mellevo.getInstance().getContext()).setUserChaptersDetails(mChapterId, localChapter.toString());
                }
                // The server request carries the video id, the type, the chapter id, the fetched
                // title, "from=app" and the site id.
                params.put("from", "app");
                params.put("siteId", WonderPublishApp.siteId);
                WpHttpClient mHttpClient = new WpHttpClient(ApiEndpoints.ADD_LINK, params, "POST");
                mHttpClient.run();
                respJson =  mHttpClient.getResponse();
                Log.e(TAG,"respJson: "+respJson);

                // A missing response becomes an empty object, which onPostExecute reports as an
                // error toast rather than "Invalid URL".
                if(respJson!=null){
                    return respJson;
                }else{
                    return new JSONObject();
                }

            } catch (Exception e) {
                // The exception is kept in a field. onPostExecute reacts only to the null result.
                this.exception = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            Log.d(TAG, "video add resp: " + jsonObject);
            // There are three outcomes: null shows the invalid-URL snackbar, an empty object shows
            // the error toast, and a response with "resId" logs analytics, confirms and reloads
            // the chapter. A non-empty response without "resId" shows nothing.
            if (jsonObject == null) {
                customSnackBar.show("Invalid URL", Snackbar.LENGTH_SHORT);
            } else if (jsonObject.length() < 1) {
                Utils.showErrorToast(getContext(), -1);
            } else if (jsonObject.has("resId")) {
                try {
                    Bundle addVideoLinkBundle = new Bundle();
                    addVideoLinkBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "ResId: " + jsonObject.getString("resId"));
                    addVideoLinkBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "add_video_link");
                    mFirebaseAnalytics.logEvent("Add_Video_Link_Clicked", addVideoLinkBundle);
                    customSnackBar.show("Resource added to chapter", Snackbar.LENGTH_SHORT);
                    Log.d(TAG, "resId: " + jsonObject.getString("resId"));
                    // The reload includes videoLinkLocal, which the dialog set before starting
                    // this task.
                    mListener.onRequestChapterData(mChapterNo, videoLinkLocal);
                } catch (JSONException e) {
                    Log.e(TAG, "JSONException", e);
                }
            }
        }
    }

}
