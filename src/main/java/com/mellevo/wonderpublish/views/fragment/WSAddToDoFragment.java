/*
 * Builds the screen for adding a new to-do task or editing an existing one, and hands the entered
 * values to the host activity through OnFragmentInteractionListener. onCreateView inflates the
 * layout, finds the views and shows today's date. If arguments are present it then fills the
 * fields from them, and only after that wires the click handlers. The from-time, to-time and
 * priority rows share one spinner flow: onClick records which field is active and opens that
 * field's spinner, and onItemSelected writes the chosen entry into that field's label. dateVal
 * holds the chosen day in yyyy-MM-dd form for the API and is updated whenever the shown date
 * changes. On save, a null type sends an add request; otherwise it sends an update carrying the
 * id, type and value taken from the arguments.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.CustomViews.WSEditText;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;
import com.mellevo.wonderpublish.views.activity.WSToDoActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class WSAddToDoFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private static final String TAG = WSAddToDoFragment.class.getSimpleName();
    private LinearLayout mLinearTimeFrom, mLinearTimeTo, linearCalendar;
    private RelativeLayout mRelativePriority, relativeTaskDate, pomodoroTimerLayout;
    private Spinner mSpinnerTimeFrom, mSpinnerPriority, mSpinnerTimeTo;
    private WSTextView mTextTimeFrom, mTextTimeTo, mTextPriority, mTextTitle, textTaskDate;
    private String type, dateVal, value, toDoTaskId;
    /**
     * All three start false. After any row click exactly one is true, and onItemSelected uses it
     * to pick which label receives the chosen entry.
     */
    private boolean isTimeFrom, isTimeTo, isPriority;
    private ImageView imageBack, imageBack1;
    private CalendarView calendarTaskDate;
    private WSEditText editTaskName;
    /**
     * Reset to 0 each time a spinner is opened and incremented on every selection callback, so
     * onItemSelected can tell the first callback after opening from later ones.
     */
    private int spinCount;

    private WSToDoActivity activity;
    private Button btnSave;

    /**
     * fromTimeVal and toTimeVal are the empty values sent when the from or to label still shows
     * its placeholder.
     */
    private final String fromTimeVal = "", toTimeVal = "", priorityVal = "default";

    /**
     * Shown and stored as is. The twelfth entry is "12 PM" (noon) and the last is "12 AM"
     * (midnight), so position plus one gives the hour label, not a 24-hour clock value.
     */
    private final String[] timeFrom = {
        "1 AM",
        "2 AM",
        "3 AM",
        "4 AM",
        "5 AM",
        "6 AM",
        "7 AM",
        "8 AM",
        "9 AM",
        "10 AM",
        "11 AM",
        "12 PM",
        "1 PM",
        "2 PM",
        "3 PM",
        "4 PM",
        "5 PM",
        "6 PM",
        "7 PM",
        "8 PM",
        "9 PM",
        "10 PM",
        "11 PM",
        "12 AM"
    };

    /**
     * Same entries as timeFrom. onItemSelected indexes the array that belongs to the active field,
     * so each spinner must stay loaded with its own array for positions to line up.
     */
    private final String[] timeTo = {
        "1 AM",
        "2 AM",
        "3 AM",
        "4 AM",
        "5 AM",
        "6 AM",
        "7 AM",
        "8 AM",
        "9 AM",
        "10 AM",
        "11 AM",
        "12 PM",
        "1 PM",
        "2 PM",
        "3 PM",
        "4 PM",
        "5 PM",
        "6 PM",
        "7 PM",
        "8 PM",
        "9 PM",
        "10 PM",
        "11 PM",
        "12 AM"
    };

    /**
     * Spinner position maps straight to this order: 0 is "High", 1 is "Medium", 2 is "Low".
     */
    private final String[] priority = {
        "High", "Medium", "Low"
    };

    /**
     * Set in onAttach and cleared in onDetach. Saving, going back and the spinner and calendar
     * hooks all go through it.
     */
    private OnFragmentInteractionListener mListener;

    public WSAddToDoFragment() {
        // Required empty public constructor
    }

    /**
     * With an empty task name it shows a toast and sends nothing. Labels still showing their
     * placeholder ("from", "to" or "Priority", compared ignoring case) are sent as empty strings.
     * For example, an untouched form with name "Read" sends "Read", dateVal, "", "", "".
     */
    private void addToDoValidation() {
        if (TextUtils.isEmpty(editTaskName.getText())) {
            Toast.makeText(activity, "Enter task name", Toast.LENGTH_LONG).show();
        } else {
            // type is null when no arguments were passed or they had no "type", which is the case
            // for a new task.
            if (type == null) {
                mListener.addToDoAPI(editTaskName.getText().toString(),
                        dateVal,
                        mTextTimeFrom.getText().toString().equalsIgnoreCase("from") ? fromTimeVal : mTextTimeFrom.getText().toString(),
                        mTextTimeTo.getText().toString().equalsIgnoreCase("to") ? toTimeVal : mTextTimeTo.getText().toString(),
                        mTextPriority.getText().toString().equalsIgnoreCase("Priority") ? "" : mTextPriority.getText().toString());
            } else {
                mListener.updateToDoAllInfo(editTaskName.getText().toString(),
                        dateVal,
                        mTextTimeFrom.getText().toString().equalsIgnoreCase("from") ? fromTimeVal : mTextTimeFrom.getText().toString(),
                        mTextTimeTo.getText().toString().equalsIgnoreCase("to") ? toTimeVal : mTextTimeTo.getText().toString(),
                        mTextPriority.getText().toString().equalsIgnoreCase("Priority") ? "" : mTextPriority.getText().toString(),
                        toDoTaskId, type, value);
            }
        }
    }

    /**
     * CalendarView months are zero-based like GregorianCalendar's, so year, month and day pass
     * straight through as midnight of that day in the default time zone. Picking a day hides the
     * calendar, and because the result goes through convertDateFormat it also updates dateVal.
     */
    private void calendarDatePicker() {
        calendarTaskDate.setOnDateChangeListener((view, year, month, dayOfMonth) -> {
            linearCalendar.setVisibility(View.GONE);
            GregorianCalendar gregorianCalendar = new GregorianCalendar(year, month, dayOfMonth);
            textTaskDate.setText(convertDateFormat(gregorianCalendar.getTimeInMillis()));
        });
    }

    private void clicks() {
        mLinearTimeFrom.setOnClickListener(this);
        mLinearTimeTo.setOnClickListener(this);
        mRelativePriority.setOnClickListener(this);
        relativeTaskDate.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        imageBack1.setOnClickListener(this);
    }

    /**
     * Returns the day as dd-MMM-yyyy in the device locale for display. As a side effect it stores
     * the same instant as yyyy-MM-dd, formatted in the English locale, in dateVal, so callers do
     * not set dateVal themselves.
     */
    private String convertDateFormat(long timeStamp) {
        Date date = new Date(timeStamp);
        DateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        Log.v(TAG, simpleDateFormat.format(date) + "dfsdfsdfsdf");
        SimpleDateFormat dateFormatForApi = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        dateVal = dateFormatForApi.format(date);
        return simpleDateFormat.format(date);
    }

    /**
     * Sets the calendar's earliest selectable day to now so past days cannot be picked, then
     * returns today's display string and sets dateVal to today.
     */
    private String currentDate() {
        calendarTaskDate.setMinDate(Calendar.getInstance().getTimeInMillis());
        return convertDateFormat(Calendar.getInstance().getTimeInMillis());
    }

    private void dateFormatToSendInAPI(long timeStamp) {
        Date date = new Date(timeStamp);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-mm-dd hh:mm:ss", Locale.getDefault());
        dateVal = simpleDateFormat.format(date);
    }

    /**
     * With null arguments nothing changes and today's date from init stays. Otherwise taskDate
     * must be present, begin with yyyy-MM-dd and contain a "T".
     */
    private void getBundle(Bundle bundle) {
        if (bundle != null) {
            toDoTaskId = bundle.getString("toDoTaskId");
            type = bundle.getString("type");
            value = bundle.getString("value");
            editTaskName.setText(bundle.getString("taskName"));
            // dateVal briefly holds the display string here. The next two lines show it and then
            // replace dateVal with the part of taskDate before the first "T"; a value shaped
            // yyyy-MM-ddThh:mm:ss keeps yyyy-MM-dd.
            dateVal = convertDateFormat(bundle.getString("taskDate"));
            textTaskDate.setText(dateVal);
            dateVal = bundle.getString("taskDate").substring(0, bundle.getString("taskDate").indexOf("T"));
            // A missing or empty time or priority leaves the layout's placeholder label in place,
            // which addToDoValidation later sends as an empty string.
            if (bundle.getString("fromTime") != null && !bundle.getString("fromTime").equalsIgnoreCase("")) {
                mTextTimeFrom.setText(bundle.getString("fromTime"));
            }
            if (bundle.getString("toTime") != null && !bundle.getString("toTime").equalsIgnoreCase("")) {
                mTextTimeTo.setText(bundle.getString("toTime"));
            }
            if (bundle.getString("priority") != null && !bundle.getString("priority").equalsIgnoreCase("")) {
                mTextPriority.setText(bundle.getString("priority"));
            }
            Log.v(TAG, "name :" + bundle.getString("taskName") + " date :" + bundle.getString("taskDate") + " fromtime :"
                    + bundle.getString("fromTime") + " totime: " + bundle.getString("toTime") + " priority: " +
                    bundle.getString("priority") + " id: " + bundle.getString("toDoTaskId"));
        }
    }

    /**
     * Must run before getBundle and clicks, which use the views found here. It also needs
     * activity, which onAttach sets.
     */
    private void init(View view) {
        mSpinnerTimeFrom = view.findViewById(R.id.spinnerTimeFrom);
        mSpinnerPriority = view.findViewById(R.id.spinnerPriority);
        mSpinnerTimeTo = view.findViewById(R.id.spinnerTimeTo);
        mLinearTimeFrom = view.findViewById(R.id.linearTimeFrom);
        mLinearTimeTo = view.findViewById(R.id.linearTimeTo);
        mRelativePriority = view.findViewById(R.id.relativePriority);
        mTextTimeFrom = view.findViewById(R.id.awgtd_inc_h_text_time);
        mTextTimeTo = view.findViewById(R.id.awgtd_inc_h_text_to);
        mTextPriority = view.findViewById(R.id.textPriority);
        mTextTitle = view.findViewById(R.id.pageTitle);
        linearCalendar = view.findViewById(R.id.calendarView);
        calendarTaskDate = view.findViewById(R.id.calendarTaskDate);
        relativeTaskDate = view.findViewById(R.id.relativeTaskDate);
        textTaskDate = view.findViewById(R.id.textTaskDate);
        editTaskName = view.findViewById(R.id.awgtd_inc_h_et_name);
        btnSave = view.findViewById(R.id.awsgtd_btn_save);
        imageBack = view.findViewById(R.id.imgBg);
        imageBack1 = view.findViewById(R.id.btnBack);
        pomodoroTimerLayout = view.findViewById(R.id.layout_timer);

        calendarDatePicker();
        // Shows today and seeds dateVal, so a save made without touching the calendar sends
        // today's date.
        textTaskDate.setText(currentDate());
        mTextTitle.setText(activity.getString(R.string.add_to_do));
        pomodoroTimerLayout.setVisibility(View.GONE);
        TextView textback = view.findViewById(R.id.textview_header_back);
        // The header's back text leaves the screen the same way as the back image, through
        // popupFragment.
        textback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             mListener.popupFragment();
            }
        });
    }

    /**
     * Makes this fragment the selection listener, fills the spinner from the given array and opens
     * its dropdown at once through performClick.
     */
    private void loadSpinner(Spinner s, String[] array) {
        s.setOnItemSelectedListener(this);
        ArrayAdapter arrayAdapter = new ArrayAdapter(activity, R.layout.item_spinner, array);
        s.setAdapter(arrayAdapter);
        s.performClick();
    }

    /**
     * Shows only the spinners whose flag is true and stores the flags for onItemSelected. onClick
     * always passes exactly one true.
     */
    private void spinnerVisible(boolean timeFrom, boolean timeTo, boolean priority) {
        this.isTimeFrom = timeFrom;
        this.isTimeTo = timeTo;
        this.isPriority = priority;
        if (timeFrom) {
            mSpinnerTimeFrom.setVisibility(View.VISIBLE);
        } else {
            mSpinnerTimeFrom.setVisibility(View.GONE);
        }

        if (timeTo) {
            mSpinnerTimeTo.setVisibility(View.VISIBLE);
        } else {
            mSpinnerTimeTo.setVisibility(View.GONE);
        }

        if (priority) {
            mSpinnerPriority.setVisibility(View.VISIBLE);
        } else {
            mSpinnerPriority.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener and also be a WSToDoActivity. A host that
        // implements the listener but is some other class makes the cast below throw
        // ClassCastException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
            activity = (WSToDoActivity) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View v) {
        // Each spinner row resets spinCount, makes only its own spinner visible and opens it, then
        // lets the host run hideSpinner on it.
        if (v == mLinearTimeFrom) {
            spinCount = 0;
            spinnerVisible(true, false, false);
            loadSpinner(mSpinnerTimeFrom, timeFrom);
            mListener.hideSpinner(mSpinnerTimeFrom);

        } else if (mLinearTimeTo == v) {
            spinCount = 0;
            spinnerVisible(false, true, false);
            loadSpinner(mSpinnerTimeTo, timeTo);
            mListener.hideSpinner(mSpinnerTimeTo);

        } else if (mRelativePriority == v) {
            spinCount = 0;
            spinnerVisible(false, false, true);
            loadSpinner(mSpinnerPriority, priority);
            mListener.hideSpinner(mSpinnerPriority);

        } else if (relativeTaskDate == v) {
            // The date row toggles the calendar. When opening, the host's hideCalendar hook runs
            // first and the calendar is made visible after it.
            if (linearCalendar.getVisibility() == View.VISIBLE) {
                linearCalendar.setVisibility(View.GONE);
            } else {
                mListener.hideCalendar(linearCalendar);
                linearCalendar.setVisibility(View.VISIBLE);
            }

        } else if (btnSave == v) {
            addToDoValidation();

        } else if (imageBack == v || imageBack1 == v) {
            mListener.popupFragment();

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // onAttach runs before onCreateView, so activity is normally set here. The resize mode
        // lets the layout shrink while the keyboard is shown.
        if (activity != null) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        View view = inflater.inflate(R.layout.fragment_ws_add_to_do, container, false);
        init(view);
        // Runs after init so the argument values replace today's date and the placeholder labels.
        getBundle(getArguments());
        clicks();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference once the fragment is detached.
        mListener = null;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Both branches write the chosen entry into the active field's label. Only a callback
        // after the first one since opening (spinCount above 0) also hides all three spinners. The
        // flags are checked in order, so one label at most changes.
        if (spinCount != 0) {
            mSpinnerTimeFrom.setVisibility(View.GONE);
            mSpinnerPriority.setVisibility(View.GONE);
            mSpinnerTimeTo.setVisibility(View.GONE);
            if (isTimeFrom) {
                mTextTimeFrom.setText(timeFrom[position]);
            } else if (isTimeTo) {
                mTextTimeTo.setText(timeTo[position]);
            } else if (isPriority) {
                mTextPriority.setText(priority[position]);
            }

        } else {
            if (isTimeFrom) {
                mTextTimeFrom.setText(timeFrom[position]);
            } else if (isTimeTo) {
                mTextTimeTo.setText(timeTo[position]);
            } else if (isPriority) {
                mTextPriority.setText(priority[position]);
            }

        }
        Log.v(TAG, "spinnercount: " + spinCount);
        spinCount++;
        Log.v(TAG, "spinnercount: " + spinCount);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Hides all three spinners when the selection is cleared.
        mSpinnerTimeFrom.setVisibility(View.GONE);
        mSpinnerPriority.setVisibility(View.GONE);
        mSpinnerTimeTo.setVisibility(View.GONE);
    }

    /**
     * Parses from the start of a string beginning with yyyy-MM-dd, so trailing text such as a time
     * part is not read. Returns the day as dd-MMM-yyyy in the default locale, which means month
     * names follow the device language.
     */
    private String convertDateFormat(String date) {
        DateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        DateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        Date dateFormat = null;
        try {
            dateFormat = simpleFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return simpleDateFormat.format(dateFormat);
    }


    /**
     * Callbacks the host activity provides. In this fragment only addToDoAPI, updateToDoAllInfo,
     * hideSpinner, hideCalendar and popupFragment are called.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        /**
         * time and time2 are the from and to labels, or empty when unset. priority is "High",
         * "Medium", "Low" or empty.
         */
        void addToDoAPI(String name, String date, String time, String time2, String priority);
        void hideSpinner(Spinner spinner);
        void hideCalendar(LinearLayout linearCalendar);
        void loadAddToDoFragment();
        /**
         * taskId, type and value are passed through unchanged from the arguments bundle.
         */
        void updateToDoAllInfo(String name, String date, String fromTime, String toTime,
                               String priority, String taskId, String type, String value);
        void popupFragment();
        void setCurrentScreen(int msg);
    }
}
