/*
 * Gson fills these fields from a JSON resource record, using the key in each SerializedName.
 * Renaming a Java field leaves parsing intact, but changing a key string breaks it. Keys absent
 * from the JSON leave the Java defaults: 0 for id, false for showAnswer and null for every string.
 * Only description, imageUrl and showAnswer have setters, so the other values stay as parsed.
 */
package com.android.wslibrary.models;

import com.google.gson.annotations.SerializedName;

public class ResourceItem {

    @SerializedName("id")
    private int id;

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("resourceType")
    private String resourceType;

    @SerializedName("referenceLink")
    private String referenceLink;

    @SerializedName("showAnswer")
    private boolean showAnswer;

    @SerializedName("answer")
    private String answer;

    @SerializedName("videoLink")
    private String videoLink;

    @SerializedName("dateCreated")
    private String dateCreated;

    @SerializedName("imageUrl")
    private String imageUrl;

    /**
     * Kept as the JSON string, so any numeric ordering by position needs the caller to parse it
     * first.
     */
    @SerializedName("position")
    private String position;

    public String getAnswer() {
        return answer;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPosition() {
        return position;
    }

    public String getReferenceLink() {
        return referenceLink;
    }

    public String getResourceType() {
        return resourceType;
    }

    /**
     * Boxes the primitive field, so the result is never null, unlike the String getters beside it.
     */
    public Boolean getShowAnswer() {
        return showAnswer;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoLink() {
        return videoLink;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setShowAnswer(boolean showAnswer) {
        this.showAnswer = showAnswer;
    }
}
