/*
 * Stand-in for the app's backend (part of StandinServer, for the tests and the start command): the in-memory
 * store behind the calls that read or change a user's data. It is seeded from stubs/backend/resources/standin/
 * seed.json (users with passwords and session tokens, their sessions on other devices against the site's limit,
 * their library and cart, coupons and discounts, to-dos, daily tests, course categories, the chapters they read,
 * store enquiries, orders, access codes, quiz scores, assignments, study time, own resources and study-set cards;
 * study groups and doubts are in Community), the seeded test series, and the institutes' batches with the books they
 * lend on licences (readers and queues hold user ids; the institute's other students need no login here)
 * and reseeded before each test. Users log in with a checked password, each login opening a session of its own
 * (a token, counted against the site's limit until its logout); sign-up adds a user; OTPs are issued (logged) and
 * checked; a call that needs a user answers 401 for a missing or unknown X-Auth-Token, and any call but those of a
 * guest (login, OTP, sign-up, status) for an unknown one.
 * Free books go to the library at once; a paid one only after a payment that the payment service confirms, and
 * none here does (api/appPurchase is refused).
 */
package com.mellevo.wonderpublish.standin;

import com.mellevo.wonderpublish.standin.StandinServer.Answer;
import com.mellevo.wonderpublish.standin.StandinServer.Recorded;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Store {

    private static final SecureRandom RANDOM = new SecureRandom();
    /** The calls that need a signed-in user: without a known token they answer 401. */
    private static final Set<String> USER_PATHS = new HashSet<>(Arrays.asList(
            "api/userDetails", "api/updateUserPassword", "api/updateMigrateUserPassword", "api/updateUserProfile", "api/updateUserPreference",
            "wsLibrary/getUsersBooks", "api/getBooksListForUser", "api/getUserBooks", "api/addFreeBookToLibrary",
            "log/removeBookFromLibrary", "api/appPurchase",
            "wsLibrary/getInstitutesForUser", "wsLibrary/getPaginatedInstituteBooks", "wsLibrary/getPaginatedInstituteBooksNew",
            "wsLibrary/addBookToUserByUser", "wsLibrary/checkBookQueueValidity", "wsLibrary/addInstituteBookToUserQueue",
            "wsLibrary/getBooksInQueueForUser", "wsLibrary/removeBookFromUserQueue", "wsLibrary/returnBookFromUser",
            "wsshop/addBookToCart", "wsshop/deleteBookFromCart", "wsshop/getUsersCartDetails",
            "wsshop/getUsersCartCount", "wsshop/addCartBooksToBuy",
            "api/getUserOrdersList", "api/bookCdValidate", "wsLibrary/checkInstituteAccessCode",
            "usermanagement/updateUserDurationLog", "usermanagement/updateNoOfTrees", "usermanagement/getUserTimeLog",
            "api/addlink", "api/addKeyValues", "api/getUserResources", "api/removeResource",
            "api/getRankDetails", "wonderpublish/getRankDetails", "api/getAssignmentsForStudents",
            "api/annotateSave", "api/annotateUpdate", "api/annotateDestroy", "api/annotateSearch",
            "api/addToDoTask", "api/editToDoTask", "api/deleteToDo", "api/getToDoList",
            "api/updateWithQuizAnswers", "api/getQuizScoreAnalytics", "api/keyValueRecorder"));

    /** The calls that a guest or a user between sessions makes: an unknown token is no reason to refuse them. */
    private static final Set<String> GUEST_PATHS = new HashSet<>(Arrays.asList(
            "traffic/shouldContinue", "log/getLatestAppVersion", "log/login", "api/login", "api/generateOTP",
            "creation/callOTP", "api/checkOTP", "api/generateUmOTP", "api/checkUmOTP", "creation/addUser",
            "creation/checkUserNameExists", "creation/forgottenPassword", "security/mobileLogout",
            "log/loggedOutFromDevice"));

    /** The answer's message for a book that is not in the batch (or a batch the user is not in). */
    private static final String NOT_LENT = "This book is not in your class's library.";

    private static JSONObject seed;
    private static JSONArray users;
    private static JSONArray toDos;
    private static JSONArray quizScores;
    private static JSONArray annotations;
    private static JSONArray views;
    private static final Map<String, String> otps = new HashMap<>();
    private static int nextId;

    private Store() {
    }

    /** Back to the seeded state. */
    static synchronized void reset() {
        try {
            seed = new JSONObject(new String(Fixtures.bytes("seed.json"), StandardCharsets.UTF_8));
            users = seed.getJSONArray("users");
            toDos = seed.getJSONArray("toDos");
            quizScores = seed.getJSONArray("quizScores");
            annotations = seed.getJSONArray("annotations");
            views = seed.getJSONArray("views");
            // seeded to-dos and study times fall on days counted from today
            for (JSONArray dated : new JSONArray[]{toDos, seed.getJSONArray("timeLogs")}) {
                for (int i = 0; i < dated.length(); i++) {
                    JSONObject item = dated.getJSONObject(i);
                    if (item.has("inDays")) {
                        Date day = new Date(System.currentTimeMillis() + item.getLong("inDays") * 24 * 60 * 60 * 1000);
                        item.put(dated == toDos ? "taskDate" : "loggedDate",
                                new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(day));
                        item.remove("inDays");
                    }
                }
            }
            // further books in users' libraries (a test series registered for, a code's book whose access has ended)
            JSONArray entries = seed.getJSONArray("libraryEntries");
            for (int i = 0; i < entries.length(); i++) {
                JSONObject owner = select(users, "id", entries.getJSONObject(i).getString("userId")).getJSONObject(0);
                add(owner.getJSONArray("library"), entries.getJSONObject(i).getString("bookId"));
            }
        } catch (JSONException e) {
            throw new IllegalStateException("seed.json: " + e, e);
        }
        otps.clear();
        nextId = 1000;
    }

    /** The store's answer for a request, or null when the store does not hold that path. */
    static synchronized Answer answer(Recorded request) throws JSONException {
        if (seed == null) {
            reset();
        }
        JSONObject user = user(request);
        String token = request.header("X-Auth-Token");
        boolean staleToken = user == null && token != null && !token.equalsIgnoreCase("nil");
        if (user == null && USER_PATHS.contains(request.path) || staleToken && !GUEST_PATHS.contains(request.path)) {
            return new Answer(401, "application/json",
                    "{\"status\":\"Unauthorized\"}".getBytes(StandardCharsets.UTF_8));
        }
        String bookId = request.param("bookId");
        switch (request.path) {
            // sessions, sign-up, OTP, profile
            case "log/login":
            case "api/login":
                if (request.param("password") == null) {
                    // the ID check of the login screens: a known ID goes on to its password, an unknown one to sign-up
                    if (find(request.param("username")) != null) {
                        return json(new JSONObject().put("status", "userExists"));
                    }
                    issueOtp(request.param("username"));
                    return json(new JSONObject().put("status", "otpSent"));
                }
                return login(request.param("username"), request.param("password"));
            case "security/mobileLogout":
                JSONObject signedOut = byToken(request.param("token"));
                if (signedOut != null && signedOut.optString("token").equals(request.param("token"))) {
                    signedOut.put("token", "");
                }
                remove(seed.getJSONArray("liveSessions"), request.param("token"));
                return ok();
            case "api/userDetails":
                JSONObject details = new JSONObject();
                for (String key : new String[]{"id", "name", "mobile", "email", "profilePic", "state", "district",
                        "who", "pincode", "country", "schoolOrCollege"}) {
                    details.put(key, user.optString(key));
                }
                return json(details);
            case "security/checkNumberOfSimultaneousUsers":
                JSONObject known = find(first(request, "username", "mobile", "email", "identifier"));
                if (known == null && user == null) {
                    return json(new JSONObject().put("allowLogin", "user does not exist").put("noOfMobileUsers", 0));
                }
                known = known != null ? known : user;
                // the user's live sessions (the seeded ones, also on other devices, and those its logins opened)
                // against the site's limit
                int live = (known.optString("token").isEmpty() ? 0 : 1)
                        + select(seed.getJSONArray("liveSessions"), "userId", known.getString("id")).length();
                boolean allowed = live < seed.getJSONObject("site").getInt("sessionLimit");
                return json(new JSONObject().put("allowLogin", allowed ? "true" : "not allowed").put("noOfMobileUsers", live)
                        .put("otpDone", known.optString("otpDone")).put("email", known.optString("email")));
            case "creation/checkUserNameExists":
                String name = request.param("username");
                return json(new JSONObject().put("status", find(name) != null ? "1" : "0")
                        .put("username", name == null ? "" : name));
            case "creation/addUser":
                return addUser(request);
            case "api/generateOTP":
            case "creation/callOTP":
            case "api/generateUmOTP":
                issueOtp(first(request, "mobile", "email"));
                return ok();
            case "api/checkOTP":
            case "api/checkUmOTP":
                return checkOtp(request);
            case "api/updateUserPassword":
            case "api/updateMigrateUserPassword":
                String old = request.param("oldPassword");
                if (old != null && !old.isEmpty() && !old.equals(user.optString("password"))) {
                    return json(new JSONObject().put("status", "Failed"));
                }
                user.put("password", request.param("password"));
                return ok();
            case "api/updateUserProfile":
                for (String key : new String[]{"name", "email", "mobile", "state", "district", "country", "pincode", "schoolOrCollege"}) {
                    if (request.param(key) != null) {
                        user.put(key, request.param(key));
                    }
                }
                return ok();
            case "api/getUserPreferences":
                return json(new JSONObject().put("userPreferences", user == null ? new JSONArray()
                        : user.getJSONArray("userPreferences")));
            case "api/updateUserPreference":
                JSONArray preferences = user.getJSONArray("userPreferences");
                if ("delete".equals(request.param("mode"))) {
                    remove(preferences, request.param("id"));
                    return json(new JSONObject().put("status", "OK").put("id", request.param("id")));
                }
                // the grade's id as a number, followed by more fields: the course lists find a chosen grade by
                // the text "gradeId":<id>, in what they stored
                String gradeId = String.valueOf(request.param("gradeId"));
                JSONObject category = category(gradeId);
                JSONObject preference = new JSONObject().put("id", String.valueOf(nextId++))
                        .put("gradeId", gradeId.matches("\\d+") ? Integer.valueOf(gradeId) : gradeId)
                        .put("grade", request.param("grade")).put("syllabus", request.param("syllabus"));
                if (category != null) {
                    preference.put("syllabus", category.getString("syllabus")).put("level", category.getString("level"));
                }
                preferences.put(preference);
                return json(new JSONObject(preference.toString()).put("status", "OK"));
            case "log/getMainAndFeaturedCategories":
                // the grades of the seeded categories of a level (all levels without one); featured ones again apart
                JSONArray main = new JSONArray();
                JSONArray featured = new JSONArray();
                JSONArray categories = seed.getJSONArray("categories");
                for (int i = 0; i < categories.length(); i++) {
                    JSONObject grade = new JSONObject(categories.getJSONObject(i).toString());
                    String level = request.param("level");
                    if (level == null || level.isEmpty() || level.equalsIgnoreCase(grade.getString("level"))) {
                        main.put(grade);
                        if (Boolean.TRUE.equals(grade.remove("featured"))) {
                            featured.put(grade);
                        }
                    }
                }
                return json(new JSONObject().put("mainCategories", main).put("featuredCategories", featured));
            // library and purchases
            case "wsLibrary/getUsersBooks":
            case "api/getBooksListForUser":
                return json(library(user));
            case "api/getUserBooks":
                return json(testBooks(user));
            case "api/addFreeBookToLibrary":
                JSONObject free = Fixtures.book(bookId);
                if (free == null || Double.parseDouble(free.optString("price", "0")) > 0) {
                    return new Answer(403, "application/json",
                            "{\"status\":\"Failed\",\"message\":\"not a free book\"}".getBytes(StandardCharsets.UTF_8));
                }
                if (!contains(user.getJSONArray("library"), bookId)) {
                    seed.getJSONArray("orders").put(new JSONObject().put("userId", user.getString("id"))
                            .put("purchaseId", String.valueOf(nextId++)).put("bookId", bookId)
                            .put("paymentId", "freebook_" + bookId).put("price", "0").put("paidAmount", "0")
                            .put("discountAmount", "0").put("boughtChapters", "null").put("time", now()));
                }
                add(user.getJSONArray("library"), bookId);
                return ok();
            case "log/removeBookFromLibrary":
                remove(user.getJSONArray("library"), bookId);
                return ok();
            // institute libraries: the batches the user is in lend their books on a number of licences each; a book
            // whose licences are all out is waited for in the batch's queue, and a book returned frees its licence
            case "wsLibrary/getInstitutesForUser":
                JSONArray memberships = new JSONArray();
                for (JSONObject[] in : batches(user, null)) {
                    // a batch is named by its institute (its "Default" batch, the institute's tile) or by itself
                    memberships.put(new JSONObject().put("id", in[0].getString("id")).put("name", in[1].getString("batchName")
                            .equals("Default") ? in[0].getString("name") : in[1].getString("batchName"))
                            .put("batchId", in[1].getString("batchId")).put("batchName", in[1].getString("batchName"))
                            .put("fullLibraryView", in[1].getString("fullLibraryView")));
                }
                return json(new JSONObject().put("institutes", memberships.length() > 0 ? memberships : "Nothing present"));
            case "wsLibrary/getPaginatedInstituteBooks":
            case "wsLibrary/getPaginatedInstituteBooksNew":
                java.util.List<JSONObject[]> shelf = batches(user, String.valueOf(request.param("batchId")));
                return json(shelf.isEmpty() ? new JSONObject().put("status", "Failed")
                        : batchBooks(user, shelf.get(0), request.param("pageNo"), request.param("type")));
            case "wsLibrary/addBookToUserByUser":
                JSONObject lent = batchBook(user, request.param("batchId"), bookId);
                if (lent == null || contains(lent.getJSONArray("readers"), user.getString("id"))) {
                    return json(new JSONObject().put("status", "Failed")
                            .put("message", lent == null ? NOT_LENT : "Book already exists"));
                }
                if (lent.getJSONArray("readers").length() >= lent.getInt("licences")) {
                    return json(new JSONObject().put("status", "OK").put("message", "No license left"));
                }
                lent.getJSONArray("readers").put(user.getString("id"));
                remove(lent.getJSONArray("queue"), user.getString("id"));
                return json(new JSONObject().put("status", "OK").put("message", "added"));
            case "wsLibrary/checkBookQueueValidity":
                JSONObject awaited = batchBook(user, request.param("batchId"), bookId);
                if (awaited == null) {
                    return json(new JSONObject().put("status", "Failed").put("message", NOT_LENT));
                }
                return json(contains(awaited.getJSONArray("queue"), user.getString("id"))
                        ? new JSONObject().put("booksQueueDtl", "Already Exist")
                        : new JSONObject().put("message", "addToQueue").put("booksQueueDtl", "")
                        .put("queuePosition", String.valueOf(awaited.getJSONArray("queue").length() + 1)));
            case "wsLibrary/addInstituteBookToUserQueue":
                JSONObject queued = batchBook(user, request.param("batchId"), bookId);
                if (queued == null || contains(queued.getJSONArray("queue"), user.getString("id"))) {
                    return json(new JSONObject().put("status", "Failed").put("message", queued == null
                            ? NOT_LENT : "This book is already present in your waiting list."));
                }
                queued.getJSONArray("queue").put(user.getString("id"));
                return json(new JSONObject().put("status", "OK")
                        .put("queuePosition", String.valueOf(queued.getJSONArray("queue").length())));
            case "wsLibrary/getBooksInQueueForUser":
                return json(new JSONObject().put("QueueBooks", waitingList(user)));
            case "wsLibrary/removeBookFromUserQueue":
            case "wsLibrary/returnBookFromUser":
                JSONObject held = batchBook(user, request.param("batchId"), bookId);
                JSONArray holders = held == null ? new JSONArray()
                        : held.getJSONArray(request.path.endsWith("returnBookFromUser") ? "readers" : "queue");
                if (!contains(holders, user.getString("id"))) {
                    return json(new JSONObject().put("status", "Failed"));
                }
                remove(holders, user.getString("id"));
                return ok();
            // what the user read: views of chapters and resources are logged, the books last read come back
            case "api/updateUserView":
            case "api/updateChapterAccess":
                if (user != null) {
                    logView(user, Fixtures.resource(first(request, "resId", "id")), null, null);
                }
                return ok();
            case "log/getDetailsForDeepLink":
                // with a book and a chapter (resource "0" for the chapter itself) this is the readers' chapter access
                if (user != null && bookId != null && request.param("chapterId") != null) {
                    logView(user, Fixtures.resource(request.param("resourceId")), bookId, request.param("chapterId"));
                }
                return null;
            case "api/getLastReadBooks":
                return json(new JSONObject().put("lastReadBooks", user == null ? new JSONArray() : lastRead(user)));
            case "api/appPurchase":
                // the payment service confirms no payment here
                System.out.println("stand-in: payment " + request.param("razorpay_payment_id") + " not confirmed");
                return new Answer(402, "application/json",
                        "{\"status\":\"Failed\",\"message\":\"payment not confirmed\"}"
                                .getBytes(StandardCharsets.UTF_8));
            case "api/getUserOrdersList":
                return json(new JSONObject().put("orders", orders(user)));
            // book codes and institute access codes: a valid one adds its book to the library
            case "api/bookCdValidate":
            case "wsLibrary/checkInstituteAccessCode":
                return redeem(user, request);
            // cart
            case "wsshop/addBookToCart":
                JSONArray cart = user.getJSONArray("cart");
                if (contains(cart, bookId) || contains(user.getJSONArray("library"), bookId)) {
                    return json(new JSONObject().put("status", "Already exist"));
                }
                if (Fixtures.book(bookId) == null) {
                    return json(new JSONObject().put("status", "Failed"));
                }
                cart.put(bookId);
                return ok();
            case "wsshop/deleteBookFromCart":
                remove(user.getJSONArray("cart"), bookId);
                return ok();
            case "wsshop/getUsersCartCount":
                return json(new JSONObject().put("userCartCount", String.valueOf(user.getJSONArray("cart").length())));
            case "wsshop/getUsersCartDetails":
                return json(cart(user));
            case "wsshop/addCartBooksToBuy":
                int cartId = seed.getInt("nextShoppingCartId");
                seed.put("nextShoppingCartId", cartId + 1);
                return json(new JSONObject().put("status", "OK").put("shoppingCartId", String.valueOf(cartId)));
            case "admin/checkManualCoupon":
                JSONArray matches = new JSONArray();
                JSONArray coupons = seed.getJSONArray("coupons");
                for (int i = 0; i < coupons.length(); i++) {
                    JSONObject coupon = coupons.getJSONObject(i);
                    if (coupon.getString("couponCode").equalsIgnoreCase(String.valueOf(request.param("coupon")))
                            && coupon.getString("bookId").equals(bookId)) {
                        matches.put(new JSONObject().put("discountId", coupon.getString("discountId"))
                                .put("discountValue", coupon.get("discountValue").toString()));
                    }
                }
                return json(new JSONObject().put("status", "OK").put("manualCoupons", matches));
            case "admin/getBookDiscount":
                // a discount is given by its percentage or its amount; the answer carries both, as the details read them
                JSONArray offered = new JSONArray();
                JSONArray discounts = select(seed.getJSONArray("discounts"), "bookId", bookId);
                for (int i = 0; i < discounts.length(); i++) {
                    JSONObject discount = new JSONObject(discounts.getJSONObject(i).toString());
                    double price = Double.parseDouble(Fixtures.book(bookId).getString("price"));
                    if (discount.optString("discountValue").isEmpty()) {
                        discount.put("discountValue", String.format(Locale.ROOT, "%.2f",
                                price * Integer.parseInt(discount.getString("discountPercentage")) / 100));
                    }
                    if (discount.optString("discountPercentage").isEmpty()) {
                        discount.put("discountPercentage", String.valueOf(
                                Math.round(Double.parseDouble(discount.getString("discountValue")) * 100 / price)));
                    }
                    offered.put(discount);
                }
                return json(new JSONObject().put("status", "OK").put("bookDiscounts", offered));
            // annotations
            case "api/annotateSave":
            case "api/annotateUpdate":
                JSONObject note = new JSONObject(request.body());
                if (request.path.equals("api/annotateUpdate")) {
                    remove(annotations, request.param("id"));
                } else {
                    note.put("id", String.valueOf(nextId++));
                }
                annotations.put(note.put("userId", user.getString("id")));
                return json(new JSONObject().put("status", "success").put("id", note.getString("id")));
            case "api/annotateDestroy":
                remove(annotations, request.param("id"));
                return json(new JSONObject().put("status", "success"));
            case "api/annotateSearch":
                JSONArray rows = new JSONArray();
                for (int i = 0; i < annotations.length(); i++) {
                    JSONObject row = annotations.getJSONObject(i);
                    if (row.getString("userId").equals(user.getString("id"))
                            && row.optString("uri").equals(request.param("uri"))
                            && row.optString("bookId").equals(bookId)) {
                        rows.put(row);
                    }
                }
                return json(new JSONObject().put("total", String.valueOf(rows.length())).put("rows", rows));
            // to-dos
            case "api/getToDoList":
                return json(new JSONObject().put("toDoTask", toDos(user, request)));
            case "api/addToDoTask":
                JSONObject task = new JSONObject().put("userId", user.getString("id"))
                        .put("id", String.valueOf(nextId++)).put("status", "Pending");
                for (String key : new String[]{"taskName", "taskDate", "fromTime", "toTime", "priority", "resId",
                        "resType", "resLink", "batchId"}) {
                    task.put(key, request.param(key) == null ? "" : request.param(key));
                }
                toDos.put(task);
                return ok();
            case "api/editToDoTask":
                JSONObject edited = owned(toDos, request.param("toDoTaskId"), user);
                if (edited == null) {
                    return json(new JSONObject().put("status", "Failed"));
                }
                for (String key : "addStatus".equals(request.param("type")) ? new String[]{"status"}
                        : new String[]{"taskName", "taskDate", "fromTime", "toTime", "priority"}) {
                    edited.put(key, request.param(key));
                }
                return ok();
            case "api/deleteToDo":
                JSONObject deleted = owned(toDos, request.param("id"), user);
                remove(toDos, deleted == null ? null : deleted.getString("id"));
                return json(new JSONObject().put("status", deleted == null ? "Failed" : "OK"));
            // daily tests: exam groups, tests, their dates and each day's questions
            case "prepjoy/getDailyTestTypesForSite":
                JSONArray types = new JSONArray();
                Set<String> seen = new HashSet<>();
                JSONArray daily = seed.getJSONArray("dailyTests");
                for (int i = 0; i < daily.length(); i++) {
                    if (seen.add(daily.getJSONObject(i).getString("examGroup"))) {
                        types.put(new JSONObject().put("examGroup", daily.getJSONObject(i).getString("examGroup")));
                    }
                }
                return json(new JSONObject().put("status", "OK").put("dailyTestTypes", types));
            case "prepjoy/getDailyTestListForSite":
                JSONArray tests = new JSONArray();
                for (int i = 0; i < seed.getJSONArray("dailyTests").length(); i++) {
                    JSONObject test = new JSONObject(seed.getJSONArray("dailyTests").getJSONObject(i).toString());
                    test.remove("days");
                    tests.put(test);
                }
                return json(new JSONObject().put("status", "OK").put("dailyTests", tests));
            case "prepjoy/getDailyTestsLatestAndStartDates":
                JSONObject dated = owned(seed.getJSONArray("dailyTests"), request.param("dailyTestId"), null);
                return json(dated == null ? new JSONObject().put("status", "No records") : new JSONObject()
                        .put("status", "OK").put("startingDate", dated.getString("startingDate"))
                        .put("latestDate", dated.getString("latestDate")));
            case "prepjoy/getDailyTests":
                JSONObject ofDay = owned(seed.getJSONArray("dailyTests"), request.param("dailyTestId"), null);
                JSONObject day = ofDay == null ? null
                        : ofDay.getJSONObject("days").optJSONObject(String.valueOf(request.param("dateInput")));
                return json(day == null ? new JSONObject().put("status", "No records").put("results", new JSONArray())
                        : new JSONObject(day.toString()).put("status", "OK"));
            // quiz answers and scores
            case "api/updateWithQuizAnswers":
                quizScores.put(new JSONObject(request.body()).put("userId", user.getString("id")));
                return ok();
            // a study set's attempt as MCQs, kept apart from the quizzes' scores
            case "api/keyValueRecorder":
                seed.getJSONArray("keyValueRecordings").put(new JSONObject(request.body()).put("userId", user.getString("id")));
                return ok();
            case "api/getQuizScoreAnalytics":
                // the user's attempts at the quiz, oldest first, each with its counts, score, time and when it was taken
                JSONArray results = new JSONArray();
                for (int i = 0; i < quizScores.length(); i++) {
                    JSONObject score = quizScores.getJSONObject(i);
                    if (score.getString("userId").equals(user.getString("id"))
                            && score.optString("quizId").equals(first(request, "quizid", "resId", "quizId"))) {
                        JSONObject attempt = new JSONObject();
                        for (String key : new String[]{"takenAt", "noOfQuestions", "correctAnswers", "wrongAnswers",
                                "skipped", "score", "timeTaken"}) {
                            attempt.put(key, score.opt(key));
                        }
                        results.put(attempt);
                    }
                }
                return json(new JSONObject().put("status", "OK").put("results", results));
            // notifications: the app keeps those sent to all, to this user, to a batch or to a book of theirs
            case "api/getLatestNotifications":
                JSONObject latest = new JSONObject(new String(Fixtures.bytes("notifications.json"), StandardCharsets.UTF_8));
                StringBuilder owned = new StringBuilder();
                for (int i = 0; user != null && i < user.getJSONArray("library").length(); i++) {
                    owned.append(i == 0 ? "" : ",").append(user.getJSONArray("library").getString(i));
                }
                StringBuilder inBatches = new StringBuilder();
                for (JSONObject[] in : user == null ? new java.util.ArrayList<JSONObject[]>() : batches(user, null)) {
                    inBatches.append(inBatches.length() == 0 ? "" : ",").append(in[1].getString("batchId"));
                }
                return json(latest.put("bookIds", owned.toString()).put("userBatches", inBatches.toString()));
            // the store's enquiry form
            case "funlearn/sendInquiryEmail":
                if (first(request, "name") == null || first(request, "email") == null) {
                    return json(new JSONObject().put("success", "Failed"));
                }
                seed.getJSONArray("inquiries").put(new JSONObject().put("name", request.param("name"))
                        .put("email", request.param("email")));
                return json(new JSONObject().put("success", "OK"));
            // ranks of a test: every user's best stored score for it
            case "api/getRankDetails":
            case "api/getTestSeries":
            case "wonderpublish/getRankDetails":
                return json(ranks(user, request.param("resId"), bookId));
            // assignments: the tests set for the user, those done with their scores, and each test's questions
            case "api/getAssignmentsForStudents":
                return json(assignments(user));
            case "funlearn/getSharedQuizQuestionAnswers":
                JSONObject assigned = select(seed.getJSONArray("assignments"), "testId", request.param("testId"))
                        .optJSONObject(0);
                return assigned == null ? json(new JSONObject().put("status", "No records").put("results", new JSONArray()))
                        : new Answer(200, "application/json", Fixtures.bytes("quiz-" + assigned.getString("quizId") + ".json"));
            // trophy room: the study time sent after each session, a tree for each, read back by day
            case "usermanagement/updateUserDurationLog":
                try {
                    Date logged = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(request.param("logDate"));
                    seed.getJSONArray("timeLogs").put(new JSONObject().put("userId", user.getString("id"))
                            .put("loggedDate", new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(logged))
                            .put("duration", Integer.parseInt(request.param("logDuration"))));
                    return ok();
                } catch (java.text.ParseException | NumberFormatException | NullPointerException notALog) {
                    return json(new JSONObject().put("status", "Failed"));
                }
            case "usermanagement/updateNoOfTrees":
                JSONObject trees = seed.getJSONObject("trees");
                trees.put(user.getString("id"), trees.optInt(user.getString("id")) + 1);
                return ok();
            case "usermanagement/getUserTimeLog":
                return json(timeLog(user));
            // a user's own links, videos and study sets in a chapter, and the sets' cards
            case "api/addlink":
                return json(new JSONObject().put("status", "OK").put("resId", addResource(user, request.param("chapterId"),
                        request.param("resourceType"), request.param("resourceName"), request.param("link"))));
            case "api/addKeyValues":
                String setId = request.param("studySetResId");
                if ("-1".equals(setId)) {
                    setId = addResource(user, request.param("chapterId"), "KeyValues", request.param("title"), null);
                    seed.getJSONObject("keyValues").put(setId, new JSONArray());
                }
                JSONObject ownSet = owned(seed.getJSONArray("userResources"), setId, user);
                if (ownSet != null && request.param("title") != null) {
                    ownSet.put("resName", request.param("title"));
                }
                JSONArray cards = seed.getJSONObject("keyValues").optJSONArray(String.valueOf(setId));
                if (cards == null) {
                    return json(new JSONObject().put("status", "Failed"));
                }
                for (int i = 0; request.param("term" + i) != null; i++) {
                    cards.put(new JSONObject().put("term", request.param("term" + i))
                            .put("definition", String.valueOf(request.param("definition" + i))));
                }
                return json(new JSONObject().put("status", "OK").put("resId", setId));
            case "api/getUserResources":
                return json(new JSONObject().put("addedResources", userResources(user, request.param("chapterId")).toString())
                        .put("seenResouces", ""));
            case "api/removeResource":
                JSONObject removed = owned(seed.getJSONArray("userResources"), request.param("resId"), user);
                remove(seed.getJSONArray("userResources"), removed == null ? null : removed.getString("id"));
                return json(new JSONObject().put("status", removed == null ? "Not allowed" : "OK"));
            case "api/getFlashCards":
            case "funlearn/getFlashCards":
                return json(new JSONObject().put("keyValues", cards(user, request.param("resId"))));
            case "api/getFlashCardAsMCQQuestions":
                // each card as a question: its definition, its term among up to three other terms of the same cards
                JSONArray asked = cards(user, request.param("resId"));
                JSONArray mcqs = new JSONArray();
                for (int i = 0; asked.length() > 1 && i < asked.length(); i++) {
                    java.util.List<String> options = new java.util.ArrayList<>();
                    for (int j = 0; j < asked.length() && options.size() < 3; j++) {
                        if (j != i && !options.contains(asked.getJSONObject(j).getString("term"))) {
                            options.add(asked.getJSONObject(j).getString("term"));
                        }
                    }
                    int right = i % (options.size() + 1);
                    options.add(right, asked.getJSONObject(i).getString("term"));
                    JSONObject mcq = new JSONObject().put("id", request.param("resId") + "-" + i)
                            .put("ps", asked.getJSONObject(i).getString("definition")).put("quizId", request.param("resId"))
                            .put("resType", "Multiple Choice Questions").put("answerDescription", "");
                    for (int k = 0; k < 4; k++) {
                        mcq.put("op" + (k + 1), k < options.size() ? options.get(k) : "")
                                .put("ans" + (k + 1), k == right ? "Yes" : "No");
                    }
                    mcqs.put(mcq);
                }
                return json(new JSONObject().put("status", "OK").put("results", mcqs));
            default:
                return null;
        }
    }

    /** The username (mobile) of the user whose session token the request carries, or null. */
    static synchronized String username(Recorded request) throws JSONException {
        if (seed == null) {
            reset();
        }
        JSONObject user = user(request);
        return user == null ? null : user.getString("mobile");
    }

    /** The resources the request's user added to a chapter (none for a guest). */
    static synchronized JSONArray ownResources(Recorded request, String chapterId) throws JSONException {
        if (seed == null) {
            reset();
        }
        JSONObject user = user(request);
        return user == null ? new JSONArray() : userResources(user, chapterId);
    }

    static synchronized String otp(String contact) {
        return otps.get(contact);
    }

    /** The seeded category (level, syllabus, grade) whose gradeId is gradeId, or null. */
    static synchronized JSONObject category(String gradeId) throws JSONException {
        if (seed == null) {
            reset();
        }
        return select(seed.getJSONArray("categories"), "gradeId", String.valueOf(gradeId)).optJSONObject(0);
    }

    private static void issueOtp(String contact) {
        String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1_000_000));
        otps.put(contact, code);
        System.out.println("stand-in: OTP for " + contact + " is " + code);
    }

    /** Logs that the user read a resource (its book and chapter) or, with resource null, a book's chapter. */
    private static void logView(JSONObject user, JSONObject resource, String bookId, String chapterId)
            throws JSONException {
        if (resource != null) {
            bookId = resource.getString("bookId");
            chapterId = resource.getString("topicId");
        }
        if (bookId == null || Fixtures.book(bookId) == null) {
            return;
        }
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
        utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        views.put(new JSONObject().put("userId", user.getString("id")).put("bookId", bookId)
                .put("chapterId", chapterId).put("resourceId", resource == null ? "0" : resource.getString("id"))
                .put("title", Fixtures.chapterName(bookId, chapterId)).put("lastUpdated", utc.format(new Date())));
    }

    /** The books whose views the user logged, each with its latest view, latest first. */
    private static JSONArray lastRead(JSONObject user) throws JSONException {
        java.util.List<JSONObject> latest = new java.util.ArrayList<>();
        Set<String> books = new HashSet<>();
        java.util.List<JSONObject> mine = new java.util.ArrayList<>();
        for (int i = 0; i < views.length(); i++) {
            if (views.getJSONObject(i).getString("userId").equals(user.getString("id"))) {
                mine.add(views.getJSONObject(i));
            }
        }
        mine.sort(java.util.Comparator.comparing((JSONObject view) -> view.optString("lastUpdated")).reversed());
        for (JSONObject view : mine) {
            if (books.add(view.getString("bookId"))) {
                JSONObject entry = new JSONObject(view.toString());
                entry.remove("userId");
                latest.add(entry);
            }
        }
        return new JSONArray(latest);
    }

    /** Whether the request's user holds the book in their library (false for a guest), or reads it from a batch. */
    static synchronized boolean owns(Recorded request, String bookId) throws JSONException {
        if (seed == null) {
            reset();
        }
        JSONObject user = user(request);
        for (JSONObject[] in : user == null ? new java.util.ArrayList<JSONObject[]>() : batches(user, null)) {
            JSONObject lent = select(in[1].getJSONArray("books"), "bookId", String.valueOf(bookId)).optJSONObject(0);
            if (lent != null && contains(lent.getJSONArray("readers"), user.getString("id"))) {
                return true;
            }
        }
        return user != null && contains(user.getJSONArray("library"), bookId);
    }

    /** A seeded test series, in the form of the store's books, or null. */
    static synchronized JSONObject testSeries(String bookId) throws JSONException {
        if (seed == null) {
            reset();
        }
        JSONObject test = select(seed.getJSONArray("testSeries"), "id", String.valueOf(bookId)).optJSONObject(0);
        return test == null ? null : new JSONObject(test.toString());
    }

    private static Answer login(String username, String password) throws JSONException {
        JSONObject user = find(username);
        if (user == null || password == null || !password.equals(user.optString("password"))) {
            return json(new JSONObject().put("status", "Failed"));
        }
        // each login opens a session of its own, counted against the site's limit until its logout
        byte[] bytes = new byte[8];
        RANDOM.nextBytes(bytes);
        StringBuilder token = new StringBuilder("tok_");
        for (byte b : bytes) {
            token.append(String.format(Locale.ROOT, "%02x", b));
        }
        seed.getJSONArray("liveSessions").put(new JSONObject().put("id", token.toString()).put("userId", user.getString("id")));
        return json(new JSONObject().put("status", "OK").put("access_token", token.toString())
                .put("roles", user.getJSONArray("roles")).put("username", username));
    }

    private static Answer addUser(Recorded request) throws JSONException {
        String username = request.param("username");
        String password = request.param("password");
        if (username == null || username.isEmpty() || password == null || password.isEmpty()
                || find(username) != null) {
            return json(new JSONObject().put("status", "1"));
        }
        String mobile = request.param("mobile");
        String email = request.param("email");
        users.put(new JSONObject().put("id", String.valueOf(nextId++)).put("name", request.param("name"))
                .put("mobile", mobile != null && !mobile.isEmpty() ? mobile : username.contains("@") ? "" : username)
                .put("email", email != null && !email.isEmpty() ? email : username.contains("@") ? username : "")
                .put("username", username).put("password", password).put("token", "")
                .put("roles", new JSONArray().put("ROLE_USER")).put("profilePic", "").put("state", "null")
                .put("district", "null").put("who", "student").put("pincode", "null").put("country", "null")
                .put("schoolOrCollege", "null").put("otpDone", "true")
                .put("library", new JSONArray()).put("cart", new JSONArray()).put("userPreferences", new JSONArray()));
        return ok();
    }

    private static Answer checkOtp(Recorded request) throws JSONException {
        String contact = first(request, "mobile", "email");
        String given = first(request, "mobile_otp", "email_otp", "otp");
        String issued = otps.get(contact);
        if (issued == null || !issued.equals(given)) {
            return json(new JSONObject().put("status", "Fail"));
        }
        otps.remove(contact);
        JSONObject user = find(contact);
        String token = "";
        // a known user's live sessions against the site's limit, as the simultaneous-device check counts them
        boolean allowed = user == null || (user.optString("token").isEmpty() ? 0 : 1)
                + select(seed.getJSONArray("liveSessions"), "userId", user.getString("id")).length()
                < seed.getJSONObject("site").getInt("sessionLimit");
        if (user != null) {
            token = new JSONObject(new String(login(contact, user.getString("password")).body,
                    StandardCharsets.UTF_8)).getString("access_token");
        }
        return json(new JSONObject().put("status", "OK").put("userExists", user != null).put("allowLogin", allowed)
                .put("token", token).put("email", user == null ? "" : user.optString("email"))
                .put("mobile", user == null ? "" : user.optString("mobile")).put("condition", ""));
    }

    private static JSONObject library(JSONObject user) throws JSONException {
        JSONObject seeded = new JSONObject(new String(Fixtures.bytes("library.json"), StandardCharsets.UTF_8));
        JSONArray books = new JSONArray();
        JSONArray ids = user.getJSONArray("library");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject record = select(seeded.getJSONArray("books"), "id", ids.getString(i)).optJSONObject(0);
            if (record == null && Fixtures.book(ids.getString(i)) != null) {
                record = new JSONObject(Fixtures.book(ids.getString(i)).toString()).put("expiryDate", "")
                        .put("showInLibrary", "true").put("packageBookIds", "");
            }
            if (record != null) {
                // the user's own fields of a further entry (e.g. the end of a code's access)
                JSONArray entries = select(seed.getJSONArray("libraryEntries"), "userId", user.getString("id"));
                JSONObject entry = select(entries, "bookId", ids.getString(i)).optJSONObject(0);
                for (java.util.Iterator<String> keys = entry == null ? java.util.Collections.<String>emptyIterator()
                        : entry.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    if (!key.equals("userId") && !key.equals("bookId")) {
                        record.put(key, entry.get(key));
                    }
                }
                books.put(record);
            }
        }
        return seeded.put("books", books).put("serverTime", Fixtures.serverTime());
    }

    /** The test series open to the user (not ended, not registered for), then the user's books but test series. */
    private static JSONObject testBooks(JSONObject user) throws JSONException {
        JSONObject answer = library(user);
        JSONArray books = new JSONArray();
        JSONArray series = seed.getJSONArray("testSeries");
        for (int i = 0; i < series.length(); i++) {
            JSONObject test = series.getJSONObject(i);
            if (!contains(user.getJSONArray("library"), test.getString("id"))
                    && test.getString("testEndDate").compareTo(Fixtures.serverTime()) > 0) {
                books.put(test);
            }
        }
        for (int i = 0; i < answer.getJSONArray("books").length(); i++) {
            if (!answer.getJSONArray("books").getJSONObject(i).has("testStartDate")) {
                books.put(answer.getJSONArray("books").getJSONObject(i));
            }
        }
        return answer.put("books", books);
    }

    /** The batches the user is in (the one batchId names, if given), each as {institute, batch}. */
    private static java.util.List<JSONObject[]> batches(JSONObject user, String batchId) throws JSONException {
        java.util.List<JSONObject[]> found = new java.util.ArrayList<>();
        JSONArray institutes = seed.getJSONArray("institutes");
        for (int i = 0; i < institutes.length(); i++) {
            JSONArray batches = institutes.getJSONObject(i).getJSONArray("batches");
            for (int j = 0; j < batches.length(); j++) {
                JSONObject batch = batches.getJSONObject(j);
                if (contains(batch.getJSONArray("users"), user.getString("id"))
                        && (batchId == null || batch.getString("batchId").equals(batchId))) {
                    found.add(new JSONObject[]{institutes.getJSONObject(i), batch});
                }
            }
        }
        return found;
    }

    /** A book of a batch the user is in, with its licences, readers and queue, or null. */
    private static JSONObject batchBook(JSONObject user, String batchId, String bookId) throws JSONException {
        java.util.List<JSONObject[]> in = batches(user, String.valueOf(batchId));
        return in.isEmpty() ? null : select(in.get(0)[1].getJSONArray("books"), "bookId", String.valueOf(bookId)).optJSONObject(0);
    }

    /**
     * A page (30 books) of a batch as the institute screens read it: the books the user does not read (all of
     * them, of a price type "paid" or "free") and, without a type, those the user reads.
     */
    private static JSONObject batchBooks(JSONObject user, JSONObject[] in, String pageNo, String type) throws JSONException {
        JSONArray books = new JSONArray();
        JSONArray reading = new JSONArray();
        JSONArray entries = in[1].getJSONArray("books");
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            boolean free = Double.parseDouble(Fixtures.book(entry.getString("bookId")).getString("price")) == 0;
            if (type == null && contains(entry.getJSONArray("readers"), user.getString("id"))) {
                reading.put(lentBook(entry, in, true));
            } else if (type == null || type.equals(free ? "free" : "paid")) {
                books.put(lentBook(entry, in, false).put("showtabs", String.valueOf(in[1].optBoolean("showTabs"))));
            }
        }
        int page = String.valueOf(pageNo).matches("\\d+") ? Integer.parseInt(pageNo) : 1;
        JSONArray shown = new JSONArray();
        for (int i = (page - 1) * 30; i >= 0 && i < books.length() && i < page * 30; i++) {
            shown.put(books.get(i));
        }
        JSONObject answer = new JSONObject().put("status", "OK").put("books", shown);
        return type == null ? answer.put("lastReadBooksForInstitute", reading) : answer;
    }

    /** A batch's book in the lists (id, title, publisher) or among the books the user reads (bookId, bookTitle, subject). */
    private static JSONObject lentBook(JSONObject entry, JSONObject[] in, boolean reading) throws JSONException {
        JSONObject book = Fixtures.book(entry.getString("bookId"));
        return new JSONObject().put(reading ? "bookId" : "id", entry.getString("bookId"))
                .put(reading ? "bookTitle" : "title", book.getString("title"))
                .put(reading ? "subject" : "publisher", book.getString(reading ? "subject" : "publisher"))
                .put("coverImage", book.getString("coverImage")).put("price", book.getString("price"))
                .put("bookType", book.getString("bookType")).put("batchId", in[1].getString("batchId"))
                .put("instituteId", in[0].getString("id"));
    }

    /** The books the user waits for, in every batch, as the waiting list reads them. */
    private static JSONArray waitingList(JSONObject user) throws JSONException {
        JSONArray waited = new JSONArray();
        for (JSONObject[] in : batches(user, null)) {
            JSONArray entries = in[1].getJSONArray("books");
            for (int i = 0; i < entries.length(); i++) {
                if (contains(entries.getJSONObject(i).getJSONArray("queue"), user.getString("id"))) {
                    JSONObject book = Fixtures.book(entries.getJSONObject(i).getString("bookId"));
                    waited.put(new JSONObject().put("id", book.getString("id")).put("title", book.getString("title"))
                            .put("coverImage", book.getString("coverImage")).put("batchId", in[1].getString("batchId")));
                }
            }
        }
        return waited;
    }

    private static JSONObject cart(JSONObject user) throws JSONException {
        JSONArray details = new JSONArray();
        JSONArray ids = user.getJSONArray("cart");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject book = Fixtures.book(ids.getString(i));
            if (book != null) {
                // the largest of the book's seeded discounts, in rupees, which the user may apply in the cart
                double price = Double.parseDouble(book.getString("price"));
                JSONObject best = null;
                double value = 0.0;
                JSONArray discounts = select(seed.getJSONArray("discounts"), "bookId", ids.getString(i));
                for (int j = 0; j < discounts.length(); j++) {
                    JSONObject discount = discounts.getJSONObject(j);
                    double off = discount.optString("discountValue").isEmpty()
                            ? price * Integer.parseInt(discount.getString("discountPercentage")) / 100
                            : Double.parseDouble(discount.getString("discountValue"));
                    if (off > value) {
                        best = discount;
                        value = off;
                    }
                }
                details.put(new JSONObject().put("bookId", Integer.parseInt(ids.getString(i)))
                        .put("bookTitle", book.getString("title")).put("bookImg", book.getString("coverImage"))
                        .put("bookPrice", price).put("discountId", best == null ? "" : best.getString("discountId"))
                        .put("discountValue", Math.round(value * 100) / 100.0).put("publisherName", book.getString("publisher"))
                        .put("couponCode", best == null ? JSONObject.NULL : best.getString("couponCode")));
            }
        }
        return new JSONObject().put("count", details.length()).put("userCartDetails", details);
    }

    /** The user's orders, latest first, with each book's title, publisher and cover. */
    private static JSONArray orders(JSONObject user) throws JSONException {
        java.util.List<JSONObject> mine = new java.util.ArrayList<>();
        JSONArray orders = seed.getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            JSONObject book = Fixtures.book(order.getString("bookId"));
            if (order.getString("userId").equals(user.getString("id")) && book != null) {
                mine.add(new JSONObject(order.toString()).put("title", book.getString("title"))
                        .put("publisherName", book.getString("publisher")).put("imageUrl", book.getString("coverImage")));
            }
        }
        mine.sort((a, b) -> b.optString("time").compareTo(a.optString("time")));
        return new JSONArray(mine);
    }

    /** A seeded book code (once) or institute access code (once a user) adds its book to the user's library. */
    private static Answer redeem(JSONObject user, Recorded request) throws JSONException {
        boolean institute = request.path.startsWith("wsLibrary/");
        JSONObject code = select(seed.getJSONArray("accessCodes"), "code", first(request, "bookCode", "bookCd", "accessCode"))
                .optJSONObject(0);
        JSONArray usedBy = code == null ? null : code.getJSONArray("usedBy");
        if (code == null || code.has("instituteId") != institute || usedBy.length() > 0 && !institute
                || contains(usedBy, user.getString("id"))) {
            return json(new JSONObject().put("status", institute ? "Invalid access code" : "invalid"));
        }
        usedBy.put(user.getString("id"));
        add(user.getJSONArray("library"), code.getString("bookId"));
        return json(institute ? new JSONObject().put("status", "OK").put("instituteId", code.getInt("instituteId"))
                : new JSONObject().put("status", "allocated").put("bookId", code.getString("bookId")));
    }

    /** The ranks of a test (or of a book's tests): each user's best score, ties sharing a rank. */
    private static JSONObject ranks(JSONObject user, String resId, String bookId) throws JSONException {
        Map<String, JSONObject> best = new HashMap<>();
        for (int i = 0; i < quizScores.length(); i++) {
            JSONObject score = quizScores.getJSONObject(i);
            JSONObject quiz = Fixtures.resource(score.optString("quizId"));
            boolean wanted = resId != null ? score.optString("quizId").equals(resId)
                    : quiz != null && quiz.getString("bookId").equals(bookId);
            JSONObject held = best.get(score.getString("userId"));
            if (wanted && (held == null || score.optDouble("score", 0) > held.optDouble("score", 0))) {
                best.put(score.getString("userId"), score);
            }
        }
        java.util.List<JSONObject> ordered = new java.util.ArrayList<>(best.values());
        ordered.sort((a, b) -> Double.compare(b.optDouble("score", 0), a.optDouble("score", 0)));
        JSONObject answer = new JSONObject().put("status", "ok").put("resId", resId == null ? "" : resId);
        if (!ordered.isEmpty()) {
            // without participants there is no count: the rank page then says that no result will be declared
            answer.put("totalParticipants", String.valueOf(ordered.size()));
        }
        JSONArray ranks = new JSONArray();
        for (JSONObject score : ordered) {
            int rank = 1;
            while (rank <= ordered.size() && ordered.get(rank - 1).optDouble("score", 0) > score.optDouble("score", 0)) {
                rank++;
            }
            JSONObject who = owned(users, score.getString("userId"), null);
            String marks = java.math.BigDecimal.valueOf(score.optDouble("score", 0)).stripTrailingZeros().toPlainString();
            ranks.put(new JSONObject().put("name", who == null ? "" : who.getString("name")).put("marks", marks)
                    .put("rank", String.valueOf(rank)).put("userid", score.getString("userId")));
            if (user != null && score.getString("userId").equals(user.getString("id"))) {
                // a number: RankActivity shows it as it comes (its JSONArray reading of it only logs)
                answer.put("userRank", String.valueOf(rank)).put("userScore", marks)
                        .put("quizRecorderId", score.optString("id"));
            }
        }
        return answer.put("testRanks", ranks);
    }

    /** The tests set for the user, and for those done the last attempt's counts. */
    private static JSONObject assignments(JSONObject user) throws JSONException {
        JSONArray set = new JSONArray();
        JSONArray done = new JSONArray();
        JSONArray assignments = seed.getJSONArray("assignments");
        for (int i = 0; i < assignments.length(); i++) {
            JSONObject assignment = assignments.getJSONObject(i);
            if (contains(assignment.getJSONArray("users"), user.getString("id"))) {
                set.put(new JSONObject().put("testId", assignment.getString("testId"))
                        .put("name", assignment.getString("name")).put("createdBy", assignment.getString("createdBy")));
                JSONObject last = null;
                for (int j = 0; j < quizScores.length(); j++) {
                    JSONObject score = quizScores.getJSONObject(j);
                    if (score.getString("userId").equals(user.getString("id"))
                            && score.optString("quizId").equals(assignment.getString("testId"))) {
                        last = score;
                    }
                }
                if (last != null) {
                    done.put(new JSONObject().put("testgenid", assignment.getString("testId"))
                            .put("totalQuestions", last.optString("noOfQuestions")).put("skipped", last.optString("skipped"))
                            .put("wrongAnswers", last.optString("wrongAnswers")));
                }
            }
        }
        return new JSONObject().put("assignments", set).put("completedTests", done);
    }

    /**
     * The user's study time summed by day (dd-MM-yyyy, oldest first, seconds) over the days the trophy room's chart
     * shows (today and the six before; the app names no period), and the trees grown.
     */
    private static JSONObject timeLog(JSONObject user) throws JSONException {
        Map<String, Integer> byDay = new java.util.TreeMap<>();
        JSONArray logs = seed.getJSONArray("timeLogs");
        String weekAgo = java.time.LocalDate.now().minusDays(6).toString();
        for (int i = 0; i < logs.length(); i++) {
            JSONObject log = logs.getJSONObject(i);
            if (log.getString("userId").equals(user.getString("id")) && log.getString("loggedDate").compareTo(weekAgo) >= 0) {
                byDay.merge(log.getString("loggedDate"), log.getInt("duration"), Integer::sum);
            }
        }
        JSONArray results = new JSONArray();
        for (Map.Entry<String, Integer> day : byDay.entrySet()) {
            String[] ymd = day.getKey().split("-");
            results.put(new JSONObject().put("loggedDate", ymd[2] + "-" + ymd[1] + "-" + ymd[0])
                    .put("duration", day.getValue()));
        }
        return new JSONObject().put("noOfTrees", seed.getJSONObject("trees").optInt(user.getString("id")))
                .put("results", results);
    }

    /** Stores a resource the user added to a chapter and returns its id. */
    private static String addResource(JSONObject user, String chapterId, String type, String name, String link)
            throws JSONException {
        String id = String.valueOf(nextId++);
        seed.getJSONArray("userResources").put(new JSONObject().put("id", id).put("userId", user.getString("id"))
                .put("topicId", String.valueOf(chapterId)).put("bookId", String.valueOf(Fixtures.bookOfChapter(chapterId)))
                .put("resType", String.valueOf(type)).put("resName", String.valueOf(name))
                .put("resLink", link == null ? id : link).put("dateCreated", now()));
        return id;
    }

    /** The user's own resources in a chapter, in the form of the chapter's resources. */
    private static JSONArray userResources(JSONObject user, String chapterId) throws JSONException {
        JSONArray kept = new JSONArray();
        JSONArray resources = seed.getJSONArray("userResources");
        for (int i = 0; i < resources.length(); i++) {
            JSONObject resource = resources.getJSONObject(i);
            JSONObject book = Fixtures.book(resource.getString("bookId"));
            if (resource.getString("userId").equals(user.getString("id"))
                    && resource.getString("topicId").equals(chapterId)) {
                JSONObject shown = new JSONObject(resource.toString()).put("resName",
                        java.net.URLEncoder.encode(resource.getString("resName"), StandardCharsets.UTF_8).replace("+", "%20"));
                shown.remove("userId");
                for (String key : new String[]{"syllabus", "grade", "subject", "level"}) {
                    shown.put(key, book == null ? "" : book.optString(key));
                }
                kept.put(shown.put("fileType", "").put("eBook", true).put("sharing", "createdbyuser"));
            }
        }
        return kept;
    }

    /** The cards of a study set, or for a chapter's id those of every set in it that the user sees. */
    private static JSONArray cards(JSONObject user, String resId) throws JSONException {
        JSONObject sets = seed.getJSONObject("keyValues");
        if (sets.has(String.valueOf(resId))) {
            return sets.getJSONArray(resId);
        }
        JSONArray cards = new JSONArray();
        JSONArray own = user == null ? new JSONArray() : userResources(user, resId);
        for (java.util.Iterator<String> ids = sets.keys(); ids.hasNext(); ) {
            String id = ids.next();
            JSONObject seeded = Fixtures.resource(id);
            if (seeded != null && seeded.getString("topicId").equals(resId) || owned(own, id, null) != null) {
                for (int i = 0; i < sets.getJSONArray(id).length(); i++) {
                    cards.put(sets.getJSONArray(id).get(i));
                }
            }
        }
        return cards;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    /**
     * The user's to-dos in date order, narrowed by filterType date (yyyy-M-d) or status, or by the dashboard's date,
     * in the forms the lists read: taskDate as date-time ("2025-06-01T00:00:00Z", the edit form keeps what is
     * before the "T"), date as day and month ("01 Jun") and date1 as "2025/06/01 09:00" (the list's day heading).
     */
    private static JSONArray toDos(JSONObject user, Recorded request) throws JSONException {
        String type = request.param("date") != null ? "date" : request.param("filterType");
        String value = "date".equals(type) ? day(first(request, "date", "filterValue")) : request.param("filterValue");
        java.util.List<JSONObject> kept = new java.util.ArrayList<>();
        for (int i = 0; i < toDos.length(); i++) {
            JSONObject task = toDos.getJSONObject(i);
            boolean mine = task.getString("userId").equals(user.getString("id"));
            if (mine && (type == null || value == null || !Arrays.asList("date", "status").contains(type)
                    || value.equalsIgnoreCase(task.optString("date".equals(type) ? "taskDate" : "status")))) {
                JSONObject shown = new JSONObject(task.toString());
                try {
                    Date day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(task.getString("taskDate"));
                    shown.put("taskDate", task.getString("taskDate") + "T00:00:00Z")
                            .put("date", new SimpleDateFormat("dd MMM", Locale.ENGLISH).format(day))
                            .put("date1", (new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH).format(day) + " "
                                    + task.optString("fromTime")).trim());
                } catch (java.text.ParseException notADate) {
                    shown.put("date", "").put("date1", "");
                }
                kept.add(shown);
            }
        }
        kept.sort(java.util.Comparator.comparing(task -> task.optString("date1")));
        return new JSONArray(kept);
    }

    /** A day given as yyyy-M-d (the planner's calendar leaves out the zeros) as yyyy-MM-dd. */
    private static String day(String value) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                    .format(new SimpleDateFormat("yyyy-M-d", Locale.ENGLISH).parse(String.valueOf(value)));
        } catch (java.text.ParseException notADay) {
            return value;
        }
    }

    private static JSONObject user(Recorded request) throws JSONException {
        String token = request.header("X-Auth-Token");
        if (token == null) {
            token = request.param("tokenId");
        }
        return byToken(token);
    }

    private static JSONObject byToken(String token) throws JSONException {
        if (token == null || token.isEmpty() || token.equalsIgnoreCase("nil")) {
            return null;
        }
        for (int i = 0; i < users.length(); i++) {
            if (token.equals(users.getJSONObject(i).optString("token"))) {
                return users.getJSONObject(i);
            }
        }
        // a session a login opened (or the seed holds on another device)
        JSONObject session = select(seed.getJSONArray("liveSessions"), "id", token).optJSONObject(0);
        return session == null ? null : select(users, "id", session.getString("userId")).optJSONObject(0);
    }

    /** The user whose username, mobile or email is name, or null. */
    private static JSONObject find(String name) throws JSONException {
        if (name == null || name.isEmpty()) {
            return null;
        }
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (name.equals(user.optString("username")) || name.equals(user.optString("mobile"))
                    || name.equalsIgnoreCase(user.optString("email"))) {
                return user;
            }
        }
        return null;
    }

    /** The item whose "id" (or "dailyTestId") is id and, when a user is given, whose "userId" is theirs. */
    private static JSONObject owned(JSONArray items, String id, JSONObject user) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (item.optString("id", item.optString("dailyTestId")).equals(id)
                    && (user == null || item.getString("userId").equals(user.getString("id")))) {
                return item;
            }
        }
        return null;
    }

    private static JSONArray select(JSONArray items, String key, String value) throws JSONException {
        JSONArray kept = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).optString(key).equals(value)) {
                kept.put(items.getJSONObject(i));
            }
        }
        return kept;
    }

    private static String first(Recorded request, String... names) {
        for (String name : names) {
            String value = request.param(name);
            if (value != null && !value.isEmpty()) {
                return value;
            }
        }
        return null;
    }

    private static boolean contains(JSONArray ids, String id) throws JSONException {
        for (int i = 0; i < ids.length(); i++) {
            if (ids.getString(i).equals(id)) {
                return true;
            }
        }
        return false;
    }

    private static void add(JSONArray ids, String id) throws JSONException {
        if (!contains(ids, id)) {
            ids.put(id);
        }
    }

    /** Removes the entries equal to id, or the objects whose "id" is id. */
    private static void remove(JSONArray items, String id) {
        for (int i = items.length() - 1; i >= 0; i--) {
            Object item = items.opt(i);
            if (String.valueOf(item instanceof JSONObject ? ((JSONObject) item).optString("id") : item).equals(id)) {
                items.remove(i);
            }
        }
    }

    private static Answer ok() throws JSONException {
        return json(new JSONObject().put("status", "OK"));
    }

    private static Answer json(JSONObject json) {
        return new Answer(200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }
}
