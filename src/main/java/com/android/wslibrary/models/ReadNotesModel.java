/*
 * Parcelable record of one reading note: the quoted passage, the note text, ids, uri, user and
 * chapter details, plus tags, permissions and ranges. Values come in through setters after the
 * no-arg constructor. Only the eight strings and the tag list pass through the Parcel, in the same
 * order in both directions. permissions and ranges are not written, so an unparceled copy has them
 * null.
 */
package com.android.wslibrary.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Map;

public class ReadNotesModel implements Parcelable {

    private String quote;
    private String text;
    private String id;
    private String uri;
    private String user;
    private String chapterIndex;
    private String chapterId;
    private String chapterName;
    /**
     * Sent through the Parcel as a string list; a null list is restored as null.
     */
    private List<String> tags;
    /**
     * Held only in memory; writeToParcel leaves it out.
     */
    private Map<String, List<String>> permissions;
    /**
     * Each range is a string-to-string map. Like permissions, ranges are held only in memory and
     * not parceled.
     */
    private List<Map<String, String>> ranges;

    /**
     * Required by Parcelable; each entry is rebuilt through the protected Parcel constructor.
     */
    public static final Creator<ReadNotesModel> CREATOR = new Creator<ReadNotesModel>() {
        @Override
        public ReadNotesModel createFromParcel(Parcel in) {
            return new ReadNotesModel(in);
        }

        @Override
        public ReadNotesModel[] newArray(int size) {
            return new ReadNotesModel[size];
        }
    };

    public ReadNotesModel () {

    }

    /**
     * Reads the eight strings in write order, then the tag list, which is a new ArrayList or null.
     * permissions and ranges stay null.
     */
    protected ReadNotesModel(Parcel in) {
        quote = in.readString();
        text = in.readString();
        id = in.readString();
        uri = in.readString();
        user = in.readString();
        chapterIndex = in.readString();
        chapterId = in.readString();
        chapterName = in.readString();
        tags = in.createStringArrayList();
    }

    public String getChapterIndex() {
        return chapterIndex;
    }

    public String getChapterName() {
        return chapterName;
    }

    public String getQuote() {
        return quote;
    }

    public String getText() {
        return text;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public void setChapterIndex(String chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public void setPermissions(Map<String, List<String>> permissions) {
        this.permissions = permissions;
    }

    public void setQuote(String quote) {
        this.quote = quote;
    }

    public void setRanges(List<Map<String, String>> ranges) {
        this.ranges = ranges;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the eight strings followed by the tag list; the Parcel constructor depends on exactly
     * this sequence.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {

        parcel.writeString(this.quote);
        parcel.writeString(this.text);
        parcel.writeString(this.id);
        parcel.writeString(this.uri);
        parcel.writeString(this.user);
        parcel.writeString(this.chapterIndex);
        parcel.writeString(this.chapterId);
        parcel.writeString(this.chapterName);
        parcel.writeStringList(this.tags);
    }
}
