/*
 * Shows one term/definition set and lets the user extend it. onCreate wires the list and the save
 * button, then calls getTermDefinitions. That method loads the set by the resId extra, keeps the
 * whole response in keyValueObject, fills the parallel titles and definitions lists and creates
 * the adapter. The public startFlashCards, startRevisionMCQ and addRevision need that adapter and
 * response in place. New rows sit after savedCount until saveAddedRevisions sends what the adapter
 * collected; on success the rows are rebuilt from the sent pairs, which are also appended to
 * keyValueObject.
 */
package com.mellevo.wonderpublish.views.activity;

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
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.ServerResponseProcessingEngine;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.adapters.RevisionListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One revision set (KeyValues resource): lists its terms and definitions, starts the set as flash
 * cards or as an MCQ practice, and lets the user add more pairs to it.
 */
public class RevisionActivity extends BaseActivity {
    private static final String TAG = "RevisionActivity";
    private RecyclerView revisionRecyclerView;
    private AVLoadingIndicatorView revisionLoader;
    private FrameLayout saveButtonFrame;
    private RevisionListAdapter adapter;
    /**
     * titles and definitions are kept parallel: index i in both lists is one pair.
     */
    private final List<String> titles = new ArrayList<>();
    private final List<String> definitions = new ArrayList<>();
    private JSONObject keyValueObject;
    /**
     * Number of pairs the set holds on the server; rows after it are added and not saved yet.
     */
    private int savedCount;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_add_revision;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        revisionRecyclerView = findViewById(R.id.addRevisionRecyclerView);
        revisionRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        revisionLoader = findViewById(R.id.addRevisionLoader);
        saveButtonFrame = findViewById(R.id.saveButtonFrame);
        // saveButtonFrame is shown by addRevision and hidden again after a successful save.
        saveButtonFrame.setOnClickListener(v -> saveAddedRevisions());
        getTermDefinitions();
    }

    private void getTermDefinitions() {
        revisionLoader.show();
        new ChapterApi().getFlashCards(getIntent().getStringExtra("resId"), false, new ResultListener() {
            @Override
            public void onWSResultSuccess(JSONObject resultObject, int statusCode) {
                revisionLoader.hide();
                // The whole response is kept: startFlashCards sends it on, and a save appends to
                // its keyValues array.
                keyValueObject = resultObject;
                JSONArray keyValues = ServerResponseProcessingEngine.getJsonArray(resultObject, "keyValues");
                // With no pairs, the method returns before any adapter is created.
                if (keyValues == null || keyValues.length() == 0) {
                    Toast.makeText(RevisionActivity.this, R.string.no_revision_found, Toast.LENGTH_SHORT).show();
                    return;
                }
                for (int i = 0; i < keyValues.length(); i++) {
                    JSONObject pair = keyValues.optJSONObject(i);
                    titles.add(pair.optString("term"));
                    definitions.add(pair.optString("definition"));
                }
                // Every row loaded here is already saved on the server.
                savedCount = titles.size();
                adapter = new RevisionListAdapter(RevisionActivity.this, titles, definitions, new HashMap<>(),
                        new ArrayList<>(), getIntent().getStringExtra("syllabus"));
                revisionRecyclerView.setAdapter(adapter);
            }

            @Override
            public void onWSResultFailed(String errorMessage, int statusCode) {
                revisionLoader.hide();
                Utils.showErrorToast(RevisionActivity.this, statusCode);
            }
        });
    }

    public void startFlashCards() {
        Intent intent = new Intent(this, FlashCardActivity.class);
        // The flash card screen gets the stored set as JSON text, including any pairs added by
        // earlier saves on this screen.
        intent.putExtra("flashcardobject", keyValueObject.toString());
        startActivity(intent);
    }

    /**
     * Asks the server for the set turned into MCQs and opens them in the practice screen.
     */
    public void startRevisionMCQ() {
        String resId = getIntent().getStringExtra("resId");
        new ChapterApi().getFlashCardsAsMcq(resId, new ResultListener() {
            @Override
            public void onWSResultSuccess(JSONObject jsonObject, int statusCode) {
                JSONArray results = ServerResponseProcessingEngine.getJsonArray(jsonObject, "results");
                if (results == null || results.length() == 0) {
                    Toast.makeText(RevisionActivity.this, "No MCQs were found", Toast.LENGTH_SHORT).show();
                    adapter.notifyItemChanged(0);
                    return;
                }
                // The quiz id and resource type come from the last result entry; the whole results
                // array goes along as the revision extra.
                JSONObject last = results.optJSONObject(results.length() - 1);
                Intent intent = new Intent(RevisionActivity.this, PracticeActivity.class);
                intent.putExtra("revision", results.toString());
                intent.putExtra("quizId", last.optString("quizId"));
                intent.putExtra("resId", resId);
                intent.putExtra("resType", last.optString("resType"));
                startActivity(intent);
            }

            @Override
            public void onWSResultFailed(String errorMessage, int statusCode) {
                Utils.showErrorToast(RevisionActivity.this, statusCode);
                adapter.notifyItemChanged(0);
            }
        });
    }

    /**
     * Adds an empty term/definition row; the pairs typed into added rows are sent with save.
     */
    public void addRevision() {
        // Blank strings hold the new row's place in both parallel lists. savedCount does not move,
        // so the row counts as unsaved.
        titles.add("");
        definitions.add("");
        adapter.notifyItemInserted(titles.size());
        revisionRecyclerView.scrollToPosition(adapter.getItemCount() - 1);
        saveButtonFrame.setVisibility(View.VISIBLE);
    }

    private void saveAddedRevisions() {
        // For the typed rows, the map holds keys term0, definition0, term1, definition1 and so on,
        // which is how they are read back after the save. If nothing was typed, nothing is sent.
        HashMap<String, String> map = adapter.getTermDefinitionMap();
        if (map.isEmpty()) return;
        if (!isNetworkAvailable()) {
            Toast.makeText(this, R.string.internet_connection_offline_text_short, Toast.LENGTH_SHORT).show();
            return;
        }
        // The pair count is taken before studySetResId is added: four entries, meaning two pairs,
        // give totalPair 2.
        int totalPair = map.size() / 2;
        map.put("studySetResId", getIntent().getStringExtra("resId"));
        revisionLoader.show();
        new ChapterApi().addKeyValues(getIntent().getStringExtra("chapterId"), map, totalPair, new ResultListener() {
            @Override
            public void onWSResultSuccess(JSONObject resultObject, int statusCode) {
                revisionLoader.hide();
                Toast.makeText(RevisionActivity.this, R.string.revision_added_successfully, Toast.LENGTH_SHORT).show();
                saveButtonFrame.setVisibility(View.GONE);
                // The unsaved rows after savedCount are dropped and replaced by the sent pairs in
                // index order. For example, with 5 saved rows and 2 sent pairs, the lists shrink
                // to 5 and grow back to 7, and savedCount becomes 7.
                titles.subList(savedCount, titles.size()).clear();
                definitions.subList(savedCount, definitions.size()).clear();
                try {
                    // The pairs are also appended to the kept response, so startFlashCards
                    // includes them.
                    JSONArray keyValues = keyValueObject.getJSONArray("keyValues");
                    for (int i = 0; i < totalPair; i++) {
                        titles.add(map.get("term" + i));
                        definitions.add(map.get("definition" + i));
                        keyValues.put(new JSONObject().put("term", map.get("term" + i)).put("definition", map.get("definition" + i)));
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                }
                savedCount = titles.size();
                // The adapter is told how many rows now count as saved.
                adapter.refreshListUI(savedCount);
            }

            @Override
            public void onWSResultFailed(String errorMessage, int statusCode) {
                revisionLoader.hide();
                Utils.showErrorToast(RevisionActivity.this, statusCode);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves like the back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
