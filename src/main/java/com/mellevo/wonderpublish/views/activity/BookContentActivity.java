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
import java.util.Locale;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.os.Handler;
import com.android.wslibrary.chapter.ChapterApi;
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.models.WonderQuizFinder;
import com.android.wslibrary.util.ServerTimeHelper;
import com.mellevo.wonderpublish.utils.InternetConnectionChecker;
import org.joda.time.LocalDateTime;
import com.android.wslibrary.callbacks.AvailabilityListener;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.animation.AnimationUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.api.client.util.ExponentialBackOff;
import com.mellevo.wonderpublish.utils.FlavorSettings;
import java.util.Arrays;
import com.android.wslibrary.processing.WSResponseParser;
import com.google.gson.reflect.TypeToken;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import android.os.Build;
import com.android.wslibrary.callbacks.ResultListener;
import com.google.gson.Gson;
import com.mellevo.wonderpublish.views.fragment.TestGeneratorFragment;
import org.joda.time.format.DateTimeFormat;
import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.google.android.material.snackbar.Snackbar;
import com.mellevo.wonderpublish.utils.SnackbarHelper;
import java.util.HashMap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MenuItem;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.pm.LabeledIntent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.mellevo.wonderpublish.utils.WonderPublishApp;
import com.mellevo.wonderpublish.utils.DeepLinkCreator;
import com.mellevo.wonderpublish.webinterface.LinkGenerationListener;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;
import android.app.Activity;
import android.os.AsyncTask;
import android.util.Patterns;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import com.android.wslibrary.endpoints.WpHttpClient;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.commons.io.IOUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;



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
     * Static, so the adapter and the two parallel lists below outlive one activity instance. A
     * title at index i labels the fragment at index i.
     */
    /**
     * Static, so the adapter outlives any single activity instance and is shared by all of them.
     */
    private static LibraryPagerAdapter pagerAdapter;

    private FirebaseAnalytics mFirebaseAnalytics;
    private TextView mBookName;
    private ScheduledExecutorService service;
    private Runnable timeRunnable;
    /**
     * When future is non-null, onDestroy cancels it and shuts down service.
     */
    private ScheduledFuture future;
    /**
     * Public and static, so other classes can read or flip this flag without a reference to the
     * activity.
     */
    public static boolean enableShareDeeplink;
    /**
     * Index into mBook's chapter list; it is sent to the reader and used as the first guess when
     * sharing looks up a chapter.
     */
    /**
     * Index into mBook.getChapters() used for every last-read record; it is also written as the
     * record's page count.
     */
    /**
     * Index into mBookChapterList of the chapter whose description is looked up. A value at or
     * past the list size skips the lookup and forces the metadata-based query.
     */
    /**
     * Read when mChapterNo is set; inside prepareWeblinksFragment the same-named parameter shadows
     * it for the chapter lookup and the value sent to the fragment.
     */
    /**
     * Zero-based chapter index, used directly with getChapters().get(pos), so 0 is the first
     * chapter.
     */
    /**
     * Index of the current chapter, defaulting to 0 when the intent has no "selectedChapter"
     * extra, and updated on every chapter click outside shop view.
     */
    private int selectedChapter;
    /**
     * Both arrays are rebuilt to the chapter's section count on each call and passed together;
     * only the titles are filled in.
     */
    /**
     * Title, date and author arrays are parallel: index i in each describes the same note.
     */
    /**
     * One numbered title per chapter, in chapter order; for chapters [Algebra, Geometry] it holds
     * ["1. Algebra", "2. Geometry"].
     */
    private String mChapterDescs[], mChapterTitles[], mNotesTitles[], mNotesAuthors[], mNotesDateTime[];
    /**
     * Raw JSON notification payloads; any payload whose resId matches the opened section marks the
     * reader intent as updated.
     */
    List<String> notificationStrings;
    /**
     * Last server response from an add-resource request; it is written on the tasks' background
     * threads and then copied into their results.
     */
    JSONObject respJson;
    public String selectedQuizId;
    /**
     * Refilled from mBook in searchRelatedVideos and indexed there by selectedChapter.
     */
    /**
     * Refilled from mBook on every search, so it always matches the book currently held in the
     * static field.
     */
    /**
     * Set by prepareChapterListBottomSheet from the found book; it gives the size of
     * mChapterTitles.
     */
    /**
     * Static, so the list is shared across instances; init replaces it with a new empty list each
     * time it runs.
     */
    /**
     * These static book, chapter and list fields hold the data for whichever book was opened last,
     * shared across instances rather than per screen.
     */
    private static List<WonderBookChapter> mBookChapterList;
    /**
     * User-shared notes opened from the shareable path, indexed by the same position argument.
     */
    /**
     * Sections opened from the non-shareable path; startContentReader indexes it with the position
     * it receives.
     */
    /**
     * Sections of the chapter, read by updateSectionAccess when isShareNotes is false, with the
     * same null or empty rule.
     */
    /**
     * Shareable notes of the chapter, read by updateSectionAccess when isShareNotes is true; null
     * or empty means no last-read record is saved.
     */
    /**
     * Static, so it is shared across activity instances; it is reset on every call before the
     * lookup.
     */
    /**
     * Rebuilt on every notes request, so notes from a previously shown chapter never carry over.
     */
    /**
     * Static, so it is shared across instances; getNotesIndex reads it directly and needs it to be
     * non-null.
     */
    private static List<WonderNotes> mBookSectionList, mBookNotesList;
    private static List<WonderQuiz> mChapterActivityList;
    /**
     * Static; only the shop-view branch of prepareChapterListBottomSheet attaches it to the
     * chapter list.
     */
    private static RecyclerView.LayoutManager mLayoutManager;
    private GoogleSignInOptions gso;
    /**
     * Shared by all instances; shareResource reloads it from the local library database when it is
     * null.
     */
    /**
     * Only its title is read here, and it is not the book found through findBook, so it must be
     * non-null before a video request.
     */
    /**
     * Set only by prepareNotesFragment, to the book found in the active slot.
     */
    /**
     * Set in init either from the "library book" serializable extra or from a database lookup by
     * the "book id" extra.
     */
    /**
     * Static, like most state here: it is shared by all instances of this activity, and a value
     * left by one chapter stays visible to the next until it is overwritten.
     */
    private static WonderBook mBook;
    private static boolean chapterUpdated;
    CustomViewPager mSectionsViewPager;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView mChapterListRecyclerView;
    /**
     * Static context used to build toasts and intents, so it is shared by every instance of this
     * screen.
     */
    /**
     * Used as the context of the offline toast in checkType.
     */
    /**
     * Static, so shared by every instance; used only as the context for the error toasts.
     */
    /**
     * Used only as the context for the "could not retrieve data" Toasts.
     */
    /**
     * Static, so it outlives any one activity instance; the prepare methods use it only to show
     * toasts.
     */
    private static Context mContext;
    /**
     * Added as the id parameter of the share URL built in shareResource.
     */
    /**
     * Static, so it is shared by every instance; checkType overwrites it through this.mBookId when
     * it has to wait for server time.
     */
    /**
     * These book-level values are static, so every instance of this activity shares them and they
     * outlive any one instance. searchRelatedRefs only reads them, so they must already hold the
     * current book's values when a search starts.
     */
    /**
     * Identifies the book whose chapters are looked up; the chapter id and number below are
     * written by prepareWeblinksFragment.
     */
    /**
     * These four are overwritten by every result entry, whatever its type, so the last entry wins.
     * With results [video grade "5", note grade "6"], mGrade ends as "6".
     */
    /**
     * Key used with WonderQuizFinder.findBook to locate the book in the selected slot.
     */
    /**
     * Static lookup key passed to findBook in every slot, and to the Q&A and revision fragments;
     * every instance of this activity shares one value.
     */
    /**
     * Comes from the "book id" extra in shop view, otherwise from the loaded book's getID().
     */
    private static String mBookId, mSyllabus, mGrade, mSubject, mLevel;
    /**
     * When true, opening a resource skips updateSectionAccess; the flag is also passed on to the
     * reader.
     */
    /**
     * Static flags outlive a single instance; callbacks set them just before calling
     * getChapterContent.
     */
    /**
     * When true, updateSectionAccess does nothing; checkType takes its own parameter of the same
     * name, which hides this field there.
     */
    /**
     * Static, so a value set through one instance is seen by all; true reads book data from
     * SLOT_ONE, false from SLOT_ZERO.
     */
    /**
     * Chooses the slot: true reads SLOT_ONE, false reads SLOT_ZERO.
     */
    /**
     * Selects which slot is read first: true means SLOT_ONE with a fallback, false means SLOT_ZERO
     * alone.
     */
    /**
     * Chooses the data source for every prepare method: true reads SLOT_ONE, false reads
     * SLOT_ZERO.
     */
    /**
     * Chooses the catalog slot in every prepare method: true reads SLOT_ONE, false reads
     * SLOT_ZERO.
     */
    /**
     * Static switch between shop view and library view; it decides the visibility flags on
     * WonderPublishApplication, how the book is loaded, whether chapter access is updated, and
     * what a chapter click does.
     */
    /**
     * When true, getUserAddedResources skips the network load entirely and just hides the update
     * banner.
     */
    private static boolean mShopView;
    /**
     * Passed to getChapterContent after a successful deletion.
     */
    static String mChapterNo;


    private final int SOCIAL_LOGIN_REQUEST = 111;
    private GoogleSignInClient mGoogleSignInClient;
    private String loginType;
    private String email;
    private String wonderLoginId;
    private String name;

    /**
     * OAuth2 credential built in init from the single scope in SCOPES, with exponential back-off
     * for retries.
     */
    private GoogleAccountCredential mCredential;

    /**
     * Sent as chapterId with every resource the tasks below add; being static, it holds one value
     * shared by all instances.
     */
    /**
     * Passed as the "chapterId" extra when launching the video search. This is separate from the
     * instance field chapterId, which updateChapterAccess uses.
     */
    /**
     * Overwritten on each successful prepareVideolinksFragment call with the chapter's ID.
     */
    /**
     * Holds the topicId of the last results entry read, of any type, and is parsed with
     * Integer.valueOf when the revision fragment is called.
     */
    private static String mChapterId;
    private static String mAuthToken;
    /**
     * Tab titles in pager order; the title of the current page decides the fromTab value that gets
     * logged.
     */
    /**
     * Pager positions are looked up by indexOf on these titles, which gives -1 when a tab title is
     * absent.
     */
    /**
     * Indexed by the view pager's current item to learn which tab is showing.
     */
    /**
     * Page titles, kept in the same order as the view pager's pages so that a page index can be
     * turned into a title.
     */
    static ArrayList<String> fragmentTitlesList;
    private static ArrayList<Fragment> fragmentArrayList;
    /**
     * Shared flags. checkDataAvailability rewrites videoDataAvailable, webLinkDataAvailable and
     * qaAvailable each time it finds a results array.
     */
    private static boolean localVideo;
    /**
     * The "local" flags and the "refresh" flags for the same tab are tested as a pair in
     * getChapterContent, and only the branch whose flag is set while its partner is clear runs.
     */
    private static boolean localWebLink;
    /**
     * The tab listener shows the video floating menu on the videos tab only while this is true.
     */
    private static boolean videoDataAvailable;
    /**
     * Together with qaAvailable, decides whether the web floating menu appears on the solutions
     * tab.
     */
    private static boolean webLinkDataAvailable;
    /**
     * mShopView chooses where the book id comes from (mBookId or mBook) and which application slot
     * receives the quiz finder; qaAvailable alone is enough to show the web links menu.
     */
    private static boolean qaAvailable;
    /**
     * Set by deleteResource, according to the tab that was showing, just before getChapterContent
     * reloads the chapter.
     */
    /**
     * A set refresh flag makes the next chapter request report isResourceAdded = true and rebuild
     * only the matching tab; each flag is cleared once its tab has been rebuilt.
     */
    static boolean refreshRevision;

    /**
     * Called after a flash card set was added on another screen: the next chapter load rebuilds
     * the revision tab.
     */
    public static void refreshRevision() {
        refreshRevision = true;
    }
    /**
     * Reset to false whenever a chapter is loaded or certain tabs are selected.
     */
    static boolean refreshVideo;
    /**
     * Each flag is set to true only after the server answers with a resId, just before
     * getUserAddedResources(true) is called.
     */
    static boolean refreshWebLink;
    private static String youtubeServiceUrl;
    /**
     * Handed to prepareActivityFragment and prepareFlashCardFragment when the Practice or
     * FlashCards tabs are built.
     */
    /**
     * Last chapter response, read by syncFragmentArrayList and passed unchanged to every prepare
     * method.
     */
    /**
     * Last chapter reply, written by getChapterContent and read by the tab builders and by
     * checkDeepLinkedResource; it is null until the first reply has arrived.
     */
    private static JSONObject respDataObject;
    private String userId;
    private static FloatingActionMenu videoFloatingActionMenu;
    /**
     * Both menus are collapsed with g(true) right after a valid link is submitted, before the task
     * finishes.
     */
    /**
     * Both menus are dereferenced in onBackPressed without a null check, so they must be assigned
     * before the user can press back.
     */
    private static FloatingActionMenu webFloatingActionMenu;
    private static FloatingActionButton videoSearchButton;
    private static FloatingActionButton videoAddButton;
    private static FloatingActionButton webLinkAddButton;
    private static FloatingActionButton webRefSearchButton;
    private static FloatingActionButton webWorsheetsBtn;
    private static FloatingActionButton webQuestionsBtn;
    /**
     * generalQuery, worksheets and questions keep the last URL built for their context. Each
     * branch resets its own field to the bare search prefix before appending, so an earlier search
     * never carries over.
     */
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
    /**
     * Typed reference to weblinkFrag, filled on first use inside prepareWeblinksFragment and
     * reused afterwards.
     */
    private WebLinksFragment chapterWeblinksFragment;
    /**
     * Cached on first use from videosFrag and reused on later calls.
     */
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
    ImageView mChapterSelectorImageView;
    /**
     * Its foreground drawable is the dimming layer whose alpha the login sheet callback changes.
     */
    private FrameLayout mainLayout;
    /**
     * animationLeft is started, with fill-after set, every time the chapter sheet collapses, so
     * the selector arrow keeps its final rotation.
     */
    Animation animationLeft;
    private Animation animationRight;
    /**
     * Set again from WonderPublishApplication.getInstance() at the start of each prepare method,
     * so it is never read while unset inside them.
     */
    private WonderPublishApplication application;
    /**
     * Holds the seen-resource record, which is checked as a comma-delimited string of ids.
     */
    private WonderPrefs sharedPrefs;
    private WonderPublishBroadcastReceiver mReceiver;
    /**
     * Kept as text; checkType stores its int argument here with + "", and deleteResource sends it
     * with hyphens removed.
     */
    private String chapterId;
    /**
     * Used as the resource name for a web link when no page title can be found.
     */
    /**
     * Used both as a query term and as the chapterName extra. It is left out of the query when it
     * is null, empty or the text "null".
     */
    private String chapterName;
    private static Boolean mUserLoggedIn;
    /**
     * When true, cancelling an add dialog leaves the pager where it is instead of jumping back to
     * page 0.
     */
    /**
     * When true, setupFragmentArrayList adds no tab but All, turns off paging and hides the tab
     * strip.
     */
    /**
     * When true, the revision method leaves the pager on its current page even for read requests.
     */
    /**
     * Public and static, so other classes can set it; when true, syncFragmentArrayList prepares
     * only the all-elements tab.
     */
    /**
     * Public and static, read from the show_only_all_tab boolean resource during init, so other
     * classes can see it without holding this instance.
     */
    public static boolean showOnlyAllTab;
    private boolean mhasTestStartDate;
    /**
     * Must hold a QAFragment when prepareQAFragment first runs, since it is cast there and then
     * called.
     */
    private static Fragment qaFragment;
    /**
     * Must hold a WebLinksFragment before prepareWeblinksFragment runs, because it is cast without
     * a type check and then called.
     */
    /**
     * Must hold a ShareNotesFragment when prepareNotesFragment first runs; the cast result is kept
     * in shareNotesFragment.
     */
    /**
     * Must be a ChapterActivitiesFragment before prepareActivityFragment first runs, since that
     * method casts it without checking.
     */
    private Fragment flashCardFrag, weblinkFrag, testGenFrag, videosFrag, activitiesFrag,
            segmentFrag, shareNotesFrag;
    /**
     * Forwarded to ChapterActivitiesFragment.setupResIds together with the quiz ids.
     */
    /**
     * Starts false and is set to true by checkDataAvailability once any resource carries a usable
     * testStartDate. Nothing shown here sets it back to false.
     */
    private boolean isTest = false;
    /**
     * Static, so the dialogs and tasks all reach the same indicator; it is shown when a valid link
     * is submitted and hidden first thing in each task's onPostExecute, whatever the outcome.
     */
    /**
     * Static loading view; shareResource shows it and both link callbacks hide it again.
     */
    /**
     * Shown before each network request and hidden in its callbacks.
     */
    static AVLoadingIndicatorView bookLoadingIndicator;
    /**
     * isFromUpdateUserAdded switches the chapter callback to partial tab refreshes followed by an
     * early return; isServerTimeAvailable decides whether a timed test from a deep link can be
     * opened now or must wait.
     */
    private boolean isDeepLinked;
    /**
     * Set together with selectedQuizId by checkType while server time is still missing, and
     * cleared to an empty string once it is available.
     */
    public String selectedActivityType;
    /**
     * Passed to newInstance when an all-elements fragment is first created; later changes do not
     * reach an existing fragment.
     */
    private String usedResStr = "";
    /**
     * Gates online quiz starts in checkType; while it is false, no quiz is requested on that path.
     */
    /**
     * Set only by getCurrentTime's callbacks: true after a successful fetch, false after a failed
     * one.
     */
    private boolean isServerTimeAvailable = false;
    private List<String> quizTypeList = new ArrayList<>();
    private List<String> activityIdList = new ArrayList<>();
    /**
     * Assigned only in the non-shop branch; in shop view it keeps whatever an earlier call left.
     */
    private List<String> mVideoResIdList = new ArrayList<>();
    /**
     * Assigned only in the non-shop path of prepareWeblinksFragment, so in shop view it keeps
     * whatever it held before.
     */
    private List<String> mSolutionResIdList = new ArrayList<>();
    /**
     * Holds the resource-id list from the last non-shop revision request; the shop branch never
     * updates it.
     */
    /**
     * Resource ids for each tab in list order; a deep-linked resId is found by its position in
     * these lists, and that position is passed to the fragment's click handler.
     */
    private List<String> mRevisionResIdList = new ArrayList<>();
    /**
     * Static and created lazily, so each saved record overwrites the fields of the same object
     * instead of building a new one.
     */
    /**
     * Static and reused across calls; updateChapterAccess overwrites every field it sets before
     * serialising it.
     */
    private static WonderBookProgress lastReadModel;
    /**
     * Public static so other screens can read it; openLearn and onDestroy set it to null so stale
     * quiz data is not carried forward.
     */
    /**
     * Public static holder for the quiz response string that startPractice was last given.
     */
    public static String quizJsonData;
    public boolean isPreviewBook = false;
    /**
     * Searched by id in checkType, through getChapterElementsList, which builds the list from
     * respDataObject while this is still null.
     */
    private List<ChapterElementsModel> chapterElementsList;

    /**
     * Marks that an add dialog was opened from the All tab; every cancel button clears it.
     */
    /**
     * When true, and showOnlyAllTab is false, a revision request also moves the pager to item 2.
     */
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
                customSnackBar.showWithAction(getString(R.string.feature_only_for_books_in_library), "OK", BaseTransientBottomBar.LENGTH_INDEFINITE, () -> dismissAddVideosSnackbarFirst());
            } else {
                customSnackBar.showWithAction(getString(R.string.please_login_to_avail_this_feature), "OK", BaseTransientBottomBar.LENGTH_INDEFINITE, () -> dismissAddVideosSnackbarSecond());
            }
        } else {
            // The connectivity check happens only outside shop view, because the shop-view
            // branches never reach a network call.
            NetworkChecker networkChecker = new NetworkChecker();
            if (networkChecker.isNetworkAvailable(this)) {
                if (!WonderPublishApplication.getInstance().getSessionManager().getAccessToken().equalsIgnoreCase("nil")) {
                    new AddVideoDialog().showDialog(BookContentActivity.this);
                } else {
                    customSnackBar.showWithAction(getString(R.string.please_login_to_avail_this_feature), "OK", BaseTransientBottomBar.LENGTH_INDEFINITE, () -> dismissAddVideosSnackbarThird());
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
                customSnackBar.showWithAction(getString(R.string.feature_only_for_books_in_library), "OK", BaseTransientBottomBar.LENGTH_INDEFINITE, () -> dismissAddVideosDialogSnackbar());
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
                customSnackBar.showWithAction(getString(R.string.feature_only_for_books_in_library), "OK", BaseTransientBottomBar.LENGTH_INDEFINITE, () -> dismissAddWebLinksSnackbarFirst());
            } else {
                customSnackBar.showWithAction(getString(R.string.please_login_to_avail_this_feature), "OK", BaseTransientBottomBar.LENGTH_INDEFINITE, () -> dismissAddWebLinksSnackbarSecond());
            }
        } else {
            NetworkChecker networkChecker = new NetworkChecker();
            if (networkChecker.isNetworkAvailable(this)) {
                if (!WonderPublishApplication.getInstance().getSessionManager().getAccessToken().equalsIgnoreCase("nil")) {
                    new AddWebRefDialog().showDialog(BookContentActivity.this);
                } else {
                    customSnackBar.showWithAction(getString(R.string.please_login_to_avail_this_feature), "OK", BaseTransientBottomBar.LENGTH_INDEFINITE, () -> dismissAddWebLinksSnackbarThird());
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
                customSnackBar.showWithAction(getString(R.string.feature_only_for_books_in_library), "OK", BaseTransientBottomBar.LENGTH_INDEFINITE, () -> dismissWebRefsDialogSnackbarFirst());
            } else {
                customSnackBar.showWithAction(getString(R.string.please_login_to_avail_this_feature), "OK", BaseTransientBottomBar.LENGTH_INDEFINITE, () -> dismissWebRefsDialogSnackbarSecond());
            }
        } else {
            if (!WonderPublishApplication.getInstance().getSessionManager().getAccessToken().equalsIgnoreCase("nil")) {
                new AddWebRefDialog().showDialog(BookContentActivity.this);
            } else {
                customSnackBar.showWithAction(getString(R.string.please_login_to_avail_this_feature), "OK", BaseTransientBottomBar.LENGTH_INDEFINITE, () -> dismissWebRefsDialogSnackbarThird());
            }
        }
    }

    // Collects the resource categories present in the chapter's results and updates the availability flags.
    private List<String> checkDataAvailability(JSONObject responseObject) {
        // Filled only from the counts gathered below, so its order never depends on the order of
        // the results.
        List<String> availableTypes = new ArrayList<>();
        JSONArray resultsArray = WSResponseParser.getOptionalArray(responseObject, "results");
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
        JSONArray resultsArray = WSResponseParser.getOptionalArray(responseObject, "results");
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
            String accountName = WonderPublishApplication.getInstance().getSessionManager().getGoogleAccountName();
            if (accountName != null) {
                mCredential.setSelectedAccountName(accountName);
                getResultsFromApi();
            } else {
                startActivityForResult(mCredential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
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
    void getChapterContent(String chapterNo) {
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
                            prepareAllElementsFragment(selectedChapter, respDataObject);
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
                            // The delayed rebuild uses the selectedChapter and respDataObject values
                            // current when it fires, 250 ms later, not those at the time it was
                            // posted.
                            Handler handler = new Handler();
                            handler.postDelayed(() -> {
                                synchronized (this) {
                                    if (!showOnlyAllTab) {
                                        prepareRevisionFragment(selectedChapter, respDataObject);
                                        prepareVideolinksFragment(selectedChapter, respDataObject);
                                        prepareWeblinksFragment(selectedChapter, respDataObject);
                                    }
                                    prepareAllElementsFragment(selectedChapter, respDataObject);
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
                    // fetching user-added resources. A forced reload's details already hold the
                    // user's own resources, so they are merged in only if they never were (forced,
                    // the merge appended them a second time).
                    if (!isFromUpdateUserAdded) {
                        getUserAddedResources(false);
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
                customSnackBar.showError(statusCode);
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
        return fragmentTitlesList.get(mSectionsViewPager.getCurrentItem());
    }

    // Fetches the server time; when called for a test, the test is opened once the time is known.
    private void getCurrentTime(boolean fromTest) {
        // The test opens only from onSuccess, so a fetch that fails never opens it.
        ServerTimeHelper.getInstance()
                .fetchServerTime(new ServerTimeHelper.TimeCallback() {
                    @Override
                    public void onSuccess(LocalDateTime dateTime, int statusCode) {
                        isServerTimeAvailable = true;
                        if (fromTest) {
                            // chapterId goes through Integer.parseInt here, so a non-numeric
                            // chapterId throws inside this callback. selectedActivityType and
                            // selectedQuizId must be set before getCurrentTime(true) is called.
                            checkType(selectedActivityType, "", mBookId,
                                    Integer.parseInt(chapterId), selectedQuizId,
                                    mShopView, mhasTestStartDate, false, false);
                        }
                    }

                    @Override
                    public void onFailed(String errorMessage, int statusCode) {
                        // Nothing is retried here. The pending test simply stays unopened.
                        isServerTimeAvailable = false;
                    }
                });
    }


    /**
     * Returns the position of the first note whose ID matches notesId, ignoring case. For example,
     * with IDs ["a1", "B2"], "b2" gives 1. When no ID matches, the result is 0, which is the same
     * as a match on the first entry.
     */
    private int getNotesIndex(String notesId) {
        int index = 0;
        for (int i=0; i < mBookSectionList.size(); i++) {
            String iterNotesId = mBookSectionList.get(i).getID();
            if (iterNotesId.equalsIgnoreCase(notesId)) {
                return i;
            }
        }
        return index;
    }

    private int getShareableNotesIndex(String notesId) {
        for (int i = 0; i < mBookNotesList.size(); i++) {
            if (mBookNotesList.get(i).getID().equalsIgnoreCase(notesId)) {
                return i;
            }
        }
        return 0;
    }

    private List<ChapterElementsModel> getChapterElementsList() {
        if (chapterElementsList != null) return chapterElementsList;
        List<ChapterElementsModel> elements = new ArrayList<>();
        JSONArray array = WSResponseParser.getOptionalArray(respDataObject, "results");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null && "Multiple Choice Questions".equals(item.optString("resType"))) {
                elements.add((ChapterElementsModel) WSResponseParser.fromJson(item.toString(), ChapterElementsModel.class));
            }
        }
        return elements;
    }


    /**
     * Attempt to call the API, after verifying that all the preconditions are
     * satisfied. The preconditions are: Google Play Services installed, an
     * account was selected and the device currently has online access. If any
     * of the preconditions are not satisfied, the app will prompt the user as
     * appropriate.
     */
    private void getResultsFromApi() {
        InternetConnectionChecker internetConnectionChecker = new InternetConnectionChecker();
        // Connectivity is read up front but used only after the Play Services and account checks
        // pass.
        Boolean isConnected = internetConnectionChecker.isNetworkConnected(getBaseContext());
        // The checks run in order: Play Services, then a selected account (the credential's selected
        // account name is non-null), then the network. Only the first failing check is acted on.
        if (!isGooglePlayServicesAvailable()) {
            acquireGooglePlayServices();
        } else if (mCredential.getSelectedAccountName() == null) {
            chooseAccount();
        } else if (isConnected) {
            // A request task is created only when all three preconditions hold.
            new MakeRequestTask(mCredential).execute();
        } else {
            // Uses the static mContext, which must already be assigned.
            Toast.makeText(mContext,"No network connection available", Toast.LENGTH_SHORT).show();
        }
    }

    private void getUserAddedResources(boolean isRefresh){
        if (mShopView) {
            isFromUpdateUserAdded = false;
            userResourceUpdateView.setVisibility(View.GONE);
        } else {
            // isRefresh is passed straight to loadAddedResources, and the result arrives through
            // the three listener methods below.
            new ChapterApi().loadAddedResources(chapterId, isRefresh, new AvailabilityListener() {
                @Override
                public void availabilityStatus(boolean isAlreadyAvailable) {
                    // Each handler posts to the UI thread before touching views. It also
                    // synchronizes on the activity, so the handlers never interleave, and it skips
                    // view work if the activity is finishing or destroyed.
                    runOnUiThread(()->{
                        synchronized (BookContentActivity.this) {
                            // The banner is shown only when the resources are not already
                            // available locally.
                            if(!isAlreadyAvailable && !isFinishing() && !isDestroyed()) {
                                userResourceUpdateView.setVisibility(View.VISIBLE);
                            } else if (!isFinishing() && !isDestroyed()) {
                                // Merged already, but by the chapter list after this screen read the chapter's
                                // details (its answer came in between): they are read again, as after a merge here.
                                try {
                                    if (new JSONObject(sharedPrefs.getUserChaptersDetails(chapterId)).getJSONArray("results").length()
                                            != respDataObject.getJSONArray("results").length()) {
                                        isFromUpdateUserAdded = true;
                                        getChapterContent(String.valueOf(selectedChapter));
                                    }
                                } catch (JSONException e) {
                                    Log.e("BookContentActivity", "JSONException", e);
                                }
                            }
                        }
                    });
                }

                @Override
                public void onWSResultFailed(String error, int code) {
                    runOnUiThread(()->{
                        synchronized (BookContentActivity.this) {
                            if(!isFinishing() && !isDestroyed()) {
                                userResourceUpdateView.setVisibility(View.GONE);
                                // -2: shown until dismissed
                                customSnackBar.showWithAction("Couldn't get your added resources",
                                        "OK",
                                        Snackbar.LENGTH_INDEFINITE,
                                        () -> customSnackBar.dismiss());
                            }
                        }
                    });
                }

                @Override
                public void onWSResultSuccess(JSONObject success, int numResources) {
                    runOnUiThread(()->{
                        synchronized (BookContentActivity.this) {
                            if(!isFinishing() && !isDestroyed()) {
                                userResourceUpdateView.setVisibility(View.GONE);
                                // A count of 0 leaves the chapter as it is. Otherwise the flag is
                                // set before the reload and stays true, because only the shop-view
                                // branch resets it.
                                if(numResources != 0) {
                                    isFromUpdateUserAdded = true;
                                    // Reloads the currently selected chapter, passing
                                    // selectedChapter as a string.
                                    getChapterContent(String.valueOf(selectedChapter));
                                }
                            }
                        }
                    });
                }
            });
        }
    }



    /**
     * Must run after the layout is set, because every findViewById below assumes the views exist.
     * The order matters: views and listeners are wired first, the book is resolved next, the ISBN
     * offer price after that, and the chapter content is requested last.
     */
    private void init() {
        // Mirrors mShopView into the application-wide isActive and isVisible flags.
        if (mShopView == true) {
            WonderPublishApplication.isActive = true;
            WonderPublishApplication.isVisible = true;
        } else {
            WonderPublishApplication.isActive = false;
            WonderPublishApplication.isVisible = false;
        }

        sharedPrefs = com.android.wslibrary.prefs.WonderPrefs.getInstance(this);

        mCredential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(),
                Arrays.asList(SCOPES))
                .setBackOff(new ExponentialBackOff());

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(BookContentActivity.this);

        mContext = getApplicationContext();
        mBookChapterList = new ArrayList<>();
        // Intent extras with no value fall back to 0 for the chapter index and false for the
        // booleans, while the strings stay null.
        selectedChapter = getIntent().getIntExtra("selectedChapter", 0);
        chapterName = getIntent().getStringExtra("chapterName");
        chapterId = getIntent().getStringExtra("chapterId");
        isFromLastRead = getIntent().getBooleanExtra("lastRead", false);
        isDeepLinked = getIntent().getBooleanExtra("deepLinked", false);
        toScreen = getIntent().getStringExtra("toScreen");
        // A deep link replaces chapterId with the "deepLinkedChapterId" extra. If that extra is
        // absent, chapterId becomes null even when "chapterId" was supplied.
        if (isDeepLinked) {
            chapterId = getIntent().getStringExtra("deepLinkedChapterId");
        }
        mActionBarTitle = null;

        userResourceUpdateView = findViewById(R.id.userResourceUpdateView);

        mLibraryBookSectionsToolbar = findViewById(R.id.booksectionsactionbar);

        mLibraryBookSectionsTabLayout = findViewById(R.id.booksectiontablayout);
        mLibraryBookSectionsTabLayout.setVisibility(View.GONE);

        mChapterBottomSheetLayout = findViewById(R.id.librarychapterlistsheet);
        mAddToLibraryBottomsheet = findViewById(R.id.addtolibrarybottomsheet);
        mLibraryLoginBottomSheet = findViewById(R.id.libraryloginbottomsheet);

        videoAddButton = findViewById(R.id.menu_add_video);
        videoSearchButton = findViewById(R.id.menu_search_video);
        videoFloatingActionMenu = findViewById(R.id.additemsbtn);
        videoFloatingActionMenu.setVisibility(View.GONE);
        videoFloatingActionMenu.setClosedOnTouchOutside(true);

        webLinkAddButton = findViewById(R.id.menu_add_weblink);
        webRefSearchButton = findViewById(R.id.menu_search_refs);

        webWorsheetsBtn = findViewById(R.id.menu_search_worksheets);
        webQuestionsBtn = findViewById(R.id.menu_search_questions);
        FlavorSettings flavorSettings = new FlavorSettings();
        // The integer resource is passed straight to setVisibility, so it must hold one of
        // View.VISIBLE (0), INVISIBLE (4) or GONE (8).
        webWorsheetsBtn.setVisibility(getResources().getInteger(R.integer.enable_book_content_button));
        webQuestionsBtn.setVisibility(getResources().getInteger(R.integer.enable_book_content_button));


        webFloatingActionMenu = findViewById(R.id.addwebitemsbtn);
        // Both floating menus start hidden; only the tab listener makes one visible.
        webFloatingActionMenu.setVisibility(View.GONE);
        webFloatingActionMenu.setClosedOnTouchOutside(true);

        showOnlyAllTab = getResources().getBoolean(R.bool.show_only_all_tab);

        loginBottomSheetBehavior = BottomSheetBehavior.from(mLibraryLoginBottomSheet);
        loginBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View view, int i) {

            }

            // Dims the main layout while the login sheet slides up
            @Override
            public void onSlide(View view, float v) {
                // slideOffset runs from 0 when collapsed to 1 when expanded, so alpha goes from 0
                // to 150; halfway up, 0.5 * 150 = 75.
                mainLayout.getForeground().setAlpha(Math.round(v * 150));
            }
        });

        mLibraryBookSectionsTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Each branch compares the string form of tab.getText(), ignoring case, with a localized
                // label. The "Assignments" and "All" branches compare with fixed English text
                // instead.
                if (tab.getText().toString().equalsIgnoreCase(getString(R.string.videos_chapter))) {
                    // With video data present, the video menu shows and the web menu hides;
                    // without it, both hide and both refresh flags are cleared.
                    if (videoDataAvailable) {
                        refreshWebLink = false;
                        videoFloatingActionMenu.setVisibility(View.VISIBLE);
                        webFloatingActionMenu.setVisibility(View.GONE);
                    } else {
                        refreshVideo = false;
                        refreshWebLink = false;
                        webFloatingActionMenu.setVisibility(View.GONE);
                        videoFloatingActionMenu.setVisibility(View.GONE);
                    }


                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Videos");
                    // ITEM_ID carries the chapter id as text, for example "ChapterId: 42", or
                    // "ChapterId: null" when no id was passed.
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "ChapterId: "+chapterId);
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "screen");
                    mFirebaseAnalytics.logEvent("Navigate_Videos", bundle);

                } else if (tab.getText().toString().equalsIgnoreCase(getString(R.string.solutions_chapter))) {
                    // Either web links or Q&A data is enough to show the web menu here.
                    if (webLinkDataAvailable || qaAvailable) {
                        refreshVideo = false;
                        webFloatingActionMenu.setVisibility(View.VISIBLE);
                        videoFloatingActionMenu.setVisibility(View.GONE);
                    } else {
                        refreshVideo = false;
                        refreshWebLink = false;
                        webFloatingActionMenu.setVisibility(View.GONE);
                        videoFloatingActionMenu.setVisibility(View.GONE);
                    }


                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Solutions");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "ChapterId: "+chapterId);
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "screen");
                    mFirebaseAnalytics.logEvent("Navigate_Solutions", bundle);

                } else if (tab.getText().toString().equalsIgnoreCase(getString(R.string.read_chapter))) {

                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Read");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "ChapterId: "+chapterId);
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "screen");
                    mFirebaseAnalytics.logEvent("Navigate_Read", bundle);

                    // Tabs that have no add or search actions hide both floating menus.
                    webFloatingActionMenu.setVisibility(View.GONE);
                    videoFloatingActionMenu.setVisibility(View.GONE);

                } else if (tab.getText().toString().equalsIgnoreCase(getString(R.string.revision_chapter))) {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Revision");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "ChapterId: "+chapterId);
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "screen");
                    mFirebaseAnalytics.logEvent("Navigate_Revision", bundle);

                    webFloatingActionMenu.setVisibility(View.GONE);
                    videoFloatingActionMenu.setVisibility(View.GONE);

                } else if (tab.getText().toString().equalsIgnoreCase(getString(R.string.objective_types_chapter))) {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Practice");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "ChapterId: "+chapterId);
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "screen");
                    mFirebaseAnalytics.logEvent("Navigate_Practice", bundle);
                    webFloatingActionMenu.setVisibility(View.GONE);
                    videoFloatingActionMenu.setVisibility(View.GONE);
                } else if (tab.getText().toString().equalsIgnoreCase("Assignments")) {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Assignments");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "ChapterId: "+chapterId);
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "screen");
                    mFirebaseAnalytics.logEvent("Navigate_Assignments", bundle);
                    webFloatingActionMenu.setVisibility(View.GONE);
                    videoFloatingActionMenu.setVisibility(View.GONE);
                } else if (tab.getText().toString().equalsIgnoreCase("All")) {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "All Tab");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "ChapterId: "+chapterId);
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "screen");
                    mFirebaseAnalytics.logEvent("Navigate_All_Tab", bundle);
                    webFloatingActionMenu.setVisibility(View.GONE);
                    videoFloatingActionMenu.setVisibility(View.GONE);
                } else {
                    webFloatingActionMenu.setVisibility(View.GONE);
                    videoFloatingActionMenu.setVisibility(View.GONE);

                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        mChapterSelectorImageView = findViewById(R.id.chapterlistbtn);
        // The chapter selector arrow starts pointing down; loadSelectedChapter rotates it with
        // animationLeft when the sheet closes.
        mChapterSelectorImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_drop_down_white));
        mSectionsViewPager =  findViewById(R.id.booksectionviewpager);

        mBookName = findViewById(R.id.chapterlistbookname);
        mBookName.setVisibility(View.GONE);
        mChapterListRecyclerView =  findViewById(R.id.bookchapterlist);

        bookLoadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.bookloader);

        mLogin = findViewById(R.id.shoplogin);
        mSignup = findViewById(R.id.shopsignup);

        addToLibraryTxt = findViewById(R.id.msgTxt);
        mainLayout = findViewById(R.id.mainFrameLayout);
        // The foreground starts at alpha 0 so the screen is not dimmed until the login sheet
        // moves.
        mainLayout.setForeground(getResources().getDrawable(R.drawable.dimm_window_foreground));
        mainLayout.getForeground().setAlpha(0);


        // Builds the unlock message as the unlock_chapter_text string followed by "Your Library"
        // in bold, with the span covering all 12 characters.
        SpannableString spannableString = new SpannableString("Your Library");
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        spannableString.setSpan(boldSpan, 0, spannableString.length(), 0);
        addToLibraryTxt.setText(TextUtils.concat(getString(R.string.unlock_chapter_text), spannableString));

        mLayoutManager = new LinearLayoutManager(this);
        mChapterListRecyclerView.setHasFixedSize(true);
        // Chapter taps arrive here as an adapter position, which onChapterItemClick treats as the
        // chapter index.
        mChapterListRecyclerView.addOnItemTouchListener(new ChapterListItemClickListener(this, (view, position) -> onChapterItemClick(view, position)));

        videoAddButton.setOnClickListener(view -> onAddVideoClick(view));

        videoSearchButton.setOnClickListener(view -> onSearchVideoClick(view));

        videoFloatingActionMenu.setOnMenuButtonClickListener(v -> onVideoMenuButtonClick(v));

        webFloatingActionMenu.setOnMenuButtonClickListener(v -> onWebMenuButtonClick(v));

        webLinkAddButton.setOnClickListener(view -> onAddWebLinkClick(view));

        webRefSearchButton.setOnClickListener(view -> onSearchRefsClick(view));

        webWorsheetsBtn.setOnClickListener(view -> onWorksheetsClick(view));

        webQuestionsBtn.setOnClickListener(view -> onQuestionsClick(view));


        addToLibraryBtn = findViewById(R.id.addbooklibrarybtn);
        addToLibraryBtn.setVisibility(View.GONE);
        addToLibraryBtn.setOnClickListener(view -> {
        });

        mLogin.setOnClickListener(v -> onLoginClick(v));

        mSignup.setOnClickListener(v -> onSignupClick(v));


        // The toolbar is installed only when no action bar exists yet. If none is available
        // afterwards, the early return also skips everything below, including loading the
        // animations and the book and requesting the first chapter.
        if (getSupportActionBar() == null) {
            setSupportActionBar(mLibraryBookSectionsToolbar);
            if (getSupportActionBar() == null)
                return;
            getSupportActionBar().setTitle(chapterName);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Scans every child and keeps the last TextView found, so titleText ends up as the
            // final TextView child of the toolbar.
            for (int i = 0; i < mLibraryBookSectionsToolbar.getChildCount(); i++) {
                if (mLibraryBookSectionsToolbar.getChildAt(i) instanceof TextView) {
                    titleText = (TextView) mLibraryBookSectionsToolbar.getChildAt(i);
                }
            }
        }
        animationRight  = AnimationUtils.loadAnimation(this, R.anim.rotate_right);
        animationLeft =  AnimationUtils.loadAnimation(this, R.anim.rotate_left);



        if (mShopView == true) {
            mBookId = getIntent().getStringExtra("book id");
            // The database is opened just for the lookup and closed right after. Shop view uses
            // getBook while the library fallback below uses getUserBook, and both key on the "book
            // id" extra.
            LibraryDataSource mLibraryDataSource = new LibraryDataSource(this, "WonderLibraryUserDB");
            mLibraryDataSource.openDatabase();
            mBook = mLibraryDataSource.getBook(getIntent().getStringExtra("book id"));
            mLibraryDataSource.close();
        } else {
            // A serialized book in the intent takes precedence, and the database is read only when
            // that extra is missing.
            if (getIntent().getExtras() != null) {
                mBook = (WonderBook) getIntent().getSerializableExtra("library book");
                if (mBook == null) {
                    LibraryDataSource mLibraryDataSource = new LibraryDataSource(this, "WonderLibraryUserDB");
                    mLibraryDataSource.openDatabase();
                    mBook = mLibraryDataSource.getUserBook(getIntent().getStringExtra("book id"));
                    mLibraryDataSource.close();
                }
                mBookId = mBook.getID();

            }
        }

        // The ISBN field may carry a JSON object holding an offer price
        if(mBook != null){
            // The contains check skips parsing for ordinary ISBN text. For example, an ISBN
            // holding {"price":"199"} sets the offer price to "199", while malformed JSON is only
            // logged and leaves the offer price unchanged.
            if(mBook.getISBN() != null && mBook.getISBN().contains("price")){
                try {
                    JSONObject ISBNJson = new JSONObject(mBook.getISBN());
                    if(ISBNJson.has("price")){
                        mBook.setOfferPrice(ISBNJson.optString("price"));
                    }

                } catch (JSONException e) {
                    Log.e("BookContentActivity","JSONException",e);
                }
            }
        }




        // Both refresh flags are cleared before the first chapter load, as they are on every later
        // chapter change.
        refreshVideo = false;
        refreshWebLink = false;
        // Chapter access is updated in library view unless the "comingFrom" extra equals "read",
        // ignoring case; a missing extra also triggers the update.
        if (!mShopView) {
            if (getIntent().getStringExtra("comingFrom") != null) {
                if (!getIntent().getStringExtra("comingFrom").equalsIgnoreCase("read")) {
                    updateChapterAccess();
                }
            } else {
                updateChapterAccess();
            }
        }


        // The chapter index is passed as text, so the default is "0" when no chapter was given.
        getChapterContent(selectedChapter + "");
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS; any other status, such as a missing or
     * outdated services package, gives false.
     */
    private boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailability mGoogleApiAvailability = GoogleApiAvailability.getInstance();
        final int connectionStatusCode = mGoogleApiAvailability.isGooglePlayServicesAvailable(this);
        return connectionStatusCode == ConnectionResult.SUCCESS;
    }

    /**
     * Treats null, "" and the literal text "null" in any case as empty; for example, "NULL"
     * returns false and "5" returns true.
     */
    private boolean isNotNullorEmpty(String value){
        return !(value==null || value.isEmpty() || value.equalsIgnoreCase("null"));
    }

    /**
     * Each of these dismiss helpers only calls customSnackBar.dismiss(), whatever snackbar step it
     * is named for.
     */
    private void dismissAddVideosSnackbarFirst() {customSnackBar.dismiss();
    }

    private void dismissAddVideosSnackbarSecond() {customSnackBar.dismiss();
    }

    private void dismissAddVideosSnackbarThird() {customSnackBar.dismiss();
    }

    private void dismissAddVideosDialogSnackbar() {customSnackBar.dismiss();
    }

    private void dismissAddWebLinksSnackbarFirst() {customSnackBar.dismiss();
    }

    private void dismissAddWebLinksSnackbarSecond() {customSnackBar.dismiss();
    }

    private void dismissAddWebLinksSnackbarThird() {customSnackBar.dismiss();
    }

    private void dismissWebRefsDialogSnackbarFirst() {customSnackBar.dismiss();
    }

    private void dismissWebRefsDialogSnackbarSecond() {customSnackBar.dismiss();
    }

    private void dismissWebRefsDialogSnackbarThird() {customSnackBar.dismiss();
    }

    /**
     * Closes the chapter sheet, resets the refresh flags, and then fetches the chosen chapter. The
     * flags are cleared first so the new chapter starts without a pending video or web-link
     * refresh.
     */
    private void loadSelectedChapter(int chapter) {
        mChapterSelectorImageView.startAnimation(animationLeft);
        // Fill-after keeps the arrow at the animation's end rotation instead of snapping back.
        animationLeft.setFillAfter(true);
        final BottomSheetBehavior chapterBottomSheetBehavior = BottomSheetBehavior.from(mChapterBottomSheetLayout);
        chapterBottomSheetBehavior.setPeekHeight(0);
        chapterBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        refreshVideo = false;
        refreshWebLink = false;
        // The chapter index is sent as its decimal text, for example 3 becomes "3".
        getChapterContent(String.valueOf(chapter));
    }

    /**
     * In shop view a tap never loads the chapter; it collapses the chapter sheet and expands the
     * add-to-library sheet instead. Elsewhere the tapped position becomes the selected chapter.
     */
    private void onChapterItemClick(View view, int position) {
        //Book is in shop view
        if (mShopView == true) {
            final BottomSheetBehavior chapterBottomSheetBehavior = BottomSheetBehavior.from(mChapterBottomSheetLayout);

            // A new callback is set on every shop-view tap, so each later collapse of the chapter
            // sheet replays the left rotation on the selector arrow.
            chapterBottomSheetBehavior.setBottomSheetCallback(new ChapterSelectorSheetCallback(this));
            mChapterSelectorImageView.startAnimation(animationLeft);
            animationLeft.setFillAfter(true);
            chapterBottomSheetBehavior.setPeekHeight(0);
            chapterBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            BottomSheetBehavior.from(mAddToLibraryBottomsheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            selectedChapter = position;
            // The Handler is created on the UI thread, so the load runs on that thread about 200
            // ms after the touch handling returns, not inside it.
            new Handler().postDelayed(() -> loadSelectedChapter(position), 200);
        }
    }

    private void onLoginClick(View v) {
        Intent loginActivityIntent = new Intent(this, LoginActivity.class);
        loginActivityIntent.putExtra("pageContext", "bookcontentlogin");
        // Login and sign-up both use request code 100, so only the "pageContext" extra tells the
        // two flows apart.
        startActivityForResult(loginActivityIntent, 100);
    }

    private void onSignupClick(View v) {
        Intent signupntentIntent = new Intent(this, SignUpActivity.class);
        signupntentIntent.putExtra("pageContext", "bookcontentsignup");
        startActivityForResult(signupntentIntent, 100);
    }

    private void onAddVideoClick(View view) {
        addRelatedVideos();
    }

    private void onSearchVideoClick(View view) {
        searchRelatedVideos();
    }

    private void onVideoMenuButtonClick(View v) {
        // Both menu buttons go through toggleIfInternetPresent, each with its own key: "add_video"
        // for the video menu and "view_solution" for the web menu.
        toggleIfInternetPresent(videoFloatingActionMenu,"add_video");
    }

    private void onWebMenuButtonClick(View v) {
        toggleIfInternetPresent(webFloatingActionMenu,"view_solution");
    }

    private void onAddWebLinkClick(View view) {
        addRelatedWebLinks();
    }

    private void onSearchRefsClick(View view) {
        // The three web search buttons share searchRelatedRefs and differ only in the string
        // passed: "related refs", "worksheets" or "questions".
        searchRelatedRefs("related refs");
    }

    private void onWorksheetsClick(View view) {
        searchRelatedRefs("worksheets");
    }

    private void onQuestionsClick(View view) {
        searchRelatedRefs("questions");
    }

    // Fills the chapter tabs from the cached response of the selected chapter
    private void syncFragmentArrayList() {
        // Locks on the activity so two calls on the same instance cannot prepare fragments at the
        // same time; all work runs inside the lock.
        synchronized (this){
            // Revision, video-link and web-link tabs are skipped entirely when only the
            // all-elements tab is shown.
            if(!showOnlyAllTab) {
                prepareRevisionFragment(selectedChapter, respDataObject);
                prepareVideolinksFragment(selectedChapter, respDataObject);
                prepareWeblinksFragment(selectedChapter, respDataObject);
            }
            // Runs in both modes, after the other tabs, and is the step that updates mBook and
            // mChapterId.
            prepareAllElementsFragment(selectedChapter, respDataObject);
        }
    }

    /**
     * Collects the "Multiple Choice Questions" items of chapter pos from respData and hands them
     * to the activities fragment as parallel lists, so index i in each list describes the same
     * quiz. Nothing is sent if the catalog slot is empty, the book is missing, or no item matches.
     */
    private void prepareActivityFragment(int pos,JSONObject respData) {

        List<String> quizTypeList = new ArrayList<>();
        List<String> tableOfContents = new ArrayList<>();
        List<String> resLinkList = new ArrayList<>();
        List<String> activityIdList = new ArrayList<>();
        List<ChapterElementsModel> chapterElementsList = new ArrayList<>();
        // Falls back to activitiesFrag on the first call, then reuses the cached reference on
        // later calls.
        if (chapterActivitiesFragment == null) {
            chapterActivitiesFragment = (ChapterActivitiesFragment)activitiesFrag;
        }
        chapterActivitiesFragment.setCustomSnackBar(customSnackBar);
        application=WonderPublishApplication.getInstance();
        // Both branches run the same steps and differ only in the catalog slot they read.
        if (mShopView) {
            WonderQuizFinder quizFinder = application.getSlotData(WonderPublishApplication.SLOT_ONE);
            if(quizFinder != null) {
                // The null check applies to the value returned by setOfferPrice, so a book that
                // findBook does not find ends with a toast and an early return.
                WonderBook book = setOfferPrice(quizFinder.getBookById(mBookId));
                if(book == null){
                    Toast.makeText(mContext, R.string.could_not_retrieve_data_for_chapter, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Titles are numbered from one: pos 2 with chapter title "Motion" gives "3.
                // Motion". A pos at or beyond the chapter count throws from get().
                String chapterTitle = (pos + 1) + ". " + book.getChapters().get(pos).getTitle();
                // A missing "results" array gives null, which skips the loop, and then the method
                // sends nothing.
                JSONArray array = WSResponseParser.getOptionalArray(respData, "results");
                // Captures the generic type so WSResponseParser.fromJson can build a
                // ChapterElementsModel from each item's JSON text.
                Type ChapterElementsModelType = new ShopChapterElementsTypeToken(this).getType();

                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        // Each item has its own try, so one malformed entry is logged and skipped
                        // while the rest are still read.
                        try {
                            JSONObject mObject = array.getJSONObject(i);
                            String resType = mObject.optString("resType");
                            String resName = mObject.optString("resName").replaceAll("~", ",");
                            String chapterDesc = mObject.optString("chapterDesc").replaceAll("~", ",");
                            try {
                                // On success the decoded raw value replaces the tilde-replaced
                                // one, for example "Unit%201" becomes "Unit 1". If decoding
                                // throws, the tilde-replaced text stays.
                                resName = URLDecoder.decode(mObject.optString("resName"), "UTF-8");
                                chapterDesc = URLDecoder.decode(mObject.optString("chapterDesc"), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                Log.e("BookContentActivity", "UnsupportedEncodingException", e);
                            } catch (IllegalArgumentException e) {
                                Log.e("BookContentActivity", "IllegalArgumentException", e);
                            }
                            // The match is exact and case-sensitive, so any other spelling of the
                            // type is ignored.
                            if(resType.equals("Multiple Choice Questions")) {
                                // The item is added to all five lists in the same step, which
                                // keeps them the same length and aligned by index.
                                ChapterElementsModel chapterElementsModel = (ChapterElementsModel) WSResponseParser.fromJson(mObject.toString(), ChapterElementsModelType);
                                chapterElementsList.add(chapterElementsModel);
                                resLinkList.add(mObject.optString("resLink"));
                                activityIdList.add(mObject.optString("id"));
                                tableOfContents.add(resName);
                                quizTypeList.add(mObject.optString("topicName"));
                            }
                        } catch (JSONException e) {
                            Log.e("BookContentActivity", "JSONException", e);
                        }
                    }
                }
                // Fields and fragment are updated only when at least one quiz matched, so an empty
                // chapter leaves the previous lists in place.
                if(tableOfContents.size() > 0) {
                    this.activityIdList = new ArrayList<>();
                    // The fields hold the same list objects passed to the fragment below, not
                    // copies.
                    this.activityIdList = activityIdList;
                    this.chapterElementsList = chapterElementsList;
                    this.quizTypeList = new ArrayList<>();
                    this.quizTypeList = tableOfContents;
                    // setupResIds is called before onActivityRequest, so the fragment already has
                    // the ids and models when it receives the titles and links.
                    chapterActivitiesFragment.setupResIds(activityIdList,isTest,chapterElementsList);
                    chapterActivitiesFragment.onActivityRequest(tableOfContents,quizTypeList,resLinkList, mBookId, pos,chapterTitle);
                }
            }
            else{
                Toast.makeText(mContext, R.string.could_not_retrieve_data_for_chapter, Toast.LENGTH_SHORT).show();
            }
        }
        else {
            // Non-shop path; it repeats the shop-view steps against SLOT_ZERO.
            WonderQuizFinder quizFinder = application.getSlotData(WonderPublishApplication.SLOT_ZERO);
            if(quizFinder != null) {
                WonderBook book = setOfferPrice(quizFinder.getBookById(mBookId));
                if(book == null){
                    Toast.makeText(mContext, R.string.could_not_retrieve_data_for_chapter, Toast.LENGTH_SHORT).show();
                    return;
                }
                String chapterTitle = (pos + 1) + ". " + book.getChapters().get(pos).getTitle();
                JSONArray array = WSResponseParser.getOptionalArray(respData, "results");
                Type ChapterElementsModelType = new LibraryChapterElementsTypeToken(this).getType();
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            JSONObject mObject = array.getJSONObject(i);
                            String resType = mObject.optString("resType");
                            String resName = mObject.optString("resName").replaceAll("~", ",");
                            String chapterDesc = mObject.optString("chapterDesc").replaceAll("~", ",");
                            try {
                                resName = URLDecoder.decode(mObject.optString("resName"), "UTF-8");
                                chapterDesc = URLDecoder.decode(mObject.optString("chapterDesc"), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                Log.e("BookContentActivity", "UnsupportedEncodingException", e);
                            } catch (IllegalArgumentException e) {
                                Log.e("BookContentActivity", "IllegalArgumentException", e);
                            }
                            if(resType.equals("Multiple Choice Questions")) {
                                ChapterElementsModel chapterElementsModel = (ChapterElementsModel) WSResponseParser.fromJson(mObject.toString(), ChapterElementsModelType);
                                chapterElementsList.add(chapterElementsModel);
                                resLinkList.add(mObject.optString("resLink"));
                                activityIdList.add(mObject.optString("id"));
                                tableOfContents.add(resName);
                                quizTypeList.add(mObject.optString("topicName"));
                            }
                        } catch (JSONException e) {
                            Log.e("BookContentActivity", "JSONException", e);
                        }
                    }
                }
                // As in the shop branch, nothing is updated unless some item matched.
                if(tableOfContents.size() > 0) {
                    this.activityIdList = new ArrayList<>();
                    this.activityIdList = activityIdList;
                    this.chapterElementsList = chapterElementsList;
                    chapterActivitiesFragment.setupResIds(activityIdList,isTest,chapterElementsList);
                    this.quizTypeList = new ArrayList<>();
                    this.quizTypeList = tableOfContents;
                    chapterActivitiesFragment.onActivityRequest(tableOfContents,quizTypeList,resLinkList, mBookId, pos,chapterTitle);
                }
            }
            else{
                Toast.makeText(mContext, R.string.could_not_retrieve_data_for_chapter, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Creates or reuses the all-elements fragment chosen by the flavor settings, then gives it the
     * chapter's response. It also updates the static mBook and mChapterId along the way.
     */
    private void prepareAllElementsFragment(int pos, JSONObject respData){
        FlavorSettings flavorSettings = new FlavorSettings(this);
        // The flavor setting is compared without regard to case; any value other than
        // "AllElementsFragment" selects the WA variant.
        if(flavorSettings.getAllTabScreenName().equalsIgnoreCase("AllElementsFragment")) {
            // Created once and then reused, so the arguments passed to newInstance come from the
            // first call only.
            if (allElementFragment == null) {
                allElementFragment = AllElementsFragment.newInstance(usedResStr, mShopView);
            }
            // The snackbar is reattached on every call, including for a reused fragment.
            allElementFragment.setCustomSnackbar(customSnackBar);
        }
        else {
            if (allElementsFragmentWA == null) {
                allElementsFragmentWA = AllElementsFragmentWA.newInstance(usedResStr, mShopView);
            }
            allElementsFragmentWA.setCustomSnackbar(customSnackBar);
        }
        application=WonderPublishApplication.getInstance();
        WonderQuizFinder quizFinder;
        if (mShopView) {
            quizFinder = application.getSlotData(WonderPublishApplication.SLOT_ONE);
        }
        else{
            quizFinder = application.getSlotData(WonderPublishApplication.SLOT_ZERO);
        }
        // An empty slot or an unknown book ends the method quietly, with the fragment created but
        // given no data.
        if(quizFinder != null) {
            // Overwrites the static book with the unpriced catalog entry; setOfferPrice is not
            // applied on this path.
            mBook = quizFinder.getBookById(mBookId);
            if(mBook != null) {
                WonderBookChapter chapter = mBook.getChapters().get(pos);
                mChapterId = chapter.getID();
                // Chapter details are processed into the book and chapter before the fragment
                // receives the same response.
                WSResponseParser.processChapterDetails(mBook,chapter, respData);
                // The same flavor test is repeated here so the data goes to the fragment variant
                // created above.
                if(flavorSettings.getAllTabScreenName().equalsIgnoreCase("AllElementsFragment")) {
                    allElementFragment.setJsonData(respData, chapter, mShopView, pos);
                }
                else {
                    allElementsFragmentWA.setJsonData(respData, chapter, mShopView, pos);
                }
            }
        }
    }

    /**
     * Loads the book's title and numbered chapter titles for the chapter list. It shows a toast
     * when the catalog slot is empty and returns silently when the book is not found.
     */
    private void prepareChapterListBottomSheet() {
        application=WonderPublishApplication.getInstance();
        if (mShopView) {
            WonderQuizFinder quizFinder = application.getSlotData(WonderPublishApplication.SLOT_ONE);
            if (quizFinder != null) {
                WonderBook book = quizFinder.getBookById(mBookId);
                // Unlike the prepare methods, a missing book gives no toast here.
                if(book == null){
                    return;
                }
                WonderBook wonderBook = setOfferPrice(book);
                mBookName.setText(wonderBook.getTitle());
                mBookChapterList = wonderBook.getChapters();
                // The array is rebuilt on every call and sized to the current chapter count.
                mChapterTitles = new String[mBookChapterList.size()];
                int counter = 0;
                for (WonderBookChapter chapter : mBookChapterList) {
                    // counter starts at zero, so the first chapter is labelled "1. ".
                    mChapterTitles[counter] = (counter + 1) + ". " + chapter.getTitle();
                    counter++;
                }
                mChapterListRecyclerView.setLayoutManager(mLayoutManager);
            } else {
                Toast.makeText(this, R.string.problem_while_getting_chapter_list, Toast.LENGTH_SHORT).show();
            }
        } else {
            WonderQuizFinder quizFinder = application.getSlotData(WonderPublishApplication.SLOT_ZERO);
            if (quizFinder != null) {
                WonderBook book = quizFinder.getBookById(mBookId);
                if(book == null){
                    return;
                }
                // Same steps as the shop branch against SLOT_ZERO.
                WonderBook wonderBook = setOfferPrice(book);
                mBookName.setText(wonderBook.getTitle());
                mBookChapterList = wonderBook.getChapters();
                mChapterTitles = new String[mBookChapterList.size()];
                int counter = 0;
                for (WonderBookChapter chapter : mBookChapterList) {
                    mChapterTitles[counter] = (counter + 1) + ". " + chapter.getTitle();
                    counter++;
                }
            } else {
                Toast.makeText(this, R.string.problem_while_getting_chapter_list, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Collects the "Flash cards" items of chapter pos as parallel id, name and topic lists and
     * sends them to the flash card fragment. It also passes the full results array.
     */
    private void prepareFlashCardFragment(int pos, JSONObject resp){
        List<String> tableOfContents = new ArrayList<>();
        List<String> tableOfContentsTopicName = new ArrayList<>();
        List<String> activityIdList = new ArrayList<>();

        // Created directly and kept for later calls; the fragment receives no snackbar here.
        if (chapterFlashCardFragment == null) {
            chapterFlashCardFragment = new FlashCardFragment();
        }
        application=WonderPublishApplication.getInstance();
        if (mShopView) {
            WonderQuizFinder quizFinder = application.getSlotData(WonderPublishApplication.SLOT_ONE);
            if(quizFinder != null) {
                // As in prepareActivityFragment, a null from setOfferPrice ends the method with a
                // toast.
                WonderBook book = setOfferPrice(quizFinder.getBookById(mBookId));
                if(book == null){
                    Toast.makeText(mContext, R.string.could_not_retrieve_data_for_chapter, Toast.LENGTH_SHORT).show();
                    return;
                }
                String chapterTitle = (pos + 1) + ". " + book.getChapters().get(pos).getTitle();
                JSONArray array = WSResponseParser.getOptionalArray(resp, "results");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            JSONObject mObject = array.getJSONObject(i);
                            String resType = mObject.optString("resType");
                            String resName = mObject.optString("resName").replaceAll("~", ",");
                            String chapterDesc = mObject.optString("chapterDesc").replaceAll("~", ",");
                            try {
                                resName = URLDecoder.decode(mObject.optString("resName"), "UTF-8");
                                chapterDesc = URLDecoder.decode(mObject.optString("chapterDesc"), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                Log.e("BookContentActivity", "UnsupportedEncodingException", e);
                            } catch (IllegalArgumentException e) {
                                Log.e("BookContentActivity", "IllegalArgumentException", e);
                            }

                            // The switch has a single case, so every other resType falls through
                            // with no effect and needs no default.
                            switch (resType) {
                                case "Flash cards":
                                    String id = mObject.optString("id");
                                    // Id, name and topic are added together so index i refers to
                                    // the same flash card set in all three lists.
                                    activityIdList.add(id);
                                    tableOfContents.add(resName);
                                    tableOfContentsTopicName.add(mObject.optString("topicName"));
                            }
                        } catch (JSONException e) {
                            Log.e("BookContentActivity", "JSONException", e);
                        }
                    }
                }
                // The fragment is called only when at least one flash card item was found.
                if(tableOfContents.size() > 0) {
                    // The whole results array is passed along with the filtered lists, so the
                    // fragment also sees items of other types.
                    chapterFlashCardFragment.onFlashCardRequest(tableOfContents, tableOfContentsTopicName, activityIdList, mBookId, pos,chapterTitle,array);
                }
            }
            else{
                Toast.makeText(mContext, R.string.could_not_retrieve_data_for_chapter, Toast.LENGTH_SHORT).show();
            }
        }
        else {
            // Non-shop path; it repeats the shop-view steps against SLOT_ZERO.
            WonderQuizFinder quizFinder = application.getSlotData(WonderPublishApplication.SLOT_ZERO);
            if(quizFinder != null) {
                WonderBook book = setOfferPrice(quizFinder.getBookById(mBookId));
                if(book == null){
                    Toast.makeText(mContext, R.string.could_not_retrieve_data_for_chapter,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                String chapterTitle = (pos + 1) + ". " +
                        book.getChapters().get(pos).getTitle();
                JSONArray array = WSResponseParser.getOptionalArray(resp, "results");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            JSONObject mObject = array.getJSONObject(i);
                            String resType = mObject.optString("resType");
                            String resName = mObject.optString("resName").replaceAll("~", ",");
                            String chapterDesc = mObject.optString("chapterDesc").replaceAll("~", ",");
                            try {
                                resName = URLDecoder.decode(mObject.optString("resName"), "UTF-8");
                                chapterDesc = URLDecoder.decode(mObject.optString("chapterDesc"), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                Log.e("BookContentActivity", "UnsupportedEncodingException", e);
                            } catch (IllegalArgumentException e) {
                                Log.e("BookContentActivity", "IllegalArgumentException", e);
                            }

                            switch (resType) {
                                case "Flash cards":
                                    activityIdList.add(mObject.optString("id"));
                                    tableOfContents.add(resName);
                                    tableOfContentsTopicName.add(mObject.optString("topicName"));
                            }
                        } catch (JSONException e) {
                            Log.e("BookContentActivity", "JSONException", e);
                        }
                    }
                }
                // As above, an empty chapter leaves the fragment without a new request.
                if(tableOfContents.size() > 0) {
                    chapterFlashCardFragment.onFlashCardRequest(tableOfContents, tableOfContentsTopicName,
                            activityIdList, mBookId, pos,chapterTitle,array);
                }
            }
            else{
                Toast.makeText(mContext, R.string.could_not_retrieve_data_for_chapter, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * grpPosition is the zero-based index into the book's chapter list. If the slot or the book is
     * missing, the method returns silently, without the Toast the other two methods show.
     */
    private void prepareNotesFragment(int grpPosition){
        // Starting from an empty list means that a chapter with no usable notes yields zero-length
        // arrays, and the fragment is still called with them.
        mBookNotesList = new ArrayList<>();
        // The cast happens only once; later calls reuse the same ShareNotesFragment reference.
        if (shareNotesFragment == null) {
            shareNotesFragment = (ShareNotesFragment) shareNotesFrag;
        }
        application = WonderPublishApplication.getInstance();
        WonderBook book;
        WonderBookChapter chapter;

        if (mShopView) {
            if (application.getSlotData(WonderPublishApplication.SLOT_ONE) == null) return;
            book = application.getSlotData(WonderPublishApplication.SLOT_ONE).getBookById(mBookId);
            if (book == null) return;
            book = setOfferPrice(book);
            // get throws if grpPosition is outside the chapter list, so callers must pass a valid
            // index.
            chapter = book.getChapters().get(grpPosition);
            // Notes are used only when the list is non-empty and its first entry is non-null; a
            // list whose first element is null is treated as having no notes.
            if (chapter.getShareableNotes().size() > 0 && chapter.getShareableNotes().get(0) != null) {

                mBookNotesList = chapter.getShareableNotes();
            }
            String[] notesTitles = new String[mBookNotesList.size()];
            String[] notesDateTime = new String[mBookNotesList.size()];
            String[] notesAuthors = new String[mBookNotesList.size()];
            // Copies each note into the three arrays at the same index; with two notes, index 0
            // gets note 0's name, creation date and author, and index 1 gets note 1's.
            for (int i = 0; i < notesTitles.length; i++) {
                notesTitles[i] = mBookNotesList.get(i).getRescName();
                notesDateTime[i] = mBookNotesList.get(i).getDateCreated();
                notesAuthors[i] = mBookNotesList.get(i).getAuthor();
            }
            mNotesTitles = notesTitles;
            mNotesDateTime = notesDateTime;
            mNotesAuthors = notesAuthors;
            mBook = book;

            shareNotesFragment.onNotesRequest(notesTitles, notesDateTime, notesAuthors, "");
        } else {
            if (application.getSlotData(WonderPublishApplication.SLOT_ZERO) == null) return;
            book = application.getSlotData(WonderPublishApplication.SLOT_ZERO).getBookById(mBookId);
            if (book == null) return;
            book = setOfferPrice(book);
            chapter = book.getChapters().get(grpPosition);
            if (chapter.getShareableNotes().size() > 0 && chapter.getShareableNotes().get(0) != null) {

                mBookNotesList = chapter.getShareableNotes();
            }
            String[] notesTitles = new String[mBookNotesList.size()];
            String[] notesDateTime = new String[mBookNotesList.size()];
            String[] notesAuthors = new String[mBookNotesList.size()];
            for (int i = 0; i < notesTitles.length; i++) {
                notesTitles[i] = mBookNotesList.get(i).getRescName();
                notesDateTime[i] = mBookNotesList.get(i).getDateCreated();
                notesAuthors[i] = mBookNotesList.get(i).getAuthor();
            }
            mNotesTitles = notesTitles;
            mNotesDateTime = notesDateTime;
            mNotesAuthors = notesAuthors;
            mBook = book;

            shareNotesFragment.onNotesRequest(notesTitles, notesDateTime, notesAuthors, "");
        }
    }

    /**
     * Keeps only results entries whose resType is "QA" and builds three parallel lists from them:
     * q holds the decoded resName, qa holds topicName, and a holds resLink. Entries of other types
     * are ignored.
     */
    private void prepareQAFragment(int grpPosition,JSONObject object) {

        // All three lists grow together, one element each per QA entry, so index i in q, qa and a
        // always refers to the same question.
        List<String> q = new ArrayList<>();
        List<String> a = new ArrayList<>();
        List<String> qa = new ArrayList<>();


        if (chapterQAFragment == null) {
            chapterQAFragment = (QAFragment) qaFragment;
        }

        application = WonderPublishApplication.getInstance();
        WonderBook book;
        WonderBookChapter chapter;

        if (mShopView) {
            if (application.getSlotData(WonderPublishApplication.SLOT_ONE) == null)
            {
                Toast.makeText(mContext, R.string.could_not_retrieve_data_for_chapter,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            book = setOfferPrice(application.getSlotData(WonderPublishApplication.SLOT_ONE).getBookById(mBookId));
            if (book == null)
            {
                Toast.makeText(mContext, R.string.could_not_retrieve_data_for_chapter,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            chapter = book.getChapters().get(grpPosition);
            // The displayed chapter label is one-based; for grpPosition 0 and title "Motion" it
            // becomes "1. Motion".
            String chapterName=(grpPosition+1)+". "+chapter.getTitle();
            // When the response has no results array this yields null, the loop is skipped, q
            // stays empty and the fragment is not called.
            JSONArray resultsArray = WSResponseParser.getOptionalArray(object, "results");
            if(resultsArray!=null) {
                for (int i = 0; i < resultsArray.length(); i++) {
                    try {
                        JSONObject res = resultsArray.getJSONObject(i);
                        String rescType = res.optString("resType");
                        // The tilde-to-comma value is replaced by the URL-decoded raw name when
                        // decoding succeeds. It survives only when decode throws, for example on a
                        // malformed % sequence. Decoding turns "Newton%27s+Laws" into "Newton's
                        // Laws".
                        String resName = res.optString("resName").replaceAll("~", ",");
                        String chapterDesc = res.optString("chapterDesc").replaceAll("~", ",");
                        try {
                            resName = URLDecoder.decode(res.optString("resName"), "UTF-8");
                            chapterDesc = URLDecoder.decode(res.optString("chapterDesc"), "UTF-8");
                        }catch (UnsupportedEncodingException e){
                            Log.e("BookContentActivity","UnsupportedEncodingException",e);
                        }
                        catch (IllegalArgumentException e) {
                            Log.e("BookContentActivity","IllegalArgumentException",e);
                        }
                        // resType comes from optString, so a missing field gives an empty string,
                        // which matches no case.
                        switch (rescType) {
                            case "QA":
                                a.add(res.optString("resLink"));
                                q.add(resName);
                                qa.add(res.optString("topicName"));
                                break;
                        }
                    } catch (JSONException e) {
                        Log.e("BookContentActivity","JSONException",e);
                    }
                }
            }
            // With no QA entries the fragment is not called at all, so whatever it showed before
            // stays on screen.
            if (q.size()>0){
                chapterQAFragment.onQARequest(q, qa, a, mBookId, grpPosition, chapterName);
            }

        } else {
            if (application.getSlotData(WonderPublishApplication.SLOT_ZERO) == null)
            {
                Toast.makeText(mContext, R.string.could_not_retrieve_data_for_chapter,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            book = setOfferPrice(application.getSlotData(WonderPublishApplication.SLOT_ZERO).getBookById(mBookId));
            if (book == null)
            {
                Toast.makeText(mContext, R.string.could_not_retrieve_data_for_chapter,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            chapter = book.getChapters().get(grpPosition);
            String chapterName=(grpPosition+1)+". "+chapter.getTitle();
            JSONArray resultsArray = WSResponseParser.getOptionalArray(object, "results");
            if(resultsArray!=null) {
                for (int i = 0; i < resultsArray.length(); i++) {
                    try {
                        JSONObject res = resultsArray.getJSONObject(i);
                        String rescType = res.optString("resType");
                        String resName = res.optString("resName").replaceAll("~", ",");
                        String chapterDesc = res.optString("chapterDesc").replaceAll("~", ",");
                        try {
                            resName = URLDecoder.decode(res.optString("resName"), "UTF-8");
                            chapterDesc = URLDecoder.decode(res.optString("chapterDesc"), "UTF-8");
                        }catch (UnsupportedEncodingException e){
                            Log.e("BookContentActivity","UnsupportedEncodingException",e);
                        }
                        catch (IllegalArgumentException e) {
                            Log.e("BookContentActivity","IllegalArgumentException",e);
                        }
                        switch (rescType) {
                            case "QA":
                                a.add(res.optString("resLink"));
                                q.add(resName);
                                qa.add(res.optString("topicName"));
                                break;
                        }
                    } catch (JSONException e) {
                        Log.e("BookContentActivity","JSONException",e);
                    }
                }
            }
            if (q.size()>0){
                chapterQAFragment.onQARequest(q, qa, a, mBookId, grpPosition, chapterName);
            }
        }
    }



    /**
     * Keeps only "KeyValues" entries and builds five parallel lists from them: res holds the
     * decoded name, topicName, resID holds the id, date holds the value of the "syllabus" field,
     * and isShareable holds a flag. These go to a RevisionFragment along with the chapter id and
     * label. Unlike the other two methods, the fragment is always called, even when no entries
     * matched.
     */
    private void prepareRevisionFragment(int grpPosition,JSONObject object) {

        List<String> res = new ArrayList<>();
        List<String> topicName = new ArrayList<>();
        List<String> resID = new ArrayList<>();
        List<String> date = new ArrayList<>();
        List<Boolean> isShareable = new ArrayList<>();


        // The fragment is created here with the current static login and shop flags, rather than
        // cast from an existing field; it is built only once.
        if (chapterRevisionFragment == null) {
            chapterRevisionFragment = RevisionFragment.newInstance(mUserLoggedIn,mShopView);
        }

        application = WonderPublishApplication.getInstance();
        WonderBook book;
        WonderBookChapter chapter;

        if (mShopView) {
            if (application.getSlotData(WonderPublishApplication.SLOT_ONE) == null)
            {
                Toast.makeText(mContext, R.string.could_not_retrieve_data_for_chapter,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            book = setOfferPrice(application.getSlotData(WonderPublishApplication.SLOT_ONE).getBookById(mBookId));
            if (book == null)
            {
                Toast.makeText(mContext, R.string.could_not_retrieve_data_for_chapter,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            chapter = book.getChapters().get(grpPosition);
            String chapterName=(grpPosition+1)+". "+chapter.getTitle();
            JSONArray resultsArray = WSResponseParser.getOptionalArray(object, "results");
            if(resultsArray!=null) {
                for (int i = 0; i < resultsArray.length(); i++) {
                    try {
                        JSONObject revision = resultsArray.getJSONObject(i);
                        // Overwritten for every entry, so the last entry's topicId wins. With an
                        // empty or absent results array, the value left by an earlier call is
                        // kept.
                        mChapterId = revision.optString("topicId");
                        String rescType = revision.optString("resType");
                        String resName = revision.optString("resName").replaceAll("~", ",");
                        String chapterDesc = revision.optString("chapterDesc").replaceAll("~", ",");
                        try {
                            resName = URLDecoder.decode(revision.optString("resName"), "UTF-8");
                            chapterDesc = URLDecoder.decode(revision.optString("chapterDesc"), "UTF-8");
                        }catch (UnsupportedEncodingException e){
                            Log.e("BookContentActivity","UnsupportedEncodingException",e);
                        }
                        catch (IllegalArgumentException e) {
                            Log.e("BookContentActivity","IllegalArgumentException",e);
                        }
                        switch (rescType) {
                            case "KeyValues":
                                resID.add(revision.optString("id"));
                                res.add(resName);
                                topicName.add(revision.optString("topicName"));
                                date.add(revision.optString("syllabus"));
                                String sharing=revision.optString("sharing");
                                // An entry counts as shareable only when its sharing field is
                                // blank or the literal text "null". Any other value, such as
                                // "createdbyuser" or "public", gives false.
                                if((sharing==null||revision.optString("sharing").isEmpty()||"null".equalsIgnoreCase(revision.optString("sharing"))) && !revision.optString("sharing").equalsIgnoreCase("createdbyuser"))
                                    isShareable.add(true);
                                else {
                                    isShareable.add(false);
                                }
                                break;
                        }
                    } catch (JSONException e) {
                        Log.e("BookContentActivity","JSONException",e);
                    }
                }
            }
            // The flags are passed in the same order as the res, topicName and resID lists that
            // follow.
            chapterRevisionFragment.setIsSharable(isShareable);
            // Integer.valueOf throws NumberFormatException if mChapterId is null or not numeric,
            // for instance when no entry has ever supplied a topicId.
            chapterRevisionFragment.onRevisionRequest(this, res, topicName, resID, mBookId,
                   Integer.valueOf(mChapterId), chapterName,date);
            // Item 2 of the pager is chosen only after the revision data has been handed over, so
            // the page opens already filled.
            if(isFromReadRequest&&!showOnlyAllTab){
                mSectionsViewPager.setCurrentItem(2);
            }

        } else {
            if (application.getSlotData(WonderPublishApplication.SLOT_ZERO) == null)
            {
                Toast.makeText(mContext, R.string.could_not_retrieve_data_for_chapter,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            book = setOfferPrice(application.getSlotData(WonderPublishApplication.SLOT_ZERO).getBookById(mBookId));
            if (book == null)
            {
                Toast.makeText(mContext, R.string.could_not_retrieve_data_for_chapter,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            chapter = book.getChapters().get(grpPosition);
            String chapterName=(grpPosition+1)+". "+chapter.getTitle();
            JSONArray resultsArray = WSResponseParser.getOptionalArray(object, "results");
            // The added length check changes nothing, because a zero-length array would not run
            // the loop anyway.
            if(resultsArray!=null&& resultsArray.length()>0) {
                for (int i = 0; i < resultsArray.length(); i++) {
                    try {
                        JSONObject revision = resultsArray.getJSONObject(i);
                        mChapterId = revision.optString("topicId");
                        String rescType = revision.optString("resType");
                        String resName = revision.optString("resName").replaceAll("~", ",");
                        String chapterDesc = revision.optString("chapterDesc").replaceAll("~", ",");
                        try {
                            resName = URLDecoder.decode(revision.optString("resName"), "UTF-8");
                            chapterDesc = URLDecoder.decode(revision.optString("chapterDesc"), "UTF-8");
                        }catch (UnsupportedEncodingException e){
                            Log.e("BookContentActivity","UnsupportedEncodingException",e);
                        }
                        catch (IllegalArgumentException e) {
                            Log.e("BookContentActivity","IllegalArgumentException",e);
                        }
                        switch (rescType) {
                            case "KeyValues":
                                resID.add(revision.optString("id"));
                                res.add(resName);
                                topicName.add(revision.optString("topicName"));
                                date.add(revision.optString("syllabus"));
                                if((revision.optString("sharing")==null||revision.optString("sharing").isEmpty()||"null".equalsIgnoreCase(revision.optString("sharing"))) && !revision.optString("sharing").equalsIgnoreCase("createdbyuser"))
                                    isShareable.add(true);
                                else {
                                    isShareable.add(false);
                                }
                                break;
                        }
                    } catch (JSONException e) {
                        Log.e("BookContentActivity","JSONException",e);
                    }
                }
            }
            // After the second assignment, mRevisionResIdList is the same list object that is
            // passed to the fragment below.
            mRevisionResIdList=new ArrayList<>();
            mRevisionResIdList=resID;
            chapterRevisionFragment.setIsSharable(isShareable);
            chapterRevisionFragment.onRevisionRequest(this, res, topicName, resID, mBookId,
                     Integer.valueOf(mChapterId), chapterName,date);
            if(isFromReadRequest&&!showOnlyAllTab){
                mSectionsViewPager.setCurrentItem(2);
            }
        }
    }

    /**
     * position is the zero-based chapter index and must lie within the found book's chapter list,
     * because the chapter is fetched with get(position).
     */
    private void prepareSectionsFragment(int position) {
        // Starts from an empty list, so a chapter without usable notes produces zero titles
        // instead of the previous chapter's sections.
        mBookSectionList = new ArrayList<>();
        // The fragment is created once and reused by later calls.
        if (chapterSectionsFragment == null) {
            chapterSectionsFragment = new ChapterSectionsFragment();
        }

        application = WonderPublishApplication.getInstance();
        if (mShopView) {

                WonderQuizFinder wonderQuizFinder = application.getSlotData(WonderPublishApplication.SLOT_ONE);
                if (wonderQuizFinder != null){
                    WonderBook foundBook = wonderQuizFinder.getBookById(mBookId);
                    // Fall back to the other slot when the shop copy has no notes for this chapter
                    if (wonderQuizFinder.getBookById(mBookId).getChapters().get(position).getNotes() == null ||
                            wonderQuizFinder.getBookById(mBookId).getChapters().get(position).getNotes().isEmpty()) {
                        // The fallback book replaces the shop copy entirely, so the chapter, mBook
                        // and the offer-price step all use the SLOT_ZERO book from here on.
                        foundBook = application.getSlotData(WonderPublishApplication.SLOT_ZERO).getBookById(mBookId);
                    }

                    // Returning early leaves mBook, the title arrays and the fragment untouched
                    // from any earlier call.
                    if (foundBook ==null) return;
                    foundBook = setOfferPrice(foundBook);
                    WonderBookChapter book = foundBook.getChapters().get(position);
                    // This path also requires a non-null first note; otherwise the list stays
                    // empty.
                    if (book.getNotes() != null && book.getNotes().size() > 0 && book.getNotes().get(0) != null) {
                        mBookSectionList = book.getNotes();
                    }
                    int totalSections = mBookSectionList.size();
                    mChapterTitles = new String[totalSections];
                    mChapterDescs = new String[totalSections];
                    for (int i = 0; i < totalSections; i++) {
                        // Titles are numbered chapter.section from one. For example, position 2
                        // and i 0 give "3.1" followed by three spaces and the resource name.
                        mChapterTitles[i] = (position + 1) + "." + (i + 1) + "   " + mBookSectionList.get(i).getRescName();
                    }
                    // mBook is updated only after the lookup succeeds.
                    mBook = foundBook;
                    chapterSectionsFragment.onSectionRequest(mChapterTitles, mChapterDescs, "");

                }



        } else {

            WonderQuizFinder wonderQuizFinder = application.getSlotData(WonderPublishApplication.SLOT_ZERO);
            if (wonderQuizFinder != null){
                WonderBook foundBook = wonderQuizFinder.getBookById(mBookId);
                if (foundBook ==null) return;
                foundBook = setOfferPrice(foundBook);
                WonderBookChapter book = foundBook.getChapters().get(position);
                // Unlike the shop path, this check does not test the first note for null.
                if (book.getNotes() != null && book.getNotes().size() > 0) {
                    mBookSectionList = book.getNotes();
                }
                int totalSections = mBookSectionList.size();
                mChapterTitles = new String[totalSections];
                mChapterDescs = new String[totalSections];
                for (int i = 0; i < totalSections; i++) {
                    mChapterTitles[i] = (position + 1) + "." + (i + 1) + "   " + mBookSectionList.get(i).getRescName();
                }
                mBook = foundBook;
                chapterSectionsFragment.onSectionRequest(mChapterTitles, mChapterDescs, "");
            }

        }

    }

    /**
     * chapterIndex is a zero-based index into the book's chapter list; response is expected to
     * carry a "results" array of resource objects.
     */
    private void prepareVideolinksFragment(int chapterIndex, JSONObject response) {

        // All six lists grow only in the "Reference Videos" case, one element each per video, so
        // index i names the same video in every list.
        List<String> videoLinksList = new ArrayList<>();
        List<String> videoNameList = new ArrayList<>();
        List<String> mVideoResId = new ArrayList<>();
        List<String> videoPlayerList = new ArrayList<>();
        List<Boolean> mIsSharable = new ArrayList<>();
        List<ChapterElementsModel> mElementsModelList = new ArrayList<>();


        // videosFrag must hold a VideoLinksFragment before the first call; the cast happens once
        // and the result is reused.
        if(chapterVideolinksFragment==null)
        {
            chapterVideolinksFragment = (VideoLinksFragment) videosFrag;
        }
        // Done on every call, so the fragment always gets the activity's current customSnackBar.
        chapterVideolinksFragment.setCustomSnackBar(customSnackBar);
        application = WonderPublishApplication.getInstance();

        // The two branches differ only in slot and in updating mVideoResIdList.
        if (mShopView) {
            WonderQuizFinder wonderQuiz = application.getSlotData(WonderPublishApplication.SLOT_ONE);
            if (wonderQuiz != null) {
                WonderBook book = wonderQuiz.getBookById(mBookId);
                // The null check below runs on the value returned by setOfferPrice, so both a book
                // findBook could not locate and a null from that call end with the toast.
                book = BookContentActivity.this.setOfferPrice(book);

                if (book == null) {
                    Toast.makeText(mContext, R.string.could_not_retrieve_data_for_chapter, Toast.LENGTH_SHORT).show();
                    return;
                }

                // chapterIndex 0 selects the first chapter; the fragment later receives it as "0",
                // not "1".
                WonderBookChapter chapter = book.getChapters().get(chapterIndex);
                String mChapName = (chapterIndex + 1) + ". " + chapter.getTitle();


                // When "results" is absent the loop is skipped, but the fragment is still called
                // with empty lists.
                JSONArray results = WSResponseParser.getOptionalArray(response, "results");

                if (results != null) {
                    for (int i = 0; i < results.length(); i++) {
                        try {
                            JSONObject chapterResourcesResponse = results.getJSONObject(i);
                            // Only ids of collected videos enter mVideoResId, so a repeated video
                            // entry is skipped. A missing id reads as "", so a second video
                            // without an id is skipped too.
                            if (mVideoResId.contains(chapterResourcesResponse.optString("id"))) {
                                continue;
                            }
                            String type = chapterResourcesResponse.optString("resType");
                            // These replaced forms survive only if decoding below throws; decoding
                            // works from the raw value, not from them.
                            String videoUrl = chapterResourcesResponse.optString("resLink").replaceAll("#", ":").replaceAll("~", ",");
                            String videoName = chapterResourcesResponse.optString("resName").replaceAll("~", ",");

                            try {
                                // Decoded values are written back into the JSON object so the
                                // ChapterElementsModel built from it holds the decoded link and
                                // name. For example "a%20b" becomes "a b".
                                videoUrl = URLDecoder.decode(chapterResourcesResponse.optString("resLink"), "UTF-8");
                                chapterResourcesResponse.put("resLink", videoUrl);
                                videoName = URLDecoder.decode(chapterResourcesResponse.optString("resName"), "UTF-8");
                                chapterResourcesResponse.put("resName", videoName);

                            } catch (UnsupportedEncodingException e) {
                                Log.e("BookContentActivity", "UnsupportedEncodingException", e);
                            } catch (IllegalArgumentException e) {
                                Log.e("BookContentActivity", "IllegalArgumentException", e);
                            }
                            // A missing resType reads as "" and falls to default.
                            switch (type) {

                                case "Reference Videos":
                                    videoLinksList.add(videoUrl);
                                    videoNameList.add(videoName);
                                    // Built after the write-back, so the model carries the decoded
                                    // values.
                                    mElementsModelList.add((ChapterElementsModel) WSResponseParser.fromJson(chapterResourcesResponse.toString(), ChapterElementsModel.class));
                                    mVideoResId.add(chapterResourcesResponse.optString("id"));
                                    if (chapterResourcesResponse.has("videoPlayer")){
                                        String videoPlayer = chapterResourcesResponse.optString("videoPlayer");
                                        videoPlayerList.add(videoPlayer);
                                    }
                                    else {
                                        // The literal "null" placeholder keeps videoPlayerList
                                        // aligned with the other lists when an entry has no
                                        // player.
                                        videoPlayerList.add("null");
                                    }

                                    // Empty, missing or literal "null" sharing adds true: inside
                                    // this branch the value can never equal "createdbyuser". Any
                                    // other value, such as "createdbyuser" or "public", adds
                                    // false.
                                    if (chapterResourcesResponse.optString("sharing")==null || chapterResourcesResponse.optString("sharing").isEmpty()||chapterResourcesResponse.optString("sharing").equalsIgnoreCase("null")) {
                                        boolean isShareable = !(chapterResourcesResponse.optString("sharing").equalsIgnoreCase("createdbyuser"));

                                        mIsSharable.add(isShareable);
                                    } else {
                                        boolean isShareable = false;

                                        mIsSharable.add(isShareable);
                                    }

                                    mSyllabus = chapterResourcesResponse.optString("syllabus");
                                    mGrade = chapterResourcesResponse.optString("grade");
                                    mSubject = chapterResourcesResponse.optString("subject");
                                    mLevel = chapterResourcesResponse.optString("level");
                                    break;




                                // Non-video resources only refresh the four metadata fields; they
                                // add nothing to the lists.
                                default:
                                    mSyllabus = chapterResourcesResponse.optString("syllabus");
                                    mGrade = chapterResourcesResponse.optString("grade");
                                    mSubject = chapterResourcesResponse.optString("subject");
                                    mLevel = chapterResourcesResponse.optString("level");

                                    break;

                            }

                        } catch (JSONException e) {
                            // A failing entry is logged and skipped; the loop continues with the
                            // next one.
                            Log.e("BookContentActivity", "JSONException", e);
                        }
                    }
                }

                // getChapterDesc receives the chapter's ID (held in bookID), not the book's.
                String bookID = chapter.getID();
                String chapDesc = getChapterDesc(bookID);

                mChapterId = chapter.getID();
                // Zero-based: index 2 stores "2".
                mChapterNo = String.valueOf(chapterIndex);

                chapterVideolinksFragment.setupResIds(mVideoResId);
                chapterVideolinksFragment.setIsSharable(mIsSharable);
                // mBook is read here, not the book looked up above.
                chapterVideolinksFragment.setBookName(mBook.getTitle());

                // The parallel lists go in together with the metadata left by the last processed
                // entry and the chapter's own ID, number and book ID.
                chapterVideolinksFragment.onVideoLinkRequest(videoNameList, videoLinksList,videoPlayerList, mSyllabus, mGrade, mSubject,mLevel, chapter.getTitle(), chapter.getID(), String.valueOf(chapterIndex), chapDesc, mShopView, chapter.getBookID(),mElementsModelList);

            } else {
                // Without slot data the fragment is left untouched and only the toast appears.
                Toast.makeText(mContext, R.string.could_not_retrieve_data_for_chapter, Toast.LENGTH_SHORT).show();
            }
        }
        else {

            // Same processing as the shop branch, against the non-shop slot.
            WonderQuizFinder wonderQuiz = application.getSlotData(WonderPublishApplication.SLOT_ZERO);

            if (wonderQuiz != null) {
                WonderBook book = wonderQuiz.getBookById(mBookId);
                book = BookContentActivity.this.setOfferPrice(book);

                if (book == null) {
                    Toast.makeText(mContext, R.string.could_not_retrieve_data_for_chapter, Toast.LENGTH_SHORT).show();
                    return;
                }

                WonderBookChapter chapter = book.getChapters().get(chapterIndex);
                String mChapName = (chapterIndex + 1) + ". " + chapter.getTitle();

                JSONArray results = WSResponseParser.getOptionalArray(response, "results");
                if (results != null) {
                    for (int i = 0; i < results.length(); i++) {
                        try {
                            JSONObject chapterResourcesResponse = results.getJSONObject(i);
                            if (mVideoResId.contains(chapterResourcesResponse.optString("id"))) {
                                continue;
                            }
                            String type = chapterResourcesResponse.optString("resType");
                            String videoUrl = chapterResourcesResponse.optString("resLink").replaceAll("#", ":").replaceAll("~", ",");
                            String videoName = chapterResourcesResponse.optString("resName").replaceAll("~", ",");

                            try {
                                videoUrl = URLDecoder.decode(chapterResourcesResponse.optString("resLink"), "UTF-8");
                                chapterResourcesResponse.put("resLink", videoUrl);
                                videoName = URLDecoder.decode(chapterResourcesResponse.optString("resName"), "UTF-8");
                                chapterResourcesResponse.put("resName", videoName);

                            } catch (UnsupportedEncodingException e) {
                                Log.e("BookContentActivity", "UnsupportedEncodingException", e);
                            } catch (IllegalArgumentException e) {
                                Log.e("BookContentActivity", "IllegalArgumentException", e);
                            }

                            switch (type) {

                                case "Reference Videos":
                                    videoLinksList.add(videoUrl);
                                    videoNameList.add(videoName);
                                    mElementsModelList.add((ChapterElementsModel) WSResponseParser.fromJson(chapterResourcesResponse.toString(), ChapterElementsModel.class));
                                    mVideoResId.add(chapterResourcesResponse.optString("id"));
                                    if (chapterResourcesResponse.has("videoPlayer")){
                                        String videoPlayer = chapterResourcesResponse.optString("videoPlayer");
                                        videoPlayerList.add(videoPlayer);
                                    }
                                    else {
                                        videoPlayerList.add("null");
                                    }

                                        // Same sharing rule as the shop branch: empty or "null"
                                        // gives true, any other value gives false.
                                        if (chapterResourcesResponse.optString("sharing")==null || chapterResourcesResponse.optString("sharing").isEmpty()||chapterResourcesResponse.optString("sharing").equalsIgnoreCase("null")) {
                                            boolean isShareable = !(chapterResourcesResponse.optString("sharing").equalsIgnoreCase("createdbyuser"));

                                            mIsSharable.add(isShareable);
                                        } else {
                                            boolean isShareable = false;

                                            mIsSharable.add(isShareable);
                                        }

                                    mSyllabus = chapterResourcesResponse.optString("syllabus");
                                    mGrade = chapterResourcesResponse.optString("grade");
                                    mSubject = chapterResourcesResponse.optString("subject");
                                    mLevel = chapterResourcesResponse.optString("level");
                                    break;

                                default:
                                    mSyllabus = chapterResourcesResponse.optString("syllabus");
                                    mGrade = chapterResourcesResponse.optString("grade");
                                    mSubject = chapterResourcesResponse.optString("subject");
                                    mLevel = chapterResourcesResponse.optString("level");
                                    break;

                            }


                        } catch (JSONException e) {
                            // A failing entry is logged and skipped, as in the shop branch.
                            Log.e("BookContentActivity", "JSONException", e);
                        }
                    }
                }

                String bookID = chapter.getID();
                String chapDesc = getChapterDesc(bookID);

                // Stored the same way as in the shop branch, with the zero-based index as the
                // chapter number.
                mChapterId = chapter.getID();
                mChapterNo = String.valueOf(chapterIndex);

                chapterVideolinksFragment.setupResIds(mVideoResId);
                chapterVideolinksFragment.setIsSharable(mIsSharable);
                chapterVideolinksFragment.setBookName(mBook.getTitle());

                mVideoResIdList = new ArrayList<>();
                // After this, mVideoResIdList refers to the same list object passed to setupResIds
                // above.
                mVideoResIdList = mVideoResId;
                // Identical to the shop branch call, with mShopView false.
                chapterVideolinksFragment.onVideoLinkRequest(videoNameList, videoLinksList,videoPlayerList, mSyllabus, mGrade, mSubject,mLevel, chapter.getTitle(), chapter.getID(), String.valueOf(chapterIndex), chapDesc,mShopView, chapter.getBookID(),mElementsModelList);

            } else {
                Toast.makeText(mContext, R.string.could_not_retrieve_data_for_chapter, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * selectedChapter is a zero-based index into the found book's chapters. If the slot has no
     * finder, or no book is left after setOfferPrice, the method returns without calling the
     * fragment.
     */
    private void prepareWeblinksFragment(int selectedChapter, JSONObject result) {
        // These five lists grow together, one entry per matching resource, so index i in each
        // describes the same resource.
        List<String> links = new ArrayList<>();
        List<String> linkNames = new ArrayList<>();
        List<String> resId = new ArrayList<>();
        List<String> resType = new ArrayList<>();
        List<Boolean> arrSharing = new ArrayList<>();
        String chapterDesc = "";

        // Resolved once; later calls reuse the cached reference even if weblinkFrag changes.
        if (chapterWeblinksFragment == null) {
            chapterWeblinksFragment = (WebLinksFragment) weblinkFrag;
        }

        this.application = WonderPublishApplication.getInstance();
        // Both branches do the same parsing and differ only in the slot read and in setting
        // mSolutionResIdList.
        if (mShopView) {
            WonderQuizFinder quizFinder = this.application.getSlotData(WonderPublishApplication.SLOT_ONE);
            if (quizFinder != null) {
                WonderBook book = quizFinder.getBookById(mBookId);
                // Offer Price
                book = setOfferPrice(book);
                if (book != null) {
                    String syllabus = "";
                    String grade = "";
                    String subject = "";
                    String level = "";

                    WonderBookChapter chapter = book.getChapters().get(selectedChapter);
                    String title = (selectedChapter + 1) + ". " + chapter.getTitle();

                    // Extract relevant information from the ws response
                    JSONArray resultArray = WSResponseParser.getOptionalArray(result, "results");
                    // With no results array the lists stay empty and the four metadata strings
                    // stay "", but the fragment is still called.
                    if (resultArray != null) {
                        for (int i = 0; i < resultArray.length(); i++) {
                            try {
                                // Throws JSONException when the element is not an object; the
                                // catch below logs it and only that element is skipped.
                                JSONObject jsonObject = resultArray.getJSONObject(i);
                                String rType = jsonObject.optString("resType");
                                String rLink = jsonObject.optString("resLink");
                                // These replacements are kept only if URL decoding below fails; a
                                // successful decode overwrites them from the raw values.
                                rLink = rLink.replaceAll("#", ":");
                                rLink = rLink.replaceAll("~", ",");
                                String rName = jsonObject.optString("resName");
                                rName = rName.replaceAll("~", ",");
                                String cDesc = jsonObject.optString("chapterDesc");
                                cDesc = cDesc.replaceAll("~", ",");
                                try {
                                    // Each decode starts from the raw field. For example, "a%2Cb"
                                    // becomes "a,b" and "+" becomes a space. A malformed escape
                                    // such as "%G1" in resName throws after rLink is already
                                    // decoded, so rName and cDesc keep their replaced forms.
                                    rLink = URLDecoder.decode(jsonObject.optString("resLink"), "UTF-8");
                                    rName = URLDecoder.decode(jsonObject.optString("resName"), "UTF-8");
                                    cDesc = URLDecoder.decode(jsonObject.optString("chapterDesc"), "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    Log.e("BookContentActivity", "UnsupportedEncodingException", e);
                                } catch (IllegalArgumentException e) {
                                    Log.e("BookContentActivity", "IllegalArgumentException", e);
                                }

                                // Exact, case-sensitive match; any other resType adds nothing to
                                // the lists and only updates the metadata.
                                if (rType.equals("QA") || rType.equals("Reference Web Links")) {
                                    resId.add(jsonObject.optString("id"));
                                    resType.add(rType);
                                    Boolean sharing;

                                    // sharing is true only when the resource carries no sharing value
                                    if (jsonObject.optString("sharing") != null && !jsonObject.optString("sharing").isEmpty() && !"null".equalsIgnoreCase(jsonObject.optString("sharing"))) {
                                        sharing = false;
                                    } else if (!jsonObject.optString("sharing").equalsIgnoreCase("createdbyuser")) {
                                        sharing = true;
                                    } else {
                                        sharing = false;
                                    }
                                    arrSharing.add(sharing);

                                    links.add(rLink);
                                    linkNames.add(rName);
                                    // Overwritten on every element, matching or not, so the last
                                    // element in the array decides these four values.
                                    syllabus = jsonObject.optString("syllabus");
                                    grade = jsonObject.optString("grade");
                                    subject = jsonObject.optString("subject");
                                    level = jsonObject.optString("level");
                                } else {
                                    syllabus = jsonObject.optString("syllabus");
                                    grade = jsonObject.optString("grade");
                                    subject = jsonObject.optString("subject");
                                    level = jsonObject.optString("level");
                                }
                            } catch (JSONException exception) {
                                Log.e("BookContentActivity", "JSONException", exception);
                            }
                        }
                    }
                    // The description comes from getChapterDesc by chapter id, not from the
                    // chapterDesc fields in the response.
                    chapterDesc = getChapterDesc(chapter.getID());
                    mChapterId = chapter.getID();
                    // Built from the field this.selectedChapter, while the call below passes the
                    // parameter; the two agree only when the caller passes the field's value.
                    mChapterNo = String.valueOf(this.selectedChapter);
                    // Passes the untouched chapter title, not the numbered title built above,
                    // along with the chapter number as a zero-based string.
                    chapterWeblinksFragment.onWebLinkRequest(linkNames, links, syllabus, grade, subject, level, chapter.getTitle(), chapter.getID(), mBookId, String.valueOf(selectedChapter), resId, resType, arrSharing, chapterDesc, mShopView);
                }
            }
        } else {
            // Same flow as the shop-view branch, reading the SLOT_ZERO finder instead.
            WonderQuizFinder quizFinder = this.application.getSlotData(WonderPublishApplication.SLOT_ZERO);
            if (quizFinder != null) {
                WonderBook book = quizFinder.getBookById(mBookId);
                // Offer Price
                book = setOfferPrice(book);
                if (book != null) {
                    String syllabus = "";
                    String grade = "";
                    String subject = "";
                    String level = "";

                    // Same zero-based chapter index as in the shop-view branch.
                    WonderBookChapter chapter = book.getChapters().get(selectedChapter);
                    String title = (selectedChapter + 1) + ". " + chapter.getTitle();

                    // Extract relevant information from the ws response
                    JSONArray resultArray = WSResponseParser.getOptionalArray(result, "results");
                    if (resultArray != null) {
                        for (int i = 0; i < resultArray.length(); i++) {
                            try {
                                JSONObject jsonObject = resultArray.getJSONObject(i);
                                String rType = jsonObject.optString("resType");
                                String rLink = jsonObject.optString("resLink");
                                rLink = rLink.replaceAll("#", ":");
                                rLink = rLink.replaceAll("~", ",");
                                String rName = jsonObject.optString("resName");
                                rName = rName.replaceAll("~", ",");
                                String cDesc = jsonObject.optString("chapterDesc");
                                cDesc = cDesc.replaceAll("~", ",");
                                try {
                                    rLink = URLDecoder.decode(jsonObject.optString("resLink"), "UTF-8");
                                    rName = URLDecoder.decode(jsonObject.optString("resName"), "UTF-8");
                                    cDesc = URLDecoder.decode(jsonObject.optString("chapterDesc"), "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    Log.e("BookContentActivity", "UnsupportedEncodingException", e);
                                } catch (IllegalArgumentException e) {
                                    Log.e("BookContentActivity", "IllegalArgumentException", e);
                                }

                                // Same exact-match filter as the shop-view branch; only QA and
                                // Reference Web Links entries fill the lists.
                                if (rType.equals("QA") || rType.equals("Reference Web Links")) {
                                    resId.add(jsonObject.optString("id"));
                                    resType.add(rType);
                                    Boolean sharing;

                                    // sharing is true only when the resource carries no sharing value
                                    if (jsonObject.optString("sharing") != null && !jsonObject.optString("sharing").isEmpty() && !"null".equalsIgnoreCase(jsonObject.optString("sharing"))) {
                                        sharing = false;
                                    } else if (!jsonObject.optString("sharing").equalsIgnoreCase("createdbyuser")) {
                                        sharing = true;
                                    } else {
                                        sharing = false;
                                    }
                                    arrSharing.add(sharing);

                                    links.add(rLink);
                                    linkNames.add(rName);
                                    // As in the shop-view branch, the last array element decides
                                    // syllabus, grade, subject and level.
                                    syllabus = jsonObject.optString("syllabus");
                                    grade = jsonObject.optString("grade");
                                    subject = jsonObject.optString("subject");
                                    level = jsonObject.optString("level");
                                } else {
                                    syllabus = jsonObject.optString("syllabus");
                                    grade = jsonObject.optString("grade");
                                    subject = jsonObject.optString("subject");
                                    level = jsonObject.optString("level");
                                }
                            } catch (JSONException exception) {
                                Log.e("BookContentActivity", "JSONException", exception);
                            }
                        }

                    }
                    // Taken by chapter id rather than from the response, as in the shop-view
                    // branch.
                    chapterDesc = getChapterDesc(chapter.getID());
                    mChapterId = chapter.getID();
                    mChapterNo = String.valueOf(this.selectedChapter);
                    mSolutionResIdList = new ArrayList<>();
                    // The new list from the line above is replaced at once. The field now refers
                    // to the same list object handed to the fragment as resId, so a change through
                    // either reference shows in both.
                    mSolutionResIdList = resId;
                    // Same call as the shop-view branch, with mShopView false.
                    chapterWeblinksFragment.onWebLinkRequest(linkNames, links, syllabus, grade, subject, level, chapter.getTitle(), chapter.getID(), mBookId, String.valueOf(selectedChapter), resId, resType, arrSharing, chapterDesc, mShopView);

                }
            }
        }

    }

    /**
     * shareContext is compared without regard to case against "related refs", "worksheets" and
     * "questions". It only matters when no description is found; any other value then launches
     * nothing.
     */
    private void searchRelatedRefs(String shareContext){
        NetworkChecker networkChecker = new NetworkChecker();
        // Without a network the only effect is the dialog at the end of this method; no query is
        // built and no activity starts.
        if (networkChecker.isNetworkAvailable(this)) {
            // Starting empty means that an empty chapter list or an out-of-range index falls
            // through to the metadata-built query.
            String chapDesc = "";
            // If mBook is null, nothing happens at all: no search and no dialog.
            if (mBook != null) {
                mBookChapterList = mBook.getChapters();
                if (mBookChapterList != null && mBookChapterList.size() > 0) {
                    // Guards get(selectedChapter) from reading past the end of the list.
                    if (selectedChapter < mBookChapterList.size()) {
                        chapDesc = getChapterDesc(mBookChapterList.get(selectedChapter).getID());
                    }
                }
                // The text "null" is treated as absent, the same as null or empty. The same
                // three-part test guards every metadata field below, so a stored "null" never
                // reaches the query.
                if (chapDesc != null && !chapDesc.isEmpty() && !chapDesc.equalsIgnoreCase("null")) {
                    generalQuery = "https://www.google.com/search?q=" + Uri.encode(chapDesc);
                    Intent intent = new Intent(BookContentActivity.this, WebLinkResourceWebView.class);
                    intent.putExtra("search_query", generalQuery);
                    intent.putExtra("chapterId", mChapterId);
                    intent.putExtra("chapterName", chapterName);
                    intent.putExtra("resourceContext", "web");
                    intent.putExtra("shopView", mShopView);
                    intent.putExtra("intent", "webref");
                    intent.putExtra("bookId", mBookId);
                    // The real description is forwarded here, while the metadata paths below send
                    // the literal "null" under this key.
                    intent.putExtra("chapDesc", chapDesc);
                    intent.putExtra("level", mLevel);
                    intent.putExtra("grade", mGrade);
                    intent.putExtra("subject", mSubject);
                    intent.putExtra("syllabus", mSyllabus);
                    startActivity(intent);
                } else {
                    // Without a chapter description the query is built from the book's level, grade, subject, chapter and syllabus
                    if (shareContext.equalsIgnoreCase("related refs")) {
                        generalQuery = "https://www.google.com/search?q=";
                        if(mLevel!=null && !mLevel.isEmpty() && !mLevel.equalsIgnoreCase("null")) {
                            if (mLevel.equalsIgnoreCase("school")) {
                                if (mGrade != null && !mGrade.isEmpty() && !mGrade.equalsIgnoreCase("null")) {
                                    generalQuery = generalQuery + "Class " + mGrade + "+";
                                }
                                if (mSubject != null && !mSubject.isEmpty() && !mSubject.equalsIgnoreCase("null")) {
                                    generalQuery = generalQuery + mSubject + "+";
                                }
                                if (chapterName != null && !chapterName.isEmpty() && !chapterName.equalsIgnoreCase("null")) {
                                    generalQuery = generalQuery + chapterName + "+";
                                }
                                if (mSyllabus != null && !mSyllabus.isEmpty() && !mSyllabus.equalsIgnoreCase("null")) {
                                    generalQuery = generalQuery + mSyllabus + "+";
                                }
                                // The "'solutions'" suffix is added only for school level; the
                                // other two branches of this context end at the chapter name.
                                generalQuery = generalQuery + "'solutions'";
                            } else {
                                // Outside school level the order is syllabus, grade, subject,
                                // chapter, and the grade has no "Class " prefix. Level college,
                                // syllabus CBSE, grade 12, subject Physics and chapter Optics
                                // gives "...q=CBSE+12+Physics+Optics".
                                if (mSyllabus != null && !mSyllabus.isEmpty() && !mSyllabus.equalsIgnoreCase("null")) {
                                    generalQuery = generalQuery + mSyllabus + "+";
                                }
                                if (mGrade != null && !mGrade.isEmpty() && !mGrade.equalsIgnoreCase("null")) {
                                    generalQuery = generalQuery + mGrade + "+";
                                }
                                if (mSubject != null && !mSubject.isEmpty() && !mSubject.equalsIgnoreCase("null")) {
                                    generalQuery = generalQuery + mSubject + "+";
                                }
                                if (chapterName != null && !chapterName.isEmpty() && !chapterName.equalsIgnoreCase("null")) {
                                    // The chapter name gets no trailing "+". If it is absent, the
                                    // query ends in the "+" left by the previous field.
                                    generalQuery = generalQuery + chapterName;
                                }
                            }
                        }else{
                            // A missing level uses the same order as the non-school branch.
                            if (mSyllabus != null && !mSyllabus.isEmpty() && !mSyllabus.equalsIgnoreCase("null")) {
                                generalQuery = generalQuery + mSyllabus + "+";
                            }
                            if (mGrade != null && !mGrade.isEmpty() && !mGrade.equalsIgnoreCase("null")) {
                                generalQuery = generalQuery + mGrade + "+";
                            }
                            if (mSubject != null && !mSubject.isEmpty() && !mSubject.equalsIgnoreCase("null")) {
                                generalQuery = generalQuery + mSubject + "+";
                            }
                            if (chapterName != null && !chapterName.isEmpty() && !chapterName.equalsIgnoreCase("null")) {
                                generalQuery = generalQuery + chapterName;
                            }
                        }
                        // Logs the final URL so the built query can be checked in logcat.
                        Log.d("BookContentActivity", "general search query: " + generalQuery);
                        Intent intent = new Intent(BookContentActivity.this, WebLinkResourceWebView.class);
                        intent.putExtra("search_query", generalQuery);
                        intent.putExtra("chapterId", mChapterId);
                        intent.putExtra("chapterName", chapterName);
                        intent.putExtra("resourceContext", "web");
                        intent.putExtra("shopView", mShopView);
                        intent.putExtra("intent", "webref");
                        intent.putExtra("bookId", mBookId);
                        // "null" is sent because the query was built from metadata. It matches the
                        // sentinel this code treats as absent.
                        intent.putExtra("chapDesc", "null");
                        intent.putExtra("level", mLevel);
                        intent.putExtra("grade", mGrade);
                        intent.putExtra("subject", mSubject);
                        intent.putExtra("syllabus", mSyllabus);
                        startActivity(intent);
                    } else if (shareContext.equalsIgnoreCase("worksheets")) {
                        // Built in the same field order as the related-refs query. Here, though,
                        // the suffix is appended after the level branches, so every level gets it.
                        worksheets = "https://www.google.com/search?q=";
                        if(mLevel!=null && !mLevel.isEmpty() && !mLevel.equalsIgnoreCase("null")) {
                            if (mLevel.equalsIgnoreCase("school")) {
                                if (mGrade != null && !mGrade.isEmpty() && !mGrade.equalsIgnoreCase("null")) {
                                    worksheets = worksheets + "Class " + mGrade + "+";
                                }
                                if (mSubject != null && !mSubject.isEmpty() && !mSubject.equalsIgnoreCase("null")) {
                                    worksheets = worksheets + mSubject + "+";
                                }
                                if (chapterName != null && !chapterName.isEmpty() && !chapterName.equalsIgnoreCase("null")) {
                                    worksheets = worksheets + chapterName + "+";
                                }
                                if (mSyllabus != null && !mSyllabus.isEmpty() && !mSyllabus.equalsIgnoreCase("null")) {
                                    worksheets = worksheets + mSyllabus + "+";
                                }
                            } else {
                                if (mSyllabus != null && !mSyllabus.isEmpty() && !mSyllabus.equalsIgnoreCase("null")) {
                                    worksheets = worksheets + mSyllabus + "+";
                                }
                                if (mGrade != null && !mGrade.isEmpty() && !mGrade.equalsIgnoreCase("null")) {
                                    worksheets = worksheets + mGrade + "+";
                                }
                                if (mSubject != null && !mSubject.isEmpty() && !mSubject.equalsIgnoreCase("null")) {
                                    worksheets = worksheets + mSubject + "+";
                                }
                                if (chapterName != null && !chapterName.isEmpty() && !chapterName.equalsIgnoreCase("null")) {
                                    worksheets = worksheets + chapterName;
                                }
                            }
                        }else{
                            if (mSyllabus != null && !mSyllabus.isEmpty() && !mSyllabus.equalsIgnoreCase("null")) {
                                worksheets = worksheets + mSyllabus + "+";
                            }
                            if (mGrade != null && !mGrade.isEmpty() && !mGrade.equalsIgnoreCase("null")) {
                                worksheets = worksheets + mGrade + "+";
                            }
                            if (mSubject != null && !mSubject.isEmpty() && !mSubject.equalsIgnoreCase("null")) {
                                worksheets = worksheets + mSubject + "+";
                            }
                            if (chapterName != null && !chapterName.isEmpty() && !chapterName.equalsIgnoreCase("null")) {
                                worksheets = worksheets + chapterName;
                            }
                        }
                        // Appended whatever the level. In the non-school and missing-level paths
                        // it follows the chapter name directly with no "+" between them.
                        worksheets = worksheets + "'worksheets’";
                        Log.d("BookContentActivity", "worksheet search query: " + worksheets);
                        Intent intent = new Intent(BookContentActivity.this, WebLinkResourceWebView.class);
                        intent.putExtra("search_query", worksheets);
                        intent.putExtra("chapterId", mChapterId);
                        intent.putExtra("chapterName", chapterName);
                        intent.putExtra("resourceContext", "web");
                        intent.putExtra("shopView", mShopView);
                        intent.putExtra("intent", "webref");
                        intent.putExtra("bookId", mBookId);
                        intent.putExtra("chapDesc", "null");
                        intent.putExtra("level", mLevel);
                        intent.putExtra("grade", mGrade);
                        intent.putExtra("subject", mSubject);
                        intent.putExtra("syllabus", mSyllabus);
                        startActivity(intent);
                    }else if (shareContext.equalsIgnoreCase("questions")) {
                        // The same construction as worksheets, with a different suffix.
                        questions = "https://www.google.com/search?q=";
                        if(mLevel!=null && !mLevel.isEmpty() && !mLevel.equalsIgnoreCase("null")) {
                            if (mLevel.equalsIgnoreCase("school")) {
                                if (mGrade != null && !mGrade.isEmpty() && !mGrade.equalsIgnoreCase("null")) {
                                    questions = questions + "Class " + mGrade + "+";
                                }
                                if (mSubject != null && !mSubject.isEmpty() && !mSubject.equalsIgnoreCase("null")) {
                                    questions = questions + mSubject + "+";
                                }
                                if (chapterName != null && !chapterName.isEmpty() && !chapterName.equalsIgnoreCase("null")) {
                                    questions = questions + chapterName + "+";
                                }
                                if (mSyllabus != null && !mSyllabus.isEmpty() && !mSyllabus.equalsIgnoreCase("null")) {
                                    questions = questions + mSyllabus + "+";
                                }
                            } else {
                                if (mSyllabus != null && !mSyllabus.isEmpty() && !mSyllabus.equalsIgnoreCase("null")) {
                                    questions = questions + mSyllabus + "+";
                                }
                                if (mGrade != null && !mGrade.isEmpty() && !mGrade.equalsIgnoreCase("null")) {
                                    questions = questions + mGrade + "+";
                                }
                                if (mSubject != null && !mSubject.isEmpty() && !mSubject.equalsIgnoreCase("null")) {
                                    questions = questions + mSubject + "+";
                                }
                                if (chapterName != null && !chapterName.isEmpty() && !chapterName.equalsIgnoreCase("null")) {
                                    questions = questions + chapterName;
                                }
                            }
                        }else{
                            if (mSyllabus != null && !mSyllabus.isEmpty() && !mSyllabus.equalsIgnoreCase("null")) {
                                questions = questions + mSyllabus + "+";
                            }
                            if (mGrade != null && !mGrade.isEmpty() && !mGrade.equalsIgnoreCase("null")) {
                                questions = questions + mGrade + "+";
                            }
                            if (mSubject != null && !mSubject.isEmpty() && !mSubject.equalsIgnoreCase("null")) {
                                questions = questions + mSubject + "+";
                            }
                            if (chapterName != null && !chapterName.isEmpty() && !chapterName.equalsIgnoreCase("null")) {
                                questions = questions + chapterName;
                            }
                        }
                        // Added for every level. For school level with grade 8 and subject Science
                        // but no chapter or syllabus, the result is "...q=Class
                        // 8+Science+'previous year question papers'".
                        questions = questions + "'previous year question papers'";
                        Log.d("BookContentActivity", "questions search query: " + questions);
                        Intent intent = new Intent(BookContentActivity.this, WebLinkResourceWebView.class);
                        intent.putExtra("search_query", questions);
                        intent.putExtra("chapterId", mChapterId);
                        intent.putExtra("chapterName", chapterName);
                        intent.putExtra("resourceContext", "web");
                        intent.putExtra("shopView", mShopView);
                        intent.putExtra("intent", "webref");
                        intent.putExtra("bookId", mBookId);
                        intent.putExtra("chapDesc", "null");
                        intent.putExtra("level", mLevel);
                        intent.putExtra("grade", mGrade);
                        intent.putExtra("subject", mSubject);
                        intent.putExtra("syllabus", mSyllabus);
                        // The metadata-built searches launch the same screen with the same extras
                        // as the description search; only search_query and chapDesc differ.
                        startActivity(intent);
                    }
                }
            }
        }else{
            // The "view_solution" key is passed for the offline case whichever shareContext was
            // requested.
            showNoNetDialog("view_solution");
        }
    }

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
                // The description is appended, URL-encoded, to the desktop search URL.
                youtubeServiceUrl = "https://www.youtube.com/results?search_query=" + Uri.encode(chapDesc);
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

            // syncFragmentArrayList runs 250 ms later on the main thread, after the pager has had a
            // chance to create its pages.
            new Handler().postDelayed(this::syncFragmentArrayList, 250);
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
                return LocalDateTime.parse(dateString, DateTimeFormat.forPattern("EEE MMM dd HH:mm:ss zzz yyyy").withLocale(Locale.ENGLISH));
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
        if (!menu.isOpened()) {
            InternetConnectionChecker connectionChecker = new InternetConnectionChecker();
            if (!connectionChecker.isNetworkConnected(BookContentActivity.this)) {
                showNoNetDialog(fragment);
            } else {
                menu.toggle(true);
            }

        } else {
            menu.toggle(true);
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

    /**
     * Builds the last-read record from the chapter and the item at position, then saves it as Gson
     * JSON through setUserLastReadBook. Only a successful getChapterResource call marks it
     * finished; a failed call or the offline path saves it unfinished. isShareNotes chooses the
     * notes list and shareable notes; otherwise the section list and the chapter's notes are used.
     * position must be below the chosen list's size, and the item's ID must parse as an integer.
     * For example, position 2 with isShareNotes false reads mBookSectionList.get(2).
     */
    private void updateSectionAccess(String nextBtn, int position, boolean isShareNotes) {
        if (!mShopView) {
            if (new InternetConnectionChecker().isNetworkConnected(this)) {
                ChapterApi chapterApi = new ChapterApi();
                // The callbacks run after the request returns, so they read position,
                // selectedChapter and the lists as they stand at that time.
                chapterApi.getChapterResource(mBook.getID(), chapterId, nextBtn, new ResultListener() {
                    @Override
                    public void onWSResultFailed(String message, int statusCode) {
                        Log.e("BookContentActivity", "error while updating chapter access result: " + statusCode);
                        // Lazy creation lets the first record of a session start from an empty
                        // model.
                        if (lastReadModel == null)
                            lastReadModel = new WonderBookProgress();
                        // Picks the notes branch; an empty or null list returns before anything is
                        // written to preferences.
                        if (isShareNotes) {
                            if (mBookNotesList != null && mBookNotesList.size() > 0) {
                                lastReadModel.setBook(mBook);
                                lastReadModel.setChapter(mBook.getChapters().get(selectedChapter));
                                lastReadModel.setNotes((mBook.getChapters().get(selectedChapter)).getShareableNotes());
                                // The chapter index is stored in the page count slot, and position
                                // in the page index slot.
                                lastReadModel.setPageCount(selectedChapter);
                                lastReadModel.setPageIndex(position);
                                lastReadModel.setLastOpened(mBookNotesList.get(position).getReference());
                                lastReadModel.setSourceUrl(mBookNotesList.get(position).getRescName());
                                // Integer.valueOf throws NumberFormatException if the item's ID is
                                // not numeric, which would stop the record from being saved.
                                lastReadModel.setPageNumber(Integer.valueOf(mBookNotesList.get(position).getID()));
                                // Fixed marker stored in the cover image slot for section reads;
                                // the chapter id and name fill the book name and subtitle slots.
                                lastReadModel.setCoverImage("sectionRead");
                                lastReadModel.setBookName(chapterId);
                                lastReadModel.setSubtitle(chapterName);
                                lastReadModel.setTimestamp(System.currentTimeMillis());
                                lastReadModel.setFinished(false);
                            } else return;
                        } else {
                            if (mBookSectionList != null && mBookSectionList.size() > 0) {
                                lastReadModel.setBook(mBook);
                                lastReadModel.setChapter(mBook.getChapters().get(selectedChapter));
                                lastReadModel.setNotes((mBook.getChapters().get(selectedChapter)).getNotes());
                                lastReadModel.setPageCount(selectedChapter);
                                lastReadModel.setPageIndex(position);
                                lastReadModel.setLastOpened(mBookSectionList.get(position).getReference());
                                lastReadModel.setSourceUrl(mBookSectionList.get(position).getRescName());
                                lastReadModel.setPageNumber(Integer.valueOf(mBookSectionList.get(position).getID()));
                                lastReadModel.setCoverImage("sectionRead");
                                lastReadModel.setBookName(chapterId);
                                lastReadModel.setSubtitle(chapterName);
                                lastReadModel.setTimestamp(System.currentTimeMillis());
                                lastReadModel.setFinished(false);
                            } else return;
                        }
                        // Preferences are fetched lazily, because the callback may run before the
                        // field is set.
                        if (sharedPrefs == null)
                            sharedPrefs = WonderPrefs.getInstance(BookContentActivity.this);
                        Gson gson = new Gson();
                        // The whole model, including the book and chapter objects, is serialized.
                        String jsonToSave = gson.toJson(lastReadModel);
                        Log.d("BookContentActivity", "last read: " + jsonToSave);
                        sharedPrefs.setUserLastReadBook(jsonToSave);
                    }

                    @Override
                    public void onWSResultSuccess(JSONObject response, int statusCode) {
                        Log.d("BookContentActivity", "update chapter access result: " + response.toString());
                        Log.d("BookContentActivity", "update chapter access result: " + statusCode);
                        if (lastReadModel == null)
                            lastReadModel = new WonderBookProgress();
                        if (isShareNotes) {
                            if (mBookNotesList != null && mBookNotesList.size() > 0) {
                                lastReadModel.setBook(mBook);
                                lastReadModel.setChapter(mBook.getChapters().get(selectedChapter));
                                lastReadModel.setNotes((mBook.getChapters().get(selectedChapter)).getShareableNotes());
                                lastReadModel.setPageCount(selectedChapter);
                                lastReadModel.setPageIndex(position);
                                lastReadModel.setLastOpened(mBookNotesList.get(position).getReference());
                                lastReadModel.setSourceUrl(mBookNotesList.get(position).getRescName());
                                lastReadModel.setPageNumber(Integer.valueOf(mBookNotesList.get(position).getID()));
                                lastReadModel.setCoverImage("sectionRead");
                                lastReadModel.setBookName(chapterId);
                                lastReadModel.setSubtitle(chapterName);
                                lastReadModel.setTimestamp(System.currentTimeMillis());
                                // Only the success path marks the record finished.
                                lastReadModel.setFinished(true);
                            } else return;
                        } else {
                            if (mBookSectionList != null && mBookSectionList.size() > 0) {
                                lastReadModel.setBook(mBook);
                                lastReadModel.setChapter(mBook.getChapters().get(selectedChapter));
                                lastReadModel.setNotes((mBook.getChapters().get(selectedChapter)).getNotes());
                                lastReadModel.setPageCount(selectedChapter);
                                lastReadModel.setPageIndex(position);
                                lastReadModel.setLastOpened(mBookSectionList.get(position).getReference());
                                lastReadModel.setSourceUrl(mBookSectionList.get(position).getRescName());
                                lastReadModel.setPageNumber(Integer.valueOf(mBookSectionList.get(position).getID()));
                                lastReadModel.setCoverImage("sectionRead");
                                lastReadModel.setBookName(chapterId);
                                lastReadModel.setSubtitle(chapterName);
                                lastReadModel.setTimestamp(System.currentTimeMillis());
                                // Same finished flag as the notes branch, so the two lists only
                                // differ in their source data.
                                lastReadModel.setFinished(true);
                            } else return;
                        }
                        if (sharedPrefs == null)
                            sharedPrefs = WonderPrefs.getInstance(BookContentActivity.this);
                        Gson gson = new Gson();
                        String jsonToSave = gson.toJson(lastReadModel);
                        Log.d("BookContentActivity", "last read: " + jsonToSave);
                        sharedPrefs.setUserLastReadBook(jsonToSave);
                    }
                });
            } else {
                // Offline, the record is saved at once without a server call and is always left
                // unfinished.
                if (lastReadModel == null)
                    lastReadModel = new WonderBookProgress();
                if (isShareNotes) {
                    if (mBookNotesList != null && mBookNotesList.size() > 0) {
                        lastReadModel.setBook(mBook);
                        lastReadModel.setChapter(mBook.getChapters().get(selectedChapter));
                        lastReadModel.setNotes((mBook.getChapters().get(selectedChapter)).getShareableNotes());
                        lastReadModel.setPageCount(selectedChapter);
                        lastReadModel.setPageIndex(position);
                        lastReadModel.setLastOpened(mBookNotesList.get(position).getReference());
                        lastReadModel.setSourceUrl(mBookNotesList.get(position).getRescName());
                        lastReadModel.setPageNumber(Integer.valueOf(mBookNotesList.get(position).getID()));
                        lastReadModel.setCoverImage("sectionRead");
                        lastReadModel.setBookName(chapterId);
                        lastReadModel.setSubtitle(chapterName);
                        lastReadModel.setTimestamp(System.currentTimeMillis());
                        lastReadModel.setFinished(false);
                    } else return;
                } else {
                    if (mBookSectionList != null && mBookSectionList.size() > 0) {
                        lastReadModel.setBook(mBook);
                        lastReadModel.setChapter(mBook.getChapters().get(selectedChapter));
                        lastReadModel.setNotes((mBook.getChapters().get(selectedChapter)).getNotes());
                        lastReadModel.setPageCount(selectedChapter);
                        lastReadModel.setPageIndex(position);
                        lastReadModel.setLastOpened(mBookSectionList.get(position).getReference());
                        lastReadModel.setSourceUrl(mBookSectionList.get(position).getRescName());
                        lastReadModel.setPageNumber(Integer.valueOf(mBookSectionList.get(position).getID()));
                        lastReadModel.setCoverImage("sectionRead");
                        lastReadModel.setBookName(chapterId);
                        lastReadModel.setSubtitle(chapterName);
                        lastReadModel.setTimestamp(System.currentTimeMillis());
                        lastReadModel.setFinished(false);
                    } else return;
                }
                if (sharedPrefs == null)
                    sharedPrefs = WonderPrefs.getInstance(this);
                Gson gson = new Gson();
                String jsonToSave = gson.toJson(lastReadModel);
                Log.d("BookContentActivity", "last read: " + jsonToSave);
                sharedPrefs.setUserLastReadBook(jsonToSave);
            }
        }
    }

    /**
     * Delegates to addRelatedWebLinks.
     */
    @Override
    public void addRelatedWebRef() {
        addRelatedWebLinks();
    }

    /**
     * Delegates to addRelatedVideos.
     */
    @Override
    public void addVideoResource() {
        addRelatedVideos();
    }

    /**
     * Returns true only when storage read, storage write and accounts are all granted. Otherwise
     * it requests all three with request code 2 and returns false at once; the user's answer
     * arrives later in the permission result callback, so false means a request is pending, not
     * that access was refused.
     */
    public Boolean checkPermission() {
        Boolean permissionGranted = true;
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) ||
                (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) ||
                (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.GET_ACCOUNTS},
                    2);
            permissionGranted = false;
        }

        return permissionGranted;
    }

    /**
     * Logs a practice action, then takes one of three paths. Offline with no test start date, it
     * fetches the quiz and starts practice. Online, it waits for server time, finds the matching
     * chapter element and fetches the quiz, then opens the test instructions if the response has
     * examMst, or practice if not. Offline with a test start date, it only shows a toast. The int
     * chapterId parameter hides the String field of the same name inside this method.
     */
    public void checkType(String type, String s, String mBookId, int chapterId, String sourceUrl,
                          boolean mShopView, boolean mhasTestStartDate, boolean switchToTest,
                          boolean isAll) {
        InternetConnectionChecker connectionChecker = new InternetConnectionChecker();
        HashMap<String, String> data = new HashMap<>();
        // The resource id is logged under both keys.
        data.put("id", sourceUrl);
        data.put("resId", sourceUrl);
        // getCurrentFragmentTitle must return non-null, or toLowerCase fails before any branch
        // runs.
        data.put("fromTab", getCurrentFragmentTitle().toLowerCase());
        data.put("actionName", "practice");
        data.put("viewFrom", "");
        logActions(data);

        // Seen resource ids are kept as a comma-separated list
        boolean isReAttempt = sharedPrefs.getSeenResources().contains("," + sourceUrl + ",");

        // The offline quiz path is only for resources without a test start date.
        if (!connectionChecker.isNetworkConnected(this) && !mhasTestStartDate) {
            bookLoadingIndicator.smoothToShow();
            ChapterApi chapterApi = new ChapterApi();
            WonderPublishApplication application1 = WonderPublishApplication.getInstance();
            WonderQuizFinder userId = null;

            // Shop view takes the quiz finder from slot one, otherwise from slot zero.
            if (mShopView) {
                userId = application1.getSlotData(WonderPublishApplication.SLOT_ONE);
            } else
                userId = application1.getSlotData(WonderPublishApplication.SLOT_ZERO);


            chapterApi.requestQuiz(userId, sourceUrl, true, mShopView, new ResultListener() {
                @Override
                public void onWSResultFailed(String errorMsg, int errorCode) {
                    bookLoadingIndicator.hide();
                    customSnackBar.showError(errorCode);
                }

                @Override
                public void onWSResultSuccess(JSONObject jsonObject, int requestID) {
                    bookLoadingIndicator.hide();
                    // isReAttempt was computed before the request, so it reflects the seen list at
                    // the moment of the tap.
                    startPractice(type, jsonObject.toString(), mBookId, chapterId, sourceUrl, mShopView, isReAttempt);
                    usedMCQResource(sourceUrl, isAll);
                }
            });

        } else {
            if (connectionChecker.isNetworkConnected(this)) {
                // Stores the chosen type, quiz, book, test flag and chapter in fields, asks for
                // server time and returns without requesting the quiz.
                if (!isServerTimeAvailable) {
                    customSnackBar.show("Syncing test timing. please wait...", Snackbar.LENGTH_LONG);
                    selectedActivityType = type;
                    selectedQuizId = sourceUrl;
                    this.mBookId = mBookId;
                    this.mhasTestStartDate = mhasTestStartDate;
                    this.chapterId = chapterId + "";
                    getCurrentTime(true);
                    return;
                }
                // Once server time is available, the stored choice is cleared, so a later call
                // does not reuse it.
                selectedQuizId = "";
                this.mhasTestStartDate = false;
                selectedActivityType = "";
                List<ChapterElementsModel> chapterElementsList = getChapterElementsList();
                // Linear search with a case-insensitive id match; the first match is used and
                // break ends the loop. If no element matches, nothing is requested and no message
                // is shown.
                for (int i = 0; i < chapterElementsList.size(); i++) {
                    if (chapterElementsList.get(i).getId().equalsIgnoreCase(sourceUrl)) {
                        // A test start date counts as present only when it is non-null, not empty
                        // and not the text "null".
                        if (chapterElementsList.get(i).getTestStartDate() != null && !chapterElementsList.get(i).getTestStartDate().isEmpty() && !chapterElementsList.get(i).getTestStartDate().equalsIgnoreCase("null")) {
                            if (!isServerTimeAvailable) {
                                customSnackBar.show("Syncing test timing. please try again.", Snackbar.LENGTH_LONG);
                                return;
                            }
                        }
                        // Captured here so the callback can read the element's test result date.
                        ChapterElementsModel chapterElementsModel = chapterElementsList.get(i);
                        bookLoadingIndicator.smoothToShow();
                        ChapterApi chapterApi = new ChapterApi();
                        WonderPublishApplication application1 = WonderPublishApplication.getInstance();
                        WonderQuizFinder userId = null;

                        if (mShopView) {
                            userId = application1.getSlotData(WonderPublishApplication.SLOT_ONE);
                        } else
                            userId = application1.getSlotData(WonderPublishApplication.SLOT_ZERO);

                        chapterApi.requestQuiz(userId, sourceUrl, true, mShopView, new ResultListener() {
                            @Override
                            public void onWSResultFailed(String errorMsg, int errorCode) {
                                customSnackBar.showError(errorCode);
                                bookLoadingIndicator.hide();
                            }

                            @Override
                            public void onWSResultSuccess(JSONObject jsonObject, int requestID) {
                                bookLoadingIndicator.hide();
                                // Treats the response as a test only when examMst exists and its
                                // text is not "null", so a JSON null counts as absent.
                                if (jsonObject.has("examMst") && jsonObject.optString("examMst") != null && !jsonObject.optString("examMst").equalsIgnoreCase("null")) {
                                    Intent intent = new Intent(BookContentActivity.this, TestInstructionActivity.class);
                                    // The full instruction JSON is kept in preferences; the intent
                                    // only carries jsonData true to say it is there.
                                    WonderPrefs.getInstance(BookContentActivity.this).setQuizInstructionJson(jsonObject);
                                    intent.putExtra("jsonData", true);
                                    intent.putExtra("bookId", mBookId);
                                    intent.putExtra("chapterId", chapterId);
                                    intent.putExtra("shopView", mShopView);
                                    intent.putExtra("chapterId", chapterId);
                                    intent.putExtra("chapterName", chapterName);
                                    intent.putExtra("quizId", sourceUrl);
                                    intent.putExtra("isReAttempt", isReAttempt);
                                    // A null result date is not passed on. Each '#' becomes ':' and
                                    // "UTC" is removed, so "a#b UTC" becomes "a:b " with the
                                    // trailing space kept.
                                    if (chapterElementsModel.getTestResultDate() != null) {
                                        intent.putExtra("testResultDate", chapterElementsModel.getTestResultDate().replace("#", ":").replace("UTC", ""));
                                    }
                                    // Any stored deep link is cleared before the test screen
                                    // opens.
                                    if (WonderPrefs.getInstance(BookContentActivity.this).getDeepLink() != null && !WonderPrefs.getInstance(BookContentActivity.this).getDeepLink().toString().isEmpty()) {
                                        WonderPrefs.getInstance(BookContentActivity.this).setDeepLink(null);
                                    }

                                    try {
                                        // Request code 321 marks the result coming back from the
                                        // instruction screen.
                                        startActivityForResult(intent, 321);
                                    } catch (Exception e) {
                                        Log.e("BookContentActivity", "Exception while opening Test Instruction: ", e);
                                    }
                                    // Runs after the try block, so the resource is marked used
                                    // even when starting the activity throws.
                                    usedMCQResource(sourceUrl, isAll);
                                } else {
                                    startPractice(type, jsonObject.toString(), mBookId, chapterId, sourceUrl, mShopView, isReAttempt);
                                    usedMCQResource(sourceUrl, isAll);
                                }
                            }
                        });
                        break;
                    }
                }
            } else {
                Toast.makeText(mContext, "Please connect to internet to attempt test.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows a confirmation dialog. The button listeners are attached after show(), because
     * AlertDialog buttons exist only then, and the builder gets null listeners. DELETE dismisses
     * the dialog itself, calls removeResource and, on success, sets a refresh flag and reloads
     * the chapter.
     */
    @Override
    public void deleteResource(String sourceUrl, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Remove Resource!");
        builder.setMessage(message + "\n" + "Are you sure, you want to delete this?");
        builder.setPositiveButton("DELETE", null);
        builder.setNegativeButton("CANCEL", null);
        AlertDialog mAlertDialog = builder.create();
        mAlertDialog.show();
        mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAlertDialog.dismiss();
                bookLoadingIndicator.smoothToShow();
                ChapterApi chapterApi = new ChapterApi();
                // chapterId is sent with its hyphens removed, so "12-3" is sent as "123".
                chapterApi.removeResource(chapterId.replace("-", ""), sourceUrl, new ResourceDeleteCallback(BookContentActivity.this));
            }
        });

        mAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAlertDialog.dismiss();
            }
        });
    }

    /**
     * Gives fragments the activity's snackbar helper so their messages appear in this activity.
     */
    @Override
    public SnackbarHelper getCustomSnackBar() {
        return customSnackBar;
    }

    /**
     * Callback from RevisionFragment when it has no network; it passes the message on to the
     * no-network dialog.
     */
    @Override
    public void netNotAvailable(String errorMsg) {
        showNoNetDialog(errorMsg);
    }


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
            case REQUEST_ACCOUNT_PICKER:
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
            case REQUEST_AUTHORIZATION:
                if (resultCode == RESULT_OK) {
                    getResultsFromApi();
                }
                break;
            case REQUEST_GOOGLE_PLAY_SERVICES:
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
            case READ_ACTIVITY_REQUEST:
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
    @Override
    protected int getLayoutResource() {
        return R.layout.book_sections_layout;
    }

    private void usedMCQResource(final String resourceId, final boolean isSolution) {
    }

    @Override
    public void deleteNotes() {

    }

    @Override
    public void getContentList() {
    }

    @Override
    public void startSharingNotes() {
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Finds the element's position by id, then decides which list startContentReader reads. The
     * section is "shareable" only when the sharing value equals "createdbyuser", ignoring case;
     * the other checks just turn away null, the text "null" and the empty string. For example,
     * "CreatedByUser" leads to the notes list, while null or "public" leads to the section list.
     * The index is looked up in whichever list is chosen.
     */
    @Override
    public void startReading(ChapterElementsModel element) {
        boolean shareable = element.getSharing() != null && !element.getSharing().equalsIgnoreCase("null") &&
                !element.getSharing().isEmpty() && element.getSharing().equalsIgnoreCase("createdbyuser");
        int position = shareable ? getShareableNotesIndex(element.getId()) : getNotesIndex(element.getId());

        startContentReader(position, shareable ? "shareable" : "");
    }

    /**
     * Builds the reader intent and the log map from a single resource, picked from the notes list
     * when section is "shareable" and from the section list otherwise. Both branches fill the same
     * extras, so the reader gets the same keys either way. position must be a valid index into the
     * chosen list, or the get calls throw before anything is launched.
     */
    @Override
    public void startContentReader(int position, String section) {
        Intent intent = new Intent(BookContentActivity.this, ReadChapterActivity.class);
        // Start time for the elapsed-time log entry written just before the reader launches.
        Date startTime = new Date();
        HashMap<String, String> map = new HashMap<>();
        map.put("actionName", "read");
        // The title of the current page, ignoring case, becomes the fromTab value: "Read" gives
        // "read", "NOTES" gives "notes", and any other title gives "all".
        if (fragmentTitlesList.get(mSectionsViewPager.getCurrentItem()).equalsIgnoreCase("read")) {
            map.put("fromTab", "read");
        } else if (fragmentTitlesList.get(mSectionsViewPager.getCurrentItem()).equalsIgnoreCase("notes")) {
            map.put("fromTab", "notes");
        } else {
            map.put("fromTab", "all");
        }
        map.put("viewFrom", "");
        // Only the exact text "shareable", ignoring case, takes the notes branch; the null, "null"
        // and empty checks ahead of it only guard the comparison.
        if (section != null && !section.equalsIgnoreCase("null") &&
                !section.isEmpty() && section.equalsIgnoreCase("shareable")) {
            // For notes, any fileType that is not null, "null" or empty adds the pdf extra.
            // Sections add it only when fileType is literally "pdf", so a note with fileType
            // "video" is sent as pdf but a section with the same fileType is not.
            if (mBookNotesList.get(position).getFileType() != null && !mBookNotesList.get(position).getFileType().equalsIgnoreCase("null") &&
                    !mBookNotesList.get(position).getFileType().isEmpty()) {
                intent.putExtra("fileType", "pdf");
            }
            // Records the resource as seen and reports the click. A failure in either call is
            // logged and does not stop the reader from opening.
            try {
                sharedPrefs.addSeenResource(mBookNotesList.get(position).getID());
                onResourceClicked("Notes", false);
            } catch (Exception e) {
                Log.e("BookContentActivity", "Failed updating used resources", e);
            } finally {
                // Runs whether or not the try block threw, and adds the id only if it is not
                // already there. The surrounding commas match whole ids only: in ",12,34," the id
                // "34" matches ",34,", but the id "3" does not match.
                if (!sharedPrefs.getSeenResources().contains("," + mBookNotesList.get(position).getID() + ",")) {
                    sharedPrefs.addSeenResource(mBookNotesList.get(position).getID());
                }

            }

            // Access is recorded only outside shop view; the third argument is true here for notes
            // and false in the section branch.
            if (!mShopView) {
                updateSectionAccess(mBookNotesList.get(position).getID(), position, true);
            }
            // The same resource id is logged under both "id" and "resId".
            map.put("id", mBookNotesList.get(position).getID());
            map.put("resId", mBookNotesList.get(position).getID());
            intent.putExtra(WonderPublishApp.keyId, mBookNotesList.get(position).getID());
            intent.putExtra(WonderPublishApp.keyResLink, mBookNotesList.get(position).getReference());
            intent.putExtra(WonderPublishApp.keyResName, mBookNotesList.get(position).getRescName());
            intent.putExtra("book", mBook);
            intent.putExtra("selectedChapter", selectedChapter);
            intent.putExtra("selectedReadSection", position);
            intent.putExtra("shopView", mShopView);
            // Passes the size of the list the reader was opened from, not a count of notes alone.
            intent.putExtra("notesAvailable", mBookNotesList.size());
        } else {
            // In the section branch the test is null-safe, because the literal is the receiver of
            // the comparison.
            if ("pdf".equalsIgnoreCase(mBookSectionList.get(position).getFileType())) {
                intent.putExtra("fileType", "pdf");
            }
            // Same seen-resource step as the notes branch, applied to the section entry.
            try {
                sharedPrefs.addSeenResource(mBookSectionList.get(position).getID());
                onResourceClicked("Notes", false);
            } catch (Exception e) {
                Log.e("BookContentActivity", "Failed updating used resources", e);
            } finally {
                if (!sharedPrefs.getSeenResources().contains("," + mBookSectionList.get(position).getID() + ",")) {
                    sharedPrefs.addSeenResource(mBookSectionList.get(position).getID());
                }
            }

            // Section access is likewise updated only outside shop view, with false as the notes
            // flag.
            if (!mShopView) {
                updateSectionAccess(mBookSectionList.get(position).getID(), position, false);
            }
            map.put("id", mBookSectionList.get(position).getID());
            map.put("resId", mBookSectionList.get(position).getID());
            intent.putExtra(WonderPublishApp.keyId, mBookSectionList.get(position).getID());
            intent.putExtra(WonderPublishApp.keyResLink, mBookSectionList.get(position).getReference());
            intent.putExtra(WonderPublishApp.keyResName, mBookSectionList.get(position).getRescName());
            intent.putExtra("book", mBook);
            intent.putExtra("selectedChapter", selectedChapter);
            intent.putExtra("selectedReadSection", position);
            intent.putExtra("shopView", mShopView);
            intent.putExtra("notesAvailable", mBookSectionList.size());
        }
        // Sends the map to logActions with "read", the source tab, an empty viewFrom and the
        // resource ids.
        logActions(map);
        Date endTime = new Date();
        // Elapsed milliseconds are cut down to whole seconds, so 1500 ms is logged as 1.
        Log.e("BookContentActivity", "time taken to open read: " + TimeUnit.MILLISECONDS.toSeconds(endTime.getTime() - startTime.getTime()));
        // Clears any stored deep link that is not empty before the reader opens.
        if (WonderPrefs.getInstance(this).getDeepLink() != null && !WonderPrefs.getInstance(this).getDeepLink().toString().isEmpty()) {
            WonderPrefs.getInstance(this).setDeepLink(null);
        }
        // Parses each notification string as JSON. One whose resId matches, ignoring case, the
        // id of the opened resource sets the updated extra. A malformed string is logged
        // and skipped, so the remaining strings are still checked.
        if (this.notificationStrings != null && this.notificationStrings.size() > 0) {
            for (int i = 0; i < this.notificationStrings.size(); i++) {
                try {
                    JSONObject jsonObject = new JSONObject(this.notificationStrings.get(i));
                    if (jsonObject.has("resId")) {
                        if (jsonObject.getString("resId").equalsIgnoreCase(map.get("id"))) {
                            intent.putExtra("updated", true);
                        }
                    }
                } catch (JSONException e) {
                    Log.e("BookContentActivity", "JSONException", e);
                }
            }
        }
        // Starts the reader for a result, with request code 107.
        startActivityForResult(intent, READ_ACTIVITY_REQUEST);
    }

    /**
     * Builds a deep link for a chapter resource and opens a share chooser. The loading indicator
     * stays visible until link generation succeeds or fails. When mBook is null it is first loaded
     * from the local database, so the book title, description and image in the link come from that
     * record.
     */
    @Override
    public void shareResource(String id, String chapterId, String chapterTitle, String
            chapterImage, String chapterGrade, String activityType, String subActivityType) {
        bookLoadingIndicator.smoothToShow();
        // Hyphens are removed from the chapter id before comparing and linking, so "12-34" becomes
        // "1234".
        chapterId = chapterId.replace("-", "");
        // The link is marked secure when the book has an offer price other than null, empty,
        // "null" or "0.0". This is a string comparison, so "199.0" and "0" both count as secure,
        // while "0.0" does not.
        boolean isSecure = false;
        if (mBook != null) {
            if (mBook.getOfferPrice() != null && !mBook.getOfferPrice().isEmpty() &&
                    !mBook.getOfferPrice().equalsIgnoreCase("null") && !mBook.getOfferPrice().equalsIgnoreCase("0.0")) {
                isSecure = true;
            }
        } else {
            // Tries the user's own copy of the book first and falls back to the general book
            // table, using the "book id" intent extra. The database is closed once both lookups
            // are done.
            LibraryDataSource libraryDatabaseHandler = new LibraryDataSource(this, "WonderLibraryUserDB");
            libraryDatabaseHandler.openDatabase();
            mBook = libraryDatabaseHandler.getUserBook(getIntent().getStringExtra("book id"));
            if (mBook != null) {
                if (mBook.getOfferPrice() != null && !mBook.getOfferPrice().isEmpty() &&
                        !mBook.getOfferPrice().equalsIgnoreCase("null") && !mBook.getOfferPrice().equalsIgnoreCase("0.0")) {
                    isSecure = true;
                }
            } else {
                mBook = libraryDatabaseHandler.getBook(getIntent().getStringExtra("book id"));
                if (mBook.getOfferPrice() != null && !mBook.getOfferPrice().isEmpty() &&
                        !mBook.getOfferPrice().equalsIgnoreCase("null") && !mBook.getOfferPrice().equalsIgnoreCase("0.0")) {
                    isSecure = true;
                }
            }
            libraryDatabaseHandler.close();
        }
        // Uses selectedChapter when its id already matches. Otherwise it searches the chapters in
        // order and keeps the first match. If no chapter matches, the value stays 0, so the link
        // points at the first chapter.
        int savedChapter = 0;
        if (!mBook.getChapters().get(selectedChapter).getID().equalsIgnoreCase(chapterId)) {
            for (int i = 0; i < mBook.getChapters().size(); i++) {
                if (mBook.getChapters().get(i).getID().equalsIgnoreCase(chapterId)) {
                    savedChapter = i;
                    break;
                }
            }
        }else{
            savedChapter = selectedChapter;
        }
        // The shared web URL carries the book's display image as fileName and mBookId as id.
        String globalUrl = ApiEndpoints.shareBaseUrl + "&fileName="+mBook.getDisplayImage() +"&id="+mBookId;
        // Multiple-choice resources use the DeepLinkCreator constructor that takes no grade and no
        // sub-activity type. Every other type passes both.
        if (activityType.equalsIgnoreCase("Multiple Choice Questions")) {
            final DeepLinkCreator deepLinkCreator = new DeepLinkCreator(this, id, chapterId, String.valueOf(savedChapter), null, chapterImage, activityType, isSecure, mBook.getTitle(), globalUrl, mBook.getDescription());
            // Runs after link generation; the chooser is built from the generated URI as plain
            // text.
            deepLinkCreator.createDeepLink(new LinkGenerationListener() {
                @Override
                public void onLinkGenerationComplete(Uri deeplinkUrl) {

                    // Records packages already added, so an app with several matching share
                    // activities gets only one entry.
                    final List<String> appNames = new ArrayList<>();
                    Intent appIntent = new Intent(android.content.Intent.ACTION_SEND);
                    appIntent.setType("text/plain");
                    appIntent.putExtra(Intent.EXTRA_TEXT, deeplinkUrl.toString());

                    List<LabeledIntent> extraIntents;

                    // createChooser wraps appIntent as the chooser's EXTRA_INTENT. That wrapped
                    // intent is read back further down.
                    Intent openInChooser = Intent.createChooser(appIntent, "Choose..");

                    PackageManager packageManager = getPackageManager();
                    // Lists every activity that can receive a plain-text send, so the preferred
                    // apps below can be offered as initial entries.
                    List<ResolveInfo> resInfo = packageManager.queryIntentActivities(appIntent,
                            0);
                    extraIntents = new ArrayList<>();
                    for (int i = 0; i < resInfo.size(); i++) {
                        // Extract the label and repackage it in a LabeledIntent
                        ResolveInfo ri = resInfo.get(i);
                        String packageName = ri.activityInfo.packageName;

                        // Only packages whose names contain one of the fixed fragments become
                        // extra entries. All other handlers still appear in the chooser's normal
                        // list.
                        if (packageName.contains("whatsapp") ||
                                packageName.contains("facebook") || packageName.contains("telegram")
                                || packageName.contains("com.google.android.apps.docs")) {
                            if (!appNames.contains(packageName)) {
                                appNames.add(packageName);
                                // Points appIntent at this activity before it is wrapped, so the
                                // labeled entry opens that app directly.
                                appIntent.setComponent(new ComponentName(
                                        packageName, ri.activityInfo.name));

                                extraIntents.add(new LabeledIntent(appIntent, packageName,
                                        ri.loadLabel(packageManager), ri.icon));
                            }
                        }

                    }

                    // Reads the component package of the wrapped intent. Any extra entry from the
                    // same package is removed, so an app is not offered twice.
                    Bundle bundle = openInChooser.getExtras();
                    String pkgName = "";
                    if (bundle != null) {
                        if (openInChooser.getExtras().get(Intent.EXTRA_INTENT) != null) {
                            Intent intentObject = (Intent) openInChooser.getExtras().get(Intent.EXTRA_INTENT);
                            if (intentObject != null && intentObject.getComponent() != null) {
                                pkgName = intentObject.getComponent().getPackageName();
                            }
                        }

                    }
                    if (!pkgName.isEmpty()) {
                        for (Iterator<LabeledIntent> iterator = extraIntents.iterator(); iterator.hasNext(); ) {
                            LabeledIntent intent = iterator.next();
                            if (pkgName.equalsIgnoreCase(intent.getSourcePackage())) {
                                iterator.remove();
                            }
                        }
                    }
                    // convert intent list to array
                    LabeledIntent[] extraIntentsArray = extraIntents.toArray(new LabeledIntent[extraIntents.size()]);
                    // The remaining labeled intents go to the top of the chooser as initial
                    // entries.
                    openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntentsArray);

                    startActivity(openInChooser);
                    // The indicator is hidden only after the chooser has started.
                    bookLoadingIndicator.smoothToHide();
                }

                @Override
                public void onLinkGenerationFailure(String errorMessage) {
                    // A failure only hides the indicator; no message is shown and nothing is
                    // retried.
                    bookLoadingIndicator.smoothToHide();
                }
            });
        } else {
            // Non-MCQ path, which also passes chapterGrade and subActivityType to the link. From
            // here the chooser is built exactly as in the MCQ branch.
            final DeepLinkCreator deepLinkCreator = new DeepLinkCreator(this, id, chapterId, String.valueOf(savedChapter), null, chapterImage, chapterGrade, activityType, subActivityType, isSecure, mBook.getTitle(), globalUrl, mBook.getDescription());
            deepLinkCreator.createDeepLink(new LinkGenerationListener() {
                @Override
                public void onLinkGenerationComplete(Uri deeplinkUrl) {

                    // Deduplicates packages for the extra chooser entries, as in the MCQ branch.
                    final List<String> appNames = new ArrayList<>();
                    Intent appIntent = new Intent(android.content.Intent.ACTION_SEND);
                    appIntent.setType("text/plain");
                    appIntent.putExtra(Intent.EXTRA_TEXT, deeplinkUrl.toString());

                    List<LabeledIntent> extraIntents;

                    Intent openInChooser = Intent.createChooser(appIntent, "Choose..");

                    PackageManager packageManager = getPackageManager();
                    List<ResolveInfo> resInfo = packageManager.queryIntentActivities(appIntent,
                            0);
                    extraIntents = new ArrayList<>();
                    for (int i = 0; i < resInfo.size(); i++) {
                        // Extract the label and repackage it in a LabeledIntent
                        ResolveInfo ri = resInfo.get(i);
                        String packageName = ri.activityInfo.packageName;

                        // Same package-fragment filter as in the MCQ branch.
                        if (packageName.contains("whatsapp") ||
                                packageName.contains("facebook") || packageName.contains("telegram")
                                || packageName.contains("com.google.android.apps.docs")) {
                            if (!appNames.contains(packageName)) {
                                appNames.add(packageName);
                                appIntent.setComponent(new ComponentName(
                                        packageName, ri.activityInfo.name));

                                extraIntents.add(new LabeledIntent(appIntent, packageName,
                                        ri.loadLabel(packageManager), ri.icon));
                            }
                        }

                    }

                    // Removes extra entries from the wrapped intent's package, matching the MCQ
                    // branch.
                    Bundle bundle = openInChooser.getExtras();
                    String pkgName = "";
                    if (bundle != null) {
                        if (openInChooser.getExtras().get(Intent.EXTRA_INTENT) != null) {
                            Intent intentObject = (Intent) openInChooser.getExtras().get(Intent.EXTRA_INTENT);
                            if (intentObject != null && intentObject.getComponent() != null) {
                                pkgName = intentObject.getComponent().getPackageName();
                            }
                        }

                    }
                    if (!pkgName.isEmpty()) {
                        for (Iterator<LabeledIntent> iterator = extraIntents.iterator(); iterator.hasNext(); ) {
                            LabeledIntent intent = iterator.next();
                            if (pkgName.equalsIgnoreCase(intent.getSourcePackage())) {
                                iterator.remove();
                            }
                        }
                    }
                    // convert intent list to array
                    LabeledIntent[] extraIntentsArray = extraIntents.toArray(new LabeledIntent[extraIntents.size()]);
                    openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntentsArray);

                    startActivity(openInChooser);
                    bookLoadingIndicator.smoothToHide();
                }

                @Override
                public void onLinkGenerationFailure(String errorMessage) {
                    // On failure the indicator is hidden and the share ends quietly.
                    bookLoadingIndicator.smoothToHide();
                }
            });
        }
    }


    /**
     * Returns the word in title case or lower case; showNoNetDialog always asks for lower case.
     */
    private String getSolutionsOrWeblinks(boolean caps) {
        if (caps) return "Solutions";
        return "solutions";
    }

    /**
     * Moves the pager back to page 0.
     */
    public void showAllTab() {
        mSectionsViewPager.setCurrentItem(0);
    }

    /**
     * Shows the Play Services error dialog for the given status code, with request code 1002.
     */
    void showGooglePlayServicesAvailabilityErrorDialog(
            final int connectionStatusCode) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        Dialog dialog = apiAvailability.getErrorDialog(
                BookContentActivity.this,
                connectionStatusCode,
                REQUEST_GOOGLE_PLAY_SERVICES);
        dialog.show();
    }

    /**
     * Shows a "No Internet" alert whose message depends on the option, matched ignoring case. A
     * null or unknown option shows nothing. Every dialog cannot be cancelled and closes only
     * through its positive button.
     */
    public void showNoNetDialog(String option) {
        AlertDialog.Builder builder;
        // On API 22 and above the builder uses the device-default light alert theme; older
        // versions use the default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        if (option != null && option.equalsIgnoreCase("add_resource")) {
            builder.setTitle("No Internet")
                    .setMessage("Adding resources will work only when you are online.")
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .show();
        } else if (option != null && option.equalsIgnoreCase("add_revision")) {
            builder.setTitle("No Internet")
                    .setMessage("Adding revisions will work only when you are online.")
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .show();
        } else if (option != null && option.equalsIgnoreCase("add_video")) {
            builder.setTitle("No Internet")
                    .setMessage("Adding videos will work only when you are online.")
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .show();
        } else if (option != null && option.equalsIgnoreCase("add_solution")) {
            // The message takes its lower-case noun from getSolutionsOrWeblinks.
            builder.setTitle("No Internet")
                    .setMessage("Adding " + getSolutionsOrWeblinks(false) + " will work only when you are online.")
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .show();
        } else if (option != null && option.equalsIgnoreCase("view_video")) {
            builder.setTitle("No Internet")
                    .setMessage("Adding videos will work only when you are online.")
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .show();
        } else if (option != null && option.equalsIgnoreCase("view_solution")) {
            // Uses the same lower-case noun and wording as the "add_solution" case.
            builder.setTitle("No Internet")
                    .setMessage("Adding " + getSolutionsOrWeblinks(false) + " will work only when you are online.")
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Turns single taps on RecyclerView rows into onItemClick calls without taking over the touch
     * stream.
     */
    public static class ChapterListItemClickListener implements RecyclerView.OnItemTouchListener {
        private final OnItemClickListener mListener;
        GestureDetector mGestureDetector;

        public interface OnItemClickListener {
            void onItemClick(View view, int position);
        }

        ChapterListItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            // The detector returns true only from onSingleTapUp, so scrolls, flings and long
            // presses never count as a click.
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            // All three checks must pass: a row lies under the finger, a listener exists, and the
            // detector saw a tap-up; the position passed on is whatever view.i0 returns for that
            // child.
            if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            // Returning false lets the RecyclerView keep handling the event, so scrolling still
            // works after a tap is reported.
            return false;
        }

        @Override public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) { }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) { }
    }

    /**
     * Asks only for a video link; the title field is hidden because RetrieveVideoTitleTask looks
     * the title up.
     */
    public class AddVideoDialog {
        EditText videoTitleEditText;

        public void showDialog(Activity activity){
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(R.layout.add_video_dialog);

            videoUrlEditText = dialog.findViewById(R.id.videourledittext);
            videoTitleEditText = dialog.findViewById(R.id.videotitleedittext);
            videoTitleEditText.setVisibility(View.GONE);
            addVideoBtn = dialog.findViewById(R.id.addvideobtn);
            cancelVideoBtn = dialog.findViewById(R.id.cancelvideobtn);

            addVideoBtn.setOnClickListener(view -> {
                // Empty input and text failing Patterns.WEB_URL both keep the dialog open with a
                // field error, so the task never receives empty input from here.
                if(videoUrlEditText.getText().toString().isEmpty()){
                    videoUrlEditText.setError("Cannot be empty");
                }else{
                    videoUrl = videoUrlEditText.getText().toString();
                    if(Patterns.WEB_URL.matcher(videoUrl).matches()){
                        Uri.parse(videoUrl);
                        bookLoadingIndicator.smoothToShow();
                        // The task starts before the dialog is dismissed; the indicator stays
                        // visible until the task's onPostExecute.
                        new RetrieveVideoTitleTask().execute(videoUrl);

                        dialog.dismiss();
                        videoFloatingActionMenu.close(true);
                    }else{
                        videoUrlEditText.setError("Enter valid link");
                    }
                }
            });

            cancelVideoBtn.setOnClickListener(view -> {
                dialog.dismiss();
                // Returns to the first page only when the dialog came from the All tab and the
                // screen is not in All-tab-only mode; isFromAllTab is reset on every cancel either
                // way.
                if(isFromAllTab && !showOnlyAllTab){
                    mSectionsViewPager.setCurrentItem(0, false);
                }
                isFromAllTab = false;
            });

            dialog.show();
        }

        String videoUrl, videoTitle;
        EditText videoUrlEditText;
        TextView addVideoBtn,cancelVideoBtn;
    }

    /**
     * Web-link version of the video dialog, with the same validation and cancel rules;
     * RetrieveWebLinkTitleTask finds the page title.
     */
    public class AddWebRefDialog {
        EditText webLinkTitleEditText;

        public void showDialog(Activity activity){
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(R.layout.add_weblink_dialog);

            webLinkUrlEditText = dialog.findViewById(R.id.webrefurledittext);
            webLinkTitleEditText = dialog.findViewById(R.id.webreftitleedittext);
            webLinkTitleEditText.setVisibility(View.GONE);
            addWebLinkBtn = dialog.findViewById(R.id.addwebrefbtn);
            cancelWebLinkBtn = dialog.findViewById(R.id.cancelvideobtn);

            addWebLinkBtn.setOnClickListener(view -> {
                if(webLinkUrlEditText.getText().toString().isEmpty()){
                    webLinkUrlEditText.setError("Cannot be empty");
                }else{
                    webLinkUrl = webLinkUrlEditText.getText().toString();
                    if(Patterns.WEB_URL.matcher(webLinkUrl).matches()){
                        bookLoadingIndicator.smoothToShow();
                        new RetrieveWebLinkTitleTask().execute(webLinkUrl);

                        dialog.dismiss();
                        webFloatingActionMenu.close(true);
                    }else{
                        webLinkUrlEditText.setError("Enter valid link");
                    }
                }
            });

            cancelWebLinkBtn.setOnClickListener(view -> {
                dialog.dismiss();
                if(isFromAllTab && !showOnlyAllTab){
                    mSectionsViewPager.setCurrentItem(0, false);
                }
                isFromAllTab = false;
            });

            dialog.show();
        }


        String webLinkUrl;
        EditText webLinkUrlEditText;
        TextView addWebLinkBtn,cancelWebLinkBtn;
    }

    /**
     * Extracts a YouTube video id, fetches its title and registers it as a "Reference Videos"
     * resource. It returns null for an invalid link or any failure, an empty object when the
     * server gives no response, and otherwise the server's JSON.
     */
    private class RetrieveVideoTitleTask extends AsyncTask<String, Void, JSONObject> {

        private Exception exception;

        protected JSONObject doInBackground(String... strings) {
            // Starts as an empty object rather than null, so a null server response reaches
            // onPostExecute as the showError case and not as an invalid link.
            JSONObject jsonResponse = new JSONObject();
            try {
                String magnetLink = strings[0];
                Log.d("BookContentActivity", "video link: " + magnetLink);
                URL url = null;

                // The YouTube oEmbed request URL is only built here; it is read inside the
                // resourceName put below, and only when an id was found.
                url = new URL("https://www.youtube.com/oembed?url="+strings[0]+"&format=json");
                String videoId = "";

                // The lookbehind matches the text right after a marker such as "watch?v=",
                // "embed/", "youtu.be/" or "/v/" and takes everything up to the first '#', '&',
                // '?' or newline. For example, "...watch?v=abc123&t=10" yields "abc123" and
                // "youtu.be/xyz?si=q" yields "xyz".
                String pattern = "(?<=watch\\?v=|/videos/|embed\\/|youtu.be\\/|\\/v\\/|\\/e\\/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%2F|youtu.be%2F|%2Fv%2F)[^#\\&\\?\\n]*";

                Pattern compiledPattern = Pattern.compile(pattern);
                Matcher matcher = compiledPattern.matcher(magnetLink);

                // Only the first match is used; with no match videoId stays empty.
                if (matcher.find()) {
                    videoId = matcher.group();
                    Log.d("BookContentActivity", "video link: " + magnetLink);
                }

                // Without an id the task returns null before any network call, and onPostExecute
                // reports an invalid URL.
                if(videoId != null && !videoId.isEmpty()) {

                    HashMap<String, String> hashMap = new HashMap<>();
                    // The extracted id, not the full link, is sent as the link.
                    hashMap.put("link", videoId);
                    hashMap.put("resourceType", "Reference Videos");
                    hashMap.put("chapterId", mChapterId);
                    // Reads the oEmbed JSON and takes its "title"; a network error or a response
                    // without "title" throws, and the catch turns that into null.
                    hashMap.put("resourceName", new JSONObject(IOUtils.toString(url, StandardCharsets.UTF_8)).getString("title"));
                    hashMap.put("from", "app");
                    hashMap.put("siteId", WonderPublishApp.siteId);
                    WpHttpClient wpHttpClient = new WpHttpClient(ApiEndpoints.ADD_LINK, hashMap, "POST");
                    wpHttpClient.run();

                    respJson = wpHttpClient.getResponse();
                    Log.e("BookContentActivity", "respJson: " + respJson);
                    if(respJson != null){
                        jsonResponse = respJson;
                    }
                }else{
                    return null;
                }

            } catch (Exception e) {
                // Every exception, whether network or JSON, becomes a null result and therefore
                // the invalid-URL message.
                this.exception = e;

                return null;
            }
            return jsonResponse;
        }

        /**
         * Null shows the invalid-URL snack bar with an OK dismiss action, an empty object calls
         * showError(-1), and an object with resId logs an analytics event, shows the success snack
         * bar and reloads resources. A non-empty object without resId only hides the indicator.
         */
        protected void onPostExecute(JSONObject jsonObject) {
            Log.d("BookContentActivity", "video add resp: " + jsonObject);
            bookLoadingIndicator.smoothToHide();
            if(jsonObject == null){
                customSnackBar.showWithAction( getString(R.string.invalid_url), "OK", Snackbar.LENGTH_INDEFINITE, () -> {
                    customSnackBar.dismiss();
                });
            }else if(jsonObject.length() < 1){
                customSnackBar.showError(-1);
            }else{
                if(jsonObject.has("resId")){
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME,"ResId: "+ jsonObject.getString("resId"));
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE,"add_video_link");
                        mFirebaseAnalytics.logEvent("Add_Video_Link_Clicked",bundle);
                        customSnackBar.showWithAction( getString(R.string.resource_added_to_chapter), "OK", Snackbar.LENGTH_INDEFINITE, () -> {
                            customSnackBar.dismiss();
                        });

                        Log.d("BookContentActivity", "resId: " + jsonObject.getString("resId"));
                        // Set before getUserAddedResources(true) runs, so the flag is already true
                        // during that reload.
                        refreshVideo = true;
                        getUserAddedResources(true);
                    } catch (JSONException e) {
                        Log.e("BookContentActivity","JSONException", e);
                    }
                }
            }
        }
    }

    /**
     * Fetches the linked page, picks a title and registers the link as a "Reference Web Links"
     * resource.
     */
    private class RetrieveWebLinkTitleTask extends AsyncTask<String, Void, JSONObject> {

        private Exception exception;

        protected JSONObject doInBackground(String... strings) {
            // Starts as null, unlike the video task, so a missing server response gives the same
            // invalid-URL message as a bad link.
            JSONObject jsonResponse = null;
            try {
                String magnetLink = strings[0];
                Log.d("BookContentActivity", "web ref link: " + magnetLink);
                String title = "";
                // Google search links are never fetched or posted; the task then returns null and
                // the invalid-URL message appears.
                if(magnetLink != null && !magnetLink.contains("www.google.com/search?")) {
                    Document doc = Jsoup.connect(magnetLink).get();
                    Elements metaOgTitle = doc.select("meta[property=og:title]");
                    // The og:title meta tag is preferred; without it, doc.title() supplies the title.
                    if (metaOgTitle != null && metaOgTitle.size() > 0) {
                        title = metaOgTitle.attr("content");
                        Log.d("BookContentActivity", "web ref link title: " + title);
                    } else {
                        title = doc.title();
                        Log.d("BookContentActivity", "web ref link title: " + title);
                    }

                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("link", magnetLink);
                    hashMap.put("resourceType", "Reference Web Links");
                    hashMap.put("chapterId", mChapterId);
                    // Titles longer than 50 characters are cut to their first 50; for example, a
                    // 72-character title is sent as characters 0 to 49, and a 50-character one is
                    // sent unchanged.
                    if(title != null && !title.equalsIgnoreCase("") && title.length() > 50){
                        title = title.substring(0, 50);
                    }
                    // An empty title falls back to chapterName, so resourceName is always sent.
                    if(title != null && !title.equalsIgnoreCase("")) {
                        hashMap.put("resourceName", title);
                    }else{
                        hashMap.put("resourceName", chapterName);
                    }
                    hashMap.put("from", "app");
                    hashMap.put("siteId", WonderPublishApp.siteId);
                    WpHttpClient wpHttpClient = new WpHttpClient(ApiEndpoints.ADD_LINK, hashMap, "POST");
                    wpHttpClient.run();
                    respJson = wpHttpClient.getResponse();
                    Log.e("BookContentActivity", "respJson: " + respJson);
                    if (respJson != null) {
                        jsonResponse = respJson;
                    }
                }

            } catch (Exception e) {
                this.exception = e;

                return null;
            }
            return jsonResponse;
        }

        /**
         * Same three outcomes as the video task, but success logs "Add_Solution_Clicked", shows
         * solution_added_to_chapter and sets refreshWebLink.
         */
        protected void onPostExecute(JSONObject jsonObject) {
            Log.d("BookContentActivity", "web link add resp: " + jsonObject);
            bookLoadingIndicator.smoothToHide();
            if (jsonObject == null) {
                customSnackBar.showWithAction(getString(R.string.invalid_url), "OK", Snackbar.LENGTH_INDEFINITE, () -> {
                    customSnackBar.dismiss();
                });
            } else if (jsonObject.length() < 1) {
                customSnackBar.showError(-1);
            } else {
                if (jsonObject.has("resId")) {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "ResId: " + jsonObject.getString("resId"));
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "add_solution");
                        mFirebaseAnalytics.logEvent("Add_Solution_Clicked", bundle);
                        customSnackBar.showWithAction(getString(R.string.solution_added_to_chapter), "OK", Snackbar.LENGTH_INDEFINITE, () -> {
                            customSnackBar.dismiss();
                        });

                        Log.d("BookContentActivity", "resId: " + jsonObject.getString("resId"));
                        refreshWebLink = true;
                        getUserAddedResources(true);
                    } catch (JSONException e) {
                        Log.e("BookContentActivity", "JSONException", e);
                    }
                }
            }
        }
    }

    /**
     * Sends a request with the given Google account credential; any failure goes through
     * cancel(true) to onCancelled.
     */
    private class MakeRequestTask extends AsyncTask<Void, Void, List<String>> {
        private com.google.api.services.youtube.YouTube mService = null;
        private Exception mLastError = null;

        MakeRequestTask(GoogleAccountCredential credential) {
            HttpTransport transport = new com.google.api.client.http.javanet.NetHttpTransport();
            com.google.api.client.json.gson.GsonFactory jsonFactory = com.google.api.client.json.gson.GsonFactory.getDefaultInstance();
            mService = new com.google.api.services.youtube.YouTube.Builder(transport, jsonFactory, credential)
                    .setApplicationName("Example Reader")
                    .build();
        }

        /**
         * Background task to call YouTube Data API.
         * @param params no parameters needed for this task.
         */
        @Override
        protected List<String> doInBackground(Void... params) {
            try {
                return getDataFromApi();
            } catch (Exception e) {
                // The error is stored before cancel(true), because onCancelled, which then runs
                // instead of onPostExecute, decides what to show from mLastError.
                mLastError = e;
                cancel(true);
                return null;
            }
        }

        /**
         * Fetch information about a YouTube channel.
         * @return List of Strings containing information about the channel.
         * @throws IOException
         */
        private List<String> getDataFromApi() throws IOException {
            List<String> channelInfo = new ArrayList<String>();
            com.google.api.services.youtube.model.ChannelListResponse result = mService.channels().list(Arrays.asList("snippet,contentDetails,statistics"))
                    .setForUsername("SAMPLE CHANNEL")
                    .execute();
            List<com.google.api.services.youtube.model.Channel> channels = result.getItems();
            // When no list comes back, the empty channelInfo is returned and onPostExecute shows
            // the no-results toast.
            if (channels != null) {
                com.google.api.services.youtube.model.Channel channel = channels.get(0);
                new StringBuilder().append("This channel's ID is ").append(channel.getId()).append(". Its title is '");
                channel.getSnippet();
                // Reading the channel title always fails here.
                throw null;
            }
            return channelInfo;
        }


        @Override
        protected void onPreExecute() { }

        @Override
        protected void onPostExecute(List<String> output) {
            // A null or empty list shows a "No results returned" toast through the application
            // context.
            if (output == null || output.size() == 0) {
                Toast.makeText(application,"No results returned", Toast.LENGTH_SHORT).show();
            } else {
                output.add(0, "Data retrieved using the YouTube Data API:");
            }
        }

        @Override
        protected void onCancelled() {
            if (mLastError != null) {
                // A Google Play services problem opens the availability dialog for its connection
                // status code.
                if (mLastError instanceof GooglePlayServicesAvailabilityIOException) {
                    showGooglePlayServicesAvailabilityErrorDialog(
                            ((GooglePlayServicesAvailabilityIOException) mLastError)
                                    .getConnectionStatusCode());
                } else if (mLastError instanceof UserRecoverableAuthIOException) {
                    // A recoverable auth error launches the intent it carries; the result returns
                    // to this activity under request code 1001.
                    startActivityForResult(
                            ((UserRecoverableAuthIOException) mLastError).getIntent(),
                            REQUEST_AUTHORIZATION);
                } else {
                    Log.e("BookContentActivity","The following error occurred: " + mLastError.getMessage(), mLastError);
                }
            } else {
                // A null mLastError means the task was cancelled without a recorded failure, so
                // only the request_cancelled toast is shown.
                Toast.makeText(application,R.string.request_cancelled, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
