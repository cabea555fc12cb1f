package com.mellevo.wonderpublish.views.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.callbacks.BookResultListener;
import com.android.wslibrary.chapter.LibraryRepository;
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.models.ChapterElementsModel;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.prefs.WonderPrefs;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.mellevo.wonderpublish.MediaTestSupport;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.standin.Media;
import com.mellevo.wonderpublish.standin.StandinServer;
import com.mellevo.wonderpublish.views.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * The home screen's Downloads tab lists the downloaded videos of the user's books and deletes the download of a
 * book whose access has expired.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadedVideoFragmentTest {

    @Rule
    public final StandinServer standin = new StandinServer();

    @Test
    public void theDownloadOfAnExpiredBookIsDeleted() throws Exception {
        Context app = ravisLibraryLoaded();
        // two downloads as VideoDownloadService leaves them: book_chapter_resource.mp4 and the resource's record
        File videos = new File(app.getExternalFilesDir(null), ".Videos");
        videos.mkdirs();
        LibraryDataSource records = new LibraryDataSource(app, "WonderLibraryUserDB");
        for (String name : new String[]{"301_3_901", "103_3_900"}) {
            Files.write(new File(videos, name + ".mp4").toPath(), Media.wav(100));
            records.saveGeneralData("videoDownload" + name.split("_")[2], new Gson().toJson(new ChapterElementsModel("videos", name)));
        }

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = home.findViewById(R.id.main_bottom_navigation);
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        File expired = new File(videos, "103_3_900.mp4");
        MediaTestSupport.until("the expired download to go", () -> !expired.exists());
        assertTrue(new File(videos, "301_3_901.mp4").exists());
        RecyclerView list = home.findViewById(R.id.videoListRecyclerView);
        MediaTestSupport.until("the list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
    }

    /** A paused download whose id has no stored percentage (another download's has) is listed. */
    @Test
    public void aPausedDownloadWithoutAStoredPercentageIsListed() throws Exception {
        Context app = ravisLibraryLoaded();
        ChapterElementsModel paused = new ChapterElementsModel("videos", "301_3_901");
        paused.setBookId("301");
        paused.setId("901");
        new LibraryDataSource(app, "WonderLibraryUserDB").saveGeneralData("videoDownloadPaused", new Gson().toJson(paused));
        WonderPrefs.getInstance(app).saveDownloadVideoPercentage("900", 40);

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = home.findViewById(R.id.main_bottom_navigation);
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        RecyclerView list = home.findViewById(R.id.videoListRecyclerView);
        MediaTestSupport.until("the paused download", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
    }

    /** A rescan of the downloads leaves the listed rows as they are until it hands its rows over on the main thread. */
    @Test
    public void aRescanChangesTheListOnlyOnTheMainThread() throws Exception {
        Context app = ravisLibraryLoaded();
        File videos = new File(app.getExternalFilesDir(null), ".Videos");
        videos.mkdirs();
        Files.write(new File(videos, "301_3_901.mp4").toPath(), Media.wav(100));
        new LibraryDataSource(app, "WonderLibraryUserDB").saveGeneralData("videoDownload901", new Gson().toJson(new ChapterElementsModel("videos", "301_3_901")));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = home.findViewById(R.id.main_bottom_navigation);
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        RecyclerView list = home.findViewById(R.id.videoListRecyclerView);
        MediaTestSupport.until("the list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);

        // the scan runs at once, so what it leaves in the list before the main thread takes over shows
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        home.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof DownloadedVideoFragment)
                .forEach(f -> ((DownloadedVideoFragment) f).checkForNewDownload());
        assertEquals(0, list.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** Signed in as the seeded Ravi (a session of his on another device), his library loaded: the JEE mocks, whose access ended, and a test series. */
    private static Context ravisLibraryLoaded() {
        Context app = MediaTestSupport.signedIn();
        WonderPrefs.getInstance(app).setAccessToken("tok_5a5a5a5a5a5a5a5a");
        WonderPrefs.getInstance(app).setUserName("9123456780");
        boolean[] loaded = {false};
        new LibraryRepository().loadLibraryContent(false, new BookResultListener() {
            @Override
            public void onWSBookResultSuccess(List<WonderBook> bookList, int status) {
                loaded[0] = true;
            }

            @Override
            public void onWSBookResultFailed(String error, int status) {
            }
        });
        MediaTestSupport.until("the library", () -> loaded[0]);
        return app;
    }
}
