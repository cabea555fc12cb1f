/*
 * Holds one resource link attached to a chapter. Its id, chapter id, resource type, reference and
 * resource name are fixed by the constructor, while description, file type, mode, sharing, author
 * and similar display details can change later. The three constructors differ only in what they
 * take: the five-argument one sets description to "", the six-argument one takes description, and
 * the seven-argument one also takes chapterLink. Each constructor sets dateCreated, fileType and
 * mode to "" and dbID to -1. Author, videoPlayer and chapterName stay null, and the booleans stay
 * false, until set.
 */
package com.android.wslibrary.models;

import java.io.Serializable;

/**
 * Every field is a String, Integer or boolean, so default Java serialization covers the whole
 * object.
 */
public class WonderLinkBase implements Serializable {
    private final String ID;
    private final String chapterId;
    private final String resType;
    private final String reference;
    private final String rescName;
    private String description;
    private String fileType;
    private Integer dbID;
    private String mode;
    /**
     * Defaults to "", so getEncodedString returns "" rather than null until setEncodedString runs.
     */
    private String encodedString = "";

    private boolean notesType;
    /**
     * Only chapterLink gets the "" initializer; chapterName starts null. The seven-argument
     * constructor then overwrites chapterLink with whatever it is given, null included.
     */
    private String chapterName, chapterLink = "";
    private String videoPlayer;
    private boolean sharing;
    private String author;
    private String dateCreated;

    public WonderLinkBase(String id, String chapId, String typeStr, String refLink, String scrName) {
        ID = id;
        chapterId = chapId;
        resType = typeStr;
        reference = refLink;
        rescName = scrName;

        dateCreated = "";
        description = "";
        fileType = "";
        dbID = -1;
        mode = "";
    }

    public WonderLinkBase(String id, String chapId, String typeStr, String refLink, String scrName, String description) {
        ID = id;
        chapterId = chapId;
        resType = typeStr;
        reference = refLink;
        rescName = scrName;

        dateCreated = "";
        this.description = description;
        fileType = "";
        dbID = -1;
        mode = "";
    }

    public WonderLinkBase(String id, String chapId, String typeStr, String refLink, String scrName, String desc, String chapLink) {
        ID = id;
        chapterId = chapId;
        resType = typeStr;
        reference = refLink;
        rescName = scrName;

        dateCreated = "";
        this.description = desc;
        fileType = "";
        dbID = -1;
        mode = "";
        chapterLink = chapLink;
    }

    public String getAuthor() { return author; }

    public String getChapterId() { return chapterId; }

    public String getChapterLink() { return chapterLink; }

    public String getDateCreated() { return dateCreated; }

    public Integer getDbID() { return dbID; }

    public String getDescription() { return description; }

    public String getEncodedString() { return encodedString; }

    public String getFileType() { return fileType; }

    public String getID() { return ID; }

    public String getMode() { return mode; }

    public boolean getNotesType() { return notesType; }

    public String getReference() { return reference; }

    public String getResType() { return resType; }

    public String getRescName() { return rescName; }

    public String getVideoPlayer() { return videoPlayer; }

    public boolean isSharing() { return sharing; }

    public void setAuthor(String nwAuthor) { author = nwAuthor; }

    public void setChapterName(String nwName) { chapterName = nwName; }

    public void setDateCreated(String nwDate) { dateCreated = nwDate; }

    public void setDbID(Integer nwID) { dbID = nwID; }

    public void setDescription(String nwDesc) { description = nwDesc; }

    public void setEncodedString(String nwCode) { encodedString = nwCode; }

    public void setFileType(String nwType) { fileType = nwType; }

    public void setMode(String nwMode) { mode = nwMode; }

    public void setNotesType(boolean nwType) { notesType = nwType; }

    public void setSharing(boolean nwSharing) { sharing = nwSharing; }

    public void setVideoPlayer(String nwPlayer) { videoPlayer = nwPlayer; }
}
