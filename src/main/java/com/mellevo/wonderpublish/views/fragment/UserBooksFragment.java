/*
 * Shows the signed-in user's library as a grid of books and handles the actions on each book:
 * opening its chapter list, redeeming an access code, removing it together with its local files
 * and database rows, downloading it for offline reading, and syncing the last-read position with
 * the server. The host calls onRequestResponse with the book list. That call builds the adapter
 * and then fetches last-read data, and the adapter calls back into the public methods with
 * positions into mLibraryBookList. Downloads run through a BookDownloader whose listener callbacks
 * drive a progress dialog through shared fields. Removal asks the server first, then scans and
 * deletes local data on a background task.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.BookDownloader;
import com.android.wslibrary.chapter.ChapterApi;
import com.android.wslibrary.chapter.LibraryRepository;
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderBookChapter;
import com.android.wslibrary.models.WonderBookProgress;
import com.android.wslibrary.prefs.WonderPrefs;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.utils.InternetConnectionChecker;
import com.mellevo.wonderpublish.utils.InputValidator;
import com.mellevo.wonderpublish.utils.SnackbarHelper;
import com.mellevo.wonderpublish.utils.WonderPublishApp;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.activity.BookContentActivity;
import com.mellevo.wonderpublish.views.activity.NewChaptersListActivity;
import com.mellevo.wonderpublish.views.activity.LibraryActivity;
import com.mellevo.wonderpublish.views.activity.MainActivity;
import com.mellevo.wonderpublish.views.activity.ReadChapterActivity;
import com.mellevo.wonderpublish.views.activity.ShareToActivity;
import com.mellevo.wonderpublish.views.activity.WSBookDetailsActivity;
import com.mellevo.wonderpublish.views.adapters.LastReadListAdapter;
import com.mellevo.wonderpublish.views.adapters.LibraryBooksAdapter;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

/**
 * The fragment is the click listener for the sort, test-generator, login and empty-library views.
 * It is also the DownloadListener handed to each BookDownloader it creates, so every download
 * callback below runs against this instance's dialog and list state.
 */
public class UserBooksFragment extends Fragment implements View.OnClickListener, BookDownloader.DownloadListener {

    /**
     * Request code passed to startActivityForResult when the chapter list is opened.
     * onActivityResult pairs it with EMPTY_CHAPTER_CODE as the result code to show the "No
     * chapters found" snackbar.
     */
    public static final int CHAPTER_LIST_CODE = 3;
    public static final int EMPTY_CHAPTER_CODE = 2;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "UserBooksFragment";
    /**
     * These three fields are static, so every instance of the fragment shares them. rootView is
     * cleared in onDestroyView, and downloadTask outlives a single instance until a download is
     * stopped.
     */
    private static View rootView;
    private static WonderBookProgress lastReadBook;
    private static BookDownloader downloadTask;
    public ImageView sortBtnImage;
    public TextView mEmptyLibraryTextView, mSortLibraryBtnText, mLibraryLoginTextView;
    public ImageView mEmptyLibraryImageView;
    ArrayList<JSONObject> lastReadList;
    /**
     * Database IDs carrying the "dataUpdated_Library_" prefix, loaded in onRequestResponse and
     * handed to the adapter. getBookDetailsById parses each entry as JSON and removes the entries
     * whose "bookId" matches the book being opened.
     */
    List<String> notificationStrings;
    private String mParam1;
    private String mParam2;
    private RecyclerView mRecyclerView;
    private LibraryBooksAdapter mAdapter;
    private LastReadListAdapter mLastReadAdapter;
    private OnFragmentInteractionListener mListener;
    /**
     * Every position the adapter reports indexes this list. It is replaced in onRequestResponse
     * and reordered in place by the sort menu, so downloadedBooks and any stored position must
     * stay in step with it.
     */
    private List<WonderBook> mLibraryBookList;
    private FrameLayout testGenBtnLayout;
    private FrameLayout librarySortBtnLayout;
    private SnackbarHelper customSnackBar;
    private StickyHeaderLayoutManager mLayoutManager;
    private WonderPrefs sharedPrefs;
    private boolean mUserLoggedIn;
    /**
     * Set when an access code is allocated. The next onRequestResponse uses it to show the "Book
     * is added" snackbar once and then resets it to false.
     */
    private boolean isBookAdded;
    private CardView promocodeCardView;
    private EditText promocodeEditTxt;
    private FrameLayout promocodeFrameBtn;
    private OnFragmentAddedCallBack fragmentAddedCallBack;
    private FirebaseAnalytics mFirebaseAnalytics;
    private SwipeRefreshLayout refreshLibraryLayout;
    private List<WonderBook> wonderBookList;
    /**
     * Filled by detectBooksData with the folders of the book being removed. deleteBooksData then
     * deletes each folder along with its ".BooksMojo" counterpart.
     */
    private List<File> detectedFileList;
    /**
     * Set by onMenuItemClicked before the network check. The delete dialog, deleteBooksData and
     * RemoveBook.onPostExecute all read it later.
     */
    private WonderBook selectedBook;
    private Context mContext;
    private ProgressDialog progressDialog;
    private WonderBook downloadingBook;
    private List<WonderBookChapter> downloadChapters;
    /**
     * Runs parallel to mLibraryBookList. Index i is true when the user database holds a
     * "downloadedBook_" entry for book i, and it is set true when a download of that book
     * completes.
     */
    private List<Boolean> downloadedBooks;
    private int totalChapters;
    /**
     * Together with totalChapters this gives progress. The number of chapters already downloaded
     * is totalChapters minus remainingCHapters, and that difference is also the index into
     * downloadChapters of the chapter now in progress.
     */
    private int remainingCHapters;
    private TextView currentChapterTxt, bookTitle, remainingChaptersTxt;
    private TextView totalChaptersTxt;
    private TextView downloadStatusTxt;
    private ProgressBar progressSpinner;
    private ShimmerFrameLayout shimmerFrameLayout;
    /**
     * Stays non-null from showProgressDialog until stopDownloadProcess or onDownloadCompleted,
     * even while it is hidden behind the cancel confirmation. onDownloadClicked uses it to reopen
     * the existing dialog instead of building a new one.
     */
    private AlertDialog downloadDialog;
    private boolean isTutorialRunning = false;
    private ImageView downloadedImage;

    public UserBooksFragment() {
    }

    /**
     * Stores both values in the fragment arguments, and onCreate reads them back into mParam1 and
     * mParam2. The value "share" in the first argument changes the flow in init and suppresses the
     * last-read fetch in onResume.
     */
    public static UserBooksFragment newInstance(String param1, String param2) {
        UserBooksFragment fragment = new UserBooksFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Maps the screen densityDpi to a fixed size by range. For example, 160 gives 45, 240 gives
     * 65, 320 gives 95, 480 gives 130 and 640 gives 180. A density below 120 matches no range and
     * falls back to 130.
     */
    private int calculateDPI() {
        int densityDpi = mContext.getResources().getDisplayMetrics().densityDpi;
        if (densityDpi >= 120 && densityDpi <= 200) {
            return 45;
        } else if (densityDpi >= 201 && densityDpi <= 280) {
            return 65;
        } else if (densityDpi >= 281 && densityDpi <= 400) {
            return 95;
        } else if (densityDpi >= 401 && densityDpi <= 540) {
            return 130;
        } else if (densityDpi >= 541) {
            return 180;
        }
        return 130;
    }

    /**
     * Parses the stored last-read JSON into a WonderBookProgress and caches it in the static
     * lastReadBook. It returns true only when that record is not yet marked as synced. A missing
     * preference, a null parse result, or any of the caught parse errors all give false.
     */
    private boolean checkPendingLastReadUpdate() {
        if (sharedPrefs.getUserLastReadBook() != null) {
            Gson gson = new Gson();
            WonderBookProgress lastRead;
            try {
                lastRead = gson.fromJson(sharedPrefs.getUserLastReadBook(), WonderBookProgress.class);
                lastReadBook = lastRead;
                if (lastReadBook != null && lastRead != null) {
                    return !lastReadBook.isSynced();
                }
            } catch (NumberFormatException | IllegalStateException | JsonSyntaxException e) {

            }
        }
        return false;
    }

    /**
     * Scans the ".Books2Mojo" tree three folder levels deep for course folders named after the
     * first book's ID, so the list must be non-empty. Matching folders go into detectedFileList,
     * and their total size in bytes is written into the book's listPrice as a string. For example,
     * a 3000-byte course folder and a 500-byte counterpart give "3500.0". A second match then adds
     * its own sizes to that total.
     */
    private void detectBooksData(List<WonderBook> finalCourseList) {
        wonderBookList = new ArrayList<>();
        detectedFileList = new ArrayList<>();
        final File path = new File(mContext.getExternalFilesDir(null) + "/.Books2Mojo/");
        // listFiles returns null for a path that is missing or is not a directory, so the scan is
        // skipped unless the folder exists and has at least one child.
        boolean directoryExists = path.exists() && path.listFiles() != null && path.listFiles().length != 0;
        if (directoryExists) {
            File[] files = path.listFiles();
            for (File f : files) {
                // Every child at each of the two levels is inspected: entry, then publisher, then
                // course.
                if (f.listFiles() == null || f.listFiles().length == 0) continue;
                for (File publishers : f.listFiles()) {
                if (publishers.listFiles() != null && publishers.listFiles().length != 0) {
                    for (File courses : publishers.listFiles()) {
                    // Only the first book of the list is matched, and a course folder matches when
                    // its name equals that book's ID.
                    if (finalCourseList.get(0).getID().equals(courses.getName())) {
                        WonderBook course = finalCourseList.get(0);
                        double courseVideoSize = dirSize(courses);
                        // The counterpart folder has the same path with the "/.Books2Mojo/"
                        // segment swapped for "/.BooksMojo/". It is added for deletion only when
                        // it holds more than zero bytes.
                        File downloadFile2 = new File(courses.getPath().replace("/.Books2Mojo/", "/.BooksMojo/"));
                        boolean directoryExists2 = downloadFile2.exists();
                        double downloadFileSize = 0;
                        if (directoryExists2) {
                            downloadFileSize = dirSize(downloadFile2);
                            if (downloadFileSize > 0) {
                                detectedFileList.add(downloadFile2);
                            }
                        }
                        // The course folder itself is kept only when it holds at least one byte.
                        // The counterpart check above runs first, so a non-empty counterpart is
                        // recorded even when the course folder is empty.
                        if (!(courseVideoSize < 1)) {
                            detectedFileList.add(courses);

                            if (!wonderBookList.contains(course)) {
                                course.setListPrice(String.valueOf(courseVideoSize + downloadFileSize));
                                wonderBookList.add(course);
                            } else {
                                WonderBook course1 = wonderBookList.get(wonderBookList.indexOf(course));
                                course1.setListPrice(String.valueOf(Double.valueOf(course1.getListPrice()) + (courseVideoSize + downloadFileSize)));
                                wonderBookList.set(wonderBookList.indexOf(course), course1);
                            }
                        }

                    }
                    }
                }
                }
            }
        }
    }

    /**
     * Adds up file lengths in bytes, recursing into subfolders. For example, a folder holding a
     * 100-byte file and a subfolder with a 50-byte file returns 150. A path that does not exist
     * returns 0.
     */
    private long dirSize(File dir) {
        long result = 0;
        if (dir.exists()) {
            File[] fileList = dir.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                // Recursive call if it's a directory
                if (fileList[i].isDirectory()) {
                    result += dirSize(fileList[i]);
                } else {
                    // Sum the file size in bytes
                    result += fileList[i].length();
                }
            }
        }
        return result; // return the file size
    }

