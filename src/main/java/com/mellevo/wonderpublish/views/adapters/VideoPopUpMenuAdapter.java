/*
 * Backs a video player's pop-up menu, listing either playback speeds or quality heights depending
 * on popUpContext. Speed rows highlight the row index held in the static selectedPlayBackSpeed. A
 * click recolours every holder bound so far, stores the new index, and applies the speed through
 * CustomMediaPlayer.changeVideoSpeed when an activity was given, or else by setting
 * PlaybackParameters on the player. Quality rows show values such as "720p", highlight the one
 * equal to the static selectedPlayBackQuality, and send a click to changeVideoQuality. Both
 * selections are static, so they outlive any one pop-up and are shared by every instance.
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
import com.mellevo.wonderpublish.views.activity.CustomMediaPlayer;
import com.mellevo.wonderpublish.views.activity.CustomPlayerActivity;

import java.util.ArrayList;
import java.util.List;

public class VideoPopUpMenuAdapter extends RecyclerView.Adapter<VideoPopUpMenuAdapter.ViewHolder> {

 private static final String TAG = "VideoPopUp Adapter";
 private Context mContext;
 /**
  * Speed labels; clicks recognise only "0.25", "0.5", "0.75", "NORMAL", "1.25", "1.5", "1.75" and
  * "2", so any other label highlights but changes no speed.
  */
 private String[] popUpSpeedList;
 private List<String> stringResolutionList;
 private List<Integer> popUpQualityList;
 /**
  * Every bind appends its holder and nothing removes it, so a click can recolour the same holder
  * more than once, which is harmless.
  */
 private final List<ViewHolder> holderList;
 private final SimpleExoPlayer player;
 /**
  * "speed", ignoring case, selects speed mode; any other value selects quality mode.
  */
 private final String popUpContext;
 /**
  * Holds a row index, not a speed value, and starts at index 3; static, so the next pop-up opens
  * with the last choice highlighted.
  */
 public static int selectedPlayBackSpeed = 3;
 /**
  * Static and overwritten by each quality constructor; bind compares it with the quality values,
  * and a click stores the chosen quality value.
  */
 private static int selectedPlayBackQuality;
 private static String stringQuality;
 private CustomMediaPlayer activity;
 private CustomPlayerActivity playerActivity;
 /**
  * When set, the quality count is one less than the list size.
  */
 private boolean isJwplayer;
 private boolean isVimeo;
 /**
  * When set, speed clicks show a toast instead of changing speed.
  */
 private boolean isLiveStream;

 /**
  * With a plain Context, activity stays null, so speed clicks call setPlaybackParameters on player
  * directly.
  */
 public VideoPopUpMenuAdapter(Context mContext, String[] popUpSpeedList, SimpleExoPlayer player, String popUpContext) {
  this.mContext = mContext;
  this.popUpSpeedList = popUpSpeedList;
  this.player = player;
  this.popUpContext = popUpContext;
  holderList = new ArrayList<>();
 }

 /**
  * Speed constructor for CustomMediaPlayer; the only speed path where isLiveStream can be true, so
  * the toast always has a non-null activity.
  */
 public VideoPopUpMenuAdapter(CustomMediaPlayer activity, String[] popUpSpeedList, SimpleExoPlayer player, String popUpContext, boolean isLiveStream) {
  this.activity = activity;
  this.popUpSpeedList = popUpSpeedList;
  this.player = player;
  this.popUpContext = popUpContext;
  holderList = new ArrayList<>();
  this.isLiveStream = isLiveStream;
 }

 /**
  * Overwrites the shared static quality with the caller's current value.
  */
 public VideoPopUpMenuAdapter(CustomMediaPlayer activity, List<Integer> popUpQualityList, SimpleExoPlayer player, String popUpContext, int selectedPlayBackQuality, boolean isJwplayer, boolean isVimeo, boolean isLiveStream) {
  this.popUpQualityList = new ArrayList<>();
  this.popUpQualityList = popUpQualityList;
  this.player = player;
  this.popUpContext = popUpContext;
  holderList = new ArrayList<>();
  this.activity = activity;
  VideoPopUpMenuAdapter.selectedPlayBackQuality = selectedPlayBackQuality;
  this.isJwplayer = isJwplayer;
  this.isVimeo = isVimeo;
  this.isLiveStream = isLiveStream;
 }

 /**
  * The boolean order here is isLiveStream then isVimeo, the reverse of the other eight-argument
  * constructor.
  */
 public VideoPopUpMenuAdapter(CustomMediaPlayer activity, List<Integer> popUpQualityList, SimpleExoPlayer player, String popUpContext, int selectedPlayBackQuality, List<String> stringResolutionList, String stringQuality, boolean isJwplayer, boolean isLiveStream, boolean isVimeo) {
  this.popUpQualityList = new ArrayList<>();
  this.popUpQualityList = popUpQualityList;
  this.player = player;
  this.popUpContext = popUpContext;
  holderList = new ArrayList<>();
  this.activity = activity;
  VideoPopUpMenuAdapter.selectedPlayBackQuality = selectedPlayBackQuality;
  this.stringResolutionList = stringResolutionList;
  VideoPopUpMenuAdapter.stringQuality = stringQuality;
  this.isJwplayer = isJwplayer;
  this.isLiveStream = isLiveStream;
  this.isVimeo = isVimeo;
 }

 /**
  * isVimeo and isLiveStream stay false with this constructor.
  */
 public VideoPopUpMenuAdapter(CustomMediaPlayer activity, List<Integer> popUpQualityList, SimpleExoPlayer player, String popUpContext, int selectedPlayBackQuality, boolean isJwplayer) {
  this.popUpQualityList = new ArrayList<>();
  this.popUpQualityList = popUpQualityList;
  this.player = player;
  this.popUpContext = popUpContext;
  holderList = new ArrayList<>();
  this.activity = activity;
  VideoPopUpMenuAdapter.selectedPlayBackQuality = selectedPlayBackQuality;
  this.isJwplayer = isJwplayer;
 }

 /**
  * Only playerActivity is set here; quality binding then colours rows through their own views and
  * forwards the picked quality to playerActivity.
  */
 public VideoPopUpMenuAdapter(CustomPlayerActivity playerActivity, List<Integer> popUpQualityList, SimpleExoPlayer player, String popUpContext, int selectedPlayBackQuality) {
  this.popUpQualityList = new ArrayList<>();
  this.popUpQualityList = popUpQualityList;
  this.player = player;
  this.popUpContext = popUpContext;
  holderList = new ArrayList<>();
  this.playerActivity = playerActivity;
  VideoPopUpMenuAdapter.selectedPlayBackQuality = selectedPlayBackQuality;
 }

 @Override
 public VideoPopUpMenuAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
  View view;
  // The inflater's context is activity if set; otherwise mContext in speed mode or playerActivity
  // in quality mode.
  if (popUpContext.equalsIgnoreCase("speed")) {
   if (activity != null)
    view = LayoutInflater.from(activity).inflate(R.layout.video_pop_up_menu_item, parent, false);
   else
    view = LayoutInflater.from(mContext).inflate(R.layout.video_pop_up_menu_item, parent, false);
  } else {
   if (activity != null) {
    view = LayoutInflater.from(activity).inflate(R.layout.video_pop_up_menu_item, parent, false);
   } else
    view = LayoutInflater.from(playerActivity).inflate(R.layout.video_pop_up_menu_item, parent, false);
  }
  return new ViewHolder(view);
 }

 @Override
 public void onBindViewHolder(VideoPopUpMenuAdapter.ViewHolder holder, int position) {
  if (popUpContext.equalsIgnoreCase("speed")) {
   holderList.add(holder);
   holder.popUpItemText.setText(popUpSpeedList[position]);
   // Compares the stored index with this row's position.
   if (selectedPlayBackSpeed == position) {
    if (activity != null) {
     holder.popUpItemText.setTextColor(activity.getResources().getColor(R.color.colorAccent));
    } else
     holder.popUpItemText.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
   } else if (activity != null) {
    holder.popUpItemText.setTextColor(activity.getResources().getColor(R.color.colorActionBarText));
   } else
    holder.popUpItemText.setTextColor(mContext.getResources().getColor(R.color.colorActionBarText));
   holder.popUpLinearLayout.setOnClickListener(view -> {

    if (isLiveStream) {
     Toast.makeText(activity, "Cannot change playback speed for Live Classes.", Toast.LENGTH_LONG).show();
    } else {

     // Clears the highlight on every holder seen so far before marking the clicked row.
     for (int i = 0; i < holderList.size(); i++) {
      if (activity != null) {
       holderList.get(i).popUpItemText.setTextColor(activity.getResources().getColor(R.color.colorActionBarText));
      } else
       holderList.get(i).popUpItemText.setTextColor(mContext.getResources().getColor(R.color.colorActionBarText));
     }
     // Stores the adapter position at click time, while the switch below uses the position
     // captured at bind.
     selectedPlayBackSpeed = holder.getAdapterPosition();
     if (activity != null) {
      holder.popUpItemText.setTextColor(activity.getResources().getColor(R.color.colorAccent));
     } else
      holder.popUpItemText.setTextColor(mContext.getResources().getColor(R.color.colorAccent));

     if (activity != null) {
      // Matches the label exactly; e.g. "NORMAL" maps to 1.0f and "2" to 2.0f.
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
        activity.changeVideoSpeed(2.0f);
        break;
      }
     } else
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
        PlaybackParameters parameters10 = new PlaybackParameters(1.0f);
        player.setPlaybackParameters(parameters10);
        break;
       case "1.25":
        PlaybackParameters parameters125 = new PlaybackParameters(1.25f);
        player.setPlaybackParameters(parameters125);
        break;
       case "1.5":
        PlaybackParameters parameters15 = new PlaybackParameters(1.50f);
        player.setPlaybackParameters(parameters15);
        break;
       case "1.75":
        PlaybackParameters parameters175 = new PlaybackParameters(1.75f);
        player.setPlaybackParameters(parameters175);
        break;
       case "2":
        PlaybackParameters parameters20 = new PlaybackParameters(2.0f);
        player.setPlaybackParameters(parameters20);
        break;
      }
    }
   });
  } else {
   holderList.add(holder);
   // Formats the height as text, e.g. 720 becomes "720p".
   holder.popUpItemText.setText(String.format("%sp", popUpQualityList.get(position).toString()));
   // The test never uses i, so the result equals one comparison; a match sets the accent colour,
   // and nothing here sets the normal colour.
   for (int i = 0; i < popUpQualityList.size(); i++) {
    // The Integer is unboxed, so this compares values, e.g. 480 == 480.
    if (selectedPlayBackQuality == popUpQualityList.get(position))
     holder.popUpItemText.setTextColor(holder.itemView.getResources().getColor(R.color.colorAccent));
   }
   holder.popUpLinearLayout.setOnClickListener(view -> {
    for (int i = 0; i < holderList.size(); i++) {
     holderList.get(i).popUpItemText.setTextColor(holderList.get(i).itemView.getResources().getColor(R.color.colorActionBarText));
    }
    // Stores the quality value, matching the next bind's value comparison.
    selectedPlayBackQuality = popUpQualityList.get(position);
    holder.popUpItemText.setTextColor(holder.itemView.getResources().getColor(R.color.colorAccent));
    // Each listed height is forwarded unchanged; any other value, e.g. 1440, is still highlighted
    // and stored but sends no change.
    switch (popUpQualityList.get(position)) {
     case 1080: {
      changeVideoQuality(popUpQualityList.get(position));
      break;
     }
     case 720: {
      changeVideoQuality(popUpQualityList.get(position));
      break;
     }
     case 540: {
      changeVideoQuality(popUpQualityList.get(position));
      break;
     }
     case 480: {
      changeVideoQuality(popUpQualityList.get(position));
      break;
     }
     case 360: {
      changeVideoQuality(popUpQualityList.get(position));
      break;
     }
     case 240: {
      changeVideoQuality(popUpQualityList.get(position));
      break;
     }
     case 180: {
      changeVideoQuality(popUpQualityList.get(position));
      break;
     }
     case 270: {
      changeVideoQuality(popUpQualityList.get(position));
      break;
     }
     case 144: {
      changeVideoQuality(popUpQualityList.get(position));
      break;
     }
    }
   });
  }
 }

 /**
  * Forwards a picked quality to whichever player built this pop-up.
  */
 private void changeVideoQuality(int videoSource) {
  // Prefers the CustomMediaPlayer; otherwise playerActivity must be set for the call to succeed.
  if (activity != null)
   activity.changeVideoQuality(videoSource);
  else
   playerActivity.changeVideoQuality(videoSource);
 }

 @Override
 public int getItemCount() {
  // Speed mode counts the labels; quality mode counts the list.
  if (popUpContext.equalsIgnoreCase("speed")) {
   return popUpSpeedList.length;
  } else {
   if (isJwplayer) {
    // Drops the last entry from display, e.g. 4 qualities give 3 rows.
    return popUpQualityList.size() - 1;
   } else {
    if (isVimeo) {
     return popUpQualityList.size();
    } else {
     return popUpQualityList.size();
    }
   }
  }
 }

 public class ViewHolder extends RecyclerView.ViewHolder {

  TextView popUpItemText;
  RelativeLayout popUpLinearLayout;

  public ViewHolder(View itemView) {
   super(itemView);
   // Cached once per inflated row: the label and its clickable holder.
   this.popUpItemText = itemView.findViewById(R.id.videopopupitemtext);
   popUpLinearLayout = itemView.findViewById(R.id.popupitemholder);

  }
 }
}
