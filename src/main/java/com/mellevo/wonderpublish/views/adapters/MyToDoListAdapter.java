/*
 * Binds each task in a QuestionSet's question array to a card row and forwards every user action
 * on it to the OnUpdateToDo callback. The host builds the adapter with the filter flags and later
 * replaces both list and flags through updateToDo, which rebinds every row. Each bind compares the
 * row's 10-character date prefix with the row above to set the shared previousDate,
 * isPreviousDateSame and isTodayDate fields, then reads them at once to fill the day heading. Row
 * 0's filter buttons are saved into fields, so changeBtnStatus can style them and the filter click
 * listeners can hand them back to the callback. mContext comes from onCreateViewHolder, so a
 * holder must be created before any bind reads colors or drawables.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.models.QuestionSet;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.TextStyles;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Adapter for the to-do list. Row 0 also carries the Pending, Completed and All filter buttons. A
 * row shows its day heading only when its date differs from the row above it.
 */
public class MyToDoListAdapter extends RecyclerView.Adapter<MyToDoListAdapter.MyToDoListHolder> {

    /**
     * Log tag for the edit and card click listeners.
     */
    private static final String TAG = MyToDoListAdapter.class.getSimpleName();

    /**
     * Receives every action from the rows: status toggles, edits, deletes, card taps and filter
     * button taps.
     */
    private final OnUpdateToDo onUpdateToDo;
    /**
     * Only changeBtnStatus uses it, to clear the date selection when the Completed or Pending
     * filter is active.
     */
    private final MaterialCalendarView calendarView;
    /**
     * Source of every row. Click listeners read this field again when they fire, so they act on
     * whatever list is current then, at the index captured at bind time.
     */
    private QuestionSet toDoList;
    /**
     * Set at the start of each bind to the date of the row above, then to the bound row's date
     * when the two differ.
     */
    private String previousDate = "";
    /**
     * True when the bound row's date prefix equals the row above it. Row 0 compares against an
     * empty string.
     */
    private boolean isPreviousDateSame;
    private String currentDate;
    /**
     * True when the bound row's date prefix equals today's date from convertDateFormat, which
     * makes the heading read "Today" instead of the raw date.
     */
    private boolean isTodayDate;
    /**
     * Taken from the parent in onCreateViewHolder and used for every color and drawable lookup.
     */
    private Context mContext;
    /**
     * Filter flags, each selecting the look of its own button in changeBtnStatus. The constructor
     * and updateToDo set them.
     */
    private boolean isCompleted;
    private boolean isPending;
    private boolean isAll;
    /**
     * Row 0's filter button views, saved when it binds. changeBtnStatus styles them and the filter
     * click listeners pass them to the callback. They stay null until row 0 has been bound.
     */
    private TextView textPending;
    private TextView textCompleted;
    private TextView textAll;

    /**
     * Stores the initial list and filter flags. Nothing is bound until RecyclerView asks for rows.
     */
    public MyToDoListAdapter(QuestionSet toDoList, boolean isPending, boolean isCompleted, boolean isAll, MaterialCalendarView calendarView, OnUpdateToDo onUpdateToDo) {
        this.toDoList = toDoList;
        this.onUpdateToDo = onUpdateToDo;
        this.isCompleted = isCompleted;
        this.isPending = isPending;
        this.isAll = isAll;
        this.calendarView = calendarView;
    }

    @Override
    public int getItemCount() {
        // Counts the question array. A null list gives 0, and any exception thrown while reading
        // the array, such as from a null array, also gives 0 instead of failing the layout pass.
        try {
            return toDoList != null ? toDoList.getQuestions().length : 0;
        } catch (Exception e) {
            return 0;
        }
    }


