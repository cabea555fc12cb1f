/*
 * Turns webservice JSON responses into the library's model objects, and into sorted option lists
 * for level, board, grade and subject pickers. Book-list parsing reads a "books" array and fills
 * each WonderBook through fillBookMetadata, which reads cachedBookEntries; callers set that
 * through setCachedBookEntries, and both book-list parsers reset it to null after their loop.
 * Chapter parsing attaches chapters to a book. processChapterDetails then sends each resource
 * record, by its resType, to addNotes, addWebLink or addQuiz, which add models to the chapter;
 * parseQuizDetails later fills a quiz's questions. Most parsers log a bad record and carry on with
 * the next.
 */
package com.android.wslibrary.processing;

import android.util.Log;

import com.android.wslibrary.models.BookInfoModel;
import com.android.wslibrary.models.QuizQuestion;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderBookChapter;
import com.android.wslibrary.models.WonderNotes;
import com.android.wslibrary.models.WonderQuiz;
import com.android.wslibrary.models.WonderWebReference;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is dedicated to processing the webservice's responses and building the library's model objects.
 */
public final class WSResponseParser {

    private static final String LOG_TAG;
    /**
     * Gates every raw-JSON dump to the log; while false, those branches never run.
     */
    private static final Boolean DEBUG_LOGGING;

    /**
     * Volatile because it is written by setCachedBookEntries and read by fillBookMetadata,
     * possibly on different threads; fillBookMetadata copies it to a local so a reset to null
     * cannot change the array during its loop.
     */
    private static volatile JSONArray cachedBookEntries;

    static {
        LOG_TAG = "com.android.wslibrary.c.h";
        DEBUG_LOGGING = false;
    }

    /**
     * Copies every key/value pair of the given map into each element of the array.
     *
     * @param elements the JSON objects to extend.
     * @param params   the values to put into every element.
     * @return a new array holding the extended elements.
     */
    public static JSONArray addRequiredParamsToElements(JSONArray elements, HashMap<String, String> params) {
        // The elements are modified in place, since getJSONObject hands back the object stored in
        // the input array, so the caller's array gains the keys too. An element that is not an
        // object is logged and left out, so the result can be shorter than the input. params must
        // be non-null, because keySet is read before elements is checked. A null or empty elements
        // gives an empty array.
        JSONArray updatedElements = new JSONArray();
        List<String> keys = new ArrayList<>(params.keySet());
        if (elements != null && elements.length() >= 1) {
            for (int i = 0; i < elements.length(); i++) {
                try {
                    JSONObject element = elements.getJSONObject(i);
                    for (int j = 0; j < keys.size(); j++) {
                        // A key the element already has is overwritten with the map's value.
                        element.put(keys.get(j), params.get(keys.get(j)));
                    }
                    updatedElements.put(element);
                } catch (JSONException e) {
                    Log.e("WSProcessingEng", "addRequiredParamsToElements: ", e);
                }
            }
        }
        return updatedElements;
    }

