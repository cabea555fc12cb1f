/*
 * Lists a signed-in user's tests in sections and handles the actions taken on each test.
 * setupTestSeries sorts the user's books into registered and attempted sections. getTestData then
 * adds an upcoming section of fetched tests whose end time has not passed on the server clock.
 * testHashMap and keyOrderList hold the section data given to UserTestRecyclerAdapter. Item taps
 * return through onSubItemClicked, which first waits for the server time, then routes to details,
 * rank, a warning dialog, free registration or paid checkout. Purchases and test starts continue
 * through getQuizDtl and getQuiz. allowBtnClick, event and selectedBook track one pending action,
 * which the success, failure and cancel paths clear.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.chapter.ChapterApi;
import com.android.wslibrary.chapter.LibraryRepository;
import com.android.wslibrary.chapter.ConnectionSpeedTest;
import com.android.wslibrary.chapter.PaymentApi;
import com.android.wslibrary.util.ServerTimeHelper;
import com.android.wslibrary.callbacks.BookResultListener;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderQuizFinder;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.utils.WonderPublishApp;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.activity.RankActivity;
import com.mellevo.wonderpublish.views.activity.WSBookDetailsActivity;
import com.mellevo.wonderpublish.views.activity.TestInstructionActivity;
import com.mellevo.wonderpublish.views.adapters.UserTestRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Show all the test data for a registered user.
 */
public class UserTestFragment extends Fragment implements PaymentResultListener {
    private static final String TAG = "UserTestFragment";
    /**
     * Keys of the three sections in testHashMap; keyOrderList holds the same keys in the order
     * they were added.
     */
    public static final String UP_COMING = "UPCOMING TESTS";
    public static final String REGISTERED = "REGISTERED";
    public static final String ATTEMPTED = "ATTEMPTED";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Delay in milliseconds used by startApiTimer, so 7000 means seven seconds before the first
     * slow-network notice and between later ones.
     */
    private static final int API_TIME_DURATION = 7000;
    private static final int EXPECTED_COUNT = 5;
    private String mParam1;
    private String mParam2;
    private Activity mContext;
    private OnFragmentInteractionListener mListener;
    private OnFragmentAddedCallBack fragmentAddedCallBack;
    private RecyclerView testSeriesRecyclerView;
    private JSONArray responseArray;
    /**
     * Maps a section key to the books listed under it. setupTestSeries rebuilds it, and so does
     * getTestData when nothing is on screen. The appending branch of getTestData puts into the
     * same map instance the current adapter was built with, then notifies that adapter.
     */
    private HashMap<String, List<WonderBook>> testHashMap;
    private List<WonderBook> userAllTestList;
    /**
     * Section keys in insertion order. setupTestSeries adds REGISTERED before ATTEMPTED, and
     * getTestData appends UP_COMING after them, or puts it alone in a fresh list.
     */
    private List<String> keyOrderList;
    private UserTestRecyclerAdapter adapter;
    /**
     * Created in onViewCreated; startApiTimer and stopApiTimer dereference it, so they must not
     * run before the view exists.
     */
    private Handler apiTimeHandler;
    /**
     * Read on each tick of the startApiTimer runnable; once it is false the runnable stops posting
     * itself again.
     */
    private boolean isApiTimerRunning;
    /**
     * Click gate. onSubItemClicked closes it when it accepts a tap, and each finishing, failing or
     * cancelling path opens it again. A tap on a book other than selectedBook gets through even
     * while it is closed.
     */
    private boolean allowBtnClick;
    /**
     * Set after a free registration or paid purchase succeeds. The getQuizDtl and getQuiz calls
     * that follow then only fetch the quiz: no instructions screen and no error toast, and getQuiz
     * clears the flag again.
     */
    private boolean isTestAdded;
    /**
     * Action label of the pending tap; null or empty means nothing is pending. updateTestTimer
     * replays it once the server time is known, and showRankWarning reads it to choose the dialog
     * text and button.
     */
    private String event;
    private boolean isRetry;
    private LinearLayout emptyResultLayout;
    private TextView noConnectionTxt;
    private ImageView emptyImgView;
    private TextView errorMsgTxt;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Book of the latest accepted tap. The asynchronous callbacks, dialogs and checkout all read
     * it later, so it must be set before any of them runs.
     */
    private WonderBook selectedBook;
    /**
     * False until updateTestTimer(true) is called; while it is false, onSubItemClicked asks the
     * host for the time instead of acting on a tap.
     */
    private boolean isServerTimeUpdated;

    public UserTestFragment() {
        // Required empty public constructor
    }

    /**
     * Method to set server time void.
     *
     * @param setTimer is instance of type boolean.
     */
    public void updateTestTimer(boolean setTimer) {
        // Stored so that later taps in onSubItemClicked skip the time request once the time has
        // arrived.
        isServerTimeUpdated = setTimer;
        if (setTimer) {
            if (testSeriesRecyclerView != null) {
                testSeriesRecyclerView.setVisibility(View.VISIBLE);
            }
            if (adapter != null) {
                adapter.setServerTimer();
            }
        } else {
            // On failure the pending tap is dropped by clearing event, which keeps the replay
            // below from running; the gate and the host's loader are reset too.
            event = "";
            allowBtnClick = true;
            Utils.showErrorToast(mContext, -1);
            if (mListener != null) {
                mListener.controlLibraryLoader(false);
            }
        }

        // Replays the tap that was waiting for the time. allowBtnClick is forced true so
        // onSubItemClicked accepts the same book again. Since isServerTimeUpdated is now true, the
        // tap runs its action instead of asking for the time a second time.
        if (event != null && !event.isEmpty() && selectedBook != null) {
            allowBtnClick = true;
            onSubItemClicked(event, selectedBook);
        }
    }

