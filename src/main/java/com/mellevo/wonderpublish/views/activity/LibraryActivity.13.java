package com.mellevo.wonderpublish.views.activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.DownloadListener;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderSession;
import com.google.android.material.tabs.TabLayout;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.utils.CustomViewPager;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;
import com.mellevo.wonderpublish.utils.SignOutHelper;
import com.mellevo.wonderpublish.views.ServerResponseProcessingEngine;
import com.mellevo.wonderpublish.views.adapters.BottomNavigation;
import com.mellevo.wonderpublish.views.adapters.ShoppingCartIcon;
import com.mellevo.wonderpublish.views.fragment.LibraryFragment;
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

public class LibraryActivity extends BaseActivity implements LibraryFragment.OnFragmentInteractionListener,
        UserBooksFragment.OnFragmentInteractionListener, UserTestFragment.OnFragmentInteractionListener,
        TestGeneratorFragment.OnFragmentInteractionListener,
        TestGenBooksFragment.OnFragmentInteractionListener,
        TestGenChapterFragment.OnFragmentInteractionListener, TestGenMCQTypeFragment.OnFragmentInteractionListener,
        TestGenNumqsFragment.OnFragmentInteractionListener {


    private Context mContext;
    private LibraryFragment mLibraryFragment;
    private GridLayoutManager gridLayoutManager;

    private ShoppingCartIcon shoppingCartIcon;
    private String bookIdAdded;

    private ImageView btnBack;
    private androidx.appcompat.widget.SearchView searchView;
    private WSTextView pageTitle;
    ArrayList<JSONObject> testQuestions;
    private boolean isnewUI;

    private List<WonderBook> mTestGenBooksList;
    private TestGenChapterFragment mTestGenChapterFrag;
    private TestGenMCQTypeFragment mTestGenMCQTypeFrag;
    private CustomViewPager testGenViewPager;


    @Override
    public void onBottomSheetNext(List testGenBooks, String tag) {
        // The selection is stored before the pager check, so onChapterListRequest always sees the
        // latest list even when there is no pager to move.
        mTestGenBooksList = testGenBooks;
        // Without the test-generator pager no step can advance, so every tag is ignored once the
        // list is saved.
        if (testGenViewPager == null) {
            return;
        }
        // Each tag is one step of the test-generator flow: books, then chapters, then question
        // type and difficulty, then question count.
        switch (tag) {
            case "testgenbooks":
                if (testGenBooks != null && testGenBooks.size() > 0) {
                    // Clears the chapter page before a new chapter list is requested for the
                    // chosen books.
                    if (mTestGenChapterFrag != null) {
                        mTestGenChapterFrag.onTestGenertorResponse(null);
                    }
                    onChapterListRequest();
                } else {
                    showTopSnackBar("Please select a book.");
                }
                break;
            case "testgenchapters":
                if (testGenBooks != null && testGenBooks.size() > 0) {
                    // Name and type are reused here as the chosen test type and difficulty;
                    // blanking them forces a fresh choice on the type page before "testgentypes"
                    // can pass.
                    WonderSession.setUserName("");
                    WonderSession.setUserType("");
                    onTestGenQuesTypeRequest(testGenBooks);
                    testGenViewPager.setCurrentItem(2, true);
                    // The guard checks the chapter fragment but the call goes to the MCQ-type
                    // fragment, so a null type fragment still throws here.
                    if (mTestGenChapterFrag != null) {
                        // Clears the previously selected type on the shared static so the type
                        // page starts with nothing chosen.
                        TestGenMCQTypeFragment.selectedType = null;
                        mTestGenMCQTypeFrag.onTestGenertorResponse(testGenBooks);
                    }
                } else {
                    showTopSnackBar("Please select a chapter.");
                }
                break;
            case "testgentypes":
                // Both checks treat null and "" alike; the type must be set before the difficulty
                // is looked at.
                if (WonderSession.getUserName() != null && !WonderSession.getUserName().equalsIgnoreCase("")) {
                    if (WonderSession.getUserType() != null && !WonderSession.getUserType().equalsIgnoreCase("")) {
                        // testQuestions must be filled before this step, otherwise size() throws.
                        // Only the first entry whose diffLevel matches the chosen difficulty,
                        // ignoring case, sets the question count; with no match the count is left
                        // as it was and the pager still moves on.
                        for (int i = 0; i < testQuestions.size(); i++) {
                            try {
                                if (WonderSession.getUserType().equalsIgnoreCase(testQuestions.get(i).getString("diffLevel"))) {
                                    TestGenNumqsFragment.setupQuestionValue(testQuestions.get(i).getString("count"));
                                    break;
                                }
                            } catch (JSONException je) {
                                Log.e("LibraryActivity", "JSONException", je);
                            }
                        }
                        testGenViewPager.setCurrentItem(3, true);
                    } else {
                        showTopSnackBar("Please select difficulty level.");
                    }
                } else {
                    showTopSnackBar("Please select test type.");
                }
                break;
            case "testgenqnums":

                // The recent items are sent as one comma-joined string, for example ids 12 and 40
                // become "12,40".
                new DownloadListener().getTestGenQuestions(
                        org.apache.commons.lang3.StringUtils.join(WonderSession.getRecentItems(), ','),
                        WonderSession.getUserName(), WonderSession.getUserType(), WonderSession.getUserId(),
                        new ResultListener() {

                            @Override
                            public void onWSResultSuccess(JSONObject response, int requestCode) {
                                try {
                                    // Any failure while reading the response, including a missing
                                    // array, falls to the catch below, which hides the loader and
                                    // shows a retry message instead of opening the test.
                                    JSONArray mResults = ServerResponseProcessingEngine.getJsonArray(response, "results");
                                    JSONArray mChaptersResults =
                                            ServerResponseProcessingEngine.getJsonArray(response, "chaptersList");
                                    String isPassage = response.optString("isPassage");
                                    Intent intent = new Intent(LibraryActivity.this, PracticeActivity.class);
                                    // The passage extra is added only when the server flag reads
                                    // "true" in any case; the raw flag is passed on either way.
                                    if (isPassage.equalsIgnoreCase("true")) {
                                        intent.putExtra("testGenPassage", response.optString("passage"));
                                    }

                                    Log.d("ServerRespProcess: ",  "is passage: " + isPassage);

                                    intent.putExtra("testGenIsPassage", isPassage);
                                    intent.putExtra("testGen", "testGen");
                                    intent.putExtra("testGenData", mResults.toString());
                                    intent.putExtra("testGenChaptersData", mChaptersResults.toString());

                                    String mUserName = WonderPublishApplication.getInstance().getSessionManager().getUserName();
                                    String mUserEmailOrMob =
                                            WonderPublishApplication.getInstance().getSessionManager().getUserEmailOrMobile();
                                    // Display name falls back from user name, to email or mobile,
                                    // to the literal "user", so the extra is never empty.
                                    if (mUserName != null && !mUserName.equalsIgnoreCase("")) {
                                        intent.putExtra("userName", mUserName);
                                    } else if (mUserEmailOrMob != null && !mUserEmailOrMob.equalsIgnoreCase("")) {
                                        intent.putExtra("userName", mUserEmailOrMob);
                                    } else {
                                        intent.putExtra("userName", "user");
                                    }

                                    // The test-generator sheet is closed and the loader hidden
                                    // before the practice screen starts, so neither is left
                                    // showing behind it.
                                    closeSingleChapTestGen();
                                    showHideLoader(false);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    showHideLoader(false);
                                    customSnackBar.showMessage("Problem while creating Test, Please try again later.", -1);
                                    Log.e("LibraryActivity", e.getMessage());
                                }
                            }

                            @Override
                            public void onWSResultFailed(String errorResponse, int httpStatusCode) {
                                // A 401 also offers sign-out through the timeout dialog; the error
                                // snackbar and loader hiding still run for every status.
                                if (httpStatusCode == 401) {
                                    showSessionTimeOutDialog(() -> new SignOutHelper(LibraryActivity.this, null,
                                            null, ""));
                                }
                                customSnackBar.showErrorByStatusCode(httpStatusCode);
                                showHideLoader(false);
                            }
                        });

                break;
        }
    }


    @Override
    public void onChapterListRequest() {
        // Always asks for all chapters of the books last passed to onBottomSheetNext.
        getChapterList(mTestGenBooksList, "all");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The whole setup runs inside one try block, so any exception here is only printed and the
        // screen stays partly built (later steps such as the bottom navigation or cart icon are
        // skipped).
        super.onCreate(savedInstanceState);
        try {
            mContext = LibraryActivity.this;

            if (getIntent().getStringExtra("Added_Book_Id") != null) {
                bookIdAdded = getIntent().getStringExtra("Added_Book_Id");
            }

            // Tablets get three grid columns, other devices two.
            if (getResources().getBoolean(R.bool.isTablet)) {
                gridLayoutManager = new GridLayoutManager(this, 3);
            } else
                gridLayoutManager = new GridLayoutManager(this, 2);

            // isnewUI is never assigned in this class, so it stays false and init() is the path
            // taken.
            if (isnewUI) {
                pageTitle = (WSTextView) findViewById(R.id.pageTitle);
                btnBack = (ImageView) findViewById(R.id.btnBack);
                setUpToolBar();
                initNewUI();
            } else {
                init();
            }
            // The final argument marks which bottom-navigation tab is shown as selected for this
            // screen.
            new BottomNavigation(mContext, LibraryActivity.this, (TabLayout) findViewById(R.id.bottom_navigation_tabLayout), 2);
            shoppingCartIcon = new ShoppingCartIcon(this, (FrameLayout) findViewById(R.id.flCart));
            DisplayLibrary();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.action_filter_search);

        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // Lets the expanded search view take the full toolbar width instead of its default cap.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // listening to search query text change
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Each keystroke filters the library in place; this needs mLibraryFragment to be
                // set, else it throws.
                mLibraryFragment.filterBooks(query);
                // Returning false leaves the change to the view's default handling as well.
                return false;
            }
        });

        return true;
    }

    @Override
    protected void onDestroy() {
        // The shared static quiz data is dropped when this screen is destroyed.
        BookContentActivity.quizJsonData = null;
        super.onDestroy();
    }
}
