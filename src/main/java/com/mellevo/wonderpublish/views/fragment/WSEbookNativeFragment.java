/*
 * Shows a paged eBook catalogue that can be narrowed by cascading level, syllabus, grade, subject
 * and publisher spinners, or replaced by free-text search results. getLatestBooks requests one
 * server page for the current filter fields and pageNo. It appends that page to totalBooksList and
 * rebuilds the spinners from the response's "bookTags" and "publishers" arrays through
 * setLevelFilterNew. Spinner listeners and the bottom-scroll listener change the filter fields or
 * pageNo and call it again. Typing three or more characters fetches suggestions; picking one, or a
 * saved history entry, runs getBooksByGlobalSearch and sets isGlobalSearchEnabled, so scrolling
 * reveals held results 20 at a time instead of fetching. Pull-to-refresh calls refreshFilter,
 * which sets isClearFilter and hands off to callInitApi to reset every field and reload page 0,
 * while the shared boolean fields decide which spinners get rebuilt and whether a selection event
 * may start another fetch.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import com.android.wslibrary.processing.WSResponseParser;
import com.android.wslibrary.chapter.WonderStoreApi;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.callbacks.GenericResultListener;
import com.android.wslibrary.prefs.WonderPrefs;
import com.android.wslibrary.models.BookInfoModel;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;
import com.mellevo.wonderpublish.utils.InternetConnectionChecker;
import com.mellevo.wonderpublish.utils.CartDialogHelper;
import com.mellevo.wonderpublish.utils.SnackbarHelper;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.activity.WSBookDetailsActivity;
import com.mellevo.wonderpublish.views.activity.WSLandingActivity;
import com.mellevo.wonderpublish.views.adapters.BestSellerBooksAdapter;
import com.mellevo.wonderpublish.views.adapters.GlobalSearchHistoryAdapter;
import com.mellevo.wonderpublish.views.adapters.LatestBooksAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The landing activity can call refreshFilter and setLevelAndSyllabusActionDate through the two
 * listener interfaces. onItemClick receives picks from the suggestion dropdown because
 * setAutoCompleteValues registers this fragment with the text view. The book adapters and the
 * history adapter are also given this fragment as their callback target.
 */
