/*
 * Shows chapter resources in a list with sticky headers, one section per purchase date, and picks
 * an icon, an action label and extra controls for each item from its resource type. The fragment
 * supplies sections through setEntries, answers clicks, download requests and id lookups, and
 * reports download progress through setupDownloadList, setDownloadingStatus and
 * updateDownloadingStatus. Those calls fill the in-memory sets of downloading and downloaded ids
 * that each bind reads. Video and test items compare their start, end and result times with
 * ServerTimeHelper's server time and may run per-holder countdowns. Every bind leaves its holder
 * non-recyclable; a click or a timer finishing makes it recyclable again.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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
import com.mellevo.wonderpublish.views.fragment.AllElementsFragment;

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
 * Every section has a header and none has a footer. Item counts come from each section's list of
 * chapter elements, so the adapter shows nothing until setEntries has been called.
 */
public class ChapterAllElementsAdapter extends SectioningAdapter {
    private static final String TAG = "AllElementsAdapter";
    /**
     * historyList keeps the list last passed to setEntries. sections is a separate copy that every
     * count and bind reads, so later changes to the caller's list are not seen until setEntries
     * runs again.
     */
    List<PurchaseHistorySectionModel> historyList;
    ArrayList<PurchaseHistorySectionModel> sections = new ArrayList<>();

    private final Context context;
    private final AllElementsFragment fragment;
    /**
     * An id's index in this list is the position passed to fragment.getChapterElementModel, so the
     * list must stay in the same order as the fragment's elements.
     */
    private final List<String> resIdSectionList;
    private final DisplayMetrics metrics;
    /**
     * Computed once in the constructor from the display metrics, from 73 and 41 through
     * Utils.calculateDPI.
     */
    private final int imageWidth, imageHeight;

    /**
     * onCreateItemViewHolder compares the item type only with CHAPTER_PROGRESS_VIEW. Any other
     * type, FEED_VIEW included, gets the feed layout.
     */
    private final int CHAPTER_PROGRESS_VIEW = 1;
    private final int FEED_VIEW = 2;

    private int downloadPercentage;
    private final int downloadingVideoSectionIndex = -1;
    private final int downloadingVideoPosition = -1;
    /**
     * Holder most recently bound while its video was downloading. When this is set,
     * setDownloadingStatus and updateDownloadingStatus change its views directly instead of
     * rebinding the list.
     */
    private ItemViewHolder downloadingVideoItemHolder;
    /**
     * Ids of videos whose download is in progress. While it is not empty, no item's quality popup
     * will open; a snackbar is shown instead.
     */
    private HashSet<String> downloadingStatus;
    /**
     * Keyed by element id. An id present here makes the video item show the downloaded icon and
     * removes the click on its overflow icon.
     */
    private HashMap<String,String> downloadedVideoMap;
    private String downloadedProgressText;
    /**
     * Replaced with the key set of the paused-download map only when that map is non-empty.
     * Otherwise it keeps its earlier value.
     */
    private Set<String> pausedVideoKeySet;
    private Set<String> pausedVideoLinkKeySet;


    /**
     * Ids the user has opened. A bind checks it for the substring ",id,", so an id matches only
     * when commas surround it in this string.
     */
    private String usedResources;

    /**
     * Stores its collaborators and starts with empty download collections. It asks
     * ServerTimeHelper to refresh its time once; every later bind reads getServerTime from that
     * helper to choose between labels and countdowns.
     */
    public ChapterAllElementsAdapter(Context context, List<String> resIdSectionList,
                                     String usedResources,
                                     AllElementsFragment fragment) {

        this.context = context;
        metrics = context.getResources().getDisplayMetrics();
        this.fragment = fragment;
        this.usedResources = usedResources;
        this.resIdSectionList = resIdSectionList;

        imageWidth = Utils.calculateDPI(73, metrics);
        imageHeight = Utils.calculateDPI(41, metrics);

        downloadingStatus = new HashSet<>();
        downloadedVideoMap = new HashMap<>();
        ServerTimeHelper.getInstance().refreshAndLogTime();
    }

    /**
     * Looks the id up by its index in resIdSectionList and asks the fragment for the model at that
     * index. For example, with the list ["a","b","c"] and id "b", it asks for position 1. indexOf
     * returns the first match, so a duplicate id always maps to its first position. An unknown id
     * returns null, and both status methods log that case.
     */
    private ChapterElementsModel getChapterElement(String id) {
        if (resIdSectionList.contains(id)) {
            int position = resIdSectionList.indexOf(id);
            return fragment.getChapterElementModel(position);
        }
        return null;
    }

    @Override
    public boolean doesSectionHaveHeader(int sectionIndex) {
        return true;
    }

    @Override
    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    @Override
    public int getNumberOfItemsInSection(int sectionIndex) {
        return sections.get(sectionIndex).getChapterElementsModels().size();
    }

    @Override
    public int getNumberOfSections() {
        return sections.size();
    }

