/*
 * Pairs a display label with an id and a URL.
 */
package com.android.wslibrary.models;

public class LabelItem {
    String label;
    String id;
    String url;

    public String getId() {
        return id;
    }


    public String getUrl() {
        return url;
    }


    public void setId(String id) {
        this.id = id;
    }


    public void setUrl(String url) {
        this.url = url;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Returns the label, which is null until setLabel is called, so anything that shows items
     * through toString displays this text.
     */
    public String toString() {
        return label;
    }
}
