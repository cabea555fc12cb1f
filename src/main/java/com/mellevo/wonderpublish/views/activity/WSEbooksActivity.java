/*
 * Hosts the web-based eBook store in a WebView and turns the page's JavaScript calls into native
 * actions: opening a book, adding it to the library, or buying it. Each bridge call stores a book
 * id and one action flag, then getBookDetails fetches that book from the store API, fills the
 * shared mBook* fields and dispatches on the flags. Purchases go through Razorpay Checkout, whose
 * result comes back to onPaymentSuccess or onPaymentError because this activity is the
 * PaymentResultListener, while free books are enrolled through PaymentApi.addFreeBook. Both paths
 * end in updateUserBooksTable, which reloads the user's library into the application's slot-zero
 * cache and shows PaymentSuccessDialog.
 */
package com.mellevo.wonderpublish.views.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.chapter.LibraryRepository;
import com.android.wslibrary.chapter.PaymentApi;
import com.android.wslibrary.chapter.WonderStoreApi;
import com.android.wslibrary.callbacks.BookResultListener;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderQuizFinder;
import com.android.wslibrary.prefs.WonderPrefs;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;
import com.mellevo.wonderpublish.utils.InternetConnectionChecker;
import com.mellevo.wonderpublish.utils.WonderPublishApp;
import com.mellevo.wonderpublish.views.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The mBook* fields act as one current-book state: the bridge calls and getBookDetails write them,
 * and the payment, library and dialog code all read them, so a new bridge call overwrites whatever
 * an earlier one left.
 */
public class WSEbooksActivity extends BaseActivity implements PaymentResultListener {