    /**
     * Adds nothing to the base behaviour. The item type handed to onCreateItemViewHolder is
     * whatever SectioningAdapter reports.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        // attachToRoot is false because RecyclerView attaches the returned view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_chap_elements_header, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public SectioningAdapter.ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {

        // Only CHAPTER_PROGRESS_VIEW gets the chapter-progress layout. Every other type is a feed
        // item.
        if (itemType == CHAPTER_PROGRESS_VIEW) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notifi_chapter_progress_item_view, parent, false);
            return new ChapterProgress(v);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notifi_feed_item_view, parent, false);
            return new ItemViewHolder(view);
        }
    }

    @Override
    public SectioningAdapter.GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
        // The ghost header is an empty plain View, as wide as the parent and wrapping its height,
        // with no content of its own.
        View v = new View(parent.getContext());
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new SectioningAdapter.GhostHeaderViewHolder(v);
    }

    @Override
    public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder viewHolder, int section, int headerType) {
        // The section's purchased date string is shown exactly as it is stored.
        String date = sections.get(section).getPurchasedDate();
        HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerViewHolder.titleTextView.getLayoutParams();
        // setMargins takes pixels, so the 20-pixel top gap does not scale with screen density. The
        // params belong to the title view and are applied again through setLayoutParams on each
        // bind.
        params.setMargins(0, 20, 0, 0);

        headerViewHolder.headerContainerLayout.setVisibility(View.VISIBLE);
        headerViewHolder.titleTextView.setLayoutParams(params);

        headerViewHolder.titleTextView.setText(date);
    }

    @Override
    public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder viewHolder, int section, int position, int type) {
        // Read on every bind, but only the Reference Videos branch uses it.
        HashMap<String, Long> downloadingHash = Mellevo.getInstance().getWonderPrefs().getVideoDownloadPausedMap();

            // ChapterProgress holders are left as inflated; no data is bound to them.
            if (viewHolder instanceof ChapterProgress) {
                ChapterProgress chapterProgress = (ChapterProgress) viewHolder;
            } else if (viewHolder instanceof ItemViewHolder) {
                ChapterElementsModel elementsModel = sections.get(section).getChapterElementsModels().get(position);

                // usedResources is a comma separated list of the ids the user has already opened
                boolean isSeen = usedResources.contains("," + elementsModel.getId() + ",");
                // The next few steps reset state that a recycled holder may still carry from
                // another element. The old video timer is cancelled so it cannot keep writing a
                // countdown into views that now show a different item.
                ItemViewHolder elementsViewHolder = (ItemViewHolder) viewHolder;
                elementsViewHolder.containerLayout.setEnabled(true);

                elementsViewHolder.feedActivityNameTxt.setEnabled(false);
                elementsViewHolder.dividerLineView.setVisibility(View.GONE);
                elementsViewHolder.secondActivityTxt.setVisibility(View.GONE);
                if (elementsViewHolder.videoTimer != null)
                    elementsViewHolder.videoTimer.cancel();
                elementsViewHolder.videoTimer = null;
                elementsViewHolder.timerTxt = "";
                elementsViewHolder.feedActivityNameTxt.setText(elementsViewHolder.timerTxt);


                // The row click gets this adapter plus the holder, model, section and position, so
                // the listener can call back into the adapter.
                elementsViewHolder.containerLayout.setOnClickListener(new ChapterAllElementsClickListener(this, viewHolder, elementsModel, section, position));

                // One listener serves every action text, and the label currently shown decides
                // what happens. The fragment hears the label first. With a network, "LISTEN NOW"
                // turns the secondary label to red "STOP AUDIO" and saves this item's resLink as
                // the current track. Because a later bind compares the stored track with resLink,
                // that item keeps showing STOP AUDIO. Labels are matched ignoring case, so
                // renaming a label anywhere changes behaviour.
                View.OnClickListener onClickListener = v -> {
                    // The holder is released first. The audio branches below pin it again so the
                    // toggled label is not lost to recycling.
                    viewHolder.setIsRecyclable(true);
                    TextView textView = (TextView) v;
                    fragment.onItemClicked(elementsModel, textView.getText().toString(), section, position);

                    if(new NetworkChecker().isNetworkAvailable(context)) {
                        if (textView.getText().toString().equalsIgnoreCase("LISTEN NOW")) {
                            elementsViewHolder.feedSecondaryActivityNameTxt.setText("STOP AUDIO");
                            elementsViewHolder.feedSecondaryActivityNameTxt.setTextColor(context.getResources().getColor(R.color.quiz_wrong_selection));
                            Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack(elementsModel.getResLink());
                            viewHolder.setIsRecyclable(false);
                        } else if (textView.getText().toString().equalsIgnoreCase("Stop Audio")) {
                            elementsViewHolder.feedSecondaryActivityNameTxt.setText("LISTEN NOW");
                            elementsViewHolder.feedSecondaryActivityNameTxt.setTextColor(context.getResources().getColor(R.color.wsTimelineColor));
                            Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack("");
                            viewHolder.setIsRecyclable(false);
                        } else if (textView.getText().toString().equalsIgnoreCase("Watch Now")) {
                            elementsViewHolder.feedSecondaryActivityNameTxt.setText("LISTEN NOW");
                            elementsViewHolder.feedSecondaryActivityNameTxt.setTextColor(context.getResources().getColor(R.color.wsTimelineColor));
                            Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack("");
                            viewHolder.setIsRecyclable(false);
                        }
                    }

                    // Starting a test or practice does not refresh the list; it only disables the
                    // tapped text so it cannot be tapped twice. Every other label, LEARN and SHOW
                    // RANK included, rebinds all sections.
                    if(!(textView.getText().toString().equalsIgnoreCase("RE-ATTEMPT") || textView.getText().toString().equalsIgnoreCase("PRACTICE NOW") || textView.getText().toString().equalsIgnoreCase("TAKE TEST"))) {
                            notifyAllSectionsDataSetChanged();
                    }
                    else{
                        elementsViewHolder.feedActivityNameTxt.setEnabled(false);
                        elementsViewHolder.feedActivityNameTxt.setClickable(false);
                    }
                };

                // resType is matched ignoring case. A type that matches no branch falls through to
                // the final else and is labelled OPEN.
                String resType = elementsModel.getResType();
                if ("Notes".equalsIgnoreCase(resType)) {
                        elementsViewHolder.feedImgView.setImageResource(R.drawable.ic_read_notes);
                        elementsViewHolder.feedActivityNameTxt.setText("Read Now".toUpperCase());
                        elementsViewHolder.listenAudioLayout.setVisibility(View.GONE);
                } else if ("Reference Web Links".equalsIgnoreCase(resType)) {
                        elementsViewHolder.feedImgView.setImageResource(R.drawable.ic_link_res);
                        elementsViewHolder.feedActivityNameTxt.setText("Read Now".toUpperCase());
                } else if ("Flash cards".equalsIgnoreCase(resType) || "KeyValues".equalsIgnoreCase(resType)) {
                        elementsViewHolder.feedImgView.setImageResource(R.drawable.ic_revision);
                        elementsViewHolder.feedActivityNameTxt.setText("REVISE NOW");
                } else if ("Reference Videos".equalsIgnoreCase(resType)) {
                        // The quality menu is rebuilt on every bind, with one entry for each
                        // non-empty download link. For example, if only links 1 and 3 are set, it
                        // lists Low and High. The popup listener below switches on these exact
                        // titles, so titles and cases must stay in step. All three link getters
                        // must return non-null strings.
                        Menu menu = elementsViewHolder.popup.getMenu();
                        if (menu.size() != 0)
                            menu.clear();
                        if (!elementsModel.getDownloadlink1().isEmpty())
                            menu.add(Menu.NONE, 1, Menu.NONE, "Low");
                        if (!elementsModel.getDownloadlink2().isEmpty())
                            menu.add(Menu.NONE, 2, Menu.NONE, "Medium");
                        if (!elementsModel.getDownloadlink3().isEmpty())
                            menu.add(Menu.NONE, 3, Menu.NONE, "High");

                        elementsViewHolder.feedImgView.setImageResource(R.drawable.ic_youtube_logo);
                        // The row itself is disabled for videos, so only the action texts and the
                        // overflow icon respond.
                        elementsViewHolder.containerLayout.setEnabled(false);

                        if (downloadingHash != null && !downloadingHash.isEmpty())
                            pausedVideoKeySet = downloadingHash.keySet();

                        // A video with no start date is available at once: Watch Now is enabled,
                        // and the download controls depend on whether its id is downloading.
                        if(elementsModel.getTestStartDate() == null || elementsModel.getTestStartDate().isEmpty()){
                            elementsViewHolder.feedActivityNameTxt.setText("Watch Now".toUpperCase());
                            elementsViewHolder.feedActivityNameTxt.setEnabled(true);
                            elementsViewHolder.feedActivityNameTxt.setOnClickListener(onClickListener);
                            if (downloadingStatus.contains(elementsModel.getId()))
                                showDownloadProgressAndCancelButton(elementsViewHolder, elementsModel);
                            else
                                showDownloadButton(elementsViewHolder);

                            // Only the custom player gets a listen-audio row. Its label is STOP
                            // AUDIO only when the stored track equals this item's resLink,
                            // ignoring case.
                            if (elementsModel.getVideoPlayer() != null && elementsModel.getVideoPlayer().equalsIgnoreCase("custom")) {
                                elementsViewHolder.listenAudioLayout.setVisibility(View.VISIBLE);
                                elementsViewHolder.feedSecondaryActivityNameTxt.setOnClickListener(onClickListener);
                                String storedAudioLink = Mellevo.getInstance().getWonderPrefs().getCurrentAudioTrack();
                                if (storedAudioLink != null && !storedAudioLink.isEmpty() && storedAudioLink.equalsIgnoreCase(elementsModel.getResLink())) {
                                    elementsViewHolder.feedSecondaryActivityNameTxt.setText("STOP AUDIO");
                                    elementsViewHolder.feedSecondaryActivityNameTxt.setTextColor(context.getResources().getColor(R.color.quiz_wrong_selection));
                                } else {
                                    elementsViewHolder.feedSecondaryActivityNameTxt.setText("LISTEN NOW");
                                    elementsViewHolder.feedSecondaryActivityNameTxt.setTextColor(context.getResources().getColor(R.color.wsTimelineColor));
                                }
                            } else {
                                elementsViewHolder.listenAudioLayout.setVisibility(View.GONE);
                            }
                        }else{
                            // Cancels a test timer that a recycled holder may still be running
                            // before it shows this video.
                            if(elementsViewHolder.countDownTimer != null){
                                elementsViewHolder.countDownTimer.cancel();
                                elementsViewHolder.countDownTimer = null;
                            }

                            String testStartDate = elementsModel.getTestStartDate();
                            // Stored dates use '#' where stringToDate's patterns expect ':'.
                            testStartDate = testStartDate.replace("#",":");

                            if(testStartDate != null && !testStartDate.isEmpty()){


                                LocalDateTime startDate = stringToDate(testStartDate);

                                // There are three cases. For example, 90,000,000 ms left is 25
                                // whole hours, which is more than 24, so a fixed "STARTS ON" text
                                // is shown. 3,600,500 ms gives 1 hour and 3600 seconds, so a live
                                // countdown runs. 500 ms gives 0 seconds, so the item falls
                                // through to Watch Now.
                                if(ServerTimeHelper.getInstance().getServerTime().isBefore(startDate)) {
                                    long diff = startDate.toDateTime().getMillis() - ServerTimeHelper.getInstance().getServerTime().toDateTime().getMillis();
                                    long timeRemainingInSeconds = getSeconds(diff);
                                    long hours = getHours(diff);

                                    if(hours > 24){
                                        DecimalFormat dtf = new DecimalFormat("00");
                                        // Day, month and hour are not zero-padded, while dtf pads
                                        // the minute, so minute 5 appears as "05" and hour 9 as
                                        // "9".
                                        String dateTime =  String.format("%s-%s-%s %s:%s",
                                                startDate.getDayOfMonth(),
                                                startDate.getMonthOfYear(),
                                                startDate.getYear(),
                                                startDate.getHourOfDay(),
                                                dtf.format(startDate.getMinuteOfHour()));
                                        elementsViewHolder.timerTxt = "Starts on: ".toUpperCase()+dateTime;
                                        elementsViewHolder.feedActivityNameTxt.setText(elementsViewHolder.timerTxt);
                                    }
                                    else if(timeRemainingInSeconds > 0){
                                        elementsViewHolder.secondActivityTxt.setVisibility(View.GONE);
                                        elementsViewHolder.dividerLineView.setVisibility(View.GONE);

                                        // This is always null here because the bind cleared it
                                        // above. Each bind therefore starts a fresh one-second
                                        // countdown lasting diff milliseconds.
                                        if(elementsViewHolder.videoTimer == null){
                                            elementsViewHolder.videoTimer = new CountDownTimer(diff, 1000){
                                                @Override
                                                public void onTick(long millisUntilFinished) {
                                                    long seconds =  millisUntilFinished / 1000;
                                                    long minutes = seconds / 60;
                                                    long h = minutes / 60;
                                                    // Hours are shown in full. This branch only runs
                                                    // when fewer than 25 hours remain, so 3 h 4 m 5 s
                                                    // shows as "03:04:05".
                                                    elementsViewHolder.timerTxt = String.format("%02d:%02d:%02d",h, minutes%60, seconds%60);
                                                    elementsViewHolder.feedActivityNameTxt.setText("Starts in : ".toUpperCase() + elementsViewHolder.timerTxt);
                                                }

                                                @Override
                                                public void onFinish() {
                                                    // On finishing, the holder is released and every
                                                    // item is rebound, so the start time is checked
                                                    // again against server time.
                                                    viewHolder.setIsRecyclable(true);
                                                    notifyDataSetChanged();
                                                }
                                            }.start();
                                        }
                                    }else{
                                        // Fewer than one whole second remains, so the video is
                                        // treated as already available.
                                        elementsViewHolder.feedActivityNameTxt.setText("Watch Now".toUpperCase());
                                        elementsViewHolder.feedActivityNameTxt.setEnabled(true);
                                        elementsViewHolder.feedActivityNameTxt.setOnClickListener(onClickListener);
                                        if (downloadingStatus.contains(elementsModel.getId()))
                                            showDownloadProgressAndCancelButton(elementsViewHolder, elementsModel);
                                        else
                                            showDownloadButton(elementsViewHolder);

                                        if ("custom".equalsIgnoreCase(elementsModel.getVideoPlayer())) {
                                            elementsViewHolder.listenAudioLayout.setVisibility(View.VISIBLE);
                                            elementsViewHolder.feedSecondaryActivityNameTxt.setOnClickListener(onClickListener);
                                            String storedAudioLink = Mellevo.getInstance().getWonderPrefs().getCurrentAudioTrack();
                                            if (storedAudioLink != null && !storedAudioLink.isEmpty() && storedAudioLink.equalsIgnoreCase(elementsModel.getResLink())) {
                                                elementsViewHolder.feedSecondaryActivityNameTxt.setText("Stop Audio");
                                                elementsViewHolder.feedSecondaryActivityNameTxt.setTextColor(context.getResources().getColor(R.color.quiz_wrong_selection));
                                            } else {
                                                elementsViewHolder.feedSecondaryActivityNameTxt.setText("LISTEN NOW");
                                                elementsViewHolder.feedSecondaryActivityNameTxt.setTextColor(context.getResources().getColor(R.color.wsTimelineColor));
                                            }
                                        } else {
                                            elementsViewHolder.listenAudioLayout.setVisibility(View.GONE);
                                        }
                                    }
                                }else{
                                    // Server time is at or past the start, so the video is
                                    // available and gets the same controls as an undated video.
                                    elementsViewHolder.feedActivityNameTxt.setText("Watch Now".toUpperCase());
                                    elementsViewHolder.feedActivityNameTxt.setEnabled(true);
                                    elementsViewHolder.feedActivityNameTxt.setOnClickListener(onClickListener);
                                    if (downloadingStatus.contains(elementsModel.getId()))
                                        showDownloadProgressAndCancelButton(elementsViewHolder, elementsModel);
                                    else
                                        showDownloadButton(elementsViewHolder);

                                    if ("custom".equalsIgnoreCase(elementsModel.getVideoPlayer())) {
                                        elementsViewHolder.listenAudioLayout.setVisibility(View.VISIBLE);
                                        elementsViewHolder.feedSecondaryActivityNameTxt.setOnClickListener(onClickListener);
                                        String storedAudioLink = Mellevo.getInstance().getWonderPrefs().getCurrentAudioTrack();
                                        if (storedAudioLink != null && !storedAudioLink.isEmpty() && storedAudioLink.equalsIgnoreCase(elementsModel.getResLink())) {
                                            elementsViewHolder.feedSecondaryActivityNameTxt.setText("Stop Audio");
                                            elementsViewHolder.feedSecondaryActivityNameTxt.setTextColor(context.getResources().getColor(R.color.quiz_wrong_selection));
                                        } else {
                                            elementsViewHolder.feedSecondaryActivityNameTxt.setText("LISTEN NOW");
                                            elementsViewHolder.feedSecondaryActivityNameTxt.setTextColor(context.getResources().getColor(R.color.wsTimelineColor));
                                        }
                                    } else {
                                        elementsViewHolder.listenAudioLayout.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }


                        // Maps the chosen title back to its link and hands the link and model to
                        // the fragment to download. It returns false, which tells PopupMenu the
                        // click was not consumed.
                        elementsViewHolder.popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {

                                switch (item.getTitle().toString()) {
                                    case "Low":
                                        String videoLowLink = elementsModel.getDownloadlink1();
                                        fragment.downloadVideo(videoLowLink, elementsModel);
                                        break;
                                    case "Medium":
                                        String videoMediumLink = elementsModel.getDownloadlink2();
                                        fragment.downloadVideo(videoMediumLink, elementsModel);
                                        break;
                                    case "High":
                                        String videoHighLink = elementsModel.getDownloadlink3();
                                        fragment.downloadVideo(videoHighLink, elementsModel);
                                        break;
                                }
                                return false;
                            }
                        });

                        //Show Download Button for Videos
                        if(downloadedVideoMap.containsKey(elementsModel.getId())) {
                            elementsViewHolder.downloadHolder.setVisibility(View.VISIBLE);
                            showDownloadButton(elementsViewHolder);
                            // This must follow showDownloadButton, which attaches the popup
                            // listener. Clearing it afterwards leaves a downloaded video with no
                            // menu.
                            elementsViewHolder.optionMenuImgView.setOnClickListener(null);
                            elementsViewHolder.optionMenuImgView.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_downloaded_chapter));
                        } else if(menu.size() > 0 && !downloadingStatus.contains(elementsModel.getId())) {
                            elementsViewHolder.downloadHolder.setVisibility(View.VISIBLE);
                            showDownloadButton(elementsViewHolder);
                        } else{
                            elementsViewHolder.setIsRecyclable(true);
                            elementsViewHolder.downloadHolder.setVisibility(View.GONE);
                        }

                } else if ("Show Related Videos".equalsIgnoreCase(resType)) {
                        elementsViewHolder.feedActivityNameTxt.setText("SHOW");
                        elementsViewHolder.feedImgView.setImageResource(R.drawable.ic_youtube_logo);

                } else if ("QA".equalsIgnoreCase(resType)) {
                        elementsViewHolder.feedImgView.setImageResource(R.drawable.ic_practice_test);
                        elementsViewHolder.feedActivityNameTxt.setText("Show".toUpperCase());
                } else if ("Multiple Choice Questions".equalsIgnoreCase(resType)
                        || "Fill in the blanks".equalsIgnoreCase(resType)
                        || "Match the answers".equalsIgnoreCase(resType)) {
                            elementsViewHolder.feedImgView.setImageResource(R.drawable.ic_practice_test);
                            // A start date that is missing, empty or the text "null" counts as
                            // none. Only a dated test can show RE-ATTEMPT, and only once its id
                            // appears in usedResources.
                            if(elementsModel.getTestStartDate() != null && !elementsModel.getTestStartDate().equalsIgnoreCase("null") && !elementsModel.getTestStartDate().isEmpty())
                                elementsViewHolder.feedActivityNameTxt.setText(isSeen ? "Re-Attempt".toUpperCase() : "Practice Now".toUpperCase());
                            else
                                elementsViewHolder.feedActivityNameTxt.setText("Practice Now".toUpperCase());

                            elementsViewHolder.secondActivityTxt.setText("Learn".toUpperCase());
                            elementsViewHolder.secondActivityTxt.setVisibility(View.VISIBLE);

                            elementsViewHolder.secondActivityTxt.setOnClickListener(onClickListener);
                            elementsViewHolder.feedActivityNameTxt.setOnClickListener(onClickListener);

                            elementsViewHolder.secondActivityTxt.setEnabled(true);
                            elementsViewHolder.feedActivityNameTxt.setEnabled(true);
                            // Disabling the row leaves only the two action texts tappable.
                            elementsViewHolder.containerLayout.setEnabled(false);

                            // Any earlier test timer on this holder is cancelled before the dates
                            // are checked, so a reused holder cannot tick for a different test.
                            if(elementsModel.getTestStartDate() != null && !elementsModel.getTestStartDate().equalsIgnoreCase("null")) {
                                if(elementsViewHolder.countDownTimer != null){
                                    elementsViewHolder.countDownTimer.cancel();
                                    elementsViewHolder.countDownTimer = null;
                                }

                                String testStartDate = elementsModel.getTestStartDate();
                                testStartDate = testStartDate.replace("#",":");

                                if(testStartDate != null && !testStartDate.isEmpty()){

                                    // A start date is expected to come with an end date, because
                                    // the end date is read and parsed alongside it.
                                    String testEndDate = elementsModel.getTestEndDate();
                                    testEndDate = testEndDate.replace("#",":");

                                    LocalDateTime startDate = stringToDate(testStartDate);
                                    LocalDateTime endDate = stringToDate(testEndDate);

                                    // Before the start, a test within 2 whole hours gets a
                                    // countdown with the second action hidden. For example,
                                    // 9,000,000 ms left truncates to 2 hours and counts down,
                                    // while 10,800,000 ms is 3 hours and does not. In both cases
                                    // the label is then set to "STARTS ON" with the date and both
                                    // texts are disabled. When a countdown runs, its ticks replace
                                    // that label every second.
                                    if(ServerTimeHelper.getInstance().getServerTime().isBefore(startDate)) {
                                        long diff = startDate.toDateTime().getMillis() - ServerTimeHelper.getInstance().getServerTime().toDateTime().getMillis();
                                        long hours = getHours(diff);
                                        if (hours <= 2) {
                                            elementsViewHolder.secondActivityTxt.setVisibility(View.GONE);
                                            elementsViewHolder.dividerLineView.setVisibility(View.GONE);

                                            elementsViewHolder.countDownTimer = new CountDownTimer(diff, 1000) {
                                                @Override
                                                public void onTick(long millisUntilFinished) {
                                                    long seconds = millisUntilFinished / 1000;
                                                    long minutes = seconds / 60;
                                                    long h = minutes / 60;
                                                    // Because at most 2 whole hours remain here, h % 24
                                                    // equals h, and the time shows as hh:mm:ss.
                                                    elementsViewHolder.timerTxt = String.format("%02d:%02d:%02d", h % 24, minutes % 60, seconds % 60);
                                                    elementsViewHolder.feedActivityNameTxt.setText("Starts in : ".toUpperCase() + elementsViewHolder.timerTxt);
                                                }

                                                @Override
                                                public void onFinish() {
                                                    viewHolder.setIsRecyclable(true);
                                                    notifyDataSetChanged();
                                                }
                                            }.start();
                                        } else {
                                            elementsViewHolder.secondActivityTxt.setVisibility(View.VISIBLE);
                                            elementsViewHolder.dividerLineView.setVisibility(View.VISIBLE);
                                        }
                                        // The date shows day-month-year without padding.
                                        String dateTime =  String.format("%s-%s-%s",startDate.getDayOfMonth(),startDate.getMonthOfYear(),startDate.getYear());
                                        elementsViewHolder.feedActivityNameTxt.setText("Starts on : ".toUpperCase()+dateTime);

                                        // LocalDateTime's ISO text has the form date T time with
                                        // milliseconds. Taking the part after T and dropping
                                        // everything from the dot turns "14:30:00.000" into
                                        // "14:30:00".
                                        String time = startDate.toString().split("T")[1].split(" ")[0].split("\\.")[0];
                                        elementsViewHolder.secondActivityTxt.setText(time);
                                        elementsViewHolder.secondActivityTxt.setTextColor(ContextCompat.getColor(context,R.color.wsTimelineColor));

                                        elementsViewHolder.secondActivityTxt.setEnabled(false);
                                        elementsViewHolder.feedActivityNameTxt.setEnabled(false);
                                    }else{
                                        // After the end, SHOW RANK is enabled when there is no
                                        // result date or the result date has passed. Otherwise the
                                        // label shows when the results come out, and it is
                                        // disabled.
                                        if(ServerTimeHelper.getInstance().getServerTime().isAfter(endDate)){
                                            if(elementsModel.getTestResultDate() == null || elementsModel.getTestResultDate().isEmpty() || elementsModel.getTestResultDate().equalsIgnoreCase("null")){
                                                elementsViewHolder.feedActivityNameTxt.setText("Show rank".toUpperCase());
                                                elementsViewHolder.secondActivityTxt.setVisibility(View.GONE);
                                                elementsViewHolder.dividerLineView.setVisibility(View.GONE);

                                                elementsViewHolder.secondActivityTxt.setEnabled(false);
                                                elementsViewHolder.feedActivityNameTxt.setEnabled(true);
                                                elementsViewHolder.feedActivityNameTxt.setVisibility(View.VISIBLE);
                                            }else{
                                                String resultDateString = elementsModel.getTestResultDate().replace("#", ":");
                                                LocalDateTime resultDate = stringToDate(resultDateString);
                                                if(ServerTimeHelper.getInstance().getServerTime().isAfter(resultDate)){
                                                    elementsViewHolder.feedActivityNameTxt.setText("Show rank".toUpperCase());
                                                    elementsViewHolder.secondActivityTxt.setVisibility(View.GONE);
                                                    elementsViewHolder.dividerLineView.setVisibility(View.GONE);

                                                    elementsViewHolder.secondActivityTxt.setEnabled(false);
                                                    elementsViewHolder.feedActivityNameTxt.setEnabled(true);
                                                    elementsViewHolder.feedActivityNameTxt.setVisibility(View.VISIBLE);

                                                }else{
                                                    String resultDateText = String.format("%s-%s-%s ",resultDate.getDayOfMonth(),resultDate.getMonthOfYear(),resultDate.getYear());
                                                    // Removing ".000" leaves hh:mm:ss only when the
                                                    // result time has zero milliseconds.
                                                    String resultTimeText = resultDate.toString().split("T")[1].replace(".000","");

                                                    elementsViewHolder.secondActivityTxt.setVisibility(View.GONE);
                                                    elementsViewHolder.dividerLineView.setVisibility(View.GONE);

                                                    elementsViewHolder.secondActivityTxt.setEnabled(false);
                                                    elementsViewHolder.feedActivityNameTxt.setText("Results On :".toUpperCase()+resultDateText+resultTimeText);

                                                    elementsViewHolder.feedActivityNameTxt.setEnabled(false);
                                                    elementsViewHolder.feedActivityNameTxt.setVisibility(View.VISIBLE);
                                                }
                                            }

                                        }else {

                                            // While the test window is open, a timer that does
                                            // nothing on each tick waits for the end time, then
                                            // rebinds so the item switches to its after-end state.
                                            long diff = endDate.toDateTime().getMillis() - ServerTimeHelper.getInstance().getServerTime().toDateTime().getMillis();

                                            // refresh the list once the test window has closed
                                            elementsViewHolder.countDownTimer = new CountDownTimer(diff, 1000) {
                                                @Override
                                                public void onTick(long millisUntilFinished) { }

                                                @Override
                                                public void onFinish() {

                                                    // RecyclerView throws IllegalStateException when
                                                    // notified while it computes layout or scrolls. The
                                                    // check is therefore retried every 300 ms until the
                                                    // list is idle, and the refresh itself is also
                                                    // posted 300 ms later.
                                                    if (!ChapterAllElementsAdapter.this.fragment.isRecyclerComputingOrScrolling()) {
                                                        viewHolder.setIsRecyclable(true);
                                                        new Handler().postDelayed(() -> notifyDataSetChanged(), 300);
                                                    } else {
                                                        Log.e(TAG, "onFinish: recycler view is computing or scrolling");
                                                        // this::onFinish refers to the timer's own onFinish,
                                                        // so the same check runs again later.
                                                        new Handler().postDelayed(this::onFinish, 300);
                                                    }
                                                }
                                            }.start();

                                            // With a result date set, only the take or re-attempt
                                            // action is shown. Without one, a second SHOW RANK
                                            // action in the accent colour is also shown and
                                            // enabled.
                                            if (elementsModel.getTestResultDate() != null && !elementsModel.getTestResultDate().isEmpty() && !elementsModel.getTestResultDate().equalsIgnoreCase("null")) {
                                                elementsViewHolder.feedActivityNameTxt.setText(isSeen ? "Re-Attempt".toUpperCase() : "Take test".toUpperCase());
                                                elementsViewHolder.secondActivityTxt.setVisibility(View.GONE);

                                                elementsViewHolder.feedActivityNameTxt.setVisibility(View.VISIBLE);
                                                elementsViewHolder.feedActivityNameTxt.setEnabled(true);
                                            } else {
                                                elementsViewHolder.feedActivityNameTxt.setText(isSeen ? "Re-Attempt".toUpperCase() : "Take test".toUpperCase());
                                                elementsViewHolder.secondActivityTxt.setVisibility(View.VISIBLE);
                                                elementsViewHolder.secondActivityTxt.setText("Show Rank".toUpperCase());
                                                elementsViewHolder.feedActivityNameTxt.setVisibility(View.VISIBLE);

                                                elementsViewHolder.secondActivityTxt.setEnabled(true);
                                                elementsViewHolder.feedActivityNameTxt.setEnabled(true);
                                                elementsViewHolder.secondActivityTxt.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                                            }
                                        }
                                    }
                                }
                            }
                } else if ("Show Work Sheet".equalsIgnoreCase(resType) || "Show Solutions".equalsIgnoreCase(resType)) {
                        // Worksheets and solutions get the same OPEN label and link icon as
                        // unknown types. The empty text is replaced at once by OPEN.
                        elementsViewHolder.videoTimer = null;
                        elementsViewHolder.timerTxt = "";
                        elementsViewHolder.feedActivityNameTxt.setText(elementsViewHolder.timerTxt);
                        elementsViewHolder.feedActivityNameTxt.setText("OPEN");
                        elementsViewHolder.feedImgView.setImageResource(R.drawable.ic_link_res);

                } else {
                        elementsViewHolder.videoTimer = null;
                        elementsViewHolder.timerTxt = "";
                        elementsViewHolder.feedActivityNameTxt.setText(elementsViewHolder.timerTxt);
                        elementsViewHolder.feedActivityNameTxt.setText("OPEN");
                        elementsViewHolder.feedImgView.setImageResource(R.drawable.ic_link_res);
                }
                // The seen tick follows the same usedResources check that chose between RE-ATTEMPT
                // and TAKE TEST or PRACTICE NOW.
                if (isSeen)
                    elementsViewHolder.seenImgView.setVisibility(View.VISIBLE);
                else
                    elementsViewHolder.seenImgView.setVisibility(View.GONE);
                elementsViewHolder.timeAgoTxt.setText(elementsModel.getDisplayDate());
                elementsViewHolder.feedInfoTxt.setText(elementsModel.getResName());
            }
        // Every bind ends with the holder non-recyclable, so its timers, popup and listeners stay
        // with this item. It becomes recyclable again through a click, onElementClick or a timer's
        // onFinish.
        if (viewHolder.isRecyclable())
            viewHolder.setIsRecyclable(false);
    }

    /**
     * Whole hours, truncated at each division. For example, 7,199,999 ms becomes 7199 s, then 119
     * min, then 1 h. A negative difference gives zero or less.
     */
    private long getHours(long timeInMillis){
        long seconds =  timeInMillis / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        return hours;
    }
    /**
     * Whole seconds, truncated. For example, 999 ms gives 0, which the video branch treats as
     * already started.
     */
    private long getSeconds(long timeInMillis){
        long seconds =  timeInMillis / 1000;
        return seconds;
    }

