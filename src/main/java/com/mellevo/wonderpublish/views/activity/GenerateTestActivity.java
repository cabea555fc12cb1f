/*
 * Runs a four-page test generator inside a bottom sheet: book selection, chapter selection, test
 * type and difficulty, and question count, each page a fragment in a pager that cannot be swiped.
 * Fragments call back through the listener methods, and each request callback fetches data from
 * TestGenerator and pushes the result into the next page. onBottomSheetNext dispatches on a
 * context string to move forward. Choices travel through shared state: mTestGenBooksList,
 * typeList, testQuestions, the two skip flags, and static WonderSession values read when the quiz
 * is fetched. A final fetch opens PracticeActivity with the question JSON, tears down the
 * generator fragments and finishes this activity.
 */
package com.mellevo.wonderpublish.views.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.callbacks.BookResultListener;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.LibraryRepository;
import com.android.wslibrary.chapter.TestGenerator;
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderQuizFinder;
import com.android.wslibrary.models.WonderSection;
import com.android.wslibrary.models.WonderSectionItem;
import com.android.wslibrary.models.WonderLabels;
import com.android.wslibrary.models.WonderSession;
import com.android.wslibrary.prefs.WonderPrefs;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.utils.CustomBottomSheetBehavior;
import com.mellevo.wonderpublish.utils.CustomViewPager;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;
import com.mellevo.wonderpublish.utils.InternetConnectionChecker;
import com.mellevo.wonderpublish.utils.SignOutHelper;
import com.mellevo.wonderpublish.views.ServerResponseProcessingEngine;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.adapters.CustomFragmentAdapter;
import com.mellevo.wonderpublish.views.fragment.TestGenMCQTypeFragment;
import com.mellevo.wonderpublish.views.fragment.WSTestGenBooksFragment;
import com.mellevo.wonderpublish.views.fragment.WSTestGenChapterFragment;
import com.mellevo.wonderpublish.views.fragment.WSTestGenMCQTypeNumberFragment;
import com.mellevo.wonderpublish.views.fragment.WSTestGenNumqsFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the four fragment listener interfaces so each page can ask this activity for data or
 * navigation. Every page change and network call is driven from here, not from inside the
 * fragments.
 */
