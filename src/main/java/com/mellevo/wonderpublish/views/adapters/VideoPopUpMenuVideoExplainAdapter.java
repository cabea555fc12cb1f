/*
 * Shows a pop-up list of either playback speeds or video qualities and applies the tapped choice,
 * picking the mode by whether popUpContext equals "speed" ignoring case. Each constructor sets
 * exactly one owner: a plain Context, the dialog activity or the player activity. Binding, clicks
 * and inflation branch on which owner is non-null. Every bound holder is kept in holderList, so a
 * click can reset all remembered rows to the normal colour before accenting the tapped one. The
 * chosen speed index and quality label live in static fields, so all instances share them and they
 * outlast a single pop-up.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.activity.CustomPlayerActivity;
import com.mellevo.wonderpublish.views.activity.VideoExplainationDialogActivity;

import java.util.ArrayList;
import java.util.List;

public class VideoPopUpMenuVideoExplainAdapter extends RecyclerView.Adapter<VideoPopUpMenuVideoExplainAdapter.ViewHolder> {

    private static final String TAG = "VideoPopUp Adapter";
    private final SimpleExoPlayer player;
    private CustomPlayerActivity playerActivity;
    private VideoExplainationDialogActivity activity;
    private Context mContext;
    private String[] popUpSpeedList;
    private List<Integer> popUpQualityList;
    private final String popUpContext;
    /**
     * Index of the highlighted speed row, not a speed value. It starts at 3 and, being public and
     * static, keeps the last tap across adapters and can be read or changed from outside this
     * class.
     */
    public static int selectedPlayBackSpeed = 3;
    /**
     * Static; the quality constructors store the caller's value here and a quality click stores
     * the tapped row's adapter position.
     */
    private static int selectedPlayBackQuality;
    /**
     * Grows by one entry on every bind and is not cleared here, so a recycled holder can appear
     * more than once; the click handlers only use it to reset text colours, which repeating does
     * not change.
     */
    private final List<ViewHolder> holderList;
    private boolean isLiveStream;
    /**
     * Row labels in quality mode and the source of getItemCount there; only the two quality
     * constructors set it.
     */
    private List<String> stringResolutionList;
    /**
     * Static and compared by label against stringResolutionList to mark the selected quality row;
     * each quality constructor sets it.
     */
    private static String stringQuality;


    /**
     * Speed pop-up for a caller other than the dialog activity: activity stays null, so rows use
     * mContext for colours and inflation, a tap sets the speed directly on player, and
     * isLiveStream stays false.
     */
    public VideoPopUpMenuVideoExplainAdapter(Context context, String[] popUpList, SimpleExoPlayer player, String popUpContext) {
        this.mContext = context;
        this.popUpSpeedList = popUpList;
        this.player = player;
        this.popUpContext = popUpContext;
        holderList = new ArrayList<>();
    }

    /**
     * Speed pop-up owned by the dialog activity: mContext stays null, so every colour lookup goes
     * through activity, and a tap goes to activity.changeVideoSpeed unless isLiveStream is true,
     * when only a toast is shown.
     */
    public VideoPopUpMenuVideoExplainAdapter(VideoExplainationDialogActivity activity, String[] popUpList, SimpleExoPlayer player, String popUpContext, boolean isLiveStream) {
        this.activity = activity;
        this.popUpSpeedList = popUpList;
        this.player = player;
        this.popUpContext = popUpContext;
        holderList = new ArrayList<>();
        this.isLiveStream = isLiveStream;
    }

    /**
     * Quality pop-up owned by the dialog activity; it sets stringResolutionList and stringQuality,
     * which quality binding needs.
     */
    public VideoPopUpMenuVideoExplainAdapter(VideoExplainationDialogActivity activity, List<Integer> popUpList, SimpleExoPlayer player, String popUpContext, int selectedPlayBackQuality, List<String> stringResolutionList, String stringQuality) {
        this.popUpQualityList = new ArrayList<>();
        this.popUpQualityList = popUpList;
        this.player = player;
        this.popUpContext = popUpContext;
        holderList = new ArrayList<>();
        this.activity = activity;
        // Because these fields are static, building any quality adapter replaces the selection
        // seen by every other instance.
        VideoPopUpMenuVideoExplainAdapter.selectedPlayBackQuality = selectedPlayBackQuality;
        this.stringResolutionList = stringResolutionList;
        VideoPopUpMenuVideoExplainAdapter.stringQuality = stringQuality;
    }

    /**
     * Quality pop-up owned by the player activity. The rows are labelled by height, e.g. 720 as
     * "720p"; activity stays null, so a picked height goes to playerActivity.
     */
    public VideoPopUpMenuVideoExplainAdapter(CustomPlayerActivity playerActivity, List<Integer> popUpList, SimpleExoPlayer player, String popUpContext, int selectedPlayBackQuality) {
        this.popUpQualityList = new ArrayList<>();
        this.popUpQualityList = popUpList;
        this.player = player;
        this.popUpContext = popUpContext;
        holderList = new ArrayList<>();
        this.playerActivity = playerActivity;
        VideoPopUpMenuVideoExplainAdapter.selectedPlayBackQuality = selectedPlayBackQuality;
        this.stringResolutionList = new ArrayList<>();
        for (Integer quality : popUpList) {
            this.stringResolutionList.add(String.format("%sp", quality));
        }
        // Uses the same "%sp" format as the row labels, so the selected height matches one label
        // exactly; for example, 480 gives "480p".
        VideoPopUpMenuVideoExplainAdapter.stringQuality = String.format("%sp", selectedPlayBackQuality);
    }

    /**
     * The two speed constructors leave stringResolutionList null, so they need popUpContext to be
     * "speed" for this count to work.
     */
    @Override
    public int getItemCount() {
        if (popUpContext.equalsIgnoreCase("speed")) {
            return popUpSpeedList.length;
        } else {
            return stringResolutionList.size();
        }
    }

    /**
     * The click listener is attached to popupitemholder, so the whole row is the tap target, while
     * popupitemtext only shows the label and the selection colour.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView popUpItemText;
        RelativeLayout popUpLinearLayout;

        public ViewHolder(View itemView) {
            super(itemView);

            popUpItemText = itemView.findViewById(R.id.videopopupitemtext);
            popUpLinearLayout = itemView.findViewById(R.id.popupitemholder);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (popUpContext.equalsIgnoreCase("speed")) {
            // for playback speed pop up list

            holderList.add(holder);

            holder.popUpItemText.setText(popUpSpeedList[position]);
            // A row is highlighted only when its index matches the static selection. Rows that do
            // not match are given the normal text colour.
            if (selectedPlayBackSpeed == position) {

                if (activity != null) {
                    holder.popUpItemText.setTextColor(activity.getResources().getColor(R.color.colorAccent));
                } else {
                    holder.popUpItemText.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
                }
            } else if (activity != null) {
                holder.popUpItemText.setTextColor(activity.getResources().getColor(R.color.colorActionBarText));
            } else {
                holder.popUpItemText.setTextColor(mContext.getResources().getColor(R.color.colorActionBarText));
            }
            // The listener captures position from this bind and uses it to pick the speed label,
            // while the stored selection comes from getAdapterPosition at click time.
            holder.popUpLinearLayout.setOnClickListener(v -> {

                // Only the dialog-activity speed constructor can set isLiveStream, so the toast
                // always has activity as its context.
                if (isLiveStream) {
                    Toast.makeText(activity, "Playback speed can’t be changed during Live Classes.", Toast.LENGTH_LONG).show();
                } else {

                    // Clearing every remembered row first means the tapped row is the only one
                    // left in the accent colour.
                    for (int i = 0; i < holderList.size(); i++) {
                        if (activity != null) {
                            holderList.get(i).popUpItemText.setTextColor(activity.getResources().getColor(R.color.colorActionBarText));
                        } else {
                            holderList.get(i).popUpItemText.setTextColor(mContext.getResources().getColor(R.color.colorActionBarText));
                        }
                    }


                    // Because this value is static, the next bind of any row, in this pop-up or a
                    // later one, highlights this index.
                    selectedPlayBackSpeed = holder.getAdapterPosition();

                    if (activity != null) {
                        holder.popUpItemText.setTextColor(activity.getResources().getColor(R.color.colorAccent));
                    } else {
                        holder.popUpItemText.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
                    }


                    // An owning activity receives the speed through changeVideoSpeed; "NORMAL"
                    // maps to 1.0, and a label that is not listed changes no speed even though the
                    // highlight still moves.
                    if (activity != null) {
                        switch (popUpSpeedList[position]) {
                            case "0.25":
                                activity.changeVideoSpeed(0.25f);
                                break;
                            case "0.5":
                                activity.changeVideoSpeed(0.5f);
                                break;
                            case "0.75":
                                activity.changeVideoSpeed(0.75f);
                                break;
                            case "NORMAL":
                                activity.changeVideoSpeed(1.0f);
                                break;
                            case "1.25":
                                activity.changeVideoSpeed(1.25f);
                                break;
                            case "1.5":
                                activity.changeVideoSpeed(1.5f);
                                break;
                            case "1.75":
                                activity.changeVideoSpeed(1.75f);
                                break;
                            case "2":
                                activity.changeVideoSpeed(2f);
                                break;

                        }
                    } else {
                        // Without an activity, a new PlaybackParameters goes straight to player;
                        // for example, tapping "1.5" makes playback run at 1.5 times.
                        switch (popUpSpeedList[position]) {
                            case "0.25":
                                PlaybackParameters parameters025 = new PlaybackParameters(0.25f);
                                player.setPlaybackParameters(parameters025);
                                break;
                            case "0.5":
                                PlaybackParameters parameters05 = new PlaybackParameters(0.5f);
                                player.setPlaybackParameters(parameters05);
                                break;
                            case "0.75":
                                PlaybackParameters parameters075 = new PlaybackParameters(0.75f);
                                player.setPlaybackParameters(parameters075);
                                break;
                            case "NORMAL":
                                PlaybackParameters parameters10 = new PlaybackParameters(1f);
                                player.setPlaybackParameters(parameters10);
                                break;
                            case "1.25":
                                PlaybackParameters parameters125 = new PlaybackParameters(1.25f);
                                player.setPlaybackParameters(parameters125);
                                break;
                            case "1.5":
                                PlaybackParameters parameters15 = new PlaybackParameters(1.5f);
                                player.setPlaybackParameters(parameters15);
                                break;
                            case "1.75":
                                PlaybackParameters parameters175 = new PlaybackParameters(1.75f);
                                player.setPlaybackParameters(parameters175);
                                break;
                            case "2":
                                PlaybackParameters parameters20 = new PlaybackParameters(2f);
                                player.setPlaybackParameters(parameters20);
                                break;

                        }
                    }
                }


            });

        } else {

            holderList.add(holder);
            holder.popUpItemText.setText(stringResolutionList.get(position));

            // setting color to selected item

            for (int i = 0; i < stringResolutionList.size(); i++) {
                if (stringQuality.equalsIgnoreCase(stringResolutionList.get(position))) {
                    holder.popUpItemText.setTextColor(holder.itemView.getResources().getColor(R.color.colorAccent));
                }
            }
            // A quality click resets all remembered rows to the normal colour, then records the
            // tapped row both by adapter position and by label.
            holder.popUpLinearLayout.setOnClickListener(v -> {
                for (int i = 0; i < holderList.size(); i++) {
                    holderList.get(i).popUpItemText.setTextColor(holderList.get(i).itemView.getResources().getColor(R.color.colorActionBarText));
                }


                selectedPlayBackQuality = holder.getAdapterPosition();
                // The static label becomes the highlight reference for rows bound afterwards, here
                // and in other instances, until a constructor overwrites it.
                stringQuality = stringResolutionList.get(position);
                holder.popUpItemText.setTextColor(holder.itemView.getResources().getColor(R.color.colorAccent));


                // Only the labels "High", "Medium" and "Low" trigger a quality change in the dialog
                // activity; the player activity's height labels go on to it as heights.
                switch (stringResolutionList.get(position)) {
                    // The named labels call the dialog activity, so activity must be set for them;
                    // for example, tapping "Medium" calls activity.changeVideoQuality("Medium").
                    case "High":
                        activity.changeVideoQuality(stringResolutionList.get(position));
                        break;
                    case "Medium":
                        activity.changeVideoQuality(stringResolutionList.get(position));
                        break;
                    case "Low":
                        activity.changeVideoQuality(stringResolutionList.get(position));
                        break;
                    default:
                        // Height rows from the player-activity constructor land here.
                        // popUpQualityList and stringResolutionList share indices, so tapping the
                        // "720p" row passes the matching 720. With the dialog activity, any other
                        // label changes only the highlight.
                        if (playerActivity != null) {
                            playerActivity.changeVideoQuality(popUpQualityList.get(position));
                        }
                        break;
                }
            });
        }
    }

    /**
     * Every branch inflates the same row layout. They differ only in which owner supplies the
     * LayoutInflater context, since each constructor sets just one of activity, mContext and
     * playerActivity.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (popUpContext.equalsIgnoreCase("speed")) {
            if (activity != null) {
                view = LayoutInflater.from(activity)
                        .inflate(R.layout.video_pop_up_menu_item, parent, false);
            } else {
                view = LayoutInflater.from(mContext)
                        .inflate(R.layout.video_pop_up_menu_item, parent, false);
            }
        } else {
            if (activity != null) {
                view = LayoutInflater.from(activity)
                        .inflate(R.layout.video_pop_up_menu_item, parent, false);
            } else {
                view = LayoutInflater.from(playerActivity)
                        .inflate(R.layout.video_pop_up_menu_item, parent, false);

            }

        }
        return new ViewHolder(view);
    }
}
