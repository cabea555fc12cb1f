/*
 * Shows a two-column grid of books passed in through setupTestSeries, and reacts to test-button
 * presses that arrive by position. A filter containing "Rank" opens RankActivity for that book.
 * Any other filter starts a chain of requests: fetch the book's chapters, take the first one,
 * request its details and store the quiz finder in application slot zero. The chain then requests
 * the quiz for the first result, and if the quiz has "examMst" it opens TestInstructionActivity.
 * Every step reads the same mShopBookList by the position the press gave, so the list must already
 * be filled. onCreateView, then onViewCreated, must run before setupTestSeries does anything.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.wslibrary.chapter.ChapterApi;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderQuizFinder;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.activity.RankActivity;
import com.mellevo.wonderpublish.views.activity.TestInstructionActivity;
import com.mellevo.wonderpublish.views.adapters.LevelTagsAdapter;
import com.mellevo.wonderpublish.views.adapters.ShopRecyclerViewAdapter;
import com.mellevo.wonderpublish.webinterface.TestButtonListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONException;
import org.json.JSONObject;

public class UserTestSeriesFragment extends Fragment implements TestButtonListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Taken from the runtime class, so a subclass would log under its own simple name.
     */
    private final String TAG = this.getClass().getSimpleName();
    private FirebaseAnalytics mFirebaseAnalytics;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private RecyclerView levelTagRecyclerView, booksRecyclerView;
    private Activity mContext;
    private View fragmentView;
    private LinearLayout emptyResultLayout;
    private TextView noConnectionTxt;
    private OnFragmentAddedCallBack fragmentAddedCallBack;
    private ShimmerFrameLayout shimmerView;
    private List<WonderBook> mShopBookList;
    private ShopRecyclerViewAdapter shopRecyclerViewAdapter;
    private LevelTagsAdapter levelAdapter;
    private HashMap<String, List<WonderBook>> tagHashMap;
    private int position;
    private AVLoadingIndicatorView levelLoader;

    public UserTestSeriesFragment() {
        // Required empty public constructor
    }

    /**
     * Shows the loader, then starts the chain for the book at the given position. The position
     * must be inside mShopBookList, or get throws before any request is sent. The loader is hidden
     * on each failure path, or when the quiz response arrives.
     */
    private void getChaptersList(int position) {
        levelLoader.smoothToShow();
        ChapterApi chapterList = new ChapterApi();
        String bookId = mShopBookList.get(position).getID();
        // The first chapter's "name" and "chapterId" are read with optString. A missing key
        // therefore gives an empty string, not an exception.
        chapterList.getAllChapters(bookId, false, null, true, new ResultListener() {
            @Override
            public void onWSResultSuccess(JSONObject resultJson, int errorCode) {
                // A missing or empty "chapters" array throws JSONException. The loader is then
                // hidden and the details request below is skipped.
                JSONObject chapterJson = new JSONObject();
                try {
                    chapterJson = resultJson.getJSONArray("chapters").getJSONObject(0);
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                    levelLoader.hide();
                    return;
                }
                final String chapterName = chapterJson.optString("name");
                final String chapterId = chapterJson.optString("chapterId");
                chapterList.requestChapterDetails(bookId, 0, chapterId, false, null, false, new ChapterApi.ChapterCallback() {
                    @Override
                    public void onWSChapterCallBack(JSONObject mainJsonResponse, WonderQuizFinder quizFinder, int errorCode) {
                        try {
                            // Stored before getQuiz runs, because getQuiz reads the quiz finder
                            // back from this same slot.
                            WonderPublishApplication.getInstance().setSlotData(quizFinder, WonderPublishApplication.SLOT_ZERO);
                            // optJSONArray returns null when "results" is missing, and
                            // optJSONObject returns null for an empty array. Either way the next
                            // call throws NullPointerException, which the catch below turns into
                            // hiding the loader.
                            JSONObject objects = mainJsonResponse.optJSONArray("results").optJSONObject(0);
                            getQuiz(objects.optString("resLink"), chapterId, chapterName, objects.optString("id"), position);
                        } catch (NullPointerException e) {
                            Log.e(TAG, "onWSChapterCallBack", e);
                            levelLoader.hide();
                        }
                    }

                    @Override
                    public void onWSChapterFailedCallBack(String errorMessage, int errorCode) {
                        Utils.showErrorToast(mContext, errorCode);
                        levelLoader.hide();
                    }
                });
            }

            @Override
            public void onWSResultFailed(String errorMessage, int errorCode) {
                Utils.showErrorToast(mContext, errorCode);
                levelLoader.hide();
            }
        });
    }

    /**
     * Reads the quiz finder from slot zero, as set in getChaptersList. The position is used again
     * to put the book's id into the intent.
     */
    private void getQuiz(String resLink, String chapterId, String chapterName, final String resourceId, int position) {
        ChapterApi bookUtils = new ChapterApi();
        WonderQuizFinder quizFinder = WonderPublishApplication.getInstance().getSlotData(WonderPublishApplication.SLOT_ZERO);
        bookUtils.requestQuiz(quizFinder, resourceId, true, false, new ResultListener() {
            @Override
            public void onWSResultSuccess(JSONObject resultJson, int errorCode) {
                // The instruction screen opens only when "examMst" is present. Otherwise the
                // loader is hidden.
                if (resultJson.has("examMst") && resultJson.optString("examMst") != null) {
                    Intent intent = new Intent(mContext, TestInstructionActivity.class);
                    String jsonData = resultJson.toString();
                    intent.putExtra("jsonData", jsonData);
                    intent.putExtra("bookId", mShopBookList.get(position).getID());
                    intent.putExtra("chapterId", chapterId);
                    intent.putExtra("chapterName", chapterName);
                    intent.putExtra("quizId", resourceId);
                    // Started from the host activity with request code 321. The result is
                    // therefore delivered to the activity's onActivityResult, not to this
                    // fragment's.
                    mContext.startActivityForResult(intent, 321);
                    levelLoader.hide();
                } else {
                    levelLoader.hide();
                }
            }

            @Override
            public void onWSResultFailed(String errorMessage, int errorCode) {
                Utils.showErrorToast(mContext, errorCode);
                levelLoader.hide();
            }
        });
    }

    /**
     * Disables swipe-to-refresh and hides the shimmer and the loader. It sets a horizontal tag
     * list and a two-column book grid, then creates mShopBookList. Because booksRecyclerView is
     * also set here, setupTestSeries's null check means the list always exists by the time it is
     * used.
     */
    private void init(View view) {
        emptyResultLayout = view.findViewById(R.id.emptyResultLayout);
        noConnectionTxt = view.findViewById(R.id.noConnectionTxt);
        levelLoader = view.findViewById(R.id.levelLoader);
        ShimmerFrameLayout shimmerFrameLayout = view.findViewById(R.id.shimmer_view_container);
        SwipeRefreshLayout swipeRefreshLayout = view.findViewById(R.id.swipeToRefreshLayout);
        swipeRefreshLayout.setEnabled(false);
        shimmerFrameLayout.setVisibility(View.GONE);
        levelLoader.setVisibility(View.GONE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        levelTagRecyclerView = view.findViewById(R.id.levelTagRecyclerView);
        levelTagRecyclerView.setLayoutManager(layoutManager);
        booksRecyclerView = view.findViewById(R.id.booksRecyclerView);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        booksRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
        booksRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        mShopBookList = new ArrayList<>();
    }

    /**
     * Turns a single tap on a RecyclerView child into onItemClick with that child and its adapter
     * position. onSingleTapUp returns true, so the callback fires on the lifting touch of a tap
     * and not during scrolls or flings.
     */
    public static class TestSeriesItemClickListener implements RecyclerView.OnItemTouchListener {
        private final OnItemClickListener mListener;
        GestureDetector mGestureDetector;

        TestSeriesItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            // Always returns false, so the RecyclerView keeps scrolling and the touched child
            // still receives the event.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {
        }

        public interface OnItemClickListener {
            void onItemClick(View childView, int position);
        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment UserTestSeriesFragment.
     */
    public static UserTestSeriesFragment newInstance(String param1, String param2) {
        UserTestSeriesFragment fragment = new UserTestSeriesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Parses text in the form "yyyy-MM-dd HH:mm:ss" with Joda-Time. Text in another form makes
     * parse throw IllegalArgumentException.
     */
    private LocalDateTime stringToDate(String date) {
        String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss";

        return LocalDateTime.parse(date,
                DateTimeFormat.forPattern(DATE_FORMAT_NOW));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Same host contract as the other fragments: a host without the listener makes the attach
        // throw.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Forwards to the host only while it is attached, because onDetach clears mListener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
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
        // Captured when the view is created. init, the adapter and every network callback use it
        // for the context and for starting activities.
        mContext = getActivity();
        fragmentView = inflater.inflate(R.layout.fragment_level, container, false);
        // The parent fragment must implement OnFragmentAddedCallBack. Otherwise this cast throws
        // ClassCastException.
        fragmentAddedCallBack = (OnFragmentAddedCallBack) getParentFragment();
        return fragmentView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onTestBtnPressed(WonderBook selectedBook) {

    }

    /**
     * The "Rank" match is case-sensitive and can appear anywhere in the filter. Both branches look
     * up the book by position in mShopBookList.
     */
    public void onTestBtnPressed(String selectedFilter, int position) {
        if (selectedFilter.contains("Rank")) {
            Intent intent = new Intent(mContext, RankActivity.class);
            intent.putExtra("bookId", mShopBookList.get(position).getID());
            mContext.startActivity(intent);
        } else {
            getChaptersList(position);
        }
    }

    @Override
    public void onTestBtnPressed(String selectedFilter, WonderBook book) {

    }

    /**
     * init runs before the parent is told, so a parent that calls setupTestSeries from inside
     * onFragmentAdded finds the recycler view and list ready.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        init(view);
        fragmentAddedCallBack.onFragmentAdded("UserTest");
    }

    /**
     * Does nothing when the fragment isn't attached, the list is null or empty, or the views don't
     * exist yet. In those cases the earlier contents and visibilities stay as they were.
     */
    public void setupTestSeries(List<WonderBook> shopBookList) {
        if (mContext != null && isAdded()) {

            if (shopBookList != null && !shopBookList.isEmpty()) {
                if (booksRecyclerView != null) {
                    // The same list instance is cleared and refilled, so the new adapter and the
                    // position lookups in the button callbacks index the same books.
                    mShopBookList.clear();
                    mShopBookList.addAll(shopBookList);
                    shopRecyclerViewAdapter = new ShopRecyclerViewAdapter(mContext, mShopBookList);
                    tagHashMap = new HashMap<>();
                    setupTags(shopBookList);
                    // The adapter gets this fragment as its test-button callback, so presses come
                    // back to the onTestBtnPressed methods.
                    shopRecyclerViewAdapter.setTestBtnCallBack(this);
                    shopRecyclerViewAdapter.setLibraryView(true);
                    booksRecyclerView.setAdapter(shopRecyclerViewAdapter);

                    // On a successful setup, the tag row is shown and the empty and no-connection
                    // views are hidden.
                    levelTagRecyclerView.setVisibility(View.VISIBLE);
                    emptyResultLayout.setVisibility(View.GONE);
                    noConnectionTxt.setVisibility(View.GONE);
                }
            }
        }

    }

    private void setupTags(List<WonderBook> shopBookList) {
    }

    /**
     * The parent receives "UserTest" from onViewCreated, once for each view the fragment creates.
     */
    public interface OnFragmentAddedCallBack {
        void onFragmentAdded(String fragName);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
