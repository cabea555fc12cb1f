/*
 * Shows the questions of one quiz in a list and fetches the quiz through a background service when
 * it has no questions cached yet. onCreate reads the book id, chapter index and quiz id from the
 * launching intent, then init builds the views and calls processQuiz. processQuiz looks up the
 * quiz in one of two library slots of the application. When the quiz has no challenges, it calls
 * getQuiz, which starts WonderContentPullService. A later "getQuiz" status arriving in
 * handleStatus runs processQuiz again. onCreate and onDestroy pair the receiver setup and teardown
 * calls, so a status that arrives while the activity is in the background is not lost.
 */
package com.mellevo.wonderpublish.views.activity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.models.QuizQuestion;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderQuiz;
import com.android.wslibrary.models.WonderQuizFinder;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.services.WonderContentPullService;
import com.mellevo.wonderpublish.utils.SnackbarHelper;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.WonderPublishBroadcastReceiver;
import com.mellevo.wonderpublish.views.adapters.ChapterLearnAdapter;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

public class LearnActivity extends AppCompatActivity implements WonderPublishBroadcastReceiver.updateActivityMethods {
    private static final String TAG = "LearnActivity";
    /**
     * Static, so these values are shared by all instances of this activity; onCreate overwrites
     * them on each launch.
     */
    private static String bookId = "";
    private static String quizId = "";
    private static RecyclerView.LayoutManager mLayoutManager;
    /**
     * Chooses which library slot processQuiz reads: SLOT_ONE when true, SLOT_ZERO otherwise. It
     * comes from the "shopview" extra, which defaults to false.
     */
    private static Boolean shopView;
    private WonderPublishApplication application;
    private String activityType;
    private WonderPublishBroadcastReceiver mReceiver;
    private RecyclerView mLearnListRecyclerView;
    private SnackbarHelper customSnackBar;
    private static com.wang.avi.AVLoadingIndicatorView learnLoader;
    private TextView passageText;
    /**
     * An index into the book's chapter list, not an id. It comes from the "chapterId" extra, which
     * defaults to 0.
     */
    private int chapterid;
    private TextView directionText;

    /**
     * Must run after setContentView, because it looks up views, and after activityType is set,
     * because activityType is passed to the action bar.
     */
    private void init() {
        mReceiver = new WonderPublishBroadcastReceiver(this);
        application = WonderPublishApplication.getInstance();
        Toolbar mToolbar = (Toolbar) findViewById(R.id.learntoolbar);
        mLearnListRecyclerView = (RecyclerView) findViewById(R.id.learnlist);
        learnLoader = (com.wang.avi.AVLoadingIndicatorView) findViewById(R.id.learnloader);

        passageText = (TextView) findViewById(R.id.passagetext);
        directionText = (TextView) findViewById(R.id.directiontext);

        // Created here but attached to the list only once processQuiz finds questions.
        mLayoutManager = new LinearLayoutManager(this);
        mLearnListRecyclerView.setHasFixedSize(true);
        mLearnListRecyclerView.setFocusable(false);
        if (getSupportActionBar() == null) {
            setSupportActionBar(mToolbar);
            // If no action bar can be installed, the method returns before processQuiz, so no quiz
            // is loaded. If the action bar already existed, the whole block is skipped and
            // processQuiz still runs.
            if (getSupportActionBar() == null) return;
            getSupportActionBar().setTitle(activityType);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
        }

        processQuiz();

    }

