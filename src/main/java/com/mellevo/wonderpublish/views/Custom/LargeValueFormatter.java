package com.mellevo.wonderpublish.views.Custom;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

/**
 * Formats values as whole numbers followed by the appendix text and a suffix
 * ("min" by default). Zero values are shown as an empty string.
 */
public class LargeValueFormatter implements IValueFormatter, IAxisValueFormatter {

    private String mSuffix = "min";

    private int mMaxLength = 5;
    private String mText = "";

    private final DecimalFormat mFormat;


    public LargeValueFormatter() {
        mFormat = new DecimalFormat("###");
    }

    public LargeValueFormatter(String text) {
        this();
        this.mText = text;
    }

    // IAxisValueFormatter
    @Override
    public String getFormattedValue(float value, AxisBase axis) {

        String sFInal = "";
        // Exactly zero returns an empty label so zero bars and ticks show no text.
        if(value == 0f){
            sFInal = "";
        }else{
            // Output is the rounded whole number, then mText, then mSuffix, e.g. 12.6 with text
            // "x" gives "13xmin".
            sFInal = mFormat.format(value) + mText + mSuffix;
        }


       return sFInal;


    }

    public void setAppendix(String appendix) {
        // Only the appendix is stored here; the current suffix is added when formatting.
        this.mText = appendix;
    }

    public void setSuffix(String suffix) {
        this.mSuffix = suffix;
    }

    public int getDecimalDigits() {
        return 0;
    }

    public void setMaxLength(int ml) {
        mMaxLength = ml;
    }

    // IValueFormatter
    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {

        String sFInal = "";
        if(value == 0f){
            sFInal = "";
        }else{
            // Same rule as the axis overload, so value labels and axis labels read alike.
            sFInal = mFormat.format(value) + mText + mSuffix;
        }


        return sFInal;
    }
}
