package com.mellevo.wonderpublish.views.activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.ChapterApi;
import com.android.wslibrary.chapter.InstituteBookApi;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.models.ChapterElementsModel;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.processing.NetworkChecker;
import com.android.wslibrary.prefs.WonderPrefs;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.utils.InternetConnectionChecker;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.fragment.LibraryFragment;
import com.mellevo.wonderpublish.views.fragment.TestGenBooksFragment;
import com.mellevo.wonderpublish.views.fragment.TestGenChapterFragment;
import com.mellevo.wonderpublish.views.fragment.TestGenMCQTypeFragment;
import com.mellevo.wonderpublish.views.fragment.TestGenNumqsFragment;
import com.mellevo.wonderpublish.views.fragment.TestGeneratorFragment;
import com.mellevo.wonderpublish.views.fragment.UserBooksFragment;
import com.mellevo.wonderpublish.views.fragment.UserTestFragment;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibraryActivity extends BaseActivity implements
         LibraryFragment.OnFragmentInteractionListener,
        UserBooksFragment.OnFragmentInteractionListener,
        UserTestFragment.OnFragmentInteractionListener,
        TestGeneratorFragment.OnFragmentInteractionListener,
        TestGenBooksFragment.OnFragmentInteractionListener,
        TestGenChapterFragment.OnFragmentInteractionListener,
        TestGenMCQTypeFragment.OnFragmentInteractionListener,
        TestGenNumqsFragment.OnFragmentInteractionListener {
    /**
     * Static, so the recently-read list is shared across instances and outlives this activity
     * until the process ends.
     */
    public static List<String> readBookList = new ArrayList<>();
    List<String> notificationStrings;
    private List<ChapterElementsModel> chapterElementsModelList;
    private String selectedActivityType,mBookID,mChapterid,selectedQuizId;
    private List<ChapterElementsModel> chapterElementsList;
    private boolean mhasTestStartDate;
    WonderPrefs sharedPrefs;
    private boolean isServerTimeAvailable=false;
    private String instituteBatchId = "", instituteId = "";
    private String bookIdAdded;
    private boolean isBookOpened = false,isInstituteActive = false;

    private boolean isReturnBookClicked = false, isPublishedBook = false;
    private String insBookPrice = "0.0", mBookDisplayPrice = "0.0";
    private boolean isnewUI;
    private String sourcePage = "",chapterName;
    private ChapterElementsModel downloadingChapterElementsModel;
    private String bookStatus = "";

    public void addInstituteBookToUserQueue(String value, WonderBook book, boolean isBuyBookAvailable, List<WonderBook> bookList) {
        try {
            // Marks institute mode. While it is set, opening a book skips the recently-read
            // bookkeeping.
            this.isInstituteActive = true;
            showHideLoader(true);
            InstituteBookApi objects = new InstituteBookApi();
            objects.fetchBatchPages(book.getID(), instituteBatchId, new ResultListener() {

                @Override
                public void onWSResultFailed(String error, int responseCode) {
                    Utils.showErrorToast(LibraryActivity.this, responseCode);
                    showHideLoader(false);

                }

                @Override
                public void onWSResultSuccess(JSONObject resultJson, int responseCode) {
                    showHideLoader(false);
                    if (resultJson.optString("status").equalsIgnoreCase("Failed") || resultJson.optString("status").equalsIgnoreCase("error")) {
                        if (resultJson.has("message"))
                            customSnackBar.showSnackBar(resultJson.optString("message"), -1);
                        else
                            customSnackBar.showSnackBar("Something went wrong, Please try after some time.", -1);
                    } else {
                        // The add-to-queue sheet opens for any non-empty success response. A
                        // "Failed" or "error" status, in any case, shows a snackbar instead.
                        if (resultJson.length() != 0 || !resultJson.toString().equals("{}")) {
                            showBottomSheetFroBookOperation("AddQueue", "", value, book, isBuyBookAvailable, bookList);
                        }
                    }

                }
            });

        } catch (Exception e) {
            showHideLoader(false);
            Log.e("LibraryActivity", "getBookContent", e);
        }
    }

    public void checkBookWaitingListPosition(String value, WonderBook book, boolean isBuyBookAvailable, List<WonderBook> bookList) {
        try {
            this.isInstituteActive = true;
            showHideLoader(true);

            InstituteBookApi objects = new InstituteBookApi();
            objects.fetchInstituteBatch(book.getID(), instituteBatchId, instituteId, new ResultListener() {

                @Override
                public void onWSResultFailed(String error, int responseCode) {
                    Utils.showErrorToast(LibraryActivity.this, responseCode);
                    showHideLoader(false);

                }

                @Override
                public void onWSResultSuccess(JSONObject resultJson, int responseCode) {
                    showHideLoader(false);
                    // A response counts as empty only when it has no keys and prints as "{}". That
                    // case shows the server message, or a generic one when there is none.
                    if (resultJson.length() == 0 && resultJson.toString().equals("{}")) {
                        if (resultJson.has("message"))
                            customSnackBar.showSnackBar(resultJson.optString("message"), -1);
                        else
                            customSnackBar.showSnackBar("Something went wrong, Please try after some time.", -1);
                    } else if (resultJson.has("message") && resultJson.optString("message").equalsIgnoreCase("addToQueue")
                            && !resultJson.optString("booksQueueDtl").equalsIgnoreCase("Already Exist")) {
                        // The server asks to queue the book and it is not already queued. The
                        // queue position it returns is shown in the sheet.
                        showBottomSheetFroBookOperation("AddQueueWithPos", resultJson.optString("queuePosition"), value, book, isBuyBookAvailable, bookList);
                    } else if (resultJson.has("booksQueueDtl") && resultJson.optString("booksQueueDtl").equalsIgnoreCase("Already Exist")) {
                        customSnackBar.showSnackBar("This book is already present in your waiting list.", -1);
                    } else {
                        // Any other response falls through to fetching batch pages before offering
                        // to add the book to the queue.
                        addInstituteBookToUserQueue(value, book, isBuyBookAvailable, bookList);
                    }

                }
            });

        } catch (Exception e) {
            showHideLoader(false);
            Log.e("LibraryActivity", "getBookContent", e);
        }
    }



    /**
     * Picks the quiz flow from network state and server-time sync. Offline with no test start
     * date, the quiz is requested at once and opened as practice. Online, the selection is parked
     * until server time is known. Offline with a start date, only a toast is shown.
     */
    public void checkType(String activityType, String source, String mBookID, int mChapterID,
                          String quizId, boolean isFromShop, boolean mhasTestStartDate, boolean mhasTestEndDate, boolean mhasTestResultDate) {
        InternetConnectionChecker connectionChecker = new InternetConnectionChecker();
        String seenResourcesQuizes = sharedPrefs.getSeenResources();
        // A quiz counts as a re-attempt only when its id appears wrapped in commas in the
        // seen-resources string, so a quiz id of "12" does not match ",123,". This needs the
        // stored string to start and end with a comma.
        boolean isReAttempt = seenResourcesQuizes.contains("," + quizId + ",");

        if (!connectionChecker.isNetworkConnected(this) && !mhasTestStartDate) {
            showHideLoader(true);
            ChapterApi chapterApi = new ChapterApi();
            WonderPublishApplication app = WonderPublishApplication.getInstance();
            // Shop books read slot one and library books read slot zero, matching the isFromShop
            // flag passed along with it.
            chapterApi.requestQuiz(isFromShop ? app.getSlotData(com.mellevo.wonderpublish.WonderPublishApplication.SLOT_ONE)
                            : app.getSlotData(com.mellevo.wonderpublish.WonderPublishApplication.SLOT_ZERO),
                    quizId, true, isFromShop, new ResultListener() {
                        @Override
                        public void onWSResultFailed(String error, int responseCode) {
                            showHideLoader(false);
                            customSnackBar.showErrorSnackBar(responseCode);
                        }

                        @Override
                        public void onWSResultSuccess(JSONObject resultJson, int responseCode) {
                            showHideLoader(false);
                            startPractice(activityType, resultJson.toString(), mBookID, mChapterID, quizId, isFromShop, isReAttempt);
                        }
                    });
        } else if (connectionChecker.isNetworkConnected(this)) {
            // Without server time the request is not sent. The activity type, quiz id, book id,
            // start-date flag and chapter id are kept in fields so the flow can resume after
            // getCurrentTime(true) returns.
            if (!isServerTimeAvailable) {
                // Remember the selection so it can be resumed once the server time is known
                customSnackBar.showSnackBar("Syncing test timing. please wait...", 0);
                selectedActivityType = activityType;
                selectedQuizId=quizId;
                this.mBookID = mBookID;
                this.mhasTestStartDate = mhasTestStartDate;
                mChapterid = String.valueOf(mChapterID);
                getCurrentTime(true);
                return;
            } else {
                // Server time is known, so the parked selection is cleared before the request. A
                // later sync then cannot start it again.
                selectedQuizId = "";
                this.mhasTestStartDate = false;
                selectedActivityType = "";
                // Only the first chapter element whose id matches the quiz id, ignoring case, is
                // used; the loop breaks after sending one request. If nothing matches, no request
                // is made and no loader is shown.
                for (int i = 0; i < chapterElementsList.size(); i++) {
                    if (chapterElementsList.get(i).getId().equalsIgnoreCase(quizId)) {
                        // A test start date counts as set only when it is non-null, non-empty and
                        // not the literal text "null". Such a timed test needs server time,
                        // checked again here.
                        if ((chapterElementsList.get(i).getTestStartDate() != null
                                && !chapterElementsList.get(i).getTestStartDate().isEmpty()
                                && !chapterElementsList.get(i).getTestStartDate().equalsIgnoreCase("null"))) {
                            if (!isServerTimeAvailable) {
                                customSnackBar.showSnackBar("Syncing test timing. please try again.", 0);
                                return;
                            }
                        }
                        ChapterElementsModel chapterElementsModel = chapterElementsList.get(i);
                        showHideLoader(true);
                        ChapterApi chapterApi = new ChapterApi();
                        WonderPublishApplication app = WonderPublishApplication.getInstance();
                        boolean finalIsReAttempt = isReAttempt;
                        chapterApi.requestQuiz(isFromShop ? app.getSlotData(com.mellevo.wonderpublish.WonderPublishApplication.SLOT_ONE) :
                                        app.getSlotData(com.mellevo.wonderpublish.WonderPublishApplication.SLOT_ZERO),
                                quizId, true, isFromShop, new ResultListener() {
                                    @Override
                                    public void onWSResultFailed(String error, int responseCode) {
                                        customSnackBar.showErrorSnackBar(responseCode);
                                        showHideLoader(false);
                                    }

                                    @Override
                                    public void onWSResultSuccess(JSONObject resultJson, int responseCode) {
                                        showHideLoader(false);
                                        // A response with a real "examMst" value is a scheduled
                                        // test, and it opens the instruction screen. Any other
                                        // response opens as plain practice. optString gives "" or
                                        // the text "null", not Java null, so the string comparison
                                        // does the real check.
                                        if (resultJson.has("examMst") && resultJson.optString("examMst") != null && !resultJson.optString("examMst").equalsIgnoreCase("null")) {
                                            Intent i = new Intent(LibraryActivity.this, TestInstructionActivity.class);
                                            // The full quiz JSON goes through preferences instead
                                            // of the intent. The "jsonData" extra only tells the
                                            // next screen to read it from there.
                                            WonderPrefs.getInstance(LibraryActivity.this).setQuizInstructionJson(resultJson);
                                            i.putExtra("jsonData", true);
                                            i.putExtra("bookId", mBookID);
                                            i.putExtra("chapterId", mChapterID);
                                            i.putExtra("shopView", isFromShop);
                                            i.putExtra("chapterId", mChapterID);
                                            i.putExtra("chapterName", chapterName);
                                            i.putExtra("quizId", quizId);
                                            i.putExtra("isReAttempt", finalIsReAttempt);
                                            i.putExtra("SHOW_NEW_HEADER", true);
                                            // The result date is stored with '#' in place of ':'
                                            // plus a "UTC" suffix. For example, "10#30#00UTC" is
                                            // passed as "10:30:00".
                                            i.putExtra("testResultDate", chapterElementsModel.getTestResultDate().replace("#", ":").replace("UTC", ""));
                                            // A pending deep link is cleared once the test screen
                                            // opens, so it is not followed again on return.
                                            if (WonderPrefs.getInstance(LibraryActivity.this).getDeepLink() != null && !WonderPrefs.getInstance(LibraryActivity.this).getDeepLink().toString().isEmpty()) {
                                                WonderPrefs.getInstance(LibraryActivity.this).setDeepLink(null);
                                            }
                                            try {
                                                // Request code 321 identifies this launch when the
                                                // result comes back to this activity.
                                                startActivityForResult(i, 321);
                                            } catch (Exception e) {
                                                Log.e("LibraryActivity", "Exception while opening Test Instruction: ", e);
                                            }

                                        } else
                                            startPractice(activityType, resultJson.toString(), mBookID, mChapterID, quizId, isFromShop, finalIsReAttempt);
                                    }
                                });

                        break;
                    }
                }
            }
        } else {
            Toast.makeText(this, "Please connect to internet to attempt test.", Toast.LENGTH_SHORT).show();
            showHideLoader(false);
        }
    }

    @Override
    public void controlLibraryLoader(boolean show) {
        showHideLoader(show);
    }

    public void downloadVideo(String bookId, ChapterElementsModel chapterElementsModel) {
        if (new NetworkChecker().isNetworkAvailable(this)) {
            // The model is kept so the download can go on after the confirmation dialog.
            downloadingChapterElementsModel = chapterElementsModel;
            showDownloadConfirmationAlert(bookId, chapterElementsModel);
        } else {
            // Offline, the snackbar action retries the download instead of failing silently.
            customSnackBar.showSnackBarWithAction("No network available.", "OK", -1, () -> retryVideoDownload());

        }
    }

    /**
     * Routes a book tap. A return request checks package and price first. An institute tap adds
     * the book to currently reading. showOptions opens a sheet of the book and its package.
     * Otherwise the chapter list opens.
     */
    public void getBookDetailsById(String value, Context mContext, int viewType, WonderBook book, boolean showOptions, List<WonderBook> bookList, boolean isClickFromInstitute, boolean isReturnBookClicked) {
        try {
            this.isReturnBookClicked = isReturnBookClicked;


            if (isReturnBookClicked) {
                checkPackageBookAndBookPrice(value, book, showOptions, bookList);
            } else {

                if (isClickFromInstitute) {
                    addInstituteBookToUserCurrentlyReading(value, book, showOptions, bookList);
                } else {
                    if (showOptions) {
                        String bookImgPath = "";
                        try {
                            bookImgPath = ApiEndpoints.BOOK_COVER_IMAGE_URL + "&fileName="
                                    + book.getDisplayImage()
                                    + "&id=" + book.getID();
                            // The ISBN field holds JSON here, and its "showInLibrary" value
                            // decides whether the book itself is listed. If parsing fails, the
                            // catch shows the package list without the book.
                            JSONObject jsonObject = new JSONObject(book.getISBN());
                            String addToShelfValue = jsonObject.optString("showInLibrary");
                            List<WonderBook> bookDetails = new ArrayList<>();
                            if (addToShelfValue.contains("Yes")) {
                                // The book itself goes first, followed by the package books
                                for (int i = 0; i <= bookList.size(); i++) {
                                    if (i == 0) {
                                        bookDetails.add(i, book);
                                    } else {
                                        bookDetails.add(i, bookList.get(i - 1));
                                    }
                                }
                                showBottomSheetDialog(bookDetails, book.getTitle(), bookImgPath);
                            } else {
                                showBottomSheetDialog(bookList, book.getTitle(), bookImgPath);
                            }

                        } catch (Exception e) {
                            showBottomSheetDialog(bookList, book.getTitle(), bookImgPath);
                            e.printStackTrace();
                        }

                    } else {
                        // Coming from BookDetails for the book just added, the user goes back
                        // instead of stacking a second chapter screen.
                        if (sourcePage.equalsIgnoreCase("BookDetails") && bookIdAdded.equalsIgnoreCase(book.getID())) {
                            onBackPressed();
                        } else {
                            JSONArray jArray = new JSONArray();
                            Intent i = new Intent(LibraryActivity.this, ChaptersListActivity.class);
                            i.putExtra("library book", book);
                            i.putExtra("IS_RETURN_BOOK", this.isReturnBookClicked);
                            i.putExtra("isInstituteBook", false);
                            // Notifications for this book are moved into jArray and passed to the
                            // chapter list. j is stepped back after each removal so the next item,
                            // shifted down, is not skipped.
                            for (int j = 0; j < notificationStrings.size(); j++) {
                                JSONObject jsnObject = null;
                                try {
                                    jsnObject = new JSONObject(notificationStrings.get(j));
                                    if (value.equals(jsnObject.getString("bookId"))) {
                                        notificationStrings.remove(j);
                                        j--;
                                        jArray.put(jsnObject);
                                    }
                                } catch (JSONException e) {
                                    Log.e("LibraryActivity", "error while getting notification object", e);
                                }
                            }

                            if (jArray.length() > 0) {
                                i.putExtra("updatedChapter", jArray.toString());
                            }
                            // Cleared before opening the chapter list, which shares this
                            // application flag.
                            WonderPublishApplication.isActive = false;
                            if (isnewUI) {
                                i.putExtra("SHOW_NEW_HEADER", true);
                                i.putExtra("FROM_SCREEN", "WSLibrary");
                            }


                            isBookOpened = true;


                            // Rebuild the recently read list from the saved one and append this book
                            if (sharedPrefs.getUserRecentReadBooks() != null && !sharedPrefs.getUserRecentReadBooks().isEmpty() && !isInstituteActive) {
                                JSONArray jArray2 = new JSONArray(sharedPrefs.getUserRecentReadBooks());
                                readBookList.clear();
                                // The loop runs one past the saved array so the last pass appends
                                // the current book. For example, saved ["a","b"] becomes [a, b,
                                // current]. Duplicates are not removed.
                                for (int n = 0; n <= jArray2.length(); n++) {
                                    if (n != jArray2.length()) {
                                        readBookList.add(n, jArray2.get(n).toString());
                                    } else {
                                        readBookList.add(n, book.getID());
                                    }

                                }

                            } else {
                                // With nothing saved yet, the list starts with just this book,
                                // outside institute mode.
                                if (sharedPrefs.getUserRecentReadBooks().isEmpty() && !isInstituteActive) {
                                    readBookList.add(0, book.getID());
                                }
                            }

                            // Saved with List.toString(), which gives "[a, b]" without quotes. The
                            // next read parses that as a JSONArray.
                            sharedPrefs.setUserRecentReadBooks(readBookList.toString());

                            startActivity(i);
                            if (isnewUI)
                                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                        }
                    }
                }
            }


        } catch (Exception e) {
            Log.e("LibraryActivity", "getBookDetailsById", e);
        }

    }

    public void getBookDetailsForPrice(String value, WonderBook book) {
        try {
            this.isInstituteActive = isInstituteActive;
            showHideLoader(true);

            InstituteBookApi objects = new InstituteBookApi();
            objects.fetchBookAccess(value, new ResultListener() {

                @Override
                public void onWSResultFailed(String error, int responseCode) {
                    Utils.showErrorToast(LibraryActivity.this, responseCode);
                    showHideLoader(false);

                }

                @Override
                public void onWSResultSuccess(JSONObject resultJson, int responseCode) {
                    try {
                        showHideLoader(false);
                        // An empty response resets both prices to "0.0". A non-200 code does the
                        // same, so a stale price is never carried to the chapter list.
                        if (resultJson.length() == 0 && resultJson.toString().equals("{}")) {
                            insBookPrice = "0.0";
                            mBookDisplayPrice = "0.0";
                        } else {
                            if (responseCode == 200) {
                                bookStatus = resultJson.optString("status");
                                // Only the exact status "published", ignoring case, marks the book
                                // as published.
                                isPublishedBook = bookStatus.equalsIgnoreCase("published");
                                if (resultJson.optString("price") != null)
                                    insBookPrice = resultJson.optString("price");
                                if (resultJson.optString("listPrice") != null)
                                    mBookDisplayPrice = resultJson.optString("listPrice");
                            } else {
                                insBookPrice = "0.0";
                                mBookDisplayPrice = "0.0";
                            }
                        }


                        // Navigation happens after every success path, including the zero-price
                        // ones. Only a failed request stops it.
                        navigateToChapterListActivity(value, book, insBookPrice, mBookDisplayPrice, isPublishedBook);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            });

        } catch (Exception e) {
            showHideLoader(false);
            Log.e("LibraryActivity", "getBookContent", e);
        }
    }

    /**
     * The position must be within the current chapter element list, or an
     * IndexOutOfBoundsException is thrown.
     */
    public ChapterElementsModel getChapterElementModel(int chapterPosition) {
        return chapterElementsModelList.get(chapterPosition);
    }
}