    /**
     * Handles a row click. It releases the holder, passes the fragment an empty label because no
     * action text was tapped, and rebinds all sections.
     */
    void onElementClick(SectioningAdapter.ItemViewHolder viewHolder, ChapterElementsModel elementsModel, int section, int position, View v) {

        viewHolder.setIsRecyclable(true);
        fragment.onItemClicked(elementsModel,"", section, position);
        notifyAllSectionsDataSetChanged();
    }

    /**
     * Rebinds all sections, but only when some section's element list contains the model by
     * equals. It stops at the first match, so a model found in several sections triggers a single
     * refresh.
     */
    private void notifyAdapter(ChapterElementsModel elementsModel) {
        for (int i = 0; i < sections.size(); i++) {
            if (sections.get(i).getChapterElementsModels().contains(elementsModel)) {
                notifyAllSectionsDataSetChanged();
                break;
            }

        }
    }

    /**
     * Shows the overflow icon and makes it open the quality popup, but only while no download is
     * in progress anywhere in the list. Otherwise it shows an indefinite snackbar whose OK button
     * dismisses it.
     */
    private void showDownloadButton(ItemViewHolder elementsViewHolder) {
        elementsViewHolder.optionMenuImgView.setVisibility(View.VISIBLE);
            elementsViewHolder.optionMenuImgView.setOnClickListener(v -> {
                if (downloadingStatus.isEmpty()) {
                    elementsViewHolder.popup.show();
                } else {
                    fragment.customSnackbar.showWithAction("Please try after the current video download has finished.", "OK", BaseTransientBottomBar.LENGTH_INDEFINITE,() -> fragment.customSnackbar.dismiss());
                }
            });
    }

