/*
 * Shows the notes and highlights passed in the launching intent's "notesData" JSON as a scrolling
 * list. onCreate calls init, which binds views and sets up either the custom header or the support
 * action bar. init then starts a loading shimmer and parses the intent JSON; prepareNotesList
 * turns each row into a ReadNotesModel, and makeRecyclerView hands that list to
 * NotesRecyclerAdapter and hides the shimmer. An export button forwards the same JSON and
 * "chapterId" to ExportNotesActivity, and an OK result from that screen is passed back to this
 * activity's caller before this activity finishes.
 */
package com.mellevo.wonderpublish.views.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.wslibrary.models.ReadNotesModel;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;
import com.mellevo.wonderpublish.views.adapters.NotesRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadNotesActivity extends BaseActivity {
    private RecyclerView notesRecyclerView;
    private NotesRecyclerAdapter adapter;
    private String uriId;
    private static final String TAG = "ReadNotesActivity";
    private ShimmerFrameLayout loadingShimmer;
    private FloatingActionButton exportFab;
    /**
     * Request code for the export screen; onActivityResult acts only on results carrying this
     * code.
     */
    private static final int READ_ACTIVITY_REQUEST = 107;
    @BindView(R.id.pageTitle)
    WSTextView pageTitle;
    @BindView(R.id.btnBack)
    ImageView btnBack;

    /**
     * Read from the use_new_header resource in init, before initToolbar decides which header to
     * show.
     */
    private boolean useNewHeader=false;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_read_notes;
    }

    /**
     * Creates a new adapter over notesList and ends the loading state. When every row failed to
     * parse, an empty list is still shown and the shimmer still stops.
     */
    private void makeRecyclerView(List<ReadNotesModel> notesList){

        adapter = new NotesRecyclerAdapter(this,notesList);
        notesRecyclerView.setAdapter(adapter);
        loadingShimmer.stopShimmer();
        loadingShimmer.setVisibility(View.GONE);



    }
    /**
     * Each row needs "quote", "ranges" and "text". A row missing one of them, or holding a wrongly
     * typed value, throws inside the try; that row is logged and skipped and the other rows still
     * load. For example, three rows where the second lacks "text" give a two-item list.
     */
    private void prepareNotesList(JSONArray rows){
        List<ReadNotesModel> readNotesModels=new ArrayList<>();
        for(int ii=0;ii<rows.length();ii++){
            ReadNotesModel model=new ReadNotesModel();
            try {
                JSONObject obj=rows.getJSONObject(ii);
                model.setQuote(obj.getString("quote"));
                JSONArray ranges=obj.getJSONArray("ranges");
                List<Map<String,String>> rangesList=new ArrayList<>();
                for(int jj=0;jj<ranges.length();jj++){
                    JSONObject eachRange=ranges.getJSONObject(jj);
                    Map<String,String> eachRangeHashMap=new HashMap<>();
                    // Every key of a range object is copied with its value as a string, so a
                    // numeric offset such as 12 is stored as "12".
                    Iterator<String> rangesKeys=eachRange.keys();

                    while(rangesKeys.hasNext()){
                        String key=String.valueOf(rangesKeys.next());
                        eachRangeHashMap.put(key,eachRange.getString(key));
                    }
                    rangesList.add(eachRangeHashMap);
                }
                model.setRanges(rangesList);
                model.setText(obj.getString("text"));
                List<String> tags=new ArrayList<>();
                // Tags are optional. getString returns the text "null" for a JSON null, which this
                // check skips, and null entries inside the array are dropped the same way.
                if(obj.has("tags") && obj.getString("tags") != null && !obj.getString("tags").equalsIgnoreCase("null")){
                    JSONArray tagsArray=obj.getJSONArray("tags");
                    for(int jj=0;jj<tagsArray.length();jj++){
                        if(tagsArray.getString(jj) != null && !tagsArray.getString(jj).equalsIgnoreCase("null")) {
                            tags.add(tagsArray.getString(jj));
                        }
                    }
                }
                model.setTags(tags);
                // Permissions are optional, and the model's permissions stay unset when they are
                // absent. Each key must map to an array, otherwise the whole row is skipped.
                if(obj.has("permissions")) {
                    JSONObject pJsonObject = obj.getJSONObject("permissions");
                    Iterator<String> pJsonIterator = pJsonObject.keys();
                    Map<String, List<String>> perms = new HashMap<>();
                    while (pJsonIterator.hasNext()){
                        String key =String.valueOf(pJsonIterator.next());
                        List<String> pvals=new ArrayList<>();
                        JSONArray pvalArray=pJsonObject.getJSONArray(key);
                        for(int jj=0;jj<pvalArray.length();jj++){
                            pvals.add(pvalArray.getString(jj));
                        }
                        perms.put(key,pvals);
                    }
                    model.setPermissions(perms);
                }
                readNotesModels.add(model);
            } catch (JSONException e) {
                Log.e(TAG,e.getMessage());
            }
        }
        makeRecyclerView(readNotesModels);
    }
    /**
     * The empty state is a snackbar whose OK action dismisses it. It is shown when "total" is
     * missing or reads as "0", or when "rows" is empty. A JSONException is only logged and changes
     * nothing on screen.
     */
    private void getIntentJson(){
        try {
            JSONObject notesJsonObject=new JSONObject(getIntent().getStringExtra("notesData"));

            if(notesJsonObject.has("total") && !notesJsonObject.getString("total").equalsIgnoreCase("0")){
                JSONArray rows=notesJsonObject.getJSONArray("rows");
                if(rows.length()<1){
                    loadingShimmer.stopShimmer();
                    loadingShimmer.setVisibility(View.GONE);
                    customSnackBar.showWithAction("No notes available","OK",Snackbar.LENGTH_INDEFINITE,() -> customSnackBar.dismiss());
                } else {
                    prepareNotesList(rows);
                }

            } else {
                loadingShimmer.stopShimmer();
                loadingShimmer.setVisibility(View.GONE);
                customSnackBar.showWithAction("No notes available","OK",Snackbar.LENGTH_INDEFINITE,() -> customSnackBar.dismiss());
            }
        } catch (JSONException e) {
            Log.e(TAG,e.getMessage());
        }
    }

    /**
     * Order matters here. bind must run before initToolbar, which uses btnBack and pageTitle. The
     * shimmer and the layout manager must be ready before getIntentJson, which stops the shimmer
     * and sets the adapter.
     */
    private void init(){
        ButterKnife.bind(this);
        useNewHeader = getResources().getBoolean(R.bool.use_new_header);
        initToolbar();
        loadingShimmer=findViewById(R.id.loadingShimmerLayout);
        loadingShimmer.startShimmer();

        exportFab=findViewById(R.id.exportFab);
        exportFab.setOnClickListener(view -> {
            Intent intent=new Intent(ReadNotesActivity.this, ExportNotesActivity.class);
            // The raw intent strings are forwarded unchanged.
            intent.putExtra("notesJson",getIntent().getStringExtra("notesData"));
            intent.putExtra("chapterId",getIntent().getStringExtra("chapterId"));
            startActivityForResult(intent,READ_ACTIVITY_REQUEST);
            overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
        });

        notesRecyclerView=findViewById(R.id.notesRecyclerView);
        notesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        getIntentJson();
    }

    /**
     * With the new header, the toolbar is hidden and btnBack and pageTitle take its place.
     * Otherwise the toolbar becomes the support action bar with a title and an up arrow.
     */
    private void initToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        if(useNewHeader){
            toolbar.setVisibility(View.GONE);
            btnBack.setOnClickListener(v -> onBackPressed());
            pageTitle.setText("Notes and highlights");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(ContextCompat.getColor(this, R.color.gradientColorEnd));

                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.gradientColorEnd));

                View view = getWindow().getDecorView();
                int flags = view.getSystemUiVisibility();
                // Clearing the light-status-bar flag makes the status bar draw light icons.
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                view.setSystemUiVisibility(flags);
            }
        } else {
            // The toolbar is installed only when no action bar exists yet.
            if(getSupportActionBar() == null) {
                setSupportActionBar(toolbar);
                if(getSupportActionBar() != null) {
                    getSupportActionBar().setTitle("Notes and highlights");
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
                }
            }
        }



    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result from the export screen is relayed, with its data, to whoever started this
        // activity, and this activity then closes.
        if(resultCode == RESULT_OK && requestCode == READ_ACTIVITY_REQUEST) {
            setResult(RESULT_OK, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Applies the exit slide for every way out: the back key, btnBack and the home button.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uriId=getIntent().getStringExtra("resId");
        init();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow uses the same path as the back key.
            case android.R.id.home:
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
