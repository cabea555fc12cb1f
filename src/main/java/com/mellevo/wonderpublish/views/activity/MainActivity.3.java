package com.mellevo.wonderpublish.views.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.chapter.RequestHelper;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.prefs.WonderPrefs;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.webinterface.TaskCallback;
import com.mellevo.wonderpublish.utils.CustomViewPager;
import com.mellevo.wonderpublish.utils.DeepLinkResolver;
import com.mellevo.wonderpublish.utils.DeepLinkTarget;
import com.mellevo.wonderpublish.utils.FlavorSettings;
import com.mellevo.wonderpublish.utils.IndiaStatesData;
import com.mellevo.wonderpublish.utils.InputValidator;
import com.mellevo.wonderpublish.utils.LoadingDialogHelper;
import com.mellevo.wonderpublish.utils.SignOutHelper;
import com.mellevo.wonderpublish.views.adapters.CustomFragmentAdapter;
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

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements ShopFragment.OnFragmentInteractionListener,
        AssignmentFragment.OnFragmentInteractionListener, ProfileFragment.OnFragmentInteractionListener, TabLayout.OnTabSelectedListener
        , SearchView.OnQueryTextListener, HomeFragment.OnFragmentInteractionListener, LevelFragment.OnFragmentInteractionListener,
        FilterDialogFragment.FilterDialogInterface, TestGeneratorFragment.OnFragmentInteractionListener, TestGenBooksFragment.OnFragmentInteractionListener,
        TestGenChapterFragment.OnFragmentInteractionListener, TestGenMCQTypeFragment.OnFragmentInteractionListener, TestGenNumqsFragment.OnFragmentInteractionListener,
        UserBooksFragment.OnFragmentInteractionListener, UserTestFragment.OnFragmentInteractionListener, FilterMainFragment.OnFragmentInteractionListener,
        FilterOptionFragment.OnFragmentInteractionListener, NotificationFragment.OnFragmentInteraction, DownloadedVideoFragment.OnFragmentInteractionListener,
        View.OnClickListener, LibraryFragment.OnFragmentInteractionListener {

    public static String reloadContext;
    public static String mScreenContext;
    FlavorSettings flavorsSettingHelper;
    Toolbar mainToolbar;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private AppBarLayout mainAppBar;
    private FrameLayout mainFrameLayout;
    private List<WonderBook> mShopBookList;
    private ShopFragment mShopFragment;
    private RelativeLayout mTestGenBottomSheet;

    private FrameLayout mSettingsLayout;

    /*Navigation drawer menu layouts*/
    private FrameLayout infoTxtLayout;
    private FrameLayout historyTxtLayout;
    private FrameLayout inviteTxtLayout;
    private FrameLayout contactUsLayout;
    private FrameLayout manageStorageLayout;


    private CardView searchCardView;
    private ImageView searchImageView;
    private FrameLayout userSelectedCourseLayout;


    /*Login and signup*/
    private TextView mLogin, mSignUp;

    private TextView notificationTitleText;

    /*Original outline provider of the appbar*/
    private ViewOutlineProvider outlineProvider;

    /*Profile fragment widgets*/
    private CircleImageView profileCircleImageView;
    private TextView mProfileUserNameText, mProfileUserEmailText, mProfileUserMobileText, profilehelptext;
    private Button mLogoutButton;

    /*Google sign in*/
    private GoogleSignInClient mGoogleSignInClient;
    private GoogleSignInOptions gso;



    /*Things for Base Activity*/
    private Toolbar searchToolbar;
    private ImageView logoImageView;
    private ImageView courseSelectionItem;
    private String seingleSyllabus;
    private CustomFragmentAdapter fragmentAdapter;
    private static TabLayout mainBottomNavView;
    private NavigationView drawerNavigationView;
    private CustomViewPager fragmentViewPager;
    private JSONObject filterJson;
    private static AVLoadingIndicatorView mainLoader;
    private List<WonderBook> mLibraryBookList;
    private List<String> purchasedBookIds;
    private WonderPrefs wonderPubSharedPrefs;
    private DownloadedVideoFragment downloadedVideoFragment;
    private LoadingDialogHelper deepLinkLoader;
    private boolean isDeepLinkedParamPresent;
    private boolean isDeepLinked=false;
    private boolean isdeepLinkedLibrary=false;

    private AppUpdateManager mAppUpdateManager;
    private int inAppUpdateType = AppUpdateType.FLEXIBLE;

    private long lastClickTime = 0;

    private void init() {

        wonderPubSharedPrefs = WonderPrefs.getInstance(MainActivity.this);
        mLibraryBookList = new ArrayList<>();
        purchasedBookIds = new ArrayList<>();

        // Forcing the stored language back to "en" and relaunching means a saved "hi" preference
        // never survives startup. Because init() keeps running after finish(), views are still
        // bound in this instance until it is destroyed.
        if (wonderPubSharedPrefs.getUserLangPref().equalsIgnoreCase("hi")) {
            wonderPubSharedPrefs.setUserLangPref("en");
            Intent i = new Intent(MainActivity.this, MainActivity.class);
            // CLEAR_TOP with NEW_TASK drops this instance from the back stack, so the relaunched
            // MainActivity becomes the only copy of the screen.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        }


        mainAppBar = findViewById(R.id.mainappbar);
        mainBottomNavView = findViewById(R.id.main_bottom_navigation);

        mainToolbar = findViewById(R.id.maintoolbar);

        /*Set the custom toolbar as action bar*/
        setCourseActionBar(mainToolbar);

        drawerLayout = findViewById(R.id.activity_main);

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, mainToolbar, R.string.openDrawer, R.string.closeDrawer);
        drawerLayout.a(drawerToggle);

        // View outline providers only exist from Lollipop onward. On older devices outlineProvider
        // stays null, so any later restore of the appbar outline has to allow for that.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            outlineProvider = mainAppBar.getOutlineProvider();
        }

        drawerNavigationView = findViewById(R.id.main_nav_view);

        mainFrameLayout = findViewById(R.id.mainFrameLayout);
        if (mainFrameLayout != null) {
            // The dimming foreground is installed at alpha 0, so it starts invisible. Overlays
            // raise the alpha later to dim the content without adding another view.
            mainFrameLayout.setForeground(getResources().getDrawable(R.drawable.dimm_window_foreground));
            mainFrameLayout.getForeground().setAlpha(0);
        }

        Typeface medium = Typeface.MONOSPACE;

        mTestGenBottomSheet = findViewById(R.id.testgenlayoutcontainer);

        /*Main loading indicator*/
        mainLoader = findViewById(R.id.mainloader);

        mLogin = findViewById(R.id.shoplogin);
        mSignUp = findViewById(R.id.shopsignup);
        // The main loader is shown before any data is loaded. Whichever screen or loader control
        // runs next is responsible for hiding it.
        mainLoader.setVisibility(View.VISIBLE);

        /*FrameLayouts for drawer */
        infoTxtLayout = findViewById(R.id.infoTxtLayout);
        historyTxtLayout = findViewById(R.id.historyTxtLayout);
        inviteTxtLayout = findViewById(R.id.inviteTxtLayout);
        contactUsLayout = findViewById(R.id.contactUsLayout);
        manageStorageLayout = findViewById(R.id.manageStorageLayout);

        /*Find the logout button and user name, email and phone texts*/
        mLogoutButton = findViewById(R.id.logoutbtn);
        mProfileUserNameText = findViewById(R.id.usernametext);
        mProfileUserEmailText = findViewById(R.id.useremailtext);
        mProfileUserMobileText = findViewById(R.id.userphonetext);

        mSettingsLayout = findViewById(R.id.settingsLayout);

        profileCircleImageView = findViewById(R.id.profileimage);

        searchCardView = findViewById(R.id.searchCardView);
        notificationTitleText = findViewById(R.id.notifTitleText);
        userSelectedCourseLayout = findViewById(R.id.currentCourseLayout);

        /*Base Activity*/
        logoImageView = findViewById(R.id.logoImage);
        searchImageView = findViewById(R.id.searchIcon);
        courseSelectionItem = findViewById(R.id.courseSelectionItem);
        searchToolbar = findViewById(R.id.searchToolbar);


        searchCardView.setOnClickListener(v -> {
            // Search is opened only once filter data has arrived. A null or empty filterJson makes
            // the tap do nothing, because SearchActivity expects a "filterArray" extra.
            if (null != filterJson && filterJson.length() > 0) {
                Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                intent.putExtra("filterArray", filterJson.toString());
                startActivity(intent);
            }
        });

        searchImageView.setOnClickListener(v -> {
            // The circular reveal animation needs Lollipop. Older versions swap the appbar and
            // search toolbar visibility directly instead.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                circleReveal(R.id.searchToolbar, 1, true, true);

            } else {
                mainAppBar.setVisibility(View.GONE);
                searchToolbar.setVisibility(View.VISIBLE);
            }
        });

        /*hide course icon if app is developeed as single syllabus*/
        seingleSyllabus = getResources().getString(R.string.single_syllabus);
        // An empty single_syllabus string means several courses are available, so the course
        // picker stays active. Any non-empty value hides the picker.
        if(seingleSyllabus.isEmpty()) {
            courseSelectionItem.setOnClickListener(v -> {
                Intent courseSelectionActivityIntent = new Intent(this,
                        CourseSelectionActivity.class);
                startActivityForResult(courseSelectionActivityIntent,
                        303);

                selectShopFragment();


            });
        }
        else
        {
            courseSelectionItem.setVisibility(View.GONE);
        }

        notificationTitleText.setOnClickListener(v -> {
            // The title text doubles as a mode switch, and its wording decides the action.
            // "Select" toggles video selection, "Delete" removes the selected videos, and any
            // other non-empty text refreshes notifications. Changing these label strings changes
            // the behaviour.
            if(notificationTitleText.getText().toString().contains("Select")) {
                if (downloadedVideoFragment != null) {
                    // The checkbox icon is set to the opposite of the current selection state,
                    // because enableSelection is expected to flip that state right afterwards.
                    if(downloadedVideoFragment.getSelectionState())
                        notificationTitleText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(MainActivity.this, android.R.drawable.checkbox_off_background), null, null, null);
                    else
                        notificationTitleText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(MainActivity.this, android.R.drawable.checkbox_on_background), null, null, null);


                    downloadedVideoFragment.enableSelection(true);
                }
            }
            else if(notificationTitleText.getText().toString().contains("Delete"))
            {
                if (downloadedVideoFragment != null) {
                    downloadedVideoFragment.deleteVideos();
                }
                else
                {
                    // The -1 passed here is the same duration argument used by the other short
                    // snackbars in this class.
                    customSnackBar.show("Error while deleting videos", -1);
                }
            }
            else if(!(notificationTitleText.getText().toString().isEmpty())) {
                /*Refresh the notifications*/
                startStopNotificationLoader(true);
                refreshNotificationsList();
            }
        });

        /*Set the search toolbar*/
        setSearchtoolbar();

        /*Set onclick listeners*/
        infoTxtLayout.setOnClickListener(this);
        historyTxtLayout.setOnClickListener(this);
        inviteTxtLayout.setOnClickListener(this);
        contactUsLayout.setOnClickListener(this);
        manageStorageLayout.setOnClickListener(this);
        mLogoutButton.setOnClickListener(this);
        mSettingsLayout.setOnClickListener(this);
        userSelectedCourseLayout.setOnClickListener(this);

        // Whether the course layout is shown is decided by a build-time boolean resource, so each
        // flavor can enable or hide it without code changes.
        userSelectedCourseLayout.setVisibility(getResources().getBoolean(R.bool.course_selection) ? View.VISIBLE : View.GONE);

        drawerToggle.f();

        // An access token of "nil" marks a signed-out session. Every login check in this method
        // compares against that string without regard to case.
        if(!(WonderPublishApplication.getInstance().getSessionManager().getAccessToken().equalsIgnoreCase("nil")))
        {
            String userEmail = WonderPublishApplication.getInstance().getSessionManager().getUserEmail();
            String userId = WonderPublishApplication.getInstance().getSessionManager().getUserId();

            if(!InputValidator.isValidEmail(userEmail))
            {
                userEmail = "guest_"+userId+"@guest.example";
            }

            e.a.a.a.b.f(userId, userEmail, null);
        }
        else
        {
            // Signed-out users are all reported under the single identity "Guest" with an empty
            // email.
            e.a.a.a.b.f("Guest", "", null);
        }
        /*Set up the fragment pager and its adapter*/
        fragmentViewPager = findViewById(R.id.fragmentViewPager);
        // Swiping between pages is switched off, so the page can only change through code that
        // selects the screen, such as the bottom tabs or changeScreen.
        fragmentViewPager.setPagingEnabled(false);
        fragmentAdapter = new CustomFragmentAdapter(getSupportFragmentManager());

        profilehelptext = findViewById(R.id.profilehelptext);


        /*Configure Google sign in*/
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this,gso);

        setupFragmentSlide();

        String relaunchMessage = getIntent().getStringExtra("relaunchMessage");

        // A pending reloadContext takes priority: when it is set, no initial screen is chosen
        // here. Without it, a relaunch message comes first, then a deep link, and the shop screen
        // is the default.
        if(reloadContext==null || reloadContext.isEmpty()) {
            if (relaunchMessage != null) {
                Toast.makeText(this, relaunchMessage, Toast.LENGTH_LONG).show();
                relaunchTab(getIntent().getIntExtra("relaunchTab", 0));
            }
            else if(isDeepLinked && !isDeepLinkedParamPresent) {
                /*If a deep link is present, open the shop or the library section*/
                if ( isDeepLinked && isdeepLinkedLibrary  && (WonderPublishApplication.getInstance().getSessionManager().getAccessToken().equalsIgnoreCase("nil"))) {
                    changeScreen("shop");
                    WonderPublishApplication.getInstance().getSessionManager().setDeepLink(null);
                    controlShopLoader(false);
                } else if ( isDeepLinked && isdeepLinkedLibrary  && !(WonderPublishApplication.getInstance().getSessionManager().getAccessToken().equalsIgnoreCase("nil"))) {

                    // mScreenContext is set before changeScreen, so code reacting to the switch
                    // already sees "library".
                    mScreenContext = "library";
                    changeScreen("library");
                    WonderPublishApplication.getInstance().getSessionManager().setDeepLink(null);
                    controlLibraryLoader(false);
                } else if ( isDeepLinked && !(isdeepLinkedLibrary)) {
                    changeScreen("shop");
                    WonderPublishApplication.getInstance().getSessionManager().setDeepLink(null);
                    controlShopLoader(false);
                }


            } else {
                if (!(WonderPublishApplication.getInstance().getSessionManager().getAccessToken().equalsIgnoreCase("nil"))) {
                    changeScreen("shop");
                } else {
                    changeScreen("shop");
                }
            }
        }

        ((ViewGroup)   mainBottomNavView.getChildAt(0)).getChildAt(0).setOnClickListener(v -> {
            if(mShopFragment!=null) {

                if(mShopBookList!=null && !mShopBookList.isEmpty()) {
                    // Two taps on the first bottom tab within 500 ms scroll the shop list to the
                    // top. lastClickTime is updated on every tap, including taps that do nothing,
                    // so a double tap is always measured from the previous tap.
                    if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                        mShopFragment.scrollToTop();
                    }
                }
            }
            lastClickTime = SystemClock.elapsedRealtime();
        });

        checkForDeepLink(getIntent());
    }

    /**
     * Returns true when the book is missing from the local user library database, meaning it
     * counts only as a shop book. The database is opened on each call.
     */
    private boolean isShopBook(String bookId) {
        LibraryDataSource libraryDataSource = new LibraryDataSource(this, "WonderLibraryUserDB");
        libraryDataSource.openDatabase();

        if(libraryDataSource.getUserBook(bookId)!=null)
        {
            return  false;
        }
        return  true;
    }

    /**
     * Equal sizes are required first. After that, every shop id must appear in purchasedBookIds,
     * not in the library id list that was passed in, so the first argument is only used for its
     * size. Two empty lists return true.
     */
    private boolean isSimilarElements(List<String> mLibraryBookIdList, List<String> mShopBookIdList) {
        if(mLibraryBookIdList.size()==mShopBookIdList.size())
        {
            for(String shopBookId:mShopBookIdList)
            {
                if(!(this.purchasedBookIds.contains(shopBookId)))
                {
                    return false;
                }
            }
            return  true;
        }
        else {
            return  false;
        }
    }



    private void startUpdateIfAllowed(AppUpdateInfo appUpdateInfo)
    {
        // The update flow starts only when an update is available and the chosen type (flexible by
        // default) is allowed. Request code 999 identifies the result of the update flow.
        if(appUpdateInfo.r() == UpdateAvailability.UPDATE_AVAILABLE
                && appUpdateInfo.n(inAppUpdateType))
        {
            try {
                // A failure to send the update intent is ignored, so the app simply carries on
                // without updating.
                mAppUpdateManager.d(appUpdateInfo, inAppUpdateType, MainActivity.this, 999);
            } catch (IntentSender.SendIntentException e) {
            }
        }
    }


    private void resolveDeepLinkBook(Uri linkUri, List pathSegments) {
        deepLinkLoader.setMessage("Processing book...");
        // The resolver reports its progress through updateStatus, which may run off the UI thread.
        // That is why the status message is posted with runOnUiThread.
        DeepLinkResolver deepLinkResolver = new DeepLinkResolver(this, linkUri, new TaskCallback<DeepLinkTarget>() {
            @Override
            public void onFailure(Exception e) {
                // The exception may be null. Either way, the user falls back to the shop details
                // page for the link's bookId query parameter, and that id may itself be null.
                if(e!=null) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
                DeepLinkTarget deepLinkTarget = new DeepLinkTarget();
                deepLinkTarget.setBookId(linkUri.getQueryParameter("bookId"));
                openShopBookDetails(deepLinkTarget);
            }

            @Override
            public void updateStatus(String status) {
                runOnUiThread(() -> deepLinkLoader.setMessage(status));
            }

            @Override
            public void onSuccess(DeepLinkTarget result) {
                    deepLinkLoader.setMessage("Navigating to resource...");

                    // A null result is handled the same way as a failure, by falling back to the
                    // shop book details for the link's bookId.
                    if(result!=null) {
                        redirectToScreen(result);
                    }
                    else
                    {
                        DeepLinkTarget deepLinkTarget = new DeepLinkTarget();
                        deepLinkTarget.setBookId(linkUri.getQueryParameter("bookId"));
                        openShopBookDetails(deepLinkTarget);
                    }
            }
        });

        deepLinkResolver.execute();
    }

    /**
     * Closes the application when the device is rooted.
     */
    private void exitOnRootedDevice(DialogInterface dialog, int which) {
        this.finish();
        // System.exit ends the whole process, not just this activity, so no other screen can
        // continue running.
        System.exit(0);
    }

    private void onGoogleLogoutProfile(androidx.appcompat.app.d_2 googleSignOutDialog, View v) {
        changeScreen("profile");
        googleSignOutDialog.dismiss();
    }

    private void onInstallStateChanged(InstallState state)
    {
        // The completion prompt appears only once the flexible update has fully downloaded. Other
        // install states are ignored here.
        if(state.d()==(InstallStatus.DOWNLOADED))
            popupSnackbarForCompleteUpdate();
    }

    private void dismissQuizSnackbar() {
        customSnackBar.dismiss();
    }

    private void dismissQuizSnackbarDelayed() {
        customSnackBar.dismiss();
    }

    private void resumeInterruptedUpdate(AppUpdateInfo appUpdateInfo) {
        // An update that was started earlier and then interrupted is resumed with the same type
        // and request code 999.
        if(appUpdateInfo.r() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            try {
                mAppUpdateManager.d(appUpdateInfo, inAppUpdateType, MainActivity.this, 999);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }

    private void onUpdateDownloaded(AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.m() == InstallStatus.DOWNLOADED) {
            popupSnackbarForCompleteUpdate();
        }
    }

    private void dismissVideoSnackbar() {
        customSnackBar.dismiss();
    }

    private void completeFlexibleUpdate() {
        // This applies the update that has already been downloaded, and the app restarts as part
        // of that.
        mAppUpdateManager.a();
    }

    private void hideSearchToolbar(View v) {

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            circleReveal(R.id.searchToolbar, 1, true, false);

        } else {
            mainAppBar.setVisibility(View.VISIBLE);
            searchToolbar.setVisibility(View.GONE);
        }
    }

    private void openLocationSettings(androidx.appcompat.app.d_2 locationEnablerDialog, View v) {
        // Request code 202 marks the return from the system location settings screen.
        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 202);
        locationEnablerDialog.dismiss();
    }

    /*Handle the buttons of the logout confirmation dialog*/
    private void onLogoutConfirmed(DialogInterface dialog, int which)
    {
        switch (which){
            case DialogInterface.BUTTON_POSITIVE:
                /*Clear the session and sign out*/
                mainLoader.smoothToShow();
                // The SignOutHelper constructor performs the sign-out itself, using the loader
                // that was just shown. No reference to it is kept.
                new SignOutHelper(this, flavorsSettingHelper, mainLoader, "");
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                //No button clicked
                dialog.dismiss();
                break;
        }
    }

    /*Open contact from the session exceed dialog*/
    private void onSessionExceedContact(AlertDialog sessionExceedDialog, View v) {
        openContact();
        sessionExceedDialog.dismiss();
    }

    /*Show logout progress after the session timed out*/
    private void onSessionTimeoutLogout() {
        // The -2 duration keeps this message visible while the logout completes.
        customSnackBar.show("Logging out. Please wait...",-2);
        mainLoader.smoothToShow();
    }

    /*Users state and district*/
    private void submitUserDetails(IndiaStatesData statesDialogAdapter, TextView userDetailsDialogErrorMessage, Dialog userDetailsDialog, View userDetailsDialogView) {

        String errorMessage = validateUserDetailsSpinnersFields(statesDialogAdapter.getState(), statesDialogAdapter.getDistrict());

        // An empty error message means the state and district selections are valid. Only then is
        // the request sent. The first three arguments to the request are empty strings, and only
        // the state and district are given.
        if (errorMessage.isEmpty()) {
            userDetailsDialogErrorMessage.setVisibility(View.VISIBLE);
            userDetailsDialogErrorMessage.setText("Updating please wait...");
            userDetailsDialogErrorMessage.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.quiz_right_selection));
            final WonderPrefs sharedPrefs = Mellevo.getInstance().getDatabaseHelper();
            new RequestHelper().x("", "", "", statesDialogAdapter.getState(),
                    statesDialogAdapter.getDistrict(), new ResultListener() {
                        @Override
                        public void onWSResultFailed(String errorMessage, int responseStatus) {
                            // On failure the dialog stays open and the local preferences keep
                            // their old values, so the user can try again.
                            customSnackBar.showErrorForStatus(responseStatus);
                            return;
                        }

                        @Override
                        public void onWSResultSuccess(JSONObject jsonObject, int responseStatus) {
                            userDetailsDialog.dismiss();
                            // The state and district are saved locally only after the server
                            // accepts them, which keeps the stored values in line with the server.
                            sharedPrefs.setUserState(statesDialogAdapter.getState());
                            sharedPrefs.setUserDistrict(statesDialogAdapter.getDistrict());
                            customSnackBar.show("Details updated successfully", -1);
                        }
                    });
        } else {
            userDetailsDialogErrorMessage.setText(errorMessage);
            userDetailsDialogErrorMessage.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.quiz_wrong_selection));
            userDetailsDialogErrorMessage.setVisibility(View.VISIBLE);
        }

        return;
    }
}
