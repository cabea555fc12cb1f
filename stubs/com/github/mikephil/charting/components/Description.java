/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry this build reaches
 * serves. A short text drawn in the chart's bottom right corner.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    private String text = "Description Label";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
