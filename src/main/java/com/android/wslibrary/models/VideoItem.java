/*
 * A plain mutable holder for one video entry: display text, URL and thumbnail, completion and lock
 * flags, and a progress value with a percent formatter.
 */
package com.android.wslibrary.models;

public class VideoItem {
    private String title;
    private String url;
    private String thumbnail;
    private String subtitle;
    private boolean completed;
    private boolean locked;

    /**
     * Starts at 0 and is never clamped. setProgress stores any int, including negatives and values
     * above 100.
     */
    private int progress = 0;


    private String description;
    private String fileName;
    private String duration;
    private String author;

    public String getAuthor() {
        return author;
    }


    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    /**
     * Appends a percent sign to the raw number: progress 42 gives "42%", and 150 would give
     * "150%".
     */
    public String getProgressText() {
        return progress + "%";
    }
    public String getSubtitle() {
        return subtitle;
    }

    public int getProgress() {
        return progress;
    }
    public String getDescription() {
        return description;
    }

    /**
     * Removes every ".mp4" in the name, not only a trailing one, and the match is case-sensitive.
     * "lesson.mp4" gives "lesson", while "clip.MP4" stays unchanged. Throws NullPointerException
     * if setFileName was never called.
     */
    public String getFileNameWithoutExtension() {
        return fileName.replace(".mp4", "");
    }

    public String getDuration() {
        return duration;
    }

    public String getFileName() {
        return fileName;
    }


    public boolean isCompleted() { return completed; }
    public boolean isLocked() { return locked; }


    public void setAuthor(String author) {
        this.author = author;
    }


    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