    /**
     * Remembers this holder as the one showing a download and removes its overflow click, so the
     * status methods can later update its icon directly without a full rebind.
     */
    private void showDownloadProgressAndCancelButton(ItemViewHolder elementsViewHolder, ChapterElementsModel elementsModel) {
        Log.e(TAG, "showDownloadProgressAndCancelButton: " + downloadPercentage + "%");
            downloadingVideoItemHolder = elementsViewHolder;
            downloadingVideoItemHolder.optionMenuImgView.setOnClickListener(null);
    }

    /**
     * Merges into the existing collections rather than replacing them, so ids are never removed
     * here. Only setDownloadingStatus with false takes an id out of the downloading set.
     * Afterwards every item is rebound.
     */
    public void setupDownloadList(Set<String> downList, HashMap<String, String> downVideoHash) {
        if (downloadingStatus == null)
            downloadingStatus = new HashSet<>();

        downloadingStatus.addAll(downList);

        if (downloadedVideoMap == null)
            downloadedVideoMap = new HashMap<>();

        downloadedVideoMap.putAll(downVideoHash);

        notifyDataSetChanged();
    }

    /**
     * Replaces the section contents and rebinds every section. Since sections is cleared and
     * refilled instead of reassigned, the adapter keeps its own list object.
     */
    public void setEntries(List<PurchaseHistorySectionModel> sectionModels) {
        historyList = sectionModels;
        sections.clear();
        sections.addAll(historyList);
        notifyAllSectionsDataSetChanged();
    }

