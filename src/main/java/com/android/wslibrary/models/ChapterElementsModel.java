/*
 * Holds one chapter resource (link, name, type, test dates, counters, permission flags and up to
 * three download links) and carries it between Android components as a Parcel. Its to-do status
 * mirrors shared preferences reached through Mellevo.getInstance().getWonderPrefs(), keyed by id.
 * setId and the Parcel constructor refresh it, getTodoStatus looks it up lazily while it is
 * UNKNOWN, and setTodoStatus writes ADDED or NOT_ADDED back. Link and name text go through URL
 * decoding and character mapping ('#' to ':' and '~' to ','). writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package com.android.wslibrary.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.wslibrary.Mellevo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Model class for chapter elements
 */

public class ChapterElementsModel implements Parcelable {

    /**
     * Required by Parcelable. It rebuilds each instance through the protected Parcel constructor,
     * which also re-reads the to-do status from preferences.
     */
    public static final Creator<ChapterElementsModel> CREATOR = new Creator<ChapterElementsModel>() {
        @Override
        public ChapterElementsModel createFromParcel(Parcel in) {
            return new ChapterElementsModel(in);
        }

        @Override
        public ChapterElementsModel[] newArray(int size) {
            return new ChapterElementsModel[size];
        }
    };
    /**
     * Key under which the to-do entry is stored in and looked up from preferences.
     */
    private String id;
    private String bookId;
    private String allowComments;
    private String topicId;
    private String resType;
    private String resLink;
    private String resName;
    private String videoThumbnail;
    private String dateCreated;
    private String displayDate;
    private String displayTime;
    private String topicName;
    private String syllabus;
    private String grade;
    private String subject;
    private String testStartDate;
    private String testEndDate;
    private String testResultDate;
    private String testStarted;
    private String testEnded;
    private String noOfViews;
    private String noOfLikes;
    private String noOfFavourites;
    private String creatorname;
    private String melleVoEmployee;
    private String sharing;
    private String chapterDesc;
    private String videoPlayer;
    private String fileType;
    private String fileSize;
    private String noOfPages;
    private String level;
    private String filename;
    private String displayComments;

    /**
     * Each flag travels through the Parcel as one byte, 1 for true and 0 for false.
     */
    private boolean quizMode;
    private boolean canDelete;
    private boolean canEdit;
    private boolean canShare;
    private boolean canPublish;
    private boolean canApprove;
    private boolean hasAlreadyLiked;
    private boolean hasAlreadyFav;

    private boolean eBook;
    /**
     * UNKNOWN means preferences have not been consulted yet. setTodoStatus persists only ADDED and
     * NOT_ADDED; IN_PROGRESS and FAILED live only in this object.
     */
    public enum TodoStatus {ADDED, IN_PROGRESS, NOT_ADDED, FAILED, UNKNOWN};
    private boolean revisionPresent;
    /**
     * The download links start empty so their getters can return "" without mapping.
     */
    private String downloadlink1 = "";
    private String downloadlink2 = "";
    private String downloadlink3 = "";
    private String activeDownloadLink = "";
    private String downloadingFromTab;
    /**
     * Stays UNKNOWN until setId, the Parcel constructor or the first getTodoStatus call reads
     * preferences.
     */
    private ChapterElementsModel.TodoStatus todoStatus = ChapterElementsModel.TodoStatus.UNKNOWN;

    public ChapterElementsModel() {
    }

    /**
     * Reads preferences on every call and yields only ADDED or NOT_ADDED, using the current id,
     * which may still be null.
     */
    private void updateToDoStatus() {
        todoStatus = Mellevo.getInstance().getWonderPrefs().isTodoAdded(id)?TodoStatus.ADDED:TodoStatus.NOT_ADDED;
    }

    public void setActiveDownloadLink(String activeDownloadLink) {
        this.activeDownloadLink = activeDownloadLink;
    }

    public String getAllowComments() {
        return allowComments;
    }

