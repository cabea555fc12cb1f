package com.mellevo.wonderpublish.views.activity;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderOption;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.adapters.EbookContentAdapter;
import com.mellevo.wonderpublish.views.adapters.InstituteFreeBookAdapter;
import com.mellevo.wonderpublish.views.adapters.InstitutePaidBookAdapter;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LibraryActivity extends BaseActivity implements LibraryFragment.OnFragmentInteractionListener, UserBooksFragment.OnFragmentInteractionListener, UserTestFragment.OnFragmentInteractionListener, TestGeneratorFragment.OnFragmentInteractionListener, TestGenBooksFragment.OnFragmentInteractionListener, TestGenChapterFragment.OnFragmentInteractionListener, TestGenMCQTypeFragment.OnFragmentInteractionListener, TestGenNumqsFragment.OnFragmentInteractionListener {

    private RecyclerView EbookRecyclerView;
    private RecyclerView EbookRecyclerViewInsBooks;
    RelativeLayout Emptylayout;
    private AppCompatSpinner instituteSpinner;
    private RelativeLayout layoutRecentReads;
    private TextView textviewMySelf;
    AppCompatSpinner sortSpinner;

    private EbookContentAdapter mEbbokAdapter;
    private LibraryRecentReadAdapter libraryRecentReadAdapter;
    private List<WonderBook> mLibraryBookList = new ArrayList<>();
    private final List<WonderBook> lastReadBookList = new ArrayList<>();
    private final List<WonderBook> instituteBookList = new ArrayList<>();
    private String instituteBatchId = "";
    private String instituteId = "";
    private boolean isInstituteActive = false;
    private boolean isSorted = false;

    private RecyclerView recentReadRecyclerView;
    private AdapterView spinnerInstituteAdapterView;
    private InstituteFreeBookAdapter instituteFreeBookAdapter;
    private InstitutePaidBookAdapter institutePaidBookAdapter;
    private LinearLayout layoutCheckQueue, layoutSelf;

    private boolean isMySelfActivi = false;
    private final List<WonderOption> instituteSpinnerList = new ArrayList<>();
    private int loadPageNo = 1;
    private boolean isLoadMoreBook = true;
    private boolean isNoClassPresent = false;
    private boolean isPaidBookTabActive = false;
    private boolean isFreeBookTabActive = false;
    private final List<WonderBook> institutePaidBookList = new ArrayList<>();
    private final List<WonderBook> instituteFreeBookList = new ArrayList<>();
    private RecyclerView recyclerViewFreeBook, recyclerViewPaidBook;
    private LinearLayout freeBookLayoutTab, paidBookLayoutTab;
    private TextView textViewFreeBookTab, textViewPaidBookTab, textViewAllBook;

    private ArrayAdapter sortAdapter;

    private void dismissSnackBarAfterDownload () {
        customSnackBar.dismiss();
    }

    private void dismissSnackBarAfterWebClick () {
        customSnackBar.dismiss();
    }

    /**
     * Shows the loader before fetching. reloadLibrary performs the same fetch without it.
     */
    private void reloadLibraryWithLoader(View view) {
        showHideLoader(true);
        getLibraryContent("", true);
    }

    private void reloadLibrary() {
        getLibraryContent("", true);
    }

    private void setSortSpinnerListener() {
        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // isSorted stays true for any real choice and is cleared just below when the
                    // "Sort by" placeholder is selected.
                    isSorted = true;

                    if (parent.getItemAtPosition(position).toString()!=null && parent.getItemAtPosition(position).toString().contains("Sort by")) {
                        if (parent.getChildAt(0) != null) {
                            ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
                            ((TextView) parent.getChildAt(0)).setTextSize(16);
                        }
                        isSorted = false;
                    }


                    // Position meanings differ by mode. In institute mode, 1 sorts A-Z, 2 sorts
                    // Z-A and 3 sorts by currently reading. In personal mode, 1 sorts by last
                    // read, 2 sorts A-Z and 3 sorts Z-A, matching the labels built in
                    // onMySelfClicked. Position 0 is the "Sort by" placeholder, which falls
                    // through without sorting.
                    if(isInstituteActive){
                        switch (position){
                            case 1:
                                // Sort by A - Z
                                try {
                                    // The paid tab takes precedence over the free tab. Only when
                                    // neither tab is active is the combined list behind
                                    // mEbbokAdapter sorted.
                                    if(isPaidBookTabActive){
                                        // Titles are compared after lowercasing and trimming, so
                                        // case and surrounding spaces do not affect order. A null
                                        // title throws NullPointerException, which this
                                        // NumberFormatException catch does not handle. The outer
                                        // catch (Exception) logs it instead.
                                        Collections.sort(institutePaidBookList, (u1, u2) -> u1.getTitle().toLowerCase().trim().compareTo(u2.getTitle().toLowerCase().trim()));
                                        if(institutePaidBookAdapter!=null) {
                                            institutePaidBookAdapter.notifyDataSetChanged();
                                        }
                                    }else if(isFreeBookTabActive){
                                        Collections.sort(instituteFreeBookList, (u1, u2) -> u1.getTitle().toLowerCase().trim().compareTo(u2.getTitle().toLowerCase().trim()));
                                        if(instituteFreeBookAdapter!=null) {
                                            instituteFreeBookAdapter.notifyDataSetChanged();
                                        }
                                    }else {
                                        if (isInstituteActive) {
                                            Collections.sort(instituteBookList, (u1, u2) -> u1.getTitle().toLowerCase().trim().compareTo(u2.getTitle().toLowerCase().trim()));
                                        } else {
                                            Collections.sort(mLibraryBookList, (u1, u2) -> u1.getTitle().toLowerCase().trim().compareTo(u2.getTitle().toLowerCase().trim()));
                                        }
                                        if (mEbbokAdapter != null) {
                                            mEbbokAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }catch(NumberFormatException e){
                                    Log.e("LibraryActivity", "Sort A-Z", e);
                                }
                                break;
                            case 2:
                                // Sort by Z - A
                                try{
                                    if(isPaidBookTabActive){
                                        Collections.sort(institutePaidBookList, (u1, u2) -> u2.getTitle().toLowerCase().trim().compareTo(u1.getTitle().toLowerCase().trim()));
                                        if(institutePaidBookAdapter!=null){
                                            institutePaidBookAdapter.notifyDataSetChanged();
                                        }
                                    }else if(isFreeBookTabActive){
                                        Collections.sort(instituteFreeBookList, (u1, u2) -> u2.getTitle().toLowerCase().trim().compareTo(u1.getTitle().toLowerCase().trim()));
                                        if(instituteFreeBookAdapter!=null) {
                                            instituteFreeBookAdapter.notifyDataSetChanged();
                                        }
                                    }else {
                                        if (isInstituteActive) {
                                            Collections.sort(instituteBookList, (u1, u2) -> u2.getTitle().toLowerCase().trim().compareTo(u1.getTitle().toLowerCase().trim()));
                                        } else {
                                            Collections.sort(mLibraryBookList, (u1, u2) -> u2.getTitle().toLowerCase().trim().compareTo(u1.getTitle().toLowerCase().trim()));
                                        }
                                        if (mEbbokAdapter != null) {
                                            mEbbokAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }catch (NumberFormatException e){
                                    Log.e("LibraryActivity", "Sort Z-A", e);
                                }

                                break;
                            case 3:
                                try{
                                    // Currently Reading
                                    if(isInstituteActive){
                                    // Only instituteBookList is reordered here, even when a paid
                                    // or free tab is showing.
                                    Collections.sort(instituteBookList, new Comparator<WonderBook>() {
                                        @Override
                                        public int compare(WonderBook o1, WonderBook o2) {
                                            // Arguments are swapped so that books with
                                            // getCurrentlyReading() true come first.
                                            // Collections.sort is stable, so the existing order is
                                            // kept within each group. For example, [A:false,
                                            // B:true, C:false, D:true] becomes [B, D, A, C].
                                            return Boolean.compare(o2.getCurrentlyReading(), o1.getCurrentlyReading());
                                        }
                                    });
                                    }

                                    // Only mEbbokAdapter is notified after the currently-reading
                                    // sort.
                                    if(mEbbokAdapter!=null) {
                                        mEbbokAdapter.notifyDataSetChanged();
                                    }
                                }catch (NumberFormatException e){
                                    Log.e("LibraryActivity", "Currently Reading", e);
                                }
                                break;
                            default:
                                break;
                        }
                    }else{
                        switch (position){
                            case 1:
                                // The last-read ordering is delegated to sortBooksByLastReadOld;
                                // no tab or institute list is touched in this branch.
                                sortBooksByLastReadOld();
                                break;
                            case 2:
                                // Sort by A - Z
                                try {
                                    if(isPaidBookTabActive){
                                        Collections.sort(institutePaidBookList, (u1, u2) -> u1.getTitle().toLowerCase().trim().compareTo(u2.getTitle().toLowerCase().trim()));
                                        if(institutePaidBookAdapter!=null) {
                                            institutePaidBookAdapter.notifyDataSetChanged();
                                        }
                                    }else if(isFreeBookTabActive){
                                        Collections.sort(instituteFreeBookList, (u1, u2) -> u1.getTitle().toLowerCase().trim().compareTo(u2.getTitle().toLowerCase().trim()));
                                        if(instituteFreeBookAdapter!=null) {
                                            instituteFreeBookAdapter.notifyDataSetChanged();
                                        }
                                    }else{
                                        if(isInstituteActive) {
                                            Collections.sort(instituteBookList, (u1, u2) -> u1.getTitle().toLowerCase().trim().compareTo(u2.getTitle().toLowerCase().trim()));
                                        }else {
                                            Collections.sort(mLibraryBookList, (u1, u2) -> u1.getTitle().toLowerCase().trim().compareTo(u2.getTitle().toLowerCase().trim()));
                                        }
                                        if(mEbbokAdapter!=null) {
                                            mEbbokAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }catch(NumberFormatException e){
                                    Log.e("LibraryActivity", "Sort A-Z", e);
                                }
                                break;
                            case 3:
                                // Sort by Z - A
                                try{
                                    if(isPaidBookTabActive){
                                        Collections.sort(institutePaidBookList, (u1, u2) -> u2.getTitle().toLowerCase().trim().compareTo(u1.getTitle().toLowerCase().trim()));
                                        if(institutePaidBookAdapter!=null) {
                                            institutePaidBookAdapter.notifyDataSetChanged();
                                        }
                                    }else if(isFreeBookTabActive){
                                        Collections.sort(instituteFreeBookList, (u1, u2) -> u2.getTitle().toLowerCase().trim().compareTo(u1.getTitle().toLowerCase().trim()));
                                        if(instituteFreeBookAdapter!=null) {
                                            instituteFreeBookAdapter.notifyDataSetChanged();
                                        }
                                    }else {
                                        if(isInstituteActive) {
                                            Collections.sort(instituteBookList, (u1, u2) -> u2.getTitle().toLowerCase().trim().compareTo(u1.getTitle().toLowerCase().trim()));
                                        }else {
                                            Collections.sort(mLibraryBookList, (u1, u2) -> u2.getTitle().toLowerCase().trim().compareTo(u1.getTitle().toLowerCase().trim()));
                                        }
                                        if (mEbbokAdapter != null) {
                                            mEbbokAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }catch (NumberFormatException e){
                                    Log.e("LibraryActivity", "Sort Z-A", e);
                                }


                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void setInstituteSpinnerListener(){
        instituteSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    spinnerInstituteAdapterView = parent;
                    // Picking any class restarts paging from the first page and re-enables loading
                    // further pages.
                    loadPageNo = 1;
                    isLoadMoreBook = true;
                    // The "Select Class" placeholder means no class is chosen. The queue and
                    // all-books views are hidden and no books are fetched.
                    if (parent.getItemAtPosition(position).toString()!=null && parent.getItemAtPosition(position).toString().contains("Select Class")) {
                        instituteSpinner.setBackgroundResource(R.drawable.custom_spinner_shadow_bg_library);
                        if (parent.getChildAt(0)!=null) {
                            ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
                            ((TextView) parent.getChildAt(0)).setTextSize(12);
                        }
                        layoutCheckQueue.setVisibility(View.GONE);
                        textViewAllBook.setVisibility(View.GONE);
                    }else{
                        // When isNoClassPresent is set, the spinner gets the no-arrow background
                        // and no book fetch is made below. Batch and institute ids are still taken
                        // from the selected entry.
                        if(!isNoClassPresent) {
                            instituteSpinner.setBackgroundResource(R.drawable.custom_spinner_shadow_bg_library_primery);
                        }else{
                            instituteSpinner.setBackgroundResource(R.drawable.custom_spinner_shadow_bg_library_primery_no_arrow);
                        }
                        layoutSelf.setBackgroundResource(R.drawable.shadow_full_curved_layout_bg);
                        // Choosing a class switches off the "myself" view state. onMySelfClicked
                        // sets it back to true at its end.
                        isMySelfActivi = false;
                        textviewMySelf.setTextColor(ContextCompat.getColor(LibraryActivity.this, R.color.black));

                        if (parent.getChildAt(0)!=null) {
                            ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
                            ((TextView) parent.getChildAt(0)).setTextSize(16);
                        }

                        // The spinner position indexes instituteSpinnerList directly, so that list
                        // must hold one entry per spinner item in the same order, including
                        // whatever sits at the placeholder position.
                        instituteBatchId = instituteSpinnerList.get(position).getId();
                        // The institute id is read from the entry's description, not from a
                        // separate field.
                        instituteId = instituteSpinnerList.get(position).getDescription();
                        layoutCheckQueue.setVisibility(View.VISIBLE);
                        textViewAllBook.setVisibility(View.VISIBLE);
                        if(!isNoClassPresent) {
                            getInstituteBooks(instituteBatchId);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void onMySelfClicked(View view) {
        layoutSelf.setBackgroundResource(R.drawable.shadow_full_curved_layout_primrary_bg);

        instituteSpinner.setBackgroundResource(R.drawable.custom_spinner_shadow_bg_library);
        // Selecting position 0 can invoke the institute spinner listener with the "Select Class"
        // placeholder, which hides the queue and all-books views as well.
        instituteSpinner.setSelection(0);
        textviewMySelf.setTextColor(ContextCompat.getColor(LibraryActivity.this, R.color.white));
        // spinnerInstituteAdapterView is only set once the institute listener has fired, so it is
        // null until then.
        if(spinnerInstituteAdapterView!=null) {
            ((TextView) spinnerInstituteAdapterView.getChildAt(0)).setTextColor(ContextCompat.getColor(LibraryActivity.this, R.color.black));
        }
        layoutCheckQueue.setVisibility(View.GONE);
        // Clearing the institute flag makes the sort listener use the personal-mode position
        // mapping.
        isInstituteActive = false;

        // Points the shared adapter back at the personal library list, replacing any institute
        // list it was showing.
        mEbbokAdapter.setBooks(mLibraryBookList, false);
        EbookRecyclerView.setAdapter(mEbbokAdapter);
        mEbbokAdapter.notifyDataSetChanged();

        // An empty personal library shows the empty layout in place of the list.
        if(mLibraryBookList==null || mLibraryBookList.size()==0){
            Emptylayout.setVisibility(View.VISIBLE);
            EbookRecyclerView.setVisibility(View.GONE);
        }


        // The recent-reads section is hidden in both branches. When recent reads exist, the
        // adapter is still populated.
        if(lastReadBookList.size()>0){
            layoutRecentReads.setVisibility(View.GONE);
            libraryRecentReadAdapter.setBooks(lastReadBookList, false);
            recentReadRecyclerView.setAdapter(libraryRecentReadAdapter);
            libraryRecentReadAdapter.notifyDataSetChanged();
        }else{
            layoutRecentReads.setVisibility(View.GONE);
        }

        // The label order here must match the personal-mode switch positions in
        // setSortSpinnerListener: 0 is the placeholder, 1 is last read, 2 is A-Z and 3 is Z-A.
        // Reordering these labels changes which sort runs.
        sortAdapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_dropdown_item,
                Arrays.asList("Sort by", "Last Read", "A - Z(Title)", "Z - A(Title)"));



        sortSpinner.setAdapter(sortAdapter);
        // Set last, so that anything triggered by the selection and adapter changes above runs
        // while the flag is still false.
        isMySelfActivi = true;
    }

    private void openMyQueue(View view) {
        Intent intent = new Intent(this, WSMyQueueActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    private void showPaidBookTab(View view){
        EbookRecyclerView.setVisibility(View.GONE);
        EbookRecyclerViewInsBooks.setVisibility(View.GONE);
        recyclerViewPaidBook.setVisibility(View.VISIBLE);
        recyclerViewFreeBook.setVisibility(View.GONE);
        paidBookLayoutTab.setBackgroundResource(R.drawable.shadow_full_curved_layout_bg_color);
        freeBookLayoutTab.setBackgroundResource(R.drawable.shadow_full_curved_layout_bg);
        textViewPaidBookTab.setTextColor(ContextCompat.getColor(LibraryActivity.this, R.color.black));
        textViewFreeBookTab.setTextColor(ContextCompat.getColor(LibraryActivity.this, R.color.options_layout_text_color));
        textViewPaidBookTab.setTextSize(12);
        textViewFreeBookTab.setTextSize(12);
        // Exactly one of the two tab flags is true after this call, and the sort listener reads
        // them to choose which list to reorder.
        isPaidBookTabActive = true;
        isFreeBookTabActive = false;
        // The empty layout belongs to the main lists, so it is hidden when switching to a book
        // tab.
        if(Emptylayout.getVisibility()==View.VISIBLE){
            Emptylayout.setVisibility(View.GONE);
        }
        // The paid list is fetched only while empty. Later visits to the tab reuse what is already
        // loaded, and changing class does not clear this list here.
        if(institutePaidBookList.size()==0){
            getPaidBookList(instituteBatchId);
        }
    }

    private void showFreeBookTab(View view){
        EbookRecyclerView.setVisibility(View.GONE);
        EbookRecyclerViewInsBooks.setVisibility(View.GONE);
        recyclerViewPaidBook.setVisibility(View.GONE);
        recyclerViewFreeBook.setVisibility(View.VISIBLE);
        paidBookLayoutTab.setBackgroundResource(R.drawable.shadow_full_curved_layout_bg);
        freeBookLayoutTab.setBackgroundResource(R.drawable.shadow_full_curved_layout_bg_color);
        textViewPaidBookTab.setTextColor(ContextCompat.getColor(LibraryActivity.this, R.color.options_layout_text_color));
        textViewFreeBookTab.setTextColor(ContextCompat.getColor(LibraryActivity.this, R.color.black));
        textViewFreeBookTab.setTextSize(12);
        textViewPaidBookTab.setTextSize(12);
        isPaidBookTabActive = false;
        isFreeBookTabActive = true;
        if(Emptylayout.getVisibility()==View.VISIBLE){
            Emptylayout.setVisibility(View.GONE);
        }
        // The free list is fetched only while empty, matching the paid tab's caching.
        if(instituteFreeBookList.size()==0){
            getFreeBookList(instituteBatchId);
        }
    }

}
