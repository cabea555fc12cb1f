/*
 * Shows up to two to-do entries from a QuestionSet as dashboard cards. onCreateViewHolder inflates
 * each card and keeps its context. onBindViewHolder then styles the card by the entry's status,
 * shows or hides the priority and time rows, and wires a tap to the OpenToDo callback when the
 * entry has a link. The adapter only reads the QuestionSet. The caller owns it and receives taps
 * through openResources.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.models.QuestionSet;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.TextStyles;

public class DashboardToDoAdapter extends RecyclerView.Adapter<DashboardToDoAdapter.MyToDoListHolder> {

    private static final String TAG = "DashboardToDoAdapter";

    /**
     * May be null. getItemCount then reports zero rows, so onBindViewHolder is never reached with
     * it.
     */
    private final QuestionSet toDoList;
    private final OpenToDo openToDo;

    /**
     * Set in onCreateViewHolder and read in onBindViewHolder to resolve priority colours.
     * RecyclerView always creates a holder before binding it, so it is set by the time colours are
     * needed.
     */
    private Context mContext;


    public DashboardToDoAdapter(QuestionSet toDoList, OpenToDo openToDo) {
        this.toDoList = toDoList;
        this.openToDo = openToDo;
    }

    @Override
    public MyToDoListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_todo_dashboard, parent, false);
        return new MyToDoListHolder(view);
    }


    @Override
    public void onBindViewHolder(final MyToDoListHolder holder, final int position) {
        try {
            // This first block starts from the checkbox state left on the reused holder, so a
            // holder that was checked for an earlier entry keeps the strike-through here.
            if (holder.mCheckCompleted.isChecked()) {
                strikeThroughText(holder.mTextDescription, holder.mTextPriority, holder.mTextPriorityValue, holder.mTextTime, holder.mTextTimeValue);
                holder.mCheckCompleted.setChecked(true);
            } else {
                if (toDoList.getQuestions()[position].getStatus() == null) {
                    normalText(holder.mTextDescription, holder.mTextPriority, holder.mTextPriorityValue, holder.mTextTime,
                            holder.mTextTimeValue);
                    holder.mCheckCompleted.setChecked(false);
                } else if (toDoList.getQuestions()[position].getStatus().equalsIgnoreCase("Completed")) {
                    strikeThroughText(holder.mTextDescription, holder.mTextPriority, holder.mTextPriorityValue, holder.mTextTime, holder.mTextTimeValue);
                    holder.mCheckCompleted.setChecked(true);
                }
            }

            // This block sets the style from the status alone and overrides the block above. Null
            // and "Pending" give plain text and an unchecked box, while "Completed" in any case
            // gives strike-through and a checked box. Any other status leaves the styling as the
            // first block set it.
            if (toDoList.getQuestions()[position].getStatus()==null) {
                normalText(holder.mTextDescription, holder.mTextPriority, holder.mTextPriorityValue, holder.mTextTime,
                        holder.mTextTimeValue);
                holder.mCheckCompleted.setChecked(false);
            } else if (toDoList.getQuestions()[position].getStatus().equalsIgnoreCase("Completed")) {
                strikeThroughText(holder.mTextDescription, holder.mTextPriority, holder.mTextPriorityValue, holder.mTextTime, holder.mTextTimeValue);
                holder.mCheckCompleted.setChecked(true);
            }else if(toDoList.getQuestions()[position].getStatus().equalsIgnoreCase("Pending")){
                normalText(holder.mTextDescription,holder.mTextPriority,holder.mTextPriorityValue,holder.mTextTime,holder.mTextTimeValue);
                holder.mCheckCompleted.setChecked(false);
            }

            holder.mTextDescription.setText(toDoList.getQuestions()[position].getDescription());

            // A null priority, an empty priority and "default" in any case all hide the label, the
            // value and their row. Because holders are reused, the visible branch must set VISIBLE
            // again explicitly.
            if (toDoList.getQuestions()[position].getPriority() == null) {
                holder.mTextPriorityValue.setVisibility(View.GONE);
                holder.mTextPriority.setVisibility(View.GONE);
                holder.priorityLayout.setVisibility(View.GONE);
            } else if (toDoList.getQuestions()[position].getPriority().length() == 0) {
                holder.priorityLayout.setVisibility(View.GONE);
                holder.mTextPriorityValue.setVisibility(View.GONE);
                holder.mTextPriority.setVisibility(View.GONE);
            } else {
                if(toDoList.getQuestions()[position].getPriority().equalsIgnoreCase("default")){
                    holder.priorityLayout.setVisibility(View.GONE);
                    holder.mTextPriorityValue.setVisibility(View.GONE);
                    holder.mTextPriority.setVisibility(View.GONE);
                }else {
                    holder.priorityLayout.setVisibility(View.VISIBLE);
                    holder.mTextPriorityValue.setVisibility(View.VISIBLE);
                    holder.mTextPriority.setVisibility(View.VISIBLE);

                    holder.mTextPriorityValue.setText(toDoList.getQuestions()[position].getPriority());
                    // "Medium" gets yellow, "high" and "low" get their own colour resources. Any
                    // other value keeps the text colour the recycled view last had.
                    if (toDoList.getQuestions()[position].getPriority().equalsIgnoreCase("")
                            || toDoList.getQuestions()[position].getPriority().equalsIgnoreCase("Default")
                            || toDoList.getQuestions()[position].getPriority().equalsIgnoreCase("Medium")) {
                        holder.mTextPriorityValue.setTextColor(mContext.getResources().getColor(R.color.yellow));
                    } else if (toDoList.getQuestions()[position].getPriority().equalsIgnoreCase("high")) {
                        holder.mTextPriorityValue.setTextColor(mContext.getResources().getColor(R.color.onboard_page4_back));
                    } else if (toDoList.getQuestions()[position].getPriority().equalsIgnoreCase("low")) {
                        holder.mTextPriorityValue.setTextColor(mContext.getResources().getColor(R.color.grant_permission_background));
                    }
                }
            }

            // The time row is hidden for a null or empty time, and shown again explicitly
            // otherwise because holders are reused.
            if (toDoList.getQuestions()[position].getTime() == null) {
                holder.mTextTime.setVisibility(View.GONE);
                holder.mTextTimeValue.setVisibility(View.GONE);
                holder.timeLayout.setVisibility(View.GONE);

            } else if (toDoList.getQuestions()[position].getTime().length() == 0) {
                holder.timeLayout.setVisibility(View.GONE);
                holder.mTextTime.setVisibility(View.GONE);
                holder.mTextTimeValue.setVisibility(View.GONE);

            } else {
                holder.timeLayout.setVisibility(View.VISIBLE);
                holder.mTextTime.setVisibility(View.VISIBLE);
                holder.mTextTimeValue.setVisibility(View.VISIBLE);
                String time = toDoList.getQuestions()[position].getTime();
                // The date is appended only when it is non-null and non-empty. For example, time
                // "T" with date "D" shows "T - D", while time "T" with an empty date shows just
                // "T".
                String timeDate = time;
               if(toDoList.getQuestions()[position].getDate()!=null&&!toDoList.getQuestions()[position].getDate().isEmpty()){
                   timeDate = time + " - " + toDoList.getQuestions()[position].getDate();
               }

                holder.mTextTimeValue.setText(timeDate);
            }

            // The click listener is set only when a link is present. Otherwise any listener left
            // on a recycled card is cleared, so a tap does nothing.
            if (toDoList.getQuestions()[position].getLink() != null && !toDoList.getQuestions()[position].getLink().equalsIgnoreCase("")) {

                // The anonymous listener captures the position from this bind call, so a tap
                // reports the entry that was bound here.
                holder.mCardToDo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Passes the entry's resource id and then its batch id to the
                            // callback. Exceptions from the lookup or the callback are printed and
                            // the tap is otherwise ignored.
                            openToDo.openResources(toDoList.getQuestions()[position].getResourceId(), toDoList.getQuestions()[position].getBatchId());
                            Log.v("WSMyToDoFragment", toDoList.getQuestions()[position].getLink());

                        } catch (ArrayIndexOutOfBoundsException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                holder.mCardToDo.setOnClickListener(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public int getItemCount() {
        int size = 0;
        try {
            if (toDoList != null) {
                // the dashboard shows at most two entries
                if(toDoList.getQuestions().length>2) {
                    size = 2;
                }else{
                    size = toDoList.getQuestions().length;
                }
            } else {
                size = 0;
            }
        } catch (Exception e) {
        }
        return size;
    }

    /**
     * Implemented by the screen hosting the dashboard. It receives the two identifiers of a tapped
     * entry that has a link.
     */
    public interface OpenToDo{
        void openResources(String resourceName, String resourceId);
    }

    /**
     * Looks up every child view once per inflated card, so binding only sets values on the cached
     * references.
     */
    class MyToDoListHolder extends RecyclerView.ViewHolder {

        private final TextView mTextDescription;
        private final TextView mTextPriority;
        private final TextView mTextPriorityValue;
        private final TextView mTextTime;
        private final TextView mTextTimeValue;
        private final LinearLayout timeLayout;
        private final LinearLayout priorityLayout;
        private final CheckBox mCheckCompleted;
        private final ImageView mImageEdit;
        private final ImageView mImageDelete;
        private final RelativeLayout mCardToDo;

        public MyToDoListHolder(View itemView) {
            super(itemView);

            mTextDescription = (TextView) itemView.findViewById(R.id.it_text_chap_desc);
            mTextPriority = (TextView) itemView.findViewById(R.id.it_text_priority);
            mTextPriorityValue = (TextView) itemView.findViewById(R.id.it_text_priority_val);
            mTextTime = (TextView) itemView.findViewById(R.id.it_text_time);
            mTextTimeValue = (TextView) itemView.findViewById(R.id.it_text_time_val);

            priorityLayout = (LinearLayout) itemView.findViewById(R.id.it_ll_priority);
            timeLayout = (LinearLayout) itemView.findViewById(R.id.linlayout_time);
            mCheckCompleted = (CheckBox) itemView.findViewById(R.id.it_cb_chapter_name);
            mImageEdit = (ImageView) itemView.findViewById(R.id.editToDo);
            mImageDelete = (ImageView) itemView.findViewById(R.id.deleteToDo);
            mCardToDo = (RelativeLayout) itemView.findViewById(R.id.cardToDo);
        }
    }

    /**
     * Runs TextStyles.applyStrikeThrough on all five text views of a card. normalText undoes it.
     */
    private void strikeThroughText(TextView tvDesc, TextView tvPri, TextView tvPriVal,
                                   TextView tvTime, TextView tvTimeVal) {
        TextStyles.applyStrikeThrough(tvDesc);
        TextStyles.applyStrikeThrough(tvPri);
        TextStyles.applyStrikeThrough(tvPriVal);
        TextStyles.applyStrikeThrough(tvTime);
        TextStyles.applyStrikeThrough(tvTimeVal);
    }

    /**
     * Counterpart to strikeThroughText. It clears the strike-through flag on the same five views
     * so a recycled card shows an entry as not completed.
     */
    private void normalText(TextView tvDesc, TextView tvPri, TextView tvPriVal,
                            TextView tvTime, TextView tvTimeVal) {

        textCreateNormal(tvDesc);
        textCreateNormal(tvPri);
        textCreateNormal(tvPriVal);
        textCreateNormal(tvTime);
        textCreateNormal(tvTimeVal);
    }

    private void textCreateNormal(TextView tv) {
        // Clearing the strike-through flag keeps any other paint flags the TextView had.
        tv.setPaintFlags(tv.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
    }

}
