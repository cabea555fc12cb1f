/*
 * Sets up a book chapter's content screen: it builds the tab pages, launches video searches and
 * practice quizzes, pre-fetches upcoming tests, and records the last-read chapter. Chapter, book
 * and tab state sits in static fields, so every instance of this activity shares it and later
 * calls see what earlier ones set. setupFragmentArrayList needs mBook, selectedChapter, mShopView,
 * showOnlyAllTab, respDataObject and the views to be set before it runs. The methods that launch
 * screens pass those same fields on as intent extras. Network checks come first wherever a call
 * would go online.
 */
package com.mellevo.wonderpublish.views.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import androidx.fragment.app.Fragment;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.ChapterApi;
import com.android.wslibrary.models.ChapterElementsModel;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderBookChapter;
import com.android.wslibrary.models.WonderBookProgress;
import com.android.wslibrary.prefs.WonderPrefs;
import com.android.wslibrary.processing.NetworkChecker;
import com.android.wslibrary.util.ServerTimeHelper;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.tabs.TabLayout;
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
import com.mellevo.wonderpublish.views.fragment.TestGeneratorFragment;
import com.mellevo.wonderpublish.views.fragment.VideoLinksFragment;
import com.mellevo.wonderpublish.views.fragment.WebLinksFragment;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONException;
import org.json.JSONObject;