    /**
     * Adds downloaded videos only and leaves the downloading set as it is, then rebinds.
     */
    public void setupDownloadList(HashMap<String, String> downVideoHash) {
        if (downloadedVideoMap == null)
            downloadedVideoMap = new HashMap<>();

        downloadedVideoMap.putAll(downVideoHash);

        notifyDataSetChanged();
    }


    /**
     * An empty or null input returns the device's current local time. Text containing "UTC" is
     * parsed with an English day-and-month pattern using the long zone form, then with the short
     * form if the first throws IllegalArgumentException. All other text must match the ISO pattern
     * with a literal trailing Z. A failure in the last pattern tried reaches the bind that called
     * it.
     */
    private LocalDateTime stringToDate(String _date) {
        if (_date == null || _date.isEmpty()) {
            return LocalDateTime.now();
        }
        if(_date.contains("UTC")){
            LocalDateTime dateTime;
            try {
                DateTimeFormatter formatter = DateTimeFormat.forPattern("EEE MMM dd HH:mm:ss zzz yyyy").withLocale(Locale.ENGLISH);
                dateTime = LocalDateTime.parse(_date, formatter);
            }catch (IllegalArgumentException e){
                DateTimeFormatter formatter = DateTimeFormat.forPattern("EEE MMM dd HH:mm:ss z yyyy").withLocale(Locale.ENGLISH);
                dateTime = LocalDateTime.parse(_date, formatter);
            }

            return dateTime;
        }else{
            DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");
            LocalDateTime dateTime = LocalDateTime.parse(_date, formatter);
            return dateTime;
        }

    }

