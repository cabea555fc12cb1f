package com.mellevo.wonderpublish.views.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.AnnotationSync;
import com.android.wslibrary.chapter.LoginUtils;
import com.android.wslibrary.chapter.RegistrationApi;
import com.android.wslibrary.chapter.RequestHelper;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.prefs.WonderPrefs;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.services.WSFirebaseMessagingService;
import com.mellevo.wonderpublish.utils.DeepLinkTarget;
import com.mellevo.wonderpublish.utils.FlavorSettings;
import com.mellevo.wonderpublish.utils.InternetConnectionChecker;
import com.mellevo.wonderpublish.utils.InputValidator;
import com.mellevo.wonderpublish.utils.SignOutHelper;
import com.mellevo.wonderpublish.utils.WonderPublishApp;
import com.mellevo.wonderpublish.views.Categories;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.WonderComponentMessagingInterface;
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
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements
        ShopFragment.OnFragmentInteractionListener, AssignmentFragment.OnFragmentInteractionListener,
        ProfileFragment.OnFragmentInteractionListener, TabLayout.OnTabSelectedListener,
        SearchView.OnQueryTextListener, HomeFragment.OnFragmentInteractionListener,
        LevelFragment.OnFragmentInteractionListener,
        FilterDialogFragment.FilterDialogInterface,
        TestGeneratorFragment.OnFragmentInteractionListener,
        TestGenBooksFragment.OnFragmentInteractionListener,
        TestGenChapterFragment.OnFragmentInteractionListener,
        TestGenMCQTypeFragment.OnFragmentInteractionListener,
        TestGenNumqsFragment.OnFragmentInteractionListener,
        UserBooksFragment.OnFragmentInteractionListener,
        UserTestFragment.OnFragmentInteractionListener,
        FilterMainFragment.OnFragmentInteractionListener,
        FilterOptionFragment.OnFragmentInteractionListener, NotificationFragment.OnFragmentInteraction, DownloadedVideoFragment.OnFragmentInteractionListener,View.OnClickListener,LibraryFragment.OnFragmentInteractionListener {

    public static String mScreenContext;
    private CircleImageView profileCircleImageView;
    private TextView mProfileUserNameText, mProfileUserMobileText, mProfileUserEmailText,
            tabBadgeTxt;
    private ShopFragment mShopFragment;
    private NotificationFragment mNotificationFragment;
    private List<WonderBook> mShopBookList;
    private List<WonderBook> mSearchBookList;
    private boolean isShopLoaded;
    private MenuItem mFilterItem;
    private boolean isFilterActive;
    private FilterDialogFragment filterDialogFragment;
    private boolean notificationTabClicked;
    private WonderPrefs wonderPubSharedPrefs;
    private static TabLayout mainBottomNavView;
    private static AVLoadingIndicatorView mainLoader;
    private ObjectKey userImageGlideKey;
    private String name, wonderLoginId, email, userId, loginType;

    FlavorSettings flavorsSettingHelper;


    private void sendAllLocalAnnotationActions() {
        InternetConnectionChecker internetConnectionChecker = new
                InternetConnectionChecker();
        boolean isNetworkConnected = internetConnectionChecker.isNetworkConnected(getBaseContext());
        // Pending annotation actions are sent only with a network connection; offline they stay
        // queued for a later call.
        if (isNetworkConnected) {
            // Submit all pending annotation actions to server
            new AnnotationSync().syncPending();
        }
    }

    /**
     * Tabs 0 and 1 are fixed to shop and library; tabs 2 and 3 take their screen name from the
     * flavor settings. Other positions do nothing.
     */
    private void relaunchTab(int tabPosition){
        switch (tabPosition) {
            case 0:
                changeScreen("shop");
                break;

            case 1:
                // The library screen sets the shared screen context before switching; other tabs
                // leave it unchanged.
                mScreenContext = "library";
                changeScreen("library");
                break;

            case 2:
                changeScreen(flavorsSettingHelper.getTabName(2));
                break;

            case 3:
                changeScreen(flavorsSettingHelper.getTabName(3));
                break;
        }
    }

    /**
     * Registration is followed by login with the same login id and user id, so requestLogin relies
     * on these fields being set first.
     */
    private void registerUser() {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("name", name);
            jsonObject.put("username", wonderLoginId);
            jsonObject.put("password", userId);
            jsonObject.put("mobile", "mobile");
            // Email is sent only when present; an empty or null email is left out of the request.
            if (!TextUtils.isEmpty(email)) {
                jsonObject.put("email", email);
            }
        } catch (JSONException e) {
            Log.e("MainActivity", e.getMessage());
        }

        RegistrationApi.submitRegistration(jsonObject, new ResultListener() {
            @Override
            public void onWSResultSuccess(JSONObject jsonObject, int statusCode) {
                // A success callback can still carry the failed status, which is treated as a
                // failed registration.
                if (statusCode == WonderComponentMessagingInterface.RESULT_STATUS_FAILED) {
                    Toast.makeText(getApplicationContext(),
                            "Registration failed \n Please try after sometime.", Toast.LENGTH_SHORT).show();
                    mainLoader.hide();
                } else {
                    InternetConnectionChecker internetConnectionChecker = new
                            InternetConnectionChecker();
                    boolean isNetworkConnected = internetConnectionChecker.isNetworkConnected(getBaseContext());
                    // Connectivity is checked again before login because the device may have gone
                    // offline while registration ran.
                    if (isNetworkConnected) {
                        Toast.makeText(getApplication(), "Please Wait...", Toast.LENGTH_SHORT).show();
                        requestLogin();
                    } else {
                        Toast.makeText(getApplicationContext(), "Please Connect To Internet", Toast.LENGTH_LONG).show();
                        mainLoader.hide();
                    }
                }
            }

            @Override
            public void onWSResultFailed(String message, int statusCode) {
                Utils.showErrorToast(MainActivity.this, statusCode);
                mainLoader.hide();
            }
        });
    }

    private void requestLogin() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", wonderLoginId);
            jsonObject.put("password", userId);
        } catch (JSONException e) {
            Log.e("MainActivity", e.getMessage());
        }
        LoginUtils.loginAndSaveSession(jsonObject, new ResultListener() {
            @Override
            public void onWSResultSuccess(JSONObject responseObj, int statusCode) {
                // An empty response body counts as no login: nothing is stored and profile details
                // are not requested.
                if (responseObj.length() > 0) {
                    //Store all required values in session manager
                    WonderPublishApplication.getInstance().getSessionManager().setUserPassword(userId, getString(R.string.salt));
                    WonderPublishApplication.getInstance().getSessionManager().setAccessToken(responseObj.optString("access_token"));
                    WonderPublishApplication.getInstance().getSessionManager().setLoggedIn(true);

                    //Fetch Profile data
                    requestUserDetails();
                }
                Log.d("MainActivity", "Login response received");
            }

            @Override
            public void onWSResultFailed(String message, int statusCode) {
                // A 401 for a Google login means the email belongs to a normal account, so a
                // different message is shown; loginType must not be null here.
                if (statusCode == 401) {
                    if (loginType.equalsIgnoreCase("googleLogin")) {
                        Toast.makeText(MainActivity.this, "Please use normal login for this email Id", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Wrong Email or Password", Toast.LENGTH_LONG).show();
                    }
                } else if (statusCode == 500) {
                    Toast.makeText(getApplicationContext(), "Server Error\nPlease Try Again Later", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Something went wrong\nPlease try again later", Toast.LENGTH_LONG).show();
                }
                Log.e("MainActivity", message);
                mainLoader.hide();
            }
        });
    }

    /**
     * Fetches the logged-in user's profile and stores it in the session
     */
    private void requestUserDetails() {
        RequestHelper requestHelper = new RequestHelper();
        requestHelper.fetchUserDetails(new ResultListener() {
            @Override
            public void onWSResultSuccess(JSONObject responseObj, int statusCode) {
                try {
                    if (responseObj != null && responseObj.length() > 0) {
                        WonderPublishApplication.getInstance().getSessionManager().setUserName(responseObj.getString("name"));
                        WonderPublishApplication.getInstance().getSessionManager().setUserMobile(responseObj.getString("mobile"));
                        WonderPublishApplication.getInstance().getSessionManager().setUserId(responseObj.getString("id"));
                        WonderPublishApplication.getInstance().getSessionManager().setUserEmail(responseObj.optString("email"));
                        // The profile image URL is built from the returned "id" and "profilePic";
                        // getString throws JSONException if either is missing, which lands in the
                        // catch below and hides the loader without storing the remaining fields.
                        String profileImage = ApiEndpoints.securityBaseUrl + "funlearn/showProfileImage?id=" +
                                responseObj.getString("id") + "&fileName=" + responseObj.getString("profilePic") +
                                "&type=user&imgType=passport";
                        WonderPublishApplication.getInstance().getSessionManager().setUserImage(profileImage);
                        WonderPublishApplication.getInstance().getSessionManager().setLoginType(loginType);
                        WSFirebaseMessagingService wsFirebaseMessagingService = new WSFirebaseMessagingService(MainActivity.this);
                        wsFirebaseMessagingService.registerDeviceIfNeeded();
                        setupProfileFields();
                        // An access token of "nil" marks a session without a real login; only a
                        // real session passes the user id and an email here.
                        if(!WonderPublishApplication.getInstance().getSessionManager().getAccessToken().equalsIgnoreCase("nil")){
                            String email = WonderPublishApplication.getInstance().getSessionManager().getUserEmail();
                            String userId = WonderPublishApplication.getInstance().getSessionManager().getUserId();

                            if (!InputValidator.isValidEmail(email)) {
                                email = "guest_" + userId + "@mellevo.com";
                            }

                            e.a.a.a.b.f(userId, email, null);
                        } else {
                            e.a.a.a.b.f("Guest", "", null);
                        }

                        // A missing or empty email or mobile sends the user to UserInfoActivity
                        // with request code 888 before assignments are refreshed; both branches
                        // stop the profile loader.
                        if (WonderPublishApplication.getInstance()
                                .getSessionManager().getUserEmail() == null ||
                                WonderPublishApplication.getInstance()
                                        .getSessionManager().getUserEmail().equalsIgnoreCase("")||
                                WonderPublishApplication.getInstance()
                                        .getSessionManager().getUserMobile() == null ||
                                WonderPublishApplication.getInstance()
                                        .getSessionManager().getUserMobile().equalsIgnoreCase("")) {
                            Intent i = new Intent(MainActivity.this,
                                    UserInfoActivity.class);
                            startActivityForResult(i, 888);
                            loaderControlProfile(false);
                        } else {
                            refreshAssignments();
                            loaderControlProfile(false);
                        }
                    }
                } catch (JSONException e) {
                    Log.e("MainActivity", e.getMessage());
                    mainLoader.hide();
                }
            }

            @Override
            public void onWSResultFailed(String message, int statusCode) {
                Utils.showErrorToast(MainActivity.this, statusCode);
                mainLoader.hide();
            }
        });

    }

    private void prepareFilter(JSONObject jsonObject) {
        filterDialogFragment = new FilterDialogFragment();
        filterDialogFragment.setupFilterData(jsonObject);
        int currentTabPos = mainBottomNavView.getSelectedTabPosition();
        // The action bar is set up for the shop view only when the first tab is selected.
        handleActionBarView(currentTabPos == 0);
    }

    /**
     * Joins items with commas and no trailing separator, e.g. ["a", "b", "c"] gives "a,b,c"; an
     * empty list gives "".
     */
    private String objectListToString(List<String> list) {
        final StringBuilder builder = new StringBuilder(64);
        // Stays false until the first item is written, so the comma goes only between items.
        Boolean first = false;
        for (String item : list) {
            if (first) {
                builder.append(",");
            }
            builder.append(item);
            first = true;
        }
        return builder.toString();
    }

    private void onAudioNotificationCLicked(DeepLinkTarget deepLinkTarget) {
        boolean shopBook = isShopBook(deepLinkTarget.getBookId());
        Intent intent = new Intent(getApplicationContext(), BookContentActivity.class);
        intent.putExtra("deepLinked", true);
        intent.putExtra("book id", deepLinkTarget.getBookId());
        intent.putExtra("deepLinkedChapterId", deepLinkTarget.getChapterId());
        intent.putExtra("shop view", shopBook);
        // An empty selected chapter leaves the extra unset; a non-empty value that is not an
        // integer makes Integer.valueOf throw NumberFormatException.
        if (!deepLinkTarget.getSelectedChapter().isEmpty()) {
            intent.putExtra("selectedChapter", Integer.valueOf(deepLinkTarget.getSelectedChapter()));
        }
        intent.putExtra("chapterName", deepLinkTarget.getChapterName());
        intent.putExtra("toScreen", deepLinkTarget.getToScreen());
        // The pending deep link is cleared before the screen opens, so it is handled once and not
        // replayed on the next launch.
        WonderPrefs.getInstance(getApplicationContext()).setPendingDeepLink(null);
        openActivity(intent);
    }

    /**
     * Starting the activity also stops the deep link loader, so every deep link path that opens a
     * screen should go through here.
     */
    private void openActivity(Intent intent) {
        startActivity(intent);
        startStopDeepLinkLoader(false);
    }

    private void popupSnackbarForCompleteUpdate() {
        try {
            // The restart snackbar stays until the user acts on it; the action completes the
            // downloaded update.
            customSnackBar.showWithAction("An update has just been downloaded.\nRestart to update", "RESTART",
                    Snackbar.LENGTH_INDEFINITE, () -> completeAppUpdate());
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the screen a deep link points to. When login is required and the user
     * has no session, the user is signed out instead.
     */
    private void redirectToScreen(DeepLinkTarget deepLinkTarget) {
        boolean forceLogin = getResources().getBoolean(R.bool.force_login);
        // Content opens when neither forced login flag is set, or when the session holds a token
        // other than "nil". Otherwise the user is signed out and told the session expired.
        if ((!forceLogin && !getResources().getBoolean(R.bool.force_mobile_login))
                || !WonderPublishApplication.getInstance().getSessionManager().getAccessToken().matches("nil")) {
            switch (deepLinkTarget.getResourceType()) {
                case "CHAPTERLIST":
                case "BOOKDETAILS":
                    openShopBookDetails(deepLinkTarget);
                    break;
                case "AUDIOLINK":
                    onAudioNotificationCLicked(deepLinkTarget);
                    break;
                case "Multiple Choice Questions":
                    onQuizClicked(deepLinkTarget);
                    break;
                case "Notes":
                    onReadClicked(deepLinkTarget);
                    break;
                case "KeyValues":
                    break;
                case "Reference Web Links":
                    onWebLinkClicked(deepLinkTarget);
                    break;
                case "Reference Videos":
                    onVideoClicked(deepLinkTarget.getVideoLink(), deepLinkTarget.getVideoTitle(),
                            deepLinkTarget.getVideoId());
                    break;
                // Any resource type not listed throws, so a new deep link type must get a case
                // here or the activity will crash. "KeyValues" is accepted but opens nothing.
                default:
                    throw new IllegalStateException("Unexpected value: " + deepLinkTarget.getResourceType());
            }
        } else {
            startStopDeepLinkLoader(false);
            new SignOutHelper(this, flavorsSettingHelper, mainLoader, "");
            Toast.makeText(this, "Session expired please login.", Toast.LENGTH_SHORT).show();
        }
    }

    private void resetFilterFields() {
        Categories.inputLevel = null;
        Categories.inputSyllabus = null;
        Categories.inputGrade = null;
        Categories.inputSubject = null;
        isShopLoaded = false;
        isFilterActive = false;
        WonderPublishApp.filterApplied = false;
        // Clearing the filter restores pagination and the unfiltered list kept in mSearchBookList,
        // then pushes it to the shop fragment. mShopFragment, mFilterItem and both lists must
        // already be set.
        mShopFragment.enablePagination(true);
        mFilterItem.setIcon(R.drawable.ic_filter_list_black);
        // Clearing before addAll keeps items from appearing twice.
        mShopBookList.clear();
        mShopBookList.addAll(mSearchBookList);
        mShopFragment.onRequestResponse(mShopBookList);
    }

    private void selectShopFragment() {
        // The shop tab is selected after half a second, not at once; getTabAt returns null when
        // tab 0 does not exist, which is checked first.
        final Handler handler = new Handler();
        handler.postDelayed(() -> {
            if (mainBottomNavView.getTabAt(0) != null) {
                mainBottomNavView.getTabAt(0).select();
            }
        }, 500);
    }

    private void setCourseActionBar(Toolbar toolbar) {
        // The toolbar is installed only once; a later call keeps the existing action bar.
        if (getSupportActionBar() == null) {
            setSupportActionBar(toolbar);
        }
    }

    private void setUpProfileData() {
        if (wonderPubSharedPrefs != null) {
            String UserName, UserEmail, UserMobile;
            UserName = wonderPubSharedPrefs.getUserName();
            UserEmail = wonderPubSharedPrefs.getUserEmail();
            UserMobile = wonderPubSharedPrefs.getUserMobile();


            // The literal text "null" is treated like a missing value and hides the field.
            if (UserName == null || UserName.isEmpty() || UserName.equalsIgnoreCase("null")) {
                mProfileUserNameText.setText("");
                mProfileUserNameText.setVisibility(View.GONE);
            } else {
                mProfileUserNameText.setVisibility(View.VISIBLE);
                mProfileUserNameText.setText(UserName);
            }


            if (UserMobile == null || UserMobile.isEmpty() || UserMobile.equalsIgnoreCase("null")) {
                mProfileUserMobileText.setText("");
                mProfileUserMobileText.setVisibility(View.GONE);
            } else {
                mProfileUserMobileText.setVisibility(View.VISIBLE);
                mProfileUserMobileText.setText(UserMobile);
            }


            if (UserEmail == null || UserEmail.isEmpty() || UserEmail.equalsIgnoreCase("null")) {
                mProfileUserEmailText.setText("");
                mProfileUserEmailText.setVisibility(View.GONE);
            } else {

                if(UserEmail.startsWith("Google") || UserEmail.startsWith("google")){
                    UserEmail = UserEmail.substring(6);
                }
                mProfileUserEmailText.setVisibility(View.VISIBLE);
                mProfileUserEmailText.setText(UserEmail);
            }

            if(!WonderPublishApplication.getInstance().getSessionManager().getAccessToken().equalsIgnoreCase("nil")) {
                // A fresh time-based signature makes Glide skip its cached copy and reload the
                // image. The key is cleared after the load, so every call builds a new one and
                // reloads.
                if (userImageGlideKey == null) {
                    userImageGlideKey = new ObjectKey(System.currentTimeMillis());
                }
                Glide.with(getApplicationContext()).load(wonderPubSharedPrefs.getUserImage())
                        .placeholder(R.drawable.book_cover_placeholder).diskCacheStrategy(DiskCacheStrategy.ALL).
                        signature(userImageGlideKey).into(profileCircleImageView);
                userImageGlideKey = null;
            }
        } else {
            // With no prefs yet, they are fetched and the method runs once more; the second call
            // takes the non-null branch, so this recurses at most once.
            wonderPubSharedPrefs = WonderPrefs.getInstance(this);
            setUpProfileData();
        }

    }

    private void notificationDismissed() {
        if (tabBadgeTxt != null) {
            tabBadgeTxt.setVisibility(View.VISIBLE);
            // The badge text must always hold an integer; parseInt throws on empty or other text.
            // The count never drops below zero, and reaching zero hides the badge and marks
            // notifications as read.
            if (Integer.parseInt(tabBadgeTxt.getText().toString()) > 0) {
                tabBadgeTxt.setText(String.valueOf(Integer.parseInt(tabBadgeTxt.getText().toString()) - 1));
            }
            if (Integer.parseInt(tabBadgeTxt.getText().toString()) == 0) {
                tabBadgeTxt.setVisibility(View.GONE);
                mNotificationFragment.markAsReadNotification();
            }
        }
    }

    private void notificationRead(String notificationId) {
        // Notifications are marked read before the badge is touched, and again if the count
        // reaches zero.
        mNotificationFragment.markAsReadNotification();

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
    }

    private void refreshNotificationBadge() {
        if (tabBadgeTxt != null) {
            // While the notification tab is open the count is not raised, and the new notification
            // is marked read at once.
            if (!notificationTabClicked) {
                tabBadgeTxt.setVisibility(View.VISIBLE);
                tabBadgeTxt.setText(String.valueOf(Integer.parseInt(tabBadgeTxt.getText().toString()) + 1));
            }
        }
        // The fragment is told about the notification even when no badge view exists.
        mNotificationFragment.onReceiveNotification();
        if (notificationTabClicked) {
            mNotificationFragment.markAsReadNotification();
        }
    }

}
