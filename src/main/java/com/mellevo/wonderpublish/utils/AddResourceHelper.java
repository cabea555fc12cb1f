/*
 * Lets a chapter screen add a user-supplied web link or YouTube video as a chapter resource. It
 * also opens an in-app web view preloaded with a Google or YouTube search built from the book's
 * level, grade, subject, syllabus and chapter. Each add flow first passes a gate (shop view,
 * network, logged-in user), then shows a one-field dialog and hands the URL to an AsyncTask. The
 * task looks up a title off the main thread, posts it to the add-link endpoint, and reports back
 * through the listener held in a field. Each search flow fills missing book details through its
 * callback, prefers the cached chapter description as the query and otherwise builds one from the
 * book fields. It then passes an Intent for WebLinkResourceWebView to the callback or starts it
 * directly.
 */
package com.mellevo.wonderpublish.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.endpoints.WpHttpClient;
import com.android.wslibrary.models.ChapterItem;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.prefs.WonderPrefs;
import com.android.wslibrary.processing.NetworkChecker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.activity.WebLinkResourceWebView;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * The listeners of the latest add calls live in fields. A task started by an earlier call
 * therefore reports to whatever listener is stored when its onPostExecute runs on the main thread.
 */
public class AddResourceHelper {
    /**
     * Log tag for every log line here, including the ones written when no listener or callback is
     * supplied.
     */
    private static final String TAG = "AddResourceHelper";
    /**
     * Set by addRelatedWebLinks and read by the web link dialog buttons and
     * AddWebLinkTask.onPostExecute. It may be null, and every use checks it first.
     */
    private WebLinkAddListener webLinkListener;
    /**
     * Set by addRelatedVideos and read by the video dialog buttons and
     * AddVideoLinkTask.onPostExecute. It may be null, and every use checks it first.
     */
    private VideoAddListener videoListener;

    /**
     * When true, both add methods reply with an error message instead of opening a dialog, and the
     * search methods copy the value into the "shopView" Intent extra.
     */
    private boolean shopView = false;
    /**
     * Used for string resources, WonderPrefs, the network check and startActivity when no callback
     * is given.
     */
    private Context context;
    /**
     * The same object as context, cast once. It owns the dialogs and is the source of the search
     * Intents.
     */
    private Activity activity;
    /**
     * May be null; success events are sent only when it is set.
     */
    private FirebaseAnalytics analytics;

    /**
     * The Context must be an Activity, because the cast below throws ClassCastException otherwise.
     */
    public AddResourceHelper(Context context, FirebaseAnalytics analytics, boolean shopView) {
        this.context = context;
        this.activity = (Activity) context;
        this.shopView = shopView;
        this.analytics = analytics;
    }

    /**
     * The checks run in a fixed order: shop view, then network, then login, where a user id equal
     * to "nil" (ignoring case) counts as not logged in. The dialog appears only when all pass.
     * Each failure goes to videoListener or, without one, to the log, except no internet, which
     * does nothing without a listener.
     */
    public void addRelatedVideos(String chapterId, String chapterName, VideoAddListener listener) {
        // Stored before any check, so the dialog buttons and the later AddVideoLinkTask report to
        // this listener.
        this.videoListener = listener;
        // In shop view a logged-in user is told the feature needs the book in the library, and a
        // guest is asked to log in. Neither case opens the dialog.
        if (shopView) {
            if (!WonderPublishApplication.getInstance().getSessionManager().getUserId().equalsIgnoreCase("nil")) {
                String msg = context.getString(R.string.feature_only_for_books_in_library);
                if (videoListener != null) {
                    videoListener.onError(msg);
                } else Log.e(TAG, "addRelatedVideos: " + msg);
            } else {
                String msg = context.getString(R.string.please_login_to_avail_this_feature);
                if (videoListener != null) {
                    videoListener.onError(msg);
                } else Log.e(TAG, "addRelatedVideos: " + msg);
            }
        } else {
            // A new NetworkChecker is made per call. No network means onNoInternet and nothing
            // more.
            if (new NetworkChecker().isNetworkAvailable(context)) {
                if (!WonderPublishApplication.getInstance().getSessionManager().getUserId().equalsIgnoreCase("nil")) {
                    showAddVideoDialog(chapterId, chapterName);
                } else {
                    String msg = context.getString(R.string.please_login_to_avail_this_feature);
                    if (videoListener != null) {
                        videoListener.onError(msg);
                    } else Log.e(TAG, "addRelatedVideos: " + msg);
                }
            } else {
                if (videoListener != null) {
                    videoListener.onNoInternet();
                }
            }
        }
    }

