/*
 * Hosts the book search and category filter screen in two roles, chosen by the "screenType" intent
 * extra: with no extra it is the entry screen, and with one it shows a sortable grid of books.
 * Creation first fetches the category list from WonderStoreApi, and only that call's success
 * callback runs init, which parses the categories into per-level lists and wires the filter and
 * sort bottom sheets. The filter fragments call back into the level, board, class and subject
 * handlers, which narrow each next option list and reset the choices below them; apply then sends
 * the chosen values as query parameters. A non-empty search or filter result is stored in the
 * application's slot one and a new instance of this activity is started to show it, while the
 * static isResultScreen flag makes the entry instance back out of itself when it next resumes.
 */
package com.mellevo.wonderpublish.views.activity;

import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.chapter.WonderStoreApi;
import com.android.wslibrary.callbacks.BookResultListener;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderCategories;
import com.android.wslibrary.models.WonderQuizFinder;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.utils.CustomBottomSheetBehavior;
import com.mellevo.wonderpublish.utils.CustomViewPager;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.adapters.CustomFragmentAdapter;
import com.mellevo.wonderpublish.views.adapters.ShopRecyclerViewAdapter;
import com.mellevo.wonderpublish.views.fragment.FilterMainFragment;
import com.mellevo.wonderpublish.views.fragment.FilterOptionFragment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements FilterMainFragment.OnFragmentInteractionListener,
        FilterOptionFragment.OnFragmentInteractionListener {

    private static final String TAG = "SearchActivity";

    /**
     * Indexed by the position passed to onLevelSelected, so 0 to 2 are the only valid positions;
     * the same strings are the level keys matched in getListByLevel.
     */
    private static final String[] levelArray = new String[]{"School", "College", "Competitive Exams"};

    /**
     * Static, so it is shared across instances: showResultScreen sets it before starting the
     * result instance, and onResume of the entry instance (screenType null) reads it, backs out
     * and resets it.
     */
    public static boolean isResultScreen = false;
    /**
     * Shared by all instances: init replaces it, and onDestroy of any instance sets it to null.
     */
    public static HashMap<Integer, Integer> optionSelectedItemsMap;

    private LinearLayout emptyResultLayout;
    private FrameLayout mainLayout, sortLayout, filterLayout;
    private TextView recentTxt;

    private View sortLayoutBorder;

    private MenuItem mSearchItem, mFilterItem;

    private RecyclerView searchRecyclerView;
    /**
     * booksList holds the books read from slot one; bookSortedList is a separate copy given to the
     * adapter, so sortBooks reorders only the copy.
     */
    private List<WonderBook> booksList, bookSortedList;
    private ShopRecyclerViewAdapter booksAdapter;
    /**
     * startFilling sets it to the parsed response and then to each row in turn, so after parsing
     * it holds the last category row.
     */
    private JSONObject jsonobject;

    private RecyclerView sortBottomSheetRecyclerView;
    private CustomBottomSheetBehavior sortBottomSheetBehavior;
    private CustomBottomSheetBehavior filterBottomSheetBehavior;
    private boolean isLogged, isFilterActive;
    private JSONArray suggestionArray;
    private SimpleCursorAdapter suggestionAdapter;
    private CustomViewPager filterViewPager;
    private CustomFragmentAdapter filterAdapter;

    private FilterMainFragment filterMainFragment;
    private FilterOptionFragment filterOptionFragment;

    /**
     * One list per entry of levelArray, filled by startFilling through filterCategoryList;
     * getListByLevel returns these same instances.
     */
    private List<WonderCategories> schoolsCategoryList, collegeCategoryList, testPrepCategoryList;
    /**
     * Option lists shown by FilterOptionFragment. The syllabus, grade and subject lists are
     * rebuilt by the level, board and class handlers, and the order of sortStrOptionsList fixes
     * the cases in sortBooks.
     */
    private List<String> gradeStrList, syllabusStrList, subjectStrList, sortStrOptionsList;
    /**
     * Query parameters for the filter request, rebuilt by onClickApply; the map is created at the
     * end of init, so apply depends on init having completed.
     */
    private HashMap<String, String> filterParamsMap;
    /**
     * Current filter choices. Each selection handler nulls the choices below it, so a new board,
     * for example, drops the chosen class and subject. filterJsonStr is the raw categories
     * response.
     */
    private String selectedSyllabus, selectedClass, selectedSubject, filterJsonStr,
            selectedLevel, searchQuery;
    /**
     * Which option list the option page is showing (0 syllabus, 1 grade, 2 subject);
     * onFilterOptionClick stores it and onOptionSelected reads it.
     */
    private int selectedOptionPosition;
    /**
     * Null for the entry screen; showResultScreen starts the result instance with the value
     * "result".
     */
    private String screenType;
    private AVLoadingIndicatorView searchLoader;
    private FirebaseAnalytics mFirebaseAnalytics;
    private LinearLayout filterBottomSheet, bottomFilterLayout;

    private void clearOptionCheck() {
        filterOptionFragment.clearChecked();
    }

    /**
     * Appends to the shared per-level list returned by getListByLevel. A row whose level is empty
     * or unknown goes into a fresh list that is then discarded, so that row is dropped.
     */
    private void filterCategoryList(WonderCategories wonderCategories) {
        List<WonderCategories> list = getListByLevel(wonderCategories.getLevel());
        list.add(wonderCategories);
    }

    /**
     * Fetches the categories that feed the filter. init runs only from the success callback, and
     * only if the activity is not yet destroyed, so no view setup happens before the response. A
     * 401 shows the session timeout dialog and finishes through its callback; any other failure
     * hides the loader, shows an error toast and finishes.
     */
    private void getBookCategories() {

        searchLoader.smoothToShow();
        WonderStoreApi wonderStoreApi = new WonderStoreApi();
        wonderStoreApi.getCategories(new ResultListener() {
            @Override
            public void onWSResultFailed(String message, int statusCode) {
                if (statusCode == 401) {
                    showSessionTimeOutDialog(() -> {
                        finish();
                    });

                } else {
                    searchLoader.smoothToHide();
                    Utils.showErrorToast(SearchActivity.this, statusCode);
                    finish();
                }
            }

            @Override
            public void onWSResultSuccess(JSONObject results, int statusCode) {
                // Kept as the source for setupFilterData and for the "filterJson" argument of
                // FilterMainFragment; showResultScreen also saves it.
                filterJsonStr = results.toString();
                WonderPublishApplication.getInstance().getSessionManager().setFilterJson("");
                searchLoader.smoothToHide();
                if (!isDestroyed()) {
                    init();
                }
            }
        });
    }

    /**
     * Runs the filter query with filterParamsMap. A non-empty result opens a new result instance
     * through showResultScreen. An empty or null list hides the sort and filter bar, shows the
     * empty layout and shows an indefinite snackbar whose OK dismisses it.
     */
    private void getFilterItems() {

        WonderStoreApi wonderStoreApi = new WonderStoreApi();
        wonderStoreApi.getBooksWithCache(filterParamsMap, true, new BookResultListener() {
            @Override
            public void onWSBookResultFailed(String message, int statusCode) {
                // On failure the loader is hidden and the empty layout shown, but the bottom bar
                // is left as it is.
                customSnackBar.showError(statusCode);

                emptyResultLayout.setVisibility(View.VISIBLE);
                searchLoader.hide();
            }

            @Override
            public void onWSBookResultSuccess(List<WonderBook> book, int statusCode) {
                if (book == null || book.isEmpty()) {
                    bottomFilterLayout.setVisibility(View.GONE);
                    sortLayoutBorder.setVisibility(View.GONE);
                    emptyResultLayout.setVisibility(View.VISIBLE);
                    customSnackBar.showWithAction("No result found." , "OK" , Snackbar.LENGTH_INDEFINITE , () -> {
                        customSnackBar.dismiss();
                    });
                } else {
                    showResultScreen(book, "Filter Result");
                }
                searchLoader.hide();
            }
        });
    }

    private void getFreeBooksDetails(String bookId) {

        WonderStoreApi wonderStoreApi=new WonderStoreApi();

    }

    /**
     * Returns the live list for a level, so callers can add to it. Matching is exact and
     * case-sensitive, and an empty, null or unknown level gets a new empty list; for example
     * "College" returns collegeCategoryList, while "college" returns a fresh list.
     */
    private List<WonderCategories> getListByLevel(String level) {

        if (TextUtils.isEmpty(level))
            return new ArrayList<>();
        switch (level) {
            case "School":
                return schoolsCategoryList;

            case "College":
                return collegeCategoryList;

            case "Competitive Exams":
                return testPrepCategoryList;

        }
        return new ArrayList<>();
    }

    /**
     * Requests catalog suggestions for the typed text; the "searchList" array replaces
     * suggestionArray and is turned into a cursor. A response without that key only logs the
     * JSONException.
     */
    private void getSearchSuggestion(final String newText) {
        WonderStoreApi wonderStoreApi = new WonderStoreApi();
        wonderStoreApi.searchCatalog(newText, new ResultListener() {
            @Override
            public void onWSResultFailed(String message, int statusCode) {
                customSnackBar.showError(statusCode);
            }

            @Override
            public void onWSResultSuccess(JSONObject results, int statusCode) {

                try {
                    suggestionArray = results.getJSONArray("searchList");
                    getSuggestionCursor();

                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * Runs a text search. Non-empty results go to showResultScreen titled "Search Result"; an
     * empty list hides the bottom bar, shows the empty layout and shows a long toast.
     */
    private void getSearchedItems(String searchStr) {

        WonderStoreApi wonderStoreApi = new WonderStoreApi();
        wonderStoreApi.searchBooks(searchStr, new BookResultListener() {
            @Override
            public void onWSBookResultFailed(String message, int statusCode) {
                customSnackBar.showError(statusCode);
                emptyResultLayout.setVisibility(View.VISIBLE);
                searchLoader.hide();
            }

            @Override
            public void onWSBookResultSuccess(List<WonderBook> book, int statusCode) {
                if (!book.isEmpty()) {
                    showResultScreen(book, "Search Result");
                } else {
                    bottomFilterLayout.setVisibility(View.GONE);
                    sortLayoutBorder.setVisibility(View.GONE);
                    emptyResultLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(SearchActivity.this, "No result found.", Toast.LENGTH_LONG).show();
                }
                searchLoader.hide();
            }
        });
    }

    /**
     * Builds a cursor with the "_id" column that cursor adapters require and a "suggest_text_1"
     * text column. Only entries that contain searchQuery, compared in lower case, are added, and
     * each keeps its array index as its id; for example, with searchQuery "phy", the entries at 0
     * "Physics" and 2 "Geophysics" give rows (0, Physics) and (2, Geophysics).
     */
    private void getSuggestionCursor() {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "suggest_text_1"});
        for (int i = 0; i < suggestionArray.length(); i++) {
            try {
                if (suggestionArray.getString(i).toLowerCase().contains(searchQuery.toLowerCase())) {
                    cursor.addRow(new Object[]{i, suggestionArray.getString(i)});
                }
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        // changeCursor swaps in the new cursor and closes the previous one.
        suggestionAdapter.changeCursor(cursor);
    }

    /**
     * Builds the screen once categories are loaded. Order matters: setupFilterData fills the
     * category lists before the filter fragments exist, and the two maps are created last.
     */
    private void init() {
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        String login = WonderPublishApplication.getInstance().getSessionManager().getAccessToken();
        // For example, a 2000 px tall screen gives a 1600 px filter pager.
        int bottomSheetHeight = (int) (0.8 * screenHeight);  //Filter Popup height

        // A token equal to "nil", ignoring case, means not logged in; any other value counts as
        // logged in.
        isLogged = !login.equalsIgnoreCase("nil");

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        mainLayout = findViewById(R.id.mainLayout);
        emptyResultLayout = findViewById(R.id.emptyResultLayout);

        // The dimming foreground starts fully transparent, and the onSlide callbacks raise its
        // alpha as a sheet opens.
        mainLayout.setForeground(getResources().getDrawable(R.drawable.dimm_window_foreground));
        mainLayout.getForeground().setAlpha(0);

        searchRecyclerView = findViewById(R.id.searchRecyclerView);

        bottomFilterLayout = findViewById(R.id.bottomFilterLayout);

        sortLayout = findViewById(R.id.sortLayout);
        filterLayout = findViewById(R.id.filterLayout);
        sortBottomSheetRecyclerView = findViewById(R.id.sortBottomSheetRecyclerView);
        // The cast needs the layout to declare CustomBottomSheetBehavior on this view; any other
        // behavior throws ClassCastException.
        sortBottomSheetBehavior = (CustomBottomSheetBehavior) BottomSheetBehavior.from(sortBottomSheetRecyclerView);
        sortLayoutBorder = findViewById(R.id.sortLayoutBorder);

        recentTxt = findViewById(R.id.recentTxt);

        setupFilterData();

        filterBottomSheet = findViewById(R.id.bottomSheetLayout);

        filterBottomSheetBehavior = (CustomBottomSheetBehavior) BottomSheetBehavior.from(filterBottomSheet);
        filterBottomSheetBehavior.setDraggable(true);

        filterViewPager = findViewById(R.id.filterViewPager);
        // Page changes in this class come from setCurrentItem calls: page 0 is the main filter
        // list and page 1 the option list.
        filterViewPager.setPagingEnabled(false);
        filterViewPager.getLayoutParams().height = bottomSheetHeight;

        filterAdapter = new CustomFragmentAdapter(getSupportFragmentManager());

        filterMainFragment = new FilterMainFragment();
        filterOptionFragment = new FilterOptionFragment();

        // The main fragment receives the raw categories JSON as its "filterJson" argument, set
        // before the adapter is given to the pager.
        Bundle bundle = new Bundle();
        bundle.putString("filterJson", filterJsonStr);
        filterMainFragment.setArguments(bundle);

        // Adapter order fixes the page indices used elsewhere: 0 is filterMainFragment and 1 is
        // filterOptionFragment.
        filterAdapter.addFragment(filterMainFragment, "");
        filterAdapter.addFragment(filterOptionFragment, "");

        filterViewPager.setAdapter(filterAdapter);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // If the bar still can't be set up, init returns here, and everything below is skipped,
        // including the click listeners and the filter maps.
        if (getSupportActionBar() == null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() == null)
                return;

            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
        }

        filterLayout.setOnClickListener(view -> {
            filterBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        });

        // The order of these labels is the sort position passed to sortBooks: 0 price high to low,
        // 1 low to high, 2 name a to z, 3 z to a.
        String arr[] = {"Price- high to low", "Price- low to high", "Name- a to z", "Name- z to a"};
        sortStrOptionsList = new ArrayList<>(Arrays.asList(arr));

        // Entry screen: a plain vertical list, with the sort and filter bar hidden.
        if (screenType == null) {
            searchRecyclerView.setLayoutManager(new LinearLayoutManager(this));

            bottomFilterLayout.setVisibility(View.GONE);
            sortLayoutBorder.setVisibility(View.GONE);

            sortLayout.setOnClickListener(view -> {
                sortBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            });

            SortAdapter sortAdapter = new SortAdapter();
            sortBottomSheetRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            sortBottomSheetRecyclerView.setAdapter(sortAdapter);

        } else if (screenType != null) {


            // Result screen: the books come from slot one, written by showResultScreen of the
            // instance that started this one; a null list becomes empty.
            booksList = WonderPublishApplication.getInstance().getSlotData(WonderPublishApplication.SLOT_ONE).getBooks();

            if (booksList == null)
                booksList = new ArrayList<>();

            bookSortedList = new ArrayList<>();
            bookSortedList.addAll(booksList);

            // Three columns on tablets and two on phones, picked by the isTablet resource.
            if (this.getResources().getBoolean(R.bool.isTablet))
                searchRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
            else
                searchRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));

            // The title is the "query" extra, which showResultScreen sets to "Search Result" or
            // "Filter Result".
            getSupportActionBar().setTitle(getIntent().getStringExtra("query"));

            bottomFilterLayout.setVisibility(View.VISIBLE);
            sortLayoutBorder.setVisibility(View.VISIBLE);
            recentTxt.setVisibility(View.GONE);

            sortLayout.setOnClickListener(view -> {
                sortBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            });

            booksAdapter = new ShopRecyclerViewAdapter(this, bookSortedList);

            if (getIntent().getStringArrayListExtra("purchaseBookIds") != null) {
                booksAdapter.setPurchasedBookIds(getIntent().getStringArrayListExtra("purchaseBookIds"));
            }

            searchRecyclerView.setAdapter(booksAdapter);
            // Clicks index bookSortedList, the list the adapter shows, so the position matches the
            // item even after sorting. Both book types open WSBookDetailsActivity with the book
            // id. Only non-print books also set WonderPublishApplication.isActive and log
            // Book_Open_Shop, and every click logs Book_Open_Shop_Search.
            searchRecyclerView.addOnItemTouchListener(new BooksItemClickListener(this, (view, position) -> {

                if (!bookSortedList.get(position).getBookType().equalsIgnoreCase("print")) {
                    WonderPublishApplication.isActive = true;
                    Bundle bundle1 = new Bundle();
                    bundle1.putString(FirebaseAnalytics.Param.ITEM_NAME, "BookId: " + bookSortedList.get(position).getID());
                    bundle1.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "item_shop");
                    mFirebaseAnalytics.logEvent("Book_Open_Shop", bundle1);

                    Intent intent = new Intent(this, WSBookDetailsActivity.class);
                    intent.putExtra("bookId", bookSortedList.get(position).getID());
                    startActivity(intent);

                } else {
                    Intent intent = new Intent(this, WSBookDetailsActivity.class);
                    intent.putExtra("bookId", bookSortedList.get(position).getID());
                    startActivity(intent);

                }

                Bundle searchBundle = new Bundle();
                searchBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "BookId: " + bookSortedList.get(position).getID());
                searchBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "item_shop_search");
                mFirebaseAnalytics.logEvent("Book_Open_Shop_Search", searchBundle);
            }));

            SortAdapter sortAdapter = new SortAdapter();
            sortBottomSheetRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            sortBottomSheetRecyclerView.setAdapter(sortAdapter);

        }

        // While the filter sheet is open, a drag is turned straight back into the expanded state,
        // so dragging does not close it; the closing paths are back, apply, close and a tap
        // outside.
        filterBottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

                if (newState == BottomSheetBehavior.STATE_DRAGGING)
                    filterBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                if (newState == BottomSheetBehavior.STATE_EXPANDED) {

                    if (mSearchItem != null)
                        mSearchItem.getActionView().clearFocus();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // slideOffset runs from 0 when collapsed to 1 when expanded, so the dim goes from
                // alpha 0 to 150; a half-open sheet gives 75.
                mainLayout.getForeground().setAlpha(Math.round(slideOffset * 150.0F));
            }
        });

        sortBottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                mainLayout.getForeground().setAlpha(Math.round(slideOffset * 150.0F));
            }
        });

        // Created last; onClickApply depends on init having reached this point.
        filterParamsMap = new HashMap<>();
        optionSelectedItemsMap = new HashMap<>();
    }

    /**
     * A response that isn't valid JSON only logs the error. startFilling is then skipped, so the
     * category and option lists stay unset.
     */
    private void setupFilterData() {

        try {
            JSONObject filterObj = new JSONObject(filterJsonStr);
            startFilling(filterObj);

        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Hands results to a new instance instead of showing them here. The list is wrapped into slot
     * one, the screen is started with screenType "result" and the given title, and isResultScreen
     * is set so this instance backs out on its next onResume.
     */
    private void showResultScreen(List<WonderBook> bookList, String query) {
        WonderQuizFinder wonderQuizFinder = new WonderQuizFinder(bookList);
        WonderPublishApplication.getInstance().setSlotData(wonderQuizFinder, WonderPublishApplication.SLOT_ONE);

        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("screenType", "result");
        intent.putExtra("query", query);
        isResultScreen = true;

        // The categories JSON is also saved to the library prefs before the new screen starts.
        Mellevo.getInstance().getWonderPrefs().setFilterJson(filterJsonStr);
        startActivity(intent);



    }

    /**
     * Orders grades numerically, so "9" comes before "10" instead of after it as in plain string
     * order. A grade BigDecimal can't parse throws NumberFormatException, which is logged, and the
     * list is then returned without a guaranteed order. The same list instance is sorted and
     * returned.
     */
    private List<String> sortClassList(List<String> gradeStrList) {

        try {
            Collections.sort(gradeStrList, new Comparator<String>() {
                @Override
                public int compare(String t1, String t2) {
                    BigDecimal id1 = new BigDecimal(t1);
                    BigDecimal id2 = new BigDecimal(t2);
                    return id1.compareTo(id2);
                }
            });
        } catch (NumberFormatException e) {
            Log.e(TAG, "Number Format Exception", e);
        }
        return gradeStrList;
    }

    /**
     * Rebuilds the three per-level lists from the "results" array, reading level, syllabus, grade
     * and subject with optString, so a missing key becomes an empty string. A missing "results"
     * array or a bad row logs the error and stops parsing, and rows added so far are kept.
     */
    private void startFilling(JSONObject obj) {
        jsonobject = obj;
        if (jsonobject != null) {
            try {

                schoolsCategoryList = new ArrayList<>();
                collegeCategoryList = new ArrayList<>();
                testPrepCategoryList = new ArrayList<>();

                JSONArray array = jsonobject.getJSONArray("results");
                for (int i = 0; i < array.length(); i++) {
                    jsonobject = array.getJSONObject(i);
                    WonderCategories wonderCategories = new WonderCategories();

                    wonderCategories.setLevel(jsonobject.optString("level"));
                    wonderCategories.setSyllabus(jsonobject.optString("syllabus"));
                    wonderCategories.setGrade(jsonobject.optString("grade"));
                    wonderCategories.setSubject(jsonobject.optString("subject"));

                    filterCategoryList(wonderCategories);

                }

            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }

        // The option lists start empty here whether or not parsing succeeded; the selection
        // handlers refill them.
        syllabusStrList = new ArrayList<>();
        gradeStrList = new ArrayList<>();
        subjectStrList = new ArrayList<>();
    }

    /**
     * On a touch down outside an expanded sheet, the sheet collapses and the event is dropped by
     * returning false without dispatching, so the tap does not also reach the views behind it. The
     * filter sheet is checked first. Because init assigns the sort behavior before the filter one,
     * a non-null filter behavior means the sort one is set too.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && filterBottomSheetBehavior != null) {
            if (filterBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                Rect outRect = new Rect();
                filterBottomSheet.getGlobalVisibleRect(outRect);

                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    filterBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    return false;
                }
            }

            if (sortBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                Rect outRect = new Rect();
                sortBottomSheetRecyclerView.getGlobalVisibleRect(outRect);

                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    sortBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    return false;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Back steps out one layer at a time: from the option page to the main filter page, then
     * closes the filter sheet, then the sort sheet, and only then leaves the screen.
     */
    @Override
    public void onBackPressed() {

        if (filterBottomSheetBehavior != null && filterBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            if (filterViewPager != null && filterViewPager.getCurrentItem() == 1)
                filterViewPager.setCurrentItem(0);
            else
                filterBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        } else if (sortBottomSheetBehavior != null && sortBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {

            sortBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        } else {
            super.onBackPressed();
        }
    }

    /**
     * Rebuilds the grade list for the current level and the chosen board, dropping class and
     * subject. Grades are deduplicated through a HashSet, then sorted numerically for School and
     * as strings otherwise. Choosing the same board again, in any letter case, changes nothing.
     */
    @Override
    public void onBoardSelected(String board) {
        if (board.equalsIgnoreCase(selectedSyllabus))
            return;

        selectedSyllabus = board;
        selectedSubject = null;
        selectedClass = null;

        List<String> classList = new ArrayList<>();

        // With no level chosen, the board is still stored but the grade list is left as it was.
        if (TextUtils.isEmpty(selectedLevel))
            return;

        for (WonderCategories category : getListByLevel(selectedLevel)) {
            if (category.getSyllabus().equalsIgnoreCase(board)) {
                classList.add(category.getGrade());
            }
        }

        gradeStrList.clear();
        if (!classList.isEmpty()) {
            gradeStrList.addAll(new HashSet<>(classList));

            if (selectedLevel.equalsIgnoreCase("School"))
                gradeStrList = sortClassList(gradeStrList);
            else
                Collections.sort(gradeStrList);
        }

        subjectStrList.clear();
        // Returns to the main page with the option checks cleared.
        filterViewPager.setCurrentItem(0);
        clearOptionCheck();
    }

    /**
     * Rebuilds the subject list from the categories that match the level, the board and the new
     * class, deduplicated and sorted. The chosen subject is dropped, and choosing the same class
     * again changes nothing.
     */
    @Override
    public void onClassSelected(String className) {
        if (className.equalsIgnoreCase(selectedClass))
            return;

        selectedClass = className;
        selectedSubject = null;

        List<String> subList = new ArrayList<>();

        for (WonderCategories category : getListByLevel(selectedLevel)) {
            if (category.getSyllabus().equalsIgnoreCase(selectedSyllabus)) {
                if (category.getGrade().equalsIgnoreCase(className))
                    subList.add(category.getSubject());
            }

        }

        subjectStrList.clear();
        if (!subList.isEmpty()) {
            subjectStrList.addAll(new HashSet<>(subList));
            Collections.sort(subjectStrList);
        }

        filterViewPager.setCurrentItem(0);

        clearOptionCheck();
    }

    /**
     * With no level, or the literal string "null", the filter is switched off: params and choices
     * are cleared and the sheet closes without a request. Otherwise each choice is sent, with an
     * unset one sent as the string "null"; for example, choosing only School gives level=School,
     * syllabus=null, grade=null, subject=null, categories=true.
     */
    @Override
    public void onClickApply() {

        if (selectedLevel == null || (selectedLevel != null && selectedLevel.equalsIgnoreCase("null"))) {
            isFilterActive = false;
            filterParamsMap.clear();
            selectedSubject = null;
            selectedLevel = null;
            selectedClass = null;
            selectedSyllabus = null;

            filterBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            if (mSearchItem != null)
                mSearchItem.setVisible(true);
            return;
        }

        isFilterActive = true;

        filterParamsMap.put("level", selectedLevel == null ? "null" : selectedLevel);
        filterParamsMap.put("syllabus", selectedSyllabus == null ? "null" : selectedSyllabus);
        filterParamsMap.put("grade", selectedClass == null ? "null" : selectedClass);
        filterParamsMap.put("subject", selectedSubject == null ? "null" : selectedSubject);
        filterParamsMap.put("categories", "true");

        filterBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        searchLoader.smoothToShow();


        Bundle searchFilterBundle = new Bundle();
        searchFilterBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Search_Filter: " + filterParamsMap.toString());
        searchFilterBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "item_search_filter");
        mFirebaseAnalytics.logEvent("Search_Filter_Apply", searchFilterBundle);
        Log.d(TAG, "Search_filter: " + filterParamsMap.toString());

        // The empty layout is hidden before the request, so an earlier empty result does not stay
        // on screen.
        emptyResultLayout.setVisibility(View.GONE);
        getFilterItems();
    }

    /**
     * Clears the choices only while the main page is showing; on the option page it does nothing,
     * and the option lists themselves are kept.
     */
    @Override
    public void onClickClear() {
        if (filterViewPager.getCurrentItem() == 0) {
            selectedLevel = null;
            selectedSyllabus = null;
            selectedClass = null;
            selectedSubject = null;
        }
    }

    @Override
    public void onClickClose() {
        filterBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * screenType must be read before getBookCategories, since init branches on it once the
     * categories arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenType = getIntent().getStringExtra("screenType");

        searchLoader = findViewById(R.id.searchLoader);


        getBookCategories();
    }

    @Override
    protected void onDestroy() {
        // Clears the static map shared with other instances.
        optionSelectedItemsMap = null;
        super.onDestroy();
    }

    @Override
    public void onFilterBackPressed() {
        filterViewPager.setCurrentItem(0);
    }

    /**
     * Opens the option page for the tapped row: 0 syllabus, 1 grade, 2 subject. The checked value
     * is the index of the current choice as a string, or "" when there is none; for example,
     * grades [6, 7, 8] with class 7 chosen give "1". Any other position passes a null list.
     */
    @Override
    public void onFilterOptionClick(int position, String name) {
        selectedOptionPosition = position;

        List<String> filterList = null;
        String selected = null;
        switch (position) {
            case 0:
                filterList = syllabusStrList;
                selected = selectedSyllabus;
                break;

            case 1:
                filterList = gradeStrList;
                selected = selectedClass;

                break;

            case 2:
                filterList = subjectStrList;
                selected = selectedSubject;
                break;
        }

        String checked = "";
        if (filterList != null && filterList.contains(selected)) {
            checked = String.valueOf(filterList.indexOf(selected));

        }

        filterOptionFragment.setFilterList(name, filterList, checked);
        filterViewPager.setCurrentItem(1);
    }

    /**
     * Switching level drops all lower choices and rebuilds the board list from that level's
     * categories, deduplicated and sorted. The grade and subject lists are emptied until a board
     * is picked. The position must be 0 to 2, or levelArray throws.
     */
    @Override
    public void onLevelSelected(int position) {
        String level = levelArray[position];
        if (level.equalsIgnoreCase(selectedLevel))
            return;

        selectedLevel = levelArray[position];

        selectedSubject = null;
        selectedClass = null;

        selectedSyllabus = null;
        List<String> boardList = new ArrayList<>();
        for (WonderCategories category : getListByLevel(selectedLevel))
            boardList.add(category.getSyllabus());

        syllabusStrList.clear();
        syllabusStrList.addAll(new HashSet<>(boardList));
        Collections.sort(syllabusStrList);

        selectedOptionPosition = 0;

        if (selectedSyllabus != null && selectedLevel.equalsIgnoreCase(selectedSyllabus)) {
            for (int i = 0; i < syllabusStrList.size(); i++) {
                if (syllabusStrList.get(i).equalsIgnoreCase(selectedSyllabus))
                    filterMainFragment.setPreSelectedLevel(i);
            }
        }

        gradeStrList.clear();
        subjectStrList.clear();
    }

    /**
     * The meaning of position comes from selectedOptionPosition, and any value other than 0 or 1
     * is treated as the subject list. A clear option nulls only that one choice and leaves the
     * lists below it alone, while a real pick goes through the matching selection handler.
     */
    @Override
    public void onOptionSelected(int position, boolean isClearOption) {

        switch (selectedOptionPosition) {
            case 0:
                if (isClearOption)
                    selectedSyllabus = null;
                else
                    onBoardSelected(syllabusStrList.get(position));
                break;

            case 1:
                if (isClearOption)
                    selectedClass = null;
                else
                    onClassSelected(gradeStrList.get(position));
                break;

            default:
                if (isClearOption)
                    selectedSubject = null;
                else
                    onSubjectSelected(subjectStrList.get(position));
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {



        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            // Hides the keyboard first, using a new unattached View when nothing has focus, then
            // expands the filter sheet 150 ms later if it isn't already open.
            case R.id.action_category_filter:
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View currentFocusedView = SearchActivity.this.getCurrentFocus();
                if(currentFocusedView==null)
                    currentFocusedView = new View(SearchActivity.this);
                inputMethodManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);

                currentFocusedView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (filterBottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED)
                            filterBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }, 150);

                Bundle searchFilterBundle = new Bundle();
                searchFilterBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Search_Filter");
                searchFilterBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "item_search_filter");
                mFirebaseAnalytics.logEvent("Search_Filter_Click", searchFilterBundle);

                return true;

            case R.id.action_search:

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * On the entry screen, returning from a result screen backs out of this one too; the flag is
     * reset so this happens once per result.
     */
    @Override
    protected void onResume() {
        if (isResultScreen && screenType == null) {
            super.onBackPressed();
            isResultScreen = false;
        }

        super.onResume();
    }

    /**
     * The saved state is wiped after super writes it, so a recreated activity restores nothing,
     * fragment state included, and starts over from the category request.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.clear();
    }

    /**
     * Only the subject is stored, because there is no further list to rebuild.
     */
    @Override
    public void onSubjectSelected(String subject) {
        if (subject.equalsIgnoreCase(selectedSubject))
            return;
        selectedSubject = subject;
        filterViewPager.setCurrentItem(0);

        clearOptionCheck();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_search;
    }

    /**
     * Sorts bookSortedList in place by the chosen sort position and refreshes the adapter, which
     * shows that list. Offer prices that are empty or "null" are rewritten to "0.0" on the book
     * itself before comparing, so such books sort as free; for example, prices "null", "120" and
     * "45" in case 0 end up as 120, 45, 0.0. A price BigDecimal can't parse is logged, and the
     * list is left without a guaranteed order.
     */
    void sortBooks(int position) {
        switch (position) {
            case 0:

                try {
                    Collections.sort(bookSortedList, new Comparator<WonderBook>() {
                        @Override
                        public int compare(WonderBook b1, WonderBook b2) {

                            if (b1.getOfferPrice().equalsIgnoreCase("null") || b1.getOfferPrice().equalsIgnoreCase("")) {
                                b1.setOfferPrice("0.0");
                            }

                            if (b2.getOfferPrice().equalsIgnoreCase("null") || b2.getOfferPrice().equalsIgnoreCase("")) {
                                b2.setOfferPrice("0.0");
                            }

                            BigDecimal price1 = new BigDecimal(b1.getOfferPrice());
                            BigDecimal price2 = new BigDecimal(b2.getOfferPrice());
                            return price2.compareTo(price1);
                        }
                    });
                } catch (NumberFormatException e) {
                    Log.e(TAG, "Number Format Exception", e);
                }

                break;


            case 1:

                try {
                    Collections.sort(bookSortedList, new Comparator<WonderBook>() {
                        @Override
                        public int compare(WonderBook b1, WonderBook b2) {

                            if (b1.getOfferPrice().equalsIgnoreCase("null") || b1.getOfferPrice().equalsIgnoreCase("")) {
                                b1.setOfferPrice("0.0");
                            }

                            if (b2.getOfferPrice().equalsIgnoreCase("null") || b2.getOfferPrice().equalsIgnoreCase("")) {
                                b2.setOfferPrice("0.0");
                            }

                            BigDecimal price1 = new BigDecimal(b1.getOfferPrice());
                            BigDecimal price2 = new BigDecimal(b2.getOfferPrice());
                            return price1.compareTo(price2);
                        }
                    });
                } catch (NumberFormatException e) {
                    Log.e(TAG, "Number Format Exception", e);
                }

                break;

            case 2:
                try {
                    Collections.sort(bookSortedList, new Comparator<WonderBook>() {
                        @Override
                        public int compare(WonderBook b1, WonderBook b2) {

                            // Titles are compared lower-cased and trimmed, so " algebra" and
                            // "Algebra" count as equal.
                            String title1 = b1.getTitle().toLowerCase().trim();
                            String title2 = b2.getTitle().toLowerCase().trim();

                            return title1.compareTo(title2);
                        }
                    });
                } catch (NumberFormatException e) {
                    Log.e(TAG, "Number Format Exception", e);
                }
                break;


            case 3:

                try {
                    Collections.sort(bookSortedList, new Comparator<WonderBook>() {
                        @Override
                        public int compare(WonderBook b1, WonderBook b2) {

                            String title1 = b1.getTitle().toLowerCase().trim();
                            String title2 = b2.getTitle().toLowerCase().trim();

                            return title2.compareTo(title1);
                        }
                    });
                } catch (NumberFormatException e) {
                    Log.e(TAG, "Number Format Exception", e);
                }
                break;
        }

        booksAdapter.notifyDataSetChanged();
    }

    /**
     * Lists the sort labels and remembers the chosen one. selectedPosition is "" until a pick is
     * made and then holds the index as a string; selectedSortHolder is the row showing the accent
     * color and arrow.
     */
    class SortAdapter extends RecyclerView.Adapter<SortAdapter.ViewHolder> {

        ViewHolder selectedSortHolder;
        String selectedPosition = "";

        @Override
        public int getItemCount() {
            return sortStrOptionsList.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            holder.sortTxt.setText(sortStrOptionsList.get(position));

            holder.sortItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap on a different option moves the highlight from the previous row to
                    // this one, sorts the books and records the index; a tap on the current option
                    // only closes the sheet.
                    if (selectedPosition.isEmpty() || (!selectedPosition.isEmpty() && Integer.parseInt(selectedPosition) != position)) {
                        holder.sortTxt.setText(sortStrOptionsList.get(position));
                        holder.selectedArrowImageView.setVisibility(View.VISIBLE);
                        holder.sortTxt.setTextColor(ContextCompat.getColor(SearchActivity.this, R.color.colorAccent));

                        if (selectedSortHolder == null)
                            selectedSortHolder = holder;
                        else {
                            selectedSortHolder.selectedArrowImageView.setVisibility(View.INVISIBLE);
                            selectedSortHolder.sortTxt.setTextColor(ContextCompat.getColor(SearchActivity.this, R.color.black));
                            selectedSortHolder = holder;

                        }

                        sortBooks(position);
                        selectedPosition = String.valueOf(position);
                    }

                    sortBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            });


            // On rebind, the selected row is highlighted again and its click listener is removed.
            if (selectedSortHolder != null && position == selectedSortHolder.getAdapterPosition()) {

                holder.sortTxt.setText(sortStrOptionsList.get(position));
                holder.selectedArrowImageView.setVisibility(View.VISIBLE);
                holder.sortTxt.setTextColor(ContextCompat.getColor(SearchActivity.this, R.color.colorAccent));

                holder.sortItemLayout.setOnClickListener(null);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(SearchActivity.this).inflate(R.layout.sort_item_view, parent, false));
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            FrameLayout sortItemLayout;
            ImageView selectedArrowImageView;
            TextView sortTxt;

            public ViewHolder(final View itemView) {
                super(itemView);

                sortItemLayout = itemView.findViewById(R.id.sortItemLayout);
                sortTxt = itemView.findViewById(R.id.sortTxt);
                selectedArrowImageView = itemView.findViewById(R.id.selectedArrowImageView);

            }
        }
    }

    /**
     * Turns taps on a RecyclerView row into item clicks without consuming the touch stream.
     */
    public static class BooksItemClickListener implements RecyclerView.OnItemTouchListener {
        GestureDetector mGestureDetector;
        private final OnItemClickListener mListener;

        BooksItemClickListener(Context context, OnItemClickListener mListener) {

            this.mListener = mListener;
            // The detector returns true only for a completed single tap, so scrolls and long
            // presses do not fire clicks.
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        /**
         * Always returns false, so the RecyclerView keeps handling scrolls itself, which also
         * leaves onTouchEvent with nothing to do. The position passed to the listener comes from
         * getChildAdapterPosition of the row under the touch point.
         */
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View childView = rv.findChildViewUnder(e.getX(), e.getY());
            if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, rv.getChildAdapterPosition(childView));
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }

        public interface OnItemClickListener {
            public void onItemClick(View view, int position);
        }
    }
}
