/*
 * Launch screen that decides where the app opens. onCreate starts an install-referrer read and a
 * site-status check. Only a positive status, no network, or the offline button runs init, which
 * logs app_open and then either forwards shared text or calls startApp. startApp asks Firebase
 * Dynamic Links for a link, falls back to a GROUPLINK in the intent data or to a notifDeepLink
 * extra, and routes through redirectToScreen, a login screen or advanceToMainActivity. The
 * referrer and dynamic-link paths both store an affiliation code that expires seven days after
 * server time, and the static isAffilictionDeepLinked flag carries that result into outgoing
 * intents.
 */
package com.mellevo.wonderpublish.views.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.airbnb.lottie.LottieAnimationView;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.android.wslibrary.Mellevo;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.OpenUtils;
import com.android.wslibrary.chapter.WonderStoreApi;
import com.android.wslibrary.models.WonderQuizFinder;
import com.android.wslibrary.prefs.WonderPrefs;
import com.android.wslibrary.processing.WSResponseParser;
import com.android.wslibrary.util.ServerTimeHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.services.WonderContentPullService;
import com.mellevo.wonderpublish.utils.FlavorSettings;
import com.mellevo.wonderpublish.utils.InternetConnectionChecker;
import com.mellevo.wonderpublish.views.PrefManager;
import com.mellevo.wonderpublish.views.WonderPublishBroadcastReceiver;

import org.joda.time.LocalDateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing updateActivityMethods lets the WonderPublishBroadcastReceiver built with this
 * activity report content-pull results back through handleStatus.
 */
public class NewSplashScreen extends BaseActivity implements WonderPublishBroadcastReceiver.updateActivityMethods {
    private static final String TAG = "NewSplashScreen" ;
    /**
     * Static, so the values outlive a single splash instance within the process.
     * isAffilictionDeepLinked is reset in onCreate and copied into outgoing intents under the
     * "isAffiliactionLink" extra, so it must be set before those intents are built.
     */
    private static boolean isDeepLinked = false, isAffilictionDeepLinked = false;
    private static boolean waitingToProcess = false;
    /**
     * Passed as the level argument to getCachedBooksByLevel in getLatestReleaseBooks.
     */
    public static final String TEST_PREP_LEVEL = "Competitive Exams";
    /**
     * Set in init to the application context rather than the activity, so holding it statically
     * does not pin this activity.
     */
    public static Context contextOfApplication;

    /**
     * Guard so the "readDatabase" service start in startMainActivity or
     * advanceToMainActivityFromLink happens at most once per activity instance, even if both run.
     */
    private Boolean sendMessageToService = true;
    private AVLoadingIndicatorView splashLoader;
    private TextView splashText;
    private RelativeLayout containerLayout;
    private FirebaseAnalytics mFirebaseAnalytics;
    private FlavorSettings flavorsSettingHelper;
    private WonderPublishBroadcastReceiver mReceiver;
    /**
     * Declared volatile so a write made on one thread is seen by reads on another.
     */
    public static volatile LocalDateTime serverTime;
    /**
     * Holds the link being routed. It comes from the dynamic-link result or from the notifDeepLink
     * extra, and it may be rebuilt with a resType parameter before it is used.
     */
    Uri deepLink;
    private BroadcastReceiver registrationBCastReceiver;
    private InstallReferrerClient referrerClient;
    /**
     * Raw referrer query string from the Play install referrer. It is read in the referrer
     * callback and stays null if that read fails.
     */
    private String referrerUrl;

    /**
     * Refilled from the "notificationId" extra, or set to an empty string, just before each
     * landing intent is sent.
     */
    String notificationId;
    private WonderPrefs wonderPubSharedPrefs;
    private FrameLayout layoutServerIssue;
    private TextView textViewServerMesssge;
    private Button buttonClose, buttonOffline;
    private LottieAnimationView lottieAnimationView;

