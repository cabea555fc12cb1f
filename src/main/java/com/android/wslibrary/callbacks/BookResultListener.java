/*
 * Receives a list of WonderBook objects with a status on success, or an error message with a
 * status on failure.
 */
package com.android.wslibrary.callbacks;

import com.android.wslibrary.models.WonderBook;

import java.util.List;

public interface BookResultListener {
    public abstract void onWSBookResultSuccess(List<WonderBook> bookList,
                                               int status);
    public abstract void onWSBookResultFailed(String error, int status);
}
