package com.android.wslibrary.models;

import java.util.List;

/**
 * A labelled list of test generator choices.
 */
public class QuizOption {
    private String label;
    private List<String> options;

    public void setLabel(String label) { this.label = label; }

    public void setOptions(List<String> options) { this.options = options; }
}
