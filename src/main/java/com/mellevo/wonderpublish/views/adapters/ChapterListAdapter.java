/*
 * Shows a chapter list built from two parallel sources, a title array and a Chapter list, which
 * share the same index. Each title is split into a counter and a name. Locked chapters show a lock
 * icon, and a marker appears when the chapter's id is listed in the updatedChapterId JSON array.
 * The row count comes from the title array, so chapterList must have at least that many entries.
 * Tapping a chapter name outside shop view stores its position and redraws the list.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.models.Chapter;
import com.mellevo.wonderpublish.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ChapterListAdapter extends RecyclerView.Adapter<ChapterListAdapter.ViewHolder> {
   private Context mContext;
   private String[] chapterTitles;
   private Boolean mShopView;
   List<Chapter> chapterList;

    /**
     * -1 means no row is selected; the name click listener sets it to the tapped position.
     */
    int selectedPosition = -1;
    /**
     * Expected to hold JSON objects, each with a "chapterId" string that is compared with
     * Chapter.getId().
     */
    private JSONArray updatedChapterId;

    /**
     * Leaves every field unset; the five-argument constructor is the one that supplies titles,
     * chapters and flags.
     */
    public ChapterListAdapter() {
    }

    @Override
   public int getItemCount() {
      return chapterTitles.length;
   }

   public static class ViewHolder extends RecyclerView.ViewHolder {
      public TextView mChapterName;
      public ImageView mChapterLockIcon;
      public ImageView notificationIcon;
      public TextView chapterCounter;


      public ViewHolder(View v) {
         super(v);
         mChapterName = (TextView) v.findViewById(R.id.chapterttitle);
         chapterCounter=(TextView) v.findViewById(R.id.chapterCounterTxt);
         mChapterName.setClickable(true);
         mChapterLockIcon = (ImageView) v.findViewById(R.id.chapterlock);
         notificationIcon = (ImageView) v.findViewById(R.id.notification_flag);

      }
   }

   public ChapterListAdapter(Context context, String[] chapterTitles,
                             List<Chapter> chapterList,
                             JSONArray updatedChapterId,
                             Boolean mShopView) {
      mContext = context;
      this.chapterTitles = chapterTitles;
      this.mShopView = mShopView;
      this.chapterList = chapterList;
      this.updatedChapterId = updatedChapterId;
   }

   @Override
   public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View v = LayoutInflater.from(mContext).inflate(R.layout.chapternamelistitem, parent, false);
      ViewHolder vh = new ViewHolder(v);
      return vh;
   }

   @Override
   public void onBindViewHolder(ViewHolder holder, final int position) {
      if (chapterTitles != null && chapterTitles.length > 0) {
         // The title is split at its first space only, and the part after it becomes the name: "3.
         // Motion" gives "Motion". A title with no space yields one element, and reading index 1
         // then throws.
         String[] arr_split = chapterTitles[position].split(" ", 2);
         holder.mChapterName.setText(arr_split[1]);
         // Both branches set the same colours, so a chapter's locked state changes only the lock
         // icon's visibility.
         if (chapterList.get(position).isUnlocked()) {
            holder.mChapterName.setTextColor(ContextCompat.getColor(mContext,R.color.colorActionBarText));
            holder.chapterCounter.setTextColor(ContextCompat.getColor(mContext,R.color.colorActionBarText));
            holder.mChapterLockIcon.setVisibility(View.GONE);
            holder.mChapterName.setTextColor(ContextCompat.getColor(mContext,R.color.colorActionBarText));
            holder.chapterCounter.setTextColor(ContextCompat.getColor(mContext,R.color.colorActionBarText));
         } else {
            holder.mChapterName.setTextColor(ContextCompat.getColor(mContext,R.color.colorActionBarText));
            holder.chapterCounter.setTextColor(ContextCompat.getColor(mContext,R.color.colorActionBarText));
            holder.mChapterLockIcon.setVisibility(View.VISIBLE);
            holder.mChapterName.setTextColor(ContextCompat.getColor(mContext,R.color.colorActionBarText));
            holder.chapterCounter.setTextColor(ContextCompat.getColor(mContext,R.color.colorActionBarText));
         }
         // The ". " argument is a regex, matching any character followed by a space, and the
         // counter is the text before the first match: "3. Motion" gives "3", and "12. Light"
         // gives "12".
         holder.chapterCounter.setText(chapterTitles[position].split(". ", 2)[0]);

         // The marker is hidden first and set VISIBLE inside the loop only when an id matches, so
         // a recycled holder does not keep the marker from the previous row.
         holder.notificationIcon.setVisibility(View.GONE);
         if(updatedChapterId!=null && updatedChapterId.length()>0) {
            // Every entry is checked and the marker is shown if any entry matches; an entry that
            // throws JSONException is logged and the loop moves on to the next one.
            for (int i = 0; i < updatedChapterId.length(); i++) {
               try {
                  if (chapterList.get(position).getId().equals(updatedChapterId.getJSONObject(i).getString("chapterId"))) {
                     holder.notificationIcon.setVisibility(View.VISIBLE);
                  }
               } catch (JSONException e) {
                  Log.e("ChapterListAdapter","problem while getting chapter notification object",e);
               }
            }
         }else {
            holder.notificationIcon.setVisibility(View.GONE);
         }
      }
      // The lambda captures the position from bind time, and notifyDataSetChanged rebinds every
      // row after the selection changes.
      holder.mChapterName.setOnClickListener(view -> {
         if(!mShopView) {
            selectedPosition = position;
            notifyDataSetChanged();
         }
      });
   }


}
