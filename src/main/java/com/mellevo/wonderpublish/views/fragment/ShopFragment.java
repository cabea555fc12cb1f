/*
 * Runs the shop screen. It shows a grid of books that the host activity delivers through
 * onRequestResponse, a tabbed pager of level pages built from the flavor's filter options, and a
 * search view whose server suggestions lead to a separate result screen. The host must implement
 * OnFragmentInteractionListener, and the fragment calls it to show or hide the loader, request
 * shop content and open a book's details. The setup order matters: onAttach stores the listener
 * and flavor settings, onCreateView sets the context, and onViewCreated finds the pager and tabs
 * before init builds the grid and the pages. The level pages share this fragment's caches of
 * filter lists and book lists, keyed by string, and report back through notifyShopLoaded.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.callbacks.BookResultListener;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.WonderStoreApi;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderCategories;
import com.android.wslibrary.models.WonderQuizFinder;
import com.android.wslibrary.prefs.WonderPrefs;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.utils.CustomViewPager;
import com.mellevo.wonderpublish.utils.LoadingDialogHelper;
import com.mellevo.wonderpublish.utils.FlavorSettings;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.activity.LibraryActivity;
import com.mellevo.wonderpublish.views.activity.MainActivity;
import com.mellevo.wonderpublish.views.activity.SearchActivity;
import com.mellevo.wonderpublish.views.adapters.CustomFragmentAdapter;
import com.mellevo.wonderpublish.views.adapters.LevelFragmentAdapter;
import com.mellevo.wonderpublish.views.adapters.ShopRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Page size for the shop grid. A page that comes back with exactly this many books is taken to
     * have more after it, so two placeholder items are added to its end.
     */
    public static final int PAGE_LOAD_LIMIT = 20;

    private String mParam1;
    private String mParam2;
    public static final String COLLEGE_LEVEL = "College";
    public static final String SCHOOL_LEVEL = "School";
    public static final String TEST_PREP_LEVEL = "Competitive Exams";
    private static final String TAG = "ShopFrag";

    private OnFragmentInteractionListener mListener;
    private RecyclerView mRecyclerView, searchRecyclerView;
    /**
     * Static, so the search callbacks and every instance reach the same empty-result view, which
     * the latest init call assigns.
     */
    private static LinearLayout emptyResultLayout;
    private LinearLayoutManager mLayoutManager;
    private Context mContext;
    private List<WonderBook> mBookList;
    private ShopRecyclerViewAdapter mAdapter;
    private TabLayout levelTabLayout;
    /**
     * Static holder of the level pages. setupFragmentSlide replaces it each time it runs, and the
     * class filter, test registration and timer methods index into it.
     */
    private static LevelFragmentAdapter fragmentAdapter;
    private JSONArray suggestionArray;
    private List<String> subjectStrList, gradeStrList, syllabusStrList;
    private String selectedClass, selectedLevel, searchQuery, selectedSubject, selectedSyllabus;
    private SimpleCursorAdapter suggestionAdapter;
    private CardView classFilterCardView;
    private RelativeLayout libraryBooksLayout;
    private WonderPrefs sharedPrefs;
    private JSONObject jsonobject, filterJson;
    private List<String> filterFieldsList;
    private LoadingDialogHelper levelBooksLoader;
    private HashMap<String, List<String>> allFiltersMap;
    private HashMap<String, List<WonderBook>> allBookListMap;
    private CustomFragmentAdapter filterAdapter;
    private MenuItem mSearchItem, mFilterItem;
    private FirebaseAnalytics mFirebaseAnalytics;
    private TextView userLibraryText;
    private int selectedOptionPosition;
    private boolean isPaginationCalled, isPaginatioEnable=true;
    /**
     * Public static map from option position to selected item. init creates a fresh map each time
     * the view is built.
     */
    public static HashMap<Integer, Integer> optionSelectedItemsMap;
    private FilterMainFragment filterMainFragment;
    private FilterOptionFragment filterOptionFragment;
    private String filterJsonStr;
    private HashMap<String, String> filterParamsMap;
    private CustomViewPager filterShopViewPager, levelFragmentViewPager;
    private ProgressBar paginationProgressBar;
    private String shopExamBoard;
    private FlavorSettings flavorsSettingHelper;
    /**
     * Fixed order of the three level names that the tab switch in setupFragmentSlide matches
     * against.
     */
    private final List<String> levelStrList = Arrays.asList(SCHOOL_LEVEL, COLLEGE_LEVEL, TEST_PREP_LEVEL);
    private List<WonderCategories> collegeCategoryList, schoolsCategoryList, testPrepCategoryList;
    /**
     * shopLoadedCount counts the level pages that have reported loading. libraryBooksCount caches
     * the last count so that init can show it if it arrived before the view existed.
     */
    private int shopLoadedCount=0, libraryBooksCount=0;
    private ShimmerFrameLayout shimmerFrameLayout;
    /**
     * The inflated layout. Kept so that later calls can look up views lazily when their fields are
     * still null.
     */
    private View rootView;



    /**
     * Asks the catalog API for suggestion strings matching the typed text. It stores the returned
     * searchList array and rebuilds the suggestion cursor from it. A failure only shows an error
     * toast, so the old suggestions stay in place.
     */
    private void getSearchSuggestion(String query) {
        new WonderStoreApi().searchCatalog(query, new ResultListener() {
            @Override
            public void onWSResultFailed(String result, int statusCode) {
                Utils.showErrorToast(mContext, statusCode);
            }

            @Override
            public void onWSResultSuccess(JSONObject result, int statusCode) {
                try {
                    suggestionArray = result.getJSONArray("searchList");
                    getSuggestionCursor();
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * Runs a full book search. An empty or null result hides the loader, shows the empty layout
     * and a toast. A non-empty result goes to showResultScreen, and the loader is not hidden here
     * on that path.
     */
    private void getSearchedItems(String query) {
        new WonderStoreApi().searchBooks(query, new BookResultListener() {
            @Override
            public void onWSBookResultFailed(String result, int statusCode) {
                mListener.controlShopLoader(false);
                Utils.showErrorToast(mContext, statusCode);
                emptyResultLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onWSBookResultSuccess(List<WonderBook> result, int statusCode) {

                if (result == null || result.isEmpty()) {
                    mListener.controlShopLoader(false);
                    emptyResultLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(mContext, "No result found.", Toast.LENGTH_LONG).show();
                } else
                    showResultScreen(result, "Search Result");
            }
        });
    }

    /**
     * Builds a two-column cursor of the suggestions that contain the current searchQuery, ignoring
     * case. The _ID column holds each string's index in suggestionArray, so a click on a filtered
     * row can map back to the full array. For example, with the array ["alpha", "beta",
     * "alphabet"] and the query "alph", the rows get ids 0 and 2.
     */
    private void getSuggestionCursor() {
        final MatrixCursor cursor = new MatrixCursor(new String[]{BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1});
        for (int i = 0; i < suggestionArray.length(); i++) {
            try {
                // searchQuery is set by onQueryTextChange right after the request is sent. It is
                // read here when the asynchronous response arrives.
                if (suggestionArray.getString(i).toLowerCase().contains(searchQuery.toLowerCase())) {
                    cursor.addRow(new Object[]{i, suggestionArray.getString(i)});
                }
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        // changeCursor swaps in the new cursor and closes the old one, so each response replaces
        // the whole suggestion list.
        suggestionAdapter.changeCursor(cursor);
    }

    /**
     * Wires the shop view. It sets up the grid layout manager, the library link, the filter pager
     * size, the item click handling and the pagination bar. Then it asks the listener for shop
     * content and builds the level pager. It depends on onViewCreated having set
     * levelFragmentViewPager and levelTabLayout first.
     */
    private void init(View view) {
        shopExamBoard = getResources().getString(R.string.shop_filter_exam_board);
        String[] array = getResources().getStringArray(R.array.show_filter_fields);
        filterFieldsList = Arrays.asList(array);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        rootView = view;
        mRecyclerView = view.findViewById(R.id.shoprecyclerlist);
        emptyResultLayout = view.findViewById(R.id.emptyResultLayout);
        // Tablets get a three-column grid and phones get two columns. Auto-measure lets the grid
        // size itself to its content.
        if (getResources().getBoolean(R.bool.isTablet)) {
            mLayoutManager = new GridLayoutManager(getContext(), 3) {
                @Override
                public boolean isAutoMeasureEnabled() {
                    return true;
                }
            };
        } else {
            mLayoutManager = new GridLayoutManager(getContext(), 2) {
                @Override
                public boolean isAutoMeasureEnabled() {
                    return true;
                }
            };
        }
        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        libraryBooksLayout = view.findViewById(R.id.libraryLayout);
        libraryBooksLayout.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), LibraryActivity.class));
        });
        userLibraryText = view.findViewById(R.id.libraryBooksText);
        // Applies a library count that arrived before the view existed.
        if (libraryBooksCount != 0) {
            setLibraryBooksCount(libraryBooksCount);

        }
        // The filter pager takes 80% of the screen height. On a 2000-pixel-tall screen that is
        // 1600 pixels.
        int filterViewPagerHeight = (int) (displayMetrics.heightPixels * 0.8);

        mRecyclerView.setHasFixedSize(true);
        // Any touch on the grid hides the soft keyboard. Returning false leaves the event to the
        // recycler view, so scrolling still works.
        mRecyclerView.setOnTouchListener((v, event) -> {
            InputMethodManager in = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            in.hideSoftInputFromWindow(v.getWindowToken(), 0);
            return false;
        });

        searchRecyclerView = view.findViewById(R.id.searchRecyclerView);
        filterShopViewPager = view.findViewById(R.id.filterShopViewPager);
        filterShopViewPager.setPagingEnabled(false);
        filterShopViewPager.getLayoutParams().height = filterViewPagerHeight;
        filterParamsMap = new HashMap<>();
        optionSelectedItemsMap = new HashMap<>();
        // A tap on a grid item passes its adapter position to the host, which resolves the book.
        mRecyclerView.addOnItemTouchListener(new ShopRecyclerItemClickListener(getContext(), mRecyclerView, (view1, position) -> {
            mListener.getBookDetails(position);
        }));
        paginationProgressBar = view.findViewById(R.id.paginationProgressBar);
        paginationProgressBar.bringToFront();
        // The top margin is the negative of 50 dp converted to pixels, and the bottom margin is
        // the positive value. This pulls the bar up by 50 dp over the grid's lower edge.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) paginationProgressBar.getLayoutParams();
        DisplayMetrics displayMetrics1 = mContext.getResources().getDisplayMetrics();
        int margin = Utils.calculateDPI(50, displayMetrics1);
        params.setMargins(0, -margin, 0, Utils.calculateDPI(50, displayMetrics1));
        paginationProgressBar.setLayoutParams(params);
        // If onAttach has not stored a listener, this falls back to the context and fails early
        // with the same message when the context does not implement the interface.
        if (mListener != null) {
            mListener.onFragmentInteraction(TAG);
            mListener.getShopContent("shop");
        } else {
            if (!(getContext() instanceof OnFragmentInteractionListener)) {
                throw new RuntimeException(getContext().toString() + " must implement OnFragmentInteractionListener");
            }
            mListener = (OnFragmentInteractionListener) getContext();
            mListener.onFragmentInteraction(TAG);
            mListener.getShopContent("shop");
        }
        classFilterCardView = view.findViewById(R.id.classFilterCardView);
        classFilterCardView.setOnClickListener(v -> {
            // With a Home tab present, the first page has no class filter, so taps are ignored
            // there. On any other page the current LevelFragment shows its filter.
            if (!flavorsSettingHelper.getFilterOptions().contains("Home") || levelFragmentViewPager.getCurrentItem() != 0)
                ((LevelFragment) fragmentAdapter.getItem(levelFragmentViewPager.getCurrentItem()))
                        .showClassFilter();
        });
        filterAdapter = new CustomFragmentAdapter(getChildFragmentManager());
        setupFragmentSlide();
    }

    /**
     * Standard factory that stores both strings as arguments. onCreate reads them back into
     * mParam1 and mParam2.
     */
    public static ShopFragment newInstance(String param1, String param2) {
        ShopFragment fragment = new ShopFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Rebuilds the level pager from scratch. It shows the loader, resets the loaded counter and
     * both caches, then adds pages in the order of the flavor's filter options, with Home first
     * when listed. The loader hides once every page has reported through notifyShopLoaded.
     */
    private void setupFragmentSlide() {
        mListener.controlShopLoader(true);
        shopLoadedCount = 0;
        allFiltersMap = new HashMap<>();
        allBookListMap = new HashMap<>();
        fragmentAdapter = new LevelFragmentAdapter(getChildFragmentManager());
        Bundle bundle = new Bundle();
        Fragment schoolLevelFragment, collegeLevelFragment, newReleaseFragment;
        schoolLevelFragment = new LevelFragment(this);
        bundle.putString("level", SCHOOL_LEVEL);
        schoolLevelFragment.setArguments(bundle);
        collegeLevelFragment = new LevelFragment(this);
        Bundle bundle1 = new Bundle();
        bundle1.putString("level", COLLEGE_LEVEL);
        collegeLevelFragment.setArguments(bundle1);

        // Home is added before the loop, so it always sits at index 0 when present.
        // classFilterButton and the card click listener rely on that.
        if (flavorsSettingHelper.getFilterOptions().contains("Home")) {
            HomeFragment homeFragment = new HomeFragment();
            fragmentAdapter.addFragment(homeFragment, "");
        }
        for (String tabName : flavorsSettingHelper.getFilterOptions()) {
            switch (tabName) {
                case SCHOOL_LEVEL: {
                    fragmentAdapter.addFragment(schoolLevelFragment, "");
                    break;
                }
                // The test-prep and Selected options share one branch. That branch adds a New
                // Releases page, then one page per saved user course, or a single-syllabus page
                // when there are no saved courses.
                case TEST_PREP_LEVEL:
                case "Selected": {
                    newReleaseFragment = new LevelFragment(this);
                    Bundle bundle1a = new Bundle();
                    bundle1a.putString("level", "Selected");
                    bundle1a.putBoolean("newrelease", true);
                    newReleaseFragment.setArguments(bundle1a);
                    fragmentAdapter.addFragment(newReleaseFragment, "New Releases");
                    // The saved courses are a JSON array string in preferences. Each object gives
                    // a page's level, grade, syllabus and gradeId, and the grade is also used as
                    // the tab title.
                    if (!Mellevo.getInstance().getWonderPrefs().getUserSelectedCourse().isEmpty()) {
                        try {
                            JSONArray jsonArray = new JSONArray(Mellevo.getInstance().getWonderPrefs().getUserSelectedCourse());
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // optString returns the text "null" for a JSON null, so this
                                // case-insensitive check skips courses without a real grade.
                                if (jsonObject.optString("grade") == null || jsonObject.optString("grade").equalsIgnoreCase("null"))
                                    continue;
                                Fragment fragment = new LevelFragment(this);
                                Bundle bundle0 = new Bundle();
                                bundle0.putString("level", jsonObject.optString("level"));
                                bundle0.putString("grade", jsonObject.optString("grade"));
                                bundle0.putString("syllabus", jsonObject.optString("syllabus"));
                                bundle0.putString("gradeId", jsonObject.optString("gradeId"));
                                fragment.setArguments(bundle0);
                                fragmentAdapter.addFragment(fragment, jsonObject.optString("grade"));
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "Exception while getting user's course", e);
                            mListener.controlShopLoader(false);
                        }
                    } else {
                        // The fallback page is used only when the single-syllabus resource string
                        // is not empty. It takes the first entry of the level order array as its
                        // level.
                        if (!getResources().getString(R.string.single_syllabus).isEmpty()) {
                            String tabTitle = getResources().getString(R.string.single_syllabus);
                            String[] levels = getResources().getStringArray(R.array.level_tabs_order);
                            String level = levels[0];
                            Fragment collegeFragment = new LevelFragment(this);
                            Bundle bundle3 = new Bundle();
                            bundle3.putString("level", level);
                            bundle3.putString("grade", tabTitle);
                            bundle3.putString("syllabus", getResources().getString(R.string.single_syllabus));
                            bundle3.putString("gradeId", "");
                            collegeFragment.setArguments(bundle3);
                            fragmentAdapter.addFragment(collegeFragment, tabTitle);
                        }
                    }
                    break;
                }
                // College is the last case, so it needs no break. Without one, a case placed after
                // it would also run.
                case COLLEGE_LEVEL: {
                    fragmentAdapter.addFragment(collegeLevelFragment, "");
                }

            }
        }
        // Clearing the adapter first makes the pager drop the old pages before the rebuilt adapter
        // is attached.
        levelFragmentViewPager.setAdapter(null);
        levelFragmentViewPager.setAdapter(fragmentAdapter);
        levelTabLayout.setupWithViewPager(levelFragmentViewPager);
        // Keeps every page alive off screen, so each one loads once and can report to
        // notifyShopLoaded.
        levelFragmentViewPager.setOffscreenPageLimit(levelTabLayout.getTabCount());
        levelTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                classFilterButton(false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Passes the result list to SearchActivity through application slot one instead of the intent,
     * and tags the screen as a result with the given title. The current filter JSON, when set, is
     * saved to preferences before the activity starts.
     */
    private void showResultScreen(List<WonderBook> bookList, String type) {
        WonderPublishApplication.getInstance().setSlotData(new WonderQuizFinder(bookList), WonderPublishApplication.SLOT_ONE);
        Intent intent = new Intent(mContext, SearchActivity.class);
        intent.putExtra("screenType", "result");
        intent.putExtra("query", type);
        if (filterJson != null)
            sharedPrefs.setFilterArrayString(filterJson.toString());
        startActivity(intent);
    }

    /**
     * Returns a copy of the grid's list, which may end in null placeholders. When no list has
     * loaded yet, the copy constructor throws on null, and the catch turns that into an empty
     * list.
     */
    public List<WonderBook> getShopBookList() {
        try {
            return new ArrayList<>(mBookList);
        } catch (NullPointerException e) {
            Log.e(TAG, "getShopBookList: ", e);
            return new ArrayList<>();
        }
    }

    /**
     * Shared cache of filter lists that the level pages read by key. It returns the stored list
     * itself, not a copy, and returns a new empty list when the key is missing.
     */
    public List<String> getListFromAllFiltersMap(String key) {
        if (allFiltersMap != null && allFiltersMap.containsKey(key)) {
            return allFiltersMap.get(key);
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Stores or replaces the list for a key, creating the map first if it is null.
     * setupFragmentSlide empties it on each rebuild.
     */
    public void addListToAllFiltersMap(String key, List<String> list) {
        if (allFiltersMap != null) {
            allFiltersMap.put(key, list);
        } else {
            allFiltersMap = new HashMap<>();
            allFiltersMap.put(key, list);
        }
    }

    /**
     * Same lookup as the filter cache, for book lists. The stored list is returned as is, so
     * changes by a caller show up for later readers.
     */
    public List<WonderBook> getListFromAllBookListMap(String key) {
        if(allBookListMap !=null && allBookListMap.containsKey(key)) {
            return allBookListMap.get(key);
        } else {
            return new ArrayList<>();
        }
    }

    public void addListToAllBookListMap(String key, List<WonderBook> list) {
        if(allBookListMap!=null) {
            allBookListMap.put(key,list);
        } else {
            allBookListMap = new HashMap<>();
            allBookListMap.put(key, list);
        }
    }

    /**
     * Uses the position of the test-prep option in the filter options as the pager index. It then
     * asks that page to register for a test.
     */
    public void checkTestRegistration() {
        int index = flavorsSettingHelper.getFilterOptions().indexOf(TEST_PREP_LEVEL);
        LevelFragment fragment= (LevelFragment)fragmentAdapter.getItem(index);
        fragment.registerForTest();
    }

    /**
     * Fails at attach time when the host does not implement the listener. The flavor settings
     * created here are needed by setupFragmentSlide, which runs later from onViewCreated.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof OnFragmentInteractionListener)) {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
        mListener = (OnFragmentInteractionListener) context;
        flavorsSettingHelper = new FlavorSettings(context);
    }

    /**
     * Reads preferences with the context set in onCreateView, finds the pager and tabs before init
     * uses them, and starts the shimmer. The shimmer stays on until the first full load in
     * onRequestResponse.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        sharedPrefs = WonderPrefs.getInstance(mContext);
        shimmerFrameLayout = view.findViewById(R.id.shimmer_view_container);
        levelFragmentViewPager = view.findViewById(R.id.levelFragmentViewPager);
        levelTabLayout = view.findViewById(R.id.levelTabLayout);
        shimmerFrameLayout.startShimmer();
        init(view);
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
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mContext is set here. onViewCreated and init read it, so it must be set
        // before they run.
        mContext = getActivity();
        return inflater.inflate(R.layout.shop_view_fragment, container, false);
    }

    /**
     * Detaches the adapter before the view is torn down, so the recycler view releases its item
     * views.
     */
    @Override
    public void onDestroyView() {
        mRecyclerView.setAdapter(null);
        super.onDestroyView();
    }

    /**
     * Clearing the listener here is why some callbacks check mListener for null before using it.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Callbacks the host activity must provide: report which screen is showing, show or hide the
     * loader, fetch filters and content, load a page range, and open the book at a grid position.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String activityName);

        void controlShopLoader(boolean show);

        void getFilterCategories();

        void getShopContent(String checkLevel);

        void getNextShopPage(int pageStart, int pageEnd);

        void getBookDetails(int position);
    }

    /**
     * Turns single taps on recycler children into item clicks without consuming the touch stream.
     */
    public static class ShopRecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        private final OnItemClickListener mListener;
        GestureDetector mGestureDetector;

        public ShopRecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
            mListener = listener;
            // The detector returns true only for a single tap-up. onInterceptTouchEvent uses that
            // to tell taps apart from scrolls and long presses.
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent motionEvent) {
                    return true;
                }
            });

        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
            if (recyclerView != null) {
                // findChildViewUnder returns null for taps in the gaps between items, so those
                // taps fire no click.
                View childView = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());

                if (childView != null && mListener != null && mGestureDetector.onTouchEvent(motionEvent)) {
                    mListener.onItemClick(childView, recyclerView.getChildAdapterPosition(childView));
                    // Returns false even after a click, so the recycler view keeps handling the
                    // gesture.
                    return false;
                }
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {

        }

        public interface OnItemClickListener {
            void onItemClick(View view, int position);
        }
    }
    /**
     * Sets up the toolbar search view: suggestion adapter, text colours, searchable info, hint,
     * and listeners for query text and suggestion taps. It must run before any suggestion response
     * arrives, because getSuggestionCursor writes into suggestionAdapter.
     */
    public void initSearchView(Menu menu) {
        MenuItem searchMenuItem = menu.findItem(R.id.action_filter_search);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setSubmitButtonEnabled(false);
        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        // Clears the close button's image. The two visibility calls below also hide the button
        // itself.
        closeButton.setImageResource(0);

        suggestionAdapter = new SimpleCursorAdapter(mContext, R.layout.search_suggestion_item, null, new String[]{SearchManager.SUGGEST_COLUMN_TEXT_1}, new int[]{R.id.suggestionTxt}, 0);
        SearchManager searchManager = (SearchManager) mContext.getSystemService(Context.SEARCH_SERVICE);
        searchView.setSuggestionsAdapter(suggestionAdapter);
        closeButton.setVisibility(View.GONE);
        EditText editText = searchView.findViewById(R.id.search_src_text);
        closeButton.setVisibility(View.GONE);
        editText.setTextColor(Color.parseColor("#444444"));
        editText.setHintTextColor(Color.parseColor("#3d444444"));
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setQueryHint(getResources().getString(R.string.search_hint));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A query needs at least 3 characters. Returning true only when a search started
                // tells the search view the submit was handled here, and false leaves default
                // handling in place.
                boolean isOkay = false;
                if (query != null && !query.isEmpty()) {
                    if (query.length() < 3) {
                        Toast.makeText(mContext, "Need at least 3 characters to search.", Toast.LENGTH_SHORT).show();
                    } else {
                        isOkay = true;
                        getSearchedItems(query);
                        mListener.controlShopLoader(true);
                    }
                }
                return isOkay;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Suggestions and analytics start only at 3 or more characters, which matches the
                // submit threshold. Returning false lets the search view update its own state.
                if (query != null && !TextUtils.isEmpty(query) && query.length() > 2) {
                    emptyResultLayout.setVisibility(View.GONE);
                    getSearchSuggestion(query);
                    searchQuery = query;
                    //Firebase Analytics
                    Bundle searchBundle = new Bundle();
                    searchBundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, query);
                    searchBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "search_term");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SEARCH, searchBundle);
                }
                return false;
            }
        });
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                try {
                    Bundle suggestionBundle = new Bundle();
                    suggestionBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Search_Suggestion: " + suggestionArray.getString(position));
                    suggestionBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "item_search_suggestion");
                    mFirebaseAnalytics.logEvent("Search_Suggestion_Click", suggestionBundle);
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                }
                return true;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                // Reads the _ID column to get the suggestion's index in suggestionArray, because
                // the cursor holds only the filtered rows. In the earlier example, a click on row
                // 1 yields index 2. It then logs the choice and runs a full search for that text.
                try {
                    mListener.controlShopLoader(true);
                    Cursor cursor = (Cursor) suggestionAdapter.getItem(position);
                    int index = cursor.getInt(cursor.getColumnIndexOrThrow(BaseColumns._ID));
                    //Firebase Suggestion Click
                    Bundle suggestionBundle = new Bundle();
                    suggestionBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Search_Suggestion: " + suggestionArray.getString(index));
                    suggestionBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "item_search_suggestion");
                    mFirebaseAnalytics.logEvent("Search_Suggestion_Click", suggestionBundle);
                    getSearchedItems(suggestionArray.getString(index));
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                }
                return true;
            }
        });
    }
    public void enablePagination(boolean isPaginationEnable) {
        isPaginatioEnable = isPaginationEnable;
    }
    /**
     * Merges books from the host into the grid. On a pagination response it drops the previous
     * page's two trailing placeholders and appends the new page. Otherwise it replaces the list
     * and adapter. Pages of exactly PAGE_LOAD_LIMIT items get two null placeholders, which mark
     * that more may follow.
     */
    public void onRequestResponse(List<WonderBook> bookList) {
        boolean allowPagination;
        if (isPaginationCalled) {
            // drop the two trailing placeholder items of the previous page
            for (int i = 0; i < 2; i++) {
                mBookList.remove(mBookList.size() - 1);
                mAdapter.notifyItemRemoved(mBookList.size());
            }
            mAdapter.notifyItemRemoved(mBookList.size());
            // Example: a list of 22 items (20 books plus 2 placeholders) shrinks to 20, so start
            // is 20. A new full page of 20 gains 2 placeholders and goes in at 20, giving 42
            // items, and allowPagination is true because 22 is at least 20.
            int start = mBookList.size() ;
            if (bookList != null && !bookList.isEmpty()) {
                if (bookList.size() == PAGE_LOAD_LIMIT) {
                    bookList.add(null);
                    bookList.add(null);
                }
                mBookList.addAll(start,bookList);
                mAdapter.notifyItemRangeInserted(start ,bookList.size());
                allowPagination = bookList.size() >= PAGE_LOAD_LIMIT;
            } else
                allowPagination = false;
            // A page shorter than the limit, or an empty one, sets allowPagination to false, so
            // isPaginationCalled becomes true. A full page resets it to false.
            isPaginationCalled = !allowPagination;
            mListener.controlShopLoader(false);
            paginationProgressBar.setVisibility(View.GONE);
        } else {
            if (mListener != null) {
                List<WonderBook> sampleList = new ArrayList<>();
                // The host activity is cast to MainActivity to read whether the shimmer
                // placeholders should show. Placeholders are added only when the list has none
                // already.
                boolean isShowShimmerView = ((MainActivity) getActivity()).getListShimmerState();
                if (bookList != null && !bookList.isEmpty()) {
                    sampleList.addAll(bookList);
                    if (!sampleList.contains(null) && isShowShimmerView) {
                        sampleList.add(null);
                        sampleList.add(null);
                    }
                }
                paginationProgressBar.setVisibility(View.GONE);
                // The list and adapter are replaced on each full load.
                mBookList = sampleList;
                mRecyclerView.setLayoutManager(mLayoutManager);

                mAdapter = new ShopRecyclerViewAdapter(mContext, mBookList);
                mRecyclerView.setAdapter(mAdapter);
                if (mListener != null)
                    mListener.controlShopLoader(false);
                if (shimmerFrameLayout != null) {
                    shimmerFrameLayout.stopShimmer();
                    shimmerFrameLayout.setVisibility(View.GONE);
                }
                // An empty or null response leaves an empty list, so the empty-result layout
                // shows.
                if (mAdapter.getItemCount() < 1) {
                    emptyResultLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyResultLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Rebuilds the whole level pager, including the caches and the loaded counter.
     */
    public void refreshViewPager() {
        setupFragmentSlide();
    }


    public void dispatchTouchEvent(MotionEvent ev) {
    }

    /**
     * Each level page reports once when it has loaded. The loader hides only when the count
     * reaches the number of pages. setupFragmentSlide resets the counter when it rebuilds the
     * pager.
     */
    public void notifyShopLoaded() {
        try {
            shopLoadedCount++;
            // Compares the counter with the adapter's page count. Reports past that count, or a
            // rebuilt adapter with a different count, never hit equality again until
            // setupFragmentSlide resets the counter.
            if (fragmentAdapter!=null && shopLoadedCount==fragmentAdapter.getCount())
                mListener.controlShopLoader(false);
        } catch (Exception e) {
            Log.e(TAG, "notifyShopLoaded: ",e );
        }
    }

    /**
     * Stores the count even when the view is absent, so init can apply it later. Only positive
     * counts update the label, which is looked up lazily through rootView.
     */
    public void setLibraryBooksCount(int count) {
        libraryBooksCount=count;
        if (libraryBooksCount>0) {
            if(userLibraryText==null)
                if(rootView!=null)
                    userLibraryText=rootView.findViewById(R.id.libraryBooksText);
            if(userLibraryText!=null)
                userLibraryText.setText("My eBooks (" + libraryBooksCount + ")");
        }
    }

    /**
     * Shows or hides the class filter card. When Home or Selected is among the filter options, the
     * card stays hidden on page 0 and whenever the pager is not yet set. Otherwise the card
     * follows visible.
     */
    public void classFilterButton(boolean visible) {
        // Created lazily because this may run before onAttach has set the helper.
        if(flavorsSettingHelper==null)
            flavorsSettingHelper=new FlavorSettings(getActivity());
        if(classFilterCardView==null)
            if(rootView!=null)
                classFilterCardView = rootView.findViewById(R.id.classFilterCardView);
        if(classFilterCardView!=null) {
            if (flavorsSettingHelper.getFilterOptions().contains("Home") || flavorsSettingHelper.getFilterOptions().contains("Selected"))
                if(levelFragmentViewPager!=null) {
                    if (levelFragmentViewPager.getCurrentItem() == 0)
                        classFilterCardView.setVisibility(View.GONE);
                    else
                        classFilterCardView.setVisibility(visible ? View.VISIBLE : View.GONE);
                } else
                    classFilterCardView.setVisibility(View.GONE);
            else
                classFilterCardView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Chooses which page gets the test timer update: page 0 when there are at most 3 pages,
     * otherwise page 3. For example, with 5 pages it updates the fourth page.
     */
    public void updateTestTimer(boolean useSelectedTab) {
        if(fragmentAdapter!=null) {
            LevelFragment fragment;
            if(fragmentAdapter.getCount()<=3)
                fragment=(LevelFragment)fragmentAdapter.getItem(0);
            else
                fragment=(LevelFragment)fragmentAdapter.getItem(3);
            if(fragment!=null)
                fragment.updateTestTimer(useSelectedTab);
        }
    }

    public void scrollToTop() {
    }
    /**
     * Replaces course pages in place. It removes each old course's page by its grade, which is
     * also its tab title, then adds one page per new course and reattaches the adapter, as in
     * setupFragmentSlide. The loaded counter and caches are not reset here.
     */
    public void refreshViewPager(JSONArray refreshArray, JSONArray oldcoursejsonarray) {
        Fragment fragment;
        if (fragmentAdapter != null) {
            if(oldcoursejsonarray.length()>0) {
                for(int i=0;i<oldcoursejsonarray.length();i++)
                    fragmentAdapter.removeFragment(oldcoursejsonarray.optJSONObject(i).optString("grade"));
            }

            if(refreshArray.length()>0) {
                for(int i=0;i<refreshArray.length();i++) {
                    fragment = new LevelFragment(this);
                    Bundle bundle0 = new Bundle();
                    bundle0.putString("level", refreshArray.optJSONObject(i).optString("level"));
                    bundle0.putString("grade", refreshArray.optJSONObject(i).optString("grade"));
                    bundle0.putString("syllabus", refreshArray.optJSONObject(i).optString("syllabus"));
                    bundle0.putString("gradeId", refreshArray.optJSONObject(i).optString("gradeId"));
                    fragment.setArguments(bundle0);
                    fragmentAdapter.addFragment(fragment, refreshArray.optJSONObject(i).optString("grade"));
                }
            }
            // Resetting the adapter and the tab setup makes the pager and tabs pick up the changed
            // page list, and the off-screen limit grows with the new tab count.
            levelFragmentViewPager.setAdapter(null);
            levelFragmentViewPager.setAdapter(fragmentAdapter);
            levelTabLayout.setupWithViewPager(levelFragmentViewPager);
            levelFragmentViewPager.setOffscreenPageLimit(levelTabLayout.getTabCount());
        }
    }

}
