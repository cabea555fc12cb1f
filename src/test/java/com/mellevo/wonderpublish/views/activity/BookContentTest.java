package com.mellevo.wonderpublish.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.RenderParams;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.ChapterApi;
import com.android.wslibrary.endpoints.VolleyHelper;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.prefs.WonderPrefs;
import com.android.wslibrary.processing.WSResponseParser;
import com.android.wslibrary.util.ServerTimeHelper;
import com.google.common.util.concurrent.Uninterruptibles;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.services.AudioPlayerService;
import com.mellevo.wonderpublish.standin.Pump;
import com.mellevo.wonderpublish.standin.StandinServer;
import com.mellevo.wonderpublish.utils.WonderPublishApp;
import com.mellevo.wonderpublish.views.LibraryScreens;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A chapter of an owned book opened from its chapter list shows its resources on the All tab,
 * and its notes open in the reader; its quiz opens online once the server time is known; a quiz's
 * past scores open under the quiz's type; a web link the user adds to the chapter is listed, and deleted again;
 * the user's study sets on the Revision tab are renamed, and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class BookContentTest {

    @Rule
    public final StandinServer standin = new StandinServer();

    private WonderBook book;

    /** The chapter screen openChapter opened last. */
    private ActivityController<BookContentActivity> opened;

    @Before
    public void signedInWithTheLibrary() throws Exception {
        WonderPrefs prefs = WonderPrefs.getInstance(QuizScreens.start());
        prefs.setAccessToken("tok_0123456789abcdef");
        prefs.setUserId("1");
        try (InputStream in = getClass().getResourceAsStream("/standin/library.json")) {
            book = WSResponseParser.parseBookList(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))).get(0);
        }
    }

    @Test
    public void chapterShowsItsResourcesOnTheAllTab() {
        BookContentActivity activity = openChapter();
        RecyclerView list = activity.findViewById(R.id.newsFeedRecyclerView);
        String shown = texts(list);
        assertTrue(shown, shown.contains("Speed and Velocity"));
        assertTrue(shown, shown.contains("Motion Graphs"));
        // The chapter's notes open in the reader.
        clickRowWith(list, "Motion in a Straight Line - Notes");
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReadChapterActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("501", reader.getStringExtra(WonderPublishApp.keyId));
        assertEquals("notes_501.pdf", reader.getStringExtra(WonderPublishApp.keyResLink));
        assertEquals("pdf", reader.getStringExtra("fileType"));
    }

    /**
     * The platform's PDF engine (Robolectric has no pdfium), played from the PDF's own structure: a file opens when
     * it is a PDF whose cross-reference table is where its trailer says, with the pages it holds, each of its
     * MediaBox's size; rendering draws nothing.
     */
    @Implements(className = "android.graphics.pdf.PdfProcessor", isInAndroidSdk = false)
    public static class PdfEngine {
        private final List<int[]> pages = new ArrayList<>();

        @Implementation
        protected void __constructor__() {
        }

        @Implementation
        protected void create(ParcelFileDescriptor input, LoadParams params) throws IOException {
            // the descriptor stays the caller's, closed with the renderer
            String pdf = new String(new FileInputStream(input.getFileDescriptor()).readAllBytes(), StandardCharsets.ISO_8859_1);
            Matcher xref = Pattern.compile("startxref\\s+(\\d+)\\s+%%EOF\\s*$").matcher(pdf);
            if (!pdf.startsWith("%PDF-") || !xref.find() || !pdf.startsWith("xref", Integer.parseInt(xref.group(1)))) {
                throw new IOException("file not in PDF format or corrupted");
            }
            for (String object : pdf.split("endobj")) {
                Matcher box = Pattern.compile("/MediaBox\\s*\\[\\s*0\\s+0\\s+(\\d+)\\s+(\\d+)\\s*]").matcher(object);
                if (object.matches("(?s).*/Type\\s*/Page\\b.*") && box.find()) {
                    pages.add(new int[]{Integer.parseInt(box.group(1)), Integer.parseInt(box.group(2))});
                }
            }
        }

        @Implementation
        protected int getNumPages() {
            return pages.size();
        }

        @Implementation
        protected int getPageWidth(int page) {
            return pages.get(page)[0];
        }

        @Implementation
        protected int getPageHeight(int page) {
            return pages.get(page)[1];
        }

        @Implementation
        protected void retainPage(int page) {
        }

        @Implementation
        protected void releasePage(int page) {
        }

        @Implementation
        protected void renderPage(int page, Bitmap bitmap, Rect clip, Matrix transform, RenderParams params, boolean forPrinting) {
        }

        @Implementation
        protected void ensurePdfDestroyed() {
        }
    }

    /** A chapter's PDF notes open in the reader, which shows the pages of the resource's own PDF. */
    @Test
    @Config(shadows = PdfEngine.class)
    public void aChaptersPdfNotesOpenInTheReaderAsItsPages() throws Exception {
        BookContentActivity activity = openChapter();
        clickRowWith(activity.findViewById(R.id.newsFeedRecyclerView), "Motion in a Straight Line - Notes");
        ReadChapterActivity reader = Robolectric.buildActivity(ReadChapterActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();

        LinearLayout pages = reader.findViewById(R.id.pdfPages);
        Pump.until("the pages", () -> pages.getChildCount() > 0);
        assertEquals(1, pages.getChildCount());
        assertEquals("501", standin.lastRequest("funlearn/getEncodedPdf").param("id"));
        assertTrue(new String(Files.readAllBytes(new File(reader.getCacheDir(), "501.pdf").toPath()), StandardCharsets.ISO_8859_1)
                .contains("(Motion in a Straight Line - Notes) Tj"));
    }

    /** A chapter quiz opened online waits for the server time (the time probe's Date), then opens. */
    @Test
    public void aChapterQuizOpensOnlineOnceTheServerTimeIsKnown() {
        BookContentActivity activity = openChapter();
        clickIn(activity.findViewById(R.id.newsFeedRecyclerView), "Motion Quiz", "PRACTICE NOW");
        Pump.until("the quiz", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent quiz = shadowOf(activity).getNextStartedActivity();
        assertEquals(PracticeActivity.class.getName(), quiz.getComponent().getClassName());
        Pump.until("the time probe", () -> standin.requests().stream().anyMatch(r -> r.host.equals("www.google.com")));
        // the practice screen gets the quiz and hands it to its page
        WebView page = Robolectric.buildActivity(PracticeActivity.class, quiz).setup().get().findViewById(R.id.qawebview);
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("\"quizId\":\"503\""));
    }

    /** A timed test of the chapter waits for the server time too, then opens on its instructions. */
    @Test
    public void aTimedTestStartsOnceTheServerTimeIsKnown() {
        BookContentActivity activity = openChapter(1, "12", "Laws of Motion");
        clickIn(activity.findViewById(R.id.newsFeedRecyclerView), "Laws of Motion - Weekly Test", "TAKE TEST");
        Pump.until("the test", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent instructions = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TestInstructionActivity.class.getName(), instructions.getComponent().getClassName());
        assertEquals("561", instructions.getStringExtra("quizId"));
    }

    /** Play Audio on a video of the chapter's Videos tab starts the audio service with that video. */
    @Test
    public void playAudioOnAChaptersVideoStartsTheAudioService() {
        BookContentActivity activity = openChapter();
        RecyclerView videos = filledTab(activity, R.id.chaptervideolinkslist);
        videos.getChildAt(0).findViewById(R.id.showaudioview).performClick();
        Pump.until("the audio service", () -> audioService() != null);
        assertEquals("Start_Service", audioService().getAction());
        assertEquals("Xq1vV9cYx3Q", audioService().getStringExtra("resLink"));
        assertEquals("Speed and Velocity", audioService().getStringExtra("audioTitle"));
    }

    /** A video downloaded from the chapter's Videos tab shows its row's progress spinner. */
    @Test
    public void aVideoDownloadingFromTheVideosTabShowsItsProgress() {
        RecyclerView videos = filledTab(openChapter(), R.id.chaptervideolinkslist);
        OldHomeTestSupport.choose(videos.getChildAt(0).findViewById(R.id.optionMenuImgView), "Low");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        layout(videos);
        assertEquals(View.VISIBLE, videos.getChildAt(0).findViewById(R.id.loadingProgress).getVisibility());
    }

    /** A video that starts within the day counts down on the Videos tab, and stops counting once the chapter is closed. */
    @Test
    public void aVideosCountdownStopsWhenTheChapterIsClosed() throws Exception {
        String inAnHour = ServerTimeHelper.getInstance().currentKolkataTime().plusHours(1).toString("yyyy-MM-dd'T'HH#mm#ss'Z'");
        answerChapter11("502", new JSONObject().put("testStartDate", inAnHour));
        TextView countdown = filledTab(openChapter(), R.id.chaptervideolinkslist).getChildAt(0).findViewById(R.id.endDateTxt);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        String shown = countdown.getText().toString();
        assertTrue(shown, shown.startsWith("Starts In: 00:59:"));
        opened.pause().stop().destroy();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(shown, countdown.getText().toString());
    }

    /** A scheduled video that has started, with no end date or player type, and a test whose start date is the text null, are listed on the All tab. */
    @Test
    public void aStartedVideoWithoutEndOrPlayerAndATestDatedNullAreListed() throws Exception {
        answerChapter11("502", new JSONObject().put("testStartDate", "2025-01-01T10#00#00Z").put("testEndDate", JSONObject.NULL).put("videoPlayer", JSONObject.NULL),
                "503", new JSONObject().put("testStartDate", "null").put("testEndDate", "null"));
        RecyclerView list = openChapter().findViewById(R.id.newsFeedRecyclerView);
        String shown = texts(list);
        assertTrue(shown, shown.contains("Speed and Velocity\nWATCH NOW"));
        assertTrue(shown, shown.contains("Motion Quiz\nPRACTICE NOW"));
    }

    /** A user who reads the app in Hindi sees a test whose dates come in the long English form on the All and Tests tabs. */
    @Test
    public void aTestDatedInTheLongFormIsListedToAHindiReader() throws Exception {
        WonderPrefs.getInstance(RuntimeEnvironment.getApplication()).setUserLangPref("hi");
        answerChapter11("509", new JSONObject().put("testStartDate", "Thu May 01 10#00#00 UTC 2025").put("testEndDate", "Thu May 01 11#00#00 UTC 2025"));
        BookContentActivity activity = openChapter();
        assertTrue(texts(activity.findViewById(R.id.newsFeedRecyclerView)).contains("Motion Weekly Test\nSHOW RANK"));
        assertTrue(texts(filledTab(activity, R.id.chapteractivitylist)).contains("EXPIRED"));
    }

    /** A resource dated in the long form is listed by its date, newest first, among the others. */
    @Test
    public void aResourceDatedInTheLongFormIsListedNewestFirst() throws Exception {
        answerChapter11("504", new JSONObject().put("dateCreated", "Tue May 06 10#00#00 UTC 2025"));
        String shown = texts(openChapter().findViewById(R.id.newsFeedRecyclerView));
        assertTrue(shown, shown.indexOf("Motion Graphs") < shown.indexOf("Motion Weekly Test"));
    }

    /** LISTEN NOW on a video of the All tab, its book stored in neither local book table, starts the audio service with that video. */
    @Test
    public void listenNowOnTheAllTabStartsTheAudioService() {
        clickIn(openChapter().findViewById(R.id.newsFeedRecyclerView), "Speed and Velocity", "LISTEN NOW");
        Pump.until("the audio service", () -> audioService() != null);
        assertEquals("Xq1vV9cYx3Q", audioService().getStringExtra("resLink"));
    }

    /** A video whose name holds a percent sign offers its download under that name. */
    @Test
    public void aVideoNamedWithAPercentSignOffersItsDownload() throws Exception {
        answerChapter11("502", new JSONObject().put("resName", "Speed%20at%20100%25"));
        View row = rowWith(openChapter().findViewById(R.id.newsFeedRecyclerView), "Speed at 100%");
        OldHomeTestSupport.choose(row.findViewById(R.id.optionMenuImgView), "Low");
        assertEquals("Speed at 100%.\nThis video will be downloaded in your local storage.\n\n Downloaded data will be lost on logout",
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
    }

    /** A video of a chapter whose name holds a percent sign offers its download from the Videos tab. */
    @Test
    public void aVideoOfAChapterNamedWithAPercentSignOffersItsDownload() throws Exception {
        answerChapter11("502", new JSONObject().put("topicName", "Motion at 100% speed"));
        RecyclerView videos = filledTab(openChapter(), R.id.chaptervideolinkslist);
        OldHomeTestSupport.choose(videos.getChildAt(0).findViewById(R.id.optionMenuImgView), "Low");
        assertEquals("Speed and Velocity.\n\nThis video will be downloaded in your local storage. Downloaded video will be deleted when you logout.\n\n Downloaded data will be lost on logout",
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
    }

    /** A chapter whose flash cards come back empty opens and stays open once their answer is in. */
    @Test
    public void aChapterWhoseFlashCardsComeBackEmptyStaysOpen() throws Exception {
        answerChapter11("504", new JSONObject().put("resType", "Flash cards"));
        BookContentActivity activity = openChapter();
        Pump.until("the flash cards asked for", () -> standin.lastRequest("funlearn/getFlashCards") != null);
        long answered = System.currentTimeMillis() + 1000;
        Pump.until("the answer handled", () -> {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            return System.currentTimeMillis() > answered;
        });
        assertTrue(BookContentActivity.fragmentTitlesList.contains(activity.getString(R.string.flash_cards_chapter)));
    }

    /** A chapter whose details come back unreadable, asked for by a chapter not yet kept, is closed. */
    @Test
    public void aChapterWhoseDetailsComeBackUnreadableIsClosed() {
        unreadableChapterIsClosed(false);
    }

    /** A chapter whose details come back unreadable, asked for again by a kept chapter that was updated, is closed. */
    @Test
    public void anUpdatedChapterWhoseDetailsComeBackUnreadableIsClosed() {
        // the book's chapter list keeps the list of chapters
        WonderPublishApplication.isActive = false;
        NewChaptersListActivity list = Robolectric.buildActivity(NewChaptersListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                NewChaptersListActivity.class).putExtra("library book", book)).setup().get();
        RecyclerView chapters = list.findViewById(R.id.expandableChapterRecycler);
        Pump.until("chapters listed", () -> chapters.getAdapter() != null && chapters.getAdapter().getItemCount() == 2);
        unreadableChapterIsClosed(true);
    }

    /** Chapter details kept from an earlier open stay kept when the chapter's details come back unreadable. */
    @Test
    public void keptChapterDetailsOutlastAnUnreadableAnswer() {
        String kept = "{\"results\":[{\"id\":\"501\",\"resType\":\"Notes\"}]}";
        WonderPrefs.getInstance(RuntimeEnvironment.getApplication()).setUserChaptersDetails("11", kept);
        unreadableChapterIsClosed(false);
        assertEquals(kept, WonderPrefs.getInstance(RuntimeEnvironment.getApplication()).getUserChaptersDetails("11"));
    }

    /** Chapter 11 opened while the server answers its details with a gateway's page; the chapter closes. */
    private void unreadableChapterIsClosed(boolean updated) {
        standin.answer("api/chapterDetails", 200, "<html>Bad Gateway</html>");
        WonderPublishApplication.isActive = false;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookContentActivity.class);
        intent.putExtra("library book", book);
        intent.putExtra("selectedChapter", 0);
        intent.putExtra("chapterName", "Motion in a Straight Line");
        intent.putExtra("chapterId", "11");
        intent.putExtra("chapterUpdated", updated);
        intent.putExtra("toScreen", "");
        BookContentActivity activity = Robolectric.buildActivity(BookContentActivity.class, intent).setup().get();
        Pump.until("the chapter closed", activity::isFinishing);
    }

    /** Answers chapter 11's resources as the fixture has them, each given resource's fields changed (NULL drops one). */
    private void answerChapter11(Object... idsAndChanges) throws Exception {
        org.json.JSONArray resources = new JSONObject(StandinServer.fixture("chapters-101.json")).getJSONArray("jsonChapterDetails")
                .getJSONObject(0).getJSONArray("defaultResources");
        for (int i = 0; i < resources.length(); i++) {
            for (int j = 0; j < idsAndChanges.length; j += 2) {
                if (!resources.getJSONObject(i).getString("id").equals(idsAndChanges[j])) continue;
                JSONObject changes = (JSONObject) idsAndChanges[j + 1];
                for (java.util.Iterator<String> keys = changes.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    if (changes.isNull(key)) resources.getJSONObject(i).remove(key);
                    else resources.getJSONObject(i).put(key, changes.get(key));
                }
            }
        }
        String answer = new JSONObject().put("results", resources).put("seenResouces", "").toString();
        standin.answer("funlearn/chapterDetails", answer);
        standin.answer("api/chapterDetails", answer);
    }

    private static Intent audioService() {
        return shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream().filter(started ->
                started.getComponent() != null && started.getComponent().getClassName().equals(AudioPlayerService.class.getName())).findFirst().orElse(null);
    }

    private BookContentActivity openChapter() {
        return openChapter(0, "11", "Motion in a Straight Line");
    }

    /** A chapter of the library's first book, opened from its chapter list, with its All tab filled. */
    private BookContentActivity openChapter(int index, String chapterId, String chapterName) {
        WonderPublishApplication.isActive = false;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookContentActivity.class);
        intent.putExtra("library book", book);
        intent.putExtra("selectedChapter", index);
        intent.putExtra("chapterName", chapterName);
        intent.putExtra("chapterId", chapterId);
        intent.putExtra("chapterUpdated", false);
        intent.putExtra("toScreen", "");
        opened = Robolectric.buildActivity(BookContentActivity.class, intent).setup();
        BookContentActivity activity = opened.get();
        ViewPager pager = activity.findViewById(R.id.booksectionviewpager);
        Pump.until("tabs built", () -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        Pump.until("all tab filled", () -> {
            // the tabs are filled 250 ms after they are built
            org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            RecyclerView list = activity.findViewById(R.id.newsFeedRecyclerView);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
        RecyclerView list = activity.findViewById(R.id.newsFeedRecyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return activity;
    }

    @Test
    public void aQuizsScoreReviewIsTitledWithTheQuizsType() {
        BookContentActivity activity = openChapter();
        RecyclerView tests = filledTab(activity, R.id.chapteractivitylist);
        tests.getChildAt(0).findViewById(R.id.exercisescore).performClick();

        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScoreReviewActivity.class.getName(), review.getComponent().getClassName());
        ScoreReviewActivity scores = Robolectric.buildActivity(ScoreReviewActivity.class, review).setup().get();
        assertEquals("Multiple Choice Questions - Score", scores.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void aWebLinkAddedToTheChapterIsListedAndDeletedAgain() {
        BookContentActivity activity = openChapter(1, "12", "Laws of Motion");
        ViewPager pager = activity.findViewById(R.id.booksectionviewpager);
        // and the chapter read again once the user's own resources came (their banner and the loader gone): a link
        // added during that read also shows on the All tab and stays after its delete
        Pump.until("the solutions tab", () -> BookContentActivity.fragmentTitlesList.contains(activity.getString(R.string.solutions_chapter))
                && activity.findViewById(R.id.addweblinkemptybtn) != null && !LibraryScreens.shows(activity, "Updating your resources...")
                && !activity.findViewById(R.id.bookloader).isShown());
        pager.setCurrentItem(BookContentActivity.fragmentTitlesList.indexOf(activity.getString(R.string.solutions_chapter)));
        activity.findViewById(R.id.addweblinkemptybtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.webrefurledittext)).setText("https://api.example.com/motion-graphs");
        dialog.findViewById(R.id.addwebrefbtn).performClick();
        View root = activity.getWindow().getDecorView();
        Pump.until("the link listed", () -> {
            layout(root);
            return find(root, "Motion Graphs Explained") != null;
        });

        View row = find(root, "Motion Graphs Explained");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        clickRowWith(row, "Delete");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Pump.until("the link gone", () -> {
            layout(root);
            return !LibraryScreens.shows(activity, "Motion Graphs Explained");
        });
        assertEquals("12", standin.lastRequest("api/removeResource").param("chapterId"));
    }

    /** Two of the user's study sets, renamed from their rows' menus, show their new titles, each sent for its set, and keep them when the chapter is opened again. */
    @Test
    public void studySetsRenamedOnTheRevisionTabShowTheirNewTitles() {
        newStudySet("Friction cards");
        BookContentActivity chapter = fromChapterList("Revision");
        RecyclerView sets = revisionSets(chapter);
        for (String[] renamed : new String[][]{{"My Newton cards", "Newton's laws"}, {"Friction cards", "Friction"}}) {
            OldHomeTestSupport.choose(rowWith(sets, renamed[0]).findViewById(R.id.editImgView), "Rename");
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.titleTxt)).setText(renamed[1]);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Pump.until("renamed to " + renamed[1], () -> titles(sets).contains(renamed[1] + "\n"));
        }
        assertEquals("Laws of Motion Flash Cards\nNewton's laws\nFriction\n", titles(sets));
        assertEquals("901", standin.requests("api/addKeyValues").get(1).param("studySetResId"));
        // left and opened again from the chapter list, the chapter keeps the new titles
        chapter.onBackPressed();
        assertEquals("Laws of Motion Flash Cards\nNewton's laws\nFriction\n", titles(revisionSets(fromChapterList("Revision"))));
    }

    /** A study set deleted from the revision tab leaves each of the others listed once. */
    @Test
    public void aStudySetDeletedFromTheRevisionTabLeavesTheOthersListedOnce() {
        newStudySet("Friction cards");
        newStudySet("Gravity cards");
        RecyclerView sets = revisionSets(fromChapterList("Revision"));
        rowWith(sets, "Gravity cards").findViewById(R.id.showdeleteview).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Pump.until("the set gone", () -> !titles(sets).contains("Gravity cards"));
        // what follows the reload (the user's own resources merged in, the tabs rebuilt 250 ms later) is done within a second
        long settled = System.currentTimeMillis() + 1000;
        Pump.until("the list settled", () -> {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            return System.currentTimeMillis() > settled;
        });
        assertEquals("Laws of Motion Flash Cards\nMy Newton cards\nFriction cards\n", titles(sets));
    }

    /**
     * The user's set shows on the Revision tab of a chapter opened from the chapter list while the list still waits for
     * the user's own resources, when their answer comes after the chapter has read its details and before it asks for them.
     */
    @Test
    public void aStudySetShowsWhenTheListsAnswerComesWhileTheChapterOpens() throws Exception {
        newStudySet("Gravity cards");
        CountDownLatch tapped = new CountDownLatch(1), answered = new CountDownLatch(1);
        // the list's request for the user's own resources goes out once the chapter is tapped
        VolleyHelper.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue().addRequestEventListener((request, event) -> {
            if (!request.getUrl().contains("api/getUserResources")) {
                return;
            }
            if (event == RequestQueue.RequestEvent.REQUEST_NETWORK_DISPATCH_STARTED) {
                Uninterruptibles.awaitUninterruptibly(tapped, Pump.TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
            } else if (event == RequestQueue.RequestEvent.REQUEST_NETWORK_DISPATCH_FINISHED) {
                answered.countDown();
            }
        });
        NewChaptersListActivity list = tappedInChapterList("Revision");
        tapped.countDown();
        assertTrue(answered.await(Pump.TIMEOUT_MILLIS, TimeUnit.MILLISECONDS));
        // the list's answer waits on the main thread while the chapter reads its details on the library's loader thread,
        // which the library ends once the details are posted
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<BookContentActivity> chapter = Robolectric.buildActivity(BookContentActivity.class, shadowOf(list).getNextStartedActivity()).create();
        long deadline = System.currentTimeMillis() + Pump.TIMEOUT_MILLIS;
        for (Thread reader : Thread.getAllStackTraces().keySet()) {
            while (!before.contains(reader) && reader.getName().equals("WSLibChapterThread") && reader.isAlive()
                    && System.currentTimeMillis() < deadline) Thread.sleep(10);
        }
        chapter.start().postCreate(null).resume().visible();
        ViewPager pager = chapter.get().findViewById(R.id.booksectionviewpager);
        Pump.until("tabs built", () -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        rowWith(revisionSets(chapter.get()), "Gravity cards");
    }

    /** A study set of the user's in chapter 12, made by the request that makes one. */
    private static void newStudySet(String title) {
        HashMap<String, String> set = new HashMap<>();
        set.put("title", title);
        set.put("studySetResId", "-1");
        boolean[] made = {false};
        new ChapterApi().addKeyValues("12", set, 0, new ResultListener() {
            @Override
            public void onWSResultSuccess(JSONObject answer, int code) {
                made[0] = true;
            }

            @Override
            public void onWSResultFailed(String error, int code) {
            }
        });
        Pump.until("set " + title, () -> made[0]);
    }

    /** Chapter 12 opened from the book's chapter list (which keeps the list and the chapter's details) at one of its items. */
    private BookContentActivity fromChapterList(String item) {
        NewChaptersListActivity list = tappedInChapterList(item);
        Pump.until("the chapter", () -> shadowOf(list).peekNextStartedActivity() != null);
        BookContentActivity activity = Robolectric.buildActivity(BookContentActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ViewPager pager = activity.findViewById(R.id.booksectionviewpager);
        Pump.until("tabs built", () -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        return activity;
    }

    /** The book's chapter list, chapter 12 expanded and one of its items tapped. */
    private NewChaptersListActivity tappedInChapterList(String item) {
        WonderPublishApplication.isActive = false;
        NewChaptersListActivity list = Robolectric.buildActivity(NewChaptersListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                NewChaptersListActivity.class).putExtra("library book", book)).setup().get();
        RecyclerView chapters = list.findViewById(R.id.expandableChapterRecycler);
        Pump.until("chapters listed", () -> chapters.getAdapter() != null && chapters.getAdapter().getItemCount() == 2);
        layout(chapters);
        chapters.getChildAt(1).findViewById(R.id.groupLayout).performClick();
        RecyclerView items = chapters.getChildAt(1).findViewById(R.id.chapterItemsRecycler);
        Pump.until("chapter opened", () -> {
            layout(chapters);
            return find(items, item) != null;
        });
        AddResourceTest.tap(items, rowWith(items, item));
        return list;
    }

    /** The Revision tab's list once it shows the sets (the tabs are filled 250 ms after they are built). */
    private static RecyclerView revisionSets(BookContentActivity activity) {
        ViewPager pager = activity.findViewById(R.id.booksectionviewpager);
        pager.setCurrentItem(BookContentActivity.fragmentTitlesList.indexOf(activity.getString(R.string.revision_chapter)));
        return filledTab(activity, R.id.revisionSetRecyclerView);
    }

    /** The row of a list that shows the given text (a chapter read again fills its tabs 250 ms after its details come). */
    private static View rowWith(RecyclerView list, String text) {
        Pump.until("a row showing " + text, () -> {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            layout(list);
            return find(list, text) != null;
        });
        View row = find(list, text);
        while (row.getParent() != list) row = (View) row.getParent();
        return row;
    }

    /** The titles a revision list shows, one a line. */
    private static String titles(RecyclerView sets) {
        layout(sets);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < sets.getChildCount(); i++) {
            shown.append(((TextView) sets.getChildAt(i).findViewById(R.id.revisionTitleTxt)).getText()).append('\n');
        }
        return shown.toString();
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    /** A tab's list once it shows rows (the tabs are filled 250 ms after they are built). */
    private static RecyclerView filledTab(BookContentActivity activity, int list) {
        Pump.until("the tab's rows", () -> {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            RecyclerView rows = activity.findViewById(list);
            return rows != null && rows.getChildCount() > 0;
        });
        return activity.findViewById(list);
    }

    private static void clickRowWith(View view, String text) {
        View found = find(view, text);
        while (!found.hasOnClickListeners()) found = (View) found.getParent();
        found.performClick();
    }

    /** Taps the action of the row that shows the given title. */
    private static void clickIn(View list, String title, String action) {
        View row = find(list, title);
        while (find(row, action) == null) row = (View) row.getParent();
        find(row, action).performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) all.append(texts(group.getChildAt(i)));
        }
        return all.toString();
    }
}
