/*
 * Runs the revision screens under Robolectric against a JUnit-rule test server that records each
 * request and can be told what to answer. Each test builds real activities from the intents the
 * app sends, and waits with Pump.until for the asynchronous answers. It then checks what reached
 * the server, what was shown, and the intents passed on. Chapters are reached as the library
 * reaches them: chapterFromList expands a chapter in the book's chapter list and taps one of its
 * items, and revisionTab switches the opened chapter to its Revision tab and waits for it to fill.
 * The @Before method stores a token and user id for every test. The web flash-card page's URL
 * depends on that token.
 */
package com.mellevo.wonderpublish.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.wslibrary.LibraryTestSupport;
import com.android.wslibrary.prefs.WonderPrefs;
import com.android.wslibrary.processing.WSResponseParser;
import com.google.android.material.textfield.TextInputLayout;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.standin.Pump;
import com.mellevo.wonderpublish.standin.StandinServer;
import com.mellevo.wonderpublish.views.adapters.AddRevisionListAdapter;
import com.mellevo.wonderpublish.views.adapters.RevisionListAdapter;
import com.mellevo.wonderpublish.webinterface.QuizBridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/**
 * The web flash cards open with the user's session; a revision set opened from the chapter's revision tab lists its cards and starts them as
 * flash cards in the card page and as MCQs in the quiz page; a new set is created on the server in two steps, handed back to the tab and
 * read back; a set made with the revision tab's add button is listed when its chapter is opened again from the chapter list.
 */
@RunWith(RobolectricTestRunner.class)
public class RevisionTest {

    /**
     * Rebuilt for each test. Later steps read it back with lastRequest and requests, and answer
     * swaps the reply for one path, so each test sees only its own traffic.
     */
    @Rule
    public final StandinServer standin = new StandinServer();

    /**
     * Runs before every test, so each screen finds a signed-in user. The last test asserts that
     * this same token appears in the page URL.
     */
    @Before
    public void signedIn() {
        WonderPrefs prefs = WonderPrefs.getInstance(LibraryTestSupport.start());
        prefs.setAccessToken("tok_0123456789abcdef");
        prefs.setUserId("1");
    }

