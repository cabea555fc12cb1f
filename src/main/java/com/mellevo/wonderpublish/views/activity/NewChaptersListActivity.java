/*
 * Shows one book's chapters as an expandable list, either as a shop preview or as a library book,
 * and handles buying the whole book or a single chapter. onCreate reads the intent extras and init
 * settles shop versus library mode, then calls getChaptersList, whose response is parsed by
 * PrepareChapterList off the main thread before setExpandableListView builds the adapter. Tapping
 * a chapter fetches its details through getChapterContent, which stores content kinds in
 * chaptersMap, keyed by chapter name, and the raw response in chapterResponseObjectMap, keyed by
 * position. Static refresh flags set by the add-resource callbacks go to requestChapterDetails and
 * decide whether a chapter row is redrawn. Checkout results come back through onPaymentSuccess and
 * onPaymentError.
 */
package com.mellevo.wonderpublish.views.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.callbacks.AvailabilityListener;
import com.android.wslibrary.callbacks.BookResultListener;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.ChapterApi;
import com.android.wslibrary.chapter.LibraryRepository;
import com.android.wslibrary.chapter.PaymentApi;
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.models.ChapterElementsModel;
import com.android.wslibrary.models.ChapterItem;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderQuizFinder;
import com.android.wslibrary.prefs.WonderPrefs;
import com.android.wslibrary.processing.WSResponseParser;
import com.android.wslibrary.processing.WsUtils;
import com.android.wslibrary.util.ServerTimeHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.reflect.TypeToken;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.utils.AddResourceHelper;
import com.mellevo.wonderpublish.utils.FlavorSettings;
import com.mellevo.wonderpublish.utils.WonderPublishApp;
import com.mellevo.wonderpublish.webinterface.ListClickListener;
import com.mellevo.wonderpublish.views.AddSharedResources;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.adapters.NewChapterListAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the Checkout library's PaymentResultListener, so the result of any checkout opened by
 * startPayment is delivered to onPaymentSuccess or onPaymentError on this activity.
 */
public class NewChaptersListActivity extends BaseActivity implements PaymentResultListener {
  private static final String TAG = NewChaptersListActivity.class.getName();
  /**
   * Set to true by checkDataAvailability when any result carries a test start date; it is static,
   * so the value is shared by every instance of this activity within the process.
   */
  private static boolean isTest = false;
  /**
   * Maps each chapter name to the content kinds found for it, in list order. A null value means
   * the chapter's details were not fetched yet, which onGroupClick uses to decide whether to call
   * getChapterContent. Chapters with equal names share one key.
   */
  private LinkedHashMap<String, List<String>> chaptersMap;
  /**
   * Snapshot of chaptersMap's keys taken in setExpandableListView; an adapter position is turned
   * into a chaptersMap key through this list.
   */
  private List<String> chaptersNames;
  private WonderPrefs sharedPrefs;
  private ShimmerFrameLayout shimmerLayout;
  /**
   * Chapters in server order. The index into this list is the position used by the adapter,
   * chapterResponseObjectMap, chapterWiseQuizMap and resourceAddedTo.
   */
  private List<ChapterItem> chaptersModelList;
  /**
   * True unless the stored access token is null or the literal text nil, both of which are treated
   * as logged out.
   */
  private boolean isLoggedIn;
  private Toolbar mToolbar;
  private WonderBook mBook;
  private Set<String> updatedChaptersIdSet;
  /**
   * JSON objects with a chapterId each, marking chapters with new content. Filled from the intent
   * extra or from stored notifications, handed to the adapter, and trimmed when such a chapter is
   * opened.
   */
  private JSONArray updatedChapterId;
  private MainActivity mainActivity;

  /**
   * Chapter position to that chapter's multiple-choice items, built by checkDataAvailability and
   * used by silentDownloadTestSeries to prefetch tests that have not started yet.
   */
  private HashMap<Integer, List<ChapterElementsModel>> chapterWiseQuizMap;
  private String chapterDeatilsObject;
  private List<String> notificationStrings;
  /**
   * Public and static, so code outside this class can set it; onResume then reloads the chapter
   * stored in resourceAddedTo, and getChapterContent clears it after redrawing that row.
   */
  public static boolean refreshChapterContent;
  /**
   * Static refresh flags set after the user adds a video, web link or revision. Any of them makes
   * getChapterContent pass true to requestChapterDetails, and each is cleared once its row has
   * been redrawn.
   */
  private static boolean refreshVideo;
  private static boolean refreshWebLink;
  private static boolean refreshRevision;
  private static boolean chapterUpdated;
  private static boolean localVideo;
  private static boolean localWebLink;

  private String usedResStr;
  private String mPaymentId;
  private String mBookId;
  private String mBookName;
  private String mBookValue;
  private String mBookPrice;
  private String mAuthorName;
  private String mCoverImage;
  private String selectedChapterName;
  private AVLoadingIndicatorView chapterLoader;
  private FrameLayout buyNowFrameBtn;

  private boolean isFromBookDetails;
  private FrameLayout bookDetails;
  private boolean isBookBought;

  private LinearLayout bookExpiryLayout;
  private String bookExpiryDate;
  private TextView bookExpiryDateText;
  private FlavorSettings flavorsSettingHelper;

  /**
   * Written on every call of checkDataAvailability, so they describe only the chapter whose
   * details arrived last.
   */
  private static boolean qaAvailable = false;
  private static boolean videoDataAvailable = false;
  private static boolean webLinkDataAvailable = false;

  /**
   * Shop flag read once from the intent. Unlike isShopView it is not cleared when the user turns
   * out to own the book; it selects the quiz slot, the book id source and whether user resources
   * are loaded.
   */
  private static boolean mShopView;
  /**
   * Starts from the application-wide isActive flag and is set false in init when the user already
   * owns the book; it decides how chapters are unlocked and whether the add-resources entry
   * appears.
   */
  private boolean isShopView;
  private RecyclerView expandableChapterRecycler;

  private SwipeRefreshLayout swipeToRefresh;

  private TextView mBuyBookText;

  private String chapterPrice;

  private NewChapterListAdapter chapterListAdapter;

  /**
   * Filled by getChapterContent; a present entry lets a tap open the chapter at once, passing the
   * cached response as the chapterObject extra.
   */
  private HashMap<Integer, JSONObject> chapterResponseObjectMap;

  /**
   * Chapter chosen in the locked-chapter path and sent with the purchase. For a whole-book
   * purchase it keeps whatever was last set, or null if no chapter was chosen.
   */
  private String selectedChapterId;

  private FirebaseAnalytics mFirebaseAnalytics;

  /**
   * Chooses which price startPayment charges and onPaymentSuccess reports: the book price when
   * true, chapterPrice when false.
   */
  private boolean isBuyBook;

  /**
   * Pixel sizes for the cover in the success dialog, computed with calculateDPI from fixed base
   * sizes.
   */
  private int imageWidth;
  private int imageHeight;
  private int cornerRadius;
  /**
   * Position of the chapter whose search screen was opened; -1 means none. onResume reloads that
   * chapter when refreshChapterContent is set.
   */
  private int resourceAddedTo = -1;
  /**
   * Makes setExpandableListView force at most one reload when a chapter named in the update list
   * is absent from the loaded chapters.
   */
  private boolean missingChaptersReloaded = false;

