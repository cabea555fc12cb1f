/*
 * Turns JSON responses from the server into the app's model objects: book lists and details,
 * chapter lists, per-chapter resources, quiz questions, and the id/title lookups used when
 * creating a practice test. Every method is static and the class keeps no per-call state;
 * getJsonArray is the shared step that pulls the array stored under "results", "books" or
 * "chapters". processChapterDetailsResponse reads each resource's resType and hands it to a
 * private builder that attaches a quiz, note or web reference to the chapter. processQuizDetails
 * fills a WonderQuiz with its questions, and processTestCreateResponse builds a quiz and then runs
 * it through processQuizDetails. An element that fails to parse is logged and skipped, so callers
 * get whatever parsed.
 */
package com.mellevo.wonderpublish.views;

import android.util.Log;

import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderBookChapter;
import com.android.wslibrary.models.WonderNotes;
import com.android.wslibrary.models.WonderQuiz;
import com.android.wslibrary.models.WonderWebReference;
import com.android.wslibrary.models.QuizQuestion;
import com.android.wslibrary.models.WonderSectionItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerResponseProcessingEngine {

    private static final String LOG_TAG = ServerResponseProcessingEngine.class.getSimpleName();
    /**
     * Guards every per-element log call in this class; while it is false, nothing parsed is logged
     * except JSON errors.
     */
    private static final Boolean enableDebugLogs = false;
    private static final String RESPONSE_KEY_RESULTS = "results";
    private static final String RESPONSE_KEY_CHAPTERS = "chapters";
    private static final String RESPONSE_KEY_BOOKS = "books";

    /**
     * The resType strings the dispatch in processChapterDetailsResponse and the question parsing
     * in processQuizDetails compare against; matching is exact and case-sensitive, so any other
     * text is ignored.
     */
    public static final String CHAPTER_RESOURCE_TYPE_QUIZ_MCQ = "Multiple Choice Questions";
    public static final String CHAPTER_RESOURCE_TYPE_QUIZ_FITB = "Fill in the blanks";
    public static final String CHAPTER_RESOURCE_TYPE_QUIZ_MTA = "Match the answers";
    public static final String CHAPTER_RESOURCE_TYPE_FLASH_CARDS = "Flash cards";
    public static final String CHAPTER_RESOURCE_TYPE_NOTES = "Notes";
    public static final String CHAPTER_RESOURCE_TYPE_VIDEO_REF = "Reference Videos";
    public static final String CHAPTER_RESOURCE_TYPE_WEB_REF = "Reference Web Links";
    public static final String CHAPTER_RESOURCE_TYPE_KEY_VALUE = "KeyValues";
    public static final String CHAPTER_RESOURCE_TYPE_QA = "QA";

    public static int ansPos=0;

    /**
     * Always reads the "results" array; key names a field inside each element, not the array to
     * read. A null or empty response, or no "results", gives an empty list rather than null.
     */
    public static List<String> extractArrayInResponse(JSONObject response, String key) {
        List<String> responseList = new ArrayList<String>();
        if (response == null || response.length() == 0) {
            return responseList;
        }
        JSONArray n;
        n = getJsonArray(response, RESPONSE_KEY_RESULTS);
        if (n == null) {
            return responseList;
        }
        for (int i = 0; i < n.length(); i++) {
            try {
                JSONObject book = n.getJSONObject(i);
                if (enableDebugLogs) Log.e(LOG_TAG, "BookList: " + book.toString());
                // optString returns an empty string for a missing field, so every parsed element
                // adds one entry and the list keeps the array's order.
                String value = book.optString(key);
                responseList.add(value);
            } catch (JSONException e) {
                // An element that is not a JSON object lands here and is skipped, so the list can
                // be shorter than the array.
                Log.e(LOG_TAG, "JSONException", e);
            }
        }
        return responseList;
    }

    /**
     * Builds an id to title map from the "results" array. Repeated ids overwrite earlier entries,
     * so the last title wins, and elements with no id field all share the empty-string key.
     */
    private final static Map<String, String> getIdTitleMaps(final JSONObject jsonObject,
                                                            final String idKey,
                                                            final String keyTitle) {
        final Map<String, String> resultMap = new HashMap<>();

        if (jsonObject == null || jsonObject.length() == 0) {
            return resultMap;
        }

        final JSONArray jsonArray = getJsonArray(jsonObject, RESPONSE_KEY_RESULTS);
        if (jsonArray == null) {
            return resultMap;
        }

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                final JSONObject book = jsonArray.getJSONObject(i);
                if (enableDebugLogs) Log.e(LOG_TAG, "BookList: " + book.toString());
                final String id = book.optString(idKey);
                final String title = book.optString(keyTitle);
                resultMap.put(id, title);
            } catch (final JSONException e) {
                Log.e(LOG_TAG, "JSONException", e);
            }
        }
        return resultMap;
    }

    /**
     * Returns null both when the key is absent or holds JSON null (isNull covers both) and when
     * the value is not an array (the JSONException is logged), so callers only need to check for
     * null. jsonObject itself must be non-null.
     */
    public final static JSONArray getJsonArray(final JSONObject jsonObject,
                                               final String key){

        JSONArray jsonArray = null;
        try {
            if(jsonObject.isNull(key)){
                return jsonArray;
            }

            jsonArray  = jsonObject.getJSONArray(key);
        } catch (final JSONException e) {
            Log.e(LOG_TAG, "JSONException", e);
        }
        return jsonArray;
    }

    /**
     * Groups chapters by the first entry of the bookIDkey array. Chapters keep response order
     * within each book. An entry whose array is missing or not an array is logged and skipped.
     */
    private static final Map<String, List<WonderSectionItem>> getTestChapters(final JSONObject jsonObject,
                                                                  final String idKey,
                                                                  final String keyTitle,
                                                                  final String bookIDkey) {
        // Worked example: elements {id 1, name A, bookId [7]} and {id 2, name B, bookId [7]} give
        // {"7": [A with id 1, B with id 2]}.
        Map<String, List<WonderSectionItem>> resultMap = new HashMap<>();

        if (jsonObject == null || jsonObject.length() == 0) {
            return resultMap;
        }

        JSONArray jsonArray;
        jsonArray = getJsonArray(jsonObject, RESPONSE_KEY_RESULTS);
        if (jsonArray == null) {
            return resultMap;
        }

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                final JSONObject book = jsonArray.getJSONObject(i);
                // An empty bookId array makes getString(0) throw, which skips that chapter. Only
                // the first book id is used, so a chapter listed under several books is filed
                // under the first one alone.
                String bkIdAr = book.getJSONArray(bookIDkey).getString(0);
                final String id = book.optString(idKey);
                final String title = book.optString(keyTitle);

                // Both branches build the same WonderSectionItem; they differ only in whether the
                // book's list already exists or must be created and stored.
                if(resultMap.containsKey(bkIdAr)) {
                    List<WonderSectionItem> book_chapters = resultMap.get(bkIdAr);
                    WonderSectionItem chLst = new WonderSectionItem();
                    chLst.setName(title);
                    chLst.setId(id);
                    book_chapters.add(chLst);
                    resultMap.put(bkIdAr, book_chapters);
                }else{
                    List<WonderSectionItem> book_chapters = new ArrayList<>();
                    WonderSectionItem chLst = new WonderSectionItem();
                    chLst.setName(title);
                    chLst.setId(id);
                    book_chapters.add(chLst);
                    resultMap.put(bkIdAr, book_chapters);
                }
            } catch (final JSONException e) {
                Log.e(LOG_TAG, "JSONException", e);
            }
        }

        return resultMap;
    }

    /**
     * Process the book details response, and update information in WonderBook.
     *
     * @param book WonderBook instance to be updated
     * @param response Json response from the server
     */
    public final static void processBookDetailsResponse(WonderBook book, JSONObject response) {
        // Must be given non-null book and response; unlike the list methods there is no
        // empty-response guard here.
        if (enableDebugLogs) Log.e(LOG_TAG, "BookDetails: " + response.toString());

        // A missing "bookDesc" gives an empty description, not null.
        String desc = response.optString("bookDesc");

        book.setDescription(desc);

        try {
            // If "publisher" is missing or not an object, the JSONException skips both
            // setPublisher and setChaptersPrice, leaving them unchanged; otherwise the chapters
            // price is set to the text of an empty JSON array, "[]".
            JSONObject pub = response.getJSONObject("publisher");
            book.setPublisher(pub);
            JSONArray pr = new JSONArray();
            book.setChaptersPrice(pr.toString());
        } catch (JSONException e) {
            Log.e(LOG_TAG, "JSONException", e);
        }
    }

    /**
     * Processes the book list response, and create a list of WonderBooks from the JSON response.
     *
     * @param response Json response from the server
     * @return List of WonderBook instances
     */
    public final static List<WonderBook> processBookListResponse(JSONObject response) {
        // Returns null, not an empty list, for a null or empty response or a missing "books"
        // array; an empty "books" array gives an empty list, so callers must handle both.
        if (response == null || response.length() == 0) {
            return null;
        }

        List<WonderBook> bookList = new ArrayList<>(0);
        JSONArray n;

        n = getJsonArray(response, RESPONSE_KEY_BOOKS);
        if (n == null) {
            return null;
        }

        for (int i = 0; i < n.length(); i++) {
            try {
                JSONObject book = n.getJSONObject(i);
                if (enableDebugLogs) Log.e(LOG_TAG, "BookList: " + book.toString());

                String bookID = book.optString("id");
                String bookTitle = book.optString("title");
                String publisher = book.optString("publisher");

                WonderBook w = new WonderBook(bookID, bookTitle, publisher);
                w.setSubjectYear(book.optString("subjectyear"));
                w.setDisplayImage(book.optString("coverImage"));
                w.setListPrice(book.optString("listPrice"));
                w.setStoreRating(book.optString("rating"));
                w.setOfferPrice(book.optString("offerPrice"));

                // bookType and price are set only when the keys are present, so a book without
                // them keeps whatever WonderBook holds by default instead of an empty string.
                if (book.has("bookType")) {
                    w.setBookType(book.optString("bookType"));
                }
                if (book.has("price")) {
                    w.setPrice(book.optString("price"));
                }
                bookList.add(w);

            } catch (JSONException e) {
                Log.e(LOG_TAG, "JSONException", e);
            }
        }
        return bookList;
    }

    /**
     * The method parses the response from the server, and parses the JSON document contained in
     * the response into the corresponding data types, and assigns them to the respective objects
     * within the software
     * @param book WonderBook which the chapter belongs to
     * @param chapter WonderBookChapter which is to be processed
     * @param response Json response from the server
     */
    public final static void processChapterDetailsResponse(WonderBook book,
                                                             WonderBookChapter chapter,
                                                             JSONObject response) {
        List<WonderBookChapter> chapterList = new ArrayList<>(0);
        JSONArray n;
        // The "results" array holds one resource per element. The chapter is filled in place
        // through the private builders and nothing is returned.
        n = getJsonArray(response, RESPONSE_KEY_RESULTS);

        if (n == null) {
            return;
        }

        for (int i = 0; i < n.length(); i++) {
            try {
                JSONObject resource = n.getJSONObject(i);
                if (enableDebugLogs) Log.e(LOG_TAG, "ChapterDetails: " + resource.toString());

                // optString never returns null, so the String switch below cannot throw on a
                // missing resType; an empty or unknown type falls to the default and the resource
                // is dropped.
                String resType = resource.optString("resType");
                switch (resType) {

                    case ServerResponseProcessingEngine.CHAPTER_RESOURCE_TYPE_FLASH_CARDS:
                        processFlashCardJson(book, chapter, resource);
                        break;

                    case ServerResponseProcessingEngine.CHAPTER_RESOURCE_TYPE_NOTES:
                        processNotesJson(book, chapter, resource);
                        break;

                    // All four quiz-like types share processQuizJson, so they are told apart later
                    // only by the type stored on the WonderQuiz.
                    case ServerResponseProcessingEngine.CHAPTER_RESOURCE_TYPE_QUIZ_FITB:
                    case ServerResponseProcessingEngine.CHAPTER_RESOURCE_TYPE_QUIZ_MCQ:
                    case ServerResponseProcessingEngine.CHAPTER_RESOURCE_TYPE_QUIZ_MTA:
                    case ServerResponseProcessingEngine.CHAPTER_RESOURCE_TYPE_QA:
                        processQuizJson(book, chapter, resource);
                        break;

                    // Video and web links both become WonderWebReference entries; their resType is
                    // kept on the object.
                    case ServerResponseProcessingEngine.CHAPTER_RESOURCE_TYPE_VIDEO_REF:
                    case ServerResponseProcessingEngine.CHAPTER_RESOURCE_TYPE_WEB_REF:
                        processWebRefJson(book, chapter, resource);
                        break;

                    default:
                        break;
                }
            } catch (JSONException e) {
                Log.e(LOG_TAG, "JSONException", e);
            }
        }
    }

    /**
     * Processes the chapter list response and adds the chapters to the book.
     *
     * @param book WonderBook which the chapter belongs to
     * @param response Json response from the server
     * @return List of WonderBookChapter instances
     */
    public final static List<WonderBookChapter> processChapterListResponse(WonderBook book, JSONObject response) {

        // Each chapter is both appended to the returned list and passed to book.addChapter, so the
        // book and the caller see the same instances in response order.
        List<WonderBookChapter> chapterList = new ArrayList<>(0);
        JSONArray n;
        n = getJsonArray(response, RESPONSE_KEY_CHAPTERS);
        // A missing "chapters" array returns null rather than an empty list; the book is left
        // untouched.
        if (n == null) {
            return null;
        }

        for (int i = 0; i < n.length(); i++) {
            try {
                JSONObject resource = n.getJSONObject(i);
                if (enableDebugLogs) Log.e(LOG_TAG, "ChapterList: " + resource.toString());

                String chapterID = resource.optString("chapterId");
                String chapterTitle = resource.optString("name");

                // The chapter is keyed by the book's own id, not by anything in the element, so
                // the book must already have its id set.
                WonderBookChapter w = new WonderBookChapter(book.getID(), chapterID, chapterTitle);

                chapterList.add(w);
                book.addChapter(w);
            } catch (JSONException e) {
                Log.e(LOG_TAG, "JSONException", e);
            }
        }
        return chapterList;
    }

    /**
     * Add a flash card object which contains quiz data to the chapter meta data.
     *
     * @param book WonderBook which the chapter belongs to
     * @param chapter WonderBookChapter which is to be processed
     * @param quiz Json response from the server
     */
    private static void processFlashCardJson(WonderBook book, WonderBookChapter chapter, JSONObject quiz) {
        // Flash cards are stored as WonderQuiz entries on the chapter, using the resource's "id"
        // as the quiz id; processQuizJson uses the link instead.
        if (enableDebugLogs) Log.e(LOG_TAG, "Quiz: " + quiz.toString());

        String quizID = quiz.optString("id");
        String quizName = quiz.optString("resName");
        String chapID = quiz.optString("topicId");
        String quizType = quiz.optString("resType");
        // Every '#' is turned into ':', so a time sent as HH#mm#ss is stored as HH:mm:ss.
        String quiz_publish_date = quiz.optString("dateCreated").replaceAll("#", ":");
        String quiz_mode = quiz.optString("quizMode");
        String chapDesc = quiz.optString("chapterDesc");

        WonderQuiz q = new WonderQuiz(quizID, quizType);
        q.setChapId(chapID);
        q.setBookId(book.getID());
        q.setDateCreated(quiz_publish_date);
        q.setQuizMode(quiz_mode);
        q.setQuizName(quizName);
        // Each resource overwrites the chapter description, so after a full details response the
        // chapter holds the description of the last resource that set it.
        chapter.setChapterDesc(chapDesc);
        chapter.addQuiz(q);
    }

    /**
     * Add a notes object to the chapter meta data, as shareable notes when sharing is set.
     *
     * @param book WonderBook which the chapter belongs to
     * @param chapter WonderBookChapter which is to be processed
     * @param n Json response from the server
     */
    private static void processNotesJson(WonderBook book, WonderBookChapter chapter, JSONObject n) {
        if (enableDebugLogs) Log.e(LOG_TAG, "Notes: " + n.toString());

        String noteId = n.optString("id");
        String chapID = n.optString("topicId");
        // The link and date get the same '#' to ':' rewrite as the quiz builders before the note
        // is built.
        String quizLink = n.optString("resLink").replaceAll("#", ":");
        String quizType = n.optString("resType");
        String quiz_link_date = n.optString("dateCreated").replaceAll("#", ":");
        String quiz_name = n.optString("resName");
        String quiz_mode = n.optString("quizMode");
        String chapDesc  = n.optString("chapterDesc");
        String sharing = n.optString("sharing");
        String author = n.optString("creatorname");
        String ebupChapterLink = n.optString("ebupChapterLink");

        WonderNotes note = new WonderNotes(noteId, chapID, quizType, quizLink, quiz_name, chapDesc,ebupChapterLink);

        {
            // Turns the creation timestamp into a local dd.MM.yy date. fmtr reads the server time
            // as UTC, fmtr2 prints it in the device zone with a literal Z, fmtr3 reads that text
            // back in the device zone, and the last formatter prints only the day. Example: 23:30
            // UTC on a device two hours ahead of UTC shows the next day's date.
            DateTimeFormatter fmtr = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZoneUTC();
            DateTimeFormatter fmtr2 = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(DateTimeZone.getDefault());
            String convertedDate = quiz_link_date;
            try {
                convertedDate = fmtr2.print(fmtr.parseDateTime(quiz_link_date));

                DateTimeFormatter fmtr3 = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                DateTime dt = fmtr3.parseDateTime(convertedDate);

                DateTimeFormatter timestamp = DateTimeFormat.forPattern("dd.MM.yy").withZone(DateTimeZone.getDefault());
                convertedDate = timestamp.print(dt);
            } catch (IllegalArgumentException e) {
                Log.e(LOG_TAG, "IllegalArgumentException", e);
            }

            note.setDateCreated(convertedDate);
            note.setDescription(chapDesc);
            note.setFileType(n.optString("fileType"));
            note.setMode(quiz_mode);
            note.setAuthor(author);

            // optString gives "null" for a JSON null and "" for a missing key, so only a
            // null-valued "sharing" field files the note as private; any other value, including an
            // empty one, makes it shareable.
            if(sharing!=null && !sharing.equalsIgnoreCase("null")) {

                note.setSharing(true);
                chapter.addShareableNotes(note);
            } else {
                note.setSharing(false);
                chapter.addNotes(note);
            }
        }
    }

    /**
     * Only the first element of "results" is read, with topicId and topicName as id and title. A
     * missing array returns null; an empty array makes getJSONObject(0) throw, leaving an empty
     * list and the book unchanged.
     */
    public final static List<WonderBookChapter> processPreviewChapterListResponse(WonderBook book, JSONObject response) {
        List<WonderBookChapter> chapterList = new ArrayList<WonderBookChapter>(0);
        JSONArray n;

        n = getJsonArray(response, RESPONSE_KEY_RESULTS);
        if (n == null) {
            return null;
        }

        try {
            JSONObject resource = n.getJSONObject(0);

            String chapterID = resource.optString("topicId");
            String chapterTitle = resource.optString("topicName");
            WonderBookChapter w = new WonderBookChapter(book.getID(), chapterID, chapterTitle);
            chapterList.add(w);
            book.addChapter(w);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "JSONException", e);
        }
        return chapterList;
    }

    /**
     * The method parses the JSON Document contained in the response from the server, into
     * the corresponding data types, and assigns then to the respective objects within the software.
     *
     * @param currentExercise WonderQuiz instance to be updated
     * @param response Json response from the server
     * @return Boolean status of the update operation
     */
    public static Boolean processQuizDetails(WonderQuiz currentExercise, JSONObject response) {
        // True when the quiz is a passage, or when at least one question was added; false also
        // when "results" is missing.
        Boolean returnStatus = false;
        JSONArray n;

        n = getJsonArray(response, RESPONSE_KEY_RESULTS);
        if (n == null) {
            return false;
        }

        Integer isPassageValid = 0;
        // isPassage is compared as text, ignoring case, so both the string "true" and a JSON
        // boolean true count; anything else, including a missing key, gives 0.
        if (response.optString("isPassage", "false").equalsIgnoreCase("true")) {
            isPassageValid = 1;
        }

        String passageText = response.optString("passage", "");  //Passage
        String descText = response.optString("description");  //Description
        descText = Utils.stripHtml(descText);

        currentExercise.setPassageText(passageText);
        currentExercise.setDescriptionText(descText);
        currentExercise.setPassageValid(isPassageValid);
        // The whole "results" array is kept as a string on the quiz before any question is parsed,
        // so it is stored even if every question later fails.
        currentExercise.setQuizJsonString(n.toString());

        if (isPassageValid > 0) {
            returnStatus = true;
        }

        Integer max_choice = WonderQuiz.QUIZ_MCQ_MAX_CHOICES;
        for (int i = 0; i < n.length(); i++) {
            try {
                JSONObject challenge = n.getJSONObject(i);
                // The branch is chosen by the quiz's type, not by anything in the question, so
                // every question in one response is parsed the same way.
                String qName = currentExercise.getQuizType();
                String qID = challenge.optString("id");
                String qPoints = challenge.optString("ps");
                String qDirections = challenge.optString("directions");  // explanation
                qDirections = Utils.stripHtml(qDirections);
                String qSection = challenge.optString("section");  // remark
                qSection = Utils.stripHtml(qSection);
                String mySelectedValue = challenge.optString("answerDescription");

                // Six empty answers are the default; the FITB branch replaces the array with one
                // sized to its answers, and other types fill only index 0.
                String[] answers = new String[6];
                String noteFile = challenge.optString("fileName");

                for (int j = 0; j < 6; j++) {
                    answers[j] = "";
                }

                List<String> choiceList;
                String [] choices;
                String [] fileOption;

                int matchedChoice = -1;

                switch (qName) {

                    case ServerResponseProcessingEngine.CHAPTER_RESOURCE_TYPE_QA:
                    case ServerResponseProcessingEngine.CHAPTER_RESOURCE_TYPE_QUIZ_MCQ:

                        String [] answerOptions =  Utils.extractArrayFromJson(challenge,
                                "op", max_choice);
                        choiceList = new ArrayList<>(Arrays.asList(answerOptions));
                        fileOption =  Utils.extractArrayFromJson(challenge,
                                "fileoption", max_choice);

                        // Picks the first option whose flag "ansN" (N = j + 1) equals exactly
                        // "Yes". Example: ans1 "No", ans2 "Yes" gives matchedChoice 1, so
                        // answers[0] becomes the second option's text.
                        for (int j = 0; j < max_choice; j++) {
                            if (challenge.optString("ans" + (j + 1)).matches("Yes")) {
                                matchedChoice = j;
                                break;
                            }
                        }

                        if (matchedChoice != -1) {
                            // The text option is used only when the first option is neither empty
                            // nor the string "null"; a usable first file option then overrides it,
                            // so a file answer wins over a text answer.
                            if(!choiceList.get(0).matches("") && !choiceList.get(0).matches("null") ) {
                                answers[0] = choiceList.get(matchedChoice);
                            }
                            if(!fileOption[0].matches("") && !fileOption[0].matches("null")){
                                answers[0] = fileOption[matchedChoice];
                            }
                        }
                        break;

                    case ServerResponseProcessingEngine.CHAPTER_RESOURCE_TYPE_QUIZ_FITB:
                        String[] ansArray = Utils.extractArrayFromJson(challenge,
                                "ans", max_choice);

                        //check if values are null(array) or not
                        int count = 0;
                        // Two passes: the first counts entries that are not "null", the second
                        // copies them in order. Example: A, "null", B becomes answers [A, B]; with
                        // no real answers the array is empty.
                        for (int j = 0; j < ansArray.length; j++) {
                            if(!ansArray[j].matches("null")){
                                count++;
                            }
                        }
                        answers = new String[count];
                        count= 0;
                        for (int j = 0; j < ansArray.length; j++) {
                            if(!ansArray[j].matches("null")){
                                answers[count] = ansArray[j];
                                count++;
                            }
                        }
                        fileOption = new String[0];
                        choiceList = null;
                        break;

                    case ServerResponseProcessingEngine.CHAPTER_RESOURCE_TYPE_QUIZ_MTA:
                        choiceList = new ArrayList<>(0);
                        // Match-the-answers keeps only "ans1", with its HTML stripped, as the
                        // answer; choices stay empty and only the file options are read.
                        answers[0] = challenge.optString("ans"+1);
                        answers[0]=Utils.stripHtml(answers[0]);

                        fileOption = Utils.extractArrayFromJson(challenge,
                                "fileoption", max_choice);
                        break;

                    // Any other quiz type adds the question with the six empty answers and no
                    // choices.
                    default:
                        fileOption = new String[0];
                        choiceList = null;
                        break;
                }

                // choiceList is null for FITB and unknown types, which becomes an empty choices
                // array rather than null.
                if (choiceList != null) {
                    choices= choiceList.toArray(new String[choiceList.size()]);
                } else {
                    choices= new String[0];
                }

                QuizQuestion question = new QuizQuestion(qID, qPoints, answers, choices);
                // The preview URL is set to the quiz id, so every question refers back to the quiz
                // it came from.
                question.setPreviewUrl(currentExercise.getID());
                question.setNote(noteFile);

                question.setAnswer(qDirections);  // explanation
                question.setRemark(qSection);   //Remarks
                question.setSelectedValue(mySelectedValue);
                // The file options are passed through setChoices, separately from the text choices
                // given to the constructor.
                question.setChoices(fileOption);
                // The score is the index of the correct option, or -1 when no option was flagged
                // or the type is not MCQ/QA.
                question.setScore(matchedChoice);
                currentExercise.addChallenge(question);
                returnStatus = true;
            } catch (JSONException e) {
                Log.e(LOG_TAG, "JSONException", e);
            }
        }

        return returnStatus;
    }

    /**
     * Add a quiz object which contains quiz data to the chapter meta data.
     * @param book WonderBook which the chapter belongs to
     * @param chapter WonderBookChapter which is to be processed
     * @param quiz Json response from the server
     */
    private static void processQuizJson(WonderBook book, WonderBookChapter chapter, JSONObject quiz) {
        if (enableDebugLogs) Log.e(LOG_TAG, "Quiz: " + quiz.toString());

        String quizLink = quiz.optString("resLink").replaceAll("#", ":");
        String quizName = quiz.optString("resName");
        String chapID = quiz.optString("topicId");
        String quizType = quiz.optString("resType");
        String quizPublishDate = quiz.optString("dateCreated").replaceAll("#", ":");
        String quizMode = quiz.optString("quizMode");
        String chapDesc = quiz.optString("chapterDesc");

        // Quizzes are identified by their resource link after the '#' to ':' rewrite, so that link
        // must be unique within a chapter to tell quizzes apart.
        WonderQuiz q = new WonderQuiz(quizLink, quizType);
        q.setChapId(chapID);
        q.setBookId(book.getID());
        q.setDateCreated(quizPublishDate);
        q.setQuizMode(quizMode);
        q.setQuizName(quizName);
        chapter.setChapterDesc(chapDesc);
        chapter.addQuiz(q);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////                           TEST CREATE API METHODS                              /////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////

    public final static Map<String, String> processTestBookListResponse(JSONObject response) {
        // Returns book id to title for the test-creation book picker; see getIdTitleMaps for how
        // duplicates and empty inputs behave.
        return getIdTitleMaps(response, "bookId", "title");
    }

    public final static Map<String, List<WonderSectionItem>> processTestChapterListResponse(JSONObject response) {
        // Groups chapters under the first id in each element's bookId array, with "id" and "name"
        // as the chapter id and title.
        return getTestChapters(response, "id", "name", "bookId");
    }

    public static List<String> processTestQuizTypesResponse(JSONObject response) {
        // One entry per element of "results", in response order; repeated types are kept, not
        // removed.
        List<String> quiztypes = extractArrayInResponse(response, "resType");
        return quiztypes;
    }

    public static List<String> processTestQuizLevelsResponse(JSONObject response) {
        List<String> quizLevels = extractArrayInResponse(response, "diffLevel");
        return quizLevels;
    }

    public static int processTestNumQuestionsResponse(JSONObject response) {
        // Only the first result's "questions" value is used. No results gives 0; a value that is
        // not a whole number, including an empty one, makes parseInt throw NumberFormatException
        // to the caller.
        List<String> qcount = extractArrayInResponse(response, "questions");
        if (!qcount.isEmpty()) {
            String val = qcount.get(0);
            return Integer.parseInt(val);
        } else {
            return 0;
        }
    }

    public static WonderQuiz processTestCreateResponse(final String type, final JSONObject response) {
        // The same fixed literal is used as quiz id, chapter id and book id, and type serves as
        // both name and quiz type.
        final WonderQuiz practiceTest = new WonderQuiz("0123456789ABCDEF", type);
        practiceTest.setQuizName(type);
        practiceTest.setQuizType(type);
        practiceTest.setChapId("0123456789ABCDEF");
        practiceTest.setBookId("0123456789ABCDEF");
        // The status from processQuizDetails is not checked, so the returned quiz can have no
        // questions when the response had none or none parsed.
        ServerResponseProcessingEngine.processQuizDetails(practiceTest, response);
        return practiceTest;
    }

    private static void processWebRefJson(WonderBook book, WonderBookChapter chapter, JSONObject quiz) {
        if (enableDebugLogs) Log.d(LOG_TAG, "WebLink: " + quiz.toString());

        String quizID = quiz.optString("id");
        String chapID = quiz.optString("topicId");
        // Gets the same '#' to ':' rewrite of link and date as the other resource builders.
        String quizLink = quiz.optString("resLink").replaceAll("#", ":");
        String quizType = quiz.optString("resType");
        String quizLinkDate = quiz.optString("dateCreated").replaceAll("#", ":");
        String quiz_name = quiz.optString("resName");
        String quiz_mode = quiz.optString("quizMode");
        String publisherUrl = quiz.optString("quizMode");
        String isbnID = quiz.optString("quizMode");
        String authorName = quiz.optString("quizMode");
        String description = quiz.optString("quizMode");
        String title = quiz.optString("quizMode");

        // Only id, topicId, resType, resLink, resName, dateCreated and quizMode reach the
        // reference; it is then added to the chapter's web links, for both video and web types.
        WonderWebReference w = new WonderWebReference(quizID, chapID, quizType, quizLink, quiz_name);
        w.setDateCreated(quizLinkDate);
        w.setMode(quiz_mode);

        chapter.addWebRefLink(w);
    }
}
