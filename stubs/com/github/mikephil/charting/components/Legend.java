/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry this build reaches
 * serves. The legend: a colour square and the label of each data set, under the chart.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
