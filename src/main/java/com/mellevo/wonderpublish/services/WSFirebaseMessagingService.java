/*
 * Receives Firebase Cloud Messaging pushes and turns them into system notifications, stored
 * notification rows and app broadcasts. onMessageReceived shows notification messages directly. It
 * flattens data-only messages to JSON text for handleDataMessage, which dispatches on messageType
 * or on a book or batch id. Stored notifications are rows keyed "notification_" plus a time in the
 * "WonderLibraryUserDB" data source; deleteNotification later finds them by that key, and each
 * save broadcasts the new row count. Notifications with an image go through NotificationImageTask,
 * which downloads the bitmap off the main thread and posts in onPostExecute. onNewToken saves the
 * token, subscribes to the all-users topic and registers the device, with prefs flags letting
 * registerDeviceIfNeeded skip work already done.
 */
package com.mellevo.wonderpublish.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.RegistrationApi;
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.models.NotificationModel;
import com.android.wslibrary.prefs.WonderPrefs;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.utils.DeviceIdChecker;
import com.mellevo.wonderpublish.utils.NotificationDismissBroadcastReceiver;
import com.mellevo.wonderpublish.utils.SignOutHelper;
import com.mellevo.wonderpublish.views.PrefManager;
import com.mellevo.wonderpublish.views.activity.NewSplashScreen;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.json.JSONException;
import org.json.JSONObject;

