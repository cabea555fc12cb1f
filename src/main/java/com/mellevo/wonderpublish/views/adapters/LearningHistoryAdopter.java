/*
 * Shows learning-history entries as rows with chapter name, title, visit time, time spent and an
 * icon chosen from the resource type. Rows are built as HistoryAdapter.ViewHolder instances from
 * history_list_item. Visit time is formatted as "MMM dd, yyyy" through java.time on newer devices
 * and through Joda otherwise. Tapping a row disables it and passes its entry to
 * HistoryActivity.onItemClicked. Each bind enables the row again.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.models.WonderBookDetails;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.activity.HistoryActivity;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

import org.joda.time.format.DateTimeFormat;

public class LearningHistoryAdopter  extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {
    /**
     * The list is held by reference and replaced wholesale by updateList.
     */
    List<WonderBookDetails> historyList;
    private final android.content.Context mContext;
    /**
     * This activity receives every row tap.
     */
    HistoryActivity mHistoryActivity ;

    public LearningHistoryAdopter(android.content.Context context, List<WonderBookDetails> aList, HistoryActivity mHistoryActivity ) {
        mContext = context;
        historyList = aList;
        this.mHistoryActivity =mHistoryActivity;
    }


    /**
     * The input is parsed only as "yyyy-MM-dd'T'HH:mm:ss.SSS". Any failure returns null, which the
     * row shows as "Visit Time null" because string concatenation turns null into "null".
     */
    private String getDate(String dateString){
        try {
            DateTimeFormatter pattern = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS",
                    Locale.ENGLISH);
            LocalDateTime dateTime = LocalDateTime.parse(dateString, pattern);
            DateTimeFormatter newFormat = DateTimeFormatter.ofPattern("MMM dd, yyyy",
                    Locale.ENGLISH);
            return newFormat.format(dateTime);
        }catch (NoClassDefFoundError e){
            Log.d("HistoryAdopter", "getDate "+e);
        }catch (Exception e){
            Log.d("HistoryAdopter", "getDate "+e);
        }
        return null;
    }

    // Tries the known date formats one after another
    private org.joda.time.LocalDateTime stringToDate(String sdate) {
        // A null or empty value yields the current time, so the row shows today's date.
        if(sdate==null||sdate.isEmpty()){
            return org.joda.time.LocalDateTime.now();
        }
        try {
            // Each pattern is tried in turn, and each failure throws IllegalArgumentException. The
            // last attempt is not caught here, so input that matches no pattern throws to the
            // caller.
            return org.joda.time.LocalDateTime.parse(sdate, DateTimeFormat.forPattern("EEE MMM dd HH:mm:ss zzz yyyy").withLocale(Locale.ENGLISH));
        } catch (IllegalArgumentException e) {
            try {
                return org.joda.time.LocalDateTime.parse(sdate, DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'"));
            } catch (IllegalArgumentException e2) {
                try {
                    // A match on the "ss.S" pattern is rewritten with three-digit milliseconds and
                    // parsed again with the full pattern, which gives the same date and time.
                    String newDateTime = org.joda.time.LocalDateTime.parse(sdate, DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.S")).toString("yyyy-MM-dd'T'HH:mm:ss.SSS");
                    return org.joda.time.LocalDateTime.parse(newDateTime, DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS"));
                } catch (IllegalArgumentException e3) {
                    // This fourth pattern has no catch here, so input matching none of the four
                    // patterns throws IllegalArgumentException to formatVisitTime.
                    return org.joda.time.LocalDateTime.parse(sdate, DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS"));

                }
            }
        }

    }

    /**
     * Joda parse failures are caught here and give null, so the row shows "Visit Time null".
     */
    private String formatVisitTime(String sdate) {
        try {
            return stringToDate(sdate).toString("MMM dd, yyyy", Locale.ENGLISH);
        } catch (IllegalArgumentException e) {
            Log.d("HistoryAdopter", "formatVisitTime "+e);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return historyList.size();
    }

    public void updateList(List<WonderBookDetails> aList) {
        historyList = aList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final HistoryAdapter.ViewHolder holder, final int position) {

        // With an empty list nothing is bound, and the holder keeps its previous contents.
        if (historyList.size() > 0) {
            final WonderBookDetails model = historyList.get(position);
            holder.mTxtHistchapName.setText(model.getChapterName());
            holder.mHistoryTitle.setText(model.getTitle());
            // java.time only exists from API 26, so only newer devices use getDate. Older ones use
            // Joda, formatted as "MMM dd, yyyy".
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                holder.mHistoryVisittime.setText("Visit Time " + getDate(model.getVisitTime()));
            }else {
                holder.mHistoryVisittime.setText("Visit Time " + formatVisitTime(model.getVisitTime()));
            }

            // Time spent is shown exactly as stored, with no formatting.
            holder.mHistoryTimeSpent.setText("Time Spent " + model.getTimeSpent());
            String resourceType = model.getResourceType();
            // The checks ignore case, and a null or unknown resource type falls through to
            // ic_link, because equalsIgnoreCase(null) returns false.
            if ("KeyValues".equalsIgnoreCase(resourceType)) {
                holder.mImghisticon.setImageResource(R.drawable.ic_flash_card);
            } else if ("QA".equalsIgnoreCase(resourceType) ||
                    "Multiple Choice Questions".equalsIgnoreCase(resourceType) || "Fill in the blanks".equalsIgnoreCase(resourceType) ||
                    "Match the answers".equalsIgnoreCase(resourceType)) {
                holder.mImghisticon.setImageResource(R.drawable.ic_mcq);
            } else if ("Notes".equalsIgnoreCase(resourceType)) {
                holder.mImghisticon.setImageResource(R.drawable.ic_notes);
            } else if ("Reference Web Links".equalsIgnoreCase(resourceType) ||
                    "Show Solutions".equalsIgnoreCase(resourceType) ||
                    "Show Work Sheet".equalsIgnoreCase(resourceType)) {
                holder.mImghisticon.setImageResource(R.drawable.ic_link);
            } else if ("Reference Videos".equalsIgnoreCase(resourceType) || "Reference Audio".equalsIgnoreCase(resourceType)) {
                holder.mImghisticon.setImageResource(R.drawable.ic_videos);
            } else {
                holder.mImghisticon.setImageResource(R.drawable.ic_link);
            }

            // The row is enabled again here because a recycled holder may still be disabled from
            // an earlier tap.
            holder.itemView.setEnabled(true);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The row is disabled before the callback so that repeated taps are blocked
                    // until it is bound again.
                    holder.itemView.setEnabled(false);
                    mHistoryActivity.onItemClicked(model);
                    Log.v("HistoryItem", position + " position");

                }
            });
        }

    }

    @Override
    public HistoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater uses the context given to the constructor, not the parent's context.
        LayoutInflater inflater = LayoutInflater.from(mContext);

        // Inflating the layout

        View myView = inflater.inflate(R.layout.history_list_item, parent, false);

        HistoryAdapter.ViewHolder myViewHolder = new HistoryAdapter.ViewHolder(myView);

        return myViewHolder;
    }

    /**
     * Looks up the same five views in history_list_item as the holder that onCreateViewHolder
     * creates.
     */
    public static    class ViewHolder extends RecyclerView.ViewHolder  {
        public TextView mTxtHistchapName,mHistoryTitle,mHistoryVisittime,mHistoryTimeSpent ;
        public ImageView mImghisticon ;

        public ViewHolder(View itemView) {
            super(itemView);

            mTxtHistchapName = (TextView) itemView.findViewById(R.id.TxtHistchapName);
            mHistoryTitle = (TextView) itemView.findViewById(R.id.Txthisttitle);
            mHistoryVisittime = (TextView) itemView.findViewById(R.id.TxtVisittime);
            mHistoryTimeSpent = (TextView) itemView.findViewById(R.id.TxtTimeSpent);
            mImghisticon = (ImageView) itemView.findViewById(R.id.Imghisticon);

        }
    }
}
