package com.mellevo.wonderpublish.views.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.util.ServerTimeHelper;
import com.android.wslibrary.models.ChapterElementsModel;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.prefs.WonderPrefs;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;
import com.mellevo.wonderpublish.views.adapters.CustomFragmentAdapter;
import com.mellevo.wonderpublish.views.adapters.MyContentAdapter;
import com.mellevo.wonderpublish.views.fragment.LibraryFragment;
import com.mellevo.wonderpublish.views.fragment.TestGenBooksFragment;
import com.mellevo.wonderpublish.views.fragment.TestGenChapterFragment;
import com.mellevo.wonderpublish.views.fragment.TestGenMCQTypeFragment;
import com.mellevo.wonderpublish.views.fragment.TestGenNumqsFragment;
import com.mellevo.wonderpublish.views.fragment.TestGeneratorFragment;
import com.mellevo.wonderpublish.views.fragment.UserBooksFragment;
import com.mellevo.wonderpublish.views.fragment.UserTestFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class LibraryActivity extends BaseActivity implements LibraryFragment.OnFragmentInteractionListener, UserBooksFragment.OnFragmentInteractionListener, UserTestFragment.OnFragmentInteractionListener, TestGeneratorFragment.OnFragmentInteractionListener, TestGenBooksFragment.OnFragmentInteractionListener, TestGenChapterFragment.OnFragmentInteractionListener, TestGenMCQTypeFragment.OnFragmentInteractionListener, TestGenNumqsFragment.OnFragmentInteractionListener {

    private AVLoadingIndicatorView libraryLoader;
    private Toolbar libraryToolbar;
    private LibraryFragment mLibraryFragment;

    private TextView libRefreshBtn;
    private SwipeRefreshLayout librarySwipeRefresh;

    private CustomFragmentAdapter adapter;

    private List<WonderBook> mLibraryBookList = new ArrayList<>();

    private NestedScrollView layoutContainer;
    AppCompatSpinner booksSpinner, typeSpinner;
    private RecyclerView myContentRecyclerView,EbookRecyclerView;
    private RecyclerView EbookRecyclerViewInsBooks;
    private AppCompatSpinner instituteSpinner;
    LinearLayout lltMyContentBody,lltEbookBody;
    RelativeLayout Emptylayout;
    AppCompatSpinner sortSpinner;
    WSTextView TxtMyContent,TxtEbooks;
    private RecyclerView recentReadRecyclerView;
    private LinearLayout layoutSelf, layoutCheckQueue, layoutSelfInstitute, layoutBottomSheet, bottomSheetBookOperation;
    private TextView textviewMySelf, textViewSheetTitle, textViewSheetMessage, buttonSheetpossitive, buttonSheetNagative,textViewAllBook,libemptyLayouttextview;
    private RelativeLayout layoutRecentReads, layoutMoreBooks,ballonHeaderRootView;
    private ImageView imageViewUserPointsAvatar,imageViewClosePopup;
    private View viewLine;
    private ProgressBar loadingPB;
    /**
     * An empty batch ID is what the paging calls receive until an institute is chosen.
     */
    private String instituteBatchId = "";
    private boolean isInstituteActive = false,isMySelfActivi = false;
    private String sourcePage = "",usedResStr;
    /**
     * Institute paging starts at page 1 and only grows while isLoadMoreBook is true.
     */
    private int loadPageNo = 1;
    private boolean isLoadMoreBook = true;
    /**
     * Paid and free tabs page independently, each starting from 1.
     */
    private int loadPageNoPaid = 1, loadPageNoFree = 1;
    private boolean isAllPaidBookLoaded = false, isAllFreeBookLoaded = false;
    private boolean isPaidBookTabActive = false, isFreeBookTabActive = false;

    private ArrayAdapter sortAdapter;
    WonderPrefs sharedPrefs;
    private int previousTotal = 0; // The total number of items in the dataset after the last load
    private boolean loading = true; // True if we are still waiting for the last set of data to load.
    /**
     * This is the number of items from the end at which the next institute page may be requested.
     */
    private int visibleThreshold = 5;
    private int firstVisibleItem, visibleItemCount, totalItemCount;
    private ProgressDialog progressDialog;
    private BottomSheetBehavior sheetBehavior,bottomSheetBehaviorBookOpt;
    private GridLayoutManager gridLayoutManager;
    private FrameLayout disableView;
    private RecyclerView recyclerViewPaidBook,recyclerViewFreeBook;
    private TextView textViewPaidBookTab,textViewFreeBookTab;
    private LinearLayout paidBookLayoutTab,freeBookLayoutTab;
    private BroadcastReceiver videoDownloadReceiver;
    private BroadcastReceiver videoDownloadProgressReceiver;
    private HashMap<String, String> downloadedVideoMap;
    private WonderBook mBook, selectedBook;
    private MyContentAdapter mMycontentAdapter;



    private void init()
    {
        libraryLoader = (AVLoadingIndicatorView) findViewById(R.id.libraryLoader);


        libraryToolbar = (Toolbar) findViewById(R.id.library_toolbar);

        // The toolbar is installed only when no action bar exists yet. The refresh button listener
        // is also wired only on this path.
        if (getSupportActionBar() == null) {

            setSupportActionBar(libraryToolbar);

            // If the action bar is still null after installing the toolbar, init returns early. In
            // that case the library fragment and swipe-refresh listener are never set up.
            if (getSupportActionBar() == null) {
                return;

            } else {

                getSupportActionBar().D("Library");
                getSupportActionBar().w(true);

            }

            getSupportActionBar().z(R.drawable.abc_ic_ab_back_material);

            libRefreshBtn = (TextView) findViewById(R.id.libraryRefreshBtn);

            libRefreshBtn.setOnClickListener(view -> onLibraryRefreshClicked(view));

        }

        // A new LibraryFragment is created on every init call and replaces whatever sits in
        // libraryBody.
        mLibraryFragment = new LibraryFragment();

        FragmentManager fm = getSupportFragmentManager();

        fm.beginTransaction().q(R.id.libraryBody, mLibraryFragment).i();

        librarySwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeToRefreshLayout);
        // A swipe triggers onLibrarySwipeRefreshed each time.
        librarySwipeRefresh.setOnRefreshListener(() -> onLibrarySwipeRefreshed());

    }

    private void initNewUI() {
        // Everything is bound inside one try. If any lookup throws, the views after it stay null
        // and the error is only logged.
        try {
            ServerTimeHelper.getInstance().refreshAndLogTime();
            sharedPrefs = WonderPrefs.getInstance(this);
            layoutContainer = findViewById(R.id.container);
            booksSpinner = findViewById(R.id.booksSpinner);
            typeSpinner = findViewById(R.id.typeSpinner);
            myContentRecyclerView = findViewById(R.id.myContentRecyclerView);
            EbookRecyclerView = findViewById(R.id.EbookRecyclerView);
            EbookRecyclerViewInsBooks = findViewById(R.id.EbookRecyclerView_inst_all_books);
            lltMyContentBody = findViewById(R.id.lltMyContentBody);
            lltEbookBody = findViewById(R.id.lltEbookBody);
            libraryLoader = findViewById(R.id.libraryLoader);
            Emptylayout = findViewById(R.id.Emptylayout);
            sortSpinner =  findViewById(R.id.sortSpinner);
            TxtMyContent =  findViewById(R.id.TxtMyContent);
            TxtEbooks =  findViewById(R.id.TxtEbooks);
            layoutSelf =  findViewById(R.id.layout_self);
            imageViewUserPointsAvatar =  findViewById(R.id.imageView_user_image);
            textviewMySelf =  findViewById(R.id.textview_my_self);
            recentReadRecyclerView =  findViewById(R.id.recentRead_RecyclerView);
            ballonHeaderRootView =  findViewById(R.id.ballon_header_root_view);
            instituteSpinner = findViewById(R.id.institute_spinner);
            // The institute spinner starts hidden, and the divider below is hidden too.
            instituteSpinner.setVisibility(View.GONE);
            layoutCheckQueue =  findViewById(R.id.layout_check_queue);
            layoutRecentReads =  findViewById(R.id.layout_recent_reads);
            layoutMoreBooks = findViewById(R.id.layout_more_books);
            viewLine =  findViewById(R.id.view_line);
            disableView =  findViewById(R.id.disable_view);
            imageViewClosePopup =  findViewById(R.id.imageview_close_popup);
            viewLine.setVisibility(View.GONE);
            libemptyLayouttextview = findViewById(R.id.libemptytextview);
            textViewAllBook =  findViewById(R.id.textView_all_book);
            loadingPB =  findViewById(R.id.idPBLoading);
            paidBookLayoutTab =  findViewById(R.id.layout_paid_book);
            freeBookLayoutTab =  findViewById(R.id.layout_free_book);
            recyclerViewPaidBook =  findViewById(R.id.recyclerView_paid_books);
            recyclerViewFreeBook =  findViewById(R.id.recyclerView_free_books);
            textViewPaidBookTab =  findViewById(R.id.textView_paid_book_tap);
            textViewFreeBookTab =  findViewById(R.id.textView_free_book_tap);
            layoutSelfInstitute =  findViewById(R.id.layout_self_institute_layout);
            progressDialog = new ProgressDialog(this);

            // SOURCE_PAGE is read only when an Added_Book_Id extra is present; otherwise
            // sourcePage stays "".
            if (getIntent() != null && getIntent().getStringExtra("Added_Book_Id") != null) {
                sourcePage = getIntent().getStringExtra("SOURCE_PAGE");
            }

            layoutBottomSheet =  findViewById(R.id.bottom_sheet_package_book);
            // This sheet's callback ignores all state changes.
            sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);

            sheetBehavior.O(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {

                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                }
            });
            bottomSheetBookOperation =  findViewById(R.id.bottom_sheet_book_operation);
            textViewSheetTitle =  findViewById(R.id.textView_hading);
            textViewSheetMessage =  findViewById(R.id.textView_message);
            buttonSheetpossitive =  findViewById(R.id.dialog_button_positive);
            buttonSheetNagative =  findViewById(R.id.dialog_button_negative);
            bottomSheetBehaviorBookOpt = BottomSheetBehavior.from(bottomSheetBookOperation);
            bottomSheetBehaviorBookOpt.O(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {

                    // The dimming overlay tracks the sheet: visible while expanded, gone when
                    // collapsed. Other states leave it as is.
                    switch (newState) {
                        case BottomSheetBehavior.STATE_EXPANDED:
                        {
                            disableView.setVisibility(View.VISIBLE);

                        }
                        break;
                        case BottomSheetBehavior.STATE_COLLAPSED:
                        {
                            disableView.setVisibility(View.GONE);
                        }
                        break;
                        case BottomSheetBehavior.STATE_DRAGGING:
                        {
                            // Dragging snaps the sheet back to fully expanded
                            bottomSheetBehaviorBookOpt.T(BottomSheetBehavior.STATE_EXPANDED);
                            break;
                        }
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                }
            });

            setUserProfile();
            TxtMyContent.setOnClickListener(v ->
            {
                lltMyContentBody.setVisibility(View.VISIBLE);
                lltEbookBody.setVisibility(View.GONE);
                TxtMyContent.setTextColor(getResources().getColor(R.color.white));
                TxtEbooks.setTextColor(getResources().getColor(R.color.textviewunselect));
                // Selected and unselected tabs differ by color and by size, 14 versus 12.
                TxtEbooks.setTextSize(12);
                TxtMyContent.setTextSize(14);

            });
            TxtEbooks.setOnClickListener(v ->
            {
                lltEbookBody.setVisibility(View.VISIBLE);
                lltMyContentBody.setVisibility(View.GONE);
                TxtMyContent.setTextColor(getResources().getColor(R.color.textviewunselect));
                TxtEbooks.setTextColor(getResources().getColor(R.color.white));

                // An empty or null book list shows the empty layout in place of the ebook list.
                if(mLibraryBookList!=null && mLibraryBookList.size()>0)
                {
                    EbookRecyclerView.setVisibility(View.VISIBLE);
                }
                else
                {
                    Emptylayout.setVisibility(View.VISIBLE);
                    EbookRecyclerView.setVisibility(View.GONE);
                }

            });

            // post defers the setup until the spinner has been laid out and attached.
            sortSpinner.post(() -> onSortSpinnerReady());
            // Entry 0, "Sort by", is a placeholder, so real sort options occupy positions 1 to 3.
            sortAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,Arrays.asList("Sort by", "Last Read", "A - Z(Title)", "Z - A(Title)"));

            sortSpinner.setAdapter(sortAdapter);
            // The institute spinner setup is deferred the same way as the sort spinner.
            instituteSpinner.post(() -> onInstituteSpinnerReady());

            layoutCheckQueue.setVisibility(View.GONE);
            textViewAllBook.setVisibility(View.GONE);
            layoutSelf.setBackgroundResource(R.drawable.shadow_full_curved_layout_primrary_bg);
            // The "my self" view is the active one on first display.
            isMySelfActivi = true;
            instituteSpinner.setBackgroundResource(R.drawable.custom_spinner_shadow_bg_library);

            textviewMySelf.setTextColor(ContextCompat.getColor(this, R.color.white));

            layoutSelf.setOnClickListener(view -> onSelfLayoutClicked(view));

            layoutCheckQueue.setOnClickListener(view -> onCheckQueueClicked(view));

            // Initialize broadcast receiver
            videoDownloadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    handleVideoDownload(intent);
                }
            };

            videoDownloadProgressReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The percentage defaults to 0 when the extra is absent, which skips the
                    // downloading-element lookup.
                    int currentPercentage = intent.getIntExtra("current_percentage", 0);
                    if (currentPercentage > 0) {
                        ChapterElementsModel model = Mellevo.getInstance().getDatabaseHelper().getDownloadingElement();
                        if(Mellevo.getInstance().getDatabaseHelper().isDownloading()) {
                            model.getDownloadingFromTab().equalsIgnoreCase("all_tab");
                        }
                    }
                    // Progress broadcasts that arrive before the content adapter exists are
                    // dropped.
                    if (mMycontentAdapter != null) {
                        try {
                            mMycontentAdapter.updateDownloadingStatus(intent.getStringExtra("resourceId"), intent.getIntExtra("current_percentage", 0), intent.getStringExtra("current_progress_text"));
                        } catch (Exception e) {
                            // If the update throws, the row is reset to 0 percent with empty
                            // progress text instead of failing the receiver.
                            mMycontentAdapter.updateDownloadingStatus(intent.getStringExtra("resourceId"), 0, "");
                        }
                    }

                }
            };

            // Seen resources are read once at init and are not refreshed while the activity lives.
            usedResStr = WonderPrefs.getInstance(this).getSeenResources();
            downloadedVideoMap = new HashMap<>();

            layoutContainer.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Scroll callbacks run often, so a failure here is only printed and must not
                    // break scrolling.
                    try {
                            // Load the next page of the active tab once scrolled to the bottom
                            if (isPaidBookTabActive) {
                                // This fires only when scrollY equals the child height minus the
                                // viewport height, meaning the bottom has been reached exactly.
                                // For example, with a 2400 px child in a 1600 px viewport it fires
                                // at scrollY 800. Each hit increments the page first, so the fetch
                                // asks for the next page.
                                if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                                    // Once isAllPaidBookLoaded is set, reaching the bottom again
                                    // neither advances loadPageNoPaid nor issues a request.
                                    if (!isAllPaidBookLoaded) {
                                        loadPageNoPaid = loadPageNoPaid + 1;
                                        getPaidBookList(instituteBatchId);
                                    }
                                }
                            } else if (isFreeBookTabActive) {
                                if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                                    // Same rule as the paid tab: loadPageNoFree stops advancing
                                    // once isAllFreeBookLoaded is true.
                                    if (!isAllFreeBookLoaded) {

                                        loadPageNoFree = loadPageNoFree + 1;
                                        getFreeBookList(instituteBatchId);
                                    }

                                }
                            }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            EbookRecyclerViewInsBooks.m(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

                }

                RecyclerView.LayoutManager manager = EbookRecyclerViewInsBooks.getLayoutManager();

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    try {
                        if (!recyclerView.canScrollVertically(-1)) {
                            //top of list
                        }
                        // This is the last-page check. It only runs when the list cannot scroll
                        // further down.
                        if (!recyclerView.canScrollVertically(1)) {
                            visibleItemCount = recyclerView.getChildCount();
                            // This reads gridLayoutManager, not the recycler's own manager, so
                            // that field must be assigned before the user scrolls.
                            totalItemCount = gridLayoutManager.getItemCount();
                            // With firstVisibleItem set to totalItemCount, the threshold test
                            // reduces to whether loading is false. For example, with 20 items and
                            // 8 visible, 12 <= 25 holds.
                            firstVisibleItem = totalItemCount;

                            // loading stays true until the item count grows past previousTotal.
                            // This keeps a second page request from going out before the previous
                            // page's items arrive. It starts true with previousTotal 0, so at
                            // least one item must exist first.
                            if (loading) {
                                if (totalItemCount > previousTotal) {

                                    loading = false;
                                    previousTotal = totalItemCount;
                                }
                            }
                            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {

                                Log.println(Log.VERBOSE, "getInstituteBooks", "===============    end called =  ");
                                // End has been reached
                                loading = true;
                                // The institute page number only advances while the institute view
                                // is active and more books are expected.
                                if (isInstituteActive && isLoadMoreBook) {
                                    loadPageNo = loadPageNo + 1;
                                    getInstituteBooks(instituteBatchId);

                                }
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            paidBookLayoutTab.setOnClickListener(view -> onPaidBookTabClicked(view));
            freeBookLayoutTab.setOnClickListener(view -> onFreeBookTabClicked(view));
        } catch (Exception e) {
            Log.e("LibraryActivity", "initNewUI", e);

        }

    }
    /**
     * The literal text "null", in any case, counts as empty along with null and "".
     */
    private boolean isNotNullorEmpty(String value) {
        return value != null && !value.isEmpty() && !value.equalsIgnoreCase("null");
    }

    private void setBooksSpinnerListener()
    {
        booksSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing the placeholder resets the type spinner rather than loading chapters.
                if (position ==0) {
                    typeSpinner.setSelection(0);
                }
                else
                {
                    // Position 0 is the placeholder entry, so books start at 1
                    mBook = mLibraryBookList.get(position-1);
                    // Chapters are requested for the chosen book, with the true flag, each time a
                    // real entry is picked.
                    getChaptersList(mBook.getID(), true);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * selectedBook must be set before this is called. Any file whose name starts with its ID is
     * deleted.
     */
    private boolean deleteIfSelectedBookFile(File f, String name) {
        if(name.startsWith(selectedBook.getID()))
        {
            f.delete();
        }
        // The result is false whether or not a file was deleted.
        return false;
    }

    /**
     * The last-read books are fetched before the spinners are rebuilt.
     */
    private void refreshLastReadAndSpinners() {
      getLastReadBooks();
        IntilizSpinners();
    }


}
