/*
 * Stand-in for Attachment of the Drift chat SDK (drift.com.drift), which no registry this build
 * reaches serves. A file sent in a chat message: its name, size in bytes, address and whether it
 * is an image.
 */
package drift.com.drift.model;

public class Attachment {
    private final String fileName;
    private final Integer size;
    private final String url;
    private final String mimeType;

    public Attachment(String fileName, Integer size, String url, String mimeType) {
        this.fileName = fileName;
        this.size = size;
        this.url = url;
        this.mimeType = mimeType;
    }

    public String getFileName() {
        return fileName;
    }

    public Integer getSize() {
        return size;
    }

    public String getUrl() {
        return url;
    }

    public boolean isImage() {
        return mimeType != null && mimeType.startsWith("image/");
    }
}
