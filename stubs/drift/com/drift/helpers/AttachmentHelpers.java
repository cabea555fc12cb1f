/*
 * Stand-in for AttachmentHelpers of the Drift chat SDK (drift.com.drift), which no registry this
 * build reaches serves. Downloads a chat attachment to the public Downloads folder through the
 * system DownloadManager.
 */
package drift.com.drift.helpers;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import drift.com.drift.model.Attachment;

public final class AttachmentHelpers {
    private AttachmentHelpers() {
    }

    public static void download(Context context, Attachment attachment) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(attachment.getUrl()))
                .setTitle(attachment.getFileName())
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, attachment.getFileName());
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
