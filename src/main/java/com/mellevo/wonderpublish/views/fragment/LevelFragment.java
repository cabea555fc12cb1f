/*
 * Shows one shop tab of books and test series in a grid, fetched from the store API either for new
 * releases or for a level and grade taken from the fragment arguments. Every fetched list passes
 * through PrepareShopBookList, which drops tests already ended by server time, stores the books
 * and their subjects in the parent ShopFragment by gradeId for the class filter dialog, and binds
 * a new adapter. Card button presses arrive as a label and a position. Both are kept in fields and
 * read later by the login, library check, free add, Razorpay checkout and quiz launch callbacks.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.callbacks.BookResultListener;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.ChapterApi;
import com.android.wslibrary.chapter.LibraryRepository;
import com.android.wslibrary.chapter.PaymentApi;
import com.android.wslibrary.chapter.ConnectionSpeedTest;
import com.android.wslibrary.chapter.WonderStoreApi;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderCategories;
import com.android.wslibrary.models.WonderQuizFinder;
import com.android.wslibrary.prefs.WonderPrefs;
import com.android.wslibrary.processing.WSResponseParser;
import com.android.wslibrary.util.ServerTimeHelper;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.utils.LoadingDialogHelper;
import com.mellevo.wonderpublish.utils.SnackbarHelper;
import com.google.android.material.snackbar.Snackbar;
import com.mellevo.wonderpublish.utils.WonderPublishApp;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.activity.MainActivity;
import com.mellevo.wonderpublish.views.activity.RankActivity;
import com.mellevo.wonderpublish.views.activity.WSBookDetailsActivity;
import com.mellevo.wonderpublish.views.activity.TestInstructionActivity;
import com.mellevo.wonderpublish.views.adapters.LevelTagsAdapter;
import com.mellevo.wonderpublish.views.adapters.ShopRecyclerViewAdapter;
import com.mellevo.wonderpublish.webinterface.TestButtonListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Razorpay's PaymentResultListener, so onPaymentSuccess and onPaymentError receive the
 * outcome of the Checkout opened in startPayment. It also implements TestButtonListener, so the
 * shop adapter can report card button presses here after setTestBtnCallBack.
 */
public class LevelFragment extends Fragment implements PaymentResultListener, TestButtonListener {

    private static final String TAG = "LevelFragment";
    public static final String TEST_PREP_LEVEL = "Competitive Exams";
    /**
     * Delay in milliseconds before the first slow-network check, and between repeated checks while
     * the API timer runs.
     */
    private static final int API_TIME_DURATION = 5000;
    private Activity mContext;
    private FirebaseAnalytics mFirebaseAnalytics;
    private View view;
    private View currentSyllabusView;
    private View previousView;
    private View fragmentView;
    /**
     * Label of the card button last pressed. The words it contains ("Register", "Test", "Rank", or
     * the rupee sign) pick the flow that follows, and setNormalState clears it to empty.
     */
    private String event = "";

    /**
     * Index into mShopBookList of the card being acted on. The payment, dialog, rank and quiz
     * callbacks all read it later, so it must still point at the same book when they run.
     */
    private int position;
    /**
     * While true, showClassFilter opens no dialog; PrepareShopBookList.onPostExecute sets it back
     * to false.
     */
    private boolean tagClicked;
    /**
     * Marks the pending action as a registration, so registerForTest can go on to the library
     * check once a login token exists.
     */
    private boolean isRequestRegistration;
    private boolean isFilterEnabled;
    private boolean isForcedRefresh;
    private boolean isRetry;
    /**
     * Read by the timer runnable and by showApiCallTimeOutDialog; clearing it stops any further
     * slow-network checks.
     */
    private boolean isAPitimeRunning;
    /**
     * Set once a list has been prepared and shown, and cleared when the view or the host goes
     * away; onResume fetches only while it is false.
     */
    private boolean fragmentLoaded;

    private WonderPrefs sharedPrefs;
    private ShimmerFrameLayout shimmerView;
    private ImageView emptyImgView;
    private LinearLayout emptyResultLayout;
    private TextView retryTxt, errorMsgTxt, noConnectionTxt;
    private RecyclerView booksRecyclerView, levelTagRecyclerView;
    private SwipeRefreshLayout swipeToRefreshLayout;
    private SnackbarHelper customSnackBar;

    private ShopRecyclerViewAdapter shopRecyclerViewAdapter;
    private LevelTagsAdapter levelAdapter;

    private ArrayAdapter<String> classAdapter;
    private List<String> classStrList;
    private List<WonderCategories> categoryList;

    private OnFragmentInteractionListener mListener;
    private LoadingDialogHelper levelBooksLoader;
    private AVLoadingIndicatorView levelLoader;

    private ListView classListView;
    private List<String> purchasedBookIds;
    /**
     * Always the text "null", and sent as the syllabus parameter in getLevelBookList.
     */
    private final String selectedSyllabus = "null";
    /**
     * Current class filter. The text "null", which is also stored when "All" is picked, means no
     * filter.
     */
    private String selectedClass = "null";
    private Dialog dialog;
    private final String NEWRELEASES = "New Releases";
    private final String ALL_INDIA_TEST_SERIES = "All India Test Series";
    private HashMap<String, List<String>> classMap;
    private int dialogWidth, dialogHeight;
    /**
     * Last raw list returned by getBooksByGrade, before ended tests are removed.
     */
    private List<WonderBook> mAllShopBooks;
    /**
     * Books bound to the adapter. PrepareShopBookList and the class filter clear and refill it,
     * and a new adapter is built over it whenever a fresh list is shown.
     */
    private List<WonderBook> mShopBookList;
    /**
     * Full prepared list for this grade, from which the class filter picks its books; when it is
     * null, the filter takes the list from the parent's map by gradeId.
     */
    private List<WonderBook> filterBookList;


    /**
     * Level name used by the release query; the value "Selected" stands for the user's saved
     * level.
     */
    private String levelStr;
    private List<String> syllabusStrList;
    private ShopFragment shopFragment;

    /**
     * Created in onViewCreated; startApiTimer and stopApiTimer need it to exist.
     */
    private Handler apiTimeHandler;


    /**
     * Keeps the parent shop so books and subject filters can be stored per gradeId, and so the
     * parent can be told when loading ends. The no-argument constructor leaves this field null.
     */
    public LevelFragment(ShopFragment shopFragment) {
        this.shopFragment = shopFragment;
    }

    public LevelFragment() {
        // Required empty public constructor
    }

    /**
     * Becomes true only in PrepareShopBookList, for a tab that is not new releases and that
     * produced books; each fetch sets it back to false.
     */
    public boolean getFilterState() {
        return isFilterEnabled;
    }

    @Override
    public void onAttach(Context context) {
        // The host must implement the listener; any other activity fails at once here with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
        // Server time is refreshed on each attach because PrepareShopBookList compares test end
        // times against it.
        ServerTimeHelper.getInstance().refreshAndLogTime();
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Context, prefs and analytics are set here, before onViewCreated registers the receiver
        // with this context and runs init.
        mContext = getActivity();
        sharedPrefs = WonderPrefs.getInstance(mContext);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);

        fragmentView = inflater.inflate(R.layout.fragment_level, container, false);
        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        // Cleared so that onResume fetches again for a new view. The price receiver registered in
        // onViewCreated is released along with the view.
        fragmentLoaded = false;
        if (showPriceListener != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(showPriceListener);
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        fragmentLoaded = false;
    }


    /**
     * Reports single taps on the items of a RecyclerView.
     */
    public class LevelRecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        private final OnItemClickListener mListener;
        GestureDetector mGestureDetector;

        LevelRecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            // Returning true from onSingleTapUp makes the detector report true for the up event of
            // a single tap, so a scroll or a long press is not taken as a click.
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
            // findChildViewUnder returns null for a touch between items. isListenerNull also
            // refreshes the fragment's context and host listener before the click is passed on.
            if (childView != null && !isListenerNull() && mGestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            // Always returns false, so the RecyclerView keeps scrolling and its children keep
            // their own touch handling.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            // do nothing
        }
    }

    @Override
    public void onPaymentError(int i, String s) {
        // Checkout reports the failure text; Snackbar.LENGTH_SHORT is the duration passed through to the
        // helper.
        customSnackBar.show(s, Snackbar.LENGTH_SHORT);
        // The error code from Checkout goes only to the log, not to the user.
        Log.e(TAG, "Payment Faliure: " + s + " code: " + i);

    }

    @Override
    public void onPaymentSuccess(String s) {
        // The payment id from Checkout is logged to analytics. It is then sent together with the
        // book at position and its offer price, so the server records the purchase.
        try {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, "PaymentId: " + s);
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "buy_book");
            mFirebaseAnalytics.logEvent("Buy_Book_Completed", params);

            Toast.makeText(mContext, "Redirecting...", Toast.LENGTH_SHORT).show();
            // The arguments fix the purchase to rupees, a book, and the mobile channel. The list
            // entry at position must still be the book that was paid for.
            new PaymentApi().purchaseChapters(mShopBookList.get(position).getID(), "null", mShopBookList.get(position).getOfferPrice(), "INR", s, "book", "mobile", "", new ResultListener() {
                @Override
                public void onWSResultSuccess(JSONObject response, int identifier) {
                    setNormalState();
                    PaymentSuccessDialog paymentSuccessDialog = new PaymentSuccessDialog();
                    paymentSuccessDialog.showDialog(mContext);

                    // reloadLibrary is set so the library reloads with the new book, and
                    // getQuizDtl then requests the book's first quiz.
                    WonderPublishApp.reloadLibrary = true;
                    getQuizDtl(mShopBookList.get(position).getID());
                }

                @Override
                public void onWSResultFailed(String resultMessage, int identifier) {
                    // Errors are shown only while the fragment is attached, since the callback can
                    // arrive after the user has left.
                    if (isAdded() && mContext != null && mListener != null && !isDetached()) {
                        Utils.showErrorToast(mContext, identifier);
                    }
                }
            });
        } catch (Exception e) {
            // Any exception while building or sending the request, such as a position that no
            // longer exists, ends in an indefinite snackbar that the user dismisses.
            Log.e(TAG, "Error while sending payment confirmation to server", e);
            customSnackBar.showWithAction("Sorry, we are facing some problems regarding payment." +
                                                  "\nPlease try again later.",
                    "OK",
                    Snackbar.LENGTH_INDEFINITE,
                    () -> customSnackBar.dismiss());
        }
    }

    /**
     * Confirmation dialog shown after a paid purchase or a free add, titled and dated from the
     * book at position.
     */
    public class PaymentSuccessDialog {
        Button startReadingBtn;
        TextView dateTxt, testTitleTxt, emojiTxt;

        void showDialog(Activity activity) {
            AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(activity);
            mDialogBuilder.setCancelable(false);

            View registerTestDialog = View.inflate(activity, R.layout.test_register_dialog, null);

            dateTxt = registerTestDialog.findViewById(R.id.dateTxt);
            testTitleTxt = registerTestDialog.findViewById(R.id.testTitleTxt);
            emojiTxt = registerTestDialog.findViewById(R.id.emojiTxt);
            startReadingBtn = registerTestDialog.findViewById(R.id.paysuccesslibbtn);

            // The emoji line is hidden on Android 5.1 and older and filled from a string resource
            // on newer versions.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                emojiTxt.setVisibility(View.GONE);
            } else {
                emojiTxt.setText(mContext.getResources().getString(R.string.paymentsuccessemoticon));
            }

            testTitleTxt.setText(mShopBookList.get(position).getTitle());
            dateTxt.setText(mShopBookList.get(position).getTestStartDate());

            mDialogBuilder.setView(registerTestDialog);
            // Both buttons get null listeners here and real ones after show. getButton returns
            // null before the dialog is shown, and the listeners set later replace the default
            // dismiss-on-click.
            mDialogBuilder.setPositiveButton("GO TO LIBRARY", null);
            mDialogBuilder.setNegativeButton("BROWSE MORE", null);

            AlertDialog dialog = mDialogBuilder.create();
            dialog.show();

            Button buttonOne = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Button buttonTwo = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

            buttonOne.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
            buttonTwo.setTextColor(mContext.getResources().getColor(R.color.colorActionBarText));

            buttonOne.setOnClickListener(v -> {
                WonderPublishApp.reloadLibrary = true;

                Class<?> nextMainActivity = MainActivity.class;
                try {
                    // The landing activity class is named in a string resource; if that class
                    // cannot be loaded, MainActivity is used.
                    nextMainActivity = Class.forName(getResources().getString(R.string.landing_screen_name));
                } catch (ClassNotFoundException e) {
                    Log.e(TAG, "startMainActivity: ", e);
                }
                Intent mainIntent = new Intent(activity, nextMainActivity);

                // The new task clears the back stack, so the landing screen starts fresh with
                // extras that tell it which book was added.
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mainIntent.putExtra("context", "shop_login_add_book");
                mainIntent.putExtra("Added_Book_Id", mShopBookList.get(position).getID());
                WonderPublishApplication.isActive = false;
                mContext.startActivity(mainIntent);
                dialog.dismiss();
                activity.finish();
            });

            buttonTwo.setOnClickListener(v -> {
                dialog.dismiss();
            });
        }


    }

    /**
     * Interface for receiving tap events on the RecyclerView
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public void onResume() {

        // Tells the host whether the class filter can be offered, judged by whether a non-empty
        // filter list already exists.
        mListener.onClassFilterInteraction(filterBookList != null && filterBookList.size() > 0);

        // The newrelease argument picks which fetch runs. Without arguments nothing is loaded, and
        // fragmentLoaded prevents a reload on every resume.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            if (bundle.getBoolean("newrelease")) {
                if (!fragmentLoaded) {
                    shimmerView.startShimmer();
                    getLatestReleaseBooks();
                }
            } else {
                if (!fragmentLoaded) {
                    shimmerView.startShimmer();
                    getLatestLevelBooks();
                }
            }
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The class list adapter is detached in onStop and put back here. The level tag adapter
        // exists only after setupSyllabusList has built it.
        if (classAdapter != null) {
            classListView.setAdapter(classAdapter);
        }
        if (levelAdapter != null) {
            levelTagRecyclerView.setAdapter(levelAdapter);
        }
    }

    @Override
    public void onStop() {
        if (classListView != null) {
            classListView.setAdapter(null);
        }
        super.onStop();
    }

    /**
     * Fetches books for a level through the cached store call; a swipe refresh or a retry forces a
     * network request.
     */
    private void getLatestReleaseBooks() {
        if (mListener == null || fragmentView == null) {
            return;
        }
        // A fresh empty list replaces the old one. An adapter built from the previous list keeps
        // showing it until PrepareShopBookList sets a new adapter.
        mShopBookList = new ArrayList<>();
        emptyResultLayout.setVisibility(View.GONE);
        noConnectionTxt.setVisibility(View.GONE);

        isFilterEnabled = false;

        mListener.onClassFilterInteraction(isFilterEnabled);

        WonderStoreApi wonderStoreApi = new WonderStoreApi();

        if (levelStr == null || levelStr.isEmpty()) {
            levelStr = TEST_PREP_LEVEL;
            levelStr = "Selected";
        }
        // The level sent is levelStr unless it is "Selected". In that case the user's saved level
        // is used, or the first entry of level_tabs_order when no level is saved.
        wonderStoreApi.getCachedBooksByLevel((levelStr.equalsIgnoreCase("Selected") ? (Mellevo.getInstance().getWonderPrefs().getUserSelectedLevel().isEmpty() ? getResources().getStringArray(R.array.level_tabs_order)[0] : Mellevo.getInstance().getWonderPrefs().getUserSelectedLevel()) : levelStr), isForcedRefresh || isRetry, new ResultListener() {
            @Override
            public void onWSResultSuccess(JSONObject response, int statusCode) {
                stopApiTimer();

                // The parsed list still goes through PrepareShopBookList before anything is shown.
                List<WonderBook> bookList = WSResponseParser.parseBookList(response);

                displayShopBookList(bookList);
            }

            @Override
            public void onWSResultFailed(String message, int statusCode) {
                stopApiTimer();
                Log.e(TAG, "Error Response - " + statusCode);


                if (isAdded() && mContext != null && mListener != null && !isDetached()) {

                    mListener.controlShopLoader(false);

                    if (!isNetworkAvailable()) {
                        errorMsgTxt.setText(mContext.getString(R.string.no_connection_msg));
                        emptyImgView.setImageResource(R.drawable.no_internet_img);
                        noConnectionTxt.setVisibility(View.VISIBLE);
                    } else {
                        errorMsgTxt.setText(mContext.getString(R.string.no_result_found));
                        emptyImgView.setImageResource(R.drawable.img_assignment_empty);
                    }

                    shimmerView.stopShimmer();
                    shimmerView.setVisibility(View.GONE);
                    swipeToRefreshLayout.setRefreshing(false);

                    // A 401 opens the session timeout dialog instead of the empty view. A retry
                    // with no list shown toasts and shows the empty view. When a list is already
                    // shown, it stays and only a toast appears. A first failure shows the empty
                    // view.
                    if (!isDetached() && statusCode == 401) {
                        mListener.showSessionTimeoutDialog();
                    } else if (isRetry && shopRecyclerViewAdapter == null) {
                        Utils.showErrorToast(mContext, statusCode);
                        emptyResultLayout.setVisibility(View.VISIBLE);
                    } else if (shopRecyclerViewAdapter != null) {
                        Utils.showErrorToast(mContext, statusCode);
                    } else {
                        emptyResultLayout.setVisibility(View.VISIBLE);
                    }

                    // isRetry is cleared so the next call uses the cache again, and the parent is
                    // told that loading has ended.
                    isRetry = false;
                    shopFragment.notifyShopLoaded();
                }
            }
        });
    }

    /**
     * Fetches books for a grade in one of three ways. With a saved course and course selection on,
     * it uses the user's course from the arguments. With no single syllabus configured, it fetches
     * nothing. Otherwise it uses the first level tab with the configured single syllabus.
     */
    private void getLatestLevelBooks() {
        if (mListener == null || fragmentView == null) {
            return;
        }
        mShopBookList = new ArrayList<>();
        mListener.controlShopLoader(true);
        emptyResultLayout.setVisibility(View.GONE);
        noConnectionTxt.setVisibility(View.GONE);

        isFilterEnabled = false;

        mListener.onClassFilterInteraction(isFilterEnabled);

        if (!Mellevo.getInstance().getWonderPrefs().getUserSelectedCourse().isEmpty() && getResources().getBoolean(R.bool.course_selection)) {
            Bundle bundle = this.getArguments();
            if (bundle != null) {
                // Each argument overrides its field only when present and non-empty; otherwise the
                // value from onViewCreated or an earlier call stays. gradeId is read from the
                // arguments only here.
                if (bundle.getString("level") != null && !bundle.getString("level").isEmpty()) {
                    this.level = bundle.getString("level");
                }
                if (bundle.getString("syllabus") != null && !bundle.getString("syllabus").isEmpty()) {
                    this.syllabus = bundle.getString("syllabus");
                }
                if (bundle.getString("grade") != null && !bundle.getString("grade").isEmpty()) {
                    this.grade = bundle.getString("grade");
                }
                if (bundle.getString("gradeId") != null && !bundle.getString("gradeId").isEmpty()) {
                    this.gradeId = bundle.getString("gradeId");
                }
            }

            new WonderStoreApi().getBooksByGrade(level, syllabus, grade, gradeId, new BookResultListener() {
                @Override
                public void onWSBookResultSuccess(List<WonderBook> bookList, int statusCode) {
                    stopApiTimer();
                    // The raw list is kept as returned, before ended tests are removed.
                    mAllShopBooks = bookList;
                    displayShopBookList(bookList);
                }

                @Override
                public void onWSBookResultFailed(String message, int statusCode) {
                    stopApiTimer();
                    Log.e(TAG, "Error Response - " + statusCode);


                    if (!isAdded() && mContext == null) {
                        return;
                    }
                    if (!isListenerNull()) {
                        mListener.controlShopLoader(false);
                    }

                    // The outcome follows the same order as in the release fetch: a 401 first,
                    // then network state for the message, then retry and adapter state for the
                    // toast and the empty view.
                    if (!isDetached() && statusCode == 401) {
                        if (!isListenerNull()) {
                            mListener.showSessionTimeoutDialog();
                        }
                    } else if (!isNetworkAvailable()) {
                        errorMsgTxt.setText(mContext.getString(R.string.no_connection_msg));
                        emptyImgView.setImageResource(R.drawable.no_internet_img);
                        noConnectionTxt.setVisibility(View.VISIBLE);
                    } else {
                        errorMsgTxt.setText(mContext.getString(R.string.no_result_found));
                        emptyImgView.setImageResource(R.drawable.img_assignment_empty);
                    }

                    shimmerView.stopShimmer();
                    shimmerView.setVisibility(View.GONE);
                    swipeToRefreshLayout.setRefreshing(false);

                    if (isRetry && shopRecyclerViewAdapter == null) {
                        Utils.showErrorToast(mContext, statusCode);
                        emptyResultLayout.setVisibility(View.VISIBLE);
                    } else if (shopRecyclerViewAdapter != null) {
                        Utils.showErrorToast(mContext, statusCode);
                    } else {
                        emptyResultLayout.setVisibility(View.VISIBLE);
                    }

                    isRetry = false;
                    if (shopFragment != null) {
                        shopFragment.notifyShopLoaded();
                    }
                }
            });
        } else if (getResources().getString(R.string.single_syllabus).isEmpty()) {
            errorMsgTxt.setText(mContext.getString(R.string.no_result_found));
            emptyImgView.setImageResource(R.drawable.img_assignment_empty);
            if (shopFragment != null) {
                shopFragment.notifyShopLoaded();
            }
        } else {
            WonderStoreApi wonderStoreApi = new WonderStoreApi();

            String filterString = getResources().getString(R.string.single_syllabus);
            // The level is the first entry of level_tabs_order, and the grade and grade id are
            // left empty.
            wonderStoreApi.getBooksByGrade(getResources().getStringArray(R.array.level_tabs_order)[0], filterString, "", "", new BookResultListener() {
                @Override
                public void onWSBookResultSuccess(List<WonderBook> bookList, int statusCode) {
                    stopApiTimer();
                    mAllShopBooks = bookList;
                    displayShopBookList(bookList);
                }

                @Override
                public void onWSBookResultFailed(String message, int statusCode) {
                    stopApiTimer();
                    Log.e(TAG, "Error Response - " + statusCode);


                    if (!isAdded() && mContext == null) {
                        return;
                    }
                    if (!isListenerNull()) {
                        mListener.controlShopLoader(false);
                    }

                    if (!isDetached() && statusCode == 401) {
                        if (!isListenerNull()) {
                            mListener.showSessionTimeoutDialog();
                        }
                    } else if (!isNetworkAvailable()) {
                        errorMsgTxt.setText(mContext.getString(R.string.no_connection_msg));
                        emptyImgView.setImageResource(R.drawable.no_internet_img);
                        noConnectionTxt.setVisibility(View.VISIBLE);
                    } else {
                        errorMsgTxt.setText(mContext.getString(R.string.no_result_found));
                        emptyImgView.setImageResource(R.drawable.img_assignment_empty);
                    }

                    shimmerView.stopShimmer();
                    shimmerView.setVisibility(View.GONE);
                    swipeToRefreshLayout.setRefreshing(false);

                    if (isRetry && shopRecyclerViewAdapter == null) {
                        Utils.showErrorToast(mContext, statusCode);
                        emptyResultLayout.setVisibility(View.VISIBLE);
                    } else if (shopRecyclerViewAdapter != null) {
                        Utils.showErrorToast(mContext, statusCode);
                    } else {
                        emptyResultLayout.setVisibility(View.VISIBLE);
                    }

                    isRetry = false;
                    if (shopFragment != null) {
                        shopFragment.notifyShopLoaded();
                    }
                }
            });
        }

    }

    /**
     * Returns true only when an active network exists and reports that it is connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Queries by level tag with the syllabus always "null", the current class filter as the grade,
     * and categories requested. The cache is bypassed while a swipe refresh is in progress.
     */
    private void getLevelBookList(String tagStr) {
        if (mContext == null || !isAdded()) {
            return;
        }
        emptyResultLayout.setVisibility(View.GONE);
        noConnectionTxt.setVisibility(View.GONE);

        WonderStoreApi wonderStoreApi = new WonderStoreApi();
        HashMap<String, String> params = new HashMap<>();

        params.put("level", tagStr);
        params.put("syllabus", selectedSyllabus);
        params.put("grade", selectedClass);
        params.put("subject", "null");
        params.put("categories", "true");
        wonderStoreApi.getBooksWithCache(params, swipeToRefreshLayout.isRefreshing(), new BookResultListener() {
            @Override
            public void onWSBookResultSuccess(List<WonderBook> bookList, int statusCode) {
                displayShopBookList(bookList);
            }

            @Override
            public void onWSBookResultFailed(String message, int statusCode) {
                if (mContext == null || !isAdded()) {
                    return;
                }
                mListener.controlShopLoader(false);
                if (shimmerView != null) {
                    shimmerView.stopShimmer();
                    shimmerView.setVisibility(View.GONE);
                }
                swipeToRefreshLayout.setRefreshing(false);

                // With no list shown, the empty view explains the failure; otherwise the old list
                // stays and only a toast appears.
                if (shopRecyclerViewAdapter == null) {
                    Utils.showErrorToast(mContext, statusCode);
                    if (!isNetworkAvailable()) {
                        errorMsgTxt.setText(mContext.getString(R.string.no_connection_msg));
                        emptyImgView.setImageResource(R.drawable.no_internet_img);
                        noConnectionTxt.setVisibility(View.VISIBLE);
                    } else {
                        errorMsgTxt.setText(mContext.getString(R.string.no_result_found));
                        emptyImgView.setImageResource(R.drawable.img_assignment_empty);
                    }
                    if (emptyResultLayout != null) {
                        emptyResultLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    Utils.showErrorToast(mContext, statusCode);
                }
                isRetry = false;
            }
        });
    }

    /**
     * Dispatches a card button by the words in its label, checked in this order: "Register", then
     * "Test", then "Rank". An access token of "nil" means the user is not logged in. Register then
     * remembers the position and opens the login sheet so registerForTest can continue; test only
     * opens the sheet.
     */
    public void onTestBtnPressed(String event, int position) {
        this.event = event;
        if (event.contains("Register")) {
            if (!WonderPrefs.getInstance(mContext).getAccessToken().equalsIgnoreCase("nil")) {
                isRequestRegistration = true;
                this.position = position;
                registerForTest();
            } else {
                isRequestRegistration = true;
                this.position = position;
                mListener.libraryLoginBottomSheet();
            }
        } else if (event.contains("Test")) {
            if (!WonderPrefs.getInstance(mContext).getAccessToken().equalsIgnoreCase("nil")) {
                isRequestRegistration = false;
                this.position = position;
                showRankWarning();
            } else {
                mListener.libraryLoginBottomSheet();
            }
        } else if (event.contains("Rank")) {
            isRequestRegistration = false;
            Intent rankIntent = new Intent(mContext, RankActivity.class);
            // The rank screen receives the id of the book at the pressed position.
            rankIntent.putExtra("bookId", mShopBookList.get(position).getID());
            mContext.startActivity(rankIntent);
        }
    }

    @Override
    public void onTestBtnPressed(WonderBook wonderBook) {

    }

    @Override
    public void onTestBtnPressed(String event, WonderBook wonderBook) {

    }

    /**
     * Chains three requests: all chapters of the book at position, then the details of its first
     * chapter, then that chapter's first quiz through getQuiz.
     */
    private void getChaptersList(int position) {
        mListener.controlShopLoader(true);
        ChapterApi chapter_api = new ChapterApi();
        String bookId = mShopBookList.get(position).getID();
        chapter_api.getAllChapters(bookId, false, null, true, new ResultListener() {
            @Override
            public void onWSResultSuccess(JSONObject response, int statusCode) {
                // An empty object is used when getJSONObject throws, so the chapter name and id
                // come out as empty strings.
                JSONObject chapter = new JSONObject();
                try {
                    chapter = response.optJSONArray("chapters").getJSONObject(0);
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                }
                String chapterName = chapter.optString("name");

                String chapterId = chapter.optString("chapterId");


                chapter_api.requestChapterDetails(bookId, 0, chapterId, false, null, true, new ChapterApi.ChapterCallback() {
                    @Override
                    public void onWSChapterCallBack(JSONObject res, WonderQuizFinder quizFinder, int bookPos) {
                        try {
                            // The quiz finder is stored in slot one, where getQuiz and shopBuyBook
                            // read it back.
                            WonderPublishApplication.getInstance().setSlotData(quizFinder, WonderPublishApplication.SLOT_ONE);
                            JSONObject resJsonObject = res.optJSONArray("results").optJSONObject(0);
                            String resLink = resJsonObject.optString("resLink");
                            String resID = resJsonObject.optString("id");
                            getQuiz(resLink, chapterId, chapterName, resID, position);
                        } catch (NullPointerException e) {
                            Log.e(TAG, "onWSChapterCallBack", e);
                            setNormalState();
                        }
                    }

                    @Override
                    public void onWSChapterFailedCallBack(String message, int statusCode) {
                        Utils.showErrorToast(mContext, statusCode);
                        setNormalState();
                    }
                });
            }

            @Override
            public void onWSResultFailed(String message, int statusCode) {
                if (isAdded() && mContext != null && mListener != null && !isDetached()) {
                    Utils.showErrorToast(mContext, statusCode);
                    setNormalState();
                }
            }

        });
    }

    /**
     * Requests the quiz for resId. When the response has a non-null examMst, it opens the
     * instruction screen with the quiz JSON, the book, chapter and quiz ids, and the chapter name.
     */
    private void getQuiz(String resLink, String chapterId, String chapterName, String resId, int position) {
        new ChapterApi().requestQuiz(WonderPublishApplication.getInstance().getSlotData(WonderPublishApplication.SLOT_ONE), resId, Boolean.TRUE, false, new ResultListener() {
            @Override
            public void onWSResultSuccess(JSONObject response, int statusCode) {
                if (response.has("examMst") && response.optString("examMst") != null && !response.optString("examMst").equalsIgnoreCase("null")) {
                    Intent instructionIntent = new Intent(mContext, TestInstructionActivity.class);
                    instructionIntent.putExtra("jsonData", response.toString());
                    instructionIntent.putExtra("bookId", mShopBookList.get(position).getID());
                    instructionIntent.putExtra("chapterId", chapterId);
                    // shopView tells the screen whether this fragment sits inside a ShopFragment
                    // as a child fragment.
                    instructionIntent.putExtra("shopView", getParentFragment() instanceof ShopFragment);
                    instructionIntent.putExtra("chapterName", chapterName);
                    instructionIntent.putExtra("quizId", resId);
                    // Started through the activity, so request code 321 returns to the activity's
                    // onActivityResult rather than to this fragment.
                    mContext.startActivityForResult(instructionIntent, 321);
                    setNormalState();
                }

            }

            @Override
            public void onWSResultFailed(String message, int statusCode) {
                if (isAdded() && mContext != null && mListener != null && !isDetached()) {
                    Utils.showErrorToast(mContext, statusCode);
                    setNormalState();
                }
            }


        });
    }


    /**
     * Warns that the test has ended before going on. A label holding the rupee sign followed by a
     * space means the book must be bought, so the positive button reads BUY NOW. Either way, the
     * positive button runs the library check for the book at position.
     */
    private void showRankWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("TEST");


        builder.setMessage("The Following test has been ended.\nThe scores of this test will not be considered for All India Ranking.\n\n");

        if (event.contains("\u20B9 ")) {
            builder.setPositiveButton("BUY NOW", null);
        } else {
            builder.setPositiveButton("TAKE TEST", null);
        }
        builder.setNegativeButton("CANCEL", null);
        AlertDialog mAlertDialog = builder.create();
        mAlertDialog.show();

        Button btnPositive = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button btnNegative = mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);


        // The positive listener is attached after show, when getButton can return the button. It
        // dismisses the dialog after starting the library check.
        btnPositive.setOnClickListener(v -> {
                    checkBookInLibrary(mShopBookList.get(position).getID());
                    mAlertDialog.dismiss();

                }
        );
        btnNegative.setOnClickListener(v -> mAlertDialog.dismiss());
    }

    /**
     * Continues a pressed action. With a pending registration, it needs a login token and then
     * checks the library. Otherwise it replays a "Test" or "Rank" label kept in event. An empty
     * event does nothing.
     */
    public void registerForTest() {
        // A pending registration with still no token means the login was abandoned, so the state
        // is reset and the user is told.
        if (isRequestRegistration && WonderPrefs.getInstance(mContext).getAccessToken().equalsIgnoreCase("nil")) {
            customSnackBar.show("Login Stopped.", Snackbar.LENGTH_SHORT);
            setNormalState();
            return;
        }

        if (isRequestRegistration) {
            checkBookInLibrary(mShopBookList.get(position).getID());
            isRequestRegistration = false;
        } else {
            if (!event.isEmpty()) {
                if (event.contains("Test")) {
                    if (!WonderPrefs.getInstance(mContext).getAccessToken().equalsIgnoreCase("nil")) {
                        isRequestRegistration = false;
                        showRankWarning();
                    } else {
                        mListener.libraryLoginBottomSheet();
                    }
                } else if (event.contains("Rank")) {
                    isRequestRegistration = false;
                    Intent rankIntent = new Intent(mContext, RankActivity.class);
                    rankIntent.putExtra("bookId", mShopBookList.get(position).getID());
                    mContext.startActivity(rankIntent);
                }
            }
        }
    }

    private void checkBookInLibrary(String ISBN) {
        isAlreadyInLibrary(ISBN);
    }

    /**
     * Asks the server whether the user already owns the book. If the book is owned, a message is
     * shown; otherwise the price decides between adding it free and opening checkout.
     */
    private void isAlreadyInLibrary(String ISBN) {
        mListener.controlShopLoader(true);
        new LibraryRepository().fetchBookDetails(ISBN, new ResultListener() {
            @Override
            public void onWSResultSuccess(JSONObject response, int identifier) {
                if (response != null) {
                    try {
                        if (response.getBoolean("bookAlreadyPurchased")) {
                            customSnackBar.show(getString(R.string.already_registered), Snackbar.LENGTH_SHORT);
                            setNormalState();
                        } else {
                            WonderBook wonderBook = mShopBookList.get(position);
                            // An offer price that is null, empty, the text "null" or exactly "0.0"
                            // counts as free. Any other text, "0" included, goes to payment.
                            if (wonderBook.getOfferPrice() == null || wonderBook.getOfferPrice().isEmpty() || wonderBook.getOfferPrice().equalsIgnoreCase("null") || wonderBook.getOfferPrice().equalsIgnoreCase("0.0")) {
                                shopBuyBook(true, wonderBook.getID() + "", "");
                            } else {
                                shopBuyBook(false, wonderBook.getID() + "", wonderBook.getOfferPrice());
                            }
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage());
                        setNormalState();
                    }
                }
            }

            @Override
            public void onWSResultFailed(String resultMessage, int resultCode) {
                if (isAdded() && mContext != null && mListener != null && !isDetached()) {
                    Utils.showErrorToast(mContext, resultCode);
                    setNormalState();
                }
            }
        });
    }

    /**
     * A free book is added straight to the library, after checking that the quiz finder in slot
     * one does not already hold it. A priced book goes to startPayment, which reads its title and
     * price from the book at position.
     */
    private void shopBuyBook(boolean isFree, final String mBookId, String offerPrice) {
        if (isFree) {
            WonderQuizFinder quizFinder = WonderPublishApplication.getInstance().getSlotData(WonderPublishApplication.SLOT_ONE);
            isRequestRegistration = false;
            if (quizFinder != null && quizFinder.getBookById(mBookId) != null) {
                customSnackBar.show(getString(R.string.already_registered), Snackbar.LENGTH_SHORT);
                setNormalState();
                return;
            }
            customSnackBar.show(getString(R.string.adding_to_your_library), Snackbar.LENGTH_SHORT);
            new PaymentApi().addFreeBook(mBookId, new ResultListener() {
                @Override
                public void onWSResultSuccess(JSONObject response, int identifier) {
                    setNormalState();
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, "BookId: " + mBookId);
                    params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "buy_book");
                    mFirebaseAnalytics.logEvent("Buy_Free_Book_Complete", params);

                    PaymentSuccessDialog paymentSuccessDialog = new PaymentSuccessDialog();
                    paymentSuccessDialog.showDialog(mContext);

                    WonderPublishApp.reloadLibrary = true;
                    getQuizDtl(mBookId);
                }

                @Override
                public void onWSResultFailed(String resultMessage, int resultCode) {
                    if (isAdded() && mContext != null && mListener != null && !isDetached()) {
                        Utils.showErrorToast(mContext, resultCode);
                    }
                }
            });
        } else {
            startPayment();
        }
    }

    /**
     * Fetches the book's details and requests the quiz named in its first quizDetails entry; when
     * offline, it only shows a toast.
     */
    private void getQuizDtl(String mIsbn) {
        if (isNetworkAvailable()) {
            new ChapterApi().getBookDetails(mIsbn, new ResultListener() {
                @Override
                public void onWSResultSuccess(JSONObject response, int identifier) {
                    if (response != null && response.optJSONArray("quizDetails") != null
                            && response.optJSONArray("quizDetails").optJSONObject(0) != null) {
                        // Uses only the first entry of quizDetails; a missing array or entry
                        // skips the request.
                        String quizId = response.optJSONArray("quizDetails").optJSONObject(0).optString("quizId");
                        getQuiz(quizId);
                    }
                }

                @Override
                public void onWSResultFailed(String message, int resultCode) {
                }
            });
        } else {
            Toast.makeText(mContext, "No Internet connection.", Toast.LENGTH_SHORT).show();
        }
    }

    private void getQuiz(String mQuizId) {
        new ChapterApi().requestTestQuiz(mQuizId, true, new ResultListener() {
            @Override
            public void onWSResultSuccess(JSONObject response, int identifier) {
            }

            @Override
            public void onWSResultFailed(String message, int resultCode) {
            }
        });
    }

    /**
     * Opens Razorpay Checkout for the book at position; the result comes back to onPaymentSuccess
     * or onPaymentError.
     */
    public void startPayment() {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Begin_Checkout");
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "buy_test");
        mFirebaseAnalytics.logEvent("Buy_Book_Checkout_Start", params);
        final Activity activity = mContext;
        final Checkout co = new Checkout();
        co.setImage(R.mipmap.ic_launcher);

        try {
            JSONObject options = new JSONObject();
            options.put("name", getResources().getString(R.string.organization_name));
            options.put("description", mShopBookList.get(position).getTitle());
            options.put("currency", "INR");
            // Checkout takes the amount in paise, so the rupee offer price is multiplied by 100
            // and sent as text: "499" becomes "49900.0". A price that does not parse throws and
            // ends in the catch below.
            options.put("amount", "" + Double.parseDouble(mShopBookList.get(position).getOfferPrice()) * 100);
            JSONObject preFill = new JSONObject();

            preFill.put("name", Mellevo.getInstance().getWonderPrefs().getUserName());
            // A saved email that starts with "Google" or "google" loses those six characters, so
            // only the text after the prefix is prefilled.
            if (Mellevo.getInstance().getWonderPrefs().getUserEmail().startsWith("Google") || Mellevo.getInstance().getWonderPrefs().getUserEmail().startsWith("google")) {
                preFill.put("email", Mellevo.getInstance().getWonderPrefs().getUserEmail().substring(6));
            } else {
                preFill.put("email", Mellevo.getInstance().getWonderPrefs().getUserEmail());
            }
            preFill.put("contact", Mellevo.getInstance().getWonderPrefs().getUserMobile());

            JSONObject theme = new JSONObject();
            theme.put("color", "#F05A2A");
            options.put("prefill", preFill);
            options.put("theme", theme);


            co.open(activity, options);
        } catch (Exception e) {
            // Any failure while building the options or opening checkout shows the error toast for
            // code -3.
            Utils.showErrorToast(mContext, -3);
            Log.e(TAG, "Error in payment process", e);
        }
    }

    /**
     * Shows the empty view after a class filter leaves no books, with the no-connection message
     * when offline.
     */
    private void setupEmptyFilterView() {
        if (mContext == null || !isAdded()) {
            return;
        }

        mListener.controlShopLoader(false);

        if (shimmerView != null) {
            shimmerView.stopShimmer();
            shimmerView.setVisibility(View.GONE);
        }
        swipeToRefreshLayout.setRefreshing(false);

        if (!isNetworkAvailable()) {
            errorMsgTxt.setText(mContext.getString(R.string.no_connection_msg));
            emptyImgView.setImageResource(R.drawable.no_internet_img);
            noConnectionTxt.setVisibility(View.VISIBLE);
        } else {
            errorMsgTxt.setText(mContext.getString(R.string.no_result_found));
            emptyImgView.setImageResource(R.drawable.img_assignment_empty);
        }
        if (emptyResultLayout != null) {
            emptyResultLayout.setVisibility(View.VISIBLE);
        }
        isRetry = false;
    }



    /**
     * Runs a slow-network check after 5 seconds and then every 5 seconds until stopApiTimer clears
     * the flag.
     */
    protected void startApiTimer() {
        isAPitimeRunning = true;
        apiTimeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAPitimeRunning) {
                    showApiCallTimeOutDialog();
                    apiTimeHandler.postDelayed(this, API_TIME_DURATION);
                }
            }
        }, API_TIME_DURATION);
    }

    /**
     * Clearing the flag is what stops the checks: a runnable already queued still runs once, but
     * then does nothing and does not repost itself.
     */
    protected void stopApiTimer() {
        isAPitimeRunning = false;
        apiTimeHandler.post(() -> {});
    }

    /**
     * Runs a connection speed test, then shows a patience message if the test passes or a
     * slow-network message if it fails while attached.
     */
    private void showApiCallTimeOutDialog() {
        if (!isAPitimeRunning) {
            return;
        }
        new ConnectionSpeedTest().check(new ResultListener() {
            @Override
            public void onWSResultSuccess(JSONObject response, int identifier) {
                customSnackBar.show("Taking more time than expected, please be Patient", Snackbar.LENGTH_LONG);
            }

            @Override
            public void onWSResultFailed(String message, int identifier) {
                if (isAdded() && mContext != null && mListener != null && !isDetached()) {
                    customSnackBar.show("Seems that network connection is too slow.", Snackbar.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * Every fetch path ends here, so each list passes through PrepareShopBookList before it is
     * shown.
     */
    private void displayShopBookList(List<WonderBook> bookList) {
        new PrepareShopBookList(bookList).execute();
    }

    /**
     * Parses an end date after removing ".000" and turning "T" into a space, so an ISO-style
     * timestamp with milliseconds fits yyyy-MM-dd HH:mm:ss. Null or empty text gives the current
     * local time, and text in any other form throws.
     */
    private LocalDateTime stringToDate(String s) {
        if (s == null || s.isEmpty()) {
            return LocalDateTime.now();
        }
        s = s.replace(".000", "");
        s = s.replace("T", " ");
        final DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
        return LocalDateTime.parse(s, dtf);
    }


    /**
     * Refreshes the context from the activity when it is missing, and rebinds a MainActivity
     * listener to the current activity. Returns true when there is no listener to call.
     */
    private boolean isListenerNull() {
        if (mContext == null) {
            mContext = getActivity();
        }
        if (mListener != null && mContext != null && mListener instanceof MainActivity) {
            mListener = (MainActivity) mContext;
        }
        return mListener == null;
    }

    /**
     * Clears the pressed label and the pending registration and hides the host loader; the
     * purchase and test flows call it when they end.
     */
    private void setNormalState() {
        event = "";
        isRequestRegistration = false;
        if (!isListenerNull()) {
            mListener.controlShopLoader(false);
        }
    }

    /**
     * Fills purchasedBookIds from the host when the list is empty, and returns true when any ids
     * are known.
     */
    private boolean isPurchasedBookIdsAvailable() {
        if (purchasedBookIds == null) {
            purchasedBookIds = new ArrayList<>();
        }
        if (purchasedBookIds.isEmpty() && !isListenerNull()) {
            if (!mListener.getPurchaseBookIds().isEmpty()) {
                purchasedBookIds.clear();
                purchasedBookIds.addAll(mListener.getPurchaseBookIds());
                return true;
            }
        } else if (purchasedBookIds != null && !purchasedBookIds.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Replaces the purchased ids with the list carried by a local "showShopPrice" broadcast. It is
     * registered in onViewCreated and released in onDestroyView.
     */
    private final BroadcastReceiver showPriceListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equalsIgnoreCase("showShopPrice")) {
                purchasedBookIds.clear();
                purchasedBookIds.addAll(intent.getStringArrayListExtra("purchasedBookIds"));
            }
        }
    };


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Ids of the books the user owns, copied by isPurchasedBookIdsAvailable when this fragment
         * holds none.
         */
        List<String> getPurchaseBookIds();

        /**
         * Tells the host whether the class filter applies to the current tab.
         */
        void onClassFilterInteraction(boolean flag);

        void controlShopLoader(boolean isVisible);

        /**
         * Called when a fetch returns status 401.
         */
        void showSessionTimeoutDialog();

        void refreshCategories();

        /**
         * Opened when a card action needs a login token and the stored token is "nil".
         */
        void libraryLoginBottomSheet();


    }

    /**
     * Wires the views of the inflated layout. It needs mContext and mListener, so it runs from
     * onViewCreated, after onAttach and onCreateView.
     */
    private void init(View mView) {
        if (getActivity() != null) {
            // The snackbar helper comes from the host, which this cast expects to be a
            // MainActivity.
            customSnackBar = ((MainActivity) getActivity()).customSnackBar;
        }
        shimmerView = mView.findViewById(R.id.shimmer_view_container);
        emptyResultLayout = mView.findViewById(R.id.emptyResultLayout);
        noConnectionTxt = mView.findViewById(R.id.noConnectionTxt);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        levelTagRecyclerView = mView.findViewById(R.id.levelTagRecyclerView);
        levelTagRecyclerView.setVisibility(View.GONE);

        booksRecyclerView = mView.findViewById(R.id.booksRecyclerView);
        // Resets any pressed label and hides the host loader before loading starts.
        setNormalState();

        if (getResources().getBoolean(R.bool.isTablet)) {
            // Three columns on tablets, two elsewhere.
            booksRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        } else {
            booksRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
        }

        booksRecyclerView.addOnItemTouchListener(
                new LevelRecyclerItemClickListener(mContext, (view, position) -> {
                    // A tap can land on a position the current list no longer has, so out-of-range
                    // or null entries are ignored.
                    if (position > mShopBookList.size() - 1 || mShopBookList.get(position) == null) {
                        return;
                    }
                    // Print books and all other books log the same event and open the same details
                    // screen.
                    if (mShopBookList.get(position).getBookType().equalsIgnoreCase("print")) {
                        Bundle params = new Bundle();
                        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "BookId: " + mShopBookList.get(position).getID());
                        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "item_shop");
                        mFirebaseAnalytics.logEvent("Book_Open_Shop", params);

                        Intent shopBookDetailIntent = new Intent(mContext, WSBookDetailsActivity.class);
                        shopBookDetailIntent.putExtra("bookId", mShopBookList.get(position).getID());
                        startActivity(shopBookDetailIntent);
                    } else {
                        Bundle params = new Bundle();
                        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "BookId: " + mShopBookList.get(position).getID());
                        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "item_shop");
                        mFirebaseAnalytics.logEvent("Book_Open_Shop", params);
                        Intent shopBookDetailIntent = new Intent(mContext, WSBookDetailsActivity.class);
                        shopBookDetailIntent.putExtra("bookId", mShopBookList.get(position).getID());
                        startActivity(shopBookDetailIntent);

                    }
                }));
        retryTxt = mView.findViewById(R.id.retryTxt);
        errorMsgTxt = mView.findViewById(R.id.errorMsgTxt);
        emptyImgView = mView.findViewById(R.id.emptyImgView);

        // Retry refetches with isRetry set. That forces a network request in the release fetch and
        // changes how a second failure is shown.
        retryTxt.setOnClickListener(v -> {
            emptyResultLayout.setVisibility(View.GONE);
            mListener.controlShopLoader(true);
            isRetry = true;
            Bundle bundle = this.getArguments();
            if (bundle != null) {
                if (bundle.getBoolean("newrelease")) {
                    getLatestReleaseBooks();
                } else {
                    getLatestLevelBooks();
                }
            }
        });

        booksRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }
        });


        Bundle bundle = this.getArguments();
        swipeToRefreshLayout = mView.findViewById(R.id.swipeToRefreshLayout);
        // A pull to refresh clears the class filter and forces a network request for the release
        // fetch. The arguments were read once, when init ran.
        swipeToRefreshLayout.setOnRefreshListener(() -> {
            selectedClass = "null";
            isForcedRefresh = true;
            if (bundle != null) {
                if (bundle.getBoolean("newrelease")) {
                    getLatestReleaseBooks();
                } else {
                    getLatestLevelBooks();
                }
            }
        });

        initializeSubjectFilterDialog();
        // Reset on every init so that the release fetch resolves to the user's saved level.
        levelStr = "Selected";
    }

    /**
     * Builds the class filter dialog once per view. Picking a class rebuilds mShopBookList from
     * filterBookList without a new request.
     */
    private void initializeSubjectFilterDialog() {
        if (mContext == null) {
            // Falls back to the parent's activity when no context is set yet.
            mContext = shopFragment.getActivity();
        }

        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.class_filter_view);
        //  Optional
        dialog.setCanceledOnTouchOutside(true);
        DisplayMetrics phoneInfo = mContext.getResources().getDisplayMetrics();
        // Height and width are 350 and 200 scaled through Utils.calculateDPI with the display
        // metrics, and applied when the dialog is shown.
        dialogHeight = Utils.calculateDPI(350, phoneInfo);
        dialogWidth = Utils.calculateDPI(200, phoneInfo);

        classListView = dialog.findViewById(R.id.classListView);
        classListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        classStrList = new ArrayList<>();
        classAdapter = new ArrayAdapter<>(
                mContext,
                R.layout.filter_layout, classStrList);

        classListView.setAdapter(classAdapter);
        //  Handle subject filter item click
        classListView.setOnItemClickListener((parent, view, position, id) -> {
            // Picking the current class again does nothing, and picking "All" with no class set
            // returns without closing the dialog.
            if (!selectedClass.equalsIgnoreCase(classStrList.get(position))) {
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Class: " + classStrList.get(position));
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Class_Filter_Shop");
                mFirebaseAnalytics.logEvent("Class_Filter_Shop_Apply", params);

                String classStr = classStrList.get(position);
                if (classStr.equalsIgnoreCase("All") && (selectedClass == null || selectedClass.equalsIgnoreCase("null"))) {
                    return;
                }

                // "All" is stored as the text "null", the same no-filter value used elsewhere.
                selectedClass = classStr.equalsIgnoreCase("All") ? "null" : classStr;
                dialog.dismiss();
                if (mListener != null) {
                    mListener.controlShopLoader(true);
                }
                if (mShopBookList != null) {
                    mShopBookList.clear();
                } else {
                    mShopBookList = new ArrayList<>();
                }
                // With no prepared list yet, the parent's stored list for this gradeId is used,
                // except on the new-release tab.
                if (filterBookList == null) {
                    Bundle bundle = this.getArguments();
                    if (bundle != null && !bundle.getBoolean("newrelease")) {
                        filterBookList = new ArrayList<>();
                        filterBookList.addAll(shopFragment.getListFromAllBookListMap(bundle.getString("gradeId")));
                    }
                }
                // With no filter set, the full list is shown again.
                if (selectedClass == null || selectedClass.equalsIgnoreCase("null")) {
                    if (filterBookList.isEmpty()) {
                        setupEmptyFilterView();
                    } else {
                        emptyResultLayout.setVisibility(View.GONE);
                        noConnectionTxt.setVisibility(View.GONE);
                    }

                    mShopBookList.addAll(filterBookList);
                    shopRecyclerViewAdapter.notifyDataSetChanged();
                } else {
                    // Otherwise only the books whose subject equals the chosen class are kept.
                    List<WonderBook> subjectBookList = new ArrayList<>();

                    for (WonderBook wb : filterBookList) {
                        try {
                            // A book's ISBN field holds JSON whose "subject" entry is matched
                            // against the chosen class, ignoring case. A value that does not
                            // parse is logged and that book is skipped.
                            JSONObject j = new JSONObject(wb.getISBN());
                            if (j.optString("subject").equalsIgnoreCase(selectedClass)) {
                                subjectBookList.add(wb);
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "initializeSubjectFilterDialog: ", e);
                        }
                    }

                    if (subjectBookList.isEmpty()) {
                        setupEmptyFilterView();
                    } else {
                        if (emptyResultLayout != null) {
                            emptyResultLayout.setVisibility(View.GONE);
                            noConnectionTxt.setVisibility(View.GONE);
                        } else if (getView() != null) {
                            emptyResultLayout = getView().findViewById(R.id.emptyResultLayout);
                        }
                    }
                    mShopBookList.addAll(subjectBookList);
                    if (shopRecyclerViewAdapter == null) {
                        shopRecyclerViewAdapter = new ShopRecyclerViewAdapter(mContext, mShopBookList);
                        shopRecyclerViewAdapter.notifyDataSetChanged();
                    } else {
                        shopRecyclerViewAdapter.notifyDataSetChanged();
                    }
                }
                if (mListener != null) {
                    mListener.controlShopLoader(false);
                }
            }
        });
    }



    /**
     * Rebuilds the choices: "All" first, then the subjects the parent stored for this gradeId in
     * PrepareShopBookList. When only "All" remains, the host is told the filter does not apply. On
     * the new-release tab the filter is always reported off.
     */
    private void setupClassFilter() {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            if (bundle.getBoolean("newrelease")) {
                mListener.onClassFilterInteraction(false);
            } else {
                classStrList.clear();
                classStrList.add(0, "All");
                if (shopFragment.getListFromAllFiltersMap(bundle.getString("gradeId")).size() > 0) {
                    classStrList.addAll(shopFragment.getListFromAllFiltersMap(bundle.getString("gradeId")));
                } else if (!isListenerNull()) {
                    mListener.onClassFilterInteraction(false);
                }
            }
        }
        if (classStrList.size() <= 1 && !isListenerNull()) {
            mListener.onClassFilterInteraction(false);
        }
    }

    /**
     * Opens the filter with the current class checked. It does nothing while tagClicked is set,
     * and it shows nothing on the new-release tab or while the activity is finishing.
     */
    public void showClassFilter() {
        if (dialog == null) {
            initializeSubjectFilterDialog();
        }
        if (dialog != null && !dialog.isShowing() && !tagClicked) {

            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Class_Filter_Shop");
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Class_Filter_Shop");
            if (mFirebaseAnalytics == null) {
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
            }
            if (mFirebaseAnalytics != null) {
                mFirebaseAnalytics.logEvent("Class_Filter_Shop_Click", params);
            }
            setupClassFilter();
            if (getArguments() != null) {
                if (mContext.isFinishing() || getArguments().getBoolean("newrelease")) {
                    return;
                }
                dialog.show();
            }
            // Size, background and bottom gravity are applied to the dialog's window each time it
            // opens.
            Window window = dialog.getWindow();
            window.setLayout(dialogWidth, dialogHeight);
            WindowManager.LayoutParams windowAttributes = window.getAttributes();
            window.setBackgroundDrawableResource(R.drawable.class_filter_dialog_background);
            windowAttributes.gravity = Gravity.BOTTOM;
            // Row 0 is "All" and is checked when no class is set; otherwise the row whose text
            // equals selectedClass is checked.
            if (selectedClass == null || selectedClass.isEmpty() || selectedClass.equalsIgnoreCase("null")) {
                classListView.setItemChecked(0, true);
            } else {
                classListView.setItemChecked(classStrList.indexOf(selectedClass), true);
            }
            window.setAttributes(windowAttributes);
        }
    }

    public void refreshLevelFragment() {

    }

    /**
     * Called by the shop once the server time is known: the test cards redraw their start and end
     * timers against it.
     */
    public void updateTestTimer(boolean setTimer) {
        if (setTimer && shopRecyclerViewAdapter != null) {
            shopRecyclerViewAdapter.notifyDataSetChanged();
        }
    }

    public void tagClicked(int position) {

    }

    /**
     * With categories present, only the level tag adapter is built. With none, books are fetched
     * by tag for levelStr.
     */
    public void setupSyllabusList(List<WonderCategories> mList) {
        if (mContext == null || !isAdded()) {
            return;
        }
        if (mList != null && !mList.isEmpty()) {
            levelAdapter = new LevelTagsAdapter(mContext, syllabusStrList, this);
        } else {
            getLevelBookList(levelStr);
        }
    }

    /**
     * Reads level, syllabus and grade from the arguments, registers the purchased-ids receiver,
     * and then calls init. The Handler created here is bound to the main thread's looper.
     */
    @Override
    public void onViewCreated(@NonNull View mView, Bundle savedInstanceState) {
        apiTimeHandler = new Handler();

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            if (bundle.getString("level") != null && !bundle.getString("level").isEmpty()) {
                this.level = bundle.getString("level");
            }
            if (bundle.getString("syllabus") != null && !bundle.getString("syllabus").isEmpty()) {
                this.syllabus = bundle.getString("syllabus");
            }
            if (bundle.getString("grade") != null && !bundle.getString("grade").isEmpty()) {
                this.grade = bundle.getString("grade");
            }
        }

        // The list exists before the receiver can deliver ids into it.
        purchasedBookIds = new ArrayList<>();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(showPriceListener,
                new IntentFilter("showShopPrice"));

        init(fragmentView);
    }

    /**
     * Query values for getBooksByGrade, filled from the fragment arguments.
     */
    private String level = "";
    private String syllabus = "";
    private String grade = "";
    private String gradeId = "";

    /**
     * Filters the fetched books in the background and then shows them in the list.
     */
    private class PrepareShopBookList extends AsyncTask<Void, Void, Void> {
        /**
         * Set when a NullPointerException ends the background pass, so that onPostExecute shows
         * the empty layout instead of the list.
         */
        private Boolean hasSomeThingWentWrong = Boolean.FALSE;
        private List<WonderBook> wonderBookList;

        private PrepareShopBookList(List<WonderBook> wonderBookList) {
            this.wonderBookList = wonderBookList;
        }

        /**
         * Rebuilds mShopBookList off the main thread. It keeps books without a test start date and
         * tests not yet ended by server time. It collects each book's subject from its ISBN JSON
         * for the class filter, and stores both lists in the parent by gradeId.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                if (mContext == null || !isAdded()) {
                    return null;
                }
                Bundle bundle = getArguments();
                // A null or empty input skips all of this, leaving mShopBookList as the fetch left
                // it.
                if (wonderBookList != null && !wonderBookList.isEmpty() && booksRecyclerView != null) {
                    mShopBookList.clear();
                    Set<String> subjectSet = new HashSet<>();
                    for (WonderBook wonderBook : wonderBookList) {
                        // A start date that is missing, empty or "null" marks a plain book, which
                        // is always kept.
                        if (wonderBook.getTestStartDate() != null && !wonderBook.getTestStartDate().isEmpty()
                                && !wonderBook.getTestStartDate().equalsIgnoreCase("null")) {
                            LocalDateTime testEndTime = stringToDate(wonderBook.getTestEndDate());
                            // tests that have already ended are left out
                            if (!ServerTimeHelper.getInstance().getServerTime().isAfter(testEndTime)) {
                                mShopBookList.add(wonderBook);
                            }
                        } else {
                            mShopBookList.add(wonderBook);
                        }
                        // Subjects are read only outside the new-release tab. A missing key or the
                        // value "null" is skipped, and the set drops duplicates.
                        if (!bundle.getBoolean("newrelease") && !wonderBook.getISBN().isEmpty()) {
                            try {
                                JSONObject isbnJson = new JSONObject(wonderBook.getISBN());
                                if (!isbnJson.optString("subject", "null").equalsIgnoreCase("null")) {
                                    subjectSet.add(isbnJson.getString("subject"));
                                }
                            } catch (JSONException e) {
                                Log.e(TAG, "PrepareShopBookList: cannot get subject");
                            }
                        }
                    }
                    if (bundle != null) {
                        // The class filter is enabled only for tabs that are not new releases.
                        isFilterEnabled = !bundle.getBoolean("newrelease");
                        if (!bundle.getBoolean("newrelease")) {
                            // The parent keeps one subject list and one book list per gradeId,
                            // which setupClassFilter and the filter dialog read back.
                            shopFragment.addListToAllFiltersMap(bundle.getString("gradeId"), new ArrayList<>(subjectSet));
                            if (filterBookList != null) {
                                filterBookList.clear();
                            } else {
                                filterBookList = new ArrayList<>();
                            }
                            filterBookList.addAll(mShopBookList);
                            shopFragment.addListToAllBookListMap(bundle.getString("gradeId"), mShopBookList);
                        }
                    }
                    // Pulls the host's purchased ids into purchasedBookIds when none are held yet.
                    isPurchasedBookIdsAvailable();
                }
            } catch (NullPointerException e) {
                Log.e(TAG, "Error while PrepareShopBookList (doInBackground) : ", e);
                hasSomeThingWentWrong = Boolean.TRUE;
            }
            return null;
        }

        /**
         * Runs on the main thread. The call below goes to the inner displayShopBookList, which
         * shadows the fragment's method of the same name, so no new task starts.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (hasSomeThingWentWrong) {
                showEmptyLayout();
            } else {
                displayShopBookList(wonderBookList);
                tagClicked = false;
                // Marks the tab as loaded, so onResume will not fetch again for this view.
                fragmentLoaded = true;
                isRetry = false;
                setNormalState();
                shimmerView.stopShimmer();
                shimmerView.setVisibility(View.GONE);
                if (!isListenerNull()) {
                    mListener.onClassFilterInteraction(isFilterEnabled);
                }
                swipeToRefreshLayout.setRefreshing(false);
                if (!isListenerNull()) {
                    mListener.controlShopLoader(false);
                }
            }
            if (shopFragment != null) {
                shopFragment.notifyShopLoaded();
            }
        }

        /**
         * Builds a new adapter over mShopBookList when it has books. If every test in a non-empty
         * input had ended, or the input was empty, the list is removed from the view, the empty
         * layout explains why, and shop data is marked unavailable.
         */
        private void displayShopBookList(List<WonderBook> bookList) {
            try {
                if (bookList != null && !bookList.isEmpty() && booksRecyclerView != null) {
                    if (mShopBookList.isEmpty()) {
                        WonderPublishApplication.isShopDataAvailable = false;
                        booksRecyclerView.setAdapter(null);
                        if (!isNetworkAvailable()) {
                            errorMsgTxt.setText(mContext.getString(R.string.no_connection_msg));
                            emptyImgView.setImageResource(R.drawable.no_internet_img);
                            noConnectionTxt.setVisibility(View.VISIBLE);
                        } else {
                            errorMsgTxt.setText(mContext.getString(R.string.no_result_found));
                            emptyImgView.setImageResource(R.drawable.img_assignment_empty);
                        }
                        emptyResultLayout.setVisibility(View.VISIBLE);
                        // The filter is turned off only when no class is selected; with a class
                        // selected, isFilterEnabled keeps its value.
                        if (selectedClass == null || selectedClass.isEmpty() || selectedClass.equalsIgnoreCase("null")) {
                            isFilterEnabled = false;
                        }
                    } else {
                        shopRecyclerViewAdapter = new ShopRecyclerViewAdapter(mContext, mShopBookList);
                        shopRecyclerViewAdapter.setTestBtnCallBack(LevelFragment.this);
                        booksRecyclerView.setAdapter(shopRecyclerViewAdapter);
                        emptyResultLayout.setVisibility(View.GONE);
                        noConnectionTxt.setVisibility(View.GONE);
                    }
                } else {
                    WonderPublishApplication.isShopDataAvailable = false;
                    if (booksRecyclerView != null) {
                        booksRecyclerView.setAdapter(null);
                    }
                    if (!isNetworkAvailable()) {
                        errorMsgTxt.setText(mContext.getString(R.string.no_connection_msg));
                        emptyImgView.setImageResource(R.drawable.no_internet_img);
                        noConnectionTxt.setVisibility(View.VISIBLE);
                    } else {
                        errorMsgTxt.setText(mContext.getString(R.string.no_result_found));
                        emptyImgView.setImageResource(R.drawable.img_assignment_empty);
                    }
                    emptyResultLayout.setVisibility(View.VISIBLE);
                    if (selectedClass == null || selectedClass.isEmpty() || selectedClass.equalsIgnoreCase("null")) {
                        isFilterEnabled = false;
                    }
                }
            } catch (NullPointerException e) {
                showEmptyLayout();
            }
        }

        /**
         * Hides the loaders, and shows the empty layout only when no list items are on screen; a
         * list already shown stays.
         */
        private void showEmptyLayout() {
            mListener.controlShopLoader(false);
            shimmerView.stopShimmer();
            shimmerView.setVisibility(View.GONE);
            swipeToRefreshLayout.setRefreshing(false);
            if (shopRecyclerViewAdapter == null || shopRecyclerViewAdapter.getItemCount() < 1) {
                emptyResultLayout.setVisibility(View.VISIBLE);
            }
            isRetry = false;
        }
    }
}
