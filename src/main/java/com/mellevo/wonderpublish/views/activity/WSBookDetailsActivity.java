/*
 * Shows the details screen for one store book and runs the actions offered on it: adding the book
 * to the cart or the library, opening it, applying discount coupons and paying through Razorpay
 * Checkout. Startup binds views, reads the book id and extras from the launching intent and calls
 * getBookDetails, whose access response setUpBookDataInToView renders; that method then calls
 * getBookDetailsToNavigate to fill the m-prefixed book fields and set isBookDataLoaded. The public
 * action methods record the requested action in four flags and act only when that data has loaded;
 * otherwise they start a reload. Coupon methods rewrite afterDiscountBookPrice, which both the
 * checkout amount and the server purchase confirmation read, and a confirmed purchase refreshes
 * the cached library before PaymentSuccessDialog is shown.
 */
package com.mellevo.wonderpublish.views.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.text.LineBreaker;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.android.wslibrary.Mellevo;
import com.android.wslibrary.callbacks.BookResultListener;
import com.android.wslibrary.callbacks.GenericResultListener;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.PaymentApi;
import com.android.wslibrary.chapter.LibraryRepository;
import com.android.wslibrary.chapter.WonderStoreApi;
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.models.BookInfoModel;
import com.android.wslibrary.models.IconItem;
import com.android.wslibrary.models.ReviewEntry;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderQuizFinder;
import com.android.wslibrary.prefs.WonderPrefs;
import com.android.wslibrary.processing.ProductTypes;
import com.android.wslibrary.processing.WSResponseParser;
import com.android.wslibrary.util.ServerTimeHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.utils.CartDialogHelper;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;
import com.mellevo.wonderpublish.utils.InternetConnectionChecker;
import com.mellevo.wonderpublish.utils.WonderPublishApp;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.adapters.BestSellerBooksDetailsAdapter;
import com.mellevo.wonderpublish.views.adapters.BottomNavigation;
import com.mellevo.wonderpublish.views.adapters.ChaptersBookDetalsAdapter;
import com.mellevo.wonderpublish.views.adapters.ContainsBookDetalsAdapter;
import com.mellevo.wonderpublish.views.adapters.ShoppingCartIcon;
import com.mellevo.wonderpublish.views.adapters.ViewPager2Adapter;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.jsoup.Jsoup;
import org.joda.time.LocalDateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WSBookDetailsActivity extends BaseActivity implements PaymentResultListener {

    private static final String TAG = "WSBookDetailsActivity";
    /**
     * The init click listener compares the buy button's current label with this text, ignoring
     * case. On a match it opens the cart instead of adding the book, so the label itself decides
     * the button's action.
     */
    private static final String GO_TO_CART = "Go to cart";

    //Toolbar
    private TextView textTitle;
    private ImageView imageBack;

    private LinearLayout parentBookPriceTag;
    private TextView bookTypeTag;
    private AVLoadingIndicatorView progressLoader;
    private LinearLayout emptyLayout;
    private ImageView bookCoverImage;
    private TextView textViewBookTitle;
    private TextView textViewPublisher;
    private TextView textViewIsbnName, textViewAuthorName;
    private TextView textViewAuthorNameFeature;
    private TextView textViewIsbnNameFeature;
    private TextView textViewMrpName;
    private TextView textViewBookDescription;
    private WSTextView textViewChapterCount;
    private RelativeLayout relativeLayoutChapterCount;
    private ImageView imageViewArrow;
    private WSTextView textViewOpenInLib;
    private TextView textViewFreeBatch;
    private WSTextView textViewBuyAddToLib;
    private WSTextView textViewOpenBook;
    private LinearLayout linearLayoutOpenInLibrary;
    private LinearLayout layoutIsbn;
    private LinearLayout layoutIsbnFeatures;
    private LinearLayout layoutAuthor;
    private LinearLayout layoutAuthorFeatures;
    private LinearLayout linearLayoutOpenBuyAdd;
    private RecyclerView recyclerViewContains;
    private TextView textViewPaidBatch;
    Context mContext;
    private RecyclerView recyclerViewChapters;

    private WSTextView textBestSellersDetails;
    private WSTextView textRelatedBooksDetails;

    /**
     * Request code for the chapter list that openBook starts for a result. onActivityResult reacts
     * only to results carrying this code, and it uses them to fetch the book details again when
     * the user returns.
     */
    private final int REQUEST_CODE_CHAPTER = 99;
    /**
     * Id of the book currently on screen, taken from the intent in init and replaced by
     * onBookClicked. The access, discount, coupon and related-book requests use this id, while
     * purchase and checkout use mBookId, which getBookDetailsToNavigate sets from the response.
     */
    private String bookId = "";
    private ChaptersBookDetalsAdapter chaptersBookDetalsAdapter;
    private ContainsBookDetalsAdapter containsBookDetalsAdapter;

    /**
     * Set by setUpBookDataInToView when the response price is present and is not empty, "null" or
     * "0.0". It picks which coupon branch runs at the end of rendering, so it must be set before
     * that check.
     */
    private boolean isPaidBook = false;
    /**
     * Open or closed state of the chapter list under the chapter count row, flipped by that row's
     * click listener. The Contents tab also shows the list without changing this flag.
     */
    private boolean isChapterListOpen = false;
    /**
     * True only after getBookDetailsToNavigate parsed a non-empty book id. addToLibrary, openBook,
     * openInLibrary and buyNow act only when it is true. That method clears it before each
     * request, and any failure or parse error leaves it false.
     */
    private boolean isBookDataLoaded = false;
    /**
     * init sets this so that the first rendered response requests the related books once;
     * setUpBookDataInToView clears it after starting that request. onBookClicked clears it too, so
     * switching to another book keeps the lists already on screen.
     */
    private boolean loadBestAndRelatedBooks = false;
    /**
     * Set by onBookClicked so that the next render scrolls back to the top once;
     * setUpBookDataInToView clears it after scheduling the scroll.
     */
    private boolean isBestOrRelatedBookClicked = false;
    /**
     * Lists shown in the two horizontal strips. They can arrive as intent extras, and
     * getRelatedBooksByBook replaces one of them when its response is parsed.
     */
    private ArrayList<BookInfoModel> alRelatedBooks;
    private ArrayList<BookInfoModel> alBestSellers;
    private RecyclerView recyclerBestSellers, recyclerRelatedBooks;

    /**
     * Selling price string copied from the response for paid books; it keeps "0.0" for free books
     * because the free branches never set it.
     */
    private String bookPrice = "0.0";
    private ShoppingCartIcon shoppingCartIcon;

    private NestedScrollView nestedScrollViewLayout;
    private CoordinatorLayout coordinatorLayout;
    private AppBarLayout appBarLayout;
    private ShimmerFrameLayout shimmerFrameLayoutContains;

    private TabLayout tabLayoutView;
    private TabLayout bottom_navigation_tabLayout;
    private RelativeLayout layoutOverView, layoutFeatures, layoutContents;

    /**
     * Backing lists that live across reloads. setUpBookDataInToView clears and refills each one
     * before building a new adapter over it, so the entries of one book never mix with those of
     * another.
     */
    private final List<String> chaptersNameList = new ArrayList<>();
    private final List<IconItem> containsResourceList = new ArrayList<>();

    // Flags
    private boolean isBuyBook = false, isOpenBook = false, isAddToLibrary = false, isOpenInLibrary = false;
    /**
     * isFreeBook is derived from price strings in getBookDetailsToNavigate and openBook and picks
     * the free or paid path in shopBuyBook. isShowShop is passed to the chapter screen as the shop
     * view extra. isInstituteBook comes from the intent and makes openBook pass the library
     * WonderBook.
     */
    private boolean isFreeBook = false, isShowShop = true, isInstituteBook = false;
    /**
     * Recomputed in onResume from the session access token, where the stored value "nil" means
     * logged out; addBookToLibrary reads it to decide between the library check and a login
     * prompt.
     */
    private boolean isLoggedIn = true; // used for verifying user's log in status
    /**
     * Read from the deepLinked extra in init. When it is true, init clears the stored deep link
     * preference if one is set, and onBackPressed clears it unconditionally.
     */
    private boolean deepLinked = false; // used for verifying deep link intent
    @BindView(R.id.animationView_discount)
    LottieAnimationView animationViewDiscount;

    //Book data
    private String mBookId = "", mBookName = "", mBookListPrice = "", mBookPrice = "", mAuthorName = "", mCoverImage = "", mPaymentId = "";
    /**
     * Fixed empty value; no method in this class assigns it.
     */
    private final String bookExpiryDate = "";
    /**
     * Plain description from the details response, passed to the chapter screen as the bookDesc
     * extra.
     */
    private String mBookDesc = "";
    private String mBookPublisher = "";

    /**
     * Cover file name from the BOOK_IMAGE extra. init uses it to show the cover before the details
     * request returns, and setUpBookDataInToView loads the cover from the response later.
     */
    private String bookImage = "";

    /**
     * Analytics instance created in init; openBook, startPayment and onPaymentSuccess log events
     * through it, so those methods assume init got that far.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    @BindView(R.id.tab_layout_intdicator)
    TabLayout tabLayoutIndicator;
    /**
     * Library copy of the book passed in the "library book" extra. It is read only when
     * isInstituteBook is true, and openBook then forwards it to the chapter screen.
     */
    private WonderBook mBook;
    /**
     * Overlay shown while the coupon bottom sheet is expanded and hidden when it collapses; the
     * sheet callback registered in init drives it.
     */
    @BindView(R.id.disable_view)
    FrameLayout disableView;
    /**
     * Pager of the available coupons; setDiscountlistToView attaches its adapter and page
     * transform.
     */
    @BindView(R.id.viewPager_coupons)
    ViewPager2 viewPagerCoupons;
    @BindView(R.id.layout_discount)
    RelativeLayout layoutDiscount;
    /**
     * Bottom sheet holding the coupon pager and the manual code field; init wraps it in
     * bottomSheetBehavior.
     */
    @BindView(R.id.bottom_sheet)
    RelativeLayout bottomSheetSelectCoupons;
    @BindView(R.id.editText_coupon_code)
    EditText editTextCouponCode;
    @BindView(R.id.textView_check_coupons)
    TextView textViewCheckCoupons;
    @BindView(R.id.textView_discounted_amount)
    TextView textViewDiscountedAmount;
    @BindView(R.id.textView_coupon_count)
    TextView textViewCouponCount;
    @BindView(R.id.layout_discounted_amount_view)
    LinearLayout layoutDiscountedAmount;
    @BindView(R.id.textView_apply_coupon)
    TextView textViewApplyCoupon;
    @BindView(R.id.imageView_close_coupnes)
    ImageView imageViewCloseDiscount;
    @BindView(R.id.animationView_success)
    LottieAnimationView lottieAnimationViewSuccess;

    /**
     * Controls the coupon sheet's state. It is created in init, and the coupon methods collapse
     * the sheet after a discount is applied.
     */
    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * Coupon pager adapter. setDiscountlistToView replaces it, and the apply methods pass it the
     * applied coupon id or create it if it is still null.
     */
    private ViewPager2Adapter viewPagerCouponsAdapter;

    /**
     * Coupons from getDiscountsListForBook, held in ReviewEntry objects: name holds discountValue,
     * comment holds discountId, score holds discountPercentage and date holds couponCode.
     * applyCoupon reads the value back from name and the id from comment.
     */
    private List<ReviewEntry> discountModelList = new ArrayList<>();
    /**
     * originalBookPrice is the list price and offerBookPrice the selling price, both parsed in
     * setUpBookDataInToView. afterDiscountBookPrice is the amount charged. Every reload path
     * resets all four to 0.0, and while the charged price is 0.0 getBookDetailsToNavigate fills it
     * from the response price.
     */
    private Double originalBookPrice = 0.0, offerBookPrice = 0.0, discountAmount = 0.0, afterDiscountBookPrice = 0.0;
    /**
     * Set true by setDiscountlistToView and false on any failed or empty coupon response; the
     * check-coupons click opens the sheet only when it is true.
     */
    private boolean isCouponAvaliable = false;
    /**
     * Id of the applied coupon, stored by either apply path. When it is not empty it is added to
     * the checkout notes, and it is always passed to the purchase confirmation.
     */
    private String discountId = "";
    /**
     * Affiliation code kept from preferences only while the server clock is before the stored
     * affiliation time; startPayment adds it to the checkout notes when it is not empty.
     */
    private String affiliationContent = "";
    /**
     * Pixel size of the cover in the success dialog, computed by calculateDPI each time the dialog
     * opens; Glide decodes the bitmap at this size.
     */
    private int imageWidth, imageHeight;
    /**
     * Corner radius in pixels for the rounded cover drawn in the success dialog, also computed
     * through calculateDPI.
     */
    private int cornerRadius;

    /**
     * Layout resource handed to BaseActivity for this screen. It must contain every view id that
     * init looks up and that ButterKnife binds, or those lookups fail.
     */
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_ws_book_details_native_new;
    }

    /**
     * Binding runs before init because init reads bound fields such as bottomSheetSelectCoupons
     * and editTextCouponCode. setUpToolBar runs before init too, because it creates
     * shoppingCartIcon, which the buy button listener and addBookToCart use.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(WSBookDetailsActivity.this);
        mContext = WSBookDetailsActivity.this;
        setUpToolBar();
        init();
    }

    /**
     * Looks up views, reads login state and intent extras, starts the first details request and
     * wires the click, coupon sheet and text listeners. The whole body is one try block, so an
     * exception at any step skips every later step, including the listener setup.
     */
    private void init() {
        try {
            parentBookPriceTag = findViewById(R.id.parent_price_tag);
            progressLoader = findViewById(R.id.libraryLoader);
            emptyLayout = findViewById(R.id.noDatalayout);
            bookCoverImage = findViewById(R.id.bookcoverimagelibrary);
            textViewBookTitle = findViewById(R.id.textView_book_title);
            textViewPublisher = findViewById(R.id.textView_publisher_name);
            textViewAuthorName = findViewById(R.id.textView_author_name);
            textViewIsbnName = findViewById(R.id.textView_isbn_name);

            textViewAuthorNameFeature = findViewById(R.id.textView_author_name_features);
            textViewIsbnNameFeature = findViewById(R.id.textView_isbn_name_features);

            textViewMrpName = findViewById(R.id.textView_mrp_name);
            textViewBookDescription = findViewById(R.id.textView_book_detail);
            textViewChapterCount = findViewById(R.id.textView_chapter_count);
            relativeLayoutChapterCount = findViewById(R.id.layout_chapter);
            imageViewArrow = findViewById(R.id.imageView_arrow);
            textViewOpenInLib = findViewById(R.id.textView_open_in_lib);
            textViewBuyAddToLib = findViewById(R.id.textView_buy_add_to_lib);
            textViewOpenBook = findViewById(R.id.textView_open_book);
            linearLayoutOpenInLibrary = findViewById(R.id.layout_button_open_in_lib);
            linearLayoutOpenBuyAdd = findViewById(R.id.layout_button_open_buy_addtolib);
            shimmerFrameLayoutContains = findViewById(R.id.shimmer_view_container_contains);
            textViewFreeBatch = findViewById(R.id.textView_badge_free);

            bookTypeTag = findViewById(R.id.tv_book_type);

            textViewPaidBatch = findViewById(R.id.textView_badge_paid);

            recyclerViewChapters = findViewById(R.id.recyclerView_chapters);
            // The chapter names scroll vertically, while the resource grid below uses two columns.
            recyclerViewChapters.setLayoutManager(new LinearLayoutManager(this));

            recyclerViewContains = findViewById(R.id.recyclerView_contains);
            recyclerViewContains.setLayoutManager(new GridLayoutManager(this, 2));

            recyclerRelatedBooks = findViewById(R.id.recyclerrelatedEbooks);
            recyclerBestSellers = findViewById(R.id.recyclerBestSellers);


            textBestSellersDetails = findViewById(R.id.bestSellersDetails);
            textRelatedBooksDetails = findViewById(R.id.relatedEbooksDetails);


            nestedScrollViewLayout = findViewById(R.id.nested_seroll_view);
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            appBarLayout = findViewById(R.id.appBarLayout);
            imageViewAddMore = findViewById(R.id.imageView_addMore);
            // Sets the add-more icon in code rather than taking it from the layout.
            imageViewAddMore.setImageResource(R.drawable.add_more);

            tabLayoutView = findViewById(R.id.tabLayout);
            layoutOverView = findViewById(R.id.layout_overview);
            layoutFeatures = findViewById(R.id.layout_features);
            layoutContents = findViewById(R.id.layout_contents);

            layoutIsbn = findViewById(R.id.layout_isbn);
            layoutIsbnFeatures = findViewById(R.id.layout_isbn_features);

            layoutAuthor = findViewById(R.id.layout_author);
            layoutAuthorFeatures = findViewById(R.id.layout_author_features);


            // A missing token counts the same as the stored "nil" marker, so isLoggedIn is false
            // in both cases.
            String iAccessToken = WonderPrefs.getInstance(WSBookDetailsActivity.this).getAccessToken();
            if (iAccessToken == null) {
                iAccessToken = "nil";
            }

            isLoggedIn = !iAccessToken.equalsIgnoreCase("nil");

            deepLinked = getIntent().getBooleanExtra("deepLinked", false);

            mFirebaseAnalytics = FirebaseAnalytics.getInstance(WSBookDetailsActivity.this);

            // The shimmer covers the resource grid until setContentIntoAdapter stops and hides it
            // once a response with resources has been rendered.
            shimmerFrameLayoutContains.startShimmer();

            // set affiliation content
            if (WonderPrefs.getInstance(WSBookDetailsActivity.this).getAffiliationContent() != null && !WonderPrefs.getInstance(WSBookDetailsActivity.this).getAffiliationContent().isEmpty()) {
                // The stored time must parse as a Joda LocalDateTime, otherwise the exception
                // leaves through the outer catch. The code is kept only while the server time is
                // before the stored time: stored 10:00 with server 09:30 keeps it, 10:30 clears
                // it, and an exact match leaves the field empty.
                LocalDateTime affiliationTime = LocalDateTime.parse(WonderPrefs.getInstance(WSBookDetailsActivity.this).getAffiliationTime());
                if (ServerTimeHelper.getInstance().getServerTime().isBefore(affiliationTime)) {
                    affiliationContent = WonderPrefs.getInstance(WSBookDetailsActivity.this).getAffiliationContent();
                } else if (ServerTimeHelper.getInstance().getServerTime().isAfter(affiliationTime)) {
                    affiliationContent = "";
                }
            }

            if (getIntent() != null) {
                // BOOK_ID takes precedence, and the key noted below is read only when BOOK_ID is
                // absent.
                bookId = getIntent().getStringExtra("BOOK_ID");
                // The older shop screens and deep links open this page with "bookId".
                if (bookId == null) bookId = getIntent().getStringExtra("bookId");
                // Publisher passed by the caller. Rendering shows the publisherName from the
                // response instead, so this value is only stored.
                mBookPublisher = getIntent().getStringExtra("BOOK_PUBLISHER");
                isInstituteBook = getIntent().getBooleanExtra("isInstituteBook", false);
                // The WonderBook extra is read only for institute books; for any other book mBook
                // stays null.
                if(isInstituteBook) {
                    mBook = (WonderBook)getIntent().getSerializableExtra("library book");
                }

                // Both strip lists are taken from the intent only when RELATED_BOOKS is present;
                // BEST_BOOKS is read under the same condition and may still be null.
                if (getIntent().getSerializableExtra("RELATED_BOOKS") != null
                        && !getIntent().getSerializableExtra("RELATED_BOOKS").equals("")) {
                    alRelatedBooks = (ArrayList<BookInfoModel>) getIntent().getSerializableExtra("RELATED_BOOKS");
                    alBestSellers = (ArrayList<BookInfoModel>) getIntent().getSerializableExtra("BEST_BOOKS");
                }
                // Set regardless of the extras above, so the first rendered response also requests
                // the related books from the server.
                loadBestAndRelatedBooks = true;
                bookImage = getIntent().getStringExtra("BOOK_IMAGE");

                if (bookImage != null && !bookImage.isEmpty()) {
                    // The cover URL adds the file name and book id as query parameters to the
                    // shared base URL. setUpBookDataInToView and the success dialog build it the
                    // same way, so the image cache can serve the same cover to all three.
                    String imageUrl = ApiEndpoints.coverImageBaseUrl + "&fileName=" + bookImage + "&id=" + bookId;
                    Glide
                            .with(WSBookDetailsActivity.this)
                            .load(imageUrl)
                            .placeholder(R.drawable.ic_book_holder_new) //Optional placeholder drawable.
                            .error(R.drawable.ic_book_holder_new)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(bookCoverImage);
                }
            }

            // Without a book id no request is made; the screen shows only the empty-state layout
            // and the shimmer keeps running.
            if (bookId != null && !bookId.isEmpty()) {
                getBookDetails();
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
            }


            // Toggles the chapter list and its arrow. A rotation of 180 marks the list as open,
            // and 360, which draws the same as 0, marks it as closed.
            relativeLayoutChapterCount.setOnClickListener(v -> {
                if (isChapterListOpen) {
                    recyclerViewChapters.setVisibility(View.GONE);
                    imageViewArrow.setRotation(360);
                    isChapterListOpen = false;
                } else {
                    recyclerViewChapters.setVisibility(View.VISIBLE);
                    imageViewArrow.setRotation(180);
                    isChapterListOpen = true;
                }
            });

            // Buy now button action
            textViewBuyAddToLib.setOnClickListener(v -> {
                // setUpBookDataInToView writes this label: the add-to-cart string for paid books
                // and the add-to-library string for free ones. Any label other than the cart text
                // and the add-to-cart string falls through to addToLibrary.
                String lButtonText = textViewBuyAddToLib.getText().toString();
                if (lButtonText.equalsIgnoreCase(GO_TO_CART)) {
                    shoppingCartIcon.openCart();
                } else if (lButtonText.equalsIgnoreCase(getString(R.string.add_to_cart))) {
                    addBookToCart(bookId);
                } else {
                    addToLibrary(bookId);
                }
            });

            // Open Book
            textViewOpenBook.setOnClickListener(v -> {
                // Whether this opens the chapter screen or only loads data depends on
                // isBookDataLoaded, as described at openBook(String).
                openBook(bookId);
            });

            // Open in library button action
            textViewOpenInLib.setOnClickListener(v -> {
                openInLibrary(bookId);
            });

            // The stored deep link is cleared once this screen is shown for it, so the same link
            // is not handled again.
            if (deepLinked) {
                // clear deep link intent if shown already
                if (WonderPrefs.getInstance(WSBookDetailsActivity.this).getDeepLink() != null &&
                        !WonderPrefs.getInstance(WSBookDetailsActivity.this).getDeepLink().toString().isEmpty() &&
                        !WonderPrefs.getInstance(WSBookDetailsActivity.this).getDeepLink().toString().equalsIgnoreCase("")) {
                    WonderPrefs.getInstance(WSBookDetailsActivity.this).setDeepLink(null);
                }
            }

            // Only the expanded and collapsed states change the overlay; dragging, settling or
            // hidden states leave it as it was.
            bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetSelectCoupons);
            bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                    switch (newState) {
                        case BottomSheetBehavior.STATE_EXPANDED:
                            disableView.setVisibility(View.VISIBLE);
                            break;
                        case BottomSheetBehavior.STATE_COLLAPSED:
                            disableView.setVisibility(View.GONE);
                            break;
                    }
                }

                @Override
                public void onSlide(View bottomSheet, float slideOffset) {

                }
            });

            imageViewCloseDiscount.setOnClickListener(v -> {
                if (bottomSheetBehavior != null && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            });

            // Moves the cursor to the end of any text already in the field.
            editTextCouponCode.setSelection(editTextCouponCode.getText().length());

            editTextCouponCode.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Any edit to the coupon code collapses the sheet if it is expanded; no other
                    // part of the screen reacts to typing.
                    if (bottomSheetBehavior != null) {
                        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Add-more icon looked up and given its image in init.
     */
    private ImageView imageViewAddMore;

    /**
     * Adds the book to the server cart with the loader shown. On "OK" it raises the application's
     * selected tab index by one, finishes this screen and opens the cart; on "Already exist" it
     * shows a cart dialog instead. Any other status only hides the loader.
     */
    private void addBookToCart(String bookId) {
        WonderStoreApi bookBotApi = new WonderStoreApi();
        showHideLoader(true);
        bookBotApi.addBookToCart(bookId, new GenericResultListener<JSONObject>() {
            @Override
            public void onWSResultFailed(String message, int code) {
                showHideLoader(false);
                Utils.showErrorToast(WSBookDetailsActivity.this, code);
            }

            @Override
            public void onWSResultSuccess(JSONObject object, int code) {
                showHideLoader(false);
                String status = object.optString("status");
                if ("OK".equalsIgnoreCase(status)) {
                    WonderPublishApplication.setSelectedTab(WonderPublishApplication.getSelectedTab() + 1);
                    finish();
                    shoppingCartIcon.openCart();
                }else if ("Already exist".equalsIgnoreCase(status)) {
                    new CartDialogHelper().showCartDialog(WSBookDetailsActivity.this, "This eBook is already present in your cart");
                }
            }
        });
    }

    /**
     * Logged-in users go on to the local library check for mBookId. Others get a login prompt that
     * stays until they dismiss it, and no request is made.
     */
    private void addBookToLibrary() {
        try {
            if (isLoggedIn) {
                checkBookInLibrary(mBookId);
            } else {
                customSnackBar.showWithAction("Sorry, Please login to add to add this book.", "OK", Snackbar.LENGTH_INDEFINITE, () -> {
                    customSnackBar.dismiss();
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks the book up in the local user database. The server ownership check runs when the book
     * is absent, has no id, or has a sell price other than "0.0", "0" or "null"; a null or zero
     * price opens the library directly. Example: a local price of "149" goes to the server check,
     * and "0" opens the library.
     */
    private void checkBookInLibrary(String bookId) {
        try {
            LibraryDataSource libraryDataSource = new LibraryDataSource(WSBookDetailsActivity.this, "WonderLibraryUserDB");
            libraryDataSource.openDatabase();

            WonderBook existingBook = libraryDataSource.getBook(bookId);
            if (existingBook == null || existingBook.getID() == null
                    || (existingBook.getChapterSellPrice() != null
                    && !(existingBook.getChapterSellPrice().equalsIgnoreCase("0.0") ||
                    existingBook.getChapterSellPrice().equalsIgnoreCase("0") ||
                    existingBook.getChapterSellPrice().equalsIgnoreCase("null")))) {
                    isAlreadyInLibrary(bookId);
            } else {
                openInLibrary();
            }
                // The database is closed only when the lookup above returns normally; an
                // SQLException skips this line and goes to the catch.
                libraryDataSource.close();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records add-to-library as the requested action and stores the id in mBookId. With data
     * loaded it continues at addBookToLibrary; otherwise it only starts getBookDetailsToNavigate,
     * and the user has to tap again once that completes.
     */
    public void addToLibrary(String mBookId) {
        try {
            isBuyBook = false;
            isOpenBook = false;
            isAddToLibrary = true;
            isOpenInLibrary = false;
            this.mBookId = mBookId;
            if (isBookDataLoaded) {
                addBookToLibrary();
            } else {
                getBookDetailsToNavigate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the details for mBookId again and copies them into the m-prefixed fields used by
     * checkout, the chapter screen and the success dialog. isBookDataLoaded is cleared first and
     * set again only when a non-empty id is parsed, so the action methods do nothing but reload
     * while a request is in flight.
     */
    private void getBookDetailsToNavigate() {
        try {
            isBookDataLoaded = false;
            final InternetConnectionChecker internetConnectionChecker = new InternetConnectionChecker();
            boolean isInternetAvailable = internetConnectionChecker.isNetworkConnected(WSBookDetailsActivity.this);
            WonderStoreApi merchantApi = new WonderStoreApi();
            merchantApi.loadBookDetails(mBookId, false, isInternetAvailable, new ResultListener() {
                @Override
                public void onWSResultFailed(String message, int status) {
                    isBookDataLoaded = false;
                    Log.e(TAG, "get book details process stopped: " + System.currentTimeMillis());
                    customSnackBar.showError(status);
                }

                @Override
                public void onWSResultSuccess(JSONObject response, int status) {
                    Log.e(TAG, "get book details process stopped: " + System.currentTimeMillis());
                    try {
                        // An unpublished book still loads, but if the user's stored library list
                        // lacks its id, a message first says the book is only for a certain batch;
                        // the batch name comes from the version_title string.
                        if (response.has("status") && response.optString("status").equalsIgnoreCase("unpublished")) {
                            String displayedName = getResources().getString(R.string.version_title);
                            final List<String> ebooksList = Mellevo.getInstance().getWonderPrefs().getUserLibraryBooks();
                            if (!ebooksList.contains(response.optString("bookId"))) {
                                customSnackBar.showWithAction(String.format("This Book is only available for %s batch students", displayedName), "OK",
                                        Snackbar.LENGTH_INDEFINITE, () -> {
                                            customSnackBar.dismiss();
                                        });
                            }
                            // In this branch bookId, listPrice and price go through getInt, which
                            // throws on values that are not numeric; the JSONException catch below
                            // then leaves isBookDataLoaded false.
                            mBookId = String.valueOf(response.getInt("bookId"));
                            mBookName = String.valueOf(response.get("title"));
                            mBookListPrice = String.valueOf(response.getInt("listPrice"));
                            mAuthorName = String.valueOf(response.get("authors"));
                            // The response price is copied only while afterDiscountBookPrice is
                            // 0.0, so an applied coupon is kept; every reload path resets the
                            // price to 0.0 first. Example: a price of 250 sets mBookPrice to "250"
                            // and afterDiscountBookPrice to 250.0, and a later call with a coupon
                            // applied leaves both unchanged.
                            if(afterDiscountBookPrice != null && afterDiscountBookPrice == 0.0) {
                                mBookPrice = String.valueOf(response.getInt("price"));
                                afterDiscountBookPrice = Double.parseDouble(mBookPrice);
                            }
                            mCoverImage = String.valueOf(response.get("coverImage"));
                            mBookDesc = String.valueOf(response.get("bookDesc"));
                            // Free means the stored price string is "null", "0.0" or "0". Because
                            // the value came through getInt, a zero price reads "0" here and
                            // counts as free.
                            isFreeBook = mBookPrice.equalsIgnoreCase("null") || mBookPrice.equalsIgnoreCase("0.0") || mBookPrice.equalsIgnoreCase("0");
                        } else {
                            // Here get is used instead of getInt, so each field becomes the text
                            // of whatever JSON value the server sent; a JSON null becomes the
                            // string "null".
                            mBookId = String.valueOf(response.get("bookId"));
                            mBookName = String.valueOf(response.get("title"));
                            mBookListPrice = String.valueOf(response.get("listPrice"));
                            mAuthorName = String.valueOf(response.get("authors"));
                            if(afterDiscountBookPrice != null && afterDiscountBookPrice == 0.0) {
                                mBookPrice = String.valueOf(response.getInt("price"));
                                afterDiscountBookPrice = Double.parseDouble(mBookPrice);
                            }
                            mCoverImage = String.valueOf(response.get("coverImage"));
                            mBookDesc = String.valueOf(response.get("bookDesc"));
                            isFreeBook = mBookPrice.equalsIgnoreCase("null") || mBookPrice.equalsIgnoreCase("0.0") || mBookPrice.equalsIgnoreCase("0");
                        }
                        // The load counts as successful only when a non-empty id came back; the
                        // action methods check this flag.
                        isBookDataLoaded = mBookId != null && !mBookId.isEmpty();
                    } catch (JSONException e) {
                        isBookDataLoaded = false;
                        Log.e(TAG, "JSONException", e);
                    } catch (Exception e) {
                        isBookDataLoaded = false;
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            isBookDataLoaded = false;
            e.printStackTrace();
        }
    }

    /**
     * Finishes this screen and brings the library screen to the front with the book id and a shop
     * context, then shows a toast that the book is already in the library. The ownership checks
     * call it when the local copy or the server reports the book as owned.
     */
    private void openInLibrary() {
        try {
            Intent intent = new Intent(WSBookDetailsActivity.this, LibraryActivity.class);
            intent.putExtra("Type", "new_ui");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("context", "shop_login_add_book");
            intent.putExtra("Added_Book_Id", mBookId);
            finish();
            WSBookDetailsActivity.this.startActivity(intent);
            Toast.makeText(WSBookDetailsActivity.this, R.string.already_in_your_library, Toast.LENGTH_SHORT).show();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the library screen with the current bookId as the added book and this screen as the
     * source page, using a slide animation.
     */
    private void openBookInLibrary() {
        try {
            Intent intent = new Intent(WSBookDetailsActivity.this, LibraryActivity.class);
            intent.putExtra("Type", "new_ui");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("SOURCE_PAGE", "BookDetails");
            intent.putExtra("Added_Book_Id", bookId);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server whether the user has already bought the book. A true bookAlreadyPurchased
     * opens the library; any other value goes to shopBuyBook, which itself splits free and paid
     * books. A request failure or a missing key is only logged.
     */
    private void isAlreadyInLibrary(String bookId) {
        try {
            LibraryRepository bookBotApi = new LibraryRepository();
            bookBotApi.fetchBookDetails(bookId, new ResultListener() {

                @Override
                public void onWSResultFailed(String errorMessage, int statusCode) {
                    Log.e(TAG, errorMessage + " " + statusCode);


                }

                @Override
                public void onWSResultSuccess(JSONObject response, int statusCode) {

                    if (response != null) {
                        try {
                            if (response.getBoolean("bookAlreadyPurchased")) {
                                openInLibrary();
                            } else {
                                if(isFreeBook) {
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

    /**
     * Purchase goes ahead only when the session token is not "nil" and the cached library in slot
     * zero does not hold mBookId. A free book is added through the free-book request and then the
     * cached library is refreshed; a paid one sets isBuyBook and opens checkout.
     */
    private void shopBuyBook() {
        try {
            if (!WonderPublishApplication.getInstance().getSessionManager().getAccessToken().equalsIgnoreCase("nil")) {
                WonderQuizFinder finder = WonderPublishApplication.getInstance().getSlotData(WonderPublishApplication.SLOT_ZERO);
                // A missing cache in slot zero counts as not purchased, so the user can still go
                // on to buy or add the book.
                boolean userPurchasedThis = finder != null && finder.getBookById(mBookId) != null;
                if (!userPurchasedThis) {
                    if (isFreeBook) {
                        Toast.makeText(WSBookDetailsActivity.this, R.string.adding_to_your_library, Toast.LENGTH_SHORT).show();
                        PaymentApi b = new PaymentApi();
                        b.addFreeBook(mBookId, new ResultListener() {
                            @Override
                            public void onWSResultFailed(String message, int code) {
                                customSnackBar.showError(code);
                            }

                            @Override
                            public void onWSResultSuccess(JSONObject response, int responseCode) {
                                updateUserBooksTable("free");
                            }
                        });
                    } else {
                        if (!isFreeBook) {
                            isBuyBook = true;
                            startPayment();
                        }
                    }
                } else {
                    Toast.makeText(WSBookDetailsActivity.this, R.string.already_in_your_library, Toast.LENGTH_SHORT).show();
                }
            } else {
                customSnackBar.showWithAction("Sorry, Please login to add to add this book.", "OK", Snackbar.LENGTH_INDEFINITE, () -> {
                    customSnackBar.dismiss();
                });
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the user's library, stores it in application slot zero so that shopBuyBook sees the
     * new book, then shows the success dialog, or a toast if the screen is finishing or destroyed.
     * "free" hides the loader and "paid" sets the library reload flag; any other value, such as a
     * list price string, skips both.
     */
    private void updateUserBooksTable(String bookValue) {
        try {
            LibraryRepository bookBotApi = new LibraryRepository();
            bookBotApi.loadLibraryContent(true, new BookResultListener() {
                @Override
                public void onWSBookResultFailed(String errorMessage, int statusCode) {

                }

                @Override
                public void onWSBookResultSuccess(List<WonderBook> response, int statusCode) {

                    // The cache is replaced before the dialog opens, so a later purchase attempt
                    // for the same book already sees it as owned.
                    WonderPublishApplication.getInstance().setSlotData(new WonderQuizFinder(response), WonderPublishApplication.SLOT_ZERO);

                    if (bookValue.equalsIgnoreCase("free")) {
                        isShowShop = false;
                        progressLoader.smoothToHide();
                    } else if (bookValue.equalsIgnoreCase("paid")) {
                        WonderPublishApp.reloadLibrary = true;
                    }
                    // A dialog needs a live activity window, so a closing screen gets a toast on
                    // the application context instead.
                    if (!isFinishing() && !isDestroyed()) {
                        PaymentSuccessDialog paymentSuccessDialog = new PaymentSuccessDialog();
                        paymentSuccessDialog.showDialog(WSBookDetailsActivity.this);
                    } else {
                        Toast.makeText(getApplicationContext(), "Payment successful.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs a preview click, then starts the chapter list for a result with the loaded book fields.
     * shop view is false for institute books and whenever the open-in-library bar is visible, and
     * true otherwise. A charged price of 0.0 or null sends bookValue "free"; otherwise it sends
     * "paid" and the price, so 199.0 gives bookPrice "199.0".
     */
    private void openBook() {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "BookId: " + bookId);
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "item_shop");
            mFirebaseAnalytics.logEvent("Button_Free_Preview_Click", bundle);
            WonderPublishApplication.isOffline = false;
            Intent intent = new Intent(WSBookDetailsActivity.this, NewChaptersListActivity.class);
            if (isInstituteBook) {
                WonderPublishApplication.isActive = false;
                isShowShop = false;
                intent.putExtra("shop view", false);
                intent.putExtra("library book", mBook);
            } else {
                if (isBuyBook) {
                    WonderPublishApplication.isActive = true;
                    isShowShop = true;
                } else {
                    WonderPublishApplication.isActive = true;
                    isShowShop = true;
                }
                intent.putExtra("shop view", isShowShop);
            }

            // setUpBookDataInToView shows this bar only for books the response marks as inLibrary;
            // here it forces shop view off and clears the application active flag, overriding the
            // branch above.
            if (linearLayoutOpenInLibrary.getVisibility() == View.VISIBLE) {
                WonderPublishApplication.isActive = false;
                intent.putExtra("shop view", false);
            }

            intent.putExtra("book id", mBookId);
            intent.putExtra("bookName", mBookName);
            intent.putExtra("bookDesc", mBookDesc);
            intent.putExtra("from", true);
            intent.putExtra("bookDisplayPrice", mBookListPrice);
            // String.valueOf on the Double gives "0.0" for zero and "null" for a null field, so
            // those two texts decide the free case. The "0" text cannot come from a Double and is
            // only an extra guard.
            if (String.valueOf(afterDiscountBookPrice).equalsIgnoreCase("null") || String.valueOf(afterDiscountBookPrice).equalsIgnoreCase("0.0")
                    || String.valueOf(afterDiscountBookPrice).equalsIgnoreCase("0")) {
                intent.putExtra("bookValue", "free");
                isFreeBook = true;
            } else {
                intent.putExtra("bookValue", "paid");
                intent.putExtra("bookPrice", String.valueOf(afterDiscountBookPrice));
                isFreeBook = false;
            }
            intent.putExtra("bookAuthor", mAuthorName);
            intent.putExtra("bookCoverImage", mCoverImage);
            intent.putExtra("SHOW_NEW_HEADER", true);
            intent.putExtra("FROM_SCREEN", "WSBookDetails");
            startActivityForResult(intent, REQUEST_CODE_CHAPTER);
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the title, the status and navigation bar colours and the back arrow, builds the bottom
     * navigation and creates shoppingCartIcon. Exceptions are swallowed here, in which case
     * shoppingCartIcon stays null for the cart actions.
     */
    private void setUpToolBar() {
        try {
            textTitle = findViewById(R.id.pageTitle);
            imageBack = findViewById(R.id.btnBack);
            textTitle.setText("Book Details");

            // Colouring the system bars needs API 21, the Lollipop level checked here; older
            // devices keep the theme's bars.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(ContextCompat.getColor(this, R.color.gradientColorEnd));
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.gradientColorEnd));
                View decor = getWindow().getDecorView();
                // Clearing the light status bar flag keeps the status bar icons light on the
                // coloured bar.
                decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            imageBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                    finish();
                }
            });

            // BottomNavigation receives the tab layout and this activity; the same view is then
            // fetched again so that its background can be set here.
            BottomNavigation bottomNavigation = new BottomNavigation(mContext, WSBookDetailsActivity.this, (TabLayout) findViewById(R.id.bottom_navigation_tabLayout));
            bottom_navigation_tabLayout = findViewById(R.id.bottom_navigation_tabLayout);
            bottom_navigation_tabLayout.setBackground(getResources().getDrawable(R.drawable.bottom_navi_layout_bg_new));
            shoppingCartIcon = new ShoppingCartIcon(WSBookDetailsActivity.this, findViewById(R.id.flCart));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    /**
     * When the chapter screen returns, the details are fetched again for books whose
     * open-in-library bar is not showing. On RESULT_OK this happens only if DO_REFRESH is true; on
     * any other result it always happens. Before each fetch the discount box is hidden and all
     * four prices reset to 0.0, so the new response sets the charged price again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == REQUEST_CODE_CHAPTER) {
                if (resultCode == Activity.RESULT_OK) {
                    boolean refreshStatus = data.getBooleanExtra("DO_REFRESH", false);
                    if (linearLayoutOpenInLibrary.getVisibility() != View.VISIBLE && refreshStatus) {
                        if (bookId != null && !bookId.isEmpty()) {
                            layoutDiscountedAmount.setVisibility(View.GONE);
                            originalBookPrice = 0.0;
                            offerBookPrice = 0.0;
                            discountAmount = 0.0;
                            afterDiscountBookPrice = 0.0;
                            getBookDetails();
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (linearLayoutOpenInLibrary.getVisibility() != View.VISIBLE) {
                        if (bookId != null && !bookId.isEmpty()) {
                            layoutDiscountedAmount.setVisibility(View.GONE);
                            originalBookPrice = 0.0;
                            offerBookPrice = 0.0;
                            discountAmount = 0.0;
                            afterDiscountBookPrice = 0.0;
                            getBookDetails();
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            // The superclass call comes after this screen's own handling and runs for every
            // request code.
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the stored deep link when this screen came from one, then finishes with the slide-out
     * animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (deepLinked) {
            // clear deep link intent if shown already
            WonderPrefs.getInstance(WSBookDetailsActivity.this).setDeepLink(null);
        }
        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    /**
     * Switches the screen to the book in model. It resets the coupon prices and reloads, while
     * loadBestAndRelatedBooks set to false keeps the current strips and the clicked flag scrolls
     * the page to the top once the new book is rendered.
     */
    public void onBookClicked(BookInfoModel model) {
        try {
            loadBestAndRelatedBooks = false;
            bookId = model.getId();
            isBestOrRelatedBookClicked = true;
            layoutDiscountedAmount.setVisibility(View.GONE);
            originalBookPrice = 0.0;
            offerBookPrice = 0.0;
            discountAmount = 0.0;
            afterDiscountBookPrice = 0.0;
            getBookDetails();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records opening as the requested action and stores the id in mBookId. With data loaded it
     * starts the chapter screen at once; otherwise it only starts getBookDetailsToNavigate.
     */
    public void openBook(String mBookId) {
        try {
            isBuyBook = false;
            isOpenBook = true;
            isAddToLibrary = false;
            isOpenInLibrary = false;
            this.mBookId = mBookId;
            if (isBookDataLoaded) {
                openBook();
            } else {
                getBookDetailsToNavigate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each time the screen pauses, a task posted 300 ms later scrolls the content back to the top.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            new Handler().postDelayed(() -> {
                // Show full appBarLayout
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
                nestedScrollViewLayout.fullScroll(View.FOCUS_UP);
                nestedScrollViewLayout.smoothScrollTo(0, 0);
            }, 300);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the resource shimmer and the loader, then requests the user's access view of bookId. A
     * failure or an empty object shows the empty layout; any other object goes to
     * setUpBookDataInToView. Offline it shows only a snackbar and leaves the shimmer running.
     */
    private void getBookDetails() {
        try {
            if (shimmerFrameLayoutContains != null) {
                shimmerFrameLayoutContains.setVisibility(View.VISIBLE);
                shimmerFrameLayoutContains.startShimmer();
            }
            InternetConnectionChecker internetConnectionChecker = new InternetConnectionChecker();
            if (internetConnectionChecker.isNetworkConnected(WSBookDetailsActivity.this)) {
                showHideLoader(true);
                LibraryRepository libraryRepository = new LibraryRepository();
                libraryRepository.fetchBookAccess(bookId, new ResultListener() {
                    @Override
                    public void onWSResultFailed(String errorMessage, int statusCode) {
                        Utils.showErrorToast(WSBookDetailsActivity.this, statusCode);
                        emptyLayout.setVisibility(View.VISIBLE);
                        showHideLoader(false);
                    }

                    @Override
                    public void onWSResultSuccess(JSONObject response, int statusCode) {
                        showHideLoader(false);
                        try {
                            // An empty response counts as no data both by its key count and by its
                            // text form, and either way the screen shows the empty layout.
                            if (response.length() != 0 && !response.toString().equals("{}")) {
                                emptyLayout.setVisibility(View.GONE);
                                setUpBookDataInToView(response);
                            } else {
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                customSnackBar.show("Please check your Internet connection.", Snackbar.LENGTH_SHORT);
            }
        } catch (Exception e) {
            showHideLoader(false);
            Log.e(TAG, "getBookContent", e);

        }
    }

    /**
     * Renders one access response: cover, type tag, title, description, publisher, author, ISBN,
     * chapters, resources, prices and buttons, then starts the follow-up loads and builds the
     * tabs. The inLibrary value picks the buttons; a response without it leaves the buttons and
     * price views as they were. An exception at any step skips every later step.
     */
    private void setUpBookDataInToView(JSONObject lJsonObject) {
        try {
            String imageUrl = ApiEndpoints.coverImageBaseUrl + "&fileName=" + lJsonObject.optString("coverImage") + "&id=" + lJsonObject.optString("bookId");
            Glide
                    .with(WSBookDetailsActivity.this)
                    .load(imageUrl)
                    .placeholder(R.drawable.ic_book_holder_new) //Optional placeholder drawable.
                    .error(R.drawable.ic_book_holder_new)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(bookCoverImage);

            // getString throws when bookType is absent, which ends rendering through the outer
            // catch. A JSON null reads as "null" and hides the tag, a non-empty value shows its
            // display name, and an empty string shows the tag with whatever text it already had.
            if (lJsonObject.getString("bookType") == null || lJsonObject.getString("bookType").equalsIgnoreCase("null")) {
                bookTypeTag.setVisibility(View.GONE);
            } else if (!lJsonObject.optString("bookType").isEmpty()) {
                bookTypeTag.setVisibility(View.VISIBLE);
                bookTypeTag.setText(ProductTypes.toDisplayName(lJsonObject.getString("bookType")));
            } else {
                bookTypeTag.setVisibility(View.VISIBLE);
            }
            textViewBookTitle.setText("" + lJsonObject.optString("title"));
            // A missing, "null" or empty description becomes a fixed placeholder sentence; the
            // view stays visible in both branches.
            if (!lJsonObject.has("bookDesc") || lJsonObject.optString("bookDesc") == null || lJsonObject.optString("bookDesc").equalsIgnoreCase("null") || lJsonObject.optString("bookDesc").isEmpty()) {
                textViewBookDescription.setVisibility(View.VISIBLE);
                textViewBookDescription.setText("No description available.");
            } else {
                textViewBookDescription.setVisibility(View.VISIBLE);
                try {
                    // Jsoup parses the description as HTML and keeps only its text, so tags and
                    // entities do not reach the TextView.
                    String parsedContent = Jsoup.parse(lJsonObject.optString("bookDesc")).text();
                    textViewBookDescription.setText("" + parsedContent);

                    // A description longer than 250 characters is cut to three lines with a Read
                    // more link; shorter text is shown whole without a link.
                    if (textViewBookDescription.getText().toString().length() > 250) {
                        makeTextViewResizable(textViewBookDescription, 3, "Read more", true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (lJsonObject.has("publisherName")) {
                // The publisher line reads "By " plus the name when the key exists and is blank
                // otherwise.
                textViewPublisher.setText("By " + lJsonObject.optString("publisherName"));
            } else {
                textViewPublisher.setText("");
            }
            // The author fills both the overview and the features sections, and both rows hide
            // together when the key is missing.
            if (lJsonObject.has("AuthorName")) {
                textViewAuthorName.setText("" + lJsonObject.optString("AuthorName"));
                textViewAuthorNameFeature.setText("" + lJsonObject.optString("AuthorName"));
                layoutAuthor.setVisibility(View.VISIBLE);
                layoutAuthorFeatures.setVisibility(View.VISIBLE);
            } else {
                textViewAuthorName.setText("");
                textViewAuthorNameFeature.setText("");
                layoutAuthor.setVisibility(View.GONE);
                layoutAuthorFeatures.setVisibility(View.GONE);
            }
            // A missing key or the text "null" hides both ISBN rows and sets their text to a dash.
            if (lJsonObject.has("isbn") && !lJsonObject.optString("isbn").equalsIgnoreCase("null") && lJsonObject.optString("isbn") != null) {
                layoutIsbn.setVisibility(View.VISIBLE);
                layoutIsbnFeatures.setVisibility(View.VISIBLE);
                textViewIsbnName.setText("" + lJsonObject.optString("isbn"));
                textViewIsbnNameFeature.setText("" + lJsonObject.optString("isbn"));
            } else {
                layoutIsbn.setVisibility(View.GONE);
                layoutIsbnFeatures.setVisibility(View.GONE);
                textViewIsbnName.setText("-");
                textViewIsbnNameFeature.setText("-");
            }

            // The chapters field is read as text and parsed into an array. Example: one chapter
            // shows "1 Chapter", five show "5 Chapters", and zero hides the row that was made
            // visible just above.
            if (lJsonObject.has("chapters")) {
                String chapterString = lJsonObject.optString("chapters");
                JSONArray chaptersjsonArray = new JSONArray(chapterString);
                JSONObject chaptersJSonObject;
                int chaptersCount = chaptersjsonArray.length();
                relativeLayoutChapterCount.setVisibility(View.VISIBLE);
                if (chaptersCount == 0) {
                    relativeLayoutChapterCount.setVisibility(View.GONE);
                } else if (chaptersCount != 0 && chaptersCount == 1) {
                    textViewChapterCount.setText(chaptersCount + " Chapter");
                    chaptersNameList.clear();
                    for (int i = 0; i < chaptersjsonArray.length(); i++) {
                        // Each entry is turned back into text and parsed as its own object; only
                        // its name is kept, and a missing name adds an empty string.
                        chaptersJSonObject = new JSONObject(String.valueOf(chaptersjsonArray.get(i)));
                        chaptersNameList.add(chaptersJSonObject.optString("name"));
                    }
                    setChapterIntoAdapter();
                } else {
                    textViewChapterCount.setText(chaptersCount + " Chapters");
                    chaptersNameList.clear();
                    for (int i = 0; i < chaptersjsonArray.length(); i++) {
                        chaptersJSonObject = new JSONObject(String.valueOf(chaptersjsonArray.get(i)));
                        chaptersNameList.add(chaptersJSonObject.optString("name"));
                    }
                    setChapterIntoAdapter();
                }
            } else {
                relativeLayoutChapterCount.setVisibility(View.GONE);
            }

            // Each known resource type gets a fixed title and icon; an unknown type keeps its own
            // name with a generic icon. For multiple-choice questions the book-level totalMcqs,
            // when present and non-empty, replaces the per-type count. Without bookResources the
            // grid adapter is not rebuilt and the shimmer keeps running.
            if (lJsonObject.has("bookResources")) {
                JSONObject contains;
                String contains1 = lJsonObject.optString("bookResources");
                JSONArray allContains = new JSONArray(contains1);

                containsResourceList.clear();
                for (int j = 0; j < allContains.length(); j++) {
                    contains = new JSONObject(String.valueOf(allContains.get(j)));
                    IconItem iconItem = new IconItem();
                    // -1 marks a type not matched by the chain below and sends it to the default
                    // case.
                    int booleanKey = -1;
                    if (contains.optString("res_type").equals("Notes")) {
                        booleanKey = 0;
                    } else if (contains.optString("res_type").equals("Reference Web Links")) {
                        booleanKey = 1;
                    } else if (contains.optString("res_type").equals("Multiple Choice Questions")) {
                        booleanKey = 2;
                    } else if (contains.optString("res_type").equals("Reference Videos")) {
                        booleanKey = 3;
                    } else if (contains.optString("res_type").equals("KeyValues")) {
                        booleanKey = 4;
                    }
                    switch (booleanKey) {
                        case 0:
                            iconItem.setTitle("Notes");
                            iconItem.setSubtitle(contains.optString("res_count"));
                            iconItem.setIcon(getDrawable(R.drawable.ic_notes_book));
                            break;

                        case 1:
                            iconItem.setTitle("Solutions");
                            iconItem.setSubtitle(contains.optString("res_count"));
                            iconItem.setIcon(getDrawable(R.drawable.ic_mcq_book));
                            break;

                        case 2:
                            iconItem.setTitle("MCQS");
                            iconItem.setIcon(getDrawable(R.drawable.ic_mcq_dash_book));
                            if (lJsonObject.has("totalMcqs") && lJsonObject.optString("totalMcqs") != null && !lJsonObject.optString("totalMcqs").isEmpty()) {
                                iconItem.setSubtitle(lJsonObject.optString("totalMcqs"));
                            } else {
                                iconItem.setSubtitle(contains.optString("res_count"));
                            }
                            break;

                        case 3:
                            iconItem.setTitle("Videos");
                            iconItem.setSubtitle(contains.optString("res_count"));
                            iconItem.setIcon(getDrawable(R.drawable.ic_video_book));
                            break;

                        case 4:
                            iconItem.setTitle("Flashcard");
                            iconItem.setSubtitle(contains.optString("res_count"));
                            iconItem.setIcon(getDrawable(R.drawable.ic_fc_book));
                            break;

                        default:
                            iconItem.setTitle(contains.optString("res_type"));
                            iconItem.setSubtitle(contains.optString("res_count"));
                            iconItem.setIcon(getDrawable(R.drawable.ic_notes_res));
                            break;
                    }
                    // Each entry adds exactly one item, so the grid keeps the server's order and
                    // count.
                    containsResourceList.add(iconItem);
                }
                setContentIntoAdapter();
            }

            // Both inLibrary branches count a price as paid only when it is present, not empty,
            // not "null" and not "0.0". The text "0" passes these checks and counts as paid here.
            if (lJsonObject.has("inLibrary") && lJsonObject.optString("inLibrary").equalsIgnoreCase("true")) {
                linearLayoutOpenInLibrary.setVisibility(View.VISIBLE);
                linearLayoutOpenBuyAdd.setVisibility(View.GONE);
                if (lJsonObject.has("price") && lJsonObject.optString("price") != null && !lJsonObject.optString("price").isEmpty() && !lJsonObject.optString("price").equalsIgnoreCase("null")
                        && !lJsonObject.optString("price").equalsIgnoreCase("0.0")) {
                    parentBookPriceTag.setVisibility(View.VISIBLE);
                    isPaidBook = true;
                    bookPrice = lJsonObject.optString("price");
                    // textViewFreeBatch shows the selling price and textViewPaidBatch the
                    // struck-through list price. When the two texts match, the list price is
                    // hidden. Example: price 199 and listPrice 299 show ₹199 next to a struck
                    // ₹299.
                    textViewFreeBatch.setText("\u20b9" + lJsonObject.optString("price"));
                    textViewPaidBatch.setText("\u20b9" + lJsonObject.optString("listPrice"));
                    try {
                        originalBookPrice = Double.parseDouble(lJsonObject.optString("listPrice"));
                        offerBookPrice = Double.parseDouble(lJsonObject.optString("price"));
                    } catch (Exception e) {
                        originalBookPrice = Double.parseDouble(lJsonObject.optString("listPrice"));
                        offerBookPrice = Double.parseDouble(lJsonObject.optString("price"));
                        e.printStackTrace();
                    }
                    // The strike-through flag is added to the existing paint flags so that other
                    // text styling stays in place.
                    textViewPaidBatch.setPaintFlags(textViewPaidBatch.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    textViewMrpName.setText("\u20b9" + lJsonObject.optString("listPrice"));
                    if (textViewFreeBatch.getText().toString().equalsIgnoreCase(textViewPaidBatch.getText().toString())) {
                        textViewPaidBatch.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // An owned free book hides the price tag and zeroes both prices, so no coupon
                    // request follows.
                    parentBookPriceTag.setVisibility(View.GONE);
                    isPaidBook = false;
                    textViewMrpName.setText("\u20b90.0");
                    originalBookPrice = 0.0;
                    offerBookPrice = 0.0;
                }
            } else if (lJsonObject.has("inLibrary") && lJsonObject.optString("inLibrary").equalsIgnoreCase("false")) {

                // A book that is not owned gets the add buttons; the price decides between the
                // cart flow and the free add-to-library flow.
                if (lJsonObject.has("price") && lJsonObject.optString("price") != null && !lJsonObject.optString("price").isEmpty() && !lJsonObject.optString("price").equalsIgnoreCase("null")
                        && !lJsonObject.optString("price").equalsIgnoreCase("0.0")) {
                    parentBookPriceTag.setVisibility(View.VISIBLE);
                    isPaidBook = true;
                    bookPrice = lJsonObject.optString("price");
                    this.linearLayoutOpenInLibrary.setVisibility(View.GONE);
                    this.linearLayoutOpenBuyAdd.setVisibility(View.VISIBLE);

                    // A paid book that is not owned gets the add-to-cart label, which the buy
                    // listener in init maps to addBookToCart, and a Preview button.
                    textViewBuyAddToLib.setText(getString(R.string.add_to_cart));

                    textViewOpenBook.setText("Preview");
                    textViewFreeBatch.setText("\u20b9" + lJsonObject.optString("price"));
                    textViewPaidBatch.setText("\u20b9" + lJsonObject.optString("listPrice"));

                    // These parses have no local catch, so a listPrice or price that is not
                    // numeric ends rendering here, before the tabs and follow-up loads.
                    originalBookPrice = Double.parseDouble(lJsonObject.optString("listPrice"));
                    offerBookPrice = Double.parseDouble(lJsonObject.optString("price"));
                    textViewPaidBatch.setPaintFlags(textViewPaidBatch.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    textViewMrpName.setText("\u20b9" + lJsonObject.optString("listPrice"));
                    if (textViewFreeBatch.getText().toString().equalsIgnoreCase(textViewPaidBatch.getText().toString())) {
                        textViewPaidBatch.setVisibility(View.INVISIBLE);
                    }
                } else {
                    parentBookPriceTag.setVisibility(View.GONE);
                    isPaidBook = false;

                    this.linearLayoutOpenInLibrary.setVisibility(View.GONE);
                    this.linearLayoutOpenBuyAdd.setVisibility(View.VISIBLE);

                    // A free book gets the add-to-library label, which the buy listener sends to
                    // addToLibrary, and an Open button in place of Preview.
                    textViewBuyAddToLib.setText(getString(R.string.add_to_library));

                    textViewFreeBatch.setText("FREE");
                    textViewOpenBook.setText("Open");
                    textViewPaidBatch.setText("");
                    originalBookPrice = 0.0;
                    offerBookPrice = 0.0;
                    textViewPaidBatch.setVisibility(View.GONE);
                    textViewMrpName.setText("\u20b90.0");
                }
            }

            // A usable bookId starts getBookDetailsToNavigate, which fills the fields the action
            // buttons need and sets isBookDataLoaded; until it returns, button taps only reload.
            if (lJsonObject.optString("bookId") != null && !lJsonObject.optString("bookId").isEmpty()
                    && !lJsonObject.optString("bookId").equalsIgnoreCase("null")) {
                mBookId = lJsonObject.optString("bookId");
                getBookDetailsToNavigate();
            }

            if (loadBestAndRelatedBooks == true) {
                // Cleared before the request so that later reloads of the same screen do not fetch
                // the strips again.
                loadBestAndRelatedBooks = false;
                // "false" asks for the related list rather than best sellers; the response goes to
                // the related strip.
                getRelatedBooksByBook("false", bookId);
            }

            // After a book switch the page scrolls to the top once, 300 ms after rendering.
            if (isBestOrRelatedBookClicked) {
                isBestOrRelatedBookClicked = false;
                new Handler().postDelayed(() -> {
                    CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
                    nestedScrollViewLayout.fullScroll(View.FOCUS_UP);
                    nestedScrollViewLayout.smoothScrollTo(0, 0);
                }, 300);
            }

            // Coupons are requested only for paid books that are not owned; optBoolean accepts
            // both a JSON true and the text "true". All three branches hide the check-coupons
            // button and the discount box.
            if (!isPaidBook){
                textViewCheckCoupons.setVisibility(View.GONE);
                layoutDiscount.setVisibility(View.GONE);
                layoutDiscountedAmount.setVisibility(View.GONE);
            }else if(isPaidBook && !lJsonObject.optBoolean("inLibrary")){
                textViewCheckCoupons.setVisibility(View.GONE);
                layoutDiscount.setVisibility(View.GONE);
                getDiscountsListForBook();
            }else if(lJsonObject.optBoolean("inLibrary")){
                textViewCheckCoupons.setVisibility(View.GONE);
                layoutDiscount.setVisibility(View.GONE);
                layoutDiscountedAmount.setVisibility(View.GONE);
            }

            // Tabs are rebuilt on every render, after all sections have their content.
            setTabView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ButterKnife binds this handler to the apply and check-coupons views. Apply needs a code that
     * is not blank after trimming; check opens the sheet only when the last discount request
     * returned a non-empty coupon list.
     */
    @OnClick({R.id.textView_apply_coupon, R.id.textView_check_coupons})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.textView_apply_coupon:
                if (!editTextCouponCode.getText().toString().trim().isEmpty()) {
                    // apply coupon
                    applyCouponManual(editTextCouponCode.getText().toString().trim());
                } else {
                    customSnackBar.show("Please enter coupon code.", -1);
                }
                break;
            case R.id.textView_check_coupons:
                if (isCouponAvaliable) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    customSnackBar.show("No coupons avaliable for this book.", -1);
                }
                break;
        }
    }

    /**
     * Checks a typed code for bookId on the server. On an OK response the first entry of
     * manualCoupons gives the discount, which is applied only when it is positive, and the charged
     * price becomes the offer price minus the discount. Example: offer 300 and discount 50 give
     * 250.0; a discount of 0 is rejected.
     */
    private void applyCouponManual(String couponCode) {
        try {
            InternetConnectionChecker internetConnectionChecker = new InternetConnectionChecker();
            if (internetConnectionChecker.isNetworkConnected(WSBookDetailsActivity.this)) {
                showHideLoader(true);
                LibraryRepository libraryRepository = new LibraryRepository();
                libraryRepository.applyCoupon(bookId, couponCode, new ResultListener() {
                    @Override
                    public void onWSResultFailed(String errorMessage, int statusCode) {
                        Utils.showErrorToast(WSBookDetailsActivity.this, statusCode);
                        customSnackBar.show("Could't apply now, Please try again.", -1);
                        hideKeyboard(WSBookDetailsActivity.this);
                        showHideLoader(false);
                    }

                    @Override
                    public void onWSResultSuccess(JSONObject response, int statusCode) {
                        showHideLoader(false);
                        hideKeyboard(WSBookDetailsActivity.this);
                        try {
                            if (response.length() != 0 && !response.toString().equals("{}")) {
                                if (response.has("status") && response.optString("status").equalsIgnoreCase("OK")) {
                                    if (response.has("manualCoupons") && !response.optString("manualCoupons").equals("[]")) {
                                        JSONArray discountList = new JSONArray(response.optString("manualCoupons"));
                                        JSONObject coupon = discountList.optJSONObject(0);
                                        // A discountValue that is not numeric throws here and is
                                        // caught below without any message to the user.
                                        discountAmount = Double.parseDouble(coupon.optString("discountValue"));
                                        // The test reduces to discountAmount > 0. It does not
                                        // compare the discount with the price, so only the sign of
                                        // the discount matters.
                                        if (offerBookPrice > (offerBookPrice-discountAmount)) {
                                            discountId = coupon.optString("discountId");
                                            afterDiscountBookPrice = offerBookPrice - discountAmount;
                                            textViewFreeBatch.setText("\u20b9" + String.valueOf(afterDiscountBookPrice));
                                            layoutDiscountedAmount.setVisibility(View.GONE);
                                            textViewDiscountedAmount.setText("Discount amount \u20b9" + String.valueOf(discountAmount));
                                            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                            lottieAnimationViewSuccess.setVisibility(View.VISIBLE);
                                            new Handler().postDelayed(() -> {
                                                lottieAnimationViewSuccess.setVisibility(View.GONE);
                                            }, 3000);
                                            // The field is cleared and loses focus after a
                                            // successful apply, ready for another code.
                                            editTextCouponCode.setText("");
                                            editTextCouponCode.clearFocus();
                                            // The pager adapter is created if it is still null;
                                            // otherwise it receives the list and the applied
                                            // coupon id.
                                            if (viewPagerCouponsAdapter == null) {
                                                viewPagerCouponsAdapter = new ViewPager2Adapter(WSBookDetailsActivity.this, discountModelList);
                                            } else {
                                                viewPagerCouponsAdapter.updateCoupons(discountModelList, discountId);
                                            }
                                        } else {
                                            customSnackBar.show("This coupon is not applicable for this book.", -1);
                                        }
                                    } else {
                                        customSnackBar.show("Invalied Coupon Code, Please try some other.", -1);
                                    }
                                } else {
                                    customSnackBar.show("Invalied Coupon Code, Please try some other.", -1);
                                }
                            } else {
                                customSnackBar.show("Invalied Coupon Code, Please try some other.", -1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                showHideLoader(false);
                customSnackBar.show("Please check your Internet connection.", -1);
                hideKeyboard(WSBookDetailsActivity.this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the soft keyboard of the given activity. The window token comes from the focused view,
     * or from a new unattached View when nothing has focus.
     */
    public void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Fetches books linked to bookId. The string flag "true" sends the parsed list to the
     * best-seller strip and any other value to the related strip. A 401 shows the session error
     * snackbar; other failures show a toast.
     */
    private void getRelatedBooksByBook(String isBestSellers, String bookId) {
        try {
            WonderStoreApi bookBotApi = new WonderStoreApi();
            bookBotApi.getRelatedBooks(isBestSellers, bookId, new ResultListener() {
                @Override
                public void onWSResultFailed(String errorMessage, int statusCode) {
                    if (statusCode == HttpsURLConnection.HTTP_UNAUTHORIZED) {
                        customSnackBar.showError(statusCode);
                    } else {
                        Utils.showErrorToast(mContext, statusCode);
                    }
                }

                @Override
                public void onWSResultSuccess(JSONObject response, int statusCode) {
                    try {
                        if (isBestSellers.equalsIgnoreCase("true")) {
                            alBestSellers = WSResponseParser.parseBookInfoList(response);
                        } else {
                            alRelatedBooks = WSResponseParser.parseBookInfoList(response);
                        }

                        if (isBestSellers.equalsIgnoreCase("true")) {
                            setBestSellerBooksAdapter();
                        } else {
                            setRelatedBooksAdapter();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the related strip as a horizontal list when it has entries and hides its heading
     * otherwise; the best-seller strip below follows the same pattern.
     */
    private void setRelatedBooksAdapter() {
        try {
            if (alRelatedBooks != null && alRelatedBooks.size() != 0) {
                textRelatedBooksDetails.setVisibility(View.VISIBLE);
                recyclerRelatedBooks.setLayoutManager(new LinearLayoutManager(WSBookDetailsActivity.this, RecyclerView.HORIZONTAL, false));
                recyclerRelatedBooks.setAdapter(new BestSellerBooksDetailsAdapter(WSBookDetailsActivity.this, alRelatedBooks));
                recyclerRelatedBooks.setNestedScrollingEnabled(true);
            } else {
                textRelatedBooksDetails.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new adapter is built on every render over the shared chaptersNameList, which was refilled
     * just before this call.
     */
    private void setChapterIntoAdapter() {
        try {
            chaptersBookDetalsAdapter = new ChaptersBookDetalsAdapter(WSBookDetailsActivity.this, chaptersNameList);
            recyclerViewChapters.setAdapter(chaptersBookDetalsAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Besides attaching the grid, this is the only place the shimmer started in init and
     * getBookDetails is stopped and hidden.
     */
    private void setContentIntoAdapter() {
        try {
            containsBookDetalsAdapter = new ContainsBookDetalsAdapter(WSBookDetailsActivity.this, containsResourceList);
            recyclerViewContains.setAdapter(containsBookDetalsAdapter);

            if(shimmerFrameLayoutContains != null) {
                shimmerFrameLayoutContains.stopShimmer();
                shimmerFrameLayoutContains.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the coupons for bookId with the loader shown. Each entry is kept only if its value is
     * not "0.00" or empty and is below both the list and offer prices. Example: with list 299 and
     * offer 199, a coupon of 50 is kept and one of 199 is dropped. Any other response shape hides
     * the coupon views.
     */
    private void getDiscountsListForBook() {
        try {
            InternetConnectionChecker internetConnectionChecker = new InternetConnectionChecker();
            if (internetConnectionChecker.isNetworkConnected(WSBookDetailsActivity.this)) {
                showHideLoader(true);
                isCouponAvaliable = false;
                LibraryRepository libraryRepository = new LibraryRepository();
                libraryRepository.getBookDiscounts(bookId, new ResultListener() {
                    @Override
                    public void onWSResultFailed(String errorMessage, int statusCode) {
                        Utils.showErrorToast(WSBookDetailsActivity.this, statusCode);
                        isCouponAvaliable = false;
                        showHideLoader(false);
                    }

                    @Override
                    public void onWSResultSuccess(JSONObject response, int statusCode) {
                        showHideLoader(false);
                        try {
                            if (response.length() != 0 && !response.toString().equals("{}")) {
                                if (response.has("status") && response.optString("status").equalsIgnoreCase("OK")) {
                                    if (response.has("bookDiscounts") && !response.optString("bookDiscounts").equals("[]")) {
                                        JSONArray discountList = new JSONArray(response.optString("bookDiscounts"));
                                        // The list is cleared only when a new non-empty array has
                                        // arrived, so a failed request leaves the previous coupons
                                        // in place.
                                        discountModelList.clear();
                                        for (int i = 0; i < discountList.length(); i++) {
                                            JSONObject discountObj = discountList.optJSONObject(i);
                                            ReviewEntry discountModel = new ReviewEntry();
                                            discountModel.setName(discountObj.optString("discountValue"));
                                            discountModel.setComment(discountObj.optString("discountId"));
                                            // Integer.parseInt rejects a decimal percentage such
                                            // as "12.5"; the catch below then ends the loop and
                                            // setDiscountlistToView is not called.
                                            discountModel.setScore(Integer.parseInt(discountObj.optString("discountPercentage")));
                                            discountModel.setDate(discountObj.optString("couponCode"));
                                            // Both comparisons must hold, so a coupon equal to
                                            // either price is dropped.
                                            if (!discountObj.optString("discountValue").equalsIgnoreCase("0.00") && !discountObj.optString("discountValue").isEmpty()
                                                    && originalBookPrice > Double.parseDouble(discountObj.optString("discountValue")) && offerBookPrice > Double.parseDouble(discountObj.optString("discountValue"))) {
                                                discountModelList.add(discountModel);
                                            }
                                        }
                                        // Called even when filtering left the list empty, in which
                                        // case the count reads zero and the flag still becomes
                                        // true.
                                        setDiscountlistToView();
                                    } else {
                                        isCouponAvaliable = false;
                                        layoutDiscount.setVisibility(View.GONE);
                                        layoutDiscountedAmount.setVisibility(View.GONE);
                                        textViewCheckCoupons.setVisibility(View.GONE);
                                    }
                                } else {
                                    isCouponAvaliable = false;
                                    layoutDiscount.setVisibility(View.GONE);
                                    layoutDiscountedAmount.setVisibility(View.GONE);
                                    textViewCheckCoupons.setVisibility(View.GONE);
                                }
                            } else {
                                isCouponAvaliable = false;
                                layoutDiscount.setVisibility(View.GONE);
                                layoutDiscountedAmount.setVisibility(View.GONE);
                                textViewCheckCoupons.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                showHideLoader(false);
                isCouponAvaliable = false;
                customSnackBar.show("Please check your Internet connection.", -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks coupons as available, writes the count label and builds the pager. The pager uses the
     * cube transform, 70 px side padding with clipping off so that neighbouring pages show at the
     * edges, and three offscreen pages.
     */
    private void setDiscountlistToView() {
        try {
            isCouponAvaliable = true;
            layoutDiscount.setVisibility(View.GONE);
            textViewCheckCoupons.setVisibility(View.GONE);
            textViewCouponCount.setText(discountModelList.size() + "  Coupons avaliable!");
            viewPagerCouponsAdapter = new ViewPager2Adapter(WSBookDetailsActivity.this, discountModelList);
            viewPagerCoupons.setAdapter(viewPagerCouponsAdapter);
            viewPagerCoupons.setPageTransformer(new CubeOutTransformerRTL());
            viewPagerCoupons.setClipToPadding(false);
            viewPagerCoupons.setClipChildren(false);
            viewPagerCoupons.setPadding(70, 10, 70, 10);
            viewPagerCoupons.setOffscreenPageLimit(3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a coupon chosen from the pager, where the ReviewEntry name holds the discount value
     * and the comment holds its id. As on the manual path, only a positive discount is applied,
     * and the charged price becomes the offer price minus that discount.
     */
    public void applyCoupon(ReviewEntry reviewEntry, String discountCouponId) {
        try {
            // A non-numeric name throws here and is caught below, leaving the charged price and
            // the discount id unchanged.
            discountAmount = Double.parseDouble(reviewEntry.getName());
            discountId = reviewEntry.getComment();
            if (offerBookPrice > (offerBookPrice - discountAmount)) {
                afterDiscountBookPrice = offerBookPrice - discountAmount;
                textViewFreeBatch.setText("\u20b9" + String.valueOf(afterDiscountBookPrice));
                layoutDiscountedAmount.setVisibility(View.GONE);
                textViewDiscountedAmount.setText("Discount amount \u20b9" + String.valueOf(discountAmount));
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                lottieAnimationViewSuccess.setVisibility(View.VISIBLE);
                new Handler().postDelayed(() -> {
                    lottieAnimationViewSuccess.setVisibility(View.GONE);
                }, 3000);
                if (viewPagerCouponsAdapter == null) {
                    viewPagerCouponsAdapter = new ViewPager2Adapter(WSBookDetailsActivity.this, discountModelList);
                } else {
                    viewPagerCouponsAdapter.updateCoupons(discountModelList, discountCouponId);
                }
            } else {
                customSnackBar.show("This Coupon not applicable, Please try some other.", -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Shows the best-seller strip as a horizontal list when it has entries and hides its heading
     * otherwise.
     */
    private void setBestSellerBooksAdapter() {
        try {
            if (alBestSellers != null && alBestSellers.size() != 0) {
                textBestSellersDetails.setVisibility(View.VISIBLE);
                recyclerBestSellers.setLayoutManager(new LinearLayoutManager(WSBookDetailsActivity.this, RecyclerView.HORIZONTAL, false));
                recyclerBestSellers.setAdapter(new BestSellerBooksDetailsAdapter(WSBookDetailsActivity.this, alBestSellers));
                recyclerBestSellers.setNestedScrollingEnabled(true);
            } else {
                textBestSellersDetails.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cuts a TextView to maxLine lines and appends a clickable expandText, or with -1 appends it
     * to the full text. The first call stores the full text in the view's tag so that later
     * toggles can restore it. The work waits for the next global layout, because line ends are
     * only known after layout, and the listener removes itself so it runs once.
     */
    public static void makeTextViewResizable(final TextView tv, final int maxLine, final String expandText, final boolean viewMore) {
        try {
            // The tag is written only while it is empty, so each toggle restores the full original
            // text rather than a cut version.
            if (tv.getTag() == null) {
                tv.setTag(tv.getText());
            }
            ViewTreeObserver vto = tv.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    String text;
                    ViewTreeObserver obs = tv.getViewTreeObserver();
                    obs.removeGlobalOnLayoutListener(this);
                    if (0 == maxLine) {
                        int lineEndIndex = tv.getLayout().getLineEnd(0);
                        // The cut point is the line end minus the label length plus one. Example:
                        // a line ending at index 180 with "Read more" (9 characters) cuts at 172
                        // and adds " Read more".
                        text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + " " + expandText;
                        tv.setText(text);
                        tv.setMovementMethod(LinkMovementMethod.getInstance());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            tv.setJustificationMode(LineBreaker.JUSTIFICATION_MODE_INTER_WORD);
                        }
                        // The text passes through Html.fromHtml before the span is added, so the
                        // label search below runs on the rendered string.
                        tv.setText(addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, maxLine, expandText, viewMore), TextView.BufferType.SPANNABLE);
                    } else if (maxLine > 0 && tv.getLineCount() >= maxLine) {
                        int lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                        text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + " " + expandText;
                        tv.setText(text);
                        tv.setMovementMethod(LinkMovementMethod.getInstance());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            tv.setJustificationMode(LineBreaker.JUSTIFICATION_MODE_INTER_WORD);
                        }
                        tv.setText(addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, maxLine, expandText, viewMore), TextView.BufferType.SPANNABLE);
                    } else {
                        // With -1, or with fewer lines than maxLine, the whole text is kept and
                        // the label is appended after a space.
                        int lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
                        text = tv.getText().subSequence(0, lineEndIndex) + " " + expandText;
                        tv.setText(text);
                        tv.setMovementMethod(LinkMovementMethod.getInstance());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            tv.setJustificationMode(LineBreaker.JUSTIFICATION_MODE_INTER_WORD);
                        }
                        tv.setText(addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, lineEndIndex, expandText, viewMore), TextView.BufferType.SPANNABLE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the three tabs on every render and shows only the section of the selected tab. The
     * Contents tab also shows the chapter list, and the other two hide it, regardless of the
     * chapter row toggle.
     */
    private void setTabView() {
        try {
            //Clear existing tabs from tabLayout
            tabLayoutView.removeAllTabs();
            //Add tabs to tabLayout
            tabLayoutView.addTab(tabLayoutView.newTab().setText("Overview"));
            tabLayoutView.addTab(tabLayoutView.newTab().setText("Features"));
            tabLayoutView.addTab(tabLayoutView.newTab().setText("Contents"));
            tabLayoutView.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    if (tab.getPosition() == 0) {
                        // Overview
                        layoutOverView.setVisibility(View.VISIBLE);
                        layoutFeatures.setVisibility(View.GONE);
                        layoutContents.setVisibility(View.GONE);
                        recyclerViewChapters.setVisibility(View.GONE);

                    } else if (tab.getPosition() == 1) {
                        // Features
                        layoutOverView.setVisibility(View.GONE);
                        layoutFeatures.setVisibility(View.VISIBLE);
                        layoutContents.setVisibility(View.GONE);
                        recyclerViewChapters.setVisibility(View.GONE);
                    } else if (tab.getPosition() == 2) {
                        // Contents
                        layoutOverView.setVisibility(View.GONE);
                        layoutFeatures.setVisibility(View.GONE);
                        layoutContents.setVisibility(View.VISIBLE);
                        recyclerViewChapters.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the first occurrence of spanableText clickable and returns the text unchanged when the
     * label is absent. With viewMore true a click restores the full tagged text and reruns
     * makeTextViewResizable with -1 and "Read less"; otherwise it restores the text and cuts it to
     * three lines with ".. Read more".
     */
    private static SpannableStringBuilder addClickablePartTextViewResizable(final Spanned strSpanned, final TextView tv,
                                                                            final int maxLine, final String spanableText, final boolean viewMore) {
        String str = strSpanned.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);

        if (str.contains(spanableText)) {
            try {
                ssb.setSpan(new MySpannable(false) {
                                @Override
                                public void onClick(View widget) {
                                    if (viewMore) {
                                        tv.setLayoutParams(tv.getLayoutParams());
                                        // The full text comes from the tag stored on the first
                                        // call, so each toggle starts again from the original
                                        // description.
                                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                                        tv.invalidate();
                                        makeTextViewResizable(tv, -1, "Read less", false);
                                    } else {
                                        tv.setLayoutParams(tv.getLayoutParams());
                                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                                        tv.invalidate();
                                        makeTextViewResizable(tv, 3, ".. Read more", true);
                                    }
                                }
                            }, str.indexOf(spanableText), str.indexOf(spanableText) + spanableText.length(),
                        0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ssb;
    }

    /**
     * Click span whose underline is chosen at construction and whose colour is fixed. Its own
     * click handler does nothing, so addClickablePartTextViewResizable overrides it with the
     * toggle.
     */
    public static class MySpannable extends ClickableSpan {

        private boolean isUnderline = true;

        public MySpannable(boolean isUnderline) {
            this.isUnderline = isUnderline;
        }

        @Override
        public void updateDrawState(TextPaint ds) {

            // Drawing ignores the link colour from the TextView's theme; only the underline flag
            // and the fixed colour apply.
            ds.setUnderlineText(isUnderline);

            ds.setColor(Color.parseColor("#2F80ED"));
        }

        @Override
        public void onClick(View widget) {
        }
    }

    /**
     * Payment handler
     */
    @Override
    public void onPaymentError(int code, String response) {
        // An offline error text gets a persistent offline message with an OK action; any other
        // error text is shown as it came. The loader is hidden in both cases, and the failure is
        // logged with its code.
        try {
            if (response.equalsIgnoreCase("net::ERR_INTERNET_DISCONNECTED")) {
                customSnackBar.showWithAction(getString(R.string.internet_connection_offline_text), "OK",
                        Snackbar.LENGTH_INDEFINITE, () -> {
                            customSnackBar.dismiss();
                        });
            } else {
                customSnackBar.show(response, -1);
            }
            progressLoader.smoothToHide();
            Log.e(TAG, "Payment Failure: " + response + " code: " + code);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Animates the shared loader in or out; calls from several requests simply overlap, since
     * nothing counts them.
     */
    public void showHideLoader(Boolean show) {
        if (show) {
            progressLoader.smoothToShow();
        } else {
            progressLoader.smoothToHide();
        }
    }

    /**
     * Records buying as the requested action and stores the id in mBookId. With data loaded it
     * opens checkout at once; otherwise it only starts getBookDetailsToNavigate.
     */
    public void buyNow(String mBookId) {
        try {
            isBuyBook = true;
            isOpenBook = false;
            isAddToLibrary = false;
            isOpenInLibrary = false;
            this.mBookId = mBookId;
            if (isBookDataLoaded) {
                startPayment();
            } else {
                getBookDetailsToNavigate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens Razorpay Checkout for afterDiscountBookPrice. The options hold the organisation name,
     * a description with the title and id, INR currency and the amount in paise. They also prefill
     * the user from the session, make email and contact read-only, set a theme colour, and add
     * notes with the book id, a user key and, when set, the discount id and affiliation code.
     */
    public void startPayment() {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Begin_Checkout");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "buy_test");
            mFirebaseAnalytics.logEvent("Buy_Book_Checkout_Start", bundle);
            final Checkout co = new Checkout();
            co.setImage(R.mipmap.ic_launcher);
            try {
                JSONObject options = new JSONObject();
                options.put("name", getResources().getString(R.string.organization_name));
                options.put("description", mBookName + " (Course " + mBookId + ")");
                options.put("currency", "INR");
                // The rupee price times 100, formatted with two decimals. Example: 249.5 becomes
                // "24950.00". onPaymentSuccess computes the same amount again for the server
                // confirmation.
                options.put("amount", "" + String.format("%.2f", (afterDiscountBookPrice * 100)));
                JSONObject preFill = new JSONObject();
                preFill.put("name", WonderPublishApplication.getInstance().getSessionManager().getUserName());
                // An email that starts with "Google" or "google" loses its first six characters,
                // the length of that prefix, before prefill. Example: a stored value "Googlexyz"
                // is sent as "xyz".
                boolean isGoogleLoginDone = WonderPublishApplication.getInstance().getSessionManager().getUserEmail().startsWith("Google");
                if (isGoogleLoginDone || WonderPublishApplication.getInstance().getSessionManager().getUserEmail().startsWith("google")) {
                    preFill.put("email", WonderPublishApplication.getInstance().getSessionManager().getUserEmail().substring(6));
                } else {
                    preFill.put("email", WonderPublishApplication.getInstance().getSessionManager().getUserEmail());
                }
                preFill.put("contact", WonderPublishApplication.getInstance().getSessionManager().getUserMobile());

                //this params are readOnly
                JSONObject readOnly = new JSONObject();
                readOnly.put("email", "true");
                readOnly.put("contact", "true");

                JSONObject theme = new JSONObject();
                theme.put("color", "#F05A2A");

                options.put("prefill", preFill);
                options.put("theme", theme);
                options.put("readonly", readOnly);

                JSONObject notes = new JSONObject();
                notes.put("bookId", mBookId);
                // The user key joins the session token and the login method with an underscore.
                notes.put("username", Mellevo.getInstance().getSessionToken() + "_" + WonderPublishApplication.getInstance().getSessionManager().getLoginWith());

                // The discount id is added only when a coupon was applied, so an unapplied coupon
                // leaves no trace in the notes.
                if (discountId != null && !discountId.isEmpty()) {
                    notes.put("discountId", discountId);
                }

                Log.println(Log.VERBOSE, "affiliationContent", "==================    affiliationContent = " + affiliationContent);
                if (affiliationContent != null && !affiliationContent.isEmpty()) {
                    notes.put("affiliationCd", affiliationContent);
                }

                options.put("notes", notes);

                // Checkout reports its result through onPaymentSuccess or onPaymentError, which
                // this activity implements.
                co.open(WSBookDetailsActivity.this, options);
            } catch (Exception e) {
                Utils.showErrorToast(WSBookDetailsActivity.this, -3);
                Log.e(TAG, "Error in payment process", e);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by Checkout after a payment. It logs the event, stores the payment id for the success
     * dialog and confirms the purchase with the server, sending the same paise amount as checkout
     * plus the discount id. After confirmation it turns shop view off and refreshes the library
     * through updateUserBooksTable.
     */
    @Override
    public void onPaymentSuccess(String mPaymentId) {
        try {
            progressLoader.setVisibility(View.VISIBLE);
            progressLoader.smoothToShow();
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "PaymentId: " + mPaymentId);
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "buy_chapters");
            mFirebaseAnalytics.logEvent("Unlock_Chapters_Completed", bundle);

            customSnackBar.show("Redirecting...", Snackbar.LENGTH_LONG);
            this.mPaymentId = mPaymentId;
            PaymentApi b = new PaymentApi();
            String amount = String.valueOf(Double.parseDouble(isBuyBook
                    ? String.valueOf(afterDiscountBookPrice)
                    : String.valueOf(afterDiscountBookPrice)) * 100);
            // Example: a price of 199.0 gives 19900.0 and then "19900.00", the same text that
            // startPayment sent.
            amount = String.format("%.2f", Double.valueOf(amount));
            // The confirmation uses mBookId with "null" as the chapter argument, and "book" and
            // "mobile" as the two type arguments.
            b.purchaseChapters(this.mBookId, "null", amount, "INR",
                    this.mPaymentId, "book", "mobile", discountId, new ResultListener() {
                        @Override
                        public void onWSResultFailed(String message, int code) {
                            progressLoader.smoothToHide();
                            customSnackBar.showError(code);
                        }

                        @Override
                        public void onWSResultSuccess(JSONObject response, int responseCode) {
                            isShowShop = false;
                            updateUserBooksTable(mBookListPrice);
                        }
                    });
        } catch (Exception e) {
            progressLoader.smoothToHide();
            Log.e(TAG, "Error while sending payment confirmation to server", e);
            customSnackBar.showWithAction("Sorry, we are facing some problems regarding payment.\nPlease try again later.", "OK",
                    Snackbar.LENGTH_INDEFINITE, () -> {
                        customSnackBar.dismiss();
                    });
        }
    }

    /**
     * Rechecks login from the session each time the screen comes back and refreshes the cart badge
     * count when the cart icon exists.
     */
    @Override
    protected void onResume() {
        try {
            isLoggedIn = !WonderPublishApplication.getInstance().getSessionManager().getAccessToken().equalsIgnoreCase("nil");

            if (shoppingCartIcon != null) {
                shoppingCartIcon.updateCountUI();
            }
            super.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Records open-in-library as the requested action. With data loaded it calls openBook(), where
     * the visible open-in-library bar turns shop view off; otherwise it only starts
     * getBookDetailsToNavigate.
     */
    public void openInLibrary(String mBookId) {
        try {
            isBuyBook = false;
            isOpenBook = false;
            isAddToLibrary = false;
            isOpenInLibrary = true;
            this.mBookId = mBookId;
            if (isBookDataLoaded) {
                openBook();
            } else {
                getBookDetailsToNavigate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Purchase result dialog built from the activity's m-prefixed fields, mPaymentId and
     * afterDiscountBookPrice, so it shows correct values only after getBookDetailsToNavigate has
     * filled them. Its button opens the book or returns to the landing screen.
     */
    public class PaymentSuccessDialog {
        Button startReadingBtn;
        TextView paySuccessBrowseBooks;
        TextView purchaseSuccessImg;
        TextView orderId, orderName, orderExtraText, orderAmt;
        ImageView orderImg;
        TextView paymentsuccessdesc;

        /**
         * Builds and shows a new dialog on each call; the views are looked up again every time, so
         * the fields always belong to the latest dialog.
         */
        public void showDialog(Activity activity) {
            try {
                final Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                // The back key can close the dialog, but a touch outside it cannot.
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
                paymentsuccessdesc = dialog.findViewById(R.id.paymentsuccessdesc);
                String desc = getString(R.string.paymentsuccessdesc, "This");
                paymentsuccessdesc.setText(desc);
                // API 22 and below hide the emoticon view; newer versions show the emoticon string
                // resource.
                if (Build.VERSION.SDK_INT <= 22) {
                    purchaseSuccessImg.setVisibility(View.GONE);
                } else {
                    String unicode = getResources().getString(R.string.paymentsuccessemoticon);
                    purchaseSuccessImg.setText(unicode);
                }

                // Same cover URL scheme as the details screen, built from the loaded mCoverImage
                // and mBookId.
                String imageUrl = ApiEndpoints.coverImageBaseUrl + "&fileName=" + mCoverImage + "&id=" + mBookId;
                // Target sizes in pixels for 64 by 80 and a radius of 6, scaled by calculateDPI.
                // Example: at 420 dpi they become 192 by 240 with an 18 px radius.
                imageWidth = calculateDPI(64); // Width of the imageView image
                imageHeight = calculateDPI(80); // Height of the imageView
                cornerRadius = calculateDPI(6); // Corner radius of the image


                //Using Glide as image loader
                Glide.with(getApplicationContext())
                        .asBitmap()
                        .load(imageUrl)
                        .placeholder(R.drawable.book_cover_placeholder)
                        .error(R.drawable.book_cover_placeholder)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(new CustomTarget<Bitmap>(imageWidth, imageHeight) { // Pass here the width and height of the imageView

                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                // Paints the loaded cover through a clamped bitmap shader into a
                                // bitmap of the same size as a rounded rectangle, so only the
                                // rounded shape is drawn.
                                Bitmap outputBitmap = Bitmap.createBitmap(resource.getWidth(), resource.getHeight(), resource.getConfig());
                                final Canvas canvas = new Canvas(outputBitmap);
                                final Paint paint = new Paint();

                                paint.setAntiAlias(true);
                                paint.setShader(new BitmapShader(resource, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
                                canvas.drawRoundRect(new RectF(0, 0, resource.getWidth(), resource.getHeight()), cornerRadius, cornerRadius, paint); // Sets the rounded Corners


                                orderImg.setImageBitmap(outputBitmap);

                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {

                            }
                        });


                // mPaymentId is set only in onPaymentSuccess, so the free-book path hides the
                // payment id line.
                if (mPaymentId != null && !mPaymentId.equalsIgnoreCase("")) {
                    orderId.setText("Payment Id: #" + mPaymentId);
                } else {
                    orderId.setVisibility(View.GONE);
                }
                orderName.setText(mBookName);
                // The author line is hidden when the value is empty or contains "null", which
                // String.valueOf produces for a JSON null.
                if (mAuthorName != null && !mAuthorName.equalsIgnoreCase("") && !mAuthorName.contains("null")) {
                    orderExtraText.setText(mAuthorName);
                } else {
                    orderExtraText.setVisibility(View.GONE);
                }

                String bookPrice = String.valueOf(afterDiscountBookPrice);

                // A charged price of 0.0 shows "Free"; any other value shows the price with the
                // rupee sign. The link text is the same in both branches.
                if (String.valueOf(afterDiscountBookPrice).equalsIgnoreCase("0.0") || String.valueOf(afterDiscountBookPrice).equalsIgnoreCase("0")) {
                    paySuccessBrowseBooks.setText("Continue browsing more books");
                    orderAmt.setText("Free");
                } else {
                    paySuccessBrowseBooks.setText("Continue browsing more books");
                    orderAmt.setText("\u20b9 " + String.valueOf(afterDiscountBookPrice));
                }

                // Clears the application's active, paused and offline flags, then opens the
                // chapter screen for this book through openBook() and closes the dialog.
                startReadingBtn.setOnClickListener(v -> {
                    WonderPublishApplication.isActive = false;
                    WonderPublishApplication.isPaused = false;
                    WonderPublishApplication.isOffline = false;
                    openBook();
                    dialog.dismiss();
                });

                // Starts the flavour's landing screen in a fresh task with the browse extras, then
                // closes the dialog and finishes this screen.
                paySuccessBrowseBooks.setOnClickListener(v -> {
                    try {
                        Intent intentShop = new Intent(WSBookDetailsActivity.this, flavorSettings.getLandingClass());
                        intentShop.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intentShop.putExtra("context", "shop_login");
                        intentShop.putExtra("FOR_BROWSE_MORE", true);
                        WonderPublishApplication.isActive = false;
                        startActivity(intentShop);
                        dialog.dismiss();
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });

                dialog.show();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Converts a dp size to pixels with a stepwise scale by density band instead of the exact
     * density ratio. Example: 64 at 420 dpi gives 192, and 80 at 240 dpi gives 120. Densities
     * below 120 return the size unscaled, like the lowest band.
     */
    private int calculateDPI(int maxPixel) {
        int deviceDensity = getResources().getDisplayMetrics().densityDpi;
        if (deviceDensity >= 120 && deviceDensity <= 200) {
            //ldpi - 1
            return maxPixel;
        } else if (deviceDensity >= 201 && deviceDensity <= 280) {
            //hdpi = 1.5
            return (int) (maxPixel * 1.5);
        } else if (deviceDensity >= 281 && deviceDensity <= 400) {
            //xhdpi = 2
            return maxPixel * 2;
        } else if (deviceDensity >= 401 && deviceDensity <= 540) {
            //xxhdpi = 3
            return maxPixel * 3;
        } else if (deviceDensity >= 541) {
            //xxxhdpi = 4
            return maxPixel * 4;
        } else {
            return maxPixel;
        }
    }

    /**
     * Turns each coupon page about its outer edge: pages to the right pivot on their right edge,
     * others on their left, with -45 degrees of screen-plane rotation per page of offset. Example:
     * position 1 turns -45 degrees and -0.5 turns 22.5, while the current page at 0 stays level.
     */
    public class CubeOutTransformerRTL implements ViewPager2.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            if (position > 0) {
                page.setPivotX(page.getWidth());
            } else {
                page.setPivotX(0);
            }

            page.setPivotY(page.getHeight() * .5f);
            page.setRotation(position * -45);
        }
    }

}
