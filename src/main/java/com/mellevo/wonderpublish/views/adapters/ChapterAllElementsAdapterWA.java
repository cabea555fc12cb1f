/*
 * Binds a sticky-header sectioned list of chapter resources, grouped under purchase-date headers,
 * and sets each row's icon, labels, buttons and timers by its resource type and by its schedule
 * dates compared against server time. Data arrives through setEntries, which copies the section
 * list into sections. Download state arrives through setDownloadingStatus and setupDownloadList,
 * and the used-resource string through updateUsedResStr; each of these triggers a rebind. Taps are
 * passed to the owning fragment, which carries out downloads, playback and navigation. Rows keep
 * CountDownTimers that update countdown labels or rebind the list when they finish, and every
 * bound row is pinned as non-recyclable so its timer stays tied to its view.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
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

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.models.ChapterElementsModel;
import com.android.wslibrary.models.PurchaseHistorySectionModel;
import com.android.wslibrary.processing.NetworkChecker;
import com.android.wslibrary.util.ServerTimeHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.fragment.AllElementsFragmentWA;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.zakariya.stickyheaders.SectioningAdapter;

/**
 * Every section draws a header from its purchased-date string and has no footer. Item counts are
 * read straight from each section's element list, so sections must only change together with a
 * notify call.
 */
public class ChapterAllElementsAdapterWA extends SectioningAdapter {

    /**
     * Keeps the list last passed to setEntries; binding and counting read only the separate
     * sections copy.
     */
    List<PurchaseHistorySectionModel> historyList;
    ArrayList<PurchaseHistorySectionModel> sections = new ArrayList<>();
    private final Context context;
    private final AllElementsFragmentWA fragment;
    private final DisplayMetrics metrics;
    /**
     * Comma-delimited ids of resources already used. A row counts as used when ",id," occurs in
     * it, so every id needs a comma on both sides, the first and last included. For example,
     * ",12,45," marks 12 and 45, but not 4, because ",4," never occurs.
     */
    private String usedResources;
    /**
     * Ids in the same order as the fragment's element models: the index of an id here is the index
     * passed to fragment.getChapterElementModel.
     */
    private final List<String> resIdSectionList;
    /**
     * Pixel sizes that Utils.calculateDPI derives from 73 and 41 with this screen's display
     * metrics.
     */
    private final int imageWidth, imageHeight;
    private static final String TAG = "AllElementsAdapter";
    /**
     * Keyed by element id; a key being present is enough for a row to show the downloaded icon,
     * and the value is not read here.
     */
    private HashMap<String, String> downloadedVideoMap;
    /**
     * Ids with a download in progress. While this set is not empty, the quality menu of every row
     * is blocked; only a paused download's own row can resume.
     */
    private HashSet<String> downloadingStatus;
    private int downloadPercentage;
    private String downloadedProgressText;
    /**
     * View type codes: onCreateItemViewHolder inflates the progress layout for
     * CHAPTER_PROGRESS_VIEW and the feed layout for any other type.
     */
    private final int CHAPTER_PROGRESS_VIEW = 1;
    private final int FEED_VIEW = 2;
    /**
     * Refilled from stored preferences at the start of every item bind.
     */
    private HashMap<String, String> pausedVideoLinkMap;
    private Set<String> pausedVideoKeySet;
    private Set<String> pausedVideoLinkKeySet;
    private final int downloadingVideoSectionIndex = -1, downloadingVideoPosition = -1;
    /**
     * The last row holder bound while its element was downloading; setDownloadingStatus rewires
     * this holder's menu button directly when that download ends, instead of rebinding the list.
     */
    private ItemViewHolder downloadingVideoItemHolder;

    /**
     * The resource-id list and used-resources string are kept by reference; usedResources must not
     * be null, since binding and updateUsedResStr call methods on it.
     */
    public ChapterAllElementsAdapterWA(Context context, List<String> resIdSectionList, String usedResources, AllElementsFragmentWA fragment) {
        this.context = context;
        this.metrics = context.getResources().getDisplayMetrics();
        this.fragment = fragment;
        this.usedResources = usedResources;
        this.resIdSectionList = resIdSectionList;
        imageWidth = Utils.calculateDPI(73, metrics);
        imageHeight = Utils.calculateDPI(41, metrics);
        downloadingStatus = new HashSet<>();
        downloadedVideoMap = new HashMap<>();

        // Refreshes the helper's server time before any row compares schedule dates against
        // getServerTime().
        ServerTimeHelper.getInstance().refreshAndLogTime();
    }


    /**
     * Returns null when the id is not in resIdSectionList. If an id occurs more than once, indexOf
     * picks the first match, so the model returned is the one at that first index.
     */
    private ChapterElementsModel getChapterElement(String resId) {
        ChapterElementsModel chapterElement = null;
        if (resIdSectionList.contains(resId)) {

            int index = resIdSectionList.indexOf(resId);
            chapterElement = fragment.getChapterElementModel(index);
        }
        return chapterElement;
    }

    /**
     * Whole hours, truncated by integer division: 10,740,000 ms (2 h 59 min) gives 10740 s, then
     * 179 min, then 2.
     */
    private long getHours(long millis) {
        return millis / 1000 / 60 / 60;

    }

    /**
     * Whole seconds, truncated: 999 ms gives 0, which the video branch of binding treats as
     * already started.
     */
    private long getSeconds(long millis) {
        return millis / 1000;

    }


    /**
     * Rebinds every section, but only when some section's list holds an element equal to the
     * model; the loop stops at the first match, and no refresh happens when nothing matches.
     */
    private void notifyAdapter(ChapterElementsModel chapterElementsModel) {
        for (int i = 0; i < sections.size(); i++) {
            if (sections.get(i).getChapterElementsModels().contains(chapterElementsModel)) {
                notifyAllSectionsDataSetChanged();
                return;
            }
        }
    }

    /**
     * Sets a new click listener on each call, replacing any earlier one on the holder's menu icon.
     * With no downloads running the tap opens the quality popup. When the fragment reports a
     * paused download and this row's id is among those downloading, the tap resumes it. Any other
     * case shows a snackbar asking the user to wait.
     */
    private void showDownloadButton(ItemViewHolder holder, ChapterElementsModel model) {
        holder.optionMenuImgView.setVisibility(View.VISIBLE);
        holder.optionMenuImgView.setOnClickListener(view -> {
            if (downloadingStatus.isEmpty()) {
                holder.popup.show();
            } else if (fragment.isVideoPaused && downloadingStatus.contains(model.getId())) {
                fragment.resumeVideoDownload(model);
            } else {
                fragment.customSnackbar.showWithAction("Please try after the current video download has finished.", "OK", -2, () -> {
                    fragment.customSnackbar.dismiss();
                });
            }
        });
    }

