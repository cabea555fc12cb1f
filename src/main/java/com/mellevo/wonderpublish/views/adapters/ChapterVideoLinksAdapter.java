/*
 * Binds a chapter's video resources to list rows. Each row shows a title, a thumbnail loaded by
 * Glide, a seen marker, a share or delete control, an optional play-audio control and a quality
 * menu for downloading. A row with a test start date also shows either that fixed date or a live
 * countdown. The constructor's parallel lists are read by adapter position, so they must stay
 * aligned with chapterElementsModelList. As downloads progress, VideoLinksFragment calls
 * setDownloadingStatus, updateDownloadingStatus and setupDownloadList, which share
 * downloadingStatus and downloadedVideoMap with onBindViewHolder. Every row click is forwarded
 * back to the fragment by position.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.processing.NetworkChecker;
import com.android.wslibrary.util.ServerTimeHelper;
import com.android.wslibrary.models.ChapterElementsModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.snackbar.Snackbar;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.fragment.VideoLinksFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ChapterVideoLinksAdapter extends RecyclerView.Adapter<ChapterVideoLinksAdapter.ViewHolder> {
    private final Context mContext;
    private final VideoLinksFragment videoLinksFragment;
    /**
     * Titles by row; onBindViewHolder binds nothing while this list is null or empty, even though
     * getItemCount counts videoLinks.
     */
    private List<String> videolinkTitles = new ArrayList<>();
    /**
     * Video id for each row; it is placed into the thumbnail URL and compared with the stored
     * current audio track.
     */
    private List<String> videoLinks = new ArrayList<>();
    /**
     * Per-row flag: true shows the share control, false shows the delete control.
     */
    private final List<Boolean> shareList;
    private final List<ChapterElementsModel> chapterElementsModelList;
    /**
     * Comma-delimited ids already seen; a row counts as seen when the string contains ",id,", so
     * the first id needs a leading comma to match.
     */
    private String usedResStr;
    /**
     * Resource ids by position; indexOf maps a download's resId back to the row to redraw.
     */
    private final List<String> resIds;
    /**
     * A key in downloadedVideoMap marks that element as downloaded, and its value is handed to
     * onVideoClicked; pausedVideoLinkMap is reloaded from prefs on every bind.
     */
    private HashMap<String, String> downloadedVideoMap, pausedVideoLinkMap;
    /**
     * Ids of elements being downloaded; while any id is present, every row's download menu is
     * refused with a snackbar.
     */
    private HashSet<String> downloadingStatus;
    private Set<String> pausedVideoKeySet, pausedVideoLinkKeySet;
    private int downloadPercentage;
    private String downloadedProgressText, thumbnailVersion;
    private static final String TAG = "Videolink Frag";

    public ChapterVideoLinksAdapter(Context mContext, List<String> videolinkTitles, List<String> videoLinks, List<String> resIds, List<Boolean> shareList, VideoLinksFragment videoLinksFragment, String usedResStr, List<ChapterElementsModel> chapterElementsModelList, HashMap<String, String> downloadedVideoMap) {
        this.mContext = mContext;
        this.usedResStr = usedResStr;
        this.shareList = shareList;
        this.videoLinksFragment = videoLinksFragment;
        this.videolinkTitles = videolinkTitles;
        this.resIds = resIds;
        this.videoLinks = videoLinks;
        this.chapterElementsModelList = chapterElementsModelList;
        this.downloadedVideoMap = downloadedVideoMap;
        downloadingStatus = new HashSet<>();
        pausedVideoKeySet = new HashSet<>();
        pausedVideoLinkMap = new HashMap<>();
        pausedVideoLinkKeySet = new HashSet<>();
        ServerTimeHelper.getInstance().refreshAndLogTime();
    }

    /**
     * Whole hours, truncated toward zero: 90,000,000 ms gives 25 and -3,600,000 ms gives -1.
     */
    private long getHours(long duration) {

        return duration/1000/60/60;
    }

    /**
     * Whole seconds, truncated toward zero: 999 ms gives 0, so a start less than a second away
     * gets no countdown.
     */
    private long getSeconds(long duration) {
        return duration/1000;
    }

    @Override
    public int getItemCount() {

        // Row count comes from videoLinks, so shareList, resIds, videolinkTitles and
        // chapterElementsModelList must be at least as long or get(position) throws.
        return videoLinks.size();
    }

    /**
     * Turning progress on adds the id and reuses updateDownloadingStatus with zero progress to
     * redraw the row. Turning it off acts only if the id was present, then redraws its row, or
     * every row when resId is not in resIds.
     */
    public void setDownloadingStatus(String resId, boolean shouldShowProgress) {

        if (shouldShowProgress) {
            downloadingStatus.add(resId);
            updateDownloadingStatus(resId, 0, "");
        } else if (downloadingStatus.contains(resId)) {
            downloadingStatus.remove(resId);

            int position = resIds.indexOf(resId);
            if (position != -1) {
                // A non-null payload asks for a partial rebind; since no payload-aware
                // onBindViewHolder is overridden here, the row is bound in full.
                notifyItemChanged(position, false);
            } else {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Appends "id," so the ",id," pattern holds, e.g. "," with id 42 becomes ",42,". An id already
     * present is skipped and only that row redraws; usedResStr must be non-null.
     */
    public void setUsedResStr(int partAtPosition) {

        if (!usedResStr.contains("," + resIds.get(partAtPosition) + ",")) {
            usedResStr += resIds.get(partAtPosition) + ",";
            notifyItemChanged(partAtPosition);
        }
    }

    /**
     * Merges the new entries into downloadedVideoMap, creating it when the constructor got null;
     * same keys are overwritten, and every row redraws to update its download icon.
     */
    public void setupDownloadList(HashMap<String, String> downloadedVideoLinkMap) {
        if (downloadedVideoMap == null) {
            downloadedVideoMap = new HashMap<>();
        }
        downloadedVideoMap.putAll(downloadedVideoLinkMap);
        Log.e(TAG, "setupDownloadList: "+downloadedVideoLinkMap.size());
        notifyDataSetChanged();
    }

    /**
     * Keeps the latest progress and text, then redraws the matching row, or every row for an
     * unknown resId.
     */
    public void updateDownloadingStatus(String resId, int downloadPercentage, String downloadedTilltext) {

        this.downloadPercentage = downloadPercentage;
        downloadedProgressText = downloadedTilltext;
        int position = resIds.indexOf(resId);
        if (position != -1) {
            notifyItemChanged(position, false);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the whole seen string and redraws every row, but only when it differs; the current
     * value must be non-null.
     */
    public void updateUsedResStr(String usedResStr) {

        if (!this.usedResStr.equals(usedResStr)) {
            this.usedResStr = usedResStr;
            notifyDataSetChanged();
        }
    }

    /**
     * Caches the row's views and owns one PopupMenu, anchored on the option icon, that is cleared
     * and refilled on each bind, together with the row's countdown timer and its last text.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mVideoLinkTitle;
        public ImageView mVideoThumbNail;
        public TextView showDeleteView;
        public TextView showShareView;
        public TextView seenTxt;
        public TextView playAudio;
        public TextView stopAudio;
        public RelativeLayout videoThumbnailLayout;
        public RelativeLayout videoMainLayout;
        public LinearLayout videoLayout;
        ProgressBar loadingProgress;
        ImageView optionMenuImgView;
        public TextView endDateTxt;
        /**
         * Non-null only while this row counts down; bind and the detach listener both cancel it
         * before clearing it.
         */
        CountDownTimer countDownTimer;
        String timerTxt = "";
        public LinearLayout shareLinearLayout;
        PopupMenu popup;

        public ViewHolder(View view) {
            super(view);
            mVideoLinkTitle = (TextView) view.findViewById(R.id.videolinktitle);
            mVideoThumbNail = (ImageView) view.findViewById(R.id.videolinkthumbnail);
            seenTxt = (TextView) view.findViewById(R.id.seenTxt);
            videoMainLayout = (RelativeLayout) view.findViewById(R.id.videoMainLayout);
            showDeleteView = (TextView) view.findViewById(R.id.showdeleteview);
            showShareView = (TextView) view.findViewById(R.id.showshareview);
            videoThumbnailLayout = (RelativeLayout) view.findViewById(R.id.videothumbnaillayout);
            videoLayout = (LinearLayout) view.findViewById(R.id.videolayout);
            endDateTxt = (TextView) view.findViewById(R.id.endDateTxt);
            playAudio = (TextView) view.findViewById(R.id.showaudioview);
            stopAudio = (TextView) view.findViewById(R.id.stopAudio);
            loadingProgress = (ProgressBar) view.findViewById(R.id.loadingProgress);
            shareLinearLayout = (LinearLayout) view.findViewById(R.id.shareLinearLayout);
            optionMenuImgView = (ImageView) view.findViewById(R.id.optionMenuImgView);
            popup = new PopupMenu(view.getContext(), optionMenuImgView);
            // A running countdown stops when its row leaves the window: the screen is closed, or
            // the row is scrolled away, and its unrecyclable holder is dropped (the row is bound
            // afresh when shown again).
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                }
            });
        }
    }

    // Tries each known date format in turn; empty input means "now"
    private LocalDateTime stringToDate(String date) {
        LocalDateTime endTime;
        if (date == null || date.isEmpty())
            return LocalDateTime.now();

        try {

            // Parsing into LocalDateTime keeps the wall-clock fields and drops the zone;
            // toDateTime() later reads them in the device's default zone.
            DateTimeFormatter parser2 = DateTimeFormat.forPattern("EEE MMM dd HH:mm:ss zzz yyyy").withLocale(Locale.ENGLISH);
            endTime = LocalDateTime.parse(date, parser2);

        } catch (IllegalArgumentException e1) {

            try {
                // The 'T' and 'Z' are matched as literal text, so Z is not taken as UTC and the
                // time again counts as local.
                DateTimeFormatter parser2 = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");
                endTime = LocalDateTime.parse(date, parser2);

            } catch (IllegalArgumentException e2) {

                // If this last pattern also fails, its IllegalArgumentException reaches the
                // caller.
                DateTimeFormatter parser2 = DateTimeFormat.forPattern("EEE MMM dd HH:mm:ss z yyyy").withLocale(Locale.ENGLISH);
                endTime = LocalDateTime.parse(date, parser2);

            }

        }

        return endTime;

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Paused download state is reread from prefs on each bind; the key sets below are replaced
        // only when the stored maps are non-empty.
        HashMap<String, Long> pausedVideoStatusMap = Mellevo.getInstance().getWonderPrefs().getVideoDownloadPausedMap();
        pausedVideoLinkMap = Mellevo.getInstance().getWonderPrefs().getVideoDownloadPausedLinkMap();
        if (videolinkTitles != null && videolinkTitles.size() > 0) {
            ChapterElementsModel chapterElementsModel = chapterElementsModelList.get(position);
            Menu menu = holder.popup.getMenu();
            // add new items to the PopupMenu
            if (menu.size() != 0)
                menu.clear();

            if (!chapterElementsModel.getDownloadlink1().isEmpty()) {
                menu.add(0, 1, 0, "Low");
            }

            if (!chapterElementsModel.getDownloadlink2().isEmpty()) {
                menu.add(0, 2, 0, "Medium");
            }

            if (!chapterElementsModel.getDownloadlink3().isEmpty()) {
                menu.add(0, 3, 0, "High");
            }

            if (pausedVideoStatusMap != null && !pausedVideoStatusMap.isEmpty()) {
                pausedVideoKeySet = pausedVideoStatusMap.keySet();
            }
            if (pausedVideoLinkMap != null && !pausedVideoLinkMap.isEmpty()) {
                pausedVideoLinkKeySet = pausedVideoLinkMap.keySet();
            }
            // Three icon states: downloaded (its click is removed so no menu opens), downloadable
            // (at least one link and not already downloading), otherwise hidden.
            if (downloadedVideoMap != null && downloadedVideoMap.containsKey(chapterElementsModel.getId())) {

                holder.optionMenuImgView.setVisibility(View.VISIBLE);
                holder.optionMenuImgView.setOnClickListener(null);
                holder.optionMenuImgView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_downloaded_chapter));
            } else if (menu.size() > 0
                    && !downloadingStatus.contains(chapterElementsModel.getId())) {

                holder.optionMenuImgView.setVisibility(View.VISIBLE);
                holder.optionMenuImgView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_menu_download));
                holder.optionMenuImgView.setOnClickListener(view -> {
                    // Checked when clicked, not when bound, so a download started after this row
                    // was bound still blocks the menu.
                    if (downloadingStatus.isEmpty()) {
                        holder.popup.show();
                    } else {
                        videoLinksFragment.customSnackBar.showWithAction("Please try after the current video download has finished.", "OK", Snackbar.LENGTH_INDEFINITE, () -> {
                            videoLinksFragment.customSnackBar.dismiss();
                        });
                    }

                });
            } else {
                holder.optionMenuImgView.setVisibility(View.GONE);
            }
            // The thumbnail's spinner shows while this row's video downloads
            if (downloadingStatus.contains(chapterElementsModel.getId())) {
                holder.loadingProgress.setVisibility(View.VISIBLE);
            } else {
                holder.loadingProgress.setVisibility(View.GONE);
            }

            if (chapterElementsModel.getTestStartDate() != null && !chapterElementsModel.getTestStartDate().isEmpty()) {
                // A timer left on a recycled holder is cancelled first, so two timers never write
                // to one row, and the holder becomes recyclable again.
                if (holder.countDownTimer != null) {
                    holder.countDownTimer.cancel();
                    holder.countDownTimer = null;
                    holder.setIsRecyclable(true);
                }
                // Every '#' becomes ':' before parsing. A positive diffTime means the start is
                // ahead: 90 minutes ahead gives 5,400,000 ms, getHours 1 and diffSecs 5400, so a
                // countdown runs.
                LocalDateTime endTime = stringToDate(chapterElementsModel.getTestStartDate().replace("#", ":"));
                final long diffTime = endTime.toDateTime().getMillis() - ServerTimeHelper.getInstance().getServerTime().toDateTime().getMillis();
                final long diffSecs = getSeconds(diffTime);
                // 24 whole hours or more ahead shows a fixed date. Fields are not zero-padded,
                // so it reads like "5-3-2024 9:5".
                if (getHours(diffTime) >= 24) {
                    holder.timerTxt = "Start on: ".toUpperCase() + String.format("%s-%s-%s %s:%s", endTime.getDayOfMonth(),
                            endTime.getMonthOfYear(), endTime.getYear(),
                            endTime.getHourOfDay(), endTime.getMinuteOfHour());
                    holder.endDateTxt.setVisibility(View.VISIBLE);
                    holder.endDateTxt.setText(holder.timerTxt);
                } else if (diffSecs > 0) {
                    holder.endDateTxt.setVisibility(View.VISIBLE);
                    holder.countDownTimer = new CountDownTimer(diffTime, 1000) {
                        public void onTick(long millisUntilFinished) {

                            holder.timerTxt = String.format("Starts In: %02d:%02d:%02d", (millisUntilFinished / 1000 / 60 / 60) % 24,
                                    (millisUntilFinished / 1000 / 60) % 60,
                                    (millisUntilFinished / 1000) % 60);

                            holder.endDateTxt.setText(holder.timerTxt);
                        }

                        // When it ends the row rebinds, diffTime is no longer positive, and the
                        // date text hides.
                        public void onFinish() {
                            holder.countDownTimer = null;
                            holder.setIsRecyclable(true);
                            notifyItemChanged(position);
                        }
                    }.start();
                    // The holder stays out of recycling while it counts, so its timer cannot write
                    // into a row reused for another item.
                    holder.setIsRecyclable(false);
                } else {
                    // A start already reached, or under a second away, shows no date text.
                    holder.endDateTxt.setVisibility(View.GONE);
                }
            } else {
                holder.endDateTxt.setVisibility(View.GONE);
            }

            holder.mVideoLinkTitle.setText(videolinkTitles.get(position));
            // The thumbnail URL puts the row's video id into a fixed path and query; Glide loads
            // it below.
            String videoThumbnailStr = "https://i.ytimg.com/vi/" + videoLinks.get(position) + "/hq720.jpg?sqp=-oaymwEZCOgCEMoBSFXyq4qpAwsIARUAAIhCGAFwAQ==&rs=AOn4CLBilBbDRvGZxa9XbFa4MHTPTUc-uA";

            if (shareList.get(position)) {
                holder.showDeleteView.setVisibility(View.GONE);
                holder.showShareView.setVisibility(View.VISIBLE);
            } else {
                holder.showDeleteView.setVisibility(View.VISIBLE);
                holder.showShareView.setVisibility(View.GONE);
            }

            // Click listeners capture the position at bind time and pass it to the fragment.
            holder.showDeleteView.setOnClickListener(v -> {

                videoLinksFragment.onDeleteItemClicked(position);
            });

            holder.showShareView.setOnClickListener(v -> {

                videoLinksFragment.onShareItemClicked(position);
            });

            // Play Audio shows only when the player value equals "custom", ignoring case.
            if (chapterElementsModel.getVideoPlayer() != null && chapterElementsModel.getVideoPlayer().equalsIgnoreCase("custom")) {
                holder.playAudio.setVisibility(View.VISIBLE);
            } else {
                holder.playAudio.setVisibility(View.GONE);
            }

            String currentPlayingAudio = Mellevo.getInstance().getWonderPrefs().getCurrentAudioTrack();
            // A stored track equal to this row's id shows Playing and the stop control. A
            // different track resets only rows still reading "Playing", and no stored track resets
            // every row.
            if (currentPlayingAudio != null && !currentPlayingAudio.isEmpty()) {
                if (currentPlayingAudio.equalsIgnoreCase(videoLinks.get(position))) {
                    holder.playAudio.setText("Playing");
                    holder.stopAudio.setVisibility(View.VISIBLE);
                } else {
                    if (holder.playAudio.getText().toString().equalsIgnoreCase("Playing")) {
                        holder.playAudio.setText("Play Audio");
                        holder.stopAudio.setVisibility(View.GONE);
                    }
                }
            } else {
                holder.playAudio.setText("Play Audio");
                holder.stopAudio.setVisibility(View.GONE);
            }

            // Plays only with a network and when the row isn't already Playing. With a start date
            // it waits until server time reaches it. On play it stores the track and redraws every
            // row so any other row reading "Playing" resets.
            holder.playAudio.setOnClickListener(v -> {
                if (new NetworkChecker().isNetworkAvailable(mContext)) {
                    if (!holder.playAudio.getText().toString().equalsIgnoreCase("Playing")) {
                        if (chapterElementsModel.getTestStartDate() != null && !chapterElementsModel.getTestStartDate().isEmpty()) {
                            LocalDateTime endTime = stringToDate(chapterElementsModel.getTestStartDate().replace("#", ":"));
                            if (endTime.toDateTime().getMillis() - ServerTimeHelper.getInstance().getServerTime().toDateTime().getMillis() <= 0) {
                                videoLinksFragment.onAudioClicked(position);
                                holder.playAudio.setText("Playing");
                                holder.stopAudio.setVisibility(View.VISIBLE);
                                Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack(videoLinks.get(position));
                                notifyDataSetChanged();
                            } else {
                                videoLinksFragment.customSnackBar.showWithAction("Video has not started", "OK", Snackbar.LENGTH_INDEFINITE, () -> {
                                    videoLinksFragment.customSnackBar.dismiss();
                                });
                            }
                        } else {
                            videoLinksFragment.onAudioClicked(position);
                            holder.playAudio.setText("Playing");
                            holder.stopAudio.setVisibility(View.VISIBLE);
                            Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack(videoLinks.get(position));
                            notifyDataSetChanged();
                        }
                    }

                } else {
                    videoLinksFragment.customSnackBar.showWithAction("No Network Available.", "OK", Snackbar.LENGTH_INDEFINITE, () -> {
                        videoLinksFragment.customSnackBar.dismiss();
                    });
                }
            });

            holder.popup.setOnMenuItemClickListener(item -> {
                // Matches on the titles added above rather than the item ids 1 to 3; each case
                // downloads that link for this row's element.
                switch (item.getTitle().toString()) {
                    case "Medium":
                        String downLoadLink2 = chapterElementsModel.getDownloadlink2();
                        videoLinksFragment.downloadVideo(downLoadLink2, chapterElementsModelList.get(position));
                        break;
                    case "High":
                        String downLoadLink3 = chapterElementsModel.getDownloadlink3();
                        videoLinksFragment.downloadVideo(downLoadLink3, chapterElementsModelList.get(position));
                        break;
                    case "Low":
                        String downLoadLink1 = chapterElementsModel.getDownloadlink1();
                        videoLinksFragment.downloadVideo(downLoadLink1, chapterElementsModelList.get(position));
                        break;

                }
                return false;
            });

            // Clearing the track to "" is what bind treats as nothing playing.
            holder.stopAudio.setOnClickListener(v -> {
                videoLinksFragment.stopAudio();
                holder.playAudio.setText("Play Audio");
                holder.stopAudio.setVisibility(View.GONE);
                Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack("");
                notifyDataSetChanged();
            });

            // A downloaded row passes its stored value to onVideoClicked; any other row passes "".
            holder.videoLayout.setOnClickListener(v -> {

                if (downloadedVideoMap != null && downloadedVideoMap.containsKey(chapterElementsModel.getId())) {
                    videoLinksFragment.onVideoClicked(position, downloadedVideoMap.get(chapterElementsModel.getId()));
                } else {
                    videoLinksFragment.onVideoClicked(position, "");
                }
            });

            // With ",12,34," and id "34" the row is seen; id "3" is not, because the commas must
            // surround it.
            if (usedResStr != null && usedResStr.contains("," + resIds.get(position) + ",")) {
                holder.seenTxt.setVisibility(View.VISIBLE);
            } else {
                holder.seenTxt.setVisibility(View.GONE);
            }

            // DiskCacheStrategy.DATA caches the fetched image data; the placeholder shows while
            // loading and on error.
            Glide.with(mContext)
                    .load(videoThumbnailStr)
                    .placeholder(R.drawable.video_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .error(R.drawable.video_placeholder)
                    .into(holder.mVideoThumbNail);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int itemType) {
        View listItem = LayoutInflater.from(mContext).inflate(R.layout.chapter_video_list_item, parent, false);

        return new ViewHolder(listItem);
    }

    /**
     * Like the one-argument overload, but also adds ids already downloading, so after a reload
     * their spinners show and download menus stay blocked.
     */
    public void setupDownloadList(HashMap<String, String> downloadedVideoLinkMap,
                                  Set<String> downloadingKeySet) {

        if (downloadedVideoMap == null) {
            downloadedVideoMap = new HashMap<>();
        }
        downloadedVideoMap.putAll(downloadedVideoLinkMap);
        if (downloadingStatus == null) {
            downloadingStatus = new HashSet<>();
        }
        downloadingStatus.addAll(downloadingKeySet);
        Log.e(TAG, "setupDownloadList: "+downloadedVideoLinkMap.size());
        notifyDataSetChanged();
    }
}
