/*
 * Carries a notification or chat message as thirteen string fields and can be rebuilt from a
 * Parcel. writeToParcel and the private Parcel constructor share one fixed array order, so the two
 * must change together. Only getTime and getChatMessageNo convert a field; every other getter
 * returns its field as stored.
 */
package com.android.wslibrary.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A notification, or a chat message of a live video. Chat messages are read with Gson, so the
 * field names are the JSON keys. Parcelable, as the chat screens read it from the pushed Intent.
 */
public class NotificationModel implements Parcelable {
    private String notificationId;
    private String title;
    private String body;
    private String link;
    private String imageUrl;
    private String isRead;
    private String sentTime;
    private String messageId;
    private String message;
    private String sender;
    /**
     * Held as text and turned into a number only by getChatMessageNo.
     */
    private String chatMessageNo;
    private String adminUser;
    private String resId;

    public String getNotificationId() { return notificationId; }

    public void setNotificationId(String notificationId) { this.notificationId = notificationId; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getBody() { return body; }

    public void setBody(String body) { this.body = body; }

    public void setLink(String link) { this.link = link; }

    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }

    public String getIsRead() { return isRead; }

    public void setIsRead(String isRead) { this.isRead = isRead; }

    public String getSentTime() { return sentTime; }

    public void setSentTime(String sentTime) { this.sentTime = sentTime; }

    /**
     * The sent time for display: a time in epoch milliseconds is shown as "dd-MM-yyyy HH:mm",
     * any other text as it is.
     */
    public String getTime() {
        // matches needs at least one digit and nothing else, so "", "12:30" or " 123" fall through
        // to the return below unchanged; a digit string too long for a long makes parseLong throw
        // NumberFormatException.
        if (sentTime != null && sentTime.matches("\\d+")) {
            // Formats in the device's default time zone and locale; a new formatter is made on
            // each call, so no SimpleDateFormat instance is shared between threads.
            return new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault()).format(new Date(Long.parseLong(sentTime)));
        }
        return sentTime;
    }

    public String getMessageId() { return messageId; }

    public void setMessageId(String messageId) { this.messageId = messageId; }

    public String getMessage() { return message; }

    public void setMessage(String message) { this.message = message; }

    public String getSender() { return sender; }

    public void setSender(String sender) { this.sender = sender; }

    /**
     * The message's running number in the chat; 0 when it has none.
     */
    public int getChatMessageNo() {
        // null or "" give 0 and "7" gives 7; any other text that is not a plain integer, such as "
        // 7" or "7a", makes parseInt throw NumberFormatException.
        return chatMessageNo == null || chatMessageNo.isEmpty() ? 0 : Integer.parseInt(chatMessageNo);
    }

    public void setChatMessageNo(String chatMessageNo) { this.chatMessageNo = chatMessageNo; }

    public String getAdminUser() { return adminUser; }

    public void setAdminUser(String adminUser) { this.adminUser = adminUser; }

    public void setResId(String resId) { this.resId = resId; }

    public NotificationModel() {
    }

    private NotificationModel(Parcel in) {
        // Unpacks the one string array written by writeToParcel; each index must match the order
        // used there, so a new field has to go at the same position in both.
        String[] v = in.createStringArray();
        notificationId = v[0]; title = v[1]; body = v[2]; link = v[3]; imageUrl = v[4]; isRead = v[5]; sentTime = v[6];
        messageId = v[7]; message = v[8]; sender = v[9]; chatMessageNo = v[10]; adminUser = v[11]; resId = v[12];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes all thirteen fields as one array, in the order the Parcel constructor reads them
        // back.
        dest.writeStringArray(new String[]{notificationId, title, body, link, imageUrl, isRead, sentTime,
                messageId, message, sender, chatMessageNo, adminUser, resId});
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NotificationModel> CREATOR = new Creator<NotificationModel>() {
        @Override
        public NotificationModel createFromParcel(Parcel in) {
            return new NotificationModel(in);
        }

        @Override
        public NotificationModel[] newArray(int size) {
            return new NotificationModel[size];
        }
    };
}
