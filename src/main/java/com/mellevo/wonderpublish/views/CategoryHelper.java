/*
 * Activity that shows only a centred spinner while it asks WonderContentPullService to read the
 * database. From the broadcasts it gets back, it decides whether book data must be fetched before
 * moving on. A "readDatabase" broadcast checks the signed-in user and the book list in slot zero;
 * a missing list triggers a "bookList" request, and the later "getBookList" broadcast moves on.
 * Any other action that reaches handleStatus shows a server error toast. The receiver listens only
 * between onResume and onPause.
 */
package com.mellevo.wonderpublish.views;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderQuizFinder;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.services.WonderContentPullService;

import java.util.List;

public class CategoryHelper extends Activity
        implements WonderPublishBroadcastReceiver.updateActivityMethods {

    private WonderPublishBroadcastReceiver mReceiver;

    /**
     * Starts TRUE so that the first onCreate sends the read request, and is cleared right after
     * sending so the request goes out once.
     */
    private Boolean sendMessageToService = Boolean.TRUE;

    @Override
    public void handleStatus(String action, Integer status) {
        //pull status and respond accordingly
        if (action.matches("readDatabase")) {

            WonderPublishApplication app = WonderPublishApplication.getInstance();

            String uid = app.getSessionManager().getUserId();

            // A user id of "nil" means no signed-in user, so no book data is fetched and the
            // activity moves on at once.
            if (uid.matches("nil")) {
                advanceToMainActivity();
                return;
            }

            //pull down book data, only if we don't have it
            WonderQuizFinder quiz = app.getSlotData(WonderPublishApplication.SLOT_ZERO);
            // Starts true, so a null slot with no quiz data at all also moves on without fetching.
            Boolean bookDataPresent = true;
            if (quiz != null) {
                List<WonderBook> books = quiz.getBooks();
                // A null list and an empty list both count as missing book data.
                if (books == null || books.size() == 0) {
                    bookDataPresent = false;
                    // Request the book list; advancing happens when "getBookList" is broadcast.
                    Intent inte = new Intent(getApplicationContext(), WonderContentPullService.class);
                    inte.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    inte.putExtra("opcode", "bookList");
                    getApplicationContext().startService(inte);
                }
            }

            if (bookDataPresent) {
                advanceToMainActivity();
            }
        } else if (action.matches("getBookList")) {
            advanceToMainActivity();
        } else {
            Toast t = Toast.makeText(this, "Something went wrong, unable to reach the server!", Toast.LENGTH_SHORT);
            t.show();
        }
    }

    private void advanceToMainActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout rl = new RelativeLayout(this);
        ProgressBar pb = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        pb.setIndeterminate(true);
        pb.setVisibility(View.VISIBLE);
        // The 100 by 100 size is in pixels; the spinner is centred in a RelativeLayout built in
        // code in place of a layout resource.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        rl.addView(pb, params);
        setContentView(rl);
        mReceiver = new WonderPublishBroadcastReceiver(this);

        WonderPublishApplication.getInstance().setAppContext(getApplicationContext());

        //see if we have to pull down the list
        if (sendMessageToService) {
            Intent inte = new Intent(getApplicationContext(), WonderContentPullService.class);
            inte.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            inte.putExtra("opcode", "readDatabase");
            getApplicationContext().startService(inte);
            sendMessageToService = false;
        }
    }

    private void registerBCastReceiver() {
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("getBookList");
        mIntentFilter.addAction("readDatabase");
        mIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, mIntentFilter);
    }

    private void unregisterBCastReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    @Override
    protected void onPause() {
        unregisterBCastReceiver();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because the receiver is registered here and unregistered in onPause, broadcasts sent
        // while the activity is paused are lost.
        registerBCastReceiver();
        if (sendMessageToService) {
            Intent inte = new Intent(getApplicationContext(), WonderContentPullService.class);
            inte.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            inte.putExtra("opcode", "readDatabase");
            getApplicationContext().startService(inte);
            sendMessageToService = false;
        }
    }

    @Override
    public void handleStatusIntent(Intent intent) {

    }
}
