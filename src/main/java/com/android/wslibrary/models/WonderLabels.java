package com.android.wslibrary.models;

import java.util.List;

/**
 * A labelled group of test generator values (test types or difficulty levels).
 */
public class WonderLabels {
    private String label;

    public List<String> values;

    public String getLabel() { return label; }

    public void setLabel(String label) { this.label = label; }

    public List<String> getValues() { return values; }

    public void setValues(List<String> values) { this.values = values; }

    /**
     * The title is the group's label.
     */
    public void setTitle(String title) { this.label = title; }

    /**
     * The options are the group's values.
     */
    public void setOptions(List<String> options) { this.values = options; }
}
