/*
 * Hosts a book chapter's content tabs and answers callbacks from the fragments inside them. When a
 * section or note is opened, it saves a last-read record to preferences, either after a ChapterApi
 * call or directly when offline. It also starts quizzes and tests, opening either the practice
 * screen or TestInstructionActivity, and it deletes resources behind a confirmation dialog and
 * then reloads the chapter. The methods share static state: the book, the note and section lists,
 * the last-read model, the tab titles and the loading indicator. Timed tests only go ahead online
 * once server time is available; otherwise the choice is stored and getCurrentTime(true) is called
 * instead.
 */
package com.mellevo.wonderpublish.views.activity;
import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.ChapterApi;
import com.android.wslibrary.models.ChapterElementsModel;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderNotes;
import com.android.wslibrary.models.WonderBookProgress;
import com.android.wslibrary.prefs.WonderPrefs;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.utils.CustomViewPager;
import com.mellevo.wonderpublish.utils.InternetConnectionChecker;
import com.mellevo.wonderpublish.utils.SnackbarHelper;
import com.mellevo.wonderpublish.views.fragment.AllElementsFragment;
import com.mellevo.wonderpublish.views.fragment.AllElementsFragmentWA;
import com.mellevo.wonderpublish.views.fragment.ChapterActivitiesFragment;
import com.mellevo.wonderpublish.views.fragment.ChapterSectionsFragment;
import com.mellevo.wonderpublish.views.fragment.FlashCardFragment;
import com.mellevo.wonderpublish.views.fragment.QAFragment;
import com.mellevo.wonderpublish.views.fragment.RevisionFragment;
import com.mellevo.wonderpublish.views.fragment.ShareNotesFragment;
import com.mellevo.wonderpublish.views.fragment.VideoLinksFragment;
import com.mellevo.wonderpublish.views.fragment.WebLinksFragment;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONObject;

/**
 * Implements the interaction listener of each chapter fragment, so any of those fragments can call
 * back into this activity to open, delete or add resources.
 */
