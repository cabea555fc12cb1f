/*
 * Binds a sticky-header list of purchased content. Each section is headed by its purchase date,
 * and each item is a chapter element whose resource type picks an icon, action labels and click
 * behaviour. Sections arrive through setEntries; clicks and video download requests go to the
 * hosting LibraryActivity, which reports download progress back through setDownloadingStatus and
 * updateDownloadingStatus. Scheduled tests and videos compare their start, end and result times
 * with the server clock and run per-holder countdown timers that trigger a refresh when they
 * expire. The set of ids being downloaded, the map of downloaded videos and the holder showing the
 * active download are shared between binding and those callbacks.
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

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.models.ChapterElementsModel;
import com.android.wslibrary.models.PurchaseHistorySectionModel;
import com.android.wslibrary.processing.NetworkChecker;
import com.android.wslibrary.util.ServerTimeHelper;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.activity.LibraryActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Locale;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.zakariya.stickyheaders.SectioningAdapter;

/**
 * Positions reach this adapter as a section index plus an index within that section, as the
 * sticky-headers SectioningAdapter supplies them. Every section has a header and none has a
 * footer.
 */
public class MyContentAdapter extends SectioningAdapter {
    private static final String TAG = "MyContentAdapter";
    /**
     * Keeps the last list passed to setEntries; sections holds the copy that drives counts and
     * binding.
     */
    List<PurchaseHistorySectionModel> historyList;
    private final Context context;
    private final DisplayMetrics metrics;
    /**
     * The hosting activity. It resolves chapter elements by index, receives clicks and download
     * requests, owns the snackbar and reports whether the list is scrolling.
     */
    private final LibraryActivity LibActivity;
    /**
     * Compared in updateUsedResStr; only a changed value triggers a full rebind.
     */
    private String usedResources;
    /**
     * Resource ids in the same order as the indices LibraryActivity.getChapterElementModel
     * expects; getChapterElement depends on that alignment.
     */
    private final List<String> resIdSectionList;
    private final int imageWidth;
    private final int imageHeight;
    /**
     * Ids of resources with a download in progress. While it is non-empty, the quality menu of
     * every row refuses to open.
     */
    private final HashSet<String> downloadingStatus;
    private int downloadPercentage;
    private String downloadedProgressText;
    /**
     * onCreateItemViewHolder inflates the progress layout only for view type 1; any other type
     * gets the regular content item layout.
     */
    private final int CHAPTER_PROGRESS_VIEW = 1;
    private final int FEED_VIEW = 2;
    private final int downloadingVideoSectionIndex = -1;
    private final int downloadingVideoPosition = -1;
    /**
     * The holder of the row last shown as downloading. The download callbacks update this view
     * directly instead of rebinding, and binding drops the reference when the holder is reused for
     * another element.
     */
    private ItemViewHolder downloadingVideoItemHolder;
    /**
     * Backing data for section and item counts; replaced as a whole by setEntries.
     */
    ArrayList<PurchaseHistorySectionModel> sections = new ArrayList<>();
    private Set<String> pausedVideoKeySet;
    private Set<String> pausedVideoLinkKeySet;
    /**
     * Keyed by element id; a present key marks that video as downloaded, which swaps the menu icon
     * and disables its menu.
     */
    private HashMap<String, String> downloadedVideoMap;
    /**
     * Reloaded from preferences at the start of every item bind.
     */
    private HashMap<String, String> pausedVideoLinkMap;

    /**
     * Asks the server time helper to refresh its time before any row is bound, because the
     * schedule checks during binding compare against the server clock rather than the device
     * clock.
     */
    public MyContentAdapter(List<String> resIdSectionList, String usedResources, LibraryActivity context) {
        this.context = context;
        metrics = context.getResources().getDisplayMetrics();
        LibActivity = context;
        this.usedResources = usedResources;
        this.resIdSectionList = resIdSectionList;
        imageWidth = Utils.calculateDPI(73, metrics);
        imageHeight = Utils.calculateDPI(41, metrics);
        downloadingStatus = new HashSet<>();
        downloadedVideoMap = new HashMap<>();
        ServerTimeHelper.getInstance().refreshAndLogTime();
    }



    /**
     * Finds the element through the id's position in resIdSectionList. It returns null when the id
     * is not listed, and the download callbacks log that case. If an id appears twice, indexOf
     * picks the first occurrence.
     */
    private ChapterElementsModel getChapterElement(String resId) {
        if (resIdSectionList.contains(resId)) {
            return LibActivity.getChapterElementModel(resIdSectionList.indexOf(resId));
        } else {
            return null;
        }
    }

    /**
     * Integer division truncates. For example, 10,799,999 ms gives 10799 s, then 179 min, then 2
     * h, so anything under three hours passes the "<= 2" check in the test branch.
     */
    private long getHours(long millis) {
        return millis / 1000 / 60 / 60;
    }

    /**
     * Truncates too: 999 ms gives 0, which the video branch treats as already started.
     */
    private long getSeconds(long millis) {
        return millis / 1000;
    }

    /**
     * Rebinds every section, but only when the element is still shown in some section, matched by
     * the model's equals. Elements that are no longer listed cause no refresh.
     */
    private void notifyAdapter(ChapterElementsModel element) {
        for (int index = 0; index < sections.size(); index++) {
            if (sections.get(index).getChapterElementsModels().contains(element)) {
                notifyAllSectionsDataSetChanged();
                return;
            }
        }
    }