    /**
     * Layout comes from the flavor helper, so it depends on flavorsSettingHelper being assigned
     * first.
     */
    @Override
    protected int getLayoutResource() {
        return flavorsSettingHelper.getSplashLayout() ;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Built before super.onCreate because getLayoutResource dereferences this helper, and any
        // layout request made during the base onCreate would otherwise hit a null field.
        flavorsSettingHelper = new FlavorSettings(this) ;
        super.onCreate(savedInstanceState);
        wonderPubSharedPrefs = WonderPrefs.getInstance(this);
        // Slide-in transition for this screen.
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The static flag may still be true from an earlier launch in the same process, so it is
        // cleared before the referrer or a dynamic link can set it again.
        isAffilictionDeepLinked = false;
        // Runs asynchronously and in parallel with checkServers. Its callbacks may set
        // isAffilictionDeepLinked and the affiliation prefs while routing is already under way.
        checkInstallReferrer();

        // The server-issue overlay views are looked up after super.onCreate so they come from the
        // inflated layout. The callbacks in checkServers use them.
        layoutServerIssue = findViewById(R.id.layout_server_issue);
        textViewServerMesssge = findViewById(R.id.textView_server_message);
        buttonClose = findViewById(R.id.button_close);
        buttonOffline = findViewById(R.id.button_offline);
        lottieAnimationView = findViewById(R.id.lottie_view);

        // Close ends the splash without routing anywhere.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The offline button hides the overlay and runs init anyway, so the app proceeds even when
        // the status check failed.
        buttonOffline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutServerIssue.setVisibility(View.GONE);
                init();
            }
        });

        // init runs only from this check's callbacks, from its no-network branch or from the
        // offline button, so nothing routes until the site status is known.
        checkServers();
    }
    /**
     * Any exception thrown here is printed and swallowed. The splash then stays on screen with its
     * loader and does not navigate.
     */
    private void init() {
        try {

            // Refreshes server time early so that isTimeSynced has a chance to be true when the
            // dynamic-link callback needs it for the affiliation expiry.
            ServerTimeHelper.getInstance().refreshAndLogTime();

        splashLoader = findViewById(R.id.splashLoader);
        splashText = findViewById(R.id.splashtext);
        containerLayout = findViewById(R.id.container_layout);
        // The loader animates while the asynchronous link lookup runs.
        splashLoader.smoothToShow();
        flavorsSettingHelper.decorateView(splashText) ;

        contextOfApplication = getApplicationContext();

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Welcome_Screen");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "screen");
        // Logged on every pass through init, including each press of the offline button.
        mFirebaseAnalytics.logEvent("app_open", bundle);

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Only ACTION_SEND with a type goes to sharing. "text/plain" is forwarded and any other
        // type is rejected. Every other action, or a send with no type, goes to startApp.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                handleSharedLink(intent);
            } else {
                Toast.makeText(this, "URL not valid", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            startApp();
        }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Branches on the Firebase result. A usable link goes to affiliation handling and then to
     * login or redirectToScreen. A result with no link waits 500 ms and checks userChanged. A null
     * result waits 500 ms and checks the intent data and notifDeepLink. A failure goes straight to
     * advanceToMainActivity.
     */
    private void startApp() {
        // Passing this activity to the listeners ties the callbacks to its lifecycle. Routing
        // happens in the callbacks, never synchronously here.
        FirebaseDynamicLinks.getInstance()
            .getDynamicLink(getIntent())
            .addOnSuccessListener(this, pendingDynamicLinkData -> {
                // Get deep link from result (may be null if no link is found)
                if (pendingDynamicLinkData != null) {
                  deepLink = pendingDynamicLinkData.getLink();
                  // Besides null and empty, a link whose text is the literal word "null" is
                  // treated as no link and takes the else branch.
                  if(deepLink!=null && !deepLink.toString().isEmpty() && !deepLink.toString().equalsIgnoreCase("null")) {
                    isDeepLinked = true;

                    // This receiver names the activity as its callback target for handleStatus.
                    mReceiver = new WonderPublishBroadcastReceiver(this);

                    // Only a utm_campaign equal to "affiliation", ignoring case, takes this path.
                    // Such links skip the resType default in the else branch below.
                    if(deepLink.getQueryParameter("utm_campaign") != null && !deepLink.getQueryParameter("utm_campaign").equalsIgnoreCase("null") && !deepLink.getQueryParameter("utm_campaign").isEmpty() && deepLink.getQueryParameter("utm_campaign").equalsIgnoreCase("affiliation")){
                      // Without a real utm_content value nothing is stored, and the link is still
                      // routed as usual.
                      if(deepLink.getQueryParameter("utm_content") != null && !deepLink.getQueryParameter("utm_content").equalsIgnoreCase("null") && !deepLink.getQueryParameter("utm_content").isEmpty()){
                        LocalDateTime serverTimeCurrent;

                        // Expiry is seven days after server time. A synced server time T is stored
                        // as the text of T plus seven days, in LocalDateTime's toString form,
                        // together with the utm_content code.
                        if (ServerTimeHelper.getInstance() != null && ServerTimeHelper.getInstance().isTimeSynced()) {
                          serverTimeCurrent = ServerTimeHelper.getInstance().getServerTime();
                          serverTimeCurrent = serverTimeCurrent.plusDays(Integer.valueOf(7));
                          String timeStampString = String.valueOf(serverTimeCurrent);
                          isAffilictionDeepLinked = true;
                          wonderPubSharedPrefs.setAffiliationContent(deepLink.getQueryParameter("utm_content"));
                          wonderPubSharedPrefs.setAffiliationTime(timeStampString);

                        } else {
                          // Clears the helper's updating flag before fetching. Routing below
                          // continues without waiting, so isAffilictionDeepLinked may still be
                          // false when the outgoing intent is built.
                          ServerTimeHelper.getInstance().updating = false;
                          ServerTimeHelper.getInstance().fetchServerTime(new ServerTimeHelper.TimeCallback() {
                            @Override
                            public void onSuccess(LocalDateTime localDateTime, int code) {
                              LocalDateTime serverTimeCurrent;

                              // Sync is checked again after the fetch. If it is still not synced,
                              // the code and expiry are blanked instead of being stored against an
                              // unknown time.
                              if (ServerTimeHelper.getInstance().isTimeSynced()) {
                                serverTimeCurrent = ServerTimeHelper.getInstance().getServerTime();
                                serverTimeCurrent = serverTimeCurrent.plusDays(Integer.valueOf(7));
                                String timeStampString = String.valueOf(serverTimeCurrent);
                                isAffilictionDeepLinked = true;
                                wonderPubSharedPrefs.setAffiliationContent(deepLink.getQueryParameter("utm_content"));
                                wonderPubSharedPrefs.setAffiliationTime(timeStampString);
                              } else {
                                // Both prefs are written as empty strings, wiping any earlier
                                // affiliation code and expiry.
                                wonderPubSharedPrefs.setAffiliationContent("");
                                wonderPubSharedPrefs.setAffiliationTime("");
                              }

                            }

                            @Override
                            public void onFailed(String result, int code) {

                              // A failed time fetch also blanks any earlier affiliation code and
                              // expiry.
                              wonderPubSharedPrefs.setAffiliationContent("");
                              wonderPubSharedPrefs.setAffiliationTime("");

                            }
                          });
                        }

                          }
                    } else {
                        // A link with no resType gets one appended: INFORMATIONLIST when
                        // informationDetailsID is non-empty, otherwise BOOKDETAILS. It is added as
                        // a query parameter, whether or not the link already has a query string.
                        if (deepLink.getQueryParameter("resType") == null || deepLink.getQueryParameter("resType").isEmpty()) {
                            String deepLinkStr = deepLink.toString();
                            // For example, a link with informationDetailsID=12 and no resType gets
                            // resType=INFORMATIONLIST, while a link with only bookId=5 gets
                            // resType=BOOKDETAILS.
                            if (deepLink.getQueryParameter("informationDetailsID") != null && !deepLink.getQueryParameter("informationDetailsID").equalsIgnoreCase("")) {
                                deepLink = deepLink.buildUpon().appendQueryParameter("resType", "INFORMATIONLIST").build();
                            } else {
                                deepLink = deepLink.buildUpon().appendQueryParameter("resType", "BOOKDETAILS").build();
                            }
                        }
                    }

                    // Every routing branch sets the application's context before navigating.
                    WonderPublishApplication.getInstance().setAppContext(getApplicationContext());

                      // matches("nil") needs the whole token to equal "nil", which marks a
                      // signed-out session. First launches skip the forced login here, and the
                      // link string goes to the login screen as an extra.
                      if (getResources().getBoolean(R.bool.force_login) && WonderPublishApplication.getInstance().getSessionManager().getAccessToken().matches("nil") && !new PrefManager(this).isFirstTimeLaunch()) {
                          // Cleared because the link is now handed to login as an extra rather
                          // than routed from here.
                          isDeepLinked = false;
                          Intent i = new Intent(NewSplashScreen.this, flavorsSettingHelper.getLoginClass());
                          i.putExtra("deepLink", true);
                          i.putExtra("deepLinkUri", deepLink.toString());
                          i.putExtra("isAffiliactionLink", isAffilictionDeepLinked);
                          startActivity(i);
                          finish();
                      } else {
                        // Forced login is checked again inside redirectToScreen, this time without
                        // the first-launch exception.
                        redirectToScreen(deepLink);
                      }
                  }
                    else
                    {
                        // When the result holds no link, there is a 500 ms delay before
                        // navigating. The userChanged path waits for the content-pull service to
                        // report back through handleStatus. Without userChanged, it goes to the
                        // main-screen flow whether or not notifDeepLink is set.
                        new Handler().postDelayed(() -> {

                            isDeepLinked = false;

                            // Defaults to false. A user change loads data through the content-pull
                            // service, and syncData defaults to true when the extra is absent.
                            if(getIntent().getBooleanExtra("userChanged", false)) {
                                registerBCastReceiver();
                                getContent(getIntent().getBooleanExtra("syncData",true));
                            }
                            else{
                                WonderPublishApplication.getInstance().setAppContext(getApplicationContext());
                                if(getIntent().getStringExtra("notifDeepLink") == null || getIntent().getStringExtra("notifDeepLink").equalsIgnoreCase("")){
                                    advanceToMainActivity("");
                                } else {
                                    advanceToMainActivity("");
                                }

                            }

                        }, 500);
                    }
                }
                else
                {
                    // A null dynamic-link result still waits 500 ms, then inspects the launching
                    // intent itself.
                    new Handler().postDelayed(() -> {

                        isDeepLinked = false;

                        WonderPublishApplication wonderPublishApplication = WonderPublishApplication.getInstance();
                        wonderPublishApplication.setAppContext(getApplicationContext());


                        // All four conditions must hold: the data and its query exist, the data
                        // string contains "wonderpublish", and the query contains "GROUPLINK". The
                        // data string is read without a null check, which relies on getData()
                        // being non-null.
                        if (getIntent() != null && getIntent().getData() != null
                            && getIntent().getData().getQuery() != null
                            && getIntent().getDataString().contains("wonderpublish")
                            && (getIntent().getData().getQuery().contains("GROUPLINK"))) {

                          // The raw intent URI is forwarded as is, with no resType defaulting.
                          Uri dl = getIntent().getData();
                          String deepLinkStr = dl.toString();

                            // Static flags on MainActivity mark a deep link as clicked and not yet
                            // checked, so the landing screen can pick it up.
                            MainActivity.deepLinkClicked = true;
                            MainActivity.deepLinkedChecked = false;

                                // Group links go straight to the landing screen. Unlike the
                                // dynamic-link path, there is no forced-login check here.
                                Intent i = new Intent(this, flavorSettings.getLandingClass());
                                i.putExtra("deepLinkResource", true);
                                i.putExtra("isAffiliactionLink", isAffilictionDeepLinked);
                                i.putExtra("deepLink", deepLinkStr);
                                if (getIntent().getBooleanExtra("fromLogin", false))
                                  i.putExtra("fromLogin", true);
                                // Substring tests on the whole URI. For example, a link containing
                                // "groupId=7" makes this true, and so would any other text that
                                // contains "groupName" or "privacyType".
                                i.putExtra("deepLinkParamPresent", dl.toString().contains("groupId") ||
                                        dl.toString().contains("groupName") || dl.toString().contains("privacyType"));
                                i.putExtra("IS_GROUP", true);
                                // CLEAR_TOP drops any activities above an existing landing
                                // instance in the task.
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                              /*This should be called after starting the main activity*/
                                finish();

                        }
                        else if(getIntent().getStringExtra("notifDeepLink") != null && !getIntent().getStringExtra("notifDeepLink").equalsIgnoreCase("")){

                                  // Only links that contain "bookId", or a group's GROUPLINK (which
                                  // the login hands back here too), are treated as deep links. Any
                                  // other notification link falls back to the normal main-screen flow.
                                  if (getIntent().getStringExtra("notifDeepLink").contains("bookId") || getIntent().getStringExtra("notifDeepLink").contains("GROUPLINK")) {
                                    // The notification's link string is parsed as is. No resType
                                    // parameter is appended on this path.
                                    deepLink = Uri.parse(getIntent().getStringExtra("notifDeepLink"));
                                  isDeepLinked = true;
                                  // Same receiver setup as the dynamic-link path, with this
                                  // activity as the callback target.
                                  mReceiver = new WonderPublishBroadcastReceiver(this);
                                  WonderPublishApplication.getInstance().setAppContext(getApplicationContext());

                                  // This gate uses force_mobile_login, while the dynamic-link path
                                  // uses force_login. The deep link URI is passed to login as a
                                  // string.
                                  if (getResources().getBoolean(R.bool.force_mobile_login) && WonderPublishApplication.getInstance().getSessionManager().getAccessToken().matches("nil") && !new PrefManager(this).isFirstTimeLaunch()) {
                                      // Cleared because the link goes to login as an extra instead
                                      // of being routed from here.
                                      isDeepLinked = false;
                                      Intent i = new Intent(NewSplashScreen.this, flavorsSettingHelper.getLoginClass());
                                      i.putExtra("deepLink", true);
                                      i.putExtra("deepLinkUri", deepLink.toString());
                                      i.putExtra("isAffiliactionLink", isAffilictionDeepLinked);
                                      startActivity(i);
                                      finish();
                                  } else {
                                    // redirectToScreen then checks force_login, not
                                    // force_mobile_login.
                                    redirectToScreen(deepLink);
                                  }
                              }
                                else{

                                    // A notification link without "bookId" or "GROUPLINK" lands
                                    // here and takes the normal main-screen flow.
                                    isDeepLinked = false;
                                    waitingToProcess = false;
                                    WonderPublishApplication.getInstance().setAppContext(getApplicationContext());
                                    advanceToMainActivity("");
                                  }
                              }
                              else{

                                  // Reached when there is no group link in the data and no
                                  // notifDeepLink extra.
                                  isDeepLinked = false;
                                  wonderPublishApplication.setAppContext(getApplicationContext());
                                  advanceToMainActivity("");
                              }
                    }, 500);
                }
            })
            .addOnFailureListener(this, e -> {
                // If Firebase fails, the warning is logged and the app opens normally. Link-less
                // launches are not blocked by a lookup error.
                Log.w(TAG, "getDynamicLink:onFailure", e);
                isDeepLinked = false;
                waitingToProcess = false;
                WonderPublishApplication.getInstance().setAppContext(getApplicationContext());
                advanceToMainActivity("");
            });

    }

    /**
     * Stores the link in WonderPrefs before choosing a target, so the login branch, whose intent
     * carries no link extras, still has the link saved there.
     */
    private void redirectToScreen(Uri deepLink) {
        // Saved before the login check so the value is kept whichever intent is sent.
        WonderPrefs.getInstance(this).setDeepLink(deepLink);
        MainActivity.deepLinkClicked = true;
        MainActivity.deepLinkedChecked = false;
        Intent i;
        // A signed-out session with force_login on always goes to login here, first launch or not.
        if (getResources().getBoolean(R.bool.force_login) && WonderPublishApplication.getInstance().getSessionManager().getAccessToken().matches("nil")) {
            i = new Intent(this, flavorsSettingHelper.getLoginClass());
        } else {
            i = new Intent(this, flavorSettings.getLandingClass());
            i.putExtra("deepLinkResource", true);
            // The link goes out as a string. The landing screen gets the full URI, including any
            // resType added in startApp.
            i.putExtra("deepLink", deepLink.toString());
            i.putExtra("isAffiliactionLink", isAffilictionDeepLinked);
            if (getIntent().getBooleanExtra("fromLogin", false))
              i.putExtra("fromLogin", true);
            // True when the link text contains "library" anywhere.
            i.putExtra("deepLinkLibrary", deepLink.toString().contains("library"));
            // For example, a link with "?bookId=5&resType=BOOKDETAILS" sets this true. A link
            // carrying only groupId sets it false.
            i.putExtra("deepLinkParamPresent", deepLink.toString().contains("bookId") ||
                deepLink.toString().contains("chapterId") || deepLink.toString().contains("resId"));
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        // An absent or empty extra becomes an empty string, so the extra is always sent and never
        // null.
        if(getIntent().getStringExtra("notificationId") != null && !getIntent().getStringExtra("notificationId").isEmpty()){
            notificationId = getIntent().getStringExtra("notificationId");
        }else{
            notificationId = "";
        }

        // A launch marked as coming from a notification is forwarded as "notifNoDeepLink", and the
        // notification-intent flag is set in prefs.
        if (getIntent().getStringExtra("comingFrom") != null && !getIntent().getStringExtra("comingFrom").isEmpty() && (getIntent().getStringExtra("comingFrom").equalsIgnoreCase("Notification"))) {
            i.putExtra("comingFrom", "notifNoDeepLink");
            Mellevo.getInstance().getWonderPrefs().setNotifIntent(true);
        }
        i.putExtra("notificationId", notificationId);

        /*This should be called after starting the main activity*/

        startActivity(i);
        // finish runs after startActivity so the splash is gone once the target opens.
        finish();
    }

    /**
     * Unregisters whatever mReceiver currently holds from the local broadcast manager.
     */
    private void unregisterBCastReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    /**
     * Forwards plain text shared into the app to ShareToActivity. Each outcome ends by finishing
     * the splash.
     */
    private void handleSharedLink(Intent intent) {
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);

        String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        // A subject that contains the flavor's app name is rejected with the same "URL not valid"
        // toast as a missing text.
        if ((subject != null) && subject.contains(new FlavorSettings().getAppName())) {
            Toast.makeText(this, "URL not valid", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // The extra text is passed on whole as "sharedUrl". Its content is not checked here.
        if (sharedText != null) {
            WonderPublishApplication.getInstance().setAppContext(getApplicationContext());
            Intent i = new Intent(this, ShareToActivity.class);
            i.putExtra("sharedUrl", sharedText);
            startActivity(i);
            finish();
        } else {
            Toast.makeText(this, "URL not valid", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * The first matching rule wins. A signed-out user under a forced login goes to login. A
     * signed-in user without the migration password goes to login with the new-password screen. A
     * signed-in first launch goes to NewWelcomeActivity. Everything else goes to
     * startMainActivity.
     */
    private void advanceToMainActivity(String bookId){
        String sessionId = WonderPublishApplication.getInstance().getSessionManager().getAccessToken();
        boolean newPasswordSettSkipped = WonderPublishApplication.getInstance().getSessionManager().isMigrationPasswordSet();
        // isActive is set true when the token is "nil", that is, when no user is signed in.
        WonderPublishApplication.isActive = sessionId.matches("nil");
        registerBCastReceiver();
        // Either flag forces login, so the check covers both the email and the mobile login
        // flavors.
        if ((getResources().getBoolean(R.bool.force_login) || getResources().getBoolean(R.bool.force_mobile_login)) && sessionId.matches("nil")) {
            Intent intent = new Intent(this, flavorsSettingHelper.getLoginClass());
            startActivity(intent);
            finish();
        } else if(!newPasswordSettSkipped && !sessionId.matches("nil")){
            Intent intent = new Intent(this, flavorsSettingHelper.getLoginClass());
            Bundle showNewPassScreen = new Bundle();
            showNewPassScreen.putBoolean("showNewPassScreen", true);
            intent.putExtras(showNewPassScreen);
            startActivity(intent);
            finish();
        }else if(new PrefManager(this).isFirstTimeLaunch() && !sessionId.matches("nil")){
            Intent intent = new Intent(NewSplashScreen.this, NewWelcomeActivity.class);
            intent.putExtra("SHOW_NEW_HEADER", true);
            startActivity(intent);
            finish();
        }else {
            // startMainActivity already calls finish, which makes isFinishing true, so the guarded
            // finish below is skipped in that case.
            startMainActivity();
            if (!isDestroyed() && !isFinishing()) {
                finish();
            }
        }
    }

    /**
     * The arguments are renamed on the way out: bookId goes under "place", alias under "bookId",
     * chapId under "chapId" and resId under "sectionId".
     */
    private void advanceToMainActivityFromLink(String bookId, String alias, String chapId, String resId){
        String sessionId = WonderPublishApplication.getInstance().getSessionManager().getAccessToken();
        WonderPublishApplication.isActive = sessionId.matches("nil");
        Intent i = new Intent(this, WSBookDetailsActivity.class);
        // The four browse flags are copied from the launching intent, each defaulting to false.
        i.putExtra("userBrowseStoreCategory", getIntent().getBooleanExtra("userBrowseStoreCategory", false));
        i.putExtra("retainView", getIntent().getBooleanExtra("retainView", false));
        i.putExtra("splashViewGone", getIntent().getBooleanExtra("splashViewGone", false));
        i.putExtra("browseStore", getIntent().getBooleanExtra("browseStore", false));
        i.putExtra("place", bookId);
        i.putExtra("bookId", alias);
        i.putExtra("chapId", chapId);
        i.putExtra("sectionId", resId);
        // With callbr set, the extra is reset to false for the next screen and a readDatabase pull
        // is started once, guarded by sendMessageToService.
        if(getIntent().getBooleanExtra("callbr",false)) {
            i.putExtra("callbr",false);
            if(sendMessageToService) {
                Intent update = new Intent(getApplicationContext(), WonderContentPullService.class);
                // NEW_TASK is an activity flag. It is attached to this service intent but has no
                // effect on how the service is started.
                update.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                update.putExtra("opcode", "readDatabase");
                getApplicationContext().startService(update);
                sendMessageToService = false;
            }
        }
        startActivity(i);
        finish();
    }

    /**
     * Picks the landing class for returning users and WelcomeActivity on first launch, then
     * forwards the launch extras and the preferred language.
     */
    private void startMainActivity() {
        Intent in;
        PrefManager prefManager = new PrefManager(this);
        if(!prefManager.isFirstTimeLaunch()){
            in = new Intent(this, flavorSettings.getLandingClass());
        }else {
            in = new Intent(this, WelcomeActivity.class);
        }
        in.putExtra("userBrowseStoreCategory", getIntent().getBooleanExtra("userBrowseStoreCategory", false));
        in.putExtra("retainView", getIntent().getBooleanExtra("retainView", false));
        in.putExtra("splashViewGone", getIntent().getBooleanExtra("splashViewGone", false));
        in.putExtra("browseStore", getIntent().getBooleanExtra("browseStore", false));
        // The saved language preference goes along as "defaultLang".
        in.putExtra("defaultLang", WonderPrefs.getInstance(this).getUserLangPref());

        // Same once-only readDatabase trigger as advanceToMainActivityFromLink, sharing the
        // sendMessageToService guard.
        if(getIntent().getBooleanExtra("callbr",false)) {
            in.putExtra("callbr",false);
            if(sendMessageToService) {
                Intent update = new Intent(getApplicationContext(), WonderContentPullService.class);
                update.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                update.putExtra("opcode", "readDatabase");
                getApplicationContext().startService(update);
                sendMessageToService = false;
            }
        }

        // Same notificationId normalisation as redirectToScreen: absent or empty becomes an empty
        // string.
        if(getIntent().getStringExtra("notificationId") != null && !getIntent().getStringExtra("notificationId").isEmpty()){
            notificationId = getIntent().getStringExtra("notificationId");
        }else{
            notificationId = "";
        }

        // Same notification handling as redirectToScreen, applied to the normal launch path.
        if (getIntent().getStringExtra("comingFrom") != null && !getIntent().getStringExtra("comingFrom").isEmpty() && (getIntent().getStringExtra("comingFrom").equalsIgnoreCase("Notification"))) {
            in.putExtra("comingFrom", "notifNoDeepLink");
            Mellevo.getInstance().getWonderPrefs().setNotifIntent(true);
        }
        in.putExtra("notificationId", notificationId);

        /*This should be called after starting the main activity*/
        startActivity(in);
        finish();
    }

    private void registerBCastReceiver() {
        registrationBCastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

            }
        };
    }

    /**
     * With syncData false nothing is started and nothing navigates. The screen then depends on a
     * handleStatus callback or stays as it is.
     */
    public void getContent(Boolean syncData) {

        if (syncData) {

            Intent update = new Intent(getApplicationContext(), WonderContentPullService.class);
            update.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Both calls use the "opcode" key, and the second putExtra replaces the first, so the
            // service receives "readDatabase".
            update.putExtra("opcode", "bookList");
            update.putExtra("opcode", "readDatabase");
            getApplicationContext().startService(update);

            // The toast is attached to the application context and centred on screen while the
            // pull runs.
            Toast toast = Toast.makeText(getApplication(), "Please wait ...", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Status strings are matched whole through matches(). A readDatabase report can lead to a
     * bookList pull, whose getBookList report then advances. The userChanged branches open the
     * landing screen without finishing this one.
     */
    @Override
    public void handleStatus(String status, Integer exitCode) {
        if (status.matches("readDatabase")) {
            if (getIntent().getBooleanExtra("userChanged", false)) {
                Intent in = new Intent(this, flavorSettings.getLandingClass());
                in.putExtra("syncData", false);
                startActivity(in);
            } else {
                WonderPublishApplication wonderPublishApplication = WonderPublishApplication.getInstance();
                // Slot-zero data from the application decides whether books still need pulling.
                WonderQuizFinder finder = wonderPublishApplication.getSlotData(wonderPublishApplication.SLOT_ZERO);
                // A logged-in user whose slot-zero finder has no books has the book list pulled
                // first; advancing happens when "getBookList" is reported.
                if (!wonderPublishApplication.getSessionManager().getAccessToken().matches("nil") && finder != null && (finder.getBooks() == null || finder.getBooks().size() == 0)) {
                    Intent update = new Intent(getApplicationContext(), WonderContentPullService.class);
                    update.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    update.putExtra("opcode", "bookList");
                    getApplicationContext().startService(update);
                } else {
                    advanceToMainActivity("");
                }
            }
        } else if (status.matches("getBookList")) {
            if (getIntent().getBooleanExtra("userChanged", false)) {
                Intent in = new Intent(this, flavorSettings.getLandingClass());
                in.putExtra("syncData", false);
                startActivity(in);
            } else {
                advanceToMainActivity("");
            }
        } else {
            // Any other status shows an error toast and does not navigate.
            Toast.makeText(this, "Something went wrong, unable to reach the server!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void handleStatusIntent(Intent intent) {
    }

    /**
     * Reads a cached version JSON from prefs. When nothing is cached, it asks the server through
     * checkLatestVersion.
     */
    private void checkForUpdateAndStartApp() {
        if (!wonderPubSharedPrefs.getAppVersion().isEmpty()) {
            try {
                JSONObject jObject = new JSONObject(wonderPubSharedPrefs.getAppVersion());
                // A cached appVersion of "8.1" clears the cache and starts normally.
                if ("8.1".equalsIgnoreCase(jObject.optString("appVersion"))) {
                    wonderPubSharedPrefs.setAppVersion("");
                    startApp();
                } else {
                    // optString returns an empty string for a missing key, so a cache without
                    // forceUpdate clears itself and starts the app. A non-empty value opens
                    // ForceUpdateActivity, and the splash is not finished.
                    if (jObject.optString("forceUpdate") != null && !jObject.optString("forceUpdate").equalsIgnoreCase("null")
                        && !jObject.optString("forceUpdate").isEmpty()) {
                        Intent intent = new Intent(NewSplashScreen.this, ForceUpdateActivity.class);
                        startActivity(intent);
                    } else {
                        wonderPubSharedPrefs.setAppVersion("");
                        startApp();
                    }
                }
            } catch (JSONException e) {
                // Cached text that is not valid JSON is logged and the app starts anyway, leaving
                // the cache untouched.
                Log.e(TAG, e.getMessage());
                startApp();
            }
        } else {
            checkLatestVersion();
        }
    }

    /**
     * Fetches the latest version from the server. The nested appVersion object's own appVersion
     * field decides whether the app starts or the force-update screen opens.
     */
    private void checkLatestVersion() {
        OpenUtils openUtils = new OpenUtils();
        WonderPrefs wonderPrefs = WonderPrefs.getInstance(this);

        openUtils.getLatestAppVersion(new ResultListener() {
            @Override
            public void onWSResultSuccess(JSONObject response, int code) {
                // The outer check reads appVersion as a string, while the branches below read it
                // as a nested object through optJSONObject.
                if (response != null && response.optString("appVersion") != null && !response.optString("appVersion").equalsIgnoreCase("null")) {
                    if ("8.1".equalsIgnoreCase(response.optJSONObject("appVersion").optString("appVersion"))) {
                        wonderPrefs.setAppVersion("");
                        startApp();
                    } else {
                        // A version that differs from the stored Play Store version is cached as
                        // JSON for checkForUpdateAndStartApp, and the force-update screen opens.
                        if (!response.optJSONObject("appVersion").optString("appVersion").equalsIgnoreCase(wonderPrefs.getPlayStoreVersion())) {
                            Intent intent = new Intent(NewSplashScreen.this, ForceUpdateActivity.class);
                            wonderPrefs.setAppVersion(response.optJSONObject("appVersion").toString());
                            startActivity(intent);
                        }

                    }
                } else {
                    startApp();
                }
            }

            @Override
            public void onWSResultFailed(String result, int exitCode) {
                // A failed version request is logged with its exit code and does not block launch.
                Log.e("NewSplashScreen", "" + exitCode);
                startApp();
            }
        });
    }

    /**
     * Loads cached books for the competitive-exams level, parses them and then opens the main
     * screen. A failed request opens the main screen too.
     */
    private void getLatestReleaseBooks() {
        WonderStoreApi wonderStoreApi = new WonderStoreApi();

        wonderStoreApi.getCachedBooksByLevel(TEST_PREP_LEVEL, true, new ResultListener() {
            @Override
            public void onWSResultSuccess(JSONObject result, int exitCode) {
                try {
                    // parseBookList runs before navigation. A NullPointerException from parsing is
                    // logged, and in that case no screen is opened.
                    WSResponseParser.parseBookList(result);
                    startMainActivity();
                } catch (NullPointerException e) {
                    Log.e(TAG, e.getMessage());
                }
            }

            @Override
            public void onWSResultFailed(String result, int exitCode) {
                Log.e(TAG, "Error Response - " + exitCode);

                startMainActivity();
            }
        });
    }

    /**
     * Connects to the Play install-referrer service once per onCreate. Any setup exception is
     * printed and launch continues.
     */
    private void checkInstallReferrer() {
        try {
            referrerClient = InstallReferrerClient.newBuilder(this).build();

            referrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    // These are the library's response codes: 0 is OK, 1 is service unavailable
                    // and 2 is feature not supported. Only OK reads the referrer, and 1 and 2 just
                    // close the connection.
                    switch (responseCode) {
                        case 0:
                            ReferrerDetails response = null;

                            try {
                                response = referrerClient.getInstallReferrer();
                                // The referrer is a bare query string, for example
                                // "utm_campaign=affiliation&utm_content=abc".
                                referrerUrl = response.getInstallReferrer();

                                response.getReferrerClickTimestampSeconds();
                                response.getInstallBeginTimestampSeconds();
                                response.getGooglePlayInstantParam();
                                // Prefixing a store URL that ends in "?" turns the bare query into
                                // a parseable URI, so getQueryParameter returns "affiliation" and
                                // "abc" for the example above.
                                String openSourceUrl = "https://play.google.com/store/apps/details?" + referrerUrl;

                                // Same affiliation test as the dynamic-link path: utm_campaign
                                // must equal "affiliation", ignoring case.
                                if ((Uri.parse(openSourceUrl).getQueryParameter("utm_campaign") != null) && !Uri.parse(openSourceUrl).getQueryParameter("utm_campaign").equalsIgnoreCase("null") && !Uri.parse(openSourceUrl).getQueryParameter("utm_campaign").isEmpty()
                                    && Uri.parse(openSourceUrl).getQueryParameter("utm_campaign").equalsIgnoreCase("affiliation")) {
                                    if (Uri.parse(openSourceUrl).getQueryParameter("utm_content") != null
                                        && !Uri.parse(openSourceUrl).getQueryParameter("utm_content").equalsIgnoreCase("null")
                                        && !Uri.parse(openSourceUrl).getQueryParameter("utm_content").isEmpty()) {
                                        LocalDateTime serverTimeCurrent;

                                        // Same rule as for dynamic links: store utm_content with
                                        // an expiry of synced server time plus seven days, or
                                        // fetch the time first when it is not synced.
                                        if (ServerTimeHelper.getInstance() != null && ServerTimeHelper.getInstance().isTimeSynced()) {
                                            serverTimeCurrent = ServerTimeHelper.getInstance().getServerTime();
                                            serverTimeCurrent = serverTimeCurrent.plusDays(Integer.valueOf(7));
                                            String timeStampString = String.valueOf(serverTimeCurrent);
                                            isAffilictionDeepLinked = true;
                                            wonderPubSharedPrefs.setAffiliationContent(Uri.parse(openSourceUrl).getQueryParameter("utm_content"));
                                            wonderPubSharedPrefs.setAffiliationTime(timeStampString);


                                        } else {
                                            // The updating flag is cleared before the fetch. The
                                            // result only writes prefs and does not affect
                                            // routing.
                                            ServerTimeHelper.getInstance().updating = false;
                                            ServerTimeHelper.getInstance().fetchServerTime(new ServerTimeHelper.TimeCallback() {
                                                @Override
                                                public void onSuccess(LocalDateTime localDateTime, int code) {
                                                    LocalDateTime serverTimeCurrent;

                                                    // Sync is checked again after the fetch. If it is
                                                    // still unsynced, both prefs are blanked instead of
                                                    // being stored against an unknown time.
                                                    if (ServerTimeHelper.getInstance() != null && ServerTimeHelper.getInstance().isTimeSynced()) {
                                                        serverTimeCurrent = ServerTimeHelper.getInstance().getServerTime();
                                                        serverTimeCurrent = serverTimeCurrent.plusDays(Integer.valueOf(7));
                                                        String timeStampString = String.valueOf(serverTimeCurrent);
                                                        isAffilictionDeepLinked = true;
                                                        wonderPubSharedPrefs.setAffiliationContent(Uri.parse(openSourceUrl).getQueryParameter("utm_content"));
                                                        wonderPubSharedPrefs.setAffiliationTime(timeStampString);
                                                    } else {
                                                        wonderPubSharedPrefs.setAffiliationContent("");
                                                        wonderPubSharedPrefs.setAffiliationTime("");
                                                    }

                                                }

                                                @Override
                                                public void onFailed(String result, int code) {
                                                    // A failed fetch blanks the affiliation code and
                                                    // expiry written by any earlier install or link.
                                                    wonderPubSharedPrefs.setAffiliationContent("");
                                                    wonderPubSharedPrefs.setAffiliationTime("");
                                                }
                                            });
                                        }

                                    }
                                }
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }

                            // If getting the referrer threw, referrerUrl may still be null at this
                            // point. The bare query is then read as an empty query, so the
                            // parameters are null.
                            referrerClient.endConnection();
                            // encodedQuery takes the referrer string as the URI's query, so the
                            // utm parameters can be read from it.
                            Uri referrerUri = new Uri.Builder().encodedQuery(referrerUrl).build();
                            Bundle referrerBundle = new Bundle();
                            // Missing parameters arrive as null, and string concatenation logs
                            // them as, for example, "Source: null".
                            referrerBundle.putString("source", "Source: " + referrerUri.getQueryParameter("utm_source"));
                            referrerBundle.putString("medium", "Medium: " + referrerUri.getQueryParameter("utm_medium"));
                            referrerBundle.putString("campaign", "Campaign: " + referrerUri.getQueryParameter("utm_campaign"));
                            // Two analytics events are sent for each successful referrer read:
                            // campaign_details with custom keys, and Campaigns with Firebase's
                            // standard params.
                            mFirebaseAnalytics.logEvent("campaign_details", referrerBundle);
                            Bundle campaignBundle = new Bundle();
                            campaignBundle.putString(FirebaseAnalytics.Param.SOURCE, "Source: " + referrerUri.getQueryParameter("utm_source"));
                            // Source has its own key, and the medium value is logged under ITEM_ID.
                            campaignBundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Medium: " + referrerUri.getQueryParameter("utm_medium"));
                            campaignBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "analytics");
                            mFirebaseAnalytics.logEvent("Campaigns", campaignBundle);
                            break;
                        case 2:
                            // Feature not supported: the connection is closed and nothing is
                            // logged.
                            referrerClient.endConnection();
                            break;
                        case 1:
                            // Service unavailable: the connection is closed and no retry is made.
                            referrerClient.endConnection();
                            break;
                        default:
                            break;

                    }
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {
                    // On disconnect the client is closed rather than reconnected, so the referrer
                    // is read at most once per onCreate.
                    referrerClient.endConnection();
                }
            });

        } catch (
            Exception e) {
            e.printStackTrace();
        }

    }

    private void getSiteMstJson() {
        OpenUtils Webinary = new OpenUtils();
        Webinary.fetchUserProfile(new ResultListener() {
            @Override
            public void onWSResultSuccess(JSONObject result, int exitCode) {
            }

            @Override
            public void onWSResultFailed(String result, int exitCode) {
            }
        });
    }

    /**
     * Only a "shouldContinue" value equal to "yes", ignoring case, proceeds to init. Any other
     * value, a missing key or a failed request shows the server-issue overlay instead. The offline
     * button there still allows init.
     */
    private void checkServers() {
        try {

            InternetConnectionChecker internetConnectionChecker = new InternetConnectionChecker();
            // With no network the status request is skipped and init runs straight away, so an
            // offline launch is not blocked.
            if (internetConnectionChecker.isNetworkConnected(this)) {

                OpenUtils openUtils = new OpenUtils();
                openUtils.getSiteInfo(new ResultListener() {
                    @Override
                    public void onWSResultSuccess(JSONObject result, int exitCode) {
                        // optString returns an empty string rather than null when the key is
                        // missing. The has() check therefore sends a response without the key to
                        // the overlay branch below.
                        if (result != null && result.has("shouldContinue") && result.optString("shouldContinue") != null && !result.optString("shouldContinue").equalsIgnoreCase("null")) {
                            if (result.optString("shouldContinue").equalsIgnoreCase("yes")) {

                                layoutServerIssue.setVisibility(View.GONE);
                                init();

                            } else {
                                // The server animation is set before the overlay is shown, in
                                // every failure branch.
                                lottieAnimationView.setAnimation(R.raw.lottie_server);
                                layoutServerIssue.setVisibility(View.VISIBLE);

                                // Non-empty server text is shown as is. Otherwise the built-in
                                // apology message is used.
                                if (result.has("message") && result.optString("message") != null && !result.optString("message").equalsIgnoreCase("null") && !result.optString("message").isEmpty()) {
                                    textViewServerMesssge.setText("" + result.optString("message"));
                                } else {
                                    textViewServerMesssge.setText("We're facing technical difficulties. We'll be back soon. Sorry fro the inconvenience.");
                                }
                            }
                        } else {
                            // A response without a usable shouldContinue shows the overlay and
                            // leaves the message text as it was.
                            lottieAnimationView.setAnimation(R.raw.lottie_server);
                            layoutServerIssue.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onWSResultFailed(String result, int exitCode) {
                        // A failed status request shows the overlay too. From there the user can
                        // close the app or continue offline.
                        lottieAnimationView.setAnimation(R.raw.lottie_server);
                        layoutServerIssue.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                layoutServerIssue.setVisibility(View.GONE);
                init();
            }
        } catch (Exception e) {
            // An exception here is printed and swallowed. The splash stays up with neither init
            // nor the overlay shown.
            e.printStackTrace();
        }
    }
}
