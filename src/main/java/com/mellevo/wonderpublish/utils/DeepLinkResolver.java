/*
 * Resolves a deep-link Uri into a DeepLinkTarget and hands it to a TaskCallback listener; the
 * AsyncTask itself returns nothing. doInBackground picks a route from the query parameters. A few
 * routes build the target straight from the uri, while others first ask the server for a missing
 * bookId or chapterId, append it to the uri field, and then call fetchBookResource. That method
 * fetches the chapter resource and splits on whether the book is in the local user library: owned
 * books go to buildResourceTarget and are marked available, while others must pass price and
 * publish-status checks and are marked unavailable. Quiz resources add a quiz fetch, started on
 * the main thread, before delivery.
 */
package com.mellevo.wonderpublish.utils;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.ChapterApi;
import com.android.wslibrary.chapter.OpenUtils;
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.models.ChapterElementsModel;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.processing.WSResponseParser;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.webinterface.TaskCallback;
import com.mellevo.wonderpublish.views.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses AsyncTask only to run doInBackground off the main thread; it has no progress or result type
 * and does not override onPostExecute, so results are pushed to the listener from inside the work
 * or its network callbacks.
 */
public class DeepLinkResolver extends AsyncTask<Void, Void, Void> {

    /**
     * Receives the target once the quiz fetch in loadQuizAndDeliver ends, on success and failure
     * alike.
     */
    private interface ResultCallback {
        void onResult(DeepLinkTarget target);
    }

