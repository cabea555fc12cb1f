/*
 * Hosts the main screen: a three-page bottom-tab pager (Home, Dashboard, Doubts), a navigation
 * drawer, a notification bell with an unread badge, Play in-app updates, deep-link routing and a
 * four-step test-generator bottom sheet. onCreate reads launch extras into fields and static
 * strings, starts update and messaging setup, then calls init, which builds the tabs, registers
 * broadcast receivers and runs deep-link handling. A deep link goes through DeepLinkManager to
 * redirectToScreen, which reads the resource type from DeepLinkTarget and picks a launcher method;
 * each launcher finishes in openActivity, which dismisses the deep-link loader. The test generator
 * fragments call back through the listener methods with step strings, and server replies move a
 * paging-disabled pager between pages 0 and 3. The chosen type and level are kept in static
 * TestGenSelection state.
 */
package com.mellevo.wonderpublish.views.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.SQLException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.callbacks.BookResultListener;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.chapter.AnnotationSync;
import com.android.wslibrary.chapter.LibraryRepository;
import com.android.wslibrary.chapter.TestGenerator;
import com.android.wslibrary.util.ServerTimeHelper;
import com.android.wslibrary.models.ChapterElementsModel;
import com.android.wslibrary.models.NotificationModel;
import com.android.wslibrary.models.WonderSection;
import com.android.wslibrary.models.WonderQuizFinder;
import com.android.wslibrary.models.WonderSectionItem;
import com.android.wslibrary.models.WonderLabels;
import com.android.wslibrary.models.TestGenSelection;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.prefs.WonderPrefs;
import com.android.wslibrary.processing.WSResponseParser;
import com.android.wslibrary.processing.WsUtils;
import com.android.wslibrary.processing.NetworkChecker;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.exoplayer2.util.Util;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.ActivityResult;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.CustomBottomSheetBehavior;
import com.mellevo.wonderpublish.utils.CustomViewPager;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;
import com.mellevo.wonderpublish.utils.FlavorSettings;
import com.mellevo.wonderpublish.utils.InputValidator;
import com.mellevo.wonderpublish.utils.InternetConnectionChecker;
import com.mellevo.wonderpublish.utils.WonderPublishApp;
import com.mellevo.wonderpublish.utils.DeepLinkTarget;
import com.mellevo.wonderpublish.utils.RootDetector;
import com.mellevo.wonderpublish.utils.SignOutHelper;
import com.mellevo.wonderpublish.views.adapters.CustomFragmentAdapter;
import com.mellevo.wonderpublish.views.fragment.ContactBottomSheetFragment;
import com.mellevo.wonderpublish.views.fragment.NotificationFragment;
import com.mellevo.wonderpublish.views.fragment.TestGenMCQTypeFragment;
import com.mellevo.wonderpublish.views.fragment.WSDashboardFragment;
import com.mellevo.wonderpublish.views.fragment.WSDoubtsFragment;
import com.mellevo.wonderpublish.views.fragment.WSStudyRoomFragment;
import com.mellevo.wonderpublish.views.fragment.WSHomeFragment;
import com.mellevo.wonderpublish.views.fragment.WSTestGenBooksFragment;
import com.mellevo.wonderpublish.views.fragment.WSTestGenChapterFragment;
import com.mellevo.wonderpublish.views.fragment.WSTestGenMCQTypeNumberFragment;
import com.mellevo.wonderpublish.views.fragment.WSTestGenNumqsFragment;
import com.mellevo.wonderpublish.views.PrefManager;
import com.mellevo.wonderpublish.views.ServerResponseProcessingEngine;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.webinterface.TaskCallback;
import com.mellevo.wonderpublish.utils.DeepLinkResolver;
import com.mellevo.wonderpublish.utils.DeviceIdChecker;
import com.mellevo.wonderpublish.utils.LoadingDialogHelper;
import com.mellevo.wonderpublish.resourcelaunch.ChapterResourceLauncher;
import com.mellevo.wonderpublish.services.AudioPlayerService;
import com.mellevo.wonderpublish.services.WSFirebaseMessagingService;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import drift.com.drift.Drift;

/**
 * Implements the callback interfaces of the test-generator fragments, the dashboard and the
 * notification fragment. Those fragments call these methods to move the bottom sheet, ask for
 * server data, update the badge or open resources, so the activity acts as the controller between
 * them.
 */
public class WSLandingActivity extends BaseActivity implements WSTestGenBooksFragment.OnFragmentInteractionListener,
        WSTestGenChapterFragment.OnFragmentInteractionListener, WSTestGenMCQTypeNumberFragment.OnFragmentInteractionListener
