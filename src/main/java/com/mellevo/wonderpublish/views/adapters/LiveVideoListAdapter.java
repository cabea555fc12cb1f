/*
 * Builds one titled section of a sectioned RecyclerView list of live classes, with one row per
 * JSON object in liveVideoObjects. The header text gets a color chosen by the section name. Each
 * row shows the class name, course, chapter and a video thumbnail. When the object has a
 * startTime, the row also shows a "Starts on" or "Started on" label, chosen by comparing that time
 * with the current Asia/Kolkata time. Row buttons call back into LiveVideosActivity to play or
 * stop audio and to open the video. The playing track is kept in WonderPrefs so rebound rows can
 * restore their "Playing" state, and the constructor refreshes ServerTimeHelper, whose time later
 * decides whether audio may start.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.util.ServerTimeHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.InternetConnectionChecker;
import com.mellevo.wonderpublish.views.activity.LiveVideosActivity;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import java.util.List;
import java.util.TimeZone;
import java.util.Locale;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;

public class LiveVideoListAdapter extends Section {

    private final Context mContext;
    String sectionText;
    private JSONObject liveVideosObject;
    private String thumbnailVersion;
    private static final String TAG = "Videolink Frag";
    private final LiveVideosActivity liveClassesActivity;
    private final List<JSONObject> liveVideoObjects;
    /**
     * Written by stringToDate for one input format and by each item bind. The bind writes it
     * before reading it, so the label uses the current row's time.
     */
    String liveClassStartTime;

    /**
     * The section uses the item and header layouts given to SectionParameters. The list is kept as
     * given, and getContentItemsTotal reads its size, so it must not be null.
     */
    public LiveVideoListAdapter(Context context, String sectionText, List<JSONObject> liveVideoObjects, LiveVideosActivity liveClassesActivity) {

        super(SectionParameters.builder()
                .itemResourceId(R.layout.live_video_list_item)
                .headerResourceId(R.layout.live_videos_section_header)
                .build());
        this.mContext = context;
        this.sectionText = sectionText;
        this.liveVideoObjects = liveVideoObjects;
        this.liveClassesActivity = liveClassesActivity;
        ServerTimeHelper.getInstance().refreshAndLogTime();
    }

    /**
     * Tries four patterns in order, and an IllegalArgumentException from one moves on to the next.
     * An exception from the last pattern is not caught and reaches the caller. Null or empty input
     * returns the current device time.
     */
    private LocalDateTime stringToDate(String aDate) {
        if (aDate == null || aDate.isEmpty())
            return LocalDateTime.now();

        try {
            return LocalDateTime.parse(aDate, DateTimeFormat.forPattern("EEE MMM dd HH:mm:ss zzz yyyy").withLocale(Locale.ENGLISH));
        } catch (IllegalArgumentException pe) {
            try {
                // The trailing Z is matched as literal text, so the time is kept as written with
                // no zone conversion.
                return LocalDateTime.parse(aDate, DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'"));
            } catch (IllegalArgumentException ex) {
                try {
                    DateTimeFormatter format = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.S");
                    DateTimeFormatter fmt = DateTimeFormat.forPattern("dd-MM-yyyy hh:mma");
                    LocalDateTime d = LocalDateTime.parse(aDate, format);
                    // Only the "yyyy-MM-dd HH:mm:ss.S" branch sets liveClassStartTime, for example
                    // "2021-03-05 14:30:00.0" becomes "05-03-2021 02:30PM". The item bind sets it
                    // again for every format.
                    liveClassStartTime = d.toString(fmt);
                    // Formatting d and parsing it back gives the same date and time to the
                    // millisecond.
                    return LocalDateTime.parse(d.toString("yyyy-MM-dd'T'HH:mm:ss.SSS"), DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS"));
                } catch (IllegalArgumentException exe) {
                    return LocalDateTime.parse(aDate, DateTimeFormat.forPattern("EEE MMM dd HH:mm:ss z yyyy").withLocale(Locale.ENGLISH));
                }
            }
        }
    }

    @Override
    public int getContentItemsTotal() {
        // The header declared in SectionParameters is not counted here.
        return liveVideoObjects.size();
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder) {
        HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
        headerViewHolder.liveClassesSectionTitle.setText(sectionText);

        // Matching ignores case. Any other section name leaves the view's current text color in
        // place.
        if(sectionText.equalsIgnoreCase("Live Classes")){
            headerViewHolder.liveClassesSectionTitle.setTextColor(mContext.getResources().getColor(R.color.main_theme_red));
        }else if(sectionText.equalsIgnoreCase("Upcoming Classes")){
            headerViewHolder.liveClassesSectionTitle.setTextColor(mContext.getResources().getColor(R.color.quiz_right_selection));
        }else if(sectionText.equalsIgnoreCase("Completed Classes")){
            headerViewHolder.liveClassesSectionTitle.setTextColor(mContext.getResources().getColor(R.color.video_title_color_land));
        }
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        try {
            LiveVideoListAdapter.ItemViewHolder itemViewHolder = (LiveVideoListAdapter.ItemViewHolder) viewHolder;

            String videoThumbnailUrl;

            // position indexes liveVideoObjects directly, and an empty list binds nothing.
            if (liveVideoObjects != null && liveVideoObjects.size() > 0) {

                // optString returns an empty string for a missing key, so the isEmpty test is what
                // sends rows without a startTime to the else branch.
                if (liveVideoObjects.get(position).optString("startTime") != null && !liveVideoObjects.get(position).optString("startTime").isEmpty()) {

                    // Every "~" is replaced by ":", so "2021-03-05 14~30~00.0" becomes "2021-03-05
                    // 14:30:00.0" before parsing.
                    String endDate = liveVideoObjects.get(position).optString("startTime").replace("~", ":");
                    LocalDateTime localEndDate = stringToDate(endDate);
                    liveClassStartTime = localEndDate.toString("dd-MM-yyyy hh:mma");
                    // The current Asia/Kolkata wall time prints in ISO form such as
                    // "2021-03-05T14:30:00.123". The "T" becomes a space and the part after "." is
                    // cut, giving "2021-03-05 14:30:00", which parses back without milliseconds.
                    LocalDateTime localNowDate = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").parseLocalDateTime(LocalDateTime.now(DateTimeZone.forTimeZone(TimeZone.getTimeZone("Asia/Kolkata"))).toString().replace("T", " ").split("\\.")[0]);

                    // Both local times are converted with the device default zone, so the
                    // difference is the gap between the two wall-clock times. A start time equal
                    // to now counts as started.
                    long expTime = localEndDate.toDateTime().getMillis();
                    long presTime = localNowDate.toDateTime().getMillis();

                    long timeLeft = expTime - presTime;
                    itemViewHolder.endDateTxt.setVisibility(View.VISIBLE);
                    if (timeLeft > 0) {
                        String timeStamp = "Starts on: " + liveClassStartTime;
                        itemViewHolder.endDateTxt.setText(timeStamp);
                        itemViewHolder.endDateTxt.setBackground(mContext.getResources().getDrawable(R.drawable.tags_selected_boundary));
                        itemViewHolder.endDateTxt.setTextColor(mContext.getResources().getColor(R.color.white));
                        // Rows with a start time are never recycled.
                        itemViewHolder.setIsRecyclable(false);
                    } else {
                        String timeStamp = "Started on: " + liveClassStartTime;
                        itemViewHolder.endDateTxt.setText(timeStamp);
                        itemViewHolder.endDateTxt.setBackground(mContext.getResources().getDrawable(R.drawable.tags_unselected_boundary));
                        itemViewHolder.endDateTxt.setTextColor(mContext.getResources().getColor(R.color.black));
                        itemViewHolder.setIsRecyclable(false);
                    }

                    // optBoolean gives false for a missing "live" key, which hides the live tag.
                    if (liveVideoObjects.get(position).optBoolean("live")) {
                        itemViewHolder.livestatusTxt.setVisibility(View.VISIBLE);
                    } else {
                        itemViewHolder.livestatusTxt.setVisibility(View.GONE);
                    }

                } else {
                    // Rows without a start time hide the date label and make the holder recyclable
                    // again, undoing an earlier bind's setting.
                    itemViewHolder.endDateTxt.setVisibility(View.GONE);
                    itemViewHolder.setIsRecyclable(true);
                }

                itemViewHolder.mVideoLinkTitle.setText(liveVideoObjects.get(position).optString("name"));
                itemViewHolder.courseTitle.setText(liveVideoObjects.get(position).optString("bookTitle"));
                itemViewHolder.chapterTitle.setText(liveVideoObjects.get(position).optString("chapterName"));

                // For jwplayer links, the media id is the text after the last "/", up to its first
                // "-" if any.
                if (liveVideoObjects.get(position).optString("resLink").contains("jwplayer") || liveVideoObjects.get(position).optString("resLink").contains("jwplatform")) {
                    // For example, a resLink ending in "/media/abc123-xyz.js" gives the poster URL
                    // for "abc123". A link with no "/" uses its whole text up to the first "-".
                    videoThumbnailUrl = "https://cdn.jwplayer.com/v2/media/" + liveVideoObjects.get(position).optString("resLink").substring(liveVideoObjects.get(position).optString("resLink").lastIndexOf("/") + 1).split("-")[0] + "/poster.jpg?width=720";
                } else if (liveVideoObjects.get(position).optString("resLink") != null && !liveVideoObjects.get(position).optString("resLink").isEmpty() && liveVideoObjects.get(position).optString("resLink").contains("vimeo")) {
                    videoThumbnailUrl = "https://i.vimeocdn.com/video/982818779_640x360.jpg?r=pad";
                } else {
                    // Any other link, including an empty one, is placed into the path unchanged as
                    // the video id.
                    videoThumbnailUrl = "https://i.ytimg.com/vi/" + liveVideoObjects.get(position).optString("resLink") + "/0.jpg?sqp=-oaymwEZCOgCEMoBSFXyq4qpAwsIARUAAIhCGAFwAQ==&rs=AOn4CLBilBbDRvGZxa9XbFa4MHTPTUc-uA";
                }
                // The stored track is compared with this row's resLink, ignoring case, and a
                // matching row shows "Playing" and the stop button. A non-matching row is reset
                // only if its reused holder still shows "Playing" from another row.
                String audioUrl = Mellevo.getInstance().getWonderPrefs().getCurrentAudioTrack();
                if (audioUrl != null && !audioUrl.isEmpty()) {

                    if (audioUrl.equalsIgnoreCase(liveVideoObjects.get(position).optString("resLink"))) {
                        itemViewHolder.playAudio.setText("Playing");
                        itemViewHolder.stopAudio.setVisibility(View.VISIBLE);
                    } else if (itemViewHolder.playAudio.getText().toString().equalsIgnoreCase("Playing")) {
                        itemViewHolder.playAudio.setText("Play Audio");
                        itemViewHolder.stopAudio.setVisibility(View.GONE);
                    }

                } else {
                    itemViewHolder.playAudio.setText("Play Audio");
                    itemViewHolder.stopAudio.setVisibility(View.GONE);
                }
                // Taps do nothing while the label reads "Playing". With a start time, playback
                // begins only once that time is at or before ServerTimeHelper's server time, not
                // the Asia/Kolkata clock used for the label; otherwise a toast shows the start
                // time. Rows without a start time play at once, and with no network only a toast
                // is shown.
                itemViewHolder.playAudio.setOnClickListener(view -> {
                    InternetConnectionChecker connection_checker = new InternetConnectionChecker();
                    if (connection_checker.isNetworkConnected(mContext)) {
                        if (!itemViewHolder.playAudio.getText().toString().equalsIgnoreCase("Playing")) {


                            if (liveVideoObjects.get(position).optString("startTime") != null && !liveVideoObjects.get(position).optString("startTime").isEmpty()) {
                                String endDate = liveVideoObjects.get(position).optString("startTime").replace("~", ":");
                                LocalDateTime localEndDate = stringToDate(endDate);
                                if (localEndDate.toDateTime().getMillis() - ServerTimeHelper.getInstance().getServerTime().toDateTime().getMillis() <= 0) {

                                    // Storing resLink as the current track lets later binds of any
                                    // row restore or clear the "Playing" label.
                                    liveClassesActivity.onAudioClicked(liveVideoObjects.get(position).optString("resId"));
                                    itemViewHolder.playAudio.setText("Playing");
                                    itemViewHolder.stopAudio.setVisibility(View.VISIBLE);
                                    Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack(liveVideoObjects.get(position).optString("resLink"));
                                } else {
                                    DateTimeFormatter fmt = DateTimeFormat.forPattern("dd-MM-yyyy hh:mma");
                                    // The toast formats the already parsed start time.
                                    String formattedEndDate = localEndDate.toString(fmt);
                                    Toast.makeText(mContext, "This class has not started yet. It will start on " + formattedEndDate, Toast.LENGTH_SHORT).show();
                                }
                            } else {

                                liveClassesActivity.onAudioClicked(liveVideoObjects.get(position).optString("resId"));
                                itemViewHolder.playAudio.setText("Playing");
                                itemViewHolder.stopAudio.setVisibility(View.VISIBLE);
                                Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack(liveVideoObjects.get(position).optString("resLink"));
                            }
                        }
                    } else {
                        Toast.makeText(mContext, "No Network Available.", Toast.LENGTH_SHORT).show();
                    }

                });
                // Storing an empty track makes the next bind of every row take the no-track branch
                // and show "Play Audio".
                itemViewHolder.stopAudio.setOnClickListener(view -> {

                    liveClassesActivity.stopAudio();
                    itemViewHolder.playAudio.setText("Play Audio");
                    itemViewHolder.stopAudio.setVisibility(View.GONE);
                    Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack("");
                });

                // Opens the video by its resId, whatever the start time.
                itemViewHolder.videoLayout.setOnClickListener(view -> {
                    liveClassesActivity.onVideoClicked(liveVideoObjects.get(position).optString("resId"));

                });

                // DiskCacheStrategy.DATA keeps only the downloaded bytes on disk. The same
                // placeholder shows while loading and on failure.
                RequestBuilder<Drawable> requestBuilder;
                requestBuilder = Glide.with(mContext)
                        .load(videoThumbnailUrl)
                        .placeholder(R.drawable.video_placeholder)
                        .diskCacheStrategy(DiskCacheStrategy.DATA);

                requestBuilder.error(R.drawable.video_placeholder).into(itemViewHolder.mVideoThumbNail);
            }

        } catch (Resources.NotFoundException e) {
            // A missing drawable or color resource, or any other exception, is printed and the
            // rest of the bind is skipped, which leaves the row partly filled.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds each row's views, looked up once when the row layout is inflated.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView mVideoLinkTitle, courseTitle, chapterTitle, playAudio, stopAudio, endDateTxt, livestatusTxt;
        LinearLayout videoLayout;
        ImageView mVideoThumbNail;

        RelativeLayout videoMainLayout;
        RelativeLayout videoThumbnailLayout;

        ItemViewHolder(View view) {
            super(view);

            mVideoLinkTitle = view.findViewById(R.id.videolinktitle);
            mVideoThumbNail = view.findViewById(R.id.videolinkthumbnail);
            videoMainLayout = view.findViewById(R.id.videoMainLayout);
            videoThumbnailLayout = view.findViewById(R.id.videothumbnaillayout);
            videoLayout = view.findViewById(R.id.videolayout);
            endDateTxt = view.findViewById(R.id.endDateTxt);
            playAudio = view.findViewById(R.id.showaudioview);
            stopAudio = view.findViewById(R.id.stopAudio);
            courseTitle = view.findViewById(R.id.coursetitle);
            chapterTitle = view.findViewById(R.id.chaptertitle);
            livestatusTxt = view.findViewById(R.id.liveClassStatusTxt);
        }
    }

    /**
     * Holds the title view of the section header layout.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        final TextView liveClassesSectionTitle;

        HeaderViewHolder(View view) {
            super(view);
            liveClassesSectionTitle = view.findViewById(R.id.liveClassSectionTitle);
        }
    }

}