public class GenerateTestActivity extends BaseActivity implements WSTestGenBooksFragment.OnFragmentInteractionListener,
        WSTestGenChapterFragment.OnFragmentInteractionListener, WSTestGenMCQTypeNumberFragment.OnFragmentInteractionListener,
        WSTestGenNumqsFragment.OnFragmentInteractionListener {
    /**
     * Set to this activity in onCreate and captured by the network callbacks for toasts, local
     * database access and intents.
     */
    Context mContext;
    /**
     * Bound by ButterKnife but reassigned in startTestGen through findViewById, so the container
     * looked up there is the one actually used.
     */
    @BindView(R.id.testgenlayoutcontainer)
    RelativeLayout mTestGenBottomSheet;
    @BindView(R.id.testgencontainer)
    CustomViewPager testGenViewPager;
    /**
     * Shown and hidden through showHideLoader, which the question-count page can also drive
     * through onTestGenNumqsFragInteraction.
     */
    @BindView(R.id.mainloader)
    AVLoadingIndicatorView mainLoader;
    /**
     * Log tag shared by every log call in this class except the passage log in the quiz callbacks.
     */
    private static final String TAG = "HistoryActivity";
    /**
     * The four pager pages, created lazily in startTestGen and set back to null in
     * closeSingleChapTestGen. Their order in the adapter fixes page indexes 0 to 3.
     */
    private WSTestGenBooksFragment mTestGenBooksFrag;
    private WSTestGenChapterFragment mTestGenChapterFrag;
    private WSTestGenMCQTypeNumberFragment mTestGenMCQTypeFrag;
    private WSTestGenNumqsFragment mTestGenNumqsFrag;
    /**
     * Selection last passed to onBottomSheetNext, which always overwrites it, even with null.
     * onChapterListRequest reads it, so it must hold a non-empty list before that call.
     */
    private List<WonderBook> mTestGenBooksList;
    private CustomFragmentAdapter testGenAdapter;
    private BottomSheetBehavior bottomSheetBehavior;
    private final boolean showDashboard = false;
    private final boolean forBrowseMore = false;
    private ImageView btnBack;
    private WSTextView pageTitle;
    /**
     * Per-difficulty rows from the latest quiz-levels response. The testgentypes step scans them
     * for a diffLevel matching the chosen level and reads that row's count.
     */
    private ArrayList<JSONObject> testQuestions;
    /**
     * Test types from the latest quiz-types response. The level response reuses it to rebuild the
     * type selector.
     */
    private List<String> typeList;
    /**
     * Each flag is set when the server offered exactly one type or one level, so that choice was
     * made automatically. When both are set, back from page 3 skips page 2.
     */
    private boolean testGenTypeSkip, testGenDiffLevelSkip;

    /**
     * Layout id handed to BaseActivity. The bottom sheet and pager ids looked up in startTestGen
     * must exist in this layout.
     */
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_generate_test;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding runs before init so the bound views exist when the generator pages are built.
        ButterKnife.bind(this);
        mContext = GenerateTestActivity.this;
        init();
    }

    private void init() {
        try {
            setUpToolBar();
            // The generator always starts in "multiple books" mode. That string goes to the
            // factories of three of the four fragments.
            startTestGen("multiple books");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On API 21 and above, colors the status and navigation bars with gradientColorEnd and clears
     * the light-status-bar flag, so the status icons are drawn light on that color.
     */
    private void setUpToolBar() {
        try {
            int currentapiVersion = Build.VERSION.SDK_INT;
            if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(ContextCompat.getColor(this, R.color.gradientColorEnd));
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.gradientColorEnd));
                View decorView = getWindow().getDecorView();
                // ANDing with the complement removes only the light-status-bar bit and keeps every
                // other visibility flag as it was.
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single place that toggles the main loader: true shows it and false hides it, both with the
     * indicator's smooth animation.
     */
    private void showHideLoader(boolean status) {
        try {
            if (status) {
                mainLoader.smoothToShow();
            } else {
                mainLoader.smoothToHide();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the generator: finds the sheet and the pager inside it, configures the bottom sheet
     * behavior and registers CustomBottomSheetCallBack, then fills a fresh adapter with the four
     * fragments in a fixed order.
     */
    private void startTestGen(String testgenType) {
        try {
            mTestGenBottomSheet = findViewById(R.id.testgenlayoutcontainer);
            testGenViewPager = mTestGenBottomSheet.findViewById(R.id.testgencontainer);
            bottomSheetBehavior = BottomSheetBehavior.from(mTestGenBottomSheet);
            bottomSheetBehavior.setHideable(true);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            bottomSheetBehavior.addBottomSheetCallback(new CustomBottomSheetCallBack());
            testGenAdapter = new CustomFragmentAdapter(getSupportFragmentManager());
            // Existing fragments are reused, so a repeated call keeps their state. Only the
            // adapter is created anew each time.
            if (mTestGenBooksFrag == null) {
                mTestGenBooksFrag = WSTestGenBooksFragment.newInstance(testgenType);
            }
            if (mTestGenChapterFrag == null) {
                mTestGenChapterFrag = WSTestGenChapterFragment.newInstance(testgenType);
            }
            if (mTestGenMCQTypeFrag == null) {
                mTestGenMCQTypeFrag = WSTestGenMCQTypeNumberFragment.newInstance(testgenType, "");
            }

            if (mTestGenNumqsFrag == null) {
                mTestGenNumqsFrag = new WSTestGenNumqsFragment();
            }
            // Insertion order sets the page indexes: books 0, chapters 1, type and level 2,
            // question count 3. The back and next logic hard-codes these numbers.
            testGenAdapter.addFragment(mTestGenBooksFrag, "");
            testGenAdapter.addFragment(mTestGenChapterFrag, "");
            testGenAdapter.addFragment(mTestGenMCQTypeFrag, "");
            testGenAdapter.addFragment(mTestGenNumqsFrag, "");
            // Swiping is turned off, so only the next and back callbacks change pages.
            testGenViewPager.setPagingEnabled(false);
            testGenViewPager.setAdapter(testGenAdapter);
            // A limit of 4 with four pages keeps every page alive, so views and selections survive
            // moving between pages.
            testGenViewPager.setOffscreenPageLimit(4);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * System back leaves the whole generator, not just the current page. In-sheet back goes
     * through onBottomSheetBack instead.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Placed after finish so this exit uses the right-slide animation pair.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);

    }

    /**
     * Required by a listener interface; no action is taken.
     */
    @Override
    public void onChildFragmentInteraction(Uri uri) {

    }

    @Override
    public void onTestGenFragmentInteraction(Uri uri) {
        //nothing to implement
    }

    /**
     * Lets the question-count page show or hide the activity-level loader during its own work.
     */
    @Override
    public void onTestGenNumqsFragInteraction(Boolean loaderStatus) {
        showHideLoader(loaderStatus);
    }

    @Override
    public void onTestGenNumqsRequest() {
        //nothing to implement
    }

    /**
     * Number of questions the server offers for the chosen type and difficulty level, read from
     * the latest quiz-levels rows; 0 while either is unset or no row matches.
     */
    @Override
    public int getAvailableQuestions() {
        if (testQuestions != null && WonderSession.getTestType() != null && !WonderSession.getTestType().isEmpty()
                && WonderSession.getDifficultyLevel() != null) {
            for (JSONObject row : testQuestions) {
                if (WonderSession.getDifficultyLevel().equalsIgnoreCase(row.optString("diffLevel"))) {
                    return row.optInt("count");
                }
            }
        }
        return 0;
    }

    /**
     * Fetches the books that have tests and keeps only those whose id is also found in the local
     * user library database. That filtered list goes to the books page. When nothing matches, it
     * refreshes the shelf from the server through getUserMyShelfBooks and filters again.
     */
    @Override
    public void onBooksListRequest() {
        // Checked before any request. When offline, a snackbar is shown and nothing else happens.
        Boolean isNetworkConnected = new InternetConnectionChecker().isNetworkConnected(GenerateTestActivity.this);
        if (isNetworkConnected) {
            TestGenerator repository = new TestGenerator();
            repository.getTestBooks(new ResultListener() {
                @Override
                public void onWSResultFailed(String failureReason, int errorCode) {
                    // 401 is treated as an expired session: a dialog with a sign-out action
                    // appears. The error toast and the step back run for every failure code, 401
                    // included.
                    if (errorCode == 401) {
                        showSessionTimeOutDialog(() -> {
                            SignOutHelper signOutHelper = new SignOutHelper(mContext, null, null, "");
                        });
                    }
                    Utils.showErrorToast(mContext, errorCode);
                    // Goes back one page, or handles the sheet itself when already on the first
                    // page.
                    onBottomSheetBack();
                }

                @Override
                public void onWSResultSuccess(JSONObject resultdata, int errorCode) {
                    try {
                        Log.d(TAG, "Test Book List: " + resultdata.toString());
                        List<WonderBook> mTestGenBooksList = new ArrayList<>();
                        // Books are expected under "books", and each entry's "id" is looked up in
                        // the local database.
                        final JSONArray bookListJSONArray = resultdata.optJSONArray("books");
                        for (int index = 0; index < bookListJSONArray.length(); index++) {
                            try {
                                JSONObject explrObj = bookListJSONArray.getJSONObject(index);
                                // A connection is opened and closed for every entry, and
                                // getUserBook is called twice when a book is found.
                                LibraryDataSource dataSource = new LibraryDataSource(mContext, "WonderLibraryUserDB");
                                dataSource.openDatabase();
                                // Server books missing from the local database are skipped. For
                                // example, server ids 5, 7 and 9 with only 7 stored locally give a
                                // one-book list.
                                if (dataSource.getUserBook(explrObj.get("id").toString()) != null) {
                                    mTestGenBooksList.add(dataSource.getUserBook(explrObj.get("id").toString()));
                                }
                                dataSource.close();
                            } catch (JSONException e) {
                                // A malformed entry is logged and skipped without ending the loop.
                                Log.e(TAG, "JSONException", e);
                            }
                        }
                        if (mTestGenBooksList.size() > 0) {
                            // If closeSingleChapTestGen has cleared the field, a new bare instance
                            // receives the list instead.
                            if (mTestGenBooksFrag != null) {
                                mTestGenBooksFrag.onTestGenertorResponse(mTestGenBooksList);
                            } else {
                                mTestGenBooksFrag = new WSTestGenBooksFragment();
                                mTestGenBooksFrag.onTestGenertorResponse(mTestGenBooksList);
                            }
                        } else {
                            if (mTestGenBooksList.size() == 0) {
                                // The connectivity value captured before the request decides
                                // between refreshing the shelf and showing the offline message.
                                if (isNetworkConnected) {
                                    // Passes on the original response so the shelf refresh can
                                    // rerun the same id filter once the local library is updated.
                                    getUserMyShelfBooks(true, resultdata);
                                } else {
                                    customSnackBar.show("Please connect to internet first.", Snackbar.LENGTH_SHORT);
                                }
                            } else {
                                if (WonderPrefs.getInstance(GenerateTestActivity.this).getChapterOpen() != null && WonderPrefs.getInstance(GenerateTestActivity.this).getChapterOpen() == 1) {
                                    finish();
                                    overridePendingTransition(0, 0);
                                    startActivity(getIntent());
                                    overridePendingTransition(0, 0);
                                } else {
                                    Toast.makeText(GenerateTestActivity.this, "No books with quiz were found in your library.", Toast.LENGTH_SHORT).show();
                                    closeSingleChapTestGen();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } else {
            customSnackBar.show("Please connect to internet first", Snackbar.LENGTH_SHORT);
        }
    }

    /**
     * Refreshes the user's library from the server and stores it in application slot zero, wrapped
     * in a WonderQuizFinder. It then repeats the id filter over resultdata's books against the
     * local database. allBooks is passed straight through to fetchLibraryBooks.
     */
    private void getUserMyShelfBooks(boolean allBooks, JSONObject resultdata) {
        try {
            // The loader stays visible until one of the two callbacks hides it.
            showHideLoader(true);
            LibraryRepository libraryRepository = new LibraryRepository();
            libraryRepository.fetchLibraryBooks(allBooks, new BookResultListener() {
                @Override
                public void onWSBookResultFailed(String failureReason, int errorCode) {
                    Utils.showErrorToast(mContext, errorCode);
                    showHideLoader(false);
                }

                @Override
                public void onWSBookResultSuccess(List<WonderBook> wonderBooks, int errorCode) {
                    // The fetched books are cached globally, but the filter below still reads from
                    // the local database, not from wonderBooks.
                    WonderPublishApplication.getInstance().setSlotData(new WonderQuizFinder(wonderBooks), WonderPublishApplication.SLOT_ZERO);
                    showHideLoader(false);
                    List<WonderBook> mTestGenBooksList = new ArrayList<>();
                    final JSONArray bookListJSONArray = resultdata.optJSONArray("books");
                    for (int index = 0; index < bookListJSONArray.length(); index++) {
                        try {
                            JSONObject explrObj = bookListJSONArray.getJSONObject(index);
                            LibraryDataSource dataSource = new LibraryDataSource(mContext, "WonderLibraryUserDB");
                            dataSource.openDatabase();
                            if (dataSource.getUserBook(explrObj.get("id").toString()) != null) {
                                mTestGenBooksList.add(dataSource.getUserBook(explrObj.get("id").toString()));
                            }
                            dataSource.close();
                        } catch (JSONException e) {
                            Log.e(TAG, "JSONException", e);
                        }
                    }
                    if (mTestGenBooksList.size() > 0) {
                        if (mTestGenBooksFrag != null) {
                            mTestGenBooksFrag.onTestGenertorResponse(mTestGenBooksList);
                        } else {
                            mTestGenBooksFrag = new WSTestGenBooksFragment();
                            mTestGenBooksFrag.onTestGenertorResponse(mTestGenBooksList);
                        }
                    } else {
                        // With no matching books: if chapterOpen is stored as 1, the activity
                        // restarts itself with its own intent and no animations. Otherwise the
                        // user is told and the generator is closed.
                        if (WonderPrefs.getInstance(GenerateTestActivity.this).getChapterOpen() != null && WonderPrefs.getInstance(GenerateTestActivity.this).getChapterOpen() == 1) {
                            finish();
                            overridePendingTransition(0, 0);
                            // Restarting with getIntent runs onCreate again, and with it the whole
                            // book fetch from the start.
                            startActivity(getIntent());
                            overridePendingTransition(0, 0);
                        } else {
                            Toast.makeText(GenerateTestActivity.this, "No books with quiz were found in your library.", Toast.LENGTH_SHORT).show();
                            closeSingleChapTestGen();
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Failures raised while starting the request are logged under the getBookContent
            // label.
            Log.e(TAG, "getBookContent", e);
        }
    }

    /**
     * Tears down the generator and finishes the activity. It clears the count page's error,
     * submits one transaction over all four fragments and removes them from the adapter. It then
     * sets the fields to null so startTestGen would recreate them. Callers use it after a
     * successful quiz fetch, when no books qualify, and on close.
     */
    private void closeSingleChapTestGen() {
        if (bottomSheetBehavior == null || bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            try {
                // Runs first, while mTestGenNumqsFrag still holds its reference.
                mTestGenNumqsFrag.clearErrorMsg();
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.remove(mTestGenBooksFrag);
                ft.remove(mTestGenChapterFrag);
                ft.remove(mTestGenMCQTypeFrag);
                ft.remove(mTestGenNumqsFrag);
                ft.commit();
                fragmentManager.popBackStack();
                // Adapter removal uses the same references as the transaction, so it must happen
                // before the fields are set to null below.
                testGenAdapter.removeFragment(mTestGenBooksFrag, "");
                testGenAdapter.removeFragment(mTestGenChapterFrag, "");
                testGenAdapter.removeFragment(mTestGenMCQTypeFrag, "");
                testGenAdapter.removeFragment(mTestGenNumqsFrag, "");

                mTestGenBooksFrag = null;
                mTestGenChapterFrag = null;
                mTestGenMCQTypeFrag = null;
                mTestGenNumqsFrag = null;
                // Tells the pager its page set changed after the removals.
                testGenAdapter.notifyDataSetChanged();
                // Base back handling runs before finish, and the transition override comes after
                // finish so it applies to this exit.
                super.onBackPressed();
                finish();
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests chapters for the books last stored by onBottomSheetNext, so it depends on that
     * method having recorded a non-empty list.
     */
    @Override
    public void onChapterListRequest() {
        getChapterList(mTestGenBooksList, "all");
    }

    /**
     * Collects the book ids and sends them comma-joined to fetchTestChapters. The response map of
     * book id to chapter items becomes one WonderSection per book, titled by the id and described
     * by the local book title. The result then fills the chapter page.
     */
    private void getChapterList(List<WonderBook> books, String qbankId) {
        // These static application flags are set before the connectivity check, so they change
        // even when offline.
        WonderPublishApplication.isActive = false;
        WonderPublishApplication.isSyncing = true;
        List<String> bookIds = new ArrayList<>();
        for (int index = 0; index < books.size(); index++) {
            // Each book contributes its getID value. For example, books with ids 12 and 40 end up
            // sent as "12,40".
            bookIds.add(books.get(index).getID());
        }
        Boolean isNetworkConnected = new InternetConnectionChecker().isNetworkConnected(GenerateTestActivity.this);
        if (isNetworkConnected) {
            TestGenerator repository = new TestGenerator();
            repository.getTestChapters(objectListToString(bookIds), new ResultListener() {
                @Override
                public void onWSResultFailed(String failureReason, int errorCode) {
                    if (errorCode == 401) {
                        showSessionTimeOutDialog(() -> {
                            SignOutHelper signOutHelper = new SignOutHelper(mContext, null, null, "");
                        });
                    }
                    Utils.showErrorToast(mContext, errorCode);
                    onBottomSheetBack();
                }

                @Override
                public void onWSResultSuccess(JSONObject resultdata, int errorCode) {
                    // Keys of this map are book ids, and each value holds that book's chapter
                    // items.
                    Map<String, List<WonderSectionItem>> Chapter_list_items = ServerResponseProcessingEngine.processTestChapterListResponse(resultdata);
                    if (Chapter_list_items != null && Chapter_list_items.size() > 0) {
                        List<WonderSection> mTestGenChapterList = new ArrayList<>();
                        Set<String> sectionKeys = Chapter_list_items.keySet();
                        // One connection serves the whole loop and is closed after it.
                        LibraryDataSource dataSource = new LibraryDataSource(mContext, "WonderLibraryUserDB");
                        dataSource.openDatabase();
                        for (final String key : sectionKeys) {
                            WonderSection section = new WonderSection();
                            section.setTitle(key);
                            // The key doubles as a local book id to look up the description, while
                            // the section title stays the raw id.
                            section.setDescription(dataSource.getUserBook(key).getTitle());
                            List<WonderSectionItem> slotItems = Chapter_list_items.get(key);
                            section.setItems(slotItems);
                            mTestGenChapterList.add(section);
                        }
                        dataSource.close();
                        testGenViewPager.setCurrentItem(1, true);
                        if (mTestGenChapterFrag != null) {
                            mTestGenChapterFrag.onTestGenertorResponse(mTestGenChapterList);
                        }
                    } else {
                        // A null or empty map leaves the pager where it is and only shows a toast.
                        Toast.makeText(mContext, "No test found in selected book(s).", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            Toast.makeText(GenerateTestActivity.this, "Please connect to internet first", Toast.LENGTH_SHORT).show();
        }
    }

    // Joins the ids with commas
    private String objectListToString(List<String> bookList) {
        // The capacity of 64 is only a starting hint; longer lists grow the builder.
        StringBuilder listStr = new StringBuilder(64);
        // The flag skips the separator before the first item. ["3","8","15"] gives "3,8,15", and
        // an empty list gives an empty string.
        Boolean appendComma = Boolean.FALSE;
        for (String str : bookList) {
            if (appendComma) {
                listStr.append(",");
            }
            listStr.append(str);
            appendComma = Boolean.TRUE;
        }
        return listStr.toString();
    }

    /**
     * Fetches difficulty levels for the selected books and a chosen type, passed as contextType.
     * It refreshes the type selector from typeList and keeps every result row in testQuestions. It
     * then offers a level choice, or, when there is only one level, records it and moves on
     * automatically.
     */
    @Override
    public void onTestGenQuesLevelRequest(List bookList, String contextType) {
        TestGenerator repository = new TestGenerator();
        repository.getTestDifficultyLevels(objectListToString(bookList), contextType, new ResultListener() {
            @Override
            public void onWSResultFailed(String failureReason, int errorCode) {
                if (errorCode == 401) {
                    showSessionTimeOutDialog(() -> {
                        SignOutHelper signOutHelper = new SignOutHelper(mContext, null, null, "");
                    });
                }
                Utils.showErrorToast(mContext, errorCode);
                onBottomSheetBack();
            }

            @Override
            public void onWSResultSuccess(JSONObject resultdata, int errorCode) {
                // The "results" rows are kept whole because each carries the diffLevel and count
                // read later in the testgentypes step.
                JSONArray jsonArray = ServerResponseProcessingEngine.getJsonArray(resultdata, "results");
                try {
                    testGenViewPager.setCurrentItem(2, true);
                    if (mTestGenChapterFrag != null) {
                        // Clears the type fragment's static selection before new data arrives, so
                        // an earlier choice does not carry over.
                        TestGenMCQTypeFragment.selectedType = null;
                        mTestGenMCQTypeFrag.onTestGenertorResponse(bookList);
                    }
                    List<WonderLabels> QuizTypeData = new ArrayList<>();
                    WonderLabels obj = new WonderLabels();
                    obj.setLabel("Select Test Type");
                    // Depends on typeList from the type request, which assigns it before calling
                    // this method in the single-type path.
                    obj.setValues(typeList);
                    QuizTypeData.add(obj);
                    mTestGenMCQTypeFrag.onTestGenQuizTypeResponse(QuizTypeData, "type");
                    // Replaced rather than appended on each level response, so only the latest
                    // type's rows are searched.
                    testQuestions = new ArrayList<>();
                    for (int index = 0; index < jsonArray.length(); index++) {
                        JSONObject explrObj = jsonArray.getJSONObject(index);
                        testQuestions.add(explrObj);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                }
                List<String> QuestionLevelList = ServerResponseProcessingEngine.processTestQuizLevelsResponse(resultdata);
                // More than one level clears the skip flag and offers the choice. Exactly one sets
                // the flag, stores that level, and continues as if next were pressed with
                // "testgentypes". Zero levels changes nothing.
                if (QuestionLevelList.size() > 1) {
                    testGenDiffLevelSkip = false;
                    List<WonderLabels> QuizTypeData = new ArrayList<>();
                    WonderLabels labelData = new WonderLabels();
                    labelData.setLabel("Select Difficulty Level");
                    labelData.setValues(QuestionLevelList);
                    QuizTypeData.add(labelData);
                    mTestGenMCQTypeFrag.onTestGenQuizTypeResponse(QuizTypeData, "level");
                } else if (QuestionLevelList.size() == 1) {
                    testGenDiffLevelSkip = true;
                    // WonderSession's difficulty level field carries the chosen level through
                    // to the quiz fetch.
                    WonderSession.setDifficultyLevel(QuestionLevelList.get(0));
                    // Passing null here also sets mTestGenBooksList to null, because
                    // onBottomSheetNext stores its list argument first.
                    onBottomSheetNext(null, "testgentypes");
                }
            }
        });
    }

    /**
     * Fetches the available test types. With several, the type page shows the choice. With exactly
     * one, it is stored, the level request is issued for it right away, and a one-item selector is
     * still shown. An empty list leaves the pager and the flags unchanged.
     */
    @Override
    public void onTestGenQuesTypeRequest(List bookList) {
        TestGenerator repository = new TestGenerator();
        repository.getTestQuizTypes(objectListToString(bookList), new ResultListener() {
            @Override
            public void onWSResultFailed(String failureReason, int errorCode) {
                if (errorCode == 401) {
                    showSessionTimeOutDialog(() -> {
                        SignOutHelper signOutHelper = new SignOutHelper(mContext, null, null, "");
                    });
                }
                Utils.showErrorToast(mContext, errorCode);
                onBottomSheetBack();
            }

            @Override
            public void onWSResultSuccess(JSONObject resultdata, int errorCode) {
                // Stored in the field because the level response reuses it.
                typeList = ServerResponseProcessingEngine.processTestQuizTypesResponse(resultdata);
                if (typeList.size() > 1) {
                    testGenTypeSkip = false;
                    testGenViewPager.setCurrentItem(2, true);
                    if (mTestGenChapterFrag != null) {
                        TestGenMCQTypeFragment.selectedType = null;
                        mTestGenMCQTypeFrag.onTestGenertorResponse(bookList);
                    }
                    List<WonderLabels> QuizTypeData = new ArrayList<>();
                    WonderLabels obj = new WonderLabels();
                    obj.setLabel("Select Test Type");
                    obj.setValues(typeList);
                    QuizTypeData.add(obj);
                    mTestGenMCQTypeFrag.onTestGenQuizTypeResponse(QuizTypeData, "type");
                } else if (typeList.size() == 1) {
                    testGenTypeSkip = true;
                    // WonderSession's test type field carries the chosen type, read again in
                    // the testgentypes step and the quiz fetch.
                    WonderSession.setTestType(typeList.get(0));
                    onTestGenQuesLevelRequest(bookList, typeList.get(0));
                    List<WonderLabels> QuizTypeData = new ArrayList<>();
                    WonderLabels obj = new WonderLabels();
                    obj.setLabel("Select Test Type");
                    obj.setValues(typeList);
                    QuizTypeData.add(obj);
                    mTestGenMCQTypeFrag.onTestGenQuizTypeResponse(QuizTypeData, "type");
                }
            }
        });
    }

    /**
     * On page 0 the pager does not move, and only the bottom sheet behavior is updated unless the
     * sheet is hidden. On later pages it steps back one page. The exception is page 3 with both
     * type and level chosen automatically: it jumps two pages, because page 2 had nothing to pick.
     */
    @Override
    public void onBottomSheetBack() {
        if (testGenViewPager != null) {
            if (testGenViewPager.getCurrentItem() == 0) {
                if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            } else {
                if (testGenTypeSkip && testGenDiffLevelSkip) {
                    // For example, with both flags true, page 3 goes to 1 and page 2 goes to 1.
                    // With either flag false, it always goes to the current page minus one.
                    if (testGenViewPager.getCurrentItem() == 3) {
                        testGenViewPager.setCurrentItem(testGenViewPager.getCurrentItem() - 2);
                    } else {
                        testGenViewPager.setCurrentItem(testGenViewPager.getCurrentItem() - 1);
                    }
                } else {
                    testGenViewPager.setCurrentItem(testGenViewPager.getCurrentItem() - 1);
                }
            }
        }
    }

    /**
     * Close from any page tears down the whole generator and finishes the activity.
     */
    @Override
    public void onBottomSheetClose() {
        closeSingleChapTestGen();
    }

    /**
     * Dispatches on the contextType sent by the current page. Books requests chapters, and
     * chapters requests types. The types and level step looks up the question count and moves to
     * the last page, and the two quiz cases fetch the test and open PracticeActivity. Unknown
     * values show a toast and step back.
     */
    @Override
    public void onBottomSheetNext(List bookList, String contextType) {
        try {
            mTestGenBooksList = bookList;
            // Without a pager nothing is dispatched, but the stored list has already been updated.
            if (testGenViewPager != null) {
                switch (contextType) {
                    case "testGenBooks":
                        try {
                            if (mTestGenBooksList != null && mTestGenBooksList.size() > 0) {
                                if (mTestGenChapterFrag != null) {
                                    // Clears the chapter page before the new request, so chapters
                                    // from an earlier selection don't show while loading.
                                    mTestGenChapterFrag.onTestGenertorResponse(null);
                                }
                                onChapterListRequest();
                            } else {
                                showTopSnackBar("Please select a book.");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case "testGenChapters":
                        try {
                            mainLoader.smoothToShow();
                            if (mTestGenBooksList != null && mTestGenBooksList.size() > 0) {
                                // Blanks the type and level before the new type request. The
                                // testgentypes step treats a blank value as not chosen.
                                WonderSession.setTestType("");
                                WonderSession.setDifficultyLevel("");
                                // The request is asynchronous, so the lines below run before the
                                // types arrive. The response later fills the type page again.
                                onTestGenQuesTypeRequest(bookList);
                                testGenViewPager.setCurrentItem(2, true);
                                if (mTestGenChapterFrag != null) {
                                    WSTestGenMCQTypeNumberFragment.selectedType = null;
                                    mTestGenMCQTypeFrag.onTestGenertorResponse(bookList);
                                }
                            } else {
                                showTopSnackBar("Please select a chapter.");
                            }
                            // Hidden right after the request is sent, not when it completes.
                            mainLoader.smoothToHide();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case "testgentypes":
                        try {
                            mainLoader.smoothToShow();
                            // Both session values must be non-blank. The type is checked first, so
                            // a missing type is reported before a missing level.
                            if (WonderSession.getTestType() != null && !WonderSession.getTestType().equalsIgnoreCase("")) {
                                if (WonderSession.getDifficultyLevel() != null && !WonderSession.getDifficultyLevel().equalsIgnoreCase("")) {
                                    for (int index = 0; index < testQuestions.size(); index++) {
                                        try {
                                            JSONObject explrObj = testQuestions.get(index);
                                            // The first row whose diffLevel matches the chosen
                                            // level, ignoring case, sets the count. For example,
                                            // level "Hard" with rows Easy/10 and hard/25 yields
                                            // "25".
                                            if (WonderSession.getDifficultyLevel().equalsIgnoreCase(explrObj.getString("diffLevel"))) {
                                                WSTestGenNumqsFragment.setupQuestionValue(explrObj.getString("count"));
                                                break;
                                            }
                                        } catch (JSONException e) {
                                            Log.e(TAG, "JSONException", e);
                                        }
                                    }
                                    // Moves on even when no row matched.
                                    testGenViewPager.setCurrentItem(3, true);
                                } else {
                                    Toast.makeText(this, "Please select difficulty level.", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(this, "Please select test type.", Toast.LENGTH_SHORT).show();
                            }
                            mainLoader.smoothToHide();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case "testgenqnums":
                        try {
                            // The type and level chosen on earlier pages reach the quiz request
                            // through WonderSession's test type and difficulty level fields,
                            // together with its selected chapters and question count.
                            new TestGenerator().createTest(org.apache.commons.lang3.StringUtils.join(WonderSession.getSelectedChapters(), ','), WonderSession.getTestType(), WonderSession.getDifficultyLevel(), WonderSession.getQuestionCount(), new ResultListener() {
                                @Override
                                public void onWSResultFailed(String failureReason, int errorCode) {
                                    if (errorCode == 401) {
                                        showSessionTimeOutDialog(() -> {
                                            SignOutHelper signOutHelper = new SignOutHelper(mContext, null, null, "");
                                        });
                                    }
                                    Utils.showErrorToast(mContext, errorCode);
                                    // A failure only resets the loader, so the sheet stays on the
                                    // count page and the user can try again.
                                    showHideLoader(false);
                                }

                                @Override
                                public void onWSResultSuccess(JSONObject resultdata, int errorCode) {
                                    try {
                                        JSONArray jsonArray = ServerResponseProcessingEngine.getJsonArray(resultdata, "results");
                                        JSONArray chapterList = ServerResponseProcessingEngine.getJsonArray(resultdata, "chaptersList");
                                        String isPassage = resultdata.optString("isPassage");
                                        Intent intent1 = new Intent(mContext, PracticeActivity.class);
                                        // The passage text is added only when isPassage equals
                                        // "true" in any letter case. The flag itself is always
                                        // forwarded as a string.
                                        if (isPassage.equalsIgnoreCase("true")) {
                                            intent1.putExtra("testGenPassage", resultdata.optString("passage"));
                                        }
                                        Log.d("ServerRespProcess: ", "is passage: " + isPassage);
                                        intent1.putExtra("testGenIsPassage", isPassage);
                                        intent1.putExtra("testGen", "testGen");
                                        // Question rows and the chapter list travel to
                                        // PracticeActivity as JSON strings.
                                        intent1.putExtra("testGenData", jsonArray.toString());
                                        intent1.putExtra("testGenChaptersData", chapterList.toString());
                                        String userName = Mellevo.getInstance().getWonderPrefs().getUserName();
                                        String userEmail = Mellevo.getInstance().getWonderPrefs().getUserEmail();
                                        // The display name falls back from the stored user name,
                                        // to the email, to the literal "user".
                                        if (userName != null && !userName.equalsIgnoreCase("")) {
                                            intent1.putExtra("userName", userName);
                                        } else {
                                            if (userEmail != null && !userEmail.equalsIgnoreCase("")) {
                                                intent1.putExtra("userName", userEmail);
                                            } else {
                                                intent1.putExtra("userName", "user");
                                            }
                                        }
                                        intent1.putExtra("SHOW_NEW_HEADER", true);
                                        intent1.putExtra("isStartDatePresent", "true");
                                        // The generator is closed before the quiz starts, so this
                                        // activity finishes and the practice screen is what
                                        // remains.
                                        closeSingleChapTestGen();
                                        showHideLoader(false);
                                        startActivity(intent1);
                                    } catch (Exception e) {
                                        showHideLoader(false);
                                        customSnackBar.show("Problem while creating Test, Please try again later.", Snackbar.LENGTH_SHORT);
                                        Log.e(TAG, e.getMessage());
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Same fetch as testgenqnums. On success it first brings WSLandingActivity
                    // forward with navigate_to_home, then opens PracticeActivity on top of it.
                    case "testGenQuesTypesNos":
                        try {
                            new TestGenerator().createTest(org.apache.commons.lang3.StringUtils.join(WonderSession.getSelectedChapters(), ','), WonderSession.getTestType(), WonderSession.getDifficultyLevel(), WonderSession.getQuestionCount(), new ResultListener() {
                                @Override
                                public void onWSResultFailed(String failureReason, int errorCode) {
                                    if (errorCode == 401) {
                                        showSessionTimeOutDialog(() -> {
                                            SignOutHelper signOutHelper = new SignOutHelper(mContext, null, null, "");
                                        });
                                    }
                                    // A failure here is reported through the snackbar instead of a
                                    // toast.
                                    customSnackBar.showError(errorCode);
                                    showHideLoader(false);
                                }

                                @Override
                                public void onWSResultSuccess(JSONObject resultdata, int errorCode) {
                                    try {
                                        Intent homeIntent = new Intent(mContext, WSLandingActivity.class);
                                        // CLEAR_TOP with SINGLE_TOP reuses an existing landing
                                        // instance and drops the activities above it, instead of
                                        // stacking a new one.
                                        homeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                                                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        homeIntent.putExtra("context", "navigate_to_home");
                                        startActivity(homeIntent);
                                        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                                        JSONArray jsonArray = ServerResponseProcessingEngine.getJsonArray(resultdata, "results");
                                        JSONArray chapterList = ServerResponseProcessingEngine.getJsonArray(resultdata, "chaptersList");
                                        String isPassage = resultdata.optString("isPassage");
                                        Intent intent1 = new Intent(mContext, PracticeActivity.class);
                                        if (isPassage.equalsIgnoreCase("true")) {
                                            intent1.putExtra("testGenPassage", resultdata.optString("passage"));
                                        }
                                        Log.d("ServerRespProcess: ", "is passage: " + isPassage);
                                        intent1.putExtra("testGenIsPassage", isPassage);
                                        intent1.putExtra("testGen", "testGen");
                                        intent1.putExtra("testGenData", jsonArray.toString());
                                        intent1.putExtra("testGenChaptersData", chapterList.toString());
                                        String userName = Mellevo.getInstance().getWonderPrefs().getUserName();
                                        String userEmail = Mellevo.getInstance().getWonderPrefs().getUserEmail();
                                        if (userName != null && !userName.equalsIgnoreCase("")) {
                                            intent1.putExtra("userName", userName);
                                        } else {
                                            if (userEmail != null && !userEmail.equalsIgnoreCase("")) {
                                                intent1.putExtra("userName", userEmail);
                                            } else {
                                                intent1.putExtra("userName", "user");
                                            }
                                        }
                                        intent1.putExtra("SHOW_NEW_HEADER", true);
                                        intent1.putExtra("isStartDatePresent", "true");
                                        closeSingleChapTestGen();
                                        showHideLoader(false);
                                        startActivity(intent1);
                                    } catch (Exception e) {
                                        showHideLoader(false);
                                        customSnackBar.show("Problem while creating Test, Please try again later.", Snackbar.LENGTH_SHORT);
                                        Log.e(TAG, e.getMessage());
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Any context string not listed above shows a toast and goes back one step.
                    default:
                        try {
                            Toast.makeText(mContext, "Generate Test not Available on Selected Item.", Toast.LENGTH_SHORT).show();
                            onBottomSheetBack();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the sheet reaches the expanded state, enables swiping if the behavior is the custom
     * subclass. Other states and slide offsets are ignored.
     */
    class CustomBottomSheetCallBack extends BottomSheetBehavior.BottomSheetCallback {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // The instanceof check guards the cast, so a plain BottomSheetBehavior is left
            // unchanged.
            if (newState == BottomSheetBehavior.STATE_EXPANDED && bottomSheetBehavior instanceof CustomBottomSheetBehavior) {
                CustomBottomSheetBehavior behavior = (CustomBottomSheetBehavior) bottomSheetBehavior;
                behavior.setDraggable(true);
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    }
}
