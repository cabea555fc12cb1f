package com.mellevo.wonderpublish.views.activity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.LibraryRepository;
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.models.WonderBook;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.adapters.CustomFragmentAdapter;
import com.mellevo.wonderpublish.views.adapters.EbookContentAdapter;
import com.mellevo.wonderpublish.views.adapters.LibraryRecentReadAdapter;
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
import org.json.JSONArray;
import org.json.JSONObject;

public class LibraryActivity extends BaseActivity
        implements LibraryFragment.OnFragmentInteractionListener,
        UserBooksFragment.OnFragmentInteractionListener,
        UserTestFragment.OnFragmentInteractionListener,
        TestGeneratorFragment.OnFragmentInteractionListener,
        TestGenBooksFragment.OnFragmentInteractionListener,
        TestGenChapterFragment.OnFragmentInteractionListener,
        TestGenMCQTypeFragment.OnFragmentInteractionListener,
        TestGenNumqsFragment.OnFragmentInteractionListener {

    private final List<WonderBook> instituteBookList = new ArrayList<>();
    private final List<WonderBook> instituteLastReadBookList = new ArrayList<>();
    private final List<WonderBook> bothLastReadAndAllBookMergeList = new ArrayList<>();
    private ProgressBar loadingPB;
    private boolean isInstituteActive = false;
    RelativeLayout Emptylayout;
    AppCompatSpinner sortSpinner;
    private RecyclerView EbookRecyclerView;
    private RecyclerView EbookRecyclerViewInsBooks;
    private LibraryRecentReadAdapter libraryRecentReadAdapter;
    private RecyclerView recentReadRecyclerView;
    private RelativeLayout layoutMoreBooks;
    private RelativeLayout layoutRecentReads;

    private RecyclerView recyclerViewPaidBook;
    private RecyclerView recyclerViewFreeBook;
    private LinearLayout paidBookLayoutTab;
    private LinearLayout freeBookLayoutTab;
    private LinearLayout layoutCheckQueue;
    private GridLayoutManager gridLayoutManager;
    private ArrayAdapter sortAdapter;
    private CustomFragmentAdapter adapter;
    private EbookContentAdapter mEbbokAdapter;
    private int loadPageNo = 1;
    private boolean isLoadMoreBook = true;
    private int totalItemCount;
    private boolean isShowPaidAndFreeBooksTab = false;
    private boolean isPaidBookTabActive = false;
    private boolean isFreeBookTabActive = false;
    private TextView textViewAllBook;
    private TextView textViewPaidBookTab;
    private TextView textViewFreeBookTab;
    List<String> notificationStrings;

    /**
     * Loads one page (loadPageNo) of the institute's books for the given batch and fills the
     * recent-read and book grids. Page 1 replaces the list; later pages append to it.
     */
    private  void getInstituteBooks(String batchId) {
        try {
            isInstituteActive = true;

            sortAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, Arrays.asList("Sort by", "A - Z(Title)", "Z - A(Title)", "Currently Reading"));

            sortSpinner.setAdapter(sortAdapter);
            loadingPB.setVisibility(View.VISIBLE);
            showHideLoader(true);
            LibraryRepository libraryRepository = new LibraryRepository();
            libraryRepository.fetchBatchPage(batchId, String.valueOf(loadPageNo), new ResultListener() {
                @Override
                public void onWSResultSuccess(JSONObject jsonObject, int i) {
                    loadingPB.setVisibility(View.GONE);
                    showHideLoader(false);
                    try {
                        if (jsonObject.optString("status").contains("OK")) {
                            // optString never returns null, so the real guard is the literal
                            // "null" text the server may send for this field. When the key is
                            // absent, optString yields "", and new JSONArray("") throws, which the
                            // outer catch handles.
                            if(jsonObject.optString("lastReadBooksForInstitute") != null && !jsonObject.optString("lastReadBooksForInstitute").equalsIgnoreCase("null")) {
                                String lastReadBook = jsonObject.optString("lastReadBooksForInstitute");
                                JSONArray bookArray = new JSONArray(lastReadBook);
                                // The recent-read list is rebuilt from scratch on every response,
                                // whatever the page number, so it always reflects only the latest
                                // reply.
                                instituteLastReadBookList.clear();
                                for (int i1 = 0; i1 < bookArray.length(); i1++) {
                                    JSONObject bookObj = bookArray.getJSONObject(i1);
                                    WonderBook wonderBook = new WonderBook(bookObj.optString("bookId"), bookObj.optString("bookTitle"), bookObj.optString("subject"));
                                    wonderBook.setDisplayImage(bookObj.optString("coverImage"));
                                    wonderBook.setBatchId(bookObj.optString("batchId"));
                                    wonderBook.setInstituteId(bookObj.optString("instituteId"));
                                    wonderBook.setExpiryDate(bookObj.optString("expiryDate"));
                                    wonderBook.setPrice(bookObj.optString("price"));
                                    wonderBook.setBookType(bookObj.optString("bookType"));
                                    // Entries from lastReadBooksForInstitute are flagged as
                                    // currently reading, which tells them apart from regular
                                    // catalogue books (false below) once both sit in one list.
                                    wonderBook.setCurrentlyReading(true);
                                    instituteLastReadBookList.add(wonderBook);
                                }
                                if (instituteLastReadBookList.size() > 0) {
                                    // The adapter is built once and reused; later responses only
                                    // swap its book list.
                                    if (libraryRecentReadAdapter == null || recentReadRecyclerView == null) {
                                        recentReadRecyclerView.setLayoutManager(new LinearLayoutManager(LibraryActivity.this, LinearLayoutManager.HORIZONTAL, false));

                                        recentReadRecyclerView.setHasFixedSize(true);

                                        LibraryDataSource wsDataSource = new LibraryDataSource(LibraryActivity.this,"WonderLibraryUserDB");
                                        wsDataSource.openDatabase();

                                        // The notification ids are read from the local database
                                        // each time an adapter is created and handed to it at
                                        // construction; they are not refreshed on reuse.
                                        notificationStrings = wsDataSource.findDataIds("dataUpdated_Library_", "", "");

                                        wsDataSource.close();

                                        libraryRecentReadAdapter = new LibraryRecentReadAdapter(LibraryActivity.this, LibraryActivity.this, notificationStrings);
                                    }
                                    libraryRecentReadAdapter.setBooks(instituteLastReadBookList, true);
                                    recentReadRecyclerView.setAdapter(libraryRecentReadAdapter);
                                    libraryRecentReadAdapter.notifyDataSetChanged();
                                    // Both branches hide the recent-reads section. Recent books
                                    // still appear, because they are merged at the top of the main
                                    // grid below.
                                    layoutRecentReads.setVisibility(View.GONE);
                                } else {
                                    layoutRecentReads.setVisibility(View.GONE);
                                }
                            }
                            String bookListString = jsonObject.optString("books");
                            // optString never returns null, so this condition is always false and
                            // an empty "[]" page still takes the else branch, producing an empty
                            // grid rather than the empty layout.
                            if (bookListString == null && bookListString.equalsIgnoreCase("[]")) {
                                Emptylayout.setVisibility(View.VISIBLE);
                                EbookRecyclerView.setVisibility(View.GONE);
                                layoutRecentReads.setVisibility(View.GONE);
                                EbookRecyclerViewInsBooks.setVisibility(View.GONE);
                                layoutMoreBooks.setVisibility(View.GONE);
                            } else {
                                // A missing "books" key gives "", and new JSONArray("") throws, so
                                // the catch swallows the response and leaves the views as they
                                // were.
                                JSONArray jsonArray = new JSONArray(jsonObject.optString("books"));
                                // Only the first page clears the list; later pages accumulate onto
                                // what is already shown.
                                if (loadPageNo == 1) {
                                    instituteBookList.clear();
                                } else {
                                    if (jsonObject.optString("books") == null && jsonObject.optString("books").equalsIgnoreCase("[]")) {

                                    }
                                }
                                for (int i1 = 0; i1 < jsonArray.length(); i1++) {
                                    JSONObject bookObj = jsonArray.getJSONObject(i1);
                                    // Catalogue books use different keys from recent reads: id,
                                    // title and publisher here, against bookId, bookTitle and
                                    // subject above.
                                    WonderBook wonderBook = new WonderBook(bookObj.optString("id"), bookObj.optString("title"), bookObj.optString("publisher"));
                                    wonderBook.setDisplayImage(bookObj.optString("coverImage"));
                                    wonderBook.setBatchId(bookObj.optString("batchId"));
                                    wonderBook.setInstituteId(bookObj.optString("instituteId"));
                                    wonderBook.setPrice(bookObj.optString("price"));
                                    wonderBook.setBookType(bookObj.optString("bookType"));
                                    wonderBook.setCurrentlyReading(false);
                                    instituteBookList.add(wonderBook);
                                }

                                // As with the recent-read adapter, the grid adapter and its layout
                                // manager are set up only on first use.
                                if (mEbbokAdapter == null || EbookRecyclerViewInsBooks == null) {
                                    EbookRecyclerViewInsBooks.setLayoutManager(gridLayoutManager);
                                    LibraryDataSource wsDataSource = new LibraryDataSource(LibraryActivity.this,"WonderLibraryUserDB");
                                    wsDataSource.openDatabase();

                                    notificationStrings = wsDataSource.findDataIds("dataUpdated_Library_", "", "");

                                    wsDataSource.close();
                                    mEbbokAdapter = new EbookContentAdapter(LibraryActivity.this, LibraryActivity.this,notificationStrings);
                                }
                                // totalItemCount is taken before the recent reads are prepended,
                                // so it counts catalogue books only. For example, 20 catalogue
                                // books plus 3 recent reads gives totalItemCount 20 and a list of
                                // 23.
                                totalItemCount = instituteBookList.size();

                                // Recent reads go to the front only on page 1. Because
                                // instituteBookList is cleared only on page 1, they stay at the
                                // top while later pages append below.
                                if (instituteLastReadBookList.size() > 0 && loadPageNo == 1)
                                    instituteBookList.addAll(0, instituteLastReadBookList);

                                // This list is never cleared here, so each response appends the
                                // whole current instituteBookList again. After page 2, page-1
                                // books appear twice.
                                bothLastReadAndAllBookMergeList.addAll(instituteBookList);

                                // Both branches pass the same list. Only page 1 attaches the
                                // adapter to the RecyclerView; later pages just notify.
                                if (loadPageNo == 1) {
                                    mEbbokAdapter.setBooks(instituteBookList, true);
                                    EbookRecyclerViewInsBooks.setAdapter(mEbbokAdapter);
                                    mEbbokAdapter.notifyDataSetChanged();
                                } else {
                                    mEbbokAdapter.setBooks(instituteBookList, true);
                                    mEbbokAdapter.notifyDataSetChanged();
                                }

                                Emptylayout.setVisibility(View.GONE);
                                EbookRecyclerViewInsBooks.setVisibility(View.VISIBLE);
                                layoutMoreBooks.setVisibility(View.VISIBLE);
                                layoutCheckQueue.setVisibility(View.VISIBLE);
                                textViewAllBook.setVisibility(View.VISIBLE);
                                // The paid/free tab choice comes from the first book of this page
                                // only. On an empty page the previous value of
                                // isShowPaidAndFreeBooksTab is kept.
                                if (jsonArray.length() > 0) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                                    if (jsonObject1.has("showtabs") && jsonObject1.optString("showtabs") != null && !jsonObject1.optString("showtabs").isEmpty() && jsonObject1.optString("showtabs").equalsIgnoreCase("true")) {
                                        isShowPaidAndFreeBooksTab = true;
                                    } else {
                                        isShowPaidAndFreeBooksTab = false;
                                    }
                                }
                                // With tabs shown, the combined grid is hidden and the paid tab is
                                // selected by default. Its contents are fetched separately through
                                // getPaidBookList.
                                if (isShowPaidAndFreeBooksTab) {
                                    paidBookLayoutTab.setVisibility(View.VISIBLE);
                                    freeBookLayoutTab.setVisibility(View.VISIBLE);
                                    textViewAllBook.setVisibility(View.GONE);
                                    EbookRecyclerView.setVisibility(View.GONE);
                                    EbookRecyclerViewInsBooks.setVisibility(View.GONE);
                                    recyclerViewPaidBook.setVisibility(View.VISIBLE);
                                    recyclerViewFreeBook.setVisibility(View.GONE);
                                    layoutCheckQueue.setVisibility(View.GONE);
                                    paidBookLayoutTab.setBackgroundResource(R.drawable.shadow_full_curved_layout_bg_color);
                                    freeBookLayoutTab.setBackgroundResource(R.drawable.shadow_full_curved_layout_bg);
                                    textViewPaidBookTab.setTextColor(ContextCompat.getColor(LibraryActivity.this, R.color.black));
                                    textViewFreeBookTab.setTextColor(ContextCompat.getColor(LibraryActivity.this, R.color.options_layout_text_color));

                                    textViewPaidBookTab.setTextSize(12);
                                    textViewFreeBookTab.setTextSize(12);

                                    getPaidBookList(batchId);
                                } else {
                                    // Without tabs, both tab flags are reset so that no stale tab
                                    // selection survives a batch that lacks tabs.
                                    isPaidBookTabActive = false;
                                    isFreeBookTabActive = false;
                                    paidBookLayoutTab.setVisibility(View.GONE);
                                    freeBookLayoutTab.setVisibility(View.GONE);
                                    if (textViewAllBook.getVisibility() == View.VISIBLE) {
                                        textViewAllBook.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        } else {
                            // A non-OK status on a later page is treated as the end of the data
                            // and stops further paging. On page 1 it means the batch has no books.
                            if (loadPageNo != 1) {
                                isLoadMoreBook = false;
                            } else {
                                Emptylayout.setVisibility(View.VISIBLE);
                                EbookRecyclerView.setVisibility(View.GONE);
                                EbookRecyclerViewInsBooks.setVisibility(View.GONE);
                                layoutRecentReads.setVisibility(View.GONE);
                                layoutMoreBooks.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        showHideLoader(false);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onWSResultFailed(String s, int i) {
                    loadingPB.setVisibility(View.GONE);
                    showHideLoader(false);
                    Utils.showErrorToast(LibraryActivity.this, i);
                    Emptylayout.setVisibility(View.VISIBLE);
                    EbookRecyclerView.setVisibility(View.GONE);
                    layoutRecentReads.setVisibility(View.GONE);
                    layoutMoreBooks.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            loadingPB.setVisibility(View.GONE);
            showHideLoader(false);
            Log.e("LibraryActivity","getBookContent", e);
        }
    }

}