    private void processQuiz() {

        WonderQuizFinder library;
        if (shopView)
            library = application.getSlotData(WonderPublishApplication.SLOT_ONE);
        else
            library = application.getSlotData(WonderPublishApplication.SLOT_ZERO);

        // onCreate stores the text "null" when the intent lacks activityType, so both a real null
        // and that marker end here, showing only a message.
        if (bookId == null || bookId.equalsIgnoreCase("null")) {
            customSnackBar.showWithAction("There was error while getting activities from server", "OK", Snackbar.LENGTH_INDEFINITE, () -> customSnackBar.dismiss());
        } else {
            WonderBook book = library.getBookById(bookId);
            Log.d(TAG,"book id: "+bookId);
            Log.d(TAG,"book: "+book);
            Log.d(TAG,"library: "+library);
            // chapterid is used as a list position in getChapters(), and the quiz is looked up in
            // that chapter by quizId.
            WonderQuiz quiz = book.getChapters().get(chapterid).getQuiz(quizId);

            // An empty challenge list starts a fetch through getQuiz; when handleStatus later
            // reports success, this method runs again.
            if (quiz.getChallenges().size() > 0) {

                // The passage is shown only when it is flagged valid (getPassageValid() > 0) and
                // its text is non-empty; the direction label always shares the passage's
                // visibility.
                if (quiz.getPassageValid() > 0 && !quiz.getPassageText().equalsIgnoreCase("")) {
                    passageText.setVisibility(View.VISIBLE);
                    directionText.setVisibility(View.VISIBLE);
                    String string;
                    // From API 24, Html.fromHtml takes a flags argument, and 0 gives the legacy
                    // mode; older releases use the one-argument form. toString() drops the styling
                    // and keeps plain text.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        string = Html.fromHtml(quiz.getPassageText(), 0).toString();
                    } else {
                        string = Html.fromHtml(quiz.getPassageText()).toString();
                    }
                    passageText.setText(string);
                } else {
                    passageText.setVisibility(View.GONE);
                    directionText.setVisibility(View.GONE);
                }

                List<QuizQuestion> questions = quiz.getChallenges();

                mLearnListRecyclerView.setLayoutManager(mLayoutManager);

                ChapterLearnAdapter mAdapter = new ChapterLearnAdapter(LearnActivity.this, questions);
                mLearnListRecyclerView.setAdapter(mAdapter);
                learnLoader.hide();
                customSnackBar.showWithAction("Loading questions & answers might take some time...", "OK", Snackbar.LENGTH_INDEFINITE, () -> customSnackBar.dismiss());
            }else{
                getQuiz();
            }
        }
    }

    private void registerBCastReceiver() {
        // The "getQuiz" action matches the status that handleStatus checks for.
        IntentFilter iFilter = new IntentFilter("getQuiz");
        iFilter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, iFilter);
    }

    private void unregisterBCastReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }


    /**
     * Only starts the service and returns at once. The loader stays visible until handleStatus
     * hides it on failure or processQuiz hides it after the questions are shown.
     */
    public void getQuiz() {
        learnLoader.show();
        final Context context = getApplicationContext();

        Intent contentServiceIntent = new Intent(context, WonderContentPullService.class);

        contentServiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        contentServiceIntent.putExtra("opcode", "quiz");
        contentServiceIntent.putExtra("quizId", quizId);
        contentServiceIntent.putExtra("updateDatabase", true);
        context.startService(contentServiceIntent);
    }


    @Override
    public void handleStatus(String status, Integer result) {
        // matches() needs a full regex match, so the status must be exactly "getQuiz"; any other
        // status shows the generic error snackbar.
        if (status.matches("getQuiz")) {
            // On failure the loader is hidden and an error toast is shown; no retry is made.
            if (!Utils.checkResultSuccess(result)) {
                Utils.showErrorToast(LearnActivity.this, result);
                learnLoader.hide();
                return;
            }

            processQuiz();
        } else {
            customSnackBar.showWithAction("Something went wrong, unable to read the data from server!", "OK", Snackbar.LENGTH_INDEFINITE, () -> customSnackBar.dismiss());
        }
    }

    @Override
    public void handleStatusIntent(android.content.Intent result) {
        // Only intents whose action is not "getQuiz" show the toast; a "getQuiz" intent is ignored
        // here.
        if (!result.getAction().equals("getQuiz")) {
            Toast toast = Toast.makeText(LearnActivity.this, "Something went wrong.", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn);
        customSnackBar = new SnackbarHelper(this, findViewById(android.R.id.content));

        if (getIntent().getStringExtra("activityType") != null) {
            activityType = getIntent().getStringExtra("activityType") + " - Learn";
            bookId = getIntent().getStringExtra("bookId");
            chapterid = getIntent().getIntExtra("chapterId", 0);
            quizId = getIntent().getStringExtra("quizId");
        } else {
            activityType = "Learn";
            bookId = "null";
        }

        // Read after the branch, so it applies whether or not activityType was supplied.
        shopView = getIntent().getBooleanExtra("shopview", false);

        WonderPublishApplication.isVisible = true;
        init();
        registerBCastReceiver();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Does no navigation itself; the toolbar home button is handled by the android.R.id.home case
     * in onOptionsItemSelected.
     */
    public boolean onSupportNavigateUp() {
        return false;
    }

    @Override
    protected void onDestroy() {
        // Matches the registerBCastReceiver call in onCreate, so the receiver stays registered
        // while the fetch started there is still running.
        unregisterBCastReceiver();
        super.onDestroy();
    }
}
