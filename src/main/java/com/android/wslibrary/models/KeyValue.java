package com.android.wslibrary.models;

/**
 * One key and its value, as sent in a form post.
 */
public class KeyValue {
    public final String key;
    public final String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
