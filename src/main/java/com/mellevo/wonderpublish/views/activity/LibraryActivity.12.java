package com.mellevo.wonderpublish.views.activity;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.android.wslibrary.callbacks.BookResultListener;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.ChapterApi;
import com.android.wslibrary.chapter.LibraryRepository;
import com.android.wslibrary.chapter.TestGen;
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderBookProgress;
import com.android.wslibrary.models.WonderQuizFinder;
import com.android.wslibrary.prefs.WonderPrefs;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.f_2;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.utils.CustomViewPager;
import com.mellevo.wonderpublish.utils.InternetConnectionChecker;
import com.mellevo.wonderpublish.utils.SignOutHelper;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.fragment.LibraryFragment;
import com.mellevo.wonderpublish.views.fragment.TestGenBooksFragment;
import com.mellevo.wonderpublish.views.fragment.TestGenChapterFragment;
import com.mellevo.wonderpublish.views.fragment.TestGenMCQTypeFragment;
import com.mellevo.wonderpublish.views.fragment.TestGenNumqsFragment;
import com.mellevo.wonderpublish.views.fragment.TestGeneratorFragment;
import com.mellevo.wonderpublish.views.fragment.UserBooksFragment;
import com.mellevo.wonderpublish.views.fragment.UserTestFragment;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibraryActivity extends BaseActivity implements LibraryFragment.OnFragmentInteractionListener,
        UserBooksFragment.OnFragmentInteractionListener,
        UserTestFragment.OnFragmentInteractionListener, TestGeneratorFragment.OnFragmentInteractionListener,
        TestGenBooksFragment.OnFragmentInteractionListener, TestGenChapterFragment.OnFragmentInteractionListener,
        TestGenMCQTypeFragment.OnFragmentInteractionListener,
        TestGenNumqsFragment.OnFragmentInteractionListener {

    private TestGenBooksFragment mTestGenBooksFrag;
    private List<WonderBook> mLibraryBookList = new ArrayList<>();
    private boolean isnewUI;
    private static WonderBookProgress lastReadBook;
    private boolean testGenDiffLevelSkip, testGenTypeSkip;
    private CustomViewPager testGenViewPager;
    private BottomSheetBehavior bottomSheetBehavior, testGenBooksBottomSheetBehavior;
    private RelativeLayout layoutRecentReads;
    private RecyclerView myContentRecyclerView;
    private String bookIdAdded;
    private SwipeRefreshLayout librarySwipeRefresh;
    private LibraryFragment mLibraryFragment;
    WonderPrefs sharedPrefs;


    /**
     * Fetches the user's last read books when online and caches them in prefs. The single most
     * recent entry is also stored as serialized WonderBookProgress. Both branches make the same
     * request and differ only in logging and in how serialization errors are handled. Afterwards,
     * the recent-reads section is shown or hidden from the cached list.
     */
    public void getLastReadBooks() {
        try {

            if (new InternetConnectionChecker().isNetworkConnected(getBaseContext())) {
                // Both branches call getChapterList with a listener of the same shape, so a change
                // to the parsing has to be made in each branch.
                if (checkPendingLastReadUpdate()) {
                    new ChapterApi().getChapterList(new ResultListener() {
                        @Override
                        public void onWSResultFailed(String response, int requestCode) {
                            Log.e("LibraryActivity", "error while getting last read books: " + response);
                        }

                        @Override
                        public void onWSResultSuccess(JSONObject jsonObject, int requestCode) {
                            // An empty string counts the same as no stored last read book.
                            if (sharedPrefs.getUserLastReadBook() == null || sharedPrefs.getUserLastReadBook().isEmpty()) {
                                try {
                                    JSONArray jsonArray = jsonObject.getJSONArray("lastReadBooks");

                                    sharedPrefs.setUserLastReadBooks(jsonArray.toString());
                                    // On an empty "lastReadBooks" array, this throws
                                    // JSONException, which is caught and logged below. The list
                                    // itself was already saved on the line before, so it stays
                                    // stored.
                                    JSONObject recentBook = jsonArray.getJSONObject(0);
                                    WonderBookProgress bookProgress = new WonderBookProgress();
                                    // Progress is filled in only when resourceId is "0". For any
                                    // other resource, an empty progress object is still serialized
                                    // and stored as the last read book.
                                    if (recentBook.getString("resourceId") != null && recentBook.getString("resourceId").equalsIgnoreCase("0")) {

                                        // The book is matched only against the library list
                                        // already loaded in this activity. If it has not loaded
                                        // yet, no book is attached, but the chapter id and title
                                        // are still stored.
                                        for (WonderBook tempBook : mLibraryBookList) {
                                            if (tempBook.getID().equalsIgnoreCase(recentBook.getString("bookId"))) {
                                                bookProgress.setBook(tempBook);
                                                for (int i = 0; i < tempBook.getChapters().size(); i++) {
                                                    if (tempBook.getChapters().get(i).getID().equalsIgnoreCase(recentBook.getString("chapterId"))) {
                                                        // The page count is the chapter's position in the
                                                        // book's chapter list, not a page number. For
                                                        // example, a chapterId matching the third chapter
                                                        // gives 2. If more than one chapter matches, the
                                                        // last match wins.
                                                        bookProgress.setPageCount(i);
                                                    }
                                                }
                                            }
                                        }
                                        bookProgress.setCoverImage("chapter");
                                        // The chapter id is stored in the book-name field, and
                                        // "chapter" is stored in place of a cover image.
                                        bookProgress.setBookName(recentBook.getString("chapterId"));
                                        bookProgress.setSubtitle(recentBook.getString("title"));
                                        bookProgress.setTimestamp(System.currentTimeMillis());
                                        bookProgress.setFinished(true);

                                    }

                                    if (sharedPrefs == null) {
                                        sharedPrefs = WonderPrefs.getInstance(getBaseContext());
                                    }
                                    String json = new f_2().c().b().t(bookProgress);
                                    Log.d("LibraryActivity", "last read: " + json);
                                    sharedPrefs.setUserLastReadBook(json);
                                } catch (JSONException e) {
                                    Log.e("LibraryActivity", "JSONException", e);
                                }
                            } else {
                                // If a single last-read book is already stored and parses, it is
                                // kept as it is. Only the server's list of last read books is
                                // refreshed.
                                lastReadBook = new f_2().c().b().k(sharedPrefs.getUserLastReadBook(), WonderBookProgress.class);
                                if (lastReadBook != null) {
                                    try {
                                        lastReadBook.getTimestamp();

                                        JSONArray jsonArray = jsonObject.getJSONArray("lastReadBooks");

                                        sharedPrefs.setUserLastReadBooks(jsonArray.toString());

                                    } catch (JSONException e) {
                                        Log.e("LibraryActivity", "Error while checking last read");
                                    }
                                } else {
                                    // A stored value that does not parse into a progress object is
                                    // rebuilt from the server's first entry, the same way as when
                                    // nothing is stored.
                                    try {
                                        JSONObject recentBook = jsonObject.getJSONArray("lastReadBooks").getJSONObject(0);
                                        WonderBookProgress bookProgress = new WonderBookProgress();
                                        if (recentBook.getString("resourceId") != null && recentBook.getString("resourceId").equalsIgnoreCase("0")) {

                                            for (WonderBook tempBook : mLibraryBookList) {
                                                if (tempBook.getID().equalsIgnoreCase(recentBook.getString("bookId"))) {
                                                    bookProgress.setBook(tempBook);
                                                    for (int i = 0; i < tempBook.getChapters().size(); i++) {
                                                        if (tempBook.getChapters().get(i).getID().equalsIgnoreCase(recentBook.getString("chapterId"))) {
                                                            bookProgress.setPageCount(i);
                                                        }
                                                    }
                                                }
                                            }
                                            bookProgress.setCoverImage("chapter");
                                            bookProgress.setBookName(recentBook.getString("chapterId"));
                                            bookProgress.setSubtitle(recentBook.getString("title"));
                                            bookProgress.setTimestamp(System.currentTimeMillis());
                                            bookProgress.setFinished(true);

                                        }

                                        if (sharedPrefs == null) {
                                            sharedPrefs = WonderPrefs.getInstance(getBaseContext());
                                        }
                                        String json = new f_2().c().b().t(bookProgress);
                                        Log.d("LibraryActivity", "last read: " + json);
                                        sharedPrefs.setUserLastReadBook(json);
                                    } catch (JSONException e) {
                                        Log.e("LibraryActivity", "JSONException", e);
                                    }
                                }
                            }

                        }

                    });
                } else {
                    new ChapterApi().getChapterList(new ResultListener() {
                        @Override
                        public void onWSResultFailed(String response, int requestCode) {
                            Log.e("LibraryActivity", "error while getting last read books: " + response);
                        }

                        @Override
                        public void onWSResultSuccess(JSONObject jsonObject, int requestCode) {
                            Log.d("LibraryActivity", "last read books: " + jsonObject.toString());
                            if (sharedPrefs.getUserLastReadBook() == null || sharedPrefs.getUserLastReadBook().isEmpty()) {
                                try {
                                    JSONArray jsonArray = jsonObject.getJSONArray("lastReadBooks");

                                    sharedPrefs.setUserLastReadBooks(jsonArray.toString());
                                    JSONObject recentBook = jsonArray.getJSONObject(0);
                                    WonderBookProgress bookProgress = new WonderBookProgress();
                                    if (recentBook.getString("resourceId") != null && recentBook.getString("resourceId").equalsIgnoreCase("0")) {

                                        for (WonderBook tempBook : mLibraryBookList) {
                                            if (tempBook.getID().equalsIgnoreCase(recentBook.getString("bookId"))) {
                                                bookProgress.setBook(tempBook);
                                                for (int i = 0; i < tempBook.getChapters().size(); i++) {
                                                    if (tempBook.getChapters().get(i).getID().equalsIgnoreCase(recentBook.getString("chapterId"))) {
                                                        bookProgress.setPageCount(i);
                                                    }
                                                }
                                            }
                                        }
                                        bookProgress.setCoverImage("chapter");
                                        bookProgress.setBookName(recentBook.getString("chapterId"));
                                        bookProgress.setSubtitle(recentBook.getString("title"));
                                        bookProgress.setTimestamp(System.currentTimeMillis());
                                        bookProgress.setFinished(true);

                                    }

                                    if (sharedPrefs == null) {
                                        sharedPrefs = WonderPrefs.getInstance(getBaseContext());
                                    }
                                    // In this branch, any error thrown while serializing the
                                    // progress, including StackOverflowError, is printed and the
                                    // save is skipped. The activity carries on.
                                    try {
                                        String json = new f_2().c().b().t(bookProgress);
                                        Log.d("LibraryActivity", "last read: " + json);
                                        sharedPrefs.setUserLastReadBook(json);
                                    } catch (StackOverflowError e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } catch (JSONException e) {
                                    Log.e("LibraryActivity", "JSONException", e);
                                }
                            } else {
                                lastReadBook = new f_2().c().b().k(sharedPrefs.getUserLastReadBook(), WonderBookProgress.class);
                                if (lastReadBook != null) {
                                    try {
                                        lastReadBook.getTimestamp();

                                        JSONArray jsonArray = jsonObject.getJSONArray("lastReadBooks");

                                        sharedPrefs.setUserLastReadBooks(jsonArray.toString());

                                    } catch (JSONException e) {
                                        Log.e("LibraryActivity", "Error while checking last read");
                                    }
                                } else {
                                    try {
                                        JSONArray jsonArray = jsonObject.getJSONArray("lastReadBooks");

                                        sharedPrefs.setUserLastReadBooks(jsonArray.toString());
                                        JSONObject recentBook = jsonArray.getJSONObject(0);
                                        WonderBookProgress bookProgress = new WonderBookProgress();
                                        if (recentBook.getString("resourceId") != null && recentBook.getString("resourceId").equalsIgnoreCase("0")) {

                                            for (WonderBook tempBook : mLibraryBookList) {
                                                if (tempBook.getID().equalsIgnoreCase(recentBook.getString("bookId"))) {
                                                    bookProgress.setBook(tempBook);
                                                    for (int i = 0; i < tempBook.getChapters().size(); i++) {
                                                        if (tempBook.getChapters().get(i).getID().equalsIgnoreCase(recentBook.getString("chapterId"))) {
                                                            bookProgress.setPageCount(i);
                                                        }
                                                    }
                                                }
                                            }
                                            bookProgress.setCoverImage("chapter");
                                            bookProgress.setBookName(recentBook.getString("chapterId"));
                                            bookProgress.setSubtitle(recentBook.getString("title"));
                                            bookProgress.setTimestamp(System.currentTimeMillis());
                                            bookProgress.setFinished(true);

                                        }

                                        if (sharedPrefs == null) {
                                            sharedPrefs = WonderPrefs.getInstance(getBaseContext());
                                        }
                                        String json = new f_2().c().b().t(bookProgress);
                                        Log.d("LibraryActivity", "last read: " + json);
                                        sharedPrefs.setUserLastReadBook(json);
                                    } catch (JSONException e) {
                                        Log.e("LibraryActivity", "JSONException", e);
                                    }
                                }
                            }
                        }

                    });
                }

            }

            // This runs right after the request is started, in every case, including offline. A
            // stored value containing "[]" counts as having no recent reads, so the section is
            // hidden.
            if (sharedPrefs.getUserRecentReadBooks() != null && !sharedPrefs.getUserRecentReadBooks().contains("[]") && !sharedPrefs.getUserRecentReadBooks().isEmpty()) {
                sortBooksByLastRead();
            } else {
                layoutRecentReads.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutResource() {
        // Only the presence of the "Type" extra is checked, not its value. Once set, the new
        // layout is kept for the rest of the activity's life.
        if (getIntent().hasExtra("Type")) {
            isnewUI = true;
        }
        return isnewUI ? R.layout.activity_ws_mylibrary : R.layout.activity_library;
    }

    @Override
    public void getLibraryContent(String type, boolean isFetchBooksFromNetwork) {
        try {

            getCurrentTime();
            LibraryRepository libraryRepository = new LibraryRepository();

            // Load library content by calling the LibraryRepository method
            libraryRepository.loadLibraryContent(isFetchBooksFromNetwork, new BookResultListener() {
                @Override
                public void onWSBookResultFailed(String response, int requestCode) {
                    Utils.showErrorToast(LibraryActivity.this, requestCode);
                    showHideLoader(false);
                    // The swipe-refresh view may not exist in one of the layouts, so it is
                    // null-checked on both success and failure.
                    if (librarySwipeRefresh != null) {
                        librarySwipeRefresh.setRefreshing(false);
                    }

                }

                @Override
                public void onWSBookResultSuccess(List<WonderBook> wonderBook, int requestCode) {
                    try {
                        // The quiz finder is built from the freshly loaded books and put in slot
                        // zero before the list is shown, so screens that read that slot see the
                        // same books.
                        WonderPublishApplication.getInstance().setSlotData(new WonderQuizFinder(wonderBook), WonderPublishApplication.SLOT_ZERO);
                        if (librarySwipeRefresh != null) {
                            librarySwipeRefresh.setRefreshing(false);
                        }
                        displayLibraryBookList();
                        // The literal text "null" counts the same as a missing id. The id is
                        // cleared after opening so that a later refresh does not open the same
                        // book again.
                        if (bookIdAdded != null && !bookIdAdded.isEmpty() && !bookIdAdded.equalsIgnoreCase("null")) {
                            mLibraryFragment.openAddedBook(bookIdAdded);
                            bookIdAdded = "";
                        }
                        showHideLoader(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void getPackageBookDetailsById(String bookId, Context context, int
            packageID, WonderBook books) {
        try {
            // The price lookup uses the id of the passed book object.
            getBookDetailsForPrice(books.getID(), books);

        } catch (Exception ex) {
            Log.e("LibraryActivity", "getBookDetailsById", ex);
        }

    }

    public boolean isRecyclerComputingOrScrolling() {
        // True when there is no recycler view at all, so callers treat a missing list as busy.
        return myContentRecyclerView == null
                || myContentRecyclerView.B0() && myContentRecyclerView.getScrollState() != 0;
    }

    @Override
    public void onBackPressed() {
        // Back first collapses the main bottom sheet if it is expanded or has a peek height above
        // zero. Next it closes the test-generator sheet if that is expanded. Only when neither
        // applies does the activity finish.
        if ((bottomSheetBehavior != null) && (bottomSheetBehavior.L() == BottomSheetBehavior.STATE_EXPANDED || bottomSheetBehavior.K() > 0)) {
            bottomSheetBehavior.T(BottomSheetBehavior.STATE_COLLAPSED);
        } else if ((testGenBooksBottomSheetBehavior != null) && (testGenBooksBottomSheetBehavior.L() == BottomSheetBehavior.STATE_EXPANDED)) {
            closeSingleChapTestGen();
        } else {
            super.onBackPressed();
            // The slide-out transition is applied only for the layout chosen by the "Type" extra.
            if (isnewUI)
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
            finish();
        }
    }

    @Override
    public void onBooksListRequest() {
        if (new InternetConnectionChecker().isNetworkConnected(LibraryActivity.this)) {
            new TestGen().getBooks(new ResultListener() {
                @Override
                public void onWSResultFailed(String response, int requestCode) {
                    // A 401 also opens the session timeout dialog, which signs out on confirm. The
                    // error toast and the step back still run afterwards.
                    if (requestCode == 401) {
                        showSessionTimeOutDialog(() ->
                                new SignOutHelper(LibraryActivity.this, null, null, ""));
                    }
                    Utils.showErrorToast(LibraryActivity.this, requestCode);
                    onBottomSheetBack();
                }

                @Override
                public void onWSResultSuccess(JSONObject jsonObject, int requestCode) {
                    Log.d("LibraryActivity", "Test Book List: " + jsonObject.toString());
                    List<WonderBook> bookList = new ArrayList<>();
                    JSONArray books = jsonObject.optJSONArray("books");

                    for (int i = 0; books != null && i < books.length(); i++) {
                        try {
                            JSONObject book = books.getJSONObject(i);
                            // A database connection is opened and closed for each book in the
                            // response. A JSON error on one book skips only that book.
                            LibraryDataSource libraryDataSource = new LibraryDataSource(LibraryActivity.this, "WonderLibraryUserDB");
                            libraryDataSource.openDatabase();
                            // Only books the user already has in the local user database are
                            // offered. Server entries without a local copy are dropped.
                            if (libraryDataSource.getUserBook(book.get("id").toString()) != null) {
                                bookList.add(libraryDataSource.getUserBook(book.get("id").toString()));
                            }
                            libraryDataSource.close();
                        } catch (JSONException e) {
                            Log.e("LibraryActivity", "JSONException", e);
                        }
                    }

                    // If no offered book has a local copy, the user gets an indefinite snackbar
                    // and the test-generator sheet is closed.
                    if (bookList.size() > 0) {

                        // The book list is handed to the existing books fragment if there is one.
                        // Otherwise a new fragment is created to receive it.
                        if (mTestGenBooksFrag != null)
                            mTestGenBooksFrag.onTestGenertorResponse(bookList);
                        else {
                            mTestGenBooksFrag = new TestGenBooksFragment();
                            mTestGenBooksFrag.onTestGenertorResponse(bookList);
                        }
                    } else {
                        customSnackBar.showWithAction("No books with quiz were found in your library.", "OK", BaseTransientBottomBar.LENGTH_INDEFINITE, () ->
                                customSnackBar.dismiss());
                        closeSingleChapTestGen();
                    }
                }
            });
        } else {
            // When offline, no request is made and the sheet state is left unchanged.
            customSnackBar.show("Please connect to internet first", Snackbar.LENGTH_SHORT);
        }
    }

    @Override
    public void onBottomSheetBack() {
        if (testGenViewPager != null) {
            if (testGenViewPager.getCurrentItem() == 0) {
                // On the first page, Back only collapses the book picker. If the sheet is already
                // hidden, its state is left as it is.
                if (testGenBooksBottomSheetBehavior.L() != BottomSheetBehavior.STATE_HIDDEN)
                    testGenBooksBottomSheetBehavior.T(BottomSheetBehavior.STATE_COLLAPSED);
            } else if (testGenTypeSkip && testGenDiffLevelSkip)
                if (testGenViewPager.getCurrentItem() == 3)
                    testGenViewPager.setCurrentItem(testGenViewPager.getCurrentItem() - 2);
                else
                    testGenViewPager.setCurrentItem(testGenViewPager.getCurrentItem() - 1);
            else
                testGenViewPager.setCurrentItem(testGenViewPager.getCurrentItem() - 1);
        }
    }

    @Override
    public void onBottomSheetClose() {
        closeSingleChapTestGen();
    }

}
