/*
 * Lets the user enter term and definition pairs for a new revision set and saves them to the
 * server in two steps. The save button leads to a check that enough input exists, then
 * createRevision asks the server for a new resource id, and on success updateRevision sends the
 * pairs under that id. After the second call succeeds, a record of the new resource is appended to
 * the chapter details stored in WonderPrefs, the server response is returned to the caller, and
 * the activity closes. The titles and descriptions lists are shared with the adapter, so changes
 * to them appear in the list once the adapter is notified.
 */
package com.mellevo.wonderpublish.views.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.ChapterApi;
import com.android.wslibrary.prefs.WonderPrefs;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.ServerResponseProcessingEngine;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.adapters.AddRevisionListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * In this activity, you can create and update your revision stuff. Calls in here are related
 * to keyvalues.
 *
 */

public class AddRevisionActivity extends BaseActivity {
    private FrameLayout saveButtonFrame;
    private RecyclerView addRevisionRecyclerView;
    private AVLoadingIndicatorView addRevisionLoader;
    /**
     * Parallel lists backing the adapter rows: index i of titles and descriptions belongs to the
     * same row, so every add goes to both.
     */
    private List<String> titles, descriptions;
    private AddRevisionListAdapter adapter;
    /**
     * Server id of the revision created by createRevision; updateRevision sends it as
     * studySetResId, so it must be set before that call.
     */
    private String resId;
    private static final String TAG = "AddRevisionActivity";

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_add_revision;
    }

    /**
     * Method to initialize views
     */
    private void init() {
        Toolbar toolbar = findViewById(R.id.toolbar);

        // The toolbar is installed and given the intent's title only when no action bar exists
        // yet; if installing it still yields none, the method returns before the lists and views
        // are set up.
        if (getSupportActionBar() == null){
            setSupportActionBar(toolbar);

            if (getSupportActionBar() == null){
                return;
            }
            getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        titles = new ArrayList<>();
        descriptions = new ArrayList<>();

        addRevisionRecyclerView = findViewById(R.id.addRevisionRecyclerView);
        addRevisionLoader = findViewById(R.id.addRevisionLoader);
        addRevisionRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        saveButtonFrame = findViewById(R.id.saveButtonFrame);

        setupRevisionList();
    }

    /**
     * Method to setup RecyclerView List
     */
    private void setupRevisionList() {
        // Seeds one blank row so an empty list still shows one input row; lists that already hold
        // entries are kept as they are.
        if (titles.isEmpty()){
            titles.add("");
            descriptions.add("");
        }

        // The adapter gets the same list objects, not copies, which is why addRevision can append
        // to them and then just notify the adapter.
        adapter = new AddRevisionListAdapter(this, titles, descriptions);
        addRevisionRecyclerView.setAdapter(adapter);

        saveButtonFrame.setVisibility(View.VISIBLE);
        saveButtonFrame.setOnClickListener(v -> getInputTermsAndDefinitions());
    }

    /**
     * Shows a dialog asking whether to close the current activity.
     */

    private void showCloseDialog() {
        // Yes closes the activity without saving anything; No only dismisses the dialog and keeps
        // the entered rows.
        DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    //Yes button clicked
                    finish();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    //No button clicked
                    dialog.dismiss();
                    break;
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.exit_revision)+" "+ getSupportActionBar().getTitle()+" ?");
        builder.setMessage(R.string.exit_revision_message).setPositiveButton(R.string.exit_revision_dialog,dialogClickListener)
                .setNegativeButton(R.string.no_revision_dialog, dialogClickListener).show();
    }

    /**
     * Method to add more terms and definition input in list.
     */
    public void addRevision() {
        // Both lists grow together to keep their indexes aligned, then the list scrolls so the new
        // last row is visible.
        titles.add("");
        descriptions.add("");
        adapter.notifyItemInserted(titles.size() - 1);
        addRevisionRecyclerView.scrollToPosition(adapter.getItemCount() - 1);
    }

    /**
     * Method to send the terms and definitions of the created revision to the server.
     * @param map It contains the term and definition pair from the edit text of view.
     */
    private void updateRevision(HashMap<String, String> map) {
        if (isNetworkAvailable()) {
            // The pair count is half the map size, taken before studySetResId is added so that key
            // is not counted; for example, 6 entries give 3 pairs.
            int totalPair = map.size() / 2;

            //Add the resId to update and fill all the data the user want to update
            map.put("studySetResId", resId);
            ChapterApi chapterApi = new ChapterApi();
            startApiTimer();
            chapterApi.addKeyValues(getIntent().getStringExtra("chapterId"), map, totalPair, new ResultListener() {
                @Override
                public void onWSResultSuccess(JSONObject resultObject, int statusCode) {
                    stopApiTimer();
                    addRevisionLoader.hide();
                    Toast.makeText(AddRevisionActivity.this, R.string.revision_added_successfully, Toast.LENGTH_SHORT).show();
                    Intent returnIntent = new Intent();
                    try {
                        // The stored chapter details are read back, a new entry is appended to
                        // their results array, and the whole object is written back under the same
                        // chapterId.
                        String userChapterDetail = WonderPrefs.getInstance(AddRevisionActivity.this).getUserChaptersDetails(getIntent().getStringExtra("chapterId"));
                        JSONObject chapterObject = new JSONObject(userChapterDetail);
                        JSONArray temp = chapterObject.getJSONArray("results");
                        JSONObject temp1 = new JSONObject();
                        // The first existing result is used as a template for grade, subject,
                        // bookId and level; if results is empty an empty template is used, so
                        // those fields are stored blank.
                        JSONObject sampleJson = temp.length() > 0 ? temp.getJSONObject(0) : new JSONObject();
                        // The id comes from this response's resId, or the id from createRevision
                        // when the response has none, and the entry is marked as a user-created
                        // KeyValues resource with revisionPresent set.
                        temp1.put("id", resultObject.optString("resId", resId));
                        temp1.put("topicId", getIntent().getStringExtra("chapterId"));
                        temp1.put("resType", "KeyValues");
                        temp1.put("resLink", "blank");
                        temp1.put("resName", getIntent().getStringExtra("title"));
                        temp1.put("dateCreated", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                        temp1.put("topicName", getIntent().getStringExtra("chapterName"));
                        temp1.put("syllabus", getIntent().getStringExtra("syllabus"));
                        temp1.put("grade", sampleJson.optString("grade"));
                        temp1.put("subject", sampleJson.optString("subject"));
                        temp1.put("sharing", "createdbyuser");
                        temp1.put("bookId", sampleJson.optString("bookId"));
                        temp1.put("revisionPresent", true);
                        temp1.put("level", sampleJson.optString("level"));
                        temp.put(temp1);
                        WonderPrefs.getInstance(AddRevisionActivity.this).setUserChaptersDetails(getIntent().getStringExtra("chapterId"), chapterObject.toString());
                        // The caller receives the server response with the entered title and the
                        // set's id added, and the activity finishes only after the stored details
                        // have been saved.
                        resultObject.put("title", getIntent().getStringExtra("title"));
                        resultObject.put("resId", temp1.getString("id"));
                        returnIntent.putExtra("data", resultObject.toString());
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage());
                    }
                }

                @Override
                public void onWSResultFailed(String errorMessage, int statusCode) {
                    addRevisionLoader.hide();
                    stopApiTimer();
                    Utils.showErrorToast(AddRevisionActivity.this, statusCode);
                }
            });
        } else {
            Toast.makeText(this, R.string.internet_connection_offline_text_short, Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's home arrow goes through onBackPressed, so leaving this way also asks for
        // confirmation first.
        if (menuItem.getItemId() == android.R.id.home){
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        // Back never closes the activity directly; closing only happens through the dialog's Yes
        // button.
        showCloseDialog();
    }

    /**
     * Method to create a new studySet Revision from selected chapter.
     */
    private void createRevision(){
        if (isNetworkAvailable()){
            addRevisionLoader.show();
            ChapterApi chapterApi = new ChapterApi();

            // A studySetResId of -1 and a pair count of 0 make this first request carry only the
            // title; the pairs are sent afterwards by updateRevision.
            HashMap<String, String> map = new HashMap<>();
            map.put("title",getIntent().getStringExtra("title"));
            map.put("studySetResId","-1");
            startApiTimer();
            chapterApi.addKeyValues(getIntent().getStringExtra("chapterId"), map, 0, new ResultListener() {
                @Override
                public void onWSResultSuccess(JSONObject resultObject, int statusCode) {
                    stopApiTimer();
                    // The pairs are sent only when the response carries a resId, and the map is
                    // read from the adapter again at this point, so edits made while waiting are
                    // included.
                    if (resultObject != null && resultObject.has("resId")){
                        resId = resultObject.optString("resId");
                        updateRevision(adapter.getTermDefinitionMap());
                    }
                }

                @Override
                public void onWSResultFailed(String errorMessage, int statusCode) {
                    stopApiTimer();
                    addRevisionLoader.hide();
                    Utils.showErrorToast(AddRevisionActivity.this, statusCode);
                }
            });
        } else {
            Toast.makeText(this, "No internet available.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Method to get all the inputs using interface created inside adapter.
     */

    private void getInputTermsAndDefinitions() {
        // Nothing happens when the map is empty. Fewer than 4 entries shows the minimum-input
        // message, and 4 or more starts the two-step save; for example, 3 entries shows the
        // message and 4 entries calls createRevision.
        HashMap<String, String> map = adapter.getTermDefinitionMap();
        if (!map.isEmpty()){
            //Handle the minimum Input required to create a generated revision.
            if (map.size() < 4){
                Toast.makeText(this, R.string.minimum_mcq_revision, Toast.LENGTH_SHORT).show();
            } else {
                //First create the revision on server here.
                createRevision();
            }
        }
    }

    /**
     * Method to calls all the initial data of studySet and populate them on view.
     */
    private void getTermDefinitions() {
        addRevisionLoader.show();
        ChapterApi chapterApi = new ChapterApi();
        chapterApi.getFlashCards(getIntent().getStringExtra("resId"), false, new ResultListener() {
            @Override
            public void onWSResultSuccess(JSONObject resultObject, int statusCode) {
                addRevisionLoader.hide();

                JSONArray keyValues = ServerResponseProcessingEngine.getJsonArray(resultObject, "keyValues");
                if (keyValues != null){
                    try {
                        // Each object adds its term and its definition only when the key is
                        // present, so an object missing one of them leaves the two lists with
                        // different lengths.
                        for (int i=0; i < keyValues.length(); i++){
                            JSONObject object = keyValues.getJSONObject(i);
                            if (object.has("term")){
                                String term = object.getString("term");
                                titles.add(term);
                            }

                            if (object.has("definition")){
                                String definition = object.getString("definition");
                                descriptions.add(definition);
                            }
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage());
                    }
                    // The list is rebuilt from the filled lists; the blank seed row is added only
                    // if no terms were returned.
                    setupRevisionList();
                } else {
                    Toast.makeText(AddRevisionActivity.this, R.string.no_revision_found, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onWSResultFailed(String errorMessage, int statusCode) {
                addRevisionLoader.hide();
                Utils.showErrorToast(AddRevisionActivity.this, statusCode);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are looked up in init only after the base class has finished its own creation.
        super.onCreate(savedInstanceState);
        init();
    }
}