,WSTestGenNumqsFragment.OnFragmentInteractionListener, WSDashboardFragment.OnFragmentInteractionListener

        , NotificationFragment.OnFragmentInteraction
{

    /**
     * The fields bound with BindView are filled by ButterKnife.bind in onCreate from the layout
     * returned by getLayoutResource. Before that call they are null, so nothing that touches a
     * view may run earlier in onCreate.
     */
    @BindView(R.id.tab_badge_txt)
    TextView tabBadgeTxt;
    @BindView(R.id.imgBalloon)
    ImageView imgBalloon;
    @BindView(R.id.ballon_header_root_view)
    RelativeLayout ballonHeaderRootView;
    @BindView(R.id.frameLayout_notification)
    FrameLayout frameLayoutNotification;
    @BindView(R.id.bottomView)
    RelativeLayout bottomView;
    @BindView(R.id.bottomNavigationTabLayout)
    TabLayout bottomNavigationTabLayout;
    @BindView(R.id.btnBackHamburger)
    ImageView btnBackHamburger;
    @BindView(R.id.btnBack)
    ImageView btnBack;
    @BindView(R.id.button_notification)
    Button buttonNotification;
    @BindView(R.id.pageTitle)
    WSTextView pageTitle;
    @BindView(R.id.llt_notification)
    LinearLayout lltNotification;
    /**
     * Pager behind the bottom tabs. Page 0 is Home, 1 is Dashboard and 2 is Doubts, in the order
     * setUpBottomTab adds them; the page numbers used all over this class depend on that order.
     */
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.relativeLayout_avatar)
    RelativeLayout relativeLayoutAvatar;
    @BindView(R.id.textView_name)
    TextView textViewName;
    @BindView(R.id.imageView_avatar)
    ImageView imageViewAvatar;
    @BindView(R.id.inviteTxtLayout)
    FrameLayout inviteTxtLayout;
    @BindView(R.id.historyTxtLayout)
    FrameLayout historyTxtLayout;
    @BindView(R.id.settingsLayout)
    FrameLayout settingsLayout;
    @BindView(R.id.contactUsLayout)
    FrameLayout contactUsLayout;
    @BindView(R.id.logoutLayout)
    FrameLayout logoutLayout;
    @BindView(R.id.imageViewWsLogo)
    ImageView imageViewWsLogo;
    /**
     * Loader shared with the dashboard fragment, the sign-out helper and the test generator;
     * showHideLoader wraps its show and hide calls in a try block.
     */
    @BindView(R.id.mainLoader)
    AVLoadingIndicatorView mainLoader;
    @BindView(R.id.relativeLayout_bottomBar)
    RelativeLayout relativeLayoutBottomBar;
    @BindView(R.id.manageStorageLayout)
    FrameLayout manageStorageLayout;
    /**
     * Bound here, but startTestGen looks the sheet and its pager up again before building the
     * test-generator adapter.
     */
    @BindView(R.id.testgencontainer)
    CustomViewPager testGenViewPager;
    @BindView(R.id.testgenlayoutcontainer)
    RelativeLayout mTestGenBottomSheet;
    /**
     * Bound by WSLandingActivity_ViewBinding: the header's preference and back texts, the drawer's
     * call, chat and e-mail rows, the bottom bar art, the study room's create-group header, the
     * store's clear-filter text and the daily-test button.
     */
    ImageView imageChangePreferance;
    TextView textviewChangePref;
    TextView textviewHeaderBack;
    RelativeLayout layoutCall, layoutChat, layoutEmail;
    ImageView bottomDesign;
    RelativeLayout layoutCreateGroupHeader;
    Button buttonCreateGroup;
    TextView textviewClearFilter;
    FrameLayout layoutDailyTest;
    /**
     * The study room shown on the Doubts page registers itself here on attach; the create-group
     * button of the header is handed to it.
     */
    private CreateGroupClickListener createGroupClickListener;

    public interface CreateGroupClickListener {
        void setCreateGroupClicked(boolean isClicked);
    }

    public interface ClearFilterClickListener {
        void refreshFilter();
    }

    public interface BannerActionClicked {
        void setLevelAndSyllabusActionDate(String selectedLevel, String selectedSyllabus);
    }
    /**
     * Assigned in init only after deep-link handling, so openResourceFromToDo passes null to the
     * launcher if it is called before init finishes.
     */
    private Context mContext;
    private PrefManager prefManager;
    /**
     * Cached by setUserProfile from WonderPrefs; the Dashboard page title greets the user with
     * userNameText.
     */
    private String userNameText, userPhoneText, userEmailText;
    private DrawerLayout drawerLayout;
    private NavigationView drawerNavigationView;
    private ActionBarDrawerToggle drawerToggle;
    private CustomFragmentAdapter adapter;
    private WonderPrefs wonderPubSharedPrefs;
    private ObjectKey userImageGlideKey;
    private Animation slideUp, animationShake;
    private NotificationFragment mNotificationFragment;
    private WSHomeFragment wsHomeFragment;

    /**
     * Local unread counter shown on the bell badge. refreshNotificationBadge and updateBadge raise
     * it, and tapping the bell sets it back to zero.
     */
    private int unReadNotifications = 0;

    /**
     * Flags copied from the launch intent extras in onCreate; they are not re-read when a new
     * intent arrives.
     */
    private boolean isDeepLinked, isdeepLinkedLibrary, isDeepLinkedParamPresent;
    private FlavorSettings flavorsSettingHelper;

    /**
     * Holds whatever list the last onBottomSheetNext call passed, books at the first step and
     * chapters at the next, and onChapterListRequest reads it back. Passing null, as the
     * auto-level path does, clears it.
     */
    private List<WonderBook> mTestGenBooksList;
    private WSTestGenBooksFragment mTestGenBooksFrag;
    private WSTestGenChapterFragment mTestGenChapterFrag;
    private WSTestGenMCQTypeNumberFragment mTestGenMCQTypeFrag;
    private WSTestGenNumqsFragment mTestGenNumqsFrag;
    /**
     * Null until startTestGen runs, so every reader of it either checks for null or sits in a try
     * block.
     */
    private BottomSheetBehavior bottomSheetBehavior;
    private CustomFragmentAdapter testGenAdapter;
    /**
     * Set when the server returned exactly one test type or one difficulty level. When both are
     * set, onBottomSheetBack jumps from page 3 straight to page 1.
     */
    private boolean testGenTypeSkip;
    private boolean testGenDiffLevelSkip;
    /**
     * Result objects from the level request, each read for its diffLevel and count keys; the
     * question count for the chosen level comes from here.
     */
    private ArrayList<JSONObject> testQuestions;
    /**
     * Test types from the latest type request; the level callback reuses it to rebuild the type
     * options.
     */
    private List<String> typeList;
    LoadingDialogHelper deepLinkLoader;

    /**
     * Static so that it outlives this instance and can be read from elsewhere; onCreate fills it
     * from the "context" launch extra.
     */
    public static String reloadContext;

    /**
     * Static; onCreate fills it from the "sharedResource" extra only when no "context" extra is
     * present.
     */
    public static String sharedResourceLink;
    /**
     * Launch options read in onCreate; setUpBottomTab uses them to choose the first page shown.
     */
    private boolean showDashboard = false;
    private boolean forBrowseMore = false;
    public ServerTimeHelper serverTimeHelper;
    private static final String TAG = WSLandingActivity.class.getSimpleName();

    private Task<AppUpdateInfo> appUpdateInfoTask;
    private AppUpdateManager mAppUpdateManager;

    /**
     * Request code passed to startUpdateFlowForResult; onActivityResult compares against it to
     * pick out the update result from other results.
     */
    private int RC_APP_UPDATE = 999;
    /**
     * An immediate update, so the update flow takes over the screen until it ends. The same type
     * is used both when the flow starts and when it resumes.
     */
    private int inAppUpdateType = AppUpdateType.IMMEDIATE;

    /**
     * Registered in onCreate and unregistered in onDestroy so that the update manager does not
     * keep a reference to a destroyed activity.
     */
    private InstallStateUpdatedListener installStateUpdatedListener;
    public static String mScreenContext;

    /**
     * Relies on appUpdateInfoTask, which onCreate creates just before calling this method. When an
     * update is available and the immediate type is allowed, it starts the Play update flow, and
     * the outcome comes back to onActivityResult under RC_APP_UPDATE.
     */
    private void checkAppUpdate() {
        try {
            appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                        && appUpdateInfo.isUpdateTypeAllowed(inAppUpdateType)) {

                    try {
                        mAppUpdateManager.startUpdateFlowForResult(
                                appUpdateInfo,
                                inAppUpdateType,
                                WSLandingActivity.this,
                                RC_APP_UPDATE
                        );
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            Log.e(TAG, "checkAppUpdate: ", e);
        }
    }

    /**
     * Shows an indefinite snackbar through the inherited customSnackBar. Its RESTART action calls
     * completeUpdate, which installs the downloaded update and restarts the app. Both the
     * install-state listener and onResume lead here.
     */
    private void popupSnackbarForCompleteUpdate() {
        try {
            customSnackBar.showWithAction("An update has just been downloaded.\nRestart to update", "RESTART", Snackbar.LENGTH_INDEFINITE, () -> mAppUpdateManager.completeUpdate());
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }



    /**
     * Fetches the device's public IP address from the ipify service off the main thread, then
     * stores it in WonderPrefs on the main thread. On an IOException the empty string set at the
     * start is returned and stored.
     */
    public class GetPublicIP extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {

            URL url;
            String varIP = "";
            try {

                url = new URL("https://api.ipify.org");

                // The "\A" delimiter matches only at the start of input, so next() returns the
                // whole response body as one token.
                try (Scanner s = new Scanner(url.openStream(), "UTF-8").useDelimiter("\\A")) {
                    varIP = s.next();
                }
                System.out.println("My current IP address is " + varIP);


            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return varIP;
        }

        @Override
        protected void onPostExecute(String publicIp) {
            super.onPostExecute(publicIp);
            try {
                Log.d("publicIp ", "===========++========      " + publicIp);
                // Runs on the main thread after doInBackground, and also stores an empty result,
                // so the preference always ends up holding the latest attempt.
                Mellevo.getInstance().getWonderPrefs().setPublicIpAddress(publicIp);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Part of a fragment interaction interface; nothing happens here.
     */
    @Override
    public void onChildFragmentInteraction(final Uri uri) {
    }

    /**
     * Part of the test-generator interface; nothing happens here.
     */
    @Override
    public void onTestGenFragmentInteraction(Uri uri) {

    }

    /**
     * Order of setup: views are bound, then server time, the update manager, the chat user, the
     * toolbar, intent extras, pending annotation sync and messaging registration, and last init. A
     * SQLException or missing resource in the first block returns before init, leaving the tabs,
     * receivers and deep links unset.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding needs the content view, so it comes after super.onCreate; the bound views are
        // used from here on.
        ButterKnife.bind(this);
        try {
            deepLinkLoader = new LoadingDialogHelper(WSLandingActivity.this);
            flavorsSettingHelper = new FlavorSettings(this);
            serverTimeHelper = ServerTimeHelper.getInstance();
            // Server time is used later by onQuizClicked and onVideoClicked to decide whether a
            // test or video window is open, so it is synced early.
            serverTimeHelper.refreshAndLogTime();
            mAppUpdateManager = AppUpdateManagerFactory.create(this);
            appUpdateInfoTask = mAppUpdateManager.getAppUpdateInfo();
            // When an update finishes downloading in the background, this listener offers the
            // restart snackbar.
            installStateUpdatedListener = state -> {
                if (state.installStatus() == InstallStatus.DOWNLOADED) {
                    popupSnackbarForCompleteUpdate();
                }
            };
            mAppUpdateManager.registerListener(installStateUpdatedListener);
            setupDrift();
            // Must follow the appUpdateInfoTask assignment above, since checkAppUpdate adds its
            // listener to that task.
            checkAppUpdate();
            setUpToolBar();
            new GetPublicIP().execute();
            // Only whether a session exists is logged, never the token itself
            Log.d("AccessToken ", "===========++========      "
                    + !"nil".equalsIgnoreCase(Mellevo.getInstance().getWonderPrefs().getAccessToken()));
            // The "context" extra takes precedence; "sharedResource" is read only when "context"
            // is missing, and only that case shows the redirecting toast.
            if (getIntent() != null) {
                if (getIntent().getStringExtra("context") != null) {
                    reloadContext = getIntent().getStringExtra("context");
                } else if (getIntent().getStringExtra("sharedResource") != null) {
                    sharedResourceLink = getIntent().getStringExtra("sharedResource");
                    Toast.makeText(this, "Redirecting... Please Wait", Toast.LENGTH_SHORT).show();
                }
                isDeepLinked = getIntent().getBooleanExtra("deepLinkResource", false);
                isdeepLinkedLibrary = getIntent().getBooleanExtra("deepLinkLibrary", false);
                isDeepLinkedParamPresent = getIntent().getBooleanExtra("deepLinkParamPresent", false);
                showDashboard = getIntent().getBooleanExtra("SHOW_DASHBOARD", false);
                forBrowseMore = getIntent().getBooleanExtra("FOR_BROWSE_MORE", false);
            }
            // Opens the user database just long enough to read the pending annotation actions,
            // then closes it. Sync starts only if at least one action is waiting.
            LibraryDataSource userDataSource = new LibraryDataSource(this, "WonderLibraryUserDB");
            userDataSource.openDatabase();
            List<JSONObject> localAnnotationActions = userDataSource.getAnnotationActions();
            userDataSource.close();
            if (!localAnnotationActions.isEmpty()) {
                sendAllLocalAnnotationActions();
            }
            prefManager = new PrefManager(this);
            // From here on this launch no longer counts as the first one for PrefManager.
            prefManager.setFirstTimeLaunch(false);
            wonderPubSharedPrefs = WonderPrefs.getInstance(this);
            new DeviceIdChecker(wonderPubSharedPrefs, getResources().getString(R.string.fcmserverkey), new PrefManager(this))
                    .execute();
            // Token registration and topic subscription each run only until WonderPrefs records
            // them as done, so later launches skip them.
            if (!WonderPrefs.getInstance(this).isDeviceRegistration()) {
                new WSFirebaseMessagingService(this).registerDeviceIfNeeded();
            }
            if (!WonderPrefs.getInstance(this).isTopicSubscription()) {
                new WSFirebaseMessagingService(this).subscribeToAllUsers();
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
            return;
        } catch (Resources.NotFoundException ex) {
            ex.printStackTrace();
            return;
        }
        try {
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            // Logs only whether a messaging token exists, never the token value.
            Log.d("Firbase id login", "Refreshed token: " + (refreshedToken != null ? "received" : "none"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            // API 23 (M) and below get a different notification background drawable from newer
            // versions.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                lltNotification.setBackgroundResource(R.drawable.ic_notification_back);
            } else {
                lltNotification.setBackgroundResource(R.drawable.ic_notification_circle);
            }
            init();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (Resources.NotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Registers the chat SDK user. A session counts as logged in when the access token is anything
     * other than "nil". Logged-in users register with their user id and their email, or a guest_
     * address built from the user id when the email fails InputValidator. Without a session a
     * fixed "Guest" user with an empty email is registered.
     */
    private void setupDrift() {
        try {
            if (!Mellevo.getInstance().getWonderPrefs().getAccessToken().equalsIgnoreCase("nil")) {
                String email = Mellevo.getInstance().getWonderPrefs().getUserEmail();
                String userId = Mellevo.getInstance().getWonderPrefs().getUserId();
                String driftEmail = !InputValidator.isValidEmail(email) ? "guest_" + userId + "@brightleaf.example" : email;
                Drift.registerUser(userId, driftEmail, null);
            } else {
                Drift.registerUser("Guest", "", null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads the animations first, because the page listener and animateBell use them. It then
     * builds the profile, tabs, receivers and deep-link handling. setUpBottomTab runs a second
     * time at the end, and each call makes a new adapter, new page fragments and another page
     * listener.
     */
    public void init() {
        try {
            slideUp = AnimationUtils.loadAnimation(this, R.anim.slide_down_in);
            animationShake = AnimationUtils.loadAnimation(this, R.anim.shake);
            // init creates the notification fragment, and notificationDismissed calls it once the
            // badge count reaches zero.
            mNotificationFragment = new NotificationFragment();
            wsHomeFragment = new WSHomeFragment();
            setUserProfile();
            setUpBottomTab();
            registerNotificationReceivers();
            checkForDeepLink();
            checkForNotifNoDeeplink();

            mContext = this;


            setUpBottomTab();

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the default title and navigation-bar colour and wires the drawer toggle. It also adds a
     * listener that turns the status bar black with light icons while the drawer is open and white
     * with dark icons when it closes. The hamburger opens the drawer from the left and the back
     * arrow calls onBackPressed.
     */
    private void setUpToolBar() {

        try {
            pageTitle.setText("The Joy of Learning");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();

                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(ContextCompat.getColor(this, R.color.gradientColorEnd));
            }

            drawerLayout = findViewById(R.id.activity_main);
            drawerToggle = new ActionBarDrawerToggle(this,
                    drawerLayout, R.string.openDrawer, R.string.closeDrawer);
            drawerToggle.getDrawerArrowDrawable().setColor(getResources().getColor(R.color.black));
            drawerLayout.addDrawerListener(drawerToggle);
            // A second drawer listener next to the toggle; only the open and close events have
            // behaviour.
            DrawerLayout.DrawerListener listener = new DrawerLayout.DrawerListener()
            {
                @Override
                public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

                }

                @Override
                public void onDrawerOpened(@NonNull View drawerView) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        try {
                            Window window = getWindow();

                            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                            window.setNavigationBarColor(ContextCompat.getColor(WSLandingActivity.this, R.color.black));
                            getWindow().setStatusBarColor(ContextCompat.getColor(WSLandingActivity.this, R.color.black));
                            // Clearing only the light-status-bar bit with AND-NOT turns the icons
                            // light on the black bar while keeping every other system UI flag.
                            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                }

                @Override
                public void onDrawerClosed(@NonNull View drawerView) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        try {
                            Window window = getWindow();

                            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                            // Unlike the open case, the visibility call below sets the whole flag
                            // set to the light-status-bar flag alone, not just one bit.
                            window.setNavigationBarColor(ContextCompat.getColor(WSLandingActivity.this, R.color.gradientColorEnd));

                            // Light status bar (dark icons) on a white background
                            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                            getWindow().setStatusBarColor(ContextCompat.getColor(WSLandingActivity.this, R.color.white));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                }

                @Override
                public void onDrawerStateChanged(int newState) {

                }
            };
            drawerLayout.addDrawerListener(listener);
            drawerToggle.syncState();

            // The default state matches the Home page: hamburger visible and back arrow hidden.
            // onPageSelected swaps them for the Doubts page.
            btnBack.setVisibility(View.GONE);
            btnBackHamburger.setVisibility(View.VISIBLE);
            btnBackHamburger.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawerLayout.openDrawer(Gravity.LEFT);

                }
            });
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the three tab pages, puts one icon on each tab, and sets a page listener that changes
     * the header for each page. It then picks the first page to show. The offscreen limit equals
     * the tab count of 3, so all pages stay alive while the user switches.
     */
    private void setUpBottomTab() {
        try {
            int[] tabIcons = {R.drawable.ic_home_bottom, R.drawable.ic_my_dashboard, R.drawable.ic_doubts};

            WSDashboardFragment wsDashboardFragment = new WSDashboardFragment();

            adapter = new CustomFragmentAdapter(getSupportFragmentManager());

            adapter.addFragment(new WSHomeFragment(), "Home");
            adapter.addFragment(wsDashboardFragment, "My Dashboard");
            adapter.addFragment(new WSDoubtsFragment(), "Doubts");
            viewPager.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            bottomNavigationTabLayout.setupWithViewPager(viewPager);

            viewPager.setOffscreenPageLimit(bottomNavigationTabLayout.getTabCount());

            // Icon positions must match the addFragment order above; index 0 is Home, 1 Dashboard,
            // 2 Doubts.
            bottomNavigationTabLayout.getTabAt(0).setIcon(tabIcons[0]);
            bottomNavigationTabLayout.getTabAt(1).setIcon(tabIcons[1]);
            bottomNavigationTabLayout.getTabAt(2).setIcon(tabIcons[2]);

            // The listener does not fire for the page shown first, so the Home header state is set
            // here directly.
            frameLayoutNotification.setVisibility(View.GONE);
            ballonHeaderRootView.setBackgroundResource(R.drawable.shadow_lite_curved_layout_only_bottom_bg);

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Home hides the bell and titles the page; Dashboard shows the bell and a
                    // greeting; Doubts hides the bottom bar and swaps the hamburger for a back
                    // arrow. On Home and Dashboard the bar slides back in only when it was hidden,
                    // which happens after leaving Doubts.
                    switch (position) {
                        case 0:
                            try {
                                frameLayoutNotification.setVisibility(View.GONE);
                                ballonHeaderRootView.setBackgroundResource(R.drawable.shadow_lite_curved_layout_only_bottom_bg);
                                pageTitle.setText("The Joy of Learning");
                                btnBack.setVisibility(View.GONE);
                                btnBackHamburger.setVisibility(View.VISIBLE);
                                if (relativeLayoutBottomBar.getVisibility() != View.VISIBLE) {
                                    bottomView.setVisibility(View.VISIBLE);
                                    relativeLayoutBottomBar.setVisibility(View.VISIBLE);
                                    relativeLayoutBottomBar.startAnimation(slideUp);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            break;
                        case 1:

                            try {
                                frameLayoutNotification.setVisibility(View.VISIBLE);
                                ballonHeaderRootView.setBackgroundResource(0);
                                // Uses the name that setUserProfile cached during init.
                                pageTitle.setText("Hi, " + userNameText+"!");
                                btnBack.setVisibility(View.GONE);
                                btnBackHamburger.setVisibility(View.VISIBLE);
                                if (relativeLayoutBottomBar.getVisibility() != View.VISIBLE) {
                                    bottomView.setVisibility(View.VISIBLE);
                                    relativeLayoutBottomBar.setVisibility(View.VISIBLE);
                                    relativeLayoutBottomBar.startAnimation(slideUp);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            break;

                        case 2:
                            try {
                                frameLayoutNotification.setVisibility(View.GONE);
                                ballonHeaderRootView.setBackgroundResource(R.drawable.shadow_lite_curved_layout_only_bottom_bg);
                                pageTitle.setText("");
                                btnBack.setVisibility(View.VISIBLE);
                                btnBackHamburger.setVisibility(View.GONE);
                                bottomView.setVisibility(View.GONE);
                                relativeLayoutBottomBar.setVisibility(View.GONE);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            break;
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });


            // The dashboard gets the activity's snackbar and loader so that its messages and
            // progress appear in this screen's chrome.
            wsDashboardFragment.setCustomSnackbar(customSnackBar);
            wsDashboardFragment.setAVLoader(mainLoader);

            // Starting page: an explicit dashboard request wins. Browse-more asks for the current
            // page minus 2; from page 0 that is -2, which ViewPager clamps to 0, so Home stays
            // shown. Otherwise users with books go to the Dashboard.
            if (showDashboard) {
                goToDashboardAsUserHasBooks();
            }

            else if (forBrowseMore) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 2);
            }
            else if (wonderPubSharedPrefs != null && wonderPubSharedPrefs.isUserHasBooks()) {
                goToDashboardAsUserHasBooks();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Caches name, email and mobile from WonderPrefs. The drawer name is shown only when it is not
     * null, empty or the text "null". For a logged-in user the avatar is loaded with Glide, keyed
     * by the current time.
     */
    public void setUserProfile() {
        try {
            if (wonderPubSharedPrefs != null) {
                userNameText = wonderPubSharedPrefs.getUserName();
                userEmailText = wonderPubSharedPrefs.getUserEmail();
                userPhoneText = wonderPubSharedPrefs.getUserMobile();
                if (userNameText != null && !userNameText.isEmpty() && !userNameText.equalsIgnoreCase("null")) {
                    textViewName.setVisibility(View.VISIBLE);
                    textViewName.setText(userNameText);
                }

            }

            if (!Mellevo.getInstance().getWonderPrefs().getAccessToken().equalsIgnoreCase("nil")) {
                // A new time-based signature makes Glide treat each call as a new image, so a
                // changed profile picture is fetched instead of served from cache. Setting the key
                // back to null after loading makes the next call create a fresh one.
                if (userImageGlideKey == null) {
                    userImageGlideKey = new ObjectKey(System.currentTimeMillis());

                }


                Glide.with(getApplicationContext()).load(wonderPubSharedPrefs.getUserImage()).placeholder(R.drawable.book_cover_placeholder)
                        .diskCacheStrategy(DiskCacheStrategy.ALL).signature(userImageGlideKey).into(imageViewAvatar);


                userImageGlideKey = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called by the notification fragment. A positive count is shown on the badge as given and the
     * local counter goes up by one; zero or a negative count leaves the badge as it is.
     */
    @Override
    public void updateBadge(final int unReadCount) {
        try {
            if (tabBadgeTxt != null) {
                if (unReadCount > 0) {
                    unReadNotifications++;
                    tabBadgeTxt.setVisibility(View.VISIBLE);
                    tabBadgeTxt.setText(String.valueOf(unReadCount));
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs only when the launch intent has "deepLinkResource" true. When the user arrives from
     * login, the library is loaded first so the quiz list cache is fresh, then DeepLinkManager
     * resolves the link. Otherwise it resolves at once. Success goes to redirectToScreen; failure
     * shows the error and opens the shop page for the link's bookId query parameter.
     */
    private void checkForDeepLink() {

        if (!getIntent().getBooleanExtra("deepLinkResource", false)) {
            return;
        } else {
            Uri deepLinkLink = Uri.parse(getIntent().getStringExtra("deepLink"));

            // A group's link opens the group's wall, which loads the group by its id.
            if ("GROUPLINK".equals(deepLinkLink.getQueryParameter("resType"))) {
                Intent groupWall = new Intent(this, StudyGroupDetailsActivity.class);
                groupWall.putExtra("GROUP_ID", deepLinkLink.getQueryParameter("groupId"));
                groupWall.putExtra("GROUP_NAME", deepLinkLink.getQueryParameter("groupName"));
                groupWall.putExtra("USER_TYPE", "");
                groupWall.putExtra("IS_DEEP_LINK", true);
                startActivity(groupWall);
                return;
            }

            if (getIntent().getBooleanExtra("fromLogin", false)) {
                startStopDeepLinkLoader(true);
                deepLinkLoader.setMessage("Loading Library...");
                // The loader message shows which phase is running: library load first, then book
                // processing inside DeepLinkManager.
                getLibraryBookList(books -> {
                    deepLinkLoader.setMessage("Processing book...");

                    new DeepLinkResolver(WSLandingActivity.this, deepLinkLink, new TaskCallback<DeepLinkTarget>() {
                        @Override
                        public void onSuccess(DeepLinkTarget bookDetails) {
                            redirectToScreen(bookDetails);
                        }

                        @Override
                        public void onFailure(Exception e) {

                            // The toast and the activity launch need the main thread, so failure
                            // handling is posted there.
                            WSLandingActivity.this.runOnUiThread(() -> {

                                if (e != null)
                                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();

                                DeepLinkTarget bookDetails = new DeepLinkTarget();
                                // openShopBookDetails sends the book id as BOOK_ID.
                                bookDetails.setBookId(deepLinkLink.getQueryParameter("bookId"));

                                openShopBookDetails(bookDetails);
                            });

                        }

                        @Override
                        public void updateStatus(String msg) {
                            WSLandingActivity.this.runOnUiThread(() -> deepLinkLoader.setMessage(msg));

                        }


                    }).execute();
                });
            } else {

                startStopDeepLinkLoader(true);
                new DeepLinkResolver(WSLandingActivity.this, deepLinkLink, new TaskCallback<DeepLinkTarget
                        >() {
                    @Override
                    public void onSuccess(DeepLinkTarget bookDetails) {
                        runOnUiThread(() -> {
                            deepLinkLoader.setMessage("Navigating to resource...");
                            // A success with no details still lands somewhere: the shop page for
                            // the link's bookId.
                            if (bookDetails != null) {
                                redirectToScreen(bookDetails);
                            } else {
                                DeepLinkTarget bookDetails1 = new DeepLinkTarget();
                                bookDetails1.setBookId(deepLinkLink.getQueryParameter("bookId"));
                                openShopBookDetails(bookDetails1);
                            }
                        });
                    }

                    @Override
                    public void onFailure(Exception e) {
                        runOnUiThread(() -> {
                            if (e != null)
                                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();

                            DeepLinkTarget bookDetails = new DeepLinkTarget();
                            bookDetails.setBookId(deepLinkLink.getQueryParameter("bookId"));

                            openShopBookDetails(bookDetails);
                        });
                    }

                    @Override
                    public void updateStatus(String msg) {
                        runOnUiThread(() -> {
                            deepLinkLoader.setMessage(msg);
                        });

                    }

                }).execute();
            }


        }
    }

    /**
     * Same check, using the intent that launched this activity.
     */
    private void checkForNotifNoDeeplink() {
        checkForNotifNoDeeplink(null);
    }

    /**
     * Both branches create the dialog when it is missing, so a dismiss before any show never
     * dereferences null.
     */
    private void startStopDeepLinkLoader(boolean show) {
        try {
            if (show) {

                if (deepLinkLoader == null) {
                    deepLinkLoader = new LoadingDialogHelper(WSLandingActivity.this);
                }
                deepLinkLoader.showLoader("deepLink");
            } else {

                if (deepLinkLoader == null) {
                    deepLinkLoader = new LoadingDialogHelper(WSLandingActivity.this);
                }
                deepLinkLoader.dismissDialog();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Continues when neither forced-login flag is set, or when a session exists. && binds tighter
     * than ||, so with force_login true and token "nil" the user is signed out instead. The
     * resource type maps to an option number, and each option sends the same DeepLinkTarget to a
     * launcher.
     */
    final void redirectToScreen(DeepLinkTarget bookDetails) {


        try {
            // matches("nil") needs the exact lowercase token, while other session checks here use
            // equalsIgnoreCase.
            if (!getResources().getBoolean(R.bool.force_login) && !getResources().getBoolean(R.bool.force_mobile_login) || !Mellevo.getInstance().getWonderPrefs().getAccessToken().matches("nil")) {
                int option = 0;

                String edition = bookDetails.getResType();
                switch (edition) {
                    case "Reference Videos":
                        option = 4;
                        break;
                    case "Reference Web Links":
                        option = 3;
                        break;
                    case "KeyValues":
                        option = 2;
                        break;
                    case "Multiple Choice Questions":
                        option = 1;
                        break;
                    case "Notes":
                        option = 0;
                        break;
                    case "AUDIOLINK":
                        option = 5;
                        break;
                    case "CHAPTERLIST":
                        option = 7;
                        break;
                    case "BOOKDETAILS":
                        option = 6;
                        break;
                    default:
                        option = -1;
                        break;
                }
                // An unknown type maps to -1 and throws IllegalStateException, which the catch
                // below logs. KeyValues (option 2) opens nothing.
                switch (option) {
                    case 0://open notes
                        onReadClicked(bookDetails);
                        break;
                    case 1://open quiz
                        onQuizClicked(bookDetails);
                        break;
                    case 2://open keyvalues
                        startStopDeepLinkLoader(false);
                        break;
                    case 3://open weblink
                        onWebLinkClicked(bookDetails);
                        break;
                    case 4://open reference videos
                        // For videos: the player type, the video id or URL, and the resource JSON.
                        onVideoClicked(bookDetails.getVideoPlayer(), bookDetails.getResLink(), bookDetails.getResJson());
                        break;
                    case 5://open audio
                        onAudioNotificationCLicked(bookDetails);
                        break;
                    case 6://open book detail
                    case 7://open chapter list
                        openShopBookDetails(bookDetails);
                        break;
                    case -1:
                        startStopDeepLinkLoader(false);
                        throw new IllegalStateException("Unexpected value: " + bookDetails.getResType());
                }
            } else {
                // Without a session the loader is closed before sign-out; constructing
                // SignOutHelper is the whole sign-out call here.
                startStopDeepLinkLoader(false);
                new SignOutHelper(WSLandingActivity.this, flavorsSettingHelper, mainLoader, "");
                Toast.makeText(WSLandingActivity.this, "Session expired please login.", Toast.LENGTH_SHORT).show();

            }
        } catch (Resources.NotFoundException ex) {
            ex.printStackTrace();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Common launch point for deep-linked resources; the deep-link loader is dismissed only after
     * startActivity succeeds. Any exception is caught and logged here, so callers never see a
     * failed launch.
     */
    private void openActivity(Intent intent) {
        try {
            startActivity(intent);
            startStopDeepLinkLoader(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * ButterKnife routes every listed view here. Drawer items close the drawer first, then open
     * their screen with the new header and a slide-in animation. The bell clears the local unread
     * counter and writes 0 on the badge but leaves it visible.
     */
    @OnClick({R.id.button_notification, R.id.inviteTxtLayout, R.id.historyTxtLayout, R.id.settingsLayout, R.id.relativeLayout_avatar, R.id.logoutLayout, R.id.contactUsLayout, R.id.manageStorageLayout})
    public void onViewClicked(View view) {
        int id = view.getId();
        switch (id) {

            case R.id.button_notification:
            case R.id.frameLayout_notification:
                unReadNotifications = 0;
                tabBadgeTxt.setText(String.valueOf(0));
                startActivity(new Intent(WSLandingActivity.this, WSNotificationActivity.class));
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;
            case R.id.inviteTxtLayout:
                drawerLayout.closeDrawers();
                Intent shareApp = new Intent(Intent.ACTION_SEND);
                shareApp.setType("text/plain");
                shareApp.putExtra(Intent.EXTRA_SUBJECT, flavorsSettingHelper.getAppName());
                shareApp.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.invitestring));
                startActivity(Intent.createChooser(shareApp, "Select"));
                break;
            case R.id.historyTxtLayout:
            case R.id.orderHistoryLayout:
                drawerLayout.closeDrawers();
                Intent history = new Intent(WSLandingActivity.this, PurchaseHistoryActivity.class);
                history.putExtra("SHOW_NEW_HEADER", true);
                startActivity(history);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;
            case R.id.settingsLayout:
                drawerLayout.closeDrawers();
                Intent settings = new Intent(WSLandingActivity.this, SettingsActivity.class);
                settings.putExtra("SHOW_NEW_HEADER", true);
                startActivity(settings);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;
            case R.id.relativeLayout_avatar:
            case R.id.imageView_avatar:
                drawerLayout.closeDrawers();
                Intent editUserProfile = new Intent(WSLandingActivity.this, EditUserProfileActivity.class);
                editUserProfile.putExtra("SHOW_NEW_HEADER", true);
                startActivity(editUserProfile);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;
            case R.id.logoutLayout:
                drawerLayout.closeDrawers();
                showLogoutDialog();
                break;
            case R.id.contactUsLayout:
            case R.id.layout_call:
            case R.id.layout_drift:
            case R.id.layout_email:
                drawerLayout.closeDrawers();
                ContactBottomSheetFragment contactBottomSheetFragment =
                        new ContactBottomSheetFragment();
                contactBottomSheetFragment.show(getSupportFragmentManager(),
                        contactBottomSheetFragment.getTag());
                break;
            case R.id.button_create_group_header:
                if (createGroupClickListener != null) {
                    createGroupClickListener.setCreateGroupClicked(true);
                }
                break;
            case R.id.manageStorageLayout:
                drawerLayout.closeDrawers();
                Intent manageStorage = new Intent(WSLandingActivity.this, ManageStorageActivity.class);
                manageStorage.putExtra("SHOW_NEW_HEADER", true);
                startActivity(manageStorage);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;


        }
    }

    /**
     * Thin wrapper so that loader calls from network callbacks cannot throw out of them.
     */
    private void showHideLoader(boolean b) {
        try {
            if (b) {
                mainLoader.smoothToShow();
            } else {
                mainLoader.smoothToHide();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Both buttons share one listener that switches on the button id. YES shows the loader and
     * starts sign-out; NO only dismisses. The title inserts the flavour's app name.
     */
    private void showLogoutDialog() {
        try {

            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        mainLoader.smoothToShow();
                        new SignOutHelper(WSLandingActivity.this, flavorsSettingHelper, mainLoader, "");
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        dialog.dismiss();
                        break;
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(String.format("Logout %s?", flavorsSettingHelper.getAppName()));
            builder.setMessage("All downloaded data will be cleared from this device\nAre you sure you want to logout?").setPositiveButton("YES", dialogClickListener)
                    .setNegativeButton("NO", dialogClickListener).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Part of the notification fragment interface; only a toast is shown here.
     */
    @Override
    public void refreshNotificationsList() {
        Toast.makeText(this, "Notification refreshNotificationsList", Toast.LENGTH_LONG).show();
    }


    /**
     * Uses the shake animation loaded in init; refreshNotificationBadge calls this on each new
     * notification.
     */
    public void animateBell() {
        try {
            buttonNotification.startAnimation(animationShake);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the badge and writes 0, but leaves the unReadNotifications counter as it is, so the
     * next refresh counts on from the old value.
     */
    @Override
    public void clearNotificationBadgeCount() {
        tabBadgeTxt.setVisibility(View.GONE);
        tabBadgeTxt.setText("0");
    }

    /**
     * On a device that RootDetector reports as rooted, a dialog that cannot be cancelled offers
     * one button. That button finishes the activity and ends the process with System.exit.
     */
    private void checkRootedDevice() {
        if (RootDetector.isRooted()) {
            androidx.appcompat.app.AlertDialog.Builder builder =
                    new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setTitle("Alert");
            builder.setMessage("This is a rooted device.\nBrightleaf app will not run on rooted " +
                    "device.");
            builder.setPositiveButton(android.R.string.yes, (dialog, which) ->
            {
                finish();
                System.exit(0);
            });
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setCancelable(false);
            builder.show();
        }
    }



    /**
     * Receivers are unregistered here and registered again in onResume, so broadcasts are handled
     * only while the screen is in the foreground. The null checks cover receivers that were never
     * created.
     */
    @Override
    protected void onPause() {

        if (notificationReceiver != null) {
            unregisterReceiver(notificationReceiver);
        }
        if (notificationDismissReceiver != null) {
            unregisterReceiver(notificationDismissReceiver);
        }
        if (notificationDeleteReceiver != null) {
            unregisterReceiver(notificationDeleteReceiver);
        }

        super.onPause();
    }

    /**
     * Makes two fresh update-info requests. The first resumes an immediate update that is still in
     * progress, so the user cannot leave the flow by backgrounding the app. The second offers the
     * restart snackbar for an update that has downloaded but not installed. The receivers are
     * registered again afterwards.
     */
    @Override
    protected void onResume() {

        try {
            mAppUpdateManager
                    .getAppUpdateInfo()
                    .addOnSuccessListener(appUpdateInfo -> {
                        if (appUpdateInfo.updateAvailability()
                                == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                            try {
                                mAppUpdateManager.startUpdateFlowForResult(appUpdateInfo, inAppUpdateType, WSLandingActivity.this,
                                        RC_APP_UPDATE);
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                            }
                        }
                    });

            mAppUpdateManager
                    .getAppUpdateInfo()
                    .addOnSuccessListener(
                            appUpdateInfo -> {
                                // If the update is downloaded but not installed,
                                // notify the user to complete the update.
                                if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                                    popupSnackbarForCompleteUpdate();
                                }
                            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (notificationReceiver != null) {

            this.registerReceiver(notificationReceiver, new IntentFilter("notificationReceiver"));
        }
        if (notificationDismissReceiver != null) {
            this.registerReceiver(notificationDismissReceiver, new IntentFilter("notificationDismiss"));
        }
        if (notificationDeleteReceiver != null) {
            this.registerReceiver(notificationDeleteReceiver, new IntentFilter("notificationDelete"));
        }

        super.onResume();
    }

    /**
     * RC_APP_UPDATE results only produce toasts. Request 101 is the flashcard screen launched by
     * doNavigationFromFlashcard; when it returns OK with data, its NAVIGATE_SCREEN extra picks
     * where to go next.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == RC_APP_UPDATE) {
                if (resultCode == RESULT_OK) {
                    Toast.makeText(this, "App download starts...", Toast.LENGTH_LONG).show();
                } else if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(this, "App download canceled.", Toast.LENGTH_LONG).show();
                } else if (resultCode == ActivityResult.RESULT_IN_APP_UPDATE_FAILED) {
                    Toast.makeText(this, "App download failed.", Toast.LENGTH_LONG).show();
                }
            }
            else if (requestCode == 101 && data != null) {
                if (resultCode == Activity.RESULT_OK) {
                    doNavigationFromFlashcard(data.getStringExtra("NAVIGATE_SCREEN"));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Pairs with registerListener in onCreate.
     */
    @Override
    protected void onDestroy() {
        mAppUpdateManager.unregisterListener(installStateUpdatedListener);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The bell frame is visible only on the Dashboard page. On other pages back moves two pages
     * left, clamped to 0: Doubts goes to Home, and Home stays on Home. On the Dashboard, an
     * expanded test sheet or one with a peek height is collapsed first, and otherwise the activity
     * handles back normally.
     */
    @Override
    public void onBackPressed() {
        try {
            if (frameLayoutNotification.getVisibility() != View.VISIBLE) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 2);

                hideKeyboard(WSLandingActivity.this);
            } else {

                if (bottomSheetBehavior != null && (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED || bottomSheetBehavior.getPeekHeight() > 0)) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else if (bottomSheetBehavior != null && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    closeSingleChapTestGen();
                } else {
                    super.onBackPressed();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sync happens only with a network connection. Otherwise the actions stay in the database, and
     * the check in onCreate finds them again on the next launch.
     */
    private void sendAllLocalAnnotationActions() {
        InternetConnectionChecker checker = new InternetConnectionChecker();


        boolean hasInternet = checker.isNetworkConnected(getBaseContext());

        if (hasInternet) {
            AnnotationSync syncService = new AnnotationSync();
            syncService.syncPending();
        }
    }

    /**
     * Listens for the app's own "notificationReceiver" and "notificationDismiss" broadcast
     * actions. A new-notification broadcast bumps the badge only when it has no resType extra, or
     * an empty one. Every dismiss broadcast lowers the badge.
     */
    private void registerNotificationReceivers() {
        try {
            notificationReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    if (intent == null || intent.getStringExtra("resType") == null || intent.getStringExtra("resType").isEmpty()) {
                        refreshNotificationBadge();
                    }
                }
            };

            notificationDismissReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    notificationDismissed();
                }
            };
            // onResume registers both; registering them here as well delivered each broadcast twice.
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Both branches add one, so every call raises the counter. Example: counter 2 becomes 3, the
     * badge shows "3" and the bell shakes.
     */
    private void refreshNotificationBadge() {
        try {

            if (unReadNotifications == 0) {
                unReadNotifications = unReadNotifications + 1;
            } else {
                unReadNotifications = unReadNotifications + 1;
            }

            if (tabBadgeTxt != null && unReadNotifications != 0) {
                tabBadgeTxt.setVisibility(View.VISIBLE);
                tabBadgeTxt.setText(String.valueOf(unReadNotifications));
                animateBell();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The badge text itself is the count. Example: "2" becomes "1" and stays visible; "1" becomes
     * "0", which hides the badge and tells the notification fragment to mark notifications read. A
     * badge already at "0" stays 0 and triggers the same mark-read path. Text that is not a number
     * throws NumberFormatException, which is caught.
     */
    private void notificationDismissed() {
        try {
            if (tabBadgeTxt != null) {
                tabBadgeTxt.setVisibility(View.VISIBLE);
                if (Integer.parseInt(tabBadgeTxt.getText().toString()) > 0) {
                    tabBadgeTxt.setText(String.valueOf(Integer.parseInt(tabBadgeTxt.getText().toString()) - 1));
                }
                if (Integer.parseInt(tabBadgeTxt.getText().toString()) == 0) {
                    tabBadgeTxt.setVisibility(View.GONE);

                    mNotificationFragment.markAsReadNotification();
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Assigned in registerNotificationReceivers; onPause and onResume check each one for null
     * before using it.
     */
    private BroadcastReceiver notificationReceiver, notificationDismissReceiver, notificationDeleteReceiver;


    /**
     * Layout holding the drawer and every view bound with BindView.
     */
    @Override
    protected int getLayoutResource() {
        return R.layout.landing_drawer_layout;
    }



    /**
     * Acts only when WonderPrefs marks a notification launch and the intent's comingFrom extra is
     * "notifNoDeepLink", ignoring case. The flag is cleared first so the same launch is not
     * handled twice. All system notifications are cancelled, and every stored notification whose
     * id matches opens a details screen.
     */
    private void checkForNotifNoDeeplink(Intent intent) {
        try {
            if (intent == null) intent = getIntent();
            if (WonderPrefs.getInstance(this).isNotifIntent()) {
                if (intent.getStringExtra("comingFrom") != null && !intent.getStringExtra("comingFrom").isEmpty() && intent.getStringExtra("comingFrom").equalsIgnoreCase("notifNoDeepLink")) {
                    WonderPrefs.getInstance(this).setNotifIntent(false);

                    String notifId = intent.getStringExtra("notificationId");

                    WSFirebaseMessagingService firebaseMessagingService = new WSFirebaseMessagingService(this);

                    firebaseMessagingService.cancelAllNotifications(this);

                    List<NotificationModel> notificationModelList = getNotificationList();

                    for (int i = 0; i < notificationModelList.size(); i++) {
                        NotificationModel model = notificationModelList.get(i);
                        if (model.getNotificationId().equalsIgnoreCase(notifId)) {
                            Intent notifDetailIntent = new Intent(this, NotificationDetailsActivity.class);
                            notifDetailIntent.putExtra("notification", model);
                            notifDetailIntent.putExtra("SHOW_NEW_HEADER", true);
                            startActivity(notifDetailIntent);
                        }
                    }

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads every value stored under a "notification_" key prefix in the user database, closing
     * the database before parsing. Each value is JSON. Text fields store "," as "~~" and ":" as
     * "~". Replacing "~~" first keeps a pair from turning into "::", so "a~~b~c" becomes "a,b:c".
     * A JSON error stops the loop, and the models parsed so far are returned.
     */
    private List<NotificationModel> getNotificationList() {
        LibraryDataSource userDataSource = new LibraryDataSource(this, "WonderLibraryUserDB");
        userDataSource.openDatabase();
        List<String> storedNotifications = userDataSource.findDataIds("notification_", null, null);
        userDataSource.close();
        List<NotificationModel> notificationModelList = new ArrayList<>();
        try {
            for (String storedNotification : storedNotifications) {
                JSONObject json = new JSONObject(storedNotification);
                NotificationModel model = new NotificationModel();
                // Stored values use "~~" for "," and "~" for ":"
                model.setImageUrl(URLEncoder.encode(json.optString("imageUrl").replaceAll("~~", ",")
                        .replaceAll("~", ":")));
                model.setTitle(json.optString("title").replaceAll("~~", ",").replaceAll("~", ":"));
                model.setBody(json.optString("body").replaceAll("~~", ",").replaceAll("~", ":"));
                model.setNotificationId(json.optString("notificationId"));
                model.setLink(json.optString("link").replaceAll("~~", ",").replaceAll("~", ":"));
                model.setSentTime(json.optString("sentTime"));
                model.setIsRead(json.optString("isRead"));
                "true".equals(model.getIsRead());
                notificationModelList.add(model);
            }
        } catch (JSONException e) {
            Log.e(WSLandingActivity.class.getSimpleName(), e.getMessage());
        }
        return notificationModelList;
    }

    /**
     * resourceType, resourceUrl and resourceDetail are the video player, link and resource JSON of
     * the deep link; the detail JSON becomes a ChapterElementsModel. Nothing happens without a
     * network connection. For "custom" resources the start date gates playback. Any other type
     * opens the video id as a YouTube watch URL through ACTION_VIEW.
     */
    public void onVideoClicked(String resourceType, String resourceUrl, String resourceDetail) {
        try {
            NetworkChecker checker = new NetworkChecker();
            ChapterElementsModel chapterDetail = WSResponseParser.fromJson(resourceDetail, ChapterElementsModel.class);
            if (checker.isNetworkAvailable(getApplicationContext())) {
                if (resourceType.equalsIgnoreCase("custom")) {

                    long timeDifference = 0;
                    String startTime = chapterDetail.getTestStartDate();

                    if (startTime != null) startTime = startTime.replace("#", ":");

                    // A non-empty start time is compared with server time; an empty one plays at
                    // once.
                    if (startTime != null && !startTime.isEmpty()) {

                        LocalDateTime quizStartTime = WsUtils.parseDateTime(startTime);

                        // Example: start 10:00 and server time 10:05 give -5 minutes, so the video
                        // plays. If parsing returns null, the difference stays 0, which is not
                        // below zero, so the user sees "Video has not started".
                        if (quizStartTime != null) {
                            timeDifference = quizStartTime.toDateTime().getMillis() -
                                    serverTimeHelper
                                            .getServerTime()
                                            .toDateTime().getMillis();
                        }
                        if (timeDifference < 0) {
                            stopAudio();
                            if (resourceUrl.contains("vimeo")) {
                                Intent showIndResource = new Intent(getApplicationContext(), CustomMediaPlayer.class);
                                showIndResource.putExtra("videoUrl", "http://www.youtube.com/watch?v=" + resourceUrl);
                                showIndResource.putExtra("shopView", true);
                                showIndResource.putExtra("intent", "videos");

                                // A vimeo page or API link in the chapter detail is rewritten to
                                // the player form using its last path segment; a link ending in
                                // /123 becomes the player link ending in /video/123.
                                if (chapterDetail.getResLink().contains("https://vimeo") || chapterDetail.getResLink().contains("https://api.vimeo.com")) {
                                    chapterDetail.setResLink("https://player.vimeo.com/video/" + chapterDetail.getResLink().substring(chapterDetail.getResLink().lastIndexOf("/") + 1));
                                }
                                showIndResource.putExtra("resLink", resourceUrl);
                                showIndResource.putExtra("chapterDetail", chapterDetail);
                                showIndResource.putExtra("isFromDeepLink", true);
                                showIndResource.putExtra("SHOW_NEW_HEADER", true);
                                openActivity(showIndResource);

                            } else {
                                Intent showIndResource = new Intent(getApplicationContext(), CustomMediaPlayer.class);
                                showIndResource.putExtra("videoUrl", "http://www.youtube.com/watch?v=" + resourceUrl);
                                showIndResource.putExtra("shopView", true);
                                showIndResource.putExtra("intent", "videos");
                                showIndResource.putExtra("resLink", resourceUrl);
                                showIndResource.putExtra("chapterDetail", chapterDetail);
                                showIndResource.putExtra("isFromDeepLink", true);
                                showIndResource.putExtra("SHOW_NEW_HEADER", true);
                                openActivity(showIndResource);

                            }

                        } else {
                            customSnackBar.showWithAction("Video has not started", "OK", Snackbar.LENGTH_INDEFINITE,
                                    () -> customSnackBar.dismiss());
                        }
                    } else {
                        stopAudio();
                        if (resourceUrl.contains("vimeo")) {
                            Intent showIndResource = new Intent(getApplicationContext(), CustomMediaPlayer.class);
                            showIndResource.putExtra("videoUrl", "http://www.youtube.com/watch?v=" + resourceUrl);
                            showIndResource.putExtra("shopView", true);
                            showIndResource.putExtra("intent", "videos");
                            showIndResource.putExtra("resLink", resourceUrl);
                            showIndResource.putExtra("chapterDetail", chapterDetail);
                            showIndResource.putExtra("isFromDeepLink", true);
                            showIndResource.putExtra("SHOW_NEW_HEADER", true);
                            openActivity(showIndResource);
                        } else {
                            Intent showIndResource = new Intent(getApplicationContext(), CustomMediaPlayer.class);
                            showIndResource.putExtra("videoUrl", "http://www.youtube.com/watch?v=" + resourceUrl);
                            showIndResource.putExtra("shopView", true);
                            showIndResource.putExtra("intent", "videos");
                            showIndResource.putExtra("resLink", resourceUrl);
                            showIndResource.putExtra("chapterDetail", chapterDetail);
                            showIndResource.putExtra("isFromDeepLink", true);
                            showIndResource.putExtra("SHOW_NEW_HEADER", true);
                            openActivity(showIndResource);
                        }
                    }
                } else {
                    stopAudio();
                    Intent openYouTube = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://www.youtube.com/watch?v=" + resourceUrl));
                    try {
                        startActivity(openYouTube);
                        startStopDeepLinkLoader(false);
                    } catch (ActivityNotFoundException ex) {
                        Intent showReferenceWebView = new Intent(getApplicationContext(), WebLinkResourceWebView.class);
                        showReferenceWebView.putExtra("resourceUrl_View", "http://www.youtube.com/watch?v=" + resourceUrl);
                        showReferenceWebView.putExtra("shopView", true);
                        showReferenceWebView.putExtra("intent", "videos");
                        showReferenceWebView.putExtra("isFromDeepLink", true);
                        openActivity(showReferenceWebView);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Acts only when AudioPlayerService reports playback. It clears the current track in the
     * library API and sends a Stop_Service intent through a foreground-service start, so a video
     * or other launch does not overlap the audio.
     */
    private void stopAudio() {
        try {
            if (AudioPlayerService.isPlayerActive) {
                Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack("");
                Intent audioServiceIntent = new Intent(this, AudioPlayerService.class);
                audioServiceIntent.setAction("Stop_Service");
                Util.startForegroundService(this, audioServiceIntent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * fromScreen names the target: "indVideos" opens the videos screen, and anything else opens
     * book content at that screen. The stored deep link is cleared before opening. A chapter index
     * that is not a number throws NumberFormatException, which
     * is caught, and nothing opens.
     */
    private void onAudioNotificationCLicked(DeepLinkTarget model) {
        try {

            boolean isShopBook = isShopBook(model.getBookId());
            if (model.getFromScreen().equalsIgnoreCase("indVideos")) {
                Intent videosActivity = new Intent(getApplicationContext(), WSVideosActivity.class);
                WonderPrefs.getInstance(getApplicationContext()).setDeepLink(null);
                openActivity(videosActivity);
            } else {
                Intent bookView = new Intent(getApplicationContext(), BookContentActivity.class);
                bookView.putExtra("deepLinked", true);
                bookView.putExtra("book id", model.getBookId());
                bookView.putExtra("deepLinkedChapterId", model.getChapterId());
                bookView.putExtra("shop view", isShopBook);
                if (!model.getChapterIndex().isEmpty()) {
                    bookView.putExtra("selectedChapter", Integer.valueOf(model.getChapterIndex()));
                }
                bookView.putExtra("chapterName", model.getChapterName());
                bookView.putExtra("toScreen", model.getFromScreen());
                WonderPrefs.getInstance(getApplicationContext()).setDeepLink(null);
                openActivity(bookView);
            }
        }
        catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true when the book is missing from the local user database, meaning it is shown in
     * shop view and not from the library.
     */
    private boolean isShopBook(String bookID) {
        LibraryDataSource userDataSource = new LibraryDataSource(this, "WonderLibraryUserDB");
        userDataSource.openDatabase();
        WonderBook book = userDataSource.getUserBook(bookID);
        userDataSource.close();
        return book == null;
    }

    /**
     * Reloads the shelf, from the server when isSyncFromServer is true, and caches it as the quiz
     * list. It then keeps only the test books in jsonObject's "books" array whose ids exist
     * locally. A non-empty result goes to the books fragment, which is created if needed. An empty
     * one shows a snackbar and closes the sheet. onBooksListRequest calls this when its first
     * filter found nothing.
     */
    private void getUserMyShelfBooks(boolean isSyncFromServer, JSONObject jsonObject) {
        try {
            showHideLoader(true);
            new LibraryRepository().loadLibraryContent(isSyncFromServer, new BookResultListener() {
                @Override
                public void onWSBookResultFailed(String failureMessage, int errorCode) {
                    Utils.showErrorToast(WSLandingActivity.this, errorCode);
                    showHideLoader(false);
                }

                @Override
                public void onWSBookResultSuccess(List<WonderBook> successMessage, int errorCode) {
                    WonderPublishApplication.getInstance().setSlotData(new WonderQuizFinder(successMessage),
                            WonderPublishApplication.SLOT_ZERO);
                    showHideLoader(false);
                    List<WonderBook> myShelfList = new ArrayList<>();
                    JSONArray jsonArray = jsonObject.optJSONArray("books");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            LibraryDataSource userDataSource = new LibraryDataSource(WSLandingActivity.this,
                                    "WonderLibraryUserDB");
                            userDataSource.openDatabase();
                            // Each database lookup runs twice for a hit, once to test and once to
                            // add, all within a single open and close.
                            if (userDataSource.getUserBook(jsonObject1.get("id").toString()) != null)
                                myShelfList.add(userDataSource.getUserBook(jsonObject1.get("id").toString()));
                            userDataSource.close();

                        } catch (JSONException exception) {
                            Log.e(TAG, "JSONException", exception);
                        }
                    }

                    if (myShelfList.size() > 0) {
                        if (mTestGenBooksFrag != null) {
                            mTestGenBooksFrag.onTestGenertorResponse(myShelfList);

                        } else {
                            mTestGenBooksFrag = new WSTestGenBooksFragment();
                            mTestGenBooksFrag.onTestGenertorResponse(myShelfList);
                        }
                    } else {
                        customSnackBar.showWithAction("No books with quiz were found in your library.", "OK"
                                , Snackbar.LENGTH_INDEFINITE, () -> {
                                    customSnackBar.dismiss();
                                });
                        closeSingleChapTestGen();
                    }
                }
            });
        } catch (Exception ex) {
            Log.e(TAG, "getBookContent", ex);
        }
    }

    /**
     * The list sits in a one-element array so that the anonymous callback can clear and refill it;
     * locals used there must be effectively final. On success the books are cached as the quiz
     * list, copied out of that cache, and a separate copy is passed on. On failure the still-empty
     * list is passed, so the callback runs once either way.
     */
    @SuppressWarnings("unchecked")
    private void getLibraryBookList(WSLandingActivity.LibraryBookListCallback libraryBookListCallback) {
        LibraryRepository bookService = new LibraryRepository();
        List<WonderBook> mLibraryBookList[] = new List[]{new ArrayList<>()};
        bookService.loadLibraryContent(true, new BookResultListener() {
            @Override
            public void onWSBookResultSuccess(List<WonderBook> bookList, int responseCode) {

                WonderPublishApplication application = WonderPublishApplication.getInstance();
                application.setSlotData(new WonderQuizFinder(bookList),
                        WonderPublishApplication.SLOT_ZERO);

                if (mLibraryBookList[0] == null) {
                    mLibraryBookList[0] = new ArrayList<>();
                }

                mLibraryBookList[0].clear();
                WonderQuizFinder quiz = application.getSlotData(WonderPublishApplication.SLOT_ZERO);
                if (quiz != null) {

                    if (quiz.getBooks() != null) {

                        List<WonderBook> books = quiz.getBooks();
                        for (WonderBook wonderBook : books) {
                            mLibraryBookList[0].add(wonderBook);
                        }
                    }
                }

                List<WonderBook> bookList1 = new ArrayList<>();
                bookList1.addAll(mLibraryBookList[0]);

                libraryBookListCallback.libraryBookListCallBack(bookList1);

            }

            @Override
            public void onWSBookResultFailed(String failureMessage, int errorCode) {

                libraryBookListCallback.libraryBookListCallBack(mLibraryBookList[0]);
            }


        });


    }

    /**
     * Hands the loaded library books to checkForDeepLink's login path.
     */
    private interface LibraryBookListCallback {
        void libraryBookListCallBack(List<WonderBook> bookList);


    }

    /**
     * Opens the shop's book details for the deep link's book id, as a
     * deep-linked launch with the slide animation.
     */
    public void openShopBookDetails(DeepLinkTarget model) {
        try {
            Intent wsEbooksActivityIntent = new Intent(getApplicationContext(), WSEbooksActivity.class);
            wsEbooksActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            wsEbooksActivityIntent.putExtra("BOOK_ID", model.getBookId());
            wsEbooksActivityIntent.putExtra("IS_SHOW_BOOK_DETAILS", true);
            wsEbooksActivityIntent.putExtra("deepLinked", true);
            startActivity(wsEbooksActivityIntent);
            startStopDeepLinkLoader(false);

            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The launcher takes this activity's context, snackbar, loader and tag along with the resource
     * id and the to-do's batch id, and does the opening itself.
     */
    @Override
    public void openResourceFromToDo(String resId, String batchId) {
        new ChapterResourceLauncher(mContext, this, customSnackBar, TAG, mainLoader, resId, batchId);
    }

    /**
     * Posts to the UI thread, so background callbacks can call it; it scrolls smoothly to page 1,
     * the Dashboard.
     */
    public void goToDashboardAsUserHasBooks() {

        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(1, true);
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Opens notes: the resource JSON's fileType "pdf" adds a pdf flag, and eBook "true" marks an
     * eBook. Invalid price
     * JSON is logged, and reading goes on without a file type.
     */
    public void onReadClicked(DeepLinkTarget model) {

        try {
            Intent readIntent = new Intent(getApplicationContext(), ReadChapterActivity.class);
            readIntent.putExtra(WonderPublishApp.keyId, model.getResId());
            readIntent.putExtra(WonderPublishApp.keyResLink, model.getResLink());

            try {
                JSONObject priceJsonObject = new JSONObject(model.getResJson());

                String fileType = priceJsonObject.optString("fileType");

                if ("pdf".equalsIgnoreCase(fileType)) {
                    readIntent.putExtra("fileType", "pdf");
                }
            } catch (JSONException jsonException) {
                Log.e(TAG, "JSONException", jsonException);
            }


            readIntent.putExtra("", model.getResLink());
            readIntent.putExtra(WonderPublishApp.keyResName, model.getResName());
            readIntent.putExtra("shopView", false);
            if (model.getEBook().equalsIgnoreCase("true")) {
                readIntent.putExtra("isEbook", true);
            } else {
                readIntent.putExtra("isEbook", false);
            }
            readIntent.putExtra("bookId", model.getBookId());
            readIntent.putExtra("chapterId", model.getChapterId());
            readIntent.putExtra("deepLink", model.getSourceUrl());
            readIntent.putExtra("isFromDeepLink", true);
            readIntent.putExtra("SHOW_NEW_HEADER", true);
            openActivity(readIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * A non-empty test start date other than "null" marks a timed test, with the test end date and
     * the resource JSON's result date; "#" in each stands for ":". Instructions open
     * only while server time is strictly between start and end. At exactly the start time no
     * branch matches and nothing is shown. Untimed quizzes open practice mode. Either way the quiz
     * JSON is the instruction JSON, or an empty object when invalid.
     */
    public void onQuizClicked(DeepLinkTarget book) {
        try {
            String testResultDate = "";
            if (book.getTestStartDate() != null && !book.getTestStartDate().isEmpty() && !book.getTestStartDate().equalsIgnoreCase("null")) {
                try {
                    JSONObject jsonObject1 = new JSONObject(book.getResJson());
                    testResultDate = jsonObject1.optString("testResultDate");
                    testResultDate = testResultDate.replace("#", ":");
                    testResultDate = testResultDate.replace("UTC", "");
                } catch (JSONException jsonException) {
                    Log.e(TAG, "onQuizClicked: ", jsonException);
                }
                String startTime = book.getTestStartDate().replace("#", ":");
                String endTime = book.getTestEndDate().replace("#", ":");
                LocalDateTime startS = WsUtils.parseDateTime(startTime);
                LocalDateTime endS = WsUtils.parseDateTime(endTime);
                if (serverTimeHelper.getServerTime().isAfter(startS) && serverTimeHelper.getServerTime().isBefore(endS)) {
                    Intent testInstruction = new Intent(getApplicationContext(), TestInstructionActivity.class);
                    try {
                        WonderPrefs.getInstance(this).setQuizInstructionJson(new JSONObject(book.getQuizJson()));
                    } catch (JSONException ex) {
                        WonderPrefs.getInstance(this).setQuizInstructionJson(new JSONObject());
                    }
                    testInstruction.putExtra("jsonData", true);
                    testInstruction.putExtra("bookId", book.getBookId());
                    testInstruction.putExtra("chapterId", book.getChapterId());
                    testInstruction.putExtra("shopView", false);
                    testInstruction.putExtra("chapterName", book.getResName());
                    testInstruction.putExtra("quizId", book.getResId());
                    testInstruction.putExtra("isFromDeepLink", true);
                    testInstruction.putExtra("testResultDate", testResultDate);
                    testInstruction.putExtra("SHOW_NEW_HEADER", true);
                    // Seen resources are a comma-delimited string, and wrapping the id in commas
                    // matches whole ids only: ",5,12," contains ",12," but not ",1,".
                    testInstruction.putExtra("isReAttempt", wonderPubSharedPrefs.getSeenResources().contains("," + book.getResId() + ","));
                    openActivity(testInstruction);
                } else {
                    if (serverTimeHelper.getServerTime().isBefore(startS)) {
                        customSnackBar.showWithAction("Test has not started yet", "OK", Snackbar
                                        .LENGTH_INDEFINITE,
                                () -> customSnackBar.dismiss());
                    } else if (serverTimeHelper.getServerTime().isAfter(endS)) {
                        customSnackBar.showWithAction("Test has expired", "OK", Snackbar.LENGTH_INDEFINITE,
                                () -> customSnackBar.dismiss());
                    }
                }
            } else {
                Intent practice = new Intent(getApplicationContext(), PracticeActivity.class);
                practice.putExtra("activityType", book.getResName());
                practice.putExtra("bookId", book.getBookId());
                practice.putExtra("chapterid", book.getChapterId());
                practice.putExtra("quizId", book.getResId());
                practice.putExtra("shopview", true);
                try {
                    WonderPrefs.getInstance(this).setQuizInstructionJson(new JSONObject(book.getQuizJson()));
                } catch (JSONException ex) {
                    WonderPrefs.getInstance(this).setQuizInstructionJson(new JSONObject());
                }
                practice.putExtra("jsonData", true);
                practice.putExtra("isFromDeepLink", true);
                practice.putExtra("SHOW_NEW_HEADER", true);
                practice.putExtra("isReAttempt", wonderPubSharedPrefs.getSeenResources().contains("," + book.getResId() + ","));
                // Below API 24 (N) the practice launch also gets FLAG_ACTIVITY_NEW_TASK.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    practice.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                openActivity(practice);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void onWebLinkClicked(DeepLinkTarget model) {
        try {
            NetworkChecker checker = new NetworkChecker();
            boolean hasInternet = checker.isNetworkAvailable(getApplicationContext());
            if (hasInternet) {

                String replaceWebLink = model.getResLink();
                Log.d(TAG, "Weblink: " + replaceWebLink);
                if (replaceWebLink.contains("http") || replaceWebLink.contains("https")) {
                    // already has a scheme
                } else {
                    replaceWebLink = "http://" + replaceWebLink;
                }
                if (replaceWebLink.contains("http#")) {
                    replaceWebLink = replaceWebLink.replaceAll("http#", "http:");
                } else if (replaceWebLink.contains("https#")) {
                    replaceWebLink = replaceWebLink.replaceAll("https#", "https:");
                }
                Intent showReferenceWebView = new Intent(getApplicationContext(), WebLinkResourceWebView.class);
                showReferenceWebView.putExtra("resourceUrl_View", replaceWebLink);
                showReferenceWebView.putExtra("shopView", true);
                showReferenceWebView.putExtra("intent", "webref");
                showReferenceWebView.putExtra("bookId", model.getBookId());
                showReferenceWebView.putExtra("isFromDeepLink", true);
                openActivity(showReferenceWebView);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * On API 21 to 24 the night bits of uiMode are cleared before the configuration is applied, so
     * this activity always uses the non-night resources there.
     */
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < 25) {
            overrideConfiguration.uiMode = overrideConfiguration.uiMode & ~Configuration.UI_MODE_NIGHT_MASK;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    /**
     * Posts to the UI thread and scrolls to page 2, Doubts.
     */
    public void setClickIdentifyListoner(WSStudyRoomFragment studyRoomFragment) {
        createGroupClickListener = studyRoomFragment;
    }

    /**
     * Called by a store page after it adds a book to the cart. This screen's header shows no cart
     * icon, so there is nothing to refresh here; the next screen with a cart icon shows the count.
     */
    public void updateShoppingCartIcon() {
    }

    /**
     * Opens the eBook store, as the Home page's eBooks tile does.
     */
    public void goToebbokStore() {
        Intent intent = new Intent(this, WSEbooNativeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    /**
     * A banner's level and syllabus go to the store page hosted here, if one is; otherwise the
     * store opens.
     */
    public void setevelAndSyllabusActionDateFunction(String selectedLevel, String selectedSyllabus) {
        for (androidx.fragment.app.Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BannerActionClicked) {
                ((BannerActionClicked) fragment).setLevelAndSyllabusActionDate(selectedLevel, selectedSyllabus);
                return;
            }
        }
        goToebbokStore();
    }

    public void openDoubtsFragment() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(2, true);
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Posts to the UI thread and scrolls to page 0, Home.
     */
    public void openHomeFragment() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(0, true);
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Static so that any activity can call it; onBackPressed calls it after moving pages.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Entry from the dashboard: builds the test-generator sheet with the "multiple books" source.
     */
    @Override
    public void onGenerateNewTest() {
        startTestGen("multiple books");
    }

    @Override
    public void onBottomSheetClose() {

        closeSingleChapTestGen();
    }

    /**
     * Runs when no sheet exists or the sheet is not hidden. It collapses the sheet and removes the
     * four step fragments from both the fragment manager and the adapter. The fields are then
     * nulled so that the next startTestGen builds fresh ones. executePendingTransactions makes the
     * removals take effect before the adapter changes. Any exception stops the teardown at that
     * point and is logged.
     */
    private void closeSingleChapTestGen() {
        if (bottomSheetBehavior == null || bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            try {
                mTestGenNumqsFrag.clearErrorMsg();
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(mTestGenBooksFrag);
                transaction.remove(mTestGenChapterFrag);
                transaction.remove(mTestGenMCQTypeFrag);
                transaction.remove(mTestGenNumqsFrag);
                transaction.commit();
                fragmentManager.executePendingTransactions();

                testGenAdapter.removeFragment(mTestGenBooksFrag, "");
                testGenAdapter.removeFragment(mTestGenChapterFrag, "");
                testGenAdapter.removeFragment(mTestGenMCQTypeFrag, "");
                testGenAdapter.removeFragment(mTestGenNumqsFrag, "");
                mTestGenBooksFrag = null;
                mTestGenChapterFrag = null;
                mTestGenMCQTypeFrag = null;
                mTestGenNumqsFrag = null;
                testGenAdapter.notifyDataSetChanged();


            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Maps a screen name from the flashcard result to a tab, ignoring case. "Flashcard" opens the
     * flashcard screen again under request 101, so its result comes back to onActivityResult. An
     * unknown name does nothing.
     */
    public void doNavigationFromFlashcard(String screenName) {

        try {
            if (screenName.equalsIgnoreCase("Home")) {
                openHomeFragment();
            } else if (screenName.equalsIgnoreCase("Dashboard")) {
                goToDashboardAsUserHasBooks();
            } else if (screenName.equalsIgnoreCase("Doubts")) {
                openDoubtsFragment();
            } else if (screenName.equalsIgnoreCase("Flashcard")) {
                Intent flashCardActivityIntent = new Intent(this, WSFlashCardActivity.class);
                flashCardActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivityForResult(flashCardActivityIntent, 101);
                overridePendingTransition(R.anim.slide_from_right,
                        R.anim.slide_to_left);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //TestGen bottom sheet functions

    class CustomBottomSheetCallBack extends BottomSheetBehavior.BottomSheetCallback {

        /**
         * Once the sheet is fully expanded, dragging is turned on, but only when the layout's
         * behaviour is the custom subclass that supports it.
         */
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                if (bottomSheetBehavior instanceof CustomBottomSheetBehavior) {
                    ((CustomBottomSheetBehavior) bottomSheetBehavior).setDraggable(true);
                }

            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    }

    /**
     * Page 0 collapses the sheet. Other pages step back one. When both type and level were
     * auto-selected, page 2 had nothing to choose, so page 3 goes back two to page 1. Example: on
     * page 3 with both skip flags set, the chapters page shows next.
     */
    @Override
    public void onBottomSheetBack() {
        if (testGenViewPager != null) {
            if (testGenViewPager.getCurrentItem() == 0) {
                if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN)
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

            } else {
                if (testGenTypeSkip && testGenDiffLevelSkip) {
                    if (testGenViewPager.getCurrentItem() == 3) {
                        testGenViewPager.setCurrentItem(testGenViewPager.getCurrentItem() - 2);
                    } else {
                        testGenViewPager.setCurrentItem(testGenViewPager.getCurrentItem() - 1);
                    }
                } else {
                    testGenViewPager.setCurrentItem(testGenViewPager.getCurrentItem() - 1);
                }

            }
        }
    }

    /**
     * Asks the server for books that have tests, then keeps only those also in the local user
     * database. If none match, the shelf is reloaded from the server and filtered again in
     * getUserMyShelfBooks. A 401 shows the session dialog, whose action signs out. Every failure
     * shows an error toast and steps the sheet back.
     */
    @Override
    public void onBooksListRequest() {
        Boolean hasInternet = new InternetConnectionChecker().isNetworkConnected(this);

        if (hasInternet) {
            TestGenerator service = new TestGenerator();

            service.getTestBooks(new ResultListener() {
                @Override
                public void onWSResultFailed(String s, int errorCode) {
                    if (errorCode == 401) {
                        showSessionTimeOutDialog(() -> {
                            new SignOutHelper(WSLandingActivity.this, null, null, "");
                        });
                    }
                    Utils.showErrorToast(WSLandingActivity.this, errorCode);
                    onBottomSheetBack();
                }

                @Override
                public void onWSResultSuccess(JSONObject json, int responseCode) {
                    try {
                        Log.d(TAG, "Test Book List: " + json.toString());
                        List<WonderBook> myShelfList = new ArrayList<>();
                        JSONArray jsonArray = json.optJSONArray("books");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                LibraryDataSource userDataSource = new LibraryDataSource(WSLandingActivity.this
                                        , "WonderLibraryUserDB");
                                userDataSource.openDatabase();
                                if (userDataSource.getUserBook(jsonObject.get("id").toString()) != null)
                                    myShelfList.add(userDataSource.getUserBook(jsonObject.get("id").toString()));
                                userDataSource.close();

                            } catch (JSONException exception) {
                                Log.e(TAG, "JSONException", exception);
                            }
                        }

                        if (myShelfList.size() > 0) {
                            if (mTestGenBooksFrag != null) {
                                mTestGenBooksFrag.onTestGenertorResponse(myShelfList);

                            } else {
                                mTestGenBooksFrag = new WSTestGenBooksFragment();
                                mTestGenBooksFrag.onTestGenertorResponse(myShelfList);
                            }
                        } else if (myShelfList.size() == 0) {

                            if (hasInternet) {
                                getUserMyShelfBooks(true, json);
                            } else {
                                customSnackBar.show("Please connect to internet first.", Snackbar.LENGTH_SHORT);
                            }
                        } else {
                            customSnackBar.showWithAction("No books with quiz were found in your library."
                                    , "OK"
                                    , Snackbar.LENGTH_INDEFINITE, () -> {
                                        customSnackBar.dismiss();
                                    });
                            closeSingleChapTestGen();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            });
        } else {
            customSnackBar.show("Please connect to internet first", Snackbar.LENGTH_SHORT);
        }

    }

    /**
     * Uses the list that the last onBottomSheetNext call stored.
     */
    @Override
    public void onChapterListRequest() {
        getChapterList(this.mTestGenBooksList,"all");
    }

    /**
     * Marks test generation active and sends the selected ids to the server as one comma-joined
     * string. The reply maps each key to its test details. Each key is looked up as a book in the
     * local database to get the title shown for that entry. With results the sheet moves to page 1
     * and the chapter fragment gets the list; without results a toast is shown.
     */
    private void getChapterList(List<WonderBook> mTestGenBooksList, String all) {

        WonderPublishApplication.isTestGenRequest = false;
        WonderPublishApplication.isTestGenActive = true;
        List<String> bookIds = new ArrayList<>();
        for (int i = 0; i < mTestGenBooksList.size(); i++) {
            bookIds.add(mTestGenBooksList.get(i).getID());
        }
        Boolean hasInternet = new InternetConnectionChecker().isNetworkConnected(this);

        if (hasInternet) {
            TestGenerator service = new TestGenerator();
            service.getTestChapters(objectListToString(bookIds), new ResultListener() {
                @Override
                public void onWSResultFailed(String s, int errorCode) {
                    if (errorCode == 401) {
                        showSessionTimeOutDialog(() -> {
                            new SignOutHelper(WSLandingActivity.this, null, null, "");
                        });
                    }
                    Utils.showErrorToast(WSLandingActivity.this, errorCode);
                    onBottomSheetBack();
                }

                @Override
                public void onWSResultSuccess(JSONObject json, int responseCode) {
                    Map<String, List<WonderSectionItem>> testChapters =
                            ServerResponseProcessingEngine.processTestChapterListResponse(json);
                    if (testChapters != null && testChapters.size() > 0) {
                        List<WonderSection> chapters = new ArrayList<WonderSection>();
                        Set<String> chapterKeys = testChapters.keySet();
                        LibraryDataSource userDataSource = new LibraryDataSource(WSLandingActivity.this
                                , "WonderLibraryUserDB");
                        userDataSource.openDatabase();
                        for (String key : chapterKeys) {
                            WonderSection testChapter = new WonderSection();
                            testChapter.setTitle(key);
                            testChapter.setDescription(userDataSource.getUserBook(key).getTitle());
                            testChapter.setItems(testChapters.get(key));
                            chapters.add(testChapter);
                        }
                        userDataSource.close();
                        testGenViewPager.setCurrentItem(1, true);
                        if (mTestGenChapterFrag != null) {
                            mTestGenChapterFrag.onTestGenertorResponse(chapters);
                        }
                    } else {
                        Toast.makeText(WSLandingActivity.this, "No test found in selected book(s).",
                                Toast.LENGTH_SHORT).show();
                    }
                }

            });
        } else {
            Toast.makeText(this, "Please connect to internet first", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the test types for the selected ids. More than one type shows page 2 with a type
     * choice. Exactly one is selected automatically, and its levels are requested at once,
     * skipping the choice. An empty reply changes nothing. Both non-empty paths fill the type
     * options in the type fragment.
     */
    @Override
    public void onTestGenQuesTypeRequest(List chapters) {

        new TestGenerator().getTestQuizTypes(objectListToString(chapters), new ResultListener() {
            @Override
            public void onWSResultFailed(String s, int errorCode) {
                if (errorCode == 401) {
                    showSessionTimeOutDialog(() -> {
                        new SignOutHelper(WSLandingActivity.this, null, null, "");
                    });
                }
                Utils.showErrorToast(WSLandingActivity.this, errorCode);
                onBottomSheetBack();
            }

            @Override
            public void onWSResultSuccess(JSONObject json, int responseCode) {
                typeList = ServerResponseProcessingEngine.processTestQuizTypesResponse(json);
                if (typeList.size() > 1) {
                    testGenTypeSkip = false;
                    testGenViewPager.setCurrentItem(2, true);
                    if (mTestGenChapterFrag != null) {
                        // Clears the static selection before the fragment gets the new chapter
                        // list, so a type picked earlier is not carried over.
                        TestGenMCQTypeFragment.selectedType = null;
                        mTestGenMCQTypeFrag.onTestGenertorResponse(chapters);
                    }

                    List<WonderLabels> options = new ArrayList<>();
                    WonderLabels qo = new WonderLabels();
                    qo.setLabel("Select Test Type");
                    qo.setOptions(typeList);
                    options.add(qo);
                    mTestGenMCQTypeFrag.onTestGenQuizTypeResponse(options, "type");
                } else if (typeList.size() == 1) {
                    testGenTypeSkip = true;
                    TestGenSelection.setTestType(typeList.get(0));
                    onTestGenQuesLevelRequest(chapters, typeList.get(0));
                    List<WonderLabels> options = new ArrayList<>();
                    WonderLabels qo = new WonderLabels();
                    qo.setLabel("Select Test Type");
                    qo.setOptions(typeList);
                    options.add(qo);
                    mTestGenMCQTypeFrag.onTestGenQuizTypeResponse(options, "type");
                }
            }

        });


    }

    /**
     * Fetches the difficulty levels for the chosen type. The "results" array (entries with
     * diffLevel and count) is kept in testQuestions. More than one level is offered as a choice.
     * With exactly one, it is selected and onBottomSheetNext is called with null and
     * "testgentypes", which clears the stored list and jumps to the question count page.
     */
    @Override
    public void onTestGenQuesLevelRequest(List chapters, String type) {
        new TestGenerator().getTestDifficultyLevels(objectListToString(chapters), type, new ResultListener() {
            @Override
            public void onWSResultFailed(String s, int errorCode) {
                if (errorCode == 401) {
                    showSessionTimeOutDialog(() -> {
                        new SignOutHelper(WSLandingActivity.this, null, null, "");
                    });
                }
                Utils.showErrorToast(WSLandingActivity.this, errorCode);
                onBottomSheetBack();
            }

            @Override
            public void onWSResultSuccess(JSONObject json, int responseCode) {
                JSONArray results = ServerResponseProcessingEngine.getJsonArray(json, "results");
                try {
                    testGenViewPager.setCurrentItem(2, true);
                    if (mTestGenChapterFrag != null) {
                        TestGenMCQTypeFragment.selectedType = null;
                        mTestGenMCQTypeFrag.onTestGenertorResponse(chapters);
                    }

                    List<WonderLabels> options = new ArrayList<>();
                    WonderLabels qo = new WonderLabels();
                    qo.setLabel("Select Test Type");
                    qo.setOptions(typeList);
                    options.add(qo);
                    mTestGenMCQTypeFrag.onTestGenQuizTypeResponse(options, "type");
                    testQuestions = new ArrayList<>();
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject json1 = results.getJSONObject(i);
                        testQuestions.add(json1);
                    }
                } catch (
                        JSONException ex) {
                    Log.e(TAG, ex.getMessage());
                }

                List<String> levels = ServerResponseProcessingEngine.processTestQuizLevelsResponse(json);
                if (levels.size() > 1) {
                    testGenDiffLevelSkip = false;
                    List<WonderLabels> levelOptions = new ArrayList<>();
                    WonderLabels qo1 = new WonderLabels();
                    qo1.setLabel("Select Difficulty Level");
                    qo1.setOptions(levels);
                    levelOptions.add(qo1);
                    mTestGenMCQTypeFrag.onTestGenQuizTypeResponse(levelOptions, "level");
                } else if (levels.size() == 1) {
                    testGenDiffLevelSkip = true;
                    TestGenSelection.setDifficultyLevel(levels.get(0));

                    onBottomSheetNext(null, "testgentypes");
                }
            }

        });
    }

    /**
     * Builds the sheet each time: it looks up the views, expands a hideable sheet and creates a
     * new adapter. Step fragments that still exist are reused. Page order is books 0, chapters 1,
     * type and level 2, question count 3, matching the page numbers used elsewhere. Swiping is
     * off, so only code changes pages, and an offscreen limit of 4 keeps all pages attached.
     */
    private void startTestGen(String source) {
        try {
            mTestGenBottomSheet = (RelativeLayout) findViewById(R.id.testgenlayoutcontainer);
            testGenViewPager = (CustomViewPager) mTestGenBottomSheet.findViewById(R.id.testgencontainer);
            bottomSheetBehavior = BottomSheetBehavior.from(mTestGenBottomSheet);
            bottomSheetBehavior.setHideable(true);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            bottomSheetBehavior.setBottomSheetCallback(new CustomBottomSheetCallBack());
            testGenAdapter = new CustomFragmentAdapter(getSupportFragmentManager());
            if (mTestGenBooksFrag == null) {
                mTestGenBooksFrag = WSTestGenBooksFragment.newInstance(source);

            }

            if (mTestGenChapterFrag == null) {
                mTestGenChapterFrag = WSTestGenChapterFragment.newInstance(source);

            }

            if (mTestGenMCQTypeFrag == null) {
                mTestGenMCQTypeFrag = WSTestGenMCQTypeNumberFragment.newInstance(source,"");

            }
            if (mTestGenNumqsFrag == null) {
                mTestGenNumqsFrag = new WSTestGenNumqsFragment();

            }

            testGenAdapter.addFragment(mTestGenBooksFrag, "");
            testGenAdapter.addFragment(mTestGenChapterFrag, "");
            testGenAdapter.addFragment(mTestGenMCQTypeFrag, "");
            testGenAdapter.addFragment(mTestGenNumqsFrag, "");
            testGenViewPager.setPagingEnabled(false);
            testGenViewPager.setAdapter(testGenAdapter);
            testGenViewPager.setOffscreenPageLimit(4);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stores the passed list first, even when it is null, then acts on the step name. testGenBooks
     * asks for chapters; testGenChapters asks for types and shows page 2; testgentypes checks the
     * selections and shows page 3. testGenQuesTypesNos and testgenqnums fetch questions and open
     * practice. Any other step shows a toast and goes back one page.
     */
    @Override
    public void onBottomSheetNext(List chapters, String step) {
        try {
            this.mTestGenBooksList = chapters;
            if (testGenViewPager != null) {
                switch (step) {
                    case "testGenBooks":
                        try {
                            // At least one book must be chosen; the chapter fragment's old data is
                            // cleared before the new request.
                            if (mTestGenBooksList != null && mTestGenBooksList.size() > 0) {
                                if (mTestGenChapterFrag != null) {
                                    mTestGenChapterFrag.onTestGenertorResponse(null);
                                }

                                onChapterListRequest();
                            } else {
                                showTopSnackBar("Please select a book.");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        break;
                    case "testGenChapters":
                        try {
                            // The loader covers only the synchronous part; the type request goes
                            // on in the background after the loader hides.
                            mainLoader.smoothToShow();
                            if (mTestGenBooksList != null && mTestGenBooksList.size() > 0) {
                                TestGenSelection.setTestType("");
                                TestGenSelection.setDifficultyLevel("");
                                onTestGenQuesTypeRequest(mTestGenBooksList);

                                testGenViewPager.setCurrentItem(2, true);
                                if (mTestGenChapterFrag != null) {
                                    WSTestGenMCQTypeNumberFragment.selectedType = null;
                                    mTestGenMCQTypeFrag.onTestGenertorResponse(mTestGenBooksList);
                                }

                            } else {
                                showTopSnackBar("Please select a chapter.");
                            }
                            mainLoader.smoothToHide();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        break;
                    case "testGenQuesTypesNos":
                        try {
                            // Chapter ids are comma-joined, so [11, 12] becomes "11,12", and sent
                            // with the chosen type, level and book id.
                            new TestGenerator().createTest(StringUtils.join(TestGenSelection.getChapterIds(), ','),
                                    TestGenSelection.getTestType(), TestGenSelection.getDifficultyLevel(), TestGenSelection.getQuestionCount(), new ResultListener() {

                                        @Override
                                        public void onWSResultFailed(String s, int errorCode) {
                                            if (errorCode == 401) {
                                                showSessionTimeOutDialog(() -> {
                                                    new SignOutHelper(WSLandingActivity.this, null, null, "");
                                                });
                                            }
                                            customSnackBar.showError(errorCode);
                                            showHideLoader(false);
                                        }

                                        @Override
                                        public void onWSResultSuccess(JSONObject json, int responseCode) {
                                            try {
                                                JSONArray results = ServerResponseProcessingEngine.getJsonArray(json, "results");
                                                JSONArray chaptersList = ServerResponseProcessingEngine.getJsonArray(json
                                                        , "chaptersList");
                                                // getString throws JSONException when isPassage is
                                                // missing; it is logged and no practice screen
                                                // opens.
                                                String isPassage = json.getString("isPassage");
                                                Intent practice = new Intent(WSLandingActivity.this, PracticeActivity.class);
                                                if (isPassage.equalsIgnoreCase("true")) {
                                                    practice.putExtra("testGenPassage", json.getString("passage"));
                                                }
                                                Log.d("ServerRespProcess: ", "is passage: " + isPassage);
                                                practice.putExtra("testGenIsPassage", isPassage);
                                                practice.putExtra("testGen", "testGen");
                                                practice.putExtra("testGenData", results.toString());
                                                practice.putExtra("testGenChaptersData", chaptersList.toString());
                                                String name = Mellevo.getInstance().getWonderPrefs().getUserName();
                                                String email = Mellevo.getInstance().getWonderPrefs().getUserEmail();
                                                // Name shown in practice: the profile name, else the
                                                // email, else "user".
                                                if (name != null && !name.equalsIgnoreCase("")) {
                                                    practice.putExtra("userName", name);
                                                } else if (email != null && !email.equalsIgnoreCase("")) {
                                                    practice.putExtra("userName", email);
                                                } else {
                                                    practice.putExtra("userName", "user");
                                                }
                                                practice.putExtra("SHOW_NEW_HEADER", true);
                                                // The sheet is torn down before practice starts, so
                                                // the generator starts fresh when the user returns.
                                                closeSingleChapTestGen();
                                                showHideLoader(false);
                                                startActivity(practice);

                                            } catch (JSONException ex) {
                                                Log.e(TAG, ex.getMessage());
                                            }
                                        }

                                    });
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        break;
                    case "testgentypes":
                        try {
                            mainLoader.smoothToShow();
                            if (TestGenSelection.getTestType() != null && !TestGenSelection.getTestType().equalsIgnoreCase("")) {
                                if (TestGenSelection.getDifficultyLevel() != null && !TestGenSelection.getDifficultyLevel().equalsIgnoreCase("")) {

                                    // Takes the first result whose diffLevel matches the chosen
                                    // level, ignoring case, and passes its count string to the
                                    // question count fragment. With no match that fragment keeps
                                    // its previous value.
                                    for (int i = 0; i < testQuestions.size(); i++) {
                                        try {
                                            if (TestGenSelection.getDifficultyLevel().equalsIgnoreCase(testQuestions.get(i).getString("diffLevel"))) {
                                                WSTestGenNumqsFragment.setupQuestionValue(testQuestions.get(i).getString("count"));
                                                break;

                                            }
                                        } catch (JSONException ex) {
                                            Log.e(TAG, "JSONException", ex);
                                        }

                                    }
                                    testGenViewPager.setCurrentItem(3, true);
                                } else {
                                    Toast.makeText(this, "Please select difficulty level.", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(this, "Please select test type.", Toast.LENGTH_SHORT).show();
                            }
                            mainLoader.smoothToHide();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        break;

                    case "testgenqnums":
                        try {
                            new TestGenerator().createTest(StringUtils.join(TestGenSelection.getChapterIds(), ','),
                                    TestGenSelection.getTestType(), TestGenSelection.getDifficultyLevel(), TestGenSelection.getQuestionCount(), new ResultListener() {

                                        @Override
                                        public void onWSResultFailed(String s, int errorCode) {
                                            if (errorCode == 401) {
                                                showSessionTimeOutDialog(() -> {
                                                    new SignOutHelper(WSLandingActivity.this, null, null, "");
                                                });
                                            }
                                            Utils.showErrorToast(WSLandingActivity.this, errorCode);
                                            showHideLoader(false);
                                        }

                                        @Override
                                        public void onWSResultSuccess(JSONObject json, int responseCode) {
                                            try {
                                                JSONArray results = ServerResponseProcessingEngine.getJsonArray(json, "results");
                                                JSONArray chaptersList = ServerResponseProcessingEngine.getJsonArray(json
                                                        , "chaptersList");
                                                String isPassage = json.getString("isPassage");
                                                Intent practice = new Intent(WSLandingActivity.this, PracticeActivity.class);
                                                if (isPassage.equalsIgnoreCase("true")) {
                                                    practice.putExtra("testGenPassage", json.getString("passage"));
                                                }
                                                Log.d("ServerRespProcess: ", "is passage: " + isPassage);
                                                practice.putExtra("testGenIsPassage", isPassage);
                                                practice.putExtra("testGen", "testGen");
                                                practice.putExtra("testGenData", results.toString());
                                                practice.putExtra("testGenChaptersData", chaptersList.toString());
                                                String name = Mellevo.getInstance().getWonderPrefs().getUserName();
                                                String email = Mellevo.getInstance().getWonderPrefs().getUserEmail();
                                                if (name != null && !name.equalsIgnoreCase("")) {
                                                    practice.putExtra("userName", name);
                                                } else if (email != null && !email.equalsIgnoreCase("")) {
                                                    practice.putExtra("userName", email);
                                                } else {
                                                    practice.putExtra("userName", "user");
                                                }
                                                practice.putExtra("SHOW_NEW_HEADER", true);
                                                closeSingleChapTestGen();
                                                showHideLoader(false);
                                                startActivity(practice);

                                            } catch (JSONException ex) {
                                                Log.e(TAG, ex.getMessage());
                                            }
                                        }

                                    });
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        break;
                    default:
                        try {
                            Toast.makeText(this, "Generate Test not Available on Selected Item.", Toast.LENGTH_SHORT).show();
                            onBottomSheetBack();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Lets the question count fragment drive the shared loader.
     */
    @Override
    public void onTestGenNumqsFragInteraction(Boolean showHideLoader) {
        showHideLoader(showHideLoader);
    }

    /**
     * Part of the question count interface; nothing happens here.
     */
    @Override
    public void onTestGenNumqsRequest() {

    }

    /**
     * Returns the count for the chosen difficulty from testQuestions, or 0 when type or level is
     * unset or no entry matches. Example: [{diffLevel "Easy", count "20"}] with level "easy"
     * returns 20.
     */
    @Override
    public int getAvailableQuestions() {
        if (TestGenSelection.getTestType() != null && !TestGenSelection.getTestType().equalsIgnoreCase("") &&
                TestGenSelection.getDifficultyLevel() != null && !TestGenSelection.getDifficultyLevel().equalsIgnoreCase("")) {
            for (int i = 0; i < testQuestions.size(); i++) {
                try {
                    if (TestGenSelection.getDifficultyLevel().equalsIgnoreCase(testQuestions.get(i).getString("diffLevel"))) {
                        return Integer.parseInt(testQuestions.get(i).getString("count"));
                    }
                } catch (JSONException ex) {
                    Log.e(TAG, "JSONException", ex);
                }

            }
        }
        return 0;
    }

    /**
     * Joins the strings with commas and no trailing comma: a comma goes before every element
     * except the first, once first is true. ["a","b","c"] becomes "a,b,c", and an empty list gives
     * "".
     */
    private String objectListToString(List<String> chapters) {
        StringBuilder builder = new StringBuilder();
        Boolean first = false;
        for (String chapter : chapters) {
            if (first) {
                builder.append(",");
            }
            builder.append(chapter);
            first = true;
        }
        return builder.toString();
    }
}
