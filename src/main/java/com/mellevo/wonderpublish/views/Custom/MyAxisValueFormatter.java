package com.mellevo.wonderpublish.views.Custom;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;

/**
 * Axis formatter that prints each value as a grouped whole number followed by "M".
 */
public class MyAxisValueFormatter implements IAxisValueFormatter {


    private final DecimalFormat mFormat;


    public MyAxisValueFormatter() {
        mFormat = new DecimalFormat("###,###,###,##0");
    }

    // IAxisValueFormatter
    @Override
    public String getFormattedValue(float value, AxisBase axis) {


        // Grouping separators come from the default locale, e.g. 1234567 gives "1,234,567M".
        return mFormat.format(value) + "M" ;


    }


}