    /**
     * Measures and lays out at an exact 1080 by 4000 size. Without a layout pass a RecyclerView
     * has no child views, and findViewByPosition and getChildAt return nothing. The tall height
     * leaves room for rows further down, such as positions 4 and 5 in the reuse test.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    @Test
    public void aSetListsItsCardsAndStartsThemAsFlashCards() throws Exception {
        // The extras the revision tab sends for the chapter's set.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RevisionActivity.class);
        intent.putExtra("quizId", "506");
        intent.putExtra("type", "Laws of Motion Flash Cards");
        intent.putExtra("title", "Laws of Motion Flash Cards");
        intent.putExtra("chapterName", "Laws of Motion");
        intent.putExtra("resId", "506");
        intent.putExtra("syllabus", "CBSE");
        intent.putExtra("chapterId", "12");
        // setup() takes the activity through create, start and resume, so the flash-card request
        // for the set is already sent here.
        RevisionActivity activity = Robolectric.buildActivity(RevisionActivity.class, intent).setup().get();
        RecyclerView cards = activity.findViewById(R.id.addRevisionRecyclerView);
        // The adapter is only set once the card list has come back, so its presence marks the
        // answer as handled.
        Pump.until("cards listed", () -> cards.getAdapter() != null);
        assertEquals("506", standin.lastRequest("funlearn/getFlashCards").param("resId"));
        // The list holds the set's three cards plus two rows that are not cards, giving 5.
        assertEquals(3 + 2, cards.getAdapter().getItemCount());
        layout(cards);
        cards.findViewById(R.id.flashCards).performClick();
        // getNextStartedActivity removes the intent it returns, so the later wait for the MCQ
        // screen sees only the next start. The flash-card start is read at once because it needs
        // no server round trip.
        Intent flashCards = shadowOf(activity).getNextStartedActivity();
        assertEquals(FlashCardActivity.class.getName(), flashCards.getComponent().getClassName());
        FlashCardActivity cardsScreen = Robolectric.buildActivity(FlashCardActivity.class, flashCards).setup().get();
        WebView page = cardsScreen.findViewById(R.id.flashcardwebview);
        // The card page is built as HTML and loaded through loadDataWithBaseURL. The assertion
        // looks for the cards' JSON, with Inertia as the first term, inside the call that shows
        // them.
        String shown = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(shown.contains("displayFlashCards({\"keyValues\":[{\"term\":\"Inertia\""));

        // As MCQs: each card's definition asks for its term, and the questions are on the quiz page, which hands
        // the answers back as the set's attempt.
        cards.findViewById(R.id.mcqCards).performClick();
        // Starting the MCQs waits on a server answer, so the test polls with peek, which leaves
        // the intent in place for the next line to take.
        Pump.until("the MCQs", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent mcqs = shadowOf(activity).getNextStartedActivity();
        assertEquals(PracticeActivity.class.getName(), mcqs.getComponent().getClassName());
        // One question per card, so the set's three cards give three.
        assertEquals(3, new JSONArray(mcqs.getStringExtra("revision")).length());
        PracticeActivity practice = Robolectric.buildActivity(PracticeActivity.class, mcqs).setup().get();
        ShadowWebView quiz = shadowOf((WebView) practice.findViewById(R.id.qawebview));
        String questions = quiz.getLastLoadDataWithBaseURL().data;
        assertTrue(questions.contains("\"ps\":\"The tendency of a body to keep its state of rest or uniform motion.\""));
        assertTrue(questions.contains("var activityType='MCQ'"));
        // The bridge the page's script would call is fetched from the WebView by its registered
        // name. Calling its methods here stands in for the page's own script.
        QuizBridge bridge = (QuizBridge) quiz.getJavascriptInterface("JSInterface");
        bridge.checkConnection();
        // The first count, 1, is what comes back as correctAnswers in the recorded body.
        bridge.updateRevisionMCQToServer("[{\"id\":\"506-0\",\"userOption\":\"1\"}]", 1, 0, 2, 3, 20, 0);
        Pump.until("the attempt recorded", () -> !standin.requests("api/keyValueRecorder").isEmpty());
        // The recorder request carries its data as a JSON body, not as form parameters.
        JSONObject attempt = new JSONObject(standin.lastRequest("api/keyValueRecorder").body());
        assertEquals("506", attempt.getString("resId"));
        assertEquals(1, attempt.getInt("correctAnswers"));
    }

    @Test
    public void theCardPagesConsoleMessagesLeaveTheScreenOpen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlashCardActivity.class)
                .putExtra("flashcardobject", "{\"keyValues\":[{\"term\":\"Inertia\",\"definition\":\"Resistance to change of motion\"}]}");
        // Only the card JSON is passed in, so the screen opens without asking the server for
        // anything.
        FlashCardActivity screen = Robolectric.buildActivity(FlashCardActivity.class, intent).setup().get();
        WebView page = screen.findViewById(R.id.flashcardwebview);
        // the page is loaded with the base URL "null", the source its console messages name
        assertTrue(shadowOf(page).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage("cards shown", "null", 1, ConsoleMessage.MessageLevel.LOG)));
    }

    @Test
    public void aNewSetIsCreatedItsCardsSentAndReadBack() throws Exception {
        // Seeds chapter 12's stored details with one existing resource, so the new set is saved
        // alongside an entry that is already there.
        WonderPrefs.getInstance(RuntimeEnvironment.getApplication()).setUserChaptersDetails("12",
                "{\"results\":[{\"id\":\"506\",\"grade\":\"11\",\"subject\":\"Physics\",\"bookId\":\"101\",\"level\":\"School\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddRevisionActivity.class);
        intent.putExtra("title", "Forces");
        intent.putExtra("edit", false);
        intent.putExtra("chapterId", "12");
        AddRevisionActivity activity = Robolectric.buildActivity(AddRevisionActivity.class, intent).setup().get();
        RecyclerView rows = activity.findViewById(R.id.addRevisionRecyclerView);
        // The screen opens with one blank row, and this call adds a second, matching the two pairs
        // filled below.
        activity.addRevision();
        layout(rows);
        String[][] pairs = {{"Force", "A push or pull"}, {"Mass", "Amount of matter"}};
        for (int i = 0; i < 2; i++) {
            View row = rows.getLayoutManager().findViewByPosition(i);
            ((TextInputLayout) row.findViewById(R.id.termsEditTxt)).getEditText().setText(pairs[i][0]);
            ((TextInputLayout) row.findViewById(R.id.definitionEditTxt)).getEditText().setText(pairs[i][1]);
        }
        activity.findViewById(R.id.saveButtonFrame).performClick();
        Pump.until("set created", activity::isFinishing);
        // Saving takes two calls. The first, with studySetResId "-1", creates the set. The second
        // sends the cards under the id the server gave back.
        assertEquals(2, standin.requests("api/addKeyValues").size());
        assertEquals("-1", standin.requests("api/addKeyValues").get(0).param("studySetResId"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The created set travels back to the caller as a JSON string in the result's data extra.
        JSONObject created = new JSONObject(shadowOf(activity).getResultIntent().getStringExtra("data"));
        assertEquals("Forces", created.getString("title"));
        // Ties the second request to the set just made: it must name the same resId that was
        // handed back.
        assertEquals(created.getString("resId"), standin.requests("api/addKeyValues").get(1).param("studySetResId"));

        // The new set, opened as the revision tab opens it, lists the cards sent.
        RevisionActivity set = Robolectric.buildActivity(RevisionActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                RevisionActivity.class).putExtra("resId", created.getString("resId")).putExtra("title", "Forces")
                .putExtra("chapterId", "12")).setup().get();
        RecyclerView cards = set.findViewById(R.id.addRevisionRecyclerView);
        Pump.until("cards listed", () -> cards.getAdapter() != null);
        // Two cards sent plus the same two non-card rows as in the first test, giving 4.
        assertEquals(2 + 2, cards.getAdapter().getItemCount());
    }

    /** A new set is handed back, and stored under its id, while the chapter's stored details list no resources yet. */
    @Test
    public void aNewSetIsHandedBackWhenTheChapterStoresNoResourcesYet() throws Exception {
        WonderPrefs prefs = WonderPrefs.getInstance(RuntimeEnvironment.getApplication());
        // An empty results array is the edge case here. The new set must still be stored, as the
        // first and only entry.
        prefs.setUserChaptersDetails("12", "{\"results\":[]}");
        AddRevisionActivity activity = Robolectric.buildActivity(AddRevisionActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                AddRevisionActivity.class).putExtra("title", "Forces").putExtra("chapterId", "12")).setup().get();
        RecyclerView rows = activity.findViewById(R.id.addRevisionRecyclerView);
        activity.addRevision();
        layout(rows);
        for (int i = 0; i < 2; i++) {
            View row = rows.getLayoutManager().findViewByPosition(i);
            ((TextInputLayout) row.findViewById(R.id.termsEditTxt)).getEditText().setText("Term " + i);
            ((TextInputLayout) row.findViewById(R.id.definitionEditTxt)).getEditText().setText("Definition " + i);
        }
        activity.findViewById(R.id.saveButtonFrame).performClick();
        Pump.until("set created", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String resId = new JSONObject(shadowOf(activity).getResultIntent().getStringExtra("data")).getString("resId");
        // The new set's id becomes results[0].id in the stored details. That only holds if the
        // save adds to an array that was empty.
        assertEquals(resId, new JSONObject(prefs.getUserChaptersDetails("12")).getJSONArray("results").getJSONObject(0).getString("id"));
    }

