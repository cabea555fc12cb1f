package com.mellevo.wonderpublish.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.wslibrary.LibraryTestSupport;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.prefs.WonderPrefs;
import com.android.wslibrary.processing.WSResponseParser;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * E2: a chapter of an owned book opened from its chapter list shows its resources on the All tab,
 * and its notes open in the reader. E7: a web link the user adds to the chapter is listed, and deleted again.
 */
@RunWith(RobolectricTestRunner.class)
public class BookContentTest {

    @Rule
    public final StandinServer standin = new StandinServer();

    private WonderBook book;

    @Before
    public void signedInWithTheLibrary() throws Exception {
        WonderPrefs prefs = WonderPrefs.getInstance(LibraryTestSupport.start());
        prefs.setAccessToken("tok_0123456789abcdef");
        prefs.setUserId("1");
        try (InputStream in = getClass().getResourceAsStream("/standin/library.json")) {
            book = WSResponseParser.parseBookList(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))).get(0);
        }
    }

    /** As the chapter list opens a chapter of the book; waits for its tabs. */
    private BookContentActivity open(int chapter, String name, String id) {
        WonderPublishApplication.isActive = false;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookContentActivity.class);
        intent.putExtra("library book", book);
        intent.putExtra("selectedChapter", chapter);
        intent.putExtra("chapterName", name);
        intent.putExtra("chapterId", id);
        intent.putExtra("chapterUpdated", false);
        intent.putExtra("toScreen", "");
        BookContentActivity activity = Robolectric.buildActivity(BookContentActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.booksectionviewpager);
        Pump.until("tabs built", () -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        return activity;
    }

    @Test
    public void chapterShowsItsResourcesOnTheAllTab() {
        BookContentActivity activity = open(0, "Motion in a Straight Line", "11");
        Pump.until("all tab filled", () -> {
            // the tabs are filled 250 ms after they are built
            org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            RecyclerView list = activity.findViewById(R.id.newsFeedRecyclerView);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
        RecyclerView list = activity.findViewById(R.id.newsFeedRecyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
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

    @Test
    public void aWebLinkAddedToTheChapterIsListedAndDeletedAgain() {
        standin.answer("motion-graphs", new StandinServer.Answer(200, "text/html",
                "<html><head><title>Motion Graphs Explained</title></head><body></body></html>".getBytes(StandardCharsets.UTF_8)));
        BookContentActivity activity = open(1, "Laws of Motion", "12");
        ViewPager pager = activity.findViewById(R.id.booksectionviewpager);
        Pump.until("the solutions tab", () -> BookContentActivity.fragmentTitlesList.contains(activity.getString(R.string.solutions_chapter))
                && activity.findViewById(R.id.addweblinkemptybtn) != null);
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

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    private static void clickRowWith(View view, String text) {
        View found = find(view, text);
        while (!found.hasOnClickListeners()) found = (View) found.getParent();
        found.performClick();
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