public class WSFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Set by the one-argument constructor, or to the service itself on the first onNewToken;
     * registerDeviceIfNeeded and onInstanceIdComplete build their PrefManager from it.
     */
    private Context context;
    /**
     * Static, so it is shared by every instance and by NotificationImageTask.
     * cancelAllNotifications fills it lazily, while showStoredNotification and onPostExecute
     * overwrite it each time they post.
     */
    private static NotificationManager notificationManager;

    /**
     * Android creates services through a public no-argument constructor, so this is the one used
     * when the service runs. The context field stays null until onNewToken sets it.
     */
    @Deprecated
    public WSFirebaseMessagingService() {
    }

    /**
     * Keeps a caller-supplied context for the PrefManager lookups. Methods that call
     * getSystemService, sendBroadcast or startActivity directly still go through the service's own
     * context.
     */
    public WSFirebaseMessagingService(Context context) {
        this.context = context;
    }

    /**
     * Process-wide counter whose values serve both as notification ids and as PendingIntent
     * request codes, so no two of them collide within one process. It starts again at 1 after a
     * process restart.
     */
    static class NotificationIdGenerator {
        private static final AtomicInteger counter = new AtomicInteger(0);

        /**
         * incrementAndGet is atomic, so the messaging thread and the main thread (onPostExecute)
         * never receive the same value. The first call returns 1, then 2, 3 and so on.
         */
        public static int nextNotificationId() {
            return counter.incrementAndGet();
        }
    }

    @Override
    public void onDeletedMessages() {
        // Firebase calls this when pending messages were dropped on the server side; only the
        // superclass behaviour runs, so nothing is refetched here.
        super.onDeletedMessages();
    }
    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Every exception from either path is caught and printed here, so a malformed payload
        // never propagates out of the messaging callback.
        try {
            if (remoteMessage.getNotification() != null) {// it's a notification
                // For a notification message only the body and title are used; the data map itself
                // is ignored.
                if (remoteMessage.getData() != null) {
                    showSimpleNotification(remoteMessage.getNotification().getBody(), remoteMessage.getNotification().getTitle(), remoteMessage.getSentTime());
                }
            } else if (remoteMessage.getData() != null) {// it's a data-only message
                // The data map is passed to handleDataMessage as JSON text. Whole numbers stay
                // numbers, as stored records are matched by them (JsonFormats.resIdFieldFormat).
                JSONObject data = new JSONObject();
                for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                    // The pattern allows at most 18 digits with an optional minus, and 18 digits
                    // always fit in a long, so Long.valueOf cannot overflow. For example "42"
                    // becomes 42 and "007" becomes 7, while "1.5" or a 19-digit value stays a
                    // string.
                    boolean number = entry.getValue().matches("-?\\d{1,18}");
                    data.put(entry.getKey(), number ? (Object) Long.valueOf(entry.getValue()) : entry.getValue());
                }
                // The send time is in epoch milliseconds and is later used in storage keys and
                // displayed times.
                handleDataMessage(data.toString(), remoteMessage.getSentTime());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts a notification with the given title and body that opens NewSplashScreen on tap, using
     * the default notification sound and the package name as channel id.
     */
    private void showSimpleNotification(String mainBody, String title, long sentTime) {
        Intent notificationIntent = new Intent(Mellevo.getInstance().getContext(), NewSplashScreen.class);
        // The fixed request code and an intent without extras mean every simple notification
        // resolves to the same PendingIntent.
        PendingIntent title_intent = PendingIntent.getActivity(Mellevo.getInstance().getContext(), 0x102, notificationIntent, PendingIntent.FLAG_ONE_SHOT);

        Uri SoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(Mellevo.getInstance().getContext(), getPackageName())
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentText(mainBody)
                        .setContentTitle(title)
                        .setAutoCancel(true)
                        .setSound(SoundUri)
                        .setContentIntent(title_intent);
        // Nothing is posted when the system returns no manager.
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            // A fresh id keeps earlier notifications on screen rather than replacing them.
            mNotificationManager.notify(NotificationIdGenerator.nextNotificationId(), mBuilder.build());
        }
    }

    /**
     * Dispatches on the shape of the payload. A group id without messageType ends early, a
     * messageType updates store data or broadcasts, and anything else is a stored user
     * notification.
     */
    private void handleDataMessage(String data, long sentTime) {
        // The data map arrives as JSON text; spaces become underscores before it is parsed
        String data1 = data.replace(" ","_");
        // Restores ", " inside values after all spaces became underscores, so other spaces stay
        // as "_". For example {"title":"Hello, big World"} becomes {"title":"Hello,_big_World"}
        // and then {"title":"Hello, big_World"}.
        data = data1.replace(",_", ", ");
        // A JSON error below ends handling through the catch at the bottom, for example when the
        // stored-notification branch meets a payload without "link". Rows saved before the error
        // stay saved.
        try {
            JSONObject jsonObject = new JSONObject(data);
            Log.d("WSFirebaseService", "old Notification"+ jsonObject.toString());

            // The database is opened once here. Each branch closes it itself before it returns or
            // finishes.
            LibraryDataSource libraryDataSource = new LibraryDataSource(this, "WonderLibraryUserDB");
            libraryDataSource.openDatabase();
            // Group messages are only read. The title and group id are computed, but nothing is
            // saved, shown or broadcast.
            if (jsonObject.has("groupId") && !jsonObject.has("messageType")) {
                String title = jsonObject.optString("title").replace("_", " ");
                String body = jsonObject.optString("groupId").replace("_", " ");
                if (body != null && !body.isEmpty()) {
                    body.matches("\\d+(?:\\.\\d+)?");
                }
                libraryDataSource.close();
                return;
            } else if (jsonObject.has("messageType")) {
                // Types not listed fall through to default, which only leads to closing the
                // database.
                switch (jsonObject.getString("messageType")) {
                    case "syllabusListChanged":
                        // The row key carries the send time, for example "dataUpdated_Store_" plus
                        // 1000 gives "dataUpdated_Store_1000". The local broadcast carries no
                        // extras and reaches only receivers registered inside this app process.
                        libraryDataSource.saveGeneralData("dataUpdated_Store_" + sentTime, jsonObject.toString());
                        Log.d("WSMessagingService", "Broadcasting message");
                        Intent syllabusIntent = new Intent("syllabusListChanged");
                        LocalBroadcastManager.getInstance(this).sendBroadcast(syllabusIntent);
                        break;
                    case "new_message":
                        // Adds a display time in "dd-MM-yyyy HH:mm" form, computed in the device's
                        // default time zone, before Gson maps the JSON keys onto NotificationModel
                        // fields.
                        jsonObject.put("sentTime", new LocalDate(sentTime).toString("dd-MM-yyyy") + " " + new LocalTime(sentTime).toString("HH:mm"));
                        Intent chatIntent = new Intent("CHAT_MESSAGE");
                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        Type listType = new com.google.gson.reflect.TypeToken<NotificationModel>() {}.getType();
                        NotificationModel notificationModel = gson.fromJson(jsonObject.toString(), listType);
                        chatIntent.putExtra("addMessage", notificationModel);
                        // An ordered broadcast with no permission reaches receivers for
                        // "CHAT_MESSAGE" one at a time by priority, and any receiver can abort it
                        // for the rest.
                        sendOrderedBroadcast(chatIntent, null);
                        break;
                    case "delete_message":
                        // Only the time of day is added here, unlike the date and time for
                        // new_message.
                        jsonObject.put("sentTime", new LocalTime(sentTime).toString("HH:mm"));
                        Intent deleteMessageIntent = new Intent("CHAT_MESSAGE");
                        com.google.gson.Gson gson_delete = new com.google.gson.Gson();
                        Type listType_delete = new com.google.gson.reflect.TypeToken<NotificationModel>() {}.getType();

                        NotificationModel notificationModel_delete = gson_delete.fromJson(jsonObject.toString(), listType_delete);
                        deleteMessageIntent.putExtra("deleteMessage", notificationModel_delete);
                        sendOrderedBroadcast(deleteMessageIntent, null);
                        break;
                    case "Logout":
                        // Logout happens only when a session exists (the token is not "nil") and
                        // the pushed token differs, ignoring case, from this device's own. A
                        // message carrying this device's token is therefore ignored.
                        if (!Mellevo.getInstance().getWonderPrefs().getAccessToken().equalsIgnoreCase("nil") && (!Mellevo.getInstance().getWonderPrefs().getAccessToken().equalsIgnoreCase(jsonObject.optString("authenticationTokenString")))) {
                            // Firebase delivers messages on a worker thread, so the activity start
                            // is posted to the main looper.
                            final Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(this::logout);
                        }
                        break;
                    case "delete":
                        // deleteNotification opens its own connection while this one stays open,
                        // and this one is closed after the switch.
                        deleteNotification(jsonObject);
                        break;
                    case "resourceUpdated": {
                        if (jsonObject.has("resType")) {
                            // The resource types are matched ignoring case, and the first match
                            // saves a per-resource row marked unseen before broadcasting the type.
                            // For resType "Quiz" and resId 123 the key is
                            // "dataUpdated_IndependentRes_quiz123".
                            boolean isReceiverCalledForIndependent = false;
                            String resType[] = {"currentaffairs", "jobalerts", "indnotes", "quiz", "indvideos"};
                            for (String resourceType : resType) {
                                if (resourceType.equalsIgnoreCase(jsonObject.optString("resType"))) {
                                    jsonObject.put("isSeen", false);
                                    libraryDataSource.saveGeneralData("dataUpdated_IndependentRes_" + resourceType + jsonObject.optString("resId"), jsonObject.toString());
                                    broadcastResourceType(resourceType);
                                    isReceiverCalledForIndependent = true;
                                    break;
                                }
                            }
                            // Any other resType, like a missing one, falls back to a library row
                            // keyed by the send time.
                            if (!isReceiverCalledForIndependent) {
                                libraryDataSource.saveGeneralData("dataUpdated_Library_" + sentTime, jsonObject.toString());
                            }
                        } else {
                            libraryDataSource.saveGeneralData("dataUpdated_Library_" + sentTime, jsonObject.toString());
                        }
                        break;
                    }
                    // Both types save a library row; the case without a break only falls into
                    // default, which does nothing.
                    case "readingMaterialUpdated":
                    case "quizUpdated":
                        libraryDataSource.saveGeneralData("dataUpdated_Library_" + sentTime, jsonObject.toString());
                    default:break;
                }
                libraryDataSource.close();
            } else {
                // Both values are stored as strings; parseStoredNotifications reads them back with
                // optString.
                jsonObject.put("sentTime", sentTime + "");
                jsonObject.put("isRead", "true");
                // Underscores turn back into spaces, which undoes the replacement at the top, but
                // underscores present in the sent text also show as spaces.
                String title = jsonObject.optString("title").replace("_"," ");
                String body = jsonObject.optString("body").replace("_"," ");
                jsonObject.put("title",title);
                jsonObject.put("body", body);
                // The image name is URL-encoded here for the last branch below. The book and batch
                // branches pass the raw name, which showStoredNotification encodes once.
                String imgUrlEncoded = URLEncoder.encode(jsonObject.optString("imageUrl"), "UTF-8");
                // The "id" key feeds the image URL and the tap intent, while "notificationId" is
                // the key written to prefs at the end of this branch.
                String notifId = jsonObject.optString("id");
                // getString throws when "link" is absent, which ends handling in the catch below
                // before anything is saved.
                String link1 = jsonObject.getString("link");
                String batchId = jsonObject.optString("batchId");
                String bookId = jsonObject.optString("bookId");
                // A book id takes precedence over a batch id, and the literal "null" counts as
                // absent. The database is closed first because showStoredNotification opens its
                // own. When the trimmed id is not among the user's library books, nothing is
                // saved, shown or broadcast.
                if (bookId!=null && !bookId.isEmpty() && !bookId.equalsIgnoreCase("null")){
                    libraryDataSource.close();
                    List<String> userBooks = Mellevo.getInstance().getWonderPrefs().getUserLibraryBooks();
                    if(userBooks!=null && !userBooks.isEmpty() && userBooks.contains(bookId.trim())){
                        showStoredNotification(jsonObject.optString("imageUrl"), title, body, notifId, link1, jsonObject, Mellevo.getInstance().getContext());
                    }
                }else if(batchId!=null && !batchId.isEmpty() && !batchId.equalsIgnoreCase("null")){
                    // Same rule against the user's batches, reached only when no book id is given.
                    libraryDataSource.close();
                    List<String> batches = Mellevo.getInstance().getWonderPrefs().getUserBatches();
                    if(batches!=null && !batches.isEmpty() && batches.contains(batchId.trim())){
                        showStoredNotification(jsonObject.optString("imageUrl"), title, body, notifId, link1, jsonObject, Mellevo.getInstance().getContext());
                    }
                }else{
                    // Messages with neither id are always saved under the send time and shown.
                    libraryDataSource.saveGeneralData("notification_" + sentTime, jsonObject.toString());
                    // A missing imageUrl gives "" and the literal "null" stays "null" after
                    // encoding, so both lead to the plain notification.
                    if (imgUrlEncoded != null && !imgUrlEncoded.isEmpty() && !imgUrlEncoded.equalsIgnoreCase("null")) {
                        // The URL joins the base URL, the id and the encoded file name. For id 5
                        // and file "a,b.png" the query part is
                        // "id=5&fileName=a%2Cb.png&imgType=notifications".
                        String format = String.format(ApiEndpoints.mainBaseUrl + "funlearn/showImage?id=%s&fileName=%s&imgType=notifications", notifId, imgUrlEncoded);
                        // The URL goes to the constructor, so execute takes no arguments, and the
                        // task posts the notification itself once the image is fetched.
                        AsyncTask task = new NotificationImageTask(this, title, body, format, link1, notifId).execute();
                    } else {
                        //display notification without image
                        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        Intent intent_replace = new Intent(Mellevo.getInstance().getContext(), NewSplashScreen.class);
                        // Only links containing "mellevo" become deep links. Any other link is
                        // cleared, and the splash screen gets the "comingFrom" extra instead.
                        if (!link1.contains("mellevo")) {
                            link1 = null;
                        }
                        if (link1 != null && !link1.isEmpty() && !link1.equalsIgnoreCase("null")) {
                            Uri deepLinkData = Uri.parse(link1);
                            intent_replace.setData(deepLinkData);
                        } else {
                            intent_replace.putExtra("comingFrom", "Notification");
                        }
                        intent_replace.putExtra("notificationId", notifId);
                        // Each notification gets its own request code, because the system matches
                        // pending intents by action, data and component and ignores extras.
                        // FLAG_ONE_SHOT lets each one fire at most once.
                        PendingIntent title_intent = PendingIntent.getActivity(Mellevo.getInstance().getContext(), NotificationIdGenerator.nextNotificationId(), intent_replace, PendingIntent.FLAG_ONE_SHOT);
                        NotificationCompat.Builder notification = new NotificationCompat.Builder(Mellevo.getInstance().getContext(), getPackageName())
                                .setSmallIcon(R.drawable.ic_notif_icon)
                                .setColor(Mellevo.getInstance().getContext().getResources().getColor(R.color.colorAccent))
                                .setColorized(true)
                                .setContentTitle(title)
                                .setContentText(body)
                                .setPriority(2)
                                .setContentIntent(title_intent)
                                .setAutoCancel(true);
                        // From API 26 a notification needs a channel. Creating a channel whose id
                        // already exists keeps the existing one, so repeating this for each
                        // message leaves a single channel. The builder's channel id is replaced
                        // with this one.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            NotificationChannel channel = new NotificationChannel("YOUR_CHANNEL_ID",
                                    "Channel human readable title",
                                    NotificationManager.IMPORTANCE_DEFAULT);
                            mNotificationManager.createNotificationChannel(channel);
                            notification.setChannelId("YOUR_CHANNEL_ID");
                        }
                        if (mNotificationManager != null) {
                            mNotificationManager.notify(NotificationIdGenerator.nextNotificationId(), notification.build());
                        }
                    }

                    // The count includes every "notification_" row and is sent as a string extra.
                    // The book and batch branches count through showStoredNotification instead.
                    List<String> notifs = libraryDataSource.findDataIds("notification_", null, null);
                    Intent mIntent = new Intent("notificationReceiver");
                    mIntent.putExtra("remainingNumber", notifs.size() + "");
                    sendBroadcast(mIntent);
                    libraryDataSource.close();
                    // getString throws if "notificationId" is missing; the row, the notification
                    // and the count broadcast are already done by then.
                    Mellevo.getInstance().getWonderPrefs().setNotifId(jsonObject.getString("notificationId"));
                }
            }

        } catch (JSONException | UnsupportedEncodingException e) {
            // Only these two types are caught here; other exceptions reach the catch in
            // onMessageReceived.
            Log.e("WSFirebaseService", e.getMessage());
        }
    }

    /**
     * Marks deleted the first stored notification whose notificationId equals the pushed "id",
     * ignoring case, and broadcasts "notificationDelete". With no match nothing is broadcast.
     */
    private void deleteNotification(JSONObject jsonObject) {
        LibraryDataSource libraryDataSource = new LibraryDataSource(this, "WonderLibraryUserDB");
        libraryDataSource.openDatabase();
        // The prefix search yields the stored JSON texts, which parseStoredNotifications turns
        // into models.
        List<String> notificationsFromDB = libraryDataSource.findDataIds("notification_", null, null);
        List<NotificationModel> notificationModels = parseStoredNotifications(notificationsFromDB);
        for (int i=0;i<notificationModels.size();i++) {
            // optString turns an absent id into "", so a stored row without a notificationId
            // matches only an empty pushed id.
            if (notificationModels.get(i).getNotificationId().equalsIgnoreCase(jsonObject.optString("id"))) {
                // The key is rebuilt from the row's sentTime. This works because both storing
                // paths write the same value into the key suffix and into the sentTime field.
                libraryDataSource.markDataDeleted("notification_" + notificationModels.get(i).getSentTime());
                sendBroadcast(new Intent("notificationDelete"));
                break;
            }
        }
        libraryDataSource.close();
    }

    /**
     * Rebuilds models from stored JSON texts. A malformed row stops parsing and returns the models
     * built so far.
     */
    private List<NotificationModel> parseStoredNotifications(List<String> notifications) {
        List<NotificationModel> models = new ArrayList<>();
        try {
            for (String notification : notifications) {
                JSONObject jsonObject = new JSONObject(notification);
                NotificationModel model = new NotificationModel();
                // "~~" must be replaced before "~", or a pair would become "::". For example
                // "a~~b~c" becomes "a,b:c". The one-argument encode uses the platform default
                // charset.
                model.setImageUrl(URLEncoder.encode(jsonObject.optString("imageUrl").
                        replaceAll("~~", ",").replaceAll("~", ":")));
                model.setTitle(jsonObject.optString("title").replaceAll("~~", ",").replaceAll("~", ":"));
                model.setBody(jsonObject.optString("body").replaceAll("~~", ",").replaceAll("~", ":"));
                model.setNotificationId(jsonObject.optString("notificationId"));
                model.setLink(jsonObject.optString("link").replaceAll("~~", ",").replaceAll("~", ":"));
                model.setSentTime(jsonObject.optString("sentTime"));
                model.setIsRead(jsonObject.optString("isRead"));
                "true".equals(model.getIsRead());
                models.add(model);
            }
        } catch (JSONException e) {
            Log.e(getClass().getSimpleName(), e.getMessage());
        }
        return models;
    }

    /**
     * Uses the same "notificationReceiver" action as the count broadcast, but with a "resType"
     * extra instead of "remainingNumber", so receivers tell the two apart by the extra.
     */
    private void broadcastResourceType(String resources) {
        Intent intent = new Intent("notificationReceiver");
        intent.putExtra("resType", resources);
        sendBroadcast(intent);
    }

    /**
     * Static, so it can be called without a service instance. The topic flag records whether the
     * subscription succeeded, so a failure leaves it false and the next onNewToken tries again.
     */
    public static void subscribeToTopic(WonderPrefs wonderPrefs) {
        FirebaseMessaging.getInstance().subscribeToTopic("Topic_All_User").addOnCompleteListener(task -> {
            String msg = task.toString();
            Log.d("WSFirebaseService", msg);
            wonderPrefs.setTopicSubscription(task.isSuccessful());
        });
    }

    /**
     * Uses the service itself as the prefs context.
     */
    public void subscribeToAllUsers() {
        subscribeToTopic(WonderPrefs.getInstance(this));
    }

    /**
     * Firebase calls this when a token is issued or rotated. The token is saved before
     * registerDeviceIfNeeded runs, so its PrefManager lookup finds it.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d("WSFirebaseService", "NEW_TOKEN: " + token);
        if(context == null) {
            context = this;
        }
        if(context != null)
            new PrefManager(context).setDeviceID(token);

        if(!WonderPrefs.getInstance(this).isTopicSubscription()) {
            // Subscribe device to Topic
            subscribeToAllUsers();
        }
        // The topic subscription completes asynchronously, so its flag can still be false here,
        // and registration then goes ahead even if the device was registered before.
        registerDeviceIfNeeded();
    }

    /**
     * Cancels every notification this app has posted. The static manager is fetched from the given
     * context only when no earlier call or notification path has set it.
     */
    public void cancelAllNotifications(Context context) {
        if(notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if(notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    public void registerDeviceIfNeeded() {
        // Work is skipped only when both the registration and the subscription flags are set.
        if(WonderPrefs.getInstance(this).isDeviceRegistration() && WonderPrefs.getInstance(this).isTopicSubscription()) {
            // Don't need to do anything further.
            return;
        } else {
            String userID = WonderPublishApplication.getInstance().getSessionManager().getAccessToken();
            // matches needs the whole string to equal "nil", the value that marks a signed-out
            // session; nothing is registered then.
            if (!userID.matches("nil")) {
                // Check if FCM Token is available or not.
                AtomicReference<String> token = new AtomicReference<>(new PrefManager(context).getDeviceID());
                // An empty stored token starts an asynchronous instance-id fetch; the
                // AtomicReference lets the callback fill in the token it gets.
                if (token.get().isEmpty()) {
                    FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> onInstanceIdComplete(token, task));

                } else {
                    // Call register device api to check device
                    RegistrationApi.insertDeviceId(token.get(), true, new ResultListener() {
                        @Override
                        public void onWSResultFailed(String error, int code) {
                            Log.e("WSFirebaseService", "Logged in device add: " + code);
                            Log.e("WSFirebaseService", "Logged in device add: " + error);
                            WonderPrefs.getInstance(WSFirebaseMessagingService.this).setDeviceRegistration(false);
                        }

                        @Override
                        public void onWSResultSuccess(JSONObject response, int code) {
                            Log.e("WSFirebaseService", "Logged in device add: " + code);
                            Log.e("WSFirebaseService", "Logged in device add: " + response);
                            WonderPrefs.getInstance(WSFirebaseMessagingService.this).setDeviceRegistration(true);
                        }
                    });
                }
            }
        }
    }

    /**
     * On failure it clears the registration flag and runs DeviceIdChecker with the session
     * manager, the server key string resource and the prefs. On success the fetched token is kept
     * only in the reference, not written to PrefManager, and is sent to the server.
     */
    private void onInstanceIdComplete(AtomicReference<String> token, Task<InstanceIdResult> task) {
        if (!task.isSuccessful()) {
            Log.w("WSFirebaseService", "getInstanceId failed", task.getException());
            WonderPrefs.getInstance(this).setDeviceRegistration(false);

            new DeviceIdChecker(WonderPublishApplication.getInstance().getSessionManager(),
                    Mellevo.getInstance().getContext().getResources().getString(R.string.fcmserverkey), new PrefManager(context)).execute();
            return;
        }

        token.set(task.getResult().getToken());
        Log.d("WSFirebaseService", "Sending Device Id: " + token.get());
        // Call register device api to check device
        RegistrationApi.insertDeviceId(token.get(), true, new ResultListener() {
            @Override
            public void onWSResultFailed(String error, int code) {
                Log.e("WSFirebaseService", "Logged in device add: " + code);
                Log.e("WSFirebaseService", "Logged in device add: " + error);
                WonderPrefs.getInstance(WSFirebaseMessagingService.this).setDeviceRegistration(false);
            }

            @Override
            public void onWSResultSuccess(JSONObject response, int code) {
                Log.e("WSFirebaseService", "Logged in device add: " + code);
                Log.e("WSFirebaseService", "Logged in device add: " + response);
                WonderPrefs.getInstance(WSFirebaseMessagingService.this).setDeviceRegistration(true);
            }
        });
    }

    /**
     * Starts SignOutHelper. NEW_TASK is needed to start an activity from a service context, and
     * CLEAR_TOP removes activities above an existing instance of it.
     */
    private void logout() {
        Intent i = new Intent(Mellevo.getInstance().getContext(), SignOutHelper.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    /**
     * Downloads a notification image on a background thread, then posts a big-picture notification
     * with tap and dismiss intents on the main thread. It is an inner class, so each task also
     * holds the enclosing service.
     */
    public class NotificationImageTask extends AsyncTask<String, Void, Bitmap> {

        private final String imageUrl;
        private final String notificationId;
        private final Context context;
        private final String title;
        private final String body;
        private String link;

        public NotificationImageTask(Context context, String title, String body, String imageUrl, String link, String notificationId) {
            this.context = context;
            this.title = title;
            this.body = body;
            this.imageUrl = imageUrl;
            this.link = link;
            this.notificationId = notificationId;
        }

        /**
         * Returns null on a bad URL, an I/O failure or data that BitmapFactory cannot decode;
         * onPostExecute still posts, with a null bitmap.
         */
        @Override
        protected Bitmap doInBackground(String... urls) {
            URL url;
            HttpURLConnection connection = null;
            Bitmap bitmap = null;
            try {
                url = new URL(imageUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                bitmap = BitmapFactory.decodeStream(connection.getInputStream());
            } catch (MalformedURLException e) {
                Log.e("WSFirebaseService", "MalformedURLException", e);
            } catch (IOException e) {
                Log.e("WSFirebaseService", "IOException", e);
            } finally {
                // Disconnecting in finally releases the connection whether or not decoding
                // succeeded.
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return bitmap;
        }

        /**
         * Runs on the main thread after the download and sets the shared static manager before
         * posting.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent_replace = new Intent(context, NewSplashScreen.class);
            // Same rule as the plain path: only a link containing the accepted host word becomes
            // the intent data, and anything else gives the "comingFrom" extra.
            if (!link.contains("mellevo")) {
                link = null;
            }
            if (link != null && !link.isEmpty() && !link.equalsIgnoreCase("null")) {
                Uri deepLinkData = Uri.parse(link);
                intent_replace.setData(deepLinkData);
            }else{
                intent_replace.putExtra("comingFrom", "Notification");
            }
            intent_replace.putExtra("notificationId", notificationId);
            // A unique request code gives each notification its own tap PendingIntent, even though
            // only the extras differ.
            PendingIntent title_intent = PendingIntent.getActivity(context, NotificationIdGenerator.nextNotificationId(), intent_replace, PendingIntent.FLAG_ONE_SHOT);
            Intent intent1 = new Intent(context, NotificationDismissBroadcastReceiver.class);
            intent1.putExtra("notificationId", notificationId);
            Log.d("WSFirebaseService", "Notification Id: " + notificationId);
            // The dismiss broadcast uses its own request code and carries the notification id as
            // an extra.
            PendingIntent intent = PendingIntent.getBroadcast(context, NotificationIdGenerator.nextNotificationId(),
                    intent1, 0);

            NotificationCompat.Builder notification = new NotificationCompat.Builder(context, context.getPackageName())
                    .setSmallIcon(R.drawable.ic_notif_icon)
                    .setLargeIcon(bitmap)
                    .setColor(context.getResources().getColor(R.color.colorAccent))
                    .setColorized(true)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setPriority(2)
                    .setContentIntent(title_intent)
                    .setDeleteIntent(intent)
                    .setAutoCancel(true)
                    .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).bigLargeIcon((Bitmap) null));
            // The channel is created or reused as in the plain path, and it replaces the
            // package-name channel id given to the builder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("YOUR_CHANNEL_ID",
                        "Channel human readable title",
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
                notification.setChannelId("YOUR_CHANNEL_ID");
            }
            Notification note = notification.build();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                note.flags |= Notification.FLAG_AUTO_CANCEL;
            }
            // A new id per notification leaves earlier ones on screen.
            if (notificationManager != null) {
                notificationManager.notify(NotificationIdGenerator.nextNotificationId(), notification.build());
            }
        }
    }

    /**
     * Saves the notification under "notification_" plus the current time rather than the send
     * time, posts it with or without an image, broadcasts the row count and writes notifId to
     * prefs. Any exception is logged here, so callers such as routeNotification never see it.
     */
    private void showStoredNotification(String imgUrlEncoded, String title, String body, String notifId, String link1, JSONObject jsonObject, Context context) {
        try {
            long sentTime = System.currentTimeMillis();
            // Overwrites any sentTime set by handleDataMessage so that the field equals the key
            // suffix, which deleteNotification depends on.
            jsonObject.put("sentTime", sentTime + "");
            jsonObject.put("isRead", "true");
            LibraryDataSource libraryDataSource = new LibraryDataSource(this, "WonderLibraryUserDB");
            libraryDataSource.openDatabase();
            libraryDataSource.saveGeneralData("notification_" + sentTime, jsonObject.toString());
            if (imgUrlEncoded != null && !imgUrlEncoded.isEmpty() && !imgUrlEncoded.equalsIgnoreCase("null")) {
                // The raw file name is encoded only here; for "a,b.png" the query gets
                // "a%2Cb.png".
                imgUrlEncoded = URLEncoder.encode(imgUrlEncoded);
                String format = String.format(ApiEndpoints.mainBaseUrl + "funlearn/showImage?id=%s&fileName=%s&imgType=notifications", notifId, imgUrlEncoded);
                AsyncTask task = new NotificationImageTask(context, title, body, format, link1, notifId).execute();
            } else {
                //display normal notif
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Intent intent_replace = new Intent(context, NewSplashScreen.class);
                // Unlike the other two display paths, this one also accepts links containing a
                // second host word; all other links are cleared.
                if (!link1.contains("mellevo") && !link1.contains("winnersinstitute")) {
                    link1 = null;
                }
                if (link1 != null && !link1.isEmpty() && !link1.equalsIgnoreCase("null")) {
                    Uri deepLinkData = Uri.parse(link1);
                    intent_replace.setData(deepLinkData);
                } else {
                    intent_replace.putExtra("comingFrom", "Notification");
                }
                intent_replace.putExtra("notificationId", notifId);
                PendingIntent title_intent = PendingIntent.getActivity(context, NotificationIdGenerator.nextNotificationId(), intent_replace, PendingIntent.FLAG_ONE_SHOT);
                Intent intent1 = new Intent(context, NotificationDismissBroadcastReceiver.class);
                intent1.putExtra("notificationId", notifId);
                Log.d("WSFirebaseService", "Notification Id: " + notifId);
                PendingIntent intent = PendingIntent.getBroadcast(context, NotificationIdGenerator.nextNotificationId(),
                        intent1, 0);
                NotificationCompat.Builder notification = new NotificationCompat.Builder(context, context.getPackageName())
                        .setSmallIcon(R.drawable.ic_notif_icon)
                        .setColor(context.getResources().getColor(R.color.colorAccent))
                        .setColorized(true)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setPriority(2)
                        .setContentIntent(title_intent)
                        .setDeleteIntent(intent)
                        .setAutoCancel(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel("YOUR_CHANNEL_ID",
                            "Channel human readable title",
                            NotificationManager.IMPORTANCE_DEFAULT);
                    notificationManager.createNotificationChannel(channel);
                    notification.setChannelId("YOUR_CHANNEL_ID");
                }
                Notification note = notification.build();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    note.flags |= Notification.FLAG_AUTO_CANCEL;
                }
                if (notificationManager != null) {
                    notificationManager.notify(NotificationIdGenerator.nextNotificationId(), note);
                }
            }
            // The count includes the row saved above.
            List<String> notifs = libraryDataSource.findDataIds("notification_", null, null);
            Intent mIntent = new Intent("notificationReceiver");
            mIntent.putExtra("remainingNumber", notifs.size() + "");
            context.sendBroadcast(mIntent);
            libraryDataSource.close();
            // Receives the "id" value from handleDataMessage and the "notificationId" value from
            // routeNotification.
            Mellevo.getInstance().getWonderPrefs().setNotifId(notifId);
        } catch (Exception e){
            Log.e("WSFirebaseService", "Error while sending notification", e);
        }
    }

    /**
     * Checks by messageType whether the notification concerns this user and, if so, passes it to
     * showStoredNotification. userBooks and batches are comma-separated id lists. Text fields are
     * unescaped from "~~" and "~" first, while the JSON object is stored as received. Unknown
     * types are only logged.
     */
    public void routeNotification(JSONObject jsonObject, String userBooks, String batches, Context context) {
        try {
            String imageUrl, title, body, notificationId, sendTo, messageType, link;
            imageUrl = jsonObject.optString("imageUrl").replaceAll("~~", ",").replaceAll("~", ":");
            title = jsonObject.optString("title").replaceAll("~~", ",").replaceAll("~", ":");
            body = jsonObject.optString("body").replaceAll("~~", ",").replaceAll("~", ":");
            messageType = jsonObject.optString("messageType");
            notificationId = jsonObject.optString("notificationId");
            link = jsonObject.optString("link").replaceAll("~~", ",").replaceAll("~", ":");
            sendTo = jsonObject.optString("sendTo").replaceAll("~~", ",").replaceAll("~", ":");
            // Types are compared ignoring case, so "ALL" and "SingleUser" match too.
            if(messageType.equalsIgnoreCase("all")){
                showStoredNotification(imageUrl, title, body, notificationId, link, jsonObject, context);
            } else if(messageType.equalsIgnoreCase("singleuser")) {
                // Get users phone and email
                String userPhone = WonderPrefs.getInstance(context).getUserMobile();
                String userEmail = "";
                if(WonderPrefs.getInstance(context).getUserEmail() != null) {
                    userEmail = WonderPrefs.getInstance(context).getUserEmail();
                }
                // A recipient matches when an entry of the comma-separated sendTo equals the user's
                // phone or email. Lists containing "1_1_" are never shown here.
                List<String> recipients = Arrays.asList(sendTo.replace(" ", "").split(","));
                // Spaces are removed before splitting, so "12345, 678" gives the entries "12345"
                // and "678".
                if (recipients.contains(userPhone) && !sendTo.contains("1_1_")) {
                    showStoredNotification(imageUrl, title, body, notificationId, link, jsonObject, context);
                } else if (!userEmail.isEmpty() && recipients.contains(userEmail) && !sendTo.contains("1_1_")) {
                    showStoredNotification(imageUrl, title, body, notificationId, link, jsonObject, context);
                }
            } else if(messageType.equalsIgnoreCase("batch")) {
                // A comma-separated sendTo is matched one trimmed entry at a time, and the first
                // hit shows the notification once. Each entry must equal one of the user's
                // comma-separated batch ids.
                if (sendTo.contains(",")) {
                    List<String> notificationBatches = Arrays.asList(sendTo.split(","));
                    for (int i=0;i<notificationBatches.size();i++) {
                        if(Arrays.asList(batches.split(",")).contains(notificationBatches.get(i).trim())) {
                            showStoredNotification(imageUrl, title, body, notificationId, link, jsonObject, context);
                            break;
                        }
                    }
                } else {
                    if (batches != null && !batches.isEmpty() && Arrays.asList(batches.split(",")).contains(sendTo.trim())) {
                        showStoredNotification(imageUrl, title, body, notificationId, link, jsonObject, context);
                    }
                }
            } else if(messageType.equalsIgnoreCase("book")) {
                // Same matching as for batches, except that a null or empty book list is checked
                // before the loop.
                if (sendTo.contains(",")) {
                    List<String> notificationBooks = Arrays.asList(sendTo.split(","));
                    if(userBooks != null && !userBooks.isEmpty()) {
                        for (int i=0;i<notificationBooks.size();i++) {
                            if(Arrays.asList(userBooks.split(",")).contains(notificationBooks.get(i).trim())) {
                                showStoredNotification(imageUrl, title, body, notificationId, link, jsonObject, context);
                                break;
                            }
                        }
                    }
                } else {
                    // A single id is trimmed and must equal one of the user's comma-separated book
                    // ids.
                    if (userBooks != null && !userBooks.isEmpty() && Arrays.asList(userBooks.split(",")).contains(sendTo.trim())) {
                        showStoredNotification(imageUrl, title, body, notificationId, link, jsonObject, context);
                    }
                }
            } else {
                Log.d("WSFirebaseService", "No Matching Message Type Found");
                Log.d("WSFirebaseService", "Message Type: " + messageType);

            }

        } catch (Exception e) {
            // Any failure while routing is logged here, so nothing propagates to the caller.
            Log.e("WSFirebaseService", "Error while preparing notification", e);
        }
    }
}
