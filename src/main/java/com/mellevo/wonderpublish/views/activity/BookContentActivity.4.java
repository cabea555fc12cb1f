/*
 * Shows one book's chapters and their content sections. init reads the launch intent (chapter
 * index, chapter name and id, last-read and deep-link flags), wires the toolbar, tab layout,
 * bottom sheets and the two floating action menus, loads the WonderBook from the intent or the
 * local library database, and then requests the selected chapter's content. Many fields are
 * static, so the data-availability and refresh flags are shared by every instance and read by the
 * tab listener to pick which floating menu shows. Chapter clicks either raise the add-to-library
 * sheet in shop view or reload content through loadSelectedChapter, and each button handler
 * forwards to one helper call.
 */
package com.mellevo.wonderpublish.views.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderBookChapter;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.utils.CustomViewPager;
import com.mellevo.wonderpublish.utils.FlavorSettings;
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
import java.util.Arrays;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the interaction listeners of every content fragment it hosts, plus the revision
 * fragment's no-internet listener, so those fragments can call back into this activity.
 */
public class BookContentActivity extends BaseActivity implements View.OnClickListener,
        ChapterSectionsFragment.OnFragmentInteractionListener, ChapterActivitiesFragment.OnFragmentInteractionListener,
        VideoLinksFragment.OnFragmentInteractionListener, WebLinksFragment.OnFragmentInteractionListener,
        FlashCardFragment.OnFragmentInteractionListener, RevisionFragment.OnFragmentInteractionListener,
        QAFragment.OnFragmentInteractionListener, ShareNotesFragment.OnFragmentInteractionListener,
        AllElementsFragment.OnFragmentInteractionListener, AllElementsFragmentWA.OnFragmentInteractionListener,
        RevisionFragment.noInternetListener{


    private FirebaseAnalytics mFirebaseAnalytics;

    private RelativeLayout mChapterBottomSheetLayout;
    private RelativeLayout mAddToLibraryBottomsheet;
    /**
     * Public and static, read from the show_only_all_tab boolean resource during init, so other
     * classes can see it without holding this instance.
     */
    public static boolean showOnlyAllTab;

    private BottomSheetBehavior loginBottomSheetBehavior;

    private RelativeLayout mLibraryLoginBottomSheet;

    public String toScreen;

    private ImageView mChapterSelectorImageView;
    private Toolbar mLibraryBookSectionsToolbar;
    private CustomViewPager mSectionsViewPager;
    private TabLayout mLibraryBookSectionsTabLayout;
    /**
     * Static, so the list is shared across instances; init replaces it with a new empty list each
     * time it runs.
     */
    private static List<WonderBookChapter> mBookChapterList;
    private RecyclerView mChapterListRecyclerView;
    private static RecyclerView.LayoutManager mLayoutManager;
    private static Context mContext;

    /**
     * Set in init either from the "library book" serializable extra or from a database lookup by
     * the "book id" extra.
     */
    private static WonderBook mBook;
    /**
     * Comes from the "book id" extra in shop view, otherwise from the loaded book's getID().
     */
    private static String mBookId;
    /**
     * Index of the current chapter, defaulting to 0 when the intent has no "selectedChapter"
     * extra, and updated on every chapter click outside shop view.
     */
    private int selectedChapter;
    private String chapterName, chapterId;
    private boolean isFromLastRead, isDeepLinked;
    private TextView mBookName;
    private static AVLoadingIndicatorView bookLoadingIndicator;
    /**
     * The tab listener shows the video floating menu on the videos tab only while this is true.
     */
    private static boolean videoDataAvailable = false;
    /**
     * Together with qaAvailable, decides whether the web floating menu appears on the solutions
     * tab.
     */
    private static boolean webLinkDataAvailable = false;
    /**
     * Reset to false whenever a chapter is loaded or certain tabs are selected.
     */
    private static boolean refreshVideo = false;
    private static boolean refreshWebLink = false;
    private static boolean qaAvailable = false;


    private static FloatingActionButton videoAddButton;
    private static FloatingActionButton videoSearchButton;
    private static FloatingActionMenu videoFloatingActionMenu;


    private static FloatingActionButton webLinkAddButton;
    private static FloatingActionButton webRefSearchButton;
    private static FloatingActionButton webWorsheetsBtn;
    private static FloatingActionButton webQuestionsBtn;
    private static FloatingActionMenu webFloatingActionMenu;

    /**
     * Static switch between shop view and library view; it decides the visibility flags on
     * WonderPublishApplication, how the book is loaded, whether chapter access is updated, and
     * what a chapter click does.
     */
    private static boolean mShopView;

    private com.android.wslibrary.prefs.WonderPrefs sharedPrefs;

    /**
     * OAuth2 credential built in init from the single scope in SCOPES, with exponential back-off
     * for retries.
     */
    private GoogleAccountCredential mCredential;

    private static final String[] SCOPES = {"https://www.googleapis.com/auth/youtube.readonly"};

    private TextView mActionBarTitle;
    private TextView titleText;
    private Button addToLibraryBtn;
    private TextView addToLibraryTxt;

    private RelativeLayout userResourceUpdateView;

    /**
     * Its foreground drawable is the dimming layer whose alpha the login sheet callback changes.
     */
    private FrameLayout mainLayout;

    private TextView mLogin, mSignup;
    /**
     * animationLeft is started, with fill-after set, every time the chapter sheet collapses, so
     * the selector arrow keeps its final rotation.
     */
    private Animation animationRight,animationLeft;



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
        loginBottomSheetBehavior.O(new BottomSheetBehavior.BottomSheetCallback() {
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

                // Each branch compares the string form of tab.g(), ignoring case, with a localized
                // label. The "Assignments" and "All" branches compare with fixed English text
                // instead.
                if (tab.g().toString().equalsIgnoreCase(getString(R.string.videos_chapter))) {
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

                } else if (tab.g().toString().equalsIgnoreCase(getString(R.string.solutions_chapter))) {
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

                } else if (tab.g().toString().equalsIgnoreCase(getString(R.string.read_chapter))) {

                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Read");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "ChapterId: "+chapterId);
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "screen");
                    mFirebaseAnalytics.logEvent("Navigate_Read", bundle);

                    // Tabs that have no add or search actions hide both floating menus.
                    webFloatingActionMenu.setVisibility(View.GONE);
                    videoFloatingActionMenu.setVisibility(View.GONE);

                } else if (tab.g().toString().equalsIgnoreCase(getString(R.string.revision_chapter))) {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Revision");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "ChapterId: "+chapterId);
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "screen");
                    mFirebaseAnalytics.logEvent("Navigate_Revision", bundle);

                    webFloatingActionMenu.setVisibility(View.GONE);
                    videoFloatingActionMenu.setVisibility(View.GONE);

                } else if (tab.g().toString().equalsIgnoreCase(getString(R.string.objective_types_chapter))) {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Practice");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "ChapterId: "+chapterId);
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "screen");
                    mFirebaseAnalytics.logEvent("Navigate_Practice", bundle);
                    webFloatingActionMenu.setVisibility(View.GONE);
                    videoFloatingActionMenu.setVisibility(View.GONE);
                } else if (tab.g().toString().equalsIgnoreCase("Assignments")) {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Assignments");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "ChapterId: "+chapterId);
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "screen");
                    mFirebaseAnalytics.logEvent("Navigate_Assignments", bundle);
                    webFloatingActionMenu.setVisibility(View.GONE);
                    videoFloatingActionMenu.setVisibility(View.GONE);
                } else if (tab.g().toString().equalsIgnoreCase("All")) {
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
            getSupportActionBar().D(chapterName);
            getSupportActionBar().w(true);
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
        com.mellevo.wonderpublish.R(0);
        chapterBottomSheetBehavior.T(BottomSheetBehavior.STATE_COLLAPSED);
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
            chapterBottomSheetBehavior.O(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                    if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        mChapterSelectorImageView.startAnimation(animationLeft);
                        animationLeft.setFillAfter(true);
                    }
                }

                @Override
                public void onSlide(View bottomSheet, float slideOffset) {

                }
            });
            mChapterSelectorImageView.startAnimation(animationLeft);
            animationLeft.setFillAfter(true);
            com.mellevo.wonderpublish.R(0);
            chapterBottomSheetBehavior.T(BottomSheetBehavior.STATE_COLLAPSED);
            BottomSheetBehavior.from(mAddToLibraryBottomsheet).T(BottomSheetBehavior.STATE_EXPANDED);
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

}