    /**
     * Runs on the RemoveBook background thread after detectBooksData, because it relies on
     * detectedFileList and on selectedBook. It removes the book's video files, then its course
     * folders and their counterparts, and finally the book's data and user-book rows in the user
     * database.
     */
    private void deleteBooksData() {
        LibraryDataSource libDS = new LibraryDataSource(mContext, "WonderLibraryUserDB");
        File videoPath = new File(mContext.getExternalFilesDir(null) + "/.Videos/");
        if (videoPath.exists()) {
            // The filter serves only as a loop that deletes each video file whose name starts with
            // the book ID. Returning false keeps every entry out of the array that listFiles
            // returns, which is ignored here anyway.
            videoPath.listFiles((dir, name) -> {
                if (name.startsWith(selectedBook.getID())) {
                    File f = new File(dir, name);
                    f.delete();
                }
                return false;
            });
        }
        // The database is opened before the file loop and closed only after both delete calls. Any
        // exception thrown in between leaves it open.
        libDS.openDatabase();
        for (File f : detectedFileList) {
            deleteChildRecursive(f);
            File downloadFile2 = new File(f.getAbsolutePath().replace("/.Books2Mojo/", "/.BooksMojo/"));
            if (downloadFile2.exists()) {
                deleteChildRecursive(downloadFile2);
            }
        }
        libDS.deleteBookData(Arrays.asList(selectedBook.getID()));
        libDS.deleteUserBook(selectedBook.getID());
        libDS.close();
    }

    /**
     * File.delete cannot remove a non-empty directory. For a subfolder, the first delete call
     * fails, the recursion empties it, and its own final delete then succeeds. For a plain file,
     * the first call removes it and the recursive call's delete simply returns false.
     */
    private void deleteChildRecursive(File file) {
        if (file.isDirectory())
            for (File child : file.listFiles()) {
                child.delete();
                deleteChildRecursive(child);
            }
        file.delete();
    }

    /**
     * Hides the soft keyboard using the window token of the fragment's view. If there is no view,
     * the resulting exception is caught and logged instead of propagating.
     */
    private void hideKeyboard() {
        try {
            View view = getView();
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            Log.e(TAG, "hideKeyboard: ", e);
        }
    }

