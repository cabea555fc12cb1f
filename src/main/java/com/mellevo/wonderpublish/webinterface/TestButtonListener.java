/*
 * Callbacks for a test button press with a WonderBook, optionally with a chapter number string.
 */
package com.mellevo.wonderpublish.webinterface;

import com.android.wslibrary.models.WonderBook;

public interface TestButtonListener {
    void onTestBtnPressed(WonderBook book);
    void onTestBtnPressed(String chapterNo, WonderBook book);
}