    /**
     * Replaces the list and the three filter flags, then rebinds every row with
     * notifyDataSetChanged, so row 0 restyles its filter buttons from the new flags.
     */
    public void updateToDo(QuestionSet toDoList, boolean isPending, boolean isCompleted, boolean isAll) {
        try {
            this.isPending = isPending;
            this.isCompleted = isCompleted;
            this.isAll = isAll;
            this.toDoList = null;
            this.toDoList = toDoList;
            notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
        this.isPending = isPending;
        this.isCompleted = isCompleted;
        this.isAll = isAll;
        this.toDoList = null;
        this.toDoList = toDoList;
        notifyDataSetChanged();

    }

    @Override
    public void onBindViewHolder(MyToDoListHolder holder, int i) {
        try {

            // The row above's date is the first 10 characters of its task date-time, trimmed, and
            // row 0 uses an empty string. Example: if rows 4 and 5 start with the same 10
            // characters, row 5 gets isPreviousDateSame true and its heading is hidden below.
            previousDate = i > 0 ? toDoList.getQuestions()[i - 1].getTaskDateTime().substring(0, 10).trim() : "";
            // Same day: previousDate already equals this row's date, so only the flags change.
            if (toDoList.getQuestions()[i].getTaskDateTime().substring(0, 10).trim().equalsIgnoreCase(previousDate)) {
                isPreviousDateSame = true;
                isTodayDate = previousDate.equalsIgnoreCase(convertDateFormat());
            } else {
                // New day: previousDate becomes this row's own date, which the heading then shows.
                previousDate = toDoList.getQuestions()[i].getTaskDateTime().substring(0, 10).trim();
                isPreviousDateSame = false;
                isTodayDate = previousDate.equalsIgnoreCase(convertDateFormat());
            }

            // Only row 0 shows the filter buttons and always shows its heading. Other rows hide
            // the buttons because their recycled holder may have been row 0 before.
            if (i == 0) {
                textPending = holder.mTextPending;
                textCompleted = holder.mTextCompleted;
                textAll = holder.mTextAll;

                holder.mTextPending.setVisibility(View.VISIBLE);
                holder.mTextCompleted.setVisibility(View.VISIBLE);
                holder.mTextDay.setVisibility(View.VISIBLE);
                holder.mTextAll.setVisibility(View.VISIBLE);
                // Must run after the three fields are set above, since it styles those views.
                changeBtnStatus();
            } else {
                holder.mTextPending.setVisibility(View.GONE);
                holder.mTextCompleted.setVisibility(View.GONE);
                holder.mTextAll.setVisibility(View.GONE);
            }

            // In both cases the heading text is the row's own date prefix, since previousDate
            // equals it after the branch above.
            if (isTodayDate) {
                holder.mTextDay.setText("Today");
            } else {
                holder.mTextDay.setText(previousDate);
            }

            // A row that repeats the date of the row above hides its heading. Row 0 is the
            // exception and keeps the VISIBLE set above.
            if (isPreviousDateSame) {
                if (i != 0)
                    holder.mTextDay.setVisibility(View.GONE);
            } else {
                holder.mTextDay.setVisibility(View.VISIBLE);
            }
            // This first pass keys on the checkbox state left in the holder by its previous bind.
            // The status checks below then set the final style and check state for null, Completed
            // and Pending.
            if (holder.mCheckCompleted.isChecked()) {
                strikeThroughText(holder.mTextDescription,
                        holder.mTextPriority,
                        holder.mTextPriorityValue,
                        holder.mTextTime,
                        holder.mTextTimeValue);

                holder.mCheckCompleted.setChecked(true);

            } else {

                if (toDoList.getQuestions()[i].getStatus() == null) {
                    normalText(holder.mTextDescription,
                            holder.mTextPriority,
                            holder.mTextPriorityValue,
                            holder.mTextTime,
                            holder.mTextTimeValue);
                    holder.mCheckCompleted.setChecked(false);
                } else if (toDoList.getQuestions()[i].getStatus().equalsIgnoreCase("Completed")) {
                    strikeThroughText(holder.mTextDescription,
                            holder.mTextPriority,
                            holder.mTextPriorityValue,
                            holder.mTextTime,
                            holder.mTextTimeValue);

                    holder.mCheckCompleted.setChecked(true);
                }
            }


            // Sets the final style from the task's status, compared ignoring case. Null or Pending
            // gives plain text and an unchecked box, and Completed gives strike-through and a
            // checked box. Any other status keeps what the first pass left.
            if (toDoList.getQuestions()[i].getStatus() == null) {
                normalText(holder.mTextDescription,
                        holder.mTextPriority,
                        holder.mTextPriorityValue,
                        holder.mTextTime,
                        holder.mTextTimeValue);
                holder.mCheckCompleted.setChecked(false);
            } else if (toDoList.getQuestions()[i].getStatus().equalsIgnoreCase("Completed")) {
                strikeThroughText(holder.mTextDescription,
                        holder.mTextPriority,
                        holder.mTextPriorityValue,
                        holder.mTextTime,
                        holder.mTextTimeValue);

                holder.mCheckCompleted.setChecked(true);
            } else if (toDoList.getQuestions()[i].getStatus().equalsIgnoreCase("Pending")) {
                normalText(holder.mTextDescription,
                        holder.mTextPriority,
                        holder.mTextPriorityValue,
                        holder.mTextTime,
                        holder.mTextTimeValue);
                holder.mCheckCompleted.setChecked(false);
            }
            // Reports Completed or Pending, read from the box state after the tap, together with
            // the task's id. It then restyles the row at once, without waiting for a rebind.
            holder.mCheckCompleted.setOnClickListener(v -> {


                onUpdateToDo.updateToDo(holder.mCheckCompleted.isChecked() ? "Completed" : "Pending", toDoList.getQuestions()[i].getId());
                if (holder.mCheckCompleted.isChecked()) {
                    strikeThroughText(holder.mTextDescription,
                            holder.mTextPriority,
                            holder.mTextPriorityValue,
                            holder.mTextTime,
                            holder.mTextTimeValue);
                } else {
                    normalText(holder.mTextDescription,
                            holder.mTextPriority,
                            holder.mTextPriorityValue,
                            holder.mTextTime,
                            holder.mTextTimeValue);
                }
            });


            holder.mTextDescription.setText(toDoList.getQuestions()[i].getTaskName());


            // Both priority views are hidden for null, empty or "default" in any letter case. Any
            // other value is shown and colored.
            if (toDoList.getQuestions()[i].getPriority() == null) {
                holder.mTextPriorityValue.setVisibility(View.GONE);
                holder.mTextPriority.setVisibility(View.GONE);
            } else if (toDoList.getQuestions()[i].getPriority().length() == 0 || toDoList.getQuestions()[i].getPriority().equalsIgnoreCase("default")) {
                holder.mTextPriorityValue.setVisibility(View.GONE);
                holder.mTextPriority.setVisibility(View.GONE);
            } else {

                holder.mTextPriorityValue.setVisibility(View.VISIBLE);
                holder.mTextPriority.setVisibility(View.VISIBLE);
                holder.mTextPriorityValue.setText(toDoList.getQuestions()[i].getPriority());

                // Medium shows yellow, and high and low use their own colors. Any other value
                // keeps the text color the view already had.
                if (toDoList.getQuestions()[i].getPriority().equalsIgnoreCase("") || toDoList.getQuestions()[i].getPriority().equalsIgnoreCase("Default") || toDoList.getQuestions()[i].getPriority().equalsIgnoreCase("Medium")) {
                    holder.mTextPriorityValue.setTextColor(mContext.getResources().getColor(R.color.yellow));
                } else if (toDoList.getQuestions()[i].getPriority().equalsIgnoreCase("high")) {
                    holder.mTextPriorityValue.setTextColor(mContext.getResources().getColor(R.color.onboard_page4_back));
                } else if (toDoList.getQuestions()[i].getPriority().equalsIgnoreCase("low")) {
                    holder.mTextPriorityValue.setTextColor(mContext.getResources().getColor(R.color.grant_permission_background));
                }
            }


            // The time views are hidden when there is no start time. Example: from "10:00" and to
            // "11:00" show "10:00 - 11:00", while an empty or null to-time shows "10:00" alone.
            if (toDoList.getQuestions()[i].getFromTime() == null) {
                holder.mTextTime.setVisibility(View.GONE);
                holder.mTextTimeValue.setVisibility(View.GONE);
            } else if (toDoList.getQuestions()[i].getFromTime().length() == 0) {
                holder.mTextTime.setVisibility(View.GONE);
                holder.mTextTimeValue.setVisibility(View.GONE);
            } else {
                holder.mTextTime.setVisibility(View.VISIBLE);
                holder.mTextTimeValue.setVisibility(View.VISIBLE);
                String time = toDoList.getQuestions()[i].getFromTime();
                if (toDoList.getQuestions()[i].getToTime() == null || toDoList.getQuestions()[i].getToTime().length() == 0) {
                    //dont append any thing;
                } else {
                    time += " - " + toDoList.getQuestions()[i].getToTime();
                }
                holder.mTextTimeValue.setText(time);
            }


            // Every row gets these listeners, but the buttons are visible only on row 0. Each one
            // passes the saved row-0 views and sets only its own flag, with the booleans in the
            // callback's isCompleted, isPending, isAll order.
            holder.mTextCompleted.setOnClickListener(v -> onUpdateToDo.onCompleted(textPending, textCompleted, textAll, true, false, false));
            holder.mTextPending.setOnClickListener(v -> onUpdateToDo.onPending(textPending, textCompleted, textAll, false, true, false));
            holder.mTextAll.setOnClickListener(v -> onUpdateToDo.onAll(textPending, textCompleted, textAll, false, false, true));

            // Hands the task's stored fields and id to the callback, which does the editing, then
            // logs them.
            holder.mImageEdit.setOnClickListener(v -> {
                onUpdateToDo.updateToDoTaskValues(toDoList.getQuestions()[i].getTaskName(), toDoList.getQuestions()[i].getTaskDate(), toDoList.getQuestions()[i].getFromTime(),
                        toDoList.getQuestions()[i].getToTime(),
                        toDoList.getQuestions()[i].getPriority(),
                        toDoList.getQuestions()[i].getId());

                Log.v(TAG, "name :" + toDoList.getQuestions()[i].getTaskName() + " date :" + toDoList.getQuestions()[i].getTaskDate() + " fromtime :" + toDoList.getQuestions()[i].getFromTime() + " totime: " + toDoList.getQuestions()[i].getToTime() + " priority: " + toDoList.getQuestions()[i].getPriority() + " id: " + toDoList.getQuestions()[i].getId());

            });


            // Deletion is delegated by id. This adapter's list changes only when the host calls
            // updateToDo.
            holder.mImageDelete.setOnClickListener(v -> {
                onUpdateToDo.deleteToDo(toDoList.getQuestions()[i].getId());
            });

            // The card's click listener is set only when a resource link exists. Otherwise it is
            // cleared, so a recycled card drops any listener set by an earlier row.
            if (toDoList.getQuestions()[i].getResourceLink() != null && !toDoList.getQuestions()[i].getResourceLink().equalsIgnoreCase("")) {
                // Passes the task's resource id and batch id. An exception from the lookup, such
                // as an index past the end of a list replaced since bind, is printed and the tap
                // is dropped.
                holder.mCardToDo.setOnClickListener(v -> {
                    try {
                        Log.v(TAG, "position: " + i + toDoList.getQuestions().length);
                        onUpdateToDo.resourceId(toDoList.getQuestions()[i].getResourceId(), toDoList.getQuestions()[i].getBatchId());
                        Log.v("WSMyToDoFragment", toDoList.getQuestions()[i].getResourceLink());
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                });
            } else {
                holder.mCardToDo.setOnClickListener(null);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Styles each filter button. A set flag gives the selected drawable and white text, and an
     * unset one gives the rounded outline and accent text. Completed or Pending also clears the
     * calendar selection. It needs mContext and the three saved views, so it is called only from
     * row 0's bind.
     */
    private void changeBtnStatus() {

        try {
            if (isCompleted) {
                textCompleted.setTextColor(mContext.getResources().getColor(R.color.white));
                textCompleted.setBackground(mContext.getResources().getDrawable(R.drawable.btn_solod_selected));
                calendarView.clearSelection();
            } else {
                textCompleted.setBackground(mContext.getResources().getDrawable(R.drawable.shape_rounded_corner));
                textCompleted.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
            }
            if (isPending) {
                calendarView.clearSelection();
                textPending.setBackground(mContext.getResources().getDrawable(R.drawable.btn_solod_selected));
                textPending.setTextColor(mContext.getResources().getColor(R.color.white));
            } else {
                textPending.setBackground(mContext.getResources().getDrawable(R.drawable.shape_rounded_corner));
                textPending.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
            }
            if (isAll) {
                textAll.setBackground(mContext.getResources().getDrawable(R.drawable.btn_solod_selected));
                textAll.setTextColor(mContext.getResources().getColor(R.color.white));
            } else {
                textAll.setBackground(mContext.getResources().getDrawable(R.drawable.shape_rounded_corner));
                textAll.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Applies the shared strike-through style to all five text views of a row. normalText undoes
     * it.
     */
    private void strikeThroughText(TextView mTextDescription, TextView mTextPriority, TextView mTextPriorityValue, TextView mTextTime, TextView mTextTimeValue) {

        TextStyles.applyStrikeThrough(mTextDescription);
        TextStyles.applyStrikeThrough(mTextPriority);
        TextStyles.applyStrikeThrough(mTextPriorityValue);
        TextStyles.applyStrikeThrough(mTextTime);
        TextStyles.applyStrikeThrough(mTextTimeValue);

    }

    /**
     * Removes strike-through from the same five views, leaving their other paint flags unchanged.
     */
    private void normalText(TextView mTextDescription, TextView mTextPriority, TextView mTextPriorityValue, TextView mTextTime, TextView mTextTimeValue) {
        textCreateNormal(mTextDescription);
        textCreateNormal(mTextPriority);
        textCreateNormal(mTextPriorityValue);
        textCreateNormal(mTextTime);
        textCreateNormal(mTextTimeValue);
    }

    /**
     * Clearing the strike-through paint flag drops the strike-through and keeps the other flags.
     */
    private void textCreateNormal(TextView mTextDescription) {
        mTextDescription.setPaintFlags(mTextDescription.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /**
     * Returns today's date in yyyy/MM/dd with ASCII digits, the same shape as the
     * 10-character task-date prefix it is compared with.
     */
    private String convertDateFormat() {
        Date utilDate = new Date(Calendar.getInstance().getTimeInMillis());
        SimpleDateFormat curFormater;
        curFormater = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        return curFormater.format(utilDate);
    }

    @Override
    public MyToDoListHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Saves the parent's context for later resource lookups. Every row inflates the same
        // item_todo layout, and bind shows or hides its filter buttons and heading.
        mContext = viewGroup.getContext();
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_todo, viewGroup, false);
        return new MyToDoListHolder(view);
    }

    /**
     * Implemented by the host. Each method is called from a click listener set in
     * onBindViewHolder. updateToDo receives "Completed" or "Pending", and resourceId receives the
     * task's resource id and batch id.
     */
    public interface OnUpdateToDo {
        void updateToDo(String status, String id);

        void resourceId(String id, String content);

        void updateToDoTaskValues(String description, String date, String fromtime, String toTime, String priority, String id);

        void onAll(TextView textPending, TextView textCompleted, TextView textAll, boolean isCompleted, boolean isPending, boolean isAll);

        void onPending(TextView textPending, TextView textCompleted, TextView textAll, boolean isCompleted, boolean isPending, boolean isAll);

        void onCompleted(TextView textPending, TextView textCompleted, TextView textAll, boolean isCompleted, boolean isPending, boolean isAll);

        void deleteToDo(String id);
    }

    /**
     * Looks up each child view of one item_todo card once, so later binds reuse them across
     * recycling.
     */
    class MyToDoListHolder extends RecyclerView.ViewHolder {
        private final TextView mTextDay;
        private final TextView mTextCompleted;
        private final TextView mTextPending;
        private final TextView mTextAll;
        private final TextView mTextDescription;
        private final TextView mTextPriority;
        private final TextView mTextPriorityValue;
        private final TextView mTextTime;
        private final TextView mTextTimeValue;
        private final CheckBox mCheckCompleted;
        private final ImageView mImageEdit;
        private final ImageView mImageDelete;
        private final CardView mCardToDo;

        public MyToDoListHolder(View view) {
            super(view);
            mTextDay = view.findViewById(R.id.awgtd_text_day);
            mTextCompleted = view.findViewById(R.id.textCompleted);
            mTextPending = view.findViewById(R.id.textPending);
            mTextAll = view.findViewById(R.id.textAll);
            mTextDescription = view.findViewById(R.id.it_text_chap_desc);
            mTextPriority = view.findViewById(R.id.it_text_priority);
            mTextPriorityValue = view.findViewById(R.id.it_text_priority_val);
            mTextTime = view.findViewById(R.id.it_text_time);
            mTextTimeValue = view.findViewById(R.id.it_text_time_val);
            mCheckCompleted = view.findViewById(R.id.it_cb_chapter_name);
            mImageEdit = view.findViewById(R.id.editToDo);
            mImageDelete = view.findViewById(R.id.deleteToDo);
            mCardToDo = view.findViewById(R.id.cardToDo);
        }
    }

}