    /**
     * Posts the quiz fetch to the main looper, so getQuiz is started on the main thread whatever
     * thread called this; delivery happens later, from getQuiz's own callback.
     */
    private void deliverOnMainThread(DeepLinkTarget target, ResultCallback cb, boolean isQuiz) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            loadQuizAndDeliver(target, isQuiz, cb);
        });
    }

    /**
     * Needs the target's resJson to be set already, since the resource id for getQuiz comes from
     * it; both callers set resJson before calling in. The isQuiz flag reaches getQuiz unchanged:
     * the free-book path passes true, the owned-book path false.
     */
    private void loadQuizAndDeliver(DeepLinkTarget target, boolean isQuiz, ResultCallback cb) {
        WonderPublishApplication.getInstance().getSlotData(WonderPublishApplication.SLOT_ONE);

        // Rebuilds the resource model from the JSON text stored on the target, which is the first
        // resourceDetails object of the chapter-resource response.
        ChapterElementsModel resource = WSResponseParser.fromJson(target.getResJson(), ChapterElementsModel.class);

        ChapterApi chapterApi = new ChapterApi();
        chapterApi.getQuiz(resource.getId(), isQuiz, new ResultListener() {
            @Override
            public void onWSResultSuccess(JSONObject response, int errorCode) {
                // The quiz response is stored as text on the target before the callback runs, so
                // the receiver gets it already attached.
                target.setQuizJson(response.toString());
                cb.onResult(target);
            }

            @Override
            public void onWSResultFailed(String errorMessage, int errorCode) {
                // A failed fetch still delivers the target, only with quizJson left null, so the
                // receiver must cope with a quiz-type target that has no quiz data.
                Log.e("DeepLinkManager", "exception while getting quiz: "+errorMessage);
                cb.onResult(target);
            }
        });



    }

    /**
     * Callback for the owned-book quiz path: once the quiz fetch ends, it sends the same target on
     * through deliverTarget.
     */
    private void forwardTarget(DeepLinkTarget target, DeepLinkTarget unused) {
        deliverTarget(target);
    }

    /**
     * Treats only a price that parses to zero as free: "0" and "0.00" give true, "49" gives false,
     * and text that is not a number, such as "free", gives false instead of throwing. The caller
     * rules out empty and "null" before calling.
     */
    private static boolean isZeroPrice(String price) {
        try {
            return Double.parseDouble(price) == 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Not final: the chapterId and resId lookups replace it with a copy that has bookId (and
     * chapterId) appended, and fetchBookResource and buildResourceTarget then read those
     * parameters from the new value.
     */
    private Uri uri;
    /**
     * Set to a fresh instance when doInBackground starts and cleared to null when a bookId lookup
     * fails; the delivery methods take their targets as parameters instead.
     */
    private DeepLinkTarget target;
    /**
     * Set only by the catch in doInBackground; while it is non-null, deliverTarget reports it as a
     * failure in place of any target it is given.
     */
    private Exception error;
    private final TaskCallback<DeepLinkTarget> listener;
    private final Context context;

    public DeepLinkResolver(Context ctx, Uri uri, TaskCallback<DeepLinkTarget> cb) {
        this.listener = cb;
        this.context = ctx;
        this.uri = uri;
    }

    /**
     * Fetches the chapter resource named by the uri and turns the response into a target. It
     * expects the uri to carry bookId and chapterId by now, either from the link itself or
     * appended by a lookup in doInBackground.
     */
    private void fetchBookResource() {
        OpenUtils openUtils = new OpenUtils();
            if (listener != null) listener.updateStatus("Loading Book, Please Wait...");
            // AUDIOLINK links name their resource with the id parameter, all other types with
            // resId: for resType=audiolink&id=42&resId=7 the request uses 42, while for
            // resType=Notes it would use 7. The comparison ignores case.
            openUtils.getChapterResource(uri.getQueryParameter("bookId"), uri.getQueryParameter("chapterId"), uri.getQueryParameter("resType").equalsIgnoreCase("AUDIOLINK")? uri.getQueryParameter("id"):uri.getQueryParameter("resId"), new ResultListener() {
                // Used as the quiz callback in the free-book branch, so a quiz-type target is
                // delivered only after its quiz fetch ends.
                private void deliverResolved(DeepLinkTarget resolved, DeepLinkTarget unused) {
                    deliverTarget(resolved);
                }

                @Override
                public void onWSResultSuccess(JSONObject response, int errorCode) {
                    try {
                        JSONObject bookDetails;
                        try {
                            // bookDetails arrives as a string that holds a JSON array; only its
                            // first element is used.
                            bookDetails = new JSONArray(response.optString("bookDetails")).getJSONObject(0);
                        } catch (JSONException exception) {
                            try {
                                // The retry cuts from the first "bookDesc":" up to three
                                // characters past the first ", " in the string, keeping the next
                                // key's opening quote: in [{"bookDesc":"a "b" c", "title":"T"}]
                                // the stray quotes around b break the first parse, and the cut
                                // leaves [{"title":"T"}], which parses.
                                Log.e("DeepLinkManager", "Deeplink book desc parsing 2nd time", exception);
                                // Retry without the bookDesc field, which can break the JSON
                                String bookDesc = response.optString("bookDetails").replace(response.optString("bookDetails").substring(response.optString("bookDetails").indexOf("\"bookDesc\":\""), response.optString("bookDetails").indexOf("\", \"") + 3), "");
                                bookDetails = new JSONArray(bookDesc).getJSONObject(0);
                            } catch (JSONException | StringIndexOutOfBoundsException exception1) {
                                Log.e("DEEPLINK JSON", "", exception1);
                                // A second parse failure ends here and is reported to the
                                // listener.
                                if (listener != null) listener.onFailure(exception1);
                                return;
                            }
                        }
                        // Shows which resource is being loaded, from the lowercased resType and
                        // the book title: resType=Notes with title Physics gives "Getting notes
                        // for Physics".
                        listener.updateStatus("Getting "
                                + uri
                                .getQueryParameter("resType")
                                .toLowerCase() + " for " +
                                bookDetails.optString("title"));
                        // resourceDetails is also a JSON array held in a string; when it is empty
                        // or the literal "null", the else branch reports success with a null
                        // target.
                        if (!response
                                .optString("resourceDetails")
                                .isEmpty() &&
                                !"null".equalsIgnoreCase(response.optString("resourceDetails"))) {
                            JSONObject resource = new JSONArray(
                                    response.optString("resourceDetails")
                            ).getJSONObject(0);

                            // Looks the book up in the local user library by bookId and closes the
                            // database before branching, so neither branch holds it open. A found
                            // book counts as owned and skips the price and status checks.
                            LibraryDataSource dataSource = new LibraryDataSource(
                                    context, "WonderLibraryUserDB");
                            dataSource.openDatabase();
                            WonderBook wonderBook = dataSource
                                    .getUserBook(
                                            uri.getQueryParameter("bookId")
                                    );
                            dataSource.close();
                            if (wonderBook != null) {
                                buildResourceTarget(uri.getQueryParameter("resType"), resource);
                            } else {

                                // A book that is not in the library and has a price other than
                                // empty, "null" or zero is reported as not found.
                                if (bookDetails.optString("price") != null && !bookDetails.optString("price").isEmpty() && !bookDetails.optString("price").equalsIgnoreCase("null") && !isZeroPrice(bookDetails.optString("price"))) {
                                    listener.onFailure(new NullPointerException("Book Was Not Found In Library"));
                                } else if (bookDetails.has("status") && !"published".equalsIgnoreCase(bookDetails.optString("status"))) {
                                    if (listener != null) listener.onFailure(null);
                                } else {
                                    switch (uri.getQueryParameter("resType").toLowerCase(Locale.ROOT)) {
                                        case "notes": {
                                            // Notes decode both link and name from URL encoding,
                                            // so "%20" becomes a space, and also record the full
                                            // deep-link uri as sourceUrl.
                                            DeepLinkTarget targetV2 = new DeepLinkTarget();
                                            targetV2.setResLink(
                                                    URLDecoder.decode(resource.optString("resLink"), "utf-8")
                                            );
                                            targetV2.setAvailable("false");
                                            targetV2.setResId(uri.getQueryParameter("resId"));
                                            targetV2.setResType("Notes");
                                            targetV2.setEBook(resource.optString("eBook"));
                                            targetV2.setChapterIndex(uri.getQueryParameter("chapterIndex"));
                                            targetV2.setBookId(uri.getQueryParameter("bookId"));
                                            targetV2.setChapterId(uri.getQueryParameter("chapterId"));
                                            targetV2.setResJson(resource.toString());
                                            targetV2.setResName(
                                                    URLDecoder.decode(resource.optString("resName"), "utf-8")
                                            );
                                            targetV2.setSourceUrl(uri.toString());

                                            deliverTarget(targetV2);
                                        }
                                        break;
                                        case "multiple choice questions": {
                                            // Multiple choice targets keep resLink as received and
                                            // carry the test start and end dates.
                                            DeepLinkTarget targetV2 = new DeepLinkTarget();
                                            targetV2.setResLink(resource.optString("resLink"));
                                            targetV2.setAvailable("false");
                                            targetV2.setResId(uri.getQueryParameter("resId"));
                                            targetV2.setResType("Multiple Choice Questions");
                                            targetV2.setResJson(resource.toString());
                                            targetV2.setEBook(resource.optString("eBook"));
                                            targetV2.setTestStartDate(resource.optString("testStartDate"));
                                            targetV2.setTestEndDate(resource.optString("testEndDate"));
                                            targetV2.setChapterIndex(uri.getQueryParameter("chapterIndex"));
                                            targetV2.setBookId(uri.getQueryParameter("bookId"));
                                            targetV2.setChapterId(uri.getQueryParameter("chapterId"));
                                            targetV2.setResName(
                                                    URLDecoder.decode(resource.optString("resName"), "utf-8")
                                            );
                                            // Instead of delivering at once, this starts the quiz
                                            // fetch with isQuiz true; deliverResolved sends the
                                            // target, with or without quizJson, once that fetch
                                            // ends.
                                            deliverOnMainThread(targetV2, (cb) -> deliverResolved(targetV2, cb), true);
                                        }
                                        break;
                                        case "reference web links": {
                                            DeepLinkTarget targetV2 = new DeepLinkTarget();
                                            targetV2.setVideoPlayer(resource.optString("videoPlayer"));
                                            targetV2.setResLink(
                                                    URLDecoder.decode(resource.optString("resLink"), "utf-8")
                                            );
                                            targetV2.setAvailable("false");
                                            targetV2.setResJson(resource.toString());
                                            targetV2.setResId(uri.getQueryParameter("resId"));
                                            targetV2.setResType("Reference Web Links");
                                            targetV2.setChapterIndex(uri.getQueryParameter("chapterIndex"));
                                            targetV2.setBookId(uri.getQueryParameter("bookId"));
                                            targetV2.setChapterId(uri.getQueryParameter("chapterId"));
                                            targetV2.setResName(
                                                    URLDecoder.decode(resource.optString("resName"), "utf-8")
                                            );
                                            deliverTarget(targetV2);
                                        }
                                        break;
                                        case "reference videos": {
                                            // Videos keep the link as received and carry only the
                                            // test start date.
                                            DeepLinkTarget targetV2 = new DeepLinkTarget();
                                            targetV2.setVideoPlayer(resource.optString("videoPlayer"));
                                            targetV2.setResLink(resource.optString("resLink"));
                                            targetV2.setAvailable("false");
                                            targetV2.setResJson(resource.toString());
                                            targetV2.setResId(uri.getQueryParameter("resId"));
                                            targetV2.setResType("Reference Videos");
                                            targetV2.setChapterIndex(uri.getQueryParameter("chapterIndex"));
                                            targetV2.setBookId(uri.getQueryParameter("bookId"));
                                            targetV2.setChapterId(uri.getQueryParameter("chapterId"));
                                            targetV2.setTestStartDate(resource.optString("testStartDate"));
                                            targetV2.setResName(
                                                    URLDecoder.decode(
                                                    resource.optString("resName"), "utf-8"
                                            ));
                                            deliverTarget(targetV2);

                                        }
                                        break;
                                        case "audiolink": {
                                            // Besides the ids, the audio target copies fromScreen
                                            // and chapterName from the uri, which no other case in
                                            // this switch does.
                                            DeepLinkTarget targetV2 = new DeepLinkTarget();
                                            targetV2.setAvailable("false");
                                            targetV2.setResId(uri.getQueryParameter("resId"));
                                            targetV2.setResType("AUDIOLINK");
                                            targetV2.setResJson(resource.toString());
                                            targetV2.setChapterIndex(uri.getQueryParameter("chapterIndex"));
                                            targetV2.setBookId(uri.getQueryParameter("bookId"));
                                            targetV2.setChapterId(uri.getQueryParameter("chapterId"));
                                            targetV2.setFromScreen(uri.getQueryParameter("fromScreen"));
                                            targetV2.setChapterName(uri.getQueryParameter("chapterName"));
                                            targetV2.setTestStartDate(resource.optString("testStartDate"));
                                            targetV2.setResName(
                                                    URLDecoder.decode(
                                                    resource.optString("resName"), "utf-8"
                                            ));
                                            deliverTarget(targetV2);
                                        }
                                        break;
                                        case "bookdetails":
                                        case "keyvalues":
                                        case "chapterlist": {
                                            // The three book-level types share one target that
                                            // carries only the bookId, under resType BOOKDETAILS.
                                            DeepLinkTarget targetV2 = new DeepLinkTarget();
                                            targetV2.setBookId(uri.getQueryParameter("bookId"));
                                            targetV2.setAvailable("false");
                                            targetV2.setResType("BOOKDETAILS");
                                            deliverTarget(targetV2);
                                        }
                                        break;
                                        default:
                                            // An unmatched resType is reported to the listener.
                                            if (listener != null) listener.onFailure(new IllegalStateException(
                                                    "Unexpected value: " + uri.getQueryParameter("resType")
                                            ));
                                    }
                                }
                            }
                        } else {
                            if (listener != null)
                                listener.onSuccess(null);
                        }
                    } catch (JSONException | UnsupportedEncodingException exception) {
                        Log.e("DEEPLINK JSON", "", exception);
                        if (listener != null) listener.onFailure(exception);
                    }
                }

                @Override
                public void onWSResultFailed(String errorMessage, int errorCode) {
                    // A failed request becomes a NullPointerException whose message is whatever
                    // Utils.getErrorMessage returns for the error code.
                    if (listener != null)
                        listener.onFailure(new NullPointerException(
                                Utils.getErrorMessage(errorCode)));
                }

            });

    }

    /**
     * Builds the target for a book the user already owns, so it is marked available. Common fields
     * are filled first; the switch then sets the type-specific ones and delivers. resType comes
     * straight from the uri.
     */
    private void buildResourceTarget(String resType, JSONObject resource) {
        DeepLinkTarget target = new DeepLinkTarget();

        // Only web links and notes are URL-decoded; if decoding throws, the link is left empty and
        // building goes on.
        if (resType.equalsIgnoreCase("Reference Web Links")
                || resType.equalsIgnoreCase("Notes")) {
            try {
                target.setResLink(
                        URLDecoder.decode(resource.optString("resLink"), "utf-8")
                );
            } catch (UnsupportedEncodingException e) {
                Log.e("DeepLinkManager", "Exception while getting web link", e);
                target.setResLink("");
            }
        } else {
            target.setResLink(resource.optString("resLink"));
        }
        target.setAvailable("true");
        target.setResId(uri.getQueryParameter("resId"));
        target.setEBook(resource.optString("eBook"));
        // The if governs only the next line, so chapterIndex is set for AUDIOLINK targets alone.
        if (resType.equalsIgnoreCase("AUDIOLINK"))
        target.setChapterIndex(uri.getQueryParameter("chapterIndex"));
        target.setBookId(uri.getQueryParameter("bookId"));
        target.setResJson(resource.toString());
        target.setChapterId(uri.getQueryParameter("chapterId"));
        target.setTestStartDate(resource.optString("testStartDate"));
        target.setTestEndDate(resource.optString("testEndDate"));
        // A new target has no chapter name or item id yet, so these copy the uri's chapterName and
        // id parameters whenever they are present.
        if (target.getChapterName() == null && uri.getQueryParameter("chapterName") != null) {
            target.setChapterName(uri.getQueryParameter("chapterName"));
        }
        if (target.getItemId() == null && uri.getQueryParameter("id") != null) {
            target.setItemId(uri.getQueryParameter("id"));
        }
        // If decoding the name throws, the raw encoded name is kept.
        try {
            target.setResName(
                    URLDecoder.decode(resource.optString("resName"), "utf-8")
            );
        } catch (UnsupportedEncodingException e) {
            Log.e("DeepLinkManager", "Exception while decoding resName");
            target.setResName(resource.optString("resName"));
        }
        target.setSourceUrl(uri.toString());
        // Lowercased with Locale.ROOT, as in the free-book switch, so the match does not depend on
        // the device language.
        switch (resType.toLowerCase(Locale.ROOT)) {
            case "bookdetails":
            case "keyvalues":
            case "chapterlist": {
                // Book-level types drop the target built above and send a fresh one holding only
                // bookId.
                DeepLinkTarget deepLink = new DeepLinkTarget();
                deepLink.setBookId(uri.getQueryParameter("bookId"));
                deepLink.setAvailable("true");
                deepLink.setResType("BOOKDETAILS");
                deliverTarget(deepLink);
            }
            break;
            case "audiolink": {
                target.setResType("AUDIOLINK");
                target.setFromScreen(uri.getQueryParameter("fromScreen"));
                deliverTarget(target);
            }
            break;
            case "multiple choice questions": {
                target.setResType("Multiple Choice Questions");
                // Quiz targets go through the quiz fetch with isQuiz false and are sent on by
                // forwardTarget once it ends.
                deliverOnMainThread(target, (cb) -> forwardTarget(target, cb), false);
            }
            break;
            case "reference web links":
                target.setVideoPlayer(resource.optString("videoPlayer"));
                target.setResType("Reference Web Links");
                deliverTarget(target);
                break;
            case "reference videos":
                target.setVideoPlayer(resource.optString("videoPlayer"));
                target.setResType("Reference Videos");
                deliverTarget(target);
                break;
            case "notes":
                target.setResType("Notes");
                deliverTarget(target);
                break;
            default:
                // Matching ignores case, as the earlier checks do.
                throw new IllegalStateException("Unexpected value: " + resType);
        }
    }


    /**
     * Single entry into fetchBookResource, shared by the direct bookId route and both lookup
     * callbacks.
     */
    private void resolveBookTarget() {
        fetchBookResource();
    }


    /**
     * Runs on the AsyncTask worker thread and tries the query parameters in a fixed order, taking
     * the first that applies: fromScreen=indVideos, then bookId, chapterId, resId, and last
     * resType "information details". A parameter counts only when it is present, not empty and not
     * the text "null".
     */
    @Override
    protected Void doInBackground(Void... voids) {
        try {
            target = new DeepLinkTarget();
            // This route needs no network call: ?fromScreen=indVideos&resId=5&bookId=3 gives an
            // AUDIOLINK target with resId 5 and bookId 3 at once, delivered on this worker thread.
            if (uri.getQueryParameter("fromScreen") != null && !uri.getQueryParameter("fromScreen").isEmpty() && uri.getQueryParameter("fromScreen").equalsIgnoreCase("indVideos")) {
                DeepLinkTarget targetV2 = new DeepLinkTarget();
                targetV2.setAvailable("false");
                targetV2.setResId(uri.getQueryParameter("resId"));
                targetV2.setResType("AUDIOLINK");
                targetV2.setChapterIndex(uri.getQueryParameter("chapterIndex"));
                targetV2.setBookId(uri.getQueryParameter("bookId"));
                targetV2.setChapterId(uri.getQueryParameter("chapterId"));
                targetV2.setFromScreen(uri.getQueryParameter("fromScreen"));
                targetV2.setChapterName(uri.getQueryParameter("chapterName"));
                deliverTarget(targetV2);
            } else if (uri.getQueryParameter("bookId") != null
                    && !uri.getQueryParameter("bookId").isEmpty()
                    && !uri.getQueryParameter("bookId")
                    .equalsIgnoreCase("null")) {
                resolveBookTarget();
            } else if (uri.getQueryParameter("chapterId") != null
                    && !uri.getQueryParameter("chapterId")
                    .equalsIgnoreCase("null")
                    && !uri.getQueryParameter("chapterId").isEmpty()) {
                // Only a chapterId is known, so the server is asked for its bookId first.
                OpenUtils openUtils = new OpenUtils();
                openUtils.getBookIdForChapter(
                        uri.getQueryParameter("chapterId"),
                        new com.android.wslibrary.callbacks.ResultListener() {
                            @Override
                            public void onWSResultSuccess(JSONObject response, int errorCode) {
                                Log.d("DeepLinkManager", "Deep link response: " + response);
                                try {
                                    // The bookId is appended with a leading "&", which assumes the
                                    // uri already has a query string.
                                    uri = Uri.parse(uri.toString() + "&bookId="
                                            + response.getString("bookId"));
                                    // The chapterId still comes from the original link, so
                                    // fetchBookResource now has both ids.
                                    resolveBookTarget();
                                } catch (JSONException exception) {
                                    Log.e("DeepLinkManager", "exception while getting deep link bookId", exception);
                                    // On failure the field is cleared and the listener is told.
                                    target = null;
                                    if (listener != null) listener.onFailure(exception);
                                }
                            }

                            @Override
                            public void onWSResultFailed(String errorMessage, int errorCode) {
                                Log.d("DeepLinkManager","Deep link response error: " + errorMessage);
                                target = null;
                                if (listener != null)
                                    listener.onFailure(new NullPointerException(
                                            Utils.getErrorMessage(errorCode)));
                            }
                        }
                );
            } else if (uri.getQueryParameter("resId") != null
                    && !uri.getQueryParameter("resId")
                    .equalsIgnoreCase("null")
                    && !uri.getQueryParameter("resId").isEmpty()) {
                // Only a resId is known, so the lookup returns both ids: ?resId=9 with bookId 3
                // and chapterId 4 becomes ?resId=9&bookId=3&chapterId=4 before the resource fetch.
                OpenUtils openUtils = new OpenUtils();
                openUtils.getBookAndChapterId(
                        uri.getQueryParameter("resId"),
                        new com.android.wslibrary.callbacks.ResultListener() {
                            @Override
                            public void onWSResultSuccess(JSONObject response, int errorCode) {
                                Log.d("DeepLinkManager", "Deep link response error: " + response);
                                try {
                                    uri = Uri.parse(uri + "&bookId="
                                            + response.getString("bookId")
                                            + "&chapterId="
                                            + response.getString("chapterId"));
                                    resolveBookTarget();
                                } catch (JSONException exception) {
                                    Log.e("DeepLinkManager", "exception while getting deep link bookId", exception);
                                    target = null;
                                    if (listener != null) listener.onFailure(exception);
                                }
                            }

                            @Override
                            public void onWSResultFailed(String errorMessage, int errorCode) {
                                Log.d("DeepLinkManager","Deep link response error: " + errorMessage);
                                target = null;
                                if (listener != null)
                                    listener.onFailure(new NullPointerException(
                                            Utils.getErrorMessage(errorCode)));
                            }
                        }
                );
            } else if (uri.getQueryParameter("resType") != null
                    && !uri.getQueryParameter("resType")
                    .equalsIgnoreCase("null")
                    && !uri.getQueryParameter("resType").isEmpty() &&
                    uri.getQueryParameter("resType")
                            .equalsIgnoreCase("information details")) {
                // showDetailsPage wins over informationListPage when both are present; resName
                // holds the parameter's value and pageKey records which parameter supplied it.
                if (uri.getQueryParameter("showDetailsPage") != null
                        && !uri.getQueryParameter("showDetailsPage")
                        .equalsIgnoreCase("null")
                        && !uri.getQueryParameter("showDetailsPage").isEmpty()) {
                    DeepLinkTarget deepLink = new DeepLinkTarget();
                    deepLink.setResName(uri.getQueryParameter("showDetailsPage"));
                    deepLink.setResType("information details");
                    deepLink.setPageKey("showDetailsPage");
                    deliverTarget(deepLink);
                } else if (uri.getQueryParameter("informationListPage") != null
                        && !uri.getQueryParameter("informationListPage")
                        .equalsIgnoreCase("null")
                        && !uri.getQueryParameter("informationListPage").isEmpty()) {
                    DeepLinkTarget deepLink = new DeepLinkTarget();
                    deepLink.setResName(uri.getQueryParameter("informationListPage"));
                    deepLink.setResType("information details");
                    deepLink.setPageKey("informationListPage");
                    deliverTarget(deepLink);
                }
            }
        } catch (Exception ex) {
            // Only exceptions thrown synchronously are caught here. Errors inside network
            // callbacks are not. The failure is posted to the main thread, as listeners show it
            // on screen.
            error = ex;
            if (listener != null) new Handler(Looper.getMainLooper()).post(() -> listener.onFailure(ex));
        }
        return null;
    }

    /**
     * Sends success only when a target exists and no error was recorded. A recorded error wins
     * over the target, and a null target is reported as a book not found. With no listener the
     * call does nothing.
     */
    protected void deliverTarget(DeepLinkTarget target) {
        if (listener != null && target != null) {
            if (error == null) {
                listener.onSuccess(target);
            } else {
                listener.onFailure(error);
            }
        } else if (listener != null) {
            listener.onFailure(new NullPointerException("Book Was Not Found In Library"));
        }
    }
}
