/*
 * Parcelable record for a resource not tied to a book or chapter, so bookId and chapterId are
 * fixed at "-1". The constructor stores the creation date already formatted with the "dd-MMM-yyyy"
 * pattern by WsUtils. writeToParcel and the Parcel constructor share one field order, which
 * differs from the constructor's argument order. Language and video type are the only values that
 * can change after construction.
 */
package com.android.wslibrary.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.wslibrary.processing.WsUtils;

public class IndependentResModel implements Parcelable {

    public static final Creator<IndependentResModel> CREATOR = new Creator<IndependentResModel>() {
        @Override
        public IndependentResModel createFromParcel(Parcel in) {
            return new IndependentResModel(in);
        }

        @Override
        public IndependentResModel[] newArray(int size) {
            return new IndependentResModel[size];
        }
    };
    /**
     * Initialised in place and never parceled, so a restored instance still reports "-1".
     */
    private final String bookId = "-1";
    private final String chapterId = "-1";
    private final String resId;
    private final String resName;
    private final String resLink;
    private final String createdDate;
    private final String pageType;
    private String language;
    private String videoType;
    /**
     * Defaults to an empty string and is carried through the Parcel unchanged.
     */
    private String jsonQuizData = "";

    public IndependentResModel(String resId, String resName, String resLink, String dateCreated, String pageType) {
        this.resId = resId;
        this.resName = resName;
        this.resLink = resLink;
        // An empty date stays "" and is not formatted. A null dateCreated throws on isEmpty.
        this.createdDate = !dateCreated.isEmpty() ? WsUtils.formatDateWithPattern(dateCreated, "dd-MMM-yyyy") : "";
        this.pageType = pageType;
    }

    /**
     * The order is resId, resLink, resName, then the rest, matching writeToParcel rather than the
     * constructor's argument order.
     */
    protected IndependentResModel(Parcel in) {
        this.resId = in.readString();
        this.resLink = in.readString();
        this.resName = in.readString();
        this.createdDate = in.readString();
        this.pageType = in.readString();
        this.language = in.readString();
        this.videoType = in.readString();
        this.jsonQuizData = in.readString();
    }

    public String getBookId() {
        return bookId;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getResId() {
        return resId;
    }

    public String getResLink() {
        return resLink;
    }

    public String getResName() {
        return resName;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes eight strings in the order the Parcel constructor reads them; the fixed ids are left
     * out.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {

        parcel.writeString(this.resId);
        parcel.writeString(this.resLink);
        parcel.writeString(this.resName);
        parcel.writeString(this.createdDate);
        parcel.writeString(this.pageType);
        parcel.writeString(this.language);
        parcel.writeString(this.videoType);
        parcel.writeString(this.jsonQuizData);
    }
}
