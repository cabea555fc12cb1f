/*
 * Robolectric tests of VideoDownloadService and of offline playback in CustomPlayerActivity.
 * download fills the shared lesson model with resource 502 of book 101, starts the service on the
 * medium link and returns the path under .Videos where the file should land. Each test then waits
 * through MediaTestSupport.until for a saved file, a notification or the service stopping. The
 * failure tests change what the server returns for the media path, either with a 404 answer or
 * with a handler added directly to the HttpsServer, and check that neither .Videos nor .processing
 * keeps a file.
 */
package com.mellevo.wonderpublish.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.android.wslibrary.models.ChapterElementsModel;
import com.mellevo.wonderpublish.MediaTestSupport;
import com.mellevo.wonderpublish.services.VideoDownloadService;
import com.mellevo.wonderpublish.standin.Media;
import com.mellevo.wonderpublish.standin.StandinServer;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

/**
 * A video resource is downloaded by VideoDownloadService (as the video tab starts it), kept AES/CTR
 * encrypted under .Videos, and played offline by CustomPlayerActivity (as the Downloads tab opens it). A video
 * the server does not have is reported in a notification and nothing is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineVideoTest {

    @Rule
    public final StandinServer standin = new StandinServer();

    /**
     * Download link for medium quality; the failure tests reconfigure the server for this same
     * path.
     */
    private static final String MEDIUM = "https://api.example.com/media/Xq1vV9cYx3Q-360.mp4";

    /**
     * Shared by download and the player intent, so the player receives the same ids the download
     * was started with.
     */
    private final ChapterElementsModel lesson = new ChapterElementsModel("videos", "Speed and Velocity");

    /** The seeded video resource 502 of book 101 (an 18 s video), downloaded as its medium quality link. */
    private File download(Context app) {
        lesson.setId("502");
        lesson.setBookId("101");
        lesson.setResLink("Xq1vV9cYx3Q");
        Intent download = new Intent(app, VideoDownloadService.class)
                .putExtra("urlpath", MEDIUM)
                .putExtra("download_service_id", lesson.getId())
                .putExtra("filename", "101_11_502")
                .putExtra("chapter_index", "1")
                .putExtra("chapter_element", lesson)
                .putExtra("fromTab", "videoTab");
        // startCommand(0, 1) passes no flags and start id 1, and it returns before the file is
        // written, which is why callers wait for the file.
        Robolectric.buildService(VideoDownloadService.class, download).create().startCommand(0, 1);
        // The name passed as filename with .mp4 added.
        return new File(app.getExternalFilesDir(null), ".Videos/101_11_502.mp4");
    }

    @Test
    public void aDownloadedVideoIsStoredEncryptedAndPlaysOffline() throws Exception {
        Context app = MediaTestSupport.signedIn();
        File saved = download(app);
        MediaTestSupport.until("the download", saved::exists);

        // The server's clip is Media.wav(18000); the stored file must have the same length but
        // different bytes, since CTR encryption keeps the length.
        byte[] clip = Media.wav(18000);
        byte[] stored = Files.readAllBytes(saved.toPath());
        assertEquals(clip.length, stored.length);
        assertFalse(Arrays.equals(clip, stored));

        // videoPath names the saved file, and videoUrl and resLink are empty, so the player gets
        // no online source for the video.
        Intent play = new Intent(app, CustomPlayerActivity.class)
                .putExtra("videoUrl", "")
                .putExtra("shopView", false)
                .putExtra("intent", "videos")
                .putExtra("resLink", "")
                .putExtra("playOffline", true)
                .putExtra("videoPath", saved.getName())
                .putExtra("chapterDetail", lesson);
        CustomPlayerActivity screen = Robolectric.buildActivity(CustomPlayerActivity.class, play).setup().get();
        // the clip's length is known only once the decrypted file has been read as media
        MediaTestSupport.until("the offline video to load", () -> screen.player.getDuration() == 18000);
        // A null player error confirms that the decrypted file played as media.
        assertNull(screen.player.getPlayerError());
    }

    @Test
    public void aVideoTheServerDoesNotHaveIsReportedAndNotKept() {
        Context app = MediaTestSupport.signedIn();
        // Only this test gets a 404 for the media path.
        standin.answer("media/Xq1vV9cYx3Q-360.mp4", 404, "{}");
        File saved = download(app);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // EXTRA_TEXT may be any CharSequence, so String.valueOf turns it into a String for
        // comparing with the message.
        MediaTestSupport.until("the report", () -> shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> "Video not found!!!".equals(String.valueOf(n.extras.get(Notification.EXTRA_TEXT)))));
        assertFalse(saved.exists());
        // The partial file under .processing must be gone as well as the final file.
        assertFalse(new File(app.getExternalFilesDir(null), ".processing/101_11_502.mp4").exists());
    }

    @Test
    public void aDownloadWhoseNetworkStallsIsReportedAndNotKept() throws Exception {
        Context app = MediaTestSupport.signedIn();
        // the server sends the video's first bytes, then nothing more while the connection stays open
        HttpsServer server = (HttpsServer) System.getProperties().get("standin.server");
        CountDownLatch stalled = new CountDownLatch(1);
        server.createContext("/media/Xq1vV9cYx3Q-360.mp4", exchange -> {
            byte[] clip = Media.wav(18000);
            // The headers announce the full clip length, but only the first 65536 bytes are
            // written and flushed, then the handler blocks on the latch and the connection stays
            // open.
            exchange.sendResponseHeaders(200, clip.length);
            exchange.getResponseBody().write(clip, 0, 65536);
            exchange.getResponseBody().flush();
            try {
                stalled.await();
            } catch (InterruptedException ignored) {
            }
            exchange.close();
        });
        try {
            File saved = download(app);
            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // a read that gets nothing for 30 s gives up
            Thread.sleep(30_000);
            MediaTestSupport.until("the report", () -> shadowOf(notifications).getAllNotifications().stream()
                    .anyMatch(n -> "Something went wrong. Download is not completed!!!".equals(String.valueOf(n.extras.get(Notification.EXTRA_TEXT)))));
            assertFalse(saved.exists());
            assertFalse(new File(app.getExternalFilesDir(null), ".processing/101_11_502.mp4").exists());
        } finally {
            // The finally block releases the blocked handler and removes the context even if an
            // assertion fails, so later tests get the normal response.
            stalled.countDown();
            server.removeContext("/media/Xq1vV9cYx3Q-360.mp4");
        }
    }

    @Test
    public void aCancelWhileNothingDownloadsStopsTheService() {
        Context app = MediaTestSupport.signedIn();
        // A cancel for download 502 arrives while no download is running, and the service must
        // then stop itself.
        Intent cancel = new Intent(app, VideoDownloadService.class).setAction("cancel").putExtra("download_service_id", "502");
        VideoDownloadService service = Robolectric.buildService(VideoDownloadService.class, cancel).create().startCommand(0, 1).get();
        MediaTestSupport.until("the service to stop", () -> shadowOf(service).isStoppedBySelf());
    }
}