  /**
   * Link passed in by the launching screen. When set, tapping an accessible library chapter adds
   * the link to that chapter and closes this screen instead of opening the chapter.
   */
  private String sharedResourceLink;
  private final boolean isFromLastRead = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    flavorsSettingHelper = new FlavorSettings();
    super.onCreate(savedInstanceState);
    mShopView = getIntent().getBooleanExtra("shop view", false);
    // isShopView is copied from the application-wide isActive flag, not from the shop view extra
    // read just above.
    isShopView = WonderPublishApplication.isActive;
    shimmerLayout = findViewById(R.id.shimmerLayout);
    chapterLoader = findViewById(R.id.chapterLoader);
    swipeToRefresh = findViewById(R.id.swipeToRefresh);
    // The shimmer placeholder keeps running until PrepareChapterList.onPostExecute stops and hides
    // it.
    shimmerLayout.startShimmer();
    chapterResponseObjectMap = new HashMap<>(); // this is to store the chapter response for future reference with position as key and response as value
    if (getIntent() != null) {
      if (getIntent().getStringExtra("sharedResourceLink") != null)
        sharedResourceLink = getIntent().getStringExtra("sharedResourceLink");
      // A malformed updatedChapter extra is logged and treated as an empty update list, so the
      // chapter list still loads.
      if (getIntent().getStringExtra("updatedChapter") != null) {
        try {
          updatedChapterId = new JSONArray(getIntent().getStringExtra("updatedChapter"));
        } catch (JSONException e) {
          updatedChapterId = new JSONArray();
          Log.e(TAG, "Could not convert notification string to array", e);
        }
      } else
        updatedChapterId = new JSONArray();
    }
    // init runs after the extras are read, because setExpandableListView, reached through it, uses
    // updatedChapterId and sharedResourceLink.
    init();
  }

  private void init() {
    mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    mainActivity = new MainActivity();
    String at = WonderPrefs.getInstance(this).getAccessToken();
    // A null token is mapped to nil, so the single comparison below covers both the missing and
    // the logged-out case.
    if (at == null)
      at = "nil";
    isLoggedIn = !at.equalsIgnoreCase("nil");
    mBookId = getIntent().getStringExtra("book id");
    bookExpiryDateText = findViewById(R.id.bookExpiryDate);
    bookExpiryLayout = findViewById(R.id.bookExpiryLayout);
    chapterLoader = findViewById(R.id.chapterLoader);
    buyNowFrameBtn = findViewById(R.id.buyNowFrameBtn);
    mToolbar = findViewById(R.id.newDesignToolbar);
    mBuyBookText = findViewById(R.id.buyaddbooktext);
    bookDetails = findViewById(R.id.bookDetails);
    // initializeValues fills mBookName, mBookValue and, in library mode, mBookId from the passed
    // book; the library check, the toolbar title and the buy-button text below all read these
    // fields.
    initializeValues();
    // A logged-in user browsing the shop who already owns the book is switched to library mode,
    // both for this screen and in the application-wide isActive flag.
    if(isLoggedIn && isShopView) {
      LibraryDataSource dataSource = new LibraryDataSource(this, "WonderLibraryUserDB");
      dataSource.openDatabase();
      WonderBook book = dataSource.getUserBook(mBookId);
      if(book != null && book.getID().equalsIgnoreCase(mBookId)) {
        WonderPublishApplication.isActive = false;
        isShopView = false;
      }
      dataSource.close();
    }
    setupActionBar();
    buyNowFrameBtn.setEnabled(true);
    buyNowFrameBtn.setOnClickListener(view -> {
      if (isLoggedIn) {
        // The button is disabled while the ownership check runs, so repeated taps do not start it
        // twice; the owned-locally, server-failure and payment-error paths enable it again.
        buyNowFrameBtn.setEnabled(false);
        checkBookInLibrary(mBookId);
      }
    });

    // Pull to refresh reloads with forceRefresh true, which shows chapterLoader during parsing and
    // stops the refresh spinner in onPostExecute.
    swipeToRefresh.setOnRefreshListener(() -> getChaptersList(true));

    if (isShopView) {
      // Only the shop label changes here; a book value other than free or paid keeps the layout's
      // own text.
      if (mBookValue != null && mBookValue.equalsIgnoreCase("free"))
        mBuyBookText.setText(getResources().getString(R.string.add_to_library));
      else if (mBookValue != null && mBookValue.equalsIgnoreCase("paid"))
        mBuyBookText.setText(getResources().getString(R.string.buy_now));
    }
    if (!isShopView) {
      // A logged-in library user already owns the book, so the buy button is hidden; when logged
      // out it stays visible but its click does nothing.
      if (isLoggedIn)
        buyNowFrameBtn.setVisibility(View.GONE);
    }
    isFromBookDetails = getIntent().getBooleanExtra("from", false);
    bookDetails.setOnClickListener(view -> {
      // When this screen was opened from the details screen, the details button goes back there
      // instead of stacking another details screen on top.
      if (isFromBookDetails) {
        if(!isDestroyed())
          onBackPressed();
      }
      else {
        Intent bookDetailsIntent = new Intent(this, WSBookDetailsActivity.class);
        bookDetailsIntent.putExtra("BOOK_ID", mBookId);
        bookDetailsIntent.putExtra("chapterDetailsObject", chapterDeatilsObject);
        bookDetailsIntent.putExtra("from", true);
        startActivity(bookDetailsIntent);
      }
    });
    expandableChapterRecycler = findViewById(R.id.expandableChapterRecycler);
    // The first load is not forced, so only the shimmer shows and chapterLoader stays hidden.
    getChaptersList(false);
  }

  public void showNoNetDialog(String str) {
    AlertDialog.Builder quitPublishingAlert;
    // From API 22 the device-default light alert theme is used; older versions build the dialog
    // with the activity's own theme.
    if (Build.VERSION.SDK_INT >= 22)
      quitPublishingAlert = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
    else
      quitPublishingAlert = new AlertDialog.Builder(this);
    quitPublishingAlert.setTitle("No Internet")
            .setPositiveButton(android.R.string.yes, (dialog, which) -> dialog.dismiss())
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setCancelable(false);
    // The message is picked by a key string from the add-resource and search callbacks; a null or
    // unknown key shows the dialog with its title only.
    if (str != null && str.equalsIgnoreCase("add_resource")) {
      quitPublishingAlert.setMessage("Adding resources will work only when you are online.");
    } else if (str != null && str.equalsIgnoreCase("add_revision")) {
      quitPublishingAlert.setMessage("Adding revisions will work only when you are online.");
    } else if (str != null && str.equalsIgnoreCase("add_video")) {
      quitPublishingAlert.setMessage("Adding videos will work only when you are online.");
    } else if (str != null && str.equalsIgnoreCase("add_solution")) {
      // With false the word comes back lower-case, so the message reads Adding solutions will work
      // only when you are online.
      quitPublishingAlert.setMessage("Adding " + getSolutionsOrWeblinks(false) + " will work only when you are online.");
    } else if (str != null && str.equalsIgnoreCase("view_video")) {
      quitPublishingAlert.setMessage("Adding videos will work only when you are online.");
    } else if (str != null && str.equalsIgnoreCase("view_solution")) {
      quitPublishingAlert.setMessage("Adding " + getSolutionsOrWeblinks(false) + " will work only when you are online.");
    }
    quitPublishingAlert.show();
  }

  /**
   * A locally stored book whose chapter sell price is null, 0, 0.0 or the text null counts as
   * owned and opens in the library. Any other case, including a book sold by chapter, is checked
   * with the server through isAlreadyInLibrary.
   */
  private void checkBookInLibrary(String id){
    LibraryDataSource dataSource = new LibraryDataSource(this, "WonderLibraryUserDB");
    dataSource.openDatabase();
    WonderBook book = dataSource.getUserBook(id);
    if (book != null && book.getID()!=null &&
            (book.getChapterSellPrice() == null || book.getChapterSellPrice().equalsIgnoreCase("0.0") ||
                    book.getChapterSellPrice().equalsIgnoreCase("0") || book.getChapterSellPrice().equalsIgnoreCase("null"))) {
      openInLibrary();
      buyNowFrameBtn.setEnabled(true);
    } else {
      isAlreadyInLibrary(id);
    }
    dataSource.close();
  }

  /**
   * Counts the resType of each entry in the chapter's results array and returns the content kinds
   * present in a fixed order: Notes, Practice, QA, FlashCards, WebLink, Revision, VideoLink, then
   * the allowToAddResources marker outside the shop. For example three Notes and one Reference
   * Videos give Notes, VideoLink, allowToAddResources in library mode. Returns null when the
   * response has no results array, leaving chapterWiseQuizMap unchanged. Unknown resType values
   * are not counted.
   */
  private List<String> checkDataAvailability(int chapNo, JSONObject chapJSObj) {
    if (chapterWiseQuizMap == null)
      chapterWiseQuizMap = new HashMap<>();
    List<String> items = new ArrayList<>();

    int notesCount = 0;
    int practiceCount = 0;
    int qaCount = 0;
    int flashCardsCount = 0;
    int webLinkCount = 0;
    int revisionCount = 0;
    int videoCount = 0;
    List<ChapterElementsModel> practiceList = new ArrayList<>();
    // Type token used to parse one result object into a ChapterElementsModel through the response
    // parser.
    Type practiceType = new TypeToken<ChapterElementsModel>() {
    }.getType();
    JSONArray resArray = WSResponseParser.getOptionalArray(chapJSObj, "results");
    if (resArray != null) {
      for (int i = 0; i < resArray.length(); i++) {
        try {
          JSONObject resObj = resArray.getJSONObject(i);
          String resType = resObj.optString("resType");
          // A start date that is present, non-empty and not the text null marks the book as
          // containing tests.
          if (resObj.has("testStartDate") && (!resObj.optString("testStartDate").isEmpty() && !resObj.optString("testStartDate").equalsIgnoreCase("null")))
            isTest = true;
          switch (resType) {
            case "Flash cards":
              flashCardsCount++;
              break;
            case "QA":
              qaCount++;
              break;
            case "Notes":
              notesCount++;
              break;
            case "KeyValues":
              revisionCount++;
              break;
            case "Multiple Choice Questions":
              practiceList.add(WSResponseParser.fromJson(resObj.toString(), practiceType));
              practiceCount++;
              break;
            case "Reference Videos":
              videoCount++;
              break;
            case "Reference Web Links":
              webLinkCount++;
              break;
          }
        } catch (JSONException e) {
          Log.e(TAG, "error while checking chapter data: " + e.getMessage());
        }
      }
      if (notesCount > 0)
        items.add("Notes");

      if (practiceCount > 0)
        items.add("Practice");

      if (qaCount > 0) {
        items.add("QA");
        qaAvailable = true;
      } else
        qaAvailable = false;

      if (flashCardsCount > 0)
        items.add("FlashCards");

      if (webLinkCount > 0) {
        items.add("WebLink");
        webLinkDataAvailable = true;
      } else
        webLinkDataAvailable = false;

      if (revisionCount > 0)
        items.add("Revision");

      if (videoCount > 0) {
        items.add("VideoLink");
        videoDataAvailable = true;
      } else
        videoDataAvailable = false;

      if (!isShopView)
        items.add("allowToAddResources");

      // The practice list is stored even when empty, so the onSuccess handler finds a key for any
      // chapter whose response had results.
      chapterWiseQuizMap.put(chapNo, practiceList);
      return items;
    } else
      return null;
  }

  private void getChaptersList(boolean forceRefresh) {
    // Requests the chapter list and hands the chapters array to PrepareChapterList. Shop responses
    // carry it under chapters; library responses use allChapters when present, otherwise chapters
    // together with boughtFullBook. A failed request or JSON error shows a message and leaves the
    // screen, while an empty allChapters array only shows the message.
    new ChapterApi().getAllChapters(mBookId, isShopView, mBook, forceRefresh, new ResultListener() {
      @Override
      public void onWSResultFailed(String message, int responseCode) {
        if (responseCode == 401) {
          // handle the session timeout dialog flow
          showSessionTimeOutDialog(() -> {
            if(!isDestroyed()) {
              onBackPressed();
            }
          });
        } else {
          Toast.makeText(NewChaptersListActivity.this,
                  "Problem while getting chapter list",
                  Toast.LENGTH_SHORT).show();
          if(!isDestroyed()) {
            onBackPressed();
          }
        }
      }

      @Override
      public void onWSResultSuccess(JSONObject successObject, int responseCode) {
        try {
          if (isShopView) {
            Log.e(TAG, "prepare chapter list display shop started: " + System.currentTimeMillis());
            JSONArray allChaptersArray = successObject.getJSONArray("chapters");
            // execute returns at once and parsing runs on a background thread, so the log lines
            // after it time the scheduling only.
            new PrepareChapterList(allChaptersArray, forceRefresh).execute();
            Log.e(TAG, "prepare chapter list display shop stopped: " + System.currentTimeMillis());
            Log.e(TAG, "get chapters list process stopped: " + System.currentTimeMillis());
          } else {
            // check the chapters length
            try {
              if (successObject.has("allChapters")) {
                if (successObject.getJSONArray("allChapters").length() > 0) {
                  List<String> purchasedArray = new ArrayList<>();
                  if (successObject.getJSONArray("purchasedChapters") != null && successObject.getJSONArray("purchasedChapters").length() > 0) {
                    JSONArray buyArray = successObject.getJSONArray("purchasedChapters");
                    for (int j = 0; j < buyArray.length(); j++)
                      purchasedArray.add(buyArray.getJSONObject(j).getString("chapterId"));
                  }
                  new PrepareChapterList(successObject.getJSONArray("allChapters"), forceRefresh).execute();
                } else
                  Toast.makeText(NewChaptersListActivity.this,
                          "Problem while getting chapter list",
                          Toast.LENGTH_SHORT).show();
              } else {
                // boughtFullBook is read only on this chapters path; elsewhere isBookBought keeps
                // its previous value.
                if (successObject.has("boughtFullBook"))
                  isBookBought = successObject.getBoolean("boughtFullBook");
                JSONArray allChaptersArray = successObject.getJSONArray("chapters");
                /**
                 * prepare chapterList in async task
                 * prepare and render to the view
                 */
                new PrepareChapterList(allChaptersArray, forceRefresh).execute();
              }
            } catch (NullPointerException ex) {
              Log.d(TAG, ex.getMessage());
            }
          }
        } catch (JSONException e) {
          Log.e(TAG, e.getMessage());
          Toast.makeText(NewChaptersListActivity.this,
                  "Problem while getting chapter list",
                  Toast.LENGTH_SHORT).show();
          if(!isDestroyed()) {
            onBackPressed();
          }
        }
      }
    });
  }

  /**
   * doInBackground rebuilds chaptersModelList and chaptersMap from the JSON array, and
   * onPostExecute, on the main thread, hides the loaders and builds the list view. A forced
   * refresh also shows chapterLoader while the work runs.
   */
  private class PrepareChapterList extends AsyncTask {
    private boolean isForcedRefresh = false;
    private JSONArray chaptersArray;

    private PrepareChapterList() {
    }

    public PrepareChapterList(JSONArray chaptersArray) {
      this.chaptersArray = chaptersArray;
    }

    public PrepareChapterList(JSONArray chaptersArray, boolean isForcedRefresh) {
      this.chaptersArray = chaptersArray;
      this.isForcedRefresh = isForcedRefresh;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // Only a forced refresh shows chapterLoader; the first load relies on the shimmer alone.
      if(isForcedRefresh)
        chapterLoader.smoothToShow();
    }

    @Override
    protected Object doInBackground(Object[] objects) {
      prepareChapterList(chaptersArray);
      return null;
    }

    @Override
    protected void onPostExecute(Object o) {
      super.onPostExecute(o);
      if(isForcedRefresh) {
        chapterLoader.smoothToHide();
        swipeToRefresh.setRefreshing(false);
      }
      // The shimmer is stopped on every completion, so it disappears after the first load and
      // stays hidden on later ones.
      shimmerLayout.stopShimmer();
      shimmerLayout.setVisibility(View.GONE);
      // Each completion builds a fresh adapter from the newly parsed lists.
      setExpandableListView();
    }

    private void prepareChapterList(JSONArray allChaptersArray) {
      // Library chapters are all accessible. In the shop a chapter opens when its preview field is
      // the text true or when the book price is null, the text null or 0.0; for example preview
      // false with price 149 gives a locked chapter. A chapter whose JSON lacks a needed field is
      // logged and left out of both collections, and chaptersMap values start as null to mark
      // details not yet fetched.
      chaptersModelList = new ArrayList<>();
      chaptersMap = new LinkedHashMap<>();
      if (!isShopView) {
        for (int i = 0; i < allChaptersArray.length(); i++) {
          ChapterItem chapterItem = new ChapterItem();
          try {
            JSONObject chapterObject = allChaptersArray.getJSONObject(i);
            chapterItem.setId(chapterObject.getString("chapterId"));
            chapterItem.setName(chapterObject.getString("name"));
            chapterItem.setAccessible(true);
            chaptersMap.put(chapterObject.getString("name"), null);
            chaptersModelList.add(chapterItem);
          } catch (JSONException e) {
            Log.d(TAG, e.getMessage());
          }
        }
      } else {
        for (int j = 0; j < allChaptersArray.length(); j++) {
          ChapterItem chapterItem = new ChapterItem();
          try {
            JSONObject chapterObject = allChaptersArray.getJSONObject(j);
            chapterItem.setId(chapterObject.getString("chapterId"));
            chapterItem.setName(chapterObject.getString("name"));
            chapterItem.setAccessible(
                    chapterObject.getString("preview").equalsIgnoreCase("true") ||
                            mBookPrice == null ||
                            mBookPrice.equalsIgnoreCase("null") ||
                            mBookPrice.equalsIgnoreCase("0.0")
            );
            chaptersMap.put(chapterObject.getString("name"), null);
            chaptersModelList.add(chapterItem);
          } catch (JSONException e) {
            Log.d(TAG, e.getMessage());
          }
        }
      }
    }
  }

  private void preparePurchasedChapterList(JSONArray allChaptersArray, List<String> purchasedArray) {
    // Reads id and previewChapter fields and a list of purchased chapter ids. With any purchases,
    // or in the shop, a chapter opens when it is a preview or its id was purchased; with no
    // purchases outside the shop every chapter opens. Entries go into the current chaptersMap,
    // which must already exist.
    chaptersModelList = new ArrayList<>();
    chaptersNames = new ArrayList<>();
    for (int i = 0; i < allChaptersArray.length(); i++) {
      ChapterItem chapterItem = new ChapterItem();
      try {
        JSONObject chapterObject = allChaptersArray.getJSONObject(i);
        chapterItem.setId(chapterObject.getString("id"));
        chapterItem.setName(chapterObject.getString("name"));
        // check whether purchased array is empty or not...
        if (!purchasedArray.isEmpty() || isShopView) {
          chapterItem.setAccessible(chapterObject.getString("previewChapter").equalsIgnoreCase("true")
                  || purchasedArray.contains(chapterObject.getString("id")));
        } else {
          chapterItem.setAccessible(true);
        }
        chaptersModelList.add(chapterItem);
        chaptersMap.put(chapterItem.getName(), null);
      } catch (JSONException e) {
        Log.d(TAG, e.getMessage());
      }
    }
  }

  /**
   * Builds the list of updated chapters and then sets up the adapter. If the intent named updated
   * chapters, any of them missing from the list triggers one forced reload for the screen.
   * Otherwise the pending "dataUpdated_Library_" notifications for this book are loaded from
   * the database.
   */
  private void setExpandableListView() {
    JSONArray tempUpdateChapString = new JSONArray();
    // Each notified chapter id is looked up in chaptersModelList; the first missing one forces a
    // reload, whose completion calls this method again with the flag already set.
    if (updatedChapterId != null && updatedChapterId.length() > 0) {
      for (int i = 0; i < updatedChapterId.length(); i++) {
        try {
          JSONObject bookObj = updatedChapterId.getJSONObject(i);
          if (!missingChaptersReloaded && !isChapterAvailable(bookObj.getString("chapterId"))) {
            missingChaptersReloaded = true;
            // The loop and the adapter setup below still run on the current lists while the forced
            // reload is in progress.
            getChaptersList(true);
          }
        } catch (JSONException e) {
          Log.e(TAG, "Problem while getting notification object", e);
        }
      }
    } else { //if conditions did not fall getting the notifications from db
      LibraryDataSource libDb = new LibraryDataSource(this, "WonderLibraryUserDB");
      libDb.openDatabase();
      final String dataType2 = "dataUpdated_Library_";
      // All stored notifications of this type are read, and only those naming this book are moved
      // into tempUpdateChapString for the adapter.
      notificationStrings = libDb.findDataIds(dataType2, "", "");
      libDb.close();
      if (notificationStrings != null && notificationStrings.size() > 0) {
        for (int j = 0; j < notificationStrings.size(); j++) {
          try {
            JSONObject bookObj = new JSONObject(notificationStrings.get(j));
            // Removing an item at j shifts the next item into slot j, so j is stepped back to
            // check that item too.
            if (mBookId.equals(bookObj.getString("bookId"))) {
              notificationStrings.remove(j);
              j--;
              tempUpdateChapString.put(bookObj);
            }
          } catch (JSONException e) {
            Log.e(TAG, "error while getting notification object", e);
          }
        }
        // When no stored notification names this book, updatedChapterId keeps its earlier value.
        if (tempUpdateChapString.length() > 0)
          updatedChapterId = tempUpdateChapString;
      }
    }
    // A LinkedHashMap keeps insertion order, so index i here is the chapter at index i of
    // chaptersModelList as long as chapter names are distinct.
    chaptersNames = new ArrayList<String>(chaptersMap.keySet());
    expandableChapterRecycler.setHasFixedSize(true);
    expandableChapterRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
    // With no item animator, the notifyItemChanged calls below redraw rows without a change
    // animation.
    expandableChapterRecycler.setItemAnimator(null);
    chapterListAdapter = new NewChapterListAdapter(this, chaptersModelList, updatedChapterId, chaptersMap);
    expandableChapterRecycler.setAdapter(chapterListAdapter);
    chapterListAdapter.setOnClickListener(new ListClickListener() {
      @Override
      public void onGroupClick(View v, int pos) {
        chapterListAdapter.setExpandState(pos);
        // A null value means this chapter's details were never fetched; once fetched the value is
        // a list, possibly empty, and a further expand makes no request.
        List<String> visitArray = chaptersMap.get(chaptersNames.get(pos));
        if (visitArray == null) {
          getChapterContent(pos, new com.mellevo.wonderpublish.webinterface.ResultListener() {
            @Override
            public void onFailed() {
              chapterListAdapter.notifyItemChanged(pos); // needed to hide the loader
            }

            @Override
            public void onSuccess() {
              chapterListAdapter.notifyItemChanged(pos); // needed to hide the loader
              // The quiz list for this position is stored by checkDataAvailability inside
              // getChapterContent, so it exists only when the response had a results array.
              if (chapterWiseQuizMap.containsKey(pos))
                silentDownloadTestSeries(chapterWiseQuizMap.get(pos));
              // User-added resources are loaded after the chapter details; in the shop this call
              // only hides the row's loader.
              getUserAddedResources(pos, chaptersModelList.get(pos).getId(), false);
            }
          });
        } else {
          int chapCount = visitArray.size();
        }
      }

      @Override
      public void onItemClick(View v, int chapPos, int childPos) {
        // Stays empty when the chapter has no fetched list or the child position is outside it;
        // the empty name is then passed on as toScreen.
        String childName = "";
        try {
          childName = chaptersMap.get(chaptersNames.get(chapPos)).get(childPos);
        } catch (Exception e) {
          // no child item at this position
        }
        if (!childName.isEmpty() && childName.equals("allowToAddResources")) {
          showAddResourcesDialog(v, chapPos, chaptersModelList.get(chapPos).getId(), chaptersModelList.get(chapPos).getName());
          return;
        }
        try {
            // Shop taps open only preview or free chapters; other chapters show the unlock message
            // without offering payment.
            if (isShopView) {
              if (chaptersModelList.get(chapPos).isAccessible()) {
                HashMap<String, String> eventProperties = new HashMap<>();
                eventProperties.put("chapterId", chaptersModelList.get(chapPos).getId());
                eventProperties.put("actionName", "view");
                eventProperties.put("viewFrom", "");
                logActions(eventProperties);
                Intent shopIntent = new Intent(NewChaptersListActivity.this, BookContentActivity.class);
                shopIntent.putExtra("shop view", true);
                shopIntent.putExtra("book id", mBookId);
                shopIntent.putExtra("selectedChapter", chapPos);
                shopIntent.putExtra("chapterName", chaptersModelList.get(chapPos).getName());
                shopIntent.putExtra("chapterId", chaptersModelList.get(chapPos).getId());
                shopIntent.putExtra("toScreen", childName);
                // The cached chapter response is passed along when present; otherwise it is
                // fetched first and the screen opens on success, without the chapterObject extra.
                if (chapterResponseObjectMap.get(chapPos) != null) {
                  shopIntent.putExtra("chapterObject", chapterResponseObjectMap.get(chapPos).toString());
                  startActivity(shopIntent);
                } else {
                  getChapterContent(chapPos, new com.mellevo.wonderpublish.webinterface.ResultListener() {
                    @Override
                    public void onFailed() {
                      customSnackBar.show("Something went wrong, try again...", Snackbar.LENGTH_SHORT);
                    }

                    @Override
                    public void onSuccess() {
                      startActivity(shopIntent);
                    }
                  });
                }
              } else {
                Toast.makeText(NewChaptersListActivity.this, R.string.unlock_chapter_text, Toast.LENGTH_SHORT).show();
              }
            } else {
              if (chaptersModelList.get(chapPos).isAccessible()) {
                LibraryDataSource localDb = new LibraryDataSource(NewChaptersListActivity.this, "WonderLibraryUserDB");
                localDb.openDatabase();
                // The library book is loaded from the local database only when none was passed in,
                // and it is kept in mBook for later taps.
                if (mBook == null)
                  mBook = localDb.getUserBook(mBookId);
                localDb.close();
                // It's Simply Write for Adding Shared Resource to Chapter If Found Any
                if(sharedResourceLink!=null && !sharedResourceLink.isEmpty()) {
                  chapterLoader.smoothToShow();
                  // The add request runs with chapterLoader shown. Success and failure both close
                  // this screen; success also sets refreshChapterContent and starts a fresh fetch
                  // of that chapter first.
                  new AddSharedResources(chaptersModelList.get(chapPos).getId(), chaptersModelList.get(chapPos).getName(), new AddSharedResources
                      .AddResourcesCallBack() {
                    @Override
                    public void onAddResourceFailed(String errMsg, int statusCode) {
                      if(errMsg.equalsIgnoreCase("URL not valid"))
                        Toast.makeText(NewChaptersListActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                      else
                        Utils.showErrorToast(NewChaptersListActivity.this, statusCode);
                      chapterLoader.smoothToHide();
                      if(!isDestroyed())
                        onBackPressed();
                    }

                    @Override
                    public void onAddResourceSuccess(JSONObject successObject, int statusCode) {
                      chapterLoader.smoothToHide();
                      Toast.makeText(NewChaptersListActivity.this, "Resource added to chapter", Toast.LENGTH_SHORT).show();
                      refreshChapterContent = true;
                      getChapterContent(chapPos);
                      if(!isDestroyed())
                        onBackPressed();
                    }
                  }).execute(sharedResourceLink);
                  // Returning here keeps a shared-link tap from also opening the chapter.
                  return;
                }
                boolean chapterFound = false;
                // Removing an entry at arrayIndex shifts the next entry down, so the index is
                // stepped back to check it. Duplicate ids for one chapter are all removed.
                if (updatedChapterId != null && updatedChapterId.length() > 0) {
                  for (int arrayIndex = 0; arrayIndex < updatedChapterId.length(); arrayIndex++) {
                    try {
                      if (updatedChapterId.getJSONObject(arrayIndex).get("chapterId").toString().equals(chaptersModelList.get(chapPos).getId())) {
                        // chapterFound tells the content screen this chapter had an update notice;
                        // the notice is removed from updatedChapterId and notifyDataSetChanged
                        // redraws the list.
                        chapterFound = true;
                        updatedChapterId.remove(arrayIndex);
                        arrayIndex--;
                        chapterListAdapter.notifyDataSetChanged();
                      }
                    } catch (JSONException e) {
                      Log.e(TAG, "JSONException", e);
                    }
                  }
                }
                HashMap<String, String> eventProperties = new HashMap<>();
                eventProperties.put("chapterId", chaptersModelList.get(chapPos).getId());
                eventProperties.put("actionName", "view");
                eventProperties.put("viewFrom", "");
                logActions(eventProperties);
                // The content screen gets the book, the chapter's position, name and id, the
                // update flag and the tapped child name.
                Intent intent = new Intent(NewChaptersListActivity.this, BookContentActivity.class);
                intent.putExtra("library book", mBook);
                intent.putExtra("selectedChapter", chapPos);
                intent.putExtra("chapterName", chaptersModelList.get(chapPos).getName());
                intent.putExtra("chapterId", chaptersModelList.get(chapPos).getId());
                intent.putExtra("chapterUpdated", chapterFound);
                intent.putExtra("toScreen", childName);
                if (chapterResponseObjectMap.get(chapPos) != null) {
                  intent.putExtra("chapterObject", chapterResponseObjectMap.get(chapPos).toString());
                  startActivity(intent);
                } else {
                  getChapterContent(chapPos, new com.mellevo.wonderpublish.webinterface.ResultListener() {
                    @Override
                    public void onFailed() {
                      customSnackBar.show("Something went wrong, try again...", Snackbar.LENGTH_SHORT);
                    }

                    @Override
                    public void onSuccess() {
                      startActivity(intent);
                    }
                  });
                }
              } else { // chapter is locked
                // Outside the shop a locked chapter takes its price from the shop table first,
                // then from the user's table, and shows the unlock dialog; a book found in neither
                // shows nothing.
                LibraryDataSource localDb = new LibraryDataSource(NewChaptersListActivity.this, "WonderLibraryUserDB");
                localDb.openDatabase();
                try {
                  if (localDb.getBook(mBookId) != null) { //is a shop book
                    JSONArray chapters = new JSONArray(localDb.getBook(mBookId).getChaptersPrice());
                    // Only the first entry of the chapters price array is read, so every chapter
                    // of the book is offered at that sell price.
                    JSONObject chapterPrice = chapters.getJSONObject(0);
                    NewChaptersListActivity.this.chapterPrice = chapterPrice.getString("sellPrice");
                    selectedChapterId = chaptersModelList.get(chapPos).getId();
                    selectedChapterName = chaptersModelList.get(chapPos).getName();
                    showUnlockDialog();
                  } else if (localDb.getUserBook(mBookId) != null) { //is a purchased book which is now under library
                    JSONArray chapters = new JSONArray(localDb.getUserBook(mBookId).getChaptersPrice());
                    JSONObject chapterPrice = chapters.getJSONObject(0);
                    NewChaptersListActivity.this.chapterPrice = chapterPrice.getString("sellPrice");
                    selectedChapterId = chaptersModelList.get(chapPos).getId();
                    selectedChapterName = chaptersModelList.get(chapPos).getName();
                    showUnlockDialog();
                  }
                } catch (JSONException e) {
                  Log.e(TAG, "JSONException", e);
                  // When the price array cannot be parsed, the book's single chapter sell price is
                  // used instead, searched in the same table order.
                  if (localDb.getBook(mBookId) != null) {
                    chapterPrice = localDb.getBook(mBookId).getChapterSellPrice();
                    selectedChapterId = chaptersModelList.get(chapPos).getId();
                    selectedChapterName = chaptersModelList.get(chapPos).getName();
                    showUnlockDialog();
                  } else if (localDb.getUserBook(mBookId) != null) {
                    chapterPrice = localDb.getUserBook(mBookId).getChapterSellPrice();
                    selectedChapterId = chaptersModelList.get(chapPos).getId();
                    selectedChapterName = chaptersModelList.get(chapPos).getName();
                    showUnlockDialog();
                  }
                } finally {
                  // The database is closed on every path, including after a parse failure.
                  localDb.close();
                }
              }
            }
        } catch (Exception ex) {
          // Any other error while opening, such as a position outside the lists, ends in a generic
          // snackbar instead of a crash.
          Log.e(TAG, "Error while opening chapter", ex);
          customSnackBar.show("Something went wrong, try again...", Snackbar.LENGTH_SHORT);
        }
      }
    });
  }

  // get added resources first if there any
  private void getUserAddedResources(final int chapNo, String cid, boolean isForceRefresh) {
    if (mShopView) {
      // In the shop no user resources are loaded, so the row's loader is only hidden.
      chapterListAdapter.showLoaderAtChapNo(chapNo, false);
      return;
    }
    ChapterApi chapterApi = new ChapterApi();
    // Each handler is posted to the main thread and ignored once the activity is finishing or
    // destroyed; the blocks all lock the activity, so they never interleave.
    chapterApi.loadAddedResources(cid, isForceRefresh, new AvailabilityListener() {
      @Override
      public void availabilityStatus(boolean isAvailable) {
        runOnUiThread(() -> {
          synchronized (NewChaptersListActivity.this) {
            // isAvailable false shows the row's loader; getChapterContent hides it again when
            // details arrive.
            if(isAvailable || isFinishing() || isDestroyed()) return;
            chapterListAdapter.showLoaderAtChapNo(chapNo, true);
          }
        });
      }

      @Override
      public void onWSResultFailed(String errMsg, int statusCode) {
        runOnUiThread(() -> {
          synchronized (NewChaptersListActivity.this) {
            if(isFinishing() || isDestroyed()) return;
            customSnackBar.showWithAction("Couldn't get your added resources", "OK",
                    Snackbar.LENGTH_INDEFINITE, () -> customSnackBar.dismiss());
          }
        });
      }

      @Override
      public void onWSResultSuccess(JSONObject successObject, int statusCode) {
        // now call get chapters content from backend...
        runOnUiThread(() -> {
          synchronized (NewChaptersListActivity.this) {
            // A status code of 0 skips the reload, as does an activity that is finishing.
            if(isFinishing() || isDestroyed() || statusCode == 0)
              return;
            // A successful load is followed by another details fetch for this chapter, without a
            // result listener.
            getChapterContent(chapNo);
          }
        });
      }
    });
  }

  private void silentDownloadTestSeries(List<ChapterElementsModel> testList) {
    // Outside the shop, every multiple-choice item whose start date is still ahead of server time
    // is requested in the background; results are only logged.
    if (!mShopView) {
      if (testList != null && testList.size() > 0) {
        for (int i = 0; i < testList.size(); i++) {
          if (testList.get(i).getTestStartDate() != null && !testList.get(i).getTestStartDate().isEmpty() && !testList.get(i).getTestStartDate().equalsIgnoreCase("null")) {
            // The stored date uses # where the parser expects a colon, so the characters are
            // swapped back before parsing.
            LocalDateTime testStartDateCalendar = WsUtils.parseDateTime(testList.get(i).getTestStartDate().replace("#", ":"));
            if (ServerTimeHelper.getInstance().getServerTime().isBefore(testStartDateCalendar)) {
              ChapterApi chapterApi = new ChapterApi();
              // Uses the library slot's quiz finder, the slot getChapterContent fills outside the
              // shop.
              WonderQuizFinder quizFinder = WonderPublishApplication.getInstance().getSlotData(WonderPublishApplication.SLOT_ZERO);
              chapterApi.requestQuiz(quizFinder, testList.get(i).getId(), true, false, new ResultListener() {
                @Override
                public void onWSResultFailed(String errMsg, int statusCode) {
                  Log.d(TAG, "quiz background failure");
                }

                @Override
                public void onWSResultSuccess(JSONObject successObject, int statusCode) {
                  Log.d(TAG, "quiz background success");
                }
              });
            }
          }
        }
      }
    }
  }

  private void getChapterContent(int chapNo) {
    // Fetch with no callback, used after adding resources and from onResume.
    getChapterContent(chapNo, null);
  }

  private void getChapterContent(int chapNo, com.mellevo.wonderpublish.webinterface.ResultListener resultListener) {
    // Requests one chapter's details, stores the response and its content kinds, then redraws the
    // row when a refresh flag is set. The listener's onSuccess is skipped only when a video,
    // web-link or revision flag is handled; onFailed follows a request failure or a
    // NullPointerException while handling the response.
    Log.e(TAG, "get chapter details process started: " + System.currentTimeMillis());
    final String cId = chaptersModelList.get(chapNo).getId();
    final String cName = chaptersModelList.get(chapNo).getName();
    ChapterApi chapterApi = new ChapterApi();
    // Library mode reads the id from mBook, so mBook must be set before any chapter is fetched
    // there.
    String forGetBookId = mShopView ? mBookId : mBook.getID();
    // For example, after a video was added refreshVideo makes this true, and requestChapterDetails
    // receives it as the forcing flag.
    final boolean isAvailable = refreshVideo || refreshWebLink || chapterUpdated || refreshRevision || refreshChapterContent;
    startApiTimer();
    chapterApi.requestChapterDetails(forGetBookId, chapNo, cId, mShopView, mBook, isAvailable, new ChapterApi.ChapterCallback() {
      @Override
      public void onWSChapterCallBack(JSONObject successObject, WonderQuizFinder quizFinder, int statusCode) {
        stopApiTimer();
        try {
          if (sharedPrefs == null)
            sharedPrefs = WonderPrefs.getInstance(NewChaptersListActivity.this);
          WonderPublishApplication wonderPublishApplication = WonderPublishApplication.getInstance();
          // Shop and library quiz data go to separate application slots, so a shop book's finder
          // does not replace the library's.
          if (mShopView)
            wonderPublishApplication.setSlotData(quizFinder, WonderPublishApplication.SLOT_ONE);
          else
            wonderPublishApplication.setSlotData(quizFinder, WonderPublishApplication.SLOT_ZERO);
          LibraryDataSource libraryDataSource = new LibraryDataSource(NewChaptersListActivity.this, "WonderLibraryUserDB");
          libraryDataSource.openDatabase();
          final String dataType = "dataUpdated_Library_";
          notificationStrings = libraryDataSource.findDataIds(dataType, "", "");
          // notificationStrings is read first, then the stored update notices for this book and
          // chapter are deleted.
          libraryDataSource.deleteGeneralDataMatching(dataType, "", "", mBookId, cId);
          libraryDataSource.close();
          if (successObject.has("seenResouces")) {
            if (successObject.optString("seenResouces") != null && !successObject.optString("seenResouces").equalsIgnoreCase("null")) {
              // The seen resource is added only when the stored text does not already contain it,
              // so repeated fetches do not add it twice.
              if (!sharedPrefs.getSeenResources().contains(successObject.optString("seenResouces")))
                sharedPrefs.addSeenResource(successObject.optString("seenResouces"));
            }
          }
          usedResStr = WonderPrefs.getInstance(NewChaptersListActivity.this).getSeenResources();
          chapterResponseObjectMap.put(chapNo, successObject);
          List<String> visitArray = checkDataAvailability(chapNo, successObject);
          // An empty list replaces the null marker when the response had no results, so the
          // chapter is not fetched again on the next expand.
          chaptersMap.put(cName, visitArray != null ? visitArray : new ArrayList<>());
          // After redrawing, resourceAddedTo is reset as well, so onResume does not fetch this
          // chapter again.
          if (refreshChapterContent) {
            if (chapterListAdapter != null) {
              chapterListAdapter.refreshChapterContents(chapNo);
            }
            refreshChapterContent = false;
            resourceAddedTo = -1;
          }
          // Only the first matching flag in this chain is handled per response; with refreshVideo
          // and refreshRevision both set, this call clears refreshVideo and a later fetch clears
          // refreshRevision.
          if (localVideo && !refreshVideo) {
            if (chapterListAdapter != null) {
              chapterListAdapter.refreshChapterContents(chapNo);
            }
            localVideo = false;
          } else if (refreshVideo && !localVideo) {
            if (chapterListAdapter != null) {
              chapterListAdapter.refreshChapterContents(chapNo);
            }
            refreshVideo = false;
          } else if (localWebLink && !refreshWebLink) {
            if (chapterListAdapter != null) {
              chapterListAdapter.refreshChapterContents(chapNo);
            }
            localWebLink = false;
          } else if (refreshWebLink && !localWebLink) {
            if (chapterListAdapter != null) {
              chapterListAdapter.refreshChapterContents(chapNo);
            }
            refreshWebLink = false;
          } else if (refreshRevision) {
            if (chapterListAdapter != null) {
              chapterListAdapter.refreshChapterContents(chapNo);
            }
            refreshRevision = false;
          } else {
            // With no video, web-link or revision flag pending, the caller's listener is told the
            // fetch succeeded.
            if (resultListener != null)
              resultListener.onSuccess();
            Log.e(TAG, "get chapter details process ends: " + System.currentTimeMillis());
          }
          if (chapterListAdapter != null)
            chapterListAdapter.showLoaderAtChapNo(chapNo, false);
        } catch (NullPointerException e) {
          // Reported to the listener as a failure, so a waiting row hides its loader or a tap
          // shows the retry message.
          Log.e(TAG, "onWSChapterCallBack", e);
          if (resultListener != null)
            resultListener.onFailed();
        }
      }

      @Override
      public void onWSChapterFailedCallBack(String errMsg, int statusCode) {
        stopApiTimer();
        Utils.showErrorToast(NewChaptersListActivity.this, statusCode);
        Log.e(TAG, "get chapter details process ends: " + System.currentTimeMillis());
        if (resultListener != null)
          resultListener.onFailed();
      }
    });
  }

  private void showAddResourcesDialog(View anchorView, final int chapterIndex, final String chapterId, final String chapterName) {
    // Shows a popup under the tapped row with four actions: add a web link, add a video, search
    // web links and search videos. The video and search actions close the popup right after
    // starting.
    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View popupView = inflater.inflate(R.layout.add_option_pop_up_menu_layout, null);
    // Creating the PopupWindow
    final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
    int[] addBtnLoc = new int[2];
    Rect hitRect = new Rect();
    anchorView.getLocationInWindow(addBtnLoc);
    anchorView.getLocalVisibleRect(hitRect);
    popupWindow.setOutsideTouchable(false);

    TextView addWebLinkTxt = popupView.findViewById(R.id.addWebLink);
    TextView addVideoTxt = popupView.findViewById(R.id.addVideo);
    TextView searchWebLinkTxt = popupView.findViewById(R.id.searchWebLink);
    TextView searchVideoTxt = popupView.findViewById(R.id.searchVideo);
    {
      // One helper is shared by all four actions and carries the shop flag.
      final AddResourceHelper addResourceHelper = new AddResourceHelper(NewChaptersListActivity.this, mFirebaseAnalytics, mShopView);
      addWebLinkTxt.setOnClickListener(new PopupItemClickListener(this, addResourceHelper, chapterId, chapterName, chapterIndex, popupWindow));
      addVideoTxt.setOnClickListener(v -> {
        addResourceHelper.addRelatedVideos(chapterId, chapterName, new AddResourceHelper.VideoAddListener() {
          @Override
          public void onAddingStarted() {
            // show loader
            chapterLoader.smoothToShow();
          }

          @Override
          public void onAdded(JSONObject successObj) {
            chapterLoader.smoothToHide();
            // show success message
            customSnackBar.showWithAction(getString(R.string.resource_added_to_chapter), "OK",
                    Snackbar.LENGTH_INDEFINITE, () -> customSnackBar.dismiss());
            // Setting refreshVideo before the fetch makes getChapterContent force the reload and
            // redraw this row.
            refreshVideo = true;
            getChapterContent(chapterIndex);
          }

          @Override
          public void onCancel() {
            chapterLoader.smoothToHide();
          }

          @Override
          public void onError(String errMsg) {
            chapterLoader.smoothToHide();
          }

          @Override
          public void onNoInternet() {
            chapterLoader.smoothToHide();
            showNoNetDialog("add_video");
          }
        });
        popupWindow.dismiss();
      });
      searchWebLinkTxt.setOnClickListener(v -> {
        chapterLoader.smoothToShow();
        addResourceHelper.searchRelatedRefs("related refs", mBook, chaptersModelList.get(chapterIndex), new AddResourceHelper.RefSearchCallback() {
          @Override
          public void openActivity(Intent intent) {
            chapterLoader.smoothToHide();
            // Remembered so onResume can reload this chapter once refreshChapterContent is set.
            resourceAddedTo = chapterIndex;
            startActivity(intent);
          }

          @Override
          public void onNoInternet() {
            chapterLoader.smoothToHide();
            showNoNetDialog("view_solution");
          }

          @Override
          public void onError(String str) {
            chapterLoader.smoothToHide();
            Log.e(TAG, "searchWebLink onError: " + str);
          }

          @Override
          public WonderBook getBookWithRequiredValues(String bookId) {
            // getBook fills level, syllabus, grade and subject from the book's ISBN JSON for the
            // search.
            return getBook(bookId);
          }
        });
        popupWindow.dismiss();
      });
      searchVideoTxt.setOnClickListener(v -> {
        chapterLoader.smoothToShow();
        addResourceHelper.searchRelatedVideos(mBook, chaptersModelList.get(chapterIndex), new AddResourceHelper.VideoSearchCallback() {
          @Override
          public void openActivity(Intent intent) {
            chapterLoader.smoothToHide();
            resourceAddedTo = chapterIndex;
            startActivity(intent);
          }

          @Override
          public void onNoInternet() {
            chapterLoader.smoothToHide();
            showNoNetDialog("view_video");
          }

          @Override
          public void onError(String str) {
            chapterLoader.smoothToHide();
            Log.e(TAG, "searchVideos onError: " + str);
          }

          @Override
          public WonderBook getBookWithRequiredValues(String bookId) {
            return getBook(bookId);
          }
        });
        popupWindow.dismiss();
      });
      // Shown as a drop-down 15 pixels below the anchor row.
      popupWindow.showAsDropDown(anchorView, 0, 15, 0);
    }
  }

  public void addSolutionFromDialog(AddResourceHelper addResourceHelper, String chapterId, String chapterName, final int chapterIndex, PopupWindow dialogFragment, View addView) {
    // Adds a web link to the chapter through the helper; on success it sets refreshWebLink and
    // refetches the chapter so the row is redrawn. The popup is dismissed right after the request
    // starts.
    addResourceHelper.addRelatedWebLinks(chapterId, chapterName, new AddResourceHelper.WebLinkAddListener() {
      @Override
      public void onAddingStarted() {
        // show loader
        chapterLoader.smoothToShow();
      }

      @Override
      public void onAdded(JSONObject successObj) {
        chapterLoader.smoothToHide();
        // show success message
        customSnackBar.showWithAction(getString(R.string.solution_added_to_chapter),
                "OK", Snackbar.LENGTH_INDEFINITE, () -> customSnackBar.dismiss());
        refreshWebLink = true;
        getChapterContent(chapterIndex);
      }

      @Override
      public void onCancel() {
        chapterLoader.smoothToHide();
      }

      @Override
      public void onError(String errMsg) {
        chapterLoader.smoothToHide();
        // Errors stay on screen until dismissed, with the helper's message as text.
        customSnackBar.showWithAction(errMsg,
                "OK", Snackbar.LENGTH_INDEFINITE, () -> customSnackBar.dismiss());
      }

      @Override
      public void onNoInternet() {
        chapterLoader.smoothToHide();
        showNoNetDialog("add_solution");
      }
    });
    dialogFragment.dismiss();
  }

  private void showUnlockDialog() {
    // Builds the message from two styled parts: plain text in the text color, then the chapter
    // price after a rupee sign, bold and in the onboard_page4_back color. For a price of 49 it
    // reads Are you sure want to unlock this chapter for ₹ 49.
    androidx.appcompat.app.AlertDialog.Builder unlockDialog = new androidx.appcompat.app.AlertDialog.Builder(this);
    unlockDialog.setTitle("Unlock Chapter?");
    SpannableStringBuilder chapPriceCapture = new SpannableStringBuilder("\u20b9 " + chapterPrice);
    int priceColor = ContextCompat.getColor(NewChaptersListActivity.this, R.color.onboard_page4_back);
    ForegroundColorSpan priceColorSpan = new ForegroundColorSpan(priceColor);
    StyleSpan priceBoldSpan = new StyleSpan(Typeface.BOLD);
    chapPriceCapture.setSpan(priceColorSpan, 0, chapPriceCapture.length(), 0);
    chapPriceCapture.setSpan(priceBoldSpan, 0, chapPriceCapture.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

    SpannableStringBuilder capture = new SpannableStringBuilder("Are you sure want to unlock this chapter for ");
    int textColor = ContextCompat.getColor(NewChaptersListActivity.this, R.color.text);
    ForegroundColorSpan defaultColorSpan = new ForegroundColorSpan(textColor);
    Typeface typeface = Typeface.DEFAULT;
    capture.setSpan(typeface, 0, capture.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
    capture.setSpan(defaultColorSpan, 0, capture.length(), 0);
    unlockDialog.setMessage(TextUtils.concat(capture, chapPriceCapture));
    // Buttons get null listeners here so handlers can be set after show, since getButton returns
    // the buttons only once the dialog is shown.
    unlockDialog.setPositiveButton("UNLOCK", null);
    unlockDialog.setNegativeButton("NO", null);
    androidx.appcompat.app.AlertDialog unlockDialogFinal = unlockDialog.create();
    unlockDialogFinal.show();
    unlockDialogFinal.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> unlockDialogFinal.dismiss());

    Button negativeBtn = unlockDialogFinal.getButton(AlertDialog.BUTTON_NEGATIVE);
    negativeBtn.setTextColor(Color.parseColor("#EB5757"));
    negativeBtn.setOnClickListener(v -> unlockDialogFinal.dismiss());

    Button btnPositive = unlockDialogFinal.getButton(AlertDialog.BUTTON_POSITIVE);
    btnPositive.setTextColor(Color.parseColor("#444444"));
    btnPositive.setOnClickListener(v -> {
      Bundle params = new Bundle();
      params.putString(FirebaseAnalytics.Param.ITEM_NAME, "ChapterIds: " + selectedChapterId);
      params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "buy_chapters");
      mFirebaseAnalytics.logEvent("Unlock_Chapters_Click", params);
      // isBuyBook false makes startPayment charge chapterPrice and onPaymentSuccess report a
      // chapter purchase.
      isBuyBook = false;
      startPayment();
      unlockDialogFinal.dismiss();
    });
  }

  /**
   * Inner class, so it can read the activity's book and payment fields and start screens from it.
   * showDialog builds the success dialog with the cover, payment id, name, author and amount.
   */
  public class PaymentSuccessDialog {
    TextView orderId;
    TextView orderName;
    TextView orderExtraText;
    TextView orderAmt;
    TextView purchaseSuccessImg;
    ImageView orderImg;
    Button startReadingBtn;
    TextView paySuccessBrowseBooks;

    public void showDialog(Activity activity) {
      final Dialog dialog = new Dialog(activity);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
      dialog.setCancelable(true);
      dialog.setCanceledOnTouchOutside(false);
      dialog.setContentView(R.layout.purchase_success_dialog);
      orderId = dialog.findViewById(R.id.paymentorderid);
      orderName = dialog.findViewById(R.id.ordername);
      orderExtraText = dialog.findViewById(R.id.ordername2);
      orderAmt = dialog.findViewById(R.id.orderamt);
      paySuccessBrowseBooks = dialog.findViewById(R.id.paymentsuccessshoplink);
      orderImg = dialog.findViewById(R.id.orderimg);
      startReadingBtn = dialog.findViewById(R.id.paysuccesslibbtn);
      purchaseSuccessImg = dialog.findViewById(R.id.purchasesuccessimg);
      // On API 22 and below the success emoticon is hidden instead of set.
      if (Build.VERSION.SDK_INT <= 22) {
        purchaseSuccessImg.setVisibility(View.GONE);
      } else {
        purchaseSuccessImg.setText(getResources().getString(R.string.paymentsuccessemoticon));
      }

      String scaledImageResourcePath;
      scaledImageResourcePath = ApiEndpoints.SCALED_IMAGE_URL + "&fileName=" + mCoverImage + "&id=" + mBookId;
      // The cover is requested at 64 by 80 scaled by calculateDPI, giving 128 by 160 on a 320 dpi
      // screen, with a corner radius of 12 there.
      imageWidth = calculateDPI(64);
      imageHeight = calculateDPI(80);
      cornerRadius = calculateDPI(6);
      Glide.with(getApplicationContext())
              .asBitmap()
              .load(scaledImageResourcePath)
              .placeholder(R.drawable.book_cover_placeholder)
              .error(R.drawable.book_cover_placeholder)
              .diskCacheStrategy(DiskCacheStrategy.ALL)
              .into(new CustomTarget<Bitmap>(
                      imageWidth,
                      imageHeight
              ) {
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }

                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                  // The bitmap is redrawn through a clamped shader into a rounded rectangle, so
                  // the cover's corners are cut with radius cornerRadius.
                  Bitmap output = Bitmap.createBitmap(resource.getWidth(), resource.getHeight(), resource.getConfig());
                  Canvas canvas = new Canvas(output);

                  final Paint paint = new Paint();
                  paint.setAntiAlias(true);
                  paint.setShader(new BitmapShader(resource, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

                  canvas.drawRoundRect(new RectF(0, 0, resource.getWidth(), resource.getHeight()), cornerRadius, cornerRadius, paint);
                  orderImg.setImageBitmap(output);
                }
              });
      // The payment id row is hidden when there is no id, for example after adding a free book.
      if (mPaymentId == null || mPaymentId.equalsIgnoreCase("")) {
        orderId.setVisibility(View.GONE);
      } else {
        orderId.setText("Payment Id: #" + mPaymentId);
      }
      orderName.setText(mBookName);
      if (mAuthorName == null || mAuthorName.equalsIgnoreCase("")) {
        orderExtraText.setVisibility(View.GONE);
      } else {
        orderExtraText.setText(mAuthorName);
      }
      // A null price hides the amount; 0 or 0.0 shows Free; any other price shows after a rupee
      // sign. The browse link text is set in both priced cases.
      if (mBookPrice == null) {
        orderAmt.setVisibility(View.GONE);
      } else if (mBookPrice.equalsIgnoreCase("0.0") || mBookPrice.equalsIgnoreCase("0")) {
        paySuccessBrowseBooks.setText("Continue browsing more books");
        orderAmt.setText("Free");
      } else {
        paySuccessBrowseBooks.setText("Continue browsing more books");
        orderAmt.setText("\u20b9 " + mBookPrice);
      }
      startReadingBtn.setOnClickListener(v -> {
        // Both buttons finish mainActivity, start a new task that replaces the current one, set
        // isActive to false and finish this screen.
        mainActivity.finish();
        Intent myBooks = new Intent(NewChaptersListActivity.this, LibraryActivity.class);
        myBooks.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        myBooks.putExtra("context", "shop_login_add_book");
        myBooks.putExtra("Added_Book_Id", mBookId);
        WonderPublishApplication.isActive = false;
        startActivity(myBooks);
        dialog.dismiss();
        finish();
      });
      paySuccessBrowseBooks.setOnClickListener(v -> {
        mainActivity.finish();
        Intent shopIntent = new Intent(NewChaptersListActivity.this, flavorSettings.getLandingClass());
        shopIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        shopIntent.putExtra("context", "shop_login");
        WonderPublishApplication.isActive = false;
        startActivity(shopIntent);
        dialog.dismiss();
        finish();
      });
      dialog.show();
    }
  }

  private void initializeValues() {
    // In the shop all book data comes from intent extras and mBook is built from them. In the
    // library a passed book supplies id and title, the author comes from the publisher JSON in the
    // local table with the stored author as fallback, and the expiry comes from the ISBN JSON.
    // Without a passed book the extras are used and the expiry text is shown as given.
    if (isShopView) {
      bookExpiryLayout.setVisibility(View.GONE);
      mBookId = getIntent().getStringExtra("book id");
      mBookName = getIntent().getStringExtra("bookName");
      mBookValue = getIntent().getStringExtra("bookValue");
      mBookPrice = getIntent().getStringExtra("bookPrice");
      mAuthorName = getIntent().getStringExtra("bookAuthor");
      mCoverImage = getIntent().getStringExtra("bookCoverImage");
      mBook = new WonderBook(mBookId, mBookName, mAuthorName);
      mBook.setDescription(getIntent().getStringExtra("bookDesc"));
      mBook.setDisplayImage(mCoverImage);
    } else {
      bookExpiryLayout.setVisibility(View.VISIBLE);
      if (getIntent() != null && getIntent().getExtras() != null) {
        mBook = (WonderBook) getIntent().getSerializableExtra("library book");
        if (mBook != null) {
          mBookId = mBook.getID();
          mBookName = mBook.getTitle();
          LibraryDataSource dataSource = new LibraryDataSource(this, "WonderLibraryUserDB");
          dataSource.openDatabase();
          try {
            WonderBook book = dataSource.getBook(mBookId);
            JSONObject jpublisher = new JSONObject(book.getPublisher());
            mAuthorName = jpublisher.getString("name");
          } catch (Exception err) {
            Log.e(TAG, "Error while getting publisher", err);
            // The fallback also sets the cover image, which the publisher path leaves unset.
            WonderBook book = dataSource.getBook(mBookId);
            if(book != null && book.getAuthor()!=null) {
              mAuthorName = book.getAuthor();
              mCoverImage = mBook.getDisplayImage();
            }
          }
          dataSource.close();
          try {
            bookExpiryDate = new JSONObject(mBook.getISBN()).optString("expiryDate");
            if (bookExpiryDate != null && !bookExpiryDate.isEmpty()) {
              // Only the date part before the first space is kept and parsed as yyyy-MM-dd.
              String[] expiryDateTime = bookExpiryDate.split(" ");
              String date = expiryDateTime[0];
              DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd");
              LocalDate date1 = dtf.parseLocalDate(date);
              LocalDate date2 = new LocalDate();
              // Days from today to expiry: 30 or more shows the date, 1 to 29 shows the count, so
              // an expiry 10 days ahead shows Book Will Expire In 10 days; 0 or less marks the
              // book expired and leaves the screen.
              long daysBetween = Days.daysBetween(date2, date1).getDays();
              if (daysBetween >= 30) {
                bookExpiryDateText.setText("Book Will Expire On " + date);
                bookExpiryDateText.setVisibility(View.VISIBLE);
              } else if (daysBetween >= 1) {
                bookExpiryDateText.setText("Book Will Expire In " + daysBetween + " days");
                bookExpiryDateText.setVisibility(View.VISIBLE);
              } else {
                bookExpiryDateText.setText("This Book Has Expired");
                Toast.makeText(this, "This book has expired. Please contact customer support.", Toast.LENGTH_SHORT).show();
                onBackPressed();
              }
            } else {
              // An empty expiry or an ISBN that is not JSON hides the expiry row.
              bookExpiryLayout.setVisibility(View.GONE);
            }
          } catch (JSONException e) {
            bookExpiryLayout.setVisibility(View.GONE);
            Log.e(TAG, "Exception while getting book expiry", e);
          }
        } else {
          mBookId = getIntent().getStringExtra("book id");
          mBookName = getIntent().getStringExtra("bookName");
          mBookValue = getIntent().getStringExtra("bookValue");
          mBookPrice = getIntent().getStringExtra("bookPrice");
          mAuthorName = getIntent().getStringExtra("bookAuthor");
          mCoverImage = getIntent().getStringExtra("bookCoverImage");
          bookExpiryDate = getIntent().getStringExtra("bookExpiryDate");
          if(getIntent().getStringExtra("bookDesc")!=null){
            mBook = new WonderBook(mBookId, mBookName, mAuthorName);
            mBook.setDescription(getIntent().getStringExtra("bookDesc"));
            mBook.setDisplayImage(mCoverImage);
          }
          if (bookExpiryDate != null && !bookExpiryDate.isEmpty()) {
            bookExpiryDateText.setText(bookExpiryDate);
            bookExpiryDateText.setVisibility(View.VISIBLE);
          } else {
            bookExpiryDateText.setVisibility(View.GONE);
          }
        }
      }
    }
  }

  private void openInLibrary() {
    // Opens the library on this book, bringing an existing library screen forward rather than
    // stacking a new one, and finishes this screen.
    Intent intent = new Intent(this, LibraryActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
            | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    intent.putExtra("context", "shop_login_add_book");
    intent.putExtra("Added_Book_Id", mBookId);
    finish();
    startActivity(intent);
    Toast.makeText(this, R.string.already_in_your_library, Toast.LENGTH_SHORT).show();
  }

  private void isAlreadyInLibrary(String id) {
    // Asks the server whether the book was bought; if so the library opens, otherwise shopBuyBook
    // adds or pays for it. A failure or parse error re-enables the buy button.
    chapterLoader.smoothToShow();
    new LibraryRepository().fetchBookDetails(id, new ResultListener() {
            @Override
            public void onWSResultFailed(String errMsg, int statusCode) {
              Log.e(TAG, errMsg + " " + statusCode);
              buyNowFrameBtn.setEnabled(true);
              chapterLoader.smoothToHide();
            }

            @Override
            public void onWSResultSuccess(JSONObject successObject, int statusCode) {
              try {
                if(successObject != null) {
                  boolean alreadyPurchased = successObject.getBoolean("bookAlreadyPurchased");
                  if (alreadyPurchased) {
                    openInLibrary();
                    chapterLoader.smoothToHide();
                    shimmerLayout.stopShimmer();
                    shimmerLayout.setVisibility(View.GONE);
                  } else {
                    String bookValue = getIntent().getStringExtra("bookValue");
                    if (bookValue.equalsIgnoreCase("free")) {
                      shopBuyBook();
                    } else {
                      shopBuyBook();
                    }
                  }
                }
                chapterLoader.smoothToHide();
              } catch (JSONException err) {
                Log.e(TAG, err.getMessage());
                chapterLoader.smoothToHide();
                buyNowFrameBtn.setEnabled(true);
              }
            }
          });
  }

  private void shopBuyBook() {
    // Acts only for a logged-in user. A book already in the library slot's finder shows a message;
    // a free book is added through the server and the library is reloaded; a paid book starts
    // checkout at the book price. Any other book value does nothing.
    if(!Mellevo.getInstance().getWonderPrefs().getAccessToken().equalsIgnoreCase("nil")) { // check if logged in or not
      WonderQuizFinder finder = WonderPublishApplication.getInstance().getSlotData(WonderPublishApplication.SLOT_ZERO);
      if (finder != null && finder.getBookById(mBookId) != null) {
        chapterLoader.smoothToHide();
        Toast.makeText(this, R.string.already_in_your_library, Toast.LENGTH_SHORT).show();
        buyNowFrameBtn.setEnabled(true);
      } else if (mBookValue.equalsIgnoreCase("free")) {
        Toast.makeText(this, R.string.adding_to_your_library, Toast.LENGTH_SHORT).show();
        PaymentApi purchaseApi = new PaymentApi();
        purchaseApi.addFreeBook(mBookId, new ResultListener() {
          @Override
          public void onWSResultFailed(String errMsg, int statusCode) {
            chapterLoader.smoothToHide();
            customSnackBar.showError(statusCode);
          }

          @Override
          public void onWSResultSuccess(JSONObject successObject, int statusCode) {
            updateUserBooksTable(mBookValue);
          }
        });
      } else if (mBookValue.equalsIgnoreCase("paid")) {
        chapterLoader.smoothToHide();
        isBuyBook = true;
        startPayment();
      }
    }
  }

  // update user library
  private void updateUserBooksTable(final String bookValue) {
    // Reloads the whole library with force, stores it in the library slot, then shows the success
    // dialog. A paid book also re-enables the buy button and sets the library reload flag; a
    // failed reload does nothing.
    LibraryRepository libraryRepository = new LibraryRepository();
    libraryRepository.loadLibraryContent(true, new BookResultListener() {
      @Override
      public void onWSBookResultSuccess(List<WonderBook> bookList, int statusCode) {
        WonderQuizFinder quizFinder = new WonderQuizFinder(bookList);
        WonderPublishApplication.getInstance().setSlotData(quizFinder, WonderPublishApplication.SLOT_ZERO);
        if (bookValue.equalsIgnoreCase("free")) {
          chapterLoader.smoothToHide();
        } else if (bookValue.equalsIgnoreCase("paid")) {
          buyNowFrameBtn.setEnabled(true);
          WonderPublishApp.reloadLibrary = true;
        }
        PaymentSuccessDialog paymentSuccessDialog = new NewChaptersListActivity.PaymentSuccessDialog();
        paymentSuccessDialog.showDialog(NewChaptersListActivity.this);
      }

      @Override
      public void onWSBookResultFailed(String errMsg, int statusCode) {
      }
    });
  }

  private void setupActionBar() {
    // The toolbar is installed only when no action bar exists yet; its back arrow calls the
    // superclass onBackPressed directly.
    if (getSupportActionBar() == null) {
      setSupportActionBar(mToolbar);
      if (getSupportActionBar() != null) {
        getSupportActionBar().setTitle(mBookName);
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        mToolbar.setNavigationOnClickListener(v -> NewChaptersListActivity.super.onBackPressed());
      }
    }
  }

  private int calculateDPI(int i) {
    // Scales a size by density range: times 1 for 120 to 200 dpi, 1.5 for 201 to 280, 2 for 281 to
    // 400, 3 for 401 to 540 and 4 from 541; below 120 it is unchanged. For example 6 at 420 dpi
    // gives 18 and 6 at 240 dpi gives 9.
    int dpi = getResources().getDisplayMetrics().densityDpi;
    int j = i;
    if (dpi >= 120 && dpi <= 200) {
      j = i * 1;
    } else if (dpi >= 201 && dpi <= 280) {
      j = (int) (1.5 * i);
    } else if (dpi >= 281 && dpi <= 400) {
      j = i * 2;
    } else if (dpi >= 401 && dpi <= 540) {
      j = i * 3;
    } else if (dpi >= 541) {
      j = i * 4;
    }
    return j;
  }

  @Override
  public void onPaymentSuccess(String razorpayPaymentID) {
    // Sends the payment to the server with the book or chapter price, chosen by isBuyBook, then
    // reloads the library and shows the success dialog. The payment id is kept for that dialog,
    // and an error while sending shows a retry message.
    try {
      chapterLoader.smoothToShow();
      Bundle params = new Bundle();
      params.putString(FirebaseAnalytics.Param.ITEM_NAME, "PaymentId: " + razorpayPaymentID);
      params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "buy_chapters");
      mFirebaseAnalytics.logEvent("Unlock_Chapters_Completed", params);
      customSnackBar.show("Redirecting...", Snackbar.LENGTH_LONG);
      this.mPaymentId = razorpayPaymentID;
      PaymentApi purchaseApi = new PaymentApi();
      String amount;
      String type;
      if (isBuyBook) {
        amount = mBookPrice;
        type = "book";
      } else {
        amount = chapterPrice;
        type = "chapter";
      }
      // The amount goes as the price string, for example 49, while checkout received it multiplied
      // by 100.
      purchaseApi.purchaseChapters(mBookId, selectedChapterId, amount, "INR", razorpayPaymentID, type, "mobile", "", new ResultListener() {
        @Override
        public void onWSResultFailed(String errMsg, int statusCode) {
          chapterLoader.smoothToHide();
          customSnackBar.showError(statusCode);
        }

        @Override
        public void onWSResultSuccess(JSONObject successObject, int statusCode) {
          // updateUserBooksTable gets mBookValue, so its free or paid branch follows the book's
          // value even for a chapter purchase.
          updateUserBooksTable(mBookValue);
        }
      });
    } catch (Exception e) {
      chapterLoader.smoothToHide();
      Log.e(TAG, "Error while sending payment confirmation to server", e);
      customSnackBar.showWithAction("Sorry, we are facing some problems regarding payment.\nPlease try again later.", "OK", Snackbar.LENGTH_INDEFINITE, () -> customSnackBar.dismiss());
    }
  }

  @Override
  public void onPaymentError(int errorCode, String response) {
    // A disconnected-network response gets the offline message; any other response text is shown
    // as it is. The buy button is re-enabled in both cases.
    if(response.equalsIgnoreCase("net::ERR_INTERNET_DISCONNECTED")) {
      customSnackBar.showWithAction(getString(R.string.internet_connection_offline_text), "OK", Snackbar.LENGTH_INDEFINITE,
              () -> customSnackBar.dismiss());
    } else {
      customSnackBar.show(response, Snackbar.LENGTH_SHORT);
    }
    chapterLoader.smoothToHide();
    buyNowFrameBtn.setEnabled(true);
    Log.e(TAG, "Payment Failure: " + response + " code: " + errorCode);
  }

  public void startPayment() {
    // Opens checkout with the price multiplied by 100, so 149 is sent as the text 14900.0. A price
    // that is not a number throws and ends in the payment error message.
    Bundle params = new Bundle();
    params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Begin_Checkout");
    params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "buy_chapters");
    mFirebaseAnalytics.logEvent("Unlock_Chapters_Checkout_Start", params);
    final Activity activity = this;
    final Checkout co = new Checkout();
    co.setImage(R.mipmap.ic_launcher);
    try {
      JSONObject options = new JSONObject();
      options.put("name", getResources().getString(R.string.organization_name));
      options.put("description", mBookName + " (Course " + mBookId + ")");
      options.put("currency", "INR");
      double amt;
      if (isBuyBook)
        amt = (Double.valueOf(mBookPrice) * 100);
      else
        amt = (Double.valueOf(chapterPrice) * 100);
      options.put("amount", amt + "");
      JSONObject preFill = new JSONObject();
      preFill.put("name", Mellevo.getInstance().getWonderPrefs().getUserName());
      // An email starting with Google or google has its first six characters removed before it is
      // prefilled.
      if (Mellevo.getInstance().getWonderPrefs().getUserEmail().startsWith("Google") || Mellevo.getInstance().getWonderPrefs().getUserEmail().startsWith("google")) {
        preFill.put("email", Mellevo.getInstance().getWonderPrefs().getUserEmail().substring(6));
      } else {
        preFill.put("email", Mellevo.getInstance().getWonderPrefs().getUserEmail());
      }
      preFill.put("contact", Mellevo.getInstance().getWonderPrefs().getUserMobile());
      JSONObject readonly = new JSONObject();
      // Prefilled email and contact are marked read-only in the checkout form.
      readonly.put("email", "true");
      readonly.put("contact", "true");
      JSONObject theme = new JSONObject();
      theme.put("color", "#F05A2A");
      options.put("prefill", preFill);
      options.put("theme", theme);
      options.put("readonly", readonly);
      JSONObject notes = new JSONObject();
      notes.put("bookId", mBookId);
      // The notes carry the book id and the session token joined to the user id with an
      // underscore.
      notes.put("username", Mellevo.getInstance().getSessionToken() + "_" + Mellevo.getInstance().getWonderPrefs().getUserId());
      options.put("notes", notes);
      co.open(activity, options);
    } catch (Exception e) {
      Log.e(TAG, "Error in payment process", e);
      customSnackBar.showWithAction("Sorry, we are facing some problems regarding payment.\nPlease try again later.", "OK",
              Snackbar.LENGTH_INDEFINITE, () -> customSnackBar.dismiss());
    }
  }

  private WonderBook getBook(String id) {
    // Reads the book from the shop table when mShopView is set, else from the user's table, then
    // copies level, syllabus, grade and subject from its ISBN JSON; a non-JSON ISBN leaves them
    // unset.
    WonderBook book = null;
    if (mShopView) {
      LibraryDataSource dataSource = new LibraryDataSource(this, "WonderLibraryUserDB");
      dataSource.openDatabase();
      book = dataSource.getBook(id);
      dataSource.close();
    } else {
      LibraryDataSource dataSource = new LibraryDataSource(this, "WonderLibraryUserDB");
      dataSource.openDatabase();
      book = dataSource.getUserBook(id);
      dataSource.close();
    }
    try {
      JSONObject isbnObj = new JSONObject(book.getISBN());
      book.setLevel(isbnObj.optString("level"));
      book.setSyllabus(isbnObj.optString("syllabus"));
      book.setGrade(isbnObj.optString("grade"));
      book.setSubject(isbnObj.optString("subject"));
    } catch (JSONException ignored) {
    }
    return book;
  }

  private boolean isChapterAvailable(String chapterId) {
    // Linear search of chaptersModelList by id; an empty list returns false.
    for (int i = 0; i < chaptersModelList.size(); i++) {
      if (chapterId.equals(chaptersModelList.get(i).getId())) {
        return true;
      }
    }
    return false;
  }

  private String getSolutionsOrWeblinks(boolean forStarted) {
    // Returns Solutions with a capital S when forStarted is true, and solutions otherwise.
    return forStarted ? "Solutions" : "solutions";
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Reloads the chapter whose search screen was opened once refreshChapterContent has been set;
    // getChapterContent then clears both values.
    if (refreshChapterContent && resourceAddedTo != -1)
      getChapterContent(resourceAddedTo);
  }

  @Override
  protected int getLayoutResource() {
    return R.layout.new_chapterlist_design;
  }

  // A listener of the older chapter list: on "ok" it leaves the screen, else it says so.
  static class CloseOnSuccessListener implements ResultListener {
      final NewChaptersListActivity activity;

      CloseOnSuccessListener(NewChaptersListActivity activity) {
          this.activity = activity;
      }

      @Override
      public void onWSResultFailed(String data, int statusCode) {
          // Both outcomes hide chapterLoader first; a failure shows the error for its status code.
          this.activity.chapterLoader.smoothToHide();
          Utils.showErrorToast(this.activity,statusCode);
      }

      @Override
      public void onWSResultSuccess(JSONObject data, int statusCode) {
          this.activity.chapterLoader.smoothToHide();
          // Any status other than ok keeps the screen open with a retry message.
          if (data.optString("status").equalsIgnoreCase("ok")) {
              (this.activity).onBackPressed();
          } else {
              this.activity.customSnackBar.show("Something went wrong, Please try after some time.",
                    Snackbar.LENGTH_SHORT);
          }
      }
  }
}
