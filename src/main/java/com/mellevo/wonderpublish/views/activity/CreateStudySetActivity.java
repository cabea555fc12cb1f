/*
 * Builds a flashcard (study set) from notes passed in as a JSON string and saves it with two
 * server calls through ChapterApi.addKeyValues. onCreate hands the notes to StudySetAdapter, which
 * collects the entered terms into a map. saveRevision checks how many entries that map holds and
 * opens a title dialog. The dialog's ADD button calls createTitle, which posts only the title; the
 * "resId" in that reply goes to processDataToSave. processDataToSave posts the term map tagged
 * with that id and returns the reply, plus the title, to the caller as RESULT_OK. saveRevision is
 * reached from the save frame in the old header layout and from btnNext in both layouts.
 */
package com.mellevo.wonderpublish.views.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.ChapterApi;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.adapters.StudySetAdapter;
import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateStudySetActivity extends BaseActivity {
    private static final String TAG = "CreateStudySetActivity";
    /**
     * Holds the entered terms; its getTermDefinitionMap result is checked for null before a save
     * is started.
     */
    private StudySetAdapter adapter;
    /**
     * Parsed from the "selectedNotes" extra in onCreate; it stays null if that extra is not valid
     * JSON.
     */
    private JSONArray selectedNotes;
    private AVLoadingIndicatorView saveLoader;
    private RecyclerView studySetRecyclerView;
    /**
     * Read from a boolean resource in onCreate; it picks the header style, the dialog title and
     * the minimum entry count.
     */
    private boolean useNewHeader;

    @BindView(R.id.btnBack)
    ImageView btnBack;

    @BindView(R.id.pageTitle)
    WSTextView pageTitle;

    /**
     * First save step: it needs a network connection and a term map, then shows the loader and
     * sends only the title map.
     */
    private void createTitle(HashMap<String, String> hashMap) {
        if (isNetworkAvailable()) {
            if (adapter == null || adapter.getTermDefinitionMap() == null) {
                customSnackBar.showWithAction(
                        "Problem while saving revision. Please try again.",
                        "OK",
                        Snackbar.LENGTH_INDEFINITE,
                         () -> {
                            customSnackBar.dismiss();
                        });
            } else {
                saveLoader.smoothToShow();
                ChapterApi chapterApi = new ChapterApi();
                // The title map goes out with a count of 0; processDataToSave later sends the real
                // entry count under the same chapter id from the intent.
                chapterApi.addKeyValues(getIntent().getStringExtra("chapterId"), hashMap, 0, new ResultListener() {
                    @Override
                    public void onWSResultFailed(String s, int i) {
                        Utils.showErrorToast(CreateStudySetActivity.this, i);
                        saveLoader.smoothToHide();
                    }

                    @Override
                    public void onWSResultSuccess(JSONObject jsonObject, int i) {
                        try {
                            // A success reply without "resId" hides the loader and shows a
                            // message.
                            if (jsonObject != null && jsonObject.has("resId")) {
                                // The id returned for the new title is what links the term entries
                                // to it.
                                processDataToSave(adapter.getTermDefinitionMap(), jsonObject.optString("resId"), hashMap.get("title"));
                            } else {
                                saveLoader.smoothToHide();
                                customSnackBar.show("Problem while saving revision. Please try again.", Snackbar.LENGTH_SHORT);
                            }
                        } catch (Exception e) {
                            // If handling the reply throws, the entries are still sent when the
                            // adapter has a map, using whatever "resId" the reply holds.
                            if (adapter != null && adapter.getTermDefinitionMap() != null) {
                                processDataToSave(adapter.getTermDefinitionMap(), jsonObject.optString("resId"), hashMap.get("title"));
                            } else {
                                customSnackBar.show("Fields can't be empty", Snackbar.LENGTH_SHORT);
                            }
                        }
                    }
                });
            }
        } else {
            customSnackBar.showWithAction(
                    "No internet available.",
                    "OK",
                    Snackbar.LENGTH_INDEFINITE,
                    () -> {
                        customSnackBar.dismiss();
                    });
        }
    }

    /**
     * With the new header the toolbar is hidden and the layout's own back button and title are
     * used, and both system bars take the gradient end color. Clearing
     * SYSTEM_UI_FLAG_LIGHT_STATUS_BAR keeps the status icons light on that color. Otherwise the
     * toolbar becomes the action bar only if none is set yet, and its up arrow is handled in
     * onOptionsItemSelected.
     */
    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);

        if (useNewHeader) {
            toolbar.setVisibility(View.GONE);
            btnBack.setOnClickListener(view -> onBackPressed());
            pageTitle.setText("Create Flashcard");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(ContextCompat.getColor(this, R.color.gradientColorEnd));
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.gradientColorEnd));
                final View view = getWindow().getDecorView();
                view.setSystemUiVisibility(view.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        } else if (getSupportActionBar() == null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("Create Study Set");
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
            }
        }
    }

    /**
     * Second save step. The count sent is half the map's size, taken before studySetResId is added
     * so the id is not counted: 8 entries give 4, and 7 give 3 by integer division.
     */
    private void processDataToSave(HashMap<String, String> hashMap, String resId, String title) {
        int totalItem = hashMap.size() / 2;
        hashMap.put("studySetResId", resId);

        ChapterApi chapterApi = new ChapterApi();
        chapterApi.addKeyValues(getIntent().getStringExtra("chapterId"), hashMap, totalItem, new ResultListener() {
            @Override
            public void onWSResultFailed(String s, int i) {
                saveLoader.hide();
                customSnackBar.showError(i);
            }

            @Override
            public void onWSResultSuccess(JSONObject jsonObject, int i) {
                Toast.makeText(CreateStudySetActivity.this, "Created Flashcard successfully, You can check in Flashcard.", Toast.LENGTH_SHORT).show();
                saveLoader.hide();
                // The caller gets the server reply, with the title added, under "data". If adding
                // the title throws, finish still runs without setResult, so the caller sees the
                // default canceled result.
                Intent intent = new Intent();
                try {
                    jsonObject.put("title", title);
                    intent.putExtra("data", jsonObject.toString());
                    setResult(Activity.RESULT_OK, intent);
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                }
                finish();
            }
        });
    }

    /**
     * The positive button gets a null listener here and is wired after show(). getButton returns
     * the button only once the dialog is shown, and a listener set this way keeps the dialog open
     * when the title is empty.
     */
    private void showTitleDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle( useNewHeader ? "Flashcard Title" : "Create Title");
        View view = LayoutInflater.from(this).inflate(R.layout.title_edit_txt_header, null);
        final EditText titleTxt = view.findViewById(R.id.titleTxt);
        builder.setView(view);
        builder.setPositiveButton("ADD", null);
        builder.setNegativeButton("CANCEL", null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        final Button addBtn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        final Button cancelBtn = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        addBtn.setTextColor(ContextCompat.getColor(this,R.color.colorAccent));
        cancelBtn.setTextColor(ContextCompat.getColor(this,R.color.colorActionBarText));

        addBtn.setOnClickListener(view1 -> {
            if (titleTxt.getText().toString().isEmpty()) {
                Toast.makeText(CreateStudySetActivity.this, "Please enter title.", Toast.LENGTH_SHORT).show();
            } else {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("title", titleTxt.getText().toString());
                // The title call carries "-1" for studySetResId, while the later entry call
                // carries the id returned for this title.
                hashMap.put("studySetResId", "-1");
                createTitle(hashMap);
                alertDialog.dismiss();
            }
        });

        cancelBtn.setOnClickListener(v -> alertDialog.dismiss());

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        useNewHeader = getResources().getBoolean(R.bool.use_new_header);
        initToolbar();
        try {
            selectedNotes = new JSONArray(getIntent().getStringExtra("selectedNotes"));
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        saveLoader = findViewById(R.id.saveLoader);
        studySetRecyclerView = findViewById(R.id.studySetRecyclerView);
        // If parsing failed, the adapter receives a null array.
        adapter = new StudySetAdapter(this, selectedNotes);
        studySetRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        studySetRecyclerView.setAdapter(adapter);

        FrameLayout layout = findViewById(R.id.saveButtonFrame);

        // Only the old header shows the save frame; with the new header, saving goes through
        // btnNext alone.
        if (!useNewHeader) {
            layout.setOnClickListener(view -> {
                saveRevision();
            });
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the up arrow that initToolbar enables on the action bar.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Also wired to btnNext by the generated binding. The map needs at least 2 entries with the
     * new header and 4 otherwise: 3 entries pass with the new header but show the minimum message
     * with the old one. A null map asks the user to fill all fields.
     */
    @OnClick(R.id.btnNext)
    public void saveRevision() {
        HashMap<String, String> hashMap = adapter.getTermDefinitionMap();
        int questionMinimumCount = useNewHeader ? 2 : 4;
        if (hashMap != null) {
            if (hashMap.size() < questionMinimumCount) {
                Toast.makeText(this, getResources().getString(R.string.minimum_mcq_revision), Toast.LENGTH_SHORT).show();
            } else {
                showTitleDialog();
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.fill_all_fields), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_create_study_set;
    }
}