public class BookContentActivity extends BaseActivity
        implements View.OnClickListener,
        ChapterSectionsFragment.OnFragmentInteractionListener,
        ChapterActivitiesFragment.OnFragmentInteractionListener,
        VideoLinksFragment.OnFragmentInteractionListener,
        WebLinksFragment.OnFragmentInteractionListener,
        FlashCardFragment.OnFragmentInteractionListener,
        RevisionFragment.OnFragmentInteractionListener,
        QAFragment.OnFragmentInteractionListener,
        ShareNotesFragment.OnFragmentInteractionListener,
        AllElementsFragment.OnFragmentInteractionListener,
        AllElementsFragmentWA.OnFragmentInteractionListener,
        RevisionFragment.noInternetListener {

    /**
     * Set together with selectedQuizId by checkType while server time is still missing, and
     * cleared to an empty string once it is available.
     */
    public String selectedActivityType;
    public String selectedQuizId;
    /**
     * Static, so it is shared by every instance; checkType overwrites it through this.mBookId when
     * it has to wait for server time.
     */
    private static String mBookId;
    /**
     * Shareable notes of the chapter, read by updateSectionAccess when isShareNotes is true; null
     * or empty means no last-read record is saved.
     */
    private static List<WonderNotes> mBookNotesList;
    /**
     * Sections of the chapter, read by updateSectionAccess when isShareNotes is false, with the
     * same null or empty rule.
     */
    private static List<WonderNotes> mBookSectionList;
    /**
     * Used as the context of the offline toast in checkType.
     */
    private static Context mContext;
    /**
     * When true, updateSectionAccess does nothing; checkType takes its own parameter of the same
     * name, which hides this field there.
     */
    private static boolean mShopView;
    /**
     * Set by deleteResource, according to the tab that was showing, just before getChapterContent
     * reloads the chapter.
     */
    private static boolean refreshVideo, refreshWebLink, refreshRevision;
    /**
     * Passed to getChapterContent after a successful deletion.
     */
    private static String mChapterNo;

    /**
     * Kept as text; checkType stores its int argument here with + "", and deleteResource sends it
     * with hyphens removed.
     */
    private String chapterId;
    private String chapterName;
    private WonderPublishApplication application;
    /**
     * Index into mBook.getChapters() used for every last-read record; it is also written as the
     * record's page count.
     */
    private int selectedChapter;
    /**
     * Static and created lazily, so each saved record overwrites the fields of the same object
     * instead of building a new one.
     */
    private static WonderBookProgress lastReadModel;
    private boolean mhasTestStartDate;
    private WonderPrefs sharedPrefs;
    /**
     * Indexed by the view pager's current item to learn which tab is showing.
     */
    private static ArrayList<String> fragmentTitlesList;
    /**
     * Shown before each network request and hidden in its callbacks.
     */
    private static AVLoadingIndicatorView bookLoadingIndicator;
    private static WonderBook mBook;
    private CustomViewPager mSectionsViewPager;
    /**
     * Searched by id in checkType; it must be non-null when the device is online.
     */
    private List<ChapterElementsModel> chapterElementsList;

    /**
     * Gates online quiz starts in checkType; while it is false, no quiz is requested on that path.
     */
    private boolean isServerTimeAvailable;

    /**
     * Builds the last-read record from the chapter and the item at position, then saves it as Gson
     * JSON through setUserLastReadBook. Only a successful getChapterResource call marks it
     * finished; a failed call or the offline path saves it unfinished. isShareNotes chooses the
     * notes list and shareable notes; otherwise the section list and the chapter's notes are used.
     * position must be below the chosen list's size, and the item's ID must parse as an integer.
     * For example, position 2 with isShareNotes false reads mBookSectionList.get(2).
     */
    private void updateSectionAccess(String nextBtn, int position, boolean isShareNotes) {
        if (!mShopView) {
            if (new InternetConnectionChecker().isNetworkConnected(this)) {
                ChapterApi chapterApi = new ChapterApi();
                // The callbacks run after the request returns, so they read position,
                // selectedChapter and the lists as they stand at that time.
                chapterApi.getChapterResource(mBook.getID(), chapterId, nextBtn, new ResultListener() {
                    @Override
                    public void onWSResultFailed(String message, int statusCode) {
                        Log.e("BookContentActivity", "error while updating chapter access result: " + statusCode);
                        // Lazy creation lets the first record of a session start from an empty
                        // model.
                        if (lastReadModel == null)
                            lastReadModel = new WonderBookProgress();
                        // Picks the notes branch; an empty or null list returns before anything is
                        // written to preferences.
                        if (isShareNotes) {
                            if (mBookNotesList != null && mBookNotesList.size() > 0) {
                                lastReadModel.setBook(mBook);
                                lastReadModel.setChapter(mBook.getChapters().get(selectedChapter));
                                lastReadModel.setNotes((mBook.getChapters().get(selectedChapter)).getShareableNotes());
                                // The chapter index is stored in the page count slot, and position
                                // in the page index slot.
                                lastReadModel.setPageCount(selectedChapter);
                                lastReadModel.setPageIndex(position);
                                lastReadModel.setLastOpened(mBookNotesList.get(position).getReference());
                                lastReadModel.setSourceUrl(mBookNotesList.get(position).getRescName());
                                // Integer.valueOf throws NumberFormatException if the item's ID is
                                // not numeric, which would stop the record from being saved.
                                lastReadModel.setPageNumber(Integer.valueOf(mBookNotesList.get(position).getID()));
                                // Fixed marker stored in the cover image slot for section reads;
                                // the chapter id and name fill the book name and subtitle slots.
                                lastReadModel.setCoverImage("sectionRead");
                                lastReadModel.setBookName(chapterId);
                                lastReadModel.setSubtitle(chapterName);
                                lastReadModel.setTimestamp(System.currentTimeMillis());
                                lastReadModel.setFinished(false);
                            } else return;
                        } else {
                            if (mBookSectionList != null && mBookSectionList.size() > 0) {
                                lastReadModel.setBook(mBook);
                                lastReadModel.setChapter(mBook.getChapters().get(selectedChapter));
                                lastReadModel.setNotes((mBook.getChapters().get(selectedChapter)).getNotes());
                                lastReadModel.setPageCount(selectedChapter);
                                lastReadModel.setPageIndex(position);
                                lastReadModel.setLastOpened(mBookSectionList.get(position).getReference());
                                lastReadModel.setSourceUrl(mBookSectionList.get(position).getRescName());
                                lastReadModel.setPageNumber(Integer.valueOf(mBookSectionList.get(position).getID()));
                                lastReadModel.setCoverImage("sectionRead");
                                lastReadModel.setBookName(chapterId);
                                lastReadModel.setSubtitle(chapterName);
                                lastReadModel.setTimestamp(System.currentTimeMillis());
                                lastReadModel.setFinished(false);
                            } else return;
                        }
                        // Preferences are fetched lazily, because the callback may run before the
                        // field is set.
                        if (sharedPrefs == null)
                            sharedPrefs = WonderPrefs.getInstance(BookContentActivity.this);
                        Gson gson = new Gson();
                        // The whole model, including the book and chapter objects, is serialized.
                        String jsonToSave = gson.toJson(lastReadModel);
                        Log.d("BookContentActivity", "last read: " + jsonToSave);
                        sharedPrefs.setUserLastReadBook(jsonToSave);
                    }

                    @Override
                    public void onWSResultSuccess(JSONObject response, int statusCode) {
                        Log.d("BookContentActivity", "update chapter access result: " + response.toString());
                        Log.d("BookContentActivity", "update chapter access result: " + statusCode);
                        if (lastReadModel == null)
                            lastReadModel = new WonderBookProgress();
                        if (isShareNotes) {
                            if (mBookNotesList != null && mBookNotesList.size() > 0) {
                                lastReadModel.setBook(mBook);
                                lastReadModel.setChapter(mBook.getChapters().get(selectedChapter));
                                lastReadModel.setNotes((mBook.getChapters().get(selectedChapter)).getShareableNotes());
                                lastReadModel.setPageCount(selectedChapter);
                                lastReadModel.setPageIndex(position);
                                lastReadModel.setLastOpened(mBookNotesList.get(position).getReference());
                                lastReadModel.setSourceUrl(mBookNotesList.get(position).getRescName());
                                lastReadModel.setPageNumber(Integer.valueOf(mBookNotesList.get(position).getID()));
                                lastReadModel.setCoverImage("sectionRead");
                                lastReadModel.setBookName(chapterId);
                                lastReadModel.setSubtitle(chapterName);
                                lastReadModel.setTimestamp(System.currentTimeMillis());
                                // Only the success path marks the record finished.
                                lastReadModel.setFinished(true);
                            } else return;
                        } else {
                            if (mBookSectionList != null && mBookSectionList.size() > 0) {
                                lastReadModel.setBook(mBook);
                                lastReadModel.setChapter(mBook.getChapters().get(selectedChapter));
                                lastReadModel.setNotes((mBook.getChapters().get(selectedChapter)).getNotes());
                                lastReadModel.setPageCount(selectedChapter);
                                lastReadModel.setPageIndex(position);
                                lastReadModel.setLastOpened(mBookSectionList.get(position).getReference());
                                lastReadModel.setSourceUrl(mBookSectionList.get(position).getRescName());
                                lastReadModel.setPageNumber(Integer.valueOf(mBookSectionList.get(position).getID()));
                                lastReadModel.setCoverImage("sectionRead");
                                lastReadModel.setBookName(chapterId);
                                lastReadModel.setSubtitle(chapterName);
                                lastReadModel.setTimestamp(System.currentTimeMillis());
                                // Same finished flag as the notes branch, so the two lists only
                                // differ in their source data.
                                lastReadModel.setFinished(true);
                            } else return;
                        }
                        if (sharedPrefs == null)
                            sharedPrefs = WonderPrefs.getInstance(BookContentActivity.this);
                        Gson gson = new Gson();
                        String jsonToSave = gson.toJson(lastReadModel);
                        Log.d("BookContentActivity", "last read: " + jsonToSave);
                        sharedPrefs.setUserLastReadBook(jsonToSave);
                    }
                });
            } else {
                // Offline, the record is saved at once without a server call and is always left
                // unfinished.
                if (lastReadModel == null)
                    lastReadModel = new WonderBookProgress();
                if (isShareNotes) {
                    if (mBookNotesList != null && mBookNotesList.size() > 0) {
                        lastReadModel.setBook(mBook);
                        lastReadModel.setChapter(mBook.getChapters().get(selectedChapter));
                        lastReadModel.setNotes((mBook.getChapters().get(selectedChapter)).getShareableNotes());
                        lastReadModel.setPageCount(selectedChapter);
                        lastReadModel.setPageIndex(position);
                        lastReadModel.setLastOpened(mBookNotesList.get(position).getReference());
                        lastReadModel.setSourceUrl(mBookNotesList.get(position).getRescName());
                        lastReadModel.setPageNumber(Integer.valueOf(mBookNotesList.get(position).getID()));
                        lastReadModel.setCoverImage("sectionRead");
                        lastReadModel.setBookName(chapterId);
                        lastReadModel.setSubtitle(chapterName);
                        lastReadModel.setTimestamp(System.currentTimeMillis());
                        lastReadModel.setFinished(false);
                    } else return;
                } else {
                    if (mBookSectionList != null && mBookSectionList.size() > 0) {
                        lastReadModel.setBook(mBook);
                        lastReadModel.setChapter(mBook.getChapters().get(selectedChapter));
                        lastReadModel.setNotes((mBook.getChapters().get(selectedChapter)).getNotes());
                        lastReadModel.setPageCount(selectedChapter);
                        lastReadModel.setPageIndex(position);
                        lastReadModel.setLastOpened(mBookSectionList.get(position).getReference());
                        lastReadModel.setSourceUrl(mBookSectionList.get(position).getRescName());
                        lastReadModel.setPageNumber(Integer.valueOf(mBookSectionList.get(position).getID()));
                        lastReadModel.setCoverImage("sectionRead");
                        lastReadModel.setBookName(chapterId);
                        lastReadModel.setSubtitle(chapterName);
                        lastReadModel.setTimestamp(System.currentTimeMillis());
                        lastReadModel.setFinished(false);
                    } else return;
                }
                if (sharedPrefs == null)
                    sharedPrefs = WonderPrefs.getInstance(this);
                Gson gson = new Gson();
                String jsonToSave = gson.toJson(lastReadModel);
                Log.d("BookContentActivity", "last read: " + jsonToSave);
                sharedPrefs.setUserLastReadBook(jsonToSave);
            }
        }
    }

    /**
     * Delegates to addRelatedWebLinks.
     */
    @Override
    public void addRelatedWebRef() {
        addRelatedWebLinks();
    }

    /**
     * Delegates to addRelatedVideos.
     */
    @Override
    public void addVideoResource() {
        addRelatedVideos();
    }

    /**
     * Returns true only when storage read, storage write and accounts are all granted. Otherwise
     * it requests all three with request code 2 and returns false at once; the user's answer
     * arrives later in the permission result callback, so false means a request is pending, not
     * that access was refused.
     */
    public Boolean checkPermission() {
        Boolean permissionGranted = true;
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) ||
                (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) ||
                (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.GET_ACCOUNTS},
                    2);
            permissionGranted = false;
        }

        return permissionGranted;
    }

    /**
     * Logs a practice action, then takes one of three paths. Offline with no test start date, it
     * fetches the quiz and starts practice. Online, it waits for server time, finds the matching
     * chapter element and fetches the quiz, then opens the test instructions if the response has
     * examMst, or practice if not. Offline with a test start date, it only shows a toast. The int
     * chapterId parameter hides the String field of the same name inside this method.
     */
    public void checkType(String type, String s, String mBookId, int chapterId, String sourceUrl,
                          boolean mShopView, boolean mhasTestStartDate, boolean switchToTest,
                          boolean isAll) {
        InternetConnectionChecker connectionChecker = new InternetConnectionChecker();
        HashMap<String, String> data = new HashMap<>();
        // The resource id is logged under both keys.
        data.put("id", sourceUrl);
        data.put("resId", sourceUrl);
        // getCurrentFragmentTitle must return non-null, or toLowerCase fails before any branch
        // runs.
        data.put("fromTab", getCurrentFragmentTitle().toLowerCase());
        data.put("actionName", "practice");
        data.put("viewFrom", "");
        logActions(data);

        // Seen resource ids are kept as a comma-separated list
        boolean isReAttempt = sharedPrefs.getSeenResources().contains("," + sourceUrl + ",");

        // The offline quiz path is only for resources without a test start date.
        if (!connectionChecker.isNetworkConnected(this) && !mhasTestStartDate) {
            bookLoadingIndicator.smoothToShow();
            ChapterApi chapterApi = new ChapterApi();
            WonderPublishApplication application1 = WonderPublishApplication.getInstance();
            String userId = "";

            // Shop view takes the user id from slot one, otherwise from slot zero.
            if (mShopView) {
                userId = application1.getSlotData(WonderPublishApplication.SLOT_ONE);
            } else
                userId = application1.getSlotData(WonderPublishApplication.SLOT_ZERO);


            chapterApi.requestQuiz(userId, sourceUrl, true, mShopView, new ResultListener() {
                @Override
                public void onWSResultFailed(String errorMsg, int errorCode) {
                    bookLoadingIndicator.hide();
                    customSnackBar.showError(errorCode);
                }

                @Override
                public void onWSResultSuccess(JSONObject jsonObject, int requestID) {
                    bookLoadingIndicator.hide();
                    // isReAttempt was computed before the request, so it reflects the seen list at
                    // the moment of the tap.
                    startPractice(type, jsonObject.toString(), mBookId, chapterId, sourceUrl, mShopView, isReAttempt);
                    usedMCQResource(sourceUrl, isAll);
                }
            });

        } else {
            if (connectionChecker.isNetworkConnected(this)) {
                // Stores the chosen type, quiz, book, test flag and chapter in fields, asks for
                // server time and returns without requesting the quiz.
                if (!isServerTimeAvailable) {
                    customSnackBar.showMessage("Syncing test timing. please wait...", Snackbar.LENGTH_LONG);
                    selectedActivityType = type;
                    selectedQuizId = sourceUrl;
                    this.mBookId = mBookId;
                    this.mhasTestStartDate = mhasTestStartDate;
                    this.chapterId = chapterId + "";
                    getCurrentTime(true);
                    return;
                }
                // Once server time is available, the stored choice is cleared, so a later call
                // does not reuse it.
                selectedQuizId = "";
                this.mhasTestStartDate = false;
                selectedActivityType = "";
                // Linear search with a case-insensitive id match; the first match is used and
                // break ends the loop. If no element matches, nothing is requested and no message
                // is shown.
                for (int i = 0; i < chapterElementsList.size(); i++) {
                    if (chapterElementsList.get(i).getId().equalsIgnoreCase(sourceUrl)) {
                        // A test start date counts as present only when it is non-null, not empty
                        // and not the text "null".
                        if (chapterElementsList.get(i).getTestStartDate() != null && !chapterElementsList.get(i).getTestStartDate().isEmpty() && !chapterElementsList.get(i).getTestStartDate().equalsIgnoreCase("null")) {
                            if (!isServerTimeAvailable) {
                                customSnackBar.showMessage("Syncing test timing. please try again.", Snackbar.LENGTH_LONG);
                                return;
                            }
                        }
                        // Captured here so the callback can read the element's test result date.
                        ChapterElementsModel chapterElementsModel = chapterElementsList.get(i);
                        bookLoadingIndicator.smoothToShow();
                        ChapterApi chapterApi = new ChapterApi();
                        WonderPublishApplication application1 = WonderPublishApplication.getInstance();
                        String userId = "";

                        if (mShopView) {
                            userId = application1.getSlotData(WonderPublishApplication.SLOT_ONE);
                        } else
                            userId = application1.getSlotData(WonderPublishApplication.SLOT_ZERO);

                        chapterApi.requestQuiz(userId, sourceUrl, true, mShopView, new ResultListener() {
                            @Override
                            public void onWSResultFailed(String errorMsg, int errorCode) {
                                customSnackBar.showError(errorCode);
                                bookLoadingIndicator.hide();
                            }

                            @Override
                            public void onWSResultSuccess(JSONObject jsonObject, int requestID) {
                                bookLoadingIndicator.hide();
                                // Treats the response as a test only when examMst exists and its
                                // text is not "null", so a JSON null counts as absent.
                                if (jsonObject.has("examMst") && jsonObject.optString("examMst") != null && !jsonObject.optString("examMst").equalsIgnoreCase("null")) {
                                    Intent intent = new Intent(BookContentActivity.this, TestInstructionActivity.class);
                                    // The full instruction JSON is kept in preferences; the intent
                                    // only carries jsonData true to say it is there.
                                    WonderPrefs.getInstance(BookContentActivity.this).setQuizInstructionJson(jsonObject);
                                    intent.putExtra("jsonData", true);
                                    intent.putExtra("bookId", mBookId);
                                    intent.putExtra("chapterId", chapterId);
                                    intent.putExtra("shopView", mShopView);
                                    intent.putExtra("chapterId", chapterId);
                                    intent.putExtra("chapterName", chapterName);
                                    intent.putExtra("quizId", sourceUrl);
                                    intent.putExtra("isReAttempt", isReAttempt);
                                    // getTestResultDate must be non-null. Each '#' becomes ':' and
                                    // "UTC" is removed, so "a#b UTC" becomes "a:b " with the
                                    // trailing space kept.
                                    intent.putExtra("testResultDate", chapterElementsModel.getTestResultDate().replace("#", ":").replace("UTC", ""));
                                    // Any stored deep link is cleared before the test screen
                                    // opens.
                                    if (WonderPrefs.getInstance(BookContentActivity.this).getDeepLink() != null && !WonderPrefs.getInstance(BookContentActivity.this).getDeepLink().toString().isEmpty()) {
                                        WonderPrefs.getInstance(BookContentActivity.this).setDeepLink(null);
                                    }

                                    try {
                                        // Request code 321 marks the result coming back from the
                                        // instruction screen.
                                        startActivityForResult(intent, 321);
                                    } catch (Exception e) {
                                        Log.e("BookContentActivity", "Exception while opening Test Instruction: ", e);
                                    }
                                    // Runs after the try block, so the resource is marked used
                                    // even when starting the activity throws.
                                    usedMCQResource(sourceUrl, isAll);
                                } else {
                                    startPractice(type, jsonObject.toString(), mBookId, chapterId, sourceUrl, mShopView, isReAttempt);
                                    usedMCQResource(sourceUrl, isAll);
                                }
                            }
                        });
                        break;
                    }
                }
            } else {
                Toast.makeText(mContext, "Please connect to internet to attempt test.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows a confirmation dialog. The button listeners are attached after show(), because
     * AlertDialog buttons exist only then, and the builder gets null listeners. DELETE dismisses
     * the dialog itself, calls getResourceResults and, on success, sets a refresh flag and reloads
     * the chapter.
     */
    @Override
    public void deleteResource(String sourceUrl, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Remove Resource!");
        builder.setMessage(message + "\n" + "Are you sure, you want to delete this?");
        builder.setPositiveButton("DELETE", null);
        builder.setNegativeButton("CANCEL", null);
        AlertDialog mAlertDialog = builder.create();
        mAlertDialog.show();
        mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAlertDialog.dismiss();
                bookLoadingIndicator.smoothToShow();
                ChapterApi chapterApi = new ChapterApi();
                // chapterId is sent with its hyphens removed, so "12-3" is sent as "123".
                chapterApi.getResourceResults(sourceUrl, chapterId.replace("-", ""), new ResultListener() {
                    @Override
                    public void onWSResultFailed(String errorMsg, int errorCode) {
                        bookLoadingIndicator.smoothToHide();
                        customSnackBar.showError(errorCode);
                    }

                    @Override
                    public void onWSResultSuccess(JSONObject jsonObject, int requestID) {
                        // Any response whose text contains "Not" is treated as a refusal; anything
                        // else counts as success.
                        if (!jsonObject.toString().contains("Not")) {
                            customSnackBar.showMessage("Resource has been removed successfully.", Snackbar.LENGTH_SHORT);
                            // Tab titles are compared case-insensitively: the solutions tab sets
                            // refreshWebLink, the revision tab sets refreshRevision, and any other
                            // tab sets refreshVideo.
                            if (fragmentTitlesList.get(mSectionsViewPager.getCurrentItem()).equalsIgnoreCase(getString(R.string.solutions_chapter))) {
                                refreshWebLink = true;
                            } else if (fragmentTitlesList.get(mSectionsViewPager.getCurrentItem()).equalsIgnoreCase(getString(R.string.revision_chapter))) {
                                refreshRevision = true;
                            } else
                                refreshVideo = true;
                            // The loading indicator is not hidden on this path before the reload.
                            getChapterContent(mChapterNo);
                        } else {
                            bookLoadingIndicator.smoothToHide();
                            // The snackbar has indefinite length, so it stays until OK dismisses
                            // it.
                            customSnackBar.showWithAction("Cannot delete this resource", "OK", Snackbar.LENGTH_INDEFINITE, () -> {
                                customSnackBar.dismiss();
                            });
                        }
                    }
                });
            }
        });

        mAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAlertDialog.dismiss();
            }
        });
    }

    /**
     * Gives fragments the activity's snackbar helper so their messages appear in this activity.
     */
    @Override
    public SnackbarHelper getCustomSnackBar() {
        return customSnackBar;
    }

    /**
     * Callback from RevisionFragment when it has no network; it passes the message on to the
     * no-network dialog.
     */
    @Override
    public void netNotAvailable(String errorMsg) {
        showNoNetDialog(errorMsg);
    }

}
