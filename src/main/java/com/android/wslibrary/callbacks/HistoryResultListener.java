/*
 * Receives a list of WonderBookDetails with a status; it declares success only, with no failure
 * callback.
 */
package com.android.wslibrary.callbacks;

import com.android.wslibrary.models.WonderBookDetails;

import java.util.List;

public interface HistoryResultListener {
    public abstract void onWSHistoryResultSuccess(List<WonderBookDetails> siteBook, int status);
}
