/*
 * Downloads one video per request over HTTPS into a working file, encrypting each chunk with AES
 * in counter mode, and renames the file into the videos folder when the stream ends. Pause, cancel
 * and cancel-all requests only set the shared static command, which the copy loop reads after
 * every chunk it receives. Paused or broken downloads store their byte count, link, size text,
 * percentage and content length in preferences, so a later request with the resume flag can send a
 * byte Range and carry on the cipher stream at the same offset. Progress and outcomes go out as
 * local broadcasts and notifications.
 */
package com.mellevo.wonderpublish.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.models.ChapterElementsModel;
import com.android.wslibrary.prefs.WonderPrefs;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.gson.Gson;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.activity.NewSplashScreen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.ConnectException;
import java.net.URL;
import java.security.Key;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

public class VideoDownloadService extends BaseDownloadService {

    /**
     * Written by the cancel and pause methods and by onHandleIntent, and read by the copy loop
     * once per chunk; volatile makes a write from another thread visible to that loop. The empty
     * string means keep downloading.
     */
    public static volatile String command = "";
    /**
     * Becomes true once the first chunk has been written; the outer catch uses it to decide
     * whether a failure is saved as a resumable pause or only reported.
     */
    private boolean hasProgress = false;
    private Gson gson;
    /**
     * Full length of the video in bytes. On a resumed download it comes from preferences rather
     * than the response, so the percentage stays relative to the whole file.
     */
    private long totalSize;
    private Key cipherKey;
    /**
     * Id of the chapter now being downloaded, set near the start of onHandleIntent; pause and
     * cancel act only when the given id equals it.
     */
    private String sizeText, currentChapterId = "";
    /**
     * The two stream fields hold the open file and network streams so the pause, cancel and error
     * paths can close them.
     */
    OutputStream outputStream;
    InputStream inputStream;
    NotificationManager notificationManager;
    private long downloadedBytes;
    /**
     * Last percentage that was published, and the percentage of the chunk just written; the two
     * together limit updates to one per whole-percent step.
     */
    int lastPercent, progressPercent;
    private final String logTag = getClass().getSimpleName();
    /**
     * The content-length header text of the first, non-resumed response, kept so that
     * saveProgressState can store it for the next resume.
     */
    private String contentLength = "";
    /**
     * Byte count last checked by hasEnoughSpace, sent as the "size" extra in every broadcast.
     */
    private long requiredSpace;

    public VideoDownloadService() {
        super("VideoDownloadService");
    }

    @Override
    protected void cancelAll() {
        // Stops whatever download is running, whatever its chapter id; the loop handles it the
        // next time a chunk arrives.
        command = "cancelAll";
    }

    @Override
    protected boolean cancelDownload(String chapterId) {
        if (currentChapterId.equals(chapterId)) {
            command = "cancel";
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean pauseDownload(String chapterId) {
        if (currentChapterId.equals(chapterId)) {
            command = "pause";
            return true;
        } else {
            return false;
        }
    }

    /**
     * Picks the unit from the size of the raw value, with up to two decimals. For 5,242,880 the
     * first branch gives "5 MB"; for 2,048 the second gives "2 KB"; 512 gives "512 B". The loop
     * passes byte counts here.
     */
    private String formatSize(double kiloBytes) {
        DecimalFormat f = new DecimalFormat("#.##");
        if (kiloBytes > 1048576) {
            return f.format(kiloBytes / 1048576.0) + " MB";
        } else if (kiloBytes > 1024) {
            return f.format(kiloBytes / 1024.0) + " KB";
        } else {
            return f.format(kiloBytes) + " B";
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A pause or cancel queues an empty request only so that the service stops by its start id.
        if (intent == null)
            return;
        // Reads the chapter from the intent before anything else. It must be present, because its
        // name and id are read at once with no null check.
        ChapterElementsModel chapterElementsModel = intent.getParcelableExtra("chapter_element");
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Clears earlier download notifications of the app, such as a previous paused or
            // finished message, before the new foreground one is shown.
            notificationManager.cancelAll();
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), getPackageName())
                .setContentTitle(chapterElementsModel.getResName())
                .setAutoCancel(true)
                .setOngoing(true)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(""))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentText("Preparing...")
                .setTicker("Preparing...");

        // On Android 8 and later a notification needs a channel. This one is silent, with no
        // sound, lights or vibration, so the many progress updates on it stay quiet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "Brightlearn_download";
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(null, null);
            channel.enableLights(false);
            channel.enableVibration(false);
            if (notificationManager != null)
                notificationManager.createNotificationChannel(channel);
            builder.setChannelId(channelId);
        }

