/*
 * Plays a video link in a WebView with JavaScript turned on, with a comment chat for the same
 * resource shown beside it. Messages live in two shared structures: idList gives display order and
 * messageMap holds each model by its id. The adapter reads both, so every change to them is
 * followed by a notify call. Messages arrive three ways: a repeating timer fetch of messages after
 * the current highest number, the CHAT_MESSAGE broadcast while resumed, and paged fetches of older
 * history when scrolling up. A locally typed comment shows at once under a "localId_" id and is
 * swapped in place when the server copy arrives; going back saves a usage-history record timed
 * from creation.
 */
package com.mellevo.wonderpublish.views.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.ChapterApi;
import com.android.wslibrary.chat.ChatApi;
import com.android.wslibrary.models.ChapterElementsModel;
import com.android.wslibrary.models.NotificationModel;
import com.android.wslibrary.prefs.WonderPrefs;
import com.android.wslibrary.processing.WSResponseParser;
import com.android.wslibrary.util.ServerTimeHelper;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.utils.ChatEditPopup;
import com.mellevo.wonderpublish.utils.ElapsedTimer;
import com.mellevo.wonderpublish.utils.EndlessScrollListener2;
import com.mellevo.wonderpublish.utils.InternetConnectionChecker;
import com.mellevo.wonderpublish.views.adapters.ChatMessageAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the keyboard listener so the chat box can be moved above the soft keyboard by hand,
 * since onCreate tells the window not to adjust for it.
 */
public class VimeoMediaPlayer extends BaseActivity implements ChatEditPopup.KeyboardListener {

    private static final String TAG = "VimeoMediaPlayer";
    private RecyclerView chatMessageRecyclerView;
    /**
     * Holds each message model by id. The adapter is given this same map, so entries must only
     * change together with a matching notify call on the adapter.
     */
    private final HashMap<String, NotificationModel> messageMap = new HashMap<>();
    /**
     * Display order, oldest at index 0 and newest at the end. Older pages are inserted at the
     * front and live messages are appended, and the two ends set the scroll listener's min and max
     * message numbers.
     */
    private final List<String> idList = new ArrayList<>();
    private ChatMessageAdapter messageAdapter;
    /**
     * Holds one pending poll at most. A cancelled Timer cannot take new tasks, so
     * cancelGetLatestMsgTimer nulls it and getTimerInstance builds a fresh one.
     */
    private Timer getLatestMsgTimer;
    private ImageButton scrollDownBtn;
    private String videoResName;
    private String videoResId;
    private Button chatRefreshBtn;
    private TextView videoTitle;
    private TextView videoTitleLand;
    private RelativeLayout customPlayerLayout;
    /**
     * Resting Y of the chat box, read after layout; the box goes back to it when the keyboard
     * closes and rises from it when the keyboard opens.
     */
    private float initialY;
    private float initialZ;
    private LinearLayout chatBoxLayout;
    private ImageView sendCommentImageView;
    private TextInputEditText commentInputText;
    /**
     * WebView height used in portrait; landscape uses MATCH_PARENT instead.
     */
    private int videoHeight;
    private WonderPrefs sharedPrefs;
    private RelativeLayout chatParentLayout;
    private WebView webView;
    private ChatEditPopup keyboardHeightProvider;
    /**
     * Set on the first keyboard callback so the deferred re-read of initialY is scheduled only
     * once.
     */
    private boolean commentBoxMeasure;
    /**
     * Compared case-insensitively with "on". allowComments also gates the broadcast receiver and
     * the keyboard popup, while either flag being on shows the chat panel.
     */
    private String allowComments;
    private String displayComments;
    private BroadcastReceiver chatMessageReceiver;
    InternetConnectionChecker internetConnectionChecker;
    private String resLink;
    private ChapterElementsModel chapterDetails;
    private EndlessScrollListener2 chatScrollListener;

    //new refresh btn
    private FrameLayout newRefreshLytWS;
    private Button refreshBtn;
    private boolean isFromDeepLink;
    /**
     * Started in init from server time; onBackPressed stops it and sends the elapsed value with
     * HiststartTime.
     */
    ElapsedTimer historyTimer;
    String HiststartTime = null;
    /**
     * Read from the "HistoryModel" extra and used for usage history only when no "chapterDetail"
     * extra was given.
     */
    private ChapterElementsModel HistorychapterDetails;
    private String SelectedChapter;

