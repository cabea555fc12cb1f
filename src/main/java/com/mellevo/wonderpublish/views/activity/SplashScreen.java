/*
 * Splash activity that decides where a launch goes and, when needed, asks WonderContentPullService
 * for data before moving on. A plain-text ACTION_SEND launch is handed to ShareToActivity through
 * handleSharedLink. Other launches either go straight to MainActivity or, when the "userChanged"
 * extra is set, start a content sync first. The service's results arrive as local broadcasts whose
 * actions, "readDatabase" and "getBookList", match the opcodes handleStatus branches on.
 * handleStatus then either asks for the book list or advances. The sendMessageToService flag is
 * shared by onResume and advanceToMainActivity, so the readDatabase request is started at most
 * once per activity instance.
 */
package com.mellevo.wonderpublish.views.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.wslibrary.models.WonderQuizFinder;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.services.WonderContentPullService;
import com.mellevo.wonderpublish.views.WonderPublishBroadcastReceiver;

/**
 * Implements the receiver's callback interface so that the receiver, built with this activity in
 * init, can report service status back here.
 */
public class SplashScreen extends AppCompatActivity implements WonderPublishBroadcastReceiver.updateActivityMethods {

    private WonderPublishBroadcastReceiver mReceiver;

    private FirebaseAnalytics mFirebaseAnalytics;
    public static Context contextOfApplication;