    /**
     * Ids the fragment does not know are only logged. A started download is recorded and the list
     * rebound. A finished one is removed, but only if it was recorded. The remembered holder then
     * gets its icon and popup click back directly, using the same rule as showDownloadButton, or
     * the list is rebound when no holder is remembered.
     */
    public void setDownloadingStatus(String videoId, boolean isOnGoing) {
        ChapterElementsModel model = getChapterElement(videoId);
        if (model != null) {
            if (isOnGoing) {
                downloadingStatus.add(videoId);
                notifyAdapter(model);
            } else if (downloadingStatus.contains(videoId)) {
                downloadingStatus.remove(videoId);
                if (downloadingVideoItemHolder != null) {
                    downloadingVideoItemHolder.optionMenuImgView.setVisibility(View.VISIBLE);
                    downloadingVideoItemHolder.optionMenuImgView.setOnClickListener(v -> {
                        if (downloadingStatus.isEmpty()) {
                            downloadingVideoItemHolder.popup.show();
                        } else {
                            fragment.customSnackbar.showWithAction("Please try after the current video download has finished.", "OK", BaseTransientBottomBar.LENGTH_INDEFINITE, () -> fragment.customSnackbar.dismiss());
                        }
                    });
                } else {
                    notifyAdapter(model);
                }
            }
        } else {
            Log.e(TAG, "setDownloadingStatus: couldn't find position");
        }
    }