    /**
     * Uses the same button behaviour as a row with no download, and records the holder so
     * setDownloadingStatus can reach it when the download stops.
     */
    private void showDownloadProgressAndCancelButton(ItemViewHolder downloadingVideoItemHolder, ChapterElementsModel model) {
        Log.e(TAG, "showDownloadProgressAndCancelButton: " + downloadPercentage + "%");
        showDownloadButton(downloadingVideoItemHolder, model);
        this.downloadingVideoItemHolder = downloadingVideoItemHolder;
    }


    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        // Inflated without attaching to parent; RecyclerView attaches the view itself.
        View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_chap_elements_header, parent, false);
        return new HeaderViewHolder(headerView);
    }

    @Override
    public SectioningAdapter.GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
        // An empty full-width, wrap-height view with no content of its own.
        View view = new View(parent.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new SectioningAdapter.GhostHeaderViewHolder(view);

    }

    @Override
    public SectioningAdapter.ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        // Type CHAPTER_PROGRESS_VIEW gets the progress layout; every other type, FEED_VIEW
        // included, gets the feed row.
        if (itemType == CHAPTER_PROGRESS_VIEW) {
            View chapterProgressView = LayoutInflater.from(parent.getContext()).inflate(R.layout.notifi_chapter_progress_item_view, parent, false);
            return new ChapterProgress(chapterProgressView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.notifi_feed_item_view_wa, parent, false);
            return new ItemViewHolder(itemView);
        }

    }

    @Override
    public int getItemViewType(int groupIndex) {
        return super.getItemViewType(groupIndex);
    }

    @Override
    public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder viewHolder, int groupIndex, int headerType) {
        // The header text is the section's purchased-date string as stored, with no formatting
        // applied.
        String header = sections.get(groupIndex).getPurchasedDate();
        ChapterAllElementsAdapterWA.HeaderViewHolder headerlayoutHolder = ((ChapterAllElementsAdapterWA.HeaderViewHolder) viewHolder);

        // The existing params are changed and then set back, so the view lays out again with the
        // new 20-pixel top margin.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) headerlayoutHolder.titleTextView.getLayoutParams();
        layoutParams.setMargins(0, 20, 0, 0);
        headerlayoutHolder.headerContainerLayout.setVisibility(View.VISIBLE);
        headerlayoutHolder.titleTextView.setLayoutParams(layoutParams);

        headerlayoutHolder.titleTextView.setText(header);
    }


    /**
     * Rows are reused, so each bind first clears whatever the last element left behind (timer,
     * labels, divider, second button). It then picks the row layout from the resource type and,
     * for tests and scheduled videos, from where server time falls between the start and end
     * dates. It ends by pinning the holder as non-recyclable.
     */
    @Override
    public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder viewHolder, int groupIndex, int itemIndex, int itemType) {
        // Read again on every bind, so pauses recorded elsewhere are seen the next time the list
        // refreshes.
        HashMap<String, Long> pausedVideoMap = Mellevo.getInstance().getWonderPrefs().getVideoDownloadPausedMap();
        pausedVideoLinkMap = Mellevo.getInstance().getWonderPrefs().getVideoDownloadPausedLinkMap();
        if (viewHolder instanceof ChapterProgress) {
            ChapterProgress chapterProgress = (ChapterProgress) viewHolder;
        } else if (viewHolder instanceof ItemViewHolder) {
            ChapterElementsModel currentElement = sections.get(groupIndex).getChapterElementsModels().get(itemIndex);


            // For example, with usedResources ",7,19," and id 19, the check finds ",19," and the
            // row shows the seen icon and re-attempt labels.
            boolean isUsed = usedResources.contains("," + currentElement.getId() + ",");
            ItemViewHolder feedViewHolder = (ItemViewHolder) viewHolder;

            feedViewHolder.containerLayout.setEnabled(true);
            feedViewHolder.feedActivityNameTxt.setEnabled(false);
            feedViewHolder.dividerLineView.setVisibility(View.GONE);
            feedViewHolder.secondActivityTxt.setVisibility(View.GONE);
            // Cancels any countdown left from this holder's last element; otherwise its onTick
            // would keep writing an old "Starts in" time into this row's label.
            if (feedViewHolder.videoTimer != null) {
                feedViewHolder.videoTimer.cancel();
            }
            feedViewHolder.videoTimer = null;
            feedViewHolder.timerTxt = "";
            feedViewHolder.feedActivityNameTxt.setText(feedViewHolder.timerTxt);


            // Row taps go to ChapterAllElementsWAClickListener, which receives this adapter, the
            // holder and the row's position.
            feedViewHolder.containerLayout.setOnClickListener(new ChapterAllElementsWAClickListener(this, viewHolder, currentElement, groupIndex, itemIndex));

            // Shared handler for the action buttons; also toggles the audio playback of videos
            View.OnClickListener clickListener = v -> {
                // The button's current label is the state here: the fragment gets the label text,
                // and the audio toggle below chooses its case from it. Comparisons ignore case, so
                // "STOP AUDIO" and "Stop Audio" both match.
                viewHolder.setIsRecyclable(true);
                TextView textView = (TextView) v;
                fragment.onItemClicked(currentElement, textView.getText().toString(), groupIndex, itemIndex);
                // The fragment is told about every tap, but the audio labels and the stored track
                // change only when the network is available.
                if (new NetworkChecker().isNetworkAvailable(context)) {

                    // Starting audio stores this element's link as the current track; binding
                    // later compares each row's link with it to decide which row shows STOP AUDIO.
                    if (textView.getText().toString().equalsIgnoreCase("LISTEN NOW")) {
                        feedViewHolder.feedSecondaryActivityNameTxt.setText("STOP AUDIO");
                        feedViewHolder.feedSecondaryActivityNameTxt.setTextColor(context.getResources().getColor(R.color.quiz_wrong_selection));

                        Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack(currentElement.getResLink());
                        viewHolder.setIsRecyclable(false);
                    } else if (textView.getText().toString().equalsIgnoreCase("Stop Audio")) {
                        feedViewHolder.feedSecondaryActivityNameTxt.setText("LISTEN NOW");
                        feedViewHolder.feedSecondaryActivityNameTxt.setTextColor(context.getResources().getColor(R.color.wsTimelineColor));

                        Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack("");
                        viewHolder.setIsRecyclable(false);
                    } else if (textView.getText().toString().equalsIgnoreCase("Watch Now")) {
                        feedViewHolder.feedSecondaryActivityNameTxt.setText("LISTEN NOW");
                        feedViewHolder.feedSecondaryActivityNameTxt.setTextColor(context.getResources().getColor(R.color.wsTimelineColor));

                        Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack("");
                        viewHolder.setIsRecyclable(false);
                    }

                }
                // Rebinds every row after any tap, so all listen buttons are recomputed from the
                // stored track.
                notifyAllSectionsDataSetChanged();
            };
            String resType = currentElement.getResType();

            // The type string is matched ignoring case; a type that matches no branch gets an OPEN
            // row with the link icon.
            if ("KeyValues".equalsIgnoreCase(resType)) {
                feedViewHolder.feedImgView.setImageResource(R.drawable.ic_revision);
                feedViewHolder.feedActivityNameTxt.setText("REVISE NOW");
            } else if ("QA".equalsIgnoreCase(resType)) {
                feedViewHolder.feedImgView.setImageResource(R.drawable.ic_practice_test);
                feedViewHolder.feedActivityNameTxt.setText("Show".toUpperCase());
            } else if ("Multiple Choice Questions".equalsIgnoreCase(resType) || "Fill in the blanks".equalsIgnoreCase(resType) || "Match the answers".equalsIgnoreCase(resType)) {
                feedViewHolder.feedImgView.setImageResource(R.drawable.ic_practice_test);
                // A missing start date, written as null, as the literal "null" or as an empty
                // string, means an ordinary practice set with no schedule.
                if (currentElement.getTestStartDate() == null || currentElement.getTestStartDate().equalsIgnoreCase("null") || currentElement.getTestStartDate().isEmpty()) {
                    feedViewHolder.feedActivityNameTxt.setText("Practice Now".toUpperCase());
                } else {
                    feedViewHolder.feedActivityNameTxt.setText(isUsed ? "re-attempt".toUpperCase() : "Practice Now".toUpperCase());
                }

                feedViewHolder.secondActivityTxt.setText("Learn".toUpperCase());
                feedViewHolder.secondActivityTxt.setVisibility(View.VISIBLE);

                // Both buttons share one handler, which tells them apart only by the text they
                // show.
                feedViewHolder.secondActivityTxt.setOnClickListener(clickListener);
                feedViewHolder.feedActivityNameTxt.setOnClickListener(clickListener);

                feedViewHolder.secondActivityTxt.setEnabled(true);
                feedViewHolder.feedActivityNameTxt.setEnabled(true);
                // With the container disabled, only the two buttons react to taps in this row.
                feedViewHolder.containerLayout.setEnabled(false);


                // A scheduled test is split three ways by server time: before the start, after the
                // end, or in between.
                if (currentElement.getTestStartDate() != null && !currentElement.getTestStartDate().equalsIgnoreCase("null")) {
                    if (feedViewHolder.countDownTimer != null) {
                        feedViewHolder.countDownTimer.cancel();
                        feedViewHolder.countDownTimer = null;
                    }

                    // Every '#' in the stored date is turned back into ':' before the string
                    // reaches stringToDate.
                    String startDatetoConvert = currentElement.getTestStartDate().replace("#",":");

                    if (startDatetoConvert != null && !startDatetoConvert.isEmpty()) {

                        String endDatetoConvert = currentElement.getTestEndDate().replace("#",":");


                        LocalDateTime startTime = stringToDate(startDatetoConvert);
                        LocalDateTime endTime = stringToDate(endDatetoConvert);

                        if (ServerTimeHelper.getInstance().getServerTime().isBefore(startTime)) {

                            // Milliseconds from server time until the test starts; always positive
                            // in this branch.
                            long millis = startTime.toDateTime().getMillis() - ServerTimeHelper.getInstance().getServerTime().toDateTime().getMillis();

                            // Count down only when the test starts within the next two hours
                            if (getHours(millis) <= 2) {
                                // Because getHours truncates, a gap of up to 2 h 59 min still
                                // returns 2 and takes this branch; the second button and divider
                                // are hidden while the countdown runs.
                                feedViewHolder.secondActivityTxt.setVisibility(View.GONE);
                                feedViewHolder.dividerLineView.setVisibility(View.GONE);

                                // onTick then rewrites the label once a second, replacing the
                                // "Starts on" text that is set further down in this branch.
                                feedViewHolder.countDownTimer = new CountDownTimer(millis, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        long seconds = millisUntilFinished / 1000;
                                        long minutes = seconds / 60;
                                        long hours = minutes / 60;

                                        // For example, 5,025,000 ms left gives 5025 s, 83 min and
                                        // 1 h, shown as "01:23:45". The hours % 24 never wraps
                                        // here, since this timer runs for under three hours.
                                        feedViewHolder.timerTxt = String.format("%02d:%02d:%02d", hours % 24, minutes % 60, seconds % 60);
                                        feedViewHolder.feedActivityNameTxt.setText("Starts in : ".toUpperCase() + feedViewHolder.timerTxt);
                                    }

                                    @Override
                                    public void onFinish() {
                                        // When the start time is reached the holder is released
                                        // and the whole list rebinds, so this row moves into the
                                        // running-test branch.
                                        viewHolder.setIsRecyclable(true);
                                        notifyDataSetChanged();
                                    }


                                }.start();


                            } else {
                                // Tests more than the countdown window away keep the second button
                                // and divider visible.
                                feedViewHolder.secondActivityTxt.setVisibility(View.VISIBLE);
                                feedViewHolder.dividerLineView.setVisibility(View.VISIBLE);
                            }

                            int day = startTime.getDayOfMonth();
                            int month = startTime.getMonthOfYear();
                            int year = startTime.getYear();
                            // Day, month and year are joined with '-' without zero padding, so a
                            // single-digit day or month stays one digit.
                            String date = String.format("%s-%s-%s", day, month, year);
                            feedViewHolder.feedActivityNameTxt.setText("Starts on : ".toUpperCase() + date);
                            // LocalDateTime.toString gives ISO text such as "...T09:30:00.000";
                            // taking the part after 'T' and cutting at the first '.' leaves
                            // "09:30:00".
                            feedViewHolder.secondActivityTxt.setText(startTime.toString().split("T")[1].split(" ")[0].split("\\.")[0]);
                            feedViewHolder.secondActivityTxt.setTextColor(ContextCompat.getColor(context, R.color.wsTimelineColor));
                            // Both buttons are disabled, so a test that has not started cannot be
                            // opened from this row.
                            feedViewHolder.secondActivityTxt.setEnabled(false);
                            feedViewHolder.feedActivityNameTxt.setEnabled(false);

                        } else if (ServerTimeHelper.getInstance().getServerTime().isAfter(endTime)) {

                            // After the end, the rank is offered when there is no result date or
                            // the result date has passed; otherwise the row shows when results are
                            // due.
                            if (currentElement.getTestResultDate() == null || currentElement.getTestResultDate().isEmpty() || currentElement.getTestResultDate().equalsIgnoreCase("null")) {
                                feedViewHolder.feedActivityNameTxt.setText("Show rank".toUpperCase());
                                feedViewHolder.secondActivityTxt.setVisibility(View.GONE);
                                feedViewHolder.dividerLineView.setVisibility(View.GONE);
                                feedViewHolder.secondActivityTxt.setEnabled(false);
                                feedViewHolder.feedActivityNameTxt.setEnabled(true);
                                feedViewHolder.feedActivityNameTxt.setVisibility(View.VISIBLE);
                            } else {
                                LocalDateTime resultDate = stringToDate(currentElement.getTestResultDate().replace("#",":") );
                                if (ServerTimeHelper.getInstance().getServerTime().isAfter(resultDate)) {
                                    feedViewHolder.feedActivityNameTxt.setText("Show rank".toUpperCase());
                                    feedViewHolder.secondActivityTxt.setVisibility(View.GONE);
                                    feedViewHolder.dividerLineView.setVisibility(View.GONE);
                                    feedViewHolder.secondActivityTxt.setEnabled(false);
                                    feedViewHolder.feedActivityNameTxt.setEnabled(true);
                                    feedViewHolder.feedActivityNameTxt.setVisibility(View.VISIBLE);
                                } else {
                                    int day = resultDate.getDayOfMonth();
                                    int month = resultDate.getMonthOfYear();
                                    int year = resultDate.getYear();
                                    String date = String.format("%s-%s-%s ", day, month, year);
                                    // The part after 'T' with ".000" removed, for example
                                    // "18:00:00.000" becomes "18:00:00".
                                    String time = resultDate.toString().split("T")[1].replace(".000","");
                                    feedViewHolder.secondActivityTxt.setVisibility(View.GONE);
                                    feedViewHolder.dividerLineView.setVisibility(View.GONE);
                                    feedViewHolder.secondActivityTxt.setEnabled(false);
                                    // Label, date and time are joined as they are, for example
                                    // "RESULTS ON :5-3-<year> 18:00:00"; the date format adds a
                                    // trailing space before the time.
                                    feedViewHolder.feedActivityNameTxt.setText("Results On :".toUpperCase() + date + time);
                                    feedViewHolder.feedActivityNameTxt.setEnabled(false);
                                    feedViewHolder.feedActivityNameTxt.setVisibility(View.VISIBLE);
                                }


                            }

                        } else {
                            // While the test is running, this timer exists only to refresh the
                            // list when the test ends. If the recycler is busy computing or
                            // scrolling at that moment, the refresh is tried again 300 ms later.
                            long millis = endTime.toDateTime().getMillis() - ServerTimeHelper.getInstance().getServerTime().toDateTime().getMillis();
                            // Refresh the list once the test has ended
                            feedViewHolder.countDownTimer = new CountDownTimer(millis, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                }

                                @Override
                                public void onFinish() {
                                    if (!fragment.isRecyclerComputingOrScrolling()) {
                                        viewHolder.setIsRecyclable(true);
                                        new Handler().postDelayed(() -> notifyDataSetChanged(), 300);
                                    } else {
                                        Log.e(TAG, "onFinish: recycler view is computing or scrolling");
                                        new Handler().postDelayed(this::onFinish, 300);
                                    }

                                }
                            }.start();

                            // With a result date set, only the take or re-attempt button shows.
                            // Without one, the second button also offers the rank while the test
                            // is running.
                            if (currentElement.getTestResultDate() != null && !currentElement.getTestResultDate().isEmpty() && !currentElement.getTestResultDate().equalsIgnoreCase("null")) {
                                String title = isUsed ? "re-attempt".toUpperCase() : "Take test".toUpperCase();
                                feedViewHolder.feedActivityNameTxt.setText(title);
                                feedViewHolder.secondActivityTxt.setVisibility(View.GONE);
                                feedViewHolder.feedActivityNameTxt.setVisibility(View.VISIBLE);
                                feedViewHolder.feedActivityNameTxt.setEnabled(true);
                            } else {
                                feedViewHolder.feedActivityNameTxt.setText(isUsed ? "re-attempt".toUpperCase() : "Take test".toUpperCase());
                                feedViewHolder.secondActivityTxt.setVisibility(View.VISIBLE);
                                feedViewHolder.secondActivityTxt.setText("Show Rank".toUpperCase());
                                feedViewHolder.feedActivityNameTxt.setVisibility(View.VISIBLE);
                                feedViewHolder.secondActivityTxt.setEnabled(true);
                                feedViewHolder.feedActivityNameTxt.setEnabled(true);
                                feedViewHolder.secondActivityTxt.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                            }
                        }
                    }

                }
            } else if ("Reference Videos".equalsIgnoreCase(resType)) {
                // The popup belongs to the holder and survives reuse, so its items are cleared and
                // rebuilt from this element's links. Without the clear, each bind would append
                // duplicate entries.
                Menu m = feedViewHolder.popup.getMenu();
                if (m.size() != 0) {
                    m.clear();
                }
                // Each non-empty link adds a menu item with id 1, 2 or 3. The listener further
                // down matches on the titles Low, Medium and High, so those titles and its case
                // labels must stay identical.
                if (!currentElement.getDownloadlink1().isEmpty()) {
                    m.add(0, 1, 0, "Low");
                }
                if (!currentElement.getDownloadlink2().isEmpty()) {
                    m.add(0, 2, 0, "Medium");
                }
                if (!currentElement.getDownloadlink3().isEmpty()) {
                    m.add(0, 3, 0, "High");
                }


                // The thumbnail address is built by putting the element's resource link into a
                // fixed image URL.
                final String url = "https://i.ytimg.com/vi/" + currentElement.getResLink() + "/0.jpg?sqp=-oaymwEZCOgCEMoBSFXyq4qpAwsIARUAAIhCGAFwAQ==&rs=AOn4CLBilBbDRvGZxa9XbFa4MHTPTUc-uA";
                // The placeholder shows while loading and also replaces the image if loading
                // fails; DiskCacheStrategy.DATA caches the downloaded source data on disk.
                Glide.with(context).load(url).placeholder(R.drawable.video_placeholder).diskCacheStrategy(DiskCacheStrategy.DATA).error(R.drawable.video_placeholder).into(feedViewHolder.thumbnailImageView);

                feedViewHolder.containerLayout.setEnabled(false);

                // Video rows swap the type icon for the thumbnail area.
                feedViewHolder.feedImgView.setVisibility(View.GONE);
                feedViewHolder.videothumbnaillayout.setVisibility(View.VISIBLE);


                // The key sets are only replaced when the maps have entries; when a map is null or
                // empty, the set from an earlier bind stays as it was.
                if (pausedVideoMap != null && !pausedVideoMap.isEmpty())
                    pausedVideoKeySet = pausedVideoMap.keySet();

                if (pausedVideoLinkMap != null && !pausedVideoLinkMap.isEmpty())
                    pausedVideoLinkKeySet = pausedVideoLinkMap.keySet();

                // A video with no start date is an ordinary video: watch button, download menu
                // and, for the custom player, the listen toggle.
                if (currentElement.getTestStartDate() == null || currentElement.getTestStartDate().isEmpty()) {
                    feedViewHolder.liveClassStatusTxt.setVisibility(View.GONE);
                    feedViewHolder.feedActivityNameTxt.setText("Watch Now".toUpperCase());
                    feedViewHolder.feedActivityNameTxt.setEnabled(true);
                    feedViewHolder.feedActivityNameTxt.setOnClickListener(clickListener);

                    // Both paths end in the same menu button behaviour; the downloading path also
                    // records this holder for setDownloadingStatus.
                    if (downloadingStatus.contains(currentElement.getId())) {
                        showDownloadProgressAndCancelButton(feedViewHolder, currentElement);
                    } else {
                        showDownloadButton(feedViewHolder, currentElement);
                    }
                    // Only the custom player gets the listen toggle. It shows STOP AUDIO when the
                    // stored current track equals this element's link, ignoring case.
                    if (currentElement.getVideoPlayer() != null && currentElement.getVideoPlayer().equalsIgnoreCase("custom")) {
                        feedViewHolder.listenAudioLayout.setVisibility(View.VISIBLE);
                        feedViewHolder.feedSecondaryActivityNameTxt.setOnClickListener(clickListener);

                        String currentPlayingAudioLink = Mellevo.getInstance().getWonderPrefs().getCurrentAudioTrack();
                        if (currentPlayingAudioLink != null && !currentPlayingAudioLink.isEmpty() && currentPlayingAudioLink.equalsIgnoreCase(currentElement.getResLink())) {
                            feedViewHolder.feedSecondaryActivityNameTxt.setText("STOP AUDIO");
                            feedViewHolder.feedSecondaryActivityNameTxt.setTextColor(context.getResources().getColor(R.color.quiz_wrong_selection));
                        } else {
                            feedViewHolder.feedSecondaryActivityNameTxt.setText("LISTEN NOW");
                            feedViewHolder.feedSecondaryActivityNameTxt.setTextColor(context.getResources().getColor(R.color.wsTimelineColor));
                        }
                    } else {
                        feedViewHolder.listenAudioLayout.setVisibility(View.GONE);
                    }


                } else {
                    // A scheduled video drops any test timer left on this holder before choosing
                    // its state.
                    if (feedViewHolder.countDownTimer != null) {
                        feedViewHolder.countDownTimer.cancel();
                        feedViewHolder.countDownTimer = null;
                    }
                    String startDatetoConvert = currentElement.getTestStartDate().replace("#", ":");
                    // The end date is optional. When it is null or empty, endTime stays null and
                    // the live branch can never match, so once the start has passed the row falls
                    // into the last branch.
                    String endDatetoConvert = currentElement.getTestEndDate() == null ? null : currentElement.getTestEndDate().replace("#", ":");
                    LocalDateTime startTime = stringToDate(startDatetoConvert);
                    LocalDateTime endTime = null;
                    if (endDatetoConvert != null && !endDatetoConvert.isEmpty())
                        endTime = stringToDate(endDatetoConvert);


                    // Before the start, more than 24 whole hours shows a fixed start date; within
                    // that, a countdown; and under one second the row already acts as started.
                    if (ServerTimeHelper.getInstance().getServerTime().isBefore(startTime)) {

                        feedViewHolder.liveClassStatusTxt.setVisibility(View.GONE);
                        long millis = startTime.toDateTime().getMillis() - ServerTimeHelper.getInstance().getServerTime().toDateTime().getMillis();
                        long seconds = getSeconds(millis);
                        long hours = getHours(millis);


                        // getHours truncates, so 24 h 59 min still gives 24 and takes the
                        // countdown branch, not the fixed date.
                        if (hours > 24) {
                            DecimalFormat formatter = new DecimalFormat("00");
                            // Only the minutes go through the "00" format, so 9:05 shows as "9:05"
                            // and the hour is not padded.
                            feedViewHolder.timerTxt = "Starts on: ".toUpperCase() + String.format("%s-%s-%s %s:%s", startTime.getDayOfMonth(), startTime.getMonthOfYear(), startTime.getYear(), startTime.getHourOfDay(), formatter.format(startTime.getMinuteOfHour()));
                            feedViewHolder.feedActivityNameTxt.setText(feedViewHolder.timerTxt);
                        } else if (seconds > 0) {
                            feedViewHolder.secondActivityTxt.setVisibility(View.GONE);
                            feedViewHolder.dividerLineView.setVisibility(View.GONE);

                            // The reset at the top of the bind cancels and clears videoTimer, so
                            // each bind that reaches here starts a fresh countdown from the
                            // current gap.
                            if (feedViewHolder.videoTimer == null) {
                                feedViewHolder.videoTimer = new CountDownTimer(millis, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        long seconds = millisUntilFinished / 1000;
                                        long minutes = seconds / 60;
                                        long hours = minutes / 60;

                                        // Hours are not wrapped here; the longest gap this branch
                                        // takes, just under 25 h, shows as "24:59:59".
                                        feedViewHolder.timerTxt = String.format("%02d:%02d:%02d", hours, minutes % 60, seconds % 60);
                                        feedViewHolder.feedActivityNameTxt.setText("Starts in : ".toUpperCase() + feedViewHolder.timerTxt);
                                    }

                                    @Override
                                    public void onFinish() {
                                        // At the start time the holder is released and the list
                                        // rebinds, so the row moves on to the live or started
                                        // state.
                                        viewHolder.setIsRecyclable(true);
                                        notifyDataSetChanged();
                                    }
                                }.start();
                            }


                        } else {

                            // Less than one whole second before the start is treated as started.
                            feedViewHolder.feedActivityNameTxt.setText("Watch Now".toUpperCase());
                            feedViewHolder.feedActivityNameTxt.setEnabled(true);
                            feedViewHolder.feedActivityNameTxt.setOnClickListener(clickListener);
                            if (downloadingStatus.contains(currentElement.getId())) {
                                showDownloadProgressAndCancelButton(feedViewHolder, currentElement);
                            } else {
                                showDownloadButton(feedViewHolder, currentElement);
                            }
                            if ("custom".equalsIgnoreCase(currentElement.getVideoPlayer())) {
                                feedViewHolder.listenAudioLayout.setVisibility(View.VISIBLE);
                                feedViewHolder.feedSecondaryActivityNameTxt.setOnClickListener(clickListener);

                                String currentPlayingAudioLink = Mellevo.getInstance().getWonderPrefs().getCurrentAudioTrack();
                                if (currentPlayingAudioLink != null && !currentPlayingAudioLink.isEmpty() && currentPlayingAudioLink.equalsIgnoreCase(currentElement.getResLink())) {
                                    feedViewHolder.feedSecondaryActivityNameTxt.setText("Stop Audio");
                                    feedViewHolder.feedSecondaryActivityNameTxt.setTextColor(context.getResources().getColor(R.color.quiz_wrong_selection));
                                } else {
                                    feedViewHolder.feedSecondaryActivityNameTxt.setText("LISTEN NOW");
                                    feedViewHolder.feedSecondaryActivityNameTxt.setTextColor(context.getResources().getColor(R.color.wsTimelineColor));
                                }
                            } else {
                                feedViewHolder.listenAudioLayout.setVisibility(View.GONE);
                            }

                        }

                    } else if (ServerTimeHelper.getInstance().getServerTime().isAfter(startTime) && endTime != null && ServerTimeHelper.getInstance().getServerTime().isBefore(endTime)) {
                        feedViewHolder.liveClassStatusTxt.setVisibility(View.VISIBLE);
                        feedViewHolder.feedActivityNameTxt.setText("Watch Now".toUpperCase());
                        feedViewHolder.feedActivityNameTxt.setEnabled(true);
                        feedViewHolder.feedActivityNameTxt.setOnClickListener(clickListener);

                        if (downloadingStatus.contains(currentElement.getId())) {
                            showDownloadProgressAndCancelButton(feedViewHolder, currentElement);
                        } else {
                            showDownloadButton(feedViewHolder, currentElement);
                        }
                        if ("custom".equalsIgnoreCase(currentElement.getVideoPlayer())) {
                            feedViewHolder.listenAudioLayout.setVisibility(View.VISIBLE);
                            feedViewHolder.feedSecondaryActivityNameTxt.setOnClickListener(clickListener);

                            String currentPlayingAudioLink = Mellevo.getInstance().getWonderPrefs().getCurrentAudioTrack();
                            if (currentPlayingAudioLink != null && !currentPlayingAudioLink.isEmpty() && currentPlayingAudioLink.equalsIgnoreCase(currentElement.getResLink())) {
                                feedViewHolder.feedSecondaryActivityNameTxt.setText("Stop Audio");
                                feedViewHolder.feedSecondaryActivityNameTxt.setTextColor(context.getResources().getColor(R.color.quiz_wrong_selection));
                            } else {
                                feedViewHolder.feedSecondaryActivityNameTxt.setText("LISTEN NOW");
                                feedViewHolder.feedSecondaryActivityNameTxt.setTextColor(context.getResources().getColor(R.color.wsTimelineColor));
                            }
                        } else {
                            feedViewHolder.listenAudioLayout.setVisibility(View.GONE);
                        }
                    } else {
                        feedViewHolder.liveClassStatusTxt.setVisibility(View.GONE);
                        feedViewHolder.feedActivityNameTxt.setText("Watch Now".toUpperCase());
                        feedViewHolder.feedActivityNameTxt.setEnabled(true);
                        feedViewHolder.feedActivityNameTxt.setOnClickListener(clickListener);
                        if (downloadingStatus.contains(currentElement.getId())) {
                            showDownloadProgressAndCancelButton(feedViewHolder, currentElement);
                        } else {
                            showDownloadButton(feedViewHolder, currentElement);
                        }
                        if ("custom".equalsIgnoreCase(currentElement.getVideoPlayer())) {
                            feedViewHolder.listenAudioLayout.setVisibility(View.VISIBLE);
                            feedViewHolder.feedSecondaryActivityNameTxt.setOnClickListener(clickListener);

                            String currentPlayingAudioLink = Mellevo.getInstance().getWonderPrefs().getCurrentAudioTrack();
                            if (currentPlayingAudioLink != null && !currentPlayingAudioLink.isEmpty() && currentPlayingAudioLink.equalsIgnoreCase(currentElement.getResLink())) {
                                feedViewHolder.feedSecondaryActivityNameTxt.setText("Stop Audio");
                                feedViewHolder.feedSecondaryActivityNameTxt.setTextColor(context.getResources().getColor(R.color.quiz_wrong_selection));
                            } else {
                                feedViewHolder.feedSecondaryActivityNameTxt.setText("LISTEN NOW");
                                feedViewHolder.feedSecondaryActivityNameTxt.setTextColor(context.getResources().getColor(R.color.wsTimelineColor));
                            }
                        } else {
                            feedViewHolder.listenAudioLayout.setVisibility(View.GONE);
                        }
                    }
                }


                // The tapped item's title chooses which download link goes to the fragment; a
                // title matching no case does nothing.
                feedViewHolder.popup.setOnMenuItemClickListener(item -> {

                    String type = item.getTitle().toString();
                    switch (type) {
                        case "Low":
                            String url1 = currentElement.getDownloadlink1();
                            fragment.downloadVideo(url1, currentElement);
                            break;
                        case "Medium":
                            String url2 = currentElement.getDownloadlink2();
                            fragment.downloadVideo(url2, currentElement);


                            break;
                        case "High":
                            String url3 = currentElement.getDownloadlink3();
                            fragment.downloadVideo(url3, currentElement);

                            break;
                    }

                    return false;
                });


                // A downloaded video still gets the download listener set, which is then removed
                // at once, so the downloaded icon ignores taps.
                if (downloadedVideoMap.containsKey(currentElement.getId())) {
                    feedViewHolder.downloadHolder.setVisibility(View.VISIBLE);
                    showDownloadButton(feedViewHolder, currentElement);
                    feedViewHolder.optionMenuImgView.setOnClickListener(null);
                    feedViewHolder.optionMenuImgView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_downloaded_chapter));
                } else if (m.size() > 0) {
                    feedViewHolder.downloadHolder.setVisibility(View.VISIBLE);
                    showDownloadButton(feedViewHolder, currentElement);
                } else {
                    // With no download links at all, the download area is hidden.
                    feedViewHolder.setIsRecyclable(true);
                    feedViewHolder.downloadHolder.setVisibility(View.GONE);
                }
            } else if ("Reference Web Links".equalsIgnoreCase(resType)) {
                feedViewHolder.feedImgView.setImageResource(R.drawable.ic_link_res);
                feedViewHolder.feedActivityNameTxt.setText("Read Now".toUpperCase());
            } else if ("Notes".equalsIgnoreCase(resType)) {
                feedViewHolder.feedImgView.setImageResource(R.drawable.ic_read_notes);
                feedViewHolder.feedActivityNameTxt.setText("Read Now".toUpperCase());
            } else if ("Show Related Videos".equalsIgnoreCase(resType)) {
                feedViewHolder.feedActivityNameTxt.setText("SHOW");
                feedViewHolder.feedImgView.setImageResource(R.drawable.ic_youtube_logo);
                feedViewHolder.videothumbnaillayout.setVisibility(View.GONE);
            } else if ("Show Solutions".equalsIgnoreCase(resType)) {
                // The timer was already cancelled during the reset at the top of the bind; only
                // the reference and text are cleared here before the label is set to OPEN.
                feedViewHolder.videoTimer = null;
                feedViewHolder.timerTxt = "";
                feedViewHolder.feedActivityNameTxt.setText(feedViewHolder.timerTxt);
                feedViewHolder.feedActivityNameTxt.setText("OPEN");
                feedViewHolder.feedImgView.setImageResource(R.drawable.ic_link_res);
            } else if ("Show Work Sheet".equalsIgnoreCase(resType)) {

                feedViewHolder.videoTimer = null;
                feedViewHolder.timerTxt = "";
                feedViewHolder.feedActivityNameTxt.setText(feedViewHolder.timerTxt);
                feedViewHolder.feedActivityNameTxt.setText("OPEN");
                feedViewHolder.feedImgView.setImageResource(R.drawable.ic_link_res);
            } else {
                feedViewHolder.videoTimer = null;
                feedViewHolder.timerTxt = "";
                feedViewHolder.feedActivityNameTxt.setText(feedViewHolder.timerTxt);
                feedViewHolder.feedActivityNameTxt.setText("OPEN");
                feedViewHolder.feedImgView.setImageResource(R.drawable.ic_link_res);
            }

            // The seen icon follows the same ",id," test as the re-attempt labels.
            if (isUsed) {
                feedViewHolder.seenImgView.setVisibility(View.VISIBLE);
            } else {
                feedViewHolder.seenImgView.setVisibility(View.GONE);
            }
            feedViewHolder.timeAgoTxt.setText(currentElement.getDisplayDate());

            feedViewHolder.feedInfoTxt.setText(currentElement.getResName());
        }
        // Every bound holder ends up non-recyclable, which keeps its timers tied to its view. Tap
        // handlers and timer finishes set it recyclable again just before rebinding.
        if (viewHolder.isRecyclable()) {
            viewHolder.setIsRecyclable(false);
        }
    }


    @Override
    public int getNumberOfSections() {
        return sections.size();
    }

    @Override
    public int getNumberOfItemsInSection(int groupIndex) {
        // Reads the size of the same list that onBindItemViewHolder indexes with itemIndex.
        return sections.get(groupIndex).getChapterElementsModels().size();
    }

    @Override
    public boolean doesSectionHaveHeader(int sectionIndex) {
        return true;
    }

    @Override
    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    /**
     * Holds the row's views and its per-row state: two timers, the last countdown text and the
     * quality popup. The popup is made once, anchored to the menu icon, and its items are rebuilt
     * on every bind.
     */
    private class ItemViewHolder extends SectioningAdapter.ItemViewHolder {

        private final ImageView seenImgView, feedImgView, thumbnailImageView;
        private final TextView liveClassStatusTxt, timeAgoTxt, feedInfoTxt, feedActivityNameTxt, feedSecondaryActivityNameTxt, secondActivityTxt;
        private final LinearLayout containerLayout, listenAudioLayout;
        private final View dividerLineView;
        private final RelativeLayout downloadHolder, videothumbnaillayout;
        private final ImageView optionMenuImgView;
        /**
         * Timer for a scheduled test, either counting down to its start or waiting for its end.
         */
        private CountDownTimer countDownTimer;

        /**
         * Timer counting down to a scheduled video's start; the bind reset cancels it and sets it
         * to null.
         */
        private CountDownTimer videoTimer;
        /**
         * Last text built for the action label, written by bind code and by timer ticks.
         */
        private String timerTxt;
        PopupMenu popup;


        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            seenImgView = itemView.findViewById(R.id.seenImgView);
            feedImgView = itemView.findViewById(R.id.feedImgView);
            thumbnailImageView = itemView.findViewById(R.id.videoThumbnailView);
            liveClassStatusTxt = itemView.findViewById(R.id.liveClassStatusTxt);
            timeAgoTxt = itemView.findViewById(R.id.timeAgoTxt);
            feedInfoTxt = itemView.findViewById(R.id.feedInfoTxt);
            containerLayout = itemView.findViewById(R.id.containerLayout);
            feedActivityNameTxt = itemView.findViewById(R.id.feedActivityNameTxt);
            feedSecondaryActivityNameTxt = itemView.findViewById(R.id.feedSecondaryActivityNameTxt);
            listenAudioLayout = itemView.findViewById(R.id.listenAudioLayout);
            secondActivityTxt = itemView.findViewById(R.id.secondActivityTxt);
            dividerLineView = itemView.findViewById(R.id.dividerLineView);
            downloadHolder = itemView.findViewById(R.id.downloadHolder);
            videothumbnaillayout = itemView.findViewById(R.id.videothumbnaillayout);
            optionMenuImgView = itemView.findViewById(R.id.optionMenuImgView);
            popup = new PopupMenu(itemView.getContext(), optionMenuImgView);
        }


    }

    /**
     * Holder for the chapter-progress layout; it only looks up its image, name and progress bar
     * views.
     */
    private class ChapterProgress extends SectioningAdapter.ItemViewHolder {
        private final ImageView chapterImageView;
        private final TextView chapterNameTxt;
        private final ProgressBar chapterProgressBar;


        public ChapterProgress(@NonNull View itemView) {
            super(itemView);
            chapterImageView = itemView.findViewById(R.id.chapterImageView);
            chapterNameTxt = itemView.findViewById(R.id.chapterNameTxt);
            chapterProgressBar = itemView.findViewById(R.id.chapterProgressBar);

        }

    }


    /**
     * Holder for section headers; onBindHeaderViewHolder fills titleTextView and shows the
     * container.
     */
    private class HeaderViewHolder extends SectioningAdapter.HeaderViewHolder {
        TextView titleTextView;
        LinearLayout headerContainerLayout;


        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.testGenChapterHeader);
            headerContainerLayout = itemView.findViewById(R.id.headerContainerLayout);
        }
    }


    /**
     * The section list is copied, so later changes to the caller's list do not show until
     * setEntries is called again; the section models themselves are shared, not copied.
     */
    public void setEntries(List<PurchaseHistorySectionModel> test_gen_titles) {
        this.historyList = test_gen_titles;
        sections.clear();
        sections.addAll(this.historyList);
        notifyAllSectionsDataSetChanged();
    }


    /**
     * Ids not found in resIdSectionList are only logged. Starting a download adds the id and
     * rebinds. Finishing rebinds only when no downloading holder was recorded; otherwise it
     * rewires that holder's menu button in place, where a tap opens the popup once no download is
     * running.
     */
    public void setDownloadingStatus(String id, boolean isDownloading) {
        ChapterElementsModel chapterElementModel = getChapterElement(id);
        if (chapterElementModel != null) {
            if (isDownloading) {
                downloadingStatus.add(id);
                notifyAdapter(chapterElementModel);
            } else {
                if (downloadingStatus.contains(id)) {
                    downloadingStatus.remove(id);
                    if (downloadingVideoItemHolder != null) {
                        downloadingVideoItemHolder.optionMenuImgView.setVisibility(View.VISIBLE);
                        downloadingVideoItemHolder.optionMenuImgView.setOnClickListener(view -> {
                            if (downloadingStatus.isEmpty()) {
                                downloadingVideoItemHolder.popup.show();
                            } else {
                                fragment.customSnackbar.showWithAction("Please try after the current video download has finished.", "OK", -2, () -> {
                                    fragment.customSnackbar.dismiss();
                                });
                            }
                        });

                    } else {
                        notifyAdapter(chapterElementModel);
                    }


                }
            }
        } else {
            Log.e(TAG, "setDownloadingStatus: couldn't find position");
        }
    }

    /**
     * Merges into the existing map and never removes entries, so a video stays marked as
     * downloaded until the adapter is recreated.
     */
    public void setupDownloadList(HashMap<String, String> downloadedVideoMap) {

        if (this.downloadedVideoMap == null) this.downloadedVideoMap = new HashMap<>();
        this.downloadedVideoMap.putAll(downloadedVideoMap);
        notifyDataSetChanged();
    }


    /**
     * Both arguments may be null and are then skipped; entries are only added, never removed,
     * before a full rebind.
     */
    public void setupDownloadList(Set<String> downloadingStatus, HashMap<String, String> downloadedVideoMap) {
        if (this.downloadingStatus == null) this.downloadingStatus = new HashSet<>();
        if (downloadingStatus != null) this.downloadingStatus.addAll(downloadingStatus);

        if (this.downloadedVideoMap == null) this.downloadedVideoMap = new HashMap<>();
        if (downloadedVideoMap != null) this.downloadedVideoMap.putAll(downloadedVideoMap);

        notifyDataSetChanged();
    }


    /**
     * Ids not found in resIdSectionList are logged.
     */
    public void updateDownloadingStatus(String id, int percentage, String progressText) {
        ChapterElementsModel chapterElementModel = getChapterElement(id);
        if (chapterElementModel != null) {

            ItemViewHolder downloadingVideoHolder = downloadingVideoItemHolder;

        } else {
            Log.e(TAG, "updateDownloadingStatus: couldn't find position");
        }


    }


    /**
     * Rebinds only when the string actually changes; usedResources must be non-null for the equals
     * call.
     */
    public void updateUsedResStr(String usedResStr) {
        if (!usedResources.equals(usedResStr)) {
            this.usedResources = usedResStr;
            notifyDataSetChanged();

        }
    }


    /**
     * An empty or null string gives the device's current local time. Strings containing "UTC" are
     * parsed as English text dates, first with "zzz" and then with "z" after an
     * IllegalArgumentException; an exception from the second attempt reaches the caller. Anything
     * else must match the ISO form with a literal 'Z', which is read as local time without any
     * zone shift.
     */
    private LocalDateTime stringToDate(String dateString) {

        if (dateString == null || dateString.isEmpty()) {
            return LocalDateTime.now();
        }
        if (dateString.contains("UTC")) {
            try {
                DateTimeFormatter formatter = DateTimeFormat.forPattern("EEE MMM dd HH:mm:ss zzz yyyy").withLocale(Locale.ENGLISH);
                return LocalDateTime.parse(dateString, formatter);
            } catch (IllegalArgumentException e) {
                DateTimeFormatter formatter = DateTimeFormat.forPattern("EEE MMM dd HH:mm:ss z yyyy").withLocale(Locale.ENGLISH);
                return LocalDateTime.parse(dateString, formatter);
            }
        } else {
            DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");
            return LocalDateTime.parse(dateString, formatter);
        }


    }

    /**
     * Releases the holder and passes an empty label where the button handler passes the button's
     * text, then rebinds every section.
     */
    public void onItemClick(SectioningAdapter.ItemViewHolder viewHolder, ChapterElementsModel currentElement, int groupIndex, int itemIndex, View v) {

        viewHolder.setIsRecyclable(true);
        fragment.onItemClicked(currentElement, "", groupIndex, itemIndex);
        notifyAllSectionsDataSetChanged();

    }
}
