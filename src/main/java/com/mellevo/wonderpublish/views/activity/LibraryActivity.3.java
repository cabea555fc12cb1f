package com.mellevo.wonderpublish.views.activity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.android.wslibrary.callbacks.BookResultListener;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.ChapterApi;
import com.android.wslibrary.chapter.LibraryRepository;
import com.android.wslibrary.chapter.TestChapterApi;
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderQuizFinder;
import com.android.wslibrary.models.WonderSection;
import com.android.wslibrary.models.WonderSectionItem;
import com.android.wslibrary.util.ServerTimeHelper;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.utils.CustomViewPager;
import com.mellevo.wonderpublish.utils.InternetConnectionChecker;
import com.mellevo.wonderpublish.utils.SignOutHelper;
import com.mellevo.wonderpublish.views.ServerResponseProcessingEngine;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.adapters.CustomFragmentAdapter;
import com.mellevo.wonderpublish.views.adapters.InstituteFreeBookAdapter;
import com.mellevo.wonderpublish.views.fragment.LibraryFragment;
import com.mellevo.wonderpublish.views.fragment.TestGenBooksFragment;
import com.mellevo.wonderpublish.views.fragment.TestGenChapterFragment;
import com.mellevo.wonderpublish.views.fragment.TestGenMCQTypeFragment;
import com.mellevo.wonderpublish.views.fragment.TestGenNumqsFragment;
import com.mellevo.wonderpublish.views.fragment.TestGeneratorFragment;
import com.mellevo.wonderpublish.views.fragment.UserBooksFragment;
import com.mellevo.wonderpublish.views.fragment.UserTestFragment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.joda.time.LocalDateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibraryActivity extends BaseActivity implements LibraryFragment.OnFragmentInteractionListener, UserBooksFragment.OnFragmentInteractionListener,
        UserTestFragment.OnFragmentInteractionListener, TestGeneratorFragment.OnFragmentInteractionListener, TestGenBooksFragment.OnFragmentInteractionListener,
        TestGenChapterFragment.OnFragmentInteractionListener, TestGenMCQTypeFragment.OnFragmentInteractionListener,TestGenNumqsFragment.OnFragmentInteractionListener {

    private List<WonderBook> mLibraryBookList = new ArrayList<>();
    private RecyclerView EbookRecyclerView;
    private CustomViewPager testGenViewPager;
    private CustomFragmentAdapter adapter;
    RelativeLayout Emptylayout;
    private NestedScrollView layoutContainer;
    private WonderBook mBook;
    private String mBookID, mChapterid;
    private boolean isServerTimeAvailable = false, isInstituteActive = false, mhasTestStartDate;
    private String selectedActivityType;
    private String selectedQuizId;
    private ProgressBar loadingPB;
    private LinearLayout layoutCheckQueue;
    private RelativeLayout layoutMoreBooks,layoutRecentReads;
    private int loadPageNo = 1;
    private boolean isLoadMoreBook = true;
    private InstituteFreeBookAdapter instituteFreeBookAdapter;
    private RecyclerView recyclerViewFreeBook;
    List<String> notificationStrings;
    AppCompatSpinner sortSpinner;
    private ArrayAdapter sortAdapter;
    private TextView textViewAllBook,libemptyLayouttextview;
    private int loadPageNoFree = 1;
    private boolean isAllFreeBookLoaded = false,
            isPaidBookTabActive = false,
            isFreeBookTabActive = false;
    private final List<WonderBook> instituteFreeBookList = new ArrayList<>();

    private TestGenChapterFragment mTestGenChapterFrag;

    //get Chapter List
    private void getChapterList(List<WonderBook> bookList, String testGenStartForType) {
        // The app-wide flags are switched before the request and are not reset by either callback
        // in this method.
        WonderPublishApplication.isActive = false;
        WonderPublishApplication.isSyncing = true;
        InternetConnectionChecker internetConnectionChecker = new InternetConnectionChecker();
        List<String> bookIds = new ArrayList<>();
        for (int i = 0; i < bookList.size(); i++) {
            bookIds.add(bookList.get(i).getID());
        }
        // Without a network connection nothing is fetched and the sync flags set above stay as
        // they are.
        if (Boolean.valueOf(internetConnectionChecker.isNetworkConnected(this))) {
            TestChapterApi api = new TestChapterApi();
            api.fetchTestChapters(objectListToString(bookIds), new ResultListener() {
                @Override
                public void onWSResultFailed(String msg, int statusCode) {
                    // A 401 shows the session timeout dialog, but the error toast and
                    // onBottomSheetBack still run after it.
                    if(statusCode == 401) {
                        showSessionTimeOutDialog(()->new SignOutHelper(LibraryActivity.this,null,null,""));
                    }
                    Utils.showErrorToast(LibraryActivity.this,statusCode);
                    onBottomSheetBack();
                }

                @Override
                public void onWSResultSuccess(JSONObject jsonObject, int statusCode) {
                    Map<String, List<WonderSectionItem>> listMap = null;
                    listMap = ServerResponseProcessingEngine.processTestChapterListResponse(jsonObject);
                    // A null or empty map means the chosen books have no tests, and the pager
                    // stays on its current page.
                    if (listMap != null && listMap.size() > 0) {
                        List<WonderSection> sectionList = new ArrayList<>();
                        Set<String> keys = listMap.keySet();
                        LibraryDataSource datastore = new LibraryDataSource(LibraryActivity.this, "WonderLibraryUserDB");
                        datastore.openDatabase();
                        for (String key : keys) {
                            WonderSection wonderSection = new WonderSection();
                            wonderSection.setTitle(key);
                            // Each key is used as a book id for the local lookup. A key with no
                            // matching user book would fail on getTitle, since nothing here
                            // catches it.
                            wonderSection.setDescription(datastore.getUserBook(key).getTitle());
                            wonderSection.setItems(listMap.get(key));
                            sectionList.add(wonderSection);
                        }
                        // The database is closed before the pager moves, so it is not held open
                        // while the chapter fragment works on the sections.
                        datastore.close();
                        // The pager moves to page 1 before the sections are handed over. If the
                        // chapter fragment is not attached yet, the sections are dropped.
                        testGenViewPager.setCurrentItem(1, true);
                        if (mTestGenChapterFrag != null) {
                            mTestGenChapterFrag.onTestGenertorResponse(sectionList);
                        }
                    } else {
                        Toast.makeText(LibraryActivity.this, "No test found in selected book(s).", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            Toast.makeText(this, "Please connect to internet first", Toast.LENGTH_SHORT).show();
        }
    }

    //get Book Content
    private void getBookContentNew(boolean isBookRefresh) {
        try {
            showHideLoader(true);
            LibraryRepository repository = new LibraryRepository();
            repository.fetchLibraryBooks(isBookRefresh, new BookResultListener() {
                @Override
                public void onWSBookResultFailed(String msg, int statusCode) {
                    Utils.showErrorToast(LibraryActivity.this,statusCode);
                    Emptylayout.setVisibility(View.VISIBLE);
                    EbookRecyclerView.setVisibility(View.GONE);
                    layoutContainer.setVisibility(View.GONE);
                    libemptyLayouttextview.setText("Something went wrong, Please try again.");
                    showHideLoader(false);
                }

                @Override
                public void onWSBookResultSuccess(List<WonderBook> wonderBooks, int statusCode) {
                    // The whole fetched list is stored in slot zero before displayBookList runs,
                    // so the display step reads this fresh data.
                    WonderPublishApplication.getInstance().setSlotData(new WonderQuizFinder(wonderBooks), WonderPublishApplication.SLOT_ZERO);
                    displayBookList();
                    showHideLoader(false);
                }
            });

        } catch (Exception e) {
            Log.e("LibraryActivity", "getBookContent", e);
        }
    }

    //Get All Book Names
    private ArrayList<String> getBooknames() {
        ArrayList<String> arrayList = new ArrayList<>();
        // The first entry is a fixed "Books" label, so book titles start at index 1 and line up
        // with mLibraryBookList index + 1.
        arrayList.add("Books");
        try {
            for (WonderBook book : mLibraryBookList) {
                arrayList.add(book.getTitle());
            }
        } catch (Exception e) {
            Log.e("LibraryActivity", "getBookDetailsById", e);
        }
        return arrayList;
    }

    //Collect Chapter List
    private void getChaptersList(String bookId, boolean isChapterRefresh) {
        try {
            showHideLoader(true);
            ChapterApi chapterApi = new ChapterApi();
            chapterApi.getAllChapters(bookId, false, mBook, isChapterRefresh, new ResultListener() {
                @Override
                public void onWSResultFailed(String msg, int statusCode) {
                    showHideLoader(false);
                    // A 401 gets no toast here and only hides the loader.
                    if(statusCode != 401)
                        Toast.makeText(LibraryActivity.this, "Problem while getting chapter list", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onWSResultSuccess(JSONObject jsonObject, int statusCode) {
                    JSONArray jsonArray;
                    try {
                        showHideLoader(false);
                        if (jsonObject.has("allChapters")) {
                            if (jsonObject.getJSONArray("allChapters").length() > 0) {
                                List<String> chapterIds = new ArrayList<>();
                                // The purchased chapter ids are gathered but never passed on. Only
                                // allChapters reaches prepareChapterList. A missing
                                // "purchasedChapters" key throws JSONException and is handled by
                                // the catch below.
                                if(null != jsonObject.getJSONArray("purchasedChapters") && jsonObject.getJSONArray("purchasedChapters").length() > 0)
                                {
                                    JSONArray purchasedArray = jsonObject.getJSONArray("purchasedChapters");
                                    for (int i = 0; i < purchasedArray.length(); i++) {
                                        chapterIds.add(purchasedArray.getJSONObject(i).getString("chapterId"));
                                    }
                                }
                                jsonArray = jsonObject.getJSONArray("allChapters");
                                prepareChapterList(jsonArray,bookId);
                            } else {
                                Toast.makeText(LibraryActivity.this, "Problem while getting chapter list", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // In the "chapters" response form, an empty or missing list ends the
                            // activity with result code 2. A missing key throws instead and ends
                            // up in the catch.
                            if (jsonObject.getJSONArray("chapters") != null && jsonObject.getJSONArray("chapters").length() >= 1) {
                                jsonArray = jsonObject.getJSONArray("chapters");
                                prepareChapterList(jsonArray,bookId);

                            } else {
                                LibraryActivity.this.setResult(2);
                                LibraryActivity.this.finish();
                            }
                        }
                    } catch (NullPointerException | JSONException e) {
                        showHideLoader(false);
                        Log.d("LibraryActivity", e.getMessage());
                    }
                }
            });

        } catch (Exception e) {
            showHideLoader(false);
            Log.e("LibraryActivity", "getChaptersList", e);
        }

    }

    //Server API to refresh current time
    private void getCurrentTime(boolean ifFromTest) {

        ServerTimeHelper timeHelper = ServerTimeHelper.getInstance();
        timeHelper.fetchServerTime(new ServerTimeHelper.TimeCallback() {
            @Override
            public void onFailed(String msg, int statusCode) {
                // On failure the flag is cleared and nothing else runs, so a pending test check is
                // dropped.
                isServerTimeAvailable = false;
            }

            @Override
            public void onSuccess(LocalDateTime currectTime, int statusCode) {
                isServerTimeAvailable = true;
                // The test check runs only after the server time is known. mChapterid must hold an
                // integer string, or parseInt throws inside the callback.
                if (ifFromTest)
                    checkType(selectedActivityType, "", mBookID, Integer.parseInt(mChapterid), selectedQuizId, false, mhasTestStartDate, false, false);
            }
        });
    }

    private void getFreeBookList(String instituteId) {
        try {
            isInstituteActive = true;
            // Every call replaces the sort adapter, so the spinner goes back to its "Sort by"
            // entry on each page load.
            sortAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, Arrays.asList("Sort by", "A - Z(Title)", "Z - A(Title)"));
            sortSpinner.setAdapter(sortAdapter);
            loadingPB.setVisibility(View.VISIBLE);
            showHideLoader(true);
            // These flags mark the free tab as the one shown. They are set before the request, so
            // they hold even if the request fails.
            isPaidBookTabActive = false;
            isFreeBookTabActive = true;
            LibraryRepository libraryRepository = new LibraryRepository();
            libraryRepository.fetchBatchPageByType(instituteId, String.valueOf(loadPageNoFree), "free", new ResultListener() {
                @Override
                public void onWSResultFailed(String msg, int statusCode) {
                    loadingPB.setVisibility(View.GONE);
                    showHideLoader(false);
                    Utils.showErrorToast(LibraryActivity.this,statusCode);
                    Emptylayout.setVisibility(View.VISIBLE);
                    recyclerViewFreeBook.setVisibility(View.GONE);
                    layoutRecentReads.setVisibility(View.GONE);
                    layoutMoreBooks.setVisibility(View.GONE);
                }

                @Override
                public void onWSResultSuccess(JSONObject jsonObject, int statusCode) {
                    loadingPB.setVisibility(View.GONE);
                    showHideLoader(false);
                    try {
                        if (jsonObject.optString("status").contains("OK")) {
                            String bookStr = jsonObject.optString("books");
                            JSONArray bookJsonArray = new JSONArray(bookStr);
                            // Free-book pagination restarts only on the first page; later pages
                            // append to instituteFreeBookList so the adapter shows the accumulated
                            // list.
                            if (loadPageNoFree == 1) {
                                instituteFreeBookList.clear();
                            }
                            // An empty array goes to the else branch, which ends paging and shows
                            // the empty layout. The list already cleared for page 1 is left empty.
                            if (bookJsonArray.length() > 0 && !bookJsonArray.equals("[]")) {
                                Emptylayout.setVisibility(View.GONE);
                                recyclerViewFreeBook.setVisibility(View.VISIBLE);
                                // A page with fewer than 29 entries is taken as the last one, so
                                // later pages are not requested. For example, a page of 28 books
                                // sets isAllFreeBookLoaded to true, and a page of 30 leaves it
                                // false.
                                if (bookJsonArray.length() < 29)
                                    isAllFreeBookLoaded = true;
                                else
                                    isAllFreeBookLoaded = false;
                                for (int i = 0; i < bookJsonArray.length(); i++) {
                                    JSONObject jsonObject1 = bookJsonArray.getJSONObject(i);
                                    String id = jsonObject1.optString("id");
                                    String title = jsonObject1.optString("title");
                                    String pubHouseId = jsonObject1.optString("publisher");
                                    WonderBook wonderBook = new WonderBook(id, title, pubHouseId);
                                    wonderBook.setDisplayImage(jsonObject1.optString("coverImage"));
                                    wonderBook.setBatchId(jsonObject1.optString("batchId"));
                                    wonderBook.setInstituteId(jsonObject1.optString("instituteId"));
                                    wonderBook.setPrice(jsonObject1.optString("price"));
                                    wonderBook.setBookType(jsonObject1.optString("bookType"));
                                    wonderBook.setCurrentlyReading(false);
                                    instituteFreeBookList.add(wonderBook);
                                }

                                // The layout manager, notification ids and adapter are set up
                                // once. Later pages reuse the same adapter and only swap its book
                                // list.
                                if (instituteFreeBookAdapter == null || recyclerViewFreeBook == null) {
                                    if (getResources().getBoolean(R.bool.isTablet))
                                        recyclerViewFreeBook.setLayoutManager(new GridLayoutManager(LibraryActivity.this, 3));
                                    else
                                        recyclerViewFreeBook.setLayoutManager(new GridLayoutManager(LibraryActivity.this, 2));
                                    LibraryDataSource datastore = new LibraryDataSource(LibraryActivity.this, "WonderLibraryUserDB");
                                    datastore.openDatabase();
                                    // Ids with the "dataUpdated_Library_" prefix are read once
                                    // when the adapter is created. They are handed to the adapter,
                                    // and later loads do not refresh them.
                                    notificationStrings = datastore.findDataIds("dataUpdated_Library_", "", "");
                                    datastore.close();
                                    instituteFreeBookAdapter = new InstituteFreeBookAdapter(LibraryActivity.this, LibraryActivity.this,notificationStrings);
                                }

                                instituteFreeBookAdapter.setBooks(instituteFreeBookList,true);
                                recyclerViewFreeBook.setAdapter(instituteFreeBookAdapter);
                                instituteFreeBookAdapter.notifyDataSetChanged();

                                recyclerViewFreeBook.setVisibility(View.VISIBLE);
                                layoutMoreBooks.setVisibility(View.VISIBLE);
                                Emptylayout.setVisibility(View.GONE);
                                layoutCheckQueue.setVisibility(View.GONE);
                                textViewAllBook.setVisibility(View.GONE);
                            } else {
                                isAllFreeBookLoaded = true;
                                Emptylayout.setVisibility(View.VISIBLE);
                                recyclerViewFreeBook.setVisibility(View.GONE);
                            }
                        } else {
                            // This branch checks loadPageNo, the paid-list page counter, not
                            // loadPageNoFree. A non-OK status on a later free page only clears
                            // isLoadMoreBook when the paid counter is also past 1.
                            if (loadPageNo != 1) {
                                isLoadMoreBook = false;
                            } else {
                                Emptylayout.setVisibility(View.VISIBLE);
                                recyclerViewFreeBook.setVisibility(View.GONE);
                                layoutMoreBooks.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        showHideLoader(false);
                        e.printStackTrace();
                    }
                }

            });
        } catch (Exception e) {
            loadingPB.setVisibility(View.GONE);
            showHideLoader(false);
            Log.e("LibraryActivity", "getBookContent", e);
        }
    }

}
