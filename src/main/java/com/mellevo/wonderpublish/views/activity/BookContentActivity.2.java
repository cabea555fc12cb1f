/*
 * Shows one chapter of a book as a set of tabbed fragments and sends deep links to the matching
 * tab and resource. getChapterContent asks ChapterApi for the chapter and stores the JSON reply in
 * the static respDataObject. It then uses static refresh and "local" flags to choose between
 * rebuilding one tab (videos, web links or revision), refreshing only the tabs the reply reports
 * as changed, or building the whole tab list. checkDeepLinkedResource reads that stored reply and
 * the tab layout, so it finds nothing until a chapter has loaded and its tabs exist. Many fields
 * are static, so every instance of the activity shares them and they keep their values from one
 * screen to the next.
 */
package com.mellevo.wonderpublish.views.activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import com.android.wslibrary.chapter.ChapterApi;
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.models.ChapterElementsModel;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderNotes;
import com.android.wslibrary.models.WonderQuizFinder;
import com.android.wslibrary.prefs.WonderPrefs;
import com.android.wslibrary.util.ServerTimeHelper;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.tabs.TabLayout;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.utils.CustomViewPager;
import com.mellevo.wonderpublish.utils.InternetConnectionChecker;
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
import java.util.List;

import org.joda.time.LocalDateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookContentActivity extends BaseActivity implements View.OnClickListener, ChapterSectionsFragment.OnFragmentInteractionListener, ChapterActivitiesFragment.OnFragmentInteractionListener, VideoLinksFragment.OnFragmentInteractionListener, WebLinksFragment.OnFragmentInteractionListener, FlashCardFragment.OnFragmentInteractionListener, RevisionFragment.OnFragmentInteractionListener, QAFragment.OnFragmentInteractionListener, ShareNotesFragment.OnFragmentInteractionListener, AllElementsFragment.OnFragmentInteractionListener, AllElementsFragmentWA.OnFragmentInteractionListener, RevisionFragment.noInternetListener {

    /**
     * Static, like most state here: it is shared by all instances of this activity, and a value
     * left by one chapter stays visible to the next until it is overwritten.
     */
    private static WonderBook mBook;
    private CustomViewPager mSectionsViewPager;
    private static String mChapterNo;
    private static List<WonderNotes> mBookSectionList;
    private static List<WonderNotes> mBookNotesList;
    /**
     * mShopView chooses where the book id comes from (mBookId or mBook) and which application slot
     * receives the quiz finder; qaAvailable alone is enough to show the web links menu.
     */
    private static  boolean mShopView, qaAvailable;
    private GoogleAccountCredential mCredential;
    private static com.wang.avi.AVLoadingIndicatorView bookLoadingIndicator;
    private TabLayout mLibraryBookSectionsTabLayout;
    private static FloatingActionMenu videoFloatingActionMenu, webFloatingActionMenu;
    private static Context mContext;
    private int selectedChapter;
    private VideoLinksFragment chapterVideolinksFragment;
    private WebLinksFragment chapterWeblinksFragment;
    private RevisionFragment chapterRevisionFragment;
    private WonderPrefs sharedPrefs;
    private String usedResStr;
    private com.mellevo.wonderpublish.WonderPublishApplication application;

    List<String> notificationStrings;
    private static String
            mBookId;
    private String chapterId;
    /**
     * A set refresh flag makes the next chapter request report isResourceAdded = true and rebuild
     * only the matching tab; each flag is cleared once its tab has been rebuilt.
     */
    private static boolean chapterUpdated, refreshVideo, refreshWebLink, refreshRevision;
    /**
     * isFromUpdateUserAdded switches the chapter callback to partial tab refreshes followed by an
     * early return; isServerTimeAvailable decides whether a timed test from a deep link can be
     * opened now or must wait.
     */
    private boolean isFromLastRead, isFromUpdateUserAdded, isServerTimeAvailable, isDeepLinked;

    private List<ChapterElementsModel> chapterElementsList;
    private List<String> quizTypeList, activityIdList;

    /**
     * The "local" flags and the "refresh" flags for the same tab are tested as a pair in
     * getChapterContent, and only the branch whose flag is set while its partner is clear runs.
     */
    private static boolean videoDataAvailable, localVideo, webLinkDataAvailable, localWebLink;
    /**
     * Last chapter reply, written by getChapterContent and read by the tab builders and by
     * checkDeepLinkedResource; it is null until the first reply has arrived.
     */
    private static JSONObject respDataObject;
    public static boolean showOnlyAllTab;
    /**
     * Page titles, kept in the same order as the view pager's pages so that a page index can be
     * turned into a title.
     */
    private static ArrayList<String> fragmentTitlesList;
    /**
     * Resource ids for each tab in list order; a deep-linked resId is found by its position in
     * these lists, and that position is passed to the fragment's click handler.
     */
    private List<String> mVideoResIdList, mSolutionResIdList, mRevisionResIdList;

    /**
     * Opens the resource named by the stored deep link's resId. The tab title that equals the
     * resolved type (ignoring case) is selected, then the handler for that type opens the item. On
     * every path that does not return early, the stored deep link is cleared so it runs only once.
     */
    private void checkDeepLinkedResource() {
        if (isDeepLinked && WonderPrefs.getInstance(this).getDeepLink().getQueryParameter("resId") != null && !WonderPrefs.getInstance(this).getDeepLink().getQueryParameter("resId").isEmpty()) {
            bookLoadingIndicator.smoothToShow();
            // The type comes from the stored chapter reply, so this must run after
            // getChapterContent has set respDataObject; a null type falls through to the error
            // toast.
            String resType = checkDeepLinkedResType(WonderPrefs.getInstance(this).getDeepLink().getQueryParameter("resId"), respDataObject);
            if (resType != null) {
                if (mLibraryBookSectionsTabLayout != null && mLibraryBookSectionsTabLayout.getTabCount() > 0) {
                    int tabPosition = 0;
                    // The loop does not stop at the first matching tab, so if several tab titles
                    // match, each one runs its case in turn.
                    for (int i = 0; i < mLibraryBookSectionsTabLayout.getTabCount(); i++) {
                        if (mLibraryBookSectionsTabLayout.getTabAt(i).getText().toString().equalsIgnoreCase(resType)) {
                            tabPosition = i;
                            switch (resType) {
                                case "READ":
                                    int resIndex = 0;
                                    // With no break, the last matching id wins; if nothing
                                    // matches, resIndex stays 0 and the first section opens. For
                                    // example, with ids [a, b, c] and resId "B", resIndex becomes
                                    // 1.
                                    for (int j = 0; j < mBookSectionList.size(); j++) {
                                        if (mBookSectionList.get(j).getID().equalsIgnoreCase(WonderPrefs.getInstance(this).getDeepLink().getQueryParameter("resId"))) {
                                            resIndex = j;
                                        }
                                    }
                                    mLibraryBookSectionsTabLayout.getTabAt(tabPosition).select();
                                    bookLoadingIndicator.smoothToHide();
                                    // Sections open as "nonshareable" content, while the NOTES
                                    // case below opens the same reader with "shareable".
                                    startContentReader(resIndex, "nonshareable");
                                    break;
                                case "NOTES":
                                    int resIndex1 = 0;
                                    for (int k = 0; k < mBookNotesList.size(); k++) {
                                        if (mBookNotesList.get(k).getID().equalsIgnoreCase(WonderPrefs.getInstance(this).getDeepLink().getQueryParameter("resId"))) {
                                            resIndex1 = k;
                                        }
                                    }
                                    mLibraryBookSectionsTabLayout.getTabAt(tabPosition).select();
                                    bookLoadingIndicator.smoothToHide();
                                    startContentReader(resIndex1, "shareable");
                                    break;
                                case "VIDEOS":
                                    mLibraryBookSectionsTabLayout.getTabAt(tabPosition).select();
                                    // The link is cleared before the fragment opens the video, so
                                    // anything that checks for a deep link afterwards sees none.
                                    // If no id matches, the tab is still selected and nothing
                                    // opens.
                                    for (int k = 0; k < mVideoResIdList.size(); k++) {
                                        if (mVideoResIdList.get(k).equalsIgnoreCase(WonderPrefs.getInstance(this).getDeepLink().getQueryParameter("resId"))) {
                                            bookLoadingIndicator.smoothToHide();
                                            WonderPrefs.getInstance(this).setDeepLink(null);
                                            chapterVideolinksFragment.onVideoClicked(k,"");
                                        }
                                    }
                                    break;
                                case "WEBLINKS":
                                // WEBLINKS and SOLUTIONS share one path: both look the id up in
                                // mSolutionResIdList and open it through the web links fragment.
                                case "SOLUTIONS":
                                    mLibraryBookSectionsTabLayout.getTabAt(tabPosition).select();
                                    for (int k = 0; k < mSolutionResIdList.size(); k++) {
                                        if (mSolutionResIdList.get(k).equalsIgnoreCase(WonderPrefs.getInstance(this).getDeepLink().getQueryParameter("resId"))) {
                                            bookLoadingIndicator.smoothToHide();
                                            WonderPrefs.getInstance(this).setDeepLink(null);
                                            chapterWeblinksFragment.listViewShowClicked(k);
                                        }
                                    }
                                    break;
                                case "REVISION":
                                    mLibraryBookSectionsTabLayout.getTabAt(tabPosition).select();
                                    for (int k = 0; k < mRevisionResIdList.size(); k++) {
                                        if (mRevisionResIdList.get(k).equalsIgnoreCase(WonderPrefs.getInstance(this).getDeepLink().getQueryParameter("resId"))) {
                                            bookLoadingIndicator.smoothToHide();
                                            WonderPrefs.getInstance(this).setDeepLink(null);
                                            chapterRevisionFragment.onRevisionClicked(k);
                                        }
                                    }
                                    break;
                                // This case label is written in mixed case, unlike the others, and
                                // only selects the tab without opening a particular card.
                                case "Flash Cards":
                                    mLibraryBookSectionsTabLayout.getTabAt(tabPosition).select();
                                    bookLoadingIndicator.smoothToHide();
                                    WonderPrefs.getInstance(this).setDeepLink(null);
                                    break;
                                case "OBJECTIVE TYPES":
                                    int resIndex2 = 0;
                                    // Same last-match, default-to-0 lookup as the READ case, but
                                    // against chapterElementsList. quizTypeList and activityIdList
                                    // are read at the same index, so the three lists must stay the
                                    // same length and order.
                                    for (int q = 0; q < chapterElementsList.size(); q++) {
                                        if (chapterElementsList.get(q).getId().equalsIgnoreCase(WonderPrefs.getInstance(this).getDeepLink().getQueryParameter("resId"))) {
                                            resIndex2 = q;
                                        }
                                    }
                                    mLibraryBookSectionsTabLayout.getTabAt(tabPosition).select();
                                    bookLoadingIndicator.smoothToHide();
                                    // A start date that is present and not the text "null" marks a
                                    // timed test. Both dates have '#' replaced by ':' before
                                    // parsing, and the test opens only while server time is
                                    // strictly after the start and before the end. Outside that
                                    // window nothing opens, and the deep link is cleared below.
                                    if (chapterElementsList.get(resIndex2).getTestStartDate() != null && !chapterElementsList.get(resIndex2).getTestStartDate().isEmpty() && !chapterElementsList.get(resIndex2).getTestStartDate().equalsIgnoreCase("null")) {
                                        LocalDateTime startDate = stringToDate(chapterElementsList.get(resIndex2).getTestStartDate().replace("#", ":"));
                                        LocalDateTime endDate = stringToDate(chapterElementsList.get(resIndex2).getTestEndDate().replace("#", ":"));
                                        if (ServerTimeHelper.getInstance().getServerTime().isAfter(startDate) && ServerTimeHelper.getInstance().getServerTime().isBefore(endDate)) {
                                            // Returning here skips the clearing of the deep link
                                            // at the end of the method, so the same link stays
                                            // stored for the retry.
                                            if (!isServerTimeAvailable) {
                                                // keep the deep link so it can be handled once the server time arrives
                                                getCurrentTime(false);
                                                return;
                                            } else {
                                                // The bookId and chapterId come from the deep link
                                                // rather than from this activity's state; chapterId
                                                // must be numeric because Integer.parseInt throws
                                                // otherwise.
                                                checkType(quizTypeList.get(resIndex2), activityIdList.get(resIndex2), WonderPrefs.getInstance(this).getDeepLink().getQueryParameter("bookId"), Integer.parseInt(WonderPrefs.getInstance(this).getDeepLink().getQueryParameter("chapterId")), chapterElementsList.get(resIndex2).getId(), false, isNotNullorEmpty(chapterElementsList.get(resIndex2).getTestStartDate()), false, false);
                                            }
                                        }
                                    } else {
                                        checkType(quizTypeList.get(resIndex2), activityIdList.get(resIndex2), WonderPrefs.getInstance(this).getDeepLink().getQueryParameter("bookId"), Integer.parseInt(WonderPrefs.getInstance(this).getDeepLink().getQueryParameter("chapterId")), chapterElementsList.get(resIndex2).getId(), false, isNotNullorEmpty(chapterElementsList.get(resIndex2).getTestStartDate()), false, false);
                                    }
                                    break;
                                default:
                                    WonderPrefs.getInstance(this).setDeepLink(null);
                                    break;
                            }
                        }
                    }
                    // Runs after the tab loop on the normal paths, whether or not a tab matched,
                    // so an unmatched link is still discarded.
                    WonderPrefs.getInstance(this).setDeepLink(null);
                    bookLoadingIndicator.smoothToHide();
                } else {
                    bookLoadingIndicator.smoothToHide();
                    Toast.makeText(this, "Problem While Getting Chapter", Toast.LENGTH_SHORT).show();
                    WonderPrefs.getInstance(this).setDeepLink(null);
                }
            } else {
                bookLoadingIndicator.smoothToHide();
                Toast.makeText(this, "Problem While Getting Chapter", Toast.LENGTH_SHORT).show();
                WonderPrefs.getInstance(this).setDeepLink(null);
            }
        }
    }

    /**
     * With permission, a saved account name is reused and the results are fetched straight away.
     * With no saved name, the account chooser opens under request code 1000. Without permission,
     * only a toast is shown and nothing is requested.
     */
    private void chooseAccount() {
        if (checkPermission()) {
            String accountName = WonderPublishApplication.getInstance().getSessionManager().getAccountName();
            if (accountName != null) {
                mCredential.setSelectedAccountName(accountName);
                getResultsFromApi();
            } else {
                startActivityForResult(mCredential.newChooseAccountIntent(), 1000);
            }
        } else {
            Toast.makeText(mContext, "This permission is required in order to view videos", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads one chapter and rebuilds its tabs. The loading indicator shows while the request is in
     * flight and an API timer is started, and the timer is stopped in both callbacks. A failed
     * request shows an error for the status code and closes the activity.
     */
    private void getChapterContent(String chapterNo) {
        Log.e("BookContentActivity", "get chapter details process started: " + System.currentTimeMillis());
        new InternetConnectionChecker().isNetworkConnected(getBaseContext());
        bookLoadingIndicator.smoothToShow();
        ChapterApi chapterApi = new ChapterApi();
        String backBookId;
        // In shop view the book comes from the separately held mBookId; otherwise mBook must be
        // non-null, because its id is read here.
        if (mShopView) {
            backBookId = mBookId;
        } else {
            backBookId = mBook.getID();
        }
        boolean isResourceAdded;
        // Tells ChapterApi that resources were added when any refresh flag is set; for example,
        // refreshVideo = true with the others false gives isResourceAdded = true.
        if (refreshVideo || refreshWebLink || chapterUpdated || refreshRevision) {
            isResourceAdded = true;
        } else {
            isResourceAdded = false;
        }

        startApiTimer();
        chapterApi.requestChapterDetails(backBookId, Integer.valueOf(chapterNo), chapterId, mShopView, mBook, isResourceAdded, new ChapterApi.ChapterCallback() {
            @Override
            public void onWSChapterCallBack(JSONObject object, WonderQuizFinder wonderQuizFinder, int statusCode) {
                stopApiTimer();
                try {
                    if (sharedPrefs == null) {
                        sharedPrefs = WonderPrefs.getInstance(BookContentActivity.this);
                    }
                    WonderPublishApplication instance = WonderPublishApplication.getInstance();
                    // The quiz finder goes to a different application slot for shop view, so that
                    // shop and library data are stored apart.
                    if (mShopView) {
                        instance.setSlotData(wonderQuizFinder, WonderPublishApplication.SLOT_ONE);
                    } else {
                        instance.setSlotData(wonderQuizFinder, WonderPublishApplication.SLOT_ZERO);
                    }
                    bookLoadingIndicator.hide();
                    // Reads the pending library update ids into notificationStrings, then deletes
                    // the entries for this book and chapter; the step is skipped when the screen
                    // was opened from the last-read entry.
                    if (!isFromLastRead) {

                        LibraryDataSource dataSource = new LibraryDataSource(BookContentActivity.this, "WonderLibraryUserDB");
                        dataSource.openDatabase();
                        notificationStrings = dataSource.findDataIds("dataUpdated_Library_", "", "");
                        dataSource.deleteGeneralDataMatching("dataUpdated_Library_", "", "", mBookId, chapterId);
                        dataSource.close();
                    }
                    if (object.has("seenResouces")) {
                        if (object.optString("seenResouces") != null && !object.optString("seenResouces").isEmpty() && !object.optString("seenResouces").equalsIgnoreCase("null") && !object.optString("seenResouces").equalsIgnoreCase(",")) {
                            // Seen resources are stored as a comma-separated string. A value is
                            // added only if ",value," is not already present; for example, with
                            // ",12,34," a reply of "34" is skipped and "56" is added. Empty,
                            // "null" and a lone comma are ignored.
                            if (!sharedPrefs.getSeenResources().contains("," + object.optString("seenResouces") + ",")) {
                                sharedPrefs.addSeenResource(object.optString("seenResouces"));
                            }
                        }
                    }
                    usedResStr = WonderPrefs.getInstance(BookContentActivity.this).getSeenResources();
                    respDataObject = object;
                    // Also fills the static availability flags (videoDataAvailable,
                    // webLinkDataAvailable, localVideo and so on) that the branches below test, so
                    // it must run before them.
                    List<String> refreshTabs = checkDataAvailability(respDataObject);
                    // Only the first matching branch runs. Each branch rebuilds a single tab, or
                    // the all-elements tab when showOnlyAllTab is set, and then clears the flag
                    // that selected it.
                    if (localVideo && !refreshVideo) {

                        if (showOnlyAllTab) {
                            prepareAllElementsFragment(Integer.parseInt(mChapterNo), respDataObject);
                        } else {
                            if (videoDataAvailable) {
                                videoFloatingActionMenu.setVisibility(View.VISIBLE);
                                webFloatingActionMenu.setVisibility(View.GONE);
                            } else {
                                webFloatingActionMenu.setVisibility(View.GONE);
                                videoFloatingActionMenu.setVisibility(View.GONE);
                            }
                            prepareVideolinksFragment(Integer.valueOf(mChapterNo), respDataObject);
                        }
                        localVideo = false;
                    } else if (refreshVideo && !localVideo) {

                        if (showOnlyAllTab) {
                            prepareAllElementsFragment(Integer.parseInt(mChapterNo), respDataObject);
                        } else {
                            if (videoDataAvailable) {
                                videoFloatingActionMenu.setVisibility(View.VISIBLE);
                                webFloatingActionMenu.setVisibility(View.GONE);
                            } else {
                                webFloatingActionMenu.setVisibility(View.GONE);
                                videoFloatingActionMenu.setVisibility(View.GONE);
                            }
                            prepareVideolinksFragment(Integer.valueOf(mChapterNo), respDataObject);
                        }
                        refreshVideo = false;
                    } else if (localWebLink && !refreshWebLink) {
                        if (showOnlyAllTab) {
                            prepareAllElementsFragment(Integer.parseInt(mChapterNo), respDataObject);
                        } else {
                            // The web links menu is shown when there are web links or Q&A; the
                            // video menu is always hidden in this case.
                            if (webLinkDataAvailable || qaAvailable) {
                                webFloatingActionMenu.setVisibility(View.VISIBLE);
                                videoFloatingActionMenu.setVisibility(View.GONE);
                            } else {
                                webFloatingActionMenu.setVisibility(View.GONE);
                                videoFloatingActionMenu.setVisibility(View.GONE);
                            }
                            prepareWeblinksFragment(Integer.valueOf(mChapterNo), respDataObject);
                        }
                        localWebLink = false;
                    } else if (refreshWebLink && !localWebLink) {

                        if (showOnlyAllTab) {
                            prepareAllElementsFragment(Integer.parseInt(mChapterNo), respDataObject);
                        } else {
                            if (webLinkDataAvailable || qaAvailable) {
                                webFloatingActionMenu.setVisibility(View.VISIBLE);
                                videoFloatingActionMenu.setVisibility(View.GONE);
                            } else {
                                webFloatingActionMenu.setVisibility(View.GONE);
                                videoFloatingActionMenu.setVisibility(View.GONE);
                            }
                            prepareWeblinksFragment(Integer.valueOf(mChapterNo), respDataObject);
                        }
                        refreshWebLink = false;
                    } else if (refreshRevision) {

                        if (showOnlyAllTab) {
                            prepareAllElementsFragment(Integer.parseInt(mChapterNo), respDataObject);
                        } else {
                            prepareRevisionFragment(Integer.parseInt(mChapterNo), respDataObject);
                        }
                        refreshRevision = false;
                    } else {
                        // Partial refresh after user-added resources: only the tabs named in
                        // refreshTabs are rebuilt at once, and the remaining tab builders run
                        // together after a delay.
                        if (isFromUpdateUserAdded) {

                            if (refreshTabs != null) {
                                if (refreshTabs.contains("Notes")) {
                                    prepareSectionsFragment(selectedChapter);
                                }
                                if (refreshTabs.contains("ShareNotes")) {
                                    prepareNotesFragment(selectedChapter);
                                }
                                if (refreshTabs.contains("Practice")) {
                                    prepareActivityFragment(selectedChapter, respDataObject);
                                }
                                if (refreshTabs.contains("FlashCards")) {
                                    prepareFlashCardFragment(selectedChapter, respDataObject);
                                }
                            }
                            // The delayed rebuild uses the mChapterNo and respDataObject values
                            // current when it fires, 250 ms later, not those at the time it was
                            // posted.
                            Handler handler = new Handler();
                            handler.postDelayed(() -> {
                                synchronized (this) {
                                    prepareRevisionFragment(Integer.valueOf(mChapterNo), respDataObject);
                                    prepareVideolinksFragment(Integer.valueOf(mChapterNo), respDataObject);
                                    prepareWeblinksFragment(Integer.valueOf(mChapterNo), respDataObject);
                                    prepareAllElementsFragment(Integer.valueOf(mChapterNo), respDataObject);
                                }
                            }, 250);

                            isFromUpdateUserAdded = false;
                            // The early return skips the user-added resource fetch below, so this
                            // refresh does not trigger a second fetch.
                            return;
                        } else {

                            // Ordinary first load: builds the full tab list from the tabs the
                            // reply reports.
                            setupFragmentArrayList(refreshTabs);
                        }
                        Log.e("BookContentActivity", "get chapter details process ends: " + System.currentTimeMillis());
                    }

                    // If isFromUpdateUserAdded is still set here, one of the single-tab branches
                    // ran instead of the partial refresh; the flag is then cleared without
                    // fetching user-added resources.
                    if (!isFromUpdateUserAdded) {
                        getUserAddedResources(isResourceAdded);
                    } else {
                        isFromUpdateUserAdded = false;
                    }
                } catch (NullPointerException ne) {
                    Log.e("BookContentActivity", "NullPointerException", ne);
                }
            }

            @Override
            public void onWSChapterFailedCallBack(String error, int statusCode) {
                stopApiTimer();
                customSnackBar.showErrorMessage(statusCode);
                Log.e("BookContentActivity", "get chapter details process ends: " + System.currentTimeMillis());
                finish();
            }
        });
    }

    /**
     * Parses the stored chapter list for mBookId and returns the "desc" of the first chapter whose
     * id matches, ignoring case. If no chapter matches, or the stored text is not valid JSON, the
     * result is an empty string.
     */
    private String getChapterDesc(String chapterId) {
        String desc = "";
        try {
            JSONObject bookObject = new JSONObject(WonderPrefs.getInstance(this).getUserChapters(mBookId));
            JSONArray chapters = bookObject.optJSONArray("chapters");
            for (int i = 0; i < chapters.length(); i++) {
                JSONObject chapterObject = chapters.optJSONObject(i);
                if (chapterObject.optString("id").equalsIgnoreCase(chapterId)) {
                    desc = chapterObject.optString("desc");
                    break;
                }
            }
        } catch (JSONException e) {
            Log.e("BookContentActivity", "JSONException", e);
        }
        return desc;
    }

    private String getCurrentFragmentTitle() {
        // Depends on fragmentTitlesList being filled in the same order as the pager's pages, and
        // on the current page index being within that list.
        String fragmentTitle = fragmentTitlesList.get(mSectionsViewPager.getCurrentItem());
        return fragmentTitle;
    }

}
