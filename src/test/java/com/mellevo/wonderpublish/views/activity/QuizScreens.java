/*
 * Test helper for the quiz screens' tests: what comes before a screen opens. The library starts afresh
 * (LibraryTestSupport), and the Facebook SDK's init provider, which Android creates at process start and
 * Robolectric does not, is created (the bridges take their context from FacebookSdk).
 */
package com.mellevo.wonderpublish.views.activity;

import android.content.Context;

import com.android.wslibrary.LibraryTestSupport;
import com.facebook.internal.FacebookInitProvider;

import org.robolectric.Robolectric;

final class QuizScreens {

    private QuizScreens() {
    }

    static Context start() {
        Context context = LibraryTestSupport.start();
        Robolectric.buildContentProvider(FacebookInitProvider.class).create();
        return context;
    }
}
