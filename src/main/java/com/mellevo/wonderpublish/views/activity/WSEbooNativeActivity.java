/*
 * Builds an eBook store screen: on start it requests latest releases, publishers, best sellers,
 * related books and filter categories, each through its own WonderStoreApi call whose callback
 * fills a list and binds a RecyclerView or spinner. The categories reply is kept as a string and
 * parsed again to cascade four spinners (level, then board, then grade, then subject); each choice
 * narrows the next and, from grade on, reloads the main grid through getLatestBooks. A publisher
 * spinner is a separate filter that clears the other four. A search box fetches suggestions as the
 * user types, and picking one replaces the grid with search results. All requests share one
 * loading indicator and the same 401 handling, and the screen also offers a contact form and
 * add-to-cart.
 */
package com.mellevo.wonderpublish.views.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.wslibrary.callbacks.GenericResultListener;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.WonderStoreApi;
import com.android.wslibrary.processing.WSResponseParser;
import com.android.wslibrary.models.BookInfoModel;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.utils.CartDialogHelper;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.adapters.BestSellerBooksAdapter;
import com.mellevo.wonderpublish.views.adapters.LatestBooksAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own suggestion-click listener (onItemClick, registered in setAutoCompleteValues) and
 * as the book-card listener handed to LatestBooksAdapter, so opening details and adding to cart
 * from the main grid both arrive in this class.
 */
