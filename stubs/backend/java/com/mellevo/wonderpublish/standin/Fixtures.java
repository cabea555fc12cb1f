/*
 * Stand-in for the app's backend (part of StandinServer, for the tests and the start command): the answers
 * from the content files in stubs/backend/resources/standin/. routes.properties holds the fixed ones; the answers
 * that depend on the request are made here from the same data, so that the store (books.json), each book's
 * chapters and resources (chapters-<bookId>.json, the full-book bundle) and its quizzes (quiz-<resId>.json)
 * agree with each other. The information centre's items (information.json) and the site's web pages
 * (pages/<name>.html, e.g. a page a user adds to a chapter as a link), a PDF resource's file (named by its resLink,
 * e.g. notes_501.pdf) and the resources of a page type such as current affairs (independent.json) are answered here
 * too. The answers that read or change a user's data come from Store (seed.json).
 */
package com.mellevo.wonderpublish.standin;

import com.mellevo.wonderpublish.standin.StandinServer.Answer;
import com.mellevo.wonderpublish.standin.StandinServer.Recorded;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Answers a recorded request by first asking Community, then switching on its path to build JSON
 * from the resource files under /standin/, which are read again on every call. Unmatched paths
 * fall back to a pages/<path>.html file, then to routes.properties, where a value starting with
 * "@" names a file to send and any other value is the body itself; null means there is no answer.
 * Chapter, resource and quiz lookups scan each book in books.json and that book's chapters bundle.
 * A missing bundle gives empty lists, and a missing quiz gives an empty result. optionalBytes
 * returns null for a missing file, while bytes throws.
 */
final class Fixtures {

    private static final Properties ROUTES = new Properties();

