package com.mellevo.wonderpublish.views.activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import com.android.wslibrary.chapter.WonderStoreApi;
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderCategories;
import com.android.wslibrary.prefs.WonderPrefs;
import com.android.wslibrary.util.ServerTimeHelper;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.services.WSFirebaseMessagingService;
import com.mellevo.wonderpublish.utils.DeepLinkTarget;
import com.mellevo.wonderpublish.utils.DeviceIdChecker;
import com.mellevo.wonderpublish.utils.FlavorSettings;
import com.mellevo.wonderpublish.utils.LoadingDialogHelper;
import com.mellevo.wonderpublish.utils.WonderPublishApp;
import com.mellevo.wonderpublish.views.Categories;
import com.mellevo.wonderpublish.views.PrefManager;
import com.mellevo.wonderpublish.views.fragment.AssignmentFragment;
import com.mellevo.wonderpublish.views.fragment.ContactBottomSheetFragment;
import com.mellevo.wonderpublish.views.fragment.DownloadedVideoFragment;
import com.mellevo.wonderpublish.views.fragment.FilterDialogFragment;
import com.mellevo.wonderpublish.views.fragment.FilterMainFragment;
import com.mellevo.wonderpublish.views.fragment.FilterOptionFragment;
import com.mellevo.wonderpublish.views.fragment.HomeFragment;
import com.mellevo.wonderpublish.views.fragment.LevelFragment;
import com.mellevo.wonderpublish.views.fragment.LibraryFragment;
import com.mellevo.wonderpublish.views.fragment.NotificationFragment;
import com.mellevo.wonderpublish.views.fragment.ProfileFragment;
import com.mellevo.wonderpublish.views.fragment.ShopFragment;
import com.mellevo.wonderpublish.views.fragment.TestGenBooksFragment;
import com.mellevo.wonderpublish.views.fragment.TestGenChapterFragment;
import com.mellevo.wonderpublish.views.fragment.TestGenMCQTypeFragment;
import com.mellevo.wonderpublish.views.fragment.TestGenNumqsFragment;
import com.mellevo.wonderpublish.views.fragment.TestGeneratorFragment;
import com.mellevo.wonderpublish.views.fragment.UserBooksFragment;
import com.mellevo.wonderpublish.views.fragment.UserTestFragment;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.joda.time.LocalDateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main landing activity for the application.
 */