    /**
     * Static, so it is shared by every instance; init and onResume set it before loading, and
     * isServiceUrl compares link hosts against it, returning false while it is still null.
     */
    public static String service;
    private static final String TAG = "WSEbooksActivity";

    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.btnBack)
    ImageView btnBack;
    @BindView(R.id.noDatalayout)
    LinearLayout webPageErrorLayout;
    @BindView(R.id.pageTitle)
    WSTextView pageTitle;
    /**
     * Full page URL loaded by loadWibView; it carries the session access token as tokenId and is
     * rebuilt in init and onResume.
     */
    private String webLink="";
    private FirebaseAnalytics mFirebaseAnalytics;
    private AVLoadingIndicatorView chapterLoader;
    private String mBookId="";
    private String mBookName="";
    private String mBookListPrice="";
    private String mBookPrice="";
    private String mAuthorName="";
    private String mCoverImage="";
    /**
     * Payment id from the last successful checkout; it stays empty after a free enrolment, which
     * hides the id row in PaymentSuccessDialog.
     */
    private String mPaymentId="";
    /**
     * Book passed in the intent, read only for institute books, where openBook forwards it as the
     * "library book" extra.
     */
    private WonderBook mBook;
    /**
     * A null token counts as "nil", so logged in means any token other than "nil" in any letter
     * case; onResume recomputes it from the session manager.
     */
    private boolean isLoggedIn;
    private final String bookExpiryDate = "";
    /**
     * Cover size and corner radius in pixels, filled by calculateDPI each time the success dialog
     * is built.
     */
    private int imageWidth;
    private int imageHeight;
    private int cornerRadius;
    private String mBookDesc = "";
    /**
     * Each bridge call sets exactly one of the next three flags; getBookDetails checks them in the
     * order buy, open, add.
     */
    private boolean isBuyBook = false;
    private boolean isOpenBook = false;
    private boolean isAddToLibrary = false;
    private boolean isShowBookDetails = false;
    /**
     * Read from the intent; when true, openBook turns the shop view off and forwards mBook.
     */
    private boolean isInstituteBook = false;
    /**
     * True when the fetched price string is "null", "0.0" or "0"; shopBuyBook uses it to choose
     * between free enrolment and payment.
     */
    private boolean isFreeBook = false;
    /**
     * True when launched from a deep link; the stored deep link is then cleared in init and again
     * on back press.
     */
    private boolean deepLinked = false;
    /**
     * Sent to the chapter list as "shop view" for non-institute books; openBook sets it to true in
     * that case before sending.
     */
    private boolean isShowShop = true;

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // On API 21 to 24 the night bits of uiMode are cleared before the base class applies the
        // configuration, leaving night mode undefined there; other versions pass through
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            overrideConfiguration.uiMode &= ~Configuration.UI_MODE_NIGHT_MASK;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_ws_ebooks;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @BindView fields; setUpToolBar and init read those views, so they must run
        // after this call.
        ButterKnife.bind(this);
        setUpToolBar();
        init();
    }

    private void setUpToolBar() {
        // Sets the title, tints the navigation bar on API 21 and up and wires the back arrow; any
        // failure is only logged, so creation still continues.
        try {
            pageTitle.setText("eBooks");
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(ContextCompat.getColor(this, R.color.gradientColorEnd));
            }

            // The back arrow runs the same back handling as the system key, which clears a pending
            // deep link, and then finishes the screen.
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void init() {

        // Reads the intent extras, derives the login state and, when the session token is not
        // "nil", builds the page URL and loads it; with no token nothing is loaded and the WebView
        // stays empty.
        try {
            // Clearing the app-wide pause flag keeps onResume, which runs right after creation,
            // from reloading the page a second time.
            WonderPublishApplication.isPaused = false;
            chapterLoader = findViewById(R.id.chapterLoader);
            isShowBookDetails = getIntent().getBooleanExtra("IS_SHOW_BOOK_DETAILS", false);
            isInstituteBook = getIntent().getBooleanExtra("isInstituteBook", false);
            if (isInstituteBook) {
                // The book arrives as a Serializable extra and is read only for institute books.
                mBook = (WonderBook) getIntent().getSerializableExtra("library book");
            }
            mBookId = getIntent().getStringExtra("BOOK_ID");
            deepLinked = getIntent().getBooleanExtra("deepLinked", false);

            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

            String accessToken = WonderPrefs.getInstance(this).getAccessToken();
            // A missing token becomes "nil", so both a null token and a stored "NIL" give false.
            isLoggedIn = !(accessToken == null ? "nil" : accessToken).equalsIgnoreCase("nil");

            if(!WonderPublishApplication.getInstance().getSessionManager().getAccessToken().equalsIgnoreCase("nil")) {
                String access_token = WonderPublishApplication.getInstance().getSessionManager().getAccessToken();
                service = Mellevo.wonderpublishBaseUrl;
                // With IS_SHOW_BOOK_DETAILS the detail page of BOOK_ID opens in preview mode, for
                // example service +
                // "resources/eBookDtl?siteName=books&bookId=42&preview=true&tokenId=<token>&appType=android";
                // otherwise the store listing service + "ebooks?tokenId=<token>&appType=android"
                // is opened.
                if(isShowBookDetails) {
                    webLink = service + "resources/eBookDtl?siteName=books&bookId=" + mBookId + "&preview=true&tokenId=" + access_token + "&appType=android";
                    loadWibView();
                }else{
                    webLink = service + "ebooks?tokenId=" + access_token + "&appType=android";
                    loadWibView();
                }
            }

            // A deep link stored in prefs is cleared once this screen has been opened for it.
            if(deepLinked && WonderPrefs.getInstance(this).getDeepLink() != null && !WonderPrefs.getInstance(this).getDeepLink().toString().isEmpty() && !WonderPrefs.getInstance(this).getDeepLink().toString().equalsIgnoreCase("")) {
                WonderPrefs.getInstance(this).setDeepLink(null);
            }
        } catch (Exception ex) { ex.printStackTrace();  }

    }

    public void loadWibView() {
        // Configures the WebView, attaches the JavaScript bridge and both clients, hides the error
        // layout and loads webLink. onResume calls it again, so each call re-adds the bridge and
        // replaces the clients on the same WebView.
        try {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.setVerticalScrollBarEnabled(true);
            webView.setHorizontalScrollBarEnabled(true);
            webView.getSettings().setDisplayZoomControls(false);
            // Returning true consumes long presses, which suppresses the WebView's default
            // long-press handling such as text selection.
            webView.setOnLongClickListener(v -> true);
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Remote debugging of page content is switched on only when the app is built
                // debuggable.
                WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            }
            // Clearing the cache, including disk files, before each load makes the page fetch
            // fresh content for the current token.
            webView.clearCache(true);
            // Page scripts reach the bridge as window.JSInterface; its four methods share mBookId
            // and the action flags with this activity.
            webView.addJavascriptInterface(new JSInterface(this), "JSInterface");
            webView.setWebViewClient(new WebViewClient());
            // This client replaces the plain one set just before it.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Links with the same scheme and host as service stay in the WebView; any
                    // other URL is handed to the system with ACTION_VIEW and the WebView does not
                    // load it.
                    if (isServiceUrl(url)) {
                        return false;
                    }
                    try {
                        // When no app can handle the URL, startActivity throws and the exception
                        // is only logged; true is still returned, so the WebView stays on the
                        // current page.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    try {
                        // On a load error the page is blanked and the error layout shown;
                        // loadWibView hides that layout again on the next load.
                        webView.loadUrl("about:blank");
                        webPageErrorLayout.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage cmsg) {
                    // The first 10 characters of the source id are dropped in the log. A source id
                    // no longer than that is logged without a source.
                    if(cmsg!=null && cmsg.sourceId().length()>10)
                        Log.e(TAG, cmsg.message() + " -- From line " + cmsg.lineNumber() + " of " + cmsg.sourceId().substring(10));
                    else if(cmsg!=null)
                        Log.e(TAG, cmsg.message() + " -- From line " + cmsg.lineNumber());
                    // Returning true marks the message as handled after logging it.
                    return true;
                }

                @Override
                public void onProgressChanged(WebView view, int progress) {
                    super.onProgressChanged(view, progress);
                    // The bar is hidden once progress reaches 100, and nothing here shows it again
                    // for later loads.
                    if (progress == 100) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });

            webPageErrorLayout.setVisibility(View.GONE);
            webView.loadUrl(webLink);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private boolean isServiceUrl(String url) {
        if (url == null || service == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(service);
        return target.getHost() != null && target.getScheme() != null
                && target.getHost().equalsIgnoreCase(base.getHost())
                && target.getScheme().equalsIgnoreCase(base.getScheme());
    }

    @Override
    public void onBackPressed() {
        // Runs the normal back handling first, then clears the stored deep link if this screen was
        // deep-linked, and sets a slide-right transition.
        super.onBackPressed();
        if(deepLinked) {
            WonderPrefs.getInstance(this).setDeepLink(null);
        }
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    private class JSInterface {
        Context mContext;

        JSInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void addToLibrary(String bookId) {
            // Selects the add-to-library action for bookId and starts the detail fetch; the
            // fetched data then decides whether the library opens, the book is enrolled free, or
            // payment starts.
            try{
                isBuyBook = false;
                isOpenBook = false;
                isAddToLibrary = true;
                mBookId = bookId;
                getBookDetails();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void openInLibrary(String bookId) {
            // Sets the same flags as openBook below, so both end in the chapter list screen once
            // the fetch succeeds.
            try{
                isBuyBook = false;
                isOpenBook = true;
                isAddToLibrary = false;
                mBookId = bookId;
                getBookDetails();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void buyNow(String bookId) {
            // Selects the purchase action; after the fetch, startPayment opens checkout for the
            // fetched price.
            try{
                isBuyBook = true;
                isOpenBook = false;
                isAddToLibrary = false;
                mBookId = bookId;
                getBookDetails();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void openBook(String bookId) {
            // Selects the open action; after the fetch, openBook starts the chapter list with the
            // fetched details.
            try{
                isBuyBook = false;
                isOpenBook = true;
                isAddToLibrary = false;
                mBookId = bookId;
                getBookDetails();
            }catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void getBookDetails() {
        // Shows the loader, fetches the book in mBookId through WonderStoreApi, passing whether
        // the device is online, and in the success callback copies the book fields into the mBook*
        // fields before dispatching on the action flags.
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    chapterLoader.setVisibility(View.VISIBLE);
                    chapterLoader.smoothToShow();
                }
            });
            InternetConnectionChecker internetConnectionChecker = new InternetConnectionChecker();
            WonderStoreApi wonderStoreApi = new WonderStoreApi();
            Log.e(TAG, "get book details process started: " + System.currentTimeMillis());
            wonderStoreApi.loadBookDetails(mBookId, false, internetConnectionChecker.isNetworkConnected(this), new ResultListener() {
                @Override
                public void onWSResultFailed(String result, int errorCode) {
                    Log.e(TAG, "get book details process stopped: " + System.currentTimeMillis());
                    // On failure the error for errorCode is shown and the loader hidden; no action
                    // flag is acted on.
                    customSnackBar.showError(errorCode);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            chapterLoader.setVisibility(View.GONE);
                            chapterLoader.smoothToHide();
                        }
                    });
                }

                @Override
                public void onWSResultSuccess(JSONObject jsonObject, int errorCode) {
                    Log.e(TAG, "get book details process stopped: " + System.currentTimeMillis());
                    try {
                        // A book whose status is not "published" is still processed, but when its
                        // id is not among the saved batch book ids the user is first told it is
                        // only for batch students. This branch reads the numeric fields with
                        // getInt, so a JSON null or non-numeric value throws JSONException and
                        // ends the flow.
                        if (jsonObject.has("status") && !jsonObject.optString("status").equalsIgnoreCase("published")) {

                            String title = getResources().getString(R.string.version_title);
                            if (!Mellevo.getInstance().getWonderPrefs().getBatchBookIds().contains(jsonObject.optString("bookId")))
                                customSnackBar.showWithAction(String.format("This Book is only available for %s batch students", title), "OK", -2, () -> customSnackBar.dismiss());

                            // getInt turns a price of 199.0 into "199", while the branch below
                            // keeps the value's own text form, "199.0".
                            mBookId = String.valueOf(jsonObject.getInt("bookId"));
                            mBookName = String.valueOf(jsonObject.get("title"));
                            mBookListPrice = String.valueOf(jsonObject.getInt("listPrice"));
                            mAuthorName = String.valueOf(jsonObject.get("authors"));
                            mBookPrice = String.valueOf(jsonObject.getInt("price"));
                            mCoverImage = String.valueOf(jsonObject.get("coverImage"));
                            mBookDesc = String.valueOf(jsonObject.get("bookDesc"));
                            // Price strings "null" (from a JSON null), "0.0" and "0" count as
                            // free; for example a price of 0 gives "0" and marks the book free.
                            isFreeBook = mBookPrice.equalsIgnoreCase("null") || mBookPrice.equalsIgnoreCase("0.0") || mBookPrice.equalsIgnoreCase("0");
                        } else {
                            // For published books every field is read with get and converted with
                            // String.valueOf, so a JSON null becomes the text "null" and a missing
                            // key throws JSONException.
                            mBookId = String.valueOf(jsonObject.get("bookId"));
                            mBookName = String.valueOf(jsonObject.get("title"));
                            mBookListPrice = String.valueOf(jsonObject.get("listPrice"));
                            mAuthorName = String.valueOf(jsonObject.get("authors"));
                            mBookPrice = String.valueOf(jsonObject.get("price"));
                            mCoverImage = String.valueOf(jsonObject.get("coverImage"));
                            mBookDesc = String.valueOf(jsonObject.get("bookDesc"));
                            isFreeBook = mBookPrice.equalsIgnoreCase("null") || mBookPrice.equalsIgnoreCase("0.0") || mBookPrice.equalsIgnoreCase("0");
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                chapterLoader.setVisibility(View.GONE);
                                chapterLoader.smoothToHide();
                            }
                        });

                        // Only the first set flag acts, in the order buy, open, add; with none set
                        // nothing follows once the loader is hidden.
                        if (mBookId != null && !mBookId.isEmpty()) {
                            if (isBuyBook) {
                                startPayment();
                            } else if (isOpenBook) {
                                openBook();
                            } else if (isAddToLibrary) {
                                addBookToLibrary();
                            }
                        }
                    } catch (JSONException e) {
                        // A JSON error is only logged, so no action runs for this fetch.
                        Log.e(TAG, "JSONException", e);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void addBookToLibrary() {
        // Adding needs a login; without one a message is shown and nothing else happens, and with
        // one the local library is checked first.
        try {
            if (isLoggedIn)
                checkBookInLibrary(mBookId);
            else
                customSnackBar.showWithAction("Sorry, Please login to add to add this book.", "OK", -2, () -> customSnackBar.dismiss());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkBookInLibrary(String bookId) {
        // Looks the book up in the local user database. A stored book whose chapter sell price is
        // null, "0.0", "0" or "null" counts as already owned and the library opens; any other
        // result, including no row, asks the server through isAlreadyInLibrary.
        try {
            LibraryDataSource libraryDataSource = new LibraryDataSource(this, "WonderLibraryUserDB");
            libraryDataSource.openDatabase();
            WonderBook wonderBook = libraryDataSource.getBook(bookId);
            if (wonderBook!=null && wonderBook.getID()!=null && (wonderBook.getChapterSellPrice()==null || wonderBook.getChapterSellPrice().equalsIgnoreCase("0.0") || wonderBook.getChapterSellPrice().equalsIgnoreCase("0") || wonderBook.getChapterSellPrice().equalsIgnoreCase("null"))) {   // already in library
                openInLibrary();
            } else {
                isAlreadyInLibrary(bookId);
            }
            // The database is closed once the decision has been made; the server check started
            // above keeps running on its own.
            libraryDataSource.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void isAlreadyInLibrary(String bookId) {
        // Asks the server through LibraryRepository.fetchBookDetails whether the user already
        // bought the book: true opens the library, false goes to shopBuyBook, which itself chooses
        // free enrolment or payment from isFreeBook. A failure or null response is only logged.
        try {
            LibraryRepository libraryRepository = new LibraryRepository();
            libraryRepository.fetchBookDetails(bookId, new ResultListener() {
                @Override
                public void onWSResultFailed(String result, int errorCode) {
                    Log.e(TAG, result + " " + errorCode);
                }

                @Override
                public void onWSResultSuccess(JSONObject jsonObject, int errorCode) {
                    if (jsonObject != null) {
                        try {
                            // getBoolean throws JSONException when the key is missing or not a
                            // boolean; that is logged and ends the flow.
                            if (jsonObject.getBoolean("bookAlreadyPurchased")) {
                                openInLibrary();
                            } else {
                                if (isFreeBook) {
                                    shopBuyBook();
                                } else {
                                    shopBuyBook();
                                }
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, e.getMessage());
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startPayment() {
        // Logs a checkout-start analytics event, then opens Razorpay Checkout with the current
        // book's name, price, buyer details and notes; the outcome arrives at onPaymentSuccess or
        // onPaymentError.
        try {
            try {
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Begin_Checkout");
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "buy_test");
                mFirebaseAnalytics.logEvent("Buy_Book_Checkout_Start", params);

                final Checkout checkout = new Checkout();
                checkout.setImage(R.mipmap.ic_launcher);
                final Activity activity = this;
                try {
                    JSONObject options = new JSONObject();
                    options.put("name", getResources().getString(R.string.organization_name));
                    options.put("description", mBookName + " (Course " + mBookId + ")");
                    options.put("currency", "INR");
                    // The amount goes in paise as a decimal string: a price of "199" becomes
                    // 19900.0 and is sent as "19900.0". A price that does not parse, such as
                    // "null", throws here and ends in the error toast below without opening
                    // checkout.
                    options.put("amount", "" + (Double.parseDouble(mBookPrice) * 100));

                    JSONObject preFill = new JSONObject();
                    preFill.put("name", WonderPublishApplication.getInstance().getSessionManager().getUserName());
                    // A stored email that starts with "Google" or "google" loses those six
                    // characters, so a value "Googleabc" is sent as "abc".
                    if (WonderPublishApplication.getInstance().getSessionManager().getUserEmail().startsWith("Google") || WonderPublishApplication.getInstance().getSessionManager().getUserEmail().startsWith("google")) {
                        preFill.put("email", WonderPublishApplication.getInstance().getSessionManager().getUserEmail().substring(6));
                    } else {
                        preFill.put("email", WonderPublishApplication.getInstance().getSessionManager().getUserEmail());
                    }
                    preFill.put("contact", WonderPublishApplication.getInstance().getSessionManager().getUserMobile());

                    JSONObject theme = new JSONObject();
                    theme.put("color", "#F05A2A");

                    options.put("prefill", preFill);
                    options.put("theme", theme);

                    // Notes attach the book id and a username built as session token, an
                    // underscore, then the login method, to the payment.
                    JSONObject notes = new JSONObject();
                    notes.put("bookId", mBookId);
                    notes.put("username", Mellevo.getInstance().getSessionToken() + "_" + WonderPublishApplication.getInstance().getSessionManager().getLoginWith());
                    options.put("notes", notes);
                    checkout.open(activity, options);
                } catch (Exception e) {
                    // Any failure while building the options or opening checkout shows error toast
                    // code -3 and is logged.
                    Utils.showErrorToast(this, -3);
                    Log.e(TAG, "Error in payment process", e);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPaymentSuccess(String paymentId) {
        // Shows the loader, logs the payment id to analytics and reports the purchase to the
        // server with purchaseChapters, passing book id, price, INR and the payment id. On success
        // the library is reloaded through updateUserBooksTable; on failure the loader is hidden
        // and the error shown.
        try {
            chapterLoader.setVisibility(View.VISIBLE);
            chapterLoader.smoothToShow();
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, "PaymentId: " + paymentId);

            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "buy_chapters");

            mFirebaseAnalytics.logEvent("Unlock_Chapters_Completed", params);

            customSnackBar.show("Redirecting...", 0);

            // Kept for PaymentSuccessDialog, which shows it as the order id.
            mPaymentId = paymentId;
            PaymentApi paymentRepository = new PaymentApi();
            String cost = isBuyBook ? mBookPrice : mBookPrice;

            paymentRepository.purchaseChapters(mBookId, "null", cost, "INR", paymentId, "book", "mobile", "", new ResultListener() {
                @Override
                public void onWSResultFailed(String result, int errorCode) {
                    chapterLoader.smoothToHide();
                    customSnackBar.showError(errorCode);
                }

                @Override
                public void onWSResultSuccess(JSONObject jsonObject, int errorCode) {
                    isShowShop = false;
                    // updateUserBooksTable compares this value with "free" and "paid"; any other
                    // text, such as a numeric list price, skips both branches and goes straight to
                    // the dialog step.
                    updateUserBooksTable(mBookListPrice);
                }
            });

        } catch (Exception e) {
            chapterLoader.smoothToHide();
            Log.e(TAG, "Error while sending payment confirmation to server", e);
            customSnackBar.showWithAction("Sorry, we are facing some problems regarding payment.\nPlease try again later.", "OK", -2, () -> customSnackBar.dismiss());
        }
    }

    private void openInLibrary() {
        // Opens LibraryActivity with the book id as Added_Book_Id, reusing an existing instance
        // through SINGLE_TOP and CLEAR_TOP, finishes this screen and shows the already-in-library
        // toast.
        try {
            Intent intent = new Intent(WSEbooksActivity.this, LibraryActivity.class);
            intent.putExtra("Type", "new_ui");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("context", "shop_login_add_book");
            intent.putExtra("Added_Book_Id", mBookId);
            // finish only takes effect after this method returns, so the startActivity call that
            // follows still runs.
            finish();
            startActivity(intent);
            Toast.makeText(WSEbooksActivity.this, R.string.already_in_your_library, Toast.LENGTH_SHORT).show();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    private void openBook() {
        // Logs a preview analytics event and opens NewChaptersListActivity with the current book's
        // fields. Institute books get "shop view" false plus the serialized mBook; other books get
        // "shop view" true.
        try {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, "BookId: " + mBookId);
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "item_shop");
            mFirebaseAnalytics.logEvent("Button_Free_Preview_Click", params);
            WonderPublishApplication.isPaused = false;
            Intent intent = new Intent(WSEbooksActivity.this, NewChaptersListActivity.class);
            if (isInstituteBook) {
                WonderPublishApplication.isActive = false;
                isShowShop = false;
                intent.putExtra("shop view", false);
                intent.putExtra("library book", mBook);
            } else {
                if(isBuyBook){
                    WonderPublishApplication.isActive = true;
                    isShowShop = true;
                }else{
                    WonderPublishApplication.isActive = true;
                    isShowShop = true;
                }
                intent.putExtra("shop view", isShowShop);
            }
            intent.putExtra("book id", mBookId);
            intent.putExtra("bookName", mBookName);
            intent.putExtra("bookDesc", mBookDesc);
            intent.putExtra("from", true);
            intent.putExtra("bookDisplayPrice", mBookListPrice);
            // Same free test as getBookDetails: "null", "0.0" or "0" sends bookValue "free" with
            // no bookPrice, while anything else sends "paid" together with the price.
            if (mBookPrice.equalsIgnoreCase("null") || mBookPrice.equalsIgnoreCase("0.0") || mBookPrice.equalsIgnoreCase("0")) {
                intent.putExtra("bookValue", "free");
                isFreeBook = true;
            } else {
                intent.putExtra("bookValue", "paid");
                intent.putExtra("bookPrice", mBookPrice);
                isFreeBook = false;
            }
            intent.putExtra("bookAuthor", mAuthorName);
            intent.putExtra("bookCoverImage", mCoverImage);
            intent.putExtra("SHOW_NEW_HEADER", true);
            intent.putExtra("FROM_SCREEN", "WSEbook");
            startActivity(intent);
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void shopBuyBook() {
        // Requires a session token other than "nil". Ownership is checked against the cached
        // library in slot zero: with no cache or the book absent from it, a free book is enrolled
        // through addFreeBook and a paid one goes to startPayment; otherwise only a toast says it
        // is already owned.
        try {
            if (WonderPublishApplication.getInstance().getSessionManager().getAccessToken().equalsIgnoreCase("nil")) {
                customSnackBar.showWithAction("Sorry, Please login to add to add this book.", "OK", -2, () -> customSnackBar.dismiss());
            } else {
                WonderQuizFinder libraryQuizFinder = WonderPublishApplication.getInstance().getSlotData(WonderPublishApplication.SLOT_ZERO);
                if (libraryQuizFinder == null || libraryQuizFinder.getBookById(mBookId) == null) {
                    if (isFreeBook) {
                        Toast.makeText(this, R.string.adding_to_your_library, Toast.LENGTH_SHORT).show();
                        PaymentApi paymentRepository = new PaymentApi();  // to enroll a free book
                        paymentRepository.addFreeBook(mBookId, new ResultListener() {
                            @Override
                            public void onWSResultFailed(String result, int errorCode) {
                                customSnackBar.showError(errorCode);
                            }

                            @Override
                            public void onWSResultSuccess(JSONObject jsonObject, int errorCode) {
                                // After free enrolment the library is reloaded with the tag
                                // "free", which hides the loader before the dialog appears.
                                updateUserBooksTable("free");
                            }
                        });
                    } else if (!isFreeBook) {
                        /*
                        - start payment by razor pay
                         */
                        isBuyBook = true;
                        startPayment();
                    }
                } else {
                    Toast.makeText(this, R.string.already_in_your_library, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    private void updateUserBooksTable(String bookPrice) {
        // Reloads the user's library from the server and caches it as a WonderQuizFinder in slot
        // zero, which shopBuyBook later reads to see whether a book is owned. Then "free" hides
        // the loader, "paid" marks the library for reload, and the success dialog or a toast
        // follows.
        try{
            LibraryRepository libraryRepository = new LibraryRepository();
            libraryRepository.loadLibraryContent(true, new BookResultListener() {
                @Override
                public void onWSBookResultSuccess(List<WonderBook> chapters, int errorCode) {
                    WonderPublishApplication.getInstance().setSlotData(new WonderQuizFinder(chapters), WonderPublishApplication.SLOT_ZERO);
                    if (bookPrice.equalsIgnoreCase("free")) {
                        isShowShop = false;
                        chapterLoader.smoothToHide();
                    } else if (bookPrice.equalsIgnoreCase("paid")) {
                        WonderPublishApp.reloadLibrary = true;
                    }
                    // The dialog needs a live window; once the activity is finishing or destroyed
                    // only an application-context toast is shown.
                    if (!WSEbooksActivity.this.isFinishing() && !WSEbooksActivity.this.isDestroyed()) {
                        PaymentSuccessDialog paymentSuccessDialog = new PaymentSuccessDialog();
                        paymentSuccessDialog.showDialog(WSEbooksActivity.this);
                    } else {
                        Toast.makeText(getApplicationContext(), "Payment successful.", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onWSBookResultFailed(String result, int errorCode) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPaymentError(int i, String s) {
        // Failure callback of checkout: the network error text "net::ERR_INTERNET_DISCONNECTED"
        // maps to the offline message, any other text is shown as it is; the loader is then hidden
        // and the code logged.
        try {
            if (s.equalsIgnoreCase("net::ERR_INTERNET_DISCONNECTED"))
                customSnackBar.showWithAction(getString(R.string.internet_connection_offline_text), "OK", -2, () -> customSnackBar.dismiss());
            else
                customSnackBar.show(s, -1);

            chapterLoader.smoothToHide();

            Log.e(TAG, "Payment Failure: " + s + " code: " + i);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Refreshes the login flag and, when the app-wide isPaused flag is set and a session token
        // exists, rebuilds the detail-page URL for mBookId and reloads it. This always uses the
        // detail page, even if the screen first showed the store listing.
        try {
            isLoggedIn = !WonderPublishApplication.getInstance().getSessionManager().getAccessToken().equalsIgnoreCase("nil");
            if (WonderPublishApplication.isPaused) {
                chapterLoader.smoothToShow();

                if(!WonderPublishApplication.getInstance().getSessionManager().getAccessToken().equalsIgnoreCase("nil")) {
                    String access_token = WonderPublishApplication.getInstance().getSessionManager().getAccessToken();
                    service = Mellevo.wonderpublishBaseUrl;
                    webLink = service + "resources/eBookDtl?siteName=books&bookId=" + mBookId + "&preview=true&tokenId=" + access_token + "&appType=android";
                    loadWibView();
                    chapterLoader.smoothToHide();
                }
            }

            super.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Builds and shows the purchase confirmation from the activity's current-book fields; its view
     * fields are looked up again from purchase_success_dialog on each showDialog call.
     */
    public class PaymentSuccessDialog {
        TextView orderId;
        TextView orderExtraText;
        TextView orderName;
        TextView orderAmt;
        TextView paySuccessBrowseBooks;
        ImageView orderImg;
        Button startReadingBtn;
        TextView purchaseSuccessImg;

        public void showDialog(Activity activity) {
            try {
                // The dialog can be cancelled with back but not by touching outside, and dims the
                // window behind it.
                final Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setContentView(R.layout.purchase_success_dialog);

                orderId = (TextView) dialog.findViewById(R.id.paymentorderid);
                orderName = (TextView) dialog.findViewById(R.id.ordername);
                orderExtraText = (TextView) dialog.findViewById(R.id.ordername2);
                orderAmt = (TextView) dialog.findViewById(R.id.orderamt);
                paySuccessBrowseBooks = (TextView) dialog.findViewById(R.id.paymentsuccessshoplink);
                orderImg = (ImageView) dialog.findViewById(R.id.orderimg);
                startReadingBtn = (Button) dialog.findViewById(R.id.paysuccesslibbtn);
                purchaseSuccessImg = (TextView) dialog.findViewById(R.id.purchasesuccessimg);

                // API 22 and lower hide the emoticon view; newer versions show the emoticon string
                // resource.
                if (Build.VERSION.SDK_INT <= 22) {
                    purchaseSuccessImg.setVisibility(View.GONE);
                } else {
                    purchaseSuccessImg.setText(getResources().getString(R.string.paymentsuccessemoticon));
                }

                // The cover URL is the image base URL with the cover file name and book id added
                // as query parameters.
                String url = ApiEndpoints.imageBaseUrl + "&fileName=" + mCoverImage + "&id=" + mBookId;

                // Base sizes of 64 by 80 with radius 6 are scaled by calculateDPI; at 320 dpi that
                // gives 128 by 160 with radius 12.
                imageWidth = calculateDPI(64);
                imageHeight = calculateDPI(80);
                cornerRadius = calculateDPI(6);
                // Glide loads the cover as a bitmap, showing the placeholder while loading and on
                // error, and keeps both source and resized data in its disk cache.
                com.bumptech.glide.Glide.with(getApplicationContext())
                        .asBitmap()
                        .load(url)
                        .placeholder(R.drawable.book_cover_placeholder)
                        .error(R.drawable.book_cover_placeholder)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                        .into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>(imageWidth, imageHeight) {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                                    // Rounds the corners by filling a rounded rectangle with a
                                    // shader of the loaded bitmap onto a new bitmap of the same
                                    // size and config; the corner areas outside the curve stay
                                    // unpainted.
                                    Bitmap output = Bitmap.createBitmap(resource.getWidth(), resource.getHeight(), resource.getConfig());
                                    Canvas canvas = new Canvas(output);

                                    final Paint paint = new Paint();
                                    paint.setAntiAlias(true);
                                    paint.setShader(new BitmapShader(resource, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                                    final RectF rectF = new RectF(0, 0, resource.getWidth(), resource.getHeight());

                                    canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
                                    orderImg.setImageBitmap(output);
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {
                                }
                        });

                // The order id row shows only after a paid checkout has stored a payment id.
                if (mPaymentId == null || mPaymentId.equalsIgnoreCase("")) {
                    orderId.setVisibility(View.GONE);
                } else {
                    orderId.setText("Payment Id: #" + mPaymentId);
                }

                orderName.setText(mBookName);

                // Author text containing "null", as String.valueOf produces for a JSON null, hides
                // the author row.
                if (mAuthorName == null || mAuthorName.equalsIgnoreCase("") || mAuthorName.contains("null")) {
                    orderExtraText.setVisibility(View.GONE);
                } else {
                    orderExtraText.setText(mAuthorName);
                }

                // A null price hides the amount; "0.0" or "0" shows "Free", and anything else
                // shows the rupee sign followed by the price string.
                if (mBookPrice == null) {
                    orderAmt.setVisibility(View.GONE);
                } else {
                    if (mBookPrice.equalsIgnoreCase("0.0") || mBookPrice.equalsIgnoreCase("0")) {
                        paySuccessBrowseBooks.setText("Continue browsing more books");
                        orderAmt.setText("Free");
                    } else {
                        paySuccessBrowseBooks.setText("Continue browsing more books");
                        orderAmt.setText("\u20B9 " + mBookPrice);
                    }
                }

                // Clears the three app-wide flags, opens the chapter list for this book, then
                // dismisses the dialog and finishes this screen.
                startReadingBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WonderPublishApplication.isActive = false;
                        WonderPublishApplication.isOffline = false;
                        WonderPublishApplication.isPaused = false;
                        openBook();
                        dialog.dismiss();
                        finish();
                    }
                });

                // Starts the flavor's landing screen in a fresh task, clearing the back stack,
                // with FOR_BROWSE_MORE set.
                paySuccessBrowseBooks.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(WSEbooksActivity.this, flavorSettings.getLandingClass());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("context", "shop_login");
                            intent.putExtra("FOR_BROWSE_MORE", true);
                            WonderPublishApplication.isActive = false;
                            startActivity(intent);
                            dialog.dismiss();
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                dialog.show();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scales a dp value by density bucket: 120 to 200 dpi keeps it, 201 to 280 multiplies by 1.5
     * with truncation, 281 to 400 by 2, 401 to 540 by 3 and 541 and up by 4; below 120 dpi it
     * comes back unchanged. Example: 6 at 240 dpi gives 9, and at 480 dpi gives 18.
     */
    private int calculateDPI(int value) {
        int densityDpi = getResources().getDisplayMetrics().densityDpi;
        if(densityDpi>=120 && densityDpi<=200) {
            value = value;
        } else if(densityDpi>=201 && densityDpi<=280) {
            value = (int) (value * 1.5);
        } else if(densityDpi>=281 && densityDpi<=400) {
            value = value * 2;
        }  else if(densityDpi>=401 && densityDpi<=540) {
            value = value * 3;
        }  else if(densityDpi>=541) {
            value = value * 4;
        }
        return value;
    }
}