    /**
     * Builds a cancelable, untitled, dimmed dialog from add_video_dialog with the title field
     * hidden, so only the URL is typed. The video title later comes from YouTube's oEmbed reply.
     */
    private void showAddVideoDialog(String chapterId, String chapterName) {
        Dialog alert = new Dialog(activity);
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = alert.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        alert.setCancelable(true);
        alert.setCanceledOnTouchOutside(true);
        alert.setContentView(R.layout.add_video_dialog);
        final EditText editText = (EditText) alert.findViewById(R.id.videourledittext);
        EditText editTextTitle = (EditText) alert.findViewById(R.id.videotitleedittext);
        editTextTitle.setVisibility(View.GONE);
        final TextView add = (TextView) alert.findViewById(R.id.addvideobtn);
        final TextView cancel = alert.findViewById(R.id.cancelvideobtn);
        // Validation happens on the Add click. Empty text or text not matching Patterns.WEB_URL
        // sets an inline error and keeps the dialog open.
        add.setOnClickListener(v -> {
            if (editText.getText().toString().isEmpty()) {
                editText.setError("Cannot be empty");
            }
            else {
                String link = editText.getText().toString();
                if (Patterns.WEB_URL.matcher(link).matches()) {
                    // The task receives link, chapterId and chapterName in that order, matching
                    // the indexes read in doInBackground. It starts before onAddingStarted, but
                    // its onPostExecute is queued to the main thread, so the listener still hears
                    // onAddingStarted before any result.
                    new AddVideoLinkTask().execute(link, chapterId, chapterName);
                    if (videoListener != null) {
                        videoListener.onAddingStarted();
                    }
                    alert.dismiss();
                } else {
                    editText.setError("Enter valid link");
                }
            }
        });

        // The Cancel button dismisses and then calls onCancel. Back or a touch outside also
        // dismisses the dialog but calls no listener, since no cancel listener is set on the
        // dialog.
        cancel.setOnClickListener(v -> {
            alert.dismiss();
            if (videoListener != null) {
                videoListener.onCancel();
            }
        });


        alert.show();
    }

    /**
     * Same gate as addRelatedVideos, with webLinkListener in place of videoListener and the web
     * link dialog as the final step.
     */
    public void addRelatedWebLinks(String chapterId, String chapterName, WebLinkAddListener listener) {
        this.webLinkListener = listener;
        if (shopView) {
            if (!WonderPublishApplication.getInstance().getSessionManager().getUserId().equalsIgnoreCase("nil")) {
                String msg = context.getString(R.string.feature_only_for_books_in_library);
                if (webLinkListener != null) {
                    webLinkListener.onError(msg);
                } else Log.e(TAG, "addRelatedWebLinks: " + msg);
            } else {
                String msg = context.getString(R.string.please_login_to_avail_this_feature);
                if (webLinkListener != null) {
                    webLinkListener.onError(msg);
                } else Log.e(TAG, "addRelatedWebLinks: " + msg);
            }
        } else {
            if (new NetworkChecker().isNetworkAvailable(context)) {
                if (!WonderPublishApplication.getInstance().getSessionManager().getUserId().equalsIgnoreCase("nil")) {
                    showAddWebLinkDialog(chapterId, chapterName);
                } else {
                    String msg = context.getString(R.string.please_login_to_avail_this_feature);
                    if (webLinkListener != null) {
                        webLinkListener.onError(msg);
                    } else Log.e(TAG, "addRelatedWebLinks: " + msg);
                }
            } else {
                if (webLinkListener != null) {
                    webLinkListener.onNoInternet();
                }
            }
        }
    }

    /**
     * Same dialog setup as the video one, using add_weblink_dialog. The page title is fetched by
     * AddWebLinkTask, which is why the title field is hidden.
     */
    private void showAddWebLinkDialog(String chapterId, String chapterName) {
        Dialog alert = new Dialog(activity);
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = alert.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        alert.setCancelable(true);
        alert.setCanceledOnTouchOutside(true);
        alert.setContentView(R.layout.add_weblink_dialog);
        final EditText editText = (EditText) alert.findViewById(R.id.webrefurledittext);
        EditText editTextTitle = (EditText) alert.findViewById(R.id.webreftitleedittext);
        editTextTitle.setVisibility(View.GONE);
        final TextView add = (TextView) alert.findViewById(R.id.addwebrefbtn);
        final TextView cancel = (TextView) alert.findViewById(R.id.cancelvideobtn);
        add.setOnClickListener(v -> {
            if (editText.getText().toString().isEmpty()) {
                editText.setError("Cannot be empty");
            } else {

                String link = editText.getText().toString();
                if (Patterns.WEB_URL.matcher(link).matches()) {

                    // Here the listener is told and the dialog dismissed before execute. The order
                    // differs from the video dialog, but the listener sees the same sequence.
                    AddWebLinkTask task = new AddWebLinkTask();

                    if (webLinkListener != null) {
                        webLinkListener.onAddingStarted();
                    }
                    alert.dismiss();
                    task.execute(link, chapterId, chapterName);

                } else {
                    editText.setError("Enter valid link");
                }

            }
        });

        cancel.setOnClickListener(v -> {
            alert.dismiss();
            if (webLinkListener != null) {
                webLinkListener.onCancel();
            }
        });

        alert.show();
    }