    public void setAllowComments(String allowComments) {
        this.allowComments = allowComments;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public String getDisplayComments() {
        return displayComments;
    }

    public String getDisplayDate() {
        return displayDate;
    }

    public void setDisplayDate(String displayDate) {
        this.displayDate = displayDate;
    }

    public void setDisplayTime(String displayTime) {
        this.displayTime = displayTime;
    }

    public String getDownloadingFromTab() {
        return downloadingFromTab;
    }

    public void setDownloadingFromTab(String downloadingFromTab) {
        this.downloadingFromTab = downloadingFromTab;
    }

    public String getDownloadlink1() {
        return "".equalsIgnoreCase(downloadlink1) ? "" : downloadlink1.replace("#", ":");
    }

    public String getDownloadlink2() {
        if (!"".equalsIgnoreCase(downloadlink2)) {
            return downloadlink2.replace("#", ":");
        }
        return "";
    }

    public String getDownloadlink3() {
        if (!"".equalsIgnoreCase(downloadlink3)) {
            return downloadlink3.replace("#", ":");
        }
        return "";
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
        updateToDoStatus();
    }

    public String getResLink() {
        String link = resLink;
        try {
            // Decodes the stored link on every read without storing the result; a failed decode
            // keeps the raw text. A null link throws on the replace below.
            link = URLDecoder.decode(resLink, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
        }
        return link.replaceAll("#", ":").replaceAll("~", ",");
    }

    public void setResLink(String resLink) {
        // The setter only maps characters and keeps the text encoded; the getter decodes it once
        // on each read.
        this.resLink = resLink.replaceAll("#", ":").replaceAll("~", ",");
    }

    /**
     * The decoded name is written back into the field, so each read decodes again. For example,
     * "a%2520b" reads as "a%20b" the first time and "a b" the second.
     */
    public String getResName() {
        try {
            resName = URLDecoder.decode(resName, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
        }
        return resName.replaceAll("~", ",");
    }

    /**
     * A malformed escape such as "%zz" raises IllegalArgumentException, which is swallowed, so the
     * raw text is kept and only '~' is mapped.
     */
    public void setResName(String resName) {
        try {
            resName = URLDecoder.decode(resName, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
        }
        this.resName = resName.replaceAll("~", ",");
    }

    public String getResType() {
        return resType;
    }

    public void setResType(String resType) {
        this.resType = resType;
    }

    public String getSharing() {
        return sharing;
    }

    public String getSyllabus() {
        return syllabus;
    }

    public String getTestEndDate() {
        return testEndDate;
    }

    public String getTestResultDate() {
        return testResultDate;
    }

    public String getTestStartDate() {
        return testStartDate;
    }

    /**
     * Resolves UNKNOWN lazily from preferences. Any status set explicitly, including IN_PROGRESS
     * or FAILED, is returned as is.
     */
    public ChapterElementsModel.TodoStatus getTodoStatus() {
        if (todoStatus == ChapterElementsModel.TodoStatus.UNKNOWN) {
            updateToDoStatus();
        }
        return todoStatus;
    }

    /**
     * The field is assigned before the switch. ADDED adds the id to the stored to-do set,
     * NOT_ADDED removes it, and the other values touch no preferences.
     */
    public void setTodoStatus(ChapterElementsModel.TodoStatus todoStatus) {
        this.todoStatus = todoStatus;
        switch (todoStatus) {
            case ADDED:
                Mellevo.getInstance().getWonderPrefs().addResAddedToDo(id);
                break;
            case NOT_ADDED:
                Mellevo.getInstance().getWonderPrefs().removeResAddedToDo(id) ;
                break;
            default:
                break;
        }

    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public String getVideoPlayer() {
        return videoPlayer;
    }

    public String getVideoThumbnail() {
        return videoThumbnail;
    }

    public void setVideoThumbnail(String videoThumbnail) {
        this.videoThumbnail = videoThumbnail;
    }

    /**
     * Compares the track currently stored in preferences with the decoded link, ignoring case. The
     * resLink null check keeps getResLink from running on a null link.
     */
    public boolean isAudioPlaying() {
        String currentAudioUrl = Mellevo.getInstance().getWonderPrefs().getCurrentAudioTrack();
        if (currentAudioUrl != null && !currentAudioUrl.isEmpty() && resLink != null && (currentAudioUrl.equalsIgnoreCase(getResLink()))) {
            return true;
        }
        return false;
    }

    /**
     * A null videoPlayer throws inside the try and is caught, so the result is false rather than a
     * crash.
     */
    public boolean isCustom() {
        try {
            return getVideoPlayer().equalsIgnoreCase("custom");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.topicId);
        dest.writeString(this.resType);
        dest.writeString(this.resLink);
        dest.writeString(this.resName);
        dest.writeString(this.dateCreated);
        dest.writeString(this.topicName);
        dest.writeString(this.syllabus);
        dest.writeString(this.grade);
        dest.writeString(this.subject);
        dest.writeString(this.creatorname);
        dest.writeString(this.melleVoEmployee);
        dest.writeString(this.sharing);
        dest.writeString(this.chapterDesc);
        dest.writeString(this.fileType);
        dest.writeString(this.fileSize);
        dest.writeString(this.level);
        dest.writeString(this.filename);
        dest.writeString(this.testStartDate);
        dest.writeString(this.testEndDate);
        dest.writeString(this.testStarted);
        dest.writeString(this.testEnded);
        dest.writeString(this.displayDate);
        dest.writeString(this.displayTime);
        dest.writeString(this.bookId);
        dest.writeString(this.allowComments);
        dest.writeString(this.displayComments);
        dest.writeString(this.testResultDate);
        dest.writeString(this.videoPlayer);
        dest.writeString(this.noOfViews);
        dest.writeString(this.noOfLikes);
        dest.writeString(this.noOfFavourites);
        dest.writeString(this.noOfPages);
        dest.writeByte((byte) (this.quizMode ? 1 : 0));
        dest.writeByte((byte) (this.canDelete ? 1 : 0));
        dest.writeByte((byte) (this.canEdit ? 1 : 0));
        dest.writeByte((byte) (this.canShare ? 1 : 0));
        dest.writeByte((byte) (this.canPublish ? 1 : 0));
        dest.writeByte((byte) (this.canApprove ? 1 : 0));
        dest.writeByte((byte) (this.hasAlreadyLiked ? 1 : 0));
        dest.writeByte((byte) (this.hasAlreadyFav ? 1 : 0));
        dest.writeByte((byte) (this.revisionPresent ? 1 : 0));
        dest.writeByte((byte) (this.eBook ? 1 : 0));
        dest.writeString(this.videoThumbnail);
        dest.writeString(this.downloadlink1);
        dest.writeString(this.downloadlink2);
        dest.writeString(this.downloadlink3);
        dest.writeString(this.activeDownloadLink);
        dest.writeString(this.downloadingFromTab);
    }

    public ChapterElementsModel(String resType, String resName) {
        this.resType = resType;
        this.resName = resName;
    }

    /**
     * Reads the fields in the same order writeToParcel wrote them; any mismatch shifts every later
     * field.
     */
    protected ChapterElementsModel(Parcel in) {
        this.id = in.readString();
        this.topicId = in.readString();
        this.resType = in.readString();
        this.resLink = in.readString();
        this.resName = in.readString();
        this.dateCreated = in.readString();
        this.topicName = in.readString();
        this.syllabus = in.readString();
        this.grade = in.readString();
        this.subject = in.readString();
        this.creatorname = in.readString();
        this.melleVoEmployee = in.readString();
        this.sharing = in.readString();
        this.chapterDesc = in.readString();
        this.fileType = in.readString();
        this.fileSize = in.readString();
        this.level = in.readString();
        this.filename = in.readString();
        this.testStartDate = in.readString();
        this.testEndDate = in.readString();
        this.testStarted = in.readString();
        this.testEnded = in.readString();
        this.displayDate = in.readString();
        this.displayTime = in.readString();
        this.bookId = in.readString();
        this.allowComments = in.readString();
        this.displayComments = in.readString();
        this.testResultDate = in.readString();
        this.videoPlayer = in.readString();
        this.noOfViews = in.readString();
        this.noOfLikes = in.readString();
        this.noOfFavourites = in.readString();
        this.noOfPages = in.readString();
        this.quizMode = in.readByte() != 0;
        this.canDelete = in.readByte() != 0;
        this.canEdit = in.readByte() != 0;
        this.canShare = in.readByte() != 0;
        this.canPublish = in.readByte() != 0;
        this.canApprove = in.readByte() != 0;
        this.hasAlreadyLiked = in.readByte() != 0;
        this.hasAlreadyFav = in.readByte() != 0;
        this.revisionPresent = in.readByte() != 0;
        this.eBook = in.readByte() != 0;
        this.videoThumbnail = in.readString();
        this.downloadlink1 = in.readString();
        this.downloadlink2 = in.readString();
        this.downloadlink3 = in.readString();
        this.activeDownloadLink = in.readString();
        this.downloadingFromTab = in.readString();

        updateToDoStatus();
    }

    /**
     * 0 means the Parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

}
