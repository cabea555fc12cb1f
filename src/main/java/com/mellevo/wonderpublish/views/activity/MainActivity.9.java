package com.mellevo.wonderpublish.views.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.TestGenApi;
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderLabels;
import com.android.wslibrary.models.WonderSession;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.services.WSFirebaseMessagingService;
import com.mellevo.wonderpublish.utils.CustomViewPager;
import com.mellevo.wonderpublish.utils.InternetConnectionChecker;
import com.mellevo.wonderpublish.utils.WonderPublishApp;
import com.mellevo.wonderpublish.views.ServerResponseProcessingEngine;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.fragment.AssignmentFragment;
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

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements
        ShopFragment.OnFragmentInteractionListener,
        AssignmentFragment.OnFragmentInteractionListener,
        ProfileFragment.OnFragmentInteractionListener,
        TabLayout.OnTabSelectedListener,
        SearchView.OnQueryTextListener,
        HomeFragment.OnFragmentInteractionListener,
        LevelFragment.OnFragmentInteractionListener,
        FilterDialogFragment.FilterDialogInterface,
        TestGeneratorFragment.OnFragmentInteractionListener,
        TestGenBooksFragment.OnFragmentInteractionListener,
        TestGenChapterFragment.OnFragmentInteractionListener,
        TestGenMCQTypeFragment.OnFragmentInteractionListener,
        TestGenNumqsFragment.OnFragmentInteractionListener,
        UserBooksFragment.OnFragmentInteractionListener,
        UserTestFragment.OnFragmentInteractionListener, FilterMainFragment.OnFragmentInteractionListener,
        FilterOptionFragment.OnFragmentInteractionListener,
        NotificationFragment.OnFragmentInteraction,
        DownloadedVideoFragment.OnFragmentInteractionListener,
        View.OnClickListener,
        LibraryFragment.OnFragmentInteractionListener{

    //region Local Variable Declaration
    public static String reloadContext;
    Boolean googleSignInStatus = false;
    private List<WonderBook> mLibraryBookList;
    private boolean isShopLoaded;
    private boolean isLibraryLoaded;
    private ImageView courseSelectionItem;
    private LibraryFragment mLibraryFragment;
    private TextView tabBadgeTxt;
    private ImageView searchImageView;
    private TextView notificationTitleText;
    private FirebaseAnalytics mFirebaseAnalytics;
    private NotificationFragment mNotificationFragment;
    private boolean notificationTabClicked;
    private ImageView logoImageView;
    private CardView searchCardView;
    private Toolbar searchToolbar;
    private AppBarLayout mainAppBar;
    private TestGenMCQTypeFragment mTestGenMCQTypeFrag;
    private TestGenChapterFragment mTestGenChapterFrag;
    private String seingleSyllabus;
    private CustomViewPager testGenViewPager;
    private boolean testGenTypeSkip;
    private boolean testGenDiffLevelSkip;
    ArrayList<JSONObject> testQuestions;
    List<String> typeList;
    private CustomViewPager fragmentViewPager;
    private ProfileFragment profileFragment;
    private boolean isLoggedIn;
    private DownloadedVideoFragment downloadedVideoFragment;
    private static TabLayout mainBottomNavView;
    private static AVLoadingIndicatorView mainLoader;
    //endregion

    @Override
    public void onStartMultipleBooksTestGen(){
        InternetConnectionChecker checker = new InternetConnectionChecker();
        // An access token equal to "nil" counts as logged out. The network check runs before the
        // login check, so an offline user sees the internet message even when logged out. Only a
        // user who is online but logged out gets the login message.
        if(!WonderPublishApplication.getInstance().getPreferenceManager().getAccessToken().equalsIgnoreCase("nil") && checker.isNetworkConnected(this)) {
            startTestGen("multiple books");
        } else if(!checker.isNetworkConnected(this)) {
            Toast.makeText(this, "Please connect to internet to access Test Generator", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Please log in to access Test Generator.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStartMultipleChaptersTestGen() {
        InternetConnectionChecker checker = new InternetConnectionChecker();
        // This uses the same gate as the multiple-books entry: logged in and online starts the
        // generator, offline wins over logged out. Here the network is checked through the
        // application context.
        if(!WonderPublishApplication.getInstance().getPreferenceManager().getAccessToken().equalsIgnoreCase("nil") && checker.isNetworkConnected(getApplicationContext())) {
            startTestGen("multiple chapters");
        } else if(!checker.isNetworkConnected(getApplicationContext())) {
            Toast.makeText(this, "Please connect to internet to access Test Generator", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Please log in to access Test Generator.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStartSingleChapterTestGen() {
        InternetConnectionChecker checker = new InternetConnectionChecker();
        // This uses the same login and network gate as the other test generator entries. Only the
        // mode string passed to startTestGen differs.
        if(!WonderPublishApplication.getInstance().getPreferenceManager().getAccessToken().equalsIgnoreCase("nil") && checker.isNetworkConnected(getApplicationContext())) {
            startTestGen("single chapter");
        } else if(!checker.isNetworkConnected(getApplicationContext())) {
            Toast.makeText(this, "Please connect to internet to access Test Generator", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Please log in to access Test Generator.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The shared loader is hidden on stop only while a Google sign-in is flagged. The flag is
        // left true afterwards, so later stops hide the loader as well.
        if(googleSignInStatus){
            mainLoader.hide();
            googleSignInStatus = true;
        }
        Log.e("MainActivity", "On Stop");
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if(tab != null) {
            // The tab title picks the branch below and must match one of the lowercase case labels
            // exactly. Any other title falls through to the default branch, which always shows
            // page 0.
            String tabTitle = tab.f().toString();
            int currentIndex = tab.e();
            // The selected index is stored on the application so the same tab can be reselected
            // later.
            WonderPublishApplication.relaunchTab = currentIndex;
            // Index 4 skips the resize here. The profile branch and the assignments fallback call
            // changeAppbarSize themselves after switching the page.
            if(currentIndex != 4){
                changeAppbarSize(currentIndex);
            }
            if(tabTitle != null)
                switch (tabTitle) {
                    case "shop":
                        if(getSupportActionBar() != null)
                            getSupportActionBar().D(null);
                        searchCardView.setVisibility(View.GONE);
                        notificationTitleText.setVisibility(View.GONE);
                        logoImageView.setVisibility(View.VISIBLE);
                        searchImageView.setVisibility(View.VISIBLE);
                        // The course selector shows only when seingleSyllabus is empty. The field
                        // must be non-null before the shop tab is selected.
                        courseSelectionItem.setVisibility(seingleSyllabus.isEmpty() ? View.VISIBLE : View.GONE);
                        fragmentViewPager.setCurrentItem(currentIndex);
                        // Shop content is requested only while isShopLoaded is false, so
                        // revisiting the tab does not refetch it.
                        if(!isShopLoaded)
                            getShopContent("shop");
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Store");
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "screen");
                        mFirebaseAnalytics.logEvent("Navigate", bundle);
                        notificationTabClicked = false;
                        break;
                    case "library":
                        notificationTabClicked = false;
                        fragmentViewPager.setCurrentItem(currentIndex);
                        // The local library database is opened on every library selection and
                        // closed below. Each branch falls through to that close because none of
                        // them returns early.
                        LibraryDataSource libraryDataSource = new LibraryDataSource(this, "WonderLibraryUserDB");
                        libraryDataSource.open();
                        List<WonderBook> userBooksList = libraryDataSource.getAllBooks();
                        if(!WonderPublishApplication.getInstance().getPreferenceManager().getAccessToken().equalsIgnoreCase("nil")) {
                            // This is the first logged-in visit with nothing in memory. It records
                            // the login, refreshes the profile fields and resets isLibraryLoaded.
                            // Books already in the local database are shown directly; otherwise
                            // the library is fetched with the true flag.
                            if(!isLoggedIn && (mLibraryBookList == null || mLibraryBookList.isEmpty())) {
                                isLoggedIn = !WonderPublishApplication.getInstance().getPreferenceManager().getAccessToken().equalsIgnoreCase("nil");
                                isLibraryLoaded = false;
                                profileFragment.setupProfileFields();
                                handleActionBarView(false);
                                if(userBooksList != null && !userBooksList.isEmpty()) {
                                    mLibraryFragment.onRequestResponse(userBooksList);
                                } else {
                                    getLibraryContent("library", true);
                                }
                            } else if(!TextUtils.isEmpty(reloadContext) && reloadContext.equalsIgnoreCase("shop_login_add_book") || WonderPublishApp.reloadLibrary) {
                                isLibraryLoaded = false;
                                WonderPublishApp.reloadLibrary = false;
                                getLibraryContent("library", true);
                            } else if(userBooksList != null) {
                                if(userBooksList.isEmpty()) {
                                    isLibraryLoaded = false;
                                    getLibraryContent("library", false);
                                } else if(mLibraryBookList == null || mLibraryBookList.isEmpty()) {
                                    mLibraryFragment.onRequestResponse(userBooksList);
                                } else {
                                    mLibraryFragment.onRequestResponse(userBooksList);
                                }
                            }
                        } else {
                            // When logged out, the fragment gets an empty list so no books stay
                            // visible.
                            mLibraryFragment.onRequestResponse(new ArrayList<WonderBook>());
                        }
                        libraryDataSource.close();
                        Bundle lbBundle = new Bundle();
                        lbBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Library");
                        lbBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "screen");
                        mFirebaseAnalytics.logEvent("Navigate", lbBundle);
                        break;
                    case "profile":
                        notificationTabClicked = false;
                        handleActionBarView(false);
                        if(!isLoggedIn) {
                            if(!WonderPublishApplication.getInstance().getPreferenceManager().getAccessToken().equalsIgnoreCase("nil"))
                                handleActionBarView(false);
                        }
                        profileFragment.setupProfileFields();
                        fragmentViewPager.setCurrentItem(currentIndex);
                        Bundle pfBundle = new Bundle();
                        pfBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Profile");
                        pfBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "screen");
                        mFirebaseAnalytics.logEvent("Navigate", pfBundle);
                        changeAppbarSize(currentIndex);
                        break;
                    case "video":
                        // If the search toolbar is showing, the main app bar is restored and the
                        // search toolbar hidden before the screen changes. The assignments and
                        // notification branches do the same.
                        if(searchToolbar != null && searchToolbar.getVisibility() == View.VISIBLE) {
                            if(mainAppBar != null)
                                mainAppBar.setVisibility(View.VISIBLE);
                            searchToolbar.setVisibility(View.GONE);
                        }
                        if(getSupportActionBar() != null)
                            getSupportActionBar().D("Downloads");
                        searchCardView.setVisibility(View.GONE);
                        notificationTitleText.setVisibility(View.GONE);
                        logoImageView.setVisibility(View.GONE);
                        searchImageView.setVisibility(View.GONE);
                        courseSelectionItem.setVisibility(View.GONE);
                        // Visibility is set to GONE a few lines up and then back to VISIBLE here,
                        // so the title text ends up visible on this tab.
                        notificationTitleText.setVisibility(View.VISIBLE);
                        // With no downloads, the title shows no text or icon. Otherwise it shows
                        // "Select" with an unchecked box drawable.
                        if(downloadedVideoFragment.isNoDownloadAvailable()) {
                            notificationTitleText.setText("");
                            notificationTitleText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        } else {
                            notificationTitleText.setText("Select");
                            notificationTitleText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, android.R.drawable.checkbox_off_background), null, null, null);

                        }
                        downloadedVideoFragment.checkForNewDownload();
                        searchImageView.setVisibility(View.GONE);
                        courseSelectionItem.setVisibility(View.GONE);
                        fragmentViewPager.setCurrentItem(currentIndex);
                        notificationTabClicked = false;
                        break;
                    case "assignments":
                        notificationTabClicked = false;
                        if(searchToolbar != null && searchToolbar.getVisibility() == View.VISIBLE) {
                            if(mainAppBar != null)
                                mainAppBar.setVisibility(View.VISIBLE);
                            searchToolbar.setVisibility(View.GONE);
                        }
                        // The assignments screen is set up only when the bottom navigation has a
                        // tab at index 1. Otherwise this branch behaves like the profile tab, down
                        // to logging "Profile" as the screen.
                        if(mainBottomNavView.getTabAt(1) != null){
                            handleActionBarView(true);
                            if(getSupportActionBar() != null)
                                getSupportActionBar().D("Assignments");
                            searchCardView.setVisibility(View.GONE);
                            notificationTitleText.setVisibility(View.GONE);
                            logoImageView.setVisibility(View.GONE);
                            searchImageView.setVisibility(View.GONE);
                            courseSelectionItem.setVisibility(View.GONE);
                            if(!isLoggedIn) {
                                if(!WonderPublishApplication.getInstance().getPreferenceManager().getAccessToken().equalsIgnoreCase("nil"))
                                    handleActionBarView(false);
                            }
                            fragmentViewPager.setCurrentItem(currentIndex);
                            Bundle asBundle = new Bundle();
                            asBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Assignments");
                            asBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "screen");
                            mFirebaseAnalytics.logEvent("Navigate", asBundle);
                            // Assignments are requested on every selection of this tab. The other
                            // tabs keep their content between visits.
                            getAssignments();
                        } else {
                            handleActionBarView(false);
                            if(!isLoggedIn) {
                                if(!WonderPublishApplication.getInstance().getPreferenceManager().getAccessToken().equalsIgnoreCase("nil"))
                                    handleActionBarView(false);
                            }
                            profileFragment.setupProfileFields();
                            fragmentViewPager.setCurrentItem(currentIndex);
                            Bundle apBundle = new Bundle();
                            apBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Profile");
                            apBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "screen");
                            mFirebaseAnalytics.logEvent("Navigate", apBundle);
                            changeAppbarSize(currentIndex);
                        }
                        break;
                    case "notification":
                        if(searchToolbar != null && searchToolbar.getVisibility() == View.VISIBLE) {
                            if(mainAppBar != null)
                                mainAppBar.setVisibility(View.VISIBLE);
                            searchToolbar.setVisibility(View.GONE);
                        }
                        if(getSupportActionBar() != null)
                            getSupportActionBar().D("Notifications");
                        notificationTitleText.setText("Refresh");
                        notificationTitleText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.ic_web_resource_refresh), null, null, null);
                        searchCardView.setVisibility(View.GONE);
                        notificationTitleText.setVisibility(View.VISIBLE);
                        logoImageView.setVisibility(View.GONE);
                        searchImageView.setVisibility(View.GONE);
                        courseSelectionItem.setVisibility(View.GONE);
                        // Notifications are marked as read only if the badge is currently visible.
                        // The badge is then hidden and reset to "0" every time. tabBadgeTxt must
                        // be non-null by then, because the later lines use it without a check.
                        if(tabBadgeTxt != null && tabBadgeTxt.getVisibility() == View.VISIBLE)
                            mNotificationFragment.markAsReadNotification();
                        // System-tray notifications from this app are cleared whenever the
                        // notification tab opens.
                        WSFirebaseMessagingService myFirebaseMessagingService = new WSFirebaseMessagingService(this);
                        myFirebaseMessagingService.cancelAllNotifications(this);
                        tabBadgeTxt.setVisibility(View.GONE);
                        tabBadgeTxt.setText("0");
                        Bundle notifyBundle = new Bundle();
                        notifyBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Notification");
                        notifyBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "screen");
                        mFirebaseAnalytics.logEvent("Navigate", notifyBundle);
                        fragmentViewPager.setCurrentItem(currentIndex);
                        // notificationTabClicked is true only after this branch. Every other tab
                        // resets it to false.
                        notificationTabClicked = true;
                        break;
                    default:
                        notificationTabClicked = false;
                        handleActionBarView(true);
                        fragmentViewPager.setCurrentItem(0);
                        break;

                }
        }
    }

    @Override
    public void onTestGenNumqsFragInteraction(Boolean showLoader) {
        // The numqs fragment decides when the shared loader is shown or hidden.
        showHideLoader(showLoader);
    }



    @Override
    public void onTestGenQuesLevelRequest(final List data, final String selectedType) {
        // Question levels are fetched for the selected items and test type. A 401 response opens
        // the session timeout dialog, and its action switches to the profile screen. The error
        // toast and the step back run for every failure, 401 included.
        new TestGenApi().fetchQuestionLevels(objectListToString(data), selectedType, new ResultListener() {
            @Override
            public void onWSResultFailed(String error, int errorCode) {
                if (errorCode == 401) {
                    MainActivity.this.showSessionTimeOutDialog(() -> {
                        if (mainBottomNavView != null)
                            MainActivity.this.changeScreen("profile");
                    });
                }
                Utils.showErrorToast(MainActivity.this, errorCode);
                onBottomSheetBack();
            }

            @Override
            public void onWSResultSuccess(JSONObject response, int errorCode) {
                JSONArray tempArray = ServerResponseProcessingEngine.getJsonArray(response, "results");
                try {
                    // This moves the test generator pager to page 2 before the fragments there are
                    // filled.
                    testGenViewPager.setCurrentItem(2, true);
                    if (mTestGenChapterFrag != null) {
                        // Clearing the static selected type keeps an earlier choice from carrying
                        // into this request.
                        TestGenMCQTypeFragment.selectedType = null;
                        mTestGenMCQTypeFrag.onTestGenertorResponse(data);
                    }
                    List<WonderLabels> labelsList = new ArrayList<>();
                    WonderLabels wonderLabels = new WonderLabels();
                    wonderLabels.setLabel("Select Test Type");
                    // typeList comes from the earlier type request, so the type picker is rebuilt
                    // with the same values.
                    wonderLabels.setValues(typeList);
                    labelsList.add(wonderLabels);
                    mTestGenMCQTypeFrag.onTestGenQuizTypeResponse(labelsList, "type");
                    // testQuestions is replaced on each success. A JSONException partway through
                    // leaves only the objects read before it.
                    testQuestions = new ArrayList<>();
                    for (int i = 0; i < tempArray.length(); i++) {
                        JSONObject tempObject = tempArray.getJSONObject(i);
                        testQuestions.add(tempObject);
                    }
                } catch (JSONException e) {
                    Log.e("MainActivity", e.getMessage());
                }
                List<String> respData = ServerResponseProcessingEngine.processTestQuizLevelsResponse(response);
                // With more than one level, the user picks a difficulty. With exactly one, it is
                // stored, the level step is marked skipped and the flow moves straight to the
                // types step. With zero levels, neither happens.
                if (respData.size() > 1) {
                    testGenDiffLevelSkip = false;
                    List<WonderLabels> labelsList = new ArrayList<>();
                    WonderLabels wonderLabels = new WonderLabels();
                    wonderLabels.setLabel("Select Difficulty Level");
                    wonderLabels.setValues(respData);
                    labelsList.add(wonderLabels);
                    mTestGenMCQTypeFrag.onTestGenQuizTypeResponse(labelsList, "level");
                } else if (respData.size() == 1) {
                    testGenDiffLevelSkip = true;
                    WonderSession.setUserType(respData.get(0));
                    onBottomSheetNext(null, "testgentypes");
                }
            }
        });
    }

    @Override
    public void onTestGenQuesTypeRequest(final List data) {
        // Question types are fetched for the selected items. Failures are handled the same way as
        // for levels: a 401 shows the session dialog, then every failure shows a toast and steps
        // back.
        new TestGenApi().fetchQuestionTypes(objectListToString(data), new ResultListener() {
            @Override
            public void onWSResultFailed(String response, int errorCode) {
                if (errorCode == 401) {
                    MainActivity.this.showSessionTimeOutDialog(() -> {
                        if (mainBottomNavView != null)
                            MainActivity.this.changeScreen("profile");
                    });
                }
                Utils.showErrorToast(MainActivity.this, errorCode);
                onBottomSheetBack();
            }

            @Override
            public void onWSResultSuccess(JSONObject response, int errorCode) {
                // typeList is kept in a field because the level response rebuilds the type picker
                // from it.
                typeList = ServerResponseProcessingEngine.processTestQuizTypesResponse(response);
                // With more than one type, the pager shows the type picker. With exactly one, the
                // type step is marked skipped, the type is stored through
                // WonderSession.setUserName, and the level request starts at once with that type.
                // With zero types, nothing further happens.
                if (typeList.size() > 1) {
                    testGenTypeSkip = false;
                    testGenViewPager.setCurrentItem(2, true);
                    if (mTestGenChapterFrag != null) {
                        TestGenMCQTypeFragment.selectedType = null;
                        mTestGenMCQTypeFrag.onTestGenertorResponse(data);
                    }
                    List<WonderLabels> labelsList = new ArrayList<>();
                    WonderLabels wonderLabels = new WonderLabels();
                    wonderLabels.setLabel("Select Test Type");
                    wonderLabels.setValues(typeList);
                    labelsList.add(wonderLabels);
                    mTestGenMCQTypeFrag.onTestGenQuizTypeResponse(labelsList, "type");
                } else if (typeList.size() == 1) {
                    testGenTypeSkip = true;
                    WonderSession.setUserName(typeList.get(0));
                    onTestGenQuesLevelRequest(data, typeList.get(0));
                }
            }
        });
    }

}