    /**
     * Binds the views and listeners and sets the first visible state. mUserLoggedIn must already
     * be computed, as onCreateView does before calling this. When logged in, the share argument
     * takes the share path; otherwise the host is told the fragment is active, and the host is
     * looked up from the context if onAttach did not set it. When logged out, the grid is hidden.
     */
    private void init(View view) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        sharedPrefs = WonderPrefs.getInstance(mContext);
        mRecyclerView = view.findViewById(R.id.libraryrecyclerlist);
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) mRecyclerView.getItemAnimator();
        if (itemAnimator != null) {
            itemAnimator.setSupportsChangeAnimations(true);
        }
        mLibraryLoginTextView = view.findViewById(R.id.liblogintextview);
        mEmptyLibraryTextView = view.findViewById(R.id.libemptytextview);
        mEmptyLibraryImageView = view.findViewById(R.id.emptyImage);
        testGenBtnLayout = view.findViewById(R.id.testgenbtnLayout);
        librarySortBtnLayout = view.findViewById(R.id.libsortbtnLayout);
        sortBtnImage = view.findViewById(R.id.sortbtnimg);
        mSortLibraryBtnText = view.findViewById(R.id.sortbtntext);
        promocodeCardView = view.findViewById(R.id.promocodeCardView);
        promocodeEditTxt = view.findViewById(R.id.promocodeEditTxt);
        promocodeFrameBtn = view.findViewById(R.id.promocodeFrameBtn);
        refreshLibraryLayout = view.findViewById(R.id.refreshLibraryLayout);
        // Validates and submits the code, then hides the keyboard using the edit field's token.
        // This works even if the fragment's root view has changed.
        promocodeFrameBtn.setOnClickListener(v -> {
            validatePromocode();
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(promocodeEditTxt.getWindowToken(), 0);
        });
        // Pull-to-refresh asks the host to reload the library with the refresh flag set. The
        // spinner is stopped at the end of onRequestResponse.
        refreshLibraryLayout.setOnRefreshListener(() -> mListener.getLibraryContent("library", true));
        testGenBtnLayout.setOnClickListener(this);
        librarySortBtnLayout.setOnClickListener(this);
        // The tag records the current sort order and defaults to "a-z". The popup menu sets it to
        // "a-z", "z-a" or "last read".
        if (librarySortBtnLayout.getTag() == null) {
            librarySortBtnLayout.setTag("a-z");
        }
        mLayoutManager = new StickyHeaderLayoutManager();
        mLibraryBookList = new ArrayList<>();
        if (mUserLoggedIn) {
            mEmptyLibraryImageView.setVisibility(View.GONE);
            mLibraryLoginTextView.setVisibility(View.GONE);
            mEmptyLibraryTextView.setVisibility(View.GONE);
            if (mParam1 != null && mParam1.equalsIgnoreCase("share")) {
                new ShareToActivity().onShareToBookRequest();
            } else {
                if (mListener != null) {
                    mListener.onFragmentInteraction("UserBooksFragment");
                } else if (getContext() instanceof OnFragmentInteractionListener) {
                    mListener = (OnFragmentInteractionListener) getContext();
                    mListener.onFragmentInteraction("UserBooksFragment");
                } else if (getContext() != null) {
                    // Failing fast here means every later mListener call in a logged-in, non-share
                    // session can assume a host listener exists.
                    throw new RuntimeException(getContext().toString() + " must implement OnFragmentInteractionListener");
                }
            }
        } else {
            mRecyclerView.setVisibility(View.GONE);
        }
        mLibraryLoginTextView.setOnClickListener(this);
        mEmptyLibraryTextView.setOnClickListener(this);
        // The test-generator button is shown only when the boolean resource R.bool.test_generator
        // is true for the current configuration.
        testGenBtnLayout.setVisibility(getResources().getBoolean(R.bool.test_generator) ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns true only when there is an active network and it reports itself as connected. Having
     * no active network at all returns false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Opens a last-read entry at the given index of lastReadList. An entry with a real resourceId
     * opens ReadChapterActivity at that resource; otherwise BookContentActivity opens at the
     * chapter. The book is looked up by "bookId" in mLibraryBookList, and if it is not there,
     * WSBookDetailsActivity opens instead. Local chapters are searched first, and the chapter list
     * is fetched from the server only when the book has none.
     */
    private void openLastRead(int id) {
        // The parent fragment must be a LibraryFragment because the loader is controlled through
        // it. The loader is shown before the empty-list check.
        final LibraryFragment fragment = (LibraryFragment) getParentFragment();
        fragment.controlLibraryAVLoader(true);
        if (lastReadList == null || lastReadList.isEmpty()) {
            return;
        }
        JSONObject object = lastReadList.get(id);
        if (object != null) {
            try {
                // A resourceId that is non-empty and is not "null" or "0" (for example "57")
                // selects the resource path. Every other value falls through to the chapter-level
                // path further down.
                if (object.getString("resourceId") != null && !object.getString("resourceId").equalsIgnoreCase("") && !(object.getString("resourceId").equalsIgnoreCase("null") || object.getString("resourceId").equalsIgnoreCase("0"))) {
                    WonderBook book = null;
                    for (int i = 0; i < mLibraryBookList.size(); i++) {
                        if (mLibraryBookList.get(i).getID().equalsIgnoreCase(object.getString("bookId"))) {
                            book = mLibraryBookList.get(i);
                            break;
                        }
                    }
                    Intent intent = new Intent(getActivity(), ReadChapterActivity.class);
                    if (book != null) {
                        Bundle bundle2 = new Bundle();
                        bundle2.putString(FirebaseAnalytics.Param.ITEM_NAME, "BookId: " + book.getID());
                        bundle2.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "item_library");
                        mFirebaseAnalytics.logEvent("LastRead_Open", bundle2);
                        ChapterApi chapterApi = new ChapterApi();
                        if (book.getChapters() != null && book.getChapters().size() > 0) {
                            List<WonderBookChapter> chaperList = book.getChapters();
                            for (int j = 0; j < chaperList.size(); j++) {
                                if (chaperList.get(j).getID().equalsIgnoreCase(object.getString("chapterId"))) {
                                    // Resources for the matching chapter come from cached chapter
                                    // details in the prefs: a JSON object whose "results" array is
                                    // matched by "id" against the entry's resourceId. The matching
                                    // array index becomes selectedReadSection.
                                    String result = sharedPrefs.getUserChaptersDetails(chaperList.get(j).getID());
                                    JSONObject json = new JSONObject(result);
                                    JSONArray jsonArray = json.getJSONArray("results");
                                    for (int k = 0; k < jsonArray.length(); k++) {
                                        JSONObject object1 = jsonArray.getJSONObject(k);
                                        if (object1.getString("id").equalsIgnoreCase(object.getString("resourceId"))) {
                                            intent.putExtra("selectedChapter", j);
                                            intent.putExtra(WonderPublishApp.keyId, object1.getString("id"));
                                            // The replaced values are only fallbacks. Both strings
                                            // are then re-read raw and URL-decoded, so for example
                                            // "a%3Ab" becomes "a:b". The "#" and "~" substitutions
                                            // survive only when decoding throws, such as on a
                                            // malformed "%zz" sequence.
                                            String resLink = object1.optString("resLink").replaceAll("#", ":");
                                            String resName = object1.optString("resName").replaceAll("~", ",");
                                            try {
                                                resLink = URLDecoder.decode(object1.optString("resLink"), "UTF-8");
                                                resName = URLDecoder.decode(object1.optString("resName"), "UTF-8");
                                            } catch (UnsupportedEncodingException ex) {
                                                Log.e("URLENCODINGERROR", ex.getMessage());
                                            } catch (IllegalArgumentException ex) {
                                                Log.e("IllegalArgument", ex.getMessage());
                                            }
                                            intent.putExtra(WonderPublishApp.keyResLink, resLink);
                                            intent.putExtra(WonderPublishApp.keyResName, resName);
                                            // The book extra comes from the application's
                                            // slot-zero data, looked up by ID, rather than from
                                            // the list item found above.
                                            intent.putExtra("book", WonderPublishApplication.getInstance().getSlotData(WonderPublishApplication.SLOT_ZERO).getBookById(book.getID()));
                                            intent.putExtra("selectedReadSection", k);
                                            intent.putExtra("shopView", false);
                                            intent.putExtra("lastRead", true);
                                        }
                                    }
                                    // Only the first matching chapter is searched. Within it,
                                    // every matching resource overwrites the same extras, so the
                                    // last match wins.
                                    break;
                                }
                            }
                            // The intent starts even if no chapter or resource matched. In that
                            // case ReadChapterActivity receives none of the extras set above.
                            fragment.controlLibraryAVLoader(false);
                            startActivity(intent);
                            return;
                        }

                        final WonderBook finalBook = book;
                        final LibraryFragment finalFragment = fragment;
                        // The chapters arrive from the server asynchronously. The callback
                        // captures the intent, the entry object and the fragment, so the fragment
                        // must still be attached when it calls startActivity.
                        chapterApi.getAllChapters(book.getID(), false, book, true, new ResultListener() {
                            @Override
                            public void onWSResultSuccess(JSONObject jsonObject, int requestCode) {
                                Log.d(TAG, "json" + jsonObject);
                                JSONArray jsonArray = null;
                                try {
                                    jsonArray = jsonObject.getJSONArray("chapters");
                                    // Here selectedChapter is the index within the server's
                                    // "chapters" array, matched on "chapterId", instead of an
                                    // index into the book's local chapter list.
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                                        if (jsonObject1.getString("chapterId").equalsIgnoreCase(object.getString("chapterId"))) {
                                            String result = sharedPrefs.getUserChaptersDetails(jsonObject1.getString("chapterId"));
                                            JSONObject json = new JSONObject(result);
                                            JSONArray jsonArray1 = json.getJSONArray("results");
                                            for (int k = 0; k < jsonArray1.length(); k++) {
                                                JSONObject object1 = jsonArray1.getJSONObject(k);
                                                if (object1.getString("id").equalsIgnoreCase(object.getString("resourceId"))) {
                                                    intent.putExtra("selectedChapter", j);
                                                    intent.putExtra(WonderPublishApp.keyId, object1.getString("id"));
                                                    String resLink = object1.optString("resLink").replaceAll("#", ":");
                                                    String resName = object1.optString("resName").replaceAll("~", ",");
                                                    try {
                                                        resLink = URLDecoder.decode(object1.optString("resLink"), "UTF-8");
                                                        resName = URLDecoder.decode(object1.optString("resName"), "UTF-8");
                                                    } catch (UnsupportedEncodingException ex) {
                                                        Log.e("URLENCODINGERROR", ex.getMessage());
                                                    } catch (IllegalArgumentException ex) {
                                                        Log.e("IllegalArgument", ex.getMessage());
                                                    }
                                                    intent.putExtra(WonderPublishApp.keyResLink, resLink);
                                                    intent.putExtra(WonderPublishApp.keyResName, resName);
                                                    intent.putExtra("book", WonderPublishApplication.getInstance().getSlotData(WonderPublishApplication.SLOT_ZERO).getBookById(finalBook.getID()));
                                                    intent.putExtra("selectedReadSection", k);
                                                    intent.putExtra("shopView", false);
                                                    intent.putExtra("lastRead", true);
                                                }
                                            }
                                            break;
                                        }
                                    }
                                    finalFragment.controlLibraryAVLoader(true);
                                    startActivity(intent);
                                } catch (JSONException e) {
                                    Log.e(TAG, "Exception while getting last read book", e);
                                }
                            }

                            @Override
                            public void onWSResultFailed(String errorMsg, int requestCode) {
                                finalFragment.controlLibraryAVLoader(true);
                            }
                        });
                        return;
                    }
                    Intent intent1 = new Intent(mContext, WSBookDetailsActivity.class);
                    intent1.putExtra("bookId", object.getString("bookId"));
                    startActivity(intent1);
                    return;
                }

                // Chapter-level path, reached when resourceId is empty, "null" or "0". It opens
                // BookContentActivity with the book, chapter index, chapter title and chapter ID.
                WonderBook book = null;
                for (int i = 0; i < mLibraryBookList.size(); i++) {
                    if (mLibraryBookList.get(i).getID().equalsIgnoreCase(object.getString("bookId"))) {
                        book = mLibraryBookList.get(i);
                        break;
                    }
                }
                if (book != null) {
                    Bundle bundle2 = new Bundle();
                    bundle2.putString(FirebaseAnalytics.Param.ITEM_NAME, "BookId: " + book.getID());
                    bundle2.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "item_library");
                    mFirebaseAnalytics.logEvent("LastRead_Open", bundle2);
                    Intent intent = new Intent(getActivity(), BookContentActivity.class);
                    // When local chapters exist, the chapter loop breaks at the first ID match. If
                    // nothing matches, the activity starts with no chapter extras.
                    if (book.getChapters() != null && book.getChapters().size() > 0) {
                        List<WonderBookChapter> chapterList = book.getChapters();
                        for (int i = 0; i < chapterList.size(); i++) {
                            if (chapterList.get(i).getID().equalsIgnoreCase(object.getString("chapterId"))) {
                                intent.putExtra("selectedChapter", i);
                                intent.putExtra("library book", book);
                                intent.putExtra("chapterName", chapterList.get(i).getTitle());
                                intent.putExtra("chapterId", object.getString("chapterId"));
                                intent.putExtra("lastRead", true);
                                break;
                            }
                        }
                        fragment.controlLibraryAVLoader(true);
                        startActivity(intent);
                        return;
                    }

                    final WonderBook finalBook = book;
                    final LibraryFragment finalFragment1 = fragment;
                    // Same fallback as the resource path: the chapters are fetched, matched on
                    // "chapterId", and the chapter "name" from the response is used as the title.
                    new ChapterApi().getAllChapters(book.getID(), false, book, false, new ResultListener() {
                        @Override
                        public void onWSResultSuccess(JSONObject jsonObject, int requestCode) {
                            Log.d(TAG, "json" + jsonObject);
                            JSONArray jsonArray = null;
                            try {
                                jsonArray = jsonObject.getJSONArray("chapters");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    if (jsonObject1.getString("chapterId").equalsIgnoreCase(object.getString("chapterId"))) {
                                        intent.putExtra("selectedChapter", i);
                                        intent.putExtra("library book", finalBook);
                                        intent.putExtra("chapterName", jsonObject1.getString("name"));
                                        intent.putExtra("chapterId", object.getString("chapterId"));
                                        intent.putExtra("lastRead", true);
                                        break;
                                    }
                                }
                                finalFragment1.controlLibraryAVLoader(true);
                                startActivity(intent);
                            } catch (JSONException e) {
                                Log.e(TAG, "Exception while getting last read book", e);
                            }
                        }

                        @Override
                        public void onWSResultFailed(String errorMsg, int requestCode) {
                            finalFragment1.controlLibraryAVLoader(true);
                        }
                    });
                    return;
                }
                // The entry's book is not in the current library list, so its details screen opens
                // by ID instead.
                Intent intent1 = new Intent(mContext, WSBookDetailsActivity.class);
                intent1.putExtra("bookId", object.getString("bookId"));
                startActivity(intent1);

            } catch (JSONException e) {
                fragment.controlLibraryAVLoader(true);
                Log.e(TAG, "Exception while getting last read book", e);
            }
        }
    }

    /**
     * Sends the code to the server only while the fragment is added, attached and visible. The
     * response is checked again for attachment because it arrives later. A "status" of "allocated"
     * flags isBookAdded, reloads the library and clears the field; any other status shows an
     * invalid-code snackbar.
     */
    private void promocodeAuthApi(String data) {
        LibraryRepository booksRepository = new LibraryRepository();
        if (isAdded() && !isDetached() && !isHidden()) {
            mListener.controlLibraryLoader(true);
            booksRepository.fetchBookByCode(data, new ResultListener() {
                @Override
                public void onWSResultFailed(String errorMsg, int requestCode) {
                    mListener.controlLibraryLoader(false);
                    // On failure, the error text is chosen from the request code and shown with an
                    // indefinite snackbar.
                    customSnackBar.showWithAction(Utils.getErrorMessage(requestCode), "OK", Snackbar.LENGTH_INDEFINITE, () -> customSnackBar.dismiss());
                }

                @Override
                public void onWSResultSuccess(JSONObject jsonObject, int requestCode) {
                    if (isAdded() && !isDetached()) {
                        if (jsonObject.has("status") && jsonObject.optString("status").equalsIgnoreCase("allocated")) {
                            mListener.controlLibraryLoader(false);
                            isBookAdded = true;
                            mListener.getLibraryContent("library", true);
                            promocodeEditTxt.setText("");
                        } else {
                            customSnackBar.showWithAction("Invalid access code!!!", "OK", Snackbar.LENGTH_INDEFINITE, () -> customSnackBar.dismiss());
                            mListener.controlLibraryLoader(false);
                        }
                    }
                }
            });
        }
    }

    /**
     * Asks before removing selectedBook. The positive listener is attached after show(), because
     * getButton returns null before the dialog is shown. Removal runs in order: the server call,
     * then the local RemoveBook task. The progress dialog stays up until the task's onPostExecute
     * or the failure callback.
     */
    private void showDeleteAlertDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle("Delete book!");
        alertDialogBuilder.setMessage(selectedBook.getTitle() + "\nAre you sure you want to remove this book from library?");
        alertDialogBuilder.setPositiveButton("DELETE", null);
        alertDialogBuilder.setNegativeButton("CANCEL", null);
        AlertDialog mAlertDialog = alertDialogBuilder.create();
        mAlertDialog.show();
        Button buttonDone = mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        buttonDone.setOnClickListener(view -> {
            LibraryRepository repository = new LibraryRepository();
            progressDialog.setMessage("Removing book from library.");
            progressDialog.setCancelable(false);
            progressDialog.show();
            repository.removeBookFromLibrary(selectedBook.getID(), new ResultListener() {
                @Override
                public void onWSResultFailed(String errorMsg, int requestCode) {
                    Utils.showErrorToast(mContext, requestCode);
                    progressDialog.setCancelable(true);
                    progressDialog.dismiss();
                }

                @Override
                public void onWSResultSuccess(JSONObject jsonObject, int requestCode) {
                    // A one-element list is passed because detectBooksData only reads element 0.
                    new RemoveBook().execute(Arrays.asList(selectedBook));
                }
            });
            mAlertDialog.dismiss();
        });
        Button buttonNeutral = mAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        buttonNeutral.setOnClickListener(view -> mAlertDialog.dismiss());
    }

    /**
     * Confirms a download and, on accept, records downloadingBook before starting it. That field
     * is what the later callbacks use to find the book's row. The "Preparing" progress dialog
     * stays until downloadChaptersCallback or stopDownloadProcess dismisses it.
     */
    private void showDownloadConfirmationAlert(int position) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle("Download eBook?");
        alertDialogBuilder.setMessage(mLibraryBookList.get(position).getTitle() + "\nThis course will be downloaded in your local storage.\n\n Downloaded data will be lost on logout");
        alertDialogBuilder.setPositiveButton("DOWNLOAD", null);
        alertDialogBuilder.setNegativeButton("LATER", null);
        AlertDialog mAlertDialog = alertDialogBuilder.create();
        mAlertDialog.show();
        Button buttonDone = mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        buttonDone.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
        buttonDone.setOnClickListener(view -> {
            progressDialog.setMessage("Preparing download. Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            downloadingBook = mLibraryBookList.get(position);
            startBookDownload(position);
            mAlertDialog.dismiss();
        });
        Button buttonNeutral = mAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        buttonNeutral.setOnClickListener(view -> mAlertDialog.dismiss());
    }

    /**
     * Shows the three sort options as a focusable drop-down under the sort button. Each option
     * reorders mLibraryBookList in place, refreshes the whole adapter and records the order in the
     * button tag.
     */
    private void showPopUpMenu(View view) {
        View popupView = getLayoutInflater().inflate(R.layout.library_pop_up_menu_layout, null);
        PopupWindow popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        TextView lastRead = popupView.findViewById(R.id.lib_sort_last_read);
        TextView az = popupView.findViewById(R.id.lib_sort_az);
        TextView za = popupView.findViewById(R.id.lib_sort_za);
        lastRead.setOnClickListener(view1 -> {
            sortBooksByLastRead();
            popupWindow.dismiss();
        });
        za.setOnClickListener(view1 -> {
            try {
                // Titles are compared lower-cased and trimmed, and swapping the arguments reverses
                // the order. For example, " Alpha" and "beta" sort as " Alpha", "beta" for a-z and
                // the reverse for z-a.
                Collections.sort(mLibraryBookList, (book, t1) -> t1.getTitle().toLowerCase().trim().compareTo(book.getTitle().toLowerCase().trim()));

                mAdapter.notifyDataSetChanged();
                librarySortBtnLayout.setTag("z-a");
            } catch (NumberFormatException e) {
                Log.e(TAG, "Number Format Exception", e);
            }
            popupWindow.dismiss();
        });
        az.setOnClickListener(view1 -> {
            try {
                Collections.sort(mLibraryBookList, (book, t1) -> book.getTitle().toLowerCase().trim().compareTo(t1.getTitle().toLowerCase().trim()));
                mAdapter.notifyDataSetChanged();
                librarySortBtnLayout.setTag("a-z");
            } catch (NumberFormatException e) {
                Log.e(TAG, "Number Format Exception", e);
            }
            popupWindow.dismiss();
        });
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);

        int[] location = new int[2];
        Rect anchorRect = new Rect();
        view.getLocationInWindow(location);
        view.getLocalVisibleRect(anchorRect);
        popupWindow.showAsDropDown(view);
    }

    /**
     * Walks the stored last-read array from its last entry to its first, moving each matching book
     * to the front. For array [B, C] and list [A, B, C], the loop yields [C, A, B] and then [B, C,
     * A]. Books absent from the array keep their relative order after the read ones. Without
     * stored data the list is left unchanged.
     */
    private void sortBooksByLastRead() {
        if (sharedPrefs.getUserLastReadBooks() != null && !sharedPrefs.getUserLastReadBooks().isEmpty()) {
            try {
                JSONArray arr = new JSONArray(sharedPrefs.getUserLastReadBooks());
                for (int i = arr.length() - 1; i >= 0; i--) {
                    JSONObject object = arr.getJSONObject(i);
                    for (int j = 0; j < mLibraryBookList.size(); j++) {
                        if (object.optString("bookId").equalsIgnoreCase(mLibraryBookList.get(j).getID())) {
                            WonderBook book = mLibraryBookList.get(j);
                            mLibraryBookList.remove(j);
                            mLibraryBookList.add(0, book);
                            break;
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
                librarySortBtnLayout.setTag("last read");
            } catch (JSONException e) {
                Log.e(TAG, "exception while getting last read books", e);
            }

        }
    }

    /**
     * The downloader is kept in the static downloadTask and receives the application context. This
     * fragment is passed as the listener for all of its callbacks.
     */
    private void startBookDownload(int position) {
        downloadTask = new BookDownloader(mLibraryBookList.get(position).getID(), mContext.getApplicationContext(), this);
        downloadTask.startDownload();
    }

    /**
     * Tears down a download. It dismisses whichever dialogs exist, clears downloadDialog, stops
     * the adapter's animation on the downloading row, then releases and clears downloadTask. It
     * dereferences downloadTask, so it is meant to run while a download exists;
     * confirmCancelDownloadDialog checks BookDownloader.getInstance() before calling it.
     */
    private void stopDownloadProcess() {
        if (downloadDialog != null) {
            progressDialog.setCancelable(true);
            progressDialog.dismiss();
            downloadDialog.setCancelable(true);
            downloadDialog.dismiss();
        } else
        if (progressDialog != null) {
            progressDialog.setCancelable(true);
            progressDialog.dismiss();
        }
        downloadDialog = null;
        mAdapter.stopDOwnloadingAnimation();
        mAdapter.notifyItemChanged(mLibraryBookList.indexOf(downloadingBook));
        downloadTask.release();
        downloadTask = null;
    }

    /**
     * Sends the locally stored chapter position to the server through getChapterResource, using
     * "0" as the resource ID. The success response is ignored, and a failure is only logged with
     * its request code.
     */
    private void updateChapterAccess(WonderBookProgress lastReadBook) {
        new ChapterApi().getChapterResource(lastReadBook.getBook().getID(), lastReadBook.getChapterId(), "0", new ResultListener() {
            @Override
            public void onWSResultSuccess(JSONObject jsonObject, int requestCode) {
            }

            @Override
            public void onWSResultFailed(String errorMsg, int requestCode) {
                Log.e(TAG, "error while updating chapter access result: " + requestCode);
            }
        });
    }

    /**
     * Same as updateChapterAccess, but it sends the stored resourceId so the position is reported
     * at resource level.
     */
    private void updateSectionAccess(WonderBookProgress lastReadBook) {
        new ChapterApi().getChapterResource(lastReadBook.getBook().getID(), lastReadBook.getChapterId(), lastReadBook.getResourceId(), new ResultListener() {
            @Override
            public void onWSResultSuccess(JSONObject jsonObject, int requestCode) {
            }

            @Override
            public void onWSResultFailed(String errorMsg, int requestCode) {
                Log.e(TAG, "error while updating chapter access result: " + requestCode);
            }
        });
    }

    /**
     * An empty field and a value rejected by InputValidator.isValidAccessCode each set an error on
     * the field without calling the server. Only a value that passes both checks reaches
     * promocodeAuthApi.
     */
    private void validatePromocode() {
        String enteredCode = promocodeEditTxt.getText().toString();
        if (!enteredCode.isEmpty()) {
            if (InputValidator.isValidAccessCode(enteredCode)) {
                promocodeAuthApi(enteredCode);
            } else {
                promocodeEditTxt.setError("Not a valid access code! 10 digits required.");
            }
        } else {
            promocodeEditTxt.setError("Access code required!");
        }
    }

    @Override
    public void downloadChaptersCallback(List<WonderBookChapter> chapters) {
        mAdapter.setCurrentDownloadingBook(mLibraryBookList.indexOf(downloadingBook));
        mAdapter.notifyItemChanged(mLibraryBookList.indexOf(downloadingBook));
        progressDialog.setCancelable(true);
        progressDialog.dismiss();
        downloadChapters = chapters;
        totalChapters = downloadChapters.size();
        remainingCHapters = downloadChapters.size();
        if (!downloadChapters.isEmpty()) {
            showProgressDialog();
        }
        Log.e(TAG, "downloadChaptersCallback");
    }

    /**
     * Delegates to the adapter's Filter. Before onRequestResponse has built an adapter, the call
     * does nothing.
     */
    public void filterBooks(String query) {
        if (mAdapter != null) {
            mAdapter.getFilter().filter(query);
        }
    }

    /**
     * Opens the chapter list for the book at the given position and returns with
     * CHAPTER_LIST_CODE. Notification entries whose "bookId" matches the given ID are removed from
     * notificationStrings and passed on as a JSON array string under "updatedChapter". The library
     * loader is shown and hidden around the launch.
     */
    public void getBookDetailsById(String bookId, Context context, int position) {
        JSONArray updatedJsonArr = new JSONArray();
        if (mListener != null && isAdded()) {
            mListener.controlLibraryLoader(true);
        }
        Bundle bundle2 = new Bundle();
        bundle2.putString(FirebaseAnalytics.Param.ITEM_NAME, "BookId: " + mLibraryBookList.get(position).getID());
        bundle2.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "item_library");
        mFirebaseAnalytics.logEvent("Book_Open_Library", bundle2);

        Intent intent = new Intent(mContext, NewChaptersListActivity.class);
        intent.putExtra("library book", mLibraryBookList.get(position));
        // Example with entries [X(book1), Y(book2), Z(book1)] and bookId book1. X is removed and i
        // drops back to 0, Y is kept, then Z is removed, leaving [Y] and an array of [X, Z].
        for (int i = 0; i < notificationStrings.size(); i++) {
            try {
                JSONObject object = new JSONObject(notificationStrings.get(i));
                if (bookId.equals(object.getString("bookId"))) {
                    notificationStrings.remove(i);
                    // the next entry has shifted into this index
                    i--;
                    updatedJsonArr.put(object);
                }
            } catch (JSONException e) {
                Log.e(TAG, "error while getting notification object", e);
            }
        }
        mAdapter.notifyDataSetChanged();
        if (updatedJsonArr.length() > 0) {
            intent.putExtra("updatedChapter", updatedJsonArr.toString());
        }
        // The result is handled in onActivityResult, where an EMPTY_CHAPTER_CODE result shows a
        // snackbar.
        startActivityForResult(intent, CHAPTER_LIST_CODE);
        if (mListener != null && isAdded()) {
            mListener.controlLibraryLoader(false);
        }
    }

    public SnackbarHelper getCustomSnackBar() {
        return customSnackBar;
    }

    /**
     * Refreshes last-read data from the server when online, and only updates the layout when
     * offline. Both branches store the server's "lastReadBooks" array in most paths and compare
     * its first entry with the local record. When a local record exists, only the pending branch
     * pushes it back to the server if the server's copy is older. When there is no local record,
     * the server's first entry is turned into a new local record.
     */
    public void getLastReadBooks() {
        InternetConnectionChecker connectionChecker = new InternetConnectionChecker();
        if (connectionChecker.isNetworkConnected(getActivity())) {
            // checkPendingLastReadUpdate also refreshes the static lastReadBook, so this call must
            // come before the server request.
            if (checkPendingLastReadUpdate()) {
                new ChapterApi().getLastReadBooks(new ResultListener() {
                    @Override
                    public void onWSResultSuccess(JSONObject jsonObject, int requestCode) {
                        if (sharedPrefs.getUserLastReadBook() != null && !sharedPrefs.getUserLastReadBook().isEmpty()) {
                            Gson gson = new Gson();
                            lastReadBook = gson.fromJson(sharedPrefs.getUserLastReadBook(), WonderBookProgress.class);
                            if (lastReadBook != null) {
                                try {
                                    long lastUpdate = lastReadBook.getLastUpdated();
                                    JSONArray jsonArray = jsonObject.getJSONArray("lastReadBooks");
                                    sharedPrefs.setUserLastReadBooks(jsonArray.toString());
                                    String lastUpdatedDate = jsonArray.getJSONObject(0).getString("lastUpdated");
                                    // The server time is parsed as UTC, printed in the device zone
                                    // with milliseconds and a literal "Z", and then parsed back in
                                    // the default zone. This yields the same instant. For example,
                                    // 10:00:00 UTC in a +05:30 zone prints as 15:30:00.000 and
                                    // parses back as 15:30 local, which is 10:00 UTC again.
                                    DateTimeFormatter dateFormat = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZoneUTC();
                                    DateTime timeToConvert = dateFormat.parseDateTime(lastUpdatedDate);
                                    DateTimeFormatter parseFormat = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(DateTimeZone.getDefault());
                                    String dt = parseFormat.print(timeToConvert);
                                    DateTimeFormatter format = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                                    DateTime dateTime = format.parseDateTime(dt);
                                    // The local lastUpdated is epoch milliseconds, as set with
                                    // System.currentTimeMillis below, so isBefore compares two
                                    // instants. When the server's copy is older, the local
                                    // position is pushed as a chapter or as a section according to
                                    // its type.
                                    if (dateTime.isBefore(lastUpdate)) {
                                        Log.e(TAG, "remote is before");
                                        if (lastReadBook.getType().equalsIgnoreCase("chapter")) {
                                            updateChapterAccess(lastReadBook);
                                        } else {
                                            updateSectionAccess(lastReadBook);
                                        }
                                    }
                                    setLastReadLayout();
                                } catch (JSONException e) {
                                    Log.e(TAG, "Error while checking last read");
                                    setLastReadLayout();
                                }
                            } else {
                                try {
                                    JSONArray jsonArray = jsonObject.getJSONArray("lastReadBooks");
                                    JSONObject object = jsonArray.getJSONObject(0);
                                    WonderBookProgress progress = new WonderBookProgress();
                                    // Only a resourceId of "0" fills the progress fields. For any
                                    // other value the new local record is stored with just the
                                    // default field values of WonderBookProgress.
                                    if (object.getString("resourceId") != null && object.getString("resourceId").equalsIgnoreCase("0")) {
                                        for (WonderBook book : mLibraryBookList) {
                                            if (book.getID().equalsIgnoreCase(object.getString("bookId"))) {
                                                progress.setBook(book);
                                                // The loop does not break, so if several chapters
                                                // share the matching ID, the last index wins.
                                                for (int i = 0; i < book.getChapters().size(); i++) {
                                                    if (book.getChapters().get(i).getID().equalsIgnoreCase(object.getString("chapterId"))) {
                                                        progress.setChapterIndex(i);
                                                    }
                                                }
                                            }
                                        }
                                        progress.setType("chapter");
                                        progress.setChapterId(object.getString("chapterId"));
                                        progress.setTitle(object.getString("title"));
                                        // Marking the record synced with the current time makes
                                        // the next checkPendingLastReadUpdate return false for it.
                                        progress.setLastUpdated(System.currentTimeMillis());
                                        progress.setSynced(true);
                                    }
                                    if (sharedPrefs == null) {
                                        sharedPrefs = WonderPrefs.getInstance(mContext);
                                    }
                                    Gson gson1 = new Gson();
                                    String json = gson1.toJson(progress);
                                    Log.d("UserBooksFragment", "last read: " + json);
                                    sharedPrefs.setUserLastReadBook(json);
                                    setLastReadLayout();
                                } catch (JSONException e) {
                                    Log.e("UserBooksFragment", "JSONException", e);
                                }
                            }
                        } else {
                            try {
                                JSONArray jsonArray = jsonObject.getJSONArray("lastReadBooks");
                                sharedPrefs.setUserLastReadBooks(jsonArray.toString());
                                JSONObject object = jsonArray.getJSONObject(0);
                                WonderBookProgress progress = new WonderBookProgress();
                                if (object.getString("resourceId") != null && object.getString("resourceId").equalsIgnoreCase("0")) {
                                    for (WonderBook book : mLibraryBookList) {
                                        if (book.getID().equalsIgnoreCase(object.getString("bookId"))) {
                                            progress.setBook(book);
                                            for (int i = 0; i < book.getChapters().size(); i++) {
                                                if (book.getChapters().get(i).getID().equalsIgnoreCase(object.getString("chapterId"))) {
                                                    progress.setChapterIndex(i);
                                                }
                                            }
                                        }
                                    }
                                    progress.setType("chapter");
                                    progress.setChapterId(object.getString("chapterId"));
                                    progress.setTitle(object.getString("title"));
                                    progress.setLastUpdated(System.currentTimeMillis());
                                    progress.setSynced(true);
                                }
                                if (sharedPrefs == null) {
                                    sharedPrefs = WonderPrefs.getInstance(mContext);
                                }
                                Gson gson1 = new Gson();
                                String json = gson1.toJson(progress);
                                Log.d("UserBooksFragment", "last read: " + json);
                                sharedPrefs.setUserLastReadBook(json);
                                setLastReadLayout();
                            } catch (JSONException e) {
                                Log.e("UserBooksFragment", "JSONException", e);
                            }
                        }
                    }

                    @Override
                    public void onWSResultFailed(String errorMsg, int requestCode) {
                        Log.e(TAG, "error while getting last read books: " + errorMsg);
                        setLastReadLayout();
                    }
                });
            } else {
                // Nothing is pending locally, so this branch never pushes to the server. Whichever
                // copy is newer, the comparison only logs and refreshes the layout.
                new ChapterApi().getLastReadBooks(new ResultListener() {
                    @Override
                    public void onWSResultSuccess(JSONObject jsonObject, int requestCode) {
                        Log.d(TAG, "last read books: " + jsonObject.toString());
                        if (sharedPrefs.getUserLastReadBook() != null && !sharedPrefs.getUserLastReadBook().isEmpty()) {
                            Gson gson = new Gson();
                            lastReadBook = gson.fromJson(sharedPrefs.getUserLastReadBook(), WonderBookProgress.class);
                            if (lastReadBook != null) {
                                try {
                                    long lastUpdate = lastReadBook.getLastUpdated();
                                    JSONArray jsonArray = jsonObject.getJSONArray("lastReadBooks");
                                    sharedPrefs.setUserLastReadBooks(jsonArray.toString());
                                    String lastUpdatedDate = jsonArray.getJSONObject(0).getString("lastUpdated");
                                    DateTimeFormatter dateFormat = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZoneUTC();
                                    DateTime timeToConvert = dateFormat.parseDateTime(lastUpdatedDate);
                                    DateTimeFormatter parseFormat = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(DateTimeZone.getDefault());
                                    String dt = parseFormat.print(timeToConvert);
                                    DateTimeFormatter format = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                                    DateTime dateTime = format.parseDateTime(dt);
                                    if (dateTime.isBefore(lastUpdate)) {
                                        Log.e(TAG, "remote is before");
                                        setLastReadLayout();
                                    } else {
                                        Log.e(TAG, "remote is after");
                                        setLastReadLayout();
                                    }
                                } catch (JSONException e) {
                                    Log.e(TAG, "Error while checking last read");
                                    setLastReadLayout();
                                }
                            } else {
                                try {
                                    JSONArray jsonArray = jsonObject.getJSONArray("lastReadBooks");
                                    sharedPrefs.setUserLastReadBooks(jsonArray.toString());
                                    JSONObject object = jsonArray.getJSONObject(0);
                                    WonderBookProgress progress = new WonderBookProgress();
                                    if (object.getString("resourceId") != null && object.getString("resourceId").equalsIgnoreCase("0")) {
                                        for (WonderBook book : mLibraryBookList) {
                                            if (book.getID().equalsIgnoreCase(object.getString("bookId"))) {
                                                progress.setBook(book);
                                                for (int i = 0; i < book.getChapters().size(); i++) {
                                                    if (book.getChapters().get(i).getID().equalsIgnoreCase(object.getString("chapterId"))) {
                                                        progress.setChapterIndex(i);
                                                    }
                                                }
                                            }
                                        }
                                        progress.setType("chapter");
                                        progress.setChapterId(object.getString("chapterId"));
                                        progress.setTitle(object.getString("title"));
                                        progress.setLastUpdated(System.currentTimeMillis());
                                        progress.setSynced(true);
                                    }
                                    if (sharedPrefs == null) {
                                        sharedPrefs = WonderPrefs.getInstance(mContext);
                                    }
                                    Gson gson1 = new Gson();
                                    String json = gson1.toJson(progress);
                                    Log.d("UserBooksFragment", "last read: " + json);
                                    sharedPrefs.setUserLastReadBook(json);
                                    setLastReadLayout();
                                } catch (JSONException e) {
                                    Log.e("UserBooksFragment", "JSONException", e);
                                }
                            }
                        } else {
                            try {
                                JSONArray jsonArray = jsonObject.getJSONArray("lastReadBooks");
                                sharedPrefs.setUserLastReadBooks(jsonArray.toString());
                                JSONObject object = jsonArray.getJSONObject(0);
                                WonderBookProgress progress = new WonderBookProgress();
                                if (object.getString("resourceId") != null && object.getString("resourceId").equalsIgnoreCase("0")) {
                                    for (WonderBook book : mLibraryBookList) {
                                        if (book.getID().equalsIgnoreCase(object.getString("bookId"))) {
                                            progress.setBook(book);
                                            for (int i = 0; i < book.getChapters().size(); i++) {
                                                if (book.getChapters().get(i).getID().equalsIgnoreCase(object.getString("chapterId"))) {
                                                    progress.setChapterIndex(i);
                                                }
                                            }
                                        }
                                    }
                                    progress.setType("chapter");
                                    progress.setChapterId(object.getString("chapterId"));
                                    progress.setTitle(object.getString("title"));
                                    progress.setLastUpdated(System.currentTimeMillis());
                                    progress.setSynced(true);
                                }
                                if (sharedPrefs == null) {
                                    sharedPrefs = WonderPrefs.getInstance(mContext);
                                }
                                Gson gson1 = new Gson();
                                String json = gson1.toJson(progress);
                                Log.d("UserBooksFragment", "last read: " + json);
                                sharedPrefs.setUserLastReadBook(json);
                                setLastReadLayout();
                            } catch (JSONException e) {
                                Log.e("UserBooksFragment", "JSONException", e);
                            }
                        }
                    }

                    @Override
                    public void onWSResultFailed(String errorMsg, int requestCode) {
                        Log.e(TAG, "error while getting last read books: " + errorMsg);
                        setLastReadLayout();
                    }
                });
            }
        } else {
            setLastReadLayout();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reacts only to the chapter-list request returning EMPTY_CHAPTER_CODE, and tells the user
        // that the book had no chapters.
        if (requestCode == CHAPTER_LIST_CODE && resultCode == EMPTY_CHAPTER_CODE) {
            customSnackBar.showWithAction("No chapters found! Try different book", "OK", Snackbar.LENGTH_INDEFINITE, () -> customSnackBar.dismiss());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
            mListener.controlNotificationLoader(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.liblogintextview:
                mListener.libraryLoginBottomSheet();
                break;
            case R.id.libemptytextview:
                mListener.showShop();
                break;
            case R.id.testgenbtnLayout:
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Library_Screen");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "test_gen_button");
                mFirebaseAnalytics.logEvent("Start_Button_Test", bundle);
                onStarttestGen();
                break;
            case R.id.libsortbtnLayout:
                showPopUpMenu(v);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_user_books, container, false);
        mContext = getActivity();
        if (mContext instanceof LibraryActivity) {
            customSnackBar = ((LibraryActivity) mContext).customSnackBar;
        } else if (mContext instanceof ShareToActivity) {
            customSnackBar = ((ShareToActivity) mContext).customSnackBar;
        } else if (mContext instanceof MainActivity) {
            customSnackBar = ((MainActivity) mContext).customSnackBar;
        }
        shimmerFrameLayout = rootView.findViewById(R.id.shimmer_view_container);
        shimmerFrameLayout.setVisibility(View.VISIBLE);
        shimmerFrameLayout.startShimmer();
        mUserLoggedIn = !WonderPublishApplication.getInstance().getSessionManager().getUserName().equalsIgnoreCase("nil");
        // A null parent gives a null callback, which the check below skips. A parent that does not
        // implement OnFragmentAddedCallBack fails this cast with a ClassCastException.
        fragmentAddedCallBack = (OnFragmentAddedCallBack) getParentFragment();
        init(rootView);
        if (fragmentAddedCallBack != null) {
            fragmentAddedCallBack.onFragmentAdded("UserBooks");
        }
        progressDialog = new ProgressDialog(mContext);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Releases whichever downloader is globally active when the fragment is destroyed, not
        // only one started by this instance.
        if (BookDownloader.getInstance() != null) {
            BookDownloader.getInstance().release();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Detaching the adapter and clearing the static rootView keep them from holding the
        // destroyed view hierarchy. onRequestResponse checks rootView or isAdded before touching
        // views.
        mRecyclerView.setAdapter(null);
        rootView = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach the listener is null, so callbacks that arrive late skip the guarded host
        // calls.
        mListener = null;
    }

    @Override
    public void onDownloadChapterFailed(String chapterId, String bookId, String chapterTitle, String chapterThumb) {
        stopDownloadProcess();
        customSnackBar.showWithAction("Could'nt download, please try again.", "OK", Snackbar.LENGTH_INDEFINITE, () -> customSnackBar.dismiss());
        Log.e(TAG, "onDownloadChapterFailed");
    }

    @Override
    public void onDownloadChapterSuccess(String bookId, String chapterId, String chapterTitle, String chapterThumb) {
        if (downloadDialog != null && downloadDialog.isShowing()) {
            // Show image
            downloadedImage.setVisibility(View.VISIBLE);
            progressSpinner.setVisibility(View.GONE);

            downloadStatusTxt.setText("COMPLETED");

            // Hide image after delay of 2 seconds
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                downloadedImage.setVisibility(View.GONE);
                progressSpinner.setVisibility(View.VISIBLE);
                remainingCHapters--;
                if (remainingCHapters != 0) {
                    downloadStatusTxt.setText("DOWNLOADING...");
                    remainingChaptersTxt.setText(String.format("Chapters Remaining - %s", remainingCHapters));
                    currentChapterTxt.setText(downloadChapters.get(downloadChapters.size() - remainingCHapters).getTitle());
                }
            }, 2000);

        }
        Log.e(TAG, "onDownloadChapterSuccess");
    }

    /**
     * Offline taps only show a snackbar. With no active downloader a confirmation opens. A tap on
     * the book already downloading reopens its dialog; a tap on any other book is refused while a
     * download runs.
     */
    public void onDownloadClicked(int position) {
        if (!isNetworkAvailable()) {
            customSnackBar.showWithAction("No Internet. Please check your connection.", "OK", Snackbar.LENGTH_INDEFINITE, () -> customSnackBar.dismiss());
        } else {
            if (BookDownloader.getInstance() == null) {
                //No download is in process
                showDownloadConfirmationAlert(position);
            } else {
                if (downloadTask.getBookId().equalsIgnoreCase(mLibraryBookList.get(position).getID())) {
                    if (downloadDialog != null) {
                        downloadedImage.setVisibility(View.GONE);
                        progressSpinner.setVisibility(View.VISIBLE);
                        // Example: total 5 and remaining 3 give 2 chapters downloaded, so the
                        // chapter at index 2 is shown as the current one.
                        int downloadedCHapters = totalChapters - remainingCHapters;
                        remainingChaptersTxt.setText(String.format("Chapters Remaining - %s", remainingCHapters));
                        currentChapterTxt.setText(downloadChapters.get(downloadedCHapters).getTitle());
                        downloadDialog.show();
                    } else {
                        showProgressDialog();
                    }
                } else {
                    customSnackBar.showWithAction("A book download is already in process", "OK", Snackbar.LENGTH_INDEFINITE, () -> customSnackBar.dismiss());
                }
            }
        }
    }

    @Override
    public void onDownloadCompleted(String bookId) {
        customSnackBar.show("Book has been downloaded", Snackbar.LENGTH_SHORT);
        downloadDialog.setCancelable(true);
        downloadDialog.dismiss();
        downloadDialog = null;
        mAdapter.stopDOwnloadingAnimation();
        downloadedBooks.set(mLibraryBookList.indexOf(downloadingBook), true);
        mAdapter.notifyDataSetChanged();
        downloadTask.release();
        Log.e(TAG, "onDownloadCompleted");
    }

    @Override
    public void onDownloadFailed(JSONObject reason) {
        stopDownloadProcess();
        customSnackBar.showWithAction("Chapter at last failed, please try again", "OK", Snackbar.LENGTH_INDEFINITE, () -> customSnackBar.dismiss());
        Log.e(TAG, "onDownloadFailed");
    }

    /**
     * Tears down the download the same way and tells the user that the book had nothing
     * downloadable.
     */
    public void onDownloadStopped(String bookId) {
        stopDownloadProcess();
        customSnackBar.showWithAction("No downloadable content available.", "OK", Snackbar.LENGTH_INDEFINITE, () -> customSnackBar.dismiss());
        Log.e(TAG, "onDownloadStopped");
    }

    /**
     * Records the tapped book before the network check, then opens the delete confirmation only
     * when a network is available.
     */
    public void onMenuItemClicked(int menuItemId, int position) {
        selectedBook = mLibraryBookList.get(position);
        if (!isNetworkAvailable()) {
            customSnackBar.showWithAction("No Internet. Please check your connection.", "OK", Snackbar.LENGTH_INDEFINITE, () -> customSnackBar.dismiss());
        } else {
            showDeleteAlertDialog();
        }
    }

    /**
     * Applies a freshly loaded library. The new list is taken by reference after the old one is
     * cleared. A non-empty list for a logged-in user builds the grid (2 columns, or 3 when
     * R.bool.isTablet is true), the downloaded flags, the notification IDs and a new adapter, then
     * fetches last-read data. An empty list shows the empty state, and a logged-out user sees the
     * login prompt. In every accepted case the shimmer and the refresh spinner are stopped.
     */
    public void onRequestResponse(List<WonderBook> mBooksList) {
        if (mListener != null && (rootView != null || isAdded())) {
            if(mLibraryBookList != null){
                mLibraryBookList.clear();
            }
            mLibraryBookList = mBooksList;
            mUserLoggedIn = !WonderPublishApplication.getInstance().getSessionManager().getUserName().equalsIgnoreCase("nil");
            if (mUserLoggedIn && mListener != null) {
                if (mLibraryBookList != null && mLibraryBookList.size() > 0) {
                    if (mRecyclerView == null) {
                        mRecyclerView = rootView.findViewById(R.id.libraryrecyclerlist);
                    }
                    int numberOfColumns = 2;

                    if (getResources().getBoolean(R.bool.isTablet)) {
                        numberOfColumns = 3;
                    }
                    mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), numberOfColumns));
                    downloadedBooks = new ArrayList<>();
                    LibraryDataSource libDb = new LibraryDataSource(mContext, "WonderLibraryUserDB");
                    libDb.openDatabase();
                    // downloadedBooks is built in the same order as mLibraryBookList, because the
                    // adapter and onDownloadCompleted both index it by list position.
                    for (WonderBook bk1 : mLibraryBookList) {
                        Object object = libDb.getGeneralData("downloadedBook_" + bk1.getID());
                        downloadedBooks.add(object != null);
                    }
                    notificationStrings = libDb.findDataIds("dataUpdated_Library_", "", "");
                    libDb.close();
                    // The purchased book IDs from the shared prefs instance are passed to the
                    // adapter in the last-read slot of its constructor.
                    List<String> mLastReadBooks = Mellevo.getInstance().getWonderPrefs().getPurchasedBookIds();
                    mAdapter = new LibraryBooksAdapter(mContext, UserBooksFragment.this, mParam1, mParam2, downloadedBooks, notificationStrings, mLastReadBooks);
                    librarySortBtnLayout.setVisibility(View.VISIBLE);
                    mAdapter.setBooks(mLibraryBookList);
                    mRecyclerView.setAdapter(mAdapter);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    if (isBookAdded) {
                        customSnackBar.showWithAction("Book is added to your library.", "OK", Snackbar.LENGTH_INDEFINITE, () -> customSnackBar.dismiss());
                    }
                    isBookAdded = false;
                    mEmptyLibraryImageView.setVisibility(View.GONE);
                    mLibraryLoginTextView.setVisibility(View.GONE);
                    mEmptyLibraryTextView.setVisibility(View.GONE);
                    getLastReadBooks();
                } else {
                    mRecyclerView.setVisibility(View.GONE);
                    mEmptyLibraryImageView.setVisibility(View.VISIBLE);
                    mLibraryLoginTextView.setVisibility(View.GONE);
                    mEmptyLibraryTextView.setVisibility(View.VISIBLE);
                }
            } else if (mListener != null) {
                mRecyclerView.setVisibility(View.GONE);
                mEmptyLibraryImageView.setVisibility(View.VISIBLE);
                mLibraryLoginTextView.setVisibility(View.VISIBLE);
                mEmptyLibraryTextView.setVisibility(View.GONE);
            }
            shimmerFrameLayout.setVisibility(View.GONE);
            shimmerFrameLayout.stopShimmer();
            if (mListener != null && isAdded()) {
                mListener.controlLibraryLoader(false);
            }
            refreshLibraryLayout.setRefreshing(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mParam1 == null || !mParam1.equalsIgnoreCase("share")) {
            getLastReadBooks();
        }
    }

    /**
     * Hides the keyboard, then asks the host to start multi-book test generation. It falls back to
     * the context as the listener and throws when neither the field nor the context provides one.
     */
    public void onStarttestGen() {
        hideKeyboard();
        if (mListener != null) {
            mListener.onStartMultipleBooksTestGen();
        } else if (getContext() instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) getContext();
            mListener.onStartMultipleBooksTestGen();
        } else {
            throw new RuntimeException(getContext().toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onStorageFull(String warning) {
        lowMemoryAlert(warning);
    }

    /**
     * Stops the download first, then shows a non-cancellable alert whose message wraps the warning
     * text. The OK handler makes the alert cancellable again before dismissing it.
     */
    private void lowMemoryAlert(String warning) {
        stopDownloadProcess();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle("Download canceled. Not enough storage space!");
        alertDialogBuilder.setMessage("Require" + warning + " free.");
        alertDialogBuilder.setPositiveButton("OK", null);
        alertDialogBuilder.setCancelable(false);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        Button buttonDone = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        buttonDone.setOnClickListener(view -> {
            alertDialog.setCancelable(true);
            alertDialog.dismiss();

        });
    }

    /**
     * Opens the chapter list for a book read from the user database by ID. It reads that row
     * twice, once for the analytics ID and once for the intent extra. The activity starts through
     * mContext and not through startActivityForResult, so no result comes back here.
     */
    public void openAddedBook(String bookId) {
        if (mListener != null && isAdded()) {
            mListener.controlLibraryLoader(true);
        }
        LibraryDataSource libDb = new LibraryDataSource(mContext, "WonderLibraryUserDB");
        libDb.openDatabase();
        Bundle bundle2 = new Bundle();
        bundle2.putString(FirebaseAnalytics.Param.ITEM_NAME, "BookId: " + libDb.getUserBook(bookId).getID());
        bundle2.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "item_library");
        mFirebaseAnalytics.logEvent("Book_Open_Library", bundle2);
        WonderPublishApplication.isActive = false;
        Intent intent = new Intent(mContext, NewChaptersListActivity.class);
        intent.putExtra("library book", libDb.getUserBook(bookId));
        mContext.startActivity(intent);
        if (mListener != null && isAdded()) {
            mListener.controlLibraryLoader(false);
        }
        libDb.close();
    }

    /**
     * Sets isTutorialRunning to true and does nothing else.
     */
    public void showLibraryFeatures() {
        isTutorialRunning = true;
    }

    /**
     * Toggles the empty-state image and text for search results, switching the text between "No
     * results found" and the default empty-library string. It does nothing once the fragment is
     * detached or being removed.
     */
    public void showNoBooksFound(boolean noResultFound) {
        if (isAdded() && !isDetached() && !isRemoving()) {
            mEmptyLibraryImageView.setVisibility(noResultFound ? View.VISIBLE : View.GONE);
            mEmptyLibraryTextView.setVisibility(noResultFound ? View.VISIBLE : View.GONE);
            if (noResultFound) {
                mEmptyLibraryTextView.setText("No results found");
            }
            else
                mEmptyLibraryTextView.setText(R.string.emptylibrary);
        }
    }

    /**
     * Switches to the empty state when the library shows nothing but the access-code view. It
     * stops the shimmer, hides the sort button, clears the book list in place and refreshes any
     * adapter. The show argument does not affect what it does.
     */
    void showOnlyBooCodeView(boolean show) {
        if (shimmerFrameLayout != null && isAdded() && !isDetached()) {
            shimmerFrameLayout.stopShimmer();
            shimmerFrameLayout.setVisibility(View.GONE);
            librarySortBtnLayout.setVisibility(View.GONE);
            mEmptyLibraryImageView.setVisibility(View.VISIBLE);
            mLibraryLoginTextView.setVisibility(View.GONE);
            mEmptyLibraryTextView.setVisibility(View.VISIBLE);
            if(mLibraryBookList != null)
                mLibraryBookList.clear();
            if(mAdapter != null)
                mAdapter.notifyDataSetChanged();
        }
    }

    private void setLastReadLayout() {
    }

    /**
     * Reopens the existing download dialog if there is one. Otherwise it builds a non-cancellable
     * one that needs downloadingBook and a non-empty downloadChapters, because it shows the title
     * at index 0. Its stop button opens a confirmation and hides this dialog rather than
     * dismissing it, so downloadDialog stays set while the user decides.
     */
    public void showProgressDialog() {
        if (downloadDialog != null) {
            downloadDialog.show();
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
            alertDialogBuilder.setNegativeButton("STOP DOWNLOAD", null);
            alertDialogBuilder.setCancelable(false);
            View customView = View.inflate(mContext, R.layout.book_download_dialog_view, null);
            bookTitle = customView.findViewById(R.id.bookTitle);
            totalChaptersTxt = customView.findViewById(R.id.totalChaptersTxt);
            remainingChaptersTxt = customView.findViewById(R.id.remainingChaptersTxt);
            currentChapterTxt = customView.findViewById(R.id.currentChapterTxt);
            downloadedImage = customView.findViewById(R.id.checkedImageView);
            progressSpinner = customView.findViewById(R.id.progressSpinner);
            currentChapterTxt = customView.findViewById(R.id.currentChapterTxt);
            downloadStatusTxt = customView.findViewById(R.id.downloadStatusTxt);

            bookTitle.setText(downloadingBook.getTitle());
            totalChaptersTxt.setText(String.format("Total Chapters - %s", totalChapters));
            remainingChaptersTxt.setText(String.format("Chapters Remaining - %s", remainingCHapters));
            currentChapterTxt.setText(downloadChapters.get(0).getTitle());
            alertDialogBuilder.setView(customView);
            downloadDialog = alertDialogBuilder.create();
            downloadDialog.show();
            downloadDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(v -> {
                confirmCancelDownloadDialog();
                downloadDialog.hide();
            });
        }
    }

    /**
     * Confirms cancellation of the download named in the progress dialog's title. Stop tears the
     * download down only if a downloader is still active. Cancel re-shows the hidden progress
     * dialog, and both buttons make the confirmation cancellable before closing it.
     */
    private void confirmCancelDownloadDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle("Cancel download?");
        alertDialogBuilder.setMessage("Are you sure want to cancel download for eBook\n" + bookTitle.getText().toString() + "?");
        alertDialogBuilder.setPositiveButton("STOP DOWNLOAD", null);
        alertDialogBuilder.setNegativeButton("CANCEL", null);
        alertDialogBuilder.setCancelable(false);
        AlertDialog mAlertDialog = alertDialogBuilder.create();
        mAlertDialog.show();
        Button buttonDone = mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        buttonDone.setTextColor(ContextCompat.getColor(mContext, R.color.drift_sdk_red));
        buttonDone.setOnClickListener(view -> {
            if (BookDownloader.getInstance() != null) {
                stopDownloadProcess();
            }
            mAlertDialog.setCancelable(true);
            mAlertDialog.dismiss();
        });
        Button buttonNeutral = mAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        buttonNeutral.setOnClickListener(viewDialog -> {
            if (downloadDialog != null) {
                downloadDialog.show();
            }
            mAlertDialog.setCancelable(true);
            mAlertDialog.dismiss();
        });
    }

    /**
     * Host callbacks for loaders, library reloads, login, shop and test generation. They are
     * reached through mListener, which is set from the attached context.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String fragment);

        void onStartMultipleBooksTestGen();

        void getLibraryContent(String param, boolean isRefresh);

        void controlLibraryLoader(boolean showLoader);

        void loaderControlProfile(boolean showLoader);

        void controlNotificationLoader(boolean showLoader);

        void libraryLoginBottomSheet();

        void showShop();

    }

    /**
     * Implemented by the parent fragment, which onCreateView notifies with "UserBooks" once the
     * views are bound.
     */
    public interface OnFragmentAddedCallBack {
        void onFragmentAdded(String fragment);
    }

    /**
     * Reports single taps on list items with their adapter position. SimpleOnGestureListener
     * returns false from onDown, so the detector returns true only for the up event of a tap.
     * onInterceptTouchEvent always returns false, so the children still receive every event.
     */
    private static class LastReadListItemClickListener implements RecyclerView.OnItemTouchListener {

        private final LastReadListItemClickListener.OnItemClickListener mListener;
        GestureDetector mGestureDetector;

        LastReadListItemClickListener(Context context, LastReadListItemClickListener.OnItemClickListener listener) {
            mListener = listener;
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent motionEvent) {
                    return true;
                }

            });
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {

        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent motionEvent) {
            View childView = view.findChildViewUnder(motionEvent.getX(), motionEvent.getY());

            if (childView != null && mListener != null && mGestureDetector.onTouchEvent(motionEvent)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }

            return false;
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }

        public interface OnItemClickListener {
            void onItemClick(View view, int position);
        }

    }

    /**
     * Public twin of LastReadListItemClickListener with the same tap detection. Its constructor is
     * package-private, so only code in this package can create one.
     */
    public static class LibraryRecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

        private final LibraryRecyclerItemClickListener.OnItemClickListener mListener;
        GestureDetector mGestureDetector;

        LibraryRecyclerItemClickListener(Context context, LibraryRecyclerItemClickListener.OnItemClickListener listener) {
            mListener = listener;
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent motionEvent) {
                    return true;
                }

            });
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {

        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent motionEvent) {
            View childView = view.findChildViewUnder(motionEvent.getX(), motionEvent.getY());

            if (childView != null && mListener != null && mGestureDetector.onTouchEvent(motionEvent)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }

            return false;
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }

        public interface OnItemClickListener {
            void onItemClick(View view, int position);
        }

    }

    /**
     * Does the local part of a removal after the server has agreed. Folder detection and deletion
     * run off the main thread, and the UI updates happen in onPostExecute.
     */
    private class RemoveBook extends AsyncTask<List<WonderBook>, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @SafeVarargs
        @Override
        protected final Void doInBackground(List<WonderBook>... lists) {
            // Detection must run first, because deleteBooksData deletes exactly the folders that
            // detection put into detectedFileList.
            detectBooksData(lists[0]);
            deleteBooksData();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            customSnackBar.show("Book has been deleted successfully.", Snackbar.LENGTH_SHORT);
            progressDialog.setCancelable(true);
            progressDialog.dismiss();
            // If the removed book was the cached last-read book, the stored record is cleared and
            // last-read data is fetched again, so the record does not point at a book that is
            // gone. The host is then asked to reload the library.
            if (selectedBook != null && lastReadBook != null && lastReadBook.getBook() != null && lastReadBook.getBook().getID().equalsIgnoreCase(selectedBook.getID())) {
                sharedPrefs.setUserLastReadBook("");
                getLastReadBooks();
            }
            mListener.getLibraryContent("library", true);
            progressDialog.setCancelable(true);
            progressDialog.dismiss();
        }
    }

}
