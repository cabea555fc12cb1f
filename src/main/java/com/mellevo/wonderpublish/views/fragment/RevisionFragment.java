/*
 * Shows a chapter's revision sets in a list and lets the user open, edit, rename, share or delete
 * them, and also launches flash cards and MCQ practice for the chapter. The host activity must
 * implement both listener interfaces and push data in through onRevisionRequest. That method
 * stores the chapter id, quiz ids, set names and syllabus values in static fields, and the click
 * handlers index those fields by adapter position. Creating a set goes through a title dialog and
 * then AddRevisionActivity, and onActivityResult appends the returned set to the same lists. Views
 * are cleared in onDestroyView and the host references in onDetach.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.ChapterApi;
import com.android.wslibrary.chapter.RequestHelper;
import com.android.wslibrary.prefs.WonderPrefs;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.InternetConnectionChecker;
import com.mellevo.wonderpublish.views.ServerResponseProcessingEngine;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.activity.AddRevisionActivity;
import com.mellevo.wonderpublish.views.activity.BookContentActivity;
import com.mellevo.wonderpublish.views.activity.FlashCardActivity;
import com.mellevo.wonderpublish.views.activity.PracticeActivity;
import com.mellevo.wonderpublish.views.activity.RevisionActivity;
import com.mellevo.wonderpublish.views.adapters.RevisionRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RevisionFragment extends Fragment implements View.OnClickListener, RevisionRecyclerAdapter.onItemClicked{

    /**
     * Argument keys for the login and shop flags written by newInstance and read back in onCreate.
     */
    private static final String LOGIN_CHECK = "param1";
    private static final String SHOP_CHECK = "param2";
    /**
     * Request code used for both the create and the edit launch of AddRevisionActivity.
     */
    public static final int ADD_REVISION_REQUEST = 101;
    private static final String TAG = "RevisionFragment";

    private static Context mContext;
    private OnFragmentInteractionListener mListener;
    private noInternetListener internetListener;
    private static BookContentActivity activity;
    private static JSONObject keyValueJSONObject;
    /**
     * Boxed flags that are filled only from the arguments written by newInstance;
     * validateAddRevision unboxes them.
     */
    private Boolean isLoggedIn, isShop;
    private CardView flashCards, mcqCards;
    private static RecyclerView revisionRecyclerView;
    private static FloatingActionButton addRevisionFab;
    private static Button revisionBtn;
    private static RecyclerView.LayoutManager mLayoutManager;
    private static LinearLayout addRevisionLayout;
    private static RevisionRecyclerAdapter adapter;
    /**
     * isRename decides whether the dialog's OK button starts a new set or calls
     * updateRevisionName; cancel clears it.
     */
    private boolean isCreateRevision, isRename;
    private int renamePosition;
    /**
     * These fields are static, so every instance of this fragment shares them; quizIds, type,
     * syllabusList and sharableList are parallel lists and must stay the same length, because each
     * handler reads all of them with one adapter position.
     */
    private static List<String> titles, descriptions, syllabusList;
    private static String title, name;
    private static String description, bookId;
    private static String resourceId, quizId, quizType;
    /**
     * Once flash cards load this stays true until the view is rebuilt or the chapter changes, so
     * later taps reuse keyValueJSONObject instead of calling the server again.
     */
    private static boolean dataAvailable;
    private static List<Boolean> sharableList;
    private static List<String> type, quizIds;

    public RevisionFragment() {
        // Required empty public constructor
    }


    /**
     * Puts the two flags in the argument bundle so the framework restores them when it recreates
     * the fragment.
     */
    public static RevisionFragment newInstance(Boolean isLoggedIn, Boolean isShop) {
        RevisionFragment fragment = new RevisionFragment();
        Bundle args = new Bundle();
        args.putBoolean(LOGIN_CHECK, isLoggedIn);
        args.putBoolean(SHOP_CHECK, isShop);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getBoolean returns false for a missing key.
        if (getArguments() != null) {
            isLoggedIn = getArguments().getBoolean(LOGIN_CHECK);
            isShop = getArguments().getBoolean(SHOP_CHECK);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_revision, container, false);
        init(view);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    private void init(View view){
        keyValueJSONObject = null;
        dataAvailable = false;
        mContext = getActivity();
        flashCards = view.findViewById(R.id.flashCards);
        mcqCards = view.findViewById(R.id.mcqCards);
        revisionRecyclerView = view.findViewById(R.id.revisionSetRecyclerView);
        addRevisionFab = view.findViewById(R.id.addRevisionFab);
        // Both the FAB and the empty-state button start creation with an empty title; when
        // offline, the host is told which action was attempted through
        // netNotAvailable("add_revision").
        addRevisionFab.setOnClickListener(view1 -> {
            if (new InternetConnectionChecker().isNetworkConnected(mContext))
                validateAddRevision("");
            else internetListener.netNotAvailable("add_revision");
        });
        revisionBtn = view.findViewById(R.id.revisionBtn);
        revisionBtn.setOnClickListener(view12 -> {
            if (new InternetConnectionChecker().isNetworkConnected(mContext))
                validateAddRevision("");
            else internetListener.netNotAvailable("add_revision");
        });
        // activity is set in onAttach, which runs before onCreateView, so the layout manager is
        // built on the host activity.
        mLayoutManager = new LinearLayoutManager(activity);
        addRevisionLayout = view.findViewById(R.id.addRevisionLayout);

        flashCards.setOnClickListener(this);
        mcqCards.setOnClickListener(this);
    }

    /**
     * The guards run in order: login, then shop mode, then attachment, and the title dialog opens
     * only when all three pass. The argument prefills the dialog's text field.
     */
    public void validateAddRevision(String title){
        if (!isLoggedIn){
            Toast.makeText(activity, "Please login to avail this feature.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (isShop) {
            Toast.makeText(activity, "This feature is only available for books in your library.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (activity == null || !isAdded()) return;
        isRename = false;
        showTitleDialog(title);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only OnFragmentInteractionListener is tested; the same context is then cast to
        // noInternetListener and BookContentActivity, so the host must be all three or a
        // ClassCastException is thrown.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
            internetListener = (noInternetListener) context;
            activity = (BookContentActivity) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach these are null, so callbacks that arrive later find no host.
        mListener = null;
        internetListener = null;
        activity = null;
    }

    @Override
    public void onDestroyView() {
        // The views and the adapter are static, so nulling them releases the old view hierarchy; a
        // null adapter also makes onActivityResult build a new one.
        super.onDestroyView();
        flashCards = null;
        mcqCards = null;
        revisionRecyclerView = null;
        addRevisionFab = null;
        revisionBtn = null;
        mLayoutManager = null;
        addRevisionLayout = null;
        adapter = null;
    }

    @Override
    public void onClick(View view) {
        // Both cards act on resourceId, the chapter id last stored by onRevisionRequest.
        switch (view.getId()) {
            case R.id.flashCards:
                startFlashCards(getActivity(), resourceId);
                break;
            case R.id.mcqCards:
                startRevisionMCQ(resourceId);
                break;
        }
    }

    @Override
    public void onRevisionClicked(int position) {
        // Seen resources are kept as one comma-delimited string, and the id is wrapped in commas
        // so that, for example, "12" does not match inside ",112,".
        WonderPrefs wonderPrefs = Mellevo.getInstance().getWonderPrefs();
        try {
            if (!wonderPrefs.getSeenResources().contains("," + quizIds.get(position) + ",")) {
                wonderPrefs.addSeenResource(quizIds.get(position));
                // The host is notified only on the first view of a set, while its id is still
                // absent from the seen list.
                mListener.onResourceClicked("KeyValues", false);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed updating used resources", e);
        } finally {
            // The finally block records the id even when the listener call above threw, so the
            // seen list is updated either way.
            if (!wonderPrefs.getSeenResources().contains("," + quizIds.get(position) + ",")) {
                wonderPrefs.addSeenResource(quizIds.get(position));
            }
        }

        HashMap<String, String> paramsMap = new HashMap<>();
        // Both id and resId carry the quiz id in the view log.
        paramsMap.put("id", quizIds.get(position));
        paramsMap.put("resId", quizIds.get(position));
        paramsMap.put("fromTab", "revision");
        paramsMap.put("actionName", "revision");
        paramsMap.put("viewFrom", "");

        new RequestHelper().postUserLog(paramsMap);

        Intent intent = new Intent(activity, RevisionActivity.class);
        intent.putExtra("quizId", quizIds.get(position));
        intent.putExtra("type", type.get(position));
        // The type list holds the set names shown in the list, so it feeds both the type and the
        // title extras.
        intent.putExtra("title", type.get(position));
        intent.putExtra("chapterName", name);
        intent.putExtra("resId", quizIds.get(position));
        intent.putExtra("syllabus", syllabusList.get(position));
        intent.putExtra("chapterId", resourceId);
        activity.startActivity(intent);
    }

    @Override
    public void onMenuItemClicked(int menu, int clickedPosition) {
        switch (menu) {
            case R.id.edit:
                Intent intent = new Intent(activity, AddRevisionActivity.class);
                intent.putExtra("title", type.get(clickedPosition));
                intent.putExtra("resId", quizIds.get(clickedPosition));
                intent.putExtra("edit", true);
                intent.putExtra("chapterId", resourceId);
                intent.putExtra("type", type.get(clickedPosition));
                intent.putExtra("chapterName", name);
                intent.putExtra("syllabus", syllabusList.get(clickedPosition));
                // Started from the host activity with ADD_REVISION_REQUEST, so the result is
                // delivered to the host activity.
                activity.startActivityForResult(intent, ADD_REVISION_REQUEST);
                break;
            case R.id.rename:
                renamePosition = clickedPosition;
                // Set after the dialog opens, because validateAddRevision clears it.
                validateAddRevision(type.get(clickedPosition));
                isRename = true;
                break;
            case R.id.showshareview:
                activity.shareResource(bookId, resourceId, "", quizIds.get(clickedPosition), "", "KeyValues", "");
                break;
        }
    }

    @Override
    public void onDeleteClicked(int position) {
        // Deletion is delegated to the host; the local lists are not changed here.
        activity.deleteResource(quizIds.get(position), type.get(position));
    }

    /**
     * The buttons get null listeners on the builder and are rewired after show(), because
     * getButton returns null before the dialog is shown. The custom listeners do not dismiss by
     * themselves, so the dialog stays open when the title is empty.
     */
    private void showTitleDialog(String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.create_title_revision);
        @SuppressLint("InflateParams") View dialogLayout = LayoutInflater.from(activity).inflate(R.layout.title_edit_txt_header, null);
        final EditText titleTxt = dialogLayout.findViewById(R.id.titleTxt);
        titleTxt.setText(title);
        builder.setView(dialogLayout);
        builder.setPositiveButton(getResources().getString(R.string.add_solution), null);
        builder.setNegativeButton(getResources().getString(R.string.cancel_solution), null);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        Button okButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button cancelButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

        okButton.setTextColor(ContextCompat.getColor(activity, R.color.colorAccent));
        cancelButton.setTextColor(ContextCompat.getColor(activity, R.color.colorActionBarText));

        okButton.setOnClickListener(v -> {
            if (new InternetConnectionChecker().isNetworkConnected(mContext)){
                // An empty title keeps the dialog open and shows a toast; a title of only spaces
                // passes this check.
                if (!titleTxt.getText().toString().isEmpty()) {
                    if (!isRename) addRevision(titleTxt.getText().toString());
                    else {
                        updateRevisionName(titleTxt.getText().toString());
                        isRename = false;
                    }
                    alertDialog.dismiss();
                } else {
                    Toast.makeText(activity, R.string.enter_title_revision, Toast.LENGTH_SHORT).show();
                }
            } else
                internetListener.netNotAvailable("add_revision");
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isRename = false;
                alertDialog.dismiss();
            }
        });

    }

    /**
     * Sends only the title and the chapter id; the new set's id comes back in the result JSON that
     * onActivityResult reads.
     */
    private void addRevision(final String titleString) {
        Intent intent = new Intent(getActivity(), AddRevisionActivity.class);
        intent.putExtra("title", titleString);
        intent.putExtra("edit", false);
        intent.putExtra("chapterId", resourceId);
        activity.startActivityForResult(intent, ADD_REVISION_REQUEST);
    }

    /**
     * Sends the new title for the set the menu was opened on, as its creation sends a title, and
     * shows it in that set's row and in the chapter's stored details.
     */
    private void updateRevisionName(String name) {
        int position = renamePosition;
        HashMap<String, String> map = new HashMap<>();
        map.put("title", name);
        map.put("studySetResId", quizIds.get(position));
        new ChapterApi().addKeyValues(resourceId, map, 0, new ResultListener() {
            @Override
            public void onWSResultFailed(String s, int i) {
                Utils.showErrorToast(getActivity(), i);
            }

            @Override
            public void onWSResultSuccess(JSONObject jsonObject, int i) {
                type.set(position, name);
                if (adapter != null) adapter.notifyItemChanged(position);
                try {
                    // The stored chapter details get the new title too, as AddRevisionActivity adds a new set to them.
                    JSONObject chapterObject = new JSONObject(Mellevo.getInstance().getWonderPrefs().getUserChaptersDetails(resourceId));
                    JSONArray results = chapterObject.getJSONArray("results");
                    for (int j = 0; j < results.length(); j++) {
                        if (results.getJSONObject(j).optString("id").equals(quizIds.get(position))) {
                            results.getJSONObject(j).put("resName", name);
                        }
                    }
                    Mellevo.getInstance().getWonderPrefs().setUserChaptersDetails(resourceId, chapterObject.toString());
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * The first tap fetches the chapter's key values, fills titles and descriptions from the
     * term and definition fields and then opens FlashCardActivity. A later tap, once
     * dataAvailable is true, sends the cached JSON to FlashCardActivity without fetching again.
     */
    private void startFlashCards(Context context, String chapterId) {
        if (!dataAvailable) {
            titles = new ArrayList<>();
            descriptions = new ArrayList<>();
            new ChapterApi().getFlashCards(chapterId, false, new ResultListener() {
                @Override
                public void onWSResultFailed(String s, int i) {
                    Utils.showErrorToast(getActivity(), i);
                }

                @Override
                public void onWSResultSuccess(JSONObject jsonObject, int i) {
                    JSONArray jsonArray = ServerResponseProcessingEngine.getJsonArray(jsonObject, "keyValues");
                    // A null or empty keyValues array leaves dataAvailable false, so the next tap
                    // fetches again.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        dataAvailable = true;
                        keyValueJSONObject = jsonObject;
                        try {
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject keyValueObj = jsonArray.getJSONObject(j);
                                // The term and definition fields are checked separately, so an
                                // entry missing one of them adds to only one list and titles and
                                // descriptions can differ in length.
                                if (keyValueObj.has("term")) {
                                    title = keyValueObj.getString("term");
                                    titles.add(title);
                                }
                                if (keyValueObj.has("definition")) {
                                    description = keyValueObj.getString("definition");
                                    descriptions.add(description);
                                }
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, e.getMessage());
                        }
                        if (isAdded()) {
                            startFlashCards(context, chapterId);
                        }
                    } else {
                        Toast.makeText(getContext(), "No Flashcards were found", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } else {
            Intent intent = new Intent(getActivity(), FlashCardActivity.class);
            intent.putExtra("flashcardobject", keyValueJSONObject.toString());
            startActivity(intent);
        }
    }

    /**
     * Unlike flash cards, this fetches on every tap and caches nothing.
     */
    private void startRevisionMCQ(String chapterId) {
        new ChapterApi().getFlashCardsAsMcq(chapterId, new ResultListener() {
            @Override
            public void onWSResultFailed(String s, int i) {
                Utils.showErrorToast(getActivity(), i);
            }

            @Override
            public void onWSResultSuccess(JSONObject jsonObject, int i) {
                JSONArray jsonArray = ServerResponseProcessingEngine.getJsonArray(jsonObject, "results");
                Log.d(TAG, "Revision MCQ: " + String.valueOf(jsonArray));
                if (jsonArray != null && jsonArray.length() > 0) {
                    try {
                        // Each pass overwrites quizId and quizType, so the last element's values
                        // are sent; with three results, both come from the third.
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject keyValueObj = jsonArray.getJSONObject(j);
                            quizId = keyValueObj.getString("quizId");
                            quizType = keyValueObj.getString("resType");
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "JSONException", e);
                    }
                    HashMap<String, String> paramsMap = new HashMap<>();
                    paramsMap.put("id", chapterId);
                    paramsMap.put("resId", chapterId);
                    paramsMap.put("fromTab", "revision");
                    paramsMap.put("actionName", "revision");
                    paramsMap.put("viewFrom", "");
                    new RequestHelper().postUserLog(paramsMap);
                    Intent intent = new Intent(getActivity(), PracticeActivity.class);
                    // The whole results array is passed on as a string, and the chapter id is used
                    // as the resId.
                    intent.putExtra("revision", jsonArray.toString());
                    intent.putExtra("quizId", quizId);
                    intent.putExtra("resId", chapterId);
                    intent.putExtra("resType", quizType);
                    startActivity(intent);
                } else {
                    Toast.makeText(getContext(), "No MCQs were found", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void getUserRevisionScore(Context context, String resourceId) {
        new ChapterApi().getStudySetAnalytics(resourceId, new ResultListener() {
            @Override
            public void onWSResultFailed(String s, int i) {

            }

            @Override
            public void onWSResultSuccess(JSONObject jsonObject, int i) {
                // The score array is only logged.
                JSONArray revisionsScoreArray = ServerResponseProcessingEngine.getJsonArray(jsonObject, "keyValueRecordings");
                Log.d(TAG, "user revision score: " + revisionsScoreArray.toString());
            }
        });
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Stored statically and read when onRevisionRequest builds the adapter, so share flags set
     * before that call reach the list.
     */
    public void setIsSharable(List<Boolean> sharable) {
        sharableList = sharable;
    }

    public void onRevisionRequest(Context context, List<String> type, List<String> resName, List<String> quizIds,
                                  String bookId, int chapterId, String name, List<String> syllabusList) {
        // Data pushed while the fragment is detached or being removed is ignored, because the
        // views it touches may be null then.
        if (!isAdded() || isRemoving()) return;
        if (!String.valueOf(chapterId).equals(resourceId)) dataAvailable = false;
        resourceId = String.valueOf(chapterId);
        RevisionFragment.quizIds = quizIds;
        RevisionFragment.bookId = bookId;
        RevisionFragment.syllabusList = syllabusList;
        RevisionFragment.type = type;
        RevisionFragment.name = name;
        // A non-empty quiz id list shows the list and the FAB; a null or empty list shows the
        // empty-state layout with its create button instead.
        if (quizIds != null && !quizIds.isEmpty()) {
            addRevisionLayout.setVisibility(View.GONE);
            revisionRecyclerView.setVisibility(View.VISIBLE);
            addRevisionFab.setVisibility(View.VISIBLE);
            // The adapter receives the same list object stored in the static field, so rows
            // appended in onActivityResult appear after notifyDataSetChanged.
            adapter = new RevisionRecyclerAdapter(activity, RevisionFragment.type, sharableList, this);
            revisionRecyclerView.setLayoutManager(mLayoutManager);
            revisionRecyclerView.setAdapter(adapter);
        } else {
            addRevisionLayout.setVisibility(View.VISIBLE);
            revisionRecyclerView.setVisibility(View.GONE);
            addRevisionFab.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // The returned JSON is appended as one new row: resId to quizIds, title to type, an
            // empty syllabus and a false share flag, so the four parallel lists stay aligned by
            // position.
            JSONObject jsonObject = new JSONObject(data.getStringExtra("data"));
            quizIds.add(jsonObject.optString("resId"));
            type.add(jsonObject.optString("title"));
            syllabusList.add("");
            sharableList.add(false);
            // The adapter is null when the view was recreated, or when onRevisionRequest showed
            // the empty state and built none; in both cases the list is shown and wired here.
            if (adapter == null) {
                addRevisionLayout.setVisibility(View.GONE);
                revisionRecyclerView.setVisibility(View.VISIBLE);
                addRevisionFab.setVisibility(View.VISIBLE);
                adapter = new RevisionRecyclerAdapter(activity, type, sharableList, this);
                revisionRecyclerView.setLayoutManager(mLayoutManager);
                revisionRecyclerView.setAdapter(adapter);
            } else {
                adapter.setShareableList(sharableList);
                adapter.notifyDataSetChanged();
                addRevisionLayout.setVisibility(View.GONE);
                addRevisionFab.setVisibility(View.VISIBLE);
                revisionRecyclerView.setVisibility(View.VISIBLE);
            }
            // The argument is the index of the last row, which holds the set just appended.
            revisionRecyclerView.scrollToPosition(adapter.getItemCount() - 1);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Host callback for taps made while offline; where names the action that was attempted.
     */
    public interface noInternetListener {
        void netNotAvailable(String where);
    }

    /**
     * Callbacks the host must provide; this fragment calls deleteResource and onResourceClicked.
     */
    public interface OnFragmentInteractionListener {
        void getContentList();
        void deleteResource(String resourceId, String type);
        void onAddTitle(boolean add);
        void onResourceClicked(String type, boolean openPopup);
    }
}
