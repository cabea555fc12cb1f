/*
 * Stand-in for MaterialCalendarView of material-calendarview (com.prolificinteractive). The served
 * 1.4.3 build is compiled against the pre-AndroidX support ViewPager, which this app does not have.
 * A month calendar in which the user selects one day, drawn by the platform's CalendarView; this
 * class keeps the selection, which may also be empty, and reports the user's choices.
 */
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CalendarView;
import android.widget.FrameLayout;

public class MaterialCalendarView extends FrameLayout {
    private final CalendarView calendar;
    private CalendarDay selectedDate;
    private OnDateSelectedListener listener;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        calendar = new CalendarView(context);
        addView(calendar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        calendar.setOnDateChangeListener((view, year, month, dayOfMonth) -> {
            selectedDate = CalendarDay.from(year, month, dayOfMonth);
            if (listener != null) {
                listener.onDateSelected(this, selectedDate, true);
            }
        });
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    /** The selected day, or null when none is selected. */
    public CalendarDay getSelectedDate() {
        return selectedDate;
    }

    public void clearSelection() {
        selectedDate = null;
    }

    public void setDateSelected(CalendarDay day, boolean selected) {
        if (selected) {
            selectedDate = day;
            calendar.setDate(day.toMillis());
        } else if (selectedDate != null && day != null && selectedDate.toMillis() == day.toMillis()) {
            selectedDate = null;
        }
    }
}
