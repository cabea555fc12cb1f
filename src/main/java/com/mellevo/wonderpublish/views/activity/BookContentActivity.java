/*
 * Backs the screen that shows a book's chapter content, keeping much of its state in static fields
 * that every instance of the class shares. The add-video and add-web-link entry points check three
 * things in turn before opening a dialog: whether the book is being viewed from the shop, whether
 * the session's access token is the "nil" value meaning no login, and, on two of the paths,
 * whether the network is connected. The JSON helpers read a chapter's "results" array. One turns
 * it into the list of resource categories present and sets the shared availability flags. The
 * other maps a deep-linked resource id to the title of the tab that shows it.
 */
package com.mellevo.wonderpublish.views.activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.models.ChapterElementsModel;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderBookChapter;
import com.android.wslibrary.models.WonderBookProgress;
import com.android.wslibrary.models.WonderNotes;
import com.android.wslibrary.models.WonderQuiz;
import com.android.wslibrary.prefs.WonderPrefs;
import com.android.wslibrary.processing.JsonHelper;
import com.android.wslibrary.processing.NetworkChecker;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.tabs.TabLayout;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.utils.CustomViewPager;
import com.mellevo.wonderpublish.views.WonderPublishBroadcastReceiver;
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
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the interaction listener for every chapter fragment it hosts, and as the
 * revision fragment's no-internet listener, so those fragments call back into this one activity.
 */
