package com.mellevo.wonderpublish.views.activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import com.android.wslibrary.processing.NetworkChecker;
import com.android.wslibrary.processing.WSResponseParser;
import com.android.wslibrary.chapter.RequestHelper;
import com.android.wslibrary.models.ChapterElementsModel;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderQuizFinder;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.tabs.TabLayout;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.utils.CustomBottomSheetBehavior;
import com.mellevo.wonderpublish.utils.LoadingDialogHelper;
import com.mellevo.wonderpublish.utils.DeepLinkTarget;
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
import java.util.List;
import org.joda.time.LocalDateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the main screen. It hosts the shop, library, notification, test-generator and filter
 * fragments, acts as their shared callback target, and handles deep-linked videos, web links and
 * book details.
 */
public class MainActivity extends BaseActivity implements
        ShopFragment.OnFragmentInteractionListener, AssignmentFragment.OnFragmentInteractionListener,
        ProfileFragment.OnFragmentInteractionListener, TabLayout.OnTabSelectedListener, SearchView.OnQueryTextListener,
        HomeFragment.OnFragmentInteractionListener, LevelFragment.OnFragmentInteractionListener,
        FilterDialogFragment.FilterDialogInterface, TestGeneratorFragment.OnFragmentInteractionListener,
        TestGenBooksFragment.OnFragmentInteractionListener, TestGenChapterFragment.OnFragmentInteractionListener,
        TestGenMCQTypeFragment.OnFragmentInteractionListener, TestGenNumqsFragment.OnFragmentInteractionListener,
        UserBooksFragment.OnFragmentInteractionListener, UserTestFragment.OnFragmentInteractionListener,
        FilterMainFragment.OnFragmentInteractionListener, FilterOptionFragment.OnFragmentInteractionListener,
        NotificationFragment.OnFragmentInteraction, DownloadedVideoFragment.OnFragmentInteractionListener, View.OnClickListener, LibraryFragment.OnFragmentInteractionListener {

    private static boolean mUserLoggedIn = false;

    private NotificationFragment mNotificationFragment;

    private MenuItem mSearchItem;
    private String wonderLoginId, name, email, userId;

    private boolean isAssigmentCalled;
    private Toolbar searchToolbar;
    
    private static AVLoadingIndicatorView mainLoader;

    private BottomSheetBehavior testGenBooksBottomSheetBehavior;

    private String asyncTaskStatus;

    private boolean notificationTabClicked = false;
    private boolean isLibraryLoading = false;

    private LoadingDialogHelper deepLinkLoader;
    private AppBarLayout mainAppBar;
    private TextView tabBadgeTxt;

    public com.android.wslibrary.util.ServerTimeHelper serverTimeHelper;
    private ShopFragment mShopFragment;
    private boolean isLibraryLoaded;

    // ----------------------------------------------------------------
    // Library Loading
    // ----------------------------------------------------------------

    /**
     * AsyncTask that loads library content in background via LibraryRepository.
     */
    private class GetLibraryContentTask extends AsyncTask<JSONObject, Integer, String> {

        @Override
        protected String doInBackground(JSONObject... jLibraries) {
            // The status is reset on every run. The value returned is whatever it holds when this
            // method returns, so a listener that sets it later is not reflected in onPostExecute.
            asyncTaskStatus = "none";
            // This is set on the background thread and cleared only in onPostExecute, so it stays
            // true for the whole run, including a run that failed on bad JSON.
            isLibraryLoading = true;

            // With no argument, nothing is loaded and the task reports "none".
            if (jLibraries.length > 0) {
                try {
                    JSONObject jLibrary = jLibraries[0];
                    String context = jLibrary.getString("context");
                    boolean isAddBookToLibrary = jLibrary.getBoolean("isAddBookToLibrary");

                    // When a book has just been added, server time is refreshed before the library
                    // is loaded.
                    if (isAddBookToLibrary)
                        serverTimeHelper.refreshAndLogTime();

                    // A full load is done for notification refreshes, the first load and newly added books
                    boolean isFullLoad = context.equalsIgnoreCase("refreshNotification") || !isLibraryLoaded
                            || isAddBookToLibrary;

                    if (!isFullLoad && context.equalsIgnoreCase("library_testgen")) {
                        // Load for TestGen, then hand the book list to the open chapter screen
                        try {
                            asyncTaskStatus = "library_testgen";
                            new com.android.wslibrary.chapter.LibraryRepository().loadLibraryContent(
                                    isAddBookToLibrary,
                                    new com.android.wslibrary.callbacks.BookResultListener() {
                                        @Override
                                        public void onWSBookResultFailed(String errorMsg, int errorCode) {
                                            asyncTaskStatus = "library_testgen Failed";
                                            // Closing the chapter screen and showing the error
                                            // toast both touch views, so they are posted to the UI
                                            // thread.
                                            runOnUiThread(() -> {
                                                closeSingleChapTestGen();
                                                Utils.showErrorToast(MainActivity.this, errorCode);
                                            });
                                        }

                                        @Override
                                        public void onWSBookResultSuccess(List<WonderBook> data, int requestCode) {
                                            // Slot zero is replaced with a finder built from the
                                            // new book list. Any earlier contents of the slot are
                                            // dropped.
                                            WonderPublishApplication.getInstance().setSlotData(new WonderQuizFinder(data), WonderPublishApplication.SLOT_ZERO);
                                            asyncTaskStatus = "library_testgen Success";
                                            runOnUiThread(() -> onBooksListRequest());
                                        }
                                    });
                        } catch (Exception e) {
                            Log.e("MainActivity", "doInBackground: ", e);
                        }
                    } else if (isFullLoad) {
                        // Full load: get books and purchased book ids using LibraryRepository
                        try {
                            asyncTaskStatus = "refreshNotification";
                            new com.android.wslibrary.chapter.LibraryRepository().loadLibraryContentWithBooks(
                                    isAddBookToLibrary,
                                    new com.android.wslibrary.callbacks.BookChaptersResultListener() {
                                        @Override
                                        public void onWSBookResultFailed(String message, int errorCode) {
                                            asyncTaskStatus = "refreshNotification Failed";
                                        }

                                        @Override
                                        public void onWSBookResultSuccess(List<WonderBook> bookList, List<String> listPurchaseBookID, int requestCode) {
                                            // Slot zero is refreshed on a full load too, so both
                                            // paths leave the same kind of data in that slot.
                                            WonderPublishApplication.getInstance().setSlotData(new WonderQuizFinder(bookList), WonderPublishApplication.SLOT_ZERO);

                                            // Notifications are re-fetched only while a
                                            // notification fragment exists.
                                            if (mNotificationFragment != null) {
                                                getNotifications();
                                            }
                                            asyncTaskStatus = "refreshNotification Success";

                                            // Update shop fragment on UI thread
                                            runOnUiThread(() -> {
                                                // The book count and purchased ids are pushed only
                                                // when the shop fragment exists. Otherwise this
                                                // result is not kept for the shop.
                                                if (mShopFragment != null) {
                                                    mShopFragment.setLibraryBooksCount(bookList.size());
                                                    updatePurchaseBookIds(listPurchaseBookID);
                                                }
                                            });
                                        }
                                    });
                        } catch (Exception e) {
                            Log.e("MainActivity", "doInBackground: ", e);
                        }
                    }
                } catch (JSONException e) {
                    // A missing "context" or "isAddBookToLibrary" key lands here. No load is
                    // started and the status stays "none".
                    Log.e("MainActivity", "doInBackground: ", e);
                }
            }
            return asyncTaskStatus;
        }

        @Override
        protected void onPostExecute(String asyncStatus) {
            try {
                // This runs on the UI thread and always ends the loading state, even when the
                // status string is "none".
                isLibraryLoading = false;
                Log.d("getLibraryContent", "---------------onPostExecute asyncTaskStatus : ---------------   " + asyncStatus);
            } catch (Exception e) {
                Log.e("MainActivity", "onPostExecute: ", e);
            }
        }
    }

    @Override
    public void onTestGenNumqsRequest() {
    }


    public void setupProfileFields() {
        // A user id equal to "nil", ignoring case, counts as logged out. The flag is static, so
        // every instance of this activity shares it.
        mUserLoggedIn = !WonderPublishApplication.getInstance().getLoggedInUser().getUserId().equalsIgnoreCase("nil");
        setUpProfileData();
    }

    public void setSearchtoolbar() {
        if (searchToolbar != null) {
            searchToolbar.inflateMenu(R.menu.search_menu);
            Menu search_menu = searchToolbar.getMenu();
            searchToolbar.setBackgroundColor(getResources().getColor(R.color.white));
            searchToolbar.setNavigationOnClickListener(v -> onSearchToolbarNavigationClicked(v));
            mSearchItem = search_menu.findItem(R.id.action_filter_search);
            mSearchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    // On Lollipop and later, the toolbar is hidden with a circular reveal. Older
                    // versions swap visibility directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        circleReveal(R.id.searchToolbar, 1, true, false);
                    } else {
                        mainAppBar.setVisibility(View.VISIBLE);
                        searchToolbar.setVisibility(View.GONE);
                    }

                    // Returning false here would keep the search view from collapsing.
                    return true; // Return true to collapse action view
                }

                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return true; // Return true to expand action view
                }
            });
            initSearchView(search_menu);
        }else{
            Log.d("toolbar", "setSearchtollbar: NULL");
        }
    }

    public void showNoNetDialog(String tag) {
        AlertDialog.Builder builder;
        // From API 22, the device-default light alert theme is used for the dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        // A tag that is null, or that is neither "add" nor "view", shows no dialog.
        if (tag != null && tag.equalsIgnoreCase("add")) {
            builder.setTitle("No Internet")
                    .setMessage("Adding videos will work only when you are online.")
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> dialog.dismiss())
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .show();
        } else if (tag != null && tag.equalsIgnoreCase("view")) {
            builder.setTitle("No Internet")
                    .setMessage("Videos will not be downloaded with the book.\nVideos will work only when you are online.")
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> dialog.dismiss())
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .show();
        }
    }

    public void showHideLoader(Boolean loader) {
        if (loader) {
            mainLoader.smoothToShow();
        } else {
            mainLoader.smoothToHide();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    // ----------------------------------------------------------------
    // Video / WebLink handling
    // ----------------------------------------------------------------

    public void onVideoClicked(String resourceLink, String resourceName, String resourceSubject) {
        // From Shop
        NetworkChecker mNetworkChecker = new NetworkChecker();
        ChapterElementsModel mModel = WSResponseParser.fromJson(resourceSubject, ChapterElementsModel.class);

        // Offline, this method does nothing and shows no message.
        if (mNetworkChecker.isNetworkAvailable(getApplicationContext())) {
            // A "custom" link plays inside the app's player. Any other link is handed to an
            // external viewer for the YouTube URL.
            if (resourceLink.equalsIgnoreCase("custom")) {
                // Start times arrive with "#" in place of ":", so "10#30" becomes "10:30" before
                // it is parsed.
                String startTimeOfTest = mModel.getTestStartDate().replace("#", ":");
                if (startTimeOfTest != null && !startTimeOfTest.isEmpty()) {
                    LocalDateTime localTestStartTime = stringToDate(startTimeOfTest);
                    // The delay is the test start minus server time, in milliseconds. For example,
                    // a start at 10:30:00 with server time 10:31:00 gives -60000, so the video
                    // plays. If the date cannot be parsed the delay is 0, which counts as not
                    // started.
                    long startTime = localTestStartTime != null ? (localTestStartTime.toDateTime().getMillis() -
                            serverTimeHelper.getServerTime().toDateTime().getMillis()) : 0;
                    // Only a strictly negative delay opens the player. A start exactly at server
                    // time still shows the snackbar.
                    if (startTime < 0) {
                        stopAudio();
                        Intent intent = new Intent(getApplicationContext(), CustomMediaPlayer.class);
                        intent.putExtra("videoUrl", "http://www.youtube.com/watch?v=" + resourceName);
                        intent.putExtra("shopView", true);
                        intent.putExtra("intent", "videos");
                        intent.putExtra("resLink", resourceName);
                        intent.putExtra("chapterDetail", mModel);
                        intent.putExtra("isFromDeepLink", true);
                        openActivity(intent);
                    } else {
                        customSnackBar.showActionSnackBar("Video has not started", "OK", BaseTransientBottomBar.LENGTH_INDEFINITE,
                                () -> onVideoNotStartedAction());
                    }
                } else {
                    stopAudio();
                    Intent intent = new Intent(getApplicationContext(), CustomMediaPlayer.class);
                    intent.putExtra("videoUrl", "http://www.youtube.com/watch?v=" + resourceName);
                    intent.putExtra("shopView", true);
                    intent.putExtra("intent", "videos");
                    intent.putExtra("resLink", resourceName);
                    intent.putExtra("chapterDetail", mModel);
                    intent.putExtra("isFromDeepLink", true);
                    openActivity(intent);
                }
            } else {
                stopAudio();
                Intent youtubeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + resourceName));
                // If no installed app can handle the view intent, the same URL is opened in the
                // in-app web view.
                try {
                    openActivity(youtubeIntent);
                } catch (ActivityNotFoundException ex) {
                    Intent intent = new Intent(getApplicationContext(), WebLinkResourceWebView.class);
                    intent.putExtra("resourceUrl_View", "http://www.youtube.com/watch?v=" + resourceName);
                    intent.putExtra("shopView", true);
                    intent.putExtra("intent", "videos");
                    intent.putExtra("isFromDeepLink", true);
                    openActivity(intent);
                }
            }
        }
    }

    public void onWebLinkClicked(DeepLinkTarget deepLinkTarget) {
        NetworkChecker mNetworkChecker = new NetworkChecker();
        if (mNetworkChecker.isNetworkAvailable(getApplicationContext())) {

            String webLinkUrl = deepLinkTarget.getWebLink();
            Log.d("MainActivity", "Weblink: " + webLinkUrl);

            if (!webLinkUrl.contains("http") && !webLinkUrl.contains("https")) {
                webLinkUrl = "http://" + webLinkUrl;
            }
            if (webLinkUrl.contains("http#")) {
                webLinkUrl = webLinkUrl.replaceAll("http#", "http:");
            } else if (webLinkUrl.contains("https#")) {
                webLinkUrl = webLinkUrl.replaceAll("https#", "https:");
            }

            Intent intent = new Intent(getApplicationContext(), WebLinkResourceWebView.class);
            intent.putExtra("resourceUrl_View", webLinkUrl);
            intent.putExtra("shopView", true);
            intent.putExtra("intent", "webref");
            intent.putExtra("bookId", deepLinkTarget.getBookId());
            intent.putExtra("isFromDeepLink", true);
            openActivity(intent);
        }
    }

    /**
     * The book details screen opens marked as deep-linked and not in publish mode.
     */
    public void openShopBookDetails(DeepLinkTarget deepLinkTarget){
        Intent bookDetails = new Intent(getApplicationContext(), ShopBookDetailsActivity.class);
        bookDetails.putExtra("bookId", deepLinkTarget.getBookId());
        bookDetails.putExtra("shop view", true);
        bookDetails.putExtra("deepLinked", true);
        bookDetails.putExtra("openPublish", false);
        openActivity(bookDetails);
    }

    // ----------------------------------------------------------------
    // Domain callback overrides
    // ----------------------------------------------------------------

    @Override
    public void refreshAssignments() {
        isAssigmentCalled = false;
        getAssignments();
    }

    @Override
    public void refreshCategories() {
        getFilterCategories();
    }

    @Override
    public void refreshNotificationsList() {
        // The "refreshNotification" context forces a full library load, and that load is what
        // re-fetches notifications.
        getLibraryContent("refreshNotification", true);
    }

    @Override
    public void showSessionTimeoutDialog() {
        showSessionTimeOutDialog(() -> onSessionTimeoutConfirmed());
    }

    public void startStopNotificationLoader(boolean isStart) {
        // The helper is created on first use in both branches, so a dismiss that comes before any
        // show still has an instance to call.
        if (isStart) {
            if (deepLinkLoader == null) {
                deepLinkLoader = new LoadingDialogHelper(this);
            }
            deepLinkLoader.showLoader("notification");
        } else {
            if (deepLinkLoader == null) {
                deepLinkLoader = new LoadingDialogHelper(this);
            }
            deepLinkLoader.dismissDialog();
        }
    }

    @Override
    public void onBoardSelected(String board) {
    }

    @Override
    public void onChildFragmentInteraction(Uri uri) {
    }

    @Override
    public void onClassSelected(String className) {
    }

    @Override
    public void onClickApply() {
    }

    @Override
    public void onClickClear() {
    }

    @Override
    public void onClickClose() {
    }

    @Override
    public void onFilterBackPressed() {
    }

    @Override
    public void onFilterOptionClick(int position, String option) {
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    @Override
    public void onLevelSelected(int level) {
    }

    @Override
    public void onOptionSelected(int position, boolean isSelected) {
    }

    @Override
    public void onSubjectSelected(String subject) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTestGenFragmentInteraction(Uri uri) {
    }

    private interface LibraryBookListCallback {
        void libraryBookListCallBack(List<WonderBook> bookList);
    }

    class CustomBottomSheetCallBack extends BottomSheetBehavior.BottomSheetCallback {

        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            switch (newState) {
                case BottomSheetBehavior.STATE_EXPANDED:
                    // Swiping is turned on only after the sheet is fully expanded, and only when
                    // the behavior is the custom subclass.
                    if (testGenBooksBottomSheetBehavior instanceof CustomBottomSheetBehavior) {
                        ((CustomBottomSheetBehavior) testGenBooksBottomSheetBehavior).setSwipeable(true);
                    }
                    break;
            }
        }
        @Override
        public void onSlide(View bottomSheet, float slideOffset) {

        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.new_ui_nav_drawer;
    }

    @Override
    public void showShop() {
        changeScreen("shop");
    }

    @Override
    public void updateBadge(int notificationCount) {

        // The badge is shown only for a positive count while the notification tab has not been
        // clicked. A count of zero leaves any badge that is already visible in place.
        if (!notificationTabClicked && tabBadgeTxt != null && notificationCount > 0) {
            tabBadgeTxt.setVisibility(View.VISIBLE);
            tabBadgeTxt.setText("" + notificationCount);
        }
    }

    private void verifySessionCount(String id) {
        // The session check uses the stored login id, not the argument.
        new RequestHelper().checkSessionCount(wonderLoginId, new com.android.wslibrary.callbacks.ResultListener() {
            @Override
            public void onWSResultFailed(String errorMessage, int requestCode) {
                // On failure the loader is hidden at once and an error toast is shown for the
                // returned code.
                mainLoader.hide();
                Utils.showErrorToast(MainActivity.this, requestCode);
            }

            @Override
            public void onWSResultSuccess(JSONObject resultObj, int requestCode) {
                try {
                    // Any allowLogin text containing "not" blocks login. "not exist" means an
                    // unknown user, and every other refusal shows the session-limit dialog with
                    // the server's device count.
                    if (!resultObj.optString("allowLogin").contains("not")) {
                        if (resultObj.optString("otpDone") == null && resultObj.optString("otpDone").equalsIgnoreCase("null")
                                && resultObj.optString("otpDone").equalsIgnoreCase("false")
                                && getResources().getBoolean(R.bool.required_mobile_verification)) {
                            // If OTP needs to be verified to continue for login
                            resultObj.put("loginId", wonderLoginId);
                            resultObj.put("process", "login");
                            resultObj.put("name", name);
                            resultObj.put("mobile", "");
                            resultObj.put("email", email);
                            resultObj.put("password", userId);
                            Intent otpIntent = new Intent(MainActivity.this, MobileConfirmationActivity.class);
                            otpIntent.putExtra("jsonData", resultObj.toString());
                            // The result of the confirmation screen comes back under request code
                            // 777.
                            startActivityForResult(otpIntent, 777);
                        } else {
                            // To continue Login (Success Case)
                            requestLogin();
                        }
                    } else {
                        if (resultObj.optString("allowLogin").contains("not exist")) {
                            Toast.makeText(MainActivity.this, "This user does not exist", Toast.LENGTH_SHORT).show();
                            mainLoader.smoothToHide();
                        } else {
                            mainLoader.hide();
                            showSessionExceedDialog(resultObj.optString("noOfMobileUsers"));
                        }
                    }
                } catch (JSONException ex) {
                    // A JSON error while building the confirmation data hides the loader and only
                    // logs the error.
                    mainLoader.hide();
                    Log.e("MainActivity", ex.getMessage());
                }
            }
        });
    }

}
