/*
 * Shows the books of one institute batch, whose id and name come from the launching intent,
 * together with a row of recently read books, and drives the actions a user can take on those
 * books. onCreate reads the extras and calls init, which binds views and starts getInstituteBooks;
 * its callback fills the grid and the recent-reads row. The public methods such as
 * getBookDetailsById, returnBook and showDeleteAlertDialog are the entry points for book actions.
 * They chain through server calls into a bottom sheet, a package-book dialog or
 * NewChaptersListActivity. State shared across these calls includes isInstituteActive,
 * isReturnBookClicked, notificationStrings, selectedBook and the read history kept in WonderPrefs.
 * Local deletion runs in the RemoveBook AsyncTask, which reloads library content when it finishes.
 */
package com.mellevo.wonderpublish.views.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.callbacks.BookResultListener;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.ChapterApi;
import com.android.wslibrary.chapter.LibraryRepository;
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.util.ServerTimeHelper;
import com.android.wslibrary.models.PackageBookIdsModel;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderBookProgress;
import com.android.wslibrary.models.WonderQuizFinder;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.prefs.WonderPrefs;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;
import com.mellevo.wonderpublish.utils.InternetConnectionChecker;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.adapters.BottomNavigation;
import com.mellevo.wonderpublish.views.adapters.InstituteContentAdapter;
import com.mellevo.wonderpublish.views.adapters.InstitutePackageBookAdapter;
import com.mellevo.wonderpublish.views.adapters.InstituteRecentReadAdapter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstituteActivity extends BaseActivity {
    /**
     * Tag passed to each Log call in this class; search logcat for this value rather than for the
     * class name.
     */
    private static final String TAG = "HistoryActivity";
    /**
     * Static, so it is shared by every instance of this activity. Before an opened book's id is
     * appended, it is rebuilt from the stored read-id JSON array, and it is then written back to
     * preferences through List.toString.
     */
    public static List<String> readBookList = new ArrayList<>();
    /**
     * Static cache of the parsed last-read progress. It is set by checkPendingLastReadUpdate and
     * by the last-read callbacks, and RemoveBook compares its book id with the deleted book to
     * decide whether to clear the stored progress.
     */
    private static WonderBookProgress lastReadBook;
    Context mContext;
    RecyclerView EbookRecyclerView;
    RecyclerView recentReadRecyclerView, myContentRecyclerView;
    RecyclerView packageBookRecyclerView;
    RelativeLayout Emptylayout;
    WonderPrefs sharedPrefs;
    List<String> notificationStrings;
    /**
     * Filled from the "InstitutionId" extra and passed to getInstituteBooks as the batch id; it
     * stays null when the extra is absent.
     */
    String InstituteId;
    private boolean isDeleteBook = false;
    private boolean isBookOpened = false;
    /**
     * Set to true by getInstituteBooks and by the add, queue and waiting-list methods. While it is
     * true, displayBookList skips package-book resolution and the read-id history is not updated
     * when a book is opened.
     */
    private boolean isInstituteActive = false;
    /**
     * Copied from the isReturnBook argument of getBookDetailsById and sent to
     * NewChaptersListActivity as the IS_RETURN_BOOK extra, so it must be set before the intent is
     * built.
     */
    private boolean isReturnBookClicked = false;
    private ProgressBar loadingPB;
    private final boolean isSorted = false;
    private final boolean isMySelfActivi = false;
    private boolean isFreeBook = false;
    private boolean isPublishedBook = false;
    /**
     * Only the first page is ever requested; it is sent as the string "1".
     */
    private final int loadPageNo = 1;
    /**
     * Behavior of the sheet already in the layout, reused by showBottomSheetFroBookOperation for
     * each add, queue and return message.
     */
    private BottomSheetBehavior bottomSheetBehaviorBookOpt;
    private InstituteRecentReadAdapter libraryRecentReadAdapter;
    private InstituteContentAdapter mEbbokAdapter;
    private InstitutePackageBookAdapter packageBookAdapter;
    private RelativeLayout layoutRecentReads;
    private RelativeLayout layoutMoreBooks;
    /**
     * Recent reads parsed from the institute response; cleared at the start of each parse so a
     * refetch replaces the row's contents.
     */
    private final List<WonderBook> instituteLastReadBookList = new ArrayList<>();
    /**
     * Library books read from application slot zero. displayBookList replaces this field with a
     * filtered list, and the last-read callbacks search it by book id.
     */
    private List<WonderBook> mLibraryBookList = new ArrayList<>();
    /**
     * Ordered recent reads built by sortBooksByLastRead from the stored read-id history.
     */
    private final List<WonderBook> lastReadBookList = new ArrayList<>();
    private LinearLayout layoutCheckQueue, layoutSelf;
    /**
     * Backing list of the institute grid; cleared before each parse so adapters never show stale
     * entries after add or return.
     */
    private final List<WonderBook> instituteBookList = new ArrayList<>();
    /**
     * Price from the book-access response; reset to "0.0" when the response is empty or not 200.
     */
    private String insBookPrice = "0.0";
    private String mBookDisplayPrice = "0.0";
    private TextView textViewAllBook, libemptyLayouttextview;
    private TextView textviewMySelf;
    private ImageView imageViewUserPointsAvatar;
    private String bookStatus = "";
    private AVLoadingIndicatorView libraryLoader;
    private FrameLayout disableView;
    private TextView textViewSheetTitle, textViewSheetMessage;
    private TextView buttonSheetpossitive, buttonSheetNagative;
    private ImageView imageViewClosePopup;
    private TextView textViewPackageBookParentBookName;
    private ImageView packageBookCoverImage;
    private ProgressDialog progressDialog;
    private WonderBook selectedBook;
    private final boolean isnewUI = true;
    private final String publicIpAddress = "";
    private final String instituteBatchId = "";
    private final String instituteId = "";
    /**
     * Ids of books that belong to a package. They are collected in displayBookList and then
     * removed from the top-level list, so those books appear only under their parent.
     */
    private final List<PackageBookIdsModel> packageBookOnlyIdsList = new ArrayList<>();
    private List<WonderBook> wonderBookList;
    /**
     * Filled by detectBooksData and read by deleteBooksData. Both run in that order on the
     * RemoveBook background thread, so the list must be built before deletion starts.
     */
    private List<File> detectedFileList;
    private NestedScrollView layoutContainer;
    private ImageView btnBack;
    private WSTextView pageTitle;
    String InstituteName = null;

    @Override
    protected int getLayoutResource() {
        // Layout handed to the base class; every view that init looks up by id comes from this
        // layout.
        return R.layout.activity_institute;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base setup runs first, so the findViewById calls in init and setUpToolBar see the
        // inflated layout.
        super.onCreate(savedInstanceState);
        mContext = this;
        // One try block wraps all setup: any exception is printed and the activity stays open with
        // only the views bound up to that point.
        try {
            // Both extras are read before init, because setUpToolBar uses InstituteName for the
            // title and init requests books with InstituteId.
            if (getIntent().hasExtra("InstitutionId")) {
                InstituteId = getIntent().getStringExtra("InstitutionId");
            }

            if (getIntent().hasExtra("InstitutionName")) {
                InstituteName = getIntent().getStringExtra("InstitutionName");
            }
            init();
            TabLayout bottomNavigationTabLayout = findViewById(R.id.bottom_navigation_tabLayout);
            BottomNavigation bottomNavigation = new BottomNavigation(mContext, this, bottomNavigationTabLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The reverse slide animation runs after finish, which matches the forward slide used when
        // this screen opens other activities.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    private void init() {
        // The toolbar is set up first so the title shows the institution name read in onCreate.
        setUpToolBar();
        ServerTimeHelper.getInstance().refreshAndLogTime();
        sharedPrefs = WonderPrefs.getInstance(this);
        loadingPB = findViewById(R.id.idPBLoading);
        recentReadRecyclerView = findViewById(R.id.recentRead_RecyclerView);
        layoutRecentReads = findViewById(R.id.layout_recent_reads);
        layoutMoreBooks = findViewById(R.id.layout_more_books);
        Emptylayout = findViewById(R.id.Emptylayout);
        layoutCheckQueue = findViewById(R.id.layout_check_queue);
        textViewAllBook = findViewById(R.id.textView_all_book);
        libraryLoader = findViewById(R.id.libraryLoader);
        disableView = findViewById(R.id.disable_view);
        textViewSheetTitle = findViewById(R.id.textView_hading);
        textViewSheetMessage = findViewById(R.id.textView_message);
        buttonSheetpossitive = findViewById(R.id.dialog_button_positive);
        buttonSheetNagative = findViewById(R.id.dialog_button_negative);
        libemptyLayouttextview = findViewById(R.id.libemptytextview);
        imageViewClosePopup = findViewById(R.id.imageview_close_popup);
        bottomSheetBehaviorBookOpt = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet_book_operation));
        // A single progress dialog is created here and shared by the return and delete flows,
        // which set their own message before showing it.
        progressDialog = new ProgressDialog(this);
        layoutContainer = findViewById(R.id.container);
        EbookRecyclerView = findViewById(R.id.EbookRecyclerView);
        // The fetch starts only after every view it touches in its callbacks has been bound above.
        getInstituteBooks(InstituteId);
    }

    private void setUpToolBar() {
        try {
            btnBack = findViewById(R.id.btnBack);
            pageTitle = findViewById(R.id.pageTitle);
            // When the name extra was absent, InstituteName is null and the title view is left
            // empty.
            pageTitle.setText(InstituteName);
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                    finish();
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    // Returns true when a stored last-read progress exists that has not been synced yet
    private boolean checkPendingLastReadUpdate() {
        if (sharedPrefs.getUserLastReadBook() != null) {
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            try {
                // Gson parses the stored JSON string into a WonderBookProgress; malformed text
                // raises one of the caught exceptions, and the method then returns false.
                WonderBookProgress progress = gson.fromJson(sharedPrefs.getUserLastReadBook(), WonderBookProgress.class);
                // The parsed progress is cached in the static lastReadBook even when it is already
                // synced, so later checks such as the one in RemoveBook see the latest stored
                // value.
                lastReadBook = progress;
                if (progress != null) {
                    return !progress.isSynced();
                }
            } catch (NumberFormatException | IllegalStateException | JsonSyntaxException e) {
                // an unreadable stored progress is treated as nothing pending
            }
        }
        return false;
    }

    /**
     * Builds the recent-reads row from the stored read-id history. Each id is matched
     * case-insensitively against mLibraryBookList and the first match is taken. Repeats are then
     * dropped, keeping first-seen order, and the list is reversed. Example: ids ["7","3","7"] give
     * [7,3,7], then [7,3] after de-duplication, and [3,7] after the reverse.
     */
    private void sortBooksByLastRead() {
        try {
            // Clears the flag that the open-book paths set before launching the chapter list.
            isBookOpened = false;
            // Any failure to parse the stored history is caught at the end of the method, and the
            // recent-reads row keeps its previous state.
            JSONArray jsonArray = new JSONArray(sharedPrefs.getReadBookIds());
            if (sharedPrefs.getReadBookIds() != null) {
                if (jsonArray.length() > 0) {
                    lastReadBookList.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {

                        String bookId = jsonArray.get(i).toString();
                        // Ids with no matching library book are skipped silently, so the row can
                        // be shorter than the stored history.
                        for (int j = 0; j < mLibraryBookList.size(); j++) {
                            if (bookId.equalsIgnoreCase(mLibraryBookList.get(j).getID())) {
                                //Added last read books according to id of book
                                WonderBook singleBook = mLibraryBookList.get(j);
                                lastReadBookList.add(singleBook);
                                break;
                            }
                        }
                    }
                    // Create a new LinkedHashSet
                    Set<WonderBook> set = new LinkedHashSet<>();

                    // Add the elements to set
                    set.addAll(lastReadBookList);

                    // Clear the list
                    lastReadBookList.clear();

                    // add the elements of set
                    // with no duplicates to the list
                    lastReadBookList.addAll(set);
                    Collections.reverse(lastReadBookList);
                    if (lastReadBookList.size() > 0) {
                        layoutRecentReads.setVisibility(View.VISIBLE);
                        // This relies on libraryRecentReadAdapter having been created earlier by
                        // displayBookList, which calls getLastReadBooks only after creating it.
                        libraryRecentReadAdapter.setBooks(lastReadBookList, false);
                        recentReadRecyclerView.setAdapter(libraryRecentReadAdapter);
                        libraryRecentReadAdapter.notifyDataSetChanged();
                    } else
                        layoutRecentReads.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getInstituteBooks(String batchId) {
        try {
            // Setting this flag here means package-book parsing in displayBookList is skipped from
            // the first load onward, and the read-id history is not written.
            isInstituteActive = true;
            loadingPB.setVisibility(View.VISIBLE);
            LibraryRepository libraryRepository = new LibraryRepository();
            // Requests page loadPageNo for the given batch id. Success and failure both hide the
            // spinner first, then update the visible sections.
            libraryRepository.fetchInstituteBooks(batchId, String.valueOf(loadPageNo), new ResultListener() {
                @Override
                public void onWSResultSuccess(JSONObject jsonObject, int responseCode) {
                    loadingPB.setVisibility(View.GONE);
                    try {
                        // Case-sensitive substring test on status; any other value takes the else
                        // branch and shows the empty layout.
                        if (jsonObject.optString("status").contains("OK")) {
                            String booksObject = jsonObject.optString("books");
                            JSONArray bookArray = new JSONArray(booksObject);
                            // For a JSON null value optString yields the text "null", and this
                            // test filters that case out so the recent-reads row is left as it
                            // was.
                            if (jsonObject.optString("lastReadBooksForInstitute") != null && !jsonObject.optString("lastReadBooksForInstitute").equalsIgnoreCase("null")) {
                                String recentBooksObject = jsonObject.optString("lastReadBooksForInstitute");
                                JSONArray recentReadArray = new JSONArray(recentBooksObject);
                                instituteLastReadBookList.clear();
                                for (int i = 0; i < recentReadArray.length(); i++) {
                                    JSONObject bookObject = recentReadArray.getJSONObject(i);
                                    String id = bookObject.optString("bookId");
                                    String name = bookObject.optString("bookTitle");
                                    String bookAuthor = bookObject.optString("subject");
                                    // Recent entries use "subject" as the third constructor
                                    // argument, whereas the full book list below uses "publisher".
                                    WonderBook recentBook = new WonderBook(id, name, bookAuthor);
                                    recentBook.setDisplayImage(bookObject.optString("coverImage"));
                                    recentBook.setBatchId(bookObject.optString("batchId"));
                                    recentBook.setInstituteId(bookObject.optString("instituteId"));
                                    recentBook.setExpiryDate(bookObject.optString("expiryDate"));
                                    recentBook.setPrice(bookObject.optString("price"));
                                    instituteLastReadBookList.add(recentBook);
                                }
                                if (instituteLastReadBookList.size() > 0) {
                                    // The adapter is created only once; later fetches reuse it and
                                    // only swap its data.
                                    if (libraryRecentReadAdapter == null || recentReadRecyclerView == null) {
                                        recentReadRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
                                        recentReadRecyclerView.setHasFixedSize(true);
                                        // The data source is opened, queried for ids with the
                                        // "dataUpdated_Library_" prefix and closed in that order.
                                        // The result is kept in notificationStrings, which the
                                        // navigation methods later parse as JSON objects with a
                                        // "bookId" key.
                                        LibraryDataSource dataSource = new LibraryDataSource(mContext, "WonderLibraryUserDB");
                                        dataSource.openDatabase();
                                        notificationStrings = dataSource.findDataIds("dataUpdated_Library_", "", "");
                                        dataSource.close();
                                        libraryRecentReadAdapter = new InstituteRecentReadAdapter(mContext, InstituteActivity.this, notificationStrings);
                                    }
                                    // The list contents are replaced, the list is re-attached and
                                    // the view is notified, so a refetch after add or return
                                    // redraws the row.
                                    libraryRecentReadAdapter.setBooks(instituteLastReadBookList, true);
                                    recentReadRecyclerView.setAdapter(libraryRecentReadAdapter);
                                    libraryRecentReadAdapter.notifyDataSetChanged();
                                    layoutRecentReads.setVisibility(View.VISIBLE);
                                } else {
                                    layoutRecentReads.setVisibility(View.GONE);
                                }

                            }
                            // Cleared before parsing so that refetches triggered after adding or
                            // returning a book replace the grid instead of appending to it.
                            instituteBookList.clear();
                            for (int i = 0; i < bookArray.length(); i++) {
                                JSONObject bookObject = bookArray.getJSONObject(i);
                                WonderBook book = new WonderBook(bookObject.optString("id"), bookObject.optString("title"), bookObject.optString("publisher"));
                                book.setDisplayImage(bookObject.optString("coverImage"));
                                book.setBatchId(bookObject.optString("batchId"));
                                book.setInstituteId(bookObject.optString("instituteId"));
                                book.setPrice(bookObject.optString("price"));
                                book.setBookType(bookObject.optString("bookType"));
                                instituteBookList.add(book);
                            }
                            // As with the recent row, the grid layout manager and adapter are
                            // built once, on the first successful response.
                            if (mEbbokAdapter == null || EbookRecyclerView == null) {

                                // Uses three columns when the isTablet boolean resource is true
                                // and two otherwise.
                                if (getResources().getBoolean(R.bool.isTablet)) {
                                    EbookRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
                                } else {
                                    EbookRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
                                }

                                LibraryDataSource dataSource = new LibraryDataSource(mContext, "WonderLibraryUserDB");
                                dataSource.openDatabase();
                                notificationStrings = dataSource.findDataIds("dataUpdated_Library_", "", "");
                                dataSource.close();
                                mEbbokAdapter = new InstituteContentAdapter(mContext, InstituteActivity.this, notificationStrings);

                            }
                            // The true flag matches the recent-reads call above; displayBookList
                            // passes false for the library variant.
                            mEbbokAdapter.setBooks(instituteBookList, true);
                            EbookRecyclerView.setAdapter(mEbbokAdapter);
                            mEbbokAdapter.notifyDataSetChanged();

                            // A successful fetch reveals the grid, the more-books section, the
                            // check-queue layout and the all-books label, and hides the empty
                            // state.
                            Emptylayout.setVisibility(View.GONE);
                            EbookRecyclerView.setVisibility(View.VISIBLE);
                            layoutMoreBooks.setVisibility(View.VISIBLE);
                            layoutCheckQueue.setVisibility(View.VISIBLE);
                            textViewAllBook.setVisibility(View.VISIBLE);
                        } else {
                            // A status without "OK" hides every book section and shows only the
                            // empty layout.
                            Emptylayout.setVisibility(View.VISIBLE);
                            EbookRecyclerView.setVisibility(View.GONE);
                            layoutRecentReads.setVisibility(View.GONE);
                            layoutMoreBooks.setVisibility(View.GONE);
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }

                @Override
                public void onWSResultFailed(String message, int errorCode) {
                    // On a transport or server failure an error toast for errorCode is shown and
                    // the same empty-state layout is used.
                    loadingPB.setVisibility(View.GONE);
                    Utils.showErrorToast(mContext, errorCode);
                    Emptylayout.setVisibility(View.VISIBLE);
                    EbookRecyclerView.setVisibility(View.GONE);
                    layoutRecentReads.setVisibility(View.GONE);
                    layoutMoreBooks.setVisibility(View.GONE);
                }
            });

        } catch (Exception exception) {
            // Reached only if building or sending the request throws; the spinner is hidden so the
            // screen does not stay in loading state.
            exception.printStackTrace();
            loadingPB.setVisibility(View.GONE);
            Log.e(TAG, "getBookContent", exception);
        }
    }

    /**
     * Loads the full library, online or offline according to the flag. The book list is wrapped in
     * a WonderQuizFinder and stored in application slot zero before displayBookList runs, because
     * displayBookList reads its books from that slot.
     */
    private void getBookContentNew(boolean isInternetAvailable) {
        try {
            //Show book content loader
            showHideLoader(true);

            LibraryRepository libraryRepository = new LibraryRepository();
            libraryRepository.loadLibraryContent(isInternetAvailable, new BookResultListener() {
                @Override
                public void onWSBookResultFailed(String message, int errorCode) {
                    // On failure the whole scroll container is hidden and a fixed retry message
                    // replaces the empty-layout text.
                    Utils.showErrorToast(mContext, errorCode);
                    Emptylayout.setVisibility(View.VISIBLE);
                    EbookRecyclerView.setVisibility(View.GONE);
                    layoutContainer.setVisibility(View.GONE);
                    libemptyLayouttextview.setText("Something went wrong, Please try again.");
                    showHideLoader(false);
                }

                @Override
                public void onWSBookResultSuccess(List<WonderBook> bookList, int errorCode) {
                    WonderQuizFinder quizFinder = new WonderQuizFinder(bookList);
                    WonderPublishApplication.getInstance().setSlotData(quizFinder, WonderPublishApplication.SLOT_ZERO);
                    // Display runs first and the loader is hidden afterwards, so the loader stays
                    // up while the adapters are being rebuilt.
                    displayBookList();
                    showHideLoader(false);
                }
            });
        } catch (Exception exception) {
            Log.e(TAG, "getBookContent", exception);
        }
    }

    //    Display content of book( Books , Display ,public latest book list)
    private void displayBookList() {
        // Copies slot-zero books into mLibraryBookList, filters them, builds fresh adapters and
        // links package books to their parents. It then hides package members from the top level,
        // binds the grid, records that books were shown and starts the last-read sync. An empty
        // slot leads to the empty layout and setBooksDisplayed(false).
        try {
            WonderPublishApplication wonderPublishApplication = WonderPublishApplication.getInstance();
            if (mLibraryBookList == null)
                mLibraryBookList = new ArrayList<>();

            // Cleared before copying so repeated calls after a deletion do not accumulate books.
            mLibraryBookList.clear();
//           Total book show ( library asset)
            WonderQuizFinder finder = wonderPublishApplication.getSlotData(WonderPublishApplication.SLOT_ZERO);
            if (finder != null && finder.getBooks() != null) {
//                Gives list of book assest
                mLibraryBookList.addAll(finder.getBooks());
            }
            List<WonderBook> bookss = new ArrayList<>(mLibraryBookList);
            if (mLibraryBookList != null && mLibraryBookList.size() > 0) {
                Emptylayout.setVisibility(View.GONE);
                EbookRecyclerView.setVisibility(View.VISIBLE);
                layoutMoreBooks.setVisibility(View.VISIBLE);
                // Keep one entry per book id and skip books with a test start date
                List<WonderBook> updatedBookList = new ArrayList<>();
                Set<String> addedBookIds = new HashSet<>();

                for (WonderBook book : mLibraryBookList) {
                    // Example: books A(id 1), B(id 1) and C(id 2, with a test start date) leave
                    // only A, because B repeats an id and C has a non-empty test start date.
                    if (!(book.getTestStartDate() != null && !book.getTestStartDate().isEmpty())) {
                        if (!addedBookIds.contains(book.getID())) {
                            addedBookIds.add(book.getID());
                            updatedBookList.add(book);
                        }
                    }
                }

                // From here on the field points to the filtered list, so the package removal below
                // and later id lookups act on it.
                mLibraryBookList = updatedBookList;

                if (getResources().getBoolean(R.bool.isTablet)) {
                    EbookRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
                } else {
                    EbookRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
                }
                // The recent-reads layout is set here because sortBooksByLastRead only swaps data
                // and does not configure the view.
                recentReadRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
                recentReadRecyclerView.setHasFixedSize(true);
                LibraryDataSource dataSource = new LibraryDataSource(mContext, "WonderLibraryUserDB");
                dataSource.openDatabase();
                notificationStrings = dataSource.findDataIds("dataUpdated_Library_", "", "");
                dataSource.close();
                // Both adapters are rebuilt on every call with the notification ids just read, so
                // any previous adapter instances are dropped.
                mEbbokAdapter = new InstituteContentAdapter(mContext, this, notificationStrings);
                libraryRecentReadAdapter = new InstituteRecentReadAdapter(mContext, this, notificationStrings);
                // Package resolution runs only while isInstituteActive is false; getInstituteBooks
                // sets it during init.
                if (!isInstituteActive) {
                    String packageBookId = "";
                    packageBookOnlyIdsList.clear();


                    for (int i = 0; i < mLibraryBookList.size(); i++) {

                        try {
                            // The ISBN field holds a JSON object with packageBookId,
                            // packageBookIds and showInLibrary keys. A book whose ISBN is not JSON
                            // throws here, and only that book is skipped by the catch at the end
                            // of the loop body.
                            packageBookId = new JSONObject(mLibraryBookList.get(i).getISBN()).optString("packageBookId");
                            String packageBookIds = new JSONObject(mLibraryBookList.get(i).getISBN()).optString("packageBookIds");
                            String showInlibray = new JSONObject(mLibraryBookList.get(i).getISBN()).optString("showInLibrary");
                            wonderPublishApplication = WonderPublishApplication.getInstance();
                            // The finder is stored back in slot zero and the slot is then read for
                            // id lookups in the branches below.
                            wonderPublishApplication.setSlotData(finder, WonderPublishApplication.SLOT_ZERO);
                            WonderQuizFinder quizFinderBook = wonderPublishApplication.getSlotData(WonderPublishApplication.SLOT_ZERO);
                            //Get single Package book id

                            List<WonderBook> bList = new ArrayList<>();
                            // Four mutually exclusive cases are checked in order: a single
                            // packageBookId, a comma list in packageBookId, a comma list in
                            // packageBookIds, and a single packageBookIds. packageBookIds is used
                            // only when packageBookId is empty.
                            if (packageBookId != null && !packageBookId.isEmpty() && !packageBookId.contains(",")) {
                                if (quizFinderBook != null) {
                                    WonderBook packageBook = quizFinderBook.getBookById(packageBookId);
                                    if (packageBook != null) {
                                        // The parent gets a one-item package only when the lookup
                                        // finds the book, but the id is recorded for hiding even
                                        // when it is not found.
                                        mLibraryBookList.get(i).setPackageBook(Collections.singletonList(packageBook));
                                    }
                                }
                                PackageBookIdsModel packageBookIdsModel = new PackageBookIdsModel();
                                packageBookIdsModel.setPackageBookId(packageBookId);
                                packageBookOnlyIdsList.add(packageBookIdsModel);
                            }
                            //Get multiple Package book id
                            else if (packageBookId != null && !packageBookId.isEmpty() && packageBookId.contains(",")) {
                                // Example: "12, 15" splits into "12" and " 15". The lookup trims
                                // each part, while the recorded id keeps the part exactly as
                                // split.
                                List<String> packageBookIdList = Arrays.asList(packageBookId.split(","));
                                List<WonderBook> bookArrayList = new ArrayList<>();

                                for (int l = 0; l < packageBookIdList.size(); l++) {
                                    if (quizFinderBook != null) {
                                        WonderBook packageBook1 = quizFinderBook.getBookById(packageBookIdList.get(l).trim());
                                        if (packageBook1 != null) {
                                            bookArrayList.add(packageBook1);
                                        }
                                    }
                                    PackageBookIdsModel packageBookIdsModel = new PackageBookIdsModel();
                                    packageBookIdsModel.setPackageBookId(packageBookIdList.get(l));
                                    packageBookOnlyIdsList.add(packageBookIdsModel);
                                }

                                // The parent's package list holds only the ids that resolved to a
                                // book, and it may be empty.
                                mLibraryBookList.get(i).setPackageBook(bookArrayList);
                            } else if (packageBookIds != null && !packageBookIds.isEmpty() && packageBookIds.contains(",")) {
                                List<String> packageBookIdList = Arrays.asList(packageBookIds.split(","));
                                List<WonderBook> bookArrayList = new ArrayList<>();

                                for (int l = 0; l < packageBookIdList.size(); l++) {
                                    if (quizFinderBook != null) {
                                        WonderBook packageBook1 = quizFinderBook.getBookById(packageBookIdList.get(l).trim());
                                        if (packageBook1 != null) {
                                            bookArrayList.add(packageBook1);
                                        }
                                    }
                                    PackageBookIdsModel packageBookIdsModel = new PackageBookIdsModel();
                                    packageBookIdsModel.setPackageBookId(packageBookIdList.get(l));
                                    packageBookOnlyIdsList.add(packageBookIdsModel);
                                }
                                mLibraryBookList.get(i).setPackageBook(bookArrayList);
                            } else if (packageBookIds != null && !packageBookIds.isEmpty() && !packageBookIds.contains(",")) {
                                List<WonderBook> bookArrayList = new ArrayList<>();
                                if (quizFinderBook != null) {
                                    WonderBook packageBook1 = quizFinderBook.getBookById(packageBookIds);
                                    if (packageBook1 != null) {
                                        mLibraryBookList.get(i).setPackageBook(Collections.singletonList(packageBook1));
                                    }
                                }
                                PackageBookIdsModel packageBookIdsModel = new PackageBookIdsModel();
                                packageBookIdsModel.setPackageBookId(packageBookIds);
                                packageBookOnlyIdsList.add(packageBookIdsModel);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
                try {
                    // Package books are shown through their parent book, not on their own
                    for (int n = 0; n < packageBookOnlyIdsList.size(); n++) {
                        for (int m = 0; m < mLibraryBookList.size(); m++) {
                            // Comparison is case-insensitive against the recorded ids. The list is
                            // cleared only inside the block above, so when that block is skipped
                            // it still holds ids from an earlier run.
                            if (packageBookOnlyIdsList.get(n).getPackageBookId().equalsIgnoreCase(mLibraryBookList.get(m).getID())) {
                                mLibraryBookList.remove(m);
                            }
                        }
                    }

                    mEbbokAdapter.setBooks(mLibraryBookList, false);
                    EbookRecyclerView.setAdapter(mEbbokAdapter);
                    if (sharedPrefs != null) {
                        // Records in preferences that the library list was shown; the empty-slot
                        // branch below records false.
                        sharedPrefs.setBooksDisplayed(true);
                    }
                    // The last-read sync starts only after the grid is bound and mLibraryBookList
                    // is final, because its callbacks search that list by id.
                    getLastReadBooks();
                } catch (Exception e) {
                    Log.e(TAG, "getBookContent", e);
                }

            } else {
                // No library books: every book section is hidden and the displayed flag is
                // cleared.
                Emptylayout.setVisibility(View.VISIBLE);
                EbookRecyclerView.setVisibility(View.GONE);
                layoutRecentReads.setVisibility(View.GONE);
                layoutMoreBooks.setVisibility(View.GONE);
                if (sharedPrefs != null) {
                    sharedPrefs.setBooksDisplayed(false);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getBookContent", e);
        }
    }

    //    Method get recent read books  (Books --> last read - ( Date list)
    public void getLastReadBooks() {
        try {
            // When online, the server's last-read list is fetched through one of two calls, chosen
            // by whether stored progress is still unsynced. Either way the recent-reads row is
            // then rebuilt from local read-id history, which also happens when offline.
            InternetConnectionChecker internetConnectionChecker = new InternetConnectionChecker();
//            use for if internet present
            if (internetConnectionChecker.isNetworkConnected(getBaseContext())) {
//                Check whether the stored last read progress still has to be synced
                if (checkPendingLastReadUpdate()) {
                    ChapterApi chapterApi = new ChapterApi();

                    chapterApi.getLastReadBooks(new ResultListener() {
                        @Override
                        public void onWSResultSuccess(JSONObject jsonObject, int responseCode) {
                            // If a stored progress parses to a non-null value, the server array is
                            // only saved. Otherwise a new progress is built from the first server
                            // entry and stored.
                            if (sharedPrefs.getUserLastReadBook() != null && !sharedPrefs.getUserLastReadBook().isEmpty()) {
                                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                                lastReadBook = gson.fromJson(sharedPrefs.getUserLastReadBook(), WonderBookProgress.class);
                                if (lastReadBook != null) {
                                    try {
                                        lastReadBook.getLastReadTime();
                                        JSONArray lastReadArray = null;
                                        lastReadArray = jsonObject.getJSONArray("lastReadBooks");
                                        // The whole server array is saved as a string, and the
                                        // existing stored progress is left untouched.
                                        sharedPrefs.setUserLastReadBooks(lastReadArray.toString());
                                    } catch (JSONException e) {
                                        Log.e(TAG, "Error while checking last read");
                                    }
                                } else {
                                    // This branch builds progress from the server without first
                                    // saving the full array, unlike the other three branches.
                                    try {
                                        // getJSONArray and getJSONObject(0) throw when the key is
                                        // missing or the array is empty, and the catch below only
                                        // logs that.
                                        JSONObject jSONObject = jsonObject.getJSONArray("lastReadBooks").getJSONObject(0);
                                        WonderBookProgress bookProgress = new WonderBookProgress();
                                        // getString throws when resourceId is absent. Only a
                                        // resourceId of "0" fills chapter data; for other values
                                        // an empty progress object is still serialized and stored.
                                        if (jSONObject.getString("resourceId") != null) {
                                            if (jSONObject.getString("resourceId").equalsIgnoreCase("0")) {
                                                for (WonderBook book : mLibraryBookList) {
                                                    if (book.getID().equalsIgnoreCase(jSONObject.getString("bookId"))) {
                                                        bookProgress.setBook(book);
                                                        // The loop does not stop at the first match, so the
                                                        // last chapter whose id matches wins. Example:
                                                        // chapter ids [10, 20] and chapterId "20" give index
                                                        // 1.
                                                        for (int i = 0; i < book.getChapters().size(); i++) {
                                                            if (book.getChapters().get(i).getID().equalsIgnoreCase(jSONObject.getString("chapterId"))) {
                                                                bookProgress.setChapterIndex(i);
                                                            }
                                                        }
                                                    }
                                                }
                                                bookProgress.setResourceType("chapter");
                                                bookProgress.setChapterId(jSONObject.getString("chapterId"));
                                                bookProgress.setTitle(jSONObject.getString("title"));
                                                // The progress is stamped with the device's current
                                                // time, not a server time, and marked synced so
                                                // checkPendingLastReadUpdate will report nothing
                                                // pending.
                                                bookProgress.setLastReadTime(System.currentTimeMillis());
                                                bookProgress.setSynced(true);
                                            }
                                        }
                                        // Preferences are fetched again if the field is null,
                                        // since this callback may run after the field was last
                                        // set.
                                        if (sharedPrefs == null) {
                                            sharedPrefs = WonderPrefs.getInstance(getBaseContext());
                                        }
                                        Gson gson1 = new GsonBuilder().disableHtmlEscaping().create();
                                        // disableHtmlEscaping keeps characters such as < and &
                                        // literal in the stored JSON, so the string reads back the
                                        // same when parsed with the same builder.
                                        String lastReadString = gson1.toJson(bookProgress);
                                        Log.d(TAG, "last read: " + lastReadString);
                                        sharedPrefs.setUserLastReadBook(lastReadString);
                                    } catch (JSONException e) {
                                        Log.e(TAG, "JSONException", e);
                                    }
                                }
                            } else {
                                try {
                                    JSONArray lastReadArray = jsonObject.getJSONArray("lastReadBooks");
                                    sharedPrefs.setUserLastReadBooks(lastReadArray.toString());
                                    JSONObject jSONObject = lastReadArray.getJSONObject(0);
                                    WonderBookProgress bookProgress = new WonderBookProgress();

                                    if (jSONObject.getString("resourceId") != null) {
                                        if (jSONObject.getString("resourceId").equalsIgnoreCase("0")) {
                                            for (WonderBook book : mLibraryBookList) {
                                                if (book.getID().equalsIgnoreCase(jSONObject.getString("bookId"))) {
                                                    bookProgress.setBook(book);
                                                    for (int i = 0; i < book.getChapters().size(); i++) {
                                                        if (book.getChapters().get(i).getID().equalsIgnoreCase(jSONObject.getString("chapterId"))) {
                                                            bookProgress.setChapterIndex(i);
                                                        }
                                                    }
                                                }
                                            }
                                            bookProgress.setResourceType("chapter");
                                            bookProgress.setChapterId(jSONObject.getString("chapterId"));
                                            bookProgress.setTitle(jSONObject.getString("title"));
                                            bookProgress.setLastReadTime(System.currentTimeMillis());
                                            bookProgress.setSynced(true);
                                        }
                                    }

                                    if (sharedPrefs == null) {
                                        sharedPrefs = WonderPrefs.getInstance(getBaseContext());
                                    }
                                    Gson gson1 = new GsonBuilder().disableHtmlEscaping().create();

                                    String lastReadString = gson1.toJson(bookProgress);
                                    Log.d(TAG, "last read: " + lastReadString);
                                    sharedPrefs.setUserLastReadBook(lastReadString);
                                } catch (JSONException e) {
                                    Log.e(TAG, "JSONException", e);
                                }
                            }

                        }

                        @Override
                        public void onWSResultFailed(String message, int errorCode) {
                            // A failed fetch only logs; stored progress and history are left
                            // unchanged.
                            Log.e(TAG, "error while getting last read books: " + message);
                        }
                    });
                } else {
                    ChapterApi chapterApi = new ChapterApi();
                    // Reached when nothing is pending or stored progress is unreadable. The
                    // handling mirrors the callback above, except that every path here also saves
                    // the full server array.
                    chapterApi.getLastReadBooks(new ResultListener() {
                        @Override
                        public void onWSResultSuccess(JSONObject jsonObject, int responseCode) {
                            // Logs the whole response body for inspection.
                            Log.d(TAG, "last read books: " + jsonObject.toString());

                            if (sharedPrefs.getUserLastReadBook() != null && !sharedPrefs.getUserLastReadBook().isEmpty()) {
                                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                                // fromJson can also return null for blank input, which sends
                                // control to the else branch that rebuilds progress from the
                                // server.
                                lastReadBook = gson.fromJson(sharedPrefs.getUserLastReadBook(), WonderBookProgress.class);
                                if (lastReadBook != null) {
                                    try {
                                        lastReadBook.getLastReadTime();
                                        JSONArray lastReadArray = null;
                                        lastReadArray = jsonObject.getJSONArray("lastReadBooks");
                                        sharedPrefs.setUserLastReadBooks(lastReadArray.toString());
                                    } catch (JSONException e) {
                                        Log.e(TAG, "Error while checking last read");
                                    }
                                } else {
                                    try {
                                        JSONArray lastReadArray = null;
                                        lastReadArray = jsonObject.getJSONArray("lastReadBooks");
                                        sharedPrefs.setUserLastReadBooks(lastReadArray.toString());
                                        JSONObject jSONObject = lastReadArray.getJSONObject(0);
                                        WonderBookProgress bookProgress = new WonderBookProgress();
                                        if (jSONObject.getString("resourceId") != null) {
                                            if (jSONObject.getString("resourceId").equalsIgnoreCase("0")) {
                                                for (WonderBook book : mLibraryBookList) {
                                                    if (book.getID().equalsIgnoreCase(jSONObject.getString("bookId"))) {
                                                        bookProgress.setBook(book);
                                                        for (int i = 0; i < book.getChapters().size(); i++) {
                                                            if (book.getChapters().get(i).getID().equalsIgnoreCase(jSONObject.getString("chapterId"))) {
                                                                bookProgress.setChapterIndex(i);
                                                            }
                                                        }
                                                    }
                                                }
                                                bookProgress.setResourceType("chapter");
                                                bookProgress.setChapterId(jSONObject.getString("chapterId"));
                                                bookProgress.setTitle(jSONObject.getString("title"));
                                                bookProgress.setLastReadTime(System.currentTimeMillis());
                                                bookProgress.setSynced(true);
                                            }
                                        }
                                        if (sharedPrefs == null) {
                                            sharedPrefs = WonderPrefs.getInstance(getBaseContext());
                                        }
                                        Gson gson1 = new GsonBuilder().disableHtmlEscaping().create();
                                        String lastReadString = gson1.toJson(bookProgress);
                                        Log.d(TAG, "last read: " + lastReadString);
                                        sharedPrefs.setUserLastReadBook(lastReadString);
                                    } catch (JSONException e) {
                                        Log.e(TAG, "JSONException", e);
                                    }
                                }
                            } else {
                                try {
                                    JSONArray lastReadArray = null;
                                    lastReadArray = jsonObject.getJSONArray("lastReadBooks");
                                    // With no stored progress, the server array is saved first,
                                    // then its first entry becomes the new stored progress.
                                    sharedPrefs.setUserLastReadBooks(lastReadArray.toString());
                                    JSONObject jSONObject = lastReadArray.getJSONObject(0);
                                    WonderBookProgress bookProgress = new WonderBookProgress();

                                    if (jSONObject.getString("resourceId") != null) {
                                        if (jSONObject.getString("resourceId").equalsIgnoreCase("0")) {
                                            for (WonderBook book : mLibraryBookList) {
                                                if (book.getID().equalsIgnoreCase(jSONObject.getString("bookId"))) {
                                                    bookProgress.setBook(book);
                                                    for (int i = 0; i < book.getChapters().size(); i++) {
                                                        if (book.getChapters().get(i).getID().equalsIgnoreCase(jSONObject.getString("chapterId"))) {
                                                            bookProgress.setChapterIndex(i);
                                                        }
                                                    }
                                                }
                                            }
                                            bookProgress.setResourceType("chapter");
                                            bookProgress.setChapterId(jSONObject.getString("chapterId"));
                                            bookProgress.setTitle(jSONObject.getString("title"));
                                            bookProgress.setLastReadTime(System.currentTimeMillis());
                                            bookProgress.setSynced(true);
                                        }
                                    }

                                    if (sharedPrefs == null) {
                                        sharedPrefs = WonderPrefs.getInstance(getBaseContext());
                                    }

                                    String lastReadString = null;
                                    // Serialization is guarded separately, including
                                    // StackOverflowError, so a failure in toJson only prints a
                                    // trace and the stored progress keeps its old value.
                                    try {
                                        Gson gson1 = new GsonBuilder().disableHtmlEscaping().create();
                                        lastReadString = gson1.toJson(bookProgress);
                                        Log.d(TAG, "last read: " + lastReadString);
                                        sharedPrefs.setUserLastReadBook(lastReadString);
                                    } catch (StackOverflowError e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } catch (JSONException e) {
                                    Log.e(TAG, "JSONException", e);
                                }

                            }

                        }

                        @Override
                        public void onWSResultFailed(String message, int errorCode) {
                            Log.e(TAG, "error while getting last read books: " + message);
                        }
                    });
                }
            }

//            Sort books by last read when the read history is not empty.
//            Its for showing there last read book on first
            if (sharedPrefs.getReadBookIds() != null && !sharedPrefs.getReadBookIds().contains("[]") && !sharedPrefs.getReadBookIds().isEmpty()) {
                sortBooksByLastRead();
            } else {
                layoutRecentReads.setVisibility(View.GONE);
            }
        } catch (
                Exception e) {
            e.printStackTrace();
        }
    }

    //    On Click
    public void getBookDetailsById(String id, Context context, int position, WonderBook
            instituteBook, boolean isPackageBookAvailable, List<WonderBook> packageBooksList, boolean
                                           isRecentRead, boolean isReturnBook) {
        try {
            // Stored in a field because navigateToChapterListActivity reads it later, after the
            // asynchronous price lookup.
            isReturnBookClicked = isReturnBook;
            // A return action goes straight to the package-or-price path without adding the book
            // to the user.
            if (isReturnBookClicked) {

                checkPackageBookAndBookPrice(id, instituteBook, isPackageBookAvailable, packageBooksList);
            } else {
                // A recent-read tap first tries to add the book to the user's currently reading
                // list, and that path can end in the waiting list flow.
                if (isRecentRead) {
                    addInstituteBookToUserCurrentlyReading(id, instituteBook, isPackageBookAvailable, packageBooksList);

                } else {
                    String packageLibrarycover = "";
                    // Books that have a package open a selection sheet instead of the chapter
                    // list.
                    if (isPackageBookAvailable) {
                        try {
                            packageLibrarycover = ApiEndpoints.BOOK_COVER_IMAGE + "&fileName=" + instituteBook.getDisplayImage() + "&id=" + instituteBook.getID();
                            String isShowInLibrary = new JSONObject(instituteBook.getISBN()).optString("showInLibrary");
                            List<WonderBook> wonderBookList = new ArrayList<>();
                            // When showInLibrary contains "Yes", the parent book is shown as the
                            // first choice, followed by its package books.
                            if (isShowInLibrary.contains("Yes")) {
                                // The loop runs one step past the package size so that index 0
                                // holds the parent. Example: packages P1 and P2 give [parent, P1,
                                // P2].
                                for (int i = 0; i <= packageBooksList.size(); i++) {
                                    if (i == 0) {
                                        wonderBookList.add(i, instituteBook);
                                    } else {
                                        wonderBookList.add(i, packageBooksList.get(i - 1));
                                    }
                                }
                                showBottomSheetDialog(wonderBookList, instituteBook.getTitle(), packageLibrarycover);
                            } else {
                                showBottomSheetDialog(packageBooksList, instituteBook.getTitle(), packageLibrarycover);
                            }
                        } catch (Exception e) {
                            // If the ISBN JSON cannot be read, the sheet falls back to the package
                            // books alone.
                            showBottomSheetDialog(packageBooksList, instituteBook.getTitle(), packageLibrarycover);
                            e.printStackTrace();
                        }
                    } else {
                        JSONArray notificationArray = new JSONArray();
                        // The plain path opens the chapter list directly, without a price lookup,
                        // and marks the intent as not an institute book.
                        Intent chapterListIntent = new Intent(mContext, NewChaptersListActivity.class);
                        chapterListIntent.putExtra("library book", instituteBook);
                        chapterListIntent.putExtra("IS_RETURN_BOOK", isReturnBookClicked);
                        chapterListIntent.putExtra("isInstituteBook", false);
                        // Notifications for this book are moved from the shared list into the
                        // intent, so they are handed over only once. The i-- keeps the index on
                        // the element that shifted into the removed slot. Example:
                        // ["b1","b2","b1"] for id b1 collects both b1 entries.
                        for (int i = 0; i < notificationStrings.size(); i++) {
                            try {
                                JSONObject jsonObject = new JSONObject(notificationStrings.get(i));
                                if (id.equals(jsonObject.getString("bookId"))) {
                                    notificationStrings.remove(i);
                                    i--;
                                    notificationArray.put(jsonObject);
                                }
                            } catch (JSONException e) {
                                Log.e(TAG, "error while getting notification object", e);
                            }
                        }
                        if (notificationArray.length() > 0) {
                            chapterListIntent.putExtra("updatedChapter", notificationArray.toString());
                        }
                        // Cleared here so the chapter list starts with the shop state inactive on
                        // this path.
                        WonderPublishApplication.isActive = false;
                        chapterListIntent.putExtra("SHOW_NEW_HEADER", true);
                        chapterListIntent.putExtra("FROM_SCREEN", "WSLibrary");
                        isBookOpened = true;
//                    sharedPrefs use for which book opened recently .
                        if (sharedPrefs.getReadBookIds() != null && !sharedPrefs.getReadBookIds().isEmpty()) {
                            if (!isInstituteActive) {
                                JSONArray jsonArray = new JSONArray(sharedPrefs.getReadBookIds());
                                readBookList.clear();
                                // Copies the stored ids and appends the opened book id at index
                                // length. Example: stored [4, 9] and opened 5 give [4, 9, 5].
                                // List.toString writes ids without quotes.
                                for (int i = 0; i <= jsonArray.length(); i++) {
                                    if (i != jsonArray.length()) {
                                        readBookList.add(i, jsonArray.get(i).toString());
                                    } else {
                                        readBookList.add(i, instituteBook.getID());
                                    }
                                }
                            }
                        } else if (sharedPrefs.getReadBookIds().isEmpty()) {
                            if (!isInstituteActive) {
                                readBookList.add(0, instituteBook.getID());
                            }
                        }
                        // The history is written only when no institute action has set
                        // isInstituteActive, so opens from the institute grid leave it unchanged.
                        if (!isInstituteActive) {
                            sharedPrefs.setReadBookIds(readBookList.toString());
                        }
                        startActivity(chapterListIntent);
                        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getBookDetailsById", e);
        }
    }

    /**
     * Shared by the return action, the "Start Reading" button and the already-exists response.
     * Package books get the selection sheet, built the same way as in getBookDetailsById, and
     * other books go to the price lookup and then the chapter list.
     */
    private void checkPackageBookAndBookPrice(String id, WonderBook instituteBook, boolean isPackageBookAvailable, List<WonderBook> packageBooksList) {
        try {
            if (isPackageBookAvailable) {
                String packageLibrarycover = "";
                try {
                    packageLibrarycover = ApiEndpoints.BOOK_COVER_IMAGE + "&fileName=" + instituteBook.getDisplayImage() + "&id=" + instituteBook.getID();
                    String isShowInLibrary = new JSONObject(instituteBook.getISBN()).optString("showInLibrary");
                    List<WonderBook> wonderBookList = new ArrayList<>();
                    if (isShowInLibrary.contains("Yes")) {
                        for (int i = 0; i <= packageBooksList.size(); i++) {
                            if (i == 0) {
                                wonderBookList.add(i, instituteBook);
                            } else {
                                wonderBookList.add(i, packageBooksList.get(i - 1));
                            }
                        }
                        showBottomSheetDialog(wonderBookList, instituteBook.getTitle(), packageLibrarycover);
                    } else {
                        showBottomSheetDialog(packageBooksList, instituteBook.getTitle(), packageLibrarycover);
                    }
                } catch (Exception e) {
                    showBottomSheetDialog(packageBooksList, instituteBook.getTitle(), packageLibrarycover);
                    e.printStackTrace();
                }
            } else {
                getBookDetailsForPrice(instituteBook.getID(), instituteBook);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addInstituteBookToUserCurrentlyReading(String id, WonderBook instituteBook, boolean isPackageBookAvailable, List<WonderBook> packageBooksList) {
        try {
            // Marks institute mode before the call, which affects package parsing and history
            // writes elsewhere.
            isInstituteActive = true;
            //Show book content loader
            showHideLoader(true);
            LibraryRepository libraryRepository = new LibraryRepository();
            libraryRepository.addBookToUser(instituteBook.getID(), "", new ResultListener() {
                @Override
                public void onWSResultSuccess(JSONObject jsonObject, int responseCode) {
                    showHideLoader(false);
                    // A status other than Failed or error counts as success; the message then
                    // decides between added, no-license and any other text.
                    if (!jsonObject.optString("status").equalsIgnoreCase("Failed") && !jsonObject.optString("status").equalsIgnoreCase("error")) {
                        // The two tests are the same check for a non-empty object, so a response
                        // counts as added whenever the message equals "added".
                        if (jsonObject.optString("message").equalsIgnoreCase("added") && (jsonObject.length() != 0 || !jsonObject.toString().equals("{}"))) {
                            // The grid is refetched so the new book shows up; the refetch runs
                            // independently of the sheet shown below.
                            getInstituteBooks(InstituteId);
                            // A Handler tied to the callback thread shows the added-book sheet 500
                            // ms later. The refetch is not awaited, so the sheet can appear before
                            // or after the list refreshes.
                            new Handler().postDelayed(() -> {
                                showBottomSheetFroBookOperation("AddBook", "", id, instituteBook, isPackageBookAvailable, packageBooksList);
                            }, 500);
                        } else if (jsonObject.optString("message").equalsIgnoreCase("No license left")) {
                            // With no license left, the flow moves on to the waiting-list check,
                            // which can show the queue position or add the book to the queue.
                            checkBookWaitingListPosition(id, instituteBook, isPackageBookAvailable, packageBooksList);
                        } else {
                            customSnackBar.show(jsonObject.optString("message"), Snackbar.LENGTH_SHORT);
                        }
                    } else {
                        if (jsonObject.optString("status").equalsIgnoreCase("Failed") && jsonObject.optString("message").contains("Book already exists")) {
                            // If the book is already with the user, the flow continues as if it
                            // were opened: package sheet or price lookup, then the chapter list.
                            checkPackageBookAndBookPrice(id, instituteBook, isPackageBookAvailable, packageBooksList);
                        } else {
                            customSnackBar.show(jsonObject.optString("message"), Snackbar.LENGTH_SHORT);
                        }
                    }
                }

                @Override
                public void onWSResultFailed(String message, int errorCode) {
                    Utils.showErrorToast(mContext, errorCode);
                    showHideLoader(false);
                }
            });
        } catch (Exception e) {
            showHideLoader(false);
            Log.e(TAG, "getBookContent", e);
        }
    }

    /**
     * Adds the book to the waiting queue. A non-failed, non-empty answer shows the AddQueue sheet;
     * a failed answer shows its message, or generic text when there is none.
     */
    public void addInstituteBookToUserQueue(String id, WonderBook instituteBook, boolean isPackageBookAvailable, List<WonderBook> packageBooksList) {
        try {
            isInstituteActive = true;
            //Show book content loader
            showHideLoader(true);
            LibraryRepository libraryRepository = new LibraryRepository();
            libraryRepository.addBookToQueue(instituteBook.getID(), "", new ResultListener() {
                @Override
                public void onWSResultSuccess(JSONObject jsonObject, int responseCode) {
                    showHideLoader(false);
                    if (!jsonObject.optString("status").equalsIgnoreCase("Failed") && !jsonObject.optString("status").equalsIgnoreCase("error")) {
                        // An empty success object shows no sheet, and only the loader is hidden.
                        if (jsonObject.length() != 0 || !jsonObject.toString().equals("{}")) {
                            showBottomSheetFroBookOperation("AddQueue", "", id, instituteBook, isPackageBookAvailable, packageBooksList);
                        }
                    } else {
                        if (jsonObject.has("message")) {
                            customSnackBar.show(jsonObject.optString("message"), Snackbar.LENGTH_SHORT);
                        } else {
                            customSnackBar.show("Something went wrong, Please try after some time.", Snackbar.LENGTH_SHORT);
                        }
                    }
                }

                @Override
                public void onWSResultFailed(String message, int errorCode) {
                    Utils.showErrorToast(mContext, errorCode);
                    showHideLoader(false);
                }
            });
        } catch (Exception e) {
            showHideLoader(false);
            Log.e(TAG, "getBookContent", e);
        }

    }

    /**
     * Asks the server for the book's queue state and acts on it: showing the position sheet,
     * reporting a duplicate, or adding the book to the queue directly.
     */
    public void checkBookWaitingListPosition(String id, WonderBook Book, boolean isPackageBookAvailable, List<WonderBook> packageBooksList) {
        try {
            isInstituteActive = true;
            //Show book content loader
            showHideLoader(true);
            LibraryRepository libraryRepository = new LibraryRepository();
            libraryRepository.fetchInstituteBatch(Book.getID(), "", "", new ResultListener() {
                @Override
                public void onWSResultSuccess(JSONObject jsonObject, int responseCode) {
                    showHideLoader(false);
                    // For an empty object has("message") is false, so the generic text is what
                    // appears.
                    if (jsonObject.length() == 0 && jsonObject.toString().equals("{}")) {
                        if (jsonObject.has("message")) {
                            customSnackBar.show(jsonObject.optString("message"), Snackbar.LENGTH_SHORT);
                        } else {
                            customSnackBar.show("Something went wrong, Please try after some time.", Snackbar.LENGTH_SHORT);
                        }
                    } else {
                        // An addToQueue message without an existing queue entry shows the sheet
                        // with the server's queuePosition. The user then confirms through the "Add
                        // book to Waiting list" button.
                        if (jsonObject.has("message") && jsonObject.optString("message").equalsIgnoreCase("addToQueue") && !jsonObject.optString("booksQueueDtl").equalsIgnoreCase("Already Exist")) {
                            showBottomSheetFroBookOperation("AddQueueWithPos", jsonObject.optString("queuePosition"), id, Book, isPackageBookAvailable, packageBooksList);
                        } else {
                            if (jsonObject.has("booksQueueDtl") && jsonObject.optString("booksQueueDtl").equalsIgnoreCase("Already Exist")) {
                                customSnackBar.show("This book is already present in your waiting list.", Snackbar.LENGTH_SHORT);
                            } else {
                                // Any other non-duplicate answer adds the book to the queue
                                // without asking.
                                addInstituteBookToUserQueue(id, Book, isPackageBookAvailable, packageBooksList);
                            }
                        }
                    }
                }

                @Override
                public void onWSResultFailed(String message, int errorCode) {
                    Utils.showErrorToast(mContext, errorCode);
                    showHideLoader(false);
                }
            });
        } catch (Exception e) {
            showHideLoader(false);
            Log.e(TAG, "getBookContent", e);
        }
    }

    public void getPackageBookDetailsById(String packageBookId, Context context, int position, WonderBook
            instituteBook) {
        try {
            // The price lookup and the navigation use instituteBook's own id, not packageBookId.
            getBookDetailsForPrice(instituteBook.getID(), instituteBook);
        } catch (Exception e) {
            Log.e(TAG, "getBookDetailsById", e);
        }
    }

    //    bottom sheet dialog for package book selection
    public void showBottomSheetDialog(List<WonderBook> packageBooksList, String bookName, String
            cover) {
        try {
            // A new view, adapter and dialog are made on each call, and none is kept. The
            // package-book fields only point to the views of the latest dialog.
            View view1 = getLayoutInflater().inflate(R.layout.bottom_sheet_package_book, null);
            textViewPackageBookParentBookName = view1.findViewById(R.id.textView_package_book_parent_title);
            packageBookCoverImage = view1.findViewById(R.id.packagebookcoverimagelibrary);
            packageBookRecyclerView = view1.findViewById(R.id.recyclerView_package_book);
            packageBookRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            packageBookAdapter = new InstitutePackageBookAdapter(mContext, this, packageBooksList);
            packageBookRecyclerView.setAdapter(packageBookAdapter);
            // Concatenation shows the text "null" when bookName is null.
            textViewPackageBookParentBookName.setText("" + bookName);
            // Glide shows the placeholder while loading and on error, cross-fades when the image
            // arrives, and caches both original and transformed images on disk.
            Glide.with(mContext).load(cover).placeholder(R.drawable.book_cover_placeholder).error(R.drawable.book_cover_placeholder).transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()).diskCacheStrategy(DiskCacheStrategy.ALL).into(packageBookCoverImage);
            BottomSheetDialog dialog = new BottomSheetDialog(this);
            dialog.setContentView(view1);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //    Shown bottom sheet on book click
    public void showBottomSheetFroBookOperation(String option, String position, String
            bookId, WonderBook Book, boolean isPackageBookAvailable, List<WonderBook> packageBooksList) {
        try {
            disableView.setVisibility(View.VISIBLE);
            if (option.equalsIgnoreCase("AddQueue")) {
                textViewSheetTitle.setText("Your Book is added to the Waiting list.");
                textViewSheetMessage.setVisibility(View.GONE);
                buttonSheetpossitive.setText("Check Waiting List");
                buttonSheetNagative.setVisibility(View.GONE);
            } else if (option.equalsIgnoreCase("AddQueueWithPos")) {
                textViewSheetTitle.setText("Hey! This book is already issued to another student.");
                textViewSheetMessage.setVisibility(View.VISIBLE);
                textViewSheetMessage.setText("Don't worry! You can still add this book to your waiting list and we will notify you soon.\nYour waiting number #" + position);
                buttonSheetpossitive.setText("Add book to Waiting list");
                buttonSheetNagative.setVisibility(View.GONE);
            } else if (option.equalsIgnoreCase("AddBook")) {
                textViewSheetTitle.setText("Your Book has been added to Your Currently Reading");
                textViewSheetMessage.setVisibility(View.GONE);
                buttonSheetpossitive.setText("Start Reading");
                buttonSheetNagative.setVisibility(View.GONE);
            } else if (option.equalsIgnoreCase("Return")) {
                textViewSheetTitle.setText("Thanks! You’ve successfully returned the\nbook.");
                textViewSheetMessage.setVisibility(View.VISIBLE);
                textViewSheetMessage.setText("Feel free to check other books to keep your learning\ngame!");
                buttonSheetpossitive.setText("View Library");
                buttonSheetNagative.setVisibility(View.VISIBLE);
            }

            // Clicks are routed by the button's current label, so a label set above must match one
            // of these string tests to reach its action.
            buttonSheetpossitive.setOnClickListener(view -> {
                // "Start Reading" toggles the sheet between expanded and collapsed, then opens the
                // book through the package-or-price path.
                if (buttonSheetpossitive.getText().toString().equalsIgnoreCase("Start Reading")) {
                    if (bottomSheetBehaviorBookOpt.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                        bottomSheetBehaviorBookOpt.setState(BottomSheetBehavior.STATE_EXPANDED);
                    } else {
                        bottomSheetBehaviorBookOpt.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                    checkPackageBookAndBookPrice(bookId, Book, isPackageBookAvailable, packageBooksList);
                } else {
                    if (buttonSheetpossitive.getText().toString().equalsIgnoreCase("Check Waiting List")) {
                        if (bottomSheetBehaviorBookOpt.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                            bottomSheetBehaviorBookOpt.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        }
                        Intent intent = new Intent(mContext, WSMyQueueActivity.class);
                        // The waiting-list screen is started with FLAG_ACTIVITY_CLEAR_TASK after
                        // the sheet collapses.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    } else {
                        if (buttonSheetpossitive.getText().toString().equalsIgnoreCase("Add book to Waiting list")) {
                            if (bottomSheetBehaviorBookOpt.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                                bottomSheetBehaviorBookOpt.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            }
                            // Confirming adds the book to the queue, and that request's success
                            // shows the AddQueue sheet.
                            addInstituteBookToUserQueue(bookId, Book, isPackageBookAvailable, packageBooksList);
                        } else {
                            // Labels with no action of their own, such as "View Library", only
                            // collapse the sheet.
                            if (bottomSheetBehaviorBookOpt.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                                bottomSheetBehaviorBookOpt.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            }
                        }
                    }
                }
            });

            // The negative button, shown only for the Return option, and the close icon both just
            // collapse the sheet.
            buttonSheetNagative.setOnClickListener(view -> {
                if (bottomSheetBehaviorBookOpt.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehaviorBookOpt.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            });

            imageViewClosePopup.setOnClickListener(view -> {
                if (bottomSheetBehaviorBookOpt.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehaviorBookOpt.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            });

            // The sheet is expanded only after texts and listeners are set, so its first frame
            // shows the new content.
            bottomSheetBehaviorBookOpt.setState(BottomSheetBehavior.STATE_EXPANDED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void returnBook(WonderBook Book) {
        try {
            selectedBook = Book;
            // The buttons get null listeners and are bound after show(), because AlertDialog
            // creates them only when shown. Binding them this way also stops the dialog from
            // closing on its own.
            AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
            alert.setTitle("Return book!");
            alert.setMessage(selectedBook.getTitle() + "\nAre you sure you want to Return this book from your library?");
            alert.setPositiveButton("RETURN", null);
            alert.setNegativeButton("CANCEL", null);
            AlertDialog dialog = alert.create();
            dialog.show();
            Button buttonPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            buttonPositive.setOnClickListener(view -> {

                try {
                    LibraryRepository libraryRepository = new LibraryRepository();
                    progressDialog.setMessage("Returning book from library.");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    // Sends the book id and batch id. On an "ok" status, compared
                    // case-insensitively, the grid is refetched by the book's batch id and the
                    // Return sheet appears 500 ms later.
                    libraryRepository.returnBook(Book.getID(), Book.getBatchId(), new ResultListener() {
                        @Override
                        public void onWSResultSuccess(JSONObject jsonObject, int responseCode) {
                            progressDialog.dismiss();
                            if (jsonObject.optString("status").equalsIgnoreCase("ok")) {
                                getInstituteBooks(Book.getBatchId());
                                new Handler().postDelayed(() -> {
                                    // The Return option does not use the book arguments, and its
                                    // "View Library" button only collapses the sheet, so nulls are
                                    // passed.
                                    showBottomSheetFroBookOperation("Return", "", "", null, false, null);
                                }, 500);
                            } else {
                                customSnackBar.show("Something went wrong, Please try after some time.", Snackbar.LENGTH_SHORT);
                            }
                        }

                        @Override
                        public void onWSResultFailed(String message, int errorCode) {
                            progressDialog.dismiss();
                            Utils.showErrorToast(mContext, errorCode);
                        }
                    });
                } catch (Exception exception) {
                    progressDialog.dismiss();
                    Log.e(TAG, "getBookContent", exception);
                }

                // The confirmation closes right after the request is sent, while the progress
                // dialog stays up until the response arrives.
                dialog.dismiss();
            });
            Button buttonNativBtn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

            buttonNativBtn.setOnClickListener(view -> {
                dialog.dismiss();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showDeleteAlertDialog(WonderBook bookssssss) {
        try {
            // The book is kept in selectedBook, which the server callback, RemoveBook and
            // deleteBooksData all read later.
            selectedBook = bookssssss;
            AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
            alert.setTitle("Delete book!");
            alert.setMessage(selectedBook.getTitle() + "\n\nAre you sure you want to remove this book from library?");
            alert.setPositiveButton("DELETE", null);
            alert.setNegativeButton("CANCEL", null);
            AlertDialog dialog = alert.create();
            dialog.show();
            Button buttonPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            buttonPositive.setOnClickListener(view -> {
                LibraryRepository libraryRepository = new LibraryRepository();
                progressDialog.setMessage("Removing book from library.");
                progressDialog.setCancelable(false);
                progressDialog.show();
                libraryRepository.removeBookFromLibrary(selectedBook.getID(), new ResultListener() {
                    @Override
                    public void onWSResultSuccess(JSONObject jsonObject, int responseCode) {
                        // After server removal, local files and database rows are removed off the
                        // main thread. The progress dialog stays up until RemoveBook finishes.
                        new RemoveBook().execute(Arrays.asList(selectedBook));
                    }

                    @Override
                    public void onWSResultFailed(String message, int errorCode) {
                        Utils.showErrorToast(mContext, errorCode);
                        // On failure the dialog is made cancelable again before being dismissed,
                        // undoing the setting made when it was shown.
                        progressDialog.setCancelable(true);
                        progressDialog.dismiss();
                    }
                });
                dialog.dismiss();
            });
            Button buttonNativBtn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

            buttonNativBtn.setOnClickListener(view -> {
                dialog.dismiss();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deleteChildRecursive(File file) {
        try {
            // File.delete removes files and only empty directories. The recursion empties each
            // subdirectory, and the last delete removes this folder once it is empty.
            if (file.isDirectory()) {
                for (File file2 : file.listFiles()) {
                    file2.delete();
                    deleteChildRecursive(file2);
                }
            }
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans three folder levels under the external files directory for folders named like the
     * first book's id. It records them and their cache mirrors for deletion, and stores their
     * total size in bytes as a string in the book's list price.
     */
    private void detectBooksData(List<WonderBook> wonderBook) {
        try {
            wonderBookList = new ArrayList<>();
            detectedFileList = new ArrayList<>();
            // The layout is expected to be publisher/sub-publisher/book folders, and every entry
            // at each level is looked at.
            File directoryFolder = new File(getExternalFilesDir(null) + "/.Books2Mojo/");
            // listFiles is checked for null and emptiness at each level, because it returns null
            // for paths that are not readable directories.
            if (directoryFolder.exists() && (directoryFolder.listFiles() != null && directoryFolder.listFiles().length != 0)) {
                File[] folders = directoryFolder.listFiles();
                for (File publisherFolder : folders) {
                    if (publisherFolder.listFiles() == null || publisherFolder.listFiles().length == 0) continue;
                    for (File subPublisherFolder : publisherFolder.listFiles()) {
                    if (subPublisherFolder.listFiles() != null && subPublisherFolder.listFiles().length != 0) {
                        for (File bookFolder : subPublisherFolder.listFiles()) {
                        // A folder matches when the book id equals the folder name.
                        if (wonderBook.get(0).getID().equals(bookFolder.getName())) {
                            WonderBook book = wonderBook.get(0);
                            double size = dirSize(bookFolder);
                            // The cache mirror path is formed by swapping one path segment; its
                            // size is added only when it exists.
                            String bookCacheFolderName = bookFolder.getPath().replace("/.Books2Mojo/", "/.BooksMojo/");
                            File file = new File(bookCacheFolderName);
                            double cacheSize = 0;
                            if (file.exists()) {
                                cacheSize = dirSize(file);
                                if (cacheSize > 0) {
                                    // A non-empty cache is recorded even when the book folder
                                    // itself turns out empty and is skipped below.
                                    detectedFileList.add(file);
                                }
                            }
                            // Folders holding zero bytes are not recorded and add nothing to the
                            // size.
                            if (size < 1) {
                                continue;
                            }
                            detectedFileList.add(bookFolder);
                            if (!wonderBookList.contains(book)) {
                                // Example: a 2048-byte folder with a 512-byte cache gives
                                // "2560.0". A second match elsewhere adds to it, so 1000 more
                                // bytes give "3560.0".
                                book.setListPrice(String.valueOf((size + cacheSize)));
                                wonderBookList.add(book);
                            } else {
                                book = wonderBookList.get(wonderBookList.indexOf(book));
                                double totalSize = Double.valueOf(book.getListPrice());
                                book.setListPrice(String.valueOf(totalSize + (size + cacheSize)));
                                wonderBookList.set(wonderBookList.indexOf(book), book);
                            }
                        }
                        }
                    }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the book's videos, every folder found by detectBooksData together with its mirror,
     * and the book's database rows. It must run after detectBooksData on the same thread.
     */
    private void deleteBooksData() {
        try {
            LibraryDataSource dataSource = new LibraryDataSource(mContext, "WonderLibraryUserDB");

            File file = new File(mContext.getExternalFilesDir(null) + "/.Videos/");
            if (file.exists()) {
                // Deletes the videos whose names start with the book id
                File[] lstFiles = file.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String str) {
                        if (str.startsWith(selectedBook.getID())) {
                            new File(dir, str).delete();
                        }
                        return false;
                    }
                });
            }

            // The database stays open through the file deletion and is closed after both
            // deleteBookData calls.
            dataSource.openDatabase();
            for (int i = 0; i < detectedFileList.size(); i++) {
                deleteChildRecursive(detectedFileList.get(i));
                // For a folder already under the cache path the replace changes nothing, and that
                // folder was just deleted, so exists() is false and nothing is done twice.
                File openCV = new File(detectedFileList.get(i).getAbsolutePath().replace("/.Books2Mojo/", "/.BooksMojo/"));
                if(openCV.exists()){
                    deleteChildRecursive(openCV);
                }
            }
            List<String> booksList = Arrays.asList(selectedBook.getID());
            dataSource.deleteBookData(booksList);
            // The same id is passed once in a list and once on its own, through two deleteBookData
            // overloads.
            dataSource.deleteBookData(selectedBook.getID());
            dataSource.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds up the lengths of all files beneath the folder recursively; a missing path gives 0.
     * Example: a 100-byte file plus a subfolder holding 50 bytes gives 150.
     */
    private long dirSize(File directory) {
        long length = 0;
        if (directory.exists()) {
            File[] fileArr = directory.listFiles();
            for (int i = 0; i < fileArr.length; i++) {
                length += fileArr[i].isDirectory() ? dirSize(fileArr[i]) : fileArr[i].length();
            }
        }
        return length;
    }

    /**
     * Runs detection and then deletion in the background, in that order because deletion reads the
     * list detection builds. The UI is updated afterwards on the main thread.
     */
    private class RemoveBook extends AsyncTask<List<WonderBook>, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @SafeVarargs
        @Override
        protected final Void doInBackground(List<WonderBook>... lstBooks) {
            detectBooksData(lstBooks[0]);
            deleteBooksData();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // Shows the success message, re-enables cancelling on the progress dialog and
                // closes it before refreshing any data.
                customSnackBar.show("Book has been deleted successfully.", Snackbar.LENGTH_SHORT);
                isDeleteBook = true;
                progressDialog.setCancelable(true);
                progressDialog.dismiss();

//        Remove deleted book from last read
                if (selectedBook != null && lastReadBook != null && lastReadBook.getBook() != null && lastReadBook.getBook().getID().equalsIgnoreCase(selectedBook.getID())) {
                    sharedPrefs.setUserLastReadBook("");
                    getLastReadBooks();
                }
                InternetConnectionChecker internetConnectionChecker = new InternetConnectionChecker();
                // Reloads the library with the current connectivity, which runs displayBookList
                // again and rebuilds both adapters.
                getBookContentNew(internetConnectionChecker.isNetworkConnected(getBaseContext()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    //    Method for price of book changes
    public void getBookDetailsForPrice(String id, WonderBook
            instituteBook) {
        try {
            isInstituteActive = isInstituteActive;
            showHideLoader(true);
            LibraryRepository libraryRepository = new LibraryRepository();
            // Asks for the book's access details. The price fields are set from the answer, and
            // the chapter list opens only on a successful callback; on failure only a toast is
            // shown.
            libraryRepository.fetchBookAccess(id, new ResultListener() {
                @Override
                public void onWSResultSuccess(JSONObject jsonObject, int responseCode) {
                    try {
                        showHideLoader(false);
                        // An empty object resets both prices to "0.0", which makes the book count
                        // as free.
                        if (jsonObject.length() == 0 && jsonObject.toString().equals("{}")) {
                            insBookPrice = "0.0";
                            mBookDisplayPrice = "0.0";
                        } else {
                            if (responseCode == 200) {
                                bookStatus = jsonObject.optString("status");
                                // isPublishedBook changes only on a 200 response, so other
                                // outcomes reuse the value from the previous lookup.
                                isPublishedBook = bookStatus.equalsIgnoreCase("published");
                                // optString returns an empty string for a missing key, so both
                                // price fields always take the response's value here.
                                if (jsonObject.optString("price") != null) {
                                    insBookPrice = jsonObject.optString("price");
                                }
                                if (jsonObject.optString("listPrice") != null) {
                                    mBookDisplayPrice = jsonObject.optString("listPrice");
                                }
                            } else {
                                insBookPrice = "0.0";
                                mBookDisplayPrice = "0.0";
                            }
                        }
                        navigateToChapterListActivity(id, instituteBook, insBookPrice, mBookDisplayPrice, isPublishedBook);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onWSResultFailed(String message, int errorCode) {
                    Utils.showErrorToast(mContext, errorCode);
                    showHideLoader(false);
                }
            });
        } catch (Exception e) {
            showHideLoader(false);
            Log.e(TAG, "getBookContent", e);
        }
    }

    /**
     * Opens the chapter list with the book's details and a free or paid mode. A price of "null",
     * "0.0" or "0", compared case-insensitively, counts as free. Example: price "0" with a
     * published status sets shop view true; price "149" is paid and sends bookPrice "149".
     */
    private void navigateToChapterListActivity(String id, WonderBook
            instituteBook, String price, String displayPrice, boolean isLaunchable) {
        try {
            JSONArray notificationArray = new JSONArray();
            Intent chapterListIntent = new Intent(mContext, NewChaptersListActivity.class);
            chapterListIntent.putExtra("library book", instituteBook);
            chapterListIntent.putExtra("IS_RETURN_BOOK", isReturnBookClicked);
            // As in getBookDetailsById, matching notifications are moved out of the shared list
            // into the intent, and i-- keeps the index aligned after each removal.
            for (int i = 0; i < notificationStrings.size(); i++) {
                try {
                    JSONObject jsonObject = new JSONObject(notificationStrings.get(i));
                    if (id.equals(jsonObject.getString("bookId"))) {
                        notificationStrings.remove(i);
                        i--;
                        notificationArray.put(jsonObject);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "error while getting notification object", e);
                }
            }
            if (notificationArray.length() > 0) {
                chapterListIntent.putExtra("updatedChapter", notificationArray.toString());
            }
            WonderPublishApplication.isActive = false;
            chapterListIntent.putExtra("SHOW_NEW_HEADER", true);
            chapterListIntent.putExtra("FROM_SCREEN", "WSLibrary");
            chapterListIntent.putExtra("book id", id);
            chapterListIntent.putExtra("bookName", instituteBook.getTitle());
            chapterListIntent.putExtra("bookDesc", instituteBook.getDescription());
            chapterListIntent.putExtra("from", true);
            chapterListIntent.putExtra("bookAuthor", instituteBook.getAuthor());
            chapterListIntent.putExtra("bookCoverImage", instituteBook.getDisplayImage());
            chapterListIntent.putExtra("bookDisplayPrice", displayPrice);
            chapterListIntent.putExtra("isInstituteBook", true);

            if (price.equalsIgnoreCase("null") || price.equalsIgnoreCase("0.0") || price.equalsIgnoreCase("0")) {
                // Only a free and published book turns shop view and the application's isActive
                // flag on; every other case turns both off.
                if (isLaunchable) {
                    chapterListIntent.putExtra("bookValue", "free");
                    WonderPublishApplication.isActive = true;
                    chapterListIntent.putExtra("shop view", true);
                    isFreeBook = true;
                } else {
                    chapterListIntent.putExtra("bookValue", "free");
                    WonderPublishApplication.isActive = false;
                    chapterListIntent.putExtra("shop view", false);
                    isFreeBook = true;
                }
            } else {
                chapterListIntent.putExtra("bookValue", "paid");
                chapterListIntent.putExtra("bookPrice", price);
                WonderPublishApplication.isActive = false;
                chapterListIntent.putExtra("shop view", false);
                isFreeBook = false;
            }
            //In this If Book Opened It marks as last Read
            isBookOpened = true;
            if (sharedPrefs.getReadBookIds() != null && !sharedPrefs.getReadBookIds().isEmpty()) {
                if (!isInstituteActive) {
                    JSONArray jsonArray = new JSONArray(sharedPrefs.getReadBookIds());
                    readBookList.clear();
                    // Appends the opened id after the stored history, the same way
                    // getBookDetailsById does, and skips this while institute mode is active.
                    for (int i = 0; i <= jsonArray.length(); i++) {
                        if (i != jsonArray.length()) {
                            readBookList.add(i, jsonArray.get(i).toString());
                        } else {
                            readBookList.add(i, instituteBook.getID());
                        }
                    }
                }
            } else if (sharedPrefs.getReadBookIds().isEmpty()) {
                if (!isInstituteActive) {
                    readBookList.add(0, instituteBook.getID());
                }
            }
            if (!isInstituteActive) {
                sharedPrefs.setReadBookIds(readBookList.toString());
            }
            startActivity(chapterListIntent);
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Animates the shared loader in or out. Each add, queue, waiting-list and price request pairs
     * a show with a hide on success, failure and setup exception.
     */
    public void showHideLoader(Boolean isLoadingVisible) {
        if (isLoadingVisible) {
            libraryLoader.smoothToShow();
        } else {
            libraryLoader.smoothToHide();
        }
    }
}
