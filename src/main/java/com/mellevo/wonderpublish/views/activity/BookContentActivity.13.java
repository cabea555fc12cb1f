/*
 * Hosts the content screen for one chapter of a book, where a tabbed pager of fragments reports
 * user actions back through the listener interfaces this activity implements. Fragment callbacks
 * set static refresh flags such as refreshVideo, refreshWebLink and refreshRevision, then call
 * getChapterContent, so each flag is set before the reload it affects. Launch options are read
 * from the intent in onCreate before init runs. Results from other screens come back through
 * onActivityResult. Back navigation first closes any open bottom sheet or floating menu, then
 * leaves by one of three routes.
 */
package com.mellevo.wonderpublish.views.activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.android.wslibrary.models.ChapterElementsModel;
import com.android.wslibrary.models.WonderBookProgress;
import com.android.wslibrary.prefs.WonderPrefs;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.gson.Gson;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.utils.CustomViewPager;
import com.mellevo.wonderpublish.utils.FlavorSettings;
import com.mellevo.wonderpublish.utils.InternetConnectionChecker;
import com.mellevo.wonderpublish.views.adapters.LibraryPagerAdapter;
import com.mellevo.wonderpublish.views.fragment.AllElementsFragment;
import com.mellevo.wonderpublish.views.fragment.AllElementsFragmentWA;
import com.mellevo.wonderpublish.views.fragment.ChapterActivitiesFragment;
import com.mellevo.wonderpublish.views.fragment.ChapterSectionsFragment;
import com.mellevo.wonderpublish.views.fragment.FlashCardFragment;
import com.mellevo.wonderpublish.views.fragment.QAFragment;
import com.mellevo.wonderpublish.views.fragment.RevisionFragment;
import com.mellevo.wonderpublish.views.fragment.ShareNotesFragment;
import com.mellevo.wonderpublish.views.fragment.VideoLinksFragment;
import com.mellevo.wonderpublish.views.fragment.WebLinksFragment;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

/**
 * The class serves as the single listener for every chapter fragment, so each fragment's callbacks
 * end up in the methods below.
 */
