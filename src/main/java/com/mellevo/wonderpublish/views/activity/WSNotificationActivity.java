/*
 * Shows the notification list and brings it up to date with the server. onCreate binds views,
 * wires the refresh button, sets up a single non-swipeable NotificationFragment page, cancels
 * posted system notifications and registers two broadcast receivers. onResume and the refresh
 * button both call getLibraryContent. On success it stores a WonderQuizFinder in application slot
 * zero and then fetches the latest notifications. checkNewNotifications compares the server's
 * latest id with the stored one. updateNotifications routes each notification whose id is not
 * already stored locally and then saves the new latest id. isLibraryLoading prevents overlapping
 * loads, and the paths that end a load dismiss the loading dialog.
 */
package com.mellevo.wonderpublish.views.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.callbacks.BookChaptersResultListener;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.LibraryRepository;
import com.android.wslibrary.chapter.RegistrationApi;
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderQuizFinder;
import com.google.android.material.tabs.TabLayout;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.services.WSFirebaseMessagingService;
import com.mellevo.wonderpublish.utils.CustomViewPager;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;
import com.mellevo.wonderpublish.utils.LoadingDialogHelper;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.adapters.BottomNavigation;
import com.mellevo.wonderpublish.views.adapters.CustomFragmentAdapter;
import com.mellevo.wonderpublish.views.fragment.NotificationFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WSNotificationActivity extends BaseActivity implements NotificationFragment.OnFragmentInteraction {
    private static final String TAG = WSNotificationActivity.class.getName();
    private NotificationFragment mNotificationFragment;
    /**
     * Replaced by the book list from each successful library load.
     */
    private List<WonderBook> mLibraryBookList;
    private BroadcastReceiver notificationReceiver, notificationDismissReceiver;

    @BindView(R.id.pageTitle)
    WSTextView pageTitle;
    @BindView(R.id.btnBack)
    ImageView btnBack;
    @BindView(R.id.notificationRefresh)
    TextView refreshNotification;

    /**
     * Set before a library request and cleared in both callbacks. While it is true,
     * getLibraryContent does nothing, so onResume and the refresh button cannot start overlapping
     * loads.
     */
    private boolean isLibraryLoading;

    Context mContext;

    private TextView notiRefreshBtn;
    /**
     * Created on first use by startStopNotificationLoader.
     */
    private LoadingDialogHelper deepLinkLoader;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(WSNotificationActivity.this);
        mContext=this;
        init();
        setUpToolBar();
        setupViewPager();
        // Receivers are registered on two custom actions and unregistered in onDestroy.
        setupReceivers();
        TabLayout topTabLayout = findViewById(R.id.bottom_navigation_tabLayout);
        // The instance is not kept; its constructor receives the tab layout from this screen.
        BottomNavigation mBottomNavigation = new BottomNavigation(mContext,this,topTabLayout);

    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_ws_notification;
    }

    /**
     * Triggered by the "notificationReceiver" broadcast; the fragment reloads its own display.
     */
    private void refreshNotificationBadge(){
        mNotificationFragment.onReceiveNotification();
    }
    private void notificationDismissed(){
    }

    private void setupReceivers(){
        notificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshNotificationBadge();
            }
        };
        // Registered with the activity context; onDestroy unregisters it, and every registration
        // here needs that matching call.
        registerReceiver(notificationReceiver, new IntentFilter("notificationReceiver"));
        notificationDismissReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                notificationDismissed();
            }
        };
        registerReceiver(notificationDismissReceiver, new IntentFilter("notificationDismiss"));
    }

    private void init() {
        try {
            mLibraryBookList = new ArrayList<>();

            // Shows the loading dialog before the refresh. The load paths that finish dismiss it.
            refreshNotification.setOnClickListener(view -> {
                startStopNotificationLoader(true);
                refreshNotificationsList();
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both branches create the helper if it is missing, so dismissing before anything has been
     * shown still works on a fresh helper.
     */
    public void startStopNotificationLoader(boolean show) {
        if (show) {
            if (deepLinkLoader == null) {
                deepLinkLoader = new LoadingDialogHelper(WSNotificationActivity.this);
            }
            deepLinkLoader.showLoader("notification");
        } else {
            if (deepLinkLoader == null) {
                deepLinkLoader = new LoadingDialogHelper(WSNotificationActivity.this);
            }
            deepLinkLoader.dismissDialog();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);

    }


    private void setUpToolBar() {
        try {

            pageTitle.setText("Notifications");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(ContextCompat.getColor(this, R.color.gradientColorEnd));
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.gradientColorEnd));
                View decor = getWindow().getDecorView();
                decor.setSystemUiVisibility(decor.getSystemUiVisibility() & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
            }

            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                    finish();

                }
            });

            // A second back control in the header. It calls only onBackPressed, which already
            // finishes the activity.
            TextView header_back = (TextView) findViewById(R.id.textview_header_back);
            header_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Paging is turned off because the adapter holds a single fragment. The fragment is told to
     * mark notifications read, and system notifications are cancelled once the list is open.
     */
    private void setupViewPager(){
        CustomViewPager nViewPager = findViewById(R.id.notiViewPager);
        nViewPager.setPagingEnabled(false);
        mNotificationFragment = new NotificationFragment();
        CustomFragmentAdapter mFragmentAdapter = new CustomFragmentAdapter(getSupportFragmentManager());
        mFragmentAdapter.addFragment(mNotificationFragment, "Notification");
        nViewPager.setAdapter(mFragmentAdapter);
        mNotificationFragment.markAsReadNotification();
        WSFirebaseMessagingService wsFirebaseMessagingService = new WSFirebaseMessagingService(this);
        wsFirebaseMessagingService.cancelAllNotifications(this);
    }

    /**
     * refreshData is passed through unchanged: true from the refresh action, false from onResume.
     * A failed library load hides the dialog and shows an error toast, and no notification fetch
     * follows.
     */
    public void getLibraryContent(String themeName, final boolean refreshData) {
        if(!isLibraryLoading) {
            LibraryRepository libraryRepository = new LibraryRepository();
            isLibraryLoading=true;
            libraryRepository.loadLibraryContentWithBooks(refreshData, new BookChaptersResultListener() {
                @Override
                public void onWSBookResultFailed(String message, int statusCode) {
                    isLibraryLoading=false;
                    startStopNotificationLoader(false);
                    Utils.showErrorToast(WSNotificationActivity.this, statusCode);
                }

                @Override
                public void onWSBookResultSuccess(List<WonderBook> wonderBooks, List<String> themesList, int statusCode) {

                    WonderQuizFinder wonderQuizFinder = new WonderQuizFinder(wonderBooks);
                    // The found books are stored in application slot zero before notifications are
                    // fetched.
                    WonderPublishApplication.getInstance().setSlotData(wonderQuizFinder, WonderPublishApplication.SLOT_ZERO);
                    isLibraryLoading=false;
                    mLibraryBookList = wonderBooks;
                    // Notifications are fetched only after the library load succeeds.
                    if (mNotificationFragment != null) {
                        getNotifications();
                    }
                }

            });
        }
    }

    /**
     * Called by the fragment, and by the refresh button through init. It always forces a fresh
     * library load.
     */
    @Override
    public void refreshNotificationsList() {
        String themeName = "refreshNotification";
        getLibraryContent(themeName, true);
    }

    @Override
    public void clearNotificationBadgeCount() {

    }

    @Override
    public void updateBadge(int notificationCount) {
    }

    /**
     * Runs a non-forced library load each time the screen resumes, including the first time after
     * onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String themeName = "";
        getLibraryContent(themeName, false);
    }

    @Override
    protected void onDestroy() {
        // Matches the two registerReceiver calls in setupReceivers. Both receivers are
        // unregistered before super.onDestroy.
        unregisterReceiver(notificationReceiver);
        unregisterReceiver(notificationDismissReceiver);
        super.onDestroy();
    }

    private void getNotifications(){
        RegistrationApi.fetchLatestNotifications(new ResultListener() {
            @Override
            public void onWSResultFailed(String message, int statusCode) {
                startStopNotificationLoader(false);

            }

            @Override
            public void onWSResultSuccess(JSONObject response, int statusCode) {
                checkNewNotifications(response);
            }
        });

    }

    private void checkNewNotifications(JSONObject response){
        // A stored id of 0 means there is no earlier record, so the whole reply is processed
        // without comparing ids.
        if (Mellevo.getInstance().getWonderPrefs().getLatestNotificationId() != 0) {
            try {
                int lastNotificationId = response.optInt("latestNotificationId");
                // Example: with stored id 40, a server id of 42 or 40 updates, and 38 only
                // dismisses the dialog. optInt yields 0 for a missing key, so a reply without that
                // key only dismisses the dialog.
                if (lastNotificationId >= Mellevo.getInstance().getWonderPrefs().getLatestNotificationId()) {
                    updateNotifications(response);
                } else {
                    startStopNotificationLoader(false);
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception", e);
                startStopNotificationLoader(false);
            }
        } else {
            try {
                updateNotifications(response);
            } catch (Exception e) {
                startStopNotificationLoader(false);
            }
        }
    }
    private void updateNotifications(JSONObject response) {
        WSFirebaseMessagingService wsFirebaseMessagingService = new WSFirebaseMessagingService(WSNotificationActivity.this);
        // The key must be present, and its string form must not contain "NothingNew".
        if (response.has("latestNotifications") && !response.optString("latestNotifications").contains("NothingNew")) {
            try {
                String userBatches = response.optString("userBatches");
                String bookIds = response.optString("bookIds");
                // Batches and book ids are saved to preferences and also passed to
                // routeNotification for each new entry.
                Mellevo.getInstance().getWonderPrefs().setUserBatches(userBatches);
                Mellevo.getInstance().getWonderPrefs().setBatchBookIds(bookIds);
                // Parsed from optString, so the value works whether the server sends it as a JSON
                // array or as a string containing one.
                JSONArray latestNotifications = new JSONArray(response.optString("latestNotifications"));
                LibraryDataSource dataSrc = new LibraryDataSource(WSNotificationActivity.this,
                        "WonderLibraryUserDB");
                dataSrc.openDatabase();
                // Reads every locally stored entry whose key has the "notification_" prefix, and
                // closes the database before parsing them.
                List<String> storeddata = dataSrc.findDataIds("notification_",
                        null, null);
                dataSrc.close();

                // Collect ids of notifications already stored locally
                List<String> notificationIds = new ArrayList<>();
                for (String notification : storeddata) {
                    // Each stored entry must be valid JSON. A malformed one throws JSONException
                    // and ends the update before anything is routed or the latest id is saved.
                    JSONObject oneNotification = new JSONObject(notification);
                    notificationIds.add(oneNotification.optString("notificationId"));
                }

                for (int i = 0; i < latestNotifications.length(); i++) {
                    // Entries are skipped by notificationId, so an already stored notification is
                    // not routed again. An id appearing twice in the reply is routed twice.
                    if (!notificationIds.contains(latestNotifications.getJSONObject(i).optString("notificationId"))) {
                        wsFirebaseMessagingService.routeNotification(latestNotifications.getJSONObject(i), bookIds, userBatches, WSNotificationActivity.this);
                    }
                }
                // Saved only after routing finishes, so a failure above leaves the old id for the
                // next comparison.
                Mellevo.getInstance().getWonderPrefs().setLatestNotificationId(response.optString("latestNotificationId"));
                startStopNotificationLoader(false);
            } catch (JSONException e) {
                Log.e(TAG, "Error while getting latest notifications array");
                startStopNotificationLoader(false);
            }
        } else {
            startStopNotificationLoader(false);
        }
    }
}