public class BookContentActivity extends BaseActivity implements View.OnClickListener,
        ChapterSectionsFragment.OnFragmentInteractionListener,
        ChapterActivitiesFragment.OnFragmentInteractionListener,
        VideoLinksFragment.OnFragmentInteractionListener,
        WebLinksFragment.OnFragmentInteractionListener,
        FlashCardFragment.OnFragmentInteractionListener,
        RevisionFragment.OnFragmentInteractionListener,
        QAFragment.OnFragmentInteractionListener, ShareNotesFragment.OnFragmentInteractionListener,
        AllElementsFragment.OnFragmentInteractionListener, AllElementsFragmentWA.OnFragmentInteractionListener,
        RevisionFragment.noInternetListener {

    /**
     * Static, so the adapter and the two parallel lists below outlive one activity instance. A
     * title at index i labels the fragment at index i.
     */
    private static LibraryPagerAdapter pagerAdapter;
    private static ArrayList<Fragment> fragmentArrayList;
    private static ArrayList<String> fragmentTitlesList;
    /**
     * Refilled from mBook in searchRelatedVideos and indexed there by selectedChapter.
     */
    private static List<WonderBookChapter> mBookChapterList;
    /**
     * Passed as the "chapterId" extra when launching the video search. This is separate from the
     * instance field chapterId, which updateChapterAccess uses.
     */
    private static String mChapterId;

    private Fragment segmentFrag, activitiesFrag;
    private Fragment videosFrag, weblinkFrag, flashCardFrag, shareNotesFrag, testGenFrag;
    private static Boolean mUserLoggedIn;
    private static AVLoadingIndicatorView bookLoadingIndicator;
    private List<ChapterElementsModel> chapterElementsList;
    private int selectedChapter;
    private static String mBookId, mSubject, mLevel, mGrade, mSyllabus;
    private CustomViewPager mSectionsViewPager;
    private TabLayout mLibraryBookSectionsTabLayout;
    /**
     * Handed to prepareActivityFragment and prepareFlashCardFragment when the Practice or
     * FlashCards tabs are built.
     */
    private static JSONObject respDataObject;
    private String chapterId;
    private String chapterName, usedResStr;
    private RevisionFragment chapterRevisionFragment;
    private boolean isFromReadRequest;
    private AllElementsFragment allElementFragment;
    private AllElementsFragmentWA allElementsFragmentWA;
    private static boolean mShopView;
    public String toScreen;
    /**
     * When true, setupFragmentArrayList adds no tab but All, turns off paging and hides the tab
     * strip.
     */
    public static boolean showOnlyAllTab;
    private static WonderBook mBook;
    private static String youtubeServiceUrl;
    /**
     * Public static holder for the quiz response string that startPractice was last given.
     */
    public static String quizJsonData;
    public boolean isPreviewBook;
    /**
     * Static and reused across calls; updateChapterAccess overwrites every field it sets before
     * serialising it.
     */
    private static WonderBookProgress lastReadModel;
    private WonderPrefs sharedPrefs;

    /**
     * Opens an in-app web view on a YouTube search for the selected chapter. It returns early with
     * the no-network dialog when offline, and does nothing at all when mBook is null.
     */
    private void searchRelatedVideos() {
        NetworkChecker checker = new NetworkChecker();
        if (!checker.isNetworkAvailable(this)) {
            showNoNetDialog("view_video");
            return;
        }

        // Stays empty unless the chapter list exists and selectedChapter is a valid index. An
        // empty value forces the fallback query below.
        String chapDesc = "";
        if (mBook != null) {
            mBookChapterList = mBook.getChapters();
            if (mBookChapterList != null && mBookChapterList.size() > 0 &&
                    selectedChapter < mBookChapterList.size()) {
                chapDesc = getChapterDesc(mBookChapterList.get(selectedChapter).getID());
            }
            Intent intent;
            // The string "null" is treated like a missing value, since chapter fields may hold
            // that literal text.
            if (chapDesc != null && !chapDesc.isEmpty() && !chapDesc.equalsIgnoreCase("null")) {
                // The description is appended as-is, with no encoding, to the desktop search URL.
                youtubeServiceUrl = "https://www.youtube.com/results?search_query=" + chapDesc;
                intent = new Intent(this, WebLinkResourceWebView.class);
                intent.putExtra("search_query", youtubeServiceUrl);
                intent.putExtra("chapterId", mChapterId);
                intent.putExtra("chapterName", chapterName);
                intent.putExtra("resourceContext", "video");
                intent.putExtra("shopView", mShopView);
                intent.putExtra("intent", "videos");
                intent.putExtra("bookId", mBookId);
                intent.putExtra("chapDesc", chapDesc);
                intent.putExtra("level", mLevel);
                intent.putExtra("grade", mGrade);
                intent.putExtra("subject", mSubject);
                intent.putExtra("syllabus", mSyllabus);
                startActivity(intent);
            } else {
                //retries search with other params in absence of chapDesc
                youtubeServiceUrl = "https://m.youtube.com/results?search_query=";
                // Fallback query built from book metadata, each part skipped when null, empty or
                // "null". School level gives "Class <grade>+subject+chapter+syllabus+"; other
                // levels give "syllabus+grade+subject+chapter". For example, level "school", grade
                // "8", subject "Science", chapter "Light" and syllabus "CBSE" give
                // "search_query=Class 8+Science+Light+CBSE+".
                if (mLevel != null && !mLevel.isEmpty() && !mLevel.equalsIgnoreCase("null")) {
                    if (mLevel.equalsIgnoreCase("school")) {
                        if (mGrade != null && !mGrade.isEmpty() && !mGrade.equalsIgnoreCase("null")) {
                            youtubeServiceUrl = youtubeServiceUrl + "Class " + mGrade + "+";
                        }
                        if (mSubject != null && !mSubject.isEmpty() && !mSubject.equalsIgnoreCase("null")) {
                            youtubeServiceUrl = youtubeServiceUrl + mSubject + "+";
                        }

                        if (chapterName != null && !chapterName.isEmpty() && !chapterName.equalsIgnoreCase("null")) {
                            youtubeServiceUrl = youtubeServiceUrl + chapterName + "+";
                        }

                        if (mSyllabus != null && !mSyllabus.isEmpty() && !mSyllabus.equalsIgnoreCase("null")) {
                            youtubeServiceUrl = youtubeServiceUrl + mSyllabus + "+";
                        }
                    } else {
                        if (mSyllabus != null && !mSyllabus.isEmpty() && !mSyllabus.equalsIgnoreCase("null")) {
                            youtubeServiceUrl = youtubeServiceUrl + mSyllabus + "+";
                        }

                        if (mGrade != null && !mGrade.isEmpty() && !mGrade.equalsIgnoreCase("null")) {
                            youtubeServiceUrl = youtubeServiceUrl + mGrade + "+";
                        }

                        if (mSubject != null && !mSubject.isEmpty() && !mSubject.equalsIgnoreCase("null")) {
                            youtubeServiceUrl = youtubeServiceUrl + mSubject + "+";
                        }

                        if (chapterName != null && !chapterName.isEmpty() && !chapterName.equalsIgnoreCase("null")) {
                            youtubeServiceUrl = youtubeServiceUrl + chapterName;
                        }
                    }
                } else {
                    if (mSyllabus != null && !mSyllabus.isEmpty() && !mSyllabus.equalsIgnoreCase("null")) {
                        youtubeServiceUrl = youtubeServiceUrl + mSyllabus + "+";
                    }

                    if (mGrade != null && !mGrade.isEmpty() && !mGrade.equalsIgnoreCase("null")) {
                        youtubeServiceUrl = youtubeServiceUrl + mGrade + "+";
                    }

                    if (mSubject != null && !mSubject.isEmpty() && !mSubject.equalsIgnoreCase("null")) {
                        youtubeServiceUrl = youtubeServiceUrl + mSubject + "+";
                    }

                    if (chapterName != null && !chapterName.isEmpty() && !chapterName.equalsIgnoreCase("null")) {
                        youtubeServiceUrl = youtubeServiceUrl + chapterName;
                    }
                }
                // Appended to every fallback query, after whatever separator the branch above
                // left.
                youtubeServiceUrl = youtubeServiceUrl + "&app=mobile";
                Log.d("BookContentActivity", "youtube search query: " + youtubeServiceUrl);
                intent = new Intent(this, WebLinkResourceWebView.class);
                intent.putExtra("search_query", youtubeServiceUrl);
                intent.putExtra("chapterId", mChapterId);
                intent.putExtra("chapterName", chapterName);
                intent.putExtra("resourceContext", "video");
                intent.putExtra("shopView", mShopView);
                intent.putExtra("intent", "videos");
                intent.putExtra("bookId", mBookId);
                // The literal text "null" is sent instead of the empty description, matching how
                // empty values are compared elsewhere.
                intent.putExtra("chapDesc", "null");
                intent.putExtra("level", mLevel);
                intent.putExtra("grade", mGrade);
                intent.putExtra("subject", mSubject);
                intent.putExtra("syllabus", mSyllabus);
                startActivity(intent);
            }
        }
    }

    /**
     * Reads an offer price out of the ISBN field when that field holds JSON text. The
     * contains("price") test skips parsing for plain ISBNs. Malformed JSON is only logged and
     * leaves the price untouched. The same book object is returned, or null if null was passed in.
     */
    private WonderBook setOfferPrice(WonderBook book) {
        if (book != null) {
            if (book.getISBN() != null) {
                if (book.getISBN().contains("price")) {
                    try {
                        JSONObject jsObj = new JSONObject(book.getISBN());
                        if (jsObj.has("price")) {
                            book.setOfferPrice(jsObj.optString("price"));
                        }
                    } catch (JSONException e) {
                        Log.e("BookContentActivity", "JSONException", e);
                    }
                }
            }
        }
        return book;
    }

    /**
     * Rebuilds the pager's tab list from the resource types the chapter uses. The fragment list is
     * always replaced; the title list is cleared and reused so the two stay the same length. The
     * All tab is always index 0. Without any resources, it is the only page and the tab strip is
     * hidden.
     */
    private void setupFragmentArrayList(List<String> usedResources) {
        fragmentArrayList = new ArrayList<>();
        if (fragmentTitlesList == null)
            fragmentTitlesList = new ArrayList<>();
        fragmentTitlesList.clear();
        bookLoadingIndicator.hide();
        // The All tab is always added
        FlavorSettings flavorSettings = new FlavorSettings(BookContentActivity.this);
        String allTabFragmentName = flavorSettings.getAllTabScreenName();
        // The flavour settings pick which All fragment class to use. Any name other than
        // AllElementsFragment's simple name selects AllElementsFragmentWA.
        if (allTabFragmentName.equalsIgnoreCase(AllElementsFragment.class.getSimpleName())) {
            allElementFragment = AllElementsFragment.newInstance(usedResStr, mShopView);
            fragmentArrayList.add(allElementFragment);
        } else {
            allElementsFragmentWA = AllElementsFragmentWA.newInstance(usedResStr, mShopView);
            fragmentArrayList.add(allElementsFragmentWA);
        }
        fragmentTitlesList.add("All");
        if (usedResources != null && usedResources.size() > 0) {
            // Optional tabs follow the order Notes, ShareNotes, Practice, FlashCards. Solutions,
            // Revision and Videos come after them and are always added, so Videos is always the
            // last page.
            if (!showOnlyAllTab) {
                mLibraryBookSectionsTabLayout.setVisibility(View.VISIBLE);

                if (usedResources.contains("Notes")) {
                    segmentFrag = ChapterSectionsFragment.newInstance("", "");
                    fragmentArrayList.add(segmentFrag);
                    fragmentTitlesList.add(getString(R.string.read_chapter));
                }

                if  (usedResources.contains("ShareNotes")) {
                    shareNotesFrag = ShareNotesFragment.newInstance("shop_view", mShopView);
                    fragmentArrayList.add(shareNotesFrag);
                    fragmentTitlesList.add(getString(R.string.notes_chapter));
                }

                if (usedResources.contains("Practice")) {
                    activitiesFrag = ChapterActivitiesFragment.newInstance(usedResStr, mShopView);
                    fragmentArrayList.add(activitiesFrag);
                    fragmentTitlesList.add(getString(R.string.objective_types_chapter));
                }

                if (usedResources.contains("FlashCards")) {
                    flashCardFrag = FlashCardFragment.newInstance("shop_view", mShopView);
                    fragmentArrayList.add(flashCardFrag);
                    fragmentTitlesList.add(getString(R.string.flash_cards_chapter));
                }

                weblinkFrag = WebLinksFragment.newInstance(usedResStr, "");
                fragmentArrayList.add(weblinkFrag);
                fragmentTitlesList.add(getString(R.string.solutions_chapter));

                //chapter revision fragment
                chapterRevisionFragment = RevisionFragment.newInstance(mUserLoggedIn, mShopView);
                fragmentArrayList.add(chapterRevisionFragment);
                fragmentTitlesList.add(getString(R.string.revision_chapter));

                videosFrag = VideoLinksFragment.newInstance(usedResStr, "");
                fragmentArrayList.add(videosFrag);
                fragmentTitlesList.add(getString(R.string.videos_chapter));
                testGenFrag = TestGeneratorFragment.newInstance("", "");
            }
            pagerAdapter = new LibraryPagerAdapter(getSupportFragmentManager(), BookContentActivity.this,
                    fragmentArrayList, fragmentTitlesList);
            // On a read request the new adapter is not set on the view pager; only
            // notifyDataSetChanged is called on it.
            if (!isFromReadRequest)
                mSectionsViewPager.setAdapter(pagerAdapter);
            else
                pagerAdapter.notifyDataSetChanged();
            mLibraryBookSectionsTabLayout.setupWithViewPager(mSectionsViewPager);
            // The limit equals the tab count, so every page is kept alive off screen once created.
            mSectionsViewPager.setOffscreenPageLimit(fragmentTitlesList.size());

            // With only the All tab shown, swiping of the ViewPager is disabled
            if (showOnlyAllTab) {
                mSectionsViewPager.setPagingEnabled(false);
                mLibraryBookSectionsTabLayout.setVisibility(View.GONE);
            } else {
                // Each prepare call runs only for a tab that was actually added above, and only
                // after the adapter has been attached.
                if (usedResources.contains("Notes"))
                    prepareSectionsFragment(selectedChapter);
                if (usedResources.contains("ShareNotes"))
                    prepareNotesFragment(selectedChapter);
                if (usedResources.contains("Practice"))
                    prepareActivityFragment(selectedChapter, respDataObject);
                if (usedResources.contains("FlashCards"))
                    prepareFlashCardFragment(selectedChapter, respDataObject);
            }

            // onFragmentListReady runs 250 ms later on the main thread, after the pager has had a
            // chance to create its pages.
            new Handler().postDelayed(this::onFragmentListReady, 250);
        } else {
            mLibraryBookSectionsTabLayout.setVisibility(View.GONE);
            pagerAdapter = new LibraryPagerAdapter(getSupportFragmentManager(), BookContentActivity.this,
                    fragmentArrayList, fragmentTitlesList);
            mSectionsViewPager.setAdapter(pagerAdapter);
        }
        // Runs whether or not any resources were found.
        silentDownloadTestSeries();
        // "videoTab" jumps straight to the last page, which is the Videos tab whenever more than
        // the All tab exists.
        if (toScreen != null && !toScreen.isEmpty())
            if (toScreen.equalsIgnoreCase("videoTab") && !showOnlyAllTab)
                mSectionsViewPager.setCurrentItem(pagerAdapter.getCount()-1, false);
    }

    /**
     * Pre-fetches quizzes for tests that have not started yet, only in library view. Each
     * element's start date has "#" turned into ":", so "10#30#00" becomes "10:30:00". It is then
     * parsed and compared with server time. Only tests whose start is after server time are
     * requested. Results are only logged, and one request is made per element.
     */
    private void silentDownloadTestSeries() {
        if (!mShopView) {
            if (chapterElementsList != null && chapterElementsList.size() > 0) {
                for (int i = 0; i < chapterElementsList.size(); i++) {
                    if (chapterElementsList.get(i).getTestStartDate() != null && !chapterElementsList.get(i).getTestStartDate().isEmpty()
                            && !chapterElementsList.get(i).getTestStartDate().equalsIgnoreCase("null")) {
                        LocalDateTime startTime = stringToDate(chapterElementsList.get(i).getTestStartDate().replace("#", ":"));
                        LocalDateTime serverTime = ServerTimeHelper.getInstance().getServerTime();
                        //if start date is greater than current time that means it's an upcoming test
                        if (serverTime.isBefore(startTime)) {
                            // Requests use slot-zero data from the application. The two flags are
                            // fixed at true and false for these background fetches.
                            new ChapterApi().requestQuiz(WonderPublishApplication.getInstance().getSlotData(WonderPublishApplication.SLOT_ZERO),
                                    chapterElementsList.get(i).getId(), true, false, new ResultListener() {
                                        @Override
                                        public void onWSResultSuccess(JSONObject responseData, int responseCode) {
                                            Log.d("BookContentActivity", "quiz background success");
                                        }

                                        @Override
                                        public void onWSResultFailed(String errorMessage, int responseCode) {
                                            Log.d("BookContentActivity", "quiz background failure");
                                        }
                                    });
                        }
                    }
                }
            }
        }
    }

    /**
     * Launches PracticeActivity with the quiz identifiers as extras. Note the key "chapterid" is
     * lower case, unlike the "chapterId" key used for the video screens. Any exception while
     * building or starting the intent is logged and the screen is not opened.
     */
    private void startPractice(String activityType, String quizResponse, String bookId, int chapterId,
                               String quizId, boolean shopView, boolean isReAttempt) {
        try {
            Intent intent = new Intent(this, PracticeActivity.class);
            intent.putExtra("activityType", activityType);
            intent.putExtra("bookId", bookId);
            intent.putExtra("chapterid", chapterId);
            intent.putExtra("quizId", quizId);
            intent.putExtra("shopview", shopView);
            intent.putExtra("isReAttempt", isReAttempt);
            intent.putExtra("isPreviewBook", isPreviewBook);
            // Must be set before startActivity, since the quiz text travels through this static
            // field rather than the intent.
            quizJsonData = quizResponse;       // JSONObject can't be sent in intent
            // The new-task flag is added only below Android N.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // A stored deep link that is non-empty is cleared once a practice screen is opened
            // from here.
            if (WonderPrefs.getInstance(this).getDeepLink()!=null && !WonderPrefs.getInstance(this).getDeepLink().toString().isEmpty()){
                // clear the pending deep link
                WonderPrefs.getInstance(this).setDeepLink(null);
            }
            startActivity(intent);
        } catch (Exception e) {
            Log.e("BookContentActivity", "startPractice: ", e);
        }
    }

    /**
     * Parses a date string in the first pattern, then retries with the second pattern if the first
     * throws. A null or empty string gives the current local time. An IllegalArgumentException
     * from the second parse is not caught here.
     */
    private LocalDateTime stringToDate(String dateString) {
        if (dateString != null && !dateString.isEmpty()) {
            try {
                return LocalDateTime.parse(dateString, DateTimeFormat.forPattern("EEE MMM dd HH:mm:ss zzz yyyy"));
            } catch (IllegalArgumentException ex) {
                return LocalDateTime.parse(dateString, DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'"));
            }
        } else
            return LocalDateTime.now();
    }

    /**
     * When menu.s() is false and there is no connection, the no-network dialog for the given
     * fragment is shown and u(true) is not called. In every other case, menu.u(true) is called.
     */
    private void toggleIfInternetPresent(FloatingActionMenu menu, String fragment) {
        if (!menu.s()) {
            InternetConnectionChecker connectionChecker = new InternetConnectionChecker();
            if (!connectionChecker.isNetworkConnected(BookContentActivity.this)) {
                showNoNetDialog(fragment);
            } else {
                menu.u(true);
            }

        } else {
            menu.u(true);
        }

    }

    /**
     * Records the current chapter as the user's last-read item in WonderPrefs, in library view
     * only. Online with a book, it calls getChapterResource with "0" and stores the record with
     * finished=true on success or false on failure. Offline, it stores at once with
     * finished=false. Online with no book, nothing is stored. The chapter index goes into page
     * count and the chapter id into book name.
     */
    private void updateChapterAccess() {
        if (!mShopView) {   // only updated in library (non-shop) view
            InternetConnectionChecker connectionChecker = new InternetConnectionChecker();
            if (connectionChecker.isNetworkConnected(BookContentActivity.this)) {
                ChapterApi chapterApi = new ChapterApi();
                if (mBook != null) {
                    String bookId = mBook.getID();
                    chapterApi.getChapterResource(bookId, chapterId, "0", new ResultListener() {
                        @Override
                        public void onWSResultSuccess(JSONObject responseData, int responseCode) {
                            // responseData is dereferenced here, so a null success payload would
                            // throw inside the callback.
                            Log.d("BookContentActivity", "update chapter access result: " + responseData.toString());
                            Log.d("BookContentActivity", "update chapter access result: " + responseCode);

                            //creates a LastReadModel and stores it in prefs
                            if (lastReadModel == null)
                                lastReadModel = new WonderBookProgress();
                            // selectedChapter is read when the callback fires, not when the
                            // request was made.
                            lastReadModel.setBook(mBook);
                            lastReadModel.setPageCount(selectedChapter);
                            lastReadModel.setCoverImage("chapter");
                            lastReadModel.setBookName(chapterId);
                            lastReadModel.setSubtitle(chapterName);
                            lastReadModel.setTimestamp(System.currentTimeMillis());
                            lastReadModel.setFinished(true);
                            // Prefs are fetched lazily on first use and then kept in the field.
                            if (sharedPrefs == null)
                                sharedPrefs = WonderPrefs.getInstance(BookContentActivity.this);
                            Gson gson = new Gson();
                            // The model is stored as a Gson JSON string under the user's
                            // last-read-book preference, replacing any earlier value.
                            String _model = gson.toJson(lastReadModel);
                            Log.d("BookContentActivity", "last read: " +_model);
                            sharedPrefs.setUserLastReadBook(_model);
                        }

                        @Override
                        public void onWSResultFailed(String errorMessage, int responseCode) {
                            Log.e("BookContentActivity", "error while updating chapter access result: " + responseCode);
                            if (lastReadModel == null)
                                lastReadModel = new WonderBookProgress();
                            lastReadModel.setBook(mBook);
                            lastReadModel.setPageCount(selectedChapter);
                            lastReadModel.setCoverImage("chapter");
                            lastReadModel.setBookName(chapterId);
                            lastReadModel.setSubtitle(chapterName);
                            lastReadModel.setTimestamp(System.currentTimeMillis());
                            lastReadModel.setFinished(false);
                            if (sharedPrefs == null)
                                sharedPrefs = WonderPrefs.getInstance(BookContentActivity.this);
                            Gson gson = new Gson();
                            String _model = gson.toJson(lastReadModel);
                            Log.d("BookContentActivity", "last read: " +_model);
                            sharedPrefs.setUserLastReadBook(_model);
                        }
                    });
                }
            } else {
                // The offline path stores the same record as the failure callback, so a later
                // online visit can upgrade it to finished=true.
                if (lastReadModel == null)
                    lastReadModel = new WonderBookProgress();
                lastReadModel.setBook(mBook);
                lastReadModel.setPageCount(selectedChapter);
                lastReadModel.setCoverImage("chapter");
                lastReadModel.setBookName(chapterId);
                lastReadModel.setSubtitle(chapterName);
                lastReadModel.setTimestamp(System.currentTimeMillis());
                lastReadModel.setFinished(false);
                if (sharedPrefs == null)
                    sharedPrefs = WonderPrefs.getInstance(BookContentActivity.this);
                Gson gson = new Gson();
                String _model = gson.toJson(lastReadModel);
                Log.d("BookContentActivity", "last read: " +_model);
                sharedPrefs.setUserLastReadBook(_model);
            }
        }
    }
}