    /** A card typed into a row that then scrolls away and back, and so gets a new holder, is still collected. */
    @Test
    public void aCardTypedBeforeItsRowScrollsAwayIsStillCollected() {
        AddRevisionActivity activity = Robolectric.buildActivity(AddRevisionActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                AddRevisionActivity.class).putExtra("title", "Forces").putExtra("chapterId", "12")).setup().get();
        RecyclerView rows = activity.findViewById(R.id.addRevisionRecyclerView);
        // No addRevision call is made here, so only the opening row is filled, at position 0.
        layout(rows);
        View row = rows.getLayoutManager().findViewByPosition(0);
        ((TextInputLayout) row.findViewById(R.id.termsEditTxt)).getEditText().setText("Force");
        ((TextInputLayout) row.findViewById(R.id.definitionEditTxt)).getEditText().setText("A push or pull");

        AddRevisionListAdapter adapter = (AddRevisionListAdapter) rows.getAdapter();
        // Creating a fresh holder and binding it to position 0 reproduces what the RecyclerView
        // does when a row scrolls back into view.
        RecyclerView.ViewHolder shownAgain = adapter.createViewHolder(rows, 0);
        adapter.bindViewHolder(shownAgain, 0);
        // The map is keyed by field and position, "term0" and "definition0". The text must have
        // been stored when it was typed, not read from a holder that has since been replaced.
        assertEquals("Force", adapter.getTermDefinitionMap().get("term0"));
        assertEquals("A push or pull", adapter.getTermDefinitionMap().get("definition0"));
    }

    /** Cards typed into two rows added to a set are each sent once, after the second row's holder is reused to show the first. */
    @Test
    public void cardsTypedIntoAddedRowsAreSentAfterTheirHoldersAreReused() {
        RevisionActivity activity = Robolectric.buildActivity(RevisionActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                RevisionActivity.class).putExtra("resId", "506").putExtra("title", "Laws of Motion Flash Cards").putExtra("chapterId", "12")).setup().get();
        RecyclerView cards = activity.findViewById(R.id.addRevisionRecyclerView);
        // The set's cards must be listed before rows are added. Otherwise the added rows would sit
        // at other positions.
        Pump.until("cards listed", () -> cards.getAdapter() != null);
        activity.addRevision();
        activity.addRevision();
        layout(cards);
        // the set's three cards are rows 1 to 3, the added ones rows 4 and 5
        String[][] pairs = {{"Force", "A push or pull"}, {"Mass", "Amount of matter"}};
        for (int i = 0; i < 2; i++) {
            // 4 + i addresses the two added rows, positions 4 and 5, which use the Holder variants
            // of the field ids.
            View row = cards.getLayoutManager().findViewByPosition(4 + i);
            ((TextInputLayout) row.findViewById(R.id.termsEditTxtHolder)).getEditText().setText(pairs[i][0]);
            ((TextInputLayout) row.findViewById(R.id.definitionEditTxtHolder)).getEditText().setText(pairs[i][1]);
        }
        // Binds position 5's holder to position 4, as recycling would. Position 4's text must
        // follow the position into that holder, so it shows "Force".
        RecyclerView.ViewHolder reused = cards.findViewHolderForAdapterPosition(5);
        ((RevisionListAdapter) cards.getAdapter()).bindViewHolder(reused, 4);
        assertEquals("Force", ((TextInputLayout) reused.itemView.findViewById(R.id.termsEditTxtHolder)).getEditText().getText().toString());

        activity.findViewById(R.id.saveButtonFrame).performClick();
        Pump.until("cards sent", () -> !standin.requests("api/addKeyValues").isEmpty());
        // noOfItems counts only the typed cards, 2. The set's three existing cards are not sent
        // again, and the rebinding does not duplicate the first card.
        assertEquals("2", standin.lastRequest("api/addKeyValues").param("noOfItems"));
        for (int i = 0; i < 2; i++) {
            assertEquals(pairs[i][0], standin.lastRequest("api/addKeyValues").param("term" + i));
            assertEquals(pairs[i][1], standin.lastRequest("api/addKeyValues").param("definition" + i));
        }
    }

    /** A set made with the Revision tab's add button, in a Chemistry chapter and in a Physics one, is listed when its chapter is opened again. */
    @Test
    public void aSetMadeOnTheRevisionTabIsListedWhenItsChapterIsOpenedAgain() throws Exception {
        // Each row gives the book's index in the library file, the chapter's index in that book,
        // the chapter item tapped to open it, and the set's title.
        String[][] made = {{"1", "0", "Read", "Mole cards"}, {"0", "1", "Revision", "Force cards"}};   // library book, chapter, its item, title
        for (String[] set : made) {
            BookContentActivity chapter = fromChapterList(Integer.parseInt(set[0]), Integer.parseInt(set[1]), set[2]);
            revisionTab(chapter);
            // Uses whichever add control is on screen. The tab shows revisionBtn in one state and
            // the floating button in another.
            View add = chapter.findViewById(R.id.revisionBtn).isShown() ? chapter.findViewById(R.id.revisionBtn) : chapter.findViewById(R.id.addRevisionFab);
            add.performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.titleTxt)).setText(set[3]);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The add dialog's positive button starts the card screen. The same intent is kept so
            // the result can be handed back for it.
            Intent adding = shadowOf(chapter).getNextStartedActivity();
            AddRevisionActivity cards = Robolectric.buildActivity(AddRevisionActivity.class, adding).setup().get();
            RecyclerView rows = cards.findViewById(R.id.addRevisionRecyclerView);
            cards.addRevision();
            layout(rows);
            for (int i = 0; i < 2; i++) {
                ((TextInputLayout) rows.getChildAt(i).findViewById(R.id.termsEditTxt)).getEditText().setText("Term " + i);
                ((TextInputLayout) rows.getChildAt(i).findViewById(R.id.definitionEditTxt)).getEditText().setText("Definition " + i);
            }
            cards.findViewById(R.id.saveButtonFrame).performClick();
            Pump.until("set created", cards::isFinishing);
            // Hands the card screen's result to the chapter as the system would. This is how the
            // Revision tab learns of the new set before the chapter is closed.
            shadowOf(chapter).receiveResult(adding, shadowOf(cards).getResultCode(), shadowOf(cards).getResultIntent());
            chapter.onBackPressed();
        }
        for (String[] set : made) {
            // Each chapter is reopened through its Revision item, whatever item was used to make
            // the set, so the listing cannot depend on the first route.
            RecyclerView sets = revisionTab(fromChapterList(Integer.parseInt(set[0]), Integer.parseInt(set[1]), "Revision"));
            Pump.until(set[3] + " listed", () -> {
                // Lays out again on every poll, because the list may fill after the first layout
                // and unlaid rows have no views to search.
                layout(sets);
                return OldHomeTestSupport.shows(sets, set[3]);
            });
        }
    }

    /** The revision tab's MCQ card, answered with no results array, says no MCQs were found. */
    @Test
    public void theMcqCardWithNoResultsSaysNoneWereFound() throws Exception {
        BookContentActivity chapter = fromChapterList(1, 0, "Read");
        revisionTab(chapter);
        // Sends an empty object with no results array, which the tab must treat as no questions.
        standin.answer("api/getFlashCardAsMCQQuestions", "{}");
        chapter.findViewById(R.id.mcqCards).performClick();
        // The toast only appears after the answer arrives, so its text is polled, not checked
        // once.
        Pump.until("the answer", () -> "No MCQs were found".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The revision tab's flash card card, tapped once, opens the chapter's flash cards. */
    @Test
    public void theFlashCardCardOpensTheCardsOnTheFirstTap() throws Exception {
        // The controller is kept, not just the activity, so the test can close the chapter at the
        // end.
        ActivityController<BookContentActivity> screen = chapterFromList(0, 1, "Revision");
        BookContentActivity chapter = screen.get();
        revisionTab(chapter);
        chapter.findViewById(R.id.flashCards).performClick();
        Pump.until("the flash cards", () -> shadowOf(chapter).peekNextStartedActivity() != null);
        Intent flashCards = shadowOf(chapter).getNextStartedActivity();
        assertEquals(FlashCardActivity.class.getName(), flashCards.getComponent().getClassName());
        // The flash-card intent carries the cards as JSON, and at least one key/value entry must
        // be present.
        assertTrue(new JSONObject(flashCards.getStringExtra("flashcardobject")).getJSONArray("keyValues").length() > 0);
        // closed, so that its revision list, which the tab keeps for all chapters, goes with it
        screen.pause().stop().destroy();
    }

    /** A chapter of a book opened from the book's chapter list at one of its items, as the library opens an owned book. */
    private static BookContentActivity fromChapterList(int book, int index, String item) throws Exception {
        // Returns just the resumed activity for tests that do not need to drive its lifecycle.
        return chapterFromList(book, index, item).get();
    }

    private static ActivityController<BookContentActivity> chapterFromList(int book, int index, String item) throws Exception {
        // This static flag is reset before every opening, so each chapter opening starts from the
        // same value.
        WonderPublishApplication.isActive = false;
        // The library file is read from the test resources as UTF-8 and parsed with the same
        // parser the app uses. The book is then picked by its index in that list.
        String library = new String(RevisionTest.class.getResourceAsStream("/standin/library.json").readAllBytes(), StandardCharsets.UTF_8);
        NewChaptersListActivity list = Robolectric.buildActivity(NewChaptersListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                NewChaptersListActivity.class).putExtra("library book", WSResponseParser.parseBookList(new JSONObject(library)).get(book))).setup().get();
        RecyclerView chapters = list.findViewById(R.id.expandableChapterRecycler);
        // Waits until the list holds more chapters than the index, so the row to tap exists.
        Pump.until("chapters listed", () -> chapters.getAdapter() != null && chapters.getAdapter().getItemCount() > index);
        layout(chapters);
        // Tapping the chapter's group row expands it, and only then is its item list filled.
        chapters.getChildAt(index).findViewById(R.id.groupLayout).performClick();
        RecyclerView items = chapters.getChildAt(index).findViewById(R.id.chapterItemsRecycler);
        Pump.until(item + " listed", () -> {
            layout(chapters);
            return OldHomeTestSupport.shows(items, item);
        });
        // Taps each item row whose text matches. Normally that is one row, and the tap starts the
        // chapter screen.
        for (int i = 0; i < items.getChildCount(); i++) {
            if (OldHomeTestSupport.shows(items.getChildAt(i), item)) AddResourceTest.tap(items, items.getChildAt(i));
        }
        // The chapter is built from the intent the list started. It is returned as a controller
        // with setup() already run, so callers choose whether to keep the lifecycle handle.
        return Robolectric.buildActivity(BookContentActivity.class, OldHomeTestSupport.nextScreen(list)).setup();
    }

    /** The chapter's Revision tab, once it is filled (the tabs are filled 250 ms after they are built). */
    private static RecyclerView revisionTab(BookContentActivity chapter) {
        ViewPager pager = chapter.findViewById(R.id.booksectionviewpager);
        // The pager's adapter and its pages appear after the chapter has loaded, so the tab cannot
        // be selected before then.
        Pump.until("tabs built", () -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        // The tab is found by its title's position in BookContentActivity.fragmentTitlesList, a
        // static list, not by a fixed index.
        pager.setCurrentItem(BookContentActivity.fragmentTitlesList.indexOf(chapter.getString(R.string.revision_chapter)));
        Pump.until("the revision tab filled", () -> {
            // Advances the main looper 100 ms on each poll, so the 250 ms delay before the tabs
            // are filled has passed after three polls.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            RecyclerView sets = chapter.findViewById(R.id.revisionSetRecyclerView);
            // The tab counts as filled either when it shows its empty layout with the add control,
            // or when its set list has an adapter.
            return sets != null && (chapter.findViewById(R.id.addRevisionLayout).isShown() || sets.getAdapter() != null);
        });
        return chapter.findViewById(R.id.revisionSetRecyclerView);
    }

    @Test
    public void theWebFlashCardsOpenForTheSignedInUser() {
        // Built with no intent; the page is chosen from the stored session alone.
        WSFlashCardActivity activity = Robolectric.buildActivity(WSFlashCardActivity.class).setup().get();
        // The connectivity broadcast the system gives a new receiver.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the queued broadcast delivery, so the receiver reacts before the URL is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        WebView page = activity.findViewById(R.id.webView);
        // The URL carries the token stored in signedIn and the android app type as query
        // parameters.
        assertEquals("https://api.example.com/resources/flashCardHome?tokenId=tok_0123456789abcdef&appType=android", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void returningToTheWebFlashCardsKeepsTheLoadedPage() {
        // The connectivity broadcast the system keeps and gives each receiver as it registers.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        ActivityController<WSFlashCardActivity> screen = Robolectric.buildActivity(WSFlashCardActivity.class).setup();
        WebView page = screen.get().findViewById(R.id.webView);
        // the first load ends
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        // Pausing and resuming stands in for leaving and returning. The bar staying gone shows the
        // resume did not start a new load.
        screen.pause().resume();
        assertEquals(View.GONE, screen.get().findViewById(R.id.progressBar).getVisibility());
    }
}