        // Shows an indeterminate bar until the first whole percent is reached.
        builder.setProgress(100, 0, true);

        // The id 11111 is reused for every progress update and for each cancel of the progress
        // notification below.
        startForeground(11111, builder.build());

        currentChapterId = chapterElementsModel.getId();
        // Clears any command left over from an earlier download, so a stale pause or cancel does
        // not stop this one at its first chunk.
        command = "";
        hasProgress = false;


        String chapterId = chapterElementsModel.getId();

        String urlPath = intent.getStringExtra("urlpath");
        String fileName = intent.getStringExtra("filename");
        boolean resume_status = intent.getBooleanExtra("resume_status", false);

        String thumbnailLink = "https://i.ytimg.com/vi/"+chapterElementsModel.getResLink() + "/hq720.jpg?sqp=-oaymwEZCOgCEMoBSFXyq4qpAwsIARUAAIhCGAFwAQ==&rs=AOn4CLBilBbDRvGZxa9XbFa4MHTPTUc-uA";
        // Set on the model before the model is serialized into the general data and the completion
        // entry, so the stored copy carries the thumbnail.
        chapterElementsModel.setVideoThumbnail(thumbnailLink);
        // Builds the in-app link that the share link will point to. Free text such as the chapter
        // index, tab and topic name goes through Uri.encode so it cannot break the query string.
        String deepLinkUrl =  String.format(ApiEndpoints.wsLibraryBaseUrl + getResources().getString(R.string.resource_deep_link) + "bookId=%s&chapterId=%s&resId=%s&resType=%s&resPaid=%s&boughtBook=false&chapterIndex=%s&fromAudio=true&fromScreen=%s&chapterName=%s&id=%s",
                chapterElementsModel.getBookId(),
                chapterElementsModel.getTopicId(),
                chapterElementsModel.getResLink(),
                "AUDIOLINK", "true",
                Uri.encode(intent.getStringExtra("chapter_index")),
                Uri.encode(intent.getStringExtra("fromTab")),
                Uri.encode(chapterElementsModel.getTopicName()),
                chapterElementsModel.getId());

        // The finished video lives in the hidden videos folder and the partial one in the hidden
        // processing folder under the same name. The rename at the end moves one into the other,
        // so a file in the videos folder always means a completed download.
        String filePath = getExternalFilesDir(null) + "/.Videos/" + fileName + ".mp4";
        File file = new File(filePath);

        String processingFilePath = getExternalFilesDir(null) + "/.processing/" + fileName + ".mp4";
        File processingFile = new File(processingFilePath);

