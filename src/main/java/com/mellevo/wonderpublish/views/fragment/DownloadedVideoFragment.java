/*
 * Lists downloaded videos for offline playback, together with at most one download that is still
 * running or paused, and lets the user play, select, delete, pause, resume or cancel them. The
 * view setup builds the adapter and two local broadcast receivers, then starts a scan. The scan
 * runs in the background: it first reads the active and paused download records from the user
 * database, then checks the files in the app's ".Videos" folder. On the main thread it copies the
 * results into the lists the adapter shares, keeping the in-progress entry at index 0. Pause,
 * resume and cancel act on activeVideoDownloadElement, which the last scan sets. Deletion needs an
 * order: the host enables selection, rows are tapped to select them, then deleteVideos confirms,
 * deletes and rescans.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.processing.NetworkChecker;
import com.android.wslibrary.processing.WSResponseParser;
import com.android.wslibrary.processing.WsUtils;
import com.android.wslibrary.models.ChapterElementsModel;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.VideoDownload;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.services.AudioPlayerService;
import com.mellevo.wonderpublish.services.VideoDownloadService;
import com.mellevo.wonderpublish.utils.SnackbarHelper;
import com.google.android.material.snackbar.Snackbar;
import com.mellevo.wonderpublish.views.activity.CustomPlayerActivity;
import com.mellevo.wonderpublish.views.adapters.DownloadedVideoAdapter;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;

/**
         * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
         * {@link DownloadedVideoFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link DownloadedVideoFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DownloadedVideoFragment extends Fragment {
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Host activity, cast in onAttach. It shows snackbars and updates the action bar when the
     * selection or the list changes.
     */
    private OnFragmentInteractionListener mListener;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private View rootView;
    private RecyclerView videoListRecyclerView;
    private DownloadedVideoAdapter adapter;
    private Context mContext;
    private ProgressDialog progressDialog;
    private TextView emptyTxtView;

    private RelativeLayout noDownloadLayout;

    /**
     * Same list object the adapter displays. The scan replaces its contents with clear and addAll
     * rather than assigning a new list, so the adapter's reference stays valid. Index 0 holds the
     * downloading entry whenever one is shown.
     */
    private List<VideoDownload> videoModelList;
    /**
     * Filled by the scan with the in-progress download. detectDownloadingVideoData adds at most
     * one item, so it holds zero or one entry.
     */
    private List<VideoDownload> downloadingVideoModelList;
    /**
     * Adapter positions of the selected rows, stored as strings. The same list is passed to the
     * adapter, which reads it to draw the checked state.
     */
    private List<String> selectedPosition;
    /**
     * Maps a video file name to its size in bytes as a string. deleteVideoData deletes only the
     * detected files whose name is a key here.
     */
    private Map<String, String> selectedVideoList;

    /**
     * Files found by the last scan that have a non-zero length. Deletion walks this list, not the
     * folder.
     */
    private List<File> detectedFileList;

    /**
     * Running byte total of the selected files, shown in the delete confirmation. Each scan resets
     * it to 0.
     */
    private double totalFreeSize;

    private final boolean alreadyResumed = false;
    private BroadcastReceiver videoDownloadProgressReceiver;
    private BroadcastReceiver videoDownloadReceiver;

    /**
     * Last percentage from a progress broadcast. onPause acts only when it is above 0, and the
     * paused-download scan uses it when it is non-zero.
     */
    private int percentDownloaded;
    /**
     * Set by the scan from the active or paused database record. Pause, resume and cancel all use
     * this element, not the row that was tapped.
     */
    private ChapterElementsModel activeVideoDownloadElement;

    /**
     * Used by the pause and resume handlers. The other methods open their own LibraryDataSource
     * instead.
     */
    private LibraryDataSource dataSource;
    public DownloadedVideoFragment() {
        // Required empty public constructor
    }


    /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment DownloadedVideoFragment.
         */
        public static DownloadedVideoFragment newInstance(String param1, String param2) {
            // Arguments go into a Bundle so they survive recreation of the fragment and are read
            // back in onCreate.
            DownloadedVideoFragment fragment = new DownloadedVideoFragment();
            Bundle args = new Bundle();
            args.putString(ARG_PARAM1, param1);
            args.putString(ARG_PARAM2, param2);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (getArguments() != null) {
                mParam1 = getArguments().getString(ARG_PARAM1);
                mParam2 = getArguments().getString(ARG_PARAM2);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
            // Kept in a field because init looks up its child views through it.
            rootView  = inflater.inflate(R.layout.fragment_downloaded_video, container, false);
            return rootView;
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // The cast throws ClassCastException if the host context does not implement the
            // listener interface.
            mListener = (DownloadedVideoFragment.OnFragmentInteractionListener) context;
            mContext = context;
        }

        @Override
        public void onDetach() {
            super.onDetach();
            // After detach the context is null. detectVideoData then falls back to getContext()
            // and stops if that is null too.
            mContext = null;
        }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
            Log.d(TAG,"on view created");
        // Runs on every view creation, so a recreated view gets a new adapter and new receivers,
        // and starts a new scan.
        init();
    }
    private void init(){
        // Shown by DeleteVideoTask before deletion starts and dismissed when it ends.
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("Deleting Videos...");

        dataSource = new LibraryDataSource(mContext,"WonderLibraryUserDB");

        videoListRecyclerView = rootView.findViewById(R.id.videoListRecyclerView);
        noDownloadLayout = rootView.findViewById(R.id.nodownloadlayout);

        videoModelList = new ArrayList<>();
        downloadingVideoModelList = new ArrayList<>();
        selectedVideoList = new HashMap<>();
        selectedPosition = new ArrayList<>();

        // The adapter receives the field lists themselves, so later changes to them show up once
        // the adapter is notified.
        adapter = new DownloadedVideoAdapter(videoModelList, selectedPosition, new DownloadedVideoAdapter.DownloadedVideoClickListener() {
            @Override
            public void onCancel(View v, int position) {
                // Only a row that is downloading or paused can be cancelled. Other rows ignore the
                // cancel action.
                if (videoModelList.get(position).isDownloading() || videoModelList.get(position).isDownloadPaused()) {
                    showCancelDownloadConfirmationAlert();
                }
            }

            @Override
            public void onItemClicked(View v, int position) {

                NetworkChecker networkChecker = new NetworkChecker();
                // Completed rows either toggle their selection, in selection mode, or open the
                // player. Downloading and paused rows only show a message.
                if (!videoModelList.get(position).isDownloading() && !videoModelList.get(position).isDownloadPaused()) {
                        if (adapter.isEnabledAlready()) {
                            CheckBox checkBox = (AppCompatCheckBox) v.findViewById(R.id.deleteCheckbox);
                            String size = videoModelList.get(position).getFileSizeBytes();
                            // The checkbox still shows the state from before this tap, so checked
                            // means the row is being deselected. Example: selecting two rows of
                            // 1048576 bytes brings totalFreeSize to 2097152, which the
                            // confirmation shows as "2 MB".
                            if (checkBox.isChecked()) {
                                totalFreeSize = totalFreeSize - Float.valueOf(size);
                                selectedPosition.remove(String.valueOf(position));
                                selectedVideoList.remove(videoModelList.get(position).getVideoFileName());
                            } else {
                                totalFreeSize = totalFreeSize + Float.valueOf(size);
                                selectedPosition.add(String.valueOf(position));
                                selectedVideoList.put(videoModelList.get(position).getVideoFileName(), size);
                            }
                            // Tells the host whether any row is still selected, so it can update
                            // the action bar.
                            if (!selectedVideoList.isEmpty()) {
                                mListener.changeSelectionState(true);
                            } else {
                                mListener.changeSelectionState(false);
                            }
                            adapter.notifyItemChanged(position);
                        } else {
                            if (videoModelList.get(position).isDownloading()) {
                                showCancelDownloadConfirmationAlert();
                            } else {
                                // Stops any running audio before the video player opens.
                                stopAudio();
                                // Offline playback: the URL and resource link are empty and the
                                // row's file name is passed as videoPath.
                                Intent videoIntent = new Intent(getActivity(), CustomPlayerActivity.class);
                                videoIntent.putExtra("videoUrl", "");
                                videoIntent.putExtra("shopView", false);
                                videoIntent.putExtra("intent", "videos");
                                videoIntent.putExtra("resLink", "");
                                videoIntent.putExtra("playOffline", true);
                                videoIntent.putExtra("videoPath", videoModelList.get(position).getVideoFileName());

                                // A minimal chapter model that carries only the book id and
                                // resource name to the player. The other text fields are set to
                                // empty strings.
                                ChapterElementsModel chapterElementsModel = new ChapterElementsModel();
                                chapterElementsModel.setAllowComments("");
                                chapterElementsModel.setBookId(videoModelList.get(position).getBookId());
                                chapterElementsModel.setResName(videoModelList.get(position).getResourceName());
                                chapterElementsModel.setId("");

                                videoIntent.putExtra("chapterDetail", chapterElementsModel);
                                startActivity(videoIntent);
                            }
                        }
                } else if (videoModelList.get(position).isDownloadPaused()) {
                        mListener.getCustomSnackBar().show("Please complete downloading this video, before you can play it.", Snackbar.LENGTH_LONG);
                } else {
                    mListener.getCustomSnackBar().show("Video is downloading. Please wait...", Snackbar.LENGTH_LONG);
                }
            }

            @Override
            public void onPause(View v, int position) {
                NetworkChecker networkChecker = new NetworkChecker();
                if (networkChecker.isNetworkAvailable(mContext)) {
                    // Pausing requires a running download and at least one progress broadcast
                    // above 0 since this fragment set percentDownloaded.
                    if ((videoModelList.get(position).isDownloading()) && (percentDownloaded > 0)) {
                        // Writes the static command field of the download service before the
                        // database records are swapped.
                        VideoDownloadService.command = "pause";
                        dataSource.openDatabase();
                        Gson gson = new Gson();
                        // The thumbnail URL is built from the element's resource link and stored
                        // on the element before it is saved.
                        String thumbnail = "https://i.ytimg.com/vi/" + activeVideoDownloadElement.getResLink() + "/hq720.jpg?sqp=-oaymwEZCOgCEMoBSFXyq4qpAwsIARUAAIhCGAFwAQ==&rs=AOn4CLBilBbDRvGZxa9XbFa4MHTPTUc-uA";
                        activeVideoDownloadElement.setVideoThumbnail(thumbnail);
                        // Swaps the records: the active one is deleted and the element is saved as
                        // the paused one. The scan that follows then reports the download as
                        // paused.
                        dataSource.deleteGeneralData("videoDownloadActive");
                        dataSource.saveGeneralData("videoDownloadPaused", gson.toJson(activeVideoDownloadElement));
                        dataSource.close();

                        // Clears the lists and rescans so the row shows its new state.
                        if (videoModelList != null) {
                            videoModelList.clear();
                        }
                        if (downloadingVideoModelList != null) {
                            downloadingVideoModelList.clear();
                        }
                        new ReadVideoData().execute();
                    }
                } else {
                    mListener.getCustomSnackBar().show("No network available.", Snackbar.LENGTH_LONG);
                }
            }

            @Override
            public void onStart(View v, int position) {
                NetworkChecker networkChecker = new NetworkChecker();
                if (networkChecker.isNetworkAvailable(mContext)) {
                    // Only a paused row can be resumed. The download URL comes from the preference
                    // map of paused links, keyed by the element id.
                    if (videoModelList.get(position).isDownloadPaused()) {
                        Intent intent = new Intent(mContext, VideoDownloadService.class);
                        HashMap<String, String> videosToDownload = Mellevo.getInstance().getWonderPrefs().getVideoDownloadPausedLinkMap();
                        String urlPath = videosToDownload.get(activeVideoDownloadElement.getId());
                        intent.putExtra("urlpath", urlPath);
                        // The file name has the form bookId_topicId_id. detectVideoData later
                        // splits this form on "_", taking the book id at index 0 and the id at
                        // index 2.
                        String file_name = activeVideoDownloadElement.getBookId() + "_" + activeVideoDownloadElement.getTopicId() + "_" + activeVideoDownloadElement.getId();
                        intent.putExtra("download_service_id", activeVideoDownloadElement.getId());
                        intent.putExtra("filename", file_name);
                        intent.putExtra("chapter_index", "");
                        intent.putExtra("chapter_element", activeVideoDownloadElement);
                        intent.putExtra("fromTab", "");
                        intent.putExtra("resume_status", true);

                        Gson gson = new Gson();
                        String thumbnail = "https://i.ytimg.com/vi/" + activeVideoDownloadElement.getResLink() + "/hq720.jpg?sqp=-oaymwEZCOgCEMoBSFXyq4qpAwsIARUAAIhCGAFwAQ==&rs=AOn4CLBilBbDRvGZxa9XbFa4MHTPTUc-uA";
                        activeVideoDownloadElement.setVideoThumbnail(thumbnail);

                        // Swaps the records the other way before the service starts: the element
                        // is saved as active and the paused record is deleted.
                        dataSource.openDatabase();
                        dataSource.saveGeneralData("videoDownloadActive", gson.toJson(activeVideoDownloadElement));
                        dataSource.deleteGeneralData("videoDownloadPaused");
                        dataSource.close();

                        // From Android O on, a service started from the background must be started
                        // as a foreground service.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            mContext.startForegroundService(intent);
                        } else {
                            mContext.startService(intent);
                        }
                        if (videoModelList != null) {
                            videoModelList.clear();
                        }
                        if (downloadingVideoModelList != null) {
                            downloadingVideoModelList.clear();
                        }
                        new ReadVideoData().execute();

                    }
                } else {
                    mListener.getCustomSnackBar().show("No network available.", Snackbar.LENGTH_LONG);
                }
            }
        }, getContext());

        // Updates the downloading row at index 0 with each progress broadcast. It is registered
        // only while the scan has found a download.
        videoDownloadProgressReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ((downloadingVideoModelList != null) && (!downloadingVideoModelList.isEmpty())) {
                    if (adapter != null) {
                        // Ignored in selection mode, because enableSelection removes the
                        // downloading row from the list then.
                        if (!adapter.isEnabledAlready()) {
                            if (videoModelList.isEmpty()) {
                                videoModelList.addAll(downloadingVideoModelList);
                            } else {
                                // Puts the downloading entry back at the top if it is missing.
                                // This happens when the list is empty or index 0 holds a completed
                                // video.
                                if (!videoModelList.get(0).isDownloading()) {
                                    videoModelList.add(0, downloadingVideoModelList.get(0));
                                }
                            }
                            // Stores the percentage so onPause can tell that the download has made
                            // progress.
                            percentDownloaded = intent.getIntExtra("current_percentage", 0);
                            videoModelList.get(0).setProgress(intent.getIntExtra("current_percentage", 0));
                            // The payload asks the adapter for a partial rebind of row 0 instead
                            // of a full rebind.
                            adapter.notifyItemChanged(0, false);
                        }
                    }
                }
            }
        };

        videoDownloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Result codes 4 and 2 cause no action. Code 5 clears the lists and rescans
                // without notifying the adapter first. Any other code goes to checkForNewDownload.
                if ((intent.getIntExtra("result", 0) == 4) || (intent.getIntExtra("result", 0) == 2) || (intent.getIntExtra("result", 0) == 5)) {
                    if (intent.getIntExtra("result", 0) == 5) {
                        if (videoModelList != null) {
                            videoModelList.clear();
                        }
                        if (downloadingVideoModelList != null) {
                            downloadingVideoModelList.clear();
                        }
                        new ReadVideoData().execute();
                    }
                } else {
                    // checkForNewDownload also notifies the adapter after clearing, so stale rows
                    // disappear before the new scan ends.
                    checkForNewDownload();
                }
            }
        };

        videoListRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        videoListRecyclerView.setAdapter(adapter);
        // First scan. The receivers are registered later, by the scan's result, and only if a
        // download is in progress.
        checkForNewDownload();
    }

    /**
     * Only opens the confirmation. Deletion happens in DeleteVideoTask after the user accepts.
     */
    public void deleteVideos(){
        confirmationDialog();

    }

    public boolean getSelectionState(){
        return adapter.isEnabledAlready();
    }

    /**
     * Toggles selection mode. When it is already on, this always turns it off, whatever state is
     * passed.
     */
    public void enableSelection(boolean state) {
        if (adapter.isEnabledAlready()) {
            if ((downloadingVideoModelList != null) && (!downloadingVideoModelList.isEmpty())) {
                // On leaving selection mode, the downloading entry goes back to index 0 unless it
                // is already there.
                if (videoModelList.isEmpty() || !videoModelList.get(0).isDownloading()) {
                    videoModelList.add(0, downloadingVideoModelList.get(0));
                }
            }
            adapter.enableSelection(false);
            // Clears the selected names and positions. totalFreeSize is left unchanged here; the
            // next scan resets it.
            selectedVideoList.clear();
            selectedPosition.clear();
        } else {
            // On entering selection mode, the downloading row at index 0 is removed so that only
            // completed videos can be selected.
            if ((downloadingVideoModelList != null) && (!downloadingVideoModelList.isEmpty())) {
                if (!videoModelList.isEmpty()) {
                    if (videoModelList.get(0).isDownloading()) {
                        videoModelList.remove(0);
                    }
                }
            }
            adapter.enableSelection(state);
        }

        // A full refresh, because rows may have moved and every checkbox may need redrawing.
        adapter.notifyDataSetChanged();
    }

    public boolean isNoDownloadAvailable() {
        // A list that was never created counts as empty.
        if (videoModelList != null) {
            return videoModelList.isEmpty();
        }
        return true;
    }

    /**
     * Clears the lists and refreshes the adapter at once, then scans again in the background.
     */
    public void checkForNewDownload() {
        if (videoModelList != null) {
            videoModelList.clear();
        }
        if (downloadingVideoModelList != null) {
            downloadingVideoModelList.clear();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        new DownloadedVideoFragment.ReadVideoData().execute();
    }

    public void stopAudio(){
        // Acts only while the audio service reports an active player. It sends the service a stop
        // action and clears the stored current track.
        if (AudioPlayerService.isPlayerActive) {

            Intent stopServiceIntent = new Intent(getActivity(), AudioPlayerService.class);
            stopServiceIntent.setAction("Stop_Service");
            Util.startForegroundService(mContext, stopServiceIntent);
            Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack("");
        }
    }

    /**
         * This interface must be implemented by activities that contain this
         * fragment to allow an interaction in this fragment to be communicated
         * to the activity and potentially other fragments contained in that
         * activity.
         */
    public interface OnFragmentInteractionListener {

        SnackbarHelper getCustomSnackBar();

        /**
         * Called both when nothing is found at all and when the only entry is a download still in
         * progress.
         */
        void onEmptyVideoList();

        /**
         * Called when completed videos exist and no download is in progress.
         */
        void changeToNormalSelection();


        /**
         * Initiate the change in the action bar, on enabling multiple selection
         * @param visible whether any video is currently selected
         */
        void changeSelectionState(boolean visible);

    }

    /**
     * Reports a tap on a RecyclerView row as the row's view and adapter position.
     */
    private static class VideoItemClickListener implements RecyclerView.OnItemTouchListener{

        public interface OnItemClickListener{
            void onItemClick(View view, int position);
        }

        private final OnItemClickListener mListener;
        GestureDetector mGestureDetector;
        VideoItemClickListener(Context context, OnItemClickListener listener){
            mListener = listener;
            // onSingleTapUp returns true, so onTouchEvent returns true only when a single tap
            // ends.
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){
                @Override
                public boolean onSingleTapUp(MotionEvent e){
                    return true;
                }
            });
        }


        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View childView = rv.findChildViewUnder(e.getX(), e.getY());
            // Reports an item only when a row lies under the touch, a listener is set and the
            // gesture detector saw a single tap.
            if(childView != null && mListener != null && mGestureDetector.onTouchEvent(e)){
                mListener.onItemClick(childView, rv.getChildAdapterPosition(childView));
            }
            // Returns false so the RecyclerView and its rows go on handling the touch themselves.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    private class ReadVideoData extends AsyncTask<Void, Void, Void> {
        // The scan fills lists of its own; the adapter's lists take them on the main thread.
        private final List<VideoDownload> scannedVideos = new ArrayList<>(), scannedDownloading = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... params) {

            // The downloading entry is detected first, because detectVideoData then removes any
            // completed video equal to it from that list.
            detectDownloadingVideoData(scannedDownloading);

            detectVideoData(scannedVideos, scannedDownloading);

            return null;
        }

        @Override
        protected void onPostExecute(Void value) {

            if (videoModelList == null) {
                videoModelList = new ArrayList<>();
            }
            if (downloadingVideoModelList == null) {
                downloadingVideoModelList = new ArrayList<>();
            }
            // The field lists are cleared and refilled, so the adapter keeps working on the same
            // objects.
            videoModelList.clear();
            videoModelList.addAll(scannedVideos);
            downloadingVideoModelList.clear();
            downloadingVideoModelList.addAll(scannedDownloading);

            // Nothing completed and nothing downloading: the receivers are removed and the empty
            // layout is shown.
            if (videoModelList.isEmpty() && downloadingVideoModelList.isEmpty()) {
                unRegisterDownloadReceivers();
                noDownloadLayout.setVisibility(View.VISIBLE);
                adapter.enableSelection(false);
                mListener.onEmptyVideoList();
            } else {
                // The scan yields at most one downloading entry, so this branch covers a download
                // in progress and the else branch covers none.
                if(downloadingVideoModelList.size() == 1){
                    Log.d(TAG,"downloading model list size: "+downloadingVideoModelList.size());
                    try {
                        if(videoModelList.isEmpty()){
                            //update the option in the menu
                            mListener.onEmptyVideoList();
                        }
                        // The entry is inserted at the top only if no completed video has the same
                        // video key, compared ignoring case.
                        boolean isAlreadyAdded = false;
                        for (int videoModelIndex = 0; videoModelIndex < videoModelList.size(); videoModelIndex++) {
                            if (videoModelList.get(videoModelIndex).getVideoKey().equalsIgnoreCase(downloadingVideoModelList.get(0).getVideoKey())) {
                                isAlreadyAdded = true;
                                break;
                            }
                        }
                        if (!isAlreadyAdded) {
                            if (!downloadingVideoModelList.isEmpty()) {
                                videoModelList.add(0, downloadingVideoModelList.get(0));
                            }
                            noDownloadLayout.setVisibility(View.GONE);
                        }
                    }catch (NullPointerException | ArrayIndexOutOfBoundsException e){
                        Log.e(TAG,"onPostExecute: Error while looking for video data",e);
                    }
                    registerDownloadReceivers();
                }else{
                    // Completed videos only: no progress updates are needed, so the receivers are
                    // removed and the host's action bar is reset.
                    unRegisterDownloadReceivers();
                    noDownloadLayout.setVisibility(View.GONE);
                    //Change state of actionbar to normal
                    mListener.changeToNormalSelection();
                }
            }
            // Selection is turned off after every scan, because the scan has already cleared the
            // selected names and positions.
            adapter.enableSelection(false);
            adapter.notifyDataSetChanged();
        }
    }

    private class DeleteVideoTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            // The progress dialog stays up while the files are deleted in the background.
            progressDialog.show();
        }
        @Override
        protected Void doInBackground(Void... params) {
            deleteVideoData();
            return null;
        }
        @Override
        protected void onPostExecute(Void value) {
            progressDialog.dismiss();
            // Rescans so the deleted videos drop out of the list and totalFreeSize is reset.
            checkForNewDownload();
        }
    }

    //Detect active and paused download
    private void detectDownloadingVideoData(List<VideoDownload> downloadingVideoModelList){
        // The parameter hides the field of the same name. It is the scan task's own list.
        if(downloadingVideoModelList != null){
            downloadingVideoModelList.clear();
        }

        LibraryDataSource dataSource = new LibraryDataSource(mContext, "WonderLibraryUserDB");
        dataSource.openDatabase();
        // Reads both records. The active record is checked first, and the paused record only if
        // the active path does not return.
        String activeDownload = dataSource.getGeneralData("videoDownloadActive");
        String pausedDownload = dataSource.getGeneralData("videoDownloadPaused");
        if(activeDownload != null && !activeDownload.isEmpty()){
            activeVideoDownloadElement = WSResponseParser.fromJson(activeDownload, ChapterElementsModel.class);

            if (downloadingVideoModelList == null) {
                downloadingVideoModelList = new ArrayList<>();
            }

            // If the book is no longer found, the active record is deleted and the method returns
            // without checking the paused record.
            WonderBook wonderBook = getBookExpiry(activeVideoDownloadElement.getBookId());
            if(wonderBook == null){
                activeVideoDownloadElement = null;
                dataSource.deleteGeneralData("videoDownloadActive");
                // The database is closed before this early return.
                dataSource.close();
                return;
            }
            //Check if active download is running
            if(WsUtils.isServiceRunning(mContext, VideoDownloadService.class)){
                // The item's url is set from the element's topic name and its local path from the
                // stored thumbnail URL.
                VideoDownload item = new VideoDownload();
                item.setVideoId(wonderBook.getID());
                item.setTitle(wonderBook.getTitle());
                item.setUrl(activeVideoDownloadElement.getTopicName());
                item.setFileName(activeVideoDownloadElement.getResName());
                item.setFilePath("");
                item.setLocalPath(activeVideoDownloadElement.getVideoThumbnail());
                item.setPaused(true);
                boolean isAdded = false;
                for(int i=0; i<downloadingVideoModelList.size(); i++){
                    if(downloadingVideoModelList.get(i).getVideoKey().equalsIgnoreCase(item.getVideoKey())){
                        isAdded = true;
                        break;
                    }
                }
                if(!isAdded){
                    downloadingVideoModelList.add(item);
                    Log.d(TAG, "active download size: "+downloadingVideoModelList.size());
                }
                // While the download service is running, the active entry is used and the paused
                // record is not read.
                dataSource.close();
                return;
            }
        }

        // Reached when there is no active record, or when there is one but the download service is
        // not running.
        if(pausedDownload != null && !pausedDownload.isEmpty()){
            activeVideoDownloadElement = WSResponseParser.fromJson(pausedDownload, ChapterElementsModel.class);

            if (downloadingVideoModelList == null) {
                downloadingVideoModelList = new ArrayList<>();
            }

            WonderBook wonderBook = getBookExpiry(activeVideoDownloadElement.getBookId());
            // If the book is missing, both the paused and the active records are deleted.
            if(wonderBook == null){
                activeVideoDownloadElement = null;
                dataSource.deleteGeneralData("videoDownloadPaused");
                dataSource.deleteGeneralData("videoDownloadActive");
                dataSource.close();
                return;
            }
            VideoDownload item = new VideoDownload();
            item.setVideoId(wonderBook.getID());
            item.setTitle(wonderBook.getTitle());
            item.setUrl(activeVideoDownloadElement.getTopicName());
            item.setFileName(activeVideoDownloadElement.getResName());
            item.setFilePath("");
            item.setLocalPath(activeVideoDownloadElement.getVideoThumbnail());
            //For paused downloads
            item.setCompleted(true);
            // Progress comes from percentDownloaded when it is non-zero. Otherwise it comes from
            // the stored percentage map, keyed by the element id.
            if(percentDownloaded == 0){
                HashMap<String, Integer> percentMap = Mellevo.getInstance().getWonderPrefs().getDownloadVideoPercentage();
                if(percentMap != null && !percentMap.isEmpty()){
                    if(activeVideoDownloadElement != null){
                        // percentMap.get returns null when this id has no entry, and then the
                        // progress is left unset.
                        Integer storedPercent = percentMap.get(activeVideoDownloadElement.getId());
                        if(storedPercent != null){
                            // Also copies the stored value into percentDownloaded, so a later
                            // pause check sees the saved progress.
                            item.setProgress(percentDownloaded = storedPercent);
                        }
                    }
                }
            }else{
                item.setProgress(percentDownloaded);
            }

            // Added only if no entry with the same video key, ignoring case, is already in the
            // list.
            boolean isAdded = false;
            for(int i=0; i<downloadingVideoModelList.size(); i++){
                if(downloadingVideoModelList.get(i).getVideoKey().equalsIgnoreCase(item.getVideoKey())){
                    isAdded = true;
                    break;
                }
            }
            if(!isAdded){
                downloadingVideoModelList.add(item);
                Log.d(TAG, "paused download size: "+downloadingVideoModelList.size());
            }

        }
        dataSource.close();

    }

    private void detectVideoData(List<VideoDownload> videoModelList, List<VideoDownload> downloadingVideoModelList){
        // Each scan resets the selected total, the detected files and the selections, because
        // positions from the earlier list would no longer match.
        totalFreeSize = 0;
        detectedFileList = new ArrayList<>();
        if(videoModelList != null){
            videoModelList.clear();
        }
        if(selectedPosition != null){
            selectedPosition.clear();
        }
        if(selectedVideoList != null){
            selectedVideoList.clear();
        }
        File downloadedVideos;
        if(mContext == null){
            mContext = getContext();
            if(mContext == null){
                return;
            }
        }
        // Downloads are kept in the ".Videos" folder under the app's external files directory.
        downloadedVideos = new File(mContext.getExternalFilesDir(null) + "/.Videos/");

        // Nothing is added when the folder is missing, cannot be listed or has no entries.
        if ((downloadedVideos.exists()) && (downloadedVideos.listFiles() != null) && (downloadedVideos.listFiles().length != 0)) {
            File[] downloadedSubjects = downloadedVideos.listFiles();
            LibraryDataSource dataSource = new LibraryDataSource(mContext,"WonderLibraryUserDB");
            dataSource.openDatabase();
            for (File eachFolder : downloadedSubjects) {
                if (eachFolder != null) {
                    boolean goForward = true;
                    VideoDownload videoDownloadItem = new VideoDownload();
                    // Entry names follow the bookId_topicId_id.mp4 form. For example,
                    // "12_34_56.mp4" gives book "12" and the record key "videoDownload56".
                    String[] arrangeValue = eachFolder.getName().split("_");

                    // If the book is no longer found, the file and its record are deleted and the
                    // entry is skipped.
                    WonderBook wonderBook = getBookExpiry(arrangeValue[0]);
                    if(wonderBook == null){
                        eachFolder.delete();

                        // The first data source is closed, then a second is opened and assigned over it.
                        dataSource.close();
                        dataSource = new LibraryDataSource(mContext,"WonderLibraryUserDB");
                        dataSource.openDatabase();
                        dataSource.deleteGeneralData("videoDownload" + arrangeValue[2].replace(".mp4",""));
                        continue;
                    }
                    try {
                        // The book's ISBN field is parsed as JSON to read expiryDate. A parse
                        // failure is caught below and skips only this entry.
                        JSONObject isbnJson = new JSONObject(wonderBook.getISBN());
                        String getExpiryDate = isbnJson.optString("expiryDate");

                        // optString returns an empty string when the key is absent, so a book with
                        // no expiry keeps its videos.
                        if (getExpiryDate != null && (!getExpiryDate.isEmpty())) {
                            DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd");
                            // Only the text before the first space is parsed, as yyyy-MM-dd. An
                            // expiry of today gives 0 days and a past date gives a negative count,
                            // and both delete the file and its record.
                            String[] currentDate = getExpiryDate.split(" ");
                            LocalDate dateAfter = formatter.parseLocalDate(currentDate[0]);
                            LocalDate dateBefore = new LocalDate();
                            //difference of days
                            Days days = Days.daysBetween(dateBefore, dateAfter);
                            if (days.getDays() < 1) {
                                eachFolder.delete();
                                goForward = false;

                                dataSource.deleteGeneralData("videoDownload" + arrangeValue[2].replace(".mp4",""));
                            }
                        }

                        if (goForward) {
                            // The stored download record supplies the topic name, resource name
                            // and thumbnail for the row.
                            ChapterElementsModel item = WSResponseParser.fromJson(dataSource.getGeneralData("videoDownload"+arrangeValue[2].replace(".mp4","")), ChapterElementsModel.class);
                            videoDownloadItem.setVideoId(wonderBook.getID());
                            videoDownloadItem.setTitle(wonderBook.getTitle());
                            videoDownloadItem.setUrl(item.getTopicName());
                            videoDownloadItem.setFileName(item.getResName());
                            videoDownloadItem.setFilePath(eachFolder.getName());
                            videoDownloadItem.setLocalPath(item.getVideoThumbnail());

                            if (eachFolder.exists()) {
                                // The byte count goes to setSubjectName and its formatted form to
                                // setThumbnail. Entries of zero length are left out of the list.
                                long size = eachFolder.length();
                                if (size > 0) {
                                    videoDownloadItem.setSubjectName(String.valueOf(size));
                                    videoDownloadItem.setThumbnail(fileSize(String.valueOf(size)));
                                    detectedFileList.add(eachFolder);
                                    videoModelList.add(videoDownloadItem);
                                    // Removes any downloading entry equal to this completed item,
                                    // so a finished download is not also shown as in progress.
                                    downloadingVideoModelList.remove(videoDownloadItem);
                                }
                            }
                            Log.d(TAG, "video model list size: " + videoModelList.size());
                        }
                    }catch (JSONException jsonEx){
                        Log.e(TAG,jsonEx.getMessage());
                    }
                }
            }
            dataSource.close();
        }
    }
    private WonderBook getBookExpiry(String bookID){
        // Opens and closes its own connection on each call. Callers treat a null result as a book
        // that is gone and delete the matching download data.
        LibraryDataSource dataSource = new LibraryDataSource(mContext,"WonderLibraryUserDB");
        dataSource.openDatabase();
        WonderBook wonderBook = dataSource.getUserBook(bookID);
        dataSource.close();
        return wonderBook;
    }

    // method to get file's size
    private String fileSize(String sizeBytes) {
        String hrSize;
        // Sizes over 1048576 bytes are shown in MB and sizes over 1024 in KB, with up to two
        // decimals. For example, 1572864 gives "1.5 MB", 2048 gives "2 KB", 512 gives "512 B", and
        // exactly 1048576 gives "1024 KB".
        DecimalFormat dec = new DecimalFormat("#.##");
        double k = Double.valueOf(sizeBytes);
        double m = Double.valueOf(sizeBytes) / (1024 * 1024);

        if (k > (1024 * 1024)) {
            //in mb
            hrSize = dec.format(m) + " MB";
        } else if (k > 1024) {
            hrSize = dec.format(k / 1024) + " KB";
        } else {
            hrSize = dec.format(k) + " B";
        }
        return hrSize;
    }

    private void deleteVideoData(){
        boolean deleteStatus;

        // Refers to the same map the tap handler fills, so it holds the names selected when the
        // user confirmed.
        Map<String,String> videoDataList = selectedVideoList;
        LibraryDataSource dataSource = new LibraryDataSource(mContext,"WonderLibraryUserDB");
        dataSource.openDatabase();
        for (File file : detectedFileList) {
            // A detected file is deleted only if its name is a selected key. Its "videoDownload"
            // record is then deleted, using the id at index 2 of the name.
            if (videoDataList.containsKey(file.getName())) {
                if (file.exists()) {

                    deleteStatus = file.delete();
                    Log.d(TAG, String.valueOf(deleteStatus));
                    String[] arrangeValue = file.getName().split("_");
                    dataSource.deleteGeneralData("videoDownload"+arrangeValue[2].replace(".mp4",""));
                }
            }
        }
        dataSource.close();
    }

    private void confirmationDialog(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

        //Setting the title manually
        alertDialogBuilder.setTitle(R.string.manage_storage_delete_text);
        // The message changes with the count. With nothing selected, a toast is shown and no
        // dialog opens.
        if(selectedVideoList.size() > 1){
            // totalFreeSize is passed as a double string, for example "2097152.0", which fileSize
            // parses and shows as "2 MB".
            alertDialogBuilder.setMessage(String.format("These Videos won’t be available offline. %s storage will be cleared.", fileSize((String.valueOf(totalFreeSize)))));
        }else if(selectedVideoList.isEmpty()){
            Toast.makeText(mContext, "Please select a video.", Toast.LENGTH_SHORT).show();
            return;
        }else{
            alertDialogBuilder.setMessage(String.format("This Video won’t be available offline. %s storage will be cleared.", fileSize((String.valueOf(totalFreeSize)))));
        }

        alertDialogBuilder.setNegativeButton(R.string.manage_storage_decline,null);
        alertDialogBuilder.setPositiveButton(R.string.manage_storage_accept, null);

        AlertDialog alert = alertDialogBuilder.create();
        alert.show();

        // The buttons are fetched after show(), because the dialog creates them only then.
        Button pButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        pButton.setTextColor(ContextCompat.getColor(mContext, R.color.quiz_wrong_selection));

        Button nButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        nButton.setTextColor(ContextCompat.getColor(mContext, R.color.colorActionBarText));

        // Dismisses the dialog, then deletes in the background; the task rescans when it finishes.
        pButton.setOnClickListener(v -> {
            alert.dismiss();
            new DeleteVideoTask().execute();
        });

        nButton.setOnClickListener(v -> {
            alert.dismiss();
        });
    }

    @Override
    public void onResume() {
        // Only shows a notice here. The list itself is loaded from onViewCreated, through init.
        Log.d(TAG, "On resume of downloads");
        if(mListener != null) {
            mListener.getCustomSnackBar().show("Checking, please wait...", Snackbar.LENGTH_LONG);
        }else{
            Toast.makeText(getActivity(),"Checking, please wait...",Toast.LENGTH_LONG).show();
        }

        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes both receivers when the fragment is destroyed. If they were never registered,
        // the error is caught and logged.
        unRegisterDownloadReceivers();
    }

    private void showCancelDownloadConfirmationAlert(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

        alertDialogBuilder.setTitle("Cancel Download?");
        // The message names the element from the last scan, not the row that was tapped.
        alertDialogBuilder.setMessage(activeVideoDownloadElement.getResName()+".\nVideo download will be cancelled.\n");

        alertDialogBuilder.setPositiveButton("YES", null);
        alertDialogBuilder.setNegativeButton("NO", null);

        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        Button bPositive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        bPositive.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));

        bPositive.setOnClickListener(view -> {
            // Sends the cancel action with the element id to the download service through a plain
            // startService.
            Intent intent = new Intent(mContext, VideoDownloadService.class);
            intent.putExtra("download_service_id", activeVideoDownloadElement.getId());
            intent.setAction("cancel");
            mContext.startService(intent);

            LibraryDataSource dataSource = new LibraryDataSource(mContext, "WonderLibraryUserDB");
            dataSource.openDatabase();
            // Deletes both records before the rescan, so the scan no longer finds a download in
            // progress.
            dataSource.deleteGeneralData("videoDownloadActive");
            dataSource.deleteGeneralData("videoDownloadPaused");
            dataSource.close();

            checkForNewDownload();
            alertDialog.dismiss();

        });

        Button bNegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        bNegative.setOnClickListener(view -> {
            alertDialog.dismiss();
        });
    }

    private void registerDownloadReceivers(){
        // Removes any earlier registration first, so each receiver is registered at most once
        // however many scans run.
        unRegisterDownloadReceivers();
        // These action strings must match those the download service broadcasts.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(videoDownloadReceiver, new IntentFilter("video_download_service_receiver"));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(videoDownloadProgressReceiver, new IntentFilter("video_download_progress"));
    }

    private void unRegisterDownloadReceivers(){
        try {
            // LocalBroadcastManager throws IllegalArgumentException for a receiver that is not
            // registered. It is caught so this method can be called at any time.
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(videoDownloadProgressReceiver);
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(videoDownloadReceiver);
        }catch (IllegalArgumentException iaex){
            Log.e(TAG,"onPostExecute: Receivers are not registered",iaex);
        }
    }

}