    /**
     * Shows the menu icon. A tap opens the quality popup only while no download is running
     * anywhere; otherwise it shows an indefinite snackbar whose OK button just dismisses it.
     */
    private void showDownloadButton(ItemViewHolder holder) {
        holder.optionMenuImgView.setVisibility(View.VISIBLE);
        holder.optionMenuImgView.setOnClickListener(v -> {
            if (downloadingStatus.isEmpty()) {
                holder.popup.show();
            } else {
                LibActivity.customSnackBar.showWithAction("Please try after the current video download has finished.", "OK", BaseTransientBottomBar.LENGTH_INDEFINITE, () ->
                        LibActivity.customSnackBar.dismiss());
            }
        });
    }

    /**
     * Registers this holder as the live download row and removes the icon's click handler, so no
     * second download can be started from it.
     */
    private void showDownloadProgressAndCancelButton(ItemViewHolder holder, ChapterElementsModel element) {
        Log.e(TAG, "showDownloadProgressAndCancelButton: " + downloadPercentage + "%");
        downloadingVideoItemHolder = holder;
        holder.optionMenuImgView.setOnClickListener(null);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getNumberOfItemsInSection(int section) {
        // The item count is the size of the section's element list, so an item index within a
        // section maps straight onto that list.
        return sections.get(section).getChapterElementsModels().size();
    }

    @Override
    public int getNumberOfSections() {
        return sections.size();
    }

    @Override
    public boolean doesSectionHaveHeader(int section) {
        return true;
    }

    @Override
    public boolean doesSectionHaveFooter(int section) {
        return false;
    }

    /**
     * Shows the section's purchase date. setMargins takes pixels, so the 20 top margin is
     * reapplied on each bind and does not scale with screen density.
     */
    @Override
    public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder viewHolder, int section, int orientation) {
        String sectionString = sections.get(section).getPurchasedDate();
        HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) headerViewHolder.titleTextView.getLayoutParams();
        layoutParams.setMargins(0, 20, 0, 0);
        headerViewHolder.headerContainerLayout.setVisibility(View.VISIBLE);
        headerViewHolder.titleTextView.setLayoutParams(layoutParams);
        headerViewHolder.titleTextView.setText(sectionString);
    }

    /**
     * Reads the paused-download maps, resets any state a recycled holder may carry from its
     * previous row, then branches on the element's resource type to set icon, labels, listeners
     * and timers. Every holder is pinned as non-recyclable at the end.
     */
    @Override
    public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder viewHolder, int section, int localItemsConst, int itemsConst) {
        // Read fresh on every bind so paused-download state changed elsewhere shows up without a
        // separate callback.
        HashMap<String, Long> pausedVideoMap = Mellevo.getInstance().getWonderPrefs().getVideoDownloadPausedMap();
        pausedVideoLinkMap = Mellevo.getInstance().getWonderPrefs().getVideoDownloadPausedLinkMap();
        if (viewHolder instanceof ChapterProgress) {
            ChapterProgress chapterProgress = (ChapterProgress) viewHolder;
        } else if (viewHolder instanceof ItemViewHolder) {
            ItemViewHolder holder = (ItemViewHolder) viewHolder;
            ChapterElementsModel elementModel = sections.get(section).getChapterElementsModels().get(localItemsConst);

            // These are the views the type branches below change, so they are reset first; a
            // holder may arrive from a row of a different type with other labels or enabled
            // states.
            holder.containerLayout.setEnabled(true);
            holder.feedActivityNameTxt.setEnabled(false);
            holder.dividerLineView.setVisibility(View.GONE);
            holder.secondActivityTxt.setVisibility(View.GONE);

            // Cancels the video countdown left from the holder's previous row; otherwise its ticks
            // would keep writing "Starts in" text over this row's label.
            if (holder.videoTimer != null)
                holder.videoTimer.cancel();
            holder.videoTimer = null;
            // If this holder was receiving live download updates, it now shows another element, so
            // the reference is dropped. The video branch registers it again if this element is
            // still downloading.
            if (downloadingVideoItemHolder == holder)
                downloadingVideoItemHolder = null;
            holder.timerTxt = "";
            holder.feedActivityNameTxt.setText(holder.timerTxt);
            // A tap on the row goes through onChapterItemClicked with an empty action label. The
            // test and video branches disable the container so that only their labels react.
            holder.containerLayout.setOnClickListener(v -> onChapterItemClicked(viewHolder, elementModel, section, localItemsConst, v));

            // Shared by the action labels. The tapped label's text is the action name passed to
            // the activity, so the texts set below double as commands. Matching is
            // case-insensitive, so "Stop Audio" matches "STOP AUDIO".
            View.OnClickListener activityClickListener = v -> {
                viewHolder.setIsRecyclable(true);
                TextView textView = ((TextView) v);
                LibActivity.onItemClicked(elementModel, textView.getText().toString(), section, localItemsConst);
                // The audio label is toggled in place only when a network is available. The holder
                // is pinned afterwards so the toggled label is not lost to recycling.
                if (new NetworkChecker().isNetworkAvailable(context)) {
                    if (textView.getText().toString().equalsIgnoreCase("LISTEN NOW")) {
                        holder.feedSecondaryActivityNameTxt.setText("STOP AUDIO");
                        holder.feedSecondaryActivityNameTxt.setTextColor(context.getResources().getColor(R.color.quiz_wrong_selection));
                        // Stores the element's resource link as the current track; later binds
                        // compare against it to show STOP AUDIO on the right row.
                        Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack(elementModel.getResLink());

                        viewHolder.setIsRecyclable(false);
                    } else if (textView.getText().toString().equalsIgnoreCase("Stop Audio")) {
                        holder.feedSecondaryActivityNameTxt.setText("LISTEN NOW");
                        holder.feedSecondaryActivityNameTxt.setTextColor(context.getResources().getColor(R.color.wsTimelineColor));
                        Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack("");

                        viewHolder.setIsRecyclable(false);
                    } else if (textView.getText().toString().equalsIgnoreCase("Watch Now")) {
                        holder.feedSecondaryActivityNameTxt.setText("LISTEN NOW");
                        holder.feedSecondaryActivityNameTxt.setTextColor(context.getResources().getColor(R.color.wsTimelineColor));
                        Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack("");
                        viewHolder.setIsRecyclable(false);
                    }
                }

                // Test actions disable the primary label so it cannot be tapped again while the
                // activity handles it. Every other action rebinds all rows so labels reflect the
                // new state.
                if (textView.getText().toString().equalsIgnoreCase("RE-ATTEMPT") || textView.getText().toString().equalsIgnoreCase("PRACTICE NOW") || textView.getText().toString().equalsIgnoreCase("TAKE TEST")) {
                    holder.feedActivityNameTxt.setEnabled(false);
                    holder.feedActivityNameTxt.setClickable(false);
                } else
                    notifyAllSectionsDataSetChanged();
            };

            // Comparisons are case-insensitive, and any type not matched below falls through to
            // the final OPEN branch.
            String resType = elementModel.getResType();
            if ("KeyValues".equalsIgnoreCase(resType)) {
                holder.feedImgView.setImageResource(R.drawable.ic_videos);
                holder.feedActivityNameTxt.setText("REVISE NOW");
            } else if ("QA".equalsIgnoreCase(resType)) {
                holder.feedImgView.setImageResource(R.drawable.ic_mcq);
                holder.feedActivityNameTxt.setText("Show".toUpperCase());
            } else if ("Multiple Choice Questions".equalsIgnoreCase(resType) || "Fill in the blanks".equalsIgnoreCase(resType) || "Match the answers".equalsIgnoreCase(resType)) {
                holder.feedImgView.setImageResource(R.drawable.ic_mcq);
                if (elementModel.getTestStartDate() != null && !elementModel.getTestStartDate().equalsIgnoreCase("null") && !elementModel.getTestStartDate().isEmpty()) {
                    holder.feedActivityNameTxt.setText("Practice Now".toUpperCase());
                } else {
                    holder.feedActivityNameTxt.setText("Practice Now".toUpperCase());
                }
                holder.secondActivityTxt.setText("Learn".toUpperCase());
                holder.secondActivityTxt.setVisibility(View.VISIBLE);
                holder.secondActivityTxt.setOnClickListener(activityClickListener);
                holder.feedActivityNameTxt.setOnClickListener(activityClickListener);
                holder.secondActivityTxt.setEnabled(true);
                holder.feedActivityNameTxt.setEnabled(true);

                holder.containerLayout.setEnabled(false);

                // The literal text "null" counts as no schedule. Stored times use '#' where ':'
                // belongs, and it is restored before parsing.
                if (elementModel.getTestStartDate() != null && !elementModel.getTestStartDate().equalsIgnoreCase("null")) {
                    // Cancels the test timer from the holder's previous bind before a new one may
                    // be started.
                    if (holder.countDownTimer != null) {
                        holder.countDownTimer.cancel();
                        holder.countDownTimer = null;
                    }
                    String startDate = elementModel.getTestStartDate().replace("#", ":");
                    if (startDate != null && !startDate.isEmpty()) {
                        // The end date is parsed with the same rules; an empty end date becomes
                        // the current device time through stringToDate.
                        String endDate = elementModel.getTestEndDate().replace("#", ":");
                        LocalDateTime date = stringToDate(startDate);
                        LocalDateTime endtime = stringToDate(endDate);
                        // There are three windows: before the start, after the end, and between
                        // them, where the test can be taken.
                        if (ServerTimeHelper.getInstance().getServerTime().isBefore(date)) {
                            long remainingTime = date.toDateTime().getMillis() - ServerTimeHelper.getInstance().getServerTime().toDateTime().getMillis();
                            // Within the window a live countdown replaces the second label. For
                            // example, 5,400,000 ms remaining gives 1 hour, so a timer ticking
                            // once a second starts.
                            if (getHours(remainingTime) <= 2) {
                                holder.secondActivityTxt.setVisibility(View.GONE);
                                holder.dividerLineView.setVisibility(View.GONE);
                                holder.countDownTimer = new CountDownTimer(remainingTime, 1000) {
                                    @Override
                                    public void onTick(long l) {
                                        // Example: l = 3,725,000 gives l1 = 3725 s, l2 = 62 min
                                        // and l3 = 1 h, which formats as "01:02:05". Hours are
                                        // taken modulo 24.
                                        long l1 = l / 1000;
                                        long l2 = l1 / 60;
                                        long l3 = l2 / 60;

                                        holder.timerTxt = String.format("%02d:%02d:%02d", l3 % 24, l2 % 60, l1 % 60);
                                        holder.feedActivityNameTxt.setText("Starts in : ".toUpperCase() + holder.timerTxt);

                                    }

                                    @Override
                                    public void onFinish() {
                                        // Unpins the holder and rebinds, so the row moves into the
                                        // open-test window.
                                        viewHolder.setIsRecyclable(true);
                                        notifyDataSetChanged();
                                    }
                                }.start();
                            } else {
                                holder.secondActivityTxt.setVisibility(View.VISIBLE);
                                holder.dividerLineView.setVisibility(View.VISIBLE);
                            }
                            // Set in both cases. Where a countdown was started, its ticks
                            // overwrite this text. Parts are not zero-padded, so day 5 of month 3
                            // shows as "5-3-" followed by the year.
                            holder.feedActivityNameTxt.setText("Starts on : ".toUpperCase() + String.format("%s-%s-%s", date.getDayOfMonth(), date.getMonthOfYear(), date.getYear()));
                            // Takes the time of day from the ISO form of LocalDateTime, for
                            // example "14:30:00.000" after the 'T' becomes "14:30:00".
                            holder.secondActivityTxt.setText(date.toString().split("T")[1].split(" ")[0].split("\\.")[0]);
                            holder.secondActivityTxt.setTextColor(ContextCompat.getColor(context, R.color.wsTimelineColor));
                            holder.secondActivityTxt.setEnabled(false);
                            holder.feedActivityNameTxt.setEnabled(false);

                        } else if (ServerTimeHelper.getInstance().getServerTime().isAfter(endtime)) {
                            // After the end: a passed result date offers Show rank, a future one
                            // shows its date and time, and a missing one offers Show rank.
                            if (elementModel.getTestResultDate() != null && !elementModel.getTestResultDate().isEmpty() && !elementModel.getTestResultDate().equalsIgnoreCase("null")) {
                                LocalDateTime resultDate = stringToDate(elementModel.getTestResultDate().replace("#", ":"));
                                if (ServerTimeHelper.getInstance().getServerTime().isAfter(resultDate)) {
                                    holder.feedActivityNameTxt.setText("Show rank".toUpperCase());
                                    holder.secondActivityTxt.setVisibility(View.GONE);
                                    holder.dividerLineView.setVisibility(View.GONE);
                                    holder.secondActivityTxt.setEnabled(false);
                                    holder.feedActivityNameTxt.setEnabled(true);
                                    holder.feedActivityNameTxt.setVisibility(View.VISIBLE);
                                } else {
                                    String date1 = String.format("%s-%s-%s ", resultDate.getDayOfMonth(), resultDate.getMonthOfYear(), resultDate.getYear());
                                    // Drops a ".000" millisecond suffix from the ISO time, for
                                    // example "10:00:00.000" becomes "10:00:00".
                                    String time = resultDate.toString().split("T")[1].replace(".000", "");
                                    holder.secondActivityTxt.setVisibility(View.GONE);
                                    holder.dividerLineView.setVisibility(View.GONE);
                                    holder.secondActivityTxt.setEnabled(false);
                                    holder.feedActivityNameTxt.setText("Results On :".toUpperCase() + date1 + time);
                                    holder.feedActivityNameTxt.setEnabled(false);
                                    holder.feedActivityNameTxt.setVisibility(View.VISIBLE);
                                }
                            } else {
                                holder.feedActivityNameTxt.setText("Show rank".toUpperCase());
                                holder.secondActivityTxt.setVisibility(View.GONE);
                                holder.dividerLineView.setVisibility(View.GONE);
                                holder.secondActivityTxt.setEnabled(false);
                                holder.feedActivityNameTxt.setEnabled(true);
                                holder.feedActivityNameTxt.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Inside the window, the timer runs until the end time; its ticks
                            // change nothing on screen.
                            long remainingTime = endtime.toDateTime().getMillis() - ServerTimeHelper.getInstance().getServerTime().toDateTime().getMillis();
                            // refresh the list once the test window closes
                            holder.countDownTimer = new CountDownTimer(remainingTime, 1000) {
                                @Override
                                public void onTick(long l) {

                                }

                                @Override
                                public void onFinish() {
                                    // RecyclerView does not accept change notifications while it
                                    // computes a layout. The refresh is therefore delayed 300 ms
                                    // when the list is idle, and skipped with a log when it is
                                    // busy.
                                    if (!LibActivity.isRecyclerComputingOrScrolling()) {
                                        viewHolder.setIsRecyclable(true);
                                        new Handler().postDelayed(() -> notifyDataSetChanged(), 300);
                                    } else
                                        Log.e(TAG, "onFinish: recycler view is computing or scrolling");
                                }
                            }.start();
                            // With a result date the only action is Take test. Without one, Show
                            // Rank is also offered in the accent colour.
                            if (elementModel.getTestResultDate() != null && !elementModel.getTestResultDate().isEmpty() && !elementModel.getTestResultDate().equalsIgnoreCase("null")) {
                                holder.feedActivityNameTxt.setText("Take test".toUpperCase());
                                holder.secondActivityTxt.setVisibility(View.GONE);
                                holder.feedActivityNameTxt.setVisibility(View.VISIBLE);
                                holder.feedActivityNameTxt.setEnabled(true);

                            } else {
                                holder.feedActivityNameTxt.setText("Take test".toUpperCase());
                                holder.secondActivityTxt.setVisibility(View.VISIBLE);
                                holder.secondActivityTxt.setText("Show Rank".toUpperCase());
                                holder.feedActivityNameTxt.setVisibility(View.VISIBLE);
                                holder.secondActivityTxt.setEnabled(true);
                                holder.feedActivityNameTxt.setEnabled(true);

                                holder.secondActivityTxt.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                            }
                        }
                    }

                }

            } else if ("Notes".equalsIgnoreCase(resType)) {
                holder.feedImgView.setImageResource(R.drawable.ic_notes);
                holder.feedActivityNameTxt.setText("Read Now".toUpperCase());
                // Notes never offer audio, so the listen section left over from a video row is
                // hidden.
                holder.listenAudioLayout.setVisibility(View.GONE);
            } else if ("Reference Web Links".equalsIgnoreCase(resType)) {
                holder.feedImgView.setImageResource(R.drawable.ic_link);
                holder.feedActivityNameTxt.setText("Read Now".toUpperCase());
            } else if ("Reference Videos".equalsIgnoreCase(resType)) {
                // The popup belongs to the holder and outlives rows, so its items are cleared and
                // rebuilt. Only non-empty links get an entry; the titles are what the menu
                // listener below matches on.
                Menu menu = holder.popup.getMenu();
                if (menu.size() != 0)
                    menu.clear();
                if (!elementModel.getDownloadlink1().isEmpty()) {
                    menu.add(Menu.NONE, 1, Menu.NONE, "Low");
                }
                if (!elementModel.getDownloadlink2().isEmpty()) {
                    menu.add(Menu.NONE, 2, Menu.NONE, "Medium");
                }
                if (!elementModel.getDownloadlink3().isEmpty()) {
                    menu.add(Menu.NONE, 3, Menu.NONE, "High");
                }
                holder.feedImgView.setImageResource(R.drawable.ic_videos);
                holder.containerLayout.setEnabled(false);

                if (pausedVideoMap != null && !pausedVideoMap.isEmpty())
                    pausedVideoKeySet = pausedVideoMap.keySet();
                if (pausedVideoLinkMap != null && !pausedVideoLinkMap.isEmpty())
                    pausedVideoLinkKeySet = pausedVideoLinkMap.keySet();
                // Videos with no start date, or the literal text "null", are always watchable. Any
                // other value goes through the start-time check below.
                if (elementModel.getTestStartDate() == null || elementModel.getTestStartDate().isEmpty() || elementModel.getTestStartDate().equalsIgnoreCase("null")) {
                    holder.feedActivityNameTxt.setText("Watch Now".toUpperCase());
                    holder.feedActivityNameTxt.setEnabled(true);
                    holder.feedActivityNameTxt.setOnClickListener(activityClickListener);
                    // A row whose id is in downloadingStatus becomes the live download row;
                    // otherwise it gets the normal quality menu button.
                    if (downloadingStatus.contains(elementModel.getId())) {
                        showDownloadProgressAndCancelButton(holder, elementModel);
                    } else
                        showDownloadButton(holder);
                    // A custom player adds the listen section. When the stored track equals this
                    // element's link, ignoring case, the label shows STOP AUDIO in the warning
                    // colour.
                    if (elementModel.getVideoPlayer() != null && elementModel.getVideoPlayer().equalsIgnoreCase("custom")) {
                        holder.listenAudioLayout.setVisibility(View.VISIBLE);
                        holder.feedSecondaryActivityNameTxt.setOnClickListener(activityClickListener);
                        String url = Mellevo.getInstance().getWonderPrefs().getCurrentAudioTrack();
                        if (url != null && !url.isEmpty() && url.equalsIgnoreCase(elementModel.getResLink())) {
                            holder.feedSecondaryActivityNameTxt.setText("STOP AUDIO");
                            holder.feedSecondaryActivityNameTxt.setTextColor(context.getResources().getColor(R.color.quiz_wrong_selection));
                        }
                    } else {
                        holder.listenAudioLayout.setVisibility(View.GONE);
                    }
                } else {
                    // This cancels only the test timer; the video countdown uses videoTimer, which
                    // was already cancelled at the top of the bind.
                    if (holder.countDownTimer != null) {
                        holder.countDownTimer.cancel();
                        holder.countDownTimer = null;
                    }
                    String startDate = elementModel.getTestStartDate().replace("#", ":");
                    if (startDate != null && !startDate.isEmpty()) {
                        LocalDateTime date = stringToDate(startDate);
                        if (ServerTimeHelper.getInstance().getServerTime().isBefore(date)) {
                            long remainingTime = date.toDateTime().getMillis() - ServerTimeHelper.getInstance().getServerTime().toDateTime().getMillis();
                            long remainingSeconds = getSeconds(remainingTime);
                            // Truncated hours above 24 means at least 25 hours remain, and a
                            // static date is shown. The hour is unpadded and the minute is padded
                            // by DecimalFormat("00"), so 9:05 shows as "9:05".
                            if (getHours(remainingTime) > 24) {
                                DecimalFormat format = new DecimalFormat("00");
                                String timer = "Starts on: ".toUpperCase() + String.format("%s-%s-%s %s:%s", date.getDayOfMonth(), date.getMonthOfYear(), date.getYear(), date.getHourOfDay(), format.format((double) date.getMinuteOfHour()));
                                holder.timerTxt = timer;
                                holder.feedActivityNameTxt.setText(holder.timerTxt);
                            } else if (remainingSeconds > 0) {
                                holder.secondActivityTxt.setVisibility(View.GONE);
                                holder.dividerLineView.setVisibility(View.GONE);
                                if (holder.videoTimer == null) {
                                    holder.videoTimer = new CountDownTimer(remainingTime, 1000) {
                                        @Override
                                        public void onTick(long l) {
                                            long l1 = l / 1000;
                                            long l2 = l1 / 60;
                                            long l3 = l2 / 60;

                                            // Hours are not wrapped here, since the countdown
                                            // starts below 25 hours. For example, l = 86,461,000
                                            // gives 86461 s, 1441 min and 24 h, which formats as
                                            // "24:01:01".
                                            holder.timerTxt = String.format("%02d:%02d:%02d", l3, l2 % 60, l1 % 60);
                                            holder.feedActivityNameTxt.setText("Starts in : ".toUpperCase() + holder.timerTxt);

                                        }

                                        @Override
                                        public void onFinish() {
                                            // Unpins the holder and rebinds, so the row switches
                                            // to Watch Now.
                                            viewHolder.setIsRecyclable(true);
                                            notifyDataSetChanged();
                                        }
                                    }.start();
                                }
                            } else {
                                holder.feedActivityNameTxt.setText("Watch Now".toUpperCase());
                                holder.feedActivityNameTxt.setEnabled(true);
                                holder.feedActivityNameTxt.setOnClickListener(activityClickListener);
                                if (downloadingStatus.contains(elementModel.getId())) {
                                    showDownloadProgressAndCancelButton(holder, elementModel);
                                } else
                                    showDownloadButton(holder);
                                if (elementModel.getVideoPlayer() != null && elementModel.getVideoPlayer().equalsIgnoreCase("custom")) {
                                    holder.listenAudioLayout.setVisibility(View.VISIBLE);
                                    holder.feedSecondaryActivityNameTxt.setOnClickListener(activityClickListener);
                                    String url = Mellevo.getInstance().getWonderPrefs().getCurrentAudioTrack();
                                    if (url != null && !url.isEmpty() && url.equalsIgnoreCase(elementModel.getResLink())) {
                                        holder.feedSecondaryActivityNameTxt.setText("Stop Audio");
                                        holder.feedSecondaryActivityNameTxt.setTextColor(context.getResources().getColor(R.color.quiz_wrong_selection));
                                    }
                                } else {
                                    holder.listenAudioLayout.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            // The start time has been reached, so the row behaves like an
                            // unscheduled video.
                            holder.feedActivityNameTxt.setText("Watch Now".toUpperCase());
                            holder.feedActivityNameTxt.setEnabled(true);
                            holder.feedActivityNameTxt.setOnClickListener(activityClickListener);
                            if (downloadingStatus.contains(elementModel.getId())) {
                                showDownloadProgressAndCancelButton(holder, elementModel);
                            } else
                                showDownloadButton(holder);
                            if (elementModel.getVideoPlayer() != null && elementModel.getVideoPlayer().equalsIgnoreCase("custom")) {
                                holder.listenAudioLayout.setVisibility(View.VISIBLE);
                                holder.feedSecondaryActivityNameTxt.setOnClickListener(activityClickListener);
                                String url = Mellevo.getInstance().getWonderPrefs().getCurrentAudioTrack();
                                if (url != null && !url.isEmpty() && url.equalsIgnoreCase(elementModel.getResLink())) {
                                    holder.feedSecondaryActivityNameTxt.setText("Stop Audio");
                                    holder.feedSecondaryActivityNameTxt.setTextColor(context.getResources().getColor(R.color.quiz_wrong_selection));
                                }
                            } else {
                                holder.listenAudioLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                }

                // The chosen quality is matched by its title and sent to the activity with its
                // link. Returning false leaves the click otherwise unconsumed.
                holder.popup.setOnMenuItemClickListener(item -> {
                    switch (item.getTitle().toString()) {
                        case "Low":
                            String url1 = elementModel.getDownloadlink1();
                            LibActivity.downloadVideo(url1, elementModel);
                            break;
                        case "Medium":
                            String url2 = elementModel.getDownloadlink2();
                            LibActivity.downloadVideo(url2, elementModel);
                            break;
                        case "High":
                            String url3 = elementModel.getDownloadlink3();
                            LibActivity.downloadVideo(url3, elementModel);
                            break;
                    }
                    return false;
                });
                // The order matters here. showDownloadButton makes the icon visible and sets a
                // listener, then the listener is removed and the downloaded icon replaces the menu
                // icon.
                if (downloadedVideoMap.containsKey(elementModel.getId())) {
                    holder.downloadHolder.setVisibility(View.VISIBLE);
                    showDownloadButton(holder);
                    holder.optionMenuImgView.setOnClickListener(null);
                    holder.optionMenuImgView.setImageDrawable(ContextCompat.getDrawable(context,
                            R.drawable.ic_downloaded_chapter));
                } else if (menu.size() > 0 && !downloadingStatus.contains(elementModel.getId())) {
                    holder.downloadHolder.setVisibility((View.VISIBLE));
                    showDownloadButton(holder);
                } else {
                    holder.setIsRecyclable(true);
                    holder.downloadHolder.setVisibility(View.GONE);
                }
            } else if ("Show Related Videos".equalsIgnoreCase(resType)) {
                holder.feedActivityNameTxt.setText("SHOW");
                holder.feedImgView.setImageResource(R.drawable.ic_videos);
            } else if ("Show Solutions".equalsIgnoreCase(resType)) {
                holder.videoTimer = null;
                holder.timerTxt = "";
                holder.feedActivityNameTxt.setText(holder.timerTxt);
                holder.feedActivityNameTxt.setText("OPEN");
                holder.feedImgView.setImageResource(R.drawable.ic_link);
            } else if ("Show Work Sheet".equalsIgnoreCase(resType)) {
                holder.videoTimer = null;
                holder.timerTxt = "";
                holder.feedActivityNameTxt.setText(holder.timerTxt);
                holder.feedActivityNameTxt.setText("OPEN");
                holder.feedImgView.setImageResource(R.drawable.ic_link);
            } else {
                holder.videoTimer = null;
                holder.timerTxt = "";
                holder.feedActivityNameTxt.setText(holder.timerTxt);
                holder.feedActivityNameTxt.setText("OPEN");
                holder.feedImgView.setImageResource(R.drawable.ic_link);
            }

            // Common to every item type: the seen marker is hidden, and the element's display date
            // and name are filled in.
            holder.seenImgView.setVisibility(View.GONE);
            holder.timeAgoTxt.setText(elementModel.getDisplayDate());
            holder.feedInfoTxt.setText(elementModel.getResName());
        }
        // Every bound holder ends up pinned so that views with running timers or toggled labels
        // are not reused for other rows. Click handlers and timer finishes unpin it before they
        // trigger a refresh.
        if (viewHolder.isRecyclable())
            viewHolder.setIsRecyclable(false);
    }

    @Override
    public SectioningAdapter.GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
        // The ghost header is a plain full-width view with no content.
        View v = new View(parent.getContext());
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new SectioningAdapter.GhostHeaderViewHolder(v);
    }

    /**
     * Text containing "UTC" is parsed as a weekday, month name, time, zone and year in English. If
     * the zzz pattern throws, the single-z pattern is tried, and a second failure propagates.
     * Other text must match the ISO pattern with a literal 'Z', so no offset is applied. Null or
     * empty text yields the current device time.
     */
    private LocalDateTime stringToDate(String dateTimeStr) {
        if (dateTimeStr != null && !dateTimeStr.isEmpty()) {
            if (dateTimeStr.contains("UTC")) {
                try {
                    return LocalDateTime.parse(dateTimeStr, DateTimeFormat.forPattern("EEE MMM dd HH:mm:ss zzz yyyy").withLocale(Locale.ENGLISH));
                } catch (IllegalArgumentException ex) {
                    return LocalDateTime.parse(dateTimeStr, DateTimeFormat.forPattern("EEE MMM dd HH:mm:ss z yyyy").withLocale(Locale.ENGLISH));
                }
            } else {
                return LocalDateTime.parse(dateTimeStr, DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'"));
            }
        } else
            return LocalDateTime.now();
    }

    @Override
    public SectioningAdapter.ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Only view type 1 inflates the chapter progress layout; all other types inflate the
        // content item layout.
        if (viewType == CHAPTER_PROGRESS_VIEW) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notifi_chapter_progress_item_view,
                    parent, false);
            return new ChapterProgress(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mycontent_item_view,
                    parent, false);
            return new ItemViewHolder(view);
        }
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_chap_elements_header,
                parent, false);
        return new HeaderViewHolder(view);
    }

    /**
     * true adds the id and rebinds, so the row registers itself as downloading. false removes a
     * known id: a registered live holder gets its menu button restored directly, otherwise all
     * rows rebind. An id missing from resIdSectionList changes nothing and is only logged.
     */
    public void setDownloadingStatus(String resourceId, boolean t) {
        ChapterElementsModel element = getChapterElement(resourceId);
        if (element != null) {
            if (t) {
                downloadingStatus.add(resourceId);
                notifyAdapter(element);
            } else {
                if (downloadingStatus.contains(resourceId)) {
                    downloadingStatus.remove(resourceId);
                    if (downloadingVideoItemHolder != null) {
                        downloadingVideoItemHolder.optionMenuImgView.setVisibility(View.VISIBLE);
                        // Same behaviour as showDownloadButton, but it reads
                        // downloadingVideoItemHolder when tapped, so the popup shown is that of
                        // whichever holder is registered then.
                        downloadingVideoItemHolder.optionMenuImgView.setOnClickListener(v -> {
                            if (downloadingStatus.isEmpty()) {
                                downloadingVideoItemHolder.popup.show();
                            } else {
                                LibActivity.customSnackBar.showWithAction("Please try after the current video download has finished.", "OK", BaseTransientBottomBar.LENGTH_INDEFINITE, () ->
                                        LibActivity.customSnackBar.dismiss());
                            }
                        });
                    } else
                        notifyAdapter(element);
                }
            }
        } else
            Log.e(TAG, "setDownloadingStatus: couldn't find position");
    }

    /**
     * Copies the list's elements into sections, so adding or removing entries in the caller's list
     * afterwards does not change what is shown until setEntries is called again.
     */
    public void setEntries(List<PurchaseHistorySectionModel> historyList) {
        this.historyList = historyList;
        sections.clear();
        sections.addAll(this.historyList);
        notifyAllSectionsDataSetChanged();
    }

    /**
     * Unpins the holder so the full rebind that follows may recycle it, and forwards the tap with
     * an empty action label.
     */
    public void onChapterItemClicked(SectioningAdapter.ItemViewHolder viewHolder,
                                     ChapterElementsModel chapterElementsModel, int sectionPosition, int colPosition, View v) {
        viewHolder.setIsRecyclable(true);
        LibActivity.onItemClicked(chapterElementsModel, "", sectionPosition, colPosition);
        notifyAllSectionsDataSetChanged();
    }

    /**
     * Merges into the downloaded map: existing ids are overwritten and none are removed here. The
     * map is created if missing, then every row rebinds.
     */
    public void setupDownloadList(HashMap<String, String> downloadedVideoMap) {
        if (this.downloadedVideoMap == null)
            this.downloadedVideoMap = new HashMap<>();
        this.downloadedVideoMap.putAll(downloadedVideoMap);
        notifyDataSetChanged();
    }

    public void setupDownloadList(Set<String> pausedVideoMap, HashMap<String, String> pausedLinkMap) {

    }

    /**
     * With a registered live holder, only its menu icon is hidden. Without one, all rows rebind so
     * the downloading row can register itself during binding.
     */
    public void updateDownloadingStatus(String resourceId, int percentage, String downloadedInfo) {
        ChapterElementsModel element = getChapterElement(resourceId);
        if (element != null) {
            if (downloadingVideoItemHolder != null) {
                downloadingVideoItemHolder.optionMenuImgView.setVisibility(View.GONE);
            } else
                notifyAdapter(element);
        } else
            Log.e(TAG, "updateDownloadingStatus: couldn't find position");
    }

    /**
     * Rebinds only when the text actually changed.
     */
    public void updateUsedResStr(String usedResources) {
        if (!this.usedResources.equals(usedResources)) {
            this.usedResources = usedResources;
            notifyDataSetChanged();
        }

    }

    /**
     * Holds a content row's views plus its per-row state: a popup anchored to the menu icon, two
     * timers and the last countdown text. All of these survive rebinding, so onBindItemViewHolder
     * resets them.
     */
    private class ItemViewHolder extends SectioningAdapter.ItemViewHolder {
        private final ImageView seenImgView;
        private final ImageView feedImgView;
        private final TextView timeAgoTxt;
        private final TextView feedInfoTxt;
        private final LinearLayout containerLayout;
        private final TextView feedActivityNameTxt;
        private final TextView feedSecondaryActivityNameTxt;
        private final LinearLayout listenAudioLayout;
        private final TextView secondActivityTxt;
        private final View dividerLineView;
        private final RelativeLayout downloadHolder;
        private final ImageView optionMenuImgView;
        PopupMenu popup;
        /**
         * Counts down to a scheduled video's start.
         */
        private CountDownTimer videoTimer;
        /**
         * Counts down to a test's start, or to its end while the test is open.
         */
        private CountDownTimer countDownTimer;
        /**
         * The most recent countdown or schedule text written into the primary label.
         */
        private String timerTxt;


        public ItemViewHolder(View view) {
            super(view);

            seenImgView = view.findViewById(R.id.seenImgView);
            feedImgView = view.findViewById(R.id.feedImgView);
            timeAgoTxt = view.findViewById(R.id.timeAgoTxt);
            feedInfoTxt = view.findViewById(R.id.feedInfoTxt);
            containerLayout = view.findViewById(R.id.containerLayout);
            feedActivityNameTxt = view.findViewById(R.id.feedActivityNameTxt);
            feedSecondaryActivityNameTxt = view.findViewById(R.id.feedSecondaryActivityNameTxt);
            listenAudioLayout = view.findViewById(R.id.listenAudioLayout);
            secondActivityTxt = view.findViewById(R.id.secondActivityTxt);
            dividerLineView = view.findViewById(R.id.dividerLineView);
            downloadHolder = view.findViewById(R.id.downloadHolder);
            optionMenuImgView = view.findViewById(R.id.optionMenuImgView);
            popup = new PopupMenu(view.getContext(), optionMenuImgView);

        }

    }

    /**
     * Holder for the chapter progress layout, created for view type 1.
     */
    private class ChapterProgress extends SectioningAdapter.ItemViewHolder {
        private final ImageView chapterImageView;
        private final TextView chapterNameTxt;
        private final ProgressBar chapterProgressBar;

        public ChapterProgress(View itemView) {
            super(itemView);
            chapterImageView = itemView.findViewById(R.id.chapterImageView);
            chapterNameTxt = itemView.findViewById(R.id.chapterNameTxt);
            chapterProgressBar = itemView.findViewById(R.id.chapterProgressBar);

        }
    }

    /**
     * Header holder; titleTextView shows the section's purchase date.
     */
    private class HeaderViewHolder extends SectioningAdapter.HeaderViewHolder {
        TextView titleTextView;
        LinearLayout headerContainerLayout;

        public HeaderViewHolder(View v) {
            super(v);
            titleTextView = v.findViewById(R.id.testGenChapterHeader);
            headerContainerLayout = v.findViewById(R.id.headerContainerLayout);
        }
    }


}
