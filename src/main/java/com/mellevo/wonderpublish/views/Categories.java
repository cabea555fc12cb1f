/*
 * Activity that loads the course category list and shows it as a collapsible three-level tree of
 * syllabus, grade and subject. When the network is up, onCreate asks WonderContentPullService for
 * the categories. The reply comes to handleStatusIntent as a jsonData string; startFilling parses
 * it into WonderCategories objects, and startFillingSpinners and forMethod turn these into
 * TreeNodes inside containerView. Tapping a node records the choice in stringHashMap and copies it
 * into the public static inputSyllabus, inputGrade and inputSubject, where "Show all" becomes the
 * string "null". The receiver is registered only between onResume and onPause, and a request still
 * unanswered at pause is sent again on resume.
 */
package com.mellevo.wonderpublish.views;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.wslibrary.models.WonderCategories;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.services.WonderContentPullService;
import com.mellevo.wonderpublish.utils.InternetConnectionChecker;
import com.mellevo.wonderpublish.views.activity.NewSplashScreen;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Categories extends AppCompatActivity
        implements WonderPublishBroadcastReceiver.updateActivityMethods {


    private static final String TAG = Categories.class.getSimpleName();

    ViewGroup containerView;

    /**
     * inputLevel comes from the launching intent. The other three are set only by tree clicks and
     * hold the string "null", not a null reference, to mean no filter at that level.
     */
    public static String inputSyllabus, inputGrade, inputSubject, inputLevel;
    HashMap<String, String> stringHashMap;

    Toolbar toolbar;

    JSONObject jsonobject;
    JSONArray jsonarray;
    JSONObject respJson;
    /**
     * Set by the first back press and cleared 2000 ms later by a posted Runnable.
     */
    boolean doubleBackToExitPressedOnce = false;

    ProgressBar pb;

    ArrayList<WonderCategories> categories;

    /**
     * The *old lists may hold repeats; each *New list holds the same values without repeats, in
     * first-seen order, built with a LinkedHashSet.
     */
    ArrayList<String> syllabus_listold, subject_listold = new ArrayList<>(), grade_listold;
    List<String> syllabus_ListNew, subject_ListNew, grade_ListNew, level_ListNew;

    TreeNode root;

    private WonderPublishBroadcastReceiver mReceiver;

    @Override
    public void handleStatus(String action, Integer status) {
        //pull status and respond accordingly
        if (action.matches("getCategories")) {
            // Any "getCategories" status is treated as a failure and shows the toast, whatever the
            // status value.
            Toast t = Toast.makeText(this, "Something went wrong, unable to reach the server!", Toast.LENGTH_SHORT);
            t.show();
        } else if (action.matches("readDatabase")) {
            // The toast shows only while the flag is set. sendMessageToService is set in onPause when
            // no categories have arrived yet, and cleared in onResume, which asks for them again.
            if (sendMessageToService) {
                Toast t = Toast.makeText(this, "Something went wrong, unable to reach the server!", Toast.LENGTH_SHORT);
                t.show();
            }
        }
    }

    private Boolean sendMessageToService = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setContentView(R.layout.content_main);
        toolbar = findViewById(R.id.toolbar);


        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        toolbar.setTitleTextColor(Color.parseColor("#000000"));


        actionBar.setDisplayHomeAsUpEnabled(true);

        // With "setlevel" true the level name is read from the "levelname" extra, otherwise from
        // "level"; either way it is null if that extra is missing.
        if (getIntent().getBooleanExtra("setlevel", false)) {
            inputLevel = getIntent().getStringExtra("levelname");
        } else {
            inputLevel = getIntent().getStringExtra("level");
        }

        // The receiver is created here but registered only in onResume.
        mReceiver = new WonderPublishBroadcastReceiver(this);


        containerView = (ViewGroup) findViewById(R.id.container);

        WonderPublishApplication.getInstance().setAppContext(getApplicationContext());

         // pb is never assigned in this class, so the offline branch and startFillingSpinners check
         // it for null first.
         final Boolean connected = new InternetConnectionChecker().isNetworkConnected(getBaseContext());
        if (connected) {
            // Offline, no request is made here. onPause still sets sendMessageToService because
            // respJson is null, so the next resume requests the categories.
            getContent();
        } else {
            if (pb != null)
                pb.setVisibility(View.INVISIBLE);
            Context context = getApplication();
            CharSequence text = "Check internet connection";
            int duration = Toast.LENGTH_LONG;
            Toast toast = Toast.makeText(context, text, duration);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline, the intent that started this activity is reused, so the same screen
                // restarts with the three extras added; online, the user goes to NewSplashScreen
                // instead.
                Intent intent = getIntent();
                if (connected)
                    intent = new Intent(Categories.this, NewSplashScreen.class);
                intent.putExtra("browseStore", true);
                intent.putExtra("userBrowseStoreCategory", true);
                intent.putExtra("splashViewGone", true);
                WonderPublishApplication.isLoading = false;
                finish();
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {

        WonderPublishApplication.isLoading = false;
        // The activity exits only when back is pressed again within 2000 ms of the first press;
        // isLoading is cleared on every press.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;

        Toast.makeText(this, "Please press BACK again to exit", Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item selection leads to SplashScreen with the store-browsing extras. Because
        // finish follows at once, no result comes back to this activity.
        Intent intent = new Intent(this.getApplicationContext(), com.mellevo.wonderpublish.views.activity.SplashScreen.class);
        intent.putExtra("browseStore", true);
        intent.putExtra("userBrowseStoreCategory", true);
        WonderPublishApplication.isLoading = false;
        intent.putExtra("splashViewGone", true);
        startActivityForResult(intent, 0);
        finish();
        return true;
    }


    private void getContent() {
        Intent inte = new Intent(getApplicationContext(), WonderContentPullService.class);
        inte.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        inte.putExtra("opcode", "categoties");
        // The request does not wait for a reply; the categories arrive later through the receiver
        // registered in onResume.
        getApplicationContext().startService(inte);
    }


    private void registerBCastReceiver() {
        IntentFilter mIntentFilter = new IntentFilter();
        // Only broadcasts with these two actions reach mReceiver.
        mIntentFilter.addAction("getCategories");
        mIntentFilter.addAction("readDatabase");
        mIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, mIntentFilter);
    }


    private void startFilling() {
        // jsonobject is reused as the loop variable below, so after the loop it points at the last
        // category, not at the whole response.
        jsonobject = respJson;

        categories = new ArrayList<>();

        try {
            if (jsonobject != null) {
                // A response without "results" throws here. The exception is logged and the tree
                // is built from an empty list, which ends in the "No data to show" toast.
                jsonarray = jsonobject.getJSONArray("results");

                for (int i = 0; i < jsonarray.length(); i++) {
                    jsonobject = jsonarray.getJSONObject(i);
                    WonderCategories category = new WonderCategories();
                    // optString gives an empty string for a missing field, so every category gets
                    // non-null values that the equals calls in forMethod can rely on.
                    category.setLevel(jsonobject.optString("level"));
                    category.setSyllabus(jsonobject.optString("syllabus"));
                    category.setGrade(jsonobject.optString("grade"));
                    category.setSubject(jsonobject.optString("subject"));
                    categories.add(category);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }

        startFillingSpinners();
    }

    private void startFillingSpinners() {

        if (categories.size() > 0 && pb != null) {
            pb.setVisibility(View.INVISIBLE);
        }

        // level_ListNew collects the distinct levels in first-seen order. It is rebuilt on every
        // pass, so the last pass holds the full list; with no categories it keeps its earlier
        // value.
        ArrayList<String> tempLevel = new ArrayList<String>();
        for (WonderCategories category : categories) {
            if (!tempLevel.contains(category.getLevel()))
                tempLevel.add(category.getLevel());
            Set<String> hs = new LinkedHashSet<>(tempLevel);
            level_ListNew = new ArrayList<>(hs);
        }

        syllabus_listold = new ArrayList<String>();
        for (int i = 0; i < categories.size(); i++) {
            syllabus_listold.add(categories.get(i).getSyllabus());
        }
        // "Show all" is always appended, so a size of one or less means the response held no
        // categories. For example, syllabi A, A, B give A, A, B, Show all, which
        // setSyllabusSpinner reduces to A, B, Show all.
        syllabus_listold.add("Show all");

        if (syllabus_listold.size() <= 1) {
            syllabus_listold.clear();
            Context context = getApplication();
            CharSequence text = "No data to show";
            int duration = Toast.LENGTH_LONG;
            Toast toast = Toast.makeText(context, text, duration);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            setSyllabusSpinner();
        }
    }

    private void textViewMessage() {
        LinearLayout l1 = new LinearLayout(this);
        setContentView(l1);

        l1.setOrientation(LinearLayout.HORIZONTAL);
        l1.setGravity(Gravity.CENTER);
        TextView tv = new TextView(this);

        tv.setTextSize(15);
        tv.setText(Html.fromHtml("<font color = '#160e07'>No data present to display</font>"));
        l1.addView(tv);
        Handler handle = new Handler();

        handle.postDelayed(new Runnable() {

            @Override
            public void run() {
                finish();
            }
        }, 2000);

    }

    private void setSyllabusSpinner() {
        if (syllabus_listold != null) {
            Set<String> hs = new LinkedHashSet<>(syllabus_listold);
            syllabus_ListNew = new ArrayList<>(hs);
        }
        forMethod();
    }

    private void forMethod() {
        // root is created fresh here, so root.addChildren(node_a) below builds a new tree each time.
        root = TreeNode.root();
        // For each distinct syllabus, the grades of its categories are collected, and for each
        // grade the subjects that match both grade and syllabus, giving three levels of nodes.
        for (int j = 0; j < syllabus_ListNew.size(); j++) {
            PlaceHolderHolder.PlaceItem item = new PlaceHolderHolder.PlaceItem(syllabus_ListNew.get(j), "Syllabus");
            final TreeNode node_a = new TreeNode(item).setViewHolder(new PlaceHolderHolder(Categories.this));
            grade_listold = new ArrayList<String>();
            for (int m = 0; m < categories.size(); m++) {
                if (categories.get(m).getSyllabus().equals(syllabus_ListNew.get(j)))
                    grade_listold.add(categories.get(m).getGrade());
            }

            // Each real syllabus gets a "Show all" grade child. The "Show all" syllabus matches no
            // category unless one has that literal syllabus, so it gets no grade children and
            // shows as a leaf.
            if (!syllabus_ListNew.get(j).equals("Show all"))
                grade_listold.add("Show all");

            if (grade_listold != null) {
                Set<String> hs = new LinkedHashSet<>(grade_listold);
                grade_ListNew = new ArrayList<>(hs);
            }

            if (grade_listold != null) {
                Set<String> hs = new LinkedHashSet<>(grade_listold);
                grade_ListNew = new ArrayList<>(hs);
            }
            // Example: categories (A,1,Math), (A,1,Sci) and (A,2,Math) give syllabus A the grades
            // 1, 2 and Show all. Grade 1 gets Math, Sci and Show all, grade 2 gets Math and Show
            // all, and the "Show all" grade matches no category, so it stays a leaf.
            for (int i = 0; i < grade_ListNew.size(); i++) {
                PlaceHolderHolder.PlaceItem item1 = new PlaceHolderHolder.PlaceItem(grade_ListNew.get(i), "Grade");
                final TreeNode node_b = new TreeNode(item1).setViewHolder(new PlaceHolderHolder(Categories.this));
                node_a.addChild(node_b);
                subject_listold = new ArrayList<String>();
                for (int k = 0; k < categories.size(); k++) {
                    // Subjects are matched by grade and syllabus, so one grade name shared by two
                    // syllabi lists only the subjects of its own syllabus.
                    if (categories.get(k).getGrade().equals(grade_ListNew.get(i))
                            && categories.get(k).getSyllabus().equals(syllabus_ListNew.get(j)))
                        subject_listold.add(categories.get(k).getSubject());
                }

                if (!grade_ListNew.get(i).equals("Show all"))
                    subject_listold.add("Show all");

                if (subject_listold != null) {
                    Set<String> hs = new LinkedHashSet<>(subject_listold);
                    subject_ListNew = new ArrayList<>(hs);
                }

                for (int l = 0; l < subject_ListNew.size(); l++) {
                    PlaceHolderHolder.PlaceItem item2 = new PlaceHolderHolder.PlaceItem(subject_ListNew.get(l), "Subject");
                    final TreeNode node_c = new TreeNode(item2).setViewHolder(new PlaceHolderHolder(Categories.this));
                    node_b.addChild(node_c);
                }
            }
            root.addChildren(node_a);
        }

        // The previous tree view is removed before the new one is added, so a later response
        // replaces the tree instead of stacking a second one.
        AndroidTreeView adapter_a = new AndroidTreeView(this, root);
        containerView.removeAllViews();
        containerView.addView(adapter_a.getView());

        // A fresh map on each rebuild drops any earlier selection.
        stringHashMap = new HashMap<>();

        adapter_a.setDefaultNodeClickListener(new TreeNode.TreeNodeClickListener() {
            @Override
            public void onClick(TreeNode node, Object value) {
                PlaceHolderHolder.PlaceItem item = (PlaceHolderHolder.PlaceItem) value;
                // The item's type ("Syllabus", "Grade" or "Subject") is the key, so a later tap on
                // the same level overwrites the earlier choice.
                stringHashMap.put(item.type, item.name);

                // Choosing a higher level resets the levels below it to "null", so a grade picked
                // under an earlier syllabus is not carried over.
                if (item.type.equals("Syllabus")) {
                    stringHashMap.put("Grade", "null");
                    stringHashMap.put("Subject", "null");
                } else if (item.type.equals("Grade")) {
                    stringHashMap.put("Subject", "null");
                }
                // "Show all" at any level is stored as "null" in the static field, the same value
                // used for a level that was reset.
                inputSyllabus = stringHashMap.get("Syllabus");
                if (inputSyllabus.equals("Show all"))
                    inputSyllabus = "null";

                inputGrade = stringHashMap.get("Grade");
                if (inputGrade.equals("Show all"))
                    inputGrade = "null";

                inputSubject = stringHashMap.get("Subject");
                if (inputSubject.equals("Show all"))
                    inputSubject = "null";
            }
        });
    }

    private void unregisterBCastReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    @Override
    protected void onPause() {
        // Broadcasts sent while the activity is paused are not received.
        unregisterBCastReceiver();
        // A null respJson means no categories have arrived yet, so onResume asks for them again.
        if (respJson == null)
            sendMessageToService = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerBCastReceiver();
        if (sendMessageToService) {
            getContent();
            sendMessageToService = false;
        }
    }

    @Override
    public void handleStatusIntent(Intent intent) {

        intent.getIntExtra("status", WonderComponentMessagingInterface.RESULT_STATUS_SUCCESS);
        Bundle b = intent.getExtras();
        String jsonData = b.getString("jsonData");

        try {
            // Missing jsonData only shows a toast. respJson keeps any earlier value and
            // startFilling still runs with it, rebuilding the previous tree or, if there is none,
            // showing the "No data to show" toast.
            if (jsonData == null) {
                Context context = getApplication();
                CharSequence text = "Something went wrong, unable to reach the server!";
                int duration = Toast.LENGTH_SHORT;
                Toast toast = Toast.makeText(context, text, duration);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else
                respJson = new JSONObject(jsonData);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
            // Data that cannot be parsed stops here and leaves the current tree unchanged.
            return;
        }

        startFilling();
    }
}