    static {
        try (InputStream in = Fixtures.class.getResourceAsStream("/standin/routes.properties")) {
            ROUTES.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Fixtures() {
    }

    /** The default answer for a request, or null when there is none. */
    static Answer answer(Recorded request) throws JSONException {
        String path = request.path;
        String bookId = request.param("bookId");
        Answer community = Community.answer(request);
        if (community != null) {
            return community;
        }
        switch (path) {
            case "wonderpublish/getBooksList":
            case "wonderpublish/getNewBooksList":
            case "wsshop/getRelatedBooks":
                return json(store(request, null));
            case "discover/search":
            case "api/search":
                return json(store(request, request.param("searchString")));
            case "discover/searchList":
                // suggestions: the titles that hold the text typed so far
                JSONArray suggestions = new JSONArray();
                JSONArray titles = store(request, request.param("query")).getJSONArray("books");
                for (int i = 0; i < titles.length(); i++) {
                    suggestions.put(titles.getJSONObject(i).getString("title"));
                }
                return json(new JSONObject().put("searchList", suggestions));
            case "wonderpublish/getBookDetails":
                return json(bookDetails(bookId));
            case "wonderpublish/getSingleBookDetail":
                return json(new JSONObject().put("books", new JSONArray().put(book(bookId))));
            case "api/eBookDtlForApp":
                return json(eBookDetails(bookId, Store.owns(request, bookId)));
            case "api/bookPurchased":
            case "wsLibrary/bookAccessForUserBooks":
                boolean owned = Store.owns(request, bookId);
                return json(new JSONObject().put("status", "OK").put("bookAlreadyPurchased", owned)
                        .put("hasUserBookAccess", owned).put("bookId", bookId));
            case "api/getChaptersList":
            case "wonderpublish/getChaptersList":
                return json(new JSONObject().put("chapters", bundle(bookId).getJSONArray("chaptersList"))
                        .put("purchasedChapters", new JSONArray()).put("boughtFullBook", Store.owns(request, bookId)));
            case "api/chapterDetails":
            case "funlearn/chapterDetails":
                String topicId = request.param("topicId");
                if (topicId != null) {
                    // the chapter's resources and those the signed-in user added to it
                    JSONObject chapter = chapterDetails(topicId);
                    JSONArray own = Store.ownResources(request, topicId);
                    for (int i = 0; i < own.length(); i++) {
                        chapter.getJSONArray("results").put(own.get(i));
                    }
                    return json(chapter);
                }
                return json(bundle(bookId));
            case "api/collectChapterDetails":
            case "funlearn/collectChapterDetails":
                return json(bundle(bookId));
            case "metainfo/getAllChaptersMetaInfo":
                return zip("book_" + bookId + ".json", bundle(bookId).toString());
            case "log/getDetailsForDeepLink":
            case "wonderpublish/getBookAndChapterId":
                JSONObject resource = resource(request.param("resId"));
                if (resource == null) {
                    // a book's or chapter's link: the book, and no resource
                    JSONObject linked = request.param("resId") == null ? book(bookId) : null;
                    return json(linked == null ? new JSONObject().put("status", "No records")
                            : new JSONObject().put("status", "OK").put("bookId", bookId).put("resourceDetails", "")
                            .put("bookDetails", new JSONArray().put(linked).toString()));
                }
                JSONObject owner = book(resource.getString("bookId"));
                if (owner != null) {
                    // the price with its decimal, as the link resolver reads a free book's ("0.0")
                    owner = new JSONObject(owner.toString())
                            .put("price", String.valueOf(Double.parseDouble(owner.getString("price"))));
                }
                JSONObject details = new JSONObject().put("status", "OK").put("bookId", resource.getString("bookId"))
                        .put("chapterId", resource.getString("topicId"))
                        .put("chapaterId", resource.getString("topicId"))
                        .put("resourceDetails", new JSONArray().put(resource).toString())
                        .put("bookDetails", new JSONArray().put(owner == null ? new JSONObject() : owner).toString());
                for (String key : new String[]{"resLink", "resName", "eBook", "videoPlayer", "testStartDate",
                        "testEndDate"}) {
                    details.put(key, resource.opt(key));
                }
                return json(details);
            case "wonderpublish/getBookId":
                JSONArray owning = object("books.json").getJSONArray("books");
                for (int i = 0; i < owning.length(); i++) {
                    JSONArray chapters = bundle(owning.getJSONObject(i).getString("id")).getJSONArray("chaptersList");
                    for (int j = 0; j < chapters.length(); j++) {
                        if (chapters.getJSONObject(j).getString("chapterId").equals(request.param("chapterId"))) {
                            return json(new JSONObject().put("status", "OK")
                                    .put("bookId", owning.getJSONObject(i).getString("id")));
                        }
                    }
                }
                return json(new JSONObject().put("status", "No records"));
            case "api/getTestChapters":
                return json(new JSONObject().put("results", testChapters(request.param("bookId"))));
            case "api/getTestQuizTypes":
            case "api/getTestDifficultyLevels":
                String key = path.endsWith("QuizTypes") ? "resType" : "diffLevel";
                java.util.Map<String, Integer> counts = new java.util.LinkedHashMap<>();
                JSONArray offered = testQuestions(request.param("chaptersList"), request.param("resType"), null);
                for (int i = 0; i < offered.length(); i++) {
                    counts.merge(offered.getJSONObject(i).getString(key), 1, Integer::sum);
                }
                JSONArray choices = new JSONArray();
                for (java.util.Map.Entry<String, Integer> choice : counts.entrySet()) {
                    choices.put(new JSONObject().put(key, choice.getKey()).put("count", String.valueOf(choice.getValue())));
                }
                return json(new JSONObject().put("results", choices));
            case "funlearn/newQuizQA":
            case "api/quizQuestionAnswers":
                if ("true".equals(request.param("createtest"))) {
                    return json(createdTest(request));
                }
                String quizId = request.param("resId") != null ? request.param("resId") : request.param("quizId");
                byte[] quiz = optionalBytes("quiz-" + quizId + ".json");
                return quiz != null ? new Answer(200, "application/json", quiz)
                        : json(new JSONObject("{\"results\":[],\"isPassage\":\"false\",\"passage\":\"\"}"));
            case "api/download":
            case "funlearn/download":
                return new Answer(200, "application/octet-stream", ("<html><body><h1>Resource " + request.param("id")
                        + "</h1><p>Stand-in notes.</p></body></html>").getBytes(StandardCharsets.UTF_8));
            case "api/getHtmlsFile":
                // a notes resource's HTML file, named by its resLink, or a page type's resource's (e.g. current affairs),
                // named by its reslink
                JSONObject notes = resource(request.param("resId"));
                JSONObject independentNotes = Community.find(object("independent.json").getJSONArray("resources"),
                        request.param("resId"));
                byte[] html = notes != null ? optionalBytes(notes.getString("resLink"))
                        : independentNotes != null ? optionalBytes(independentNotes.getString("reslink")) : null;
                return html != null ? new Answer(200, "text/html", html) : new Answer(404, "application/json",
                        "{\"status\":\"No records\"}".getBytes(StandardCharsets.UTF_8));
            case "funlearn/getEncodedPdf":
                // a PDF resource's file (named by its resLink), base64-encoded as the reader decodes it
                JSONObject pdf = resource(request.param("id"));
                byte[] file = pdf == null || !"pdf".equals(pdf.optString("fileType"))
                        || !pdf.getString("resLink").equals(request.param("link")) ? null : optionalBytes(pdf.getString("resLink"));
                return file != null ? json(new JSONObject().put("data", java.util.Base64.getEncoder().encodeToString(file)))
                        : new Answer(404, "application/json", "{\"status\":\"No records\"}".getBytes(StandardCharsets.UTF_8));
            case "wonderpublish/getindependentResourcDetails":
                // the seeded resources of a page type (independent.json), length of them from start; "data" holds their
                // list as text
                JSONArray ofType = new JSONArray();
                JSONArray independent = object("independent.json").getJSONArray("resources");
                for (int i = 0; i < independent.length(); i++) {
                    if (independent.getJSONObject(i).getString("pageType").equals(request.param("pageType"))) {
                        ofType.put(independent.getJSONObject(i));
                    }
                }
                int length = Integer.parseInt(request.param("length"));
                JSONArray paged = new JSONArray();
                for (int i = Integer.parseInt(request.param("start")); i < ofType.length() && paged.length() < length; i++) {
                    paged.put(ofType.get(i));
                }
                return json(new JSONObject().put("data", paged.toString()));
            case "admin/getInformationList":
                // a section's items (resType), twenty a page (pageNo from 0); a short page is the last
                JSONArray section = information(request.param("resType"));
                String pageNo = String.valueOf(request.param("pageNo"));
                int from = pageNo.matches("\\d+") ? Integer.parseInt(pageNo) * 20 : 0;
                JSONArray page = new JSONArray();
                for (int i = from; i < section.length() && i < from + 20; i++) {
                    page.put(section.get(i));
                }
                return json(new JSONObject().put("results", page));
            case "admin/getInformationDetails":
                // the item first, then its section's next and previous items, each with its position
                JSONArray items = object("information.json").getJSONArray("information");
                JSONArray shown = new JSONArray();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    if (String.valueOf(item.getInt("id")).equals(request.param("id"))) {
                        JSONArray around = information(item.getString("resourceType"));
                        int at = 0;
                        while (around.getJSONObject(at).getInt("id") != item.getInt("id")) {
                            at++;
                        }
                        shown.put(new JSONObject(item.toString()).put("position", ""));
                        if (at + 1 < around.length()) {
                            shown.put(around.getJSONObject(at + 1).put("position", "next"));
                        }
                        if (at > 0) {
                            shown.put(around.getJSONObject(at - 1).put("position", "previous"));
                        }
                    }
                }
                return json(new JSONObject().put("infoDetails", shown));
            case "funlearn/showProfileImage":
            case "funlearn/showImage":
            case "wonderpublish/showImage":
            case "funlearn/downloadEpubImage":
            case "groups/showGroupImage":
            case "groups/showGroupPostImage":
            case "informationMst/image":
                return new Answer(200, "image/png", bytes("image.png"));
            default:
                // a web page of the site's content (pages/<path>.html), e.g. one a user adds to a chapter as a link
                byte[] webPage = path.matches("[\\w-]+") ? optionalBytes("pages/" + path + ".html") : null;
                if (webPage != null) {
                    return new Answer(200, "text/html; charset=utf-8", webPage);
                }
                String route = ROUTES.getProperty(path);
                if (route == null) {
                    return null;
                }
                byte[] body = route.startsWith("@") ? bytes(route.substring(1))
                        : route.getBytes(StandardCharsets.UTF_8);
                return new Answer(200, "application/json", body);
        }
    }

    /**
     * The test generator's questions: those of the quizzes (quiz-<resId>.json) in the chapters (comma-separated
     * ids), narrowed by the quiz's type and the question's level when given. Each carries its quiz's resType and
     * its chapter, as {id, name}.
     */
    private static JSONArray testQuestions(String chaptersList, String resType, String level) throws JSONException {
        java.util.List<String> chapterIds = java.util.Arrays.asList(String.valueOf(chaptersList).split(","));
        JSONArray found = new JSONArray();
        JSONArray books = object("books.json").getJSONArray("books");
        for (int i = 0; i < books.length(); i++) {
            JSONObject bundle = bundle(books.getJSONObject(i).getString("id"));
            for (int j = 0; j < bundle.getJSONArray("chaptersList").length(); j++) {
                JSONObject chapter = bundle.getJSONArray("chaptersList").getJSONObject(j);
                if (!chapterIds.contains(chapter.getString("chapterId"))) {
                    continue;
                }
                JSONArray resources = chapterDetails(chapter.getString("chapterId")).getJSONArray("results");
                for (int k = 0; k < resources.length(); k++) {
                    JSONObject resource = resources.getJSONObject(k);
                    byte[] quiz = optionalBytes("quiz-" + resource.getString("id") + ".json");
                    if (quiz == null || resType != null && !resType.equals(resource.getString("resType"))) {
                        continue;
                    }
                    JSONArray questions = new JSONObject(new String(quiz, StandardCharsets.UTF_8)).getJSONArray("results");
                    for (int q = 0; q < questions.length(); q++) {
                        JSONObject question = questions.getJSONObject(q);
                        if (level == null || level.equalsIgnoreCase(question.optString("diffLevel"))) {
                            found.put(new JSONObject(question.toString()).put("resType", resource.getString("resType"))
                                    .put("chapter", new JSONObject().put("id", chapter.getString("chapterId"))
                                            .put("name", chapter.getString("name"))));
                        }
                    }
                }
            }
        }
        return found;
    }

    /** The chapters of the books (comma-separated ids) that have quiz questions, each with its book. */
    private static JSONArray testChapters(String bookIds) throws JSONException {
        JSONArray chapters = new JSONArray();
        for (String bookId : String.valueOf(bookIds).split(",")) {
            JSONArray list = bundle(bookId).getJSONArray("chaptersList");
            for (int i = 0; i < list.length(); i++) {
                String chapterId = list.getJSONObject(i).getString("chapterId");
                if (testQuestions(chapterId, null, null).length() > 0) {
                    chapters.put(new JSONObject().put("id", chapterId).put("name", list.getJSONObject(i).getString("name"))
                            .put("bookId", new JSONArray().put(bookId)));
                }
            }
        }
        return chapters;
    }

    /** A test made as asked: the first noOfQuestions of the chosen questions, with the chapters they are from. */
    private static JSONObject createdTest(Recorded request) throws JSONException {
        JSONArray chosen = testQuestions(request.param("chaptersList"), request.param("resType"),
                request.param("difficultyLevel"));
        JSONArray results = new JSONArray();
        JSONArray chapters = new JSONArray();
        java.util.Set<String> seen = new java.util.HashSet<>();
        String count = String.valueOf(request.param("noOfQuestions"));
        int wanted = count.matches("\\d+") ? Integer.parseInt(count) : 0;
        for (int i = 0; i < chosen.length() && i < wanted; i++) {
            JSONObject chapter = (JSONObject) chosen.getJSONObject(i).remove("chapter");
            results.put(chosen.getJSONObject(i));
            if (seen.add(chapter.getString("id"))) {
                chapters.put(chapter);
            }
        }
        return new JSONObject().put("results", results).put("isPassage", "false").put("passage", "")
                .put("chaptersList", chapters);
    }

    /** The information items (information.json) of a section, e.g. "SCHOLARSHIPS", in the site's order. */
    private static JSONArray information(String resType) throws JSONException {
        JSONArray items = object("information.json").getJSONArray("information");
        JSONArray kept = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("resourceType").equalsIgnoreCase(String.valueOf(resType))) {
                kept.put(items.getJSONObject(i));
            }
        }
        return kept;
    }

    /** The store's books, narrowed by the level/syllabus/grade/subject/publisher and grade id filters and a title search. */
    private static JSONObject store(Recorded request, String search) throws JSONException {
        JSONObject store = object("books.json");
        JSONArray books = store.getJSONArray("books");
        JSONArray kept = new JSONArray();
        for (int i = 0; i < books.length(); i++) {
            JSONObject book = books.getJSONObject(i);
            boolean keep = search == null
                    || book.getString("title").toLowerCase().contains(search.trim().toLowerCase());
            for (String filter : new String[]{"level", "syllabus", "grade", "subject", "publisherId"}) {
                String wanted = request.param(filter);
                if (wanted != null && !wanted.isEmpty() && !wanted.equalsIgnoreCase("all")
                        && !wanted.equalsIgnoreCase("null")) {
                    keep &= wanted.equalsIgnoreCase(book.optString(filter));
                }
            }
            String gradeId = request.param("gradeId");
            if (gradeId != null && !gradeId.isEmpty()) {
                // a grade of the seeded categories: its level, syllabus and grade
                JSONObject category = Store.category(gradeId);
                for (String filter : new String[]{"level", "syllabus", "grade"}) {
                    keep &= category != null && category.getString(filter).equalsIgnoreCase(book.optString(filter));
                }
            }
            if (keep) {
                kept.put(book);
            }
        }
        return store.put("books", kept).put("serverTime", serverTime());
    }

    /** The current time as the book lists carry it (the server's clock, in India). */
    static String serverTime() {
        SimpleDateFormat now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        now.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        return now.format(new Date());
    }

    /** The name of a book's chapter, or "". */
    static String chapterName(String bookId, String chapterId) throws JSONException {
        JSONArray chapters = bundle(bookId).getJSONArray("chaptersList");
        for (int i = 0; i < chapters.length(); i++) {
            if (chapters.getJSONObject(i).getString("chapterId").equals(chapterId)) {
                return chapters.getJSONObject(i).getString("name");
            }
        }
        return "";
    }

    /** The store's record of a book (or of a test series of the seed), or null. */
    static JSONObject book(String bookId) throws JSONException {
        JSONArray books = object("books.json").getJSONArray("books");
        for (int i = 0; i < books.length(); i++) {
            if (books.getJSONObject(i).getString("id").equals(bookId)) {
                return books.getJSONObject(i);
            }
        }
        return Store.testSeries(bookId);
    }

    private static JSONObject bookDetails(String bookId) throws JSONException {
        JSONObject book = book(bookId);
        if (book == null) {
            return new JSONObject();
        }
        return new JSONObject()
                .put("bookId", Integer.parseInt(bookId))
                .put("title", book.getString("title"))
                // amounts in rupees with their decimal, as the details read them: a free book's price is "0.0"
                .put("listPrice", String.valueOf(Double.parseDouble(book.getString("listPrice"))))
                .put("price", String.valueOf(Double.parseDouble(book.getString("price"))))
                .put("authors", book.getString("authors"))
                .put("coverImage", book.getString("coverImage"))
                .put("bookDesc", book.getString("bookDesc"))
                .put("bookType", book.getString("bookType"))
                .put("publisher", new JSONObject().put("id", Integer.parseInt(book.getString("publisherId")))
                        .put("name", book.getString("publisher")))
                .put("chaptersPrice", new JSONArray())
                .put("reviewratings", new JSONArray())
                .put("rating", book.getString("rating"))
                .put("status", "published");
    }

    private static JSONObject eBookDetails(String bookId, boolean inLibrary) throws JSONException {
        JSONObject book = book(bookId);
        if (book == null) {
            return new JSONObject();
        }
        JSONObject bundle = bundle(bookId);
        JSONArray chapters = new JSONArray();
        int mcqs = 0;
        for (int i = 0; i < bundle.getJSONArray("chaptersList").length(); i++) {
            JSONObject chapter = bundle.getJSONArray("chaptersList").getJSONObject(i);
            chapters.put(new JSONObject().put("name", chapter.getString("name")));
            JSONArray resources = chapterDetails(chapter.getString("chapterId")).getJSONArray("results");
            for (int j = 0; j < resources.length(); j++) {
                byte[] quiz = optionalBytes("quiz-" + resources.getJSONObject(j).getString("id") + ".json");
                if (quiz != null) {
                    mcqs += new JSONObject(new String(quiz, StandardCharsets.UTF_8)).getJSONArray("results").length();
                }
            }
        }
        return bookDetails(bookId)
                .put("publisherName", book.getString("publisher"))
                .put("AuthorName", book.getString("authors"))
                .put("isbn", book.getString("isbn"))
                .put("chapters", chapters.toString())
                .put("inLibrary", inLibrary)
                .put("bookResources", "[]")
                .put("totalMcqs", String.valueOf(mcqs));
    }

    /** The full-book bundle: {chaptersList, jsonChapterDetails}, empty for a book without chapters. */
    private static JSONObject bundle(String bookId) throws JSONException {
        byte[] bundle = optionalBytes("chapters-" + bookId + ".json");
        return bundle == null ? new JSONObject("{\"chaptersList\":[],\"jsonChapterDetails\":[]}")
                : new JSONObject(new String(bundle, StandardCharsets.UTF_8));
    }

    /** One chapter's resources, {results, seenResouces}, looked up in every book's bundle. */
    private static JSONObject chapterDetails(String chapterId) throws JSONException {
        JSONArray books = object("books.json").getJSONArray("books");
        for (int i = 0; i < books.length(); i++) {
            JSONArray details = bundle(books.getJSONObject(i).getString("id")).getJSONArray("jsonChapterDetails");
            for (int j = 0; j < details.length(); j++) {
                JSONObject chapter = details.getJSONObject(j);
                if (chapter.getString("chapterId").equals(chapterId)) {
                    return new JSONObject().put("results", chapter.getJSONArray("defaultResources"))
                            .put("seenResouces", chapter.optString("seenResouces"));
                }
            }
        }
        return new JSONObject().put("results", new JSONArray()).put("seenResouces", "");
    }

    /** A resource by id, looked up in every book's bundle, or null. */
    static JSONObject resource(String resId) throws JSONException {
        JSONArray books = object("books.json").getJSONArray("books");
        for (int i = 0; i < books.length(); i++) {
            JSONArray details = bundle(books.getJSONObject(i).getString("id")).getJSONArray("jsonChapterDetails");
            for (int j = 0; j < details.length(); j++) {
                JSONArray resources = details.getJSONObject(j).getJSONArray("defaultResources");
                for (int k = 0; k < resources.length(); k++) {
                    if (resources.getJSONObject(k).getString("id").equals(resId)) {
                        return resources.getJSONObject(k);
                    }
                }
            }
        }
        return null;
    }

    /** The id of the book whose bundle holds a chapter, or null. */
    static String bookOfChapter(String chapterId) throws JSONException {
        JSONArray books = object("books.json").getJSONArray("books");
        for (int i = 0; i < books.length(); i++) {
            JSONArray chapters = bundle(books.getJSONObject(i).getString("id")).getJSONArray("chaptersList");
            for (int j = 0; j < chapters.length(); j++) {
                if (chapters.getJSONObject(j).getString("chapterId").equals(chapterId)) {
                    return books.getJSONObject(i).getString("id");
                }
            }
        }
        return null;
    }

    private static Answer json(JSONObject json) {
        return new Answer(200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A ZIP whose first (only) entry holds text, as VolleyHelper.requestFile reads it. */
    private static Answer zip(String entry, String text) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new Answer(200, "application/zip", bytes.toByteArray());
    }

    private static JSONObject object(String name) throws JSONException {
        return new JSONObject(new String(bytes(name), StandardCharsets.UTF_8));
    }

    static byte[] bytes(String name) {
        byte[] bytes = optionalBytes(name);
        if (bytes == null) {
            throw new IllegalArgumentException("no fixture " + name);
        }
        return bytes;
    }

    private static byte[] optionalBytes(String name) {
        try (InputStream in = Fixtures.class.getResourceAsStream("/standin/" + name)) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
