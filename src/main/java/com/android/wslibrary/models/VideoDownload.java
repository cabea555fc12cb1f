package com.android.wslibrary.models;

/**
 * A downloaded or downloading video as listed on the downloads screens. The screens keep the
 * book id in videoId, the resource name in fileName and the saved file's name in filePath.
 * paused marks the download that is running and completed the one that is paused.
 */
public class VideoDownload {
    private String videoId;
    private String title;
    private String url;
    private String fileName;
    private String filePath;
    private String localPath;
    private String thumbnail;
    private String subjectName;
    private int progress;
    private boolean paused;
    private boolean completed;

    public String getVideoId() { return videoId; }

    public void setVideoId(String videoId) { this.videoId = videoId; }

    /** The video's book (the video id holds the book id). */
    public String getBookId() { return videoId; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getUrl() { return url; }

    public void setUrl(String url) { this.url = url; }

    public void setFileName(String fileName) { this.fileName = fileName; }

    /** The resource name (kept as the file name). */
    public String getResourceName() { return fileName; }

    public String getFileNameWithoutExtension() {
        if (fileName == null || fileName.lastIndexOf('.') < 0) {
            return fileName;
        }
        return fileName.substring(0, fileName.lastIndexOf('.'));
    }

    public void setFilePath(String filePath) { this.filePath = filePath; }

    /** The saved video file's name (kept as the file path). */
    public String getVideoFileName() { return filePath; }

    /** Identifies the video of one book, whether it is still downloading or saved. */
    public String getVideoKey() { return videoId + "_" + fileName; }

    public String getLocalPath() { return localPath; }

    public void setLocalPath(String localPath) { this.localPath = localPath; }

    public void setThumbnail(String thumbnail) { this.thumbnail = thumbnail; }

    public String getSubjectName() { return subjectName; }

    public void setSubjectName(String subjectName) { this.subjectName = subjectName; }

    /** The file size in bytes (kept as the subject name). */
    public String getFileSizeBytes() { return subjectName; }

    public int getProgress() { return progress; }

    public void setProgress(int progress) { this.progress = progress; }

    public String getProgressPercent() { return progress + "%"; }

    public boolean isPaused() { return paused; }

    public void setPaused(boolean paused) { this.paused = paused; }

    public boolean isCompleted() { return completed; }

    public void setCompleted(boolean completed) { this.completed = completed; }

    /** True for the download that is running (flagged paused). */
    public boolean isDownloading() { return paused; }

    /** True for the download that is paused (flagged completed). */
    public boolean isDownloadPaused() { return completed; }

    public String getStatus() {
        if (paused) {
            return "Downloading";
        }
        return completed ? "Paused" : "Downloaded";
    }
}
