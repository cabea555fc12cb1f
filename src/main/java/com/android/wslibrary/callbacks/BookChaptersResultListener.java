/*
 * Receives either a list of WonderBook objects together with a list of chapter strings and a
 * status, or an error message with a status.
 */
package com.android.wslibrary.callbacks;

import com.android.wslibrary.models.WonderBook;

import java.util.List;

public interface BookChaptersResultListener {
    public abstract void onWSBookResultSuccess(List<WonderBook> bookList,
                                               List<String> chapters, int status);
    public abstract void onWSBookResultFailed(String error, int status);
}
