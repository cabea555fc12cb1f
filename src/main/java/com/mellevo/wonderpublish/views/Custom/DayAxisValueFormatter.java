package com.mellevo.wonderpublish.views.Custom;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.Calendar;
import java.util.Locale;

/**
 * Labels the trophy room chart's x axis with the day of the month. The chart places each day at
 * the day number plus the number of days in the current month, less the number of days in the last
 * month for a day of the last month, so the label subtracts that again.
 */
public class DayAxisValueFormatter implements IAxisValueFormatter {
    private final BarChart chart;

    public DayAxisValueFormatter(BarChart chart) {
        this.chart = chart;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        int daysInMonth = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        int day = Math.round(value) - daysInMonth;
        return String.format(Locale.US, "%02d", day > 0 ? day : day + lastMonth.getActualMaximum(Calendar.DAY_OF_MONTH));
    }
}
