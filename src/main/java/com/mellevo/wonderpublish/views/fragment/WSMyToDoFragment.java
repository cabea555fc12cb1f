/*
 * Shows the user's to-do tasks in a WSToDoActivity, filtered by Completed, Pending, All or a
 * calendar date, and hands every fetch, edit, status change and delete to the host through
 * OnFragmentInteractionListener. The active filter is held in four flags plus a type/value pair.
 * changeBtnStatus keeps these in step with the chip styling and requests the matching list. The
 * host replies through myToDoList with JSON, which loadToDoListAdapter parses into QuestionSet
 * questions for MyToDoListAdapter. onCreateView creates the empty adapter before any JSON can
 * arrive, then picks today's date so the first request is for today's tasks.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.wslibrary.models.QuestionSet;
import com.google.android.material.tabs.TabLayout;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.activity.WSToDoActivity;
import com.mellevo.wonderpublish.views.adapters.BottomNavigation;
import com.mellevo.wonderpublish.views.adapters.MyToDoListAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * My To Do Fragment is used to show MyToDo List with the different options to add a task ,
 * view all pending task and tasks with date.
 */
public class WSMyToDoFragment extends Fragment implements View.OnClickListener,
        MyToDoListAdapter.OnUpdateToDo {

    /**
     * TAG of this fragment.
     */
    private static final String TAG = WSMyToDoFragment.class.getSimpleName();

    /**
     * Root of the inflated layout. The calendar listener and clicksWhenNoNewData look filter views
     * up again from it, so it must be set before either runs.
     */
    private View view;

    /**
     * Host activity, set in onAttach and cleared in onDetach. Every list request, update, delete
     * and edit goes through it, so a callback arriving after detach finds it null.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Linear layout (Add to Do Layout shown when the todo List is empty).
     */
    private LinearLayout mLinearAddToDo;
    /**
     * Recycler view for To do List
     */
    private RecyclerView mRecyclerToDo;
    /**
     * Filter buttons and page title.
     */
    private TextView textDate, textPending, textCompleted, textAll, textTitle;

    /**
     * Set to the host activity in onAttach. It is used for the RecyclerView layout managers and
     * the bottom navigation.
     */
    private Context mContext;
    /**
     * Adapter for ToDoList Recycler View
     */
    private MyToDoListAdapter toDoListAdapter;
    /**
     * Button to add a new ToDo.
     */
    private Button buttonAddToDoMain;
    /**
     * Linear Layout has to show that no ToDo is present in my ToDo List
     */
    private LinearLayout mLinearNoToDo;
    /**
     * Button to add a new ToDo when there is no ToDo in the list.
     */
    private Button buttonAddToDoEmpty;
    /**
     * The same host, cast to WSToDoActivity in onAttach, which throws ClassCastException for any
     * other host. It supplies resources, strings and the window.
     */
    private WSToDoActivity activity;
    private ImageView imageBack1;
    private MaterialCalendarView calendarView;
    /**
     * Date in yyyy-MM-dd form, sent as the value of the "date" filter. onCreateView sets it to
     * today and each calendar selection replaces it.
     */
    private String dateVal = "";
    /**
     * Filled from the root view by WSMyToDoFragment_ViewBinding. init hides both timer layouts, so
     * ButterKnife.bind has to run before init.
     */
    @BindView(R.id.layout_timer)
    RelativeLayout pomodoroTimerLayout;
    @BindView(R.id.layout_timer_new)
    RelativeLayout pomodoroTimerLayoutNew;
    /**
     * Only isAll starts true and the others start false. Each caller shown leaves exactly one of
     * them set, and updateToDo reads them in the order calendar, pending, completed.
     */
    private boolean isPending, isCompleted, isCalendar, isAll = true;
    /**
     * Last filter pair sent to getToDoList: "status"/"Completed", "status"/"Pending",
     * "date"/dateVal, or ""/"" for all tasks. Delete and edit forward it so the host can reload
     * the same view.
     */
    private String type = "", value = "";
    /**
     * Filter row. loadToDoListAdapter shows it when the parsed list is empty and hides it
     * otherwise.
     */
    private RelativeLayout mRelativeFilter;


    /**
     * Registers the date listener. Picking a day turns the calendar filter on, which through
     * changeBtnStatus requests that day's tasks, and resets the three chips to the unselected
     * look.
     */
    private void calendarDatePicker() {
        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {


                try {
                    // MaterialCalendarView months run from zero; month and day are padded to two
                    // digits, so a selection of 5 March 2024 gives "2024-03-05", the same form
                    // convertDateFormat produces for the date filter value.
                    dateVal = String.format(Locale.US, "%d-%02d-%02d", calendarView.getSelectedDate().getYear(), calendarView.getSelectedDate().getMonth() + 1, calendarView.getSelectedDate().getDay());
                    isCompleted = false;
                    isPending = false;
                    isCalendar = true;
                    isAll = false;
                    changeBtnStatus(isCompleted, isPending, isCalendar, isAll);

                    // Replaces any chip views stored by onAll, onCompleted or onPending with the
                    // ones in the fragment's own layout before restyling them.
                    textCompleted = view.findViewById(R.id.textCompleted);
                    textPending = view.findViewById(R.id.textPending);
                    textAll = view.findViewById(R.id.textAll);
                    mRelativeFilter = view.findViewById(R.id.relativeFilter);

                    textCompleted.setBackground(activity.getResources().getDrawable(R.drawable.shape_rounded_corner));
                    textCompleted.setTextColor(activity.getResources().getColor(R.color.colorAccent));

                    textPending.setBackground(activity.getResources().getDrawable(R.drawable.shape_rounded_corner));
                    textPending.setTextColor(activity.getResources().getColor(R.color.colorAccent));

                    textAll.setBackground(activity.getResources().getDrawable(R.drawable.shape_rounded_corner));
                    textAll.setTextColor(activity.getResources().getColor(R.color.colorAccent));


                } catch (Exception exp) {
                    // If reading the selection or restyling throws, the filter still switches to
                    // the calendar, using today's date instead.
                    convertDateFormat(Calendar.getInstance().getTimeInMillis());
                    isCompleted = false;
                    isPending = false;
                    isCalendar = true;
                    isAll = false;
                    changeBtnStatus(isCompleted, isPending, isCalendar, isAll);
                }
            }
        });
    }

    /**
     * Method used to change Color of Filter Buttons (Appearance)
     *
     * @param isCompleted .
     * @param isPending   .
     * @param isCalendar  .
     * @param isAll       .
     */
    private void changeBtnStatus(boolean isCompleted, boolean isPending, boolean isCalendar, boolean isAll) {

        // Each true flag restyles its chip, sends its pair to getToDoList and records it in
        // type/value. The checks run Completed, Pending, calendar, All, so the last true one
        // decides type/value. For example (false, true, false, false) requests ("status",
        // "Pending"). With all false, no request is made and every chip gets the unselected look.
        this.isCompleted = isCompleted;
        this.isPending = isPending;
        this.isCalendar = isCalendar;
        this.isAll = isAll;

        Log.e(TAG + "sdsfdsdfnsdfn", " isCompleted " + isCompleted + " isPending " + isPending + " isCalendar " + isCalendar + " isAll " + isAll);

        if (isCompleted) {
            textCompleted.setTextColor(activity.getResources().getColor(R.color.white));
            textCompleted.setBackground(activity.getResources().getDrawable(R.drawable.btn_solod_selected));
            mListener.getToDoList("status", "Completed");
            type = "status";
            value = "Completed";
            // Clearing the calendar stops a day from staying marked while a status filter is
            // active.
            calendarView.clearSelection();
        } else {
            textCompleted.setBackground(activity.getResources().getDrawable(R.drawable.shape_rounded_corner));
            textCompleted.setTextColor(activity.getResources().getColor(R.color.colorAccent));
        }

        if (isPending) {
            mListener.getToDoList("status", "Pending");
            type = "status";
            value = "Pending";
            textPending.setBackground(activity.getResources().getDrawable(R.drawable.btn_solod_selected));
            textPending.setTextColor(activity.getResources().getColor(R.color.white));
            calendarView.clearSelection();
        } else {
            textPending.setBackground(activity.getResources().getDrawable(R.drawable.shape_rounded_corner));
            textPending.setTextColor(activity.getResources().getColor(R.color.colorAccent));
        }


        if (isCalendar) {
            textCompleted.setBackground(activity.getResources().getDrawable(R.drawable.shape_rounded_corner));
            textCompleted.setTextColor(activity.getResources().getColor(R.color.colorAccent));

            textPending.setBackground(activity.getResources().getDrawable(R.drawable.shape_rounded_corner));
            textPending.setTextColor(activity.getResources().getColor(R.color.colorAccent));
            if (textAll != null) {
                textAll.setBackground(activity.getResources().getDrawable(R.drawable.shape_rounded_corner));
                textAll.setTextColor(activity.getResources().getColor(R.color.colorAccent));
            }
            // This branch leaves the calendar selection in place and requests the tasks for
            // dateVal.
            mListener.getToDoList("date", dateVal);
            type = "date";
            value = dateVal;
        }

        // When textAll is null the All flag is stored, but no all-tasks request is made and
        // type/value are left unchanged.
        if (textAll != null) {


            if (isAll) {
                mListener.getToDoList("", "");
                type = "";
                value = "";

                textAll.setTextColor(activity.getResources().getColor(R.color.white));
                textAll.setBackground(activity.getResources().getDrawable(R.drawable.btn_solod_selected));
                calendarView.clearSelection();
            } else {
                textAll.setBackground(activity.getResources().getDrawable(R.drawable.shape_rounded_corner));
                textAll.setTextColor(activity.getResources().getColor(R.color.colorAccent));
            }
        }
    }

    /**
     * Routes taps on the add controls, back image and three chips to onClick, which tells them
     * apart by identity. If init failed to find any of these views, this throws, and onCreateView
     * catches it.
     */
    private void clicks() {
        mLinearAddToDo.setOnClickListener(this);
        buttonAddToDoMain.setOnClickListener(this);
        buttonAddToDoEmpty.setOnClickListener(this);
        imageBack1.setOnClickListener(this);
        textCompleted.setOnClickListener(this);
        textPending.setOnClickListener(this);
        textAll.setOnClickListener(this);
    }

    /**
     * Runs after an empty list arrives. It re-finds the chips and re-registers onClick on them. It
     * then repeats changeBtnStatus's styling and type/value bookkeeping from the current flags but
     * never calls getToDoList, so restyling after an empty result starts no further request.
     */
    private void clicksWhenNoNewData() {
        textCompleted = view.findViewById(R.id.textCompleted);
        textPending = view.findViewById(R.id.textPending);
        textAll = view.findViewById(R.id.textAll);

        textCompleted.setOnClickListener(this);
        textPending.setOnClickListener(this);
        textAll.setOnClickListener(this);

        if (isCompleted) {
            textCompleted.setTextColor(activity.getResources().getColor(R.color.white));
            textCompleted.setBackground(activity.getResources().getDrawable(R.drawable.btn_solod_selected));
            type = "status";
            value = "Completed";
            calendarView.clearSelection();
        } else {
            textCompleted.setBackground(activity.getResources().getDrawable(R.drawable.shape_rounded_corner));
            textCompleted.setTextColor(activity.getResources().getColor(R.color.colorAccent));
        }

        if (isPending) {
            type = "status";
            value = "Pending";
            textPending.setBackground(activity.getResources().getDrawable(R.drawable.btn_solod_selected));
            textPending.setTextColor(activity.getResources().getColor(R.color.white));
            calendarView.clearSelection();
        } else {
            textPending.setBackground(activity.getResources().getDrawable(R.drawable.shape_rounded_corner));
            textPending.setTextColor(activity.getResources().getColor(R.color.colorAccent));
        }


        if (isCalendar) {
            textCompleted.setBackground(activity.getResources().getDrawable(R.drawable.shape_rounded_corner));
            textCompleted.setTextColor(activity.getResources().getColor(R.color.colorAccent));

            textPending.setBackground(activity.getResources().getDrawable(R.drawable.shape_rounded_corner));
            textPending.setTextColor(activity.getResources().getColor(R.color.colorAccent));
            if (textAll != null) {
                textAll.setBackground(activity.getResources().getDrawable(R.drawable.shape_rounded_corner));
                textAll.setTextColor(activity.getResources().getColor(R.color.colorAccent));
            }
            type = "date";
            value = dateVal;
        }

        if (textAll != null) {


            if (isAll) {
                type = "";
                value = "";

                textAll.setTextColor(activity.getResources().getColor(R.color.white));
                textAll.setBackground(activity.getResources().getDrawable(R.drawable.btn_solod_selected));
                calendarView.clearSelection();
            } else {
                textAll.setBackground(activity.getResources().getDrawable(R.drawable.shape_rounded_corner));
                textAll.setTextColor(activity.getResources().getColor(R.color.colorAccent));
            }
        }
    }

    /**
     * Formats with Western digits, so for example 2024-03-05 is produced whatever the device
     * locale.
     */
    private void convertDateFormat(long timeStamp) {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Formatting uses the device's default time zone, so the day produced depends on the zone
        // the device is set to.
        Date date = new Date(timeStamp);
        dateVal = formatter.format(date);

    }

    /**
     * Finds the views by id, registers the calendar listener, sets the title and hides the timer
     * layouts. An exception is printed and swallowed, so the steps after the failing one are not
     * done.
     */
    private void init(View view) {
        try {
            mLinearAddToDo = view.findViewById(R.id.amtd_ll_add_to_do);
            mRecyclerToDo = view.findViewById(R.id.amtd_rv_todo_list);
            textTitle = view.findViewById(R.id.pageTitle);
            buttonAddToDoEmpty = view.findViewById(R.id.button_add_to_do_empty);
            buttonAddToDoMain = view.findViewById(R.id.button_add_to_do_main);
            imageBack1 = view.findViewById(R.id.btnBack);
            calendarView = view.findViewById(R.id.calendarView);
            mLinearNoToDo = view.findViewById(R.id.linearNoToDo);
            textCompleted = view.findViewById(R.id.textCompleted);
            textPending = view.findViewById(R.id.textPending);
            textAll = view.findViewById(R.id.textAll);
            mRelativeFilter = view.findViewById(R.id.relativeFilter);

            // Must come after calendarView is found, since it registers on that view.
            calendarDatePicker();

            textTitle.setText(activity.getString(R.string.my_to_do));
            pomodoroTimerLayout.setVisibility(View.GONE);
            pomodoroTimerLayoutNew.setVisibility(View.GONE);

            TextView header_back = (TextView) view.findViewById(R.id.textview_header_back);
            header_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.finishActivity();
                }
            });
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Passes the current type/value so the host can refresh the same filtered list after deleting.
     */
    @Override
    public void deleteToDo(String taskId) {
        mListener.deleteToDo(taskId, type, value);
    }

    @Override
    public void updateToDo(String id, String status) {

        // Chooses the refresh tag by priority. The calendar filter sends ("date", dateVal).
        // Pending and Completed send their name as the type with an empty value. The All view
        // sends "Default", which myToDoList treats as the all-tasks view. These tags differ from
        // the type/value pair used for fetching.
        if (isCalendar) {
            mListener.updateToDo(id, status, "date", dateVal);
        } else if (isPending) {
            mListener.updateToDo(id, status, "Pending", "");
        } else if (isCompleted) {
            mListener.updateToDo(id, status, "Completed", "");
        } else {
            mListener.updateToDo(id, status, "Default", "");
        }
    }


    @Override
    public void updateToDoTaskValues(String id, String taskName, String fromTime, String toTime, String resId, String resType) {
        // Besides the task fields, forwards the active filter pair so the host can return to the
        // same view after the edit.
        mListener.loadAddToUpdate(id, taskName, fromTime, toTime, resId, resType, type, value);
    }

    @Override
    public void resourceId(String resourceId, String resourceType) {

        mListener.openResource(resourceId, resourceType);
    }

    public void myToDoList(String toDoList, String toDoType) {

        try {
            if (toDoType.equalsIgnoreCase("") || toDoType.equalsIgnoreCase("Default")) {
                calendarView.clearSelection();
                // With all flags false, changeBtnStatus unstyles every chip and sends nothing.
                // isAll is then set directly below.
                changeBtnStatus(false, false, false, false);
                isAll = true;
                type = "";
                value = "";
                if (textAll != null) {

                    if (isAll) {
                        textAll.setTextColor(activity.getResources().getColor(R.color.white));
                        textAll.setBackground(activity.getResources().getDrawable(R.drawable.btn_solod_selected));
                        calendarView.clearSelection();
                    } else {
                        textAll.setBackground(activity.getResources().getDrawable(R.drawable.shape_rounded_corner));
                        textAll.setTextColor(activity.getResources().getColor(R.color.colorPrimaryDark));
                    }
                }
            }
            loadToDoListAdapter(toDoList);
        } catch (Resources.NotFoundException exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Parses the to-do list JSON and loads it into the adapter.
     *
     * @param toDoList .
     */
    private void loadToDoListAdapter(String toDoList) {
        try {
            if (toDoList == null) {
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
                mRecyclerToDo.setLayoutManager(linearLayoutManager);
                mRecyclerToDo.setNestedScrollingEnabled(true);
                toDoListAdapter = new MyToDoListAdapter(null,
                        isPending, isCompleted, isAll, calendarView, this);
                mRecyclerToDo.setAdapter(toDoListAdapter);

            } else if (toDoList.length() == 0) {
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);

                mRecyclerToDo.setNestedScrollingEnabled(true);
                mRecyclerToDo.setLayoutManager(linearLayoutManager);
                toDoListAdapter = new MyToDoListAdapter(null,
                        isPending, isCompleted, isAll, calendarView, this);
                mRecyclerToDo.setAdapter(toDoListAdapter);

            } else {
                QuestionSet chapterQuestionSet = new QuestionSet();
                Log.v(TAG, "ssdfsdfsdfsdf");
                try {
                    JSONObject toDoResponse = new JSONObject(toDoList);
                    JSONArray toDoTaskJsonArray = toDoResponse.getJSONArray("toDoTask");
                    QuestionSet.Question[] toDoQuestions = new QuestionSet.Question[toDoTaskJsonArray.length()];

                    for (int i = 0; i < toDoTaskJsonArray.length(); i++) {

                        JSONObject eachToDoJsonObject = toDoTaskJsonArray.getJSONObject(i);
                        // Each task's fields go into fixed Question slots. id goes to optionThree,
                        // fromTime to optionOne, priority to optionFour, status to type, resId to
                        // solution, taskName to optionTwo and toTime to imageUrl. taskDate goes to
                        // answerKey, date to id, date1 to hint, resType to questionText, resLink
                        // to explanation and batchId to userAnswer. getString throws if any key is
                        // missing, so one incomplete task drops the whole list.
                        QuestionSet.Question question = chapterQuestionSet.new Question();

                        question.setOptionThree(eachToDoJsonObject.getString("id"));
                        question.setOptionOne(eachToDoJsonObject.getString("fromTime"));
                        question.setOptionFour(eachToDoJsonObject.getString("priority"));
                        question.setType(eachToDoJsonObject.getString("status"));

                        question.setSolution(eachToDoJsonObject.getString("resId"));
                        question.setOptionTwo(eachToDoJsonObject.getString("taskName"));
                        question.setImageUrl(eachToDoJsonObject.getString("toTime"));

                        question.setAnswerKey(eachToDoJsonObject.getString("taskDate"));
                        question.setId(eachToDoJsonObject.getString("date"));
                        question.setHint(eachToDoJsonObject.getString("date1"));

                        question.setQuestionText(eachToDoJsonObject.getString("resType"));
                        question.setExplanation(eachToDoJsonObject.getString("resLink"));
                        question.setUserAnswer(eachToDoJsonObject.getString("batchId"));

                        toDoQuestions[i] = question;
                    }

                    // An empty array shows the no-to-do layout and the filter row and hides the
                    // main add button. A non-empty array reverses all three.
                    if (toDoQuestions.length == 0) {

                        mLinearNoToDo.setVisibility(View.VISIBLE);
                        mRelativeFilter.setVisibility(View.VISIBLE);
                        buttonAddToDoMain.setVisibility(View.GONE);
                    } else {
                        mLinearNoToDo.setVisibility(View.GONE);
                        mRelativeFilter.setVisibility(View.GONE);
                        buttonAddToDoMain.setVisibility(View.VISIBLE);
                    }

                    chapterQuestionSet.setQuestions(toDoQuestions);
                    // The adapter is updated in place, so it must already exist. onCreateView's
                    // loadToDoListAdapter("") provides it; without it, the NullPointerException is
                    // caught by the outer handler.
                    toDoListAdapter.updateToDo(chapterQuestionSet, isPending, isCompleted, isAll);
                    toDoListAdapter.notifyDataSetChanged();

                    if (toDoQuestions.length == 0) {
                        // Restyles and re-registers the chips, since the empty state keeps the
                        // filter row visible.
                        clicksWhenNoNewData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mContext and activity both refer to the host. The interface check runs first, so a host
        // without OnFragmentInteractionListener fails with this message before the WSToDoActivity
        // cast.
        mContext = getActivity();
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        activity = (WSToDoActivity) context;
    }

    @Override
    public void onClick(View view) {
        try {
            if (view == mLinearAddToDo) {
                // Tapping the add layout only disables it.
                mLinearAddToDo.setEnabled(false);
            } else if (view == buttonAddToDoMain) {
                // Each add button disables itself before startAddToDo, so further taps are
                // ignored, and passes itself to the host.
                buttonAddToDoMain.setEnabled(false);
                mListener.startAddToDo(buttonAddToDoMain);
            } else if (view == buttonAddToDoEmpty) {
                buttonAddToDoEmpty.setEnabled(false);
                mListener.startAddToDo(buttonAddToDoEmpty);
            } else if (imageBack1 == view) {
                mListener.finishActivity();
            } else if (textCompleted == view) {
                // Each chip sets only its own flag, so changeBtnStatus fetches that filter's list.
                changeBtnStatus(true, false, false, false);

            } else if (textPending == view) {
                changeBtnStatus(false, true, false, false);

            } else if (textAll == view) {
                changeBtnStatus(false, false, false, true);

            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Setup runs in a required order. Bind comes before init, which hides the bound timer
        // layouts, and init before clicks, which needs the found views. The empty adapter is
        // created before the first request, and dateVal is set to today before the calendar filter
        // sends it.
        try {
            if (activity != null)
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // setNavigationBarColor exists only from API 21 (Lollipop) on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window1 = activity.getWindow();
                window1.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window1.setNavigationBarColor(ContextCompat.getColor(activity, R.color.gradientColorEnd));
            }
            view = inflater.inflate(R.layout.fragment_ws_my_to_do, container, false);
            ButterKnife.bind(this, view);
            init(view);
            clicks();
            loadToDoListAdapter("");
            convertDateFormat(Calendar.getInstance().getTimeInMillis());
            // Starts on the calendar filter, so the first request is ("date", today).
            changeBtnStatus(false, false, true, false);
            if (activity != null)
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window1 = activity.getWindow();
                window1.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window1.setNavigationBarColor(ContextCompat.getColor(activity, R.color.gradientColorEnd));
            }
            view = inflater.inflate(R.layout.fragment_ws_my_to_do, container, false);
            ButterKnife.bind(this, view);
            init(view);
            clicks();
            loadToDoListAdapter("");
            convertDateFormat(Calendar.getInstance().getTimeInMillis());
            changeBtnStatus(false, false, true, false);
            // Marks today on the calendar so it matches the date filter just requested.
            calendarView.setDateSelected(CalendarDay.today(), true);
            BottomNavigation bottomNavigatin = new BottomNavigation(mContext, getActivity(), (TabLayout) view.findViewById(R.id.bottom_navigation_tabLayout));
            TabLayout bottomNavigationTabView = (TabLayout) view.findViewById(R.id.bottom_navigation_tabLayout);
            bottomNavigationTabView.setBackground(getResources().getDrawable(R.drawable.bottom_navi_book_details_bg));
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Any later callback that reaches mListener finds it null.
        mListener = null;
    }

    /**
     * OnUpdateToDo callback that adopts the three chip views it receives as the fragment's own,
     * then selects All through changeBtnStatus and requests all tasks. The flag arguments stored
     * first are replaced by that call.
     */
    @Override
    public void onAll(TextView textPending, TextView textCompleted, TextView textAll, boolean isCompleted, boolean isPending, boolean isAll) {

        this.isCompleted = isCompleted;
        this.isPending = isPending;
        this.isCalendar = false;
        this.isAll = isAll;
        this.textPending = textPending;
        this.textCompleted = textCompleted;
        this.textAll = textAll;


        changeBtnStatus(false, false, false, true);
    }

    /**
     * Same as onAll, but selects Completed and requests ("status", "Completed").
     */
    @Override
    public void onCompleted(TextView textPending, TextView textCompleted, TextView textAll, boolean isCompleted, boolean isPending, boolean isAll) {

        this.isCompleted = isCompleted;
        this.isPending = isPending;
        this.isAll = isAll;
        this.isCalendar = false;
        this.textPending = textPending;
        this.textCompleted = textCompleted;
        this.textAll = textAll;

        changeBtnStatus(true, false, false, false);
    }

    /**
     * Same as onAll, but selects Pending and requests ("status", "Pending").
     */
    @Override
    public void onPending(TextView textPending, TextView textCompleted, TextView textAll, boolean isCompleted, boolean isPending, boolean isAll) {
        this.isCompleted = isCompleted;
        this.isPending = isPending;
        this.isCalendar = false;
        this.isAll = isAll;
        this.textPending = textPending;
        this.textCompleted = textCompleted;
        this.textAll = textAll;

        changeBtnStatus(false, true, false, false);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        /**
         * Receives the tapped add button, which the fragment has already disabled.
         */
        void startAddToDo(Button clickedButton);

        void finishActivity();

        void updateToDo(String id, String status);

        /**
         * type and value carry the refresh tag chosen in the fragment's updateToDo, for example
         * ("date", "2024-03-05") or ("Pending", "").
         */
        void updateToDo(String id, String status, String type, String value);

        /**
         * The fragment passes a filter pair here, ("status", "Completed" or "Pending"), ("date",
         * yyyy-MM-dd) or ("", ""), with the filter type first despite the parameter names.
         */
        void getToDoList(String toDoType, String status);

        void deleteToDo(String id, String type, String value);

        /**
         * The last two arguments are the fragment's active filter pair.
         */
        void loadAddToUpdate(String taskId, String name, String fromTime, String toTime, String resourceId, String resourceType, String type, String value);

        void openResource(String resourceId, String resourceType);

        void setCurrentScreen(int currentScreenNo);
    }


}