public class WSEbooNativeActivity extends BaseActivity implements AdapterView.OnItemClickListener, LatestBooksAdapter.BookClickListener {
    private static final String TAG = WSEbooNativeActivity.class.getSimpleName();
    private LinearLayout linearNoDataAvailable, linearNoBookDueToInternet;
    private Context mContext;
    private ImageView imageBack, imageHideShowPublisher;
    private Button btnSendEmail;
    private TextView textTitle, textLatestRelease, textBestSellers;
    private WSTextView textRelatedBooks;
    private LinearLayout linearHideShow;
    private LatestBooksAdapter latestBooksAdapter;
    /**
     * Raw categories reply stored by getBookCategories; every set*Filter method parses it again
     * from scratch, so the cascade depends on it staying as received.
     */
    private String filterJsonStr;
    /**
     * Scratch object shared by the filter parsers; each one points it first at the root and then
     * at each array element, so its value between calls carries no meaning.
     */
    private JSONObject jsonobject;
    public static final String TEST_PREP_LEVEL = "Competitive Exams";
    private RecyclerView recyclerLatestBooks, recyclerBestSellers, recyclerRelatedBooks;
    private ShimmerFrameLayout shimmerFrameLayout;
    private NestedScrollView nsvGlobal;
    /**
     * Parallel lists filled in getPublishedPublisher: index i of the id list belongs to index i of
     * the name list, and index 0 is the placeholder pair ("", "Choose Publisher"), so a spinner
     * position maps straight to an id.
     */
    private ArrayList<String> alPublishedPublisherId, alPublishedPublisherName;
    /**
     * Suggestions from the last searchCatalog reply, rebuilt whole on each reply and bound by
     * setAutoCompleteValues.
     */
    private String[] suggestionArray;
    /**
     * Filter values sent together by getLatestBooks. Level, syllabus, grade and subject hold the
     * display text picked in their spinners, while publisherId holds an id from
     * alPublishedPublisherId; an empty string is the cleared state that the spinner handler and
     * onItemClick restore.
     */
    private String publisherId = "", levelId = "", syllabusId = "", gradeId = "", subjectId = "";
    private Spinner spinnerPublishedPublisher, spinnerLevel, spinnerSyllabus, spinnerGrade, spinnerClass;
    private ArrayAdapter publishedPublisherAdapter, levelAdappter, syllabusAdapter, gradeAdapter, classAdapter;
    /**
     * Lists for the main grid, the best-seller row and the related row; the parser replaces each
     * one on every reply, and the last two are also passed on to the details screen.
     */
    private ArrayList<BookInfoModel> alLatestBooks, alBestSellers, alRelatedBooks;
    /**
     * Display names behind the level, syllabus, grade and class spinners; position 0 holds a
     * placeholder, so a spinner position indexes these lists directly.
     */
    private ArrayList<String> alLevelName, alSyllabusName, alGradeName, alClassName;
    private LinearLayout layoutFilterTop, layoutFilterDown;
    private boolean isFirstTimeImageClick, isImageClicked;
    private SwipeRefreshLayout swipeToRefresh;
    /**
     * Lists created empty and never filled in this class; setDefaultSpinner binds them to the
     * dependent spinners, which then show no entries until a parent choice fills them.
     */
    private ArrayList<String> alSyllabusNameDef, alGradeNameDef, alClassNameDef;
    private EditText editName, editEmail;
    private AutoCompleteTextView autoCompleteTextView;
    /**
     * Text seen on the previous change event, which the watcher uses to tell typing one character
     * at a time from jumps such as a pasted, filled or cleared value.
     */
    private String typedPreviouslyText = "";
    /**
     * One indicator shared by every request; each callback hides it, so with several requests in
     * flight the first reply to arrive hides it.
     */
    private AVLoadingIndicatorView avLoadingIndicatorView;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_ws_ebook_native;
    }

    /**
     * Method to initialize the controls
     */
    private void init() {
        // Binds every view field; onCreate calls this first because the other setup methods
        // dereference these fields. If a cast or call here throws, the exception is only printed,
        // the remaining fields stay null and later methods fail inside their own catch blocks.
        try {
            mContext = this;
            textTitle = (TextView) findViewById(R.id.pageTitle);
            textLatestRelease = (TextView) findViewById(R.id.textLatestRelease);
            imageBack = (ImageView) findViewById(R.id.btnBack);
            avLoadingIndicatorView = (AVLoadingIndicatorView) findViewById(R.id.bookLoader);
            autoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView);
            spinnerPublishedPublisher = (Spinner) findViewById(R.id.publisherSpinner);
            recyclerRelatedBooks = (RecyclerView) findViewById(R.id.recyclerrelatedEbooks);
            recyclerBestSellers = (RecyclerView) findViewById(R.id.recyclerBestSellers);
            editName = (EditText) findViewById(R.id.editName);
            editEmail = (EditText) findViewById(R.id.editEmail);
            btnSendEmail = (Button) findViewById(R.id.btnSendEmail);
            textBestSellers = (TextView) findViewById(R.id.bestSellers);
            recyclerLatestBooks = (RecyclerView) findViewById(R.id.recyclerLatestBooks);
            textRelatedBooks = (WSTextView) findViewById(R.id.relatedEbooks);
            linearHideShow = (LinearLayout) findViewById(R.id.linearHideShow);
            imageHideShowPublisher = (ImageView) findViewById(R.id.imageHideShowPublisher);
            linearNoDataAvailable = (LinearLayout) findViewById(R.id.linearNoData);
            linearNoBookDueToInternet = (LinearLayout) findViewById(R.id.noDatalayout);
            nsvGlobal = (NestedScrollView) findViewById(R.id.nsvGlobal);
            swipeToRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeToRefresh);
            shimmerFrameLayout = (ShimmerFrameLayout) findViewById(R.id.shimmer_view_container);
            layoutFilterTop = (LinearLayout) findViewById(R.id.layout_filter_top);
            layoutFilterDown = (LinearLayout) findViewById(R.id.layout_filter_down);
            spinnerLevel = (Spinner) findViewById(R.id.levelSpinner);
            spinnerSyllabus = (Spinner) findViewById(R.id.syllabusSpinner);
            spinnerGrade = (Spinner) findViewById(R.id.gradeSpinner);
            spinnerClass = (Spinner) findViewById(R.id.classSpinnerEBook);
            // The shimmer stands in for the main grid until setLatestBooksAdapter stops and hides
            // it.
            shimmerFrameLayout.startShimmer();
            imageHideShowPublisher.setColorFilter(ContextCompat.getColor(WSEbooNativeActivity.this, R.color.lib_line_view_color), PorterDuff.Mode.MULTIPLY);
            imageHideShowPublisher.setVisibility(View.GONE);
            // Starting section titles; getLatestBooks and getBooksByGlobalSearch retitle the grid
            // "eBooks", and getLatestReleaseBooks restores this one.
            textLatestRelease.setText("Latest Releases");
            textBestSellers.setText("Best Sellers");
            textRelatedBooks.setText("Related eBooks/Courses");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Width of the default display in pixels, passed to BestSellerBooksAdapter when either
     * horizontal row is built.
     */
    private int displayWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    private void setUpToolBar() {
        try {
            textTitle.setText("eBooks & Online courses");
            // The bar-color calls are only made from Lollipop on, so older devices keep the
            // theme's bar colors.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(ContextCompat.getColor(this, R.color.gradientColorEnd));
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.gradientColorEnd));
                View view = getWindow().getDecorView();
                int flags = view.getSystemUiVisibility();
                // Clearing the light-status-bar flag makes the system draw light status icons,
                // which contrast with the gradient color set just above.
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                view.setSystemUiVisibility(flags);
            }
            imageBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    /**
     * Method to get the books matching the selected filters
     */
    private void getLatestBooks() {
        // Sends the five current filter values in one request and reuses the main grid for the
        // result under the title "eBooks". The publisher, grade and class branches of the spinner
        // handler call it after setting the values they own and clearing the others.
        try {
            if (!avLoadingIndicatorView.isShown()) {
                avLoadingIndicatorView.setVisibility(View.VISIBLE);
            }
            avLoadingIndicatorView.show();
            textLatestRelease.setText("eBooks");
            // Arguments go in the order level, syllabus, grade, subject, publisher, and empty
            // values are sent as they are.
            new WonderStoreApi().getBooksByFilters(levelId, syllabusId, gradeId, subjectId, publisherId, new ResultListener() {
                @Override
                public void onWSResultFailed(String message, int statusCode) {
                    avLoadingIndicatorView.setVisibility(View.GONE);
                    // A 401 reply passes finish as the session dialog's callback; any other code
                    // only shows a toast and leaves the current grid as it was.
                    if (statusCode == 401) {
                        showSessionTimeOutDialog(() -> finish());
                    } else {
                        Utils.showErrorToast(mContext, statusCode);
                    }
                }

                @Override
                public void onWSResultSuccess(JSONObject response, int statusCode) {
                    avLoadingIndicatorView.setVisibility(View.GONE);
                    try {
                        // Empties the previous list object before the field is pointed at the
                        // newly parsed list.
                        if (alLatestBooks != null) {
                            alLatestBooks.clear();
                        }
                        alLatestBooks = WSResponseParser.parseBookInfoList(response);
                        // Once the adapter exists it is updated in place, and an empty result
                        // swaps the grid for the no-data panel; before the first adapter exists,
                        // setLatestBooksAdapter builds it and handles the empty case itself.
                        if (latestBooksAdapter != null) {
                            if (alLatestBooks.size() == 0) {
                                linearNoDataAvailable.setVisibility(View.VISIBLE);
                                recyclerLatestBooks.setVisibility(View.GONE);
                            } else {
                                linearNoDataAvailable.setVisibility(View.GONE);
                                recyclerLatestBooks.setVisibility(View.VISIBLE);
                                latestBooksAdapter.update(alLatestBooks);
                            }
                        } else {
                            linearNoDataAvailable.setVisibility(View.GONE);
                            recyclerLatestBooks.setVisibility(View.VISIBLE);
                            setLatestBooksAdapter();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so it takes the activity as a parameter. When no view has focus, a new unattached
     * View stands in so that there is still a view to ask for a window token.
     */
    public static void hideKeyboard(Activity mContext) {
        try {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
            View view = mContext.getCurrentFocus();
            if (view == null) {
                view = new View(mContext);
            }
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to send the user's name and email as a contact request
     *
     * @param name  user name
     * @param email user email id
     */
    private void connectWithUs(String name, String email) {
        // Posts the contact form values; sendEmail has already rejected empty fields before
        // calling this.
        try {
            if (!avLoadingIndicatorView.isShown()) {
                avLoadingIndicatorView.setVisibility(View.VISIBLE);
            }
            avLoadingIndicatorView.show();
            new WonderStoreApi().sendContactRequest(name, email, new ResultListener() {
                @Override
                public void onWSResultFailed(String message, int statusCode) {
                    avLoadingIndicatorView.setVisibility(View.GONE);
                    if (statusCode == 401) {
                        showSessionTimeOutDialog(() -> finish());
                    } else {
                        Utils.showErrorToast(mContext, statusCode);
                    }
                }

                @Override
                public void onWSResultSuccess(JSONObject response, int statusCode) {
                    // The keyboard is hidden on any successful reply, but the fields are cleared
                    // and the thank-you toast shown only when the body's "success" value equals
                    // "OK" ignoring case. A missing key throws JSONException, which is only
                    // printed, and the form keeps its text.
                    hideKeyboard(WSEbooNativeActivity.this);
                    avLoadingIndicatorView.setVisibility(View.GONE);
                    try {
                        if (response.getString("success").equalsIgnoreCase("OK")) {
                            editEmail.setText("");
                            editName.setText("");
                            Toast.makeText(mContext, "Thank you! We will contact you soon.", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method for making data change listener on auto complete text view
     */
    private void autoCompleteTextChange() {
        try {
            autoCompleteTextView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Only text of two or more characters can trigger a request; one character or
                    // an empty box resets the remembered text, so the next two-character text
                    // always counts as fresh typing.
                    if (s != null && s.toString().length() > 1) {
                        if (isNetworkAvailable()) {
                            // A request goes out only when nothing was remembered or the length
                            // moved by exactly one since the last event. Example: "ph" to "phy"
                            // gives 2 - 3 = -1, so suggestions are fetched; replacing "phy" with
                            // "Physics Class 10" gives 3 - 16 = -13, so the text is only
                            // remembered. A suggestion filled into the box therefore does not
                            // start another search.
                            if (typedPreviouslyText.equalsIgnoreCase("") || typedPreviouslyText.length() - s.toString().length() == 1 || typedPreviouslyText.length() - s.toString().length() == -1) {
                                typedPreviouslyText = s.toString();
                                getSearchSuggestion(s.toString());
                            } else {
                                typedPreviouslyText = s.toString();
                            }
                        } else {
                            // Offline, each qualifying change shows this toast and the remembered
                            // text is not updated.
                            Toast.makeText(mContext, "No network available.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        typedPreviouslyText = "";
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to call the initial api for getting the respective books
     */
    private void callInitApi() {
        // Swipe-to-refresh handler that repeats the startup requests. The refresh spinner is
        // stopped straight away, not when replies arrive, and clearing the search box also makes
        // the watcher reset its remembered text.
        try {
            if (isNetworkAvailable()) {
                getBookCategories();
                getLatestReleaseBooks();
                getPublishedPublisher();
                // The same endpoint is called twice: "true" fills the best-seller row and "false"
                // the related row.
                getRelatedBooks("true");
                getRelatedBooks("false");
                linearNoBookDueToInternet.setVisibility(View.GONE);
                swipeToRefresh.setRefreshing(false);
                textLatestRelease.setVisibility(View.VISIBLE);
                textRelatedBooks.setVisibility(View.VISIBLE);
                textBestSellers.setVisibility(View.VISIBLE);
                nsvGlobal.setVisibility(View.VISIBLE);
                autoCompleteTextView.setText("");
            } else {
                // Offline, the scroll content and section titles are hidden and the no-internet
                // panel shown; a later refresh with network reverses each of these.
                Toast.makeText(mContext, mContext.getResources().getString(R.string.internet_connection_offline_text), Toast.LENGTH_SHORT).show();
                textLatestRelease.setVisibility(View.GONE);
                textRelatedBooks.setVisibility(View.GONE);
                textBestSellers.setVisibility(View.GONE);
                nsvGlobal.setVisibility(View.GONE);
                linearNoBookDueToInternet.setVisibility(View.VISIBLE);
                swipeToRefresh.setRefreshing(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches one of the two horizontal rows from getBestSellers. The flag string goes to the API
     * unchanged and also decides, ignoring case, which list field and which RecyclerView the reply
     * fills, so both rows can load at the same time without sharing a list.
     */
    private void getRelatedBooks(String bestSellersFlag) {
        try {
            if (!avLoadingIndicatorView.isShown()) {
                avLoadingIndicatorView.setVisibility(View.VISIBLE);
            }
            avLoadingIndicatorView.show();
            new WonderStoreApi().getBestSellers(bestSellersFlag, new ResultListener() {
                @Override
                public void onWSResultFailed(String message, int statusCode) {
                    avLoadingIndicatorView.setVisibility(View.GONE);
                    if (statusCode == 401) {
                        showSessionTimeOutDialog(() -> finish());
                    } else {
                        Utils.showErrorToast(mContext, statusCode);
                    }
                }

                @Override
                public void onWSResultSuccess(JSONObject response, int statusCode) {
                    avLoadingIndicatorView.setVisibility(View.GONE);
                    try {
                        if (bestSellersFlag.equalsIgnoreCase("true")) {
                            alBestSellers = WSResponseParser.parseBookInfoList(response);
                        } else {
                            alRelatedBooks = WSResponseParser.parseBookInfoList(response);
                        }
                        if (bestSellersFlag.equalsIgnoreCase("true")) {
                            setBestSellerBooksAdapter();
                        } else {
                            setRelatedBooksAdapter();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads the unfiltered "all" level list for the main grid and restores its "Latest Releases"
     * title. Unlike getLatestBooks it always builds a new adapter through setLatestBooksAdapter.
     */
    private void getLatestReleaseBooks() {
        try {
            if (!avLoadingIndicatorView.isShown()) {
                avLoadingIndicatorView.setVisibility(View.VISIBLE);
            }
            avLoadingIndicatorView.show();
            textLatestRelease.setText("Latest Releases");
            new WonderStoreApi().getBooksByLevel("all", new ResultListener() {
                @Override
                public void onWSResultFailed(String message, int statusCode) {
                    avLoadingIndicatorView.setVisibility(View.GONE);
                    if (statusCode == 401) {
                        showSessionTimeOutDialog(() -> finish());
                    } else {
                        Utils.showErrorToast(mContext, statusCode);
                    }
                }

                @Override
                public void onWSResultSuccess(JSONObject response, int statusCode) {
                    avLoadingIndicatorView.setVisibility(View.GONE);
                    try {
                        alLatestBooks = WSResponseParser.parseBookInfoList(response);
                        setLatestBooksAdapter();
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                        } catch (NullPointerException e1) {
                            e1.printStackTrace();
                        }
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Method to get publisher details and it bind into the dropdown
     */
    private void getPublishedPublisher() {
        // The publisher reply builds the publisher lists and also resets the level and dependent
        // spinners, so the whole filter block is laid out again each time publishers arrive.
        try {
            if (!avLoadingIndicatorView.isShown()) {
                avLoadingIndicatorView.setVisibility(View.VISIBLE);
            }
            avLoadingIndicatorView.show();
            new WonderStoreApi().getPublishers(new ResultListener() {
                @Override
                public void onWSResultFailed(String message, int statusCode) {
                    avLoadingIndicatorView.setVisibility(View.GONE);
                    if (statusCode == 401) {
                        showSessionTimeOutDialog(() -> finish());
                    } else {
                        Utils.showErrorToast(mContext, statusCode);
                    }
                }

                @Override
                public void onWSResultSuccess(JSONObject response, int statusCode) {
                    try {
                        avLoadingIndicatorView.setVisibility(View.GONE);
                        // The "publishers" value is read as a string and parsed again as an array;
                        // each element must carry "publisherId" and "publisher", or getString
                        // throws and the whole list is dropped with only a log line.
                        JSONArray getPublishedByArray = new JSONArray(response.getString("publishers"));
                        alPublishedPublisherId = new ArrayList<>();
                        alPublishedPublisherName = new ArrayList<>();
                        // The placeholder at index 0 keeps both lists aligned with spinner
                        // positions: with two publishers each list has three entries, and position
                        // 2 maps to the second publisher's id.
                        alPublishedPublisherId.add("");
                        alPublishedPublisherName.add("Choose Publisher");
                        JSONObject jsonObject;
                        for (int i = 0; i < getPublishedByArray.length(); i++) {
                            jsonObject = getPublishedByArray.getJSONObject(i);
                            alPublishedPublisherId.add(jsonObject.getString("publisherId"));
                            alPublishedPublisherName.add(jsonObject.getString("publisher"));
                        }
                        // The adapter is bound before the listener is attached, and getSpinnerData
                        // defers the attachment to a posted runnable.
                        setSpinnerData(spinnerPublishedPublisher);
                        getSpinnerData(spinnerPublishedPublisher);
                        setFourSpinnerDummyData(spinnerLevel);
                        // Board, grade and class start empty until a level is chosen.
                        setDefaultSpinner(spinnerSyllabus);
                        setDefaultSpinner(spinnerGrade);
                        setDefaultSpinner(spinnerClass);
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage() + " error");
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to setup the filter for class dropdown
     */
    private void setClassFilter() {
        // Rebuilds alClassName from the subjects of entries that match the current level, syllabus
        // and grade, all compared ignoring case. Example: three matching entries with subjects
        // "Maths", "Physics" and "Maths" give the set {Maths, Physics}, which sorts and gains its
        // placeholder to become ["All Subjects", "Maths", "Physics"].
        try {
            HashSet<String> hashSet;
            alClassName = new ArrayList<>();
            hashSet = new HashSet<>();
            // When filterJsonStr is null the list stays empty with no placeholder, so the class
            // branch's size check skips any selection.
            if (filterJsonStr != null) {
                try {
                    jsonobject = new JSONObject(filterJsonStr);
                    JSONArray jsonArray = jsonobject.getJSONArray("results");
                    for (int j = 0; j < jsonArray.length(); j++) {
                        jsonobject = jsonArray.getJSONObject(j);
                        // An entry counts only if it has all four keys and none of level,
                        // syllabus, grade or subject reads as the text "null" or an empty string.
                        if (jsonobject.has("level") && jsonobject.has("syllabus") && jsonobject.has("grade")
                                && jsonobject.has("subject")) {
                            if ((!jsonobject.optString("level").equalsIgnoreCase("null") && !jsonobject.optString("level").equalsIgnoreCase(""))
                                    && jsonobject.optString("level").equalsIgnoreCase(levelId)) {
                                if (jsonobject.optString("syllabus").equalsIgnoreCase(syllabusId)
                                        && (!jsonobject.optString("syllabus").equalsIgnoreCase("null") && !jsonobject.optString("syllabus").equalsIgnoreCase(""))) {
                                    if (jsonobject.optString("grade").equalsIgnoreCase(gradeId)
                                            && (!jsonobject.optString("grade").equalsIgnoreCase("null") && !jsonobject.optString("grade").equalsIgnoreCase(""))) {
                                        if (!jsonobject.optString("subject").equalsIgnoreCase("null") && !jsonobject.optString("subject").equalsIgnoreCase("")) {
                                            hashSet.add(jsonobject.optString("subject"));
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The HashSet drops repeated subjects, sorting fixes an alphabetical order,
                    // and the placeholder is inserted after sorting so it stays at index 0.
                    alClassName.addAll(hashSet);
                    Collections.sort(alClassName);
                    alClassName.add(0, "All Subjects");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to setup the filter for grade dropdown
     */
    private void setGradeFilter() {
        // Same pass as setClassFilter one step up: entries must match the current level and
        // syllabus, and their distinct non-empty grades become the list, sorted, with "Select
        // Grade" at index 0. The sort compares strings, so grades "9" and "10" come out as "10",
        // "9".
        try {
            alGradeName = new ArrayList<>();
            HashSet<String> hashSet;
            hashSet = new HashSet<>();
            if (filterJsonStr != null) {
                try {
                    jsonobject = new JSONObject(filterJsonStr);
                    JSONArray jsonArray = jsonobject.getJSONArray("results");
                    for (int j = 0; j < jsonArray.length(); j++) {
                        jsonobject = jsonArray.getJSONObject(j);
                        if (jsonobject.has("level") && jsonobject.has("syllabus") && jsonobject.has("grade")) {
                            if ((!jsonobject.optString("level").equalsIgnoreCase("null") && !jsonobject.optString("level").equalsIgnoreCase(""))
                                    && jsonobject.optString("level").equalsIgnoreCase(levelId)) {
                                if (jsonobject.optString("syllabus").equalsIgnoreCase(syllabusId)
                                        && (!jsonobject.optString("syllabus").equalsIgnoreCase("null") && !jsonobject.optString("syllabus").equalsIgnoreCase(""))) {
                                    if (!jsonobject.optString("grade").equalsIgnoreCase("") && !jsonobject.optString("grade").equalsIgnoreCase("null")) {
                                        hashSet.add(jsonobject.optString("grade"));
                                    }
                                }
                            }
                        }
                    }
                    alGradeName.addAll(hashSet);
                    Collections.sort(alGradeName);
                    alGradeName.add(0, "Select Grade");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (
                Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to setup the filter for syllabus dropdown
     */
    private void setSyllabusNameFilter(String levelId) {
        // Uses the level passed in rather than the field, though setSpinnerData passes the field.
        // The distinct syllabus values of entries at that level become the board list, sorted,
        // with "Select Board" at index 0.
        try {
            HashSet<String> hashSet;
            alSyllabusName = new ArrayList<>();
            hashSet = new HashSet<>();
            if (filterJsonStr != null) {
                try {
                    jsonobject = new JSONObject(filterJsonStr);
                    JSONArray jsonArray = jsonobject.getJSONArray("results");
                    for (int j = 0; j < jsonArray.length(); j++) {
                        jsonobject = jsonArray.getJSONObject(j);
                        if (jsonobject.has("level") && jsonobject.has("syllabus")) {
                            if (!jsonobject.optString("level").equalsIgnoreCase("null")
                                    && !jsonobject.optString("level").equalsIgnoreCase("")
                                    && jsonobject.optString("level").equalsIgnoreCase(levelId)
                                    && !jsonobject.optString("syllabus").equalsIgnoreCase("")
                                    && !jsonobject.optString("syllabus").equalsIgnoreCase("null")) {
                                hashSet.add(jsonobject.optString("syllabus"));
                            }
                        }
                    }
                    alSyllabusName.addAll(hashSet);
                    Collections.sort(alSyllabusName);
                    alSyllabusName.add(0, "Select Board");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to setup the filter for level dropdown
     */
    private void setLevelFilter() {
        // Collects every distinct non-empty level in the categories reply and binds the level
        // spinner here, since this list depends on no other choice. Unlike the three dependent
        // lists it is not sorted, so level order follows HashSet iteration.
        try {
            alLevelName = new ArrayList<>();
            HashSet<String> hashSet;
            hashSet = new HashSet<>();
            if (filterJsonStr != null) {
                try {
                    jsonobject = new JSONObject(filterJsonStr);
                    JSONArray jsonArray = jsonobject.getJSONArray("results");
                    for (int j = 0; j < jsonArray.length(); j++) {
                        jsonobject = jsonArray.getJSONObject(j);
                        if (jsonobject.has("level")) {
                            if (!jsonobject.optString("level").equalsIgnoreCase("null") && !jsonobject.optString("level").equalsIgnoreCase("")) {
                                hashSet.add(jsonobject.optString("level"));
                            }
                        }
                    }
                    alLevelName.addAll(hashSet);
                    // Position 0 is the unselected state of each filter spinner.
                    alLevelName.add(0, "Select Level");
                    // Binding inside the builder keeps the level spinner in step with each new
                    // categories reply, including those from swipe-to-refresh.
                    setSpinnerData(spinnerLevel);
                    getSpinnerData(spinnerLevel);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to get data for filters from api
     */
    private void getBookCategories() {
        // Fetches the filter data. A failure other than 401 shows a toast and then closes the
        // screen, unlike the other requests, whose failures keep it open.
        try {
            if (!avLoadingIndicatorView.isShown()) {
                avLoadingIndicatorView.setVisibility(View.VISIBLE);
            }
            avLoadingIndicatorView.show();
            new WonderStoreApi().getCategories(new ResultListener() {
                @Override
                public void onWSResultFailed(String message, int statusCode) {
                    avLoadingIndicatorView.setVisibility(View.GONE);
                    if (statusCode == 401) {
                        showSessionTimeOutDialog(() -> finish());
                    } else {
                        Utils.showErrorToast(mContext, statusCode);
                        finish();
                    }
                }

                @Override
                public void onWSResultSuccess(JSONObject response, int statusCode) {
                    // A non-empty reply shows both filter rows and stores the whole body for the
                    // filter builders; an empty one hides the rows. Only the empty branch hides
                    // the loader here.
                    if (response != null && !response.toString().isEmpty()) {
                        layoutFilterTop.setVisibility(View.VISIBLE);
                        layoutFilterDown.setVisibility(View.VISIBLE);
                        filterJsonStr = response.toString();
                        setLevelFilter();
                    } else {
                        layoutFilterTop.setVisibility(View.GONE);
                        layoutFilterDown.setVisibility(View.GONE);
                        avLoadingIndicatorView.setVisibility(View.GONE);
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to initialize the empty lists for the spinners
     */
    private void setDefaultSpinnerData() {
        // Creates the empty lists that setDefaultSpinner binds and gives the three dependent name
        // lists an empty starting value, so the size checks in the spinner handler read 0 rather
        // than throwing before any dependent filter has been built.
        try {
            alSyllabusNameDef = new ArrayList<>();
            alGradeNameDef = new ArrayList<>();
            alClassNameDef = new ArrayList<>();

            alSyllabusName = new ArrayList<>();
            alGradeName = new ArrayList<>();
            alClassName = new ArrayList<>();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to set up the list for best seller books
     */
    private void setBestSellerBooksAdapter() {
        // An empty or missing list hides the row title but leaves the RecyclerView as it was; a
        // filled list gets a new horizontal adapter sized by displayWidth.
        try {
            if (alBestSellers == null || alBestSellers.size() == 0) {
                textBestSellers.setVisibility(View.GONE);
            } else {
                textBestSellers.setVisibility(View.VISIBLE);
                recyclerBestSellers.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
                recyclerBestSellers.setAdapter(new BestSellerBooksAdapter(this, alBestSellers, displayWidth()));
                recyclerBestSellers.setNestedScrollingEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to set up the list for related books
     */
    private void setRelatedBooksAdapter() {
        // Same steps as setBestSellerBooksAdapter for the related row, using the same adapter
        // class.
        try {
            if (alRelatedBooks == null || alRelatedBooks.size() == 0) {
                textRelatedBooks.setVisibility(View.GONE);
            } else {
                textRelatedBooks.setVisibility(View.VISIBLE);
                recyclerRelatedBooks.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
                recyclerRelatedBooks.setAdapter(new BestSellerBooksAdapter(this, alRelatedBooks, displayWidth()));
                recyclerRelatedBooks.setNestedScrollingEnabled(true);
            }
        } catch (Exception e)

        {
            e.printStackTrace();
        }
    }

    /**
     * Method to setup the latest book adapter
     */
    private void setLatestBooksAdapter() {
        // Builds a new grid adapter over alLatestBooks; getLatestBooks and getBooksByGlobalSearch
        // call it only while latestBooksAdapter is null, getLatestReleaseBooks on every reply.
        try {
            //Hiding shimmer as we have received data
            if (shimmerFrameLayout != null) {
                shimmerFrameLayout.stopShimmer();
                shimmerFrameLayout.setVisibility(View.GONE);
            }
            //Grid based on tablet or mobile
            if (getResources().getBoolean(R.bool.isTablet)) {
                recyclerLatestBooks.setLayoutManager(new GridLayoutManager(mContext, 3));
            } else {
                recyclerLatestBooks.setLayoutManager(new GridLayoutManager(mContext, 2));
            }
            // With no books the no-data panel is shown, and any adapter already attached stays in
            // place.
            if (alLatestBooks == null || alLatestBooks.size() == 0) {
                linearNoDataAvailable.setVisibility(View.VISIBLE);
            } else {
                latestBooksAdapter = new LatestBooksAdapter(this, alLatestBooks);
                recyclerLatestBooks.setAdapter(latestBooksAdapter);
                recyclerLatestBooks.setNestedScrollingEnabled(true);
                linearNoDataAvailable.setVisibility(View.GONE);
                recyclerLatestBooks.setVisibility(View.VISIBLE);
            }
        } catch (
                Resources.NotFoundException e) {
            // Only a missing resource is caught here; any other exception goes up to the caller's
            // catch.
            e.printStackTrace();
        }
    }

    /**
     * Method to get data for searched for one of the suggestion in search menu
     *
     * @param bookName book name
     */
    private void getBooksByGlobalSearch(String bookName) {
        // Runs a basic search for the picked suggestion and shows the results in the main grid
        // under the "eBooks" title, replacing whatever filter result was there.
        try {
            if (!avLoadingIndicatorView.isShown()) {
                avLoadingIndicatorView.setVisibility(View.VISIBLE);
            }
            avLoadingIndicatorView.show();
            textLatestRelease.setText("eBooks");
            new WonderStoreApi().searchBooksBasic(bookName, new ResultListener() {
                @Override
                public void onWSResultFailed(String errorMessage, int errorCode) {
                    avLoadingIndicatorView.setVisibility(View.GONE);
                    if (errorCode == 401) {
                        showSessionTimeOutDialog(() -> finish());
                    } else {
                        Utils.showErrorToast(mContext, errorCode);
                    }
                }

                @Override
                public void onWSResultSuccess(JSONObject response, int statusCode) {
                    try {
                        avLoadingIndicatorView.setVisibility(View.GONE);
                        alLatestBooks = WSResponseParser.parseBookInfoList(response);
                        // A null parse result and an empty list both show the no-data panel; the
                        // empty case also pushes the empty list into an existing adapter so its
                        // old items are dropped.
                        if (alLatestBooks == null) {
                            linearNoDataAvailable.setVisibility(View.VISIBLE);
                            recyclerLatestBooks.setVisibility(View.GONE);
                        } else {
                            if (alLatestBooks.size() == 0) {
                                linearNoDataAvailable.setVisibility(View.VISIBLE);
                                recyclerLatestBooks.setVisibility(View.GONE);
                                if (latestBooksAdapter != null) {
                                    latestBooksAdapter.update(alLatestBooks);
                                }
                            } else {
                                linearNoDataAvailable.setVisibility(View.GONE);
                                recyclerLatestBooks.setVisibility(View.VISIBLE);
                                if (latestBooksAdapter != null) {
                                    latestBooksAdapter.update(alLatestBooks);
                                } else {
                                    // A search made before any grid was built creates the adapter
                                    // here.
                                    setLatestBooksAdapter();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method for getting the suggestion list for the search text
     */
    private void getSearchSuggestion(String searchString) {
        // Called by the text watcher; each reply replaces suggestionArray as a whole and rebinds
        // the dropdown.
        try {
            if (!avLoadingIndicatorView.isShown()) {
                avLoadingIndicatorView.setVisibility(View.VISIBLE);
            }
            avLoadingIndicatorView.show();
            new WonderStoreApi().searchCatalog(searchString, new ResultListener() {
                @Override
                public void onWSResultSuccess(JSONObject response, int statusCode) {
                    try {
                        avLoadingIndicatorView.setVisibility(View.GONE);
                        // The reply must hold "searchList" as an array of strings; a missing key
                        // throws and leaves the previous suggestions and adapter in place.
                        JSONArray jsonArray = response.getJSONArray("searchList");
                        suggestionArray = new String[jsonArray.length()];
                        for (int k = 0; k < jsonArray.length(); k++) {
                            suggestionArray[k] = jsonArray.getString(k);
                        }
                        setAutoCompleteValues();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onWSResultFailed(String errorMessage, int errorCode) {
                    avLoadingIndicatorView.setVisibility(View.GONE);
                    if (errorCode == 401) {
                        showSessionTimeOutDialog(() -> finish());
                    } else {
                        Utils.showErrorToast(mContext, errorCode);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Runs when a suggestion is picked: the search request goes out first, then every spinner
        // and filter value is cleared, so no earlier filter is carried into a later filter
        // request.
        try {
            hideKeyboard(this);
            // The picked item is the suggestion string itself, as bound by setAutoCompleteValues.
            getBooksByGlobalSearch((String) parent.getItemAtPosition(position));
            resetAllSpinner();
            levelId = "";
            syllabusId = "";
            gradeId = "";
            subjectId = "";
            publisherId = "";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Repeats most of callInitApi inline, with the categories request sent last, after
        // setDefaultSpinnerData has created the lists the spinner code reads. The send-button and
        // swipe-to-refresh listeners are attached only in this online branch, so a start without
        // network leaves both unset.
        super.onCreate(savedInstanceState);
        try {
            // init has to run first, because every later call reads the view fields it binds.
            init();
            setUpToolBar();
            autoCompleteTextChange();
            if (isNetworkAvailable()) {
                getLatestReleaseBooks();
                getPublishedPublisher();
                getRelatedBooks("true");
                getRelatedBooks("false");
                linearNoBookDueToInternet.setVisibility(View.GONE);
                btnSendEmail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendEmail();
                    }
                }); // if btnSendEmail(button) is pressed
                setDefaultSpinnerData();
                WSEbooNativeActivity activity = WSEbooNativeActivity.this;
                swipeToRefresh.setOnRefreshListener(() -> activity.callInitApi());
                getBookCategories();
            } else {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.internet_connection_offline_text), Toast.LENGTH_SHORT).show();
                textLatestRelease.setVisibility(View.GONE);
                textRelatedBooks.setVisibility(View.GONE);
                textBestSellers.setVisibility(View.GONE);
                nsvGlobal.setVisibility(View.GONE);
                linearNoBookDueToInternet.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to show the search suggestions in the dropdown
     */
    private void setAutoCompleteValues() {
        // An empty or missing suggestion set only shows a toast and keeps the previous adapter;
        // otherwise a new adapter is bound, this activity becomes the click target and the
        // dropdown is opened.
        try {
            if (suggestionArray == null || suggestionArray.length == 0)
                Toast.makeText(mContext, "No search results found.", Toast.LENGTH_SHORT).show();
            else {
                ArrayAdapter<String> syllabusAdapter1 = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, suggestionArray);
                autoCompleteTextView.setAdapter(syllabusAdapter1);
                autoCompleteTextView.setOnItemClickListener(this);
                autoCompleteTextView.showDropDown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to set default text for the spinner
     *
     * @param spinnerName spinner
     */
    private void setDefaultSpinner(Spinner spinnerName) {
        // Spinners are compared by reference, and one that matches none of the three branches is
        // left untouched. Each branch binds a new adapter over an empty list, which clears the
        // visible choice.
        try {
            if (spinnerName == spinnerSyllabus) {
                syllabusAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, alSyllabusNameDef);
                spinnerSyllabus.setAdapter(syllabusAdapter);
            }
            if (spinnerName == spinnerGrade) {
                gradeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, alGradeNameDef);
                spinnerGrade.setAdapter(gradeAdapter);
            }
            if (spinnerName == spinnerClass) {
                classAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, alClassNameDef);
                spinnerClass.setAdapter(classAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to reset the search text and the four filter spinners
     */
    private void resetFourSpinnerGlobalSearch() {
        // Clears the search box and puts the level chain back to its placeholder state; the
        // publisher branch of the spinner handler calls it when a real publisher is picked.
        try {
            autoCompleteTextView.setText("");
            spinnerLevel.setSelection(0);
            setDefaultSpinner(spinnerSyllabus);
            setDefaultSpinner(spinnerGrade);
            setDefaultSpinner(spinnerClass);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to reset the search spinner and global search filter
     */
    private void resetGlobalAndPublishSpinner() {
        // Puts the publisher spinner back on its placeholder and clears the search box. If the
        // position changes, the publisher branch then sees position 0, which sets publisherId back
        // to "" and only changes the background.
        spinnerPublishedPublisher.setSelection(0);
        autoCompleteTextView.setText("");
    }

    /**
     * Method to reset all filters of the spinners
     */
    private void resetAllSpinner() {
        // Called from onItemClick; unlike resetFourSpinnerGlobalSearch it also resets the
        // publisher spinner but leaves the search text alone.
        try {
            spinnerLevel.setSelection(0);
            spinnerPublishedPublisher.setSelection(0);
            setDefaultSpinner(spinnerSyllabus);
            setDefaultSpinner(spinnerGrade);
            setDefaultSpinner(spinnerClass);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to attach the selection listener to the spinner on its next UI pass
     */
    private void getSpinnerData(Spinner spinnerName) {
        // The listener is attached from a runnable posted to the spinner, so it is set after the
        // current UI-thread work finishes rather than during the adapter change that precedes each
        // call.
        spinnerName.post(() -> attachItemSelectedListener(spinnerName));
    }

    /**
     * Listener set for the spinner
     * @param spinnerName spinner
     */
    private void attachItemSelectedListener(Spinner spinnerName) {
        // One handler serves all five spinners: it compares the spinner it was attached to against
        // each field, and each branch sets its own value, clears the publisher and every value
        // below it, and rebuilds or empties the spinners below.
        spinnerName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // Picking a real publisher replaces the level chain: the level values are
                    // cleared, books load by publisher alone and the four filter spinners go back
                    // to placeholder or empty. Position 0 only sets publisherId to the placeholder
                    // id "".
                    if (spinnerPublishedPublisher == spinnerName && alPublishedPublisherId.size() > 0) {
                        publisherId = alPublishedPublisherId.get(i);
                        if (i != 0) {
                            levelId = "";
                            syllabusId = "";
                            gradeId = "";
                            subjectId = "";
                            getLatestBooks();
                            resetFourSpinnerGlobalSearch();
                            spinnerLevel.setSelection(0);
                            setDefaultSpinner(spinnerSyllabus);
                            setDefaultSpinner(spinnerGrade);
                            setDefaultSpinner(spinnerClass);
                        }
                        // The lite drawable marks position 0 and the selected drawable a real
                        // choice; every branch follows this pattern.
                        if (i == 0) {
                            spinnerPublishedPublisher.setBackgroundResource(R.drawable.custom_spinner_selected_bg_lite);
                        } else {
                            spinnerPublishedPublisher.setBackgroundResource(R.drawable.custom_spinner_selected_bg);
                        }
                    }

                    //spinnerLevel
                    if (spinnerName == spinnerLevel && alLevelName.size() > 0) {
                        if (i == 0) {
                            spinnerLevel.setBackgroundResource(R.drawable.custom_spinner_selected_bg_lite);
                        } else {
                            spinnerLevel.setBackgroundResource(R.drawable.custom_spinner_selected_bg);
                        }
                        // Position 0 is the "Select Level" placeholder, the unselected state for
                        // background and syllabus reset.
                        levelId = alLevelName.get(i);
                        // A level change clears the publisher and everything below it; with a real
                        // level the syllabus spinner is rebuilt from filterJsonStr for that level,
                        // while grade and class are emptied. No books are requested at this step.
                        publisherId = "";
                        syllabusId = "";
                        gradeId = "";
                        subjectId = "";
                        setDefaultSpinner(spinnerGrade);
                        setDefaultSpinner(spinnerClass);
                        if (i == 0) {
                            setDefaultSpinner(spinnerSyllabus);
                        } else {
                            setFourSpinnerDummyData(spinnerSyllabus);
                        }
                    }

                    //spinner Syllabus
                    if (spinnerName == spinnerSyllabus && alSyllabusName.size() > 0) {
                        if (i == 0) {
                            spinnerSyllabus.setBackgroundResource(R.drawable.custom_spinner_selected_bg_lite);
                        } else {
                            spinnerSyllabus.setBackgroundResource(R.drawable.custom_spinner_selected_bg);
                        }
                        // Same pattern one step down: a real board rebuilds the grade list for the
                        // chosen level and board, and class is emptied.
                        syllabusId = alSyllabusName.get(i);
                        publisherId = "";
                        gradeId = "";
                        subjectId = "";
                        setDefaultSpinner(spinnerClass);
                        if (i == 0) {
                            setDefaultSpinner(spinnerGrade);
                        } else {
                            setFourSpinnerDummyData(spinnerGrade);
                        }
                    }

                    //spinnerGrade
                    if (spinnerName == spinnerGrade && alGradeName.size() > 0) {
                        if (i == 0) {
                            spinnerGrade.setBackgroundResource(R.drawable.custom_spinner_selected_bg_lite);
                        } else {
                            spinnerGrade.setBackgroundResource(R.drawable.custom_spinner_selected_bg);
                        }
                        // Grade is the first step that requests books: a real grade builds the
                        // subject list, clears the publisher spinner and search box, then calls
                        // getLatestBooks. Example: level "School", board "CBSE" and grade "10" are
                        // sent with an empty subject and publisher.
                        gradeId = alGradeName.get(i);
                        publisherId = "";
                        subjectId = "";
                        if (i != 0) {
                            resetGlobalAndPublishSpinner();
                        }
                        if (i == 0) {
                            setDefaultSpinner(spinnerClass);
                        } else {
                            setFourSpinnerDummyData(spinnerClass);
                            getLatestBooks();
                        }
                    }
                    if (spinnerName == spinnerClass && alClassName.size() > 0) {
                        publisherId = "";
                        // At position 0 subjectId holds the placeholder text "All Subjects", but
                        // no request is sent for it, so the grid keeps the last result.
                        subjectId = alClassName.get(i);
                        if (i == 0) {
                            spinnerClass.setBackgroundResource(R.drawable.custom_spinner_selected_bg_lite);
                        } else {
                            spinnerClass.setBackgroundResource(R.drawable.custom_spinner_selected_bg);
                        }
                        if (i != 0) {
                            resetGlobalAndPublishSpinner();
                            getLatestBooks();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Method to fill the given dependent spinner with filtered data and attach its listener
     * @param spinnerName spinner
     */
    private void setFourSpinnerDummyData(Spinner spinnerName) {
        // For the syllabus, grade or class spinner, builds its list from the current filter
        // values, binds it and then attaches the shared handler; any other spinner is ignored.
        try {
            if (spinnerName == spinnerSyllabus) {
                setSpinnerData(spinnerSyllabus);
                getSpinnerData(spinnerSyllabus);
            }
            if (spinnerName == spinnerGrade) {
                setSpinnerData(spinnerGrade);
                getSpinnerData(spinnerGrade);
            }
            if (spinnerName == spinnerClass) {
                setSpinnerData(spinnerClass);
                getSpinnerData(spinnerClass);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to set data for the spinner dropdown
     * @param spinnerName spinner
     */
    private void setSpinnerData(Spinner spinnerName) {
        // For the three dependent spinners the matching filter is rebuilt from filterJsonStr just
        // before binding, so their contents follow the values set so far; the publisher and level
        // spinners bind lists built elsewhere.
        try {
            if (spinnerName == spinnerPublishedPublisher) {
                publishedPublisherAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, alPublishedPublisherName);
                spinnerPublishedPublisher.setAdapter(publishedPublisherAdapter);
            }

            if (spinnerName == spinnerLevel) {
                levelAdappter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, alLevelName);
                spinnerLevel.setAdapter(levelAdappter);
            }
            if (spinnerName == spinnerSyllabus) {
                // levelId has to be set first; the level branch of the handler assigns it before
                // this runs.
                setSyllabusNameFilter(levelId);
                syllabusAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, alSyllabusName);
                spinnerSyllabus.setAdapter(syllabusAdapter);
            }
            if (spinnerName == spinnerGrade) {
                setGradeFilter();
                gradeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, alGradeName);
                spinnerGrade.setAdapter(gradeAdapter);
            }
            if (spinnerName == spinnerClass) {
                setClassFilter();
                classAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, alClassName);
                spinnerClass.setAdapter(classAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to move to WSBookDetailsActivity on click of the book in recycler view
     * @param bookModel Book Object
     */
    public void onBookClicked(BookInfoModel bookModel) {
        // Opens the details screen for the book's id and hands over both horizontal lists as
        // Serializable extras; a list whose reply has not arrived yet is passed as null.
        try {
            Intent intent = new Intent(this, WSBookDetailsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("BOOK_ID", bookModel.getId());
            intent.putExtra("RELATED_BOOKS", alRelatedBooks);
            intent.putExtra("BEST_BOOKS", alBestSellers);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a store book to the cart from its card; the raised count shows on the next cart icon.
     */
    @Override
    public void onAddToCart(View view, BookInfoModel bookModel) {
        // A reply with status "OK" raises the application's selected-tab value by one and shows
        // the added dialog; "Already exist" shows the duplicate dialog and leaves the value alone;
        // any other status only hides the loader. Failures show a toast with no 401 session
        // dialog, unlike the other requests.
        avLoadingIndicatorView.smoothToShow();
        new WonderStoreApi().addBookToCart(bookModel.getId(), new GenericResultListener<JSONObject>() {
            @Override
            public void onWSResultFailed(String message, int statusCode) {
                avLoadingIndicatorView.smoothToHide();
                Utils.showErrorToast(mContext, statusCode);
            }

            @Override
            public void onWSResultSuccess(JSONObject response, int statusCode) {
                avLoadingIndicatorView.smoothToHide();
                String status = response.optString("status");
                if ("OK".equalsIgnoreCase(status)) {
                    WonderPublishApplication.setSelectedTab(WonderPublishApplication.getSelectedTab() + 1);
                    new CartDialogHelper().showCartDialog(WSEbooNativeActivity.this, "This eBook has been added to your cart");
                } else if ("Already exist".equalsIgnoreCase(status)) {
                    new CartDialogHelper().showCartDialog(WSEbooNativeActivity.this, "This eBook is already present in your cart");
                }
            }
        });
    }

    /**
     * Method to send email as per the request
     */
    private void sendEmail() {
        // Only emptiness is checked, name first, so with both fields empty only the name prompt
        // appears. Non-empty values go to connectWithUs as typed.
        try {
            String name = editName.getText().toString();
            String email = editEmail.getText().toString();
            if (TextUtils.isEmpty(name)) {
                Toast.makeText(mContext, "Please enter name", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(email)) {
                Toast.makeText(mContext, "Please enter email", Toast.LENGTH_SHORT).show();
            } else {
                connectWithUs(name, email);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
