/*
 * Lists reading-history entries, each with its chapter name, title, a formatted visit date, time
 * spent and an icon chosen from the resource type. Above API 25 the visit date is formatted with
 * java.time; on older versions it goes through a chain of Joda-Time patterns. Both paths return
 * null on failure, which then shows as "Visit Time null". A tap disables the row and hands the
 * entry to the dashboard fragment, and the row stays disabled until it is bound again. updateList
 * swaps the list and rebinds everything.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.models.WonderBookDetails;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.fragment.WSDashboardFragment;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

import org.joda.time.format.DateTimeFormat;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {

  private final Context mContext;
  List<WonderBookDetails> historyList;
  WSDashboardFragment mHistoryActivity;

  public HistoryAdapter(Context context, List<WonderBookDetails> Item, WSDashboardFragment HistoryActivity) {
    mContext = context;
    historyList = Item;
    mHistoryActivity = HistoryActivity;
  }

  /**
   * Parses one fixed pattern and reformats it as a three-letter month, two-digit day and
   * four-digit year. Any failure, including null input, is logged and gives null.
   * NoClassDefFoundError is caught separately because it is an Error, not an Exception.
   */
  private String getDate(String datetobeformatted){
    try {
      Locale locale = Locale.ENGLISH;
      // The input must include exactly three fraction digits; a value without them fails to parse
      // and yields null.
      DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS", locale);
      LocalDateTime localDate = LocalDateTime.parse(datetobeformatted, formatter);
      DateTimeFormatter dt1Formatter = DateTimeFormatter.ofPattern("MMM dd, yyyy", locale);
      return dt1Formatter.format(localDate);
    } catch (NoClassDefFoundError e) {
      Log.d("HistoryAdopter", "getDate "+e);
    } catch (Exception e) {
      Log.d("HistoryAdopter", "getDate "+e);
    }
    return null;
  }

  // Tries each known date format in turn; empty input gives the current time.
  private org.joda.time.LocalDateTime stringToDate(String date) {
    if(date == null || date.isEmpty()) {
      return org.joda.time.LocalDateTime.now();
    }

    try {
      return  org.joda.time.LocalDateTime.parse(date, DateTimeFormat.forPattern("EEE MMM dd HH:mm:ss zzz yyyy").withLocale(Locale.ENGLISH));
    }  catch (IllegalArgumentException e) {
      // try the next format
    }

    try {
      return   org.joda.time.LocalDateTime.parse(date, DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'"));

    } catch (IllegalArgumentException e) {
      // try the next format
    }

    try {
      // This pattern accepts a timestamp with a space instead of 'T'. The parsed value is printed
      // with three-digit milliseconds and parsed again with the matching pattern.
      org.joda.time.format.DateTimeFormatter dateTimeParser = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.S");
      org.joda.time.LocalDateTime jodaDate = org.joda.time.LocalDateTime.parse(date, dateTimeParser);
      return org.joda.time.LocalDateTime.parse(jodaDate.toString("yyyy-MM-dd'T'HH:mm:ss.SSS"),
              DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS"));

    } catch (IllegalArgumentException e) {
      // try the last format
    }
    // This last format is not caught here, so an input that matches none of the formats throws to
    // the caller.
    return org.joda.time.LocalDateTime.parse(date, DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS"));
  }

  /**
   * Catches IllegalArgumentException, which is what the final, uncaught Joda parse throws, so an
   * unmatched input logs and returns null. Null or empty input gives today's date instead.
   */
  private String formatVisitTime(String date) {
    try {
      return stringToDate(date).toString("MMM dd, yyyy", Locale.ENGLISH);
    } catch (IllegalArgumentException e) {
      Log.d("HistoryAdopter", "formatVisitTime "+e);
    }
    return null;
  }

  @Override
  public int getItemCount() {
    return historyList.size();
  }

  /**
   * Replaces the list reference and rebinds every row; the caller's list is used directly, not
   * copied.
   */
  public void updateList( List<WonderBookDetails> mhistoryList) {
    historyList = mhistoryList;
    notifyDataSetChanged();
  }

  @Override
  public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

    // With an empty list nothing is bound, leaving the row's previous contents in place.
    if(historyList.size()>0) {
      final WonderBookDetails model = historyList.get(position);
      holder.mTxtHistchapName.setText(model.getChapterName());
      holder.mHistoryTitle.setText(model.getTitle());
      // java.time is used only above API 25; older devices use the Joda parser, formatted as
      // "MMM dd, yyyy".
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
        holder.mHistoryVisittime.setText("Visit Time " + getDate(model.getVisitTime()));
      }
      else {
        holder.mHistoryVisittime.setText("Visit Time " + formatVisitTime(model.getVisitTime()));

      }
      // The time-spent value is appended as is, with no formatting.
      holder.mHistoryTimeSpent.setText("Time Spent " +model.getTimeSpent());
      String ActivityName = model.getResourceType();



      // Resource types are matched ignoring case. A null or unrecognised type matches no literal,
      // because equalsIgnoreCase(null) is false, and so falls through to the link icon.
      if("KeyValues".equalsIgnoreCase(ActivityName)){
        holder.mImghisticon.setImageResource(R.drawable.ic_flash_card);
      }else if("QA".equalsIgnoreCase(ActivityName) || "Multiple Choice Questions".equalsIgnoreCase(ActivityName) || "Fill in the blanks".equalsIgnoreCase(ActivityName) || "Match the answers".equalsIgnoreCase(ActivityName) ){
        holder.mImghisticon.setImageResource(R.drawable.ic_mcq);
      }else if("Notes".equalsIgnoreCase(ActivityName)){
        holder.mImghisticon.setImageResource(R.drawable.ic_notes);
      }else if("Reference Web Links".equalsIgnoreCase(ActivityName) || "Show Solutions".equalsIgnoreCase(ActivityName) || "Show Work Sheet".equalsIgnoreCase(ActivityName) ){
        holder.mImghisticon.setImageResource(R.drawable.ic_link);
      }else if("Reference Videos".equalsIgnoreCase(ActivityName) || "Reference Audio".equalsIgnoreCase(ActivityName)){
        holder.mImghisticon.setImageResource(R.drawable.ic_videos);
      }else{
        holder.mImghisticon.setImageResource(R.drawable.ic_link);
      }

      // Re-enabling on every bind is needed because a click disables the row; without this step, a
      // recycled view would stay unclickable.
      holder.itemView.setEnabled(true);
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

          // Disabling the row before calling the fragment blocks a second tap from firing
          // onItemClicked again.
          holder.itemView.setEnabled(false);

          mHistoryActivity.onItemClicked(model);
          Log.v("jdoe",position + " position");

        }
      });
    }
  }


  @Override
  public HistoryAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
  {
    // Inflates with the adapter's context rather than the parent's; attachToRoot is false because
    // RecyclerView attaches the row.
    View view = LayoutInflater.from(mContext).inflate(R.layout.history_list_item, viewGroup, false);
    return new HistoryAdapter.ViewHolder(view);
  }


  /**
   * Static, with public fields, so the views are reached directly during binding; each is looked
   * up once per inflated row.
   */
  public static class ViewHolder extends RecyclerView.ViewHolder {

    public TextView mTxtHistchapName;
    public TextView mHistoryTitle;
    public TextView mHistoryVisittime;
    public TextView mHistoryTimeSpent;
    public ImageView mImghisticon;


    public ViewHolder(final View itemView) {
      super(itemView);
      mTxtHistchapName = (TextView) itemView.findViewById(R.id.TxtHistchapName);
      mHistoryTitle = (TextView) itemView.findViewById(R.id.Txthisttitle);
      mHistoryVisittime = (TextView) itemView.findViewById(R.id.TxtVisittime);
      mHistoryTimeSpent = (TextView) itemView.findViewById(R.id.TxtTimeSpent);
      mImghisticon = (ImageView) itemView.findViewById(R.id.Imghisticon);

    }

  }
}
