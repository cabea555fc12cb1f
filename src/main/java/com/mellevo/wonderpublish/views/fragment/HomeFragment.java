/*
 * Shows the shop home screen as a list assembled from one placeholder slot and four book-list
 * requests sent together through WonderStoreApi. getHomeContentData starts a load round, each
 * request's callback writes its result into responseArray at a fixed index and advances
 * completedModule, and the callback that finishes the round calls setupHomeRecyclerView on success
 * or handleFailedResult on failure. The same load runs when the view is first created, from the
 * retry link and on swipe-to-refresh, and a round counter drops callbacks from superseded loads.
 * onViewAllClicked and onSubItemClicked open detail screens from the stored slots and log
 * analytics events. A separate self-repeating timer on apiTimeHandler shows a slow-network notice
 * while isApiTimerRunning is true.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.wslibrary.chapter.ConnectionSpeedTest;
import com.android.wslibrary.chapter.WonderStoreApi;
import com.android.wslibrary.callbacks.ResultListener;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.activity.WSBookDetailsActivity;
import com.mellevo.wonderpublish.views.activity.ShowSelectedItemActivity;
import com.mellevo.wonderpublish.views.adapters.HomeRecyclerAdapter;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "HomeFragment";

    private String mParam1;
    private String mParam2;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Number of slots a round must account for: slot 1 counts itself immediately and the four
     * requests account for the rest, so a round ends on the fourth callback.
     */
    private static final int EXPECTED_COUNT = 5;

    private HomeFragment.OnFragmentInteractionListener mListener;
    private RecyclerView homeRecyclerView;
    private HomeRecyclerAdapter adapter;
    /**
     * Index 0 holds the empty JSONObject added in onViewCreated, index 1 is never written by a
     * load, and indexes 2 to 5 hold the latest, school, college and competitive-exam results. The
     * array is not cleared between rounds, so a refresh overwrites slots and a failed request
     * leaves that slot's earlier object in place.
     */
    private JSONArray responseArray;
    private Activity mContext;
    private LinearLayout emptyResultLayout;
    private TextView noConnectionTxt, retryTxt, errorMsgTxt;
    private SwipeRefreshLayout homeRefreshLayout;
    private AVLoadingIndicatorView homeLoader;
    private ShimmerFrameLayout shimmerView;
    private ImageView emptyImgView;
    private boolean isRetry = false;
    /**
     * Milliseconds between timer ticks; the first tick fires this long after startApiTimer.
     */
    private static final int API_TIME_DURATION = 7000;
    private Handler apiTimeHandler;
    /**
     * Read by every timer tick: while true the tick shows the notice and reposts itself, and once
     * false the chain ends at the next tick.
     */
    private boolean isApiTimerRunning = false;
    /**
     * Slots finished in the current round; getHomeContentData resets it to 0 and each callback
     * either increments it or, when it is one short of EXPECTED_COUNT, ends the round.
     */
    private int completedModule;
    /**
     * Incremented once per load; every callback captures the value current at the start of its
     * load and compares it with this field.
     */
    private int loadRound;

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment HomeFragment.
     */
    public static HomeFragment newInstance(String param1, String param2) {
        // The arguments go into a Bundle so they survive fragment recreation; onCreate reads them
        // back into mParam1 and mParam2.
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, otherwise attaching throws a RuntimeException; the
        // retry link calls refreshCategories on it.
        if (context instanceof HomeFragment.OnFragmentInteractionListener) {
            mListener = (HomeFragment.OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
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

    /**
     * Stores the host activity in mContext before inflating; onViewCreated, the request callbacks
     * and the error handling all use mContext, so it must be set here first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mContext = getActivity();
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Created on the thread running onViewCreated, so the timer's ticks run on that thread's
        // looper.
        apiTimeHandler = new Handler();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        shimmerView = view.findViewById(R.id.shimmer_view_container);
        // The shimmer is the first-load placeholder; getHomeContentData checks whether it is still
        // visible to decide whether to show the spinner as well.
        shimmerView.startShimmer();
        homeRecyclerView = view.findViewById(R.id.homeRecyclerView);
        homeRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        responseArray = new JSONArray();
        emptyResultLayout = view.findViewById(R.id.emptyResultLayout);
        noConnectionTxt = view.findViewById(R.id.noConnectionTxt);
        homeRefreshLayout = view.findViewById(R.id.homeRefreshLayout);
        retryTxt = view.findViewById(R.id.retryTxt);
        errorMsgTxt = view.findViewById(R.id.errorMsgTxt);
        emptyImgView = view.findViewById(R.id.emptyImgView);
        homeLoader = view.findViewById(R.id.homeLoader);
        // Retry clears the empty state, shows the spinner and starts a new round; the listener is
        // asked to refresh its categories first.
        retryTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.refreshCategories();
                isRetry = true;
                emptyResultLayout.setVisibility(View.GONE);
                homeLoader.smoothToShow();
                getHomeContentData();
            }
        });
        // The refresh indicator stays on until setupHomeRecyclerView or handleFailedResult calls
        // setRefreshing(false).
        homeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getHomeContentData();
            }
        });
        // Fills index 0 so the array's length is 1 before any result arrives; handleFailedResult
        // treats a length above 1 as proof that some result was stored.
        responseArray.put(new JSONObject());
        shimmerView.setVisibility(View.VISIBLE);
        getHomeContentData();
    }

    /**
     * Starts one load round: four asynchronous requests whose callbacks share completedModule, and
     * the last callback to arrive decides how the round ends.
     */
    private void getHomeContentData() {
        // The shimmer is only visible until the first round finishes, so the first load shows the
        // shimmer and later loads (retry, refresh) show the spinner instead.
        if (shimmerView.getVisibility() == View.GONE) {
            homeLoader.smoothToShow();
        }
        WonderStoreApi wonderStoreApi = new WonderStoreApi();
        // Reset on every call (first load, retry, swipe refresh). Callbacks from an earlier call
        // that arrive late are ignored.
        final int round = ++loadRound;
        completedModule = 0;
        // Worked trace: case 1 raises completedModule from 0 to 1 synchronously, then the first
        // three callbacks to arrive raise it to 2, 3 and 4 in arrival order, and the fourth finds
        // 4 + 1 == EXPECTED_COUNT and ends the round instead of incrementing. Only that last
        // callback's outcome picks the ending, so a failure arriving last runs handleFailedResult
        // even if the other three succeeded.
        for (int i = 1; i <= EXPECTED_COUNT; i++) {
            switch (i) {
                case 1:
                    // The first slot has no request; it only counts as completed
                    if (completedModule + 1 == EXPECTED_COUNT) {
                    } else {
                        completedModule += 1;
                    }
                    break;
                case 2:
                    Date startDate = new Date();
                    final int finalI = i;
                    // finalI is 2, so this list is stored at index 2 under the latest-books
                    // header.
                    wonderStoreApi.getCachedBooksByLevel("all", false, new ResultListener() {
                        @Override
                        public void onWSResultFailed(String _error, int code) {
                            if (round != loadRound) return;
                            Date endDate = new Date();
                            // The elapsed time is truncated to whole seconds, so anything under
                            // one second logs as 0.
                            Log.e(TAG, "time to get latest books: " + TimeUnit.MILLISECONDS.toSeconds(endDate.getTime() - startDate.getTime()));
                            Log.e(TAG, "Error Response - "+code);
                            // A failure stores nothing, so slot 2 keeps whatever an earlier round
                            // put there.
                            if (completedModule + 1 == EXPECTED_COUNT) {
                                handleFailedResult(code);
                            } else {
                                completedModule += 1;
                            }
                        }

                        @Override
                        public void onWSResultSuccess(JSONObject result, int code) {
                            if (round != loadRound) return;
                            Date endDate = new Date();
                            Log.e(TAG, "time to get latest books: " + TimeUnit.MILLISECONDS.toSeconds(endDate.getTime() - startDate.getTime()));
                            try {
                                // The header is added to the response object itself;
                                // onViewAllClicked later reads it back as the item name.
                                result.put("header", mContext.getResources().getString(R.string.shop_latest_books_header));
                                // Storing by fixed index keeps the list order independent of the
                                // order in which responses arrive; JSONArray.put(index, value)
                                // pads the array with nulls up to that index.
                                responseArray.put(finalI, result);
                                if (completedModule + 1 == EXPECTED_COUNT) {
                                    setupHomeRecyclerView();
                                } else {
                                    completedModule += 1;
                                }
                            } catch (JSONException e) {
                                Log.e(TAG, e.getMessage());
                            }
                        }
                    });
                    break;
                case 3:
                    Date startDate2 = new Date();
                    final int finalI2 = i;
                    // Same counting and storing pattern as the latest-books request, for the
                    // "School" level, stored at index 3.
                    wonderStoreApi.getOptimizedBooksByLevel("School", new ResultListener() {
                        @Override
                        public void onWSResultFailed(String _error, int code) {
                            if (round != loadRound) return;
                            Date endDate = new Date();
                            Log.e(TAG, "time to get top school books: " + TimeUnit.MILLISECONDS.toSeconds(endDate.getTime() - startDate2.getTime()));
                            Log.e(TAG, "Error Response - "+code);
                            if (completedModule + 1 == EXPECTED_COUNT) {
                                handleFailedResult(code);
                            } else {
                                completedModule += 1;
                            }
                        }
                        @Override
                        public void onWSResultSuccess(JSONObject result, int code) {
                            if (round != loadRound) return;
                            Date endDate = new Date();
                            Log.e(TAG, "time to get top school books: " + TimeUnit.MILLISECONDS.toSeconds(endDate.getTime() - startDate2.getTime()));
                            try {
                                result.put("header", mContext.getResources().getString(R.string.top_school_books_header));
                                responseArray.put(finalI2, result);
                                if (completedModule + 1 == EXPECTED_COUNT) {
                                    setupHomeRecyclerView();
                                } else {
                                    completedModule += 1;
                                }
                            } catch (JSONException e) {
                                Log.e(TAG, e.getMessage());
                            }
                        }
                    });
                    break;
                case 4:
                    Date startDate3 = new Date();
                    final int finalI3 = i;
                    // Same pattern for the "College" level, stored at index 4.
                    wonderStoreApi.getOptimizedBooksByLevel("College", new ResultListener() {
                        @Override
                        public void onWSResultFailed(String _error, int code) {
                            if (round != loadRound) return;
                            Date endDate = new Date();
                            Log.e(TAG, "time to get top college books: " + TimeUnit.MILLISECONDS.toSeconds(endDate.getTime() - startDate3.getTime()));
                            Log.e(TAG, "Error Response - "+code);
                            if (completedModule + 1 == EXPECTED_COUNT) {
                                handleFailedResult(code);
                            } else {
                                completedModule += 1;
                            }
                        }
                        @Override
                        public void onWSResultSuccess(JSONObject result, int code) {
                            if (round != loadRound) return;
                            Date endDate = new Date();
                            Log.e(TAG, "time to get top college books: " + TimeUnit.MILLISECONDS.toSeconds(endDate.getTime() - startDate3.getTime()));
                            try {
                                result.put("header", mContext.getResources().getString(R.string.top_college_books_header));
                                responseArray.put(finalI3, result);
                                if (completedModule + 1 == EXPECTED_COUNT) {
                                    setupHomeRecyclerView();
                                } else {
                                    completedModule += 1;
                                }
                            } catch (JSONException e) {
                                Log.e(TAG, e.getMessage());
                            }
                        }
                    });
                    break;
                case 5:
                    Date startDate4 = new Date();
                    final int finalI4 = i;
                    // Same pattern for the "Competitive Exams" level, stored at index 5.
                    wonderStoreApi.getOptimizedBooksByLevel("Competitive Exams", new ResultListener() {
                        @Override
                        public void onWSResultFailed(String _error, int code) {
                            if (round != loadRound) return;
                            Date endDate = new Date();
                            Log.e(TAG, "time to get top test books books: " + TimeUnit.MILLISECONDS.toSeconds(endDate.getTime() - startDate4.getTime()));
                            Log.e(TAG, "Error Response - "+code);
                            if (completedModule + 1 == EXPECTED_COUNT) {
                                handleFailedResult(code);
                            } else {
                                completedModule += 1;
                            }
                        }
                        @Override
                        public void onWSResultSuccess(JSONObject result, int code) {
                            if (round != loadRound) return;
                            Date endDate = new Date();
                            Log.e(TAG, "time to get top test prep books: " + TimeUnit.MILLISECONDS.toSeconds(endDate.getTime() - startDate4.getTime()));
                            try {
                                result.put("header", mContext.getResources().getString(R.string.top_test_prep_books_header));
                                responseArray.put(finalI4, result);
                                if (completedModule + 1 == EXPECTED_COUNT) {
                                    setupHomeRecyclerView();
                                } else {
                                    completedModule += 1;
                                }
                            } catch (JSONException e) {
                                Log.e(TAG, e.getMessage());
                            }
                        }
                    });
                    break;
            }
        }
    }

    private void setupHomeRecyclerView() {
        // Callbacks can arrive after the fragment has been removed; this check stops any view work
        // in that case.
        if (!isAdded()) return;
        emptyResultLayout.setVisibility(View.GONE);
        // A new adapter is built each time over the same responseArray and is given this fragment.
        adapter = new HomeRecyclerAdapter(responseArray, mContext, this);
        homeRecyclerView.setAdapter(adapter);
        shimmerView.stopShimmer();
        homeRefreshLayout.setRefreshing(false);
        shimmerView.setVisibility(View.GONE);
        homeLoader.smoothToHide();
        isRetry = false;
    }

    private void handleFailedResult(int code) {
        // When no list is showing yet but some slot beyond the placeholder has been filled, by
        // this round or an earlier one, the stored results are shown instead of an error. Example:
        // on the first load the school request succeeds (length becomes 4) and the
        // competitive-exam request fails last; the list is shown with what is stored.
        if (adapter == null && responseArray.length() > 1) {
            setupHomeRecyclerView();
            return;
        }
        // Skips all view updates once the fragment is detached or before mContext has been set.
        if (mContext != null && isAdded()) {
            homeLoader.setVisibility(View.GONE);
            homeLoader.smoothToHide();
            shimmerView.stopShimmer();
            shimmerView.setVisibility(View.GONE);
            homeRefreshLayout.setRefreshing(false);
            noConnectionTxt.setVisibility(View.GONE);
            // With no list yet the full-screen empty state is shown; with a list already showing,
            // only a toast appears and the old content stays.
            if (adapter == null) {
                Utils.showErrorToast(mContext, code);
                // Distinguishes being offline from an empty server result, choosing the message
                // and the image and showing the no-connection text only when offline.
                if (!isNetworkAvailable()) {
                    errorMsgTxt.setText(mContext.getString(R.string.no_connection_msg));
                    emptyImgView.setImageResource(R.drawable.no_internet_img);
                    noConnectionTxt.setVisibility(View.VISIBLE);
                } else {
                    errorMsgTxt.setText(mContext.getString(R.string.no_result_found));
                    emptyImgView.setImageResource(R.drawable.img_assignment_empty);
                }
                emptyResultLayout.setVisibility(View.VISIBLE);
            } else {
                Utils.showErrorToast(mContext, code);
            }
            isRetry = false;
        }
    }

    public void onViewAllClicked(int position) {
        // position is used directly as a responseArray index, so it must match the slot layout
        // above; the slot's header becomes the item name and the whole slot is passed on as a JSON
        // string.
        JSONObject requiredObj = responseArray.optJSONObject(position);
        Intent showSelectedItemActivityIntent = new Intent(getActivity(), ShowSelectedItemActivity.class);
        showSelectedItemActivityIntent.putExtra("itemName", requiredObj.optString("header"));
        showSelectedItemActivityIntent.putExtra("itemjson", requiredObj.toString());
        startActivity(showSelectedItemActivityIntent);
    }

    public void onSubItemClicked(JSONObject requiredObj) {
        // optString returns an empty string when bookType is absent, so such items take the
        // non-print branch.
        String bookType = requiredObj.optString("bookType");
        // Both branches open WSBookDetailsActivity with "id". Non-print books also log a second
        // event keyed by "bookId".
        if (!bookType.equalsIgnoreCase("print")) {
            Bundle params = new Bundle();
            params.putString("item_name", "BookId: "+requiredObj.optString("id"));
            params.putString("content_type", "item_shop");
            mFirebaseAnalytics.logEvent("Book_Open_Shop", params);
            params = new Bundle();
            params.putString("item_name", "BookId: "+requiredObj.optString("bookId"));
            params.putString("content_type", "item_shop");
            mFirebaseAnalytics.logEvent("Book_Open_Shop", params);
            Intent intent = new Intent(mContext, WSBookDetailsActivity.class);
            intent.putExtra("bookId", requiredObj.optString("id"));
            startActivity(intent);
        } else {
            Bundle params = new Bundle();
            params.putString("item_name", "BookId: "+requiredObj.optString("id"));
            params.putString("content_type", "item_shop");
            mFirebaseAnalytics.logEvent("Book_Open_Shop", params);
            Intent intent = new Intent(mContext, WSBookDetailsActivity.class);
            intent.putExtra("bookId", requiredObj.optString("id"));
            startActivity(intent);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * True only when there is an active network that reports itself connected; handleFailedResult
     * uses it to choose the error message.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Posts a tick after API_TIME_DURATION; each tick runs only while isApiTimerRunning is true,
     * and then shows the notice and schedules the next tick the same interval later.
     */
    protected void startApiTimer() {
        apiTimeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isApiTimerRunning) {
                    showApiCallTimeOutDialog();
                    apiTimeHandler.postDelayed(this, API_TIME_DURATION);
                }
            }
        }, API_TIME_DURATION);
    }

    /**
     * Clearing the flag makes the already scheduled tick exit without rescheduling; the pending
     * tick is not removed from the handler, so it still runs once.
     */
    protected void stopApiTimer() {
        isApiTimerRunning = false;
        apiTimeHandler.post(new Runnable() {
            public void run() {
            }
        });
    }

    /**
     * Runs ConnectionSpeedTest.check: a failure shows the slow-network message and a success shows
     * the please-wait message. On Lollipop and above the message is a Snackbar on the activity's
     * content view; below that it is a Toast.
     */
    private void showApiCallTimeOutDialog() {
        ConnectionSpeedTest customToast = new ConnectionSpeedTest();
        customToast.check(new ResultListener() {
            @Override
            public void onWSResultFailed(String _error, int code) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The OK action's listener is empty; a Snackbar dismisses itself when its
                    // action is tapped.
                    Snackbar.make(mContext.findViewById(android.R.id.content), R.string.seems_that_network_is_slow, Snackbar.LENGTH_LONG)
                            .setAction("OK", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            }).show();
                } else {
                    Toast.makeText(mContext, R.string.seems_that_network_is_slow, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onWSResultSuccess(JSONObject result, int code) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Snackbar.make(mContext.findViewById(android.R.id.content), R.string.taking_more_time_than_expected_please_be_patient, Snackbar.LENGTH_LONG)
                            .setAction("OK", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            }).show();
                } else {
                    Toast.makeText(mContext, R.string.taking_more_time_than_expected_please_be_patient, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called by the retry link before the home content is requested again.
         */
        void refreshCategories();

        void onFragmentInteraction(Uri uri);
    }
}