    /**
     * Starts true and is set false after the first readDatabase service start; nothing shown sets
     * it back to true.
     */
    private Boolean sendMessageToService = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All routing, including the analytics event, runs from init on every creation.
        init();
    }

    private void advanceToMainActivity(String sharedUrl){


        // A stored access token of "nil" sets the application-wide isActive flag to true, and any
        // other token sets it to false, before MainActivity starts.
        if(WonderPublishApplication.getInstance().getSessionManager().getAccessToken().matches("nil"))
        {
            WonderPublishApplication.isActive = true;
        } else {
            WonderPublishApplication.isActive = false;
        }

        Intent mainIntent = new Intent(SplashScreen.this, MainActivity.class);
        // Forwards four boolean extras from the launching intent, each defaulting to false when
        // absent.
        mainIntent.putExtra("userBrowseStoreCategory",getIntent().getBooleanExtra("userBrowseStoreCategory",false));
        mainIntent.putExtra("retainView",getIntent().getBooleanExtra("retainView",false));
        mainIntent.putExtra("splashViewGone",getIntent().getBooleanExtra("splashViewGone",false));
        mainIntent.putExtra("browseStore",getIntent().getBooleanExtra("browseStore",false));

        // Every call shown passes "", so sharedResource is left out for those calls.
        if(sharedUrl != null && !sharedUrl.isEmpty()){
            mainIntent.putExtra("sharedResource",sharedUrl);
        }

        // With "callbr" set, the receiver is registered and a readDatabase request is started
        // unless one was already sent. MainActivity is still started and this activity finished
        // right after.
        if(getIntent().getBooleanExtra("callbr", false)) {

            mainIntent.putExtra("callbr", false);

            registerBCastReceiver();

            if (sendMessageToService) {
                Intent intent = new Intent(getApplicationContext(), WonderContentPullService.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("opcode", "readDatabase");
                getApplicationContext().startService(intent);
                sendMessageToService = false;
            }
        }
        startActivity(mainIntent);
        finish();

    }

    private void handleSharedLink(Intent intent) {
        String sharedUrl = intent.getStringExtra(Intent.EXTRA_TEXT);
        String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);

        //Wont use sharedurl if the link shared from the app itself.
        if(subject!=null && subject.contains("Mellevo")){
            // Every path through this method finishes the activity, whether or not a link was
            // usable.
            Toast.makeText(this, "URL not valid", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // A present EXTRA_TEXT is passed on unchanged as "sharedUrl". A missing one shows the same
        // toast as a rejected subject.
        if(sharedUrl != null){
            WonderPublishApplication.getInstance().setAppContext(getApplicationContext());
            Intent shareToIntent = new Intent(this, ShareToActivity.class);
            shareToIntent.putExtra("sharedUrl", sharedUrl);
            startActivity(shareToIntent);
            finish();
        }else{
            Toast.makeText(this, "URL not valid", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void init(){

        // Holds the application context, not the activity, in a static field, so the value does
        // not tie up this activity.
        contextOfApplication = getApplicationContext();

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Create the bundle and log the app open event.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Welcome_Screen");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "screen");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, bundle);

        final Intent createIntent = getIntent();
        String action = createIntent.getAction();
        String type = createIntent.getType();

        // ACTION_SEND with a null MIME type fails this test and falls through to the normal launch
        // path below. A non-null type other than text/plain is rejected with a toast.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                handleSharedLink(createIntent); // Handle text being sent
            }else{
                Toast.makeText(this, "URL not valid", Toast.LENGTH_SHORT).show();
                finish();
            }
        }else {
            boolean comingFromLogin = getIntent().getBooleanExtra("comingfromlogin", false);
            boolean comingFromCategory = getIntent().getBooleanExtra("comingfromcategory", false);

            // The receiver is created only on the non-share path, before any registration in this
            // branch.
            mReceiver = new WonderPublishBroadcastReceiver(this);

            boolean userChanged = getIntent().getBooleanExtra("userChanged",false);

            if(userChanged){

                registerBCastReceiver();
                // syncData defaults to true. When it is false, getContent starts nothing and the
                // activity waits without a request from here.
                Boolean syncData = getIntent().getBooleanExtra("syncData",true);
                getContent(syncData);
            } else {

                WonderPublishApplication.getInstance().setAppContext(getApplicationContext());
                advanceToMainActivity("");
            }
        }
    }

    @Override
    protected void onPause() {

        // Registration is undone whenever the activity leaves the foreground, and onResume
        // restores it.
        unregisterBCastReceiver();
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        unregisterBCastReceiver();
        super.onDestroy();
    }

    @Override
    protected void onResume() {

        super.onResume();
        registerBCastReceiver();

        // Only the first resume starts the readDatabase request. Later resumes just re-register
        // the receiver.
        if(sendMessageToService) {
            Intent intent = new Intent(getApplicationContext(), WonderContentPullService.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("opcode", "readDatabase");
            getApplicationContext().startService(intent);
            sendMessageToService = false;
        }
    }

    private void registerBCastReceiver(){

        IntentFilter filter = new IntentFilter("getBookList");
        filter.addAction("readDatabase");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Unregistering first keeps the receiver from being added twice when this runs from
        // several places.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }

    private void unregisterBCastReceiver(){

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    /**
     * Status intents are received but ignored. Only handleStatus acts on results.
     */
    @Override
    public void handleStatusIntent(Intent intent){

    }

    public void getContent(Boolean syncData) {

        if(syncData) {

            Intent intent = new Intent(getApplicationContext(), WonderContentPullService.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("opcode", "bookList");
            // Both puts use the key "opcode", so the second replaces the first and the service
            // receives "readDatabase".
            intent.putExtra("opcode", "readDatabase");
            getApplicationContext().startService(intent);
            // The wait toast uses the Application object and is centred on screen.
            Toast toast =  Toast.makeText(getApplication(), "Please wait ...", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Override
    public void handleStatus(String OpCode, Integer status) {

        // String.matches tests the whole string as a regex. These literals hold no regex
        // metacharacters, so this acts as an exact comparison.
        if(OpCode.matches("readDatabase")) {


            // After a user change, MainActivity starts directly with syncData false. This bypasses
            // advanceToMainActivity, so the forwarded extras and the isActive update are skipped.
            if(getIntent().getBooleanExtra("userChanged",false)){

                Intent mainIntent = new Intent(SplashScreen.this, MainActivity.class);
                mainIntent.putExtra("syncData", false);
                startActivity(mainIntent);

            } else {

                WonderPublishApplication wonderPublishApplication = WonderPublishApplication.getInstance();
                WonderQuizFinder wonderQuizFinder =
                        wonderPublishApplication.getSlotData(WonderPublishApplication.SLOT_ZERO);

                // A book-list fetch is requested only for a token other than "nil" with slot-zero
                // data present but no books. For example, token "abc" with slot data holding 0
                // books sends "bookList". A null slot, existing books or a "nil" token advance at
                // once.
                if (!wonderPublishApplication.getSessionManager().getAccessToken().matches("nil")
                        && wonderQuizFinder != null
                        && (wonderQuizFinder.getBooks() == null || wonderQuizFinder.getBooks().size() == 0)) {

                    // Requests the book list; the getBookList broadcast then advances to
                    // MainActivity.
                    Intent intent = new Intent(getApplicationContext(), WonderContentPullService.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("opcode", "bookList");
                    getApplicationContext().startService(intent);


                } else
                    advanceToMainActivity("");
            }

        }else if(OpCode.matches("getBookList")) {


            // The getBookList result follows the same split as readDatabase: a user change opens
            // MainActivity with syncData false, and otherwise the normal advance runs.
            if(getIntent().getBooleanExtra("userChanged",false)){

                Intent mainIntent = new Intent(SplashScreen.this, MainActivity.class);
                mainIntent.putExtra("syncData", false);
                startActivity(mainIntent);

            } else {

                advanceToMainActivity("");
            }

        } else {

            // Any other opcode only shows a toast. The activity stays on the splash screen and is
            // not finished.
            Toast.makeText(this, "Something went wrong, unable to reach the server!", Toast.LENGTH_SHORT).show();
        }


    }
}
