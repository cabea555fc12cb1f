/*
 * Shows a chapter's activities in a RecyclerView and passes share taps on to the hosting activity,
 * which must implement OnFragmentInteractionListener or attaching fails. Calls must follow this
 * order: newInstance puts a seen-resources string and a flag into the arguments, onCreate copies
 * them into static fields, and onCreateView runs init to bind the views. After that, setupResIds
 * supplies the model list, and onActivityRequest builds the adapter from it. The views, context
 * and argument values live in static fields, so every instance shares them and the most recent
 * instance to run those callbacks overwrites them. refreshList keeps the seen-resources string in
 * step with preferences.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.prefs.WonderPrefs;
import com.android.wslibrary.models.ChapterElementsModel;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.SnackbarHelper;
import com.mellevo.wonderpublish.views.adapters.BookChapterTestAdapter;

import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Activities to be handled here
 * Use the {@link ChapterActivitiesFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ChapterActivitiesFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private final static String TAG = "ActivityFrag";

    private List<String> mActivityResIds;
    private List<String> quizIds;

    /**
     * Flag from ARG_PARAM2 that is handed to the adapter. Being static, the last onCreate that
     * found arguments sets it for all instances.
     */
    private static Boolean mContextValue;
    private SnackbarHelper customSnackBar;
    private boolean isTest;

    private BookChapterTestAdapter mAdapter;
    /**
     * These static view fields are filled by init. onActivityRequest reads them without a null
     * check, so it needs onCreateView to have run first.
     */
    private static TextView mSelectedChapterName;
    /**
     * Seen-resources string that starts as ARG_PARAM1 and is replaced by refreshList when
     * preferences differ. The adapter receives it at construction and through updateUsedResStr.
     */
    private static String usedResStr;
    private static Context mContext;
    private static RecyclerView mActivityRecyclerView;
    private static RecyclerView.LayoutManager mLayoutManager;
    /**
     * List supplied by setupResIds. It backs the adapter and is indexed directly by
     * onShareItemClicked, so it must be set before either is used.
     */
    private List<ChapterElementsModel> chapterElementsModelList;


    private OnFragmentInteractionListener mListener;

    public ChapterActivitiesFragment() {
        // Required empty public constructor
    }

    private void init(View view) {
        mContext = getActivity();
        mSelectedChapterName = (TextView) view.findViewById(R.id.bookchaptername);
        // The chapter name view is hidden here, although onActivityRequest still writes text into
        // it.
        mSelectedChapterName.setVisibility(View.GONE);
        mActivityRecyclerView = (RecyclerView) view.findViewById(R.id.chapteractivitylist);
        // The layout manager is only created here; onActivityRequest attaches it to the list.
        mLayoutManager = new LinearLayoutManager(mContext);
        mActivityRecyclerView.setHasFixedSize(true);
    }
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment ChapterActivitiesFragment.
     */
    public static ChapterActivitiesFragment newInstance(String param1, Boolean param2) {
        // param1 becomes usedResStr and param2 becomes mContextValue in onCreate. putBoolean
        // unboxes param2, so a null Boolean fails here.
        ChapterActivitiesFragment fragment = new ChapterActivitiesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putBoolean(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public SnackbarHelper getCustomSnackBar() {
        return customSnackBar;
    }

    /**
     * Builds a new adapter over chapterElementsModelList on every call and replaces the one before
     * it. It keeps quizids and shows chapterName.
     */
    public void onActivityRequest(List<String> activityCount, List<String> mTestIds, List<String> quizids,
                                  final String topicId, final int mChapterCount, final String chapterName) {
        this.quizIds = quizids;

        mSelectedChapterName.setText(chapterName);
        mActivityRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new BookChapterTestAdapter(mContext, chapterElementsModelList, mContextValue, usedResStr, this);
        mActivityRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        startTestSeriesCheck();
    }

    private void startTestSeriesCheck(){

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time if the host cannot receive callbacks, so later calls through
        // mListener can rely on the interface.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the fragment came from newInstance. Without them, the static
        // fields keep the values left by an earlier instance.
        if (getArguments() != null) {
            usedResStr = getArguments().getString(ARG_PARAM1);
            mContextValue = getArguments().getBoolean(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_chapter_activities, container, false);
        init(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // mAdapter stays null until onActivityRequest has run. Rebinding on resume picks up
            // changes made while the fragment was paused.
            if (null != mAdapter) {
                mAdapter.notifyDataSetChanged();
            }



        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * activityPos indexes chapterElementsModelList, so it must be a valid position in that list.
     * Both calls pass an empty categoryId, an empty result and the same share text, and differ
     * only in the last argument. For example, a start date of "null" sends "", while "2020-01-05"
     * is passed through as written.
     */
    public void onShareItemClicked(int activityPos) {
        if (mListener != null) {
            String testdate = chapterElementsModelList.get(activityPos).getTestStartDate();
            // A test start date counts as absent when it is null, empty or the literal text
            // "null". Only a present date is passed on with the share.
            if(testdate==null || testdate.isEmpty() || testdate.equals("null")) {

                mListener.shareResource(chapterElementsModelList.get(activityPos).getBookId(),
                        chapterElementsModelList.get(activityPos).getTopicId(), "",
                        chapterElementsModelList.get(activityPos).getId(), "",
                        "Multiple Choice Questions", "");
            }else{
                mListener.shareResource(chapterElementsModelList.get(activityPos).getBookId(),
                        chapterElementsModelList.get(activityPos).getTopicId(), "",
                        chapterElementsModelList.get(activityPos).getId(), "",
                        "Multiple Choice Questions", testdate);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void refreshList() {
        WonderPrefs sharedPrefs = Mellevo.getInstance().getWonderPrefs();
        // usedResStr must be non-null here, so the arguments must have carried ARG_PARAM1. The
        // adapter is updated only when the stored value really changes, compared without regard to
        // case, and only after the adapter exists.
        if (!usedResStr.equalsIgnoreCase(sharedPrefs.getSeenResources())) {
            usedResStr = sharedPrefs.getSeenResources();
            if (mAdapter != null) {
                mAdapter.updateUsedResStr(usedResStr);
            }
        }
    }

    public void setCustomSnackBar(SnackbarHelper customSnackBar) {
        this.customSnackBar = customSnackBar;
    }

    /**
     * Stores the data that onActivityRequest and onShareItemClicked read, so it has to be called
     * before them. The list is kept by reference, not copied.
     */
    public void setupResIds(List<String> mActResId, boolean isTest, List<ChapterElementsModel> chapterElementsModelList) {
        this.isTest = isTest;
        this.mActivityResIds = mActResId;
        this.chapterElementsModelList = chapterElementsModelList;

    }

    /**
     * Callbacks that the host activity must provide; only shareResource is called from this
     * fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        void getContentList();

        void shareResource(String bookID, String topicId, String categoryId, String contentId, String result, String shareText, String testDate);

    }
}