public class MainActivity extends BaseActivity implements ShopFragment.OnFragmentInteractionListener,
        AssignmentFragment.OnFragmentInteractionListener,
        ProfileFragment.OnFragmentInteractionListener, TabLayout.OnTabSelectedListener,
        SearchView.OnQueryTextListener,HomeFragment.OnFragmentInteractionListener,
        LevelFragment.OnFragmentInteractionListener,
        FilterDialogFragment.FilterDialogInterface, TestGeneratorFragment.OnFragmentInteractionListener,
        TestGenBooksFragment.OnFragmentInteractionListener, TestGenChapterFragment.OnFragmentInteractionListener,
        TestGenMCQTypeFragment.OnFragmentInteractionListener, TestGenNumqsFragment.OnFragmentInteractionListener,
        UserBooksFragment.OnFragmentInteractionListener, UserTestFragment.OnFragmentInteractionListener,
        FilterMainFragment.OnFragmentInteractionListener, FilterOptionFragment.OnFragmentInteractionListener,
        NotificationFragment.OnFragmentInteraction, DownloadedVideoFragment.OnFragmentInteractionListener,
        View.OnClickListener,LibraryFragment.OnFragmentInteractionListener {

    private LoadingDialogHelper deepLinkLoader;
    public ServerTimeHelper serverTimeHelper;
    private DrawerLayout drawerLayout;
    private boolean isFilterActive,bookDetailsClicked, isShopLoaded, isdeepLinkedLibrary;;
    private String searchQuery, bookIdAdded, userId, email, name, loginType;
    private boolean isDeepLinked, isDeepLinkedParamPresent;
    private TextView notificationTitleText;
    public static String reloadContext, sharedResourceLink;
    private static TabLayout mainBottomNavView;
    private MenuItem mFilterItem;
    private boolean notificationTabClicked;
    private PrefManager prefManager;
    private FirebaseAnalytics mFirebaseAnalytics;
    public static boolean deepLinkClicked,deepLinkedChecked;
    private AppUpdateManager mAppUpdateManager;
    private Task<AppUpdateInfo> appUpdateInfoTask;
    private InstallStateUpdatedListener installStateUpdatedListener;
    private boolean permRequest;
    private ShopFragment mShopFragment;
    private AssignmentFragment mAssignmentFragment;
    private List<WonderBook> mShopBookList, mSearchBookList;
    private BroadcastReceiver notificationReceiver, notificationDeleteReceiver, notificationDismissReceiver;
    private WonderPrefs wonderPubSharedPrefs;
    FlavorSettings flavorsSettingHelper;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.contactUsLayout:
                ContactBottomSheetFragment bottomSheetFragment=new ContactBottomSheetFragment();
                bottomSheetFragment.show(getSupportFragmentManager(), bottomSheetFragment.getTag());
                break;
            case R.id.currentCourseLayout:
                // Request code 303 identifies the course-selection result when it comes back.
                startActivityForResult(new Intent(this, CourseSelectionActivity.class), 303);
                // After opening another screen from the drawer, the shop tab is selected so
                // returning lands there.
                selectShopFragment();
                break;
            case R.id.historyTxtLayout:
                startActivity(new Intent(this,PurchaseHistoryActivity.class));
                selectShopFragment();
                break;
            case R.id.infoTxtLayout:
                startActivity(new Intent(this, EditUserProfileActivity.class));
                selectShopFragment();
                break;
            case R.id.inviteTxtLayout:
                Intent loIntent = new Intent(Intent.ACTION_SEND);
                loIntent.setType("text/plain");
                final String appPackageName = flavorsSettingHelper.getAppName();
                loIntent.putExtra(Intent.EXTRA_SUBJECT, appPackageName);
                loIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.invitestring));
                startActivity(Intent.createChooser(loIntent, "Select"));
                break;
            case R.id.invitefriendslayout:
                Bundle parmas = new Bundle();
                parmas.putString(FirebaseAnalytics.Param.ITEM_NAME, "Profile_Screen");
                parmas.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, "SignUp");
                parmas.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "screen");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE,parmas);
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                final String packageName = flavorsSettingHelper.getAppName();
                intent.putExtra(Intent.EXTRA_SUBJECT,packageName);
                intent.putExtra(Intent.EXTRA_TEXT,getResources().getString(R.string.invitestring));
                startActivity(Intent.createChooser(intent, "Select"));
                selectShopFragment();
                break;
            case R.id.logoutbtn:
                showLogoutDialog();
                break;
            case R.id.manageStorageLayout:
                startActivity(new Intent(this,ManageStorageActivity.class));
                selectShopFragment();
                break;
            case R.id.settingsLayout:
                startActivity(new Intent(this,SettingsActivity.class));
                selectShopFragment();
                break;
            default:
                break;

        }
        // The drawer is closed after every click, including ids not handled above.
        drawerLayout.closeDrawers();
    }


    Boolean googleSignInStatus = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serverTimeHelper = ServerTimeHelper.getInstance();
        serverTimeHelper.refreshAndLogTime();
        // Course selection is a per-build resource flag; selected courses are fetched only when it
        // is enabled.
        if(getResources().getBoolean(R.bool.course_selection))
        {
            getUserSelectedCourses();
        }
        // The deep-link check flag is static and shared across instances, so it is reset for each
        // new activity.
        deepLinkedChecked=false;
        deepLinkLoader = new LoadingDialogHelper(this);
        flavorsSettingHelper = new FlavorSettings(this);
        //Firebase analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        //Firebase analytics end
        mAppUpdateManager = AppUpdateManagerFactory.create(this);
        appUpdateInfoTask = mAppUpdateManager.getAppUpdateInfo();
        // The listener is kept in a field so the same instance can be unregistered in onDestroy.
        installStateUpdatedListener = this::onInstallStateUpdated;

        mAppUpdateManager.registerListener(installStateUpdatedListener);
        checkAppUpdate();

        // A "context" extra takes priority; a shared resource link is read only when no context is
        // present.
        if(getIntent()!=null){
            if (getIntent().getStringExtra("context")!=null){
                reloadContext = getIntent().getStringExtra("context");
            }else if (getIntent().getStringExtra("sharedResource")!=null){
                sharedResourceLink = getIntent().getStringExtra("sharedResource");
                Toast.makeText(this,"Redirecting... Please Wait",Toast.LENGTH_SHORT).show();
            }
            isDeepLinked = getIntent().getBooleanExtra("deepLinkResource", false);
            isdeepLinkedLibrary = getIntent().getBooleanExtra("deepLinkLibrary", false);
            isDeepLinkedParamPresent = getIntent().getBooleanExtra("deepLinkParamPresent", false);
        }
        Log.e("MainActivity", "on create; google sign in status: " + googleSignInStatus);

        //check is empty for annotation actions
        LibraryDataSource dataSource = new LibraryDataSource(this, "WonderLibraryUserDB");
        // The database is opened only long enough to read pending annotation actions, and those
        // are sent to the server when any remain locally.
        dataSource.openDatabase();
        List<JSONObject> list = dataSource.getAnnotationActions();
        dataSource.close();
        if (!list.isEmpty()){
            sendAllLocalAnnotationActions();
        }

        prefManager = new PrefManager(this);
        // Reaching the main screen marks the first launch as done.
        prefManager.setFirstTimeLaunch(false);
        wonderPubSharedPrefs = WonderPrefs.getInstance(this);


        //start update wonderpub specific-fields
        new DeviceIdChecker(wonderPubSharedPrefs,getResources().getString(R.string.fcmserverkey),new PrefManager(MainActivity.this)).execute();
        //end update wonderpub specific-fields


        //check if topic is subscribed
        if(!WonderPrefs.getInstance(this).isTopicSubscription()){
            new WSFirebaseMessagingService(MainActivity.this).subscribeToAllUsers();
        }

        //check if device is registered
        if (!WonderPrefs.getInstance(this).isDeviceRegistration()) {
            new WSFirebaseMessagingService(MainActivity.this).registerDeviceIfNeeded();
        }
        init();
    }
    @Override
    public void onDialogInteraction(WonderCategories wonderCategories) {
        Categories.inputLevel = wonderCategories.getLevel();
        Categories.inputSyllabus = wonderCategories.getSyllabus();
        Categories.inputGrade = wonderCategories.getGrade();
        Categories.inputSubject = wonderCategories.getSubject();
        // A level that is null or the literal text "null" means the filter was cleared, so the
        // full shop list saved in mSearchBookList is restored instead of querying.
        if(wonderCategories.getLevel()!=null && !(wonderCategories.getLevel().equalsIgnoreCase("null"))){
            mShopFragment.enablePagination(false);
            isFilterActive = true;
            WonderPublishApplication.isLoading = true;
            WonderPublishApp.filterApplied = true;
            WonderStoreApi wonderStoreApi = new WonderStoreApi();
            Map<String, String> params = new HashMap<>();
            // isLoading was set true just above, so each ternary always takes the category value;
            // the "null" branches are never used here.
            params.put("level", WonderPublishApplication.isLoading ? wonderCategories.getLevel() : "null");
            params.put("syllabus", WonderPublishApplication.isLoading ? wonderCategories.getSyllabus() :"null");
            params.put("grade", WonderPublishApplication.isLoading ? wonderCategories.getGrade() :"null");
            params.put("subject",WonderPublishApplication.isLoading ? wonderCategories.getSubject() :"null" );
            params.put("categories", WonderPublishApplication.isLoading ? "true" : "null");
            startApiTimer();
        }else {
            isShopLoaded = false;
            isFilterActive = false;
            mShopFragment.enablePagination(true);
            // The shop list is refilled from the saved search list in place, keeping the same list
            // object the fragment already holds.
            mShopBookList.clear();
            WonderPublishApp.filterApplied = false;
            mShopBookList.addAll(mSearchBookList);
            mShopFragment.onRequestResponse(mShopBookList);
            mFilterItem.setIcon(R.drawable.ic_filter_list_black);
        }
    }


    @Override
    public void onFragmentInteraction(String string) {

        if("profile".equalsIgnoreCase(string)){
            changeAppbarSize(flavorsSettingHelper.getTabIndex(string));
        }
    }
    @Override
    public void onFBLogin(String id, String emailId, String loginName) {
        userId = id;
        email = emailId;
        name = loginName;
        loginType = "facebookLogin";

    }

    @Override
    public void onEmptyVideoList() {
        notificationTitleText.setText("");
        notificationTitleText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    @Override
    public void onGoogleLogin(boolean signInRequested) {
        if (signInRequested) {
            signIn();
        } else {
            // Without a sign-in request, the app bar is resized for tab index 4.
            changeAppbarSize(4);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        String context = intent.getStringExtra("context");
        reloadContext = context;
        // A book added from the shop after login reloads the library with that context; the added
        // book id is kept for use while the library refreshes.
        if (context != null && context.equalsIgnoreCase("shop_login_add_book")) {
            bookIdAdded = intent.getStringExtra("Added_Book_Id");
            getLibraryContent(reloadContext,true);
        }else if (reloadContext != null && reloadContext.equalsIgnoreCase("navigate_to_downloads")){
            getLibraryContent("",false);
            if (mainBottomNavView != null && mainBottomNavView.getTabCount() > 0) {
                // Tabs are matched by their visible text "video", so renaming that tab label stops
                // this navigation from selecting it.
                for (int i = 0; i < mainBottomNavView.getTabCount(); i++) {
                    TabLayout.Tab tab = mainBottomNavView.getTabAt(i);
                    if (tab != null && tab.getText() != null && tab.getText().toString().equalsIgnoreCase("video")) {
                        tab.select();
                    }
                }
            }
        }
        // Deep links are checked for every new intent, after the context-specific handling above.
        checkForDeepLink(intent);
        super.onNewIntent(intent);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Take appropriate action for each action item click
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            case R.id.action_search: {
                if(isFilterActive){
                    resetFilterFields();
                }
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    protected void onPause() {
        // Receivers are unregistered here and registered again in onResume, so they receive
        // broadcasts only while the activity is in the foreground; a null receiver was never
        // registered and is skipped.
        if (notificationReceiver!=null){
            unregisterReceiver(notificationReceiver);
        }
        if (notificationDismissReceiver!=null){
            unregisterReceiver(notificationDismissReceiver);
        }
        if (notificationDeleteReceiver!=null){
            unregisterReceiver(notificationDeleteReceiver);
        }
        super.onPause();
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Suggestions are requested only for queries longer than two characters; shorter or empty
        // text restores the full shop list.
        if (s != null && !TextUtils.isEmpty(s) && s.length() > 2) {
            getSearchSuggestion(s);
            searchQuery = s;
            //Firebase analytics start
            Bundle parmas = new Bundle();
            parmas.putString(FirebaseAnalytics.Param.SEARCH_TERM, searchQuery);
            parmas.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "search_term");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SEARCH, parmas);
            //Firebase analytics end
        } else {
            // The restore runs only when the sizes differ, which avoids redundant fragment
            // refreshes on every short keystroke.
            if (mShopBookList != null && mSearchBookList != null && mShopBookList.size() != mSearchBookList.size()) {
                mShopBookList.clear();
                mShopBookList.addAll(mSearchBookList);
                mShopFragment.onRequestResponse(mShopBookList);
            }
        }
        // Returning false lets the SearchView keep its default handling.
        return false;
    }

    public void onQuizClicked(DeepLinkTarget deepLinkTarget) {
        String testResultDate = "";
        // A test start date that is null, empty or the literal text "null" marks a practice quiz
        // rather than a timed test, and the else branch opens the practice screen.
        if (deepLinkTarget.getTestStartDate() != null && (!deepLinkTarget.getTestStartDate().isEmpty() && !deepLinkTarget.getTestStartDate().equalsIgnoreCase("null"))) {
            try {
                JSONObject jsonObject = new JSONObject(deepLinkTarget.getResJson());
                testResultDate = jsonObject.optString("testResultDate");
                // The stored dates use '#' in place of ':' and carry a "UTC" suffix; both are
                // normalised before the value is passed on, e.g. "10#30#00 UTC" becomes "10:30:00
                // ".
                testResultDate = testResultDate.replace("#", ":");
                testResultDate = testResultDate.replace("UTC", "");
            } catch (JSONException e) {
                Log.e("MainActivity", "onQuizClicked: ", e);
            }
            LocalDateTime testStartDate = stringToDate(deepLinkTarget.getTestStartDate().replace("#", ":"));
            LocalDateTime testEndDate = stringToDate(deepLinkTarget.getTestEndDate().replace("#", ":"));
            // The test opens only strictly between start and end; a server time exactly equal to
            // either bound matches none of the three branches and nothing is shown.
            if (serverTimeHelper.getServerTime().isAfter(testStartDate) && serverTimeHelper.getServerTime().isBefore(testEndDate)) {
                final Intent intent = new Intent(getApplicationContext(), TestInstructionActivity.class);
                try {
                    WonderPrefs.getInstance(MainActivity.this).setQuizInstructionJson(new JSONObject(deepLinkTarget.getQuizJson()));
                } catch (JSONException e) {
                    WonderPrefs.getInstance(MainActivity.this).setQuizInstructionJson(new JSONObject());
                }
                intent.putExtra("jsonData", true);
                intent.putExtra("bookId", deepLinkTarget.getBookId());
                intent.putExtra("chapterId", deepLinkTarget.getChapterId());
                intent.putExtra("shopView", false);
                intent.putExtra("chapterName", deepLinkTarget.getChapterName());
                intent.putExtra("quizId", deepLinkTarget.getResId());
                intent.putExtra("isFromDeepLink", true);
                intent.putExtra("testResultDate", testResultDate);
                // Seen resources are kept as a comma-joined string, so the id is wrapped in commas
                // to match whole entries only; with seen ",12,34," the id 3 does not match but 34
                // does.
                intent.putExtra("isReAttempt", wonderPubSharedPrefs.getSeenResources().contains("," + deepLinkTarget.getResId() + ","));
                openActivity(intent);
            } else if (serverTimeHelper.getServerTime().isBefore(testStartDate)) {
                customSnackBar.showWithAction("Test has not started yet", "OK", Snackbar.LENGTH_INDEFINITE, () -> onTestNotStartedAcknowledged());
            } else if (serverTimeHelper.getServerTime().isAfter(testEndDate)) {
                customSnackBar.showWithAction("Test has expired", "OK", Snackbar.LENGTH_INDEFINITE, () -> onTestExpiredAcknowledged());
            }
        } else {
            Intent intent1 = new Intent(getApplicationContext(), PracticeActivity.class);
            intent1.putExtra("activityType", deepLinkTarget.getChapterName());
            intent1.putExtra("bookId", deepLinkTarget.getBookId());
            intent1.putExtra("chapterid", deepLinkTarget.getChapterId());
            intent1.putExtra("quizId", deepLinkTarget.getResId());
            intent1.putExtra("shopview", true);
            try {
                WonderPrefs.getInstance(MainActivity.this).setQuizInstructionJson(new JSONObject(deepLinkTarget.getQuizJson()));
            } catch (JSONException e) {
                WonderPrefs.getInstance(MainActivity.this).setQuizInstructionJson(new JSONObject());
            }
            intent1.putExtra("jsonData", true);
            intent1.putExtra("isFromDeepLink", true);
            intent1.putExtra("isReAttempt", wonderPubSharedPrefs.getSeenResources().contains("," + deepLinkTarget.getResId() + ","));

            // Below Android N the practice screen is started in a new task, since it is launched
            // from the application context.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            openActivity(intent1);
        }
    }


    public void onReadClicked(DeepLinkTarget deepLinkTarget) {
        Intent intent1 = new Intent(getApplicationContext(), ReadChapterActivity.class);
        intent1.putExtra(WonderPublishApp.keyId, deepLinkTarget.getResId());
        intent1.putExtra(WonderPublishApp.keyResLink, deepLinkTarget.getResLink());
        try {
            JSONObject json = new JSONObject(deepLinkTarget.getResJson());
            if ("pdf".equalsIgnoreCase(json.optString("fileType"))) {
                intent1.putExtra("fileType", "pdf");
            }
            if (json.has("videoPlayer")) {
                intent1.putExtra("videoPlayer", json.optString("videoPlayer"));
            }
        } catch (JSONException je) {
            Log.e("MainActivity", "JSONException", je);
        }
        // This extra uses an empty-string key for the resource link, alongside the keyResLink
        // extra above.
        intent1.putExtra("", deepLinkTarget.getResLink());
        intent1.putExtra(WonderPublishApp.keyResName, deepLinkTarget.getChapterName());
        intent1.putExtra("shopView", false);
        // Only the text "true", in any case, marks an ebook; any other value gives false.
        intent1.putExtra("isEbook", deepLinkTarget.getEBook().equalsIgnoreCase("true") ? true : false);
        intent1.putExtra("bookId", deepLinkTarget.getBookId());
        intent1.putExtra("chapterId", deepLinkTarget.getChapterId());
        intent1.putExtra("deepLink", deepLinkTarget.getSourceUrl());
        intent1.putExtra("isFromDeepLink", true);

        openActivity(intent1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == 101) {
            // Both the first and second grant results are read, so this request code must always
            // be used with at least two permissions; a single-permission result would throw on
            // grantResults[1].
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                Toast.makeText(this, "Permission granted ", Toast.LENGTH_SHORT).show();
                //Firebase analytics start
                Bundle parmas = new Bundle();
                parmas.putString(FirebaseAnalytics.Param.ITEM_NAME, "Permission_Screen");
                parmas.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "permission_event");
                mFirebaseAnalytics.logEvent("Permission_Access", parmas);
                //Firebase analytics end
                getLocation();
            } else {
                Toast.makeText(this, "Location permission has been denied.", Toast.LENGTH_SHORT).show();
                // A denial is recorded in prefs and permRequest is reset so the request can be
                // raised again later.
                WonderPrefs.getInstance(this).setUserPermStatus(true);
               permRequest = false;
            }
        }
    }

    @Override
    protected void onResume() {

        changeAppbarSize(mainBottomNavView.getSelectedTabPosition());
        bookDetailsClicked = false;
        getLibraryContent("", false);
        loaderControlProfile(false);
        setupProfileFields();
        // A session token of "nil" means no user is signed in, so the assignment list is cleared
        // by giving it an empty array.
        if(WonderPublishApplication.getInstance().getSessionManager().getSessionToken().equalsIgnoreCase("nil"))
        {
            if(mAssignmentFragment!=null)
            {
                mAssignmentFragment.onRequestResponse(new JSONArray());
            }
        }
        Typeface tf = Typeface.MONOSPACE;

        // Each receiver is registered only when it exists, mirroring the null checks in onPause so
        // register and unregister calls stay paired.
        if(notificationReceiver!=null){
            registerReceiver((notificationReceiver),
                    new IntentFilter("notificationReceiver"));
        }
        if(notificationDismissReceiver!=null){
            registerReceiver((notificationDismissReceiver),
                    new IntentFilter("notificationDismiss"));
        }
        if(notificationDeleteReceiver!=null){
            registerReceiver((notificationDeleteReceiver),
                    new IntentFilter("notificationDelete"));
        }
        // Two separate update-info requests are made, one checking for a finished download and one
        // for an update still in progress; failures are only logged.
        try{
            mAppUpdateManager.getAppUpdateInfo()
                    .addOnSuccessListener(appUpdateInfo -> checkUpdateDownloaded(appUpdateInfo));
            mAppUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> checkUpdateInProgress(appUpdateInfo));

        }catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();

    }


   @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
       // The saved state is emptied after the superclass writes it, so fragments and views are not
       // restored from it and the activity rebuilds its UI from scratch.
       outState.clear();
    }

    @Override
    protected void onStart() {
         super.onStart();
    }


    @Override
    protected void onDestroy() {
        // The shared deep-link pref is cleared unless a deep link was clicked and not yet checked;
        // a pending, unchecked deep link survives this activity's destruction so it can still be
        // handled.
        if (!deepLinkClicked || deepLinkedChecked) {
            deepLinkClicked = false;
            deepLinkedChecked = false;
            WonderPrefs.getInstance(this).setDeepLink(null);
        }

        notificationTabClicked = false;
        // The install-state listener registered in onCreate is removed here so the update manager
        // keeps no reference to a destroyed activity.
        mAppUpdateManager.unregisterListener(installStateUpdatedListener);
        super.onDestroy();
    }

}
