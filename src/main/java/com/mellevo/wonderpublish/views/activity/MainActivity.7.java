package com.mellevo.wonderpublish.views.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.TestGenRequest;
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderSession;
import com.android.wslibrary.processing.NetworkChecker;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.install.model.ActivityResult;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.utils.CustomViewPager;
import com.mellevo.wonderpublish.utils.InternetConnectionChecker;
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
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the bottom tab bar and routes callbacks from its many fragments: shop, library, profile,
 * the test generator flow and filters. Tab positions 0, 1, 2 and 3 are compared directly
 * throughout, so reordering tabs changes behaviour here.
 */
public class MainActivity extends BaseActivity implements ShopFragment.OnFragmentInteractionListener, AssignmentFragment.OnFragmentInteractionListener,
        ProfileFragment.OnFragmentInteractionListener, TabLayout.OnTabSelectedListener, SearchView.OnQueryTextListener, HomeFragment.OnFragmentInteractionListener,
        LevelFragment.OnFragmentInteractionListener, FilterDialogFragment.FilterDialogInterface, TestGeneratorFragment.OnFragmentInteractionListener, TestGenBooksFragment.OnFragmentInteractionListener,
        TestGenChapterFragment.OnFragmentInteractionListener, TestGenMCQTypeFragment.OnFragmentInteractionListener, TestGenNumqsFragment.OnFragmentInteractionListener,
        UserBooksFragment.OnFragmentInteractionListener, UserTestFragment.OnFragmentInteractionListener, FilterMainFragment.OnFragmentInteractionListener, FilterOptionFragment.OnFragmentInteractionListener, NotificationFragment.OnFragmentInteraction,
        DownloadedVideoFragment.OnFragmentInteractionListener, View.OnClickListener,
        LibraryFragment.OnFragmentInteractionListener {
    /**
     * Static, so the loader and tab state are shared with static helpers; they hold views of the
     * latest instance only.
     */
    private static TabLayout mainBottomNavView;
    /**
     * Reset to false before the deep-linked book is reopened after request 101, so the library
     * load can handle the link again.
     */
    public static boolean deepLinkedChecked = false;
    //Test Generator Variables: Frontend
    ArrayList<JSONObject> testQuestions;

    private DownloadedVideoFragment downloadedVideoFragment;
    private TextView notificationTitleText;
    private ShopFragment mShopFragment;
    private LibraryFragment mLibraryFragment;
    private ProfileFragment profileFragment;
    private TextView profilehelptext;
    private static AVLoadingIndicatorView mainLoader;
    private List<WonderBook> mTestGenBooksList;
    private Toolbar searchToolbar;
    private AppBarLayout mainAppBar;
    private BottomSheetBehavior bottomSheetBehavior;
    private BottomSheetBehavior testGenBooksBottomSheetBehavior;
    private TestGenBooksFragment mTestGenBooksFrag;
    private CustomViewPager testGenViewPager;
    private boolean testGenTypeSkip;
    private boolean testGenDiffLevelSkip;
    private boolean isAssigmentCalled;
    private DrawerLayout drawerLayout;

    @Override
    public void onClassFilterInteraction(boolean isOpen){
        mShopFragment.classFilterButton(isOpen);
    }

    @Override
    public void isDataLoaded(boolean val) {
        // The flag is set whatever value is passed in; the argument itself is not used.
        isAssigmentCalled = true;
    }

    /**
     * Chooses the help text by the selected tab (1 library, 2 test generator); any other tab keeps
     * the previous text.
     */
    @Override
    public void libraryLoginBottomSheet() {
        if (mainBottomNavView.getSelectedTabPosition() == 1)
            profilehelptext.setText(getResources().getString(R.string.libraryLoginText1));
        else if (mainBottomNavView.getSelectedTabPosition() == 2)
            profilehelptext.setText(getResources().getString(R.string.testgenlogintext1));
        // The bottom tab bar is hidden while the login sheet is expanded; onBackPressed collapses
        // the sheet and shows the bar again.
        if (bottomSheetBehavior.L() != BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.T(BottomSheetBehavior.STATE_EXPANDED);
            mainBottomNavView.setVisibility(View.GONE);
        }
    }

    public void listViewShowClicked(String link) {
        NetworkChecker networkChecker = new NetworkChecker();
        if (networkChecker.isNetworkAvailable(this)) {
            Log.d("MainActivity", "Weblink: " + link);
            // The "https" check is covered by the "http" check, since any link containing "https"
            // also contains "http".
            if (!link.contains("http") && !link.contains("https")) {
                link = "http://" + link;
            }
            // This runs after the prefix step, so a link such as "http#site" is not prefixed and
            // becomes "http:site".
            if (link.contains("http#")) {
                link = link.replaceAll("http#", "http:");
            } else if (link.contains("https#")) {
                link = link.replaceAll("https#", "https:");
            }
            Intent openIntent = new Intent(this, WebLinkResourceWebView.class);
            openIntent.putExtra("resourceUrl_View", link);
            openIntent.putExtra("shopView", true);
            openIntent.putExtra("intent", "webref");
            startActivity(openIntent);
        } else {
            showNoNetDialog("view");
        }
    }

    @Override
    public void loaderControlProfile(boolean control) {
        if (control) {
            mainLoader.setVisibility(View.VISIBLE);
            mainLoader.smoothToShow();
        } else
            mainLoader.hide();
    }


    /**
     * Results are dispatched by request code. The order of the branches matters: 777 and 22 with
     * RESULT_OK are handled before the general chain, and 777 with any other result falls through
     * and is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 111) {
            Log.e("MainActivity", "In On Activity Result");
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        } else if (requestCode == 888) {
            // If the result is not OK here, the whole activity closes instead of refreshing
            // assignments.
            if (resultCode != RESULT_OK) finish();
            else refreshAssignments();
        } else if (202 == requestCode) {
            getLocation();
        } else if ((requestCode == 777 || requestCode == 22) && resultCode == RESULT_OK) {
            // The profile tab is found by its label text, compared ignoring case, not by its
            // position.
            if (mainBottomNavView.v(mainBottomNavView.getSelectedTabPosition()).f().toString().equalsIgnoreCase("profile")) {
                profileFragment.onActivityResult(requestCode, resultCode, data);
            } else if (mainBottomNavView.getSelectedTabPosition() == 2) {
                refreshAssignments();
            }
        } else if (requestCode != 777) {
            // Request code 777 is only handled when the result is OK
            if (requestCode == 321 && resultCode == RESULT_OK) {
                mLibraryFragment.onActivityResult(requestCode, resultCode, data);
            } else if (requestCode == 101) {
                deepLinkedChecked = false;
                getLibraryContent("openDeepLinkedBook", true);
            } else if (requestCode == 999) {
                if (resultCode == RESULT_OK) {
                    Toast.makeText(MainActivity.this, "App download starts...", Toast.LENGTH_LONG).show();
                } else if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(MainActivity.this, "App download canceled.", Toast.LENGTH_LONG).show();
                } else if (resultCode == ActivityResult.RESULT_IN_APP_UPDATE_FAILED) {
                    Toast.makeText(MainActivity.this, "App download failed.", Toast.LENGTH_LONG).show();
                }
            } else if (mainBottomNavView.v(mainBottomNavView.getSelectedTabPosition()).f().toString().equalsIgnoreCase("profile")) {
                profileFragment.onActivityResult(requestCode, resultCode, data);
            } else if (mainBottomNavView.getSelectedTabPosition() == 0 && requestCode == 505) {
                if(!getResources().getString(R.string.organization_name).equalsIgnoreCase("Acme Publications")) {
                    mShopFragment.checkTestRegistration();
                }
            } else if (requestCode == 303 && resultCode == RESULT_OK) {
                mainBottomNavView.v(0).j();
                if(mShopFragment != null){
                    // Both arrays default to empty, so a missing extra or a parse failure still
                    // refreshes the pager, just with nothing added or removed for that list.
                    JSONArray addedCourses = new JSONArray();
                    JSONArray removedCourses = new JSONArray();
                    Bundle bundle = data.getExtras();
                    try {
                        if(bundle!=null && bundle.containsKey("addedCourses"))
                        addedCourses = new JSONArray(bundle.getString("addedCourses"));
                    }
                    catch (JSONException e){
                        Log.e("MainActivity", "onParsingAddedCourses: ", e);
                    }
                    try {
                        if(bundle!=null && bundle.containsKey("removedCourses"))
                        removedCourses = new JSONArray(bundle.getString("removedCourses"));
                    }
                    catch (JSONException e){
                        Log.e("MainActivity", "onParsingRemovedCourses: ", e);
                    }
                    mShopFragment.refreshViewPager(addedCourses, removedCourses);
                    // The user details dialog is asked for when either stored user detail is
                    // empty.
                    if(Mellevo.getInstance().getPreferences().getPrimaryUserDetail().isEmpty() || Mellevo.getInstance().getPreferences().getSecondaryUserDetail().isEmpty()){
                        showUpdateUserDetailsDialog();
                    }
                }
            } else if (mainBottomNavView.getSelectedTabPosition() == 2 && resultCode == RESULT_OK) {
                refreshAssignments();
            }
        }
    }


    /**
     * Back closes the topmost layer first, in this order: the login sheet, the test generator
     * sheet, the drawer, then any tab other than 0 (it returns to tab 0), then the search bar.
     * Only when none of these apply does the activity finish.
     */
    @Override
    public void onBackPressed() {
        // A peek height above zero also counts as open, so a peeking sheet is collapsed instead of
        // leaving the screen.
        if (bottomSheetBehavior != null &&
                (bottomSheetBehavior.L() == BottomSheetBehavior.STATE_EXPANDED
                        || bottomSheetBehavior.K() > 0)) {
            bottomSheetBehavior.T(BottomSheetBehavior.STATE_COLLAPSED);
            mainBottomNavView.setVisibility(View.VISIBLE);
        } else if (testGenBooksBottomSheetBehavior != null &&
                testGenBooksBottomSheetBehavior.L() == BottomSheetBehavior.STATE_EXPANDED) {
            closeSingleChapTestGen();
        } else if (drawerLayout.C(GravityCompat.START)) {
            drawerLayout.h();
        } else if (mainBottomNavView!=null && (mainBottomNavView.getSelectedTabPosition() == 1 || mainBottomNavView.getSelectedTabPosition() == 2 || mainBottomNavView.getSelectedTabPosition() == 3)) {
            mainBottomNavView.v(0).j();
        } else if (searchToolbar != null && searchToolbar.getVisibility() == View.VISIBLE) {
            if(mainAppBar != null) {
                mainAppBar.setVisibility(View.VISIBLE);
            }
            searchToolbar.setVisibility(View.GONE);

        } else if (mainBottomNavView != null && mainBottomNavView.getSelectedTabPosition() == 2
                && downloadedVideoFragment.getSelectionState()) {
            downloadedVideoFragment.enableSelection(false);
            if (!downloadedVideoFragment.isNoDownloadAvailable()) {
                notificationTitleText.setText("Select");
                notificationTitleText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, android.R.drawable.checkbox_off_background), null, null, null);
            }

        } else {
            // finish() is called as well, so the activity ends even when the default back handling
            // would not end it.
            super.onBackPressed();
            finish();
        }
    }


    //TestGen
    @Override
    public void onBooksListRequest() {
        if (new InternetConnectionChecker().isNetworkConnected(this)) {
            new TestGenRequest().fetchTestGenBooks(new ResultListener() {

                @Override
                public void onWSResultFailed(String message, int responseCode) {
                    // On 401 the session timeout dialog leads to the profile screen; the error
                    // toast and the step back in the sheet still run after it.
                    if (responseCode == 401) {
                        showSessionTimeOutDialog(() -> {
                            if (mainBottomNavView != null)
                                changeScreen("profile");
                        });
                    }
                    Utils.showErrorToast(MainActivity.this, responseCode);
                    onBottomSheetBack();
                }

                @Override
                public void onWSResultSuccess(JSONObject object, int responseCode) {
                    Log.d("MainActivity", "Test Book List: " + object.toString());
                    List<WonderBook> bookList = new ArrayList<>();
                    JSONArray bookArray = object.optJSONArray("books");
                    // optJSONArray returns null when "books" is absent, and then this loop throws
                    // instead of reaching the empty-list message.
                    for (int i = 0; i < bookArray.length(); i++) {
                        try {
                            JSONObject jsonObject = bookArray.getJSONObject(i);
                            // A new data source is opened and closed for each book; the lookup
                            // runs twice per book, once to test it and once to add it.
                            LibraryDataSource ds = new LibraryDataSource(MainActivity.this, "WonderLibraryUserDB");
                            ds.openDatabase();
                            if (ds.getUserBook(jsonObject.get("id").toString()) != null) {
                                bookList.add(ds.getUserBook(jsonObject.get("id").toString()));
                            }
                            ds.close();
                        } catch (JSONException e) {
                            Log.e("MainActivity", "JSONException", e);
                        }
                    }
                    // The fragment is created here if it is missing, so it can receive the list
                    // even before it has been shown.
                    if (bookList.size() > 0) {
                        if (mTestGenBooksFrag != null) {
                            mTestGenBooksFrag.onTestGenertorResponse(bookList);
                        } else {
                            mTestGenBooksFrag = new TestGenBooksFragment();
                            mTestGenBooksFrag.onTestGenertorResponse(bookList);
                        }
                    } else {
                        Toast.makeText(MainActivity.this, "No books with quiz were found in your library.", Toast.LENGTH_SHORT).show();
                        closeSingleChapTestGen();
                    }
                }
            });
        } else {
            Toast.makeText(this, "Please connect to internet first", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Steps the test generator pager back one page. On page 0 the sheet collapses instead. When
     * both type and difficulty were skipped, page 3 goes back to page 1, skipping the skipped
     * page.
     */
    @Override
    public void onBottomSheetBack() {
        if (testGenViewPager != null) {
            if (testGenViewPager.getCurrentItem() == 0) {
                // In first page of Test Gen
                if (testGenBooksBottomSheetBehavior.L() != BottomSheetBehavior.STATE_HIDDEN) {
                    testGenBooksBottomSheetBehavior.T(BottomSheetBehavior.STATE_COLLAPSED);
                    mainBottomNavView.setVisibility(View.VISIBLE);
                }
            } else if (!testGenTypeSkip || !testGenDiffLevelSkip) {
                // Type or difficulty level is not skipped
                testGenViewPager.setCurrentItem(testGenViewPager.getCurrentItem() - 1);
            } else {
                // Type and difficulty level is skipped
                if (testGenViewPager.getCurrentItem() == 3) {
                    testGenViewPager.setCurrentItem(testGenViewPager.getCurrentItem() - 2);
                } else testGenViewPager.setCurrentItem(testGenViewPager.getCurrentItem() - 1);
            }
        }
    }

    @Override
    public void onBottomSheetClose() {
        closeSingleChapTestGen();
    }

    /**
     * Moves the test generator forward based on the tag of the page that sent it. The list is
     * stored first, so later chapter requests use the latest selection.
     */
    @Override
    public void onBottomSheetNext(List bookList, String fragmentTag) {
        mTestGenBooksList = bookList;
        if (testGenViewPager != null) {
            switch (fragmentTag) {
                case "testgenbooks":
                    if (bookList != null && bookList.size() > 0) {
                        onChapterListRequest();
                    } else {
                        Toast.makeText(this, "Please select a book.", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case "testgenchapters":
                    if (bookList != null && bookList.size() > 0) {
                        // Clears the chosen test type and difficulty, which reuse the session user
                        // name and user type fields, so choices from an earlier run cannot carry
                        // over.
                        WonderSession.setUserName("");
                        WonderSession.setUserType("");
                        onTestGenQuesTypeRequest(bookList);
                    } else {
                        Toast.makeText(this, "Please select a chapter.", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Needs both a type (session user name) and a difficulty (session user type). The
                // question count comes from the first entry whose "diffLevel" matches the
                // difficulty, ignoring case. Then it jumps to page 3 with animation.
                case "testgentypes":
                    mainLoader.smoothToShow();

                    if (WonderSession.getUserName() != null && !WonderSession.getUserName().equalsIgnoreCase("")) {
                        if (WonderSession.getUserType() != null && !WonderSession.getUserType().equalsIgnoreCase("")) {
                            // testQuestions must already be filled before this step, or this
                            // throws; if no entry matches, the count is left unchanged.
                            for (int i = 0; i < testQuestions.size(); i++) {
                                try {
                                    if (WonderSession.getUserType().equalsIgnoreCase(testQuestions.get(i).getString("diffLevel"))) {
                                        TestGenNumqsFragment.setupQuestionValue(testQuestions.get(i).getString("count"));
                                        break;
                                    }
                                } catch (JSONException e) {
                                    Log.e("MainActivity", "JSONException", e);
                                }
                            }
                            testGenViewPager.N(3, true);
                        } else
                            Toast.makeText(this, "Please select difficulty level.", Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(this, "Please select test type.", Toast.LENGTH_SHORT).show();
                    // The loader is hidden on every path, including when a validation toast is
                    // shown.
                    mainLoader.smoothToHide();
                    break;
                // Fetches the questions for the chosen items, joined with commas. On success,
                // questions, chapters and passage data go to the practice screen.
                case "testgenqnums":
                    new TestGenRequest().fetchTestQuestions(StringUtils.join(WonderSession.getRecentItems(), ','),
                            WonderSession.getUserName(), WonderSession.getUserType(), WonderSession.getUserId(), new ResultListener() {

                                @Override
                                public void onWSResultFailed(String message, int responseCode) {
                                    if (responseCode == 401) {
                                        showSessionTimeOutDialog(() -> {
                                            if (mainBottomNavView != null)
                                                changeScreen("profile");
                                        });
                                    }
                                    Utils.showErrorToast(MainActivity.this, responseCode);
                                    showHideLoader(false);
                                }

                                @Override
                                public void onWSResultSuccess(JSONObject object, int responseCode) {
                                    try {
                                        JSONArray resultQuestions = ServerResponseProcessingEngine.getJsonArray(object, "results");
                                        JSONArray resultChapter = ServerResponseProcessingEngine.getJsonArray(object, "chaptersList");
                                        Intent intent = new Intent(MainActivity.this, PracticeActivity.class);
                                        String ispassage = object.optString("isPassage");
                                        if (ispassage.equalsIgnoreCase("true")) {
                                            intent.putExtra("testGenPassage", object.optString("passage"));
                                        }
                                        Log.d("ServerRespProcess: ", "is passage: " + ispassage);
                                        intent.putExtra("testGenIsPassage", ispassage);
                                        intent.putExtra("testGen", "testGen");
                                        intent.putExtra("testGenData", resultQuestions.toString());
                                        intent.putExtra("testGenChaptersData", resultChapter.toString());
                                        String userNameText = WonderPublishApplication.getInstance().getPreferences().getUserName();
                                        String organizationNameText = WonderPublishApplication.getInstance().getPreferences().getOrganizationName();
                                        // The display name falls back in order: stored user name,
                                        // then organization name, then the literal "user".
                                        if (userNameText != null && !userNameText.equalsIgnoreCase("")) {
                                            intent.putExtra("userName", userNameText);
                                        } else if (organizationNameText != null && !organizationNameText.equalsIgnoreCase("")) {
                                            intent.putExtra("userName", organizationNameText);
                                        } else intent.putExtra("userName", "user");

                                        // The sheet is closed and the loader hidden before the
                                        // practice screen starts, so returning does not show the
                                        // old sheet.
                                        closeSingleChapTestGen();
                                        showHideLoader(false);
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        showHideLoader(false);
                                        customSnackBar.show("Problem while creating Test, Please try again later.", Snackbar.LENGTH_SHORT);
                                        Log.e("MainActivity", e.getMessage());
                                    }
                                }

                            });
                    break;
            }
        }
    }

    /**
     * Always asks for all chapters of the books selected last.
     */
    @Override
    public void onChapterListRequest() {
        getChapterList(mTestGenBooksList, "all");
    }

}