        LibraryDataSource libraryDataSource = new LibraryDataSource(this, "WonderLibraryUserDB");
        URL url;
        HttpsURLConnection urlConnection = null;
        try {
            url = new URL(urlPath);

            // A finished file wins over any pause state: the stored byte count is dropped and the
            // caller gets code -101. The finally block still runs after this return.
            if (file.exists()) {
                Mellevo.getInstance().getWonderPrefs().removeVideoDownloadPausedMap(chapterElementsModel.getId());
                sendFinalResult(file.getAbsolutePath(), chapterId, -101, "Video is already Downloaded.");
                return;
            }

            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setRequestProperty("Connection", "keep-alive");
            urlConnection.setReadTimeout(30000);
            gson = new Gson();
            downloadedBytes = 0;


            // On resume, the offset is the current length of the partial file, but only if
            // preferences still list this chapter as paused; otherwise it stays 0 and the Range
            // header asks for the whole file.
            if (resume_status) {
                if (Mellevo.getInstance().getWonderPrefs().getVideoDownloadPausedMap() != null && !Mellevo.getInstance().getWonderPrefs().getVideoDownloadPausedMap().isEmpty()) {
                    Long temp = Mellevo.getInstance().getWonderPrefs().getVideoDownloadPausedMap().get(chapterElementsModel.getId());
                    downloadedBytes = temp!=null?processingFile.length():0L;
                }
                urlConnection.setRequestProperty("Range", "bytes=" + downloadedBytes + "-");
            }
            urlConnection.connect();

            int responseCode = urlConnection.getResponseCode();
            // The partial file is appended to only when a resume was asked for, the server
            // answered 206 and there are bytes to keep. A 200 reply means the server sent the
            // whole file, so counting restarts at 0 and the file is overwritten.
            boolean append = resume_status && responseCode == HttpsURLConnection.HTTP_PARTIAL && downloadedBytes > 0;
            if (!append)
                downloadedBytes = 0;
            String expectedFileSize = urlConnection.getHeaderField("content-length");
            // Goes on only for a 200 or 206 reply with a usable, non-zero length header. Any other
            // reply takes the error branch near the end of the method.
            if ((responseCode == HttpsURLConnection.HTTP_OK || responseCode == HttpsURLConnection.HTTP_PARTIAL) && expectedFileSize != null && !expectedFileSize.equalsIgnoreCase("null") && !"0".equalsIgnoreCase(expectedFileSize)) {
                // On a 206 reply the header gives only the length of the remaining range, so a
                // resumed download reuses the full length saved at pause time.
                if (!append) {
                    contentLength = expectedFileSize;
                    totalSize = Long.parseLong(expectedFileSize);
                } else
                    totalSize = Long.parseLong(contentLength = Mellevo.getInstance().getWonderPrefs().getVideoFileLength().get(chapterElementsModel.getId()));
                sizeText = formatSize(totalSize);
                byte[] buffer = new byte[4096];

                // The check uses the full video length even on resume, not only the part still to
                // come.
                if(hasEnoughSpace(totalSize) ) {
                    file.getParentFile().mkdirs();
                    if (!processingFile.exists()) {
                        processingFile.getParentFile().mkdirs();
                        processingFile.createNewFile();
                    }
                    // Tells listeners that a resumed download has started, using code 4. Like
                    // every result, this goes through sendFinalResult, which also takes the
                    // service out of the foreground.
                    if (resume_status)
                        sendResultBroadcast(processingFile.getAbsolutePath(), 4, "");


                    // A one-element array, so that both the completion listener and the later
                    // explicit call can write the short link into a value the rest of the method
                    // can see.
                    final String[] shareUri = {""};
                    // The short link is built at the same time as the download and is only awaited
                    // once the file is complete.
                    Task<ShortDynamicLink> linkTask = FirebaseDynamicLinks.getInstance().createDynamicLink()
                            .setLink(Uri.parse(deepLinkUrl))
                            .setDomainUriPrefix("https://studylinks.example")
                            .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.example.studyapp")
                                    .build())
                            .buildShortDynamicLink();
                    linkTask.addOnCompleteListener(
                                    task -> onDynamicLinkComplete(shareUri, task)
                            );


                    // Saving file in local storage
                    OutputStream out = new FileOutputStream(processingFile, append);
                    InputStream in = urlConnection.getInputStream();
                    this.outputStream = out;
                    this.inputStream = in;
                    progressPercent = 0;
                    lastPercent = progressPercent;
                    int crypto_buffer = 0;
                    // The inner try covers cipher setup and the copy loop; its catch tells a
                    // broken secure connection apart from every other failure.
                    try {
                        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
                        // The IV is one cipher block long, so resumed runs start from the same
                        // base counter and can move it forward to match the bytes already written.
                        byte[] iv = new byte[cipher.getBlockSize()];
                        IvParameterSpec ivspec = new IvParameterSpec(iv);
                        String aesKey = Mellevo.getInstance().getWonderPrefs().getAccessToken().substring(0, 16);
                        SecretKeySpec skey = new SecretKeySpec(aesKey.getBytes(), "AES/CTR/NoPadding");
                        // A fresh download starts the counter at the base IV; a resumed one first
                        // moves the key stream to the current end of the file.
                        if (!append)
                            cipher.init(Cipher.ENCRYPT_MODE, skey, ivspec);
                        else {
                            // CTR encrypts byte i with key stream byte i, so on resume the counter
                            // must point exactly at the file length. For a 100-byte partial file,
                            // the block size 16 gives a remainder of 4 and a block offset of 96.
                            // The IV is moved forward 96 / 16 = 6 blocks, and 4 throwaway bytes
                            // are run through the cipher, so the next byte is encrypted with key
                            // stream byte 100.
                            int bufferSize = cipher.getBlockSize();
                            int cryptoPadding = (int) (processingFile.length() % bufferSize);
                            long toNonce = processingFile.length() - cryptoPadding;
                            cipher.init(Cipher.ENCRYPT_MODE, skey, advanceIv(ivspec, toNonce));
                            byte[] cryptBuffer = new byte[cryptoPadding];
                            cipher.update(cryptBuffer, 0, cryptoPadding, cryptBuffer);
                            Arrays.fill(cryptBuffer, (byte) 0); // clear out the crypto buffer since we're done with it
                        }

                        boolean inLoop = true;
                        // Records the chapter as the download in progress before the first byte is
                        // read, so it can be found again if the process ends mid-download.
                        String gsonString = gson.toJson(chapterElementsModel);
                        libraryDataSource.saveGeneralData("videoDownloadPaused", gsonString);
                        CipherOutputStream cipherOutputStream = new CipherOutputStream(out, cipher);
                        // Each pass reads up to 4,096 bytes and then looks at the command before
                        // anything is written, so a pause or cancel never writes the chunk that
                        // was just read.
                        while ((crypto_buffer = inputStream.read(buffer)) > 0) {

                            switch (command) {
                                case "":
                                    break;
                                // Saves the byte count, link, size text, percentage and content
                                // length for a later resume, keeps the partial file, and reports
                                // code 2.
                                case "pause":
                                    inLoop = false;
                                    this.cipherKey = skey;
                                    saveProgressState(chapterElementsModel, urlPath);
                                    outputStream.close();
                                    inputStream.close();
                                    cipherOutputStream.close();
                                    if (notificationManager != null)
                                        notificationManager.cancel(11111);
                                    showNotification(chapterElementsModel.getResName(), "Download has been paused by user");
                                    sendResultBroadcast(processingFile.getAbsolutePath(), 2, "");
                                    break;
                                // Deletes the partial file and drops both the database entries and
                                // the preference entry for this chapter, so nothing is left to
                                // resume, then reports code 3.
                                case "cancel":
                                    inLoop = false;
                                    outputStream.flush();
                                    outputStream.close();
                                    inputStream.close();
                                    cipherOutputStream.close();
                                    if (processingFile.exists())
                                        processingFile.delete();
                                    libraryDataSource.openDatabase();
                                    libraryDataSource.deleteGeneralData("videoDownloadActive" + chapterElementsModel.getId());
                                    libraryDataSource.deleteGeneralData("videoDownloadPaused");
                                    libraryDataSource.close();
                                    Mellevo.getInstance().getWonderPrefs().removeVideoDownloadPausedMap(chapterElementsModel.getId());
                                    if (notificationManager != null)
                                        notificationManager.cancel(11111);
                                    showNotification(chapterElementsModel.getResName(), "Download is cancelled by user");
                                    sendResultBroadcast(processingFile.getAbsolutePath(), 3, "");
                                    break;
                                // Like cancel it deletes the partial file and the database entries
                                // and reports code 3. Unlike cancel, it leaves the preference
                                // entry for this chapter and does not cancel the progress
                                // notification.
                                case "cancelAll":
                                    inLoop = false;
                                    outputStream.flush();
                                    outputStream.close();
                                    inputStream.close();
                                    cipherOutputStream.close();
                                    if (processingFile.exists())
                                        processingFile.delete();
                                    libraryDataSource.openDatabase();
                                    libraryDataSource.deleteGeneralData("videoDownloadActive" + chapterElementsModel.getId());
                                    libraryDataSource.deleteGeneralData("videoDownloadPaused");
                                    libraryDataSource.close();
                                    showNotification(chapterElementsModel.getResName(), "Download is cancelled because user logged out");
                                    sendResultBroadcast(processingFile.getAbsolutePath(), 3, "");
                                    break;
                                default:
                                    // an unknown command skips the chunk that was just read
                                    continue;
                            }
                            // Stops reading once a command has closed the streams; the switch's
                            // own break only leaves the switch.
                            if (!inLoop) {
                                break;
                            }
                            downloadedBytes += crypto_buffer;

                            cipherOutputStream.write(buffer, 0, crypto_buffer);
                            // publishing the progress....

                            progressPercent = (int) ((downloadedBytes * 100) / totalSize);
                            if (progressPercent - lastPercent >= 1) {
                                String progressText = formatSize(downloadedBytes) + "/" + sizeText;
                                builder.setProgress(100, progressPercent, false);
                                builder.setContentText(progressText);
                                notificationManager.notify(11111, builder.build());
                                sendProgressBroadcast(chapterId, progressText, progressPercent);
                            }
                            // Updated on every chunk, so the next update comes only after the
                            // value rises by one more whole percent.
                            lastPercent = progressPercent;
                            hasProgress = true;
                        }
                        // The loop ended because the stream was exhausted rather than because of a
                        // command, so the download is complete.
                        if (inLoop) {
                            outputStream.flush();
                            outputStream.close();
                            inputStream.close();
                            cipherOutputStream.close();

                            // Closing the cipher stream first flushes the last encrypted bytes, so
                            // the rename moves a complete file into the videos folder.
                            processingFile.renameTo(file);

                            libraryDataSource.openDatabase();
                            libraryDataSource.deleteGeneralData("videoDownloadActive");
                            libraryDataSource.deleteGeneralData("videoDownloadPaused");
                            // The completion entry is stored per chapter id and holds the
                            // serialized model, thumbnail included.
                            libraryDataSource.saveGeneralData("videoDownload" + chapterElementsModel.getId(), gson.toJson(chapterElementsModel));
                            libraryDataSource.close();
                            Mellevo.getInstance().getWonderPrefs().removeVideoDownloadPausedMap(chapterElementsModel.getId());

                            if (notificationManager != null)
                                notificationManager.cancel(11111);
                            // Blocks until the short link task ends; a failure is ignored here and
                            // only leaves the share link empty.
                            try {
                                Tasks.await(linkTask);
                            } catch (Exception ignored) {
                            }
                            // Called directly so the link is set before the notification is built,
                            // whether or not the listener has run yet.
                            onDynamicLinkComplete(shareUri, linkTask);
                            // The notification opens the splash screen with the short link as its
                            // data; the broadcast reports code 1 with the final path.
                            showCompletedNotification(chapterElementsModel.getResName(), shareUri[0], chapterElementsModel);
                            sendResultBroadcast(file.getAbsolutePath(), 1, "success");
                        }
                    } catch (Exception e) {
                        // Any failure other than a broken secure connection is treated as final:
                        // the partial file and all saved state are removed and code -110 is
                        // reported.
                        if (!(e instanceof SSLException)) {
                            outputStream.flush();
                            outputStream.close();
                            inputStream.close();
                            if (processingFile.exists())
                                processingFile.delete();
                            libraryDataSource.openDatabase();
                            libraryDataSource.deleteGeneralData("videoDownloadActive");
                            libraryDataSource.deleteGeneralData("videoDownloadPaused");
                            libraryDataSource.close();
                            if (notificationManager != null)
                                notificationManager.cancel(11111);
                            Mellevo.getInstance().getWonderPrefs().removeVideoDownloadPausedMap(chapterElementsModel.getId());
                            showNotification(chapterElementsModel.getResName(), "Something went wrong. Download is not completed!!!");
                            sendFinalResult(processingFile.getAbsolutePath(), chapterId, -110, e.getMessage());
                            Log.e(logTag, e.getMessage());
                        } else {
                            // a broken secure connection keeps the partial file so the download can be resumed
                            try {
                                // Saves the same resumable state as a user pause and keeps the
                                // partial file, but reports code 5 so listeners can tell it apart
                                // from a pause.
                                libraryDataSource.openDatabase();
                                libraryDataSource.deleteGeneralData("videoDownloadActive");
                                libraryDataSource.saveGeneralData("videoDownloadPaused", gson.toJson(chapterElementsModel));
                                libraryDataSource.close();
                                saveProgressState(chapterElementsModel, urlPath);
                                outputStream.close();
                                inputStream.close();
                                if (notificationManager != null)
                                    notificationManager.cancel(11111);
                                showNotification(chapterElementsModel.getResName(), "Download has been paused by user");
                                sendResultBroadcast(processingFile.getAbsolutePath(), 5, "");
                            } catch (IOException ex) {
                                Log.e(logTag, "Exception no net: " + ex);
                                showNotification(chapterElementsModel.getResName(), "Connection lost!!!. Please make sure network availability.");
                            }
                        }
                    }
                }else{
                    if (processingFile.exists())
                        processingFile.delete();
                    libraryDataSource.openDatabase();
                    libraryDataSource.deleteGeneralData("videoDownloadActive");
                    libraryDataSource.deleteGeneralData("videoDownloadPaused");
                    libraryDataSource.close();
                    Mellevo.getInstance().getWonderPrefs().removeVideoDownloadPausedMap(chapterElementsModel.getId());
                    showNotification(chapterElementsModel.getResName(), "Not Enough Memory Space");
                    sendFinalResult(processingFile.getAbsolutePath(), chapterId, -198, "Not Enough Memory Space");
                }
            } else {
                // A reply that is not 200 or 206, or that has no usable length: the partial file
                // and the stored pause state are removed and code -111 is sent with the message
                // for the status code. A 404 gets its own notification text.
                if (processingFile.exists())
                    processingFile.delete();
                libraryDataSource.openDatabase();
                libraryDataSource.deleteGeneralData("videoDownloadActive");
                libraryDataSource.close();
                if (responseCode == HttpsURLConnection.HTTP_NOT_FOUND)
                    showNotification(chapterElementsModel.getResName(), "Video not found!!!");
                else if (responseCode != HttpsURLConnection.HTTP_OK)
                    showNotification(chapterElementsModel.getResName(), Utils.getErrorMessage(responseCode));

                Mellevo.getInstance().getWonderPrefs().removeVideoDownloadPausedMap(chapterElementsModel.getId());
                sendFinalResult(processingFile.getAbsolutePath(), chapterId, -111, Utils.getErrorMessage(responseCode));
            }
        } catch (Exception e) {
            // Catches failures before or around the copy, such as connecting, reading the response
            // or creating the files.
            Log.e(logTag, "onHandleIntent: ", e);
            try {
                if (notificationManager != null)
                    notificationManager.cancel(11111);
                // If bytes were already written, the failure is saved as a resumable pause with
                // the same fields as saveProgressState, and code 2 is reported.
                if(hasProgress) {
                    libraryDataSource.openDatabase();
                    libraryDataSource.deleteGeneralData("videoDownloadActive");
                    String gsonString = gson.toJson(chapterElementsModel);
                    libraryDataSource.saveGeneralData("videoDownloadPaused", gsonString);
                    libraryDataSource.close();
                    Mellevo.getInstance().getWonderPrefs().putVideoDownloadPausedMap(chapterElementsModel.getId(), downloadedBytes);
                    Mellevo.getInstance().getWonderPrefs().putVideoDownloadPausedLinkMap(chapterElementsModel.getId(), urlPath);
                    Mellevo.getInstance().getWonderPrefs().putVideoDownloadSizeMap(chapterElementsModel.getId(), sizeText);
                    Mellevo.getInstance().getWonderPrefs().saveDownloadVideoPercentage(chapterElementsModel.getId(), progressPercent);
                    Mellevo.getInstance().getWonderPrefs().putVideoFileLength(chapterElementsModel.getId(),contentLength);

                    if(outputStream != null)
                        outputStream.close();
                    if(inputStream != null)
                        inputStream.close();
                    showNotification(chapterElementsModel.getResName(), "Download has paused. "+errorMessage(e));
                    sendResultBroadcast(processingFile.getAbsolutePath(), 2, "");
                }else {
                    showNotification(chapterElementsModel.getResName(), errorMessage(e));
                }
            } catch (IOException ex) {
                showNotification(chapterElementsModel.getResName(), errorMessage(e));
                Log.e(logTag, e.getMessage());
                if (processingFile.exists())
                    processingFile.delete();
                libraryDataSource.openDatabase();
                Mellevo.getInstance().getWonderPrefs().removeVideoDownloadPausedMap(chapterElementsModel.getId());
                libraryDataSource.deleteGeneralData("videoDownloadActive");
                libraryDataSource.close();
                sendFinalResult(processingFile.getAbsolutePath(), chapterId, -110, e.getMessage());
            }
        } finally {
            Log.d(logTag, "Downloading process finished");
            if (urlConnection != null)
                urlConnection.disconnect();
            libraryDataSource.openDatabase();
            libraryDataSource.deleteGeneralData("videoDownloadActive");
            libraryDataSource.close();
        }

    }

    /**
     * Checks ConnectException before IOException because it is a subclass of IOException and would
     * otherwise get the more general message.
     */
    private String errorMessage(Exception e){
        String msg = "";
        if(e instanceof ConnectException )
            msg = "Connection lost!!!. Please make sure network availability.";
        else if(e instanceof IOException )
            msg = "Couldn't save video. Please make sure network availability.";
        else
            msg = "Couldn't save video. Not able to create file.";
        return msg;
    }
    /**
     * Shared by the completion listener and the direct call after the await; a failed task leaves
     * an empty link rather than a stale one.
     */
    private void onDynamicLinkComplete(String[] shareUri, Task<ShortDynamicLink> task) {
        if (task.isSuccessful()) {
            ShortDynamicLink shortLink = task.getResult();
            Uri shortLinkUri = Objects.requireNonNull(shortLink).getShortLink();
            shareUri[0] = shortLinkUri.toString();
        } else {
            Log.e(logTag, "Dynamic link error", task.getException());
            shareUri[0] = "";
        }
    }

    /**
     * Builds a one-off message notification. Each call takes a new id, so messages pile up instead
     * of replacing one another. The icon is the app icon only when the text contains
     * "Successfully"; otherwise it is the alert icon.
     */
    private void showNotification(String title, String message) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        int icon = android.R.drawable.ic_dialog_alert;
        if (message != null && !message.isEmpty() && message.contains("Successfully")) {
            icon = R.drawable.ic_notif_icon;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(Mellevo.getInstance().getContext(), getPackageName())
                .setSmallIcon(icon)
                .setColor(Mellevo.getInstance().getContext().getResources().getColor(R.color.colorAccent))
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentTitle(title)
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setShowWhen(true);

        // Creating the channel again with the same id does not make a second channel, so calling
        // this on every message is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "Brightlearn_download";
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    "Brightlearn Video Download",
                    NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(channel);
            builder.setChannelId(channelId);
        }

        if (mNotificationManager != null) {
            int notificationId = WSFirebaseMessagingService.NotificationIdGenerator.nextNotificationId();
            mNotificationManager.notify(notificationId, builder.build());
        }
    }

    /**
     * The notification id is put into the intent before the PendingIntent is made, so the opened
     * screen receives the same id the notification is shown under. FLAG_ONE_SHOT lets the intent
     * be sent only once.
     */
    private void showCompletedNotification(String title, String message, ChapterElementsModel chapterElementsModel) {

        Intent intent = new Intent(Mellevo.getInstance().getContext(), NewSplashScreen.class);
        intent.setData(Uri.parse(message));
        int notificationId = WSFirebaseMessagingService.NotificationIdGenerator.nextNotificationId();
        intent.putExtra("notificationId", notificationId);
        PendingIntent pending = PendingIntent.getActivity(Mellevo.getInstance().getContext(), 258, intent, PendingIntent.FLAG_ONE_SHOT);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(Mellevo.getInstance().getContext(), getPackageName())
                .setSmallIcon(R.drawable.ic_notif_icon)
                .setColor(Mellevo.getInstance().getContext().getResources().getColor(R.color.colorAccent))
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText("Downloaded Successfully.")
                .setContentIntent(pending)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setShowWhen(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "Brightlearn_download";
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    "Brightlearn Video Download",
                    NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(channel);
            builder.setChannelId(channelId);
        }

        if (mNotificationManager != null) {
            mNotificationManager.notify(notificationId, builder.build());
        }
    }


    /**
     * The percentage and text come from the copy loop; the size extra is the byte count last
     * checked by hasEnoughSpace.
     */
    private void sendProgressBroadcast(String id, String currentFileSize, int progresspercet) {
        Intent progressIntent = new Intent("video_download_progress");
        progressIntent.putExtra("resourceId", id);
        progressIntent.putExtra("current_progress_text", currentFileSize);
        progressIntent.putExtra("size", requiredSpace+"");
        progressIntent.putExtra("current_percentage", progresspercet);
        LocalBroadcastManager.getInstance(this).sendBroadcast(progressIntent);
    }

    /**
     * Sends a result without a chapter id. Every pause, cancel, resume and success result goes
     * through here.
     */
    private void sendResultBroadcast(String file_path, int resultCode, String message) {
        sendFinalResult(file_path, "", resultCode, message);
    }

    /**
     * Every result first takes the service out of the foreground and removes its notification,
     * then broadcasts the path, code, message, checked size and chapter id on the receiver action.
     */
    private void sendFinalResult(String file_path, String id, int resultCode, String message) {
        stopForeground(true);
        Intent finalResultIntent = new Intent("video_download_service_receiver");
        finalResultIntent.putExtra("filepath", file_path);
        finalResultIntent.putExtra("result", resultCode);
        finalResultIntent.putExtra("message", message);
        finalResultIntent.putExtra("size", requiredSpace+"");
        finalResultIntent.putExtra("resourceId",id);
        LocalBroadcastManager.getInstance(this).sendBroadcast(finalResultIntent);
        Log.e("myLog END", "service END");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Holds the fields the resume path reads back: the byte count marks the chapter as paused, and
     * the stored content length is reused as the total size on the next 206 reply.
     */
    private void saveProgressState(ChapterElementsModel chapterElementsModel, String urlPath) {
       WonderPrefs wonderPrefs =  Mellevo.getInstance().getWonderPrefs();
        wonderPrefs.putVideoDownloadPausedMap(chapterElementsModel.getId(), downloadedBytes);
        wonderPrefs.putVideoDownloadPausedLinkMap(chapterElementsModel.getId(), urlPath);
        wonderPrefs.putVideoDownloadSizeMap(chapterElementsModel.getId(), sizeText);
        wonderPrefs.saveDownloadVideoPercentage(chapterElementsModel.getId(),progressPercent);
        wonderPrefs.putVideoFileLength(chapterElementsModel.getId(),contentLength);
    }

    /**
     * Treats the IV as an unsigned 128-bit big-endian counter and adds the number of whole 16-byte
     * blocks, giving the counter value for that byte offset.
     */
    private static IvParameterSpec advanceIv(IvParameterSpec ivp, long nonzeroBytes) {
        byte[] nonce = new BigInteger(1, ivp.getIV())
                .add(BigInteger.valueOf(nonzeroBytes / 16)).toByteArray();
        IvParameterSpec advanced = null;
        // toByteArray can return 17 bytes when the top bit is set, because of a leading sign byte,
        // so only the last 16 bytes are kept.
        if (nonce.length >= 16) { // BigIntegers are signed, so they can start with an extra zero
            advanced = new IvParameterSpec(nonce, nonce.length - 16, 16);
        } else { // must pad the start if the nonce is too short
            // A smaller value gives fewer than 16 bytes; for example, a 3-byte result is copied
            // into positions 13 to 15, and the leading bytes are left as zero.
            byte[] nonceZp = new byte[16]; // it starts as zeros
            System.arraycopy(nonce, 0, nonceZp, 16 - nonce.length, nonce.length); // add the arrays
            advanced = new IvParameterSpec(nonceZp);
        }
        return advanced;
    }

    /**
     * Free space on the file system that holds the app's external files folder, found as usable
     * block count times block size.
     */
    private long availableSpace() {
        String sd = getExternalFilesDir(null).toString();
        StatFs fs = new StatFs(sd);
        long blocks =  fs.getAvailableBlocksLong();
        long size = fs.getBlockSizeLong();
        return size*blocks;
    }

    /**
     * Records the size that was checked, for the broadcasts, and requires strictly more free space
     * than the video length.
     */
    private boolean hasEnoughSpace(long space) {
        this.requiredSpace = space;
        return availableSpace() > space;
    }
}