    /**
     * Fetch the books and add the tests which have not ended yet as upcoming tests
     */
    private void getTestData() {
        LibraryRepository repository = new LibraryRepository();
        // Offline with no items on screen goes straight to the empty layout; offline with sections
        // already shown leaves them untouched and fetches nothing.
        if (isNetworkAvailable()) {
            repository.fetchBookList(new BookResultListener() {
                @Override
                public void onWSBookResultSuccess(List<WonderBook> bookList, int wsType) {
                    if (!bookList.isEmpty()) {
                        // When the registered or attempted sections are already on screen, the
                        // upcoming section is appended to the live maps and the adapter is only
                        // notified. UP_COMING is added to the key order only once.
                        if (adapter != null && adapter.getItemCount() > 0) {
                            List<WonderBook> upcomingList = new ArrayList<>();
                            WonderBook upcomingBook;
                            for (WonderBook book : bookList) {
                                // Fetched books are marked as not in the library; onSubItemClicked
                                // later passes the inverse as the shopView extra, so these open in
                                // shop view.
                                book.setInLibrary(false);
                                String testEndDate = book.getTestEndDate();
                                LocalDateTime endDateTime = stringToDate(testEndDate);
                                LocalDateTime serverTime = ServerTimeHelper.getInstance().getServerTime();
                                // A test stays upcoming while server time is at or before its end
                                // time, so equal times count. For example, end 10:00:00 with
                                // server 10:00:00 is kept, while server 10:00:01 drops it. A
                                // missing end date is compared as the device's current time.
                                if (!serverTime.isAfter(endDateTime)) {
                                    upcomingBook = book;
                                    upcomingList.add(upcomingBook);
                                }
                            }
                            if (!keyOrderList.contains(UserTestFragment.UP_COMING)) {
                                keyOrderList.add(UserTestFragment.UP_COMING);
                            }
                            // Replaces any earlier upcoming list, so repeated fetches do not pile
                            // up. Unlike the fresh branch below, an empty list is stored here too.
                            testHashMap.put(UserTestFragment.UP_COMING, upcomingList);
                            adapter.notifyDataSetChanged();
                        } else {
                            // Nothing is on screen, so the section data is rebuilt holding only
                            // the upcoming section.
                            testHashMap = new HashMap<>();
                            keyOrderList = new ArrayList<>();
                            keyOrderList.add(UserTestFragment.UP_COMING);
                            List<WonderBook> upcomingList = new ArrayList<>();
                            for (WonderBook book : bookList) {
                                WonderBook upcomingBook;
                                String testEndDate = book.getTestEndDate();
                                book.setInLibrary(false);
                                LocalDateTime endDateTime = stringToDate(testEndDate);
                                LocalDateTime serverTime = ServerTimeHelper.getInstance().getServerTime();
                                if (!serverTime.isAfter(endDateTime)) {
                                    upcomingBook = book;
                                    upcomingList.add(upcomingBook);
                                }
                            }
                            // When no fetched test is still open, the empty layout is shown and no
                            // adapter is set.
                            if (!upcomingList.isEmpty()) {
                                testHashMap.put(UserTestFragment.UP_COMING, upcomingList);
                                adapter = new UserTestRecyclerAdapter(testHashMap, mContext, keyOrderList, UserTestFragment.this);
                                testSeriesRecyclerView.setAdapter(adapter);
                            } else {
                                handleFailedResult();
                            }

                        }
                    } else {
                        // An empty fetch only shows the empty layout when no section is already on
                        // screen.
                        if (adapter == null || adapter.getItemCount() <= 0) {
                            handleFailedResult();
                        }
                    }
                }

                @Override
                public void onWSBookResultFailed(String result, int wsType) {
                    Log.e(TAG, result);
                    // On failure an adapter is still built over whatever sections testHashMap and
                    // keyOrderList already hold; the empty layout appears only if they give no
                    // items.
                    adapter = new UserTestRecyclerAdapter(testHashMap, mContext, keyOrderList, UserTestFragment.this);
                    testSeriesRecyclerView.setAdapter(adapter);
                    if (adapter == null || adapter.getItemCount() <= 0) {
                        handleFailedResult();
                    }
                }
            });
        } else if (adapter == null || adapter.getItemCount() <= 0) {
            handleFailedResult();
        }
    }

