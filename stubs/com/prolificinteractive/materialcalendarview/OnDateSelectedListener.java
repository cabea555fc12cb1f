/*
 * Stand-in for OnDateSelectedListener of material-calendarview (com.prolificinteractive). The
 * served 1.4.3 build is compiled against the pre-AndroidX support ViewPager, which this app does
 * not have. Hears that the user selected a day.
 */
package com.prolificinteractive.materialcalendarview;

public interface OnDateSelectedListener {
    void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected);
}
