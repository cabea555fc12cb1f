package com.mellevo.wonderpublish.views.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.callbacks.BookResultListener;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.RequestHelper;
import com.android.wslibrary.chapter.WonderStoreApi;
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderQuizFinder;
import com.android.wslibrary.prefs.WonderPrefs;
import com.android.wslibrary.util.ServerTimeHelper;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.services.WSFirebaseMessagingService;
import com.mellevo.wonderpublish.utils.SnackbarHelper;
import com.mellevo.wonderpublish.utils.WonderPublishApp;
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

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements ShopFragment.OnFragmentInteractionListener,
        AssignmentFragment.OnFragmentInteractionListener, ProfileFragment.OnFragmentInteractionListener,
        TabLayout.OnTabSelectedListener,
        SearchView.OnQueryTextListener, HomeFragment.OnFragmentInteractionListener,
        LevelFragment.OnFragmentInteractionListener,
        FilterDialogFragment.FilterDialogInterface,
        TestGeneratorFragment.OnFragmentInteractionListener,
        TestGenBooksFragment.OnFragmentInteractionListener,
        TestGenChapterFragment.OnFragmentInteractionListener,
        TestGenMCQTypeFragment.OnFragmentInteractionListener,
        TestGenNumqsFragment.OnFragmentInteractionListener,
        UserBooksFragment.OnFragmentInteractionListener,
        UserTestFragment.OnFragmentInteractionListener
        , FilterMainFragment.OnFragmentInteractionListener,
        FilterOptionFragment.OnFragmentInteractionListener,
        NotificationFragment.OnFragmentInteraction, DownloadedVideoFragment.OnFragmentInteractionListener
        , View.OnClickListener, LibraryFragment.OnFragmentInteractionListener {

    private boolean isLibraryLoading;
    private int totalLoadedBooks = 20;
    private MenuItem mSearchItem, mFilterItem;
    private LibraryFragment mLibraryFragment;
    private static TabLayout mainBottomNavView;
    private WonderPrefs wonderPubSharedPrefs;
    private List<WonderBook> mShopBookList;
    private List<WonderBook> mSearchBookList;
    private CursorAdapter suggestionAdapter;
    private JSONArray suggestionArray;
    private NotificationFragment mNotificationFragment;
    private TextView notificationTitleText, tabBadgeTxt;
    private static AVLoadingIndicatorView mainLoader;
    public ServerTimeHelper serverTimeHelper;
    private boolean isFilterActive;
    private boolean permRequest;
    private AppBarLayout mainAppBar;
    private FirebaseAnalytics mFirebaseAnalytics;
    private List<String> purchasedBookIds;
    private ShopFragment mShopFragment;
    private String searchQuery;

    /**
     * Turns a server date string into a LocalDateTime. Either of two text formats is accepted.
     */
    private LocalDateTime stringToDate(String itemModifiedDt) {
        // A null or empty date counts as "now", so items with no modified date are treated as the
        // newest.
        if (null == itemModifiedDt || itemModifiedDt.isEmpty()) {
            return LocalDateTime.now();
        }
        // Milliseconds written as ".000" are dropped so the text fits one of the two patterns
        // below, which have no fraction field.
        itemModifiedDt = itemModifiedDt.replace(".000", "");
        // Only ISO-style values carrying a "Z" get the "T" and "Z" swapped for spaces and trimmed,
        // e.g. "2020-01-05T10:20:30.000Z" becomes "2020-01-05 10:20:30", which matches the
        // fallback pattern.
        if (itemModifiedDt.contains("Z")) {
            itemModifiedDt = itemModifiedDt.replace("T", " ");
            itemModifiedDt = itemModifiedDt.replace("Z", " ");
            itemModifiedDt = itemModifiedDt.trim();
        }
        try {
            // The long date-string form is tried first; if it does not parse, Joda throws
            // IllegalArgumentException and the numeric pattern is tried. If that also fails, the
            // exception reaches the caller.
            return LocalDateTime.parse(itemModifiedDt, DateTimeFormat.forPattern("EEE MMM dd HH:mm:ss zzz yyyy"));
        } catch (IllegalArgumentException e) {
            return LocalDateTime.parse(itemModifiedDt, DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"));
        }
    }

    /**
     * Saves the user's batches and library book ids, then routes each server notification not yet
     * stored locally. Every path ends by stopping the notification loader.
     */
    private void updateNotifications(JSONObject response) {
        WSFirebaseMessagingService wsFirebaseMessagingService = new WSFirebaseMessagingService(this);
        // A missing key, or a value containing "NothingNew", means nothing to process, but the
        // loader must still be stopped.
        if (!response.has("latestNotifications")
                || response.optString("latestNotifications").contains("NothingNew")) {
            startStopNotificationLoader(false);
        } else {
            try {
                String userBatches = response.optString("userBatches");
                String bookIds = response.optString("bookIds");
                Mellevo.getInstance().getDatabaseHelper().setUserBatches(userBatches);
                Mellevo.getInstance().getDatabaseHelper().setUserLibraryBooks(bookIds);
                JSONArray latestNotifications = new JSONArray(response.optString("latestNotifications"));
                LibraryDataSource libraryDataSource = new LibraryDataSource(this, "WonderLibraryUserDB");
                libraryDataSource.openDatabase();
                // Ids of notifications already stored locally are collected so that only unseen
                // entries from the server are routed below, so one notification is never delivered
                // twice.
                List<String> notificationDataIDList = libraryDataSource.findDataIds("notification_", null, null);
                libraryDataSource.close();
                List<String> notificationIdList = new ArrayList<>();
                for (String data : notificationDataIDList) {
                    JSONObject notificationsData = new JSONObject(data);
                    notificationIdList.add(notificationsData.optString("notificationId"));
                }
                for (int i = 0; i < latestNotifications.length(); i++) {
                    // Entries whose notificationId is already in the local store are skipped. An
                    // entry with no id is compared as an empty string.
                    if (!notificationIdList.contains(latestNotifications.getJSONObject(i).optString("notificationId"))) {
                        wsFirebaseMessagingService.routeNotification(latestNotifications.getJSONObject(i),
                                bookIds,userBatches,this);
                    }
                }
                // The latest id is saved only after every new entry has been routed. If parsing
                // fails partway, the JSONException branch skips this save, so the batch is fetched
                // again next time.
                Mellevo.getInstance().getDatabaseHelper().setNotifId(response.optString("latestNotificationId"));
                startStopNotificationLoader(false);
            } catch (JSONException e) {
                Log.e("MainActivity", "Error while getting latest notifications array");
                startStopNotificationLoader(false);
            }
        }
    }

    /**
     * Keeps this.purchasedBookIds in step with the given list. Receivers of "showShopPrice" get
     * the new ids as a string array list extra.
     */
    private void updatePurchaseBookIds(List<String> purchasedBookIds) {
        // Ids are replaced and a broadcast is sent only when the set has changed, so shop views
        // are not refreshed for nothing. The cast below assumes the caller passes an ArrayList.
        if (!isSimilarElements(this.purchasedBookIds, purchasedBookIds)) {
            this.purchasedBookIds.clear();
            this.purchasedBookIds.addAll(purchasedBookIds);
            Intent purchaseIntent = new Intent("showShopPrice");
            purchaseIntent.putStringArrayListExtra("purchasedBookIds",
                    (ArrayList<String>) purchasedBookIds);
            LocalBroadcastManager.getInstance(this).sendBroadcast(purchaseIntent);
        }
    }

    /**
     * Returns an empty string when both spinners hold a real choice. Otherwise it returns the
     * message for the first field still showing its placeholder; state is checked before district.
     */
    private String validateUserDetailsSpinnersFields(String state, String district) {
        String errorMsg = "";
        if (state.equalsIgnoreCase(getString(R.string.select_state))) {
            errorMsg = getString(R.string.select_state_msg);
        } else if (district.equalsIgnoreCase((getString(R.string.select_district)))) {
            errorMsg = getString(R.string.select_district_msg);
        }
        return errorMsg;
    }

    private void verifySessionCount() {
        // A session status of "nil", in any letter case, skips the server check entirely.
        if (!wonderPubSharedPrefs.getSessionStatus().equalsIgnoreCase("nil")) {
            RequestHelper requestHelper = new RequestHelper();
            requestHelper.verifyUserSession(wonderPubSharedPrefs.getUserEmail(), new ResultListener() {
                @Override
                public void onWSResultSuccess(JSONObject response, int responseCode) {
                    try {
                        // optString returns "" for a missing key, so the empty check catches
                        // absence; the literal "null" and "false", in any case, also count as not
                        // verified.
                        if (response.optString("otpDone") != null &&
                                !response.optString("otpDone").equalsIgnoreCase("null")
                                && !response.optString("otpDone").equalsIgnoreCase("false") &&
                                !response.optString("otpDone").isEmpty()) {

                            wonderPubSharedPrefs.setOtpVerified(true);
                        } else {
                            Intent intent = new Intent(MainActivity.this, MobileConfirmationActivity.class);
                            try {
                                response.put("mobile", wonderPubSharedPrefs.getUserMobile());
                                response.put("email", wonderPubSharedPrefs.getUserEmail());
                            } catch (JSONException jsonException) {
                                Log.e("MainActivity", "JSONException", jsonException);
                            }
                            intent.putExtra("title", "Verify your number");
                            intent.putExtra("migrationFlow", true);
                            intent.putExtra("jsonData", response.toString());
                            // Request code 222 identifies the result of the mobile confirmation
                            // screen when it returns to this activity.
                            startActivityForResult(intent, 222);
                        }
                    } catch (Exception ex) {
                        Log.e("MainActivity", "Exception", ex);
                    }
                }

                @Override
                public void onWSResultFailed(String e, int responseCode) {
                }
            });
        }
    }

    @Override
    public void changeSelectionState(boolean isSelected) {
        if (!isSelected) {
            notificationTitleText.setText("Select");
            notificationTitleText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this,
                    android.R.drawable.checkbox_on_background), null, null, null);
        } else {
            notificationTitleText.setText("Delete");
            notificationTitleText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this,
                    R.drawable.ic_delete_res_black), null, null, null);
        }
    }

    @Override
    public void changeToNormalSelection() {
        notificationTitleText.setText("Select");
        notificationTitleText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this,
                android.R.drawable.checkbox_off_background), null, null, null);
    }

    /**
     * Returns true only when both fine and coarse location are granted. Otherwise it starts one of
     * three prompts and returns false, so callers must try again after the user answers.
     */
    public Boolean checkPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // permRequest is set when the settings screen was shown last time. If permission is
            // still missing on the next check, the user is told it was denied instead of being
            // sent to that screen again.
            if (permRequest) {
                permRequest = false;
                Toast.makeText(this, "Location permission has been denied.", Toast.LENGTH_SHORT).show();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                // Request code 101 is used by both direct permission requests.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        101);
            } else if (WonderPrefs.getInstance(this).isUserPermStatus()) {
                permRequest = true;
                Intent intent = new Intent(this, LocationPermissionActivity.class);
                startActivity(intent);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION},
                        101);
            }
            return false;
        }
        return true;
    }

    /**
     * Plays a circular reveal or hide on the view resId, centred num action buttons from its right
     * edge. Each button counts as abc_action_button_min_width_material wide, and the overflow
     * button is subtracted when present.
     */
    public void circleReveal(int resId, int num, boolean containsOverflow, boolean isShow) {
        final View myView = findViewById(resId);
        mSearchItem.expandActionView();
        int width = myView.getWidth();
        // The amount removed is num widths minus half a width. For example, with 48px buttons and
        // num=2 this is 96-24=72px, which places the centre in the middle of the button.
        if (num > 0) {
            width -= (num * getResources()
                    .getDimensionPixelSize(R.dimen.abc_action_button_min_width_material)) -
                    (getResources()
                            .getDimensionPixelSize(R.dimen.abc_action_button_min_width_material) / 2);
        }
        if (containsOverflow) {
            width -= getResources()
                    .getDimensionPixelSize(R.dimen.abc_action_button_min_width_overflow_material);
        }
        int cx = width;
        int cy = myView.getHeight() / 2;
        Animator anim;
        if (isShow) {
            // The app bar is hidden before a reveal and shown again at the start of a hide, so the
            // two bars never show at once.
            mainAppBar.setVisibility(View.GONE);
            anim = ViewAnimationUtils.createCircularReveal(myView, cx, cy, 0, (float) width);
        } else {
            anim =
                    ViewAnimationUtils.createCircularReveal(myView, cx, cy, (float) width, 0);
            mainAppBar.setVisibility(View.VISIBLE);
        }
        anim.setDuration(300);

        // make the view invisible when the animation is done
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // After a reveal the view stays visible; it is set to GONE only when a hide
                // animation ends.
                if (!isShow) {
                    super.onAnimationEnd(animation);
                    myView.setVisibility(View.GONE);
                }
            }
        });

        // make the view visible and start the animation
        if (isShow)
            myView.setVisibility(View.VISIBLE);

        // start the animation
        anim.start();
    }

    @Override
    public void clearNotificationBadgeCount() {
        tabBadgeTxt.setVisibility(View.GONE);
        tabBadgeTxt.setText("0");
    }

    @Override
    public void controlLibraryLoader(boolean showLoader) {
        if (showLoader) {
            mainLoader.setVisibility(View.VISIBLE);
            mainLoader.smoothToShow();

        } else {
            mainLoader.smoothToHide();
        }
    }

    @Override
    public void controlNotificationLoader(boolean showVal) {
        if (null != mNotificationFragment)
            mNotificationFragment.startStopNotificationLoader(showVal);
    }

    @Override
    public void controlShopLoader(boolean showVal) {
        if (null != mainLoader) {
            if (showVal)
                mainLoader.setVisibility(View.VISIBLE);
            if (showVal)
                mainLoader.smoothToShow();
            else
                mainLoader.hide();
        }
    }

    @Override
    public void filterLoaderControl(boolean showVal) {
        if (showVal) {
            mainLoader.setVisibility(View.VISIBLE);
            mainLoader.smoothToShow();
        } else {
            mainLoader.hide();
        }
    }

    @Override
    public void getBookDetails(int position) {
        // Positions past the end of the list, or holding a null entry, are ignored. This can
        // happen if the list was replaced after the tap.
        if(position > mShopBookList.size() - 1 || mShopBookList.get(position) == null){
            return;
        }
        // Only "print" books, in any case, open the detail page. All other types open the chapter
        // list.
        if (!mShopBookList.get(position).getBookType().equalsIgnoreCase("print")) {
            Intent intent = new Intent(this, ChaptersListActivity.class);
            WonderPublishApplication.isActive = true;
            intent.putExtra("shop view", true);
            intent.putExtra("book id", mShopBookList.get(position).getID());
            intent.putExtra("bookName", mShopBookList.get(position).getTitle());
            // An empty, "null" or "0.0" offer price marks the book as free. Any other text, such
            // as "0", is treated as paid.
            if (!mShopBookList.get(position).getOfferPrice().isEmpty()
                    && !mShopBookList.get(position).getOfferPrice().equalsIgnoreCase("null")
                    && !mShopBookList.get(position).getOfferPrice().equalsIgnoreCase("0.0")) {
                intent.putExtra("bookValue", "paid");
            } else {
                intent.putExtra("bookValue", "free");
            }
            intent.putExtra("bookAuthor", mShopBookList.get(position).getAuthor());
            intent.putExtra("bookCoverImage", mShopBookList.get(position).getDisplayImage());
            startActivity(intent);
        } else {
            Intent shopBookDetailsIntent = new Intent(this, ShopBookDetailsActivity.class);
            shopBookDetailsIntent.putExtra("bookId", mShopBookList.get(position).getID());
            startActivity(shopBookDetailsIntent);
        }
    }

    @Override
    public SnackbarHelper getCustomSnackBar() {
        return customSnackBar;
    }

    @Override
    public void getFilterCategories() {
        if (null != mFilterItem)
            mFilterItem.setVisible(false);
    }

    @Override
    public void getLatestTime() {
        serverTimeHelper.refreshAndLogTime();
    }

    @Override
    public void getLibraryContent(String pageSource, boolean libraryWithQAType) {
        try {
            // Only one library load runs at a time; further calls are dropped while
            // isLibraryLoading is set.
            if (isLibraryLoading) {
                return;
            }
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("context", pageSource);
            jsonRequest.put("isAddBookToLibrary", libraryWithQAType);
            GetLibraryContentTask getLibraryContentTask = new GetLibraryContentTask();
            getLibraryContentTask.execute(jsonRequest);
        } catch (JSONException jsonException) {
            Log.e("MainActivity", "getLibraryContent: ", jsonException);
        }
    }

    public boolean getListShimmerState() {
        // The list shimmer is shown only when no filter is active and the search field is
        // collapsed.
        return (!(isFilterActive || mSearchItem.isActionViewExpanded()));
    }

    @Override
    public void getNextShopPage(int pageNo, int pageSize) {
        if (getNetworkState()) {
            // Page 0 is the first load, already counted in the starting value of 20; each later
            // page adds pageSize, so pages 1 and 2 of size 20 give 60.
            if (pageNo > 0) {
                totalLoadedBooks += pageSize;
            }
            new WonderStoreApi().getBooksPage(pageNo, pageSize, new BookResultListener() {
                @Override
                public void onWSBookResultSuccess(List<WonderBook> bookList, int responseCode) {
                    // Results are used only while the first tab is still selected and flagOne is
                    // false. This drops late responses after the user has left the shop.
                    if (mainBottomNavView.getSelectedTabPosition() == 0 && !WonderPublishApp.flagOne) {
                        WonderPublishApplication.getInstance()
                                .setSlotData(new WonderQuizFinder(bookList),
                                        WonderPublishApplication.SLOT_ONE);
                        displayShopBookList(mShopBookList);
                        mShopFragment.onRequestResponse(bookList);
                        // The lists are rebuilt from the fragment's full list, so the shop and
                        // search lists stay equal after each page.
                        mShopBookList.clear();
                        mSearchBookList.clear();
                        mShopBookList.addAll(mShopFragment.getShopBookList());
                        mSearchBookList.addAll(mShopBookList);
                    }
                }

                @Override
                public void onWSBookResultFailed(String message, int responseCode) {
                    Utils.showErrorToast(MainActivity.this, responseCode);
                }
            });
        } else {
            customSnackBar.show("Please connect to the internet.", Snackbar.LENGTH_SHORT);
        }
    }

    @Override
    public List<String> getPurchaseBookIds() {
        // Never returns null; before ids are loaded, callers get a fresh empty list.
        return purchasedBookIds == null ? new ArrayList<>() : purchasedBookIds;
    }

    public void getSharedQA(String quizId, String assignmentType) {
        Intent questIntent = new Intent(this, PracticeActivity.class);
        questIntent.putExtra("assignmentType", assignmentType);
        questIntent.putExtra("quizId", quizId);
        questIntent.putExtra("shopview", false);
        questIntent.putExtra("pageContext", "assignments");
        questIntent.putExtra("assignments", "assignments");
        startActivity(questIntent);
    }

    @Override
    public void getShopContent(String reqJSONURL) {
        if (WonderPrefs.getInstance(this).getApiCallDate() == null) {
            LocalDate.now();
        }
    }

    public void initSearchView(Menu menu) {
        // The search view comes from the action_filter_search menu item, so the menu must be
        // inflated before this is called.
        final SearchView searchView = (SearchView) menu.findItem(R.id.action_filter_search).getActionView();
        searchView.setSubmitButtonEnabled(false);
        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        closeButton.setImageResource(0);
        suggestionAdapter = new SimpleCursorAdapter(this, R.layout.search_suggestion_item,
                null, new String[]{SearchManager.SUGGEST_COLUMN_TEXT_1},
                new int[]{R.id.suggestionTxt}, 0);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSuggestionsAdapter(suggestionAdapter);
        closeButton.setVisibility(View.GONE);
        EditText autoComplete = searchView.findViewById(R.id.search_src_text);
        closeButton.setVisibility(View.GONE);
        autoComplete.setTextColor(Color.parseColor("#444444"));
        autoComplete.setHintTextColor(Color.parseColor("#3d444444"));
        searchView.setSearchableInfo(searchManager
                .getSearchableInfo(getComponentName()));
        searchView.setQueryHint(getResources().getString(R.string.search_hint));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                autoComplete.clearFocus();
                // When course selection is off and a library fragment exists, searching filters
                // the local library while typing, so submit only hides the keyboard.
                if (!getResources().getBoolean(R.bool.course_selection) && null != mLibraryFragment) {
                    hideKeyboard(MainActivity.this);
                    return false;
                } else {
                    hideKeyboard(MainActivity.this);
                    if (null != query && !query.isEmpty()) {
                        // Queries shorter than 3 characters are not sent to the server; the user
                        // is asked to type more.
                        if (query.length() < 3) {
                            customSnackBar.showWithAction("Need at least 3 characters to search.",
                                    "OK", Snackbar.LENGTH_INDEFINITE, () -> {
                                        customSnackBar.dismiss();
                                    });
                            return false;
                        } else {
                            // Disabling and re-enabling the field drops its focus before results
                            // load.
                            autoComplete.setEnabled(false);
                            autoComplete.setEnabled(true);
                            getSearchedItems(query);
                            controlShopLoader(true);
                            return true;
                        }
                    }
                    return false;
                }

            }

            @Override
            public boolean onQueryTextChange(String query) {
                if (!getResources().getBoolean(R.bool.course_selection) && null != mLibraryFragment) {
                    mLibraryFragment.filterBooks(query);
                    return false;
                } else {
                    // Suggestions and analytics start from the third character, which matches the
                    // 3-character minimum for submitting.
                    if (null != query && !TextUtils.isEmpty(query) && query.length() > 2) {
                        getSearchSuggestion(query);
                        searchQuery = query;
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, query);
                        bundle.putString("content_type", "search_term");
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SEARCH, bundle);
                    }
                }

                return false;
            }
        });
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                try {
                    controlShopLoader(true);
                    Bundle bundle = new Bundle();
                    // position indexes suggestionArray, so the array must match the rows shown by
                    // the suggestion adapter.
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Search_Suggestion: " + suggestionArray.getString(position));
                    bundle.putString("content_type", "item_search_suggestion");
                    mFirebaseAnalytics.logEvent("Search_Suggestion_Click", bundle);
                    getSearchedItems(suggestionArray.getString(position));
                } catch (JSONException jsonException) {
                    Log.e("MainActivity", jsonException.getMessage());
                }

                return true;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                try {
                    controlShopLoader(true);
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Search_Suggestion: " + suggestionArray.getString(position));
                    bundle.putString("content_type", "item_search_suggestion");
                    mFirebaseAnalytics.logEvent("Search_Suggestion_Click", bundle);
                    getSearchedItems(suggestionArray.getString(position));
                } catch (JSONException jsonException) {
                    Log.e("MainActivity", jsonException.getMessage());
                }
                return true;
            }
        });
    }
}