    /**
     * Show the empty result layout with the no connection or no test message
     */
    private void handleFailedResult() {
        // Does nothing once the fragment is detached, or before onCreateView has set mContext.
        if (mContext != null && isAdded()) {
            noConnectionTxt.setVisibility(View.GONE);
            // The current connectivity picks the message. Offline shows the no-connection text and
            // image and reveals noConnectionTxt. Online means the request ran but found no test.
            if (!isNetworkAvailable()) {
                errorMsgTxt.setText(mContext.getString(R.string.no_connection_msg));
                emptyImgView.setImageResource(R.drawable.no_internet_img);
                noConnectionTxt.setVisibility(View.VISIBLE);
            } else {
                errorMsgTxt.setText(mContext.getString(R.string.no_test_found));
                emptyImgView.setImageResource(R.drawable.img_assignment_empty);
            }
            emptyResultLayout.setVisibility(View.VISIBLE);
            // Also drops any pending tap, so the next tap on any item is accepted.
            allowBtnClick = true;
            event = "";
            isRetry = false;
        }
    }

    /**
     * Check Network Connection
     *
     * @return status true if network available else false
     */
    private boolean isNetworkAvailable() {
        // Reads only the active network, and needs mContext, so it cannot run before onCreateView.
        // Returns true only when an active network exists and is connected.
        ConnectivityManager connectivityManager
                = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment UserTestFragment.
     */
    public static UserTestFragment newInstance(String param1, String param2) {
        UserTestFragment fragment = new UserTestFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Free books are added to the library directly, unless the WonderQuizFinder in slot zero
     * already holds selectedBook. Priced books go to startPayment, whose result comes back through
     * the payment callbacks.
     */
    private void shopBuyBook(final boolean isBookFree, final String bookId, String bookPrice) {
        if (isBookFree) {
            WonderQuizFinder quizFinder = WonderPublishApplication.getInstance().getSlotData(WonderPublishApplication.SLOT_ZERO);
            // Looks up selectedBook's id; the only caller passes that same id as bookId, so the
            // two agree.
            if (quizFinder == null || quizFinder.getBookById(selectedBook.getID()) == null) {
                Toast.makeText(mContext, R.string.adding_to_your_library, Toast.LENGTH_SHORT).show();
                // The loader turned on here stays on through getQuizDtl until getQuiz's callbacks
                // or a failure path turn it off.
                mListener.controlLibraryLoader(true);
                PaymentApi chapterApi = new PaymentApi();
                chapterApi.addFreeBook(bookId, new ResultListener() {
                    @Override
                    public void onWSResultSuccess(JSONObject jsonObjectData, int wsType) {
                        Bundle bundle = new Bundle();
                        bundle.putString("item_name", "BookId: " + bookId);
                        bundle.putString("content_type", "buy_book");
                        mFirebaseAnalytics.logEvent("Buy_Free_Book_Complete", bundle);

                        PaymentSuccessDialog paymentSuccessDialog = new PaymentSuccessDialog();
                        paymentSuccessDialog.showDialog(mContext);
                        // Asks the host to reload the library, and sets isTestAdded so the
                        // getQuizDtl call below fetches the quiz without opening the test.
                        WonderPublishApp.reloadLibrary = true;
                        isTestAdded = true;
                        getQuizDtl();
                    }

                    @Override
                    public void onWSResultFailed(String failureMessage, int wsType) {
                        Utils.showErrorToast(mContext, wsType);
                        mListener.controlLibraryLoader(false);
                        allowBtnClick = true;
                        event = "";
                    }
                });
            } else {
                // Already registered: nothing is added, and the gate and pending tap are reset so
                // the user can tap again.
                Toast.makeText(mContext, R.string.already_registered, Toast.LENGTH_SHORT).show();
                allowBtnClick = true;
                event = "";
            }
        } else {
            startPayment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mContext = getActivity();
        allowBtnClick = true;
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Created on the main thread during view creation, so the timer runnables run on that
        // thread.
        apiTimeHandler = new Handler();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        testSeriesRecyclerView = view.findViewById(R.id.homeRecyclerView);
        testSeriesRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        responseArray = new JSONArray();
        // The parent fragment must implement OnFragmentAddedCallBack. A parent of another type
        // fails this cast, and no parent at all fails the call at the end of this method.
        fragmentAddedCallBack = (OnFragmentAddedCallBack) getParentFragment();
        emptyResultLayout = view.findViewById(R.id.emptyResultLayout);
        noConnectionTxt = view.findViewById(R.id.noConnectionTxt);
        errorMsgTxt = view.findViewById(R.id.errorMsgTxt);
        emptyImgView = view.findViewById(R.id.emptyImgView);
        View loaderContainer = view.findViewById(R.id.shimmer_view_container);
        // The shared layout's shimmer loader, pull-to-refresh and retry text are turned off for
        // this screen.
        loaderContainer.setVisibility(View.GONE);
        View refreshLayout = view.findViewById(R.id.homeRefreshLayout);
        refreshLayout.setEnabled(false);
        TextView retryTxt = view.findViewById(R.id.retryTxt);
        retryTxt.setVisibility(View.GONE);
        responseArray.put(new JSONObject());
        // Empty section data, so getTestData's failure path can build an adapter even before
        // setupTestSeries has run.
        testHashMap = new HashMap<>();
        keyOrderList = new ArrayList<>();
        // Reports this fragment to its parent only after all view fields above are bound.
        fragmentAddedCallBack.onFragmentAdded("UserTestFragment");
    }

    /**
     * Test Series Response
     *
     * @param testList is instance of type List<WonderBook>
     */
    public void setupTestSeries(List<WonderBook> testList) {
        // Ignored when detached. A null or empty list skips the rebuild but still calls
        // getTestData, so the upcoming section can appear on its own.
        if (mContext != null && isAdded()) {
            if (testList != null && testList.isEmpty() == false && testSeriesRecyclerView != null) {
                testHashMap = new HashMap<>();
                keyOrderList = new ArrayList<>();
                userAllTestList = testList;
                // The old adapter is detached before the section data is replaced.
                testSeriesRecyclerView.setAdapter(null);
                try {
                    List<WonderBook> attemptedTestList = new ArrayList<>();
                    List<WonderBook> registeredTestList = new ArrayList<>();
                    // The tests-taken JSON is read from the first book's ISBN field and used to
                    // sort every book. If that text is not JSON, the JSONException skips sorting,
                    // and the adapter below gets empty sections.
                    JSONObject data = new JSONObject(userAllTestList.get(0).getISBN());
                    if (data.has("testsTaken")) {
                        String testsTaken = data.optJSONArray("testsTaken").toString();
                        // bookIds holds attempted ids and bookAdded holds registered ids, so a
                        // book listed twice ends up in one section only. For books A, B, A where
                        // only A was taken, A goes to attempted, B to registered, and the second A
                        // is skipped.
                        Set<String> bookIds = new HashSet<>();
                        Set<String> bookAdded = new HashSet<>();
                        for (WonderBook bookDetail : userAllTestList) {
                            // Attempted status comes from a text search of the serialized
                            // "testsTaken" array for this book's id, matched in two spacings, not
                            // from parsed JSON objects. The unspaced match must end at a comma or
                            // brace, so id 12 is not found in "bookId":123.
                            if (testsTaken.contains("\"bookId\":" + bookDetail.getID() + ",") || testsTaken.contains("\"bookId\":" + bookDetail.getID() + "}") || testsTaken.contains("\"bookId\": " + bookDetail.getID() + "\"")){
                                if (!bookIds.contains(bookDetail.getID())) {
                                    attemptedTestList.add(bookDetail);
                                    bookIds.add(bookDetail.getID());
                                }
                                // Always true right after the add above. It drops an earlier
                                // registered copy of the same book; removal from
                                // registeredTestList relies on WonderBook.equals.
                                if (bookIds.contains(bookDetail.getID())) {
                                    registeredTestList.remove(bookDetail);
                                    bookAdded.remove(bookDetail.getID());
                                }
                            } else {
                                // A book that is not found goes to registered once per id, and
                                // never if its id already counted as attempted.
                                if (!bookAdded.contains(bookDetail.getID()) && !bookIds.contains(bookDetail.getID())) {
                                    registeredTestList.add(bookDetail);
                                    bookAdded.add(bookDetail.getID());
                                }
                            }
                        }
                        // Empty sections are left out of both the map and the key order; when both
                        // exist, REGISTERED comes first.
                        if (!registeredTestList.isEmpty()) {
                            testHashMap.put(UserTestFragment.REGISTERED, registeredTestList);
                            keyOrderList.add(UserTestFragment.REGISTERED);
                        }

                        if (!attemptedTestList.isEmpty()) {
                            testHashMap.put(UserTestFragment.ATTEMPTED, attemptedTestList);
                            keyOrderList.add(UserTestFragment.ATTEMPTED);
                        }

                    } else {
                        // Without a testsTaken entry, every book counts as registered, and the
                        // caller's list itself is stored.
                        keyOrderList.add(UserTestFragment.REGISTERED);
                        testHashMap.put(UserTestFragment.REGISTERED, userAllTestList);
                    }

                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                }
                emptyResultLayout.setVisibility(View.GONE);
                emptyResultLayout.setVisibility(View.GONE);
                noConnectionTxt.setVisibility(View.GONE);
                // A new adapter is built over the fresh section data even after a parse failure.
                adapter = new UserTestRecyclerAdapter(testHashMap, mContext, keyOrderList, this);
                testSeriesRecyclerView.setAdapter(adapter);
            }
            // Runs on each call that passes the attached check, including calls with a null or
            // empty list.
            getTestData();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener, or attaching throws a
        // RuntimeException. Each attach also asks ServerTimeHelper to refresh its time.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
            ServerTimeHelper.getInstance().refreshAndLogTime();
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; the callbacks below that check mListener for null skip their host
        // calls after this point.
        mListener = null;
    }

    @Override
    public void onPaymentError(int i, String s) {
        // Checkout reported an error: the gate and pending tap are reset and the message s is
        // shown; the code i is only logged.
        allowBtnClick = true;
        event = "";
        Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
        Log.e(TAG, "Payment Faliure: " + s + " code: " + i);
    }

    @Override
    public void onPaymentSuccess(String paymentId) {
        // Sends the checkout payment id to the server as a purchase of selectedBook at its offer
        // price in INR. Only after the server confirms are the success dialog shown and the quiz
        // fetched.
        try {
            Bundle bundle = new Bundle();
            bundle.putString("item_name", "PaymentId: " + paymentId);
            bundle.putString("content_type", "buy_book");
            mFirebaseAnalytics.logEvent("Buy_Book_Completed", bundle);

            Toast.makeText(mContext, "Redirecting...", Toast.LENGTH_SHORT).show();


            PaymentApi chapterApi = new PaymentApi();
            chapterApi.purchaseChapters(selectedBook.getID(), "null", selectedBook.getOfferPrice(), "INR", paymentId, "book", "mobile", "", new ResultListener() {
                @Override
                public void onWSResultSuccess(JSONObject jsonObjectData, int wsType) {
                    PaymentSuccessDialog paymentSuccessDialog = new PaymentSuccessDialog();
                    paymentSuccessDialog.showDialog(mContext);
                    WonderPublishApp.reloadLibrary = true;
                    // Makes the getQuizDtl call below only fetch the quiz, as after a free
                    // registration.
                    isTestAdded = true;
                    getQuizDtl();
                }

                @Override
                public void onWSResultFailed(String failureMessage, int wsType) {
                    Utils.showErrorToast(mContext, wsType);
                    // The server did not confirm the purchase; only the error toast, the gate and
                    // the pending tap are handled here.
                    allowBtnClick = true;
                    event = "";
                }
            });
        } catch (Exception e) {
            // Any exception while building or sending the report, such as selectedBook being null,
            // resets the gate and shows a generic message.
            allowBtnClick = true;
            event = "";
            Log.e(TAG, "Error while sending payment confirmation to server", e);
            Toast.makeText(mContext, "Sorry, we are facing some problems regarding payment.\nPlease try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Handle the action chosen on a test item
     *
     * @param subItemTitle is the instance of type String
     */
    public void onSubItemClicked(String subItemTitle, WonderBook book) {
        // Offline taps only show a toast and leave the gate, selectedBook and event as they were.
        if (isNetworkAvailable()) {
            // A tap is accepted when the gate is open, when nothing is selected, or when it is on
            // a different book (ids compared ignoring case). A repeat tap on the same book while
            // its action runs is dropped.
            if (allowBtnClick || selectedBook == null || !book.getID().equalsIgnoreCase(selectedBook.getID())) {
                allowBtnClick = false;
                selectedBook = book;
                event = subItemTitle;
                // Without server time, the tap is parked in event and selectedBook and the host is
                // asked for the time; updateTestTimer replays it later.
                if (!isServerTimeUpdated) {
                    mListener.controlLibraryLoader(true);
                    mListener.getLatestTime();
                } else if (subItemTitle.contains("Register")) {
                    Intent shopBookDetailsIntent = new Intent(mContext, WSBookDetailsActivity.class);
                    shopBookDetailsIntent.putExtra("bookId", book.getID());
                    shopBookDetailsIntent.putExtra("testEvent", subItemTitle);
                    shopBookDetailsIntent.putExtra("isTest", true);
                    // shopView is true for books not in the library, such as those fetched by
                    // getTestData.
                    shopBookDetailsIntent.putExtra("shopView", !book.isInLibrary());
                    startActivity(shopBookDetailsIntent);
                    // Opening another screen ends the action, so the gate reopens right away.
                    allowBtnClick = true;
                    event = "";
                } else if (subItemTitle.contains("Test") && subItemTitle.contains("|")) {
                    showRankWarning();
                } else if (subItemTitle.contains("Test")) {
                    getQuizDtl();
                } else if (subItemTitle.contains("Re-Attempt")) {
                    showRankWarning();
                } else if (subItemTitle.contains("Rank")) {
                    Intent rankIntent = new Intent(mContext, RankActivity.class);
                    rankIntent.putExtra("bookId", book.getID());
                    mContext.startActivity(rankIntent);
                    allowBtnClick = true;
                    event = "";

                }
            }
        } else {
            Toast.makeText(mContext, "Cannot attempt test offline.", Toast.LENGTH_SHORT).show();
        }

    }

    /*
     * Show the dialog telling that the rank is not declared yet.
     *
     * */
    public void showRankDialog(WonderBook wonderBook) {
        AlertDialog.Builder rankDialog = new AlertDialog.Builder(mContext);

        View view = View.inflate(mContext, R.layout.rank_not_declared_dialog, null);
        TextView rankDateTxt = view.findViewById(R.id.dateTxt);
        ImageView closeDialogImg = view.findViewById(R.id.closeDialogImg);
        // The start date text is split on spaces and only the first piece is shown. For the
        // yyyy-MM-dd HH:mm:ss form used by stringToDate, that is the date part. A null start date
        // fails here.
        final String[] date = wonderBook.getTestStartDate().split(" ");
        rankDateTxt.setText(date[0]);
        rankDialog.setView(view);

        final AlertDialog alert = rankDialog.create();

        closeDialogImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });

        alert.show();
        // The gate reopens as soon as the dialog is shown, not when it is closed.
        allowBtnClick = true;
        event = "";
    }

    /**
     * Get the first chapter of the selected book and open its quiz
     */
    private void getChaptersList() {
        if (isNetworkAvailable()) {
            mListener.controlLibraryLoader(true);
            // The gate closes and the loader turns on before the start-time check below.
            allowBtnClick = false;
            final ChapterApi chapterApi = new ChapterApi();
            final String bookId = selectedBook.getID();
            LocalDateTime startDateTime = stringToDate(selectedBook.getTestStartDate());
            // Compares server time with the start time; a missing start date is compared as the
            // device's current time.
            if (ServerTimeHelper.getInstance().getServerTime().isBefore(startDateTime)) {
                Toast.makeText(mContext, "The test has not started yet.", Toast.LENGTH_SHORT).show();
                return;
            }
            chapterApi.getAllChapters(bookId, false, null, true, new ResultListener() {
                @Override
                public void onWSResultSuccess(JSONObject jsonObjectData, int wsType) {
                    JSONObject chapterObject = new JSONObject();
                    try {
                        // Uses the first chapter. On a JSONException the empty object stays, so
                        // chapterId becomes an empty string.
                        chapterObject = jsonObjectData.optJSONArray("chapters").getJSONObject(0);
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage());
                    }
                    String chapterId = chapterObject.optString("chapterId");
                    chapterApi.requestChapterDetails(bookId, 0, chapterId, false, null, true, new ChapterApi.ChapterCallback() {
                        @Override
                        public void onWSChapterCallBack(JSONObject chapterData, WonderQuizFinder quizFinder, int wsType) {
                            try {
                                // Stores the chapter's WonderQuizFinder in slot zero, which
                                // shopBuyBook and showRankWarning read to tell whether the book is
                                // already owned.
                                WonderPublishApplication.getInstance().setSlotData(quizFinder, WonderPublishApplication.SLOT_ZERO);
                                JSONObject resourceObject = chapterData.optJSONArray("results").optJSONObject(0);
                                // Opens the first result's quiz, using resLink as the link and id
                                // as the quiz id. A missing results array or entry ends in the
                                // caught NullPointerException.
                                getQuiz(resourceObject.optString("resLink"), resourceObject.optString("id"));
                            } catch (NullPointerException e) {
                                Log.e(TAG, "onWSChapterCallBack", e);
                            }
                        }

                        @Override
                        public void onWSChapterFailedCallBack(String failureMessage, int wsType) {
                            Utils.showErrorToast(mContext, wsType);
                        }
                    });
                }

                @Override
                public void onWSResultFailed(String failureMessage, int wsType) {
                    Utils.showErrorToast(mContext, wsType);
                }
            });
        } else {
            Toast.makeText(mContext, "Cannot attempt test offline.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Get the quizId for the selected book
     */
    private void getQuizDtl() {
        // Needs selectedBook and an attached listener. The loader turned on here is turned off by
        // getQuiz's callbacks or by the failure paths below.
        if (isNetworkAvailable()) {
            mListener.controlLibraryLoader(true);
            ChapterApi chapterApi = new ChapterApi();
            chapterApi.getBookDetails(selectedBook.getID(), new ResultListener() {
                @Override
                public void onWSResultSuccess(JSONObject jsonObjectData, int wsType) {
                    if (jsonObjectData != null && jsonObjectData.optJSONArray("quizDetails") != null
                            && jsonObjectData.optJSONArray("quizDetails").length() > 0) {
                        JSONArray quizDetailsArray = jsonObjectData.optJSONArray("quizDetails");
                        // The same "resourceID" value is passed as both the link and the quiz id.
                        // A missing or empty "quizDetails" array goes to the else branch instead.
                        String resourceLink = quizDetailsArray.optJSONObject(0).optString("resourceID");
                        String quizResource = quizDetailsArray.optJSONObject(0).optString("resourceID");
                        getQuiz(resourceLink, quizResource);
                    } else {
                        // After a purchase the missing-quiz toast is skipped, since the fetch was
                        // only a prefetch.
                        if (!isTestAdded) {
                            Toast.makeText(mContext, "Could'nt get Test . Please try again after some time.", Toast.LENGTH_SHORT).show();
                        }
                        if (mListener != null) {
                            mListener.controlLibraryLoader(false);
                        }
                        allowBtnClick = true;
                        event = "";
                    }
                }

                @Override
                public void onWSResultFailed(String failureMessage, int wsType) {
                    Utils.showErrorToast(mContext, wsType);
                    mListener.controlLibraryLoader(false);
                    allowBtnClick = true;
                    event = "";
                }
            });
        } else {
            mListener.controlLibraryLoader(false);
            allowBtnClick = true;
            event = "";
            Toast.makeText(mContext, "Cannot attempt test offline.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Get the quiz data use using quiz link
     *
     * @param quizResource is the instance of type String
     * @param quizId       is the instance of type String
     */
    private void getQuiz(final String quizResource, final String quizId) {
        // Fetches the quiz stored at quizResource; quizId is only passed on to the instructions
        // screen.
        ChapterApi chapterApi = new ChapterApi();
        String link = quizResource;
        chapterApi.requestTestQuiz(link, false, new ResultListener() {
            @Override
            public void onWSResultSuccess(JSONObject jsonObjectData, int wsType) {
                // When the call follows a purchase, the quiz is only fetched and nothing opens.
                // isTestAdded is cleared so the next tap opens the test normally.
                if (!isTestAdded) {
                    Intent instructionIntent = new Intent(UserTestFragment.this.mContext, TestInstructionActivity.class);
                    instructionIntent.putExtra("jsonData", jsonObjectData.toString());
                    instructionIntent.putExtra("bookId", selectedBook.getID());
                    instructionIntent.putExtra("shopView", false);
                    instructionIntent.putExtra("quizId", quizId);
                    // Started through the host activity with request code 321, so the result
                    // returns to the activity's onActivityResult, not to this fragment.
                    mContext.startActivityForResult(instructionIntent, 321);
                } else {
                    isTestAdded = false;
                }
                if (mListener != null) {
                    mListener.controlLibraryLoader(false);
                }
                allowBtnClick = true;
                event = "";
            }

            @Override
            public void onWSResultFailed(String failureMessage, int wsType) {
                // Same rule as on success: after a purchase, the error toast is skipped and the
                // flag cleared.
                if (!isTestAdded) {
                    Utils.showErrorToast(mContext, wsType);
                } else {
                    isTestAdded = false;
                }
                if (mListener != null) {
                    mListener.controlLibraryLoader(false);
                }
                allowBtnClick = true;
                event = "";
            }
        });
    }

    /**
     * Warn that the scores of the test will not be considered for the ranking
     */
    private void showRankWarning() {
        // The text comes from event. A "Re-" label gets the short message and other labels get the
        // ended-test message. A label containing "₹ " gets BUY NOW, and any other label gets TAKE
        // TEST. For example, "Test | ₹ 99" shows the ended message with BUY NOW.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("TEST");

        if (event.contains("Re-")) {
            builder.setMessage("The scores of this test will not be considered for All India Ranking.\n\n");
        } else {
            builder.setMessage("The Following test has been ended.\nThe scores of this test will not be considered for All India Ranking.\n\n");
        }
        if (event.contains("₹ ")) {
            builder.setPositiveButton("BUY NOW", null);
        } else {
            builder.setPositiveButton("TAKE TEST", null);
        }
        builder.setNegativeButton("CANCEL", null);
        final AlertDialog alert = builder.create();
        // Not cancelable, so the dialog closes only through its two buttons.
        alert.setCancelable(false);
        alert.show();

        // Listeners are set after show() because getButton returns the buttons only once the
        // dialog is shown. With these listeners, the buttons no longer dismiss the dialog on their
        // own, hence the explicit dismiss calls.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WonderQuizFinder quizFinder = WonderPublishApplication.getInstance().getSlotData(WonderPublishApplication.SLOT_ZERO);
                // An owned book, found in slot zero, goes to getQuizDtl only once server time is
                // past its start time; otherwise the dialog just closes.
                if (quizFinder != null && quizFinder.getBookById(selectedBook.getID()) != null) {
                    String testStartDate = selectedBook.getTestStartDate();
                    LocalDateTime startDateTime = stringToDate(testStartDate);
                    LocalDateTime serverTime = ServerTimeHelper.getInstance().getServerTime();
                    if (serverTime.isAfter(startDateTime)) {
                        getQuizDtl();
                    }
                } else {
                    // For a book not owned, an offer price that is non-empty and is not "null" or
                    // "0.0" goes to paid checkout; anything else is registered free. So "0.0" and
                    // "null" count as free, while "0" counts as paid.
                    if (selectedBook.getOfferPrice() != null && !selectedBook.getOfferPrice().isEmpty() &&
                            !selectedBook.getOfferPrice().equalsIgnoreCase("null") &&
                            !selectedBook.getOfferPrice().equalsIgnoreCase("0.0")) {
                        shopBuyBook(false, "" + selectedBook.getID(), selectedBook.getOfferPrice());
                    } else {
                        shopBuyBook(true, "" + selectedBook.getID(), "");
                    }
                }
                alert.dismiss();
            }
        });
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel drops the pending tap and reopens the gate.
                alert.dismiss();
                event = "";
                allowBtnClick = true;
            }
        });

    }

    /**
     * Runs a connection check. On success it asks the user to be patient, and on failure it says
     * the network seems slow. The notice is a Snackbar on the activity's content view, or a Toast
     * below Lollipop.
     */
    private void showApiCallTimeOutDialog() {
        ConnectionSpeedTest pingApi = new ConnectionSpeedTest();
        pingApi.check(new ResultListener() {
            @Override
            public void onWSResultSuccess(JSONObject jsonObjectData, int wsType) {
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
                    Snackbar.make(UserTestFragment.this.mContext.findViewById(android.R.id.content), R.string.taking_more_time_than_expected_please_be_patient, Snackbar.LENGTH_LONG).setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    }).show();
                }else {
                    Toast.makeText(UserTestFragment.this.mContext,  R.string.taking_more_time_than_expected_please_be_patient, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onWSResultFailed(String failureMessage, int wsType) {
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
                    Snackbar.make(UserTestFragment.this.mContext.findViewById(android.R.id.content), R.string.seems_that_network_is_slow, Snackbar.LENGTH_LONG).setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    }).show();
                }else {
                    Toast.makeText(UserTestFragment.this.mContext, R.string.seems_that_network_is_slow, Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    /**
     * Stop the api call time out
     */
    protected void stopApiTimer() {
        // The timer runnable reads this flag on its next tick and then stops posting itself again.
        isApiTimerRunning = false;
        apiTimeHandler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Start the api call time out
     */
    protected void startApiTimer() {
        // Each tick shows the notice and posts itself again while isApiTimerRunning is true; the
        // first tick also waits API_TIME_DURATION. With the flag true for twenty seconds, notices
        // appear at seven and fourteen seconds.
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
     * Confirmation dialog shown after a registration or purchase, filled with selectedBook's title
     * and start date.
     */
    public class PaymentSuccessDialog {

        TextView emojiTxt, testTitleTxt, dateTxt;
        Button startReadingBtn;

        void showDialog(Activity context) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setCancelable(false);
            View view = View.inflate(context, R.layout.test_register_dialog, null);
            dateTxt = view.findViewById(R.id.dateTxt);
            testTitleTxt = view.findViewById(R.id.testTitleTxt);
            emojiTxt = view.findViewById(R.id.emojiTxt);
            startReadingBtn = view.findViewById(R.id.paysuccesslibbtn);
            // The emoji text is hidden on API 22 and below and shown from API 23 on.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                emojiTxt.setVisibility(View.GONE);
            } else {
                emojiTxt.setText(UserTestFragment.this.mContext.getResources()
                        .getString(R.string.paymentsuccessemoticon));
            }
            testTitleTxt.setText(selectedBook.getTitle());
            dateTxt.setText(selectedBook.getTestStartDate());
            alertDialog.setView(view);
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton("OK", null);
            final AlertDialog alert = alertDialog.create();
            alert.show();

            // The button is read after show(). Its click asks the host to load the library content
            // and then dismisses the dialog. Since the dialog is not cancelable, OK is the only
            // way out.
            Button button = alert.getButton(AlertDialog.BUTTON_POSITIVE);
            button.setTextColor(UserTestFragment.this.mContext.getResources().getColor(R.color.colorAccent));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.getLibraryContent("library", true);
                    alert.setCancelable(true);
                    alert.dismiss();
                }
            });
        }
    }

    /**
     * Start the checkout for the selected test
     */
    public void startPayment() {


        Bundle bundle = new Bundle();
        bundle.putString("item_name", "Begin_Checkout");
        bundle.putString("content_type", "buy_test");
        mFirebaseAnalytics.logEvent("Buy_Book_Checkout_Start", bundle);


        // Checkout is opened on the host activity, so this needs an attached fragment with
        // mContext set.
        final Activity activity = this.mContext;

        final Checkout co = new Checkout();

        co.setImage(R.mipmap.ic_launcher);


        try {
            JSONObject options = new JSONObject();
            options.put("name", getResources().getString(R.string.organization_name));
            options.put("description", selectedBook.getTitle());
            options.put("currency", "INR");
            // The amount is in the smallest currency unit: offer price times one hundred, sent as
            // text. For example, "49.5" becomes 4950.0 and is sent as "4950.0". A price that does
            // not parse throws NumberFormatException, caught below.
            double d1 = Double.parseDouble(selectedBook.getOfferPrice());
            double d2 = d1 * 100;
            options.put("amount", d2 + "");

            JSONObject preFill = new JSONObject();
            preFill.put("name", WonderPublishApplication.getInstance().getSessionManager().getUserName());
            // An email beginning with "Google" or "google" loses its first six characters, the
            // length of that word, so only the rest is prefilled.
            if (WonderPublishApplication.getInstance().getSessionManager().getUserEmail().startsWith("Google") ||
                    WonderPublishApplication.getInstance().getSessionManager().getUserEmail().startsWith("google")) {
                preFill.put("email", WonderPublishApplication.getInstance().getSessionManager().getUserEmail().substring(6));
            } else
                preFill.put("email", WonderPublishApplication.getInstance().getSessionManager().getUserEmail());
            preFill.put("contact", WonderPublishApplication.getInstance().getSessionManager().getUserMobile());

            JSONObject theme = new JSONObject();
            theme.put("color", "#F05A2A");

            options.put("prefill", preFill);
            options.put("theme", theme);
            co.open(activity, options);
        } catch (Exception e) {
            // Any failure while building options or opening checkout resets the gate and pending
            // tap and shows error type -3.
            allowBtnClick = true;
            event = "";
            Utils.showErrorToast(mContext, -3);
            Log.e(UserTestFragment.TAG, "Error in payment process", e);
        }
    }

    /**
     * Convert String to Date Object
     *
     * @param date is instance of type String
     * @return Date Object
     */
    private LocalDateTime stringToDate(String date) {
        // Parses text in the pattern yyyy-MM-dd HH:mm:ss; text in any other shape makes Joda's
        // parse throw IllegalArgumentException.
        DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
        LocalDateTime dateTime;
        // A null or empty date becomes the device's current time, cut to whole seconds by the
        // pattern.
        if (date != null && !date.isEmpty()) {
            dateTime = LocalDateTime.parse(date, dateTimeFormatter);
        } else {
            // The current time is printed with the same pattern, so it parses back.
            dateTime = LocalDateTime.parse(LocalDateTime.now().toString(dateTimeFormatter), dateTimeFormatter);
        }
        return dateTime;
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        /**
         * Shows or hides the host's loader. This fragment turns it on before network work and off
         * in the callbacks.
         */
        void controlLibraryLoader(boolean isLoaderNeed);

        /**
         * Called by the success dialog's OK button with "library" and true.
         */
        void getLibraryContent(String type, boolean isOnCreateCall);

        /**
         * Requested when server time is missing; the tap waits in event until updateTestTimer
         * runs.
         */
        void getLatestTime();

        void refreshCategories();
    }

    /**
     * Interface for callback
     */
    public interface OnFragmentAddedCallBack {

        /**
         * Called once from onViewCreated with the tag "UserTestFragment".
         */
        void onFragmentAdded(String tag);
    }
}