public class WSEbookNativeFragment extends Fragment implements AdapterView.OnItemClickListener,
        WSLandingActivity.ClearFilterClickListener, WSLandingActivity.BannerActionClicked, LatestBooksAdapter.BookClickListener {

    private static final String TAG = WSEbookNativeFragment.class.getSimpleName();
    private View rootView;
    private TextView textTitle,textLatestRelease;
    private ImageView imageBack;
    private AVLoadingIndicatorView avLoadingIndicatorView,avLoadingIndicatorViewMain;
    private Animation slideDown, sideUp;
    private AutoCompleteTextView autoCompleteTextView;
    private ArrayList<BookInfoModel> alRelatedBooks, alBestSellers;
    private RecyclerView recyclerRelatedBooks, recyclerBestSellers,recyclerViewSearchHistory;
    private EditText editName, editEmail;
    private Button btnSendEmail;
    private TextView textBestSellers;
    private Context mContext;
    private RecyclerView recyclerLatestBooks;
    /**
     * The list handed to the grid adapter. It is replaced by the parsed list of each response,
     * becomes a subList view during a large global search, and is cleared in place on filter
     * changes; it is null until the first response.
     */
    private List<BookInfoModel> alLatestBooks;
    /**
     * Null until the first non-empty load creates it in setLatestBooksAdapter; later loads only
     * update it, and refreshFilter replaces it with an adapter over the emptied list.
     */
    private LatestBooksAdapter latestBooksAdapter;
    private WSTextView textRelatedBooks;
    private ImageView imageHideShowPublisher;
    /**
     * isImageClicked flips on each tap of the publisher toggle image and decides whether
     * linearHideShow is shown; isFirstTimeImageClick is cleared on the first tap.
     */
    private boolean isImageClicked, isFirstTimeImageClick;
    private LinearLayout linearHideShow, layoutPublisher;
    private LinearLayout linearNoDataAvailable, linearNoBookDueToInternet;
    private RelativeLayout nsvGlobal;
    private ImageView imageViewCloseHistory,openFilter;

    /**
     * Filled by getSearchSuggestion from the response's "searchList" array and read by
     * setAutoCompleteValues; it keeps the last result until the next successful suggestion request
     * replaces it.
     */
    private String suggestionArray[];
    /**
     * Chooses the branch of setAutoCompleteValues: true after the focus listener has collected
     * saved queries, false after suggestions arrive. setAutoCompleteValues puts it back to false
     * once the history list is shown.
     */
    private boolean isHistory;
    /**
     * Flags shared by the spinner listeners, getLatestBooks and the reset path. refreshLevel and
     * the three *Refresh flags each mark one spinner that setLevelFilterNew must rebuild from the
     * next response, and each is cleared when that rebuild runs. isGlobalSearchEnabled switches
     * bottom-scroll paging to the held search results. isPullToRefresh stops position-0 selection
     * events from starting a second fetch while a reset's own fetch is pending. isClearFilter
     * blocks scroll handling and a second reset until it is released.
     */
    private boolean isSyllabusRefresh, isGradeRefresh, isClassRefresh, isGlobalSearchEnabled, refreshLevel = true, isPublisherRefresh, isRefrshPublisher = true, isPullToRefresh, isResetedFilters, isClearFilter;
    private ProgressBar loadingPB;
    private SwipeRefreshLayout swipeToRefresh;
    private ShimmerFrameLayout shimmerFrameLayout;
    private LinearLayout layoutFilterTop, layoutFilterDown;
    /**
     * Zero-based server page sent by getLatestBooks. The bottom-scroll listener raises it by one
     * before fetching. A failed fetch lowers it again, so the same page is asked for next time.
     * Every filter change or reset puts it back to 0.
     */
    private int pageNo;
    /**
     * The filter values the server reports back with a page. The set*SpinnerData methods look them
     * up in the rebuilt lists, ignoring case, to reselect the matching entry.
     */
    private String selectedLevel = "", selectedSyllabus = "", selectedGrade = "", selectedClass = "", selectedPublisherId = "";
    /**
     * Preferred level and syllabus, taken from user preferences in onResume or from a banner
     * action. They decide the selection when they agree with the last search stored in prefs; in
     * onResume they also decide it when no last search is stored.
     */
    private String selectedLevelPre = "", selectedSyllabusPre = "";
    private JSONObject jsonobject;
    private WonderPrefs wonderPubSharedPrefs;
    private ArrayAdapter levelAdappter, syllabusAdapter, gradeAdapter, classAdapter;
    private ArrayAdapter publishedPublisherAdapter;
    private String filterJsonStr;
    private Spinner spinnerLevel,spinnerSyllabus,spinnerGrade,spinnerClass;
    private AppCompatSpinner spinnerPublishedPublisher;
    private RelativeLayout layoutTopFilters;
    private LinearLayout layoutBestRelatedBooks;
    /**
     * Supplied by the host through setCustomSnackbar. The request callbacks call it for error code
     * 401 without a null check, so it has to be set before any request can fail that way.
     */
    public SnackbarHelper customSnackBar;
    /**
     * Lets the level listener reload the list once when the level spinner returns to position 0.
     * The listener clears it there; a non-zero level choice or a reset sets it again.
     */
    private boolean isLevelDefaultSelected;

    /**
     * totalBooks counts the books accumulated across loaded pages. A value of -1 means the last
     * page came back empty, and the bottom-scroll listener then stops requesting pages until a
     * filter change or reset sets it back to 0.
     */
    private int totalBooks, booksLoaded;
    /**
     * Every page loaded for the current filters, in arrival order. getLatestBooks appends each
     * page here and then refills alLatestBooks from it, so the grid shows all pages so far. Filter
     * changes and resets clear it.
     */
    private ArrayList<BookInfoModel> totalBooksList = new ArrayList<>();
    /**
     * progressDialog is created once in init and shown while the next page loads.
     * progressDialogReset is made anew by each refreshFilter and dismissed in onDestroy.
     */
    private ProgressDialog progressDialog,progressDialogReset;

    public static final String TEST_PREP_LEVEL = "Competitive Exams";

    //set default value

    private final String select = "Select Level";
    private final String selectBoard = "Select Board";
    private final String selectGrade = "Select Grade";
    private final String allSubjects = "All Subjects";
    private final String selectPublisher = "Select Publisher";
    /**
     * Last text seen by the text watcher. A suggestion request is made only when this is empty or
     * differs in length from the new text by exactly one character. So one typed or deleted
     * character triggers a request, while a paste or a programmatic replacement only updates this
     * field.
     */
    private String typedPreviouslyText = "";
    private final List<BookInfoModel> alLatestBooksListTemp = new ArrayList<>();
    /**
     * Full result of the latest global search when it holds more than 20 books; alLatestBooks then
     * becomes a subList view of it that the scroll listener widens 20 at a time. A subList stays
     * usable only while its backing list is not structurally changed, and the next such search
     * clears and refills this list before taking a new view.
     */
    private final List<BookInfoModel> alLatestBooksTotalList = new ArrayList<>();

    /**
     * alPublishedPublisherId and alPublishedPublisherName are parallel lists: index i of one
     * matches index i of the other and position i of the publisher spinner. Index 0 holds an empty
     * id for the "Select Publisher" entry. The level, syllabus, grade and class lists hold the
     * entry text that the listeners copy into the filter fields.
     */
    private ArrayList<String> alLevelName, alSyllabusName, alGradeName, alClassName, alPublishedPublisherId, alPublishedPublisherName;

    /**
     * Empty lists that setInitialAllSpinnersState gives the four filter spinners, so they show
     * nothing until a response rebuilds them.
     */
    private ArrayList<String> alLevelNameDef, alSyllabusNameDef, alGradeNameDef, alClassNameDef;

    /**
     * Current filter values passed to the page request; an empty string means no filter for that
     * field. levelId, syllabusId, gradeId and subjectId hold the entry text picked in their
     * spinners, and publisherId holds an entry of alPublishedPublisherId. Each spinner listener
     * clears the fields below it, so choosing a level empties syllabus, grade and subject.
     */
    private String levelId = "", syllabusId = "", gradeId = "", subjectId = "", publisherId = "";

    /**
     * Copied from the "bookTags" and "publishers" arrays of the latest non-empty page and read by
     * the filter-list builders. Null means no such page has loaded yet, and setLevelFilterNew then
     * leaves the spinners as they are.
     */
    private JSONArray arrayAllFilterData = null;
    private JSONArray arrayPublisherData = null;

    private String lastUsedFilter = "";
    private Integer lastLevel = 0, lastSyllabus = 0, lastGrade = 0, lastSubject = 0, publisherIndex = 0;
    /**
     * Static, so it is shared by every instance of this fragment; setUserVisibleHint sets it to
     * true whatever value it receives.
     */
    public static boolean isEBooksVisible = false;
    /**
     * Static flag raised by setLevelAndSyllabusActionDate; while it is true, onResume leaves the
     * spinner selections alone. A successful page load and callInitApi lower it.
     */
    public static boolean isBannerActionClicked = false;


    /**
     * Saved search queries read from prefs, newest first as getBooksByGlobalSearch writes them;
     * the focus listener shows at most the first three.
     */
    private List<String> globalSearchQuesrHistory = new ArrayList<>();
    /**
     * What the history list shows: up to three saved queries, with duplicates removed.
     */
    private final ArrayList<String> historyQueryList = new ArrayList<>();
    /**
     * Rebuilt by getBooksByGlobalSearch on every search, then written to prefs as the new history.
     */
    private final List<String> searchQueryList = new ArrayList<>();
    /**
     * Set when the history list is shown. The next text change that passes the length and
     * one-character checks clears it instead of requesting suggestions. So filling the field from
     * a history entry does not also open the suggestion dropdown.
     */
    private boolean isHistoryGetBook = false;

    /**
     * Window over alLatestBooksTotalList for global search results: items bookLoadFrom up to
     * bookLoadedTill (exclusive) are shown out of totalBookCount. For 45 results the window is
     * 0-20, then 0-40, then 0-45. getLatestBooks also overwrites totalBookCount with its own
     * count.
     */
    private int bookLoadFrom = 0, bookLoadedTill = 20, totalBookCount = 0;


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; all
     * setup happens in onCreateView.
     */
    public WSEbookNativeFragment() {
    }

    /**
     * Attaches the watcher that turns typing into suggestion requests. init calls it once; a
     * second call would add a second watcher alongside the first.
     */
    private void autoCompleteTextChange() {
        try {
            autoCompleteTextView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                // Runs on every change to the field, including setText calls from this class such
                // as the one in callInitApi and the one in onSearchHistoryClicked.
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    // Suggestions start at three characters. Shorter text, including a cleared
                    // field, only records the text and hides the small loader.
                    if (charSequence != null && charSequence.toString().length() > 2) {

                        // Checked on each qualifying change. Offline, a toast is shown and
                        // typedPreviouslyText is left as it was.
                        Boolean isNetAvail = new InternetConnectionChecker().isNetworkConnected(mContext);
                        if (isNetAvail) {
                            // Example: previous "phy" and new "phys" give 3 - 4 = -1, so
                            // suggestions are fetched. Previous "ph" replaced by a pasted
                            // "physics" gives -5, so the text is only recorded. An empty previous
                            // text always allows a request.
                            if (typedPreviouslyText.equalsIgnoreCase("") || typedPreviouslyText.length() - charSequence.toString().length() == 1 || typedPreviouslyText.length() - charSequence.toString().length() == -1) {
                                typedPreviouslyText = charSequence.toString();
                                // When the history list was just shown, this change is taken to
                                // come from the history pick, and the flag is consumed instead of
                                // opening the dropdown.
                                if (!isHistoryGetBook)
                                    getSearchSuggestion(charSequence.toString());
                                else
                                    isHistoryGetBook = false;

                            } else {
                                typedPreviouslyText = charSequence.toString();
                            }
                        } else {
                            Toast.makeText(mContext, "No network available.", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // Keeping short text here means the next three-character text is compared
                        // against it: typing "ph" and then "phy" gives a difference of -1 and
                        // fetches.
                        typedPreviouslyText = charSequence != null ? charSequence.toString() : "";
                        if (avLoadingIndicatorView != null) {
                            avLoadingIndicatorView.hide();
                            avLoadingIndicatorView.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the layout, loads the saved search history and runs init. Each stage catches its
     * own exceptions, so a failing history read does not stop the view from being built.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_ws_ebook_native, container, false);
        ButterKnife.bind(this, rootView);
        // The context is taken from the parent container, so container must be non-null; this line
        // sits outside the try blocks.
        mContext = container.getContext();
        try {
            wonderPubSharedPrefs = WonderPrefs.getInstance(getActivity());
            // The saved history is read a second time only when the first read is non-null, so a
            // null result leaves the empty list the field started with.
            if(wonderPubSharedPrefs.getLastGlobalSearch()!=null){
                globalSearchQuesrHistory = wonderPubSharedPrefs.getLastGlobalSearch();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            init();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    /**
     * Dismisses the reset dialog so it is not left showing while the fragment goes away.
     */
    @Override
    public void onDestroy() {
        if (progressDialogReset != null)
            progressDialogReset.dismiss();
        super.onDestroy();
    }


    /**
     * Puts the screen back to its unfiltered first page after a pull-to-refresh. It clears paging,
     * the filter fields, the remembered level and syllabus, the book lists and all spinner
     * contents, then fetches page 0. It is reached from refreshFilter after isClearFilter was set.
     * On the offline path it releases that flag itself, because no fetch will.
     */
    private void callInitApi() {
        try {
            WSEbookNativeFragment.hideKeyboard(getActivity());
            recyclerViewSearchHistory.setVisibility(View.GONE);
            imageViewCloseHistory.setVisibility(View.GONE);
            // Chained assignment sets all five Integer fields to 0.
            lastLevel = lastSyllabus = lastGrade = lastSubject = publisherIndex = 0;
            bookLoadFrom = 0;
            bookLoadedTill = 20;
            totalBookCount = 0;
            selectedLevelPre = "";
            selectedSyllabusPre = "";
            // Makes onResume clear the preferred level and syllabus instead of reloading them from
            // user preferences.
            isResetedFilters = true;
            isBannerActionClicked = false;
            // Emptying the remembered searches stops setLevelSpinnerData and
            // setSyllabusSpinnerData from reselecting the old level and syllabus when the lists
            // are rebuilt.
            wonderPubSharedPrefs.setLastLevelSearch("");
            wonderPubSharedPrefs.setLastSyllabusSearch("");
            autoCompleteTextView.clearFocus();
            Boolean isNetAvail = new InternetConnectionChecker().isNetworkConnected(mContext);
            if (isNetAvail) {
                // The dependent spinners go back to disabled, faded and hidden, as in init, until
                // a level is chosen again.
                spinnerSyllabus.setEnabled(false);
                spinnerGrade.setEnabled(false);
                spinnerClass.setEnabled(false);
                spinnerSyllabus.setAlpha(0.5f);
                spinnerGrade.setAlpha(0.5f);
                spinnerClass.setAlpha(0.5f);
                spinnerSyllabus.setVisibility(View.GONE);
                spinnerGrade.setVisibility(View.GONE);
                spinnerClass.setVisibility(View.GONE);
                // Gives every spinner an empty list and the publisher spinner only its
                // placeholder; refreshLevel below makes the next response rebuild the level list.
                setInitialAllSpinnersState();

                levelId = "";
                syllabusId = "";
                gradeId = "";
                subjectId = "";
                publisherId = "";
                refreshLevel = true;
                totalBooks = 0;
                totalBookCount = 0;
                booksLoaded = 0;
                pageNo = 0;
                isGlobalSearchEnabled = false;
                // isRefrshPublisher lets the publisher listener's position-0 branch run once more;
                // clearing isPublisherRefresh means no publisher change is pending.
                isRefrshPublisher = true;
                isLevelDefaultSelected = true;
                isPublisherRefresh = false;

                // Both lists are cleared so the page-0 response starts a new accumulation instead
                // of being appended to the old pages.
                if (alLatestBooks != null)
                    alLatestBooks.clear();
                totalBooksList.clear();

                // Set before the fetch so that a position-0 selection event from the publisher or
                // level spinner, arriving before the page does, does not start a second fetch. A
                // successful load clears it again.
                isPullToRefresh = true;
                avLoadingIndicatorViewMain.hide();
                avLoadingIndicatorViewMain.setVisibility(View.GONE);
                // The request is asynchronous, so the view changes below run before its callback
                // does.
                getLatestBooks();
                linearNoBookDueToInternet.setVisibility(View.GONE);
                swipeToRefresh.setRefreshing(false);
                textLatestRelease.setVisibility(View.GONE);
                textRelatedBooks.setVisibility(View.VISIBLE);
                textBestSellers.setVisibility(View.VISIBLE);
                nsvGlobal.setVisibility(View.VISIBLE);
                // Clearing the text fires the watcher with an empty string, which records it and
                // hides the small loader.
                autoCompleteTextView.setText("");
            } else {
                // Offline: the book area is replaced by the no-internet layout and the reset
                // dialog is hidden.
                Toast.makeText(mContext, mContext.getResources().getString(R.string.internet_connection_offline_text), Toast.LENGTH_SHORT).show();
                textLatestRelease.setVisibility(View.GONE);
                textRelatedBooks.setVisibility(View.GONE);
                textBestSellers.setVisibility(View.GONE);
                nsvGlobal.setVisibility(View.GONE);
                linearNoBookDueToInternet.setVisibility(View.VISIBLE);
                swipeToRefresh.setRefreshing(false);
                if (progressDialogReset != null)
                    progressDialogReset.hide();
                isClearFilter = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the contact form: the name, and the value typed into editEmail passed as phone. When
     * "success" is "OK", both fields are cleared and a thank-you toast is shown. Any other value
     * leaves the fields as they are, and a missing key is caught and printed.
     */
    private void connectWithUs(String name, String phone) {

        try {

            if (!avLoadingIndicatorView.isShown()) {
                avLoadingIndicatorView.setVisibility(View.VISIBLE);
            }
            avLoadingIndicatorView.show();
            // The small loader stays visible until one of the callbacks hides it.
            new WonderStoreApi().sendContactRequest(name, phone, new ResultListener() {
                @Override
                public void onWSResultFailed(String message, int errorCode) {
                    avLoadingIndicatorView.setVisibility(View.GONE);
                    // Code 401 goes to the host's snackbar; other codes become a toast through
                    // Utils.
                    if (errorCode == 401) {
                        customSnackBar.showError(errorCode);
                    } else {
                        Utils.showErrorToast(mContext, errorCode);
                    }
                }

                @Override
                public void onWSResultSuccess(JSONObject jsonObject, int userId) {
                    WSEbookNativeFragment.hideKeyboard(getActivity());
                    avLoadingIndicatorView.setVisibility(View.GONE);
                    try {
                        String result = jsonObject.getString("success");
                        if (result.equalsIgnoreCase("OK")) {
                            editEmail.setText("");
                            editName.setText("");
                            Toast.makeText(mContext, "Thank you! We will contact you soon.", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Current display width in pixels, given to the horizontal book adapters. The fragment must be
     * attached, since getActivity() is dereferenced.
     */
    private int displayWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Runs a free-text search, records the query at the front of the saved history, and shows the
     * matches in the main grid. Paging by scroll asks the server for no more while
     * isGlobalSearchEnabled is set; it shows the held results 20 more at a time instead.
     */
    private void getBooksByGlobalSearch(String searchText) {

        try {
            if (!avLoadingIndicatorView.isShown()) {
                avLoadingIndicatorView.setVisibility(View.VISIBLE);
            }
            avLoadingIndicatorView.show();
            textLatestRelease.setText("eBooks");
            if(wonderPubSharedPrefs!=null){
                // Records the free-text search as the last filter used.
                wonderPubSharedPrefs.setLastFilterUsed("GLOBAL");
                try {

                    // searchQueryList is rebuilt from scratch for every search, with the new query
                    // first and the older saved queries after it.
                    searchQueryList.clear();
                    if (wonderPubSharedPrefs.getLastGlobalSearch() != null){

                        globalSearchQuesrHistory = wonderPubSharedPrefs.getLastGlobalSearch();

                        // With three saved entries a, b, c, the loop runs i = 0..3 and saves
                        // [query, a, b, c], four entries; with fewer, the same pattern keeps them
                        // all. Duplicates are not removed at this point.
                        if(globalSearchQuesrHistory!=null && globalSearchQuesrHistory.size()<=3) {

                            for(int i=0;i<= globalSearchQuesrHistory.size();i++){
                                if(i == 0){
                                    searchQueryList.add(0, searchText);
                                }else if(i > 0 && i<= 3){
                                    searchQueryList.add(i, globalSearchQuesrHistory.get(i-1));
                                }
                            }
                            wonderPubSharedPrefs.setLastGlobalSearch(searchQueryList);
                        } else if(globalSearchQuesrHistory!=null && globalSearchQuesrHistory.size() > 3){
                            for(int i=0;i< 3;i++){
                                if(i == 0){
                                    searchQueryList.add(0, searchText);
                                }else if(i > 0 && i< 3){
                                    searchQueryList.add(i, globalSearchQuesrHistory.get(i-1));
                                }else{
                                    searchQueryList.remove(i);
                                }
                            }
                            wonderPubSharedPrefs.setLastGlobalSearch(searchQueryList);
                        }
                    } else {
                        // No saved history: the query alone becomes the history.
                        searchQueryList.add(0, searchText);
                        wonderPubSharedPrefs.setLastGlobalSearch(searchQueryList);
                    }

                } catch (Exception e) {
                    // If building the list throws, the query is still added at the front of
                    // whatever was built, and that is saved; the loader is hidden while the
                    // request below is still made.
                    searchQueryList.add(0, searchText);
                    wonderPubSharedPrefs.setLastGlobalSearch(searchQueryList);
                    avLoadingIndicatorView.hide();
                    avLoadingIndicatorView.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
            // The whole result arrives in one response, and the client pages through it locally.
            new WonderStoreApi().searchBooksBasic(searchText, new ResultListener() {
                @Override
                public void onWSResultFailed(String message, int errorCode) {
                    avLoadingIndicatorView.hide();
                    avLoadingIndicatorView.setVisibility(View.GONE);
                    if (progressDialogReset != null)
                        progressDialogReset.hide();
                    if (errorCode == 401) {
                        customSnackBar.showError(errorCode);
                    } else {
                        Utils.showErrorToast(mContext, errorCode);
                    }
                }

                @Override
                public void onWSResultSuccess(JSONObject responseObject, int userId) {

                    try {

                        avLoadingIndicatorView.hide();
                        avLoadingIndicatorView.setVisibility(View.GONE);
                        if (progressDialogReset != null)
                            progressDialogReset.hide();

                        alLatestBooks = WSResponseParser.parseBookInfoList(responseObject);

                        // A null parse result shows the no-data layout but leaves the adapter
                        // holding the previous books.
                        if (alLatestBooks == null) {
                            linearNoDataAvailable.setVisibility(View.VISIBLE);
                            recyclerLatestBooks.setVisibility(View.GONE);

                        }else if (alLatestBooks != null && alLatestBooks.size() == 0) {
                            linearNoDataAvailable.setVisibility(View.VISIBLE);
                            recyclerLatestBooks.setVisibility(View.GONE);
                            latestBooksAdapter.update(alLatestBooks);

                        } else {

                            // A new search restarts the window at the first 20 items.
                            totalBookCount = alLatestBooks.size();
                            bookLoadFrom = 0;
                            bookLoadedTill = 20;

                            // More than 40 results hide the related and best-seller rows; 40 or
                            // fewer show them again.
                            if (totalBookCount > 40) {
                                textRelatedBooks.setVisibility(View.GONE);
                                recyclerRelatedBooks.setVisibility(View.GONE);
                                textBestSellers.setVisibility(View.GONE);
                                recyclerBestSellers.setVisibility(View.GONE);
                            } else {
                                textRelatedBooks.setVisibility(View.VISIBLE);
                                recyclerRelatedBooks.setVisibility(View.VISIBLE);
                                textBestSellers.setVisibility(View.VISIBLE);
                                recyclerBestSellers.setVisibility(View.VISIBLE);
                            }
                            // Example: 45 results are copied into alLatestBooksTotalList, and
                            // alLatestBooks becomes its view of items 0-19. The loading bar is
                            // hidden once the scroll listener has widened the view to all 45. With
                            // 20 or fewer, the parsed list is shown directly.
                            if (totalBookCount > 20) {
                                loadingPB.setVisibility(View.VISIBLE);
                                alLatestBooksTotalList.clear();
                                alLatestBooksTotalList.addAll(alLatestBooks);
                                alLatestBooks = alLatestBooksTotalList.subList(bookLoadFrom, bookLoadedTill);
                            }

                            linearNoDataAvailable.setVisibility(View.GONE);
                            recyclerLatestBooks.setVisibility(View.VISIBLE);
                            // No adapter exists before the first non-empty load;
                            // setLatestBooksAdapter then builds the grid.
                            if (latestBooksAdapter != null) {
                                latestBooksAdapter.update(alLatestBooks);
                            } else {
                                setLatestBooksAdapter();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            avLoadingIndicatorView.hide();
            avLoadingIndicatorView.setVisibility(View.GONE);
            if (progressDialogReset != null)
                progressDialogReset.hide();
            e.printStackTrace();
        }
    }

    /**
     * Requests one page of books for the current filter fields and pageNo, and merges it into the
     * grid. It is the only caller of the paged request, so the placeholder clean-up below covers
     * every filtered fetch. On success the filter spinners are rebuilt from the same response,
     * which can fire their listeners and so call this method again for a changed selection.
     */
    private void getLatestBooks() {
        try {

            if (!avLoadingIndicatorView.isShown()) {
                avLoadingIndicatorView.setVisibility(View.VISIBLE);
            }
            avLoadingIndicatorView.show();
            textLatestRelease.setText("eBooks");
            // Clearing the recorded text means the next typing counts as a fresh start and fetches
            // suggestions once three characters are reached.
            typedPreviouslyText = "";
            autoCompleteTextView.clearFocus();
            hideKeyboard(getActivity());
            // Placeholder labels are turned into empty strings, ignoring case, so they are not
            // sent as filter values.
            if(levelId.equalsIgnoreCase(select)){
                levelId = "";
            }
            if(syllabusId.equalsIgnoreCase(selectBoard)){
                syllabusId = "";
            }
            if(gradeId.equalsIgnoreCase(selectGrade)){
                gradeId = "";
            }
            if(subjectId.equalsIgnoreCase(allSubjects)){
                subjectId = "";
            }
            if(publisherId.equalsIgnoreCase(selectPublisher)){
                publisherId = "";
            }
            new WonderStoreApi().getBooksByPage(levelId, syllabusId, gradeId, subjectId, publisherId,
                    String.valueOf(pageNo), new ResultListener() {
                        @Override
                        public void onWSResultFailed(String message, int errorCode) {
                            // Failure undoes the page step taken by the scroll listener, so the
                            // next bottom-scroll asks for the same page again. It also releases
                            // isClearFilter so a new reset can start.
                            avLoadingIndicatorView.setVisibility(View.GONE);
                            loadingPB.setVisibility(View.GONE);
                            progressDialog.hide();
                            isClearFilter = false;
                            if (pageNo > 0)
                                pageNo--;
                            if (progressDialogReset != null)
                                progressDialogReset.hide();
                            if (errorCode == 401) {
                                customSnackBar.showError(errorCode);
                            } else {
                                Utils.showErrorToast(mContext, errorCode);
                            }
                        }

                        @Override
                        public void onWSResultSuccess(JSONObject responseObj, int userId) {
                            avLoadingIndicatorView.hide();
                            avLoadingIndicatorView.setVisibility(View.GONE);
                            // Any successful page ends a banner-driven selection, so onResume may
                            // restore preferences again.
                            WSEbookNativeFragment.isBannerActionClicked = false;

                            try {
                                // A status of "ok" means the response echoes the filters the
                                // server applied; they become the values that the rebuilt spinners
                                // try to reselect.
                                if (responseObj != null && responseObj.optString("status").equalsIgnoreCase("ok")) {
                                    selectedLevel = responseObj.has("level") ? responseObj.optString("level") : "";
                                    selectedSyllabus = ((responseObj.has("syllabus") && responseObj.optString("syllabus") != "null") ? responseObj.optString("syllabus") : "");
                                    selectedGrade = ((responseObj.has("grade") && responseObj.optString("grade") != "null") ? responseObj.optString("grade") : "");
                                    selectedClass = ((responseObj.has("subject") && responseObj.optString("subject") != "null") ? responseObj.optString("subject") : "");
                                    selectedPublisherId = ((responseObj.has("publisherId") && responseObj.optString("publisherId") != "null") ? responseObj.optString("publisherId") : "");
                                }

                                // Both branches below do the same work; in each, an empty page is
                                // recognised by a "books" value printed as "[]".
                                if (alLatestBooks != null) {
                                    if (responseObj.optString("books") != null && !responseObj.optString("books").equalsIgnoreCase("[]")) {
                                        alLatestBooks = WSResponseParser.parseBookInfoList(responseObj);
                                        // Accumulation: page 0 with 20 books leaves 20 in
                                        // totalBooksList, and page 1 with 20 more makes 40.
                                        // alLatestBooks is then emptied and refilled with all 40,
                                        // so the adapter gets the full list rather than only the
                                        // new page.
                                        totalBooksList.addAll(alLatestBooks);
                                        alLatestBooks.clear();
                                        alLatestBooks.addAll(totalBooksList);
                                        totalBooks = alLatestBooks.size();
                                        totalBookCount = alLatestBooks.size();

                                        // The tag and publisher arrays are read from every
                                        // non-empty page. A missing key throws JSONException,
                                        // which skips the rest of this block and is caught at the
                                        // end.
                                        arrayPublisherData = new JSONArray(responseObj.getString("publishers"));
                                        arrayAllFilterData = new JSONArray(responseObj.getString("bookTags"));
                                        // Rebuilds only the spinners whose refresh flag is set,
                                        // plus the publisher spinner every time.
                                        setLevelFilterNew();

                                        loadingPB.setVisibility(View.GONE);
                                        // The dialogs stay up for another half second after the
                                        // grid data is set.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressDialog.hide();
                                                if (progressDialogReset != null)
                                                    progressDialogReset.hide();
                                            }
                                        }, 500);

                                        // More than 20 accumulated books hide the related and
                                        // best-seller rows; layoutBestRelatedBooks is hidden in
                                        // both cases.
                                        if (totalBookCount > 20) {
                                            textRelatedBooks.setVisibility(View.GONE);
                                            recyclerRelatedBooks.setVisibility(View.GONE);
                                            textBestSellers.setVisibility(View.GONE);
                                            recyclerBestSellers.setVisibility(View.GONE);
                                            layoutBestRelatedBooks.setVisibility(View.GONE);
                                        } else {
                                            textRelatedBooks.setVisibility(View.VISIBLE);
                                            recyclerRelatedBooks.setVisibility(View.VISIBLE);
                                            textBestSellers.setVisibility(View.VISIBLE);
                                            recyclerBestSellers.setVisibility(View.VISIBLE);
                                            layoutBestRelatedBooks.setVisibility(View.GONE);
                                        }

                                    } else {
                                        loadingPB.setVisibility(View.GONE);
                                        progressDialog.hide();
                                        if (progressDialogReset != null)
                                            progressDialogReset.hide();
                                        // An empty page: -1 tells the bottom-scroll listener that
                                        // no further pages exist for these filters.
                                        totalBooks = -1;
                                    }
                                } else {
                                    if (responseObj.optString("books") != null && !responseObj.optString("books").equalsIgnoreCase("[]")) {
                                        alLatestBooks = WSResponseParser.parseBookInfoList(responseObj);
                                        totalBooksList.addAll(alLatestBooks);
                                        alLatestBooks.clear();
                                        alLatestBooks.addAll(totalBooksList);
                                        totalBooks = alLatestBooks.size();
                                        totalBookCount = alLatestBooks.size();

                                        arrayPublisherData = new JSONArray(responseObj.getString("publishers"));
                                        arrayAllFilterData = new JSONArray(responseObj.getString("bookTags"));
                                        setLevelFilterNew();

                                        loadingPB.setVisibility(View.GONE);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressDialog.hide();
                                                if (progressDialogReset != null)
                                                    progressDialogReset.hide();
                                            }
                                        }, 500);

                                        if (totalBookCount > 20) {
                                            textRelatedBooks.setVisibility(View.GONE);
                                            recyclerRelatedBooks.setVisibility(View.GONE);
                                            textBestSellers.setVisibility(View.GONE);
                                            recyclerBestSellers.setVisibility(View.GONE);
                                            layoutBestRelatedBooks.setVisibility(View.GONE);
                                        } else {
                                            textRelatedBooks.setVisibility(View.VISIBLE);
                                            recyclerRelatedBooks.setVisibility(View.VISIBLE);
                                            textBestSellers.setVisibility(View.VISIBLE);
                                            recyclerBestSellers.setVisibility(View.VISIBLE);
                                            layoutBestRelatedBooks.setVisibility(View.GONE);
                                        }

                                    } else {
                                        loadingPB.setVisibility(View.GONE);
                                        progressDialog.hide();
                                        if (progressDialogReset != null)
                                            progressDialogReset.hide();
                                        totalBooks = -1;
                                    }
                                }

                                // With an adapter already present, it is updated in place; without
                                // one, setLatestBooksAdapter creates it.
                                if (latestBooksAdapter != null) {
                                    // After an empty page alLatestBooks is unchanged. When paging,
                                    // it still holds the earlier pages; after a filter change, it
                                    // is the emptied list, which shows the no-data layout.
                                    if (alLatestBooks.size() == 0) {
                                        linearNoDataAvailable.setVisibility(View.VISIBLE);
                                        recyclerLatestBooks.setVisibility(View.GONE);
                                    } else {

                                        linearNoDataAvailable.setVisibility(View.GONE);
                                        recyclerLatestBooks.setVisibility(View.VISIBLE);

                                        // A chosen subject is also applied on the client: only
                                        // books whose getSubject matches subjectId, ignoring case,
                                        // reach the adapter. Example: of 20 books with 5 in the
                                        // chosen subject, 5 are shown while alLatestBooks keeps
                                        // all 20.
                                        if (subjectId != null && subjectId != "null" && !subjectId.equalsIgnoreCase(allSubjects) && !subjectId.isEmpty()) {
                                            ArrayList<BookInfoModel> alLatestBooksTemp = new ArrayList<>();
                                            for (int i = 0; i < alLatestBooks.size(); i++) {
                                                if (alLatestBooks.get(i).getSubject().equalsIgnoreCase(subjectId)) {
                                                    alLatestBooksTemp.add(alLatestBooks.get(i));
                                                }
                                            }
                                            latestBooksAdapter.update(alLatestBooksTemp);
                                        } else {
                                            latestBooksAdapter.update(alLatestBooks);
                                        }

                                    }
                                } else {
                                    // First load: the grid is set up here, which also stops the
                                    // shimmer placeholder.
                                    linearNoDataAvailable.setVisibility(View.GONE);
                                    recyclerLatestBooks.setVisibility(View.VISIBLE);

                                    setLatestBooksAdapter();
                                }

                                // The page has arrived, so position-0 selection events may start
                                // fetches again.
                                isPullToRefresh = false;

                                // While isClearFilter stays set, the scroll listener ignores top,
                                // bottom and downward scrolls, so the freshly reset list cannot
                                // trigger paging during this delay.
                                new Handler().postDelayed(() -> {
                                    if (isClearFilter) {
                                        isClearFilter = false;
                                    }

                                }, 1500);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            // Reached when setting up the request throws; no callback will run for it.
            WSEbookNativeFragment.hideKeyboard(getActivity());
            e.printStackTrace();
        }
    }

    /**
     * Loads either the best-seller list (argument "true", ignoring case) or the related list (any
     * other value), and builds the matching horizontal row from the parsed result.
     */
    private void getRelatedBooks(String isBestSeller) {
        try {
            if (!avLoadingIndicatorView.isShown()) {
                avLoadingIndicatorView.setVisibility(View.VISIBLE);
            }
            avLoadingIndicatorView.show();
            new WonderStoreApi().getBestSellers(isBestSeller, new ResultListener() {
                @Override
                public void onWSResultFailed(String message, int errorCode) {
                    avLoadingIndicatorView.setVisibility(View.GONE);
                    if (errorCode == 401) {
                        customSnackBar.showError(errorCode);
                    } else {
                        Utils.showErrorToast(mContext, errorCode);
                    }
                }

                @Override
                public void onWSResultSuccess(JSONObject responseObject, int userId) {
                    avLoadingIndicatorView.setVisibility(View.GONE);
                    try {
                        if (isBestSeller.equalsIgnoreCase("true")) {
                            alBestSellers = WSResponseParser.parseBookInfoList(responseObject);
                        } else {
                            alRelatedBooks = WSResponseParser.parseBookInfoList(responseObject);
                        }


                        if (isBestSeller.equalsIgnoreCase("true")) {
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
     * Fetches suggestions for the typed text and shows them in the dropdown. The response's
     * "searchList" entries are copied as strings. If that key is missing, the JSONException is
     * caught and the previous suggestions stay in suggestionArray.
     */
    private void getSearchSuggestion(String searchText) {
        try {
            if (!avLoadingIndicatorView.isShown()) {
                avLoadingIndicatorView.setVisibility(View.VISIBLE);
            }
            avLoadingIndicatorView.show();
            new WonderStoreApi().searchCatalog(searchText, new ResultListener() {
                @Override
                public void onWSResultFailed(String message, int errorCode) {
                    avLoadingIndicatorView.hide();
                    avLoadingIndicatorView.setVisibility(View.GONE);
                    if (errorCode == 401) {
                        customSnackBar.showError(errorCode);
                    } else {
                        Utils.showErrorToast(mContext, errorCode);
                    }
                }

                @Override
                public void onWSResultSuccess(JSONObject responseObject, int userId) {
                    try {
                        avLoadingIndicatorView.hide();
                        avLoadingIndicatorView.setVisibility(View.GONE);
                        JSONArray array = responseObject.getJSONArray("searchList");
                        suggestionArray = new String[array.length()];
                        for (int i = 0; i < array.length(); i++) {
                            String value = array.getString(i);
                            suggestionArray[i] = value;
                        }

                        isHistory = false;
                        // isHistory set to false selects the suggestion branch; an empty list only
                        // gives a "No search results found." toast.
                        setAutoCompleteValues(isHistory);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Static helper used throughout this class; a null activity throws inside the try and is only
     * printed.
     */
    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                    Activity.INPUT_METHOD_SERVICE);
            //Find the currently focused view, so we can grab the correct window token from it.
            View view = activity.getCurrentFocus();
            //If no view currently has focus, create a new one, just so we can grab a window token from it
            if (view == null) {
                view = new View(activity);
            }
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Installs the tap handler on the publisher toggle image. Each tap flips isImageClicked, shows
     * or hides linearHideShow, and tints the image with the matching colour.
     */
    private void imageHideShow() {
        try {
            imageHideShowPublisher.setOnClickListener(v -> {
                isFirstTimeImageClick = false;
                isImageClicked = !isImageClicked;
                if (isImageClicked) {
                    linearHideShow.setVisibility(View.VISIBLE);
                    imageHideShowPublisher.setColorFilter(ContextCompat.getColor(mContext, R.color.gradientColorStart), PorterDuff.Mode.MULTIPLY);
                } else {
                    linearHideShow.setVisibility(View.GONE);
                    // set the color filter, with a mode to blend with the original view
                    imageHideShowPublisher.setColorFilter(ContextCompat.getColor(mContext, R.color.lib_line_view_color), PorterDuff.Mode.MULTIPLY);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Raises by one the app-wide value held through WonderPublishApplication.getSelectedTab and
     * setSelectedTab. It then asks the landing activity, when that is the host, to redraw its cart
     * icon.
     */
    private void increaseCartCount() {
        int c = WonderPublishApplication.getSelectedTab();
        WonderPublishApplication.setSelectedTab(++c);
        if (getActivity() != null && getActivity() instanceof WSLandingActivity) {
            ((WSLandingActivity) getActivity()).updateShoppingCartIcon();
        }
    }

    /**
     * Finds every view, sets the starting state of the spinners and headers, and installs the
     * listeners. The first page is requested only when online and totalBooks is 0. Offline, the
     * no-internet layout is shown and the form button, toggle image and refresh listener are
     * skipped, but the focus, scroll and spinner listeners are still installed.
     */
    private void init() {
        try {
            textTitle = rootView.findViewById(R.id.pageTitle);
            textLatestRelease = rootView.findViewById(R.id.textLatestRelease);
            imageBack = rootView.findViewById(R.id.btnBack);
            avLoadingIndicatorView = rootView.findViewById(R.id.bookLoader);
            avLoadingIndicatorViewMain = rootView.findViewById(R.id.bookLoaderMain);
            avLoadingIndicatorView.setVisibility(View.GONE);
            autoCompleteTextView = rootView.findViewById(R.id.autoCompleteTextView);
            spinnerPublishedPublisher = rootView.findViewById(R.id.publisherSpinner);
            recyclerRelatedBooks = rootView.findViewById(R.id.recyclerrelatedEbooks);
            recyclerBestSellers = rootView.findViewById(R.id.recyclerBestSellers);
            editName = rootView.findViewById(R.id.editName);
            editEmail = rootView.findViewById(R.id.editEmail);
            btnSendEmail = rootView.findViewById(R.id.btnSendEmail);
            textBestSellers = rootView.findViewById(R.id.bestSellers);
            recyclerLatestBooks = rootView.findViewById(R.id.recyclerLatestBooks);
            textRelatedBooks = rootView.findViewById(R.id.relatedEbooks);
            linearHideShow = rootView.findViewById(R.id.linearHideShow);
            imageHideShowPublisher = rootView.findViewById(R.id.imageHideShowPublisher);
            linearNoDataAvailable = rootView.findViewById(R.id.linearNoData);
            linearNoBookDueToInternet = rootView.findViewById(R.id.noDatalayout);
            nsvGlobal = rootView.findViewById(R.id.nsvGlobal);
            loadingPB = rootView.findViewById(R.id.idPBLoading);
            swipeToRefresh = rootView.findViewById(R.id.swipeToRefresh);
            shimmerFrameLayout = rootView.findViewById(R.id.shimmer_view_container);
            layoutFilterTop = rootView.findViewById(R.id.layout_filter_top);
            layoutFilterDown = rootView.findViewById(R.id.layout_filter_down);
            recyclerViewSearchHistory = rootView.findViewById(R.id.searchHistoryRecyclerView);
            imageViewCloseHistory = rootView.findViewById(R.id.imageView_close_history);
            layoutPublisher = rootView.findViewById(R.id.layout_publisher);
            layoutTopFilters = rootView.findViewById(R.id.layout_top_filters);
            openFilter = rootView.findViewById(R.id.open_filter);
            layoutBestRelatedBooks = rootView.findViewById(R.id.layout_best_related_books);

            recyclerViewSearchHistory.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerViewSearchHistory.setVisibility(View.GONE);
            imageViewCloseHistory.setVisibility(View.GONE);
            slideDown = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_top_in);
            sideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up_animation);
            progressDialog = new ProgressDialog(getActivity(), R.style.CustomAlertDialogStyle);
            progressDialog.setMessage("Getting more books, Please wait.");
            progressDialog.setCancelable(false);

            spinnerLevel = rootView.findViewById(R.id.levelSpinner);
            spinnerSyllabus = rootView.findViewById(R.id.syllabusSpinner);
            spinnerGrade = rootView.findViewById(R.id.gradeSpinner);
            spinnerClass = rootView.findViewById(R.id.classSpinnerEBook);


            // Syllabus, grade and class start disabled, faded and hidden; each becomes usable only
            // after the spinner above it has a non-zero selection.
            spinnerSyllabus.setEnabled(false);
            spinnerGrade.setEnabled(false);
            spinnerClass.setEnabled(false);
            spinnerSyllabus.setAlpha(0.5f);
            spinnerGrade.setAlpha(0.5f);
            spinnerClass.setAlpha(0.5f);
            spinnerSyllabus.setVisibility(View.GONE);
            spinnerGrade.setVisibility(View.GONE);
            spinnerClass.setVisibility(View.GONE);

            // The shimmer placeholder runs until setLatestBooksAdapter stops and hides it.
            shimmerFrameLayout.startShimmer();
            imageHideShowPublisher.setColorFilter(ContextCompat.getColor(mContext, R.color.lib_line_view_color), PorterDuff.Mode.MULTIPLY);
            imageHideShowPublisher.setVisibility(View.GONE);
            textLatestRelease.setText("Latest Releases");
            textBestSellers.setText("Best Sellers");
            textRelatedBooks.setText("Related eBooks/Courses");

            autoCompleteTextChange();

            Boolean isNetAvail = new InternetConnectionChecker().isNetworkConnected(mContext);
            if (isNetAvail) {
                if (totalBooks == 0) {
                    // Cleared so that the publisher spinner's first position-0 event does not
                    // start a second fetch next to this one.
                    isRefrshPublisher = false;
                    setInitialAllSpinnersState();
                    getLatestBooks();
                }
                linearNoBookDueToInternet.setVisibility(View.GONE);
                imageHideShow();
                btnSendEmail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendEmail();
                    }
                });

                // Pull-to-refresh stays off until the grid is scrolled to its top; the scroll
                // listener turns it on and off.
                swipeToRefresh.setEnabled(false);
                swipeToRefresh.setOnRefreshListener(this::refreshFilter);

            } else {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.internet_connection_offline_text), Toast.LENGTH_SHORT).show();
                textLatestRelease.setVisibility(View.GONE);
                textRelatedBooks.setVisibility(View.GONE);
                textBestSellers.setVisibility(View.GONE);
                nsvGlobal.setVisibility(View.GONE);
                linearNoBookDueToInternet.setVisibility(View.VISIBLE);
            }

            autoCompleteTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    try {

                        // When the field gains focus with fewer than two characters, up to three
                        // saved queries are gathered for the history list.
                        if(autoCompleteTextView.hasFocus()){

                            historyQueryList.clear();

                            if(globalSearchQuesrHistory!=null && autoCompleteTextView.getText().length()<2){
                                for(int i=0;i< globalSearchQuesrHistory.size();i++){
                                    String query = globalSearchQuesrHistory.get(i);
                                    if(i<3){
                                        historyQueryList.add(query);
                                    }
                                }
                                isHistory = true;
                            }
                            // Duplicates are dropped through a HashSet, which keeps no order, so
                            // the shown history need not be newest first.
                            HashSet<String> set = new HashSet<>();
                            set.addAll(historyQueryList);
                            historyQueryList.clear();
                            historyQueryList.addAll(set);

                            // With no saved queries, no history list is shown.
                            if(historyQueryList.size() > 0){

                                setAutoCompleteValues(isHistory);

                            }

                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            // Closing the history list also drops focus, so the next focus gain rebuilds it.
            imageViewCloseHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        recyclerViewSearchHistory.setVisibility(View.GONE);
                        imageViewCloseHistory.setVisibility(View.GONE);
                        WSEbookNativeFragment.hideKeyboard(getActivity());
                        autoCompleteTextView.clearFocus();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });

            // Drives both kinds of paging and the collapsing filter bar. The top, bottom and
            // downward-scroll branches all check isClearFilter, so they do nothing while a reset
            // is in progress.
            recyclerLatestBooks.addOnScrollListener(new RecyclerView.OnScrollListener() {
                RecyclerView.LayoutManager manager = recyclerLatestBooks.getLayoutManager();

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    try {

                        // At the top, swipe refresh is enabled and a hidden filter bar slides back
                        // in.
                        if (!recyclerView.canScrollVertically(-1) && !isClearFilter) {
                            //Scrolled to TOP
                            swipeToRefresh.setEnabled(true);
                            if (layoutTopFilters.getVisibility() == View.GONE) {
                                layoutTopFilters.setAnimation(slideDown);
                                layoutTopFilters.setVisibility(View.VISIBLE);
                                openFilter.setVisibility(View.GONE);
                            }
                        }

                        // Server paging runs only outside global search. At the bottom, unless
                        // totalBooks is -1, pageNo goes up by one (0 to 1 on the first
                        // bottom-scroll) and the next page is requested with the blocking dialog
                        // shown.
                        if (!recyclerView.canScrollVertically(1) && !isGlobalSearchEnabled && !isClearFilter) {
                            //Scrolled to BOTTOM

                            swipeToRefresh.setEnabled(false);
                            if (totalBooks == -1) {
                                swipeToRefresh.setEnabled(false);
                                loadingPB.setVisibility(View.GONE);
                                progressDialog.hide();
                            } else {
                                loadingPB.setVisibility(View.GONE);
                                progressDialog.show();
                                pageNo++;
                                if(levelId.equalsIgnoreCase(select)){
                                    levelId = "";
                                }
                                if(syllabusId.equalsIgnoreCase(selectBoard)){
                                    syllabusId = "";
                                }
                                if(gradeId.equalsIgnoreCase(selectGrade)){
                                    gradeId = "";
                                }
                                if(subjectId.equalsIgnoreCase(allSubjects)){
                                    subjectId = "";
                                }
                                getLatestBooks();
                            }
                        }

                        // During global search the bottom shows the next 20 of the results already
                        // held, and the loading bar goes once all of them are shown.
                        if (!recyclerView.canScrollVertically(1) && isGlobalSearchEnabled && bookLoadedTill < totalBookCount) {
                            // Example with 45 held results: 20 becomes 40 on one bottom-scroll,
                            // then min(60, 45) = 45 on the next, which also hides the loading bar.
                            // bookLoadFrom is only ever set to 0, so the adapter gets the whole
                            // range shown so far.
                            bookLoadedTill = Math.min(bookLoadedTill + 20, totalBookCount);
                            alLatestBooks = alLatestBooksTotalList.subList(bookLoadFrom, bookLoadedTill);
                            latestBooksAdapter.update(alLatestBooks);
                            if (bookLoadedTill == totalBookCount)
                                loadingPB.setVisibility(View.GONE);
                        }

                    }catch(Exception e){
                        e.printStackTrace();
                    }

                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    try {
                        // Scrolling down turns off swipe refresh. The cast needs the
                        // GridLayoutManager installed by setLatestBooksAdapter or refreshFilter;
                        // with a different or no layout manager, the exception is caught and
                        // printed.
                        if (dy > 0 && !isClearFilter) {
                            //Scrolled down
                            swipeToRefresh.setEnabled(false);

                            GridLayoutManager layoutManager = (GridLayoutManager) recyclerLatestBooks.getLayoutManager();
                            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                            if (layoutTopFilters.getVisibility() == View.VISIBLE) {
                                // The filter bar collapses once the first visible item is past
                                // position 6, which in a two-column grid is the fourth row, and
                                // the history list closes with it.
                                if (firstVisibleItemPosition > 6) {
                                    layoutTopFilters.setAnimation(sideUp);
                                    layoutTopFilters.setVisibility(View.GONE);
                                    openFilter.setVisibility(View.VISIBLE);

                                    //auto complete history hide/show

                                    if (recyclerViewSearchHistory.getVisibility() == View.VISIBLE) {
                                        recyclerViewSearchHistory.setVisibility(View.GONE);
                                        imageViewCloseHistory.setVisibility(View.GONE);

                                    }
                                }
                            }
                            // Any downward scroll hides the related and best-seller rows; a later
                            // load decides whether they come back.
                            if (recyclerRelatedBooks.getVisibility() == View.VISIBLE) {
                                textRelatedBooks.setVisibility(View.GONE);
                                recyclerRelatedBooks.setVisibility(View.GONE);
                                textBestSellers.setVisibility(View.GONE);
                                recyclerBestSellers.setVisibility(View.GONE);
                            }

                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            // The collapsed bar's icon reopens the filter bar.
            openFilter.setOnClickListener(view -> {
                try {
                    layoutTopFilters.setAnimation(slideDown);
                    layoutTopFilters.setVisibility(View.VISIBLE);
                    openFilter.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // Registered inside post, so the listener is attached on a later turn of the main
            // thread rather than while init itself runs.
            spinnerPublishedPublisher.post(() -> spinnerPublishedPublisher.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                    try {

                        WSEbookNativeFragment.hideKeyboard(getActivity());
                        if (alPublishedPublisherId != null && alPublishedPublisherId.size() > 0) {

                            // isPublisherRefresh records whether the chosen id differs from
                            // publisherId, ignoring case, so reselecting the current publisher
                            // does not refetch.
                            if (!alPublishedPublisherId.get(position).equalsIgnoreCase(publisherId)) {
                                isPublisherRefresh = true;
                            } else {
                                isPublisherRefresh = false;
                            }

                            publisherId = alPublishedPublisherId.get(position);
                            publisherIndex = position;

                            // When a real publisher is chosen, any level, syllabus, grade or
                            // subject field equal to "Select Level" is blanked.
                            if(position != 0){
                                levelId = levelId.equalsIgnoreCase(select) ? "" : levelId;
                                syllabusId = syllabusId.equalsIgnoreCase(select) ? "" : syllabusId;
                                gradeId = gradeId.equalsIgnoreCase(select) ? "" : gradeId;
                                subjectId = subjectId.equalsIgnoreCase(select) ? "" : subjectId;
                            }

                            // parent.getChildAt(0) is the view of the shown item; the cast relies
                            // on simple_spinner_dropdown_item rows being TextViews.
                            if (position == 0) {
                                spinnerPublishedPublisher.setBackgroundResource(R.drawable.custom_spinner_selected_bg_lite);
                                ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.black));
                            } else {
                                spinnerPublishedPublisher.setBackgroundResource(R.drawable.custom_spinner_selected_bg);
                                ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.white));
                            }
                            if (position != 0) {

                                // A new publisher restarts paging and sets every refresh flag, so
                                // the response rebuilds all four filter spinners for that
                                // publisher.
                                if (isPublisherRefresh) {

                                    pageNo = 0;
                                    if (alLatestBooks != null)
                                        alLatestBooks.clear();
                                    totalBooksList.clear();
                                    totalBooks = 0;
                                    isGlobalSearchEnabled = false;
                                    isPublisherRefresh = false;
                                    isRefrshPublisher = true;
                                    refreshLevel = true;
                                    isSyllabusRefresh = true;
                                    isGradeRefresh = true;
                                    isClassRefresh = true;
                                    getLatestBooks();
                                }
                            } else {
                                // Back to "Select Publisher": the list without a publisher filter
                                // is reloaded once. isRefrshPublisher is cleared here and set
                                // again by a publisher change or a reset. Skipped during global
                                // search, and, through isPullToRefresh, while a reset's own fetch
                                // is pending.
                                if (isRefrshPublisher && !isGlobalSearchEnabled) {
                                    levelId = levelId.equalsIgnoreCase(select) ? "" : levelId;
                                    syllabusId = syllabusId.equalsIgnoreCase(select) ? "" : syllabusId;
                                    gradeId = gradeId.equalsIgnoreCase(select) ? "" : gradeId;
                                    subjectId = subjectId.equalsIgnoreCase(select) ? "" : subjectId;
                                    publisherId = "";
                                    pageNo = 0;
                                    if (alLatestBooks != null)
                                        alLatestBooks.clear();
                                    totalBooksList.clear();
                                    totalBooks = 0;
                                    isGlobalSearchEnabled = false;
                                    isRefrshPublisher = false;
                                    refreshLevel = true;
                                    isSyllabusRefresh = true;
                                    isGradeRefresh = true;
                                    isClassRefresh = true;
                                    if (!isPullToRefresh)
                                        getLatestBooks();
                                }
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {


                }
            }));

            // Level listener. It acts only when the picked entry differs from levelId, ignoring
            // case, so reselecting the current level after the list is rebuilt does not start
            // another fetch.
            spinnerLevel.post(() -> spinnerLevel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                    try {

                        WSEbookNativeFragment.hideKeyboard(getActivity());
                        if (alLevelName != null && alLevelName.size() > 0 && !levelId.equalsIgnoreCase(alLevelName.get(position))) {
                            if (position == 0) {
                                spinnerLevel.setBackgroundResource(R.drawable.custom_spinner_selected_bg_lite);
                                ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.black));
                            } else {
                                spinnerLevel.setBackgroundResource(R.drawable.custom_spinner_selected_bg);
                                ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.white));
                            }
                            // The entry text itself becomes the level filter.
                            levelId = alLevelName.get(position);
                            publisherId = publisherId.equalsIgnoreCase(selectPublisher) ? "" : publisherId;

                            // A new level invalidates the lower filters, so they are cleared
                            // before the fetch.
                            syllabusId = "";
                            gradeId = "";
                            subjectId = "";

                            // A real level: only the syllabus spinner becomes usable, paging
                            // restarts, and the page is fetched with the new level.
                            if (position != 0) {
                                spinnerSyllabus.setEnabled(true);
                                spinnerGrade.setEnabled(false);
                                spinnerClass.setEnabled(false);
                                spinnerSyllabus.setAlpha(1.0f);
                                spinnerGrade.setAlpha(0.5f);
                                spinnerClass.setAlpha(0.5f);
                                spinnerSyllabus.setVisibility(View.VISIBLE);
                                spinnerGrade.setVisibility(View.GONE);
                                spinnerClass.setVisibility(View.GONE);
                                spinnerGrade.setBackgroundResource(R.drawable.custom_spinner_selected_bg_lite);
                                spinnerClass.setBackgroundResource(R.drawable.custom_spinner_selected_bg_lite);
                                pageNo = 0;
                                if (alLatestBooks != null)
                                    alLatestBooks.clear();
                                totalBooksList.clear();
                                totalBooks = 0;
                                isGlobalSearchEnabled = false;

                                isLevelDefaultSelected = true;
                                // Choosing a level other than the remembered one forgets the
                                // remembered syllabus, so the old syllabus is not reselected when
                                // the syllabus list is rebuilt.
                                if(!alLevelName.get(position).equalsIgnoreCase(wonderPubSharedPrefs.getLastLevelSearch())) {
                                    wonderPubSharedPrefs.setLastSyllabusSearch("");
                                }
                                // Remembered so that setLevelSpinnerData reselects this level
                                // after the next rebuild.
                                wonderPubSharedPrefs.setLastLevelSearch(alLevelName.get(position));
                                getLatestBooks();

                            } else {
                                // Back to the level placeholder: the syllabus spinner returns to
                                // its first entry. The list is reloaded at most once until
                                // isLevelDefaultSelected is set again; global search and a pending
                                // reset suppress that reload.
                                spinnerSyllabus.setBackgroundResource(R.drawable.custom_spinner_selected_bg_lite);
                                spinnerSyllabus.setSelection(0);
                                if (isLevelDefaultSelected && !isGlobalSearchEnabled) {
                                    isLevelDefaultSelected = false;
                                    isGlobalSearchEnabled = false;
                                    pageNo = 0;
                                    if (alLatestBooks != null)
                                        alLatestBooks.clear();
                                    totalBooksList.clear();
                                    totalBooks = 0;
                                    if (!isPullToRefresh)
                                        getLatestBooks();
                                }
                            }

                            // Only a real level marks the syllabus list for rebuilding from the
                            // next response.
                            if (position != 0) {
                                isSyllabusRefresh = true;
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            }));

            // Syllabus listener, the same pattern one level down. It acts only on a changed entry
            // and clears grade and subject. For a real entry it enables the grade spinner,
            // restarts paging, remembers the syllabus and fetches.
            spinnerSyllabus.post(() -> spinnerSyllabus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {

                    if (alSyllabusName != null && alSyllabusName.size() > 0 && !syllabusId.equalsIgnoreCase(alSyllabusName.get(position))) {
                        if (position == 0) {
                            spinnerSyllabus.setBackgroundResource(R.drawable.custom_spinner_selected_bg_lite);
                            ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.black));
                        } else {
                            spinnerSyllabus.setBackgroundResource(R.drawable.custom_spinner_selected_bg);
                            ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.white));
                        }
                        syllabusId = alSyllabusName.get(position);
                        publisherId = publisherId;

                        gradeId = "";
                        subjectId = "";

                        if (position != 0) {
                            spinnerSyllabus.setEnabled(true);
                            spinnerGrade.setEnabled(true);
                            spinnerClass.setEnabled(false);
                            spinnerSyllabus.setAlpha(1.0f);
                            spinnerGrade.setAlpha(1.0f);
                            spinnerClass.setAlpha(0.5f);
                            spinnerSyllabus.setVisibility(View.VISIBLE);
                            spinnerGrade.setVisibility(View.VISIBLE);
                            spinnerClass.setVisibility(View.GONE);
                            spinnerClass.setBackgroundResource(R.drawable.custom_spinner_selected_bg_lite);
                            pageNo = 0;
                            if (alLatestBooks != null)
                                alLatestBooks.clear();
                            totalBooksList.clear();
                            totalBooks = 0;
                            isGlobalSearchEnabled = false;
                            // Remembered so that setSyllabusSpinnerData reselects this syllabus
                            // after the next rebuild.
                            wonderPubSharedPrefs.setLastSyllabusSearch(alSyllabusName.get(position));
                            getLatestBooks();
                        } else {
                            // Back to the syllabus placeholder: the grade spinner is reset, but no
                            // fetch is made here.
                            spinnerGrade.setBackgroundResource(R.drawable.custom_spinner_selected_bg_lite);
                            spinnerGrade.setSelection(0);
                        }

                        if (position != 0) {
                            isGradeRefresh = true;
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {


                }
            }));

            // Grade listener: a changed entry clears the subject. A real entry enables the class
            // spinner, marks the class list for rebuilding and fetches from page 0, while position
            // 0 resets the class spinner without fetching.
            spinnerGrade.post(() -> spinnerGrade.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {

                    if (alGradeName != null && alGradeName.size() > 0 && !gradeId.equalsIgnoreCase(alGradeName.get(position))) {

                        if (position == 0) {
                            spinnerGrade.setBackgroundResource(R.drawable.custom_spinner_selected_bg_lite);
                            ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.black));
                        } else {
                            spinnerGrade.setBackgroundResource(R.drawable.custom_spinner_selected_bg);
                            ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.white));
                        }

                        gradeId = alGradeName.get(position);
                        publisherId = publisherId;
                        subjectId = "";

                        if (position != 0) {
                            spinnerSyllabus.setEnabled(true);
                            spinnerGrade.setEnabled(true);
                            spinnerClass.setEnabled(true);
                            spinnerSyllabus.setAlpha(1.0f);
                            spinnerGrade.setAlpha(1.0f);
                            spinnerClass.setAlpha(1.0f);
                            spinnerSyllabus.setVisibility(View.VISIBLE);
                            spinnerGrade.setVisibility(View.VISIBLE);
                            spinnerClass.setVisibility(View.VISIBLE);
                        }

                        lastUsedFilter = "";
                        if (position != 0) {
                            isClassRefresh = true;
                            pageNo = 0;
                            if (alLatestBooks != null)
                                alLatestBooks.clear();
                            totalBooksList.clear();
                            totalBooks = 0;
                            isGlobalSearchEnabled = false;
                            if (position == 1 && gradeId.equalsIgnoreCase("All")) {
                                gradeId = "All";
                                getLatestBooks();
                            } else {
                                getLatestBooks();
                            }
                        } else {
                            spinnerClass.setBackgroundResource(R.drawable.custom_spinner_selected_bg_lite);
                            spinnerClass.setSelection(0);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            }));

            // Class listener: the entry becomes subjectId, which getLatestBooks both sends and
            // uses to filter the shown books locally. Only a real entry triggers a fetch.
            spinnerClass.post(() -> spinnerClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {

                    if (alClassName != null && alClassName.size() > 0 && !subjectId.equalsIgnoreCase(alClassName.get(position))) {
                        subjectId = alClassName.get(position);
                        publisherId = publisherId;
                        if (position == 0) {
                            spinnerClass.setBackgroundResource(R.drawable.custom_spinner_selected_bg_lite);
                            ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.black));
                        } else {
                            spinnerClass.setBackgroundResource(R.drawable.custom_spinner_selected_bg);
                            ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.white));
                        }
                        if (position != 0) {
                            pageNo = 0;
                            if (alLatestBooks != null)
                                alLatestBooks.clear();
                            totalBooksList.clear();
                            totalBooks = 0;
                            isGlobalSearchEnabled = false;
                            getLatestBooks();
                        }
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Validates the contact form in order, name first, and shows a toast for the first empty
     * field. Whitespace counts as filled, since TextUtils.isEmpty checks only for null or zero
     * length.
     */
    private void sendEmail() {
        try {
            String name = editName.getText().toString();
            String phone = editEmail.getText().toString();

            if (TextUtils.isEmpty(name)) {
                Toast.makeText(mContext, "Please enter name", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(phone)) {
                Toast.makeText(mContext, "Please enter email", Toast.LENGTH_SHORT).show();
            } else {
                connectWithUs(name, phone);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows one of two lists under the search field. For suggestions, it builds a fresh dropdown
     * adapter, routes picks to onItemClick and hides the history list. For history, it installs a
     * new GlobalSearchHistoryAdapter over historyQueryList and sets isHistoryGetBook, so the text
     * change from a history pick is not treated as typing.
     */
    private void setAutoCompleteValues(boolean isHistory) {

        try {
            if (!isHistory) {
                if (suggestionArray == null || suggestionArray.length == 0) {
                    Toast.makeText(mContext, "No search results found.", Toast.LENGTH_SHORT).show();
                    return;
                }
                ArrayAdapter arrayAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, suggestionArray);
                autoCompleteTextView.setAdapter(arrayAdapter);
                autoCompleteTextView.setOnItemClickListener(this);
                autoCompleteTextView.showDropDown();

                recyclerViewSearchHistory.setVisibility(View.GONE);
                imageViewCloseHistory.setVisibility(View.GONE);
            } else {
                if (historyQueryList != null) {
                    GlobalSearchHistoryAdapter searchHistoryAdapter = new GlobalSearchHistoryAdapter(mContext, WSEbookNativeFragment.this, historyQueryList);
                    recyclerViewSearchHistory.setVisibility(View.VISIBLE);
                    imageViewCloseHistory.setVisibility(View.VISIBLE);
                    recyclerViewSearchHistory.setAdapter(searchHistoryAdapter);
                    // isHistory is reset so the next call shows suggestions unless the focus
                    // listener sets it again.
                    this.isHistory = false;
                    isHistoryGetBook = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fills the horizontal best-seller row; an empty or missing list hides only the title, not the
     * row.
     */
    private void setBestSellerBooksAdapter() {
        try {
            if (alBestSellers != null && alBestSellers.size() != 0) {
                textBestSellers.setVisibility(View.VISIBLE);
                recyclerBestSellers.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
                recyclerBestSellers.setNestedScrollingEnabled(false);
                recyclerBestSellers.setAdapter(new BestSellerBooksAdapter(WSEbookNativeFragment.this, alBestSellers, displayWidth()));
            } else {
                textBestSellers.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the class list from the tag data for the current level, syllabus and grade, and
     * puts it into the spinner; without tag data the spinner gets an empty list.
     */
    private void setClassFilterNew() {
        try {
            alClassName = new ArrayList<>();
            if (arrayAllFilterData != null) {
                alClassName = WSResponseParser.getSubjects(arrayAllFilterData, levelId, syllabusId, gradeId);
                setClassSpinnerData();
            } else {
                setClassSpinnerData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the class spinner's adapter and reselects the server's selectedClass by a
     * case-insensitive match; if nothing matches, no selection is made here.
     */
    private void setClassSpinnerData() {
        try {
            classAdapter = new ArrayAdapter(mContext, android.R.layout.simple_spinner_dropdown_item, alClassName);
            spinnerClass.setAdapter(classAdapter);

            if (!selectedClass.isEmpty()) {
                for (int i = 0; i < alClassName.size(); i++) {
                    if (selectedClass.equalsIgnoreCase(alClassName.get(i))) {
                        spinnerClass.setSelection(i);
                        spinnerClass.setBackgroundResource(R.drawable.custom_spinner_selected_bg);
                    }
                }
            } else {
                spinnerClass.setSelection(0);
                spinnerClass.setBackgroundResource(R.drawable.custom_spinner_selected_bg_lite);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the grade list for the current level and syllabus from the tag data. It does not
     * touch the spinner; setGradeSpinnerData does that.
     */
    private void setGradeFilterNew() {
        try {
            alGradeName = new ArrayList<>();
            if (arrayAllFilterData != null) {
                alGradeName = WSResponseParser.getGrades(arrayAllFilterData, levelId, syllabusId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like the class version, for grades: a new adapter, then selectedGrade is reselected by
     * a case-insensitive match.
     */
    private void setGradeSpinnerData() {
        try {
            gradeAdapter = new ArrayAdapter(mContext, android.R.layout.simple_spinner_dropdown_item, alGradeName);
            spinnerGrade.setAdapter(gradeAdapter);

            if (!selectedGrade.isEmpty()) {
                for (int i = 0; i < alGradeName.size(); i++) {
                    if (selectedGrade.equalsIgnoreCase(alGradeName.get(i))) {
                        spinnerGrade.setSelection(i);
                        spinnerGrade.setBackgroundResource(R.drawable.custom_spinner_selected_bg);
                    }
                }

            } else {
                spinnerGrade.setSelection(0);
                spinnerGrade.setBackgroundResource(R.drawable.custom_spinner_selected_bg_lite);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties all four filter spinners and leaves the publisher spinner with only its placeholder,
     * all with the light unselected background. Used before the first fetch in init and by
     * callInitApi.
     */
    private void setInitialAllSpinnersState() {
        try {

            alLevelNameDef = new ArrayList<>();
            alSyllabusNameDef = new ArrayList<>();
            alGradeNameDef = new ArrayList<>();
            alClassNameDef = new ArrayList<>();


            levelAdappter = new ArrayAdapter(mContext, android.R.layout.simple_spinner_dropdown_item, alLevelNameDef);
            spinnerLevel.setAdapter(levelAdappter);

            syllabusAdapter = new ArrayAdapter(mContext, android.R.layout.simple_spinner_dropdown_item, alSyllabusNameDef);
            spinnerSyllabus.setAdapter(syllabusAdapter);

            gradeAdapter = new ArrayAdapter(mContext, android.R.layout.simple_spinner_dropdown_item, alGradeNameDef);
            spinnerGrade.setAdapter(gradeAdapter);

            classAdapter = new ArrayAdapter(mContext, android.R.layout.simple_spinner_dropdown_item, alClassNameDef);
            spinnerClass.setAdapter(classAdapter);

            alPublishedPublisherId = new ArrayList<>();
            alPublishedPublisherName = new ArrayList<>();
            // Index 0 of both publisher lists is the placeholder, matching the layout that
            // setPublishedSpinnerData rebuilds.
            alPublishedPublisherId.add("");
            alPublishedPublisherName.add("Select Publisher");

            publishedPublisherAdapter = new ArrayAdapter(mContext, android.R.layout.simple_spinner_dropdown_item, alPublishedPublisherName);
            spinnerPublishedPublisher.setAdapter(publishedPublisherAdapter);

            spinnerLevel.setBackgroundResource(R.drawable.custom_spinner_selected_bg_lite);
            spinnerSyllabus.setBackgroundResource(R.drawable.custom_spinner_selected_bg_lite);
            spinnerGrade.setBackgroundResource(R.drawable.custom_spinner_selected_bg_lite);
            spinnerClass.setBackgroundResource(R.drawable.custom_spinner_selected_bg_lite);
            spinnerPublishedPublisher.setBackgroundResource(R.drawable.custom_spinner_selected_bg_lite);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the book grid: three columns when the isTablet resource is true, otherwise two. The
     * adapter is created only for a non-empty list. With an empty one the no-data layout shows and
     * latestBooksAdapter is left unset, so the next page comes back here.
     */
    private void setLatestBooksAdapter() {
        try {
            if (shimmerFrameLayout != null) {
                shimmerFrameLayout.stopShimmer();
                shimmerFrameLayout.setVisibility(View.GONE);
            }

            if (getResources().getBoolean(R.bool.isTablet)) {
                recyclerLatestBooks.setLayoutManager(new GridLayoutManager(mContext, 3));
                recyclerLatestBooks.setNestedScrollingEnabled(false);
            } else {
                recyclerLatestBooks.setLayoutManager(new GridLayoutManager(mContext, 2));
                recyclerLatestBooks.setNestedScrollingEnabled(false);
            }
            // Clearing the recycled view pool keeps holders made for the previous adapter from
            // being reused by the new one.
            recyclerLatestBooks.getRecycledViewPool().clear();
            if (alLatestBooks != null && alLatestBooks.size() != 0) {
                latestBooksAdapter = new LatestBooksAdapter(WSEbookNativeFragment.this, alLatestBooks);
                recyclerLatestBooks.setAdapter(latestBooksAdapter);
                latestBooksAdapter.notifyDataSetChanged();
                linearNoDataAvailable.setVisibility(View.GONE);
                recyclerLatestBooks.setVisibility(View.VISIBLE);

            } else {
                linearNoDataAvailable.setVisibility(View.VISIBLE);
            }
        } catch (Resources.NotFoundException e) {
            // Only Resources.NotFoundException is caught here; anything else goes to the caller's
            // handler.
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the filter spinners from the latest tag data. Each refresh flag is cleared before
     * its spinner is rebuilt, so a rebuild happens once per change that set it, and later pages
     * leave those spinners alone. The publisher spinner is rebuilt from every response that
     * carried publisher data.
     */
    private void setLevelFilterNew() {
        try {

            if (arrayAllFilterData != null) {

                if (refreshLevel) {
                    refreshLevel = false;
                    alLevelName = new ArrayList<>();
                    alLevelName = WSResponseParser.getLevels(arrayAllFilterData);
                    setLevelSpinnerData();

                }

                if (isSyllabusRefresh) {
                    isSyllabusRefresh = false;
                    // The level field is passed in so the boards listed match the current level.
                    setSyllabusNameFilterNew(levelId);
                    setSyllabusSpinnerData();
                }

                if (isGradeRefresh) {
                    isGradeRefresh = false;
                    setGradeFilterNew();
                    setGradeSpinnerData();
                }

                if (isClassRefresh) {
                    isClassRefresh = false;
                    setClassFilterNew();
                    setClassSpinnerData();
                }
            }
            if (arrayPublisherData != null) {
                setPublisherFilterNew();
            }

        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Replaces the level adapter and picks the entry to show. A level remembered in prefs is
     * selected whatever selectedLevelPre holds: prefs "X" with selectedLevelPre "X" or "Y" both
     * select "X" if the list contains it. Only when prefs hold no level does the server's
     * selectedLevel decide. Changing the selection can fire the level listener, which fetches when
     * the entry differs from levelId.
     */
    private void setLevelSpinnerData() {
        try {
            levelAdappter = new ArrayAdapter(mContext, android.R.layout.simple_spinner_dropdown_item, alLevelName);
            spinnerLevel.setAdapter(levelAdappter);

            if(!wonderPubSharedPrefs.getLastLevelSearch().isEmpty() && selectedLevelPre.equalsIgnoreCase(wonderPubSharedPrefs.getLastLevelSearch())) {
                selectedLevel = selectedLevelPre;
            }else if(!wonderPubSharedPrefs.getLastLevelSearch().isEmpty()){
                selectedLevel = wonderPubSharedPrefs.getLastLevelSearch();
            }

            if (!selectedLevel.isEmpty()) {
                for (int i = 0; i < alLevelName.size(); i++) {
                    if (selectedLevel.equalsIgnoreCase(alLevelName.get(i))) {
                        spinnerLevel.setSelection(i);
                        spinnerLevel.setBackgroundResource(R.drawable.custom_spinner_selected_bg);
                    }
                }
            } else {
                spinnerLevel.setSelection(0);
                spinnerLevel.setBackgroundResource(R.drawable.custom_spinner_selected_bg_lite);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the publisher spinner: the placeholder first, then one entry per object in the
     * publisher array, taking "publisherId" and "publisher". A missing key throws JSONException,
     * which is caught below, and the spinner keeps its previous adapter. The server's
     * selectedPublisherId is then reselected by a case-insensitive id match.
     */
    private void setPublishedSpinnerData() {
        try {
            alPublishedPublisherId = new ArrayList<>();
            alPublishedPublisherName = new ArrayList<>();
            alPublishedPublisherId.add(0, "");
            alPublishedPublisherName.add(0, selectPublisher);
            for (int i = -1; i < arrayPublisherData.length(); i++) {
                if (i != -1) {
                    JSONObject objectPublisherData = arrayPublisherData.getJSONObject(i);
                    alPublishedPublisherId.add(objectPublisherData.getString("publisherId"));
                    alPublishedPublisherName.add(objectPublisherData.getString("publisher"));
                }

            }


            publishedPublisherAdapter = new ArrayAdapter(mContext, android.R.layout.simple_spinner_dropdown_item, alPublishedPublisherName);
            spinnerPublishedPublisher.setAdapter(publishedPublisherAdapter);

            if (!selectedPublisherId.isEmpty()) {
                for (int i = 0; i < alPublishedPublisherId.size(); i++) {
                    if (selectedPublisherId.equalsIgnoreCase(alPublishedPublisherId.get(i))) {
                        spinnerPublishedPublisher.setSelection(i);
                        spinnerPublishedPublisher.setBackgroundResource(R.drawable.custom_spinner_selected_bg);
                    }
                }
            } else {
                spinnerPublishedPublisher.setSelection(0);
                spinnerPublishedPublisher.setBackgroundResource(R.drawable.custom_spinner_selected_bg_lite);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setPublisherFilterNew() {
        try {
            setPublishedSpinnerData();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like the best-seller row but for related books, with the same adapter class.
     */
    private void setRelatedBooksAdapter() {
        try {
            if (alRelatedBooks != null && alRelatedBooks.size() != 0) {
                textRelatedBooks.setVisibility(View.VISIBLE);
                recyclerRelatedBooks.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
                recyclerRelatedBooks.setNestedScrollingEnabled(false);
                recyclerRelatedBooks.setAdapter(new BestSellerBooksAdapter(WSEbookNativeFragment.this, alRelatedBooks, displayWidth()));
            } else {
                textRelatedBooks.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameter shadows the levelId field; setLevelFilterNew passes the field itself.
     */
    private void setSyllabusNameFilterNew(String levelId) {
        try {
            alSyllabusName = new ArrayList<>();
            if (arrayAllFilterData != null) {
                alSyllabusName = WSResponseParser.getBoards(arrayAllFilterData, levelId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same precedence as setLevelSpinnerData for the syllabus: a syllabus remembered in
     * prefs wins, and otherwise the server's selectedSyllabus is used.
     */
    private void setSyllabusSpinnerData() {
        try {
            syllabusAdapter = new ArrayAdapter(mContext, android.R.layout.simple_spinner_dropdown_item, alSyllabusName);
            spinnerSyllabus.setAdapter(syllabusAdapter);

            if(!wonderPubSharedPrefs.getLastSyllabusSearch().isEmpty() && selectedSyllabusPre.equalsIgnoreCase(wonderPubSharedPrefs.getLastSyllabusSearch())) {
                selectedSyllabus = selectedSyllabusPre;
            }else if(!wonderPubSharedPrefs.getLastSyllabusSearch().isEmpty()){
                selectedSyllabus = wonderPubSharedPrefs.getLastSyllabusSearch();
            }

            if (!selectedSyllabus.isEmpty()) {
                for (int i = 0; i < alSyllabusName.size(); i++) {
                    if (selectedSyllabus.equalsIgnoreCase(alSyllabusName.get(i))) {
                        spinnerSyllabus.setSelection(i);
                        spinnerSyllabus.setBackgroundResource(R.drawable.custom_spinner_selected_bg);
                    }
                }
            } else {
                spinnerSyllabus.setSelection(0);
                spinnerSyllabus.setBackgroundResource(R.drawable.custom_spinner_selected_bg_lite);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives the search field focus, which runs its focus listener and can open the saved-history
     * list.
     */
    public void FocusSearch(){
        autoCompleteTextView.requestFocus();
    }

    /**
     * Adds the book to the cart and reports the outcome in a dialog. Only "OK" raises the cart
     * count; "Already exist" and "Book already purchased" only explain, and any other status hides
     * the loader without a message. requireActivity throws if the fragment has been detached by
     * the time the response arrives.
     */
    public void onAddToCart(View view, BookInfoModel bookInfoModel) {
        avLoadingIndicatorView.smoothToShow();
        new WonderStoreApi().addBookToCart(bookInfoModel.getId(),
                new GenericResultListener<JSONObject>() {
                    @Override
                    public void onWSResultFailed(String message, int errorCode) {
                        avLoadingIndicatorView.smoothToHide();
                        customSnackBar.showError(errorCode);
                    }

                    @Override
                    public void onWSResultSuccess(JSONObject jsonObject, int statusCode) {
                        CartDialogHelper cartDialog = new CartDialogHelper();
                        avLoadingIndicatorView.smoothToHide();
                        String statusResult = jsonObject.optString("status");
                        if ("OK".equalsIgnoreCase(statusResult)) {
                            increaseCartCount();
                            cartDialog.showCartDialog(requireActivity(),"This eBook has been added to your cart");
                        } else if ("Already exist".equalsIgnoreCase(statusResult)) {
                            cartDialog.showCartDialog(requireActivity(),"This eBook is already present in your cart");
                        } else if ("Book already purchased".equalsIgnoreCase(statusResult)) {
                            cartDialog.showCartDialog(requireActivity(),"This eBook is already purchased");
                        }
                    }
                });
    }

    /**
     * Opens the details screen with the book's id, publisher and cover image, plus the current
     * related and best-seller lists, which may be null. Passing the ArrayLists selects the
     * Serializable overload of putExtra, so their elements must be serializable.
     */
    public void onBookClicked(BookInfoModel bookInfoModel) {
        try {
            Intent intent = new Intent(mContext, WSBookDetailsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("BOOK_ID", bookInfoModel.getId());
            intent.putExtra("BOOK_PUBLISHER", bookInfoModel.getPublisher());
            intent.putExtra("RELATED_BOOKS",alRelatedBooks);
            intent.putExtra("BEST_BOOKS",alBestSellers);
            intent.putExtra("BOOK_IMAGE",bookInfoModel.getCoverImage());

            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A suggestion was picked. isGlobalSearchEnabled is set before the spinners return to position
     * 0, so their position-0 handlers, which test it, do not start a filtered fetch alongside the
     * search.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {

            WSEbookNativeFragment.hideKeyboard(getActivity());
            isGlobalSearchEnabled = true;
            getBooksByGlobalSearch((String) parent.getItemAtPosition(position));
            spinnerPublishedPublisher.setSelection(0);
            spinnerLevel.setSelection(0);
            levelId = "";
            syllabusId = "";
            gradeId = "";
            subjectId = "";
            publisherId = "";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the preferred level and syllabus when the screen returns, unless a global search is
     * showing or a banner action chose them. After a reset, both preferences are treated as empty.
     */
    @Override
    public void onResume() {
        try {
            if(!isGlobalSearchEnabled) {
                if (!isBannerActionClicked) {

                    if (isResetedFilters) {
                        selectedLevelPre = "";
                    } else {
                        selectedLevelPre = wonderPubSharedPrefs.getUserLevelPref();
                    }

                    if (isResetedFilters) {
                        selectedSyllabusPre = "";
                    } else if (wonderPubSharedPrefs.getUserSyllabusPref().size() != 0) {
                        // The syllabus preference is a list, and only its first entry is used.
                        selectedSyllabusPre = wonderPubSharedPrefs.getUserSyllabusPref().get(0);
                    }

                    // Three cases for the level: the preference equals the remembered search, so
                    // it is shown; otherwise a remembered search exists and wins; otherwise a
                    // non-empty preference is shown. Each case needs a level list already loaded.
                    if (alLevelName != null && alLevelName.size() > 0 && !wonderPubSharedPrefs.getLastLevelSearch().isEmpty() && selectedLevelPre.equalsIgnoreCase(wonderPubSharedPrefs.getLastLevelSearch())) {
                        selectedLevel = selectedLevelPre;
                        setLevelSpinnerData();
                    } else {
                        if (alLevelName != null && alLevelName.size() > 0 && !wonderPubSharedPrefs.getLastLevelSearch().isEmpty()) {
                            selectedLevelPre = wonderPubSharedPrefs.getLastLevelSearch();
                            setLevelSpinnerData();
                        } else {
                            if (alLevelName != null && alLevelName.size() > 0 && !selectedLevelPre.isEmpty()) {
                                selectedLevel = selectedLevelPre;
                                setLevelSpinnerData();
                            }
                        }
                    }

                    // For the syllabus, a remembered search takes over whenever one exists and the
                    // syllabus list is loaded.
                    if (alSyllabusName != null && alSyllabusName.size() > 0 && !wonderPubSharedPrefs.getLastSyllabusSearch().isEmpty() && selectedSyllabusPre.equalsIgnoreCase(wonderPubSharedPrefs.getLastSyllabusSearch())) {
                        selectedSyllabus = selectedSyllabusPre;
                        setSyllabusSpinnerData();
                    } else {
                        if (alSyllabusName != null && alSyllabusName.size() > 0 && !wonderPubSharedPrefs.getLastSyllabusSearch().isEmpty()) {
                            selectedSyllabusPre = wonderPubSharedPrefs.getLastSyllabusSearch();
                            setSyllabusSpinnerData();
                        } else {
                            if (alSyllabusName != null && alSyllabusName.size() > 0 && !wonderPubSharedPrefs.getLastSyllabusSearch().isEmpty()) {
                                selectedSyllabus = selectedSyllabusPre;
                                setSyllabusSpinnerData();
                            }
                        }
                    }
                }
            }
            super.onResume();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A saved query was tapped. The field is filled with the trimmed text and the cursor moves to
     * its end, while the untrimmed text is what gets searched and saved to history. Spinners and
     * filter fields are reset as in onItemClick, and the dependent spinners are hidden.
     */
    public void onSearchHistoryClicked(String history) {
        try {
            WSEbookNativeFragment.hideKeyboard(getActivity());
            recyclerViewSearchHistory.setVisibility(View.GONE);
            imageViewCloseHistory.setVisibility(View.GONE);
            // Setting the text fires the watcher; isHistoryGetBook, set when the list was shown,
            // is meant to absorb that change so no suggestion dropdown opens.
            autoCompleteTextView.setText(history.trim());
            autoCompleteTextView.setSelection(history.trim().length());
            spinnerPublishedPublisher.setSelection(0);
            spinnerLevel.setSelection(0);
            levelId = "";
            syllabusId = "";
            gradeId = "";
            subjectId = "";
            publisherId = "";

            spinnerSyllabus.setEnabled(false);
            spinnerGrade.setEnabled(false);
            spinnerClass.setEnabled(false);
            spinnerSyllabus.setAlpha(0.5f);
            spinnerGrade.setAlpha(0.5f);
            spinnerClass.setAlpha(0.5f);
            spinnerSyllabus.setVisibility(View.GONE);
            spinnerGrade.setVisibility(View.GONE);
            spinnerClass.setVisibility(View.GONE);

            isGlobalSearchEnabled = true;
            getBooksByGlobalSearch(history);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Pull-to-refresh handler, also callable by the landing activity. While isClearFilter is set,
     * further calls only show a toast.
     */
    @Override
    public void refreshFilter() {
        try {

            // A second reset is refused until isClearFilter is released, 1.5 s after the reset's
            // books arrive or when the reset cannot complete.
            if (!isClearFilter) {
                isClearFilter = true;
                if (progressDialogReset != null)
                    progressDialogReset.dismiss();
                // A fresh dialog is made for each reset; the previous one was dismissed just
                // above.
                progressDialogReset = new ProgressDialog(getActivity(), R.style.AppCompatAlertDialogStyle);
                progressDialogReset.setMessage("Resetting filters.");
                progressDialogReset.setCancelable(false);
                progressDialogReset.show();

                try {
                    layoutTopFilters.setAnimation(slideDown);
                    layoutTopFilters.setVisibility(View.VISIBLE);
                    openFilter.setVisibility(View.GONE);
                }catch (Exception e){
                    e.printStackTrace();
                }

                // The grid's layout manager is recreated with the tablet or phone column count, as
                // in setLatestBooksAdapter, and its recycled holders are dropped.
                if (getResources().getBoolean(R.bool.isTablet)) {
                    recyclerLatestBooks.setLayoutManager(new GridLayoutManager(mContext, 3));
                    recyclerLatestBooks.setNestedScrollingEnabled(false);
                } else {
                    recyclerLatestBooks.setLayoutManager(new GridLayoutManager(mContext, 2));
                    recyclerLatestBooks.setNestedScrollingEnabled(false);
                }
                recyclerLatestBooks.getRecycledViewPool().clear();

                // The grid is emptied before callInitApi. When no list was ever loaded, the reset
                // is reported as impossible, the dialog is hidden and isClearFilter is released.
                if (alLatestBooks != null) {
                    // When alLatestBooks is a subList from a global search, clearing it also
                    // removes those items from alLatestBooksTotalList, since a subList is a view
                    // of its backing list.
                    alLatestBooks.clear();
                    latestBooksAdapter = new LatestBooksAdapter(WSEbookNativeFragment.this, alLatestBooks);
                    recyclerLatestBooks.setAdapter(latestBooksAdapter);
                    latestBooksAdapter.notifyDataSetChanged();

                    callInitApi();
                } else {
                    Toast.makeText(getActivity(), "Unable to Reset.", Toast.LENGTH_SHORT).show();
                    progressDialogReset.hide();
                    isClearFilter = false;

                }

            } else {
                Toast.makeText(getActivity(), "Reset Done.", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be called before any request can fail with 401, since the callbacks use this helper
     * directly.
     */
    public void setCustomSnackbar(SnackbarHelper customSnackBar) {
        this.customSnackBar = customSnackBar;
    }

    /**
     * Applies a level and syllabus chosen from a banner. isBannerActionClicked keeps onResume from
     * overriding the choice until the next page loads. The selection is skipped while global
     * search results are shown.
     */
    @Override
    public void setLevelAndSyllabusActionDate(String selectedLevelPre, String selectedSyllabusPre) {

        try {
            isBannerActionClicked = true;
            if (!isGlobalSearchEnabled) {
                this.selectedLevelPre = selectedLevelPre;
                this.selectedSyllabusPre = selectedSyllabusPre;

                // The level is selected at once when the level list is loaded, and an empty value
                // selects the placeholder. The level listener then fetches if the entry differs
                // from the current filter.
                if (alLevelName != null && alLevelName.size() > 0) {
                    selectedLevel = this.selectedLevelPre;
                    if (!selectedLevel.isEmpty()) {
                        for (int i = 0; i < alLevelName.size(); i++) {
                            if (selectedLevel.equalsIgnoreCase(alLevelName.get(i))) {
                                spinnerLevel.setSelection(i);
                            }
                        }
                    } else {
                        spinnerLevel.setSelection(0);
                    }
                }

                // The syllabus is applied two seconds later so the fetch started by the level
                // change can rebuild alSyllabusName first; if it has not arrived by then, the
                // current list is searched.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (alSyllabusName != null && alSyllabusName.size() > 0) {
                            selectedSyllabus = WSEbookNativeFragment.this.selectedSyllabusPre;
                            if (!selectedSyllabus.isEmpty()) {
                                for (int i = 0; i < alSyllabusName.size(); i++) {
                                    if (selectedSyllabus.equalsIgnoreCase(alSyllabusName.get(i))) {
                                        spinnerSyllabus.setSelection(i);
                                    }
                                }
                            } else {
                                spinnerSyllabus.setSelection(0);
                            }
                        }
                    }
                }, 2000);
            }


        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Older visibility callback from the fragment framework; it sets the static visibility flag to
     * true for either value of the argument.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        try {
            super.setUserVisibleHint(isVisibleToUser);
            isEBooksVisible = true;
        }catch(Exception e){
            e.printStackTrace();
        }
    }

}