public class BookContentActivity extends BaseActivity implements View.OnClickListener, ChapterSectionsFragment.OnFragmentInteractionListener,
        ChapterActivitiesFragment.OnFragmentInteractionListener, VideoLinksFragment.OnFragmentInteractionListener,
        WebLinksFragment.OnFragmentInteractionListener, FlashCardFragment.OnFragmentInteractionListener,
        RevisionFragment.OnFragmentInteractionListener, QAFragment.OnFragmentInteractionListener, ShareNotesFragment.OnFragmentInteractionListener,
        AllElementsFragment.OnFragmentInteractionListener, AllElementsFragmentWA.OnFragmentInteractionListener,
        RevisionFragment.noInternetListener {

    /**
     * Static context used to build toasts and intents, so it is shared by every instance of this
     * screen.
     */
    private static Context mContext;
    private int selectedChapter;

    /**
     * Both menus are dereferenced in onBackPressed without a null check, so they must be assigned
     * before the user can press back.
     */
    private static FloatingActionMenu webFloatingActionMenu;
    private static FloatingActionMenu videoFloatingActionMenu;
    private AllElementsFragment allElementFragment;
    private AllElementsFragmentWA allElementsFragmentWA;

    /**
     * Public static so other screens can read it; openLearn and onDestroy set it to null so stale
     * quiz data is not carried forward.
     */
    public static String quizJsonData;
    private static String mAuthToken;
    private static Boolean mUserLoggedIn;

    /**
     * Static flags outlive a single instance; callbacks set them just before calling
     * getChapterContent.
     */
    private static boolean refreshVideo, refreshWebLink, refreshRevision, chapterUpdated, mShopView;
    public static boolean enableShareDeeplink;

    private CustomViewPager mSectionsViewPager;
    private RelativeLayout mChapterBottomSheetLayout, mAddToLibraryBottomsheet;
    private ImageView mChapterSelectorImageView;
    private Animation animationLeft;
    private static LibraryPagerAdapter pagerAdapter;
    /**
     * Pager positions are looked up by indexOf on these titles, which gives -1 when a tab title is
     * absent.
     */
    private static ArrayList<String> fragmentTitlesList;
    private boolean isDeepLinked;

    private GoogleAccountCredential mCredential;
    private ChapterActivitiesFragment chapterActivitiesFragment;
    private VideoLinksFragment chapterVideolinksFragment;
    private RevisionFragment chapterRevisionFragment;
    private WebLinksFragment chapterWeblinksFragment;
    public boolean isPreviewBook;
    public static boolean showOnlyAllTab;
    private BottomSheetBehavior loginBottomSheetBehavior;
    private String usedResStr;
    private WonderPrefs sharedPrefs;
    private static boolean localVideo, localWebLink;
    private boolean isFromAllTab, isFromLastRead;
    private static AVLoadingIndicatorView bookLoadingIndicator;
    private static WonderBookProgress lastReadModel;

    /**
     * When future is non-null, onDestroy cancels it and shuts down service.
     */
    private ScheduledFuture future;
    private ScheduledExecutorService service;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each boolean extra defaults to false when the intent does not carry it.
        mShopView = getIntent().getBooleanExtra("shop view", false);
        chapterUpdated = getIntent().getBooleanExtra("chapterUpdated", false);
        enableShareDeeplink = getResources().getBoolean(R.bool.enable_share_deeplink);
        isPreviewBook = getIntent().getBooleanExtra("isPreviewBook", false);
        // getCurrentTime(false) runs before init, so anything init sets up comes after it.
        getCurrentTime(false);
        init();
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The arrow image records the sheet state: if it shows the drop-down arrow, the sheet
        // opens with a 600 peek height and the arrow flips up; otherwise the sheet collapses to
        // peek 0.
        if (id == R.id.chapterlistbtn) {
            if (((BitmapDrawable) mChapterSelectorImageView.getDrawable()).getBitmap() == ((BitmapDrawable)
                    getResources().getDrawable(R.drawable.ic_arrow_drop_down_white)).getBitmap()) {
                mChapterSelectorImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_drop_up_white));
                BottomSheetBehavior chapterBottomSheet = BottomSheetBehavior.from(mChapterBottomSheetLayout);
                // onBackPressed treats a peek height above zero as an open chapter sheet, so this
                // value must stay positive.
                chapterBottomSheet.setPeekHeight(600);
                prepareChapterListBottomSheet();
            } else {
                mChapterSelectorImageView.startAnimation(animationLeft);
                // Fill-after keeps the rotated arrow in its end position once the animation
                // finishes.
                animationLeft.setFillAfter(true);
                BottomSheetBehavior chapterBottomSheet = BottomSheetBehavior.from(mChapterBottomSheetLayout);
                chapterBottomSheet.setPeekHeight(0);
                chapterBottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1000:
                // The account name is stored only when the result is OK and both the intent and
                // its extras are present.
                if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                    String accountName = data.getStringExtra(android.accounts.AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        // The name is saved in the session manager and on the credential before
                        // getResultsFromApi runs, so the API call uses the chosen account.
                        WonderPublishApplication.getInstance().getSessionManager().setGoogleAccountName(accountName);
                        mCredential.setSelectedAccountName(accountName);
                        getResultsFromApi();
                    }
                }
                break;
            case 1001:
                if (resultCode == RESULT_OK) {
                    getResultsFromApi();
                }
                break;
            case 1002:
                // A cancelled or failed result only shows a toast; an OK result retries
                // getResultsFromApi.
                if (resultCode != RESULT_OK) {
                    Toast.makeText(mContext,
                            "This app requires Google Play Services. Please install " +
                                    "Google Play Services on your device and relaunch this app.", Toast.LENGTH_SHORT).show();
                } else {
                    getResultsFromApi();
                }
                break;
            // Both request codes share one path.
            case 101:
            case 107:
                if (resultCode == RESULT_OK) {
                    // When only the All tab exists, the chapter is reloaded with refreshRevision
                    // set, passing selectedChapter as text (12 becomes "12"). Otherwise the result
                    // goes to the revision fragment and the pager moves to its tab.
                    if (showOnlyAllTab) {
                        refreshRevision = true;
                        getChapterContent(selectedChapter + "");
                    } else {
                        chapterRevisionFragment.onActivityResult(requestCode, resultCode, data);
                        mSectionsViewPager.setCurrentItem(fragmentTitlesList.indexOf(getString(R.string.revision_chapter)));
                    }
                }
                break;

        }
        // The superclass receives every result, including codes handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestChapterData(String method, boolean localData) {
        // refreshVideo is always the inverse of localData: local data true means no video refresh,
        // false means a refresh on the next load.
        localVideo = localData;
        if (localData)
            refreshVideo = false;
        else
            refreshVideo = true;
        getChapterContent(method);
    }

    @Override
    public void onMoreResourceClicked(ChapterElementsModel element) {
        // Resource types are matched as exact strings. Unmatched types do nothing, and each case
        // does nothing when its fragment is null.
        switch (element.getResType()) {
            case "Show Solutions":
                if (null != chapterWeblinksFragment) {
                    if (!showOnlyAllTab)
                        mSectionsViewPager.setCurrentItem(fragmentTitlesList.indexOf(getString(R.string.solutions_chapter)), false);
                    searchRelatedRefs("related refs");
                }
                break;
            case "Show Related Videos":
                if (null != chapterVideolinksFragment) {
                    if (!showOnlyAllTab)
                        mSectionsViewPager.setCurrentItem(pagerAdapter.getCount() - 1, false);
                    searchRelatedVideos();
                }
                break;
            case "Show previous year paper":
                if (null != chapterWeblinksFragment) {
                    if (!showOnlyAllTab)
                        mSectionsViewPager.setCurrentItem(fragmentTitlesList.indexOf(getString(R.string.solutions_chapter)), false);
                    // The key passed to searchRelatedRefs picks the reference kind: "related
                    // refs", "questions" or "worksheets".
                    searchRelatedRefs("questions");
                }
                break;
            case "Show Work Sheet":
                if (null != chapterWeblinksFragment) {
                    if (!showOnlyAllTab)
                        mSectionsViewPager.setCurrentItem(fragmentTitlesList.indexOf(getString(R.string.solutions_chapter)), false);
                    searchRelatedRefs("worksheets");
                }
                break;
        }
    }

    @Override
    public void onRequestData(String method, boolean localData) {
        // Same rule as onRequestChapterData, applied to web links: refreshWebLink is the inverse
        // of localData.
        localWebLink = localData;
        if (localData)
            refreshWebLink = false;
        else
            refreshWebLink = true;
        getChapterContent(method);
    }

    @Override
    public void onAllElementFabClicked(int fabId) {
        // Every add action needs a network connection. Without one,
        // showNoNetDialog("add_resource") runs and no switch case is reached.
        if (new InternetConnectionChecker().isNetworkConnected(this)) {
            switch (fabId) {
                case R.id.addRevisionBtn:
                    // Adding a revision also requires the revision tab title to be present, so
                    // indexOf cannot return -1 here.
                    if (null != chapterRevisionFragment && fragmentTitlesList.contains(getString(R.string.revision_chapter))) {
                        if (!showOnlyAllTab)
                            mSectionsViewPager.setCurrentItem(fragmentTitlesList.indexOf(getString(R.string.revision_chapter)), false);
                        chapterRevisionFragment.validateAddRevision("");
                    }
                    break;

                case R.id.addRelatedVideoBtn:
                    if (!showOnlyAllTab)
                        searchRelatedVideos();
                    else
                        searchRelatedVideos();
                    break;

                case R.id.addRelatedReferenceBtn:
                    if (!showOnlyAllTab && null != chapterWeblinksFragment && fragmentTitlesList.contains(getString(R.string.solutions_chapter))) {
                        mSectionsViewPager.setCurrentItem(fragmentTitlesList.indexOf(getString(R.string.solutions_chapter)), false);
                        // isFromAllTab is set only when the pager actually moved. onResume resets
                        // it to false.
                        isFromAllTab = true;
                    }
                    addRelatedWebRefsDialog();
                    break;

                case R.id.addNewVideoBtn:
                    if (!showOnlyAllTab && null != chapterVideolinksFragment) {
                        mSectionsViewPager.setCurrentItem(pagerAdapter.getCount() - 1, false);
                        isFromAllTab = true;
                    }
                    addRelatedVideosDialog();
                    break;
            }
        } else
            showNoNetDialog("add_resource");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The token is read again on every resume, so logging in or out elsewhere is picked up on
        // return.
        mAuthToken = WonderPrefs.getInstance(this).getAccessToken();
        // Any token other than "nil" (compared case-insensitively) counts as logged in.
        mUserLoggedIn = !mAuthToken.equalsIgnoreCase("nil");
        isFromAllTab = false;
        // An empty type with displayDownloads true refreshes the activities list and the
        // used-resource marks on the All tab.
        onResourceClicked("", true);
    }

    @Override
    public void onAllElementFabMenuClicked(FloatingActionMenu menu) {
        toggleIfInternetPresent(menu, "add_resource");
    }

    @Override
    public void onResourceClicked(String resourceType, boolean displayDownloads) {
        // The seen-resources string is re-read before any refresh so the lists show current used
        // marks.
        usedResStr = sharedPrefs.getSeenResources();
        if (displayDownloads)
            switch (resourceType) {
                case "Multiple Choice Questions":
                    if (null != chapterActivitiesFragment) {
                        chapterActivitiesFragment.refreshList();
                    }
                    break;
                case "Reference Videos":
                    if (null != chapterVideolinksFragment) {
                        chapterVideolinksFragment.refreshList();
                    }
                    break;
                case "Reference Web Links":
                    if (null != chapterWeblinksFragment) {
                        chapterWeblinksFragment.refreshList();
                    }
                    break;
                case "":
                    if (null != chapterActivitiesFragment) {
                        chapterActivitiesFragment.refreshList();
                    }
                    // FlavorSettings names which All tab class is in use, and only that fragment's
                    // field is refreshed.
                    if (new FlavorSettings(this).getAllTabScreenName().equalsIgnoreCase("AllElementsFragment")) {
                        if (null != allElementFragment)
                            allElementFragment.refreshUsedRes();
                    } else {
                        if (null != allElementsFragmentWA)
                            allElementsFragmentWA.refreshUsedRes();
                    }

                    break;
            }
        else {
            if (new FlavorSettings(this).getAllTabScreenName().equalsIgnoreCase("AllElementsFragment")) {
                if (null != allElementFragment)
                    allElementFragment.refreshUsedRes();
            } else {
                if (null != allElementsFragmentWA)
                    allElementsFragmentWA.refreshUsedRes();
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // An empty grantResults array, as after a cancelled request, is treated as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, R.string.permission_granted, Toast.LENGTH_SHORT).show();
                    // Account selection starts only after the permission has been granted.
                    chooseAccount();

                } else
                    Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }

    /**
     * Both the All tab variant and the video list are refreshed, because audio items can appear in
     * either.
     */
    public void onAudioStatusChanged() {
        if (new FlavorSettings(this).getAllTabScreenName().equalsIgnoreCase("AllElementsFragment")) {
            if (null != allElementFragment)
                allElementFragment.refreshList();
        } else {
            if (null != allElementsFragmentWA) {
                allElementsFragmentWA.refreshList();
            }
        }
        if (null != chapterVideolinksFragment)
            chapterVideolinksFragment.refreshList();
    }

    @Override
    public void onBackPressed() {
        BottomSheetBehavior chapterBottomSheetBehavior = BottomSheetBehavior.from(mChapterBottomSheetLayout);
        BottomSheetBehavior libraryPopBehavior = BottomSheetBehavior.from(mAddToLibraryBottomsheet);
        boolean bottomsheetVisible = false;
        // Each open sheet is collapsed and flagged, so one back press can close several sheets at
        // once.
        if (loginBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            loginBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            bottomsheetVisible = true;
        }
        if (chapterBottomSheetBehavior.getPeekHeight() > 0) {
            mChapterSelectorImageView.startAnimation(animationLeft);
            animationLeft.setFillAfter(true);
            chapterBottomSheetBehavior.setPeekHeight(0);
            chapterBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            bottomsheetVisible = true;
        }
        if (libraryPopBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            libraryPopBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            bottomsheetVisible = true;
        }
        // An open floating menu is closed and the method returns, so that press never leaves the
        // screen.
        if (videoFloatingActionMenu.isOpened()) {
            videoFloatingActionMenu.close(true);
            return;
        } else if (webFloatingActionMenu.isOpened()) {
            webFloatingActionMenu.close(true);
            return;
        }
        if (isFromLastRead) {
            // When the last-read model is not cached, it is rebuilt from the JSON stored in
            // preferences using Gson.
            if (null == lastReadModel && null != sharedPrefs.getUserLastReadBook())
                lastReadModel = new Gson().fromJson(sharedPrefs.getUserLastReadBook(), WonderBookProgress.class);
            // This route opens the chapter list for the last-read book and finishes, even if a
            // sheet was just closed.
            Intent intent = new Intent(mContext, NewChaptersListActivity.class);
            intent.putExtra("library book", lastReadModel.getBook());
            startActivity(intent);
            finish();
        } else if (isDeepLinked) {
            // The stored deep link is cleared before leaving. This route also exits even when a
            // sheet was closed.
            WonderPrefs.getInstance(this).setDeepLink(null);
            super.onBackPressed();
            finish();
        } else {
            // only leave when no bottom sheet had to be closed first
            if (!bottomsheetVisible) {
                super.onBackPressed();
                finish();
            }
        }

    }

    @Override
    protected void onDestroy() {
        if (future != null) {
            // cancel(true) interrupts the task if it is running, and shutdown stops the service
            // from accepting new work.
            future.cancel(true);
            service.shutdown();
        }
        // Static data would otherwise outlive this activity.
        quizJsonData = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar home button goes through onBackPressed, so sheets and menus close first.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Navigate-up finishes directly and skips the sheet, menu and last-read handling in
        // onBackPressed.
        finish();
        return false;
    }

    public void openLearn(ChapterElementsModel contentDTO, boolean isFromReview) {
        // The logged action uses the content id for both "id" and "resId", and the current tab
        // title in lower case as "fromTab".
        HashMap<String, String> actionsMap = new HashMap<>();
        actionsMap.put("id", contentDTO.getId());
        actionsMap.put("resId", contentDTO.getId());
        actionsMap.put("fromTab", getCurrentFragmentTitle().toLowerCase());
        actionsMap.put("actionName", "learn");
        actionsMap.put("viewFrom", "");
        logActions(actionsMap);
        Intent activityIntent = new Intent(mContext, PracticeActivity.class);
        activityIntent.putExtra("activityType", contentDTO.getResName());
        activityIntent.putExtra("bookId", contentDTO.getBookId());
        activityIntent.putExtra("chapterid", selectedChapter);
        activityIntent.putExtra("quizId", contentDTO.getId());
        activityIntent.putExtra("shopview", mShopView);
        activityIntent.putExtra("isPreviewBook", isPreviewBook);
        // Cleared before launch so the practice screen does not read quiz data from an earlier
        // item.
        quizJsonData = null;
        activityIntent.putExtra("pageContext", "learn");
        // Below Android N the new-task flag is added to the launch intent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(activityIntent);
    }

    public void setDownloadStatus(String elementId, boolean isFromList) {
        // The target fragment is not null-checked, so it must already exist. The status passed is
        // always true.
        if (isFromList)
            chapterVideolinksFragment.setDownloadStatus(elementId, true);
        else {
            if (new FlavorSettings(this).getAllTabScreenName().equalsIgnoreCase("AllElementsFragment"))
                allElementFragment.setDownloadStatus(elementId, true);
            else
                allElementsFragmentWA.setDownloadStatus(elementId, true);
        }
    }

    @Override
    public void onAddTitle(boolean addTitle) {
        // true shows the book loading indicator with a smooth animation, false hides it.
        if (addTitle)
            bookLoadingIndicator.smoothToShow();
        else bookLoadingIndicator.hide();
    }
}
