/*
 * Feeds fixture JSON from StandinServer.fixture through the static WSResponseParser methods and
 * checks the models they fill. Chapters are read in two steps: parseChapterList builds the
 * chapters from an array under chapters, then processChapterDetails fills one chapter's notes,
 * quizzes and web links from an array under results. For that reason the test rewraps the
 * fixture's arrays under those keys. parseQuizDetails fills the quiz it is given and returns a
 * success flag.
 */
package com.android.wslibrary.processing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.wslibrary.models.QuizQuestion;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderBookChapter;
import com.android.wslibrary.models.WonderQuiz;
import com.mellevo.wonderpublish.standin.StandinServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The parsing the library and store screens rest on: book records, a book's chapters with their
 * resources, and quiz questions, read from the stand-in server's fixture data.
 */
@RunWith(RobolectricTestRunner.class)
public class WSResponseParserTest {

    @Test
    public void booksAreReadWithTheirPricesAndTheWholeRecordKept() throws Exception {
        // The fixture holds two books in order, physics first.
        List<WonderBook> books = WSResponseParser.parseBookList(new JSONObject(StandinServer.fixture("library.json")));

        assertEquals(2, books.size());
        WonderBook physics = books.get(0);
        assertEquals("101", physics.getID());
        assertEquals("Physics Class 11", physics.getTitle());
        // The offer price comes back as text, not as a number.
        assertEquals("299", physics.getOfferPrice());
        // the record travels in the ISBN field; the expiry date is read back from it
        assertEquals("2099-12-31 23:59:59", new JSONObject(physics.getISBN()).getString("expiryDate"));
        // An object without the expected fields yields null, not an empty list.
        assertNull(WSResponseParser.parseBookList(new JSONObject()));
    }

    @Test
    public void eachChapterKeepsItsOwnResources() throws Exception {
        JSONObject bundle = new JSONObject(StandinServer.fixture("chapters-101.json"));
        WonderBook book = new WonderBook("101", "Physics Class 11", "");
        List<WonderBookChapter> chapters = WSResponseParser.parseChapterList(book,
                new JSONObject().put("chapters", bundle.getJSONArray("chaptersList")));
        JSONArray details = bundle.getJSONArray("jsonChapterDetails");
        // Details are matched to chapters by index, so jsonChapterDetails must list chapters in
        // the same order as chaptersList.
        for (int i = 0; i < chapters.size(); i++) {
            WSResponseParser.processChapterDetails(book, chapters.get(i),
                    new JSONObject().put("results", details.getJSONObject(i).getJSONArray("defaultResources")));
        }

        WonderBookChapter first = chapters.get(0), second = chapters.get(1);
        assertEquals("11", first.getID());
        assertEquals(1, first.getNotes().size());
        assertEquals("501", first.getNotes().get(0).getID());
        // Besides its one note, the first chapter has two quizzes and two web references; the
        // second chapter's ids show that resources are not shared between chapters.
        assertEquals(2, first.getQuizList().size());
        assertEquals(2, first.getAllWebRef().size());
        assertEquals("505", second.getNotes().get(0).getID());
        assertEquals("507", second.getQuizList().get(0).getID());
    }

    @Test
    public void theCorrectOptionIsTheFirstAnswerMarkedYes() throws Exception {
        WonderQuiz quiz = new WonderQuiz("503", "Multiple Choice Questions");

        // Returns true on success and adds the parsed questions to the quiz passed in.
        assertTrue(WSResponseParser.parseQuizDetails(quiz, new JSONObject(StandinServer.fixture("quiz-503.json"))));

        List<QuizQuestion> questions = quiz.getChallenges();
        assertEquals(3, questions.size());
        QuizQuestion first = questions.get(0);
        assertEquals("9001", first.getId());
        // Positions count from 1 in the fixture's order.
        assertEquals(1, first.getPosition());
        assertEquals("20 m/s", first.getPrimaryLabel());
        // The explanation text is what getSelectedValue returns.
        assertEquals("Speed = distance / time = 100 / 5 = 20 m/s.", first.getSelectedValue());
        // The correct answer also appears as the second entry of the tags array.
        assertEquals("20 m/s", first.getTags()[1]);
        assertEquals(2, questions.get(1).getPosition());
    }
}