    /**
     * Parses the chapters JSON that WonderPrefs holds for bookId and returns the "desc" of the
     * entry whose "id" equals chapterId ignoring case. It returns "" when nothing matches or the
     * stored text is not valid JSON, and callers treat "", null and "null" alike as no
     * description.
     */
    private String getChapterDescription(String bookId, String chapterId) {
        String chapterDesc = "";
        try {
            JSONObject chapterDetailsJson = new JSONObject(WonderPrefs.getInstance(context).getUserChapters(bookId));
            JSONArray chaptersArray = chapterDetailsJson.optJSONArray("chapters");
            // Stops at the first matching id, so duplicate ids resolve to the earliest entry.
            for (int i = 0; i < chaptersArray.length(); i++) {
                JSONObject chapterObj = chaptersArray.optJSONObject(i);
                if (chapterObj.optString("id").equalsIgnoreCase(chapterId)) {
                    chapterDesc = chapterObj.optString("desc");
                    break;
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return chapterDesc;
    }

    /**
     * True when any of level, grade, subject or syllabus is null, empty or the word "null" in any
     * case; for example a grade of "NULL" counts as missing. Both search methods use it to decide
     * whether to ask the callback for a fuller book.
     */
    private boolean hasMissingBookDetails(WonderBook book) {
        return book.getLevel() == null || book.getLevel().isEmpty()
                || book.getLevel().equalsIgnoreCase("null") ||
                book.getGrade() == null || book.getGrade().isEmpty() ||
                book.getGrade().equalsIgnoreCase("null")
                || book.getSubject() == null || book.getSubject().isEmpty() ||
                book.getSubject().equalsIgnoreCase("null") ||
                book.getSyllabus() == null || book.getSyllabus().isEmpty()
                || book.getSyllabus().equalsIgnoreCase("null");
    }

    /**
     * openActivity receives the prepared Intent instead of the helper starting it.
     * getBookWithRequiredValues is asked for a replacement when the passed book fails
     * hasMissingBookDetails.
     */
    public interface VideoSearchCallback {
        void openActivity(Intent intent);

        void onError(String msg);

        void onNoInternet();

        WonderBook getBookWithRequiredValues(String bookId);
    }

    /**
     * Same contract as VideoSearchCallback, used by searchRelatedRefs.
     */
    public interface RefSearchCallback {
        void openActivity(Intent intent);

        void onError(String msg);

        void onNoInternet();

        WonderBook getBookWithRequiredValues(String bookId);
    }

    /**
     * onAddingStarted fires when a valid link is submitted. Then exactly one of onAdded or onError
     * follows from the task, and onAdded gets the server reply, which holds a "resId".
     */
    public interface WebLinkAddListener {
        void onAdded(JSONObject respJson);

        void onError(String msg);

        void onNoInternet();

        void onAddingStarted();

        void onCancel();
    }

    /**
     * Same sequence as WebLinkAddListener, driven by showAddVideoDialog and AddVideoLinkTask.
     */
    public interface VideoAddListener {
        void onAdded(JSONObject respJson);

        void onError(String msg);

        void onNoInternet();

        void onAddingStarted();

        void onCancel();
    }

    /**
     * mBook object should contain level, grade, syllabus & subjects
     *
     * @param refType   either "related refs" or "questions" or "worksheets"
     */
    public void searchRelatedRefs(String refType, WonderBook mBook, ChapterItem chapterModel, RefSearchCallback mCallback) {
        // Failures are reported in this order: no network gives onNoInternet, a null book gives
        // onError, and an incomplete book is replaced through the callback or the method returns.
        // Without a callback each failure is just logged.
        if (new NetworkChecker().isNetworkAvailable(context)) {
            if (mBook != null) {
                // bookId comes from the book passed in and is kept even when the callback supplies
                // a replacement. The chapter description is therefore read for this id.
                String bookId = mBook.getID();
                if (hasMissingBookDetails(mBook)) {
                    if (mCallback != null) {
                        mBook = mCallback.getBookWithRequiredValues(bookId);
                        // The replacement is checked by the same rule, and a null or still
                        // incomplete book ends the search with onError.
                        if (mBook == null || hasMissingBookDetails(mBook)) {
                            mCallback.onError("Add level, grade, syllabus, subject to mBook object before passing it");
                            return;
                        }
                    } else {
                        // Without a callback there is no way to get a fuller book, so the method
                        // logs and returns.
                        Log.e(TAG, "searchRelatedVideos: " + "Add level, grade, syllabus, subject to mBook object before passing it");
                        return;
                    }
                }
                String level = mBook.getLevel();
                String grade = mBook.getGrade();
                String subject = mBook.getSubject();
                String syllabus = mBook.getSyllabus();

                // chapterModel is used without a null check, so callers must pass one.
                String chapterName = chapterModel.getName();
                String chapterId = chapterModel.getId();

                // A stored chapter description, when present, takes precedence over any query
                // built from the book fields.
                String topicName = getChapterDescription(bookId, chapterId);

                // Base Google URL. Each builder below either replaces it with a prefixed form or
                // appends to it, so a missing leading field leaves the bare base as the start.
                String mQueryt = "https://www.google.com/search?q=";

                // With a description, the raw text becomes the query for every refType and is also
                // sent as "chapDesc"; the built-query paths send the literal "null" there instead.
                if (topicName != null && !topicName.isEmpty() && !topicName.equalsIgnoreCase("null")) {
                    String mQuery0 = "https://www.google.com/search?q=" + topicName;
                    // "resourceContext" "web" and "intent" "webref" tag this as a web reference
                    // search for WebLinkResourceWebView, and the four book fields travel with it.
                    Intent intent = new Intent(activity, WebLinkResourceWebView.class);
                    intent.putExtra("search_query", mQuery0);
                    intent.putExtra("chapterId", chapterId);
                    intent.putExtra("chapterName", chapterName);
                    intent.putExtra("resourceContext", "web");
                    intent.putExtra("shopView", shopView);
                    intent.putExtra("intent", "webref");
                    intent.putExtra("bookId", bookId);
                    intent.putExtra("chapDesc", topicName);
                    intent.putExtra("level", level);
                    intent.putExtra("grade", grade);
                    intent.putExtra("subject", subject);
                    intent.putExtra("syllabus", syllabus);
                    // A callback decides how the Intent is launched; without one the helper starts
                    // it from its own context.
                    if (mCallback != null) {
                        mCallback.openActivity(intent);
                    } else {
                        context.startActivity(intent);
                    }
                } else {
                    // Each of level, grade, subject, chapter and syllabus is usable by the same
                    // null / empty / "null" rule.
                    boolean hasLevel = level != null && !level.isEmpty() && !level.equalsIgnoreCase("null");
                    // These flags are computed before refType is checked. A refType other than the
                    // three names matched below (ignoring case) builds nothing, starts no activity
                    // and calls no callback.
                    boolean hasGrade = grade != null && !grade.isEmpty() && !grade.equalsIgnoreCase("null");
                    boolean hasSubject = subject != null && !subject.isEmpty() && !subject.equalsIgnoreCase("null");
                    boolean hasChapterName = chapterName != null && !chapterName.isEmpty() && !chapterName.equalsIgnoreCase("null");
                    boolean hasSyllabus = syllabus != null && !syllabus.isEmpty() && !syllabus.equalsIgnoreCase("null");

                    // For a school-level book the query starts "Class <grade>+" and lists subject,
                    // chapter and syllabus, each followed by "+", then "'solutions'". For example
                    // grade 8, Science, Light, CBSE gives q=Class
                    // 8+Science+Light+CBSE+'solutions'. Other levels start with the syllabus, end
                    // on the chapter and add no suffix.
                    if (refType.equalsIgnoreCase("related refs")) {
                        if (hasLevel) {
                            if (level.equalsIgnoreCase("school")) {
                                // If a school book has no grade, the "Class" prefix is skipped and
                                // appending continues from the bare base URL.
                                if (hasGrade) {
                                    mQueryt = "https://www.google.com/search?q=Class " + grade + "+";
                                }
                                if (hasSubject) {
                                    mQueryt += subject + "+";
                                }
                                if (hasChapterName) {
                                    mQueryt += chapterName + "+";
                                }
                                if (hasSyllabus) {
                                    mQueryt += syllabus + "+";
                                }
                                mQueryt += "'solutions'";
                            } else {
                                // Non-school levels use the order syllabus, grade, subject,
                                // chapter, with no "+" after the chapter.
                                if (hasSyllabus) {
                                    mQueryt = "https://www.google.com/search?q=" + syllabus + "+";
                                }
                                if (hasGrade) {
                                    mQueryt += grade + "+";
                                }
                                if (hasSubject) {
                                    mQueryt += subject + "+";
                                }
                                if (hasChapterName) {
                                    mQueryt += chapterName;
                                }
                            }
                        } else {
                            // With no usable level the same syllabus-first order is used as for
                            // non-school books.
                            if (hasSyllabus) {
                                mQueryt = "https://www.google.com/search?q=" + syllabus + "+";
                            }
                            if (hasGrade) {
                                mQueryt += grade + "+";
                            }
                            if (hasSubject) {
                                mQueryt += subject + "+";
                            }
                            if (hasChapterName) {
                                mQueryt += chapterName;
                            }
                        }
                        Log.d(TAG, "general search query: " + mQueryt);
                        Intent intent = new Intent(activity, WebLinkResourceWebView.class);
                        intent.putExtra("search_query", mQueryt);
                        intent.putExtra("chapterId", chapterId);
                        intent.putExtra("chapterName", chapterName);
                        intent.putExtra("resourceContext", "web");
                        intent.putExtra("shopView", shopView);
                        intent.putExtra("intent", "webref");
                        intent.putExtra("bookId", bookId);
                        intent.putExtra("chapDesc", "null");
                        intent.putExtra("level", level);
                        intent.putExtra("grade", grade);
                        intent.putExtra("subject", subject);
                        intent.putExtra("syllabus", syllabus);
                        if (mCallback != null) {
                            mCallback.openActivity(intent);
                        } else {
                            context.startActivity(intent);
                        }
                    } else if (refType.equalsIgnoreCase("worksheets")) {
                        //search - Grade, subject, chapter, syllabus
                        if (hasLevel) {
                            // Builds the same way as related refs but without "'solutions'". The
                            // worksheets suffix is added once after either branch.
                            if (level.equalsIgnoreCase("school")) {
                                if (hasGrade) {
                                    mQueryt = "https://www.google.com/search?q=Class " + grade + "+";
                                }
                                if (hasSubject) {
                                    mQueryt += subject + "+";
                                }
                                if (hasChapterName) {
                                    mQueryt += chapterName + "+";
                                }
                                if (hasSyllabus) {
                                    mQueryt += syllabus + "+";
                                }
                            } else {
                                if (hasSyllabus) {
                                    mQueryt = "https://www.google.com/search?q=" + syllabus + "+";
                                }
                                if (hasGrade) {
                                    mQueryt += grade + "+";
                                }
                                if (hasSubject) {
                                    mQueryt += subject + "+";
                                }
                                if (hasChapterName) {
                                    mQueryt += chapterName;
                                }
                            }
                        } else {
                            if (hasSyllabus) {
                                mQueryt = "https://www.google.com/search?q=" + syllabus + "+";
                            }
                            if (hasGrade) {
                                mQueryt += grade + "+";
                            }
                            if (hasSubject) {
                                mQueryt += subject + "+";
                            }
                            if (hasChapterName) {
                                mQueryt += chapterName;
                            }
                        }
                        // For example non-school, CBSE, grade 10, Maths, Algebra gives
                        // q=CBSE+10+Maths+Algebra with the suffix joined straight onto the chapter
                        // name; a school query has a "+" before it.
                        mQueryt += "'worksheets’";
                        Log.d(TAG, "worksheet search query: " + mQueryt);
                        Intent intent = new Intent(activity, WebLinkResourceWebView.class);
                        intent.putExtra("search_query", mQueryt);
                        intent.putExtra("chapterId", chapterId);
                        intent.putExtra("chapterName", chapterName);
                        intent.putExtra("resourceContext", "web");
                        intent.putExtra("shopView", shopView);
                        intent.putExtra("intent", "webref");
                        intent.putExtra("bookId", bookId);
                        intent.putExtra("chapDesc", "null");
                        intent.putExtra("level", level);
                        intent.putExtra("grade", grade);
                        intent.putExtra("subject", subject);
                        intent.putExtra("syllabus", syllabus);
                        if (mCallback != null) {
                            mCallback.openActivity(intent);
                        } else {
                            context.startActivity(intent);
                        }
                    } else if (refType.equalsIgnoreCase("questions")) {
                        //search - Grade, subject, chapter, syllabus
                        if (hasLevel) {
                            // Same assembly as worksheets, with the question papers suffix added
                            // at the end.
                            if (level.equalsIgnoreCase("school")) {
                                if (hasGrade) {
                                    mQueryt = "https://www.google.com/search?q=Class " + grade + "+";
                                }
                                if (hasSubject) {
                                    mQueryt += subject + "+";
                                }
                                if (hasChapterName) {
                                    mQueryt += chapterName + "+";
                                }
                                if (hasSyllabus) {
                                    mQueryt += syllabus + "+";
                                }
                            } else {
                                if (hasSyllabus) {
                                    mQueryt = "https://www.google.com/search?q=" + syllabus + "+";
                                }
                                if (hasGrade) {
                                    mQueryt += grade + "+";
                                }
                                if (hasSubject) {
                                    mQueryt += subject + "+";
                                }
                                if (hasChapterName) {
                                    mQueryt += chapterName;
                                }
                            }
                        } else {
                            if (hasSyllabus) {
                                mQueryt = "https://www.google.com/search?q=" + syllabus + "+";
                            }
                            if (hasGrade) {
                                mQueryt += grade + "+";
                            }
                            if (hasSubject) {
                                mQueryt += subject + "+";
                            }
                            if (hasChapterName) {
                                mQueryt += chapterName;
                            }
                        }
                        mQueryt += "'previous year question papers'";
                        Log.d(TAG, "questions search query: " + mQueryt);
                        Intent intent = new Intent(activity, WebLinkResourceWebView.class);
                        intent.putExtra("search_query", mQueryt);
                        intent.putExtra("chapterId", chapterId);
                        intent.putExtra("chapterName", chapterName);
                        intent.putExtra("resourceContext", "web");
                        intent.putExtra("shopView", shopView);
                        intent.putExtra("intent", "webref");
                        intent.putExtra("bookId", bookId);
                        intent.putExtra("chapDesc", "null");
                        intent.putExtra("level", level);
                        intent.putExtra("grade", grade);
                        intent.putExtra("subject", subject);
                        intent.putExtra("syllabus", syllabus);
                        if (mCallback != null) {
                            mCallback.openActivity(intent);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            } else {
                if (mCallback != null) {
                    mCallback.onError("mBook param is null");
                } else {
                    Log.e(TAG, "searchRelatedRefs: mBook param is null");
                }
            }
        } else {
            if (mCallback != null) {
                mCallback.onNoInternet();
            } else {
                Log.e(TAG, "searchRelatedRefs: No internet");
            }
        }
    }

    /**
     * Follows searchRelatedRefs with the same checks and replacement-book step, but searches
     * YouTube. The Intent is tagged with "resourceContext" "video" and "intent" "videos".
     */
    public void searchRelatedVideos(WonderBook mBook, ChapterItem chapterModel, VideoSearchCallback mCallback) {
        if (new NetworkChecker().isNetworkAvailable(context)) {
            if (mBook != null) {
                String bookId = mBook.getID();
                if (hasMissingBookDetails(mBook)) {
                    if (mCallback != null) {
                        mBook = mCallback.getBookWithRequiredValues(bookId);
                        if (mBook == null || hasMissingBookDetails(mBook)) {
                            mCallback.onError("Add level, grade, syllabus, subject to mBook object before passing it");
                            return;
                        }
                    } else {
                        Log.e(TAG, "searchRelatedVideos: " + "Add level, grade, syllabus, subject to mBook object before passing it");
                        return;
                    }
                }
                String level = mBook.getLevel();
                String grade = mBook.getGrade();
                String subject = mBook.getSubject();
                String syllabus = mBook.getSyllabus();

                String chapterName = chapterModel.getName();
                String chapterId = chapterModel.getId();

                String topicName = getChapterDescription(bookId, chapterId);


                if (topicName != null && !topicName.isEmpty() && !topicName.equalsIgnoreCase("null")) {
                    String mQuery0 = "https://www.youtube.com/results?search_query=" + topicName;
                    Intent intent = new Intent(activity, WebLinkResourceWebView.class);
                    intent.putExtra("search_query", mQuery0);
                    intent.putExtra("chapterId", chapterId);
                    intent.putExtra("chapterName", chapterName);
                    intent.putExtra("resourceContext", "video");
                    intent.putExtra("shopView", shopView);
                    intent.putExtra("intent", "videos");
                    intent.putExtra("bookId", bookId);
                    intent.putExtra("chapDesc", topicName);
                    intent.putExtra("level", level);
                    intent.putExtra("grade", grade);
                    intent.putExtra("subject", subject);
                    intent.putExtra("syllabus", syllabus);
                    if (mCallback != null) {
                        mCallback.openActivity(intent);
                    } else {
                        context.startActivity(intent);
                    }
                } else {
                    // This base is kept when the prefix fields are missing; for example a school
                    // book without a grade starts from search_query= and appends the subject next.
                    String mQueryt = "https://m.youtube.com/results?search_query=";
                    boolean hasSyllabus = syllabus != null && !syllabus.isEmpty() && !syllabus.equalsIgnoreCase("null");
                    boolean hasGrade = grade != null && !grade.isEmpty() && !grade.equalsIgnoreCase("null");
                    boolean hasSubject = subject != null && !subject.isEmpty() && !subject.equalsIgnoreCase("null");
                    boolean hasChapterName = chapterName != null && !chapterName.isEmpty() && !chapterName.equalsIgnoreCase("null");
                    boolean hasLevel = level != null && !level.isEmpty() && !level.equalsIgnoreCase("null");

                    // video search - Grade, subject, chapter, syllabus
                    if (hasLevel) {
                        // For a school book, Class 8, Science, Light, CBSE gives
                        // search_query=Class 8+Science+Light+CBSE+ before the mobile flag is
                        // added. Other levels start with the syllabus.
                        if (level.equalsIgnoreCase("school")) {
                            if (hasGrade) {
                                mQueryt = "https://m.youtube.com/results?search_query=Class " + grade + "+";
                            }
                            if (hasSubject) {
                                mQueryt += subject + "+";
                            }
                            if (hasChapterName) {
                                mQueryt += chapterName + "+";
                            }
                            if (hasSyllabus) {
                                mQueryt += syllabus + "+";
                            }
                        } else {
                            if (hasSyllabus) {
                                mQueryt = "https://m.youtube.com/results?search_query=" + syllabus + "+";
                            }
                            if (hasGrade) {
                                mQueryt += grade + "+";
                            }
                            if (hasSubject) {
                                mQueryt += subject + "+";
                            }
                            if (hasChapterName) {
                                mQueryt += chapterName;
                            }
                        }
                    } else {
                        if (hasSyllabus) {
                            mQueryt = "https://m.youtube.com/results?search_query=" + syllabus + "+";
                        }
                        if (hasGrade) {
                            mQueryt += grade + "+";
                        }
                        if (hasSubject) {
                            mQueryt += subject + "+";
                        }
                        if (hasChapterName) {
                            mQueryt += chapterName;
                        }
                    }

                    // Added to every built query, after the trailing "+" of a school query or
                    // directly after the chapter name otherwise.
                    mQueryt += "&app=mobile";
                    Log.d(TAG, "youtube search query: " + mQueryt);
                    Intent intent = new Intent(activity, WebLinkResourceWebView.class);
                    intent.putExtra("search_query", mQueryt);
                    intent.putExtra("chapterId", chapterId);
                    intent.putExtra("chapterName", chapterName);
                    intent.putExtra("resourceContext", "video");
                    intent.putExtra("shopView", shopView);
                    intent.putExtra("intent", "videos");
                    intent.putExtra("bookId", bookId);
                    intent.putExtra("chapDesc", "null");
                    intent.putExtra("level", level);
                    intent.putExtra("grade", grade);
                    intent.putExtra("subject", subject);
                    intent.putExtra("syllabus", syllabus);
                    if (mCallback != null) {
                        mCallback.openActivity(intent);
                    } else {
                        context.startActivity(intent);
                    }
                }
            } else {
                if (mCallback != null) {
                    mCallback.onError("mBook param is null");
                } else {
                    Log.e(TAG, "searchRelatedVideos: mBook param is null");
                }
            }
        } else {
            if (mCallback != null) {
                mCallback.onNoInternet();
            } else {
                Log.e(TAG, "searchRelatedVideos: No internet");
            }
        }
    }

    /**
     * Does the network work off the main thread: fetches the page, picks a title, posts the link
     * to ApiEndpoints.ADD_LINK and returns the server JSON. A null result stands for any failure
     * or a skipped link.
     */
    private class AddWebLinkTask extends AsyncTask<String, Void, JSONObject> {

        /**
         * Last server reply for this task. Each instance is executed once, as AsyncTask requires.
         */
        JSONObject respJson;

        @Override
        protected JSONObject doInBackground(String... strings) {
            JSONObject json = new JSONObject();
            try {
                // Expects three strings in the order the dialog passes them: link, chapterId,
                // chapterName.
                String link = strings[0];
                String chapterId = strings[1];
                String chapterName = strings[2];
                Log.d(TAG, "web ref link: " + link);
                if (link != null && !link.contains("www.google.com/search?")) {
                    // Jsoup get() makes a blocking HTTP GET and parses the HTML. Any failure is
                    // caught below and becomes null.
                    Document doc = Jsoup.connect(link).get();
                    String title = "";
                    // The Open Graph og:title content is preferred, with the title element's text
                    // as fallback. Jsoup select returns an empty list rather than null, so the
                    // size check decides.
                    Elements ogTitle = doc.select("meta[property=og:title]");
                    if (ogTitle != null && ogTitle.size() > 0) {
                        title = ogTitle.attr("content");
                        Log.d(TAG, "web ref link title: " + title);
                    } else {
                        title = doc.title();
                        Log.d(TAG, "web ref link title: " + title);
                    }
                    HashMap<String, String> params = new HashMap<>();
                    params.put("link", link);
                    params.put("resourceType", "Reference Web Links");
                    params.put("chapterId", chapterId);
                    // An empty title, for example from a page with neither tag, is replaced by the
                    // chapter name as the resource name.
                    if (title != null && !title.equalsIgnoreCase("")) {
                        params.put("resourceName", title);
                    } else {
                        params.put("resourceName", chapterName);
                    }
                    // The same "from" value and site id are sent by both tasks on every add
                    // request.
                    params.put("from", "app");
                    params.put("siteId", WonderPublishApp.siteId);
                    // run() is called on this background thread, and the response is read right
                    // after it.
                    WpHttpClient httpClient = new WpHttpClient(ApiEndpoints.ADD_LINK, params, "POST");
                    httpClient.run();
                    respJson = httpClient.getResponse();
                    Log.e(TAG, "respJson: " + respJson);

                    // A null reply becomes null. A non-null reply, even an empty object, is
                    // returned unchanged for onPostExecute to sort.
                    if (respJson != null) {
                        json = respJson;
                        return json;
                    }
                    return null;
                }
            } catch (Exception e) {
                return null;
            }

            return null;
        }

        /**
         * Runs on the main thread and maps the result to one listener call. Null means an invalid
         * URL, an empty object gives Utils.getErrorMessage(-1), an object with "resId" is success,
         * and anything else gives Utils.getErrorMessage(0).
         */
        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            Log.d(TAG, "web link add resp: " + jsonObject);
            if (jsonObject == null) {
                String msg = context.getString(R.string.invalid_url);
                if (webLinkListener != null) {
                    webLinkListener.onError(msg);
                } else Log.e(TAG, "addRelatedWebLinks: " + msg);
            } else if (jsonObject.length() < 1) {
                String msg = Utils.getErrorMessage(-1);
                if (webLinkListener != null) {
                    webLinkListener.onError(msg);
                } else Log.e(TAG, "addRelatedWebLinks: " + msg);
            } else if (jsonObject.has("resId")) {
                if (webLinkListener != null) {
                    webLinkListener.onAdded(jsonObject);
                } else Log.i(TAG, "addRelatedWebLinks: onSuccess: " + jsonObject);
                // Analytics records the resId after onAdded. A JSONException here is only logged,
                // and the listener has already been told.
                if (analytics != null) {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "ResId: " + jsonObject.getString("resId"));
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "add_solution");
                        analytics.logEvent("Add_Solution_Clicked", bundle);
                        Log.d(TAG, "resId: " + jsonObject.getString("resId"));
                    } catch (JSONException e) {
                        Log.e(TAG, "JSONException", e);
                    }
                }
            } else {
                String msg = Utils.getErrorMessage(0);
                if (webLinkListener != null) {
                    webLinkListener.onError(msg);
                } else {
                    Log.e(TAG, "addRelatedWebLinks: " + msg);
                }
            }
        }
    }

    /**
     * Pulls the YouTube video id out of the link, fetches the title from YouTube's oEmbed JSON,
     * and posts the id, not the full URL, to ApiEndpoints.ADD_LINK.
     */
    private class AddVideoLinkTask extends AsyncTask<String, Void, JSONObject> {

        JSONObject respJson;

        @Override
        protected JSONObject doInBackground(String... input) {
            JSONObject myResponse = new JSONObject();
            try {

                String videoId = "";
                String link = input[0];
                String chapterId = input[1];
                String chapterName = input[2];
                Log.d(TAG, "video link: " + link);

                // The raw link is appended as the url parameter. Building a URL does no network
                // access; the fetch happens at IOUtils.toString below.
                URL embededURL = new URL("https://www.youtube.com/oembed?url=" +
                        link + "&format=json");


                String regex =
                        "(?<=watch\\?v=|/videos/|embed\\/|youtu.be\\/|\\/v\\/|\\/e\\/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%2F|youtu.be%2F|%2Fv%2F)[^#\\&\\?\\n]*";

                Pattern compiledPattern = Pattern.compile(regex);
                Matcher matcher = compiledPattern.matcher(link);

                // With no match videoId stays "" and the task returns null, reported as an invalid
                // URL. A marker followed directly by & or ? gives an empty match and is handled
                // the same way.
                if (matcher.find()) {
                    // group() returns the whole match, which is the id alone because the marker
                    // sits in the lookbehind.
                    videoId = matcher.group();
                    Log.d(TAG, "video link: " + link);
                }


                if (videoId != null && !videoId.isEmpty()) {

                    HashMap<String, String> params = new HashMap<>();
                    params.put("link", videoId);

                    params.put("resourceType", "Reference Videos");
                    params.put("chapterId", chapterId);
                    // getString throws when the oEmbed reply has no "title", and a failed fetch
                    // throws too; both are caught and return null.
                    String videoTitle = new JSONObject(IOUtils.toString(embededURL,
                            StandardCharsets.UTF_8)).getString("title");
                    params.put("resourceName", videoTitle);
                    params.put("from", "app");
                    params.put("siteId", WonderPublishApp.siteId);

                    WpHttpClient httpClient =
                            new WpHttpClient(ApiEndpoints.ADD_LINK, params, "POST");
                    httpClient.run();
                    respJson = httpClient.getResponse();
                    Log.e(TAG, "respJson: " + respJson);

                    if (respJson != null) {
                        myResponse = respJson;
                        return myResponse;
                    }
                    // Unlike the web task, a null server reply becomes an empty object, which
                    // onPostExecute reports with Utils.getErrorMessage(-1) rather than as an
                    // invalid URL.
                    return new JSONObject();
                } else {
                    return null;
                }

            } catch (Exception e) {
                return null;
            }
        }


        /**
         * Same sorting as AddWebLinkTask.onPostExecute, reporting to videoListener and logging
         * Add_Video_Link_Clicked with the resId on success.
         */
        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            Log.d(TAG, "video add resp: " + jsonObject);
            if (jsonObject == null) {
                String msg = context.getString(R.string.invalid_url);
                if (videoListener != null) {
                    videoListener.onError(msg);
                } else Log.e(TAG, "addRelatedVideos: " + msg);
            } else if (jsonObject.length() < 1) {
                String msg = Utils.getErrorMessage(-1);
                if (videoListener != null) {
                    videoListener.onError(msg);
                } else Log.e(TAG, "addRelatedVideos: " + msg);
            } else if (jsonObject.has("resId")) {
                if (videoListener != null) {
                    videoListener.onAdded(jsonObject);
                } else Log.e(TAG, "addRelatedVideos: onSuccess: " + jsonObject);
                if (analytics != null) {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "ResId: " + jsonObject.getString("resId"));
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "add_video_link");
                        analytics.logEvent("Add_Video_Link_Clicked", bundle);
                        Log.d(TAG, "resId: " + jsonObject.getString("resId"));
                    } catch (JSONException e) {
                        Log.e(TAG, "JSONException", e);
                    }
                }
            } else {
                String msg = Utils.getErrorMessage(0);
                if (videoListener != null) {
                    videoListener.onError(msg);
                } else Log.e(TAG, "addRelatedVideos: " + msg);
            }
        }
    }

}