    /**
     * With a remembered downloading holder, only its overflow icon is hidden. Otherwise the list
     * is rebound when the model is in a section.
     */
    public void updateDownloadingStatus(String videoId, int percentage, String progressTxt) {
        ChapterElementsModel model = getChapterElement(videoId);
        if (model != null) {
            if (downloadingVideoItemHolder != null) {
                downloadingVideoItemHolder.optionMenuImgView.setVisibility(View.GONE);
            } else {
                notifyAdapter(model);
            }
        }else {
            Log.e(TAG, "updateDownloadingStatus: couldn't find position");
        }
    }

    /**
     * Rebinds only when the text actually differs, so repeated calls with the same string cost
     * nothing. The current value must be non-null because equals is called on it.
     */
    public void updateUsedResStr(String usedResources) {

        if (!this.usedResources.equals(usedResources)) {
            this.usedResources = usedResources;
            notifyDataSetChanged();
        }
    }


    /**
     * Holds one feed row's views plus its per-row state: the quality popup, two timers and the
     * last timer text. Binding cancels and replaces these so a reused row cannot carry over
     * another item's state.
     */
    private class ItemViewHolder extends SectioningAdapter.ItemViewHolder {
        private final TextView feedActivityNameTxt;
        private final TextView feedSecondaryActivityNameTxt;
        private final TextView secondActivityTxt;
        private final TextView timeAgoTxt;
        private final TextView feedInfoTxt;
        private final ImageView seenImgView;
        private final View dividerLineView;
        private final ImageView feedImgView;
        private final RelativeLayout downloadHolder;
        private final ImageView optionMenuImgView;
        /**
         * Anchored to the overflow icon. Its menu is cleared and refilled on each video bind.
         */
        PopupMenu popup;
        /**
         * countDownTimer serves tests and videos that wait for a start; videoTimer holds the video
         * start countdown. Each is cleared at a different point in the bind.
         */
        private CountDownTimer countDownTimer;
        private CountDownTimer videoTimer;
        /**
         * The last text a countdown wrote, prefixed to the label on each tick. It is reset to
         * empty at the start of every bind.
         */
        private String timerTxt;