    /**
     * Builds one BookInfoModel per distinct id. The "books" value is read as text and parsed
     * again, so a value sent as a quoted JSON string is accepted.
     */
    public static ArrayList<BookInfoModel> parseBookInfoList(JSONObject jsonObj) {
        JSONArray books = null;
        ArrayList<String> arrayList_bookIds = new ArrayList<>();
        ArrayList<BookInfoModel> arrayList_Books = new ArrayList<>();
        try {
            books = new JSONArray(jsonObj.getString("books"));

            for (int i = 0; i < books.length(); i++) {
                JSONObject c = books.getJSONObject(i);

                // Deduplicates by id, and the first record with a given id wins; the list lookup
                // is linear, so the cost grows with the square of the book count.
                if (!arrayList_bookIds.contains(c.getString("id"))) {
                    arrayList_bookIds.add(c.getString("id"));

                    // id, title, coverImage, publisher and publisherId are required: if one is
                    // missing, getString throws, the catch outside the loop ends parsing, and only
                    // the books built so far are returned.
                    BookInfoModel bookInfoModel = new BookInfoModel();
                    bookInfoModel.setId(c.getString("id"));
                    bookInfoModel.setTitle(c.getString("title"));
                    bookInfoModel.setCoverImage(c.getString("coverImage"));

                    // These optional fields are set only when the key is present, so the model
                    // keeps its defaults otherwise.
                    if (c.has("language")) {
                        bookInfoModel.setLanguage(c.getString("language"));
                    }
                    if (c.has("bookType")) {
                        bookInfoModel.setBookType(c.getString("bookType"));
                    }
                    if (c.has("subject")) {
                        bookInfoModel.setSubject(c.getString("subject"));
                    }
                    if (c.has("listPrice")) {
                        bookInfoModel.setListPrice(c.getString("listPrice"));
                    }
                    if (c.has("offerPrice")) {
                        bookInfoModel.setOfferPrice(c.getString("offerPrice"));
                    }

                    bookInfoModel.setPublisher(c.getString("publisher"));
                    bookInfoModel.setPublisherId(c.getString("publisherId"));

                    arrayList_Books.add(bookInfoModel);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return arrayList_Books;
    }

    /**
     * Collects distinct subjects from rows whose level and syllabus match level and board,
     * ignoring case, and whose grade matches grade. On Android, optString gives the text "null"
     * for a JSON null, so the "null" checks drop nulls as well as blanks.
     */
    public static ArrayList<String> getSubjects(JSONArray jsonArray, String level, String board, String grade) {
        JSONObject jsonObject;
        ArrayList<String> subjects = new ArrayList<String>();
        // The set removes exact duplicates only; "Maths" and "maths" both survive, because the set
        // is case-sensitive.
        Set<String> subjectList = new HashSet<String>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.has("level") && jsonObject.has("syllabus") && jsonObject.has("grade") && jsonObject.has("subject")) {
                    if (!jsonObject.optString("level").equalsIgnoreCase("null") && !jsonObject.optString("level").equalsIgnoreCase("")) {

                        if (jsonObject.optString("level").equalsIgnoreCase(level) && jsonObject.optString("syllabus").equalsIgnoreCase(board)) {

                            if (!jsonObject.optString("syllabus").equalsIgnoreCase("null") && !jsonObject.optString("syllabus").equalsIgnoreCase("")) {

                                if (jsonObject.optString("grade").equalsIgnoreCase(grade)) {

                                    if (!jsonObject.optString("grade").equalsIgnoreCase("null") && !jsonObject.optString("grade").equalsIgnoreCase("")) {
                                        if (!jsonObject.optString("subject").equalsIgnoreCase("null") && !jsonObject.optString("subject").equalsIgnoreCase("")) {
                                            subjectList.add(jsonObject.optString("subject"));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            subjects.addAll(subjectList);
            // Sorts case-sensitively, then puts "All Subjects" first in either branch, e.g.
            // {Physics, Chemistry} becomes [All Subjects, Chemistry, Physics]. A JSONException
            // skips this step and returns an empty list with no header.
            Collections.sort(subjects);

            if (subjects.size() != 0) {
                subjects.add(0, "All Subjects");
            }else if(subjects.size()==0){
                subjects.add(0, "All Subjects");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return subjects;
    }

    /**
     * Collects distinct grades for rows matching level and board, ignoring case, with the same
     * null and blank filtering as getSubjects.
     */
    public static ArrayList<String> getGrades(JSONArray jsonArray, String level, String board) {

        JSONObject jsonObject;
        ArrayList<String> grades = new ArrayList<String>();

        Set<String> gradeSet = new HashSet<String>();

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.has("level") && jsonObject.has("syllabus") && jsonObject.has("grade")) {

                    if (!jsonObject.optString("level").equalsIgnoreCase("null") && !jsonObject.optString("level").equalsIgnoreCase("")) {

                        if (jsonObject.optString("level").equalsIgnoreCase(level) && jsonObject.optString("syllabus").equalsIgnoreCase(board)) {
                            if (!jsonObject.optString("syllabus").equalsIgnoreCase("null") && !jsonObject.optString("syllabus").equalsIgnoreCase("")) {

                                if (!jsonObject.optString("grade").equalsIgnoreCase("") && !jsonObject.optString("grade").equalsIgnoreCase("null")) {
                                    gradeSet.add(jsonObject.optString("grade"));
                                }
                            }
                        }
                    }
                }
            }

            if (level != null) {
                // For level "School", grades are sorted as numbers: {"10","9","11"} becomes 9, 10,
                // 11 rather than the text order "10","11","9". A non-numeric grade throws
                // NumberFormatException, which the JSONException catch does not handle. The int
                // round trip also turns "09" into "9".
                if (level.equalsIgnoreCase("School")) {
                    // Sort Int value
                    ArrayList<Integer> intGrade = new ArrayList<Integer>();
                    for (String s : gradeSet)
                        intGrade.add(Integer.parseInt(s));

                    Collections.sort(intGrade);
                    for (int i = 0; i < intGrade.size(); i++)
                        grades.add(String.valueOf(intGrade.get(i)));
                } else {
                    grades.addAll(gradeSet);
                    Collections.sort(grades);
                }

            } else {
                grades.addAll(gradeSet);
                Collections.sort(grades);
            }

            // Either branch puts "Select Grade" first, so the list always begins with it unless a
            // JSONException was caught.
            if (grades.size() != 0) {
                grades.add(0, "Select Grade");
            }else if(grades.size()==0){
                grades.add(0, "Select Grade");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return grades;
    }

    /**
     * Collects distinct syllabus values ("boards") from rows whose level matches userLevel,
     * ignoring case. The list is sorted case-sensitively and always led by "Select Board", unless
     * a JSONException was caught.
     */
    public static ArrayList<String> getBoards(JSONArray jsonArray, String userLevel) {
        JSONObject jsonObject;
        ArrayList<String> board = new ArrayList<String>();

        Set<String> boardSet = new HashSet<String>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.has("level") && jsonObject.has("syllabus")) {
                    if (!jsonObject.optString("level").equalsIgnoreCase("null") && !jsonObject.optString("level").equalsIgnoreCase("")) {

                        if (jsonObject.optString("level").equalsIgnoreCase(userLevel)) {
                            if (!jsonObject.optString("syllabus").equalsIgnoreCase("") && !jsonObject.optString("syllabus").equalsIgnoreCase("null")) {
                                boardSet.add(jsonObject.optString("syllabus"));
                            }
                        }
                    }
                }
            }

            board.addAll(boardSet);
            Collections.sort(board);
            if (board.size() != 0)
                board.add(0, "Select Board");
            else if(board.size()==0) {
                board.add(0,"Select Board");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return board;
    }

    /**
     * Collects every distinct non-blank, non-"null" level, with no filter.
     */
    public static ArrayList<String> getLevels(JSONArray jsonArray) {
        JSONObject jsonObject;
        ArrayList<String> level = new ArrayList<String>();

        Set<String> levelSet = new HashSet<String>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.has("level")) {
                    if (!jsonObject.optString("level").equalsIgnoreCase("null") && !jsonObject.optString("level").equalsIgnoreCase("")) {
                        levelSet.add(jsonObject.optString("level"));
                    }
                }
            }

            level.addAll(levelSet);
            // Unlike the other pickers, this one sorts ignoring case, and adds its "Select Level"
            // header only when at least one level was found, so the result can be empty.
            Collections.sort(level, String.CASE_INSENSITIVE_ORDER);
            if (level.size() != 0)
                level.add(0, "Select Level");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return level;
    }

    /**
     * JSON adapter utility method which converts JSON to Java bean.
     *
     * @param json - JSON string
     * @param type - Java bean reference
     * @return the generic object of the type mentioned
     */
    public static <T> T fromJson(String json, Type type) {
        // A new Gson instance is made on each call; type may be a generic type such as one from a
        // TypeToken, which is how lists of beans are read.
        return new Gson().fromJson(json, type);
    }

    /**
     * Processes the BookDetailsResponse and uses it to fill up the book.
     *
     * @param b       the book to be filled with response data.
     * @param jsonObj the JSONObject representing the webservice response.
     */
    public static final void processBookDetails(WonderBook b, JSONObject jsonObj) {

        // jsonObj must be non-null: it is used before b is checked and again below.
        if (DEBUG_LOGGING) {
            Log.e(LOG_TAG, "BookDetails: " + jsonObj.toString());
        }

        // A null book is ignored silently, with nothing stored.
        if (b == null) {
            return;
        }

        b.setDescription(jsonObj.optString("bookDesc"));
        // The whole response is kept as text, so later readers can get fields not copied into the
        // model.
        b.setBookDetailsString(jsonObj.toString());

        try {
            // isNull is true both for a missing key and for a JSON null. A publisher that is
            // neither and not an object throws, and that also skips the chaptersPrice step below.
            if (!jsonObj.isNull("publisher")) {
                JSONObject book = jsonObj.getJSONObject("publisher");
                b.setPublisher(book);
            }

            // chaptersPrice is always given valid JSON-array text, "[]" when absent, so readers
            // can parse it without a null check.
            if (!jsonObj.isNull("chaptersPrice")) {
                JSONArray chaptersPriceArray = jsonObj.getJSONArray("chaptersPrice");
                b.setChaptersPrice(chaptersPriceArray.toString());
            } else {
                JSONArray chaptersPriceArray = new JSONArray();
                b.setChaptersPrice(chaptersPriceArray.toString());
            }

        } catch (JSONException e) {
            Log.e(LOG_TAG, "processBookDetailsResponse", e);
        }
    }

    /**
     * Processes the BookListResponse and converts it to a list of basic WonderBook objects.
     *
     * @param jsonObj the JSONObject representing the webservice response.
     * @return a List containing all the basic WonderBook objects created.
     */
    public static final List<WonderBook> parseBookList(JSONObject jsonObj) {

        // A null or empty response returns null, not an empty list, as does a missing or null
        // "books"; a present but empty "books" returns an empty list.
        if (jsonObj == null || jsonObj.length() == 0)
            return null;

        List<WonderBook> bookList = new ArrayList<WonderBook>(0);

        JSONArray results = getOptionalArray(jsonObj, "books");

        if (results == null) {
            return null;
        }

        for (int i = 0; i < results.length(); i++) {
            try {
                JSONObject record = results.getJSONObject(i);
                if (DEBUG_LOGGING) {
                    Log.e(LOG_TAG, "BookList: " + record.toString());
                }
                final String id = record.optString("id");
                final String name = record.optString("title");
                String publisher = record.optString("publisher") != null ? record.optString("publisher") : "";
                WonderBook b;
                b = new WonderBook(id, name, publisher);
                b.setSubjectYear(record.optString("subjectyear"));

                b.setDisplayImage(record.optString("coverImage"));
                b.setListPrice(record.optString("listPrice"));
                b.setStoreRating(record.optString("rating"));
                b.setOfferPrice(record.optString("offerPrice"));
                if (record.has("level")) {
                    b.setLevel(record.optString("level"));
                }
                // Grades, syllabus and subjects come from cachedBookEntries, not from the record,
                // so they are filled only if a cache was set before this call.
                fillBookMetadata(b);

                if (record.has("bookType")) {

                    String bookType = record.optString("bookType");

                    b.setBookType(bookType);
                }
                // Response-level serverTime and testsTaken, with [] as the default, are copied
                // into each record. The whole record text is then stored through setISBN, so each
                // book carries them. This also changes the caller's JSON.
                record.put("serverTime", jsonObj.optString("serverTime"));
                if (jsonObj.has("testsTaken")) {
                    record.put("testsTaken", jsonObj.optJSONArray("testsTaken"));
                } else {
                    record.put("testsTaken", new JSONArray());
                }

                b.setISBN(record.toString());

                // The duplicate check relies on WonderBook's equality. Expiry date and price are
                // set after the add, on the same object that is in the list.
                if (!bookList.contains(b)) {
                    bookList.add(b);
                }

                if(record.has("expiryDate")) {
                    b.setExpiryDate(record.optString("expiryDate"));
                }

                if(record.has("price")) {
                    b.setPrice(record.optString("price"));
                }

            } catch (JSONException e) {
                Log.e(LOG_TAG, "processBookListResponse", e);
            }

        }

        // The cache is reset after every run, so a later book-list parse gets metadata only if
        // setCachedBookEntries is called again.
        cachedBookEntries = null;

        return bookList;
    }

    /**
     * Same parsing as parseBookList, without the level and expiryDate fields; it also appends the
     * ids of priced books to paidBooks, which may be null to skip that.
     */
    public static final List<WonderBook> parseBookListWithPrice(JSONObject jsonObj, List<String> paidBooks) {

        if (jsonObj == null || jsonObj.length() == 0)
            return null;

        List<WonderBook> bookList = new ArrayList<WonderBook>(0);

        JSONArray results = getOptionalArray(jsonObj, "books");

        if (results == null) {
            return null;
        }

        for (int i = 0; i < results.length(); i++) {
            try {
                JSONObject record = results.getJSONObject(i);

                if (DEBUG_LOGGING) {
                    Log.e(LOG_TAG, "BookList: " + record.toString());
                }

                final String id = record.optString("id");
                final String name = record.optString("title");
                String publisher = record.optString("publisher") != null ? record.optString("publisher") : "";
                WonderBook b;
                b = new WonderBook(id, name, publisher);
                b.setSubjectYear(record.optString("subjectyear"));

                b.setDisplayImage(record.optString("coverImage"));
                b.setListPrice(record.optString("listPrice"));
                b.setStoreRating(record.optString("rating"));
                b.setOfferPrice(record.optString("offerPrice"));

                if(record.has("price")) {
                    b.setPrice(record.optString("price"));
                }

                String bookPrice = record.optString("price");
                // A book counts as paid unless its price is empty, "null", "0" or "0.0": "49" adds
                // the id and "0" does not. The id is added before the duplicate check below, so a
                // repeated record adds its id to paidBooks again. The list is appended to, never
                // cleared.
                if(paidBooks != null && bookPrice != null && !bookPrice.isEmpty()
                        && !bookPrice.equalsIgnoreCase("null") &&
                        !bookPrice.equalsIgnoreCase("0") && !bookPrice.equalsIgnoreCase("0.0")) {
                    paidBooks.add(b.getID());
                }

                fillBookMetadata(b);

                if (record.has("bookType")) {
                    String bookType = record.optString("bookType");
                    b.setBookType(bookType);
                }
                record.put("serverTime", jsonObj.optString("serverTime"));
                if (jsonObj.has("testsTaken")) {
                    record.put("testsTaken", jsonObj.optJSONArray("testsTaken"));
                } else {
                    record.put("testsTaken", new JSONArray());
                }

                b.setISBN(record.toString());

                if (!bookList.contains(b)) {
                    bookList.add(b);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        cachedBookEntries = null;

        return bookList;
    }

    /**
     * Handles the webservice response to the chapter details request and adds the resources to the chapter.
     *
     * @param b       - the book the chapter belongs to.
     * @param chapter - the chapter to which the parsed resources are added.
     * @param jsonObj - json response for book chapter serice request.
     */
    public static final void processChapterDetails(WonderBook b, WonderBookChapter chapter, JSONObject jsonObj) {

        List<WonderBookChapter> chapterList = new ArrayList<WonderBookChapter>(0);

        // jsonObj must be non-null; getOptionalArray calls isNull on it. A missing or null
        // "results" leaves the chapter unchanged.
        JSONArray results = getOptionalArray(jsonObj, "results");

        if (results == null)
            return;

        for (int i = 0; i < results.length(); i++) {
            try {
                JSONObject record = results.getJSONObject(i);
                if (DEBUG_LOGGING) {
                    Log.e(LOG_TAG, "ChapterDetails: " + record.toString());
                }
                // optString never gives null, so the switch cannot throw on a missing resType; a
                // type not listed is skipped silently.
                switch (record.optString("resType")) {
                    case "Notes":
                        addNotes(b, chapter, record);
                        break;

                    case "Reference Web Links":
                    case "Reference Videos":
                        addWebLink(b, chapter, record);
                        break;

                    case "Multiple Choice Questions":
                    case "Fill in the blanks":
                    case "Match the answers":
                    case "QA":
                    case "Short QA":
                        addQuiz(b, chapter, record);
                        break;
                }
            } catch (JSONException e) {
                Log.e("Error",""+e.getMessage());
            }

        }
    }


    /**
     * Returns null when "chapters" is missing or null. Each chapter is both added to b and
     * returned; with a null b, nothing is built and an empty list comes back.
     */
    public static final List<WonderBookChapter> parseChapterList(WonderBook b, JSONObject jsonObj) {

        List<WonderBookChapter> bookChapterList = new ArrayList<WonderBookChapter>(0);

        JSONArray results = getOptionalArray(jsonObj, "chapters");
        if (results == null)
            return null;

        for (int i = 0; i < results.length(); i++) {
            try {
                JSONObject record = results.getJSONObject(i);

                if (DEBUG_LOGGING) {
                    Log.e(LOG_TAG, "ChapterList: " + record.toString());
                }

                final String id = record.optString("chapterId");
                final String name = record.optString("name");

                if (b != null) {
                    // The chapter is keyed by the book's id plus chapterId, and optString gives ""
                    // when chapterId is missing.
                    WonderBookChapter wonderBookChapter = new WonderBookChapter(b.getID(), id, name);
                    bookChapterList.add(wonderBookChapter);
                    b.addChapter(wonderBookChapter);
                }

            } catch (JSONException e) {
                Log.e(LOG_TAG, "processChapterListResponse" + e);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        return bookChapterList;
    }

    private static void addNotes(WonderBook book, WonderBookChapter chapter, JSONObject jsonObj) {
        try {
            if (DEBUG_LOGGING) {
                Log.e(LOG_TAG, "Notes: " + jsonObj.toString());
            }

            // These '#'→':' and '~'→',' forms are fallbacks only: the decoding below reads the raw
            // values again, so on success the substitutions are discarded. If decoding throws
            // partway, the fields decoded before that keep their decoded values, and the rest keep
            // these values, or for desc the raw text.
            String resLink = jsonObj.optString("resLink").replaceAll("#", ":");
            String resName = jsonObj.optString("resName").replaceAll("~", ",");
            String desc = jsonObj.optString("chapterDesc");

            try {
                // URLDecoder turns "%20" and "+" into spaces, e.g. "Unit+1%3A+Cells" becomes "Unit
                // 1: Cells"; a malformed "%" sequence throws IllegalArgumentException.
                resLink = URLDecoder.decode(jsonObj.optString("resLink"), "UTF-8");
                resName = URLDecoder.decode(jsonObj.optString("resName"), "UTF-8");
                desc = URLDecoder.decode(jsonObj.optString("chapterDesc"), "UTF-8");

            } catch (UnsupportedEncodingException e) {
                Log.e("URLENCODINGERROR", e.getMessage());
            } catch (IllegalArgumentException e) {
                Log.e("IllegalArgument", e.getMessage());
            }

            String id = jsonObj.optString("id");
            String chapterId = jsonObj.optString("topicId");
            String type = jsonObj.optString("resType");
            String date = jsonObj.optString("dateCreated").replaceAll("#", ":");
            String quizmode = jsonObj.optString("quizMode");
            String sharing = jsonObj.optString("sharing");
            String author = jsonObj.optString("creatorname");

            // eBook defaults to false when absent or not a boolean.
            boolean isEBook = jsonObj.optBoolean("eBook", false);
            String videoPlayer = jsonObj.optString("videoPlayer");

            //Set the sharable link for website to share
            String ebupChapterLink = jsonObj.optString("ebupChapterLink");

            WonderNotes notes = new WonderNotes(id, chapterId, type, resLink, resName, desc, ebupChapterLink);
            notes.setDateCreated(WsUtils.formatDate(date));
            notes.setDescription(desc);
            notes.setFileType(jsonObj.optString("fileType"));
            notes.setMode(quizmode);
            notes.setAuthor(author);
            notes.setNotesType(isEBook);
            notes.setChapterName(jsonObj.optString("topicName"));
            notes.setVideoPlayer(videoPlayer);
            notes.setEncodedString("encodedString data");
            // Each note goes to exactly one chapter list: a non-blank, non-"null" sharing value
            // makes it shareable, and anything else makes it a plain note.
            if (sharing != null && !sharing.isEmpty() && !sharing.equalsIgnoreCase("null")) {
                notes.setSharing(true);
                chapter.addShareableNotes(notes);
            } else {
                notes.setSharing(false);
                chapter.addNotes(notes);
            }
            // Links with no ".pdf" or ".PDF" anywhere are marked "not pdf", replacing the
            // placeholder set above; matching is by substring, so ".Pdf" counts as not PDF.
            if (!resLink.contains(".pdf") && !resLink.contains(".PDF")) {
                notes.setEncodedString("not pdf");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the webservice response to the quiz details request and contruct the the quiz model object.
     *
     * @param currentQuiz the quiz for which the quest details are to be parsed.
     * @param jsonObj     json response for quiz service request.
     * @return Returns true if the quiz has a passage or at least one question was added, else false.
     */
    public static Boolean parseQuizDetails(WonderQuiz currentQuiz, JSONObject jsonObj) {

        // With no "results", false is returned before the quiz is changed at all.
        JSONArray results = getOptionalArray(jsonObj, "results");

        if (results == null)
            return false;

        Boolean isQuizSet = false;
        String expected;
        String given;
        String answerDescription = "";
        // Only the text "true", in any case, counts as a passage. A passage quiz reports true even
        // when it has no questions.
        Integer isPassage = (jsonObj.optString("isPassage", "false").equalsIgnoreCase("true")) ? 1 : 0;
        currentQuiz.setPassageText(jsonObj.optString("passage", ""));
        currentQuiz.setDescriptionText(WsUtils.fromHtmlToText(jsonObj.optString("description")));

        currentQuiz.setPassageValid(isPassage);
        currentQuiz.setQuizJsonString(jsonObj.toString());


        if (isPassage > 0) {
            isQuizSet = true;
        }

        Integer quizMCQMaxChoices = WonderQuiz.QUIZ_MCQ_MAX_CHOICES;

        String notes = "";
        String section = "";

        for (int i = 0; i < results.length(); i++) {
            try {
                JSONObject record = results.getJSONObject(i);
                // The answer layout is chosen by the quiz's own type, not by the record, so every
                // question in one response is parsed the same way.
                final String quizType = currentQuiz.getQuizType();

                final String challengeId = record.optString("id");
                final String statement = record.optString("ps");

                String directions = WsUtils.fromHtmlToText(record.optString("directions"));
                section = WsUtils.fromHtmlToText(record.optString("section"));
                answerDescription = record.optString("answerDescription");

                // The file name may arrive under "fileName" or "filename"; the first non-empty one
                // is URL-decoded below and kept raw if decoding fails.
                notes = record.optString("fileName");
                if (notes.isEmpty())
                    notes = record.optString("filename");


                try {
                    notes = URLDecoder.decode(notes, "UTF-8");

                } catch (UnsupportedEncodingException e) {
                    Log.e("URLENCODINGERROR", e.getMessage());
                } catch (IllegalArgumentException e) {
                    Log.e("IllegalArgument", e.getMessage());
                }
                List<String> options = null;

                String ans[];
                // Six empty answer slots are the default for types that fill none or only some of
                // them.
                ans = new String[6];

                for (int z = 0; z < 6; z++) {
                    ans[z] = "";
                }

                Integer correctAnsIndex = -1;
                String[] dr;

                // Answer selection based on question type..
                switch (quizType) {
                    case "QA":
                    case "Multiple Choice Questions":
                        options = Arrays.asList(WsUtils.optStringArray(record, "op", quizMCQMaxChoices));
                        options = new ArrayList<String>(options);

                        dr = WsUtils.optStringArray(record, "fileoption", quizMCQMaxChoices);
                        // Indicates which correct answer in the list of correct answers ( will be used to get appropriate image url).
                        Integer index = -1;

                        Integer ansIndex = 0;

                        // The correct choice is the first "ansN" whose value is exactly "Yes", a
                        // case-sensitive full match. For example, with ans1="No" and ans2="Yes",
                        // index is 1; with no "Yes", index stays -1 and the answers stay empty.
                        for (int ansCheckCount = 0; ansCheckCount < quizMCQMaxChoices; ansCheckCount++) {
                            expected = "ans" + (ansCheckCount + 1);
                            given = record.optString(expected);
                            if (given.matches("Yes")) {
                                index = ansCheckCount;
                                break;
                            }


                        }
                        correctAnsIndex = index;

                        if (index != -1) {

                            // The option text at index is taken only when the first option is
                            // non-empty and not "null".
                            if (!(options.get(0).matches("")) && !options.get(0).matches("null")) {
                                ans[ansIndex] = options.get(index);
                                ansIndex++;
                            }
                            // When the first file option is present, ans[0] is set to the file
                            // option at the same index, replacing any option text stored above.
                            if (!(dr[0].matches("")) && !dr[0].matches("null")) {
                                ans[0] = dr[index];
                            }

                        }

                        break;
                    // Fill-in-the-blanks answers are compacted to the entries that are not "null":
                    // for example ["Paris","null","null","null"] becomes ["Paris"]. There are no
                    // options and no choices.
                    case "Fill in the blanks":
                        options = null;

                        int j = 0;
                        String ans_String[] = WsUtils.optStringArray(record, "ans", quizMCQMaxChoices);
                        for (int k = 0; k < ans_String.length; k++) {
                            if (!(ans_String[k].matches("null"))) {
                                j++;
                            }
                        }
                        ans = new String[j];
                        j = 0;
                        for (int k = 0; k < ans_String.length; k++) {
                            if (!(ans_String[k].matches("null"))) {
                                ans[j++] = ans_String[k];
                            }
                        }
                        dr = new String[0];
                        break;

                    // Match-the-answers keeps only ans1, as plain text, in slot 0, and its file
                    // options as choices.
                    case "Match the answers":
                        options = null;
                        ans[0] = record.optString("ans" + 1);
                        ans[0] = WsUtils.fromHtmlToText(ans[0]);
                        dr = WsUtils.optStringArray(record, "fileoption", quizMCQMaxChoices);
                        break;

                    // Other quiz types get six empty answers, no options and no choices, and score
                    // -1.
                    default:
                        dr = new String[0];
                        break;
                }

                String[] optionA = {};

                // The options list is copied into a String[]; with no options, the question gets
                // an empty array.
                if (options != null) {
                    Object[] objectList = options.toArray();
                    optionA = Arrays.copyOf(objectList, objectList.length, String[].class);
                }
                final QuizQuestion question = new QuizQuestion(challengeId, statement, ans, optionA);
                // Values go to setters with unrelated names: the quiz id to setPreviewUrl,
                // directions to setAnswer, section to setRemark, answerDescription to
                // setSelectedValue and the correct index to setScore. Code that reads a question
                // back must use those getters.
                question.setPreviewUrl(currentQuiz.getID());
                question.setNote(notes);
                question.setAnswer(directions);
                question.setRemark(section);
                question.setSelectedValue(answerDescription);
                question.setChoices(dr);
                question.setScore(correctAnsIndex);
                currentQuiz.addChallenge(question);

                // A record that throws JSONException is skipped without changing the result; any
                // question added makes it true.
                isQuizSet = true;
            } catch (JSONException e) {
                Log.e(LOG_TAG, "processQuizDetails" + e);
            }
        }
        return isQuizSet;
    }

    private static void addQuiz(WonderBook book, WonderBookChapter chapter, JSONObject jsonObj) {
        if (DEBUG_LOGGING) {
            Log.e(LOG_TAG, "Quiz: " + jsonObj.toString());
        }
        // Same fallback-then-decode pattern as addNotes: the '~' substitution survives only if
        // decoding throws.
        String resName = jsonObj.optString("resName").replaceAll("~", ",");
        String chapterDesc = jsonObj.optString("chapterDesc").replaceAll("~", ",");

        try {
            resName = URLDecoder.decode(jsonObj.optString("resName"), "UTF-8");
            chapterDesc = URLDecoder.decode(jsonObj.optString("chapterDesc"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("URLENCODINGERROR", e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.e("IllegalArgument", e.getMessage());
        }

        String id = jsonObj.optString("id");
        String chapterId = jsonObj.optString("topicId");
        String type = jsonObj.optString("resType");
        String dateCreated = jsonObj.optString("dateCreated").replaceAll("#", ":");
        String quizMode = jsonObj.optString("quizMode");

        // book must be non-null: getID is called without a check, and processChapterDetails
        // catches only JSONException.
        WonderQuiz quiz = new WonderQuiz(id, type);
        quiz.setChapId(chapterId);
        quiz.setChapterName(jsonObj.optString("topicName"));
        quiz.setBookId(book.getID());
        quiz.setDateCreated(dateCreated);
        quiz.setQuizMode(quizMode);
        quiz.setQuizName(resName);
        // Each quiz record overwrites the chapter description, so the last quiz handled sets it.
        chapter.setChapterDesc(chapterDesc);
        chapter.addQuiz(quiz);
    }

    private static void addWebLink(WonderBook book, WonderBookChapter chapter, JSONObject jsonObj) {
        if (DEBUG_LOGGING) {
            Log.d(LOG_TAG, "WebLink: " + jsonObj.toString());
        }
        String id = jsonObj.optString("id");
        String chapterId = jsonObj.optString("topicId");
        // Fallback values, used only if URL decoding below throws.
        String resLink = jsonObj.optString("resLink").replaceAll("#", ":").replaceAll("~", ",");
        String resName = jsonObj.optString("resName").replaceAll("~", ",");

        try {
            resLink = URLDecoder.decode(jsonObj.optString("resLink"), "UTF-8");
            resName = URLDecoder.decode(jsonObj.optString("resName"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("URLENCODINGERROR", e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.e("IllegalArgument", e.getMessage());
        }

        String type = jsonObj.optString("resType");
        String dateCreated = jsonObj.optString("dateCreated").replaceAll("#", ":");
        String mode = jsonObj.optString("quizMode");
        String length = jsonObj.optString("quizMode");
        String author = jsonObj.optString("quizMode");
        String score = jsonObj.optString("quizMode");
        String questions = jsonObj.optString("quizMode");
        String reason = jsonObj.optString("quizMode");

        // The reference is built from id, topic, type, link and name; its mode comes from
        // quizMode.
        WonderWebReference reference = new WonderWebReference(id, chapterId, type, resLink, resName);
        reference.setChapterName(jsonObj.optString("topicName"));
        reference.setDateCreated(dateCreated);
        reference.setMode(mode);
        chapter.addWebRefLink(reference);
    }
    /**
     * Parses a response whose top-level arrays and objects may arrive as quoted JSON strings, for
     * example {"books":"[{\"id\":1}]"}: such values are parsed into their arrays and objects, and
     * every other value is kept as sent.
     */
    public static JSONObject parseEmbeddedJson(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        JSONArray names = json.names();
        // names() is null for an empty object, which the loop condition allows for.
        for (int i = 0; names != null && i < names.length(); i++) {
            Object value = json.get(names.getString(i));
            // Only top-level strings whose first character is '[' or '{' are parsed, and nested
            // values are left alone. A string such as "[draft]" that starts that way but is not
            // valid JSON throws JSONException out of this method.
            if (value instanceof String && ((String) value).startsWith("[")) {
                json.put(names.getString(i), new JSONArray((String) value));
            } else if (value instanceof String && ((String) value).startsWith("{")) {
                json.put(names.getString(i), new JSONObject((String) value));
            }
        }
        return json;
    }

    /**
     * Safely returns a JSONArray of a JSONObject.
     *
     * @param jsonOb   - the JSON Object from which to get the JSON Array
     * @param fieldKey - the key to search in the JSON Object for the JSON Array
     * @return the JSONArray found (null otherwise)
     */
    public static final JSONArray getOptionalArray(JSONObject jsonOb, String fieldKey) {
        // Returns null when the key is missing, is a JSON null, or holds something other than an
        // array, which is logged. jsonOb itself must be non-null.
        JSONArray rArray = null;
        try {
            if (!jsonOb.isNull(fieldKey))
                rArray = jsonOb.getJSONArray(fieldKey);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "getJSONArray", e);
        }
        return rArray;
    }

    /**
     * Synchronized on the class, so concurrent book-list parses fill metadata one at a time.
     */
    private static synchronized void fillBookMetadata(WonderBook b) {

        String grades = "";
        String syllabus = "";
        String subjects = "";

        // Matching rows are joined into comma-wrapped lists. For book "B1" with rows grade 9 and
        // grade 10, both with syllabus CBSE, the result is grades ",9,10," and syllabus
        // ",CBSE,CBSE,". Repeats are kept, and a check for ",9," cannot match within ",19,".
        JSONArray entries = cachedBookEntries;
        // With no cache or an empty one, the book's fields are left untouched. With a cache but no
        // matching row, they are set to "".
        if (entries != null && entries.length() > 0) {
            for (int i = 0; i < entries.length(); i++) {
                try {
                    JSONObject obj = entries.getJSONObject(i);
                    // Book ids are matched ignoring case.
                    if (obj.optString("bookId").equalsIgnoreCase(b.getID())) {
                        if (grades.isEmpty()) {
                            grades = grades + "," + obj.optString("grade") + ",";
                        } else {
                            grades = grades + obj.optString("grade") + ",";
                        }

                        if (syllabus.isEmpty()) {
                            syllabus = syllabus + "," + obj.optString("syllabus") + ",";
                        } else {
                            syllabus = syllabus + obj.optString("syllabus") + ",";
                        }

                        if (subjects.isEmpty()) {
                            subjects = subjects + "," + obj.optString("subject") + ",";
                        } else {
                            subjects = subjects + obj.optString("subject") + ",";
                        }
                    }
                } catch (JSONException e) {
                    Log.e("WSProcessingEng", e.getMessage());
                }
            }
            b.setGrade(grades);
            b.setSyllabus(syllabus);
            b.setSubject(subjects);
        }
    }

    /**
     * Takes effect for the next parseBookList or parseBookListWithPrice call, which resets it when
     * done.
     */
    public static void setCachedBookEntries(JSONArray cachedBookEntries) {
        WSResponseParser.cachedBookEntries = cachedBookEntries;
    }

}