public class BookContentActivity extends BaseActivity implements View.OnClickListener,
        ChapterSectionsFragment.OnFragmentInteractionListener,
        ChapterActivitiesFragment.OnFragmentInteractionListener,
        VideoLinksFragment.OnFragmentInteractionListener,
        WebLinksFragment.OnFragmentInteractionListener,
        FlashCardFragment.OnFragmentInteractionListener,
        RevisionFragment.OnFragmentInteractionListener,
        QAFragment.OnFragmentInteractionListener,
        ShareNotesFragment.OnFragmentInteractionListener,
        AllElementsFragment.OnFragmentInteractionListener,
        AllElementsFragmentWA.OnFragmentInteractionListener,
        RevisionFragment.noInternetListener{

    private static final String BUTTON_TEXT = "Call YouTube Data API";
    private static final String TAG = "BookContentActivity";
    public static final String BOOK_CONTENT_LOGIN = "bookcontentlogin";
    public static final String BOOK_CONTENT_SIGNUP = "bookcontentsignup";
    private final static int READ_ACTIVITY_REQUEST = 107;

    static final int REQUEST_ACCOUNT_PICKER = 1000;
    static final int REQUEST_AUTHORIZATION = 1001;
    static final int REQUEST_GOOGLE_PLAY_SERVICES = 1002;
    static final int REQUEST_PERMISSION_GET_ACCOUNTS = 1003;

    private static final String[] SCOPES = {"https://www.googleapis.com/auth/youtube.readonly"};

    /**
     * Static, so the adapter outlives any single activity instance and is shared by all of them.
     */
    private static LibraryPagerAdapter pagerAdapter;

    private FirebaseAnalytics mFirebaseAnalytics;
    private TextView mBookName;
    private ScheduledExecutorService service;
    private Runnable timeRunnable;
    private ScheduledFuture future;
    /**
     * Public and static, so other classes can read or flip this flag without a reference to the
     * activity.
     */
    public static boolean enableShareDeeplink;
    private int selectedChapter;
    private String mChapterDescs[], mChapterTitles[], mNotesTitles[], mNotesAuthors[], mNotesDateTime[];
    List<String> notificationStrings;
    JSONObject respJson;
    public String selectedQuizId;
    /**
     * These static book, chapter and list fields hold the data for whichever book was opened last,
     * shared across instances rather than per screen.
     */
    private static List<WonderBookChapter> mBookChapterList;
    private static List<WonderNotes> mBookSectionList, mBookNotesList;
    private static List<WonderQuiz> mChapterActivityList;
    private static RecyclerView.LayoutManager mLayoutManager;
    private GoogleSignInOptions gso;
    private static WonderBook mBook;
    private static boolean chapterUpdated;
    private CustomViewPager mSectionsViewPager;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView mChapterListRecyclerView;
    private static Context mContext;
    private static String mBookId, mSyllabus, mGrade, mSubject, mLevel;
    private static boolean mShopView;
    private static String mChapterNo;


    private final int SOCIAL_LOGIN_REQUEST = 111;
    private GoogleSignInClient mGoogleSignInClient;
    private String loginType;
    private String email;
    private String wonderLoginId;
    private String name;

    private GoogleAccountCredential mCredential;

    private static String mChapterId;
    private static String mAuthToken;
    private static ArrayList<String> fragmentTitlesList;
    private static ArrayList<Fragment> fragmentArrayList;
    /**
     * Shared flags. checkDataAvailability rewrites videoDataAvailable, webLinkDataAvailable and
     * qaAvailable each time it finds a results array.
     */
    private static boolean localVideo;
    private static boolean localWebLink;
    private static boolean videoDataAvailable;
    private static boolean webLinkDataAvailable;
    private static boolean qaAvailable;
    private static boolean refreshRevision;
    private static boolean refreshVideo;
    private static boolean refreshWebLink;
    private static String youtubeServiceUrl;
    private static JSONObject respDataObject;
    private String userId;
    private static FloatingActionMenu videoFloatingActionMenu;
    private static FloatingActionMenu webFloatingActionMenu;
    private static FloatingActionButton videoSearchButton;
    private static FloatingActionButton videoAddButton;
    private static FloatingActionButton webLinkAddButton;
    private static FloatingActionButton webRefSearchButton;
    private static FloatingActionButton webWorsheetsBtn;
    private static FloatingActionButton webQuestionsBtn;
    private static String generalQuery, questions, worksheets;
    private ChapterSectionsFragment chapterSectionsFragment;
    private ChapterActivitiesFragment chapterActivitiesFragment;
    public String toScreen;
    private TabLayout mLibraryBookSectionsTabLayout;
    private Toolbar mLibraryBookSectionsToolbar;
    private TextView fbLoginBtn;
    private boolean isFromLastRead;
    private QAFragment chapterQAFragment;
    private RevisionFragment chapterRevisionFragment;
    private FlashCardFragment chapterFlashCardFragment;
    private WebLinksFragment chapterWeblinksFragment;
    private VideoLinksFragment chapterVideolinksFragment;
    private ShareNotesFragment shareNotesFragment;
    private AllElementsFragment allElementFragment;
    private AllElementsFragmentWA allElementsFragmentWA;
    private RelativeLayout mChapterBottomSheetLayout, mLibraryLoginBottomSheet;
    private RelativeLayout mAddToLibraryBottomsheet, userResourceUpdateView;
    private BottomSheetBehavior loginBottomSheetBehavior;
    private TextView addToLibraryTxt, titleText;
    private Button addToLibraryBtn;
    private TextView mLogin, mSignup, googleLoginBtn, mActionBarTitle;
    private ImageView mChapterSelectorImageView;
    private FrameLayout mainLayout;
    private Animation animationLeft;
    private Animation animationRight;
    private WonderPublishApplication application;
    private WonderPrefs sharedPrefs;
    private WonderPublishBroadcastReceiver mReceiver;
    private String chapterId;
    private String chapterName;
    private static Boolean mUserLoggedIn;
    public static boolean showOnlyAllTab;
    private boolean mhasTestStartDate;
    private static Fragment qaFragment;
    private Fragment flashCardFrag, weblinkFrag, testGenFrag, videosFrag, activitiesFrag,
            segmentFrag, shareNotesFrag;
    /**
     * Starts false and is set to true by checkDataAvailability once any resource carries a usable
     * testStartDate. Nothing shown here sets it back to false.
     */
    private boolean isTest = false;
    private static AVLoadingIndicatorView bookLoadingIndicator;
    private boolean isDeepLinked;
    public String selectedActivityType;
    private String usedResStr = "";
    private boolean isServerTimeAvailable = false;
    private List<String> quizTypeList = new ArrayList<>();
    private List<String> activityIdList = new ArrayList<>();
    private List<String> mVideoResIdList = new ArrayList<>();
    private List<String> mSolutionResIdList = new ArrayList<>();
    private List<String> mRevisionResIdList = new ArrayList<>();
    private static WonderBookProgress lastReadModel;
    public static String quizJsonData;
    public boolean isPreviewBook = false;
    private List<ChapterElementsModel> chapterElementsList;

    private boolean isFromReadRequest, isFromAllTab;
    private boolean isFromUpdateUserAdded;


    /**
     * Asks Play Services for its availability status on this device and shows the resolution
     * dialog only for errors the user can fix. Any other status, including success, returns
     * silently.
     */
    private void acquireGooglePlayServices() {
        GoogleApiAvailability apiAvailability =
                GoogleApiAvailability.getInstance();
        int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
            showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
        }
    }

    /**
     * Entry point for adding a related video. In shop view it never opens the dialog and shows
     * only a snackbar prompt. Outside shop view it first checks the connection, then the login.
     */
    private void addRelatedVideos() {
        if (mShopView) {
            // An access token equal to "nil" in any letter case counts as not logged in. A
            // logged-in user in shop view is told the feature is only for books in the library,
            // and a logged-out user is asked to log in.
            if (!WonderPublishApplication.getInstance().getSessionManager().getAccessToken().equalsIgnoreCase("nil")) {
                customSnackBar.show(getString(R.string.feature_only_for_books_in_library), "OK", BaseTransientBottomBar.LENGTH_INDEFINITE, () -> addRelatedVideosLibraryOnlyAction());
            } else {
                customSnackBar.show(getString(R.string.please_login_to_avail_this_feature), "OK", BaseTransientBottomBar.LENGTH_INDEFINITE, () -> addRelatedVideosLoginAction());
            }
        } else {
            // The connectivity check happens only outside shop view, because the shop-view
            // branches never reach a network call.
            NetworkChecker networkChecker = new NetworkChecker();
            if (networkChecker.isConnected(this)) {
                if (!WonderPublishApplication.getInstance().getSessionManager().getAccessToken().equalsIgnoreCase("nil")) {
                    new AddVideoDialog().showDialog(BookContentActivity.this);
                } else {
                    customSnackBar.show(getString(R.string.please_login_to_avail_this_feature), "OK", BaseTransientBottomBar.LENGTH_INDEFINITE, () -> addRelatedVideosLoginPromptAction());
                }
            } else {
                // The "add_video" key tells the no-network dialog which action was blocked.
                showNoNetDialog("add_video");
            }
        }
    }

    /**
     * Same gating as addRelatedVideos, but with no network check, and with short toasts instead of
     * snackbars whenever the user is not logged in.
     */
    private void addRelatedVideosDialog() {
        if (mShopView) {
            if (!WonderPublishApplication.getInstance().getSessionManager().getAccessToken().equalsIgnoreCase("nil")) {
                customSnackBar.show(getString(R.string.feature_only_for_books_in_library), "OK", BaseTransientBottomBar.LENGTH_INDEFINITE, () -> addRelatedVideosDialogLibraryOnlyAction());
            } else {
                Toast.makeText(mContext, "Please login to avail this feature.", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (!WonderPublishApplication.getInstance().getSessionManager().getAccessToken().equalsIgnoreCase("nil")) {
                new AddVideoDialog().showDialog(BookContentActivity.this);
            } else {
                Toast.makeText(mContext, "Please login to avail this feature.", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Web-link counterpart of addRelatedVideos, with the same order of checks: shop view, then
     * connectivity, then login, before AddWebRefDialog opens.
     */
    private void addRelatedWebLinks() {
        if (mShopView) {
            if (!WonderPublishApplication.getInstance().getSessionManager().getAccessToken().equalsIgnoreCase("nil")) {
                customSnackBar.show(getString(R.string.feature_only_for_books_in_library), "OK", BaseTransientBottomBar.LENGTH_INDEFINITE, () -> addRelatedWebLinksLibraryOnlyAction());
            } else {
                customSnackBar.show(getString(R.string.please_login_to_avail_this_feature), "OK", BaseTransientBottomBar.LENGTH_INDEFINITE, () -> addRelatedWebLinksLoginAction());
            }
        } else {
            NetworkChecker networkChecker = new NetworkChecker();
            if (networkChecker.isConnected(this)) {
                if (!WonderPublishApplication.getInstance().getSessionManager().getAccessToken().equalsIgnoreCase("nil")) {
                    new AddWebRefDialog().showDialog(BookContentActivity.this);
                } else {
                    customSnackBar.show(getString(R.string.please_login_to_avail_this_feature), "OK", BaseTransientBottomBar.LENGTH_INDEFINITE, () -> addRelatedWebLinksLoginPromptAction());
                }
            } else {
                // Web links are reported to the no-network dialog under the "add_solution" key,
                // not a web-link key.
                showNoNetDialog("add_solution");
            }
        }
    }

    /**
     * Like addRelatedWebLinks but without the connectivity check. Every branch that does not open
     * the dialog shows a snackbar with its own follow-up action.
     */
    private void addRelatedWebRefsDialog() {
        if (mShopView) {
            if (!WonderPublishApplication.getInstance().getSessionManager().getAccessToken().equalsIgnoreCase("nil")) {
                customSnackBar.show(getString(R.string.feature_only_for_books_in_library), "OK", BaseTransientBottomBar.LENGTH_INDEFINITE, () -> addRelatedWebRefsDialogLibraryOnlyAction());
            } else {
                customSnackBar.show(getString(R.string.please_login_to_avail_this_feature), "OK", BaseTransientBottomBar.LENGTH_INDEFINITE, () -> addRelatedWebRefsDialogLoginAction());
            }
        } else {
            if (!WonderPublishApplication.getInstance().getSessionManager().getAccessToken().equalsIgnoreCase("nil")) {
                new AddWebRefDialog().showDialog(BookContentActivity.this);
            } else {
                customSnackBar.show(getString(R.string.please_login_to_avail_this_feature), "OK", BaseTransientBottomBar.LENGTH_INDEFINITE, () -> addRelatedWebRefsDialogLoginPromptAction());
            }
        }
    }

    // Collects the resource categories present in the chapter's results and updates the availability flags.
    private List<String> checkDataAvailability(JSONObject responseObject) {
        // Filled only from the counts gathered below, so its order never depends on the order of
        // the results.
        List<String> availableTypes = new ArrayList<>();
        JSONArray resultsArray = JsonHelper.getJSONArray(responseObject, "results");
        // With no results array the method returns null and leaves all three availability flags
        // and isTest as they were.
        if (resultsArray != null) {
            int notesCount = 0;
            int mcqCount = 0;
            int qaCount = 0;
            int flashCardCount = 0;
            int webLinkCount = 0;
            int revisionCount = 0;
            int videoCount = 0;
            for (int index = 0; index < resultsArray.length(); index++) {
                // Each element has its own try block, so a malformed element is logged and skipped
                // while the rest are still counted.
                try {
                    JSONObject resource = resultsArray.getJSONObject(index);
                    String resType = resource.optString("resType");
                    // The key must exist, be non-blank, and not read as the text "null", which is
                    // how optString renders a JSON null. Only then is the chapter marked as a
                    // test.
                    if (resource.has("testStartDate") && !resource.optString("testStartDate").isEmpty()
                            && !resource.optString("testStartDate").equalsIgnoreCase("null")) {
                        isTest = true;
                    }
                    // Matching is exact and case-sensitive. Any resType not listed here, including
                    // a missing one that optString turns into an empty string, is ignored.
                    switch (resType) {
                        case "Notes":
                            notesCount++;
                            break;
                        case "Reference Web Links":
                            webLinkCount++;
                            break;
                        case "Reference Videos":
                            videoCount++;
                            break;
                        case "Multiple Choice Questions":
                            mcqCount++;
                            break;
                        case "Flash cards":
                            flashCardCount++;
                            break;
                        case "KeyValues":
                            revisionCount++;
                            break;
                        case "QA":
                            qaCount++;
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "JSONException", e);
                }
            }
            // The categories are appended in a fixed order: Notes, Practice, QA, FlashCards,
            // WebLink, Revision, VideoLink. For example, results of one "Reference Videos" and two
            // "Notes" give ["Notes", "VideoLink"], with videoDataAvailable true and
            // webLinkDataAvailable and qaAvailable false.
            if (notesCount > 0) {
                availableTypes.add("Notes");
            }
            // Multiple Choice Questions are reported under the label "Practice", not under their
            // resType name.
            if (mcqCount > 0) {
                availableTypes.add("Practice");
            }
            // Only QA, web links and videos have shared flags. They are set to true or false on
            // every successful pass, so they always match the latest results array.
            if (qaCount > 0) {
                availableTypes.add("QA");
                qaAvailable = true;
            } else {
                qaAvailable = false;
            }
            if (flashCardCount > 0) {
                availableTypes.add("FlashCards");
            }
            if (webLinkCount > 0) {
                availableTypes.add("WebLink");
                webLinkDataAvailable = true;
            } else {
                webLinkDataAvailable = false;
            }
            if (revisionCount > 0) {
                availableTypes.add("Revision");
            }
            if (videoCount > 0) {
                availableTypes.add("VideoLink");
                videoDataAvailable = true;
            } else {
                videoDataAvailable = false;
            }
            // An empty results array returns an empty list rather than null, and all three flags
            // become false.
            return availableTypes;
        }
        return null;
    }

    // Returns the tab title for the resource with the given id, or null if it is not found.
    private String checkDeepLinkedResType(String resId, JSONObject responseObject) {
        // Scans the results in order and stops at the first element whose id matches resId,
        // ignoring letter case.
        JSONArray resultsArray = JsonHelper.getJSONArray(responseObject, "results");
        if (resultsArray != null) {
            for (int index = 0; index < resultsArray.length(); index++) {
                try {
                    JSONObject resource = resultsArray.getJSONObject(index);
                    String resType = resource.optString("resType");
                    // getString throws when an element has no "id", which sends control to the
                    // catch block below.
                    if (resId.equalsIgnoreCase(resource.getString("id"))) {
                        switch (resType) {
                            case "Notes":
                                // Each resType maps to the string resource used as that tab's
                                // title, so the caller can pick the tab by comparing titles.
                                return getString(R.string.read_chapter);
                            case "Reference Web Links":
                                return getString(R.string.solutions_chapter);
                            case "Reference Videos":
                                return getString(R.string.videos_chapter);
                            case "Multiple Choice Questions":
                                return getString(R.string.objective_types_chapter);
                            case "Flash cards":
                                return getString(R.string.flash_cards_chapter);
                            case "KeyValues":
                                return getString(R.string.revision_chapter);
                            case "QA":
                                // QA returns the literal "QA" instead of a string resource.
                                return "QA";
                            default:
                                // A matching id with an unlisted resType ends the search with
                                // null, even if later elements share the same id.
                                return null;
                        }
                    }
                } catch (JSONException e) {
                    // Any JSON error ends the whole scan with null rather than skipping to the
                    // next element, unlike checkDataAvailability.
                    Log.e(TAG, "JSONEXception ", e);
                    return null;
                }
            }
            // Reached when no element's id matches, including when the results array is empty.
            return null;
        }
        return null;
    }
}