    /**
     * Chooses between the new refresh layout and the older chat refresh button; the two are always
     * shown as opposites.
     */
    private boolean showNewHeader = false;
    private String batchId = "";
    private String instituteId = "";

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_vimeo_player;
    }

    /**
     * Local drafts have ids starting with "localId_", and adding one also posts it to the server.
     * Ids already in idList are not listed again, so duplicate broadcasts do not add a second row;
     * a repeated local draft is still posted.
     */
    private synchronized void addMessage(NotificationModel messageModel) {
        try {
            // The server copy of the user's own draft has already replaced that draft in place, so
            // nothing is added or sent.
            if(updateLocalMessage(messageModel)){
                return;
            }

            if(!idList.contains(messageModel.getMessageId())) {
                messageMap.put(messageModel.getMessageId(), messageModel);
                idList.add(messageModel.getMessageId());

                if(messageModel.getMessageId().contains("localId_")){
                    sendMessage(messageModel.getMessage(), videoResId);
                }

                // New rows always go at the end, and the list jumps to them.
                int position = idList.size() - 1;
                messageAdapter.notifyItemInserted(position);
                chatMessageRecyclerView.scrollToPosition(position);
            }
            else if(messageModel.getMessageId().contains("localId_")){
                sendMessage(messageModel.getMessage(), videoResId);
            }

            // The last id now sets currMax. For example a draft numbered 11 after a max of 10
            // moves the cursor to 11, so the later server echo numbered 11 passes the receiver's
            // checks.
            updateCurrentMinMaxMessageNo();
        }
        catch(Exception e){
            Log.e(TAG, "addMessage method", e);
        }
    }

    /**
     * Cancelling drops the pending poll; nulling the field is what lets the next start create a
     * working Timer.
     */
    private void cancelGetLatestMsgTimer() {
        try {
            if (getLatestMsgTimer != null) {
                getLatestMsgTimer.cancel();
                getLatestMsgTimer = null;
            }
        }
        catch(Exception e){
            Log.e(TAG, "cancelGetLatestMsgTimer method", e);
        }
    }

    /**
     * Marks the fetch as user-started, so an empty or non-OK reply shows "The chat is up to date."
     * instead of staying silent.
     */
    private void getLatestMessages(String resId, int currMax){
        try {
            getLatestMessages(resId, currMax,false);
        }
        catch(Exception e){
            Log.e(TAG, "getLatestMessages method", e);
        }
    }

    /**
     * Loads one page of older messages in the "back" direction; the page number comes from the
     * scroll listener as currentPageNo - 1.
     */
    private void getPreviousMessages(String resId, int pageNo){
        try {
            customSnackBar.show("Getting older comments...", Snackbar.LENGTH_SHORT);

            new ChatApi().fetchChatHistoryByDirection("back", pageNo, resId, new ResultListener() {
                @Override
                public void onWSResultFailed(String error, int statusCode) {
                    // Tells the scroll listener this page did not load.
                    if(chatScrollListener!=null){
                        chatScrollListener.lastLoadingFailed();
                    }
                }

                @Override
                public void onWSResultSuccess(JSONObject output, int statusCode) {
                    if(output!=null){
                        JSONArray array = null;
                        try {
                            array = new JSONArray(output.optString("chatMessages"));
                        } catch (JSONException e) {
                            if(chatScrollListener!=null){
                                chatScrollListener.lastLoadingFailed();
                            }
                            return;
                        }

                        int insertedCount = 0;
                        // Walks the page from its end and inserts each new id at index 0, so the
                        // page keeps its order at the top: for [a, b, c], c goes in first, then b
                        // before it, then a, giving a, b, c ahead of the old rows.
                        for(int index = array.length()-1;index>=0;index--) {
                            JSONObject tempObj = array.optJSONObject(index);

                            NotificationModel model = WSResponseParser.fromJson(tempObj.toString(), NotificationModel.class);
                            DateTime dateTime = new DateTime(tempObj.optString("dateCreated").replace(" ", "T").replace("~", ":"));

                            // dateCreated arrives with a space before the time and '~' in place of
                            // ':', so it is rebuilt into ISO form before parsing. The time is then
                            // moved by the zone's offset: forward 5 h 30 min for +05:30, back four
                            // hours for -04:00, not at all for a zero offset.
                            DateTime finalDateTime = dateTime.plusMillis(dateTime.getZone().getOffset(dateTime));

                            model.setSentTime(new LocalDate(finalDateTime).toString("dd-MM-yyyy") + " " + new LocalTime(finalDateTime).toString("HH:mm"));

                            // The user's own draft is replaced in place; other messages refresh
                            // their map entry, and only ids not yet listed are put at the top.
                            if(!updateLocalMessage(model)){
                                messageMap.put(model.getMessageId(), model);
                                if(!idList.contains(model.getMessageId())) {
                                    idList.add(0, model.getMessageId());
                                    insertedCount++;
                                }
                            }
                        }

                        // Only the ids actually added at the top are reported as inserted.
                        messageAdapter.notifyItemRangeInserted(0, insertedCount);

                        updateCurrentMinMaxMessageNo();
                    }
                    else{
                        // A null reply only shows a snackbar; the scroll listener is not told of a
                        // failure here.
                        customSnackBar.show("No new comments", Snackbar.LENGTH_SHORT);
                    }
                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns milliseconds from a range of whole seconds, both ends included. For (8, 13),
     * nextInt(6) gives 0 to 5, plus 8 makes 8 to 13 seconds, so 8000 to 13000 ms; min equal to or
     * above max throws.
     */
    private int getRandomSecondsFrom(int min, int max) {
        if(min >= max){
            throw new IllegalArgumentException("max must be greater than min");
        }

        Random r = new Random();
        return (r.nextInt((max - min) + 1) + min) * 1000;
    }

    /**
     * Creates the Timer lazily, so a timer cancelled and nulled earlier is replaced on the next
     * schedule.
     */
    private Timer getTimerInstance() {
        if(getLatestMsgTimer==null){
            getLatestMsgTimer = new Timer();
        }

        return getLatestMsgTimer;
    }

    /**
     * Runs once from onCreate. It reads the intent, sets up views and the refresh buttons, builds
     * the scroll listener, receiver and adapter, loads the player when online and ends with the
     * first fetch, whose callback starts the polling loop.
     */
    private void init(){
        try {
            sharedPrefs = Mellevo.getInstance().getWonderPrefs();
            chatMessageRecyclerView = findViewById(R.id.chatMessageRecyclerView);
            customPlayerLayout = findViewById(R.id.customplayerholder);
            chatParentLayout = findViewById(R.id.chatParentLayout);
            chatRefreshBtn = findViewById(R.id.chatRefreshBtn);
            videoTitle = findViewById(R.id.exo_videotitle);
            scrollDownBtn = findViewById(R.id.scrollToLastBtn);
            commentInputText = findViewById(R.id.commentInputText);
            sendCommentImageView = findViewById(R.id.sendCommentImageView);
            chatRefreshBtn = findViewById(R.id.chatRefreshBtn);
            scrollDownBtn = findViewById(R.id.scrollToLastBtn);
            videoTitleLand = findViewById(R.id.exo_videotitle_land);

            chatBoxLayout = findViewById(R.id.chatBoxLayout);
            // Posted so the reads happen after the first layout, when the box has its real
            // position.
            chatBoxLayout.post(()-> initialY = chatBoxLayout.getY());
            chatBoxLayout.post(()-> initialZ = chatBoxLayout.getZ());

            // Portrait video height comes from the whole screen height, e.g. 2340 px / 2.6 = 900
            // px.
            videoHeight = (int) (Resources.getSystem().getDisplayMetrics().heightPixels / 2.6);
            isFromDeepLink = getIntent().getBooleanExtra("isFromDeepLink", false);
            resLink = getIntent().getStringExtra("resLink");
            showNewHeader = getIntent().getBooleanExtra("SHOW_NEW_HEADER", false);

            // Both ids must be present; otherwise both stay empty strings for the usage-history
            // call.
            if(getIntent()!=null && getIntent().getStringExtra("instituteId")!=null && getIntent().getStringExtra("batchId")!=null){
                instituteId = getIntent().getStringExtra("instituteId");
                batchId = getIntent().getStringExtra("batchId");
            }

            chatRefreshBtn = findViewById(R.id.chatRefreshBtn);
            newRefreshLytWS = findViewById(R.id.refresh_new_layout);
            // The new header hides the old button, shows the new refresh layout and colours the
            // status and navigation bars, which needs API 21 or later.
            if (showNewHeader) {
                try {
                    chatRefreshBtn.setVisibility(View.GONE);
                    newRefreshLytWS.setVisibility(View.VISIBLE);
                    refreshBtn = findViewById(R.id.refresh_button);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Window window = getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.gradientColorEnd));
                        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.gradientColorEnd));
                    }
                    refreshBtn.setOnClickListener(view -> {
                        try {
                            customSnackBar.show("Getting new comments...", Snackbar.LENGTH_SHORT);
                            // Same action as the older refresh button: fetch everything after the
                            // current max and reschedule polling.
                            getLatestMessages(videoResId, chatScrollListener.getCurrMax());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                newRefreshLytWS.setVisibility(View.GONE);
                chatRefreshBtn.setVisibility(View.VISIBLE);
            }

            keyboardHeightProvider = new ChatEditPopup(this);
            // A "chapterDetail" extra takes precedence; only without it are the four values read
            // from separate extras.
            chapterDetails = getIntent().getParcelableExtra("chapterDetail");

            if(chapterDetails!=null) {
                allowComments = chapterDetails.getAllowComments();
                displayComments = chapterDetails.getDisplayComments();
                videoResName = chapterDetails.getResName();
                videoResId = chapterDetails.getId();
            }
            else{
                allowComments = getIntent().getStringExtra("allowComments");
                displayComments = getIntent().getStringExtra("displayComments");
                videoResName = getIntent().getStringExtra("videoResName");
                videoResId = getIntent().getStringExtra("videoResId");
            }

            webView = findViewById(R.id.WebView);
            webView.setWebChromeClient(new ChromeClient());
            webView.getSettings().setJavaScriptEnabled(true);

            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }

            internetConnectionChecker = new InternetConnectionChecker();

            // The chat panel is hidden unless at least one flag is "on"; a missing extra is null,
            // and null never equals "on", so it counts as off.
            if(!("on".equalsIgnoreCase(displayComments) || "on".equalsIgnoreCase(allowComments))) {
                if(chatParentLayout!=null){
                    chatParentLayout.setVisibility(View.GONE);
                    chatRefreshBtn.setVisibility(View.GONE);
                }
                customPlayerLayout.setGravity(Gravity.CENTER_VERTICAL);
                customPlayerLayout.setBackgroundColor(Color.BLACK);
                videoTitle.setTextColor(getResources().getColor(R.color.white));
            }
            else{
                if(chatParentLayout!=null){
                    chatParentLayout.setVisibility(View.VISIBLE);
                    if(!showNewHeader) {
                        chatRefreshBtn.setVisibility(View.VISIBLE);
                        newRefreshLytWS.setVisibility(View.GONE);
                    }
                    else{
                        newRefreshLytWS.setVisibility(View.VISIBLE);
                        chatRefreshBtn.setVisibility(View.GONE);
                    }
                }
                videoTitle.setTextColor(getResources().getColor(R.color.black));
            }

            // Passing false sizes the WebView for the current orientation and applies the chat
            // visibility rule without locking orientation.
            setFullScreen(getResources().getConfiguration().orientation, false);

            WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(this);
            chatMessageRecyclerView.setLayoutManager(linearLayoutManager);
            // The listener keeps currMin and currMax, which every fetch uses as its cursor; it
            // also toggles the scroll-down button and asks for older pages near the top.
            chatScrollListener = new EndlessScrollListener2(linearLayoutManager) {
                @Override
                public void onLastItemVisibilityChanged(boolean isLastItemVisible) {
                    scrollDownBtn.setVisibility(isLastItemVisible ? View.GONE : View.VISIBLE);
                }

                @Override
                public void onLoadPreviousMessages(int currentPageNo, int totalItemsCount, RecyclerView view) {
                    getPreviousMessages(videoResId, currentPageNo-1);
                }
            };

            // Clearing first leaves this listener as the only one on the list.
            chatMessageRecyclerView.clearOnScrollListeners();
            chatMessageRecyclerView.addOnScrollListener(chatScrollListener);
            chatMessageReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {

                    // The message is handled 500 ms later through a Handler on the main looper, so
                    // list changes happen on the UI thread.
                    new Handler().postDelayed(() -> {
                        // A "deleteMessage" extra wins; "addMessage" is read only when it is
                        // absent.
                        if(intent.getParcelableExtra("deleteMessage")!=null){
                            NotificationModel messageModel = intent.getParcelableExtra("deleteMessage");
                            removeMessage(messageModel);
                            resetGetLatestMsgTimer();
                        }
                        else {
                            NotificationModel messageModel = intent.getParcelableExtra("addMessage");

                            // Messages numbered below the cursor are dropped; with currMax 10, a
                            // message numbered 9 is ignored.
                            if(messageModel.getChatMessageNo()<chatScrollListener.getCurrMax()){
                                return;
                            }

                            // Underscores in the sender become spaces unless the user's own name
                            // contains one, and underscores in the text always do.
                            if(!sharedPrefs.getUserName().contains("_")){
                                messageModel.setSender(messageModel.getSender().replace("_"," "));
                            }

                            if(messageModel.getMessage().contains("_")){
                                messageModel.setMessage(messageModel.getMessage().replace("_"," "));
                            }

                            // A gap means messages were missed, so a full fetch fills them in.
                            // With currMax 10, number 12 triggers a fetch while 11 or 10 is added
                            // directly.
                            if((messageModel.getChatMessageNo()-chatScrollListener.getCurrMax())>1){
                                getLatestMessages(videoResId, chatScrollListener.getCurrMax());
                            }
                            else {
                                addMessage(messageModel);
                                resetGetLatestMsgTimer();
                            }
                        }
                    }, 500);
                }
            };

            // Users with the ROLE_USER_LOGIN_RESET_MANAGER privilege get the adapter's admin mode.
            messageAdapter = new ChatMessageAdapter(messageMap, idList, this, sharedPrefs.getUserPrivileges().contains("ROLE_USER_LOGIN_RESET_MANAGER")?true:false);
            chatMessageRecyclerView.setAdapter(messageAdapter);

            sendCommentImageView.setOnClickListener(view -> {
                if(commentInputText.getText()!=null) {
                    // Listed special characters become spaces and the result is trimmed, so text
                    // made only of those characters is rejected as empty.
                    String message = replaceSpecialChars(commentInputText.getText().toString());
                    if (!message.isEmpty()) {
                        NotificationModel model = new NotificationModel();
                        // Colons are stored as '~', the same form dateCreated uses, and this text
                        // is also what sendMessage posts.
                        model.setMessage(message.replace(":", "~"));
                        // The temporary id is "localId_" plus the text as sent ('~' for ':'). It
                        // later lets the server echo of this message be matched and replace the
                        // draft, and two identical pending texts share one id.
                        model.setMessageId("localId_"+message.replace("_", " ").replace(":", "~"));
                        model.setResId(videoResId);
                        model.setSender(sharedPrefs.getUserName());
                        model.setAdminUser(sharedPrefs.getUserPrivileges().contains("ROLE_USER_LOGIN_RESET_MANAGER")+"");
                        model.setSentTime(new LocalDate().toString("dd-MM-yyyy") + " " + new LocalTime().toString("HH:mm"));
                        // The draft takes the next number after the current max, which keeps the
                        // cursor in step with the server's numbering.
                        model.setChatMessageNo((chatScrollListener.getCurrMax()+1)+"");

                        addMessage(model);
                        commentInputText.setText("");

                        // Hides the keyboard after sending, which also sends a zero height to
                        // onKeyboardHeightChanged.
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(commentInputText.getWindowToken(), 0);
                    } else {
                        Toast.makeText(this, "Message can't be empty.", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            try {
                historyTimer = new ElapsedTimer();

                // Timing starts from server time rather than device time, matching the end time
                // sent in onBackPressed.
                historyTimer.start(ServerTimeHelper.getInstance().getServerTime().toDateTime().getMillis());
                HiststartTime = String.valueOf(ServerTimeHelper.getInstance().getServerTime());

                if (getIntent().hasExtra("HistoryModel")) {
                    HistorychapterDetails = getIntent().getParcelableExtra("HistoryModel");
                }
                if (getIntent().hasExtra("SelectedChapter")) {
                    SelectedChapter = getIntent().getStringExtra("SelectedChapter");
                }

            } catch (Exception e) {
                Log.e(TAG, "error in timer", e);
            }


            scrollDownBtn.setOnClickListener(view -> {
                // Jumps to the newest row; the button is shown only while the last row is off
                // screen.
                chatMessageRecyclerView.smoothScrollToPosition(idList.size()-1);
            });

            chatRefreshBtn.setOnClickListener(view -> {
                customSnackBar.show("Getting new comments...", Snackbar.LENGTH_SHORT);
                getLatestMessages(videoResId, chatScrollListener.getCurrMax());
            });

            // The player is loaded only if a network is present at start; nothing here retries
            // later.
            if (internetConnectionChecker.isNetworkConnected(this)) {
                loadVimeoPlayer();
            }

            // Only one of the two title views is used, depending on orientation at start.
            if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
                videoTitle.setText(videoResName);
                videoTitleLand.setVisibility(View.GONE);
            }
            else if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
                videoTitle.setVisibility(View.GONE);
                videoTitleLand.setText(videoResName);
            }

            // First fetch from the initial cursor; its callback reschedules, which starts polling
            // every 8 to 13 seconds.
            getLatestMessages(videoResId, chatScrollListener.getCurrMax());

        }
        catch(Exception e){
            Log.e(TAG, "init method", e);
        }
    }

    /**
     * Configures the WebView and loads the link. When comments are allowed it records the chat box
     * position and opens the keyboard-height popup in a post, after the layout pass.
     */
    private void loadVimeoPlayer(){
        try {
            if ("on".equalsIgnoreCase(allowComments)) {
                initialY = chatBoxLayout.getY();
                initialZ = chatBoxLayout.getZ();

                customPlayerLayout.post(()-> keyboardHeightProvider.show());
            }

            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setAllowFileAccess(true);
            settings.setAppCacheEnabled(true);
            settings.setMediaPlaybackRequiresUserGesture(false);
            // A link without "autoplay=1" gets the query string appended; a link that already has
            // it loads as given.
            if (!resLink.contains("autoplay=1")) {
                webView.loadUrl(resLink + "?autoplay=1&color=fcda35&&loop=0");
            } else {
                webView.loadUrl(resLink);
            }
        }
        catch(Exception e){
            Log.e(TAG, "loadVimeoPlayer method", e);
        }
    }

    /**
     * A delete for the user's own message first looks for a draft keyed by its text, then for the
     * server id. The index is read before removal so the adapter is told which row went; if
     * neither is found, nothing changes.
     */
    private synchronized void removeMessage(NotificationModel message){
        try {
            if(messageMap.containsKey("localId_"+message.getMessage())
                    && message.getSender().equalsIgnoreCase(sharedPrefs.getUserName())){
                int position = idList.indexOf("localId_" + message.getMessage());
                idList.remove("localId_"+message.getMessage());
                messageMap.remove("localId_"+message.getMessage());

                messageAdapter.notifyItemRemoved(position);
            }
            else if(messageMap.containsKey(message.getMessageId())){
                int position = idList.indexOf(message.getMessageId());
                idList.remove(message.getMessageId());
                messageMap.remove(message.getMessageId());

                messageAdapter.notifyItemRemoved(position);
            }
        }
        catch(Exception e){
            Log.e(TAG, "removeMessage method", e);
        }
    }

    /**
     * Each character in the class (space, brackets, braces, '|', '%', quotes and comma) becomes a
     * space, then the ends are trimmed; for example "{hi}" becomes "hi".
     */
    private String replaceSpecialChars(String message) {
        return message.replaceAll("[ \\[ | \\] | { | } | % | ' | \" | , ]", " ").trim();
    }

    /**
     * Cancel then start, so a new poll is always a fresh 8 to 13 seconds away and only one is
     * pending.
     */
    private void resetGetLatestMsgTimer() {
        try {
            cancelGetLatestMsgTimer();
            startGetLatestMsgTimer();
        }
        catch(Exception e){
            Log.e(TAG, "resetGetLatestMsgTimer method", e);
        }
    }

    /**
     * Posts the text; both results are only logged. The list gets the server copy later through
     * the broadcast or a poll, which replaces the draft.
     */
    private void sendMessage(String message, String resId){
        try {
            new ChatApi().askQuestion(resId, message, new ResultListener() {
                @Override
                public void onWSResultFailed(String error, int statusCode) {
                    Log.e(TAG, "message" + error);
                }

                @Override
                public void onWSResultSuccess(JSONObject output, int statusCode) {
                    Log.e(TAG, "message" + output);
                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * With fullScreen true it only locks the sensor orientation; with false it sizes the WebView.
     * Either way it then shows the chat only in portrait with comments allowed and hides it
     * otherwise.
     */
    private void setFullScreen(int orientation, boolean fullScreen) {
        try {
            if (fullScreen) {
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            } else {

                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    webView.getLayoutParams().height = videoHeight;
                    webView.requestLayout();
                } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    webView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                    webView.requestLayout();
                }
            }

            // Shows the panel and the refresh control chosen by showNewHeader, then re-reads the
            // box position for keyboard moves.
            if (sendCommentImageView != null && orientation == Configuration.ORIENTATION_PORTRAIT && "on".equalsIgnoreCase(allowComments)) {
                if(chatParentLayout!=null){
                    chatParentLayout.setVisibility(View.VISIBLE);

                    if(!showNewHeader) {
                        chatRefreshBtn.setVisibility(View.VISIBLE);
                        newRefreshLytWS.setVisibility(View.GONE);
                    }
                    else{
                        newRefreshLytWS.setVisibility(View.VISIBLE);
                        chatRefreshBtn.setVisibility(View.GONE);
                    }
                }

                initialY = chatBoxLayout.getY();
                initialZ = chatBoxLayout.getZ();
            }
            else if (sendCommentImageView != null) {
                if(chatParentLayout!=null){
                    chatParentLayout.setVisibility(View.GONE);
                    chatRefreshBtn.setVisibility(View.GONE);
                    if (newRefreshLytWS != null) {
                        newRefreshLytWS.setVisibility(View.GONE);
                    }
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Schedules one single run, not a repeating one; polling continues only because every fetch
     * callback calls resetGetLatestMsgTimer again.
     */
    private void startGetLatestMsgTimer() {
        try {
            if(getTimerInstance() != null) {
                getTimerInstance().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The task runs on the Timer thread and may fire after the activity is
                        // gone, so it checks isDestroyed first.
                        if (!isDestroyed() && chatScrollListener!=null) {
                            getLatestMessages(videoResId, chatScrollListener.getCurrMax(), true);
                        }
                    }
                }, getRandomSecondsFrom(8, 13));
            }
        }
        catch(Exception e){
            Log.e(TAG, "startGetLatestMsgTimer method", e);
        }
    }

    /**
     * Sets the scroll listener's cursors from the two ends of idList. An empty list leaves the
     * cursors as they were.
     */
    private void updateCurrentMinMaxMessageNo(){
        try {
            if(idList!=null && !idList.isEmpty()){
                String minIdKey = idList.get(0);

                if(messageMap.containsKey(minIdKey)){
                    chatScrollListener.setCurrMin(messageMap.get(minIdKey).getChatMessageNo());
                }

                String maxIdKey = idList.get(idList.size()-1);

                if(messageMap.containsKey(maxIdKey)){
                    chatScrollListener.setCurrMax(messageMap.get(maxIdKey).getChatMessageNo());
                }
                Log.e(TAG, "updateCurrentMinMaxMessageNo: max-"+chatScrollListener.getCurrMax()+" min-"+chatScrollListener.getCurrMin() );
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Goes back to book details when opened from a deep link, saves usage history, then finishes.
     */
    @Override
    public void onBackPressed() {
        try {
            if (isFromDeepLink) {
                Intent intent = new Intent(this, WSBookDetailsActivity.class);
                // Requires chapterDetails; a deep link without it throws here and the outer catch
                // skips the rest, super.onBackPressed included.
                intent.putExtra("BOOK_ID", chapterDetails.getBookId());
                intent.putExtra("deepLinked", true);
                startActivity(intent);
            }
            
            try{
                // With chapter details, their resource id is sent; otherwise HistorychapterDetails
                // is used with "1" as the id. If that is null too, the error is logged and the
                // activity still finishes.
                if(chapterDetails!=null){
                    
                    String elapsedTime = historyTimer.stop();
                    ChapterApi chapterApi = new ChapterApi();

                    chapterApi.saveUsageHistory(chapterDetails.getBookId(),chapterDetails.getId(),chapterDetails.getResType(),
                            chapterDetails.getResName(),
                            HiststartTime,String.valueOf(ServerTimeHelper.getInstance().getServerTime()),elapsedTime,
                            WonderPublishApplication.getInstance().getSessionManager().getUserId(),
                            chapterDetails.getTopicId(),
                            chapterDetails.getTopicName(),
                            resLink,
                            SelectedChapter,
                            batchId,
                            instituteId);
                }else{
                    String elapsedTime = historyTimer.stop();
                    ChapterApi chapterApi = new ChapterApi();

                    chapterApi.saveUsageHistory(HistorychapterDetails.getBookId(),"1",HistorychapterDetails.getResType(),
                            HistorychapterDetails.getResName(),
                            HiststartTime,String.valueOf(ServerTimeHelper.getInstance().getServerTime()),elapsedTime,
                            WonderPublishApplication.getInstance().getSessionManager().getUserId(),
                            HistorychapterDetails.getTopicId(),
                            HistorychapterDetails.getTopicName(),
                            resLink,
                            SelectedChapter,
                            batchId,
                            instituteId);
                }
            }catch(Exception e){
                Log.e(TAG, "error on back pressed", e);
            }

            super.onBackPressed();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Handles rotation in place: swaps the two title views and re-applies the same chat visibility
     * rule as setFullScreen; WebView height is not changed here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);

            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }

            // Re-adds the fullscreen flag after each configuration change.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if(videoTitle!=null && videoTitleLand!=null){
                    videoTitle.setVisibility(View.GONE);
                    videoTitleLand.setVisibility(View.VISIBLE);
                    videoTitleLand.setText(videoResName);
                }
            }
            else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
                if(videoTitle!=null && videoTitleLand!=null){
                    videoTitle.setVisibility(View.VISIBLE);
                    videoTitleLand.setVisibility(View.GONE);
                    videoTitle.setText(videoResName);
                }
            }

            if (sendCommentImageView != null && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && "on".equalsIgnoreCase(allowComments)) {
                if(chatParentLayout!=null) {
                    chatParentLayout.setVisibility(View.VISIBLE);
                    if(!showNewHeader) {
                        chatRefreshBtn.setVisibility(View.VISIBLE);
                        newRefreshLytWS.setVisibility(View.GONE);
                    }
                    else{
                        newRefreshLytWS.setVisibility(View.VISIBLE);
                        chatRefreshBtn.setVisibility(View.GONE);
                    }
                }
            }
            else if (sendCommentImageView != null) {
                if(chatParentLayout!=null) {
                    chatParentLayout.setVisibility(View.GONE);
                    chatRefreshBtn.setVisibility(View.GONE);
                    if (newRefreshLytWS != null) {
                        newRefreshLytWS.setVisibility(View.GONE);
                    }
                }
            }

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Keeps the screen on and sets the soft input to adjust nothing, so the window never resizes
     * for the keyboard; onKeyboardHeightChanged moves the chat box instead.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

            init();
        }
        catch(Exception e){
            Log.e(TAG, "init method", e);
        }
    }

    /**
     * Closes the keyboard popup and cancels the pending poll so no fetch is scheduled after
     * destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        keyboardHeightProvider.close();
        cancelGetLatestMsgTimer();
    }

    /**
     * Moves the chat box up by the keyboard height and puts it back when the height is zero or
     * negative. For example, with initialY 1500 and a height of 800, the box goes to Y 700.
     */
    @Override
    public void onKeyboardHeightChanged(int height, int orientation) {
        try {
            if (!commentBoxMeasure) {
                // Posted so the reading waits for the current layout pass.
                chatBoxLayout.post(() -> initialY = chatBoxLayout.getY());
                commentBoxMeasure = true;
            }
            if (height == 0) {
                chatBoxLayout.setY(initialY);
                chatBoxLayout.requestLayout();
            } else if (height < 0) {
                chatBoxLayout.setY(initialY);
                chatBoxLayout.requestLayout();
            } else {
                float parentLayoutBottom = initialY - height;

                int comLayoutHeightWithKeyboard = (int) (parentLayoutBottom + chatBoxLayout.getMeasuredHeight() - chatBoxLayout.getHeight());

                chatBoxLayout.setY(parentLayoutBottom);
                chatBoxLayout.requestLayout();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Stops broadcasts and keyboard callbacks while paused. If the receiver was never registered,
     * unregisterReceiver throws IllegalArgumentException, which the catch logs.
     */
    @Override
    public void onPause() {
        super.onPause();

        try {
            unregisterReceiver(chatMessageReceiver);
            keyboardHeightProvider.setKeyboardListener(null);
        }
        catch (Exception e) {
            Log.e(TAG, "onPause method", e);
        }
    }

    /**
     * Reattaches the keyboard listener and registers for "CHAT_MESSAGE" only when logged in (token
     * not "nil") and comments are allowed.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();

            keyboardHeightProvider.setKeyboardListener(this);

            if(!sharedPrefs.getAccessToken().equalsIgnoreCase("nil") && "on".equalsIgnoreCase(allowComments)) {
                registerReceiver(chatMessageReceiver, new IntentFilter("CHAT_MESSAGE"));
            }
        }
        catch(Exception e) {
            Log.e(TAG, "onResume method", e);
        }
    }

    /**
     * Returns true when a server message is the user's own echo of a pending draft: its id is not
     * local, "localId_" plus its text is a key, and the sender matches the user name ignoring
     * case. The new id takes the draft's place in idList, so the row keeps its position.
     */
    public synchronized boolean updateLocalMessage(NotificationModel updatedMessage){
        try {
            if (!updatedMessage.getMessageId().contains("localId_") &&
                    messageMap.containsKey("localId_" + updatedMessage.getMessage())
                    && updatedMessage.getSender().equalsIgnoreCase(sharedPrefs.getUserName())) {
                try {
                    Log.i("Notification 4", "from notification change " + updatedMessage.getMessage());
                    messageMap.put(updatedMessage.getMessageId(), updatedMessage);
                    // If the draft id is not in idList, indexOf gives -1 and set throws. The catch
                    // logs it and the method still returns true.
                    idList.set(idList.indexOf("localId_" + updatedMessage.getMessage()), updatedMessage.getMessageId());
                    messageMap.remove("localId_" + updatedMessage.getMessage());
                }
                catch (IndexOutOfBoundsException e) {
                    Log.i(TAG, e.getMessage());
                }
                return true;
            }

            return false;
        }
        catch (Exception e) {
            Log.e(TAG, "updateLocalMessage method", e);
            return false;
        }
    }

    /**
     * Fetches all messages after currMaxMsgNo and appends them, then always reschedules the next
     * poll, on failure as well. isFromTimer only silences the "up to date" snackbar.
     */
    private void getLatestMessages(String resId, int currMaxMsgNo, boolean isFromTimer){
        try {
            new ChatApi().fetchChatHistory(currMaxMsgNo, resId, new ResultListener() {
                @Override
                public void onWSResultFailed(String error, int statusCode) {
                    resetGetLatestMsgTimer();
                }

                @Override
                public void onWSResultSuccess(JSONObject output, int statusCode) {
                    if(output!=null && output.optString("status").equalsIgnoreCase("OK")) {
                        int oldIdListSize = idList.size();
                        // Both are read before adding, because afterwards they describe the new
                        // list, not what the user was viewing.
                        boolean isLastItemVisible = chatScrollListener.isLastItemVisible();
                        JSONArray array = null;

                        try {
                            array = new JSONArray(output.optString("chatMessages"));
                        } catch (JSONException e) {
                            // A bad chatMessages value returns before resetGetLatestMsgTimer
                            // below, so no new poll is scheduled from this reply.
                            return;
                        }

                        for(int index = 0;index<array.length();index++) {
                            JSONObject tempObj = array.optJSONObject(index);

                            NotificationModel model = WSResponseParser.fromJson(tempObj.toString(), NotificationModel.class);
                            DateTime dateTime = new DateTime(tempObj.optString("dateCreated").replace(" ", "T").replace("~", ":"));

                            DateTime finalDateTime = dateTime.plusMillis(dateTime.getZone().getOffset(dateTime));

                            model.setSentTime(new LocalDate(finalDateTime).toString("dd-MM-yyyy") + " " + new LocalTime(finalDateTime).toString("HH:mm"));

                            // Server order is kept by appending; drafts are swapped in place, and
                            // ids already listed only refresh their map entry.
                            if(!updateLocalMessage(model)){
                                messageMap.put(model.getMessageId(), model);
                                if(!idList.contains(model.getMessageId())) {
                                    idList.add(model.getMessageId());
                                }
                            }
                        }

                        // A full refresh is used because replaced drafts and appended rows can be
                        // anywhere in the list.
                        messageAdapter.notifyDataSetChanged();

                        updateCurrentMinMaxMessageNo();

                        // Follows new messages only if the user was already at the bottom, or on
                        // the first load when the list was empty.
                        if(isLastItemVisible || oldIdListSize==0) {
                            chatMessageRecyclerView.scrollToPosition(idList.size()-1);
                        }

                    }
                    else if(!isFromTimer){
                        customSnackBar.show("The chat is up to date.", Snackbar.LENGTH_SHORT);
                    }

                    resetGetLatestMsgTimer();
                }
            });
        }
        catch(Exception e){
            Log.e(TAG, "getLatestMessages method", e);
        }
    }

    /**
     * LinearLayoutManager that drops an IndexOutOfBoundsException raised while laying out
     * children, so that layout pass is skipped instead of crashing.
     */
    public static class WrapContentLinearLayoutManager extends LinearLayoutManager {

        public WrapContentLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {

            try{
                super.onLayoutChildren(recycler, state);
            }catch (IndexOutOfBoundsException e) {
            }

        }
    }


    /**
     * Handles the page's request to show video full screen. The view the page supplies is laid
     * over the whole window, and the previous UI flags and requested orientation are kept so they
     * can be restored on exit.
     */
    private class ChromeClient extends WebChromeClient {
        private View mCustomView;
        private WebChromeClient.CustomViewCallback mCustomViewCallback;
        private int mOriginalOrientation;
        private int mOriginalSystemUiVisibility;

        /**
         * Removes the overlay, restores the saved UI flags and orientation, and tells the page
         * fullscreen ended. If the screen is still portrait it then locks landscape; otherwise it
         * restores the portrait player size and chat.
         */
        @Override
        public void onHideCustomView() {
            try {
                ((FrameLayout) VimeoMediaPlayer.this.getWindow().getDecorView()).removeView(this.mCustomView);
                this.mCustomView = null;
                VimeoMediaPlayer.this.getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
                VimeoMediaPlayer.this.setRequestedOrientation(this.mOriginalOrientation);
                this.mCustomViewCallback.onCustomViewHidden();
                this.mCustomViewCallback = null;
                if (VimeoMediaPlayer.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setFullScreen(Configuration.ORIENTATION_LANDSCAPE, true);
                } else {
                    setFullScreen(Configuration.ORIENTATION_PORTRAIT, false);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * A second request while an overlay is shown closes it instead of opening another one.
         */
        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            try {
                if (this.mCustomView != null) {
                    onHideCustomView();
                    return;
                }

                this.mCustomView = view;
                // Saved before the flags and orientation change, so onHideCustomView can put them
                // back.
                this.mOriginalSystemUiVisibility = VimeoMediaPlayer.this.getWindow().getDecorView().getSystemUiVisibility();
                this.mOriginalOrientation = VimeoMediaPlayer.this.getRequestedOrientation();
                this.mCustomViewCallback = callback;
                ((FrameLayout) VimeoMediaPlayer.this.getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                // Immersive flags hide the status and navigation bars over the video.
                int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE;
                VimeoMediaPlayer.this.getWindow().getDecorView().setSystemUiVisibility(flags);
                // Both branches lock sensor landscape while the overlay is shown.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setFullScreen(Configuration.ORIENTATION_LANDSCAPE, true);
                } else {
                    setFullScreen(Configuration.ORIENTATION_LANDSCAPE, true);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