        private final LinearLayout containerLayout;
        private final LinearLayout listenAudioLayout;

        public ItemViewHolder(View itemView) {
            super(itemView);

            this.seenImgView = itemView.findViewById(R.id.seenImgView);
            this.feedImgView = itemView.findViewById(R.id.feedImgView);
            this.timeAgoTxt = itemView.findViewById(R.id.timeAgoTxt);
            this.feedInfoTxt = itemView.findViewById(R.id.feedInfoTxt);
            this.containerLayout = itemView.findViewById(R.id.containerLayout);
            this.feedActivityNameTxt = itemView.findViewById(R.id.feedActivityNameTxt);
            this.feedSecondaryActivityNameTxt = itemView.findViewById(R.id.feedSecondaryActivityNameTxt);
            this.listenAudioLayout = itemView.findViewById(R.id.listenAudioLayout);
            this.secondActivityTxt = itemView.findViewById(R.id.secondActivityTxt);
            this.dividerLineView = itemView.findViewById(R.id.dividerLineView);
            this.downloadHolder = itemView.findViewById(R.id.downloadHolder);
            this.optionMenuImgView = itemView.findViewById(R.id.optionMenuImgView);

            // Created once per holder, so menu items must be cleared before they are added again.
            popup = new PopupMenu(itemView.getContext(), this.optionMenuImgView);
        }
    }


    /**
     * Header row. The bind sets its title to the section's date and a top margin.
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
     * Finds the chapter image, name and progress bar in the progress layout. The bind leaves them
     * as inflated.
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
}
