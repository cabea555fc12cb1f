/*
 * Shows a chapter's reference web links, labelled "solutions" in messages, in a RecyclerView, or
 * an empty state with buttons to add a link or run a web search. The host activity pushes data in
 * through onWebLinkRequest, which stores the chapter context in static fields shared by every
 * instance. The adapter calls back by row position into parallel lists of titles, resource ids,
 * types and links. A tap records the resource as seen, posts a usage log and opens either a
 * practice screen or a web view. Adding a link runs AddWebRefDialog, then RetrieveWebLinkTitle,
 * which validates the URL and may cache an entry locally, then RetrieveWebLinkTitleTask, which
 * uploads it and asks the host to reload.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.processing.NetworkChecker;
import com.android.wslibrary.chapter.RequestHelper;
import com.android.wslibrary.prefs.WonderPrefs;
import com.android.wslibrary.endpoints.WpHttpClient;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.WonderPublishApp;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.activity.PracticeActivity;
import com.mellevo.wonderpublish.views.activity.WebLinkResourceWebView;
import com.mellevo.wonderpublish.views.adapters.ChapterWebLinksAdapter;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class WebLinksFragment extends Fragment implements View.OnClickListener {

    /**
     * Argument keys for newInstance. onCreate reads the same keys by literal "param1" and
     * "param2", so changing a constant here alone would not change what onCreate reads.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * While true, tapping a non-QA row does nothing at all, not even the usage log. Nothing in
     * this class assigns it, so it stays at its default false unless set from outside.
     */
    static boolean fabOpen;
    static boolean mShopView;
    /**
     * Static, so this context and the static views below are shared by every instance of the
     * fragment and point at whatever the most recent init call stored.
     */
    static private Context mContext;

    /**
     * webLinkRefresh is set from outside; onResume reloads once when it is true and then clears
     * it. webLinkLocal is handed to onRequestData and is set by the add flow: true when the new
     * link was also appended to the cached chapter details.
     */
    public static boolean webLinkRefresh = false;
    public static boolean webLinkLocal = false;

    private static final String TAG = "WebLinksFrag";

    static private RecyclerView mWeblinkRecyclerView;
    static private RecyclerView.LayoutManager mLayoutManager;
    private static RelativeLayout webLinkAddSearchLayout;
    static private TextView mSelectedChapterName;
    static private TextView webLinkAddHelpText;
    static private Button addWebLinksBtn;
    static private Button searchRelatedRefsBtn;
    static private Button searchWorksheetBtn;
    static private Button searchQuestionsBtn;
    private String usedResStr;
    private FrameLayout dimLayout;


    /**
     * Chapter context, all static: the this.x writes in onWebLinkRequest update the one copy
     * shared across instances. The search queries and the add-link tasks read these values.
     */
    private static String chapterName;
    private static String mSyllabus;
    private static String mGrade;
    private static String mSubject;
    private static String mLevel;
    private static String mChapterId;
    private static String mbookId;
    private static String mChapterNo;
    /**
     * titleList, quizList and quizTypeList run parallel to mWebLinkList and are indexed by adapter
     * position, so every pos passed in must be below their common size.
     */
    private static List<String> titleList;
    private static List<String> quizList;
    private ChapterWebLinksAdapter mAdapter;
    private List<Boolean> sharableList;
    private static List<String> quizTypeList;
    JSONObject respJson;
    private static String generalQuery;
    private static String worksheets;
    private static String questions;
    private String chapterDesc;
    private FirebaseAnalytics mFirebaseAnalytics;

    static private String[] mWebLinkList;
    static private String[] videoIds;
    private String mParam2;

    private WebView weblinkWebView;

    private OnFragmentInteractionListener mListener;

    public WebLinksFragment() {

    }

    /**
     * Must run before onWebLinkRequest, which uses these views. The layout manager is created here
     * but only attached to the RecyclerView when a non-empty list arrives.
     */
    private void init(View v) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        mContext = getActivity();
        mSelectedChapterName = (TextView) v.findViewById(R.id.weblinkschaptername);
        mSelectedChapterName.setVisibility(View.GONE);
        mWeblinkRecyclerView = (RecyclerView) v.findViewById(R.id.chapterweblinkslist);
        mLayoutManager = new LinearLayoutManager(mContext);
        mWeblinkRecyclerView.setHasFixedSize(true);
        dimLayout = (FrameLayout) v.findViewById(R.id.dimlayout);
        webLinkAddSearchLayout = (RelativeLayout) v.findViewById(R.id.weblinksaddsearchlayout);
        webLinkAddHelpText = (TextView) v.findViewById(R.id.webaddhelptext);
        addWebLinksBtn = (Button) v.findViewById(R.id.addweblinkemptybtn);
        searchRelatedRefsBtn = (Button) v.findViewById(R.id.searchweblinksemptybtn);
        searchWorksheetBtn = (Button) v.findViewById(R.id.searchworksheetsemptybtn);
        searchQuestionsBtn = (Button) v.findViewById(R.id.searchquestionsemptybtn);
        // The integer resource is used directly as a visibility value, so it must hold one of
        // View.VISIBLE (0), View.INVISIBLE (4) or View.GONE (8).
        searchWorksheetBtn.setVisibility(getResources().getInteger(R.integer.enable_book_content_button));
        searchQuestionsBtn.setVisibility(getResources().getInteger(R.integer.enable_book_content_button));
        addWebLinksBtn.setOnClickListener(this);
        searchRelatedRefsBtn.setOnClickListener(this);
        searchWorksheetBtn.setOnClickListener(this);
        searchQuestionsBtn.setOnClickListener(this);

    }

    /**
     * param1 is the comma-delimited string of seen resources that is later given to the adapter
     * and compared in refreshList; param2 is only stored.
     */
    public static WebLinksFragment newInstance(String param1, String param2) {
        WebLinksFragment fragment = new WebLinksFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    private void searchRelatedRefs(String refString) {
        // A usable chapter description wins over the button pressed: related refs, worksheets and
        // questions all search for the description alone, URL-encoded, e.g.
        // "...search?q=Light%20and%20reflection", with no "worksheets" or question-paper suffix.
        if (this.chapterDesc != null && !this.chapterDesc.isEmpty() && !this.chapterDesc.equalsIgnoreCase("null")) {
            generalQuery = "https://www.google.com/search?q=" + Uri.encode(this.chapterDesc);
            Intent weblinkRef = new Intent(getActivity(), WebLinkResourceWebView.class);
            weblinkRef.putExtra("search_query", generalQuery);
            weblinkRef.putExtra("chapterId", mChapterId);
            weblinkRef.putExtra("chapterName", chapterName);
            weblinkRef.putExtra("resourceContext", "web");
            weblinkRef.putExtra("shopView", mShopView);
            weblinkRef.putExtra("intent", "webref");
            weblinkRef.putExtra("bookId", mbookId);
            weblinkRef.putExtra("chapDesc", this.chapterDesc);
            weblinkRef.putExtra("level", mLevel);
            weblinkRef.putExtra("grade", mGrade);
            weblinkRef.putExtra("subject", mSubject);
            weblinkRef.putExtra("syllabus", mSyllabus);
            startActivity(weblinkRef);
        } else {
            if (refString.equalsIgnoreCase("related refs")) {
                generalQuery = "https://www.google.com/search?q=";
                if (mLevel != null && !mLevel.isEmpty() && !mLevel.equalsIgnoreCase("null")) {
                    if (mLevel.equalsIgnoreCase("school")) {
                        if (mGrade != null && !mGrade.isEmpty() && !mGrade.equalsIgnoreCase("null")) {
                            generalQuery = generalQuery + "Class " + mGrade + " ";
                        }
                        if (mSubject != null && !mSubject.isEmpty() && !mSubject.equalsIgnoreCase("null")) {
                            generalQuery = generalQuery + mSubject + " ";
                        }
                        if (chapterName != null && !chapterName.isEmpty() && !chapterName.equalsIgnoreCase("null")) {
                            generalQuery = generalQuery + chapterName + " ";
                        }
                        if (mSyllabus != null && !mSyllabus.isEmpty() && !mSyllabus.equalsIgnoreCase("null")) {
                            generalQuery = generalQuery + mSyllabus + " ";
                        }
                        generalQuery = generalQuery + "solutions";
                    } else {
                        if (mSyllabus != null && !mSyllabus.isEmpty() && !mSyllabus.equalsIgnoreCase("null")) {
                            generalQuery = generalQuery + mSyllabus + " ";
                        }
                        if (mGrade != null && !mGrade.isEmpty() && !mGrade.equalsIgnoreCase("null")) {
                            generalQuery = generalQuery + mGrade + " ";
                        }
                        if (mSubject != null && !mSubject.isEmpty() && !mSubject.equalsIgnoreCase("null")) {
                            generalQuery = generalQuery + mSubject + " ";
                        }
                        if (chapterName != null && !chapterName.isEmpty() && !chapterName.equalsIgnoreCase("null")) {
                            generalQuery = generalQuery + chapterName;
                        }
                    }
                } else {
                    if (mSyllabus != null && !mSyllabus.isEmpty() && !mSyllabus.equalsIgnoreCase("null")) {
                        generalQuery = generalQuery + mSyllabus + " ";
                    }
                    if (mGrade != null && !mGrade.isEmpty() && !mGrade.equalsIgnoreCase("null")) {
                        generalQuery = generalQuery + mGrade + " ";
                    }
                    if (mSubject != null && !mSubject.isEmpty() && !mSubject.equalsIgnoreCase("null")) {
                        generalQuery = generalQuery + mSubject + " ";
                    }
                    if (chapterName != null && !chapterName.isEmpty() && !chapterName.equalsIgnoreCase("null")) {
                        generalQuery = generalQuery + chapterName;
                    }
                }
                Log.d(TAG, "general search query: " + generalQuery);
                // These extras are the same as in the description branch and the other two
                // searches; only the search_query value differs between them.
                Intent weblinkRef = new Intent(getActivity(), WebLinkResourceWebView.class);
                weblinkRef.putExtra("search_query", generalQuery);
                weblinkRef.putExtra("chapterId", mChapterId);
                weblinkRef.putExtra("chapterName", chapterName);
                weblinkRef.putExtra("resourceContext", "web");
                weblinkRef.putExtra("shopView", mShopView);
                weblinkRef.putExtra("intent", "webref");
                weblinkRef.putExtra("bookId", mbookId);
                weblinkRef.putExtra("chapDesc", this.chapterDesc);
                weblinkRef.putExtra("level", mLevel);
                weblinkRef.putExtra("grade", mGrade);
                weblinkRef.putExtra("subject", mSubject);
                weblinkRef.putExtra("syllabus", mSyllabus);
                startActivity(weblinkRef);
            } else if (refString.equalsIgnoreCase("worksheets")) {
                worksheets = "https://www.google.com/search?q=";
                if (mLevel != null && !mLevel.isEmpty() && !mLevel.equalsIgnoreCase("null")) {
                    if (mLevel.equalsIgnoreCase("school")) {
                        if (mGrade != null && !mGrade.isEmpty() && !mGrade.equalsIgnoreCase("null")) {
                            worksheets = worksheets + "Class " + mGrade + " ";
                        }
                        if (mSubject != null && !mSubject.isEmpty() && !mSubject.equalsIgnoreCase("null")) {
                            worksheets = worksheets + mSubject + " ";
                        }
                        if (chapterName != null && !chapterName.isEmpty() && !chapterName.equalsIgnoreCase("null")) {
                            worksheets = worksheets + chapterName + " ";
                        }
                        if (mSyllabus != null && !mSyllabus.isEmpty() && !mSyllabus.equalsIgnoreCase("null")) {
                            worksheets = worksheets + mSyllabus + " ";
                        }
                    } else {
                        if (mSyllabus != null && !mSyllabus.isEmpty() && !mSyllabus.equalsIgnoreCase("null")) {
                            worksheets = worksheets + mSyllabus + " ";
                        }
                        if (mGrade != null && !mGrade.isEmpty() && !mGrade.equalsIgnoreCase("null")) {
                            worksheets = worksheets + mGrade + " ";
                        }
                        if (mSubject != null && !mSubject.isEmpty() && !mSubject.equalsIgnoreCase("null")) {
                            worksheets = worksheets + mSubject + " ";
                        }
                        if (chapterName != null && !chapterName.isEmpty() && !chapterName.equalsIgnoreCase("null")) {
                            worksheets = worksheets + chapterName + " ";
                        }
                    }
                } else {
                    if (mSyllabus != null && !mSyllabus.isEmpty() && !mSyllabus.equalsIgnoreCase("null")) {
                        worksheets = worksheets + mSyllabus + " ";
                    }
                    if (mGrade != null && !mGrade.isEmpty() && !mGrade.equalsIgnoreCase("null")) {
                        worksheets = worksheets + mGrade + " ";
                    }
                    if (mSubject != null && !mSubject.isEmpty() && !mSubject.equalsIgnoreCase("null")) {
                        worksheets = worksheets + mSubject + " ";
                    }
                    if (chapterName != null && !chapterName.isEmpty() && !chapterName.equalsIgnoreCase("null")) {
                        worksheets = worksheets + chapterName + " ";
                    }
                }
                worksheets = worksheets + "'worksheets\u2019";
                Log.d(TAG, "worksheet search query: " + worksheets);
                Intent worksheetRef = new Intent(getActivity(), WebLinkResourceWebView.class);
                worksheetRef.putExtra("search_query", worksheets);
                worksheetRef.putExtra("chapterId", mChapterId);
                worksheetRef.putExtra("chapterName", chapterName);
                worksheetRef.putExtra("resourceContext", "web");
                worksheetRef.putExtra("shopView", mShopView);
                worksheetRef.putExtra("intent", "webref");
                worksheetRef.putExtra("bookId", mbookId);
                worksheetRef.putExtra("chapDesc", this.chapterDesc);
                worksheetRef.putExtra("level", mLevel);
                worksheetRef.putExtra("grade", mGrade);
                worksheetRef.putExtra("subject", mSubject);
                worksheetRef.putExtra("syllabus", mSyllabus);
                startActivity(worksheetRef);
            } else if (refString.equalsIgnoreCase("questions")) {
                questions = "https://www.google.com/search?q=";
                if (mLevel != null && !mLevel.isEmpty() && !mLevel.equalsIgnoreCase("null")) {
                    if (mLevel.equalsIgnoreCase("school")) {
                        if (mGrade != null && !mGrade.isEmpty() && !mGrade.equalsIgnoreCase("null")) {
                            questions = questions + "Class " + mGrade + " ";
                        }
                        if (mSubject != null && !mSubject.isEmpty() && !mSubject.equalsIgnoreCase("null")) {
                            questions = questions + mSubject + " ";
                        }
                        if (chapterName != null && !chapterName.isEmpty() && !chapterName.equalsIgnoreCase("null")) {
                            questions = questions + chapterName + " ";
                        }
                        if (mSyllabus != null && !mSyllabus.isEmpty() && !mSyllabus.equalsIgnoreCase("null")) {
                            questions = questions + mSyllabus + " ";
                        }
                    } else {
                        if (mSyllabus != null && !mSyllabus.isEmpty() && !mSyllabus.equalsIgnoreCase("null")) {
                            questions = questions + mSyllabus + " ";
                        }
                        if (mGrade != null && !mGrade.isEmpty() && !mGrade.equalsIgnoreCase("null")) {
                            questions = questions + mGrade + " ";
                        }
                        if (mSubject != null && !mSubject.isEmpty() && !mSubject.equalsIgnoreCase("null")) {
                            questions = questions + mSubject + " ";
                        }
                        if (chapterName != null && !chapterName.isEmpty() && !chapterName.equalsIgnoreCase("null")) {
                            questions = questions + chapterName + " ";
                        }
                    }
                } else {
                    if (mSyllabus != null && !mSyllabus.isEmpty() && !mSyllabus.equalsIgnoreCase("null")) {
                        questions = questions + mSyllabus + " ";
                    }
                    if (mGrade != null && !mGrade.isEmpty() && !mGrade.equalsIgnoreCase("null")) {
                        questions = questions + mGrade + " ";
                    }
                    if (mSubject != null && !mSubject.isEmpty() && !mSubject.equalsIgnoreCase("null")) {
                        questions = questions + mSubject + " ";
                    }
                    if (chapterName != null && !chapterName.isEmpty() && !chapterName.equalsIgnoreCase("null")) {
                        questions = questions + chapterName + " ";
                    }
                }
                questions = questions + "'previous year question papers'";
                Log.d(TAG, "questions search query: " + questions);
                Intent questionRef = new Intent(getActivity(), WebLinkResourceWebView.class);
                questionRef.putExtra("search_query", questions);
                questionRef.putExtra("chapterId", mChapterId);
                questionRef.putExtra("chapterName", chapterName);
                questionRef.putExtra("resourceContext", "web");
                questionRef.putExtra("shopView", mShopView);
                questionRef.putExtra("intent", "webref");
                questionRef.putExtra("bookId", mbookId);
                questionRef.putExtra("chapDesc", this.chapterDesc);
                questionRef.putExtra("level", mLevel);
                questionRef.putExtra("grade", mGrade);
                questionRef.putExtra("subject", mSubject);
                questionRef.putExtra("syllabus", mSyllabus);
                startActivity(questionRef);
            }

        }

    }

    /**
     * Called by the adapter with a row position. Seen resources are kept as one comma-delimited
     * string, so the test wraps the id in commas: ",12," does not match inside ",123,". The
     * listener hears onResourceClicked only the first time a resource is seen.
     */
    public void listViewShowClicked(int pos){
        WonderPrefs mWonederPrefs = Mellevo.getInstance().getWonderPrefs();
        try {
            if(!mWonederPrefs.getSeenResources().contains(","+quizList.get(pos)+",")){
                mWonederPrefs.addSeenResource(quizList.get(pos));
                mListener.onResourceClicked("Reference Web Links", false);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed updating used resources", e);
        } finally {
            if(!mWonederPrefs.getSeenResources().contains(","+quizList.get(pos)+",")){
                mWonederPrefs.addSeenResource(quizList.get(pos));
            }
        }

        // QA rows post a "learn" usage log and open the practice screen. The quizId extra is the
        // link-list entry at the same position, while resId is the resource id.
        if(quizTypeList.get(pos).equalsIgnoreCase("QA")){
            HashMap<String, String> usageMap = new HashMap<>();
            usageMap.put("id",quizList.get(pos));
            usageMap.put("resId",quizList.get(pos));
            usageMap.put("fromTab","weblinks");
            usageMap.put("actionName","learn");
            usageMap.put("viewFrom","");
            RequestHelper requestHelper = new RequestHelper();
            requestHelper.postUserLog(usageMap);

            Intent openPlayer = new Intent(mContext, PracticeActivity.class);
            openPlayer.putExtra("activityType", titleList.get(pos));
            openPlayer.putExtra("bookId", mbookId);
            openPlayer.putExtra("chapterid",mChapterId);
            openPlayer.putExtra("quizId", mWebLinkList[pos]);
            openPlayer.putExtra("shopview", mShopView);
            openPlayer.putExtra("quizType", "QA");
            openPlayer.putExtra("resId", quizList.get(pos));
            openPlayer.putExtra("pageContext", "learn");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                openPlayer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(openPlayer);
        } else {
            // Non-QA rows post a "view" usage log before the network check, so the view is logged
            // even when offline and the no-network dialog follows.
            if (!fabOpen) {
                NetworkChecker nChecker = new NetworkChecker();
                HashMap<String, String> usageMap = new HashMap<>();
                usageMap.put("id",quizList.get(pos));
                usageMap.put("resId",quizList.get(pos));
                usageMap.put("fromTab","weblinks");
                usageMap.put("actionName","view");
                usageMap.put("viewFrom","");
                RequestHelper requestHelper = new RequestHelper();
                requestHelper.postUserLog(usageMap);

                if (nChecker.isNetworkAvailable(mContext)) {
                    // A null or empty link array opens nothing.
                    if (mWebLinkList != null && mWebLinkList.length > 0){
                        String weblinkUrl = mWebLinkList[pos];
                        Log.d(TAG, "Weblink: " + weblinkUrl);
                        if (!weblinkUrl.contains("http") && !weblinkUrl.contains("https"))
                            weblinkUrl = "http://" + weblinkUrl;
                        if (weblinkUrl.contains("http#")) {
                            weblinkUrl = weblinkUrl.replaceAll("http#", "http:");
                        } else if (weblinkUrl.contains("https#")) {
                            weblinkUrl = weblinkUrl.replaceAll("https#", "https:");
                        }
                        Intent wl = new Intent(getActivity(), WebLinkResourceWebView.class);
                        wl.putExtra("resourceUrl_View", weblinkUrl);
                        wl.putExtra("shopView", mShopView);
                        wl.putExtra("intent", "webref");
                        // The row is marked used in the adapter before the web view opens.
                        mAdapter.setUsedResStr(pos);
                        startActivity(wl);
                    }

                } else {
                    showNoNetDialog("view");
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; otherwise attaching throws, so this fragment can
        // only sit in activities that do.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View view) {
        // The empty-state buttons check the network first and, when offline, show the "add" dialog
        // even for the three searches. The menu ids call straight through without any network
        // check.
        int id = view.getId();
        NetworkChecker nCheckerRef = new NetworkChecker();
        switch (id) {
            case R.id.addweblinkemptybtn:
                if (nCheckerRef.isNetworkAvailable(mContext)) {
                    mListener.addRelatedWebRef();
                } else {
                    showNoNetDialog("add");
                }
                break;
            case R.id.searchweblinksemptybtn:
                if (nCheckerRef.isNetworkAvailable(mContext)) {
                    searchRelatedRefs("related refs");
                } else {
                    showNoNetDialog("add");
                }
                break;
            case R.id.searchworksheetsemptybtn:
                if (nCheckerRef.isNetworkAvailable(mContext)) {
                    searchRelatedRefs("worksheets");
                } else {
                    showNoNetDialog("add");
                }
                break;
            case R.id.searchquestionsemptybtn:
                if (nCheckerRef.isNetworkAvailable(mContext)) {
                    searchRelatedRefs("questions");
                } else {
                    showNoNetDialog("add");
                }
                break;
            case R.id.menu_add_weblink:
                mListener.addRelatedWebRef();
                break;
            case R.id.menu_search_refs:
                searchRelatedRefs("related refs");
                break;
            case R.id.menu_search_worksheets:
                searchRelatedRefs("worksheets");
                break;
            case R.id.menu_search_questions:
                searchRelatedRefs("questions");
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // param1 becomes usedResStr. Without arguments it stays null, and refreshList needs it
        // non-null.
        if (getArguments() != null) {
            mParam2 = getArguments().getString("param2");
            usedResStr = getArguments().getString("param1");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_weblinks_layout, container, false);
        init(v);
        return v;
    }

    /**
     * Passes the resource id and the row's title at this position to the host.
     */
    public void onDeleteItemClicked(int pos){
        mListener.deleteResource(quizList.get(pos),titleList.get(pos));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads with the last chapter number and local flag, then clears the flag so a later
        // resume does not reload again.
        if (webLinkRefresh) {
            mListener.onRequestData(mChapterNo, webLinkLocal);
            webLinkRefresh = false;
        }
    }

    /**
     * Shares with an empty topic name and question name and a fixed resource type, using the id
     * and link at this position.
     */
    public void onShareItemClicked(int pos){
        mListener.shareResource(mbookId,mChapterId,"",quizList.get(pos),mWebLinkList[pos],"Reference Web Links","");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Entry point for data from the host; the views from init must already exist. Either branch
     * stores the chapter context for the searches and the add flow.
     */
    public void onWebLinkRequest(List<String> titleList, List<String> weblinksList, String mSyllabusRef,
                                 String mGradeRef, String mSubjectRef, String mLevelRef,
                                 String mChapRef, String mChapId, String mBookId, String mChapNo,
                                 List<String> quizIds, List<String> quizTypeList,
                                 List<Boolean> sharableList, String chapterDesc, boolean mShopView) {
        // Both lists must be non-empty to show rows: a filled title list with an empty link list
        // still shows the empty state. That path keeps any earlier lists, link array and adapter
        // as they were.
        if (titleList == null || weblinksList == null || titleList.size() == 0 || weblinksList.size() == 0) {
            mWeblinkRecyclerView.setVisibility(View.GONE);
            webLinkAddHelpText.setVisibility(View.GONE);
            webLinkAddSearchLayout.setVisibility(View.VISIBLE);
            this.chapterName = mChapRef;
            this.mSyllabus = mSyllabusRef;
            this.mGrade = mGradeRef;
            this.mSubject = mSubjectRef;
            this.mLevel = mLevelRef;
            this.mChapterId = mChapId;
            this.chapterDesc = chapterDesc;
            this.mbookId = mBookId;
            this.mChapterNo = mChapNo;
            this.mShopView = mShopView;
            mSelectedChapterName.setText(this.chapterName);
        } else {
            mWeblinkRecyclerView.setVisibility(View.VISIBLE);
            webLinkAddSearchLayout.setVisibility(View.GONE);
            webLinkAddHelpText.setVisibility(View.VISIBLE);
            this.chapterName = mChapRef;
            this.mSyllabus = mSyllabusRef;
            this.mGrade = mGradeRef;
            this.chapterDesc = chapterDesc;
            this.mSubject = mSubjectRef;
            this.mLevel = mLevelRef;
            this.mChapterId = mChapId;
            this.mbookId = mBookId;
            this.sharableList = sharableList;
            this.mChapterNo = mChapNo;
            this.mShopView = mShopView;
            this.titleList = titleList;
            this.quizList = quizIds;
            this.quizTypeList = quizTypeList;

            mSelectedChapterName.setText(this.chapterName);
            mWeblinkRecyclerView.setLayoutManager(mLayoutManager);
            // The links are copied into the array by position. quizIds, quizTypeList and
            // sharableList are expected to match weblinksList in length, since one position
            // indexes all of them.
            mWebLinkList = new String[weblinksList.size()];
            for (int j = 0; j < weblinksList.size(); j++) {
                mWebLinkList[j] = weblinksList.get(j);
            }

            // A new adapter replaces the old one on every non-empty call. It gets this fragment
            // for its click callbacks and the seen-resources string for marking rows.
            mAdapter = new ChapterWebLinksAdapter(mContext, this.titleList, weblinksList, this.quizTypeList, quizIds, sharableList,usedResStr,this);
            mWeblinkRecyclerView.setAdapter(mAdapter);
        }

    }

    /**
     * Reads the current seen-resources string from prefs and pushes it to the adapter only when it
     * differs, ignoring case, from the stored one. mAdapter is still null until the first
     * non-empty list, so nothing is pushed before then.
     */
    public void refreshList(){
        WonderPrefs mWonederPrefs = Mellevo.getInstance().getWonderPrefs();
        if(!usedResStr.equalsIgnoreCase(mWonederPrefs.getSeenResources())) {
            usedResStr = mWonederPrefs.getSeenResources();
            if (mAdapter != null) {
                mAdapter.updateUsedResStr(usedResStr);
            }
        }
    }

    /**
     * "add" shows "Adding solutions will work only when you are online." "view" shows two lines:
     * "Solutions will not be downloaded with the book." and "Solutions will work only when you are
     * online." null or any other value shows nothing. From API 22 (LOLLIPOP_MR1) the
     * device-default light alert theme is used.
     */
    public void showNoNetDialog(String s) {
        android.app.AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            builder = new AlertDialog.Builder(mContext, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(mContext);
        }
        if (s != null) {
            if (s.equalsIgnoreCase("add")) {
                builder.setTitle("No Internet")
                        .setMessage("Adding "+getSolutionsOrWeblinks(false)+" will work only when you are online.")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(false)
                        .show();
            } else if (s.equalsIgnoreCase("view")) {
                builder.setTitle("No Internet")
                        .setMessage(getSolutionsOrWeblinks(true)+" will not be downloaded with the book." + "\n"+
                                        getSolutionsOrWeblinks(true)+" will work only when you are online.")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(false)
                        .show();
            }

        }
    }

    /**
     * true gives the capitalised form for the start of a sentence; false gives the lower-case form
     * for use mid-sentence.
     */
    private String getSolutionsOrWeblinks(boolean firstCapital) {
        if (firstCapital) {
            return "Solutions";
        } else return "solutions";
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * listViewShowClicked calls onResourceClicked with fetchContentList false, and only on the
         * first view of a resource.
         */
        public void onResourceClicked(String resName, boolean fetchContentList);
        public void shareResource(String bookId, String topicId,String topicName, String resId, String resLink,
                                  String resType,String questionName);
        public void deleteResource(String resId,String resType);
        public void addRelatedWebRef();


        void getContentList();
        void onFragmentInteraction(Uri uri);
        /**
         * Called from onResume when webLinkRefresh is set and after a successful upload, with the
         * last chapter number and the current webLinkLocal.
         */
        void onRequestData(String chapterNo, boolean local);
    }


    /**
     * Reports item taps on a RecyclerView. The gesture detector returns true only for a completed
     * single tap, so onItemClick fires on tap-up. Returning false from the intercept lets the
     * RecyclerView and its children still get every touch.
     */
    public static class WeblinkRecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        private final OnItemClickListener mListener;

        GestureDetector mGestureDetector;

        public interface OnItemClickListener {
            public void onItemClick(View view, int position);
        }

        WeblinkRecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            // getChildAdapterPosition can return RecyclerView.NO_POSITION, which is passed on to
            // the listener as is.
            if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }


    /**
     * An inner class, so it needs an enclosing fragment instance; it also reads the static
     * mContext for its error text.
     */
    public class AddWebRefDialog {
        EditText webLinkUrlEditText;
        EditText webLinkTitleEditText;
        TextView addWebLinkBtn;
        TextView cancelWebLinkBtn;
        String webLinkUrl;

        /**
         * The title field is hidden, so the user only enters a URL and the title is fetched from
         * the page. An empty field gets an error and the dialog stays open. Otherwise
         * RetrieveWebLinkTitle runs, and that task dismisses the dialog on its success paths.
         * Cancel, a back press or a touch outside closes the dialog without adding anything.
         */
        public void showDialog(Activity activity) {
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


            addWebLinkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (webLinkUrlEditText.getText().toString().isEmpty()) {
                        webLinkUrlEditText.setError(mContext.getResources().getString(R.string.revision_cannot_be_empty));
                        return;
                    }
                    webLinkUrl = webLinkUrlEditText.getText().toString();
                    new RetrieveWebLinkTitle(dialog, webLinkUrlEditText).execute(webLinkUrl);
                }
            });

            cancelWebLinkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Second stage of the add flow: it fetches the page title again, then uploads the link to the
     * server and reports the outcome on the UI thread.
     */
    private class RetrieveWebLinkTitleTask extends AsyncTask<String, Void, JSONObject> {

        private Exception exception;

        protected JSONObject doInBackground(String... urls) {
            try {
                String url = urls[0];
                Log.d(TAG, "web ref link: " + url);
                // A null URL or a search-results URL returns null before any network call, which
                // onPostExecute shows as an invalid URL.
                if (url == null || url.contains("www.google.com/search?")) {
                    return null;
                }
                // A page that cannot be fetched or parsed keeps an empty title, so the link is
                // still uploaded under the chapter name.
                String webLinkTitle = "";
                try {
                    Document doc = Jsoup.connect(url).get();
                    // attr() on the og:title matches returns the content of the first match that
                    // has it, or "" when none do. Then the page title is used, and an empty
                    // result falls back to the chapter name below.
                    Elements titleOGTags = doc.select("meta[property=og:title]");
                    if (titleOGTags != null && !titleOGTags.attr("content").isEmpty()) {
                        webLinkTitle = titleOGTags.attr("content");
                        Log.d(TAG, "web ref link title: " + webLinkTitle);
                    } else {
                        webLinkTitle = doc.title();
                        Log.d(TAG, "web ref link title: " + webLinkTitle);
                    }
                } catch (Exception e) {
                    this.exception = e;
                }
                HashMap<String, String> data = new HashMap<>();
                data.put("link", url);
                data.put("resourceType", "Reference Web Links");
                data.put("chapterId", mChapterId);
                // Titles over 50 characters are cut to their first 50, so an 80-character title
                // keeps characters 0 to 49; shorter titles pass unchanged.
                if (webLinkTitle != null && !webLinkTitle.equalsIgnoreCase("") && webLinkTitle.length() > 50) {
                    webLinkTitle = webLinkTitle.substring(0, 50);
                }
                if (webLinkTitle != null && !webLinkTitle.equalsIgnoreCase("")) {
                    data.put("resourceName", webLinkTitle);
                } else {
                    data.put("resourceName", chapterName);
                }
                data.put("from", "app");
                data.put("siteId", WonderPublishApp.siteId);
                // POSTs link, type, chapter id, resource name, source "app" and site id to the
                // add-link endpoint; run is called on this background thread before the response
                // is read. The response is also kept in the outer respJson field.
                WpHttpClient wpHttpClient = new WpHttpClient(ApiEndpoints.ADD_LINK, data, "POST");
                wpHttpClient.run();
                respJson = wpHttpClient.getResponse();
                Log.e(TAG, "respJson: "+respJson);

                if (respJson != null) {
                    return respJson;
                } else {
                    return new JSONObject();
                }

            } catch (Exception e) {
                this.exception = e;

                return null;
            }
        }

        protected void onPostExecute(JSONObject resResponse) {

            // null means the URL was rejected or the request threw, shown as an invalid URL. An
            // empty object means the server gave no response. Only a response with "resId" counts
            // as success and triggers a reload.
            if (resResponse == null) {
                Toast.makeText(getActivity(), R.string.invalid_url, Toast.LENGTH_SHORT).show();
            } else if (resResponse.length() < 1) {
                Utils.showErrorToast(getActivity(), -1);
            } else if (resResponse.has("resId")) {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "ResId: " + resResponse.getString("resId"));
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "add_solution");
                    mFirebaseAnalytics.logEvent("Add_Solution_Clicked", bundle);
                    Toast.makeText(getActivity(), R.string.solution_added_to_chapter, Toast.LENGTH_SHORT).show();
                    mListener.onRequestData(mChapterNo, webLinkLocal);
                } catch (JSONException e) {
                    Log.e(TAG, "JSONException", e);
                }
            }
        }
    }

    /**
     * First stage of the add flow: it fetches the page title in the background. A fetch or parse
     * failure returns a null title, but onPostExecute still validates the URL kept in webLink.
     */
    private class RetrieveWebLinkTitle extends AsyncTask<String, Void, String> {

        private Exception exception;
        Dialog dialog;
        EditText webLinkUrlEditText;
        String webLink;


        RetrieveWebLinkTitle(Dialog dialog, EditText webLinkUrlEditText) {
            this.dialog = dialog;
            this.webLinkUrlEditText = webLinkUrlEditText;
        }

        @Override
        protected String doInBackground(String... urls) {
            String webLinkTitle = null;
            try {
                String url = urls[0];
                // Saved before any check so onPostExecute can validate it even when the fetch
                // fails.
                webLink = url;
                if (url == null || url.contains("www.google.com/search?")) {
                    return null;
                }
                Document doc = Jsoup.connect(webLink).get();
                Elements titleOGTags = doc.select("meta[property=og:title]");

                if (titleOGTags != null && !titleOGTags.attr("content").isEmpty()) {
                    webLinkTitle = titleOGTags.attr("content");
                    Log.d(TAG, "web ref link title: " + webLinkTitle);
                } else {
                    webLinkTitle = doc.title();
                    Log.d(TAG, "web ref link title: " + webLinkTitle);
                }

            } catch (Exception e) {
                this.exception = e;
                return null;
            }
            return webLinkTitle;
        }

        protected void onPostExecute(String webLinkTitle) {
            // A URL that fails Patterns.WEB_URL gets an error on the field, and the dialog stays
            // open with nothing stored or uploaded. With cached details for this chapter, a local
            // entry is appended before the upload; without them, only the upload runs.
            if (Patterns.WEB_URL.matcher(webLink).matches()) {
                WonderPrefs mPrefs = WonderPrefs.getInstance(Mellevo.getInstance().getContext());
                String json = mPrefs.getUserChaptersDetails(mChapterId);
                if (json != null && !json.isEmpty()) {
                    try {
                        // In the cached path, a search-results URL that passed the pattern gets a
                        // toast, and the dialog stays open. In the uncached path the same URL goes
                        // to the upload task, which returns null and shows the invalid-URL toast.
                        if (webLink == null || webLink.contains("www.google.com/search?")) {
                            Toast.makeText(mContext, "URL not valid", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        JSONObject jsonObject = null;
                        jsonObject = new JSONObject(json);
                        // Cached details without a "results" array end here silently: no local
                        // entry, no upload, and the dialog stays open.
                        if (!jsonObject.has("results")) {
                            return;
                        }
                        JSONArray results = jsonObject.getJSONArray("results");
                        // The local entry has an empty id; its other fields come from the static
                        // chapter context set by the last onWebLinkRequest call.
                        JSONObject quiz = new JSONObject();
                        quiz.put("id", "");
                        quiz.put("topicId", mChapterId);
                        quiz.put("resType", "Reference Web Links");
                        quiz.put("resLink", webLink);
                        try {
                            quiz.put("resName", webLinkTitle);
                        } catch (Exception e) {
                            quiz.put("resName", chapterName);
                        }
                        quiz.put("dateCreated", new Date().toString());
                        quiz.put("topicName", chapterName);
                        quiz.put("syllabus", mSyllabus);
                        quiz.put("grade", mGrade);
                        quiz.put("subject", mSubject);
                        quiz.put("sharing", "createdbyuser");
                        quiz.put("chapterDesc", chapterDesc);
                        quiz.put("bookId", mbookId);
                        quiz.put("fileType", "");
                        quiz.put("level", mLevel);
                        quiz.put("eBook", "");
                        results.put(quiz);
                        String updatedResultJSON = jsonObject.toString();
                        // The whole updated JSON is written back under the chapter id.
                        // webLinkLocal is then set true, so the reload after a successful upload
                        // passes true.
                        mPrefs.setUserChaptersDetails(mChapterId, updatedResultJSON);
                        Toast.makeText(mContext, "Solution added to chapter", Toast.LENGTH_SHORT).show();
                        webLinkLocal = true;
                        // The upload starts only after the local write succeeds, and the dialog
                        // closes after it starts; a JSONException earlier leaves the dialog open
                        // and uploads nothing.
                        new RetrieveWebLinkTitleTask().execute(webLink);
                        dialog.dismiss();
                    } catch (JSONException e) {
                        Log.e(TAG, "JSON Exception while adding video", e);
                        return;
                    }
                } else {
                    // No cached details: webLinkLocal is cleared and only the upload runs.
                    webLinkLocal = false;
                    new RetrieveWebLinkTitleTask().execute(webLink);
                    dialog.dismiss();
                }
            } else {
                webLinkUrlEditText.setError(getString(R.string.enter_valid_url));
                return;
            }
        }
    }
}
