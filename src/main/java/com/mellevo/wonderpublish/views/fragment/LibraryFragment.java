/*
 * Hosts the user's library as a two-page pager (books at index 0, tests at index 1), plus login,
 * empty and shimmer-loading states. onCreateView starts the shimmer, reads login state from the
 * access token and calls init, which creates both child pages. Each child reports through
 * onFragmentAdded; once two distinct names have arrived for a logged-in user, the host is asked
 * once to load the library. The host then calls onRequestResponse. That method splits the items
 * into tests and books, hands each list to its page, chooses which views to show and stops the
 * shimmer. The static bookList, testList and rootView are shared by all instances and are read by
 * openAddedBook and openDeepLinkedAIT.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.prefs.WonderPrefs;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.tabs.TabLayout;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.utils.CustomViewPager;
import com.mellevo.wonderpublish.views.activity.MainActivity;
import com.mellevo.wonderpublish.views.adapters.CustomFragmentAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link LibraryFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link LibraryFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LibraryFragment extends Fragment implements View.OnClickListener, UserTestSeriesFragment.OnFragmentAddedCallBack, UserTestFragment.OnFragmentAddedCallBack, UserBooksFragment.OnFragmentAddedCallBack{

    private static final String TAG = "LibraryFrag";

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    public TextView mLibraryLoginTextView;
    public TextView mEmptyLibraryTextView;
    public ImageView lastReadBookCover;
    public ImageView mEmptyLibraryImageView;
    /**
     * Static and rebuilt by each non-empty onRequestResponse; openAddedBook and openDeepLinkedAIT
     * search them by ID.
     */
    static List<WonderBook> bookList;
    static List<WonderBook> testList;
    /**
     * Static; set in onCreateView and cleared in onDestroyView, and used by onRequestResponse with
     * isAdded to decide whether to ignore a response.
     */
    private static View rootView;
    private CustomFragmentAdapter libraryPagerAdapter;
    private TabLayout libraryTabLayout;
    private CustomViewPager libraryViewPager;
    private int selectedTestPositoin;
    private String mParam1;
    private String mParam2;
    /**
     * True when the stored access token is anything other than "nil" (ignoring case).
     */
    private boolean mUserLoggedIn;
    private OnFragmentInteractionListener mListener;
    private Context mContext;
    private WonderPrefs sharedPrefs;
    private List<WonderBook> mLibraryBookList;
    private ShimmerFrameLayout shimmerFrameLayout;
    private UserBooksFragment booksFragment;
    UserTestFragment userTestFragment;
    /**
     * Guards against sending the library request more than once per instance.
     */
    private boolean libraryAPICalled;

    /**
     * A set, so repeated reports from the same child count once toward the two needed.
     */
    private final Set<String> fragmentCallback = new HashSet<>();

    public LibraryFragment() {
        // Required empty public constructor
    }

    /**
     * Relies on mContext, which onCreateView assigns just before calling this.
     */
    private void init(View view){

        sharedPrefs = WonderPrefs.getInstance(mContext);

        mLibraryLoginTextView = view.findViewById(R.id.liblogintextview);
        mEmptyLibraryTextView = view.findViewById(R.id.libemptytextview);
        mEmptyLibraryImageView = view.findViewById(R.id.emptyImage);

        libraryTabLayout = view.findViewById(R.id.libraryTabLayout);
        libraryViewPager = view.findViewById(R.id.libraryViewPager);
        libraryPagerAdapter = new CustomFragmentAdapter(getChildFragmentManager());
        lastReadBookCover = view.findViewById(R.id.bookcoverimagelastread);
        mLibraryBookList = new ArrayList<>();

        mLibraryLoginTextView.setOnClickListener(this);
        mEmptyLibraryTextView.setOnClickListener(this);

        // Page order matters: getItem(0) and getItem(1) are cast to the books and tests page types
        // elsewhere in this class.
        booksFragment = new UserBooksFragment();
        userTestFragment = new UserTestFragment();

        if(booksFragment == null || !booksFragment.isAdded()){
            libraryPagerAdapter.addFragment(booksFragment, "");
            if(userTestFragment == null || !userTestFragment.isAdded()) {
                libraryPagerAdapter.addFragment(userTestFragment, "");
            } else
                return;
        }else
            return;

        libraryViewPager.setAdapter(libraryPagerAdapter);
        libraryPagerAdapter.notifyDataSetChanged();

        libraryTabLayout.setupWithViewPager(libraryViewPager);

        // Titles are set after setupWithViewPager because that call creates one tab per adapter
        // page; getTabAt(1) exists only because both pages were added.
        libraryTabLayout.getTabAt(0).setText(mContext.getResources().getString(R.string.library_tab_books));
        libraryTabLayout.getTabAt(1).setText(mContext.getResources().getString(R.string.all_india_test_library));
        // Tabs and pager stay hidden until onRequestResponse decides what to show.
        libraryTabLayout.setVisibility(View.GONE);
        libraryViewPager.setVisibility(View.INVISIBLE);

        libraryTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                libraryViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment LibraryFragment.
     */
    public static LibraryFragment newInstance(String param1, String param2) {
        LibraryFragment fragment = new LibraryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Forwards the loader state to the host. If the listener was cleared, it is re-read from the
     * current context, and the call is silently skipped when that context is not a listener.
     */
    public void controlLibraryAVLoader(boolean isKill){
        if(mListener != null){
            mListener.controlLibraryLoader(isKill);
        } else {
            Context libraryContext = getContext();
            if(libraryContext instanceof OnFragmentInteractionListener){
                mListener = (OnFragmentInteractionListener)libraryContext;
                mListener.controlLibraryLoader(isKill);
            }
        }
    }

    /**
     * Delegates to the books page, so it needs init to have run first.
     */
    public void filterBooks(String query){
        booksFragment.filterBooks(query);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mListener.getLibraryContent("library",true);
        mListener.controlLibraryLoader(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

    }

    @Override
    public void onClick(View view) {
        // The login prompt opens the login sheet; the empty-library prompt opens the shop.
        switch (view.getId()){
            case R.id.liblogintextview:
                mListener.libraryLoginBottomSheet();
                break;
            case R.id.libemptytextview:
                mListener.showShop();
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
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.library_view_fragment, container, false);

        // Assigned before init, which uses it for preferences and tab titles.
        mContext = getActivity();
        shimmerFrameLayout = rootView.findViewById(R.id.shimmer_view_container);
        shimmerFrameLayout.setVisibility(View.VISIBLE);
        shimmerFrameLayout.startShimmer();
        // The token value "nil" marks a logged-out user.
        mUserLoggedIn = !Mellevo.getInstance().getWonderPrefs().getAccessToken().equalsIgnoreCase("nil");
        init(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Clearing the static reference stops it outliving this view.
        rootView = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onFragmentAdded(String fragmentName) {
        if(!mUserLoggedIn){
            return;
        }
        fragmentCallback.add(fragmentName);
        // Load the library once, after both child fragments have been added
        if(!libraryAPICalled && fragmentCallback.size() >=2){
            mEmptyLibraryImageView.setVisibility(View.GONE);
            mLibraryLoginTextView.setVisibility(View.GONE);
            mEmptyLibraryTextView.setVisibility(View.GONE);
            if(mListener != null) {
                mListener.onFragmentInteraction("LibraryFrag");
                // isShop is true only when MainActivity.reloadContext equals "shop_login_add_book"
                // ignoring case; an empty or other value sends false.
                if(!TextUtils.isEmpty(MainActivity.reloadContext) && MainActivity.reloadContext.equalsIgnoreCase("shop_login_add_book")){
                    libraryAPICalled = true;
                    mListener.getLibraryContent("library", true);
                }
                else{
                    libraryAPICalled = true;
                    mListener.getLibraryContent("library", false);
                }
            }else{
                // The listener was cleared, so it is re-read from the context; a context that does
                // not implement it throws.
                Context context = getContext();
                if (context instanceof OnFragmentInteractionListener) {
                    mListener = (OnFragmentInteractionListener) context;
                    mListener.onFragmentInteraction("LibraryFrag");
                    if(!TextUtils.isEmpty(MainActivity.reloadContext) && MainActivity.reloadContext.equalsIgnoreCase("shop_login_add_book")){
                        libraryAPICalled = true;
                        mListener.getLibraryContent("library", true);
                    }
                    else{
                        libraryAPICalled = true;
                        mListener.getLibraryContent("library", false);
                    }
                } else {
                    throw new RuntimeException(context.toString()
                            + " must implement OnFragmentInteractionListener");
                }
            }
        }
    }

    /**
     * Ignored when no listener is set, or when the view is gone and the fragment is not added.
     */
    public void onRequestResponse(List<WonderBook> bookList) {
        if((mListener == null) || (rootView == null && !isAdded())){
            return;
        }

        // clear() empties the list object passed in by the previous call, since mLibraryBookList
        // holds that reference rather than a copy.
        if(mLibraryBookList != null){
            mLibraryBookList.clear();
        }

        mLibraryBookList = bookList;

        // Login state is re-read here because it may have changed since onCreateView.
        mUserLoggedIn = !sharedPrefs.getAccessToken().equalsIgnoreCase("nil");
        if (mUserLoggedIn && mListener != null) {
            if (mLibraryBookList != null && mLibraryBookList.size() > 0) {
                testList = new ArrayList();
                this.bookList = new ArrayList();
                Set<String> testIdList = new HashSet<>();
                Set<String> bookIdist = new HashSet<>();
                // Items with a non-empty test start date go to tests and the rest to books, each
                // side keeping the first item per ID. Example: [A book, T test, A again] gives
                // books [A] and tests [T].
                for(WonderBook wb: mLibraryBookList){
                    if(wb.getTestStartDate() != null && !wb.getTestStartDate().isEmpty()){
                        if(!testIdList.contains(wb.getID())) {
                            testIdList.add(wb.getID());
                            testList.add(wb);
                        }
                    } else {
                        if (!bookIdist.contains(wb.getID())) {
                            bookIdist.add(wb.getID());
                            this.bookList.add(wb);
                        }
                    }
                }
                ((UserBooksFragment)libraryPagerAdapter.getItem(0)).onRequestResponse(this.bookList);
                ((UserTestFragment)libraryPagerAdapter.getItem(1)).setupTestSeries(testList);
                // When the test tab is disabled, tabs are hidden and paging is turned off, so only
                // the books page is reachable.
                if(!getResources().getBoolean(R.bool.show_all_india_test_tab)) {

                    libraryTabLayout.setVisibility(View.GONE);
                    libraryViewPager.setPagingEnabled(false);
                } else {
                    libraryTabLayout.setVisibility(View.VISIBLE);
                }
                libraryViewPager.setVisibility(View.VISIBLE);
                mEmptyLibraryImageView.setVisibility(View.GONE);
                mLibraryLoginTextView.setVisibility(View.GONE);
                mEmptyLibraryTextView.setVisibility(View.GONE);
            } else {
                // Empty library: without test_generator the books page is shown in book-code-only
                // mode; otherwise the empty image and shop prompt appear.
                libraryTabLayout.setVisibility(View.GONE);
                if(!getResources().getBoolean(R.bool.test_generator)) {
                    libraryViewPager.setVisibility(View.VISIBLE);

                    ((UserBooksFragment)libraryPagerAdapter.getItem(0)).showOnlyBooCodeView(true);
                } else {
                    libraryViewPager.setVisibility(View.GONE);
                    mEmptyLibraryImageView.setVisibility(View.VISIBLE);
                    mLibraryLoginTextView.setVisibility(View.GONE);
                    mEmptyLibraryTextView.setVisibility(View.VISIBLE);
                }
            }
        } else if(mListener != null){
            // Logged-out state: only the empty image and login prompt are shown.
            libraryTabLayout.setVisibility(View.GONE);
            libraryViewPager.setVisibility(View.GONE);
            mEmptyLibraryImageView.setVisibility(View.VISIBLE);
            mLibraryLoginTextView.setVisibility(View.VISIBLE);
            mEmptyLibraryTextView.setVisibility(View.GONE);
        }
        // The shimmer stops on every path that got past the early return.
        shimmerFrameLayout.setVisibility(View.GONE);
        shimmerFrameLayout.stopShimmer();

        // The host loader is hidden only while this fragment is attached.
        if(mListener != null && isAdded()){
            mListener.controlLibraryLoader(false);
        }
    }

    /**
     * The ID match ignores case. A test match switches to the tests page, and a book match asks
     * the books page to open that book.
     */
    public void openAddedBook(String bookId) {
        if(testList != null && testList.size() > 0) {
            for (int i = 0; i < testList.size(); i++) {
                if (testList.get(i).getID().equalsIgnoreCase(bookId))
                    libraryViewPager.setCurrentItem(1);
            }
        }
        if(bookList != null && bookList.size() > 0) {
            for (int i = 0; i < bookList.size(); i++) {
                if (bookList.get(i).getID().equalsIgnoreCase(bookId))
                    ((UserBooksFragment)libraryPagerAdapter.getItem(0)).openAddedBook(bookId);
            }
        }
    }

    // Opens the test named by the stored deep link's bookId and clears the link
    public void openDeepLinkedAIT() {
    Uri deepLink = WonderPrefs.getInstance(getActivity()).getDeepLink();
        // Searches the static testList filled by onRequestResponse; the bookId query parameter is
        // compared ignoring case, and every matching entry is opened.
        for (WonderBook wb : testList) {
            if (deepLink.getQueryParameter("bookId").equalsIgnoreCase(wb.getID())) {
                WonderPrefs.getInstance(getActivity()).setDeepLink(null);
                userTestFragment.onSubItemClicked("Test", wb);
            }
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String libraryFragString);
        void libraryLoginBottomSheet();
        void controlLibraryLoader(boolean isKill);
        void loaderControlProfile(boolean isKill);
        /**
         * isShop is true after a shop-login book add or any activity result, and false for a
         * normal load.
         */
        void getLibraryContent(String source, boolean isShop);
        void showShop();

        void onStartMultipleBooksTestGen();
    }

    /**
     * Same mechanism as the level list's tap listener: reports single taps by adapter position and
     * never consumes touches.
     */
    public static class LibraryRecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        GestureDetector mGestureDetector;
        private final LibraryRecyclerItemClickListener.OnItemClickListener mListener;
        LibraryRecyclerItemClickListener(Context context, LibraryRecyclerItemClickListener.OnItemClickListener listener){
            mListener = listener;
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                // Makes the detector report true only for the up event that ends a single tap.
                @Override public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }
        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
            View childView = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
            if (childView != null && mListener != null && mGestureDetector.onTouchEvent(motionEvent)) {
                mListener.onItemClick(childView, recyclerView.getChildAdapterPosition(childView));
            }
            return false;
        }
        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {

        }
        public interface OnItemClickListener {
            void onItemClick(View view, int position);
        }
    }

    /**
     * Forwards to the tests page at index 1; skipped when init has not created the adapter yet.
     */
    public void updateTestTimer(boolean isGenerated) {
        if(libraryPagerAdapter != null)
            ((UserTestFragment)libraryPagerAdapter.getItem(1)).updateTestTimer(isGenerated);
    }
}
