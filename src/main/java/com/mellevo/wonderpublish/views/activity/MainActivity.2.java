package com.mellevo.wonderpublish.views.activity;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.callbacks.BookResultListener;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.AssignmentClient;
import com.android.wslibrary.chapter.LibraryRepository;
import com.android.wslibrary.chapter.RegistrationApi;
import com.android.wslibrary.chapter.TestChapterApi;
import com.android.wslibrary.chapter.WonderStoreApi;
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderQuizFinder;
import com.android.wslibrary.models.WonderSection;
import com.android.wslibrary.models.WonderSectionItem;
import com.android.wslibrary.prefs.WonderPrefs;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.utils.CustomViewPager;
import com.mellevo.wonderpublish.utils.CourseDataManager;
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
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity
        implements ShopFragment.OnFragmentInteractionListener, AssignmentFragment.OnFragmentInteractionListener,
        ProfileFragment.OnFragmentInteractionListener, TabLayout.d_2, SearchView.l,
        HomeFragment.OnFragmentInteractionListener,
        LevelFragment.OnFragmentInteractionListener, FilterDialogFragment.FilterDialogInterface,
        TestGeneratorFragment.OnFragmentInteractionListener, TestGenBooksFragment.OnFragmentInteractionListener,
        TestGenChapterFragment.OnFragmentInteractionListener, TestGenMCQTypeFragment.OnFragmentInteractionListener,
        TestGenNumqsFragment.OnFragmentInteractionListener, UserBooksFragment.OnFragmentInteractionListener,
        UserTestFragment.OnFragmentInteractionListener, FilterMainFragment.OnFragmentInteractionListener,
        FilterOptionFragment.OnFragmentInteractionListener, NotificationFragment.OnFragmentInteraction,
        DownloadedVideoFragment.OnFragmentInteractionListener, View.OnClickListener,
        LibraryFragment.OnFragmentInteractionListener {
    private static AVLoadingIndicatorView mainLoader;
    private static TabLayout mainBottomNavView;

    Boolean googleSignInStatus = false;
    private ShopFragment mShopFragment;
    private AssignmentFragment mAssignmentFragment;
    private TestGenChapterFragment mTestGenChapterFrag;
    private CustomViewPager testGenViewPager;

    private MenuItem mSearchItem;
    private MenuItem mFilterItem;

    private List<WonderBook> mShopBookList;
    private List<WonderBook> mSearchBookList;
    private List<WonderBook> mLibraryBookList;

    private String userId, email, name, loginType;
    private b.h.a.a suggestionAdapter;
    private JSONArray suggestionArray;
    private boolean isLoggedIn;
    private boolean isFilterActive;
    private boolean isAssigmentCalled;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Reads the shop result from SLOT_ONE. An empty list while a filter is applied is a failed
     * filter: it stops loading, shows a message, turns pagination back on and clears the filter
     * flag.
     */
    private void displayShopBookList(List<WonderBook> bookList) {
        WonderQuizFinder mWonderQuizFinder = WonderPublishApplication.getInstance().getSlotData(WonderPublishApplication.SLOT_ONE);
        if (mWonderQuizFinder != null) {
            List<WonderBook> wonderBookList = mWonderQuizFinder.getBooks();
            if (null != wonderBookList && wonderBookList.isEmpty() && WonderPublishApp.isFilterApplied) {
                WonderPublishApplication.isLoading = false;
                customSnackBar.showMessage("No result found.", 0);
                mainLoader.hide();
                isFilterActive = false;
                mShopFragment.enablePagination(true);
                WonderPublishApp.isFilterApplied = false;
            } else {
                if (mShopBookList == null) {
                    mShopBookList = new ArrayList<>();
                    mSearchBookList = new ArrayList<>();
                }
                mShopBookList.clear();
                if (null != wonderBookList) {
                    // mSearchBookList keeps the unfiltered, unsearched list so it can be restored
                    // later. It is refreshed only when no search view is open and no filter is
                    // applied. Otherwise only mShopBookList changes.
                    if (!mSearchItem.isActionViewExpanded() && !WonderPublishApp.isFilterApplied) {
                        mSearchBookList.clear();
                        mShopBookList.addAll(wonderBookList);
                        mSearchBookList.addAll(wonderBookList);
                    } else {
                        mShopBookList.addAll(wonderBookList);
                    }
                }
                // A filtered result is shown on one page, so pagination is turned off. The flag is
                // reset so the next load is handled as unfiltered.
                if (WonderPublishApp.isFilterApplied) {
                    mShopFragment.enablePagination(false);
                    mShopFragment.onRequestResponse(mShopBookList);
                    mFilterItem.setIcon(R.drawable.ic_filter_list_active);
                    WonderPublishApp.isFilterApplied = false;
                }
            }
        }
    }

    /**
     * Sets isLoggedIn from the stored access token, where the literal "nil" means no token.
     * Fetches only once per session flag and only when logged in; otherwise the fragment gets an
     * empty array so it can leave its loading state.
     */
    private void getAssignments() {
        // Updating the Assignment/Test Screen
        isLoggedIn = !WonderPrefs.getInstance(MainActivity.this).getAccessToken().equalsIgnoreCase("nil");
        if (!isAssigmentCalled && isLoggedIn) {
            new AssignmentClient().fetchAssignments(new ResultListener() {
                @Override
                public void onWSResultFailed(String result, int statusCode) {
                    mAssignmentFragment.onRequestResponse(new JSONArray());
                    customSnackBar.showError(statusCode);
                }

                @Override
                public void onWSResultSuccess(JSONObject result, int statusCode) {
                    if (result != null) {
                        JSONArray assignmentArray = result.optJSONArray("assignments");
                        JSONArray testArray = result.optJSONArray("completedTests");
                        // An empty completedTests array means nothing needs merging, so
                        // assignments go straight to the fragment. Only this branch checks
                        // mAssignmentFragment for null.
                        if (null != testArray && testArray.length() < 1) {
                            if (mAssignmentFragment != null) {
                                mAssignmentFragment.onRequestResponse(assignmentArray);
                            }
                        } else if (testArray != null) {
                            // Merge assignment result with completed test result
                            arrangeCompleteTests(testArray, assignmentArray);
                        } else if (null == assignmentArray || assignmentArray.length() == 0) {
                            mAssignmentFragment.onRequestResponse(new JSONArray());
                        }

                    }
                }

            });
        } else if (!isAssigmentCalled || !isLoggedIn) {
            mAssignmentFragment.onRequestResponse(new JSONArray());
        }
    }

    /**
     * Sets the global sync flags before the request. The server is queried with the ids of
     * userBookList. The bookIds argument is not used, and the loop's local bookIds shadows it.
     */
    private void getChapterList(List<WonderBook> userBookList, String bookIds) {
        WonderPublishApplication.isActive = false;
        WonderPublishApplication.isSyncing = true;

        List<String> bookIdList = new ArrayList<>();
        for (int i = 0; i < userBookList.size(); i++) {
            bookIdList.add(userBookList.get(i).getID());
        }
        Boolean status = new InternetConnectionChecker().isNetworkConnected(MainActivity.this);
        if (status) {
            new TestChapterApi().getTestChapters(objectListToString(bookIdList), new ResultListener() {
                @Override
                public void onWSResultSuccess(JSONObject response, int ws_status) {
                    Map<String, List<WonderSectionItem>> infoMap = ServerResponseProcessingEngine.processTestChapterListResponse(response);

                    if (null != infoMap && infoMap.size() > 0) {
                        List<WonderSection> sectionList = new ArrayList<>();
                        WonderSection wSection;
                        Set<String> bookIds = infoMap.keySet();
                        // Each section is titled with the book id and described with the book
                        // title from the local user database. getUserBook must find every id the
                        // server returns, or getTitle fails.
                        LibraryDataSource mLibraryDataSource = new LibraryDataSource(MainActivity.this, "WonderLibraryUserDB");
                        mLibraryDataSource.openDatabase();
                        String bookTitle;
                        for (String bId : bookIds) {
                            wSection = new WonderSection();
                            wSection.setTitle(bId);
                            bookTitle = mLibraryDataSource.getUserBook(bId).getTitle();
                            wSection.setDescription(bookTitle);
                            wSection.setItems(infoMap.get(bId));
                            sectionList.add(wSection);
                        }
                        mLibraryDataSource.close();

                        // Moves the test generator pager to the chapter page before handing it the
                        // sections.
                        testGenViewPager.setCurrentItem(1, true);
                        if (mTestGenChapterFrag != null) {
                            mTestGenChapterFrag.onTestGenertorResponse(sectionList);
                        }

                    } else {
                        Toast.makeText(MainActivity.this, "No test found in selected book(s).", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onWSResultFailed(String result, int ws_status) {
                    //Show an alert for errors
                    if (ws_status == 401) {
                        showSessionTimeOutDialog(() -> {
                            if (mainBottomNavView != null) {
                                changeScreen("profile");
                            }
                        });
                    }
                    Utils.showErrorToast(MainActivity.this, ws_status);
                    onBottomSheetBack();
                }
            });
        } else {
            Toast.makeText(this, "Please connect to internet first", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Results reach the caller only through the callback. The one-element array lets the anonymous
     * listener replace the list it captures. On failure the caller gets the list as it stands,
     * which is empty unless an earlier success filled it.
     */
    private void getLibraryBookList(LibraryBookListCallback libraryBookListCallback) {
        LibraryRepository mLibraryRepository = new LibraryRepository();
        final List[] bookList = {new ArrayList<>()};
        mLibraryRepository.loadLibraryContent(true, new BookResultListener() {
            @Override
            public void onWSBookResultSuccess(List<WonderBook> wonderBooks, int ws_status) {
                WonderPublishApplication mWonderPublishApplication = WonderPublishApplication.getInstance();
                WonderQuizFinder mWonderQuizFinder = new WonderQuizFinder(wonderBooks);
                // The fetched books are stored in SLOT_ZERO and then read back. The callback gets
                // a fresh copy, so the caller cannot change the shared list.
                mWonderPublishApplication.setSlotData(mWonderQuizFinder, WonderPublishApplication.SLOT_ZERO);

                if (bookList[0] == null){
                    bookList[0] = new ArrayList<WonderBook>();
                }
                bookList[0].clear();
                WonderQuizFinder libraryWonderBook = WonderPublishApplication.getInstance().getSlotData(WonderPublishApplication.SLOT_ZERO);
                if (libraryWonderBook != null && libraryWonderBook.getBooks() != null) {
                    for (WonderBook book : libraryWonderBook.getBooks()) {
                        bookList[0].add(book);
                    }
                }
                List<WonderBook> finalBookList = new ArrayList<>();
                finalBookList.addAll(bookList[0]);
                libraryBookListCallback.libraryBookListCallBack(finalBookList);
            }

            @Override
            public void onWSBookResultFailed(String result, int ws_status) {
                libraryBookListCallback.libraryBookListCallBack(bookList[0]);

            }
        });
    }

    /**
     * With both GPS and network providers off, the user is asked to enable location. Provider
     * checks that throw count as disabled.
     */
    private void getLocation() {
        LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = false;
        boolean networkEnabled = false;
        try {
            gpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            networkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {

        }
        if (!gpsEnabled && !networkEnabled) {
            showLocationDialog();
        } else {
            // Every provider is checked, including disabled ones, since getProviders is called
            // with false. A provider with no cached fix gets a one-shot listener that saves the
            // first update and then unregisters itself.
            List<String> providers = mLocationManager.getProviders(false);
            Location bestLocation = null;
            for (String provider : providers) {
                Location l = mLocationManager.getLastKnownLocation(provider);
                if (l == null) {
                    mLocationManager.requestLocationUpdates(provider, 0, 0, new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            JSONObject mJsonObject = new JSONObject();
                            try {
                                mJsonObject.put("lat", location.getLatitude());
                                mJsonObject.put("long", location.getLongitude());
                                WonderPrefs.getInstance(MainActivity.this).setUserLocation(mJsonObject.toString());
                                mLocationManager.removeUpdates(this);
                                mFirebaseAnalytics.setUserProperty("user_location", WonderPrefs.getInstance(MainActivity.this).getUserLocation());
                            } catch (JSONException e) {
                                Log.e("MainActivity", "JSONException", e);
                            }
                        }

                        @Override
                        public void onStatusChanged(String provider, int status, Bundle extras) {

                        }

                        @Override
                        public void onProviderEnabled(String provider) {

                        }

                        @Override
                        public void onProviderDisabled(String provider) {

                        }
                    });
                    continue;
                }
                // Lower getAccuracy means a smaller error radius. For example, a 20 m fix replaces
                // a 50 m fix. Each better fix overwrites the stored location and the analytics
                // property, so the most accurate cached fix is the one saved last.
                if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                    JSONObject mJsonObject = new JSONObject();
                    try {
                        mJsonObject.put("lat", l.getLatitude());
                        mJsonObject.put("long", l.getLongitude());
                        WonderPrefs.getInstance(this).setUserLocation(mJsonObject.toString());
                        mFirebaseAnalytics.setUserProperty("user_location", WonderPrefs.getInstance(MainActivity.this).getUserLocation());
                    } catch (JSONException e) {
                        Log.e("MainActivity", "JSONException", e);
                    }
                    bestLocation = l;
                }
            }
        }
    }

    private boolean getNetworkState() {
        return new InternetConnectionChecker().isNetworkConnected(this);
    }

    private void getNotifications() {
        RegistrationApi.fetchSiteInfo(new ResultListener() {
            @Override
            public void onWSResultSuccess(JSONObject response, int ws_status) {
                Log.d("MainActivity", "Notification JSON: " + response);
                checkNewNotifications(response);
            }

            @Override
            public void onWSResultFailed(String result, int ws_status) {
                Log.d("MainActivity", "Notification JSON: " + result);
                startStopNotificationLoader(false);
            }
        });
    }

    private void getSearchSuggestion(String searchString) {
        new WonderStoreApi().searchCatalog(searchString, new ResultListener() {
            @Override
            public void onWSResultFailed(String result, int ws_status) {
                Utils.showErrorToast(MainActivity.this, ws_status);
            }

            @Override
            public void onWSResultSuccess(JSONObject response, int ws_status) {
                try {
                    suggestionArray = response.getJSONArray("searchList");
                    getSuggestionCursor();
                } catch (JSONException e) {
                    Log.e("MainActivity", "JSONException", e);
                }
            }
        });
    }

    private void getSearchedItems(String searchString) {
        // Clears the suggestion dropdown with an empty cursor of the same columns before the full
        // search runs.
        suggestionAdapter.b(new MatrixCursor(new String[]{"_id", "suggest_text_1"}));
        new WonderStoreApi().searchBooks(searchString, new BookResultListener() {
            @Override
            public void onWSBookResultSuccess(List<WonderBook> wonderBooks, int ws_status) {
                if (wonderBooks != null && !wonderBooks.isEmpty()) {
                    showResultScreen(wonderBooks, "Search Result");
                } else {

                    // An empty or null result shows a snackbar that stays until OK is pressed and
                    // stops the shop loader. A non-empty result opens the result screen.
                    customSnackBar.showWithAction("No result found.", "OK", -2, () -> {
                        customSnackBar.dismiss();
                    });
                    controlShopLoader(false);
                }
            }

            @Override
            public void onWSBookResultFailed(String result, int ws_status) {

                customSnackBar.showError(ws_status);
                controlShopLoader(false);
            }

        });
    }

    /**
     * Builds a suggestion cursor from suggestionArray, using each row's index as _id. An entry
     * that is not readable as a string is logged and skipped, so its index is missing from the
     * ids.
     */
    private void getSuggestionCursor() {
        MatrixCursor addSuggestion = new MatrixCursor(new String[]{"_id", "suggest_text_1"});
        for (int i = 0; i < suggestionArray.length(); i++) {
            try {
                addSuggestion.addRow(new Object[]{i, suggestionArray.getString(i)});
            } catch (JSONException e) {
                Log.e("MainActivity", "JSONException", e);
            }
        }
        suggestionAdapter.b(addSuggestion);
    }

    private void getUserSelectedCourses() {
        CourseDataManager coursesDataManager = new CourseDataManager(MainActivity.this, customSnackBar);
        String selectedCourse = Mellevo.getInstance().getDatabaseHelper().getUserSelectedCourse();
        if (selectedCourse.isEmpty()) {
            // With no saved course, course data is loaded first. If a course is now selected and
            // there are no fallback grades, or course selection is turned off in resources, the
            // shop is refreshed. Otherwise the user is sent to course selection with request code
            // 303.
            coursesDataManager.loadData("", 1, new CourseDataManager.ResultCallback() {
                @Override
                public void onSuccess() {
                    if ((!Mellevo.getInstance().getDatabaseHelper().getUserSelectedCourse().isEmpty() && coursesDataManager.getFallbackGrades().size() <= 0) || !getResources().getBoolean(R.bool.course_selection)) {
                        if (mShopFragment != null) {
                            mShopFragment.refreshViewPager();
                        }
                        // A missing state or district asks the user to complete their details.
                        // This check runs both after loading and when a course is already saved.
                        if (Mellevo.getInstance().getDatabaseHelper().getUserState().isEmpty() || Mellevo.getInstance().getDatabaseHelper().getUserDistrict().isEmpty()) {
                            showUpdateUserDetailsDialog();
                        }
                    } else {
                        Intent intent = new Intent(MainActivity.this, CourseSelectionActivity.class);
                        intent.putExtra("isFirstTime", true);
                        startActivityForResult(intent, 303);
                    }
                }

                @Override
                public void onFailed() {
                }
            });
        } else {
            if (Mellevo.getInstance().getDatabaseHelper().getUserState().isEmpty() || Mellevo.getInstance().getDatabaseHelper().getUserDistrict().isEmpty()) {
                showUpdateUserDetailsDialog();
            }
        }
    }

    private void googleUserLogoutDialog() {
        //Alert Dialog for google user to logout
        AlertDialog.Builder mAlertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
        mAlertDialogBuilder.setTitle("Please Login!");
        mAlertDialogBuilder.setIcon(android.R.drawable.ic_dialog_info);

        mAlertDialogBuilder.setMessage("If you had used Google sign in earlier, you can use the same " +
                "email address to login. You can use Forgot Password to set your password.");
        mAlertDialogBuilder.setPositiveButton("OK", null);
        AlertDialog mAlertDialog = mAlertDialogBuilder.create();
        mAlertDialog.show();

        Button okButton = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // The click listener is set after show(), because the button exists only then. It replaces
        // the default dismiss so the user can also be sent to the profile screen.
        okButton.setOnClickListener(v -> {
            mAlertDialog.dismiss();
            changeScreen("profile");
        });
    }

    /**
     * Both menu items are hidden no matter what isVisible is.
     */
    private void handleActionBarView(boolean isVisible) {
        if (mSearchItem != null) {
            mSearchItem.setVisible(false);
        }

        if (mFilterItem != null) {
            mFilterItem.setVisible(false);
        }

    }

    private void handleSignInResponse(GoogleSignInAccount acct) {
        userId = acct.getId();
        email = acct.getEmail();
        name = acct.getDisplayName();
        loginType = "googleLogin";
        googleSignInStatus = false;
    }

    /**
     * getResult throws ApiException when sign-in failed. On failure the loader is hidden and the
     * status flag reset. For every organisation except one, the shop also checks test registration
     * again.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            Log.e("MainActivity", "In Handle Sign In Result");
            GoogleSignInAccount acct = completedTask.getResult(ApiException.class);
            userId = acct.getId();
            email = acct.getEmail();
            name = acct.getDisplayName();
            loginType = "googleLogin";
            googleSignInStatus = false;
        } catch (ApiException e) {
            Log.w("MainActivity", "signInResult:failed code=" + e.getStatusCode());
            Toast.makeText(this, "Unable to sign in", Toast.LENGTH_SHORT).show();

            if (!getResources().getString(R.string.organization_name).equalsIgnoreCase("Kshetrapal")) {
                mShopFragment.checkTestRegistration();
            }
            googleSignInStatus = false;
            mainLoader.hide();
        }
    }

    /**
     * When nothing has focus, a new unattached View supplies the window token. A
     * NullPointerException, for example from a null InputMethodManager, is logged and ignored.
     */
    public static void hideKeyboard(Activity inActivity) {
        InputMethodManager imm = null;
        try {
            imm = (InputMethodManager) inActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            View v = inActivity.getCurrentFocus();
            if (v == null)
                v = new View(inActivity);
            imm.hideSoftInputFromWindow(
                    v.getWindowToken(), 0);
        } catch (NullPointerException e) {
            Log.e("MainActivity", "hideKeyboard: view cannot be found", e);
        }
    }

    /**
     * Delivers the library book list to callers of getLibraryBookList.
     */
    private interface LibraryBookListCallback {
        void libraryBookListCallBack(List<WonderBook> bookList);
    }

}
